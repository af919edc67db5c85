/*
 * Shows two tabs of doctor lists for the department and hospital passed in by the launching
 * intent, and declares the Retrofit endpoints for doctor lists and schedule dates. onCreate sets
 * up the FragmentTabHost, then initData reads the intent extras. initData next builds an action
 * bar titled with the department name, with a search button, and adds the "title" and "time" tabs,
 * selecting the first. Whenever the tab changes, updateTabView recolors each tab's label and
 * divider so that only the current tab is highlighted. getDept and getHos expose the entities read
 * from the intent.
 */
package com.neusoft.gopayyt.doctor;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTabHost;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TabHost;
import android.widget.TextView;

import com.neusoft.gopayyt.R;
import com.neusoft.gopayyt.base.net.NCallback;
import com.neusoft.gopayyt.core.ui.activity.v4.SiFragmentActivity;
import com.neusoft.gopayyt.doctor.fragment.DoctorTimeListFragment;
import com.neusoft.gopayyt.doctor.fragment.DoctorTitleListFragment;
import com.neusoft.gopayyt.function.actionbar.SiActionBar;
import com.neusoft.gopayyt.function.department.data.HisDepartmentEntity;
import com.neusoft.gopayyt.function.doctor.data.DoctorFilterData;
import com.neusoft.gopayyt.function.doctor.data.DoctorOrderType;
import com.neusoft.gopayyt.function.doctor.data.HisDoctorEntity;
import com.neusoft.gopayyt.function.hospitallist.data.HisHospitalEntity;
import com.neusoft.gopayyt.function.pagination.PaginationEntity;
import com.neusoft.gopayyt.search.SearchActivity;

import java.util.Date;
import java.util.List;

import retrofit.http.Body;
import retrofit.http.POST;
import retrofit.http.Path;

/**
 * 描述：医生列表-tab，仅支持日期筛选
 */
public class DoctorListNoFilterActivity extends SiFragmentActivity {

	/**
	 * Intent extra keys. Callers put a Serializable HisHospitalEntity and a HisDepartmentEntity
	 * under these names, and getIntentData casts them back.
	 */
	public static final String INTENT_KEY_HOSPITAL = "hisHospital";
	public static final String INTENT_KEY_HISDEPT = "hisDept";

	private FragmentTabHost tabHost;// tabhost
	private LayoutInflater layoutInflater;//装载tab自定义样式

	private HisHospitalEntity hisHos; // 医院实体
	private HisDepartmentEntity hisDept; // 科室实体
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_doctor_list_tab);
		
		// 初始化
		initView();
		initData();
		initEvent();
	}

	@Override
	protected void initView() {
		layoutInflater = LayoutInflater.from(this);
		tabHost = (FragmentTabHost) findViewById(android.R.id.tabhost);
		// setup must come before the addTab calls in initData; tab fragments are placed into
		// R.id.contentLayout.
		tabHost.setup(this, super.getSupportFragmentManager(), R.id.contentLayout);
	}

	@Override
	protected void initData() {
		
		// Must run before the action bar is built, because its title reads hisDept.getName().
		getIntentData();
		
		//自定义导航栏
		SiActionBar.getTitleBackImgbtnActionBar(getSupportActionBar(), new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				DoctorListNoFilterActivity.this.onBackPressed();
			}
		}, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(DoctorListNoFilterActivity.this, SearchActivity.class);
				startActivity(intent);
			}
		}, hisDept.getName(), R.drawable.ico_search_blue);
		
		//加载tab子页面
		TabHost.TabSpec tabSpec1 = tabHost.newTabSpec("title").setIndicator(getTabItemView("按专家预约"));
		// The fragments get no arguments bundle; the tags "title" and "time" are what
		// setCurrentTabByTag matches.
		tabHost.addTab(tabSpec1, DoctorTitleListFragment.class, null);
		
		TabHost.TabSpec tabSpec2 = tabHost.newTabSpec("time").setIndicator(getTabItemView("按日期预约"));
		tabHost.addTab(tabSpec2, DoctorTimeListFragment.class, null);
		
		// The change listener is only attached in initEvent, so the first highlight comes from
		// calling updateTabView directly here.
		tabHost.setCurrentTabByTag("title");
		updateTabView();
	}

	@Override
	protected void initEvent() {
		tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
            @Override
            public void onTabChanged(String tabId) {
                tabHost.setCurrentTabByTag(tabId);
                updateTabView();
            }
        });
	}
	
	/**
	 * 加载tab样式
	 * @return
	 */
	private View getTabItemView(String indexName) {
        // 从layout中获取tab项视图  
		View view = layoutInflater.inflate(R.layout.view_doctor_list_tab_item, null);
		// 设置标题内容
		TextView textView = (TextView) view.findViewById(R.id.textview);
		textView.setText(indexName);
		return view;
    }
	
	/**
	 * 选中切换tab后，改变样式
	 */
	private void updateTabView() {
		// Walks every tab indicator. The lookups rely on each indicator having been inflated by
		// getTabItemView.
		for (int i = 0; i < tabHost.getTabWidget().getChildCount(); i++) {
			tabHost.getTabWidget().getChildAt(i);
			TextView textView = (TextView) tabHost.getTabWidget().getChildAt(i).findViewById(R.id.textview);
			View tabDividerView = tabHost.getTabWidget().getChildAt(i).findViewById(R.id.tab_divider);
			// The current tab gets the main text color and a blue divider; every other tab gets
			// gray text and a transparent divider.
			if (tabHost.getCurrentTab() == i) {
				textView.setTextColor(getResources().getColor(R.color.color_main));
				tabDividerView.setBackgroundColor(getResources().getColor(R.color.blue_button));
			} else {
				textView.setTextColor(getResources().getColor(R.color.gray));
				tabDividerView.setBackgroundColor(getResources().getColor(R.color.transparent));
			}
		}
	}
	
	/**
	 * 得到上个页面传过来数据
	 */
	private void getIntentData() {
		Intent intent = getIntent();
		if (intent == null) {
			return;
		}
		// Each value is null when its extra is missing; the casts assume the caller stored exactly
		// these types.
		hisDept = (HisDepartmentEntity) intent.getSerializableExtra(INTENT_KEY_HISDEPT);
		hisHos = (HisHospitalEntity) intent.getSerializableExtra(INTENT_KEY_HOSPITAL);
	}
	
	/**
	 * These return whatever getIntentData stored, or null if that extra was absent.
	 */
	public HisDepartmentEntity getDept() {
		return hisDept;
	}

	public HisHospitalEntity getHos() {
		return hisHos;
	}
	
	/**
	 * 描述：医生列表-不带查询手风琴的接口
	 */
	public interface FetchDoctorUnify {
		/**
		 * Retrofit fills each path segment from the matching argument, so orderType appears in its
		 * string form. doctorFilterData travels as the request body, and the callback receives one
		 * page of HisDoctorEntity.
		 */
		@POST("/doctor/v1.0/list/{type}/{deptid}/{order}/{pageno}.action")
		void getDoctorList(@Path("type") int type, @Path("deptid") Long hisDeptId, @Path("order") DoctorOrderType orderType, @Path("pageno") int pageNo, @Body DoctorFilterData doctorFilterData, NCallback<PaginationEntity<HisDoctorEntity>> callback); 
		
		/**
		 * @param hisDeptId 医生所在科室id
		 * @param year 多少年
		 * @param month 多少月
		 * @param callback 回调
		 */
		@POST("/schedule/v1.0/list/month/{deptid}/{year}/{month}.action")
		void getDays(@Path("deptid") Long hisDeptId, @Path("year") int year, @Path("month") int month, NCallback<List<Date>> callback);
		
		/**
		 * 按日期预约之-可选日期列表
		 * @param scope 范围
		 * @param hisDeptId 医生所在科室id
		 * @param day 多少天
		 * @param callback 回调
		 */
		@POST("/schedule/v1.0/list/day/{type}/{deptid}/{days}.action")
		void getDaysPre(@Path("type") int scope, @Path("deptid") Long hisDeptId, @Path("days") int day, NCallback<List<Date>> callback);

	}
	
}
