/*
 * Feeds a list of ActionGroup items to an Android list view, one row per group. Each row is
 * inflated fresh from list_group_item_draggable and shows the group's two names plus an HTML
 * summary that Helper builds from the group's _actionDataFN entries. The adapter keeps a reference
 * to the list it is given, so later changes to that list appear once the view is refreshed.
 */
package fit.nornetro.androidapp.adapter;

import android.content.Context;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import fit.nornetro.andriodapp.R;
import fit.nornetro.androidapp.model.ActionGroup;
import fit.nornetro.androidapp.util.Helper;

import java.util.List;

public class ActionGroupAdapter extends BaseAdapter {

    private Context context;
    private List<ActionGroup> mData;

    public ActionGroupAdapter(Context context, List<ActionGroup> mData) {
        this.context = context;
        this.mData = mData;
    }

    @Override
    public int getCount() {
        // A null list counts as zero rows, so the list view never asks getItem or getView for a
        // position.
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
        // The row id is simply the position, so ids follow list order rather than the group's own
        // id.
        return position;
    }

    private class ViewHolder {
        TextView text1;
        TextView text2;
        TextView summary_tv;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View view;
        ViewHolder viewHolder;

        // A new row is inflated on every call and convertView is not reused, so the ViewHolder
        // only groups the lookups for this one call.
        view = View.inflate(context, R.layout.list_group_item_draggable, null);
        viewHolder = new ViewHolder();
        viewHolder.text1 = view.findViewById(R.id.text1);
        // The id for text2 comes from the androidx.media R class, not the app's own R.
        viewHolder.text2 = view.findViewById(androidx.media.R.id.text2);
        viewHolder.summary_tv = view.findViewById(R.id.summary_tv);


        final String str = mData.get(position).actionName + "\n" + mData.get(position).actionNameEN;
        viewHolder.text1.setText(mData.get(position).actionName);
        viewHolder.text2.setText(mData.get(position).actionNameEN);
        // The summary goes through Html.fromHtml, so markup returned by Helper is rendered as
        // styled text.
        viewHolder.summary_tv.setText(Html.fromHtml(Helper.getActionSummary(mData.get(position)._actionDataFN)));

        return view;
    }
}
