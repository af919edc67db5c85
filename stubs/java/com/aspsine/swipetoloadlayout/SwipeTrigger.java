// Stand-in for the aspsine SwipeToLoadLayout library, which no registry serves: the calls
// SwipeToLoadLayout makes on its header and footer views while they are pulled and released.
package com.aspsine.swipetoloadlayout;

public interface SwipeTrigger {
    /** A pull starts from the resting position. */
    void onPrepare();

    /**
     * The content moved. y is the offset in pixels: positive when the header shows, negative when
     * the footer shows. isComplete is true while the view goes back after the work finished;
     * automatic is true when the move was started from code, not by a finger.
     */
    void onMove(int y, boolean isComplete, boolean automatic);

    /** The finger let go beyond the trigger distance. */
    void onRelease();

    /** The work finished (setRefreshing(false) / setLoadingMore(false)). */
    void onComplete();

    /** The view is back at the resting position. */
    void onReset();
}
