/*
 * Draws the nine-cell lock pattern in one of two looks chosen from saved preferences when the view
 * is built. In style 1 a selected cell is drawn as the white outline of a vector shape, and in
 * style 2 every cell is drawn with a bitmap icon from the app's assets, scaled to cellSize. Any
 * other style, or a failed load, falls back to the base view's drawing. The base view passes each
 * cell's index (0..8) to drawCircle and drawSelectedCell. In style 2, once a cell has drawn its
 * pressed icon, its normal icon is no longer drawn until resetPattern clears selectedCells.
 */
package bririvia.lockscreenpattern.custom;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import com.toolapp.emoji.lockscreen.pattern.password.R;

import java.io.InputStream;

import locker.android.lockpattern.widget.LockPatternView;
import bririvia.lockscreenpattern.controller.AppPrefs;
import bririvia.lockscreenpattern.custom.shape.VectorParser;

public class ClassicPatternView extends LockPatternView {
    // 1 draws cells through a vector mask, 2 draws asset icons
    private int style;
    private Bitmap normalBitmap;
    private Bitmap selectedBitmap;
    /**
     * Mask index read from preferences in style 1; it stays -1 in every other style.
     */
    private int iconIndex = -1;
    /**
     * One flag per cell, indexed 0..8. A flag is set when the pressed icon is drawn for that cell
     * and cleared in resetPattern().
     */
    private boolean[] selectedCells = new boolean[9];
    /**
     * Side in pixels that the style-2 icons are scaled to. Scaling happens only in initView during
     * construction, so a later setCellSize does not rescale icons already loaded.
     */
    private int cellSize;

    /**
     * Parsed vector shape used to outline selected cells in style 1; null means the base view
     * draws them.
     */
    private VectorParser.VectorInfo iconPath = null;

    public ClassicPatternView(Context context) {
        super(context);
        initView();
    }

    public ClassicPatternView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public void setCellSize(int cellSize) {
        this.cellSize = cellSize;
    }

    /**
     * Returns null if the asset can't be opened, and decodeStream may also yield null for
     * unreadable data. Try-with-resources closes the stream on every path.
     */
    public static Bitmap loadAssetBitmap(Context context, String name) {
        Bitmap bm;
        try (InputStream is = context.getAssets().open(name)) {
            bm = BitmapFactory.decodeStream(is);
        } catch (Exception e) {
            return null;
        }
        return bm;
    }

    /**
     * A null original or a zero cellSize makes createScaledBitmap throw. The exception is caught
     * and null is returned, so a missing asset only makes the draw methods skip that icon.
     */
    private Bitmap scaleBitmap(Bitmap original) {
        try {
            return Bitmap.createScaledBitmap(original, cellSize, cellSize, true);
        } catch (Exception e) {
            return null;
        }
    }

    private void initView() {
        // Preferences are read once here, so later changes show only in a newly built view.
        setTactileFeedbackEnabled(AppPrefs.isVibrateEnabled(getContext()));
        setInStealthMode(AppPrefs.isHidePattern(getContext()));
        style = AppPrefs.getDrawFloatingType(getContext());
        if (cellSize == 0) {
            cellSize = (int) getResources().getDimension(R.dimen.icon_size_large);
        }
        if (style == 1) {
            // A mask index outside drawableIds, or a parse failure, is caught and leaves iconPath
            // null. Selected cells are then drawn by the base view.
            try {
                iconIndex = AppPrefs.getMaskType(getContext());
                iconPath = VectorParser.parseVector(getResources(), VectorParser.drawableIds[iconIndex]);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (style == 2) {
            // Both icons use the same icon-style index into the normal and pressed arrays, so the
            // two arrays must line up.
            normalBitmap = scaleBitmap(loadAssetBitmap(getContext(),
                    AppPrefs.patternIcons[AppPrefs.getIconStyle(getContext())]));
            selectedBitmap = scaleBitmap(loadAssetBitmap(getContext(),
                    AppPrefs.pressedPatternIcons[AppPrefs.getIconStyle(getContext())]));
        }
    }

    @Override
    protected void drawCircle(Canvas canvas, float x, float y, float radius, boolean partOfPattern, float alpha, int index) {
        if (style == 2) {
            // A cell that has already drawn its pressed icon is skipped here, so the normal icon
            // never covers it. A null normalBitmap draws nothing at all for unselected cells.
            if (normalBitmap != null && !selectedCells[index]) {
                canvas.drawBitmap(normalBitmap, x - normalBitmap.getWidth() / 2, y - normalBitmap.getHeight() / 2, null);
            }
        } else {
            super.drawCircle(canvas, x, y, radius, partOfPattern, alpha, index);
        }
    }

    @Override
    protected void drawSelectedCell(Canvas canvas, float x, float y, int index) {
        if (style == 2) {
            if (selectedBitmap != null) {
                // The flag is set only when a pressed bitmap exists, so without one the normal
                // icon keeps being drawn.
                selectedCells[index] = true;
                canvas.drawBitmap(selectedBitmap, x - selectedBitmap.getWidth() / 2,
                        y - selectedBitmap.getHeight() / 2, null);
            }
        } else {
            if (iconPath != null) {
                // The size is converted to dp and then used as pixels. For example, 20px at
                // density 2 gives distance 10, cPadding 34, a 68x68 box centred on the cell and a
                // stroke width of 2.
                float distance = getResources().getDimension(R.dimen.icon_size_small);
                distance = distance / getResources().getDisplayMetrics().density;
                float cPadding = distance * 3.4f;
                Rect bound = new Rect((int) (x - cPadding), (int) (y - cPadding), (int) (x + cPadding),
                        (int) (y + cPadding));
                // A fully transparent bitmap is the fill source, so the path's fill paints nothing
                // visible and only the white stroke shows.
                Bitmap cb = Bitmap.createBitmap(bound.width(), bound.height(), Bitmap.Config.ARGB_8888);
                cb.eraseColor(Color.TRANSPARENT);
                Drawable d = new PatternPhotoView.PathPhotoDrawable(cb, Color.WHITE,
                        distance / 5, new Path(iconPath.path), iconPath.viewportWidth, iconPath.viewportHeight);
                // setBounds triggers onBoundsChange, which scales the path into this box, so it
                // has to come before draw.
                d.setBounds(bound);
                d.draw(canvas);
            } else {
                super.drawSelectedCell(canvas, x, y, index);
            }
        }
    }

    @Override
    public void resetPattern() {
        // Flags are cleared before the base reset so the normal icons come back on the next draw.
        for (int i = 0; i < selectedCells.length; i++) {
            selectedCells[i] = false;
        }
        super.resetPattern();
    }
}
