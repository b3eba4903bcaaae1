/*
 * Covers work sheet jobs through the UI. Each test seeds users and sheets, starts the app as one
 * user and acts on the class tab, day screen, sheet editor, and the copy and share dialogs. It
 * then checks what was stored with GET requests through AppDriver.call: day fetches a day's sheets
 * and byId fetches one sheet. After each action, AppDriver.follow yields the activity it started,
 * and most steps wait on a condition before the next one. Views are located by text: row finds a
 * list card, clickText an exact TextView, and clickInDialog the newest shown dialog holding a
 * text. The seeding and tapping helpers come from CurriculumCalendarTest, which in turn uses
 * openDay and row from here.
 */
package fit.mohot.andriodapp.ui.Curriculum;

import static fit.mohot.andriodapp.ui.Curriculum.CurriculumCalendarTest.click;
import static fit.mohot.andriodapp.ui.Curriculum.CurriculumCalendarTest.coach;
import static fit.mohot.andriodapp.ui.Curriculum.CurriculumCalendarTest.id;
import static fit.mohot.andriodapp.ui.Curriculum.CurriculumCalendarTest.sheet;
import static fit.mohot.andriodapp.ui.Curriculum.CurriculumCalendarTest.tapDay;
import static fit.mohot.andriodapp.ui.Curriculum.CurriculumCalendarTest.text;
import static fit.mohot.andriodapp.ui.Curriculum.CurriculumCalendarTest.texts;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;

import fit.mohot.andriodapp.AppDriver;
import fit.mohot.andriodapp.R;
import fit.mohot.andriodapp.ui.ActionGroup.ActionGroupActivity;
import fit.mohot.andriodapp.ui.MainActivity;

import com.wx.wheelview.widget.WheelView;

/** Making, editing, deleting, copying and sharing work sheets. */
@RunWith(RobolectricTestRunner.class)
public class WorkSheetJobsTest {

    /**
     * The quick-create button on the class tab opens the editor for a sheet of the user's own.
     * After saving, exactly one sheet exists today, typed "Self" and created by the user.
     */
    @Test
    public void quickCreateMakesTodaysOwnSheet() {
        JsonObject me = AppDriver.newUser("Tia", 0);
        MainActivity main = start(me);

        main.findViewById(R.id.fast_create_worksheet_bt).performClick();
        CurriculumActivity sheet = AppDriver.follow(main);
        ((EditText) sheet.findViewById(R.id.title_et)).setText("Quick");
        save(sheet);

        // Today's day of month is queried because the quick-created sheet is expected on today.
        JsonObject made = only(day(me, Calendar.getInstance().get(Calendar.DAY_OF_MONTH)));
        assertEquals("Quick", made.get("title").getAsString());
        assertEquals("Self", made.get("workSheetType").getAsString());
        assertEquals(id(me), made.get("createBy").getAsString());
    }

    @Test
    public void addOnADayKeepsMemoTimeColourAndDefaultTitle() {
        JsonObject me = AppDriver.newUser("Tia", 0);
        MainActivity main = start(me);
        NewCurriculumByDayActivity day = openDay(main, 3);

        day.findViewById(R.id.add_fab).performClick();
        CurriculumActivity sheet = AppDriver.follow(day);
        // Backing out of a fresh editor first warns with the noSaveCurriculumeApp text and then
        // leaves. The second editor opened from add_fab is the one that gets saved.
        AppDriver.backWarnsThenLeaves(sheet, sheet.getString(R.string.noSaveCurriculumeApp));
        day.findViewById(R.id.add_fab).performClick();
        sheet = AppDriver.follow(day);
        ((EditText) sheet.findViewById(R.id.memo_et)).setText("Bring water");
        // The time row opens a dialog with two wheels. Per the assertion below, selections 9 and 1
        // give the time "09:30".
        sheet.findViewById(R.id.time_ll).performClick();
        Dialog wheels = ShadowDialog.getLatestDialog();
        ((WheelView<?>) wheels.findViewById(R.id.mWheelView1)).setSelection(9);
        ((WheelView<?>) wheels.findViewById(R.id.mWheelView2)).setSelection(1);
        // A condition that is already true, passed as a pause between setting the wheels and
        // pressing OK.
        AppDriver.waitUntil(() -> true);
        // OK is found by its exact text inside the wheel dialog's decor view.
        clickText(wheels.getWindow().getDecorView(), sheet.getString(android.R.string.ok));
        sheet.findViewById(R.id.color4_rb).performClick();
        save(sheet);

        // The title field was never filled, so the stored title is expected to be the def_title
        // string. color4_rb is expected to store colour "4".
        JsonObject made = only(day(me, 3));
        assertEquals(sheet.getString(R.string.def_title), made.get("title").getAsString());
        assertEquals("Bring water", made.get("note").getAsString());
        assertEquals("09:30", made.get("scheduleAt").getAsString());
        assertEquals("4", made.get("color").getAsString());
    }

    /**
     * In trainee mode, the quick-create button opens SelectTraineeActivity instead of the editor.
     * The sheet saved after picking "Tia" belongs to her, is typed "Coach" and is created by the
     * coach.
     */
    @Test
    public void coachQuickCreatesForAPickedTrainee() {
        JsonObject coach = AppDriver.newUser("Cody", 1);
        JsonObject trainee = AppDriver.newUser("Tia", 0);
        coach(coach, trainee);
        MainActivity main = start(coach);

        main.findViewById(R.id.switch_sb).performClick();
        main.findViewById(R.id.fast_create_worksheet_bt).performClick();
        SelectTraineeActivity pick = AppDriver.follow(main);
        AppDriver.waitUntil(() -> AppDriver.visibleText(pick).contains("Tia"));
        click(pick.findViewById(R.id.swipe_target), "Tia");
        CurriculumActivity sheet = AppDriver.follow(pick);
        ((EditText) sheet.findViewById(R.id.title_et)).setText("For Tia");
        save(sheet);

        JsonObject made = only(day(trainee, Calendar.getInstance().get(Calendar.DAY_OF_MONTH)));
        assertEquals("For Tia", made.get("title").getAsString());
        assertEquals("Coach", made.get("workSheetType").getAsString());
        assertEquals(id(coach), made.get("createBy").getAsString());
    }

    @Test
    public void longPressEditsTheSheetsInfo() {
        JsonObject me = AppDriver.newUser("Tia", 0);
        // The user is both coach and owner here, so the seeded sheet is typed "Self".
        String sheetId = sheet(me, me, "Legs", 3).get("id").getAsString();
        MainActivity main = start(me);
        NewCurriculumByDayActivity day = openDay(main, 3);
        AppDriver.waitUntil(() -> AppDriver.visibleText(day).contains("Legs"));

        // A long press on the card opens the editor on the existing sheet. menu_tv is pressed
        // directly and the editor finishing is awaited, rather than using save, which requires
        // ActionGroupActivity to be started.
        row(day, "Legs").performLongClick();
        CurriculumActivity sheet = AppDriver.follow(day);
        AppDriver.waitUntil(() -> sheet.findViewById(R.id.menu_tv) != null);
        ((EditText) sheet.findViewById(R.id.title_et)).setText("Legs and core");
        sheet.findViewById(R.id.color6_rb).performClick();
        sheet.findViewById(R.id.menu_tv).performClick();
        AppDriver.waitUntil(sheet::isFinishing);

        JsonObject stored = byId(me, sheetId);
        assertEquals("Legs and core", stored.get("title").getAsString());
        assertEquals("6", stored.get("color").getAsString());
    }

    /**
     * Delete asks for confirmation. After OK, the editor should finish with result code 1, and
     * fetching the sheet by id should return an empty workSheets array.
     */
    @Test
    public void deleteRemovesTheSheet() {
        JsonObject me = AppDriver.newUser("Tia", 0);
        String sheetId = sheet(me, me, "Legs", 3).get("id").getAsString();
        MainActivity main = start(me);
        NewCurriculumByDayActivity day = openDay(main, 3);
        AppDriver.waitUntil(() -> AppDriver.visibleText(day).contains("Legs"));

        row(day, "Legs").performLongClick();
        CurriculumActivity sheet = AppDriver.follow(day);
        sheet.findViewById(R.id.delete_rb).performClick();
        clickInDialog(sheet.getString(android.R.string.ok));
        AppDriver.waitUntil(sheet::isFinishing);

        assertEquals(1, shadowOf(sheet).getResultCode());
        assertEquals(0, AppDriver.call("GET", "/worksheets/" + sheetId, me.get("token").getAsString(), null)
                .getAsJsonArray("workSheets").size());
    }

    @Test
    public void helpTrainersAreRemovedAndAddedThenSaved() {
        JsonObject me = AppDriver.newUser("Tia", 0);
        JsonObject ann = AppDriver.newUser("Ann", 1);
        JsonObject cody = AppDriver.newUser("Cody", 1);
        coach(cody, me);
        // Ann is made a help coach through the raw helpCoach field. Cody is related as coach so he
        // can be offered on the add screen.
        String sheetId = sheet(me, me, "Legs", 3, "\"helpCoach\":[\"" + id(ann) + "\"]").get("id").getAsString();
        MainActivity main = start(me);
        NewCurriculumByDayActivity day = openDay(main, 3);
        AppDriver.waitUntil(() -> AppDriver.visibleText(day).contains("Legs"));
        row(day, "Legs").performLongClick();
        CurriculumActivity sheet = AppDriver.follow(day);

        sheet.findViewById(R.id.trainer_ll).performClick();
        HelpTrainerListActivity helpers = AppDriver.follow(sheet);
        row(helpers, "Ann").findViewById(R.id.delete_bt).performClick();
        // The confirm button's text is remove formatted with help_trainer, so the lookup uses the
        // same formatted string.
        clickInDialog(sheet.getString(R.string.remove, sheet.getString(R.string.help_trainer)));
        helpers.findViewById(R.id.add_fab).performClick();
        AddHelpTrainerActivity add = AppDriver.follow(helpers);
        AppDriver.waitUntil(() -> AppDriver.visibleText(add).contains("Cody"));
        // On the add screen, Cody's row's delete_bt is the control pressed to add him.
        row(add, "Cody").findViewById(R.id.delete_bt).performClick();
        // Finishing both screens directly leaves the editor, whose menu_tv then saves the helper
        // list; exactly Cody's id should remain in helpCoach.
        add.finish();
        helpers.finish();
        sheet.findViewById(R.id.menu_tv).performClick();
        AppDriver.waitUntil(sheet::isFinishing);

        JsonArray helpCoach = byId(me, sheetId).getAsJsonArray("helpCoach");
        assertEquals(1, helpCoach.size());
        assertEquals(id(cody), helpCoach.get(0).getAsString());
    }

    @Test
    public void copyToAnotherDateThenMove() {
        JsonObject me = AppDriver.newUser("Tia", 0);
        String sheetId = sheet(me, me, "Legs", 3).get("id").getAsString();
        MainActivity main = start(me);
        NewCurriculumByDayActivity day = openDay(main, 3);
        AppDriver.waitUntil(() -> AppDriver.visibleText(day).contains("Legs"));

        // The copy action with other_date opens CopyCurriculumActivity. Copying to day 10 keeps
        // that screen open. Moving to day 12 then finishes it with result code 1.
        row(day, "Legs").findViewById(R.id.copy_tv).performClick();
        clickInDialog(day.getString(R.string.other_date));
        CopyCurriculumActivity copy = AppDriver.follow(day);
        tapDay(copy.findViewById(R.id.calendar_view), 10);
        clickInDialog(copy.getString(R.string.copy));
        // The copy on day 10 must be stored before day 12 is tapped for the move.
        AppDriver.waitUntil(() -> day(me, 10).size() == 1);
        tapDay(copy.findViewById(R.id.calendar_view), 12);
        clickInDialog(copy.getString(R.string.move));
        AppDriver.waitUntil(copy::isFinishing);

        assertEquals(1, shadowOf(copy).getResultCode());
        assertEquals("Legs", only(day(me, 10)).get("title").getAsString());
        // The moved sheet keeps its id on day 12 and day 3 ends empty. Day 10 holds a separate
        // sheet titled "Legs".
        assertEquals(sheetId, only(day(me, 12)).get("id").getAsString());
        assertEquals(0, day(me, 3).size());
    }

    /**
     * In trainee mode, copy_to_other_trainee goes through SelectTraineeActivity. The copy on Ann's
     * day 10 should keep the title and name the coach as createBy.
     */
    @Test
    public void coachCopiesATraineesSheetToAnotherTrainee() {
        JsonObject coach = AppDriver.newUser("Cody", 1);
        JsonObject tia = AppDriver.newUser("Tia", 0);
        JsonObject ann = AppDriver.newUser("Ann", 0);
        coach(coach, tia);
        coach(coach, ann);
        sheet(coach, tia, "Legs", 3);
        MainActivity main = start(coach);
        main.findViewById(R.id.switch_sb).performClick();
        AppDriver.waitUntil(() -> main.getString(R.string.student).equals(text(main, R.id.trainer_list_title_text)));
        NewCurriculumByDayActivity day = openDay(main, 3);
        AppDriver.waitUntil(() -> AppDriver.visibleText(day).contains("Legs"));

        row(day, "Legs").findViewById(R.id.copy_tv).performClick();
        clickInDialog(day.getString(R.string.copy_to_other_trainee));
        SelectTraineeActivity pick = AppDriver.follow(day);
        AppDriver.waitUntil(() -> AppDriver.visibleText(pick).contains("Ann"));
        click(pick.findViewById(R.id.swipe_target), "Ann");
        CopyCurriculumActivity copy = AppDriver.follow(pick);
        tapDay(copy.findViewById(R.id.calendar_view), 10);
        clickInDialog(copy.getString(R.string.copy));
        AppDriver.waitUntil(() -> day(ann, 10).size() == 1);

        JsonObject made = only(day(ann, 10));
        assertEquals("Legs", made.get("title").getAsString());
        assertEquals(id(coach), made.get("createBy").getAsString());
    }

    /**
     * From the coach's month, copy_to_me puts his own "Run" on the trainee's day 8, with the
     * trainee as createBy.
     */
    @Test
    public void copyACoachsOwnSheetToMe() {
        JsonObject me = AppDriver.newUser("Tia", 0);
        JsonObject cody = AppDriver.newUser("Cody", 1);
        coach(cody, me);
        sheet(cody, me, "Legs", 3);
        sheet(cody, cody, "Run", 5);
        MainActivity main = start(me);
        OtherCurriculumMainActivity his = CurriculumCalendarTest.openCoachsMonth(main, 3, "Legs");
        tapDay(his.findViewById(R.id.calendarView), 5);
        NewCurriculumByDayActivity day = AppDriver.follow(his);
        AppDriver.waitUntil(() -> AppDriver.visibleText(day).contains("Run"));

        row(day, "Run").findViewById(R.id.copy_tv).performClick();
        clickInDialog(day.getString(R.string.copy_to_me));
        CopyCurriculumActivity copy = AppDriver.follow(day);
        tapDay(copy.findViewById(R.id.calendar_view), 8);
        clickInDialog(copy.getString(R.string.copy));
        AppDriver.waitUntil(() -> day(me, 8).size() == 1);

        JsonObject made = only(day(me, 8));
        assertEquals("Run", made.get("title").getAsString());
        assertEquals(id(me), made.get("createBy").getAsString());
    }

    /**
     * Sharing with a link stores the entered URL as the sheet's videoUrl. It also starts a chooser
     * whose wrapped intent carries share_url followed by the sheet id as EXTRA_TEXT.
     */
    @Test
    public void shareWithAYouTubeLinkOpensTheChooser() {
        JsonObject me = AppDriver.newUser("Tia", 0);
        String sheetId = sheet(me, me, "Legs", 3).get("id").getAsString();
        MainActivity main = start(me);
        NewCurriculumByDayActivity day = openDay(main, 3);
        AppDriver.waitUntil(() -> AppDriver.visibleText(day).contains("Legs"));

        row(day, "Legs").findViewById(R.id.share_tv).performClick();
        clickInDialog(day.getString(R.string.add_youtube));
        Dialog link = ShadowDialog.getLatestDialog();
        ((EditText) find(link.getWindow().getDecorView(), EditText.class)).setText("https://youtu.be/abc");
        clickInDialog(day.getString(R.string.send));
        AppDriver.waitUntil(() -> shadowOf(day).peekNextStartedActivity() != null);

        // getNextStartedActivity takes the intent off the queue, unlike the
        // peekNextStartedActivity used in the wait.
        android.content.Intent chooser = shadowOf(day).getNextStartedActivity();
        assertEquals(android.content.Intent.ACTION_CHOOSER, chooser.getAction());
        android.content.Intent shared = chooser.getParcelableExtra(android.content.Intent.EXTRA_INTENT);
        assertEquals(day.getString(R.string.share_url) + sheetId, shared.getStringExtra(android.content.Intent.EXTRA_TEXT));
        assertEquals("https://youtu.be/abc", byId(me, sheetId).get("videoUrl").getAsString());
    }

    /**
     * Native graphics mode gives Bitmap real pixel data, so the compress call below writes an
     * actual PNG for the upload.
     */
    @Test
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
    public void shareWithAPhotoUploadsItThenOpensTheChooser() throws Exception {
        JsonObject me = AppDriver.newUser("Tia", 0);
        String sheetId = sheet(me, me, "Legs", 3).get("id").getAsString();
        MainActivity main = start(me);
        NewCurriculumByDayActivity day = openDay(main, 3);
        AppDriver.waitUntil(() -> AppDriver.visibleText(day).contains("Legs"));
        // Storage read and write permissions are granted before sharing, so the app already holds
        // them when the photo is picked.
        shadowOf(day.getApplication()).grantPermissions(android.Manifest.permission.READ_EXTERNAL_STORAGE,
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE);

        row(day, "Legs").findViewById(R.id.share_tv).performClick();
        clickInDialog(day.getString(R.string.add_photo));
        // The photo pick is an ACTION_GET_CONTENT intent, and its result is supplied by hand
        // below.
        android.content.Intent gallery = shadowOf(day).getNextStartedActivity();
        assertEquals(android.content.Intent.ACTION_GET_CONTENT, gallery.getAction());
        // A real 40 by 30 PNG is written to the cache dir and handed back as a file Uri in the
        // result intent.
        java.io.File photo = new java.io.File(day.getCacheDir(), "picked.png");
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(photo)) {
            android.graphics.Bitmap.createBitmap(40, 30, android.graphics.Bitmap.Config.ARGB_8888)
                    .compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(day).receiveResult(gallery, Activity.RESULT_OK, new android.content.Intent().setData(android.net.Uri.fromFile(photo)));
        // After the pick, the day screen starts a crop activity. It is started for real, and its
        // own result code and intent are fed back to the day screen.
        android.content.Intent crop = shadowOf(day).getNextStartedActivity();
        Activity cropper = AppDriver.start(crop);
        shadowOf(day).receiveResult(crop, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());
        // Each poll advances the main looper by 100 ms so delayed posts can run, until the chooser
        // intent appears.
        AppDriver.waitUntil(() -> {
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            return shadowOf(day).peekNextStartedActivity() != null;
        });

        assertEquals(android.content.Intent.ACTION_CHOOSER, shadowOf(day).getNextStartedActivity().getAction());
        String picture = byId(me, sheetId).get("shareImageUrl").getAsString();
        // The stored shareImageUrl must answer HTTP 200, showing the upload exists where the sheet
        // points.
        assertEquals(200, ((java.net.HttpURLConnection) new java.net.URL(picture).openConnection()).getResponseCode());
    }

    // helpers

    /** The first view of the class under the view. */
    static View find(View view, Class<?> cls) {
        // Depth-first preorder search: the view itself is returned if it is an instance of cls,
        // otherwise the first match among its descendants. Visibility is not checked, and null
        // means no match.
        if (cls.isInstance(view)) {
            return view;
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = find(group.getChildAt(i), cls);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    static MainActivity start(JsonObject user) {
        AppDriver.logIn(user);
        MainActivity main = AppDriver.startApp();
        // A non-empty hours_tv is taken as the sign that the main screen has loaded.
        AppDriver.waitUntil(() -> !text(main, R.id.hours_tv).isEmpty());
        return main;
    }

    /** Taps the day on the class tab's calendar and waits for the day screen's add button to settle. */
    static NewCurriculumByDayActivity openDay(Activity main, int dayOfMonth) {
        // Taps the activity's R.id.calendar view. The wait is for the day screen's ViewPager to
        // have an adapter.
        tapDay(main.findViewById(R.id.calendar), dayOfMonth);
        NewCurriculumByDayActivity day = AppDriver.follow(main);
        AppDriver.waitUntil(() -> ((androidx.viewpager.widget.ViewPager) day.findViewById(R.id.viewpager)).getAdapter() != null);
        return day;
    }

    /** Presses the save / create button of the work sheet screen and waits for the request to end. */
    static void save(CurriculumActivity sheet) {
        // menu_tv is awaited because the editor may not have it when first followed.
        AppDriver.waitUntil(() -> sheet.findViewById(R.id.menu_tv) != null);
        sheet.findViewById(R.id.menu_tv).performClick();
        // The wait ends once an activity start is queued or the editor is finishing. The assertion
        // then needs a queued start for ActionGroupActivity. A save that only finishes leaves
        // nothing to peek, and the assertion line throws.
        AppDriver.waitUntil(() -> shadowOf(sheet).peekNextStartedActivity() != null || sheet.isFinishing());
        assertEquals(ActionGroupActivity.class.getName(), shadowOf(sheet).peekNextStartedActivity().getComponent().getClassName());
    }

    /** The card of the day list that shows the text. */
    static View row(Activity day, String text) {
        // Row mode is searched from the activity window's decor view.
        View found = find(day.getWindow().getDecorView(), text, true);
        if (found == null) {
            throw new AssertionError("no card shows " + text);
        }
        return found;
    }

    /** The deepest list row (a child of a RecyclerView) or, with rows false, the TextView showing the text. */
    private static View find(View view, String text, boolean rows) {
        // A view that is not VISIBLE, and everything under it, is skipped.
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        // In row mode, a RecyclerView's own children are checked before descending. So a row of
        // the first list reached depth-first wins over a row of a list nested inside it. A row
        // matches when its texts contain the text as a substring. If no row matches, the search
        // continues into the list's children.
        if (view instanceof androidx.recyclerview.widget.RecyclerView && rows) {
            androidx.recyclerview.widget.RecyclerView list = (androidx.recyclerview.widget.RecyclerView) view;
            for (int i = 0; i < list.getChildCount(); i++) {
                if (texts(list.getChildAt(i)).contains(text)) {
                    return list.getChildAt(i);
                }
            }
        }
        // Outside row mode, only a TextView whose whole text equals the text matches, not a
        // substring.
        if (!rows && view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = find(group.getChildAt(i), text, rows);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    static void clickText(View root, String text) {
        View found = find(root, text, false);
        if (found == null) {
            throw new AssertionError("nothing shows " + text);
        }
        found.performClick();
        // A condition that is already true, passed right after the click.
        AppDriver.waitUntil(() -> true);
    }

    /** Clicks the text in the newest shown dialog that has it. */
    static void clickInDialog(String text) {
        // Dialogs are scanned from the end of getShownDialogs, so the newest one holding the text
        // is used. isShowing skips dialogs that have since closed.
        java.util.List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        for (int i = dialogs.size() - 1; i >= 0; i--) {
            Dialog d = dialogs.get(i);
            if (d.isShowing() && find(d.getWindow().getDecorView(), text, false) != null) {
                clickText(d.getWindow().getDecorView(), text);
                return;
            }
        }
        throw new AssertionError("no dialog shows " + text);
    }

    /** The user's sheets on a day of this month, as the stand-in holds them. */
    static JsonArray day(JsonObject owner, int dayOfMonth) {
        Calendar c = Calendar.getInstance();
        // The month and year come from the current clock, with 1 added to the 0-based
        // Calendar.MONTH. The request carries the owner's token.
        return AppDriver.call("GET", "/worksheets/day?ownerId=" + id(owner) + "&day=" + dayOfMonth + "&month=" + (c.get(Calendar.MONTH) + 1)
                + "&year=" + c.get(Calendar.YEAR), owner.get("token").getAsString(), null).getAsJsonArray("workSheets");
    }

    static JsonObject only(JsonArray sheets) {
        // Fails unless exactly one sheet came back, then returns it as an object.
        assertEquals(1, sheets.size());
        return sheets.get(0).getAsJsonObject();
    }

    static JsonObject byId(JsonObject user, String sheetId) {
        // Looks up a sheet by id with the user's token and applies the same one-sheet check.
        return only(AppDriver.call("GET", "/worksheets/" + sheetId, user.get("token").getAsString(), null).getAsJsonArray("workSheets"));
    }
}
