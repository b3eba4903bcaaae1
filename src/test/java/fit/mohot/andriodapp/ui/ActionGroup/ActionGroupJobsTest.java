package fit.mohot.andriodapp.ui.ActionGroup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContextWrapper;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.wearable.DataApi;
import com.google.android.gms.wearable.DataEvent;
import com.google.android.gms.wearable.DataMapItem;
import com.google.android.gms.wearable.Wearable;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import fit.mohot.andriodapp.AppDriver;
import fit.mohot.andriodapp.R;
import fit.mohot.andriodapp.model.TempWordData;
import fit.mohot.andriodapp.ui.ActionGroup.SelectHistory.MergeTemplateFragment;
import fit.mohot.andriodapp.ui.ActionGroup.SelectHistory.SelectHistoryActionFragment;
import fit.mohot.andriodapp.ui.ActionGroup.SelectHistory.SelectHistoryCurriculumFragment;
import fit.mohot.andriodapp.ui.MainActivity;
import io.realm.Realm;
import io.realm.RealmResults;

/** The action groups of a work sheet, opened from the day view. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h760dp")
public class ActionGroupJobsTest {

    /** One set of 10 reps x 10 kg. */
    private static final String ONE_SET = "[{\"operation\":10,\"operationUnit\":\"reps\",\"load\":10,\"loadUnit\":\"kg\",\"restTime\":60,\"rpe\":1}]";

    // The list shows the sheet's groups and the totals (groups, load, kcal) worked out from their sets.
    @Test
    public void actionListShowsGroupsAndTotals() {
        JsonObject ann = AppDriver.newUser("Ann", 0);
        String ws = sheet(ann, "Leg day");
        addGroup(ann, ws, "NA0002", "[{\"operation\":10,\"operationUnit\":\"reps\",\"load\":12,\"loadUnit\":\"kg\",\"restTime\":60,\"rpe\":1},"
                + "{\"operation\":8,\"operationUnit\":\"reps\",\"load\":20,\"loadUnit\":\"kg\",\"restTime\":60,\"rpe\":1}]");

        ActionGroupActivity screen = openSheet(ann);

        assertEquals("Leg day", screen.getSupportActionBar().getTitle().toString());
        assertEquals("1", text(screen, R.id.title_action_size_TV));
        assertEquals("280", text(screen, R.id.title_load_size_TV)); // 10 x 12 kg + 8 x 20 kg
        assertTrue(AppDriver.visibleText(screen).contains("Dumbbell row"));
    }

    // A finished sheet opens read-only: its toast, the finished label, no add menu, no "+" row under a set.
    /** Opening my own work sheet puts it on the Wearable data layer, where the watch's node reads it. */
    @Test
    public void openingMyWorkSheetWritesItToTheWatch() {
        JsonObject ann = AppDriver.newUser("Ann", 0);
        sheet(ann, "Leg day");
        ContextWrapper watchContext = new ContextWrapper(RuntimeEnvironment.getApplication()) {
            @Override
            public String getPackageName() {
                return "fit.nornetro.andriodapp";
            }
        };
        GoogleApiClient watch = new GoogleApiClient.Builder(watchContext).addApi(Wearable.API).build();
        watch.connect();
        List<String> written = new ArrayList<>();
        Wearable.DataApi.addListener(watch, (DataApi.DataListener) events -> {
            for (DataEvent event : events) {
                written.add(DataMapItem.fromDataItem(event.getDataItem()).getDataMap().getString("Data"));
            }
        });
        openSheet(ann);
        AppDriver.waitUntil(() -> !written.isEmpty());
        assertTrue(written.get(0), written.get(0).contains("\"title\":\"Leg day\""));
        watch.disconnect();
    }

    @Test
    public void finishedSheetIsReadOnly() {
        JsonObject ann = AppDriver.newUser("Ann", 0);
        String ws = sheet(ann, "Done day");
        addGroup(ann, ws, "NA0002", ONE_SET);
        AppDriver.call("POST", "/worksheets/sign", token(ann), "{\"workSheetId\":\"" + ws + "\"}");

        ActionGroupActivity screen = openSheet(ann);

        assertEquals(screen.getString(R.string.is_finish_text), ShadowToast.getTextOfLatestToast());
        assertEquals(screen.getString(R.string.is_finish), text(screen, R.id.finish_bl_tv));
        assertEquals(View.GONE, screen.findViewById(R.id.floatingActionmenu).getVisibility());
        expand(screen, 0); // rows: group, header, the set; no "+" row
        assertEquals(3, ((RecyclerView) screen.findViewById(R.id.action_recycler_view)).getAdapter().getItemCount());
    }

    // Functional training menu -> an area -> "add" on an action; the new group reaches the sheet with its set.
    @Test
    public void addFromActionMenu() {
        JsonObject ann = AppDriver.newUser("Ann", 0);
        String ws = sheet(ann, "Menu day");
        ActionGroupActivity screen = openSheet(ann);

        screen.findViewById(R.id.fab_act2).performClick();
        ActionSelectActivity areas = AppDriver.awaitNext(screen);
        assertEquals("Functional training", areas.getSupportActionBar().getTitle().toString());
        ActionSelectActivity actions = openRow(areas, "Upper body");
        Button add = addButton(actions, "Push-up");
        add.performClick();

        AppDriver.waitUntil(() -> "+1".equals(add.getText().toString()));
        JsonObject set = awaitOneGroup(ann, ws, "NA0001", 336); // (0 kg + 40% of 70 kg body weight) x 12
        assertEquals(12, set.get("operation").getAsInt());
        assertEquals("reps", set.get("operationUnit").getAsString());
        assertEquals(1, set.get("rpe").getAsInt());
        assertEquals("1", text(screen, R.id.title_action_size_TV));
    }

    // Isolation exercises by body area (push) -> "add"; the group reaches the sheet.
    @Test
    public void addByBodyArea() {
        JsonObject ann = AppDriver.newUser("Ann", 0);
        String ws = sheet(ann, "Area day");
        ActionGroupActivity screen = openSheet(ann);

        screen.findViewById(R.id.fab_act4).performClick();
        FabAction4Activity body = AppDriver.awaitNext(screen);
        body.findViewById(R.id.push_iv).performClick();
        ActionSelectActivity actions = AppDriver.follow(body);
        assertEquals("Press", actions.getSupportActionBar().getTitle().toString());
        addButton(actions, "Dumbbell shoulder press").performClick();

        JsonObject set = awaitOneGroup(ann, ws, "NA0003", 100); // 10 kg x 10 reps
        assertEquals(10, set.get("load").getAsInt());
        assertEquals("kg", set.get("loadUnit").getAsString());
    }

    // Search by keyword ("+" is sent as a space, so both words count) and add a found action.
    @Test
    public void searchAndAddAction() {
        JsonObject ann = AppDriver.newUser("Ann", 0);
        String ws = sheet(ann, "Search day");
        ActionGroupActivity screen = openSheet(ann);

        screen.findViewById(R.id.search_fab).performClick();
        Activity search = AppDriver.follow(screen);
        Toolbar bar = search.findViewById(R.id.toolbar);
        AppDriver.waitUntil(() -> bar.getMenu().findItem(R.id.search_contact) != null);
        ((SearchView) bar.getMenu().findItem(R.id.search_contact).getActionView()).setQuery("shoulder+row", true);
        ListView results = search.findViewById(R.id.listview);
        AppDriver.waitUntil(() -> results.getAdapter() != null);
        row(results, "Dumbbell row").findViewById(R.id.add_action_bt).performClick();

        JsonObject set = awaitOneGroup(ann, ws, "NA0002", 120); // 12 kg x 10 reps
        assertEquals(12, set.get("load").getAsInt());
    }

    // My action history lists the actions I did; the star keeps one as a favourite, "add" puts its last set in.
    @Test
    public void addFromMyHistory() {
        JsonObject ann = AppDriver.newUser("Ann", 0);
        String before = sheet(ann, "Last week", -7);
        addGroup(ann, before, "NA0005", "[{\"operation\":5,\"operationUnit\":\"reps\",\"load\":60,\"loadUnit\":\"kg\",\"restTime\":120,\"rpe\":4}]");
        String ws = sheet(ann, "History day");
        ActionGroupActivity screen = openSheet(ann);

        screen.findViewById(R.id.merge_template_fab).performClick();
        FragmentActivity apply = AppDriver.follow(screen);
        ListView history = page(apply, SelectHistoryActionFragment.class).findViewById(R.id.list);
        View squat = row(history, "深蹲\nSquat");
        squat.findViewById(R.id.imageview).performClick();
        Button add = squat.findViewById(R.id.add_action_bt);
        add.performClick();

        AppDriver.waitUntil(() -> "+1".equals(add.getText().toString()));
        JsonObject set = awaitOneGroup(ann, ws, "NA0005", 300); // 60 kg x 5
        assertEquals(120, set.get("restTime").getAsInt());
        assertEquals(4, set.get("rpe").getAsInt());
        JsonObject mine = AppDriver.call("POST", "/actiongroups/history", token(ann), "{\"ownerId\":\"" + ann.get("userId").getAsString() + "\"}");
        assertEquals(1, mine.getAsJsonArray("agData").get(0).getAsJsonObject().get("fav").getAsInt());
    }

    // A finished sheet from the finished history, merged after its preview: its groups are copied in.
    @Test
    public void mergeFinishedSheet() {
        JsonObject ann = AppDriver.newUser("Ann", 0);
        String done = sheet(ann, "Done day", -2);
        addGroup(ann, done, "NA0001", ONE_SET);
        addGroup(ann, done, "NA0008", ONE_SET);
        AppDriver.call("POST", "/worksheets/sign", token(ann), "{\"workSheetId\":\"" + done + "\"}");
        String ws = sheet(ann, "Merge day");
        ActionGroupActivity screen = openSheet(ann);

        screen.findViewById(R.id.merge_template_fab).performClick();
        FragmentActivity apply = AppDriver.follow(screen);
        clickTab(apply, "Finished history");
        RecyclerView finished = page(apply, SelectHistoryCurriculumFragment.class).findViewById(R.id.swipe_target);
        AppDriver.waitUntil(() -> finished.findViewHolderForAdapterPosition(0) != null);
        finished.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.list_item).performClick();
        clickInDialog("Merge curriculum", "Merge");

        AppDriver.waitUntil(apply::isFinishing);
        assertEquals(Arrays.asList("NA0001", "NA0008"), actions(ann, ws));
        assertEquals(2, actions(ann, done).size());
        assertEquals("2", text(screen, R.id.title_action_size_TV));
    }

    // My templates searched by a keyword (kept in the keyword history), one previewed and merged in.
    @Test
    @Config(qualifiers = "+zh-rTW")
    public void mergeTemplate() {
        JsonObject ann = AppDriver.newUser("Ann", 0);
        String keyword = "kw" + System.nanoTime();
        String id = ann.get("userId").getAsString();
        String template = AppDriver.call("POST", "/worksheets/templates", token(ann), "{\"ownerId\":\"" + id + "\",\"createBy\":\"" + id
                + "\",\"title\":\"Core basics\",\"keyword\":\"" + keyword + "\"}").getAsJsonObject("workSheet").get("id").getAsString();
        addGroup(ann, template, "NA0007", "[{\"duration\":45,\"durationUnit\":\"second\",\"restTime\":30,\"rpe\":1}]");
        String ws = sheet(ann, "Template day");
        ActionGroupActivity screen = openSheet(ann);

        screen.findViewById(R.id.merge_template_fab).performClick();
        FragmentActivity apply = AppDriver.follow(screen);
        clickTab(apply, apply.getString(R.string.my_template));
        View mine = page(apply, MergeTemplateFragment.class);
        RecyclerView found = mine.findViewById(R.id.curriculum_context_rv);
        AppDriver.waitUntil(() -> found.findViewHolderForAdapterPosition(0) != null); // the page's own first load
        ((TextView) mine.findViewById(R.id.search_et)).setText(keyword);
        mine.findViewById(R.id.search_et_clear_iv).performClick();
        AppDriver.waitUntil(() -> found.findViewHolderForAdapterPosition(0) != null);
        found.findViewHolderForAdapterPosition(0).itemView.performClick();
        clickInDialog(apply.getString(R.string.fab_5_string), apply.getString(R.string.merge));

        AppDriver.waitUntil(apply::isFinishing);
        assertEquals(Collections.singletonList("NA0007"), actions(ann, ws));
        RealmResults<TempWordData> words = Realm.getDefaultInstance().where(TempWordData.class).equalTo("tempName", keyword).findAll();
        assertEquals(1, words.size());
        assertEquals(1, words.get(0).getPoint());
    }

    // The camera reads an action code; the list it names offers "add", which puts that action in.
    @Test
    @Config(qualifiers = "+zh-rTW")
    public void addByQrCode() throws Exception {
        JsonObject ann = AppDriver.newUser("Ann", 0);
        String ws = sheet(ann, "QR day");
        cameraSees("NORNETRO-A00000000000000000000000000000001");
        ActionGroupActivity screen = openSheet(ann);

        screen.findViewById(R.id.qr_code_fab).performClick();
        AppDriver.follow(screen);
        ListView named = dialogList();
        assertEquals(3, named.getAdapter().getCount());
        row(named, "深蹲\nSquat").findViewById(R.id.add_action_bt).performClick();

        JsonObject set = awaitOneGroup(ann, ws, "NA0005", 400); // 40 kg x 10 reps
        assertEquals(90, set.get("restTime").getAsInt());
    }

    // A code that is neither a machine's nor a 42-character one is refused without asking the stand-in.
    @Test
    @Config(qualifiers = "+zh-rTW")
    public void unknownQrCodeIsRefused() throws Exception {
        JsonObject ann = AppDriver.newUser("Ann", 0);
        String ws = sheet(ann, "QR error day");
        cameraSees("NORNETRO-A0001");
        ActionGroupActivity screen = openSheet(ann);

        screen.findViewById(R.id.qr_code_fab).performClick();
        Activity reader = AppDriver.follow(screen);
        clickInDialog(screen.getString(R.string.qrcode_error_context), screen.getString(android.R.string.ok));

        assertTrue(!reader.isFinishing());
        assertEquals(0, storedGroups(ann, ws).size());
    }

    // The camera reads a template's code; its preview merges the template into the sheet.
    @Test
    @Config(qualifiers = "+zh-rTW")
    public void mergeTemplateByQrCode() throws Exception {
        JsonObject ann = AppDriver.newUser("Ann", 0);
        String id = ann.get("userId").getAsString();
        String template = AppDriver.call("POST", "/worksheets/templates", token(ann), "{\"ownerId\":\"" + id + "\",\"createBy\":\"" + id
                + "\",\"title\":\"Pull basics\"}").getAsJsonObject("workSheet").get("id").getAsString();
        addGroup(ann, template, "NA0004", ONE_SET);
        addGroup(ann, template, "NA0002", ONE_SET);
        String ws = sheet(ann, "QR template day");
        cameraSees("NORNETRO-T" + template);
        ActionGroupActivity screen = openSheet(ann);

        screen.findViewById(R.id.qr_code_fab).performClick();
        Activity reader = AppDriver.follow(screen);
        clickInDialog(screen.getString(R.string.fab_5_string), screen.getString(R.string.merge));

        AppDriver.waitUntil(reader::isFinishing);
        assertEquals(Arrays.asList("NA0004", "NA0002"), actions(ann, ws));
        assertEquals("2", text(screen, R.id.title_action_size_TV));
    }

    // A U-Gym machine's code opens the machine screen; the sets the machine recorded become the group's sets on Done,
    // each once though a poll showed them before.
    @Test
    @Config(qualifiers = "+zh-rTW")
    public void recordSetsFromMachine() throws Exception {
        JsonObject ann = AppDriver.newUser("Ann", 0);
        String ws = sheet(ann, "Machine day");
        cameraSees("MOHOTMAC-LP0001");
        ActionGroupActivity screen = openSheet(ann);

        screen.findViewById(R.id.qr_code_fab).performClick();
        Activity reader = AppDriver.follow(screen);
        Activity machine = AppDriver.awaitNext(reader);
        assertEquals("滑輪下拉", text(machine, R.id.ug_ac_title));
        AppDriver.waitUntil(() -> machineRegistered("MOHOTMAC-LP0001"));
        java.time.LocalDateTime start = java.time.LocalDateTime.now().plusMinutes(1).withNano(0);
        java.time.format.DateTimeFormatter machineTime = java.time.format.DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss"); // always with seconds, as the machine sends them
        machineRecords("MOHOTMAC-LP0001", "[{\"Weight\":30,\"TotalReps\":10,\"StartTime\":\"" + start.format(machineTime) + "\",\"EndTime\":\"" + start.plusSeconds(40).format(machineTime) + "\"},"
                + "{\"Weight\":35,\"TotalReps\":8,\"StartTime\":\"" + start.plusSeconds(100).format(machineTime) + "\",\"EndTime\":\"" + start.plusSeconds(130).format(machineTime) + "\"}]");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2)); // the screen's poll shows both sets before Done
        RecyclerView rows = machine.findViewById(R.id.ac_rv);
        AppDriver.waitUntil(() -> rows.getAdapter().getItemCount() == 3); // the header and the two sets
        machine.findViewById(R.id.doneBT).performClick();

        AppDriver.waitUntil(machine::isFinishing);
        AppDriver.waitUntil(() -> storedGroups(ann, ws).size() == 1 && storedSets(ann, ws).size() == 2
                && storedSets(ann, ws).get(1).getAsJsonObject().has("calWeight") && storedSets(ann, ws).get(1).getAsJsonObject().get("calWeight").getAsInt() == 280);
        JsonArray sets = storedSets(ann, ws);
        assertEquals(2, sets.size());
        assertEquals("NA0004", storedGroups(ann, ws).get(0).getAsJsonObject().get("nornetroActionId").getAsString());
        assertEquals(10, sets.get(0).getAsJsonObject().get("operation").getAsInt());
        assertEquals(30, sets.get(0).getAsJsonObject().get("load").getAsInt());
        assertEquals(60, sets.get(0).getAsJsonObject().get("restTime").getAsInt()); // to the next set's start
        assertEquals(35, sets.get(1).getAsJsonObject().get("load").getAsInt());
        assertEquals(30, sets.get(1).getAsJsonObject().get("restTime").getAsInt());
    }

    // Tap a set's load cell, step reps, load (in the lb field, stored back in kg), duration, rest and RPE, save.
    @Test
    public void editOneSet() {
        JsonObject ann = AppDriver.newUser("Ann", 0);
        String ws = sheet(ann, "Edit day");
        addGroup(ann, ws, "NA0002", "[{\"operation\":10,\"operationUnit\":\"reps\",\"load\":12,\"loadUnit\":\"kg\","
                + "\"duration\":30,\"durationUnit\":\"second\",\"restTime\":60,\"rpe\":1}]");
        ActionGroupActivity screen = openSheet(ann);

        expand(screen, 0);
        row(screen, 2).findViewById(R.id.load_tv).performClick();
        Activity edit = AppDriver.follow(screen);
        View plus = edit.findViewById(R.id.plusButton);
        plus.performClick(); // load is checked: 13 kg
        pick(edit, R.id.load2_EAC); // the lb field takes the load: 29 lb
        plus.performClick(); // 30 lb
        pick(edit, R.id.operation_EAC);
        plus.performClick(); // 11 reps
        pick(edit, R.id.duration_EAC);
        plus.performClick(); // 31 s
        pick(edit, R.id.restTime_EAC);
        plus.performClick(); // 65 s
        pick(edit, R.id.rpe_EAC);
        plus.performClick(); // RPE 2
        edit.findViewById(R.id.edit_BT).performClick();

        JsonObject set = awaitOneGroup(ann, ws, "NA0002", 149); // 30 lb = 13.6 kg, x 11 reps
        assertEquals(11, set.get("operation").getAsInt());
        assertEquals("kg", set.get("loadUnit").getAsString());
        assertEquals(13.61, set.get("load").getAsDouble(), 0.01);
        assertEquals(31, set.get("duration").getAsInt());
        assertEquals(65, set.get("restTime").getAsInt());
        assertEquals(2, set.get("rpe").getAsInt());
        assertEquals(1, storedGroups(ann, ws).get(0).getAsJsonObject().getAsJsonArray("_actionDataFN").size());
    }

    // The group's "+" row copies the last set; a swipe on a set removes it.
    @Test
    public void addAndRemoveSets() {
        JsonObject ann = AppDriver.newUser("Ann", 0);
        String ws = sheet(ann, "Sets day");
        addGroup(ann, ws, "NA0002", "[{\"operation\":10,\"operationUnit\":\"reps\",\"load\":12,\"loadUnit\":\"kg\",\"restTime\":60,\"rpe\":1},"
                + "{\"operation\":8,\"operationUnit\":\"reps\",\"load\":20,\"loadUnit\":\"kg\",\"restTime\":90,\"rpe\":3}]");
        ActionGroupActivity screen = openSheet(ann);

        expand(screen, 0); // rows: group, header, 2 sets, "+"
        row(screen, 4).findViewById(R.id.add_ll).performClick();
        AppDriver.waitUntil(() -> storedSets(ann, ws).size() == 3);
        JsonObject copy = storedSets(ann, ws).get(2).getAsJsonObject();
        assertEquals(8, copy.get("operation").getAsInt());
        assertEquals(20, copy.get("load").getAsInt());
        assertEquals(90, copy.get("restTime").getAsInt());
        assertEquals(3, copy.get("rpe").getAsInt());

        swipeLeft(screen.findViewById(R.id.action_recycler_view), row(screen, 2)); // the first set
        AppDriver.waitUntil(() -> storedSets(ann, ws).size() == 2);
        assertEquals(8, storedSets(ann, ws).get(0).getAsJsonObject().get("operation").getAsInt());
        assertEquals("8", ((TextView) row(screen, 2).findViewById(R.id.operation_tv)).getText().toString());
    }

    // A long press on a group and a drag below the others; the new order reaches the stand-in.
    @Test
    public void reorderGroups() {
        JsonObject ann = AppDriver.newUser("Ann", 0);
        String ws = sheet(ann, "Order day");
        String push = addGroup(ann, ws, "NA0001", ONE_SET).get("id").getAsString();
        String row = addGroup(ann, ws, "NA0002", ONE_SET).get("id").getAsString();
        String squat = addGroup(ann, ws, "NA0005", ONE_SET).get("id").getAsString();
        ActionGroupActivity screen = openSheet(ann);

        RecyclerView list = screen.findViewById(R.id.action_recycler_view);
        View last = row(screen, 2);
        longPressAndDrag(list, row(screen, 0), last.getBottom() + last.getHeight() / 2f);

        AppDriver.waitUntil(() -> order(ann, ws).equals(Arrays.asList(row, squat, push)));
        assertTrue(AppDriver.visibleText(screen).indexOf("Squat") < AppDriver.visibleText(screen).indexOf("Push-up"));
    }

    // A long press starts selecting, a tap adds a group, the menu's delete and the dialog's OK remove both.
    @Test
    public void deleteSelectedGroups() {
        JsonObject ann = AppDriver.newUser("Ann", 0);
        String ws = sheet(ann, "Trim day");
        addGroup(ann, ws, "NA0001", ONE_SET);
        String row = addGroup(ann, ws, "NA0002", ONE_SET).get("id").getAsString();
        addGroup(ann, ws, "NA0005", ONE_SET);
        ActionGroupActivity screen = openSheet(ann);

        RecyclerView list = screen.findViewById(R.id.action_recycler_view);
        View first = row(screen, 0);
        longPressAndDrag(list, first, first.getTop() + first.getHeight() / 2f);
        row(screen, 2).findViewById(R.id.container).performClick();
        assertEquals("2", screen.getSupportActionBar().getTitle().toString());
        Toolbar bar = screen.findViewById(R.id.toolbar);
        assertTrue(bar.getMenu().findItem(R.id.menu_delete).isVisible());
        bar.getMenu().performIdentifierAction(R.id.menu_delete, 0);
        clickInDialog("Delete 2?", screen.getString(android.R.string.ok));

        AppDriver.waitUntil(() -> order(ann, ws).equals(Collections.singletonList(row)));
        assertEquals("1", text(screen, R.id.title_action_size_TV));
        assertEquals("Trim day", screen.getSupportActionBar().getTitle().toString());
    }

    // ---------------------------------------------------------------------------------------------

    /** Points the camera stand-in at a picture of a QR code with the text, and lets the app use the camera. */
    private static void cameraSees(String code) throws Exception {
        com.google.zxing.common.BitMatrix matrix = new com.google.zxing.qrcode.QRCodeWriter()
                .encode(code, com.google.zxing.BarcodeFormat.QR_CODE, 300, 300);
        java.awt.image.BufferedImage picture = new java.awt.image.BufferedImage(300, 300, java.awt.image.BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 300; x++) {
            for (int y = 0; y < 300; y++) {
                picture.setRGB(x, y, matrix.get(x, y) ? 0x000000 : 0xFFFFFF);
            }
        }
        java.io.File file = java.io.File.createTempFile("qrcode", ".png");
        file.deleteOnExit();
        javax.imageio.ImageIO.write(picture, "png", file);
        System.setProperty("qrcode.image", file.getPath());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.CAMERA);
    }

    /** The list shown in the dialog on top, once there is one. */
    private static ListView dialogList() {
        ListView[] list = new ListView[1];
        AppDriver.waitUntil(() -> {
            Dialog dialog = ShadowDialog.getLatestDialog();
            list[0] = dialog == null ? null : listIn(dialog.getWindow().getDecorView());
            return list[0] != null && list[0].getChildCount() > 0;
        });
        return list[0];
    }

    private static ListView listIn(View view) {
        if (view instanceof ListView) {
            return (ListView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ListView found = listIn(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Whether the U-Gym machine stand-in answers for the machine (it does once the app registered it). */
    private static boolean machineRegistered(String machine) {
        return machine("GET", machine + "/sets", null).contains("Obj");
    }

    /** The machine's side: it posts the sets it recorded to the U-Gym stand-in. */
    private static void machineRecords(String machine, String sets) {
        machine("POST", machine + "/sets", sets);
    }

    private static String machine(String method, String route, String body) {
        try {
            java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL("http://127.0.0.1:18080/ugym/machines/" + route).openConnection();
            c.setRequestMethod(method);
            if (body != null) {
                c.setDoOutput(true);
                c.setRequestProperty("Content-Type", "application/json");
                c.getOutputStream().write(body.getBytes(java.nio.charset.StandardCharsets.UTF_8));
            }
            try (java.util.Scanner in = new java.util.Scanner(c.getInputStream(), "UTF-8")) {
                return in.useDelimiter("\\A").hasNext() ? in.next() : "";
            }
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
    }

    /** The nornetroActionIds of the sheet's groups, in order, as the stand-in holds them. */
    private static List<String> actions(JsonObject user, String ws) {
        List<String> ids = new ArrayList<>();
        for (JsonElement g : storedGroups(user, ws)) {
            ids.add(g.getAsJsonObject().get("nornetroActionId").getAsString());
        }
        return ids;
    }

    /** Taps the tab with the text in the screen's tab row. */
    private static void clickTab(Activity screen, String tab) {
        View tabs = screen.findViewById(R.id.guide_indicator);
        find(tabs, tab).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The view of the screen's page fragment of the class, once it is there. */
    private static View page(FragmentActivity screen, Class<? extends Fragment> page) {
        View[] view = new View[1];
        AppDriver.waitUntil(() -> {
            for (Fragment f : screen.getSupportFragmentManager().getFragments()) {
                if (page.isInstance(f) && f.getView() != null) {
                    view[0] = f.getView();
                    return true;
                }
            }
            return false;
        });
        return view[0];
    }

    /** The ids of the sheet's groups in the order the stand-in shows them. */
    private static List<String> order(JsonObject user, String ws) {
        List<String> ids = new ArrayList<>();
        for (JsonElement g : storedGroups(user, ws)) {
            ids.add(g.getAsJsonObject().get("id").getAsString());
        }
        return ids;
    }

    /**
     * Presses on a row until the long press fires, moves the finger to toY (on the list) and lifts it. Frames run
     * only as the clock moves on (the drag scrolls on every frame while the finger is down).
     */
    private static void longPressAndDrag(RecyclerView list, View row, float toY) {
        float x = list.getWidth() - 10;
        float y = row.getTop() + row.getHeight() / 2f;
        ShadowChoreographer.setPaused(true);
        try {
            long t = SystemClock.uptimeMillis();
            list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 100));
            // Then a millisecond at a time until the row's own long click has selected it: a layout that a late image
            // asks for meanwhile holds the row's timer back, and once the drag moves, the row no longer gets it.
            AppCompatActivity screen = (AppCompatActivity) list.getContext();
            for (int held = 0; held < ViewConfiguration.getLongPressTimeout() && !"1".equals(String.valueOf(screen.getSupportActionBar().getTitle())); held++) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
            }
            for (int i = 1; i <= 20; i++) {
                list.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, x, y + (toY - y) * i / 20, 0));
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            }
            list.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, toY, 0));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        } finally {
            ShadowChoreographer.setPaused(false);
        }
    }

    /** Waits for a dialog on top that shows the message, and clicks its button. */
    private static void clickInDialog(String message, String button) {
        View[] root = new View[1];
        try {
            AppDriver.waitUntil(() -> {
                Dialog dialog = ShadowDialog.getLatestDialog();
                root[0] = dialog == null ? null : dialog.getWindow().getDecorView();
                return root[0] != null && texts(root[0]).contains(message);
            });
        } catch (AssertionError e) {
            throw new AssertionError(message + " not in " + (root[0] == null ? "no dialog" : texts(root[0])), e);
        }
        find(root[0], button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String texts(View view) {
        StringBuilder out = new StringBuilder();
        if (view instanceof TextView && view.isShown()) {
            out.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                out.append(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return out.toString();
    }

    private static View find(View view, String text) {
        if (view instanceof TextView && view.isShown() && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static JsonArray storedSets(JsonObject user, String ws) {
        return storedGroups(user, ws).get(0).getAsJsonObject().getAsJsonArray("_actionDataFN");
    }

    /** A finger swipe from the right of a row to the left edge of the list, then the slide animation's time. */
    private static void swipeLeft(RecyclerView list, View row) {
        float y = row.getTop() + row.getHeight() / 2f;
        float x = list.getWidth() - 10;
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 10; i++) {
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 16, MotionEvent.ACTION_MOVE, x - i * (list.getWidth() - 20) / 10f, y, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 176, MotionEvent.ACTION_UP, 10, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** Expands a group of the action list with a tap on its row, as a finger would. */
    private static void expand(ActionGroupActivity screen, int flatPosition) {
        RecyclerView list = screen.findViewById(R.id.action_recycler_view);
        View group = row(screen, flatPosition);
        int before = list.getAdapter().getItemCount();
        touch(list, group.getRight() - 5, group.getTop() + group.getHeight() / 2f);
        AppDriver.waitUntil(() -> list.getAdapter().getItemCount() > before);
    }

    /** The row at a flat position of the action list (groups, and the rows of an expanded group), scrolled to. */
    private static View row(ActionGroupActivity screen, int flatPosition) {
        RecyclerView list = screen.findViewById(R.id.action_recycler_view);
        AppDriver.waitUntil(() -> flatPosition < list.getAdapter().getItemCount());
        if (list.findViewHolderForAdapterPosition(flatPosition) == null) {
            list.scrollToPosition(flatPosition);
        }
        AppDriver.waitUntil(() -> list.findViewHolderForAdapterPosition(flatPosition) != null);
        return list.findViewHolderForAdapterPosition(flatPosition).itemView;
    }

    /** Picks a value of the set editor by its round button. */
    private static void pick(Activity edit, int box) {
        edit.findViewById(box).findViewById(R.id.radio_button).performClick();
    }

    /**
     * Waits until the sheet on the stand-in holds one group, of the action, whose first set has the load the app
     * worked out (calWeight, sent by the update that follows the creation); returns that set.
     */
    private static JsonObject awaitOneGroup(JsonObject user, String ws, String actionId, int calWeight) {
        JsonObject[] set = new JsonObject[1];
        JsonArray[] groups = new JsonArray[1];
        try {
            AppDriver.waitUntil(() -> {
                groups[0] = storedGroups(user, ws);
                if (groups[0].size() != 1) {
                    return false;
                }
                JsonObject g = groups[0].get(0).getAsJsonObject();
                set[0] = g.getAsJsonArray("_actionDataFN").get(0).getAsJsonObject();
                return actionId.equals(g.get("nornetroActionId").getAsString()) && set[0].has("calWeight")
                        && set[0].get("calWeight").getAsInt() == calWeight;
            });
        } catch (AssertionError e) {
            throw new AssertionError("stand-in holds " + groups[0], e);
        }
        return set[0];
    }

    /** The row of a ListView whose title is the text. */
    private static View row(ListView list, String title) {
        AppDriver.waitUntil(() -> list.getChildCount() > 0);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            TextView t = row.findViewById(R.id.title);
            TextView en = row.findViewById(R.id.title_EN);
            if (title.equals(t.getText().toString()) || (en.getVisibility() == View.VISIBLE && title.equals(en.getText().toString()))) {
                return row;
            }
        }
        throw new AssertionError("no row " + title + " in " + AppDriver.visibleText((Activity) list.getContext()));
    }

    /** Taps a category row of the action menu and follows to its level. */
    private static ActionSelectActivity openRow(ActionSelectActivity level, String title) {
        ListView list = level.findViewById(R.id.listview);
        View row = row(list, title);
        int position = list.getPositionForView(row);
        list.performItemClick(row, position, list.getItemIdAtPosition(position));
        return AppDriver.follow(level);
    }

    private static Button addButton(ActionSelectActivity level, String action) {
        return row((ListView) level.findViewById(R.id.listview), action).findViewById(R.id.add_action_bt);
    }

    /** A Self work sheet of the user for today, made on the stand-in; returns its id. */
    private static String sheet(JsonObject user, String title) {
        return sheet(user, title, 0);
    }

    /** A Self work sheet of the user for today plus days, made on the stand-in; returns its id. */
    private static String sheet(JsonObject user, String title, int days) {
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DATE, days);
        String date = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(day.getTime());
        String id = user.get("userId").getAsString();
        JsonObject r = AppDriver.call("POST", "/worksheets", token(user), "{\"ownerId\":\"" + id + "\",\"createBy\":\"" + id
                + "\",\"title\":\"" + title + "\",\"scheduleDate\":\"" + date + "\",\"workSheetType\":\"Self\"}");
        return r.getAsJsonObject("workSheet").get("id").getAsString();
    }

    private static JsonObject addGroup(JsonObject user, String ws, String actionId, String sets) {
        return AppDriver.call("POST", "/actiongroups", token(user), "{\"workSheetId\":\"" + ws + "\",\"ownerId\":\""
                + user.get("userId").getAsString() + "\",\"nornetroActionId\":\"" + actionId + "\",\"actionDataFN\":" + sets + "}")
                .getAsJsonObject("actionGroup");
    }

    /** The work sheet as the stand-in holds it now. */
    private static JsonObject stored(JsonObject user, String ws) {
        return AppDriver.call("GET", "/worksheets/" + ws, token(user), null).getAsJsonArray("workSheets").get(0).getAsJsonObject();
    }

    private static JsonArray storedGroups(JsonObject user, String ws) {
        return stored(user, ws).getAsJsonArray("actionGroups");
    }

    private static String token(JsonObject user) {
        return user.get("token").getAsString();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Logs the user in, starts the app, taps today on the class tab's calendar, and opens the day's first work
     * sheet: the app's own way to a work sheet.
     */
    private static ActionGroupActivity openSheet(JsonObject user) {
        AppDriver.logIn(user);
        MainActivity main = AppDriver.startApp();
        View calendar = main.findViewById(R.id.calendar);
        AppDriver.waitUntil(() -> calendar.getWidth() > 0);
        Calendar now = Calendar.getInstance();
        now.setFirstDayOfWeek(Calendar.SUNDAY);
        float x = (now.get(Calendar.DAY_OF_WEEK) - 0.5f) * calendar.getWidth() / 7;
        float y = (now.get(Calendar.WEEK_OF_MONTH) - 0.5f) * calendar.getHeight() / now.getActualMaximum(Calendar.WEEK_OF_MONTH);
        touch(calendar, x, y);
        FragmentActivity day = AppDriver.follow(main);

        RecyclerView[] list = new RecyclerView[1];
        AppDriver.waitUntil(() -> (list[0] = dayList(day)) != null);
        RecyclerView.ViewHolder row = list[0].findViewHolderForAdapterPosition(0);
        row.itemView.performClick();
        return AppDriver.follow(day);
    }

    /** The day page's list of work sheets once it holds one. */
    private static RecyclerView dayList(FragmentActivity day) {
        for (Fragment f : day.getSupportFragmentManager().getFragments()) {
            if (f.getView() != null && f.isResumed()) {
                RecyclerView rv = f.getView().findViewById(R.id.curriculum_context_rv);
                if (rv != null && rv.getAdapter() != null && rv.getAdapter().getItemCount() > 0
                        && rv.findViewHolderForAdapterPosition(0) != null && f.getUserVisibleHint()) {
                    return rv;
                }
            }
        }
        return null;
    }

    private static void touch(View view, float x, float y) {
        long t = SystemClock.uptimeMillis();
        MotionEvent down = MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0);
        MotionEvent up = MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0);
        view.dispatchTouchEvent(down);
        view.dispatchTouchEvent(up);
        down.recycle();
        up.recycle();
    }
}
