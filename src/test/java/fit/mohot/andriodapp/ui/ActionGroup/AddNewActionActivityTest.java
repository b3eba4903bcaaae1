/*
 * Drives the add-action screen end to end against the backend through AppDriver. The test first
 * stores yesterday's set for action NA0002 and an empty sheet for today, then logs in and opens
 * the screen with both extras. It checks the history line and adds sets, then reads today's sheet
 * back from the server to check what was saved. The action helper digs the action out of the app's
 * nested action map, and the sheet helper posts a Self sheet for a given day.
 */
package fit.mohot.andriodapp.ui.ActionGroup;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.LocalDate;
import java.util.Map;

import fit.mohot.andriodapp.AppDriver;
import fit.mohot.andriodapp.IntentObject.CurriculumData;
import fit.mohot.andriodapp.NorneTroApplication;
import fit.mohot.andriodapp.R;
import fit.mohot.andriodapp.model.ActionObject;
import fit.mohot.andriodapp.model.WorkSheet;

/**
 * AddNewActionActivity has no entry point in the app: it is opened with the extras its code reads (the action,
 * from the app's action menu, and the work sheet), shows when the user last did the action, and adds the action
 * with the number of sets chosen.
 */
@RunWith(RobolectricTestRunner.class)
public class AddNewActionActivityTest {

    @Test
    public void showsTheLastTimeAndAddsTheChosenSets() {
        // The second argument to newUser is passed through unchanged to AppDriver.
        JsonObject me = AppDriver.newUser("Ada", 0);
        LocalDate yesterday = LocalDate.now().minusDays(1);
        // Yesterday's one set (8 reps, 20 kg) is the history the screen must show, e.g.
        // "<yesterday>: 8 reps x 20 kg".
        AppDriver.call("POST", "/actiongroups", token(me), "{\"workSheetId\":\"" + sheet(me, yesterday).get("id").getAsString()
                + "\",\"nornetroActionId\":\"NA0002\",\"actionDataFN\":[{\"operation\":8,\"operationUnit\":\"reps\",\"load\":20,\"loadUnit\":\"kg\"}]}");
        // Today's sheet must be a separate, empty sheet so that the final count of one action
        // group covers only what the screen adds.
        JsonObject today = sheet(me, LocalDate.now());
        AppDriver.logIn(me);
        AppDriver.startApp();
        // The screen receives the sheet as a WorkSheet parsed from the server's JSON, so its id
        // matches the one read back later.
        CurriculumData curriculum = new CurriculumData();
        curriculum.workSheet = new Gson().fromJson(today, WorkSheet.class);

        AddNewActionActivity screen = AppDriver.start(new Intent(RuntimeEnvironment.getApplication(), AddNewActionActivity.class)
                .putExtra("ADD_NEW_ACTION", action(NorneTroApplication.getActionMap(), "NA0002"))
                .putExtra("CURRICULUM_DATA", curriculum));
        TextView history = screen.findViewById(R.id.history_TV);
        // History is filled in asynchronously, so the test polls until some text appears rather
        // than reading it at once.
        AppDriver.waitUntil(() -> history.getText().length() > 0);
        assertEquals(yesterday + ": 8 reps x 20 kg", history.getText().toString());
        ViewGroup groups = screen.findViewById(R.id.groups_VS);
        // These two clicks on the last child of groups_VS must result in three stored sets.
        groups.getChildAt(groups.getChildCount() - 1).performClick();
        groups.getChildAt(groups.getChildCount() - 1).performClick();
        screen.findViewById(R.id.add_new_action_bt).performClick();

        // Saving is asynchronous, and the screen finishing marks that the add has completed.
        AppDriver.waitUntil(screen::isFinishing);
        // A result code of 1 equals Activity.RESULT_FIRST_USER.
        assertEquals(1, shadowOf(screen).getResultCode());
        JsonArray stored = AppDriver.call("GET", "/worksheets/" + curriculum.workSheet.id, token(me), null).getAsJsonArray("workSheets")
                .get(0).getAsJsonObject().getAsJsonArray("actionGroups");
        assertEquals(1, stored.size());
        JsonArray sets = stored.get(0).getAsJsonObject().getAsJsonArray("_actionDataFN");
        assertEquals(3, sets.size());
        // No field is edited in this test, so the third set holds what the screen filled in
        // itself: 10 operation, 12 kg load, 60 rest.
        JsonObject set = sets.get(2).getAsJsonObject();
        assertEquals(10, set.get("operation").getAsInt());
        assertEquals(12, set.get("load").getAsInt());
        assertEquals("kg", set.get("loadUnit").getAsString());
        assertEquals(60, set.get("restTime").getAsInt());
    }

    /** The action of the app's action menu (nested maps, as the app parsed it) with this id. */
    private static ActionObject action(Object node, String id) {
        // The search is depth-first, and the first match in map iteration order wins if the id
        // appears more than once.
        if (node instanceof ActionObject && id.equals(((ActionObject) node).nornetroActionId)) {
            return (ActionObject) node;
        }
        // Any value that is neither a Map nor a matching ActionObject ends that branch of the
        // search.
        if (node instanceof Map) {
            for (Object child : ((Map<?, ?>) node).values()) {
                ActionObject found = action(child, id);
                if (found != null) {
                    return found;
                }
            }
        }
        // Returns null when no action has this id, and the extra is then put as null.
        return null;
    }

    /** A Self work sheet of the user on the day, made on the stand-in. */
    private static JsonObject sheet(JsonObject user, LocalDate day) {
        // The user is both the owner and the creator of the sheet, and the caller takes the id
        // from the returned "workSheet" object.
        String id = user.get("userId").getAsString();
        return AppDriver.call("POST", "/worksheets", token(user), "{\"ownerId\":\"" + id + "\",\"createBy\":\"" + id
                + "\",\"title\":\"Gym\",\"scheduleDate\":\"" + day + "\",\"workSheetType\":\"Self\"}").getAsJsonObject("workSheet");
    }

    private static String token(JsonObject user) {
        return user.get("token").getAsString();
    }
}
