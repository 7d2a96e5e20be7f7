/*
 * Runs a numeric keypad whose keys 0 to 9 and delete button share one click handler. The handler
 * appends or removes digits in input, fills or empties the PinIndicator dots, and shows or hides
 * the delete button. When input reaches the max_passcode_length resource, a run() delayed by 300
 * ms reports the passcode and verifies it through the base class. The pending flag blocks key
 * handling until that run finishes. Key faces come from the shared AppPrefs.digits table, so
 * remapping an entry changes that key's picture.
 */
package bririvia.lockscreenpattern.controller.pattern;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.toolapp.emoji.lockscreen.pattern.password.R;

import bririvia.lockscreenpattern.controller.AppPrefs;
import bririvia.lockscreenpattern.custom.KeyPadView;
import bririvia.lockscreenpattern.custom.shape.VectorParser;
import bririvia.lockscreenpattern.image.CommonUtils;

public class PinController extends BaseController implements View.OnClickListener, Runnable {


    /**
     * input and pending carry initializers, so they are reassigned after the base constructor's
     * start(). keyPads, indicator and deleteButton have none, so values set during start()
     * survive.
     */
    protected StringBuilder input = new StringBuilder();
    private KeyPadView[] keyPads;
    private PinIndicator indicator;
    private View deleteButton;
    private Handler handler;
    private boolean pending = false;
    VectorParser.VectorInfo keyListener = null;

    public PinController(View view) {
        super(view);
    }

    public PinController(View view, boolean autoStart) {
        super(view, autoStart);
    }

    /**
     * run() submits input as it stands when the delay ends; the handler is created on the first
     * call, on the thread handling clicks.
     */
    private void scheduleSubmit(String passcode) {
        if (handler == null) {
            handler = new Handler();
        }
        pending = true;
        handler.postDelayed(this, 300);

    }

    /**
     * A GONE delete button stays GONE in both helpers; only a button that is shown in the layout
     * toggles between visible and invisible.
     */
    private void hideDelete() {
        if (deleteButton.getVisibility() != View.GONE) {
            deleteButton.setVisibility(View.INVISIBLE);
        }
    }

    private void showDelete() {
        if (deleteButton.getVisibility() != View.GONE) {
            deleteButton.setVisibility(View.VISIBLE);
        }
    }

    private void showNumbers() {
        for (KeyPadView kpv : keyPads) {
            kpv.setShowNumber(true);
        }
    }

    /**
     * Finds the row container by resource name row0, row1 or row2. Codes count every child
     * position, so row r, child x gives 3r + x + 1: row 0 yields 1 to 3, and row 2, child 2 yields
     * 9.
     */
    protected void setupRow(int row) {
        int resId = view.getContext().getResources().getIdentifier("row" + row, "id",
                view.getContext().getPackageName());
        ViewGroup rowView = (ViewGroup) view.findViewById(resId);

        for (int x = 0; x < rowView.getChildCount(); x++) {
            View key = rowView.getChildAt(x);

            AppPrefs.isReloaded(view.getContext());

            if (key instanceof KeyPadView) {
                KeyPadView keyView = (KeyPadView) key;
                int keyCode = 3 * row + x + 1;
                loadKeyImage(keyView, keyCode);
                key.setTag(keyCode);
                key.setOnClickListener(this);
                keyPads[keyCode] = keyView;
            }
        }

    }

    /**
     * old is the key code from 0 to 9 and neww the picture number; the old bitmap is cleared
     * before the synchronous reload.
     */
    public void setPasscodeDigit(int old, int neww) {
        AppPrefs.digits[old] = neww;
        keyPads[old].setImageBitmap(null);
        loadKeyImage(keyPads[old], old);
    }

    public void loadKeyImage(KeyPadView keyView, int key) {
        Uri uri = Uri
                .parse("assets://pad/" + "a_" + AppPrefs.digits[key]
                        + ".png");
        // Layout params size both the decode and the placeholder, so keys need explicit pixel
        // sizes; a negative match_parent or wrap_content value would make createBitmap throw.
        int w = keyView.getLayoutParams().width;
        int h = keyView.getLayoutParams().height;
        Bitmap b = ImageLoader.getInstance().loadImageSync(uri.toString(),
                new ImageSize(w, h), CommonUtils.getMemoryOnlyOptions());

        // gray placeholder when the key image cannot be loaded
        if (b == null) {
            b = Bitmap.createBitmap(w, h,
                    Bitmap.Config.ARGB_8888);
            b.eraseColor(0xff888888);
        }

        keyView.setImageBitmap(b);
        keyView.setScaleType(ImageView.ScaleType.CENTER_CROP);
    }

    @Override
    protected void initIndicator() {
        indicator = new PinIndicator(view.findViewById(R.id.idicator));
    }

    public void resetPadValue(int x) {
        AppPrefs.digits[x] = x;
        keyPads[x].setImageBitmap(null);
        loadKeyImage(keyPads[x], x);
    }

    @Override
    protected void initKeypad() {
        // Ten slots indexed by key code; key 0 is found by its own id rather than inside a row.
        keyPads = new KeyPadView[10];
        KeyPadView key0 = (KeyPadView) view.findViewById(R.id.keypad0);
        int keyCode = 0;
        loadKeyImage(key0, keyCode);
        key0.setTag(keyCode);
        key0.setOnClickListener(this);
        keyPads[keyCode] = key0;
        for (int r = 0; r < 3; r++) {
            setupRow(r);
        }

        deleteButton = view.findViewById(R.id.del_btn);

        if (deleteButton.getVisibility() != View.GONE) {
            deleteButton.setVisibility(View.INVISIBLE);
        }

        // Tag -1 sends the delete button through onClick into the deletion branch of handleKey().
        deleteButton.setTag(-1);
        deleteButton.setOnClickListener(this);
    }

    protected void handleKey(int keyCode) {
        if (keyCode < 0) {
            // Deleting from empty input throws in deleteCharAt after the indicator's own empty
            // check has ignored the removal; the catch then hides the delete button.
            try {
                soundPlayer.playSound();
                indicator.removeDigit();
                input.deleteCharAt(input.length() - 1);
                if (input.length() == 0) {
                    hideDelete();
                }
            } catch (Exception e) {
                e.printStackTrace();
                hideDelete();
            }
        } else {
            // A digit is dropped only when input is already longer than the maximum.
            if (input.length() > view.getContext().getResources().getInteger(R.integer.max_passcode_length)) {
                return;
            }

            showNumbers();
            showDelete();

            soundPlayer.playSound();
            indicator.addDigit();
            input.append(keyCode);
        }

        // Hitting exactly the maximum after a digit or a deletion schedules the submit; with a
        // maximum of 4, the fourth digit triggers it.
        if (input.length() == view.getContext().getResources().getInteger(R.integer.max_passcode_length)) {
            scheduleSubmit(input.toString());
        }
    }

    @Override
    public void reset() {
        if (indicator != null) {
            indicator.reset();
        }
        // Input gets a fresh builder, while the delete button keeps whatever visibility it had.
        input = new StringBuilder();
    }

    @Override
    public void loadWallpaper() {
        String uri = AppPrefs.getWallpaper(view.getContext());
        Bitmap bm = ImageLoader.getInstance().loadImageSync(
                uri, CommonUtils.getMemoryOnlyOptions());
        wallpaperView.setImageBitmap(bm);
    }

    @Override
    public void onClick(View v) {
        // Every clickable view here got an int tag in initKeypad() or setupRow(), so the unboxing
        // cast holds. The listener hears each press, even while a submit is pending and the key
        // itself is ignored.
        int keyCode = (int) v.getTag();
        if (listener != null) {
            listener.onKeyPressed(keyCode);
        }
        if (pending) {
            return;
        }
        handleKey(keyCode);
    }

    @Override
    public void run() {
        // onPasscodeEntered fires before verification, so the listener sees the full input even
        // when verifyInput() then resets it on a mismatch.
        if (listener != null) {
            listener.onPasscodeEntered(input.toString());
        }
        verifyInput(input.toString());

        // Cleared last, so keys stay blocked while the callbacks run.
        pending = false;
    }
}
