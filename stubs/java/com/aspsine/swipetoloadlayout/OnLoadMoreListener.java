// Stand-in for the aspsine SwipeToLoadLayout library, which no registry serves: the listener
// SwipeToLoadLayout calls when loading more starts (pulled past the footer, or setLoadingMore(true)).
package com.aspsine.swipetoloadlayout;

public interface OnLoadMoreListener {
    void onLoadMore();
}
