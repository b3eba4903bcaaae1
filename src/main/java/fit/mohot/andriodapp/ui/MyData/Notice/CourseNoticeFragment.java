/*
 * Shows a paged list of notifications fetched with DownloadTask.getWsdoneNotification in a
 * RecyclerView inside a SwipeToLoadLayout that only loads more and does not pull to refresh.
 * onCreateView reads the page size, binds the views, then either requests the first page or
 * reattaches an adapter kept from an earlier view, and wires the listeners. Each response callback
 * checks the host activity and isAdded before touching views. setAdapter builds the adapter from
 * the first non-empty page and appends later pages. Tapping certain notification types loads a
 * work sheet and opens ActionGroupActivity; tapping a user icon opens BusinessCardActivity.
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

import fit.mohot.andriodapp.Adapter.CourseNoticeAdapter;
import fit.mohot.andriodapp.IntentObject.CurriculumData;
import fit.mohot.andriodapp.R;
import fit.mohot.andriodapp.View.MyLinearLayoutManager;
import fit.mohot.andriodapp.model.NotifsData;
import fit.mohot.andriodapp.model.ResponseData;
import fit.mohot.andriodapp.model.WorkSheet;
import fit.mohot.andriodapp.ui.ActionGroup.ActionGroupActivity;
import fit.mohot.andriodapp.ui.PersonalInfo.BusinessCardActivity;
import fit.mohot.andriodapp.util.DownloadDataCallback;
import fit.mohot.andriodapp.util.DownloadTask;
import fit.mohot.andriodapp.util.Helper;

import java.util.List;

public class CourseNoticeFragment extends Fragment {
    private ImageView ivRefresh, ivLoadMore;
    private TextView no_data_tv;
    private SwipeToLoadLayout swipeToLoadLayout;
    private RecyclerView swipe_target;
    /**
     * Kept on the fragment instance, so it outlives the view; initData reuses it instead of
     * downloading again.
     */
    private CourseNoticeAdapter mAdapter;
    /**
     * Offset of the last page asked for: starts at 0, grows by the page size before each
     * load-more, and shrinks by limit when that request fails. With a limit of 20, two successful
     * load-mores leave it at 40.
     */
    private int skip = 0;
    /**
     * Page size read from R.integer.limit in onCreateView; a page at least this long keeps
     * load-more enabled.
     */
    private int limit;

    public CourseNoticeFragment() {
    }

    public static CourseNoticeFragment newInstance() {
        CourseNoticeFragment fragment = new CourseNoticeFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        limit = getResources().getInteger(R.integer.limit);
        View view = inflater.inflate(R.layout.fragment_course_notice, container, false);
        // findViews must run first, since initData and setLinstener both use the views it assigns,
        // and limit must already be set for the first request.
        findViews(view);
        initData();
        setLinstener();
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        renderUI();
        super.onResume();
    }

    @Override
    public void onStop() {
        // Clears any spinner still running so it is not shown when the view returns; pending
        // requests are not cancelled and rely on their own isAdded checks.
        releaseObject();
        super.onStop();
    }

    private void findViews(View view) {
        ivRefresh = view.findViewById(R.id.ivRefresh);
        swipe_target = view.findViewById(R.id.swipe_target);
        ivLoadMore = view.findViewById(R.id.ivLoadMore);
        swipeToLoadLayout = view.findViewById(R.id.swipeToLoadLayout);
        no_data_tv = view.findViewById(R.id.no_data_tv);

        // Pull-to-refresh stays off, but setRefreshing(true) is still used below as a busy
        // indicator while a work sheet loads.
        swipeToLoadLayout.setRefreshEnabled(false);
    }

    private void initData() {
        swipe_target.setLayoutManager(new MyLinearLayoutManager(getActivity()));
        // A new view with no adapter yet asks for the page at offset 0. An adapter from an earlier
        // view is simply reattached with the data it already holds.
        if (mAdapter == null) {
            DownloadTask.getInstance().getWsdoneNotification(getActivity(), 0, limit, new DownloadDataCallback() {
                @Override
                public void serverRequest_Callback(Object response) {

                    // The reply can arrive after the user has left, so views are only touched
                    // while the activity is alive and this fragment is attached.
                    if (getActivity() != null && !getActivity().isDestroyed()) {

                        if (isAdded()) {
                            swipeToLoadLayout.setLoadingMore(false);

                            if (response instanceof ResponseData) {
                                List<NotifsData> result = ((ResponseData) response).notifs;

                                // An empty first page hides the list, shows no_data_tv and turns
                                // load-more off.
                                if (result.size() > 0) {
                                    setAdapter(result);
                                    swipeToLoadLayout.setVisibility(View.VISIBLE);
                                } else {
                                    swipeToLoadLayout.setLoadMoreEnabled(false);
                                    swipeToLoadLayout.setVisibility(View.GONE);
                                    no_data_tv.setVisibility(View.VISIBLE);
                                }
                            } else {
                                // Any response that is not a ResponseData is reported as a server
                                // error.
                                Helper.showServerError(getActivity());
                            }
                        }
                    }
                }
            });
        } else {
            swipe_target.setAdapter(mAdapter);
        }
    }

    private void setAdapter(final List<NotifsData> result) {
        // A full page suggests more may follow: with limit 20, 20 results enable load-more and 15
        // disable it.
        if (result.size() >= limit) {
            swipeToLoadLayout.setLoadMoreEnabled(true);
        } else {
            swipeToLoadLayout.setLoadMoreEnabled(false);
        }

        // The adapter is created, or data appended, only while the fragment is visible; otherwise
        // this page is not shown.
        if (mAdapter == null && isVisible()) {
            mAdapter = new CourseNoticeAdapter(getContext(), result);
            swipe_target.setAdapter(mAdapter);
            mAdapter.setOnItemClickLitener(new CourseNoticeAdapter.OnItemClickLitener() {
                @Override
                public void onItemClick(final int position, NotifsData data) {
                    // Only these three trimmed type strings open a work sheet; taps on other types
                    // do nothing.
                    if ("NOTIFY_WSADD_HELPCOACH".equals(data.type.trim()) || "NOTIFY_WS_SIGNED".equals(data.type.trim()) || "NOTIFY_WS_NEWSELF".equals(data.type.trim())) {
                        swipeToLoadLayout.setRefreshing(true);
                        mAdapter.setEnable(false);//先關閉假象上不能同時好幾個進入工作表
                        DownloadTask.getInstance().getWorkSheetDetail(getActivity(), data.payload.workSheetId, new DownloadDataCallback() {
                            @Override
                            public void serverRequest_Callback(Object response) {

                                if (getActivity() != null && !getActivity().isDestroyed()) {

                                    if (isAdded()) {
                                        swipeToLoadLayout.setRefreshing(false);

                                        if (response instanceof ResponseData) {
                                            List<WorkSheet> result = ((ResponseData) response).workSheets;

                                            // Only the first returned work sheet is used; its note
                                            // and title fill the CurriculumData sent as
                                            // "CURRICULUM_DATA", and its owner data goes
                                            // separately as "OWNER_DATA".
                                            if (result.size() > 0) {
                                                Intent intent = new Intent(getActivity(), ActionGroupActivity.class);
                                                CurriculumData curriculumData = new CurriculumData();
                                                curriculumData.memo = result.get(0).note;
                                                curriculumData.title = result.get(0).title;
                                                curriculumData.workSheet = result.get(0);
                                                intent.putExtra("CURRICULUM_DATA", curriculumData);
                                                intent.putExtra("OWNER_DATA", result.get(0).ownerData);
                                                startActivity(intent);
                                            } else {
                                                Helper.showToast(getActivity(), getString(R.string.no_work_shell_data));
                                            }
                                            // Taps are enabled again on both the success and the
                                            // empty result, and also on the error branch below.
                                            mAdapter.setEnable(true);
                                        } else {
                                            mAdapter.setEnable(true);
                                            Helper.showServerError(getActivity());
                                        }
                                    }
                                }
                            }
                        });
                    }
                }
            });
            mAdapter.setOnUserIconClickLitener(new CourseNoticeAdapter.OnUserIconClickLitener() {
                @Override
                public void onItemClick(String businessCardId) {
                    // The adapter supplies the id of the tapped user, which the card screen
                    // receives as "BUSINESS_CARD_ID".
                    Intent intent = new Intent(getActivity(), BusinessCardActivity.class);
                    intent.putExtra("BUSINESS_CARD_ID", businessCardId);
                    startActivity(intent);
                }
            });
        } else if (isVisible()) {
            mAdapter.addData(result);
        }
    }

    private void setLinstener() {
        swipeToLoadLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // The offset is advanced before the request, using the same resource value as
                // limit. With limit 20, the first load-more asks for skip 20.
                skip += getResources().getInteger(R.integer.limit);
                DownloadTask.getInstance().getWsdoneNotification(getActivity(), skip, getResources().getInteger(R.integer.limit), new DownloadDataCallback() {
                    @Override
                    public void serverRequest_Callback(Object response) {

                        if (getActivity() != null && !getActivity().isDestroyed()) {

                            if (isAdded()) {
                                swipeToLoadLayout.setLoadingMore(false);

                                if (response instanceof ResponseData) {
                                    List<NotifsData> result = ((ResponseData) response).notifs;

                                    // A non-empty page goes through setAdapter, which appends it
                                    // and decides whether further loads stay enabled; an empty
                                    // page ends loading.
                                    if (result.size() > 0) {
                                        setAdapter(result);
                                    } else {
                                        swipeToLoadLayout.setLoadMoreEnabled(false);
                                    }
                                } else {
                                    // Rolls the offset back so the next load-more asks for the
                                    // same page again.
                                    skip -= limit;
                                    Helper.showServerError(getActivity());
                                }
                            }
                        }
                    }
                });
            }
        });

        swipe_target.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // Fires once scrolling stops and the list cannot move further down (direction 1),
                // putting the layout into its loading-more state.
                if (newState == RecyclerView.SCROLL_STATE_IDLE && !ViewCompat.canScrollVertically(recyclerView, 1)) {
                    swipeToLoadLayout.setLoadingMore(true);
                }
            }
        });
    }

    private void releaseObject() {
        if (swipeToLoadLayout.isRefreshing()) swipeToLoadLayout.setRefreshing(false);
        if (swipeToLoadLayout.isLoadingMore()) swipeToLoadLayout.setLoadingMore(false);
    }

    /**
     * Has no body, so onResume only passes through to the superclass.
     */
    private void renderUI() {

    }
}
