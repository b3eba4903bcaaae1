/*
 * Turns a Calendar month into the list of Day cells MyCalendarView draws, placing each date by
 * week row and weekday column and adding blank padding cells before the 1st and after the last
 * day. All state is static and shared by every view: today's day number and month key, the
 * selected day, the copied day with its month key, and the per-day schedule map set through
 * setData. A cell's style follows a fixed priority of today, selected, copied, then ordinary.
 * Month keys are the zero-based MONTH followed by YEAR, joined as strings.
 */
package fit.mohot.andriodapp.View.CalendarView;

import fit.mohot.andriodapp.model.CurriculumDataByDay;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 日期 管理类
 *
 */

public class DayManager {

    /**
     * Two-digit day labels; index i is day i + 1, and the same strings are the keys looked up in
     * the schedule map.
     */
    private static String[] dayArray = new String[]{
            "01", "02", "03", "04", "05", "06", "07", "08", "09", "10",
            "11", "12", "13", "14", "15", "16", "17", "18", "19", "20",
            "21", "22", "23", "24", "25", "26", "27", "28", "29", "30", "31"
    };
    /**
     * 1-based day number of today in the shown month, or -1 when another month is shown.
     */
    private static int current = -1;// 当前日期
    /**
     * Keeps today's day number so MyCalendarView can restore current when it returns to today's
     * month.
     */
    private static int tempcurrent = -1;// 当前日期
    public static String currentTime;// 当前日期
    /**
     * 1-based day number; it carries no month, so the same number is highlighted in whichever
     * month is built.
     */
    private static int select = -1;// 被选中的日期
    /**
     * 1-based day number of the copied date, -1 when none; it applies only when copyResTime
     * matches the built month.
     */
    private static int copyRes = -1;// 复制的日期
    public static String copyResTime;// 复制的日期所在月份
    /**
     * Keyed by two-digit day string, each inner map holding that day's entries; kept by reference
     * from setData.
     */
    private static Map<String, Map<String, CurriculumDataByDay>> curriculumDatas;

    private static Set<Integer> normalDays = new HashSet<>();
    static Set<Integer> abnormalDays = new HashSet<>();
    static Set<Integer> restDays = new HashSet<>();

    public static void setCurrentTime(String currentTime) {
        DayManager.currentTime = currentTime;
    }
    public static String getCurrentTime(){
        return currentTime;
    }


    public static int getCopyRes() {
        return copyRes;
    }

    public static void setCopyRes(int copyRes) {
        DayManager.copyRes = copyRes;
    }

    public static String getCopyResTime() {
        return copyResTime;
    }

    public static void setCopyResTime(String copyResTime) {
        DayManager.copyResTime = copyResTime;
    }

    public static void addNomalDays(int day) {
        normalDays.add(day);
    }

    public static void removeNomalDays(int day) {
        normalDays.remove(day);
    }

    public static void addAbnormalDays(int day) {
        abnormalDays.add(day);
    }

    public static void removeAbnormalDays(int day) {
        abnormalDays.remove(day);
    }

    public static void setTempcurrent(int tempcurrent) {
        DayManager.tempcurrent = tempcurrent;
    }
    public static int getTempcurrent(){
        return tempcurrent;
    }

    public static void setCurrent(int current) {
        DayManager.current = current;
    }

    public static void setSelect(int select) {
        DayManager.select = select;
    }

    /**
     * 创建月日期
     */
    public static List<Day> createDayByCalendar(Calendar calendar, int width, int height) {
        // The calendar must already be on the month to build; this method moves its DAY_OF_MONTH
        // and leaves it on the last day.
        List<Day> days = new ArrayList<Day>();// return

        calendar.setFirstDayOfWeek(Calendar.SUNDAY);// 设置一星期从周日开始

        // Integer division: cell width is a seventh of the view width, and cell height splits the
        // height over the month's week rows, e.g. 5 rows of 120 pixels for a 600-pixel view.
        int localwidth = width / 7;
        int localhight = height / calendar.getActualMaximum(Calendar.WEEK_OF_MONTH);
        int day_total = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);// 总天数
        calendar.set(Calendar.DAY_OF_MONTH, 1);// 设置1号
        int week_day = calendar.get(Calendar.DAY_OF_WEEK);// 星期几

        // b works out to the DAY_OF_WEEK value of the 1st, e.g. 4 for a Wednesday, adding blanks
        // at columns 0 to 3; day 1 is added later, so it is drawn over the blank in its own
        // column.
        if (week_day > 1) {
            int tempD = 7 - calendar.get(Calendar.DAY_OF_WEEK);
            int b = 7 - tempD;// 正整数

            for (int i = 0; i < b; i++) {
                Day dateTemp = new Day(localwidth,
                        localhight);
                dateTemp.text = "";
                dateTemp.location_y = 0;
                dateTemp.location_x = i;
                dateTemp.backgroundStyle = 0;
                days.add(dateTemp);
            }
        }
        calendar.getActualMaximum(Calendar.DAY_OF_WEEK);
        for (int i = 0; i < day_total; i++) {
            Day dateTemp = new Day(localwidth,
                    localhight);
            dateTemp.text = (String) dayArray[i];
            //添加日历 上面显示的文字
            if(curriculumDatas != null){
                // Keys must be the zero-padded day strings such as "05".
                if (curriculumDatas.containsKey(dayArray[i])) {
                    Map<String,CurriculumDataByDay> curriculumDataMap= curriculumDatas.get(dayArray[i]);
                    List<String> key = new ArrayList<>(curriculumDataMap.keySet());
                    List<CurriculumDataByDay> curriculumDataByDayList=null;
                    // With two or more entries they are copied into a list ordered by scheduleAt;
                    // with one, the list stays null and case 1 reads the map directly.
                    if(key.size()>1){
                        curriculumDataByDayList=new ArrayList<>();
                        for(String keyStr:key){
                            curriculumDataByDayList.add(curriculumDataMap.get(keyStr));
                        }
                        Collections.sort(curriculumDataByDayList, new Comparator<CurriculumDataByDay>() {
                            @Override
                            public int compare(CurriculumDataByDay curriculumDataByDay, CurriculumDataByDay t1) {
                                return curriculumDataByDay.scheduleAt.compareTo(t1.scheduleAt) ;
                            }
                        });
                    }
                    // 三条以上只取前三条
                    switch (curriculumDataMap.size()) {
                        // More than three entries keep the three earliest by scheduleAt.
                        default:
                            dateTemp.classTV = new String[]{curriculumDataByDayList.get(0).title,curriculumDataByDayList.get(1).title,curriculumDataByDayList.get(2).title};
                            dateTemp.classColor = new int[]{curriculumDataByDayList.get(0).color,curriculumDataByDayList.get(1).color,curriculumDataByDayList.get(2).color};
                            dateTemp.classType = new boolean[]{curriculumDataByDayList.get(0).workSheetType,curriculumDataByDayList.get(1).workSheetType,curriculumDataByDayList.get(2).workSheetType};
                            break;
                        case 2:
                            dateTemp.classTV = new String[]{curriculumDataByDayList.get(0).title,curriculumDataByDayList.get(1).title};
                            dateTemp.classColor = new int[]{curriculumDataByDayList.get(0).color,curriculumDataByDayList.get(1).color};
                            dateTemp.classType = new boolean[]{curriculumDataByDayList.get(0).workSheetType,curriculumDataByDayList.get(1).workSheetType};
                            break;
                        case 1:
                            dateTemp.classTV = new String[]{curriculumDataMap.get(key.get(0)).title};
                            dateTemp.classColor = new int[]{curriculumDataMap.get(key.get(0)).color};
                            dateTemp.classType = new boolean[]{curriculumDataMap.get(key.get(0)).workSheetType};
                            break;
                        case 0:
                            break;
                    }


                }
            }

            // Moves the calendar onto day i + 1 so its week row and weekday give the cell
            // position; with Sunday as first day, Sunday is column 0.
            calendar.set(Calendar.DAY_OF_MONTH, i + 1);
            dateTemp.location_y = calendar.get(Calendar.WEEK_OF_MONTH) - 1;
            dateTemp.location_x = calendar.get(Calendar.DAY_OF_WEEK) - 1;

            // current, select and copyRes are 1-based while i is 0-based; when several match, this
            // order decides, so today wins over a selection.
            if (i == current - 1) {// 如果是当前日期
                dateTemp.backgroundStyle = 3;
                dateTemp.textClor = 0xffea7500;
            } else if (i == select - 1) {// 被选中的日期
                dateTemp.backgroundStyle = 2;
                dateTemp.textClor = 0xff8696a5;
            } else if (i == copyRes - 1 && ( ""+calendar.get(Calendar.MONTH) + calendar.get(Calendar.YEAR)).equals(copyResTime)) {// 如果是复制的日期
                dateTemp.backgroundStyle = 4;
                dateTemp.textClor = 0xff8696a5;
            }  else {
                dateTemp.backgroundStyle = 1;
                dateTemp.textClor = 0xff8696a5;
            }
            days.add(dateTemp);
        }

        // The calendar now sits on the last day; unless that is a Saturday, blanks fill the later
        // columns of the last row. Example: last day Thursday (5) gives a = 2 and blanks at
        // columns 6 and 5.
        if (calendar.get(Calendar.DAY_OF_WEEK) < 7) {
            int a = 7 - calendar.get(Calendar.DAY_OF_WEEK);
            for (int j = a; j > 0; j--) {
                Day dateTemp = new Day(localwidth,
                        localhight);
                dateTemp.text = "";
                dateTemp.location_y = calendar.get(Calendar.WEEK_OF_MONTH) - 1;
                dateTemp.location_x = calendar.get(Calendar.DAY_OF_WEEK) + j - 1;
                dateTemp.backgroundStyle = 0;
                days.add(dateTemp);
            }
        }
        return days;
    }

    /**
     * 添加日历上的数据
     * @param curriculumDatas
     */
    public static void setData(Map curriculumDatas){
        // The raw Map is stored unchecked and must map day strings to maps of CurriculumDataByDay;
        // nothing is redrawn here.
        DayManager.curriculumDatas=curriculumDatas;
    }
}
