/*
 * Drives the app end to end under Robolectric. Each test creates users and work sheets through
 * AppDriver.call, logs one user in, starts MainActivity, then checks what the month calendar,
 * trainer list and day screen show. Setup goes through two helpers: coach files a relation request
 * and its confirmation, and sheet posts a sheet dated in the current month. Every date is built
 * from Calendar.getInstance(), so the tests follow whatever month the clock is in.
 * WorkSheetJobsTest imports the static helpers here, and openCoachsMonth in turn calls that
 * class's openDay and row.
 */
package fit.mohot.andriodapp.ui.Curriculum;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;
import java.util.List;

import fit.mohot.andriodapp.AppDriver;
import fit.mohot.andriodapp.R;
import fit.mohot.andriodapp.View.CalendarView.Day;
import fit.mohot.andriodapp.View.CalendarView.DayManager;
import fit.mohot.andriodapp.ui.MainActivity;

/** The month calendars and the day screen. */
@RunWith(RobolectricTestRunner.class)
public class CurriculumCalendarTest {

    /**
     * The trainee has one sheet from one coach, on day 3. After login, hours_tv should read "1",
     * the list title should be the by-month title and the coach's name should be shown. Only day 3
     * should carry the mark "Legs".
     */
    @Test
    public void myMonthMarksDaysCountsSheetsAndListsCoaches() {
        JsonObject me = AppDriver.newUser("Tia", 0);
        JsonObject coach = AppDriver.newUser("Cody", 1);
        coach(coach, me);
        sheet(coach, me, "Legs", 3);
        AppDriver.logIn(me);
        MainActivity main = AppDriver.startApp();

        // The assertions below read the loaded month, so they come only after hours_tv reaches the
        // expected count.
        AppDriver.waitUntil(() -> "1".equals(text(main, R.id.hours_tv)));
        assertEquals(main.getString(R.string.trainer_list_by_month_title), text(main, R.id.trainer_list_title_text));
        assertTrue(AppDriver.visibleText(main).contains("Cody"));
        assertArrayEquals(new String[]{"Legs"}, marks(3));
    }

    /**
     * The coach logs in, and switch_sb moves the screen to trainee mode. The list title becomes
     * the student string. The calendar keeps the trainee's sheet on day 3 but not the coach's own
     * "Run" on day 4, so hours_tv stays at "1".
     */
    @Test
    public void traineeModeShowsMyTraineesSheetsAndThem() {
        JsonObject coach = AppDriver.newUser("Cody", 1);
        JsonObject trainee = AppDriver.newUser("Tia", 0);
        coach(coach, trainee);
        sheet(coach, trainee, "Legs", 3);
        sheet(coach, coach, "Run", 4);
        AppDriver.logIn(coach);
        MainActivity main = AppDriver.startApp();
        AppDriver.waitUntil(() -> "1".equals(text(main, R.id.hours_tv)));

        main.findViewById(R.id.switch_sb).performClick();
        AppDriver.waitUntil(() -> main.getString(R.string.student).equals(text(main, R.id.trainer_list_title_text)));
        assertEquals("1", text(main, R.id.hours_tv));
        assertTrue(AppDriver.visibleText(main).contains("Tia"));
        assertArrayEquals(new String[]{"Legs"}, marks(3));
        assertNull(marks(4));
    }

    /**
     * With two coaches, both sheets count ("2") and day 5 carries Dana's "Arms". Tapping Cody's
     * row narrows the marks to his sheets, so day 3 shows "Legs" and day 5 becomes null.
     */
    @Test
    public void tappingACoachKeepsOnlyHisSheetsOnTheCalendar() {
        JsonObject me = AppDriver.newUser("Tia", 0);
        JsonObject cody = AppDriver.newUser("Cody", 1);
        JsonObject dana = AppDriver.newUser("Dana", 1);
        coach(cody, me);
        coach(dana, me);
        sheet(cody, me, "Legs", 3);
        sheet(dana, me, "Arms", 5);
        AppDriver.logIn(me);
        MainActivity main = AppDriver.startApp();
        AppDriver.waitUntil(() -> "2".equals(text(main, R.id.hours_tv)));
        assertArrayEquals(new String[]{"Arms"}, marks(5));

        click(main.findViewById(R.id.trainer_list_rv), "Cody");
        assertArrayEquals(new String[]{"Legs"}, marks(3));
        assertNull(marks(5));
    }

    /**
     * Two sheets sit on days 3 and 20. Tapping day 3 must show only that day's "Legs", with
     * add_fab visible on a day opened from the user's own calendar.
     */
    @Test
    public void tappingADayOpensItsSheets() {
        JsonObject me = AppDriver.newUser("Tia", 0);
        JsonObject coach = AppDriver.newUser("Cody", 1);
        coach(coach, me);
        sheet(coach, me, "Legs", 3);
        sheet(coach, me, "Arms", 20);
        AppDriver.logIn(me);
        MainActivity main = AppDriver.startApp();
        AppDriver.waitUntil(() -> "2".equals(text(main, R.id.hours_tv)));

        tapDay(main.findViewById(R.id.calendar), 3);
        NewCurriculumByDayActivity day = AppDriver.follow(main);
        AppDriver.waitUntil(() -> AppDriver.visibleText(day).contains("Legs"));
        assertTrue(!AppDriver.visibleText(day).contains("Arms"));
        assertEquals(View.VISIBLE, day.findViewById(R.id.add_fab).getVisibility());
        // DAY_OF_WEEK runs from 1 (Sunday) to 7, so subtracting 1 gives the 0-based column that
        // weekDots reports. For example, a Wednesday gives 4 - 1 = 3.
        Calendar third = Calendar.getInstance();
        third.set(Calendar.DAY_OF_MONTH, 3);
        // The week strip is polled until it draws a dot. After that, exactly one dot is expected,
        // in the column of day 3's weekday.
        AppDriver.waitUntil(() -> !weekDots(day).isEmpty());
        assertEquals(java.util.Collections.singletonList(third.get(Calendar.DAY_OF_WEEK) - 1), weekDots(day));
    }

    /**
     * The coach's own month is reached from his card. It shows only his "Run" on day 5, not the
     * "Legs" he made for the trainee on day 3. The day screen opened from it hides add_fab.
     */
    @Test
    public void aCoachsCardOpensHisMonthAndItsDays() {
        JsonObject me = AppDriver.newUser("Tia", 0);
        JsonObject cody = AppDriver.newUser("Cody", 1);
        coach(cody, me);
        sheet(cody, me, "Legs", 3);
        sheet(cody, cody, "Run", 5);
        AppDriver.logIn(me);
        MainActivity main = AppDriver.startApp();
        AppDriver.waitUntil(() -> "1".equals(text(main, R.id.hours_tv)));

        OtherCurriculumMainActivity his = openCoachsMonth(main, 3, "Legs");
        assertArrayEquals(new String[]{"Run"}, marks(5));
        assertNull(marks(3));
        tapDay(his.findViewById(R.id.calendarView), 5);
        NewCurriculumByDayActivity day = AppDriver.follow(his);
        AppDriver.waitUntil(() -> AppDriver.visibleText(day).contains("Run"));
        assertEquals(View.GONE, day.findViewById(R.id.add_fab).getVisibility());
    }

    // helpers

    /** The columns (0 = Sunday) of the day screen's week strip that draw a dot. */
    static List<Integer> weekDots(android.app.Activity day) {
        // The first WeekView from com.haibin.calendarview found depth-first under calendarView is
        // taken as the week strip; any later WeekView is ignored.
        View row = WorkSheetJobsTest.find(day.findViewById(R.id.calendarView), com.haibin.calendarview.WeekView.class);
        List<Integer> columns = new java.util.ArrayList<>();
        // Drawing onto a Canvas subclass that records drawCircle calls captures the dots. Each
        // circle's centre x is scaled to a column out of 7: cx 250 on a 700-wide row gives 250 * 7
        // / 700 = 2.5, which the cast makes 2.
        row.draw(new android.graphics.Canvas() {
            @Override
            public void drawCircle(float cx, float cy, float radius, android.graphics.Paint paint) {
                columns.add((int) (cx * 7 / row.getWidth()));
            }
        });
        return columns;
    }

    /**
     * From the class tab: opens the day, taps the coach's picture on the card with the title, then the business
     * card's calendar button; returns the coach's month once it has loaded.
     */
    static OtherCurriculumMainActivity openCoachsMonth(MainActivity main, int dayOfMonth, String title) {
        NewCurriculumByDayActivity day = WorkSheetJobsTest.openDay(main, dayOfMonth);
        AppDriver.waitUntil(() -> AppDriver.visibleText(day).contains(title));
        // The small image on the card with the given title is what opens the coach's card screen.
        WorkSheetJobsTest.row(day, title).findViewById(R.id.title_mini_image_civ).performClick();
        android.app.Activity card = AppDriver.follow(day);
        // A level text beginning with "LV." shows the card has loaded, so only then is its
        // calendar button pressed.
        AppDriver.waitUntil(() -> text(card, R.id.lv_tv).startsWith("LV."));
        card.findViewById(R.id.goto_curriculum_bt).performClick();
        OtherCurriculumMainActivity his = AppDriver.follow(card);
        // A non-empty hours_tv shows the coach's month has loaded before it is returned.
        AppDriver.waitUntil(() -> !text(his, R.id.hours_tv).isEmpty());
        return his;
    }

    /** Taps the day of this month on a month calendar. */
    static void tapDay(View calendar, int day) {
        // The tap lands at the centre of the day's cell in a grid of 7 columns and as many rows as
        // the month has weeks. For example, suppose day 3 is a Tuesday (DAY_OF_WEEK 3) in week 1
        // of a 5-week month drawn 700 by 500. Then x = 2.5 * 700 / 7 = 250 and y = 0.5 * 500 / 5 =
        // 50.
        Calendar c = Calendar.getInstance();
        // Sunday is set as the first day before any field is read. This makes WEEK_OF_MONTH and
        // getActualMaximum count Sunday-started weeks whatever the locale's default is.
        c.setFirstDayOfWeek(Calendar.SUNDAY);
        c.set(Calendar.DAY_OF_MONTH, day);
        int rows = c.getActualMaximum(Calendar.WEEK_OF_MONTH);
        float x = (c.get(Calendar.DAY_OF_WEEK) - 0.5f) * calendar.getMeasuredWidth() / 7;
        float y = (c.get(Calendar.WEEK_OF_MONTH) - 0.5f) * calendar.getMeasuredHeight() / rows;
        long t = SystemClock.uptimeMillis();
        // The coordinates are relative to the calendar, since they go to its own
        // dispatchTouchEvent. A down then an up at the same point and time make a tap. This only
        // hits the right cell once the view has been measured to a non-zero size.
        calendar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        calendar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, y, 0));
    }

    /** The text of every shown TextView under the view. */
    static String texts(View view) {
        StringBuilder out = new StringBuilder();
        // A view that is not VISIBLE adds nothing, and neither do its children, so text in hidden
        // parts never matches.
        if (view.getVisibility() != View.VISIBLE) {
            return "";
        }
        // Button and EditText extend TextView, so their text counts too. Each text ends with a
        // newline, so a search string without one cannot span two views.
        if (view instanceof TextView) {
            out.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                out.append(texts(group.getChildAt(i)));
            }
        }
        return out.toString();
    }

    /** Clicks the row of a list that shows the text. */
    static void click(RecyclerView list, String text) {
        // Only rows the RecyclerView currently holds as children are searched, so an item not laid
        // out is not found. The first row whose texts contain the text as a substring is clicked.
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (texts(row).contains(text)) {
                row.performClick();
                return;
            }
        }
        throw new AssertionError("no row shows " + text);
    }

    /**
     * Casts the view with the id to TextView. This throws if the id is absent or the view is not a
     * TextView.
     */
    static String text(android.app.Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** The coach asks the trainee to be a student and the trainee accepts. */
    static void coach(JsonObject coach, JsonObject trainee) {
        // The request goes with the coach's token and the confirmation with the trainee's, in that
        // order, and both name the coach as myOwnerId. The confirmation's type REQUEST_AS_COACH
        // with state "yes" accepts the request.
        AppDriver.call("POST", "/relations/request/student", coach.get("token").getAsString(),
                "{\"myOwnerId\":\"" + id(coach) + "\",\"studentOwnerId\":\"" + id(trainee) + "\"}");
        AppDriver.call("POST", "/relations/confirm", trainee.get("token").getAsString(),
                "{\"myOwnerId\":\"" + id(coach) + "\",\"otherOwnerId\":\"" + id(trainee) + "\",\"type\":\"REQUEST_AS_COACH\",\"state\":\"yes\"}");
    }

    /** A sheet the coach made for the trainee on the given day of this month. */
    static JsonObject sheet(JsonObject coach, JsonObject owner, String title, int day) {
        // By default the only extra field is a note holding a single space.
        return sheet(coach, owner, title, day, "\"note\":\" \"");
    }

    /** The same with more fields of the sheet's JSON. */
    static JsonObject sheet(JsonObject coach, JsonObject owner, String title, int day, String more) {
        // title and more are spliced into the JSON text unescaped. So title must hold no quote or
        // backslash, and more must be complete members with no leading or trailing comma.
        // workSheetType is "Self" when the coach and owner ids match, and "Coach" otherwise. The
        // sheet is scheduled at 09:00 with colour "2", and the reply's workSheet object is
        // returned.
        return AppDriver.call("POST", "/worksheets", coach.get("token").getAsString(),
                "{\"ownerId\":\"" + id(owner) + "\",\"createBy\":\"" + id(coach) + "\",\"coach\":\"" + id(coach)
                        + "\",\"title\":\"" + title + "\"," + more + ",\"color\":\"2\",\"scheduleAt\":\"09:00\",\"workSheetType\":\"" + (id(coach).equals(id(owner)) ? "Self" : "Coach")
                        + "\",\"scheduleDate\":\""
                        + date(day) + "\"}").getAsJsonObject("workSheet");
    }

    static String id(JsonObject user) {
        return user.get("userId").getAsString();
    }

    static String date(int day) {
        Calendar c = Calendar.getInstance();
        // Builds a yyyy-MM-dd string from the current year and month, zero-padded; Calendar.MONTH
        // is 0-based, hence the + 1. The day is not checked, so it must exist in this month; day 3
        // in the sixth month gives the year followed by "-06-03".
        return String.format("%04d-%02d-%02d", c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1, day);
    }

    /** The titles the month calendar draws on a day of this month. */
    static String[] marks(int day) {
        // The days come straight from DayManager for the current month at a 700 by 500 size, not
        // from a shown calendar. A day's text is matched zero-padded, so day 3 is looked up as
        // "03".
        List<Day> days = DayManager.createDayByCalendar(Calendar.getInstance(), 700, 500);
        for (Day d : days) {
            // Only the first day with matching text is used. The tests treat a null result as no
            // mark on that day.
            if (String.format("%02d", day).equals(d.text)) {
                return d.classTV;
            }
        }
        return null;
    }
}
