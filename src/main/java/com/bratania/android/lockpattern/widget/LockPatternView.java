package com.bratania.android.lockpattern.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * A 3x3 grid of dots on which the user traces a lock pattern with one finger.
 * A dot is joined when the finger passes over it; a dot that lies straight
 * between the last joined dot and the new one is joined too. Lifting the
 * finger reports the pattern to the {@link OnPatternListener}. The setters
 * may be called from any thread.
 */
public class LockPatternView extends View {

    /**
     * The size of the grid (rows and columns).
     */
    public static final int MATRIX_WIDTH = 3;

    /**
     * How long each dot of a pattern shown in {@link DisplayMode#Animate} is
     * added after the previous one, in milliseconds.
     */
    private static final long ANIMATION_STEP_MILLIS = 700;

    /**
     * A dot of the grid.
     */
    public static class Cell implements Parcelable {
        private final int mRow;
        private final int mColumn;

        public Cell(int row, int column) {
            if (row < 0 || row >= MATRIX_WIDTH || column < 0 || column >= MATRIX_WIDTH)
                throw new IllegalArgumentException("row and column must be in 0.." + (MATRIX_WIDTH - 1));
            mRow = row;
            mColumn = column;
        }

        public int getRow() {
            return mRow;
        }

        public int getColumn() {
            return mColumn;
        }

        /**
         * @return the index of this cell, from 0 (top left) to 8 (bottom right).
         */
        public int getId() {
            return mRow * MATRIX_WIDTH + mColumn;
        }

        @Override
        public boolean equals(Object o) {
            if (!(o instanceof Cell))
                return false;
            Cell other = (Cell) o;
            return mRow == other.mRow && mColumn == other.mColumn;
        }

        @Override
        public int hashCode() {
            return getId();
        }

        @Override
        public String toString() {
            return "(r=" + mRow + ",c=" + mColumn + ")";
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(mRow);
            dest.writeInt(mColumn);
        }

        public static final Parcelable.Creator<Cell> CREATOR = new Parcelable.Creator<Cell>() {

            @Override
            public Cell createFromParcel(Parcel source) {
                return new Cell(source.readInt(), source.readInt());
            }

            @Override
            public Cell[] newArray(int size) {
                return new Cell[size];
            }
        };
    }

    /**
     * How the pattern is shown.
     */
    public enum DisplayMode {
        /** The pattern drawn (or accepted). */
        Correct,
        /** The pattern is played back dot by dot, for the user to copy. */
        Animate,
        /** The pattern was refused. */
        Wrong
    }

    /**
     * Receives the progress of the pattern that the user traces.
     */
    public interface OnPatternListener {
        void onPatternStart();

        void onPatternCleared();

        void onPatternCellAdded(List<Cell> pattern);

        void onPatternDetected(List<Cell> pattern);
    }

    private final ArrayList<Cell> mPattern = new ArrayList<Cell>(MATRIX_WIDTH * MATRIX_WIDTH);
    private final boolean[][] mDrawn = new boolean[MATRIX_WIDTH][MATRIX_WIDTH];
    private DisplayMode mDisplayMode = DisplayMode.Correct;
    private boolean mInStealthMode;
    private boolean mPatternInProgress;
    private OnPatternListener mOnPatternListener;
    private long mAnimationStart;
    private float mFingerX = -1, mFingerY = -1;

    private final Paint mRingPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mDotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mPathPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public LockPatternView(Context context) {
        this(context, null);
    }

    public LockPatternView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClickable(true);
        mRingPaint.setStyle(Paint.Style.STROKE);
        mRingPaint.setColor(Color.argb(0xB0, 0xFF, 0xFF, 0xFF));
        mDotPaint.setStyle(Paint.Style.FILL);
        mPathPaint.setStyle(Paint.Style.STROKE);
        mPathPaint.setStrokeCap(Paint.Cap.ROUND);
        mPathPaint.setStrokeJoin(Paint.Join.ROUND);
    }

    public void setOnPatternListener(OnPatternListener onPatternListener) {
        mOnPatternListener = onPatternListener;
    }

    /**
     * In stealth mode the dots and lines are not shown while the user draws
     * (a refused pattern is still shown).
     */
    public void setInStealthMode(boolean inStealthMode) {
        mInStealthMode = inStealthMode;
        postInvalidate();
    }

    /**
     * Shows the given pattern in the given mode.
     */
    public void setPattern(DisplayMode displayMode, List<Cell> pattern) {
        resetPattern();
        if (pattern != null) {
            for (Cell cell : pattern) {
                mPattern.add(cell);
                mDrawn[cell.getRow()][cell.getColumn()] = true;
            }
        }
        setDisplayMode(displayMode);
    }

    /**
     * @return a copy of the pattern shown.
     */
    public List<Cell> getPattern() {
        return new ArrayList<Cell>(mPattern);
    }

    public DisplayMode getDisplayMode() {
        return mDisplayMode;
    }

    public void setDisplayMode(DisplayMode displayMode) {
        mDisplayMode = displayMode;
        if (displayMode == DisplayMode.Animate) {
            if (mPattern.isEmpty())
                throw new IllegalStateException("there is no pattern to animate");
            mAnimationStart = SystemClock.uptimeMillis();
        }
        postInvalidate();
    }

    /**
     * Removes the pattern shown, back to {@link DisplayMode#Correct}.
     */
    public void clearPattern() {
        resetPattern();
        mDisplayMode = DisplayMode.Correct;
        postInvalidate();
    }

    private void resetPattern() {
        mPattern.clear();
        for (int row = 0; row < MATRIX_WIDTH; row++)
            for (int column = 0; column < MATRIX_WIDTH; column++)
                mDrawn[row][column] = false;
        mPatternInProgress = false;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED)
            width = height;
        if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED)
            height = width;
        int size = Math.min(width, height);
        if (size == 0)
            size = Math.max(width, height);
        if (size == 0)
            size = (int) (240 * getResources().getDisplayMetrics().density);
        setMeasuredDimension(size, size);
    }

    private float cellWidth() {
        return (getWidth() - getPaddingLeft() - getPaddingRight()) / (float) MATRIX_WIDTH;
    }

    private float cellHeight() {
        return (getHeight() - getPaddingTop() - getPaddingBottom()) / (float) MATRIX_WIDTH;
    }

    private float centerX(int column) {
        return getPaddingLeft() + (column + 0.5f) * cellWidth();
    }

    private float centerY(int row) {
        return getPaddingTop() + (row + 0.5f) * cellHeight();
    }

    /**
     * @return the cell whose dot area holds the point, or null.
     */
    private Cell cellAt(float x, float y) {
        float radius = Math.min(cellWidth(), cellHeight()) * 0.4f;
        for (int row = 0; row < MATRIX_WIDTH; row++) {
            for (int column = 0; column < MATRIX_WIDTH; column++) {
                float dx = x - centerX(column), dy = y - centerY(row);
                if (dx * dx + dy * dy <= radius * radius)
                    return new Cell(row, column);
            }
        }
        return null;
    }

    private void addCell(Cell cell) {
        mDrawn[cell.getRow()][cell.getColumn()] = true;
        mPattern.add(cell);
        if (mOnPatternListener != null)
            mOnPatternListener.onPatternCellAdded(getPattern());
    }

    /**
     * Joins the cell under the point, if any and not yet joined, with the
     * unjoined cell straight between it and the last one.
     */
    private void detectAndAddHit(float x, float y) {
        Cell cell = cellAt(x, y);
        if (cell == null || mDrawn[cell.getRow()][cell.getColumn()])
            return;
        if (!mPatternInProgress) {
            mPatternInProgress = true;
            mDisplayMode = DisplayMode.Correct;
            if (mOnPatternListener != null)
                mOnPatternListener.onPatternStart();
        }
        if (!mPattern.isEmpty()) {
            Cell last = mPattern.get(mPattern.size() - 1);
            int dRow = cell.getRow() - last.getRow();
            int dColumn = cell.getColumn() - last.getColumn();
            if (dRow % 2 == 0 && dColumn % 2 == 0) {
                Cell middle = new Cell(last.getRow() + dRow / 2, last.getColumn() + dColumn / 2);
                if (!mDrawn[middle.getRow()][middle.getColumn()])
                    addCell(middle);
            }
        }
        addCell(cell);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled())
            return false;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                resetPattern();
                mDisplayMode = DisplayMode.Correct;
                mFingerX = event.getX();
                mFingerY = event.getY();
                detectAndAddHit(mFingerX, mFingerY);
                invalidate();
                return true;
            case MotionEvent.ACTION_MOVE:
                for (int i = 0; i < event.getHistorySize(); i++)
                    detectAndAddHit(event.getHistoricalX(i), event.getHistoricalY(i));
                mFingerX = event.getX();
                mFingerY = event.getY();
                detectAndAddHit(mFingerX, mFingerY);
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
                mFingerX = mFingerY = -1;
                if (!mPattern.isEmpty()) {
                    mPatternInProgress = false;
                    if (mOnPatternListener != null)
                        mOnPatternListener.onPatternDetected(getPattern());
                }
                invalidate();
                return true;
            case MotionEvent.ACTION_CANCEL:
                mFingerX = mFingerY = -1;
                resetPattern();
                if (mOnPatternListener != null)
                    mOnPatternListener.onPatternCleared();
                invalidate();
                return true;
        }
        return false;
    }

    private int patternColor() {
        switch (mDisplayMode) {
            case Wrong:
                return Color.rgb(0xE5, 0x39, 0x35);
            case Animate:
                return Color.rgb(0x66, 0xBB, 0x6A);
            default:
                return Color.rgb(0x4F, 0xC3, 0xF7);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cell = Math.min(cellWidth(), cellHeight());
        if (cell <= 0)
            return;

        // In Animate mode the dots are added one at a time, then start over.
        int shown = mPattern.size();
        if (mDisplayMode == DisplayMode.Animate) {
            long elapsed = SystemClock.uptimeMillis() - mAnimationStart;
            shown = (int) ((elapsed / ANIMATION_STEP_MILLIS) % (mPattern.size() + 1));
            postInvalidateDelayed(ANIMATION_STEP_MILLIS);
        }
        boolean showPath = !mInStealthMode || mDisplayMode == DisplayMode.Wrong;

        mRingPaint.setStrokeWidth(cell * 0.03f);
        mDotPaint.setColor(patternColor());
        mPathPaint.setColor(patternColor());
        mPathPaint.setAlpha(0xC0);
        mPathPaint.setStrokeWidth(cell * 0.08f);

        if (showPath && shown > 0) {
            for (int i = 1; i < shown; i++) {
                Cell from = mPattern.get(i - 1), to = mPattern.get(i);
                canvas.drawLine(centerX(from.getColumn()), centerY(from.getRow()),
                        centerX(to.getColumn()), centerY(to.getRow()), mPathPaint);
            }
            if (mPatternInProgress && mFingerX >= 0) {
                Cell last = mPattern.get(shown - 1);
                canvas.drawLine(centerX(last.getColumn()), centerY(last.getRow()), mFingerX, mFingerY,
                        mPathPaint);
            }
        }

        for (int row = 0; row < MATRIX_WIDTH; row++) {
            for (int column = 0; column < MATRIX_WIDTH; column++) {
                float x = centerX(column), y = centerY(row);
                canvas.drawCircle(x, y, cell * 0.3f, mRingPaint);
                int index = mPattern.indexOf(new Cell(row, column));
                boolean lit = showPath && index >= 0 && index < shown;
                if (lit) {
                    canvas.drawCircle(x, y, cell * 0.12f, mDotPaint);
                } else {
                    mRingPaint.setStyle(Paint.Style.FILL);
                    canvas.drawCircle(x, y, cell * 0.05f, mRingPaint);
                    mRingPaint.setStyle(Paint.Style.STROKE);
                }
            }
        }
    }
}
