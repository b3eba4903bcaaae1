/*
 * Drives the app's news tab end to end against a server reached through AppDriver. Each test first
 * creates users and data with direct HTTP calls, then logs one user in, starts MainActivity, opens
 * the news tab and waits for rows to appear on the wall. Rows are found with RankJobsTest's static
 * helpers. One test checks that a news item opens and shares its link. The other checks that only
 * buddies' finished sheets are listed, that a like reaches the server, and that the share-this-app
 * button builds a chooser.
 */
package fit.mohot.andriodapp.ui.News;

import static fit.mohot.andriodapp.ui.Rank.RankJobsTest.finishedSheet;
import static fit.mohot.andriodapp.ui.Rank.RankJobsTest.id;
import static fit.mohot.andriodapp.ui.Rank.RankJobsTest.row;
import static fit.mohot.andriodapp.ui.Rank.RankJobsTest.text;
import static fit.mohot.andriodapp.ui.Rank.RankJobsTest.token;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import fit.mohot.andriodapp.AppDriver;
import fit.mohot.andriodapp.R;
import fit.mohot.andriodapp.ui.MainActivity;

/** The news tab of MainActivity, the wall of news items and of what the user's buddies finished. */
@RunWith(RobolectricTestRunner.class)
public class NewsJobsTest {

    @Test
    public void newsItemsOpenAndShareTheirLink() {
        // A run-unique suffix, so the title and user names searched for below match only rows this
        // run created and not rows already on the server.
        String tag = Long.toString(System.nanoTime() % 100000);
        JsonObject operator = AppDriver.newUser("Operator", 0);
        // The operator posts the item straight to the server. Its URL holds a space, and the open
        // and share assertions below expect it in different forms.
        AppDriver.call("POST", "/walls/news", token(operator), "{\"title\":\"Summer challenge " + tag
                + "\",\"newsUrl\":\"http://127.0.0.1:18080/files/sum mer.html\",\"share\":1}");
        AppDriver.logIn(AppDriver.newUser("Me" + tag, 0));

        MainActivity main = AppDriver.startApp();
        RecyclerView wall = openNewsTab(main);
        // The wall loads after the tab opens, so the lookup waits for the posted title to show.
        AppDriver.waitUntil(() -> row(wall, R.id.title_tv, "Summer challenge " + tag) != null);

        row(wall, R.id.title_tv, "Summer challenge " + tag).performClick();
        // Tapping the row must start an ACTION_VIEW activity whose data string is the posted URL
        // with the space removed.
        Intent view = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("http://127.0.0.1:18080/files/summer.html", view.getDataString());
        row(wall, R.id.title_tv, "Summer challenge " + tag).findViewById(R.id.share_bt).performClick();
        // Sharing starts a wrapping intent whose EXTRA_INTENT holds the share intent. Its text is
        // the URL exactly as posted, with the space kept.
        Intent share = shadowOf(main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("http://127.0.0.1:18080/files/sum mer.html", share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void wallShowsBuddiesFinishedSheetsTakesALikeAndSharesTheApp() {
        String tag = Long.toString(System.nanoTime() % 100000);
        JsonObject me = AppDriver.newUser("Me" + tag, 0);
        JsonObject quinn = AppDriver.newUser("Quinn" + tag, 0);
        JsonObject vera = AppDriver.newUser("Vera" + tag, 0);
        // The buddy requests and the logged-in user confirms, which makes the two buddies. The
        // third user stays unrelated to both.
        AppDriver.call("POST", "/relations/request/buddy", token(quinn),
                "{\"myOwnerId\":\"" + id(quinn) + "\",\"buddyOwnerId\":\"" + id(me) + "\"}");
        AppDriver.call("POST", "/relations/confirm", token(me),
                "{\"myOwnerId\":\"" + id(quinn) + "\",\"otherOwnerId\":\"" + id(me) + "\",\"type\":\"REQUEST_AS_BUDDY\",\"state\":\"yes\"}");
        // Keeps the buddy's finished sheet id so the server can later be asked who liked it.
        String ws = finishedSheet(quinn, "Quinn swim", 10, 99, "http://127.0.0.1:18080/files/none.png");
        finishedSheet(vera, "Vera bike", 10, 99, "http://127.0.0.1:18080/files/none.png");
        AppDriver.logIn(me);

        MainActivity main = AppDriver.startApp();
        RecyclerView wall = openNewsTab(main);
        AppDriver.waitUntil(() -> row(wall, "Quinn" + tag) != null);
        // The unrelated user's finished sheet must not appear on the wall.
        assertNull(row(wall, "Vera" + tag));

        row(wall, "Quinn" + tag).findViewById(R.id.like_ll).performClick();
        // After the tap, the row's like counter must come to read "Likes 1".
        AppDriver.waitUntil(() -> text(row(wall, "Quinn" + tag), R.id.like_tv).equals("Likes 1"));
        // Asks the server, as the sheet's owner, who liked the sheet; the logged-in user's name
        // must be in the reply.
        assertTrue(AppDriver.call("POST", "/worksheets/likes/users", token(quinn), "{\"wsId\":\"" + ws + "\"}")
                .toString().contains("Me" + tag));

        // The share-this-app button is looked up inside the wall list and must be visible.
        View share = wall.findViewById(R.id.share_this_app_bt);
        assertEquals(View.VISIBLE, share.getVisibility());
        share.performClick();
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("Try this training app",
                ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));
    }

    /** Opens MainActivity's news tab (page 3) by its tab and returns the wall. */
    private static RecyclerView openNewsTab(MainActivity main) {
        ((ViewGroup) main.findViewById(R.id.guide_indicator)).getChildAt(3).performClick();
        // The list can only be found once the tab's page has been created, so the lookup waits.
        AppDriver.waitUntil(() -> main.findViewById(R.id.news_list) != null);
        return main.findViewById(R.id.news_list);
    }
}
