/*
 * Serves grouped contacts to an ExpandableListView and filters them by user name. setDataList
 * stores the full group lists and posts a message to a Handler, which rebuilds showData as copies
 * of each group plus two id lookups: rsMap from group 0 and friendMap from group 3. Group and
 * child views read showData, and child rows use the two maps to name the user a pending link
 * points to. The name filter builds a new showData from the full data, keeping the group order.
 * removeItem and addToBuddyItem edit both the shown and the full lists, and sort orders group 3.
 * Group titles come from a string array indexed by group position.
 */
package fit.mohot.andriodapp.Adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;

import fit.mohot.andriodapp.R;
import fit.mohot.andriodapp.View.ExpandableItemIndicator;
import fit.mohot.andriodapp.model.UserData;
import fit.mohot.andriodapp.util.Helper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FriendsListAdapter
        extends BaseExpandableListAdapter
        implements Filterable {
    private Context context;
    private LayoutInflater inflater;
    /**
     * Group order matters: index 0 feeds rsMap, index 1 is used by resetVSData, and index 3 is the
     * friend group.
     */
    private List<List<UserData>> allmData;    // 原始資料
    /**
     * Holds the same UserData objects as allmData in separate lists, so flag changes on an item
     * show in both, while removals must be done in each.
     */
    private List<List<UserData>> showData;        // 顯示的資料
    private String[] groupName;
    private OnChildItemClickLitener onChildItemClickLitener;
    private OnChildItemLongClickLitener onChildItemLongClickLitener;
    private Map<String, UserData> rsMap;
    private Map<String, UserData> friendMap;

    /**
     * Created with the no-argument Handler, so it is tied to the Looper of the thread that builds
     * the adapter, and the rebuild and notify run there.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
        // All three structures are replaced on each message, so stale ids from earlier data do not
        // remain in the maps.
        showData = new ArrayList<>();
        friendMap = new HashMap<>();
        rsMap = new HashMap<>();

        for (int i = 0, len1 = allmData.size(); i < len1; i++) {
            showData.add(new ArrayList<UserData>());

            for (int j = 0, len2 = allmData.get(i).size(); j < len2; j++) {
                if (i == 0) {
                    rsMap.put(allmData.get(i).get(j).id, allmData.get(i).get(j));
                } else if (i == 3) {
                    friendMap.put(allmData.get(i).get(j).id, allmData.get(i).get(j));
                }

                showData.get(i).add(allmData.get(i).get(j));
            }
        }
        notifyDataSetChanged();
        super.handleMessage(msg);
    }
    };


    /**
     * showData stays null until the first setDataList message is handled, so the adapter reports
     * zero groups until then.
     */
    public FriendsListAdapter(Context context) {
        this.context = context;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        groupName = Helper.getStringArray(R.array.friend_group_name);
    }

    @Override
    public int getGroupCount() {
        if (showData != null) {
            return showData.size();
        }

        return 0;
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        if (showData != null && showData.get(groupPosition) != null) {
            return showData.get(groupPosition).size();
        }

        return 0;
    }

    @Override
    public Object getGroup(int groupPosition) {
        if (showData != null) {
            return showData.get(groupPosition);
        }

        return null;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        if (showData != null && showData.get(groupPosition) != null) {
            return showData.get(groupPosition).get(childPosition);
        }

        return null;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        View groupRow = convertView;
        ViewHolder holder;

        if (groupRow == null) {
            groupRow = inflater.inflate(R.layout.item_friend_list_group, parent, false);
            holder = new ViewHolder();
            holder.addView(groupRow.findViewById(R.id.group_name_tv));
            holder.addView(groupRow.findViewById(R.id.number_tv));
            holder.addView(groupRow.findViewById(R.id.indicator));
            groupRow.setTag(holder);
        }

        holder = (ViewHolder) groupRow.getTag();
        TextView groupNameTv = (TextView) holder.getView(R.id.group_name_tv);
        TextView numberTv = (TextView) holder.getView(R.id.number_tv);
        ExpandableItemIndicator indicator = (ExpandableItemIndicator) holder.getView(R.id.indicator);

        // groupName must have at least as many entries as there are groups, or this index throws.
        groupNameTv.setText(groupName[groupPosition]);
        numberTv.setText(Integer.toString(getChildrenCount(groupPosition)));

        // An empty group keeps the collapsed indicator even while expanded.
        if (!isExpanded || showData.get(groupPosition).size() <= 0) {
            indicator.setExpandedState(false, false);
        } else {
            indicator.setExpandedState(true, false);
        }

        return groupRow;
    }

    // 展開時就會顯示連絡人資訊
    @Override
    public View getChildView(final int groupPosition, final int childPosition,
                             boolean isLastChild, View convertView, ViewGroup parent) {
        // Row lookups go through the id-keyed ViewHolder stored in the row's tag, whether the row
        // was just inflated or recycled.
        View row = convertView;
        ViewHolder holder;
        UserData data = showData.get(groupPosition).get(childPosition);

        if (row == null) {
            row = inflater.inflate(R.layout.item_friend_list_child, parent, false);
            holder = new ViewHolder();
            holder.addView(row.findViewById(R.id.user_image));
            holder.addView(row.findViewById(R.id.user_name_tv));
            holder.addView(row.findViewById(R.id.star_iv));
            holder.addView(row.findViewById(R.id.invite_tv));
            row.setTag(holder);
        }

        holder = (ViewHolder) row.getTag();
        SimpleDraweeView image = (SimpleDraweeView) holder.getView(R.id.user_image);
        TextView userNameTv = (TextView) holder.getView(R.id.user_name_tv);
        ImageView starIv = (ImageView) holder.getView(R.id.star_iv);
        TextView inviteTv = (TextView) holder.getView(R.id.invite_tv);

        // Only fav == 1 shows the star; any other value hides it.
        if (data.fav == 1) {
            starIv.setVisibility(View.VISIBLE);
        } else {
            starIv.setVisibility(View.GONE);
        }

        // wait == 1 takes precedence, and waitVS is then not examined.
        if (data.wait == 1) {
            inviteTv.setVisibility(View.VISIBLE);
            inviteTv.setText(context.getString(R.string.invited_by_name));
        } else {
            if (data.waitVS == 1) {
                // rsMap (group 0) is checked before friendMap, so a target present in both is
                // named from group 0.
                if (rsMap.containsKey(data.willMergedTo)) {
                    inviteTv.setVisibility(View.VISIBLE);
                    inviteTv.setText(context.getString(R.string.invite_link_to_user, rsMap.get(data.willMergedTo).userName));
                } else {
                    // Otherwise group 3 is used, and the label is hidden when neither group
                    // holds the target.
                    if (friendMap.containsKey(data.willMergedTo)) {
                        inviteTv.setVisibility(View.VISIBLE);
                        inviteTv.setText(context.getString(R.string.invite_link_to_user, friendMap.get(data.willMergedTo).userName));
                    } else {
                        inviteTv.setVisibility(View.GONE);
                    }
                }
            } else {
                inviteTv.setVisibility(View.GONE);
            }
        }

        userNameTv.setText(data.userName);
        image.setImageURI(data.imageUrl);

        // Both listeners capture the positions of this bind, and each is set only if registered at
        // bind time.
        if (onChildItemLongClickLitener != null) {
            final View finalRow = row;
            row.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    onChildItemLongClickLitener.onItemLongClick(finalRow, groupPosition, childPosition);
                    // Returning true consumes the long press, so no ordinary click follows it.
                    return true;
                }
            });
        }

        if (onChildItemClickLitener != null) {
            final View finalRow = row;
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onChildItemClickLitener.onItemClick(finalRow, groupPosition, childPosition);
                }
            });
        }

        return row;
    }

    public void setDataList(List<List<UserData>> dataList) {
        allmData = dataList;
        // The data is only stored here; showData and the maps change later, when the Handler
        // processes the message.
        handler.sendMessage(new Message());
    }

    @Override
    public boolean isChildSelectable(int i, int i1) {
        // Every child reports as not selectable, so selection is left to the row listeners set in
        // getChildView.
        return false;
    }

    @Override
    public void notifyDataSetInvalidated() {
        super.notifyDataSetInvalidated();
    }

    private UserNameFilter filter;

    @Override
    public Filter getFilter() {
        // A single filter instance is created on first use and reused for each later request.
        if (filter == null) {
            filter = new UserNameFilter();
        }

        return filter;
    }

    private class UserNameFilter
            extends Filter {
        /**
         * Filter runs this off the UI thread; it reads allmData but never touches showData.
         */
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults filterResults = new FilterResults();
            List<List<UserData>> tmpData = new ArrayList<>();
            filterResults.count = 0;

            // An empty constraint shows a copy of every allmData group. The count stays 0, so
            // publishResults invalidates instead of notifying a change. A null constraint throws
            // here.
            if (!"".contentEquals(constraint)) {
                // Matching is a case-insensitive substring test that keeps every group, empty or
                // not, e.g. "an" keeps both "Andy" and "Joanna".
                for (int i = 0, size1 = allmData.size(); i < size1; i++) {
                    tmpData.add(new ArrayList<UserData>());

                    for (int j = 0, size2 = allmData.get(i).size(); j < size2; j++) {
                        if (allmData.get(i).get(j).userName.toLowerCase().contains(constraint.toString().toLowerCase())) {
                            tmpData.get(i).add(allmData.get(i).get(j));
                        }
                    }

                    // count totals the matches across all groups, and publishResults uses it to
                    // choose how to notify.
                    filterResults.count += tmpData.get(i).size();
                }
            } else {
                for (int i = 0, size1 = allmData.size(); i < size1; i++) {
                    tmpData.add(new ArrayList<UserData>(allmData.get(i)));
                }
            }

            filterResults.values = tmpData;
            return filterResults;
        }

        /**
         * Runs on the UI thread; rsMap and friendMap are left as built from the full data, so
         * invite labels still resolve while filtered.
         */
        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            showData = (List<List<UserData>>) results.values;
            // A non-empty constraint with no matches also ends in invalidation, just like an empty
            // constraint.
            if (results.count > 0) {
                notifyDataSetChanged();
            } else {
                notifyDataSetInvalidated();
            }
        }
    }

    public interface OnChildItemClickLitener {
        void onItemClick(View view, int groupPosition, int childPosition);
    }

    public interface OnChildItemLongClickLitener {
        void onItemLongClick(View view, int groupPosition, int childPosition);
    }

    public void setOnChildItemClickLitener(OnChildItemClickLitener onItemClickLitener) {
        this.onChildItemClickLitener = onItemClickLitener;
    }

    public void setOnChildItemLongClickLitener(OnChildItemLongClickLitener onItemLongClickLitener) {
        this.onChildItemLongClickLitener = onItemLongClickLitener;
    }

    /**
     * Maps each stored view's resource id to the view; a second view with the same id replaces the
     * first.
     */
    public class ViewHolder {
        private HashMap<Integer, View> storedViews;

        public ViewHolder() {
            this.storedViews = new HashMap<>();
        }

        public ViewHolder addView(View view) {
            // addView returns this, so several views can be chained onto one holder.
            int id = view.getId();
            storedViews.put(id, view);
            return this;
        }

        View getView(int id) {
            return storedViews.get(id);
        }
    }

    // 將項目刪除資料Item
    public void removeItem(int groupPosition, int childPosition) {
        // Removes by displayed index, then drops the same object from the full list with
        // remove(Object), which takes only its first match.
        UserData removeUserData = showData.get(groupPosition).remove(childPosition);
        allmData.get(groupPosition).remove(removeUserData);
        notifyDataSetChanged();
    }

    // 將項目移至好友欄位
    public void addToBuddyItem (int groupPosition, int childPosition) {
        // Moves the user into group 3 of both lists and registers it in friendMap, so invite
        // labels can now name it.
        UserData removeUserData = showData.get(groupPosition).remove(childPosition);
        showData.get(3).add(removeUserData);
        allmData.get(groupPosition).remove(removeUserData);
        allmData.get(3).add(removeUserData);
        friendMap.put(removeUserData.id, removeUserData);
        // Both copies are re-sorted because the item was appended to the end of each list.
        sort(showData.get(3));
        sort(allmData.get(3));
        notifyDataSetChanged();
    }

    // 改變邀請狀態
    public void resetVSData(int childPosition) {
        // childPosition is an index into the displayed, possibly filtered, group 1; the shared
        // object means the full data sees waitVS 0 as well.
        showData.get(1).get(childPosition).waitVS = 0;
        notifyDataSetChanged();
    }

    // 進行排序
    private void sort(List<UserData> userDataList) {
        // Orders by wait descending, then fav descending, then userName ascending with
        // case-sensitive String.compareTo, e.g. (wait 1), (fav 1), "Amy", "Bob".
        Collections.sort(userDataList, new Comparator<UserData>() {
            @Override
            public int compare(UserData o1, UserData o2) {
                int waitValue = o2.wait - o1.wait;
                int favValue = o2.fav - o1.fav;
                // The name comparison is computed even when wait or fav decide the order, so a
                // null userName throws here.
                int nameValue = o1.userName.compareTo(o2.userName);

                if (waitValue == 0) {
                    if (favValue == 0) {
                        return nameValue;
                    } else {
                        return favValue;
                    }
                } else {
                    return waitValue;
                }
            }
        });
    }
}
