/*
 * Base for lock-screen controllers that bind a pattern view inside a given root view, check each
 * drawn pattern against a stored string and report the outcome to a PatternListener after a short
 * visual pause. The constructor fetches the shared SoundPlayer and the wallpaper view, then,
 * unless told not to, runs init, which binds the pattern view, fills in the date and time and
 * finally calls the subclass's setupContent. Passing findViews false lets a caller call
 * setDateContainer before init so the clock is drawn in another container. release must be called
 * when finished to unregister the per-minute time receiver.
 */
package bririvia.lockscreenpattern.controller;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.toolapp.emoji.lockscreen.pattern.password.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import locker.android.lockpattern.widget.LockPatternUtils;
import locker.android.lockpattern.widget.LockPatternView;
import bririvia.lockscreenpattern.sound.SoundPlayer;

public abstract class BaseLockController implements LockPatternView.OnPatternListener {

    /**
     * The pattern string to match; while it is null, any pattern of two or more cells is accepted.
     */
    protected String correctPin = null;
    protected SoundPlayer soundPlayer = null;

    protected PatternState patternState = new PatternState();

    public static interface PatternListener {
        void onPatternVerified(LockPatternView v);

        void onPatternRejected(LockPatternView v);
    }

    protected boolean hidePattern = false;
    protected LockPatternView patternView;
    protected PatternListener listener;
    protected ImageView wallpaperView;


    protected View dateContainer = null;

    private int textColor;
    /**
     * "HH:mm" gives a 24-hour clock such as 09:05 or 21:30; both formatters use the default
     * locale.
     */
    private SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");
    /**
     * Shows the weekday and month as abbreviated names and the day of month as two digits.
     */
    private final SimpleDateFormat dateFormat = new SimpleDateFormat("EEE, dd MMM");
    protected Bitmap wallpaperBitmap = null;
    /**
     * Looked up inside dateContainer on each setupDateTime call and refreshed by the time
     * receiver.
     */
    private TextView dateView, timeView;

    public BaseLockController(View rootView) {
        this(rootView, true);
    }

    protected View rootView;

    public BaseLockController(View rootView, boolean findViews) {
        this.rootView = rootView;
        this.soundPlayer = SoundPlayer.getInstance(rootView.getContext());
        this.wallpaperView = (ImageView) rootView.findViewById(R.id.wallpaper);
        // A caller that passes false must call init itself before the pattern view is used.
        if (findViews) init();
    }

    private void bindPatternView() {
        patternView = (LockPatternView) rootView.findViewById(R.id.pattern_view);
        // This controller receives every pattern event, and onPatternDetected does the checking.
        patternView.setOnPatternListener(this);
    }

    protected abstract void setupContent();

    protected void setupDateTime() {
        ViewGroup dateTimeLayout = (ViewGroup) rootView.findViewById(R.id.datetime_layout);
        // A layout without datetime_layout gets no clock and no time receiver.
        if (dateTimeLayout == null) return;

        // A container set earlier through setDateContainer takes over the clock, and the layout's
        // own area hides its first child and shows its second as an enter-PIN prompt in the given
        // text color; datetime_layout must hold at least two children, the second a TextView.
        if (dateContainer != null && dateContainer != dateTimeLayout) {
            //set new date container
            unregisterTimeReceiver();

            dateTimeLayout.getChildAt(0).setVisibility(View.INVISIBLE);
            TextView tvEnterPin = (TextView) dateTimeLayout.getChildAt(1);
            tvEnterPin.setVisibility(View.VISIBLE);
            tvEnterPin.setText(R.string.enter_pin);
            tvEnterPin.setTextColor(textColor);
        }
        if (dateContainer == null) {
            dateContainer = dateTimeLayout;
        }
        // Views are looked up in whichever container is now current, so a custom container must
        // contain tv_date and tv_time to be updated.
        dateView = (TextView) dateContainer.findViewById(R.id.tv_date);
        timeView = (TextView) dateContainer.findViewById(R.id.tv_time);

        if (dateView != null)
            dateView.setText(dateFormat.format(new Date()));

        if (timeView != null)
            timeView.setText(timeFormat.format(new Date()));

        if (timeView != null && dateView != null) {
            // ACTION_TIME_TICK arrives once a minute while the receiver is registered, so the
            // labels keep pace with the clock; it is registered only when both labels exist.
            this.timeReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context arg0, Intent arg1) {
                    if (arg1.getAction().compareTo(Intent.ACTION_TIME_TICK) == 0) {
                        try {
                            dateView.setText(dateFormat.format(new Date()));
                            timeView.setText(timeFormat.format(new Date()));
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }

                    }
                }
            };
            rootView.getContext().registerReceiver(this.timeReceiver, new IntentFilter(Intent.ACTION_TIME_TICK));
        }
    }

    BroadcastReceiver timeReceiver;

    public void init() {
        bindPatternView();
        setupDateTime();
        setupContent();
    }

    private void unregisterTimeReceiver() {
        if (this.timeReceiver != null) {
            rootView.getContext().unregisterReceiver(this.timeReceiver);
            this.timeReceiver = null;
        }
    }


    /**
     * Both feedback methods show the result state for 500 ms, then notify the listener, clear the
     * drawing and re-enable the input that onPatternDetected disabled, without which the view
     * would stay locked.
     */
    private void showCorrectFeedback() {
        patternView.setDisplayMode(LockPatternView.DisplayMode.Correct);
        patternView.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (listener != null)
                    listener.onPatternVerified(patternView);
                patternView.clearPattern();
                patternView.enableInput();
            }
        }, 500);
    }

    private void showWrongFeedback() {
        patternView.setDisplayMode(LockPatternView.DisplayMode.Wrong);
        patternView.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (listener != null) listener.onPatternRejected(patternView);
                patternView.clearPattern();
                patternView.enableInput();
            }
        }, 500);
    }

    public void setDateContainer(View dateContainer, int textColor) {
        this.dateContainer = dateContainer;
        this.textColor = textColor;
    }

    public void setWallpaperView(ImageView wallpaperView) {
        this.wallpaperView = wallpaperView;
    }

    public void setCorrectPin(String pin) {
        correctPin = pin;
    }

    @Override
    public void onPatternDetected(List<LockPatternView.Cell> pattern) {
        // A single-cell touch is ignored and leaves input enabled.
        if (pattern.size() > 1) {
            patternView.disableInput();
            // The match is by string, so correctPin must be in the format that
            // LockPatternUtils.patternToString produces.
            String result2 = LockPatternUtils.patternToString(pattern);

            if (correctPin == null) {
                // no pin stored yet, any pattern is accepted
                showCorrectFeedback();
            } else {
                if (result2.equals(correctPin)) {
                    showCorrectFeedback();
                } else {
                    showWrongFeedback();
                }
            }
        }
    }

    public void setListener(PatternListener listener) {
        this.listener = listener;
    }

    public void setEnabled(boolean enabled) {
        // Needs init to have bound the pattern view first, since patternView is null until then.
        if (enabled) patternView.enableInput(); else patternView.disableInput();
    }

    @Override
    public void onPatternCellAdded(List<LockPatternView.Cell> pattern) {
    }

    @Override
    public void onPatternStart() {

    }

    public void setHidePattern(boolean value) {
        hidePattern = value;
    }

    @Override
    public void onPatternCleared() {
    }

    public LockPatternView getPatternView() {
        return patternView;
    }

    public void release() {
        // Clearing the image drops the view's reference to the wallpaper bitmap.
        this.unregisterTimeReceiver();
        if (wallpaperView != null) wallpaperView.setImageBitmap(null);
    }
}
