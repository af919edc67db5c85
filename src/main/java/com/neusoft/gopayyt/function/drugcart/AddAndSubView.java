/*
 * A horizontal counter control built in code: a minus button, the number and a plus button inside
 * a rounded border with dividers between them. The value num stays between minNum and maxNum. User
 * actions go through changeNum, which redraws and calls the listener. setNum and
 * setParamsForDrugcart only redraw. After setParamsForDrugcart, tapping the number opens
 * NumberPickerDialog, and its result is clamped into range.
 */
package com.neusoft.gopayyt.function.drugcart;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.neusoft.gopayyt.R;

/**
 * 数量加减控件：“－”、数量、“＋”。数量在最小值与最大值之间，变化时回调 OnNumChangeListener。
 * 购物车中（setParamsForDrugcart）数量范围为 1~NumberPickerDialog.PICKER_THRESHOLD，点数量可直接选择。
 */
public class AddAndSubView extends LinearLayout {

	/**
	 * 数量变化回调
	 */
	public interface OnNumChangeListener {
		/**
		 * Called only for changes made by the user through the buttons or the picker, and only
		 * when the value actually changes; setNum does not trigger it.
		 */
		void onNumChange(View view, int num);
	}

	private TextView textViewSub;
	private TextView textViewNum;
	private TextView textViewAdd;

	/**
	 * By default the range is 0 to Integer.MAX_VALUE and the start value is 1.
	 */
	private int num = 1;
	private int minNum = 0;
	private int maxNum = Integer.MAX_VALUE;

	/** 点数量时是否弹出数量选择框 */
	private boolean numPickerEnabled = false;

	private OnNumChangeListener onNumChangeListener;

	public AddAndSubView(Context context) {
		this(context, null);
	}

	/**
	 * initViews must run before refresh, because refresh writes to the text views that initViews
	 * creates.
	 */
	public AddAndSubView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER_VERTICAL);
		initViews(context);
		refresh();
	}

	private void initViews(Context context) {
		// Sizes are given in dp and turned into pixels with density; for example 30 dp at density
		// 2 is 60 px.
		float density = getResources().getDisplayMetrics().density;
		int lineColor = getResources().getColor(R.color.views_line_gray);
		GradientDrawable border = new GradientDrawable();
		border.setColor(Color.WHITE);
		// At least 1 px, so the border stays visible when density is below 1 and (int) density
		// would be 0.
		border.setStroke(Math.max(1, (int) density), lineColor);
		border.setCornerRadius(2 * density);
		setBackgroundDrawable(border);

		int buttonSize = (int) (30 * density);
		textViewSub = createText(context, "－");
		addView(textViewSub, new LayoutParams(buttonSize, buttonSize));
		addView(createDivider(context, lineColor, density));

		textViewNum = createText(context, String.valueOf(num));
		textViewNum.setMinWidth((int) (40 * density));
		addView(textViewNum, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, buttonSize));
		addView(createDivider(context, lineColor, density));

		textViewAdd = createText(context, "＋");
		addView(textViewAdd, new LayoutParams(buttonSize, buttonSize));

		textViewSub.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The button is already disabled at minNum; this guard also stops the value from
				// going below the minimum.
				if (num > minNum) {
					changeNum(num - 1);
				}
			}
		});
		textViewAdd.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Checking num < maxNum before adding 1 keeps the result at most maxNum, so it
				// never overflows even when maxNum is Integer.MAX_VALUE.
				if (num < maxNum) {
					changeNum(num + 1);
				}
			}
		});
		textViewNum.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Outside the cart setup, a tap on the number does nothing.
				if (!numPickerEnabled) {
					return;
				}
				// The dialog starts at the current value.
				NumberPickerDialog dialog = new NumberPickerDialog(getContext(), num);
				dialog.setNumSetListener(new NumberPickerDialog.OnNumSetListener() {
					@Override
					public void OnNumSet(AlertDialog dialog, int number) {
						// The picked value is clamped into range; for example, with minNum 1 a
						// pick of 0 becomes 1, and a pick above maxNum becomes maxNum.
						changeNum(Math.max(minNum, Math.min(maxNum, number)));
					}
				});
				dialog.show();
			}
		});
	}

	private TextView createText(Context context, String text) {
		TextView textView = new TextView(context);
		textView.setGravity(Gravity.CENTER);
		textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
		textView.setTextColor(getResources().getColor(R.color.views_text_dark));
		textView.setText(text);
		return textView;
	}

	private View createDivider(Context context, int color, float density) {
		View divider = new View(context);
		divider.setBackgroundColor(color);
		divider.setLayoutParams(new LayoutParams(Math.max(1, (int) density), ViewGroup.LayoutParams.MATCH_PARENT));
		return divider;
	}

	/**
	 * Single path for user changes: a value equal to the current one is ignored, so the listener
	 * fires only on real changes.
	 */
	private void changeNum(int newNum) {
		if (newNum == num) {
			return;
		}
		num = newNum;
		refresh();
		if (onNumChangeListener != null) {
			onNumChangeListener.onNumChange(this, num);
		}
	}

	/**
	 * Shows num and enables each button only while it can still move the value; at a bound the
	 * button is disabled and greyed with the line color.
	 */
	private void refresh() {
		textViewNum.setText(String.valueOf(num));
		textViewSub.setEnabled(num > minNum);
		textViewAdd.setEnabled(num < maxNum);
		textViewSub.setTextColor(getResources().getColor(num > minNum ? R.color.views_text_dark : R.color.views_line_gray));
		textViewAdd.setTextColor(getResources().getColor(num < maxNum ? R.color.views_text_dark : R.color.views_line_gray));
	}

	/**
	 * 购物车用法：数量 1~NumberPickerDialog.PICKER_THRESHOLD，点数量弹出选择框
	 */
	public void setParamsForDrugcart() {
		// The range changes, but num is not adjusted here; refresh only redraws it against the new
		// bounds.
		minNum = 1;
		maxNum = NumberPickerDialog.PICKER_THRESHOLD;
		numPickerEnabled = true;
		refresh();
	}

	/**
	 * 设置数量，不触发回调
	 */
	public void setNum(int num) {
		// The value is not clamped and the listener is not called; the button states follow from
		// num compared with minNum and maxNum.
		this.num = num;
		refresh();
	}

	public void setOnNumChangeListener(OnNumChangeListener onNumChangeListener) {
		this.onNumChangeListener = onNumChangeListener;
	}
}
