/*
 * Connects to the Wearable data layer, asks a connected node for a list of WorkSheet and shows the
 * reply in a ListView. When the reply says no one is logged in, or the list is empty, it shows a
 * text line instead. Control runs from onResume to connect, then to onConnected, which registers
 * this activity as message listener and calls resolveNode; that picks a node and calls getData,
 * which sends the request as a message path. The answer comes back through onMessageReceived and,
 * for JSON data, ends in setUIData. onPause removes the listener and disconnects, so each resume
 * repeats the whole exchange.
 */
package fit.nornetro.androidapp.ui.worksheet;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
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
import com.google.gson.reflect.TypeToken;

import fit.nornetro.androidapp.adapter.CurrculumAdapter;
import fit.nornetro.androidapp.model.WorkSheet;

import java.util.List;

public class CurriculumActivity extends Activity implements
        GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener,
        MessageApi.MessageListener
{
    /**
     * Built once in onCreate, connected on every resume and disconnected on every pause, so calls
     * made outside that window find it unconnected.
     */
    private GoogleApiClient mGoogleApiClient;
    /**
     * Prefix of the outgoing request path; an incoming message is handled only when its part
     * before "--" contains this text.
     */
    public static String SEND_TODAY_CURRICULUM_TO_WEAR = "SEND_TODAY_CURRICULUM_TO_WEAR";
    private ListView data_list;
    private TextView text;
    /**
     * Set by resolveNode; while it is null, getData sends nothing.
     */
    Node mNode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(fit.nornetro.andriodapp.R.layout.activity_curriculum);
        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .addApi(Wearable.API)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this).build();
        initView();
    }

    @Override
    protected void onResume() {
        // Connecting starts the chain: a successful connection calls onConnected, which leads to
        // the request being sent.
        mGoogleApiClient.connect();
        super.onResume();
    }


    /**
     * 结束的时候，停止接受消息监听
     */
    @Override
    protected void onPause() {
        super.onPause();
        // 停止接收消息的能力
        Wearable.MessageApi.removeListener(mGoogleApiClient, this);
        // Undoes what onResume and onConnected set up, so the listener is not added twice when the
        // activity resumes again.
        mGoogleApiClient.disconnect();
    }
    private void initView() {
        data_list=(ListView) findViewById(fit.nornetro.andriodapp.R.id.data_list);
        text=(TextView) findViewById(androidx.media.R.id.text);
    }
    private void resolveNode() {

        Wearable.NodeApi.getConnectedNodes(mGoogleApiClient).setResultCallback(
                new ResultCallback<NodeApi.GetConnectedNodesResult>() {
                    @Override
                    public void onResult(NodeApi.GetConnectedNodesResult nodes) {
                        // the last connected node is kept
                        for (Node node : nodes.getNodes()) {
                            mNode = node;
                        }
                        // Runs even when the node list was empty; getData's own checks decide
                        // whether a message goes out.
                        getData();
                    }
                }
        );
    }

    @Override
    public void onConnected(Bundle bundle) {
        // 只有在连接之后才能接受消息
        Wearable.MessageApi.addListener(mGoogleApiClient, this);
        // The listener is registered before the request is sent, so the reply is routed to
        // onMessageReceived.
        resolveNode();
    }

    private void getData() {
        // Sends only with a known node and a connected client; otherwise nothing happens and the
        // screen keeps its current state.
        if (mNode != null && mGoogleApiClient != null && mGoogleApiClient.isConnected()) {
            // The whole request is carried in the path, as the prefix, "--" and a fixed suffix;
            // the payload is null.
            Wearable.MessageApi.sendMessage(mGoogleApiClient, mNode.getId(),
                    SEND_TODAY_CURRICULUM_TO_WEAR+"--AAAAAAAA", null).setResultCallback(
                    new ResultCallback<MessageApi.SendMessageResult>() {
                        @Override
                        public void onResult(MessageApi.SendMessageResult sendMessageResult) {
                            // A failed send is only logged; there is no retry and the UI is not
                            // changed.
                            if (!sendMessageResult.getStatus().isSuccess()) {
                                Log.e("ERROR", "ERROR");
                            }
                        }
                    }
            );
        }
    }

    @Override
    public void onConnectionSuspended(int i) {

    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {

    }

    @Override
    public void onMessageReceived(MessageEvent messageEvent) {
        Log.e("FF", "FUCKER!123456");
        String mResults = messageEvent.getPath();
        // The path is split on "--". Part 0 names the request, and part 1 is either "NOLOGIN" or a
        // JSON array of WorkSheet, which may itself hold "--". A path without "--" gives only one
        // element.
        String[] results = mResults.split("--", 2);
        // Uses contains rather than equals, so any first part that includes the prefix matches;
        // other messages are ignored.
        if (results[0].contains(SEND_TODAY_CURRICULUM_TO_WEAR)) {
            // A "NOLOGIN" reply hides the list and shows a text line instead.
            if(results[1].equals("NOLOGIN")){
                text.setText("No Login");
                data_list.setVisibility(View.GONE);
                text.setVisibility(View.VISIBLE);
            }else{
                Gson gson = new Gson();
                // The TypeToken subclass keeps the generic List<WorkSheet> type, which erasure
                // would otherwise lose, so Gson builds WorkSheet objects.
                final List<WorkSheet> data = gson.fromJson(results[1], new TypeToken<List<WorkSheet>>() {
                }.getType());
                // Only the view update is posted to the UI thread; the JSON is parsed on the
                // thread that delivered the message.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        setUIData(data);
                    }
                });
            }
        }

    }

    private void setUIData(List<WorkSheet> data) {
        // A non-empty list replaces any earlier adapter and shows the list; an empty array shows
        // "No Data Today" instead.
        if(data.size()>0){
            data_list.setVisibility(View.VISIBLE);
            text.setVisibility(View.GONE);
            CurrculumAdapter currculumAdapter=new CurrculumAdapter(CurriculumActivity.this,data);
            data_list.setAdapter(null);
            data_list.setAdapter(currculumAdapter);
            data_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                }
            });
        }else{
            text.setText("No Data Today");
            data_list.setVisibility(View.GONE);
            text.setVisibility(View.VISIBLE);
        }
    }
}
