/*
 * Shows the signed-in user's shopping cart in a pull-to-refresh list and keeps it in step with the
 * store server through REST calls built from the store base URL and a persistent cookie store.
 * Each fetch or upload replaces drugcartList with the server's items, sorts them by store and then
 * product id, asks for promotions of the enabled items, and refreshes the adapter and the total
 * price. The isEditMode flag decides which item flag counts as chosen (selected in edit mode,
 * check otherwise), what the bottom button does (delete rows locally or settle), and whether
 * updateTotalPrice sends changes to the server or only touches the local list. Settling needs a
 * chosen item, a network connection and chosen items from a single store; then the cart summary is
 * fetched and handed to the order setup screen. Every request that shows the loading dialog hides
 * it and ends the pull-to-refresh in both its success and failure callbacks.
 */
package com.neusoft.gopayyt.store.drugcart;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v7.app.ActionBar;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.fasterxml.jackson.core.type.TypeReference;
import com.neusoft.gopayyt.R;
import com.neusoft.gopayyt.base.http.HttpHelper;
import com.neusoft.gopayyt.base.net.NCallback;
import com.neusoft.gopayyt.base.net.NRestAdapter;
import com.neusoft.gopayyt.base.ui.DrugLoadingDialog;
import com.neusoft.gopayyt.base.utils.DateUtil;
import com.neusoft.gopayyt.base.utils.LogUtil;
import com.neusoft.gopayyt.base.utils.NetworkUtil;
import com.neusoft.gopayyt.base.utils.StrUtil;
import com.neusoft.gopayyt.city.utils.CityUtils;
import com.neusoft.gopayyt.core.helper.AppGlobalHelper;
import com.neusoft.gopayyt.core.net.cookie.PersistentCookieStore;
import com.neusoft.gopayyt.core.ui.activity.SiActivity;
import com.neusoft.gopayyt.core.ui.view.pull2fresh.PullToRefreshBase;
import com.neusoft.gopayyt.core.ui.view.pull2fresh.PullToRefreshListView;
import com.neusoft.gopayyt.function.account.LoginAgent;
import com.neusoft.gopayyt.function.account.LoginModel;
import com.neusoft.gopayyt.function.actionbar.SiActionBar;
import com.neusoft.gopayyt.function.drugcart.CartNeedLoginView;
import com.neusoft.gopayyt.function.drugcart.DrugcartListAdapter;
import com.neusoft.gopayyt.function.drugcart.data.CartItemData;
import com.neusoft.gopayyt.function.drugcart.data.CartProductListItem;
import com.neusoft.gopayyt.function.drugcart.data.CartViewData;
import com.neusoft.gopayyt.function.drugcart.data.UserCartListResponseData;
import com.neusoft.gopayyt.global.Constants;
import com.neusoft.gopayyt.store.order.OrderSetupActivity;
import com.neusoft.gopayyt.store.promotion.PromotionNetOperate;
import com.neusoft.gopayyt.store.promotion.data.ProductPromotionData;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import retrofit.client.Header;

/**
 * 购物车Activity
 *
 */
public class DrugCartActivity extends SiActivity {

	/**
	 * True while the cart is being edited; in that state row changes stay local until edit mode is
	 * left and the whole list is uploaded.
	 */
	private boolean isEditMode = false;
	
	private ActionBar actionbar;
	
	private PullToRefreshListView drugcartListView;
	private ListView realListView;
	private Button buttonEdit;
	private RelativeLayout emptyView;
	private RelativeLayout layoutTotalPrice;
	private TextView textViewTotalPrice;
	private TextView textViewSelectAll;
	private Button buttonSettle;
	private Button buttonGrab;
	private CartNeedLoginView cartNeedLoginView;
	
	private View.OnClickListener editOnClickListener;
	
	/**
	 * The single list instance shared with the adapter; callbacks clear and refill it in place
	 * instead of replacing it, so the adapter keeps seeing the same object.
	 */
	private List<CartProductListItem> drugcartList;
	/**
	 * Promotions for the enabled cart items, refilled by getPromotionList and also pushed to the
	 * adapter through setPromotionList.
	 */
	private List<ProductPromotionData> promotionList;
	private DrugcartListAdapter drugcartListAdapter;
	
	/**
	 * Shared by every request; showLD and hideLD check isShow so overlapping requests do not show
	 * or hide it twice.
	 */
	private DrugLoadingDialog loadingDialog;
	// 最近更新时间存储的键值
	public static final String DRUGCART_LAST_UPDATE = "DrugcartLastUpdate";

	/**
	 * When run, reloads the cart; getDrugcartlist itself returns early if no user is logged in.
	 */
	private LoginAgent loginAgent = new LoginAgent() {
		@Override
		public void execute() {
			// 获取列表
			getDrugcartlist();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 加载视图
		setContentView(R.layout.activity_drugcart);
		// initData must run before initEvent because the adapter is built from the lists that
		// initData creates, and initView must run first because initData uses the bound views.
		initView();
		initData();
		initEvent();
	}

	@Override
	protected void initView() {
		// 绑定PullToRefreshListView
		drugcartListView = (PullToRefreshListView) findViewById(R.id.drugcartListView);
		// The inner ListView is kept so the empty view can be attached and visible positions read
		// without going through the refresh wrapper.
		realListView = drugcartListView.getRefreshableView();
		// Only pulling down from the top triggers a refresh; scrolling stays enabled while a
		// refresh is in progress.
		drugcartListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		drugcartListView.setScrollingWhileRefreshingEnabled(true);
		// 绑定空列表提示布局
		emptyView = (RelativeLayout) findViewById(R.id.emptyView);
		// 绑定底部结算布局
		layoutTotalPrice = (RelativeLayout) findViewById(R.id.layoutTotalPrice);
		textViewTotalPrice = (TextView) findViewById(R.id.textViewTotalPrice);
		textViewSelectAll = (TextView) findViewById(R.id.textViewSelectAll);
		buttonSettle = (Button) findViewById(R.id.buttonSettle);
		buttonGrab = (Button) findViewById(R.id.buttonGrab);

		cartNeedLoginView = (CartNeedLoginView) findViewById(R.id.cartNeedLoginView);

		// 初始化加载对话框
		loadingDialog = DrugLoadingDialog.createProgrssDialog(this);
	}

	@Override
	protected void initData() {
		// Toggles edit mode; leaving edit mode passes true so switchEditMode uploads the locally
		// edited list after its delay.
		editOnClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Entering edit mode on an empty cart is ignored, while leaving edit mode is
				// always allowed.
				if (!isEditMode && drugcartList.isEmpty()) {
					return;
				}
				isEditMode = !isEditMode;
				switchEditMode(true);
			}
		};
		actionbar = SiActionBar.getCartEditActionBar(getSupportActionBar(),
				editOnClickListener, new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						onBackPressed();
					}
				},
				getResources().getString(R.string.actionbar_drugcart_edit),
				getResources().getString(R.string.actionbar_drugcart));
		// The edit button lives in the action bar's custom view, so it can only be looked up after
		// the action bar is built.
		buttonEdit = (Button) actionbar.getCustomView().findViewById(R.id.buttonRight);
		// isEditMode is still false here, so the button starts with the edit label.
		buttonEdit.setText(this.isEditMode ? getString(R.string.actionbar_drugcart_complete) : getString(R.string.actionbar_drugcart_edit));
		// 初始化drugcartList对象
		drugcartList = new ArrayList<CartProductListItem>();
		promotionList = new ArrayList<ProductPromotionData>();
		textViewSelectAll.setSelected(false);
		buttonGrab.setVisibility(View.GONE);
	}
	
	@Override
	protected void initEvent() {
		// Receives the same list objects this activity later clears and refills, plus the activity
		// itself so rows can call updateTotalPrice and the edit-mode methods.
		drugcartListAdapter = new DrugcartListAdapter(DrugCartActivity.this, drugcartList, promotionList, true, this);
		drugcartListView.setAdapter(drugcartListAdapter);

		drugcartListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// In edit mode the cart is not refetched, because getDrugcartlist would replace
				// the list and drop unsaved local deletions; the refresh indicator is closed after
				// 100 ms.
				if (isEditMode) {
					// 编辑模式不需网络刷新
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							drugcartListView.onRefreshComplete();
						}
					}, 100);
				}
				else {
					getDrugcartlist();
				}
			}
		});

		textViewSelectAll.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The new state is the inverse of the current one, so each tap flips between all
				// chosen and none chosen.
				boolean newValue = !(textViewSelectAll.isSelected());
				setSelectAll(newValue);
				// Sets the selected flag in edit mode or the check flag in normal mode on every
				// affected item, then syncs through updateTotalPrice.
				setSelectAllItem(newValue);
			}
		});

		buttonSettle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Stops with a toast when the cart is empty or nothing is chosen under the current
				// mode's flag.
				if (checkCartEmpty())
					return;
				if (isEditMode) {
					// 删除所有选中项
					for (Iterator<CartProductListItem> it = drugcartList.iterator(); it.hasNext();) {
						CartProductListItem item = it.next();
						if (item.isSelected()) {
							it.remove();
						}
					}
					drugcartListAdapter.notifyDataSetChangedAll();
				}
				else {
					// 判断网络，提示连接异常
					if (!NetworkUtil.isOpenNetwork(DrugCartActivity.this)) {
						Toast.makeText(DrugCartActivity.this, getResources().getString(R.string.error_network_error), Toast.LENGTH_LONG).show();
						return;
					}
					// All checked enabled items must share a store id before the cart summary is
					// requested.
					if (!checkOneStore()) {
						showOneStoreDialog();
					}
					else {
						viewCartData();
					}
				}
			}
		});

	}

	@Override
	public void onResume() {
		super.onResume();
		// Runs on every return to the screen, so the cart and the login-dependent views are
		// refreshed after a login elsewhere or an order.
		updateData();
	}

	/**
	 * Logged out, the login prompt replaces the cart and the edit button is hidden; logged in, the
	 * prompt is hidden and the cart is fetched.
	 */
	private void updateData() {
		if (LoginModel.hasLogin()) {
			if(this.cartNeedLoginView != null) {
				this.cartNeedLoginView.setVisibility(View.GONE);
			}
			if(this.buttonEdit != null) {
				this.buttonEdit.setVisibility(View.VISIBLE);
			}
			getDrugcartlist();
		} else {
			if(this.cartNeedLoginView != null) {
				this.cartNeedLoginView.setVisibility(View.VISIBLE);
			}
			if(this.buttonEdit != null) {
				this.buttonEdit.setVisibility(View.GONE);
			}
		}
	}

	
	/**
	 * 获取购物车列表
	 */
	private void getDrugcartlist() {
		
		// Guards every caller, including loginAgent, the pull-to-refresh and the delayed refetch
		// after leaving edit mode.
		if (!LoginModel.hasLogin()) {
			return;
		}
		
		LogUtil.d(DrugCartActivity.class.getSimpleName(), "getDrugcartlist()");
		
		// Each request builds its own adapter against the store base URL with the persistent
		// cookie store attached.
		PersistentCookieStore cookieStore = new PersistentCookieStore(this);
		NRestAdapter restAdapter = new NRestAdapter<DrugcartListOperation>(this,
				HttpHelper.loadStoreHttpUrl(this), DrugcartListOperation.class).setCookie(cookieStore);

		DrugcartListOperation drugcartListOperation = (DrugcartListOperation) restAdapter.create();
		// If no service proxy can be created, the pull-to-refresh is still closed so the spinner
		// does not stay visible.
		if (drugcartListOperation == null) {
			drugcartListView.onRefreshComplete();
			return;
		}
		this.showLD();
		drugcartListOperation.getList(CityUtils.getCityId(this), new NCallback<UserCartListResponseData>(this,
				UserCartListResponseData.class) {
			@Override
			public void onSuccess(int statusCode, List<Header> headerList, UserCartListResponseData responseData) {
				Date updateDate = responseData.getUpdateDate();
				// The list is cleared before the null check, so a response without a list leaves
				// the cart empty.
				drugcartList.clear();
				setLastUpdateDate(updateDate);
				if (responseData != null && responseData.getList() != null) {
					drugcartList.addAll(responseData.getList());
					// Sorted before the adapter is notified so rows of one store appear together.
					sortDrugcartList();
					// Fired asynchronously; its own callback updates promotionList and the adapter
					// later.
					getPromotionList();
					drugcartListAdapter.notifyDataSetChangedAll();
					if (drugcartList.isEmpty()) {
						// Attached only once the list is known to be empty, so the empty layout
						// does not show while the first request is still pending.
						realListView.setEmptyView(emptyView);
					}
				}
				// Called after the list is refilled because setTotalPrice shows zero whenever
				// drugcartList is empty, whatever price the server sends.
				setTotalPrice(responseData.getTotalPrice());
				drugcartListView.onRefreshComplete();
				hideLD();
			}

			@Override
			public void onFailure(int statusCode, List<Header> headerList, int failType, String responseString,
					Throwable error) {
				// Only failType values from -9 to 9 with a non-empty message show a toast; all
				// failures are logged and end the loading state.
				if (failType > -10 && failType < 10) {
					if (StrUtil.isNotEmpty(responseString)) {
						Toast.makeText(DrugCartActivity.this, responseString, Toast.LENGTH_LONG).show();
					}
				}
				LogUtil.e(DrugCartActivity.class.getSimpleName(), responseString);
				drugcartListView.onRefreshComplete();
				hideLD();
			}
		});
	}

	
	/**
	 * 操作购物车某元素
	 * 
	 * @param operate
	 */
	public void operDrugcartlist(final Constants.CartOperationType operate, CartProductListItem item) {
		
		LogUtil.d(DrugCartActivity.class.getSimpleName(), "operDrugcartlist(), operate = " + operate.toString());
		
		PersistentCookieStore cookieStore = new PersistentCookieStore(this);
		NRestAdapter restAdapter = new NRestAdapter<DrugcartListOperation>(this,
				HttpHelper.loadStoreHttpUrl(this), DrugcartListOperation.class).setCookie(cookieStore);

		DrugcartListOperation drugcartListOperation = (DrugcartListOperation) restAdapter.create();
		if (drugcartListOperation == null) {
			drugcartListView.onRefreshComplete();
			return;
		}
		this.showLD();
		// Sends one item, wrapped as CartItemData, together with the operation type and the
		// current city id.
		drugcartListOperation.operList(operate, CityUtils.getCityId(this),
				new CartItemData(item), new NCallback<UserCartListResponseData>(
						this, UserCartListResponseData.class) {
					@Override
					public void onSuccess(int statusCode, List<Header> headerList,
							UserCartListResponseData responseData) {
						// A delete changes the row set, so the whole list is refetched; other
						// operations only need the new total from the response.
						if (operate.equals(Constants.CartOperationType.delete)) {
							// 如果是删除操作，需要重新去获取列表
							getDrugcartlist();
						} else {
							setTotalPrice(responseData.getTotalPrice());
						}
						drugcartListAdapter.notifyDataSetChanged();
						drugcartListView.onRefreshComplete();
						hideLD();
					}

					@Override
					public void onFailure(int statusCode, List<Header> headerList, int failType,
							String responseString, Throwable error) {
						if (failType > -10 && failType < 10) {
							if (StrUtil.isNotEmpty(responseString)) {
								Toast.makeText(DrugCartActivity.this, responseString,
										Toast.LENGTH_LONG).show();
							}
						}
						LogUtil.e(DrugCartActivity.class.getSimpleName(), responseString);
						drugcartListView.onRefreshComplete();
						hideLD();
					}
				});
	}

	/**
	 * 批量操作购物车列表
	 * 
	 * @param operate
	 */
	public void operDrugcartlistBatch(final Constants.CartOperationType operate, List<CartProductListItem> cartList) {
		
		LogUtil.d(DrugCartActivity.class.getSimpleName(), "operDrugcartlistBatch(), operate = " + operate.toString());

		PersistentCookieStore cookieStore = new PersistentCookieStore(this);
		NRestAdapter restAdapter = new NRestAdapter<DrugcartListOperation>(this,
				HttpHelper.loadStoreHttpUrl(this), DrugcartListOperation.class).setCookie(cookieStore);

		DrugcartListOperation drugcartListOperation = (DrugcartListOperation) restAdapter.create();
		if (drugcartListOperation == null) {
			drugcartListView.onRefreshComplete();
			return;
		}
		this.showLD();
		// Only enabled items are sent; for example, with three items of which one is disabled, two
		// CartItemData entries go to the server.
		List<CartItemData> list_item = new ArrayList<CartItemData>();
		for (CartProductListItem item : cartList) {
			if (item.isAbled()) {
				list_item.add(new CartItemData(item));
			}
		}
		drugcartListOperation.operListBatch(operate,
				CityUtils.getCityId(this), list_item,
				new NCallback<UserCartListResponseData>(this,
						UserCartListResponseData.class) {
					@Override
					public void onSuccess(int statusCode, List<Header> headerList,
							UserCartListResponseData responseData) {
						// Same rule as the single-item path: a delete triggers a full refetch,
						// other operations only update the total.
						if (operate.equals(Constants.CartOperationType.delete)) {
							getDrugcartlist();
						} else {
							setTotalPrice(responseData.getTotalPrice());
						}
						drugcartListAdapter.notifyDataSetChangedAll();
						drugcartListView.onRefreshComplete();
						hideLD();
					}

					@Override
					public void onFailure(int statusCode, List<Header> headerList, int failType,
							String responseString, Throwable error) {
						if (failType > -10 && failType < 10) {
							if (StrUtil.isNotEmpty(responseString)) {
								Toast.makeText(DrugCartActivity.this, responseString, Toast.LENGTH_LONG).show();
							}
						}
						LogUtil.e(DrugCartActivity.class.getSimpleName(), responseString);
						drugcartListView.onRefreshComplete();
						hideLD();
					}
				});
	}
	

	/**
	 * 清空购物车
	 */
	private void clearDrugcartlist() {

		PersistentCookieStore cookieStore = new PersistentCookieStore(this);
		NRestAdapter restAdapter = new NRestAdapter<DrugcartListOperation>(this,
				HttpHelper.loadStoreHttpUrl(this), DrugcartListOperation.class).setCookie(cookieStore);

		DrugcartListOperation drugcartListOperation = (DrugcartListOperation) restAdapter.create();
		if (drugcartListOperation == null) {
			drugcartListView.onRefreshComplete();
			return;
		}
		this.showLD();
		drugcartListOperation.clearList(new NCallback<UserCartListResponseData>(this, UserCartListResponseData.class) {
			@Override
			public void onSuccess(int statusCode, List<Header> headerList, UserCartListResponseData responseData) {
				// Clears the local list without a refetch and shows the empty layout, then stores
				// the server's update date and total.
				if (drugcartList != null) {
					drugcartList.clear();
					drugcartListAdapter.notifyDataSetChangedAll();
					if (drugcartList.isEmpty()) {
						realListView.setEmptyView(emptyView);
					}
				}
				setLastUpdateDate(responseData.getUpdateDate());
				setTotalPrice(responseData.getTotalPrice());
				drugcartListView.onRefreshComplete();
				hideLD();
			}

			@Override
			public void onFailure(int statusCode, List<Header> headerList, int failType, String responseString,
					Throwable error) {
				if (failType > -10 && failType < 10) {
					if (StrUtil.isNotEmpty(responseString)) {
						Toast.makeText(DrugCartActivity.this, responseString, Toast.LENGTH_LONG).show();
					}
				}
				LogUtil.e(DrugCartActivity.class.getSimpleName(), responseString);
				drugcartListView.onRefreshComplete();
				hideLD();
			}
		});
	}

	/**
	 * 整个提交到购物车
	 */
	private void uploadDrugcartlist() {

		PersistentCookieStore cookieStore = new PersistentCookieStore(this);
		NRestAdapter restAdapter = new NRestAdapter<DrugcartListOperation>(this,
				HttpHelper.loadStoreHttpUrl(this), DrugcartListOperation.class).setCookie(cookieStore);
		
		DrugcartListOperation drugcartListOperation = (DrugcartListOperation) restAdapter.create();
		if (drugcartListOperation == null) {
			drugcartListView.onRefreshComplete();
			return;
		}
		this.showLD();
		List<CartItemData> list_item = new ArrayList<CartItemData>();
		// Every item is sent, disabled ones included, because this upload is the whole cart as
		// edited locally.
		for (CartProductListItem item : drugcartList) {
			list_item.add(new CartItemData(item));
		}

		drugcartListOperation.uploadList(CityUtils.getCityId(this),
				list_item, new NCallback<UserCartListResponseData>(this,
						UserCartListResponseData.class) {
					@Override
					public void onSuccess(int statusCode, List<Header> headerList,
							UserCartListResponseData responseData) {
						// The server's returned list replaces the local one and goes through the
						// same sort, promotion and notify steps as a normal fetch.
						if (responseData != null && responseData.getList() != null) {
							drugcartList.clear();
							drugcartList.addAll(responseData.getList());
							sortDrugcartList();
							getPromotionList();
							drugcartListAdapter.notifyDataSetChangedAll();
							if (drugcartList.isEmpty()) {
								realListView.setEmptyView(emptyView);
							}
						}
						setTotalPrice(responseData.getTotalPrice());
						setLastUpdateDate(responseData.getUpdateDate());
						drugcartListView.onRefreshComplete();
						hideLD();
					}

					@Override
					public void onFailure(int statusCode, List<Header> headerList, int failType,
							String responseString, Throwable error) {
						if (failType > -10 && failType < 10) {
							if (StrUtil.isNotEmpty(responseString)) {
								Toast.makeText(DrugCartActivity.this,
										responseString, Toast.LENGTH_LONG).show();
							}
						}
						LogUtil.e(DrugCartActivity.class.getSimpleName(), responseString);
						drugcartListView.onRefreshComplete();
						hideLD();
					}
				});
	}

	/**
	 * 获取可用购物车商品的所有促销信息，并保存到promotionList中
	 */
	private void getPromotionList() {
		// With no items there is nothing to look up, so no request is made and the old promotions
		// stay.
		if (drugcartList.isEmpty()) {
			return;
		}
		// Builds a comma-separated id list of enabled items; enabled product ids 12 and 35 give
		// "12,35", and if no item is enabled an empty string is sent.
		String productList = "";
		for (CartProductListItem item : drugcartList) {
			if (item.isAbled()) {
				if (!productList.equals("")) {
					productList = productList + ",";
				}
				productList = productList + String.valueOf(item.getProductid());
			}
		}

		PersistentCookieStore cookieStore = new PersistentCookieStore(this);
		NRestAdapter restAdapter = new NRestAdapter<PromotionNetOperate>(this, HttpHelper.loadStoreHttpUrl(this),
				PromotionNetOperate.class).setCookie(cookieStore);

		PromotionNetOperate promotionNetOperate = (PromotionNetOperate) restAdapter.create();
		// This request does not use the loading dialog, so only the refresh indicator is closed
		// here.
		if (promotionNetOperate == null) {
			drugcartListView.onRefreshComplete();
			return;
		}
		promotionNetOperate.getInfoForCart(productList, new NCallback<List<ProductPromotionData>>(this,
				new TypeReference<List<ProductPromotionData>>() {
				}) {
			@Override
			public void onSuccess(int statusCode, List<Header> headerList, List<ProductPromotionData> responseData) {
				// Both the activity's list and the adapter get the new promotions; a null response
				// leaves the old ones in place.
				if (responseData != null) {
					promotionList.clear();
					promotionList.addAll(responseData);
					drugcartListAdapter.setPromotionList(responseData);
				}
			}

			@Override
			public void onFailure(int statusCode, List<Header> headerList, int failType, String responseString,
					Throwable error) {
				if (failType > -10 && failType < 10) {
					if (StrUtil.isNotEmpty(responseString)) {
						Toast.makeText(DrugCartActivity.this, responseString, Toast.LENGTH_LONG).show();
					}
				}
				LogUtil.e(DrugCartActivity.class.getSimpleName(), responseString);
			}
		});
	}

	/**
	 * 查看购物车总体价格、信息
	 * 
	 */
	private void viewCartData() {
		
		PersistentCookieStore cookieStore = new PersistentCookieStore(this);
		NRestAdapter restAdapter = new NRestAdapter<DrugcartListOperation>(this,
				HttpHelper.loadStoreHttpUrl(this), DrugcartListOperation.class).setCookie(cookieStore);
		
		DrugcartListOperation operation = (DrugcartListOperation) restAdapter.create();
		if (operation == null) {
			drugcartListView.onRefreshComplete();
			return;
		}
		this.showLD();
		operation.viewCartData(CityUtils.getCityId(this), new NCallback<CartViewData>(this, CartViewData.class) {
			@Override
			public void onSuccess(int statusCode, List<Header> headerList, CartViewData responseData) {
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				// The summary is passed as a Serializable extra under the key "CartViewData" for
				// OrderSetupActivity to read.
				bundle.putSerializable("CartViewData", responseData);
				intent.putExtras(bundle);
				intent.setClass(DrugCartActivity.this, OrderSetupActivity.class);
				startActivity(intent);
				drugcartListView.onRefreshComplete();
				hideLD();
			}

			@Override
			public void onFailure(int statusCode, List<Header> headerList, int failType, String responseString,
					Throwable error) {
				if (failType > -10 && failType < 10) {
					if (StrUtil.isNotEmpty(responseString)) {
						Toast.makeText(DrugCartActivity.this, responseString, Toast.LENGTH_LONG).show();
					}
				}
				LogUtil.e(DrugCartActivity.class.getSimpleName(), responseString);
				drugcartListView.onRefreshComplete();
				hideLD();
			}
		});
	}

	/**
	 * Reads the stored update time from shared preferences using the date-time format that
	 * setLastUpdateDate writes; when nothing is stored, a fixed fallback string is parsed instead.
	 */
	private Date getLastUpdateDate() {
		String datetime = AppGlobalHelper.getSharePrefStr(this, DRUGCART_LAST_UPDATE);
		if (datetime != null) {
			return DateUtil.getDateByFormat(datetime, DateUtil.dateFormatYMDHMS);
		}
		else {
			datetime = "2015-01-01 00:00:00";
			return DateUtil.getDateByFormat(datetime, DateUtil.dateFormatYMDHMS);
		}
	}

	/**
	 * Stores the server's update date as a string under DRUGCART_LAST_UPDATE in the same format
	 * getLastUpdateDate parses.
	 */
	private void setLastUpdateDate(Date date) {
		AppGlobalHelper.setSharePref(this, DRUGCART_LAST_UPDATE, DateUtil.getStringByFormat(date, DateUtil.dateFormatYMDHMS));

	}

	/**
	 * 比较两个Date的毫秒数大小
	 * <br>date不早于otherDate为真
	 * 
	 * @param date
	 * @param otherDate
	 */
	private boolean compareTwoDates(Date date, Date otherDate) {
		// A null on either side gives false; otherwise equal times count as true, for example 1000
		// ms against 1000 ms gives 0, which passes the >= 0 test.
		if (date == null || otherDate == null) {
			return false;
		}
		if (date.getTime() - otherDate.getTime() >= 0) {
			return true;
		}
		else {
			return false;
		}
	}

	/**
	 * 设置购物车的列表总价
	 */
    private void setTotalPrice(BigDecimal price) {
        // An empty or null cart always shows zero, so the list must be updated before this is
        // called with a response's total.
        if (null != textViewTotalPrice ) {
            if (drugcartList == null || drugcartList.isEmpty()) {
                textViewTotalPrice.setText(StrUtil.getBigDecimalStringPrice(new BigDecimal(0)));
            }
            else {
                textViewTotalPrice.setText(StrUtil.getBigDecimalStringPrice(price));
            }
            textViewTotalPrice.invalidate();
        }
    }

	/**
	 * Asks for confirmation before clearing the whole cart on the server; the dialog cannot be
	 * dismissed by tapping outside it.
	 */
	private void showClearDrugcartListDialog() {

		new MaterialDialog.Builder(this)
				.title(R.string.prompt_alert)
				.content(R.string.fragment_drugcart_sure_to_clear)
				.positiveText(R.string.action_confirm)
				.onPositive(new MaterialDialog.SingleButtonCallback() {
					@Override
					public void onClick(@NonNull MaterialDialog dialog,
							@NonNull DialogAction which) {
						clearDrugcartlist();
						dialog.dismiss();
					}
				}).negativeText(R.string.action_cancel).onNegative(new MaterialDialog.SingleButtonCallback() {
					@Override
					public void onClick(@NonNull MaterialDialog dialog,
							@NonNull DialogAction which) {
						dialog.dismiss();
					}
				}).cancelable(false).show();
	}

	/**
	 * 设置全选选项
	 * 
	 * @param setSelected
	 */
	private void setSelectAllItem(boolean setSelected) {
		// An empty cart is left alone, so no batch request is sent.
		if (drugcartList == null || drugcartList.isEmpty()) {
			return;
		}
		for (CartProductListItem item : drugcartList) {
			// In edit mode every item takes the new selected flag, disabled ones included; in
			// normal mode only enabled items get the check flag.
			if (item.isAbled() || isEditMode) {
				if (isEditMode) {
					item.setSelected(setSelected);
				} else {
					item.setCheck(setSelected);
				}
			}
		}
		// In normal mode this sends a batch update of the enabled items; in edit mode it only
		// refreshes the adapter.
		updateTotalPrice(Constants.CartOperationType.update, drugcartList);
	}
	
	/**
	 * 购物车商品根据store排列，且同一个store根据productid升序排列
	 */
	private void sortDrugcartList() {
		// Uses the comparator below, so rows are grouped by store id and then ordered by product
		// id.
		Comparator comp = new DrugcartItemComparator();
		Collections.sort(drugcartList, comp);
	}
	
	/**
	 * 先按storeid排列，再按productid升序排列
	 *
	 */
	private class DrugcartItemComparator implements Comparator<CartProductListItem>{

		/**
		 * Store ids compare as strings first; in the same store, product ids 7 and 3 give 4, so
		 * the item with id 3 comes first.
		 */
		@Override
		public int compare(CartProductListItem itemL, CartProductListItem itemR) {
			String storeidL = itemL.getStoreid();
			String storeidR = itemR.getStoreid();
			if (storeidL != null && storeidR != null) {
				int sResult = storeidL.compareTo(storeidR);
				if (sResult == 0) {
					return itemL.getProductid() - itemR.getProductid();
				}
				else {
					return sResult;
				}
			}
			// When either store id is null the pair is reported as equal and no product id
			// comparison is made.
			return 0;
		}
		
	}

	/**
	 * 检查购物车是否为空或没有选中项
	 */
	private boolean checkCartEmpty() {
		// An empty cart is reported at once with its own message, before the selection is checked.
		if (drugcartList != null && drugcartList.size() == 0) {
			Toast.makeText(DrugCartActivity.this,
					getResources().getString(R.string.fragment_drugcart_empty_error), Toast.LENGTH_LONG).show();
			return true;
		}
		boolean checkSelect = false;
		// Edit mode looks at the selected flag, normal mode at enabled items with the check flag;
		// the first match ends the scan.
		for (CartProductListItem item : drugcartList) {
			if (isEditMode && item.isSelected()) {
				checkSelect = true;
				break;
			}
			if (!isEditMode && item.isAbled() && item.isCheck()) {
				checkSelect = true;
				break;
			}
		}
		if (!checkSelect) {
			Toast.makeText(DrugCartActivity.this, getResources().getString(R.string.fragment_drugcart_select_empty_error), Toast.LENGTH_LONG).show();
			return true;
		}
		return false;
	}

	/**
	 * 编辑模式切换
	 * 
	 * @param ifSubmit 退出编辑模式时是否提交整个列表
	 */
	private void switchEditMode(final boolean ifSubmit) {
		// Entering edit mode clears all selections, switches labels to complete and delete, and
		// slides the price layout out; leaving restores the labels and slides it back in.
		if (isEditMode) {
			resetSelectStatus();
			if (drugcartListAdapter != null) {
				drugcartListAdapter.updateDeleteButtons();
			}
			if (buttonEdit != null) {
				buttonEdit.setText(getString(R.string.actionbar_drugcart_complete));
			}
			if (buttonSettle != null) {
				buttonSettle.setText(getString(R.string.fragment_drugcart_delete_all));
			}
			if (layoutTotalPrice != null) {
				updatePriceLayout();
			}
		}
		else {
			if (drugcartListAdapter != null) {
				drugcartListAdapter.updateDeleteButtons();
			}
			if (buttonEdit != null) {
				buttonEdit.setText(getString(R.string.actionbar_drugcart_edit));
			}
			if (buttonSettle != null) {
				buttonSettle.setText(getString(R.string.fragment_drugcart_settle));
			}
			if (layoutTotalPrice != null) {
				updatePriceLayout();
			}
			
			// After 300 ms either the edited list is uploaded (ifSubmit true) or the cart is
			// refetched from the server.
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					if (ifSubmit) {
						uploadDrugcartlist();
					}
					else {
						getDrugcartlist();
					}
				}
			}, 300);
		}
	}

	/**
	 * Both animations are built each time; only the one matching the current mode is started, and
	 * its end handler sets the final visibility.
	 */
	private void updatePriceLayout() {
		final Animation animIn = AnimationUtils.loadAnimation(this, R.anim.anim_in_cart_price);
		animIn.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {}
			@Override
			public void onAnimationRepeat(Animation animation) {}
			@Override
			public void onAnimationEnd(Animation animation) {
				layoutTotalPrice.setVisibility(View.VISIBLE);
				layoutTotalPrice.invalidate();
			}
		});
		final Animation animOut = AnimationUtils.loadAnimation(this, R.anim.anim_out_cart_price);
		animOut.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {}
			@Override
			public void onAnimationRepeat(Animation animation) {}
			@Override
			public void onAnimationEnd(Animation animation) {
				layoutTotalPrice.setVisibility(View.GONE);
				layoutTotalPrice.invalidate();
			}
		});
		if (!isEditMode) {
			// Any animation still attached is cleared first, and the layout is made visible before
			// the slide-in so the animation can be seen.
			layoutTotalPrice.clearAnimation();
			layoutTotalPrice.setVisibility(View.VISIBLE);
			layoutTotalPrice.startAnimation(animIn);
		}
		else {
			layoutTotalPrice.clearAnimation();
			layoutTotalPrice.startAnimation(animOut);
		}
	}
	
	/**
	 * 重置选定状态<br>
	 * 全不选
	 */
	private void resetSelectStatus() {
		// Only the edit-mode selected flags are cleared; the settle check flags are kept.
		if (drugcartList != null) {
			for (CartProductListItem item : drugcartList) {
				item.setSelected(false);
			}
			setSelectAll(false);
		}
	}
	
	/**
	 * 检查所有选定的商品是否来自同一家店铺
	 */
	private boolean checkOneStore() {
		// The first checked enabled item fixes the store id; later ones must match it ignoring
		// case, so ids "s1", "S1", "s2" return false at the third item.
		if (drugcartList != null && !drugcartList.isEmpty()) {
			String storeId = "unique";
			for (CartProductListItem item : drugcartList) {
				if (item.isAbled() && item.isCheck()) {
					if (!item.getStoreid().equalsIgnoreCase(storeId)) {
						if (!storeId.equals("unique")) {
							return false;
						}
						else {
							storeId = item.getStoreid();
						}
					}
				}
			}
		}
		// An empty cart or one with no checked enabled item also returns true.
		return true;
	}
	
	/**
	 * 弹窗提示商品不属于同一店铺
	 */
	private void showOneStoreDialog() {
		new MaterialDialog.Builder(this)
				.title(R.string.prompt_alert)
				.content(R.string.fragment_drugcart_one_store_error)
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
	 * 给Adapter使用的相关方法
	 */
	public void updateTotalPrice(Constants.CartOperationType operate, CartProductListItem item, int position) {
		// In normal mode the change goes straight to the server; in edit mode the row at position
		// is replaced locally and only the adapter is refreshed.
		if (!isEditMode) {
			operDrugcartlist(operate, item);
		}
		else {
			drugcartList.set(position, item);
			drugcartListAdapter.notifyDataSetChanged();
		}
	}
	/**
	 * Batch form of the call above; in edit mode nothing is sent and the adapter is only
	 * refreshed.
	 */
	public void updateTotalPrice(Constants.CartOperationType operate, List<CartProductListItem> itemList) {
		if (!isEditMode) {
			operDrugcartlistBatch(operate, itemList);
		}
		else {
			drugcartListAdapter.notifyDataSetChanged();
		}
	}
	
	/**
	 * Returns 0 when the inner list is not bound yet; the last-position method below does the
	 * same.
	 */
	public int getFirstVisiablePosition() {
		if (realListView != null) {
			return realListView.getFirstVisiblePosition();
		}
		return 0;
	}
	
	public int getLastVisiablePosition() {
		if (realListView != null) {
			return realListView.getLastVisiblePosition();
		}
		return 0;
	}
	
	/**
	 * Only changes the select-all indicator; the items themselves are changed by setSelectAllItem.
	 */
	public void setSelectAll(boolean selectedAll) {
		textViewSelectAll.setSelected(selectedAll);
	}
	
	/**
	 * Setting the flag from outside and leaving edit mode this way refetches the cart instead of
	 * uploading the local list.
	 */
	public void setEditMode(boolean isEditMode) {
		this.isEditMode = isEditMode;
		switchEditMode(false);
	}
	
	public boolean isEditMode() {
		return isEditMode;
	}

	/**
	 * Shown once and reused; a second call while it is visible does nothing.
	 */
	public void showLD() {
		if (loadingDialog != null) {
			if (!loadingDialog.isShow()) {
				loadingDialog.showLoading(null);
			}
		}
	}

	/**
	 * Does nothing if the dialog is already hidden, so every callback can call it without
	 * checking.
	 */
	public void hideLD() {
		if (loadingDialog != null) {
			if (loadingDialog.isShow()) {
				loadingDialog.hideLoading();
			}
		}
	}
	
}
