/*
 * Feeds WorkSheet items to an Android list view as curriculum rows. Each call to getView inflates
 * item_curriculum_list and uses a ViewHolder to find its four views. The row shows the schedule
 * time and sheet type, the title and the note. The title is tinted by a colour resource chosen
 * from the sheet's colour code, and a finish bar appears for finished sheets. The adapter keeps a
 * reference to the list it is given.
 */
package fit.nornetro.androidapp.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import fit.nornetro.andriodapp.R;
import fit.nornetro.androidapp.model.WorkSheet;

import java.util.List;

public class CurrculumAdapter extends BaseAdapter {

    private Context context;
    private List<WorkSheet> mData;

    public CurrculumAdapter(Context context, List<WorkSheet> mData) {
        this.context = context;
        this.mData = mData;
    }

    @Override
    public int getCount() {
        // A null list counts as zero rows, so the other methods are never reached with a null
        // list.
        return mData != null ? mData.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return mData.get(position);
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * All four view lookups run once in the constructor, so a holder is only valid for the root
     * view it was built from.
     */
    public static class ViewHolder {
        public View rootView;
        public TextView time_and_type_TV;
        public TextView title_tv;
        public TextView memo_tv;
        public ImageView finish_bar_IV;

        public ViewHolder(View rootView) {
            this.rootView = rootView;
            this.time_and_type_TV = rootView.findViewById(R.id.time_and_type_TV);
            this.title_tv = rootView.findViewById(R.id.title_tv);
            this.memo_tv = rootView.findViewById(R.id.memo_tv);
            this.finish_bar_IV = rootView.findViewById(R.id.finish_bar_IV);

        }

    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        ViewHolder holder;
        // The incoming view is overwritten with a freshly inflated row on each call.
        view = View.inflate(context, R.layout.item_curriculum_list, null);
        holder = new ViewHolder(view);
        // Time and type share one TextView on two lines, for example "09:00\nGym".
        holder.time_and_type_TV.setText(mData.get(position).scheduleAt + "\n" + mData.get(position).workSheetType);
        holder.title_tv.setText(mData.get(position).title);
        holder.memo_tv.setText(mData.get(position).note);

        // A null or empty colour code skips the lookup and leaves the title's default background.
        if (!TextUtils.isEmpty(mData.get(position).color)) {
            // Color Like classColorY6
            String getColorName = "classColor" + mData.get(position).color;
            // The colour is looked up by name at runtime, so the code must match a colour resource
            // called classColor plus the code, e.g. "A1" needs classColorA1; an unknown code (e.g.
            // "0") keeps the layout's background.
            int colorId = context.getResources().getIdentifier(getColorName, "color", context.getPackageName());

            if (colorId != 0)
                holder.title_tv.setBackgroundColor(context.getResources().getColor(colorId));
        }

        // Only the value 1 shows the bar; any other value uses GONE, so the bar also gives up its
        // layout space.
        if (mData.get(position).finished == 1)
            holder.finish_bar_IV.setVisibility(View.VISIBLE);
        else
            holder.finish_bar_IV.setVisibility(View.GONE);

        return view;
    }
}
