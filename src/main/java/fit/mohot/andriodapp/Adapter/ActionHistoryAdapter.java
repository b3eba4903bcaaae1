/*
 * Shows a history of ActionGroups as an expandable list. Each group row gives a date, a text
 * summary and either a tag or an "unfinished" badge, and its children form a small table of the
 * group's ActionData entries. Child 0 is a header row whose column labels come from the units of
 * the first entry, and child n shows entry n-1, so a group has one more child than entries. Row
 * views are cached in a ViewHolder keyed by view id. Taps on child rows go to one optional
 * listener with the group position and the whole group.
 */
package fit.mohot.andriodapp.Adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import fit.mohot.andriodapp.R;
import fit.mohot.andriodapp.View.ExpandableItemIndicator;
import fit.mohot.andriodapp.model.ActionData;
import fit.mohot.andriodapp.model.ActionGroup;
import fit.mohot.andriodapp.util.Helper;

import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.List;

public class ActionHistoryAdapter extends BaseExpandableListAdapter {


    private List<ActionGroup> mData;
    private LayoutInflater inflater;
    private Context context;
    private OnChildItemClickLitener onChildItemClickLitener;
    /**
     * Formats decimals with at most two fraction digits and no trailing zeros: 1.5 gives "1.5",
     * 2.0 gives "2" and 1.256 gives "1.26".
     */
    private DecimalFormat df = new DecimalFormat("#.##");
    /**
     * When true, the header child shows the title row that offers to copy the action. When false,
     * that row and its arrow are hidden.
     */
    private boolean isCanEdit;
    public interface OnChildItemClickLitener {
        void onChildItemClick(int position, ActionGroup action);
    }
    public ActionHistoryAdapter(Context context, List<ActionGroup> data, boolean isCanEdit) {
        this.mData=data;
        this.context=context;
        inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.isCanEdit=isCanEdit;
    }
    @Override
    public int getGroupCount() {
        return mData!=null?mData.size():0;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // The extra child is the header row, so a group with 3 entries reports 4 children.
        return mData!=null&&mData.get(groupPosition)!=null?mData.get(groupPosition)._actionDataFN.size()+1:0;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return mData!=null?mData.get(groupPosition):null;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // Child positions are shifted by one to skip the header, so child 1 returns entry 0.
        return mData!=null&&mData.get(groupPosition)!=null?mData.get(groupPosition)._actionDataFN.get(childPosition-1):null;
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        // Ids are plain positions and change whenever data moves, so they are reported as not
        // stable.
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_action_history_list_group, parent,false);
            // Every view read later by id must be registered here, because getView returns null
            // for an id that was never added.
            holder = new ViewHolder();
            //放入相应的View对象

            holder
                    .addView(convertView.findViewById(R.id.date_tv))
                    .addView(convertView.findViewById(R.id.summary_tv))
                    .addView(convertView.findViewById(R.id.indicator))
                    .addView(convertView.findViewById(R.id.tag_color_view))
                    .addView(convertView.findViewById(R.id.tag_name_TV))
                    .addView(convertView.findViewById(R.id.have_tag_view))
                    .addView(convertView.findViewById(R.id.no_tag_view));

            convertView.setTag(holder);
        }else{

            holder=(ViewHolder)convertView.getTag();
        }
        TextView date_tv = (TextView)holder.getView(R.id.date_tv);
        TextView summary_tv = (TextView)holder.getView(R.id.summary_tv);
        View tagColor_View = (View) holder.getView(R.id.tag_color_view);
        View have_tag_View = (View) holder.getView(R.id.have_tag_view);

        View no_tag_View = (View) holder.getView(R.id.no_tag_view);
        TextView tag_name_TV=(TextView) holder.getView(R.id.tag_name_TV);
        // agState 1 marks the group as unfinished, and that badge replaces any tag. Otherwise a
        // tag is shown only when its color number is positive.
        if(mData.get(groupPosition).agState==1){
            no_tag_View.setVisibility(View.GONE);
            tagColor_View.setVisibility(View.GONE);
            have_tag_View.setVisibility(View.VISIBLE);
            tag_name_TV.setText(context.getString(R.string.unfinish));
        }else {
            if(mData.get(groupPosition).tag.tagColor>0){
                have_tag_View.setVisibility(View.VISIBLE);
                no_tag_View.setVisibility(View.GONE);
                tag_name_TV.setText(mData.get(groupPosition).tag.tagName);
                tagColor_View.setVisibility(View.VISIBLE);
                // The drawable is found by a name built from the number: tagColor 3 looks up the
                // drawable "color3_button" in this package.
                tagColor_View.setBackground(ContextCompat.getDrawable(context,context.getResources().getIdentifier("color" + mData.get(groupPosition).tag.tagColor + "_button", "drawable", context.getPackageName())));
            }else {
                have_tag_View.setVisibility(View.GONE);
                no_tag_View.setVisibility(View.VISIBLE);
            }
        }
        ((ExpandableItemIndicator) holder.getView(R.id.indicator)).setExpandedState(isExpanded,false);

        // modifyDTUTC is formatted through Helper as a year-month-day date.
        date_tv.setText(Helper.getDTUTC("yyyy-MM-dd",mData.get(groupPosition).modifyDTUTC));
        summary_tv.setText(Helper.getActionSummaryNoColor(mData.get(groupPosition)._actionDataFN));
        return convertView;
    }



    @Override
    public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.list_item_draggable, parent,false);
            holder = new ViewHolder();
            holder
                    .addView(convertView.findViewById(R.id.operation_tv))
                    .addView(convertView.findViewById(R.id.load_tv))
                    .addView(convertView.findViewById(R.id.duration_tv))
                    .addView(convertView.findViewById(R.id.restTime_tv))
                    .addView(convertView.findViewById(R.id.skill_tv))
                    .addView(convertView.findViewById(R.id.titleRL))
                    .addView(convertView.findViewById(R.id.action_item_name_tv))
                    .addView(convertView.findViewById(R.id.right_arrow_tv))
                    .addView(convertView.findViewById(R.id.container));
            convertView.setTag(holder);
        }else{
            holder=(ViewHolder)convertView.getTag();
        }
        TextView operation_tv = (TextView)holder.getView(R.id.operation_tv);
        TextView load_tv = (TextView)holder.getView(R.id.load_tv);
        TextView duration_tv = (TextView)holder.getView(R.id.duration_tv);
        TextView restTime_tv = (TextView)holder.getView(R.id.restTime_tv);
        TextView skill_tv = (TextView)holder.getView(R.id.skill_tv);
        TextView action_item_name_tv = (TextView)holder.getView(R.id.action_item_name_tv);
        TextView right_arrow_tv = (TextView)holder.getView(R.id.right_arrow_tv);
        View titleRL=(View)holder.getView(R.id.titleRL);
        // Both the title row and the cell container report the group rather than the child. The
        // listener must be set before rows are bound, because it is attached only here.
        if(onChildItemClickLitener!=null){
            titleRL.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onChildItemClickLitener.onChildItemClick( groupPosition,mData.get(groupPosition));
                }
            });
            View conVew = (View)holder.getView(R.id.container);
            conVew.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onChildItemClickLitener.onChildItemClick( groupPosition,mData.get(groupPosition));
                }
            });
        }
        // In the header row, labels come from the units of the group's first entry and a column
        // with an empty unit is hidden. Header and value rows therefore hide the same columns when
        // the entries share units.
        if(childPosition==0){
            if(isCanEdit){
                titleRL.setVisibility(View.VISIBLE);
                right_arrow_tv.setVisibility(View.VISIBLE);
                action_item_name_tv.setText(context.getString(R.string.copy_action));
            }else {
                titleRL.setVisibility(View.GONE);
                right_arrow_tv.setVisibility(View.GONE);
            }

            ActionData data=mData.get(groupPosition)._actionDataFN.get(childPosition);
           if(!TextUtils.isEmpty(data.operationUnit)) {
               operation_tv.setText(data.operationUnit);
               operation_tv.setVisibility(View.VISIBLE);
           }else {
               operation_tv.setVisibility(View.GONE);
           }

            if(!TextUtils.isEmpty(data.loadUnit)) {
                // A "cm" load is labelled in cm for metric users and in inches otherwise, which
                // matches the conversion done in value rows. Any other unit is shown as the label
                // itself.
                if(data.loadUnit.equals("cm")&& Helper.userSystemIsMetricSystem()){
                    load_tv.setText(context.getString(R.string.load_5)+"(cm)");
                }else if(data.loadUnit.equals("cm")&&!Helper.userSystemIsMetricSystem()){
                    load_tv.setText(context.getString(R.string.load_5)+"(in)");
                }
                else{
                    load_tv.setText(data.loadUnit);
                }
                load_tv.setVisibility(View.VISIBLE);
            }else{
                load_tv.setVisibility(View.GONE);
            }
            if(!TextUtils.isEmpty(data.durationUnit)){
                // Duration units map to labels: "min" becomes (m), "second" becomes (s), and "cm"
                // becomes cm or in by unit system. "m" uses the load_5 label with (m), and unknown
                // units are shown as they are.
                if(data.durationUnit.equals("min")){
                    duration_tv.setText(context.getString(R.string.duration)+"(m)");
                }else if(data.durationUnit.equals("second")){
                    duration_tv.setText(context.getString(R.string.duration)+"(s)");
                }
                else if(data.durationUnit.equals("cm")&& Helper.userSystemIsMetricSystem()){
                    duration_tv.setText(context.getString(R.string.duration_2)+"(cm)");
                }else if(data.durationUnit.equals("cm")&&!Helper.userSystemIsMetricSystem()){
                    duration_tv.setText(context.getString(R.string.duration_2)+"(in)");
                }else if(data.durationUnit.equals("m")){
                    duration_tv.setText(context.getString(R.string.load_5)+"(m)");
                }
                else{
                    duration_tv.setText(data.durationUnit);
                }
                duration_tv.setVisibility(View.VISIBLE);
            }else{
                duration_tv.setVisibility(View.GONE);
            }
            restTime_tv.setText(context.getString(R.string.reset_time));
            skill_tv.setText(context.getString(R.string.rpe));



        }else{
            titleRL.setVisibility(View.GONE);
            right_arrow_tv.setVisibility(View.GONE);
            // In value rows, child n reads entry n-1, matching getChild.
            ActionData data=mData.get(groupPosition)._actionDataFN.get(childPosition-1);
            titleRL.setVisibility(View.GONE);

            if(!TextUtils.isEmpty(data.operationUnit)){
                // Operation values go through df, so 10.0 shows as "10".
                operation_tv.setText(df.format(data.operation));
                operation_tv.setVisibility(View.VISIBLE);
            }else{
                operation_tv.setVisibility(View.GONE);
            }
            if(!TextUtils.isEmpty(data.loadUnit)){
                // For non-metric users, cm loads are converted by Helper.cmToInInt and shown as
                // whole inches. Every other load goes through df.
                if(data.loadUnit.equals("cm")&&!Helper.userSystemIsMetricSystem())
                    load_tv.setText(Integer.toString(Helper.cmToInInt(data.load)));
                else
                    load_tv.setText(df.format(data.load));
                load_tv.setVisibility(View.VISIBLE);
            }else{
                load_tv.setVisibility(View.GONE);
            }
            if(!TextUtils.isEmpty(data.durationUnit)){
                // Only "min" durations keep fractions, so 1.5 minutes shows "1.5". Non-metric cm
                // values are converted to inches, and the rest are cast to int, so 45.7 seconds
                // shows "45".
                if(data.durationUnit.equals("min")){
                    duration_tv.setText(df.format(data.duration));
                }else if(data.durationUnit.equals("cm")&&!Helper.userSystemIsMetricSystem()){
                    duration_tv.setText(Integer.toString(Helper.cmToInInt((int)data.duration)));
                }
                else{
                    duration_tv.setText(Integer.toString((int)data.duration));
                }
                duration_tv.setVisibility(View.VISIBLE);
            }else{
                duration_tv.setVisibility(View.GONE);
            }
            restTime_tv.setText(Integer.toString(data.restTime));
            // rpe indexes the RPE string array, so it must lie within that array's bounds.
            skill_tv.setText(Helper.getStringArray(R.array.RPE)[data.rpe]);

        }
        return convertView;
    }
    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Children are not selectable, so taps reach code only through the listeners attached in
        // getChildView.
        return false;
    }
    public void addData(List<ActionGroup> _data){
        // Appends to the list passed to the constructor, which must be non-null and modifiable,
        // and the caller's list grows too.
        mData.addAll( _data);
        notifyDataSetChanged();//刷新列表数据
    }
    @Override
    public void notifyDataSetInvalidated() {
        super.notifyDataSetInvalidated();
    }
    public class ViewHolder {
        /**
         * Views are keyed by their id, so adding a second view with the same id replaces the
         * first.
         */
        private  HashMap<Integer,View> storedViews = new HashMap<>();//缓存view
        /**
         * Returns the holder itself so registrations can be chained.
         */
        public  ViewHolder addView(View view){
            int id = view.getId();
            storedViews.put(id, view);
            return this;
        }

        View getView(int viewId){
            return  storedViews.get(viewId);
        }

    }
    public void setOnChildItemClickLitener(OnChildItemClickLitener onChildItemClickLitener){
        this.onChildItemClickLitener=onChildItemClickLitener;
    }

}
