/*
 * A bottom-anchored dialog with two date pickers for choosing a begin date and an end date. Each
 * constructor sets up the window and layout, places the begin calendar distance years away from
 * today (default -3) and the end calendar at today, then binds each picker to write changes into
 * its calendar. The okay button dismisses the dialog and hands both calendars to the
 * DialogListener, while cancel, the back key and a touch outside only dismiss it.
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

/**
 * 拖拽式选择时间区间
 *
 */
public class DateGrabDialog extends Dialog {
	private Context context;

	private Calendar calendarBegin;

	private Calendar calendarEnd;

	private DatePicker datePickerBegin;

	private DatePicker datePickerEnd;

	/**
	 * This many years are added to today to get the begin date; a negative value moves it into the
	 * past, and -1 also switches the help text.
	 */
	private int distance = -3;

	private DialogListener dialogListener;

	public DateGrabDialog(Context c, DialogListener dialogListener) {
		super(c, R.style.bottomup_dialog);
		this.context = c;
		calendarBegin = Calendar.getInstance();
		calendarEnd = Calendar.getInstance();
		this.dialogListener = dialogListener;

		// Order matters: initView sets the content view that initData and initEvent look up, and
		// initData moves calendarBegin before initEvent reads it to seed the pickers.
		initView();
		initData();
		initEvent();
	}
	
	public DateGrabDialog(Context c, int distance, DialogListener dialogListener) {
		super(c, R.style.bottomup_dialog);
		this.context = c;
		this.distance = distance;
		calendarBegin = Calendar.getInstance();
		calendarEnd = Calendar.getInstance();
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

		datePickerBegin = (DatePicker) findViewById(R.id.datePicker1);
		datePickerEnd = (DatePicker) findViewById(R.id.datePicker2);
	}

	/**
	 * 初始化数据
	 */
	private void initData() {
		// 日期区间
		calendarBegin.add(Calendar.YEAR, distance); // 往前推
		// After the add, the begin year normally equals this year plus distance, so this branch
		// runs only when it ended up earlier. It then resets begin to month 7 of that year, which
		// Calendar counts from zero, giving 1 August.
		if (calendarBegin.get(Calendar.YEAR) < Calendar.getInstance().get(
				Calendar.YEAR)
				+ distance) {
			calendarBegin.set(Calendar.getInstance().get(Calendar.YEAR)
					+ distance, 7, 1);
		}
		
		if (distance == -1) {
			// 提示
			TextView textViewReadme = (TextView) findViewById(R.id.textViewReadme);
			textViewReadme.setText(context.getString(R.string.activity_si_query_search_date_note1));
		}

		((Button) findViewById(R.id.buttonMenuOkay))
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						dismiss();
						// The listener gets the dialog's own calendarBegin and calendarEnd
						// objects, not copies.
						dialogListener.pickDateRange(calendarBegin, calendarEnd);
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
		// Each picker starts at its calendar's date. For example, with distance -3 the begin
		// picker shows today's day and month three years back, and the end picker shows today.
		// Every change writes back through set(year, month, day).
		datePickerBegin.init(calendarBegin.get(Calendar.YEAR),
				calendarBegin.get(Calendar.MONTH),
				calendarBegin.get(Calendar.DAY_OF_MONTH),
				new DatePicker.OnDateChangedListener() {

					@Override
					public void onDateChanged(DatePicker view, int year,
							int monthOfYear, int dayOfMonth) {
						calendarBegin.set(year, monthOfYear, dayOfMonth);

					}
				});

		datePickerEnd.init(calendarEnd.get(Calendar.YEAR),
				calendarEnd.get(Calendar.MONTH),
				calendarEnd.get(Calendar.DAY_OF_MONTH),
				new DatePicker.OnDateChangedListener() {

					@Override
					public void onDateChanged(DatePicker view, int year,
							int monthOfYear, int dayOfMonth) {
						calendarEnd.set(year, monthOfYear, dayOfMonth);
					}
				});
	}

	@Override
	public void show() {
		try {
			super.show();
		} catch (Exception e) {
			e.printStackTrace();
			dismiss();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back dismisses here on key down, and the event then still goes on to Dialog's default
		// handling.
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
		// Coordinates are relative to the dialog window, so the test is against 0..width and
		// 0..height widened by the touch slop. With width 1080 and slop 16, x = 1090 counts as
		// inside and x = 1100 as outside.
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
		void pickDateRange(Calendar calendarBegin, Calendar calendarEnd);
	}
}
