/*
 * Drives a status-bar row from a self-rescheduling Runnable. The constructor binds the row's icon
 * and text children by child index, and start() posts the runnable on the root view. Each run()
 * refreshes time, date, battery level and Wi-Fi visibility, then reposts itself after
 * refreshInterval milliseconds. The loop lives in the root view's message queue, so
 * removeCallbacks(this) in start() and restart() is what cancels it, while stop(), listenSignal()
 * and restart() pass the shared signalListener to the telephony service.
 */
package bririvia.lockscreenpattern.controller;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.support.v7.widget.AppCompatImageView;
import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;

public class StatusBarController implements Runnable {

    private static final String TAG = StatusBarController.class.getSimpleName();
    private AppCompatImageView batteryIcon;
    private AppCompatImageView signalIcon;
    private AppCompatImageView wifiIcon;

    private TextView timeText;
    private WifiManager wifiManager;
    private View rootView;
    private Context context;

    /**
     * Delay in milliseconds between refreshes, passed to postDelayed in run(); 300 gives roughly
     * three updates per second.
     */
    private static int refreshInterval = 300;

    private WifiInfo wifiInfo = null;
    /**
     * The callback only ever sets the signal icon to VISIBLE; nothing in this class hides it
     * again.
     */
    private PhoneStateListener signalListener = new PhoneStateListener() {
        @Override
        public void onSignalStrengthsChanged(SignalStrength signalStrength) {
            super.onSignalStrengthsChanged(signalStrength);
            signalIcon.setVisibility(View.VISIBLE);
        }
    };
    private TextView dateText;
    private final SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");
    private final SimpleDateFormat dateFormat = new SimpleDateFormat("EEE, dd MMM");

    public StatusBarController(View statusBar) {
        this.rootView = statusBar;
        context = statusBar.getContext();
        bindViews();
    }

    /**
     * Always returns true, so the guards in bindViews(), start() and restart() never skip their
     * work.
     */
    private boolean isEnabled() {
        return true;
    }

    private void bindViews() {
        if (!isEnabled()) return;

        wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);

        // children of the status bar layout, by position
        ViewGroup viewGroup = (ViewGroup) rootView;
        // Views are cast by position, so the layout's children must be ordered 0 signal, 1 time, 2
        // battery, 4 date, 5 wifi; a reordered layout throws ClassCastException or binds the wrong
        // view.
        batteryIcon = (AppCompatImageView) viewGroup.getChildAt(2);
        signalIcon = (AppCompatImageView) viewGroup.getChildAt(0);
        wifiIcon = (AppCompatImageView) viewGroup.getChildAt(5);

        timeText = (TextView) viewGroup.getChildAt(1);
        dateText = (TextView) viewGroup.getChildAt(4);
    }

    private void listenSignal() {
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        telephonyManager.listen(signalListener, PhoneStateListener.LISTEN_NONE);
    }

    public void start() {
        if (!isEnabled()) return;
        // Removing any pending post first keeps a single refresh loop even when start() is called
        // repeatedly.
        rootView.removeCallbacks(this);
        rootView.post(this);
    }

    public void restart() {
        if (!isEnabled()) return;
        // Cancels the refresh loop without reposting it, so time, date and battery stay frozen
        // until start() is called again.
        rootView.removeCallbacks(this);
        stop();
        listenSignal();
    }

    private void refresh() {
        Date now = new Date();
        timeText.setText(timeFormat.format(now));
        dateText.setText(dateFormat.format(now));
        // The battery broadcast is sticky, so registering no receiver returns its last value.
        Intent battery = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        if (battery != null) {
            int scale = battery.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
            // Maps the raw level onto the 0 to 10000 drawable level range: level 45 with scale 100
            // gives 45 * 10000 / 100 = 4500. Multiplying before dividing keeps integer division
            // from truncating the fraction to 0.
            batteryIcon.setImageLevel(battery.getIntExtra(BatteryManager.EXTRA_LEVEL, 0) * 10000 / scale);
        }
        // INVISIBLE rather than GONE keeps the icon's space, so the other children do not shift
        // when Wi-Fi toggles.
        wifiIcon.setVisibility(wifiManager.isWifiEnabled() ? View.VISIBLE : View.INVISIBLE);
    }

    public void stop() {
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        telephonyManager.listen(signalListener, PhoneStateListener.LISTEN_NONE);
    }

    @Override
    public void run() {
        refresh();
        // Reposting after each refresh is what forms the loop; it continues until
        // removeCallbacks(this) runs.
        rootView.postDelayed(this, refreshInterval);
    }
}
