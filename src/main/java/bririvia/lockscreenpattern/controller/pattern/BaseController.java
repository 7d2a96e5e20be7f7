/*
 * Shared base for passcode-entry screens. It takes the wallpaper image, the sound player and the
 * maximum passcode length from the root view, and keeps date and time labels current through a
 * minute-tick broadcast. It also checks finished input against an expected passcode. Subclasses
 * supply the indicator, keypad, wallpaper loading and reset, and start() calls them in that order
 * after updating the date and time. Results leave through ControllerListener, and release()
 * unregisters the time receiver and drops the wallpaper bitmap.
 */
package bririvia.lockscreenpattern.controller.pattern;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.toolapp.emoji.lockscreen.pattern.password.R;

import java.text.SimpleDateFormat;
import java.util.Date;

import bririvia.lockscreenpattern.sound.SoundPlayer;

public abstract class BaseController {
    protected final int maxPasscodeLength;
    private final SimpleDateFormat dateFormat = new SimpleDateFormat("EEE, dd MMM");
    protected View view;
    protected ImageView wallpaperView;
    protected ControllerListener listener;
    /**
     * When null and a listener is set, verifyInput() reports any input as changed instead of
     * checking it.
     */
    protected String expectedPasscode = null;
    protected boolean enabled = false;
    protected SoundPlayer soundPlayer = null;
    private SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");
    private BroadcastReceiver timeTickReceiver;
    private TextView dateView;
    private View datetimeLayout = null;
    private TextView timeView;
    private int textColor;

    public BaseController(View root) {
        this(root, true);
        Log.e("base", "core2");
    }

    /**
     * With shouldInit true, start() runs inside this constructor, so a subclass's initIndicator(),
     * initKeypad() and loadWallpaper() execute before that subclass's own field initializers. A
     * field assigned there must not also carry an initializer, or the initializer overwrites it
     * afterwards.
     */
    public BaseController(View root, boolean shouldInit) {
        view = root;

        soundPlayer = SoundPlayer.getInstance(root.getContext());

        maxPasscodeLength = root.getResources().getInteger(R.integer.max_passcode_length);

        wallpaperView = (ImageView) root.findViewById(R.id.wallpaper);
        Log.e("ffff","image");
        if (shouldInit) {
            start();
        }
    }

    /**
     * The null check lets release() and updateDateTime() both call this, and clearing the field
     * means the same receiver is not unregistered twice.
     */
    private void unregisterTimeReceiver() {
        if (timeTickReceiver != null) {
            view.getContext().unregisterReceiver(timeTickReceiver);
            timeTickReceiver = null;
        }
    }

    public void start() {
        updateDateTime();
        initIndicator();
        initKeypad();

        loadWallpaper();
    }

    /**
     * Only a later updateDateTime() reads these values. The one-argument constructor has already
     * run start(), so with it the layout and colour apply only when start() runs again.
     */
    public void setDatetimeLayout(View layout, int color) {
        this.datetimeLayout = layout;
        this.textColor = color;
    }

    public void setWallpaperView(ImageView wallpaperView) {
        this.wallpaperView = wallpaperView;
    }

    public void setExpectedPasscode(String mExpectedPasscode) {
        this.expectedPasscode = mExpectedPasscode;
    }

    public void setListener(ControllerListener listener) {
        this.listener = listener;
    }

    public void setEnabled(boolean enabled){
        this.enabled = enabled;
    }

    protected abstract void initIndicator();

    /**
     * Null expected passcode with a listener reports the input as changed. Input equal to the
     * expected passcode after trimming, for example "1234 " against 1234, is also reported as
     * changed. Anything else, including a null expected passcode with no listener, resets the
     * subclass and reports the input as wrong.
     */
    protected void verifyInput(String inputPasscode) {
        if (expectedPasscode == null && listener != null) {
            listener.onInputChanged(inputPasscode);
            return;
        }
        if (inputPasscode.trim().equals(expectedPasscode)) {
            if (listener != null) {
                listener.onInputChanged(inputPasscode);
            }
        } else {
            // wrong input, reset
            reset();
            if (listener != null) {
                listener.onInputWrong(inputPasscode);
            }
        }
    }

    protected abstract void initKeypad();

    public void release() {
        unregisterTimeReceiver();
        if (wallpaperView != null) {
            wallpaperView.setImageBitmap(null);
        }
    }

    public abstract void reset();

    public abstract void loadWallpaper();

    protected void updateDateTime() {
        ViewGroup datetimeLayout = (ViewGroup) view.findViewById(R.id.datetime_layout);
        if (datetimeLayout == null) {
            return;
        }
        // When a separate layout was supplied, the root's own date/time area becomes a prompt: its
        // first child is hidden and its second shows the enter_pin text in textColor, while the
        // clock labels come from the supplied layout below.
        if (this.datetimeLayout != null && this.datetimeLayout != datetimeLayout) {
            unregisterTimeReceiver();
            datetimeLayout.getChildAt(0).setVisibility(View.INVISIBLE);
            TextView textView = (TextView) datetimeLayout.getChildAt(1);
            textView.setVisibility(View.VISIBLE);
            textView.setText(R.string.enter_pin);
            textView.setTextColor(textColor);
        }
        if (this.datetimeLayout == null) {
            this.datetimeLayout = datetimeLayout;
        }
        // Labels are looked up in whichever layout was kept above; each may be missing and is then
        // skipped.
        dateView = (TextView) this.datetimeLayout.findViewById(R.id.tv_date);
        timeView = (TextView) this.datetimeLayout.findViewById(R.id.tv_time);

        if (dateView != null) {
            dateView.setText(dateFormat.format(new Date()));
        }
        if (timeView != null) {
            timeView.setText(timeFormat.format(new Date()));
        }

        // A tick receiver is registered only when both labels exist; ACTION_TIME_TICK arrives once
        // a minute, so the labels change on the minute.
        if (timeView != null && dateView != null) {
            timeTickReceiver = (new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    if (intent.getAction().compareTo(Intent.ACTION_TIME_TICK) == 0) {
                        try {
                            dateView.setText(dateFormat.format(new Date()));
                            timeView.setText(timeFormat.format(new Date()));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
            view.getContext().registerReceiver(timeTickReceiver, new IntentFilter(Intent.ACTION_TIME_TICK));
        }
    }

    /**
     * Callbacks raised toward the screen: subclasses report key presses and entered passcodes, and
     * verifyInput() raises onInputChanged or onInputWrong.
     */
    public interface ControllerListener {
        void onPasscodeEntered(String passcode);

        void onKeyPressed(int keyCode);

        void onInputChanged(String newInputPasscode);

        void onInputWrong(String wrongPasscode);
    }
}
