/*
 * Draws a single line of text that moves from right to left, taking over drawing from TextView
 * once init has run; before that, paint is null and the text draws normally. The text is drawn at
 * x = viewWidth + textLength - step. Because step starts at textLength, the text first appears at
 * the right edge; each frame moves it 1.5 px left until it has left the view, then it starts
 * again. The text and the sizes are captured in init, so init has to run again after setText or a
 * change of width.
 */
package com.neusoft.gopayyt.core.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.WindowManager;
import android.widget.TextView;

/**
 * 单行横向循环滚动的文字（公告栏）：init 后 startScroll 开始从右向左滚动，stopScroll 停止。
 */
public class AutoScrollTextView extends TextView {

	/** 每帧移动的像素 */
	private static final float STEP_PER_FRAME = 1.5f;

	private float textLength = 0f;
	private float viewWidth = 0f;
	private float step = 0f;
	private float y = 0f;
	private float temp_view_plus_text_length = 0.0f;
	private float temp_view_plus_two_text_length = 0.0f;

	private boolean isStarting = false;
	private Paint paint = null;
	private String text = "";

	public AutoScrollTextView(Context context) {
		super(context);
	}

	public AutoScrollTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public AutoScrollTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * 按当前文字与宽度计算滚动参数；未完成布局时以屏幕宽度为准
	 */
	public void init(WindowManager windowManager) {
		paint = getPaint();
		paint.setColor(getCurrentTextColor());
		text = getText() == null ? "" : getText().toString();
		textLength = paint.measureText(text);
		viewWidth = getWidth();
		// getWidth is 0 before layout, so the screen width is used instead.
		if (viewWidth == 0 && windowManager != null) {
			DisplayMetrics metrics = new DisplayMetrics();
			windowManager.getDefaultDisplay().getMetrics(metrics);
			viewWidth = metrics.widthPixels;
		}
		step = textLength;
		temp_view_plus_text_length = viewWidth + textLength;
		temp_view_plus_two_text_length = viewWidth + textLength * 2;
		// This value is replaced in onDraw, which centres the text vertically.
		y = getTextSize() + getPaddingTop();
	}

	public void startScroll() {
		isStarting = true;
		invalidate();
	}

	public void stopScroll() {
		isStarting = false;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (paint == null) {
			super.onDraw(canvas);
			return;
		}
		// 文字垂直居中
		Paint.FontMetrics fm = paint.getFontMetrics();
		// Example: height 100, fm.top -30 and fm.bottom 8 give (100 - 38) / 2 + 30 = 61.
		y = (getHeight() - (fm.bottom - fm.top)) / 2f - fm.top;
		canvas.drawText(text, temp_view_plus_text_length - step, y, paint);
		if (!isStarting) {
			return;
		}
		step += STEP_PER_FRAME;
		// The end is reached once x falls below -textLength, i.e. the text has fully left the
		// view. With a width of 300 and text 200 wide, step runs from 200 to past 700, about 334
		// frames.
		if (step > temp_view_plus_two_text_length) {
			step = textLength;
		}
		// Requesting a redraw from onDraw drives the animation for as long as isStarting is true.
		invalidate();
	}
}
