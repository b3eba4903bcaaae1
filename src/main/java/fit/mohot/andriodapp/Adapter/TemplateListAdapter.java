/*
 * A RecyclerView adapter that lists workout templates (WorkSheet) as cards. Each card shows the
 * title, a memo built from the note and keyword, and the coach's name and avatar. The coach for
 * each row is found by id in a map filled through setCoachsData. That map must hold every
 * worksheet's coach before rows are bound. setAdapterData supplies the worksheets and redraws.
 * Optional listeners for item click, long click, avatar long click and copy are attached during
 * binding. The copy control only appears when a copy listener is set and the list is the user's
 * own (isMyOwn).
 */
package fit.mohot.andriodapp.Adapter;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.view.SimpleDraweeView;

import fit.mohot.andriodapp.R;
import fit.mohot.andriodapp.model.Coach;
import fit.mohot.andriodapp.model.WorkSheet;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TemplateListAdapter extends RecyclerView.Adapter<TemplateListAdapter.ListHolder> {
    private Context context;
    private List<WorkSheet> mDatas;
    private LayoutInflater mInflater;
    private OnItemClickLitener mOnItemClickLitener;
    private OnCopyClickLitener mOnCopyClickLitener;
    private OnImageClickLitener mOnImageClickLitener;
    private OnItemLongClickLitener mOnItemLongClickLitener;
    private boolean isMyOwn;
    /**
     * The only view type; getItemViewType returns it for every position.
     */
    private static final int TYPE_NORMAL = 2;
    /**
     * Coach id to Coach, used to resolve each worksheet's coach field. It stays null until
     * setCoachsData is first called.
     */
    private Map<String, Coach> mCoachMap;
    private boolean isNoButton;

    public TemplateListAdapter(Context context, boolean isMyOwn) {
        this.context = context;

        this.isMyOwn = isMyOwn;
        mInflater = LayoutInflater.from(context);
    }

    @Override
    public int getItemCount() {
        return mDatas != null ? mDatas.size() : 0;
    }


    @Override
    public ListHolder onCreateViewHolder(ViewGroup parent, int viewType) {


        View view = mInflater.inflate(R.layout.item_template_list
                , parent, false);

        ListHolder holder = new ListHolder(view);
        return holder;

    }

    @Override
    public void onBindViewHolder(final ListHolder viewHolder, final int position) {

        // getItemViewType always returns TYPE_NORMAL, so the case below runs for every row.
        int type = getItemViewType(position);

        switch (type) {
            case TYPE_NORMAL:
                viewHolder.title_tv.setText(mDatas.get(position).title);
                StringBuilder stringBuilder = new StringBuilder();
                // The memo is the note, then a blank line and the localized keyword label with the
                // keyword. For example, note "Legs" and keyword "squat" give "Legs", a blank line,
                // then "<keyword label>:squat". If only a keyword is present, the text starts with
                // the two newlines.
                if (!TextUtils.isEmpty(mDatas.get(position).note)) {
                    stringBuilder.append(mDatas.get(position).note);
                }
                if (!TextUtils.isEmpty(mDatas.get(position).keyword)) {
                    stringBuilder.append("\n\n");
                    stringBuilder.append(context.getString(R.string.keyword));
                    stringBuilder.append(":");
                    stringBuilder.append(mDatas.get(position).keyword);

                }
                // Looks up the worksheet's coach id in mCoachMap. This needs setCoachsData to have
                // run with that coach; otherwise the map or the entry is null here.
                viewHolder.name_tv.setText(mCoachMap.get(mDatas.get(position).coach).userName);
                viewHolder.user_civ.setImageURI(mCoachMap.get(mDatas.get(position).coach).imageUrl);
                viewHolder.memo_tv.setText("" + stringBuilder.toString());

                if (!TextUtils.isEmpty(mDatas.get(position).color)) {
                    // The color value picks a color resource by name, "classColor" plus the value,
                    // resolved at runtime in this app's package.
                    int color = ContextCompat.getColor(context, context.getResources().getIdentifier("classColor" + mDatas.get(position).color, "color", context.getPackageName()));
                    viewHolder.title_tv.setBackground(new ColorDrawable(color));
                } else {
                    // Recycled rows may still carry another row's ColorDrawable. Restoring the
                    // background captured when the holder was created gives uncolored templates
                    // the layout's own look again.
                    viewHolder.title_tv.setBackground(viewHolder.defaultTitleBg);
                }


                if (mOnItemClickLitener != null)

                {
                    viewHolder.itemView.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {

                            mOnItemClickLitener.onItemClick(viewHolder.itemView, position, mDatas.get(position));
                        }
                    });
                }
                if (mOnItemLongClickLitener != null)

                {
                    viewHolder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View view) {
                            mOnItemLongClickLitener.onLongClick(viewHolder.itemView, position, mDatas.get(position));
                            return true;
                        }
                    });
                }


                if (mOnImageClickLitener != null) {

                    // The avatar reacts to a long press, not a tap, and passes the resolved Coach
                    // rather than the worksheet.
                    viewHolder.user_civ.setOnLongClickListener(new View.OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View view) {
                            mOnImageClickLitener.onClick(position, mCoachMap.get(mDatas.get(position).coach));
                            return true;
                        }
                    });
                }


                // Both conditions are needed for the copy button and its divider to be shown. The
                // else branch hides them again on recycled rows that showed them before.
                if (mOnCopyClickLitener != null && isMyOwn) {
                    viewHolder.copy_tv.setVisibility(View.VISIBLE);
                    viewHolder.cline.setVisibility(View.VISIBLE);
                    viewHolder.copy_tv.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            mOnCopyClickLitener.onCopyClick(position, mDatas.get(position));
                        }
                    });
                } else {
                    viewHolder.copy_tv.setVisibility(View.GONE);
                    viewHolder.cline.setVisibility(View.GONE);
                }

        }
    }


    public void setIsMyOwn(boolean isMyOwn) {
        this.isMyOwn = isMyOwn;

    }

    public void setCoachsData(List<Coach> coach) {
        // The map is created even when the list is null or empty, so that later lookups have a map
        // to read.
        if (mCoachMap == null) {
            mCoachMap = new HashMap<>();
        }
        if (coach == null || coach.size() == 0) {

            return;
        }


        for (Coach c : coach) {
            // The first Coach seen for an id is kept. Later entries with the same id, from this
            // call or later calls, are ignored.
            if (!mCoachMap.containsKey(c.id)) {
                mCoachMap.put(c.id, c);
            }
        }


    }

    public void setOnItemLongClickLitener(OnItemLongClickLitener mOnItemLongClickLitener) {
        this.mOnItemLongClickLitener = mOnItemLongClickLitener;
    }


    public Object getItem(int position) {
        return mDatas.get(position);
    }

    class ListHolder extends RecyclerView.ViewHolder {
        SimpleDraweeView user_civ;
        TextView memo_tv;
        TextView title_tv;
        Drawable defaultTitleBg;
        TextView name_tv;
        View copy_tv;
        View cline;

        ListHolder(View view) {
            super(view);
            memo_tv = view.findViewById(R.id.memo_tv);

            title_tv = view.findViewById(R.id.title_tv);
            // Captured before any binding changes it, so onBindViewHolder can restore the layout's
            // default title background.
            defaultTitleBg = title_tv.getBackground();
            name_tv = view.findViewById(R.id.name_tv);
            copy_tv = view.findViewById(R.id.copy_tv);
            cline = view.findViewById(R.id.cline);
            user_civ = view.findViewById(R.id.user_civ);

        }
    }


    /**
     * item点击interface
     */
    public interface OnItemClickLitener {
        void onItemClick(View view, int position, Object o);
    }

    public void setOnItemClickLitener(OnItemClickLitener OnItemClickLitener) {
        this.mOnItemClickLitener = OnItemClickLitener;
    }


    public interface OnCopyClickLitener {
        void onCopyClick(int position, WorkSheet d);
    }

    public void setOnCopyClickLitener(OnCopyClickLitener dListener) {
        this.mOnCopyClickLitener = dListener;
    }

    public interface OnImageClickLitener {
        void onClick(int position, Coach coach);
    }

    public void setOnImageClickLitener(OnImageClickLitener dListener) {
        this.mOnImageClickLitener = dListener;
    }


    public void setAdapterData(List<WorkSheet> workSheetList) {
        this.mDatas = workSheetList;
        notifyDataSetChanged();
    }


    public interface OnItemLongClickLitener {
        void onLongClick(View view, int position, Object object);
    }


    @Override
    public int getItemViewType(int position) {

        return TYPE_NORMAL;
    }

}
