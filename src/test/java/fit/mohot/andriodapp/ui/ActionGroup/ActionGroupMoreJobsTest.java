package fit.mohot.andriodapp.ui.ActionGroup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.Menu;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Calendar;
import java.util.Locale;

import fit.mohot.andriodapp.AppDriver;
import fit.mohot.andriodapp.R;
import fit.mohot.andriodapp.View.CalendarView.MyCalendarView;

/** Jobs D14-D26 and U1: what a work sheet opened from the day view offers beyond its action list. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1200dp")
public class ActionGroupMoreJobsTest {

    /** D14: a long-pressed group marked skipped through the menu; the stand-in holds agState 1. */
    @Test
    public void markGroupSkipped() {
        JsonObject ann = AppDriver.newUser("Ann", 0);
        JsonObject sheet = newSheet(ann, "Skip day", "NA0001", "NA0002");
        ActionGroupActivity screen = openSheet(ann, "Skip day");
        longPress(screen, "Dumbbell row");
        menu(screen, R.id.menu_give_up);
        AppDriver.waitUntil(() -> group(stored(ann, sheet), "NA0002").get("agState").getAsInt() == 1);
        assertEquals(0, group(stored(ann, sheet), "NA0001").get("agState").getAsInt());
        assertEquals(screen.getString(R.string.unfinish_toast), ShadowToast.getTextOfLatestToast());
    }

    /** D15: the training-type dialog sets aTag on the selected group. */
    @Test
    public void setTrainingTypeTag() {
        JsonObject ann = AppDriver.newUser("Ann", 0);
        JsonObject sheet = newSheet(ann, "Type day", "NA0001", "NA0002");
        ActionGroupActivity screen = openSheet(ann, "Type day");
        longPress(screen, "Push-up");
        menu(screen, R.id.menu_a_tag);
        ShadowDialog.getLatestDialog().findViewById(R.id.type3_button).performClick();
        AppDriver.waitUntil(() -> group(stored(ann, sheet), "NA0001").get("aTag").getAsInt() == 3);
        assertEquals(0, group(stored(ann, sheet), "NA0002").get("aTag").getAsInt());
    }

    // ---- helpers ----

    /** A sheet for today owned by the user, with one group of each action given (two sets of 10 x 12 kg). */
    private static JsonObject newSheet(JsonObject user, String title, String... actions) {
        String today = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(Calendar.getInstance().getTime());
        String token = user.get("token").getAsString();
        JsonObject sheet = AppDriver.call("POST", "/worksheets", token, "{\"ownerId\":\"" + user.get("userId").getAsString()
                + "\",\"title\":\"" + title + "\",\"scheduleDate\":\"" + today + "\",\"scheduleAt\":\"08:00\",\"note\":\" \"}")
                .getAsJsonObject("workSheet");
        String set = "{\"id\":0,\"operation\":10,\"operationUnit\":\"reps\",\"load\":12,\"loadUnit\":\"kg\",\"duration\":0,"
                + "\"durationUnit\":\"\",\"restTime\":60,\"rpe\":3}";
        for (String action : actions) {
            AppDriver.call("POST", "/actiongroups", token, "{\"workSheetId\":\"" + sheet.get("id").getAsString()
                    + "\",\"nornetroActionId\":\"" + action + "\",\"actionDataFN\":[" + set + "," + set.replace("\"id\":0", "\"id\":1") + "]}");
        }
        return sheet;
    }

    /** A group of the stored sheet by its action. */
    private static JsonObject group(JsonObject sheet, String action) {
        for (com.google.gson.JsonElement g : sheet.getAsJsonArray("actionGroups")) {
            if (action.equals(g.getAsJsonObject().get("nornetroActionId").getAsString())) {
                return g.getAsJsonObject();
            }
        }
        throw new AssertionError("no group of " + action);
    }

    /** Holds a finger on the group's row long enough for a long press (which selects it), then lifts it. */
    private static void longPress(Activity screen, String actionName) {
        View row = findText(screen.getWindow().getDecorView(), actionName);
        if (row == null) {
            throw new AssertionError(actionName + " not shown in\n" + AppDriver.visibleText(screen));
        }
        while (!(row.getParent() instanceof RecyclerView)) {
            row = (View) row.getParent();
        }
        RecyclerView list = (RecyclerView) row.getParent();
        float x = row.getLeft() + row.getWidth() / 2f;
        float y = row.getTop() + row.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        int timeout = ViewConfiguration.getLongPressTimeout();
        // Frames wait for the clock while the finger is down: the drag that a long press starts scrolls on every frame.
        ShadowChoreographer.setPaused(true);
        try {
            list.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(timeout + 5));
            list.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
        } finally {
            ShadowChoreographer.setPaused(false);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps a shown item of the screen's toolbar menu. */
    private static void menu(Activity screen, int id) {
        Menu menu = ((Toolbar) screen.findViewById(R.id.toolbar)).getMenu();
        assertTrue("menu item not shown", menu.findItem(id).isVisible());
        menu.performIdentifierAction(id, 0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** What the stand-in holds for the sheet now, as the owner reads it. */
    private static JsonObject stored(JsonObject user, JsonObject sheet) {
        return AppDriver.call("GET", "/worksheets/" + sheet.get("id").getAsString(), user.get("token").getAsString(), null)
                .getAsJsonArray("workSheets").get(0).getAsJsonObject();
    }

    /** From the app's start: the class tab's calendar, today's cell, the day view, the sheet's card. */
    private static ActionGroupActivity openSheet(JsonObject user, String title) {
        AppDriver.logIn(user);
        Activity main = AppDriver.startApp();
        MyCalendarView calendar = main.findViewById(R.id.calendar);
        AppDriver.waitUntil(() -> calendar.getWidth() > 0 && calendar.isShown());
        tapToday(calendar);
        Activity day = AppDriver.follow(main);
        AppDriver.waitUntil(() -> findText(day.getWindow().getDecorView(), title) != null);
        View row = findText(day.getWindow().getDecorView(), title);
        while (!(row.getParent() instanceof RecyclerView)) {
            row = (View) row.getParent();
        }
        row.performClick();
        return AppDriver.follow(day);
    }

    private static void tapToday(MyCalendarView calendar) {
        Calendar today = Calendar.getInstance();
        today.setFirstDayOfWeek(Calendar.SUNDAY);
        int weeks = today.getActualMaximum(Calendar.WEEK_OF_MONTH);
        float x = (today.get(Calendar.DAY_OF_WEEK) - 1 + 0.5f) * calendar.getWidth() / 7f;
        float y = (today.get(Calendar.WEEK_OF_MONTH) - 1 + 0.5f) * calendar.getHeight() / weeks;
        long now = SystemClock.uptimeMillis();
        calendar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        calendar.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    /** The first shown TextView under root whose text is exactly the given one. */
    static TextView findText(View root, String text) {
        if (!root.isShown()) {
            return null;
        }
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString().trim())) {
            return (TextView) root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                TextView found = findText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
