// Stand-in for MPAndroidChart's CombinedChart (com.github.mikephil.charting.charts), the weight and
// engagement charts (bars with a line overlay) of ReportDataFragment and ReportUserDefineFragment; not
// the real library. Keeps the CombinedData, axes and settings it is given and draws: the bars of the bar
// layer (stacked bars part by part in the data set's colours; the selected bar darkened), the line layer
// as lines with points, each against its axis (left or right, by the data set's axis dependency; an
// axis's range is its fixed minimum / maximum when set, else the data's range with the axis's space on
// top), the value texts through the layer's ValueFormatter, and the left axis line, grid and zero line
// as set. A tap selects, at the nearest x, the bar it is on or else the bar top or line point nearest to
// it (Highlight y = the value).
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.data.CombinedData;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.ValueFormatter;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;
import com.github.mikephil.charting.interfaces.datasets.IDataSet;

import java.util.List;

/**
 * drawData and selectionAt share one mapping: each first calls layoutContent for the content
 * rectangle, then yRange per axis, and px / py turn values into pixels, so a tap is tested against
 * exactly what was drawn. The x range is the data's x extent padded by half a unit on each side
 * unless the x axis fixes it, and an axis without a fixed minimum starts at 0 for data that is
 * never negative. Bars are drawn before lines, so line points sit on top.
 */
public class CombinedChart extends Chart<CombinedData> {
    private final XAxis xAxis = new XAxis();
    private final YAxis axisLeft = new YAxis(YAxis.AxisDependency.LEFT);
    private final YAxis axisRight = new YAxis(YAxis.AxisDependency.RIGHT);
    private final Paint shapePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path linePath = new Path();

    private boolean drawBarShadow;
    private boolean drawValueAboveBar = true;
    /**
     * scrollEnabled, doubleTapToZoomEnabled and pinchZoom are only stored, because this chart
     * neither scrolls nor zooms; in the library these settings change touch handling.
     */
    private boolean scrollEnabled = true;
    private boolean doubleTapToZoomEnabled = true;
    private boolean pinchZoom;
    private boolean drawGridBackground;

    public CombinedChart(Context context) {
        super(context);
    }

    public CombinedChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CombinedChart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public XAxis getXAxis() {
        return xAxis;
    }

    public YAxis getAxisLeft() {
        return axisLeft;
    }

    public YAxis getAxisRight() {
        return axisRight;
    }

    public void setDrawBarShadow(boolean enabled) {
        drawBarShadow = enabled;
    }

    public void setDrawValueAboveBar(boolean enabled) {
        drawValueAboveBar = enabled;
    }

    public void disableScroll() {
        scrollEnabled = false;
    }

    public void setDoubleTapToZoomEnabled(boolean enabled) {
        doubleTapToZoomEnabled = enabled;
    }

    public void setPinchZoom(boolean enabled) {
        pinchZoom = enabled;
    }

    public void setDrawGridBackground(boolean enabled) {
        drawGridBackground = enabled;
    }

    // ---- geometry ----

    private float xMin() {
        return xAxis.getAxisMinimum(mData.getXMin() - 0.5f);
    }

    private float xMax() {
        return xAxis.getAxisMaximum(mData.getXMax() + 0.5f);
    }

    /** {min, max} of the axis: its fixed values, else the values of the data sets drawn against it. */
    private float[] yRange(YAxis axis) {
        float dataMin = Float.MAX_VALUE;
        float dataMax = -Float.MAX_VALUE;
        for (IDataSet<? extends Entry> set : mData.getDataSets()) {
            if (set.getAxisDependency() != axis.getAxisDependency()) {
                continue;
            }
            for (int i = 0; i < set.getEntryCount(); i++) {
                float y = set.getEntryForIndex(i).getY();
                dataMin = Math.min(dataMin, y);
                dataMax = Math.max(dataMax, y);
            }
        }
        if (dataMin == Float.MAX_VALUE) {
            dataMin = 0f;
            dataMax = 0f;
        }
        float span = Math.abs(dataMax - dataMin);
        if (span == 0f) {
            span = Math.max(1f, Math.abs(dataMax));
        }
        float min = axis.getAxisMinimum(dataMin >= 0f ? 0f : dataMin - span * axis.getSpaceBottom() / 100f);
        float max = axis.getAxisMaximum(dataMax + span * axis.getSpaceTop() / 100f);
        if (max <= min) {
            max = min + 1f;
        }
        return new float[]{min, max};
    }

    private float px(float x, RectF content) {
        float min = xMin();
        float max = xMax();
        if (max <= min) {
            max = min + 1f;
        }
        return content.left + (x - min) / (max - min) * content.width();
    }

    private float py(float y, float[] range, RectF content) {
        return content.bottom - (y - range[0]) / (range[1] - range[0]) * content.height();
    }

    private void layoutContent() {
        float side = dp(8f);
        float left = axisLeft.isEnabled() && axisLeft.isDrawLabelsEnabled() ? dp(36f) : side;
        float right = axisRight.isEnabled() && axisRight.isDrawLabelsEnabled() ? dp(28f) : side;
        updateViewPort(Math.max(left, dp(axisLeft.getMinWidth())), side, Math.max(right, dp(axisRight.getMinWidth())), side);
    }

    // ---- drawing ----

    @Override
    protected void drawData(Canvas canvas) {
        // Only the y axes are drawn. The x axis from getXAxis gets no line or labels here, whereas
        // the library draws the x axis with its labels unless it is disabled.
        layoutContent();
        RectF content = mViewPortHandler.getContentRect();
        if (content.width() <= 0f || content.height() <= 0f) {
            return;
        }
        float[] leftRange = yRange(axisLeft);
        float[] rightRange = yRange(axisRight);
        if (drawGridBackground) {
            shapePaint.setStyle(Paint.Style.FILL);
            shapePaint.setColor(Color.rgb(240, 240, 240));
            canvas.drawRect(content, shapePaint);
        }
        drawAxis(canvas, content, axisLeft, leftRange, content.left, Paint.Align.RIGHT);
        drawAxis(canvas, content, axisRight, rightRange, content.right, Paint.Align.LEFT);

        BarData barData = mData.getBarData();
        if (barData != null) {
            drawBars(canvas, content, barData, leftRange, rightRange);
        }
        LineData lineData = mData.getLineData();
        if (lineData != null) {
            drawLines(canvas, content, lineData, leftRange, rightRange);
        }
    }

    private void drawAxis(Canvas canvas, RectF content, YAxis axis, float[] range, float x, Paint.Align align) {
        if (!axis.isEnabled()) {
            return;
        }
        shapePaint.setStyle(Paint.Style.STROKE);
        shapePaint.setStrokeWidth(dp(1f));
        shapePaint.setColor(Color.GRAY);
        if (axis.isDrawAxisLineEnabled()) {
            canvas.drawLine(x, content.top, x, content.bottom, shapePaint);
        }
        mTextPaint.setColor(Color.DKGRAY);
        mTextPaint.setTextSize(dp(9f));
        mTextPaint.setTextAlign(align);
        float textX = align == Paint.Align.RIGHT ? x - dp(3f) : x + dp(3f);
        // Labels fall at five fixed points, the range's ends and quarters, rounded to whole
        // numbers: a range of 0..10 gives 0, 3, 5, 8, 10, since Math.round turns 2.5 into 3 and
        // 7.5 into 8. The library instead picks rounded intervals from its label count.
        for (int i = 0; i <= 4; i++) {
            float value = range[0] + (range[1] - range[0]) * i / 4f;
            float y = py(value, range, content);
            if (axis.isDrawGridLinesEnabled()) {
                shapePaint.setColor(Color.LTGRAY);
                canvas.drawLine(content.left, y, content.right, y, shapePaint);
            }
            if (axis.isDrawLabelsEnabled()) {
                canvas.drawText(String.valueOf(Math.round(value)), textX, y, mTextPaint);
            }
        }
        if (axis.isDrawZeroLineEnabled() && range[0] <= 0f && range[1] >= 0f) {
            shapePaint.setColor(axis.getZeroLineColor());
            shapePaint.setStrokeWidth(dp(axis.getZeroLineWidth()));
            float y = py(0f, range, content);
            canvas.drawLine(content.left, y, content.right, y, shapePaint);
        }
    }

    private String valueText(ChartData<?> layer, float value, Entry entry, int dataSetIndex) {
        ValueFormatter formatter = layer.getValueFormatter();
        return formatter != null
                ? formatter.getFormattedValue(value, entry, dataSetIndex, mViewPortHandler)
                : String.valueOf(value);
    }

    private boolean isHighlighted(Entry entry, int dataSetIndex) {
        return mHighlighted != null && mHighlighted.getDataSetIndex() == dataSetIndex
                && mHighlighted.getX() == entry.getX() && mHighlighted.getY() == entry.getY();
    }

    private void drawBars(Canvas canvas, RectF content, BarData barData, float[] leftRange, float[] rightRange) {
        List<IBarDataSet> sets = barData.getDataSets();
        float halfWidth = barData.getBarWidth() / 2f;
        for (int s = 0; s < sets.size(); s++) {
            IBarDataSet set = sets.get(s);
            float[] range = set.getAxisDependency() == YAxis.AxisDependency.RIGHT ? rightRange : leftRange;
            for (int i = 0; i < set.getEntryCount(); i++) {
                BarEntry entry = set.getEntryForIndex(i);
                float left = px(entry.getX() - halfWidth, content);
                float right = px(entry.getX() + halfWidth, content);
                shapePaint.setStyle(Paint.Style.FILL);
                if (drawBarShadow) {
                    shapePaint.setColor(Color.argb(40, 0, 0, 0));
                    canvas.drawRect(left, content.top, right, content.bottom, shapePaint);
                }
                float[] parts = entry.getYVals();
                if (parts == null) {
                    parts = new float[]{entry.getY()};
                }
                float base = 0f;
                for (int p = 0; p < parts.length; p++) {
                    shapePaint.setColor(set.getColor(entry.isStacked() ? p : i));
                    float top = py(base + parts[p], range, content);
                    float bottom = py(base, range, content);
                    canvas.drawRect(left, Math.min(top, bottom), right, Math.max(top, bottom), shapePaint);
                    base += parts[p];
                }
                float barTop = py(entry.getY(), range, content);
                if (isHighlighted(entry, s)) {
                    shapePaint.setColor(Color.argb(120, 0, 0, 0));
                    canvas.drawRect(left, Math.min(barTop, py(0f, range, content)), right,
                            Math.max(barTop, py(0f, range, content)), shapePaint);
                }
                if (set.isDrawValuesEnabled() && barData.getValueTextSize() > 0f) {
                    mTextPaint.setColor(barData.getValueTextColor());
                    mTextPaint.setTextSize(dp(barData.getValueTextSize()));
                    mTextPaint.setTextAlign(Paint.Align.CENTER);
                    float textY = drawValueAboveBar ? barTop - dp(3f) : barTop + mTextPaint.getTextSize();
                    canvas.drawText(valueText(barData, entry.getY(), entry, s), (left + right) / 2f, textY, mTextPaint);
                }
            }
        }
    }

    private void drawLines(Canvas canvas, RectF content, LineData lineData, float[] leftRange, float[] rightRange) {
        int barSets = mData.getBarData() == null ? 0 : mData.getBarData().getDataSetCount();
        List<LineDataSet> sets = lineData.getDataSets();
        for (int s = 0; s < sets.size(); s++) {
            LineDataSet set = sets.get(s);
            float[] range = set.getAxisDependency() == YAxis.AxisDependency.RIGHT ? rightRange : leftRange;
            linePath.reset();
            for (int i = 0; i < set.getEntryCount(); i++) {
                Entry entry = set.getEntryForIndex(i);
                float x = px(entry.getX(), content);
                float y = py(entry.getY(), range, content);
                if (i == 0) {
                    linePath.moveTo(x, y);
                } else {
                    linePath.lineTo(x, y);
                }
            }
            shapePaint.setStyle(Paint.Style.STROKE);
            shapePaint.setStrokeWidth(dp(1.5f));
            shapePaint.setColor(set.getColor(0));
            canvas.drawPath(linePath, shapePaint);
            shapePaint.setStyle(Paint.Style.FILL);
            for (int i = 0; i < set.getEntryCount(); i++) {
                Entry entry = set.getEntryForIndex(i);
                float x = px(entry.getX(), content);
                float y = py(entry.getY(), range, content);
                shapePaint.setColor(set.getColor(i));
                // A selected point is shown as a larger circle, 5 dp instead of 3 dp, where the
                // library draws highlight lines through a selected line point.
                canvas.drawCircle(x, y, dp(isHighlighted(entry, barSets + s) ? 5f : 3f), shapePaint);
                if (set.isDrawValuesEnabled() && lineData.getValueTextSize() > 0f) {
                    mTextPaint.setColor(lineData.getValueTextColor());
                    mTextPaint.setTextSize(dp(lineData.getValueTextSize()));
                    mTextPaint.setTextAlign(Paint.Align.CENTER);
                    canvas.drawText(valueText(lineData, entry.getY(), entry, s), x, y - dp(5f), mTextPaint);
                }
            }
        }
    }

    // ---- taps ----

    @Override
    protected Selection selectionAt(float x, float y) {
        layoutContent();
        RectF content = mViewPortHandler.getContentRect();
        if (!content.contains(x, y)) {
            return null;
        }
        float[] leftRange = yRange(axisLeft);
        float[] rightRange = yRange(axisRight);
        float xValue = xMin() + (x - content.left) / content.width() * (xMax() - xMin());
        List<IDataSet<? extends Entry>> sets = mData.getDataSets();
        Selection best = null;
        float bestDx = Float.MAX_VALUE;
        float bestDy = Float.MAX_VALUE;
        for (int s = 0; s < sets.size(); s++) {
            IDataSet<? extends Entry> set = sets.get(s);
            float[] range = set.getAxisDependency() == YAxis.AxisDependency.RIGHT ? rightRange : leftRange;
            for (int i = 0; i < set.getEntryCount(); i++) {
                Entry entry = set.getEntryForIndex(i);
                float dx = Math.abs(entry.getX() - xValue);
                // Entries more than half an x unit from the tapped x are never selectable, whereas
                // the library starts from the entries at the closest x. With entries only at x 0
                // and 2, a tap mapping to x value 1.0 has dx 1 for both, selects nothing and so
                // clears the selection.
                if (dx > 0.5f) {
                    continue;
                }
                float top = py(entry.getY(), range, content);
                float dy = Math.abs(top - y);
                if (entry instanceof BarEntry) {
                    float base = py(0f, range, content);
                    if (y >= Math.min(top, base) && y <= Math.max(top, base)) {
                        dy = 0f; // on the bar itself
                    }
                }
                if (dx < bestDx || (dx == bestDx && dy < bestDy)) {
                    bestDx = dx;
                    bestDy = dy;
                    best = new Selection(new Highlight(entry.getX(), entry.getY(), s), entry);
                }
            }
        }
        return best;
    }
}
