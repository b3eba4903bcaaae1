/*
 * Seeds a user with three action groups over two work sheets (NA0001 once yesterday, NA0002
 * yesterday and today) through AppDriver calls, logs in and starts the app, then fetches the
 * owner's UserData with the token. It opens ActionBaseActivity with that data as OWNER_DATA,
 * checks the nickname and a count of two actions, and clicks the first row to check the history
 * intent. The helpers build JSON bodies by string concatenation and read userId and token from the
 * user object.
 */
package fit.mohot.andriodapp.ui.ActionBase;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.LocalDate;

import fit.mohot.andriodapp.AppDriver;
import fit.mohot.andriodapp.R;
import fit.mohot.andriodapp.model.ActionGroup;
import fit.mohot.andriodapp.model.UserData;

/**
 * ActionBaseActivity (the action database) has no entry point in the app: it is opened with the OWNER_DATA
 * extra its code reads, lists the actions the owner has done with their count, and opens an action's history.
 */
@RunWith(RobolectricTestRunner.class)
public class ActionBaseActivityTest {

    @Test
    public void listsTheActionsDoneAndOpensOnesHistory() {
        JsonObject me = AppDriver.newUser("Abe", 0);
        String older = sheet(me, LocalDate.now().minusDays(1));
        group(me, older, "NA0001");
        group(me, older, "NA0002");
        // NA0002 is the only action done on two days, and the assertions below expect it in the
        // first row.
        group(me, sheet(me, LocalDate.now()), "NA0002");
        AppDriver.logIn(me);
        AppDriver.startApp();
        // The profile comes from the "userData" member of the server reply, not from the local
        // user object, so the extra holds what the server stores.
        UserData owner = new Gson().fromJson(AppDriver.call("GET", "/users/" + id(me), token(me), null).getAsJsonObject("userData"), UserData.class);

        ActionBaseActivity screen = AppDriver.start(new Intent(RuntimeEnvironment.getApplication(), ActionBaseActivity.class)
                .putExtra("OWNER_DATA", owner));
        RecyclerView list = screen.findViewById(R.id.swipe_target);
        // Waits for the count text as well as the adapter, because "2" appears only after the
        // load. Three groups collapse to two distinct actions.
        AppDriver.waitUntil(() -> list.getAdapter() != null && "2".equals(text(screen.findViewById(R.id.title_action_size_TV))));
        assertEquals("Abe", text(screen.findViewById(R.id.title_mini_nickname_tv)));
        // RecyclerView binds view holders only during layout, so without this measure and layout
        // findViewHolderForAdapterPosition(0) would return null.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        assertEquals(2, list.getAdapter().getItemCount());
        View first = list.findViewHolderForAdapterPosition(0).itemView;

        first.findViewById(R.id.list_item).performClick();
        // The shadow records the intent the click started without launching it, so its component
        // and extra can be read directly.
        Intent history = shadowOf(screen).getNextStartedActivity();
        assertEquals(ActionHistoryActivity.class.getName(), history.getComponent().getClassName());
        assertEquals("NA0002", ((ActionGroup) history.getSerializableExtra("ACTION_GROUP_DATA")).nornetroActionId);
    }

    /** A Self work sheet of the user on the day, made on the stand-in; returns its id. */
    private static String sheet(JsonObject user, LocalDate day) {
        // LocalDate.toString gives ISO yyyy-MM-dd, e.g. 2024-03-09 for scheduleDate. The id is
        // read from the reply's workSheet object.
        return AppDriver.call("POST", "/worksheets", token(user), "{\"ownerId\":\"" + id(user) + "\",\"createBy\":\"" + id(user)
                + "\",\"title\":\"Gym\",\"scheduleDate\":\"" + day + "\",\"workSheetType\":\"Self\"}").getAsJsonObject("workSheet").get("id").getAsString();
    }

    private static void group(JsonObject user, String ws, String actionId) {
        // Each group gets one set of 10 reps x 20 kg. The reply is ignored.
        AppDriver.call("POST", "/actiongroups", token(user), "{\"workSheetId\":\"" + ws + "\",\"ownerId\":\"" + id(user)
                + "\",\"nornetroActionId\":\"" + actionId + "\",\"actionDataFN\":[{\"operation\":10,\"operationUnit\":\"reps\",\"load\":20,\"loadUnit\":\"kg\",\"rpe\":1}]}");
    }

    private static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    private static String id(JsonObject user) {
        return user.get("userId").getAsString();
    }

    private static String token(JsonObject user) {
        return user.get("token").getAsString();
    }
}
