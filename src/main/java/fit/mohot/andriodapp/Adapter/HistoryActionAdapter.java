/*
 * Shows a searchable list of action groups for one curriculum's work sheet. Each row can toggle
 * the group's favourite flag and add the action to the work sheet through DownloadTask. getFilter
 * hands out one ActionFilter, which matches the query against actionName and actionNameEN and
 * replaces filterData; getCount, getItem and getView all read filterData, while mData stays the
 * unfiltered source. Successful adds are counted per nornetroActionId in mhData, which all rows
 * share, and each created group is posted on the default EventBus. Server callbacks update the
 * holder and the ActionGroup object of the row that was tapped.
 */
package fit.mohot.andriodapp.Adapter;

import android.content.Context;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;

import fit.mohot.andriodapp.IntentObject.CurriculumData;
import fit.mohot.andriodapp.NorneTroApplication;
import fit.mohot.andriodapp.R;
import fit.mohot.andriodapp.model.ActionData;
import fit.mohot.andriodapp.model.ActionGroup;
import fit.mohot.andriodapp.model.ActionGroupCreateActions;
import fit.mohot.andriodapp.model.ResponseData;
import fit.mohot.andriodapp.model.SendDataObject;
import fit.mohot.andriodapp.util.DownloadDataCallback;
import fit.mohot.andriodapp.util.DownloadTask;
import fit.mohot.andriodapp.util.Helper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

/**
 * 可搜尋部件的 Adapter
 */
public class HistoryActionAdapter extends BaseAdapter implements Filterable {

    /**
     * The full list passed in by the caller; every search runs over it, never over the current
     * filtered list.
     */
    private List<ActionGroup> mData;
    /**
     * Starts as the same reference as mData and is replaced by publishResults; every position
     * given to this adapter indexes into this list.
     */
    private List<ActionGroup> filterData;
    private View keepView[];
    private ActionFilter actionFilter;
    private CurriculumData curriculumData;
    private Context context;
    /**
     * Number of successful adds per nornetroActionId; entries are only created or incremented and
     * last as long as the adapter.
     */
    private Map<String, Integer> mhData = new HashMap<>();
    private OnItemButtonClickLitener mOnItemClickLitener;

    private class ViewHolder {
        SimpleDraweeView img;
        TextView title;
        TextView title_EN;
        Button add_action_bt;
        ImageView star_iv;
    }


    public HistoryActionAdapter(Context context,
                                List<ActionGroup> mData,
                                CurriculumData curriculumData,
                                Map<String, ActionData> mDataMap
                                ) {
        this.context = context;
        this.mData = mData;
        // Until the first filter runs, filterData and mData are one object, so changes made to the
        // caller's list show up directly.
        this.filterData = this.mData;
        keepView = new View[mData.size()];
        this.curriculumData = curriculumData;
    }

    @Override
    public int getCount() {
        return (null != filterData ? filterData.size() : 0);
    }

    @Override
    public Object getItem(int i) {
        return filterData.get(i);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View view, final ViewGroup parent) {
        final ViewHolder holder;
        // A new row is inflated on every call and the passed view is ignored, so listeners, labels
        // and alpha from an earlier row never carry over; the holder lives only for this call and
        // its click callbacks.
        view = View.inflate(context, R.layout.item_history_action_list, null);
        holder = new ViewHolder();
        holder.img = (SimpleDraweeView) view.findViewById(R.id.imageview);
        holder.add_action_bt = (Button) view.findViewById(R.id.add_action_bt);
        holder.title = (TextView) view.findViewById(R.id.title);
        holder.title_EN = (TextView) view.findViewById(R.id.title_EN);
        holder.star_iv = (ImageView)view.findViewById(R.id.star_iv);

        holder.add_action_bt.setTag(filterData.get(position).id);
        holder.add_action_bt.setVisibility(View.VISIBLE);

        // Both names go into one TextView on two lines, which is why title_EN is hidden.
        String tmp = filterData.get(position).actionName + "\n" + filterData.get(position).actionNameEN;
        holder.img.setImageURI(filterData.get(position).actImageUrl);
        holder.title_EN.setVisibility(View.GONE);
        holder.title.setText(tmp);
        if (filterData.get(position).fav == 1) {
            holder.star_iv.setImageResource(R.drawable.ic_star_on_18dp);
        } else {
            holder.star_iv.setImageResource(R.drawable.ic_star_off_18dp);
        }

        // The image is enabled unless its alpha reads exactly 100.
        boolean isEnable = (holder.img.getImageAlpha() != 100);
        holder.img.setEnabled(isEnable);

        // Favourite toggling is wired only when the current user owns or created the work sheet;
        // for anyone else the image has no click listener.
        if (curriculumData.workSheet.ownerId.equals(NorneTroApplication.getUserData().userId)
                || curriculumData.workSheet.createBy.equals(NorneTroApplication.getUserData().userId)) {
            holder.img.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    // The image stays disabled and dimmed to alpha 50 until the server answers, so
                    // a second tap cannot start a second request.
                    v.setEnabled(false);

                    // The group object is captured now, so the callback updates this same item
                    // even if filterData is replaced before the answer arrives.
                    final ActionGroup group = filterData.get(position);
                    SendDataObject data = new SendDataObject();
                    data.ownerId = curriculumData.workSheet.ownerId;
                    data.nornetroActionId = filterData.get(position).nornetroActionId;
                    holder.img.setImageAlpha(50);
                    // Only fav == 1 counts as a favourite, so that value triggers removal and any
                    // other value triggers an add.
                    if (filterData.get(position).fav == 1) {
                        DownloadTask.getInstance().removeNornetroIdAsFavorite(context, data, new DownloadDataCallback() {
                            @Override
                            public void serverRequest_Callback(Object object) {
                                // Any ResponseData counts as success; other results show a server
                                // error and leave fav unchanged, and both paths re-enable the
                                // image and restore full alpha.
                                if (object instanceof ResponseData) {
                                    group.fav = 0;
                                    holder.star_iv.setImageResource(R.drawable.ic_star_off_18dp);

                                } else {
                                    Helper.showServerError(context);
                                }
                                v.setEnabled(true);
                                holder.img.setImageAlpha(255);
                            }
                        });
                    } else {
                        DownloadTask.getInstance().addNornetroIdAsFavorite(context, data, new DownloadDataCallback() {
                            @Override
                            public void serverRequest_Callback(Object object) {
                                if (object instanceof ResponseData) {
                                    group.fav = 1;
                                    holder.star_iv.setImageResource(R.drawable.ic_star_on_18dp);
                                } else {
                                    Helper.showServerError(context);
                                }
                                v.setEnabled(true);
                                holder.img.setImageAlpha(255);
                            }
                        });
                    }

                }
            });
        }


        // Add counts are keyed by nornetroActionId rather than position, so they survive filtering
        // and rebinding. For example, two successful adds show "+2".
        String nornetroActionId = filterData.get(position).nornetroActionId;
        // Restores the add count on a freshly inflated row, so it survives rebinding and
        // filtering.
        if (mhData.containsKey(nornetroActionId)) {
            String tag = "+" + String.valueOf(mhData.get(nornetroActionId));
            holder.add_action_bt.setText(tag);
        }
        holder.add_action_bt.setEnabled(true);
        holder.add_action_bt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // The add button stays disabled until the callback re-enables it, on success or
                // failure.
                v.setEnabled(false);
                final ActionGroupCreateActions data = new ActionGroupCreateActions();
                data.workSheetId = curriculumData.workSheet.id;
                data.ownerId = curriculumData.workSheet.ownerId;
                data.createBy = NorneTroApplication.getUserData().userId;
                data.nornetroActionId = filterData.get(position).nornetroActionId;
                data.actionDataFN = new ArrayList<>();
                // Only the first entry of _actionDataFN is sent, and the same list object is also
                // used as actionDataTG; an empty _actionDataFN throws IndexOutOfBoundsException
                // here.
                data.actionDataFN.add(filterData.get(position)._actionDataFN.get(0));
                data.actionDataTG = data.actionDataFN;
                DownloadTask.getInstance().actionGroupCreateActions(context, data, new DownloadDataCallback() {
                    @Override
                    public void serverRequest_Callback(Object object) {
                        if (object instanceof ResponseData) {
                            ActionGroup actionGroup = ((ResponseData) object).actionGroup;
                            // Subscribers on the default EventBus receive the group the server
                            // created.
                            EventBus.getDefault().post(actionGroup);

                            holder.add_action_bt.setEnabled(true);



                            // A first success stores 1 and each later one adds 1, so a second
                            // success shows "+2".
                            if (!mhData.containsKey(data.nornetroActionId)) {
                                mhData.put(data.nornetroActionId, 1);
                            } else {
                                mhData.put(data.nornetroActionId, mhData.get(data.nornetroActionId) + 1);
                            }

                            String tag = "+" + String.valueOf(mhData.get(data.nornetroActionId));
                            holder.add_action_bt.setText(tag);
                        } else {
                            Helper.showServerError(context);
                            holder.add_action_bt.setEnabled(true);
                        }
                    }
                });
            }
        });

        // Forces a redraw only on API levels below 23.
        if (Build.VERSION.SDK_INT < 23) {
            view.invalidate();
        }
        return view;
    }


    public interface OnItemButtonClickLitener {
        void onItemClick(Button button, ActionGroup actionGroup);
    }

    public void setOnItemClickLitener(OnItemButtonClickLitener onItemClickLitener) {
        this.mOnItemClickLitener = onItemClickLitener;
    }

    @Override
    public Filter getFilter() {
        // Created lazily once and reused, so repeated getFilter calls share one filter.
        if (actionFilter == null) {
            actionFilter = new ActionFilter();
        }
        return actionFilter;
    }

    private class ActionFilter extends Filter {


        @Override
        protected FilterResults performFiltering(CharSequence charSequence) {
            FilterResults results = new FilterResults();
            List<ActionGroup> sourceUsers = new ArrayList<>();
            results.count = 0;

            if (!"".contentEquals(charSequence)) {

                for (ActionGroup act : mData) {
                    if (act.actionName.toLowerCase().contains(charSequence.toString().toLowerCase())
                            ||act.actionNameEN.toLowerCase().contains(charSequence.toString().toLowerCase())) {
                        sourceUsers.add(act);
                    }
                }
                results.count = sourceUsers.size();
            }else{
                sourceUsers = mData;
            }
            results.values = sourceUsers;
            return results;
        }

        @Override
        protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
            // Filter calls this on the UI thread, so the list can be swapped and the view
            // refreshed here.
            filterData = (List<ActionGroup>) filterResults.values;
            notifyDataSetChanged();
        }
    }

}
