/*
 * Shows the user's favorited products in a pull-to-refresh list fed by a paged server request. The
 * root view and its adapter are created once in onCreateView and reused afterwards. getProductList
 * is reached from onResume and from both pull callbacks of a two-way refresh listener. A flag
 * decides whether it asks for page 1 or the page after currentPage. Requests go to the store base
 * URL with a persistent cookie store. A successful response replaces the adapter's list with that
 * page's items, and every path stops the refresh indicator.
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
import com.neusoft.gopayyt.function.druglist.data.VProductListFilterEntity;
import com.neusoft.gopayyt.function.favorite.FavorProductAdapter;
import com.neusoft.gopayyt.function.pagination.PaginationEntity;

import java.util.ArrayList;
import java.util.List;

import retrofit.client.Header;

/**
 *
 * 收藏栏---收藏产品list
 *
 */
public class FavProductListFragment extends SiFragment {

	private Activity mActivity;

	private View mView;
	private PullToRefreshListView listView;
	private ListView realListView;
	private RelativeLayout emptyView;

	/**
	 * Starting page number. A load-more request asks for this value plus one.
	 */
	private int currentPage = 1;
	/**
	 * Shared with productListAdapter and updated only through clear and addAll, so the adapter
	 * never holds a stale list.
	 */
	private List<VProductListFilterEntity> productList;
	private FavorProductAdapter productListAdapter;
	private View.OnLongClickListener deleteLongClickListener;

	public static FavProductListFragment create() {
		return new FavProductListFragment();
	}

	public FavProductListFragment() {
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		mActivity = getActivity();

		// Inflation and wiring happen only on the first call. The cached view keeps its rows when
		// the fragment's view is recreated.
		if (mView == null) {
			mView = inflater.inflate(R.layout.fragment_favorite_product, container, false);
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
		// The mode allows pulling only from the top, although the listener below also defines a
		// pull-up callback.
		listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		listView.setScrollingWhileRefreshingEnabled(true);
		emptyView = (RelativeLayout) mView.findViewById(R.id.emptyView);
	}

	@Override
	protected void initData() {
		productList = new ArrayList<>();
	}

	@Override
	protected void initEvent() {
		// Kept hidden until a response comes back with no products.
		emptyView.setVisibility(View.GONE);

		productListAdapter = new FavorProductAdapter(mActivity, productList);
		listView.setAdapter(productListAdapter);

		// OnRefreshListener2 gives separate callbacks for pulling down and pulling up, unlike the
		// single callback used by the doctor and hospital lists.
		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Records when the pull happened as an abbreviated date and time. It is shown as
				// the "last updated" text on the loading header.
				String updateTime = DateUtils.formatDateTime(mActivity, System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME
						| DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
				listView.getLoadingLayoutProxy().setLastUpdatedLabel(getString(R.string.pulltorefresh_last_refresh) + updateTime);

				// false means start again from page 1.
				getProductList(false);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				String updateTime = DateUtils.formatDateTime(mActivity, System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME
						| DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
				listView.getLoadingLayoutProxy().setLastUpdatedLabel(getString(R.string.pulltorefresh_last_refresh) + updateTime);

				// true makes getProductList request the next page.
				getProductList(true);
			}
		});

	}

	@Override
	public void onResume() {
		super.onResume();

		// Each resume reloads the first page.
		getProductList(false);
	}

	private void getProductList(final boolean toLoadMore) {
		// Example: with currentPage at 1, a load-more request sends "2" and a refresh sends "1".
		// The value is passed as a string because getProductList takes a string.
		int pageIndex = toLoadMore ? currentPage + 1 : 1;

		PersistentCookieStore cookieStore = new PersistentCookieStore(mActivity);
		FavoriteNetOperate favoriteNetOperate = new NRestAdapter<>(mActivity, HttpHelper.loadStoreHttpUrl(mActivity), FavoriteNetOperate.class)
				.setCookie(cookieStore).create();
		if (favoriteNetOperate == null) {
			listView.onRefreshComplete();
		} else {
			favoriteNetOperate.getProductList(Integer.toString(pageIndex),
					new NCallback<PaginationEntity<VProductListFilterEntity>>(mActivity, new TypeReference<PaginationEntity<VProductListFilterEntity>>() {}) {

						@Override
						public void onSuccess(int statusCode, List<Header> headerList, PaginationEntity<VProductListFilterEntity> paginationEntity) {
							// The page's items replace everything shown, whichever page was
							// requested.
							productList.clear();
							productList.addAll(paginationEntity.getList());

							productListAdapter.notifyDataSetChanged();

							// The empty view is attached only when this page brings no products.
							// The ListView then displays it while the adapter stays empty.
							if (productList.isEmpty()) {
								realListView.setEmptyView(emptyView);
							}

							listView.onRefreshComplete();
						}

						@Override
						public void onFailure(int statusCode, List<Header> headerList, int rescode, String errorMsg, Throwable e) {

							// Codes from -9 to 9 with a non-empty message reach the user as a
							// toast, and every failure is logged.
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
