/*
 * A RecyclerView adapter that shows keyword tags as a list of text rows and narrows that list by a
 * typed search string. It keeps two lists. mDatas is the full set, and filterData is what is
 * shown. getItemCount, onBindViewHolder and the click callback all read filterData. The filter
 * reads mDatas and, once it finishes, replaces filterData. setData and addData point filterData
 * back at the full list, so any active filter is cleared. A click on a row hands that row's tag
 * text to the registered FilterDataClickLitener.
 */
package fit.mohot.andriodapp.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import fit.mohot.andriodapp.R;

import java.util.ArrayList;
import java.util.List;

public class TagKeyWordAdapter extends RecyclerView.Adapter<TagKeyWordAdapter.ViewHolder> implements Filterable {


    private Context context;
    private LayoutInflater mInflater;
    private List<String> mDatas;
    private List<String> filterData;
    private FilterDataClickLitener filterDataClickLitener;
    private UserFilter userFilter;
    private String buttonText;

    public TagKeyWordAdapter(Context context, List<String> mDatas) {
        this.context = context;
        mInflater = LayoutInflater.from(context);
        this.mDatas = mDatas;
        // Until the filter runs, the shown list is the same object as the full list.
        filterData = mDatas;

    }

    @Override
    public int getItemCount() {
        return filterData != null ? filterData.size() : 0;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.item_tag_key_word
                , parent, false);
        ViewHolder holder = new ViewHolder(view);
        holder.keyword_tv = view.findViewById(R.id.keyword_tv);
        return holder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Rows are bound from the filtered list, so a position here is an index into filterData,
        // not mDatas.
        holder.keyword_tv.setText(filterData.get(position));
        // The click handler is only attached if a listener was registered before this row was
        // bound. Registering later affects only rows bound after that.
        if (filterDataClickLitener != null) {
            holder.keyword_tv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    filterDataClickLitener.itemClick(filterData.get(position));
                }
            });
        }
    }

    public void setOnFilterDataClickLitener(FilterDataClickLitener filterDataClickLitener) {
        this.filterDataClickLitener = filterDataClickLitener;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        TextView keyword_tv;

        public ViewHolder(View arg0) {
            super(arg0);
        }

    }

    public void setData(List<String> mDatas) {
        this.mDatas = mDatas;
        filterData = mDatas;
        // Redraws every row, since the row count may change.
        notifyDataSetChanged();
    }

    public void addData(List<String> addDatas) {
        // The new items are appended to the list object held as mDatas, which is the list handed
        // in through the constructor or setData. The caller's list grows too.
        mDatas.addAll(addDatas);
        filterData = mDatas;
        notifyDataSetChanged();
    }

    @Override
    public Filter getFilter() {
        // A single filter instance is created lazily and reused on every call.
        if (userFilter == null) {
            userFilter = new UserFilter();
        }
        return userFilter;
    }

    public interface FilterDataClickLitener {
        void itemClick(String tag);
    }

    private class UserFilter extends Filter {
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults filterResults = new FilterResults();
            List<String> tempList = new ArrayList<>();
            filterResults.count = 0;
            // For any non-empty constraint, rows are kept whose text contains it, ignoring case.
            // For example, "Sq" keeps "Back Squat" but not "Bench". An empty constraint returns
            // the full list itself, with count left at 0.
            if (!"".contentEquals(constraint)) {

                List<String> temp = mDatas;
                int allSize = temp.size();
                for (int i = 0; i < allSize; i++) {
                    String aC = temp.get(i);
                    if (aC.toLowerCase().contains(constraint.toString().toLowerCase())) {
                        tempList.add((temp.get(i)));
                    }
                }
                filterResults.count = tempList.size();
            }
            else{
                tempList = mDatas;
            }
            filterResults.values = tempList;
            return filterResults;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {

            // The Filter framework delivers these results after performFiltering has finished.
            // Swapping filterData and notifying redraws the list with only the matches.
            filterData = (List<String>) results.values;
            notifyDataSetChanged();
        }
    }


    public void setButtonText(String buttonText) {
        this.buttonText = buttonText;
    }
}
