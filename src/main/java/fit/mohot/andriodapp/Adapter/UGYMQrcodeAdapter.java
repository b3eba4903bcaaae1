/*
 * A ListView adapter that shows actions with an image and a two-line title (name and English
 * name). The add button, star and separate English title are hidden. getView does not use
 * convertView. Instead it builds one row per position the first time that position is requested
 * and caches it in keepView, returning the same view object on later calls. A cached row keeps the
 * content it was built with, even if the list changes afterwards.
 */
package fit.mohot.andriodapp.Adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;

import fit.mohot.andriodapp.R;
import fit.mohot.andriodapp.model.ActionObject;

import java.util.ArrayList;
import java.util.List;

public class UGYMQrcodeAdapter extends BaseAdapter {
    private Context context;
    private List<ActionObject> mData;

    /**
     * One built row per position, indexed by position. Positions not yet requested hold null.
     */
    private List<View> keepView = new ArrayList<View>();

    public UGYMQrcodeAdapter(Context context, List<ActionObject> actionObjects) {
        this.context = context;
        this.mData = actionObjects;
  }

    @Override
    public int getCount() {
        return mData != null ? mData.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, and hasStableIds reports these ids as stable.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View views = null;
        // A row is built when the cache is too short or the slot is empty. For example, with an
        // empty cache, a request for position 3 builds a row, pads the cache to four slots and
        // stores it at index 3.
        if (keepView.size() < position + 1 || keepView.get(position) == null) {
            views = View.inflate(context, R.layout.item_history_action_list, null);
            ViewHolder holder = new ViewHolder();
            holder.img = (SimpleDraweeView) views.findViewById(R.id.imageview);

            holder.add_action_bt = (Button) views.findViewById(R.id.add_action_bt);
            holder.title = (TextView) views.findViewById(R.id.title);
            holder.title_EN = (TextView) views.findViewById(R.id.title_EN);
            holder.star_iv = (ImageView) views.findViewById(R.id.star_iv);

            // The button is hidden below but still carries the action's nornetroActionId as its
            // tag.
            holder.add_action_bt.setTag(mData.get(position).nornetroActionId);

            // The name and English name share one TextView, split by a newline. That is why the
            // separate English title view is hidden.
            String title = mData.get(position).actionName + "\n" + mData.get(position).actionNameEN;
            holder.img.setImageURI(mData.get(position).actImageUrl);
            holder.title_EN.setVisibility(View.GONE);
            holder.title.setText(title);
            holder.star_iv.setVisibility(View.GONE);
            holder.add_action_bt.setVisibility(View.GONE);

            // Pad with empty slots so positions may be requested in any order.
            while (keepView.size() < position + 1) {
                keepView.add(null);
            }
            keepView.set(position, views);

          } else {
            views = keepView.get(position);

        }


        return views;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    private class ViewHolder {
        SimpleDraweeView img;
        Button add_action_bt;
        TextView title;
        TextView title_EN;
        ImageView star_iv;
    }



}
