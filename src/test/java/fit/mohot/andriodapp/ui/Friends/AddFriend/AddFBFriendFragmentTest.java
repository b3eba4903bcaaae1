/*
 * Drives the Facebook-friends fragment end to end. Two users are signed up on the backend with
 * Facebook open ids through AppDriver.call. The device's Facebook account is a system property
 * holding JSON, whose friends list names both that friend and a third id that no user has. The
 * fragment is then hosted in a bare FragmentActivity under an access token for the signed-in user.
 * The test expects only the friend with an account to be listed, sends them an invite with a
 * greeting, then polls the friend's invite notices until that greeting arrives as a
 * REQUEST_AS_BUDDY from the user.
 */
package fit.mohot.andriodapp.ui.Friends.AddFriend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.AccessToken;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import fit.mohot.andriodapp.AppDriver;
import fit.mohot.andriodapp.R;

/**
 * AddFBFriendFragment has no entry point in the app (its tab is never in the add-friend screen's tabs): it is
 * hosted in a plain activity for a user signed in with Facebook, lists the Facebook friends who use the app and
 * sends one a friend request.
 */
@RunWith(RobolectricTestRunner.class)
public class AddFBFriendFragmentTest {

    /**
     * Runs after each test, pass or fail, so the account property and the current token do not
     * carry over into later tests in the same JVM.
     */
    @After
    public void signOut() {
        System.clearProperty("facebook.account");
        AccessToken.setCurrentAccessToken(null);
    }

    @Test
    public void facebookFriendWhoUsesTheAppGetsARequest() {
        // The nanoTime suffix keeps ids unique across runs against the same backend, and the
        // leading 1, 2 or 3 keeps the three ids apart even if two reads return the same time.
        String myFacebookId = "1" + System.nanoTime();
        String friendFacebookId = "2" + System.nanoTime();
        JsonObject friend = facebookUser("Fay", friendFacebookId);
        JsonObject me = facebookUser("Finn", myFacebookId);
        // The third friend id belongs to no signed-up user, so the count of one row asserted below
        // holds only if the fragment leaves that entry out.
        System.setProperty("facebook.account", "{\"id\":\"" + myFacebookId + "\",\"name\":\"Finn\",\"friends\":[{\"id\":\""
                + friendFacebookId + "\",\"name\":\"Fay\"},{\"id\":\"3" + System.nanoTime() + "\",\"name\":\"Nobody\"}]}");
        AppDriver.logIn(me);
        AppDriver.startApp();
        // The Facebook session this device kept from the user's Facebook sign-in.
        AccessToken.setCurrentAccessToken(new AccessToken("fb-token", "app", myFacebookId, null));

        // setup() takes the activity through create, start and resume, so commitNow can attach the
        // fragment and its views at once.
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, AddFBFriendFragment.newInstance()).commitNow();
        RecyclerView list = host.findViewById(R.id.swipe_target);
        // The adapter is checked by polling, because getItemCount below would throw on a list with
        // no adapter yet.
        AppDriver.waitUntil(() -> list.getAdapter() != null);
        // The list is measured and laid out by hand at 480×800 so rows get bound;
        // findViewHolderForAdapterPosition(0) returns null for a position with no bound holder.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        assertEquals(1, list.getAdapter().getItemCount());
        View row = list.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("Fay", ((TextView) row.findViewById(R.id.user_name_tv)).getText().toString());
        row.findViewById(R.id.invite_bt).performClick();
        // The latest dialog is the one the invite tap just opened.
        Dialog greet = ShadowDialog.getLatestDialog();
        // The greeting goes into the first EditText found depth-first in the dialog's window.
        first(greet.getWindow().getDecorView(), EditText.class).setText("Found you on Facebook");
        // clickText returns performClick's result, so this fails when no shown view reads "send"
        // or when that view handles no click.
        assertTrue(clickText(greet.getWindow().getDecorView(), host.getString(R.string.send)));

        // The notice is read with the friend's token, that is, as the recipient sees it, and
        // polled because the request completes asynchronously.
        AppDriver.waitUntil(() -> notice(friend, id(me)) != null);
        assertEquals("Found you on Facebook", notice(friend, id(me)).get("title").getAsString());
    }

    /** The user's friend request from that user, or null. */
    private static JsonObject notice(JsonObject user, String fromId) {
        // Only the first 50 invite notices are read; a match beyond that page counts as absent.
        for (JsonElement e : AppDriver.call("GET", "/notifications/invite?skip=0&limit=50", user.get("token").getAsString(), null)
                .getAsJsonArray("notifs")) {
            JsonObject n = e.getAsJsonObject();
            // Both the type and the sender must match; any other notice is skipped.
            if ("REQUEST_AS_BUDDY".equals(n.get("type").getAsString()) && fromId.equals(n.get("userIdFrom").getAsString())) {
                return n;
            }
        }
        return null;
    }

    /** A user who signed up with Facebook (openId, no e-mail) and finished the first-login profile. */
    private static JsonObject facebookUser(String name, String openId) {
        // The returned object supplies the userId and token that every later call for this user
        // needs.
        JsonObject user = AppDriver.call("POST", "/users/signup", null,
                "{\"openId\":\"" + openId + "\",\"userName\":\"" + name + "\",\"deviceType\":\"android\"}");
        AppDriver.call("PUT", "/users/" + id(user), user.get("token").getAsString(),
                "{\"gender\":\"f\",\"height\":165,\"weight\":55,\"userType\":0,\"system\":\"metric_system\"}");
        return user;
    }

    private static String id(JsonObject user) {
        return user.get("userId").getAsString();
    }

    /** Taps the first shown view with this text; false when there is none. */
    private static boolean clickText(View view, String text) {
        // The text must match exactly and the view must be shown; the search is depth-first, so
        // the first match in child order is tapped.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString()) && view.isShown()) {
            return view.performClick();
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (clickText(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Depth-first: returns the view itself if it has the type, otherwise the first match among its
     * descendants, or null.
     */
    private static <T extends View> T first(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = first(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
