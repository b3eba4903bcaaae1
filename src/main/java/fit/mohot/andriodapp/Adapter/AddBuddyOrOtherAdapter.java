/*
 * Shows users in a RecyclerView, each row with an avatar, a name, and either an invite button or a
 * common-friends label. It narrows the list by name through a Filter. Two list references are
 * kept: mDatas holds every user and filterData holds what is on screen. They start as the same
 * list, and the filter replaces filterData with a matching subset. Row clicks, invite clicks and
 * whether a filter result is empty are reported through three optional listeners registered with
 * the setters. setButtonShow and setButtonText do not refresh the list, so they only affect rows
 * bound after they are called.
 */
package fit.mohot.andriodapp.Adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.view.SimpleDraweeView;

import fit.mohot.andriodapp.R;
import fit.mohot.andriodapp.model.UserData;

import java.util.ArrayList;
import java.util.List;

public class AddBuddyOrOtherAdapter extends RecyclerView.Adapter<AddBuddyOrOtherAdapter.ViewHolder> implements Filterable {

    private LayoutInflater mInflater;

    /**
     * 更新的数据
     */
    private List<UserData> mDatas;
    /**
     * Rows currently displayed and read by getItemCount and binding; the same list as mDatas until
     * a filter result replaces it.
     */
    private List<UserData> filterData;

    private OnItemInviteButtonClickLitener onItemInviteButtonClickLitener;
    private OnItemImageViewClickLitener onItemImageViewClickLitener;
    private FilterDataClickLitener filterDataClickLitener;
    private Context context;

    /**
     * When false, rows hide the invite button and may show the common-friends label instead;
     * defaults to showing the button.
     */
    private boolean isButtonShow=true;

    private UserFilter userFilter;
    /**
     * Optional label for enabled invite buttons; a null or empty value falls back to the invite
     * string resource.
     */
    private String buttonText;
    public AddBuddyOrOtherAdapter(Context context, List<UserData> infos) {
        this.context=context;
        mInflater = LayoutInflater.from(context);
        this.mDatas = infos;
        filterData=infos;

    }

    @Override
    public int getItemCount() {
        // A null display list counts as zero rows rather than failing.
        return filterData!=null?filterData.size():0;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = mInflater.inflate(R.layout.item_add_buddy, parent, false);
        ViewHolder viewHolder = new ViewHolder(view);
        viewHolder.thisView=view;
        viewHolder.user_image =  view.findViewById(R.id.user_image);
        viewHolder.invite_bt = (Button) view.findViewById(R.id.invite_bt);
        viewHolder.user_name_tv= (TextView) view.findViewById(R.id.user_name_tv);
        viewHolder.common_friends_tv= (TextView) view.findViewById(R.id.common_friends_tv);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        holder.user_image.setImageURI(filterData.get(position).imageUrl);
        holder.user_name_tv.setText(filterData.get(position).userName);
        // Tapping the whole row passes the row view and the bound user to the image-view listener,
        // if one is set.
        holder.thisView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(onItemImageViewClickLitener != null)
                {
                    onItemImageViewClickLitener.onInviteButtonClick(view, filterData.get(position));
                }
            }
        });
        // Without the button, the common-friends label is shown only for users whose cf equals 1;
        // for example, cf 0 or cf 2 both hide it.
        if(!isButtonShow){
            holder.invite_bt.setVisibility(View.GONE);
            if(filterData.get(position).cf==1)
                holder.common_friends_tv.setVisibility(View.VISIBLE);
            else
                holder.common_friends_tv.setVisibility(View.GONE);
        }else{
            // wait == 1: already invited, button disabled
            if(filterData.get(position).wait==1){
                holder.invite_bt.setEnabled(false);
                holder.invite_bt.setText(context.getString(R.string.invited_by_name));
            }else{

                if(!TextUtils.isEmpty(buttonText)){
                    holder.invite_bt.setText(buttonText);
                }else{
                    holder.invite_bt.setText(context.getString(R.string.invite));
                }
                // Re-enabling is needed because a recycled holder may have been disabled while
                // bound to an invited user.
                holder.invite_bt.setEnabled(true);
                holder.invite_bt.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if(onItemInviteButtonClickLitener != null)
                        {
                            onItemInviteButtonClickLitener.onInviteButtonClick((Button) view, filterData.get(position));
                        }
                    }
                });
            }
        }

    }

    public void setOnItemInviteButtonClickLitener(OnItemInviteButtonClickLitener listener)
    {
        this.onItemInviteButtonClickLitener = listener;
    }

    public void setOnItemImageViewClickLitener(OnItemImageViewClickLitener listener)
    {
        this.onItemImageViewClickLitener = listener;
    }

    public void setOnFilterDataClickLitener(FilterDataClickLitener listener)
    {
        this.filterDataClickLitener = listener;
    }

    public void setData(List<UserData> infos) {
        mDatas=infos;
        filterData=infos;
        notifyDataSetChanged();
    }

    public void addData(List<UserData> infos) {
        // Appends into the current full list and then shows all of it, so any active filter result
        // is replaced.
        mDatas.addAll(infos);
        filterData=mDatas;
        notifyDataSetChanged();
    }


    @Override
    public Filter getFilter() {
        // One filter instance is created lazily and reused for every later call.
        if (userFilter == null) {
            userFilter = new UserFilter();
        }
        return userFilter;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        Button invite_bt;
        SimpleDraweeView user_image;
        View thisView;
        TextView user_name_tv,common_friends_tv;

        public ViewHolder(View arg0) {
            super(arg0);
        }
    }



    private class UserFilter extends Filter{

        @Override
        protected FilterResults performFiltering(CharSequence newText) {
            FilterResults filterResults = new FilterResults();
            List<UserData> filteredDataList = new ArrayList<>();
            filterResults.count = 0;
            // Empty text restores the full list. Otherwise each user is kept when its lowercased
            // name contains the lowercased text; for example, "an" keeps "Anna" and "Dan". In the
            // empty-text case the count stays at 0.
            if (!"".contentEquals(newText)) {
                int size = mDatas.size();
                for (int i= 0;i < size ;i ++) {
                    if(mDatas.get(i).userName.toLowerCase().contains(newText.toString().toLowerCase())) {
                        filteredDataList.add(mDatas.get(i));
                    }
                }
                filterResults.count = filteredDataList.size();
            } else {
                filteredDataList = mDatas;
            }
            filterResults.values = filteredDataList;
            return filterResults;
        }

        @Override
        protected void publishResults(CharSequence newText, FilterResults results) {
            // Runs on the main thread after filtering. The result becomes the displayed list, and
            // the listener is told whether that list is empty.
            filterData = (List)results.values;
            notifyDataSetChanged();

            if(filterDataClickLitener != null)
            {
                filterDataClickLitener.isNoData(filterData.size() == 0);
            }
        }
    }

    public interface OnItemInviteButtonClickLitener {
        void onInviteButtonClick(Button view , UserData userData);
    }

    public interface OnItemImageViewClickLitener{
        void onInviteButtonClick(View view , UserData userData);
    }

    public interface FilterDataClickLitener{
        void isNoData(boolean isVisibility);
    }

    public void setButtonShow(boolean buttonShow) {
        isButtonShow = buttonShow;
    }

    public void setButtonText(String buttonText) {
        this.buttonText = buttonText;
    }
}
