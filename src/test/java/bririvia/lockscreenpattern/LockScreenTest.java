/*
 * Runs the lock screen end to end under Robolectric with native graphics. It covers
 * LockScreenService and its receivers, the LockScreenActivity overlay window with its slide page,
 * PIN pad, pattern grid, pull-up quick controls and status row, and the two pattern drawing views.
 * Settings go into AppPrefs or the pass_code preferences before startLock builds the activity.
 * Checks read the overlay window found through the window manager shadow, the system service
 * shadows and bitmaps drawn from views. Touches are fed as raw MotionEvents through the overlay
 * root with timed idles, so pager and panel movements settle as they would on a phone.
 */
package bririvia.lockscreenpattern;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.hardware.camera2.CameraManager;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.Looper;
import android.os.SystemClock;
import android.os.Vibrator;
import android.provider.Settings;
import android.support.v4.content.LocalBroadcastManager;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.toolapp.emoji.lockscreen.pattern.password.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.util.ReflectionHelpers;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;
import java.util.List;

import bririvia.lockscreenpattern.acitvity.LockScreenActivity;
import bririvia.lockscreenpattern.acitvity.MainActivity;
import bririvia.lockscreenpattern.controller.AppPrefs;
import bririvia.lockscreenpattern.controller.LockScreenService;
import bririvia.lockscreenpattern.custom.ClassicPatternView;
import bririvia.lockscreenpattern.custom.PatternPhotoView;
import locker.android.lockpattern.widget.LockPatternView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The lock screen as the phone runs it: service, PIN and pattern lock, slide page, status row. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LockScreenTest {

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Static state outlives a test, so it is reset here. The showing flag is cleared, and the
        // digit map is set back to identity after a test remaps a cell. The LocalBroadcastManager
        // singleton is dropped, since it would still hold the previous test's application and
        // receivers.
        LockScreenActivity.isShowing = false;
        for (int i = 0; i < AppPrefs.digits.length; i++) AppPrefs.digits[i] = i;
        ReflectionHelpers.setStaticField(LocalBroadcastManager.class, "mInstance", null);
    }

    // ---- job 1: lock service ----

    @Test
    public void lockServiceStartsWhenEnabledAndAtAppStart() {
        ((MyApplication) app).onCreate();
        // With no passcode stored and the lock never enabled, starting the application launches no
        // service.
        assertNull(shadowOf(app).getNextStartedService());

        AppPrefs.setPasscode("1234", app);
        // The stored passcode skips the editor, and both grants let the switch turn the lock on at
        // once without a detour through settings.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_SETTINGS);
        ShadowSettings.setCanDrawOverlays(true);
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        home.getWindow().getDecorView().findViewById(R.id.enable_btn).performClick();
        assertTrue(AppPrefs.isPasscodeEnabled(app));
        assertEquals(LockScreenService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());

        ((MyApplication) app).onCreate();
        // A second onCreate, as at a new process start, now starts the service because the lock is
        // enabled.
        assertEquals(LockScreenService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void lockServiceNotificationScreenOffAndActions() throws Exception {
        // Only create runs, so the foreground notification and the screen-off handling both come
        // from onCreate.
        ServiceController<LockScreenService> service = Robolectric.buildService(LockScreenService.class).create();
        Notification notification = shadowOf(service.get()).getLastForegroundNotification();
        assertEquals(999, shadowOf(service.get()).getLastForegroundNotificationId());
        // Sending the notification's pending intent opens the home activity.
        notification.contentIntent.send();
        assertStarted(MainActivity.class);

        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        // idle(0) runs the broadcast delivery queued on the main looper without advancing time.
        idle(0);
        assertStarted(LockScreenActivity.class);
        // Cleared so the next assert sees only what the start command launches.
        shadowOf(app).clearNextStartedActivities();

        // Commands are told apart by intent action, and each start command gets the next start id,
        // as the system would give it.
        service.withIntent(new Intent("action_start_notification")).startCommand(0, 1);
        assertStarted(LockScreenActivity.class);
        // The stop command both leaves the foreground and stops the service itself.
        service.withIntent(new Intent("action_stop_notification")).startCommand(0, 2);
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
        assertTrue(shadowOf(service.get()).isForegroundStopped());
    }

    // ---- job 2: incoming call ----

    @Test
    public void incomingCallDismissesLockAndBringsItBackAfter() {
        // The created service follows call state; the activity started after it is the lock that
        // the call dismisses.
        Robolectric.buildService(LockScreenService.class).create();
        LockScreenActivity lock = startLock();
        TelephonyManager phone = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);

        // Ringing finishes the lock and removes its overlay window; going idle afterwards starts
        // the lock again.
        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_RINGING, "555");
        idle(0);
        assertTrue(lock.isFinishing());
        assertNull(overlay());

        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_IDLE, "555");
        idle(0);
        assertStarted(LockScreenActivity.class);
    }

    @Test
    public void callWithoutLockShowingBringsNoLockAndScreenOffWaits() {
        Robolectric.buildService(LockScreenService.class).create();
        TelephonyManager phone = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_RINGING, "555");
        // Ringing then off-hook with no lock showing. A screen-off during the call starts no lock,
        // and the call ending starts none either.
        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_OFFHOOK, "555");
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        idle(0);
        assertNull(shadowOf(app).getNextStartedActivity());
        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_IDLE, "555");
        idle(0);
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void onlyCommandZeroDismissesTheLock() {
        LockScreenActivity lock = startLock();
        LocalBroadcastManager broadcasts = LocalBroadcastManager.getInstance(app);
        // A command other than 0, or an intent with no command extra, leaves the lock showing.
        broadcasts.sendBroadcast(new Intent("com.bsoft.lock_screen.filter").putExtra("command", 1));
        broadcasts.sendBroadcast(new Intent("com.bsoft.lock_screen.filter"));
        idle(0);
        assertFalse(lock.isFinishing());
        assertTrue(overlay().isShown());
        broadcasts.sendBroadcast(new Intent("com.bsoft.lock_screen.filter").putExtra("command", 0));
        idle(0);
        assertTrue(lock.isFinishing());
        assertNull(overlay());
    }

    // ---- job 3: PIN lock ----

    @Test
    public void pinLockSlidePageThenPinUnlocks() {
        // Red is expected on the slide page's hint, time and date texts.
        AppPrefs.setColor(Color.RED, app);
        AppPrefs.setPasscode("1239", app);
        LockScreenActivity lock = startLock();
        View root = overlay();
        TextView shimmer = root.findViewById(R.id.shimmer_tv);
        assertTrue(onScreen(shimmer));
        assertEquals("Swipe to unlock", shimmer.getText().toString());
        assertEquals(Color.RED, shimmer.getCurrentTextColor());
        View slidePage = (View) shimmer.getParent();
        for (int id : new int[]{R.id.tv_time, R.id.tv_date}) {
            TextView text = slidePage.findViewById(id);
            assertTrue(onScreen(text));
            assertNow(id == R.id.tv_time ? "HH:mm" : "EEE, dd MMM", text);
            assertEquals(Color.RED, text.getCurrentTextColor());
        }
        // The key tagged 1 is off screen while the slide page is shown.
        assertFalse(onScreen(root.findViewWithTag(1)));

        // A left-to-right drag from x 40 to 280 along y 300 moves the pager from the slide page to
        // the PIN page.
        swipe(root, 40, 300, 280, 300);
        idle(500);
        assertTrue(onScreen(root.findViewWithTag(1)));
        assertFalse(onScreen(shimmer));
        ViewGroup dots = root.findViewById(R.id.idicator);
        // Each key press fills one indicator dot, and the key tagged -1 removes the last digit. So
        // 1, 2, 5 and then delete leave 1 and 2 entered.
        press(root, 1, 2, 5);
        assertEquals(3, filledDots(dots));
        press(root, -1);
        assertEquals(2, filledDots(dots));

        // Adding 3 and 8 completes the wrong code 1238 against the stored 1239. After the delay
        // the phone vibrates for 200 ms, the dots clear and the lock stays.
        press(root, 3, 8);
        idle(400);
        assertFalse(lock.isFinishing());
        assertEquals(200, vibratedMillis());
        assertEquals(0, filledDots(dots));

        // The right code finishes the activity and removes the overlay window.
        press(root, 1, 2, 3, 9);
        idle(400);
        assertTrue(lock.isFinishing());
        assertNull(overlay());
    }

    @Test
    public void withNoPinStoredAnyFullEntryUnlocks() {
        // With slide unlock off, the PIN pad shows at once; no passcode is stored in this test.
        app.getSharedPreferences("pass_code", 0).edit().putBoolean("slide_unlock_key", false).commit();
        LockScreenActivity lock = startLock();
        // A configuration change is delivered before input, and the keypad found through the
        // window afterwards must still take entries.
        lock.onConfigurationChanged(new Configuration(lock.getResources().getConfiguration()));
        // Three digits are not a complete entry, so nothing is checked. The fourth completes it
        // and, with no stored PIN, unlocks.
        press(overlay(), 4, 4, 4);
        idle(400);
        assertFalse(lock.isFinishing());
        press(overlay(), 4);
        idle(400);
        assertTrue(lock.isFinishing());
    }

    // ---- job 4: pattern lock ----

    @Test
    public void patternLockShowsChosenPicturesAndRightPatternUnlocks() {
        AppPrefs.setStyle(0, app);
        AppPrefs.setPattern("0124", app);
        // Remaps cell 0 to picture index 7; setUp restores the identity mapping before the next
        // test.
        AppPrefs.digits[0] = 7;
        LockScreenActivity lock = startLock();
        View root = overlay();
        swipe(root, 40, 300, 280, 300);
        idle(500);
        LockPatternView pattern = root.findViewById(R.id.pattern_view);
        assertTrue(onScreen(pattern));
        // Drawn to a bitmap so that cells can be compared pixel by pixel at icon size.
        Bitmap shown = draw(pattern);
        // cell 0 shows picture a_7, as cell 7 does, and not cell 1's a_1
        assertTrue(cell(shown, 0).sameAs(cell(shown, 7)));
        assertFalse(cell(shown, 0).sameAs(cell(shown, 1)));

        // Cells 0, 1, 2 and 4 are the top row and then the centre, matching the stored 0124.
        drawPattern(root, pattern, 0, 1, 2, 4);
        idle(600);
        assertTrue(lock.isFinishing());
        assertNull(overlay());
        // A right pattern gives no vibration.
        assertEquals(0, vibratedMillis());
    }

    @Test
    public void wrongPatternVibratesAndClearsOneDotIsNoPattern() {
        AppPrefs.setStyle(0, app);
        AppPrefs.setPattern("0124", app);
        app.getSharedPreferences("pass_code", 0).edit().putBoolean("slide_unlock_key", false).commit();
        LockScreenActivity lock = startLock();
        View root = overlay();
        LockPatternView pattern = root.findViewById(R.id.pattern_view);

        // A single cell is not taken as a pattern: it stays drawn, is not checked and causes no
        // vibration.
        drawPattern(root, pattern, 4);
        idle(600);
        assertEquals(1, pattern.getPattern().size());
        assertEquals(0, vibratedMillis());

        // A wrong four-cell pattern vibrates for 200 ms and clears the grid for the next try.
        drawPattern(root, pattern, 0, 1, 2, 5);
        idle(600);
        assertFalse(lock.isFinishing());
        assertEquals(200, vibratedMillis());
        assertTrue(pattern.getPattern().isEmpty());

        drawPattern(root, pattern, 0, 1, 2, 4);
        idle(600);
        assertTrue(lock.isFinishing());
    }

    // ---- job 5: no slide unlock ----

    @Test
    public void withoutSlideUnlockTheInputShowsAtOnce() {
        app.getSharedPreferences("pass_code", 0).edit().putBoolean("slide_unlock_key", false).commit();
        // Style 0 shows the pattern grid and style 1 the PIN pad. dismissLock removes each
        // overlay, so that overlay() in the next pass finds the new window.
        for (int style = 0; style <= 1; style++) {
            AppPrefs.setStyle(style, app);
            LockScreenActivity lock = startLock();
            View root = overlay();
            assertNull(root.findViewById(R.id.shimmer_tv));
            assertTrue(onScreen(root.findViewById(style == 0 ? R.id.pattern_view : R.id.keypad0)));
            lock.dismissLock();
        }
    }

    // ---- job 6: quick controls ----

    @Test
    public void quickControlsSwitchSystemStateAndBrightness() {
        CameraManager cameras = (CameraManager) app.getSystemService(Context.CAMERA_SERVICE);
        // The torch needs a camera registered on the camera manager shadow; the same id is read
        // back below.
        shadowOf(cameras).addCamera("0", ShadowCameraCharacteristics.newCameraCharacteristics());
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        // Wi-Fi starts on, so tapping its button turns it off.
        wifi.setWifiEnabled(true);
        startLock();
        View root = overlay();
        View panel = root.findViewById(R.id.layout_quick_control);
        int screen = root.getHeight();
        // When closed, the panel's top sits at the overlay's bottom edge, so the whole panel is
        // below the screen.
        assertEquals(screen, panel.getY(), 0);

        // Dragging up from 10 px above the bottom to y 150 opens the panel fully: its top rises by
        // exactly its height.
        swipe(root, 160, screen - 10, 160, 150);
        idle(500);
        assertEquals(screen - panel.getHeight(), panel.getY(), 0);

        // Buttons show their state by tint: mantis when on and the disable colour when off,
        // applied with SRC_ATOP.
        int on = app.getColor(R.color.mantis);
        int off = app.getColor(R.color.colorControlDisable);
        // Each tap lands at mid-height, and 0.5 of the width puts it at the button's centre.
        tap(root, root.findViewById(R.id.btn_toggle_wifi), 0.5f);
        assertFalse(wifi.isWifiEnabled());
        assertTint(root, R.id.btn_toggle_wifi, off);
        tap(root, root.findViewById(R.id.btn_toggle_bluetooth), 0.5f);
        assertTrue(BluetoothAdapter.getDefaultAdapter().isEnabled());
        assertTint(root, R.id.btn_toggle_bluetooth, on);
        tap(root, root.findViewById(R.id.btn_toggle_flashlight), 0.5f);
        assertTrue(shadowOf(cameras).getTorchMode("0"));
        assertTint(root, R.id.btn_toggle_flashlight, on);
        tap(root, root.findViewById(R.id.btn_toggle_rotation), 0.5f);
        assertEquals(1, Settings.System.getInt(app.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0));
        assertTint(root, R.id.btn_toggle_rotation, on);

        // A tap at three quarters of the seek bar width writes the screen brightness and switches
        // its mode to manual. A band of values is accepted rather than one exact value.
        tap(root, root.findViewById(R.id.brightness_seek_bar), 0.75f);
        int brightness = Settings.System.getInt(app.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, -1);
        assertTrue("brightness " + brightness, brightness > 170 && brightness < 220);
        assertEquals(Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL,
                Settings.System.getInt(app.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE, -1));

        // Tapping the flashlight a second time turns the torch off.
        tap(root, root.findViewById(R.id.btn_toggle_flashlight), 0.5f);
        assertFalse(shadowOf(cameras).getTorchMode("0"));
    }

    @Test
    public void quickPanelOpensOnlyPastAQuarterAndClosesOnDragDownOrPageChange() {
        startLock();
        View root = overlay();
        View panel = root.findViewById(R.id.layout_quick_control);
        int screen = root.getHeight();
        // A drag of one fifth of the panel height is under the quarter needed, so the panel
        // springs back closed. For a 400 px panel that is an 80 px drag against a 100 px
        // threshold.
        swipe(root, 160, screen - 10, 160, screen - 10 - panel.getHeight() / 5);
        idle(500);
        assertEquals(screen, panel.getY(), 0);

        swipe(root, 160, screen - 10, 160, 150);
        idle(500);
        // Dragging down from just above the open panel's top to the bottom closes it.
        swipe(root, 160, screen - panel.getHeight() - 10, 160, screen - 10);
        idle(500);
        assertEquals(screen, panel.getY(), 0);

        swipe(root, 160, screen - 10, 160, 150);
        idle(500);
        // A horizontal swipe near the top changes the pager page, which also closes the open
        // panel.
        swipe(root, 40, 100, 280, 100);
        idle(500);
        assertEquals(screen, panel.getY(), 0);
    }

    // ---- job 7: status row ----

    @Test
    public void statusRowShowsSystemStateWhileScreenIsOn() {
        // A sticky broadcast is handed at once to a receiver registered later. Level 40 of 100
        // becomes drawable level 4000 on the 0 to 10000 drawable level scale.
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 40).putExtra(BatteryManager.EXTRA_SCALE, 100));
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        wifi.setWifiEnabled(true);
        startLock();
        ViewGroup row = overlay().findViewById(R.id.status_indicator);
        // Status row children by index: 1 is the time, 2 the battery, 4 the date and 5 the Wi-Fi
        // icon.
        assertNow("HH:mm", (TextView) row.getChildAt(1));
        assertNow("EEE, dd MMM", (TextView) row.getChildAt(4));
        assertEquals(4000, ((ImageView) row.getChildAt(2)).getDrawable().getLevel());
        assertEquals(View.VISIBLE, row.getChildAt(5).getVisibility());

        wifi.setWifiEnabled(false);
        // While the screen is on, a Wi-Fi change reaches the row within 300 ms, and the icon turns
        // invisible rather than gone.
        idle(300);
        assertEquals(View.INVISIBLE, row.getChildAt(5).getVisibility());

        // After screen off the row stops following Wi-Fi, even 900 ms later; screen on refreshes
        // it at once.
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        idle(0);
        wifi.setWifiEnabled(true);
        idle(900);
        assertEquals(View.INVISIBLE, row.getChildAt(5).getVisibility());
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        idle(0);
        assertEquals(View.VISIBLE, row.getChildAt(5).getVisibility());
    }

    // ---- job 8: ClassicPatternView ----

    @Test
    public void classicPatternViewOutlinesMaskOrDrawsIcons() {
        // Draw types 0 and 1 are compared cell by cell in 68 px squares around each centre.
        Bitmap plain = drawClassic(0);
        Bitmap outlined = drawClassic(1);
        // cells 0, 1 and 4 are selected: only around them does the mask outline add pixels
        for (int i = 0; i < 9; i++) {
            boolean selected = i == 0 || i == 1 || i == 4;
            assertEquals("cell " + i, selected, !cell(plain, i, 68).sameAs(cell(outlined, i, 68)));
        }

        Bitmap icons = drawClassic(2);
        // Reference icons are scaled to the large icon size. Only their fully opaque pixels are
        // compared, since transparent ones show whatever lies behind them.
        int size = (int) app.getResources().getDimension(R.dimen.icon_size_large);
        Bitmap normal = Bitmap.createScaledBitmap(ClassicPatternView.loadAssetBitmap(app, AppPrefs.patternIcons[0]), size, size, true);
        Bitmap pressed = Bitmap.createScaledBitmap(ClassicPatternView.loadAssetBitmap(app, AppPrefs.pressedPatternIcons[0]), size, size, true);
        // Unselected cell 8 shows the normal icon and selected cell 4 the pressed one, and cell 8
        // differs from the draw type 0 rendering.
        assertOpaquePixelsMatch(normal, cell(icons, 8, size));
        assertOpaquePixelsMatch(pressed, cell(icons, 4, size));
        assertFalse(cell(icons, 8, size).sameAs(cell(plain, 8, size)));
    }

    @Test
    public void maskDrawableRefitsWhenItsBoundsChange() {
        Path square = new Path();
        square.addRect(0, 0, 10, 10, Path.Direction.CW);
        Bitmap photo = Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.RED);
        // The 10 by 10 photo and square path are fitted to the bounds, and the second setBounds
        // must replace the first fit.
        Drawable mask = new PatternPhotoView.PathPhotoDrawable(photo, null, 0, square, 10, 10);
        mask.setBounds(0, 0, 50, 50);
        mask.setBounds(0, 0, 60, 60);
        Bitmap drawn = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        mask.draw(new Canvas(drawn));
        // Point (55,55) lies inside 60 by 60 but outside 50 by 50, so it is opaque only if the
        // drawable refitted. Point (65,65) lies outside both and stays clear.
        assertEquals(255, Color.alpha(drawn.getPixel(55, 55)));
        assertEquals(0, Color.alpha(drawn.getPixel(65, 65)));
    }

    // ---- helpers ----

    private LockScreenActivity startLock() {
        // setup creates, starts and resumes the activity, and idle(0) lets it add its overlay
        // window.
        LockScreenActivity lock = Robolectric.buildActivity(LockScreenActivity.class).setup().get();
        idle(0);
        return lock;
    }

    /** The lock's overlay window, or null once it was removed. */
    private View overlay() {
        // The lock draws in a window added through the window manager, not in the activity's own
        // content. It is picked out of the shadow's added views as the one holding the status row.
        List<View> views = ((ShadowWindowManagerImpl) shadowOf((WindowManager) app.getSystemService(Context.WINDOW_SERVICE))).getViews();
        for (View view : views) {
            if (view.findViewById(R.id.status_indicator) != null) return view;
        }
        return null;
    }

    private static boolean onScreen(View view) {
        // isShown checks visibility up the parent chain. The visible rect check also fails for a
        // view outside the window, such as an unselected pager page.
        return view.isShown() && view.getGlobalVisibleRect(new Rect());
    }

    private static void idle(long millis) {
        // idleFor advances the looper clock, so delayed posts and animations due within that time
        // run; 0 runs only what is due now.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** The text shows the clock as of now, or as of a few seconds ago when a minute just ticked. */
    private static void assertNow(String format, TextView view) {
        String text = view.getText().toString();
        long now = System.currentTimeMillis();
        SimpleDateFormat clock = new SimpleDateFormat(format);
        // A five-second allowance covers a minute boundary passed between the view's update and
        // this check. For example, at 12:00:03 the earlier time gives 11:59:58, so a text still
        // reading 11:59 passes.
        assertTrue(text, text.equals(clock.format(new Date(now))) || text.equals(clock.format(new Date(now - 5000))));
    }

    private void assertStarted(Class<?> activity) {
        // Takes the next started activity off the queue, so successive calls check successive
        // starts.
        assertEquals(activity.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    private long vibratedMillis() {
        // Duration of the last vibration request on the shadow; the tests expect 0 when none was
        // made.
        return shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds();
    }

    private static void press(View root, int... keys) {
        // Keys are found by tag, and there is a single idle after all the presses.
        for (int key : keys) root.findViewWithTag(key).performClick();
        idle(0);
    }

    private static int filledDots(ViewGroup dots) {
        int filled = 0;
        for (int i = 0; i < dots.getChildCount(); i++) {
            ImageView dot = (ImageView) dots.getChildAt(i);
            // A dot counts as filled when its drawable was created from circle_shape_filled.
            if (shadowOf(dot.getDrawable()).getCreatedFromResId() == R.drawable.circle_shape_filled) filled++;
        }
        return filled;
    }

    private static void assertTint(View root, int id, int color) {
        // PorterDuffColorFilter equality compares colour and mode, so an equal filter proves the
        // tint.
        assertEquals(new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_ATOP), ((ImageView) root.findViewById(id)).getColorFilter());
    }

    private static void touch(View root, long down, long at, int action, float x, float y) {
        // Events go through the given root, so they are routed as a real touch would be; each
        // event is recycled after dispatch.
        MotionEvent event = MotionEvent.obtain(down, at, action, x, y, 0);
        root.dispatchTouchEvent(event);
        event.recycle();
    }

    /** A finger drag in ten steps over 100 ms, then lifted. */
    private static void swipe(View root, float x0, float y0, float x1, float y1) {
        long t = SystemClock.uptimeMillis();
        touch(root, t, t, MotionEvent.ACTION_DOWN, x0, y0);
        for (int i = 1; i <= 10; i++) {
            // Step i is i tenths of the way. From x 40 to 280, each step moves 24 px, 10 ms apart.
            touch(root, t, t + i * 10, MotionEvent.ACTION_MOVE, x0 + (x1 - x0) * i / 10, y0 + (y1 - y0) * i / 10);
        }
        touch(root, t, t + 110, MotionEvent.ACTION_UP, x1, y1);
        // The pager settles as frames are drawn, as on a phone.
        for (int i = 0; i < 40; i++) {
            // Forty frames of 16 ms, about 640 ms in all, with a draw after each.
            idle(16);
            draw(root);
        }
    }

    private static void tap(View root, View view, float atWidth) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        // atWidth is a fraction of the view width from its left edge, and the tap is at the view's
        // vertical middle.
        float x = at[0] + view.getWidth() * atWidth;
        float y = at[1] + view.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        touch(root, t, t, MotionEvent.ACTION_DOWN, x, y);
        touch(root, t, t + 50, MotionEvent.ACTION_UP, x, y);
        idle(0);
    }

    /** Moves a finger through the centres of the given cells (row * 3 + column) and lifts it. */
    private static void drawPattern(View root, View pattern, int... cells) {
        int[] at = new int[2];
        pattern.getLocationInWindow(at);
        long t = SystemClock.uptimeMillis();
        float x = 0;
        float y = 0;
        for (int i = 0; i < cells.length; i++) {
            // The column is cell % 3 and the row is cell / 3, with centres at the odd sixths. For
            // cell 5 that is column 2 and row 1, so x is at 5/6 of the width and y at 3/6 of the
            // height.
            x = at[0] + pattern.getWidth() * (cells[i] % 3 * 2 + 1) / 6f;
            y = at[1] + pattern.getHeight() * (cells[i] / 3 * 2 + 1) / 6f;
            touch(root, t, t + i * 20, i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, x, y);
        }
        // The finger lifts at the last cell's centre, 20 ms after the last move.
        touch(root, t, t + cells.length * 20, MotionEvent.ACTION_UP, x, y);
    }

    private static Bitmap draw(View view) {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    /** The square of the given side around a cell's centre, on a square pattern bitmap. */
    private static Bitmap cell(Bitmap pattern, int index, int side) {
        // Uses the same sixth-based centres as drawPattern; the square is cut from the bitmap and
        // must lie inside it.
        int cx = pattern.getWidth() * (index % 3 * 2 + 1) / 6;
        int cy = pattern.getHeight() * (index / 3 * 2 + 1) / 6;
        return Bitmap.createBitmap(pattern, cx - side / 2, cy - side / 2, side, side);
    }

    private Bitmap cell(Bitmap pattern, int index) {
        // The side is the large icon dimension.
        return cell(pattern, index, (int) app.getResources().getDimension(R.dimen.icon_size_large));
    }

    /** A 300 px ClassicPatternView of the given draw type with cells 0, 1 and 4 selected. */
    private Bitmap drawClassic(int drawType) {
        // The draw type is stored before the view is created.
        AppPrefs.setDrawFloatingType(app, drawType);
        ClassicPatternView view = new ClassicPatternView(app);
        view.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 300, 300);
        long t = SystemClock.uptimeMillis();
        // On 300 px each cell is 100 px wide, so (50,50), (150,50) and (150,150) are the centres
        // of cells 0, 1 and 4. No ACTION_UP is sent, so the selection is still showing when drawn.
        touch(view, t, t, MotionEvent.ACTION_DOWN, 50, 50);
        touch(view, t, t + 20, MotionEvent.ACTION_MOVE, 150, 50);
        touch(view, t, t + 40, MotionEvent.ACTION_MOVE, 150, 150);
        Bitmap bitmap = draw(view);
        return bitmap;
    }

    private static void assertOpaquePixelsMatch(Bitmap expected, Bitmap actual) {
        int opaque = 0;
        for (int x = 0; x < expected.getWidth(); x++) {
            for (int y = 0; y < expected.getHeight(); y++) {
                int pixel = expected.getPixel(x, y);
                if (Color.alpha(pixel) == 255) {
                    opaque++;
                    assertEquals(pixel, actual.getPixel(x, y));
                }
            }
        }
        // Fails when the expected icon has no fully opaque pixel, which would otherwise let the
        // match pass with nothing compared.
        assertNotEquals(0, opaque);
    }
}
