/*
 * Shows actions, each with an image and two names, and lets the user pick several of them with a
 * checkbox per row. Picks are recorded in order. Each picked row's checkbox shows its 1-based
 * place in that order, so every change triggers a full refresh to renumber the rows. The caller
 * may pass in the selection list, and it is then changed in place; getSelectedData hands out a
 * copy. The onBind flag keeps checkbox changes made during binding from being treated as user
 * picks.
 */
package fit.mohot.andriodapp.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.view.SimpleDraweeView;

import fit.mohot.andriodapp.R;
import fit.mohot.andriodapp.model.ActionGroup;

import java.util.ArrayList;
import java.util.List;

public class CommendActionAdapter extends RecyclerView.Adapter<CommendActionAdapter.ViewHolder> {
    /**
     * 加载数据类
     */
    private LayoutInflater mInflater;
    /**
     * 更新的数据 只显示，不用更新
     */
    private List<ActionGroup> mDatas;
    /**
     * 只返回，不用监听
     */
    private OnItemClickLitener mOnItemClickLitener;

    /**
     * True only while onBindViewHolder sets the checkbox state, so the change listener ignores
     * those programmatic updates.
     */
    private boolean onBind;

    /**
     * Selected actions in the order they were picked; a row shows its list position plus one.
     */
    private List<ActionGroup> selectedPostions;

    public CommendActionAdapter(Context context, List<ActionGroup> datas) {
        mInflater = LayoutInflater.from(context);
        this.mDatas = datas;
    }

    public CommendActionAdapter(Context context, List<ActionGroup> datas, List<ActionGroup> selectedPositions) {
        mInflater = LayoutInflater.from(context);
        this.mDatas = datas;
        this.selectedPostions=selectedPositions;
    }

    @Override
    public int getItemCount() {
        return mDatas!=null?mDatas.size():0;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.item_commend_action_layout, parent, false);
        ViewHolder viewHolder = new ViewHolder(view);

        // The help icon in the item layout is blanked for this list.
        ImageView mHelpIV = (ImageView) view.findViewById(R.id.help_NIV);
        mHelpIV.setImageDrawable(null);
        viewHolder.mImg = (SimpleDraweeView) view.findViewById(R.id.action_NIV);

        viewHolder.action_cname_TV = (TextView) view.findViewById(R.id.action_cname_TV);
        viewHolder.action_ename_TV = (TextView) view.findViewById(R.id.action_ename_TV);
        viewHolder.num_plan=view.findViewById(R.id.num_plan);
        viewHolder.num_plan.setVisibility(View.VISIBLE);

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        holder.mImg.setImageURI(mDatas.get(position).actImageUrl);
        holder.action_ename_TV.setVisibility(View.VISIBLE);
        holder.action_cname_TV.setText(mDatas.get(position).actionName);
        holder.action_ename_TV.setText(mDatas.get(position).actionNameEN);
        // For example, after picking A then B, A shows "1" and B shows "2". Unpicking A renumbers
        // B to "1" on the next refresh. Rows that are not picked show empty text.
        int index = getSelectedIndex(mDatas.get(position));
        if(index!=0)
            holder.num_plan.setText(String.valueOf(index));
        else
            holder.num_plan.setText("");


        // A recycled holder still carries its previous listener, so the flag is raised around
        // setChecked to keep that listener from changing the selection.
        onBind=true;
        if(selectedPostions!=null&&selectedPostions.size()>0)
            holder.num_plan.setChecked(selectedPostions.contains(mDatas.get(position)));
        else
            holder.num_plan.setChecked(false);
        onBind=false;


        // The checkbox carries its bound action, so the listener acts on the row's current item
        // rather than a captured position.
        holder.num_plan.setTag(  mDatas.get(position));
        holder.num_plan.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if(!onBind){
                    ActionGroup data= (ActionGroup) compoundButton.getTag();
                    if(b){
                        selectPlan(data);
                        notifyDataSetChanged();
                    }else{
                        unSelectPlan(data);
                        notifyDataSetChanged();
                    }
                }
            }
        });

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping anywhere on the row toggles the checkbox, which then runs the change
                // listener above.
                holder.num_plan.setChecked(!holder.num_plan.isChecked());
            }
        });

    }

    public void setOnItemClickLitener(OnItemClickLitener mOnItemClickLitener) {
        this.mOnItemClickLitener = mOnItemClickLitener;
    }

    /**
     * Returns a copy, so changes to the result do not alter the selection; returns null when no
     * selection list exists yet.
     */
    public List<ActionGroup> getSelectedData() {
        if(selectedPostions==null)
            return null;
        return new ArrayList<>(selectedPostions);
    }

    public void removeSelectedData(){
        selectedPostions.clear();
        notifyDataSetChanged();
    }


    /**
     * 选择某个程序
     *
     * @param megaApp
     */
    private void selectPlan(ActionGroup megaApp) {
        // The selection list is created on the first pick when none was given. Duplicates, as
        // judged by equals, are ignored, so each action gets one number.
        if (this.selectedPostions == null) {
            this.selectedPostions = new ArrayList<>();
        }
        if (this.selectedPostions.contains(megaApp)) {
            return;
        }
        this.selectedPostions.add(megaApp);
    }

    /**
     * 反选某个程序
     *
     * @param megaApp
     */
    private void unSelectPlan(ActionGroup megaApp) {
        if (this.selectedPostions == null) {
            return;
        }
        this.selectedPostions.remove(megaApp);
    }

    /**
     * 获取某个程序应用在序列中的位置
     *
     * @param megaApp
     * @return
     */
    private int getSelectedIndex(final ActionGroup megaApp) {
        // Returns 0 when there is no selection list or the action is not selected; 0 means no
        // number is shown.
        if (selectedPostions == null) {
            return 0;
        }
        if (!this.selectedPostions.contains(megaApp)) {
            return 0;
        }
        return this.selectedPostions.indexOf(megaApp) + 1;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder{
        SimpleDraweeView mImg;

        TextView action_cname_TV, action_ename_TV;

        CheckBox num_plan;

        public ViewHolder(View arg0) {
            super(arg0);
        }
    }

    /**
     * item覆写接口
     */
    public interface OnItemClickLitener {
        void onItemClick(View view, int position);
    }
}
