/*
 * Turns vertical drags at the edge of a wrapped scrolling view into a pull-to-refresh gesture.
 * onInterceptTouchEvent watches for a move past the touch slop while the wrapped view sits at the
 * matching edge and the mode allows that side. From then on, onTouchEvent scrolls this container
 * with pullEvent. On release, the scroll depth decides between startRefreshing and an animated
 * return to 0. The handlers share initialY, lastY, beingDragged, pullingFromStart and refreshing.
 * A refresh stays active until the caller invokes onRefreshComplete(), which hides the row again
 * through smoothScrollTo.
 */
package com.neusoft.gopayyt.core.ui.view.pull2fresh;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.neusoft.gopayyt.R;

/**
 * A vertical container that adds pull-to-refresh to a scrolling view: pulling down at the top
 * (PULL_FROM_START) or up at the bottom (PULL_FROM_END) past the height of the loading row starts
 * a refresh and tells the listener; the caller ends it with onRefreshComplete().
 * The loading rows sit just outside the visible area (negative padding) and come into view by
 * scrolling this container.
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

    /**
     * BOTH enables both edges; onInterceptTouchEvent checks these before starting a drag.
     */
    public enum Mode {
        PULL_FROM_START, PULL_FROM_END, BOTH;

        boolean canPullFromStart() {
            return this == PULL_FROM_START || this == BOTH;
        }

        boolean canPullFromEnd() {
            return this == PULL_FROM_END || this == BOTH;
        }
    }

    public interface OnRefreshListener<V extends View> {
        void onRefresh(PullToRefreshBase<V> refreshView);
    }

    public interface OnRefreshListener2<V extends View> {
        void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

        void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
    }

    /** The texts of the loading rows that callers may set. */
    public interface ILoadingLayout {
        void setLastUpdatedLabel(CharSequence label);
    }

    /**
     * Divides the finger distance, so the content moves half as far as the finger.
     */
    private static final float FRICTION = 2.0f;
    /**
     * Duration in milliseconds of every animated scroll made by smoothScrollTo.
     */
    private static final int SCROLL_DURATION = 200;

    private T refreshableView;
    private LoadingLayout headerLayout;
    private LoadingLayout footerLayout;
    /**
     * Height in pixels of each loading row. It is also the scroll depth past which a release
     * starts a refresh.
     */
    private int loadingHeight;

    private Mode mode = Mode.PULL_FROM_START;
    /** The side being pulled or refreshed now. */
    private boolean pullingFromStart = true;
    private boolean refreshing = false;
    private boolean beingDragged = false;
    /**
     * When false, a running refresh swallows every touch, so the wrapped view cannot be scrolled.
     */
    private boolean scrollingWhileRefreshingEnabled = false;
    /**
     * Y of the down event. The pull distance is always measured from here, so it includes the
     * touch slop.
     */
    private float initialY;
    private float lastY;
    /**
     * Minimum vertical movement in pixels before a pull is recognised, so taps and small jitters
     * still reach the wrapped view.
     */
    private final int touchSlop;
    /**
     * Kept so a new animated scroll can cancel one still running.
     */
    private ValueAnimator scrollAnimator;

    private OnRefreshListener<T> onRefreshListener;
    private OnRefreshListener2<T> onRefreshListener2;

    public PullToRefreshBase(Context context) {
        this(context, null);
    }

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        loadingHeight = getResources().getDimensionPixelSize(R.dimen.core_ptr_loading_height);

        // Both rows are built before the wrapped view, then added around it in the order header,
        // view, footer.
        headerLayout = new LoadingLayout(context, true);
        footerLayout = new LoadingLayout(context, false);
        refreshableView = createRefreshableView(context, attrs);

        addView(headerLayout, new LayoutParams(LayoutParams.MATCH_PARENT, loadingHeight));
        // A height of 0 with weight 1 lets the wrapped view take all the space the two rows leave.
        addView(refreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
        addView(footerLayout, new LayoutParams(LayoutParams.MATCH_PARENT, loadingHeight));
        // The loading rows lie just outside the container until it is scrolled.
        setPadding(0, -loadingHeight, 0, -loadingHeight);
    }

    /** The scrolling view that this container wraps. */
    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    /** Whether the wrapped view is scrolled to its very top. */
    protected boolean isReadyForPullStart() {
        // canScrollVertically(-1) is false only when the view cannot move further up, that is,
        // when it is at its top.
        return !refreshableView.canScrollVertically(-1);
    }

    /** Whether the wrapped view is scrolled to its very bottom. */
    protected boolean isReadyForPullEnd() {
        return !refreshableView.canScrollVertically(1);
    }

    public final T getRefreshableView() {
        return refreshableView;
    }

    public void setMode(Mode mode) {
        this.mode = mode;
    }

    public Mode getMode() {
        return mode;
    }

    public void setScrollingWhileRefreshingEnabled(boolean enabled) {
        this.scrollingWhileRefreshingEnabled = enabled;
    }

    /**
     * The two listener kinds are exclusive: setting one clears the other.
     */
    public void setOnRefreshListener(OnRefreshListener<T> listener) {
        this.onRefreshListener = listener;
        this.onRefreshListener2 = null;
    }

    public void setOnRefreshListener(OnRefreshListener2<T> listener) {
        this.onRefreshListener2 = listener;
        this.onRefreshListener = null;
    }

    /** Sets texts on both loading rows. */
    public ILoadingLayout getLoadingLayoutProxy() {
        // Each call returns a new proxy, which writes the label to both rows.
        return new ILoadingLayout() {
            @Override
            public void setLastUpdatedLabel(CharSequence label) {
                headerLayout.setLastUpdatedLabel(label);
                footerLayout.setLastUpdatedLabel(label);
            }
        };
    }

    public boolean isRefreshing() {
        return refreshing;
    }

    /** Ends the running refresh and hides the loading row. */
    public void onRefreshComplete() {
        // Does nothing when no refresh is running, so a second call has no further effect.
        if (refreshing) {
            refreshing = false;
            headerLayout.reset();
            footerLayout.reset();
            smoothScrollTo(0);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // Intercepting every event sends it to onTouchEvent, which consumes it, so the wrapped
        // view receives none while refreshing.
        if (refreshing && !scrollingWhileRefreshingEnabled) {
            return true;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Each gesture starts undragged, from its own down point.
                initialY = lastY = event.getY();
                beingDragged = false;
                break;
            case MotionEvent.ACTION_MOVE:
                // When scrolling during a refresh is allowed, moves pass through to the wrapped
                // view and no new pull starts.
                if (refreshing) {
                    break;
                }
                // Downward pulls are tested first. Example: with a slop of 8 px, a 12 px move down
                // while the list is at its top starts a pull from the start.
                float dy = event.getY() - initialY;
                if (dy > touchSlop && mode.canPullFromStart() && isReadyForPullStart()) {
                    pullingFromStart = true;
                    beingDragged = true;
                    lastY = event.getY();
                } else if (dy < -touchSlop && mode.canPullFromEnd() && isReadyForPullEnd()) {
                    pullingFromStart = false;
                    beingDragged = true;
                    lastY = event.getY();
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                beingDragged = false;
                break;
            default:
                break;
        }
        // Returning true takes the rest of the gesture away from the wrapped view.
        return beingDragged;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (refreshing && !scrollingWhileRefreshingEnabled) {
            return true;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Returning false leaves the gesture with the child; this view only sees it once
                // onInterceptTouchEvent has claimed it.
                return false;
            case MotionEvent.ACTION_MOVE:
                if (beingDragged) {
                    lastY = event.getY();
                    pullEvent();
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (beingDragged) {
                    beingDragged = false;
                    // Example: with loadingHeight 60, a 150 px drag gives a scroll of 75, so a
                    // refresh starts. A 100 px drag gives 50, so the row slides back.
                    if (Math.abs(getScrollY()) >= loadingHeight) {
                        startRefreshing();
                    } else {
                        headerLayout.reset();
                        footerLayout.reset();
                        smoothScrollTo(0);
                    }
                    return true;
                }
                break;
            default:
                break;
        }
        return false;
    }

    /** Follows the finger (at half its distance) and shows "pull" or "release" on the row. */
    private void pullEvent() {
        // Example: initialY 100 and lastY 220 give a distance of 60, so a pull from the start
        // scrolls to -60 and reveals 60 px of the header.
        float distance = (lastY - initialY) / FRICTION;
        int scroll;
        if (pullingFromStart) {
            // Clamping to 0 keeps the content from moving the other way when the finger goes back
            // past its start. The end case mirrors this with max.
            scroll = Math.round(Math.min(0, -distance));
        } else {
            scroll = Math.round(Math.max(0, -distance));
        }
        scrollTo(0, scroll);
        LoadingLayout layout = pullingFromStart ? headerLayout : footerLayout;
        // The row text switches at the same depth onTouchEvent uses to decide on a refresh.
        if (Math.abs(scroll) >= loadingHeight) {
            layout.releaseToRefresh();
        } else {
            layout.pullToRefresh();
        }
    }

    private void startRefreshing() {
        // Set before the listener runs, so isRefreshing() is already true inside the callback.
        refreshing = true;
        LoadingLayout layout = pullingFromStart ? headerLayout : footerLayout;
        layout.refreshing();
        // Scrolling exactly one row height keeps the whole loading row in view while refreshing.
        smoothScrollTo(pullingFromStart ? -loadingHeight : loadingHeight);
        // A plain listener wins. With neither listener set, the row still shows refreshing until
        // onRefreshComplete().
        if (onRefreshListener != null) {
            onRefreshListener.onRefresh(this);
        } else if (onRefreshListener2 != null) {
            if (pullingFromStart) {
                onRefreshListener2.onPullDownToRefresh(this);
            } else {
                onRefreshListener2.onPullUpToRefresh(this);
            }
        }
    }

    private void smoothScrollTo(int y) {
        if (scrollAnimator != null) {
            // Cancelling first stops an older animation from fighting this one over the scroll
            // position.
            scrollAnimator.cancel();
        }
        scrollAnimator = ValueAnimator.ofInt(getScrollY(), y);
        scrollAnimator.setDuration(SCROLL_DURATION);
        scrollAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // Each frame sets the scroll directly, starting from wherever the container was
                // when the animation began.
                scrollTo(0, (Integer) animation.getAnimatedValue());
            }
        });
        scrollAnimator.start();
    }

    /** One loading row: a spinner, the state text and the "last updated" text. */
    private static class LoadingLayout extends LinearLayout {

        /**
         * Chooses the top or bottom wording for each state text.
         */
        private final boolean header;
        private final ProgressBar progressBar;
        private final TextView textState;
        private final TextView textLastUpdated;

        LoadingLayout(Context context, boolean header) {
            super(context);
            this.header = header;
            LayoutInflater.from(context).inflate(R.layout.view_core_ptr_loading, this, true);
            progressBar = (ProgressBar) findViewById(R.id.progressBarPtr);
            textState = (TextView) findViewById(R.id.textViewPtrState);
            textLastUpdated = (TextView) findViewById(R.id.textViewPtrLastUpdated);
            // Starts in the idle state, with the spinner hidden and the pull text shown.
            reset();
        }

        void reset() {
            progressBar.setVisibility(View.GONE);
            pullToRefresh();
        }

        void pullToRefresh() {
            textState.setText(header ? R.string.core_ptr_pull_label : R.string.core_ptr_from_bottom_pull_label);
        }

        void releaseToRefresh() {
            textState.setText(header ? R.string.core_ptr_release_label : R.string.core_ptr_from_bottom_release_label);
        }

        void refreshing() {
            progressBar.setVisibility(View.VISIBLE);
            textState.setText(header ? R.string.core_ptr_refreshing_label : R.string.core_ptr_from_bottom_refreshing_label);
        }

        void setLastUpdatedLabel(CharSequence label) {
            textLastUpdated.setText(label);
            // A null or empty label hides the line, so it takes no space.
            textLastUpdated.setVisibility(label == null || label.length() == 0 ? View.GONE : View.VISIBLE);
        }
    }
}
