/*
 * A RecyclerView adapter that shows the action groups of a template as rows. Each row has an
 * image, the action name, a status or tag badge, a letter badge chosen by aTag, and a summary
 * text. setData swaps in a new list and redraws everything. Which badge views are visible is
 * chosen in onBindViewHolder from agState, the group's tag color and aTag. Every view is found
 * once in onCreateViewHolder and stored on the holder, so binding does no view lookups.
 */
package fit.mohot.andriodapp.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.view.SimpleDraweeView;

import fit.mohot.andriodapp.R;
import fit.mohot.andriodapp.model.ActionGroup;
import fit.mohot.andriodapp.util.Helper;

import java.util.List;

public class TemplateShowAdapter extends RecyclerView.Adapter<TemplateShowAdapter.ViewHolder> {


    private Context context;
    private LayoutInflater mInflater;
    private List<ActionGroup> mDatas;


    public TemplateShowAdapter(Context context, List<ActionGroup> mDatas) {
        this.context = context;
        mInflater = LayoutInflater.from(context);
        this.mDatas = mDatas;

    }

    @Override
    public int getItemCount() {
        return mDatas != null ? mDatas.size() : 0;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.item_template_show
                , parent, false);
        ViewHolder holder = new ViewHolder(view);
        holder.date_tv = view.findViewById(R.id.date_tv);
        holder.tag_color_view = view.findViewById(R.id.tag_color_view);
        holder.have_tag_view = view.findViewById(R.id.have_tag_view);
        holder.no_tag_view = view.findViewById(R.id.no_tag_view);
        holder.ag_tag_tv = view.findViewById(R.id.ag_tag_tv);
        holder.tag_name_TV = view.findViewById(R.id.tag_name_TV);
        holder.summary_tv = view.findViewById(R.id.summary_tv);
        holder.imageview = view.findViewById(R.id.imageview);
        return holder;
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        final ActionGroup group = mDatas.get(position);


        holder.imageview.setImageURI(group.actImageUrl);
        holder.date_tv.setText(group.actionName);

        // An agState of 1 takes priority over any tag. The tag area is shown with the localized
        // "unfinish" text, and the color swatch is hidden.
        if (group.agState == 1) {
            holder.no_tag_view.setVisibility(View.GONE);
            holder.tag_color_view.setVisibility(View.GONE);
            holder.have_tag_view.setVisibility(View.VISIBLE);
            holder.tag_name_TV.setText(context.getString(R.string.unfinish));
        } else {
            // A positive tagColor shows the tag name with a swatch. Zero or below shows the no-tag
            // view instead. This branch reads group.tag, so a tag object is expected whenever
            // agState is not 1.
            if (group.tag.tagColor > 0) {

                holder.have_tag_view.setVisibility(View.VISIBLE);
                holder.no_tag_view.setVisibility(View.GONE);
                holder.tag_name_TV.setText(group.tag.tagName);
                holder.tag_color_view.setVisibility(View.VISIBLE);

                // The swatch drawable is looked up by name from tagColor. For example, tagColor 3
                // resolves the drawable named "color3_button".
                holder.tag_color_view.setBackground(ContextCompat.getDrawable(context, context.getResources().getIdentifier("color" + group.tag.tagColor + "_button", "drawable", context.getPackageName())));

            } else {

                holder.have_tag_view.setVisibility(View.GONE);
                holder.no_tag_view.setVisibility(View.VISIBLE);
            }
        }
        int aTag = group.aTag;

        // aTag 0 hides the letter badge, and 1 through 5 show a fixed label and background. Any
        // other value changes nothing, so a recycled row keeps the badge it was last bound with.
        switch (aTag) {
            case 0:
                holder.ag_tag_tv.setVisibility(View.GONE);
                break;
            case 1:
                holder.ag_tag_tv.setVisibility(View.VISIBLE);
                holder.ag_tag_tv.setText("A");
                holder.ag_tag_tv.setBackground(ContextCompat.getDrawable(context, R.drawable.color3_button));
                break;
            case 2:
                holder.ag_tag_tv.setVisibility(View.VISIBLE);
                holder.ag_tag_tv.setText("AL");
                holder.ag_tag_tv.setBackground(ContextCompat.getDrawable(context, R.drawable.color9_button));
                break;
            case 3:
                holder.ag_tag_tv.setVisibility(View.VISIBLE);
                holder.ag_tag_tv.setText("L");
                holder.ag_tag_tv.setBackground(ContextCompat.getDrawable(context, R.drawable.color1_button));
                break;
            case 4:
                holder.ag_tag_tv.setVisibility(View.VISIBLE);
                holder.ag_tag_tv.setText("LO");
                holder.ag_tag_tv.setBackground(ContextCompat.getDrawable(context, R.drawable.color4_button));
                break;
            case 5:
                holder.ag_tag_tv.setVisibility(View.VISIBLE);
                holder.ag_tag_tv.setText("O");
                holder.ag_tag_tv.setBackground(ContextCompat.getDrawable(context, R.drawable.color6_button));
                break;

        }


        // The summary text comes from Helper.getActionSummaryNoColor applied to the group's
        // _actionDataFN value.
        holder.summary_tv.setText(Helper.getActionSummaryNoColor(group._actionDataFN));


    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        TextView ag_tag_tv;
        View tag_color_view;
        View have_tag_view;
        View no_tag_view;
        TextView summary_tv;
        TextView tag_name_TV;
        TextView date_tv;
        SimpleDraweeView imageview;

        public ViewHolder(View arg0) {
            super(arg0);
        }

    }

    public void setData(List<ActionGroup> actionGroups) {
        this.mDatas = actionGroups;
        notifyDataSetChanged();
    }
}
