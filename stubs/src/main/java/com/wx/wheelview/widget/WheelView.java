// Stand-in for WheelView (com.wx.wheelview) used by HWWheelDialog, HWWheelOneDataDialog,
// MyWheelViewDialog and TimePickerWheelDailog (XML tags mWheelView1 / mWheelView2 in dialog_view_hwwheel); not the real library.
// A vertical picker: wheelSize rows, the middle row is the selection. Dragging or flinging moves the
// items and snaps to a row; tapping a row above or below the middle selects it. Every change of
// selection or data tells the listener once the view is attached (posted, as the layout settles), with
// the selected position and item. An optional extra text (a unit) is drawn beside the middle row.
package com.wx.wheelview.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;

import com.wx.wheelview.adapter.ArrayWheelAdapter;

import java.util.List;

public class WheelView<T> extends View {

    /** How the wheel is decorated: Holo draws a line above and below the middle row. */
    public enum Skin {
        Holo
    }

    /** Colours and zoom of the wheel's texts; a style may be shared and changed in place. */
    public static class WheelViewStyle {
        public int textColor = 0xFF888888;
        public int selectedTextColor = 0xFF000000;
        public float selectedTextZoom = 1f;
        public int holoBorderColor = 0xFFCCCCCC;
    }

    public interface OnWheelItemSelectedListener<T> {
        void onItemSelected(int position, T t);
    }

    private ArrayWheelAdapter<T> adapter = null;
    private WheelViewStyle style = new WheelViewStyle();
    private Skin skin;
    private OnWheelItemSelectedListener<T> listener;
    private int wheelSize = 3;
    private boolean loop;
    private int selection;

    private String extraText;
    private int extraColor;
    private int extraTextSize;
    private int extraMargin;

    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint linePaint = new Paint();
    private final int itemHeight;
    private final float textSize;
    private final int touchSlop;
    private final int minFling;

    private float offsetY;
    private float lastY;
    private float downY;
    private boolean dragging;
    private VelocityTracker velocityTracker;

    private final Runnable notifyRunnable = new Runnable() {
        @Override
        public void run() {
            if (listener != null && count() > 0) listener.onItemSelected(selection, getSelectionItem());
        }
    };

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        itemHeight = (int) (40 * density + 0.5f);
        textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16, context.getResources().getDisplayMetrics());
        textPaint.setTextAlign(Paint.Align.CENTER);
        linePaint.setStrokeWidth(Math.max(1, density));
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        minFling = ViewConfiguration.get(context).getScaledMinimumFlingVelocity();
    }

    public void setSkin(Skin skin) {
        this.skin = skin;
        invalidate();
    }

    public void setWheelAdapter(ArrayWheelAdapter<T> adapter) {
        this.adapter = adapter;
        clampSelection();
        changed();
    }

    public void setStyle(WheelViewStyle style) {
        this.style = style;
        invalidate();
    }

    public void setOnWheelItemSelectedListener(OnWheelItemSelectedListener<T> listener) {
        this.listener = listener;
    }

    /** Replaces the items; the selected position stays (clamped to the new list). */
    public void setWheelData(List<T> list) {
        if (adapter == null) adapter = new ArrayWheelAdapter<>(getContext());
        adapter.setData(list);
        clampSelection();
        changed();
    }

    /** Number of visible rows (made odd so one row is in the middle). */
    public void setWheelSize(int size) {
        wheelSize = Math.max(1, size % 2 == 0 ? size + 1 : size);
        requestLayout();
        invalidate();
    }

    /** true: the last item is followed by the first again. */
    public void setLoop(boolean loop) {
        this.loop = loop;
        invalidate();
    }

    public void setSelection(int position) {
        selection = Math.max(0, position);
        clampSelection();
        offsetY = 0;
        changed();
    }

    /** The item in the middle row, or null when there are no items. */
    public T getSelectionItem() {
        if (count() == 0) return null;
        return adapter.getItem(selection);
    }

    /** Text drawn beside the middle row, margin pixels right of the view's centre, in the given colour and pixel size. */
    public void setExtraText(String text, int textColor, int textSize, int margin) {
        extraText = text;
        extraColor = textColor;
        extraTextSize = textSize;
        extraMargin = margin;
        invalidate();
    }

    private int count() {
        return adapter == null ? 0 : adapter.getCount();
    }

    private void clampSelection() {
        int n = count();
        if (n > 0 && selection > n - 1) selection = n - 1;
    }

    private void changed() {
        invalidate();
        removeCallbacks(notifyRunnable);
        post(notifyRunnable);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
        int height = resolveSize(itemHeight * wheelSize + getPaddingTop() + getPaddingBottom(), heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int n = count();
        float centerY = getHeight() / 2f;
        float centerX = getWidth() / 2f;
        if (skin == Skin.Holo) {
            linePaint.setColor(style.holoBorderColor);
            canvas.drawLine(0, centerY - itemHeight / 2f, getWidth(), centerY - itemHeight / 2f, linePaint);
            canvas.drawLine(0, centerY + itemHeight / 2f, getWidth(), centerY + itemHeight / 2f, linePaint);
        }
        if (n == 0) return;
        float p = selection - offsetY / itemHeight;
        int half = wheelSize / 2 + 1;
        for (int k = (int) Math.floor(p) - half; k <= (int) Math.ceil(p) + half; k++) {
            int index = k;
            if (loop) {
                index = ((k % n) + n) % n;
            } else if (k < 0 || k >= n) {
                continue;
            }
            float rowCenter = centerY + (k - p) * itemHeight;
            boolean middle = Math.abs(k - p) < 0.5f;
            textPaint.setTextSize(middle ? textSize * style.selectedTextZoom : textSize);
            textPaint.setColor(middle ? style.selectedTextColor : style.textColor);
            textPaint.setTextAlign(Paint.Align.CENTER);
            Paint.FontMetrics fm = textPaint.getFontMetrics();
            canvas.drawText(adapter.getItemText(index), centerX, rowCenter - (fm.ascent + fm.descent) / 2, textPaint);
        }
        if (extraText != null) {
            textPaint.setTextSize(extraTextSize);
            textPaint.setColor(extraColor);
            textPaint.setTextAlign(Paint.Align.LEFT);
            Paint.FontMetrics fm = textPaint.getFontMetrics();
            canvas.drawText(extraText, centerX + extraMargin, centerY - (fm.ascent + fm.descent) / 2, textPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int n = count();
        if (!isEnabled() || n == 0) return super.onTouchEvent(event);
        if (velocityTracker == null) velocityTracker = VelocityTracker.obtain();
        velocityTracker.addMovement(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = lastY = event.getY();
                dragging = false;
                if (getParent() != null) getParent().requestDisallowInterceptTouchEvent(true);
                return true;
            case MotionEvent.ACTION_MOVE: {
                float y = event.getY();
                if (!dragging && Math.abs(y - downY) > touchSlop) dragging = true;
                if (dragging) {
                    offsetY += y - lastY;
                    if (!loop) {
                        float max = selection * (float) itemHeight;
                        float min = (selection - (n - 1)) * (float) itemHeight;
                        offsetY = Math.max(min, Math.min(max, offsetY));
                    }
                    invalidate();
                }
                lastY = y;
                return true;
            }
            case MotionEvent.ACTION_UP: {
                int target;
                if (dragging) {
                    velocityTracker.computeCurrentVelocity(1000);
                    float vy = velocityTracker.getYVelocity();
                    float p = selection - offsetY / itemHeight;
                    if (Math.abs(vy) > minFling) p -= vy / itemHeight * 0.15f;
                    target = Math.round(p);
                } else {
                    target = selection + Math.round((event.getY() - getHeight() / 2f) / itemHeight);
                }
                finishTouch();
                target = loop ? ((target % n) + n) % n : Math.max(0, Math.min(n - 1, target));
                offsetY = 0;
                if (target != selection) {
                    selection = target;
                    changed();
                } else {
                    invalidate();
                }
                return true;
            }
            case MotionEvent.ACTION_CANCEL:
                finishTouch();
                offsetY = 0;
                invalidate();
                return true;
            default:
                return true;
        }
    }

    private void finishTouch() {
        dragging = false;
        if (velocityTracker != null) {
            velocityTracker.recycle();
            velocityTracker = null;
        }
    }
}
