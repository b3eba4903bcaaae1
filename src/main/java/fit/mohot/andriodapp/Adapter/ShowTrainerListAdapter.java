/*
 * Shows a list of users as images only, one tappable image per row. The single optional click
 * listener receives only the tapped row's view, not its position or user.
 */
package fit.mohot.andriodapp.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.view.SimpleDraweeView;

import fit.mohot.andriodapp.R;
import fit.mohot.andriodapp.model.UserData;

import java.util.List;

public class ShowTrainerListAdapter extends RecyclerView.Adapter<ShowTrainerListAdapter.ViewHolder> {

    private List<UserData> mDatas;
    private LayoutInflater mInflater;
    private OnClickLitener mOnClickLitener;


    public ShowTrainerListAdapter(Context context, List<UserData> datas) {
        mInflater = LayoutInflater.from(context);
        mDatas = datas;

    }


    @Override
    public int getItemCount() {
        // A null list is shown as empty instead of failing.
        return mDatas != null ? mDatas.size() : 0;
    }


    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = mInflater.inflate(R.layout.item_trainer_only_image, viewGroup,
                false);
        ViewHolder viewHolder = new ViewHolder(view);
        viewHolder.mImg = view.findViewById(R.id.imageView);

        // The listener is attached once per holder and looks up mOnClickLitener at click time, so
        // one set later still takes effect. It passes the whole inflated row view, not mImg.
        viewHolder.mImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnClickLitener != null) {
                    mOnClickLitener.onClick(view);
                }
            }
        });
        return viewHolder;
    }


    @Override
    public void onBindViewHolder(ViewHolder viewHolder, final int position) {
        viewHolder.mImg.setImageURI(mDatas.get(position).imageUrl);

    }

    public void setOnClickLitener(OnClickLitener o) {
        this.mOnClickLitener = o;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        SimpleDraweeView mImg;

        public ViewHolder(View view) {
            super(view);
        }

    }

    public interface OnClickLitener {
        void onClick(View view);
    }
}
