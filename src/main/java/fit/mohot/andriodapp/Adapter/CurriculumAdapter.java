/*
 * Binds a list of WorkSheet records to RecyclerView cards, optionally followed by one footer row
 * that shows either a sponsor image or a banner ad. Data arrives through setAdapterData, which
 * also picks whether each card shows the coach who created the sheet or the student who owns it.
 * Once a footer view has been inflated, getItemCount and getItemViewType add one row and treat the
 * last position as the footer. Click callbacks are stored by setters and attached during binding
 * only if they were set before that row was bound, while the comment buttons always open
 * CommentActivity. The single AdView field is shared state: each footer bind destroys the previous
 * banner, and releaseAd destroys the last one.
 */
package fit.mohot.andriodapp.Adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import fit.mohot.andriodapp.IntentObject.SendToCommendActivityData;
import fit.mohot.andriodapp.R;
import fit.mohot.andriodapp.model.Sponsor;
import fit.mohot.andriodapp.model.UserData;
import fit.mohot.andriodapp.model.WorkSheet;
import fit.mohot.andriodapp.ui.ActionGroup.CommentActivity;
import fit.mohot.andriodapp.ui.MyData.Upgrade.UpGradeActivity;
import fit.mohot.andriodapp.util.Helper;

import java.util.List;

/**
 * Every footer holder wraps the same mFooterView instance, so the footer can appear at most once,
 * at the last position.
 */
public class CurriculumAdapter extends RecyclerView.Adapter<CurriculumAdapter.ListHolder> {
    /**
     * View type codes from getItemViewType; onCreateViewHolder uses TYPE_FOOTER to hand back the
     * prebuilt footer instead of inflating a card.
     */
    private static final int TYPE_FOOTER = 1;
    private static final int TYPE_NORMAL = 2;
    private LayoutInflater mInflater;
    private Context context;
    private OnItemClickLitener mOnItemClickLitener;
    private OnItemLongClickLitener mOnItemLongClickLitener;
    private OnShareClickLitener mOnShareClickLitener;
    private OnCopyClickLitener mOnCopyClickLitener;
    private OnImageClickLitener mOnImageClickLitener;
    private OnPieClickLitener mOnPieClickLitener;
    private List<WorkSheet> mDatas;
    /**
     * Chooses the person shown on each card: false shows the sheet's creator found in coachData,
     * true shows ownerData; every setAdapterData call sets it again.
     */
    private boolean isStudents = false;
    /**
     * Null until setFooterView runs; once set, it adds one extra row to getItemCount and turns the
     * last position into the footer.
     */
    private View mFooterView;
    /**
     * The banner currently placed in the footer; each footer bind destroys and replaces it, and
     * releaseAd destroys it.
     */
    private AdView adView;

    /**
     * Receives taps on a whole card; data is the WorkSheet at that position, passed as Object.
     */
    public interface OnItemClickLitener {
        void onItemClick(View view, int position, Object data);
    }

    /**
     * Receives long presses on a whole card, with the same arguments as a tap.
     */
    public interface OnItemLongClickLitener {
        void onLongClick(View view, int position, Object data);
    }

    // 分享
    public interface OnShareClickLitener {
        void onItemClick(View view, int position, WorkSheet workSheet);
    }

    // 複製
    public interface OnCopyClickLitener {
        void onCopyClick(int position, WorkSheet workSheet);
    }

    // 點大頭照找教練或學生
    public interface OnImageClickLitener {
        void onClick(int position, String id);
    }

    // 點產生 piechart
    public interface OnPieClickLitener {
        void onClick(int position, WorkSheet actionGroup);
    }

    /**
     * The context is also cast to Activity when the footer is bound, so it has to be an Activity
     * whenever a footer is used.
     */
    public CurriculumAdapter(Context context) {
        this.context = context;
        mInflater = LayoutInflater.from(context);
    }

    public View getFooterView() {
        return mFooterView;
    }

    /**
     * Inflates the footer with no parent, leaving its layout params to the RecyclerView; after
     * this getItemCount grows by one, so the new count minus one is the footer's index.
     */
    public void setFooterView(int layoutId) {
        mFooterView = mInflater.inflate(layoutId, null, false);
        notifyItemInserted(getItemCount() - 1);
    }

    /**
     * Counts data rows plus one footer slot; for example 5 sheets and a footer give 6 rows with
     * the footer at index 5, and a footer with no data list gives a single row.
     */
    @Override
    public int getItemCount() {
        if (mFooterView == null) {
            return mDatas != null ? mDatas.size() : 0;
        } else {
            return mDatas != null ? mDatas.size() + 1 : 1;
        }
    }

    /**
     * Without a footer every row is normal; with one, only the final index is the footer.
     */
    @Override
    public int getItemViewType(int position) {
        if (mFooterView == null) {
            return TYPE_NORMAL;
        }

        if (mFooterView != null && position == getItemCount() - 1) {
            return TYPE_FOOTER;
        } else {
            return TYPE_NORMAL;
        }
    }

    /**
     * Footer holders wrap the shared mFooterView object; card holders get a freshly inflated
     * item_curriculum_list layout, given the parent only for its layout params and not attached.
     */
    @Override
    public ListHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // 进行判断显示类型，来创建返回不同的View
        if (mFooterView != null && viewType == TYPE_FOOTER) {
            return new ListHolder(mFooterView);
        }

        View view = mInflater.inflate(R.layout.item_curriculum_list, parent, false);
        return new ListHolder(view);
    }

    /**
     * Normal rows fill the card from mDatas at position and attach listeners that capture that
     * position; the footer row looks up the daily sponsor and shows either its image or a banner
     * ad.
     */
    @Override
    public void onBindViewHolder(final ListHolder viewHolder, @SuppressLint("RecyclerView") final int position) {
        // 主標題
        if (getItemViewType(position) == TYPE_NORMAL) {
            viewHolder.title_tv.setText(mDatas.get(position).title);

            // 主標題下的次標題
            viewHolder.memo_tv.setText(mDatas.get(position).note);

            // 如不是學生的共享，顯示教練姓名
            if (!isStudents) {
                // Clears the avatar and its click first, because holders are recycled and a card
                // whose creator is not found in coachData would otherwise keep the previous card's
                // image and listener.
                viewHolder.title_mini_image_civ.setImageURI((Uri) null);
                viewHolder.title_mini_image_civ.setOnClickListener(null);
                // Scans coachData for the entry whose id equals createBy; only that entry supplies
                // the avatar and the id given to the image callback, and the scan stops at the
                // first match.
                for (UserData data : mDatas.get(position).coachData) {
                    // 如是教練的菜單，就顯示教練的頭像
                    if (data.id.equals(mDatas.get(position).createBy)) {
                        viewHolder.title_mini_image_civ.setImageURI(data.imageUrl);

                        if (mOnImageClickLitener != null) {
                            viewHolder.title_mini_image_civ.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    mOnImageClickLitener.onClick(position, data.id);
                                }
                            });
                        }

                        break;
                    }
                }

                // 設定教練名字
                viewHolder.name_tv.setText(context.getString(R.string.trainer_list_by_month_title) + ":" +
                        mDatas.get(position).coachData.get(0).userName);
            } else { // 如要顯示學生的共享菜單
                // 設定學生名字
                viewHolder.name_tv.setText(context.getString(R.string.student) + ":" +
                        mDatas.get(position).ownerData.userName);

                // 設定學生頭像
                viewHolder.title_mini_image_civ.setImageURI(mDatas.get(position).ownerData.imageUrl);

                // In student mode the avatar always comes from ownerData, and the listener reads
                // the owner id from mDatas when tapped.
                if (mOnImageClickLitener != null) {
                    viewHolder.title_mini_image_civ.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            mOnImageClickLitener.onClick(position, mDatas.get(position).ownerData.id);
                        }
                    });
                }
            }

            // 依資料的顏色設定主標題底色
            if (!TextUtils.isEmpty(mDatas.get(position).color)) {
                // The color field is appended to the prefix classColor and looked up by name as a
                // color resource of this package, so a value of 3 resolves to classColor3; an
                // empty color removes the title background instead.
                int selectedColor = ContextCompat.getColor(context,
                        context.getResources().getIdentifier("classColor" +
                                        mDatas.get(position).color,
                                "color",
                                context.getPackageName()));

                viewHolder.title_tv.setBackgroundColor(selectedColor);
            } else {
                viewHolder.title_tv.setBackground(null);
            }

            // 設定時間與使用類別（Coach、Coached 顯示教練，其餘顯示自己）
            if (mDatas.get(position).workSheetType.equals("Coach") ||
                    mDatas.get(position).workSheetType.equals("Coached")) {
                // The second line of the time label names the trainer only when workSheetType is
                // exactly Coach or Coached and says self for every other type; workSheetType must
                // not be null, since equals is called on it.
                viewHolder.time_and_type_TV.setText((mDatas.get(position).scheduleAt +
                        "\n" + context.getString(R.string.trainer)));

            } else {
                viewHolder.time_and_type_TV.setText((mDatas.get(position).scheduleAt +
                        "\n" + context.getString(R.string.self)));
            }

            // 設定圓餅圖
            if (mDatas.get(position).actionGroups != null &&
                    mDatas.get(position).actionGroups.size() > 0) {
                // 顯示圖
                viewHolder.piechart_tv.setVisibility(View.VISIBLE);

                // The pie icon shows only when the sheet has at least one action group, and its
                // click listener is set only if a pie callback was registered.
                if (mOnPieClickLitener != null) {
                    viewHolder.piechart_tv.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            mOnPieClickLitener.onClick(position, mDatas.get(position));
                        }
                    });
                }
            } else {
                // 隱藏圖
                viewHolder.piechart_tv.setVisibility(View.GONE);
            }

            // 進度條狀態
            if (mDatas.get(position).finished == 1) {
                // 已完成的進度條
                viewHolder.finish_bar_IV.setVisibility(View.VISIBLE);
            } else {
                viewHolder.finish_bar_IV.setVisibility(View.GONE);
            }

            // 留言
            View.OnClickListener onClickListener = new View.OnClickListener() {
                // Builds the comment screen's payload from the sheet when tapped: creator, owner,
                // sheet id, schedule date and the action groups after Helper.cleanActionData,
                // passed under the extra key COMMEND_DATA.
                public void onClick(View v) {
                    Intent intent = new Intent(context, CommentActivity.class);
                    SendToCommendActivityData commendData = new SendToCommendActivityData();
                    commendData.createBy = mDatas.get(position).createBy;
                    commendData.ownerId = mDatas.get(position).ownerId;
                    commendData.workSheetId = mDatas.get(position).id;
                    commendData.actionGroupList = Helper.cleanActionData(mDatas.get(position).actionGroups);
                    commendData.date = mDatas.get(position).scheduleDate;
                    intent.putExtra("COMMEND_DATA", commendData);
                    context.startActivity(intent);
                }
            };

            // The comment icon and the count text share one listener, so both open the same
            // comment screen.
            viewHolder.comment_tv.setOnClickListener(onClickListener);
            viewHolder.commentCountSize_tv.setOnClickListener(onClickListener);

            // 留言數
            viewHolder.commentCountSize_tv.setText(
                    context.getString(R.string.commentCount,
                            Integer.toString(mDatas.get(position).commentCount)));

            // The count is drawn in dark blue when there is at least one comment and in the news
            // time color when there are none.
            if (mDatas.get(position).commentCount > 0) {
                viewHolder.commentCountSize_tv.setTextColor(ContextCompat.getColor(context,
                        R.color.dark_blue));

            } else {
                viewHolder.commentCountSize_tv.setTextColor(ContextCompat.getColor(context,
                        R.color.news_time_color));
            }

            // 點擊項目
            if (mOnItemClickLitener != null) {
                // The item, share and copy callbacks each get the position captured at bind time
                // and the WorkSheet read from mDatas at click time.
                viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mOnItemClickLitener.onItemClick(viewHolder.itemView, position, mDatas.get(position));
                    }
                });
            }

            // 分享
            if (mOnShareClickLitener != null) {
                viewHolder.share_tv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mOnShareClickLitener.onItemClick(viewHolder.itemView, position, mDatas.get(position));
                    }
                });
            }

            // 複製
            if (mOnCopyClickLitener != null) {
                viewHolder.copy_tv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mOnCopyClickLitener.onCopyClick(position, mDatas.get(position));
                    }
                });
            }

            // 長按項目
            if (mOnItemLongClickLitener != null) {
                // Returning true consumes the long press, so the item's normal click does not also
                // fire after it.
                viewHolder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        mOnItemLongClickLitener.onLongClick(viewHolder.itemView, position, mDatas.get(position));
                        return true;
                    }
                });
            }
        } else if (getItemViewType(position) == TYPE_FOOTER && mFooterView != null) {
            // Fetches the sponsor for the daily slot through Helper, which takes the context as an
            // Activity; a null result or an empty image URL goes to the else branch below.
            Sponsor sponsorsData = Helper.getADData((Activity) context, "daily");

            if (sponsorsData != null && !TextUtils.isEmpty(sponsorsData.sponsorImgUrl)) {

                // A sponsor with an image and any name other than BICFP is shown as a tappable
                // image; the BICFP name gets a banner ad instead.
                if (!sponsorsData.sponsorName.equals("BICFP")) {
                    SimpleDraweeView sdvNormal = ((SimpleDraweeView) mFooterView.findViewById(R.id.sdv_Normal));
                    sdvNormal.setVisibility(View.VISIBLE);

                    sdvNormal.setImageURI(sponsorsData.sponsorImgUrl);

                    // A status of 10 sends the tap to UpGradeActivity; otherwise the tap opens
                    // sponsorUrl in a viewer only when the URL is non-empty and passes
                    // Helper.checkURL, and the image gets no listener if it fails.
                    if (sponsorsData.status == 10) {
                        sdvNormal.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                Intent intent = new Intent(context, UpGradeActivity.class);
                                context.startActivity(intent);
                            }
                        });
                    } else {
                        if (!TextUtils.isEmpty(sponsorsData.sponsorUrl) && Helper.checkURL(sponsorsData.sponsorUrl)) {
                            sdvNormal.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    Intent intent = new Intent(Intent.ACTION_VIEW);
                                    intent.setData(Uri.parse(sponsorsData.sponsorUrl));
                                    context.startActivity(intent);
                                }
                            });
                        }
                    }
                } else {
                    // Destroys the banner from any earlier bind and empties the container before
                    // adding a new one, so rebinding the footer never stacks banners.
                    LinearLayout ad_l = ((LinearLayout) mFooterView.findViewById(R.id.ad_l));
                    if (adView != null) {
                        adView.destroy();
                    }
                    ad_l.removeAllViews();

                    // Each bind creates a fresh standard-size banner; the listener methods only
                    // call the base class and add no behavior of their own.
                    adView = new AdView(context);
                    adView.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
                    adView.setAdSize(AdSize.BANNER);
                    adView.setAdListener(new AdListener() {
                        @Override
                        public void onAdClosed() {
                            super.onAdClosed();
                        }

                        @Override
                        public void onAdFailedToLoad(int i) {
                            super.onAdFailedToLoad(i);
                        }

                        @Override
                        public void onAdLeftApplication() {
                            super.onAdLeftApplication();
                        }

                        @Override
                        public void onAdLoaded() {
                            super.onAdLoaded();
                        }

                        @Override
                        public void onAdOpened() {
                            super.onAdOpened();
                        }
                    });
                    // The banner wraps its width and fills the container's height.
                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                            ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
                    adView.setLayoutParams(layoutParams);
                    ad_l.addView(adView);
                    // The ad request waits for the first global layout after the banner is added,
                    // and the listener removes itself at once so each banner requests an ad only
                    // once.
                    adView.getViewTreeObserver().addOnGlobalLayoutListener(
                            new ViewTreeObserver.OnGlobalLayoutListener() {
                                public void onGlobalLayout() {

                                    adView.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                                    AdRequest adRequest = new AdRequest.Builder().build();
                                    adView.loadAd(adRequest);
                                }
                            }
                    );
                }
            } else {
                // Without a usable sponsor image, a sponsor named BICFP still gets the same banner
                // setup as above; a null sponsor or any other name leaves the footer unchanged.
                if (sponsorsData != null && sponsorsData.sponsorName.equals("BICFP")) {
                    LinearLayout ad_l = ((LinearLayout) mFooterView.findViewById(R.id.ad_l));
                    if (adView != null) {
                        adView.destroy();
                    }
                    ad_l.removeAllViews();

                    adView = new AdView(context);
                    adView.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
                    adView.setAdSize(AdSize.BANNER);
                    adView.setAdListener(new AdListener() {
                        @Override
                        public void onAdClosed() {
                            super.onAdClosed();
                        }

                        @Override
                        public void onAdFailedToLoad(int i) {
                            super.onAdFailedToLoad(i);
                        }

                        @Override
                        public void onAdLeftApplication() {
                            super.onAdLeftApplication();
                        }

                        @Override
                        public void onAdLoaded() {
                            super.onAdLoaded();
                        }

                        @Override
                        public void onAdOpened() {
                            super.onAdOpened();
                        }
                    });
                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                            ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
                    adView.setLayoutParams(layoutParams);
                    ad_l.addView(adView);
                    adView.getViewTreeObserver().addOnGlobalLayoutListener(
                            new ViewTreeObserver.OnGlobalLayoutListener() {
                                public void onGlobalLayout() {

                                    adView.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                                    AdRequest adRequest = new AdRequest.Builder().build();
                                    adView.loadAd(adRequest);
                                }
                            }
                    );
                }
            }
        }
    }

    /**
     * The callback setters only store the reference and do not notify the list, so rows already
     * bound pick up a new callback only when they are bound again.
     */
    public void setOnItemLongClickLitener(OnItemLongClickLitener mOnItemLongClickLitener) {
        this.mOnItemLongClickLitener = mOnItemLongClickLitener;
    }

    /**
     * Returns the WorkSheet as Object; position must be a data index, since the footer's index is
     * past the end of mDatas.
     */
    public Object getItem(int position) {
        return mDatas.get(position);
    }

    public void setOnItemClickLitener(OnItemClickLitener mOnItemClickLitener) {
        this.mOnItemClickLitener = mOnItemClickLitener;
    }

    public void setOnShareClickLitener(OnShareClickLitener mOnShareClickLitener) {
        this.mOnShareClickLitener = mOnShareClickLitener;
    }

    public void setOnCopyClickLitener(OnCopyClickLitener mOnCopyClickLitener) {
        this.mOnCopyClickLitener = mOnCopyClickLitener;
    }

    public void setOnImageClickLitener(OnImageClickLitener mOnImageClickLitener) {
        this.mOnImageClickLitener = mOnImageClickLitener;
    }

    public void setOnPieClickLitener(OnPieClickLitener mOnPieClickLitener) {
        this.mOnPieClickLitener = mOnPieClickLitener;
    }

    // 被教練群組
    public void setAdapterData(List<WorkSheet> mDatas) {
        // Keeps the given list by reference, switches to coach mode and redraws every row.
        this.mDatas = mDatas;
        isStudents = false;
        notifyDataSetChanged();
    }

    // 可指定是否為學生的共享
    public void setAdapterData(List<WorkSheet> mDatas, boolean isStudents) {
        // Same as above, but the caller picks student mode, where cards show ownerData instead of
        // the creating coach.
        this.mDatas = mDatas;
        this.isStudents = isStudents;
        notifyDataSetChanged();
    }

    /**
     * Looks up each card view once per holder; for the footer the constructor returns early, so
     * all these fields stay null and only mFooterView itself is used.
     */
    class ListHolder extends RecyclerView.ViewHolder {
        TextView memo_tv;
        TextView title_tv;
        TextView name_tv;
        TextView time_and_type_TV;
        TextView commentCountSize_tv;
        ImageView commentCount_IV;
        ImageView piechart_tv;
        ImageView comment_tv;
        ImageView copy_tv;
        ImageView share_tv;
        CardView layout_cv;
        SimpleDraweeView title_mini_image_civ;
        ImageView finish_bar_IV;
        CardView layout_ll;
        SimpleDraweeView sdv_Normal;

        ListHolder(View itemView) {
            super(itemView);

            if (itemView == mFooterView) {
                return;
            }

            name_tv = (TextView) itemView.findViewById(R.id.name_tv);
            copy_tv = (ImageView) itemView.findViewById(R.id.copy_tv);
            share_tv = (ImageView) itemView.findViewById(R.id.share_tv);
            comment_tv = (ImageView) itemView.findViewById(R.id.comment_tv);
            piechart_tv = (ImageView) itemView.findViewById(R.id.piechart_tv);
            commentCountSize_tv = (TextView) itemView.findViewById(R.id.commentCountSize_tv);
            time_and_type_TV = (TextView) itemView.findViewById(R.id.time_and_type_TV);
            memo_tv = (TextView) itemView.findViewById(R.id.memo_tv);
            title_tv = (TextView) itemView.findViewById(R.id.title_tv);
            title_mini_image_civ = itemView.findViewById(R.id.title_mini_image_civ);
            finish_bar_IV = itemView.findViewById(R.id.finish_bar_IV);
            commentCount_IV = itemView.findViewById(R.id.commentCount_IV);
            sdv_Normal = itemView.findViewById(R.id.sdv_Normal);
        }
    }

    /**
     * Tears down the current banner; on API 24 and above it first cancels any drag in progress,
     * then destroys the AdView.
     */
    public void releaseAd() {
        if (adView != null) {
            if (Build.VERSION.SDK_INT >= 24) {
                adView.cancelDragAndDrop();
            }
            adView.destroy();
        }
    }
}
