/*
 * Shows a pageable list of stores near a chosen point, narrowed by distance, an insurance flag and
 * a name search. Each reload goes through getStorelist, which posts the shared storeFilterData
 * with the city id and a page number to the FetchStoreList endpoint and fills storelist, the list
 * backing the adapter. The point comes from DefaultPointAgent on every resume, or from the address
 * screen through onActivityResult; both end in putAddressData, which stores the coordinates in the
 * filter and reloads the first page. The radius popup, the filter popup and the action bar search
 * button each change one filter field and reload, while pulling down reloads page one and pulling
 * up appends the next page. Submitted search words are kept in shared preferences and offered back
 * as suggestions.
 */
package com.neusoft.gopayyt.store.storelist;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.ActionBar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fasterxml.jackson.core.type.TypeReference;
import com.github.ybq.android.spinkit.SpinKitView;
import com.neusoft.gopayyt.R;
import com.neusoft.gopayyt.address.AddressManagementActivity;
import com.neusoft.gopayyt.base.http.HttpHelper;
import com.neusoft.gopayyt.base.net.NCallback;
import com.neusoft.gopayyt.base.net.NRestAdapter;
import com.neusoft.gopayyt.base.ui.DrugLoadingDialog;
import com.neusoft.gopayyt.base.utils.LogUtil;
import com.neusoft.gopayyt.base.utils.StrUtil;
import com.neusoft.gopayyt.city.utils.CityUtils;
import com.neusoft.gopayyt.core.helper.AppGlobalHelper;
import com.neusoft.gopayyt.core.ui.activity.SiActivity;
import com.neusoft.gopayyt.core.ui.view.pull2fresh.PullToRefreshBase;
import com.neusoft.gopayyt.core.ui.view.pull2fresh.PullToRefreshListView;
import com.neusoft.gopayyt.function.account.LoginAgent;
import com.neusoft.gopayyt.function.account.LoginManager;
import com.neusoft.gopayyt.function.actionbar.SiActionBar;
import com.neusoft.gopayyt.function.address.DefaultPointAgent;
import com.neusoft.gopayyt.function.address.data.AddressEntity;
import com.neusoft.gopayyt.function.pagination.PaginationEntity;
import com.neusoft.gopayyt.function.storelist.data.StoreEntity;
import com.neusoft.gopayyt.function.storelist.data.StoreFilterData;
import com.neusoft.gopayyt.store.storedetail.adapter.StoreDetailListAdapter;

import java.util.ArrayList;
import java.util.List;

import retrofit.client.Header;
import retrofit.http.Body;
import retrofit.http.POST;
import retrofit.http.Path;

public class StoreDetailListActivity extends SiActivity {

    /**
     * Preference key holding the search history as one comma-separated string, newest first, with
     * each entry followed by a comma.
     */
    public static final String PREF_SEARCH_HISTORY = "pref_search_store_history";

    private RadioButton radioButtonRadius;
    private RadioButton radioButtonFilter;
    private TextView textViewStorelistEmpty;
    private PullToRefreshListView storelistListView;
    private ListView realListView;
    private RelativeLayout layoutAddress;
    private TextView textViewAddress;
    private ImageView imageViewAddress;
    private ImageView imageViewRefresh;
    private DrugLoadingDialog loadingDialog;
    private SpinKitView skLoading;

    private DefaultPointAgent defaultPointAgent;
    /**
     * Point the stores are searched around; null while no location has been obtained. A non-null
     * aid marks a saved address, a null aid the current position.
     */
    private AddressEntity addressEntity = null;

    private PopupWindow popupWindowRadius;
    private PopupWindow popupWindowFilter;
    /**
     * Arrow drawables for the filter button; the blue one is shown while the insurance option is
     * chosen, the gray one otherwise.
     */
    private Drawable imageDownChecked;
    private Drawable imageDownUnchecked;

    private StoreDetailListAdapter mStoreListAdapter;
    /**
     * Backing list shared with mStoreListAdapter; it is cleared and refilled in place and the
     * adapter notified, never replaced, so the adapter keeps seeing the same list.
     */
    private List<StoreEntity> storelist;

    private AutoCompleteTextView autoCompleteTextViewSearch;
    private ArrayAdapter<String> autoHintAdapter;
    private ImageView imageViewSearchClear;

    /**
     * Page number the server last reported; a pull-up asks for the page after it.
     */
    private int currentPage = 1;
    /**
     * Single filter object carrying coordinates, radius, insurance flag and name; every reload
     * sends its current state, so a choice made in one control stays in effect for reloads started
     * by the others.
     */
    private StoreFilterData storeFilterData = new StoreFilterData();
    /**
     * Last submitted search text, read only when a reload starts; typing alone does not change it.
     */
    private String keywords = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_store_detail_list);

        // The order matters: initEvent binds the adapter to the list created in initData and wires
        // listeners onto views found in initView.
        initView();
        initData();
        initEvent();
    }

    @Override
    protected void initView() {

        radioButtonRadius = (RadioButton) findViewById(R.id.radioButtonRadius);
        radioButtonFilter = (RadioButton) findViewById(R.id.radioButtonFilter);
        textViewStorelistEmpty = (TextView) findViewById(R.id.textViewStorelistEmpty);
        storelistListView = (PullToRefreshListView) findViewById(R.id.storeListView);
        // BOTH enables pull-down, which reloads page one, and pull-up, which appends the next
        // page; the listener is set in initEvent.
        storelistListView.setMode(PullToRefreshBase.Mode.BOTH);
        storelistListView.setScrollingWhileRefreshingEnabled(true);
        // Inner ListView, used later to attach the empty-state view.
        realListView = storelistListView.getRefreshableView();
        layoutAddress = (RelativeLayout) findViewById(R.id.layoutAddress);
        textViewAddress = (TextView) findViewById(R.id.textViewAddress);
        imageViewAddress = (ImageView) findViewById(R.id.imageViewAddress);
        imageViewRefresh = (ImageView) findViewById(R.id.imageViewRefresh);
        skLoading = (SpinKitView) findViewById(R.id.skLoading);

        ActionBar mActionBar = SiActionBar.getStoreSearchActionBar(getSupportActionBar(),
                new OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        StoreDetailListActivity.this.onBackPressed();
                    }
                }, new OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        if (autoCompleteTextViewSearch == null) {
                            return;
                        }
                        hideInputMethod();
                        // This is the only place keywords changes; the reload then sends the
                        // trimmed text as the name filter and records it in the search history.
                        keywords = autoCompleteTextViewSearch.getText().toString().trim();
                        getStorelist();
                    }
                });
        // The search field and its clear icon live in the custom action bar view, so they are
        // looked up through it rather than the activity layout.
        autoCompleteTextViewSearch =
                (AutoCompleteTextView) mActionBar.getCustomView().findViewById(
                        R.id.autoCompleteTextViewSearch);
        imageViewSearchClear =
                (ImageView) mActionBar.getCustomView().findViewById(R.id.imageViewSearchClear);

        imageDownChecked = getResources().getDrawable(R.drawable.arrow_tabblue_dn);
        imageDownUnchecked = getResources().getDrawable(R.drawable.arrow_tabgray_dn);
        // setCompoundDrawables draws with a drawable's existing bounds, so the bounds are set once
        // here to each drawable's minimum size.
        imageDownChecked.setBounds(0, 0, imageDownChecked.getMinimumWidth(),
                imageDownChecked.getMinimumHeight());
        imageDownUnchecked.setBounds(0, 0, imageDownUnchecked.getMinimumWidth(),
                imageDownUnchecked.getMinimumHeight());

        loadingDialog = DrugLoadingDialog.createProgrssDialog(this);
    }

    @Override
    protected void initData() {
        storelist = new ArrayList<>();
        // Callbacks of the location lookup; success reuses putAddressData, so the label and the
        // list update the same way as for an address picked by hand.
        defaultPointAgent = new DefaultPointAgent(this) {
            @Override
            protected void onGetDataSuccess(AddressEntity addressEntity) {
                putAddressData(addressEntity);
            }

            @Override
            protected void onGetDataFailure() {
                // On failure the old point is dropped and the refresh icon is shown so the lookup
                // can be retried.
                StoreDetailListActivity.this.addressEntity = null;
                if (textViewAddress != null) {
                    skLoading.setVisibility(View.INVISIBLE);
                    imageViewAddress.setVisibility(View.INVISIBLE);
                    imageViewRefresh.setVisibility(View.VISIBLE);
                    textViewAddress.setText(R.string.address_location_fail);
                }
            }
        };
        // Starts with the same label that the all-distances option sets.
        radioButtonRadius.setText(getResources().getString(
                R.string.activity_store_detaillist_sort_all_default));
    }

    @Override
    protected void initEvent() {

        textViewStorelistEmpty.setVisibility(View.GONE);

        mStoreListAdapter = new StoreDetailListAdapter(this, storelist, true);
        storelistListView.setAdapter(mStoreListAdapter);

        layoutAddress.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                LoginManager.run(StoreDetailListActivity.this, new LoginAgent() {
                    @Override
                    public void execute() {
                        Intent intent = new Intent();
                        // The current aid is passed along; it is null when the point is the
                        // current position or none is known. The result comes back with request
                        // code 0.
                        intent.putExtra("CurrentAid", addressEntity != null ? addressEntity.getAid()
                                : null);
                        intent.putExtra("showLoc", true);
                        intent.setClass(StoreDetailListActivity.this, AddressManagementActivity.class);
                        startActivityForResult(intent, 0);
                    }
                });
            }
        });

        imageViewRefresh.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shows the same searching state as onResume and reruns the lookup; its callbacks
                // then replace the spinner with the address or the failure text.
                if (textViewAddress != null) {
                    skLoading.setVisibility(View.VISIBLE);
                    imageViewAddress.setVisibility(View.INVISIBLE);
                    imageViewRefresh.setVisibility(View.INVISIBLE);
                    textViewAddress.setText(R.string.address_location_searching);
                }
                defaultPointAgent.getData();
            }
        });

        autoCompleteTextViewSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Emptying the field reloads suggestions from preferences, which picks up words
                // saved since the last load; the clear icon is visible only while there is text.
                if (s.toString().isEmpty()) {
                    initAutoComplete();
                    imageViewSearchClear.setVisibility(View.GONE);
                } else {
                    imageViewSearchClear.setVisibility(View.VISIBLE);
                }
            }
        });

        imageViewSearchClear.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Setting empty text fires afterTextChanged, which hides the icon; keywords keeps
                // the last submitted value until the next search.
                autoCompleteTextViewSearch.setText("");
            }
        });

        storelistListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Pull-down replaces the list with page one.
                getStorelist();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Pull-up appends the page after currentPage.
                getStorelist(true);
            }
        });

        radioButtonRadius.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                startPopupWindowRadius();
            }
        });
        radioButtonFilter.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                startPopupWindowFilter();
            }
        });
    }

    @Override
    public void onBackPressed() {
        super.hideInputMethod();
        super.onBackPressed();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (textViewAddress != null) {
            skLoading.setVisibility(View.VISIBLE);
            imageViewAddress.setVisibility(View.INVISIBLE);
            imageViewRefresh.setVisibility(View.INVISIBLE);
            textViewAddress.setText(R.string.address_location_searching);
        }
        defaultPointAgent.getData();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 0 is the one used by the address row; other results only reach the
        // superclass.
        if (requestCode == 0 && resultCode == RESULT_OK) {
            AddressEntity addressEntity = (AddressEntity) data.getSerializableExtra("AddressEntity");
            putAddressData(addressEntity);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Takes a point from either the location lookup or the address screen. When non-null it stores
     * it, labels it as a saved address or the current position depending on whether aid is set,
     * copies lat and lng into the filter and reloads page one. When null it clears the point and
     * shows the failure state with the refresh icon, leaving the list as it is.
     */
    private void putAddressData(AddressEntity address) {
        if (address != null) {
            this.addressEntity = address;
            if (addressEntity.getAid() != null) { // 我的地址
                if (textViewAddress != null) {
                    skLoading.setVisibility(View.INVISIBLE);
                    imageViewAddress.setVisibility(View.VISIBLE);
                    imageViewRefresh.setVisibility(View.INVISIBLE);
                    textViewAddress.setText(getResources().getString(R.string.activity_store_detaillist_addr)

                            + address.getAddress());
                }
            } else { // 当前位置
                if (textViewAddress != null) {
                    skLoading.setVisibility(View.INVISIBLE);
                    imageViewAddress.setVisibility(View.VISIBLE);
                    imageViewRefresh.setVisibility(View.INVISIBLE);
                    textViewAddress.setText(getResources().getString(R.string.map_loc_title_cur)
                            + "：" + address.getAddress());
                }
            }
            // Coordinates must be in the filter before the reload, since the request carries the
            // filter as its body.
            storeFilterData.setLat(addressEntity.getLat());
            storeFilterData.setLng(addressEntity.getLng());
            getStorelist();// 获取门店信息
        } else {
            this.addressEntity = null;
            if (textViewAddress != null) {
                skLoading.setVisibility(View.INVISIBLE);
                imageViewAddress.setVisibility(View.INVISIBLE);
                imageViewRefresh.setVisibility(View.VISIBLE);
                textViewAddress.setText(R.string.address_location_fail);
            }
        }
    }

    @SuppressLint("InflateParams")
    private void startPopupWindowRadius() {
        // The popup is built once on first use and reused; its option listeners stay attached to
        // this one instance.
        if (popupWindowRadius == null) {
            popupWindowRadius = new PopupWindow(this);
            // Half the visible screen width; for example a frame right edge of 1080 gives 540.
            popupWindowRadius.setWidth(caculateScreenWidth() / 2);
            // Five row heights plus 4 pixels, one row for each of the five radius options.
            popupWindowRadius.setHeight(getResources().getDimensionPixelSize(
                    R.dimen.druglist_radiogroup_height) * 5 + 4);
            popupWindowRadius.update();
            popupWindowRadius.setBackgroundDrawable(new ColorDrawable(0));
            popupWindowRadius.setOutsideTouchable(true);
            popupWindowRadius.setAnimationStyle(R.style.AnimationDropDownPop);
            // An outside touch is consumed and the dismissal scheduled 100 ms later; the runnable
            // checks isShowing again because an option click may already have closed the popup in
            // that time.
            popupWindowRadius.setTouchInterceptor(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
                        // 延迟取消显示
                        Handler handler = new Handler();
                        Runnable runnable = new Runnable() {
                            @Override
                            public void run() {
                                if (popupWindowRadius != null && popupWindowRadius.isShowing()) {
                                    popupWindowRadius.dismiss();
                                }
                            }
                        };
                        handler.postDelayed(runnable, 100);
                        return true;
                    }
                    return false;
                }
            });

            LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            LinearLayout popupWindow_view = (LinearLayout) inflater.inflate(
                    R.layout.view_storelist_radius_popup, null);
            TextView textViewAll = (TextView) popupWindow_view.findViewById(R.id.textViewAll);
            textViewAll.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    radioButtonRadius.setText(getResources().getString(R.string.activity_store_detaillist_sort_all_default));
                    popupWindowRadius.dismiss();
                    // Each option sets the button label, closes the popup, stores the radius and
                    // reloads page one; 0 goes with the all-distances label and the others pair
                    // with their kilometre labels, for example 3000 with the 3 km option.
                    storeFilterData.setRadius(0);
                    getStorelist();
                }
            });
            TextView textView1km = (TextView) popupWindow_view.findViewById(R.id.textView1km);
            textView1km.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    radioButtonRadius.setText(getResources().getString(R.string.activity_store_detaillist_sort_1km));//1km以内
                    popupWindowRadius.dismiss();
                    storeFilterData.setRadius(1000);
                    getStorelist();
                }
            });
            TextView textView3km = (TextView) popupWindow_view.findViewById(R.id.textView3km);
            textView3km.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    radioButtonRadius.setText(getResources().getString(R.string.activity_store_detaillist_sort_3km));//3km以内
                    popupWindowRadius.dismiss();
                    storeFilterData.setRadius(3000);
                    getStorelist();
                }
            });
            TextView textView5km = (TextView) popupWindow_view.findViewById(R.id.textView5km);
            textView5km.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    radioButtonRadius.setText(getResources().getString(R.string.activity_store_detaillist_sort_5km));//5km以内
                    popupWindowRadius.dismiss();
                    storeFilterData.setRadius(5000);
                    getStorelist();
                }
            });
            TextView textView10km = (TextView) popupWindow_view.findViewById(R.id.textView10km);
            textView10km.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    radioButtonRadius.setText(getResources().getString(R.string.activity_store_detaillist_sort_10km));//10km以内
                    popupWindowRadius.dismiss();
                    storeFilterData.setRadius(10000);
                    getStorelist();
                }
            });
            popupWindowRadius.setContentView(popupWindow_view);
        }

        // Opens below the button, offset one pixel down; the isShowing check keeps a second click
        // from showing it again.
        if (popupWindowRadius != null && !popupWindowRadius.isShowing()) {
            popupWindowRadius.showAsDropDown(radioButtonRadius, 0, 1);
        }
    }

    @SuppressLint("InflateParams")
    private void startPopupWindowFilter() {

        if (popupWindowFilter == null) {
            popupWindowFilter = new PopupWindow(this);
            popupWindowFilter.setWidth(caculateScreenWidth() / 2);
            // Two row heights plus 1 pixel, one row for each of the two options.
            popupWindowFilter.setHeight(getResources().getDimensionPixelSize(
                    R.dimen.druglist_radiogroup_height) * 2 + 1);
            popupWindowFilter.update();
            popupWindowFilter.setBackgroundDrawable(new ColorDrawable(0));
            popupWindowFilter.setOutsideTouchable(true);
            popupWindowFilter.setAnimationStyle(R.style.AnimationDropDownPop);
            popupWindowFilter.setTouchInterceptor(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
                        // 延迟取消显示
                        Handler handler = new Handler();
                        Runnable runnable = new Runnable() {
                            @Override
                            public void run() {
                                if (popupWindowFilter != null && popupWindowFilter.isShowing()) {
                                    popupWindowFilter.dismiss();
                                }
                            }
                        };
                        handler.postDelayed(runnable, 100);
                        return true;
                    }
                    return false;
                }
            });

            LayoutInflater inflater =
                    (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            LinearLayout popupWindow_view =
                    (LinearLayout) inflater.inflate(R.layout.view_storelist_popup, null);
            TextView textViewUnlimited =
                    (TextView) popupWindow_view.findViewById(R.id.textViewUnlimited);
            textViewUnlimited.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    radioButtonFilter.setText(getResources().getString(
                            R.string.activity_druglist_sort_unlimited));//不限
                    // Unlimited sets the gray arrow and yb 0, insurance sets the blue arrow and yb
                    // 1, so the arrow colour tells whether the insurance filter is active.
                    radioButtonFilter.setCompoundDrawables(null, null, imageDownUnchecked, null);
                    popupWindowFilter.dismiss();
                    storeFilterData.setYb(0);
                    getStorelist();
                }
            });
            TextView textViewInsurance = (TextView) popupWindow_view.findViewById(R.id.textViewInsurance);
            textViewInsurance.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    radioButtonFilter.setText(getResources().getString(
                            R.string.activity_druglist_sort_insurance));//医保
                    radioButtonFilter.setCompoundDrawables(null, null, imageDownChecked, null);
                    popupWindowFilter.dismiss();
                    storeFilterData.setYb(1);
                    getStorelist();
                }
            });
            popupWindowFilter.setContentView(popupWindow_view);
        }

        if (popupWindowFilter != null && !popupWindowFilter.isShowing()) {
            popupWindowFilter.showAsDropDown(radioButtonFilter, 0, 1);
        }
    }

    /**
     * Takes the right edge of the window's visible display frame as the screen width; this equals
     * the width when the frame starts at x 0.
     */
    private int caculateScreenWidth() {
        // 测量屏幕分辨率
        Rect rect = new Rect();
        getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
        return rect.right;
    }

    private void getStorelist() {
        getStorelist(false);
    }

    /**
     * With isAddToLast false it asks for page 1 and replaces the list; with true it asks for
     * currentPage + 1 and appends. For example, after the server reported page 2 a pull-up sends
     * "3", and on success currentPage becomes whatever page number the response carries.
     */
    private void getStorelist(final boolean isAddToLast) {
        int pageno = 1;
        if (isAddToLast) {
            pageno += currentPage;
        }

        FetchStoreList fetchStoreList =
                new NRestAdapter<>(StoreDetailListActivity.this,
                        HttpHelper.loadStoreHttpUrl(StoreDetailListActivity.this), FetchStoreList.class).create();
        // If no service object can be built, the pull indicator is stopped and nothing is
        // requested; the loading dialog is never shown in that case.
        if (fetchStoreList == null) {
            storelistListView.onRefreshComplete();
            return;
        }
        // The dialog is only shown if not already up, so overlapping reloads do not stack dialogs.
        if (loadingDialog != null && !loadingDialog.isShow()) {
            loadingDialog.showLoading(null);
        }
        // Non-empty keywords are saved to history and sent as the name; otherwise the name is
        // cleared so an earlier search does not keep narrowing the list.
        if (StrUtil.isNotEmpty(keywords)) {
            saveSearchHistory(keywords);
            storeFilterData.setName(keywords);
        } else {
            storeFilterData.setName(null);
        }

        // City id and page number go into the URL path and the filter into the request body; the
        // result arrives asynchronously in the callback below.
        fetchStoreList.getList(CityUtils.getCityId(this), String.valueOf(pageno), storeFilterData,
                new NCallback<PaginationEntity<StoreEntity>>(this,
                        new TypeReference<PaginationEntity<StoreEntity>>() {
                        }) {
                    @Override
                    public void onSuccess(int statusCode, List<Header> headers,
                                          PaginationEntity<StoreEntity> response) {
                        // The list is cleared only when the answer arrives, so the old rows stay
                        // visible while a reload is in flight.
                        if (!isAddToLast) {
                            storelist.clear();
                        }

                        // With a null response the page number is left unchanged; on a reload the
                        // list then ends up empty.
                        if (response != null) {
                            currentPage = response.getPageNo();
                            storelist.addAll(response.getList());
                        }
                        mStoreListAdapter.notifyDataSetChanged();
                        // The empty view is attached once the list is found empty; ListView shows
                        // it only while the adapter has no rows.
                        if (storelist.isEmpty()) {
                            realListView.setEmptyView(textViewStorelistEmpty);
                        }
                        // Both the pull indicator and the dialog are ended on success and on
                        // failure, so either path leaves the screen usable.
                        storelistListView.onRefreshComplete();
                        if (loadingDialog != null && loadingDialog.isShow()) {
                            loadingDialog.hideLoading();
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, List<Header> headers, int errorCode,
                                          String responseString, Throwable error) {
                        // The server message is shown only for error codes from -9 to 9 with
                        // non-empty text; every failure is logged, and the list is left unchanged.
                        if (errorCode > -10 && errorCode < 10 && StrUtil.isNotEmpty(responseString)) {
                            Toast.makeText(StoreDetailListActivity.this, responseString, Toast.LENGTH_LONG).show();
                        }
                        LogUtil.e(StoreDetailListActivity.class, responseString);
                        storelistListView.onRefreshComplete();
                        if (loadingDialog != null && loadingDialog.isShow()) {
                            loadingDialog.hideLoading();
                        }
                    }
                });
    }

    /**
     * 保存搜索记录
     */
    private void saveSearchHistory(String history) {
        // A missing preference is treated as an empty history.
        String saveHistory = AppGlobalHelper.getSharePrefStr(this, PREF_SEARCH_HISTORY);
        if (saveHistory == null) {
            saveHistory = "";
        }
        // The leading comma lets the first entry match like the others. For example, with
        // "tea,milk," stored, ",tea,milk," contains ",milk," so milk is not added again, while
        // "cake" is not found and the stored value becomes "cake,tea,milk,".
        boolean exist = ("," + saveHistory).contains("," + history + ",");
        if (!exist) {// 如果已经存在，则不重复添加
            StringBuilder stringBuilder = new StringBuilder(saveHistory);
            // New words go in front, keeping the history newest first so the cap in
            // initAutoComplete keeps the newest.
            stringBuilder.insert(0, history + ",");
            saveHistory = stringBuilder.toString();
            AppGlobalHelper.setSharePref(this, PREF_SEARCH_HISTORY, saveHistory);
        }
    }

    /**
     * 自动匹配历史记录
     */
    private void initAutoComplete() {
        String saveHistory = AppGlobalHelper.getSharePrefStr(this, PREF_SEARCH_HISTORY);
        // Without a stored history the adapter is removed and no suggestions appear.
        if (null == saveHistory) {
            autoCompleteTextViewSearch.setAdapter(null);
            return;
        }
        // split drops trailing empty strings, so the final comma yields no blank entry:
        // "cake,tea," gives ["cake", "tea"].
        String[] historyArray = saveHistory.split(",");
        autoHintAdapter =
                new ArrayAdapter<>(this, R.layout.view_login_history_item, historyArray);
        // Only the first 50 entries, the newest, are offered; the stored history itself is not
        // trimmed.
        if (historyArray.length > 50) {
            String[] newHistoryArray = new String[50];
            System.arraycopy(historyArray, 0, newHistoryArray, 0, 50);
            autoHintAdapter =
                    new ArrayAdapter<>(this, R.layout.view_login_history_item, newHistoryArray);
        }
        autoCompleteTextViewSearch.setAdapter(autoHintAdapter);
        // A threshold of 1 offers suggestions after a single typed character.
        autoCompleteTextViewSearch.setThreshold(1);// 设置输入一个字符 提示
        autoCompleteTextViewSearch.setDropDownHeight(LayoutParams.WRAP_CONTENT);// 设置高度
    }
    /**
     * Retrofit service for the store list; the void return with a callback as the last parameter
     * makes each call asynchronous, with the result delivered to that callback.
     */
    public interface FetchStoreList {
        @POST("/dhgy/storelist/{cityid}/{pageno}.ch")
        void getList(@Path("cityid") String cityid, @Path("pageno") String pageno,
                     @Body StoreFilterData filter, NCallback<PaginationEntity<StoreEntity>> callback);
    }
}
