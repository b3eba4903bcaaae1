/*
 * Makes Tom and Tara friends with a buddy request and its confirmation. It reads Tom's friends
 * from the allMyBuddy array of /relations/mine into UserData objects and hosts AddCoachFragment
 * with that list in a bare FragmentActivity. The activity is recreated, the list is laid out by
 * hand, and the first row's invite button is clicked. The fragment is then removed before the
 * reply is awaited. The test expects the button text to become invited_by_name and Tara to hold a
 * REQUEST_AS_STUDENT invite from Tom.
 */
package fit.mohot.andriodapp.ui.Friends.AddFriend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

import fit.mohot.andriodapp.AppDriver;
import fit.mohot.andriodapp.R;
import fit.mohot.andriodapp.model.UserData;

/**
 * AddCoachFragment has no entry point in the app: it is hosted in a plain activity with the friend list its
 * constructor takes (as the stand-in gives it), and asks a friend to be the user's trainer.
 */
@RunWith(RobolectricTestRunner.class)
public class AddCoachFragmentTest {

    @Test
    public void askingAFriendToCoachLeavesThemARequest() {
        JsonObject me = AppDriver.newUser("Tom", 0);
        JsonObject tara = AppDriver.newUser("Tara", 1);
        // The request is posted as Tom and the confirmation as Tara, in that order, with type
        // REQUEST_AS_BUDDY and state "yes".
        post(me, "/relations/request/buddy", "{\"myOwnerId\":\"" + id(me) + "\",\"buddyOwnerId\":\"" + id(tara) + "\"}");
        post(tara, "/relations/confirm", "{\"myOwnerId\":\"" + id(me) + "\",\"otherOwnerId\":\"" + id(tara)
                + "\",\"type\":\"REQUEST_AS_BUDDY\",\"state\":\"yes\"}");
        AppDriver.logIn(me);
        AppDriver.startApp();
        List<UserData> friends = new Gson().fromJson(post(me, "/relations/mine", "{\"myOwnerId\":\"" + id(me) + "\"}")
                .getAsJsonArray("allMyBuddy"), new TypeToken<List<UserData>>() { }.getType());

        ActivityController<FragmentActivity> controller = Robolectric.buildActivity(FragmentActivity.class).setup();
        controller.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, new AddCoachFragment(friends)).commitNow();
        // Turning the phone rebuilds the page from its saved state, with the same list.
        FragmentActivity host = controller.recreate().get();
        RecyclerView list = host.findViewById(R.id.swipe_target);
        // The recreated list is measured and laid out by hand at 480 by 800, so
        // findViewHolderForAdapterPosition(0) returns a bound holder for the only friend, Tara.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        View row = list.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("Tara", ((TextView) row.findViewById(R.id.user_name_tv)).getText().toString());
        Button invite = row.findViewById(R.id.invite_bt);
        invite.performClick();
        // The user leaves the page before the answer comes.
        host.getSupportFragmentManager().beginTransaction().remove(host.getSupportFragmentManager().getFragments().get(0)).commitNow();

        String invited = host.getString(R.string.invited_by_name);
        // invite was captured before the fragment was removed, so the text is read from a view the
        // fragment no longer shows.
        AppDriver.waitUntil(() -> invited.equals(invite.getText().toString()));
        assertTrue(hasNotice(tara, "REQUEST_AS_STUDENT", id(me)));
    }

    private static boolean hasNotice(JsonObject user, String type, String fromId) {
        // Only the first 50 invite notifications are read. A match needs both the type and the
        // sender's id.
        for (JsonElement e : AppDriver.call("GET", "/notifications/invite?skip=0&limit=50", user.get("token").getAsString(), null)
                .getAsJsonArray("notifs")) {
            JsonObject n = e.getAsJsonObject();
            if (type.equals(n.get("type").getAsString()) && fromId.equals(n.get("userIdFrom").getAsString())) {
                return true;
            }
        }
        return false;
    }

    private static String id(JsonObject user) {
        return user.get("userId").getAsString();
    }

    /**
     * Sends the body to the route as a POST with the given user's token and returns the parsed
     * reply.
     */
    private static JsonObject post(JsonObject as, String route, String body) {
        return AppDriver.call("POST", route, as.get("token").getAsString(), body);
    }
}
