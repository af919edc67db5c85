/*
 * Shows the coupons a store offers and lets the user claim one. onCreate reads the store id from
 * the intent, binds the pull-to-refresh list to an adapter built over couponsList, then fetches,
 * and each pull-down fetches again and replaces the list contents. Tapping an item whose status is
 * 1 sends a bind request; on success the matching entry is set to status 2 and redrawn, and on
 * failure the whole list is reloaded. Both requests build a fresh NRestAdapter with persisted
 * cookies, and every outcome, including a null service, ends the refresh indicator.
 */
package com.neusoft.gopayyt.store.coupon;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.format.DateUtils;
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
import com.neusoft.gopayyt.core.net.cookie.PersistentCookieStore;
import com.neusoft.gopayyt.core.ui.activity.SiActivity;
import com.neusoft.gopayyt.core.ui.view.pull2fresh.PullToRefreshBase;
import com.neusoft.gopayyt.core.ui.view.pull2fresh.PullToRefreshListView;
import com.neusoft.gopayyt.function.actionbar.SiActionBar;
import com.neusoft.gopayyt.function.coupon.CouponGetListAdapter;
import com.neusoft.gopayyt.function.coupon.data.CouponEntity;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

import java.util.ArrayList;
import java.util.List;

import retrofit.client.Header;

/**
 * 获取优惠券
 */
public class GetCouponsActivity extends SiActivity {

	private PullToRefreshListView couponsListView;
	private ListView realListView;
	private TextView textViewCouponslistEmpty;
	private CouponGetListAdapter mCouponsAdapter;
	/**
	 * Created in initData and handed to the adapter in initEvent; fetches clear and refill this
	 * same instance instead of replacing it.
	 */
	private List<CouponEntity> couponsList;
	/**
	 * Read from the "storeid" extra and sent with every coupon fetch.
	 */
	private String storeId;
	/**
	 * Shown only while a bind request is running.
	 */
	private DrugLoadingDialog loadingDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_coupon_getcoupons);
		// Order matters: initView finds the views that initEvent uses, and initData creates
		// couponsList before initEvent passes it to the adapter; the first fetch runs last.
		initView();
		initData();
		initEvent();
		fetchCouponsByStoreId();
	}

	@Override
	protected void initView() {
		couponsListView = (PullToRefreshListView) findViewById(R.id.couponsListView);
		// Only pull-down refresh is enabled, so the empty onPullUpToRefresh below is never needed.
		couponsListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		couponsListView.setScrollingWhileRefreshingEnabled(true);
		realListView = couponsListView.getRefreshableView();
		textViewCouponslistEmpty = (TextView) findViewById(R.id.textViewCouponslistEmpty);
		// Created once here and reused by every getCoupon call.
		loadingDialog = DrugLoadingDialog.createProgrssDialog(this);
	}

	@Override
	protected void initData() {
		getIntentData();
		SiActionBar.getTitleAndBackActionBar(getSupportActionBar(), new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The back button reports RESULT_CANCELED to the caller before closing.
				GetCouponsActivity.this.setResult(Activity.RESULT_CANCELED);
				GetCouponsActivity.this.finish();
			}
		}, getResources().getString(R.string.activity_coupon_getcoupons_title));
		couponsList = new ArrayList<CouponEntity>();
	}

	@Override
	protected void initEvent() {
		// Hidden at start; it only appears after a successful fetch returns no coupons and it is
		// set as the list's empty view.
		textViewCouponslistEmpty.setVisibility(View.GONE);
		mCouponsAdapter = new CouponGetListAdapter(this, couponsList);
		couponsListView.setAdapter(mCouponsAdapter);
		couponsListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Builds a short date-and-time label for the current moment and shows it as the
				// last-updated text before reloading.
				String label = DateUtils.formatDateTime(getApplicationContext(), System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
				couponsListView.getLoadingLayoutProxy().setLastUpdatedLabel(
						getString(R.string.pulltorefresh_last_refresh) + label);
				fetchCouponsByStoreId();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
			}
		});
		// The two true flags pause image loading while the list scrolls and while it flings.
		realListView.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), true, true));
		couponsListView.setOnItemClickListener(itemClickLisener);
	}

	/**
	 * A missing or empty "storeid" extra closes the screen with RESULT_CANCELED.
	 */
	private void getIntentData() {
		Intent intent = getIntent();
		if (intent == null) {
			setResult(Activity.RESULT_CANCELED);
			finish();
		}
		storeId = intent.getStringExtra("storeid");
		if (StrUtil.isEmpty(storeId)) {
			setResult(Activity.RESULT_CANCELED);
			finish();
		}
	}

	AdapterView.OnItemClickListener itemClickLisener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// 列表带有下拉刷新头部，位置需减一
			final CouponEntity item = (CouponEntity) mCouponsAdapter.getItem(position - 1);
			// Only status 1 triggers a claim; other status values are ignored.
			switch (item.getStatus()) {
				case 1 :
					getCoupon(item.getId());
					break;
			}
		}
	};

	private void fetchCouponsByStoreId() {
		PersistentCookieStore cookieStore = new PersistentCookieStore(this);
		CouponNetOperate merStoreNetOperate = new NRestAdapter<CouponNetOperate>(this,
				HttpHelper.loadStoreHttpUrl(this), CouponNetOperate.class).setCookie(cookieStore).create();
		// If create() gives no service, the refresh indicator is still stopped so a pull-down does
		// not spin forever.
		if (merStoreNetOperate == null) {
			couponsListView.onRefreshComplete();
			return;
		}

		merStoreNetOperate.getMerchantCoupon(storeId,
				new NCallback<List<CouponEntity>>(this, new TypeReference<List<CouponEntity>>() {
				}) {

					@Override
					public void onSuccess(int responseCode, List<Header> headers, List<CouponEntity> result) {
						// A null result keeps the old entries but still redraws and ends the
						// refresh.
						if (result != null) {
							couponsList.clear();
							couponsList.addAll(result);
						}
						mCouponsAdapter.notifyDataSetChanged();
						if (couponsList.isEmpty())
							realListView.setEmptyView(textViewCouponslistEmpty);
						couponsListView.onRefreshComplete();
					}

					@Override
					public void onFailure(int responseCode, List<Header> headers, int code, String response,
							Throwable error) {
						// The server message is shown only for codes from -9 to 9 with a non-empty
						// text; for example, code 0 with "expired" shows a toast, while code 404
						// only logs.
						if (code > -10 && code < 10 && StrUtil.isNotEmpty(response))
							Toast.makeText(GetCouponsActivity.this, response, Toast.LENGTH_LONG).show();
						LogUtil.e(GetCouponsActivity.class, response);
						couponsListView.onRefreshComplete();
					}
				});
	}

	/**
	 * Claims one coupon by id and marks it as taken locally, so the list does not need to be
	 * fetched again after a success.
	 */
	private void getCoupon(final Long couponId) {
		PersistentCookieStore cookieStore = new PersistentCookieStore(this);
		CouponNetOperate merStoreNetOperate = new NRestAdapter<CouponNetOperate>(this,
				HttpHelper.loadStoreHttpUrl(this), CouponNetOperate.class).setCookie(cookieStore).create();
		if (merStoreNetOperate == null) {
			couponsListView.onRefreshComplete();
			return;
		}
		// Checked first so a second tap during a running request does not show the dialog twice.
		if (loadingDialog != null && !loadingDialog.isShow())
			loadingDialog.showLoading(null);
		merStoreNetOperate.bindCoupon(couponId, new NCallback<Boolean>(this, new TypeReference<Boolean>() {
		}) {

			@Override
			public void onSuccess(int responseCode, List<Header> headers, Boolean result) {
				// Only Boolean.TRUE counts as success; null or false skips both the status change
				// and the success toast.
				if (result != null && result) {
					// 修改对应的优惠券状态
					final int length = couponsList.size();
					for (int i = 0; i < length; i++) {
						CouponEntity item = (CouponEntity) mCouponsAdapter.getItem(i);
						// Uses equals because the ids are boxed Long values; the scan stops at the
						// first match.
						if (couponId.equals(item.getId())) {
							item.setStatus(2);
							couponsList.set(i, item);
							break;
						}
					}
				}
				mCouponsAdapter.notifyDataSetChanged();
				couponsListView.onRefreshComplete();
				if (loadingDialog != null && loadingDialog.isShow())
					loadingDialog.hideLoading();
				if (result != null && result)
					Toast.makeText(GetCouponsActivity.this, R.string.activity_coupon_getcoupons_success, Toast.LENGTH_LONG)
							.show();
			}

			@Override
			public void onFailure(int responseCode, List<Header> headers, int code, String response, Throwable error) {
				if (code > -10 && code < 10 && StrUtil.isNotEmpty(response))
					Toast.makeText(GetCouponsActivity.this, response, Toast.LENGTH_LONG).show();
				couponsListView.onRefreshComplete();
				if (loadingDialog != null && loadingDialog.isShow())
					loadingDialog.hideLoading();
				LogUtil.e(GetCouponsActivity.class, response);
				// After a failed claim the list is reloaded so the statuses shown match the
				// server.
				fetchCouponsByStoreId();
			}
		});
	}
}
