/*
 * Shows suggested users, each with an avatar, name, optional title and an invite button. A row
 * click goes to the image-view listener, and an invite button click goes to the invite listener.
 * isButtonShow and buttonText shape the button when a row binds, and setData and addData replace
 * or extend the list and redraw all rows.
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

public class SuggestionAdapter extends RecyclerView.Adapter<SuggestionAdapter.ViewHolder> {

    private LayoutInflater mInflater;
    private List<UserData> mDatas;
    private OnItemImageViewClickLitener onItemImageViewClickLitener;
    private OnItemInviteButtonClickLitener onItemInviteButtonClickLitener;
    private Context context;
    /**
     * Defaults to true. When false, every bound row hides its invite button.
     */
    private boolean isButtonShow = true;
    /**
     * An empty or null value falls back to the invite string resource.
     */
    private String buttonText;


    public SuggestionAdapter(Context context, List<UserData> datas) {
        this.context = context;
        mInflater = LayoutInflater.from(context);
        mDatas = datas;

    }



    @Override
    public int getItemCount() {
        return mDatas != null ? mDatas.size() : 0;
    }


    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = mInflater.inflate(R.layout.item_add_by_suggestion, viewGroup,
                false);
        ViewHolder viewHolder = new ViewHolder(view);
        // The whole row view is kept so that the row-level click can be set on each bind.
        viewHolder.thisView = view;
        viewHolder.user_image = (SimpleDraweeView) view.findViewById(R.id.user_image);
        viewHolder.invite_bt = view.findViewById(R.id.invite_bt);
        viewHolder.user_name_tv = view.findViewById(R.id.user_name_tv);
        viewHolder.title_tv = view.findViewById(R.id.title_tv);
        return viewHolder;
    }


    @Override
    public void onBindViewHolder(final ViewHolder viewHolder, final int position) {
        viewHolder.user_image.setImageURI(mDatas.get(position).imageUrl);
        viewHolder.user_name_tv.setText(mDatas.get(position).userName);

        // The row click is forwarded through OnItemImageViewClickLitener's onInviteButtonClick
        // method. It reads mDatas at click time, using the position from this bind.
        viewHolder.thisView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(onItemImageViewClickLitener!=null){
                    onItemImageViewClickLitener.onInviteButtonClick(view, mDatas.get(position));
                }

            }
        });

        if(!isButtonShow) {
            viewHolder.invite_bt.setVisibility(View.GONE);
        } else {
            // When wait is 1, the button is disabled and shows the invited text; no new click
            // listener is set, and the disabled button ignores taps. Otherwise the button is
            // re-enabled, so a recycled row does not stay disabled.
            if (mDatas.get(position).wait == 1) {
                viewHolder.invite_bt.setEnabled(false);
                viewHolder.invite_bt.setText(context.getString(R.string.invited_by_name));
            } else {
                if (!TextUtils.isEmpty(buttonText)) {
                    viewHolder.invite_bt.setText(buttonText);
                } else {
                    viewHolder.invite_bt.setText(context.getString(R.string.invite));
                }
                viewHolder.invite_bt.setEnabled(true);
                viewHolder.invite_bt.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (onItemInviteButtonClickLitener != null) {
                            // The view is cast to Button because the invite listener's signature
                            // takes a Button.
                            onItemInviteButtonClickLitener.onInviteButtonClick((Button) view, mDatas.get(position));
                        }
                    }
                });
            }
        }

        // A non-empty title is shown. An empty one hides the view instead of leaving the previous
        // row's text.
        if (!TextUtils.isEmpty(mDatas.get(position).userTitle)) {
            viewHolder.title_tv.setText(mDatas.get(position).userTitle);
            viewHolder.title_tv.setVisibility(View.VISIBLE);
        } else {
            viewHolder.title_tv.setVisibility(View.GONE);
        }
    }

    public void setOnItemInviteButtonClickLitener(OnItemInviteButtonClickLitener o) {
        this.onItemInviteButtonClickLitener = o;
    }

    public void setOnItemImageViewClickLitener(OnItemImageViewClickLitener o) {
        this.onItemImageViewClickLitener = o;
    }

    public void setData(List<UserData> datas) {
        mDatas = datas;
        notifyDataSetChanged();
    }

    /**
     * Appends to the current list in place, so it needs a non-null, mutable list from the
     * constructor or setData.
     */
    public void addData(List<UserData> datas) {
        mDatas.addAll(datas);
        notifyDataSetChanged();
    }

    /**
     * Only rows bound afterwards see the change, because this setter triggers no redraw itself.
     */
    public void setButtonShow(boolean isButtonShow) {
        this.isButtonShow = isButtonShow;
    }

    public void setButtonText(String buttonText) {
        this.buttonText = buttonText;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        SimpleDraweeView user_image;
        TextView user_name_tv;
        TextView title_tv;
        Button invite_bt;
        View thisView;
        public ViewHolder(View view) {
            super(view);
        }

    }

    public interface OnItemInviteButtonClickLitener {
        void onInviteButtonClick(Button button, UserData userData);
    }

    public interface OnItemImageViewClickLitener {
        void onInviteButtonClick(View view, UserData userData);
    }
}
