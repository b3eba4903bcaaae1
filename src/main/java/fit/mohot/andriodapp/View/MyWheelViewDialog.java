/*
 * Builds the whole dialog in code, once, in the constructor: a vertical layout of title text, the
 * inflated wheel layout and a right-aligned OK text, wrapped in an AlertDialog. While the user
 * scrolls, the wheel listener keeps mSelectedPos and mSelectedText current, and setItems resets
 * them to the first item. Pressing OK closes the dialog and then passes the kept pair to the
 * listener. Each setter returns this so calls chain, as in new
 * MyWheelViewDialog(ctx).setTitle(t).setItems(list).setOnDialogItemClickListener(l).show().
 */
package fit.mohot.andriodapp.View;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.wx.wheelview.adapter.ArrayWheelAdapter;
import com.wx.wheelview.util.WheelUtils;
import com.wx.wheelview.widget.WheelView;

import fit.mohot.andriodapp.R;

import java.util.List;

/**
 * Dialog with a title, one wheel and a confirm text button, laid out like HWWheelOneDataDialog
 * with its second wheel hidden. The button reports the wheel's position and text.
 */
public class MyWheelViewDialog implements View.OnClickListener {

    /**
     * Used for every view, dimension and color lookup.
     */
    private Context mContext;
    private AlertDialog mDialog;

    private TextView mTitle;
    private TextView mButton;

    private OnDialogItemClickListener mOnDialogItemClickListener;

    private WheelView<String> mWheelView;

    /**
     * Position starts at 0 and text at null until setItems runs or the wheel moves.
     */
    private int mSelectedPos;
    private String mSelectedText;

    @Override
    public void onClick(View v) {
        // The dialog is closed before the listener runs, so the listener may call show again.
        dismiss();
        // Without a listener, OK only closes the dialog.
        if (mOnDialogItemClickListener != null) {
            mOnDialogItemClickListener.onItemClick(mSelectedPos, mSelectedText);
        }
    }

    public interface OnDialogItemClickListener {
        void onItemClick(int position, String value);
    }

    public MyWheelViewDialog(Context context) {
        mContext = context;
        init();
    }

    /**
     * The order of addView calls sets the top-to-bottom order: title, wheel, button.
     */
    private void init() {
        LinearLayout layout = new LinearLayout(mContext);
        layout.setOrientation(LinearLayout.VERTICAL);
        // 20dp of padding left and right, none at the top or bottom.
        layout.setPadding(WheelUtils.dip2px(mContext, 20), 0, WheelUtils.dip2px(mContext, 20), 0);

        mTitle = new TextView(mContext);
        mTitle.setTextColor(ContextCompat.getColor(mContext, R.color.black));
        mTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        mTitle.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        // The title row has a fixed height of 50dp.
        LinearLayout.LayoutParams titleParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, WheelUtils.dip2px(mContext, 50));
        layout.addView(mTitle, titleParams);

        // Inflated with no parent, so the layout's root params are dropped; the params given at
        // addView set its size instead.
        View view = LayoutInflater.from(mContext).inflate(R.layout.dialog_view_hwwheel, null);

        mWheelView = (WheelView<String>) view.findViewById(R.id.mWheelView1);
        mWheelView.setSkin(WheelView.Skin.Holo);
        // The adapter starts empty; the items arrive later through setItems.
        mWheelView.setWheelAdapter(new ArrayWheelAdapter(mContext));
        // Only the first wheel of the shared layout is used.
        view.findViewById(R.id.mWheelView2).setVisibility(View.GONE);

        WheelView.WheelViewStyle style = new WheelView.WheelViewStyle();
        style.textColor = Color.GRAY;
        // The selected item is drawn 1.2 times larger than the gray ones.
        style.selectedTextZoom = 1.2f;
        style.holoBorderColor = ContextCompat.getColor(mContext, R.color.wheelview_line);
        mWheelView.setStyle(style);

        // Fires on every scroll, so the last value before OK is the one reported.
        mWheelView.setOnWheelItemSelectedListener(new WheelView.OnWheelItemSelectedListener<String>() {
            @Override
            public void onItemSelected(int position, String o) {
                mSelectedPos = position;
                mSelectedText = o;
            }
        });
        layout.addView(view, new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        mButton = new TextView(mContext);
        mButton.setTextColor(ContextCompat.getColor(mContext, R.color.dialog_button_text_color));
        mButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        mButton.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        mButton.setClickable(true);
        mButton.setOnClickListener(this);
        // Uses the platform's own OK string.
        mButton.setText(mContext.getString(android.R.string.ok));
        LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, WheelUtils.dip2px(mContext, 45));
        layout.addView(mButton, buttonParams);

        // create builds the dialog without showing it; show does that later.
        mDialog = new AlertDialog.Builder(mContext).create();
        mDialog.setView(layout);
        // A tap outside closes the dialog without calling the listener.
        mDialog.setCanceledOnTouchOutside(true);
    }

    public MyWheelViewDialog setOnDialogItemClickListener(OnDialogItemClickListener onDialogItemClickListener) {
        mOnDialogItemClickListener = onDialogItemClickListener;
        return this;
    }

    public MyWheelViewDialog setTitle(String title) {
        mTitle.setText(title);
        return this;
    }

    /**
     * The first item is the starting selection, so a confirm without scrolling reports it.
     */
    public MyWheelViewDialog setItems(List<String> items) {
        // Example: for ["5","10","15"], an OK without scrolling reports 0 and "5"; for an empty
        // list it reports 0 and null.
        mWheelView.setWheelData(items);
        mSelectedPos = 0;
        mSelectedText = items.isEmpty() ? null : items.get(0);
        return this;
    }

    public MyWheelViewDialog show() {
        // The isShowing check makes a second show call do nothing.
        if (!mDialog.isShowing()) {
            mDialog.show();
        }
        return this;
    }

    /**
     * Private; the OK button is the only way this class closes the dialog.
     */
    private MyWheelViewDialog dismiss() {
        if (mDialog.isShowing()) {
            mDialog.dismiss();
        }
        return this;
    }
}
