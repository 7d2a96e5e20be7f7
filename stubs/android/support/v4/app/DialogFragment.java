// Stand-in for the support library's DialogFragment: the app's Fragment stand-in is already a
// platform DialogFragment, shown as a dialog when added without a container; this adds show() for
// the support FragmentManager.
package android.support.v4.app;


public class DialogFragment extends Fragment {

    public void show(FragmentManager manager, String tag) {
        show(manager.manager, tag);
    }
}
