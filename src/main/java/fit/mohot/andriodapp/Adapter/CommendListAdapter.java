/*
 * Shows a list of comments, each row with the author's avatar, name, time, text, an optional link
 * preview card and a nested list of follow-up entries from the comment's moreAG list. The adapter
 * keeps a reference to the caller's list, so remove() changes that same list. Clicks lead to a
 * business card, a YouTube player or a web view, chosen per row. Long presses and edit taps are
 * handed to listeners, which must be set before rows are bound to take effect.
 */
package fit.mohot.andriodapp.Adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.view.SimpleDraweeView;

import fit.mohot.andriodapp.NorneTroApplication;
import fit.mohot.andriodapp.R;
import fit.mohot.andriodapp.View.MyLinearLayoutManager;
import fit.mohot.andriodapp.model.CommentData;
import fit.mohot.andriodapp.ui.PersonalInfo.BusinessCardActivity;
import fit.mohot.andriodapp.ui.WebView.WebViewActivity;
import fit.mohot.andriodapp.ui.WebView.YouTuBeActivity;
import fit.mohot.andriodapp.util.Helper;

import java.util.List;

public class CommendListAdapter extends RecyclerView.Adapter<CommendListAdapter.ViewHolder> {

    public interface OnItemLongClickLitener {
        void onItemLongClick(View view, int position);
    }

    public interface OnEditClickLitener {
        void onClick(CommentData cmdata);
    }

    private OnItemLongClickLitener mOnItemLongClickLitener;
    private OnEditClickLitener mOnEditClickLitener;
    /**
     * Used to inflate rows, create the nested layout managers and start activities, so it must be
     * able to start activities.
     */
    private Context context;
    private List<CommentData> mDatas;
    /**
     * Id of the guest book's owner; stays null with the two-argument constructor and is only
     * compared when isComeFormGuestBook is true.
     */
    private String ownerId;
    private boolean isComeFormGuestBook = false;
    /**
     * Replaced on every bind that has nested entries, so it holds the adapter of the most recently
     * bound row, not of any particular one.
     */
    private CommendListActionAdapter mAdapter;


    public CommendListAdapter(Context context, List<CommentData> mDatas) {
        this.context = context;
        this.mDatas = mDatas;
    }

    public CommendListAdapter(Context context, List<CommentData> mDatas, boolean isComeFormGuestBook, String ownerId) {
        this.context = context;
        this.isComeFormGuestBook = isComeFormGuestBook;
        this.ownerId = ownerId;
        this.mDatas = mDatas;
    }

    @Override
    public int getItemCount() {
        // A null list is shown as empty instead of throwing.
        return mDatas != null ? mDatas.size() : 0;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated without a parent, so the layout's root layout params are not applied.
        View view = View.inflate(context, R.layout.item_comment_list, null);
        final ViewHolder holder = new ViewHolder(view);
        // Each holder gets its own vertical layout manager once here; a RecyclerView cannot share
        // one, and the nested list needs one before an adapter is set in onBindViewHolder.
        MyLinearLayoutManager manager = new MyLinearLayoutManager(context);
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        holder.ac_list.setLayoutManager(manager);
        return holder;
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, final int position) {
        final CommentData cmdata = mDatas.get(position);
        String userImageUrl = cmdata.userImageUrl;
        viewHolder.mImg.setImageURI(userImageUrl);
        viewHolder.user_name_tv.setText(cmdata.userName);

        // The edit button appears only for comments written by the signed-in user; this uses the
        // user data held by NorneTroApplication.
        if (cmdata.ownerId.equals(NorneTroApplication.getUserData().userId)) {
            viewHolder.edit_tv.setVisibility(View.VISIBLE);
            // The edit tap is wired only if a listener was registered before binding.
            if (mOnEditClickLitener != null)
                viewHolder.edit_tv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mOnEditClickLitener.onClick(cmdata);
                    }
                });
        } else {
            viewHolder.edit_tv.setVisibility(View.GONE);
        }
        // In guest book mode the avatar opens the author's business card only for other people's
        // comments, not the signed-in user's or the book owner's; search_iv marks such avatars as
        // tappable.
        if (isComeFormGuestBook && !cmdata.ownerId.equals(NorneTroApplication.getUserData().userId) && !cmdata.ownerId.equals(ownerId)) {
            viewHolder.mImg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intentUserCenter = new Intent(context, BusinessCardActivity.class);
                    intentUserCenter.putExtra("BUSINESS_CARD_ID", cmdata.ownerId);
                    context.startActivity(intentUserCenter);
                }
            });
            viewHolder.search_iv.setVisibility(View.VISIBLE);
        } else {
            // Clearing the listener stops a recycled row from still opening the previous author's
            // card.
            viewHolder.mImg.setOnClickListener(null);
            viewHolder.search_iv.setVisibility(View.GONE);
        }
        viewHolder.commend_time_tv.setText(Helper.getDTUTC("yyyy-MM-dd HH:mm", cmdata.createDTUTC));
        if (cmdata.mediaObj != null && !TextUtils.isEmpty(cmdata.mediaObj.url)) {
            viewHolder.urlCard.setVisibility(View.VISIBLE);
            // The autolink mask applies to text set afterwards, so it is set here, before setText
            // at the end of the method; with a card shown, the URL is not linkified again inside
            // the comment text.
            viewHolder.commend_tv.setAutoLinkMask(0);
            viewHolder.url_text.setText(cmdata.mediaObj.url);
            if (!TextUtils.isEmpty(cmdata.mediaObj.title))
                viewHolder.url_title.setText(cmdata.mediaObj.title);
            else
                viewHolder.url_title.setText(" ");

            if (!TextUtils.isEmpty(cmdata.mediaObj.imageUrl)) {
                viewHolder.url_image.setVisibility(View.VISIBLE);
                viewHolder.url_image.setImageURI(cmdata.mediaObj.imageUrl);
            } else {
                viewHolder.url_image.setVisibility(View.GONE);
            }

            viewHolder.urlCard.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    String uri = cmdata.mediaObj.url;
                    if(uri.contains("youtu.be")){  //short youtube link
                        Intent intent = new Intent(context, YouTuBeActivity.class);
                        intent.putExtra("VIDEO_ID", Uri.parse(uri).getLastPathSegment());
                        context.startActivity(intent);
                    }else if(uri.contains("youtube")){  //full youtube link
                        Intent intent = new Intent(context, YouTuBeActivity.class);
                        intent.putExtra("VIDEO_ID", Uri.parse(uri).getQueryParameter("v"));
                        context.startActivity(intent);
                    }else{ //normal web
                        Intent intent = new Intent(context, WebViewActivity.class);
                        intent.putExtra("URL", uri);
                        context.startActivity(intent);
                    }
                }
            });
        } else {
            viewHolder.urlCard.setVisibility(View.GONE);
            viewHolder.commend_tv.setAutoLinkMask(Linkify.WEB_URLS | Linkify.EMAIL_ADDRESSES);       // 设置链接文本匹配模式
            viewHolder.commend_tv.setMovementMethod(LinkMovementMethod.getInstance());   // 设置点击响应
        }
        viewHolder.commend_tv.setText(cmdata.comment);

        if (cmdata.moreAG != null && cmdata.moreAG.size() > 0) {
            viewHolder.ac_list.setVisibility(View.VISIBLE);
            // A new nested adapter is created on every bind, so the nested list always shows the
            // current comment's entries.
            mAdapter = new CommendListActionAdapter(context, cmdata.moreAG);
            viewHolder.ac_list.setAdapter(mAdapter);
            if (mOnItemLongClickLitener != null)
                mAdapter.setOnItemLongClickLitener(new CommendListActionAdapter.OnItemLongClickLitener() {
                    @Override
                    public void onItemLongClick(View view, int position1) {
                        // A long press on a nested entry is reported as a long press on the outer
                        // row; position1 is ignored and the row's current adapter position is
                        // passed. NO_POSITION is skipped because it means the row is being removed
                        // or not yet laid out.
                        if (viewHolder.getAdapterPosition() != RecyclerView.NO_POSITION)
                            mOnItemLongClickLitener.onItemLongClick(viewHolder.itemView, viewHolder.getAdapterPosition());
                    }
                });
        } else {
            viewHolder.ac_list.setVisibility(View.GONE);
        }
        if (mOnItemLongClickLitener != null) {
            viewHolder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (viewHolder.getAdapterPosition() != RecyclerView.NO_POSITION)
                        mOnItemLongClickLitener.onItemLongClick(viewHolder.itemView, viewHolder.getAdapterPosition());
                    // Returning true consumes the press, so no ordinary click follows it.
                    return true;
                }
            });

            // The nested list gets the same handler, so a long press on its area also reports the
            // outer row.
            viewHolder.ac_list.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (viewHolder.getAdapterPosition() != RecyclerView.NO_POSITION)
                        mOnItemLongClickLitener.onItemLongClick(viewHolder.itemView, viewHolder.getAdapterPosition());
                    return true;
                }
            });
        }

    }


    public static class ViewHolder extends RecyclerView.ViewHolder {
        SimpleDraweeView mImg;
        TextView user_name_tv, commend_time_tv, commend_tv;
        RecyclerView ac_list;
        View urlCard, search_iv;
        TextView url_title, url_text;
        SimpleDraweeView url_image;

        TextView edit_tv;


        public ViewHolder(View itemView) {
            super(itemView);
            mImg = (SimpleDraweeView) itemView.findViewById(R.id.user_civ);
            user_name_tv = (TextView) itemView.findViewById(R.id.user_name_tv);
            commend_time_tv = (TextView) itemView.findViewById(R.id.commend_time_tv);
            commend_tv = (TextView) itemView.findViewById(R.id.commend_tv);
            url_image = (SimpleDraweeView) itemView.findViewById(R.id.url_image);
            url_text = (TextView) itemView.findViewById(R.id.url_text);
            url_title = (TextView) itemView.findViewById(R.id.url_title);
            urlCard = itemView.findViewById(R.id.urlCard);
            search_iv = itemView.findViewById(R.id.search_iv);
            ac_list = (RecyclerView) itemView.findViewById(R.id.ac_list);

            edit_tv = (TextView) itemView.findViewById(R.id.edit_tv);

        }
    }

    public void setOnItemLongClickLitener(OnItemLongClickLitener mOnItemLongClickLitener) {
        this.mOnItemLongClickLitener = mOnItemLongClickLitener;
    }

    public void setOnEditClickLitener(OnEditClickLitener mOnEditClickLitener) {
        this.mOnEditClickLitener = mOnEditClickLitener;
    }

    /**
     * Removes from the same list object the caller passed in, which must therefore be mutable,
     * then animates only that row's removal.
     */
    public void remove(int position) {
        mDatas.remove(position);
        notifyItemRemoved(position);
    }
}
