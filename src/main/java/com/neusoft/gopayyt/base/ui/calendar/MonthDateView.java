/*
 * Draws one month as a grid of 7 columns by 6 rows and turns taps into day selections. The
 * selected year and month decide which month is shown. onDraw recomputes the cell size and
 * rebuilds daysString, the cell-to-day map that doClickAction reads, so taps are matched against
 * the last drawn grid. onTouchEvent treats a down and up with little movement as a tap;
 * doClickAction then selects the day and notifies DateClick, while onLeftClick and onRightClick
 * move the selection by one month. Every selection change goes through setSelectYearMonth, which
 * also refreshes the optional date and weekday TextViews.
 */
package com.neusoft.gopayyt.base.ui.calendar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.neusoft.gopayyt.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * 月历：按周排成 6 行 7 列显示一个月的日期，今天与选中日期突出显示，有事项（如排班）的日期下方加圆点。
 * onLeftClick/onRightClick 翻到上/下一个月；点击某天后选中并回调 DateClick。
 * 月份与 Calendar 一致，从 0 开始。
 */
public class MonthDateView extends View {

	/**
	 * 日期点击回调
	 */
	public interface DateClick {
		void onClickOnDate();
	}

	private static final int NUM_COLUMNS = 7;
	private static final int NUM_ROWS = 6;

	private Paint mPaint;
	private DisplayMetrics mMetrics;

	private int mDayColor;
	private int mSelectDayColor;
	private int mSelectBGColor;
	private int mCurrentColor;
	private int mCircleColor;

	/**
	 * Today's date, read once in the constructor and used only to colour today's cell.
	 */
	private int mCurrYear, mCurrMonth, mCurrDay;
	/**
	 * Selected date; mSelYear and mSelMonth also choose the month that is drawn. The month is
	 * 0-based.
	 */
	private int mSelYear, mSelMonth, mSelDay;

	/**
	 * Cell size in pixels, set from the view size at each draw and 0 before the first draw.
	 */
	private int mColumnSize, mRowSize;
	private int mDaySize = 16;
	private int mCircleRadius = 3;

	/** 当前显示月份每格的日期，0 表示空格 */
	private int[][] daysString;

	private List<Integer> daysHasThingList = new ArrayList<Integer>();

	private TextView tvDate;
	private TextView tvWeek;

	private DateClick dateClick;

	/**
	 * Touch-down point, compared with the up point to tell a tap from a drag.
	 */
	private int downX = 0, downY = 0;

	public MonthDateView(Context context) {
		this(context, null);
	}

	public MonthDateView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mMetrics = getResources().getDisplayMetrics();
		mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

		mDayColor = getResources().getColor(R.color.views_text_dark);
		mSelectDayColor = getResources().getColor(android.R.color.white);
		mSelectBGColor = getResources().getColor(R.color.views_text_blue);
		mCurrentColor = getResources().getColor(R.color.views_text_red);
		mCircleColor = getResources().getColor(R.color.views_text_orange);

		Calendar calendar = Calendar.getInstance();
		mCurrYear = calendar.get(Calendar.YEAR);
		mCurrMonth = calendar.get(Calendar.MONTH);
		mCurrDay = calendar.get(Calendar.DATE);
		setSelectYearMonth(mCurrYear, mCurrMonth, mCurrDay);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height;
		if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY) {
			height = MeasureSpec.getSize(heightMeasureSpec);
		} else {
			// 未限定高度时每行取 45dp
			height = (int) (NUM_ROWS * 45 * mMetrics.density);
		}
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		initSize();
		// Rebuilt at every draw so taps are mapped against the month just drawn; cells left at 0
		// are the blanks before the 1st and after the last day.
		daysString = new int[NUM_ROWS][NUM_COLUMNS];
		mPaint.setTextSize(mDaySize * mMetrics.scaledDensity);
		mPaint.setTextAlign(Paint.Align.LEFT);

		int mMonthDays = getMonthDays(mSelYear, mSelMonth);
		int weekNumber = getFirstDayWeek(mSelYear, mSelMonth);
		for (int day = 0; day < mMonthDays; day++) {
			String dayString = String.valueOf(day + 1);
			// weekNumber is 1 for Sunday, so the 1st lands in column weekNumber − 1. Example: a
			// month starting on Wednesday (4) puts index 0 at row 0, column 3, and day 31 (index
			// 30) at column 33 % 7 = 5, row 33 / 7 = 4.
			int column = (day + weekNumber - 1) % NUM_COLUMNS;
			int row = (day + weekNumber - 1) / NUM_COLUMNS;
			daysString[row][column] = day + 1;

			int startX = (int) (mColumnSize * column + (mColumnSize - mPaint.measureText(dayString)) / 2);
			// ascent is negative, so subtracting half of ascent plus descent moves the baseline to
			// centre the digits in the row.
			int startY = (int) (mRowSize * row + mRowSize / 2 - (mPaint.ascent() + mPaint.descent()) / 2);

			// The selected day takes priority over today's colour. Only the day number is
			// compared, because the grid always shows the selected month.
			if (day + 1 == mSelDay) {
				// 选中日期画圆底
				mPaint.setColor(mSelectBGColor);
				float radius = Math.min(mColumnSize, mRowSize) * 0.4f;
				canvas.drawCircle(mColumnSize * column + mColumnSize / 2f, mRowSize * row + mRowSize / 2f,
						radius, mPaint);
				mPaint.setColor(mSelectDayColor);
			} else if (day + 1 == mCurrDay && mCurrMonth == mSelMonth && mCurrYear == mSelYear) {
				mPaint.setColor(mCurrentColor);
			} else {
				mPaint.setColor(mDayColor);
			}
			canvas.drawText(dayString, startX, startY, mPaint);

			// The day numbers in the list are not tied to a month; they mark the same days in
			// whichever month is shown.
			if (daysHasThingList != null && daysHasThingList.contains(day + 1)) {
				// 有事项的日期下方画圆点
				mPaint.setColor(mCircleColor);
				canvas.drawCircle(mColumnSize * column + mColumnSize / 2f,
						mRowSize * row + mRowSize * 0.85f, mCircleRadius * mMetrics.density, mPaint);
			}
		}
	}

	private void initSize() {
		// Integer division leaves any remainder pixels unused at the right and bottom edges.
		mColumnSize = getWidth() / NUM_COLUMNS;
		mRowSize = getHeight() / NUM_ROWS;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				downX = (int) event.getX();
				downY = (int) event.getY();
				break;
			case MotionEvent.ACTION_UP:
				int upX = (int) event.getX();
				int upY = (int) event.getY();
				// A tap is allowed up to 10dp of movement; a larger move on either axis counts as
				// a drag and selects nothing.
				int touchSlop = (int) (10 * mMetrics.density);
				if (Math.abs(upX - downX) < touchSlop && Math.abs(upY - downY) < touchSlop) {
					performClick();
					// The cell is picked at the midpoint between the down and up points.
					doClickAction((upX + downX) / 2, (upY + downY) / 2);
				}
				break;
			default:
				break;
		}
		// Returning true for every event keeps the UP that follows a DOWN coming to this view.
		return true;
	}

	@Override
	public boolean performClick() {
		// Calls the parent unchanged; onTouchEvent calls it on each tap before the cell is
		// selected.
		return super.performClick();
	}

	/**
	 * 点中某格：是本月日期则选中并回调
	 */
	private void doClickAction(int x, int y) {
		// daysString is null and the sizes are 0 until the first onDraw, so taps before that do
		// nothing.
		if (daysString == null || mRowSize <= 0 || mColumnSize <= 0) {
			return;
		}
		int row = y / mRowSize;
		int column = x / mColumnSize;
		if (row < 0 || row >= NUM_ROWS || column < 0 || column >= NUM_COLUMNS) {
			return;
		}
		int day = daysString[row][column];
		// 0 marks a blank cell outside the month.
		if (day == 0) {
			return;
		}
		setSelectYearMonth(mSelYear, mSelMonth, day);
		invalidate();
		if (dateClick != null) {
			dateClick.onClickOnDate();
		}
	}

	/**
	 * 上一个月
	 */
	public void onLeftClick() {
		int year = mSelYear;
		int month = mSelMonth;
		int day = mSelDay;
		// January (0) steps back to December (11) of the previous year.
		if (month == 0) {
			year = mSelYear - 1;
			month = 11;
		} else {
			month = month - 1;
		}
		int monthDays = getMonthDays(year, month);
		// The day is clamped to the new month's length, e.g. March 31 becomes February 28 in a
		// 28-day February.
		if (day > monthDays) {
			day = monthDays;
		}
		setSelectYearMonth(year, month, day);
		invalidate();
	}

	/**
	 * 下一个月
	 */
	public void onRightClick() {
		int year = mSelYear;
		int month = mSelMonth;
		int day = mSelDay;
		if (month == 11) {
			year = mSelYear + 1;
			month = 0;
		} else {
			month = month + 1;
		}
		int monthDays = getMonthDays(year, month);
		// Same clamp going forward, e.g. January 31 becomes the last day of February.
		if (day > monthDays) {
			day = monthDays;
		}
		setSelectYearMonth(year, month, day);
		invalidate();
	}

	/**
	 * 设置选中的年月日（月份从 0 开始），并更新年月与星期文字
	 */
	public void setSelectYearMonth(int year, int month, int day) {
		mSelYear = year;
		mSelMonth = month;
		// day is stored as given; it should lie within the month, because onDraw highlights the
		// cell whose number equals it.
		mSelDay = day;
		setDateText();
	}

	private void setDateText() {
		if (tvDate != null) {
			// The month is shown 1-based, so mSelMonth 0 is displayed as 1.
			tvDate.setText(getResources().getString(R.string.views_calendar_year_month, mSelYear, mSelMonth + 1));
		}
		if (tvWeek != null) {
			Calendar calendar = Calendar.getInstance();
			// clear() drops the current time fields so only the date set next counts.
			calendar.clear();
			calendar.set(mSelYear, mSelMonth, mSelDay);
			String[] weeks = getResources().getStringArray(R.array.views_calendar_weeks);
			// DAY_OF_WEEK runs from 1 (Sunday) to 7, so the weeks array must hold 7 names starting
			// with Sunday.
			tvWeek.setText(weeks[calendar.get(Calendar.DAY_OF_WEEK) - 1]);
		}
	}

	/**
	 * 显示年月（及星期）的文字框，不需要的传 null
	 */
	public void setTextView(TextView tvDate, TextView tvWeek) {
		this.tvDate = tvDate;
		this.tvWeek = tvWeek;
		setDateText();
	}

	/**
	 * 设置当前月份中有事项的日期（几号）
	 */
	public void setDaysHasThingList(List<Integer> daysHasThingList) {
		// The list is kept by reference; null draws no dots.
		this.daysHasThingList = daysHasThingList;
		invalidate();
	}

	public void setDateClick(DateClick dateClick) {
		this.dateClick = dateClick;
	}

	public int getmSelYear() {
		return mSelYear;
	}

	public int getmSelMonth() {
		return mSelMonth;
	}

	public int getmSelDay() {
		return mSelDay;
	}

	/**
	 * 某月的天数（月份从 0 开始）
	 */
	private int getMonthDays(int year, int month) {
		Calendar calendar = Calendar.getInstance();
		calendar.clear();
		calendar.set(year, month, 1);
		// getActualMaximum accounts for leap years, giving 29 for February of a leap year.
		return calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
	}

	/**
	 * 某月 1 号是星期几：1 为星期日，7 为星期六
	 */
	private int getFirstDayWeek(int year, int month) {
		Calendar calendar = Calendar.getInstance();
		calendar.clear();
		calendar.set(year, month, 1);
		return calendar.get(Calendar.DAY_OF_WEEK);
	}
}
