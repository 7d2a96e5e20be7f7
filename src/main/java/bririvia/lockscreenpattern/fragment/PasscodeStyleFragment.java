/*
 * Shows the pattern lock layout in a fragment. The date/time block and indicator are made visible,
 * and the time and date labels are tinted with the saved color. Once the view exists, a
 * PatternController is attached to it and enabled. A pause releases it, and a resume builds a
 * fresh one only if the old one was released.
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
import bririvia.lockscreenpattern.controller.pattern.PatternController;

public class PasscodeStyleFragment extends Fragment
{
    PatternController controller;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        return inflater.inflate(R.layout.core_passcode_layout_style, container, false);
    }
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        int color = AppPrefs.getColor(getContext());

        // Forces these two views visible, whatever their default visibility in the layout.
        getView().findViewById(R.id.datetime_layout).setVisibility(View.VISIBLE);
        getView().findViewById(R.id.idicator).setVisibility(View.VISIBLE);

        ((TextView)getView().findViewById(R.id.tv_time)).setTextColor(color);
        ((TextView)getView().findViewById(R.id.tv_date)).setTextColor(color);

        // Built after the colors are applied. On first start onResume finds it set and does not
        // build a second one.
        controller = new PatternController(getView());
        controller.setEnabled(true);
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
        // The controller is null here only after onPause released it, so the fresh controller
        // attaches to the view the fragment still holds.
        if (controller == null) {
            controller = new PatternController(getView());
            controller.setEnabled(true);
        }
    }
}
