/*
 * Shows the signed-in user's notifications as a paged list and sends the server call that accepts
 * or declines the request behind each row. onStart installs the load-more and scroll listeners.
 * onResume reloads the first page, fetches the trainee count and registers the refresh receiver,
 * and onPause unregisters it. Reloads, load-more pages and row actions all go through asynchronous
 * DownloadTask callbacks, which share skip, loadGeneration, mAdapter and userNumber. Each callback
 * first drops its reply if the fragment is no longer attached, and list callbacks also drop
 * replies made stale by a newer reload.
 */
package fit.mohot.andriodapp.ui.MyData.Notice;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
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

import fit.mohot.andriodapp.Adapter.InviteFragmentAdapter;
import fit.mohot.andriodapp.NorneTroApplication;
import fit.mohot.andriodapp.R;
import fit.mohot.andriodapp.View.BaseDialog;
import fit.mohot.andriodapp.View.MyLinearLayoutManager;
import fit.mohot.andriodapp.model.NotifsData;
import fit.mohot.andriodapp.model.ResponseData;
import fit.mohot.andriodapp.model.SendDataObject;
import fit.mohot.andriodapp.model.UserData;
import fit.mohot.andriodapp.ui.MyData.Upgrade.UpGradeActivity;
import fit.mohot.andriodapp.ui.PersonalInfo.BusinessCardActivity;
import fit.mohot.andriodapp.util.DownloadDataCallback;
import fit.mohot.andriodapp.util.DownloadTask;
import fit.mohot.andriodapp.util.Helper;

import java.util.List;

public class InviteFragment extends Fragment {

    /**
     * Rebuilt on each full reload, because initData nulls it before calling setAdapter. Load-more
     * pages are appended to the existing instance through addData instead.
     */
    private InviteFragmentAdapter mAdapter;

    private SwipeToLoadLayout swipeToLoadLayout;

    private RecyclerView swipe_target;

    private TextView no_data_tv;

    private ImageView ivRefresh;

    private ImageView ivLoadMore;

    /**
     * Offset of the last page asked for by load-more. It grows by one page size per load-more, is
     * restored when that request fails, and is reset to 0 by initData(0).
     */
    private int skip=0;

    /**
     * Current trainee count, filled in asynchronously by renderUI and counted up by each
     * accepted student request.
     */
    private int userNumber=0;

    /**
     * Counts reloads, so responses to requests started before the latest reload are ignored.
     */
    private int loadGeneration=0;

    /**
     * Registered in onResume and unregistered in onPause, so the refresh broadcast only reloads
     * the list while the fragment is resumed.
     */
    private BroadcastReceiver mBroadcast = new BroadcastReceiver() {
        @Override
        public void onReceive(Context mContext, Intent mIntent) {
            if ("fit.mohot.andriodapp.RefreshInvite".equals(mIntent.getAction())) {
                // Passing skip plus one page rather than 0 keeps the number of rows already paged in,
                // instead of shrinking back to the first page.
                initData(skip + getResources().getInteger(R.integer.limit));
            }
        }
    };

    public InviteFragment() {
        // Required empty public constructor
    }

    /**
     * Attaches an empty argument bundle; none of the code here reads any arguments from it.
     */
    public static InviteFragment newInstance() {
        InviteFragment fragment = new InviteFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view=inflater.inflate(R.layout.fragment_invite, container, false);
        findViews(view);
        return view;
    }

    @Override
    public void onStart() {
        // Listeners are installed before onResume's first load, so the load-more hook exists by
        // the time the first page arrives.
        setLinstener();
        queryDataBase();
        super.onStart();
    }

    @Override
    public void onResume() {
        // Each resume reloads from offset 0, so returning from the business card or upgrade screen
        // shows current rows. renderUI also refreshes userNumber before the trainee limit is next
        // checked.
        initData(0);
        renderUI();
        setSystemServices();
        super.onResume();
    }

    @Override
    public void onPause() {
        // Pairs with the registerReceiver call made in setSystemServices during onResume.
        getActivity().unregisterReceiver(mBroadcast);
        super.onPause();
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
        no_data_tv=view.findViewById(R.id. no_data_tv);
        // Pull-to-refresh is turned off, so only the load-more gesture at the bottom of the list
        // is active.
        swipeToLoadLayout.setRefreshEnabled(false);

    }

    // Reloads from the first item; a limit of 0 means the default page size and resets paging
    private void initData(int limit) {
        // A limit of 0 also resets skip. Any other limit leaves skip alone and is used as the
        // count from offset 0. For example, with a page size of 10 and two load-mores, skip is 20,
        // so a broadcast reload fetches items 0 to 29.
        if (limit == 0) {
            limit = getResources().getInteger(R.integer.limit);
            skip = 0;
        }
        // A fresh layout manager is installed on every reload, before the request is sent.
        swipe_target.setLayoutManager(new MyLinearLayoutManager( getActivity()));
        // Incrementing the counter makes every reply still in flight from earlier reloads or
        // load-mores stale; this request keeps its own copy to compare against.
        final int generation = ++loadGeneration;
        DownloadTask.getInstance().getMyNotification( getActivity(),0, limit  , new DownloadDataCallback() {
            @Override
            public void serverRequest_Callback(Object results) {
                // The reply can arrive after the fragment is detached, when getActivity() would be
                // null and view updates would fail, so it is dropped.
                if(getActivity()==null||getActivity().isDestroyed()||!isAdded())
                    return;
                if (generation != loadGeneration)
                    return;
                // Clears any load-more spinner that the scroll listener turned on while this
                // reload was pending.
                swipeToLoadLayout.setLoadingMore(false);
                if (results instanceof ResponseData) {
                    // Clearing the adapter makes setAdapter build a new one that replaces the
                    // list, rather than appending these rows to the old ones.
                    mAdapter = null;
                    List<NotifsData> list=((ResponseData) results).notifs;
                    if (list.size() > 0){
                        setAdapter(list);
                        // The host screen is told once, on the first row whose type contains
                        // "REQUEST". The cast requires the host activity to be a
                        // NoticeMainActivity.
                        for(NotifsData d:list){
                            if (d.type.contains("REQUEST")){
                                ((NoticeMainActivity) getActivity()).setNumber(true);
                                break;
                            }
                        }
                        swipeToLoadLayout.setVisibility(View.VISIBLE);
                        no_data_tv.setVisibility(View.GONE);
                    }else{
                        // When the list is empty, the adapter is removed, load-more is disabled
                        // and the empty-state text is shown.
                        swipe_target.setAdapter(null);
                        swipeToLoadLayout.setLoadMoreEnabled(false);
                        no_data_tv.setVisibility(View.VISIBLE);
                    }
                } else
                    Helper.showServerError( getActivity());
            }
        });
    }

    private void setAdapter(final List<NotifsData> list) {
        // Load-more stays enabled only if this batch filled a page. With a page size of 10, a
        // batch of 7 rows disables it, while a 30-row broadcast reload that returns 30 rows keeps
        // it on.
        if (list.size() >= getResources().getInteger(R.integer.limit))
            swipeToLoadLayout.setLoadMoreEnabled(true);
        else
            swipeToLoadLayout.setLoadMoreEnabled(false);
        // The click listeners are attached only when a new adapter is built. Appended pages reuse
        // the listeners already set.
        if (mAdapter == null){
            mAdapter = new InviteFragmentAdapter( getActivity(), list);
            swipe_target.setAdapter(mAdapter);

            // Tapping a row's image opens the business card of that row's user, passing its id
            // under "BUSINESS_CARD_ID".
            mAdapter.setOnItemImageViewClickLitener(new InviteFragmentAdapter.OnItemImageViewClickLitener() {
                @Override
                public void onInviteButtonClick(View view, UserData userData) {
                    Intent intent = new Intent( getActivity(), BusinessCardActivity.class);
                    intent.putExtra("BUSINESS_CARD_ID", userData.id);
                    startActivity(intent);
                }
            });

            // The server call depends on the row's payload. If waitVS is 1, it accepts or cancels
            // a merge. If a recommandId is set, it confirms a recommendation. Otherwise it
            // confirms a relation, after checking the trainee limit.
            mAdapter.setOnItemInviteButtonClickLitener(new InviteFragmentAdapter.OnItemInviteButtonClickLitener() {
                @Override
                public void onInviteButtonClick(final TextView agree_button, final TextView disagree_button,final int position, final UserData userData, final String type, final boolean isAgree) {
                    final SendDataObject dataObject = new SendDataObject();
                    // The row object is held by reference because its position can shift while the
                    // request is in flight. removeNotif later finds it by identity.
                    final NotifsData clicked=mAdapter.getData(position);
                    if(mAdapter.getData(position).payload!=null&&mAdapter.getData(position).payload.waitVS==1){
                        if(isAgree){
                            NotifsData item=mAdapter.getData(position);
                            // Accepting a merge sends the two student ids and the coach id taken
                            // from the payload.
                            dataObject.rOwnerId=item.payload.rStudentId;
                            dataObject.vOwnerId=item.payload.vStudentId;
                            dataObject.coachOwnerId=item.payload.coachId;
                            DownloadTask.getInstance().acceptMerge(getActivity(), dataObject, new DownloadDataCallback() {
                                @Override
                                public void serverRequest_Callback(Object results) {
                                    if(getActivity()==null||getActivity().isDestroyed()||!isAdded())
                                        return;
                                    if (results instanceof ResponseData) {
                                        // The clicked row is removed wherever it now sits.
                                        removeNotif(clicked);
                                        Helper.showToast(getActivity(), getString(R.string.merge_complete));
                                    } else
                                        Helper.showServerError(getActivity());
                                }
                            });
                        }
                        else{
                            NotifsData item=mAdapter.getData(position);
                            // Declining a merge sends the signed-in user's id as rOwnerId,
                            // together with the payload's coach id.
                            dataObject.rOwnerId=NorneTroApplication.getUserData().userId;
                            dataObject.coachOwnerId=item.payload.coachId;

                            DownloadTask.getInstance().cancelMergeByRUser(getActivity(), dataObject, new DownloadDataCallback() {
                                @Override
                                public void serverRequest_Callback(Object results) {
                                    if(getActivity()==null||getActivity().isDestroyed()||!isAdded())
                                        return;
                                    if (results instanceof ResponseData) {
                                        removeNotif(clicked);
                                        if(getActivity()==null||getActivity().isDestroyed()||!isAdded())
                                            return;
                                        Helper.showToast(getActivity(), getString(R.string.disagree_invite));

                                    } else{
                                        if(getActivity()==null||getActivity().isDestroyed()||!isAdded())
                                            return;
                                        Helper.showServerError(getActivity().getApplication());
                                    }
                                }
                            });
                        }
                    }
                    else if(mAdapter.getData(position).payload!=null&&mAdapter.getData(position).payload.recommandId!=null){
                        // The recommendation id, student id and coach id are copied from the
                        // payload, and state carries the yes/no answer.
                        dataObject.recommandId=mAdapter.getData(position).payload.recommandId;
                        dataObject.studentId=mAdapter.getData(position).payload.studentId;
                        dataObject.coachId=mAdapter.getData(position).payload.coachId;
                        if (isAgree)
                            dataObject.state = "yes";
                        else
                            dataObject.state = "no";
                        DownloadTask.getInstance().confirmCoachToStudentRecommand(getActivity(), dataObject, new DownloadDataCallback() {
                            @Override
                            public void serverRequest_Callback(Object results) {
                                if(getActivity()==null||getActivity().isDestroyed()||!isAdded())
                                    return;
                                // Both buttons are enabled again as soon as the server answers,
                                // whether the call succeeded or failed.
                                agree_button.setEnabled(true);
                                disagree_button.setEnabled(true);
                                if (results instanceof ResponseData) {
                                    removeNotif(clicked);
                                    if (isAgree)
                                        Helper.showToast(getActivity(), getString(R.string.agree_invite,userData.userName,getString(R.string.student)));
                                    else
                                        Helper.showToast(getActivity(), getString(R.string.disagree_invite));
                                } else
                                    Helper.showServerError(( getActivity().getApplication()));
                            }
                        });

                    }else {
                        // For a relation, the signed-in user is sent as otherOwnerId and the
                        // requesting user as myOwnerId.
                        dataObject.type = type;
                        dataObject.otherOwnerId = NorneTroApplication.getUserData().userId;
                        dataObject.myOwnerId = userData.id;

                        if (isAgree)
                            dataObject.state = "yes";
                        else
                            dataObject.state = "no";
                        // Maximum number of trainees allowed by the current subscription
                        int weight_left;
                        // Enum valueOf throws IllegalArgumentException if subType is not the name
                        // of a SubType constant. Value 0 allows 5 trainees, 1 allows 10, 2 allows
                        // any number, and any other value allows 0, which makes every accepted
                        // student request open the dialog.
                        switch (NorneTroApplication.SubType.valueOf(NorneTroApplication.getUserData().subType).getValue()) {
                            case 0: {
                                weight_left = 5;
                                break;
                            }
                            case 1: {
                                weight_left = 10;
                                break;
                            }
                            case 2: {
                                weight_left = Integer.MAX_VALUE;
                                break;
                            }
                            default:
                                weight_left = 0;

                        }
                        // Only accepting a REQUEST_AS_STUDENT is checked against the limit. For
                        // example, with a limit of 5 and userNumber 5, 5 >= 5 opens the dialog and
                        // no request is sent; declines and other types go straight to the server.
                        if (isAgree && "REQUEST_AS_STUDENT".equals(type) && userNumber >= weight_left) {
                            new BaseDialog( getActivity())
                                    .setTitle(getString(R.string.upgrade_dialog_title))
                                    .addContentText(getString(R.string.full_trainee_upgrade_dialog, Integer.toString(weight_left)))
                                    .addView()
                                    .setButton(getString(R.string.go_to_upgrade_activity), new BaseDialog.OnAddContentViewClickListener() {
                                        @Override
                                        public void onClick(View view, BaseDialog dialog) {
                                            // Opens the upgrade screen and re-enables both
                                            // buttons, so the request can be accepted again after
                                            // upgrading.
                                            Intent intent = new Intent( getActivity(), UpGradeActivity.class);
                                            startActivity(intent);
                                            agree_button.setEnabled(true);
                                            disagree_button.setEnabled(true);
                                            dialog.dismiss();
                                        }
                                    }).addButton2(getString(android.R.string.no), new BaseDialog.OnAddContentViewClickListener() {
                                        @Override
                                        public void onClick(View view, BaseDialog dialog) {
                                            // Dismissing leaves the row in place and re-enables
                                            // both buttons for another try.
                                            dialog.dismiss();
                                            agree_button.setEnabled(true);
                                            disagree_button.setEnabled(true);
                                        }
                                    }).show();
                        } else {
                            DownloadTask.getInstance().confirmMyRelation(getActivity(), dataObject, new DownloadDataCallback() {
                                @Override
                                public void serverRequest_Callback(Object results) {
                                    if(getActivity()==null||getActivity().isDestroyed()||!isAdded())
                                        return;
                                    agree_button.setEnabled(true);
                                    disagree_button.setEnabled(true);
                                    if (results instanceof ResponseData) {
                                        removeNotif(clicked);
                                        // Counting the new trainee locally lets the next accept
                                        // see it before renderUI runs again. For example, with a
                                        // limit of 5 and 4 trainees, one accept makes userNumber
                                        // 5, and the next accept opens the dialog.
                                        if (isAgree && "REQUEST_AS_STUDENT".equals(type))
                                            userNumber++;
                                        if (isAgree){
                                            String role;
                                            // The toast names the new role: a buddy request
                                            // becomes friends, a coach request makes the requester
                                            // a student, and any other type makes them a trainer.
                                            if ("REQUEST_AS_BUDDY".equals(type))
                                                role=getString(R.string.friends);
                                            else if ("REQUEST_AS_COACH".equals(type))
                                                role=getString(R.string.student);
                                            else
                                                role=getString(R.string.trainer);
                                            Helper.showToast(getActivity(), getString(R.string.agree_invite,userData.userName,role));
                                        }
                                        else
                                            Helper.showToast(getActivity(), getString(R.string.disagree_invite));
                                    } else
                                        Helper.showServerError(( getActivity().getApplication()));
                                }
                            });
                        }
                    }

                }
            });
        }
        else{
            mAdapter.addData(list);
        }


    }

    private void setSystemServices() {
        // Only broadcasts with the refresh action reach mBroadcast.
        getActivity().registerReceiver(mBroadcast, new IntentFilter("fit.mohot.andriodapp.RefreshInvite"));
    }

    private void setLinstener() {
        swipeToLoadLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // skip moves ahead before the request, so the page asked for starts right after
                // the rows already loaded. With a page size of 10, skip goes from 0 to 10 and the
                // request covers rows 10 to 19.
                skip += getResources().getInteger(R.integer.limit);
                // The current generation is read without incrementing, so any reload started
                // afterwards makes this page stale and it is discarded.
                final int generation = loadGeneration;
                DownloadTask.getInstance().getMyNotification(getActivity(), skip, getResources().getInteger(R.integer.limit)
                        , new DownloadDataCallback() {
                            @Override
                            public void serverRequest_Callback(Object results) {
                                if(getActivity()==null||getActivity().isDestroyed()||!isAdded())
                                    return;
                                // The spinner is cleared before the generation check, so a stale
                                // reply still stops the loading animation.
                                swipeToLoadLayout.setLoadingMore(false);
                                if (generation != loadGeneration)
                                    return;
                                if (results instanceof ResponseData) {
                                    List<NotifsData> list=((ResponseData) results).notifs;
                                    // An empty page means the end of the list has been reached, so
                                    // load-more is turned off.
                                    if (list.size() > 0) {
                                        setAdapter(list);
                                    } else
                                        swipeToLoadLayout.setLoadMoreEnabled(false);
                                } else {
                                    // Stepping skip back lets the next load-more ask for the same
                                    // offset again instead of skipping a page.
                                    skip -= getResources().getInteger(R.integer.limit);
                                    Helper.showServerError(getActivity());
                                }
                            }
                        });
            }
        });

        // Once scrolling settles and the list cannot move further down (direction 1), the layout
        // is put into its loading-more state, so reaching the bottom is enough to trigger it.
        swipe_target.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    if (!ViewCompat.canScrollVertically(recyclerView, 1)) {
                        swipeToLoadLayout.setLoadingMore(true);
                    }
                }
            }
        });


    }

    /**
     * Re-attaches an adapter kept from an earlier view, then counts the user's trainees from the
     * buddy response. For example, 3 entries in allMyRStudent and 2 in allMyVStudent give
     * userNumber 5.
     */
    private void renderUI() {
        if (mAdapter != null)
            swipe_target.setAdapter(mAdapter);
        SendDataObject dataObject = new SendDataObject();
        dataObject.myOwnerId = NorneTroApplication.getUserData().userId;
        DownloadTask.getInstance().getMyBuddy(getActivity(), dataObject, new DownloadDataCallback() {
            @Override
            public void serverRequest_Callback(Object results) {
                if(getActivity()==null||getActivity().isDestroyed()||!isAdded())
                    return;
                if (results instanceof ResponseData) {
                    userNumber = ((ResponseData) results).allMyRStudent.size() + ((ResponseData) results).allMyVStudent.size();
                }
            }
        });
    }

    private void queryDataBase() {
    }

    private void releaseObject() {
        // Stops any refresh or load-more animation still running when the fragment stops, so it is
        // not left spinning.
        if (swipeToLoadLayout.isRefreshing())
            swipeToLoadLayout.setRefreshing(false);
        if (swipeToLoadLayout.isLoadingMore())
            swipeToLoadLayout.setLoadingMore(false);
    }

    private void saveData() {
    }

    /**
     * Rows are matched by identity (==), not equals, so only the exact object that was clicked is
     * removed. If a reload has already replaced the adapter's data, no row matches and nothing is
     * removed.
     */
    private void removeNotif(NotifsData item) {
        if (mAdapter == null)
            return;
        for (int i = 0; i < mAdapter.getItemCount(); i++) {
            if (mAdapter.getData(i) == item) {
                mAdapter.removeData(i);
                return;
            }
        }
    }


}
