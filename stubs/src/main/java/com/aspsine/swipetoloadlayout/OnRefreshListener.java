// Stand-in for SwipeToLoadLayout (com.aspsine.swipetoloadlayout) used by Base/BaseSearchUserActivity;
// not the real library. Called when the layout starts refreshing.
package com.aspsine.swipetoloadlayout;

public interface OnRefreshListener {
    void onRefresh();
}
