// Stand-in for SwipeToLoadLayout (com.aspsine.swipetoloadlayout) used by the paged lists
// (ActionBase, AddFriend, Notice, FinishHistory, Rank screens, BaseSearchUserActivity); not the real library.
// Called when the layout starts loading more.
package com.aspsine.swipetoloadlayout;

public interface OnLoadMoreListener {
    void onLoadMore();
}
