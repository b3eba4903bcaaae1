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

/** H5: the news tab of MainActivity, the wall of what the user's buddies finished. */
@RunWith(RobolectricTestRunner.class)
public class NewsJobsTest {

    @Test
    public void wallShowsBuddiesFinishedSheetsTakesALikeAndSharesTheApp() {
        String tag = Long.toString(System.nanoTime() % 100000);
        JsonObject me = AppDriver.newUser("Me" + tag, 0);
        JsonObject quinn = AppDriver.newUser("Quinn" + tag, 0);
        JsonObject vera = AppDriver.newUser("Vera" + tag, 0);
        AppDriver.call("POST", "/relations/request/buddy", token(quinn),
                "{\"myOwnerId\":\"" + id(quinn) + "\",\"buddyOwnerId\":\"" + id(me) + "\"}");
        AppDriver.call("POST", "/relations/confirm", token(me),
                "{\"myOwnerId\":\"" + id(quinn) + "\",\"otherOwnerId\":\"" + id(me) + "\",\"type\":\"REQUEST_AS_BUDDY\",\"state\":\"yes\"}");
        String ws = finishedSheet(quinn, "Quinn swim", 10, 99, "http://127.0.0.1:18080/files/none.png");
        finishedSheet(vera, "Vera bike", 10, 99, "http://127.0.0.1:18080/files/none.png");
        AppDriver.logIn(me);

        MainActivity main = AppDriver.startApp();
        ((ViewGroup) main.findViewById(R.id.guide_indicator)).getChildAt(3).performClick();
        AppDriver.waitUntil(() -> main.findViewById(R.id.news_list) != null);
        RecyclerView wall = main.findViewById(R.id.news_list);
        AppDriver.waitUntil(() -> row(wall, "Quinn" + tag) != null);
        assertNull(row(wall, "Vera" + tag));

        row(wall, "Quinn" + tag).findViewById(R.id.like_ll).performClick();
        AppDriver.waitUntil(() -> text(row(wall, "Quinn" + tag), R.id.like_tv).equals("Likes 1"));
        assertTrue(AppDriver.call("POST", "/worksheets/likes/users", token(quinn), "{\"wsId\":\"" + ws + "\"}")
                .toString().contains("Me" + tag));

        View share = wall.findViewById(R.id.share_this_app_bt);
        assertEquals(View.VISIBLE, share.getVisibility());
        share.performClick();
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("Try this training app",
                ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));
    }
}
