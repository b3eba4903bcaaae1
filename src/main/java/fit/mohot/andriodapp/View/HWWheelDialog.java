/*
 * Builds a dialog with a title, two linked string wheels and a confirm button, set up through
 * chained setters that each return the dialog. The second wheel acts as a switch: its first item
 * loads the first stored list into the first wheel, and any other item loads the second list, each
 * with its own extra label. Both wheels write their selections into shared fields. The confirm
 * button closes the dialog and passes those fields to the registered listener. setItems1(List,
 * List) and setWheelViewText supply the lists and labels, so they need to run before the second
 * wheel moves.
 */
package fit.mohot.andriodapp.View;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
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

import fit.mohot.andriodapp.R;

import java.util.Arrays;
import java.util.List;

public class HWWheelDialog implements View.OnClickListener {

    private Context mContext;
    private AlertDialog mDialog;

    private TextView mTitle;
    private TextView mButton;

    private OnDialogItemClickListener mOnDialogItemClickListener;

    private WheelView.WheelViewStyle mStyle;

    private WheelView<String> mWheelView1;
    private WheelView<String> mWheelView2;

    /**
     * Last position and text reported by each wheel. Positions start at 0 and texts at null until
     * a wheel fires its selection listener.
     */
    private int mSelectedPos1, mSelectedPos2;
    private String mSelectedText1, mSelectedText2;

    /**
     * Alternative contents for the first wheel, picked by the second wheel's position. Only
     * setItems1(List, List) sets them.
     */
    private List<String> data1;
    private List<String> data2;

    /**
     * Extra labels shown on the first wheel along with data1 and data2 respectively.
     */
    private String wheelSelectedText1;
    private String wheelSelectedText2;

    @Override
    public void onClick(View v) {
        // The dialog closes before the listener runs. Touching outside the dialog also closes it,
        // but no callback is made then.
        dismiss();
        if (mOnDialogItemClickListener != null) {
            mOnDialogItemClickListener.onItemClick(mSelectedPos1, mSelectedText1, mSelectedPos2, mSelectedText2);
        }
    }

    public interface OnDialogItemClickListener {
        void onItemClick(int pos1, String text1, int pos2, String text2);
    }

    public HWWheelDialog(Context context) {
        mContext = context;
        init();
    }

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

        // The view is inflated with no parent, so its root's XML layout params are dropped and the
        // MarginLayoutParams passed to addView below take their place.
        View view = LayoutInflater.from(mContext).inflate(R.layout.dialog_view_hwwheel, null);

        mWheelView1 = (WheelView<String>) view.findViewById(R.id.mWheelView1);
        mWheelView1.setSkin(WheelView.Skin.Holo);
        mWheelView1.setWheelAdapter(new ArrayWheelAdapter(mContext));

        mWheelView2 = (WheelView<String>) view.findViewById(R.id.mWheelView2);
        mWheelView2.setSkin(WheelView.Skin.Holo);
        mWheelView2.setWheelAdapter(new ArrayWheelAdapter(mContext));

        // Both wheels share this one style object.
        mStyle = new WheelView.WheelViewStyle();
        mStyle.textColor = Color.GRAY;
        mStyle.selectedTextZoom = 1.2f;
        mStyle.holoBorderColor = ContextCompat.getColor(mContext, R.color.wheelview_line);
        mWheelView1.setStyle(mStyle);
        mWheelView2.setStyle(mStyle);

        mWheelView1.setOnWheelItemSelectedListener(new WheelView.OnWheelItemSelectedListener<String>() {
            @Override
            public void onItemSelected(int position, String o) {
                mSelectedPos1 = position;
                mSelectedText1 = o;
            }
        });

        mWheelView2.setOnWheelItemSelectedListener(new WheelView.OnWheelItemSelectedListener<String>() {
            @Override
            public void onItemSelected(int position, String o) {
                mSelectedPos2 = position;
                mSelectedText2 = o;
                // Swapping lists resets the first wheel, so its text is read again below instead
                // of keeping the earlier selection.
                mButton.setEnabled(false);
                // For example, with the second wheel on position 0 the first wheel shows data1
                // with wheelSelectedText1; on position 1 or 2 it shows data2 with
                // wheelSelectedText2.
                if(position == 0){
                    mWheelView1.setWheelData(data1);
                    mWheelView1.setExtraText(wheelSelectedText1, WheelConstants.DIALOG_WHEEL_COLOR, WheelUtils.dip2px(mContext, 15), WheelUtils.dip2px(mContext, 55));
                }
                else{
                    mWheelView1.setWheelData(data2);
                    mWheelView1.setExtraText(wheelSelectedText2, WheelConstants.DIALOG_WHEEL_COLOR, WheelUtils.dip2px(mContext, 15), WheelUtils.dip2px(mContext, 55));
                }
                mSelectedText1 = mWheelView1.getSelectionItem();
                // keep the button disabled briefly while the first wheel reloads its data
                Handler handler = new Handler();
                Runnable task = new Runnable() {
                    public void run() {
                        mButton.setEnabled(true);
                    }
                };
                // new Handler() binds to the calling thread's Looper, which is the UI thread
                // delivering the selection. Each selection posts its own task, and whichever runs
                // first re-enables the button.
                handler.postDelayed(task, 500);
            }
        });
        layout.addView(view, new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        mButton = new TextView(mContext);
        mButton.setTextColor(ContextCompat.getColor(mContext, R.color.dialog_button_text_color));
        mButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        mButton.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        mButton.setClickable(true);
        mButton.setOnClickListener(this);
        mButton.setText(mContext.getString(android.R.string.ok));
        LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, WheelUtils.dip2px(mContext, 45));
        layout.addView(mButton, buttonParams);

        // The dialog shows only the custom layout, with no built-in title or buttons.
        mDialog = new AlertDialog.Builder(mContext).create();
        mDialog.setView(layout);
        mDialog.setCanceledOnTouchOutside(true);
    }

    public HWWheelDialog setOnDialogItemClickListener(OnDialogItemClickListener onDialogItemClickListener) {
        mOnDialogItemClickListener = onDialogItemClickListener;
        return this;
    }

    /**
     * Changes the colour of the title, the button, and the shared style's selected text and
     * border. The style fields change on the same object both wheels already hold.
     */
    public HWWheelDialog setDialogStyle(int textColor) {
        mTitle.setTextColor(textColor);
        mButton.setTextColor(textColor);
        mStyle.selectedTextColor = textColor;
        mStyle.holoBorderColor = textColor;
        return this;
    }

    public HWWheelDialog setTitle(String title) {
        mTitle.setText(title);
        return this;
    }

    public HWWheelDialog setTextColor(int color) {
        mTitle.setTextColor(color);
        return this;
    }

    /**
     * TextView.setTextSize(float) reads the value as scaled pixels.
     */
    public HWWheelDialog setTextSize(int sizeDp) {
        mTitle.setTextSize(sizeDp);
        return this;
    }

    public HWWheelDialog setButtonText(String text) {
        mButton.setText(text);
        return this;
    }

    public HWWheelDialog setButtonColor(int color) {
        mButton.setTextColor(color);
        return this;
    }

    public HWWheelDialog setButtonSize(int sizeDp) {
        mButton.setTextSize(sizeDp);
        return this;
    }

    public HWWheelDialog setCount1(int count) {
        mWheelView1.setWheelSize(count);
        return this;
    }

    public HWWheelDialog setCount2(int count) {
        mWheelView2.setWheelSize(count);
        return this;
    }

    public HWWheelDialog setLoop1(boolean loop) {
        mWheelView1.setLoop(loop);
        return this;
    }

    public HWWheelDialog setLoop2(boolean loop) {
        mWheelView2.setLoop(loop);
        return this;
    }

    public HWWheelDialog setSelection1(int pos) {
        mWheelView1.setSelection(pos);
        return this;
    }

    public HWWheelDialog setSelection2(int pos) {
        mWheelView2.setSelection(pos);
        return this;
    }

    /**
     * Arrays.asList returns a fixed-size list backed by the array. These overloads leave data1 and
     * data2 as they are, so a later move of the second wheel replaces these items.
     */
    public HWWheelDialog setItems1(String[] items) {
        mWheelView1.setWheelData(Arrays.asList(items));
        return this;
    }

    public HWWheelDialog setItems2(String[] items) {
        mWheelView2.setWheelData(Arrays.asList(items));
        return this;
    }

    /**
     * Shows items now and keeps both lists for the second wheel's switch.
     */
    public HWWheelDialog setItems1(List<String> items, List<String> items2) {
        mWheelView1.setWheelData(items);
        this.data1 = items;
        this.data2 = items2;
        return this;
    }

    public HWWheelDialog setItems2(List<String> items) {
        mWheelView2.setWheelData(items);
        return this;
    }

    /**
     * The isShowing checks make repeated show or dismiss calls do nothing.
     */
    public HWWheelDialog show() {
        if (!mDialog.isShowing()) {
            mDialog.show();
        }
        return this;
    }

    public HWWheelDialog dismiss() {
        if (mDialog.isShowing()) {
            mDialog.dismiss();
        }
        return this;
    }

    public HWWheelDialog setWheelViewText(String wheelSelectedText1, String wheelSelectedText2)
    {
        this.wheelSelectedText1 = wheelSelectedText1;
        this.wheelSelectedText2 = wheelSelectedText2;
        return this;
    }
}
