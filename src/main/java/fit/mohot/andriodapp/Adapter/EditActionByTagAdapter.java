/*
 * Feeds a RecyclerView with a table of ActionData sets. Position 0 is a header whose column labels
 * come from the first item's units, and the next positions show each item's values. While the list
 * holds fewer than 20 items, a last footer row offers an add button. getItemCount and
 * getItemViewType share the rule that a normal row at adapter position p shows mDatas.get(p - 1),
 * and onBindViewHolder picks its branch from that type. The list reference comes from callers
 * through the constructor, resetData, setData and addData, and the footer click appends to it
 * directly before refreshing.
 */
package fit.mohot.andriodapp.Adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import fit.mohot.andriodapp.R;
import fit.mohot.andriodapp.model.ActionData;
import fit.mohot.andriodapp.ui.ActionBase.ActionHistoryActivity;
import fit.mohot.andriodapp.util.Helper;

import java.text.DecimalFormat;
import java.util.List;

public class EditActionByTagAdapter extends RecyclerView.Adapter<EditActionByTagAdapter.MyChildViewHolder> {

    private LayoutInflater mInflater;
    private List<ActionData> mDatas;

    private Context context;
    /**
     * View type codes from getItemViewType. onCreateViewHolder inflates one layout for all of
     * them, so the type only picks the onBindViewHolder branch and which views it hides.
     */
    private static final int TYPE_FOOTER = 1;
    private static final int TYPE_HEADER = 2;
    private static final int TYPE_NORMAL = 3;
    private boolean enable = true;
    /**
     * Shows at most two decimals and drops trailing zeros, so 2.50 becomes "2.5" and 3.0 becomes
     * "3".
     */
    private DecimalFormat df = new DecimalFormat("#.##");
    private OnItemClickLitener onItemClickLitener;
    private OnAddItemClickLitener onItemAddClickLitener;


    /**
     * Keeps the caller's list reference, so changes the caller later makes to that list appear at
     * the next bind.
     */
    public void resetData(List<ActionData> mDatas) {
        this.mDatas = mDatas;
        this.notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        // The footer test runs first, so the last position is the add row only below 20 items; at
        // 20 or more it is a normal row. Position 0 is the header whenever it is not the footer.
        if (position== getItemCount()-1 && mDatas.size()<20){
            return TYPE_FOOTER;
        }
        if(position==0){
            return TYPE_HEADER;
        }
        return TYPE_NORMAL;
    }

    public EditActionByTagAdapter(Context context, List<ActionData> items) {
        this.context = context;
        this.mInflater = LayoutInflater.from(context);
        this.mDatas=items;
    }

    @Override
    public int getItemCount() {
        // Adds one position for the header, plus one for the footer below 20 items. With 19 items
        // there are 21 positions: header, rows 1 to 19, footer at 20. With 20 items there are also
        // 21: header plus 20 rows, no footer.
        return (mDatas.size()>=20?mDatas.size()+1:mDatas.size()+2);
    }


    @Override
    public EditActionByTagAdapter.MyChildViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.list_item_draggable, parent, false);
        return new EditActionByTagAdapter.MyChildViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final EditActionByTagAdapter.MyChildViewHolder holder, final int position) {


        // Normal rows are offset by one because position 0 is the header, so position 3 shows
        // mDatas.get(2).
        if(getItemViewType(position) == TYPE_NORMAL) {
            holder.add_ll.setVisibility(View.GONE);
            final View.OnClickListener listener = new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (onItemClickLitener != null) {
                        // The column is the tapped view's index among the children of the
                        // container LinearLayout, so the cells must be direct children of
                        // R.id.container. The reported position is the data index, not the adapter
                        // position.
                        int index = ((LinearLayout) holder.mContainer).indexOfChild(view);
                        onItemClickLitener.onItemClick(position-1, index, mDatas.get(position - 1));
                    }
                }
            };

            final ActionData pairs = mDatas.get(position-1);
            if(!TextUtils.isEmpty(pairs.operationUnit)) {
                holder.operation_tv.setText(df.format(pairs.operation));
                holder.operation_tv.setVisibility(View.VISIBLE);
            }else {
                holder.operation_tv.setVisibility(View.GONE);
            }

            if(!TextUtils.isEmpty(pairs.loadUnit)) {
                // A load stored in centimetres is passed through Helper.cmToInInt and shown as a
                // whole number when the user's system is not metric; otherwise the stored value is
                // formatted with df.
                if(pairs.loadUnit.equals("cm")&&!Helper.userSystemIsMetricSystem()) {
                    holder.load_tv.setText(Integer.toString(Helper.cmToInInt(pairs.load)));
                }else {
                    holder.load_tv.setText(df.format(pairs.load));
                }

                holder.load_tv.setVisibility(View.VISIBLE);
            }else {
                holder.load_tv.setVisibility(View.GONE);
            }

            if(!TextUtils.isEmpty(pairs.durationUnit)) {
                // Minutes keep up to two decimals. Centimetres get the same imperial conversion as
                // load, after truncating to int. Any other unit is truncated, so 45.9 shows as
                // "45".
                if (pairs.durationUnit.equals("min")){
                    holder.duration_tv.setText(df.format(pairs.duration));
                }else if (pairs.durationUnit.equals("cm")&&!Helper.userSystemIsMetricSystem()){
                    holder.duration_tv.setText(Integer.toString(Helper.cmToInInt((int) pairs.duration)));
                }
                else {
                    holder.duration_tv.setText(Integer.toString((int)pairs.duration));
                }

                holder.duration_tv.setVisibility(View.VISIBLE);
            }else {
                holder.duration_tv.setVisibility(View.GONE);
            }

            holder.restTime_tv.setText(Integer.toString(pairs.restTime));
            // pairs.rpe indexes the RPE string array, so it must lie within that array's bounds.
            holder.rpe_tv.setText(Helper.getStringArray(R.array.RPE)[pairs.rpe]);

            holder.load_tv.setOnClickListener(listener);
            holder.duration_tv.setOnClickListener(listener);
            holder.restTime_tv.setOnClickListener(listener);
            holder.rpe_tv.setOnClickListener(listener);
            holder.operation_tv.setOnClickListener(listener);
        }else if (getItemViewType(position) == TYPE_HEADER) {
            holder.add_ll.setVisibility(View.GONE);

            // The header reads index 0 directly, unlike normal rows, and labels each column from
            // that item's units. The labels fit the other rows only if they share the first item's
            // units.
            final ActionData pairs = mDatas.get(position);

            if(!TextUtils.isEmpty(pairs.operationUnit)) {
                holder.operation_tv.setText(pairs.operationUnit);
                holder.operation_tv.setVisibility(View.VISIBLE);
            }else {
                holder.operation_tv.setVisibility(View.GONE);
            }

            if (!TextUtils.isEmpty(pairs.loadUnit)) {
                // A cm load gets the same label text either way. Its suffix follows the unit
                // system, matching the converted values in the normal rows.
                if(pairs.loadUnit.equals("cm")&&Helper.userSystemIsMetricSystem()) {
                    holder.load_tv.setText(context.getString(R.string.load_5)+"(cm)");
                }else if (pairs.loadUnit.equals("cm")&&!Helper.userSystemIsMetricSystem()) {
                    holder.load_tv.setText(context.getString(R.string.load_5)+"(in)");
                }

                else {
                    holder.load_tv.setText(pairs.loadUnit);
                }
                holder.load_tv.setVisibility(View.VISIBLE);
            }else {
                holder.load_tv.setVisibility(View.GONE);
            }

            if (!TextUtils.isEmpty(pairs.durationUnit)) {
                if (pairs.durationUnit.equals("min")){
                    holder.duration_tv.setText(context.getString(R.string.duration)+"(m)");
                }else if (pairs.durationUnit.equals("second")){
                    holder.duration_tv.setText(context.getString(R.string.duration)+"(s)");
                }else if (pairs.durationUnit.equals("cm")&&Helper.userSystemIsMetricSystem()){
                    holder.duration_tv.setText(context.getString(R.string.duration_2)+"(cm)");
                }else if (pairs.durationUnit.equals("cm")&&!Helper.userSystemIsMetricSystem()){
                    holder.duration_tv.setText(context.getString(R.string.duration_2)+"(in)");
                }else if (pairs.durationUnit.equals("m")) {
                    holder.duration_tv.setText(context.getString(R.string.load_5)+"(m)");
                }else {
                    holder.duration_tv.setText(pairs.durationUnit);
                }
                holder.duration_tv.setVisibility(View.VISIBLE);
            }else {
                holder.duration_tv.setVisibility(View.GONE);
            }

            holder.restTime_tv.setText(context.getString(R.string.reset_time));
            holder.rpe_tv.setText(context.getString(R.string.rpe));
        }
        else if (getItemViewType(position) == TYPE_FOOTER) {
            // Every value cell is hidden, so the row shows only the add button.
            holder.operation_tv.setVisibility(View.GONE);
            holder.load_tv.setVisibility(View.GONE);
            holder.duration_tv.setVisibility(View.GONE);
            holder.restTime_tv.setVisibility(View.GONE);
            holder.rpe_tv.setVisibility(View.GONE);
            holder.add_ll.setVisibility(View.VISIBLE);
            holder.add_ll.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The adapter's context must be an ActionHistoryActivity, since the click
                    // casts it to one and passes it the current last item.
                    Helper.log("to do addLastChildAction");
                    ((ActionHistoryActivity)context).addLastChildAction(mDatas.get(mDatas.size()-1));
                    // The same ActionData object is appended again, so two rows then hold one
                    // instance, and a change to that object shows in both. Going from 19 to 20
                    // items also makes the refresh drop the footer.
                    mDatas.add(mDatas.size(),mDatas.get(mDatas.size()-1));

                    // A full refresh is needed because appending shifts the footer and can remove
                    // it.
                    EditActionByTagAdapter.this.notifyDataSetChanged();
                    if (onItemAddClickLitener!=null)
                        onItemAddClickLitener.onAddItemClick();
                }
            });

            holder.itemView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * position is the data index, the adapter position minus one, and index is the tapped cell's
     * place in the row container.
     */
    public interface OnItemClickLitener {
        void onItemClick(int position,int index,ActionData data);
    }

    public interface OnAddItemClickLitener {
        void onAddItemClick();
    }

    public void setOnItemClickLitener(OnItemClickLitener onItemClickLitener) {
        this.onItemClickLitener = onItemClickLitener;
    }

    public void setOnAddItemClickLitener(OnAddItemClickLitener onItemAddClickLitener) {
        this.onItemAddClickLitener = onItemAddClickLitener;
    }

    public void setData(List<ActionData> mDatas) {
        this.mDatas = mDatas;
        // Replaces the reference. The row count may change, so a full refresh is announced.
        notifyDataSetChanged();
    }

    public void addData(List<ActionData> mDatas) {
        this.mDatas.addAll(mDatas);
        // Here mDatas is the argument, not the field. The footer may disappear at 20 items, so a
        // full refresh is announced.
        notifyDataSetChanged();
    }

    /**
     * Holds the cells of list_item_draggable; rpe_tv is found by R.id.skill_tv. All view types
     * share these views, and onBindViewHolder sets their visibility by type.
     */
    static class MyChildViewHolder extends RecyclerView.ViewHolder {
        View mContainer;
        TextView operation_tv,load_tv,duration_tv,restTime_tv,rpe_tv;
        LinearLayout add_ll;

        MyChildViewHolder(View itemView) {
            super(itemView);
            this.mContainer =  itemView.findViewById(R.id.container);
            operation_tv = (TextView) itemView.findViewById(R.id.operation_tv);
            load_tv = (TextView) itemView.findViewById(R.id.load_tv);
            duration_tv = (TextView) itemView.findViewById(R.id.duration_tv);
            restTime_tv = (TextView) itemView.findViewById(R.id.restTime_tv);
            rpe_tv = (TextView) itemView.findViewById(R.id.skill_tv);
            add_ll = (LinearLayout) itemView.findViewById(R.id.add_ll);
        }
    }
}
