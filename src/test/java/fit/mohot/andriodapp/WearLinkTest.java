package fit.mohot.andriodapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContextWrapper;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.wearable.MessageApi;
import com.google.android.gms.wearable.MessageEvent;
import com.google.android.gms.wearable.Wearable;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * The phone's side of the watch link: MyWearableListenerService answers what the watch asks over the Wearable
 * message link. The test plays the watch's node.
 */
@RunWith(RobolectricTestRunner.class)
public class WearLinkTest {

    private ServiceController<MyWearableListenerService> service;
    private GoogleApiClient watch;
    /**
     * Filled by the listener callback; ask reads only the first entry, so each test asks once.
     */
    private final List<String> replies = new ArrayList<>();

    @Before
    public void setUp() {
        AppDriver.server();
        NorneTroApplication.resetUserData();
        service = Robolectric.buildService(MyWearableListenerService.class).create();
        // The watch's client gets a context that reports a package name other than the app's own.
        ContextWrapper watchContext = new ContextWrapper(RuntimeEnvironment.getApplication()) {
            @Override
            public String getPackageName() {
                return "fit.nornetro.andriodapp";
            }
        };
        watch = new GoogleApiClient.Builder(watchContext).addApi(Wearable.API).build();
        watch.connect();
        Wearable.MessageApi.addListener(watch, (MessageApi.MessageListener) (MessageEvent event) -> replies.add(event.getPath()));
    }

    @After
    public void tearDown() {
        watch.disconnect();
        service.destroy();
    }

    private String ask(String path) {
        // The request path is the constant, "--" and a fixed suffix, sent to the node named by the
        // app's package.
        Wearable.MessageApi.sendMessage(watch, "fit.mohot.andriodapp", path + "--AAAAAAAA", null);
        // Replies arrive through the listener while waitUntil idles the main looper, for up to 60
        // s.
        AppDriver.waitUntil(() -> !replies.isEmpty());
        return replies.get(0);
    }

    @Test
    public void todaysWorkSheetsOfTheLoggedInUserAnswerTheWatch() {
        JsonObject user = AppDriver.newUser("Wes", 0);
        // Dated today in the device's local time, so the sheet counts among today's work sheets.
        String today = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
        AppDriver.call("POST", "/worksheets", user.get("token").getAsString(),
                "{\"title\":\"Leg day\",\"scheduleDate\":\"" + today + "\",\"color\":\"3\"}");
        // The worksheet was created directly through the API; the service only needs the saved
        // login to find it.
        AppDriver.logIn(user);
        String reply = ask(MyWearableListenerService.SEND_TODAY_CURRICULUM_TO_WEAR);
        // A payload that begins with "[" means the service sent a JSON array of sheets.
        assertTrue(reply, reply.startsWith(MyWearableListenerService.SEND_TODAY_CURRICULUM_TO_WEAR + "--["));
        assertTrue(reply, reply.contains("Leg day"));
    }

    @Test
    public void nobodyLoggedInAnswersNoLogin() {
        // Clearing the "TOKEN" preferences removes any saved login, so the service answers
        // NOLOGIN.
        RuntimeEnvironment.getApplication().getSharedPreferences("TOKEN", 0).edit().clear().commit();
        assertEquals(MyWearableListenerService.SEND_TODAY_CURRICULUM_TO_WEAR + "--NOLOGIN",
                ask(MyWearableListenerService.SEND_TODAY_CURRICULUM_TO_WEAR));
    }

    @Test
    public void theStoredUserDataAnswersTheWatch() {
        JsonObject user = AppDriver.newUser("Uma", 0);
        AppDriver.logIn(user);
        // startApp runs loading so that the user's data is fetched and stored; the service answers
        // from that stored data, including the height newUser set.
        AppDriver.startApp();
        String reply = ask(MyWearableListenerService.SEND_USER_DATA_TO_WEAR);
        assertTrue(reply, reply.startsWith(MyWearableListenerService.SEND_USER_DATA_TO_WEAR + "--{"));
        assertTrue(reply, reply.contains(user.get("userId").getAsString()));
        assertTrue(reply, reply.contains("\"height\":175"));
    }
}
