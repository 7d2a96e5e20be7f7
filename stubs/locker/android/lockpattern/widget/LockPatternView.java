// Stand-in for the lock pattern library's view: a 3x3 pattern view drawn and driven by touch.
package locker.android.lockpattern.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.HapticFeedbackConstants;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class LockPatternView extends View {

    private static final int COLOR_CELL = 0xB3FFFFFF;
    private static final int COLOR_CORRECT = 0xCCFFFFFF;
    private static final int COLOR_WRONG = 0xCCF44336;

    /**
     * One cell of the grid. Only the nine instances of the table exist, so two cells are equal
     * exactly when row and column are.
     */
    public static final class Cell {
        private static final Cell[][] CELLS = new Cell[3][3];

        static {
            for (int r = 0; r < 3; r++) {
                for (int c = 0; c < 3; c++) {
                    CELLS[r][c] = new Cell(r, c);
                }
            }
        }

        public final int row;
        public final int column;

        private Cell(int row, int column) {
            this.row = row;
            this.column = column;
        }
    }

    public enum DisplayMode {
        Correct, Wrong
    }

    public interface OnPatternListener {
        /** A gesture started. */
        void onPatternStart();

        /** The pattern was cleared. */
        void onPatternCleared();

        /** A cell was added; the list is the pattern so far. */
        void onPatternCellAdded(List<Cell> pattern);

        /** The finger lifted with the pattern drawn. */
        void onPatternDetected(List<Cell> pattern);
    }

    private final ArrayList<Cell> pattern = new ArrayList<Cell>(9);
    private final boolean[] selected = new boolean[9];
    private final Paint cellPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint pathPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();
    private OnPatternListener listener;
    private DisplayMode displayMode = DisplayMode.Correct;
    private boolean inputEnabled = true;
    private boolean inStealthMode;
    private boolean tactileFeedback;
    private boolean inProgress;
    private float fingerX;
    private float fingerY;

    public LockPatternView(Context context) {
        this(context, null);
    }

    public LockPatternView(Context context, AttributeSet attrs) {
        super(context, attrs);
        pathPaint.setStyle(Paint.Style.STROKE);
        pathPaint.setStrokeJoin(Paint.Join.ROUND);
        pathPaint.setStrokeCap(Paint.Cap.ROUND);
    }

    public void setOnPatternListener(OnPatternListener listener) {
        this.listener = listener;
    }

    public void setDisplayMode(DisplayMode mode) {
        displayMode = mode;
        invalidate();
    }

    public List<Cell> getPattern() {
        return new ArrayList<Cell>(pattern);
    }

    /** Clears the pattern. */
    public void clearPattern() {
        resetPattern();
    }

    /** Does the clearing; subclasses override it and call super. */
    public void resetPattern() {
        pattern.clear();
        for (int i = 0; i < 9; i++) {
            selected[i] = false;
        }
        inProgress = false;
        displayMode = DisplayMode.Correct;
        invalidate();
    }

    /** Disables input. */
    public void disableInput() {
        inputEnabled = false;
    }

    /** Enables input. */
    public void enableInput() {
        inputEnabled = true;
    }

    public void setInStealthMode(boolean inStealthMode) {
        this.inStealthMode = inStealthMode;
        invalidate();
    }

    public void setTactileFeedbackEnabled(boolean enabled) {
        tactileFeedback = enabled;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int wMode = MeasureSpec.getMode(widthMeasureSpec);
        int hMode = MeasureSpec.getMode(heightMeasureSpec);
        int w = MeasureSpec.getSize(widthMeasureSpec);
        int h = MeasureSpec.getSize(heightMeasureSpec);
        if (wMode == MeasureSpec.UNSPECIFIED) w = h;
        if (hMode == MeasureSpec.UNSPECIFIED) h = w;
        int side = Math.min(w, h);
        setMeasuredDimension(wMode == MeasureSpec.EXACTLY ? w : side,
                hMode == MeasureSpec.EXACTLY ? h : side);
    }

    // Geometry comes from the current size each time, so a new layout needs no reset.
    private float cellWidth() {
        return (getWidth() - getPaddingLeft() - getPaddingRight()) / 3f;
    }

    private float cellHeight() {
        return (getHeight() - getPaddingTop() - getPaddingBottom()) / 3f;
    }

    private float centerX(int column) {
        return getPaddingLeft() + cellWidth() * (column + 0.5f);
    }

    private float centerY(int row) {
        return getPaddingTop() + cellHeight() * (row + 0.5f);
    }

    private int colorFor(DisplayMode mode) {
        return mode == DisplayMode.Wrong ? COLOR_WRONG : COLOR_CORRECT;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float radius = Math.min(cellWidth(), cellHeight()) * 0.3f;
        boolean show = !inStealthMode;
        if (show && !pattern.isEmpty()) {
            path.rewind();
            for (int i = 0; i < pattern.size(); i++) {
                Cell cell = pattern.get(i);
                if (i == 0) {
                    path.moveTo(centerX(cell.column), centerY(cell.row));
                } else {
                    path.lineTo(centerX(cell.column), centerY(cell.row));
                }
            }
            if (inProgress) {
                path.lineTo(fingerX, fingerY);
            }
            pathPaint.setColor(colorFor(displayMode));
            pathPaint.setStrokeWidth(radius / 4f);
            canvas.drawPath(path, pathPaint);
        }
        for (int i = 0; i < 9; i++) {
            drawCircle(canvas, centerX(i % 3), centerY(i / 3), radius, show && selected[i], 1f, i);
        }
        if (show) {
            for (int i = 0; i < pattern.size(); i++) {
                Cell cell = pattern.get(i);
                drawSelectedCell(canvas, centerX(cell.column), centerY(cell.row), cell.row * 3 + cell.column);
            }
        }
    }

    /** Draws one of the nine cells: a ring, filled in the mode colour when in the pattern. */
    protected void drawCircle(Canvas canvas, float x, float y, float radius, boolean inPattern, float alpha,
                     int index) {
        cellPaint.setColor(inPattern ? colorFor(displayMode) : COLOR_CELL);
        cellPaint.setStyle(inPattern ? Paint.Style.FILL : Paint.Style.STROKE);
        cellPaint.setStrokeWidth(radius / 8f);
        cellPaint.setAlpha((int) (Color.alpha(cellPaint.getColor()) * alpha));
        canvas.drawCircle(x, y, radius, cellPaint);
    }

    /** Draws over a selected cell; the base view adds nothing. */
    protected void drawSelectedCell(Canvas canvas, float x, float y, int index) {
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!inputEnabled || !isEnabled()) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // The gesture belongs to the pattern, not to a scrolling parent.
                if (getParent() != null) getParent().requestDisallowInterceptTouchEvent(true);
                resetPattern();
                inProgress = true;
                fingerX = event.getX();
                fingerY = event.getY();
                if (listener != null) listener.onPatternStart();
                detectAndAdd(event.getX(), event.getY());
                invalidate();
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!inProgress) return true;
                for (int i = 0; i < event.getHistorySize() && inputEnabled; i++) {
                    detectAndAdd(event.getHistoricalX(i), event.getHistoricalY(i));
                }
                if (inputEnabled) detectAndAdd(event.getX(), event.getY());
                fingerX = event.getX();
                fingerY = event.getY();
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
                if (!inProgress) return true;
                inProgress = false;
                invalidate();
                if (listener != null) {
                    if (pattern.isEmpty()) {
                        listener.onPatternCleared();
                    } else {
                        listener.onPatternDetected(getPattern());
                    }
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                if (inProgress) {
                    resetPattern();
                    if (listener != null) listener.onPatternCleared();
                }
                return true;
            default:
                return true;
        }
    }

    private void detectAndAdd(float x, float y) {
        float hitRadius = Math.min(cellWidth(), cellHeight()) * 0.4f;
        for (int i = 0; i < 9; i++) {
            float dx = x - centerX(i % 3);
            float dy = y - centerY(i / 3);
            if (dx * dx + dy * dy <= hitRadius * hitRadius) {
                if (selected[i]) return;
                Cell cell = Cell.CELLS[i / 3][i % 3];
                if (!pattern.isEmpty()) {
                    // A straight jump over a middle cell takes that cell in too.
                    Cell last = pattern.get(pattern.size() - 1);
                    int dRow = cell.row - last.row;
                    int dCol = cell.column - last.column;
                    if (dRow % 2 == 0 && dCol % 2 == 0) {
                        int middle = (last.row + dRow / 2) * 3 + last.column + dCol / 2;
                        if (!selected[middle]) {
                            add(Cell.CELLS[middle / 3][middle % 3]);
                        }
                    }
                }
                add(cell);
                return;
            }
        }
    }

    private void add(Cell cell) {
        selected[cell.row * 3 + cell.column] = true;
        pattern.add(cell);
        if (tactileFeedback) {
            performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
        }
        if (listener != null) listener.onPatternCellAdded(getPattern());
    }
}
