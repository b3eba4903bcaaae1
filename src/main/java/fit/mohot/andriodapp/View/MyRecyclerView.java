package fit.mohot.andriodapp.View;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.RecyclerView;

/**
 * RecyclerView built in code whose height never goes past maxHeight pixels, so a long list
 * placed in a dialog scrolls inside the dialog instead of pushing its buttons off screen.
 */
public class MyRecyclerView extends RecyclerView {

    private int maxHeight;

    public MyRecyclerView(Context context, int maxHeight) {
        super(context);
        this.maxHeight = maxHeight;
    }

    /** From a layout (CommentActivity's ac_list): no height limit of its own. */
    public MyRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.maxHeight = MEASURED_SIZE_MASK;
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        // The given height spec is replaced by "at most maxHeight", so a short list still wraps
        // its content.
        super.onMeasure(widthSpec, MeasureSpec.makeMeasureSpec(maxHeight, MeasureSpec.AT_MOST));
    }
}
