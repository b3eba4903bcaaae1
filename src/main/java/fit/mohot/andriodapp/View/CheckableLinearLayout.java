/*
 * A LinearLayout that implements Checkable by keeping a checked flag and repainting its
 * background: a fixed solid color while checked, none while unchecked.
 */
package fit.mohot.andriodapp.View;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.widget.Checkable;
import android.widget.LinearLayout;

public class CheckableLinearLayout extends LinearLayout implements Checkable {
    private Context   mContext;
    private boolean mChecked;


    public CheckableLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
    }

    @Override
    public void setChecked(boolean checked) {
        this.mChecked = checked;
        // Unchecking sets the background to null, which also removes any background set in XML.
        setBackgroundDrawable(checked ? new ColorDrawable(0xFFCCDDFF) :
                        null);
    }

    @Override
    public boolean isChecked() {
        return this.mChecked;
    }

    @Override
    public void toggle() {
        setChecked(!mChecked);
    }
}
