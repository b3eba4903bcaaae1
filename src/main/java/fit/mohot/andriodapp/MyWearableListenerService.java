/*
 * Answers requests from a connected wearable over the Wearable message API. An incoming path is
 * split on "--", and its first part is matched against the two key strings. The user-data key
 * sends back the stored user data as JSON. The curriculum key first refreshes the token and then
 * fetches today's work sheets, replying with them as JSON or with "NOLOGIN". Replies use the same
 * "KEY--payload" form and go through the static GoogleApiClient, which onCreate builds and
 * connects and onDestroy disconnects.
 */
package fit.mohot.andriodapp;

import android.text.TextUtils;
import android.util.Log;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.wearable.DataEventBuffer;
import com.google.android.gms.wearable.MessageApi;
import com.google.android.gms.wearable.MessageEvent;
import com.google.android.gms.wearable.Node;
import com.google.android.gms.wearable.NodeApi;
import com.google.android.gms.wearable.Wearable;
import com.google.android.gms.wearable.WearableListenerService;
import com.google.gson.Gson;

import fit.mohot.andriodapp.model.ResponseData;
import fit.mohot.andriodapp.model.SendDataObject;
import fit.mohot.andriodapp.util.DownloadDataCallback;
import fit.mohot.andriodapp.util.DownloadTask;
import fit.mohot.andriodapp.util.Helper;

import java.util.Calendar;

public class MyWearableListenerService extends WearableListenerService {

    /**
     * These keys are matched against incoming paths and also prefix the replies, so the wearable
     * side must use the same strings.
     */
    public static String SEND_TODAY_CURRICULUM_TO_WEAR = "SEND_TODAY_CURRICULUM_TO_WEAR";
    public static String SEND_USER_DATA_TO_WEAR = "sendUserDataToWear";
    /**
     * Static and shared by every instance, but rebuilt and reconnected in each onCreate.
     */
    private static GoogleApiClient mGoogleApiClient;
    /**
     * Holds the node chosen for the latest reply and keeps that value between messages.
     */
    private Node mNode;
    @Override
    public void onDataChanged(DataEventBuffer dataEvents) {
        Helper.log("SERVICE TO DO AA");
        super.onDataChanged(dataEvents);
    }

    @Override
    public void onMessageReceived(final MessageEvent messageEvent) {
        super.onMessageReceived(messageEvent);
        String path = messageEvent.getPath();
        Log.d("Listclicked", path);

        // data[0] is the part before the first "--". contains is used rather than equals, and the
        // user-data key is tested first, so a path holding both keys gets user data.
        String[] data = path.split("--");
        if (data[0].contains(SEND_USER_DATA_TO_WEAR)) {
            Wearable.NodeApi.getConnectedNodes(mGoogleApiClient).setResultCallback(
                    new ResultCallback<NodeApi.GetConnectedNodesResult>() {
                        @Override
                        public void onResult(NodeApi.GetConnectedNodesResult nodes) {
                            // The loop keeps only the last connected node, so a reply goes to one
                            // node even when several are connected.
                            for (Node node : nodes.getNodes()) {//gets the nodes
                                mNode = node;
                            }

                            if (mNode != null) {
                                sendUserDataMessage(mNode.getId());
                            }
                        }
                    }
            );
        } else {

            if (data[0].contains(SEND_TODAY_CURRICULUM_TO_WEAR)) {
                Wearable.NodeApi.getConnectedNodes(mGoogleApiClient).setResultCallback(
                        new ResultCallback<NodeApi.GetConnectedNodesResult>() {
                            @Override
                            public void onResult(NodeApi.GetConnectedNodesResult nodes) {
                                for (Node node : nodes.getNodes()) {//gets the nodes
                                    mNode = node;
                                }
                                if (mNode != null) {
                                    sendCurricullmMessage(mNode.getId());
                                }
                            }
                        }
                );
            }
        }

    }

    private void sendCurricullmMessage(final String nodeId) {
        // Without a stored login the wearable gets "NOLOGIN" at once. Otherwise the token is
        // refreshed and saved before today's work sheets are requested with the new user id.
        if (Helper.checkLogin(getApplicationContext())) {
            SendDataObject requestData = new SendDataObject();
            requestData.oldToken = Helper.getToken(getApplicationContext());
            requestData.ownerId = Helper.getUserID(getApplicationContext());
            requestData.country = Helper.getCountry();
            DownloadTask.getInstance().reflashToken(getApplicationContext(), requestData, new DownloadDataCallback() {
                @Override
                public void serverRequest_Callback(Object response) {
                    if (response instanceof ResponseData) {
                        Helper.saveLoginData(MyWearableListenerService.this, ((ResponseData) response).token, ((ResponseData) response).userId);
                        if (!TextUtils.isEmpty(((ResponseData) response).userBindGym)) {
                            Helper.saveUserLoginShowData(getApplicationContext(), ((ResponseData) response).userBindGym);
                        }
                        NorneTroApplication.actiontourl = ((ResponseData) response).actiontourl;
                        Calendar cal = Calendar.getInstance();
                        // Calendar.MONTH is zero-based, so January is 0 and is sent as 1.
                        DownloadTask.getInstance().getDayWorkSheetDetail(MyWearableListenerService.this, ((ResponseData) response).userId, cal.get(Calendar.DAY_OF_MONTH), (cal.get(Calendar.MONTH) + 1), cal.get(Calendar.YEAR), new DownloadDataCallback() {
                            @Override
                            public void serverRequest_Callback(Object wsresponse) {
                                if (wsresponse != null && wsresponse instanceof ResponseData) {
                                    // The reply payload is the work sheet list serialized by Gson
                                    // after the "--" separator.
                                    Wearable.MessageApi.sendMessage(mGoogleApiClient, nodeId,
                                            SEND_TODAY_CURRICULUM_TO_WEAR + "--".concat(new Gson().toJson(((ResponseData) wsresponse).workSheets)), null);

                                } else {
                                    Wearable.MessageApi.sendMessage(mGoogleApiClient, nodeId,
                                            SEND_TODAY_CURRICULUM_TO_WEAR + "--".concat("NOLOGIN"), null);
                                }

                            }
                        });
                    } else {
                        // A failed token refresh is reported to the wearable the same way as being
                        // logged out.
                        Wearable.MessageApi.sendMessage(mGoogleApiClient, nodeId,
                                SEND_TODAY_CURRICULUM_TO_WEAR + "--".concat("NOLOGIN"), null);
                    }
                }
            });
        } else {
            Wearable.MessageApi.sendMessage(mGoogleApiClient, nodeId,
                    SEND_TODAY_CURRICULUM_TO_WEAR + "--".concat("NOLOGIN"), null);
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // The client is built with only the Wearable API; every send and node lookup in this
        // service goes through it.
        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .addApi(Wearable.API)
                .build();
        mGoogleApiClient.connect();//Connects!!
    }

    private void sendUserDataMessage(final String nodeId) {
        // Sends whatever Helper.getUserData returns as Gson JSON. The result callback only logs a
        // failure with its status code and does not retry.
        Wearable.MessageApi.sendMessage(mGoogleApiClient, nodeId,
                SEND_USER_DATA_TO_WEAR + "--".concat(new Gson().toJson(Helper.getUserData())), null).setResultCallback(new ResultCallback<MessageApi.SendMessageResult>() {
            @Override
            public void onResult(MessageApi.SendMessageResult sendMessageResult) {
                if (!sendMessageResult.getStatus().isSuccess()) {
                    Log.e("AAAA", "Failed to send message with status code: "
                            + sendMessageResult.getStatus().getStatusCode());
                }
            }
        });

    }


    @Override
    public void onDestroy() {
        Helper.log("THE END~~~~~~~~~~~~~~~~~~~~~~~~~~~~");
        // The listener is removed before the client disconnects, because removeListener needs the
        // client.
        Wearable.DataApi.removeListener(mGoogleApiClient, this);
        mGoogleApiClient.disconnect();
        super.onDestroy();
    }
}
