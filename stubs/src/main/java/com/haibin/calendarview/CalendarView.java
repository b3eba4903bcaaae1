// Stand-in for haibin CalendarView (com.haibin.calendarview) used by NewCurriculumByDayActivity (XML
// tag calendarView); not the real library.
// A weekday bar (Sunday first) over the days of the shown month, or, with the XML attribute
// calendar_show_mode="only_week_view", over the week of the selected day only. The rows are drawn by
// the WeekView class named in the XML attribute "week_view" (full class name, (Context) constructor),
// else by a plain default. One day is selected (today at start). Marks come from setSchemeDate.
// The date-selected listener is told: at once when set (the selected day, not a click), on a tap
// (isClick true), on scrollToCalendar and on a sideways swipe to the next / previous month or week
// (isClick false; a swipe keeps the weekday in week mode, the day of month in month mode).
// Days outside setRange are not selected.
package com.haibin.calendarview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.DateFormatSymbols;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CalendarView extends LinearLayout {

    public interface OnDateSelectedListener {
        void onDateSelected(Calendar calendar, boolean isClick);
    }

    private final boolean weekMode;
    private final String weekViewClass;
    private final LinearLayout rows;
    private final List<WeekView> rowViews = new ArrayList<>();
    private final Map<String, List<Calendar.Scheme>> schemes = new HashMap<>();
    private OnDateSelectedListener listener;

    private Calendar selected;
    private int shownYear;
    private int shownMonth;
    private int minYear = 1971, minMonth = 1, maxYear = 2100, maxMonth = 12;

    private final int touchSlop;
    private float downX;
    private float downY;
    private boolean swiping;

    public CalendarView(Context context) {
        this(context, null);
    }

    public CalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        String mode = null;
        String cls = null;
        // In this stub only calendar_show_mode and week_view are read, and only by their bare
        // attribute names. Every other attribute on the XML tag is ignored, such as month_view or
        // week_start. So month mode is also drawn with week_view rows, and weeks always start on
        // Sunday. The real library honours these attributes.
        if (attrs != null) {
            for (int i = 0; i < attrs.getAttributeCount(); i++) {
                String name = attrs.getAttributeName(i);
                if ("calendar_show_mode".equals(name)) mode = attrs.getAttributeValue(i);
                else if ("week_view".equals(name)) cls = attrs.getAttributeValue(i);
            }
        }
        weekMode = "only_week_view".equals(mode);
        weekViewClass = cls;

        LinearLayout bar = new LinearLayout(context);
        bar.setOrientation(HORIZONTAL);
        String[] names = new DateFormatSymbols().getShortWeekdays();
        int pad = (int) (6 * getResources().getDisplayMetrics().density);
        for (int d = java.util.Calendar.SUNDAY; d <= java.util.Calendar.SATURDAY; d++) {
            TextView tv = new TextView(context);
            tv.setText(names[d]);
            tv.setGravity(Gravity.CENTER);
            tv.setPadding(0, pad, 0, pad);
            bar.addView(tv, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        }
        addView(bar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        rows = new LinearLayout(context);
        rows.setOrientation(VERTICAL);
        addView(rows, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        java.util.Calendar now = java.util.Calendar.getInstance();
        selected = make(now.get(java.util.Calendar.YEAR), now.get(java.util.Calendar.MONTH) + 1, now.get(java.util.Calendar.DAY_OF_MONTH));
        shownYear = selected.getYear();
        shownMonth = selected.getMonth();
        refresh();
    }

    /** Limits the selectable days to minYear-minMonth .. maxYear-maxMonth (months from 1). */
    public void setRange(int minYear, int minMonth, int maxYear, int maxMonth) {
        this.minYear = minYear;
        this.minMonth = minMonth;
        this.maxYear = maxYear;
        this.maxMonth = maxMonth;
        refresh();
    }

    public void setOnDateSelectedListener(OnDateSelectedListener listener) {
        this.listener = listener;
        if (listener != null) listener.onDateSelected(copy(selected), false);
    }

    /** Selects the day (month from 1) and shows its month or week. */
    public void scrollToCalendar(int year, int month, int day) {
        Calendar c = make(year, month, day);
        if (!inRange(c)) return;
        select(c, false);
    }

    /** Replaces all marks: each given day's schemes are shown on that day. */
    public void setSchemeDate(List<Calendar> dates) {
        schemes.clear();
        if (dates != null) {
            for (Calendar c : dates) {
                if (c.getSchemes() != null) schemes.put(key(c.getYear(), c.getMonth(), c.getDay()), c.getSchemes());
            }
        }
        refresh();
    }

    void onDayClicked(Calendar day) {
        if (!inRange(day)) return;
        select(make(day.getYear(), day.getMonth(), day.getDay()), true);
    }

    private void select(Calendar c, boolean isClick) {
        selected = c;
        shownYear = c.getYear();
        shownMonth = c.getMonth();
        refresh();
        if (listener != null) listener.onDateSelected(copy(c), isClick);
    }

    private void swipe(int direction) {
        java.util.Calendar j = toJava(selected);
        if (weekMode) {
            j.add(java.util.Calendar.DATE, 7 * direction);
        } else {
            int day = selected.getDay();
            j.set(java.util.Calendar.DAY_OF_MONTH, 1);
            j.add(java.util.Calendar.MONTH, direction);
            j.set(java.util.Calendar.DAY_OF_MONTH, Math.min(day, j.getActualMaximum(java.util.Calendar.DAY_OF_MONTH)));
        }
        Calendar c = fromJava(j);
        if (!inRange(c)) return;
        select(c, false);
    }

    private boolean inRange(Calendar c) {
        int ym = c.getYear() * 12 + c.getMonth();
        return ym >= minYear * 12 + minMonth && ym <= maxYear * 12 + maxMonth;
    }

    private void refresh() {
        java.util.Calendar start;
        int rowCount;
        if (weekMode) {
            start = toJava(selected);
            start.add(java.util.Calendar.DATE, -(start.get(java.util.Calendar.DAY_OF_WEEK) - java.util.Calendar.SUNDAY));
            rowCount = 1;
        } else {
            start = java.util.Calendar.getInstance();
            start.clear();
            start.set(shownYear, shownMonth - 1, 1);
            int lead = start.get(java.util.Calendar.DAY_OF_WEEK) - java.util.Calendar.SUNDAY;
            int days = start.getActualMaximum(java.util.Calendar.DAY_OF_MONTH);
            rowCount = (lead + days + 6) / 7;
            start.add(java.util.Calendar.DATE, -lead);
        }
        while (rowViews.size() < rowCount) {
            WeekView row = newRow();
            row.mParent = this;
            rowViews.add(row);
            rows.addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        }
        while (rowViews.size() > rowCount) {
            rows.removeView(rowViews.remove(rowViews.size() - 1));
        }
        java.util.Calendar today = java.util.Calendar.getInstance();
        Calendar todayC = fromJava(today);
        for (WeekView row : rowViews) {
            row.mItems = new ArrayList<>();
            for (int i = 0; i < 7; i++) {
                Calendar c = fromJava(start);
                c.setCurrentMonth(weekMode ? c.getMonth() == selected.getMonth() && c.getYear() == selected.getYear()
                        : c.getMonth() == shownMonth && c.getYear() == shownYear);
                c.setCurrentDay(c.equals(todayC));
                c.setSchemes(schemes.get(key(c.getYear(), c.getMonth(), c.getDay())));
                row.mItems.add(c);
                start.add(java.util.Calendar.DATE, 1);
            }
            row.mSelected = selected;
            row.invalidate();
        }
    }

    private WeekView newRow() {
        if (weekViewClass == null) return new DefaultWeekView(getContext());
        try {
            return (WeekView) Class.forName(weekViewClass, true, getContext().getClassLoader())
                    .getConstructor(Context.class).newInstance(getContext());
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("week_view " + weekViewClass + " cannot be made", e);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                swiping = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = ev.getX() - downX;
                if (Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(ev.getY() - downY)) {
                    swiping = true;
                    return true;
                }
                break;
            default:
                break;
        }
        return false;
    }

    /**
     * In this stub a swipe moves to the next or previous month or week only when the finger lifts
     * after moving more than a sixth of the view's width. The rows are rebuilt in place with no
     * paging animation. The real library pages months and weeks with a ViewPager.
     */
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!swiping) return super.onTouchEvent(ev);
        if (ev.getActionMasked() == MotionEvent.ACTION_UP) {
            swiping = false;
            float dx = ev.getX() - downX;
            if (Math.abs(dx) > getWidth() / 6f) swipe(dx < 0 ? 1 : -1);
        } else if (ev.getActionMasked() == MotionEvent.ACTION_CANCEL) {
            swiping = false;
        }
        return true;
    }

    private static String key(int y, int m, int d) {
        return y + "-" + m + "-" + d;
    }

    private static Calendar make(int y, int m, int d) {
        Calendar c = new Calendar();
        c.setYear(y);
        c.setMonth(m);
        c.setDay(d);
        return c;
    }

    private Calendar copy(Calendar c) {
        Calendar out = make(c.getYear(), c.getMonth(), c.getDay());
        java.util.Calendar today = java.util.Calendar.getInstance();
        out.setCurrentDay(out.equals(fromJava(today)));
        out.setCurrentMonth(true);
        out.setSchemes(schemes.get(key(c.getYear(), c.getMonth(), c.getDay())));
        return out;
    }

    private static java.util.Calendar toJava(Calendar c) {
        java.util.Calendar j = java.util.Calendar.getInstance();
        j.clear();
        j.set(c.getYear(), c.getMonth() - 1, c.getDay());
        return j;
    }

    private static Calendar fromJava(java.util.Calendar j) {
        return make(j.get(java.util.Calendar.YEAR), j.get(java.util.Calendar.MONTH) + 1, j.get(java.util.Calendar.DAY_OF_MONTH));
    }

    /** Rows drawn when no week_view class is named: a filled circle on the selected day, a dot under marked days. */
    private static class DefaultWeekView extends WeekView {

        private final android.graphics.Paint dotPaint = new android.graphics.Paint(android.graphics.Paint.ANTI_ALIAS_FLAG);

        DefaultWeekView(Context context) {
            super(context);
            dotPaint.setColor(0xFFE53935);
            mSelectTextPaint.setColor(0xFFFFFFFF);
        }

        @Override
        protected boolean onDrawSelected(android.graphics.Canvas canvas, Calendar calendar, int x, boolean hasScheme) {
            canvas.drawCircle(x + mItemWidth / 2f, mItemHeight / 2f, Math.min(mItemWidth, mItemHeight) / 2f - 4, mSelectedPaint);
            return true;
        }

        @Override
        protected void onDrawScheme(android.graphics.Canvas canvas, Calendar calendar, int x) {
            canvas.drawCircle(x + mItemWidth / 2f, mItemHeight - mItemHeight / 8f, mItemHeight / 16f, dotPaint);
        }

        @Override
        protected void onDrawText(android.graphics.Canvas canvas, Calendar calendar, int x, boolean hasScheme, boolean isSelected) {
            android.graphics.Paint p = isSelected ? mSelectTextPaint
                    : calendar.isCurrentDay() ? mCurDayTextPaint
                    : calendar.isCurrentMonth() ? (hasScheme ? mSchemeTextPaint : mCurMonthTextPaint)
                    : mOtherMonthTextPaint;
            canvas.drawText(String.valueOf(calendar.getDay()), x + mItemWidth / 2f, mTextBaseLine, p);
        }
    }
}
