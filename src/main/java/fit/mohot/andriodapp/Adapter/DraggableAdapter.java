/*
 * Binds a two-level RecyclerView of exercise actions for the advrecyclerview expandable, draggable
 * and swipeable managers. Each group row is an ActionGroup from an ActionDataProvider. Its
 * children are a column-title header, one row per ActionData set and, while editing is allowed, an
 * "add" footer. Groups can be reordered by drag, and data rows can be swiped away, which removes
 * the set from the provider and from the hosting activity. Taps are reported through
 * EventListener, or by casting the context to ActionGroupActivity or TemplateActionGroupActivity.
 * The provider and the edit-mode flag are static, so every instance of the adapter shares them.
 */
package fit.mohot.andriodapp.Adapter;

import android.content.Context;
import android.os.Vibrator;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.h6ah4i.android.widget.advrecyclerview.expandable.ExpandableSwipeableItemAdapter;
import com.h6ah4i.android.widget.advrecyclerview.expandable.RecyclerViewExpandableItemManager;
import com.h6ah4i.android.widget.advrecyclerview.swipeable.SwipeableItemConstants;
import com.h6ah4i.android.widget.advrecyclerview.swipeable.action.SwipeResultAction;
import com.h6ah4i.android.widget.advrecyclerview.swipeable.action.SwipeResultActionDoNothing;
import com.h6ah4i.android.widget.advrecyclerview.utils.AbstractDraggableSwipeableItemViewHolder;
import com.h6ah4i.android.widget.advrecyclerview.utils.AbstractExpandableItemAdapter;
import com.h6ah4i.android.widget.advrecyclerview.utils.RecyclerViewAdapterUtils;

import fit.mohot.andriodapp.NorneTroApplication;
import fit.mohot.andriodapp.R;
import fit.mohot.andriodapp.View.ExpandableItemIndicator;
import fit.mohot.andriodapp.model.ActionData;
import fit.mohot.andriodapp.model.ActionGroup;
import fit.mohot.andriodapp.ui.ActionGroup.ActionDataProvider;
import fit.mohot.andriodapp.ui.ActionGroup.ActionGroupActivity;
import fit.mohot.andriodapp.ui.Template.TemplateActionGroupActivity;
import fit.mohot.andriodapp.util.Helper;

import java.text.DecimalFormat;
import java.util.Objects;

public class DraggableAdapter extends AbstractExpandableItemAdapter<DraggableAdapter.MyGroupViewHolder, DraggableAdapter.MyChildViewHolder>
        implements ExpandableDraggableItemAdapter<DraggableAdapter.MyGroupViewHolder, DraggableAdapter.MyChildViewHolder> ,
        ExpandableSwipeableItemAdapter<DraggableAdapter.MyGroupViewHolder, DraggableAdapter.MyChildViewHolder>{
    // child item view types

    private static final int TYPE_NORMAL = 3;
    /**
     * Child row type values. getChildItemViewType returns them and onBindChildViewHolder branches
     * on them. The same layout serves all three types, and binding shows or hides its sections.
     */
    private static final int TYPE_HEADER = 2; // 头
    private static final int TYPE_FOOTER = 1; // 尾
    private Context context;
    private EventListener mEventListener;
    private RecyclerViewExpandableItemManager mExpandableItemManager;
    /**
     * Static, so setEditType on any instance switches edit mode for every DraggableAdapter. While
     * it is true, tapping a group toggles its selection instead of expanding it.
     */
    private static boolean isEditType = false;
    private boolean isCanNotEdit;// 不可编辑状态， 历史
    /**
     * Static and shared by every instance. ChildSwipeRightResultAction reads it directly to remove
     * a swiped set.
     */
    private static ActionDataProvider mProvider;
    /**
     * Y position of the last press on a group image. One field serves all group holders, which
     * works because only one press is tracked at a time.
     */
    private float onTouchY;
    /**
     * Prints at most two decimals and drops trailing zeros. For example, 12.5 prints "12.5" and
     * 10.0 prints "10".
     */
    private DecimalFormat df = new DecimalFormat("#.##");
    private boolean isTemplate=false;

    /**
     * This constructor leaves isTemplate false, so the header row shows the history title.
     */
    public DraggableAdapter(Context context, RecyclerViewExpandableItemManager expandableItemManager, ActionDataProvider provider, boolean isCanNotEdit) {

        this.context = context;
        mExpandableItemManager = expandableItemManager;
        this.isCanNotEdit = isCanNotEdit;
        mProvider = provider;
        // ItemViewがクリックされたときに呼び出されるリスナを登録
        mItemViewOnClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onItemViewClick(v);
            }
        };
        setHasStableIds(true); // this is required for expandable feature.
    }
    /**
     * Same as the first constructor, except that a true isTemplate hides the header's history
     * title row.
     */
    public DraggableAdapter(Context context, RecyclerViewExpandableItemManager expandableItemManager, ActionDataProvider provider, boolean isCanNotEdit,boolean isTemplate) {
        this.context = context;
        mExpandableItemManager = expandableItemManager;
        this.isCanNotEdit = isCanNotEdit;
        this.isTemplate=isTemplate;
        mProvider = provider;
        // ItemViewがクリックされたときに呼び出されるリスナを登録
        mItemViewOnClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onItemViewClick(v);
            }
        };
        setHasStableIds(true); // this is required for expandable feature.
    }

    /**
     * Assigned in both constructors and attached to every group item view, so a tap on a group row
     * reports it to the listener as pinned.
     */
    private View.OnClickListener mItemViewOnClickListener;

    private void onItemViewClick(View v) {
        if (mEventListener != null) {
            mEventListener.onItemViewClicked(v, true); // true --- pinned
        }
    }

    /**
     * index is the position of the tapped column inside the child row's container. The view passed
     * on is the item view of the row holding that container.
     */
    private void onChildItemViewClick(View v, int index) {
        if (mEventListener != null) {
            mEventListener.onChildItemClicked(RecyclerViewAdapterUtils.getParentViewHolderItemView(v), index);
        }
    }

    /**
     * Local aliases that give short access to the library's expandable, drag and swipe constants.
     */
    private interface Expandable extends ExpandableItemConstants {
    }

    private interface Draggable extends DraggableItemConstants {
    }

    private interface Swipeable extends SwipeableItemConstants {
        /**
         * Alias for the library value that blocks swiping both left and right.
         */
        int REACTION_CAN_NOT_SWIPE_HORIZONTAL = REACTION_CAN_NOT_SWIPE_BOTH_H;
    }
    @Override
    public int getGroupCount() {
        return  mProvider.getGroupCount();
    }

    @Override
    public int getChildCount(int groupPosition) {
        // Editable lists with fewer than 20 sets get a header plus a footer, and the rest get only
        // the header. For example, an editable group with 3 sets has 5 rows: header 0, sets 1 to 3
        // and footer 4. A group with 20 sets has 21 rows and no footer.
        return (isCanNotEdit||mProvider.getChildCount(groupPosition)>=20)? mProvider.getChildCount(groupPosition) + 1:mProvider.getChildCount(groupPosition) + 2;
    }

    @Override
    public long getGroupId(int groupPosition) {
        // This method need to return unique value within all group items
        return mProvider.getGroupItem(groupPosition).mid;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // This method need to return unique value within the group
        return (childPosition > 0 && mProvider.getGroupItem(groupPosition)._actionDataFN.size() >= childPosition) ? mProvider.getGroupItem(groupPosition)._actionDataFN.get(childPosition - 1).mid : -childPosition - 1;
    }

    @Override
    public int getChildItemViewType(int groupPosition, int childPosition) {
        // The footer test comes first and uses the same rule as getChildCount, so the last row is
        // a footer only when getChildCount added one. Otherwise position 0 is the header and every
        // other row is data.
        if (!isCanNotEdit && childPosition == getChildCount(groupPosition) -1 && mProvider.getChildCount(groupPosition)<20) {
            return DraggableAdapter.TYPE_FOOTER;
        } else if (childPosition == 0) {
            return DraggableAdapter.TYPE_HEADER;
        } else {
            return DraggableAdapter.TYPE_NORMAL;
        }

    }

    @Override
    public MyGroupViewHolder onCreateGroupViewHolder(ViewGroup parent, int viewType) {
        final LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        final View v = inflater.inflate(R.layout.list_group_item_draggable, parent, false);

        return new DraggableAdapter.MyGroupViewHolder(v);
    }

    @Override
    public MyChildViewHolder onCreateChildViewHolder(ViewGroup parent, int viewType) {
        final LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // All child types share one layout. onBindChildViewHolder hides the sections a type does
        // not use.
        final View v = inflater.inflate(R.layout.list_item_draggable, parent, false);
        return new DraggableAdapter.MyChildViewHolder(v);
    }

    @Override
    public void onBindGroupViewHolder(final DraggableAdapter.MyGroupViewHolder holder, final int groupPosition, int viewType) {
        // Listeners below capture groupPosition at bind time. A click acts on the group that was
        // at that position when the row was last bound.
        final ActionGroup item = mProvider.getGroupItem(groupPosition);
        holder.itemView.setOnClickListener(mItemViewOnClickListener);
        //选中可选动作
        // NOTE：如果是可拖拽 选中的话
        holder.mContainer.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // A long press in an editable list pins the group, reports it, vibrates for 200 ms
                // and paints the selection color. It consumes the event whether or not the list is
                // editable.
                if (!isCanNotEdit) {
                    mProvider.getGroupItem(groupPosition).isPinned = true;
                    mEventListener.onGroupItemSelected(groupPosition);
                    Vibrator vibrator = (Vibrator) Objects.requireNonNull(context.getSystemService(Context.VIBRATOR_SERVICE));
                    vibrator.vibrate(200);
                    holder.itemView.setBackgroundResource(R.color.select_action_color);

                }
                return true;
            }
        });
        // This runs only in edit mode. Each tap flips isPinned, repaints the row to match, and
        // reports the group index in both directions.
        holder.mContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //可点击
                if (isEditType) {
                    mProvider.getGroupItem(groupPosition).isPinned = !mProvider.getGroupItem(groupPosition).isPinned;
                    if (mProvider.getGroupItem(groupPosition).isPinned) {
                        holder.itemView.setBackgroundResource(R.color.select_action_color);
                        if (mEventListener != null) {
                            mEventListener.onGroupItemSelected(groupPosition);
                        }
                    } else {
                        holder.itemView.setBackgroundResource(R.color.white);
                        if (mEventListener != null) {
                            mEventListener.onGroupItemSelected(groupPosition);
                        }
                    }
                }
            }
        });
        // displaying text
        holder.mTextView1.setText(item.actionName);
        // The group row shows the two action names, the image from actImageUrl and an HTML summary
        // built from the group's sets.
        holder.mTextView2.setText(item.actionNameEN);

        //display action image
        holder.actionImage.setImageURI(item.actImageUrl);
        holder.summary_tv.setText(Html.fromHtml(Helper.getActionSummary(item._actionDataFN)));
        // Action lable
        switch (item.aTag) {
            // aTag values 1 to 5 show a short letter badge with its own drawable, and 0 hides the
            // badge. Any other value leaves the badge as it was.
            case 0:
                holder.ag_tag_tv.setVisibility(View.GONE);
                break;
            case 1:
                holder.ag_tag_tv.setVisibility(View.VISIBLE);
                holder.ag_tag_tv.setText("A");
                holder.ag_tag_tv.setBackground(ContextCompat.getDrawable(context, R.drawable.color3_button));
                break;
            case 2:
                holder.ag_tag_tv.setVisibility(View.VISIBLE);
                holder.ag_tag_tv.setText("AL");
                holder.ag_tag_tv.setBackground(ContextCompat.getDrawable(context, R.drawable.color9_button));

                break;
            case 3:
                holder.ag_tag_tv.setVisibility(View.VISIBLE);
                holder.ag_tag_tv.setText("L");
                holder.ag_tag_tv.setBackground(ContextCompat.getDrawable(context, R.drawable.color1_button));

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
            default:
                break;

        }

        //set tag
        if (item.agState == 1) {
            //未完成状态
            holder.no_tag_view.setVisibility(View.GONE);
            // An unfinished group (agState 1) shows the "unfinish" tag text and icon and hides the
            // expand indicator. onCheckCanExpandOrCollapseGroup refuses to expand such a group.
            holder.tag_color_view.setVisibility(View.GONE);

            holder.have_tag_view.setVisibility(View.VISIBLE);
            holder.tag_name_TV.setText(context.getString(R.string.unfinish));

            holder.unfinish_iv.setVisibility(View.VISIBLE);
            holder.mIndicator.setVisibility(View.GONE);

        } else {
            //正常状态
            //自己设置的颜色
            if (item.tag.tagColor > 0) {
                // A positive tagColor shows the user's tag name with a color swatch. Otherwise the
                // no-tag view is shown.
                holder.unfinish_iv.setVisibility(View.GONE);

                holder.have_tag_view.setVisibility(View.VISIBLE);
                holder.no_tag_view.setVisibility(View.GONE);
                holder.tag_name_TV.setText(item.tag.tagName);
                //tag_color_view
                holder.tag_color_view.setVisibility(View.VISIBLE);
                // The drawable is looked up by building its name from the color number. For
                // example, tagColor 3 resolves to "color3_button".
                int drawID = context.getResources().getIdentifier("color" + item.tag.tagColor + "_button", "drawable", context.getPackageName());
                holder.tag_color_view.setBackground(ContextCompat.getDrawable(context, drawID));
                holder.mIndicator.setVisibility(View.VISIBLE);
            } else {
                holder.have_tag_view.setVisibility(View.GONE);
                holder.no_tag_view.setVisibility(View.VISIBLE);
                holder.mIndicator.setVisibility(View.VISIBLE);
            }
        }


        // The image opens a link only for actions that have a non-empty android URL mapped to
        // their nornetroActionId. The else branch clears the listener so that a recycled holder does
        // not keep the previous item's handler.
        if (NorneTroApplication.actiontourl != null && NorneTroApplication.actiontourl.containsKey(item.nornetroActionId) && !TextUtils.isEmpty(NorneTroApplication.actiontourl.get(item.nornetroActionId).android))
            holder.actionImage.setOnTouchListener(new View.OnTouchListener() {

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // On press, the start y is recorded and the row is made unclickable, so
                    // lifting the finger does not also toggle or expand the group. On release,
                    // vertical travel under 60 px counts as a tap. For example, a press at y=100
                    // released at y=130 opens the link, while one released at y=170 does not. The
                    // link opens only when the context is an ActionGroupActivity. Every event is consumed,
                    // and the handler does nothing in edit mode.
                    if(!isEditType && event.getAction() == MotionEvent.ACTION_DOWN){
                        onTouchY = event.getY();
                        holder.itemView.setClickable(false);
                    } else if(!isEditType && (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL)){
                        //抬起
                        // 抬起点与落下点 相差比较少则认为是 正常点击事件,允许跳转
                        if(event.getAction() == MotionEvent.ACTION_UP && Math.abs(onTouchY - event.getY())< 60 && context instanceof ActionGroupActivity){
                            ((ActionGroupActivity) context).startActionToUrl(NorneTroApplication.actiontourl.get(item.nornetroActionId).android);
                        }
                        holder.itemView.setClickable(true);
                    }
                    return true;
                }
            });
        else {
            holder.actionImage.setOnTouchListener(null);
        }
        // The manager updates these flags before binding. They decide the highlight and whether
        // the indicator animates.
        final int dragState = holder.getDragStateFlags();
        final int expandState = holder.getExpandStateFlags();
        boolean animateIndicator = ((expandState & RecyclerViewExpandableItemManager.STATE_FLAG_HAS_EXPANDED_STATE_CHANGED) != 0);
        // A pinned group keeps the selection color unless it is the group being dragged right now.
        // Every other case resets to white, which is needed because holders are recycled.
        if (item.isPinned && ((dragState & Draggable.STATE_FLAG_IS_ACTIVE) == 0)) {

            holder.itemView.setBackgroundResource(R.color.select_action_color);

        } else {
            holder.itemView.setBackgroundResource(R.color.white);
        }
        //Expandable
        boolean isGroupExpand = (expandState & RecyclerViewExpandableItemManager.STATE_FLAG_IS_EXPANDED) != 0;
        // The arrow animates only when the manager flags a change in expanded state since the last
        // bind. Otherwise it snaps to the current state.
        holder.mIndicator.setExpandedState(isGroupExpand, animateIndicator);

    }

    @Override
    public void onBindChildViewHolder(DraggableAdapter.MyChildViewHolder holder, final int groupPosition, final int childPosition, int viewType) {
        // Proportional swipe amount mode is turned off on every bind, so swipe amounts are not
        // treated as fractions of the row width.
        if (holder.isProportionalSwipeAmountModeEnabled()) {
            holder.setProportionalSwipeAmountModeEnabled(false);
        }
        // Data rows hide the add button and the title row. They read their set from childPosition
        // - 1 because row 0 is the header.
        if (getChildItemViewType(groupPosition, childPosition) == TYPE_NORMAL) {
            holder.add_ll.setVisibility(View.GONE);
            holder.titleRL.setVisibility(View.GONE);
            final View.OnClickListener mChildItemViewOnClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (isCanNotEdit) {
                        return;
                    } else {
                        // The column index is the tapped view's place among the container's direct
                        // children. Taps in a list that cannot be edited are ignored.
                        int childPosition = ((LinearLayout) holder.mContainer).indexOfChild(v);
                        onChildItemViewClick(holder.mContainer, childPosition);
                    }
                }
            };
            //填充子项数据
            final ActionData item = mProvider.getChildItem(groupPosition, childPosition - 1);

// //set weight / rep/ time



            if (!TextUtils.isEmpty(item.operationUnit)) {
                // Each value is shown only when its unit is non-empty, so the columns line up with
                // the header, which hides the same units.
                holder.operation_tv.setText(df.format(item.operation));
                holder.operation_tv.setVisibility(View.VISIBLE);

            } else {
                holder.operation_tv.setVisibility(View.GONE);
            }
            if (!TextUtils.isEmpty(item.loadUnit)) {
                if(item.loadUnit.equals("cm") && Helper.userSystemIsMetricSystem()){
                    holder.load_tv.setText(df.format(item.load));
                } else if(item.loadUnit.equals("cm") && !Helper.userSystemIsMetricSystem()){
                    // Loads stored in cm are converted with Helper.cmToInInt when the user does
                    // not use the metric system. Other loads print as stored.
                    holder.load_tv.setText(df.format(Helper.cmToInInt(item.load)));
                }else {
                    holder.load_tv.setText(df.format(item.load));
                }
                holder.load_tv.setVisibility(View.VISIBLE);

            } else {
                holder.load_tv.setVisibility(View.GONE);
            }
            if (!TextUtils.isEmpty(item.durationUnit)) {
                if(item.durationUnit.equals("min")){
                    holder.duration_tv.setText(df.format(item.duration));
                }else if(item.durationUnit.equals("cm") && !Helper.userSystemIsMetricSystem()){
                    holder.duration_tv.setText(Integer.toString(Helper.cmToInInt((int)item.duration)));
                }else {
                    // Durations in "min" keep decimals. Every other unit is cut to an int, so 45.7
                    // shows "45", and cm values are converted to inches outside the metric system.
                    holder.duration_tv.setText(Integer.toString((int)item.duration));
                }
                holder.duration_tv.setVisibility(View.VISIBLE);

            } else {
                holder.duration_tv.setVisibility(View.GONE);
            }
//休息時間を追加
            holder.restTime_tv.setText(Integer.toString(item.restTime));
//RPE
            holder.rpe_tv.setText(Helper.getStringArray(R.array.RPE)[item.rpe]);
            // Every value column of a data row shares one listener. The listener finds which
            // column was tapped through its index in the container.
            holder.load_tv.setOnClickListener(mChildItemViewOnClickListener);
            holder.duration_tv.setOnClickListener(mChildItemViewOnClickListener);
            holder.restTime_tv.setOnClickListener(mChildItemViewOnClickListener);
            holder.rpe_tv.setOnClickListener(mChildItemViewOnClickListener);
            holder.operation_tv.setOnClickListener(mChildItemViewOnClickListener);
        } else if (getChildItemViewType(groupPosition, childPosition) == DraggableAdapter.TYPE_HEADER) {
            // Outside template mode, the header's title row opens the action history for the group
            // on whichever supported activity hosts the list. Editing is allowed there only when
            // this list is editable.
            if (!isTemplate) {
                holder.titleRL.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (context instanceof ActionGroupActivity)
                            ((ActionGroupActivity) context).startActionHistory(mProvider.getGroupItem(groupPosition), !isCanNotEdit);
                        else if (context instanceof TemplateActionGroupActivity)
                            ((TemplateActionGroupActivity) context).startActionHistory(mProvider.getGroupItem(groupPosition), !isCanNotEdit);

                    }
                });
                if (!isCanNotEdit) {
                    holder.action_item_name_tv.setText(context.getString(R.string.merge_history_actions));
                } else {
                    holder.action_item_name_tv.setText(context.getString(R.string.action_data_base_history));
                }
                holder.titleRL.setVisibility(View.VISIBLE);
            } else {
                holder.titleRL.setVisibility(View.GONE);
            }
            holder.add_ll.setVisibility(View.GONE);
            // The header reads the set at index 0, so the first set's units choose the column
            // titles for the whole group.
            final ActionData item = mProvider.getChildItem(groupPosition, childPosition);
            if (!TextUtils.isEmpty(item.operationUnit)) {
                holder.operation_tv.setText(item.operationUnit);
                holder.operation_tv.setVisibility(View.VISIBLE);
            } else {
                holder.operation_tv.setVisibility(View.GONE);
            }
            if (!TextUtils.isEmpty(item.loadUnit)) {
                //loadUnit fix cm =》 in
                if(item.loadUnit.equals("cm") && !Helper.userSystemIsMetricSystem()){
                    // A load in cm is labeled "in" or "cm" according to the user's unit system.
                    // Other loads use the raw unit string as the title.
                    holder.load_tv.setText(context.getString(R.string.load_5) + "(" + "in" +")");
                }else if(item.loadUnit.equals("cm") && Helper.userSystemIsMetricSystem()){
                    holder.load_tv.setText(context.getString(R.string.load_5) + "(" + "cm" +")");
                }else {
                    holder.load_tv.setText(item.loadUnit);
                }
                holder.load_tv.setVisibility(View.VISIBLE);
            } else {
                holder.load_tv.setVisibility(View.GONE);
            }


            if (!TextUtils.isEmpty(item.durationUnit)) {
                holder.duration_tv.setVisibility(View.VISIBLE);
                // Known duration units map to localized titles with a short suffix, and unknown
                // units print as they are. For example, "second" becomes the duration title
                // followed by "(s)".
                if (item.durationUnit.equals("min")) {
                    holder.duration_tv.setText(context.getString(R.string.duration)+ "(m)");
                } else if (item.durationUnit.equals("second")) {
                    holder.duration_tv.setText(context.getString(R.string.duration)+ "(s)");
                } else if(item.durationUnit.equals("cm") && Helper.userSystemIsMetricSystem()){
                    holder.duration_tv.setText(context.getString(R.string.duration_2)+ "(cm)");
                }else if(item.durationUnit.equals("cm") &&  !Helper.userSystemIsMetricSystem()){
                    holder.duration_tv.setText(context.getString(R.string.duration_2)+ "(in)");
                } else if(item.durationUnit.equals("m")){
                    holder.duration_tv.setText(context.getString(R.string.load_5) + "(m)");
                } else {
                    holder.duration_tv.setText(item.durationUnit);
                }

            } else {
                holder.duration_tv.setVisibility(View.GONE);
            }

            // The rest time and RPE columns always get fixed titles, because data rows always show
            // values for them.
            holder.restTime_tv.setText(context.getString(R.string.reset_time));

            holder.rpe_tv.setText(context.getString(R.string.rpe));

        } else if (getChildItemViewType(groupPosition, childPosition) == DraggableAdapter.TYPE_FOOTER) {

            // The footer hides every value column and shows only the add button.
            holder.titleRL.setVisibility(View.GONE);
            holder.operation_tv.setVisibility(View.GONE);
            holder.load_tv.setVisibility(View.GONE);
            holder.duration_tv.setVisibility(View.GONE);
            holder.restTime_tv.setVisibility(View.GONE);
            holder.rpe_tv.setVisibility(View.GONE);
            holder.add_ll.setVisibility(View.VISIBLE);
            holder.add_ll.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The footer sits at set count + 1, so childPosition - 2 is the last set. For
                    // example, with 3 sets the footer is at 4 and index 2 is passed, so the
                    // activity gets the last set to add after.
                    if (context instanceof ActionGroupActivity)
                        ((ActionGroupActivity) context).addLastChildAction(groupPosition, mProvider.getChildItem(groupPosition, childPosition - 2));

                    else if (context instanceof TemplateActionGroupActivity)
                        ((TemplateActionGroupActivity) context).addLastChildAction(groupPosition, mProvider.getChildItem(groupPosition, childPosition - 2));

                    // The whole list is refreshed after an add, because the child count and ids
                    // change.
                    notifyDataSetChanged();
                }
            });
            // The footer row is made visible.
            holder.itemView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public boolean onCheckCanExpandOrCollapseGroup(DraggableAdapter.MyGroupViewHolder holder, int groupPosition, int x, int y, boolean expand) {
        // A group cannot expand or collapse while it is pinned, disabled or not clickable. The
        // image's touch handler makes the row unclickable during a press, so tapping the image
        // does not also expand it.
        if (mProvider.getGroupItem(groupPosition).isPinned || !holder.itemView.isEnabled()
                || !holder.itemView.isClickable()) {
            return false;
        }
        // In edit mode, taps select groups instead of expanding them.
        if (isEditType) {
            return false;

        }
        //if state is unfinished
        if (mProvider.getGroupItem(groupPosition).agState == 1) {
            // Unfinished groups (agState 1) never expand, which matches their hidden indicator.
            return false;
        } else return true;
    }

    @Override
    public boolean onCheckGroupCanStartDrag(DraggableAdapter.MyGroupViewHolder holder, int groupPosition, int x, int y) {

        // Groups can be dragged only when the list is editable.
        return !isCanNotEdit;
    }

    @Override
    public ItemDraggableRange onGetGroupItemDraggableRange(DraggableAdapter.MyGroupViewHolder holder, int groupPosition) {
        // Returning null lets a group be dragged across the whole list.
        return null;
    }

    @Override
    public void onMoveGroupItem(int fromGroupPosition, int toGroupPosition) {
        // Reordering is left to the provider. The manager calls this with the moved positions.
        mProvider.moveGroupItem(fromGroupPosition, toGroupPosition);
    }

    @Override
    public boolean onCheckGroupCanDrop(int draggingGroupPosition, int dropGroupPosition) {
        return true;
    }

    @Override
    public boolean onCheckChildCanStartDrag(DraggableAdapter.MyChildViewHolder holder, int groupPosition, int childPosition, int x, int y) {
        // Children never start a drag. onGetChildItemSwipeReactionType relies on this.
        return false;
    }

    @Override
    public ItemDraggableRange onGetChildItemDraggableRange(DraggableAdapter.MyChildViewHolder holder, int groupPosition, int childPosition) {
        return null;
    }

    @Override
    public void onMoveChildItem(int fromGroupPosition, int fromChildPosition, int toGroupPosition, int toChildPosition) {

    }

    @Override
    public boolean onCheckChildCanDrop(int draggingGroupPosition, int draggingChildPosition, int dropGroupPosition, int dropChildPosition) {
        // Children can never be dropped, so no child moves happen.
        return false;
    }

    @Override
    public void onGroupDragStarted(int groupPosition) {

    }

    @Override
    public void onGroupDragFinished(int fromGroupPosition, int toGroupPosition, boolean result) {

    }

    @Override
    public void onChildDragStarted(int groupPosition, int childPosition) {

    }

    @Override
    public void onChildDragFinished(int fromGroupPosition, int fromChildPosition, int toGroupPosition, int toChildPosition, boolean result) {

    }

    @Override
    public boolean onHookGroupCollapse(int groupPosition, boolean fromUser) {
        // Every collapse, from the user or from code, first collapses all groups, and then the
        // default hook result is returned.
        mExpandableItemManager.collapseAll();
        return super.onHookGroupCollapse(groupPosition, fromUser);
    }

    public abstract static class MyBaseViewHolder extends AbstractDraggableSwipeableItemViewHolder implements ExpandableItemViewHolder {
        public View mContainer;
        private int mExpandStateFlags;

        MyBaseViewHolder(View v) {
            super(v);
            // The container is the swipeable part of the row for child holders. Data rows also
            // search it for the index of a tapped column.
            mContainer = v.findViewById(R.id.container);

        }

        @Override
        public int getExpandStateFlags() {
            // The expandable manager writes these flags. onBindGroupViewHolder reads them back to
            // draw the indicator.
            return mExpandStateFlags;
        }

        @Override
        public void setExpandStateFlags(int mExpandStateFlags) {
            this.mExpandStateFlags = mExpandStateFlags;
        }

        @Override
        public View getSwipeableContainerView() {
            return mContainer;
        }
    }

    /**
     * for action group
     */
    public static class MyGroupViewHolder extends MyBaseViewHolder {

        public TextView mTextView1;
        public TextView mTextView2;
        public TextView summary_tv;
        public TextView tag_name_TV;

        public com.facebook.drawee.view.SimpleDraweeView actionImage;
        public View tag_color_view;
        public ImageView no_tag_view;
        public View have_tag_view;
        public View unfinish_iv;
        ExpandableItemIndicator mIndicator;
        public AppCompatTextView ag_tag_tv;


        /**
         * Caches the group row's subviews once, so binding does not search the view tree again.
         */
        public MyGroupViewHolder(View v) {
            super(v);
            have_tag_view = v.findViewById(R.id.have_tag_view);
            no_tag_view = v.findViewById(R.id.no_tag_view);
            mIndicator = (ExpandableItemIndicator) v.findViewById(R.id.indicator);
            mTextView1 = (TextView) v.findViewById(android.R.id.text1);
            mTextView2 = (TextView) v.findViewById(android.R.id.text2);
            tag_name_TV = (TextView) v.findViewById(R.id.tag_name_TV);
            tag_color_view = v.findViewById(R.id.tag_color_view);
            actionImage = (com.facebook.drawee.view.SimpleDraweeView) v.findViewById(R.id.action_IV);
            unfinish_iv = (View) v.findViewById(R.id.unfinish_iv);
            summary_tv = v.findViewById(R.id.summary_tv);
            ag_tag_tv = v.findViewById(R.id.ag_tag_tv);
        }

        @Override
        public View getSwipeableContainerView() {
            // Group rows report the indicator as their swipeable view. Group swipes are always
            // refused anyway.
            return mIndicator;
        }

        @Override
        public ExpandableItemState getExpandState() {
            // Returns null. The adapter works from the raw flags in getExpandStateFlags instead.
            return null;
        }
    }

    /**
     * for action per set
     */
    public static class MyChildViewHolder extends MyBaseViewHolder {
        public LinearLayout add_ll;
        public View titleRL;
        public TextView action_item_name_tv;
        public TextView operation_tv;
        public TextView load_tv;//weight
        public TextView duration_tv;
        public TextView restTime_tv;
        public TextView rpe_tv;

        /**
         * rpe_tv is bound to the skill_tv view. load_tv holds the weight or distance value.
         */
        public MyChildViewHolder(View itemView) {
            super(itemView);
            action_item_name_tv = itemView.findViewById(R.id.action_item_name_tv);
            operation_tv = itemView.findViewById(R.id.operation_tv);
            load_tv = itemView.findViewById(R.id.load_tv);
            duration_tv = itemView.findViewById(R.id.duration_tv);
            restTime_tv = itemView.findViewById(R.id.restTime_tv);
            rpe_tv = itemView.findViewById(R.id.skill_tv);
            add_ll = itemView.findViewById(R.id.add_ll);
            titleRL = itemView.findViewById(R.id.titleRL);

        }


        @Override
        public ExpandableItemState getExpandState() {
            return null;
        }

    }
    /**
     * Receives group taps, child column taps and selection changes. Each call site except the
     * long-press handler checks for null first.
     */
    public interface EventListener {

        void onItemViewClicked(View v, boolean pinned);

        /**
         * parentitemView is the tapped child row, and index is the column's position inside its
         * container.
         */
        void onChildItemClicked(View parentitemView, int index);


        /**
         * Called when a group is selected or deselected. The listener has to read isPinned to tell
         * which.
         */
        void onGroupItemSelected(int index);
    }

    public void setEventListener(EventListener eventListener) {
        mEventListener = eventListener;
    }

    public EventListener getEventListener() {
        return mEventListener;
    }

    @Override
    public int getGroupItemViewType(int i) {
        // All groups use one view type.
        return 0;
    }

    public void setEditType(boolean b) {

        // Writes the static flag, so the change applies to every adapter instance.
        this.isEditType = b;
    }

    public boolean getEditType() {

        return this.isEditType;
    }
    public ActionDataProvider getProvider(){
        // Returns the static provider shared by all instances.
        return  this.mProvider;
    }


    public void setProvider(ActionDataProvider mProvider) {
        // Replaces the provider for every instance and then redraws. The range notice covers the
        // groups, and notifyDataSetChanged rebuilds everything.
        DraggableAdapter.mProvider = mProvider;
        notifyItemRangeChanged(0,mProvider.getGroupCount());
        notifyDataSetChanged();
    }

    /**
     * Adds the swipe support.
     */

    @Override
    public void onSwipeGroupItemStarted(MyGroupViewHolder myGroupViewHolder, int i) {

    }

    @Override
    public int onGetChildItemSwipeReactionType(MyChildViewHolder holder, int groupPosition, int childPosition, int x, int y) {
        // Swiping is blocked when the list cannot be edited, when the group has one set or fewer
        // (so one always remains), on the header at 0 and on the footer at set count + 1. For
        // example, with 3 editable sets only rows 1 to 3 can be swiped.
        if (onCheckChildCanStartDrag(holder, groupPosition, childPosition, x, y)|| isCanNotEdit ||getProvider().getChildCount(groupPosition) <=1 || childPosition == 0 ||childPosition == getProvider().getChildCount(groupPosition)+1) { // drag and swipe は同時に発動しない

            return Swipeable.REACTION_CAN_NOT_SWIPE_HORIZONTAL;
        }
        else {
            // The one reaction value returned for rows that may be swiped.
            return 2;
        }
    }
    @Override
    public void onSwipeChildItemStarted(MyChildViewHolder myChildViewHolder, int i, int i1) {

    }
    @Override
    public int onGetGroupItemSwipeReactionType(MyGroupViewHolder myGroupViewHolder, int i, int i1, int i2) {
        // Group rows can never be swiped.
        return Swipeable.REACTION_CAN_NOT_SWIPE_HORIZONTAL;
    }
    @Override
    public void onSetChildItemSwipeBackground(MyChildViewHolder holder, int i, int i1, int type) {

        // Neutral shows white and left shows the swipe drawable. Any other type keeps 0, which
        // clears the background.
        int bgRes = 0;
        switch (type) {
            case Swipeable.DRAWABLE_SWIPE_NEUTRAL_BACKGROUND:
                bgRes = R.color.white;
                break;
            case Swipeable.DRAWABLE_SWIPE_LEFT_BACKGROUND:
                bgRes = R.drawable.bg_swipe_item_left;
                break;
        }
        holder.itemView.setBackgroundResource(bgRes);
    }
    @Override
    public void onSetGroupItemSwipeBackground(MyGroupViewHolder myGroupViewHolder, int i, int i1) {

    }
    @Override
    public SwipeResultAction onSwipeGroupItem(MyGroupViewHolder myGroupViewHolder, int i, int i1) {
        return null;
    }

    @Override
    public SwipeResultAction onSwipeChildItem(MyChildViewHolder holder, int groupPosition, int childPosition, int result) {

        //noinspection SwitchStatementWithoutDefaultBranch
        switch (result) {
            case 2:
                // Only result 2 builds a removal action, and it carries the row position as it is,
                // header included. Any other result returns null.
                return new DraggableAdapter.ChildSwipeRightResultAction(context, this, groupPosition, childPosition);
        }
        return null;

    }
    /**
     * Removes a swiped set. The provider changes first, then the hosting activity is told once the
     * slide animation ends.
     */
    private static class ChildSwipeRightResultAction extends SwipeResultActionDoNothing {
        private DraggableAdapter mAdapter;
        private final int mGroupPosition;
        private final int mChildPosition;
        private Context context;

        ChildSwipeRightResultAction(Context context, DraggableAdapter adapter, int groupPosition, int childPosition) {
            mAdapter = adapter;
            mGroupPosition = groupPosition;
            mChildPosition = childPosition;
            this.context = context;
        }

        @Override
        protected void onPerformAction() {
            super.onPerformAction();
            // Subtracts 1 for the header row, so swiping row 2 removes set index 1 from the shared
            // provider.
            mProvider.removeChildItem(mGroupPosition, mChildPosition-1);
        }


        @Override
        protected void onSlideAnimationEnd() {
            super.onSlideAnimationEnd();
            // Tells the hosting activity which set was removed, using the same index as the
            // provider. A context of any other type is not told.
            if (context instanceof ActionGroupActivity)
                ((ActionGroupActivity) context).removeChildAction(mGroupPosition, mChildPosition-1);

            else if (context instanceof TemplateActionGroupActivity)
                ((TemplateActionGroupActivity) context).removeChildAction(mGroupPosition, mChildPosition-1);

            // A full refresh is needed, because the removal shifts the later rows and may hide or
            // show the footer.
            mAdapter.notifyDataSetChanged();
        }
        @Override
        protected void onCleanUp() {
            super.onCleanUp();
            // Drops the adapter reference once the action is finished.
            mAdapter = null;
        }
    }


    public void setCanNotEdit(boolean canNotEdit) {
        // getChildCount and the row types read this flag, so the footer and the swipe rules change
        // only after the list is bound again.
        isCanNotEdit = canNotEdit;
    }

}
