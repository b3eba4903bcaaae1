/*
 * Shows the user's past records of one action group as a paged, expandable list. When editing is
 * allowed, it also lets the user copy a record back into the group. onCreate reads the arguments
 * that newInstance packed. Each onResume resets paging and fetches the first page, and the
 * load-more listener fetches later pages. Both paths append through setAdapter into one adapter,
 * with skip and limit as the shared paging state. The edit-event and header methods keep the
 * group's action list and its summary text in step.
 */
package fit.mohot.andriodapp.ui.ActionBase;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ExpandableListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.aspsine.swipetoloadlayout.OnLoadMoreListener;
import com.aspsine.swipetoloadlayout.SwipeToLoadLayout;
import com.facebook.drawee.view.SimpleDraweeView;

import fit.mohot.andriodapp.Adapter.ActionHistoryAdapter;
import fit.mohot.andriodapp.Adapter.EditActionByTagAdapter;
import fit.mohot.andriodapp.IntentObject.CurriculumData;
import fit.mohot.andriodapp.IntentObject.EditActionData;
import fit.mohot.andriodapp.NorneTroApplication;
import fit.mohot.andriodapp.R;
import fit.mohot.andriodapp.View.BaseDialog;
import fit.mohot.andriodapp.View.MyLinearLayoutManager;
import fit.mohot.andriodapp.model.ActionData;
import fit.mohot.andriodapp.model.ActionGroup;
import fit.mohot.andriodapp.model.ResponseData;
import fit.mohot.andriodapp.model.SendDataObject;
import fit.mohot.andriodapp.model.Sponsor;
import fit.mohot.andriodapp.ui.ActionGroup.EditActionActivity;
import fit.mohot.andriodapp.util.DownloadDataCallback;
import fit.mohot.andriodapp.util.DownloadTask;
import fit.mohot.andriodapp.util.Helper;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class ActionHistoryFragment extends Fragment  {


    private ActionHistoryAdapter mAdapter;
    private EditActionByTagAdapter actionByTagAdapter;
    private SwipeToLoadLayout swipeToLoadLayout;
    /**
     * skip is the offset of the next page. limit starts from the R.integer.limit resource in
     * onCreate and initData may then replace it by subscription type, so the request size and the
     * load-more step can differ.
     */
    private int skip = 0,limit;
    private ActionGroup actionGroup;
    private CurriculumData curriculumData;
    private ExpandableListView swipe_target;
    private TextView no_data_tv,head_date_tv,head_summary_tv;
    private View addHeadView;
    private RecyclerView head_rv;
    /**
     * Read from the EDIT_ACTION_DATA argument; it gates the copy-click listener, the empty-state
     * adapter and edit events.
     */
    private boolean isCanEdit = false;
    private View title_line;

    /**
     * Packs the three values into the arguments bundle so they survive fragment re-creation;
     * onCreate reads them back under the same keys.
     */
    public static ActionHistoryFragment newInstance(ActionGroup actionGroup,boolean isCanEdit,CurriculumData curriculumData) {
        ActionHistoryFragment fragment = new ActionHistoryFragment();
        Bundle args = new Bundle();
        args.putSerializable("ACTION_GROUP_DATA", actionGroup);
        args.putSerializable("CURRICULUM_DATA", curriculumData);
        args.putBoolean("EDIT_ACTION_DATA",isCanEdit);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read before the arguments so limit has a value even without a bundle; initData may
        // overwrite it on every resume.
        limit = this.getResources().getInteger(R.integer.limit);
        // findViews dereferences actionGroup, so the fragment has to be created through
        // newInstance for this branch to fill it.
        if (getArguments() != null) {
            actionGroup = (ActionGroup) getArguments().getSerializable("ACTION_GROUP_DATA");
            isCanEdit = getArguments().getBoolean("EDIT_ACTION_DATA");
            curriculumData = (CurriculumData) getArguments().getSerializable("CURRICULUM_DATA");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_action_history, container, false);
        // findViews must run before setLinstener, which attaches listeners to the views it looks
        // up.
        findViews(view);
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
        // Runs on every resume, so the list is fetched again from the first page each time the
        // fragment returns to the foreground.
        renderUI();
        super.onResume();
    }

    @Override
    public void onStop() {
        saveData();
        EventBus.getDefault().unregister(this);
        releaseObject();
        super.onStop();
    }

    /**
     * Applies an edit result to this group's action list at childPosition. A delete removes the
     * entry; otherwise remove-then-insert replaces it in place. For example, childPosition 2 in a
     * list of 4 keeps 4 entries with index 2 swapped. The header list adapter is then rebuilt and
     * the summary recomputed. Nothing happens unless editing is allowed.
     */
    public void editActionEventBus(EditActionData editActionData){
        if(isCanEdit) {
            if (editActionData.isdelete) {
                actionGroup._actionDataFN.remove(editActionData.childPosition);
            } else {
                actionGroup._actionDataFN.remove(editActionData.childPosition);
                actionGroup._actionDataFN.add(editActionData.childPosition,editActionData.actionData );
            }
            actionByTagAdapter = new EditActionByTagAdapter(getActivity(), actionGroup._actionDataFN);
            head_rv.setAdapter(actionByTagAdapter);
            resetHeadData();
        }
    }

    private void queryDataBase() {

    }

    private void saveData() {

    }

    private void setSystemServices() {
    }

    private void findViews(View view) {
        title_line = view.findViewById(R.id.title_line);
        // The header shows the group's names and image from the arguments; the upgrade area is
        // hidden and the title divider shown.
        view.findViewById(R.id.action_enname_tv).setVisibility(View.VISIBLE);
        ((TextView) view.findViewById(R.id.action_name_tv)).setText(actionGroup.actionName);
        ((TextView)view.findViewById(R.id.action_enname_tv)).setText(actionGroup.actionNameEN);
        ((SimpleDraweeView) view.findViewById(R.id.action_image_sdv)).setImageURI(actionGroup.actImageUrl);
        swipe_target = (ExpandableListView)view.findViewById(R.id.swipe_target);
        no_data_tv = (TextView)view.findViewById(R.id.no_data_tv);
        swipeToLoadLayout = (SwipeToLoadLayout)view.findViewById(R.id.swipeToLoadLayout);
        view.findViewById(R.id.upgrade_ll).setVisibility(View.GONE);
        title_line.setVisibility(View.VISIBLE);
    }

    /**
     * Restarts paging: skip goes back to 0 and mAdapter is cleared, so the first reply builds a
     * fresh adapter in setAdapter instead of appending.
     */
    private void initData() {
        skip = 0;

        Helper.log("wsOwn  "+ NorneTroApplication.getUserData().wsOwn);

        // Page size follows the user's subscription type value. 0 fetches a single page of 30 with
        // load-more turned off; 1 and 2 fetch 20 per page. Any other value keeps the current
        // limit.
        switch (NorneTroApplication.SubType.valueOf(NorneTroApplication.getUserData().subType).getValue()){
            case 0:
                limit = 30;
                swipeToLoadLayout.setLoadMoreEnabled(false);
                break;
            case 1:
                limit = 20;
                break;
            case 2:
                limit = 20;
                break;
        }

        mAdapter = null;
        SendDataObject sendDataObject = new SendDataObject();
        sendDataObject.limit = limit;
        sendDataObject.skip = skip;
        sendDataObject.ownerId = actionGroup.ownerId;
        sendDataObject.nornetroActionId = actionGroup.nornetroActionId;
        DownloadTask.getInstance().getMyAGHistoryListOfNornetroId(getActivity(), sendDataObject, new DownloadDataCallback() {
            @Override
            public void serverRequest_Callback(Object o) {
                // The reply can arrive after the fragment has left its activity, when touching
                // views or context would fail, so the callback returns early.
                if(getActivity()==null || getActivity().isDestroyed() || !isAdded()){return;}
                // The load-more indicator is cleared whatever the outcome.
                swipeToLoadLayout.setLoadingMore(false);
                if(o instanceof ResponseData) {
                    List<ActionGroup> agData = ((ResponseData) o).agData;
                    // A non-empty page is shown only while the fragment is visible. Otherwise
                    // load-more is disabled and the no-data text shown, and an editable fragment
                    // also gets an empty adapter so the list area stays visible.
                    if (agData.size() > 0 && isVisible()) {
                        setAdapter(agData);
                        swipeToLoadLayout.setVisibility(View.VISIBLE);
                        no_data_tv.setVisibility(View.GONE);
                    } else {
                        swipeToLoadLayout.setLoadMoreEnabled(false);
                        if(isCanEdit) {

                            swipe_target.setAdapter((new ActionHistoryAdapter(getActivity(), null, false)));
                            swipeToLoadLayout.setVisibility(View.VISIBLE);
                        }
                        no_data_tv.setVisibility(View.VISIBLE);
                    }
                }else{
                    // Any reply that is not a ResponseData is treated as a server failure.
                    Helper.showServerError(getActivity().getApplicationContext());
                }
            }
        });
    }

    /**
     * Pull-to-refresh is always off. Load-more stays on only for full pages of 20: a page of 20
     * with limit 20 enables it, while limit 30 or a short page such as 12 disables it. The first
     * page builds the adapter, wiring the copy listener only when editing is allowed; later pages
     * go through addData.
     */
    private void setAdapter(List<ActionGroup> agData) {
        swipeToLoadLayout.setRefreshEnabled(false);
        if (agData.size() >= limit && limit ==20) {
            swipeToLoadLayout.setLoadMoreEnabled(true);
        } else {
            swipeToLoadLayout.setLoadMoreEnabled(false);
        }
        if(mAdapter==null && isVisible()) {
            mAdapter = new ActionHistoryAdapter(getContext(), agData,isCanEdit);
            if(isCanEdit){
                mAdapter.setOnChildItemClickLitener(mLitener);
            }else{
                mAdapter.setOnChildItemClickLitener(null);
            }
            swipe_target.setAdapter(mAdapter);
        }else if(isVisible()){
            mAdapter.addData(agData);
        }

        if (mAdapter.getGroupCount() == 1) {
            swipe_target.expandGroup(0, false);//只有一组时默认展开

        }
    }

    private void setLinstener() {
        swipeToLoadLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // The offset advances by the resource value rather than the limit field, while the
                // request asks for limit rows.
                skip += getResources().getInteger(R.integer.limit);
                SendDataObject sendDataObject = new SendDataObject();
                sendDataObject.limit = limit;
                sendDataObject.skip = skip;
                sendDataObject.ownerId = actionGroup.ownerId;
                sendDataObject.nornetroActionId = actionGroup.nornetroActionId;
                DownloadTask.getInstance().getMyAGHistoryListOfNornetroId(getActivity(), sendDataObject, new DownloadDataCallback() {
                    @Override
                    public void serverRequest_Callback(Object o) {
                        if(getActivity()==null || getActivity().isDestroyed() || !isAdded()){return;}
                        swipeToLoadLayout.setLoadingMore(false);
                        if(o instanceof ResponseData) {
                            List<ActionGroup> agData = ((ResponseData) o).agData;
                            // An empty page means the history is exhausted, so load-more is
                            // switched off.
                            if (agData.size() > 0) {
                                setAdapter(agData);
                            } else {
                                swipeToLoadLayout.setLoadMoreEnabled(false);
                            }
                        }else{
                            // On failure the offset is rolled back by the same step, so the next
                            // load-more asks for the same page again.
                            skip -= getResources().getInteger(R.integer.limit);
                            Helper.showServerError(getActivity().getApplicationContext());
                        }
                    }
                });
            }
        });

        swipe_target.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                //列表停止滚动
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                   // The layout enters its loading-more state each time scrolling settles, with no
                   // check of scroll position or of whether load-more is enabled.
                   swipeToLoadLayout.setLoadingMore(true);
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });

    }

    private void renderUI() {
        // initData returns before the reply arrives; the list itself is filled later in its
        // callback.
        initData();
        if(mAdapter!=null)
            swipe_target.setAdapter(mAdapter);
    }
    /**
     * The adapter gets this listener only when editing is allowed. A click opens a confirm dialog
     * that may carry a banner from Helper.getADData. A sponsor other than BICFP gets the app's own
     * ad view, BICFP gets an ad unit view, and no sponsor adds no banner.
     */
    ActionHistoryAdapter.OnChildItemClickLitener mLitener = new ActionHistoryAdapter.OnChildItemClickLitener() {
        @Override
        public void onChildItemClick(final int childPosition, final ActionGroup resetActionGroup ) {
            final BaseDialog baseDialog = new BaseDialog(getActivity());
            Sponsor sponsor = Helper.getADData(getActivity(), "history");
            if(sponsor!=null && !sponsor.sponsorName.equals("BICFP")){
                baseDialog.addView().addNorneTroAdView(sponsor.status,sponsor.sponsorImgUrl,sponsor.sponsorUrl);
            }else if(sponsor!=null && sponsor.sponsorName.equals("BICFP")){
                baseDialog.addView().addAdView("YOUR_AD_UNIT_ID");
            }
            baseDialog.addView()
                    .addView().addView().addContentText(getString(R.string.copy_warn)).addView().addView().addView().addView().setButton(getString(android.R.string.ok), new BaseDialog.OnAddContentViewClickListener() {
                @Override
                public void onClick(View v, BaseDialog baseDialog) {
                    baseDialog.dismiss();
                    // On confirm, the clicked record's action list replaces this group's list and
                    // the record is passed to the host. The host must be an ActionHistoryActivity
                    // for the cast to succeed.
                    actionGroup._actionDataFN = resetActionGroup._actionDataFN;
                    ((ActionHistoryActivity) getActivity()).copyHistoryAction(resetActionGroup);
                }
            }).addButton2(getString(android.R.string.cancel), new BaseDialog.OnAddContentViewClickListener() {
                @Override
                public void onClick(View v, BaseDialog baseDialog) {
                    baseDialog.dismiss();
                }
            }).show();


        }
    };

    /**
     * Stops any refresh or load-more animation still running, so neither indicator stays active
     * after onStop.
     */
    private void releaseObject() {
        if(swipeToLoadLayout.isRefreshing()){
            swipeToLoadLayout.setRefreshing(false);
        }

        if(swipeToLoadLayout.isLoadingMore()){
            swipeToLoadLayout.setLoadingMore(false);
        }
    }

    /**
     * Builds a list header with a vertical list of the group's actions, the worksheet date and a
     * summary line. It needs curriculumData with a worksheet.
     */
    private void setEditData() {
        addHeadView = LayoutInflater.from(getActivity()).inflate(R.layout.add_edit_action_by_tag_layout,null,false);
        head_rv = (RecyclerView)addHeadView.findViewById(R.id.head_rv);

        actionByTagAdapter = new EditActionByTagAdapter(getActivity(),actionGroup._actionDataFN);
        actionByTagAdapter.setOnItemClickLitener(new EditActionByTagAdapter.OnItemClickLitener() {
            @Override
            public void onItemClick(int position, int touchIndex,ActionData actionData) {
                Intent editIntent = new Intent(getActivity(), EditActionActivity.class);
                EditActionData editActionData = new EditActionData();
                // Finds this group's index among the worksheet's groups by id. If none matches,
                // groupPosition keeps whatever value the new EditActionData started with.
                for(int i = 0;i<curriculumData.workSheet.actionGroups.size();i++){
                    if(curriculumData.workSheet.actionGroups.get(i).id.equals(actionGroup.id)){
                        editActionData.groupPosition = i;
                        break;
                    }
                }
                editActionData.childPosition = position;
                editActionData.touchIndex = touchIndex;
                editActionData.actionData = actionData;
                // Marks whether the clicked action is the group's only one; the same flag is also
                // sent as the LAST_ACTION extra.
                editActionData.isLastItem = actionGroup._actionDataFN.size() == 1;

                editIntent.putExtra("ACTION_GROUP_DATA", true);
                editIntent.putExtra("EDIT_ACTION_DATA", editActionData);
                editIntent.putExtra("LAST_ACTION", actionGroup._actionDataFN.size() == 1);
                startActivity(editIntent);
            }
        });

        actionByTagAdapter.setOnAddItemClickLitener(new EditActionByTagAdapter.OnAddItemClickLitener() {
            @Override
            public void onAddItemClick() {
                // An added item only refreshes the summary text here.
                resetHeadData();
            }
        });
        MyLinearLayoutManager mRecyclerManager =
                new MyLinearLayoutManager(getActivity());
        mRecyclerManager.setOrientation(LinearLayoutManager.VERTICAL);
        head_rv.setLayoutManager(mRecyclerManager);
        head_rv.setAdapter(actionByTagAdapter);

        TextView head_date_tv = (TextView) addHeadView.findViewById(R.id.head_date_tv);
        head_date_tv.setText(curriculumData.workSheet.scheduleDate);
        TextView head_summary_tv = (TextView) addHeadView.findViewById(R.id.head_summary_tv);
        head_summary_tv.setText(Helper.getActionSummaryNoColor(actionGroup._actionDataFN));
        swipe_target.addHeaderView(addHeadView);
    }


    /**
     * Recomputes the header summary from the current action list; addHeadView must already have
     * been inflated by setEditData.
     */
    private void resetHeadData() {
        TextView head_summary_tv = (TextView) addHeadView.findViewById(R.id.head_summary_tv);
        head_summary_tv.setText(Helper.getActionSummaryNoColor(actionGroup._actionDataFN));
    }

}
