/*
 * Runs a drug search screen that shows search history and hot-word tags until a search succeeds,
 * then swaps to a paged result list. Searches start from the keyboard search key, the action bar
 * search button, a tapped hot-word tag, the address picker or the filter popup. Each one goes
 * through searchDruglist, which builds a cookie-bearing REST client when logged in and a plain one
 * otherwise. It posts the sort key, page number and the shared ProductFilterExtend. That filter
 * gathers its state from several places: the store extra on the launching intent, the insurance
 * choice in the popup, and lat/lng from the location agent or the address picker. Results replace
 * druglist for a new search or are appended for pull-from-end paging, and each non-empty keyword
 * is kept in a comma-joined preference string that feeds the history list.
 */
package com.neusoft.gopayyt.store.drugsearch;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.ActionBar;
import android.text.format.DateUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;
import android.widget.Toast;

import com.fasterxml.jackson.core.type.TypeReference;
import com.github.ybq.android.spinkit.SpinKitView;
import com.neusoft.gopayyt.R;
import com.neusoft.gopayyt.address.AddressManagementActivity;
import com.neusoft.gopayyt.base.http.HttpHelper;
import com.neusoft.gopayyt.base.net.NCallback;
import com.neusoft.gopayyt.base.net.NRestAdapter;
import com.neusoft.gopayyt.base.utils.LogUtil;
import com.neusoft.gopayyt.base.utils.StrUtil;
import com.neusoft.gopayyt.city.utils.CityUtils;
import com.neusoft.gopayyt.core.helper.AppGlobalHelper;
import com.neusoft.gopayyt.core.net.cookie.PersistentCookieStore;
import com.neusoft.gopayyt.core.ui.activity.SiActivity;
import com.neusoft.gopayyt.core.ui.view.pull2fresh.PullToRefreshBase;
import com.neusoft.gopayyt.core.ui.view.pull2fresh.PullToRefreshBase.Mode;
import com.neusoft.gopayyt.core.ui.view.pull2fresh.PullToRefreshBase.OnRefreshListener;
import com.neusoft.gopayyt.core.ui.view.pull2fresh.PullToRefreshListView;
import com.neusoft.gopayyt.function.account.LoginAgent;
import com.neusoft.gopayyt.function.account.LoginManager;
import com.neusoft.gopayyt.function.account.LoginModel;
import com.neusoft.gopayyt.function.actionbar.SiActionBar;
import com.neusoft.gopayyt.function.address.DefaultPointAgent;
import com.neusoft.gopayyt.function.address.data.AddressEntity;
import com.neusoft.gopayyt.function.druglist.DrugListAdapter;
import com.neusoft.gopayyt.function.druglist.data.ProductFilterExtend;
import com.neusoft.gopayyt.function.druglist.data.VProductListFilterEntity;
import com.neusoft.gopayyt.function.drugsearch.SearchHistoryAdapter;
import com.neusoft.gopayyt.function.drugsearch.data.HotWordsMongoEntity;
import com.neusoft.gopayyt.function.pagination.PaginationEntity;
import com.neusoft.gopayyt.store.druglist.DrugListActivity.FetchDrugListUnify;
import com.neusoft.gopayyt.store.druglist.DrugListActivity.SortType;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import retrofit.client.Header;
import retrofit.http.POST;

/**
 * 描述： “药品搜索”页面
 */
public class DrugSearchActivity extends SiActivity {

	/**
	 * Preference key under which saveSearchHistory writes the comma-separated keyword history and
	 * initAutoComplete reads it back.
	 */
	public static final String PREF_SEARCH_HISTORY = "pref_search_history";

	/**
	 * Raw pixel values passed to LayoutParams margins and setPadding by createTextView.
	 * initSearchKeywordsView adds the left/right margin and padding twice each to estimate a tag's
	 * width, so changing them changes how tags wrap into rows.
	 */
	public static final int MARGIN_TOP_BOTTOM = 10;
	public static final int MARGIN_LEFT_RIGHT = 15;
	public static final int PADING_LEFT_RIGHT = 20;
	public static final int PADING_TOP_BOTTOM = 15;

	/**
	 * createTextView picks one of these colors at random for each hot-word tag, so neighbouring
	 * tags may share a color.
	 */
	public static final int[] HOTWORDS_BG = { R.color.hot_drug_color01, R.color.hot_drug_color02, R.color.hot_drug_color03, R.color.hot_drug_color04, R.color.hot_drug_color05, R.color.hot_drug_color06, R.color.hot_drug_color07,
			R.color.hot_drug_color08, R.color.hot_drug_color09 };

	/**
	 * Retrofit interface for the hot-word list. getHotwords calls the .do endpoint when logged in,
	 * with cookies attached, and the .ch endpoint otherwise; both deliver a HotWordsMongoEntity to
	 * an NCallback.
	 */
	public interface FetchSearchList {
		@POST("/hotwords/listhotwords.do")
		public void getHotwordsList_do(NCallback<HotWordsMongoEntity> callback);

		@POST("/hotwords/listhotwords.ch")
		public void getHotwordsList(NCallback<HotWordsMongoEntity> callback);
	}

	private ActionBar actionbar;

	private EditText autoCompleteTextViewSearch;

	private RadioButton radioButtonDruglistPrice;
	private RadioButton radioButtonDruglistFilter;
	private Button buttonFilterOK;
	private RadioButton radioButtonUnlimited;
	private RadioButton radioButtonInsurance;
	private RelativeLayout layoutAddress;
	private TextView textViewAddress;
	private ImageView imageViewAddress;
	private ImageView imageViewRefresh;
	private SpinKitView skLoading;

	private RelativeLayout searchHistoryLayout;
	private LinearLayout searchHotLayout;
	private RelativeLayout searchResultLayout;
	private RelativeLayout historyListLayout;
	private ListView historyListView;
	
	private PullToRefreshListView druglistListView;
	private DrugListAdapter mDrugListAdapter;
	private RadioGroup radioGroupDruglist;
	private TextView textViewDruglistEmpty;

	/**
	 * Backing list handed to mDrugListAdapter. The callbacks change it in place with clear and
	 * addAll, so it must not be reassigned after initEvent builds the adapter, or the adapter
	 * would keep showing the old list.
	 */
	private List<VProductListFilterEntity> druglist;

	private PopupWindow popupWindowFilter;
	private LinearLayout popView;

	private DefaultPointAgent defaultPointAgent;

	private Drawable imageUp, imageDown; // 图片
	/**
	 * Current sort. The price button switches it between pricedesc and priceasc, and its toString
	 * value is sent as the sort parameter of every list request.
	 */
	private SortType sorttype = SortType.none;

	private ListView realListView;
	private String keywords; // 搜索关键字

	private OnCheckedChangeListener mOnCheckedChangeListener;

	/**
	 * Page number last reported by the server. A load-more asks for currentPage + 1, while any new
	 * search asks for page 1 and then takes the page number from the response.
	 */
	private int currentPage = 1;

	/**
	 * Filter object sent with every list request. It carries the keyword, the store restriction,
	 * the insurance flag and lat/lng, and keeps them between searches.
	 */
	private ProductFilterExtend productFilterExtend;

	private String search_city; // 从URL带过来的城市参数
	private String search_store; // 从URL带过来的药商参数
	private String search_category; // 从URL带过来的分类参数
	private String search_indications; // 从URL带过来的适应症参数

	/**
	 * Stays null until the location agent or the address picker supplies an address; its aid is
	 * passed to address management as the current selection.
	 */
	private AddressEntity addressEntity = null;

	private SearchHistoryAdapter searchHistoryAdapter;

	private ArrayAdapter<String> autoHintAdapter;

	private ArrayList<String> hotList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_drugsearch);
		this.initView();
		this.initData();
		this.initEvent();
	}

	@Override
	protected void initView() {
		searchResultLayout = (RelativeLayout) findViewById(R.id.searchResultLayout);
		radioGroupDruglist = (RadioGroup) findViewById(R.id.radioGroupDruglist);
		textViewDruglistEmpty = (TextView) findViewById(R.id.textViewDruglistEmpty);
		radioButtonDruglistPrice = (RadioButton) findViewById(R.id.radioButtonDruglistPrice);
		radioButtonDruglistFilter = (RadioButton) findViewById(R.id.radioButtonDruglistFilter);
		textViewDruglistEmpty.setText(this.getResources().getString(R.string.activity_search_empty));
		layoutAddress = (RelativeLayout) findViewById(R.id.layoutAddress);
		textViewAddress = (TextView) findViewById(R.id.textViewAddress);
		imageViewAddress = (ImageView) findViewById(R.id.imageViewAddress);
		imageViewRefresh = (ImageView) findViewById(R.id.imageViewRefresh);
		skLoading = (SpinKitView) findViewById(R.id.skLoading);
		druglistListView = (PullToRefreshListView) findViewById(R.id.druglistListView);

		// 列表更新模式设置
		druglistListView.setMode(Mode.PULL_FROM_END);
		druglistListView.setScrollingWhileRefreshingEnabled(true);
		realListView = druglistListView.getRefreshableView();

		// 实例化弹出框布局
		LayoutInflater layoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		// Inflated without a parent because it only becomes the PopupWindow's content later, so
		// the popup's own width and height settings decide its size.
		popView = (LinearLayout) layoutInflater.inflate(R.layout.view_druglist_popup, null);
		radioButtonUnlimited = (RadioButton) popView.findViewById(R.id.radioButtonUnlimited);
		radioButtonInsurance = (RadioButton) popView.findViewById(R.id.radioButtonInsurance);
		buttonFilterOK = (Button) popView.findViewById(R.id.buttonFilterOK);

		searchHistoryLayout = (RelativeLayout) findViewById(R.id.searchHistoryLayout);
		searchHotLayout = (LinearLayout) findViewById(R.id.searchHotLayout);
		historyListLayout = (RelativeLayout) findViewById(R.id.historyListLayout);
		historyListView = (ListView) findViewById(R.id.historyListView);

		imageUp = this.getResources().getDrawable(R.drawable.selector_checked_tab_druglist_up);
		imageDown = this.getResources().getDrawable(R.drawable.selector_checked_tab_druglist_down);
		// setCompoundDrawables draws nothing without explicit bounds, so both arrows are sized to
		// their minimum dimensions here, once.
		imageUp.setBounds(0, 0, imageUp.getMinimumWidth(), imageUp.getMinimumHeight());
		imageDown.setBounds(0, 0, imageDown.getMinimumWidth(), imageDown.getMinimumHeight());
	}

	@Override
	protected void initData() {
		productFilterExtend = new ProductFilterExtend(this);

		search_city = CityUtils.getCityId(this);
		search_store = this.getIntent().getStringExtra("search_store");
		search_category = this.getIntent().getStringExtra("search_category");
		search_indications = this.getIntent().getStringExtra("search_indications");

		// 药商传值
		if (search_store != null) {
			List<String> list = new ArrayList<String>();
			list.add(search_store);
			productFilterExtend.setStores(list);
		}

		// ActionBar
		actionbar = SiActionBar.getDrugSearchActionBar(getSupportActionBar(), new OnClickListener() {

			@Override
			public void onClick(View v) {
				DrugSearchActivity.this.onBackPressed();
			}
		}, new OnClickListener() {

			@Override
			public void onClick(View v) {
				DrugSearchActivity.this.searchClick();
			}
		});

		// The search field lives in the action bar's custom view, so it exists only after
		// getDrugSearchActionBar returns; searchDruglist does nothing while this field is still
		// null.
		autoCompleteTextViewSearch = (EditText) actionbar.getCustomView().findViewById(R.id.autoCompleteTextViewSearch);
		autoCompleteTextViewSearch.setImeOptions(EditorInfo.IME_ACTION_SEARCH);

		// Handles only the two plain sort buttons. Price and filter use click listeners because a
		// checked-change event would not fire on a second tap of an already checked button, and
		// the price button must flip direction on every tap.
		mOnCheckedChangeListener = new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId) {
				case R.id.radioButtonDruglistMultiple:
					sorttype = SortType.none;
					searchDruglist(false, sorttype);
					break;
				case R.id.radioButtonDruglistQuantity:
					sorttype = SortType.sales;
					searchDruglist(false, sorttype);
					break;
				}
			}
		};

		// 设置定位刷新图标点击事件
		imageViewRefresh.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Shows the spinner and hides both icons while the agent locates again;
				// onGetDataSuccess or onGetDataFailure later restores either the address icon or
				// the refresh icon.
				if (textViewAddress != null) {
					skLoading.setVisibility(View.VISIBLE);
					imageViewAddress.setVisibility(View.INVISIBLE);
					imageViewRefresh.setVisibility(View.INVISIBLE);

					textViewAddress.setText(R.string.address_location_searching);
				}
				defaultPointAgent.getData();
			}
		});
		// Location agent. Success goes through putAddressData; failure clears the address and the
		// filter coordinates, so later searches are sent without a location.
		defaultPointAgent = new DefaultPointAgent(this) {

			@Override
			protected void onGetDataSuccess(AddressEntity entity) {
				putAddressData(entity);
			}

			@Override
			protected void onGetDataFailure() {
				addressEntity = null;
				if (textViewAddress != null) {
					skLoading.setVisibility(View.INVISIBLE);
					imageViewAddress.setVisibility(View.INVISIBLE);
					imageViewRefresh.setVisibility(View.VISIBLE);
					textViewAddress.setText(R.string.address_location_fail);
				}
				productFilterExtend.setLat(null);
				productFilterExtend.setLng(null);
			}
		};
		// Puts the header into the same "searching" state as the refresh button, then requests a
		// location at once; defaultPointAgent must already exist at this point.
		addressEntity = null;
		if (textViewAddress != null) {
			skLoading.setVisibility(View.VISIBLE);
			imageViewAddress.setVisibility(View.INVISIBLE);
			imageViewRefresh.setVisibility(View.INVISIBLE);
			textViewAddress.setText(R.string.address_location_searching);
		}
		defaultPointAgent.getData();

		druglist = new ArrayList<VProductListFilterEntity>();

		// Hot words are requested once at start-up, and each successful response adds its rows to
		// searchHotLayout.
		getHotwords();
	}

	/**
	 * Trimming means a blank entry becomes an empty keyword, which the request sends as a null
	 * filter keyword. The current sort is kept and paging restarts at page 1.
	 */
	private void searchClick() {
		keywords = autoCompleteTextViewSearch.getText().toString().trim();
		this.hideInputMethod();
		searchDruglist(false, sorttype);
	}

	@Override
	protected void initEvent() {
		// Inflated against historyListView without attaching it, so the footer gets list-item
		// layout params. Its button empties the stored history, rebuilds the list from the
		// preference and hides the history block.
		View footer = getLayoutInflater().inflate(R.layout.view_search_clear_history, historyListView, false);
		Button buttonClear = (Button) footer.findViewById(R.id.buttonClear);
		buttonClear.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				clearHistory();
				initAutoComplete();
				historyListLayout.setVisibility(View.GONE);
			}
		});
		historyListView.addFooterView(footer);

		// EditText设置点击键盘“搜索”事件(并不是获得焦点就可以显示)
		autoCompleteTextViewSearch.setOnEditorActionListener(new OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Accepts either the IME search action or a hardware Enter key-down. The null
				// check is needed because an IME action can arrive without a KeyEvent, and
				// returning true consumes the event.
				if (actionId == EditorInfo.IME_ACTION_SEARCH || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN)) {
					searchClick();
					return true;
				}
				return false;
			}
		});

		radioGroupDruglist.setOnCheckedChangeListener(mOnCheckedChangeListener);

		// 上下箭头排序
		radioButtonDruglistPrice.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// From any other sort, the first tap goes to descending, and each further tap
				// flips the direction: none to pricedesc (down arrow), then priceasc (up arrow),
				// then pricedesc again.
				if (sorttype.equals(SortType.pricedesc)) {
					radioButtonDruglistPrice.setCompoundDrawables(null, null, imageUp, null);
					sorttype = SortType.priceasc;
				} else {
					radioButtonDruglistPrice.setCompoundDrawables(null, null, imageDown, null);
					sorttype = SortType.pricedesc;
				}
				searchDruglist(false, sorttype);
			}
		});

		// 筛选
		radioButtonDruglistFilter.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				startPopupWindowFilter();
			}
		});

		// 地址点击事件
		layoutAddress.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// LoginManager.run wraps the picker launch. Request code 0 is the one
				// onActivityResult checks, and the current aid lets the picker mark the address
				// already in use.
				LoginManager.run(DrugSearchActivity.this, new LoginAgent() {

					@Override
					public void execute() {
						Intent intent = new Intent();
						intent.putExtra("CurrentAid", addressEntity != null ? addressEntity.getAid() : null);
						intent.putExtra("showLoc", true);
						intent.setClass(DrugSearchActivity.this, AddressManagementActivity.class);
						startActivityForResult(intent, 0);
					}
				});
			}
		});

		// 医保点击事件
		radioButtonUnlimited.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The insurance choice is written straight into the shared filter on tap, before
				// OK, so it also applies to any later search even if the popup is closed without
				// OK.
				productFilterExtend.setInsurance(false);
			}
		});
		radioButtonInsurance.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				productFilterExtend.setInsurance(true);
			}
		});
		// Closes the popup and runs a page-1 search with the current sort, which picks up the
		// insurance flag already stored in the filter.
		buttonFilterOK.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// 关闭popupWindowFilter
				if (popupWindowFilter != null && popupWindowFilter.isShowing()) {
					popupWindowFilter.dismiss();
				}
				searchDruglist(false, sorttype);
			}
		});

		textViewDruglistEmpty.setVisibility(View.GONE);
		// The adapter wraps the same druglist instance that the search callbacks fill.
		mDrugListAdapter = new DrugListAdapter(this, druglist, false);

		druglistListView.setAdapter(mDrugListAdapter);
		// Each pull from the end stamps the current date and time on the loading label and asks
		// for the next page, appending it to the list.
		druglistListView.setOnRefreshListener(new OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				String label = DateUtils.formatDateTime(getApplicationContext(), System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
				druglistListView.getLoadingLayoutProxy().setLastUpdatedLabel(getString(R.string.pulltorefresh_last_refresh) + label);

				searchDruglist(true, sorttype);
			}
		});
		// PauseOnScrollListener pauses ImageLoader work while the list scrolls and while it
		// flings.
		realListView.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), true, true));

		// The screen opens in history mode, showing history and hot words until the first
		// successful search.
		switchLayouts(false);
	}

	@Override
	public void onBackPressed() {
		this.hideInputMethod();
		super.onBackPressed();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request code 0 matches the address picker launch. The chosen address updates the filter
		// coordinates before the page-1 search, so the results reflect the new location.
		if (requestCode == 0 && resultCode == RESULT_OK) {
			putAddressData((AddressEntity) data.getSerializableExtra("AddressEntity"));
			searchDruglist(false, sorttype);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * true shows results and hides history. false shows history again, rebuilds the history list
	 * from the preference, and shows its block only when autoHintAdapter holds entries.
	 */
	private void switchLayouts(boolean showDetail) {
		if (showDetail) {
			searchHistoryLayout.setVisibility(View.GONE);

			mDrugListAdapter.notifyDataSetChanged();

			searchResultLayout.setVisibility(View.VISIBLE);
		} else {
			searchHistoryLayout.setVisibility(View.VISIBLE);
			
			/** 自动填充 **/
			initAutoComplete();
			if (autoHintAdapter != null && autoHintAdapter.getCount() > 0) {
				historyListLayout.setVisibility(View.VISIBLE);
			} else {
				historyListLayout.setVisibility(View.GONE);
			}

			mDrugListAdapter.notifyDataSetChanged();

			searchResultLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * 查询药品列表
	 * 
	 * @param isAddToLast
	 *            设置查询类型是否为加载更多
	 * @param sortKey
	 *            表示根据哪种方式排序，可以为null
	 */
	private void searchDruglist(final boolean isAddToLast, final SortType sortKey) {
		// Returns early until initData has found the search field in the action bar.
		if (autoCompleteTextViewSearch == null) {
			return;
		}

		if (popupWindowFilter != null && popupWindowFilter.isShowing()) {
			popupWindowFilter.dismiss();
		}

		// A new search always asks for page 1. A load-more asks for one past the last page the
		// server returned: for example, after page 3 comes back, the next pull requests page 4.
		int pageNo = 1;
		if (isAddToLast) {
			pageNo = currentPage + 1;
		}

		// The login state decides whether the request carries session cookies and which endpoint
		// it uses.
		if (LoginModel.hasLogin()) {
			getDrugListLogin(isAddToLast, sortKey, pageNo);
		} else {
			getDrugListLogout(isAddToLast, sortKey, pageNo);
		}
	}

	private void getDrugListLogin(final boolean isAddToLast, final SortType sortKey, int pageNo) {
		// The persistent cookie store attaches the stored session cookies to the request.
		PersistentCookieStore persistentCookieStore = new PersistentCookieStore(DrugSearchActivity.this);
		NRestAdapter<FetchDrugListUnify> nRestAdapter = new NRestAdapter<>(DrugSearchActivity.this, HttpHelper.loadStoreHttpUrl(DrugSearchActivity.this), FetchDrugListUnify.class);
		FetchDrugListUnify fetchDrugListUnify = nRestAdapter.setCookie(persistentCookieStore).create();

		// If no client can be built, the refresh spinner is still stopped, so the pull gesture
		// does not stay stuck.
		if (fetchDrugListUnify == null) {
			druglistListView.onRefreshComplete();
			return;
		}

		// Keywords are saved to history only when non-empty. An empty keyword sets the filter
		// keyword to null, because the shared filter would otherwise still carry the previous one.
		if (StrUtil.isNotEmpty(keywords)) {
			saveSearchHistory(keywords);
			productFilterExtend.setKeyword(keywords);
		} else {
			productFilterExtend.setKeyword(null);
		}

		// The sort key is sent as the enum's string form and the page as a decimal string,
		// together with the whole filter.
		fetchDrugListUnify.getListLogin(sortKey.toString(), String.valueOf(pageNo), productFilterExtend, new NCallback<PaginationEntity<VProductListFilterEntity>>(DrugSearchActivity.this, new TypeReference<PaginationEntity<VProductListFilterEntity>>() {
		}) {

			@Override
			public void onSuccess(int status, List<Header> headers, PaginationEntity<VProductListFilterEntity> result) {
				// The first successful response switches the screen from history to results.
				switchLayouts(true);

				// A load-more keeps earlier rows and appends the new page; any other search
				// replaces them.
				if (!isAddToLast) {
					druglist.clear();
				}
				// The page number is taken from the response rather than from the request, so the
				// next load-more follows what the server actually returned.
				currentPage = result.getPageNo();

				druglist.addAll(result.getList());
				mDrugListAdapter.notifyDataSetChanged();

				// The empty view is attached only once the list is empty; the ListView then shows
				// textViewDruglistEmpty in place of the rows.
				if (druglist.isEmpty()) {
					realListView.setEmptyView(textViewDruglistEmpty);
				}

				druglistListView.onRefreshComplete();
			}

			@Override
			public void onFailure(int status, List<Header> headers, int messageCode, String errorMessage, Throwable err) {
				// Only message codes from -9 to 9 with a non-empty message produce a toast, and
				// every failure is logged. For example, code 5 shows its message, while code 12 is
				// only logged.
				if (messageCode > -10 && messageCode < 10) {
					if (StrUtil.isNotEmpty(errorMessage)) {
						Toast.makeText(DrugSearchActivity.this, errorMessage, Toast.LENGTH_LONG).show();
					}
				}

				LogUtil.e(DrugSearchActivity.class, errorMessage);

				// Stopping the refresh here lets the user pull again after a failure.
				druglistListView.onRefreshComplete();
			}
		});
	}

	/**
	 * Same flow as getDrugListLogin, but with no cookie store and using the getListLogout
	 * endpoint.
	 */
	private void getDrugListLogout(final boolean isAddToLast, final SortType sortKey, int pageNo) {
		NRestAdapter<FetchDrugListUnify> nRestAdapter = new NRestAdapter<>(DrugSearchActivity.this, HttpHelper.loadStoreHttpUrl(DrugSearchActivity.this), FetchDrugListUnify.class);
		FetchDrugListUnify fetchDrugListUnify = nRestAdapter.create();

		if (fetchDrugListUnify == null) {
			druglistListView.onRefreshComplete();
			return;
		}

		if (StrUtil.isNotEmpty(keywords)) {
			saveSearchHistory(keywords);
			productFilterExtend.setKeyword(keywords);
		} else {
			productFilterExtend.setKeyword(null);
		}

		fetchDrugListUnify.getListLogout(sortKey.toString(), String.valueOf(pageNo), productFilterExtend, new NCallback<PaginationEntity<VProductListFilterEntity>>(DrugSearchActivity.this, new TypeReference<PaginationEntity<VProductListFilterEntity>>() {
		}) {

			@Override
			public void onSuccess(int status, List<Header> headers, PaginationEntity<VProductListFilterEntity> result) {
				switchLayouts(true);

				if (!isAddToLast) {
					druglist.clear();
				}
				currentPage = result.getPageNo();

				druglist.addAll(result.getList());
				mDrugListAdapter.notifyDataSetChanged();

				if (druglist.isEmpty()) {
					realListView.setEmptyView(textViewDruglistEmpty);
				}

				druglistListView.onRefreshComplete();
			}

			@Override
			public void onFailure(int status, List<Header> headers, int messageCode, String errorMessage, Throwable e) {
				if (messageCode > -10 && messageCode < 10) {
					if (StrUtil.isNotEmpty(errorMessage)) {
						Toast.makeText(DrugSearchActivity.this, errorMessage, Toast.LENGTH_LONG).show();
					}
				}

				LogUtil.e(DrugSearchActivity.class, errorMessage);

				druglistListView.onRefreshComplete();
			}
		});
	}

	/**
	 * Cookies are attached only when logged in, and the same check picks the .do or .ch endpoint.
	 * A null client ends the call silently.
	 */
	private void getHotwords() {
		NRestAdapter<FetchSearchList> nRestAdapter = new NRestAdapter<>(DrugSearchActivity.this, HttpHelper.loadStoreHttpUrl(DrugSearchActivity.this), FetchSearchList.class);
		if (LoginModel.hasLogin()) {
			PersistentCookieStore persistentCookieStore = new PersistentCookieStore(DrugSearchActivity.this);
			nRestAdapter.setCookie(persistentCookieStore);
		}
		FetchSearchList fetchLogList = nRestAdapter.create();

		if (fetchLogList == null) {
			return;
		}
		
		if (LoginModel.hasLogin()) {
			fetchLogList.getHotwordsList_do(new NCallback<HotWordsMongoEntity>(this, HotWordsMongoEntity.class) {

				@Override
				public void onSuccess(int status, List<Header> headers, HotWordsMongoEntity result) {
					if (result != null) {
						// Copies the returned words into a new list and builds tag rows from it; a
						// null result leaves the view unchanged.
						hotList = new ArrayList<String>(Arrays.asList(result.getWords()));
						initSearchKeywordsView(hotList);
					}
				}

				@Override
				public void onFailure(int status, List<Header> headers, int messageCode, String errorMessage, Throwable err) {
					if (messageCode > -10 && messageCode < 10) {
						if (StrUtil.isNotEmpty(errorMessage)) {
							Toast.makeText(DrugSearchActivity.this, errorMessage, Toast.LENGTH_LONG).show();
						}
					}

					LogUtil.e(DrugSearchActivity.class, errorMessage);
				}

			});
		}else{
			fetchLogList.getHotwordsList(new NCallback<HotWordsMongoEntity>(this, HotWordsMongoEntity.class) {

				@Override
				public void onSuccess(int status, List<Header> headers, HotWordsMongoEntity result) {
					if (result != null) {
						hotList = new ArrayList<String>(Arrays.asList(result.getWords()));
						initSearchKeywordsView(hotList);
					}
				}

				@Override
				public void onFailure(int status, List<Header> headers, int messageCode, String errorMessage, Throwable err) {
					if (messageCode > -10 && messageCode < 10) {
						if (StrUtil.isNotEmpty(errorMessage)) {
							Toast.makeText(DrugSearchActivity.this, errorMessage, Toast.LENGTH_LONG).show();
						}
					}

					LogUtil.e(DrugSearchActivity.class, errorMessage);
				}

			});
		}
		
	}

	/**
	 * Accessors for the paging state that the search callbacks update.
	 */
	public int getCurrentPage() {
		return currentPage;
	}

	public void setCurrentPage(int currentPage) {
		this.currentPage = currentPage;
	}

	/**
	 * 搜索历史
	 * 
	 * @param keywords
	 */
	private void saveSearchHistory(String keywords) {
		// Keeps history newest first as a comma-terminated string such as "b,a,". Prefixing a
		// comma gives every entry a comma on both sides, so only whole entries match. For example,
		// with "aspirin,ibuprofen," stored, "aspirin" is skipped, while "pirin" is stored as
		// "pirin,aspirin,ibuprofen,". A repeated keyword is not moved to the front.
		String previousLogNos = AppGlobalHelper.getSharePrefStr(DrugSearchActivity.this, PREF_SEARCH_HISTORY);
		if (previousLogNos == null) {
			previousLogNos = "";
		}
		if (!("," + previousLogNos).contains("," + keywords + ",")) {
			StringBuilder stringBuider = new StringBuilder(previousLogNos);
			stringBuider.insert(0, keywords + ",");
			AppGlobalHelper.setSharePref(DrugSearchActivity.this, PREF_SEARCH_HISTORY, stringBuider.toString());
		}
	}

	private void clearHistory() {
		// Stores null so that initAutoComplete takes its null branch and detaches the history
		// adapter.
		AppGlobalHelper.setSharePref(DrugSearchActivity.this, PREF_SEARCH_HISTORY, null);
	}

	/**
	 * split drops the trailing empty piece, so "b,a," yields ["b","a"]. Both the hint adapter and
	 * the history adapter are rebuilt from that array on every call.
	 */
	private void initAutoComplete() {
		String previousLogNos = AppGlobalHelper.getSharePrefStr(DrugSearchActivity.this, PREF_SEARCH_HISTORY);

		if (previousLogNos == null) {
			historyListView.setAdapter(null);

			return;
		}

		String[] pureLoginNos = previousLogNos.split(",");

		autoHintAdapter = new ArrayAdapter<String>(DrugSearchActivity.this, R.layout.view_login_history_item, pureLoginNos);

		searchHistoryAdapter = new SearchHistoryAdapter(DrugSearchActivity.this, Arrays.asList(pureLoginNos));

		// 最多只显示最近50条历史记录
		if (pureLoginNos.length > 50) {
			String[] displayLogs = new String[50];
			System.arraycopy(pureLoginNos, 0, displayLogs, 0, 50);
			autoHintAdapter = new ArrayAdapter<String>(DrugSearchActivity.this, R.layout.view_login_history_item, displayLogs);
			searchHistoryAdapter = new SearchHistoryAdapter(DrugSearchActivity.this, Arrays.asList(displayLogs));
		}

		historyListView.setAdapter(searchHistoryAdapter);
	}

	/**
	 * Places the keyword in the field with the cursor at its end and runs a page-1 search with
	 * SortType.none passed directly, leaving the sorttype field unchanged.
	 */
	public void putKeyWordsIntoAndSearch(final String keyword) {
		autoCompleteTextViewSearch.setText(keyword);
		autoCompleteTextViewSearch.setSelection(keyword.length());
		keywords = keyword;
		searchDruglist(false, SortType.none);
		hideInputMethod();
	}

	/**
	 * Builds one clickable hot-word tag whose click runs a search for its own text.
	 */
	private TextView createTextView(final String text) {
		LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		layoutParams.leftMargin = MARGIN_LEFT_RIGHT;
		layoutParams.rightMargin = MARGIN_LEFT_RIGHT;
		layoutParams.topMargin = MARGIN_TOP_BOTTOM;
		layoutParams.bottomMargin = MARGIN_TOP_BOTTOM;
		TextView tv = new TextView(DrugSearchActivity.this);
		tv.setText(text);
		tv.setLayoutParams(layoutParams);
		tv.setGravity(Gravity.CENTER_VERTICAL);
		tv.setPadding(PADING_LEFT_RIGHT, PADING_TOP_BOTTOM, PADING_LEFT_RIGHT, PADING_TOP_BOTTOM);
		// Math.random() is below 1, so the index always falls between 0 and HOTWORDS_BG.length -
		// 1.
		int random = (int) (Math.random() * HOTWORDS_BG.length);
		tv.setBackgroundColor(getResources().getColor(HOTWORDS_BG[random]));
		tv.setTextColor(getResources().getColor(R.color.white));
		tv.setGravity(Gravity.CENTER);
		tv.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				putKeyWordsIntoAndSearch(text);
			}
		});
		return tv;
	}

	/**
	 * Creates an empty, centered row container for hot-word tags using the given layout params.
	 */
	private LinearLayout getHorizontalLinearLayout(final LayoutParams layoutParams) {
		LinearLayout ll = new LinearLayout(getApplicationContext());
		ll.setLayoutParams(layoutParams);
		ll.setGravity(Gravity.CENTER);
		return ll;
	}

	/**
	 * Wraps tags into rows by hand, estimating each tag's width as its text width plus two margins
	 * and two paddings. For example, on a 1080 px display, tags of 400, 400 and 400 px give
	 * running totals of 400, 800 and then 1200; 1200 exceeds 1080, so a new row starts and the
	 * total resets to 400.
	 */
	private void initSearchKeywordsView(final ArrayList<String> hotWords) {
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

		LinearLayout relativeLayout = null;

		// The limit is the full display width, taken without subtracting any padding of
		// searchHotLayout.
		final int maxScreenWidth = getWindowManager().getDefaultDisplay().getWidth();
		float tvWidth = 0;

		for (int i = 0, length = hotWords.size(); i < length; i++) {
			String word = hotWords.get(i);

			TextView tv = createTextView(word);

			// Measures with the tag's own Paint, so the text size used matches the size the tag
			// will draw with.
			float textWidth = tv.getPaint().measureText(word);

			// 前+后的margin/padding
			textWidth += MARGIN_LEFT_RIGHT * 2 + PADING_LEFT_RIGHT * 2;
			tvWidth += textWidth;

			// A new row is started for the first word or on overflow. A tag wider than the screen
			// still gets a row of its own, because the total is reset to that tag's width.
			if (relativeLayout == null || tvWidth > maxScreenWidth) {
				relativeLayout = getHorizontalLinearLayout(lp);

				searchHotLayout.addView(relativeLayout);

				tvWidth = textWidth;
			}

			relativeLayout.addView(tv);
		}
		// After the tags are built, the search field takes focus and the soft keyboard is forced
		// open.
		autoCompleteTextViewSearch.requestFocus();
		autoCompleteTextViewSearch.setFocusableInTouchMode(true);
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(autoCompleteTextViewSearch, InputMethodManager.SHOW_FORCED);
	}

	@SuppressLint("InflateParams")
	private void startPopupWindowFilter() {
		if (popupWindowFilter == null) {
			popupWindowFilter = new PopupWindow(DrugSearchActivity.this);
			popupWindowFilter.setWidth(LayoutParams.MATCH_PARENT);
			popupWindowFilter.setHeight(LayoutParams.WRAP_CONTENT);
			popupWindowFilter.update();
			// Gives the popup a transparent background drawable, which PopupWindow uses for its
			// outside-touch handling.
			popupWindowFilter.setBackgroundDrawable(new ColorDrawable(0));
			popupWindowFilter.setOutsideTouchable(true);
			popupWindowFilter.setAnimationStyle(R.style.AnimationMorePop);
			popupWindowFilter.setTouchInterceptor(new OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					// An outside touch is consumed, and the dismiss is posted 100 ms later on a
					// Handler; the showing check covers the popup having closed in the meantime.
					if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
						// PopupWindow消失
						(new Handler()).postDelayed(new Runnable() {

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
			popupWindowFilter.setContentView(popView);
		}

		if (productFilterExtend.isInsurance()) {
			radioButtonUnlimited.setChecked(false);
			radioButtonInsurance.setChecked(true);
		} else {
			radioButtonUnlimited.setChecked(true);
			radioButtonInsurance.setChecked(false);
		}

		if (popupWindowFilter != null && !popupWindowFilter.isShowing()) {
			// Drops the popup 2 px below the filter button, and only when it is not already
			// showing.
			popupWindowFilter.showAsDropDown(radioButtonDruglistFilter, 0, 2);
		}
	}

	/**
	 * An address with an aid is labelled with the saved-address prefix and one without with the
	 * current-location title. In both cases its lat/lng go into the filter. A null result clears
	 * the address and coordinates and shows the refresh icon.
	 */
	private void putAddressData(AddressEntity result) {
		if (result != null) {
			addressEntity = result;

			if (addressEntity.getAid() != null) {
				if (textViewAddress != null) {
					skLoading.setVisibility(View.INVISIBLE);
					imageViewAddress.setVisibility(View.VISIBLE);
					imageViewRefresh.setVisibility(View.INVISIBLE);
					textViewAddress.setText(getResources().getString(R.string.activity_store_detaillist_addr) + result.getAddress());
				}
			} else {
				if (textViewAddress != null) {
					skLoading.setVisibility(View.INVISIBLE);
					imageViewAddress.setVisibility(View.VISIBLE);
					imageViewRefresh.setVisibility(View.INVISIBLE);
					textViewAddress.setText(getResources().getString(R.string.map_loc_title_cur) + "：" + result.getAddress());
				}
			}

			productFilterExtend.setLat(addressEntity.getLat());
			productFilterExtend.setLng(addressEntity.getLng());
		} else {
			addressEntity = null;
			if (textViewAddress != null) {
				skLoading.setVisibility(View.INVISIBLE);
				imageViewAddress.setVisibility(View.INVISIBLE);
				imageViewRefresh.setVisibility(View.VISIBLE);
				textViewAddress.setText(R.string.address_location_fail);
			}

			productFilterExtend.setLat(null);
			productFilterExtend.setLng(null);
		}

	}
}
