/*
 * Lists the account transfer receipts for the account id passed as the "AID" extra, fetched page
 * by page from a REST service. The query is held in dateType, startDate, endDate and currentPage.
 * Picking a drop-down search item changes the first three and reloads. A pull down reloads page 1,
 * and a pull up asks for currentPage + 1 and appends the results. getSiResult shows a loading
 * dialog and calls the service, and its callback updates receiptsList (shared with
 * ReceiptsAdapter), currentPage, the empty view, the dialog and the refresh spinner. onCreate must
 * run initView, initData and initEvent in that order, because each uses fields set by the one
 * before.
 */
package com.neusoft.gopayyt.siquery;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.ActionBar;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fasterxml.jackson.core.type.TypeReference;
import com.neusoft.gopayyt.R;
import com.neusoft.gopayyt.base.http.HttpHelper;
import com.neusoft.gopayyt.base.net.NCallback;
import com.neusoft.gopayyt.base.net.NRestAdapter;
import com.neusoft.gopayyt.base.ui.DateGrabDialog;
import com.neusoft.gopayyt.base.ui.DrugLoadingDialog;
import com.neusoft.gopayyt.base.utils.LogUtil;
import com.neusoft.gopayyt.base.utils.StrUtil;
import com.neusoft.gopayyt.core.net.cookie.PersistentCookieStore;
import com.neusoft.gopayyt.core.ui.activity.SiActivity;
import com.neusoft.gopayyt.core.ui.view.pull2fresh.PullToRefreshBase;
import com.neusoft.gopayyt.core.ui.view.pull2fresh.PullToRefreshListView;
import com.neusoft.gopayyt.function.actionbar.SiActionBar;
import com.neusoft.gopayyt.function.pagination.PaginationEntity;
import com.neusoft.gopayyt.siquery.adapter.ReceiptsAdapter;
import com.neusoft.gopayyt.siquery.data.FetchSiResult;
import com.neusoft.gopayyt.siquery.data.SIAccountTransferDTO;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import retrofit.client.Header;

public class SiReceiptsActivity extends SiActivity {

	private ActionBar actionBar;
	private TextView textViewSearch;
	private ImageView imageViewSearchLeft, imageViewSearchRight;
	private FrameLayout frameLayout;
	private PullToRefreshListView listViewResult;
	private ListView realListView;
	private RelativeLayout emptyView;

	/**
	 * Account id read from the "AID" extra; the drop-down items only start a query while it is
	 * non-null.
	 */
	private String aid;
	/**
	 * Shared by reference with receiptsAdapter, so it is only changed in place and followed by
	 * notifyDataSetChanged.
	 */
	private List<SIAccountTransferDTO> receiptsList;
	private ReceiptsAdapter receiptsAdapter;
	private View.OnClickListener searchOnClick;
	private PopupWindow popupWindowSearch;
	private ArrayAdapter<String> searchAdapter;
	private RelativeLayout popView;
	private DrugLoadingDialog loadingDialog;

	/**
	 * Menu position + 1 as a string; the default "1" is the same value that choosing the first
	 * menu item sets.
	 */
	private String dateType = "1";
	/**
	 * Both dates are "0" for a preset menu item, and yyyyMMdd strings after a custom range is
	 * picked.
	 */
	private String startDate = "0";
	private String endDate = "0";
	/**
	 * The page number last reported by the server; a pull up requests the page after it.
	 */
	private int currentPage = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_si_receipts);
		initView();
		initData();
		initEvent();
	}

	@Override
	protected void initView() {
		loadingDialog = DrugLoadingDialog
				.createProgrssDialog(SiReceiptsActivity.this);
		textViewSearch = (TextView) findViewById(R.id.textViewSearch);
		imageViewSearchLeft = (ImageView) findViewById(R.id.imageViewSearchLeft);
		imageViewSearchRight = (ImageView) findViewById(R.id.imageViewSearchRight);
		frameLayout = (FrameLayout) findViewById(R.id.frameLayout);
		listViewResult = (PullToRefreshListView) findViewById(R.id.listViewResult);
		// BOTH enables a pull down to reload from page 1 and a pull up to append the next page.
		listViewResult.setMode(PullToRefreshBase.Mode.BOTH);
		listViewResult.setScrollingWhileRefreshingEnabled(true);
		realListView = listViewResult.getRefreshableView();
		emptyView = (RelativeLayout) findViewById(R.id.emptyView);
	}

	@Override
	protected void initData() {
		getIntentData();

		receiptsList = new ArrayList<SIAccountTransferDTO>();

		actionBar = SiActionBar.getTitleAndBackActionBar(
				getSupportActionBar(), new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						onBackPressed();
					}
				}, getResources().getString(
						R.string.activity_si_receipts_title));

		searchOnClick = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showSearchDropList();
			}
		};

		// The last entry of this array opens the custom date range dialog; every other entry is a
		// preset query.
		String[] itemArray = getResources().getStringArray(
				R.array.si_query_drop_items);
		searchAdapter = new ArrayAdapter<String>(this,
				R.layout.view_si_query_drop_item, android.R.id.text1, itemArray);
	}

	@Override
	protected void initEvent() {
		// 搜索结果下拉列表
		textViewSearch.setOnClickListener(searchOnClick);
		frameLayout.setOnClickListener(searchOnClick);

		receiptsAdapter = new ReceiptsAdapter(this, receiptsList);
		listViewResult.setAdapter(receiptsAdapter);
		// OnRefreshListener2 gives separate callbacks for the two pull directions, which map to
		// replace and append.
		listViewResult.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				String label = DateUtils.formatDateTime(getApplicationContext(),
						System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
				listViewResult.getLoadingLayoutProxy().setLastUpdatedLabel(
						getString(R.string.pulltorefresh_last_refresh) + label);
				// Uses the current query fields, so a reload repeats whatever the search menu last
				// set.
				getSiResult(false, dateType, startDate, endDate, aid);
			}
			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				String label = DateUtils.formatDateTime(getApplicationContext(),
						System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
				listViewResult.getLoadingLayoutProxy().setLastUpdatedLabel(
						getString(R.string.pulltorefresh_last_refresh) + label);
				getSiResult(true, dateType, startDate, endDate, aid);
			}
		});
		// Initial load: page 1 with the default dateType "1" and both dates "0".
		getSiResult(false, dateType, startDate, endDate, aid);
	}

	/**
	 * isAddToLast chooses between appending the next page and replacing the list with page 1. The
	 * parameters shadow the fields of the same names, so this method reads the values passed in
	 * rather than the fields.
	 */
	private void getSiResult(final boolean isAddToLast, String dateType,
			String startDate, String endDate, String aid) {
		// On a replace, the old rows are cleared before the request so they do not stay on screen
		// while it runs.
		if (!isAddToLast) {
			receiptsList.clear();
			receiptsAdapter.notifyDataSetChanged();
		}
		// Example: after the server has reported pageNo 2, a pull up requests "3", while any
		// reload requests "1".
		int page = 1;
		if (isAddToLast) {
			page = getCurrentPage() + 1;
		}
		// The service adapter is given this cookie store, so the request carries its stored
		// cookies.
		PersistentCookieStore cookieStore = new PersistentCookieStore(this);
		// The isShow check keeps a refresh that starts while the dialog is already up from showing
		// it a second time.
		if (loadingDialog != null && !loadingDialog.isShow()) {
			loadingDialog.showLoading(null);
		}
		FetchSiResult fetchSiResult = new NRestAdapter<FetchSiResult>(this,
				HttpHelper.loadBaseHttpUrl(this), FetchSiResult.class)
				.setCookie(cookieStore).create();
		// Without a service there is no callback, so the refresh spinner and the loading dialog
		// shown above are stopped here.
		if (fetchSiResult == null) {
			if (loadingDialog != null && loadingDialog.isShow()) {
				loadingDialog.hideLoading();
			}
			listViewResult.onRefreshComplete();
			return;
		}
		fetchSiResult.getReceiptsList(dateType, startDate, endDate, aid,
				String.valueOf(page),
				new NCallback<PaginationEntity<SIAccountTransferDTO>>(this,
						new TypeReference<PaginationEntity<SIAccountTransferDTO>>() {
						}) {

					@Override
					public void onSuccess(int statusCode,
							List<Header> headerList,
							PaginationEntity<SIAccountTransferDTO> t) {
						// A replace clears the list again, so that only the page 1 rows returned
						// here are listed.
						if (!isAddToLast) {
							receiptsList.clear();
						}
						// currentPage follows the pageNo the server returns, not the page number
						// that was requested.
						setCurrentPage(t.getPageNo());
						receiptsList.addAll(t.getList());
						receiptsAdapter.notifyDataSetChanged();
						// Once the list is empty, the empty view is attached, and the ListView
						// then shows it whenever the adapter has no rows.
						if (receiptsList.isEmpty()) {
							realListView.setEmptyView(emptyView);
						}
						if (loadingDialog != null && loadingDialog.isShow()) {
							loadingDialog.hideLoading();
						}
						listViewResult.onRefreshComplete();
					}

					@Override
					public void onFailure(int statusCode,
							List<Header> headerList, int errorCode,
							String message, Throwable e) {
						// Only error codes from -9 to 9 with a non-empty message are toasted; for
						// example, errorCode 12 is only logged.
						if (errorCode > -10 && errorCode < 10
								&& StrUtil.isNotEmpty(message)) {
							showToast(message);
						}
						LogUtil.e(SiPaycostActivity.class, message);
						// Every failure path still ends the dialog and the refresh spinner, just
						// as onSuccess does.
						if (receiptsList.isEmpty()) {
							realListView.setEmptyView(emptyView);
						}
						if (loadingDialog != null && loadingDialog.isShow()) {
							loadingDialog.hideLoading();
						}
						listViewResult.onRefreshComplete();
					}
				});
	}

	/**
	 * Builds the popup on first use and reuses it afterwards, so the width and the listeners are
	 * set only once.
	 */
	private void showSearchDropList() {
		LinearLayout searchBarLayout = (LinearLayout) findViewById(R.id.searchBar);
		if (searchBarLayout == null) {
			return;
		}
		if (searchAdapter.getCount() == 0) {
			return;
		}

		if (popupWindowSearch == null) {
			popupWindowSearch = new PopupWindow(this);
			// The width is the search bar minus both icons, measured at the first open; for
			// example, a 720 px bar with two 60 px icons gives 600 px.
			popupWindowSearch.setWidth(searchBarLayout.getWidth()
					- imageViewSearchLeft.getWidth()
					- imageViewSearchRight.getWidth());
			popupWindowSearch.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
			popupWindowSearch.update();
			// Together with setOutsideTouchable, the transparent background lets touches outside
			// the window reach the interceptor below.
			popupWindowSearch.setBackgroundDrawable(new ColorDrawable(0));
			popupWindowSearch.setOutsideTouchable(true);
			popupWindowSearch.setAnimationStyle(R.style.AnimationDropDownPop);
			popupWindowSearch.setFocusable(true);

			popupWindowSearch.setTouchInterceptor(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					// An outside touch is consumed, and dismissal is deferred by 100 ms. The
					// runnable checks isShowing again because the window may already have been
					// closed by then.
					if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
						new Handler().postDelayed(new Runnable() {
							@Override
							public void run() {
								if (popupWindowSearch != null
										&& popupWindowSearch.isShowing()) {
									popupWindowSearch.dismiss();
								}
							}
						}, 100);
						return true;
					}
					return false;
				}
			});

			LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			ListView itemListView = new ListView(this);
			itemListView.setSelector(R.drawable.selector_dropdown_main_blue);
			itemListView.setBackgroundColor(getResources().getColor(
					R.color.drop_down_bg));
			itemListView.setDivider(new ColorDrawable(0xFFDDDDDD));
			itemListView.setDividerHeight(1);
			itemListView.setAdapter(searchAdapter);
			itemListView
					.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent, View view,
								final int position, long id) {
							popupWindowSearch.dismiss();
							// The last item opens DateGrabDialog; any other item applies a preset
							// at once.
							if (position == searchAdapter.getCount() - 1) {
								DateGrabDialog.DialogListener dateListener = new DateGrabDialog.DialogListener() {
									@Override
									public void pickDateRange(
											Calendar startCalendar,
											Calendar endCalendar) {
										// Despite its name, this is the start date plus three
										// years. For example, a start of 2015-03-01 rejects an end
										// of 2018-03-02 but accepts 2018-03-01, since after() is
										// strict.
										Calendar threeYearAgo = (Calendar) startCalendar
												.clone();
										threeYearAgo.add(Calendar.YEAR, 3);
										if (endCalendar.after(threeYearAgo)) {
											showToast(R.string.activity_si_query_search_date_error);
											return;
										} else if (startCalendar
												.after(endCalendar)) {
											showToast(R.string.activity_si_query_search_date_range_error);
											return;
										}
										// Clamping runs after both checks and moves only the
										// start. For example, a range of 2013-06-01 to 2014-02-01
										// is queried from 2014-01-01, with a toast.
										if (startCalendar
												.get(Calendar.YEAR) < 2014) {
											startCalendar.set(2014,
													Calendar.JANUARY, 1);
											showToast(R.string.activity_si_query_search_date_2014_error);
										}
										String rangeLabel = getResources()
												.getString(
														R.string.activity_si_query_search_date_range_label);
										// Builds yyyyMMdd text, adding 1 because Calendar months
										// are zero-based; for example, 5 March 2016 becomes
										// "20160305".
										String startText = String
												.format("%04d",
														startCalendar
																.get(Calendar.YEAR))
												+ String.format(
														"%02d",
														startCalendar
																.get(Calendar.MONTH) + 1)
												+ String.format(
														"%02d",
														startCalendar
																.get(Calendar.DATE));
										String endText = String
												.format("%04d",
														endCalendar
																.get(Calendar.YEAR))
												+ String.format(
														"%02d",
														endCalendar
																.get(Calendar.MONTH) + 1)
												+ String.format(
														"%02d",
														endCalendar
																.get(Calendar.DATE));
										// The range label is filled with the start and end text as
										// MessageFormat arguments 0 and 1.
										textViewSearch
												.setText(MessageFormat.format(
														rangeLabel, startText,
														endText));
										// For the custom item, dateType becomes the item count,
										// because position is count - 1. The dates are stored in
										// the fields and the list is reloaded from page 1.
										if (aid != null) {
											dateType = String
													.valueOf(position + 1);
											SiReceiptsActivity.this.startDate = startText;
											SiReceiptsActivity.this.endDate = endText;
											getSiResult(false, dateType,
													startDate, endDate, aid);
										}
									}
								};
								new DateGrabDialog(SiReceiptsActivity.this,
										dateListener).show();
							} else {
								// A preset shows the item's own text, and both dates are reset to
								// "0" so that an earlier custom range is not reused.
								textViewSearch.setText(searchAdapter
										.getItem(position));
								if (aid != null) {
									dateType = String.valueOf(position + 1);
									startDate = "0";
									endDate = "0";
									getSiResult(false, dateType, startDate,
											endDate, aid);
								}
							}
						}
					});
			popupWindowSearch.setContentView(itemListView);
		}
		if (popupWindowSearch != null && !popupWindowSearch.isShowing()) {
			// Anchored below textViewSearch and shifted left by si_query_dropdown_padding pixels.
			popupWindowSearch
					.showAsDropDown(
							textViewSearch,
							-1
									* getResources()
											.getDimensionPixelSize(
													R.dimen.si_query_dropdown_padding),
							0);
		}
	}

	/**
	 * With no intent, aid stays null and no query is started from the menu. An empty or null aid
	 * shows a toast and finishes the activity.
	 */
	private void getIntentData() {
		Intent intent = getIntent();
		if (intent == null) {
			return;
		}

		aid = intent.getStringExtra("AID");	
		
		if (aid==null||"".equals(aid)) {
			showToast(R.string.activity_si_query_info_no_aid);
			finish();
		}
	}

	public int getCurrentPage() {
		return currentPage;
	}

	public void setCurrentPage(int currentPage) {
		this.currentPage = currentPage;
	}
}
