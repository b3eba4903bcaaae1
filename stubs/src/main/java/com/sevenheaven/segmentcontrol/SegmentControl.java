// Stand-in for SegmentControl (com.sevenheaven.segmentcontrol) used by ConditionTypeCFragment,
// ReportDataFragment and ReportUserDefineFragment; not the real library.
// A row of equal segments with one selected. Texts come from setText(...) or from an XML attribute
// named "texts" ("a|b|c", or a string resource holding that). Tapping a segment selects it and tells
// the listener its index; setSelectedIndex only selects. A disabled control ignores taps.
package com.sevenheaven.segmentcontrol;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

public class SegmentControl extends View {

    public interface OnSegmentControlClickListener {
        void onSegmentControlClick(int index);
    }

    private String[] texts = new String[0];
    private int selectedIndex;
    private OnSegmentControlClickListener listener;

    private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    /**
     * The colour is fixed in this stub, and the constructor reads only the texts attribute; the
     * library's SegmentControl takes its colours and other looks from XML attributes such as
     * colors.
     */
    private final int color = 0xFF1E88E5;
    private final float density;

    public SegmentControl(Context context) {
        this(context, null);
    }

    public SegmentControl(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = context.getResources().getDisplayMetrics().density;
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setStrokeWidth(Math.max(1, density));
        fillPaint.setStyle(Paint.Style.FILL);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14, context.getResources().getDisplayMetrics()));
        if (attrs != null) {
            for (int i = 0; i < attrs.getAttributeCount(); i++) {
                if (!"texts".equals(attrs.getAttributeName(i))) continue;
                int res = attrs.getAttributeResourceValue(i, 0);
                String value = res != 0 ? context.getString(res) : attrs.getAttributeValue(i);
                if (value != null && value.length() > 0) texts = value.split("\\|");
            }
        }
    }

    public void setText(String... texts) {
        this.texts = texts == null ? new String[0] : texts;
        if (selectedIndex >= this.texts.length) selectedIndex = 0;
        invalidate();
    }

    public void setSelectedIndex(int index) {
        selectedIndex = index;
        invalidate();
    }

    public void setOnSegmentControlClickListener(OnSegmentControlClickListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = getDefaultSize((int) (80 * density) * Math.max(1, texts.length), widthMeasureSpec);
        int height = resolveSize((int) (32 * density), heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int n = texts.length;
        if (n == 0) return;
        int shown = isEnabled() ? color : 0xFFAAAAAA;
        float stroke = framePaint.getStrokeWidth();
        float left = getPaddingLeft() + stroke / 2;
        float top = getPaddingTop() + stroke / 2;
        float right = getWidth() - getPaddingRight() - stroke / 2;
        float bottom = getHeight() - getPaddingBottom() - stroke / 2;
        float w = (right - left) / n;
        float radius = 4 * density;
        framePaint.setColor(shown);
        fillPaint.setColor(shown);
        Paint.FontMetrics fm = textPaint.getFontMetrics();
        float baseline = (top + bottom) / 2 - (fm.ascent + fm.descent) / 2;
        for (int i = 0; i < n; i++) {
            rect.set(left + i * w, top, left + (i + 1) * w, bottom);
            if (i == selectedIndex) canvas.drawRect(rect, fillPaint);
            else if (i > 0) canvas.drawLine(rect.left, top, rect.left, bottom, framePaint);
            textPaint.setColor(i == selectedIndex ? 0xFFFFFFFF : shown);
            canvas.drawText(texts[i], rect.centerX(), baseline, textPaint);
        }
        rect.set(left, top, right, bottom);
        canvas.drawRoundRect(rect, radius, radius, framePaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled() || texts.length == 0) return false;
        if (event.getActionMasked() == MotionEvent.ACTION_UP) {
            float inner = getWidth() - getPaddingLeft() - getPaddingRight();
            int index = (int) ((event.getX() - getPaddingLeft()) / (inner / texts.length));
            if (index < 0 || index >= texts.length) return true;
            selectedIndex = index;
            invalidate();
            if (listener != null) listener.onSegmentControlClick(index);
            performClick();
        }
        return true;
    }
}
