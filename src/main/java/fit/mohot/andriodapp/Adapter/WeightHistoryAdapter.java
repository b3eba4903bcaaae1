/*
 * Shows a list of WeightHistory records in a RecyclerView, one row per record with a value, a date
 * and a delete control. The type given at construction picks which field each row shows and how:
 * type 3 is printed as a percentage, the others as kilograms, or as pounds when the unit string is
 * not "metric_system". Confirming a delete sends a removal request through DownloadTask and drops
 * the row from the shared list. If a listener is set, it then reports the same field of the new
 * first record, or 0 when no records remain.
 */
package fit.mohot.andriodapp.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import fit.mohot.andriodapp.R;
import fit.mohot.andriodapp.View.BaseDialog;
import fit.mohot.andriodapp.model.SendDataObject;
import fit.mohot.andriodapp.model.WeightHistory;
import fit.mohot.andriodapp.util.DownloadTask;
import fit.mohot.andriodapp.util.Helper;

import java.util.List;

public class WeightHistoryAdapter extends RecyclerView.Adapter<WeightHistoryAdapter.ViewHolder> {
    private LayoutInflater mInflater;
    /**
     * The caller's list is kept by reference, so a confirmed delete removes the record from that
     * same list.
     */
    private List<WeightHistory> mDatas;
    private Context context;
    /**
     * Any other value leaves the shown number at 0, because neither switch has a default branch.
     */
    private int type = 0; //0:體重 1:脂肪  2:肌肉 3:體脂
    private String owner_ID;
    private boolean isMetric_system;
    private OnItemDeleteClickLitener onItemDeleteClickLitener;

    public WeightHistoryAdapter(Context _context, String chooseSystem, String user_id, List<WeightHistory> mDa) {
        context = _context;
        owner_ID = user_id;
        // Only the exact string "metric_system" selects kilograms; null, a different case or any
        // other value selects pounds.
        isMetric_system = "metric_system".equals(chooseSystem);
        mInflater = LayoutInflater.from(_context);
        mDatas = mDa;
    }

    /**
     * The four-argument constructor leaves type at 0, so its rows show weight; this one sets the
     * field explicitly.
     */
    public WeightHistoryAdapter(Context _context, String chooseSystem, String user_id, List<WeightHistory> mDa, int _type) {
        context = _context;
        owner_ID = user_id;
        isMetric_system = "metric_system".equals(chooseSystem);
        mInflater = LayoutInflater.from(_context);
        mDatas = mDa;
        type = _type;
    }

    @Override
    public int getItemCount() {
        // A null list is reported as zero rows, so no bind call reads it.
        return mDatas != null ? mDatas.size() : 0;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.item_weigh_history,
                parent, false);
        WeightHistoryAdapter.ViewHolder holder = new WeightHistoryAdapter.ViewHolder(view);
        // The three text views are found once per holder, so a recycled row is rebound without
        // repeating findViewById.
        holder.weight_history_delete_tv = view.findViewById(R.id.weight_history_delete_tv);
        holder.weight_history_tv = view.findViewById(R.id.weight_history_tv);
        holder.weight_history_date_tv = view.findViewById(R.id.weight_history_date_tv);
        return holder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        int weight = 0;
        // Picks the field that matches type. For example, type 1 with a bodyFatWeight of 12 fills
        // the kg string with "12" in metric mode.
        switch (type){
            case 0:
                weight = mDatas.get(position).weight;
                break;
            case 1:
                weight = mDatas.get(position).bodyFatWeight;
                break;
            case 2:
                weight = mDatas.get(position).muscleWeight;
                break;
            case 3:
                weight = mDatas.get(position).bodyFat;
                break;
        }
        // Body-fat percentage has no unit, so type 3 skips the kg/lb choice: a bodyFat of 23 is
        // written as "23%", where %% yields a literal percent sign.
        if (this.type == 3){
            holder.weight_history_tv.setText(String.format("%d%%", weight));
        }else {
            if (isMetric_system) {
                holder.weight_history_tv.setText(context.getString(R.string.kg, Integer.toString(weight)));
            } else {
                // In pound mode the stored integer is passed through Helper.kgToLb, and that
                // integer result fills the lb string.
                holder.weight_history_tv.setText(context.getString(R.string.lb, Integer.toString(Helper.kgToLb(weight))));
            }
        }

        // Only the yyyy-MM-dd pattern is requested, so rows show no time of day.
        holder.weight_history_date_tv.setText(Helper.getDTUTC("yyyy-MM-dd", mDatas.get(position).createDTUTC));
        // Every bind attaches a new listener, which replaces the one a recycled holder carried
        // from its earlier row.
        holder.weight_history_delete_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new BaseDialog(context)
                        .setTitle(context.getString(R.string.delete))
                        .addView().addView()
                        .addContentText(context.getString(R.string.delete_data))
                        .addView().addView()
                        .setButton(context.getString(android.R.string.ok), new BaseDialog.OnAddContentViewClickListener() {
                            @Override
                            public void onClick(View view, BaseDialog dialog) {
                                SendDataObject sendObj = new SendDataObject();
                                sendObj.ownerId = owner_ID;
                                sendObj.propId = mDatas.get(position).id;
                                // The removal request is sent with no callback, and the local
                                // removal below follows straight away.
                                DownloadTask.getInstance().removeProp(context, sendObj, null);

                                dialog.dismiss();
                                // The list shrinks before the notify calls, so the item count
                                // matches what RecyclerView is told; rebinding the whole range
                                // then refreshes the shifted rows.
                                mDatas.remove(position);
                                notifyItemRemoved(position);
                                notifyItemRangeChanged(0, mDatas.size());

                                if (onItemDeleteClickLitener != null){
                                    // Worked example: deleting the top row of weights [72, 70, 68]
                                    // leaves [70, 68], so 70 is reported; an emptied list reports
                                    // 0.
                                    int updateWeight = 0;
                                    if (mDatas.size() > 0) {
                                        switch (type) {
                                            case 0:
                                                updateWeight = mDatas.get(0).weight;
                                                break;
                                            case 1:
                                                updateWeight = mDatas.get(0).bodyFatWeight;
                                                break;
                                            case 2:
                                                updateWeight = mDatas.get(0).muscleWeight;
                                                break;
                                            case 3:
                                                updateWeight = mDatas.get(0).bodyFat;
                                                break;
                                        }
                                        onItemDeleteClickLitener.onItemDelete(updateWeight);
                                    }else {
                                        onItemDeleteClickLitener.onItemDelete(updateWeight);
                                    }
                                }
                            }
                        })
                        .addButton2(context.getString(android.R.string.cancel), new BaseDialog.OnAddContentViewClickListener() {
                            @Override
                            public void onClick(View view, BaseDialog dialog) {
                                dialog.dismiss();
                            }
                        })
                        .show();
            }
        });
    }

    /**
     * Replaces the list reference and announces a full change.
     */
    public void setData(List<WeightHistory> mDa){
        this.mDatas = mDa;
        notifyDataSetChanged();
    }

    public interface OnItemDeleteClickLitener {
        void onItemDelete(int weight);
    }

    public void setOnItemDeleteClickLitener(OnItemDeleteClickLitener onItemDeleteClickLitener){
        this.onItemDeleteClickLitener = onItemDeleteClickLitener;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        TextView weight_history_tv;
        TextView weight_history_date_tv;
        TextView weight_history_delete_tv;

        public ViewHolder(View view) {
            super(view);
        }
    }
}
