/*
 * Drives the old day view against the backend: it creates today's "Leg day" sheet, logs in, and
 * opens CurriculumByDayActivity with the time and owner extras. The test waits for the visible
 * page's list to lay out its first row and checks the title and the add button. It then goes
 * through the share dialogs to enter a YouTube link and polls the server until the sheet holds
 * that link. The helpers find the list, walk view trees to find shown text or a view type, and
 * read the saved link.
 */
package fit.mohot.andriodapp.ui.Curriculum;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.LocalDate;

import fit.mohot.andriodapp.AppDriver;
import fit.mohot.andriodapp.R;
import fit.mohot.andriodapp.model.UserData;

/**
 * CurriculumByDayActivity (the old day view, pages of CurriculumByDayFragment) has no entry point in the app: it
 * is opened with the extras its code reads, lists the owner's work sheets of the day, and shares one with a
 * YouTube link that is saved to the sheet.
 */
@RunWith(RobolectricTestRunner.class)
public class CurriculumByDayActivityTest {

    @Test
    public void listsTheDaysSheetAndSavesASharedVideoLink() {
        JsonObject me = AppDriver.newUser("Dee", 0);
        String id = me.get("userId").getAsString();
        String token = me.get("token").getAsString();
        // Only the new sheet's id is kept, for later reads of videoUrl.
        String sheet = AppDriver.call("POST", "/worksheets", token, "{\"ownerId\":\"" + id + "\",\"createBy\":\"" + id
                + "\",\"title\":\"Leg day\",\"scheduleDate\":\"" + LocalDate.now() + "\",\"workSheetType\":\"Self\"}")
                .getAsJsonObject("workSheet").get("id").getAsString();
        AppDriver.logIn(me);
        AppDriver.startApp();
        // OWNER_DATA must be a UserData, so the test fetches the user's own record from the server
        // and parses it.
        UserData owner = new Gson().fromJson(AppDriver.call("GET", "/users/" + id, token, null).getAsJsonObject("userData"), UserData.class);

        // The current time selects today, the day the sheet was scheduled for.
        CurriculumByDayActivity screen = AppDriver.start(new Intent(RuntimeEnvironment.getApplication(), CurriculumByDayActivity.class)
                .putExtra("SELECT_CALENDAR_TIME", System.currentTimeMillis()).putExtra("OWNER_DATA", owner));
        // A lambda cannot assign a local variable, so a one-element array carries the found list
        // out of the wait.
        RecyclerView[] list = new RecyclerView[1];
        AppDriver.waitUntil(() -> (list[0] = dayList(screen)) != null);
        // This row is not null here because dayList only returns once position 0 has a view
        // holder.
        View row = list[0].findViewHolderForAdapterPosition(0).itemView;
        assertEquals("Leg day", ((TextView) row.findViewById(R.id.title_tv)).getText().toString());
        // The add button is visible because the owner is the user who is logged in.
        assertEquals(View.VISIBLE, screen.add_fab.getVisibility());

        // The share row action opens a dialog, and add_youtube is found by its shown text in that
        // dialog.
        row.findViewById(R.id.share_tv).performClick();
        clickText(ShadowDialog.getLatestDialog(), screen.getString(R.string.add_youtube));
        Dialog link = ShadowDialog.getLatestDialog();
        // The link dialog is the latest dialog, and its first EditText in tree order receives the
        // URL.
        first(link.getWindow().getDecorView(), EditText.class).setText("https://www.youtube.com/watch?v=abc123");
        clickText(link, screen.getString(R.string.send));

        // The test passes only once the server returns the exact URL entered.
        AppDriver.waitUntil(() -> "https://www.youtube.com/watch?v=abc123".equals(videoUrl(token, sheet)));
    }

    /** The sheet's video link as the stand-in holds it, or null. */
    private static String videoUrl(String token, String sheet) {
        JsonElement url = AppDriver.call("GET", "/worksheets/" + sheet, token, null).getAsJsonArray("workSheets").get(0)
                .getAsJsonObject().get("videoUrl");
        // A missing field and a JSON null both give null, so the wait keeps polling until the link
        // is saved.
        return url == null || url.isJsonNull() ? null : url.getAsString();
    }

    /** The shown day page's list of work sheets, laid out, once it holds one. */
    private static RecyclerView dayList(CurriculumByDayActivity screen) {
        for (Fragment f : screen.getSupportFragmentManager().getFragments()) {
            // Several day pages can be attached at once, so only the resumed page marked visible
            // is used.
            if (f instanceof CurriculumByDayFragment && f.getView() != null && f.isResumed() && f.getUserVisibleHint()) {
                RecyclerView rv = f.getView().findViewById(R.id.curriculum_context_rv);
                if (rv.getAdapter() != null && rv.getAdapter().getItemCount() > 0) {
                    View root = screen.getWindow().getDecorView();
                    // Robolectric does not lay out views by itself, so a fixed 480 by 800 pass
                    // makes the RecyclerView create its rows.
                    root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
                    root.layout(0, 0, 480, 800);
                    // Returning null when row 0 has not been bound yet makes waitUntil try again.
                    return rv.findViewHolderForAdapterPosition(0) != null ? rv : null;
                }
            }
        }
        return null;
    }

    private static void clickText(Dialog dialog, String text) {
        View view = find(dialog.getWindow().getDecorView(), text);
        // performClick returns false when no click listener ran, and that counts as a failure here
        // just like text that is not found.
        assertTrue("no \"" + text + "\" shown", view != null && view.performClick());
    }

    private static View find(View view, String text) {
        // Views that are not shown are skipped even when their text matches, so the visible one is
        // clicked.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString()) && view.isShown()) {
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

    private static <T extends View> T first(View view, Class<T> type) {
        // The search is a pre-order walk, so the root view itself is returned first if it matches.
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
