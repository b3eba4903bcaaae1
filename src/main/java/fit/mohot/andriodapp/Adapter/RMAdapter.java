/*
 * Supplies a RecyclerView with one row per weight in mDatas. Each row shows a label built from its
 * position ("1 RM", "2 RM", …), a percentage read from the parallel data array at the same index,
 * and the weight with a kg or lb unit picked from the user's unit setting. mDatas and data are
 * indexed together, so data needs at least as many entries as mDatas. resetData replaces only the
 * weight list; the percentage array stays as given to the constructor.
 */
package fit.mohot.andriodapp.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import fit.mohot.andriodapp.R;
import fit.mohot.andriodapp.util.Helper;

import java.text.DecimalFormat;
import java.util.List;

public class RMAdapter extends RecyclerView.Adapter<RMAdapter.ViewHolder> {

    private List<Double> mDatas;
    private LayoutInflater mInflater;
    private Context context;
    /**
     * Fractions indexed in step with mDatas and multiplied by 100 for display, e.g. 0.95 shows "(
     * 95 %)".
     */
    private double[] data;

    @Override
    public int getItemCount() {
        // The row count follows mDatas alone; data is never checked against it.
        return mDatas != null ? mDatas.size() : 0;
    }

    public RMAdapter(Context context, List<Double> mDatas, double[] data) {
        this.context = context;
        this.data = data;
        mInflater = LayoutInflater.from(context);
        this.mDatas = mDatas;
    }

    @Override
    public RMAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.item_rm_data, parent,
                false);

        ViewHolder holder = new ViewHolder(view);


        holder.rm_tv = (TextView) view
                .findViewById(R.id.rm_tv);

        holder.weight_tv = (TextView) view
                .findViewById(R.id.weight_tv);

        holder.data_tv = (TextView) view
                .findViewById(R.id.data_tv);

        return holder;
    }

    @Override
    public void onBindViewHolder(RMAdapter.ViewHolder holder, int position) {

        // The label counts from one, so position 0 reads "1 RM".
        holder.rm_tv.setText(new DecimalFormat("##").format(position+1)+" RM");

        // "###" rounds to a whole number with DecimalFormat's default half-even mode, e.g. 0.875
        // gives 87.5, shown as "88".
        holder.data_tv.setText( "( "+new DecimalFormat("###").format(data[position]*100)+" %)");

        // Only the unit text changes here; the number is not converted, so mDatas must already be
        // in the user's unit. The trailing space in the pattern is a literal suffix, e.g. 1234.56
        // formats as "1,234.6 ".
        if (Helper.userSystemIsMetricSystem()){
            holder.weight_tv.setText(context.getString(R.string.kg,new DecimalFormat("###,###.# ").format(mDatas.get(position))));
        }else {
            holder.weight_tv.setText(context.getString(R.string.lb,new DecimalFormat("###,###.# ").format(mDatas.get(position))));
        }
    }

    /**
     * Takes the new list as given and redraws every row.
     */
    public void resetData(List<Double> mDatas) {
        this.mDatas = mDatas;
        notifyDataSetChanged();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        TextView rm_tv, weight_tv, data_tv;

        public ViewHolder(View arg0) {
            super(arg0);
        }

    }
}
