/*
 * Shows a paged list of system notifications from the server and opens a store link or an in-app
 * web page when an item is tapped. The first page is requested in onCreateView, but only when no
 * adapter exists yet; later pages come from the load-more listener, which moves the skip offset
 * forward by one page before each request. Both callbacks pass their data to setAdapter, which
 * builds the adapter on the first data and appends after that. Load-more stays enabled only while
 * full pages keep arriving. Scrolling to the bottom puts the layout into its load-more state, and
 * onStop clears any refresh or load-more state that is still active.
 */
package fit.mohot.andriodapp.ui.MyData.Notice;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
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

import fit.mohot.andriodapp.Adapter.SystemNoticeAdapter;
import fit.mohot.andriodapp.R;
import fit.mohot.andriodapp.View.MyLinearLayoutManager;
import fit.mohot.andriodapp.model.NotifsData;
import fit.mohot.andriodapp.model.ResponseData;
import fit.mohot.andriodapp.ui.WebView.WebViewActivity;
import fit.mohot.andriodapp.util.DownloadDataCallback;
import fit.mohot.andriodapp.util.DownloadTask;
import fit.mohot.andriodapp.util.Helper;

import java.util.List;

public class SystemNoticeFragment extends Fragment {

    /**
     * Attaches an empty argument bundle, so the fragment needs no parameters to be rebuilt.
     */
    public static SystemNoticeFragment newInstance() {
        SystemNoticeFragment fragment = new SystemNoticeFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    // View
    private ImageView ivRefresh, ivLoadMore;
    private RecyclerView swipe_target;
    private SwipeToLoadLayout swipeToLoadLayout;
    private TextView no_data_tv;
    // Variable
    private int limit, skip = 0;
    /**
     * Stays null until the first non-empty page arrives while the fragment is visible. Because it
     * is a fragment field, it can outlive the view, and initData then reattaches it instead of
     * fetching again.
     */
    private SystemNoticeAdapter mAdapter;


    public SystemNoticeFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Page size is read here before initData runs, because initData sends it as the request
        // limit.
        limit = getResources().getInteger(R.integer.limit);

        View view = inflater.inflate(R.layout.fragment_system_notice, container, false);

        findViews(view);
        initData();
        setSystemServices();
        setLinstener();

        return view;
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

    private void findViews(View view) {

        ivRefresh = view.findViewById(R.id.ivRefresh);
        swipe_target = view.findViewById(R.id.swipe_target);
        ivLoadMore = view.findViewById(R.id.ivLoadMore);
        swipeToLoadLayout = view.findViewById(R.id.swipeToLoadLayout);
        no_data_tv = view.findViewById(R.id.no_data_tv);
        // Pull-to-refresh is switched off. New data only arrives through load-more at the bottom
        // of the list.
        swipeToLoadLayout.setRefreshEnabled(false);

    }

    private void initData() {

        swipe_target.setLayoutManager(new MyLinearLayoutManager(getActivity()));
        // If this fragment instance already holds an adapter when a new view is created, the old
        // items are shown again and no request is sent.
        if (mAdapter != null) {
            swipe_target.setAdapter(mAdapter);
        } else {


            // The first page always starts at offset 0, whatever skip currently holds.
            DownloadTask.getInstance().getSystemNotification(getActivity(), 0, limit,
                    new DownloadDataCallback() {
                        @Override
                        public void serverRequest_Callback(Object result) {

                            // The reply can arrive after the fragment is detached or its activity
                            // is destroyed. Touching views or resources then would fail, so the
                            // reply is dropped.
                            if (getActivity() == null || getActivity().isDestroyed() || !isAdded()) {
                                return;
                            }

                            // Stops the load-more indicator whether the reply is data or an error.
                            swipeToLoadLayout.setLoadingMore(false);

                            if (result instanceof ResponseData) {
                                List<NotifsData> dataList = ((ResponseData) result).notifs;

                                // An empty first page hides the list, turns off load-more and
                                // shows the no-data text instead.
                                if (dataList.size() > 0) {

                                    setAdapter(dataList);

                                    swipeToLoadLayout.setVisibility(View.VISIBLE);

                                } else {
                                    swipeToLoadLayout.setLoadMoreEnabled(false);
                                    swipeToLoadLayout.setVisibility(View.GONE);
                                    no_data_tv.setVisibility(View.VISIBLE);
                                }


                            } else {
                                // Any result that is not a ResponseData is treated as a server
                                // failure.
                                Helper.showServerError(getActivity());
                            }

                        }
                    });
        }
    }

    private void setAdapter(List<NotifsData> dataList) {
        // A full page suggests more items may follow. With a limit of 10, a reply of 10 items
        // keeps load-more on, and a reply of 7 turns it off.
        if (dataList.size() >= limit) {
            swipeToLoadLayout.setLoadMoreEnabled(true);
        } else {
            swipeToLoadLayout.setLoadMoreEnabled(false);
        }
        // The adapter is only built or updated while the fragment is visible. A page that arrives
        // while the fragment is hidden is not added to the list.
        if (mAdapter == null && isVisible()) {
            mAdapter = new SystemNoticeAdapter(getContext(), dataList);
            swipe_target.setAdapter(mAdapter);
            mAdapter.setOnItemClickLitener(new SystemNoticeAdapter.OnItemClickLitener() {

                @Override
                public void onItemClick(int position, NotifsData data) {
                    // A store link takes priority over a web URL. If no app can handle the store
                    // link, the exception is caught and nothing opens.
                    if (!TextUtils.isEmpty(data.payload.market)) {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(data.payload.market));
                        try {
                            startActivity(intent);
                        } catch (ActivityNotFoundException e) {
                            e.printStackTrace();
                        }
                    } else if (!TextUtils.isEmpty(data.payload.url)) {
                        // The web page address is passed under the "URL" extra, the same key
                        // UpGradeActivity uses for WebViewActivity.
                        Intent Intent = new Intent(getActivity(), WebViewActivity.class);
                        Intent.putExtra("URL", data.payload.url);
                        startActivity(Intent);
                    }
                }
            });
        } else if (isVisible()) {
            // Later pages are appended to the existing adapter rather than replacing its data.
            mAdapter.addData(dataList);
        }

    }

    private void setLinstener() {

        swipeToLoadLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {

                // The offset is advanced before the request. With a limit of 10, skip goes from 0
                // to 10, so the second request starts at item 10.
                skip = skip + getResources().getInteger(R.integer.limit);

                DownloadTask.getInstance().getSystemNotification(getActivity(), skip, limit,
                        new DownloadDataCallback() {
                            @Override
                            public void serverRequest_Callback(Object result) {

                                if (getActivity() == null || getActivity().isDestroyed() || !isAdded()) {
                                    return;
                                }

                                swipeToLoadLayout.setLoadingMore(false);

                                if (result instanceof ResponseData) {

                                    List<NotifsData> dataList = ((ResponseData) result).notifs;

                                    if (dataList.size() > 0) {

                                        setAdapter(dataList);

                                    } else {
                                        // An empty later page means the end of the list was
                                        // reached, so load-more is turned off.
                                        swipeToLoadLayout.setLoadMoreEnabled(false);
                                    }


                                } else {
                                    // On failure the offset is moved back. For example, it goes
                                    // from 10 to 0, so the next load-more asks for the same page
                                    // again.
                                    skip = skip - getResources().getInteger(R.integer.limit);
                                    Helper.showServerError(getActivity());
                                }

                            }
                        });
            }
        });
        swipe_target.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    // canScrollVertically with direction 1 checks downward scrolling. A false
                    // result means the list is at its bottom, so load-more starts.
                    if (!ViewCompat.canScrollVertically(recyclerView, 1)) {  //已经滚动到底部
                        swipeToLoadLayout.setLoadingMore(true);
                    }
                }
            }
        });

    }

    /**
     * Called from onStop so that no spinner stays running after the fragment leaves the screen.
     */
    private void releaseObject() {

        if (swipeToLoadLayout.isRefreshing()) {
            swipeToLoadLayout.setRefreshing(false);
        }
        if (swipeToLoadLayout.isLoadingMore()) {
            swipeToLoadLayout.setLoadingMore(false);
        }
    }

    private void queryDataBase() {
    }

    private void saveData() {

    }

    private void setSystemServices() {

    }

    private void renderUI() {

    }
}
