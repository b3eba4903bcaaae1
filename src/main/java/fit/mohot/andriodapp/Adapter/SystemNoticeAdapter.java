/*
 * Shows notices with the related user's avatar, the notice body and its creation date. A tap on a
 * row is forwarded with its position and notice. setData replaces the list and addData extends it,
 * and both redraw every row.
 */
package fit.mohot.andriodapp.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.view.SimpleDraweeView;

import fit.mohot.andriodapp.R;
import fit.mohot.andriodapp.model.NotifsData;
import fit.mohot.andriodapp.util.Helper;

import java.util.List;

public class SystemNoticeAdapter extends RecyclerView.Adapter<SystemNoticeAdapter.ViewHolder> {

    private List<NotifsData> mDatas;
    private LayoutInflater mInflater;
    private OnItemClickLitener onItemClickLitener;
    /**
     * The item listener is called only while this is true. It starts true.
     */
    private boolean enable = true;


    public SystemNoticeAdapter(Context context, List<NotifsData> datas) {
        mInflater = LayoutInflater.from(context);
        mDatas = datas;

    }



    @Override
    public int getItemCount() {
        return mDatas != null ? mDatas.size() : 0;
    }


    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = mInflater.inflate(R.layout.item_system_notice_list, viewGroup,
                false);
        ViewHolder viewHolder = new ViewHolder(view);
        viewHolder.user_civ = view.findViewById(R.id.user_civ);
        viewHolder.list_item = view.findViewById(R.id.list_item);
        viewHolder.notice_type_tv = view.findViewById(R.id.notice_type_tv);
        viewHolder.notice_date_tv = view.findViewById(R.id.notice_date_tv);
        return viewHolder;
    }


    @Override
    public void onBindViewHolder(final ViewHolder viewHolder, final int position) {
        // Every notice must carry a non-null userData, because its imageUrl is read directly.
        viewHolder.user_civ.setImageURI(mDatas.get(position).userData.imageUrl);
        viewHolder.notice_type_tv.setText(mDatas.get(position).body);
        // The createDTUTC value and the "yyyy-MM-dd" pattern are passed to Helper.getDTUTC to
        // produce the date text.
        viewHolder.notice_date_tv.setText(Helper.getDTUTC("yyyy-MM-dd", mDatas.get(position).createDTUTC));
        // The listener is set on the list_item layout rather than the row root. It reads mDatas at
        // click time, using the position from this bind.
        viewHolder.list_item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onItemClickLitener != null && enable) {
                    onItemClickLitener.onItemClick(position, mDatas.get(position));
                }

            }
        });
    }

    public void setOnItemClickLitener(OnItemClickLitener o) {
        this.onItemClickLitener = o;
    }

    public void setData(List<NotifsData> datas) {
        mDatas = datas;
        notifyDataSetChanged();
    }

    /**
     * Appends in place to the current list, so that list must be non-null and mutable.
     */
    public void addData(List<NotifsData> datas) {
        mDatas.addAll(datas);
        notifyDataSetChanged();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        SimpleDraweeView user_civ;
        RelativeLayout list_item;
        TextView notice_type_tv;
        TextView notice_date_tv;

        public ViewHolder(View view) {
            super(view);
        }

    }


    public interface OnItemClickLitener {
        void onItemClick(int position, NotifsData n);
    }
}
