/*
 * Shows a paged, pull-to-refresh list of doctors found by a keyword search, with a sort dropdown
 * and a filter popup for doctor title and hospital grade. onCreate finds the views, builds a
 * FilterDTO from the intent keyword, attaches listeners, then loads the first page. Every list
 * change goes through getDoctorList, which posts the shared filter and a page number to the search
 * endpoint, then either replaces docList or appends to it before notifying the adapter. The sort
 * menu writes the order type straight into the filter. The filter popup keeps the user's choices
 * in the tags of two text views and copies them into the filter only when the confirm button is
 * pressed.
 */
package com.neusoft.gopayyt.doctor;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fasterxml.jackson.core.type.TypeReference;
import com.neusoft.gopayyt.R;
import com.neusoft.gopayyt.base.http.HttpHelper;
import com.neusoft.gopayyt.base.net.NCallback;
import com.neusoft.gopayyt.base.net.NRestAdapter;
import com.neusoft.gopayyt.base.utils.LogUtil;
import com.neusoft.gopayyt.base.utils.StrUtil;
import com.neusoft.gopayyt.city.utils.CityUtils;
import com.neusoft.gopayyt.core.ui.activity.SiActivity;
import com.neusoft.gopayyt.core.ui.view.pull2fresh.PullToRefreshBase;
import com.neusoft.gopayyt.core.ui.view.pull2fresh.PullToRefreshBase.Mode;
import com.neusoft.gopayyt.core.ui.view.pull2fresh.PullToRefreshBase.OnRefreshListener2;
import com.neusoft.gopayyt.core.ui.view.pull2fresh.PullToRefreshListView;
import com.neusoft.gopayyt.function.actionbar.SiActionBar;
import com.neusoft.gopayyt.function.doctor.DoctorListAdapter;
import com.neusoft.gopayyt.function.doctor.data.HisDoctorEntity;
import com.neusoft.gopayyt.function.doctor.data.HisDoctorTitle;
import com.neusoft.gopayyt.function.hospitallist.data.HosGradeAppType;
import com.neusoft.gopayyt.function.pagination.PaginationEntity;
import com.neusoft.gopayyt.function.search.data.FilterDTO;
import com.neusoft.gopayyt.function.search.data.FilterDTO.OrderType;
import com.neusoft.gopayyt.function.search.data.FilterDTO.SearchType;
import com.neusoft.gopayyt.function.search.data.SResultDTO;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

import java.util.ArrayList;
import java.util.List;

import retrofit.client.Header;
import retrofit.http.Body;
import retrofit.http.POST;
import retrofit.http.Path;

public class DoctorSearchListActivity extends SiActivity {
	
	/**
	 * Retrofit service for the search endpoint: pageNo fills the {pageno} path segment, the filter
	 * is sent as the request body, and the result arrives asynchronously through the callback.
	 */
	public interface FetchUnify {
		@POST("/search/v1.0/search/{pageno}.action")
		public void search(@Path("pageno") int pageNo,@Body FilterDTO filterDTO, NCallback<SResultDTO> callback);
	}
	
	public static final String INTENT_KEY_DEPT = "deptid";
	
	/**
	 * Extra read by getIntentData; its value becomes the search keyword placed in the filter.
	 */
	public static final String INTENT_KEY_KEYWORDS = "keywords";
	
	private String keywords;
	
	private RadioGroup radioGroupList;
	
    private PullToRefreshListView listView;
	
	private ListView realListView;
	
	private RelativeLayout emptyView;
	
	private RadioButton radioButtonListSort;
	
	private RadioButton radioButtonListFilter;
	
	private LinearLayout popViewFilter;
	
	private LinearLayout popViewSort;
	
	private LinearLayout popViewArea;
	
	private PopupWindow popupWindowSort;
	
	private PopupWindow popupWindowFilter;
	
	private TextView textViewSortDefault;
	
	private TextView textViewSortGrade;
	
	private TextView textViewSortTitle;
	
	private RadioGroup radioGroupTitle;
	
	private RadioGroup radioGroupGrade;
	
	private TextView textViewTitle;
	
	private TextView textViewGrade;
	
	private RadioButton radioButtonTitleNone;
	
	private RadioButton radioButtonTitleHead;
	
	private RadioButton radioButtonTitleDeputyhead;
	
	private RadioButton radioButtonTitleDoctor;
	
	private RadioButton radioButtonGradeNone;
	
	private RadioButton radioButtonGrade3a;
	
	private RadioButton radioButtonGrade3;
	
	private RadioButton radioButtonGrade2;
	
	private RadioButton radioButtonGradeOther;
	
	private Button buttonConfirmFilter;
	
	/**
	 * The same list instance is handed to the adapter and mutated in place, so
	 * notifyDataSetChanged picks up clears and appends without rebinding.
	 */
	private List<HisDoctorEntity> docList;
	
	private DoctorListAdapter doctorAdapter;
	
	/**
	 * Holds the page number the server last reported, not the one requested; a pull-up asks for
	 * this plus one.
	 */
	private int currentPage = 1;//当前页码
	
	/**
	 * One request object reused for every search, so sort order, title, grade and city settings
	 * persist between calls until overwritten.
	 */
	private FilterDTO filter;

	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_doctor_search_list);
        // Order matters: initEvent attaches listeners to views and hands docList to the adapter,
        // both created in initView, and getDoctorList needs the filter built in initData.
        initView();
        initData();
        initEvent();
        // Initial load requests page 1 and replaces the (empty) list.
        getDoctorList(false);
    }
	
    @SuppressWarnings("unused")
	@Override
    protected void initView() {
    	radioGroupList = (RadioGroup) this.findViewById(R.id.radioGrouplist);
    	listView = (PullToRefreshListView) this.findViewById(R.id.doctorListView);
    	emptyView = (RelativeLayout) findViewById(R.id.emptyView);
    	radioButtonListSort = (RadioButton) this.findViewById(R.id.radioButtonListSort);
    	radioButtonListFilter = (RadioButton) this.findViewById(R.id.radioButtonListFilter);
    	// BOTH enables pull-down to reload from page 1 and pull-up to fetch the next page.
    	listView.setMode(Mode.BOTH);
    	listView.setScrollingWhileRefreshingEnabled(true);
    	realListView = listView.getRefreshableView();
    	LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Popup layouts are inflated once with no parent; their child views are kept in fields, so
		// radio selections survive between showings.
		popViewSort = (LinearLayout) inflater.inflate(R.layout.view_doctor_list_popup_sort, null);
		popViewFilter = (LinearLayout) inflater.inflate(R.layout.view_doctor_list_popup_filter, null);
		
		textViewSortDefault = (TextView) popViewSort.findViewById(R.id.textViewSortDefault);
		textViewSortGrade = (TextView) popViewSort.findViewById(R.id.textViewSortGrade);
		textViewSortTitle = (TextView) popViewSort.findViewById(R.id.textViewSortTitle);
		
		radioGroupTitle = (RadioGroup) popViewFilter.findViewById(R.id.radioGroupTitle);
		radioGroupGrade = (RadioGroup) popViewFilter.findViewById(R.id.radioGroupGrade);
		textViewTitle = (TextView) popViewFilter.findViewById(R.id.textViewTitle);
		textViewGrade = (TextView) popViewFilter.findViewById(R.id.textViewGrade);
		radioButtonTitleNone = (RadioButton) popViewFilter.findViewById(R.id.radioButtonTitleNone);
		radioButtonTitleHead = (RadioButton) popViewFilter.findViewById(R.id.radioButtonTitleHead);
		radioButtonTitleDeputyhead = (RadioButton) popViewFilter.findViewById(R.id.radioButtonTitleDeputyhead);
		radioButtonTitleDoctor = (RadioButton) popViewFilter.findViewById(R.id.radioButtonTitleDoctor);
		radioButtonGradeNone = (RadioButton) popViewFilter.findViewById(R.id.radioButtonGradeNone);
		radioButtonGrade3a = (RadioButton) popViewFilter.findViewById(R.id.radioButtonGrade3a);
		radioButtonGrade3 = (RadioButton) popViewFilter.findViewById(R.id.radioButtonGrade3);
		radioButtonGrade2 = (RadioButton) popViewFilter.findViewById(R.id.radioButtonGrade2);
		radioButtonGradeOther = (RadioButton) popViewFilter.findViewById(R.id.radioButtonGradeOther);
		buttonConfirmFilter = (Button) popViewFilter.findViewById(R.id.buttonConfirmFilter);
		docList = new ArrayList<HisDoctorEntity>();
    }

    @Override
    protected void initData() {
    	getIntentData();
    	// If the intent carries no keyword extra, keywords is null and is sent as such.
    	filter = new FilterDTO();
    	filter.setSearchType(SearchType.DOCT);
    	filter.setKeyword(keywords);
    	
    	SiActionBar.getTitleAndBackActionBar(getSupportActionBar(), new OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		}, getResources().getString(R.string.activity_doctor_list_title_default));
    }
    
    @Override
    protected void initEvent() {
    	emptyView.setVisibility(View.GONE);
    	doctorAdapter = new DoctorListAdapter(this, docList, null);
    	listView.setAdapter(doctorAdapter);
    	listView.setOnRefreshListener(new OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				String label = DateUtils.formatDateTime(getApplicationContext(),
						System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME
								| DateUtils.FORMAT_SHOW_DATE
								| DateUtils.FORMAT_ABBREV_ALL);

				listView.getLoadingLayoutProxy().setLastUpdatedLabel(
						getString(R.string.pulltorefresh_last_refresh) + label);
				// Pull-down discards loaded rows and starts again at page 1.
				getDoctorList(false);
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				String label = DateUtils.formatDateTime(getApplicationContext(),
						System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME
								| DateUtils.FORMAT_SHOW_DATE
								| DateUtils.FORMAT_ABBREV_ALL);

				listView.getLoadingLayoutProxy().setLastUpdatedLabel(
						getString(R.string.pulltorefresh_last_refresh) + label);
				// Pull-up appends the next page to the rows already shown.
				getDoctorList(true);
			}
		});
    	radioButtonListSort.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				//排序菜单按钮
				if(popupWindowFilter!=null && popupWindowFilter.isShowing()){
					popupWindowFilter.dismiss();
				}
				startPopupWindowSort();
			}
		});
    	radioButtonListFilter.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				//筛选菜单按钮
				if(popupWindowSort!=null && popupWindowSort.isShowing()){
					popupWindowSort.dismiss();
				}
				startPopupWindowFilter();
			}
		});
    	//排序下拉菜单
    	textViewSortDefault.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// popupWindowSort exists here because these text views live in popViewSort, which
				// is only displayed after startPopupWindowSort created the window.
				popupWindowSort.dismiss();
				filter.setOrderType(OrderType.Default);
				radioButtonListSort.setText(textViewSortDefault.getText());
				// A new sort order restarts from page 1 instead of appending.
				getDoctorList(false);
			}
		});
    	textViewSortGrade.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				popupWindowSort.dismiss();
				filter.setOrderType(OrderType.grade);
				radioButtonListSort.setText(textViewSortGrade.getText());
				getDoctorList(false);
			}
		});
    	textViewSortTitle.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				popupWindowSort.dismiss();
				filter.setOrderType(OrderType.title);
				radioButtonListSort.setText(textViewSortTitle.getText());
				getDoctorList(false);
			}
		});
    	//职称单选按钮事件点击
    	radioGroupTitle.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Only updates the label and its tag; the filter is untouched until confirm, and a
				// null tag means no title constraint.
				switch (checkedId) {
				case R.id.radioButtonTitleNone:
					textViewTitle.setText(radioButtonTitleNone.getText());
					textViewTitle.setTag(null);//职称为无,参数为空
					break;
				case R.id.radioButtonTitleHead:
					textViewTitle.setText(radioButtonTitleHead.getText());
					textViewTitle.setTag(HisDoctorTitle.chiefPhysician);
					break;
				case R.id.radioButtonTitleDeputyhead:
					textViewTitle.setText(radioButtonTitleDeputyhead.getText());
					textViewTitle.setTag(HisDoctorTitle.deputyChiefPhysician);
					break;
				case R.id.radioButtonTitleDoctor:
					textViewTitle.setText(radioButtonTitleDoctor.getText());
					textViewTitle.setTag(HisDoctorTitle.physician);
					break;
				}
			}
		});
    	//医院等级单选按钮事件点击
    	radioGroupGrade.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Same staging as the title group: the tag carries the grade enum, or null for no
				// grade constraint.
				switch (checkedId) {
				case R.id.radioButtonGradeNone:
					textViewGrade.setText(radioButtonGradeNone.getText());
					textViewGrade.setTag(null);//医院等级为无,参数为空
					break;
				case R.id.radioButtonGrade3a:
					textViewGrade.setText(radioButtonGrade3a.getText());
					textViewGrade.setTag(HosGradeAppType.threeAGrade);
					break;
				case R.id.radioButtonGrade3:
					textViewGrade.setText(radioButtonGrade3.getText());
					textViewGrade.setTag(HosGradeAppType.threeGrade);
					break;
				case R.id.radioButtonGrade2:
					textViewGrade.setText(radioButtonGrade2.getText());
					textViewGrade.setTag(HosGradeAppType.twoGrade);
					break;
				case R.id.radioButtonGradeOther:
					textViewGrade.setText(radioButtonGradeOther.getText());
					textViewGrade.setTag(HosGradeAppType.othersGrade);
					break;
				}
			}
		});
    	//筛选的确定按钮点击
    	buttonConfirmFilter.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// A null tag explicitly clears any previously confirmed title so the next search
				// drops that constraint.
				if(textViewTitle.getTag()!=null){
					filter.setDoctTitle((HisDoctorTitle) textViewTitle.getTag());
				}else{
					filter.setDoctTitle(null);
				}
				if(textViewGrade.getTag()!=null){
					filter.setHosGrade((HosGradeAppType) textViewGrade.getTag());
				}else{
					filter.setHosGrade(null);
				}
				// Dismissing runs the onDismiss listener, which resyncs the radios from the filter
				// just updated, so they stay as chosen.
				popupWindowFilter.dismiss();
				getDoctorList(false);
			}
		});
    	// Pauses image loading while the list scrolls and while it flings.
    	realListView.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(),true,true));
    }
    
    /**
	 * 获取上个activity传过来的值
	 */
	private void getIntentData() {
		Intent intent = getIntent();
		// Without an intent, keywords stays null.
		if(intent == null) return ;
    	keywords = intent.getStringExtra(INTENT_KEY_KEYWORDS);
	}
	
	/**
	 * 弹出排序下拉菜单
	 */
	private void startPopupWindowSort() {
		// Window is built lazily on first use and reused afterwards.
		if (popupWindowSort == null) {
			popupWindowSort = new PopupWindow(popViewSort,
					LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			popupWindowSort.setOutsideTouchable(true);
			popupWindowSort.setTouchable(true);
			popupWindowSort.setAnimationStyle(R.style.AnimationDropDownPop);
			// Consumes outside touches and dismisses 100 ms later, re-checking isShowing in case
			// the window has already been closed in the meantime.
			popupWindowSort.setTouchInterceptor(new OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
						new Handler().postDelayed(new Runnable() {
							@Override
							public void run() {
								if (popupWindowSort != null && popupWindowSort.isShowing()) {
									popupWindowSort.dismiss();
								}
							}
						}, 100);
						return true;
					}
					return false;
				}
			});
		}
		// Acts as a toggle: tapping the sort button while the menu is open closes it.
		if (popupWindowSort != null) {
			if (popupWindowSort.isShowing()) {
				popupWindowSort.dismiss();
			} else {
				popupWindowSort.showAsDropDown(radioButtonListSort, 0, 2);
			}
		}
	}
	
	/**
	 * 弹出筛选菜单
	 */
	private void startPopupWindowFilter() {
		// Built once like the sort window, but focusable and with an extra dismiss listener that
		// restores radio state.
		if (popupWindowFilter == null) {
			popupWindowFilter = new PopupWindow(popViewFilter,
					LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			popupWindowFilter.setBackgroundDrawable(new ColorDrawable(0x00000000));
			popupWindowFilter.setOutsideTouchable(true);
			popupWindowFilter.setTouchable(true);
			popupWindowFilter.setFocusable(true);
			popupWindowFilter.setBackgroundDrawable(new ColorDrawable());
			popupWindowFilter.setAnimationStyle(R.style.AnimationDropDownPop);
			popupWindowFilter.setTouchInterceptor(new OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
						new Handler().postDelayed(new Runnable() {
							@Override
							public void run() {
								if (popupWindowFilter != null && popupWindowFilter.isShowing()) {
									popupWindowFilter.dismiss();
								}
							}
						}, 100);
						return true;
					}
					return false;
				}
			});
			// Whatever closes the popup, the radios and labels are reset to the filter's confirmed
			// values, discarding unconfirmed picks. Example: filter title is null, user checks the
			// chief-physician radio then taps outside; this checks the None radio, whose group
			// listener sets the title tag back to null.
			popupWindowFilter.setOnDismissListener(new OnDismissListener() {
				@Override
				public void onDismiss() {
					HisDoctorTitle doctTitle = filter.getDoctTitle();
					HosGradeAppType hosGrade = filter.getHosGrade();
					if(doctTitle==null){
						radioButtonTitleNone.setChecked(true);
						textViewTitle.setText(radioButtonTitleNone.getText());
					}else{
						switch (doctTitle) {
						case chiefPhysician:
							radioButtonTitleHead.setChecked(true);
							textViewTitle.setText(radioButtonTitleHead.getText());
							break;
						case deputyChiefPhysician:
							radioButtonTitleDeputyhead.setChecked(true);
							textViewTitle.setText(radioButtonTitleDeputyhead.getText());
							break;
						case physician:
							radioButtonTitleDoctor.setChecked(true);
							textViewTitle.setText(radioButtonTitleDoctor.getText());
							break;
						}
					}
					if(hosGrade==null){
						radioButtonGradeNone.setChecked(true);
						textViewGrade.setText(radioButtonGradeNone.getText());
					}else{
						switch (hosGrade) {
						case threeAGrade:
							radioButtonGrade3a.setChecked(true);
							textViewGrade.setText(radioButtonGrade3a.getText());
							break;
						case threeGrade:
							radioButtonGrade3.setChecked(true);
							textViewGrade.setText(radioButtonGrade3.getText());
							break;
						case twoGrade:
							radioButtonGrade2.setChecked(true);
							textViewGrade.setText(radioButtonGrade2.getText());
							break;
						case othersGrade:
						// Any grade other than the three listed falls through to the "other"
						// radio.
						default:
							radioButtonGradeOther.setChecked(true);
							textViewGrade.setText(radioButtonGradeOther.getText());
							break;
						}
					}
				}
			});
		}
		// Toggle: a second tap on the filter button closes the popup.
		if (popupWindowFilter != null) {
			if (popupWindowFilter.isShowing()) {
				popupWindowFilter.dismiss();
			} else {
				popupWindowFilter.showAsDropDown(
						radioButtonListFilter, 0, 2);
			}
		}
	}
	
	/**
	 * 获取医生列表
	 */
	private void getDoctorList(final boolean isAddToLast){
		// isAddToLast false requests page 1; true requests currentPage + 1, e.g. after page 3 was
		// loaded the pull-up asks for page 4.
		int pageNo = 1;
		if(isAddToLast){
			pageNo = pageNo + currentPage;
		}
		// A new REST adapter is created for each request; if it yields null, the refresh indicator
		// is stopped and no request is sent.
		FetchUnify fetchUnify = new NRestAdapter<FetchUnify>(this, HttpHelper.loadBaseHttpUrl(this), FetchUnify.class).create();
		if(fetchUnify==null){
			listView.onRefreshComplete();
			return;
		}
		// City is reread on every request, so a city change since the last search is picked up.
		filter.setCity(CityUtils.getCityId(this));
		fetchUnify.search(pageNo,filter, new NCallback<SResultDTO>(this, new TypeReference<SResultDTO>(){}) {
			@Override
			public void onSuccess(int statusCode, List<Header> headers,
					SResultDTO result) {
				// Clearing happens in the callback, so old rows stay visible until the response
				// arrives; a failed reload keeps them.
				if(!isAddToLast){
					docList.clear();
				}
				if(result!=null){
					PaginationEntity<HisDoctorEntity> pagDoc = result.getDocts();
					if(pagDoc!=null){
						// Page number comes from the response, so later pull-ups continue from
						// what the server actually returned.
						currentPage = pagDoc.getPageNo();
						docList.addAll(pagDoc.getList());
					}
				}
				doctorAdapter.notifyDataSetChanged();
		    	// setEmptyView is only called once the list is empty; from then on the ListView
		    	// itself shows or hides the empty view as the adapter content changes.
		    	if(docList.isEmpty()){
	    			realListView.setEmptyView(emptyView);
	    		}
				// Called on both success and failure so the pull indicator never stays spinning.
				listView.onRefreshComplete();
			}
			
			@Override
			public void onFailure(int statusCode, List<Header> headers,
					int errorCode, String msg, Throwable t) {
				// Only error codes from -9 to 9 show the message to the user, and only when it is
				// non-empty; e.g. code 5 with a message toasts it, code 404 is only logged.
				if(errorCode > -10 && errorCode < 10){
					if(StrUtil.isNotEmpty(msg)){
						Toast.makeText(DoctorSearchListActivity.this, msg,Toast.LENGTH_LONG).show();
					}
				}
				LogUtil.e(DoctorSearchListActivity.class,msg);
				// On failure docList and currentPage are left unchanged, so a later pull-up
				// retries the same next page.
				listView.onRefreshComplete();
			}
		});
	}
}
