/*
 * Shows a paged, pull-to-refresh list of departments from a department-type search, optionally
 * narrowed by a keyword from the launching intent, and opens a doctor list for a tapped row.
 * onCreate sets up the views, builds the FilterDTO and the listeners, then calls
 * getDeptList(false) for the first page. Pulling down reloads page 1 and replaces deptList, and
 * pulling up asks for the page after currentPage and appends it. deptList is shared with the
 * adapter, so every change to it is followed by notifyDataSetChanged. Every request path ends with
 * onRefreshComplete so the refresh indicator stops.
 */
package com.neusoft.gopayyt.department;

import android.content.Intent;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.fasterxml.jackson.core.type.TypeReference;
import com.neusoft.gopayyt.R;
import com.neusoft.gopayyt.base.http.HttpHelper;
import com.neusoft.gopayyt.base.net.NCallback;
import com.neusoft.gopayyt.base.net.NRestAdapter;
import com.neusoft.gopayyt.base.utils.LogUtil;
import com.neusoft.gopayyt.base.utils.StrUtil;
import com.neusoft.gopayyt.city.utils.CityUtils;
import com.neusoft.gopayyt.core.ui.activity.SiActivity;
import com.neusoft.gopayyt.core.ui.view.pull2fresh.PullToRefreshBase;
import com.neusoft.gopayyt.core.ui.view.pull2fresh.PullToRefreshListView;
import com.neusoft.gopayyt.doctor.DoctorListFilterActivity;
import com.neusoft.gopayyt.doctor.DoctorSearchListActivity;
import com.neusoft.gopayyt.function.actionbar.SiActionBar;
import com.neusoft.gopayyt.function.department.BaseDepartmentListAdapter;
import com.neusoft.gopayyt.function.department.data.BaseDeptEntity;
import com.neusoft.gopayyt.function.pagination.PaginationEntity;
import com.neusoft.gopayyt.function.search.data.FilterDTO;
import com.neusoft.gopayyt.function.search.data.SResultDTO;

import java.util.ArrayList;
import java.util.List;

import retrofit.client.Header;
import retrofit.http.Body;
import retrofit.http.POST;
import retrofit.http.Path;

/**
 * 基础科室列表
 * 
 */
@SuppressWarnings("unchecked")
public class BaseDepartmentActivity extends SiActivity {

	/** 关键字 **/
	public static final String INTENT_KEY_KEYWORDS = "keywords";

	/**
	 * 列表控件
	 */
	private PullToRefreshListView listView;
	/**
	 * The ListView inside the pull-to-refresh wrapper; the empty view is attached to this inner
	 * view, not to the wrapper.
	 */
	private ListView realListView;
	private RelativeLayout emptyView;

	/**
	 * Backing list handed to deptAdapter by reference; it is only changed in place and never
	 * reassigned, so the adapter keeps seeing the same list.
	 */
	private List<BaseDeptEntity> deptList;
	private BaseDepartmentListAdapter deptAdapter;

	/**
	 * 请求的页码，默认为1
	 */
	private int currentPage = 1;

	/**
	 * 搜索条件实体
	 */
	private FilterDTO filter;

	/**
	 * Search keyword from the intent; it stays null when there is no intent or no such extra.
	 */
	private String keywords;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_department_base_list);
		// initView must run before initEvent because deptList is created there and then given to
		// the adapter, and initData must build the filter before getDeptList uses it.
		initView();
		initData();
		initEvent();

		// The first load asks for page 1 and replaces the list.
		getDeptList(false);
	}

	@Override
	protected void initView() {
		listView = (PullToRefreshListView) findViewById(R.id.deptListView);
		emptyView = (RelativeLayout) findViewById(R.id.emptyView);

		// 设置容器属性
		listView.setMode(PullToRefreshBase.Mode.BOTH);
		// Lets the user keep scrolling the current rows while a refresh is running.
		listView.setScrollingWhileRefreshingEnabled(true);

		realListView = listView.getRefreshableView();

		// 初始化科室列表信息
		deptList = new ArrayList<BaseDeptEntity>();
	}

	@Override
	protected void initData() {
		// 获取Intent
		getIntentData();

		// 设置查询条件
		filter = new FilterDTO();
		// The same FilterDTO is reused by every request, so the search type and keyword set here
		// apply to all pages.
		filter.setSearchType(FilterDTO.SearchType.DEPT);
		filter.setKeyword(keywords);

		SiActionBar.getTitleAndBackActionBar(this.getSupportActionBar(),
				new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						onBackPressed();
					}

				}, getResources().getString(
						R.string.activity_dept_list_title_default));
	}

	@Override
	protected void initEvent() {
		// Hidden at start so it does not show before the first response; the success callback
		// attaches it once a load leaves the list empty.
		emptyView.setVisibility(View.GONE);

		deptAdapter = new BaseDepartmentListAdapter(this, deptList);
		listView.setAdapter(deptAdapter);

		// 设置容器滑动时候的监听事件
		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				// 向下拉刷新
				String label = DateUtils.formatDateTime(
						getApplicationContext(), System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME
								| DateUtils.FORMAT_SHOW_DATE
								| DateUtils.FORMAT_ABBREV_ALL);

				// Update the LastUpdatedLabel
				listView.getLoadingLayoutProxy().setLastUpdatedLabel(
						getString(R.string.pulltorefresh_last_refresh) + label);

				// Pull-down always goes back to page 1 and replaces the rows.
				getDeptList(false);
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				// 向上拉刷新
				String label = DateUtils.formatDateTime(
						getApplicationContext(), System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME
								| DateUtils.FORMAT_SHOW_DATE
								| DateUtils.FORMAT_ABBREV_ALL);

				// Update the LastUpdatedLabel
				listView.getLoadingLayoutProxy().setLastUpdatedLabel(
						getString(R.string.pulltorefresh_last_refresh) + label);

				// Pull-up fetches the next page and appends it to the current rows.
				getDeptList(true);
			}
		});

		// 设置条目点击事件
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// 发起Intent
				Intent intent = new Intent();
				intent.setClass(BaseDepartmentActivity.this,
						DoctorListFilterActivity.class);

				BaseDeptEntity dept = (BaseDeptEntity) listView
						.getRefreshableView().getAdapter().getItem(position);
				// Only the department id is passed on, under the key "deptid".
				intent.putExtra("deptid", dept.getId());

				startActivity(intent);
			}
		});
	}

	/**
	 * 获取科室列表
	 * 
	 * @param isAddToLast
	 */
	private void getDeptList(final boolean isAddToLast) {
		// 设置页码为当前页码
		int pageNo = 1;
		// pageNo stays 1 for a replace; for an append it is one past the last page the server
		// reported, e.g. currentPage 3 gives pageNo 4.
		if (isAddToLast) {
			pageNo = currentPage + 1;
		}

		// 获取服务地址
		FetchUnify unify = (FetchUnify) new NRestAdapter<>(this,
				HttpHelper.loadBaseHttpUrl(this), FetchUnify.class).create();
		// With no service proxy no request is sent, so the refresh indicator has to be stopped
		// here.
		if (unify == null) {
			listView.onRefreshComplete();
			return;
		}

		// 设置当前地区
		String cityId = CityUtils.getCityId(this);
		// The city is read on every call, so a city change since the last request applies to the
		// next page.
		filter.setCity(cityId);

		unify.search(pageNo, filter, new NCallback<SResultDTO>(this,
				new TypeReference<SResultDTO>() {
				}) {
			@Override
			public void onSuccess(int statusCode, List<Header> headers,
					SResultDTO result) {
				// The list is cleared only after a successful response, so a failed refresh leaves
				// the old rows on screen.
				if (!isAddToLast) {
					deptList.clear();
				}

				if (result != null) {
					PaginationEntity<BaseDeptEntity> pager = result.getDepts();
					if (pager != null) {
						// currentPage follows the page number in the response rather than pageNo,
						// so the next pull-up continues from the page the server actually
						// returned.
						currentPage = pager.getPageNo();
						deptList.addAll(pager.getList());
					}
				}

				deptAdapter.notifyDataSetChanged();

				// 设置空头
				if (deptList.isEmpty()) {
					realListView.setEmptyView(emptyView);
				}

				listView.onRefreshComplete();
			}

			@Override
			public void onFailure(int statusCode, List<Header> headers,
					int errorCode, String errorContent, Throwable t) {
				// 错误代码
				if (errorCode > -10 && errorCode < 10) {
					if (StrUtil.isNotEmpty(errorContent)) {
						Toast.makeText(BaseDepartmentActivity.this,
								errorContent, Toast.LENGTH_LONG).show();
					}
				}

				LogUtil.e(DoctorSearchListActivity.class, errorContent);

				listView.onRefreshComplete();
			}
		});
	}

	/**
	 * 获取Intent的数据
	 */
	private void getIntentData() {
		Intent intent = getIntent();
		// With no intent, keywords stays null and the filter carries a null keyword.
		if (intent == null) {
			return;
		}

		keywords = intent.getStringExtra(INTENT_KEY_KEYWORDS);
	}

	/**
	 * 数据抓取接口
	 * 
	 * 
	 */
	public interface FetchUnify {

		/**
		 * 根据搜索条件搜索结果.
		 */
		@POST("/search/v1.0/search/{pageno}.action")
		void search(@Path("pageno") int pageNo, @Body FilterDTO filter,
				NCallback<SResultDTO> callback);
	}
}
