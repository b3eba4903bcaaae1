/*
 * Displays a list of actions with an image and two names per row, with the help icon hidden. Long
 * presses on a row report its view and position to one optional listener. resetData swaps in a new
 * list and redraws every row.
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
import fit.mohot.andriodapp.model.ActionGroup;

import java.util.List;

public class CommendListActionAdapter extends RecyclerView.Adapter<CommendListActionAdapter.ViewHolder> {
    /**
     * 加载数据类
     */
    private LayoutInflater mInflater;
    /**
     * 更新的数据 只显示，不用更新
     */
    private List<ActionGroup> mDatas;
    private OnItemLongClickLitener mOnItemLongClickLitener;

    public CommendListActionAdapter(Context context, List<ActionGroup> datas) {
        mInflater = LayoutInflater.from(context);
        this.mDatas = datas;
    }

    /**
     * Replaces the list reference, not its contents; a null list yields zero rows.
     */
    public void resetData(List<ActionGroup> datas){
        this.mDatas=datas;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return mDatas!=null?mDatas.size():0;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.item_commend_action_layout, parent, false);
        ViewHolder viewHolder = new ViewHolder(view);

        viewHolder.mImg = (SimpleDraweeView) view.findViewById(R.id.action_NIV);

        viewHolder.action_cname_TV = (TextView) view.findViewById(R.id.action_cname_TV);
        viewHolder.action_ename_TV = (TextView) view.findViewById(R.id.action_ename_TV);

        // The help icon from the item layout is hidden in this list.
        View mHelpIV = view.findViewById(R.id.help_NIV);
        mHelpIV.setVisibility(View.GONE);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {

        holder.mImg.setImageURI(mDatas.get(position).actImageUrl);
        holder.action_ename_TV.setVisibility(View.VISIBLE);
        holder.action_cname_TV.setText(mDatas.get(position).actionName);
        holder.action_ename_TV.setText(mDatas.get(position).actionNameEN);

        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (mOnItemLongClickLitener != null) {
                    mOnItemLongClickLitener.onItemLongClick(holder.itemView, position);
                }
                // Returning true consumes the long press even when no listener is set, so no
                // regular click follows it.
                return true;
            }
        });

    }

    /**
     * Package-private, so only classes in this package can register the listener.
     */
    void setOnItemLongClickLitener(OnItemLongClickLitener itemLongClickLitener) {
        this.mOnItemLongClickLitener = itemLongClickLitener;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        SimpleDraweeView mImg;

        TextView action_cname_TV, action_ename_TV;

        public ViewHolder(View arg0) {
            super(arg0);
        }
    }

    /**
     * item覆写接口
     */
    public interface OnItemLongClickLitener {
        void onItemLongClick(View view, int position);
    }
}
