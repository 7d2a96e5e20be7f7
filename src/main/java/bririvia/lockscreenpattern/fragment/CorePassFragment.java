/*
 * Shows the PIN lock layout inside a fragment, tints its time and date labels with the saved
 * color, and keeps a PinController attached to the view. The controller is built once the view
 * exists, and is rebuilt on resume whenever a pause has released it.
 */
package bririvia.lockscreenpattern.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.toolapp.emoji.lockscreen.pattern.password.R;

import bririvia.lockscreenpattern.controller.AppPrefs;
import bririvia.lockscreenpattern.controller.pattern.BaseController;
import bririvia.lockscreenpattern.controller.pattern.PinController;

public class CorePassFragment extends Fragment
{
    BaseController controller;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        return inflater.inflate(R.layout.core_pass_layout, container, false);
    }
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        int color = AppPrefs.getColor(getContext());
        // On first start onViewCreated runs before onResume, so onResume finds this controller set
        // and keeps it instead of building a second one.
        controller = new PinController(getView());
        controller.setEnabled(true);
        ((TextView)getView().findViewById(R.id.tv_time)).setTextColor(color);

        ((TextView)getView().findViewById(R.id.tv_date)).setTextColor(color);

    }
    /**
     * Releases the controller every time the fragment pauses; a resume without a new view builds
     * it again.
     */
    @Override
    public void onPause()
    {
        super.onPause();
        controller.release();
        controller = null;
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // The controller is null here only after onPause has released it; on first start the one
        // from onViewCreated is already set.
        if (controller == null) {
            controller = new PinController(getView());
            controller.setEnabled(true);
        }
    }
}
