package fit.mohot.andriodapp.View;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.RecyclerView;

/**
 * RecyclerView built in code whose height never goes past maxHeight pixels, so a long list
 * placed in a dialog scrolls inside the dialog instead of pushing its buttons off screen. Placed
 * in a layout, it has no such limit.
 */
public class MyRecyclerView extends RecyclerView {

    private int maxHeight;

    public MyRecyclerView(Context context, int maxHeight) {
        super(context);
        this.maxHeight = maxHeight;
    }

    public MyRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        // With a limit, the given height spec is replaced by "at most maxHeight", so a short list
        // still wraps its content.
        super.onMeasure(widthSpec, maxHeight > 0 ? MeasureSpec.makeMeasureSpec(maxHeight, MeasureSpec.AT_MOST) : heightSpec);
    }
}
