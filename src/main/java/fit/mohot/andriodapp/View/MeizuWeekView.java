/*
 * Draws each day cell of a week row for the calendar library's WeekView. Each cell shows the day
 * number raised above the centre. The selected day gets a hollow inset rectangle, and days whose
 * first scheme has type 1 get a small red dot. The constructor sizes the dot and the inset from
 * screen density through dipToPx, and drawing reuses the base class's paints and cell sizes.
 */
package fit.mohot.andriodapp.View;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.haibin.calendarview.Calendar;
import com.haibin.calendarview.WeekView;

public class MeizuWeekView extends WeekView {
    /**
     * 画笔
     */
    private Paint mTextPaint = new Paint();

    /**
     * 圆点半径
     */
    private float mRadio;
    /**
     * 背景色
     */
    private Paint mSchemeBasicPaint = new Paint();
    /**
     * 绘制圆形的Y坐标
     */
    private float mSchemeBaseLine;
    /**
     * 绘制长方形时的有用属性
     */
    private int mPadding;

    public MeizuWeekView(Context context) {
        super(context);
        mTextPaint.setTextSize(dipToPx(context, 8));
        mTextPaint.setColor(0xffffffff);
        mTextPaint.setAntiAlias(true);
        mTextPaint.setFakeBoldText(true);
        mSchemeBasicPaint.setAntiAlias(true);
        mSchemeBasicPaint.setStyle(Paint.Style.FILL);
        mSchemeBasicPaint.setTextAlign(Paint.Align.CENTER);
        mSchemeBasicPaint.setColor(0xffed5353);
        mSchemeBasicPaint.setFakeBoldText(true);
        // At density 2, mRadio comes to 14 px and mPadding to 8 px.
        mRadio = dipToPx(getContext(), 7);
        mPadding = dipToPx(getContext(), 4);
        Paint.FontMetrics metrics = mSchemeBasicPaint.getFontMetrics();
        mSchemeBaseLine = mRadio - metrics.descent + (metrics.bottom - metrics.top) / 2 + dipToPx(getContext(), 1);
    }

    @Override
    protected boolean onDrawSelected(Canvas canvas, Calendar calendar, int x, boolean hasScheme) {
        // This sets the base class's selected paint to outline only on every draw. The rectangle
        // is therefore a border inset by mPadding on all four sides.
        mSelectedPaint.setStyle(Paint.Style.STROKE);
        canvas.drawRect(x + mPadding, mPadding, x + mItemWidth - mPadding, mItemHeight - mPadding, mSelectedPaint);
        return true;
    }

    @Override
    protected void onDrawScheme(Canvas canvas, Calendar calendar, int x) {
        // Only the first scheme of a day is checked.
        if (calendar.getSchemes() == null || calendar.getSchemes().get(0) == null)
            return;
        if (calendar.getSchemes().get(0).getType() == 1) {
            mSchemeBasicPaint.setColor(0xffed5353);
            // The radius is half of mRadio, about 3.5 dp. The dot sits a tenth of the cell height
            // below the text baseline.
            canvas.drawCircle(x + mItemWidth / 2, mTextBaseLine + mItemHeight / 10, mRadio / 2, mSchemeBasicPaint);
        }
    }

    @Override
    protected void onDrawText(Canvas canvas, Calendar calendar, int x, boolean hasScheme, boolean isSelected) {
        // Raises the number by a sixth of the cell height, leaving room for the dot beneath. In a
        // 60 px cell it draws 10 px above mTextBaseLine.
        int originalSize = -mItemHeight / 6;
        int cx = x + mItemWidth / 2;
        // Paint order: selected first, then scheme days (other-month paint outside the current
        // month), then today, current month, and other month.
        if (isSelected) {
            canvas.drawText(String.valueOf(calendar.getDay()),
                    cx,
                    mTextBaseLine + originalSize,
                    mSelectTextPaint);
        } else if (hasScheme) {
            canvas.drawText(String.valueOf(calendar.getDay()),
                    cx,
                    mTextBaseLine + originalSize,
                    calendar.isCurrentMonth() ? mSchemeTextPaint : mOtherMonthTextPaint);
        } else {
            canvas.drawText(String.valueOf(calendar.getDay()),
                    cx,
                    mTextBaseLine + originalSize,
                    calendar.isCurrentDay() ? mCurDayTextPaint :
                            calendar.isCurrentMonth() ? mCurMonthTextPaint : mOtherMonthTextPaint);
        }
    }

    private static int dipToPx(Context context, float dip) {
        // Adding 0.5 before the int cast rounds to the nearest pixel. At density 1.5, 7 dp is
        // 10.5, and adding 0.5 gives 11 px.
        return (int) (dip * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
