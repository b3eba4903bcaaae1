/*
 * Shows health figures on a watch for a user profile that arrives from a connected device over the
 * Wearable message API. The GoogleApiClient built in onCreate connects on each resume. onConnected
 * then registers this activity as message listener, looks up connected nodes and sends a request
 * path to the last node found. A reply whose path holds the request key, two dashes and a UserData
 * JSON is parsed with Gson. The result is turned into BMI, BMR, REE and a heart-rate range on the
 * UI thread. onPause removes the listener and disconnects, so messages are handled only while the
 * activity is resumed.
 */
package fit.nornetro.androidapp.ui.userdata;

import android.os.Bundle;
import android.support.wearable.activity.WearableActivity;
import android.util.Log;
import android.widget.TextView;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.wearable.MessageApi;
import com.google.android.gms.wearable.MessageEvent;
import com.google.android.gms.wearable.Node;
import com.google.android.gms.wearable.NodeApi;
import com.google.android.gms.wearable.Wearable;
import com.google.gson.Gson;

import fit.nornetro.andriodapp.R;
import fit.nornetro.androidapp.model.UserData;

import java.util.Calendar;

public class UserDataActivity extends WearableActivity implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener,
        MessageApi.MessageListener {

    public static String TAG = "WearListActivity";

    /**
     * Used both as the prefix of the outgoing request path and as the marker looked for in
     * incoming paths.
     */
    public static String SEND_USER_DATA_TO_WEAR = "sendUserDataToWear";
    private GoogleApiClient mGoogleApiClient;
    /**
     * Holds the last node from the most recent lookup and stays null until a lookup finds one.
     */
    Node mNode;
    private TextView bmi_tv, bmr_tv, ree_tv, heart_rate_tv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_data);
        initView();
        setAmbientEnabled();

        //在 onCreate 內建立 GoogleApiClient
        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .addApi(Wearable.API)
                .addConnectionCallbacks(this) // 連線 callback
                .addOnConnectionFailedListener(this)  // 失敗 callback
                .build();

    }

    @Override
    protected void onResume() {
        // Connecting is asynchronous, and the listener and node lookup happen later in
        // onConnected.
        mGoogleApiClient.connect();
        super.onResume();
    }


    @Override
    protected void onPause() {
        super.onPause();
        // The listener is removed while the client is still connected, before the disconnect.
        Wearable.MessageApi.removeListener(mGoogleApiClient, this);  // 刪除 listener
        mGoogleApiClient.disconnect();
    }

    private void initView() {
        bmi_tv = findViewById(R.id.bmi_tv);
        bmr_tv = findViewById(R.id.bmr_tv);
        ree_tv = findViewById(R.id.ree_tv);
        heart_rate_tv = findViewById(R.id.heart_rate_tv);
    }

    @Override
    public void onConnected(Bundle bundle) {
        Wearable.MessageApi.addListener(mGoogleApiClient, this);  // 新增 listener
        resolveNode();

    }

    private void resolveNode () {
        Wearable.NodeApi.getConnectedNodes(mGoogleApiClient).setResultCallback(
                new ResultCallback<NodeApi.GetConnectedNodesResult>() {
                    @Override
                    public void onResult(NodeApi.GetConnectedNodesResult nodes) {
                        // The loop keeps only the last node. With no nodes, mNode keeps its
                        // earlier value, which is null the first time, and then getData sends
                        // nothing.
                        for (Node node : nodes.getNodes()) {
                            mNode = node;
                        }
                        getData();
                    }
                }
        );
    }

    private void getData () {
        if (mNode != null && mGoogleApiClient != null && mGoogleApiClient.isConnected()) {
            // The request carries everything in its path, the key plus "--AAAAAAAA", and sends no
            // payload bytes.
            Wearable.MessageApi.sendMessage(mGoogleApiClient, mNode.getId(), SEND_USER_DATA_TO_WEAR+ "--AAAAAAAA", null).setResultCallback(
                    new ResultCallback<MessageApi.SendMessageResult>() {
                        @Override
                        public void onResult(MessageApi.SendMessageResult sendMessageResult) {
                            // A failed send is only logged and is not retried.
                            if (!sendMessageResult.getStatus().isSuccess()) {
                                Log.e(TAG, "Failed to send message with status code: "
                                        + sendMessageResult.getStatus().getStatusCode());
                            }
                        }
                    }
            );
        }
    }


    @Override
    public void onMessageReceived(MessageEvent messageEvent) {
        Log.e("FF", "FUCKER!123456");
        String path = messageEvent.getPath();
        // The limit of 2 splits only at the first "--", so a JSON body that itself contains "--"
        // stays whole in data[1].
        String[] data = path.split("--", 2);
        if (data.length > 1 && data[0].contains(SEND_USER_DATA_TO_WEAR)) {
            Gson gson = new Gson();
            // Parsing happens on the listener's thread, so the view updates are posted to the UI
            // thread.
            final UserData userData = gson.fromJson(data[1], UserData.class);

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    setUIData(userData);
                }
            });
        }
    }

    private void setUIData (UserData userData) {
        int year = Calendar.getInstance().get(Calendar.YEAR);
        // Age is the current calendar year minus birthYear, ignoring month and day.
        int age = year-userData.birthYear;
        bmi_tv.setText(getBMI(userData.height, userData.weight));
        bmr_tv.setText(getBMR(userData.height, userData.weight, age, "m".equals(userData.gender) ? true : false));
        ree_tv.setText(getREE(userData.height, userData.weight, age, "m".equals(userData.gender) ? true : false));
        heart_rate_tv.setText(getRATE(age));
    }


    private String getBMI (int height, int weight) {

        // Height in centimetres becomes metres squared: 170 gives 1.7 and then 2.89. A weight of
        // 65 then gives a BMI of about 22.49, shown as "22.5" with the default locale's decimal
        // separator.
        double heightD = ((double) height/100);
        heightD = heightD * heightD;
        Log.e("Data", "heightD  "+heightD);
        double bmi = ((double) weight) / heightD ;
        Log.e("Data", "bmi  "+bmi);
        return String.format("%.1f", bmi);
    }


    private String getBMR (int height, int weight, int age, boolean isMale) {

        // Example: a male of 70 kg, 175 cm and age 30 gives 66 + 959 + 875 - 204 = 1696, shown as
        // "1696 k cal".
        double bmr = isMale ? 66+(13.7*weight)+(5*height)-(6.8*age) : 655+(9.6*weight)+(1.8*height)-(4.7*age);

        // The cast truncates the fraction rather than rounding it.
        return (int) bmr + " k cal";
    }

    private String getREE (int height, int weight, int age, boolean isMale) {

        // The same male example gives 700 + 1093.75 - 150 + 5 = 1648.75, which the cast truncates
        // to "1648 k cal".
        double ree = isMale ? 10*weight+6.25*height - 5*age+5 : 10*weight+6.25*height - 5*age-161;

        return (int) ree + " k cal";
    }

    private String getRATE (int age) {

        // The range is 60% to 80% of 220 minus age, truncated: age 40 gives 180 and so "108 ~
        // 144".
        int beatMin = (int) (0.6*(220-age));
        int beatMax = (int) (0.8*(220-age));
        return String.format("%d ~ %d", beatMin, beatMax);
    }


    @Override
    public void onConnectionSuspended(int i) {

    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {

    }


}
