/*
 * Builds an AlertDialog in code with a title row, two wheels inflated from a layout and an OK text
 * button, and reports the chosen pair through one callback. The wheel listeners write each wheel's
 * position and text into shared fields. setItems1, setItems2 and setSelection1 reset those fields,
 * and onClick reads them after closing the dialog. Callers chain the setters and then call show.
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
 * Time picker dialog: wheel 1 holds the hours and wheel 2 the minutes, laid out like
 * HWWheelDialog. The confirm button reports both positions and texts.
 */
public class TimePickerWheelDailog implements View.OnClickListener {

    private Context mContext;
    /**
     * Built once in init; each show reopens the same dialog with the wheels as they were left.
     */
    private AlertDialog mDialog;

    private TextView mTitle;
    private TextView mButton;

    /**
     * Null until set; a confirm then still closes the dialog but reports nothing.
     */
    private OnDialogItemClickListener mOnDialogItemClickListener;

    private WheelView<String> mWheelView1;
    private WheelView<String> mWheelView2;

    /**
     * Kept only so setSelection1 can read the text at a position; wheel 2's list is not kept.
     */
    private List<String> data1;

    /**
     * These start as 0 and null until a setItems call, and follow the wheel listeners afterwards.
     */
    private int mSelectedPos1, mSelectedPos2;
    private String mSelectedText1, mSelectedText2;

    @Override
    public void onClick(View v) {
        // Closes first, then reports; a tap outside closes the dialog without ever reaching here.
        dismiss();
        if (mOnDialogItemClickListener != null) {
            mOnDialogItemClickListener.onItemClick(mSelectedPos1, mSelectedText1, mSelectedPos2, mSelectedText2);
        }
    }

    public interface OnDialogItemClickListener {
        void onItemClick(int selection1, String item1, int selection2, String item2);
    }

    public TimePickerWheelDailog(Context context) {
        mContext = context;
        init();
    }

    private void init() {
        LinearLayout layout = new LinearLayout(mContext);
        layout.setOrientation(LinearLayout.VERTICAL);
        // 20dp of side padding, converted to pixels for the screen density.
        layout.setPadding(WheelUtils.dip2px(mContext, 20), 0, WheelUtils.dip2px(mContext, 20), 0);

        mTitle = new TextView(mContext);
        mTitle.setTextColor(ContextCompat.getColor(mContext, R.color.black));
        mTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        mTitle.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        LinearLayout.LayoutParams titleParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, WheelUtils.dip2px(mContext, 50));
        layout.addView(mTitle, titleParams);

        View view = LayoutInflater.from(mContext).inflate(R.layout.dialog_view_hwwheel, null);

        mWheelView1 = (WheelView<String>) view.findViewById(R.id.mWheelView1);
        mWheelView1.setSkin(WheelView.Skin.Holo);
        mWheelView1.setWheelAdapter(new ArrayWheelAdapter(mContext));

        mWheelView2 = (WheelView<String>) view.findViewById(R.id.mWheelView2);
        mWheelView2.setSkin(WheelView.Skin.Holo);
        mWheelView2.setWheelAdapter(new ArrayWheelAdapter(mContext));

        // One style object is shared by both wheels: grey text, the selected item drawn 1.2 times
        // larger, and borders in the wheelview_line colour.
        WheelView.WheelViewStyle style = new WheelView.WheelViewStyle();
        style.textColor = Color.GRAY;
        style.selectedTextZoom = 1.2f;
        style.holoBorderColor = ContextCompat.getColor(mContext, R.color.wheelview_line);
        mWheelView1.setStyle(style);
        mWheelView2.setStyle(style);

        mWheelView1.setOnWheelItemSelectedListener(new WheelView.OnWheelItemSelectedListener<String>() {
            @Override
            public void onItemSelected(int position, String o) {
                // Each change overwrites the stored choice, so confirm reports what each wheel
                // showed last.
                mSelectedPos1 = position;
                mSelectedText1 = o;
            }
        });

        mWheelView2.setOnWheelItemSelectedListener(new WheelView.OnWheelItemSelectedListener<String>() {
            @Override
            public void onItemSelected(int position, String o) {
                mSelectedPos2 = position;
                mSelectedText2 = o;
            }
        });
        layout.addView(view, new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        mButton = new TextView(mContext);
        mButton.setTextColor(ContextCompat.getColor(mContext, R.color.dialog_button_text_color));
        mButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        // Right-aligned text that acts as the button; its click runs this class's onClick.
        mButton.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        mButton.setClickable(true);
        mButton.setOnClickListener(this);
        mButton.setText(mContext.getString(android.R.string.ok));
        LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, WheelUtils.dip2px(mContext, 45));
        layout.addView(mButton, buttonParams);

        mDialog = new AlertDialog.Builder(mContext).create();
        mDialog.setView(layout);
        mDialog.setCanceledOnTouchOutside(true);
    }

    public TimePickerWheelDailog setOnDialogItemClickListener(OnDialogItemClickListener onDialogItemClickListener) {
        mOnDialogItemClickListener = onDialogItemClickListener;
        return this;
    }

    public TimePickerWheelDailog setTitle(String title) {
        mTitle.setText(title);
        return this;
    }

    /**
     * The hours. The first one is the starting selection until setSelection1 picks another.
     */
    public TimePickerWheelDailog setItems1(List<String> items) {
        // Resets the choice to the first item. An empty list gives position 0 with null text, and
        // items must not be null, since isEmpty is called on it.
        mWheelView1.setWheelData(items);
        this.data1 = items;
        mSelectedPos1 = 0;
        mSelectedText1 = items.isEmpty() ? null : items.get(0);
        return this;
    }

    /**
     * The minutes. The first one is the starting selection.
     */
    public TimePickerWheelDailog setItems2(List<String> items) {
        // Same reset as setItems1; the list is not kept, so there is no selection setter for this
        // wheel.
        mWheelView2.setWheelData(items);
        mSelectedPos2 = 0;
        mSelectedText2 = items.isEmpty() ? null : items.get(0);
        return this;
    }

    /**
     * Must come after setItems1, since the text reported for the position is read from its list.
     */
    public TimePickerWheelDailog setSelection1(int pos) {
        // pos must be an index of the setItems1 list, or data1.get throws; with 24 hour items, pos
        // 8 reports position 8 and the ninth text.
        mWheelView1.setSelection(pos);
        mSelectedPos1 = pos;
        mSelectedText1 = data1.get(pos);
        return this;
    }

    public TimePickerWheelDailog show() {
        // A second call while the dialog is open does nothing.
        if (!mDialog.isShowing()) {
            mDialog.show();
        }
        return this;
    }

    /**
     * Guarded like show; only onClick calls it.
     */
    private TimePickerWheelDailog dismiss() {
        if (mDialog.isShowing()) {
            mDialog.dismiss();
        }
        return this;
    }
}
