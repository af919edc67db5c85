/*
 * Shows a paged, pull-to-refresh list of hospitals for the current city, with three drop-down
 * popups (area, sort order, type and grade filter) that each change the query and reload from page
 * one. onCreate runs initView, initData and initEvent in that order and then requests the first
 * page. Every reload reads the same shared state: hosFilterData, sortType and currentPage. The
 * intent's "from" extra picks the default sort and the click type handed to the list adapter. Both
 * requests go through the FetchHospitalUnify Retrofit interface built by NRestAdapter, and their
 * results are copied into hosList and areaList, which back the two adapters.
 */
package com.neusoft.gopayyt.hospital;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.format.DateUtils;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.RadioButton;
import android.widget.RadioGroup;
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
import com.neusoft.gopayyt.city.data.AreaEntity;
import com.neusoft.gopayyt.city.utils.CityUtils;
import com.neusoft.gopayyt.core.ui.activity.SiActivity;
import com.neusoft.gopayyt.core.ui.view.pull2fresh.PullToRefreshBase;
import com.neusoft.gopayyt.core.ui.view.pull2fresh.PullToRefreshBase.Mode;
import com.neusoft.gopayyt.core.ui.view.pull2fresh.PullToRefreshBase.OnRefreshListener2;
import com.neusoft.gopayyt.core.ui.view.pull2fresh.PullToRefreshListView;
import com.neusoft.gopayyt.function.actionbar.SiActionBar;
import com.neusoft.gopayyt.function.hospitallist.AreaListAdapter;
import com.neusoft.gopayyt.function.hospitallist.HospitalListAdapter;
import com.neusoft.gopayyt.function.hospitallist.data.HisHospitalEntity;
import com.neusoft.gopayyt.function.hospitallist.data.HosCategory;
import com.neusoft.gopayyt.function.hospitallist.data.HosFilterData;
import com.neusoft.gopayyt.function.hospitallist.data.HosGradeAppType;
import com.neusoft.gopayyt.function.hospitallist.data.HosOrderType;
import com.neusoft.gopayyt.function.pagination.PaginationEntity;
import com.neusoft.gopayyt.search.SearchActivity;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

import java.util.ArrayList;
import java.util.List;

import retrofit.client.Header;
import retrofit.http.Body;
import retrofit.http.POST;
import retrofit.http.Path;

/**
 * @类介绍:医院列表
 */
public class HospitalListActivity extends SiActivity {
	/**
	 * Intent请求参数名:title
	 */
	public final static String INTENT_KEY_TITLE  = "title";
	/**
	 * Intent请求参数名:from
	 */
	public final static String INTENT_KEY_FROM_TYPE  = "from";
	//Title
	private String title;
	//查询条件
	private HosFilterData hosFilterData;
	//From Type(REG:门诊挂号;RPT:报告查询;HOS:医院查询)
	private String fromType;
	//列表点击动作
	private HospitalListAdapter.ClickType clickType;
	//医院列表pulltoreflash
	private PullToRefreshListView listView;
	/**
	 * Inner ListView taken from the pull-to-refresh wrapper; the empty view and the image-loader
	 * scroll listener are attached to it rather than to the wrapper.
	 */
	private ListView realListView;
	//适配器
	private HospitalListAdapter hosAdapter;
	//popwindowSort
	private PopupWindow popupWindowSort;
	/**
	 * Popup content views are inflated once in initView and reused each time; the PopupWindow that
	 * wraps each one is only built on its first open.
	 */
	private LinearLayout popViewSort;
	private RadioGroup radioGroupList;
	private RadioButton radioButtonListArea;
	private RadioButton radioButtonListSort;
	private RadioButton radioButtonListFilter;
	//popwindowArea
	private PopupWindow popupWindowArea;
	private LinearLayout popViewArea;
	private ListView listViewArea;
	//popwindowFilter
	private PopupWindow popupWindowFilter;
	private LinearLayout popViewFilter;
	/**
	 * Checking a button in these groups only stages a choice in textViewType and textViewGrade
	 * (label plus tag); hosFilterData is changed only by the confirm button.
	 */
	private RadioGroup radioGroupType;
	private RadioGroup radioGroupGrade;
	private TextView textViewType;
	private TextView textViewGrade;
	private RadioButton radioButtonTypeNone;
	private RadioButton radioButtonTypeGeneral;
	private RadioButton radioButtonTypeSpecial;
	private RadioButton radioButtonTypeOther;
	private RadioButton radioButtonGradeNone;
	private RadioButton radioButtonGrade3a;
	private RadioButton radioButtonGrade3;
	private RadioButton radioButtonGrade2;
	private RadioButton radioButtonGradeOther;	
	//sort
	private HosOrderType sortType;
	/**
	 * Entries in the sort popup; clicking one sets sortType, copies its own label onto the sort
	 * tab and reloads page one.
	 */
	private TextView textViewSortDefault;
	private TextView textViewSortGrade;	
	//确定
	private Button buttonConfirmFilter;
	//数据列表
	private List<HisHospitalEntity> hosList;
	/**
	 * Its first entry is always the locally built "全部区域" item added by getAreaList; server areas
	 * follow it.
	 */
	private List<AreaEntity> areaList;	
	//空数据显示
	private RelativeLayout emptyView;
	/**
	 * Page number last reported by the server; pull-up asks for currentPage + 1, while every other
	 * load asks for page 1.
	 */
	private int currentPage = 1;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_hospital_list);
		
		// Order matters: initView creates hosList and finds the views that initEvent wires up, and
		// initData sets sortType and hosFilterData before the first request reads them.
		initView();		
		initData();
		initEvent();     
		
		// First load replaces the (empty) list with page 1 using the defaults chosen from the
		// intent.
		getHospitalList(false,sortType,hosFilterData);
	}

	/**
	 * Finds the activity views, inflates the three popup layouts and creates the two backing
	 * lists; it must run before initEvent, which builds the adapter over hosList.
	 */
	@Override
	protected void initView() {
		radioGroupList = (RadioGroup)findViewById(R.id.radioGrouplist);
		listView = (PullToRefreshListView)findViewById(R.id.hospitalListView);
		emptyView = (RelativeLayout)findViewById(R.id.emptyView);
		radioButtonListArea = (RadioButton)findViewById(R.id.radioButtonListArea);
		radioButtonListSort = (RadioButton)findViewById(R.id.radioButtonListSort);
		radioButtonListFilter = (RadioButton)findViewById(R.id.radioButtonListFilter);
		// BOTH enables pull-down (reload page 1) and pull-up (append the next page); the listener
		// set in initEvent handles each direction.
		listView.setMode(Mode.BOTH);
		listView.setScrollingWhileRefreshingEnabled(true);
		realListView = listView.getRefreshableView();
				
		LayoutInflater inflater = (LayoutInflater) this
				.getSystemService(Service.LAYOUT_INFLATER_SERVICE);
		// Inflated with a null parent because these views become PopupWindow content rather than
		// part of the activity layout.
		popViewSort = (LinearLayout) inflater.inflate(
				R.layout.view_hospital_list_popup_sort, null);
		popViewArea = (LinearLayout) inflater.inflate(
				R.layout.view_hospital_list_popup_area, null);
		popViewFilter = (LinearLayout) inflater.inflate(
				R.layout.view_hospital_list_popup_filter, null);
		listViewArea = (ListView)popViewArea.findViewById(R.id.listViewArea);
		textViewSortDefault  = (TextView)popViewSort.findViewById(R.id.textViewSortDefault);
		textViewSortGrade = (TextView)popViewSort.findViewById(R.id.textViewSortGrade);
		radioGroupType = (RadioGroup)popViewFilter.findViewById(R.id.radioGroupType);
		radioGroupGrade = (RadioGroup)popViewFilter.findViewById(R.id.radioGroupGrade);
		textViewType = (TextView)popViewFilter.findViewById(R.id.textViewType);
		textViewGrade = (TextView)popViewFilter.findViewById(R.id.textViewGrade);
		radioButtonTypeNone = (RadioButton)popViewFilter.findViewById(R.id.radioButtonTypeNone);
		radioButtonTypeGeneral = (RadioButton)popViewFilter.findViewById(R.id.radioButtonTypeGeneral);
		radioButtonTypeSpecial = (RadioButton)popViewFilter.findViewById(R.id.radioButtonTypeSpecial);
		radioButtonTypeOther = (RadioButton)popViewFilter.findViewById(R.id.radioButtonTypeOther);
		radioButtonGradeNone = (RadioButton)popViewFilter.findViewById(R.id.radioButtonGradeNone);
		radioButtonGrade3a = (RadioButton)popViewFilter.findViewById(R.id.radioButtonGrade3a);
		radioButtonGrade3 = (RadioButton)popViewFilter.findViewById(R.id.radioButtonGrade3);
		radioButtonGrade2 = (RadioButton)popViewFilter.findViewById(R.id.radioButtonGrade2);
		radioButtonGradeOther = (RadioButton)popViewFilter.findViewById(R.id.radioButtonGradeOther);
		buttonConfirmFilter = (Button)popViewFilter.findViewById(R.id.buttonConfirmFilter);

		// These list instances are shared with the adapters and the network callbacks, so later
		// code clears and refills them instead of assigning new lists.
		hosList =new  ArrayList<HisHospitalEntity>();		
		areaList = new ArrayList<AreaEntity>();
	}

	@Override
	protected void initData() {
		// Defaults are set before getIntentData, which may overwrite sortType (and clickType) for
		// the REG, RPT and HOS sources.
		hosFilterData = new HosFilterData();
		sortType = HosOrderType.hosdefault;
		//获取参数
		getIntentData();
		// The title falls back to the default string when the extra is missing or empty, including
		// when the activity has no intent at all.
		if(StrUtil.isEmpty(title)){
			title = getResources().getString(R.string.activity_hospital_list_title_default);
		}
		//Search Action
		SiActionBar.getTitleBackImgbtnActionBar(getSupportActionBar(),new OnClickListener() {
					@Override
					public void onClick(View v) {
						onBackPressed();
					}
				}, new OnClickListener() {
					@Override
					public void onClick(View v) {
						// The search button opens SearchActivity without passing any of the
						// current filter or sort state.
						Intent intent = new Intent();
						intent.setClass(HospitalListActivity.this, SearchActivity.class);
						startActivity(intent);
					}
				}, title, R.drawable.ico_search_blue);
		//获取区域列表
		getAreaList();
	}

	/**
	 * Wires every listener; clickType stays null when the "from" extra is missing or unrecognised,
	 * so it falls back to Hospital here before the adapter is built.
	 */
	@Override
	protected void initEvent() {		
		// The empty view starts hidden and is only attached to the list after a successful load
		// leaves hosList empty.
		emptyView.setVisibility(View.GONE);	
		if(clickType == null){
			clickType = HospitalListAdapter.ClickType.Hospital;
		}		
		// The adapter keeps a reference to hosList, so changes to that list appear only after
		// notifyDataSetChanged in the request callback.
		hosAdapter = new HospitalListAdapter(this, hosList,clickType,false);
		listView.setAdapter(hosAdapter);	

		listView.setOnRefreshListener(new OnRefreshListener2<ListView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Builds the "last updated" label from the current time, with date and time
                // abbreviated, and shows it in the refresh header.
                String label = DateUtils.formatDateTime(getApplicationContext(), System.currentTimeMillis(),
                        DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);

                // Update the LastUpdatedLabel
                listView.getLoadingLayoutProxy().setLastUpdatedLabel(
                		getString(R.string.pulltorefresh_last_refresh) + label);
                // Pull-down reloads page 1 with the current sort and filter, replacing the list
                // when the response arrives.
                getHospitalList(false,sortType,hosFilterData);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
            	String label = DateUtils.formatDateTime(getApplicationContext(), System.currentTimeMillis(),
                        DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);

                // Update the LastUpdatedLabel
                listView.getLoadingLayoutProxy().setLastUpdatedLabel(
                		getString(R.string.pulltorefresh_last_refresh) + label);
                // Pull-up requests currentPage + 1 and appends the result; for example, after page
                // 3 has loaded it asks for page 4.
                getHospitalList(true,sortType,hosFilterData);                
            }
        });	
		//Area
		listViewArea.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// position indexes areaList directly, so index 0 is the local "全部区域" item; it is
				// recognised by id 0 plus that exact name and clears the area filter, while any
				// other item sets the filter to its id.
				AreaEntity area = areaList.get(position);
				if(area.getId()== 0 && area.getName().equals("全部区域")){
					hosFilterData.setAreaId(null);
				}else{
					hosFilterData.setAreaId((long) area.getId());	
				}
				// The area tab shows the chosen area's name so the active choice stays visible
				// after the popup closes.
				radioButtonListArea.setText(area.getName());
				popupWindowArea.dismiss();
				// Any area choice reloads from page 1, keeping the current sort and type/grade
				// filter.
				getHospitalList(false,sortType,hosFilterData);
			}
		});
		radioButtonListArea.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Each tab button first closes the other two popups so at most one is showing,
				// then toggles its own popup open or shut.
				if(popupWindowFilter != null && popupWindowFilter.isShowing()){
					popupWindowFilter.dismiss();
				}
				if(popupWindowSort != null && popupWindowSort.isShowing()){
					popupWindowSort.dismiss();
				}
				startPopupWindowArea();				
			}
		});
		//Sort
		radioButtonListSort.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(popupWindowFilter != null && popupWindowFilter.isShowing()){
					popupWindowFilter.dismiss();
				}
				if(popupWindowArea != null && popupWindowArea.isShowing()){
					popupWindowArea.dismiss();
				}
				startPopupWindowSort();					
			}
		});
		//Filter
		radioButtonListFilter.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(popupWindowSort != null && popupWindowSort.isShowing()){
					popupWindowSort.dismiss();
				}
				if(popupWindowArea != null && popupWindowArea.isShowing()){
					popupWindowArea.dismiss();
				}
				startPopupWindowFilter();	
			}
		});
		//Sort Default
		textViewSortDefault.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View v) {
				popupWindowSort.dismiss();
				// The default sort depends on the source and matches the defaults in
				// getIntentData: "REG" (any case, e.g. "reg") gives register, "RPT" gives report,
				// and anything else, including null, gives hosdefault.
				if(StrUtil.isNotEmpty(fromType) && "REG".equalsIgnoreCase(fromType)){
					//门诊挂号:默认按挂号量倒排序						
					sortType = HosOrderType.register;
				}else if(StrUtil.isNotEmpty(fromType) && "RPT".equalsIgnoreCase(fromType)){
					//报告查询:默认按报告量倒排序 
					sortType = HosOrderType.report;
				}else{
					sortType = HosOrderType.hosdefault;
				}
				radioButtonListSort.setText(textViewSortDefault.getText());
				getHospitalList(false,sortType,hosFilterData);					
			}
		});		
		//Sort Grade
		textViewSortGrade.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View v) {
				// Grade sort is the same for every source; like the default sort it closes the
				// popup and reloads from page 1.
				popupWindowSort.dismiss();
				sortType = HosOrderType.grade;			
				radioButtonListSort.setText(textViewSortGrade.getText());
				getHospitalList(false,sortType,hosFilterData);						
			}
		});
		//医院类型
		radioGroupType.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener(){
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Each button stores its label as text and its category as the tag ("none" stores
				// a null tag); the tag is read later by the confirm button.
				switch (checkedId) {
				case R.id.radioButtonTypeNone:
					textViewType.setText(radioButtonTypeNone.getText());
					textViewType.setTag(null);
					break;
				case R.id.radioButtonTypeGeneral:
					textViewType.setText(radioButtonTypeGeneral.getText());
					textViewType.setTag(HosCategory.general);
					break;
				case R.id.radioButtonTypeSpecial:
					textViewType.setText(radioButtonTypeSpecial.getText());
					textViewType.setTag(HosCategory.special);
					break;
				case R.id.radioButtonTypeOther:
					textViewType.setText(radioButtonTypeOther.getText());
					textViewType.setTag(HosCategory.other);
					break;
				default:
					break;
				}
				
			}			
		});
		//医院等级
		radioGroupGrade.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener(){
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Same staging as the type group: the label goes to textViewGrade and the grade
				// enum, or null for "none", goes to its tag.
				switch (checkedId) {
				case R.id.radioButtonGradeNone:
					textViewGrade.setText(radioButtonGradeNone.getText());
					textViewGrade.setTag(null);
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
				default:
					break;
				}				
			}			
		});
		//确定
		buttonConfirmFilter.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Confirm copies the staged tags into hosFilterData; a null tag clears that part
				// of the filter.
				if(textViewType.getTag() != null){
					hosFilterData.setHosCategory((HosCategory)textViewType.getTag());
				}else{
					hosFilterData.setHosCategory(null);
				}
				if(textViewGrade.getTag() != null){
					hosFilterData.setHosGrade((HosGradeAppType)textViewGrade.getTag());
				}else{
					hosFilterData.setHosGrade(null);
				}
				// hosFilterData is updated before dismissing because the dismiss listener resets
				// the radio buttons from hosFilterData; this way the confirmed choice stays
				// selected.
				popupWindowFilter.dismiss();
				getHospitalList(false,sortType,hosFilterData);
			}
		});
		//滚动监听
		realListView.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), true, true));
	}
	/**
	 * Reads the source type and title from the intent; the three checks are independent and
	 * case-insensitive, and an unknown source leaves the defaults from initData with clickType
	 * still null.
	 */
	private void getIntentData(){
		Intent intent = getIntent();
		// With no intent, fromType and title stay null, so the default title and the Hospital
		// click type are used later.
		if(null == intent){
			return;
		}
		
		this.fromType = intent.getStringExtra(INTENT_KEY_FROM_TYPE);
		if(StrUtil.isNotEmpty(fromType) && "REG".equalsIgnoreCase(fromType)){
			//门诊挂号:默认按挂号量倒排序						
			sortType = HosOrderType.register;
			//点击科室列表页面
			clickType = HospitalListAdapter.ClickType.Department;
		}
		if(StrUtil.isNotEmpty(fromType) && "RPT".equalsIgnoreCase(fromType)){
			//报告查询:默认按报告量倒排序 
			sortType = HosOrderType.report;
			//点击报告列表页面
			clickType = HospitalListAdapter.ClickType.Report;
		}
		if(StrUtil.isNotEmpty(fromType) && "HOS".equalsIgnoreCase(fromType)){
			//医院查询:默认排序
			sortType = HosOrderType.hosdefault;
			clickType = HospitalListAdapter.ClickType.Hospital;
		}
		this.title = intent.getStringExtra(INTENT_KEY_TITLE);		
	}
	/**
	 * Builds the sort popup on the first call only, then each call toggles it between shown and
	 * dismissed.
	 */
	private void startPopupWindowSort() {
		if (popupWindowSort == null) {
			popupWindowSort = new PopupWindow(popViewSort,LayoutParams.FILL_PARENT,LayoutParams.WRAP_CONTENT);
			popupWindowSort.setOutsideTouchable(true);
			popupWindowSort.setTouchable(true);
			popupWindowSort.setAnimationStyle(R.style.AnimationDropDownPop);	
			popupWindowSort.setTouchInterceptor(new OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
						// A touch outside the popup is consumed and the dismiss is posted 100 ms
						// later; isShowing is checked again because the popup may already have
						// closed by then.
						Handler handler = new Handler();
						handler.postDelayed(new Runnable() {
							public void run() {
								if (popupWindowSort != null
										&& popupWindowSort.isShowing()) {
									popupWindowSort.dismiss();
								}
							}
						}, 100);
						return true;

					} else {
						return false;
					}
				}
			});
		}
		if (popupWindowSort != null) {
			if (popupWindowSort.isShowing()) {
				popupWindowSort.dismiss();
			} else {
				// Drops the popup under the sort tab, 2 px below it.
				popupWindowSort.showAsDropDown(radioButtonListSort, 0, 2);
			}
		}
	}
	private void startPopupWindowArea() {
		if (popupWindowArea == null) {
			// The area popup height is half the display height from Display.getSize; for example a
			// 1920 px tall display gives a 960 px popup.
			WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
			Point realSize = new Point();
			Display display = wm.getDefaultDisplay();
			display.getSize(realSize);
			popupWindowArea = new PopupWindow(popViewArea,LayoutParams.FILL_PARENT,realSize.y/2);
			popupWindowArea.setOutsideTouchable(true);
			popupWindowArea.setTouchable(true);
			// Being focusable with a background drawable set lets the popup receive key events,
			// such as back, while it is shown.
			popupWindowArea.setFocusable(true);
			popupWindowArea.setBackgroundDrawable(new ColorDrawable());
			popupWindowArea.setAnimationStyle(R.style.AnimationDropDownPop);		
			
			popupWindowArea.setTouchInterceptor(new OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
						Handler handler = new Handler();
						handler.postDelayed(new Runnable() {
							public void run() {
								if (popupWindowArea != null
										&& popupWindowArea.isShowing()) {
									popupWindowArea.dismiss();
								}
							}
						}, 100);
						return true;

					} else {
						return false;
					}
				}
			});
			// The adapter is bound over areaList when the popup is first built; if the area
			// request finishes later, getAreaList notifies this adapter of the new entries.
			AreaListAdapter adapter = new AreaListAdapter(this,areaList);
			listViewArea.setAdapter(adapter);
		}
		if (popupWindowArea != null) {
			if (popupWindowArea.isShowing()) {
				popupWindowArea.dismiss();
			} else {
				popupWindowArea.showAsDropDown(radioButtonListArea, 0, 2);
			}
		}
	}
	/**
	 * Builds the filter popup lazily and toggles it like the others; its dismiss listener discards
	 * any staged type or grade choice that was not confirmed.
	 */
	private void startPopupWindowFilter() {
		if (popupWindowFilter == null) {
			popupWindowFilter = new PopupWindow(popViewFilter,LayoutParams.FILL_PARENT,LayoutParams.WRAP_CONTENT);
			popupWindowFilter.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			popupWindowFilter.setOutsideTouchable(true);
			popupWindowFilter.setTouchable(true);
			popupWindowFilter.setAnimationStyle(R.style.AnimationDropDownPop);				
			popupWindowFilter.setTouchInterceptor(new OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
						Handler handler = new Handler();
						handler.postDelayed(new Runnable() {
							public void run() {
								if (popupWindowFilter != null
										&& popupWindowFilter.isShowing()) {
									popupWindowFilter.dismiss();
								}
							}
						}, 100);
						return true;

					} else {
						return false;
					}
				}
			});
			popupWindowFilter.setOnDismissListener(new OnDismissListener() {				
				@Override
				public void onDismiss() {
					//恢复Filter到之前样子
					HosCategory hosCategory = hosFilterData.getHosCategory();
					HosGradeAppType gradeType = hosFilterData.getHosGrade();
					//类型
					if(hosCategory == null){
						radioButtonTypeNone.setChecked(true);
						textViewType.setText(radioButtonTypeNone.getText());
					}else{
						switch(hosCategory){
						case general:
							radioButtonTypeGeneral.setChecked(true);
							textViewType.setText(radioButtonTypeGeneral.getText());
							break;
						case special:
							radioButtonTypeSpecial.setChecked(true);
							textViewType.setText(radioButtonTypeSpecial.getText());
							break;							
						// Other, and any category without its own case, selects the Other button.
						case other:	
						default:
							radioButtonTypeOther.setChecked(true);
							textViewType.setText(radioButtonTypeOther.getText());
							break;
						}
					}
					//等级
					if(gradeType == null){
						radioButtonGradeNone.setChecked(true);
						textViewGrade.setText(radioButtonGradeNone.getText());
					}else{
						switch(gradeType){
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
						// othersGrade, and any grade without its own case, selects the Other grade
						// button.
						case othersGrade:
						default:
							radioButtonGradeOther.setChecked(true);
							textViewGrade.setText(radioButtonGradeOther.getText());
							break;
						}
					}
				}
			});
		}
		if (popupWindowFilter != null) {
			if (popupWindowFilter.isShowing()) {
				popupWindowFilter.dismiss();
			} else {
				popupWindowFilter.showAsDropDown(radioButtonListFilter, 0, 2);
			}
		}
	}
	//获取医院列表
	private void getHospitalList(final boolean isAddToLast,HosOrderType orderType,HosFilterData filterData){
		// Page 1 unless appending; when appending, the page after the last one the server
		// reported.
		int pageIndex = 1;
		if(isAddToLast){
			pageIndex = this.currentPage + 1;
		}
		// A new Retrofit proxy is built for each call against the base URL from HttpHelper; if it
		// cannot be created, the refresh indicator is stopped and no request is sent.
		FetchHospitalUnify fetchHosUnify = (new NRestAdapter<FetchHospitalUnify>(
		HospitalListActivity.this, 
				HttpHelper.loadBaseHttpUrl(HospitalListActivity.this), 
				FetchHospitalUnify.class)).create();
		if(null == fetchHosUnify){
			listView.onRefreshComplete();
			return;
		}
		fetchHosUnify.getHospitalList(Long.parseLong(CityUtils.getCityId(this)), 
				orderType, filterData, pageIndex, 
				new NCallback<PaginationEntity<HisHospitalEntity>>(
				this, new TypeReference<PaginationEntity<HisHospitalEntity>>() {
				}) {
					@Override
					public void onSuccess(int statusCode, List<Header> headers,
							PaginationEntity<HisHospitalEntity> content) {
						// The clear happens in the callback, so a reload keeps showing the old
						// rows until the new page arrives; appends keep the existing rows.
						if(!isAddToLast){
							hosList.clear();
						}
						if(null != content){
							// currentPage comes from the server's page number rather than a local
							// increment, so the next pull-up follows the page that was actually
							// returned; a null content leaves currentPage unchanged.
							currentPage = content.getPageNo();
							hosList.addAll(content.getList());							
						}
						hosAdapter.notifyDataSetChanged();
						// The empty view is attached only once the list is empty; the ListView
						// then shows it whenever the adapter has no rows.
						if(hosList.isEmpty()){
							realListView.setEmptyView(emptyView);
						}
						listView.onRefreshComplete();
					}

					@Override
					public void onFailure(int statusCode, List<Header> headers,
							int code, String message, Throwable throwable) {
						// The server message is shown only for codes from -9 to 9 and only if it
						// is not empty; every failure is logged, and the list is left as it was.
						if(code > -10 && code < 10 ){
							if(StrUtil.isNotEmpty(message)){
								//显示服务器错误消息
								Toast.makeText(HospitalListActivity.this, message, Toast.LENGTH_LONG).show();
							}
						}
						LogUtil.e(HospitalListActivity.class,message);
						// The refresh indicator is stopped on both success and failure so the pull
						// gesture can be used again.
						listView.onRefreshComplete();
					}
		});
	}
	//获取区域列表
	private void getAreaList(){
		// Uses the same adapter construction as the hospital request; on failure to create it, it
		// also stops the list's refresh indicator.
		FetchHospitalUnify fetchHosUnify = (new NRestAdapter<FetchHospitalUnify>(
				HospitalListActivity.this, 
				HttpHelper.loadBaseHttpUrl(HospitalListActivity.this), 
				FetchHospitalUnify.class)).create();
		if(null == fetchHosUnify){
			listView.onRefreshComplete();
			return;
		}
		
		fetchHosUnify.getAreaListByCity(
				Long.parseLong(CityUtils.getCityId(this)), 
				new NCallback<List<AreaEntity>>(
				this, new TypeReference<List<AreaEntity>>() {
				}) {
					@Override
					public void onSuccess(int statusCode, List<Header> headers,
							List<AreaEntity> content) {
						// The list is rebuilt on each success: the local "全部区域" item first (its
						// name is set but not its id), then the server's areas, so popup positions
						// line up with areaList indexes.
						areaList.clear();
						AreaEntity all = new AreaEntity();
						all.setName("全部区域");
						areaList.add(all);
						// If the popup adapter is already bound, it is told of the change here.
						areaList.addAll(content);
						if(listViewArea.getAdapter() instanceof BaseAdapter){
							((BaseAdapter)listViewArea.getAdapter()).notifyDataSetChanged();
						}
					}

					@Override
					public void onFailure(int statusCode, List<Header> headers,
							int code, String message, Throwable throwable) {
						// On failure areaList keeps its previous contents, which is empty on the
						// first load, so the area popup shows no entries.
						if(code > -10 && code < 10 ){
							if(StrUtil.isNotEmpty(message)){
								//显示服务器错误消息
								Toast.makeText(HospitalListActivity.this, message, Toast.LENGTH_LONG).show();
							}
						}
						LogUtil.e(HospitalListActivity.class,message);
					}
		});
	}
	//医院相关网络接口
	public interface FetchHospitalUnify {
		//获取区域列表
		@POST("/city/v1.0/list/{cityid}.ch")
		void getAreaListByCity(
				@Path("cityid") Long cityid,
				NCallback<List<AreaEntity>> content);
		//获取医院列表
		@POST("/hospital/v1.0/list/{cityid}/{order}/{pageno}.action")
		void getHospitalList(
				@Path("cityid") Long cityid,
				@Path("order") HosOrderType order,
				@Body HosFilterData filterData,
				@Path("pageno") int pageIndex,
				NCallback<PaginationEntity<HisHospitalEntity>> content);		
		//收藏医院
		@POST("/favorhos/v1.0/add/{hosid}.do")
		void addFavor(
				@Path("hosid") String hosid,
				NCallback<String> content);
		//取消收藏
		@POST("/favorhos/v1.0/delete/{hosid}.do")
		void delFavor(
				@Path("hosid") String hosid,
				NCallback<String> content);
		//是否已经收藏
		@POST("/favorhos/v1.0/isfavor/{hosid}.do")
		void isFavor(
				@Path("hosid") String hosid,
				NCallback<Boolean> content);
		//按开放类型获取已挂号的医院列表
		@POST("/hospital/v1.1/getRegedListByOpenType/{openType}/{patientid}.do")
		void getRecentHospitalList(
				@Path("openType") String openType,
				@Path("patientid") String patientid,
				NCallback<List<HisHospitalEntity>> content);		
	}
}
