/*
 * Feeds a RecyclerView whose first functionSize rows are fixed header rows and whose remaining
 * rows come from a list of WallData entries. getItemViewType picks one of four layouts from the
 * row position and the entry's type string. onCreateViewHolder inflates the matching holder, and
 * onBindViewHolder fills it, subtracting functionSize to turn an adapter position into a list
 * index. News and work-sheet rows report taps through listener interfaces set by the host, while
 * the header buttons start intents themselves. Work-sheet rows also send a like to the server
 * through DownloadTask and, in its callback, update both the shared WallData entry and the row.
 */
package fit.mohot.andriodapp.Adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequest;

import fit.mohot.andriodapp.NorneTroApplication;
import fit.mohot.andriodapp.R;
import fit.mohot.andriodapp.model.NewsData;
import fit.mohot.andriodapp.model.SendDataObject;
import fit.mohot.andriodapp.model.UserData;
import fit.mohot.andriodapp.model.WallData;
import fit.mohot.andriodapp.model.WorkSheet;
import fit.mohot.andriodapp.ui.ActionGroup.ShowTitleImageViewActivity;
import fit.mohot.andriodapp.util.DownloadDataCallback;
import fit.mohot.andriodapp.util.DownloadTask;
import fit.mohot.andriodapp.util.Helper;

import java.text.DecimalFormat;
import java.util.List;

/**
 * Every listener is optional, and each bind checks it for null before wiring a click. A listener
 * set after rows are bound reaches those rows only when they are bound again.
 */
public class WallAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context context;
    private LayoutInflater mInflater;
    /**
     * Entries shown after the header rows. The adapter keeps the caller's list reference, so
     * changes made through it, including likes added by the like callback, show on the next bind.
     * The list may be null, and then only the header rows are counted.
     */
    private List<WallData> mData;
    private OnItemClickLitener onItemClickLitener;
    private OnItemShareClickLitener onItemShareClickLitener;
    private OnFunctionItemClickLitener onFunctionItemClickLitener;
    private OnWallItemClickLitener onWallItemClickLitener;
    private OnWallItemLikeListClickLitener onWallItemClickLikeListLitener;
    /**
     * Starts true and gates wall-item click wiring together with onWallItemClickLitener.
     */
    private boolean enable = true;
    /**
     * Number of header rows ahead of the data, with the social row as the last of them. Positions
     * below this value never read mData.
     */
    private int functionSize = 1;


    /**
     * Called with the data-list index, not the adapter position, and the news entry of the tapped
     * row.
     */
    public interface OnItemClickLitener {
        void onItemClick(int  position, NewsData newsData);
    }

    /**
     * Same arguments as the row click, but fired by the share button.
     */
    public interface OnItemShareClickLitener {
        void onItemClick(int  position, NewsData newsData);
    }

    /**
     * Receives the one-based banner number, which is the adapter position plus one.
     */
    public interface OnFunctionItemClickLitener {
        void onFunctionItemClick(int  position);
    }

    /**
     * Receives the adapter position and the tapped work sheet. For AD sheets the title image also
     * fires it.
     */
    public interface OnWallItemClickLitener {
        void onItemClick(int  position, WorkSheet workSheet);
    }

    public WallAdapter(Context context, List<WallData> mData, int functionSize) {
        this.context = context;
        this.mData = mData;
        this.functionSize = functionSize;
        this.mInflater = LayoutInflater.from(context);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view;

        // These numbers must match getItemViewType: 0 is a banner, 1 the social row, 2 a news row,
        // and any other value (3) a work-sheet row.
        switch (viewType) {
            case 0:
                view = mInflater.inflate(R.layout.list_new_function_layout, parent, false);
                return new WallAdapter.FunctionViewHolder(view);
            case 1:
                view = mInflater.inflate(R.layout.list_new_fb_layout, parent, false);
                return new WallAdapter.FBandYoutubeViewHolder(view);
            case 2:
                view = mInflater.inflate(R.layout.item_news_list, parent, false);
                return new WallAdapter.NewsViewHolder(view);
            default:
                view = mInflater.inflate(R.layout.item_lates_finish_history, parent, false);
                return new WallAdapter.WallViewHolder(view);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {

        if(viewHolder.getItemViewType() == 0) {
            final WallAdapter.FunctionViewHolder holder = (WallAdapter.FunctionViewHolder) viewHolder;


            // The banner path joins the value of Helper.getLanguageType() padded to three digits
            // with a one-based index padded to two. For example, a value of 7 at position 0 gives
            // 007 and 01.
            DecimalFormat formatter = new DecimalFormat("000");
            int id = Helper.getLanguageType();
            String formated = formatter.format(id);

            DecimalFormat formatterIP = new DecimalFormat("00");
            int index = position+1;
            String formatedIP = formatterIP.format(index);

            holder.imageView.setImageURI("https://s3-us-west-1.amazonaws.com/mohotmedia/" + formated + "/"+
                    "app_m_banner_" + formatedIP +".png");

            // Reports position+1, the same number used in the banner image name.
            holder.imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Helper.log("AAAAA "+position);
                    if (onFunctionItemClickLitener != null) {
                        onFunctionItemClickLitener.onFunctionItemClick(position+1);
                    }
                }
            });


        } else if(viewHolder.getItemViewType() == 1) {


            final FBandYoutubeViewHolder holder = (FBandYoutubeViewHolder) viewHolder;

            // One language type value swaps the two link buttons for a share button. Both branches
            // set all three visibilities because a recycled holder keeps whatever the last bind
            // left.
            if(Helper.getLanguageType() == 2) {

                holder.share_this_app_bt.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // Opens the system chooser with a plain-text share; the body and the
                        // chooser title both come from string resources.
                        Intent sendIntent = new Intent();
                        sendIntent.setAction(Intent.ACTION_SEND);
                        sendIntent.putExtra(Intent.EXTRA_TEXT, (CharSequence)context.getResources().getText(R.string.share_this_app_context));
                        sendIntent.setType("text/plain");
                        context.startActivity(Intent.createChooser(sendIntent, context.getResources().getText(R.string.share_this_app_title)));
                    }
                });

                holder.goto_fb_bt.setVisibility(View.GONE);
                holder.goto_youtube_bt.setVisibility(View.GONE);
                holder.share_this_app_bt.setVisibility(View.VISIBLE);

            } else {
                holder.goto_fb_bt.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // Link targets come from string resources, so changing them needs no code
                        // change.
                        Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(context.getString(R.string.nornetro_fb_url)));
                        context.startActivity(i);

                    }
                });

                holder.goto_youtube_bt.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(context.getString(R.string.nornetro_youtube_url)));
                        context.startActivity(i);

                    }
                });

                holder.goto_fb_bt.setVisibility(View.VISIBLE);
                holder.goto_youtube_bt.setVisibility(View.VISIBLE);
                holder.share_this_app_bt.setVisibility(View.GONE);
            }

        } else if (mData.get(position-functionSize).type.equals("news")){

            // Final so the click listeners below can capture the list index.
            final int pos = position-functionSize;

            final NewsViewHolder newsViewHolder = (NewsViewHolder) viewHolder;


            // Setting a null Uri clears the image, so a recycled holder does not keep the previous
            // row's picture.
            if(!TextUtils.isEmpty(mData.get(pos).news.imageUrl)) {
                newsViewHolder.imageView.setImageURI(mData.get(pos).news.imageUrl);
            } else {
                newsViewHolder.imageView.setImageURI((Uri) null);
            }

            newsViewHolder.title_tv.setText(mData.get(pos).news.title);
            newsViewHolder.type_tv.setText(mData.get(pos).type);
            // Formats with thousands grouping, so 12345 becomes 12,345 using the default locale's
            // separator.
            newsViewHolder.viewCount_tv.setText( String.format("%,d", mData.get(pos).news.viewCount));
            // Shows only the date part of the creation time.
            newsViewHolder.time_tv.setText(Helper.getDTUTC("yyyy-MM-dd", mData.get(pos).news.createDTUTC));

            // 如果設置了回調，則設置點擊事件
            if (onItemClickLitener != null) {
                // Passes pos, the list index, not the adapter position.
                newsViewHolder.list_item.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onItemClickLitener.onItemClick(pos, mData.get(pos).news);
                    }
                });

            }

            // share
            if (onItemShareClickLitener != null && mData.get(pos).news.share != 0) {
                // The share button appears only when a share callback is registered and the news
                // item's share flag is non-zero. Otherwise it is hidden so a recycled row does not
                // keep it.
                newsViewHolder.share_bt.setVisibility(View.VISIBLE);
                newsViewHolder.share_bt.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onItemShareClickLitener.onItemClick(pos, mData.get(pos).news);
                    }
                });
            } else {
                newsViewHolder.share_bt.setVisibility(View.GONE);
            }

        } else if (mData.get(position-functionSize).type.equals("workSheet")){

            // The listeners below capture this object and the like callback changes it, so the
            // list entry itself records new likes.
            final WorkSheet data = mData.get(position-functionSize).workSheet;


            final WallViewHolder viewHolder2 = (WallViewHolder) viewHolder;


            // Likes are tied to the shared image. Without shareImageUrl, the image, the like
            // button and the liker strip are all hidden.
            if(!TextUtils.isEmpty(data.shareImageUrl)) {

                viewHolder2.title_image.setVisibility(View.VISIBLE);
                viewHolder2.like_ll.setVisibility(View.VISIBLE);
                viewHolder2.addLikeUserLL.setVisibility(View.VISIBLE);
                viewHolder2.title_image.setImageURI(data.shareImageUrl);
                Uri uri = Uri.parse(data.shareImageUrl);

                // Passing the old controller lets Fresco reuse the recycled view's controller
                // instead of building a new one from scratch.
                ImageRequest request = ImageRequest.fromUri(uri);
                AbstractDraweeController draweeController = Fresco.newDraweeControllerBuilder()
                        .setImageRequest(request)
                        .setOldController(viewHolder2.title_image.getController()).build();

                Helper.log("ImagePath uri " + uri);
                viewHolder2.title_image.setController(draweeController);

                // The count is added to the label only when it is non-zero, so an unliked sheet
                // shows just the label.
                if(data.tumbUpCount != 0) {
                    viewHolder2.like_tv.setText(context.getString(R.string.like_bt)+ " " + data.tumbUpCount);
                } else {
                    viewHolder2.like_tv.setText(context.getString(R.string.like_bt));
                }

                viewHolder2.like_ll.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        // The request carries the current user's id as owner and the sheet id. The
                        // row changes only in the server callback, not on tap.
                        SendDataObject tu = new SendDataObject();
                        tu.ownerId = NorneTroApplication.getUserData().id;
                        tu.wsId = data.id;

                        DownloadTask.getInstance().addWSTU(context, tu, new DownloadDataCallback() {
                            @Override
                            public void serverRequest_Callback(Object resultValue) {

                                // Updates the model and the row in place without notifying the
                                // adapter. The count goes up by one, and a copy of the current
                                // user is added to both liker lists.
                                data.tumbUpCount = data.tumbUpCount + 1;

                                UserData userData = new UserData();
                                userData.id = NorneTroApplication.getUserData().id;
                                userData.userName = NorneTroApplication.getUserData().userName;
                                userData.userTitle = NorneTroApplication.getUserData().userTitle;
                                userData.imageUrl = NorneTroApplication.getUserData().imageUrl;

                                data.tumbUpUserIds.add(userData.id);
                                data.tumbUpUserData.add(userData);

                                // Only the first seven likers have avatar slots, and the new
                                // liker's slot number is the new list size. For example, three
                                // earlier likers make the size 4, so lu_4 is filled. Past seven
                                // the strip is left unchanged.
                                if(data.tumbUpUserData.size() <= 7) {
                                    viewHolder2.addLikeUserLL.setVisibility(View.VISIBLE);

                                    switch (data.tumbUpUserData.size()) {
                                        case 1:
                                            viewHolder2.lu_1.setImageURI(userData.imageUrl);
                                            break;
                                        case 2:
                                            viewHolder2.lu_2.setImageURI(userData.imageUrl);
                                            break;
                                        case 3:
                                            viewHolder2.lu_3.setImageURI(userData.imageUrl);
                                            break;
                                        case 4:
                                            viewHolder2.lu_4.setImageURI(userData.imageUrl);
                                            break;
                                        case 5:
                                            viewHolder2.lu_5.setImageURI(userData.imageUrl);
                                            break;
                                        case 6:
                                            viewHolder2.lu_6.setImageURI(userData.imageUrl);
                                            break;
                                        case 7:
                                            viewHolder2.lu_7.setImageURI(userData.imageUrl);
                                            break;
                                        default:
                                            break;
                                    }
                                }

                                // Disabling like_ll blocks a second like from this row. A rebind
                                // derives this state again from tumbUpUserIds.
                                viewHolder2.like_ll.setEnabled(false);
                                viewHolder2.like_iv.setImageResource(R.drawable.heart);
                                viewHolder2.like_tv.setText(context.getString(R.string.like_bt)+ " " + data.tumbUpCount);
                            }
                        });
                    }
                });

                // Passes the adapter position, the sheet id, the liker list and the number of
                // liker ids.
                if(onWallItemClickLikeListLitener != null) {
                    viewHolder2.addLikeUserLL.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            onWallItemClickLikeListLitener.onItemLikeListClick(position,data.id,data.tumbUpUserData, data.tumbUpUserIds.size());
                        }
                    });
                }

                if(data.tumbUpUserIds != null && data.tumbUpUserIds.size() > 0) {

                    viewHolder2.addLikeUserLL.setVisibility(View.VISIBLE);


                    // If the current user's id is already among the likers, the heart is filled
                    // and the button disabled; otherwise the heart is empty and the button
                    // enabled.
                    if(data.tumbUpUserIds.contains(NorneTroApplication.getUserData().id)) {
                        viewHolder2.like_iv.setImageResource(R.drawable.heart);
                        viewHolder2.like_ll.setEnabled(false);
                    } else {
                        viewHolder2.like_iv.setImageResource(R.drawable.heart_e);
                        viewHolder2.like_ll.setEnabled(true);
                    }

                    // All seven slots are cleared first because a recycled holder may still show
                    // avatars from a row with more likers.
                    viewHolder2.lu_1.setImageURI("");
                    viewHolder2.lu_2.setImageURI("");
                    viewHolder2.lu_3.setImageURI("");
                    viewHolder2.lu_4.setImageURI("");
                    viewHolder2.lu_5.setImageURI("");
                    viewHolder2.lu_6.setImageURI("");
                    viewHolder2.lu_7.setImageURI("");

                    List<UserData> tunbUpUsers = data.tumbUpUserData;

                    // Slot i+1 takes liker i's image, and the default case skips likers past the
                    // seventh.
                    for(int i = 0 ; i<data.tumbUpUserData.size() ; i++) {
                        switch (i+1) {
                            case 1:
                                viewHolder2.lu_1.setImageURI(tunbUpUsers.get(i).imageUrl);
                                break;
                            case 2:
                                viewHolder2.lu_2.setImageURI(tunbUpUsers.get(i).imageUrl);
                                break;
                            case 3:
                                viewHolder2.lu_3.setImageURI(tunbUpUsers.get(i).imageUrl);
                                break;
                            case 4:
                                viewHolder2.lu_4.setImageURI(tunbUpUsers.get(i).imageUrl);
                                break;
                            case 5:
                                viewHolder2.lu_5.setImageURI(tunbUpUsers.get(i).imageUrl);
                                break;
                            case 6:
                                viewHolder2.lu_6.setImageURI(tunbUpUsers.get(i).imageUrl);
                                break;
                            case 7:
                                viewHolder2.lu_7.setImageURI(tunbUpUsers.get(i).imageUrl);
                                break;
                            default:
                                break;
                        }
                    }
                } else {
                    // With no likers, the strip is hidden and the like button is reset to its
                    // unliked state for reuse.
                    viewHolder2.like_iv.setImageResource(R.drawable.heart_e);
                    viewHolder2.like_ll.setEnabled(true);
                    viewHolder2.addLikeUserLL.setVisibility(View.GONE);
                }

            } else {
                viewHolder2.title_image.setVisibility(View.GONE);
                viewHolder2.like_ll.setVisibility(View.GONE);
                viewHolder2.addLikeUserLL.setVisibility(View.GONE);
            }

            // AD sheets hide the like controls even when an image is present. They show the
            // sponsor's name, image and text instead of the owner's data.
            if(data.workSheetType.equals("AD")) {
                viewHolder2.like_ll.setVisibility(View.GONE);
                viewHolder2.addLikeUserLL.setVisibility(View.GONE);

                viewHolder2.name_tv.setText(data.sponsor.sponsorName);
                viewHolder2.imageView.setImageURI(data.sponsor.sponsorImgUrl);
                viewHolder2.title_tv.setText(data.sponsor.sponsorText);

                // 如果設置了回調，則設置點擊事件
                if (onWallItemClickLitener != null && enable) {
                    // For AD sheets, both the avatar area and the title image report the tap to
                    // the wall listener.
                    viewHolder2.imageView_rl.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            onWallItemClickLitener.onItemClick(position, data);
                        }
                    });
                    viewHolder2.title_image.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            onWallItemClickLitener.onItemClick(position, data);
                        }
                    });
                }
            } else {
                viewHolder2.name_tv.setText(data.ownerData.userName);
                viewHolder2.imageView.setImageURI(data.ownerData.imageUrl);
                // modifyDTUTC is treated as seconds and scaled to milliseconds. The long literal
                // keeps the multiplication in long arithmetic.
                viewHolder2.title_tv.setText(context.getString(R.string.latest_finished_context, Helper.getFormatAgoTime(data.modifyDTUTC * 1000L)));

                // 如果設置了回調，則設置點擊事件
                if (onWallItemClickLitener != null && enable) {
                    viewHolder2.imageView_rl.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            onWallItemClickLitener.onItemClick(position, data);
                        }
                    });
                }


                // Depends on the visibility set above, so the full-image viewer is wired only when
                // shareImageUrl was non-empty. The URL is passed under the "URL" extra.
                if(viewHolder2.title_image.getVisibility() == View.VISIBLE) {
                    viewHolder2.title_image.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(context, ShowTitleImageViewActivity.class);
                            intent.putExtra("URL", data.shareImageUrl);
                            context.startActivity(intent);
                        }
                    });
                }

            }
        }
    }

    /**
     * Positions at or past functionSize read mData and return 3 for work sheets or 2 for anything
     * else. Position functionSize-1 is the social row (1), and earlier positions are banners (0).
     * With functionSize 3, positions 0 and 1 give 0, position 2 gives 1, and position 3 reads
     * mData entry 0.
     */
    @Override
    public int getItemViewType(int position) {

        if(position > functionSize - 1) {
            if (mData.get(position - functionSize).type.equals("workSheet")) {
                return 3;
            } else {
                return 2;
            }
        } else if(position == (functionSize - 1)) {
            return 1;
        } else {
            return 0;
        }
    }

    /**
     * The header rows are always counted, and a null list yields only them.
     */
    @Override
    public int getItemCount() {

        return (mData != null)? (mData.size() + functionSize): functionSize;
    }

    /**
     * Each setter only stores its callback; the click wiring happens in onBindViewHolder.
     */
    public void setOnItemClickLitener(OnItemClickLitener onItemClickLitener) {

        this.onItemClickLitener = onItemClickLitener;
    }

    public void setOnItemShareClickLitener(OnItemShareClickLitener onItemShareClickLitener) {
        this.onItemShareClickLitener = onItemShareClickLitener;
    }

    public void setOnFunctionItemClickLitener(OnFunctionItemClickLitener onFunctionItemClickLitener) {

        this.onFunctionItemClickLitener = onFunctionItemClickLitener;
    }

    public void setOnWallItemClickLitener(OnWallItemClickLitener onWallItemClickLitener) {

        this.onWallItemClickLitener = onWallItemClickLitener;
    }

    public void setOnWallItemLikeListClickLitener(OnWallItemLikeListClickLitener onWallItemClickLikeListLitener) {
        this.onWallItemClickLikeListLitener = onWallItemClickLikeListLitener;
    }

    /**
     * Holds the single banner image that one header row shows.
     */
    public static class FunctionViewHolder extends RecyclerView.ViewHolder {

        SimpleDraweeView imageView;

        FunctionViewHolder(View itemView) {
            super(itemView);

            imageView = (SimpleDraweeView) itemView.findViewById(R.id.imageView);
        }
    }

    /**
     * All three buttons come from one layout, and the bind step chooses which are visible.
     */
    public static class FBandYoutubeViewHolder extends RecyclerView.ViewHolder {

        View goto_fb_bt;
        View goto_youtube_bt;
        View share_this_app_bt;

        FBandYoutubeViewHolder(View itemView) {
            super(itemView);

            goto_fb_bt = itemView.findViewById(R.id.goto_fb_bt);
            goto_youtube_bt = itemView.findViewById(R.id.goto_youtube_bt);
            share_this_app_bt = itemView.findViewById(R.id.share_this_app_bt);
        }
    }


    /**
     * Holds the views of one news row; list_item is the whole row's click target.
     */
    public static class NewsViewHolder extends RecyclerView.ViewHolder {
        SimpleDraweeView imageView;
        TextView title_tv;
        TextView type_tv;
        TextView viewCount_tv;
        TextView time_tv;
        View share_bt;
        View list_item;

        NewsViewHolder(View itemView) {
            super(itemView);

            list_item = itemView.findViewById(R.id.list_item);
            imageView = (SimpleDraweeView) itemView.findViewById(R.id.imageView);
            title_tv = (TextView) itemView.findViewById(R.id.title_tv);
            type_tv = (TextView) itemView.findViewById(R.id.type_tv);
            viewCount_tv = (TextView) itemView.findViewById(R.id.viewCount_tv);
            time_tv = (TextView) itemView.findViewById(R.id.time_tv);
            share_bt = itemView.findViewById(R.id.share_bt);
        }

    }

    /**
     * Holds the views of one work-sheet row. lu_1 to lu_7 are the fixed avatar slots for the first
     * seven likers inside the addLikeUserLL strip, and like_ll is the tappable like button.
     */
    public static class WallViewHolder extends RecyclerView.ViewHolder {
        View list_item;
        ImageView like_iv;
        View like_ll;

        TextView name_tv;
        TextView like_tv;
        TextView title_tv;
        SimpleDraweeView imageView, title_image;
        View imageView_rl;

        LinearLayout addLikeUserLL;
        SimpleDraweeView lu_1, lu_2, lu_3, lu_4, lu_5, lu_6, lu_7;


        WallViewHolder(View itemView) {
            super(itemView);

            list_item = itemView.findViewById(R.id.list_item);
            like_iv = (ImageView) itemView.findViewById(R.id.like_iv);
            like_ll = itemView.findViewById(R.id.like_ll);

            name_tv = (TextView) itemView.findViewById(R.id.name_tv);
            like_tv = (TextView) itemView.findViewById(R.id.like_tv);
            title_tv = (TextView) itemView.findViewById(R.id.title_tv);
            imageView = (SimpleDraweeView) itemView.findViewById(R.id.imageView);
            imageView_rl = itemView.findViewById(R.id.imageView_rl);
            title_image = (SimpleDraweeView) itemView.findViewById(R.id.title_image);


            addLikeUserLL = (LinearLayout) itemView.findViewById(R.id.addLikeUserLL);
            lu_1 = (SimpleDraweeView) itemView.findViewById(R.id.lu_1);
            lu_2 = (SimpleDraweeView) itemView.findViewById(R.id.lu_2);
            lu_3 = (SimpleDraweeView) itemView.findViewById(R.id.lu_3);
            lu_4 = (SimpleDraweeView) itemView.findViewById(R.id.lu_4);
            lu_5 = (SimpleDraweeView) itemView.findViewById(R.id.lu_5);
            lu_6 = (SimpleDraweeView) itemView.findViewById(R.id.lu_6);
            lu_7 = (SimpleDraweeView) itemView.findViewById(R.id.lu_7);
        }

    }

    /**
     * Uses the adapter position as the item id, so an id follows the position rather than the
     * entry.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Receives the adapter position, the sheet id, the liker list and the liker-id count from the
     * liker strip click.
     */
    public interface OnWallItemLikeListClickLitener {
        void onItemLikeListClick(int  position, String wsID, List<UserData> userDataList, int like_user_num);
    }
}
