/*
 * Shows a list of users with an avatar, name, optional marker, delete button and check box, and
 * filters it by name. mDatas holds the full list and filterData holds the rows on screen.
 * UserFilter reads mDatas and swaps filterData for the matching subset. The delete button and
 * check box are shown only when their listeners are set. Listeners and button text are read during
 * binding, so set them before the list binds, or rebind afterwards.
 */
package fit.mohot.andriodapp.Adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.view.SimpleDraweeView;

import fit.mohot.andriodapp.R;
import fit.mohot.andriodapp.model.UserData;

import java.util.ArrayList;
import java.util.List;

public class SearchUserAdapter extends RecyclerView.Adapter<SearchUserAdapter.ViewHolder> implements Filterable {

    /**
     * The inflater is built once from the context and used for every row.
     */
    private LayoutInflater mInflater;
    private Context context;
    private List<UserData> mDatas;
    /**
     * The rows that getItemCount and onBindViewHolder read. After resetData or an empty filter,
     * this is the same list object as mDatas.
     */
    private List<UserData> filterData;
    private UserFilter userFilter;
    /**
     * Replaces the delete button's label when it is non-empty; otherwise the layout's own text
     * stays.
     */
    private String btText;
    private OnItemClickLitener mOnItemClickLitener;
    private OnDeleteItemClickLitener onDeleteItemClickLitener;
    private OnCheckBoxChageLitener onCheckBoxChageLitener;


    public SearchUserAdapter(Context context, List<UserData> datas) {
        this.context = context;
        mInflater = LayoutInflater.from(context);
        mDatas = datas;
        filterData  = mDatas;
    }


    /**
     * mDatas and filterData stay null here, so getItemCount returns 0 until resetData supplies a
     * list. Filtering or removeItem needs that list first.
     */
    public SearchUserAdapter(Context context) {
        this.context = context;
        mInflater = LayoutInflater.from(context);
    }

    /**
     * Both fields point at the same list, so any earlier filter result is discarded and every row
     * shows again.
     */
    public void resetData(List<UserData> datas) {
        mDatas = datas;
        filterData = datas;
        notifyDataSetChanged();
    }


    @Override
    public int getItemCount() {
        return filterData != null ? filterData.size() : 0;
    }


    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = mInflater.inflate(R.layout.item_search_user, viewGroup,
                false);
        ViewHolder viewHolder = new ViewHolder(view);
        viewHolder.mImg = view.findViewById(R.id.imageView);
        viewHolder.mTxt = view.findViewById(R.id.trainer_name_tv);
        viewHolder.fav_iv = view.findViewById(R.id.fav_iv);
        viewHolder.delete_bt = view.findViewById(R.id.delete_bt);
        viewHolder.fucking_check_box = view.findViewById(R.id.fucking_check_box);

        return viewHolder;
    }


    @Override
    public void onBindViewHolder(final ViewHolder viewHolder, final int position) {
        // Rows bind from filterData, not mDatas, so positions are positions within the current
        // filter result.
        viewHolder.mImg.setImageURI(filterData.get(position).imageUrl);
        viewHolder.mTxt.setText(filterData.get(position).userName);

        // With no item listener set, the row gets no click listener at all. The listener reads
        // filterData at click time, using the position captured by this bind.
        if (mOnItemClickLitener != null) {
            viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mOnItemClickLitener.onItemClick(viewHolder.itemView, position, filterData.get(position));
                }
            });
        }

        // Only the value 1 shows fav_iv; any other value hides it, so a recycled row never keeps
        // the icon from an earlier item.
        if (filterData.get(position).fav == 1) {
            viewHolder.fav_iv.setVisibility(View.VISIBLE);
        } else {
            viewHolder.fav_iv.setVisibility(View.GONE);
        }

        // A set delete listener both shows the button and handles its clicks; without one the
        // button is hidden.
        if (onDeleteItemClickLitener != null) {
            viewHolder.delete_bt.setVisibility(View.VISIBLE);
            if (!TextUtils.isEmpty(btText)) {
                viewHolder.delete_bt.setText(btText);
            }
            viewHolder.delete_bt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onDeleteItemClickLitener.onItemClick(viewHolder.itemView, position, filterData.get(position));
                }
            });
        } else {
            viewHolder.delete_bt.setVisibility(View.GONE);
        }

        if (onCheckBoxChageLitener != null) {
            viewHolder.fucking_check_box.setVisibility(View.VISIBLE);
            // The old listener is detached and the box is synced before the new listener is
            // attached, so syncing a recycled box reports nothing to the callback.
            viewHolder.fucking_check_box.setOnCheckedChangeListener(null);
            if(viewHolder.fucking_check_box.isChecked() != filterData.get(position).isCheck)
                viewHolder.fucking_check_box.setChecked(filterData.get(position).isCheck);
            viewHolder.fucking_check_box.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                    // The flag is written on the UserData object, which is shared with mDatas, so
                    // the tick survives a later filter or reset to the same objects.
                    filterData.get(position).isCheck = b;
                    onCheckBoxChageLitener.onCheckedChanged(filterData.get(position), b);
                }
            });
        } else {
            viewHolder.fucking_check_box.setVisibility(View.GONE);
        }

    }

    public void setOnItemClickLitener(OnItemClickLitener mOnItemClickLitener) {
        this.mOnItemClickLitener = mOnItemClickLitener;
    }

    public void setOnDeleteItemClickLitener(OnDeleteItemClickLitener onDeleteItemClickLitener) {
        this.onDeleteItemClickLitener = onDeleteItemClickLitener;
    }

    public void setOnCheckBoxChageLitener(OnCheckBoxChageLitener onCheckBoxChageLitener) {
        this.onCheckBoxChageLitener = onCheckBoxChageLitener;
    }

    public void setButtonText(String text) {
        this.btText = text;
    }

    /**
     * The item is removed from both lists. When filterData and mDatas are the same list, the
     * second remove finds nothing and returns false.
     */
    public void removeItem(UserData userData) {
        filterData.remove(userData);
        mDatas.remove(userData);
        notifyDataSetChanged();
        notifyItemRangeChanged(0, filterData.size());
    }


    /**
     * One UserFilter is created lazily and reused on later calls.
     */
    @Override
    public Filter getFilter() {
        if (userFilter == null) {
            userFilter = new UserFilter();
        }

        return userFilter;
    }

    private class UserFilter extends Filter {

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults filterResults = new FilterResults();
            List<UserData> list = new ArrayList<>();
            filterResults.count = 0;

            // The match is a case-insensitive substring test on userName. For example, "AN" keeps
            // "Daniel" and "anna" but drops "Bob".
            if (!"".contentEquals(constraint)) {
                for (int i = 0, l = mDatas.size(); i < l; i++) {
                    if (mDatas.get(i).userName.toLowerCase().contains(constraint.toString().toLowerCase())) {
                        list.add(mDatas.get(i));
                    }
                }
                filterResults.count = list.size();

            } else {
                // An empty constraint publishes mDatas itself rather than a copy, and count stays
                // 0.
                list = mDatas;
            }

            filterResults.values = list;

            return filterResults;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // Filter calls this on the main thread. Replacing filterData there keeps binding and
            // filtering from racing on the field.
            filterData = (List<UserData>) results.values;
            notifyDataSetChanged();
        }
    }

    /**
     * The view fields are filled once in onCreateViewHolder and reused on every bind of the
     * holder.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        SimpleDraweeView mImg;
        TextView mTxt;
        ImageView fav_iv;
        Button delete_bt;
        CheckBox fucking_check_box;

        public ViewHolder(View view) {
            super(view);
        }
    }

    public interface OnItemClickLitener {
        void onItemClick(View view, int position, UserData userData);
    }

    /**
     * Despite its name, this listener is triggered by the delete button, and setting it is what
     * makes that button visible.
     */
    public interface OnDeleteItemClickLitener {
        void onItemClick(View view, int position, UserData userData);
    }

    public interface OnCheckBoxChageLitener {
        void onCheckedChanged(UserData userData, boolean b);
    }
}
