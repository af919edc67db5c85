/*
 * Shows a paged list of flexible-employment payment items for the person named by the "AID" intent
 * extra. At startup it first asks the server for a total amount due. If that amount is above zero,
 * a dimmed modal popup shows it, and closing the popup loads the first list page; otherwise the
 * first page loads at once. A drop-down of query options sets dateType, startDate and endDate,
 * which every later list request reuses: pulling down reloads page 1 and pulling up appends page
 * currentPage + 1. onCreate must call initView, initData and initEvent in that order, because each
 * step uses views or objects made by the one before.
 */
package com.neusoft.gopayyt.siquery;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.ActionBar;
import android.text.Html;
import android.text.format.DateUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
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
import com.neusoft.gopayyt.siquery.adapter.FlexibleAdapter;
import com.neusoft.gopayyt.siquery.data.FetchSiResult;
import com.neusoft.gopayyt.siquery.data.PersonArrearageItem;
import com.neusoft.gopayyt.siquery.data.PersonTotalArrearage;

import java.math.BigDecimal;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import retrofit.client.Header;

/**
 * 灵活就业
 */
public class SiFlexibleActivity extends SiActivity {
	
	private ActionBar actionBar;
	
	// 查询项显示
	private TextView textViewSearch;
	/**
	 * The widths of both arrow images are subtracted from the search bar width to size the total
	 * popup and the search drop-down.
	 */
	private ImageView imageViewSearchLeft;
	private ImageView imageViewSearchRight;
	
	// 查询项的点击事件
	private View.OnClickListener searchOnClick;
	/**
	 * Filled from the si_query_drop_items array; its last entry is treated as the custom
	 * date-range option.
	 */
	private ArrayAdapter<String> searchAdapter;
	// 灵活就业合计信息
	private PopupWindow popupWindowTotal;
	/**
	 * Inflated once in initView and reused as the content of popupWindowTotal.
	 */
	private RelativeLayout popViewTotal;
	// 查询显示项区域
	private PopupWindow popupWindowSearch;
	
	/**
	 * Holds the window attributes captured when the total popup opens; alpha is set to 0.3 to dim
	 * the screen and back to 1.0 on dismiss.
	 */
	private WindowManager.LayoutParams lp;
	
	/**
	 * Clicking this layout opens the query drop-down, exactly like clicking textViewSearch.
	 */
	private FrameLayout frameLayout;
	private DrugLoadingDialog loadingDialog;
	/**
	 * Read from the "AID" extra; every list query in the drop-down is skipped while it is null.
	 */
	private String aid;

	private FlexibleAdapter flexibleAdapter;
	/**
	 * The same list instance backs flexibleAdapter, so every change to it must be followed by
	 * notifyDataSetChanged.
	 */
	private List<PersonArrearageItem> flexibleList;
	private PullToRefreshListView listViewResult;
	/**
	 * The inner ListView of the pull-to-refresh widget; the empty view is attached here.
	 */
	private ListView realListView;
	private RelativeLayout emptyView;

	/**
	 * dateType is the 1-based index of the chosen drop-down item, as a string. The dates stay "0"
	 * unless a custom range sets them to yyyyMMdd.
	 */
	private String dateType = "1";
	private String startDate = "0";
	private String endDate = "0";
	/**
	 * Page number last reported by the server; a pull-up requests currentPage + 1.
	 */
	private int currentPage = 1;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_si_flexible);
		initView();
		initData();
		initEvent();
	}
	
	/**
	 * Mode BOTH enables pull-down refresh and pull-up load-more. popViewTotal is inflated with a
	 * null parent so that it can serve as free-standing PopupWindow content.
	 */
	@Override
	protected void initView() {
		// loading dialog
		loadingDialog = DrugLoadingDialog
				.createProgrssDialog(SiFlexibleActivity.this);
		
		textViewSearch = (TextView) findViewById(R.id.textViewSearch);
		imageViewSearchLeft = (ImageView) findViewById(R.id.imageViewSearchLeft);
		imageViewSearchRight = (ImageView) findViewById(R.id.imageViewSearchRight);
		
		frameLayout = (FrameLayout) findViewById(R.id.frameLayout);

		listViewResult = (PullToRefreshListView) this
				.findViewById(R.id.listViewResult);
		
		listViewResult.setMode(PullToRefreshBase.Mode.BOTH);
		listViewResult.setScrollingWhileRefreshingEnabled(true);
		realListView = listViewResult.getRefreshableView();
		emptyView = (RelativeLayout) this.findViewById(R.id.emptyView);
		LayoutInflater layoutInflater =  (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		popViewTotal = (RelativeLayout) layoutInflater.inflate(R.layout.view_si_query_flexible_total_popup, null);
		
	}

	@Override
	protected void initData() {
		// If the AID is missing, getIntentData calls finish(), but the rest of initData still
		// runs.
		getIntentData();
		flexibleList = new ArrayList<PersonArrearageItem>();
		// 获得actionbar
		actionBar = SiActionBar.getTitleAndBackActionBar(
				getSupportActionBar(), new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						onBackPressed();
					}
				}, getResources().getString(
						R.string.activity_si_flexiblecost_title));
		
		// One listener is shared by textViewSearch and frameLayout.
		searchOnClick = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showSearchDropList();
			}
		};
		String[] list = getResources().getStringArray(
				R.array.si_query_drop_items);
		searchAdapter = new ArrayAdapter<String>(this,
				R.layout.view_si_query_drop_item, android.R.id.text1,
				list);
	}

	@Override
	protected void initEvent() {
		textViewSearch.setOnClickListener(searchOnClick);
		frameLayout.setOnClickListener(searchOnClick);
		
		// The adapter keeps a reference to flexibleList, so the fetch callbacks update the view by
		// changing that list in place.
		flexibleAdapter = new FlexibleAdapter(this, flexibleList);
		listViewResult
				.setAdapter(flexibleAdapter);

		// Pull-down calls getSiResult with isAddToLast false, which replaces the list with page 1.
		// Pull-up passes true, which appends the next page. Both first stamp the current time onto
		// the loading label.
		listViewResult
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						String label = DateUtils.formatDateTime(
								getApplicationContext(),
								System.currentTimeMillis(),
								DateUtils.FORMAT_SHOW_TIME
										| DateUtils.FORMAT_SHOW_DATE
										| DateUtils.FORMAT_ABBREV_ALL);
						listViewResult.getLoadingLayoutProxy()
								.setLastUpdatedLabel(
										getString(R.string.pulltorefresh_last_refresh)
												+ label);
						getSiResult(false, dateType, startDate, endDate, aid);
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						String label = DateUtils.formatDateTime(
								getApplicationContext(),
								System.currentTimeMillis(),
								DateUtils.FORMAT_SHOW_TIME
										| DateUtils.FORMAT_SHOW_DATE
										| DateUtils.FORMAT_ABBREV_ALL);
						listViewResult.getLoadingLayoutProxy()
								.setLastUpdatedLabel(
										getString(R.string.pulltorefresh_last_refresh)
												+ label);
						getSiResult(true, dateType, startDate, endDate, aid);
					}
		});
		
		// The total query is started from a runnable posted to the root view. Its reply decides
		// whether the list loads at once or only after the total popup closes.
		findViewById(R.id.root).post(new Runnable() {
			@Override
			public void run() {
				getTotal(aid);
			}
		});
	}
	
	/**
	 * 获得灵活就业缴费明细
	 * @param isAddToLast	是否为查询更多页
	 * @param dateType		查询项
	 * @param startDate		查询起始日期
	 * @param endDate		查询结束日期
	 * @param aid			aid信息
	 */
	private void getSiResult(final boolean isAddToLast, String dateType, String startDate, String endDate, String aid) {
		// On a page-1 load the old rows are cleared before the request starts, so stale data is
		// not shown while waiting.
		if(!isAddToLast) {
			// 清除listview
			flexibleList.clear();
			flexibleAdapter.notifyDataSetChanged();
		}
		// Example: with currentPage 2, a pull-up requests "3"; a pull-down always requests "1".
		int pageNo = isAddToLast ? currentPage + 1 : 1;
		
		PersistentCookieStore cookieStore = new PersistentCookieStore(
				this);
		// The dialog is shown only when it is not already up, and each exit path below hides it
		// again.
		if (loadingDialog != null && !loadingDialog.isShow()) {
			loadingDialog.showLoading(null);
		}
		NRestAdapter<FetchSiResult> restAdapter = new NRestAdapter<FetchSiResult>(
				this, HttpHelper.loadBaseHttpUrl(this),	FetchSiResult.class);
		FetchSiResult fetchSiResult = restAdapter.setCookie(cookieStore)
				.create();
		// Without a service there is no request to wait for, so the pull-to-refresh spinner is
		// stopped here and the loading dialog is hidden.
		if (fetchSiResult == null) {
			if (loadingDialog != null && loadingDialog.isShow()) {
				loadingDialog.hideLoading();
			}
			listViewResult.onRefreshComplete();
			return;
		}
		NCallback<PaginationEntity<PersonArrearageItem>> flexibleListCallBack = new NCallback<PaginationEntity<PersonArrearageItem>>(
				this,
				new TypeReference<PaginationEntity<PersonArrearageItem>>() {
				}) {
			@Override
			public void onSuccess(int statusCode, List<Header> headers, PaginationEntity<PersonArrearageItem> res) {
				// The clear is repeated so that the page-1 reply replaces whatever the list holds
				// when the reply arrives.
				if(!isAddToLast) {
					// 清除listview
					flexibleList.clear();
				}
				// currentPage takes the page number the server reports, not the number that was
				// requested.
				currentPage = res.getPageNo(); // 页码
				flexibleList.addAll(res.getList());
				flexibleAdapter.notifyDataSetChanged();
				// The empty view is attached only when no rows exist; after that the ListView
				// itself switches to it whenever the adapter is empty.
				if (flexibleList.isEmpty()) {
					realListView.setEmptyView(emptyView);
				}
				if (loadingDialog != null && loadingDialog.isShow()) {
					loadingDialog.hideLoading();
				}
				listViewResult.onRefreshComplete();
			}

			@Override
			public void onFailure(int statusCode, List<Header> headers, int code, String msg, Throwable error) {
				// A toast appears only for codes -9 through 9 with a non-empty message; for
				// example, code 500 is only logged.
				if (code > -10 && code < 10) {
					if (StrUtil.isNotEmpty(msg)) {
						showToast(msg);
					}
				}
				LogUtil.e(SiFlexibleActivity.class, msg);
				// Runs the same cleanup as onSuccess, so the refresh spinner and loading dialog
				// stop on failure too.
				if (flexibleList.isEmpty()) {
					realListView.setEmptyView(emptyView);
				}
				if (loadingDialog != null && loadingDialog.isShow()) {
					loadingDialog.hideLoading();
				}
				listViewResult.onRefreshComplete();
			}
		};
		// The page number is sent as a string along with the current query fields.
		fetchSiResult.getFlexibleList(dateType, startDate, endDate, aid, String.valueOf(pageNo), flexibleListCallBack);
	}
	
	/**
	 * 获得灵活就业的总金额
	 * @param aid
	 */
	private void getTotal(final String aid) {
		PersistentCookieStore cookieStore = new PersistentCookieStore(
				this);
		NRestAdapter<FetchSiResult> restAdapter = new NRestAdapter<FetchSiResult>(
				this, HttpHelper.loadBaseHttpUrl(this),	FetchSiResult.class);
		FetchSiResult fetchSiResult = restAdapter.setCookie(cookieStore)
				.create();
		if (fetchSiResult == null) {
			return;
		}
		NCallback<PersonTotalArrearage> totalCallBack = new NCallback<PersonTotalArrearage>(
				this,
				new TypeReference<PersonTotalArrearage>() {
				}) {
			@Override
			public void onSuccess(int statusCode, List<Header> headers, PersonTotalArrearage res) {
				if(res != null) {
					// A positive amount opens the popup, and its dismissal later triggers the list
					// load. An amount of zero or below, a null result, or a failure loads page 1
					// directly.
					if(res.getMoney() > 0) { // 总金额费用大于0
						// The float is passed on as text, for example 120.5f becomes "120.5", and
						// showTotal parses it again as a BigDecimal.
						showTotal(Float.toString(res.getMoney()), res.getReminderInfo() );
					} else {
						// 不收费，直接弹出列表页
						getSiResult(false, dateType, startDate, endDate, aid);
					}
				} else {
					// 直接弹出列表页
					getSiResult(false, dateType, startDate, endDate, aid);
				}
			}

			@Override
			public void onFailure(int statusCode, List<Header> headers, int code, String msg, Throwable error) {
				LogUtil.e(SiFlexibleActivity.class, msg);
				// 直接弹出列表页
				getSiResult(false, dateType, startDate, endDate, aid);
			}
		};
		fetchSiResult.getFlexibleTotal(aid, totalCallBack);
	}
	
	/**
	 * 灵活就业的总金额
	 * @param totalMoney	收费金额
	 * @param note			提示信息
	 */
	private void showTotal(String totalMoney, String note) {
		// The popup and its texts are built only on the first call; later calls just show the
		// existing popup.
		if (popupWindowTotal == null) {

			popupWindowTotal = new PopupWindow(
					popViewTotal);
			// Width = search bar width minus both arrow images, the same formula the search
			// drop-down uses.
			popupWindowTotal.setWidth(findViewById(R.id.searchBar).getWidth() - imageViewSearchLeft.getWidth() - imageViewSearchRight.getWidth());
			popupWindowTotal.setHeight(LinearLayout.LayoutParams.WRAP_CONTENT);
			popupWindowTotal.update();
			
			// A transparent ColorDrawable is used as the background.
			popupWindowTotal.setBackgroundDrawable(new ColorDrawable(0));
			popupWindowTotal.setOutsideTouchable(false);
			popupWindowTotal.setAnimationStyle(R.style.PopupAnimation);
			popupWindowTotal.setFocusable(true);

			// ACTION_OUTSIDE events are consumed here so they never reach the popup's own
			// handling; all other events pass through.
			popupWindowTotal.setTouchInterceptor(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
						return true;
					}
					return false;
				}
			});

			// 取消透明
			popupWindowTotal.setOnDismissListener(new PopupWindow.OnDismissListener() {
				// Dismissal is the only point where this path loads the list: it restores full
				// opacity through lp, which the show branch set earlier, and then requests page 1.
				public void onDismiss() {
					lp.alpha = 1.0f;
					getWindow().setAttributes(lp);
					// 弹出查询页
					getSiResult(false, dateType, startDate, endDate, aid);
				}
			});
			((TextView)popViewTotal.findViewById(R.id.textViewPrice)).setText(Html.fromHtml("您的应缴金额是<font color='#ff0000'>" + StrUtil.getBigDecimalString(new BigDecimal(totalMoney)) + "</font>元"));
			TextView textViewNote = ((TextView)popViewTotal.findViewById(R.id.textViewNote));
			// An empty note hides its TextView completely.
			if(StrUtil.isEmpty(note)) {
				textViewNote.setVisibility(View.GONE);
			} else {
				textViewNote.setText(note);
			}
			// The OK button only dismisses the popup; the list load happens in onDismiss.
			popViewTotal.findViewById(R.id.buttonOkay).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					popupWindowTotal.dismiss();
				}
			});

		}
		if (popupWindowTotal != null && !popupWindowTotal.isShowing()) {
			// lp is captured just before showing, so onDismiss always has it to restore.
			lp = getWindow().getAttributes();
			lp.alpha = 0.3f;
			getWindow().setAttributes(lp);
			popupWindowTotal.showAtLocation(
					(View) findViewById(R.id.root), Gravity.CENTER, 0, 0);
		}
	}
	
	/**
	 * 显示查询项下拉框
	 */
	private void showSearchDropList() {
		// Nothing happens if the search bar is missing or the adapter has no items.
		LinearLayout buttonLayout = (LinearLayout) findViewById(R.id.searchBar);
		if (buttonLayout == null)
			return;
		if (searchAdapter.getCount() == 0)
			return;

		// Built once and reused on later calls, like the total popup.
		if (popupWindowSearch == null) {

			popupWindowSearch = new PopupWindow(this);
			popupWindowSearch.setWidth(buttonLayout.getWidth() - imageViewSearchLeft.getWidth() - imageViewSearchRight.getWidth());
			popupWindowSearch
					.setHeight(LinearLayout.LayoutParams.WRAP_CONTENT);
			popupWindowSearch.update();

			popupWindowSearch.setBackgroundDrawable(new ColorDrawable(0));
			// Outside touches are delivered as ACTION_OUTSIDE events, and the interceptor below
			// turns them into a dismissal.
			popupWindowSearch.setOutsideTouchable(true);
			popupWindowSearch
					.setAnimationStyle(R.style.AnimationDropDownPop);
			popupWindowSearch.setFocusable(true);

			popupWindowSearch.setTouchInterceptor(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
						// Dismissal is deferred by 100 ms on a main-thread Handler and skipped if
						// the popup has already closed by then.
						new Handler().postDelayed(new Runnable() {
							@Override
							public void run() {
								if (popupWindowSearch != null
										&& popupWindowSearch
												.isShowing()) {
									popupWindowSearch.dismiss();
								}
							}
						}, 100);
						return true;
					}
					return false;
				}
			});

			ListView listView = new ListView(this);
			listView.setSelector(R.drawable.selector_dropdown_main_blue);
			listView.setBackgroundColor(getResources().getColor(R.color.drop_down_bg));
			listView.setDivider(new ColorDrawable(0xffdddddd));// 添加下划线
			listView.setDividerHeight(1);// 高度

			listView.setAdapter(searchAdapter);
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						final int position, long id) {
					// The popup closes first. The last item opens the date dialog; any other item
					// sets the label and resets the dates.
					popupWindowSearch.dismiss();
					if (position == searchAdapter.getCount() - 1) {
						// 最后一个选项为自定义选项，弹出日期选择框
						
						DateGrabDialog.DialogListener ld = new DateGrabDialog.DialogListener() {
							
							@Override
							public void pickDateRange(Calendar start,
									Calendar end) {	
		
		                        // 查询区间不能超过3年
		                    	Calendar tempEnd = (Calendar) start.clone();
		                    	// Example: a start of 2015-03-10 gives a limit of 2018-03-10, so
		                    	// an end of 2018-03-11 is rejected. This check uses the start date
		                    	// before any 2014 adjustment.
		                    	tempEnd.add(Calendar.YEAR, 3);
		                        if (end.after(tempEnd)) {
		                        	showToast(R.string.activity_si_query_search_date_error);
		                            return;
		                        }

		                        // 起始日期不能晚于结束日期
		                        if (start.after(end)) {
		                        	// An inverted range is rejected without changing any query
		                        	// state.
		                        	showToast(R.string.activity_si_query_search_date_range_error);
		                            return;
		                        }

		                        // 起始日期不能早于2014年
		                        if (start.get(Calendar.YEAR) < 2014) {
		                            // Month 0 is January, so an early start is moved to
		                            // 2014-01-01; a toast is shown, but the query still proceeds.
		                            start.set(2014, 0, 1);
		                            showToast(R.string.activity_si_query_search_date_2014_error);
		                        }
		                        
		        				String text = getResources().getString(R.string.activity_si_query_search_date_range_label);
		        				// Calendar months are zero-based, hence the + 1. Example: 5
		        				// January 2016 becomes "20160105".
		        				String startDate = String.format("%04d", start.get(Calendar.YEAR)) + 
		        					String.format("%02d", start.get(Calendar.MONTH) + 1) + 
		        					String.format("%02d", start.get(Calendar.DAY_OF_MONTH));
		        				String endDate = String.format("%04d", end.get(Calendar.YEAR)) + 
		        					String.format("%02d", end.get(Calendar.MONTH) + 1) + 
		        					String.format("%02d", end.get(Calendar.DAY_OF_MONTH));
		        				// The two dates fill the {0} and {1} placeholders of the label
		        				// resource.
		        				textViewSearch.setText(MessageFormat.format(text, startDate, endDate));
		        				
		        				// Local startDate and endDate shadow the fields, so the fields are
		        				// written through SiFlexibleActivity.this. Example: with four
		        				// items, the custom choice stores dateType "4".
		        				if(aid != null) {
			        				dateType = String.valueOf(position + 1);
			        				SiFlexibleActivity.this.startDate = startDate;
			        				SiFlexibleActivity.this.endDate = endDate;
			        				// 获得灵活就业的明细列表
			        				getSiResult(false, dateType, startDate, endDate, aid);
		        				}
							}
						};
		                DateGrabDialog dialog = new DateGrabDialog(SiFlexibleActivity.this, ld);
		                dialog.show();
					} else {
						// A predefined option shows its own text as the label.
						textViewSearch.setText(searchAdapter.getItem(position));
						if(aid != null) {
							// 清空开始、结束日期
	        				dateType = String.valueOf(position + 1);
	        				// The dates return to the "0" values that a fresh activity starts
	        				// with.
	        				startDate = "0";
	        				endDate = "0";
	        				// 获得灵活就业的明细列表
	        				getSiResult(false, dateType, startDate, endDate, aid);
						}
					}
				}
			}); 
			popupWindowSearch.setContentView(listView);
		}
		if (popupWindowSearch != null && !popupWindowSearch.isShowing()) {
			// The drop-down is anchored below textViewSearch and shifted left by the
			// si_query_dropdown_padding dimension.
			popupWindowSearch.showAsDropDown(textViewSearch, getResources().getDimensionPixelSize(R.dimen.si_query_dropdown_padding) * (-1), 0);
		}
	}
	
	/**
	 * 获得传过来的数据
	 */
	private void getIntentData() {
		// With no intent, aid stays null and no toast appears; the later null checks then skip
		// list queries from the drop-down.
		Intent intent = getIntent();
		if(intent == null)
			return;
		aid = intent.getStringExtra("AID");
		// An empty string is rejected the same way as null; finish() does not stop the code that
		// follows in initData.
		if(aid == null || "".equals(aid)) {
			showToast(R.string.activity_si_query_info_no_aid);
			finish();
		}
	}

	public int getCurrentPage() {
		return currentPage;
	}
	/**
	 * The value set here decides which page the next pull-up requests (currentPage + 1).
	 */
	public void setCurrentPage(int currentPage) {
		this.currentPage = currentPage;
	}
}
