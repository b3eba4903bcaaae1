/*
 * Shows the action groups as an expandable RecyclerView list that supports long-press dragging,
 * and lets the host ActionGroupActivity act on the groups the user has selected. Selection is the
 * isPinned flag on each entry of the static ActionDataProvider.mData list, which both this
 * fragment and its adapter read and change. The bulk operations (remove, retag, set state, reset)
 * scan that list and then notify the adapter. onViewCreated wraps the adapter for expanding, then
 * dragging, then swiping, and attaches every manager before the wrapped adapter is set.
 * onDestroyView releases them again. Every call back to the host casts getActivity() to
 * ActionGroupActivity, so the fragment only works inside that activity.
 */
package fit.mohot.andriodapp.ui.ActionGroup;

import android.content.Context;
import android.graphics.drawable.NinePatchDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.os.Vibrator;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.h6ah4i.android.widget.advrecyclerview.animator.GeneralItemAnimator;
import com.h6ah4i.android.widget.advrecyclerview.animator.SwipeDismissItemAnimator;
import com.h6ah4i.android.widget.advrecyclerview.decoration.ItemShadowDecorator;
import com.h6ah4i.android.widget.advrecyclerview.draggable.RecyclerViewDragDropManager;
import com.h6ah4i.android.widget.advrecyclerview.expandable.RecyclerViewExpandableItemManager;
import com.h6ah4i.android.widget.advrecyclerview.swipeable.RecyclerViewSwipeManager;
import com.h6ah4i.android.widget.advrecyclerview.touchguard.RecyclerViewTouchActionGuardManager;
import com.h6ah4i.android.widget.advrecyclerview.utils.WrapperAdapterUtils;

import fit.mohot.andriodapp.Adapter.DraggableAdapter;
import fit.mohot.andriodapp.R;
import fit.mohot.andriodapp.View.MyLinearLayoutManager;
import fit.mohot.andriodapp.View.OnVerticalScrollListener;
import fit.mohot.andriodapp.model.ActionGroup;
import fit.mohot.andriodapp.model.SendDataObject;
import fit.mohot.andriodapp.model.Tag;
import fit.mohot.andriodapp.util.DownloadTask;

import java.util.ArrayList;
import java.util.List;

public class ActionDraggableWithSectionFragment extends Fragment
        implements RecyclerViewExpandableItemManager.OnGroupCollapseListener, RecyclerViewExpandableItemManager.OnGroupExpandListener {
    /**
     * Bundle key under which onSaveInstanceState stores the expandable manager's state and
     * onViewCreated reads it back, so expanded groups survive recreation.
     */
    private static final String SAVED_STATE_EXPANDABLE_ITEM_MANAGER = "RecyclerViewExpandableItemManager";

    private RecyclerView mRecyclerView;
    private MyLinearLayoutManager mLayoutManager;
    /**
     * Outermost adapter after all three wrappings; the RecyclerView holds this one, and
     * onDestroyView releases the whole chain through it.
     */
    private RecyclerView.Adapter mWrappedAdapter;
    private RecyclerViewExpandableItemManager mRecyclerViewExpandableItemManager;
    private RecyclerViewDragDropManager mRecyclerViewDragDropManager;
    private TextView no_data;
    /**
     * Unwrapped adapter, set in onViewCreated; resetFragment and setCanNotEdit check it for null,
     * while setEditType and the notify methods assume the view already exists.
     */
    private DraggableAdapter myItemAdapter;

    private RecyclerViewTouchActionGuardManager mRecyclerViewTouchActionGuardManager;
    private RecyclerViewSwipeManager mRecyclerViewSwipeManager;


    /**
     * When true, starting a drag does not vibrate or enter edit mode, and the empty-list text uses
     * the read-only string; the adapter gets the same flag at creation and through setCanNotEdit.
     */
    private boolean isCanNotEdit =false;


    /**
     * When the system recreates the fragment it uses the no-argument constructor, so the flag then
     * starts false until setCanNotEdit is called.
     */
    public ActionDraggableWithSectionFragment(boolean x) {
        isCanNotEdit =x;
    }

    // Default Constructor
    public ActionDraggableWithSectionFragment() {
        super();
    }


    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        final View v = inflater.inflate(R.layout.fragment_action_draggable_with_section, container, false);
        return v;
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        no_data = view.findViewById(R.id.no_data);

        //recyclerView
        mRecyclerView = view.findViewById(R.id.action_recycler_view);
        mLayoutManager = new MyLinearLayoutManager(getActivity());

        // Null on first creation; after recreation it holds what onSaveInstanceState stored, so
        // the manager restores the expanded groups.
        final Parcelable eimSavedState = (savedInstanceState != null) ? savedInstanceState.getParcelable(SAVED_STATE_EXPANDABLE_ITEM_MANAGER) : null;

        // expandable item manager
        mRecyclerViewExpandableItemManager = new RecyclerViewExpandableItemManager(eimSavedState);
        mRecyclerViewExpandableItemManager.setOnGroupExpandListener(this);
        mRecyclerViewExpandableItemManager.setOnGroupCollapseListener(this);

        // touch guard manager  (this class is required to suppress scrolling while swipe-dismiss animation is running)
        mRecyclerViewTouchActionGuardManager = new RecyclerViewTouchActionGuardManager();
        // Vertical scrolling is blocked while an item animation is still running.
        mRecyclerViewTouchActionGuardManager.setInterceptVerticalScrollingWhileAnimationRunning(true);
        mRecyclerViewTouchActionGuardManager.setEnabled(true);

        // drag & drop manager
        mRecyclerViewDragDropManager = new RecyclerViewDragDropManager();
        // Dragging starts only after a long press, never from a plain move gesture.
        mRecyclerViewDragDropManager.setInitiateOnMove(false);
        mRecyclerViewDragDropManager.setInitiateOnLongPress(true);


        // swipe manager
        mRecyclerViewSwipeManager = new RecyclerViewSwipeManager();

        //adapter
        final DraggableAdapter myItemAdapter = new DraggableAdapter(getActivity(),
                mRecyclerViewExpandableItemManager,
                getDataProvider(),isCanNotEdit);
        // The local shadows the field; the listeners below capture the local, the public methods
        // use the field, and both refer to the same adapter.
        this.myItemAdapter = myItemAdapter;


        myItemAdapter.setEventListener(new DraggableAdapter.EventListener() {
            @Override
            public void onGroupItemSelected(int position) {
                ((ActionGroupActivity)getActivity()).setSelectNumber(0);
                // Counts selected groups across the shared list; with two pinned the activity
                // shows 2, and with none the adapter leaves edit mode and the edit title is
                // hidden.
                int cou =0;
                for (ActionGroup actionGroup : ActionDataProvider.mData){
                    if(actionGroup.isPinned){
                        cou++;
                    }
                }
                if(cou != 0)
                    ((ActionGroupActivity)getActivity()).setSelectNumber(cou);
                else
                {
                    myItemAdapter.setEditType(false);
                    ((ActionGroupActivity)getActivity()).showEditTitle(false);
                }
            }

            @Override
            public void onChildItemClicked(View v, int position) {
                onChildItemViewClick(v,position);
            }

            @Override
            public void onItemViewClicked(View v, boolean pinned) {

            }
        });

        mRecyclerViewDragDropManager.setOnItemDragEventListener(new RecyclerViewDragDropManager.OnItemDragEventListener() {
            @Override
            public void onItemDragStarted(int position) {
                // Read-only mode: a drag start gives no vibration and does not switch on edit
                // mode.
                if(isCanNotEdit)
                    return;
                //震動
                Vibrator myVibrator = (Vibrator) getActivity().getApplication().getSystemService(Context.VIBRATOR_SERVICE);
                // 100 ms haptic cue, then the adapter and the activity title both switch to edit
                // mode.
                myVibrator.vibrate(100);
                myItemAdapter.setEditType(true);
                ((ActionGroupActivity)getActivity()).showEditTitle(true);
            }

            @Override
            public void onItemDragPositionChanged(int fromPosition, int toPosition) {

            }

            @Override
            public void onItemDragMoveDistanceUpdated(int offsetX, int offsetY) {

            }

            @Override
            public void onItemDragFinished(int fromPosition, int toPosition, boolean result) {
                // A drop at the starting position changes nothing here, so a long press without
                // movement leaves the edit mode that onItemDragStarted turned on.
                if(fromPosition==toPosition)
                    return;
                // After a real move every selection is cleared and edit mode ends.
                resetPinned();
                myItemAdapter.setEditType(false);
                ((ActionGroupActivity)getActivity()).showEditTitle(false);
            }
        });

        // The expandable wrapper is innermost, then drag, then swipe; the RecyclerView receives
        // the outermost result.
        mWrappedAdapter = mRecyclerViewExpandableItemManager.createWrappedAdapter(myItemAdapter);       // wrap for expanding
        mWrappedAdapter = mRecyclerViewDragDropManager.createWrappedAdapter(mWrappedAdapter);      // wrap for dragging
        mWrappedAdapter = mRecyclerViewSwipeManager.createWrappedAdapter(mWrappedAdapter);      // wrap for swiping


        final GeneralItemAnimator animator = new SwipeDismissItemAnimator();

        // Disable change animations.
        animator.setSupportsChangeAnimations(false);

        //set layoutmanager and adapter
        mRecyclerView.setLayoutManager(mLayoutManager);
        mRecyclerView.setItemAnimator(animator);
        // Row count and heights change as groups expand and collapse, so the size is not fixed.
        mRecyclerView.setHasFixedSize(false);

        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }
        });

        // additional decorations
        //noinspection StatementWithEmptyBody
        if (supportsViewElevation()) {
            // Lollipop or later has native drop shadow feature. ItemShadowDecorator is not required.
        } else {
            // Before Lollipop the shadow is drawn by this decorator from a nine-patch drawable.
            mRecyclerView.addItemDecoration(new ItemShadowDecorator((NinePatchDrawable) ContextCompat.getDrawable(getContext(), R.drawable.material_shadow_z1)));
        }

        //get attach object
        mRecyclerViewTouchActionGuardManager.attachRecyclerView(mRecyclerView);
        // All managers are attached before the adapter is set.
        mRecyclerViewDragDropManager.attachRecyclerView(mRecyclerView);
        mRecyclerViewExpandableItemManager.attachRecyclerView(mRecyclerView);
        mRecyclerViewSwipeManager.attachRecyclerView(mRecyclerView);


        // Clearing the adapter first makes the RecyclerView drop any previous adapter before the
        // wrapped one is installed.
        mRecyclerView.setAdapter(null);
        mRecyclerView.setAdapter(mWrappedAdapter);  // requires *wrapped* adapter




        // The floating action menu shows when the list scrolls up or reaches the top, and hides at
        // the bottom.
        mRecyclerView.addOnScrollListener(new OnVerticalScrollListener() {
            @Override
            public void onScrolledUp() {
                ((ActionGroupActivity)getActivity()).showFloatingActionmenu(true);

            }

            @Override
            public void onScrolledToTop() {
                ((ActionGroupActivity)getActivity()).showFloatingActionmenu(true);

            }
            @Override
            public void onScrolledToBottom() {
                ((ActionGroupActivity)getActivity()).showFloatingActionmenu(false);

            }
        });

    }

    @Override
    public void onResume() {
        // Runs on every return to the foreground: with no list the activity closes, with an empty
        // list the message shows, otherwise the list shows.
        if(ActionDataProvider.mData == null)
        {
            //若沒有資料，結束此頁
            getActivity().finish();
        }
        else if(ActionDataProvider.mData.size() == 0)
        {
            no_data.setVisibility(View.VISIBLE);
            //TODO if is owner show add btn,if is cooperation notification owner
            if(!isCanNotEdit) {
                // Editable mode: the prompt text plus the floating menu let the user add a group.
                no_data.setText(getString(R.string.action_group_no_data_can_click));
                ((ActionGroupActivity)getActivity()).showFloatingActionmenu(true);
            } else
                no_data.setText(getString(R.string.action_group_no_data));

        }
        else
        {
            no_data.setVisibility(View.GONE);
            mRecyclerView.setVisibility(View.VISIBLE);
        }

        super.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // The manager is null after onDestroyView, so state is saved only while the view exists.
        if (mRecyclerViewExpandableItemManager != null) {
            outState.putParcelable(
                    SAVED_STATE_EXPANDABLE_ITEM_MANAGER,
                    mRecyclerViewExpandableItemManager.getSavedState());
        }

        super.onSaveInstanceState(outState);
    }

    @Override
    public void onDestroyView() {
        // Each manager is released and set to null, so a second call finds nothing to release.
        if (mRecyclerViewDragDropManager != null) {
            mRecyclerViewDragDropManager.release();
            mRecyclerViewDragDropManager = null;
        }

        if (mRecyclerViewTouchActionGuardManager != null) {
            mRecyclerViewTouchActionGuardManager.release();
            mRecyclerViewTouchActionGuardManager = null;
        }

        if (mRecyclerViewExpandableItemManager != null) {
            mRecyclerViewExpandableItemManager.release();
            mRecyclerViewExpandableItemManager = null;
        }

        if (mRecyclerViewSwipeManager != null) {
            mRecyclerViewSwipeManager.release();
            mRecyclerViewSwipeManager = null;
        }



        if (mWrappedAdapter != null) {
            // Unwinds and releases every wrapper in the chain built in onViewCreated.
            WrapperAdapterUtils.releaseAll(mWrappedAdapter);
            mWrappedAdapter = null;
        }
        mLayoutManager = null;


        super.onDestroyView();
    }


    @Override
    public void onGroupExpand(int groupPosition, boolean fromUser, Object payload) {
        // Only expansions made by the user scroll the list; programmatic ones such as open() leave
        // the scroll position alone.
        if (fromUser) {
            adjustScrollPositionOnGroupExpanded(groupPosition);
        }
    }

    @Override
    public void onGroupCollapse(int groupPosition, boolean fromUser, Object payload) {
    }


    private void adjustScrollPositionOnGroupExpanded(int groupPosition) {
        int childItemHeight = getActivity().getResources().getDimensionPixelSize(R.dimen.list_item_height);
        // Converts 16dp to pixels; at density 2.0 both margins are 32 px. scrollToGroup uses the
        // child height and these margins to bring the expanded group's children into view.
        int topMargin = (int) (getActivity().getResources().getDisplayMetrics().density * 16); // top-spacing: 16dp
        int bottomMargin = topMargin; // bottom-spacing: 16dp

        mRecyclerViewExpandableItemManager.scrollToGroup(groupPosition, childItemHeight, topMargin, bottomMargin);
    }


    private void onChildItemViewClick(View v,int pinned) {
        // Flat position in the wrapped adapter; NO_POSITION when the view no longer maps to an
        // item, for example during a removal.
        final int flatPosition = mRecyclerView.getChildAdapterPosition(v);

        if (flatPosition == RecyclerView.NO_POSITION) {
            return;
        }

        final long expandablePosition = mRecyclerViewExpandableItemManager.getExpandablePosition(flatPosition);
        final int groupPosition = RecyclerViewExpandableItemManager.getPackedPositionGroup(expandablePosition);
        // Child index is reduced by one before it goes to the activity; a packed child of 3 is
        // reported as 2. The third argument, named pinned, is the position value from the adapter
        // listener.
        final int childPosition = RecyclerViewExpandableItemManager.getPackedPositionChild(expandablePosition)-1;
        ((ActionGroupActivity) getActivity()).onChildItemClicked(groupPosition, childPosition, pinned);

    }

    static private boolean supportsViewElevation() {
        // Lollipop (API 21) added native view elevation.
        return (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP);
    }


    public void notifyGroupItemChanged(int group_index) {
        long groupPosition = RecyclerViewExpandableItemManager.getPackedPositionForGroup(group_index);
        int flatPosition = mRecyclerViewExpandableItemManager.getFlatPosition(groupPosition);

        // Refreshes the whole adapter, so every group and child rebinds, not only group_index.
        myItemAdapter.notifyDataSetChanged();
    }

    public void notifyChildItemChanged(int group_index,int child_index) {
        long childPosition = RecyclerViewExpandableItemManager.getPackedPositionForChild(group_index,child_index);
        int flatPosition = mRecyclerViewExpandableItemManager.getFlatPosition(childPosition);
        // Refreshes a single row. With group 0 expanded to three children, group 1 sits at flat 4,
        // and its child 0 is at flat 5.
        myItemAdapter.notifyItemChanged(flatPosition);
    }

    /**
     * 刪除之後會遞迴所有別除
     */
    public void removeSelectGroupItem() {
        // Handles only the first pinned group, then recurses, and each call scans again from index
        // 0. With k pinned groups the recursion is k+1 deep, and only the deepest call, which
        // finds none, updates the empty-state views.
        for(int x=0;x<ActionDataProvider.mData.size();x++){
            if(ActionDataProvider.mData.get(x).isPinned){
                ActionGroup actionGroup = ActionDataProvider.mData.get(x);
                SendDataObject object = new SendDataObject();
                object.workSheetId = actionGroup.workSheetId;
                object.ownerId = actionGroup.ownerId;
                object.actionGroupId = actionGroup.id;
                // One remove request per group; the local removal follows right away, without
                // using the request's outcome here.
                DownloadTask.getInstance().actionGroupRemoveActions(getActivity(),object,null);
                ActionDataProvider.mData.remove(x);
                // The list index x is passed as the adapter position of the removed group.
                myItemAdapter.notifyItemRemoved(x);
                notifyGroupItemChanged(x);
                removeSelectGroupItem();
                myItemAdapter.getProvider().resetSum();
                return;
            }

        }
        // Reached only when no pinned group remains; an empty provider shows the same message and
        // menu as onResume.
        if(myItemAdapter.getProvider().getGroupCount() <= 0)
        {
            no_data.setVisibility(View.VISIBLE);
            //TODO if is owner show add btn,if is cooperation notification owner
            if(!isCanNotEdit) {
                no_data.setText(getString(R.string.action_group_no_data_can_click));
                ((ActionGroupActivity)getActivity()).showFloatingActionmenu(true);
            } else
                no_data.setText(getString(R.string.action_group_no_data));

        }
        else
        {
            no_data.setVisibility(View.GONE);
            mRecyclerView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 改選中的標籤
     * @param tag
     */
    public void changeSelectGroupTag(Tag tag) {
        for(int x=0;x<ActionDataProvider.mData.size();x++){
            if(ActionDataProvider.mData.get(x).isPinned){
                ActionDataProvider.mData.get(x).isPinned = false;
                // Copies name and colour into the group's existing tag object, so tag must be
                // non-null; the pin is cleared at the same time.
                ActionDataProvider.mData.get(x).tag.tagName = tag.tagName;
                ActionDataProvider.mData.get(x).tag.tagColor = tag.tagColor;
                notifyGroupItemChanged(x);
            }

        }

    }

    public void changeAgstage(){
        for(int x=0;x<ActionDataProvider.mData.size();x++){
            if(ActionDataProvider.mData.get(x).isPinned){
                ActionDataProvider.mData.get(x).isPinned = false;
                // Each pinned group gets agState 1 and is unpinned.
                ActionDataProvider.mData.get(x).agState = 1;
                notifyGroupItemChanged(x);
            }

        }
    }

    /**
     * 回復選取狀態
     */

    public void resetPinned() {
        // Size is read once, which holds because this loop only clears flags and never removes
        // entries.
        int all = ActionDataProvider.mData.size();
        for(int x=0;x<all;x++){
            if(ActionDataProvider.mData.get(x).isPinned){
                ActionDataProvider.mData.get(x).isPinned = false;
                notifyGroupItemChanged(x);
            }

        }
    }

    public void setEditType(boolean isEditType) {
        myItemAdapter.setEditType(isEditType);
    }

    /**
     * Ids of the selected groups, in list order; empty when nothing is pinned.
     */
    public List<String> getPinnedList(){
        List<String> id = new ArrayList<>();
        for(int x =0;x<ActionDataProvider.mData.size();x++){
            if(ActionDataProvider.mData.get(x).isPinned){
                id.add(ActionDataProvider.mData.get(x).id);
            }
        }
        return id;
    }

    public void resetFragment(ActionDataProvider provider) {
        if(myItemAdapter != null){
            // Swaps the adapter's data source; does nothing before onViewCreated has built the
            // adapter.
            myItemAdapter.setProvider(provider);

        }
    }

    public void open(int group_position){
        // Expands by group index; this is not user-initiated, so onGroupExpand does not scroll.
        mRecyclerViewExpandableItemManager.expandGroup(group_position);
    }

    /**
     * cloud not edit status
     * @param isCanNotEdit
     */
    public void setCanNotEdit(boolean isCanNotEdit){
        // The new flag reaches the adapter, all selections are cleared, and every row rebinds with
        // the new mode.
        this.isCanNotEdit = isCanNotEdit;
        if(myItemAdapter != null){
            myItemAdapter.setCanNotEdit(isCanNotEdit);
            resetPinned();
            myItemAdapter.notifyDataSetChanged();

        }
    }

    public ActionDataProvider getDataProvider(){
        // The provider belongs to the host activity; the cast fails if this fragment sits in any
        // other activity.
        return ((ActionGroupActivity)getActivity()).getDataProvider();
    }

    public void goDown() {
        // Scrolls 300 pixels down, not dp, so the distance varies with screen density.
        mRecyclerView.scrollBy(0,300);
    }
}
