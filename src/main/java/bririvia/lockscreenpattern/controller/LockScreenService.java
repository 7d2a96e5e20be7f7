/*
 * Foreground service that opens the lock screen each time the screen turns off and keeps it out of
 * the way during phone calls. onCreate registers a screen broadcast receiver, starts listening to
 * call state and posts an ongoing low-priority notification so the service runs in the foreground.
 * While a call rings or is active, the screen receiver is unregistered; when the line goes idle it
 * is registered again, and if the lock screen was showing when the call arrived, the lock screen
 * is reopened. onStartCommand handles stop and start actions and asks to be restarted if killed.
 */
package bririvia.lockscreenpattern.controller;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.toolapp.emoji.lockscreen.pattern.password.R;

import bririvia.lockscreenpattern.acitvity.LockScreenActivity;
import bririvia.lockscreenpattern.acitvity.MainActivity;

public class LockScreenService extends Service {
    /**
     * Set in onCreate and cleared in onDestroy.
     */
    private static LockScreenService instance;
    private boolean pendingFlag = false;

    /**
     * NEW_TASK is needed to start an activity from a service or receiver context, and CLEAR_TOP
     * brings an existing LockScreenActivity forward instead of stacking another copy above it.
     */
    public static void launchLockScreen(Context context) {
        Intent intent = new Intent(context, LockScreenActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }


    private BroadcastReceiver screenReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only screen-off acts; screen-on, boot and the restart action pass the filter but are
            // ignored here.
            if (context != null && intent != null && intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
                launchLockScreen(context);
            } else if (context != null && intent != null && intent.getAction().equals(Intent.ACTION_SCREEN_ON)) {
            }
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        state = 0;
        instance = this;
        registerScreenReceiver();
        startPhoneListening();
        createNotification();
    }

    private void createNotification() {
        // Channels exist only from Android O; on older systems the channel id given to the builder
        // is ignored and the priority set below applies.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel notificationChannel = new NotificationChannel("app_lock_screen",
                    getApplicationContext().getResources().getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW);
            notificationChannel.enableVibration(false);
            notificationChannel.setShowBadge(false);
            NotificationManager notificationManager = (NotificationManager) getApplicationContext()
                    .getSystemService(Context.NOTIFICATION_SERVICE);
            if (notificationManager != null) {
                notificationManager.createNotificationChannel(notificationChannel);
            }
        }
        Intent notificationIntent = new Intent(getApplicationContext(), MainActivity.class);
        PendingIntent pendingIntent = PendingIntent.getActivity(getApplicationContext(), 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(getApplicationContext(),
                "app_lock_screen")
                .setContentTitle(getApplicationContext().getString(R.string.app_name))
                .setContentText(getApplicationContext().getString(R.string.app_name))
                .setContentIntent(pendingIntent)
                .setOngoing(true)
                .setAutoCancel(false);
        notificationBuilder.setSmallIcon(R.mipmap.ic_launcher);
        notificationBuilder.setPriority(Notification.PRIORITY_MIN);

        Notification notification = notificationBuilder.build();
        // Promotes the service to the foreground with notification id 999, and the notification
        // stays until stopForeground is called.
        startForeground(999, notification);
    }

    private void registerScreenReceiver() {
        // Screen on and off broadcasts reach only receivers registered in code, which is why this
        // receiver is registered at runtime.
        IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_OFF);
        filter.addAction(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_BOOT_COMPLETED);
        filter.addAction("com.aes.lock.screen.action.RESTART_SERVICE");
        this.registerReceiver(screenReceiver, filter);
    }

    private void unregisterScreenReceiver() {
        // Unregistering a receiver that is not registered throws, and the exception is swallowed
        // so this can be called repeatedly as the call state changes.
        try {
            this.unregisterReceiver(screenReceiver);
        } catch (Exception ex) {
        }
    }

    public void startPhoneListening() {
        TelephonyManager telephonyManager = ((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE));
        telephonyManager.listen(phoneListener, PhoneStateListener.LISTEN_CALL_STATE);
    }

    public void stopPhoneListening() {
        try {
            TelephonyManager telephonyManager = ((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE));
            telephonyManager.listen(phoneListener, PhoneStateListener.LISTEN_NONE);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private PhoneStateListener phoneListener = new PhoneStateListener() {
        // The previous call state, compared with each new state to tell a new ringing call from a
        // repeated one and an answered call from an outgoing one.
        private int callState = TelephonyManager.CALL_STATE_IDLE;
        // Whether LockScreenActivity was showing when the current incoming call started.
        private boolean wasLocked = false;

        @Override
        public void onCallStateChanged(int state, String phoneNumber) {
            super.onCallStateChanged(state, phoneNumber);
            // the number is not delivered on newer systems, so treat every call as having one
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                phoneNumber = "1";
            }

            switch (state) {
                case TelephonyManager.CALL_STATE_RINGING:
                    // Ringing
                    if (this.callState != TelephonyManager.CALL_STATE_RINGING) {
                        // incomming call
                        if (!TextUtils.isEmpty(phoneNumber)) {
                            wasLocked = LockScreenActivity.isShowing;//Có Screen lock đang chạy
                            // Sends command 0 to in-app listeners of
                            // "com.bsoft.lock_screen.filter", then removes the screen receiver so
                            // turning the screen off during the call does not open the lock screen
                            // over it.
                            LocalBroadcastManager.getInstance(LockScreenService.this).sendBroadcast(new Intent("com.bsoft.lock_screen.filter").putExtra("command", 0));
                            unregisterScreenReceiver();
                        }
                    }
                    break;
                case TelephonyManager.CALL_STATE_OFFHOOK:

                    // off hook
                    if (this.callState == TelephonyManager.CALL_STATE_RINGING) {
                        // ringing call resuming
                        unregisterScreenReceiver();
                    } else {
                        wasLocked = false;
                        unregisterScreenReceiver();
                    }
                    break;
                case TelephonyManager.CALL_STATE_IDLE:
                    // Không dial, ko kết nối
                    if (wasLocked) {
                        launchLockScreen(LockScreenService.this);
                        wasLocked = false;
                    }
                    // Unregistering first keeps the receiver from being registered twice when idle
                    // is reported again.
                    unregisterScreenReceiver();
                    registerScreenReceiver();
                    break;
            }
            if (this.callState != state) {
                this.callState = state;
            }
        }
    };

    private int state = 0;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Actions are compared by exact string, and an intent without an action only keeps the
        // service running.
        if (intent != null && intent.getAction() != null) {
            if (intent.getAction().equals("action_stop_notification")) {
                stopForeground(true);
                stopSelf();
            }
            if (intent.getAction().equals("action_start_notification")) {
                launchLockScreen(getApplicationContext());
            }
        }
        // START_STICKY asks the system to recreate the service after it is killed, delivering a
        // null intent, which the check above allows for.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        instance = null;
        // Stops call listening and screen broadcasts so nothing relaunches the lock screen after
        // the service ends.
        stopPhoneListening();
        unregisterScreenReceiver();
    }
}
