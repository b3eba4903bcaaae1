/*
 * Binds notifications to RecyclerView rows that show the sender's avatar, name and title, with
 * agree and disagree buttons for request-like types. Taps are forwarded to two optional listeners
 * set by the host, and the adapter sends no request itself. The host changes the list through
 * setData, addData and removeData, each of which notifies the RecyclerView.
 */
package fit.mohot.andriodapp.Adapter;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.view.SimpleDraweeView;

import fit.mohot.andriodapp.R;
import fit.mohot.andriodapp.model.NotifsData;
import fit.mohot.andriodapp.model.UserData;

import java.util.List;

/**
 * 接受或邀請用戶 Adapter
 */
 
public class InviteFragmentAdapter extends RecyclerView.Adapter<InviteFragmentAdapter.ViewHolder>
{
    private LayoutInflater mInflater;
    /**
     * May be null, and getItemCount then reports 0; addData and getData need a non-null list.
     */
    private List<NotifsData> mDatas;
    private OnItemInviteButtonClickLitener onItemInviteButtonClickLitener;
    private OnItemImageViewClickLitener onItemImageViewClickLitener;


    public static class ViewHolder extends RecyclerView.ViewHolder
    {
        SimpleDraweeView user_civ;
        TextView agree_button;
        TextView disagree_button;
        TextView user_name_tv;
        TextView invite_type_tv;

        /**
         * The view fields are filled in onCreateViewHolder after construction.
         */
        public ViewHolder(View view)
        {
            super(view);
        }
    }

    public InviteFragmentAdapter(Context context,List<NotifsData> datas)
    {
        mInflater = LayoutInflater.from(context);
        mDatas = datas;
    }

    @Override
    public int getItemCount()
    {
        return (null != mDatas ? mDatas.size() : 0) ;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i)
    {
        // Inflated against the parent so its layout params apply, but not attached, because
        // RecyclerView attaches rows itself.
        View view = mInflater.inflate(R.layout.item_invite_list,
                viewGroup, false);
        ViewHolder viewHolder = new ViewHolder(view);
        viewHolder.user_civ = (SimpleDraweeView) view.findViewById(R.id.user_civ);
        viewHolder.agree_button = (TextView) view.findViewById(R.id.agree_button);
        viewHolder.disagree_button = (TextView) view.findViewById(R.id.disagree_button);
        viewHolder.user_name_tv = (TextView) view.findViewById(R.id.user_name_tv);
        viewHolder.invite_type_tv = (TextView) view.findViewById(R.id.invite_type_tv);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(final ViewHolder viewHolder, final int i)
    {
        // userData and type are used without null checks, so every item must carry both.
        final NotifsData data = mDatas.get(i);
        // A row without a title or an image clears the one it showed.
        if (!TextUtils.isEmpty(data.userData.imageUrl))
            viewHolder.user_civ.setImageURI(data.userData.imageUrl);
        else
            viewHolder.user_civ.setImageURI((Uri) null);
        viewHolder.user_name_tv.setText(data.userData.userName);
        if (!TextUtils.isEmpty(data.title))
            viewHolder.invite_type_tv.setText(data.title);
        else
            viewHolder.invite_type_tv.setText(null);

        // A substring match is used, so any type containing "REQUEST" or "RECOMMAND" shows the
        // buttons. Both branches set visibility explicitly, and shown buttons are enabled again,
        // because holders are recycled between rows.
        if (data.type.contains("REQUEST") || data.type.contains("RECOMMAND")) {
            viewHolder.agree_button.setVisibility(View.VISIBLE);
            viewHolder.disagree_button.setVisibility(View.VISIBLE);
            viewHolder.agree_button.setEnabled(true);
            viewHolder.disagree_button.setEnabled(true);
        } else {
            viewHolder.agree_button.setVisibility(View.GONE);
            viewHolder.disagree_button.setVisibility(View.GONE);
        }

        // A tap on the avatar forwards the sender's UserData and does nothing while no image
        // listener is set.
        viewHolder.user_civ.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != onItemImageViewClickLitener){
                    onItemImageViewClickLitener.onInviteButtonClick(v,data.userData);
                }
            }
        });


        // Both buttons are disabled before forwarding, so a row cannot be answered twice; the
        // listener gets both buttons so it can re-enable them. The position passed is the one
        // captured at bind time.
        viewHolder.agree_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                if (null != onItemInviteButtonClickLitener){
                    viewHolder.agree_button.setEnabled(false);
                    viewHolder.disagree_button.setEnabled(false);
                    onItemInviteButtonClickLitener.onInviteButtonClick(viewHolder.agree_button,viewHolder.disagree_button,i,data.userData,data.type,true);
                }
            }
        });

        // Same path as agree, with agree set to false.
        viewHolder.disagree_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                if (null != onItemInviteButtonClickLitener){
                    viewHolder.agree_button.setEnabled(false);
                    viewHolder.disagree_button.setEnabled(false);
                    onItemInviteButtonClickLitener.onInviteButtonClick(viewHolder.agree_button,viewHolder.disagree_button,i,data.userData,data.type,false);
                }
            }
        });
    }

    public void setOnItemInviteButtonClickLitener(OnItemInviteButtonClickLitener onItemInviteButtonClickLitener)
    {
        this.onItemInviteButtonClickLitener = onItemInviteButtonClickLitener;
    }

    public void setOnItemImageViewClickLitener(OnItemImageViewClickLitener onItemImageViewClickLitener)
    {
        this.onItemImageViewClickLitener = onItemImageViewClickLitener;
    }

    /**
     * Replaces the list reference and announces a full change.
     */
    public void setData(List<NotifsData> notifsData){
        mDatas = notifsData;
        notifyDataSetChanged();
    }

    /**
     * Appends to the current list object, which is the list the caller handed in.
     */
    public void addData(List<NotifsData> notifs){
        mDatas.addAll(notifs);
        notifyDataSetChanged();
    }

    public NotifsData getData(int position){
        return mDatas.get(position);
    }

    /**
     * Removes by index. The full range is then marked changed so every row rebinds and its click
     * listeners capture the new positions.
     */
    public void removeData(int position){
        mDatas.remove(position);
        notifyDataSetChanged();
        notifyItemRangeChanged(0,mDatas.size());
    }

    public interface OnItemInviteButtonClickLitener
    {
        /**
         * agree is true for the agree button and false for the disagree button.
         */
        void onInviteButtonClick(TextView agree_button,TextView disagree_button,int position,UserData userData,String fndsType,boolean agree);
    }

    public interface OnItemImageViewClickLitener
    {
        void onInviteButtonClick(View imageView,UserData userData);
    }

}
