/*
 * Shows a dialog asking for the draw-over-other-apps permission that Android 6 and later require.
 * Its button opens the system overlay settings page for this package with request code 30131. When
 * that page returns, a granted permission closes the dialog. A refused one finishes the activity,
 * schedules a relaunch and ends the process. Below API 23 the button does nothing.
 */
package bririvia.lockscreenpattern.permission;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.toolapp.emoji.lockscreen.pattern.password.R;

public class PermissionFragment extends DialogFragment implements View.OnClickListener {

    /**
     * Each early return after finish leaves the process running with no relaunch scheduled.
     * Otherwise the launch intent is wrapped in a PendingIntent, and FLAG_CANCEL_CURRENT replaces
     * any earlier one with the same id. An RTC alarm fires it 100 ms later, after System.exit(0)
     * has ended this process.
     */
    private void restartApp(Context context) {
        getActivity().finish();
        try {
            if (context == null) {
                return;
            }
            PackageManager pm = context.getPackageManager();
            if (pm == null) {
                return;
            }
            Intent mStartActivity = pm.getLaunchIntentForPackage(context.getPackageName());
            if (mStartActivity == null) {
                return;
            }
            mStartActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            int mPendingIntentId = 223344;
            PendingIntent mPendingIntent = PendingIntent.getActivity(context, mPendingIntentId, mStartActivity,
                    PendingIntent.FLAG_CANCEL_CURRENT);
            // Relaunch the app shortly after this process exits.
            AlarmManager mgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            if (mgr != null) {
                mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 100, mPendingIntent);
            }
            System.exit(0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initViews(View view) {
        ((TextView) view.findViewById(R.id.text_msg))
                .setText(getString(R.string.for_android_6) + getString(R.string.for_android_6_above)
        );

        bindClickListener(view);

        setupExtras(view);
    }

    private void setupExtras(View view) {
    }

    private void bindClickListener(View view) {
        view.findViewById(R.id.btn_enable).setOnClickListener(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_dailog_permission, container, false);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 30131 is the code requestOverlayPermission passes, so only that settings page's result
        // is handled. Both branches need API 23 because Settings.canDrawOverlays does.
        if (requestCode == 30131) {
            if (Build.VERSION.SDK_INT >= 23 && Settings.canDrawOverlays(getContext())) {
                dismiss();
            } else if (Build.VERSION.SDK_INT >= 23 && !Settings.canDrawOverlays(getContext())) {
                restartApp(getContext());
            }
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs before DialogFragment makes this view the dialog's content, so the title feature
        // can still be removed.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);

        initViews(view);
    }

    public void requestOverlayPermission() {
        if (Build.VERSION.SDK_INT < 23)  return;
        // When the permission is already granted, no settings page opens and no result arrives.
        if (!Settings.canDrawOverlays(getContext())) {
            Intent myIntent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                    Uri.parse("package:" + getContext().getPackageName()));

            startActivityForResult(myIntent, 30131);
        }
    }



    @Override
    public void onClick(View view) {
        int i = view.getId();
        if (i == R.id.btn_enable) {
            requestOverlayPermission();
        }
    }
}
