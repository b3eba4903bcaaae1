/*
 * Binds leaderboard rows, each showing a user's avatar, name, optional title, rank and score. The
 * isByWeight flag, fixed at construction, picks between rank1 with w formatted as kilograms and
 * rank2 with c formatted as kCal. The row whose userData.id matches the application's current user
 * id gets the highlight colours, and every other row gets the plain ones. The two click callbacks
 * are optional. Each one is attached only when a row is bound, so it has to be registered before
 * binding or be followed by a rebind.
 */
package fit.mohot.andriodapp.Adapter;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.view.SimpleDraweeView;

import fit.mohot.andriodapp.NorneTroApplication;
import fit.mohot.andriodapp.R;
import fit.mohot.andriodapp.model.RankData;

import java.text.DecimalFormat;
import java.util.List;

public class RankAdapter extends RecyclerView.Adapter<RankAdapter.ViewHolder> {

    private List<RankData> mData;
    private LayoutInflater mInflater;
    private Context context;
    /**
     * Chosen once in the constructor; no setter changes it, so switching modes takes a new
     * adapter.
     */
    private boolean isByWeight;
    private OnItemClickLitener onItemClickLitener;
    private OnItemImageViewClickLitener onItemImageViewClickLitener;

    public RankAdapter(Context context, List<RankData> mData, boolean isByWeight) {
        this.context = context;
        this.mData = mData;
        this.isByWeight = isByWeight;
        mInflater = LayoutInflater.from(context);
    }

    @Override
    public RankAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.item_rank_list, parent,
                false);

        RankAdapter.ViewHolder holder = new RankAdapter.ViewHolder(view);

        holder.imageView = view
                .findViewById(R.id.imageView);

        holder.imageView_rl = view
                .findViewById(R.id.imageView_rl);

        holder.rank_data = view
                .findViewById(R.id.rank_data);

        holder.title_tv = view
                .findViewById(R.id.title_tv);

        holder.name_tv = view
                .findViewById(R.id.name_tv);

        holder.rank_number = view
                .findViewById(R.id.rank_number);

        holder.list_item = view.findViewById(R.id.list_item);

        return holder;
    }

    @Override
    public void onBindViewHolder(RankAdapter.ViewHolder holder, final int position) {

        // The stock gallery icon is set before the user's image URI is requested for this row.
        holder.imageView.setImageDrawable(ContextCompat.getDrawable(context, android.R.drawable.ic_menu_gallery));
        holder.imageView.setImageURI(mData.get(position).userData.imageUrl);

        // A rank of 1000 or more shows "---" instead of the number, e.g. isByWeight with rank1 =
        // 1000. Only the rank that belongs to the current mode is checked.
        if (isByWeight && mData.get(position).rank1 < 1000) {
            holder.rank_number.setText(Integer.toString(mData.get(position).rank1));
        } else if (!isByWeight && mData.get(position).rank2 < 1000) {
            holder.rank_number.setText(Integer.toString(mData.get(position).rank2));
        } else {
            holder.rank_number.setText("---");
        }

        holder.name_tv.setText(mData.get(position).userData.userName);

        if (!TextUtils.isEmpty(mData.get(position).userData.userTitle)) {
            holder.title_tv.setVisibility(View.VISIBLE);
            holder.title_tv.setText(mData.get(position).userData.userTitle);
        } else {
            holder.title_tv.setVisibility(View.GONE);
        }

        if (isByWeight) {
            // The literal suffixes give "#0 kg", rounded to a whole number (102.4 → "102 kg"), and
            // "#0.00 kCal", which keeps two decimals (350.456 → "350.46 kCal").
            holder.rank_data.setText(new DecimalFormat("#0 kg").format(mData.get(position).w));
        } else {
            holder.rank_data.setText(new DecimalFormat("#0.00 kCal").format(mData.get(position).c));
        }

        // Both branches set every colour so a recycled holder never keeps the highlight from
        // another row. equals is called on userData.id, so that id must be non-null.
        if (mData.get(position).userData.id.equals(NorneTroApplication.getUserData().userId)) {
            // Context.getColor exists only from API 23 (M), so older devices go through
            // ContextCompat for the same colours.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                holder.list_item.setBackgroundColor(context.getColor(R.color.my_rank_bg));
                holder.rank_data.setTextColor(context.getColor(R.color.white));
                holder.name_tv.setTextColor(context.getColor(R.color.white));
                holder.rank_number.setTextColor(context.getColor(R.color.white));
                holder.title_tv.setTextColor(context.getColor(R.color.my_rank_title));
            } else {
                holder.list_item.setBackgroundColor(ContextCompat.getColor(context, R.color.my_rank_bg));
                holder.rank_data.setTextColor(ContextCompat.getColor(context, R.color.white));
                holder.name_tv.setTextColor(ContextCompat.getColor(context, R.color.white));
                holder.rank_number.setTextColor(ContextCompat.getColor(context, R.color.white));
                holder.title_tv.setTextColor(ContextCompat.getColor(context, R.color.my_rank_title));
            }
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                holder.list_item.setBackgroundColor(context.getColor(R.color.white));
                holder.rank_data.setTextColor(context.getColor(R.color.black));
                holder.name_tv.setTextColor(context.getColor(R.color.black));
                holder.rank_number.setTextColor(context.getColor(R.color.black));
                holder.title_tv.setTextColor(context.getColor(R.color.dialog_button_text_color));
            } else {
                holder.list_item.setBackgroundColor(ContextCompat.getColor(context, R.color.white));
                holder.rank_data.setTextColor(ContextCompat.getColor(context, R.color.black));
                holder.name_tv.setTextColor(ContextCompat.getColor(context, R.color.black));
                holder.rank_number.setTextColor(ContextCompat.getColor(context, R.color.black));
                holder.title_tv.setTextColor(ContextCompat.getColor(context, R.color.dialog_button_text_color));
            }
        }

        // The click handler uses the position captured at bind time to look up mData. If no
        // listener is registered, no handler is set on this bind.
        if (onItemClickLitener != null) {
            holder.list_item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onItemClickLitener.onItemClick(position, mData.get(position));
                }
            });
        }
        // Fires only for taps on the image container, and reports the same position and item as
        // the row click.
        if (onItemImageViewClickLitener != null) {
            holder.imageView_rl.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onItemImageViewClickLitener.onItemClick(position, mData.get(position));
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return mData != null ? mData.size() : 0;
    }

    /**
     * The views are looked up once in onCreateViewHolder and reused on every bind.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        SimpleDraweeView imageView;
        View imageView_rl;
        TextView title_tv;
        TextView rank_data;
        TextView name_tv;
        TextView rank_number;
        View list_item;

        public ViewHolder(View arg0) {
            super(arg0);
        }
    }

    /**
     * Stored only; rows already on screen pick it up on their next bind.
     */
    public void setOnItemClickLitener(OnItemClickLitener onItemClickLitener) {
        this.onItemClickLitener = onItemClickLitener;
    }

    /**
     * Like the row listener, it takes effect on rows bound after it is set.
     */
    public void setOnItemImageViewClickLitener(OnItemImageViewClickLitener onItemImageViewClickLitener) {
        this.onItemImageViewClickLitener = onItemImageViewClickLitener;
    }

    public interface OnItemClickLitener {
        void onItemClick(int position, RankData data);
    }

    public interface OnItemImageViewClickLitener {
        void onItemClick(int position, RankData data);
    }

    /**
     * 以位置作为项目id
     * @param position 要获取项目的位置
     * @return 项目的位置
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

}
