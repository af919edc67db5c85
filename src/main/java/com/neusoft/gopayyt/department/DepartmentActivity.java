/*
 * Two-pane screen for one hospital: the left list shows first-level divisions, the right list
 * shows the departments of the selected division, and tapping a department opens its doctor list.
 * The hospital comes from the intent, and initData and both requests call methods on hosEntity, so
 * the intent must carry it. Loading runs as a chain: getDivisionList fills the left list, selects
 * row 0 and calls getDepartmentList for that division. Each later tap on the left list clears the
 * right list and requests again. Both requests share one loading dialog, which is shown only if it
 * is not already showing and is hidden when the chain ends, on an empty division list or on
 * failure.
 */
package com.neusoft.gopayyt.department;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.fasterxml.jackson.core.type.TypeReference;
import com.neusoft.gopayyt.R;
import com.neusoft.gopayyt.base.http.HttpHelper;
import com.neusoft.gopayyt.base.net.NCallback;
import com.neusoft.gopayyt.base.net.NRestAdapter;
import com.neusoft.gopayyt.base.ui.DrugLoadingDialog;
import com.neusoft.gopayyt.base.utils.LogUtil;
import com.neusoft.gopayyt.base.utils.StrUtil;
import com.neusoft.gopayyt.core.ui.activity.SiActivity;
import com.neusoft.gopayyt.doctor.DoctorListNoFilterActivity;
import com.neusoft.gopayyt.function.actionbar.SiActionBar;
import com.neusoft.gopayyt.function.department.DepartmentListAdapter;
import com.neusoft.gopayyt.function.department.DepartmentSubListAdapter;
import com.neusoft.gopayyt.function.department.data.DivisionEntity;
import com.neusoft.gopayyt.function.department.data.HisDepartmentEntity;
import com.neusoft.gopayyt.function.hospitallist.data.HisHospitalEntity;
import com.neusoft.gopayyt.hospital.HospitalDetailActivity;

import java.util.ArrayList;
import java.util.List;

import retrofit.client.Header;
import retrofit.http.POST;
import retrofit.http.Path;

/**
 * 科室列表页面
 * 
 */
@SuppressWarnings("unchecked")
public class DepartmentActivity extends SiActivity {

	/** 传入的参数：是否显示查看此医院信息，默认显示 **/
	public static final String INTENT_KEY_DISPLAY_MAIN_GO = "hospitalGo";

	/**
	 * 传入的参数：医院信息
	 */
	public static final String INTENT_KEY_HOSPITAL = "hospitalData";

	/**
	 * 二级科室列表控件
	 */
	private ListView subListView;

	/**
	 * 一级科室列表控件
	 */
	private ListView listView;

	/**
	 * 查看某医院信息控件
	 */
	private TextView textViewDetail;
	/**
	 * Separator that is shown and hidden together with textViewDetail.
	 */
	private View detailDivider;

	/**
	 * 加载数据对话框
	 */
	private DrugLoadingDialog loadingDialog;

	/**
	 * 一级科室数据集合
	 * */
	private List<DivisionEntity> list;

	/**
	 * 二级科室数据集合
	 * */
	private List<HisDepartmentEntity> sublist;
	/**
	 * 医院信息
	 */
	private HisHospitalEntity hosEntity;

	/**
	 * 一级科室适配器
	 */
	private DepartmentListAdapter listAdapter;

	/**
	 * 二级科室适配器
	 */
	private DepartmentSubListAdapter subListAdapter;

	/**
	 * 是否显示查看此医院信息
	 */
	private boolean displayHospitalMain = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_department_list);
		// initView must come first because initData changes the visibility of the views it looks
		// up; initData starts the division request before initEvent creates the adapters that the
		// request's callbacks notify.
		initView();
		initData();
		initEvent();
	}

	@Override
	protected void initView() {
		textViewDetail = (TextView) findViewById(R.id.textViewDetail);
		listView = (ListView) findViewById(R.id.listView);
		subListView = (ListView) findViewById(R.id.subListView);

		// 分割线
		detailDivider = findViewById(R.id.detailDivider);

		// One dialog instance is shared by both requests; each caller checks isShow, so the second
		// request in a chain does not show it again.
		loadingDialog = DrugLoadingDialog.createProgrssDialog(this);

	}

	@Override
	protected void initData() {
		// The title is the hospital name, so getIntentData must set hosEntity before this call.
		getIntentData();
		SiActionBar.getTitleAndBackActionBar(getSupportActionBar(),
				new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						onBackPressed();
					}

				}, hosEntity.getName());

		// These lists are the adapters' data and are cleared and refilled in place.
		list = new ArrayList<DivisionEntity>();
		sublist = new ArrayList<HisDepartmentEntity>();

		// 如果不显示查看此医院信息
		if (!displayHospitalMain) {
			textViewDetail.setVisibility(View.GONE);
			detailDivider.setVisibility(View.GONE);
		} else {
			textViewDetail.setVisibility(View.VISIBLE);
			detailDivider.setVisibility(View.VISIBLE);
		}

		// 从一级科室开始请求
		getDivisionList();
	}

	@Override
	protected void initEvent() {
		listAdapter = new DepartmentListAdapter(this, list);
		subListAdapter = new DepartmentSubListAdapter(this, sublist);
		listView.setAdapter(listAdapter);
		subListView.setAdapter(subListAdapter);

		// 查看医院详细信息
		textViewDetail.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(DepartmentActivity.this,
						HospitalDetailActivity.class);
				// The hospital detail screen receives the same entity under the key
				// "hospitalEntity".
				intent.putExtra("hospitalEntity", hosEntity);
				startActivity(intent);
			}
		});

		// 设置一级科室列表点击事件
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// 调整选择项
				listAdapter.setSelection(position);
				listAdapter.notifyDataSetChanged();

				sublist.clear();
				subListAdapter.notifyDataSetChanged();

				// 已经选择
				getDepartmentList(list.get(position).getId());
			}
		});

		// 设置二级科室列表点击事件
		subListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				// 跳转到医生列表信息
				HisDepartmentEntity deptEntity = sublist.get(position);

				Intent intent = new Intent();
				intent.setClass(DepartmentActivity.this,
						DoctorListNoFilterActivity.class);
				intent.putExtra("hisDept", deptEntity);

				// The doctor list receives both the department and its hospital.
				intent.putExtra("hisHospital", hosEntity);
				startActivity(intent);
			}
		});
	}

	/**
	 * 获取Intent的数据
	 */
	private void getIntentData() {
		Intent intent = getIntent();
		// With no intent, hosEntity stays null and displayHospitalMain keeps its default of true.
		if (intent == null) {
			return;
		}

		// 获取医院信息
		hosEntity = (HisHospitalEntity) intent
				.getSerializableExtra(INTENT_KEY_HOSPITAL);
		// 获取是否显示查看此医院信息
		displayHospitalMain = intent.getBooleanExtra(INTENT_KEY_DISPLAY_MAIN_GO,
				true);
	}

	/**
	 * 获取一级科室列表
	 */
	private void getDivisionList() {
		// 弹出对话框
		if (loadingDialog != null) {
			if (!loadingDialog.isShow()) {
				loadingDialog.showLoading(null);
			}
		}

		// 获取服务地址
		FetchDepartmentUnify divisionListSRV = (FetchDepartmentUnify) new NRestAdapter<>(
				this, HttpHelper.loadBaseHttpUrl(this),
				FetchDepartmentUnify.class).create();
		if (divisionListSRV == null) {
			return;
		}
		// 设置医院ID
		Long hosId = hosEntity.getId();
		// The hospital id is the only parameter and goes into the request path.
		divisionListSRV.getDivisionList(hosId,
				new NCallback<List<DivisionEntity>>(this,
						new TypeReference<List<DivisionEntity>>() {
						}) {
					@Override
					public void onSuccess(int statusCode, List<Header> headers,
							List<DivisionEntity> divisions) {
						// The division list is replaced as a whole on each success.
						list.clear();
						list.addAll(divisions);

						// 设置默认选择
						listView.setItemChecked(0, true);
						listAdapter.setSelection(0);
						listAdapter.notifyDataSetChanged();

						// 没有一级科室时关闭loadingDialog
						if (divisions.isEmpty()) {
							if (loadingDialog != null && loadingDialog.isShow()) {
								loadingDialog.hideLoading();
							}
							return;
						}

						// 已经选择第一个，请求二级科室
						getDepartmentList(divisions.get(0).getId());
					}

					@Override
					public void onFailure(int statusCode, List<Header> headers,
							int errorCode, String errorContent, Throwable t) {
						// 错误代码
						if (errorCode > -10 && errorCode < 10) {
							if (StrUtil.isNotEmpty(errorContent)) {
								Toast.makeText(DepartmentActivity.this,
										errorContent, Toast.LENGTH_LONG).show();
							}
						}

						LogUtil.e(DepartmentActivity.class, errorContent);

						// 关闭loadingDialog
						if (loadingDialog != null) {
							if (loadingDialog.isShow()) {
								loadingDialog.hideLoading();
							}
						}
					}

				});
	}

	/**
	 * 获取二级科室列表
	 * 
	 * @param divisionId
	 */
	private void getDepartmentList(Long divisionId) {
		// 弹出对话框
		if (loadingDialog != null) {
			if (!loadingDialog.isShow()) {
				loadingDialog.showLoading(null);
			}
		}

		// 获取服务地址
		FetchDepartmentUnify deptListSRV = (FetchDepartmentUnify) new NRestAdapter<>(
				this, HttpHelper.loadBaseHttpUrl(this),
				FetchDepartmentUnify.class).create();
		if (deptListSRV == null) {
			return;
		}
		// 设置医院ID
		Long hosId = hosEntity.getId();
		deptListSRV.getDepartmentList(hosId, divisionId,
				new NCallback<List<HisDepartmentEntity>>(this,
						new TypeReference<List<HisDepartmentEntity>>() {
						}) {
					@Override
					public void onSuccess(int statusCode, List<Header> headers,
							List<HisDepartmentEntity> departments) {
						// Appends to sublist, so the caller must clear it first, as the left-list
						// tap does.
						sublist.addAll(departments);
						subListAdapter.notifyDataSetChanged();

						// 关闭loadingDialog
						if (loadingDialog != null) {
							// Closes the dialog opened at the start of the chain, whichever
							// request opened it.
							if (loadingDialog.isShow()) {
								loadingDialog.hideLoading();
							}
						}
					}

					@Override
					public void onFailure(int statusCode, List<Header> headers,
							int errorCode, String errorContent, Throwable t) {
						// 错误代码
						if (errorCode > -10 && errorCode < 10) {
							if (StrUtil.isNotEmpty(errorContent)) {
								Toast.makeText(DepartmentActivity.this,
										errorContent, Toast.LENGTH_LONG).show();
							}
						}

						LogUtil.e(DepartmentActivity.class, errorContent);

						// 关闭loadingDialog
						if (loadingDialog != null) {
							if (loadingDialog.isShow()) {
								loadingDialog.hideLoading();
							}
						}
					}
				});
	}

	/**
	 * Service endpoints, both POST with no body; the ids travel only as path segments, e.g. hosId
	 * 12 and divisionId 3 give /hisdept/v1.0/list/12/3.action.
	 */
	public interface FetchDepartmentUnify {

		/**
		 * 获取一级科室列表
		 * 
		 * @param hosId
		 *            医院ID
		 * @param callback
		 */
		@POST("/division/v1.0/list/{hosid}.action")
		void getDivisionList(@Path("hosid") Long hosId,
				NCallback<List<DivisionEntity>> callback);

		/**
		 * 获取二级科室列表
		 * 
		 * @param hosId
		 *            医院ID
		 * @param divisionId
		 *            一级科室ID
		 * @param callback
		 */
		@POST("/hisdept/v1.0/list/{hosid}/{divisionid}.action")
		void getDepartmentList(@Path("hosid") Long hosId,
				@Path("divisionid") Long divisionId,
				NCallback<List<HisDepartmentEntity>> callback);
	}
}
