/*
 * Shows a list of ActionGroup rows (image, name and summary) in a RecyclerView and reports taps on
 * a row to one registered listener. The adapter reads the list it was given by reference. setData
 * swaps that list, while addData appends into it, and each triggers a full refresh.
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
import fit.mohot.andriodapp.model.ActionGroup;

import java.util.List;

public class ActionBaseAdapter extends RecyclerView.Adapter<ActionBaseAdapter.ViewHolder>{
    /**
     * Gates click delivery: a tap is forwarded only while this is true and a listener is set.
     */
    private boolean enable=true;
    private OnItemClickLitener onItemClickLitener;
    public interface OnItemClickLitener {
        void onItemClick(int position, ActionGroup action);
    }
    private LayoutInflater mInflater;
    private List<ActionGroup> mDatas;

    public ActionBaseAdapter(Context context, List<ActionGroup> datas) {
        mInflater = LayoutInflater.from(context);
        mDatas = datas;
    }
    @Override
    public int getItemCount() {
        // A null list counts as empty, so the adapter can be built before data arrives.
        return mDatas!=null?mDatas.size():0;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Each child view is looked up once here, so binding only assigns values.
        View view = mInflater.inflate(R.layout.item_action_base_list, parent, false);
        ViewHolder holder = new ViewHolder(view);
        holder.imageview=view.findViewById(R.id.imageview);
        holder.list_item=(CheckableLinearLayout)view.findViewById(R.id.list_item);
        holder.title=(TextView) view.findViewById(R.id.title);
        holder.actionSummary_TV=view.findViewById(R.id.actionSummary_TV);
        return holder;
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {

        holder.imageview.setImageURI(mDatas.get(position).actImageUrl);
        holder.title.setText(mDatas.get(position).actionName);
        holder.actionSummary_TV.setText(mDatas.get(position).actionSummary);
        // Taps anywhere on the row's list_item layout go through this listener, which passes the
        // bound position and the item at that index. Nothing is reported when no listener is
        // registered.
        holder.list_item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (onItemClickLitener != null&&enable) {
                    onItemClickLitener.onItemClick(position, mDatas.get(position));
                }
            }
        });
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        SimpleDraweeView imageview;
        TextView title;
        TextView actionSummary_TV;
        CheckableLinearLayout list_item;
        public ViewHolder(View itemView) {
            super(itemView);
        }
    }
    public void setOnItemClickLitener(OnItemClickLitener onItemClickLitener) {
        this.onItemClickLitener = onItemClickLitener;
    }
    public void setData(List<ActionGroup> _data){
        // Replaces the held list reference outright and announces a full change.
        mDatas = _data;
        notifyDataSetChanged();
    }
    public void addData(List<ActionGroup> _data){
        // Appends into whatever list is currently held, so that list must be non-null and
        // modifiable, and the caller's own list grows too.
        mDatas.addAll( _data);
        notifyDataSetChanged();
    }


}
