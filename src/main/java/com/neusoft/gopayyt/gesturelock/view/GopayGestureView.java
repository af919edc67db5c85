/*
 * Draws a 3 by 3 dot grid and records a finger path across it as an ordered list of GestureBean
 * points. onTouchEvent passes each touch position to hitPoint, which adds dots, including any
 * middle dot that was skipped. On finger-up, onGestureFinished copies the path and, depending on
 * state and verifyingOriginal, either hands it to gestureVerify and waits locked for verifyPassed
 * or verifyFailed, or runs the two-draw create flow through firstGesture. Errors turn the path red
 * and lock touch until clearRunnable, posted on a main-thread handler, clears and unlocks it.
 * Geometry from onSizeChanged is needed before any dot can be hit or drawn.
 */
package com.neusoft.gopayyt.gesturelock.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.neusoft.gopayyt.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 九宫格手势密码视图。
 * <ul>
 * <li>STATE_LOGIN（100）：绘制一次，交给 GestureCallBack.gestureVerify 校验（登录）；</li>
 * <li>STATE_REGISTER（101）：创建手势，绘制两次且一致后回调 gestureResultListener(mode, 手势, true)；</li>
 * <li>STATE_RESET（102）：修改手势，先绘制原手势交给 gestureVerify 校验，校验通过（verifyPassed）后按创建流程绘制新手势。</li>
 * </ul>
 * 校验结果由页面通过 verifyPassed()/verifyFailed() 告知；提示文字通过 gestureToast 交给页面显示。
 * 至少连接 4 个点才算有效手势。
 */
public class GopayGestureView extends View {

	/** 登录/校验模式 */
	public static final int STATE_LOGIN = 100;
	/** 创建手势模式 */
	public static final int STATE_REGISTER = 101;
	/** 修改手势模式（先校验原手势） */
	public static final int STATE_RESET = 102;

	/** 有效手势最少连接的点数 */
	public static final int MIN_POINT_COUNT = 4;

	/** 出错后保持显示的时间 */
	private static final long ERROR_SHOW_TIME = 800;

	/**
	 * 手势回调
	 */
	public interface GestureCallBack {
		/**
		 * 需要校验的手势（登录，或修改时的原手势）
		 */
		void gestureVerify(List<GestureBean> gestureList);

		/**
		 * 创建/重置手势的结果：两次绘制一致时 gestureResult 为 true
		 */
		void gestureResultListener(int mode, List<GestureBean> gestureList, boolean gestureResult);

		/**
		 * 提示文字；flg 为 true 时是错误提示
		 */
		void gestureToast(String tip, boolean flg);
	}

	/**
	 * 手势中的一个点：x 为列、y 为行（0~2）
	 */
	public static class GestureBean {
		/**
		 * Column and row, each 0 to 2 for a grid point.
		 */
		private int x;
		private int y;

		public GestureBean(int x, int y) {
			this.x = x;
			this.y = y;
		}

		public int getX() {
			return x;
		}

		public int getY() {
			return y;
		}

		@Override
		public boolean equals(Object o) {
			if (this == o) {
				return true;
			}
			if (!(o instanceof GestureBean)) {
				return false;
			}
			GestureBean other = (GestureBean) o;
			return x == other.x && y == other.y;
		}

		@Override
		public int hashCode() {
			// Gives the nine grid points the distinct values 0 to 8, consistent with equals, so
			// contains and list equality compare points by coordinates.
			return y * 3 + x;
		}

		/**
		 * 点的编号：按行从左上 1 到右下 9
		 */
		@Override
		public String toString() {
			// Example: column 2, row 1 gives 1*3+2+1 = 6.
			return String.valueOf(y * 3 + x + 1);
		}
	}

	/**
	 * Only DRAW_ERROR changes how the path is painted: onDraw uses colorError for it and
	 * colorSelected for the other two values.
	 */
	private static final int DRAW_NORMAL = 0;
	private static final int DRAW_SELECTED = 1;
	private static final int DRAW_ERROR = 2;

	private GestureCallBack gestureCallBack;

	private int state = STATE_LOGIN;

	/** 当前模式（创建/修改）下的步骤：修改时先校验原手势 */
	private boolean verifyingOriginal = false;

	/** 创建时第一次绘制的手势 */
	private List<GestureBean> firstGesture = null;

	/** 正在绘制/刚绘制完的手势 */
	private List<GestureBean> selectedList = new ArrayList<GestureBean>();

	private int drawState = DRAW_NORMAL;

	/** 等待校验结果或显示错误时不接受触摸 */
	private boolean locked = false;

	/**
	 * Last finger position, used for the trailing line; -1 means no finger is down.
	 */
	private float touchX = -1;
	private float touchY = -1;
	private boolean drawing = false;

	/**
	 * Grid geometry set in onSizeChanged. cellSize stays 0 until then, and onDraw and hitPoint do
	 * nothing while it is 0.
	 */
	private float cellSize;
	private float radius;
	private float offsetX;
	private float offsetY;

	private Paint paintCircle;
	private Paint paintFill;
	private Paint paintLine;

	private int colorNormal;
	private int colorSelected;
	private int colorError;

	/**
	 * Bound to the main looper, so the delayed clear runs on the UI thread, where view state is
	 * changed.
	 */
	private final Handler handler = new Handler(Looper.getMainLooper());

	private final Runnable clearRunnable = new Runnable() {
		@Override
		public void run() {
			clearGesture();
		}
	};

	public GopayGestureView(Context context) {
		this(context, null);
	}

	public GopayGestureView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public GopayGestureView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		// Stroke widths scale with screen density. For example, at density 3 the circle stroke is
		// 6 px and the line stroke is 9 px.
		float density = getResources().getDisplayMetrics().density;
		colorNormal = getResources().getColor(R.color.views_gesture_normal);
		colorSelected = getResources().getColor(R.color.views_gesture_selected);
		colorError = getResources().getColor(R.color.views_gesture_error);

		paintCircle = new Paint(Paint.ANTI_ALIAS_FLAG);
		paintCircle.setStyle(Paint.Style.STROKE);
		paintCircle.setStrokeWidth(2 * density);

		paintFill = new Paint(Paint.ANTI_ALIAS_FLAG);
		paintFill.setStyle(Paint.Style.FILL);

		paintLine = new Paint(Paint.ANTI_ALIAS_FLAG);
		paintLine.setStyle(Paint.Style.STROKE);
		paintLine.setStrokeWidth(3 * density);
		paintLine.setStrokeCap(Paint.Cap.ROUND);
	}

	public void setGestureCallBack(GestureCallBack gestureCallBack) {
		this.gestureCallBack = gestureCallBack;
	}

	/**
	 * 设置模式：STATE_LOGIN、STATE_REGISTER 或 STATE_RESET
	 */
	public void setState(int state) {
		this.state = state;
		// Reset mode starts by checking the original gesture, and other modes skip that step. Any
		// first draw that was only half done is dropped.
		this.verifyingOriginal = (state == STATE_RESET);
		this.firstGesture = null;
		clearGesture();
	}

	/**
	 * 页面告知：刚提交的手势校验通过。修改模式下转入绘制新手势。
	 */
	public void verifyPassed() {
		// Cancels a pending error clear so it cannot fire later and wipe the next step.
		handler.removeCallbacks(clearRunnable);
		// Only the first success in reset mode moves to drawing a new gesture. In login mode this
		// just clears and unlocks the grid.
		if (state == STATE_RESET && verifyingOriginal) {
			verifyingOriginal = false;
			firstGesture = null;
			toast(getResources().getString(R.string.views_gesture_draw_new), false);
		}
		clearGesture();
	}

	/**
	 * 页面告知：刚提交的手势校验未通过，显示错误后清除，可重新绘制
	 */
	public void verifyFailed() {
		// Shows the error, turns the path red, and after ERROR_SHOW_TIME clears and unlocks the
		// grid. verifyingOriginal is not changed, so reset mode still expects the original
		// gesture.
		toast(getResources().getString(R.string.views_gesture_verify_failed), true);
		showErrorThenClear();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// The grid is the largest square that fits inside the padding. For example, a 900 by 1200
		// view with no padding gives size 900, cellSize 300 and radius 90.
		float size = Math.min(w - getPaddingLeft() - getPaddingRight(), h - getPaddingTop() - getPaddingBottom());
		cellSize = size / 3f;
		radius = cellSize * 0.3f;
		// Centers the square in the space left over. In that example offsetX is 0 and offsetY is
		// (1200 - 900) / 2 = 150, so centerY(1) = 150 + 300 + 150 = 600.
		offsetX = getPaddingLeft() + (w - getPaddingLeft() - getPaddingRight() - size) / 2f;
		offsetY = getPaddingTop() + (h - getPaddingTop() - getPaddingBottom() - size) / 2f;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);
		// An exact height is kept. AT_MOST takes the smaller of the width and the limit, and
		// UNSPECIFIED takes the width.
		if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY) {
			// 未限定高度时取正方形
			height = MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.AT_MOST ? Math.min(width, height) : width;
		}
		setMeasuredDimension(width, height);
	}

	private float centerX(int col) {
		return offsetX + cellSize * col + cellSize / 2f;
	}

	private float centerY(int row) {
		return offsetY + cellSize * row + cellSize / 2f;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (cellSize <= 0) {
			return;
		}
		int activeColor = drawState == DRAW_ERROR ? colorError : colorSelected;

		// 连线
		paintLine.setColor(activeColor);
		for (int i = 1; i < selectedList.size(); i++) {
			GestureBean from = selectedList.get(i - 1);
			GestureBean to = selectedList.get(i);
			canvas.drawLine(centerX(from.x), centerY(from.y), centerX(to.x), centerY(to.y), paintLine);
		}
		// Draws a line from the last dot to the finger while a finger is down. On release touchX
		// goes back to -1, so the line disappears.
		if (drawing && !selectedList.isEmpty() && touchX >= 0) {
			GestureBean last = selectedList.get(selectedList.size() - 1);
			canvas.drawLine(centerX(last.x), centerY(last.y), touchX, touchY, paintLine);
		}

		// 九个点
		for (int row = 0; row < 3; row++) {
			for (int col = 0; col < 3; col++) {
				boolean selected = selectedList.contains(new GestureBean(col, row));
				float cx = centerX(col);
				float cy = centerY(row);
				if (selected) {
					paintCircle.setColor(activeColor);
					paintFill.setColor(activeColor);
					canvas.drawCircle(cx, cy, radius, paintCircle);
					canvas.drawCircle(cx, cy, radius / 3f, paintFill);
				} else {
					paintCircle.setColor(colorNormal);
					canvas.drawCircle(cx, cy, radius, paintCircle);
				}
			}
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// While locked or disabled, touches are consumed but ignored, so they are neither acted on
		// nor passed on.
		if (locked || !isEnabled()) {
			return true;
		}
		float x = event.getX();
		float y = event.getY();
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// A new touch cancels any pending error clear and starts a fresh path in the
				// selected colour.
				handler.removeCallbacks(clearRunnable);
				selectedList.clear();
				drawState = DRAW_SELECTED;
				drawing = true;
				hitPoint(x, y);
				touchX = x;
				touchY = y;
				invalidate();
				break;
			case MotionEvent.ACTION_MOVE:
				if (drawing) {
					hitPoint(x, y);
					touchX = x;
					touchY = y;
					invalidate();
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				if (drawing) {
					drawing = false;
					touchX = -1;
					touchY = -1;
					invalidate();
					// Only a real lift submits the path; a cancel throws it away.
					if (event.getAction() == MotionEvent.ACTION_UP) {
						onGestureFinished();
					} else {
						clearGesture();
					}
				}
				break;
			default:
				break;
		}
		return true;
	}

	/**
	 * 手指经过的点加入手势；跨过中间未选的点时把中间点一并加入
	 */
	private void hitPoint(float x, float y) {
		if (cellSize <= 0) {
			return;
		}
		// With the geometry above, x=460, y=610 gives col 460/300 = 1 and row (610-150)/300 = 1.
		int col = (int) ((x - offsetX) / cellSize);
		int row = (int) ((y - offsetY) / cellSize);
		// The int cast truncates toward zero, so a touch just left of or above the grid would
		// still give 0; the x and y checks reject such touches.
		if (x < offsetX || y < offsetY || col < 0 || col > 2 || row < 0 || row > 2) {
			return;
		}
		float dx = x - centerX(col);
		float dy = y - centerY(row);
		// A hit counts only inside the dot's circle, not anywhere in its cell. In the example dx =
		// dy = 10, and 200 is within 90 squared = 8100.
		if (dx * dx + dy * dy > radius * radius) {
			return;
		}
		GestureBean bean = new GestureBean(col, row);
		// Each dot can be used at most once per gesture.
		if (selectedList.contains(bean)) {
			return;
		}
		if (!selectedList.isEmpty()) {
			GestureBean last = selectedList.get(selectedList.size() - 1);
			// A middle dot exists only when both coordinate sums are even. (0,0) to (2,2) adds
			// (1,1) and (0,0) to (0,2) adds (0,1), while (0,0) to (2,1) has sumY 1 and adds
			// nothing. The middle dot goes in before the new one, which keeps the path in order.
			int sumX = last.x + col;
			int sumY = last.y + row;
			if (sumX % 2 == 0 && sumY % 2 == 0) {
				GestureBean middle = new GestureBean(sumX / 2, sumY / 2);
				if (!selectedList.contains(middle)) {
					selectedList.add(middle);
				}
			}
		}
		selectedList.add(bean);
	}

	/**
	 * 一次绘制结束
	 */
	private void onGestureFinished() {
		if (selectedList.isEmpty()) {
			clearGesture();
			return;
		}
		// Copied because clearGesture empties selectedList while the callback and firstGesture
		// still hold the path.
		List<GestureBean> gesture = new ArrayList<GestureBean>(selectedList);
		// A path of three dots is below MIN_POINT_COUNT of 4, so it is rejected with an error
		// before any verify or result callback.
		if (gesture.size() < MIN_POINT_COUNT) {
			toast(getResources().getString(R.string.views_gesture_too_short, MIN_POINT_COUNT), true);
			showErrorThenClear();
			return;
		}

		// Login, or the first step of reset: the path stays on screen and touch stays locked until
		// the page calls verifyPassed or verifyFailed. The view does not judge the gesture itself.
		if (state == STATE_LOGIN || (state == STATE_RESET && verifyingOriginal)) {
			// 等页面校验后调用 verifyPassed / verifyFailed
			locked = true;
			if (gestureCallBack != null) {
				gestureCallBack.gestureVerify(gesture);
			}
			return;
		}

		// 创建手势：绘制两次
		if (firstGesture == null) {
			// First draw: the path is kept, and the grid is cleared for the confirming draw.
			firstGesture = gesture;
			toast(getResources().getString(R.string.views_gesture_draw_again), false);
			clearGesture();
		} else if (firstGesture.equals(gesture)) {
			// List.equals compares point by point in order, so the same dots drawn in a different
			// order do not match. A match reports the current state, so a reset reports
			// STATE_RESET.
			firstGesture = null;
			clearGesture();
			if (gestureCallBack != null) {
				gestureCallBack.gestureResultListener(state, gesture, true);
			}
		} else {
			// A mismatch drops the first draw, so the create flow starts over.
			firstGesture = null;
			toast(getResources().getString(R.string.views_gesture_not_match), true);
			showErrorThenClear();
			if (gestureCallBack != null) {
				gestureCallBack.gestureResultListener(state, gesture, false);
			}
		}
	}

	private void toast(String tip, boolean isError) {
		if (gestureCallBack != null) {
			gestureCallBack.gestureToast(tip, isError);
		}
	}

	private void showErrorThenClear() {
		// Stays locked until clearRunnable runs clearGesture. Removing before posting leaves only
		// one pending clear, so the 800 ms wait starts again.
		locked = true;
		drawState = DRAW_ERROR;
		invalidate();
		handler.removeCallbacks(clearRunnable);
		handler.postDelayed(clearRunnable, ERROR_SHOW_TIME);
	}

	private void clearGesture() {
		// Returns to idle: unlocked, not drawing, normal colours and an empty path. firstGesture
		// and verifyingOriginal are left as they are.
		locked = false;
		drawing = false;
		drawState = DRAW_NORMAL;
		selectedList.clear();
		invalidate();
	}

	@Override
	protected void onDetachedFromWindow() {
		// Drops any pending clear so none runs after the view leaves its window.
		handler.removeCallbacks(clearRunnable);
		super.onDetachedFromWindow();
	}
}
