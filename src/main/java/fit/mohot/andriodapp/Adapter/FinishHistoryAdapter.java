/*
 * Binds a list of WorkSheet records into RecyclerView rows, one inflated item_finish_history_list
 * layout per record, showing date, title, note, a colour band, a trainer-or-self label, the first
 * coach's name and the creator's avatar. Optional click listeners are stored by the setters and
 * attached only while a row is bound, so they should be set before rows are bound. The constructor
 * chosen fixes one of three button modes: comment mode, rank mode (isRankCome equal to 1) or
 * no-button mode. onBindViewHolder checks comment mode first, then rank mode, and applies the
 * no-button hiding on its own at the end. setData swaps the backing list, and addData appends into
 * whichever list is current.
 */
package fit.mohot.andriodapp.Adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.view.SimpleDraweeView;

import fit.mohot.andriodapp.IntentObject.SendToCommendActivityData;
import fit.mohot.andriodapp.R;
import fit.mohot.andriodapp.model.UserData;
import fit.mohot.andriodapp.model.WorkSheet;
import fit.mohot.andriodapp.ui.ActionGroup.CommentActivity;
import fit.mohot.andriodapp.util.Helper;

import java.util.List;

public class FinishHistoryAdapter
        extends RecyclerView.Adapter<FinishHistoryAdapter.ViewHolder> {

    private Context context;
    private LayoutInflater mInflater;
    private List<WorkSheet> mDatas;
    private OnItemClickLitener onItemClickLitener;
    private OnShareClickLitener mOnShareClickLitener;
    private OnCopyClickLitener mOnCopyClickLitener;
    private OnImageClickLitener mOnImageClickLitener;
    private OnPieChartClickLitener mOnPieChartClickLitener;
    /**
     * Gates the row click in onBindViewHolder; nothing in this class changes it from true.
     */
    private boolean enable = true;
    private boolean isNoButton = false;
    /**
     * Only the value 1 changes behaviour, and only when isShowCommend is false.
     */
    private int isRankCome = 0;

    public interface OnItemClickLitener
    {
        void onItemClick(int position, WorkSheet workSheetData);
    }

    public interface OnShareClickLitener
    {
        void onItemClick(int position, WorkSheet workSheetData);
    }

    public interface OnCopyClickLitener
    {
        void onCopyClick(int position, WorkSheet workSheetData);
    }

    public interface OnPieChartClickLitener
    {
        void onPieClick(int position, WorkSheet workSheetData);
    }

    public interface OnImageClickLitener{
        void onClick(int position, String id);
    }

    private boolean isShowCommend;

    public FinishHistoryAdapter(Context context
            , List<WorkSheet> datas, boolean isShowCommend) {
        this.context = context;
        mInflater = LayoutInflater.from(context);
        mDatas = datas;
        this.isShowCommend = isShowCommend;
    }
    //是否要評價
    public FinishHistoryAdapter(Context context
            , List<WorkSheet> datas, boolean isShowCommend,int isRankCome) {
        // Enables rank mode when isRankCome is 1; isNoButton keeps its default of false.
        this.context = context;
        mInflater = LayoutInflater.from(context);
        mDatas = datas;
        this.isShowCommend = isShowCommend;
        this.isRankCome = isRankCome;
    }

    public FinishHistoryAdapter(Context context
            , List<WorkSheet> datas, boolean isShowCommend, boolean isNoButton) {
        // When isNoButton is true, each bound row hides its button bar and the cline divider.
        this.context = context;
        mInflater = LayoutInflater.from(context);
        mDatas = datas;
        this.isShowCommend = isShowCommend;
        this.isNoButton = isNoButton;
    }

    /**
     * A null list counts as zero rows rather than throwing.
     */
    @Override
    public int getItemCount() {
        return mDatas != null ? mDatas.size() : 0;
    }

    /**
     * All child views are looked up once per holder here, so binding never repeats findViewById on
     * recycled rows.
     */
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.item_finish_history_list, parent, false);
        ViewHolder holder = new ViewHolder(view);
        holder.piechart_tv = view.findViewById(R.id.piechart_tv);
        holder.list_item = view.findViewById(R.id.list_item);
        holder.button_ll = view.findViewById(R.id.button_ll);
        holder.cline = view.findViewById(R.id.cline);
        holder.date_tv = view.findViewById(R.id.date_tv);
        holder.copy_tv = view.findViewById(R.id.copy_tv);
        holder.name_tv = view.findViewById(R.id.name_tv);
        holder.piechart_tv = view.findViewById(R.id.piechart_tv);
        holder.time_and_type_TV = view.findViewById(R.id.time_and_type_TV);
        holder.memo_tv = view.findViewById(R.id.memo_tv);
        holder.title_tv = view.findViewById(R.id.title_tv);
        holder.title_mini_image_civ = view.findViewById(R.id.title_mini_image_civ);
        holder.finish_bar_IV = view.findViewById(R.id.finish_bar_IV);
        holder.share_tv = view.findViewById(R.id.share_tv);
        holder.comment_tv = view.findViewById(R.id.comment_tv);
        holder.commentCountSize_tv = view.findViewById(R.id.commentCountSize_tv);
        return holder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder , final int position) {
        // position is captured as final by every listener below, so each click reports the index
        // the row had when it was bound.
        WorkSheet data = mDatas.get(position);
        holder.date_tv.setText(data.scheduleDate);
        // Uses the first coachData entry whose id equals createBy as the avatar and stops there;
        // if none matches, the avatar and its click listener are not set by this loop.
        for(final UserData ivdata: data.coachData){
            if(!ivdata.id.equals(data.createBy)){
                continue;
            }
            holder.title_mini_image_civ.setImageURI(ivdata.imageUrl);
            if (mOnImageClickLitener != null){
                holder.title_mini_image_civ.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mOnImageClickLitener.onClick(position,ivdata.id);
                    }
                });
            }
            break;
        }

        holder.title_tv.setText(data.title);
        holder.memo_tv.setText(data.note);
        if (!TextUtils.isEmpty(data.color)) {
            // The colour resource is found by name, e.g. color "3" resolves to a colour named
            // classColor3 in this package; if no such resource exists, getIdentifier yields 0 and
            // getColor throws Resources.NotFoundException.
            int color = ContextCompat.getColor(context, context.getResources().getIdentifier("classColor" + data.color, "color", context.getPackageName()));
            holder.title_tv.setBackgroundColor(color);
        } else {
            holder.title_tv.setBackground(null);
        }

        // Both "Coach" and "Coached" count as trainer sessions and every other type as self, e.g.
        // scheduleAt "08:00" with type "Coached" shows "08:00", a newline, then the trainer
        // string.
        if (data.workSheetType.equals("Coach") ||
                        mDatas.get(position).workSheetType.equals("Coached")) {
            holder.time_and_type_TV.setText(data.scheduleAt
                    + "\n" + context.getString(R.string.trainer));
        } else {
            holder.time_and_type_TV.setText(data.scheduleAt
                    + "\n" + context.getString(R.string.self));
        }
        holder.finish_bar_IV.setVisibility(View.VISIBLE);
        // Always names coachData.get(0), not the creator matched above; an empty coachData list
        // throws IndexOutOfBoundsException here.
        holder.name_tv.setText(context.getString(R.string.trainer_list_by_month_title) + ": " + mDatas.get(position).coachData.get(0).userName);

        holder.list_item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener and the enable flag are read at click time, so they still apply to
                // rows bound before setOnItemClickLitener was called.
                if (onItemClickLitener != null && enable){
                    onItemClickLitener.onItemClick(position, mDatas.get(position));
                }
            }
        });

        // Share, pie-chart and copy listeners are attached only when already registered at bind
        // time.
        if (mOnShareClickLitener != null) {
            holder.share_tv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mOnShareClickLitener.onItemClick(position, mDatas.get(position));
                }
            });
        }

        if (mOnPieChartClickLitener != null) {
            holder.piechart_tv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mOnPieChartClickLitener.onPieClick(position, mDatas.get(position));
                }
            });
        }

        // Comment mode shows the comment icon and makes both the icon and the count label open
        // CommentActivity.
        if (isShowCommend) {
            holder.comment_tv.setVisibility(View.VISIBLE);
            View.OnClickListener listener = new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Packs the creator, owner, worksheet id, actionGroups cleaned by
                    // Helper.cleanActionData and the scheduled date into one extra under
                    // "COMMEND_DATA"; the activity is started from the adapter's own context.
                    Intent startCommentActivityIntent = new Intent(context, CommentActivity.class);
                    SendToCommendActivityData data = new SendToCommendActivityData();
                    data.createBy = mDatas.get(position).createBy;
                    data.ownerId = mDatas.get(position).ownerId;
                    data.workSheetId = mDatas.get(position).id;
                    data.actionGroupList = Helper.cleanActionData(mDatas.get(position).actionGroups);
                    data.date = mDatas.get(position).scheduleDate;
                    startCommentActivityIntent.putExtra("COMMEND_DATA", data);
                    context.startActivity(startCommentActivityIntent);
                }
            };
            holder.comment_tv.setOnClickListener(listener);
            holder.commentCountSize_tv.setOnClickListener(listener);

            // The copy action is only wired in comment mode; in the other two modes the copy icon
            // is hidden.
            if (mOnCopyClickLitener != null) {
                holder.copy_tv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mOnCopyClickLitener.onCopyClick(position, mDatas.get(position));
                    }
                });
            }

            // comment size
            if (mDatas.get(position).commentCount > 0) {
                // A count of 5, for example, is passed as the string "5" into the commentCount
                // format resource.
                holder.commentCountSize_tv.setText(context.getString(R.string.commentCount, Integer.toString(mDatas.get(position).commentCount)));
                holder.commentCountSize_tv.setVisibility(View.VISIBLE);
            } else {
                // With zero comments the label is removed from layout, not just made invisible.
                holder.commentCountSize_tv.setVisibility(View.GONE);
            }
        } else if (isRankCome == 1) {
            // Rank mode wires the same CommentActivity launch, but only on the icon; its
            // visibility is not set here, so it keeps whatever the layout or the recycled view
            // had.
            holder.comment_tv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent startCommentActivityIntent = new Intent(context, CommentActivity.class);
                    SendToCommendActivityData data = new SendToCommendActivityData();
                    data.createBy = mDatas.get(position).createBy;
                    data.ownerId = mDatas.get(position).ownerId;
                    data.workSheetId = mDatas.get(position).id;
                    data.actionGroupList = Helper.cleanActionData(mDatas.get(position).actionGroups);
                    data.date = mDatas.get(position).scheduleDate;
                    startCommentActivityIntent.putExtra("COMMEND_DATA", data);
                    context.startActivity(startCommentActivityIntent);
                }
            });
            holder.copy_tv.setVisibility(View.GONE);
            holder.commentCountSize_tv.setVisibility(View.GONE);
        } else {
            holder.copy_tv.setVisibility(View.GONE);
            holder.commentCountSize_tv.setVisibility(View.GONE);
            holder.comment_tv.setVisibility(View.GONE);
        }

        // Runs after the mode branches and only hides; a false value never re-shows the bar.
        if (isNoButton) {
            holder.button_ll.setVisibility(View.GONE);
            holder.cline.setVisibility(View.GONE);
        }
    }

    /**
     * Holds the row's child views, which onCreateViewHolder assigns directly after construction.
     */
    public static class ViewHolder
            extends RecyclerView.ViewHolder {

        TextView title_tv, date_tv, time_and_type_TV, memo_tv, name_tv, commentCountSize_tv;
        ImageView finish_bar_IV, piechart_tv, share_tv, comment_tv, copy_tv;
        SimpleDraweeView title_mini_image_civ;
        View list_item, button_ll, cline;

        public ViewHolder(View view) {
            super(view);

        }
    }

    public void setOnItemClickLitener(OnItemClickLitener onItemClickLitener) {
        this.onItemClickLitener = onItemClickLitener;
    }

    /**
     * Replaces the list reference and announces a full change.
     */
    public void setData(List<WorkSheet> mDatas) {
        // Later addData calls append into this same list object, so the caller's list grows too.
        this.mDatas = mDatas;
        notifyDataSetChanged();
    }

    public void addData(List<WorkSheet> datas) {
        // Appends into the current list in place; a null list from the constructor or setData
        // throws NullPointerException. Every row is redrawn, not just the new range.
        this.mDatas.addAll(datas);
        notifyDataSetChanged();
    }

    public void setOnShareClickLitener(OnShareClickLitener mOnShareClickLitener) {
        // Listeners are read only while rows are bound, so rows bound earlier get no listener
        // until they are rebound.
        this.mOnShareClickLitener = mOnShareClickLitener;
    }

    public void setOnCopyClickLitener(OnCopyClickLitener mOnCopyClickLitener) {
        this.mOnCopyClickLitener = mOnCopyClickLitener;
    }

    public void setOnImageClickLitener(OnImageClickLitener mOnImageClickLitener) {
        this.mOnImageClickLitener = mOnImageClickLitener;
    }

    public void setPieChartClickLitener(OnPieChartClickLitener mOnPieChartClickLitener) {
        this.mOnPieChartClickLitener = mOnPieChartClickLitener;
    }
}
