// Stand-in for the aspsine SwipeToLoadLayout library, which no registry serves: a small working
// pull-to-refresh / pull-to-load-more container. It wraps its child with id swipe_target and an
// optional header (swipe_refresh_header) and footer (swipe_load_more_footer), moves them with the
// finger, drives their SwipeTrigger calls and calls OnRefreshListener / OnLoadMoreListener.
package com.aspsine.swipetoloadlayout;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import com.neusoft.gopayyt.R;

public class SwipeToLoadLayout extends ViewGroup {

    private static final int STATE_IDLE = 0;
    private static final int STATE_DRAG_REFRESH = 1;
    private static final int STATE_REFRESHING = 2;
    private static final int STATE_DRAG_LOAD_MORE = 3;
    private static final int STATE_LOADING_MORE = 4;
    private static final int STATE_RETURNING = 5;

    /** The content follows the finger at half its speed. */
    private static final float DRAG_RATIO = 0.5f;
    private static final int ANIMATION_DURATION = 200;
    /** Trigger distance when there is no header/footer to measure, in dp. */
    private static final int DEFAULT_TRIGGER_DP = 64;

    private View mHeaderView;
    private View mTargetView;
    private View mFooterView;

    private OnRefreshListener mRefreshListener;
    private OnLoadMoreListener mLoadMoreListener;

    private boolean mRefreshEnabled = true;
    private boolean mLoadMoreEnabled = true;

    private int mState = STATE_IDLE;
    /** Positive: content pulled down (header shows). Negative: pulled up (footer shows). */
    private int mOffset;
    private ValueAnimator mAnimator;

    private final int mTouchSlop;
    private final int mDefaultTrigger;
    private float mInitDownY;
    private float mLastY;
    private boolean mBeingDragged;

    public SwipeToLoadLayout(Context context) {
        this(context, null);
    }

    public SwipeToLoadLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * This stub reads none of the layout's own XML attributes from attrs, so settings such as
     * app:swipe_style have no effect here, whereas the library reads them.
     */
    public SwipeToLoadLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mDefaultTrigger = (int) (DEFAULT_TRIGGER_DP * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mHeaderView = findViewById(R.id.swipe_refresh_header);
        mTargetView = findViewById(R.id.swipe_target);
        mFooterView = findViewById(R.id.swipe_load_more_footer);
        // When no child has id swipe_target, this stub takes the first child that is neither
        // header nor footer as content; the library finds the content only by that id.
        if (mTargetView == null) {
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                if (child != mHeaderView && child != mFooterView) {
                    mTargetView = child;
                    break;
                }
            }
        }
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        mRefreshListener = listener;
    }

    public void setOnLoadMoreListener(OnLoadMoreListener listener) {
        mLoadMoreListener = listener;
    }

    public void setRefreshEnabled(boolean enabled) {
        mRefreshEnabled = enabled;
    }

    public void setLoadMoreEnabled(boolean enabled) {
        mLoadMoreEnabled = enabled;
    }

    /**
     * true: moves to the refreshing position and, once there, calls the refresh listener (nothing
     * happens when refreshing is disabled or already running). false: ends the refresh and moves
     * back.
     */
    public void setRefreshing(boolean refreshing) {
        if (refreshing) {
            if (!mRefreshEnabled || mState == STATE_REFRESHING || mState == STATE_LOADING_MORE) {
                return;
            }
            if (mState == STATE_IDLE || mState == STATE_RETURNING) {
                trigger(mHeaderView).onPrepare();
            }
            mState = STATE_DRAG_REFRESH;
            animateTo(headerTrigger(), true, new Runnable() {
                @Override
                public void run() {
                    startRefresh();
                }
            });
        } else if (mState == STATE_REFRESHING || mState == STATE_DRAG_REFRESH) {
            boolean wasRefreshing = mState == STATE_REFRESHING;
            if (wasRefreshing) {
                trigger(mHeaderView).onComplete();
            }
            returnToRest(wasRefreshing);
        }
    }

    /**
     * true: moves to the loading position and, once there, calls the load-more listener (nothing
     * happens when loading more is disabled or already running). false: ends it and moves back.
     */
    public void setLoadingMore(boolean loadingMore) {
        if (loadingMore) {
            if (!mLoadMoreEnabled || mState == STATE_LOADING_MORE || mState == STATE_REFRESHING) {
                return;
            }
            if (mState == STATE_IDLE || mState == STATE_RETURNING) {
                trigger(mFooterView).onPrepare();
            }
            mState = STATE_DRAG_LOAD_MORE;
            animateTo(-footerTrigger(), true, new Runnable() {
                @Override
                public void run() {
                    startLoadMore();
                }
            });
        } else if (mState == STATE_LOADING_MORE || mState == STATE_DRAG_LOAD_MORE) {
            boolean wasLoading = mState == STATE_LOADING_MORE;
            if (wasLoading) {
                trigger(mFooterView).onComplete();
            }
            returnToRest(wasLoading);
        }
    }

    private void startRefresh() {
        mState = STATE_REFRESHING;
        if (mHeaderView instanceof SwipeRefreshTrigger) {
            ((SwipeRefreshTrigger) mHeaderView).onRefresh();
        }
        if (mRefreshListener != null) {
            mRefreshListener.onRefresh();
        }
    }

    private void startLoadMore() {
        mState = STATE_LOADING_MORE;
        if (mFooterView instanceof SwipeLoadMoreTrigger) {
            ((SwipeLoadMoreTrigger) mFooterView).onLoadMore();
        }
        if (mLoadMoreListener != null) {
            mLoadMoreListener.onLoadMore();
        }
    }

    private void returnToRest(final boolean isComplete) {
        mState = STATE_RETURNING;
        final View moved = mOffset >= 0 ? mHeaderView : mFooterView;
        animateTo(0, isComplete, new Runnable() {
            @Override
            public void run() {
                mState = STATE_IDLE;
                trigger(moved).onReset();
            }
        });
    }

    private int headerTrigger() {
        return mHeaderView != null && mHeaderView.getMeasuredHeight() > 0 ? mHeaderView.getMeasuredHeight() : mDefaultTrigger;
    }

    private int footerTrigger() {
        return mFooterView != null && mFooterView.getMeasuredHeight() > 0 ? mFooterView.getMeasuredHeight() : mDefaultTrigger;
    }

    private static final SwipeTrigger NO_TRIGGER = new SwipeTrigger() {
        @Override public void onPrepare() { }
        @Override public void onMove(int y, boolean isComplete, boolean automatic) { }
        @Override public void onRelease() { }
        @Override public void onComplete() { }
        @Override public void onReset() { }
    };

    private static SwipeTrigger trigger(View view) {
        return view instanceof SwipeTrigger ? (SwipeTrigger) view : NO_TRIGGER;
    }

    private void animateTo(int to, final boolean isCompleteOrAuto, final Runnable end) {
        if (mAnimator != null) {
            mAnimator.removeAllListeners();
            mAnimator.cancel();
        }
        final boolean returning = to == 0;
        if (!ViewCompat.isLaidOut(this)) {
            // Not on screen yet: nothing to show moving, so go straight to the end position.
            setOffset(to, returning && isCompleteOrAuto, !returning && isCompleteOrAuto);
            if (end != null) end.run();
            return;
        }
        mAnimator = ValueAnimator.ofInt(mOffset, to);
        mAnimator.setDuration(ANIMATION_DURATION);
        mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int value = (Integer) animation.getAnimatedValue();
                // Going back reports isComplete; going out from code reports automatic.
                setOffset(value, returning && isCompleteOrAuto, !returning && isCompleteOrAuto);
            }
        });
        mAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                mAnimator = null;
                if (end != null) end.run();
            }
        });
        mAnimator.start();
    }

    private void setOffset(int offset, boolean isComplete, boolean automatic) {
        if (offset == mOffset) return;
        mOffset = offset;
        requestLayout();
        invalidate();
        View moved = offset > 0 ? mHeaderView : (offset < 0 ? mFooterView : null);
        if (moved == null) {
            moved = mState == STATE_DRAG_LOAD_MORE || mState == STATE_LOADING_MORE ? mFooterView : mHeaderView;
        }
        trigger(moved).onMove(offset, isComplete, automatic);
    }

    private boolean canChildScrollUp() {
        return mTargetView != null && ViewCompat.canScrollVertically(mTargetView, -1);
    }

    private boolean canChildScrollDown() {
        return mTargetView != null && ViewCompat.canScrollVertically(mTargetView, 1);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!isEnabled() || mTargetView == null) return false;
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mInitDownY = ev.getY();
                mLastY = mInitDownY;
                mBeingDragged = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (mState != STATE_IDLE) break;
                float dy = ev.getY() - mInitDownY;
                if (dy > mTouchSlop && mRefreshEnabled && !canChildScrollUp()) {
                    beginDrag(STATE_DRAG_REFRESH, ev.getY());
                } else if (dy < -mTouchSlop && mLoadMoreEnabled && !canChildScrollDown()) {
                    beginDrag(STATE_DRAG_LOAD_MORE, ev.getY());
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mBeingDragged = false;
                break;
        }
        return mBeingDragged;
    }

    private void beginDrag(int state, float y) {
        mBeingDragged = true;
        mState = state;
        mLastY = y;
        trigger(state == STATE_DRAG_REFRESH ? mHeaderView : mFooterView).onPrepare();
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!isEnabled()) return false;
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mInitDownY = ev.getY();
                mLastY = mInitDownY;
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!mBeingDragged) {
                    onInterceptTouchEvent(ev);
                    if (!mBeingDragged) return true;
                }
                float dy = (ev.getY() - mLastY) * DRAG_RATIO;
                mLastY = ev.getY();
                int offset = mOffset + (int) dy;
                // A pull never crosses to the other side of the resting position.
                if (mState == STATE_DRAG_REFRESH) offset = Math.max(0, offset);
                if (mState == STATE_DRAG_LOAD_MORE) offset = Math.min(0, offset);
                setOffset(offset, false, false);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mBeingDragged) {
                    mBeingDragged = false;
                    release();
                }
                return true;
        }
        return super.onTouchEvent(ev);
    }

    private void release() {
        if (mState == STATE_DRAG_REFRESH) {
            if (mOffset >= headerTrigger()) {
                trigger(mHeaderView).onRelease();
                animateTo(headerTrigger(), false, new Runnable() {
                    @Override
                    public void run() {
                        startRefresh();
                    }
                });
            } else {
                returnToRest(false);
            }
        } else if (mState == STATE_DRAG_LOAD_MORE) {
            if (-mOffset >= footerTrigger()) {
                trigger(mFooterView).onRelease();
                animateTo(-footerTrigger(), false, new Runnable() {
                    @Override
                    public void run() {
                        startLoadMore();
                    }
                });
            } else {
                returnToRest(false);
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = 0;
        int height = 0;
        if (mTargetView != null) {
            measureChild(mTargetView, widthMeasureSpec, heightMeasureSpec);
            width = mTargetView.getMeasuredWidth() + getPaddingLeft() + getPaddingRight();
            height = mTargetView.getMeasuredHeight() + getPaddingTop() + getPaddingBottom();
        }
        width = resolveSize(Math.max(width, getSuggestedMinimumWidth()), widthMeasureSpec);
        height = resolveSize(Math.max(height, getSuggestedMinimumHeight()), heightMeasureSpec);
        setMeasuredDimension(width, height);
        int innerWidth = width - getPaddingLeft() - getPaddingRight();
        int innerHeight = height - getPaddingTop() - getPaddingBottom();
        if (mTargetView != null) {
            // The content fills the box; header and footer keep their own height.
            mTargetView.measure(MeasureSpec.makeMeasureSpec(innerWidth, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(innerHeight, MeasureSpec.EXACTLY));
        }
        int childWidth = MeasureSpec.makeMeasureSpec(innerWidth, MeasureSpec.EXACTLY);
        int childHeight = MeasureSpec.makeMeasureSpec(innerHeight, MeasureSpec.AT_MOST);
        if (mHeaderView != null) measureEdge(mHeaderView, childWidth, childHeight);
        if (mFooterView != null) measureEdge(mFooterView, childWidth, childHeight);
    }

    private static void measureEdge(View view, int widthSpec, int heightSpec) {
        LayoutParams lp = view.getLayoutParams();
        if (lp != null && lp.height > 0) {
            heightSpec = MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY);
        }
        view.measure(widthSpec, heightSpec);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int left = getPaddingLeft();
        int top = getPaddingTop() + mOffset;
        if (mTargetView != null) {
            mTargetView.layout(left, top, left + mTargetView.getMeasuredWidth(), top + mTargetView.getMeasuredHeight());
        }
        if (mHeaderView != null) {
            int bottom = getPaddingTop() + Math.max(mOffset, 0);
            mHeaderView.layout(left, bottom - mHeaderView.getMeasuredHeight(), left + mHeaderView.getMeasuredWidth(), bottom);
        }
        if (mFooterView != null) {
            int footerTop = getMeasuredHeight() - getPaddingBottom() + Math.min(mOffset, 0);
            mFooterView.layout(left, footerTop, left + mFooterView.getMeasuredWidth(), footerTop + mFooterView.getMeasuredHeight());
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (mAnimator != null) {
            // Finish the move at once, so a refresh or load that was on its way still starts.
            mAnimator.end();
        }
    }
}
