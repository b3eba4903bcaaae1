/*
 * Lists nearby users with an avatar, a name, a coarse distance label and an optional invite
 * button. Tapping a row reports the user through OnItemImageViewClickLitener. Tapping an enabled
 * invite button reports the button and the user through OnItemInviteButtonClickLitener, so the
 * caller can change that button. setButtonShow and setButtonText only change fields read while
 * binding, so they affect rows bound after the call.
 */
package fit.mohot.andriodapp.Adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.view.SimpleDraweeView;

import fit.mohot.andriodapp.R;
import fit.mohot.andriodapp.model.UserData;

import java.util.List;

public class NearByAdapter extends RecyclerView.Adapter<NearByAdapter.ViewHolder> {
    private LayoutInflater mInflater;
    private List<UserData> mDatas;
    private Context context;
    private OnItemInviteButtonClickLitener onItemInviteButtonClickLitener;
    private OnItemImageViewClickLitener onItemImageViewClickLitener;
    /**
     * When false, each bound row hides its invite button; it starts as true.
     */
    private boolean isButtonShow = true;
    /**
     * Replaces the default invite label for users not yet invited; null or empty falls back to
     * R.string.invite.
     */
    private String buttonText;
    public NearByAdapter(Context context, List<UserData> mDatas) {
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
        View view = mInflater.inflate(R.layout.item_add_by_near, parent, false);
        ViewHolder viewHolder = new ViewHolder(view);
        viewHolder.thisView = view;
        viewHolder.user_image = view.findViewById(R.id.user_image);
        viewHolder.invite_bt = (Button) view.findViewById(R.id.invite_bt);
        viewHolder.user_name_tv = (TextView) view.findViewById(R.id.user_name_tv);
        viewHolder.distance_tv = (TextView) view.findViewById(R.id.distance_tv);
        return viewHolder;

    }
    @Override
    public void onBindViewHolder(final ViewHolder viewHolder, final int position) {
        viewHolder.user_image.setImageURI(mDatas.get(position).imageUrl);
        viewHolder.user_name_tv.setText( mDatas.get(position).userName);


        // This handler is set on every bind and checks for a listener at click time, so that
        // listener can be registered after rows are shown.
        viewHolder.thisView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if ( onItemImageViewClickLitener != null ) {
                    onItemImageViewClickLitener.onInviteButtonClick(v,  mDatas.get(position) );

                }
            }
        });

        if (!isButtonShow){
            viewHolder.invite_bt.setVisibility(View.GONE);
        }else {
            // A wait value of 1 marks a user who was already invited: the button is disabled,
            // shows the invited label, and gets no click handler in this branch.
            if ( mDatas.get(position).wait == 1 ) {
                viewHolder.invite_bt.setEnabled(false);
                viewHolder.invite_bt.setText(context.getString(R.string.invited_by_name));
            } else {
                if (!TextUtils.isEmpty(buttonText)){
                    viewHolder.invite_bt.setText(buttonText );
                }else {
                    viewHolder.invite_bt.setText(context.getString(R.string.invite ));
                }

                // Re-enabling is needed because a reused holder may have been disabled by an
                // earlier row with wait 1.
                viewHolder.invite_bt.setEnabled(true);

                viewHolder.invite_bt.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (onItemInviteButtonClickLitener != null) {
                            // The clicked view is cast to Button and passed back, so the listener
                            // can change that button directly.
                            onItemInviteButtonClickLitener.onInviteButtonClick((Button) v,  mDatas.get(position) );
                        }
                    }
                });
            }
        }

        // Distances are bucketed with strict less-than: 150 shows "< 200 m", 200 shows "< 500 m",
        // 999 shows "< 1 km", and 1000 or more shows "> 1 km".
        if(mDatas.get(position).distance < 200){
            viewHolder.distance_tv.setText("< 200 m");
        }else if(mDatas.get(position).distance < 500){
            viewHolder.distance_tv.setText("< 500 m");
        }else if(mDatas.get(position).distance < 1000){
            viewHolder.distance_tv.setText("< 1 km");
        }else {
            viewHolder.distance_tv.setText("> 1 km");
        }








    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        SimpleDraweeView user_image;
        Button invite_bt;
        TextView user_name_tv, distance_tv;
        View  thisView;
        public ViewHolder(View view) {
            super(view);
        }
    }

    public void setOnItemInviteButtonClickLitener(
            OnItemInviteButtonClickLitener onItemInviteButtonClickLitener) {
        this.onItemInviteButtonClickLitener = onItemInviteButtonClickLitener;
    }
    public void setOnItemImageViewClickLitener(
            OnItemImageViewClickLitener onItemImageViewClickLitener) {
        this.onItemImageViewClickLitener = onItemImageViewClickLitener;
    }


        /**
         * item点击接口
         */
    public  interface  OnItemInviteButtonClickLitener{
        /**
         * Receives the invite button itself as well as the user.
         */
        void onInviteButtonClick(Button bt, UserData data);
    }

    public  interface  OnItemImageViewClickLitener{
        /**
         * Called for taps on the whole row, with the row view and its user.
         */
        void onInviteButtonClick(View v, UserData data);
    }

    /**
     * Replaces the list reference and announces a full change.
     */
    public void setData(List<UserData> datas) {
        this.mDatas = datas;
        notifyDataSetChanged();
    }
    public void addData(List<UserData> datas) {
        // Appends to the held list in place, so the list must be non-null and mutable; the list
        // given to the constructor or setData grows too.
        this.mDatas.addAll(datas);
        notifyDataSetChanged();
    }

    /**
     * Takes effect on the next bind; rows already on screen change only after the adapter is
     * refreshed.
     */
    public void setButtonShow(boolean buttonShow) {
        isButtonShow = buttonShow;
    }

    public void setButtonText(String buttonText) {
        this.buttonText = buttonText;
    }
}
