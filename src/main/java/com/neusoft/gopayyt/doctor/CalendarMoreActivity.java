/*
 * Shows a month calendar that marks the days with bookable schedules for one department, and
 * returns the tapped date to the caller. onCreate first finds the views, then reads hisDeptId from
 * the launching intent, then attaches listeners, and finally calls getDays for the month on
 * screen. Each month arrow moves monthDateView first and then calls getDays again. getDays refills
 * the shared selectedList with day numbers and hands it to monthDateView. Tapping a date puts a
 * Calendar under "date" in the result intent and finishes.
 */
package com.neusoft.gopayyt.doctor;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.fasterxml.jackson.core.type.TypeReference;
import com.neusoft.gopayyt.R;
import com.neusoft.gopayyt.base.http.HttpHelper;
import com.neusoft.gopayyt.base.net.NCallback;
import com.neusoft.gopayyt.base.net.NRestAdapter;
import com.neusoft.gopayyt.base.ui.calendar.MonthDateView;
import com.neusoft.gopayyt.base.utils.LogUtil;
import com.neusoft.gopayyt.base.utils.StrUtil;
import com.neusoft.gopayyt.core.ui.activity.SiActivity;
import com.neusoft.gopayyt.function.actionbar.SiActionBar;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import retrofit.client.Header;

/**
 * 描述：更多日期选择日历
 */
public class CalendarMoreActivity extends SiActivity {
	
	private ImageView imageViewLeft; // 月份左
	private ImageView imageViewRight;// 月份右
	private TextView textViewDate; // 日历月份
	private MonthDateView monthDateView;
	
	private Long hisDeptId;
	/**
	 * Day-of-month numbers for the displayed month; created once in initView and cleared on each
	 * getDays response rather than reallocated.
	 */
	private List<Integer> selectedList; // 显示小圆点的集合

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_calendar_more);
		// 初始化
		initView();
		initData();
		initEvent();
		
		// Runs last: it needs monthDateView from initView for the year and month, and hisDeptId
		// from initData.
		getDays();
	}

	@Override
	protected void initView() {
        imageViewLeft = (ImageView) findViewById(R.id.imageViewLeft);
        imageViewRight = (ImageView) findViewById(R.id.imageViewRight);
        textViewDate = (TextView) findViewById(R.id.textViewDate);
        monthDateView = (MonthDateView) findViewById(R.id.monthDateView);		
        //设置日历控件
        monthDateView.setTextView(textViewDate, null);
        //有排班的日期list
        selectedList = new ArrayList<Integer>();
	}

	@Override
	protected void initData() {
		
		getIntentData();
		
		//自定义导航栏 返回按钮，标题
		SiActionBar.getTitleAndBackActionBar(getSupportActionBar(), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CalendarMoreActivity.this.onBackPressed();
            }
        }, getString(R.string.activity_doctor_list_filter_date_custom));
	}

	@Override
	protected void initEvent() {
		monthDateView.setDateClick(new MonthDateView.DateClick() {
            @Override
            public void onClickOnDate() {
                Intent intent = new Intent();
                intent.setClass(CalendarMoreActivity.this, DoctorListNoFilterActivity.class);//不带条件医生列表，仅支持日期筛选
                Calendar c = Calendar.getInstance();
                // clear() resets every field, so the returned Calendar holds midnight of the
                // chosen day instead of carrying the current time.
                c.clear();
                // The month goes straight to Calendar.set, which counts from zero, while getDays
                // adds 1 for the request.
                c.set(monthDateView.getmSelYear(), monthDateView.getmSelMonth(), monthDateView.getmSelDay());  
                intent.putExtra("date", c);
                setResult(RESULT_OK, intent);
                finish();
            }
        });

        imageViewLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The view moves first so that getDays reads the new year and month.
                monthDateView.onLeftClick();
                getDays();
            }
        });
        imageViewRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                monthDateView.onRightClick();
                getDays();
            }
        });
	}
	
	/**
	 * 得到上个页面传过来数据
	 */
	private void getIntentData() {
		Intent intent = getIntent();
		if (intent == null) {
			return;
		}
		
		// Falls back to 0 when the extra is absent; with a null intent, hisDeptId stays null and
		// is sent to the request that way.
		hisDeptId = intent.getLongExtra("hisDeptId", 0);
	}
	
	/**
	 * 查询当前月份有哪些天具有可预约的排班
	 * 之后回调中做UI更新显示
	 **/
	private void getDays() {
		DoctorListNoFilterActivity.FetchDoctorUnify mFetchDoctorUnify = new NRestAdapter<DoctorListNoFilterActivity.FetchDoctorUnify>(this, HttpHelper.loadBaseHttpUrl(this), DoctorListNoFilterActivity.FetchDoctorUnify.class).create();
		if (mFetchDoctorUnify == null) {
			return;
		}
		
		// The month is sent counting from one. Example: getmSelMonth returning 2 (March in
		// Calendar's zero-based count) puts 3 in the request path.
		mFetchDoctorUnify.getDays(hisDeptId, monthDateView.getmSelYear(), monthDateView.getmSelMonth() + 1, new NCallback<List<Date>>(this, new TypeReference<List<Date>>() {
		}) {
			@Override
			public void onSuccess(int statusCode, List<Header> headers, List<Date> result) {
				// A null result leaves the previous marks in place.
				if (result != null) {
					selectedList.clear();
					//循环添加具有排班的日期list，传递给日历控件
                    for(Date date : result){
                        // Date.getDate gives the day of month in the device time zone; a date
                        // falling on the 15th adds 15.
                        selectedList.add(date.getDate());
                    }
					
					monthDateView.setDaysHasThingList(selectedList);
				}
			}
			
			@Override
			public void onFailure(int httpstatus, List<Header> headers, int retcode, String retmessage, Throwable cause) {
				// The user only sees messages whose return code lies strictly between -10 and 10
				// and whose text is non-empty; every failure is logged below.
				if(retcode > -10 && retcode < 10 && StrUtil.isNotEmpty(retmessage)){
					Toast.makeText(CalendarMoreActivity.this, retmessage, Toast.LENGTH_LONG).show();
				}
				
				LogUtil.e(CalendarMoreActivity.this, retmessage);
				
				//有排班的日期list
		        selectedList.clear();
				// Pushes the emptied list so that no days stay marked from the previous month
				// after a failed request.
				monthDateView.setDaysHasThingList(selectedList);
			}
		});
	}
}
