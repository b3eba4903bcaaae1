// Stand-in for SwipeToLoadLayout (com.aspsine.swipetoloadlayout) used by the paged lists of
// ActionBase/ActionBaseActivity, ActionHistoryFragment, AddFriend/*Fragment, Notice/*Fragment,
// FinishHistoryActivity, FindFBFriendActivity, BillHistoryActivity, UserCurriculumListActivity and
// BaseSearchUserActivity; not the real library.
// A container around one scrolling child (the "target"). Refresh starts from setRefreshing(true) or a
// pull down while the target is at its top; load-more starts from setLoadingMore(true) or a pull up while
// the target is at its end. Starting calls the listener; a disabled direction never starts.
// A pull starts only in a direction that has a listener.
// Children: found by the ids swipe_target / swipe_refresh_header / swipe_load_more_footer of the app's
// package, else by position (one child: the target; three children: header, target, footer).
// Header and footer are shown only while refreshing / loading more.
package com.aspsine.swipetoloadlayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class SwipeToLoadLayout extends FrameLayout {

    private static final int IDLE = 0;
    private static final int REFRESHING = 1;
    private static final int LOADING_MORE = 2;

    private int status = IDLE;
    private boolean refreshEnabled = true;
    private boolean loadMoreEnabled = true;
    private OnRefreshListener refreshListener;
    private OnLoadMoreListener loadMoreListener;

    private View target;
    private View header;
    private View footer;

    private final int touchSlop;
    private final int triggerDistance;
    private float downY;
    private int dragDirection; // 1 pull down, -1 pull up, 0 none

    public SwipeToLoadLayout(Context context) {
        this(context, null);
    }

    public SwipeToLoadLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SwipeToLoadLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        triggerDistance = (int) (64 * context.getResources().getDisplayMetrics().density);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        target = childById("swipe_target");
        header = childById("swipe_refresh_header");
        footer = childById("swipe_load_more_footer");
        int count = getChildCount();
        if (target == null) {
            if (count == 1) {
                target = getChildAt(0);
            } else if (count == 3) {
                target = getChildAt(1);
            }
        }
        if (count == 3) {
            if (header == null && getChildAt(0) != target) header = getChildAt(0);
            if (footer == null && getChildAt(2) != target) footer = getChildAt(2);
        }
        place(header, Gravity.TOP);
        place(footer, Gravity.BOTTOM);
        updateIndicators();
    }

    private View childById(String name) {
        int id = getResources().getIdentifier(name, "id", getContext().getPackageName());
        if (id == 0) return null;
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i).getId() == id) return getChildAt(i);
        }
        return null;
    }

    private void place(View v, int gravity) {
        if (v == null) return;
        ViewGroup.LayoutParams lp = v.getLayoutParams();
        if (lp instanceof FrameLayout.LayoutParams) {
            ((FrameLayout.LayoutParams) lp).gravity = gravity | Gravity.CENTER_HORIZONTAL;
            v.setLayoutParams(lp);
        }
        v.bringToFront();
    }

    private void updateIndicators() {
        if (header != null) header.setVisibility(status == REFRESHING ? VISIBLE : GONE);
        if (footer != null) footer.setVisibility(status == LOADING_MORE ? VISIBLE : GONE);
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        refreshListener = listener;
    }

    public void setOnLoadMoreListener(OnLoadMoreListener listener) {
        loadMoreListener = listener;
    }

    public void setRefreshEnabled(boolean enable) {
        refreshEnabled = enable;
    }

    public void setLoadMoreEnabled(boolean enable) {
        loadMoreEnabled = enable;
    }

    public boolean isRefreshing() {
        return status == REFRESHING;
    }

    public boolean isLoadingMore() {
        return status == LOADING_MORE;
    }

    /** true starts a refresh (calls the refresh listener) when enabled and idle; false ends it. */
    public void setRefreshing(boolean refreshing) {
        if (refreshing) {
            if (!refreshEnabled || status != IDLE) return;
            status = REFRESHING;
            updateIndicators();
            if (refreshListener != null) refreshListener.onRefresh();
        } else if (status == REFRESHING) {
            status = IDLE;
            updateIndicators();
        }
    }

    /** true starts loading more (calls the load-more listener) when enabled and idle; false ends it. */
    public void setLoadingMore(boolean loadingMore) {
        if (loadingMore) {
            if (!loadMoreEnabled || status != IDLE) return;
            status = LOADING_MORE;
            updateIndicators();
            if (loadMoreListener != null) loadMoreListener.onLoadMore();
        } else if (status == LOADING_MORE) {
            status = IDLE;
            updateIndicators();
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (target == null || status != IDLE || !isEnabled()) return false;
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                dragDirection = 0;
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = ev.getY() - downY;
                if (dy > touchSlop && refreshEnabled && refreshListener != null && !target.canScrollVertically(-1)) {
                    dragDirection = 1;
                    return true;
                }
                if (dy < -touchSlop && loadMoreEnabled && loadMoreListener != null && !target.canScrollVertically(1)) {
                    dragDirection = -1;
                    return true;
                }
                break;
            default:
                break;
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (dragDirection == 0 || target == null) return super.onTouchEvent(ev);
        float dy = ev.getY() - downY;
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                target.setTranslationY(dragDirection > 0 ? Math.max(0, dy / 2) : Math.min(0, dy / 2));
                return true;
            case MotionEvent.ACTION_UP:
                target.setTranslationY(0);
                int direction = dragDirection;
                dragDirection = 0;
                if (direction > 0 && dy >= triggerDistance) {
                    setRefreshing(true);
                } else if (direction < 0 && -dy >= triggerDistance) {
                    setLoadingMore(true);
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                target.setTranslationY(0);
                dragDirection = 0;
                return true;
            default:
                return true;
        }
    }
}
