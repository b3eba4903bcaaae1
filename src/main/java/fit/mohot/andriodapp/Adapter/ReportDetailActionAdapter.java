/*
 * Lists the actions of a report, each with its image, name and a summary of its calWeight plus
 * that value's share of a total. The total is given once to the constructor and is not changed by
 * setData or addData. In metric mode calWeight is shown as kilograms; otherwise it is converted
 * with Helper.kgToLb. The percentage is always computed from the unconverted value, so it is the
 * same in both systems. A row tap is reported through the optional listener with the position and
 * its ReportActionData.
 */
package fit.mohot.andriodapp.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.view.SimpleDraweeView;

import fit.mohot.andriodapp.R;
import fit.mohot.andriodapp.View.CheckableLinearLayout;
import fit.mohot.andriodapp.model.ReportActionData;
import fit.mohot.andriodapp.util.Helper;

import java.text.DecimalFormat;
import java.util.List;

public class ReportDetailActionAdapter extends RecyclerView.Adapter<ReportDetailActionAdapter.ViewHolder> {

    private List<ReportActionData> mDatas;
    private LayoutInflater mInflater;
    private Context context;
    private OnItemClickLitener onItemClickLitener;
    /**
     * The denominator for every row's percentage; it must be nonzero for a meaningful share.
     */
    private int total;

    public ReportDetailActionAdapter(Context context, List<ReportActionData> mDatas, int total) {
        this.context = context;
        mInflater = LayoutInflater.from(context);
        this.mDatas = mDatas;
        this.total = total;
    }

    //复写3个方法，一个获取Item的个数，一个用于创建ViewHolder，一个用于对ViewHolder进行赋值
    @Override
    public int getItemCount() {
        return mDatas != null ? mDatas.size() : 0;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.item_action_base_list, parent,
                false);
        ViewHolder holder = new ViewHolder(view);

        holder.imageview = view
                .findViewById(R.id.imageview);

        holder.list_item = view
                .findViewById(R.id.list_item);

        holder.title = view.findViewById(R.id.title);

        holder.actionSummary_TV = view.findViewById(R.id.actionSummary_TV);

        holder.view = view.findViewById(R.id.view);

        return holder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {

        holder.imageview.setImageURI(mDatas.get(position).actImageUrl);

        holder.title.setText(mDatas.get(position).actionName);

        StringBuilder stringBuilder = new StringBuilder();

        // A leading space separates the summary from whatever sits before it in the layout.
        stringBuilder.append(" ");

        // The number is grouped with no decimals, and the share uses "###.#". For example,
        // calWeight 2500 with total 10000 gives 2500*100/10000 = 25, shown as " 2,500 kg (25%)"
        // with the unit text from the resource.
        if (Helper.userSystemIsMetricSystem()){
            stringBuilder.append(new DecimalFormat("###,###,###").format(mDatas.get(position).calWeight));
            stringBuilder.append(" ");
            // An empty format argument is passed so that only the resource's unit text, without a
            // number, is appended.
            stringBuilder.append(context.getString(R.string.kg,""));
            stringBuilder.append(" (");
            stringBuilder.append(new DecimalFormat("###.#").format(mDatas.get(position).calWeight*100/total));
            stringBuilder.append("%)");
        }else {
            // calWeight is treated as kilograms, so only this branch converts the displayed
            // amount.
            stringBuilder.append(new DecimalFormat("###,###,###").format(Helper.kgToLb(mDatas.get(position).calWeight)));
            stringBuilder.append(" ");
            stringBuilder.append(context.getString(R.string.lb,""));
            stringBuilder.append(" (");
            stringBuilder.append(new DecimalFormat("###.#").format(mDatas.get(position).calWeight*100/total));
            stringBuilder.append("%)");
        }

        if (onItemClickLitener != null) {
            // The listener is attached to the inner view, not to list_item, and only when a
            // listener was set before binding.
            holder.view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onItemClickLitener.onItemClick(position, mDatas.get(position));
                }
            });
        }

        holder.actionSummary_TV.setText(stringBuilder.toString());
    }

    /**
     * Replaces the list reference and announces a full change.
     */
    public void setData(List<ReportActionData> mDatas) {
        this.mDatas = mDatas;
        notifyDataSetChanged();
    }

    /**
     * Appends into the current list object, so mDatas must be non-null and modifiable. Callers
     * that still hold that list see the added items too.
     */
    public void addData(List<ReportActionData> actionDatas) {
        mDatas.addAll(actionDatas);
        notifyDataSetChanged();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        SimpleDraweeView imageview;
        CheckableLinearLayout list_item;
        TextView actionSummary_TV;
        View view;
        TextView title;

        public ViewHolder(View arg0) {
            super(arg0);
        }
    }

    /**
     * item点击时的监听事件
     *
     * @param onItemClickLitener
     */
    public void setOnItemClickLitener(OnItemClickLitener onItemClickLitener) {
        this.onItemClickLitener = onItemClickLitener;
    }

    public interface OnItemClickLitener {
        void onItemClick(int position, ReportActionData reportActionData);
    }

}
