/*
 * Shows the comment thread of one worksheet and lets the user post comments, edit them, hide them
 * and attach action groups to a new comment. The launching intent must carry a
 * SendToCommendActivityData under COMMEND_DATA. initData reads it, and the click handlers then
 * change its moreAG and selectActionGroup fields as attachments are picked, dropped or sent.
 * renderUI fetches the comment list through DownloadTask and builds a new list adapter each time.
 * It runs on every onStart, on pull-to-refresh, and after a successful post or hide. A post that
 * succeeds publishes true on the EventBus, and a hide that empties the list publishes false.
 * onStop drops the adapter and list references, so the next onStart reloads them from the server.
 */
package fit.mohot.andriodapp.ui.ActionGroup;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.facebook.drawee.view.SimpleDraweeView;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.firebase.analytics.FirebaseAnalytics;

import fit.mohot.andriodapp.Adapter.CommendActionAdapter;
import fit.mohot.andriodapp.Adapter.CommendListActionAdapter;
import fit.mohot.andriodapp.Adapter.CommendListAdapter;
import fit.mohot.andriodapp.IntentObject.SendToCommendActivityData;
import fit.mohot.andriodapp.NorneTroApplication;
import fit.mohot.andriodapp.R;
import fit.mohot.andriodapp.View.BaseDialog;
import fit.mohot.andriodapp.View.MyLinearLayoutManager;
import fit.mohot.andriodapp.View.MyRecyclerView;
import fit.mohot.andriodapp.View.SimpleDividerItemDecoration;
import fit.mohot.andriodapp.model.AddNewCommentData;
import fit.mohot.andriodapp.model.CommentData;
import fit.mohot.andriodapp.model.ResponseData;
import fit.mohot.andriodapp.model.SendDataObject;
import fit.mohot.andriodapp.model.UpdateCommentData;
import fit.mohot.andriodapp.util.DownloadDataCallback;
import fit.mohot.andriodapp.util.DownloadTask;
import fit.mohot.andriodapp.util.Helper;
import fit.mohot.andriodapp.util.MyContextWrapper;

import io.github.prototypez.savestate.core.annotation.AutoRestore;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class CommentActivity extends AppCompatActivity {

    /**
     * Intent extra key for two things: the incoming SendToCommendActivityData and the
     * UpdateCommentData handed to EditCommentActivity.
     */
    public static final String COMMEND_DATA = "COMMEND_DATA";
    /**
     * Only guards the restore call in onCreate; onSaveInstanceState calls the save helper without
     * checking it.
     */
    private static boolean __prototype_z_enable_save_state = true;

    /**
     * Request context taken from the launching intent. Its moreAG and selectActionGroup fields are
     * changed in place by the add, delete and send handlers, and onBackPressed reads moreAG to
     * decide whether a draft exists.
     */
    private SendToCommendActivityData sendToCommendActivityData;
    /**
     * Replaced on each successful renderUI. It is null before the first load and after onStop.
     */
    private CommendListAdapter commendListAdapter;
    /**
     * Adapter for the attached action groups. It is created the first time a non-empty moreAG is
     * shown, and later selections are passed in through resetData.
     */
    private CommendListActionAdapter mAdapter;
    private FirebaseAnalytics mFirebaseAnalytics; //Firebase Analytics
    private Tracker mTracker;   //GA

    //layout
    private SimpleDraweeView my_civ;
    private EditText commend_ET;
    private TextView add_action_tv;
    private RecyclerView commend_rc;
    private View action_ll;
    private MyRecyclerView ac_list;
    private TextView send_commend_bt;
    private ImageView delete_action_IV;
    private SwipeRefreshLayout swipe_refresh_header;

    /**
     * List that long-click positions index into. renderUI sets it and onStop clears it.
     */
    @AutoRestore List<CommentData> comments;

    /**
     * One listener shared by the add-action text, the delete-attachment icon and the send button,
     * chosen by view id.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.add_action_tv:
                    final CommendActionAdapter adapter = new CommendActionAdapter(CommentActivity.this, sendToCommendActivityData.actionGroupList);
                    // The picker list is capped at two thirds of the display height using integer
                    // math, so a height of 1920 gives 1920*2/3 = 1280.
                    MyRecyclerView recyclerView = new MyRecyclerView(CommentActivity.this, Helper.getDisplayMetricsHeight(CommentActivity.this)*2/3);
                    MyLinearLayoutManager linearLayoutManager = new MyLinearLayoutManager(CommentActivity.this);
                    linearLayoutManager.setOrientation(RecyclerView.VERTICAL);
                    recyclerView.setLayoutManager(linearLayoutManager);
                    recyclerView.setAdapter(adapter);
                    BaseDialog baseDialog = new BaseDialog(CommentActivity.this)
                            .setTitle(getString(R.string.add_action_to_commend))
                            .addContentView(recyclerView)
                            .setButton(getString(android.R.string.ok), new BaseDialog.OnAddContentViewClickListener() {
                                @Override
                                public void onClick(View view, BaseDialog dialog) {
                                    dialog.dismiss();
                                    // A null or empty selection changes nothing. A non-empty one
                                    // replaces moreAG as a whole rather than adding to it.
                                    if(adapter.getSelectedData() != null && adapter.getSelectedData().size() > 0) {
                                        add_action_tv.setVisibility(View.GONE);
                                        action_ll.setVisibility(View.VISIBLE);
                                        sendToCommendActivityData.moreAG = adapter.getSelectedData();
                                        // The adapter is built only on the first pick; later picks
                                        // reuse it and pass the new list to resetData.
                                        if(mAdapter == null) {
                                            mAdapter = new CommendListActionAdapter(CommentActivity.this, sendToCommendActivityData.moreAG);
                                            ac_list.setAdapter(mAdapter);
                                        } else {
                                            mAdapter.resetData(sendToCommendActivityData.moreAG);
                                        }
                                    }
                                }
                            });
                    baseDialog.show();
                    break;
                // Clearing both fields makes the next send attach an empty list and lets
                // onBackPressed leave without prompting.
                case R.id.delete_action_IV:
                    add_action_tv.setVisibility(View.VISIBLE);
                    action_ll.setVisibility(View.GONE);
                    sendToCommendActivityData.selectActionGroup = null;
                    sendToCommendActivityData.moreAG = null;
                    break;
                case R.id.send_commend_bt:
                    // Only an empty field blocks sending, so whitespace-only text is still posted;
                    // onBackPressed trims the text before its own check.
                    if(TextUtils.isEmpty(commend_ET.getText())) return;
                    swipe_refresh_header.setRefreshing(true);
                    final AddNewCommentData addNewCommentData = new AddNewCommentData();
                    addNewCommentData.commentText = commend_ET.getText().toString();
                    addNewCommentData.ownerId = NorneTroApplication.getUserData().userId;
                    // The request always carries a list, which is empty when nothing is attached.
                    if(sendToCommendActivityData.moreAG != null){
                        addNewCommentData.moreAG = sendToCommendActivityData.moreAG;
                    } else {
                        addNewCommentData.moreAG = new ArrayList<>();
                    }
                    addNewCommentData.workSheetId = sendToCommendActivityData.workSheetId;
                    //the worksheet owner replies to its creator, anyone else replies to the owner
                    if(sendToCommendActivityData.ownerId.equals(NorneTroApplication.getUserData().userId)){
                        addNewCommentData.toUserId = sendToCommendActivityData.createBy;
                    } else {
                        addNewCommentData.toUserId = sendToCommendActivityData.ownerId;
                    }
                    // The button stays disabled until the callback returns, so repeated taps
                    // cannot send the same comment twice.
                    send_commend_bt.setEnabled(false);
                    DownloadTask.getInstance().addNewCommentToWS(CommentActivity.this.getApplicationContext(), addNewCommentData, new DownloadDataCallback() {
                        @Override
                        public void serverRequest_Callback(Object result) {
                            send_commend_bt.setEnabled(true);
                            // Any ResponseData counts as success. On success the text, the
                            // attachments and both visibility states are reset, the thread is
                            // reloaded, and true is posted on the EventBus.
                            if(result instanceof ResponseData){
                                commend_ET.setText("");
                                action_ll.setVisibility(View.GONE);
                                sendToCommendActivityData.selectActionGroup = null;
                                sendToCommendActivityData.moreAG = null;
                                add_action_tv.setVisibility(View.VISIBLE);
                                renderUI();
                                EventBus.getDefault().post(true);
                            } else {
                                Helper.showServerError(getApplicationContext());
                            }
                            // Stops the spinner that was started at send time, whether or not the
                            // post succeeded.
                            if(swipe_refresh_header.isRefreshing()){
                                swipe_refresh_header.setRefreshing(false);
                            }
                        }
                    });
                    break;
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Restore runs before super.onCreate, and only when the system passes back a saved Bundle.
        if (__prototype_z_enable_save_state && savedInstanceState != null) {
            CommentActivityAutoSaveState.onRestoreInstanceState(this, savedInstanceState);
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_comment);
        // Setting the status bar colour needs API 21; older devices keep the theme's status bar.
        if (Build.VERSION.SDK_INT >= 21) {
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(getResources().getColor(R.color.black));
        }
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // Relies on the toolbar being installed on the line above; without it getSupportActionBar
        // would return nothing to call.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        //Firebase Analytics
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        //GA
        NorneTroApplication application = (NorneTroApplication) getApplication();
        mTracker = application.getDefaultTracker();
        // Reports the same screen name to both Firebase Analytics and Google Analytics, then sends
        // one screen-view hit.
        mFirebaseAnalytics.setCurrentScreen(this, "留言板", null);
        mTracker.setScreenName("留言板");
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
        // Order matters: the views must be looked up before initData fills them and before the
        // listeners are attached to them.
        findViews();
        initData();
        setLinstener();
    }

    /**
     * Layout managers are replaced on every start. The divider is added only when none exists, so
     * restarting the activity does not stack duplicate dividers. renderUI then reloads the
     * comments that onStop discarded.
     */
    @Override
    protected void onStart() {
        MyLinearLayoutManager mLinearLayoutManager = new MyLinearLayoutManager(this);
        mLinearLayoutManager.setOrientation(RecyclerView.VERTICAL);
        commend_rc.setLayoutManager(mLinearLayoutManager);
        MyLinearLayoutManager linearLayoutManager = new MyLinearLayoutManager(this);
        linearLayoutManager.setOrientation(RecyclerView.VERTICAL);
        ac_list.setLayoutManager(linearLayoutManager);
        if(commend_rc.getItemDecorationCount() == 0) {
            commend_rc.addItemDecoration(new SimpleDividerItemDecoration(this));
        }
        super.onStart();
        renderUI();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Releases the comment data each time the screen stops; the renderUI call in onStart fetches
     * it again.
     */
    @Override
    protected void onStop() {
        releaseObject();
        super.onStop();
    }

    /**
     * Every base context is passed through MyContextWrapper.wrap before the activity uses it.
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(MyContextWrapper.wrap(newBase));
    }

    @Override
    public void onBackPressed() {
        // Leaves at once only when the trimmed text is empty and no action group is attached;
        // otherwise it asks before discarding the draft.
        if(TextUtils.isEmpty(commend_ET.getText().toString().trim()) && (sendToCommendActivityData.moreAG == null || sendToCommendActivityData.moreAG.size() <= 0)){
            super.onBackPressed();
        } else {
            new BaseDialog(this).removeTtitle().addView().addView()
                    .addContentText(getString(R.string.command_no_save))
                    .setButton(getString(android.R.string.ok), new BaseDialog.OnAddContentViewClickListener() {
                        @Override
                        public void onClick(View view, BaseDialog dialog) {
                            dialog.dismiss();
                            finish();
                        }
                    })
                    .addButton2(getString(android.R.string.cancel), new BaseDialog.OnAddContentViewClickListener() {
                        @Override
                        public void onClick(View view, BaseDialog dialog) {
                            dialog.dismiss();
                        }
                    })
                    .show();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The toolbar's up arrow calls super.onBackPressed directly, so it skips the unsaved-draft
        // prompt in onBackPressed.
        if (id == android.R.id.home) {
            super.onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void findViews(){
        my_civ = findViewById(R.id.my_civ);
        commend_ET = findViewById(R.id.commend_ET);
        add_action_tv = findViewById(R.id.add_action_tv);
        commend_rc = findViewById(R.id.commend_rc);
        action_ll = findViewById(R.id.action_ll);
        send_commend_bt = findViewById(R.id.send_commend_bt);
        delete_action_IV = findViewById(R.id.delete_action_IV);
        swipe_refresh_header = findViewById(R.id.swipe_refresh_header);
        ac_list = findViewById(R.id.ac_list);
    }

    /**
     * Must run after findViews. The COMMEND_DATA extra is required, because its fields are read
     * right away.
     */
    private void initData(){
        sendToCommendActivityData = (SendToCommendActivityData)getIntent().getSerializableExtra(COMMEND_DATA);
        my_civ.setImageURI(NorneTroApplication.getUserData().imageUrl);
        getSupportActionBar().setTitle(getString(R.string.commend_title, sendToCommendActivityData.date));
        // There are three cases. Attached groups show the attachment list. Otherwise the add text
        // is shown only if there are action groups to pick from. With neither, both views stay
        // hidden.
        if(sendToCommendActivityData.moreAG != null && sendToCommendActivityData.moreAG.size() > 0){
            add_action_tv.setVisibility(View.GONE);
            action_ll.setVisibility(View.VISIBLE);
            if(mAdapter == null) {
                mAdapter = new CommendListActionAdapter(this, sendToCommendActivityData.moreAG);
                ac_list.setAdapter(mAdapter);
            } else {
                mAdapter.resetData(sendToCommendActivityData.moreAG);
            }
        } else {
            if(sendToCommendActivityData.actionGroupList != null && sendToCommendActivityData.actionGroupList.size() > 0){
                add_action_tv.setVisibility(View.VISIBLE);
                action_ll.setVisibility(View.GONE);
            } else {
                add_action_tv.setVisibility(View.GONE);
                action_ll.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Attaches the shared click listener to the three controls, and makes pull-to-refresh reload
     * the thread.
     */
    private void setLinstener(){
        add_action_tv.setOnClickListener(clickListener);
        send_commend_bt.setOnClickListener(clickListener);
        delete_action_IV.setOnClickListener(clickListener);
        swipe_refresh_header.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                renderUI();
            }
        });
    }

    /**
     * A long press opens the hide dialog only for the comment's author or the worksheet owner;
     * anyone else gets no response.
     */
    CommendListAdapter.OnItemLongClickLitener longClickLitener = new CommendListAdapter.OnItemLongClickLitener() {
        @Override
        public void onItemLongClick(View view, int position) {
            // comments is null before the first load finishes and after onStop.
            if(comments == null) return;
            // position is taken as an index into comments as loaded by the last renderUI.
            final CommentData commentData = comments.get(position);
            if(commentData.ownerId.equals(NorneTroApplication.getUserData().userId) || sendToCommendActivityData.ownerId.equals(NorneTroApplication.getUserData().userId)){
                new BaseDialog(CommentActivity.this).setTitle(getString(R.string.delete)).addView().addView()
                        .addContentText(getString(R.string.delete_comment)).addView().addView()
                        .setButton(getString(android.R.string.ok), new BaseDialog.OnAddContentViewClickListener() {
                            @Override
                            public void onClick(View view, BaseDialog dialog) {
                                dialog.dismiss();
                                SendDataObject sendDataObject = new SendDataObject();
                                sendDataObject.commentId = commentData.id;
                                sendDataObject.workSheetId = commentData.workSheetId;
                                // Hides the comment on the server, identified by its id and
                                // worksheet id.
                                DownloadTask.getInstance().hideComment(CommentActivity.this.getApplicationContext(), sendDataObject, new DownloadDataCallback() {
                                    @Override
                                    public void serverRequest_Callback(Object result) {
                                        if(result instanceof ResponseData){
                                            if(commendListAdapter != null) {
                                                // Removes the row at once and posts false if the
                                                // list is now empty; renderUI then reloads the
                                                // thread from the server anyway.
                                                commendListAdapter.remove(position);
                                                if(commendListAdapter.getItemCount() <= 0){
                                                    EventBus.getDefault().post(false);
                                                }
                                            }
                                            renderUI();
                                        } else {
                                            Helper.showServerError(getApplicationContext());
                                        }
                                    }
                                });
                            }
                        })
                        .addButton2(getString(android.R.string.cancel), new BaseDialog.OnAddContentViewClickListener() {
                            @Override
                            public void onClick(View view, BaseDialog dialog) {
                                dialog.dismiss();
                            }
                        })
                        .show();
            }
        }
    };

    /**
     * Opens EditCommentActivity with the comment's text, attachments and id, plus the worksheet's
     * action groups for its picker. The thread refreshes through onStart when the user returns.
     */
    CommendListAdapter.OnEditClickLitener mEditClickLitener = new CommendListAdapter.OnEditClickLitener() {
        @Override
        public void onClick(CommentData commentData) {
            UpdateCommentData updateCommentData = new UpdateCommentData();
            updateCommentData.commentText = commentData.comment;
            updateCommentData.moreAG = commentData.moreAG;
            updateCommentData.commentId = commentData.id;
            updateCommentData.actionGroupList = sendToCommendActivityData.actionGroupList;
            Intent it = new Intent(CommentActivity.this, EditCommentActivity.class);
            it.putExtra(COMMEND_DATA, updateCommentData);
            startActivity(it);
        }
    };

    /**
     * Fetches the worksheet's comments and installs a new adapter on success. A callback that
     * arrives after the activity is destroyed is ignored.
     */
    private void renderUI(){
        DownloadTask.getInstance().getCommentsInWS(getApplicationContext(), sendToCommendActivityData.workSheetId, new DownloadDataCallback() {
            @Override
            public void serverRequest_Callback(Object result) {
                if(isDestroyed()) return;
                // Stops the pull-to-refresh spinner whether or not the request succeeded.
                if(swipe_refresh_header.isRefreshing()){
                    swipe_refresh_header.setRefreshing(false);
                }
                if(result instanceof ResponseData){
                    comments = ((ResponseData) result).comments;
                    // Each load builds a new adapter, so the long-click and edit listeners have to
                    // be attached again every time.
                    commendListAdapter = new CommendListAdapter(CommentActivity.this, comments);
                    commendListAdapter.setOnItemLongClickLitener(longClickLitener);
                    commendListAdapter.setOnEditClickLitener(mEditClickLitener);
                    commend_rc.setAdapter(commendListAdapter);
                } else {
                    Helper.showServerError(getApplicationContext());
                }
            }
        });
    }

    /**
     * Drops the activity's own references to the adapter and list. commend_rc still holds its last
     * adapter until renderUI replaces it.
     */
    private void releaseObject(){
        if(commendListAdapter != null) {
            commendListAdapter = null;
        }
        if(comments != null) {
            comments = null;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
	    super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Called every time, unlike the flag-guarded restore in onCreate.
        CommentActivityAutoSaveState.onSaveInstanceState(this, outState);
        super.onSaveInstanceState(outState);
    }

}
