/*
 * Robolectric tests that drive the app from its main screen to the templates on the Me tab, then
 * check both what the screens show and what the backend server run by AppDriver has stored. Each
 * test creates its users and templates through AppDriver.call. Plans are set by reflection on the
 * server's account store. The app is then started logged in, and each activity it launches is
 * followed in turn. Because the screens load data asynchronously, the tests poll with
 * AppDriver.waitUntil before reading views. The helpers at the end measure and lay out lists, walk
 * view trees for text, and send JSON queries to the server.
 */
package fit.mohot.andriodapp.ui.Template;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import fit.mohot.andriodapp.Adapter.TagKeyWordAdapter;
import fit.mohot.andriodapp.AppDriver;
import fit.mohot.andriodapp.R;
import fit.mohot.andriodapp.ui.ActionGroup.SearchAction.SearchActionActivity;
import fit.mohot.andriodapp.ui.MainActivity;

/**
 * Templates, from the app's start through the Me tab against the backend stand-in.
 * Templates are open to the COACH plan on a Traditional Chinese device (language type 1), so the
 * device here is zh-TW and the tests put their coaches on that plan in the stand-in's store.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "zh-rTW")
public class TemplateJobsTest {

    /**
     * No setPlan call here, so the account keeps the plan the server gave it at creation. The tap
     * on the template row must show the upgrade dialog and open nothing.
     */
    @Test
    public void freeUserGetsTheUpgradeDialogInsteadOfTemplates() {
        MainActivity main = startAs(AppDriver.newUser("Finn", 1));

        openMeRow(main, R.id.template_tv);

        assertTrue(dialogText().contains(main.getString(R.string.up_text_by_my_report3)));
        // getNextStartedActivity returning null shows that the tap started no activity at all.
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    /**
     * This method-level qualifier overrides the class's zh-rTW. The plan is COACH, so the locale
     * is the only difference from the case where templates open.
     */
    @Test
    @Config(qualifiers = "en-rUS")
    public void coachOnAnotherLanguageGetsTheUpgradeDialogToo() {
        JsonObject coach = AppDriver.newUser("Gwen", 1);
        setPlan(coach, "COACH");
        MainActivity main = startAs(coach);

        openMeRow(main, R.id.template_tv);

        assertTrue(dialogText().contains(main.getString(R.string.up_text_by_my_report3)));
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void coachBrowsesAndSearchesTemplates() {
        JsonObject coach = AppDriver.newUser("Tess", 1);
        template(coach, "Leg day", "squat");
        template(coach, "Push day", "bench");
        TemplateActivity templates = openTemplates(coach);
        // The first-template alert is already showing when the templates screen opens, before the
        // list is checked.
        assertTrue(dialogText().contains(templates.getString(R.string.first_template_alert)));
        RecyclerView list = templates.findViewById(R.id.curriculum_context_rv);
        // The list fills asynchronously, and titles() returns an empty list until the template
        // adapter is attached, so the size is polled.
        AppDriver.waitUntil(() -> titles(list).size() == 2);
        // containsAll leaves the display order of the two templates unasserted.
        assertTrue(titles(list).containsAll(List.of("Push day", "Leg day")));

        EditText search = templates.findViewById(R.id.search_et);
        search.setText("squat");
        // The test expects this click on the clear icon to run the search with the typed keyword,
        // narrowing the list to the one template keyworded "squat".
        templates.findViewById(R.id.search_et_clear_iv).performClick();
        AppDriver.waitUntil(() -> titles(list).equals(List.of("Leg day")));

        // This coach has copied nothing, so the copied-templates tab is expected to show the
        // empty-state text.
        templates.findViewById(R.id.mycopy_rb).performClick();
        TextView noData = templates.findViewById(R.id.no_data);
        AppDriver.waitUntil(() -> noData.getVisibility() == View.VISIBLE);
        assertEquals(templates.getString(R.string.no_copy_template_data), noData.getText().toString());

        // The searched keyword was kept and is offered when the search field gets focus.
        search.requestFocus();
        // While the field has focus, the list's adapter is swapped for the keyword adapter, so
        // titles() would return nothing here. clearFocus below comes before the next tab is
        // checked.
        assertTrue(list.getAdapter() instanceof TagKeyWordAdapter);
        assertEquals("squat", ((TextView) row(list, 0).findViewById(R.id.keyword_tv)).getText().toString());
        search.clearFocus();

        // The official tab is expected to list exactly one template from the server's own
        // catalogue.
        templates.findViewById(R.id.offical_rb).performClick();
        AppDriver.waitUntil(() -> titles(list).size() == 1);
        assertTrue(titles(list).get(0).contains("Full body basics"));
    }

    @Test
    public void coachCreatesATemplate() {
        JsonObject coach = AppDriver.newUser("Uma", 1);
        TemplateActivity templates = openTemplates(coach);
        // A new coach has no templates, so the empty-state view is awaited as the sign that
        // loading has finished.
        AppDriver.waitUntil(() -> ((TextView) templates.findViewById(R.id.no_data)).isShown());

        templates.findViewById(R.id.addFloatingActionButton).performClick();
        TemplateCurriculumActivity sheet = AppDriver.follow(templates);
        // The first sheet is left with Back, which must first warn about unsaved changes. A second
        // sheet is then opened from the same button.
        AppDriver.backWarnsThenLeaves(sheet, sheet.getString(R.string.noSaveCurriculumeApp));
        templates.findViewById(R.id.addFloatingActionButton).performClick();
        sheet = AppDriver.follow(templates);
        ((EditText) sheet.findViewById(R.id.title_et)).setText("Core day");
        ((EditText) sheet.findViewById(R.id.memo_et)).setText("planks");
        ((EditText) sheet.findViewById(R.id.keyword_et)).setText("core");
        // Picking the third colour button is expected to be stored as the string "3" in the
        // template's color field.
        sheet.findViewById(R.id.color3_rb).performClick();
        // The menu button saves the sheet and moves on to the action-group screen for the new
        // template.
        menuButton(sheet).performClick();
        TemplateActionGroupActivity groups = AppDriver.awaitNext(sheet);

        // The stored template is read back from the server as the coach, not from the screen.
        JsonArray mine = templatesOf(coach, "myown");
        assertEquals(1, mine.size());
        JsonObject stored = mine.get(0).getAsJsonObject();
        assertEquals("Core day", stored.get("title").getAsString());
        assertEquals("planks", stored.get("note").getAsString());
        assertEquals("core", stored.get("keyword").getAsString());
        assertEquals("3", stored.get("color").getAsString());
        // A non-null data provider is the sign that the action-group screen has loaded. Its action
        // bar title is the template's title.
        AppDriver.waitUntil(() -> groups.getDataProvider() != null);
        assertEquals("Core day", groups.getSupportActionBar().getTitle().toString());
    }

    @Test
    public void coachRenamesThenDeletesATemplate() {
        JsonObject coach = AppDriver.newUser("Vera", 1);
        template(coach, "Old title", "arms");
        TemplateActivity templates = openTemplates(coach);
        RecyclerView list = templates.findViewById(R.id.curriculum_context_rv);
        AppDriver.waitUntil(() -> titles(list).equals(List.of("Old title")));

        // A long click opens the template for editing. peekNextStartedActivity reads the intent
        // without consuming it, so AppDriver.follow can still start it.
        row(list, 0).performLongClick();
        Intent edit = shadowOf(templates).peekNextStartedActivity();
        TemplateCurriculumActivity sheet = AppDriver.follow(templates);
        ((EditText) sheet.findViewById(R.id.title_et)).setText("New title");
        menuButton(sheet).performClick();
        AppDriver.waitUntil(sheet::isFinishing);
        assertEquals("New title", templatesOf(coach, "myown").get(0).getAsJsonObject().get("title").getAsString());
        // Robolectric does not deliver activity results by itself, so the sheet's result code is
        // handed back to the list screen, which then reloads.
        shadowOf(templates).receiveResult(edit, shadowOf(sheet).getResultCode(), null);
        AppDriver.waitUntil(() -> titles(list).equals(List.of("New title")));

        row(list, 0).performLongClick();
        TemplateCurriculumActivity again = AppDriver.follow(templates);
        // Delete asks for confirmation first, and the dialog names the template being deleted.
        again.findViewById(R.id.delete_rb).performClick();
        assertTrue(dialogText().contains("New title"));
        clickText(ShadowDialog.getLatestDialog(), again.getString(android.R.string.ok));
        AppDriver.waitUntil(again::isFinishing);
        assertEquals(0, templatesOf(coach, "myown").size());
    }

    @Test
    public void coachAddsAnActionToATemplate() {
        JsonObject coach = AppDriver.newUser("Wade", 1);
        String id = template(coach, "Pull day", "back");
        TemplateActivity templates = openTemplates(coach);
        RecyclerView list = templates.findViewById(R.id.curriculum_context_rv);
        AppDriver.waitUntil(() -> titles(list).size() == 1);
        // A plain click opens the template's action groups, unlike the long click that edits it.
        row(list, 0).performClick();
        TemplateActionGroupActivity groups = AppDriver.follow(templates);
        AppDriver.waitUntil(() -> groups.getDataProvider() != null);

        groups.findViewById(R.id.search_fab).performClick();
        SearchActionActivity search = AppDriver.follow(groups);
        // The search view is found by type, not by id, once the activity has built its layout.
        AppDriver.waitUntil(() -> find(search.getWindow().getDecorView(), SearchView.class) != null);
        find(search.getWindow().getDecorView(), SearchView.class).setQuery("row", true);
        ListView results = search.findViewById(R.id.listview);
        AppDriver.waitUntil(() -> results.getAdapter() != null && results.getAdapter().getCount() == 1);
        // Without an explicit measure and layout, the ListView has no size and creates no child
        // views, so getChildAt(0) would return null.
        results.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        results.layout(0, 0, 480, 800);
        results.getChildAt(0).findViewById(R.id.add_action_bt).performClick();

        // Dumbbell row from the catalogue: 10 reps of 12 kg, weighed by its formula 1 as 120 kg.
        AppDriver.waitUntil(() -> groupsOf(coach, id).size() == 1
                && groupsOf(coach, id).get(0).getAsJsonObject().get("calWeight").getAsInt() == 120);
        // The stored group refers to the catalogue action that was added.
        assertEquals("NA0002", groupsOf(coach, id).get(0).getAsJsonObject().get("nornetroActionId").getAsString());
        // The header totals are updated from the new group: the load figure and a count of one
        // action.
        assertEquals("120", ((TextView) groups.findViewById(R.id.title_load_size_TV)).getText().toString());
        assertEquals("1", ((TextView) groups.findViewById(R.id.title_action_size_TV)).getText().toString());

        // The action's picture has a link, which a template's list doesn't open: a tap on it does nothing.
        row(list, 0).performClick();
        TemplateActionGroupActivity again = AppDriver.follow(templates);
        AppDriver.waitUntil(() -> findText(again.getWindow().getDecorView(), "Dumbbell row") != null);
        View row = findText(again.getWindow().getDecorView(), "Dumbbell row");
        // The climb goes from the matched text view up to the row item, the view whose parent is
        // the RecyclerView.
        while (!(row.getParent() instanceof RecyclerView)) {
            row = (View) row.getParent();
        }
        View image = row.findViewById(R.id.action_IV);
        // A down and an up event 80 ms apart and 3 px apart form a tap on the picture rather than
        // a drag.
        long down = SystemClock.uptimeMillis();
        image.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 5, 5, 0));
        image.dispatchTouchEvent(MotionEvent.obtain(down, down + 80, MotionEvent.ACTION_UP, 5, 8, 0));
        AppDriver.waitUntil(() -> true);
        assertNull(shadowOf(again).getNextStartedActivity());
    }

    @Test
    public void coachCopiesATemplateToMyTemplates() {
        JsonObject coach = AppDriver.newUser("Xena", 1);
        template(coach, "Sprint day", "run");
        TemplateActivity templates = openTemplates(coach);
        RecyclerView list = templates.findViewById(R.id.curriculum_context_rv);
        AppDriver.waitUntil(() -> titles(list).size() == 1);

        // The copy link opens a choice dialog, and picking my_template copies the template into
        // the coach's own copies.
        row(list, 0).findViewById(R.id.copy_tv).performClick();
        clickText(ShadowDialog.getLatestDialog(), templates.getString(R.string.my_template));

        // The copy is made on the server asynchronously, so the mycopy search is polled until it
        // returns one template.
        AppDriver.waitUntil(() -> templatesOf(coach, "mycopy").size() == 1);
        assertEquals("Sprint day", templatesOf(coach, "mycopy").get(0).getAsJsonObject().get("title").getAsString());
        templates.findViewById(R.id.mycopy_rb).performClick();
        AppDriver.waitUntil(() -> titles(list).equals(List.of("Sprint day")));
    }

    @Test
    public void coachSendsATemplateToATrainee() {
        JsonObject coach = AppDriver.newUser("Yuri", 1);
        JsonObject trainee = AppDriver.newUser("Zoe", 0);
        // The coach requests the trainee as a student, and the trainee confirms. This relation is
        // what puts the trainee into the recipient list of the copy screen.
        AppDriver.call("POST", "/relations/request/student", coach.get("token").getAsString(), "{\"myOwnerId\":\""
                + id(coach) + "\",\"studentOwnerId\":\"" + id(trainee) + "\"}");
        AppDriver.call("POST", "/relations/confirm", trainee.get("token").getAsString(), "{\"myOwnerId\":\"" + id(coach)
                + "\",\"otherOwnerId\":\"" + id(trainee) + "\",\"type\":\"REQUEST_AS_COACH\",\"state\":\"yes\"}");
        template(coach, "Mobility", "hips");
        TemplateActivity templates = openTemplates(coach);
        RecyclerView list = templates.findViewById(R.id.curriculum_context_rv);
        AppDriver.waitUntil(() -> titles(list).size() == 1);

        row(list, 0).findViewById(R.id.copy_tv).performClick();
        clickText(ShadowDialog.getLatestDialog(), templates.getString(R.string.copy_to_other_buddy));
        CopyTemplateActivity send = AppDriver.follow(templates);
        // The relation created above should make the trainee the only row, at position 0.
        AppDriver.waitUntil(() -> send.recyclerView.getAdapter() != null);
        View zoe = row(send.recyclerView, 0);
        assertEquals("Zoe", ((TextView) zoe.findViewById(R.id.trainer_name_tv)).getText().toString());
        ((CheckBox) zoe.findViewById(R.id.fucking_check_box)).performClick();
        send.findViewById(R.id.send_data_bt).performClick();

        AppDriver.waitUntil(send::isFinishing);
        JsonArray copied = templatesOf(trainee, "mycopy");
        assertEquals(1, copied.size());
        assertEquals("Mobility", copied.get(0).getAsJsonObject().get("title").getAsString());
        // Sending to a trainee adds the copy to the trainee's templates only, not to the coach's.
        assertEquals(0, templatesOf(coach, "mycopy").size());
    }

    // ------------------------------------------------------------------ helpers

    private static String id(JsonObject user) {
        return user.get("userId").getAsString();
    }

    /** A template of the user's on the stand-in, as the template screen creates it. */
    private static String template(JsonObject user, String title, String keyword) {
        // Posts a Template-type worksheet with fixed colour, schedule and unit fields. It returns
        // the new worksheet's id from the response, which groupsOf uses later. Title and keyword
        // are placed into the JSON text as given.
        return AppDriver.call("POST", "/worksheets/templates", user.get("token").getAsString(), "{\"ownerId\":\"" + id(user)
                + "\",\"createBy\":\"" + id(user) + "\",\"coach\":\"" + id(user) + "\",\"title\":\"" + title + "\",\"note\":\" \",\"keyword\":\""
                + keyword + "\",\"color\":\"1\",\"scheduleDate\":\"1970-01-01\",\"scheduleAt\":\"00:00\",\"workSheetType\":\"Template\","
                + "\"system\":\"metric_system\"}").getAsJsonObject("workSheet").get("id").getAsString();
    }

    /** The user's templates in a mode (myown, mycopy), asked of the stand-in as the user. */
    private static JsonArray templatesOf(JsonObject user, String mode) {
        // The mode value selects which of the user's templates the server returns, and the result
        // is its workSheets array.
        return AppDriver.call("POST", "/worksheets/templates/search", user.get("token").getAsString(),
                "{\"ownerId\":\"" + id(user) + "\",\"mode\":\"" + mode + "\"}").getAsJsonArray("workSheets");
    }

    private static JsonArray groupsOf(JsonObject user, String workSheetId) {
        // Fetches one worksheet by id and returns the action groups of the first entry in the
        // response's workSheets array.
        return AppDriver.call("GET", "/worksheets/" + workSheetId, user.get("token").getAsString(), null)
                .getAsJsonArray("workSheets").get(0).getAsJsonObject().getAsJsonArray("actionGroups");
    }

    /** Starts the app as a COACH-plan user and opens the templates from the Me tab. */
    private static TemplateActivity openTemplates(JsonObject coach) {
        // The plan is set before startAs, so the app sees the COACH plan from the moment the user
        // logs in.
        setPlan(coach, "COACH");
        MainActivity main = startAs(coach);
        openMeRow(main, R.id.template_tv);
        return AppDriver.follow(main);
    }

    /** Sets the user's plan on the backend stand-in's store, as the plan's seller would (test only). */
    private static void setPlan(JsonObject user, String subType) {
        try {
            // Reflection reaches the server's store field and its accounts map, which is keyed by
            // the user's id.
            Object store = field(AppDriver.server(), "store");
            Object account = ((Map<?, ?>) field(store, "accounts")).get(id(user));
            java.lang.reflect.Field f = account.getClass().getDeclaredField("subType");
            f.setAccessible(true);
            // The write is made while holding the store's monitor, so it is ordered with any
            // server code that also locks the store.
            synchronized (store) {
                f.set(account, subType);
            }
        } catch (ReflectiveOperationException e) {
            // Any reflection failure, such as a renamed field, fails the test instead of being
            // ignored.
            throw new AssertionError(e);
        }
    }

    private static Object field(Object owner, String name) throws ReflectiveOperationException {
        // getDeclaredField searches only the runtime class itself, so a field inherited from a
        // superclass would throw NoSuchFieldException.
        java.lang.reflect.Field f = owner.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(owner);
    }

    private static MainActivity startAs(JsonObject user) {
        // The login has to come first, so the app starts straight into the logged-in main screen.
        AppDriver.logIn(user);
        return AppDriver.startApp();
    }

    /** Goes to the Me tab (page 4) and taps the row. */
    private static void openMeRow(MainActivity main, int rowId) {
        ((ViewPager) main.findViewById(R.id.guide_viewPager)).setCurrentItem(4, false);
        // The Me page may not exist until the pager switches to it, so the row is polled until it
        // is present and visible.
        AppDriver.waitUntil(() -> main.findViewById(rowId) != null && main.findViewById(rowId).isShown());
        main.findViewById(rowId).performClick();
        AppDriver.waitUntil(() -> true);
    }

    /** The save / create button of a template sheet's menu. */
    private static View menuButton(TemplateCurriculumActivity sheet) {
        // menu_tv sits in the action bar rather than in the content view, so it is looked up from
        // the decor view once the menu has been inflated.
        AppDriver.waitUntil(() -> sheet.getWindow().getDecorView().findViewById(R.id.menu_tv) != null);
        return sheet.getWindow().getDecorView().findViewById(R.id.menu_tv);
    }

    /** The titles of the template rows shown (none while the list is empty or loading). */
    private static List<String> titles(RecyclerView list) {
        List<String> out = new ArrayList<>();
        // With no adapter, or with another adapter such as the keyword list, the result is empty
        // rather than a failure.
        if (!(list.getAdapter() instanceof fit.mohot.andriodapp.Adapter.TemplateListAdapter)) {
            return out;
        }
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            out.add(((TextView) row(list, i).findViewById(R.id.title_tv)).getText().toString());
        }
        return out;
    }

    private static View row(RecyclerView list, int position) {
        // A 4000 px tall layout makes the RecyclerView bind a holder for every row in these short
        // lists. findViewHolderForAdapterPosition returns null for a position that was not laid
        // out.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 4000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String dialogText() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Fails at once if no dialog has been created or the latest one was already dismissed.
        assertNotNull(dialog);
        assertTrue(dialog.isShowing());
        StringBuilder out = new StringBuilder();
        texts(dialog.getWindow().getDecorView(), out);
        return out.toString();
    }

    private static void texts(View view, StringBuilder out) {
        if (view instanceof TextView) {
            // Each text is followed by a newline, so contains() checks can match a whole message.
            out.append(((TextView) view).getText()).append('\n');
        }
        // The tree is walked depth-first, collecting the texts of nested layouts such as the
        // title, message and buttons.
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
        // Both conditions are required: the full text must match exactly, and the view must be
        // shown, so hidden views with the same text are skipped.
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
        // Returns the first match in depth-first pre-order, which can be the starting view itself.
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
}
