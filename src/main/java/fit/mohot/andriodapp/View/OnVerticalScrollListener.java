package fit.mohot.andriodapp.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Turns RecyclerView scroll events into three hooks: reached the top, reached the bottom and
 * moving up. Override the ones needed; the others do nothing.
 */
public abstract class OnVerticalScrollListener extends RecyclerView.OnScrollListener {

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        // canScrollVertically(-1) is false at the top of the list, (1) is false at the bottom.
        if (!recyclerView.canScrollVertically(-1)) {
            onScrolledToTop();
        } else if (!recyclerView.canScrollVertically(1)) {
            onScrolledToBottom();
        } else if (dy < 0) {
            onScrolledUp();
        }
    }

    public void onScrolledUp() {
    }

    public void onScrolledToTop() {
    }

    public void onScrolledToBottom() {
    }
}
