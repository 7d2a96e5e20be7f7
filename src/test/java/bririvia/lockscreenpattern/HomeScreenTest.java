/*
 * Drives MainActivity's home screen under Robolectric as a user would, tapping buttons, menu items
 * and dialog buttons. It then checks the fragment shown, switch states, stored settings, started
 * or stopped services and the settings screens launched for a result. Most tests build a fresh
 * activity through start(), which pre-grants phone state and overlay drawing; tests that exercise
 * a prompt revoke the grant afterwards. Settings screens are answered with answer(), which always
 * returns a cancelled result, so the app must re-read each grant itself. Every action is followed
 * by draining the main looper, because fragment changes and dialogs are posted rather than run at
 * once.
 */
package bririvia.lockscreenpattern;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.AppOpsManager;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.media.SoundPool;
import android.net.Uri;
import android.os.Looper;
import android.os.Process;
import android.os.SystemClock;
import android.provider.Settings;
import android.support.v7.view.menu.MenuItemImpl;
import android.support.v7.widget.SwitchCompat;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.view.HapticFeedbackConstants;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.apphelper.ads.StoreDialogFragment;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.DexterActivity;
import com.toolapp.emoji.lockscreen.pattern.password.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;

import java.lang.reflect.Field;
import java.security.Permission;
import java.time.Duration;

import bririvia.lockscreenpattern.acitvity.MainActivity;
import bririvia.lockscreenpattern.controller.AppPrefs;
import bririvia.lockscreenpattern.controller.LockScreenService;
import bririvia.lockscreenpattern.fragment.ChangePasscodeFragment;
import bririvia.lockscreenpattern.fragment.ChangePatternFragment;
import bririvia.lockscreenpattern.fragment.HomeFragment;
import bririvia.lockscreenpattern.fragment.StyleFragment;
import bririvia.lockscreenpattern.sound.SoundPlayer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HomeScreenTest {

    /**
     * Extra under which the platform's permission request intent carries the names asked for; the
     * reply carries the same names plus a matching results array.
     */
    private static final String NAMES = "android.content.pm.extra.REQUEST_PERMISSIONS_NAMES";

    /**
     * Robolectric gives each test a new application, so this field belongs to the current test
     * only.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /** The SoundPlayer and Dexter singletons are static: they outlive a test's app. */
    @Before
    public void resetStatics() throws Exception {
        // Clears the instance kept in a static field from an earlier test. An unknown field name
        // throws NoSuchFieldException here and fails every test before it runs.
        setStatic(SoundPlayer.class, "instance");
        setStatic(Dexter.class, "instance");
    }

    /** Dexter asks from its own activity: the next one started, made here as the system would. */
    static Activity dexterActivity(Application app) {
        // The permission request shows up as an ordinary started activity on the application
        // shadow. Taking it consumes it from the queue, so a second call sees the next request.
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(DexterActivity.class.getName(), intent.getComponent().getClassName());
        // Built with the captured intent and run to resumed, then idled, so that its own
        // permission request for a result is waiting on its shadow.
        Activity dexter = Robolectric.buildActivity(DexterActivity.class, intent).setup().get();
        idle();
        return dexter;
    }

    /**
     * Writes null into a static field by reflection, private ones included; the instance argument
     * to set is ignored for statics.
     */
    private static void setStatic(Class<?> type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, null);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Starts the app with the phone-state and overlay grants given. */
    private MainActivity start() {
        // Pre-granting phone state keeps the start-up request, which is covered by its own test,
        // out of the other tests. Overlay drawing is granted so the lock switch skips that prompt
        // unless a test revokes it.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        ShadowSettings.setCanDrawOverlays(true);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        return activity;
    }

    /**
     * Idles after the click so posted fragment transactions and dialogs are in place before the
     * caller asserts.
     */
    private static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    private static boolean checked(Activity activity, int id) {
        return ((SwitchCompat) activity.findViewById(id)).isChecked();
    }

    private static Fragment screen(MainActivity activity) {
        // findFragmentById returns the fragment most recently added to the root container, which
        // is the screen now shown.
        return activity.getSupportFragmentManager().findFragmentById(R.id.root);
    }

    private void allowWriteSettings(boolean allowed) {
        // Write-settings access is an app-op rather than a runtime permission, so denial is set as
        // MODE_ERRORED for this app's uid and package.
        shadowOf((AppOpsManager) app.getSystemService(AppOpsManager.class)).setMode(AppOpsManager.OPSTR_WRITE_SETTINGS,
                Process.myUid(), app.getPackageName(), allowed ? AppOpsManager.MODE_ALLOWED : AppOpsManager.MODE_ERRORED);
    }

    private static void answer(Activity activity, IntentForResult request) {
        // Settings screens return no data, so every reply is RESULT_CANCELED with null data. The
        // app learns the outcome only by checking the grant again when the result arrives.
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_CANCELED, null);
        idle();
    }

    @Test
    public void startShowsHomeScreen() {
        // No grants and no idle here: the checks read the layout as created, before any posted
        // work runs.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(activity.getApplication() instanceof MyApplication);
        View home = activity.getWindow().getDecorView();

        assertEquals("Emoji Lock Screen", ((Toolbar) home.findViewById(R.id.toolbar)).getTitle());
        // With a fresh preference store the lock starts off and vibration starts on.
        assertFalse(((SwitchCompat) home.findViewById(R.id.myswitch)).isChecked());
        assertTrue(((SwitchCompat) home.findViewById(R.id.vibrate_Btn)).isChecked());
        for (int id : new int[]{R.id.change_btn, R.id.chpicture_btn, R.id.chwall_btn, R.id.style_btn, R.id.rate_btn}) {
            TextView button = home.findViewById(id);
            assertTrue(button.isShown());
            assertFalse(button.getText().toString().isEmpty());
        }
    }

    @Test
    public void phoneStateAskedAtStartAndAgainAfterTheDenialDialog() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        Activity dexter = dexterActivity(app);
        // The system permission dialog is an activity that Dexter's activity starts for a result;
        // its intent names the permissions asked for.
        IntentForResult ask = shadowOf(dexter).getNextStartedActivityForResult();
        String[] names = ask.intent.getStringArrayExtra(NAMES);
        assertArrayEquals(new String[]{Manifest.permission.READ_PHONE_STATE}, names);
        // Replies as the system dialog would after a refusal: the same names with
        // PERMISSION_DENIED, which makes the app show its own explanation dialog.
        shadowOf(dexter).receiveResult(ask.intent, Activity.RESULT_OK, new Intent().putExtra(NAMES, names)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", new int[]{PackageManager.PERMISSION_DENIED}));
        idle();

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        // The positive button opens this app's detail page in system settings, for a result, so
        // the app hears when the user comes back.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        IntentForResult settings = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.intent.getAction());

        // Back from the settings screen (request 111, handed on to HomeFragment) it asks again.
        answer(activity, settings);
        // Asking again goes through a new Dexter activity, so the next started activity is fetched
        // afresh and must carry the same single permission.
        assertArrayEquals(names, shadowOf(dexterActivity(app)).getNextStartedActivityForResult().intent.getStringArrayExtra(NAMES));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // real text measure, so the message wraps as on a phone
    public void lockAsksWriteSettingsThenOverlayGrantBeforeToggling() {
        MainActivity activity = start();
        // Both grants are taken away after start, so tapping the lock switch meets the
        // write-settings check first and the overlay check second.
        ShadowSettings.setCanDrawOverlays(false);
        allowWriteSettings(false);

        click(activity, R.id.enable_btn);
        IntentForResult write = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, write.intent.getAction());
        assertEquals("package:" + app.getPackageName(), write.intent.getDataString());
        // Still denied: the screen opens again; once allowed, the overlay grant comes next.
        answer(activity, write);
        // Each cancelled return with the grant still missing opens the same screen again, and this
        // continues until access is given.
        write = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, write.intent.getAction());
        allowWriteSettings(true);
        answer(activity, write);

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        TextView message = dialog.findViewById(R.id.text_msg);
        assertTrue(message.getLayout().getHeight() <= message.getHeight()); // the whole message shows
        // Back must not close this dialog; the user leaves it only through its enable button.
        dialog.onBackPressed();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.btn_enable).performClick();
        idle();
        IntentForResult overlay = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, overlay.intent.getAction());
        ShadowSettings.setCanDrawOverlays(true);
        answer(activity, overlay);

        // Granting the overlay closes the dialog but does not itself turn the lock on. The switch
        // and stored flag stay off and the home screen remains.
        assertFalse(dialog.isShowing());
        assertFalse(checked(activity, R.id.myswitch));
        assertFalse(AppPrefs.isPasscodeEnabled(activity));
        assertTrue(screen(activity) instanceof HomeFragment);
    }

    @Test
    public void overlayStillDeniedRestartsTheApp() {
        MainActivity activity = start();
        ShadowSettings.setCanDrawOverlays(false);
        click(activity, R.id.enable_btn);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_enable).performClick();
        idle();
        IntentForResult overlay = shadowOf(activity).getNextStartedActivityForResult();

        // restartApp ends with System.exit(0): refused here, so the test JVM lives on.
        final int[] exitStatus = {-1};
        SecurityManager before = System.getSecurityManager();
        System.setSecurityManager(new SecurityManager() {
            // An empty checkPermission permits every other check, including restoring the old
            // manager in the finally block; only exit is refused.
            @Override
            public void checkPermission(Permission permission) {
            }

            @Override
            public void checkExit(int status) {
                exitStatus[0] = status;
                throw new SecurityException("exit refused by the test");
            }
        });
        try {
            answer(activity, overlay);
        } finally {
            // Restored even when the refused exit escapes as an exception, so later tests run
            // without this manager.
            System.setSecurityManager(before);
        }

        assertEquals(0, exitStatus[0]);
        assertTrue(activity.isFinishing());
        // Before exiting, the app schedules an alarm whose pending intent relaunches MainActivity,
        // and it finishes the activity.
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(app.getSystemService(AlarmManager.class)).getNextScheduledAlarm();
        Intent relaunch = shadowOf(alarm.operation).getSavedIntent();
        assertEquals(MainActivity.class.getName(), relaunch.getComponent().getClassName());
    }

    @Test
    public void lockOnSetsPasscodeFirstThenServiceFollowsTheSwitch() {
        MainActivity activity = start();
        click(activity, R.id.enable_btn);
        assertTrue(screen(activity) instanceof ChangePasscodeFragment);
        assertFalse(AppPrefs.isPasscodeEnabled(activity));

        for (int entry = 0; entry < 2; entry++) { // new passcode 1234, then again
            for (int key = 0; key < 3; key++) {
                ((ViewGroup) activity.findViewById(R.id.row0)).getChildAt(key).performClick();
            }
            ((ViewGroup) activity.findViewById(R.id.row1)).getChildAt(0).performClick();
            // idleFor advances the looper clock by 300 ms, so anything the editor posts with a
            // delay after a complete four-key entry runs before the next entry.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        }
        idle();
        // Two matching entries save the passcode, return to home and turn the lock on, which
        // starts the lock service.
        assertTrue(screen(activity) instanceof HomeFragment);
        assertTrue(checked(activity, R.id.myswitch));
        assertTrue(AppPrefs.isPasscodeEnabled(activity));
        assertEquals(LockScreenService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());

        // Turning the switch off clears the flag and stops the service; getNextStoppedService
        // reads a queue separate from the started one.
        click(activity, R.id.enable_btn);
        assertFalse(checked(activity, R.id.myswitch));
        assertFalse(AppPrefs.isPasscodeEnabled(activity));
        assertEquals(LockScreenService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());

        // A passcode is stored now: the next tap turns the lock on at once.
        click(activity, R.id.enable_btn);
        assertTrue(checked(activity, R.id.myswitch));
        assertEquals(LockScreenService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void lockStaysOffWhenThePatternEditorIsLeftUnsaved() {
        // Style 0 makes the lock switch open the pattern editor instead of the passcode editor.
        AppPrefs.setStyle(0, app);
        MainActivity activity = start();
        click(activity, R.id.enable_btn);
        assertTrue(screen(activity) instanceof ChangePatternFragment);

        // Backing out of the editor without saving must leave the lock off and start no service.
        activity.onBackPressed();
        idle();
        assertTrue(screen(activity) instanceof HomeFragment);
        assertFalse(checked(activity, R.id.myswitch));
        assertFalse(AppPrefs.isPasscodeEnabled(activity));
        assertNull(shadowOf(app).getNextStartedService());
    }

    /** Opens the pattern editor, touches the middle cell and says which haptic feedback it gave. */
    private static int patternTouchFeedback(MainActivity activity) {
        click(activity, R.id.change_btn);
        View patternView = activity.findViewById(R.id.pattern_view);
        long now = SystemClock.uptimeMillis();
        // A down event at half the width and height lands on the centre cell of the three-by-three
        // grid. The shadow reports -1 when no haptic feedback was performed.
        patternView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN,
                patternView.getWidth() / 2f, patternView.getHeight() / 2f, 0));
        int feedback = shadowOf(patternView).lastHapticFeedbackPerformed();
        // Back returns to home, so the caller can toggle switches and call this again.
        activity.onBackPressed();
        idle();
        return feedback;
    }

    @Test
    public void vibrateSwitchAndSettingFlipTogetherAndPatternViewsReadIt() {
        AppPrefs.setStyle(0, app);
        MainActivity activity = start();
        assertEquals(HapticFeedbackConstants.VIRTUAL_KEY, patternTouchFeedback(activity));

        // The row's button flips the vibrate switch and the stored setting together, after which
        // pattern views give no haptic feedback.
        click(activity, R.id.enableVibrate_bnt);
        assertFalse(checked(activity, R.id.vibrate_Btn));
        assertFalse(AppPrefs.isVibrateEnabled(activity));
        assertEquals(-1, patternTouchFeedback(activity));
        assertFalse(checked(activity, R.id.vibrate_Btn));
        ((MyApplication) app).onCreate(); // the process starts again and keeps the choice
        // A new activity after the restart reads the stored choice, so the switch comes up off
        // rather than at its default of on.
        assertFalse(checked(start(), R.id.vibrate_Btn));
    }

    private static int icon(MenuItem item) {
        // Drawables are compared by the resource id they were created from.
        return shadowOf(item.getIcon()).getCreatedFromResId();
    }

    @Test
    public void soundMenuFlipsIconAndSettingAndKeyClicksSoundOnlyWhileOn() throws Exception {
        MainActivity activity = start();
        Menu menu = ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu();
        MenuItem sound = menu.findItem(R.id.action_sound);
        assertTrue(((MenuItemImpl) sound).isActionButton()); // on the toolbar, not in its overflow
        // The pool is private to SoundPlayer; reading it by reflection lets the SoundPool shadow
        // report which resources were played.
        Field poolField = SoundPlayer.class.getDeclaredField("soundPool");
        poolField.setAccessible(true);
        SoundPool pool = (SoundPool) poolField.get(SoundPlayer.getInstance(activity));
        assertEquals(R.drawable.ic_notifications_off_black_24dp, icon(sound));
        // While sound is off, a click on the vibrate row plays no tone.
        click(activity, R.id.enableVibrate_bnt);
        assertFalse(shadowOf(pool).wasResourcePlayed(R.raw.tone));

        // performIdentifierAction runs the item as a tap would, through the toolbar menu's
        // callback.
        menu.performIdentifierAction(R.id.action_sound, 0);
        idle();
        assertEquals(R.drawable.ic_notifications_active_black_24dp, icon(sound));
        assertTrue(AppPrefs.isSoundEnabled(activity));
        click(activity, R.id.enableVibrate_bnt);
        assertTrue(shadowOf(pool).wasResourcePlayed(R.raw.tone));

        menu.performIdentifierAction(R.id.action_sound, 0);
        idle();
        assertEquals(R.drawable.ic_notifications_off_black_24dp, icon(sound));
        assertFalse(AppPrefs.isSoundEnabled(activity));
        // The tone played while sound was on stays recorded, so it is cleared before the last
        // check.
        shadowOf(pool).clearPlayed();
        click(activity, R.id.enableVibrate_bnt);
        assertFalse(shadowOf(pool).wasResourcePlayed(R.raw.tone));
    }

    @Test
    public void storeMenuOpensTheStoreDialog() {
        MainActivity activity = start();
        ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.action_store, 0);
        idle();
        // The store dialog is found by the tag it was shown under.
        Fragment store = activity.getSupportFragmentManager().findFragmentByTag("CrsDialogFragment");
        assertTrue(store instanceof StoreDialogFragment);
        assertTrue(((DialogFragment) store).getDialog().isShowing());
    }

    @Test
    public void rateOpensTheStorePageOrTheWebPageWithoutAStoreApp() {
        MainActivity activity = start();
        click(activity, R.id.rate_btn);
        // By default the shadow lets any intent start, so the market URI is the one launched.
        Intent market = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, market.getAction());
        assertEquals("market://details?id=" + app.getPackageName(), market.getDataString());

        // Only a browser is installed: the store intent finds no activity.
        String web = "http://play.google.com/store/apps/details?id=" + app.getPackageName();
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "Browser";
        // Only the web URI resolves. With checkActivities on, starting the market intent throws
        // ActivityNotFoundException, and the app falls back to the web page.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(web)), browser);
        shadowOf(app).checkActivities(true);
        click(activity, R.id.rate_btn);
        assertEquals(web, shadowOf(app).getNextStartedActivity().getDataString());
    }

    @Test
    public void backReturnsToThePreviousScreenAndFinishesOnHome() {
        MainActivity activity = start();
        click(activity, R.id.style_btn);
        assertTrue(screen(activity) instanceof StyleFragment);

        // Back pops StyleFragment and the activity stays open.
        activity.onBackPressed();
        idle();
        assertTrue(screen(activity) instanceof HomeFragment);
        assertFalse(activity.isFinishing());

        // With nothing left to pop on home, back finishes the activity.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }
}
