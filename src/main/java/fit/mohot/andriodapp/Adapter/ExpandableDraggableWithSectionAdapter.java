/*
 * Shows a two-level list of tag groups and their action entries in an expandable, drag-sortable
 * RecyclerView built on the advrecyclerview library. The library's item manager asks this adapter
 * for counts, stable ids and view holders, and the adapter reads all of them from an
 * ActionDataProviderForSection. Drag moves are passed back to that provider, so the data order and
 * the list order stay in step. Group rows show a title, an entry count, a weight in kg or lb and
 * an expand indicator. Child rows show names, an image, an HTML summary and a short coloured
 * badge, and a short tap on a row or its image calls the hosting ActionGroupActivity unless edit
 * mode is on.
 */
package fit.mohot.andriodapp.Adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;

import com.facebook.drawee.view.SimpleDraweeView;
import com.h6ah4i.android.widget.advrecyclerview.draggable.DraggableItemConstants;
import com.h6ah4i.android.widget.advrecyclerview.draggable.ItemDraggableRange;
import com.h6ah4i.android.widget.advrecyclerview.expandable.ExpandableDraggableItemAdapter;
import com.h6ah4i.android.widget.advrecyclerview.expandable.ExpandableItemConstants;
import com.h6ah4i.android.widget.advrecyclerview.expandable.ExpandableItemState;
import com.h6ah4i.android.widget.advrecyclerview.expandable.ExpandableItemViewHolder;
import com.h6ah4i.android.widget.advrecyclerview.expandable.RecyclerViewExpandableItemManager;
import com.h6ah4i.android.widget.advrecyclerview.utils.AbstractDraggableSwipeableItemViewHolder;
import com.h6ah4i.android.widget.advrecyclerview.utils.AbstractExpandableItemAdapter;
import com.h6ah4i.android.widget.advrecyclerview.utils.RecyclerViewAdapterUtils;

import fit.mohot.andriodapp.NorneTroApplication;
import fit.mohot.andriodapp.R;
import fit.mohot.andriodapp.View.ExpandableItemIndicator;
import fit.mohot.andriodapp.model.ActionGroup;
import fit.mohot.andriodapp.model.TagActionList;
import fit.mohot.andriodapp.ui.ActionGroup.ActionDataProviderForSection;
import fit.mohot.andriodapp.ui.ActionGroup.ActionGroupActivity;
import fit.mohot.andriodapp.util.Helper;

public class ExpandableDraggableWithSectionAdapter
        extends AbstractExpandableItemAdapter<ExpandableDraggableWithSectionAdapter.MyGroupViewHolder, ExpandableDraggableWithSectionAdapter.MyChildViewHolder>
        implements ExpandableDraggableItemAdapter<ExpandableDraggableWithSectionAdapter.MyGroupViewHolder, ExpandableDraggableWithSectionAdapter.MyChildViewHolder>
{

    /**
     * Static, so one edit-mode value is shared by every instance of this adapter; while it is
     * true, both touch listeners ignore DOWN and UP events, so no tap starts navigation.
     */
    private static boolean isEditType = false;
    /**
     * Must be an ActionGroupActivity, because the child touch handlers cast it to that type to
     * start navigation.
     */
    private Context context;
    private EventListener mEventListener;
    private View.OnClickListener mItemViewOnClickListener;
    private RecyclerViewExpandableItemManager mExpandableItemManager;
    private ActionDataProviderForSection mProvider;
    /**
     * When true, groups and children cannot be dragged, and startActionHistory receives false as
     * its second argument; listeners read the field at touch time, so a change applies at once.
     */
    private boolean isCanNotEdit = false;
    /**
     * Y position of the last ACTION_DOWN on any child row or image, shared by all rows; the
     * matching UP or CANCEL compares against it to decide whether the gesture was a tap.
     */
    private float onTouchY;
    /**
     * Wall-clock time of the last row ACTION_DOWN, used with onTouchY for the 500 ms tap limit.
     */
    private long onTouchYTime;
    private int selecetCount = 0;


    /**
     * Callbacks to the host; onItemViewClicked is reached through onItemViewClick and always
     * receives pinned as true.
     */
    public interface EventListener {
        void onItemViewClicked(View v, boolean pinned);

        void onChildItemClicked(View v, int childPos);

    }

    public static abstract class MyBaseViewHolder extends AbstractDraggableSwipeableItemViewHolder implements ExpandableItemViewHolder {
        public View mContainer;
        /**
         * Bitmask of ExpandableItemConstants flags that the item manager writes before a bind;
         * onBindGroupViewHolder reads it to draw the indicator.
         */
        private int mExpandStateFlags;

        MyBaseViewHolder(View v) {
            super(v);
            mContainer = v.findViewById(R.id.container);
        }

        @Override
        public int getExpandStateFlags() {
            return mExpandStateFlags;
        }

        @Override
        public void setExpandStateFlags(int flags) {
            mExpandStateFlags = flags;
        }

        @Override
        public View getSwipeableContainerView() {
            return mContainer;
        }
    }

    public static class MyGroupViewHolder extends MyBaseViewHolder {
        public TextView tag_name_TV;
        public TextView tags_size_tv;
        public TextView tag_kg_TV;
        ExpandableItemIndicator mIndicator;

        public MyGroupViewHolder(View v) {
            super(v);
            mIndicator = (ExpandableItemIndicator) v.findViewById(R.id.indicator);
            tag_name_TV = (TextView) v.findViewById(R.id.tag_name_TV);
            tags_size_tv = (TextView) v.findViewById(R.id.tags_size_tv);
            tag_kg_TV = (TextView) v.findViewById(R.id.tag_kg_TV);
        }

        /**
         * Group rows hand the indicator to the library as their swipeable container instead of the
         * R.id.container view used by the base class.
         */
        @Override
        public View getSwipeableContainerView() {
            return mIndicator;
        }

        @Override
        public ExpandableItemState getExpandState() {
            return null;
        }

    }

    public static class MyChildViewHolder extends MyBaseViewHolder {
        public TextView mTextView1;
        public TextView mTextView2;
        public View history_icon;
        public AppCompatTextView ag_tag_tv;
        public SimpleDraweeView actionImage;
        public TextView summary_tv;
        /**
         * Captured at creation, before any drag highlight is applied, so onBindChildViewHolder can
         * restore the row's normal look.
         */
        Drawable mDefaultBackground;

        public MyChildViewHolder(View v) {
            super(v);
            mDefaultBackground = v.getBackground();
            mTextView1 = (TextView) v.findViewById(android.R.id.text1);
            mTextView2 = (TextView) v.findViewById(android.R.id.text2);
            ag_tag_tv = (AppCompatTextView) v.findViewById(R.id.ag_tag_tv);
            actionImage = (SimpleDraweeView) v.findViewById(R.id.action_IV);
            summary_tv = (TextView) v.findViewById(R.id.summary_tv);
        }

        @Override
        public ExpandableItemState getExpandState() {
            return null;
        }
    }

    public ExpandableDraggableWithSectionAdapter(Context context, RecyclerViewExpandableItemManager expMgr, ActionDataProviderForSection dataProvider, boolean isCanNotEdit) {
        this.context = context;
        mExpandableItemManager = expMgr;
        this.isCanNotEdit = isCanNotEdit;
        mProvider = dataProvider;

        // One shared listener instance that forwards clicks to onItemViewClick.
        mItemViewOnClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onItemViewClick(v);
            }
        };

        // ExpandableItemAdapter requires stable ID, and also
        // have to implement the getGroupItemId()/getChildItemId() methods appropriately.
        setHasStableIds(true);

    }



    private void onItemViewClick(View v) {
        if (mEventListener != null) {
            mEventListener.onItemViewClicked(v, true); // true --- pinned
        }
    }

    /**
     * Reports the enclosing row's item view rather than the tapped subview, found through
     * RecyclerViewAdapterUtils, together with the child position.
     */
    private void onChildItemViewClick(View v, int childPosition) {
        if (mEventListener != null) {
            View parentView = RecyclerViewAdapterUtils.getParentViewHolderItemView(v);
            mEventListener.onChildItemClicked(parentView, childPosition);
        }
    }

    @Override
    public int getGroupCount() {
        return mProvider.getGroupCount();
    }

    @Override
    public int getChildCount(int groupPosition) {
        return mProvider.getChildCount(groupPosition);
    }

    /**
     * Uses the group's mid, so a group keeps its id while it is moved by dragging.
     */
    @Override
    public long getGroupId(int groupPosition) {
        // This method need to return a stable value
        return mProvider.getGroupItem(groupPosition).mid;
    }

    /**
     * Returns 0 when childPosition is past the end of mActionGroups instead of throwing; for
     * example, asking for child 3 of a group with three entries gives 0.
     */
    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // This method need to return a stable value
        return mProvider.getGroupItem(groupPosition).mActionGroups.size() > childPosition ? mProvider.getGroupItem(groupPosition).mActionGroups.get(childPosition).mid : 0;
    }

    /**
     * There is a single group layout and a single child layout, so every view type is 0.
     */
    @Override
    public int getGroupItemViewType(int groupPosition) {
        return 0;
    }

    @Override
    public int getChildItemViewType(int groupPosition, int childPosition) {
        return 0;
    }

    @Override
    public MyGroupViewHolder onCreateGroupViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view;
            view = inflater.inflate(R.layout.list_group_tag_item, parent, false);
            return new MyGroupViewHolder(view);
    }

    @Override
    public MyChildViewHolder onCreateChildViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View v;

        v = inflater.inflate(R.layout.list_tag_child_item_draggable, parent, false);

        return new MyChildViewHolder(v);
    }

    @Override
    public void onBindGroupViewHolder(final MyGroupViewHolder holder, int groupPosition, int viewType) {
        // Title choice: if tagName is empty and agState is 1, show R.string.unfinish; if it is
        // empty with any other agState, show R.string.no_tag; otherwise show tagName as stored.
        final TagActionList groupListItem = mProvider.getGroupItem(groupPosition);
           // Group title
            if (TextUtils.isEmpty(groupListItem.tagName) && groupListItem.agState != 1) {
                holder.tag_name_TV.setText(Helper.getString(R.string.no_tag));
            }else if (TextUtils.isEmpty(groupListItem.tagName) && groupListItem.agState == 1) {
                holder.tag_name_TV.setText(Helper.getString(R.string.unfinish));
            } else {
                holder.tag_name_TV.setText(groupListItem.tagName);
            }
            holder.tags_size_tv.setText(Integer.toString(groupListItem.mActionGroups.size()));

            // Tag title weight
            if (Helper.userSystemIsMetricSystem()){
                holder.tag_kg_TV.setText(context.getString(R.string.kg, Integer.toString(groupListItem.calWeight)));
            } else{
                holder.tag_kg_TV.setText(context.getString(R.string.lb, Integer.toString(Helper.kgToLb(groupListItem.calWeight))));
            }

            final int expandState = holder.getExpandStateFlags();

            // agState 1 shows the lock icon; otherwise a non-zero tagColor picks the count background
            final boolean isExpanded;
            // This flag is set only when the expand state changed since the last bind, so the
            // indicator animates on a real toggle and snaps into place on ordinary rebinds while
            // scrolling.
            final boolean animateIndicator = ((expandState & ExpandableItemConstants.STATE_FLAG_HAS_EXPANDED_STATE_CHANGED) != 0);

            isExpanded = (expandState & ExpandableItemConstants.STATE_FLAG_IS_EXPANDED) != 0;

            // Every branch sets both the count background and the title's end drawable, so a
            // recycled holder never keeps the previous group's lock icon or colour.
            if (groupListItem.agState == 1) {
                holder.tag_name_TV.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_lock_black_18dp, 0);
                holder.tags_size_tv.setBackground(ContextCompat.getDrawable(context, R.drawable.cicyle_text));
            }
            else if (groupListItem.tagColor != 0) {
                // The drawable name is built at run time, for example tagColor 3 looks up
                // "tag_color3_text"; each non-zero tagColor needs a matching drawable, because
                // getIdentifier returns 0 when none exists.
                Drawable drawable = ContextCompat.getDrawable(context,context.getResources().getIdentifier("tag_color"+groupListItem.tagColor+"_text", "drawable", context.getPackageName()));
                holder.tags_size_tv.setBackground(drawable);
                holder.tag_name_TV.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            }else {
                holder.tags_size_tv.setBackground(ContextCompat.getDrawable(context, R.drawable.cicyle_text));
                holder.tag_name_TV.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            }

            holder.mIndicator.setExpandedState(isExpanded, animateIndicator);

    }

    @Override
    public void onBindChildViewHolder(final MyChildViewHolder holder, final int groupPosition, final int childPosition, int viewType) {
        final ActionGroup child = mProvider.getChildItem(groupPosition, childPosition);
        // The default background is restored only when this row is not the one being dragged, so
        // the drag highlight survives rebinds during a drag.
        if ((holder.getDragStateFlags() & Draggable.STATE_FLAG_IS_ACTIVE) == 0) {
            holder.itemView.setBackground(holder.mDefaultBackground);
        }
        // Setting a long-click listener also makes the row long-clickable, which
        // onCheckChildCanStartDrag requires; returning false leaves the long click unconsumed.
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                holder.itemView.setBackgroundResource(R.drawable.bg_group_item_dragging_active_state);
                return false;
            }
        });
        holder.mTextView1.setText(child.actionName);
        holder.mTextView2.setText(child.actionNameEN);
//      Action Icon
        holder.actionImage.setImageURI(child.actImageUrl);
//      Action Spec example：2組 8次 20Kg 心裡技巧
        holder.summary_tv.setText(Html.fromHtml(Helper.getActionSummary(child._actionDataFN)));
        // Values 0 to 5 of aTag choose the badge: 0 hides it, and each other value shows its own
        // label and button colour.
        switch (child.aTag) {
            case 0:
                holder.ag_tag_tv.setVisibility(View.GONE);
            break;
            case 1:
                holder.ag_tag_tv.setVisibility(View.VISIBLE);
                holder.ag_tag_tv.setText("A");
                holder.ag_tag_tv.setBackground(ContextCompat.getDrawable(context, R.drawable.color3_button));
            break;
            case 3:
                holder.ag_tag_tv.setVisibility(View.VISIBLE);
                holder.ag_tag_tv.setText("L");
                holder.ag_tag_tv.setBackground(ContextCompat.getDrawable(context, R.drawable.color1_button));
            break;
            case 2:
                holder.ag_tag_tv.setVisibility(View.VISIBLE);
                holder.ag_tag_tv.setText("AL");
                holder.ag_tag_tv.setBackground(ContextCompat.getDrawable(context, R.drawable.color9_button));
            break;
            case 4:
                holder.ag_tag_tv.setVisibility(View.VISIBLE);
                holder.ag_tag_tv.setText("LO");
                holder.ag_tag_tv.setBackground(ContextCompat.getDrawable(context, R.drawable.color4_button));
             break;
            case 5:
                holder.ag_tag_tv.setVisibility(View.VISIBLE);
                holder.ag_tag_tv.setText("O");
                holder.ag_tag_tv.setBackground(ContextCompat.getDrawable(context, R.drawable.color6_button));
            break;
        }
        // Consumes every event on the container. DOWN records the position and time and turns off
        // row clicking. UP or CANCEL turns it back on and counts as a tap when the finger moved
        // under 60 px within 500 ms. For example, a press at y=100 released at y=140 after 300 ms
        // is a tap, while a release at y=170 moves 70 px and is not.
        holder.mContainer.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (!isEditType && motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                    onTouchY = motionEvent.getY();
                    holder.itemView.setClickable(false);
                    onTouchYTime = System.currentTimeMillis();
                } else if (!isEditType && (motionEvent.getAction() == MotionEvent.ACTION_UP || motionEvent.getAction() == MotionEvent.ACTION_CANCEL)) {
                    if (Math.abs(onTouchY - motionEvent.getY()) < 60 && (System.currentTimeMillis() - onTouchYTime) < 500) {
                        ((ActionGroupActivity) context).startActionHistory(child, !isCanNotEdit);

                    }
                    holder.itemView.setClickable(true);
                }
                return true;
            }
        });

            /* Tapping the image opens the action's Android URL, if one is mapped */
        if (NorneTroApplication.actiontourl != null){
            // A listener is attached only when the map has a non-empty android URL for this
            // nornetroActionId. Otherwise it is cleared, so a recycled holder does not keep a
            // previous child's URL listener.
            if (NorneTroApplication.actiontourl.containsKey(child.nornetroActionId) && !TextUtils.isEmpty(NorneTroApplication.actiontourl.get(child.nornetroActionId).android)){
                // Same tap test as the row listener, but with only the 60 px movement limit and no
                // time limit; it passes the mapped android URL to the activity.
                holder.actionImage.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View view, MotionEvent motionEvent) {
                        if (!isEditType && motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                            onTouchY = motionEvent.getY();
                            holder.itemView.setClickable(false);
                        } else if (!isEditType && (motionEvent.getAction() == MotionEvent.ACTION_UP || motionEvent.getAction() == MotionEvent.ACTION_CANCEL)) {
                            if (Math.abs(onTouchY - motionEvent.getY()) < 60) {
                                ((ActionGroupActivity) context).startActionToUrl(NorneTroApplication.actiontourl.get(child.nornetroActionId).android);
                            }
                            holder.itemView.setClickable(true);
                        }
                        return true;
                    }
                });
            }else {
                // Cleared here, and in the branch below, so a recycled holder does not keep a
                // listener built for a previous child.
                holder.actionImage.setOnTouchListener(null);
            }
        }else {
            holder.actionImage.setOnTouchListener(null);
        }
    }


    @Override
    public boolean onCheckGroupCanStartDrag(MyGroupViewHolder holder, int groupPosition, int x, int y) {
        // Groups can always be dragged unless editing is blocked; the touch position is not
        // checked.
        return !isCanNotEdit;
    }

    @Override
    public boolean onCheckChildCanStartDrag(MyChildViewHolder holder, int groupPosition, int childPosition, int x, int y) {
        // Also requires the row to be long-clickable, which the listener set in
        // onBindChildViewHolder guarantees for every bound child.
        return !isCanNotEdit && holder.itemView.isLongClickable();

    }

    @Override
    public ItemDraggableRange onGetGroupItemDraggableRange(MyGroupViewHolder holder, int groupPosition) {
        // no drag-sortable range specified
        return null;
    }

    @Override
    public ItemDraggableRange onGetChildItemDraggableRange(MyChildViewHolder holder, int groupPosition, int childPosition) {
        // no drag-sortable range specified
        return null;
    }

    @Override
    public void onMoveGroupItem(int fromGroupPosition, int toGroupPosition) {
        // Only the provider's order is changed here; the item manager moves the rows on screen.
        mProvider.moveGroupItem(fromGroupPosition, toGroupPosition);
    }

    @Override
    public void onMoveChildItem(int fromGroupPosition, int fromChildPosition, int toGroupPosition, int toChildPosition) {
        // Passes context along, so the provider can use it while it moves a child, possibly into
        // another group.
        mProvider.moveChildItem(context, fromGroupPosition, fromChildPosition, toGroupPosition, toChildPosition);
    }

    @Override
    public void onGroupDragStarted(int groupPosition) {

    }

    @Override
    public void onChildDragStarted(int groupPosition, int childPosition) {

    }

    @Override
    public void onGroupDragFinished(int fromGroupPosition, int toGroupPosition, boolean result) {

    }

    @Override
    public void onChildDragFinished(int fromGroupPosition, int fromChildPosition, int toGroupPosition, int toChildPosition, boolean result) {

    }

    @Override
    public boolean onCheckGroupCanDrop(int draggingGroupPosition, int dropGroupPosition) {

        // Any drop target is accepted for groups, and the child method below accepts any target as
        // well.
        return true;
    }

    @Override
    public boolean onCheckChildCanDrop(int draggingGroupPosition, int draggingChildPosition, int dropGroupPosition, int dropChildPosition) {
        return true;
    }

    @Override
    public boolean onCheckCanExpandOrCollapseGroup(MyGroupViewHolder holder, int groupPosition, int x, int y, boolean expand) {
        // Every group may expand or collapse wherever it is touched.
        return true;
    }

    @Override
    public boolean onHookGroupCollapse(int groupPosition, boolean expand) {
        // Keeps the base class's handling of the collapse hook.
        return super.onHookGroupCollapse(groupPosition, expand);
    }

    public EventListener getEventListener() {
        return mEventListener;
    }

    public void setEventListener(EventListener eventListener) {
        mEventListener = eventListener;
    }

    /**
     * Writes the static field, so it changes edit mode for every adapter instance; bound rows read
     * it at touch time, so no rebind is needed.
     */
    public void setEditType(boolean isEdit) {
        isEditType = isEdit;
    }

    /**
     * Short alias giving access to the expandable state constants.
     */
    private interface Expandable extends ExpandableItemConstants {
    }

    /**
     * Short alias used in onBindChildViewHolder to reach the drag flag STATE_FLAG_IS_ACTIVE.
     */
    private interface Draggable extends DraggableItemConstants {
    }

    public ActionDataProviderForSection getProvider() {
        return mProvider;
    }

    /**
     * Swaps the data source and asks the list to rebind; the stable group and child ids then come
     * from the new provider.
     */
    public void setProvider(ActionDataProviderForSection provider) {

        this.mProvider = provider;
        notifyItemRangeChanged(0,provider.getGroupCount());
        notifyDataSetChanged();
    }

    /**
     * Takes effect on the next drag check and on the next touch event, because both read the field
     * when they run.
     */
    public void setCanNotEdit(boolean isCanNotEdit) {
        this.isCanNotEdit = isCanNotEdit;
    }
}
