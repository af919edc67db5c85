/*
 * Shows medical institutions near the user on an AMap 2D map, and lets the user search them by
 * keyword and filter them by type. A one-shot location fix sets myLocation, which then drives the
 * nearby request. A keyword search fills the same institutionList and opens NearByOrgListActivity,
 * and the entry picked there comes back through onActivityResult. Each loaded institution becomes
 * a marker that carries its DTO; tapping a marker or picking from the list fills the sliding
 * detail panel through showDetail, which sets currentInstitution for the favourite, home, call and
 * navigation buttons. Favourite state lives in isFavor: showDetail resets it, and the hospital or
 * shop endpoints refresh it asynchronously.
 */
package com.neusoft.gopayyt.org;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.AMap.OnMarkerClickListener;
import com.amap.api.maps2d.CameraUpdate;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.UiSettings;
import com.amap.api.maps2d.model.BitmapDescriptor;
import com.amap.api.maps2d.model.BitmapDescriptorFactory;
import com.amap.api.maps2d.model.CameraPosition;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.maps2d.model.MarkerOptions;
import com.fasterxml.jackson.core.type.TypeReference;
import com.neusoft.gopayyt.R;
import com.neusoft.gopayyt.base.http.HttpHelper;
import com.neusoft.gopayyt.base.lbs.data.NLatLng;
import com.neusoft.gopayyt.base.net.NCallback;
import com.neusoft.gopayyt.base.net.NRestAdapter;
import com.neusoft.gopayyt.base.ui.DrugLoadingDialog;
import com.neusoft.gopayyt.base.utils.AppInfoUtil;
import com.neusoft.gopayyt.base.utils.CoordinateConversion;
import com.neusoft.gopayyt.base.utils.LogUtil;
import com.neusoft.gopayyt.base.utils.Point;
import com.neusoft.gopayyt.base.utils.StrUtil;
import com.neusoft.gopayyt.city.utils.CityUtils;
import com.neusoft.gopayyt.core.net.cookie.PersistentCookieStore;
import com.neusoft.gopayyt.core.ui.activity.v4.SiFragmentActivity;
import com.neusoft.gopayyt.doctor.fragment.DoctorTitleListFragment;
import com.neusoft.gopayyt.favorite.net.FavoriteNetOperate;
import com.neusoft.gopayyt.function.account.LoginAgent;
import com.neusoft.gopayyt.function.account.LoginManager;
import com.neusoft.gopayyt.function.account.LoginModel;
import com.neusoft.gopayyt.function.actionbar.SiActionBar;
import com.neusoft.gopayyt.function.favorite.data.FavorData;
import com.neusoft.gopayyt.function.pagination.PaginationEntity;
import com.neusoft.gopayyt.hospital.HospitalDetailActivity;
import com.neusoft.gopayyt.hospital.HospitalListActivity;
import com.neusoft.gopayyt.org.data.InstitutionDTO;
import com.neusoft.gopayyt.store.storedetail.StoreMainPageActivity;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;
import com.sothree.slidinguppanel.SlidingUpPanelLayout.PanelSlideListener;
import com.sothree.slidinguppanel.SlidingUpPanelLayout.PanelState;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

import retrofit.client.Header;
import retrofit.http.POST;
import retrofit.http.Path;
import retrofit.http.Query;

/**
 * Activity lifecycle calls (create, resume, pause, save state, destroy) are forwarded to the
 * MapView, as the map SDK's MapView expects, so that the map draws and releases its resources
 * together with the screen.
 */
public class NearByOrgMapActivity extends SiFragmentActivity {

    /**
     * Request code for NearByOrgListActivity, matched in onActivityResult. Permission codes travel
     * through onRequestPermissionsResult instead, so sharing the value 1 with the location
     * permission code does not make the two paths mix.
     */
    public static final int REQ_LIST = 1;
    /**
     * Each permission request code selects the branch of onRequestPermissionsResult that resumes
     * the interrupted action: placing the call again or starting location again.
     */
    private static final int MY_PERMISSIONS_REQUEST_CALL_PHONE_TEL = 0;
    private static final int MY_PERMISSIONS_REQUEST_LOCATION = 1;
    // 界面
    private SlidingUpPanelLayout slidingUpPanelLayout;
    private EditText editTextSearch;
    private ImageView imageViewClear;
    private ImageView btnSearch;
    private RelativeLayout ll_main;
    private LinearLayout ll_panl;
    private MapView mapView;
    private ImageButton btnLocate;
    private RadioGroup layoutOrgType;
    private RadioButton radioButtonAll;
    private RadioButton radioButtonHospital;
    private RadioButton radioButtonStore;

    private TextView textViewName;
    private TextView textViewAddress;
    private ImageView imageViewClose;
    private TextView btnFav;
    private TextView btnHome;
    private TextView btnTel;
    private TextView textViewDistance;
    private ImageView btnNav;

    private ActionBar actionBar;
    private LinearLayout layoutSearchBar;
    private ImageView imageMore;

    // 数据
    private ArrayList<InstitutionDTO> institutionList;
    /**
     * Page number from the latest successful response. It is passed on to the list screen, and
     * doSearch with loadMore set would request the page after it.
     */
    private int currentPage = 1;
    /**
     * Type filter sent as a path segment of both server requests. The radio buttons set it to one
     * of three literals, and elsewhere the hospital literal also chooses between hospital and shop
     * handling.
     */
    private String orgtype = "全部";
    /**
     * Turns true after the first non-empty keyword search and is never reset in this class. From
     * then on a type change re-runs the keyword search instead of the nearby query.
     */
    private boolean isSearch = false;
    /**
     * Last submitted search term. doSearch called with changetab set reuses it instead of reading
     * the edit box, so switching type keeps the same query.
     */
    private String keyword = "";
    /**
     * Shown and hidden only around keyword searches in doSearch; the nearby request runs without
     * it.
     */
    private DrugLoadingDialog loadingDialog;
    // 位置
    public AMapLocationClient locationClient;
    /**
     * Stays null until the first location fix arrives. Both server requests and the navigation
     * links read it, and the nearby request waits for it.
     */
    private LatLng myLocation;
    // 地图
    private AMap mMap;
    // Made once the MapView exists: before it, the map SDK has no context and gives null.
    private BitmapDescriptor hospitalIcon;
    private BitmapDescriptor storeIcon;
    private BitmapDescriptor pointIcon;

    /**
     * Pin on the selected institution. pinToMap replaces it, and it is removed when the panel
     * collapses.
     */
    private Marker locMarker;// 标记的在地图上的位置
    private Marker pinMarker;// 针尖的位置
    /**
     * Institution shown in the detail panel. Only showDetail sets it, and the panel buttons and
     * the phone-permission retry read it.
     */
    private InstitutionDTO currentInstitution;
    /**
     * Markers drawn for institutionList, kept so that every redraw or reset can remove the old
     * ones from the map first.
     */
    private List<Marker> currentOverLay;
    /**
     * Whether the current institution is a favourite. It is false after each showDetail until a
     * server answer arrives, and updateFavor draws it.
     */
    private boolean isFavor = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The order matters: initView fetches mMap, which initEvent needs for the marker listener,
        // and initData creates the lists that the request callbacks started by initLocation fill,
        // so location starts last.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_org_nearby_map);
        initView();
        if (mapView != null) {
            // The saved state is handed to the MapView right after the view is found and before
            // any map work that follows.
            mapView.onCreate(savedInstanceState);
        }
        initData();
        initEvent();
        initLocation(true, false);
    }

    @Override
    protected void initView() {
        // 拖动布局
        slidingUpPanelLayout = (SlidingUpPanelLayout) findViewById(R.id.sliding_layout);
        ll_main = (RelativeLayout) findViewById(R.id.ll_main);
        ll_panl = (LinearLayout) findViewById(R.id.ll_panl);
        // 地图
        mapView = (MapView) findViewById(R.id.bmapView);
        hospitalIcon = BitmapDescriptorFactory.fromResource(R.drawable.ico_hospital);
        storeIcon = BitmapDescriptorFactory.fromResource(R.drawable.ico_drugshop);
        pointIcon = BitmapDescriptorFactory.fromResource(R.drawable.ico_map_loc_blue);
        // 搜索栏
        layoutSearchBar = (LinearLayout) findViewById(R.id.layoutSearchBar);
        editTextSearch = (EditText) findViewById(R.id.editTextSearch);
        imageViewClear = (ImageView) findViewById(R.id.imageViewClear);
        btnSearch = (ImageView) findViewById(R.id.btnSearch);
        // 地图按钮
        btnLocate = (ImageButton) findViewById(R.id.btnLocate);
        // 机构类型
        layoutOrgType = (RadioGroup) findViewById(R.id.layoutOrgType);
        radioButtonAll = (RadioButton) findViewById(R.id.radioButtonAll);
        radioButtonHospital = (RadioButton) findViewById(R.id.radioButtonHospital);
        radioButtonStore = (RadioButton) findViewById(R.id.radioButtonStore);
        // 底部详情面板
        textViewName = (TextView) findViewById(R.id.textViewName);
        imageViewClose = (ImageView) findViewById(R.id.imageViewClose);
        btnHome = (TextView) findViewById(R.id.btnHome);
        btnTel = (TextView) findViewById(R.id.btnTel);
        btnFav = (TextView) findViewById(R.id.btnFav);
        textViewAddress = (TextView) findViewById(R.id.textViewAddress);
        textViewDistance = (TextView) findViewById(R.id.textViewDistance);
        btnNav = (ImageView) findViewById(R.id.btnNav);

        // 地图控制
        mMap = mapView.getMap();
        UiSettings settings = mMap.getUiSettings();
        // The map's zoom buttons are hidden and the compass is shown; users zoom with gestures.
        settings.setZoomControlsEnabled(false);
        settings.setCompassEnabled(true);
        // 让拖动的背后半透明色消失
        slidingUpPanelLayout.setCoveredFadeColor(Color.TRANSPARENT);

        // Created once and reused for every search, which checks isShow before showing or hiding
        // it.
        loadingDialog = DrugLoadingDialog.createProgrssDialog(this);

    }

    @Override
    protected void initData() {
        // Builds an action bar with a back button that routes through onBackPressed (so an open
        // panel collapses first) and a "more" button that opens the list screen.
        actionBar = SiActionBar.getTitleAndBackMoreActionBar(
                getSupportActionBar(), new OnClickListener() {

                    @Override
                    public void onClick(View arg0) {
                        NearByOrgMapActivity.this.onBackPressed();

                    }
                }, new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // The list screen is opened only when results exist; otherwise a toast
                        // reports the empty list.
                        if (institutionList == null
                                || institutionList.size() == 0) {
                            Toast.makeText(NearByOrgMapActivity.this,
                                    R.string.list_empty, Toast.LENGTH_LONG)
                                    .show();
                        } else {
                            // institutionList is filled only by requests that run after a location
                            // fix, so myLocation is set whenever this branch is reached.
                            Intent intent = new Intent();
                            intent.setClass(NearByOrgMapActivity.this,
                                    NearByOrgListActivity.class);
                            Bundle bundle = new Bundle();
                            // The list screen gets the current results plus the state it needs to
                            // reload or page on its own: search mode, position, page, type and
                            // keyword.
                            bundle.putSerializable("list", institutionList);
                            bundle.putBoolean("isSearch", isSearch);
                            bundle.putParcelable("location", new NLatLng(myLocation.latitude, myLocation.longitude));
                            bundle.putInt("currentPage", currentPage);
                            bundle.putString("orgtype", orgtype);
                            bundle.putString("keyword", keyword);
                            intent.putExtras(bundle);
                            NearByOrgMapActivity.this.startActivityForResult(
                                    intent, REQ_LIST);
                        }
                    }
                }, getString(R.string.activity_org_nearby_title), false);

        // The more icon is looked up inside the custom action bar view rather than the activity
        // layout.
        imageMore = (ImageView) actionBar.getCustomView().findViewById(
                R.id.imageViewMore);
        // Created here instead of at declaration; addMarksOverlay and both request callbacks
        // assume these lists exist.
        institutionList = new ArrayList<InstitutionDTO>();
        currentOverLay = new ArrayList<Marker>();

    }

    @Override
    protected void initEvent() {

        // Event
        // 拖动面板改变事件
        slidingUpPanelLayout
                .addPanelSlideListener(new PanelSlideListener() {

                    @Override
                    public void onPanelSlide(View panel, float slideOffset) {

                    }

                    @Override
                    public void onPanelStateChanged(View panel,
                                                    PanelState previousState, PanelState newState) {
                        // The panel is used in two states only. Expanded turns off drag-to-slide,
                        // so closing goes through the close icon, a map tap or back; collapsed
                        // turns dragging back on.
                        if (newState == PanelState.EXPANDED) {
                            slidingUpPanelLayout.setTouchEnabled(false);
                            ll_panl.setEnabled(true);
                            ll_main.setEnabled(false);

                        } else if (newState == PanelState.COLLAPSED) {
                            slidingUpPanelLayout.setTouchEnabled(true);
                            // Collapsing removes the selected-institution pin, so a pin is visible
                            // only while its details are open.
                            if (locMarker != null) {
                                locMarker.remove();
                            }

                            ll_panl.setEnabled(false);
                            ll_main.setEnabled(true);
                        } else if (newState == PanelState.ANCHORED) {
                            // An anchored stop is turned straight into a collapse, so the panel
                            // never rests halfway.
                            slidingUpPanelLayout
                                    .setPanelState(PanelState.COLLAPSED);
                            ll_panl.setEnabled(false);
                            ll_main.setEnabled(true);
                        }
                    }
                });
        // A tap on the faded area above the panel collapses it as well.
        slidingUpPanelLayout.setFadeOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                slidingUpPanelLayout.setPanelState(PanelState.COLLAPSED);
            }
        });
        // 地图控制
        mMap.setOnMarkerClickListener(new OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {
                // Only markers made by addMarksOverlay carry a Bundle. The own-position marker and
                // the pin have none, so they fall through to the map's default handling.
                Bundle bundle = (Bundle) marker.getObject();
                if (bundle != null) {
                    InstitutionDTO suggestionDTO = (InstitutionDTO) bundle
                            .getSerializable("data");
                    // The favourite check runs only for a logged-in user and an institution with a
                    // business id, the same cases in which showDetail enables the favourite
                    // button.
                    if (suggestionDTO != null && LoginModel.hasLogin()
                            && StrUtil.isNotEmpty(suggestionDTO.getBizid())) {
                        checkFavor(suggestionDTO);
                    }
                    showDetail(suggestionDTO, marker);
                    // Returning true consumes the tap, so the map does not run its default marker
                    // action on top of the panel.
                    return true;
                }
                return false;
            }

        });
        // A tap on the main area behind the expanded panel collapses it; in any other state the
        // tap is ignored.
        ll_main.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (slidingUpPanelLayout.getPanelState() == PanelState.EXPANDED) {
                    slidingUpPanelLayout.setPanelState(PanelState.COLLAPSED);
                }

            }
        });
        imageViewClose.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (slidingUpPanelLayout.getPanelState() == PanelState.EXPANDED) {
                    slidingUpPanelLayout.setPanelState(PanelState.COLLAPSED);
                }
            }
        });
        editTextSearch.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable arg0) {
                // The clear icon is visible only while text is present; INVISIBLE keeps its layout
                // space so the search bar does not shift.
                if (arg0.length() > 0) {
                    imageViewClear.setVisibility(View.VISIBLE);
                } else {
                    imageViewClear.setVisibility(View.INVISIBLE);
                }
            }
        });
        editTextSearch.setOnEditorActionListener(new OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId,
                                          KeyEvent event) {
                // Only the Done action of the keyboard starts a search; other editor actions
                // return false and are left to the system.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    hideInputMethod();
                    if (checkInput()) {
                        // A blank or whitespace-only query is dropped without any message, after
                        // the keyboard has been hidden.
                        doSearch(false, false);
                    }
                    return true;
                }
                return false;
            }
        });
        imageViewClear.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Clearing the text also fires the watcher above, which hides the icon again.
                editTextSearch.setText(null);
                imageViewClear.setVisibility(View.INVISIBLE);
            }
        });
        btnSearch.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                hideInputMethod();
                if (checkInput()) {
                    doSearch(false, false);
                }

            }
        });
        btnLocate.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Re-centres on a fresh fix without reloading nearby institutions, because
                // isNearby is false.
                initLocation(false, false);

            }
        });

        // 详情面板
        btnFav.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

                if (currentInstitution == null) {
                    return;
                }
                // Logged in: toggles the favourite using the server endpoints for hospitals
                // (orgtype "医院") or shops. Logged out: login runs first, and afterwards only the
                // favourite state is refreshed, without toggling it.
                if (LoginModel.hasLogin()) {
                    if ("医院".equals(currentInstitution.getOrgtype())) {
                        if (isFavor) {
                            delFavor(currentInstitution.getBizid());
                        } else {
                            addFavor(currentInstitution.getBizid());
                        }
                    } else {
                        if (isFavor) {
                            addStoreFavor("delete", "shop",
                                    currentInstitution.getBizid());
                        } else {
                            addStoreFavor("add", "shop",
                                    currentInstitution.getBizid());
                        }
                    }
                } else {
                    LoginManager.run(NearByOrgMapActivity.this,
                            new LoginAgent() {

                                @Override
                                public void execute() {
                                    checkFavor(currentInstitution);
                                }
                            });
                }

            }
        });
        btnHome.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                // The detail screen and its extra key depend on the type: the hospital literal
                // opens the hospital page with "HospitalId", and any other type opens the store
                // page with "storeid".
                if ("医院".equals(currentInstitution.getOrgtype())) {
                    intent.setClass(NearByOrgMapActivity.this,
                            HospitalDetailActivity.class);
                    intent.putExtra("HospitalId", currentInstitution.getBizid());
                } else {
                    intent.setClass(NearByOrgMapActivity.this,
                            StoreMainPageActivity.class);
                    intent.putExtra("storeid", currentInstitution.getBizid());

                }
                NearByOrgMapActivity.this.startActivity(intent);

            }
        });
        btnTel.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Reached only when showDetail enabled the button, which needs a non-empty phone
                // number.
                callPhone(currentInstitution.getTel());

            }

        });
        // Checked-change fires for both the button being unchecked and the one being checked, so
        // each listener acts only on isCheck to send one request per switch.
        radioButtonAll
                .setOnCheckedChangeListener(new OnCheckedChangeListener() {

                    @Override
                    public void onCheckedChanged(CompoundButton arg0,
                                                 boolean isCheck) {
                        if (isCheck) {
                            orgtype = "全部";
                            if (isSearch) {
                                // After a search, a type switch repeats the last keyword with the
                                // new type; before any search it reloads nearby data. Either way
                                // changetab clears the map when the new type has no results.
                                doSearch(false, true);
                            } else {
                                initNearbyData(true);
                            }
                        }

                    }
                });
        radioButtonHospital
                .setOnCheckedChangeListener(new OnCheckedChangeListener() {

                    @Override
                    public void onCheckedChanged(CompoundButton arg0,
                                                 boolean isCheck) {
                        if (isCheck) {
                            orgtype = "医院";
                            if (isSearch) {
                                doSearch(false, true);
                            } else {
                                initNearbyData(true);
                            }
                        }

                    }
                });
        radioButtonStore
                .setOnCheckedChangeListener(new OnCheckedChangeListener() {

                    @Override
                    public void onCheckedChanged(CompoundButton arg0,
                                                 boolean isCheck) {
                        if (isCheck) {
                            orgtype = "药店";
                            if (isSearch) {
                                doSearch(false, true);
                            } else {
                                initNearbyData(true);
                            }
                        }

                    }
                });
        btnNav.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only installed navigation apps among the three known packages are offered; with
                // none installed the dialog shows no items.
                List<String> items = new ArrayList<String>();
                if (AppInfoUtil.isAvilible(NearByOrgMapActivity.this,
                        "com.google.android.apps.maps")) {
                    items.add("谷歌地图");
                }
                if (AppInfoUtil.isAvilible(NearByOrgMapActivity.this,
                        "com.baidu.BaiduMap")) {
                    items.add("百度地图");
                }
                if (AppInfoUtil.isAvilible(NearByOrgMapActivity.this,
                        "com.autonavi.minimap")) {
                    items.add("高德地图");
                }

                new MaterialDialog.Builder(NearByOrgMapActivity.this)
                        .title(R.string.storelist_go_selector)
                        .items(items)
                        .itemsCallback(new MaterialDialog.ListCallback() {
                            @Override
                            public void onSelection(MaterialDialog dialog,
                                                    View itemView, int which, CharSequence text) {
                                // Cases are matched on the label text the user picked, so each
                                // label must equal the string added to items above.
                                Intent intent = null;
                                switch (text.toString()) {

                                    case "百度地图":
                                        // Origin is "latitude,longitude" from the fix. The
                                        // destination is built from location index 1 then 0,
                                        // because the DTO stores longitude first: ["123.4","41.8"]
                                        // gives "41.8,123.4".
                                        String origin = myLocation.latitude + ","
                                                + myLocation.longitude;
                                        String des = currentInstitution
                                                .getLocation().get(1)
                                                + ","
                                                + currentInstitution
                                                .getLocation().get(0);
                                        String uri_baidu_format = "baidumap://map/direction?origin=latlng:{0}|name:{1}&destination=latlng:{2}|name:{3}&mode=driving";
                                        intent = new Intent(
                                                Intent.ACTION_VIEW,
                                                Uri.parse(MessageFormat
                                                        .format(uri_baidu_format,
                                                                origin,
                                                                "我的位置",
                                                                des,
                                                                currentInstitution
                                                                        .getTitle())));
                                        break;
                                    case "高德地图":
                                        // The AMap route link takes start and end latitude and
                                        // longitude as separate parameters, again reading the
                                        // destination latitude from index 1 and the longitude from
                                        // index 0.
                                        intent = new Intent();
                                        intent.setAction(Intent.ACTION_VIEW);
                                        intent.addCategory(Intent.CATEGORY_DEFAULT);
                                        // 	第三方appName需要改成自己项目的;
                                        String format = "androidamap://route?sourceApplication=gopay&slat={0}&slon={1}&sname={2}&dlat={3}&dlon={4}&dname={5}&dev=0&t=2";
                                        intent.setData(Uri.parse(MessageFormat
                                                .format(format,
                                                        myLocation.latitude,
                                                        myLocation.longitude,
                                                        "我的位置",
                                                        currentInstitution
                                                                .getLocation().get(
                                                                1),
                                                        currentInstitution
                                                                .getLocation().get(
                                                                0),
                                                        currentInstitution
                                                                .getTitle())));
                                        break;
                                    case "谷歌地图":
                                        // Both origin and destination go through the same
                                        // coordinate conversion before being joined as "lat,lng"
                                        // into the web directions link.
                                        Point googlemy = CoordinateConversion
                                                .bd_google_encrypt(
                                                        myLocation.latitude,
                                                        myLocation.longitude);
                                        Point googleDest = CoordinateConversion
                                                .bd_google_encrypt(
                                                        Double.parseDouble(currentInstitution
                                                                .getLocation().get(
                                                                1)),
                                                        Double.parseDouble(currentInstitution
                                                                .getLocation().get(
                                                                0)));
                                        String googleorigin = googlemy.getLat()
                                                + "," + googlemy.getLng();
                                        String googledes = googleDest.getLat()
                                                + "," + googleDest.getLng();
                                        String format_google = "https://maps.google.com/maps?saddr={0}&daddr={1}&dirflg=d&hl=zh";
                                        intent = new Intent(
                                                Intent.ACTION_VIEW,
                                                Uri.parse(MessageFormat
                                                        .format(format_google,
                                                                googleorigin,
                                                                googledes)));
                                        break;

                                    default:
                                        break;
                                }
                                // intent stays null only when the picked text matches none of the
                                // cases; then a toast is shown instead.
                                if (intent != null) {
                                    startActivity(intent);
                                } else {
                                    Toast.makeText(
                                            NearByOrgMapActivity.this,
                                            "未找到可用的导航软件，请先安装百度地图、高德地图或谷歌地图",
                                            Toast.LENGTH_LONG).show();
                                }
                            }
                        }).show();
            }
        });
    }

    private void initLocation(boolean isNearby, boolean changeTab) {
        // Only fine location is tested; when it is missing, five permissions are requested
        // together and onRequestPermissionsResult resumes the work with isNearby true.
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {

            ActivityCompat.requestPermissions(
                    this,
                    new String[]{Manifest.permission.ACCESS_COARSE_LOCATION,
                            Manifest.permission.ACCESS_FINE_LOCATION,
                            Manifest.permission.READ_PHONE_STATE,
                            Manifest.permission.READ_EXTERNAL_STORAGE,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    MY_PERMISSIONS_REQUEST_LOCATION);

        } else {
            // Turns on the map's own location layer in addition to the custom self marker added on
            // each fix.
            mMap.setMyLocationEnabled(true);
            locationClient = new AMapLocationClient(getApplicationContext());
            locationClient.setLocationListener(new AMapLocationListener() {

                @Override
                public void onLocationChanged(AMapLocation aMapLocation) {
                    // The client is stopped on the first callback, making each initLocation call a
                    // one-shot fix despite the interval option.
                    locationClient.stopLocation();
                    // A null result ends the attempt: the client is already stopped, myLocation
                    // keeps its old value and no nearby request is sent.
                    if (aMapLocation == null) {
                        return;
                    } else {
                        LatLng point = new LatLng(
                                aMapLocation.getLatitude(),
                                aMapLocation.getLongitude());// 表示中心点的LatLng
                        // Each fix adds a new self marker centred on the position; markers from
                        // earlier calls are not tracked by this class.
                        MarkerOptions ooA = new MarkerOptions();
                        ooA.anchor(0.5f, 0.5f);
                        ooA.position(point);
                        ooA.title("");
                        ooA.icon(BitmapDescriptorFactory
                                .fromBitmap(BitmapFactory.decodeResource(
                                        getResources(),
                                        R.drawable.ico_map_self)));
                        ooA.draggable(false);
                        mMap.addMarker(ooA);
                        myLocation = new LatLng(aMapLocation.getLatitude(),
                                aMapLocation.getLongitude());
                        // The camera moves to the fix at zoom 15 with no tilt or bearing.
                        CameraUpdate update = CameraUpdateFactory.newCameraPosition(new CameraPosition(
                                myLocation, 15, 0, 0));
                        mMap.animateCamera(update);
                        // Only fixes requested with isNearby load data, forwarding changeTab so
                        // the nearby request knows whether an empty result should clear the map.
                        if (isNearby) {
                            initNearbyData(changeTab);
                        }
                    }
                }
            });
            AMapLocationClientOption option = new AMapLocationClientOption();// 初始化定位参数
            option.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);// 设置定位模式为Hight_Accuracy高精度模式，Battery_Saving为低功耗模式，Device_Sensors是仅设备模式
            option.setGpsFirst(true);// 设置是否优先返回GPS定位结果，如果30秒内GPS没有返回定位结果则进行网络定位
            option.setInterval(1000);// 设置发起定位请求的间隔，需要大于等于1000ms才会生效，单位为毫秒
            option.setNeedAddress(true);// 设置是否返回地址信息（默认返回地址信息）
            option.setKillProcess(true);// 设置是否在stopLocation()的时候杀死这个进程，默认不杀死
            locationClient.setLocationOption(option);// 给定位客户端设置定位参数
            // startLocation returns at once; the result arrives later through the listener set
            // above.
            locationClient.startLocation();
        }

    }

    /**
     * Loads page 1 of institutions around myLocation for the current type and replaces the
     * markers. changetab controls only what happens on an empty result.
     */
    private void initNearbyData(final boolean changetab) {
        NearbyUnify nearby = new NRestAdapter<NearbyUnify>(this,
                HttpHelper.loadBaseHttpUrl(this), NearbyUnify.class).create();
        // Without an adapter instance the request is skipped silently.
        if (nearby == null) {
            return;
        }
        // With no fix yet, location is started with isNearby set, and its listener calls back into
        // this method once myLocation exists.
        if (myLocation == null) {
            initLocation(true, changetab);
            return;
        }
        // getLocation gives "longitude,latitude"; a fix at (41.8, 123.4) becomes the path segment
        // "123.4,41.8".
        nearby.getNearBy(CityUtils.getCityId(this), getLocation(), orgtype, 1,
                new NCallback<PaginationEntity<InstitutionDTO>>(
                        NearByOrgMapActivity.this,
                        new TypeReference<PaginationEntity<InstitutionDTO>>() {

                        }) {

                    @Override
                    public void onSuccess(
                            final int statusCode,
                            final List<Header> headers,
                            final PaginationEntity<InstitutionDTO> result) {
                        // A non-empty page replaces the list, records its page number and redraws
                        // the markers.
                        if (result != null && result.getList().size() > 0) {
                            institutionList.clear();
                            currentPage = result.getPageNo();
                            institutionList.addAll(result.getList());
                            addMarksOverlay();
                        } else {
                            // An empty page clears the list and markers only on a type change;
                            // otherwise the previous results stay on the map.
                            if (changetab) {
                                institutionList.clear();
                                if (currentOverLay != null) {
                                    for (Marker marker : currentOverLay) {
                                        marker.remove();
                                    }
                                    currentOverLay.clear();
                                }
                            }
                        }
                    }

                    @Override
                    public void onFailure(final int statusCode,
                                          final List<Header> headers, final int errorCode,
                                          final String msg, final Throwable e) {
                        // Server messages are shown only for error codes -9 through 9 with a
                        // non-empty text; a code of 5 shows a toast, 404 does not. Every failure
                        // is logged.
                        if (errorCode > -10 && errorCode < 10
                                && StrUtil.isNotEmpty(msg)) {
                            Toast.makeText(NearByOrgMapActivity.this, msg,
                                    Toast.LENGTH_LONG).show();
                        }
                        LogUtil.e(DoctorTitleListFragment.class, msg);
                    }
                });
    }

    /**
     * Runs a keyword search around myLocation for the current type and, on results, opens the list
     * screen. loadMore appends the next page; changetab reuses the stored keyword and clears the
     * map on an empty result.
     */
    private void doSearch(boolean loadMore, final boolean changetab) {
        int pageIndex = 1;
        // loadMore asks for the page after the last one received: with currentPage 2 this requests
        // page 3; otherwise page 1.
        if (loadMore) {
            pageIndex = currentPage + 1;
        }
        NearbyUnify nearby = new NRestAdapter<NearbyUnify>(this,
                HttpHelper.loadBaseHttpUrl(this), NearbyUnify.class).create();
        if (nearby == null) {
            return;
        }
        // Without a fix the search is dropped silently, before the loading dialog is shown.
        if (myLocation == null) {
            return;
        }
        if (loadingDialog != null && !loadingDialog.isShow()) {
            loadingDialog.showLoading(null);
        }
        // The same "longitude,latitude" order as getLocation: a fix at (41.8, 123.4) becomes
        // "123.4,41.8".
        String location = myLocation.longitude + "," + myLocation.latitude;
        // Only a direct search reads the edit box; a type switch keeps the previously stored
        // keyword even if the box text has changed since.
        if (!changetab) {
            keyword = editTextSearch.getText().toString().trim();
        }
        nearby.search(CityUtils.getCityId(this), location, orgtype, pageIndex,
                keyword,
                new NCallback<PaginationEntity<InstitutionDTO>>(
                        NearByOrgMapActivity.this,
                        new TypeReference<PaginationEntity<InstitutionDTO>>() {

                        }) {

                    @Override
                    public void onSuccess(
                            final int statusCode,
                            final List<Header> headers,
                            final PaginationEntity<InstitutionDTO> result) {

                        // The dialog is hidden on both success and failure, so it never outlives
                        // the request.
                        if (loadingDialog != null && loadingDialog.isShow()) {
                            loadingDialog.hideLoading();
                        }

                        if (result != null && result.getList().size() > 0) {
                            // A first page replaces the results; a further page is appended to
                            // them.
                            if (!loadMore) {
                                institutionList.clear();
                            }
                            currentPage = result.getPageNo();
                            institutionList.addAll(result.getList());
                            // From here on type switches re-run the search, and the list screen is
                            // told the results come from a search.
                            isSearch = true;
                            addMarksOverlay();
                            // Every non-empty search opens the list screen with the same extras
                            // the action-bar button sends; the user's pick returns through
                            // onActivityResult.
                            Intent intent = new Intent();
                            intent.setClass(NearByOrgMapActivity.this,
                                    NearByOrgListActivity.class);
                            Bundle bundle = new Bundle();
                            bundle.putSerializable("list", institutionList);
                            bundle.putBoolean("isSearch", isSearch);
                            bundle.putParcelable("location", new NLatLng(myLocation.latitude, myLocation.longitude));
                            bundle.putInt("currentPage", currentPage);
                            bundle.putString("orgtype", orgtype);
                            bundle.putString("keyword", keyword);
                            intent.putExtras(bundle);
                            NearByOrgMapActivity.this.startActivityForResult(
                                    intent, REQ_LIST);
                        } else {
                            // An empty result always shows a toast. The map is cleared only on a
                            // type change, so a failed new keyword leaves the old markers.
                            Toast.makeText(NearByOrgMapActivity.this,
                                    R.string.activity_search_result_empty,
                                    Toast.LENGTH_LONG).show();
                            if (changetab) {
                                institutionList.clear();
                                if (currentOverLay != null) {
                                    for (Marker overlay : currentOverLay) {
                                        overlay.remove();
                                    }
                                    currentOverLay.clear();
                                }
                            }
                        }
                    }

                    @Override
                    public void onFailure(final int statusCode,
                                          final List<Header> headers, final int errorCode,
                                          final String msg, final Throwable e) {

                        if (loadingDialog != null && loadingDialog.isShow()) {
                            loadingDialog.hideLoading();
                        }
                        if (errorCode > -10 && errorCode < 10
                                && StrUtil.isNotEmpty(msg)) {
                            Toast.makeText(NearByOrgMapActivity.this, msg,
                                    Toast.LENGTH_LONG).show();
                        }
                        LogUtil.e(DoctorTitleListFragment.class, msg);
                    }
                });
    }

    private String getBounds() {
        android.graphics.Point point1 = new android.graphics.Point(
                mapView.getLeft(), mapView.getTop());
        android.graphics.Point point2 = new android.graphics.Point(
                mapView.getRight(), mapView.getBottom());
        LatLng leftup = mMap.getProjection().fromScreenLocation(point1);
        LatLng rightdown = mMap.getProjection().fromScreenLocation(point2);
        return leftup.longitude + "," + rightdown.latitude + "|"
                + rightdown.longitude + "," + leftup.latitude;
    }

    private boolean isNotUnderPanel() {
        android.graphics.Point point1 = new android.graphics.Point(
                mapView.getLeft() + 50, mapView.getTop() + 50);
        android.graphics.Point point2 = new android.graphics.Point(
                mapView.getRight() - 50, mapView.getBottom() - 50);
        android.graphics.Point point3 = new android.graphics.Point(
                mapView.getRight() - 50, mapView.getTop() + 50);
        android.graphics.Point point4 = new android.graphics.Point(
                mapView.getLeft() + 50, mapView.getBottom() - 50);
        android.graphics.Point point = mMap
                .getProjection()
                .toScreenLocation(
                        new LatLng(Double.parseDouble(currentInstitution
                                .getLocation().get(0)), Double
                                .parseDouble(currentInstitution.getLocation()
                                        .get(1))));
        if (point.x >= point1.x && point.x <= point3.x && point.y >= point1.y
                && point.y <= point2.y) {
            return true;
        }
        return false;
    }

    /**
     * Formats myLocation as "longitude,latitude", e.g. (41.8, 123.4) gives "123.4,41.8"; it is
     * null before the first fix.
     */
    private String getLocation() {
        if (myLocation != null) {
            return myLocation.longitude + "," + myLocation.latitude;
        } else {
            return null;
        }

    }

    /**
     * Replaces all institution markers with one per entry of institutionList, choosing the
     * hospital or store icon by type.
     */
    private void addMarksOverlay() {
        // An empty or missing list returns early, leaving whatever markers are already drawn.
        if (institutionList == null || institutionList.isEmpty()) {
            return;
        }
        if (currentOverLay != null) {
            for (Marker marker : currentOverLay) {
                marker.remove();
            }
            currentOverLay.clear();
        }
        // The loop stops at the first entry without two coordinates, so it and every later entry
        // get no marker.
        for (InstitutionDTO suggestionDTO : institutionList) {
            List<String> list = suggestionDTO.getLocation();
            if (list == null || list.size() < 2) {
                break;
            }
            // Location lists hold longitude at index 0 and latitude at index 1, so they are
            // swapped into LatLng order here.
            LatLng point = new LatLng(Double.parseDouble(list.get(1)),
                    Double.parseDouble(list.get(0)));
            // The DTO travels inside the marker so the marker click handler can recover it and
            // open the panel.
            Bundle bundle = new Bundle();
            bundle.putSerializable("data", suggestionDTO);
            MarkerOptions options = new MarkerOptions().position(point)
                    .anchor(0.5f, 0.5f).title(suggestionDTO.getTitle());
            // Orgtype "医院" is treated as a hospital throughout this class. Any other value is
            // handled as a store.
            if ("医院".equals(suggestionDTO.getOrgtype())) {
                options.icon(hospitalIcon);
            } else {
                options.icon(storeIcon);
            }
            Marker marker = (Marker) mMap.addMarker(options);
            marker.setObject(bundle);
            // Tracking each marker lets the next redraw or an empty type change remove it.
            currentOverLay.add(marker);

        }
    }

    /**
     * Moves the pin onto currentInstitution's coordinates, replacing the previous pin; an
     * institution without two coordinates gets no pin and leaves the old one in place.
     */
    private void pinToMap(Marker marker) {

        if (currentOverLay != null && currentInstitution != null
                && currentInstitution.getLocation() != null
                && currentInstitution.getLocation().size() >= 2) {
            if (locMarker != null) {
                locMarker.remove();
            }

            LatLng point = new LatLng(Double.parseDouble(currentInstitution
                    .getLocation().get(1)), Double.parseDouble(currentInstitution.getLocation().get(0)));
            MarkerOptions options = new MarkerOptions().position(point)
                    .title(currentInstitution.getTitle());

            // A z-index of 500 draws the pin above markers left at the default z-index.
            options.icon(pointIcon).anchor(0.5f, 1f).zIndex(500); // 针尖显示在坐标上
            Marker m = (Marker) mMap.addMarker(options);
            locMarker = m;
        }
    }

    /**
     * True only for non-blank input after trimming; both search triggers require it.
     */
    protected boolean checkInput() {
        return StrUtil.isNotEmpty(editTextSearch.getText().toString().trim());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Only an OK result from the list screen with extras is handled: the picked DTO under
        // "result" opens in the panel with no marker.
        if (requestCode == REQ_LIST) {
            if (resultCode == RESULT_OK) {
                Bundle b = data.getExtras();
                if (b != null) {
                    InstitutionDTO dto = (InstitutionDTO) b.getSerializable("result");
                    // 列表跳转或者地图跳转需要更新fav状态
                    if (LoginModel.hasLogin()) {
                        // The favourite state is queried only for a logged-in user; showDetail
                        // below resets isFavor first, and the answer overwrites it later.
                        checkFavor(dto);
                    }
                    showDetail(dto, null);
                }
            }
        }

    }

    /**
     * Fills the detail panel for one institution, places its pin, centres the map on it and
     * expands the panel. A null institution leaves the screen unchanged.
     */
    private void showDetail(InstitutionDTO institutionBase, Marker m) {
        if (institutionBase == null) {
            return;
        }
        currentInstitution = institutionBase;
        // Cleared on every selection so a previous institution's state never shows; the
        // asynchronous check sets it again.
        isFavor = false;
        textViewName.setText(currentInstitution.getTitle());
        pinToMap(m);
        // Home and favourite need a business id, and both are disabled with gray icons when it is
        // empty.
        if (StrUtil.isNotEmpty(currentInstitution.getBizid())) {
            btnHome.setCompoundDrawablesWithIntrinsicBounds(getResources()
                    .getDrawable(R.drawable.ico_home), null, null, null);
            btnHome.setEnabled(true);
            btnHome.setClickable(true);

            btnFav.setCompoundDrawablesWithIntrinsicBounds(getResources()
                    .getDrawable(R.drawable.ico_star_blue_n), null, null, null);
            btnFav.setEnabled(true);
            btnFav.setClickable(true);
        } else {
            btnHome.setCompoundDrawablesWithIntrinsicBounds(getResources()
                    .getDrawable(R.drawable.ico_home_gray), null, null, null);
            btnHome.setEnabled(false);
            btnHome.setClickable(false);

            btnFav.setCompoundDrawablesWithIntrinsicBounds(getResources()
                    .getDrawable(R.drawable.ico_star), null, null, null);
            btnFav.setEnabled(false);
            btnFav.setClickable(false);
        }
        // The call button depends only on a non-empty phone number.
        if (StrUtil.isNotEmpty(currentInstitution.getTel())) {
            btnTel.setCompoundDrawablesWithIntrinsicBounds(getResources()
                    .getDrawable(R.drawable.ico_call), null, null, null);
            btnTel.setEnabled(true);
            btnTel.setClickable(true);
        } else {
            btnTel.setCompoundDrawablesWithIntrinsicBounds(getResources()
                    .getDrawable(R.drawable.ico_call_gray), null, null, null);
            btnTel.setEnabled(false);
            btnTel.setClickable(false);
        }

        // An empty address, and an empty or "0" distance, are replaced by fixed placeholder texts.
        textViewAddress
                .setText(StrUtil.isEmpty(currentInstitution.getAddress()) ? "暂无地址"
                        : currentInstitution.getAddress());
        textViewDistance
                .setText(StrUtil.isEmpty(currentInstitution.getDistance())
                        || "0".equals(currentInstitution.getDistance()) ? "距离未知"
                        : currentInstitution.getDistance());
        List<String> loc = currentInstitution.getLocation();
        if (loc != null && loc.size() >= 2) {
            // The camera centre is moved 0.008 degrees south of the institution at zoom 16, so the
            // institution appears above the middle of the map; a latitude of 41.8 centres on
            // 41.792.
            LatLng point = new LatLng(Double.parseDouble(loc.get(1)) - 0.008,
                    Double.parseDouble(loc.get(0)));
            CameraUpdate update = CameraUpdateFactory.newCameraPosition(new CameraPosition(
                    point, 16, 0, 0));
            mMap.animateCamera(update);
        }
        // Expanding fires the panel listener, which turns off dragging while the panel is open.
        slidingUpPanelLayout.setPanelState(PanelState.EXPANDED);

    }

    /**
     * Draws isFavor on the favourite button: the _p icon with the fav string when set, otherwise
     * the _n icon with the unfav string.
     */
    private void updateFavor() {
        if (isFavor) {
            btnFav.setCompoundDrawablesWithIntrinsicBounds(getResources()
                    .getDrawable(R.drawable.ico_star_blue_p), null, null, null);
            btnFav.setText(R.string.activity_org_nearby_detail_panel_fav);
        } else {
            btnFav.setCompoundDrawablesWithIntrinsicBounds(getResources()
                    .getDrawable(R.drawable.ico_star_blue_n), null, null, null);
            btnFav.setText(R.string.activity_org_nearby_detail_panel_unfav);
        }
        btnFav.invalidate();
    }

    /**
     * Queries the favourite state of an institution: the hospital check for a hospital, the shop
     * check for any other place.
     */
    private void checkFavor(InstitutionDTO institution) {
        if ("医院".equals(institution.getOrgtype())) {
            getHospitalIsFavor(institution.getBizid());
        } else {
            checkStoreFavor(institution.getBizid());
        }
    }

    /**
     * Asks the hospital service whether the institution is a favourite and sets isFavor from the
     * Boolean answer. The cookie store is attached so the request carries the stored cookies.
     */
    private void getHospitalIsFavor(String bizId) {
        PersistentCookieStore cookieStore = new PersistentCookieStore(this);
        HospitalListActivity.FetchHospitalUnify hospital = new NRestAdapter<HospitalListActivity.FetchHospitalUnify>(this,
                HttpHelper.loadBaseHttpUrl(this), HospitalListActivity.FetchHospitalUnify.class).setCookie(cookieStore).create();
        if (hospital == null) {
            return;
        }

        hospital.isFavor(bizId, new NCallback<Boolean>(this,
                Boolean.class) {
            @Override
            public void onSuccess(int statusCode, List<Header> headers, Boolean obj) {
                if (obj) {
                    isFavor = true;
                } else {
                    isFavor = false;
                }
                updateFavor();
            }

            @Override
            public void onFailure(int statusCode, List<Header> headers,
                                  int i, String msg, Throwable e) {
                if (i > -10 && i < 10 && StrUtil.isNotEmpty(msg)) {
                    Toast.makeText(NearByOrgMapActivity.this, msg,
                            Toast.LENGTH_LONG).show();
                }
                LogUtil.e(NearByOrgMapActivity.class.getSimpleName(), msg);
                // Any failure shows the button as not a favourite.
                isFavor = false;
                updateFavor();
            }
        });
    }

    /**
     * Adds a hospital favourite; isFavor becomes true only when the body is exactly "OK", and any
     * other body or a failure shows it as not a favourite.
     */
    private void addFavor(String bizId) {
        PersistentCookieStore cookieStore = new PersistentCookieStore(this);
        HospitalListActivity.FetchHospitalUnify hospital = new NRestAdapter<HospitalListActivity.FetchHospitalUnify>(this,
                HttpHelper.loadBaseHttpUrl(this), HospitalListActivity.FetchHospitalUnify.class).setCookie(cookieStore).create();
        if (hospital == null) {
            return;
        }

        hospital.addFavor(bizId, new NCallback<String>(this,
                String.class) {
            @Override
            public void onSuccess(int statusCode, List<Header> headers, String result) {
                if ("OK".equals(result)) {
                    isFavor = true;
                } else {
                    isFavor = false;
                }
                updateFavor();
            }

            @Override
            public void onFailure(int statusCode, List<Header> headers,
                                  int i, String msg, Throwable e) {
                if (i > -10 && i < 10 && StrUtil.isNotEmpty(msg)) {
                    Toast.makeText(NearByOrgMapActivity.this, msg,
                            Toast.LENGTH_LONG).show();
                }
                LogUtil.e(NearByOrgMapActivity.class.getSimpleName(), msg);
                isFavor = false;
                updateFavor();
            }
        });
    }

    /**
     * Removes a hospital favourite. Only an "OK" body clears isFavor; another body redraws the
     * unchanged state, and a failure leaves the button as it was.
     */
    private void delFavor(String bizId) {
        PersistentCookieStore cookieStore = new PersistentCookieStore(this);
        HospitalListActivity.FetchHospitalUnify hospital = new NRestAdapter<HospitalListActivity.FetchHospitalUnify>(this,
                HttpHelper.loadBaseHttpUrl(this), HospitalListActivity.FetchHospitalUnify.class).setCookie(cookieStore).create();
        if (hospital == null) {
            return;
        }

        hospital.delFavor(bizId, new NCallback<String>(this,
                String.class) {
            @Override
            public void onSuccess(int statusCode, List<Header> headers, String result) {
                if ("OK".equals(result)) {
                    isFavor = false;
                }
                updateFavor();
            }

            @Override
            public void onFailure(int statusCode, List<Header> headers,
                                  int i, String msg, Throwable e) {
                if (i > -10 && i < 10 && StrUtil.isNotEmpty(msg)) {
                    Toast.makeText(NearByOrgMapActivity.this, msg,
                            Toast.LENGTH_LONG).show();
                }
                LogUtil.e(NearByOrgMapActivity.class.getSimpleName(), msg);

            }
        });
    }

    /**
     * Checks a shop favourite against the store service, identifying it by merchant id and the
     * current city id; an "OK" body means it is a favourite, and a failure clears it.
     */
    private void checkStoreFavor(String arg) {
        PersistentCookieStore cookieStore = new PersistentCookieStore(this);
        FavoriteNetOperate favoriteNetOperate = new NRestAdapter<FavoriteNetOperate>(this,
                HttpHelper.loadStoreHttpUrl(this), FavoriteNetOperate.class).setCookie(cookieStore).create();
        if (favoriteNetOperate == null) {
            return;
        }
        FavorData favorData = new FavorData();
        favorData.setMerchantid(arg);
        favorData.setRegionid(CityUtils.getCityId(this));
        favoriteNetOperate.favorCheck("shop", favorData, new NCallback<String>(this,
                String.class) {
            @Override
            public void onSuccess(int statusCode, List<Header> headers, String obj) {

                isFavor = "OK".equals(obj);
                updateFavor();
            }

            @Override
            public void onFailure(int statusCode, List<Header> headers,
                                  int i, String msg, Throwable e) {
                if (i > -10 && i < 10 && StrUtil.isNotEmpty(msg)) {
                    Toast.makeText(NearByOrgMapActivity.this, msg,
                            Toast.LENGTH_LONG).show();
                }
                LogUtil.e(NearByOrgMapActivity.class, msg);
                isFavor = false;
                updateFavor();
            }
        });
    }

    /**
     * Adds or removes a shop favourite, with operater being "add" or "delete" and fav the
     * favourite kind. On success isFavor follows the operation, whatever body comes back; on
     * failure it is left unchanged.
     */
    private void addStoreFavor(final String operater, String fav,
                               String merchantid) {
        PersistentCookieStore cookieStore = new PersistentCookieStore(this);
        FavoriteNetOperate favoriteNetOperate = new NRestAdapter<FavoriteNetOperate>(this,
                HttpHelper.loadStoreHttpUrl(this), FavoriteNetOperate.class).setCookie(cookieStore).create();
        if (favoriteNetOperate == null) {
            return;
        }
        FavorData favorData = new FavorData();
        favorData.setMerchantid(merchantid);
        favorData.setRegionid(CityUtils.getCityId(this));

        favoriteNetOperate.favor(operater, fav, favorData,
                new NCallback<FavorData>(this, FavorData.class) {
                    @Override
                    public void onSuccess(int statusCode, List<Header> headers,
                                          FavorData obj) {

                        if ("delete".equalsIgnoreCase(operater)) {
                            isFavor = false;
                        } else {
                            isFavor = true;
                        }
                        updateFavor();
                    }

                    @Override
                    public void onFailure(int statusCode, List<Header> headers,
                                          int i, String msg, Throwable e) {
                        if (i > -10 && i < 10 && StrUtil.isNotEmpty(msg)) {
                            Toast.makeText(NearByOrgMapActivity.this, msg,
                                    Toast.LENGTH_LONG).show();
                        }
                        LogUtil.e(NearByOrgMapActivity.class, msg);
                    }
                });
    }

    /**
     * Back first collapses an expanded panel; only a second press leaves the screen.
     */
    @Override
    public void onBackPressed() {
        if (slidingUpPanelLayout != null
                && slidingUpPanelLayout.getPanelState() == PanelState.EXPANDED) {
            slidingUpPanelLayout.setPanelState(PanelState.COLLAPSED);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The map stores its own state in the same bundle, which onCreate hands back to
        // mapView.onCreate.
        mapView.onSaveInstanceState(outState);
    }

    @Override
    protected void onPause() {
        // The map pauses before the activity, and in onResume it resumes before the activity.
        if (mapView != null) {
            mapView.onPause();
        }

        super.onPause();
    }

    @Override
    protected void onResume() {
        if (mapView != null) {
            mapView.onResume();
        }

        super.onResume();
        // Refreshes the favourite state on return to the screen, for example after login or a
        // detail page: the hospital check for a hospital, the shop check for any other place.
        if (currentInstitution != null
                && StrUtil.isNotEmpty(currentInstitution.getBizid())) {
            checkFavor(currentInstitution);
        }
    }

    @Override
    protected void onDestroy() {
        // The three icons made in initView are released before the map itself is destroyed.
        hospitalIcon.recycle();
        storeIcon.recycle();
        pointIcon.recycle();
        if (mapView != null) {
            mapView.onDestroy();
        }
        if (locationClient != null) {
            // Stops a client that may still be waiting for its first fix when the screen closes.
            locationClient.stopLocation();
        }
        super.onDestroy();

    }

    @Override
    protected void hideInputMethod() {
        // Hides the soft keyboard through the decor view's window token, so it works whichever
        // view has focus.
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(getWindow().getDecorView()
                .getWindowToken(), 0);
    }

    /**
     * Retrofit endpoints for institution lookup; each call returns at once and delivers a paged
     * list to the given callback.
     */
    public interface NearbyUnify {
        /**
         * Nearby query: city id, "longitude,latitude" position, type and page number all go into
         * the path.
         */
        @POST("/institutionlbs/v1.0/getAreaList/{cityid}/{locate}/{orgtype}/{pageno}.action")
        void getNearBy(@Path("cityid") String cityid,
                       @Path("locate") String locate, @Path("orgtype") String orgtype,
                       @Path("pageno") int pageno,
                       NCallback<PaginationEntity<InstitutionDTO>> outcall);

        /**
         * Keyword query: the same path parts as the nearby query, with the keyword sent as a query
         * parameter.
         */
        @POST("/institutionlbs/v1.0/getKeyWordList/{cityid}/{location}/{orgtype}/{pageno}.action")
        void search(@Path("cityid") String cityid,
                    @Path("location") String location,
                    @Path("orgtype") String orgtype, @Path("pageno") int pageno,
                    @Query("keyword") String keyword,
                    NCallback<PaginationEntity<InstitutionDTO>> outcall);
    }

    /**
     * Builds a tel: link for the number once call permission is held; without it, permission is
     * requested and the call is retried from onRequestPermissionsResult.
     */
    private void callPhone(String number) {
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {

            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.CALL_PHONE},
                    MY_PERMISSIONS_REQUEST_CALL_PHONE_TEL);

        } else {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("tel:"
                    + number)));

        }
    }

    /**
     * The location result restarts initLocation only when fine location has been granted.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case MY_PERMISSIONS_REQUEST_CALL_PHONE_TEL: {
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // The retry dials the institution that is in the panel when the answer
                    // arrives.
                    callPhone(currentInstitution.getTel());
                }

            }
            break;
            case MY_PERMISSIONS_REQUEST_LOCATION: {
                // The grant results are not read; fine location is checked again, and when it is
                // held, location restarts with nearby loading.
                if (ContextCompat.checkSelfPermission(this,
                        Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                    initLocation(true, false);
                }
            }
        }
    }

}
