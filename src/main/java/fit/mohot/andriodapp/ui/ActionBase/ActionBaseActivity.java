/*
 * Shows a paged list of action groups that belong to the owner passed in the intent's OWNER_DATA
 * extra. Each onResume starts again from the top. initData picks the page size from the signed-in
 * user's subscription level, fetches the total count into the title and fetches the first page
 * into the RecyclerView, and renderUI then fills in the owner's name and picture. Later pages come
 * from the load-more listener in setLinstener: it moves the shared skip offset forward and hands
 * each page to setAdapter, which either creates the adapter or appends to it. Tapping a group
 * opens ActionHistoryActivity for that group.
 */
package fit.mohot.andriodapp.ui.ActionBase;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.aspsine.swipetoloadlayout.OnLoadMoreListener;
import com.aspsine.swipetoloadlayout.SwipeToLoadLayout;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.firebase.analytics.FirebaseAnalytics;

import fit.mohot.andriodapp.Adapter.ActionBaseAdapter;
import fit.mohot.andriodapp.NorneTroApplication;
import fit.mohot.andriodapp.R;
import fit.mohot.andriodapp.View.MyLinearLayoutManager;
import fit.mohot.andriodapp.model.ActionGroup;
import fit.mohot.andriodapp.model.ResponseData;
import fit.mohot.andriodapp.model.SendDataObject;
import fit.mohot.andriodapp.model.UserData;
import fit.mohot.andriodapp.util.DownloadDataCallback;
import fit.mohot.andriodapp.util.DownloadTask;
import fit.mohot.andriodapp.util.Helper;
import fit.mohot.andriodapp.util.MyContextWrapper;

import java.util.List;

public class ActionBaseActivity extends AppCompatActivity {
    private ImageView ivRefresh,ivLoadMore;
    private SwipeToLoadLayout swipeToLoadLayout;
    private RecyclerView swipe_target;
    private ActionBaseAdapter mAdapter;
    private TextView no_data_tv,title_mini_nickname_tv,title_action_size_TV;
    private SimpleDraweeView title_mini_image_civ;
    /**
     * skip is the offset of the most recently requested page and limit is the page size. limit
     * stays 0 until initData sees a subscription level of 0, 1 or 2.
     */
    private int skip=0,limit;
    /**
     * Read from the intent on every resume. renderUI and the load-more request depend on it, so it
     * must be set before either one runs.
     */
    private UserData ownerData;
    private Tracker mTracker;
    private FirebaseAnalytics mFirebaseAnalytics;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_action_base);
        // Only API 21 and later get the black status bar; older versions keep the theme's status
        // bar.
        if (Build.VERSION.SDK_INT >= 21) {
            Window window = this.getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(getResources().getColor(R.color.black));
        }

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(getString(R.string.action_data_base));
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        mTracker = ((NorneTroApplication)getApplication()).getDefaultTracker();

        // The views must be found before setLinstener attaches listeners to swipeToLoadLayout and
        // swipe_target.
        findViews();
        setSystemServices();
        setLinstener();
    }


    @Override
    protected void onStart() {
        queryDataBase();
        super.onStart();
    }

    @Override
    protected void onResume() {
        // initData must run before renderUI, because renderUI reads ownerData and initData sets it
        // even in its early-return branch. onResume also runs when returning from
        // ActionHistoryActivity, so the list is fetched again from skip 0.
        initData();
        renderUI();
        super.onResume();
    }

    @Override
    protected void onRestart() {
        restoreObject();
        super.onRestart();
    }

    @Override
    protected void onStop() {
        saveData();
        releaseObject();
        super.onStop();

    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The home arrow enabled in onCreate acts as back and consumes the event. Every other
            // item goes to the superclass.
            case android.R.id.home:
                super.onBackPressed();
                break;
            default:
                return super.onOptionsItemSelected(item);
        }
        return true;
    }

    @Override
    protected void attachBaseContext(Context context) {
        // Every resource lookup in this activity goes through the context returned by
        // MyContextWrapper.wrap.
        super.attachBaseContext(MyContextWrapper.wrap(context));
    }


    private void findViews() {
        ivRefresh = (ImageView) findViewById(R.id.ivRefresh);
        swipe_target = (RecyclerView) findViewById(R.id.swipe_target);
        ivLoadMore = (ImageView) findViewById(R.id.ivLoadMore);
        swipeToLoadLayout = (SwipeToLoadLayout) findViewById(R.id.swipeToLoadLayout);
        no_data_tv = (TextView) findViewById(R.id.no_data_tv);
        title_mini_image_civ= (SimpleDraweeView) findViewById(R.id.title_mini_image_civ);
        title_mini_nickname_tv= (TextView) findViewById(R.id.title_mini_nickname_tv);
        title_action_size_TV= (TextView) findViewById(R.id.title_action_size_TV);
        // Pull-to-refresh is turned off, so the only gesture left is load-more at the bottom.
        swipeToLoadLayout.setRefreshEnabled(false);
    }

    private void saveData() {
    }
    private void restoreObject() {
    }

    /**
     * Stops any refresh or load-more state that is still active when the activity stops.
     */
    private void releaseObject() {
        if (swipeToLoadLayout.isRefreshing()){
            swipeToLoadLayout.setRefreshing(false);
        }

        if (swipeToLoadLayout.isLoadingMore()){
            swipeToLoadLayout.setLoadingMore(false);
        }

    }

    private void queryDataBase() {

    }

    private void initData() {
        // Without a subscription type only ownerData is set. No request or analytics hit is sent,
        // and the list keeps whatever it showed before.
        if(NorneTroApplication.getUserData().subType==null){
            ownerData= (UserData) getIntent().getSerializableExtra("OWNER_DATA");
            return;
        }
        skip=0;

        // page size and paging depend on the user's subscription level
        switch (NorneTroApplication.SubType.valueOf(NorneTroApplication.getUserData().subType).getValue()){
            // Level 0 uses pages of 30 with load-more off. setAdapter never turns load-more on for
            // a limit of 30, so only the first page is shown.
            case 0:
                limit=30;
                swipeToLoadLayout.setLoadMoreEnabled(false);
                break;
            // Level 1 uses pages of 20 and turns load-more off here, but setAdapter turns it back
            // on when a page comes back full.
            case 1:
                swipeToLoadLayout.setLoadMoreEnabled(false);
                limit=20;
                break;
            // Level 2 leaves load-more as it was and lets setAdapter decide. Any other value
            // leaves limit at its previous value.
            case 2:
                limit=20;
                break;
        }

        ownerData= (UserData) getIntent().getSerializableExtra("OWNER_DATA");
        // The screen name sent to both analytics services depends on whether the owner's id
        // matches the signed-in user's id.
        if(ownerData.id.equals(NorneTroApplication.getUserData().id)){
            mFirebaseAnalytics.setCurrentScreen(this, "動作庫_我", null );
            mTracker.setScreenName("動作庫_我");
            mTracker.send(new HitBuilders.ScreenViewBuilder().build());
        }else{
            mFirebaseAnalytics.setCurrentScreen(this, "動作庫_別人", null );
            mTracker.setScreenName("動作庫_別人");
            mTracker.send(new HitBuilders.ScreenViewBuilder().build());
        }

        //action size
        swipe_target.setLayoutManager(new MyLinearLayoutManager(getApplicationContext()));
        // Clearing the adapter makes setAdapter build a new one instead of appending the fresh
        // first page to the previous list.
        mAdapter=null;
        SendDataObject sendDataObject=new SendDataObject();
        sendDataObject.ownerId=ownerData.id;
        sendDataObject.coachId=NorneTroApplication.getUserData().userId;
        sendDataObject.skip=0;
        sendDataObject.limit=limit;
        // The count request and the first-page request share sendDataObject, and both use skip 0.
        // mode is set to "data" only after the count call has been made.
        DownloadTask.getInstance().getActionHistoryTotal(getApplicationContext(), sendDataObject, new DownloadDataCallback() {
            @Override
            public void serverRequest_Callback(Object result) {
                if (result instanceof ResponseData) {
                   // Any result that is not a ResponseData counts as a failure.
                   title_action_size_TV.setText(Integer.toString(((ResponseData) result).total));
                } else {
                    Helper.showServerError(getApplicationContext());
                }
            }
        });

        //action group
        sendDataObject.mode="data";
        DownloadTask.getInstance().getActionHistoryList(getApplicationContext(), sendDataObject, new DownloadDataCallback() {
            @Override
            public void serverRequest_Callback(Object result) {
                // The loading-more state is cleared before the result is checked, so the indicator
                // stops on success and on failure alike.
                swipeToLoadLayout.setLoadingMore(false);
                if (result instanceof ResponseData) {
                    List<ActionGroup> list= ((ResponseData) result).agData;
                    // An empty first page hides the list, shows no_data_tv and turns paging off.
                    if(list.size()>0){
                        swipeToLoadLayout.setVisibility(View.VISIBLE);
                        no_data_tv.setVisibility(View.GONE);
                        setAdapter(list);
                    }else{
                        swipeToLoadLayout.setLoadMoreEnabled(false);
                        swipeToLoadLayout.setVisibility(View.GONE);
                        no_data_tv.setVisibility(View.VISIBLE);
                    }
                } else {
                    Helper.showServerError(getApplicationContext());
                }
            }
        });
    }


    /**
     * Load-more is on only after a full page of 20. With limit 20, a page of 20 items enables it
     * and a page of 12 disables it. A full page of 30 with limit 30 also disables it, because
     * limit is not 20.
     */
    private void setAdapter(List<ActionGroup> list) {
        if(list.size()>=limit && limit==20){
            swipeToLoadLayout.setLoadMoreEnabled(true);
        }else{
            swipeToLoadLayout.setLoadMoreEnabled(false);
        }
        // The first page creates the adapter and its click listener. Later pages are appended
        // through addData.
        if(mAdapter==null){
            mAdapter=new ActionBaseAdapter(this, list);
            swipe_target.setAdapter(mAdapter);
            mAdapter.setOnItemClickLitener(new ActionBaseAdapter.OnItemClickLitener() {
                @Override
                public void onItemClick(int position, ActionGroup actionGroup) {
                    // The tapped group travels to ActionHistoryActivity as its ACTION_GROUP_DATA
                    // extra.
                    Intent _Intent = new Intent(getApplicationContext(), ActionHistoryActivity.class);
                    _Intent.putExtra("ACTION_GROUP_DATA", actionGroup);
                    startActivity(_Intent);
                }
            });
        }else{
            mAdapter.addData(list);
        }
    }


    private void setSystemServices() {

    }

    private void setLinstener() {
        swipeToLoadLayout.setOnLoadMoreListener(
                new OnLoadMoreListener() {
                    @Override
                    public void onLoadMore() {
                        // skip moves forward before the request is sent. With limit 20, the third
                        // load-more asks for skip 60. A failed request moves skip back.
                        skip+=limit;
                        SendDataObject sendDataObject=new SendDataObject();
                        sendDataObject.ownerId=ownerData.id;
                        sendDataObject.skip=skip;
                        sendDataObject.limit=limit;
                        sendDataObject.mode="data";
                        DownloadTask.getInstance().getActionHistoryList(getApplicationContext(), sendDataObject, new DownloadDataCallback() {
                            @Override
                            public void serverRequest_Callback(Object result) {
                                swipeToLoadLayout.setLoadingMore(false);
                                if (result instanceof ResponseData) {
                                    List<ActionGroup> list= ((ResponseData) result).agData;
                                    // An empty page ends paging by turning load-more off, and skip
                                    // keeps the value it was moved to.
                                    if(list.size()>0){
                                        setAdapter(list);
                                    }else{
                                        swipeToLoadLayout.setLoadMoreEnabled(false);
                                    }
                                } else {
                                    skip-=limit;
                                    Helper.showServerError(getApplicationContext());
                                }
                            }
                        });
                    }
                });


        // When scrolling stops and the list can't move further down (direction 1), the layout is
        // put into its loading-more state.
        swipe_target.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {

                if (newState == RecyclerView.SCROLL_STATE_IDLE && !ViewCompat.canScrollVertically(recyclerView, 1)) {
                    swipeToLoadLayout.setLoadingMore(true);
                }
            }
        });
    }



    /**
     * renderUI hides upgrade_ll every time it runs.
     */
    private void renderUI() {
        title_mini_image_civ.setImageURI(ownerData.imageUrl);
        title_mini_nickname_tv.setText(ownerData.userName);
        findViewById(R.id.upgrade_ll).setVisibility(View.GONE);
    }
}
