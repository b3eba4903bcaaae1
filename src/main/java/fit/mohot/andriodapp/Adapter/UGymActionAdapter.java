/*
 * Shows a workout's sets in a RecyclerView with one extra header row in front. getItemCount
 * reports one more row than the list holds, and onBindViewHolder treats position 0 as the header,
 * filling its column labels from the first item's unit fields. Every later position is shifted
 * down by one to reach its item, and its values are formatted. Centimetre values and labels switch
 * to inches when Helper reports that the user's unit system is not metric. resetData swaps in a
 * new list and rebinds every row.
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
import fit.mohot.andriodapp.util.Helper;

import java.text.DecimalFormat;
import java.util.List;

public class UGymActionAdapter extends RecyclerView.Adapter<UGymActionAdapter.ViewHolder> {
    private Context context;

    private List<ActionData> mdata;

    /**
     * Keeps at most two fraction digits and drops trailing zeros, so 12.0 prints as "12" and
     * 3.14159 as "3.14".
     */
    private DecimalFormat df = new DecimalFormat("#.##");

    public UGymActionAdapter(Context context, List<ActionData> data) {
        this.context = context;
        this.mdata=data;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_draggable, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // An empty list still produces one row through getItemCount, and this return leaves that
        // row exactly as inflated.
        if (mdata.size() == 0 || mdata == null)
            return;
        // Header and data rows share one layout, so each branch sets titleRL, add_ll and every
        // column's visibility explicitly. A recycled holder would otherwise keep the state left by
        // its previous row.
        if (position == 0) {
            // The header row shows the units of the first item instead of values
            holder.add_ll.setVisibility(View.GONE);
            holder.titleRL.setVisibility(View.VISIBLE);
            // The column labels come from the first item only, while the data rows below show
            // every item under them.
            ActionData item = mdata.get(position);
            if (!TextUtils.isEmpty(item.operationUnit)) {
                holder.operation_tv.setText(item.operationUnit);
                holder.operation_tv.setVisibility(View.VISIBLE);
            } else {
                holder.operation_tv.setVisibility(View.GONE);
            }
            if (!TextUtils.isEmpty(item.loadUnit)) {
                // A "cm" load gets the load_5 label with "(cm)" or "(in)" to match the conversion
                // the data rows apply; any other unit is shown as stored.
                if (item.loadUnit.equals("cm") && Helper.userSystemIsMetricSystem())
                    holder.load_tv.setText(context.getString(R.string.load_5) + "(" + "cm" + ")");
                else if (item.loadUnit.equals("cm") && !Helper.userSystemIsMetricSystem())
                    holder.load_tv.setText(context.getString(R.string.load_5) + "(" + "in" + ")");
                else holder.load_tv.setText(item.loadUnit);
                holder.load_tv.setVisibility(View.VISIBLE);
            } else {
                holder.load_tv.setVisibility(View.GONE);
            }

            if (!TextUtils.isEmpty(item.durationUnit)) {
                holder.duration_tv.setVisibility(View.VISIBLE);
                // Only "min", "second", "cm" and "m" are mapped to labels; any other duration unit
                // text is shown unchanged.
                if (item.durationUnit.equals("min")) {
                    holder.duration_tv.setText(context.getString(R.string.duration) + "(m)");
                } else if (item.durationUnit.equals("second")) {
                    holder.duration_tv.setText(context.getString(R.string.duration) + "(s)");
                } else if (item.durationUnit.equals("cm") && Helper.userSystemIsMetricSystem()) {
                    holder.duration_tv.setText(context.getString(R.string.duration_2) + "(cm)");
                } else if (item.durationUnit.equals("cm") && !Helper.userSystemIsMetricSystem()) {
                    holder.duration_tv.setText(context.getString(R.string.duration_2) + "(in)");
                } else if (item.durationUnit.equals("m")) {
                    holder.duration_tv.setText(context.getString(R.string.load_5) + "(m)");
                } else {
                    holder.duration_tv.setText(item.durationUnit);
                }
            } else {
                holder.duration_tv.setVisibility(View.GONE);
            }
            holder.restTime_tv.setText(context.getString(R.string.reset_time));
            holder.rpe_tv.setText(context.getString(R.string.rpe));
        } else {
            holder.add_ll.setVisibility(View.GONE);
            holder.titleRL.setVisibility(View.GONE);

            // Row 0 is the header, so data rows are shifted by one
            position -= 1;
            ActionData item = mdata.get(position);
            // A column is shown only when its unit is non-empty, which keeps each data row's
            // columns matched to the header.
            if (!TextUtils.isEmpty(item.operationUnit)) {
                holder.operation_tv.setText(df.format(item.operation));
                holder.operation_tv.setVisibility(View.VISIBLE);
            } else {
                holder.operation_tv.setVisibility(View.GONE);
            }
            if (!TextUtils.isEmpty(item.loadUnit)) {
                // Loads are converted only for the "cm" unit in non-metric mode; in every other
                // case the stored load is formatted as is.
                if (item.loadUnit.equals("cm") && !Helper.userSystemIsMetricSystem()) {
                    holder.load_tv.setText(df.format(Helper.cmToInInt(item.load)));
                } else {
                    holder.load_tv.setText(df.format(item.load));
                }
                holder.load_tv.setVisibility(View.VISIBLE);
            } else {
                holder.load_tv.setVisibility(View.GONE);
            }

            if (!TextUtils.isEmpty(item.durationUnit)) {
                // Minute durations keep up to two decimals; other units are cast to int, which
                // truncates, so 45.9 seconds shows "45".
                if (item.durationUnit.equals("min"))
                    holder.duration_tv.setText(df.format(item.duration));
                else if (item.durationUnit.equals("cm") && !Helper.userSystemIsMetricSystem()) {
                    // The duration is truncated to an int before Helper.cmToInInt converts it.
                    holder.duration_tv.setText(Integer.toString(Helper.cmToInInt((int) item.duration)));
                } else {
                    holder.duration_tv.setText(Integer.toString((int) item.duration));
                }
                holder.duration_tv.setVisibility(View.VISIBLE);
            } else {
                holder.duration_tv.setVisibility(View.GONE);
            }
            holder.restTime_tv.setText(Integer.toString(item.restTime));
            // item.rpe is used as an index into the R.array.RPE strings, so it must lie within
            // that array's bounds.
            holder.rpe_tv.setText(Helper.getStringArray(R.array.RPE)[item.rpe]);
        }
    }

    @Override
    public int getItemCount() {
        // A null list gives no rows at all; otherwise the extra row is the header.
        return mdata != null ? mdata.size() + 1 : 0;
    }

    public void resetData(List<ActionData> mdata) {
        this.mdata=mdata;
        // A full refresh is used because every position can change, including the header, whose
        // labels come from the new first item.
        notifyDataSetChanged();
    }

    /**
     * Looks up each column view once when the holder is created, so binding only sets text and
     * visibility. The RPE column is found under the skill_tv id.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        TextView action_item_name_tv;
        TextView operation_tv;
        TextView load_tv;
        TextView duration_tv;
        TextView restTime_tv;
        TextView rpe_tv;
        LinearLayout add_ll;
        View titleRL;

        public ViewHolder(View view) {
            super(view);
            action_item_name_tv = (TextView) view.findViewById(R.id.action_item_name_tv);
            operation_tv = (TextView) view.findViewById(R.id.operation_tv);
            load_tv = (TextView) view.findViewById(R.id.load_tv);
            duration_tv = (TextView) view.findViewById(R.id.duration_tv);
            restTime_tv = (TextView) view.findViewById(R.id.restTime_tv);
            rpe_tv = (TextView) view.findViewById(R.id.skill_tv);
            add_ll = view.findViewById(R.id.add_ll);
            titleRL = view.findViewById(R.id.titleRL);
        }
    }
}
