/*
 * Custom View that shows one month as a grid, rebuilding Day cells through DayManager on each draw
 * and turning touches into a selected date. Its setters write today, selection, copied-date and
 * schedule state into DayManager's static fields, so they reach every instance. A tap selects the
 * cell under the finger and notifies the listener; a press held for a second still selects but
 * skips the notification. Touches on padding cells are refused when the press begins.
 */
package fit.mohot.andriodapp.View.CalendarView;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class MyCalendarView extends View {
    private Paint paint;
    private Context context;
    /**
     * The month being shown; DayManager and onTouchEvent both move its day fields, so only its
     * month and year stay fixed between calls.
     */
    private Calendar calendar;
    private OnSelectChangeListener selectChangeListener;

    private Handler mHandlerTime = new Handler(); // 计时器
    /**
     * Set by timerRun after a one-second hold; checked and cleared on release.
     */
    private boolean isLongClick = false; // 是否长按

    private boolean touchEnable = true;// 是否能触摸

    public MyCalendarView(Context context) {
        super(context);
        this.context = context;
        initView();
    }

    public MyCalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initView();
    }

    public MyCalendarView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        initView();
    }

    /**
     * 切换月，要展示的月份传入
     *
     * @param calendar
     */
    public void setCalendar(Calendar calendar) {
        this.calendar = calendar;
        this.calendar.setFirstDayOfWeek(Calendar.SUNDAY);// 设置一星期从周日开始
        // current is shown only when the new month's key equals today's key saved in initView.
        if (("" + calendar.get(Calendar.MONTH) + calendar.get(Calendar.YEAR)).equals(DayManager.getCurrentTime())) {
            DayManager.setCurrent(DayManager.getTempcurrent());//设置当前日期
        } else {
            DayManager.setCurrent(-1);
        }
        invalidate();
    }

    /**
     * 为日历赋值数据
     *
     * @param curriculumData
     */
    public void setCurriculumData(Map curriculumData) {
        // Only stores the map; cells pick it up on the next onDraw.
        DayManager.setData(curriculumData);
    }

    /**
     * 重置选择日期
     *
     * @param calendar 当前日期
     */
    public void reSetCalendar(Calendar calendar) {
        // Stores only the day number, without redrawing.
        DayManager.setSelect(calendar.get(Calendar.DAY_OF_MONTH));
    }

    /*保存复制的日期*/
    public void setCopyResCalendar(Calendar calendar) {
        DayManager.setCopyResTime("" + calendar.get(Calendar.MONTH) + calendar.get(Calendar.YEAR));
        DayManager.setCopyRes(calendar.get(Calendar.DAY_OF_MONTH));
    }

    /*删除复制的日期*/
    public void removeCopyRes() {
        // An empty key and -1 match no built month, so no cell gets the copied style.
        DayManager.setCopyResTime("");
        DayManager.setCopyRes(-1);
    }

    private void initView() {
        paint = new Paint();
        paint.setAntiAlias(true);
        calendar = Calendar.getInstance();//获取当前日期
        calendar.setFirstDayOfWeek(Calendar.SUNDAY);// 设置一星期从周日开始
        // Records today's day number and month key, which setCalendar compares against later.
        DayManager.setCurrent(calendar.get(Calendar.DAY_OF_MONTH));//当前时间设置为当前日期
        DayManager.setTempcurrent(calendar.get(Calendar.DAY_OF_MONTH));
        DayManager.setCurrentTime("" + calendar.get(Calendar.MONTH) + calendar.get(Calendar.YEAR));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Cells are rebuilt from scratch on every draw, sized from the measured view size.
        List<Day> days = DayManager.createDayByCalendar(calendar, getMeasuredWidth(), getMeasuredHeight());
        for (Day day : days) {
            day.drawDays(canvas, context, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!touchEnable) {
            return false;
        }
        float x = event.getX();
        float y = event.getY();

        // Maps the touch to a grid cell; e.g. x = 250 in a 700-pixel view gives column 2.
        int x_po = (int) (x * 7 / getMeasuredWidth());// 横向位置
        int y_po = (int) (y * calendar.getActualMaximum(Calendar.WEEK_OF_MONTH) / getMeasuredHeight());// 纵向位置

        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // 是否不可选状态 -- 第一周 上月
            if (y_po == 0) {
                // Puts the calendar on the 1st; columns before its weekday are padding. Returning
                // false on the down event gives up the rest of this gesture.
                calendar.set(Calendar.DAY_OF_MONTH, 1);
                if (x_po < calendar.get(Calendar.DAY_OF_WEEK) - 1)// 不可选位
                    return false;
            } else if (calendar.getActualMaximum(Calendar.WEEK_OF_MONTH) == y_po + 1) {
                // Last row: columns after the last day's weekday are padding.
                calendar.set(Calendar.DAY_OF_MONTH, calendar.getActualMaximum(Calendar.DAY_OF_MONTH));
                if (x_po > calendar.get(Calendar.DAY_OF_WEEK) - 1)// 不可选位
                    return false;
            }
            // Starts the long-press timer; release or cancel within a second removes it.
            mHandlerTime.postDelayed(timerRun, 1000);
        } else if (MotionEvent.ACTION_UP == event.getAction()) {
            mHandlerTime.removeCallbacks(timerRun);
            // Tests the target on a copy, so a touch outside the grid or the month leaves the
            // shown calendar untouched.
            Calendar picked = (Calendar) calendar.clone();
            picked.set(Calendar.WEEK_OF_MONTH, y_po + 1);
            picked.set(Calendar.DAY_OF_WEEK, x_po + 1);
            if (x < 0 || y < 0 || x_po > 6 || y_po >= calendar.getActualMaximum(Calendar.WEEK_OF_MONTH)
                    || picked.get(Calendar.MONTH) != calendar.get(Calendar.MONTH)) {
                isLongClick = false;
                return true;
            }
            calendar.set(Calendar.WEEK_OF_MONTH, y_po + 1);
            calendar.set(Calendar.DAY_OF_WEEK, x_po + 1);

            int selectDay = calendar.get(Calendar.DAY_OF_MONTH);// 被选中的日期
            DayManager.setSelect(selectDay);// 设置被选中
            // A long press still selects and redraws but does not notify.
            if (!isLongClick) {
                if (selectChangeListener != null) {
                    selectChangeListener.selectChange(this, calendar.getTime());
                }
            }
            isLongClick = false;
            invalidate();// 重绘
        } else if (MotionEvent.ACTION_CANCEL == event.getAction()) {
            mHandlerTime.removeCallbacks(timerRun);
            isLongClick = false;
        }
        return true;
    }

    /**
     * Flags the press as long; each posting runs at most once.
     */
    private final Runnable timerRun = new Runnable() {
        @Override
        public void run() {
            isLongClick = true;
            // 移除监听
            mHandlerTime.removeCallbacks(timerRun);
        }
    };

    public interface OnSelectChangeListener {
        public void selectChange(MyCalendarView view, Date date);
    }

    public interface OnItemLongClickListener {
        public void itemLongClickListener(MyCalendarView view, Date date);
    }

    public void setOnSelectChangeListener(OnSelectChangeListener selectChangeListener) {
        this.selectChangeListener = selectChangeListener;
    }

    /**
     * When false, onTouchEvent returns false for every event, so no selection happens.
     */
    public void setTouchEnable(boolean touchEnable) {
        this.touchEnable = touchEnable;
    }

}
