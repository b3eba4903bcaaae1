/*
 * A RecyclerView adapter that shows coaches in a gallery, each with an avatar and a name. It can
 * mark which coaches are selected by hiding a cover over checked ones. While isFirst is true (the
 * starting state), the cover is left as the layout defines it. After setIsFirst(false), each row's
 * cover follows the coach's isCheck flag. A click reports the row's view and position to the
 * registered listener, and the caller can read the live list back through getAdapter.
 */
package fit.mohot.andriodapp.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.view.SimpleDraweeView;

import fit.mohot.andriodapp.R;
import fit.mohot.andriodapp.model.Coach;

import java.util.List;

public class TrainerGalleryAdapter extends RecyclerView.Adapter<TrainerGalleryAdapter.ViewHolder> {
    private boolean isFirst = true;
    private LayoutInflater mInflater;
    private List<Coach> mDatas;
    private OnItemClickLitener mOnItemClickLitener;

    public TrainerGalleryAdapter(Context context, List<Coach> coachList
    ) {
        mInflater = LayoutInflater.from(context);
        mDatas = coachList;

    }


    public interface OnItemClickLitener {
        void onItemClick(View view, int p);
    }

    public void setAdapterData(List<Coach> coachList) {
        this.mDatas = coachList;
        notifyDataSetChanged();
    }

    /**
     * Returns the adapter's own list reference. Changes the caller makes to it show up after the
     * next notify.
     */
    public List<Coach> getAdapter() {
        return mDatas;

    }

    @Override
    public int getItemCount() {
        return mDatas != null ? mDatas.size() : 0;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {


        View view = mInflater.inflate(R.layout.item_trainer_list_layout
                , viewGroup, false);
        ViewHolder holder = new ViewHolder(view);
        holder.mImg = view.findViewById(R.id.trainer_civ);
        holder.mTxt = view.findViewById(R.id.trainer_name_tv);
        holder.coverView = view.findViewById(R.id.cover_trainer_civ);
        return holder;
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, final int position) {
        viewHolder.mImg.setImageURI(mDatas.get(position).imageUrl);
        viewHolder.mTxt.setText(mDatas.get(position).userName);
        if (mOnItemClickLitener != null) {
            viewHolder.itemView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    mOnItemClickLitener.onItemClick(viewHolder.itemView, position);
                }
            });
        }

        // Only applied once isFirst is false. A checked coach has its cover hidden, and every
        // other coach has it shown.
        if (!isFirst) {

            if (mDatas.get(position).isCheck) {
                viewHolder.coverView.setVisibility(View.GONE);
            } else {
                viewHolder.coverView.setVisibility(View.VISIBLE);
            }

        }


    }


    public void setOnItemClickLitener(OnItemClickLitener mOnItemClickLitener) {
        this.mOnItemClickLitener = mOnItemClickLitener;
    }

    /**
     * Does not redraw by itself. The new value takes effect on rows bound after this call, so
     * callers need to notify the adapter to update rows already on screen.
     */
    public void setIsFirst(boolean isFirst) {
        this.isFirst = isFirst;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        SimpleDraweeView mImg;
        TextView mTxt;
        ImageView coverView;

        public ViewHolder(View arg0) {
            super(arg0);
        }

    }

}
