/*
 * A lock-pattern view whose nine cells are drawn with bitmaps that callers give to setBitmapAt.
 * Each bitmap is scaled to a square of cellSize and centred on its cell. Every one of the nine
 * indices needs a bitmap before the view draws. Two nested drawables are defined here as well:
 * CircleBitmapDrawable paints a bitmap inside a circle with an optional ring. PathPhotoDrawable,
 * which ClassicPatternView uses, paints it inside a vector path fitted to the drawable's bounds.
 */
package bririvia.lockscreenpattern.custom;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import com.toolapp.emoji.lockscreen.pattern.password.R;

import locker.android.lockpattern.widget.LockPatternView;
import bririvia.lockscreenpattern.controller.AppPrefs;
import bririvia.lockscreenpattern.custom.shape.VectorParser;

public class PatternPhotoView extends LockPatternView {
    private Drawable[] drawables;
    private Bitmap[] bitmaps;
    private Rect[] bounds;
    /**
     * Set once in initView from the large icon dimension; this class has no setter for it.
     */
    private int cellSize;
    private int photoIndex = -1;
    private VectorParser.VectorInfo pathInfo = null;

    public PatternPhotoView(Context context) {
        super(context);
        initView();
    }

    public PatternPhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    /**
     * Any failure, including a null input, returns null instead of throwing.
     */
    private Bitmap scaleBitmap(Bitmap original) {
        try {
            return Bitmap.createScaledBitmap(original, cellSize, cellSize, true);
        } catch (Exception e) {
            return null;
        }
    }

    private void initView() {
        if (cellSize == 0) {
            cellSize = (int) getResources().getDimension(R.dimen.icon_size_large);
        }
        setTactileFeedbackEnabled(AppPrefs.isVibrateEnabled(getContext()));
        setInStealthMode(AppPrefs.isHidePattern(getContext()));
        drawables = new Drawable[9];
        bitmaps = new Bitmap[9];
        bounds = new Rect[9];
    }

    /**
     * Scales the stored bitmap to cellSize again and redraws; a null entry stays null because the
     * failure is caught.
     */
    public void rescaleBitmap(int index) {
        bitmaps[index] = scaleBitmap(bitmaps[index]);
        invalidate();
    }

    public void setBitmapAt(Bitmap bm, int index) {
        setBitmapAt(bm, index, false);
    }

    /**
     * Does not invalidate, so the new image appears at the next redraw. The drawables entry for
     * the cell is cleared.
     */
    public void setBitmapAt(Bitmap bm, int index, boolean isChecked) {
        bitmaps[index] = scaleBitmap(bm);
        drawables[index] = null;
    }

    @Override
    protected void drawCircle(Canvas canvas, float x, float y, float radius, boolean partOfPattern, float alpha, int index) {
        // The half sizes use integer division. A 75px-wide bitmap gives a left edge of x - 37.
        canvas.drawBitmap(bitmaps[index], x - bitmaps[index].getWidth() / 2,
                y - bitmaps[index].getHeight() / 2, null);
    }

    /**
     * Draws a bitmap through a shader inside a circle at the centre of its bounds. An optional
     * ring is stroked just inside the edge when strokeColor is non-null. setAlpha and
     * setColorFilter reach only the fill, not the ring.
     */
    public static class CircleBitmapDrawable extends Drawable {

        protected final Paint fillPaint;
        protected final Paint strokePaint;
        protected final BitmapShader shader;
        protected final float strokeWidth;
        protected final RectF drawBounds = new RectF();
        protected final RectF bitmapBounds;
        protected float radius;
        protected float innerRadius;

        public CircleBitmapDrawable(Bitmap photo, Integer strokeColor, float strokeWidth) {
            // Integer division, so min(101, 80) / 2 gives 40. This radius is only a start value,
            // since onBoundsChange replaces it.
            radius = Math.min(photo.getWidth(), photo.getHeight()) / 2;
            // CLAMP repeats the edge pixels wherever the circle reaches past the scaled bitmap.
            shader = new BitmapShader(photo, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
            bitmapBounds = new RectF(0, 0, photo.getWidth(), photo.getHeight());

            fillPaint = new Paint();
            fillPaint.setAntiAlias(true);
            fillPaint.setShader(shader);
            fillPaint.setFilterBitmap(true);
            fillPaint.setDither(true);

            if (strokeColor == null) {
                strokePaint = null;
            } else {
                strokePaint = new Paint();
                strokePaint.setStyle(Paint.Style.STROKE);
                strokePaint.setColor(strokeColor);
                strokePaint.setStrokeWidth(strokeWidth);
                strokePaint.setAntiAlias(true);
            }

            this.strokeWidth = strokeWidth;
            // Pulls the ring in by half its width so it stays inside the circle. Radius 40 with
            // stroke 4 gives 38, and the ring covers 36..40.
            this.innerRadius = radius - (strokeWidth / 2);
        }

        @Override
        public void draw(Canvas canvas) {
            canvas.drawCircle(getBounds().centerX(), getBounds().centerY(), radius, fillPaint);
            if (strokePaint != null) {
                canvas.drawCircle(getBounds().centerX(), getBounds().centerY(), innerRadius, strokePaint);
            }
        }

        @Override
        public int getOpacity() {
            return PixelFormat.TRANSLUCENT;
        }

        @Override
        public void setAlpha(int alpha) {
            fillPaint.setAlpha(alpha);
        }

        @Override
        public void setColorFilter(ColorFilter cf) {
            fillPaint.setColorFilter(cf);
        }

        @Override
        protected void onBoundsChange(Rect bounds) {
            super.onBoundsChange(bounds);
            this.drawBounds.set(bounds);
            // Recomputed from the new bounds with integer division; innerRadius follows it.
            this.radius = Math.min(bounds.width(), bounds.height()) / 2;
            this.innerRadius = radius - (strokeWidth / 2);
            Matrix matrix = new Matrix();
            // CENTER scales the bitmap evenly to fit and centres it. A 200x100 bitmap in 100x100
            // bounds becomes 100x50 at a vertical offset of 25, and the radius-50 circle fills the
            // rest with clamped edge pixels.
            matrix.setRectToRect(this.bitmapBounds, this.drawBounds, Matrix.ScaleToFit.CENTER);
            this.shader.setLocalMatrix(matrix);
        }
    }


    /**
     * Same shader fill and optional stroke as the circle drawable, but the shape is a vector path
     * given in its own w-by-h viewport units. The path is refitted to the bounds on every bounds
     * change.
     */
    public static class PathPhotoDrawable extends CircleBitmapDrawable {
        private Path path;
        private Path source;
        private RectF pathBounds;
        private Matrix matrix;

        public PathPhotoDrawable(Bitmap photo, Integer strokeColor, float strokeWidth,
                                 Path p, float w, float h) {
            super(photo, strokeColor, strokeWidth);
            // Two copies are kept: source stays untouched, and path receives the transformed
            // result for drawing.
            path = new Path(p);
            source = new Path(p);
            pathBounds = new RectF(0, 0, w, h);
            matrix = new Matrix();
        }

        @Override
        public void draw(Canvas canvas) {
            // The fill uses the bitmap shader placed by the superclass matrix; the stroke, if any,
            // is drawn over the same outline.
            canvas.drawPath(path, fillPaint);
            if (strokePaint != null) canvas.drawPath(path, strokePaint);
        }

        @Override
        protected void onBoundsChange(Rect bounds) {
            // The superclass updates drawBounds first, and the fit below depends on it.
            super.onBoundsChange(bounds);
            Matrix matrix = new Matrix();
            // START keeps the aspect ratio and pins the path to the top-left of the bounds. The
            // untouched source path is transformed each time, so repeated bounds changes fit too.
            matrix.setRectToRect(pathBounds, drawBounds, Matrix.ScaleToFit.START);
            source.transform(matrix, path);
            // For example, a 24x12 viewport in 68x68 bounds scales by min(68/24, 68/12) ≈ 2.83,
            // giving a 68x34 shape at the top of the box.
            path.close();
        }
    }

}
