/*
 * Shows the user's favorited doctors in a pull-to-refresh list filled from a server call.
 * onCreateView inflates the layout once, then runs initView, initData and initEvent in that order,
 * because initEvent wires the adapter to the list made in initData and attaches the listener to
 * the view found in initView. Each onResume and each pull-down calls getDocList. getDocList
 * refills the list the adapter already holds and then notifies the adapter. Every path through
 * getDocList ends with onRefreshComplete, so the refresh indicator always stops.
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
import com.neusoft.gopayyt.favorite.FavoriteActivity;
import com.neusoft.gopayyt.favorite.net.FavoriteNetOperate;
import com.neusoft.gopayyt.function.doctor.DoctorListAdapter;
import com.neusoft.gopayyt.function.doctor.data.HisDoctorEntity;

import java.util.ArrayList;
import java.util.List;

import retrofit.client.Header;

/**
 *
 * 收藏栏---收藏医生list
 *
 */
public class FavDoctorListFragment extends SiFragment {

	private Activity mActivity;

	/**
	 * Root view kept between onCreateView calls, so the list, adapter and listener are built only
	 * once per fragment instance.
	 */
	private View mView;
	private PullToRefreshListView listView;
	private ListView realListView;
	private RelativeLayout emptyView;

	/**
	 * The same instance is handed to docListAdapter. It is only cleared and refilled, never
	 * reassigned, so the adapter always sees the current data.
	 */
	private List<HisDoctorEntity> docList;
	private DoctorListAdapter docListAdapter;

	public static FavDoctorListFragment create() {
		return new FavDoctorListFragment();
	}

	public FavDoctorListFragment() {
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		mActivity = getActivity();
		if (mView == null) {
			mView = inflater.inflate(R.layout.fragment_favorite_doctor, container, false);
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
		// Only a pull down from the top triggers a refresh, and the list can still scroll while a
		// refresh runs.
		listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		listView.setScrollingWhileRefreshingEnabled(true);
		emptyView = (RelativeLayout) mView.findViewById(R.id.emptyView);
	}

	@Override
	protected void initData() {
		docList = new ArrayList<>();
	}

	@Override
	protected void initEvent() {
		// Stays hidden until a load returns no doctors. onSuccess then hands it to the ListView,
		// which shows it while the adapter is empty.
		emptyView.setVisibility(View.GONE);

		docListAdapter = new DoctorListAdapter(mActivity, docList, null);
		listView.setAdapter(docListAdapter);

		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				getDocList();
			}
		});

	}

	@Override
	public void onResume() {
		super.onResume();

		// Reloads every time the fragment resumes, not only on first display, so the list matches
		// the server on each return.
		getDocList();
	}

	private void getDocList() {

		PersistentCookieStore cookieStore = new PersistentCookieStore(mActivity);
		FavoriteNetOperate favoriteNetOperate = new NRestAdapter<>(mActivity, HttpHelper.loadBaseHttpUrl(mActivity), FavoriteNetOperate.class)
				.setCookie(cookieStore).create();
		// When no client is created, no request is sent and only the pull indicator is reset.
		if (favoriteNetOperate == null) {
			listView.onRefreshComplete();
		} else {
			favoriteNetOperate.getDocList(new NCallback<List<HisDoctorEntity>>(mActivity, new TypeReference<List<HisDoctorEntity>>() {}) {

				@Override
				public void onSuccess(int statusCode, List<Header> headerList, List<HisDoctorEntity> list) {
					// Replaces the old contents rather than appending to them, so an empty result
					// leaves the list empty.
					docList.clear();
					docList.addAll(list);

					docListAdapter.notifyDataSetChanged();

					if (docList.isEmpty()) {
						realListView.setEmptyView(emptyView);
					}

					listView.onRefreshComplete();
				}

				@Override
				public void onFailure(int statusCode, List<Header> headerList, int rescode, String errorMsg, Throwable e) {

					// A toast appears only for result codes from -9 to 9 with a non-empty message.
					// For example, rescode 3 with a message shows it, while rescode 10 is only
					// logged.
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
