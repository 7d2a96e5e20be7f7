// Stand-in for the support library's DialogFragment: the app's Fragment stand-in is already a
// platform DialogFragment, shown as a dialog when added without a container, so this only adds the
// short names the app calls.
package android.support.v4.app;

import android.app.Dialog;

public class h extends Fragment {

    /** setCancelable. */
    public void b(boolean cancelable) {
        setCancelable(cancelable);
    }

    /** show. */
    public void a(FragmentManager manager, String tag) {
        show(manager.manager, tag);
    }

    /** getDialog: made before the view, so a(View, Bundle) can still request window features. */
    public Dialog b() {
        return getDialog();
    }

    /** dismiss. */
    public void a() {
        dismiss();
    }
}
