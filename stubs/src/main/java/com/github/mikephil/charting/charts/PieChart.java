// Stand-in for MPAndroidChart's PieChart (com.github.mikephil.charting.charts), the muscle / machine
// type / action tag pies of PieChartActivity, ReportDataFragment and ReportUserDefineFragment; not the
// real library. Keeps the PieData, centre text and look settings it is given and draws: the slices
// clockwise from 12 o'clock in the data set's colours (the selected one moved out by the selection
// shift), the transparent circle and hole, the centre text, each slice's value text (through the data's
// ValueFormatter; as a percent of the total when percent values are on) and, if on, its label.
// A tap inside the circle selects the slice under it (Highlight x = slice index, y = slice value).
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;
import com.github.mikephil.charting.formatter.ValueFormatter;
import com.github.mikephil.charting.highlight.Highlight;

/**
 * Draws the single pie data set slice by slice and maps a tap back to the slice under it.
 * drawData, drawValues and selectionAt each walk the entries from the same fixed 270-degree start,
 * with each sweep being |value| / total × 360, so the slice found for a tap is the one drawn at
 * that angle. A total of zero or less draws nothing and selects nothing.
 */
public class PieChart extends Chart<PieData> {
    private static final float START_ANGLE = 270f;

    private final Paint slicePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();

    private boolean usePercentValues;
    private boolean drawHole = true;
    private int holeColor = Color.WHITE;
    private int transparentCircleColor = Color.WHITE;
    private int transparentCircleAlpha = 100;
    private float holeRadius = 50f;
    private float transparentCircleRadius = 55f;
    private boolean drawCenterText = true;
    private CharSequence centerText = "";
    private boolean rotationEnabled = true;
    private boolean drawEntryLabels = true;
    private int entryLabelColor = Color.WHITE;
    private float entryLabelTextSize = 13f;

    public PieChart(Context context) {
        super(context);
    }

    public PieChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PieChart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setUsePercentValues(boolean enabled) {
        usePercentValues = enabled;
    }

    public void setDrawHoleEnabled(boolean enabled) {
        drawHole = enabled;
    }

    public void setHoleColor(int color) {
        holeColor = color;
    }

    public void setTransparentCircleColor(int color) {
        transparentCircleColor = color;
    }

    public void setTransparentCircleAlpha(int alpha) {
        transparentCircleAlpha = alpha;
    }

    /** In percent of the pie's radius. */
    public void setHoleRadius(float percent) {
        holeRadius = percent;
    }

    /** In percent of the pie's radius. */
    public void setTransparentCircleRadius(float percent) {
        transparentCircleRadius = percent;
    }

    public void setDrawCenterText(boolean enabled) {
        drawCenterText = enabled;
    }

    public void setCenterText(CharSequence text) {
        centerText = text == null ? "" : text;
        invalidate();
    }

    public CharSequence getCenterText() {
        return centerText;
    }

    /**
     * The flag is stored but never read, so dragging never turns the pie and slices always start
     * at 12 o'clock, unlike the library's PieChart, which rotates under a drag while rotation is
     * enabled.
     */
    public void setRotationEnabled(boolean enabled) {
        rotationEnabled = enabled;
    }

    public void setDrawEntryLabels(boolean enabled) {
        drawEntryLabels = enabled;
    }

    public void setEntryLabelColor(int color) {
        entryLabelColor = color;
    }

    /** In dp. */
    public void setEntryLabelTextSize(float sizeDp) {
        entryLabelTextSize = sizeDp;
    }

    private PieDataSet dataSet() {
        return mData == null || mData.getDataSetCount() == 0 ? null : mData.getDataSet();
    }

    private float total(PieDataSet set) {
        float total = 0f;
        for (int i = 0; i < set.getEntryCount(); i++) {
            total += Math.abs(set.getEntryForIndex(i).getValue());
        }
        return total;
    }

    private float radius() {
        RectF content = mViewPortHandler.getContentRect();
        PieDataSet set = dataSet();
        float shift = set == null ? 0f : dp(set.getSelectionShift());
        return Math.max(0f, Math.min(content.width(), content.height()) / 2f - shift);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        updateViewPort(0f, 0f, 0f, 0f);
    }

    @Override
    protected void drawData(Canvas canvas) {
        updateViewPort(0f, 0f, 0f, 0f);
        PieDataSet set = dataSet();
        float total = total(set);
        if (total <= 0f) {
            return;
        }
        RectF content = mViewPortHandler.getContentRect();
        float cx = content.centerX();
        float cy = content.centerY();
        float radius = radius();
        float angle = START_ANGLE;
        for (int i = 0; i < set.getEntryCount(); i++) {
            PieEntry entry = set.getEntryForIndex(i);
            float sweep = Math.abs(entry.getValue()) / total * 360f;
            float r = radius;
            if (mHighlighted != null && (int) mHighlighted.getX() == i) {
                r += dp(set.getSelectionShift());
            }
            oval.set(cx - r, cy - r, cx + r, cy + r);
            slicePaint.setStyle(Paint.Style.FILL);
            slicePaint.setColor(set.getColor(i));
            float gap = set.getEntryCount() > 1 ? Math.min(sweep / 2f, (float) Math.toDegrees(dp(set.getSliceSpace()) / Math.max(r, 1f))) : 0f;
            canvas.drawArc(oval, angle + gap / 2f, sweep - gap, true, slicePaint);
            angle += sweep;
        }
        if (drawHole) {
            slicePaint.setColor(transparentCircleColor);
            slicePaint.setAlpha(transparentCircleAlpha);
            canvas.drawCircle(cx, cy, radius * transparentCircleRadius / 100f, slicePaint);
            slicePaint.setAlpha(255);
            slicePaint.setColor(holeColor);
            canvas.drawCircle(cx, cy, radius * holeRadius / 100f, slicePaint);
        }
        if (drawCenterText && centerText.length() > 0) {
            mTextPaint.setColor(Color.BLACK);
            mTextPaint.setTextSize(dp(12f));
            mTextPaint.setTextAlign(Paint.Align.CENTER);
            String[] lines = centerText.toString().split("\n");
            float lineHeight = mTextPaint.getFontSpacing();
            float y = cy - lineHeight * (lines.length - 1) / 2f;
            for (String line : lines) {
                canvas.drawText(line, cx, y, mTextPaint);
                y += lineHeight;
            }
        }
        drawValues(canvas, set, total, cx, cy, radius);
    }

    private void drawValues(Canvas canvas, PieDataSet set, float total, float cx, float cy, float radius) {
        float labelRadius = drawHole ? radius * (1f + holeRadius / 100f) / 2f : radius * 0.7f;
        ValueFormatter formatter = mData.getValueFormatter();
        float angle = START_ANGLE;
        for (int i = 0; i < set.getEntryCount(); i++) {
            PieEntry entry = set.getEntryForIndex(i);
            float sweep = Math.abs(entry.getValue()) / total * 360f;
            double mid = Math.toRadians(angle + sweep / 2f);
            float x = cx + (float) (labelRadius * Math.cos(mid));
            float y = cy + (float) (labelRadius * Math.sin(mid));
            if (set.isDrawValuesEnabled() && mData.getValueTextSize() > 0f) {
                float value = usePercentValues ? Math.abs(entry.getValue()) / total * 100f : entry.getValue();
                // With no formatter the raw float text is drawn, unlike the library, whose data
                // sets fall back to its default value formatter.
                String text = formatter != null
                        ? formatter.getFormattedValue(value, entry, 0, mViewPortHandler)
                        : String.valueOf(value);
                mTextPaint.setColor(mData.getValueTextColor());
                mTextPaint.setTextSize(dp(mData.getValueTextSize()));
                mTextPaint.setTextAlign(Paint.Align.CENTER);
                canvas.drawText(text, x, y, mTextPaint);
                y += mTextPaint.getFontSpacing();
            }
            if (drawEntryLabels && entry.getLabel() != null) {
                mTextPaint.setColor(entryLabelColor);
                mTextPaint.setTextSize(dp(entryLabelTextSize));
                mTextPaint.setTextAlign(Paint.Align.CENTER);
                canvas.drawText(entry.getLabel(), x, y, mTextPaint);
            }
            angle += sweep;
        }
    }

    @Override
    protected Selection selectionAt(float x, float y) {
        PieDataSet set = dataSet();
        if (set == null) {
            return null;
        }
        float total = total(set);
        if (total <= 0f) {
            return null;
        }
        updateViewPort(0f, 0f, 0f, 0f);
        RectF content = mViewPortHandler.getContentRect();
        float dx = x - content.centerX();
        float dy = y - content.centerY();
        if (Math.sqrt(dx * dx + dy * dy) > radius()) {
            return null;
        }
        float angle = (float) Math.toDegrees(Math.atan2(dy, dx));
        float fromStart = ((angle - START_ANGLE) % 360f + 360f) % 360f;
        float end = 0f;
        for (int i = 0; i < set.getEntryCount(); i++) {
            PieEntry entry = set.getEntryForIndex(i);
            end += Math.abs(entry.getValue()) / total * 360f;
            if (fromStart < end || i == set.getEntryCount() - 1) {
                return new Selection(new Highlight(i, entry.getValue(), 0), entry);
            }
        }
        return null;
    }
}
