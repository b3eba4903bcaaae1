/*
 * Shows filter previews as fixed-size image cells built in code, one for each ThumbnailItem, and
 * passes taps to the callback. The adapter keeps the caller's list by reference, so the owner must
 * call the adapter's notify methods after changing that list.
 */
package fit.mohot.andriodapp.ui.PersonalInfo.EditPhoto;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import fit.mohot.andriodapp.util.Helper;

import java.util.List;

/**
 * Horizontal row of filter thumbnails. Tapping one hands its filter and position to the
 * ThumbnailCallback.
 */
public class ThumbnailsAdapter extends RecyclerView.Adapter<ThumbnailsAdapter.ThumbnailsViewHolder> {

    private List<ThumbnailItem> dataSet;
    private ThumbnailCallback thumbnailCallback;

    public ThumbnailsAdapter(List<ThumbnailItem> dataSet, ThumbnailCallback thumbnailCallback) {
        this.dataSet = dataSet;
        this.thumbnailCallback = thumbnailCallback;
    }

    @Override
    public ThumbnailsViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Each cell is a bare ImageView used directly as the item view, and the view holder casts
        // it back.
        ImageView thumbnail = new ImageView(parent.getContext());
        int padding = Helper.dp2px(4);
        thumbnail.setPadding(padding, padding, padding, padding);
        thumbnail.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // Each cell is an 88 dp square with 4 dp padding, so the picture fills 80 dp each way and
        // is cropped to that square.
        int size = Helper.dp2px(88);
        thumbnail.setLayoutParams(new RecyclerView.LayoutParams(size, size));
        return new ThumbnailsViewHolder(thumbnail);
    }

    @Override
    public void onBindViewHolder(ThumbnailsViewHolder holder, int position) {
        final ThumbnailItem thumbnailItem = dataSet.get(position);
        holder.thumbnail.setImageBitmap(thumbnailItem.image);
        holder.thumbnail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read at tap time because the position given at bind time can be
                // out of date after items move. It can be NO_POSITION (-1) if the item has been
                // removed.
                thumbnailCallback.onThumbnailClick(thumbnailItem.filter, holder.getAdapterPosition());
            }
        });
    }

    @Override
    public int getItemCount() {
        return dataSet.size();
    }

    static class ThumbnailsViewHolder extends RecyclerView.ViewHolder {
        ImageView thumbnail;

        ThumbnailsViewHolder(View itemView) {
            super(itemView);
            thumbnail = (ImageView) itemView;
        }
    }
}
