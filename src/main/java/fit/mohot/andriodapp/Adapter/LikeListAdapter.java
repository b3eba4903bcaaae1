/*
 * Shows users as rows with an avatar, a name and an optional title, and reports row taps to a
 * registered listener along with the tapped user. Each bind fills the views cached in
 * onCreateViewHolder from the UserData at that position.
 */
package fit.mohot.andriodapp.Adapter;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.view.SimpleDraweeView;

import fit.mohot.andriodapp.R;
import fit.mohot.andriodapp.model.UserData;

import java.util.List;

public class LikeListAdapter extends RecyclerView.Adapter<LikeListAdapter.ViewHolder> {
    private LayoutInflater mInflater;
    private List<UserData> mData;
    private Context context;

    private boolean isByWeight =false;


    public LikeListAdapter(Context context, List<UserData> mData) {
        this.context = context;
        this.mData = mData;
        mInflater = LayoutInflater.from(context);

    }


    @Override
    public int getItemCount() {
        // A null list counts as empty, though binding still indexes mData directly.
        return mData != null ? mData.size() : 0;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.item_like_list, parent, false);
        ViewHolder viewHolder = new ViewHolder(view);
        viewHolder.imageView = view.findViewById(R.id.imageView);
        viewHolder.title_tv = (TextView) view.findViewById(R.id.title_tv);
        viewHolder.name_tv = (TextView) view.findViewById(R.id.name_tv);
        viewHolder.list_item = view.findViewById(R.id.list_item);


        return viewHolder;
    }

    @Override
    public long getItemId(int position) {
        // The id equals the position, so a user's id changes if the list shifts.
        return position;
    }


     @Override
    public void onBindViewHolder(final ViewHolder viewHolder, final int position) {
        // The gallery icon is set before the avatar address so that a reused view drops the
        // earlier row's image before the new one is requested.
        viewHolder.imageView.setImageResource( android.R.drawable.ic_menu_gallery);
        viewHolder.imageView.setImageURI(mData.get(position).imageUrl);
        viewHolder.name_tv.setText(mData.get(position).userName );

        // An empty or null title hides the title view instead of leaving a blank line; both
        // branches set visibility because holders are reused.
        if( !TextUtils.isEmpty(mData.get(position).userTitle)){
            viewHolder.title_tv.setVisibility(View.VISIBLE);
            viewHolder.title_tv.setText( mData.get(position).userTitle  );
        }else {
            viewHolder.title_tv.setVisibility(View.GONE);
        }

        // Both branches apply the same colors, so the result does not depend on the API level.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            viewHolder.name_tv.setTextColor(ContextCompat.getColor(context,R.color.black));
            viewHolder.title_tv.setTextColor(ContextCompat.getColor(context,R.color.dialog_button_text_color));
        } else {
            viewHolder.name_tv.setTextColor(ContextCompat.getColor(context,R.color.black));
            viewHolder.title_tv.setTextColor(ContextCompat.getColor(context,R.color.dialog_button_text_color ));
        }

        // The handler is attached during binding only if a listener is already registered, and
        // position is fixed at bind time.
        if (onItemClickLitener != null ) {
            viewHolder.list_item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onItemClickLitener.onItemClick(position, mData.get(position) );

                }
            });

        }


    }


    public static class ViewHolder extends RecyclerView.ViewHolder {

        SimpleDraweeView imageView;
        TextView name_tv, title_tv ;
        View list_item;

        public ViewHolder(View view) {
            super(view);

        }
    }

    private OnItemClickLitener onItemClickLitener;
    private OnItemImageViewClickLitener onItemImageViewClickLitener;
    public void setOnItemClickLitener(OnItemClickLitener onItemClickLitener) {
        this.onItemClickLitener = onItemClickLitener;
    }
    public void setOnItemImageViewClickLitener(OnItemImageViewClickLitener onItemImageViewClickLitener) {
        this.onItemImageViewClickLitener = onItemImageViewClickLitener;
    }


    public  interface  OnItemClickLitener{
        void onItemClick(int position, UserData userData);
    }
    public  interface OnItemImageViewClickLitener {
         void onItemClick(int position,UserData userData);
    }


}
