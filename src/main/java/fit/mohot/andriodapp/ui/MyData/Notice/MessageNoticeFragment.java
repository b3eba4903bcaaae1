/*
 * Shows the user's comment notifications as a paged list and opens a detail screen when one is
 * tapped. onCreateView reads the page size, binds the views, requests the first page at offset 0
 * and wires the listeners. Each later page is requested when the list is scrolled to its bottom,
 * with skip as the running offset. Every server reply with items goes through setAdapter, which
 * builds the adapter from the first page and appends later pages to it. Each network callback
 * first checks that the activity is alive and the fragment is still added, because replies can
 * arrive after the screen is gone.
 */
package fit.mohot.andriodapp.ui.MyData.Notice;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.view.ViewCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.aspsine.swipetoloadlayout.OnLoadMoreListener;
import com.aspsine.swipetoloadlayout.SwipeToLoadLayout;

import fit.mohot.andriodapp.Adapter.NoticeDataAdapter;
import fit.mohot.andriodapp.IntentObject.CurriculumData;
import fit.mohot.andriodapp.IntentObject.SendToCommendActivityData;
import fit.mohot.andriodapp.NorneTroApplication;
import fit.mohot.andriodapp.R;
import fit.mohot.andriodapp.View.MyLinearLayoutManager;
import fit.mohot.andriodapp.model.NotifsData;
import fit.mohot.andriodapp.model.ResponseData;
import fit.mohot.andriodapp.model.UserData;
import fit.mohot.andriodapp.model.WorkSheet;
import fit.mohot.andriodapp.ui.ActionGroup.ActionGroupActivity;
import fit.mohot.andriodapp.ui.ActionGroup.CommentActivity;
import fit.mohot.andriodapp.ui.PersonalInfo.BusinessCardActivity;
import fit.mohot.andriodapp.ui.PersonalInfo.GuestBook.GuestBookActivity;
import fit.mohot.andriodapp.util.DownloadDataCallback;
import fit.mohot.andriodapp.util.DownloadTask;
import fit.mohot.andriodapp.util.Helper;

import java.util.List;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link MessageNoticeFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class MessageNoticeFragment extends Fragment {

    private ImageView ivRefresh;
    private RecyclerView swipe_target;
    private ImageView ivLoadMore;
    private NoticeDataAdapter mAdapter;
    private SwipeToLoadLayout swipeToLoadLayout;
    private TextView no_data_tv;
    /**
     * Offset of the last page requested. It starts at 0 for the first page and moves in steps of
     * limit.
     */
    private int skip = 0;
    /**
     * Page size read from R.integer.limit in onCreateView. A reply with at least this many items
     * is taken to mean another page may follow.
     */
    private int limit;

    /**
     * Builds the fragment with an empty argument bundle. NoticeMainActivity's pager adapter
     * creates it through here.
     */
    public static MessageNoticeFragment newInstance() {
        MessageNoticeFragment fragment = new MessageNoticeFragment();
        Bundle args = new Bundle();

        fragment.setArguments(args);
        return fragment;
    }

    public MessageNoticeFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // limit must be read before initData, because initData uses it for the first request.
        limit = getResources().getInteger(R.integer.limit);
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_message_notice, container, false);

        // The order matters: initData and setLinstener both use the views that findViews binds.
        findViews(rootView);
        initData();
        setSystemServices();
        setLinstener();
        return rootView;
    }


    @Override
    public void onStart() {
        queryDataBase();
        super.onStart();
    }

    @Override
    public void onResume() {
        renderUI();
        super.onResume();
    }

    @Override
    public void onStop() {
        saveData();
        releaseObject();
        super.onStop();
    }

    private void findViews(View rootView) {
        ivRefresh=rootView.findViewById(R.id.ivRefresh);
        swipe_target=rootView.findViewById(R.id.swipe_target);
        ivLoadMore=rootView.findViewById(R.id.ivLoadMore);
        swipeToLoadLayout=rootView.findViewById(R.id.swipeToLoadLayout);
        no_data_tv = rootView.findViewById(R.id.no_data_tv);
        // Pull-to-refresh is turned off. The refresh spinner only appears when the item click
        // handler sets it as a busy indicator.
        swipeToLoadLayout.setRefreshEnabled(false);
    }


    private void initData(){
        // A new layout manager is set each time the view is created. An adapter kept from an
        // earlier view is reattached as is, so returning to the tab does not fetch the first page
        // again.
        swipe_target.setLayoutManager(new MyLinearLayoutManager(getActivity()));
        if(mAdapter != null){
            swipe_target.setAdapter(mAdapter);
        }
        if(mAdapter == null){
            // The first page is requested at offset 0 with limit items. An empty list hides the
            // list layout and shows the no-data text instead. A reply that is not ResponseData
            // shows the server error.
            DownloadTask.getInstance().getCommentNotification(getActivity(), 0, limit, new DownloadDataCallback() {
                @Override
                public void serverRequest_Callback(Object response) {
                    // The reply may arrive after the user has left the screen, so the whole
                    // callback does nothing when the activity is gone or the fragment is detached.
                    if(getActivity() != null && !getActivity().isDestroyed() && isAdded()){
                        swipeToLoadLayout.setLoadingMore(false);
                        if(response instanceof ResponseData){
                            ResponseData rp = (ResponseData) response;
                            List<NotifsData> data = rp.notifs;
                            if(data.size() > 0){
                                setAdapter(data);
                                swipeToLoadLayout.setVisibility(View.VISIBLE);
                            }else{
                                swipeToLoadLayout.setLoadMoreEnabled(false);
                                swipeToLoadLayout.setVisibility(View.GONE);
                                no_data_tv.setVisibility(View.VISIBLE);
                            }
                        }else{
                            Helper.showServerError(getActivity());
                        }
                    }
                }
            });
        }
    }

    /**
     * Load-more stays on only when the page was full. With limit 20, a page of 20 items keeps it
     * on, and a page of 7 turns it off because no later page is expected.
     */
    private void setAdapter(List<NotifsData> data) {
        if(data.size() >= limit){
            swipeToLoadLayout.setLoadMoreEnabled(true);
        }else{
            swipeToLoadLayout.setLoadMoreEnabled(false);
        }
        // The adapter and its click handlers are created once, from the first page that arrives
        // while the fragment is visible. Later pages are appended. When the fragment is not
        // visible, neither branch shows the page.
        if(mAdapter == null && isVisible()){
            mAdapter = new NoticeDataAdapter(getContext(), data);
            swipe_target.setAdapter(mAdapter);
            mAdapter.setOnItemClickLitener(new NoticeDataAdapter.OnItemClickLitener() {
                @Override
                public void onItemClick(int position, NotifsData data) {
                    // The spinner and the disabled adapter stop further taps while a detail
                    // request is pending. The guest-book branch undoes both once it has started the
                    // screen; both worksheet callbacks re-enable the adapter on the data path and on
                    // the error path.
                    swipeToLoadLayout.setRefreshing(true);
                    mAdapter.setEnable(false);
                    // Types are compared after trimming, so a server value with surrounding spaces
                    // still matches.
                    if("NOTIFY_USER_COMMENT".equals(data.type.trim())){
                        Intent intent = new Intent(getActivity(), GuestBookActivity.class);
                        // The guest book that opens belongs to the signed-in user. It is built
                        // from the user data held by NorneTroApplication, and no request is made.
                        UserData userData = new UserData();
                        userData.imageUrl = NorneTroApplication.getUserData().imageUrl;
                        userData.id = NorneTroApplication.getUserData().userId;
                        userData.userName = NorneTroApplication.getUserData().userName;
                        intent.putExtra("OWNER_DATA", userData);
                        startActivity(intent);
                        swipeToLoadLayout.setRefreshing(false);
                        mAdapter.setEnable(true);
                    }else if("NOTIFY_WS_SIGNED_TOF".equals(data.type.trim())){
                        // Looks up the worksheet named in the notification payload. If the reply
                        // lists any worksheet, ActionGroupActivity opens with the first one: its
                        // note and title fill the curriculum data, and its owner goes in
                        // OWNER_DATA.
                        DownloadTask.getInstance().getWorkSheetDetail(getActivity(), data.payload.workSheetId, new DownloadDataCallback() {
                            @Override
                            public void serverRequest_Callback(Object response) {
                                if(getActivity() != null && !getActivity().isDestroyed() && isAdded()){
                                    swipeToLoadLayout.setRefreshing(false);
                                    if(response instanceof ResponseData){
                                        ResponseData rp = (ResponseData) response;
                                        List<WorkSheet> data = rp.workSheets;
                                        if(data.size() > 0){
                                            Intent intent = new Intent(getActivity(), ActionGroupActivity.class);
                                            CurriculumData curriculumData = new CurriculumData();
                                            curriculumData.memo = data.get(0).note;
                                            curriculumData.title = data.get(0).title;
                                            curriculumData.workSheet = data.get(0);
                                            intent.putExtra("CURRICULUM_DATA", curriculumData);
                                            intent.putExtra("OWNER_DATA", data.get(0).ownerData);
                                            startActivity(intent);
                                        }else{
                                            // An empty reply opens nothing and only shows a toast,
                                            // so the user stays on this screen.
                                            Helper.showToast(getActivity(), getString(R.string.no_work_shell_data));
                                        }
                                        mAdapter.setEnable(true);
                                    }else{
                                        mAdapter.setEnable(true);
                                        Helper.showServerError(getActivity());
                                    }
                                }
                            }
                        });
                    }else{
                        // Every other type also fetches the worksheet detail but opens
                        // CommentActivity instead. The first worksheet supplies the creator,
                        // owner, id, schedule date and the action groups passed through
                        // Helper.cleanActionData.
                        DownloadTask.getInstance().getWorkSheetDetail(getActivity(), data.payload.workSheetId, new DownloadDataCallback() {
                            @Override
                            public void serverRequest_Callback(Object response) {
                                if(getActivity() != null && !getActivity().isDestroyed() && isAdded()){
                                    swipeToLoadLayout.setRefreshing(false);
                                    if(response instanceof ResponseData){
                                        ResponseData rp = (ResponseData) response;
                                        List<WorkSheet> data = rp.workSheets;
                                        if(data.size() > 0){
                                            Intent intent = new Intent(getActivity(), CommentActivity.class);
                                            SendToCommendActivityData sendToCommendActivityData =  new SendToCommendActivityData();
                                            sendToCommendActivityData.createBy = data.get(0).createBy;
                                            sendToCommendActivityData.ownerId = data.get(0).ownerId;
                                            sendToCommendActivityData.workSheetId = data.get(0).id;
                                            sendToCommendActivityData.actionGroupList = Helper.cleanActionData(data.get(0).actionGroups);
                                            sendToCommendActivityData.date = data.get(0).scheduleDate;
                                            intent.putExtra("COMMEND_DATA", sendToCommendActivityData);
                                            startActivity(intent);
                                        }else{
                                            Helper.showToast(getActivity(), getString(R.string.no_work_shell_data));
                                        }
                                        mAdapter.setEnable(true);
                                    }else{
                                        Helper.showServerError(getActivity());
                                        mAdapter.setEnable(true);
                                    }
                                }
                            }
                        });
                    }
                }
            });

            // Tapping a user icon opens that user's business card by id. Unlike an item click, it
            // sets no busy state and makes no request here.
            mAdapter.setOnUserIconClickLitener(new NoticeDataAdapter.OnUserIconClickLitener() {
                @Override
                public void onItemClick(String businessCardId) {
                    Intent intent = new Intent(getActivity(), BusinessCardActivity.class);
                    intent.putExtra("BUSINESS_CARD_ID", businessCardId);
                    startActivity(intent);
                }
            });
        }else{
            if(isVisible()){
                mAdapter.addData(data);
            }
        }
    }

    /**
     * Wires both halves of paging: the load-more listener fetches the next page, and the scroll
     * listener puts the layout into its loading-more state at the bottom of the list.
     */
    private void setLinstener() {
        swipeToLoadLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // The offset advances by one page before the request. With a limit of 20,
                // successive loads ask for offsets 20, 40, 60. It is stepped back again when the
                // reply is an error.
                skip += getResources().getInteger(R.integer.limit);
                DownloadTask.getInstance().getCommentNotification(getActivity(), skip, limit, new DownloadDataCallback() {
                    @Override
                    public void serverRequest_Callback(Object response) {
                        if(getActivity() != null && !getActivity().isDestroyed() && isAdded()){
                            // The loading-more state is cleared on every reply, success or error,
                            // so a later scroll to the bottom can set it again.
                            swipeToLoadLayout.setLoadingMore(false);
                            if(response instanceof ResponseData){
                                ResponseData rp = (ResponseData) response;
                                List<NotifsData> data = rp.notifs;
                                if(data.size() > 0){
                                    setAdapter(data);
                                }else{
                                    // An empty page ends paging by disabling load-more. skip keeps
                                    // its advanced value.
                                    swipeToLoadLayout.setLoadMoreEnabled(false);
                                }
                            }else{
                                skip -= getResources().getInteger(R.integer.limit);
                                Helper.showServerError(getActivity());
                            }
                        }
                    }
                });
            }
        });

        swipe_target.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // Checked when scrolling stops. canScrollVertically with direction 1 returns false
                // once the list cannot move further down.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    // Reached the bottom of the list: start loading more
                    if (!ViewCompat.canScrollVertically(recyclerView, 1)) {
                        swipeToLoadLayout.setLoadingMore(true);
                    }
                }
            }
        });
    }

    private void setSystemServices() {

    }

    private void queryDataBase() {

    }


    private void renderUI() {

    }


    private void saveData() {

    }

    /**
     * Runs from onStop so that a spinner started by a pending request is not left running when the
     * user comes back.
     */
    private void releaseObject() {
        if (swipeToLoadLayout.isRefreshing()) {
            swipeToLoadLayout.setRefreshing(false);
        }
        if (swipeToLoadLayout.isLoadingMore()) {
            swipeToLoadLayout.setLoadingMore(false);
        }
    }
}
