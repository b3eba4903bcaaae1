/*
 * Robolectric tests that drive the work-sheet screen the way a user would, then read back what the
 * backend stored. Each test makes a user and sheets through AppDriver.call, reaches the sheet
 * through openSheet (calendar, today's cell, the day view, the sheet's card), and acts on it with
 * touches, toolbar items and dialog clicks. After each UI step the main looper is idled so posted
 * work runs; checks whose answers come back from the backend later wait inside
 * AppDriver.waitUntil. Every activity started goes through open(), which records its controller in
 * the static OPENED list, and closeScreens destroys those screens after each test, latest first.
 */
package fit.mohot.andriodapp.ui.ActionGroup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.os.Vibrator;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import fit.mohot.andriodapp.AppDriver;
import fit.mohot.andriodapp.R;
import fit.mohot.andriodapp.View.CalendarView.MyCalendarView;
import fit.mohot.andriodapp.View.FloatView;
import fit.mohot.andriodapp.ui.WebView.WebViewActivity;

/** What a work sheet opened from the day view offers beyond its action list. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1200dp")
public class ActionGroupMoreJobsTest {

    /** A long-pressed group marked skipped through the menu; the stand-in holds agState 1. */
    @Test
    public void markGroupSkipped() {
        // The returned user JSON carries the token and userId that the helpers below read for
        // every backend call.
        JsonObject ann = AppDriver.newUser("Ann", 0);
        JsonObject sheet = newSheet(ann, "Skip day", "NA0001", "NA0002");
        ActionGroupActivity screen = openSheet(ann, "Skip day");
        // The checks below read the result back under NA0002, so the row shown as Dumbbell row is
        // that action's group.
        longPress(screen, "Dumbbell row");
        menu(screen, R.id.menu_give_up);
        // stored() fetches the sheet again on every poll, so the wait ends only once the backend
        // holds the new state.
        AppDriver.waitUntil(() -> group(stored(ann, sheet), "NA0002").get("agState").getAsInt() == 1);
        // The unselected group keeps agState 0, so the menu item acted on the selected row alone.
        assertEquals(0, group(stored(ann, sheet), "NA0001").get("agState").getAsInt());
        assertEquals(screen.getString(R.string.unfinish_toast), ShadowToast.getTextOfLatestToast());
    }

    /** The training-type dialog sets aTag on the selected group. */
    @Test
    public void setTrainingTypeTag() {
        JsonObject ann = AppDriver.newUser("Ann", 0);
        JsonObject sheet = newSheet(ann, "Type day", "NA0001", "NA0002");
        ActionGroupActivity screen = openSheet(ann, "Type day");
        // The later checks read NA0001, so Push-up is that action's group.
        longPress(screen, "Push-up");
        menu(screen, R.id.menu_a_tag);
        // The third type button is checked below to set aTag to exactly 3.
        ShadowDialog.getLatestDialog().findViewById(R.id.type3_button).performClick();
        AppDriver.waitUntil(() -> group(stored(ann, sheet), "NA0001").get("aTag").getAsInt() == 3);
        assertEquals(0, group(stored(ann, sheet), "NA0002").get("aTag").getAsInt());
    }

    /** A new colour tag made in the tag screen lands on the selected group and in the sheet's tag list. */
    @Test
    public void colourTagSelectedGroup() {
        JsonObject ann = AppDriver.newUser("Ann", 0);
        JsonObject sheet = newSheet(ann, "Tag day", "NA0001", "NA0002");
        ActionGroupActivity screen = openSheet(ann, "Tag day");
        longPress(screen, "Dumbbell row");
        menu(screen, R.id.menu_tag);
        // The tag item started a new screen; open() builds it from the intent that was captured.
        Activity tags = open(screen);
        EditText name = tags.findViewById(R.id.add_tag_ET);
        // The field gets focus before its text, as a finger would give it; the next assertion then
        // requires the add button to be shown.
        name.requestFocus();
        name.setText("Heavy");
        assertTrue(tags.findViewById(R.id.add_tag_buttonIV).isShown());
        tags.findViewById(R.id.add_tag_buttonIV).performClick();
        // The third colour button in the dialog is checked below as tagColor 3.
        ShadowDialog.getLatestDialog().findViewById(R.id.color3_rb).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The new tag name has to show up in the sheet screen's own view tree, which means the tag
        // screen's result has reached the group list.
        AppDriver.waitUntil(() -> findText(screen.getWindow().getDecorView(), "Heavy") != null);
        assertEquals("Heavy", tagOf(group(stored(ann, sheet), "NA0002")).get("tagName").getAsString());
        assertEquals(3, tagOf(group(stored(ann, sheet), "NA0002")).get("tagColor").getAsInt());
        // An untagged group still has a tag object, with an empty name, so tagOf never returns
        // null for it here.
        assertEquals("", tagOf(group(stored(ann, sheet), "NA0001")).get("tagName").getAsString());
        // Besides the group's own tag, the new tag is added to the sheet's tags array as its first
        // entry.
        assertEquals("Heavy", stored(ann, sheet).getAsJsonArray("tags").get(0).getAsJsonObject().get("tagName").getAsString());
    }

    /** The bottom menu's switch shows the floating bubble; its timer counts the rest down, vibrates and closes. */
    @Test
    public void restTimerFromFloatingBubble() {
        JsonObject ann = AppDriver.newUser("Ann", 0);
        newSheet(ann, "Timer day", "NA0002");
        ActionGroupActivity screen = openSheet(ann, "Timer day");
        // The bottom button opens the bottom menu; the idle lets it lay out before its switch is
        // looked up.
        screen.findViewById(R.id.bottom_bl_IV).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The switch is found under the screen's decor view, where the bottom menu is shown.
        screen.getWindow().getDecorView().findViewById(R.id.float_sb).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The bubble is added through the application's window manager, outside the activity's
        // view tree, so it is looked for among the views that shadow holds.
        ShadowWindowManagerImpl windows = (ShadowWindowManagerImpl) shadowOf((WindowManager) screen.getApplicationContext().getSystemService(Context.WINDOW_SERVICE));
        View bubble = null;
        // The last FloatView in the list is kept, which is the most recently added one.
        for (View v : windows.getViews()) {
            if (v instanceof FloatView) {
                bubble = v;
            }
        }
        assertTrue("no bubble", bubble != null && bubble.getVisibility() == View.VISIBLE);
        // The bubble has no RecyclerView parent, so tap sends down and up to the bubble itself, at
        // its centre.
        tap(bubble);
        Dialog timer = ShadowDialog.getLatestDialog();
        TextView shown = timer.findViewById(R.id.timerTextView);
        // The dialog opens at thirty seconds and the bubble hides while it is open.
        assertEquals("00:30", shown.getText().toString());
        assertEquals(View.GONE, bubble.getVisibility());
        timer.findViewById(R.id.startpauseBtn).performClick();
        // The first tick appears at once on start, with no time passing on the looper.
        assertEquals("00:29", shown.getText().toString());
        // Ten and a half seconds on the clock give ten more one-second ticks: 29 - 10 = 19. The
        // extra half second keeps the check off the exact moment of a tick.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10500));
        assertEquals("00:19", shown.getText().toString());
        // Twenty more seconds carry the 19 left to 00:00. At zero the dialog closes, the bubble
        // shows again and the vibrator is run for 500 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20));
        assertEquals("00:00", shown.getText().toString());
        assertTrue(!timer.isShowing());
        assertEquals(View.VISIBLE, bubble.getVisibility());
        assertEquals(500, shadowOf((Vibrator) screen.getApplication().getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
    }

    /** In the tag list a tag is deleted (the groups wearing it lose it) and another added; the stand-in holds the new list. */
    @Test
    public void editTagList() {
        JsonObject ann = AppDriver.newUser("Ann", 0);
        JsonObject sheet = newSheet(ann, "Tags day", "NA0001");
        // A second group is made directly on the backend with a tag Warm of colour 3, so the tag
        // list has an entry whose deletion can be seen on a group.
        AppDriver.call("POST", "/actiongroups", ann.get("token").getAsString(), "{\"workSheetId\":\"" + sheet.get("id").getAsString()
                + "\",\"nornetroActionId\":\"NA0002\",\"tagName\":\"Warm\",\"tagColor\":3,\"actionDataFN\":[" + SET + "]}");
        ActionGroupActivity screen = openSheet(ann, "Tags day");
        screen.findViewById(R.id.bottom_bl_IV).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The third entry of the bottom menu list, found by its label, opens the tag screen.
        clickListItem(screen.getWindow().getDecorView(), screen.getString(R.string.action_bottom_menu3));
        Activity tags = open(screen);
        View warm = findText(tags.getWindow().getDecorView(), "Warm");
        // From the Warm label, walk up to the row that owns a buttonIV, the row's delete control.
        while (warm.findViewById(R.id.buttonIV) == null) {
            warm = (View) warm.getParent();
        }
        warm.findViewById(R.id.buttonIV).performClick();
        // The confirmation dialog's OK button carries out the delete.
        clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), tags.getString(android.R.string.ok));
        // Deleting a tag leaves the group wearing it with tagName "" rather than removing its tag
        // object.
        AppDriver.waitUntil(() -> "".equals(tagOf(group(stored(ann, sheet), "NA0002")).get("tagName").getAsString()));
        EditText name = tags.findViewById(R.id.add_tag_ET);
        name.requestFocus();
        name.setText("Cool");
        tags.findViewById(R.id.add_tag_buttonIV).performClick();
        // The fifth colour button gives the new tag the tagColor 5 checked below.
        ShadowDialog.getLatestDialog().findViewById(R.id.color5_rb).performClick();
        // The backend's tag list is checked only after the screen is left with back: exactly one
        // entry, Cool, so Warm is gone.
        tags.onBackPressed();
        AppDriver.waitUntil(() -> stored(ann, sheet).getAsJsonArray("tags").size() == 1
                && "Cool".equals(stored(ann, sheet).getAsJsonArray("tags").get(0).getAsJsonObject().get("tagName").getAsString()));
        assertEquals(5, stored(ann, sheet).getAsJsonArray("tags").get(0).getAsJsonObject().get("tagColor").getAsInt());
    }

    /** A group's history (from its header row) lists a past record; copying it in replaces the group's sets. */
    @Test
    public void copyPastRecordFromGroupHistory() {
        JsonObject ann = AppDriver.newUser("Ann", 0);
        // A sheet seven days back whose NA0002 group holds a single set of 8 reps at 20 kg,
        // distinct from SET's two sets of 10 at 12 kg.
        JsonObject past = newSheet(ann, "Past day", -7, "{\"id\":0,\"operation\":8,\"operationUnit\":\"reps\",\"load\":20,\"loadUnit\":\"kg\","
                + "\"duration\":0,\"durationUnit\":\"\",\"restTime\":90,\"rpe\":4}", "NA0002");
        JsonObject sheet = newSheet(ann, "History day", "NA0002");
        ActionGroupActivity screen = openSheet(ann, "History day");
        // Tapping the row's header goes through the RecyclerView at the row's centre and shows the
        // option to merge from history.
        tap(row(screen, "Dumbbell row"));
        clickText(screen.getWindow().getDecorView(), screen.getString(R.string.merge_history_actions));
        Activity history = open(screen);
        ExpandableListView list = history.findViewById(R.id.swipe_target);
        // The history list loads after opening, so the wait is for an adapter with two groups.
        AppDriver.waitUntil(() -> list.getExpandableListAdapter() != null && list.getExpandableListAdapter().getGroupCount() == 2);
        // Clicking flat position 1 expands the second group, whose first child carries the copy
        // button.
        list.performItemClick(list.getChildAt(1), 1, list.getItemIdAtPosition(1));
        shadowOf(Looper.getMainLooper()).idle();
        // getPackedPositionForChild(1, 0) is the first child of group 1; getChildAt counts visible
        // children, so the flat position lines up only while the list shows from its top.
        clickText(list.getChildAt(list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(1, 0))), history.getString(R.string.copy_action));
        clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), history.getString(android.R.string.ok));
        // The history screen finishes once the copy is confirmed.
        AppDriver.waitUntil(history::isFinishing);
        com.google.gson.JsonArray sets = group(stored(ann, sheet), "NA0002").getAsJsonArray("_actionDataFN");
        // The copy replaces the group's two sets with the past record's one set: load 20 and 8
        // reps.
        assertEquals(1, sets.size());
        assertEquals(20, sets.get(0).getAsJsonObject().get("load").getAsInt());
        assertEquals(8, sets.get(0).getAsJsonObject().get("operation").getAsInt());
        assertEquals(screen.getString(R.string.coped_action), ShadowToast.getTextOfLatestToast());
        // The past sheet still has its own single set afterwards.
        assertEquals(1, group(stored(ann, past), "NA0002").getAsJsonArray("_actionDataFN").size());
    }

    /** An action's link (given by the stand-in's catalogue) opens in the app's web view. */
    @Test
    public void openActionLink() {
        JsonObject ann = AppDriver.newUser("Ann", 0);
        newSheet(ann, "Link day", "NA0002");
        ActionGroupActivity screen = openSheet(ann, "Link day");
        View image = row(screen, "Dumbbell row").findViewById(R.id.action_IV);
        // A hand-made tap on the action image, with a 3 px move and 80 ms between down and up,
        // well under the long-press timeout.
        long down = SystemClock.uptimeMillis();
        image.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 5, 5, 0));
        image.dispatchTouchEvent(MotionEvent.obtain(down, down + 80, MotionEvent.ACTION_UP, 5, 8, 0));
        Activity web = open(screen);
        assertEquals(WebViewActivity.class, web.getClass());
        WebView page = findView(web.getWindow().getDecorView(), WebView.class);
        // The URL comes from the action data the backend serves for Dumbbell row.
        assertEquals("https://example.com/actions/dumbbell-row", shadowOf(page).getLastLoadedUrl());
    }

    /** The header takes a picked photo through the crop screen to the stand-in, and then opens it in the viewer. */
    @Test
    public void titlePhotoPickCropUploadView() throws Exception {
        JsonObject ann = AppDriver.newUser("Ann", 0);
        JsonObject sheet = newSheet(ann, "Photo day", "NA0002");
        ActionGroupActivity screen = openSheet(ann, "Photo day");
        // Permissions are granted before the header tap; the check right after it expects the
        // picker intent to be the next activity started.
        shadowOf(screen.getApplication()).grantPermissions(android.Manifest.permission.READ_EXTERNAL_STORAGE,
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE, android.Manifest.permission.CAMERA);
        screen.findViewById(R.id.image_title_layout).performClick();
        Intent pick = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        // The gallery answers with a content address of a 1600 x 900 picture.
        Bitmap bitmap = Bitmap.createBitmap(1600, 900, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLUE);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
        // Any content address would do, as long as the same Uri is registered and then returned as
        // the pick result.
        Uri photo = Uri.parse("content://com.android.providers.media.documents/document/image%3A7");
        // The content resolver shadow hands these PNG bytes to the app when it opens the picked
        // Uri.
        shadowOf(screen.getContentResolver()).registerInputStream(photo, new ByteArrayInputStream(png.toByteArray()));
        // The picker's answer goes to the screen that started it, which then starts the crop
        // screen.
        shadowOf(screen).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(photo));
        // open() builds the crop screen from its intent, and returnResult passes the crop result
        // back to the sheet screen, which goes on to upload.
        returnResult(screen, open(screen));
        AppDriver.waitUntil(() -> stored(ann, sheet).has("shareImageUrl"));
        String url = stored(ann, sheet).get("shareImageUrl").getAsString();
        // The uploaded picture is downloaded from the address the backend stored on the sheet.
        HttpURLConnection image = (HttpURLConnection) new URL(url).openConnection();
        Bitmap uploaded = BitmapFactory.decodeStream(image.getInputStream());
        // The upload must be at most 1200 px wide and exactly 16:9: for example 1200 x 675 passes,
        // because 1200 * 9 = 10800 = 675 * 16.
        assertTrue(uploaded.getWidth() <= 1200 && uploaded.getWidth() * 9 == uploaded.getHeight() * 16);
        AppDriver.waitUntil(() -> screen.findViewById(R.id.header).isShown());
        screen.findViewById(R.id.image_title_layout).performClick();
        Intent view = shadowOf(screen).getNextStartedActivity();
        assertEquals(ShowTitleImageViewActivity.class.getName(), view.getComponent().getClassName());
        // The viewer receives a local file path in the URL extra, and that file must not be empty.
        assertTrue(new File(view.getStringExtra("URL")).length() > 0);
    }

    /** Finishing signs the sheet with energy values computed from its sets (a skipped group left out). */
    @Test
    public void finishSheetWithComputedEnergy() {
        JsonObject ann = AppDriver.newUser("Ann", 0);
        JsonObject sheet = newSheet(ann, "Finish day", "NA0001", "NA0002");
        String token = ann.get("token").getAsString();
        // On the backend, NA0001 gets aTag 2, the type whose eng2 values are checked below.
        AppDriver.call("POST", "/actiongroups/update", token, "{\"actionGroupId\":\"" + group(stored(ann, sheet), "NA0001").get("id").getAsString() + "\",\"aTag\":2}");
        // NA0002 is marked skipped on the backend, so its sets stay out of the computed energy.
        AppDriver.call("POST", "/actiongroups/update", token, "{\"actionGroupId\":\"" + group(stored(ann, sheet), "NA0002").get("id").getAsString() + "\",\"agState\":1}");
        ActionGroupActivity screen = openSheet(ann, "Finish day");
        // The finish button opens a dialog; finish_action computes the values and signs the sheet.
        screen.findViewById(R.id.finish_bl_tv).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), screen.getString(R.string.finish_action));
        AppDriver.waitUntil(() -> stored(ann, sheet).get("finished").getAsInt() == 1);
        JsonObject eng = stored(ann, sheet).getAsJsonObject("engVal");
        // NA0001 (type 2): two sets of 10 reps at RPE 3 = 8 on the scale, 3 s a rep: 60 s, 1 minute.
        assertEquals(8, eng.get("eng2R").getAsInt());
        assertEquals(1.0, eng.get("eng2T").getAsDouble(), 0);
        assertEquals(1, eng.get("eng0R").getAsInt());
        assertEquals(0.0, eng.get("eng0T").getAsDouble(), 0);
        // The signature on the sheet is the id of the user who finished it.
        assertEquals(ann.get("userId").getAsString(), stored(ann, sheet).get("signId").getAsString());
        // After finishing, the screen starts the chart activity; the test waits for it to be
        // queued.
        AppDriver.waitUntil(() -> shadowOf(screen).peekNextStartedActivity() != null);
        assertEquals(PieChartActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        // Once signed, the finish button shows the finished label.
        assertEquals(screen.getString(R.string.is_finish), ((TextView) screen.findViewById(R.id.finish_bl_tv)).getText().toString());
    }

    /** Energy values entered by hand sign the sheet with them. */
    @Test
    public void finishSheetWithEnergyByHand() {
        JsonObject ann = AppDriver.newUser("Ann", 0);
        JsonObject sheet = newSheet(ann, "Energy day", "NA0002");
        ActionGroupActivity screen = openSheet(ann, "Energy day");
        screen.findViewById(R.id.finish_bl_tv).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // This time the finish dialog's option to edit the values by hand is taken.
        clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), screen.getString(R.string.edit_eng_value));
        Activity energy = open(screen);
        // A choice reaches the spinner's listener after layout, with the chosen row, as on a phone.
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
        try {
            ((Spinner) energy.findViewById(R.id.evR3)).setSelection(4);
            shadowOf(Looper.getMainLooper()).idle();
        } finally {
            // The property is cleared in finally so later tests keep Robolectric's default spinner
            // behaviour, even if the selection throws.
            System.clearProperty("robolectric.useRealSpinnerSelection");
        }
        // evT3 is an included field layout; its valueTextView is the editable box.
        EditText time3 = energy.findViewById(R.id.evT3).findViewById(R.id.valueTextView);
        time3.setText("2.5");
        // Tapping the field and leaving it without typing keeps the half minute.
        time3.requestFocus();
        // Moving focus to evT4's box makes time3 lose focus, and the assertion requires 2.5 to
        // survive that.
        energy.findViewById(R.id.evT4).findViewById(R.id.valueTextView).requestFocus();
        assertEquals("2.5", time3.getText().toString());
        // finish_bt saves the values and closes the energy screen.
        energy.findViewById(R.id.finish_bt).performClick();
        AppDriver.waitUntil(energy::isFinishing);
        JsonObject eng = stored(ann, sheet).getAsJsonObject("engVal");
        assertEquals(1, stored(ann, sheet).get("finished").getAsInt());
        assertEquals(5, eng.get("eng3R").getAsInt());
        assertEquals(2.5, eng.get("eng3T").getAsDouble(), 0);
        assertEquals(8, eng.get("eng0R").getAsInt());
        // The energy screen's result is passed back so the sheet screen can update its finish
        // button.
        returnResult(screen, energy);
        assertEquals(screen.getString(R.string.is_finish), ((TextView) screen.findViewById(R.id.finish_bl_tv)).getText().toString());
    }

    /** The finish dialog's switch sets the sheet to "edit actual values only" on the stand-in. */
    @Test
    public void switchToEditActualValuesOnly() {
        JsonObject ann = AppDriver.newUser("Ann", 0);
        JsonObject sheet = newSheet(ann, "Sync day", "NA0002");
        ActionGroupActivity screen = openSheet(ann, "Sync day");
        screen.findViewById(R.id.finish_bl_tv).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Cancelling the first finish dialog leaves another dialog showing, and that one holds the
        // switch.
        clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), screen.getString(android.R.string.cancel));
        Dialog main = null;
        // The last dialog in the shown list that is still showing wins.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            main = d.isShowing() ? d : main;
        }
        main.findViewById(R.id.action_type_switch).performClick();
        // synchEnable may be missing until the switch's request lands, so its presence is awaited
        // before its value is read.
        AppDriver.waitUntil(() -> stored(ann, sheet).has("synchEnable"));
        assertEquals(0, stored(ann, sheet).get("synchEnable").getAsInt());
        AppDriver.waitUntil(() -> screen.getString(R.string.set_to_edit_FN).equals(ShadowToast.getTextOfLatestToast()));
    }

    /** A comment with an attached action reaches the stand-in and lights the sheet's comment dot; deleting it clears both. */
    @Test
    public void commentOnSheetAndDeleteIt() {
        JsonObject ann = AppDriver.newUser("Ann", 0);
        JsonObject sheet = newSheet(ann, "Comment day", "NA0002");
        ActionGroupActivity screen = openSheet(ann, "Comment day");
        // With no comments yet, the red dot on the sheet is hidden.
        assertEquals(View.GONE, screen.findViewById(R.id.have_comment_red).getVisibility());
        screen.findViewById(R.id.share_bl_IV).performClick();
        Activity comments = open(screen);
        ((EditText) comments.findViewById(R.id.commend_ET)).setText("Good pace");
        // The add-action link opens a picker dialog listing the sheet's actions.
        comments.findViewById(R.id.add_action_tv).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The picker's root is read once so both clicks go to it, not to whichever dialog is
        // latest after the first click.
        View pickDialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        clickText(pickDialog, "Dumbbell row");
        clickText(pickDialog, comments.getString(android.R.string.ok));
        comments.findViewById(R.id.send_commend_bt).performClick();
        // Comments are read back from the backend per sheet id, with the owner's token.
        String path = "/comments/worksheet/" + sheet.get("id").getAsString();
        String token = ann.get("token").getAsString();
        AppDriver.waitUntil(() -> AppDriver.call("GET", path, token, null).getAsJsonArray("comments").size() == 1);
        JsonObject comment = AppDriver.call("GET", path, token, null).getAsJsonArray("comments").get(0).getAsJsonObject();
        assertEquals("Good pace", comment.get("comment").getAsString());
        // The attached action travels in moreAG, with its English name.
        assertEquals("Dumbbell row", comment.getAsJsonArray("moreAG").get(0).getAsJsonObject().get("actionNameEN").getAsString());
        AppDriver.waitUntil(() -> screen.findViewById(R.id.have_comment_red).getVisibility() == View.VISIBLE);
        AppDriver.waitUntil(() -> findText(comments.getWindow().getDecorView(), "Good pace") != null);
        View row = findText(comments.getWindow().getDecorView(), "Good pace");
        // The long press has to reach the list row, the direct child of the RecyclerView, not the
        // text inside it.
        while (!(row.getParent() instanceof RecyclerView)) {
            row = (View) row.getParent();
        }
        row.performLongClick();
        // OK on the confirmation dialog deletes the comment, and the red dot is expected to hide
        // again.
        clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), comments.getString(android.R.string.ok));
        AppDriver.waitUntil(() -> AppDriver.call("GET", path, token, null).getAsJsonArray("comments").size() == 0);
        AppDriver.waitUntil(() -> screen.findViewById(R.id.have_comment_red).getVisibility() == View.GONE);
    }

    /** Editing a comment's text saves it on the stand-in. */
    @Test
    public void editComment() {
        JsonObject ann = AppDriver.newUser("Ann", 0);
        JsonObject sheet = newSheet(ann, "Edit day", "NA0002");
        String token = ann.get("token").getAsString();
        // The comment is made on the backend before the screen opens, so the list shows it as soon
        // as it loads.
        AppDriver.call("POST", "/comments/worksheet", token, "{\"workSheetId\":\"" + sheet.get("id").getAsString()
                + "\",\"ownerId\":\"" + ann.get("userId").getAsString() + "\",\"commentText\":\"Too fast\",\"moreAG\":[]}");
        ActionGroupActivity screen = openSheet(ann, "Edit day");
        screen.findViewById(R.id.share_bl_IV).performClick();
        Activity comments = open(screen);
        AppDriver.waitUntil(() -> findText(comments.getWindow().getDecorView(), "Too fast") != null);
        View row = findText(comments.getWindow().getDecorView(), "Too fast");
        while (!(row.getParent() instanceof RecyclerView)) {
            row = (View) row.getParent();
        }
        // Each comment row has its own edit link; it starts the edit screen from the comments
        // screen.
        row.findViewById(R.id.edit_tv).performClick();
        // The edit screen was started by the comments screen, not by the sheet screen, so open()
        // is given comments.
        Activity edit = open(comments);
        ((EditText) edit.findViewById(R.id.commend_ET)).setText("Slower next time");
        clickText(edit.getWindow().getDecorView(), edit.getString(R.string.save));
        String path = "/comments/worksheet/" + sheet.get("id").getAsString();
        AppDriver.waitUntil(() -> "Slower next time".equals(AppDriver.call("GET", path, token, null)
                .getAsJsonArray("comments").get(0).getAsJsonObject().get("comment").getAsString()));
        // Saving also closes the edit screen.
        AppDriver.waitUntil(edit::isFinishing);
    }

    /** The set editor's calculator opens with the set's load and reps and lists the rep maxima. */
    @Test
    public void repMaxCalculatorFromSet() {
        JsonObject ann = AppDriver.newUser("Ann", 0);
        newSheet(ann, "Calc day", "NA0002");
        ActionGroupActivity screen = openSheet(ann, "Calc day");
        tap(row(screen, "Dumbbell row"));
        // Both sets show 12 kg and 10 reps, so the first shown text equal to 12 is the first set's
        // load cell.
        View set = findText(screen.getWindow().getDecorView(), "12");
        set.performClick();
        Activity editor = open(screen);
        clickText(editor.getWindow().getDecorView(), editor.getString(R.string.calculator));
        Activity calculator = open(editor);
        // The calculator's shown text is matched as one string, so its line breaks, double spaces
        // and brackets must match exactly.
        String text = AppDriver.visibleText(calculator);
        // 12 kg for 10 reps is 75 % of the one-rep maximum: 16 kg.
        assertTrue(text, text.contains("1 RM\n16  kg\n( 100 %)"));
        // The 10 RM line is the set itself: 12 kg at the 75 % from the comment above.
        assertTrue(text, text.contains("10 RM\n12  kg\n( 75 %)"));
    }

    // ---- helpers ----

    /** Two sets of 10 reps x 12 kg (RPE 3, 60 s rest) in the stand-in's form. */
    private static final String SET = "{\"id\":0,\"operation\":10,\"operationUnit\":\"reps\",\"load\":12,\"loadUnit\":\"kg\",\"duration\":0,"
            + "\"durationUnit\":\"\",\"restTime\":60,\"rpe\":3},{\"id\":1,\"operation\":10,\"operationUnit\":\"reps\",\"load\":12,"
            + "\"loadUnit\":\"kg\",\"duration\":0,\"durationUnit\":\"\",\"restTime\":60,\"rpe\":3}";

    /** A sheet for today owned by the user, with one group of each action given (two sets of 10 x 12 kg). */
    private static JsonObject newSheet(JsonObject user, String title, String... actions) {
        // Today's sheet uses day offset 0 and the SET pair for every action given.
        return newSheet(user, title, 0, SET, actions);
    }

    /** A sheet some days from today, with one group of each action holding the given sets. */
    private static JsonObject newSheet(JsonObject user, String title, int days, String sets, String... actions) {
        // A negative days value gives a past date, as the history test uses with -7.
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DATE, days);
        // Locale.US keeps the yyyy-MM-dd date in ASCII digits whatever the device locale is.
        String date = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(day.getTime());
        String token = user.get("token").getAsString();
        // The response's workSheet object supplies the id that every later call and stored() use.
        JsonObject sheet = AppDriver.call("POST", "/worksheets", token, "{\"ownerId\":\"" + user.get("userId").getAsString()
                + "\",\"title\":\"" + title + "\",\"scheduleDate\":\"" + date + "\",\"scheduleAt\":\"08:00\",\"note\":\" \"}")
                .getAsJsonObject("workSheet");
        // One group per action, in the order given, each holding the same sets JSON.
        for (String action : actions) {
            AppDriver.call("POST", "/actiongroups", token, "{\"workSheetId\":\"" + sheet.get("id").getAsString()
                    + "\",\"nornetroActionId\":\"" + action + "\",\"actionDataFN\":[" + sets + "]}");
        }
        return sheet;
    }

    /**
     * Returns the group's tag object; in these tests even an untagged group has one, with tagName
     * "".
     */
    private static JsonObject tagOf(JsonObject group) {
        return group.getAsJsonObject("tag");
    }

    /** The list row (a direct child of its RecyclerView) that shows the text. */
    private static View row(Activity screen, String text) {
        // findText skips hidden views, so a row scrolled out of the tree or hidden fails here with
        // the screen's visible text.
        View row = findText(screen.getWindow().getDecorView(), text);
        if (row == null) {
            throw new AssertionError(text + " not shown in\n" + AppDriver.visibleText(screen));
        }
        // Climbs to the direct child of the RecyclerView; the cast assumes a RecyclerView is an
        // ancestor.
        while (!(row.getParent() instanceof RecyclerView)) {
            row = (View) row.getParent();
        }
        return row;
    }

    /** A short tap on a view: down and up at its middle, as its parent list or window sees it. */
    private static void tap(View view) {
        // A direct child of a RecyclerView gets its touch through the list, so the list's own
        // touch handling sees it. Any other view gets it directly.
        View target = view.getParent() instanceof RecyclerView ? (View) view.getParent() : view;
        // List coordinates take the row's left and top into account: a row at left 0, width 1080,
        // top 200, height 120 is tapped at (540, 260).
        float x = view.getParent() instanceof RecyclerView ? view.getLeft() + view.getWidth() / 2f : view.getWidth() / 2f;
        float y = view.getParent() instanceof RecyclerView ? view.getTop() + view.getHeight() / 2f : view.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        target.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        // Down and up 50 ms apart count as a short tap; the idle then runs whatever the click
        // posted.
        target.dispatchTouchEvent(MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Clicks the shown text that listens for clicks (itself or through an ancestor), e.g. a dialog's button rather than its title. */
    private static void clickText(View root, String text) {
        // An exact match, after trimming, whose own listener or ancestor's listener handles
        // clicks.
        View view = clickable(root, text);
        if (view == null) {
            throw new AssertionError("\"" + text + "\" not shown");
        }
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Depth-first and visible-only, like findText, but it returns the nearest view with a click
     * listener on the matching TextView's path to the root. A matching text with no clickable
     * ancestor is skipped and the search goes on among its siblings.
     */
    private static View clickable(View root, String text) {
        if (!root.isShown()) {
            return null;
        }
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString().trim())) {
            // The climb stops at the view root, whose parent is not a View.
            for (View v = root; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
                if (v.hasOnClickListeners()) {
                    return v;
                }
            }
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = clickable(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Clicks the item of a list (ListView and the like) that shows the text. */
    private static void clickListItem(View root, String text) {
        View row = findText(root, text);
        if (row == null) {
            throw new AssertionError("\"" + text + "\" not shown");
        }
        // Climbs to the item view that is a direct child of the AdapterView; throws if none is
        // found.
        while (!(row.getParent() instanceof AdapterView)) {
            row = (View) row.getParent();
        }
        AdapterView<?> list = (AdapterView<?>) row.getParent();
        int position = list.getPositionForView(row);
        // performItemClick calls the list's item-click listener with the row, its adapter position
        // and id, as a real tap on the item would.
        list.performItemClick(row, position, list.getItemIdAtPosition(position));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The activity the screen started, given its intent as the system gives it: the extras copied through a parcel. */
    private static <T extends Activity> T open(Activity from) {
        // getNextStartedActivity removes the intent from the queue, so each open() takes the next
        // activity started, and each can be opened only once.
        Intent next = shadowOf(from).getNextStartedActivity();
        if (next == null) {
            throw new AssertionError("no activity was started from " + from.getClass().getSimpleName());
        }
        Intent copy = AppDriver.delivered(next);
        try {
            @SuppressWarnings("unchecked")
            Class<T> type = (Class<T>) Class.forName(copy.getComponent().getClassName());
            // setup() runs the new activity through create, start, post-create, resume and
            // visible, as a launch would.
            ActivityController<T> controller = Robolectric.buildActivity(type, copy).setup();
            // Recorded so closeScreens can destroy it after the test.
            OPENED.add(controller);
            shadowOf(Looper.getMainLooper()).idle();
            return controller.get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** The screens a test opened; closed after it, so none of them hears the next test's events. */
    private static final List<ActivityController<?>> OPENED = new ArrayList<>();

    /** Lets the last answers of the stand-in arrive, then closes the screens the test opened, the latest first. */
    @After
    public void closeScreens() {
        // Answers still on their way are let through while every screen is alive.
        settle();
        // Latest first, so a screen is torn down before the screen that started it.
        for (int i = OPENED.size() - 1; i >= 0; i--) {
            OPENED.get(i).pause().stop().destroy();
        }
        OPENED.clear();
        // A second settle runs the work that pausing and destroying posted, before the next test
        // starts.
        settle();
    }

    private static void settle() {
        // About 300 ms of wall clock, idling the main looper every 20 ms: roughly fifteen rounds.
        // Answers from the network come in on other threads in real time, which looper time alone
        // does not advance.
        long end = System.currentTimeMillis() + 300;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Hands a started activity's result back to the screen that started it for one. */
    private static void returnResult(Activity caller, Activity started) {
        // Idling first lets the started screen finish setting its result.
        shadowOf(Looper.getMainLooper()).idle();
        // The original intent lets the shadow find the request code that the caller used, so the
        // caller's result handler gets the right code.
        shadowOf(caller).receiveResult(started.getIntent(), shadowOf(started).getResultCode(), shadowOf(started).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Depth-first, returning the first view of the type; unlike findText it does not skip hidden
     * views.
     */
    private static <T extends View> T findView(View root, Class<T> type) {
        if (type.isInstance(root)) {
            return type.cast(root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = findView(((ViewGroup) root).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** A group of the stored sheet by its action. */
    private static JsonObject group(JsonObject sheet, String action) {
        // Scans actionGroups for a matching nornetroActionId and returns the first match; a
        // missing action fails the test at once.
        for (com.google.gson.JsonElement g : sheet.getAsJsonArray("actionGroups")) {
            if (action.equals(g.getAsJsonObject().get("nornetroActionId").getAsString())) {
                return g.getAsJsonObject();
            }
        }
        // A missing group means the backend or the screen has lost it, so the test fails with the
        // action id.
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
        // The platform's long-press delay drives the wait below.
        int timeout = ViewConfiguration.getLongPressTimeout();
        // Frames wait for the clock while the finger is down: the drag that a long press starts scrolls on every frame.
        ShadowChoreographer.setPaused(true);
        try {
            list.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
            // Up to the moment both the drag and the row's long click fire, then a millisecond at a time until the
            // row is selected: a layout that a late image asks for meanwhile holds the row's own timer back.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(timeout - 1));
            // Bounded by one more timeout, so a row that never becomes selected ends the loop and
            // fails the assertion below.
            for (int held = 0; held < timeout && !"1".equals(title(screen)); held++) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
            }
            // The up event carries the current uptime, after the held time has passed.
            list.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
        } finally {
            ShadowChoreographer.setPaused(false);
        }
        // The frames held back meanwhile run now (a pending layout holds every other message back until then).
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // The toolbar title shows the count of selected groups; "1" means this row alone is
        // selected.
        assertEquals("selected groups", "1", title(screen));
    }

    private static String title(Activity screen) {
        // String.valueOf turns a null title into "null", which never equals "1".
        return String.valueOf(((AppCompatActivity) screen).getSupportActionBar().getTitle());
    }

    /** Taps a shown item of the screen's toolbar menu. */
    private static void menu(Activity screen, int id) {
        // The menu belongs to the Toolbar itself, not to the activity's options menu.
        Menu menu = ((Toolbar) screen.findViewById(R.id.toolbar)).getMenu();
        assertTrue("menu item not shown", menu.findItem(id).isVisible());
        // performIdentifierAction with flag 0 dispatches the item as a tap on it would.
        menu.performIdentifierAction(id, 0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** What the stand-in holds for the sheet now, as the owner reads it. */
    private static JsonObject stored(JsonObject user, JsonObject sheet) {
        // The GET answers with a workSheets array; the first entry is the sheet asked for.
        return AppDriver.call("GET", "/worksheets/" + sheet.get("id").getAsString(), user.get("token").getAsString(), null)
                .getAsJsonArray("workSheets").get(0).getAsJsonObject();
    }

    /** From the app's start: the class tab's calendar, today's cell, the day view, the sheet's card. */
    private static ActionGroupActivity openSheet(JsonObject user, String title) {
        // A phone's screen is in touch mode: clearing a field's focus does not hand it back to the field.
        ShadowInstrumentation.getInstrumentation().setInTouchMode(true);
        // The login happens before the app starts, so the first screen opens for this user.
        AppDriver.logIn(user);
        Activity main = AppDriver.startApp();
        MyCalendarView calendar = main.findViewById(R.id.calendar);
        // tapToday divides the calendar's width and height, so it waits for a laid-out, shown
        // view.
        AppDriver.waitUntil(() -> calendar.getWidth() > 0 && calendar.isShown());
        tapToday(calendar);
        Activity day = open(main);
        // The day view loads its sheets after opening, so the wait is for the title to appear.
        AppDriver.waitUntil(() -> findText(day.getWindow().getDecorView(), title) != null);
        View row = findText(day.getWindow().getDecorView(), title);
        while (!(row.getParent() instanceof RecyclerView)) {
            row = (View) row.getParent();
        }
        // The card is the list's direct child, and clicking it starts the sheet screen, which is
        // opened next.
        row.performClick();
        return open(day);
    }

    /**
     * Taps the centre of today's cell in a Sunday-first grid with seven columns and one row per
     * week of the month. For example, a Wednesday (DAY_OF_WEEK 4) in week 2 of a five-week month
     * on a 700 x 500 view lands at x = 3.5 * 100 = 350, y = 1.5 * 100 = 150.
     */
    private static void tapToday(MyCalendarView calendar) {
        Calendar today = Calendar.getInstance();
        // The first day of the week is set before WEEK_OF_MONTH is read, so rows are counted from
        // Sunday.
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
        // Hidden subtrees are skipped, so text inside a gone or invisible parent is never found.
        if (!root.isShown()) {
            return null;
        }
        // The text is trimmed before it is compared, so padding spaces in a label still match.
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
