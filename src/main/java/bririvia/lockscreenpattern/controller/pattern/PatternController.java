/*
 * Extends the base lock controller for a nine-cell pattern grid whose cells show pictures. Each
 * cell index picks an image file through the shared AppPrefs.digits table, so remapping an entry
 * changes which picture a cell shows. init() takes the pattern view as a PatternPhotoView and
 * loads all nine cells, and setupContent() loads the wallpaper with a default fallback. The first
 * cell of each pattern is reported to an optional PatternListener as an index from 0 to 8.
 */
package bririvia.lockscreenpattern.controller.pattern;

import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageSize;

import java.util.List;

import locker.android.lockpattern.widget.LockPatternView;

import bririvia.lockscreenpattern.controller.AppPrefs;
import bririvia.lockscreenpattern.controller.BaseLockController;
import bririvia.lockscreenpattern.custom.PatternPhotoView;
import bririvia.lockscreenpattern.image.CommonUtils;

public class PatternController extends BaseLockController {

    private static final String TAG = PatternController.class.getSimpleName();
    private PatternPhotoView photoView;
    private PatternListener listener2;

    public PatternController(View view) {
        super(view);
    }

    public PatternController(View view, boolean shouldInit) {
        super(view, shouldInit);
    }

    private String imageUri(int key) {
        return Uri.parse("assets://pad/" + "a_" + AppPrefs.digits[key]
                + ".png").toString();
    }

    private void loadCell(int key) {
        // Decodes synchronously on the calling thread at 180 by 180 pixels with memory-only
        // options, then places the bitmap in the cell at that index.
        Bitmap b = ImageLoader.getInstance().loadImageSync(imageUri(key),
                new ImageSize(128 + 52, 128 + 52), CommonUtils.getMemoryOnlyOptions());
        photoView.setBitmapAt(b, key);
    }

    private void loadAllCells() {
        for (int i = 0; i < 9; i++) {
            loadCell(i);
        }
    }

    /**
     * Restores the identity mapping for indices 0 to 8 in the table PinController also reads and
     * writes, reloading each cell.
     */
    private void showCorrectFeedback() {
        for (int i = 0; i < 9; i++) {
            AppPrefs.digits[i] = i;
            loadCell(i);
        }

    }

    /**
     * old is the cell index from 0 to 8 and neww the picture number; the cell is reloaded, then
     * rescaled.
     */
    public void setCell(int old, int neww) {
        AppPrefs.digits[old] = neww;
        loadCell(old);
        photoView.rescaleBitmap(old);
    }

    @Override
    public void onPatternCellAdded(List<LockPatternView.Cell> selectedCells) {
        super.onPatternCellAdded(selectedCells);
        // Only the first cell of a pattern is reported; its index is row * 3 + column, so row 1,
        // column 2 gives 5.
        if (selectedCells.size() == 1) {
            if (null != listener2) {
                LockPatternView.Cell cell = selectedCells.get(0);
                listener2.onCellSelected(cell.row * 3 + cell.column);
            }
        }
    }

    /**
     * Dereferences photoView, so init() must have run first.
     */
    public void setListener(PatternListener listener) {
        photoView.setInStealthMode(true);
        listener2 = listener;
    }

    @Override
    public void init() {
        super.init();
        // The base's patternView must be a PatternPhotoView, or this cast throws.
        photoView = (PatternPhotoView) patternView;
        loadAllCells();
    }

    @Override
    protected void setupContent() {
        String uri = AppPrefs.getWallpaper(rootView.getContext());
        CommonUtils.getScreenSize(rootView.getContext());
        wallpaperBitmap = ImageLoader
                .getInstance().loadImageSync(uri, CommonUtils.getMemoryOnlyOptions());
        // Falls back to the default wallpaper when the saved URI does not load.
        if (wallpaperBitmap == null) {
            wallpaperBitmap = ImageLoader.getInstance()
                    .loadImageSync(AppPrefs.defaultWallpaper,
                            CommonUtils.getMemoryOnlyOptions());
        }
        wallpaperView.setImageBitmap(wallpaperBitmap);
    }

    public void bindPatternView() {
        showCorrectFeedback();
        photoView.invalidate();
    }

    public interface PatternListener {
        void onCellSelected(int key);
    }

}
