/*
 * Runs the report, finish-history and pie-chart screens under Robolectric, reached from
 * MainActivity's Me tab, over sheets that each test creates and signs through AppDriver's HTTP
 * calls. Every stored sheet has the same fixed content, so each chart value has a known expected
 * number: two sets of calWeight 100 give 200 per sheet, split 140 back and 60 arm. The plan-gated
 * report views are reached after setPlan writes "COACH" into the account record on AppDriver's
 * server by reflection, before the app starts. Free users instead run into upgrade dialogs. The
 * remaining helpers wait for fragments and chart data, read chart entries, and walk view trees to
 * find, tap or read dialog and picker views.
 */
package fit.mohot.andriodapp.ui.Report;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.github.mikephil.charting.charts.CombinedChart;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.PieEntry;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.LocalDate;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import fit.mohot.andriodapp.AppDriver;
import fit.mohot.andriodapp.IntentObject.CurriculumData;
import fit.mohot.andriodapp.IntentObject.SendToCommendActivityData;
import fit.mohot.andriodapp.R;
import fit.mohot.andriodapp.model.ActionGroup;
import fit.mohot.andriodapp.ui.ActionBase.ActionHistoryActivity;
import fit.mohot.andriodapp.ui.ActionGroup.ActionGroupActivity;
import fit.mohot.andriodapp.ui.ActionGroup.CommentActivity;
import fit.mohot.andriodapp.ui.ActionGroup.PieChartActivity;
import fit.mohot.andriodapp.ui.Curriculum.CopyCurriculumActivity;
import fit.mohot.andriodapp.ui.MainActivity;
import fit.mohot.andriodapp.ui.MyData.FinishHistoryActivity;

/**
 * Reports and charts, from the app's start through the Me tab, over work sheets the
 * user finished on the backend stand-in. Each stored sheet has one "Dumbbell row" group of two
 * sets of 100 kg (70 % back, 30 % arm, machine type Hpull, RPE 3, 10 reps) and 7.5 cal each.
 */
@RunWith(RobolectricTestRunner.class)
public class ReportJobsTest {

    @Test
    public void freeUserWithFewFinishedSheetsGetsTheUpgradeDialog() {
        // User type 0 with a single finished sheet. The Report row then shows an upgrade dialog
        // whose text is formatted with "7", and no activity is started.
        JsonObject user = AppDriver.newUser("Rita", 0);
        finishedSheet(user, LocalDate.now());
        MainActivity main = startAs(user);

        openMeRow(main, R.id.report_tv);

        assertTrue(dialogText().contains(main.getString(R.string.up_text_by_my_report, "7")));
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void freeUserWithEightSheetsSeesTheWeekButNotTheMonth() {
        JsonObject user = AppDriver.newUser("Ron", 0);
        // i % 3 spreads the eight sheets over today, yesterday and two days ago (days 0, 1, 2, 0,
        // 1, 2, 0, 1).
        for (int i = 0; i < 8; i++) {
            finishedSheet(user, LocalDate.now().minusDays(i % 3));
        }
        MainActivity main = startAs(user);
        openMeRow(main, R.id.report_tv);
        ReportMainActivity report = AppDriver.follow(main);
        Fragment week = reportPage(report, 1);
        waitForBars(week);

        // For this free user the month button brings up a second upgrade dialog instead of the
        // month page.
        report.findViewById(R.id.month_bt).performClick();
        AppDriver.waitUntil(() -> true);

        assertTrue(dialogText().contains(report.getString(R.string.up_text_by_my_report2)));
        Fragment shown = report.getSupportFragmentManager().findFragmentById(R.id.report_frame);
        // The fragment in report_frame still carries the week maximum as its "max" argument, and
        // the week chart keeps its seven bars.
        assertEquals(report.getResources().getInteger(R.integer.report_week_max), shown.getArguments().getInt("max"));
        assertEquals(7, bars(week).size());
        assertTrue(((CompoundButton) report.findViewById(R.id.week_bt)).isChecked()); // the tabs show the range shown
        assertFalse(((CompoundButton) report.findViewById(R.id.month_bt)).isChecked());
    }

    @Test
    public void weeklyAndMonthlyReportChartStoredSheets() {
        JsonObject user = AppDriver.newUser("Cora", 1);
        finishedSheet(user, LocalDate.now());
        finishedSheet(user, LocalDate.now().minusDays(2));
        // With the plan set to COACH, the report opens straight to its pages.
        setPlan(user, "COACH");
        MainActivity main = startAs(user);
        openMeRow(main, R.id.report_tv);
        ReportMainActivity report = AppDriver.follow(main);

        Fragment week = reportPage(report, 1);
        waitForBars(week);
        // The bars run oldest to newest over seven days. Index 6 is today and index 4 is two days
        // back, each 200 (2 sets x 100). Index 5 has no sheet.
        List<BarEntry> bars = bars(week);
        assertEquals(7, bars.size());
        assertEquals(200f, bars.get(6).getY(), 0f);
        assertEquals(0f, bars.get(5).getY(), 0f);
        assertEquals(200f, bars.get(4).getY(), 0f);
        // Across both sheets the muscle pie sums 400, split 70/30 into back 280 and arm 120. The
        // energy line shows 4 sets x 7.5 = 30 cal.
        Map<String, Float> muscle = slices(week.getView().findViewById(R.id.pieChartMuscle));
        assertEquals(280f, muscle.get(report.getString(R.string.back)), 0f);
        assertEquals(120f, muscle.get(report.getString(R.string.arm)), 0f);
        assertEquals("30 " + report.getString(R.string.cal),
                ((TextView) week.getView().findViewById(R.id.show_date_tv)).getText().toString());

        report.findViewById(R.id.month_bt).performClick();
        // Type 2 is the four-week page. Its last bar is the current week holding both sheets, 2 x
        // 200 = 400.
        Fragment month = reportPage(report, 2);
        waitForBars(month);
        List<BarEntry> weeks = bars(month);
        assertEquals(400f, weeks.get(weeks.size() - 1).getY(), 0f);
    }

    @Test
    public void customRangeReportChartsTheChosenDays() {
        JsonObject user = AppDriver.newUser("Dina", 1);
        // Sheets are made for today and three days back. The custom range picked below covers only
        // the last three days, so the older sheet falls outside it.
        finishedSheet(user, LocalDate.now());
        finishedSheet(user, LocalDate.now().minusDays(3));
        setPlan(user, "COACH");
        MainActivity main = startAs(user);
        openMeRow(main, R.id.report_tv);
        ReportMainActivity report = AppDriver.follow(main);
        waitForBars(reportPage(report, 1));

        report.findViewById(R.id.uDef_bt).performClick();
        LocalDate end = LocalDate.now();
        LocalDate start = end.minusDays(2);
        // The end picked first and the start second: the screen puts them in order.
        pickDate(end);
        pickDate(start);

        // The custom page replaces the fragment in report_frame once both dates have been picked.
        AppDriver.waitUntil(() -> report.getSupportFragmentManager().findFragmentById(R.id.report_frame) instanceof ReportUserDefineFragment);
        ReportUserDefineFragment custom = (ReportUserDefineFragment) report.getSupportFragmentManager().findFragmentById(R.id.report_frame);
        AppDriver.waitUntil(() -> custom.weightBarChart.getData() != null);
        // The title joins the ordered dates with "~". The three daily bars start at the empty
        // start day (0) and end at today's 200.
        assertEquals(start + "~" + end, ((TextView) custom.getView().findViewById(R.id.title_date_tv)).getText().toString());
        List<BarEntry> days = ((BarDataSet) custom.weightBarChart.getData().getBarData().getDataSetByIndex(0)).getEntries();
        assertEquals(3, days.size());
        assertEquals(0f, days.get(0).getY(), 0f);
        assertEquals(200f, days.get(2).getY(), 0f);
    }

    @Test
    public void tappingAPieSliceShowsTheActionsBehindIt() {
        JsonObject user = AppDriver.newUser("Esme", 1);
        // The sheet's sets use the "Upress" type, so the movement-type pie has a slice for it.
        finishedSheet(user, LocalDate.now(), "Upress");
        setPlan(user, "COACH");
        MainActivity main = startAs(user);
        openMeRow(main, R.id.report_tv);
        ReportMainActivity report = AppDriver.follow(main);
        Fragment week = reportPage(report, 1);
        waitForBars(week);

        PieChart muscle = week.getView().findViewById(R.id.pieChartMuscle);
        // The first slice's label and value are read before the tap so they can be checked against
        // the detail screen.
        PieEntry first = muscle.getData().getDataSet().getEntryForIndex(0);
        tapFirstSlice(muscle);
        ReportDetailActivity detail = AppDriver.follow(report);

        assertEquals(first.getLabel(), detail.getSupportActionBar().getTitle().toString());
        // The total line shows the slice value cut to an int, padded with spaces, followed by the
        // kg string formatted with an empty argument.
        assertEquals(" " + (int) first.getValue() + " " + detail.getString(R.string.kg, ""),
                ((TextView) detail.findViewById(R.id.total_tv)).getText().toString());
        RecyclerView list = detail.findViewById(R.id.report_RV);
        assertEquals(1, list.getAdapter().getItemCount());
        // The single row is the one action group. Its view button opens that group's history,
        // carrying the NA0002 action id that finishedSheet created.
        row(list, 0).findViewById(R.id.view).performClick();
        Intent history = shadowOf(detail).getNextStartedActivity();
        assertEquals(ActionHistoryActivity.class.getName(), history.getComponent().getClassName());
        assertEquals("NA0002", ((ActionGroup) history.getSerializableExtra("ACTION_GROUP_DATA")).nornetroActionId);

        // The movement types' pie: the upper-press slice lists the same action.
        PieChart types = week.getView().findViewById(R.id.pieChartMT);
        assertEquals(report.getString(R.string.Upress), types.getData().getDataSet().getEntryForIndex(0).getLabel());
        tapFirstSlice(types);
        assertEquals(1, ((RecyclerView) AppDriver.<ReportDetailActivity>follow(report).findViewById(R.id.report_RV)).getAdapter().getItemCount());
    }

    @Test
    public void finishHistoryListsStoredSheetsWithTheirActions() {
        JsonObject user = AppDriver.newUser("Fay", 0);
        // The sheets are created oldest first. The list is expected to show the newest at position
        // 0.
        String older = finishedSheet(user, LocalDate.now().minusDays(1));
        String newest = finishedSheet(user, LocalDate.now());
        MainActivity main = startAs(user);
        openMeRow(main, R.id.finish_history_tv);
        FinishHistoryActivity history = AppDriver.follow(main);
        RecyclerView list = history.findViewById(R.id.swipe_target);
        AppDriver.waitUntil(() -> list.getAdapter() != null);
        assertEquals(2, list.getAdapter().getItemCount());
        View row = row(list, 0);

        // Each control on the row starts its own activity. getNextStartedActivity takes the next
        // recorded intent off Robolectric's queue, so each check reads the intent just fired.
        row.findViewById(R.id.list_item).performClick();
        Intent open = shadowOf(history).getNextStartedActivity();
        assertEquals(ActionGroupActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(newest, ((CurriculumData) open.getSerializableExtra("CURRICULUM_DATA")).workSheet.id);

        row.findViewById(R.id.piechart_tv).performClick();
        assertEquals(PieChartActivity.class.getName(), shadowOf(history).getNextStartedActivity().getComponent().getClassName());

        row.findViewById(R.id.comment_tv).performClick();
        Intent comment = shadowOf(history).getNextStartedActivity();
        assertEquals(CommentActivity.class.getName(), comment.getComponent().getClassName());
        assertEquals(newest, ((SendToCommendActivityData) comment.getSerializableExtra("COMMEND_DATA")).workSheetId);

        // Copy first asks for a date choice. Picking other_date leads to the copy screen with the
        // same sheet.
        row.findViewById(R.id.copy_tv).performClick();
        clickText(ShadowDialog.getLatestDialog(), history.getString(R.string.other_date));
        Intent copy = shadowOf(history).getNextStartedActivity();
        assertEquals(CopyCurriculumActivity.class.getName(), copy.getComponent().getClassName());
        assertEquals(newest, ((CurriculumData) copy.getSerializableExtra("CURRICULUM_DATA")).workSheet.id);

        // Share asks a question first. Answering no starts a chooser whose wrapped intent carries
        // share_url followed by the sheet id.
        row.findViewById(R.id.share_tv).performClick();
        clickText(ShadowDialog.getLatestDialog(), history.getString(R.string.no));
        Intent chooser = shadowOf(history).getNextStartedActivity();
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(history.getString(R.string.share_url) + newest, share.getStringExtra(Intent.EXTRA_TEXT));
        // Checks that the two sheets got distinct ids, so the newest-first checks above compare
        // different sheets.
        assertFalse(older.equals(newest));
    }

    @Test
    public void pieChartOfAFinishedSheetShowsItsWeightsAndEnergy() {
        JsonObject user = AppDriver.newUser("Gil", 0);
        finishedSheet(user, LocalDate.now());
        MainActivity main = startAs(user);
        openMeRow(main, R.id.finish_history_tv);
        FinishHistoryActivity history = AppDriver.follow(main);
        RecyclerView list = history.findViewById(R.id.swipe_target);
        AppDriver.waitUntil(() -> list.getAdapter() != null);
        row(list, 0).findViewById(R.id.piechart_tv).performClick();
        PieChartActivity pie = AppDriver.follow(history);

        // With one sheet, 200 is split into 140 back and 60 arm. The movement-type pie and the
        // aTag pie each put all 200 on one slice; the aTag slice is labelled by the first
        // a_tab_name entry because the group was updated with aTag 0.
        Map<String, Float> muscle = slices(pie.findViewById(R.id.pieChartMuscle));
        assertEquals(2, muscle.size());
        assertEquals(140f, muscle.get(pie.getString(R.string.back)), 0f);
        assertEquals(60f, muscle.get(pie.getString(R.string.arm)), 0f);
        assertEquals(200f, slices(pie.findViewById(R.id.pieChartMT)).get(pie.getString(R.string.Hpull)), 0f);
        assertEquals(200f, slices(pie.findViewById(R.id.pieChartAtag)).get(pie.getResources().getStringArray(R.array.a_tab_name)[0]), 0f);
        // Two sets of 10 reps count 3 s a rep: 1 minute at RPE 3 (intensity 8).
        assertEquals("1", text(pie, R.id.engT0));
        assertEquals("8", text(pie, R.id.engR0));
        assertEquals("8", text(pie, R.id.engVa));
        assertEquals("-", text(pie, R.id.engT1));
    }

    // ------------------------------------------------------------------ helpers

    /** A sheet of the user's, finished on the given day, with one group of two sets (see the class comment). */
    private static String finishedSheet(JsonObject user, LocalDate day) {
        // Hpull is the default movement type; the pie-slice test passes another one.
        return finishedSheet(user, day, "Hpull");
    }

    private static String finishedSheet(JsonObject user, LocalDate day, String wtype) {
        String id = user.get("userId").getAsString();
        String token = user.get("token").getAsString();
        JsonObject ws = AppDriver.call("POST", "/worksheets", token, "{\"ownerId\":\"" + id + "\",\"createBy\":\"" + id
                + "\",\"title\":\"Back day\",\"note\":\"rows\",\"scheduleDate\":\"" + day + "\",\"scheduleAt\":\"10:00\",\"workSheetType\":\"Self\"}")
                .getAsJsonObject("workSheet");
        // One set: 10 reps at 20 kg with RPE 3, muscle shares of 70 and 30, and the precomputed
        // calWeight 100 and calCalorie 7.5 that the charts sum. The same two-set list goes into
        // both actionDataFN and actionDataTG.
        String set = "{\"operation\":10,\"operationUnit\":\"reps\",\"load\":20,\"loadUnit\":\"kg\",\"duration\":0,\"durationUnit\":\"\","
                + "\"rpe\":3,\"muscle\":{\"back\":70,\"arm\":30},\"wtype\":\"" + wtype + "\",\"calWeight\":100,\"calCalorie\":7.5}";
        String sets = "[" + set + "," + set + "]";
        JsonObject group = AppDriver.call("POST", "/actiongroups", token, "{\"workSheetId\":\"" + ws.get("id").getAsString()
                + "\",\"ownerId\":\"" + id + "\",\"createBy\":\"" + id + "\",\"nornetroActionId\":\"NA0002\",\"actionDataFN\":" + sets
                + ",\"actionDataTG\":" + sets + "}").getAsJsonObject("actionGroup");
        // The group is updated with the same sets and aTag 0, which places its weight under the
        // first aTag slice.
        AppDriver.call("POST", "/actiongroups/update", token, "{\"actionGroupId\":\"" + group.get("id").getAsString()
                + "\",\"ownerId\":\"" + id + "\",\"actionDataFN\":" + sets + ",\"actionDataTG\":" + sets + ",\"aTag\":0}");
        // Signing, with the owner as signer, makes this a finished sheet that the reports count.
        AppDriver.call("POST", "/worksheets/sign", token, "{\"workSheetId\":\"" + ws.get("id").getAsString() + "\",\"signId\":\"" + id + "\"}");
        return ws.get("id").getAsString();
    }

    /** Sets the user's plan on the backend stand-in's store, as the plan's seller would (test only). */
    static void setPlan(JsonObject user, String subType) {
        // Reaches the private "store" field of AppDriver.server() and its "accounts" map keyed by
        // user id. The user must already be in that map, or account is null and getClass throws.
        // The write is done while holding the store's monitor, so it cannot interleave with code
        // that synchronizes on the same store. Any reflection failure fails the test as an
        // AssertionError.
        try {
            Object store = field(AppDriver.server(), "store");
            Object account = ((Map<?, ?>) field(store, "accounts")).get(user.get("userId").getAsString());
            java.lang.reflect.Field f = account.getClass().getDeclaredField("subType");
            f.setAccessible(true);
            synchronized (store) {
                f.set(account, subType);
            }
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    private static Object field(Object owner, String name) throws ReflectiveOperationException {
        // getDeclaredField looks only at the runtime class itself, not its superclasses, so the
        // field must be declared there.
        java.lang.reflect.Field f = owner.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(owner);
    }

    private static MainActivity startAs(JsonObject user) {
        // Logging in before starting means the app opens already signed in as this user.
        AppDriver.logIn(user);
        return AppDriver.startApp();
    }

    /** Goes to the Me tab (page 4) and taps the row. */
    private static void openMeRow(MainActivity main, int rowId) {
        ((ViewPager) main.findViewById(R.id.guide_viewPager)).setCurrentItem(4, false);
        // The Me page may not be built or visible right after the switch, so the row is tapped
        // only once it is shown. Passing false to setCurrentItem skips the scroll animation.
        AppDriver.waitUntil(() -> main.findViewById(rowId) != null && main.findViewById(rowId).isShown());
        main.findViewById(rowId).performClick();
        AppDriver.waitUntil(() -> true);
    }

    /** The report page of the window ending today: type 1 a week, 2 four weeks. */
    private static Fragment reportPage(ReportMainActivity report, int type) {
        // A one-slot array lets the lambda hand the match back, since a lambda can only capture
        // effectively final locals. Pages are child fragments of the host in report_frame. A page
        // matches on its "type" argument with "size" 0, and only once its view exists; the search
        // repeats until one does.
        Fragment[] found = new Fragment[1];
        AppDriver.waitUntil(() -> {
            Fragment host = report.getSupportFragmentManager().findFragmentById(R.id.report_frame);
            if (host == null || !host.isAdded()) {
                return false;
            }
            for (Fragment f : host.getChildFragmentManager().getFragments()) {
                if (f instanceof ReportDataFragment && f.getArguments().getInt("type") == type
                        && f.getArguments().getInt("size") == 0 && f.getView() != null) {
                    found[0] = f;
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }

    private static void waitForBars(Fragment page) {
        // The bar chart has no data until the page has loaded its sheets.
        AppDriver.waitUntil(() -> ((ReportDataFragment) page).weightBarChart.getData() != null);
    }

    private static List<BarEntry> bars(Fragment page) {
        // The bar part of the combined chart holds one data set, whose entries the tests compare
        // bar by bar.
        return ((BarDataSet) ((ReportDataFragment) page).weightBarChart.getData().getBarData().getDataSetByIndex(0)).getEntries();
    }

    private static Map<String, Float> slices(PieChart chart) {
        // Labels are used as keys, so two slices with the same label would keep only the later
        // value.
        Map<String, Float> out = new HashMap<>();
        for (PieEntry e : chart.getData().getDataSet().getEntries()) {
            out.put(e.getLabel(), e.getValue());
        }
        return out;
    }

    /** Taps the chart just inside its edge at 12 o'clock, where the first slice starts. */
    private static void tapFirstSlice(PieChart chart) {
        // Worked for a 400 x 300 chart: x = 200 + 2 = 202 and y = 150 - 300 / 4 = 75, a point 2 px
        // right of the vertical centre line. Down and up go to the same point 50 ms apart, so the
        // chart reads them as a tap.
        float x = chart.getWidth() / 2f + 2f;
        float y = chart.getHeight() / 2f - Math.min(chart.getWidth(), chart.getHeight()) / 4f;
        long now = SystemClock.uptimeMillis();
        chart.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        chart.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        AppDriver.waitUntil(() -> true);
    }

    /** Sets the date on the shown date dialog and presses its button. */
    private static void pickDate(LocalDate date) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        DatePicker picker = find(dialog.getWindow().getDecorView(), DatePicker.class);
        // DatePicker months count from 0 while LocalDate's count from 1, so March (3) is passed as
        // 2.
        picker.updateDate(date.getYear(), date.getMonthValue() - 1, date.getDayOfMonth());
        ViewGroup layout = (ViewGroup) picker.getParent();
        // The view right after the picker in its parent is taken as the dialog's button.
        layout.getChildAt(layout.indexOfChild(picker) + 1).performClick();
        AppDriver.waitUntil(() -> true);
    }

    private static View row(RecyclerView list, int position) {
        // An exact 480 x 1600 layout makes the RecyclerView bind the rows that fit. A position
        // outside them has no view holder, and the call then throws.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 1600);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String dialogText() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Fails the test unless a dialog was shown and is still showing.
        assertNotNull(dialog);
        assertTrue(dialog.isShowing());
        StringBuilder out = new StringBuilder();
        texts(dialog.getWindow().getDecorView(), out);
        return out.toString();
    }

    private static void texts(View view, StringBuilder out) {
        if (view instanceof TextView) {
            // Texts are collected depth-first, one per line. Buttons are included because they are
            // TextViews.
            out.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    private static void clickText(Dialog dialog, String text) {
        View view = findText(dialog.getWindow().getDecorView(), text);
        assertNotNull("no \"" + text + "\" in the dialog", view);
        view.performClick();
        AppDriver.waitUntil(() -> true);
    }

    private static View findText(View view, String text) {
        // Only shown views match, so a hidden view with the same text is passed over. The first
        // match in depth-first order is returned.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString()) && view.isShown()) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static <T extends View> T find(View view, Class<T> type) {
        // Returns the first view of the given type in depth-first order, or null if the tree has
        // none.
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static String text(Activity activity, int id) {
        // Throws if the activity has no view with that id or if it is not a TextView.
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
