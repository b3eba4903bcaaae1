// Stand-in for MPAndroidChart's Chart (com.github.mikephil.charting.charts), the base of the PieChart and
// CombinedChart views of PieChartActivity, ReportDataFragment and ReportUserDefineFragment; not the real
// library. Keeps the data and settings it is given (readable with getData() etc.) and draws the data as
// plain shapes in onDraw (no animation: animateY / animateXY just redraw).
// A tap (when touch and highlight-per-tap are on) selects the value under it and calls
// OnChartValueSelectedListener.onValueSelected(entry, highlight); a tap on nothing, or on the value already
// selected, clears the selection and calls onNothingSelected(). highlightValue(h) sets or clears (null)
// the selection without calling the listener.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.github.mikephil.charting.utils.ViewPortHandler;

public abstract class Chart<T extends ChartData<?>> extends View {

    /** A selection: the highlight and the entry it points at. */
    protected static final class Selection {
        final Highlight highlight;
        final Entry entry;

        Selection(Highlight highlight, Entry entry) {
            this.highlight = highlight;
            this.entry = entry;
        }
    }

    protected T mData;
    protected Highlight mHighlighted;
    protected final ViewPortHandler mViewPortHandler = new ViewPortHandler();
    protected final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private Description description = new Description();
    private final Legend legend = new Legend();
    private OnChartValueSelectedListener selectionListener;
    private boolean touchEnabled = true;
    private boolean highlightPerTapEnabled = true;
    private float extraTopOffset;
    private float extraBottomOffset;
    private float extraLeftOffset;
    private float extraRightOffset;
    private static final String NO_DATA_TEXT = "No chart data available.";

    public Chart(Context context) {
        this(context, null);
    }

    public Chart(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public Chart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setWillNotDraw(false);
    }

    protected float dp(float value) {
        return value * getResources().getDisplayMetrics().density;
    }

    public void setData(T data) {
        mData = data;
        mHighlighted = null;
        invalidate();
    }

    public T getData() {
        return mData;
    }

    public Description getDescription() {
        return description;
    }

    public void setDescription(Description description) {
        this.description = description;
    }

    public Legend getLegend() {
        return legend;
    }

    public void setOnChartValueSelectedListener(OnChartValueSelectedListener listener) {
        selectionListener = listener;
    }

    public void setTouchEnabled(boolean enabled) {
        touchEnabled = enabled;
    }

    public boolean isTouchEnabled() {
        return touchEnabled;
    }

    public void setHighlightPerTapEnabled(boolean enabled) {
        highlightPerTapEnabled = enabled;
    }

    public void highlightValue(Highlight highlight) {
        mHighlighted = highlight;
        invalidate();
    }

    public Highlight getHighlighted() {
        return mHighlighted;
    }

    public void animateY(int durationMillis, Easing.EasingFunction easing) {
        invalidate();
    }

    public void animateXY(int durationMillisX, int durationMillisY) {
        invalidate();
    }

    public void setExtraTopOffset(float offsetDp) {
        extraTopOffset = offsetDp;
    }

    public void setExtraBottomOffset(float offsetDp) {
        extraBottomOffset = offsetDp;
    }

    public void setExtraLeftOffset(float offsetDp) {
        extraLeftOffset = offsetDp;
    }

    public void setExtraRightOffset(float offsetDp) {
        extraRightOffset = offsetDp;
    }

    public ViewPortHandler getViewPortHandler() {
        return mViewPortHandler;
    }

    /** Sets the view port to the view's bounds less padding and the extra offsets (never less than 0). */
    protected void updateViewPort(float left, float top, float right, float bottom) {
        mViewPortHandler.setContentRect(
                getPaddingLeft() + left + Math.max(0f, dp(extraLeftOffset)),
                getPaddingTop() + top + Math.max(0f, dp(extraTopOffset)),
                getWidth() - getPaddingRight() - right - Math.max(0f, dp(extraRightOffset)),
                getHeight() - getPaddingBottom() - bottom - Math.max(0f, dp(extraBottomOffset)));
    }

    /** The value under the point, or null. */
    protected abstract Selection selectionAt(float x, float y);

    protected boolean hasData() {
        return mData != null && mData.getEntryCount() > 0;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!hasData()) {
            mTextPaint.setColor(Color.rgb(247, 189, 51));
            mTextPaint.setTextSize(dp(12f));
            mTextPaint.setTextAlign(Paint.Align.CENTER);
            canvas.drawText(NO_DATA_TEXT, getWidth() / 2f, getHeight() / 2f, mTextPaint);
            return;
        }
        // The legend returned by getLegend() is never drawn here, while the library draws its
        // legend unless it is disabled.
        drawData(canvas);
        if (description.isEnabled() && description.getText() != null) {
            mTextPaint.setColor(Color.BLACK);
            mTextPaint.setTextSize(dp(8f));
            mTextPaint.setTextAlign(Paint.Align.RIGHT);
            canvas.drawText(description.getText(), getWidth() - getPaddingRight() - dp(5f),
                    getHeight() - getPaddingBottom() - dp(5f), mTextPaint);
        }
    }

    protected abstract void drawData(Canvas canvas);

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!touchEnabled || !hasData()) {
            return false;
        }
        // Any gesture ending in ACTION_UP counts as a tap here, a drag included, while the library
        // highlights only on a single-tap gesture.
        if (event.getActionMasked() == MotionEvent.ACTION_UP) {
            performClick();
            if (highlightPerTapEnabled) {
                Selection selection = selectionAt(event.getX(), event.getY());
                if (selection == null || selection.highlight.equalTo(mHighlighted)) {
                    mHighlighted = null;
                    invalidate();
                    if (selectionListener != null) {
                        selectionListener.onNothingSelected();
                    }
                } else {
                    mHighlighted = selection.highlight;
                    invalidate();
                    if (selectionListener != null) {
                        selectionListener.onValueSelected(selection.entry, selection.highlight);
                    }
                }
            }
        }
        return true;
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }
}
