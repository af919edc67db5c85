/*
 * Lists the user's favorited hospitals in a pull-to-refresh list loaded from the server. The root
 * view is inflated once and cached. The setup runs in order: views first, then the backing list,
 * then the adapter and listener, since each step uses what the previous one created. getHosList
 * runs on every resume and every pull-down. It builds a REST client against the base URL with a
 * persistent cookie store, replaces the adapter's list contents on success, and on failure may
 * show the server message. Both outcomes, and a missing client, end the refresh animation.
 */
package com.neusoft.gopayyt.favorite.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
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
import com.neusoft.gopayyt.favorite.FavoriteListActivity;
import com.neusoft.gopayyt.favorite.net.FavoriteNetOperate;
import com.neusoft.gopayyt.function.hospitallist.HospitalListAdapter;
import com.neusoft.gopayyt.function.hospitallist.data.HisHospitalEntity;

import java.util.ArrayList;
import java.util.List;

import retrofit.client.Header;

/**
 *
 * 收藏栏---收藏医院list
 *
 */
public class FavHospitalListFragment extends SiFragment {

	private Activity mActivity;

	/**
	 * Cached root. A non-null value means the views and adapter already exist and setup is
	 * skipped.
	 */
	private View mView;
	private PullToRefreshListView listView;
	private ListView realListView;
	private RelativeLayout emptyView;

	/**
	 * Owned by hosListAdapter as well. Callbacks mutate it in place so the adapter's reference
	 * stays valid.
	 */
	private List<HisHospitalEntity> hosList;
	private HospitalListAdapter hosListAdapter;

	public static FavHospitalListFragment create() {
		return new FavHospitalListFragment();
	}

	public FavHospitalListFragment() {
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		mActivity = getActivity();
		// Setup runs only the first time a view is requested. Later calls reuse the inflated tree
		// and its loaded rows.
		if (mView == null) {
			mView = inflater.inflate(R.layout.fragment_favorite_hospital, container, false);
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
		listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		listView.setScrollingWhileRefreshingEnabled(true);
		emptyView = (RelativeLayout) mView.findViewById(R.id.emptyView);
	}

	@Override
	protected void initData() {
		hosList = new ArrayList<>();
	}

	@Override
	protected void initEvent() {
		// Hidden at start so the empty message does not flash before the first response arrives.
		emptyView.setVisibility(View.GONE);

		// Wraps hosList directly, so notifyDataSetChanged is enough after the list changes.
		hosListAdapter = new HospitalListAdapter(mActivity, hosList, HospitalListAdapter.ClickType.Hospital, true);
		listView.setAdapter(hosListAdapter);

		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				getHosList();
			}
		});

	}

	@Override
	public void onResume() {
		super.onResume();

		// Fetches on every resume, so removals made elsewhere disappear when the user comes back.
		getHosList();
	}

	private void getHosList() {

		PersistentCookieStore cookieStore = new PersistentCookieStore(mActivity);
		FavoriteNetOperate favoriteNetOperate = new NRestAdapter<>(mActivity, HttpHelper.loadBaseHttpUrl(mActivity), FavoriteNetOperate.class)
				.setCookie(cookieStore).create();
		// Without a client there is nothing to wait for, so the pull indicator is released at
		// once.
		if (favoriteNetOperate == null) {
			listView.onRefreshComplete();
		} else {
			favoriteNetOperate.getHosList(new NCallback<List<HisHospitalEntity>>(mActivity, new TypeReference<List<HisHospitalEntity>>() {}) {

				@Override
				public void onSuccess(int statusCode, List<Header> headerList, List<HisHospitalEntity> list) {
					hosList.clear();
					hosList.addAll(list);

					hosListAdapter.notifyDataSetChanged();

					// The empty view is attached only after a response with no hospitals. It does
					// not appear during loading or after a failure.
					if (hosList.isEmpty()) {
						realListView.setEmptyView(emptyView);
					}

					listView.onRefreshComplete();
				}

				@Override
				public void onFailure(int statusCode, List<Header> headerList, int rescode, String errorMsg, Throwable e) {

					// Toasts only for result codes strictly between -10 and 10 whose message is
					// non-empty. Any other failure is only logged.
					if (rescode > -10 && rescode < 10 && StrUtil.isNotEmpty(errorMsg)) {
						Toast.makeText(mActivity, errorMsg, Toast.LENGTH_LONG).show();
					}

					LogUtil.e(FavoriteListActivity.class.getSimpleName(), errorMsg);

					listView.onRefreshComplete();
				}

			});
		}
	}

	@Override
	public <T> void setData(T obj) {

	}
}
