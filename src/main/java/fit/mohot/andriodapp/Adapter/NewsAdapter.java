/*
 * Feeds a RecyclerView whose rows are a fixed header block followed by news entries. The first
 * functionSize positions are the header: all but the last show a banner image, the last is a row
 * of link or share buttons, and each later position maps to mData at position minus functionSize.
 * getItemViewType picks the row type from the position, onCreateViewHolder inflates the matching
 * holder, and onBindViewHolder fills it in. Clicks are handed out through three listener
 * interfaces set by the host. The item and share listeners are checked when a row is bound, so
 * they should be set before the list is shown.
 */
package fit.mohot.andriodapp.Adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.view.SimpleDraweeView;

import fit.mohot.andriodapp.R;
import fit.mohot.andriodapp.model.NewsData;
import fit.mohot.andriodapp.util.Helper;

import java.text.DecimalFormat;
import java.util.List;

public class NewsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context context;
    private List<NewsData> mData;
    private LayoutInflater mInflater;
    private OnItemClickLitener onItemClickLitener;
    private OnItemShareClickLitener onItemShareClickLitener;
    private OnFunctionItemClickLitener onFunctionItemClickLitener;
    /**
     * Number of header rows before the first news item. The last of them is the link row, so a
     * value of 1 gives no banners at all; the constructor overwrites this default.
     */
    private int functionSize = 1;



    /**
     * The list is kept by reference, so changes to it show only after the caller notifies the
     * adapter. data may be null, which leaves only the header rows.
     */
    public NewsAdapter(Context context, List<NewsData> data, int functionSize) {
        this.context = context;
        this.mData = data;
        this.functionSize = functionSize;
        mInflater = LayoutInflater.from(context);

    }

    // 0: function banner, 1: social links row, 2: news item
    @Override
    public int getItemViewType(int position) {
        // With functionSize 3, positions 0 and 1 are banners, 2 is the link row, and 3 onward are
        // news. With functionSize 0 every position is news.
        if (position > functionSize - 1){
            return 2;
        }else if (position == functionSize -1){
            return 1;

        }else{
            return 0;
        }
    }

    @Override
    public int getItemCount() {
        // Header rows are counted even without data, so 5 items with functionSize 3 give 8 rows
        // and null data gives 3.
        return mData != null ? mData.size() + functionSize : functionSize;
    }

    @Override
    public long getItemId(int position) {
        // Ids are just the adapter position, so an item's id changes whenever rows shift.
        return position;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        // viewType values come from getItemViewType; any other value falls through to the news
        // layout.
        switch (viewType) {
            case 0:
                view = mInflater.inflate(R.layout.list_new_function_layout, parent, false);
                FunctionViewHolder functionViewHolder = new FunctionViewHolder(view);

                return functionViewHolder;
            case 1:
                view = mInflater.inflate(R.layout.list_new_fb_layout, parent, false);
                return new FBandYoutubeViewHolder(view);

            case 2:
            default:
                view = mInflater.inflate(R.layout.item_news_list, parent, false);
                return new NewsViewHolder(view);
        }

    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder viewHolder, final int position) {
        if (viewHolder.getItemViewType() == 0) {
            final FunctionViewHolder functionViewHolder = (FunctionViewHolder)viewHolder;

            // The banner URL is built from the language type padded to three digits and the
            // one-based banner number padded to two, so language type 2 at position 0 gives 002
            // and 01.
            String languageType = new DecimalFormat("000").format( Helper.getLanguageType() );
            String number = new DecimalFormat("00").format( position + 1 );
            String current_url = "https://media.example/" + languageType + "/app_m_banner_" + number + ".png";
            functionViewHolder.imageView.setImageURI(current_url);
            functionViewHolder.imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The listener receives the same one-based number used in the banner URL. It
                    // is looked up at click time, so it may be set after binding.
                    Helper.log("AAAAA "+position);
                    if(onFunctionItemClickLitener != null)
                        onFunctionItemClickLitener.onFunctionItemClick( position +1 );

                }
            });
        } else if (viewHolder.getItemViewType() == 1 ) {
            FBandYoutubeViewHolder fbandYoutubeViewHolder = (FBandYoutubeViewHolder)viewHolder;
            // Language type 2 shows only the share button, and every other type shows only the two
            // link buttons. Both branches set all three visibilities because a recycled holder
            // keeps whatever its last bind left.
            if(Helper.getLanguageType() == 2) {
                fbandYoutubeViewHolder.share_this_app_bt.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Sends the share text as plain text through the system chooser, titled by
                        // a string resource.
                        Intent sendIntent = new Intent();
                        sendIntent.setAction(Intent.ACTION_SEND);
                        sendIntent.putExtra(Intent.EXTRA_TEXT, context.getResources().getText(R.string.share_this_app_context));
                        sendIntent.setType("text/plain");
                        context.startActivity(Intent.createChooser(sendIntent, context.getResources().getText(R.string.share_this_app_title)));
                    }
                });
                fbandYoutubeViewHolder.goto_fb_bt.setVisibility(View.GONE);
                fbandYoutubeViewHolder.goto_youtube_bt.setVisibility(View.GONE);
                fbandYoutubeViewHolder.share_this_app_bt.setVisibility(View.VISIBLE);
            }else {
                fbandYoutubeViewHolder.goto_fb_bt.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Opens the URL held in the string resource in whichever app handles
                        // ACTION_VIEW for it.
                        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(context.getString(R.string.nornetro_fb_url))));
                    }
                });
                fbandYoutubeViewHolder.goto_youtube_bt.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(context.getString(R.string.nornetro_youtube_url))));
                    }
                });
                fbandYoutubeViewHolder.goto_fb_bt.setVisibility(View.VISIBLE);
                fbandYoutubeViewHolder.goto_youtube_bt.setVisibility(View.VISIBLE);
                fbandYoutubeViewHolder.share_this_app_bt.setVisibility(View.GONE);
            }
        } else {
            // Index into mData: position 3 with functionSize 3 gives p = 0. p is final so the
            // click listeners below act on the item from this bind.
            final int p = position - functionSize;
            NewsViewHolder viewHolder1 = (NewsViewHolder)viewHolder;
                // With an empty URL the image view is cleared, so a recycled holder does not keep
                // the image it last showed.
                if(!TextUtils.isEmpty(mData.get(p).imageUrl)){
                    viewHolder1.imageView.setImageURI(mData.get(p).imageUrl);
                }else {
                    viewHolder1.imageView.setImageURI((Uri) null);
                }

            viewHolder1.title_tv.setText(mData.get(p).title);
            viewHolder1.type_tv.setText(mData.get(p).type);
            // %,d groups digits by the default locale, e.g. 12345 becomes 12,345.
            viewHolder1.viewCount_tv.setText(String.format("%,d%n",mData.get(p).viewCount));
            // Only the date part of the creation time is shown, formatted by Helper with the given
            // pattern.
            viewHolder1.time_tv.setText(Helper.getDTUTC("yyyy-MM-dd",mData.get(p).createDTUTC));
            // The row click listener is attached only if an item listener is already set at bind
            // time.
            if (onItemClickLitener!=null) {
                viewHolder1.list_item.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        onItemClickLitener.onItemClick(p, mData.get(p));
                    }
                });
            }
            // The share button appears only when a share listener exists and the item's share flag
            // is nonzero. Otherwise it is hidden, which also resets recycled holders.
            if (onItemShareClickLitener!=null && mData.get(p).share != 0) {
                viewHolder1.share_bt.setVisibility(View.VISIBLE);
                viewHolder1.share_bt.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        onItemShareClickLitener.onItemClick(p, mData.get(p));
                    }
                });
            }else {
                viewHolder1.share_bt.setVisibility(View.GONE);
            }
        }



    }

    /**
     * Holds the news row's views, looked up once when the holder is created and reused on each
     * bind.
     */
    public static class NewsViewHolder extends RecyclerView.ViewHolder{
        SimpleDraweeView imageView;
        View share_bt;
        TextView title_tv;
        TextView type_tv;
        TextView viewCount_tv;
        TextView time_tv;
        View list_item;
        NewsViewHolder(View itemView){
            super(itemView);
            imageView = (SimpleDraweeView) itemView.findViewById(R.id.imageView);
            title_tv = (TextView) itemView.findViewById(R.id.title_tv);
            viewCount_tv = (TextView) itemView.findViewById(R.id.viewCount_tv);
            time_tv = (TextView) itemView.findViewById(R.id.time_tv);
            type_tv = (TextView) itemView.findViewById(R.id.type_tv);
            share_bt = itemView.findViewById(R.id.share_bt);
            list_item = itemView.findViewById(R.id.list_item);
        }
    }

    /**
     * Holds the three buttons of the link row; onBindViewHolder decides which are visible.
     */
    public static class FBandYoutubeViewHolder extends RecyclerView.ViewHolder{
        View goto_fb_bt;
        View goto_youtube_bt;
        View share_this_app_bt;
        FBandYoutubeViewHolder(View itemView){
            super(itemView);
            goto_fb_bt = itemView.findViewById(R.id.goto_fb_bt);
            goto_youtube_bt = itemView.findViewById(R.id.goto_youtube_bt);
            share_this_app_bt = itemView.findViewById(R.id.share_this_app_bt);
        }
    }

    public static class FunctionViewHolder extends RecyclerView.ViewHolder{
        SimpleDraweeView imageView;
        FunctionViewHolder(View itemView){
            super(itemView);
            imageView = (SimpleDraweeView) itemView.findViewById(R.id.imageView);

        }

    }

    /**
     * Receives the index into the data list, not the adapter position, along with the clicked
     * item.
     */
    public interface OnItemClickLitener {
        void onItemClick(int position, NewsData newsData);
    }

    /**
     * Same signature as the item listener, but fired from the share button.
     */
    public interface OnItemShareClickLitener {
        void onItemClick(int position, NewsData newsData);
    }

    /**
     * Receives a one-based banner number.
     */
    public interface OnFunctionItemClickLitener {
        void onFunctionItemClick( int position);
    }

    public void setOnItemClickLitener(OnItemClickLitener onItemClickLitener) {
        this.onItemClickLitener = onItemClickLitener;
    }

    public void setOnItemShareClickLitener(OnItemShareClickLitener onItemShareClickLitener) {
        this.onItemShareClickLitener = onItemShareClickLitener;
    }
    public void setOnFunctionItemClickLitener(OnFunctionItemClickLitener onFunctionItemClickLitener) {
        this.onFunctionItemClickLitener = onFunctionItemClickLitener;
    }
}
