// Stand-in for Dexter (runtime permission helper), over the platform permission calls. check()
// reports at once when every permission is held; otherwise it offers the rationale when the
// activity says one should be shown, asks the system for the missing permissions through a
// headless platform Fragment (the host activity does not hand permission results on), and reports
// the answer. One check runs at a time in an activity; a second one gets
// DexterError.REQUEST_ONGOING.
package com.karumi.dexter;

import android.app.Activity;
import android.app.Fragment;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.karumi.dexter.listener.DexterError;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.PermissionRequestErrorListener;
import com.karumi.dexter.listener.multi.MultiplePermissionsListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

public final class Dexter {

    private static final String FRAGMENT_TAG = "com.karumi.dexter.request";
    private static final int REQUEST_CODE = 42;

    /** The check waiting for the user's answer in each activity. */
    private static final Map<Activity, Dexter> ongoing = new WeakHashMap<Activity, Dexter>();

    private final Activity activity;
    private String[] permissions = new String[0];
    private MultiplePermissionsListener listener;
    private PermissionRequestErrorListener errorListener;
    private String[] missing;

    private Dexter(Activity activity) {
        this.activity = activity;
    }

    public static Dexter withActivity(Activity activity) {
        return new Dexter(activity);
    }

    public Dexter withPermissions(String... permissions) {
        this.permissions = permissions;
        return this;
    }

    public Dexter withListener(MultiplePermissionsListener listener) {
        this.listener = listener;
        return this;
    }

    public Dexter withErrorListener(PermissionRequestErrorListener errorListener) {
        this.errorListener = errorListener;
        return this;
    }

    /** Listeners are always called on the main thread, where the platform answers. */
    public Dexter onSameThread() {
        return this;
    }

    public void check() {
        if (ongoing.containsKey(activity)) {
            if (errorListener != null) {
                errorListener.onError(DexterError.REQUEST_ONGOING);
            }
            return;
        }
        List<String> denied = new ArrayList<String>();
        List<PermissionRequest> rationale = new ArrayList<PermissionRequest>();
        for (String permission : permissions) {
            if (activity.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                denied.add(permission);
                if (activity.shouldShowRequestPermissionRationale(permission)) {
                    rationale.add(new PermissionRequest(permission));
                }
            }
        }
        if (denied.isEmpty()) {
            report(new String[0], new int[0]);
            return;
        }
        missing = denied.toArray(new String[0]);
        ongoing.put(activity, this);
        if (rationale.isEmpty() || listener == null) {
            askSystem();
        } else {
            // The request stays ongoing until the listener's token goes on.
            listener.onPermissionRationaleShouldBeShown(rationale, new PermissionToken(this));
        }
    }

    /** Adds the headless fragment, which asks the system once it is attached. */
    void askSystem() {
        if (activity.isDestroyed()) {
            // Nobody is left to answer or to tell.
            ongoing.remove(activity);
            return;
        }
        activity.getFragmentManager().beginTransaction()
                .add(new RequestFragment(), FRAGMENT_TAG)
                .commitAllowingStateLoss();
    }

    /**
     * Ends the check. A permission counts as granted when the answer grants it or the activity now
     * holds it (an answer may come back empty when the request was interrupted).
     */
    private void report(String[] answered, int[] results) {
        if (ongoing.get(activity) == this) {
            ongoing.remove(activity);
        }
        List<String> answeredList = answered == null
                ? new ArrayList<String>() : Arrays.asList(answered);
        boolean allGranted = true;
        for (String permission : permissions) {
            int i = answeredList.indexOf(permission);
            boolean granted = (i >= 0 && results != null && i < results.length
                    && results[i] == PackageManager.PERMISSION_GRANTED)
                    || activity.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
            allGranted &= granted;
        }
        if (listener != null) {
            listener.onPermissionsChecked(new MultiplePermissionsReport(allGranted));
        }
    }

    /**
     * Asks the system for the ongoing check's missing permissions and takes the answer, then
     * removes itself. Public with a public constructor, as the platform re-creates fragments by
     * reflection; a re-created one has no check to serve and removes itself.
     */
    public static final class RequestFragment extends Fragment {

        private Dexter request;

        public RequestFragment() {
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            request = savedInstanceState == null ? ongoing.get(getActivity()) : null;
            if (request == null) {
                remove();
                return;
            }
            requestPermissions(request.missing, REQUEST_CODE);
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            if (requestCode != REQUEST_CODE || request == null) {
                return;
            }
            Dexter answered = request;
            request = null;
            remove();
            answered.report(permissions, grantResults);
        }

        @Override
        public void onDestroy() {
            super.onDestroy();
            // Gone without an answer (e.g. the activity was destroyed): free the next check.
            if (request != null && ongoing.get(request.activity) == request) {
                ongoing.remove(request.activity);
            }
        }

        private void remove() {
            getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
        }
    }
}
