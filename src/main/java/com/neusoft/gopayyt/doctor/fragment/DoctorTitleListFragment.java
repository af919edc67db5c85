/*
 * Shows a pull-to-refresh, paged list of doctors in one department, ordered by
 * DoctorOrderType.title, using the hospital and department supplied by the host activity. The
 * first creation inflates and wires the view, then loads page 1 right away. Pull-down reloads page
 * 1, and pull-up appends the page after currentPage. doctorFilterData is created empty and never
 * changed here, so every query sends the same default filter, and docList is the instance the
 * adapter renders.
 */
package com.neusoft.gopayyt.doctor.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.fasterxml.jackson.core.type.TypeReference;
import com.neusoft.gopayyt.R;
import com.neusoft.gopayyt.base.http.HttpHelper;
import com.neusoft.gopayyt.base.net.NCallback;
import com.neusoft.gopayyt.base.net.NRestAdapter;
import com.neusoft.gopayyt.base.utils.LogUtil;
import com.neusoft.gopayyt.base.utils.StrUtil;
import com.neusoft.gopayyt.core.ui.activity.v4.SiFragment;
import com.neusoft.gopayyt.core.ui.view.pull2fresh.PullToRefreshBase;
import com.neusoft.gopayyt.core.ui.view.pull2fresh.PullToRefreshListView;
import com.neusoft.gopayyt.doctor.DoctorListNoFilterActivity;
import com.neusoft.gopayyt.function.department.data.HisDepartmentEntity;
import com.neusoft.gopayyt.function.doctor.DoctorTitleListAdapter;
import com.neusoft.gopayyt.function.doctor.data.DoctorFilterData;
import com.neusoft.gopayyt.function.doctor.data.DoctorOrderType;
import com.neusoft.gopayyt.function.doctor.data.HisDoctorEntity;
import com.neusoft.gopayyt.function.hospitallist.data.HisHospitalEntity;
import com.neusoft.gopayyt.function.pagination.PaginationEntity;

import java.util.ArrayList;
import java.util.List;

import retrofit.client.Header;

public class DoctorTitleListFragment extends SiFragment {

	private Activity mActivity;

	@SuppressWarnings("unused")
	private LayoutInflater inflater;

	private View mView;

	/** 医院 */
	private HisHospitalEntity hisHos;

	/** 科室 */
	private HisDepartmentEntity hisDept;

	private PullToRefreshListView listView;

	private RelativeLayout emptyView;

	private ListView realListView;

	/** 筛选器 */
	private DoctorFilterData doctorFilterData;

	/** 医生列表 */
	private List<HisDoctorEntity> docList;

	// 适配器
	private DoctorTitleListAdapter docAdapter;

	/** 当前页号，用于分页查询 */
	private int currentPage = 1;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mActivity = getActivity();
		this.inflater = inflater;
		// The root view and its loaded rows survive view re-creation; setup and the first fetch
		// run only while mView is still null.
		if (mView == null) {
			mView = inflater.inflate(R.layout.fragment_doctor_title_list,
					container, false);
			initView();
			initData();
			initEvent();
			// Runs after initEvent, so docAdapter and the listeners exist when the reply is
			// applied.
			getDoctorList(false);
		} else {
			// 缓存的rootView需要判断是否已经被加过parent，如果有parent需要从parent删除，要不然会发生这个rootview已经有parent的错误。
			ViewGroup parent = (ViewGroup) mView.getParent();
			if (parent != null) {
				parent.removeView(mView);
			}
		}
		return mView;
	}

	@Override
	protected void initView() {

		this.listView = (PullToRefreshListView) mView
				.findViewById(R.id.doctorListView);
		this.emptyView = (RelativeLayout) mView.findViewById(R.id.emptyView);

		// 设置加载模式
		this.listView.setMode(PullToRefreshBase.Mode.BOTH);
		// 上拉刷新滚动时是否可用
		listView.setScrollingWhileRefreshingEnabled(true);
		realListView = listView.getRefreshableView();

		// Both last as long as the fragment instance; docList is passed to the adapter in
		// initEvent, and each reply edits it in place.
		docList = new ArrayList<HisDoctorEntity>();
		doctorFilterData = new DoctorFilterData();
	}

	@Override
	protected void initData() {
		// The host must be a DoctorListNoFilterActivity or these casts throw ClassCastException;
		// every query reads hisDept's id.
		hisDept = ((DoctorListNoFilterActivity) mActivity).getDept();
		hisHos = ((DoctorListNoFilterActivity) mActivity).getHos();
	}

	@Override
	protected void initEvent() {
		// 隐藏空内容画面
		emptyView.setVisibility(View.GONE);
		docAdapter = new DoctorTitleListAdapter(mActivity, docList, hisHos,
				hisDept);
		listView.setAdapter(docAdapter);

		// 下拉刷新功能注册
		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				// 设置刷新时显示的最后更新时间
				String label = DateUtils.formatDateTime(
						mActivity.getApplicationContext(),
						System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE
								| DateUtils.FORMAT_ABBREV_ALL);
				listView.getLoadingLayoutProxy().setLastUpdatedLabel(
						getString(R.string.pulltorefresh_last_refresh) + label);
				// 查询医生信息
				getDoctorList(false);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// 设置刷新时显示的最后更新时间
				String label = DateUtils.formatDateTime(
						mActivity.getApplicationContext(),
						System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE
								| DateUtils.FORMAT_ABBREV_ALL);
				listView.getLoadingLayoutProxy().setLastUpdatedLabel(
						getString(R.string.pulltorefresh_last_refresh) + label);

				// 查询医生信息
				getDoctorList(true);
			}
		});
	}

	/** 取得分页医生数据 */
	private void getDoctorList(boolean isAddToLast) {

		// For example, after a reply with page number 1, a pull-up requests page 2, while a
		// pull-down always requests page 1.
		int tempPage = 1;
		if (isAddToLast) {
			tempPage = currentPage + 1;
		}

		// 初始化Retrofit
		NRestAdapter<DoctorListNoFilterActivity.FetchDoctorUnify> restAdapter = new NRestAdapter<>(mActivity,
				HttpHelper.loadBaseHttpUrl(mActivity),
				// 连接医院的接口
				DoctorListNoFilterActivity.FetchDoctorUnify.class);

		// 取得Retrofit代理
		DoctorListNoFilterActivity.FetchDoctorUnify fetchDoctorUnify = (DoctorListNoFilterActivity.FetchDoctorUnify) restAdapter.create();
		if (fetchDoctorUnify == null) {
			listView.onRefreshComplete();
			return;
		}

		// 查询列表
		fetchDoctorUnify.getDoctorList(0,
				hisDept.getId(), DoctorOrderType.title, tempPage,
				doctorFilterData,
				new NCallback<PaginationEntity<HisDoctorEntity>>(mActivity,
						new TypeReference<PaginationEntity<HisDoctorEntity>>() {
						}) {

					@Override
					public void onSuccess(int statusCode, List<Header> headers,
							PaginationEntity<HisDoctorEntity> retEntity) {
						// Clearing waits for a successful reply, so a failed reload keeps the rows
						// already shown.
						if (!isAddToLast) {
							docList.clear();
						}
						if (retEntity != null) {
							// currentPage takes the server's page number, so the next pull-up
							// builds on what came back rather than on tempPage.
							currentPage = retEntity.getPageNo();
							docList.addAll(retEntity.getList());
						}
						docAdapter.notifyDataSetChanged();

						// Only a fully empty list brings up the empty view and the dialog; an
						// extra page with no rows appended to existing ones shows neither.
						if (docList.isEmpty()) {
							realListView.setEmptyView(emptyView);
							showEmptyDialog();
						}
						listView.onRefreshComplete();
					}

					@Override
					public void onFailure(int statusCode, List<Header> headers,
							int errCode, String msg, Throwable t) {
						// 仅在错误码位于-10到10之间时提示消息
						if (errCode > -10 && errCode < 10) {
							// For instance, errCode 5 with a message gives a toast, while errCode
							// 10 or -10 is only logged.
							if (StrUtil.isNotEmpty(msg)) {
								Toast.makeText(mActivity, msg,
										Toast.LENGTH_LONG).show();
							}
						}
						LogUtil.e(DoctorTitleListFragment.class, msg);

						// Both callbacks and the early return above stop the refresh, so the pull
						// indicator is released on each finished path.
						listView.onRefreshComplete();
					}
				});

	}

	/**
	 * 显示内容响应结果为空显示对话框
	 */
	private void showEmptyDialog() {
		// With cancelable(false), the back key and outside taps cannot close the dialog; only the
		// confirm button dismisses it.
		new MaterialDialog.Builder(mActivity)
				.title(R.string.prompt_alert)
				.content(R.string.activity_doctor_list_empty_alert)
				.positiveText(R.string.action_confirm)
				.onPositive(new MaterialDialog.SingleButtonCallback() {
					@Override
					public void onClick(@NonNull MaterialDialog dialog,
							@NonNull DialogAction which) {
						dialog.dismiss();
					}
				}).cancelable(false).show();
	}

	/**
	 * The list is filled only by getDoctorList; this override ignores the entity it receives.
	 */
	@Override
	public <T> void setData(T entity) {

	}

}
