/*
 * Shows the lock screen as a full-screen overlay window added through WindowManager, not as the
 * activity's own content. onCreate reads the saved style and builds a pattern controller (style 0)
 * or a PIN controller (style 1). When slide unlock is on, the lock input goes into a two-page
 * ViewPager whose initial page holds a wallpaper, a shimmering hint, the date and time, and a
 * quick-control panel dragged up from the bottom. dismissLock removes the overlay and finishes the
 * activity; it runs on a correct entry or on a local broadcast with command 0. Screen on and off
 * broadcasts start and restart the status bar controller.
 */
package bririvia.lockscreenpattern.acitvity;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.romainpiel.shimmer.ShimmerTextView;
import com.romainpiel.shimmer.Shimmer;
import com.toolapp.emoji.lockscreen.pattern.password.R;

import locker.android.lockpattern.widget.LockPatternView;

import bririvia.lockscreenpattern.controller.AppPrefs;
import bririvia.lockscreenpattern.controller.BaseLockController;
import bririvia.lockscreenpattern.controller.StatusBarController;
import bririvia.lockscreenpattern.controller.pattern.BaseController;
import bririvia.lockscreenpattern.controller.pattern.PatternController;
import bririvia.lockscreenpattern.controller.pattern.PinController;
import bririvia.lockscreenpattern.custom.PatternPhotoView;
import bririvia.lockscreenpattern.image.CommonUtils;

public class LockScreenActivity extends Activity {

    private static final String TAG = LockScreenActivity.class.getSimpleName();
    ScreenStateReceiver screenReceiver = null;
    /**
     * Set true in onCreate and false in onDestroy, so other code can tell whether a lock screen
     * activity is alive.
     */
    public static boolean isShowing;
    public StatusBarController lockController;
    private BaseLockController passcodeLock;
    private BaseController passwordLock;
    private WindowManager windowManager;
    private View rootView;
    private View slideUnlockView;
    private WindowManager.LayoutParams layoutParams;
    private BroadcastReceiver receiver = null;
    /**
     * An intent without the "command" extra reads as -1 and is ignored. Command 0 dismisses the
     * lock, and any other value does nothing.
     */
    private BroadcastReceiver commandReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            int command = intent.getIntExtra("command", -1);
            if (command == -1) return;

            switch (command) {
                case 0:
                    dismissLock();
                    break;
            }
        }
    };

    View contentView = null;

    private View statusIndicator;

    private ViewGroup quickControlLayout;

    /**
     * Display height in pixels, read in setupLockLayout. It is the Y at which the quick-control
     * panel sits fully hidden below the screen.
     */
    private int screenHeight;

    /**
     * Measured panel height, which stays 0 until the runnable posted in setupLockLayout runs after
     * layout. screenHeight - slideHeight is the panel's fully open Y.
     */
    private int slideHeight;

    /**
     * Moves the quick-control panel with the finger and hands the release to animateSlide. deltaY
     * is positive when the finger has moved up, and the panel's Y becomes its Y at touch-down
     * minus deltaY. Returning true keeps the rest of the gesture coming to this listener after
     * ACTION_DOWN.
     */
    private View.OnTouchListener slideTouchListener = new View.OnTouchListener() {

        private float downY = 0;
        private int deltaY = 0;
        private float startTranslation = 0;
        // Y reached by the last move made while the panel was not fully open. 0 means no such
        // move, which animateSlide treats as its own case.
        private float lastTranslation = 0;

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction() & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_DOWN:
                    downY = event.getY();
                    startTranslation = quickControlLayout.getY();
                    break;

                case MotionEvent.ACTION_UP:
                    animateSlide(lastTranslation, deltaY);
                    lastTranslation = 0;
                    startTranslation = 0;
                    downY = 0;
                    deltaY = 0;
                    break;

                case MotionEvent.ACTION_MOVE:
                    deltaY = (int) (downY - event.getRawY());
                    // Below its open position the panel follows the finger. Example: screenHeight
                    // 1920 and slideHeight 400 put the open Y at 1520, so a hidden panel at 1920
                    // dragged up by 150 moves to 1770.
                    if (quickControlLayout.getY() > screenHeight - slideHeight) {
                        quickControlLayout.setY(
                                (int) (startTranslation - deltaY)
                        );

                        // An overshoot past the open position is clamped to it. The drag origin is
                        // reset there, so further movement is measured from the open position.
                        if (quickControlLayout.getY() <= screenHeight - slideHeight) {
                            quickControlLayout.setY(screenHeight - slideHeight);
                            startTranslation = quickControlLayout.getY();
                            downY = event.getY();
                        }
                        lastTranslation = quickControlLayout.getY();
                    } else {
                        // Once fully open, only a downward drag (negative deltaY) moves the panel,
                        // so it cannot be pulled above its open position.
                        if (deltaY < 0) {
                            quickControlLayout.setY(
                                    (int) (startTranslation - deltaY)
                            );
                        }
                    }
                    break;
            }
            return true;
        }
    };

    /**
     * Ends a drag by animating translationY, which these values treat as 0 for fully open and
     * slideHeight for hidden. An upward release with more than a quarter of the panel showing
     * opens it; any other release closes it and then parks it at screenHeight. With screenHeight
     * 1920 and slideHeight 400, a release at 1800 shows 120 > 100 and animates 280 to 0. A release
     * at 1850 shows 70 and animates 330 to 400.
     */
    private void animateSlide(float startTranslation, int deltaY) {
        ObjectAnimator animation;
        if (deltaY > 0 && (screenHeight - startTranslation > slideHeight / 4)) {
            // A startTranslation of 0 means no move of a partly open panel was recorded. An upward
            // movement of at most 10 pixels then closes the panel; a longer one leaves it as it
            // is.
            if (startTranslation == 0) {
                if (deltaY > 10) {
                    return;
                } else {
                    animation = ObjectAnimator.ofFloat(quickControlLayout, "translationY", 0, slideHeight);
                    animation.setDuration(250);
                    animation.start();
                    return;
                }
            } else {
                animation = ObjectAnimator.ofFloat(quickControlLayout, "translationY",
                        slideHeight - (screenHeight - startTranslation), 0);
                animation.setDuration(250);
                animation.start();
            }
        } else {
            if (quickControlLayout.getY() >= screenHeight) return;
            // With no recorded partial Y, such as the 0, 0 call from onPageSelected, the panel's
            // current Y is the starting point.
            if (startTranslation == 0) {
                float translation = quickControlLayout.getY();
                animation = ObjectAnimator.ofFloat(quickControlLayout, "translationY",
                        slideHeight - (screenHeight - translation),
                        slideHeight
                );
            } else {
                animation = ObjectAnimator.ofFloat(quickControlLayout, "translationY",
                        slideHeight - (screenHeight - startTranslation),
                        slideHeight
                );
            }
            animation.setDuration(250);
            animation.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animator) {

                }

                @Override
                public void onAnimationEnd(Animator animator) {
                    // Moving the panel to screenHeight when the animation ends makes its Y match
                    // the hidden position the touch listener compares against.
                    quickControlLayout.setY(screenHeight);
                }

                @Override
                public void onAnimationCancel(Animator animator) {

                }

                @Override
                public void onAnimationRepeat(Animator animator) {

                }
            });
            animation.start();
        }
    }

    /**
     * Builds a wallpaper ImageView under a ViewPager in frame_layout, with the slide page as page
     * 1 and the lock input as page 0. It needs the controller initLockView created and the
     * windowManager set in onCreate. The result goes into rootView.
     */
    private void setupLockLayout(LayoutInflater lf) {

        View layout = lf.inflate(R.layout.lockscreen_layout, null);

        FrameLayout frameLayout = (FrameLayout) layout.findViewById(R.id.frame_layout);

        final ViewPager pager = new ViewPager(this);
        pager.setLayoutParams(matchParentParams());

        ImageView wallpaperView = new ImageView(this);
        wallpaperView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        ViewGroup.LayoutParams params = matchParentParams();
        wallpaperView.setLayoutParams(params);

        frameLayout.addView(wallpaperView);
        frameLayout.addView(pager);

        statusIndicator = layout.findViewById(R.id.status_indicator);

        final int color = AppPrefs.getColor(this);

        slideUnlockView = lf.inflate(R.layout.slide_unlock_layout, null);
        View datetimeLayout = slideUnlockView.findViewById(R.id.datetime_layout);
        TextView tvDate = (TextView) datetimeLayout.findViewById(R.id.tv_date);
        TextView tvTime = (TextView) datetimeLayout.findViewById(R.id.tv_time);
        // getTextSize returns pixels, so setting the value back in COMPLEX_UNIT_PX doubles the
        // size inflated from the layout.
        tvDate.setTextSize(TypedValue.COMPLEX_UNIT_PX, tvDate.getTextSize() * 2);
        tvTime.setTextSize(TypedValue.COMPLEX_UNIT_PX, tvTime.getTextSize() * 2);
        tvDate.setTextColor(color);
        tvTime.setTextColor(color);
        ShimmerTextView tv = (ShimmerTextView) slideUnlockView.findViewById(R.id.shimmer_tv);
        tv.setTextColor(color);
        Shimmer shimmer = new Shimmer();
        shimmer.setDuration(2000L).start(tv);

        quickControlLayout = (ViewGroup) slideUnlockView.findViewById(R.id.layout_quick_control);

        slideUnlockView.setOnTouchListener(slideTouchListener);


        // The wallpaper view and date container go to whichever controller initLockView built for
        // the same style.
        final int style = AppPrefs.getStyle(this);
        switch (style) {
            case 0:
                passcodeLock.setWallpaperView(wallpaperView);
                passcodeLock.setDateContainer(slideUnlockView.findViewById(R.id.datetime_layout), color);
                passcodeLock.init();
                break;
            case 1:
                passwordLock.setWallpaperView(wallpaperView);
                passwordLock.setDatetimeLayout(slideUnlockView.findViewById(R.id.datetime_layout), color);
                passwordLock.start();
                break;
        }

        // The two fixed pages are views created earlier. instantiateItem adds the existing view,
        // and destroyItem only detaches it.
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return 2;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                if (position == 1) {
                    container.addView(slideUnlockView);
                    return slideUnlockView;
                } else {
                    //noinspection deprecation
                    contentView.setBackgroundColor(contentView.getResources().getColor(R.color.grey_300));
                    container.addView(contentView);
                    return contentView;
                }
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }
        });

        // Opens on the slide page; swiping towards page 0 reveals the lock input.
        pager.setCurrentItem(1);
        pager.requestDisallowInterceptTouchEvent(true);
        if (style == 0) {
            // While a pattern is drawn, the pager may not intercept moves, so strokes are not
            // taken as page swipes. Lifting or cancelling lets it swipe again, and returning false
            // leaves each event to the pattern view.
            contentView.findViewById(R.id.pattern_view).setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    switch (event.getActionMasked()) {
                        case MotionEvent.ACTION_UP:
                        case MotionEvent.ACTION_CANCEL:
                            pager.requestDisallowInterceptTouchEvent(false);
                            break;
                        case MotionEvent.ACTION_MOVE:
                            pager.requestDisallowInterceptTouchEvent(true);
                            break;
                    }
                    return false;
                }
            });
        }
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Switching to the lock page closes the quick-control panel if any part of it is
                // on screen.
                if (position == 0) {
                    if (quickControlLayout.getY() < screenHeight ) {
                       animateSlide(0, 0);
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        rootView = layout;

        Display display = windowManager.getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        screenHeight = size.y;

        // The panel's height is known only after layout, so a posted runnable reads it and then
        // parks the panel just below the screen.
        quickControlLayout.post(new Runnable() {
            @Override
            public void run() {
                slideHeight = quickControlLayout.getHeight();
                quickControlLayout.setY(screenHeight);
            }
        });
    }

    private void checkPhotoView() {
        boolean isPhoto = passcodeLock.getPatternView() instanceof PatternPhotoView;
    }

    private ViewGroup.LayoutParams matchParentParams() {
        ViewGroup.LayoutParams params = new ViewPager.LayoutParams();
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.height = ViewGroup.LayoutParams.MATCH_PARENT;
        return params;
    }

    /**
     * Picks the lock input from the saved style and wires its callbacks. It then places the input
     * into rootView, through setupLockLayout when slide unlock is on, or else straight into
     * frame_layout with no pager or wallpaper.
     */
    private void initLockView() {
        final LayoutInflater lf = LayoutInflater.from(this);

        final boolean slideUnlock = AppPrefs.isSlideUnlock(this);
        final int style = AppPrefs.getStyle(this);
        AppPrefs.getColor(this);

        switch (style) {
            case 0:
                contentView = lf.inflate(R.layout.core_passcode_layout_style, null);
                passcodeLock = new PatternController(contentView, !slideUnlock);
                passcodeLock.setCorrectPin(AppPrefs.getPattern(this));
                // A verified pattern dismisses the lock; a rejected one only vibrates.
                passcodeLock.setListener(new BaseLockController.PatternListener() {
                    @Override
                    public void onPatternVerified(LockPatternView view) {
                        dismissLock();
                        finish();
                    }

                    @Override
                    public void onPatternRejected(LockPatternView view) {
                        CommonUtils.vibrate2(getApplicationContext());
                    }
                });
                break;
            case 1:
                contentView = lf.inflate(R.layout.core_pass_layout, null);
                passwordLock = new PinController(contentView, !slideUnlock);
                passwordLock.setExpectedPasscode(AppPrefs.getPasscode(this));
                // For the PIN controller, onInputChanged is the callback that dismisses the lock,
                // and onInputWrong vibrates. The other two callbacks do nothing.
                passwordLock.setListener(new BaseController.ControllerListener() {

                    @Override
                    public void onKeyPressed(int length) {

                    }

                    @Override
                    public void onPasscodeEntered(String pin) {

                    }

                    @Override
                    public void onInputWrong(String pin) {
                        CommonUtils.vibrate2(getApplicationContext());
                    }

                    @Override
                    public void onInputChanged(String pin) {
                        dismissLock();
                        finish();
                    }
                });
                break;
        }


        if (slideUnlock) {
            setupLockLayout(lf);
        } else {
            View layout = lf.inflate(R.layout.lockscreen_layout, null);
            FrameLayout frameLayout = (FrameLayout) layout.findViewById(R.id.frame_layout);
            frameLayout.addView(contentView);
            statusIndicator = layout.findViewById(R.id.status_indicator);
            rootView = layout;
        }
    }
    private void registerScreenReceiver() {
        final IntentFilter theFilter = new IntentFilter();
        /** System Defined Broadcast */
        theFilter.addAction(Intent.ACTION_SCREEN_OFF);
        theFilter.addAction(Intent.ACTION_SCREEN_ON);

        screenReceiver = new ScreenStateReceiver(this);
        registerReceiver(screenReceiver, theFilter);
    }

    /**
     * Removing a view that is not attached throws, and that exception is swallowed, so a second
     * call only logs. finish is skipped when the activity is already finishing.
     */
    public void dismissLock() {
        try {
            windowManager.removeView(rootView);
        } catch (Exception ignored) {
        }
        if (!this.isFinishing()) {
            finish();
        }
        Log.d(TAG, "change locked = false");
    }

    /**
     * Lookups on this activity search the lock content view, so they work only after initLockView
     * has set contentView.
     */
    @Override
    public View findViewById(int id) {
        return contentView.findViewById(id);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Log.d(TAG, "onConfigurationChanged");
        if (AppPrefs.getStyle(this) == 0) {
            checkPhotoView();
        }
    }

    /**
     * Order matters: windowManager must be set before initLockView reads the display size.
     * initLockView must set statusIndicator and rootView before the StatusBarController is built
     * and the overlay is added.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isShowing = true;
        windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        int LAYOUT_FLAG;
        // From Android 8, overlay windows use TYPE_APPLICATION_OVERLAY; earlier versions use
        // TYPE_PHONE.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            LAYOUT_FLAG = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else {
            LAYOUT_FLAG = WindowManager.LayoutParams.TYPE_PHONE;
        }
        layoutParams = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.MATCH_PARENT,
                LAYOUT_FLAG,
                WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH,
                PixelFormat.TRANSLUCENT);
        windowManager = (WindowManager) getApplicationContext().getSystemService(WINDOW_SERVICE);
        // The params go to the activity's own window first. They are then changed to portrait,
        // opaque and the CommonUtils flags before the overlay uses them.
        getWindow().setAttributes(layoutParams);
        layoutParams.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.format = PixelFormat.OPAQUE;
        layoutParams.flags = CommonUtils.getWindowFlags(this);

        initLockView();

        lockController = new StatusBarController(statusIndicator);
        lockController.start();

        windowManager.addView(rootView, layoutParams);

        //Register ScreenReceiver
        registerScreenReceiver();

        LocalBroadcastManager.getInstance(this).registerReceiver(commandReceiver, new IntentFilter("com.bsoft.lock_screen.filter"));

        if (AppPrefs.getStyle(this) == 0) {
            checkPhotoView();
        }
    }


    @Override
    protected void onDestroy() {
        Log.d(TAG, "onDestroy lock acitivity");
        isShowing = false;
        if (receiver != null) unregisterReceiver(receiver);

        // The controller to release is chosen by re-reading the style, as initLockView did when it
        // built one.
        if (AppPrefs.getStyle(this) == 0) {
            passcodeLock.release();
        } else {
            passwordLock.release();
        }

        lockController.restart();
        if (screenReceiver != null) {
            unregisterReceiver(screenReceiver);
        }

        if (commandReceiver != null)
            LocalBroadcastManager.getInstance(this).unregisterReceiver(commandReceiver);
        super.onDestroy();
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        Log.d(TAG, "onRestore Instance state");
    }

    /**
     * Static, so it reaches the activity only through its field. Screen off restarts the status
     * bar controller, and screen on starts it.
     */
    private static class ScreenStateReceiver extends BroadcastReceiver {
        private LockScreenActivity activity;

        ScreenStateReceiver(LockScreenActivity lockScreenActivity) {
            activity = lockScreenActivity;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
                Log.d(TAG, "screen OFF");
                activity.lockController.restart();
            } else if (intent.getAction().equals(
                    Intent.ACTION_SCREEN_ON)) {
                Log.d(TAG, "screen ON");
                activity.lockController.start();
            }
        }
    }
}
