/*
 * Turns a touch drag over a 3x3 grid of dots into an ordered list of cells, and draws that list as
 * a line through enlarged dots. Touch events flow from onTouchEvent through detectAndAdd, which
 * finds the dot under each point with hitCell, to addCell, which records it. The selected grid and
 * the pattern list are kept in step, and inProgress marks a drag that has hit at least one dot.
 * Within one drag the listener hears onPatternCleared when the finger goes down, then
 * onPatternStart at the first dot, then onPatternProgress after every added cell, then
 * onPatternDetected when the finger lifts.
 */
package com.talrobex.superboost.applock.view.pattern;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.HapticFeedbackConstants;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 3x3 pattern input of the pattern lock. A drag that starts on a dot selects every dot it passes
 * (a dot jumped over in a straight line is selected too); lifting the finger reports the cells in
 * order through {@link PatternListener#onPatternDetected}. The drawn pattern stays until
 * {@link #clearPattern()}; {@link DisplayMode#Wrong} paints it in the error colour.
 */
public class LockPatternView extends View {
    private static final int SIZE = 3;

    private final boolean supportSkin;
    /**
     * Mirrors the pattern list so a dot can be taken only once. A pattern therefore holds at most
     * nine cells.
     */
    private final boolean[][] selected = new boolean[SIZE][SIZE];
    private final List<PatternCell> pattern = new ArrayList<>(SIZE * SIZE);
    private final Paint dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Reused for every frame and rewound before each rebuild.
     */
    private final Path path = new Path();
    private DisplayMode displayMode = DisplayMode.Correct;
    private PatternListener listener;
    private boolean tactileFeedback = true;
    /**
     * True from the first dot hit in a drag until the finger lifts or the drag is cancelled. It
     * decides whether the trailing line is drawn and whether ACTION_UP reports the pattern.
     */
    private boolean inProgress;
    /**
     * Last touch point, which becomes the loose end of the line while a drag is in progress.
     */
    private float lastX;
    private float lastY;

    /**
     * @param supportSkin true when the screen has a skin (dark) background: the dots are drawn in
     *                    white, otherwise in grey.
     */
    public LockPatternView(Context context, boolean supportSkin) {
        super(context);
        this.supportSkin = supportSkin;
        // Stroke style makes the path a line with round ends and corners rather than a filled
        // shape.
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeCap(Paint.Cap.ROUND);
        linePaint.setStrokeJoin(Paint.Join.ROUND);
        setClickable(true);
    }

    public void setTactileFeedbackEnabled(boolean enabled) {
        tactileFeedback = enabled;
    }

    public void setOnPatternListener(PatternListener listener) {
        this.listener = listener;
    }

    public void setDisplayMode(DisplayMode mode) {
        displayMode = mode;
        invalidate();
    }

    /**
     * Also resets the display mode and inProgress. Every new drag calls this first, so an error
     * colour never carries into the next attempt.
     */
    public void clearPattern() {
        pattern.clear();
        for (boolean[] row : selected) {
            java.util.Arrays.fill(row, false);
        }
        displayMode = DisplayMode.Correct;
        inProgress = false;
        invalidate();
    }

    /**
     * Equal thirds of the padded width. For example, 300 px with 30 px padding on each side gives
     * 80 px per cell.
     */
    private float cellWidth() {
        return (getWidth() - getPaddingLeft() - getPaddingRight()) / (float) SIZE;
    }

    private float cellHeight() {
        return (getHeight() - getPaddingTop() - getPaddingBottom()) / (float) SIZE;
    }

    /**
     * Middle of the column's cell. With 80 px cells and 30 px left padding, column 1 is at 30 + 80
     * * 1.5 = 150.
     */
    private float centerX(int column) {
        return getPaddingLeft() + cellWidth() * (column + 0.5f);
    }

    private float centerY(int row) {
        return getPaddingTop() + cellHeight() * (row + 0.5f);
    }

    /**
     * Returns the cell whose hit circle (a third of the cell) contains the point, or null.
     */
    private PatternCell hitCell(float x, float y) {
        // With 90 px cells the hit radius is 30 px, so a touch 31 px from a dot's centre misses
        // it.
        float radius = Math.min(cellWidth(), cellHeight()) / 3f;
        for (int row = 0; row < SIZE; row++) {
            for (int column = 0; column < SIZE; column++) {
                float dx = x - centerX(column);
                float dy = y - centerY(row);
                if (dx * dx + dy * dy <= radius * radius) {
                    return PatternCell.create(row, column);
                }
            }
        }
        return null;
    }

    private void addCell(PatternCell cell) {
        if (!pattern.isEmpty()) {
            // A straight jump over the middle dot of a row, column or diagonal takes that dot too.
            PatternCell last = pattern.get(pattern.size() - 1);
            int dRow = cell.row - last.row;
            int dColumn = cell.column - last.column;
            // Only jumps of 0 or 2 along each axis pass this test, so a knight-like move such as
            // (0,0) to (2,1) takes no middle dot. From (0,0) to (2,2) the middle is (0 + 1, 0 + 1)
            // = (1,1); from (0,0) to (0,2) it is (0,1).
            if (Math.abs(dRow) != 1 && Math.abs(dColumn) != 1) {
                int middleRow = last.row + dRow / 2;
                int middleColumn = last.column + dColumn / 2;
                // A middle dot that is already taken keeps its earlier place in the list and is
                // not added twice.
                if (!selected[middleRow][middleColumn]) {
                    selected[middleRow][middleColumn] = true;
                    pattern.add(PatternCell.create(middleRow, middleColumn));
                }
            }
        }
        selected[cell.row][cell.column] = true;
        pattern.add(cell);
        if (tactileFeedback) {
            // FLAG_IGNORE_VIEW_SETTING makes the feedback play even when the view's own haptic
            // setting is off.
            performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY,
                    HapticFeedbackConstants.FLAG_IGNORE_VIEW_SETTING);
        }
        if (listener != null) {
            // A read-only snapshot, so later cells do not change the list the listener already
            // holds.
            listener.onPatternProgress(Collections.unmodifiableList(new ArrayList<>(pattern)));
        }
    }

    private void detectAndAdd(float x, float y) {
        PatternCell cell = hitCell(x, y);
        // Misses and dots already taken leave the state untouched.
        if (cell == null || selected[cell.row][cell.column]) {
            return;
        }
        // The first new dot of a drag starts it, and onPatternStart fires once per drag.
        if (!inProgress) {
            inProgress = true;
            displayMode = DisplayMode.Correct;
            if (listener != null) {
                listener.onPatternStart();
            }
        }
        addCell(cell);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Each touch-down starts from an empty pattern, even when the finger lands between
                // dots.
                clearPattern();
                if (listener != null) {
                    listener.onPatternCleared();
                }
                detectAndAdd(x, y);
                break;
            case MotionEvent.ACTION_MOVE:
                // Points batched since the last move are checked one by one, so a fast swipe does
                // not skip a dot that lies between two reported samples.
                for (int i = 0; i < event.getHistorySize(); i++) {
                    detectAndAdd(event.getHistoricalX(i), event.getHistoricalY(i));
                }
                detectAndAdd(x, y);
                break;
            case MotionEvent.ACTION_UP:
                // A drag that never hit a dot reports nothing on lift.
                if (inProgress) {
                    inProgress = false;
                    if (listener != null) {
                        listener.onPatternDetected(new ArrayList<>(pattern));
                    }
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                clearPattern();
                if (listener != null) {
                    listener.onPatternCleared();
                }
                break;
            // Other actions are not consumed and cause no redraw.
            default:
                return false;
        }
        lastX = x;
        lastY = y;
        invalidate();
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Dots take a tenth of the smaller cell side, and selected ones 1.5 times that. With 90 px
        // cells this gives 9 px and 13.5 px, with a 4.5 px line.
        float dotRadius = Math.min(cellWidth(), cellHeight()) / 10f;
        int normalColor = supportSkin ? Color.WHITE : Color.LTGRAY;
        int activeColor = displayMode == DisplayMode.Wrong ? Color.RED : Color.rgb(0x11, 0xA1, 0xFD);
        if (!pattern.isEmpty()) {
            path.rewind();
            for (int i = 0; i < pattern.size(); i++) {
                PatternCell cell = pattern.get(i);
                if (i == 0) {
                    path.moveTo(centerX(cell.column), centerY(cell.row));
                } else {
                    path.lineTo(centerX(cell.column), centerY(cell.row));
                }
            }
            // While the finger is down, the line runs on from the last dot to the finger.
            if (inProgress) {
                path.lineTo(lastX, lastY);
            }
            linePaint.setColor(activeColor);
            linePaint.setStrokeWidth(dotRadius / 2f);
            canvas.drawPath(path, linePaint);
        }
        // Dots are painted after the path so they cover the line's joints.
        for (int row = 0; row < SIZE; row++) {
            for (int column = 0; column < SIZE; column++) {
                dotPaint.setColor(selected[row][column] ? activeColor : normalColor);
                canvas.drawCircle(centerX(column), centerY(row),
                        selected[row][column] ? dotRadius * 1.5f : dotRadius, dotPaint);
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Square: the smaller of the offered sides.
        int width = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
        int height = getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec);
        // For example, an offer of 400 by 600 gives 400 by 400, which keeps the cells square and
        // the dots round.
        int size = Math.min(width, height);
        setMeasuredDimension(size, size);
    }

    /**
     * How the drawn pattern is shown: Correct while drawing and after a match, Wrong after a
     * mismatch (error colour), Animate for a replayed pattern.
     */
    public enum DisplayMode {
        Correct, Animate, Wrong
    }

    /**
     * Receives the drawing events of the pattern.
     */
    public interface PatternListener {
        void onPatternStart();

        void onPatternCleared();

        void onPatternProgress(List<PatternCell> pattern);

        void onPatternDetected(List<PatternCell> pattern);
    }

    /**
     * One dot of the 3x3 grid; instances are shared, so cells compare by identity.
     */
    public static class PatternCell {
        /**
         * All nine cells are built once, so create hands back shared instances.
         */
        private static final PatternCell[][] CELLS = new PatternCell[SIZE][SIZE];

        static {
            for (int row = 0; row < SIZE; row++) {
                for (int column = 0; column < SIZE; column++) {
                    CELLS[row][column] = new PatternCell(row, column);
                }
            }
        }

        final int row;
        final int column;

        private PatternCell(int row, int column) {
            this.row = row;
            this.column = column;
        }

        /**
         * @throws IllegalArgumentException when row or column is outside 0..2
         */
        public static PatternCell create(int row, int column) {
            if (row < 0 || row >= SIZE || column < 0 || column >= SIZE) {
                throw new IllegalArgumentException("row and column must be in 0..2");
            }
            return CELLS[row][column];
        }

        public int getRow() {
            return row;
        }

        public int getColumn() {
            return column;
        }

        @Override
        public String toString() {
            return "(" + row + "," + column + ")";
        }
    }
}
