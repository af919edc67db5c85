/*
 * Shows the user's favorited doctors or hospitals in two pull-to-refresh lists, only one of them
 * visible at a time, selected by tabPage. tabPage starts from the intent extra and changes with
 * the radio group, and each change calls updateData. updateData swaps visibility and refetches the
 * visible list. Both fetches build a cookie-backed REST client and show the shared loading dialog.
 * On success they replace the list contents and attach the shared empty view when nothing came
 * back. Both success and failure stop the pull indicator and hide the dialog.
 */
package com.neusoft.gopayyt.favorite;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.fasterxml.jackson.core.type.TypeReference;
import com.neusoft.gopayyt.R;
import com.neusoft.gopayyt.base.http.HttpHelper;
import com.neusoft.gopayyt.base.net.NCallback;
import com.neusoft.gopayyt.base.net.NRestAdapter;
import com.neusoft.gopayyt.base.ui.DrugLoadingDialog;
import com.neusoft.gopayyt.base.utils.LogUtil;
import com.neusoft.gopayyt.base.utils.StrUtil;
import com.neusoft.gopayyt.core.net.cookie.PersistentCookieStore;
import com.neusoft.gopayyt.core.ui.activity.SiActivity;
import com.neusoft.gopayyt.core.ui.view.pull2fresh.PullToRefreshBase;
import com.neusoft.gopayyt.core.ui.view.pull2fresh.PullToRefreshListView;
import com.neusoft.gopayyt.favorite.net.FavoriteNetOperate;
import com.neusoft.gopayyt.function.actionbar.SiActionBar;
import com.neusoft.gopayyt.function.doctor.DoctorListAdapter;
import com.neusoft.gopayyt.function.doctor.data.HisDoctorEntity;
import com.neusoft.gopayyt.function.hospitallist.HospitalListAdapter;
import com.neusoft.gopayyt.function.hospitallist.data.HisHospitalEntity;

import java.util.ArrayList;
import java.util.List;

import retrofit.client.Header;

public class FavoriteListActivity extends SiActivity {

	private RadioGroup radioGroupFavorite;// 已收藏的分栏标题
	private RadioGroup.OnCheckedChangeListener mOnCheckedChangeListener; // 监听radiogroup变化事件

	private PullToRefreshListView docListView;// 已收藏的医生列表
	private PullToRefreshListView hosListView;// 已收藏的医院列表
	private ListView realListViewDoc;
	private ListView realListViewHos;
	private RelativeLayout emptyView;// 列表空数据显示区域
	/**
	 * 0 selects doctors and 1 selects hospitals; any other value makes updateData do nothing.
	 */
	private int tabPage = 0;// 已收藏分组页面，0：医生，1：医院

	private DoctorListAdapter docListAdapter;
	private HospitalListAdapter hosListAdapter;
	private List<HisDoctorEntity> docList; // 医生列表
	private List<HisHospitalEntity> hosList;// 医院列表
	/**
	 * One dialog is shared by both fetches, so each checks isShow before showing or hiding it.
	 */
	private DrugLoadingDialog loadingDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_favorite_list);
		// Order matters: initData creates the lists that initEvent hands to the adapters, and
		// initEvent's first updateData needs the views found in initView.
		initView();
		initData();
		initEvent();
	}

	@Override
	protected void initView() {
		radioGroupFavorite = (RadioGroup) findViewById(R.id.radioGroupFavorite);
		docListView = (PullToRefreshListView) findViewById(R.id.docListView);
		// The inner ListView is kept because the empty view is attached to it, not to the
		// pull-to-refresh wrapper.
		realListViewDoc = docListView.getRefreshableView();
		// Refresh is triggered only by pulling down from the top; scrolling stays enabled while a
		// refresh runs.
		docListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		docListView.setScrollingWhileRefreshingEnabled(true);

		hosListView = (PullToRefreshListView) findViewById(R.id.hosListView);
		realListViewHos = hosListView.getRefreshableView();
		hosListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		hosListView.setScrollingWhileRefreshingEnabled(true);

		emptyView = (RelativeLayout) findViewById(R.id.emptyView);
		loadingDialog = DrugLoadingDialog.createProgrssDialog(this);
	}

	@Override
	protected void initData() {

		// Reads tabPage first, so the initial load in initEvent shows the tab requested by the
		// caller.
		getIntentData();
		SiActionBar.getTitleAndBackActionBar(getSupportActionBar(), new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				FavoriteListActivity.this.onBackPressed();
			}
		}, getResources().getString(R.string.favorite_title));

		docList = new ArrayList<HisDoctorEntity>();
		hosList = new ArrayList<HisHospitalEntity>();

		// Created here but attached to the radio group only in initEvent.
		mOnCheckedChangeListener = new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId) {
					// 医生
					case R.id.radioButtonDoctor:
						tabPage = 0;
						break;
					// 医院
					case R.id.radioButtonHospital:
						tabPage = 1;
						break;
				}

				// Every tab switch refetches the newly shown list from the server.
				updateData();
			}
		};

	}

	@Override
	protected void initEvent() {

		radioGroupFavorite.setOnCheckedChangeListener(mOnCheckedChangeListener);
		emptyView.setVisibility(View.GONE);

		// 医生列表
		docListAdapter = new DoctorListAdapter(this, docList, null);
		docListView.setAdapter(docListAdapter);
		docListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				getDocList();
			}
		});

		// 医院列表
		hosListAdapter = new HospitalListAdapter(this, hosList, HospitalListAdapter.ClickType.Hospital, true);
		hosListView.setAdapter(hosListAdapter);
		hosListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				getHosList();
			}
		});

		// Initial load for the tab taken from the intent.
		updateData();
	}

	private void getIntentData() {

		Intent intent = getIntent();

		// 获取上级页面intent数据
		if (intent != null)
			tabPage = intent.getIntExtra("tabPage", 0);
		else
			finish();
	}

	/**
	 * 根据当前tabPage更新列表显示
	 */
	private void updateData() {

		if (tabPage == 0) {
			// Detaching the shared empty view from the hidden list keeps that list from
			// controlling it; the fetch reattaches it to the visible list only when the result is
			// empty.
			realListViewHos.setEmptyView(null);
			emptyView.setVisibility(View.GONE);
			docListView.setVisibility(View.VISIBLE);
			hosListView.setVisibility(View.GONE);
			getDocList();

		} else if (tabPage == 1) {
			realListViewDoc.setEmptyView(null);
			emptyView.setVisibility(View.GONE);
			docListView.setVisibility(View.GONE);
			hosListView.setVisibility(View.VISIBLE);
			getHosList();
		}
	}

	/**
	 * 获得被收藏的医生列表
	 */
	private void getDocList() {

		PersistentCookieStore store = new PersistentCookieStore(FavoriteListActivity.this);
		FavoriteNetOperate operate = new NRestAdapter<FavoriteNetOperate>(
				this, HttpHelper.loadBaseHttpUrl(FavoriteListActivity.this),
				FavoriteNetOperate.class).setCookie(store).create();
		// Without a client no request is made, and the pull indicator is stopped so it does not
		// spin.
		if (operate == null)
			docListView.onRefreshComplete();
		else {

			if (loadingDialog != null && !loadingDialog.isShow())
				loadingDialog.showLoading(null);

			operate.getDocList(new NCallback<List<HisDoctorEntity>>(
					this, new TypeReference<List<HisDoctorEntity>>() {
			}) {
				@Override
				public void onSuccess(int statusCode, List<Header> headers,
									  List<HisDoctorEntity> arg2) {

					// Clearing and refilling keeps the same list instance the adapter holds, so
					// notifyDataSetChanged shows the new rows.
					docList.clear();
					docList.addAll(arg2);
					docListAdapter.notifyDataSetChanged();

					// With the empty view attached, the ListView shows emptyView in place of the
					// rows while the list has no items.
					if (docList.isEmpty()) {
						realListViewDoc.setEmptyView(emptyView);
					}

					docListView.onRefreshComplete();
					if (loadingDialog != null && loadingDialog.isShow())
						loadingDialog.hideLoading();
				}

				@Override
				public void onFailure(int statusCode, List<Header> headers,
									  int errorCode, String strMsg, Throwable arg4) {

					// As elsewhere, a toast is shown only for error codes -9 to 9 with a message;
					// the failure is always logged.
					if (errorCode > -10 && errorCode < 10 && StrUtil.isNotEmpty(strMsg))
						Toast.makeText(FavoriteListActivity.this, strMsg, Toast.LENGTH_LONG).show();

					LogUtil.e(FavoriteListActivity.class.getSimpleName(), strMsg);
					// Stopping the refresh on failure as well keeps the pull header from staying
					// in its loading state.
					docListView.onRefreshComplete();
					if (loadingDialog != null && loadingDialog.isShow())
						loadingDialog.hideLoading();
				}
			});
		}

	}

	/**
	 * 获得被收藏的医院列表
	 */
	private void getHosList() {

		PersistentCookieStore store = new PersistentCookieStore(FavoriteListActivity.this);
		FavoriteNetOperate operate = new NRestAdapter<FavoriteNetOperate>(
				this, HttpHelper.loadBaseHttpUrl(FavoriteListActivity.this),
				FavoriteNetOperate.class).setCookie(store).create();
		// Same flow as getDocList, applied to the hospital list, adapter and views.
		if (operate == null)
			hosListView.onRefreshComplete();
		else {

			if (loadingDialog != null && !loadingDialog.isShow())
				loadingDialog.showLoading(null);

			operate.getHosList(new NCallback<List<HisHospitalEntity>>(
					this, new TypeReference<List<HisHospitalEntity>>() {
			}) {
				@Override
				public void onSuccess(int statusCode, List<Header> headers,
									  List<HisHospitalEntity> arg2) {

					// The list instance is replaced in place for the same reason as in the doctor
					// fetch.
					hosList.clear();
					hosList.addAll(arg2);
					hosListAdapter.notifyDataSetChanged();

					if (hosList.isEmpty()) {
						realListViewHos.setEmptyView(emptyView);
					}

					hosListView.onRefreshComplete();
					if (loadingDialog != null && loadingDialog.isShow())
						loadingDialog.hideLoading();
				}

				@Override
				public void onFailure(int statusCode, List<Header> headers,
									  int errorCode, String strMsg, Throwable arg4) {

					if (errorCode > -10 && errorCode < 10 && StrUtil.isNotEmpty(strMsg))
						Toast.makeText(FavoriteListActivity.this, strMsg, Toast.LENGTH_LONG).show();

					LogUtil.e(FavoriteListActivity.class.getSimpleName(), strMsg);
					hosListView.onRefreshComplete();
					if (loadingDialog != null && loadingDialog.isShow())
						loadingDialog.hideLoading();
				}
			});
		}
	}
}
