/*
 * Builds a dialog list from a map of action names. Values that are ActionObject are custom
 * actions; the other names are looked up in an "options" map of ActionMapData for their image,
 * English name and order. The constructor takes "options" out of the map, gives each remaining
 * name a numeric sort key and keeps the names ordered by that key. getView then renders each name
 * either with an add button (custom actions) or with an arrow (built-in ones). Adding is reported
 * through the registered button listener together with the button itself.
 */
package fit.mohot.andriodapp.Adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;

import fit.mohot.andriodapp.NorneTroApplication;
import fit.mohot.andriodapp.R;
import fit.mohot.andriodapp.model.ActionMapData;
import fit.mohot.andriodapp.model.ActionObject;
import fit.mohot.andriodapp.util.Helper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ActionDailogAdapter extends BaseAdapter {
    private Context context;
    /**
     * The key is the displayed action name, and getItem returns this key, not the value.
     */
    private Map<String, Object> mData;
    private Map<String, ActionMapData> imageMap;
    private List<Map.Entry<Integer, String>> list_Data;
    private Map<Integer,String>sortData;
    private int langType;
    private OnItemButtonClickLitener mOnItemClickLitener;
    public interface OnItemButtonClickLitener {
        void onItemClick(Button button, ActionObject userActionMap);
    }
    public void setOnItemClickLitener(OnItemButtonClickLitener mOnItemClickLitener) {
        this.mOnItemClickLitener = mOnItemClickLitener;
    }
    public ActionDailogAdapter(Context context, Map<String, Object> mData,int langType) {
        this.context = context;
        this.mData = mData;
        this.langType=langType;
        // Removing "options" also changes the caller's map and leaves only action entries for the
        // loop below.
        if(imageMap==null){
            imageMap=(Map) this.mData.get("options");
            this.mData.remove("options");
        }

        // Sort keys must be unique: a second name with the same key replaces the first in this
        // map, so only one of them is listed.
        sortData = new HashMap<Integer,String>();
        // Every remaining key must either map to an ActionObject or have an entry in imageMap;
        // otherwise reading its index throws a NullPointerException.
        for (Map.Entry<String, Object> entry : mData.entrySet()) {
            String key= entry.getKey();
            Object value=entry.getValue();
            // The offset of 100 puts custom actions after built-in ones while built-in indices
            // stay below 100. For example, custom index 2 becomes key 102 and sorts after built-in
            // key 5.
            if(value instanceof ActionObject){
                sortData.put((((ActionObject) value).index)+100,key);//自定义动作不排列在最前
            } else {
                sortData.put(imageMap.get(key).index,key);
            }

        }
        // HashMap entries have no order, so they are copied to a list and sorted ascending by key
        // to give the display order.
        list_Data = new ArrayList<Map.Entry<Integer, String>>(sortData.entrySet());
        //通过比较器实现比较排序
        Collections.sort(list_Data, new Comparator<Map.Entry<Integer, String>>() {
            public int compare(Map.Entry<Integer, String> mapping1,Map.Entry<Integer, String> mapping2) {
                return mapping1.getKey().compareTo(mapping2.getKey());
            }
        });
    }
    @Override
    public int getCount() {
        return list_Data!=null?list_Data.size():0;
    }

    @Override
    public Object getItem(int position) {
        // Returns the action name stored for this position, which is also the key into mData and
        // imageMap.
        return list_Data.get(position).getValue();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.item_action_dialog_list, null);
            viewHolder = new ViewHolder();
            viewHolder.img = (SimpleDraweeView) convertView.findViewById(R.id.imageview);
            viewHolder.title_EN = (TextView) convertView.findViewById(R.id.title_EN);
            viewHolder.title = (TextView) convertView.findViewById(R.id.title);
            viewHolder.add_action_bt=(Button)convertView.findViewById(R.id.add_action_bt);
            viewHolder.action_right_arrow_iv=convertView.findViewById(R.id.action_right_arrow_iv);

            convertView.setTag(viewHolder);
        }
        final String title =list_Data.get(position).getValue();
        final  ViewHolder holder = (ViewHolder) convertView.getTag();
        // Resets the image to a stock placeholder first, so a recycled row does not keep the
        // previous row's picture while the new URI loads.
        holder.img.setImageResource(android.R.drawable.ic_menu_gallery);
        if(mData.get(title) instanceof ActionObject){

            // For custom actions, language type 2 shows only the name. Any other type also shows
            // the English name from imageMap when it is non-empty.
            if(Helper.getLanguageType()==2){
                holder.title.setText(title);
                holder.title_EN.setVisibility(View.GONE);
            }else{
                holder.title.setText(title);
                if(!TextUtils.isEmpty(imageMap.get(title).enName)){
                    holder.title_EN.setText(imageMap.get(title).enName);
                    holder.title_EN.setVisibility(View.VISIBLE);
                }else {
                    holder.title_EN.setVisibility(View.GONE);
                }

            }
            holder.add_action_bt.setVisibility(View.VISIBLE);
            holder.action_right_arrow_iv.setVisibility(View.GONE);
            holder.img.setImageURI(((ActionObject)mData.get(title)).actImageUrl);
                // Actions already in keepActionMap, keyed by nornetroActionId, show "added" with the
                // button disabled. The others get an enabled "add" button that passes the button
                // and its ActionObject to the listener.
                if(NorneTroApplication.keepActionMap!=null&&NorneTroApplication.keepActionMap.containsKey(((ActionObject)mData.get(title)).nornetroActionId)){
                    holder.add_action_bt.setText(context.getString(R.string.added));
                    holder.add_action_bt.setEnabled(false);
                }else{
                    holder.add_action_bt.setEnabled(true);
                    holder.add_action_bt.setText(context.getString(R.string.add));
                    if(mOnItemClickLitener!=null) {
                        holder.add_action_bt.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                mOnItemClickLitener.onItemClick((Button) v, (ActionObject)mData.get(title));
                            }
                        });
                    }
                }
        } else {

            // Built-in actions show an arrow instead of the add button. With language type 2 only
            // the name is shown; otherwise the English name from imageMap sits under it.
            if(imageMap!=null){
                if (langType==2){
                    holder.title.setText(title);
                    holder.title_EN.setVisibility(View.GONE);
                }else{
                    holder.title.setText(title);
                    holder.title_EN.setText(imageMap.get(title).enName);
                    holder.title_EN.setVisibility(View.VISIBLE);
                }

                holder.img.setImageURI(imageMap.get(title).imageUrl);
            }
            holder.add_action_bt.setVisibility(View.GONE);
            holder.action_right_arrow_iv.setVisibility(View.VISIBLE);

        }

        return convertView;
    }

    /**
     * Caches the row's child views on the convert view's tag so reused rows skip findViewById.
     */
    private class ViewHolder {
        SimpleDraweeView img;
        TextView title;
        TextView title_EN;
        Button add_action_bt;
        View action_right_arrow_iv;
    }
}
