/*
 * Shows notification rows, each with the sender's avatar, an optional share image, a name, a
 * message chosen by notification type, and a date. A row tap and an avatar tap go to two separate
 * listener interfaces. setData swaps in a new list; addData appends to the current one; both
 * redraw all rows. The enable flag decides whether a row tap is wired when a row is bound.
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

public class CourseNoticeAdapter extends RecyclerView.Adapter<CourseNoticeAdapter.ViewHolder> {

    /**
     * Starts true, so row taps work until setEnable(false) is called.
     */
    private boolean enable = true;

    private Context context;

    public static class ViewHolder extends RecyclerView.ViewHolder {
        SimpleDraweeView user_civ, titleImage;
        TextView user_name_tv, notice_type_tv, notice_date_tv;
        RelativeLayout list_item;
        View imageView_rl;

        /**
         * Views are not looked up here; onCreateViewHolder fills the fields right after
         * construction.
         */
        public ViewHolder(View itemView) {
            super(itemView);
        }
    }

    private LayoutInflater mInflater;
    private List<NotifsData> mDatas;
    private OnItemClickLitener onItemClickLitener;
    private OnUserIconClickLitener onUserIconClickLitener;

    public CourseNoticeAdapter(Context context, List<NotifsData> mDatas) {
        this.context = context;
        mInflater = LayoutInflater.from(context);
        this.mDatas = mDatas;

    }

    @Override
    public int getItemCount() {
        return mDatas != null ? mDatas.size() : 0;

    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated against the parent without attaching, so the row's layout params come from the
        // RecyclerView.
        View view =
                mInflater.inflate(R.layout.item_course_notice_data_list, parent, false);
        ViewHolder viewHolder = new ViewHolder(view);
        viewHolder.imageView_rl = view.findViewById(R.id.imageView_rl);
        viewHolder.user_civ = (SimpleDraweeView) view.findViewById(R.id.user_civ);
        viewHolder.titleImage = (SimpleDraweeView) view.findViewById(R.id.titleImage);
        viewHolder.list_item = (RelativeLayout) view.findViewById(R.id.list_item);
        viewHolder.user_name_tv = (TextView) view.findViewById(R.id.user_name_tv);
        viewHolder.notice_type_tv = (TextView) view.findViewById(R.id.notice_type_tv);
        viewHolder.notice_date_tv = (TextView) view.findViewById(R.id.notice_date_tv);
        return viewHolder;
    }

    // each item binding data
    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {


        holder.user_civ.setImageURI(mDatas.get(position).userData.imageUrl);

        // The share image is hidden when the payload has no image URL, so a recycled row does not
        // show an earlier image.
        if(!TextUtils.isEmpty(mDatas.get(position).payload.shareImageUrl)){
            holder.titleImage.setVisibility(View.VISIBLE);
            holder.titleImage.setImageURI(mDatas.get(position).payload.shareImageUrl);
        }else{
            holder.titleImage.setVisibility(View.GONE);
        }

        holder.user_name_tv.setText(mDatas.get(position).userData.userName);

        // The type is trimmed before matching, so " NOTIFY_WS_SIGNED " still picks the
        // notify_ws_signed string, filled with the payload's schedule date.
        if("NOTIFY_WS_SIGNED".equals(mDatas.get(position).type.trim())){
            holder.notice_type_tv.setText(context.getString(R.string.notify_ws_signed, mDatas.get(position).payload.scheduleDate));
        }else if ("NOTIFY_WSADD_HELPCOACH".equals(mDatas.get(position).type.trim())){
            // This case fills the string with the sender's userData name and the date; the other
            // comment cases use payload.userName.
            holder.notice_type_tv.setText(context.getString(R.string.notify_ws_add_hp,mDatas.get(position).userData.userName,  mDatas.get(position).payload.scheduleDate));
        }else if("NOTIFY_NEW_COMMENT".equals(mDatas.get(position).type.trim())){
            holder.notice_type_tv.setText(context.getString(R.string.notify_new_comment,mDatas.get(position).payload.userName, mDatas.get(position).payload.scheduleDate));
        }else if("NOTIFY_WS_NEWSELF".equals(mDatas.get(position).type.trim())){
            holder.notice_type_tv.setText(context.getString(R.string.notify_ws_newself,mDatas.get(position).payload.userName,mDatas.get(position).payload.scheduleDate));
        }else if ("NOTIFY_USER_COMMENT".equals(mDatas.get(position).type.trim())){
            holder.notice_type_tv.setText(context.getString(R.string.notify_user_comment, mDatas.get(position).payload.userName));
        }else if ("NOTIFY_WS_SIGNED_TOF".equals(mDatas.get(position).type.trim())){
            holder.notice_type_tv.setText(context.getString(R.string.notify_ws_signed_tof, mDatas.get(position).payload.scheduleDate));
        }else{
            // Types not listed above fall back to the notification's own title.
            holder.notice_type_tv.setText(mDatas.get(position).title);
        }

        // The creation time is formatted as year-month-day and placed into the R.string.at
        // template.
        holder.notice_date_tv.setText(context.getString(R.string.at,Helper.getDTUTC("yyyy-MM-dd", mDatas.get(position).createDTUTC)));

        // Clicks are wired only while enable is true and a listener is set; otherwise a recycled
        // row drops the listener of the row it showed. setEnable affects only rows bound after the
        // call.
        if (onItemClickLitener != null && enable) {
            holder.list_item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // position is the one captured at bind time, and the item is read from mDatas
                    // when the tap happens.
                    onItemClickLitener.onItemClick(position, mDatas.get(position));
                }
            });
        } else {
            holder.list_item.setOnClickListener(null);
        }
        if(onUserIconClickLitener != null){
            holder.imageView_rl.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Passes the sender id userIdFrom, not the avatar URL or the position.
                    onUserIconClickLitener.onItemClick(mDatas.get(position).userIdFrom);
                }
            });
        }
    }

    public interface OnItemClickLitener {
        void onItemClick(int position, NotifsData entriesDatas);
    }
    public interface OnUserIconClickLitener{
        void onItemClick(String userId);
    }

    public void setOnItemClickLitener(OnItemClickLitener onItemClickLitener) {
        this.onItemClickLitener = onItemClickLitener;
    }
    public void setOnUserIconClickLitener(OnUserIconClickLitener onUserIconClickLitener){
        this.onUserIconClickLitener = onUserIconClickLitener;
    }



    /**
     * Replaces the list reference and announces a full change.
     */
    public void setData(List<NotifsData> mDatas) {
        // Later addData calls append to this new list object.
        this.mDatas = mDatas;

        notifyDataSetChanged();

    }

    /**
     * Appends to the current list in place, so that list must be non-null and mutable; all rows
     * are redrawn, not just the added range.
     */
    public void addData(List<NotifsData> list) {
        mDatas.addAll(list);
        notifyDataSetChanged();

    }

    /**
     * Triggers no redraw; call setData or addData afterwards if rows already on screen must pick
     * up the change.
     */
    public void setEnable(boolean enable){
        this.enable = enable;
    }

}
