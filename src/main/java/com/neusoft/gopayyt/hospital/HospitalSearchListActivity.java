/*
 * Shows a searchable, pageable list of hospitals, with three drop-down popups that narrow the
 * results by area, sort order and hospital type or grade. One FilterDTO, built from the intent
 * keyword in initData, holds the whole query; every popup handler edits it and then calls
 * getHospitalList, which posts it with a page number to the search endpoint and fills hosList for
 * the adapter. onCreate must run initView, initData and initEvent in that order, because the
 * adapters, listeners and query need the views, lists and filter made in the earlier steps. Area
 * names come from a separate city request, with a local "全部区域" entry placed first. The filter
 * popup keeps its choices pending until confirmed; on dismissal it resets its radio buttons from
 * the filter.
 */
package com.neusoft.gopayyt.hospital;

import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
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
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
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
import com.neusoft.gopayyt.function.hospitallist.HospitalListAdapter.ClickType;
import com.neusoft.gopayyt.function.hospitallist.data.HisHospitalEntity;
import com.neusoft.gopayyt.function.hospitallist.data.HosCategory;
import com.neusoft.gopayyt.function.hospitallist.data.HosFilterData;
import com.neusoft.gopayyt.function.hospitallist.data.HosGradeAppType;
import com.neusoft.gopayyt.function.hospitallist.data.HosOrderType;
import com.neusoft.gopayyt.function.pagination.PaginationEntity;
import com.neusoft.gopayyt.function.search.data.FilterDTO;
import com.neusoft.gopayyt.function.search.data.FilterDTO.OrderType;
import com.neusoft.gopayyt.function.search.data.FilterDTO.SearchType;
import com.neusoft.gopayyt.function.search.data.SResultDTO;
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
 * Loads search results on creation and again after each pull gesture or popup choice. All of them
 * go through the shared filter and page counter.
 */
public class HospitalSearchListActivity extends SiActivity {

	// ViewSort、ViewArea、ViewFilter区别：
	// Sort：综合排序
	// Area：全部区域
	// Filter：是综合筛选，给其一个简单明了的名字“全部分类”

	// 搜索关键字
	public static final String INTENT_KEY_KEYWORDS = "keywords";
	/**
	 * Search text read from the intent extra INTENT_KEY_KEYWORDS; stays null when the intent or
	 * the extra is absent, and is copied into the filter once in initData.
	 */
	private String keywords;
	// 布局：弹出框
	private LinearLayout popViewSort, popViewArea, popViewFilter;

	// 弹出框操作
	private PopupWindow popupWindowSort, popupWindowArea, popupWindowFilter;

	// 布局：标题
	private RadioGroup radioGroupList;
	/**
	 * Title buttons; each one toggles its own popup and shows the label of the current area or
	 * sort choice.
	 */
	private RadioButton radioButtonListArea, radioButtonListSort,
			radioButtonListFilter; // 筛选布局标题
	/**
	 * Buttons inside the filter popup; their checked state is only a pending choice until
	 * buttonConfirmFilter copies it into filter.
	 */
	private RadioButton radioButtonTypeNone, radioButtonTypeGeneral,
			radioButtonTypeSpecial, radioButtonTypeOther; // 医院类别
	/**
	 * Grade buttons, handled like the type buttons: pending until confirmed, reset from filter on
	 * dismissal.
	 */
	private RadioButton radioButtonGradeNone, radioButtonGrade3a,
			radioButtonGrade3, radioButtonGrade2, radioButtonGradeOther;

	// 布局：区域
	private ListView listViewArea;

	// 布局：中间
	private PullToRefreshListView listView;
	/**
	 * Hidden at start and attached to realListView only after a load leaves hosList empty.
	 */
	private RelativeLayout emptyView;
	private ListView realListView;

	// 布局：排序
	private TextView textViewSortDefault, textViewSortGrade;

	// 布局：筛选
	private RadioGroup radioGroupType, radioGroupGrade; // 单选
	/**
	 * Each label's tag holds the pending HosCategory or HosGradeAppType; a null tag means the
	 * matching "None" button, i.e. no restriction.
	 */
	private TextView textViewType, textViewGrade; // 具体值
	private Button buttonConfirmFilter;

	// 筛选查询条件
	private FilterDTO filter = null;
	/**
	 * Page number last reported by the server; a pull-up load asks for currentPage + 1.
	 */
	private int currentPage = 1;
	/**
	 * Passed to the list adapter; only initEvent sets it, to ClickType.Hospital when still null.
	 */
	private HospitalListAdapter.ClickType clickType;

	// 详细
	private List<HisHospitalEntity> hosList;
	private HospitalListAdapter hosAdapter;

	// 片区
	private List<AreaEntity> areaList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// initView fills fields that initData and initEvent read, and initEvent needs the filter
		// from initData, so this order must hold.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_hospital_search_list);

		initView();
		initData();
		initEvent();

		// First load: page 1, replacing whatever hosList holds.
		getHospitalList(false);
	}

	@Override
	protected void initView() {
		// 布局：title
		radioGroupList = (RadioGroup) findViewById(R.id.radioGrouplist);
		listView = (PullToRefreshListView) findViewById(R.id.hospitalListView);
		emptyView = (RelativeLayout) findViewById(R.id.emptyView);
		radioButtonListArea = (RadioButton) findViewById(R.id.radioButtonListArea);
		radioButtonListSort = (RadioButton) findViewById(R.id.radioButtonListSort);
		radioButtonListFilter = (RadioButton) findViewById(R.id.radioButtonListFilter);
		// BOTH enables pull-down to reload from page 1 and pull-up to append the next page.
		listView.setMode(Mode.BOTH);
		listView.setScrollingWhileRefreshingEnabled(true);
		// The inner ListView receives the empty view and the scroll listener; the pull wrapper
		// receives the adapter and refresh callbacks.
		realListView = listView.getRefreshableView();

		LayoutInflater layoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);

		// Sort、Area、Filter布局已做过区分，在这不再进行说明
		// 布局：popupwindow
		popViewSort = (LinearLayout) layoutInflater.inflate(
				R.layout.view_hospital_list_popup_sort, null);
		popViewArea = (LinearLayout) layoutInflater.inflate(
				R.layout.view_hospital_list_popup_area, null);
		popViewFilter = (LinearLayout) layoutInflater.inflate(
				R.layout.view_hospital_list_popup_filter, null);

		// 布局：区域
		listViewArea = (ListView) popViewArea.findViewById(R.id.listViewArea);

		// 布局：排序
		textViewSortDefault = (TextView) popViewSort
				.findViewById(R.id.textViewSortDefault);
		textViewSortGrade = (TextView) popViewSort
				.findViewById(R.id.textViewSortGrade);

		// 布局：筛选
		radioGroupType = (RadioGroup) popViewFilter
				.findViewById(R.id.radioGroupType);
		radioGroupGrade = (RadioGroup) popViewFilter
				.findViewById(R.id.radioGroupGrade);
		textViewType = (TextView) popViewFilter.findViewById(R.id.textViewType);
		textViewGrade = (TextView) popViewFilter
				.findViewById(R.id.textViewGrade);
		radioButtonTypeNone = (RadioButton) popViewFilter
				.findViewById(R.id.radioButtonTypeNone);
		radioButtonTypeGeneral = (RadioButton) popViewFilter
				.findViewById(R.id.radioButtonTypeGeneral);
		radioButtonTypeSpecial = (RadioButton) popViewFilter
				.findViewById(R.id.radioButtonTypeSpecial);
		radioButtonTypeOther = (RadioButton) popViewFilter
				.findViewById(R.id.radioButtonTypeOther);
		radioButtonGradeNone = (RadioButton) popViewFilter
				.findViewById(R.id.radioButtonGradeNone);
		radioButtonGrade3a = (RadioButton) popViewFilter
				.findViewById(R.id.radioButtonGrade3a);
		radioButtonGrade3 = (RadioButton) popViewFilter
				.findViewById(R.id.radioButtonGrade3);
		radioButtonGrade2 = (RadioButton) popViewFilter
				.findViewById(R.id.radioButtonGrade2);
		radioButtonGradeOther = (RadioButton) popViewFilter
				.findViewById(R.id.radioButtonGradeOther);
		buttonConfirmFilter = (Button) popViewFilter
				.findViewById(R.id.buttonConfirmFilter);

		// The adapters keep these exact list instances, so later code clears and refills them
		// instead of assigning new lists.
		hosList = new ArrayList<HisHospitalEntity>();
		areaList = new ArrayList<AreaEntity>();
	}

	@Override
	protected void initData() {
		// Must run before the filter is built, so the keyword is already set when it is copied in.
		getIntentData();
		// 筛选信息初始化
		filter = new FilterDTO();
		// This single filter object is the query for every request; area, sort, type and grade
		// handlers change fields on it in place.
		filter.setSearchType(SearchType.HOS);
		filter.setKeyword(keywords);

		// actionbar
		SiActionBar.getTitleBackImgbtnActionBar(getSupportActionBar(),
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						onBackPressed();
					}
				}, new OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent();
						intent.setClass(HospitalSearchListActivity.this,
								SearchActivity.class);
						startActivity(intent);
					}
				}, getResources().getString(
						R.string.activity_hospital_list_title_default),
				R.drawable.ico_search_blue);

		// Starts the area request now, alongside the first hospital request, so the area popup
		// usually has data when first opened.
		getAreaList();
	}

	@Override
	protected void initEvent() {
		// 默认：不显示空布局
		emptyView.setVisibility(View.GONE);

		if (clickType == null) {
			clickType = ClickType.Hospital;
		}

		hosAdapter = new HospitalListAdapter(HospitalSearchListActivity.this,
				hosList, clickType, false);
		listView.setAdapter(hosAdapter);

		listView.setOnRefreshListener(new OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				// Timestamp shown as "last refreshed" on the pull header, e.g. date plus time in
				// abbreviated form.
				String label = DateUtils.formatDateTime(
						getApplicationContext(), System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME
								| DateUtils.FORMAT_SHOW_DATE
								| DateUtils.FORMAT_ABBREV_ALL);
				listView.getLoadingLayoutProxy().setLastUpdatedLabel(
						getString(R.string.pulltorefresh_last_refresh) + label);
				// Pull-down: reload from page 1 and replace the list.
				getHospitalList(false);
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				String label = DateUtils.formatDateTime(
						getApplicationContext(), System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME
								| DateUtils.FORMAT_SHOW_DATE
								| DateUtils.FORMAT_ABBREV_ALL);
				listView.getLoadingLayoutProxy().setLastUpdatedLabel(
						getString(R.string.pulltorefresh_last_refresh) + label);
				// Pull-up: request the page after currentPage and append to the list.
				getHospitalList(true);
			}
		});

		listViewArea.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				// position maps straight into areaList, so index 0 is the "全部区域" entry that
				// getAreaList inserts.
				AreaEntity area = areaList.get(position);
				// The inserted entry has no id set and carries that name; choosing it clears
				// areaId so the search covers every area, otherwise the area id is sent as a
				// string.
				if (area.getId() == 0 && area.getName().equals("全部区域")) {
					filter.setAreaId(null);
				} else {
					filter.setAreaId(Integer.toString(area.getId()));
				}
				radioButtonListArea.setText(area.getName());
				popupWindowArea.dismiss();
				// Area choice takes effect at once and reloads from page 1.
				getHospitalList(false);
			}
		});

		radioButtonListArea.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Closing the other two popups first keeps at most one drop-down on screen.
				if (popupWindowFilter != null && popupWindowFilter.isShowing()) {
					popupWindowFilter.dismiss();
				}
				if (popupWindowSort != null && popupWindowSort.isShowing()) {
					popupWindowSort.dismiss();
				}
				startPopupWindowArea();
			}
		});

		radioButtonListSort.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (popupWindowFilter != null && popupWindowFilter.isShowing()) {
					popupWindowFilter.dismiss();
				}
				if (popupWindowArea != null && popupWindowArea.isShowing()) {
					popupWindowArea.dismiss();
				}
				startPopupWindowSort();
			}
		});

		radioButtonListFilter.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (popupWindowSort != null && popupWindowSort.isShowing()) {
					popupWindowSort.dismiss();
				}
				if (popupWindowArea != null && popupWindowArea.isShowing()) {
					popupWindowArea.dismiss();
				}

				startPopupWindowFilter();
			}
		});

		// 默认排序
		textViewSortDefault.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Sort choices apply immediately, unlike the filter popup, which waits for its
				// confirm button.
				popupWindowSort.dismiss();
				filter.setOrderType(OrderType.Default);
				radioButtonListSort.setText(textViewSortDefault.getText());
				getHospitalList(false);
			}
		});

		// 按等级排序
		textViewSortGrade.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				popupWindowSort.dismiss();
				filter.setOrderType(OrderType.grade);
				radioButtonListSort.setText(textViewSortGrade.getText());
				getHospitalList(false);
			}
		});

		radioGroupType
				.setOnCheckedChangeListener(new OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(RadioGroup group,
							int checkedId) {
						// Only updates the pending label text and tag; the filter is untouched
						// until buttonConfirmFilter is pressed.
						switch (checkedId) {
						case R.id.radioButtonTypeNone:
							textViewType.setText(radioButtonTypeNone.getText());
							textViewType.setTag(null);
							break;
						case R.id.radioButtonTypeGeneral:
							textViewType.setText(radioButtonTypeGeneral
									.getText());
							textViewType.setTag(HosCategory.general);
							break;
						case R.id.radioButtonTypeSpecial:
							textViewType.setText(radioButtonTypeSpecial
									.getText());
							textViewType.setTag(HosCategory.special);
							break;
						case R.id.radioButtonTypeOther:
							textViewType
									.setText(radioButtonTypeOther.getText());
							textViewType.setTag(HosCategory.other);
							break;
						}
					}
				});

		radioGroupGrade
				.setOnCheckedChangeListener(new OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(RadioGroup group,
							int checkedId) {
						// Same pending scheme for grade: the None button stores a null tag, every
						// other button its HosGradeAppType.
						switch (checkedId) {
						case R.id.radioButtonGradeNone:
							textViewGrade
									.setText(radioButtonGradeNone.getText());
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
							textViewGrade.setText(radioButtonGradeOther
									.getText());
							textViewGrade.setTag(HosGradeAppType.othersGrade);
							break;
						}
					}
				});

		buttonConfirmFilter.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Copies the pending tags into the filter; a null tag clears that restriction.
				if (textViewType.getTag() != null) {
					filter.setHosCategory((HosCategory) textViewType.getTag());
				} else {
					filter.setHosCategory(null);
				}
				if (textViewGrade.getTag() != null) {
					filter.setHosGrade((HosGradeAppType) textViewGrade.getTag());
				} else {
					filter.setHosGrade(null);
				}

				// Dismissing fires the onDismiss listener, which re-checks buttons from the
				// filter; since the filter was just updated, the confirmed choices stay selected.
				popupWindowFilter.dismiss();
				getHospitalList(false);
			}
		});

		// Pauses image loading in the hospital rows while the list scrolls and flings.
		realListView.setOnScrollListener(new PauseOnScrollListener(ImageLoader
				.getInstance(), true, true));
	}

	private void getIntentData() {
		Intent intent = getIntent();
		// With no intent, keywords stays null and the search runs without a keyword.
		if (intent == null) {
			return;
		}

		keywords = intent.getStringExtra(INTENT_KEY_KEYWORDS);
	}

	private void startPopupWindowSort() {
		// Created on first use and kept; later calls only toggle it.
		if (popupWindowSort == null) {
			popupWindowSort = new PopupWindow(popViewSort,
					LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			popupWindowSort.setOutsideTouchable(true);
			popupWindowSort.setTouchable(true);
			popupWindowSort.setAnimationStyle(R.style.AnimationDropDownPop);

			popupWindowSort.setTouchInterceptor(new OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					// An outside touch is consumed and the popup dismissed 100 ms later on a
					// posted Runnable, which re-checks that the popup still exists and is showing.
					if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
						new Handler().postDelayed(new Runnable() {

							@Override
							public void run() {
								if (popupWindowSort != null
										&& popupWindowSort.isShowing()) {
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

		// Toggles: a second tap on the same title button closes the open popup.
		if (popupWindowSort != null) {
			if (popupWindowSort.isShowing()) {
				popupWindowSort.dismiss();
			} else {
				// Drops down under the sort title button, shifted 2 pixels down.
				popupWindowSort.showAsDropDown(radioButtonListSort, 0, 2);
			}
		}
	}

	private void startPopupWindowArea() {
		if (popupWindowArea == null) {
			WindowManager manager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
			Point point = new Point();
			// Display size in pixels, used to cap the popup height.
			manager.getDefaultDisplay().getSize(point);

			popupWindowArea = new PopupWindow(popViewArea,
					LayoutParams.MATCH_PARENT, point.y / 2);
			popupWindowArea.setOutsideTouchable(true);
			popupWindowArea.setTouchable(true);
			// Unlike the sort and filter popups, this one is focusable and gets a background
			// drawable.
			popupWindowArea.setFocusable(true);
			popupWindowArea.setBackgroundDrawable(new ColorDrawable());
			popupWindowArea.setAnimationStyle(R.style.AnimationDropDownPop);

			popupWindowArea.setTouchInterceptor(new OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
						new Handler().postDelayed(new Runnable() {

							@Override
							public void run() {
								if (popupWindowArea != null
										&& popupWindowArea.isShowing()) {
									popupWindowArea.dismiss();
								}
							}
						}, 100);
						return true;
					}
					return false;
				}
			});

			// The adapter is created once, along with the popup, and reads areaList directly, so
			// areas loaded after the popup is first opened still appear. The adapter is notified
			// when the list is refilled.
			AreaListAdapter adapter = new AreaListAdapter(this, areaList);
			listViewArea.setAdapter(adapter);
		}

		if (popupWindowArea != null) {
			if (popupWindowArea.isShowing()) {
				popupWindowArea.dismiss();
			} else {
				// Anchored under the area title button, same offset as the other popups.
				popupWindowArea.showAsDropDown(radioButtonListArea, 0, 2);
			}
		}
	}

	private void startPopupWindowFilter() {
		// Created once; its dismiss listener and touch interceptor then stay for the life of the
		// activity.
		if (popupWindowFilter == null) {
			popupWindowFilter = new PopupWindow(popViewFilter,
					LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			// Transparent background (colour value 0) under the filter layout.
			popupWindowFilter.setBackgroundDrawable(new ColorDrawable(0));
			popupWindowFilter.setOutsideTouchable(true);
			popupWindowFilter.setTouchable(true);
			popupWindowFilter.setAnimationStyle(R.style.AnimationDropDownPop);

			popupWindowFilter.setTouchInterceptor(new OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
						new Handler().postDelayed(new Runnable() {

							@Override
							public void run() {
								if (popupWindowFilter != null
										&& popupWindowFilter.isShowing()) {
									popupWindowFilter.dismiss();
								}
							}
						}, 100);
						return true;
					}
					return false;
				}
			});

			// 当其弹窗消失时，将数据还原
			popupWindowFilter
					.setOnDismissListener(new PopupWindow.OnDismissListener() {
						@Override
						public void onDismiss() {
							// Reads the confirmed values, so any radio change made without
							// pressing confirm is dropped here.
							HosCategory hosCategory = filter.getHosCategory();
							HosGradeAppType hosGrade = filter.getHosGrade();

							if (hosCategory == null) {
								radioButtonTypeNone.setChecked(true);
								textViewType
										.setText(radioButtonTypeNone.getText());
							} else {
								// Any category other than general or special maps to the "other"
								// button.
								switch (hosCategory) {
								case general:
									// Checking a button in a RadioGroup fires the group's change
									// listener, which also resets the label tag, so the pending
									// tag matches the filter again.
									radioButtonTypeGeneral.setChecked(true);
									textViewType
											.setText(radioButtonTypeGeneral
													.getText());
									break;
								case special:
									radioButtonTypeSpecial.setChecked(true);
									textViewType
											.setText(radioButtonTypeSpecial
													.getText());
									break;
								default:
									radioButtonTypeOther.setChecked(true);
									textViewType.setText(radioButtonTypeOther
											.getText());
									break;
								}
							}

							if (hosGrade == null) {
								radioButtonGradeNone.setChecked(true);
								textViewGrade
										.setText(radioButtonGradeNone.getText());
							} else {
								// Any grade other than the three named cases maps to the "other"
								// grade button.
								switch (hosGrade) {
								case threeAGrade:
									radioButtonGrade3a.setChecked(true);
									textViewGrade.setText(radioButtonGrade3a
											.getText());
									break;
								case threeGrade:
									radioButtonGrade3.setChecked(true);
									textViewGrade.setText(radioButtonGrade3
											.getText());
									break;
								case twoGrade:
									radioButtonGrade2.setChecked(true);
									textViewGrade.setText(radioButtonGrade2
											.getText());
									break;
								default:
									radioButtonGradeOther.setChecked(true);
									textViewGrade
											.setText(radioButtonGradeOther
													.getText());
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

	private void getHospitalList(boolean addToLast) {
		// Example: currentPage is 2 after a load, so a pull-up asks for page 3; any other call
		// asks for page 1.
		int pageNo = 1;
		if (addToLast) {
			pageNo += currentPage;
		}

		// A new REST client is built for each request; if create returns null, the pull spinner is
		// stopped and nothing is sent.
		FetchHospitalUnify hospitalUnify = new NRestAdapter<FetchHospitalUnify>(
				this, HttpHelper.loadBaseHttpUrl(this),
				FetchHospitalUnify.class).create();
		if (null == hospitalUnify) {
			listView.onRefreshComplete();
			return;
		}

		// The city is read again on every request, so a city change made elsewhere applies to the
		// next load.
		filter.setCity(CityUtils.getCityId(this));
		hospitalUnify.search(pageNo, filter,
				new NCallback<SResultDTO>(this,
						new TypeReference<SResultDTO>() {
						}) {

					@Override
					public void onFailure(int status, List<Header> headers,
							int errorCode, String msg, Throwable e) {
						// Only error codes from -9 to 9 with a non-empty message are shown as a
						// toast; every failure is logged and ends the refresh.
						if (errorCode > -10 && errorCode < 10) {
							if (StrUtil.isNotEmpty(msg)) {
								Toast.makeText(HospitalSearchListActivity.this,
										msg, Toast.LENGTH_LONG).show();
							}
						}

						LogUtil.e(HospitalSearchListActivity.class, msg);
						listView.onRefreshComplete();
					}

					@Override
					public void onSuccess(int status, List<Header> headers,
							SResultDTO sRDTO) {
						// The list is cleared only on success, so a failed reload leaves the
						// previous rows on screen.
						if (!addToLast) {
							hosList.clear();
						}

						if (sRDTO != null) {
							PaginationEntity<HisHospitalEntity> entity = sRDTO
									.getHoss();
							if (entity != null) {
								// Takes the page number from the response, so the next pull-up
								// follows what the server returned.
								currentPage = entity.getPageNo();
								hosList.addAll(entity.getList());
							}
						}

						hosAdapter.notifyDataSetChanged();

						// The ListView shows this view only while its adapter has no rows; once
						// set, it stays attached for later loads.
						if (hosList.isEmpty()) {
							realListView.setEmptyView(emptyView);
						}
						// Must run on both success and failure, or the pull header keeps spinning.
						listView.onRefreshComplete();
					}
				});
	}

	private void getAreaList() {
		FetchHospitalUnify hospitalUnify = new NRestAdapter<FetchHospitalUnify>(
				this, HttpHelper.loadBaseHttpUrl(this),
				FetchHospitalUnify.class).create();
		// With no client, the pending hospital refresh is ended and the area list stays empty.
		if (null == hospitalUnify) {
			listView.onRefreshComplete();
			return;
		}

		// The city id is parsed as a decimal long for the path.
		hospitalUnify.getAreaListByCity(Long.parseLong(CityUtils
				.getCityId(this)), new NCallback<List<AreaEntity>>(this,
				new TypeReference<List<AreaEntity>>() {
				}) {

			@Override
			public void onFailure(int status, List<Header> headers,
					int errorCode, String msg, Throwable e) {
				if (errorCode > -10 && errorCode < 10) {
					if (StrUtil.isNotEmpty(msg)) {
						Toast.makeText(HospitalSearchListActivity.this, msg,
								Toast.LENGTH_LONG).show();
					}
				}

				LogUtil.e(HospitalSearchListActivity.class, msg);
			}

			@Override
			public void onSuccess(int status, List<Header> headers,
					List<AreaEntity> list) {
				// Clearing before refilling keeps one copy of each area if this runs again.
				areaList.clear();

				// Always inserted at index 0 with no id set, matching the check in the area click
				// handler.
				AreaEntity defaultAllArea = new AreaEntity();
				defaultAllArea.setName("全部区域");
				areaList.add(defaultAllArea);

				areaList.addAll(list);
				// The adapter exists only after the area popup was first opened; before that, the
				// popup picks up the filled list when it builds its adapter.
				if (listViewArea.getAdapter() != null) {
					((AreaListAdapter) listViewArea.getAdapter()).notifyDataSetChanged();
				}
			}
		});
	}

	public interface FetchHospitalUnify {
		/**
		 * The URL takes city id, order and page number from the path and the filter data from the
		 * request body.
		 */
		@POST("/hospital/v1.0/list/{cityid}/{order}/{pageno}.action")
		void getHospitalList(
				@Path("cityid") Long cityid,
				@Path("order") HosOrderType hosOrderType,
				@Body HosFilterData hosFilterData,
				@Path("pageno") int pageno,
				NCallback<PaginationEntity<HisHospitalEntity>> retrofitCallback);

		/**
		 * Returns the areas of one city, which getAreaList places after the "all areas" entry.
		 */
		@POST("/city/v1.0/list/{cityid}.ch")
		void getAreaListByCity(@Path("cityid") Long cityid,
				NCallback<List<AreaEntity>> retrofitCallback);

		// 添加收藏
		@POST("/favorhos/v1.0/add/{hosid}.do")
		void addFavor(@Path("hosid") String hosid,
				NCallback<String> retrofitCallback);

		// 判断该医院是否添加收藏
		@POST("/favorhos/v1.0/isfavor/{hosid}.do")
		void isFavor(@Path("hosid") String hosid,
				NCallback<Boolean> retrofitCallback);

		// 删除收藏
		@POST("/favorhos/v1.0/delete/{hosid}.do")
		void delFavor(@Path("hosid") String hosid,
				NCallback<String> retrofitCallback);

		/**
		 * Search used by getHospitalList: page number in the path, the whole FilterDTO as the
		 * body, and SResultDTO whose getHoss() holds the hospital page.
		 */
		@POST("/search/v1.0/search/{pageno}.action")
		void search(@Path("pageno") int pageno, @Body FilterDTO filter,
				NCallback<SResultDTO> retrofitCallback);

	}
}
