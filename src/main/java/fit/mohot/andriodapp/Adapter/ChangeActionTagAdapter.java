/*
 * Lists action tags, each with a colored tag icon and a name, and reports taps on the icon or the
 * name by row position. Tags that have neither a name nor a color are removed before display, both
 * in the constructor and in setData. They are deleted from the passed list itself. A static
 * TagFilter copies the rows it was created with and matches names case-insensitively. It writes
 * its result into the adapter's filterData only when that list is non-null.
 */
package fit.mohot.andriodapp.Adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import fit.mohot.andriodapp.R;
import fit.mohot.andriodapp.model.Tag;
import fit.mohot.andriodapp.util.Helper;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class ChangeActionTagAdapter extends RecyclerView.Adapter<ChangeActionTagAdapter.ViewHolder> implements Filterable {

    /**
     * 加载数据类
     */
    private LayoutInflater mInflater;
    /**
     * 更新的数据
     */
    private List<Tag> mDatas;
    /**
     * Target list the filter copies its results into; publishResults skips the update when it is
     * null.
     */
    private List<Tag> filterData;
    /**
     * 监听器
     */
    private OnItemClickLitener mOnItemClickLitener;
    /**
     * Created on the first getFilter call and then reused.
     */
    private TagFilter tagFilter;
    private Context context;


    public ChangeActionTagAdapter(Context context, List<Tag> infos) {
        this.context=context;
        mInflater = LayoutInflater.from(context);
        // Iterator removal lets entries be dropped while walking the list, and it changes the
        // caller's list in place. For example, a tag with an empty name and color 0 is removed,
        // while one with an empty name but color 2 stays.
        Iterator<Tag> t = infos.iterator();
        while (t.hasNext()){
            Tag tag = t.next();
            if(TextUtils.isEmpty(tag.tagName) && tag.tagColor == 0){
                t.remove();
            }
        }
        this.mDatas = infos;
    }

    @Override
    public int getItemCount() {
        return mDatas!=null?mDatas.size():0;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = mInflater.inflate(R.layout.item_tag_edit, parent, false);
        ViewHolder viewHolder = new ViewHolder(view);


        viewHolder.mImg = (ImageView) view.findViewById(R.id.tag_IV);

        viewHolder.mViewSwitcher = (ViewSwitcher) view.findViewById(R.id.viewSwitch);


        viewHolder.mTxt = (TextView) viewHolder.mViewSwitcher.findViewById(R.id.tag_name_TV);

        viewHolder.buttonIV= (ImageView) view.findViewById(R.id.buttonIV);

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        if(mDatas.get(position).tagColor != 0){
            // The color is found by a resource name built from the tag number; for example,
            // tagColor 3 resolves the color resource named classColor3 in this package. That color
            // and the decoded tag drawable go to Helper.drawBg4Bitmap, and the returned bitmap is
            // shown.
            int color = ContextCompat.getColor(context, context.getResources().getIdentifier("classColor" + mDatas.get(position).tagColor, "color", context.getPackageName()));
            Bitmap bg = Helper.drawBg4Bitmap(color, BitmapFactory.decodeResource(context.getResources(), R.drawable.tag));
            holder.mImg.setImageBitmap(bg);
        } else {
            // Clearing the image matters for recycled holders, which may still show the previous
            // row's tag icon.
            holder.mImg.setImageDrawable(null);
        }
        // The action button in the item layout is hidden on every row of this list.
        holder.buttonIV.setVisibility(View.GONE);

        holder.mTxt.setText(mDatas.get(position).tagName);
        // One listener serves both the name and the icon, so either tap reports the same position.
        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnItemClickLitener != null) {
                    mOnItemClickLitener.onItemClick(v, position);
                }
            }
        };
        holder.mTxt.setOnClickListener(onClickListener);
        holder.mImg.setOnClickListener(onClickListener);

    }

    public void setOnItemClickLitener(OnItemClickLitener mOnItemClickLitener) {
        this.mOnItemClickLitener = mOnItemClickLitener;
    }

    /**
     * Returns the adapter's own list reference, after tags with no name and no color were removed.
     */
    public List<Tag> getDatas() {
        return mDatas;
    }

    public void setData(List<Tag> infos) {
        Iterator<Tag> t = infos.iterator();
        while (t.hasNext()){
            Tag tag = t.next();
            if(TextUtils.isEmpty(tag.tagName) && tag.tagColor == 0){
                t.remove();
            }
        }
        mDatas=infos;
        notifyDataSetChanged();
    }


    @Override
    public Filter getFilter() {
        if (tagFilter == null) {
            // The filter receives the rows present at this first call and copies them, so later
            // setData calls do not change what it filters.
            tagFilter = new TagFilter(this, mDatas);
        }
        return tagFilter;
    }

    /**
     * 内部类用于过滤项目
     */
    private static class TagFilter extends Filter {
        private final ChangeActionTagAdapter adapter;

        private final List<Tag> originalList;

        /**
         * Reused for every filtering pass and cleared at its start, so results from an earlier
         * pass do not carry over.
         */
        private final List<Tag> filteredList;

        private TagFilter(final ChangeActionTagAdapter actionGroupAdapter, final List<Tag> originalList) {
            super();
            this.adapter = actionGroupAdapter;
            // Copied into a new list so the filter keeps its own snapshot, independent of the
            // adapter's list.
            this.originalList = new LinkedList<>(originalList);
            this.filteredList = new ArrayList<>();
        }

        /**
         * 根据模型过滤
         * @param constraint
         * @return
         */
        @Override
        protected FilterResults performFiltering(final CharSequence constraint) {

            filteredList.clear();
            final FilterResults results = new FilterResults();
            // An empty constraint returns every original tag. Otherwise the text is lowercased and
            // trimmed; for example, " Run " becomes "run" and matches a tag named "Morning run".
            if (constraint.length() == 0) {
                filteredList.addAll(originalList);
            } else {
                final String filterPattern = constraint.toString().toLowerCase().trim();

                for (final Tag product : originalList) {
                    if (product.tagName.toLowerCase().contains(filterPattern)) {
                        filteredList.add(product);
                    }
                }
            }

            results.values = filteredList;
            results.count = filteredList.size();

            return results;
        }

        /**
         * 更新适配器
         * @param constraint
         * @param results
         */
        @Override
        protected void publishResults(final CharSequence constraint, final FilterResults results) {
            // Results replace the contents of filterData rather than the reference, so the adapter
            // keeps the same list object.
            if(adapter.filterData != null)
            {
                adapter.filterData.clear();
                adapter.filterData.addAll((ArrayList)results.values);
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * item覆写接口
     */
    public interface OnItemClickLitener {
        void onItemClick(View view, int position);
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        ImageView mImg,buttonIV;

        ViewSwitcher mViewSwitcher;

        TextView mTxt;

        public ViewHolder(View arg0) {
            super(arg0);
        }
    }
}
