/*
 * A bottom-anchored single-date picker dialog that reuses the two-picker date layout, hiding the
 * first picker and both begin/end labels and showing a fixed help text. The passed calendar is
 * cloned, or today is used when it is null. The visible picker edits that copy, and okay dismisses
 * the dialog and passes the copy to DialogListener. Cancel, back and a touch outside just dismiss.
 */
package com.neusoft.gopayyt.base.ui;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.TextView;

import com.neusoft.gopayyt.R;

import java.util.Calendar;

public class DateGrabDialogSingle extends Dialog {
	private Context context;

	/**
	 * The caller's Calendar is never modified; the chosen date arrives as this separate object.
	 */
	private Calendar calendarInput;

	private DatePicker datePicker;

	private DialogListener dialogListener;

	public DateGrabDialogSingle(Context c, Calendar calendar, DialogListener dialogListener) {
		super(c, R.style.bottomup_dialog);
		this.context = c;
		
		if (calendar != null) {
			this.calendarInput = (Calendar) calendar.clone();
		} else {
			this.calendarInput = Calendar.getInstance();
		}
		
		this.dialogListener = dialogListener;

		initView();
		initData();
		initEvent();
	}

	/**
	 * 初始化View
	 */
	private void initView() {
		// 去掉Dialog标题
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		// 设置Dialog样式
		WindowManager.LayoutParams params = getWindow().getAttributes();
		params.width = LayoutParams.MATCH_PARENT;
		params.height = LayoutParams.WRAP_CONTENT;
		params.gravity = Gravity.BOTTOM;
		getWindow().setAttributes(params);
		setContentView(R.layout.view_bottomup_dialog_date);
		setCanceledOnTouchOutside(true);
		
		// datePicker1 is hidden and datePicker2 is used, so the layout's second picker serves as
		// the only one.
		View view1 = findViewById(R.id.datePicker1);
		view1.setVisibility(View.GONE);
		
		TextView textViewBegin = (TextView) findViewById(R.id.textViewBegin);
		textViewBegin.setVisibility(View.GONE);
		TextView textViewEnd = (TextView) findViewById(R.id.textViewEnd);
		textViewEnd.setVisibility(View.GONE);
		
		// 提示
		((TextView) findViewById(R.id.textViewReadme)).setText(context.getResources().getString(R.string.insurance_sex_readme));

		datePicker = (DatePicker) findViewById(R.id.datePicker2);
	}

	/**
	 * 初始化数据
	 */
	private void initData() {
		((Button) findViewById(R.id.buttonMenuOkay))
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						dismiss();
						// The listener receives the clone, which keeps the original's time-of-day
						// fields and has only year, month and day replaced by picker changes.
						dialogListener.pickDateRange(calendarInput);
					}
				});

		((Button) findViewById(R.id.buttonMenuCancel))
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						dismiss();
					}
				});
	}

	/**
	 * 初始化事件
	 */
	private void initEvent() {
		// The picker starts on the input date, or on today when null was passed.
		datePicker.init(calendarInput.get(Calendar.YEAR),
				calendarInput.get(Calendar.MONTH),
				calendarInput.get(Calendar.DAY_OF_MONTH),
				new DatePicker.OnDateChangedListener() {

					@Override
					public void onDateChanged(DatePicker view, int year,
							int monthOfYear, int dayOfMonth) {
						calendarInput.set(year, monthOfYear, dayOfMonth);

					}
				});
		
	}

	@Override
	public void show() {
		try {
			// If showing the window throws, the stack trace is printed and the dialog dismissed
			// instead of the error propagating.
			super.show();
		} catch (Exception e) {
			e.printStackTrace();
			dismiss();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// 返回取消
			dismiss();
		}
		return super.onKeyDown(keyCode, event);
	}

	// 触屏消失
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			if (isOutOfBounds(event))
				// Dialog之外
				dismiss();
		}
		return super.onTouchEvent(event);
	}

	/**
	 * 触屏范围
	 * 
	 * @param event
	 * @return
	 */
	private boolean isOutOfBounds(MotionEvent event) {
		// This is the same slop-widened bounds test as in DateGrabDialog: a touch at y = -10 with
		// slop 16 still counts as inside.
		final int x = (int) event.getX();
		final int y = (int) event.getY();
		// 允许边沿宽度
		final int slop = ViewConfiguration.get(context)
				.getScaledWindowTouchSlop();
		final View decorView = getWindow().getDecorView();
		return (x < -slop) || (y < -slop)
				|| (x > (decorView.getWidth() + slop))
				|| (y > (decorView.getHeight() + slop));
	}

	public interface DialogListener {
		void pickDateRange(Calendar calendar);
	}
}
