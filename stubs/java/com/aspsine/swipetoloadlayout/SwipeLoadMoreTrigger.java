// Stand-in for the aspsine SwipeToLoadLayout library, which no registry serves: implemented by a
// footer view that shows the loading-more state.
package com.aspsine.swipetoloadlayout;

public interface SwipeLoadMoreTrigger {
    void onLoadMore();
}
