/*
 * Drives MainActivity's rank tab under Robolectric over users and finished work sheets that each
 * test creates through AppDriver's HTTP calls. Rows are then found by the name they show. Each
 * test makes its users, signs their sheets for today, logs in a separate viewer and only then
 * starts the app, so the rank data exists before the tab first loads. The static helpers lay the
 * RecyclerView out tall enough to hold every row, find rows by text, compare their order and read
 * their fields. They are public, so other tests can reuse them.
 */
package fit.mohot.andriodapp.ui.Rank;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.LocalDate;

import fit.mohot.andriodapp.AppDriver;
import fit.mohot.andriodapp.R;
import fit.mohot.andriodapp.ui.MainActivity;

/** The rank tab of MainActivity, built from what other users finished this week. */
@RunWith(RobolectricTestRunner.class)
public class RankJobsTest {

    @Test
    public void weeklyRankByKcalAndByLoadWithGenderFilter() {
        // A suffix of at most five digits keeps this run's names apart from users made by other
        // tests or runs, since rows are matched by exact name.
        String tag = Long.toString(System.nanoTime() % 100000);
        JsonObject hana = AppDriver.newUser("Hana" + tag, 0);
        // Sets this user's gender to "f" so that the female filter below keeps her row.
        AppDriver.call("PUT", "/users/" + id(hana), token(hana), "{\"gender\":\"f\",\"userType\":0}");
        JsonObject ivan = AppDriver.newUser("Ivan" + tag, 0);
        // Load and energy are crossed: the first user has the higher load (900 against 300) but
        // the lower energy (40.5 against 80.25), so the two orderings checked below come out
        // opposite.
        finishedSheet(hana, "Hana legs", 900, 40.5, null);
        finishedSheet(ivan, "Ivan run", 300, 80.25, null);
        // The viewer is a third user with no sheets, logged in last so that the app starts as
        // them.
        AppDriver.logIn(AppDriver.newUser("Me" + tag, 0));

        MainActivity main = AppDriver.startApp();
        RecyclerView list = openRankTab(main);
        // The list fills asynchronously, so the test waits for a row before it compares order.
        AppDriver.waitUntil(() -> row(list, "Ivan" + tag) != null);
        // By default rows are ordered by energy: 80.25 ranks above 40.5, and the row shows the
        // value with a "kCal" suffix.
        assertTrue(above(list, "Ivan" + tag, "Hana" + tag));
        assertEquals("80.25 kCal", text(row(list, "Ivan" + tag), R.id.rank_data));

        // Switching to the load ordering flips the pair: 900 kg now ranks above 300 kg.
        main.findViewById(R.id.byw_rb).performClick();
        assertTrue(above(list, "Hana" + tag, "Ivan" + tag));
        assertEquals("900 kg", text(row(list, "Hana" + tag), R.id.rank_data));

        menu(main, R.id.menu_rank);                      // male
        assertTrue(row(list, "Ivan" + tag) != null);
        assertNull(row(list, "Hana" + tag));
        menu(main, R.id.menu_rank);                      // female
        assertNull(row(list, "Ivan" + tag));
        // With the other row filtered out, the remaining row is numbered 1.
        assertEquals("1", text(row(list, "Hana" + tag), R.id.rank_number));
    }

    @Test
    public void latestFinishedSheetsShowLikesAndTakeMine() {
        String tag = Long.toString(System.nanoTime() % 100000);
        JsonObject olga = AppDriver.newUser("Olga" + tag, 0);
        JsonObject pete = AppDriver.newUser("Pete" + tag, 0);
        // This sheet carries a share image URL. The second user then likes it, passing their own
        // id as ownerId.
        String ws = finishedSheet(olga, "Olga arms", 100, 10, "http://127.0.0.1:18080/files/none.png");
        AppDriver.call("POST", "/worksheets/likes", token(pete), "{\"wsId\":\"" + ws + "\",\"ownerId\":\"" + id(pete) + "\"}");
        AppDriver.logIn(AppDriver.newUser("Me" + tag, 0));

        MainActivity main = AppDriver.startApp();
        RecyclerView list = openRankTab(main);
        // The finished_rb button switches the list to recent finished sheets, whose rows carry the
        // like controls.
        main.findViewById(R.id.finished_rb).performClick();
        AppDriver.waitUntil(() -> row(list, "Olga" + tag) != null);
        assertEquals("Likes 1", text(row(list, "Olga" + tag), R.id.like_tv));

        // Tapping the like area as the viewer adds a second like. The liker list, fetched with the
        // other user's token, must then include the viewer.
        row(list, "Olga" + tag).findViewById(R.id.like_ll).performClick();
        AppDriver.waitUntil(() -> text(row(list, "Olga" + tag), R.id.like_tv).equals("Likes 2"));
        String likers = AppDriver.call("POST", "/worksheets/likes/users", token(pete), "{\"wsId\":\"" + ws + "\"}").toString();
        assertTrue(likers.contains("Me" + tag));
    }

    @Test
    public void rankedUsersSheetsOpenFromTheirRow() {
        String tag = Long.toString(System.nanoTime() % 100000);
        JsonObject rosa = AppDriver.newUser("Rosa" + tag, 0);
        finishedSheet(rosa, "Rosa squats", 700, 30, null);
        AppDriver.logIn(AppDriver.newUser("Me" + tag, 0));

        MainActivity main = AppDriver.startApp();
        RecyclerView list = openRankTab(main);
        AppDriver.waitUntil(() -> row(list, "Rosa" + tag) != null);
        // Tapping the row itself opens another activity that lists that user's sheets under a
        // heading with their name.
        row(list, "Rosa" + tag).performClick();
        Activity sheets = AppDriver.follow(main);
        AppDriver.waitUntil(() -> AppDriver.visibleText(sheets).contains("Rosa squats"));
        assertTrue(AppDriver.visibleText(sheets).contains("Rosa" + tag + "'s curricula"));
    }

    @Test
    public void likeListShowsWhoLikedTheSheet() {
        String tag = Long.toString(System.nanoTime() % 100000);
        JsonObject sara = AppDriver.newUser("Sara" + tag, 0);
        JsonObject tom = AppDriver.newUser("Tom" + tag, 0);
        JsonObject uma = AppDriver.newUser("Uma" + tag, 0);
        String ws = finishedSheet(sara, "Sara core", 50, 5, "http://127.0.0.1:18080/files/none.png");
        // Two other users like the sheet, each passing their own id as ownerId.
        AppDriver.call("POST", "/worksheets/likes", token(tom), "{\"wsId\":\"" + ws + "\",\"ownerId\":\"" + id(tom) + "\"}");
        AppDriver.call("POST", "/worksheets/likes", token(uma), "{\"wsId\":\"" + ws + "\",\"ownerId\":\"" + id(uma) + "\"}");
        AppDriver.logIn(AppDriver.newUser("Me" + tag, 0));

        MainActivity main = AppDriver.startApp();
        RecyclerView list = openRankTab(main);
        main.findViewById(R.id.finished_rb).performClick();
        AppDriver.waitUntil(() -> row(list, "Sara" + tag) != null);
        // The addLikeUserLL area opens a separate likers screen. Waiting for the second liker's
        // name makes sure the list has loaded before both names and the count are checked.
        row(list, "Sara" + tag).findViewById(R.id.addLikeUserLL).performClick();
        Activity likes = AppDriver.follow(main);
        AppDriver.waitUntil(() -> AppDriver.visibleText(likes).contains("Uma" + tag));
        String shown = AppDriver.visibleText(likes);
        assertTrue(shown.contains("Likes 2"));
        assertTrue(shown.contains("Tom" + tag));
    }

    /** Opens MainActivity's rank tab (page 2) by its tab and returns the rank list. */
    public static RecyclerView openRankTab(MainActivity main) {
        // The third child of the tab strip is the rank tab. The list view may not exist until that
        // page is built, hence the wait.
        ViewGroup tabs = main.findViewById(R.id.guide_indicator);
        tabs.getChildAt(2).performClick();
        AppDriver.waitUntil(() -> main.findViewById(R.id.rank_list) != null);
        return main.findViewById(R.id.rank_list);
    }

    /**
     * Fires a toolbar menu action as if it were chosen from the menu. In the first test each call
     * with menu_rank moves the gender filter one step.
     */
    public static void menu(Activity main, int id) {
        Toolbar toolbar = main.findViewById(R.id.toolbar);
        toolbar.getMenu().performIdentifierAction(id, 0);
        AppDriver.waitUntil(() -> true);
    }

    /** The shown row of the list whose name is the given one (the list laid out tall enough for every row). */
    public static View row(RecyclerView list, String name) {
        return row(list, R.id.name_tv, name);
    }

    /** The shown row of the list whose text view textId reads text. */
    public static View row(RecyclerView list, int textId, String text) {
        // RecyclerView only creates views for rows that fit its bounds. An exact 480 by 100000
        // pixel measure and layout brings every row into the child views before they are searched,
        // whereas a screen-sized list would miss later rows.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(100000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 100000);
        for (int i = 0; i < list.getChildCount(); i++) {
            View child = list.getChildAt(i);
            TextView view = child.findViewById(textId);
            // The first child whose textId view shows exactly the given text wins. Rows without
            // that view are skipped.
            if (view != null && text.equals(view.getText().toString())) {
                return child;
            }
        }
        // Null means no laid-out row matches; the tests' waits poll for this to change.
        return null;
    }

    public static boolean above(RecyclerView list, String upper, String lower) {
        // True when upper's row comes before lower's among the children. Both rows should be
        // present: a missing one has index -1, which sorts before every row.
        return list.indexOfChild(row(list, upper)) < list.indexOfChild(row(list, lower));
    }

    public static String text(View row, int id) {
        // Throws if the row has no view with that id or if that view is not a TextView.
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** A work sheet of today that the user filled with one set and signed as finished; returns its id. */
    public static String finishedSheet(JsonObject user, String title, int load, double kcal, String shareImageUrl) {
        // Values are spliced into the JSON text unescaped, so the title and URL must not contain
        // quotes or backslashes. The share image field is left out entirely when the URL is null.
        // The new id is read from the response's workSheet object.
        String ws = AppDriver.call("POST", "/worksheets", token(user), "{\"ownerId\":\"" + id(user) + "\",\"scheduleDate\":\""
                + LocalDate.now() + "\",\"scheduleAt\":\"08:00\",\"title\":\"" + title + "\""
                + (shareImageUrl == null ? "" : ",\"shareImageUrl\":\"" + shareImageUrl + "\"") + "}")
                .getAsJsonObject("workSheet").get("id").getAsString();
        // One action group with a single set. Its calWeight and calCalorie become the load and
        // energy that the rank list shows, e.g. a load of 900 shown as "900 kg".
        AppDriver.call("POST", "/actiongroups", token(user), "{\"workSheetId\":\"" + ws + "\",\"nornetroActionId\":\"NA0001\","
                + "\"actionDataFN\":[{\"calWeight\":" + load + ",\"calCalorie\":" + kcal + "}]}");
        // Signing finishes the sheet. The returned id is what the like calls refer to.
        AppDriver.call("POST", "/worksheets/sign", token(user), "{\"workSheetId\":\"" + ws + "\"}");
        return ws;
    }

    /**
     * Both this and token read fields of the JSON object that AppDriver.newUser returned.
     */
    public static String id(JsonObject user) {
        return user.get("userId").getAsString();
    }

    public static String token(JsonObject user) {
        return user.get("token").getAsString();
    }
}
