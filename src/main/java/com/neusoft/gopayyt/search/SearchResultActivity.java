/*
 * Shows the SResultDTO passed by SearchActivity as three sections: doctors, departments and
 * hospitals. getIntentData runs first in initData and finishes the screen when all three groups
 * are absent or empty. A section is hidden when its list is empty, and its "more" link is hidden
 * below 3 entries. Each "more" link opens a per-type search screen with the original keyword.
 * Department rows open a doctor filter screen with the department id. initView must precede
 * initData, because initData fills the lists created there.
 */
package com.neusoft.gopayyt.search;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.neusoft.gopayyt.R;
import com.neusoft.gopayyt.base.ui.ListViewForScrollView;
import com.neusoft.gopayyt.core.ui.activity.SiActivity;
import com.neusoft.gopayyt.department.BaseDepartmentActivity;
import com.neusoft.gopayyt.doctor.DoctorListFilterActivity;
import com.neusoft.gopayyt.doctor.DoctorSearchListActivity;
import com.neusoft.gopayyt.function.actionbar.SiActionBar;
import com.neusoft.gopayyt.function.department.BaseDepartmentListAdapter;
import com.neusoft.gopayyt.function.department.data.BaseDeptEntity;
import com.neusoft.gopayyt.function.doctor.DoctorListAdapter;
import com.neusoft.gopayyt.function.doctor.data.HisDoctorEntity;
import com.neusoft.gopayyt.function.hospitallist.HospitalListAdapter;
import com.neusoft.gopayyt.function.hospitallist.data.HisHospitalEntity;
import com.neusoft.gopayyt.function.search.data.SResultDTO;
import com.neusoft.gopayyt.hospital.HospitalSearchListActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 搜索结果的Activity，UI比较简单，就是一堆ListView而已。
 * 
 */
public class SearchResultActivity extends SiActivity {

	private LinearLayout layoutDoctor;
	private LinearLayout layoutDept;
	private LinearLayout layoutHospital;
	private ListViewForScrollView listViewDoctor;
	private ListViewForScrollView listViewDept;
	private ListViewForScrollView listViewHospital;
	/**
	 * divider1 is hidden together with the doctor section and divider2 with the department
	 * section; the hospital section has no divider.
	 */
	private ImageView divider1;
	private ImageView divider2;
	private TextView textViewDocMore;
	private TextView textViewDeptMore;
	private TextView textViewHosMore;
	private DoctorListAdapter docAdapter;
	private BaseDepartmentListAdapter deptAdapter;
	private HospitalListAdapter hosAdapter;
	/**
	 * These lists back the three adapters and are filled once in initData.
	 */
	private List<HisDoctorEntity> docList;
	private List<BaseDeptEntity> deptList;
	private List<HisHospitalEntity> hosList;
	private SResultDTO searchResult;
	/**
	 * Passed unchanged to every "more" screen.
	 */
	private String keywords;
	private ScrollView svMain;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search_result);
		initView();
		initData();
		initEvent();
	}

	@Override
	protected void initView() {
		layoutDoctor = (LinearLayout) findViewById(R.id.layoutDoctor);
		layoutDept = (LinearLayout) findViewById(R.id.layoutDept);
		layoutHospital = (LinearLayout) findViewById(R.id.layoutHospital);
		listViewDoctor = (ListViewForScrollView) findViewById(R.id.listViewDoctor);
		listViewDept = (ListViewForScrollView) findViewById(R.id.listViewDept);
		listViewHospital = (ListViewForScrollView) findViewById(R.id.listViewHospital);
		divider1 = (ImageView) findViewById(R.id.divider1);
		divider2 = (ImageView) findViewById(R.id.divider2);
		textViewDocMore = (TextView) findViewById(R.id.textViewDocMore);
		textViewDeptMore = (TextView) findViewById(R.id.textViewDeptMore);
		textViewHosMore = (TextView) findViewById(R.id.textViewHosMore);
		svMain = (ScrollView) findViewById(R.id.svMain);
		// Created here so initData can add to them and wrap them in adapters.
		docList = new ArrayList<HisDoctorEntity>();
		hosList = new ArrayList<HisHospitalEntity>();
		deptList = new ArrayList<BaseDeptEntity>();
	}

	@Override
	protected void initData() {
		// A finish() inside getIntentData only schedules closing, so the rest of initData still
		// runs.
		getIntentData();
		SiActionBar.getTitleAndBackActionBar(getSupportActionBar(), new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				SearchResultActivity.this.onBackPressed();
			}
		}, getResources().getString(R.string.activity_search_result_title));
		
		// Each group is optional; a null group leaves its list empty, which hides its section
		// below.
		if (searchResult.getDocts() != null) {
			docList.addAll(searchResult.getDocts().getList());
		}
		if (searchResult.getDepts() != null) {
			deptList.addAll(searchResult.getDepts().getList());
		}
		if (searchResult.getHoss() != null) {
			hosList.addAll(searchResult.getHoss().getList());
		}
		
		docAdapter = new DoctorListAdapter(SearchResultActivity.this, docList, null);
		deptAdapter = new BaseDepartmentListAdapter(SearchResultActivity.this, deptList);
		hosAdapter = new HospitalListAdapter(SearchResultActivity.this, hosList, HospitalListAdapter.ClickType.Hospital, false);
		listViewDoctor.setAdapter(docAdapter);
		listViewDept.setAdapter(deptAdapter);
		listViewHospital.setAdapter(hosAdapter);
		// Example: 0 doctors hides the section and divider1; 2 doctors keeps the section but hides
		// "more"; 3 or more shows both.
		if (docList.isEmpty()){
			layoutDoctor.setVisibility(View.GONE);
			divider1.setVisibility(View.GONE);
		} else if (docList.size() < 3){
			textViewDocMore.setVisibility(View.GONE);
		}
		if (deptList.isEmpty()){
			layoutDept.setVisibility(View.GONE);
			divider2.setVisibility(View.GONE);
		} else if (deptList.size() < 3) {
			textViewDeptMore.setVisibility(View.GONE);
		}
		if (hosList.isEmpty()){
			layoutHospital.setVisibility(View.GONE);
		} else if (hosList.size() < 3) {
			textViewHosMore.setVisibility(View.GONE);
		}
	}

	@Override
	protected void initEvent() {
		// Only the department list gets an item listener here; position indexes deptList directly,
		// matching the adapter's order.
		listViewDept.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent();
				intent.setClass(SearchResultActivity.this, DoctorListFilterActivity.class);
				intent.putExtra("deptid", deptList.get(position).getId());
				startActivity(intent);
			}
		});
		// All three "more" links pass the keyword received from SearchActivity under "keywords".
		textViewDocMore.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(SearchResultActivity.this, DoctorSearchListActivity.class);
				intent.putExtra("keywords", keywords);
				startActivity(intent);
			}
		});
		textViewDeptMore.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(SearchResultActivity.this, BaseDepartmentActivity.class);
				intent.putExtra("keywords", keywords);
				startActivity(intent);
			}
		});
		textViewHosMore.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(SearchResultActivity.this, HospitalSearchListActivity.class);
				intent.putExtra("keywords", keywords);
				startActivity(intent);
			}
		});
		// Returns the outer ScrollView to the top after the lists are set up.
		svMain.smoothScrollTo(0, 0);
	}

	private void getIntentData() {
		Intent intent = getIntent();
		// With no intent, searchResult and keywords stay null.
		if (intent == null) {
			return;
		}
		searchResult = (SResultDTO) intent.getSerializableExtra("data");
		// Counts as empty when the result is null or every group is either null or has a zero-size
		// list; for example, two doctors with null departments and hospitals still shows the
		// screen.
		if (searchResult == null 
				|| ((searchResult.getDepts() == null || searchResult.getDepts().getList().size() == 0)
						&& (searchResult.getDocts() == null || searchResult.getDocts().getList().size() == 0)
						&& (searchResult.getHoss() == null || searchResult.getHoss().getList().size() == 0))) {
			Toast.makeText(this, "未查到任何记录", Toast.LENGTH_LONG).show();
			// Closes the screen after the toast; SearchActivity is then visible again.
			finish();
		}
		// The keyword is read even when the screen is finishing.
		keywords = intent.getStringExtra("keywords");
	}
}
