/*
 * Shows the user's favorited stores in a pull-to-refresh list filled page by page from the server.
 * onCreateView inflates and wires the layout once. The order is fixed: find the views, create the
 * list, then attach an adapter over that list and a two-way refresh listener. Resuming and pulling
 * down request page 1, while pulling up requests the page after currentPage. All of them go
 * through getStoreList, which calls the store base URL with a persistent cookie store. On success
 * the adapter's list is refilled in place; on failure the server message may be toasted. The
 * refresh animation is always ended.
 */
package com.neusoft.gopayyt.favorite.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import com.neusoft.gopayyt.core.net.cookie.PersistentCookieStore;
import com.neusoft.gopayyt.core.ui.activity.v4.SiFragment;
import com.neusoft.gopayyt.core.ui.view.pull2fresh.PullToRefreshBase;
import com.neusoft.gopayyt.core.ui.view.pull2fresh.PullToRefreshListView;
import com.neusoft.gopayyt.favorite.FavoriteActivity;
import com.neusoft.gopayyt.favorite.net.FavoriteNetOperate;
import com.neusoft.gopayyt.function.favorite.FavorStoreAdapter;
import com.neusoft.gopayyt.function.pagination.PaginationEntity;
import com.neusoft.gopayyt.function.storelist.data.StoreEntity;

import java.util.ArrayList;
import java.util.List;

import retrofit.client.Header;

/**
 *
 * 收藏栏---收藏商家list
 *
 */
public class FavStoreListFragment extends SiFragment {

	private Activity mActivity;

	private View mView;
	private PullToRefreshListView listView;
	private ListView realListView;
	private RelativeLayout emptyView;

	/**
	 * Base page number. getStoreList adds one to it when asked to load more.
	 */
	private int currentPage = 1;
	/**
	 * The adapter reads this same list. It is refilled in place and never replaced.
	 */
	private List<StoreEntity> storeList;
	private FavorStoreAdapter storeListAdapter;

	public static FavStoreListFragment create() {
		return new FavStoreListFragment();
	}

	public FavStoreListFragment() {
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		mActivity = getActivity();
		// Runs setup on the first call only. Later calls return the cached tree after detaching it
		// from any old parent.
		if (mView == null) {
			mView = inflater.inflate(R.layout.fragment_favorite_store, container, false);
			initView();
			initData();
			initEvent();
		}
		//缓存的rootView需要判断是否已经被加过parent， 如果有parent需要从parent删除，要不然会发生这个rootview已经有parent的错误。
		ViewGroup parent = (ViewGroup) mView.getParent();
		if (parent != null) {
			parent.removeView(mView);
		}
		return mView;
	}

	@Override
	protected void initView() {
		listView = (PullToRefreshListView) mView.findViewById(R.id.listView);
		realListView = listView.getRefreshableView();
		// Only top pulls are enabled, and scrolling stays possible during a refresh.
		listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		listView.setScrollingWhileRefreshingEnabled(true);
		emptyView = (RelativeLayout) mView.findViewById(R.id.emptyView);
	}

	@Override
	protected void initData() {
		storeList = new ArrayList<>();
	}

	@Override
	protected void initEvent() {
		// Not shown until an empty result is returned.
		emptyView.setVisibility(View.GONE);

		storeListAdapter = new FavorStoreAdapter(mActivity, storeList);
		listView.setAdapter(storeListAdapter);

		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Stamps the loading header with the moment of this pull before the request
				// starts.
				String updateTime = DateUtils.formatDateTime(mActivity, System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME
						| DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
				listView.getLoadingLayoutProxy().setLastUpdatedLabel(getString(R.string.pulltorefresh_last_refresh) + updateTime);

				// A pull-down always restarts from page 1.
				getStoreList(false);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				String updateTime = DateUtils.formatDateTime(mActivity, System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME
						| DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
				listView.getLoadingLayoutProxy().setLastUpdatedLabel(getString(R.string.pulltorefresh_last_refresh) + updateTime);

				// A pull-up asks getStoreList for the following page.
				getStoreList(true);
			}
		});

	}

	@Override
	public void onResume() {
		super.onResume();

		// Reloads the first page whenever the fragment becomes active again.
		getStoreList(false);
	}

	private void getStoreList(final boolean toLoadMore) {
		// Example: if currentPage is 1, loading more asks for page 2 and refreshing asks for page
		// 1.
		int pageIndex = toLoadMore ? currentPage + 1 : 1;

		PersistentCookieStore cookieStore = new PersistentCookieStore(mActivity);
		FavoriteNetOperate favoriteNetOperate = new NRestAdapter<>(mActivity, HttpHelper.loadStoreHttpUrl(mActivity), FavoriteNetOperate.class)
				.setCookie(cookieStore).create();
		// No request is made without a client, but the indicator is still cleared so the list does
		// not stay stuck refreshing.
		if (favoriteNetOperate == null) {
			listView.onRefreshComplete();
		} else {
			favoriteNetOperate.getShopList(Integer.toString(pageIndex), new NCallback<PaginationEntity<StoreEntity>>(mActivity, new TypeReference<PaginationEntity<StoreEntity>>() {}) {

				@Override
				public void onSuccess(int statusCode, List<Header> headerList, PaginationEntity<StoreEntity> paginationEntity) {
					// The returned page replaces what was displayed instead of being appended.
					storeList.clear();
					storeList.addAll(paginationEntity.getList());

					storeListAdapter.notifyDataSetChanged();

					if (storeList.isEmpty()) {
						// Attaching the empty view here lets the ListView show it while there are
						// no stores.
						realListView.setEmptyView(emptyView);
					}

					listView.onRefreshComplete();
				}

				@Override
				public void onFailure(int statusCode, List<Header> headerList, int rescode, String errorMsg, Throwable e) {

					// Only result codes -9 through 9 with a non-empty message are shown to the
					// user. Other codes are only logged.
					if (rescode > -10 && rescode < 10 && StrUtil.isNotEmpty(errorMsg)) {
						Toast.makeText(mActivity, errorMsg, Toast.LENGTH_LONG).show();
					}

					LogUtil.e(FavoriteActivity.class.getSimpleName(), errorMsg);

					listView.onRefreshComplete();
				}

			});
		}
	}

	@Override
	public <T> void setData(T obj) {

	}
}
