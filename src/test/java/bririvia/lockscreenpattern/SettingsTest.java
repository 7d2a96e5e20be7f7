/*
 * Robolectric tests that drive MainActivity through its settings screens (PIN and pattern editors,
 * style choice, key and cell pictures, text colour, wallpaper, lock switch) and check what each
 * one saves and shows. Each test stores a style through AppPrefs, builds the activity with start,
 * and then acts only on the fragment currently held in R.id.root. The helpers imitate taps, touch
 * strokes over the 3×3 pattern grid, dialog choices, permission answers and gallery picks. After
 * each action they run the main looper, or advance its clock by the delay the screen waits for.
 * The checks read back AppPrefs, shared preferences, toasts, the shadow vibrator, started services
 * and pixel colours compared against the asset pictures. AppPrefs.digits and Dexter's static
 * instance outlive a single test, so both are put back before every test.
 */
package bririvia.lockscreenpattern;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.widget.ImageView;
import android.support.v7.widget.SwitchCompat;
import android.widget.TextView;

import com.toolapp.emoji.lockscreen.pattern.password.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVibrator;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

import bririvia.lockscreenpattern.acitvity.MainActivity;
import com.karumi.dexter.Dexter;
import bririvia.lockscreenpattern.controller.AppPrefs;
import bririvia.lockscreenpattern.controller.LockScreenService;
import bririvia.lockscreenpattern.custom.CustomProgressDialog;
import bririvia.lockscreenpattern.fragment.ChangePasscodeFragment;
import bririvia.lockscreenpattern.fragment.ChangePatternFragment;
import bririvia.lockscreenpattern.fragment.ChangePictureFragment;
import bririvia.lockscreenpattern.fragment.CorePassFragment;
import bririvia.lockscreenpattern.fragment.HomeFragment;
import bririvia.lockscreenpattern.fragment.PasscodeStyleFragment;
import bririvia.lockscreenpattern.fragment.PatternSettingsFragment;
import bririvia.lockscreenpattern.fragment.StyleFragment;
import bririvia.lockscreenpattern.fragment.WallpaperFragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The settings jobs run from the home screen: PIN and pattern editors, style, pictures, wallpaper. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SettingsTest {

    /**
     * Intent extra key used twice: to read the permission names out of the request and to echo
     * them back in the result.
     */
    private static final String NAMES = "android.content.pm.extra.REQUEST_PERMISSIONS_NAMES";
    /**
     * Cast to MyApplication later, so the test application must be that class.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Set only by start; every helper that touches activity or top needs start to have run first.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    @Before
    public void setUp() {
        // The picture map is static, so a previous test's choices would otherwise still be in
        // place.
        defaultPictures();
        // Granted before any activity is built, so the activity finds it already held.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        // Cleared through reflection so every test starts from a null static instance, whatever an
        // earlier test left there.
        ReflectionHelpers.setStaticField(Dexter.class, "instance", null);
    }

    /** AppPrefs.digits is static: every key and cell back on its own picture. */
    private static void defaultPictures() {
        // Identity map: for example digits[2] = 2 puts picture a_2 back on key 2.
        for (int i = 0; i < 10; i++) AppPrefs.digits[i] = i;
    }

    private void start(int style) {
        // Written before the build so the activity reads this style when it is created.
        AppPrefs.setStyle(style, app);
        // setup runs create, start and resume; the controller is kept so tests can pause and
        // resume later.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        idle();
    }

    private static void idle() {
        // Runs the tasks already due on the main looper without moving its clock forward.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void idleFor(long ms) {
        // Moves the looper clock forward by ms and runs every delayed task that falls inside that
        // span.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Idles until the condition holds, giving background loads and saves time. */
    private static void await(BooleanSupplier done) throws InterruptedException {
        // At most 1000 rounds of 10 ms, about ten seconds; the real sleep lets worker threads
        // progress, and idle delivers what they posted to the main thread.
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            idle();
        }
        // Fails the test if the condition never held within the limit.
        assertTrue(done.getAsBoolean());
    }

    private Fragment top() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.root);
    }

    private <T extends View> T find(int id) {
        // Searches only the current top fragment's view, so after a screen change the same id
        // finds the new screen's view.
        return top().getView().findViewById(id);
    }

    private void click(int id) {
        find(id).performClick();
        idle();
    }

    private void back() {
        activity.onBackPressed();
        idle();
    }

    private String title() {
        return ((TextView) find(R.id.title)).getText().toString();
    }

    private static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** Taps the keys ('x' is delete) and waits for the submit 300 ms after the last digit. */
    private void pin(String keys) {
        for (char c : keys.toCharArray()) {
            (c == 'x' ? find(R.id.del_btn) : top().getView().findViewWithTag(c - '0')).performClick();
        }
        idleFor(300);
    }

    /** Draws through the cells (row * 3 + column) and waits for the verdict 500 ms later. */
    private void draw(String cells) {
        View view = find(R.id.pattern_view);
        long t = SystemClock.uptimeMillis();
        // Sends length + 1 events. For "0124" they are DOWN on 0, MOVE to 1, 2 and 4, then UP on
        // 4. Math.min keeps the index of the final UP inside the string.
        for (int i = 0; i <= cells.length(); i++) {
            int c = cells.charAt(Math.min(i, cells.length() - 1)) - '0';
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == cells.length() ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            // Event times go up by 1 ms each, so the view sees an ordered stroke.
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i, action,
                    view.getWidth() / 3f * (c % 3 + .5f), view.getHeight() / 3f * (c / 3 + .5f), 0));
        }
        idleFor(500);
    }

    /** Picks a shape in the open shape grid, which holds all 30. */
    private void pickShape(int shape) {
        // Reads the dialog the last tap opened.
        RecyclerView grid = ShadowDialog.getLatestDialog().findViewById(R.id.recycler_view);
        assertEquals(30, grid.getAdapter().getItemCount());
        // Child index matches the adapter position only while the grid shows its first item at the
        // top, which a freshly opened grid does.
        grid.getChildAt(shape).performClick();
        idle();
        // A pick must also close the dialog.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    private static int pixel(Bitmap bitmap, float x, float y) {
        // Fractions become truncated pixel coordinates: on a 200×200 bitmap, (.5, .25) is pixel
        // (100, 50).
        return bitmap.getPixel((int) (bitmap.getWidth() * x), (int) (bitmap.getHeight() * y));
    }

    /** Colour of a picture at a point given as fractions of its size. */
    private static int pixel(InputStream picture, float x, float y) {
        return pixel(BitmapFactory.decodeStream(picture), x, y);
    }

    private int pad(int shape) throws Exception {
        // The reference colour of shape n, from pad/a_n.png: for example pad(12) opens
        // pad/a_12.png.
        return pixel(app.getAssets().open("pad/a_" + shape + ".png"), .5f, .25f);
    }

    private static void assertColour(int expected, int actual) {
        // Checks the four 8-bit channels one at a time with a tolerance of 12, so scaling and
        // filtering may shift them a little. For example green 0xFF against 0xF8 differs by 7 and
        // passes.
        for (int shift = 0; shift < 32; shift += 8) {
            assertEquals(expected >> shift & 255, actual >> shift & 255, 12);
        }
    }

    /** The picture on a PIN key, in its upper part (its number may be drawn over the middle). */
    private int keyColour(int key) {
        ImageView view = top().getView().findViewWithTag(key);
        // Fails with a ClassCastException if the key's drawable is not a BitmapDrawable.
        return pixel(((BitmapDrawable) view.getDrawable()).getBitmap(), .5f, .25f);
    }

    /** The picture drawn in a pattern cell, in its upper part. */
    private int cellColour(int cell) {
        View view = find(R.id.pattern_view);
        // The whole pattern view is rendered into a fresh bitmap, because the pictures are drawn
        // by the view and not held in child views.
        Bitmap shown = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(shown));
        float size = view.getResources().getDimension(R.dimen.icon_size_large);
        // Samples the cell centre raised by a quarter of icon_size_large, inside the icon's upper
        // half. On a 300-wide view, cell 4 gives x = 150.
        return shown.getPixel((int) (view.getWidth() / 3f * (cell % 3 + .5f)),
                (int) (view.getHeight() / 3f * (cell / 3 + .5f) - size / 4));
    }

    private int wallpaperColour() {
        ImageView view = find(R.id.wallpaper);
        return pixel(((BitmapDrawable) view.getDrawable()).getBitmap(), .5f, .5f);
    }

    private static String savedShapes(Context context) {
        // Null when nothing is stored under "index_test"; otherwise the tests expect a ten-entry
        // list such as "[0,1,12,...]".
        return PreferenceManager.getDefaultSharedPreferences(context).getString("index_test", null);
    }

    private long vibration() {
        // The duration the shadow vibrator recorded; tests call ShadowVibrator.reset before a
        // second check so an earlier vibration cannot satisfy it.
        return shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds();
    }

    /** Menu Reset, then the confirm dialog's Reset or Cancel button. */
    private void reset(int button) {
        Toolbar toolbar = find(R.id.toolbar);
        // The same path a tap on the Reset menu item takes.
        toolbar.getMenu().performIdentifierAction(R.id.action_reset, 0);
        idle();
        android.support.v7.app.AlertDialog confirm = (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
        // Makes sure the dialog being answered is the reset confirmation and not some other one.
        assertEquals(app.getString(R.string.dialog_01), ((TextView) confirm.findViewById(android.R.id.message)).getText());
        confirm.getButton(button).performClick();
        idle();
    }

    /** Picks the swatch of the colour in the open colour picker, then OK. */
    private static void pickColour(int colour) {
        AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
        ArrayList<View> swatches = new ArrayList<>();
        // Swatches are matched by content description. For 0xFF00FF00, "%08X" gives "#FF00FF00";
        // get(0) fails if no swatch carries that text.
        picker.getWindow().getDecorView().findViewsWithText(swatches, String.format("#%08X", colour),
                View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        swatches.get(0).performClick();
        // The choice takes effect only through OK.
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    @Test
    public void pinEditorSetsThenChangesThePin() {
        start(1);
        click(R.id.change_btn);
        assertTrue(top() instanceof ChangePasscodeFragment);
        assertEquals("Set passcode", ((Toolbar) find(R.id.toolbar)).getTitle());
        assertEquals("Enter a new passcode", title());
        pin("129x34");
        assertEquals("Repeat the new passcode", title());
        pin("1243");
        // A mismatched repeat sends the editor back to the first entry with a toast and a 200 ms
        // vibration.
        assertEquals("The passcodes do not match, try again", toast());
        assertEquals(200, vibration());
        assertEquals("Enter a new passcode", title());
        pin("1234");
        pin("1234");
        assertEquals("Passcode saved", toast());
        assertEquals("1234", AppPrefs.getPasscode(app));
        // Changing the PIN leaves the chosen style at 1.
        assertEquals(1, AppPrefs.getStyle(app));
        assertTrue(top() instanceof HomeFragment);

        click(R.id.change_btn);
        // Once a PIN is saved, the editor first asks for the current one.
        assertEquals("Enter your current passcode", title());
        // Clears the mismatch vibration above, so the 200 checked next comes from the wrong
        // current PIN.
        ShadowVibrator.reset();
        pin("4321");
        assertEquals("The current passcode is wrong", toast());
        assertEquals(200, vibration());
        assertEquals("Enter your current passcode", title());
        pin("1234");
        assertEquals("Enter a new passcode", title());
        pin("5678");
        pin("5678");
        assertEquals("5678", AppPrefs.getPasscode(app));
        assertTrue(top() instanceof HomeFragment);
    }

    @Test
    public void patternEditorSetsThenChangesThePattern() {
        start(0);
        click(R.id.change_btn);
        assertTrue(top() instanceof ChangePatternFragment);
        assertEquals("Enter a new passcode", title());
        // A one-cell stroke is not taken: the prompt stays on the first entry.
        draw("4");
        assertEquals("Enter a new passcode", title());
        draw("0124");
        assertEquals("Repeat the new passcode", title());
        // Differs from the first pattern only in its last cell, which is enough to fail the
        // repeat.
        draw("0125");
        assertEquals("The passcodes do not match, try again", toast());
        assertEquals("Enter a new passcode", title());
        draw("0124");
        draw("0124");
        assertEquals("Passcode saved", toast());
        // The pattern is saved as the drawn cells in order.
        assertEquals("0124", AppPrefs.getPattern(app));
        assertEquals(0, AppPrefs.getStyle(app));
        assertTrue(top() instanceof HomeFragment);

        click(R.id.change_btn);
        assertEquals("Enter your current passcode", title());
        ShadowVibrator.reset();
        // Crosses from the end of the middle row to the start of the bottom row.
        draw("3456");
        assertEquals("The current passcode is wrong", toast());
        assertEquals(200, vibration());
        assertEquals("Enter your current passcode", title());
        draw("0124");
        assertEquals("Enter a new passcode", title());
        // Drawn from the bottom-right corner towards the top-left, the reverse of the earlier
        // direction.
        draw("8541");
        draw("8541");
        assertEquals("8541", AppPrefs.getPattern(app));
        assertTrue(top() instanceof HomeFragment);
    }

    /** Whether the preview shows its check mark (child 1; no picture when unchecked). */
    private boolean checked(int item) {
        ViewGroup preview = (ViewGroup) ((GridView) find(R.id.grid_view)).getChildAt(item);
        // A drawable with no intrinsic size reports -1 or 0, so only a real check picture gives a
        // width above zero.
        return ((ImageView) preview.getChildAt(1)).getDrawable().getIntrinsicWidth() > 0;
    }

    private void chooseStyle(int item) {
        GridView grid = find(R.id.grid_view);
        // Position and id are both passed as item, so the grid's ids are taken to equal positions.
        grid.performItemClick(grid.getChildAt(item), item, item);
        idle();
    }

    @Test
    public void styleScreenSwitchesStyleThroughItsEditor() {
        // Both secrets are preset, so the test can tell when switching style clears one of them.
        AppPrefs.setPasscode("1234", app);
        AppPrefs.setPattern("0124", app);
        start(1);
        click(R.id.style_btn);
        assertTrue(top() instanceof StyleFragment);
        assertEquals(2, ((GridView) find(R.id.grid_view)).getChildCount());
        assertFalse(checked(0));
        assertTrue(checked(1));

        // Choosing the style already in use stays on the screen and keeps the PIN.
        chooseStyle(1);
        assertTrue(top() instanceof StyleFragment);
        assertEquals("1234", AppPrefs.getPasscode(app));

        chooseStyle(0);
        assertTrue(top() instanceof ChangePatternFragment);
        // Switching to the pattern style clears the stored pattern and opens its editor.
        assertNull(AppPrefs.getPattern(app));
        assertEquals("Enter a new passcode", title());
        // The style changes only once the new pattern is saved.
        assertEquals(1, AppPrefs.getStyle(app));
        draw("246");
        draw("246");
        assertEquals(0, AppPrefs.getStyle(app));
        // After the save the editor returns to the style screen, not home.
        assertTrue(top() instanceof StyleFragment);
        assertTrue(checked(0));
        assertFalse(checked(1));

        chooseStyle(1);
        assertTrue(top() instanceof ChangePasscodeFragment);
        // The same happens the other way: the PIN is cleared until a new one is saved.
        assertNull(AppPrefs.getPasscode(app));
        pin("2580");
        pin("2580");
        assertEquals(1, AppPrefs.getStyle(app));
        assertEquals("2580", AppPrefs.getPasscode(app));
        assertTrue(checked(1));
    }

    @Test
    public void keyPicturesColourAndReset() throws Exception {
        start(1);
        click(R.id.chpicture_btn);
        assertTrue(top() instanceof ChangePictureFragment);
        assertColour(pad(2), keyColour(2));
        // Tapping a key opens the shape grid for that key.
        top().getView().findViewWithTag(2).performClick();
        idle();
        pickShape(12);
        top().getView().findViewWithTag(7).performClick();
        idle();
        pickShape(20);
        assertColour(pad(12), keyColour(2));
        assertColour(pad(20), keyColour(7));
        assertColour(pad(3), keyColour(3));
        // Only index 2 (shape 12) and index 7 (shape 20) change; every other key keeps its own
        // number.
        assertEquals("[0,1,12,3,4,5,6,20,8,9]", savedShapes(app));

        click(R.id.pick_color);
        pickColour(0xFF00FF00);
        assertEquals(0xFF00FF00, AppPrefs.getColor(app));
        // The colour is applied right away to the preview's time and date.
        assertEquals(0xFF00FF00, ((TextView) find(R.id.tv_time)).getCurrentTextColor());
        assertEquals(0xFF00FF00, ((TextView) find(R.id.tv_date)).getCurrentTextColor());

        // The next start of the app brings the pictures back.
        defaultPictures();
        ((MyApplication) app).onCreate();
        // onCreate reads the saved list back into the static map that defaultPictures had reset.
        assertEquals(12, AppPrefs.digits[2]);
        assertEquals(20, AppPrefs.digits[7]);

        // Cancel leaves the chosen pictures in place.
        reset(DialogInterface.BUTTON_NEGATIVE);
        assertColour(pad(12), keyColour(2));
        reset(DialogInterface.BUTTON_POSITIVE);
        // Confirming the reset puts each of the ten keys back on its own picture.
        for (int key = 0; key < 10; key++) {
            assertColour(pad(key), keyColour(key));
        }
    }

    private void touchCell(int cell) {
        View view = find(R.id.pattern_view);
        long t = SystemClock.uptimeMillis();
        float x = view.getWidth() / 3f * (cell % 3 + .5f), y = view.getHeight() / 3f * (cell / 3 + .5f);
        // DOWN and UP on one spot, 50 ms apart with no MOVE, count as a tap that opens the shape
        // grid instead of drawing.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        idle();
    }

    @Test
    public void cellPicturesColourAndReset() throws Exception {
        start(0);
        click(R.id.chpicture_btn);
        assertTrue(top() instanceof PatternSettingsFragment);
        assertColour(pad(4), cellColour(4));
        touchCell(4);
        pickShape(12);
        touchCell(0);
        pickShape(20);
        assertColour(pad(12), cellColour(4));
        assertColour(pad(20), cellColour(0));
        assertColour(pad(8), cellColour(8));
        // Cell 0 holds shape 20 and cell 4 holds shape 12. The list has ten entries for nine
        // cells, and index 9 stays unchanged.
        assertEquals("[20,1,2,3,12,5,6,7,8,9]", savedShapes(app));

        click(R.id.pick_color);
        pickColour(0xFFFF0000);
        assertEquals(0xFFFF0000, AppPrefs.getColor(app));
        assertEquals(0xFFFF0000, ((TextView) find(R.id.tv_time)).getCurrentTextColor());

        reset(DialogInterface.BUTTON_POSITIVE);
        // Only cells 0 to 8 exist on the pattern grid.
        for (int cell = 0; cell < 9; cell++) {
            assertColour(pad(cell), cellColour(cell));
        }
    }

    private Uri gallery(String name, byte[] picture) {
        Uri uri = Uri.parse("content://gallery/pictures/" + name);
        // Each open gets a new stream over the same bytes, so the picture can be read more than
        // once.
        shadowOf(app.getContentResolver()).registerInputStreamSupplier(uri, () -> new ByteArrayInputStream(picture));
        return uri;
    }

    /** Taps the round button and answers the system picker with the picture. */
    private void pickImage(Uri uri) {
        click(R.id.fab);
        // The button starts a chooser; the request it wraps sits in EXTRA_INTENT.
        ShadowActivity.IntentForResult chooser = shadowOf(activity).getNextStartedActivityForResult();
        Intent get = chooser.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_GET_CONTENT, get.getAction());
        assertEquals("image/*", get.getType());
        // The result is delivered to the chooser request, which is what the activity launched.
        shadowOf(activity).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(uri));
    }

    @Test
    public void wallpaperFromGridAndFromPicker() throws Exception {
        // Granted up front, so no permission request comes up.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Set before start so the preview shows this stored colour.
        AppPrefs.setColor(0xFF00FF00, app);
        start(1);
        click(R.id.chwall_btn);
        assertTrue(top() instanceof WallpaperFragment);
        RecyclerView grid = find(R.id.recycler_view);
        // Thumbnails load in the background, so the test waits for a bitmap before reading it.
        assertEquals(12, grid.getAdapter().getItemCount());
        ImageView thumbnail = (ImageView) ((ViewGroup) grid.getChildAt(2)).getChildAt(0);
        await(() -> thumbnail.getDrawable() instanceof BitmapDrawable);
        // Grid child 2 shows s3.jpg: asset names count from 1, so child 0 is s1 and child 1 is s2.
        assertColour(pixel(app.getAssets().open("wallpaper/s3.jpg"), .5f, .5f),
                pixel(((BitmapDrawable) thumbnail.getDrawable()).getBitmap(), .5f, .5f));
        grid.getChildAt(2).performClick();
        idle();
        assertEquals("assets://wallpaper/s3.jpg", AppPrefs.getWallpaper(app));
        assertEquals("Wallpaper changed", toast());
        // With style 1 the preview is a CorePassFragment; with style 0 it is a
        // PasscodeStyleFragment.
        assertTrue(top() instanceof CorePassFragment);
        assertColour(pixel(app.getAssets().open("wallpaper/s3.jpg"), .5f, .5f), wallpaperColour());
        assertEquals(0xFF00FF00, ((TextView) find(R.id.tv_time)).getCurrentTextColor());

        back();
        ((RecyclerView) find(R.id.recycler_view)).getChildAt(1).performClick();
        idle();
        assertEquals("assets://wallpaper/s2.jpg", AppPrefs.getWallpaper(app));
        assertColour(pixel(app.getAssets().open("wallpaper/s2.jpg"), .5f, .5f), wallpaperColour());

        back();
        byte[] picture = readAsset("wallpaper/s8.jpg");
        pickImage(gallery("8", picture));
        // Opened as soon as the pick returns and closed again when the copy ends.
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress instanceof CustomProgressDialog && progress.isShowing());
        await(() -> top() instanceof CorePassFragment);
        assertFalse(progress.isShowing());
        // A picked picture is copied, and the copy's file URI is stored in place of the gallery
        // URI.
        File copy = new File(Uri.parse(AppPrefs.getWallpaper(app)).getPath());
        assertEquals(new File(app.getFilesDir(), "backup"), copy.getParentFile());
        assertTrue(copy.length() > 0);
        assertColour(pixel(new ByteArrayInputStream(picture), .5f, .5f), wallpaperColour());

        back();
        String kept = AppPrefs.getWallpaper(app);
        // Three bytes cannot be decoded as a picture.
        pickImage(gallery("broken", new byte[]{1, 2, 3}));
        await(() -> "This image could not be loaded".equals(toast()));
        assertFalse(progress.isShowing());
        // A failed load leaves the stored wallpaper and its earlier copy as they were, and stays
        // on the grid.
        assertEquals(kept, AppPrefs.getWallpaper(app));
        assertTrue(new File(Uri.parse(kept).getPath()).exists());
        assertTrue(top() instanceof WallpaperFragment);
    }

    private byte[] readAsset(String path) throws Exception {
        try (InputStream in = app.getAssets().open(path)) {
            // try-with-resources closes the asset stream after reading it.
            return in.readAllBytes();
        }
    }

    /** Answers the open system permission request with the same result for each permission. */
    private void answerPermissions(int result) {
        Activity dexter = HomeScreenTest.dexterActivity(app);
        ShadowActivity.IntentForResult request = shadowOf(dexter).getNextStartedActivityForResult();
        String[] names = request.intent.getStringArrayExtra(NAMES);
        assertEquals(Manifest.permission.READ_EXTERNAL_STORAGE, names[0]);
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, names[1]);
        // The result goes to the request's intent on that activity; -1 is
        // PackageManager.PERMISSION_DENIED and 0 is PERMISSION_GRANTED.
        shadowOf(dexter).receiveResult(request.intent, Activity.RESULT_OK, new Intent().putExtra(NAMES, names)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", new int[]{result, result}));
        idle();
    }

    @Test
    public void wallpaperAsksForStorageUntilGrantedOrCancelled() {
        start(1);
        click(R.id.chwall_btn);
        // Denying storage access brings up a dialog whose positive button leads to the app's
        // system settings page.
        answerPermissions(-1);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        ShadowActivity.IntentForResult settings = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.intent.getAction());
        // Returning from settings, even cancelled, makes the screen ask for the permissions again.
        shadowOf(activity).receiveResult(settings.intent, Activity.RESULT_CANCELED, null);
        idle();
        // Asked again: a second denial and Cancel leave the screen.
        answerPermissions(-1);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertTrue(top() instanceof HomeFragment);

        click(R.id.chwall_btn);
        answerPermissions(0);
        // Once granted, the wallpaper grid opens with all 12 pictures.
        assertTrue(top() instanceof WallpaperFragment);
        assertEquals(12, ((RecyclerView) find(R.id.recycler_view)).getAdapter().getItemCount());
    }

    @Test
    public void wallpaperPreviewFollowsStyleAndWaitsForResume() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        start(0);
        click(R.id.chwall_btn);
        ((RecyclerView) find(R.id.recycler_view)).getChildAt(3).performClick();
        idle();
        // Child 3 is s4.jpg, and style 0 previews it in a PasscodeStyleFragment.
        assertTrue(top() instanceof PasscodeStyleFragment);
        assertColour(pixel(app.getAssets().open("wallpaper/s4.jpg"), .5f, .5f), wallpaperColour());

        // A load that ends while the screen is paused shows its preview once it is back.
        back();
        pickImage(gallery("5", readAsset("wallpaper/s5.jpg")));
        // Paused before the background copy ends.
        controller.pause();
        await(() -> AppPrefs.getWallpaper(app).startsWith("file:"));
        // While paused, the finished load saves the wallpaper but does not change the screen.
        assertTrue(top() instanceof WallpaperFragment);
        controller.resume();
        idle();
        // The held-back preview appears on resume.
        assertTrue(top() instanceof PasscodeStyleFragment);
    }

    @Test
    public void previewOfEachStyleSurvivesASecondPause() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        for (int style = 0; style < 2; style++) {
            // Builds a new activity and controller for each style.
            start(style);
            click(R.id.chwall_btn);
            ((RecyclerView) find(R.id.recycler_view)).getChildAt(0).performClick();
            idle();
            assertTrue((style == 0 ? PasscodeStyleFragment.class : CorePassFragment.class).isInstance(top()));
            controller.pause().resume();
            // After a pause and resume the preview still shows s1.jpg.
            assertColour(pixel(app.getAssets().open("wallpaper/s1.jpg"), .5f, .5f), wallpaperColour());
            controller.pause(); // the second pause releases the controller again
        }
    }

    @Test
    public void editorTellsTheLockSwitchItsResult() {
        // Overlay drawing is reported as allowed before the lock switch is used.
        ShadowSettings.setCanDrawOverlays(true);
        start(1);
        click(R.id.enable_btn);
        // Without a PIN, the enable button first opens the PIN editor.
        assertTrue(top() instanceof ChangePasscodeFragment);
        back();
        // Leaving the editor without saving keeps the lock off and starts no service.
        assertFalse(AppPrefs.isPasscodeEnabled(app));
        assertNull(shadowOf(app).getNextStartedService());

        click(R.id.enable_btn);
        pin("1357");
        pin("1357");
        assertTrue(top() instanceof HomeFragment);
        // Saving a PIN from this path turns the lock on, starts LockScreenService and checks the
        // home switch.
        assertTrue(AppPrefs.isPasscodeEnabled(app));
        assertEquals(LockScreenService.class.getName(),
                shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertTrue(((SwitchCompat) find(R.id.myswitch)).isChecked());
    }
}
