// Stand-in for the support library's BottomSheetDialogFragment: a dialog fragment whose dialog has
// no title and sits at the bottom of the screen, full width.
package android.support.design.widget;

import android.app.Dialog;
import android.support.v4.app.DialogFragment;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;

public class BottomSheetDialogFragment extends DialogFragment {

    public BottomSheetDialogFragment() {
        setStyle(STYLE_NO_TITLE, 0);
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null) {
            Window window = dialog.getWindow();
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }
}
