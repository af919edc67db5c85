// Stand-in for the aspsine SwipeToLoadLayout library, which no registry serves: the listener
// SwipeToLoadLayout calls when a refresh starts (pulled past the header, or setRefreshing(true)).
package com.aspsine.swipetoloadlayout;

public interface OnRefreshListener {
    void onRefresh();
}
