// Stand-in for the ads helper library's permission dialog: says the app needs a permission that
// was denied; "Settings" opens this app's settings screen for result under the given request code,
// "Cancel" runs the given listener.
package com.apphelper.ads;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

public class PermissionDialog {

    private PermissionDialog() {
    }

    public static AlertDialog show(final Activity activity, final int requestCode,
                                   DialogInterface.OnClickListener onCancel) {
        return new AlertDialog.Builder(activity)
                .setTitle("Permission needed")
                .setMessage("This app needs the permission you denied to work. "
                        + "Open Settings, choose Permissions and allow it.")
                // One of the two buttons always runs: the caller relies on hearing back.
                .setCancelable(false)
                .setPositiveButton("Settings", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                Uri.parse("package:" + activity.getPackageName()));
                        activity.startActivityForResult(intent, requestCode);
                    }
                })
                .setNegativeButton("Cancel", onCancel)
                .show();
    }
}
