/*
 * Binds a list of notification records to a RecyclerView with a single row layout.
 * onCreateViewHolder looks up each row's views and stores them on the holder. onBindViewHolder
 * fills in the avatar, an optional share image, the user name, a message chosen by the record's
 * type, and the date. Row clicks go to an item listener gated by the enable flag, and taps on the
 * avatar area go to a user-icon listener with the sender's id. setData replaces the list and
 * addData appends to it, and both refresh every row.
 */
package fit.mohot.andriodapp.Adapter;

import android.content.Context;
import android.text.TextUtils;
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

public class NoticeDataAdapter  extends RecyclerView.Adapter<NoticeDataAdapter.ViewHolder> {
    private LayoutInflater mInflater;
    private List<NotifsData> mDatas;
    private Context context;
    private OnItemClickLitener onItemClickLitener;
    private OnUserIconClickLitener onUserIconClickLitener;
    /**
     * Checked at click time, so turning it off blocks clicks on rows that are already bound.
     */
    private boolean enable = true;

    public NoticeDataAdapter(Context context, List<NotifsData> datas){
        super();
        this.context = context;
        mInflater = LayoutInflater.from(context);
        // The list is kept by reference and may be null until setData is called.
        this.mDatas = datas;
    }


    @Override
    public int getItemCount() {
        return mDatas != null ? mDatas.size() : 0;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = mInflater.inflate(R.layout.item_notice_data_list,parent,false);
        ViewHolder viewHolder = new ViewHolder(view);
        // The holder's constructor finds no views, so they are looked up here once per created row
        // and reused on every bind.
        viewHolder.user_civ = (SimpleDraweeView) view.findViewById(R.id.user_civ);
        viewHolder.titleImage = (SimpleDraweeView) view.findViewById(R.id.titleImage);
        viewHolder.list_item = (RelativeLayout) view.findViewById(R.id.list_item);
        viewHolder.user_name_tv = (TextView) view.findViewById(R.id.user_name_tv);
        viewHolder.notice_type_tv = (TextView) view.findViewById(R.id.notice_type_tv);
        viewHolder.notice_date_tv = (TextView) view.findViewById(R.id.notice_date_tv);
        viewHolder.imageView_rl = view.findViewById(R.id.imageView_rl);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {

        // Each record needs non-null userData, payload and type, since all are dereferenced
        // without checks.
        holder.user_civ.setImageURI(mDatas.get(position).userData.imageUrl);
        // The share image is hidden when there is no URL and made visible otherwise, so a recycled
        // row never keeps the wrong visibility.
        if(!TextUtils.isEmpty(mDatas.get(position).payload.shareImageUrl)) {
            holder.titleImage.setVisibility(View.VISIBLE);
            holder.titleImage.setImageURI(mDatas.get(position).payload.shareImageUrl);
        }
        else {
            holder.titleImage.setVisibility(View.GONE);
        }
        holder.user_name_tv.setText(mDatas.get(position).userData.userName);
        // The type is trimmed before comparing, so surrounding spaces still match. Each known type
        // fills its own format string from the payload or user data, and any other type falls back
        // to the record's title.
        if( "NOTIFY_WS_SIGNED".equals(mDatas.get(position).type.trim())){
            holder.notice_type_tv.setText( context.getString(R.string.notify_ws_signed, mDatas.get(position).payload.scheduleDate) );

        }else if( "NOTIFY_WSADD_HELPCOACH".equals(mDatas.get(position).type.trim())){
            // This type takes the name from userData, while the comment and newself types take it
            // from payload.
            holder.notice_type_tv.setText(context.getString(R.string.notify_ws_add_hp, mDatas.get(position).userData.userName, mDatas.get(position).payload.scheduleDate));
        }else if( "NOTIFY_NEW_COMMENT".equals(mDatas.get(position).type.trim())){
            holder.notice_type_tv.setText(context.getString(R.string.notify_new_comment,  mDatas.get(position).payload.userName, mDatas.get(position).payload.scheduleDate) );
        }else if( "NOTIFY_WS_NEWSELF".equals(mDatas.get(position).type.trim())){
            holder.notice_type_tv.setText(context.getString(R.string.notify_ws_newself,  mDatas.get(position).payload.userName, mDatas.get(position).payload.scheduleDate) );
        }else if( "NOTIFY_USER_COMMENT".equals(mDatas.get(position).type.trim())){
            holder.notice_type_tv.setText(context.getString(R.string.notify_user_comment,  mDatas.get(position).payload.userName) );
        }else if( "NOTIFY_WS_SIGNED_TOF".equals(mDatas.get(position).type.trim())){
            holder.notice_type_tv.setText(context.getString(R.string.notify_ws_signed_tof, mDatas.get(position).payload.scheduleDate) );
        }else {
            holder.notice_type_tv.setText(mDatas.get(position).title);
        }
        // The creation date, formatted yyyy-MM-dd by Helper, is placed into the "at" format
        // string.
        holder.notice_date_tv.setText(context.getString(R.string.at,Helper.getDTUTC("yyyy-MM-dd",mDatas.get(position).createDTUTC )));


        // position is fixed at bind time, so the callback gets the index this row had when it was
        // last bound.
        holder.list_item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (onItemClickLitener!=null && enable) {
                    onItemClickLitener.onItemClick(position, mDatas.get(position));
                }
            }
        });

        // The avatar listener is attached only if it is already set when the row is bound.
        if (onUserIconClickLitener!=null) {
            holder.imageView_rl.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onUserIconClickLitener.onItemClick(mDatas.get(position).userIdFrom );
                }
            });
        }
    }


    public static class ViewHolder extends RecyclerView.ViewHolder{
        SimpleDraweeView user_civ;
        SimpleDraweeView titleImage;
        RelativeLayout list_item;
        TextView user_name_tv;
        TextView notice_type_tv;
        TextView notice_date_tv;
        View imageView_rl;

        public ViewHolder(View itemView){
            super(itemView);

        }

    }

    public void setOnItemClickLitener(OnItemClickLitener onItemClickLitener) {
        this.onItemClickLitener = onItemClickLitener;
    }

    public interface OnItemClickLitener {
        void onItemClick(int position, NotifsData notifsData);
    }

    /**
     * Replaces the list reference and redraws all rows.
     */
    public void setData(List<NotifsData> notifsDataList) {
        this.mDatas = notifsDataList;
        this.notifyDataSetChanged();
    }

    /**
     * Appends into the current list, so mDatas must be non-null and modifiable. The caller's list
     * changes too, since it is the same object.
     */
    public void addData(List<NotifsData> notifsDataList) {
        this.mDatas.addAll(notifsDataList);
        this.notifyDataSetChanged();
    }

    public void setEnable(boolean enable) {
        this.enable = enable;
    }

    /**
     * Receives the id of the user the notification came from.
     */
    public interface OnUserIconClickLitener {
        void onItemClick( String userId);
    }

    public void setOnUserIconClickLitener(OnUserIconClickLitener onUserIconClickLitener) {
        this.onUserIconClickLitener = onUserIconClickLitener;
    }
}
