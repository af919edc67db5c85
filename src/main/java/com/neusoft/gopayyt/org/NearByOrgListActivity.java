/*
 * Lists nearby institutions that the caller supplies in its intent, and can load more pages from
 * the NearbyUnify search when the caller allows searching. getIntentData reads the paging flag,
 * location, page, type filter, keyword and the initial list, and initData builds OrgListAdapter
 * around that list and the shared handler. A tapped row reaches the handler as message what == 1
 * with a serializable "data" entry. The activity then returns it under "result" with RESULT_OK.
 * The onCreate order matters: the handler must exist before the adapter is built, and the views
 * before they are configured.
 */
package com.neusoft.gopayyt.org;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Toast;

import com.aspsine.swipetoloadlayout.OnLoadMoreListener;
import com.aspsine.swipetoloadlayout.SwipeToLoadLayout;
import com.fasterxml.jackson.core.type.TypeReference;
import com.neusoft.gopayyt.R;
import com.neusoft.gopayyt.base.http.HttpHelper;
import com.neusoft.gopayyt.base.lbs.data.NLatLng;
import com.neusoft.gopayyt.base.net.NCallback;
import com.neusoft.gopayyt.base.net.NRestAdapter;
import com.neusoft.gopayyt.base.utils.LogUtil;
import com.neusoft.gopayyt.base.utils.StrUtil;
import com.neusoft.gopayyt.city.utils.CityUtils;
import com.neusoft.gopayyt.core.ui.activity.v4.SiFragmentActivity;
import com.neusoft.gopayyt.doctor.fragment.DoctorTitleListFragment;
import com.neusoft.gopayyt.function.actionbar.SiActionBar;
import com.neusoft.gopayyt.function.pagination.PaginationEntity;
import com.neusoft.gopayyt.org.NearByOrgMapActivity.NearbyUnify;
import com.neusoft.gopayyt.org.adapter.OrgListAdapter;
import com.neusoft.gopayyt.org.data.InstitutionDTO;

import java.util.ArrayList;
import java.util.List;

import retrofit.client.Header;

/**
 * 附近机构列表
 * 
 */
public class NearByOrgListActivity extends SiFragmentActivity {

	private RecyclerView recyclerView;
	private LinearLayoutManager linearLayoutManager;
	private OrgListAdapter orgListAdapter;
	private SwipeToLoadLayout swipeLoadView;

	private Handler handler;

	/**
	 * doSearch changes this list in place and then calls notifyDataSetChanged.
	 */
	private ArrayList<InstitutionDTO> orgList;
	/**
	 * From the "isSearch" extra. Load-more is enabled, and its listener registered, only when this
	 * is true.
	 */
	private boolean canPage;
	private NLatLng myLocation;
	/**
	 * Last page loaded. Load-more asks for currentPage + 1, and a successful response replaces
	 * this value with the server's pageNo.
	 */
	private int currentPage = 1;
	// 机构类型
	private String orgtype = "全部";
	/**
	 * These defaults are overwritten by the "orgtype" and "keyword" extras, and Bundle.getString
	 * gives null for a missing key.
	 */
	private String keyword = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_org_nearby_list);
		// The handler is created first because initData passes it to OrgListAdapter.
		initHandler();
		initView();
		initData();
		initEvent();
	}

	@Override
	protected void initView() {
		swipeLoadView = (SwipeToLoadLayout) findViewById(R.id.swipeLoadView);
		recyclerView = (RecyclerView) findViewById(R.id.swipe_target);
	}

	@Override
	protected void initData() {
		getIntentData();
		// ActionBar
		SiActionBar.getTitleAndBackActionBar(this.getSupportActionBar(),
				new OnClickListener() {
					@Override
					public void onClick(View arg0) {
						NearByOrgListActivity.this.onBackPressed();
					}
				}, getString(R.string.activity_org_nearby_list_title));

		// Falls back to an empty list when the intent supplied none.
		if (orgList == null) {
			orgList = new ArrayList<>();
		}
		linearLayoutManager = new LinearLayoutManager(this);
		orgListAdapter = new OrgListAdapter(this, orgList, handler);

		recyclerView.setLayoutManager(linearLayoutManager);
		recyclerView.setAdapter(orgListAdapter);
		recyclerView.setHasFixedSize(false);
		// 结束加载更多状态
		swipeLoadView.setLoadingMore(false);
		// 关闭下拉刷新
		swipeLoadView.setRefreshEnabled(false);
		// 可分页时开启上拉加载更多
		swipeLoadView.setLoadMoreEnabled(canPage);

	}

	@Override
	protected void initEvent() {
		// The listener is attached only when paging is allowed, matching the load-more flag set in
		// initData.
		if (canPage) {
			swipeLoadView.setOnLoadMoreListener(new OnLoadMoreListener() {

				@Override
				public void onLoadMore() {
					doSearch(true);
				}
			});
		}

	}

	private void initHandler() {
		// The no-argument Handler binds to the looper of the thread that runs onCreate, so
		// row-click messages are handled on the main thread.
		handler = new Handler() {
			@Override
			public void handleMessage(android.os.Message msg) {
				super.handleMessage(msg);
				// 点击列表回调
				if (msg.what == 1) {

					Bundle bundle = msg.getData();
					InstitutionDTO institutionDTO = (InstitutionDTO) bundle
							.getSerializable("data");
					if (institutionDTO != null) {
						Intent intent = new Intent();
						intent.putExtra("result", institutionDTO);
						setResult(RESULT_OK, intent);
						NearByOrgListActivity.this.finish();
					}
				}
			}
		};
	}

	/**
	 * 获取数据
	 */
	private void getIntentData() {
		Intent intent = getIntent();
		if (intent == null) {
			return;
		}
		Bundle bundle = intent.getExtras();
		canPage = bundle.getBoolean("isSearch", false);
		myLocation = (NLatLng) bundle.getParcelable("location");
		currentPage = bundle.getInt("currentPage", 1);
		orgtype = bundle.getString("orgtype");
		keyword = bundle.getString("keyword");

		orgList = (ArrayList<InstitutionDTO>) intent
				.getSerializableExtra("list");
		// With nothing to show, the activity closes itself.
		if (orgList == null || orgList.size() == 0) {
			this.finish();
		}

	}

	private void doSearch(final boolean isAddToLast) {
		// A fresh search starts at page 1. Appending asks for the next page, so currentPage 3
		// requests page 4.
		int page = 1;
		if (isAddToLast) {
			page = currentPage + 1;
		}
		NearbyUnify nearbyUnify = new NRestAdapter<NearbyUnify>(this,
				HttpHelper.loadBaseHttpUrl(this), NearbyUnify.class).create();
		// Both early returns happen before the loading indicator is switched on, so it is never
		// left spinning.
		if (nearbyUnify == null) {
			return;
		}
		if (myLocation == null) {
			return;
		}

		// The location is sent as "longitude,latitude". For example, longitude 116.4 and latitude
		// 39.9 give "116.4,39.9".
		String localStr = String.valueOf(myLocation.getLongitude()) + ","
				+ String.valueOf(myLocation.getLatitude());
		swipeLoadView.setLoadingMore(true);
		nearbyUnify.search(CityUtils.getCityId(this), localStr, orgtype, page,
				keyword,
				new NCallback<PaginationEntity<InstitutionDTO>>(this,
						new TypeReference<PaginationEntity<InstitutionDTO>>() {
						}) {

					@Override
					public void onSuccess(int status, List<Header> headers,
							PaginationEntity<InstitutionDTO> t) {
						// An empty or null page leaves the list and currentPage unchanged, so the
						// next pull-up requests the same page again.
						if (t != null&&t.getList().size()>0) {
							// A fresh search replaces the list, while load-more appends to it.
							if (!isAddToLast) {
								orgList.clear();
							}
							currentPage = t.getPageNo();
							orgList.addAll(t.getList());
							orgListAdapter.notifyDataSetChanged();
						}
						swipeLoadView.setLoadingMore(false);
					}

					@Override
					public void onFailure(int status, List<Header> headers,
							int code, String msg, Throwable throwable) {
						// Only codes strictly between -10 and 10 with a non-empty message show a
						// toast. For example, code 5 shows one and code 404 does not, but every
						// failure is logged.
						if (code > -10 && code < 10) {
							if (StrUtil.isNotEmpty(msg)) {
								Toast.makeText(NearByOrgListActivity.this, msg,
										Toast.LENGTH_LONG).show();
							}
						}
						LogUtil.e(DoctorTitleListFragment.class, msg);
						// Success and failure both end the loading state, so the layout accepts
						// the next pull-up.
						swipeLoadView.setLoadingMore(false);
					}
				});
	}

}
