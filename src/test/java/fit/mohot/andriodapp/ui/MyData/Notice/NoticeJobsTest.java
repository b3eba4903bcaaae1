package fit.mohot.andriodapp.ui.MyData.Notice;

import static fit.mohot.andriodapp.ui.Rank.RankJobsTest.id;
import static fit.mohot.andriodapp.ui.Rank.RankJobsTest.menu;
import static fit.mohot.andriodapp.ui.Rank.RankJobsTest.row;
import static fit.mohot.andriodapp.ui.Rank.RankJobsTest.token;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import fit.mohot.andriodapp.AppDriver;
import fit.mohot.andriodapp.R;
import fit.mohot.andriodapp.ui.MainActivity;

/** I1-I5: the notice centre (MainActivity's notice menu) and the settings notice pages, from what other users did. */
@RunWith(RobolectricTestRunner.class)
public class NoticeJobsTest {

    @Test
    public void invitationsAreAnswered() {
        String tag = Long.toString(System.nanoTime() % 100000);
        JsonObject me = AppDriver.newUser("Me" + tag, 0);
        JsonObject wendy = AppDriver.newUser("Wendy" + tag, 0);
        JsonObject xavier = AppDriver.newUser("Xavier" + tag, 1);
        JsonObject yara = AppDriver.newUser("Yara" + tag, 0);
        JsonObject zack = AppDriver.newUser("Zack" + tag, 1);
        JsonObject abe = AppDriver.newUser("Abe" + tag, 1);
        AppDriver.call("POST", "/relations/request/buddy", token(wendy), "{\"myOwnerId\":\"" + id(wendy) + "\",\"buddyOwnerId\":\"" + id(me) + "\"}");
        AppDriver.call("POST", "/relations/request/student", token(xavier), "{\"myOwnerId\":\"" + id(xavier) + "\",\"studentOwnerId\":\"" + id(me) + "\"}");
        AppDriver.call("POST", "/relations/request/coach", token(yara), "{\"myOwnerId\":\"" + id(yara) + "\",\"coachOwnerId\":\"" + id(me) + "\"}");
        String vs = AppDriver.call("POST", "/vstudents", token(zack), "{\"coachOwnerId\":\"" + id(zack) + "\",\"userName\":\"Vs" + tag + "\"}")
                .get("userId").getAsString();
        AppDriver.call("POST", "/vstudents/merge", token(zack), "{\"coachOwnerId\":\"" + id(zack) + "\",\"vOwnerId\":\"" + vs + "\",\"rOwnerId\":\"" + id(me) + "\"}");
        AppDriver.call("POST", "/recommends", token(xavier), "{\"myOwnerId\":\"" + id(xavier) + "\",\"myRecomamndCoachId\":\"" + id(abe) + "\",\"myStudentId\":\"" + id(me) + "\"}");
        AppDriver.logIn(me);

        MainActivity main = AppDriver.startApp();
        menu(main, R.id.menu_notice);
        AppCompatActivity notices = AppDriver.follow(main);
        RecyclerView invites = list(notices, InviteFragment.class);
        AppDriver.waitUntil(() -> row(invites, R.id.user_name_tv, "Abe" + tag) != null);

        answer(invites, "Wendy" + tag, R.id.agree_button, "You are now Wendy" + tag + "'s Friend");
        answer(invites, "Xavier" + tag, R.id.agree_button, "You are now Xavier" + tag + "'s Student");
        answer(invites, "Yara" + tag, R.id.disagree_button, "Invitation declined");
        answer(invites, "Zack" + tag, R.id.agree_button, "Merged");
        answer(invites, "Abe" + tag, R.id.agree_button, "You are now Abe" + tag + "'s Student");

        JsonObject relations = AppDriver.call("POST", "/relations/mine", token(me), "{\"myOwnerId\":\"" + id(me) + "\"}");
        String mine = relations.toString();
        String coaches = relations.get("allMyCoach").toString();
        assertTrue(coaches.contains("Xavier" + tag) && coaches.contains("Zack" + tag) && coaches.contains("Abe" + tag));
        assertTrue(mine.contains("Wendy" + tag));
        assertFalse(mine.contains("Yara" + tag));
        assertEquals(0, AppDriver.call("GET", "/notifications/invite?skip=0&limit=20", token(me), null).getAsJsonArray("notifs").size());
    }

    /** Taps a button of the invitation from the named user and waits for its toast and for the row to go. */
    private static void answer(RecyclerView invites, String from, int button, String toast) {
        row(invites, R.id.user_name_tv, from).findViewById(button).performClick();
        AppDriver.waitUntil(() -> row(invites, R.id.user_name_tv, from) == null);
        assertEquals(toast, ShadowToast.getTextOfLatestToast());
    }

    /** The list of the notice page shown by the given fragment class, once its view exists. */
    static RecyclerView list(AppCompatActivity activity, Class<? extends Fragment> page) {
        View[] view = new View[1];
        AppDriver.waitUntil(() -> {
            for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
                if (page.isInstance(f) && f.getView() != null) {
                    view[0] = f.getView();
                }
            }
            return view[0] != null;
        });
        return view[0].findViewById(R.id.swipe_target);
    }
}
