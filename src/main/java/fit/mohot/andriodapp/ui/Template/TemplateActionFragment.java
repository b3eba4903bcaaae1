/*
 * Shows a template's action groups in an expandable list that supports long-press dragging,
 * swiping and expand/collapse, built on the advrecyclerview managers. The groups live in the
 * static list ActionDataProvider.mData, and selection is the isPinned flag on each group.
 * removeSelectGroupItem, changeSelectGroupTag, changeAgstage, resetPinned and getPinnedList each
 * scan that list for pinned groups. The host must be a TemplateActionGroupActivity, because the
 * fragment casts getActivity() to it to get the data provider, report selection counts, toggle the
 * edit title and floating menu, and pass on child clicks. isCanNotEdit blocks entering edit mode
 * by dragging and decides which empty-state text appears.
 */
package fit.mohot.andriodapp.ui.Template;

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
import fit.mohot.andriodapp.ui.ActionGroup.ActionDataProvider;
import fit.mohot.andriodapp.util.DownloadTask;

import java.util.ArrayList;
import java.util.List;

public class TemplateActionFragment extends Fragment implements RecyclerViewExpandableItemManager.OnGroupCollapseListener, RecyclerViewExpandableItemManager.OnGroupExpandListener {
    private static final String SAVED_STATE_EXPANDABLE_ITEM_MANAGER = "RecyclerViewExpandableItemManager";
    private RecyclerView mRecyclerView;

    private RecyclerViewExpandableItemManager mRecyclerViewExpandableItemManager;
    private RecyclerView.Adapter mWrappedAdapter;
    private RecyclerViewTouchActionGuardManager mRecyclerViewTouchActionGuardManager;
    private RecyclerViewDragDropManager mRecyclerViewDragDropManager;
    private RecyclerViewSwipeManager mRecyclerViewSwipeManager;

    private MyLinearLayoutManager mLayoutManager;
    private DraggableAdapter myItemAdapter;
    private TextView no_data;
    /**
     * Read-only flag: it stops a drag start from entering edit mode, picks the empty-state
     * message, and is passed to DraggableAdapter when it is built.
     */
    private boolean isCanNotEdit = false;

    /**
     * The no-argument constructor below leaves the flag false, so a fragment made that way stays
     * editable until setCanNotEdit is called.
     */
    public TemplateActionFragment(boolean isCanNotEdit) {
        super();
        this.isCanNotEdit = isCanNotEdit;
    }

    public TemplateActionFragment() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_action_draggable_with_section, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        no_data = (TextView) view.findViewById(R.id.no_data);
        mRecyclerView = (RecyclerView) view.findViewById(R.id.action_recycler_view);

        mLayoutManager = new MyLinearLayoutManager(getContext());

        // expandable manager, restored from the saved state if there is one
        final Parcelable eimSavedState = (savedInstanceState != null) ? savedInstanceState.getParcelable(SAVED_STATE_EXPANDABLE_ITEM_MANAGER) : null;
        mRecyclerViewExpandableItemManager = new RecyclerViewExpandableItemManager(eimSavedState);
        mRecyclerViewExpandableItemManager.setOnGroupExpandListener(this);
        mRecyclerViewExpandableItemManager.setOnGroupCollapseListener(this);

        // touch guard manager  (this class is required to suppress scrolling while swipe-dismiss animation is running)
        mRecyclerViewTouchActionGuardManager = new RecyclerViewTouchActionGuardManager();
        mRecyclerViewTouchActionGuardManager.setInterceptVerticalScrollingWhileAnimationRunning(true);
        mRecyclerViewTouchActionGuardManager.setEnabled(true);

        // drag & drop manager
        mRecyclerViewDragDropManager = new RecyclerViewDragDropManager();
        // A drag begins only after a long press, never from a plain touch move.
        mRecyclerViewDragDropManager.setInitiateOnMove(false);
        mRecyclerViewDragDropManager.setInitiateOnLongPress(true);

        // swipe manager
        mRecyclerViewSwipeManager = new RecyclerViewSwipeManager();

        // The data provider comes from the host activity, so this can only run once the fragment
        // is attached to a TemplateActionGroupActivity.
        myItemAdapter = new DraggableAdapter(getActivity(), mRecyclerViewExpandableItemManager, getDataProvider(), isCanNotEdit, true);
        myItemAdapter.setEventListener(new DraggableAdapter.EventListener() {

            @Override
            public void onItemViewClicked(View v, boolean pinnedToSwipeLeft) {

            }

            @Override
            public void onChildItemClicked(View view, int position) {
                onChildItemViewClick(view, position);
            }

            @Override
            public void onGroupItemSelected(int number) {
                ((TemplateActionGroupActivity) getActivity()).setSelectNumber(0);
                int i = 0;
                for (ActionGroup data : ActionDataProvider.mData) {
                    if (data.isPinned == true)
                        i++;
                }
                if (i != 0) {
                    ((TemplateActionGroupActivity) getActivity()).setSelectNumber(i);
                } else {
                    myItemAdapter.setEditType(false);
                    ((TemplateActionGroupActivity) getActivity()).showEditTitle(false);
                }
            }

        });
        mRecyclerViewDragDropManager.setOnItemDragEventListener(new RecyclerViewDragDropManager.OnItemDragEventListener() {

            @Override
            public void onItemDragStarted(int position) {
                // In read-only mode a drag start gives no vibration and does not switch the
                // adapter or the title into edit mode.
                if (isCanNotEdit) {
                    return;
                }

                Vibrator vibrator = (Vibrator) getActivity().getApplication().getSystemService(Context.VIBRATOR_SERVICE);
                vibrator.vibrate(100);
                myItemAdapter.setEditType(true);
                ((TemplateActionGroupActivity) getActivity()).showEditTitle(true);
            }

            @Override
            public void onItemDragPositionChanged(int fromPosition, int toPosition) {
            }

            @Override
            public void onItemDragMoveDistanceUpdated(int offsetX, int offsetY) {
            }

            @Override
            public void onItemDragFinished(int fromPosition, int toPosition, boolean result) {
                // Only a drag that really moved a group clears all selections and leaves edit
                // mode; a long press released in place keeps the edit mode that onItemDragStarted
                // turned on.
                if (fromPosition != toPosition) {
                    resetPinned();

                    myItemAdapter.setEditType(false);
                    ((TemplateActionGroupActivity) getActivity()).showEditTitle(false);
                }
            }
        });

        // The adapters are nested with expandable innermost, then drag, then swipe, and
        // mWrappedAdapter always holds the outermost wrapper, which is the one set on the
        // RecyclerView and later released.
        mWrappedAdapter = mRecyclerViewExpandableItemManager.createWrappedAdapter(myItemAdapter); // wrap for expanding

        mWrappedAdapter = mRecyclerViewDragDropManager.createWrappedAdapter(mWrappedAdapter);      // wrap for dragging
        mWrappedAdapter = mRecyclerViewSwipeManager.createWrappedAdapter(mWrappedAdapter);      // wrap for swiping
        final GeneralItemAnimator animator = new SwipeDismissItemAnimator();
        animator.setSupportsChangeAnimations(false);

        mRecyclerView.setLayoutManager(mLayoutManager);
        mRecyclerView.setItemAnimator(animator);
        mRecyclerView.setHasFixedSize(false);

        if (!supportsViewElevation()) {
            // Lollipop or later has native drop shadow feature. ItemShadowDecorator is not required.
            mRecyclerView.addItemDecoration(new ItemShadowDecorator((NinePatchDrawable) ContextCompat.getDrawable(getContext(), R.drawable.material_shadow_z1)));
        }


        // Every manager hooks into the same RecyclerView, and their wrapper adapters are already
        // nested inside mWrappedAdapter.
        mRecyclerViewTouchActionGuardManager.attachRecyclerView(mRecyclerView);
        mRecyclerViewDragDropManager.attachRecyclerView(mRecyclerView);
        mRecyclerViewExpandableItemManager.attachRecyclerView(mRecyclerView);
        mRecyclerViewSwipeManager.attachRecyclerView(mRecyclerView);
        mRecyclerView.setAdapter(null);
        mRecyclerView.setAdapter(mWrappedAdapter);
        // Scrolling up or reaching the top shows the host's floating menu, and reaching the bottom
        // hides it.
        mRecyclerView.addOnScrollListener(new OnVerticalScrollListener() {
            @Override
            public void onScrolledUp() {
                ((TemplateActionGroupActivity) getActivity()).showFloatingActionmenu(true);
            }

            @Override
            public void onScrolledToTop() {
                ((TemplateActionGroupActivity) getActivity()).showFloatingActionmenu(true);
            }

            @Override
            public void onScrolledToBottom() {
                ((TemplateActionGroupActivity) getActivity()).showFloatingActionmenu(false);
            }
        });
    }

    @Override
    public void onResume() {
        // A null list closes the host activity. An empty list swaps the RecyclerView for the
        // no-data text, and editable mode also shows the floating menu with its own message.
        if (ActionDataProvider.mData == null)
            getActivity().finish();
        else if (ActionDataProvider.mData.size() == 0) {
            no_data.setVisibility(View.VISIBLE);
            if (!isCanNotEdit) {
                no_data.setText(getString(R.string.action_group_no_data_can_click));
                ((TemplateActionGroupActivity) getActivity()).showFloatingActionmenu(true);
            } else {
                no_data.setText(getString(R.string.action_group_no_data));
            }
            mRecyclerView.setVisibility(View.GONE);
        } else {
            no_data.setVisibility(View.GONE);
            mRecyclerView.setVisibility(View.VISIBLE);
        }
        super.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // The expand/collapse state saved here is what onViewCreated reads back as eimSavedState.
        if (mRecyclerViewExpandableItemManager != null) {
            outState.putParcelable(
                    SAVED_STATE_EXPANDABLE_ITEM_MANAGER,
                    mRecyclerViewExpandableItemManager.getSavedState());
        }

        super.onSaveInstanceState(outState);
    }

    @Override
    public void onDestroyView() {
        // Each manager and the wrapper chain is released and its field nulled; onViewCreated
        // rebuilds all of them when the view is created again.
        if (mRecyclerViewDragDropManager != null) {
            mRecyclerViewDragDropManager.release();
            mRecyclerViewDragDropManager = null;
        }

        if (mRecyclerViewSwipeManager != null) {
            mRecyclerViewSwipeManager.release();
            mRecyclerViewSwipeManager = null;
        }

        if (mRecyclerViewTouchActionGuardManager != null) {
            mRecyclerViewTouchActionGuardManager.release();
            mRecyclerViewTouchActionGuardManager = null;
        }

        if (mRecyclerViewExpandableItemManager != null) {
            mRecyclerViewExpandableItemManager.release();
            mRecyclerViewExpandableItemManager = null;
        }

        if (mWrappedAdapter != null) {
            WrapperAdapterUtils.releaseAll(mWrappedAdapter);
            mWrappedAdapter = null;
        }
        mLayoutManager = null;

        super.onDestroyView();
    }

    @Override
    public void onGroupCollapse(int groupPosition, boolean fromUser, Object payload) {
    }

    @Override
    public void onGroupExpand(int groupPosition, boolean fromUser, Object payload) {
    }

    /**
     * This scrolls so that the group and one child-height below it fit, with equal top and bottom
     * margins of 16dp; at a density of 2.0 the margin is 32 pixels.
     */
    private void adjustScrollPositionOnGroupExpanded(int groupPosition) {
        int childItemHeight = getActivity().getResources().getDimensionPixelSize(R.dimen.list_item_height);
        int topMargin = (int) (getActivity().getResources().getDisplayMetrics().density * 16); // top-spacing: 16dp

        mRecyclerViewExpandableItemManager.scrollToGroup(groupPosition, childItemHeight, topMargin, topMargin);
    }

    private void onChildItemViewClick(View v, int childPosition) {
        final int flatPosition = mRecyclerView.getChildAdapterPosition(v);
        // NO_POSITION is returned for a view that is no longer bound to an adapter row, and the
        // click is then ignored.
        if (flatPosition == RecyclerView.NO_POSITION) {
            return;
        }

        final long expandablePosition = mRecyclerViewExpandableItemManager.getExpandablePosition(flatPosition);
        final int groupPosition = RecyclerViewExpandableItemManager.getPackedPositionGroup(expandablePosition);
        // The packed child index is lowered by one before it reaches the activity, so adapter
        // child 1 is reported as 0, while the adapter's own childPosition is passed along
        // unchanged.
        int adjustChildPosition = RecyclerViewExpandableItemManager.getPackedPositionChild(expandablePosition) - 1;
        ((TemplateActionGroupActivity) getActivity()).onChildItemClicked(groupPosition, adjustChildPosition, childPosition);
    }

    private boolean supportsViewElevation() {
        // Below Lollipop, onViewCreated adds ItemShadowDecorator because there is no native
        // elevation shadow.
        return (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP);
    }

    public void notifyGroupItemChanged(int groupPosition) {
        final long expandablePosition = RecyclerViewExpandableItemManager.getPackedPositionForGroup(groupPosition);
        mRecyclerViewExpandableItemManager.getFlatPosition(expandablePosition);
        // The whole list is redrawn, so a call for any group refreshes every row, not just that
        // group.
        myItemAdapter.notifyDataSetChanged();
    }

    public void notifyChildItemChanged(int groupPosition, int childPosition) {
        final long expandablePosition = RecyclerViewExpandableItemManager.getPackedPositionForChild(groupPosition, childPosition);
        // The group/child pair is turned into its flat list position so that only that one row is
        // refreshed.
        final int flatPosition = mRecyclerViewExpandableItemManager.getFlatPosition(expandablePosition);
        myItemAdapter.notifyItemChanged(flatPosition);
    }

    public void removeSelectGroupItem() {
        // This handles one pinned group per call and then recurses, starting again from index 0
        // because removal shifts later indices. For example, with groups 1 and 3 pinned, the first
        // call removes 1, the old group 3 moves to 2, and the recursive call finds it there. The
        // empty-state check below runs only in the innermost call, once no pinned groups remain.
        for (int i = 0; i < ActionDataProvider.mData.size(); i++) {
            if (ActionDataProvider.mData.get(i).isPinned) {
                SendDataObject sendDataObject = new SendDataObject();
                sendDataObject.workSheetId = ActionDataProvider.mData.get(i).workSheetId;
                sendDataObject.ownerId = ActionDataProvider.mData.get(i).ownerId;
                sendDataObject.actionGroupId = ActionDataProvider.mData.get(i).id;
                // No callback is passed, so the group is removed locally whatever the server
                // answers.
                DownloadTask.getInstance().actionGroupRemoveActions(getActivity().getApplicationContext(), sendDataObject, null);
                ActionDataProvider.mData.remove(i);
                myItemAdapter.notifyItemRemoved(i);
                notifyGroupItemChanged(i);
                removeSelectGroupItem();
                myItemAdapter.getProvider().resetSum();
                return;
            }
        }

        // After all removals, an empty provider swaps the list for the no-data text, as onResume
        // does.
        if (myItemAdapter.getProvider().getGroupCount() <= 0) {
            no_data.setVisibility(View.VISIBLE);
            if (!isCanNotEdit) {
                no_data.setText(getString(R.string.action_group_no_data_can_click));
                ((TemplateActionGroupActivity) getActivity()).showFloatingActionmenu(true);
            } else {
                no_data.setText(getString(R.string.action_group_no_data));
            }
            mRecyclerView.setVisibility(View.GONE);
        } else {
            no_data.setVisibility(View.GONE);
            mRecyclerView.setVisibility(View.VISIBLE);
        }
    }

    public void changeSelectGroupTag(Tag tag) {
        // The tag's name and color are copied into each pinned group's existing tag object, and
        // the group is unpinned. This is a local change only, with no server call here, and each
        // pinned group must already have a non-null tag.
        for (int i = 0; i < ActionDataProvider.mData.size(); i++) {
            if (ActionDataProvider.mData.get(i).isPinned) {
                ActionDataProvider.mData.get(i).isPinned = false;
                ActionDataProvider.mData.get(i).tag.tagName = tag.tagName;
                ActionDataProvider.mData.get(i).tag.tagColor = tag.tagColor;
                notifyGroupItemChanged(i);
            }
        }
    }


    public void changeAgstage() {
        // Each pinned group gets agState 1 and is unpinned; this is local only, with no server
        // call.
        for (int i = 0; i < ActionDataProvider.mData.size(); i++) {
            if (ActionDataProvider.mData.get(i).isPinned) {
                ActionDataProvider.mData.get(i).isPinned = false;
                ActionDataProvider.mData.get(i).agState = 1;
                notifyGroupItemChanged(i);
            }
        }
    }

    public void resetPinned() {
        // The size is read once, which is fine because this loop only clears flags and never adds
        // or removes groups.
        int size = ActionDataProvider.mData.size();
        for (int i = 0; i < size; i++) {
            if (ActionDataProvider.mData.get(i).isPinned) {
                ActionDataProvider.mData.get(i).isPinned = false;
                notifyGroupItemChanged(i);
            }
        }
    }

    public void setEditType(boolean isEdit) {
        myItemAdapter.setEditType(isEdit);
    }

    /**
     * Returns the ids of the pinned groups in list order; the result is empty when nothing is
     * selected.
     */
    public List<String> getPinnedList() {
        List<String> list = new ArrayList<>();
        for (int i = 0; i < ActionDataProvider.mData.size(); i++) {
            if (ActionDataProvider.mData.get(i).isPinned) {
                list.add(ActionDataProvider.mData.get(i).id);
            }
        }
        return list;
    }

    public void open(int position) {
        mRecyclerViewExpandableItemManager.expandGroup(position);
    }

    /**
     * Before the view exists the adapter is null, so only the field is stored, and onViewCreated
     * passes it to the adapter later. Afterwards the adapter is updated, all selections are
     * cleared and the list is redrawn.
     */
    public void setCanNotEdit(boolean isCanNotEdit) {
        this.isCanNotEdit = isCanNotEdit;
        if (myItemAdapter != null) {
            myItemAdapter.setCanNotEdit(isCanNotEdit);
            resetPinned();
            myItemAdapter.notifyDataSetChanged();
        }
    }

    public ActionDataProvider getDataProvider() {
        // This cast fails unless the host is a TemplateActionGroupActivity.
        return ((TemplateActionGroupActivity) getActivity()).getDataProvider();
    }


    /**
     * The new provider replaces the old one without a redraw here; refreshing the list is left to
     * the caller.
     */
    public void resetFragment(ActionDataProvider provider) {
        if (myItemAdapter != null) {
            myItemAdapter.setProvider(provider);
        }
    }

    public void goDown() {
        // Scrolls the list down by a fixed 300 pixels.
        mRecyclerView.scrollBy(0, 300);
    }
}
