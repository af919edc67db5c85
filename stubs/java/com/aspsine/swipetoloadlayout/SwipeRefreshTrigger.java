// Stand-in for the aspsine SwipeToLoadLayout library, which no registry serves: implemented by a
// header view that shows the refreshing state.
package com.aspsine.swipetoloadlayout;

public interface SwipeRefreshTrigger {
    void onRefresh();
}
