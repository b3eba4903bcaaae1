/*
 * Builds an AlertDialog once in the constructor: a vertical layout with a title TextView above an
 * inflated block of eight colour radio buttons. One shared click listener turns the clicked
 * button's id into colorNumber, then passes it to the registered listener and closes the dialog.
 * Setters return this so calls chain, e.g. new
 * SelectColorDialog(ctx).setTitle(t).setOnDialogItemClickListener(l).show(). The listener field is
 * read at click time, so it only has to be set before the user picks.
 */
package fit.mohot.andriodapp.View;

import android.app.AlertDialog;
import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.wx.wheelview.util.WheelUtils;

import fit.mohot.andriodapp.R;

/**
 * Dialog with a title row and eight colour radio buttons; a pick reports 1 to 8 to the listener
 * and closes.
 */
public class SelectColorDialog {

    private Context mContext;
    private AlertDialog mDialog;
    private TextView mTitle;
    private OnDialogItemClickListener mOnDialogItemClickListener;
    /**
     * Shared between clicks; it is not reset when the dialog closes, so reopening the dialog and
     * clicking again reports the newly clicked button's number.
     */
    private int colorNumber;

    public SelectColorDialog(Context context) {
        mContext = context;
        // init builds every view at once, so the title setters can be called right after
        // construction, before show.
        init();
    }

    private void init() {
        LinearLayout llAll = new LinearLayout(mContext);
        llAll.setOrientation(LinearLayout.VERTICAL);
        // 20 dp of side padding and a 50 dp title row, converted to pixels.
        llAll.setPadding(WheelUtils.dip2px(mContext, 20.0F), 0, WheelUtils.dip2px(mContext, 20.0F), 0);

        mTitle = new TextView(mContext);
        mTitle.setTextColor(ContextCompat.getColor(mContext, R.color.black));
        mTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        mTitle.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
        LinearLayout.LayoutParams titleParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                WheelUtils.dip2px(mContext, 50.0F));
        llAll.addView(mTitle, titleParams);

        // Inflated with no parent, so the root's own layout params are not used; the
        // MarginLayoutParams added below set its size instead.
        View basePopListView = LayoutInflater.from(mContext).inflate(R.layout.dialog_view_color_layout, null);

        RadioButton color1RB = basePopListView.findViewById(R.id.color1_rb);
        RadioButton color2RB = basePopListView.findViewById(R.id.color2_rb);
        RadioButton color3RB = basePopListView.findViewById(R.id.color3_rb);
        RadioButton color4RB = basePopListView.findViewById(R.id.color4_rb);
        RadioButton color5RB = basePopListView.findViewById(R.id.color5_rb);
        RadioButton color6RB = basePopListView.findViewById(R.id.color6_rb);
        RadioButton color7RB = basePopListView.findViewById(R.id.color7_rb);
        RadioButton color8RB = basePopListView.findViewById(R.id.color8_rb);


        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An id outside the eight cases hits default and leaves colorNumber at its
                // previous value.
                switch (v.getId()){
                    case R.id.color1_rb :
                        colorNumber = 1;
                        break;
                    case R.id.color2_rb :
                        colorNumber = 2;
                        break;
                    case R.id.color3_rb :
                        colorNumber = 3;
                        break;
                    case R.id.color4_rb :
                        colorNumber = 4;
                        break;
                    case R.id.color5_rb :
                        colorNumber = 5;
                        break;
                    case R.id.color6_rb :
                        colorNumber = 6;
                        break;
                    case R.id.color7_rb :
                        colorNumber = 7;
                        break;
                    case R.id.color8_rb :
                        colorNumber = 8;
                        break;
                    default:
                        break;
                }

                // colorNumber starts at 0 and keeps the last pick, so 0 means nothing picked yet.
                // Without a listener the click neither reports nor closes the dialog.
                if (mOnDialogItemClickListener != null && colorNumber != 0) {
                    mOnDialogItemClickListener.onItemClick(colorNumber);
                    dismiss();
                }
            }
        };
        // All eight buttons share one listener, so the id-to-number mapping lives only in the
        // switch above.
        color1RB.setOnClickListener(listener);
        color2RB.setOnClickListener(listener);
        color3RB.setOnClickListener(listener);
        color4RB.setOnClickListener(listener);
        color5RB.setOnClickListener(listener);
        color6RB.setOnClickListener(listener);
        color7RB.setOnClickListener(listener);
        color8RB.setOnClickListener(listener);

        LinearLayout.MarginLayoutParams params = new ViewGroup.MarginLayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        llAll.addView(basePopListView, params);

        // create builds the dialog without showing it; nothing appears until show is called.
        mDialog = new AlertDialog.Builder(mContext).create();
        mDialog.setView(llAll);
        // Tapping outside closes the dialog without calling the item listener, so the caller gets
        // no report in that case.
        mDialog.setCanceledOnTouchOutside(true);
    }

    /**
     * Replaces any earlier listener; passing null means later clicks neither report nor close the
     * dialog.
     */
    public SelectColorDialog setOnDialogItemClickListener(OnDialogItemClickListener onDialogItemClickListener) {
        mOnDialogItemClickListener = onDialogItemClickListener;
        return this;
    }

    public SelectColorDialog setDialogStyle(int res) {
        // res is passed straight to setTextColor, so it must be a colour value, not a resource id.
        mTitle.setTextColor(res);
        return this;
    }

    public SelectColorDialog setTitle(String title) {
        mTitle.setText(title);
        return this;
    }


    public SelectColorDialog setButtonColor(int res) {
        return this;
    }

    public SelectColorDialog setButtonSize(int size) {
        return this;
    }

    public SelectColorDialog setButtonText(String text) {
        return this;
    }

    /**
     * Like setDialogStyle, this takes a raw colour int rather than a resource id.
     */
    public SelectColorDialog setTextColor(int res) {
        mTitle.setTextColor(res);
        return this;
    }

    public SelectColorDialog setTextSize(int size) {
        // TextView.setTextSize(float) takes the size in sp.
        mTitle.setTextSize(size);
        return this;
    }

    public SelectColorDialog show() {
        // Guarded so calling show or dismiss twice has no further effect.
        if (!mDialog.isShowing()) {
            mDialog.show();
        }
        return this;
    }

    /**
     * Only the click path with a listener calls this internally; callers can also close the dialog
     * themselves.
     */
    public SelectColorDialog dismiss() {
        if (mDialog.isShowing()) {
            mDialog.dismiss();
        }
        return this;
    }

    public interface OnDialogItemClickListener {
        /**
         * item is the colorNumber stored at click time, so it is never 0 when this runs.
         */
        void onItemClick(int item);
    }
}
