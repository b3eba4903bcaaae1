/*
 * Lists tags for editing or deletion. The given list is first purged of tags with both an empty
 * name and color 0. Each row shows a colored tag icon and the tag name, in both a text view and an
 * edit field. The side button either drops focus from the edit field or, after a confirm dialog,
 * reports the tag's deletion and removes the row. The context must be a TagEditActivity, because
 * deleting calls back into it.
 */
package fit.mohot.andriodapp.Adapter;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import fit.mohot.andriodapp.R;
import fit.mohot.andriodapp.View.BaseDialog;
import fit.mohot.andriodapp.model.ChangeOrDeleteTagObject;
import fit.mohot.andriodapp.model.Tag;
import fit.mohot.andriodapp.ui.ActionGroup.TagEditActivity;
import fit.mohot.andriodapp.util.Helper;

import java.util.Iterator;
import java.util.List;

public class TagEditAdapter extends RecyclerView.Adapter<TagEditAdapter.ViewHolder> {

    private List<Tag> mDatas;
    private LayoutInflater mInflater;
    private Context context;
    private OnItemClickLitener mOnItemClickLitener;


    /**
     * The caller's list is filtered in place and then kept. A tag is dropped only when its name is
     * empty and its color is 0; a named tag with color 0 stays.
     */
    public TagEditAdapter(Context context, List<Tag> datas) {
        this.context = context;
        mInflater = LayoutInflater.from(context);
        Iterator<Tag> it = datas.iterator();
        while (it.hasNext()) {
            Tag tag = it.next();
            if (TextUtils.isEmpty(tag.tagName) && tag.tagColor == 0) {
                it.remove();
            }
        }
        mDatas = datas;
    }


    @Override
    public int getItemCount() {
        return mDatas != null ? mDatas.size() : 0;
    }


    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = mInflater.inflate(R.layout.item_tag_edit, viewGroup,
                false);
        ViewHolder viewHolder = new ViewHolder(view);
        viewHolder.mImg = view.findViewById(R.id.tag_IV);
        viewHolder.mViewSwitcher = view.findViewById(R.id.viewSwitch);
        viewHolder.mEditTxt = viewHolder.mViewSwitcher.findViewById(R.id.tag_name_ET);
        viewHolder.mTxt = viewHolder.mViewSwitcher.findViewById(R.id.tag_name_TV);
        viewHolder.buttonIV = view.findViewById(R.id.buttonIV);

        return viewHolder;
    }


    @Override
    public void onBindViewHolder(final ViewHolder viewHolder, final int position) {

        if (!TextUtils.isEmpty(mDatas.get(position).tagName)) {
            // The color resource is looked up by name. A tagColor of 3 resolves "classColor3" in
            // this package's colors. That color and the tag drawable are passed to
            // Helper.drawBg4Bitmap to make the icon.
            int color = ContextCompat.getColor(context, context.getResources().getIdentifier("classColor" + mDatas.get(position).tagColor, "color", context.getPackageName()));
            viewHolder.mImg.setImageBitmap(Helper.drawBg4Bitmap(color, BitmapFactory.decodeResource(this.context.getResources(), R.drawable.tag)));
        } else {
            // Tags with an empty name get no icon, which also clears any bitmap left from a
            // recycled row.
            viewHolder.mImg.setImageDrawable(null);
        }
        viewHolder.mTxt.setText(mDatas.get(position).tagName);
        // The TextView and the EditText inside the ViewSwitcher both get the name, so whichever
        // child is shown holds the current value.
        viewHolder.mEditTxt.setText(mDatas.get(position).tagName);

        viewHolder.buttonIV.setOnClickListener((new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // While the name field has focus, the button only clears that focus and no dialog
                // opens.
                if (viewHolder.mEditTxt.isFocused()) {
                    viewHolder.mEditTxt.clearFocus();
                } else {
                    BaseDialog baseDialog = new BaseDialog(context);
                    baseDialog.setTitle(context.getString(R.string.delete)).addView().addView()
                            .addContentText(context.getString(R.string.delete_tag)).addView().addView()
                            .setButton(context.getString(android.R.string.ok), new BaseDialog.OnAddContentViewClickListener() {
                        @Override
                        public void onClick(View v, BaseDialog baseDialog) {
                            baseDialog.dismiss();
                            if (mOnItemClickLitener != null) {
                                // A deletion is reported as a change from the old name and color
                                // to an empty name and color 0. That pair matches what the
                                // constructor and setData treat as an empty tag.
                                ChangeOrDeleteTagObject changeOrDeleteTagObject = new ChangeOrDeleteTagObject();
                                changeOrDeleteTagObject.oldTag = new Tag();
                                changeOrDeleteTagObject.newTag = new Tag();
                                // The old values are copied before mDatas.remove, because after
                                // removal the same position holds another tag or none.
                                changeOrDeleteTagObject.oldTag.tagName = mDatas.get(position).tagName;
                                changeOrDeleteTagObject.oldTag.tagColor = mDatas.get(position).tagColor;
                                changeOrDeleteTagObject.newTag.tagName = "";
                                changeOrDeleteTagObject.newTag.tagColor = 0;
                                mOnItemClickLitener.onItemClick(changeOrDeleteTagObject);
                            }
                            // Removal uses the position captured at bind time, then redraws every
                            // row so later positions rebind.
                            mDatas.remove(position);
                            notifyDataSetChanged();
                            ((TagEditActivity) context).checkErrorMessage();
                        }
                    }).addButton2(context.getString(android.R.string.cancel), new BaseDialog.OnAddContentViewClickListener() {
                        @Override
                        public void onClick(View v, BaseDialog baseDialog) {
                            baseDialog.dismiss();
                        }
                    }).show();

                }
            }
        }));

    }

    public void setOnItemClickLitener(OnItemClickLitener o) {
        this.mOnItemClickLitener = o;
    }

    /**
     * Returns the live list, so callers see later removals and can change what the adapter shows.
     */
    public List<Tag> getDatas() {
        return mDatas;
    }

    /**
     * Applies the same in-place purge as the constructor before replacing the list and redrawing.
     */
    public void setData(List<Tag> datas) {
        Iterator<Tag> it = datas.iterator();
        while (it.hasNext()) {
            Tag tag = it.next();
            if (TextUtils.isEmpty(tag.tagName) && tag.tagColor == 0) {
                it.remove();
            }
        }
        mDatas = datas;
        notifyDataSetChanged();
    }


    public static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView mImg;
        EditText mEditTxt;
        TextView mTxt;
        ImageView buttonIV;
        ViewSwitcher mViewSwitcher;

        public ViewHolder(View view) {
            super(view);
        }

    }

    public interface OnItemClickLitener {
        /**
         * It receives the old tag and its replacement. A replacement with an empty name and color
         * 0 signals a deletion.
         */
        void onItemClick(ChangeOrDeleteTagObject changeOrDeleteTagObject);
    }
}
