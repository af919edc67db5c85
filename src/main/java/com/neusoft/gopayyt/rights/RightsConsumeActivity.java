/*
 * Lists one person's consumption records in a pull-to-refresh list, filtered by a period picked
 * from a drop-down or by a custom date range, and can open the same query as a preview in
 * RightsViewerActivity. The current filter lives in dateType, startDate and endDate; the first
 * load, each pull-to-refresh and the preview all read these fields, so the drop-down handler
 * updates them before it queries again. onCreate runs initView, initData and initEvent in that
 * order, so views and the loading dialog exist before the person is read and before the first
 * query. Results refill dataList in place, the ConsumeListAdapter is notified, and the header or
 * empty view is switched depending on whether any rows came back.
 */
package com.neusoft.gopayyt.rights;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.text.format.DateUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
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
import com.neusoft.gopayyt.base.ui.DateGrabDialog;
import com.neusoft.gopayyt.base.ui.DrugLoadingDialog;
import com.neusoft.gopayyt.base.utils.LogUtil;
import com.neusoft.gopayyt.base.utils.StrUtil;
import com.neusoft.gopayyt.base.utils.StringUtil;
import com.neusoft.gopayyt.core.net.cookie.PersistentCookieStore;
import com.neusoft.gopayyt.core.ui.activity.SiActivity;
import com.neusoft.gopayyt.core.ui.view.pull2fresh.PullToRefreshBase;
import com.neusoft.gopayyt.core.ui.view.pull2fresh.PullToRefreshListView;
import com.neusoft.gopayyt.function.actionbar.SiActionBar;
import com.neusoft.gopayyt.insurance.data.PersonInfoEntity;
import com.neusoft.gopayyt.rights.adapter.ConsumeListAdapter;
import com.neusoft.gopayyt.rights.data.ComInterests;
import com.neusoft.gopayyt.rights.data.PersonRights;
import com.neusoft.gopayyt.rights.data.PersonRightsItem;
import com.neusoft.gopayyt.rights.net.RightsNetOperate;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import retrofit.client.Header;

public class RightsConsumeActivity extends SiActivity {
	/**
	 * Drop-down position as a string; "0" matches the first item, which initData puts on the
	 * label, so the first query and the label agree.
	 */
	private String dateType = "0";
	/**
	 * Stays "0" for preset periods; a custom range puts a yyyyMMdd string here and in endDate.
	 */
	private String startDate = "0";
	private String endDate = "0";
	private TextView textViewSearch;
	private ImageView imageViewSearchLeft;
	private ImageView imageViewSearchRight;
	private FrameLayout frameLayout;
	private PullToRefreshListView pullListView;
	private ListView realListView;
	private RelativeLayout emptyView;
	private View header;
	private View footer;
	/**
	 * Backing list that ConsumeListAdapter was built with, so it is cleared and refilled but never
	 * replaced.
	 */
	private List<PersonRightsItem> dataList;
	private ConsumeListAdapter pullListAdapter;
	private View.OnClickListener searchOnClick;
	private PersonInfoEntity personInfoEntity;
	/**
	 * Built on the first tap of the search label and reused on every later tap.
	 */
	private PopupWindow popupWindowSearch;
	private ArrayAdapter<String> searchAdapter;
	/**
	 * Shared by the list query and the preview; each checks isShow before showing or hiding, so
	 * overlapping calls do not stack the dialog.
	 */
	private DrugLoadingDialog loadingDialog = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_rights_list_consume);
		initView();
		initData();
		initEvent();
	}

	@Override
	protected void initView() {
		textViewSearch = (TextView) this.findViewById(R.id.textViewSearch);
		imageViewSearchLeft = (ImageView) this
				.findViewById(R.id.imageViewSearchLeft);
		imageViewSearchRight = (ImageView) this
				.findViewById(R.id.imageViewSearchRight);
		frameLayout = (FrameLayout) this.findViewById(R.id.frameLayout);
		pullListView = (PullToRefreshListView) this.findViewById(R.id.listView);
		// The inner ListView; header and footer views must be added to it rather than to the
		// pull-to-refresh wrapper.
		realListView = pullListView.getRefreshableView();
		// Only pull-down refresh is enabled, and each refresh reloads the whole list with the
		// current filter.
		pullListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		pullListView.setScrollingWhileRefreshingEnabled(true);
		emptyView = (RelativeLayout) findViewById(R.id.emptyView);
		// Header and footer setup needs realListView, so it runs after the line that reads it.
		initHeaderView();
		initFooterView();
		// Created here so it exists before initEvent's first getDataList shows it.
		loadingDialog = DrugLoadingDialog.createProgrssDialog(RightsConsumeActivity.this);
	}

	@Override
	protected void initData() {
		// Runs before initEvent, because every query reads the person's id.
		getIntentData();
		SiActionBar.getTitleBackButtonActionBar(getSupportActionBar(),
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						RightsConsumeActivity.this.setResult(RESULT_CANCELED);
						RightsConsumeActivity.this.finish();
					}
				}, new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The second action-bar listener previews the document for the filter
						// currently selected.
						getPdf(dateType,startDate,endDate);
					}
				},
				getResources().getString(R.string.activity_rights_person_preview),
				getResources().getString(R.string.activity_rights_consume_title));
		// Must exist before initEvent hands it to the adapter.
		dataList = new ArrayList<PersonRightsItem>();
		searchOnClick = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showSearchDropList();
			}
		};

		String[] items = getResources().getStringArray(
				R.array.right_consume_drop_items);

		searchAdapter = new ArrayAdapter<String>(RightsConsumeActivity.this,
				R.layout.view_si_query_drop_item, android.R.id.text1, items);

		textViewSearch.setText(items[0]);
	}

	@Override
	protected void initEvent() {
		// The label and its surrounding frame both open the same drop-down.
		textViewSearch.setOnClickListener(searchOnClick);
		frameLayout.setOnClickListener(searchOnClick);
		pullListAdapter = new ConsumeListAdapter(this, dataList);
		pullListView.setAdapter(pullListAdapter);
		pullListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// Timestamp shown under the pull indicator, an abbreviated date plus time,
				// appended to the last-refresh text.
				String label = DateUtils.formatDateTime(
						getApplicationContext(), System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
				pullListView.getLoadingLayoutProxy().setLastUpdatedLabel(
						getString(R.string.pulltorefresh_last_refresh) + label);
				getDataList(dateType, startDate, endDate);
			}
		});
		// First load uses the default filter "0", "0", "0"; showTips then opens a notice dialog
		// over the screen.
		getDataList(dateType, startDate, endDate);
		showTips();
	}

	private void getIntentData() {
		Intent intent = getIntent();
		if (intent == null) {
			finish();
		}
		// The person supplies the id sent with every request and the name and numbers shown in the
		// header.
		personInfoEntity = (PersonInfoEntity) intent.getSerializableExtra("PersonInfoEntity");
	}

	private void initHeaderView() {
		AbsListView.LayoutParams params = new AbsListView.LayoutParams(
				AbsListView.LayoutParams.MATCH_PARENT,
				AbsListView.LayoutParams.WRAP_CONTENT);
		// The list is passed only to resolve layout parameters; false keeps the view unattached
		// until it is wrapped below.
		header = getLayoutInflater().inflate(R.layout.view_rights_header,
				pullListView, false);
		header.setLayoutParams(params);
		header.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

			}
		});
		// The header goes into a wrapper that stays registered with the list, while only the inner
		// header's visibility is toggled by the query callbacks.
		LinearLayout linearLayout = new LinearLayout(this);
		linearLayout.addView(header);
		realListView.addHeaderView(linearLayout);
		// Hidden until a query returns at least one item.
		header.setVisibility(View.GONE);
	}

	private void initFooterView() {
		AbsListView.LayoutParams params = new AbsListView.LayoutParams(
				AbsListView.LayoutParams.MATCH_PARENT,
				AbsListView.LayoutParams.WRAP_CONTENT);
		footer = getLayoutInflater().inflate(R.layout.view_rights_footer,
				pullListView, false);
		footer.setLayoutParams(params);
		footer.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

			}
		});
		TextView textView = (TextView) footer.findViewById(R.id.textViewFooter);
		textView.setText(getString(R.string.activity_rights_consume_warmly));
		LinearLayout linearLayout = new LinearLayout(this);
		linearLayout.addView(footer);
		realListView.addFooterView(linearLayout);
		// Both branches of the success callback set the footer to GONE as well.
		footer.setVisibility(View.GONE);
	}

	/**
	 * Fetches the document for the given filter and, when the response is non-null, starts
	 * RightsViewerActivity with it in the "ComInterests" extra. A new cookie-backed REST adapter
	 * is built on each call.
	 */
	private void getPdf(String dateType,String startDate,String endDate){
		// retrofit restAdapter
		PersistentCookieStore cookieStore = new PersistentCookieStore(this);
		RightsNetOperate operate = new NRestAdapter<RightsNetOperate>(
				this, HttpHelper.loadBaseHttpUrl(this), RightsNetOperate.class)
				.setCookie(cookieStore).create();
		// Returns before the loading dialog is shown, so nothing has to be hidden.
		if(operate==null){
			return;
		}
		if (loadingDialog !=null && !loadingDialog.isShow()) {
			loadingDialog.showLoading(null);
		}
		String ids = personInfoEntity.getId();
		operate.getConsume(dateType, ids, startDate, endDate,
				new NCallback<ComInterests>(RightsConsumeActivity.this,
						new TypeReference<ComInterests>() {
						}) {
					@Override
					public void onSuccess(int statusCode,
										  List<Header> headers, ComInterests response) {
						// Hidden before navigating so the dialog does not stay over the screen.
						if (loadingDialog != null && loadingDialog.isShow()) {
							loadingDialog.hideLoading();
						}
						if(response!=null){
							Intent intent = new Intent();
							intent.putExtra("ComInterests", response);
							intent.setClass(RightsConsumeActivity.this, RightsViewerActivity.class);
							startActivity(intent);
						}
					}

					@Override
					public void onFailure(int statusCode,
										  List<Header> headers, int code, String message, Throwable error) {
						// Only codes from -9 to 9 with a non-empty message reach the user; for
						// example code 3 with a message shows a toast, while code 10 is only
						// logged.
						if(code>-10&&code<10&&StrUtil.isNotEmpty(message)){
							Toast toast = Toast.makeText(RightsConsumeActivity.this,message,Toast.LENGTH_SHORT);
							toast.show();
						}
						LogUtil.e(RightsHistoryActivity.class, message);
						if (loadingDialog != null && loadingDialog.isShow()) {
							loadingDialog.hideLoading();
						}
					}
				});
	}

	/**
	 * 查询列表
	 */
	private void getDataList(String dateType,String startDate,String endDate){
		// retrofit restAdapter
		PersistentCookieStore cookieStore = new PersistentCookieStore(this);
		// Same adapter setup as getPdf, built afresh on each query.
		RightsNetOperate operate = new NRestAdapter<RightsNetOperate>(
				this, HttpHelper.loadBaseHttpUrl(this), RightsNetOperate.class)
				.setCookie(cookieStore).create();
		// The refresh animation must be ended even when no request is sent, or the pull indicator
		// keeps spinning.
		if(operate==null){
			pullListView.onRefreshComplete();
			return;
		}
		if (loadingDialog !=null && !loadingDialog.isShow()) {
			loadingDialog.showLoading(null);
		}
		operate.queryConsume(dateType, personInfoEntity.getId(), startDate, endDate,
				new NCallback<PersonRights>(RightsConsumeActivity.this,
						new TypeReference<PersonRights>(){}){

					@Override
					public void onSuccess(int statusCode, List<Header> headers,
										  PersonRights response) {
						// Cleared first, so a null response or null item list leaves an empty list
						// and takes the empty-view branch below.
						dataList.clear();
						if(response!=null&&response.getItems()!=null){
							dataList.addAll(response.getItems());
						}
						// Header text is filled in only when there are rows to show.
						if(!dataList.isEmpty()){
							putHeaderData();
						}
						pullListAdapter.notifyDataSetChanged();
						pullListView.onRefreshComplete();
						if(dataList.isEmpty()){
							header.setVisibility(View.GONE);
							footer.setVisibility(View.GONE);
							// The empty view is attached only when a query comes back empty.
							realListView.setEmptyView(emptyView);
						}else{
							header.setVisibility(View.VISIBLE);
							footer.setVisibility(View.GONE);
						}
						if (loadingDialog != null && loadingDialog.isShow()) {
							loadingDialog.hideLoading();
						}
					}

					@Override
					public void onFailure(int statusCode, List<Header> headers,
										  int code, String message, Throwable error) {
						if(code>-10&&code<10&&StrUtil.isNotEmpty(message)){
							Toast toast = Toast.makeText(RightsConsumeActivity.this,message,Toast.LENGTH_SHORT);
							toast.show();
						}
						LogUtil.e(RightsHistoryActivity.class, message);
						// On failure the rows from the previous query stay on screen; only the
						// refresh indicator and dialog are closed.
						pullListView.onRefreshComplete();
						if (loadingDialog != null && loadingDialog.isShow()) {
							loadingDialog.hideLoading();
						}
					}
				});
	}

	/**
	 * Copies name, person number and the SiNo value into the header; skipped if either the header
	 * or the person is missing.
	 */
	private void putHeaderData(){
		if(header!=null&&personInfoEntity!=null){
			TextView textViewName = (TextView) header.findViewById(R.id.textViewName);
			textViewName.setText(personInfoEntity.getName());
			TextView textViewCode = (TextView) header.findViewById(R.id.textViewCode);
			textViewCode.setText(personInfoEntity.getPersonNo());
			TextView textViewIdCard = (TextView) header.findViewById(R.id.textViewIdCard);
			String SiNo = personInfoEntity.getSiNo();
			// Values of 18 or more characters are shown through StringUtil.getMaskedIdNo; shorter
			// ones, such as a 15-character value, and null are shown as they are.
			if(SiNo!=null && SiNo.length()>= 18){
				String maskedIdNo = StringUtil. getMaskedIdNo(SiNo);
				textViewIdCard.setText(maskedIdNo);
			} else{
				textViewIdCard.setText(SiNo);
			}
			TextView textViewMoney = (TextView) header.findViewById(R.id.textViewMoney);
			// The money field only receives the unit text.
			textViewMoney.setText("元");
		}
	}

	private void showSearchDropList() {
		// The search bar sets the popup width; without it, or with no drop-down items, nothing is
		// shown.
		LinearLayout toolBar = (LinearLayout) this.findViewById(R.id.searchBar);
		if (null == toolBar)
			return;

		if (searchAdapter.getCount() == 0) {
			return;
		}
		if (null == popupWindowSearch) {
			popupWindowSearch = new PopupWindow(this);
			// Width is the bar minus both arrow icons, for example 720 - 48 - 48 = 624 px; the
			// widths are read on the first tap, after layout.
			popupWindowSearch.setWidth(toolBar.getWidth()
					- imageViewSearchLeft.getWidth()
					- imageViewSearchRight.getWidth());
			popupWindowSearch
			.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
			popupWindowSearch.update();
			// Transparent background set together with outside-touchable and focusable for the
			// drop-down.
			popupWindowSearch.setBackgroundDrawable(new ColorDrawable(0));// 设置PopupWindow背景颜色
			popupWindowSearch.setOutsideTouchable(true);
			popupWindowSearch.setAnimationStyle(R.style.AnimationDropDownPop);
			popupWindowSearch.setFocusable(true);
			popupWindowSearch.setTouchInterceptor(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					// A touch outside the popup is consumed and the popup is dismissed 100 ms
					// later; isShowing is checked again then, since it may already be closed.
					if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
						new Handler().postDelayed(new Runnable() {
							@Override
							public void run() {
								if (popupWindowSearch != null&& popupWindowSearch.isShowing()) {
									popupWindowSearch.dismiss();
								}
							}
						}, 100);
						return true;
					}
					return false;
				}
			});
			ListView listView = new ListView(RightsConsumeActivity.this);
			listView.setSelector(R.drawable.selector_dropdown_main_blue);
			listView.setBackgroundColor(getResources().getColor(R.color.drop_down_bg));
			listView.setDivider(new ColorDrawable(Color.rgb(221, 221, 221)));
			listView.setDividerHeight(1);
			listView.setAdapter(searchAdapter);

			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,final int position, long id) {
					popupWindowSearch.dismiss();
					// Every entry except the last is a preset period: its position becomes
					// dateType and both dates reset to "0". The last entry opens DateGrabDialog
					// for a custom range instead.
					if(position!= searchAdapter.getCount()-1){//选择历史时间
						textViewSearch.setText(searchAdapter.getItem(position));
						if(personInfoEntity!=null){
							// For example, the third entry gives dateType "2".
							dateType = String.valueOf(position);
							startDate = "0";
							endDate = "0";
							getDataList(dateType, startDate, endDate);
						}
					}else{
						DateGrabDialog.DialogListener dialogListener = new DateGrabDialog.DialogListener() {
							@Override
							public void pickDateRange(Calendar leftCalendar,
													  Calendar rightCalendar) {
								// A range ending after start plus one year shows an error and
								// sends no query; a start after the end shows another error. A
								// start before 2017 is moved to 1 January 2017 with a notice.
								// Example: 2016-06-01 to 2017-03-15 passes both checks and becomes
								// "20170101" to "20170315".
								Calendar nextYear = (Calendar)leftCalendar.clone();
								nextYear.add(Calendar.YEAR,1);
								if(rightCalendar.after(nextYear)){
									showToast(R.string.activity_rights_consume_error2);
									return;
								}else if(leftCalendar.after(rightCalendar)){
									showToast(R.string.activity_si_query_search_date_range_error);
									return;
								}else{
									if(leftCalendar.get(Calendar.YEAR)<2017){
										// Calendar months count from 0, so 0 is January.
										leftCalendar.set(2017,0,1);
										showToast(R.string.activity_rights_consume_error);
									}
									String dateFormat = getResources().getString(R.string.activity_si_query_search_date_range_label);
									// yyyyMMdd with zero padding and the month shifted by one; for
									// example 5 March 2017 gives "20170305".
									String start = String.format("%04d",leftCalendar.get(Calendar.YEAR))+String.format("%02d",leftCalendar.get(Calendar.MONTH)+1)+String.format("%02d",leftCalendar.get(Calendar.DAY_OF_MONTH));
									String end = String.format("%04d",rightCalendar.get(Calendar.YEAR))+String.format("%02d",rightCalendar.get(Calendar.MONTH)+1)+String.format("%02d",rightCalendar.get(Calendar.DAY_OF_MONTH));
									String tip = MessageFormat.format(dateFormat,start,end);
									textViewSearch.setText(tip);
									if(personInfoEntity!=null){
										// dateType becomes the last index, which stands for the
										// custom range.
										dateType = String.valueOf(position);
										startDate = start;
										endDate = end;
										getDataList(dateType, startDate, endDate);
									}
								}
							}
						};
						DateGrabDialog dateDialog = new DateGrabDialog(RightsConsumeActivity.this,-1,dialogListener);
						dateDialog.show();
						//自定义时间
					}
				}
			});
			popupWindowSearch.setContentView(listView);
		}

		if (null != popupWindowSearch && !popupWindowSearch.isShowing()) {
			// A negative x shifts the popup left by the drop-down padding, measured from the
			// search label.
			int x = -1
					* this.getResources().getDimensionPixelSize(
							R.dimen.si_query_dropdown_padding);
			popupWindowSearch.showAsDropDown(textViewSearch, x, 0);
		}
	}



	/**
	 * Modal notice that cannot be cancelled by back or outside taps, so only the confirm button
	 * closes it.
	 */
	private void showTips(){
		new MaterialDialog.Builder(RightsConsumeActivity.this)
				.title(R.string.prompt_alert)
				.content(getResources().getString(R.string.activity_rights_consume_tips))
				.positiveText(R.string.action_confirm)
				.onPositive(new MaterialDialog.SingleButtonCallback() {
					@Override
					public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
						dialog.dismiss();
					}
				}).cancelable(false).show();
	}
}
