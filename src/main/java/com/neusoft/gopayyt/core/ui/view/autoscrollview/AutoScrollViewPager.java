/*
 * Pages a ViewPager forward on a timer and pauses the timer while a finger is down.
 * startAutoScroll posts a delayed message to a main-thread handler, and each handled message moves
 * one page and posts the next, so paging runs as a self-renewing message chain. stopAutoScroll and
 * detaching the view both break the chain by removing the pending message. dispatchTouchEvent
 * pauses and resumes that chain, and it also decides, per border mode, whether the parent may take
 * a drag that starts at the first or last page.
 */
package com.neusoft.gopayyt.core.ui.view.autoscrollview;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 可自动轮播的 ViewPager（广告、图片浏览）：startAutoScroll 后每隔 interval 毫秒翻到下一页，
 * 手指按下时暂停，抬起后继续。
 * 滑到首页或末页边缘时的处理由 setSlideBorderMode 决定：
 * SLIDE_BORDER_MODE_NONE 不处理，SLIDE_BORDER_MODE_CYCLE 跳到另一端，SLIDE_BORDER_MODE_TO_PARENT 交给父视图。
 */
public class AutoScrollViewPager extends ViewPager {

	public static final int SLIDE_BORDER_MODE_NONE = 0;
	public static final int SLIDE_BORDER_MODE_CYCLE = 1;
	public static final int SLIDE_BORDER_MODE_TO_PARENT = 2;

	/**
	 * Default delay between pages, in milliseconds. interval is used both between pages and before
	 * paging resumes after a touch.
	 */
	public static final int DEFAULT_INTERVAL = 4000;

	private static final int SCROLL_WHAT = 0;

	private long interval = DEFAULT_INTERVAL;
	private int slideBorderMode = SLIDE_BORDER_MODE_NONE;

	private boolean isAutoScroll = false;
	/**
	 * Set only when a touch paused a running auto-scroll. Lifting the finger restarts paging only
	 * in that case, not after an explicit stopAutoScroll.
	 */
	private boolean isStopByTouch = false;

	private float downX = 0f;

	/**
	 * Runs on the main thread. Each message advances one page and queues the next, so the chain
	 * continues until SCROLL_WHAT messages are removed.
	 */
	private final Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == SCROLL_WHAT) {
				scrollOnce();
				sendScrollMessage(interval);
			}
		}
	};

	public AutoScrollViewPager(Context context) {
		super(context);
	}

	public AutoScrollViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * 开始自动轮播
	 */
	public void startAutoScroll(int delayTimeInMills) {
		isAutoScroll = true;
		sendScrollMessage(delayTimeInMills);
	}

	/**
	 * 停止自动轮播
	 */
	public void stopAutoScroll() {
		isAutoScroll = false;
		handler.removeMessages(SCROLL_WHAT);
	}

	private void sendScrollMessage(long delayTimeInMills) {
		// Removing first keeps at most one scroll message pending, so repeated starts do not speed
		// up the paging.
		handler.removeMessages(SCROLL_WHAT);
		handler.sendEmptyMessageDelayed(SCROLL_WHAT, delayTimeInMills);
	}

	/**
	 * 翻到下一页，末页之后回到首页
	 */
	private void scrollOnce() {
		PagerAdapter adapter = getAdapter();
		int totalCount;
		// With no adapter or fewer than two pages nothing moves, but the handler still queues the
		// next message.
		if (adapter == null || (totalCount = adapter.getCount()) <= 1) {
			return;
		}
		int nextItem = getCurrentItem() + 1;
		// Example: with 3 pages on page 2, nextItem is 3, which wraps to page 0 without animation.
		if (nextItem >= totalCount) {
			setCurrentItem(0, false);
		} else {
			setCurrentItem(nextItem, true);
		}
	}

	public void setSlideBorderMode(int slideBorderMode) {
		this.slideBorderMode = slideBorderMode;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		int action = ev.getActionMasked();
		// 按下时暂停轮播，抬起后继续
		if (isAutoScroll && action == MotionEvent.ACTION_DOWN) {
			isStopByTouch = true;
			stopAutoScroll();
		} else if (isStopByTouch && (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL)) {
			isStopByTouch = false;
			startAutoScroll((int) interval);
		}

		// Any other mode value, including unknown ones, skips this block and takes the child-first
		// path below.
		if (slideBorderMode == SLIDE_BORDER_MODE_TO_PARENT || slideBorderMode == SLIDE_BORDER_MODE_CYCLE) {
			if (action == MotionEvent.ACTION_DOWN) {
				downX = ev.getX();
			}
			PagerAdapter adapter = getAdapter();
			int pageCount = adapter == null ? 0 : adapter.getCount();
			int currentItem = getCurrentItem();
			float touchX = ev.getX();
			// 首页向右拉或末页向左拉
			if (pageCount > 0 && ((currentItem == 0 && downX <= touchX)
					|| (currentItem == pageCount - 1 && downX >= touchX))) {
				// At an edge pulled outward, TO_PARENT lets the parent intercept the drag. CYCLE
				// waits for a lift after a real drag (downX differs from the release x) and jumps
				// to the opposite end: with 5 pages, page 0 goes to 4 and page 4 goes to 0.
				if (slideBorderMode == SLIDE_BORDER_MODE_TO_PARENT) {
					getParent().requestDisallowInterceptTouchEvent(false);
				} else if (action == MotionEvent.ACTION_UP && pageCount > 1 && downX != touchX) {
					setCurrentItem(pageCount - currentItem - 1, false);
				}
				return super.dispatchTouchEvent(ev);
			}
		}
		// Anywhere else the pager keeps the gesture by stopping the parent from intercepting it.
		getParent().requestDisallowInterceptTouchEvent(true);
		return super.dispatchTouchEvent(ev);
	}

	@Override
	protected void onDetachedFromWindow() {
		// Drops the pending message so no page changes run while detached. isAutoScroll is left as
		// it was.
		handler.removeMessages(SCROLL_WHAT);
		super.onDetachedFromWindow();
	}
}
