/*
 * Builds a dialog holding a title, two wheels and a confirm text button, and reports the choice
 * when the button is tapped. The wheel listeners store wheel 1's position and text and wheel 2's
 * text in fields, and onClick closes the dialog and passes those fields to the registered
 * listener. Wheel 1's extra text is stored by setWheelViewText and drawn only when wheel 2 reports
 * a selection or is hidden through setCount2Show(false). Callers build the dialog, chain the
 * setters, then call show.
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
import com.wx.wheelview.common.WheelConstants;
import com.wx.wheelview.util.WheelUtils;
import com.wx.wheelview.widget.WheelView;

import fit.mohot.andriodapp.Adapter.WeightHistoryAdapter;
import fit.mohot.andriodapp.R;

import java.util.Arrays;
import java.util.List;

/**
 * Same layout as HWWheelDialog, but wheel 1 keeps one list and wheel 2 only contributes its text.
 * It reports wheel 1's position and both texts, and wheel 2 can be hidden.
 */
public class HWWheelOneDataDialog implements View.OnClickListener {

    private Context mContext;
    /**
     * Created once in init and reused for every show and dismiss call.
     */
    private AlertDialog mDialog;

    private TextView mTitle;
    private TextView mButton;

    private OnDialogItemClickListener mOnDialogItemClickListener;

    private WheelView.WheelViewStyle mStyle;

    private WheelView<String> mWheelView1;
    private WheelView<String> mWheelView2;
    private WeightHistoryAdapter mAdapter;

    /**
     * Starts at 0 and changes only in wheel 1's listener, so the callback gets 0 if the wheel
     * never reported a selection.
     */
    private int mSelectedPos1;
    private String mSelectedText1, mSelectedText2;

    private List<String> data1;

    private String wheelSelectedText1;
    private LinearLayout myView;

    @Override
    public void onClick(View v) {
        // The dialog closes before the listener runs, so the listener sees it already dismissed.
        dismiss();
        if (mOnDialogItemClickListener != null) {
            // mSelectedText2 stays null while wheel 2 is hidden or has never reported a selection.
            mOnDialogItemClickListener.onItemClick(mSelectedPos1, mSelectedText1, mSelectedText2);
        }
    }

    public interface OnDialogItemClickListener {
        void onItemClick(int pos1, String text1, String text2);
    }

    public HWWheelOneDataDialog(Context context) {
        mContext = context;
        init();
    }

    /**
     * Views are added top to bottom as title, inflated wheels, then button. The AlertDialog is
     * created last so that setView receives the finished layout.
     */
    private void init() {
        LinearLayout layout = new LinearLayout(mContext);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(WheelUtils.dip2px(mContext, 20), 0, WheelUtils.dip2px(mContext, 20), 0);

        mTitle = new TextView(mContext);
        mTitle.setTextColor(ContextCompat.getColor(mContext, R.color.black));
        mTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        mTitle.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        LinearLayout.LayoutParams titleParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, WheelUtils.dip2px(mContext, 50));
        layout.addView(mTitle, titleParams);

        View view = LayoutInflater.from(mContext).inflate(R.layout.dialog_view_hwwheel, null);

        // This cast relies on dialog_view_hwwheel holding WheelView widgets under these ids.
        mWheelView1 = (WheelView<String>) view.findViewById(R.id.mWheelView1);
        mWheelView1.setSkin(WheelView.Skin.Holo);
        mWheelView1.setWheelAdapter(new ArrayWheelAdapter(mContext));

        mWheelView2 = (WheelView<String>) view.findViewById(R.id.mWheelView2);
        mWheelView2.setSkin(WheelView.Skin.Holo);
        mWheelView2.setWheelAdapter(new ArrayWheelAdapter(mContext));

        mStyle = new WheelView.WheelViewStyle();
        mStyle.textColor = Color.GRAY;
        mStyle.selectedTextZoom = 1.2f;
        mStyle.holoBorderColor = ContextCompat.getColor(mContext, R.color.wheelview_line);
        // Both wheels share one style instance, so setDialogStyle's in-place changes reach both
        // without calling setStyle again.
        mWheelView1.setStyle(mStyle);
        mWheelView2.setStyle(mStyle);

        mWheelView1.setOnWheelItemSelectedListener(new WheelView.OnWheelItemSelectedListener<String>() {
            @Override
            public void onItemSelected(int position, String o) {
                // The position here is the one reported as pos1 when the button is tapped.
                mSelectedPos1 = position;
                mSelectedText1 = o;
            }
        });

        mWheelView2.setOnWheelItemSelectedListener(new WheelView.OnWheelItemSelectedListener<String>() {
            @Override
            public void onItemSelected(int position, String o) {
                // Wheel 2's position is not kept, because the callback reports only its text.
                mSelectedText2 = o;
                // Every selection on wheel 2 re-applies wheel 1's extra text, so setWheelViewText
                // must be called before any selection.
                mWheelView1.setExtraText(wheelSelectedText1, WheelConstants.DIALOG_WHEEL_COLOR, WheelUtils.dip2px(mContext, 15), WheelUtils.dip2px(mContext, 55));
            }
        });
        layout.addView(view, new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        mButton = new TextView(mContext);
        mButton.setTextColor(ContextCompat.getColor(mContext, R.color.dialog_button_text_color));
        mButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        mButton.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        mButton.setClickable(true);
        // Taps on the button reach this class's onClick, which is the only place the listener is
        // called.
        mButton.setOnClickListener(this);
        mButton.setText(mContext.getString(android.R.string.ok));
        LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, WheelUtils.dip2px(mContext, 45));
        layout.addView(mButton, buttonParams);

        mDialog = new AlertDialog.Builder(mContext).create();
        mDialog.setView(layout);
        // Tapping outside or pressing back closes the dialog without calling the listener.
        mDialog.setCanceledOnTouchOutside(true);
    }

    public HWWheelOneDataDialog setOnDialogItemClickListener(OnDialogItemClickListener onDialogItemClickListener) {
        mOnDialogItemClickListener = onDialogItemClickListener;
        return this;
    }

    /**
     * The wheels hold the same mStyle instance, so changing its fields affects both wheels as well
     * as the title and button colours set here.
     */
    public HWWheelOneDataDialog setDialogStyle(int textColor) {
        mTitle.setTextColor(textColor);
        mButton.setTextColor(textColor);
        mStyle.selectedTextColor = textColor;
        mStyle.holoBorderColor = textColor;
        return this;
    }

    public HWWheelOneDataDialog setTitle(String title) {
        mTitle.setText(title);
        return this;
    }

    public HWWheelOneDataDialog setTextColor(int color) {
        mTitle.setTextColor(color);
        return this;
    }

    /**
     * The value is taken as sp, since TextView.setTextSize(float) uses scaled pixels.
     */
    public HWWheelOneDataDialog setTextSize(int sizeDp) {
        // The value is treated as sp, so the name's "Dp" suffix does not match the unit actually
        // applied.
        mTitle.setTextSize(sizeDp);
        return this;
    }

    public HWWheelOneDataDialog setButtonText(String text) {
        mButton.setText(text);
        return this;
    }

    public HWWheelOneDataDialog setButtonColor(int color) {
        mButton.setTextColor(color);
        return this;
    }

    public HWWheelOneDataDialog setButtonSize(int sizeDp) {
        // Like setTextSize, the value is interpreted as sp by TextView.setTextSize(float).
        mButton.setTextSize(sizeDp);
        return this;
    }

    public HWWheelOneDataDialog setCount1(int count) {
        mWheelView1.setWheelSize(count);
        return this;
    }

    public HWWheelOneDataDialog setCount2(int count) {
        mWheelView2.setWheelSize(count);
        return this;
    }

    /**
     * Hidden wheel 2 never fires its listener, so wheel 1's extra text is applied here instead.
     * Call setWheelViewText before setCount2Show(false).
     */
    public HWWheelOneDataDialog setCount2Show(boolean show) {
        if(show){
            // Showing wheel 2 again does not reapply wheel 1's extra text. That happens only on a
            // later wheel 2 selection.
            mWheelView2.setVisibility(View.VISIBLE);
        }
        else
        {
            // GONE also frees wheel 2's layout space, unlike INVISIBLE.
            mWheelView2.setVisibility(View.GONE);
            mWheelView1.setExtraText(wheelSelectedText1, WheelConstants.DIALOG_WHEEL_COLOR, WheelUtils.dip2px(mContext, 15), WheelUtils.dip2px(mContext, 55));
        }

        return this;
    }

    public HWWheelOneDataDialog setLoop1(boolean loop) {
        mWheelView1.setLoop(loop);
        return this;
    }

    public HWWheelOneDataDialog setLoop2(boolean loop) {
        mWheelView2.setLoop(loop);
        return this;
    }

    public HWWheelOneDataDialog setSelection1(int pos) {
        mWheelView1.setSelection(pos);
        return this;
    }

    public HWWheelOneDataDialog setSelection2(int pos) {
        mWheelView2.setSelection(pos);
        return this;
    }

    /**
     * The array overload fills wheel 1 but leaves data1 unchanged, unlike the List overload.
     */
    public HWWheelOneDataDialog setItems1(String[] items) {
        mWheelView1.setWheelData(Arrays.asList(items));
        return this;
    }

    public HWWheelOneDataDialog setItems2(String[] items) {
        mWheelView2.setWheelData(Arrays.asList(items));
        return this;
    }

    public HWWheelOneDataDialog setItems1(List<String> items) {
        mWheelView1.setWheelData(items);
        // The list is kept in data1 in addition to being shown on wheel 1.
        this.data1 = items;
        return this;
    }

    public HWWheelOneDataDialog setItems2(List<String> items) {
        mWheelView2.setWheelData(items);
        return this;
    }

    public HWWheelOneDataDialog show() {
        // The isShowing checks make repeated show or dismiss calls do nothing.
        if (!mDialog.isShowing()) {
            mDialog.show();
        }
        return this;
    }

    public HWWheelOneDataDialog dismiss() {
        if (mDialog.isShowing()) {
            mDialog.dismiss();
        }
        return this;
    }

    /**
     * Only stores the text. It reaches the wheel only at the next setCount2Show(false) or wheel 2
     * selection.
     */
    public HWWheelOneDataDialog setWheelViewText(String wheelSelectedText1)
    {
        // The text is stored only here. Calling this after setCount2Show(false) leaves the old
        // text drawn until wheel 2 reports a selection.
        this.wheelSelectedText1 = wheelSelectedText1;
        return this;
    }
}
