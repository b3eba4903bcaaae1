// Stand-in for haibin CalendarView (com.haibin.calendarview) used by View/MeizuWeekView (which extends
// it) through CalendarView; not the real library.
// One row of seven days (Sunday first) drawn by the subclass: for each day, onDrawSelected (selected
// day; returning true also draws its scheme), onDrawScheme (a day with marks) and onDrawText. The
// fields below are the cell size, the text baseline and the paints the subclass draws with. Tapping a
// day selects it in the CalendarView.
package com.haibin.calendarview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public abstract class WeekView extends View {

    /** Paint of the numbers of days in the shown month. */
    protected Paint mCurMonthTextPaint = new Paint();
    /** Paint of the numbers of days outside the shown month. */
    protected Paint mOtherMonthTextPaint = new Paint();
    /** Paint of today's number. */
    protected Paint mCurDayTextPaint = new Paint();
    /** Paint of the numbers of days with marks. */
    protected Paint mSchemeTextPaint = new Paint();
    /** Paint of the selected day's number. */
    protected Paint mSelectTextPaint = new Paint();
    /** Paint of the selected day's background. */
    protected Paint mSelectedPaint = new Paint();

    /** Width and height of one day cell, in pixels. */
    protected int mItemWidth;
    protected int mItemHeight;
    /** Baseline that centres a number vertically in a cell. */
    protected float mTextBaseLine;

    List<Calendar> mItems = new ArrayList<>();
    Calendar mSelected;
    CalendarView mParent;

    public WeekView(Context context) {
        super(context);
        float textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 15, context.getResources().getDisplayMetrics());
        setupText(mCurMonthTextPaint, 0xFF333333, textSize);
        setupText(mOtherMonthTextPaint, 0xFFBBBBBB, textSize);
        setupText(mCurDayTextPaint, 0xFFE53935, textSize);
        setupText(mSchemeTextPaint, 0xFF333333, textSize);
        setupText(mSelectTextPaint, 0xFF1E88E5, textSize);
        mSelectedPaint.setAntiAlias(true);
        mSelectedPaint.setStyle(Paint.Style.FILL);
        mSelectedPaint.setColor(0xFF1E88E5);
        mSelectedPaint.setStrokeWidth(Math.max(1, context.getResources().getDisplayMetrics().density));
        mItemHeight = (int) (50 * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    private static void setupText(Paint p, int color, float size) {
        p.setAntiAlias(true);
        p.setTextAlign(Paint.Align.CENTER);
        p.setColor(color);
        p.setTextSize(size);
    }

    /** Draws the selected day's background; true also draws its scheme. */
    protected abstract boolean onDrawSelected(Canvas canvas, Calendar calendar, int x, boolean hasScheme);

    /** Draws the marks of a day that has schemes. */
    protected abstract void onDrawScheme(Canvas canvas, Calendar calendar, int x);

    /** Draws a day's number. */
    protected abstract void onDrawText(Canvas canvas, Calendar calendar, int x, boolean hasScheme, boolean isSelected);

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), mItemHeight);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        mItemWidth = w / 7;
        mItemHeight = h;
        Paint.FontMetrics fm = mCurMonthTextPaint.getFontMetrics();
        mTextBaseLine = mItemHeight / 2f - (fm.ascent + fm.descent) / 2f;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        for (int i = 0; i < mItems.size(); i++) {
            Calendar c = mItems.get(i);
            int x = i * mItemWidth;
            boolean hasScheme = c.hasScheme();
            boolean isSelected = c.equals(mSelected);
            boolean drawScheme = hasScheme;
            if (isSelected) drawScheme = onDrawSelected(canvas, c, x, hasScheme) && hasScheme;
            if (drawScheme) onDrawScheme(canvas, c, x);
            onDrawText(canvas, c, x, hasScheme, isSelected);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mItemWidth <= 0 || mItems.isEmpty()) return false;
        if (event.getActionMasked() == MotionEvent.ACTION_UP) {
            int index = Math.min(mItems.size() - 1, Math.max(0, (int) (event.getX() / mItemWidth)));
            if (mParent != null) mParent.onDayClicked(mItems.get(index));
            performClick();
        }
        return true;
    }
}
