/*
 * Hosts the app's home screen: a tab bar drives a non-swipeable pager of page fragments (main,
 * service, query, mine), and the activity loads their data over HTTP and pushes results into them.
 * Every network call follows one pattern: build an NRestAdapter for an interface, stop if create()
 * returns null, then handle the outcome in an NCallback that reaches a page fragment through the
 * pager adapter's instantiateItem. Shared state lives here rather than in the fragments: the
 * quick-entry list, the news list, the saved screen brightness and status-bar mode, and the window
 * attributes used to dim the screen behind popups. Login, logout and profile broadcasts refresh
 * that state. Activity results, and bus events below Lollipop, all go through one dispatcher. The
 * entry point executeFunc maps an entry's eventType and eventContent to a native screen or a web
 * page, adding login and authentication checks first where the type needs them.
 */
package com.neusoft.gopayyt.home;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.design.widget.TabLayout;
import android.text.method.ScrollingMovementMethod;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.fasterxml.jackson.core.type.TypeReference;
import com.neusoft.gopayyt.R;
import com.neusoft.gopayyt.appoint.data.HisRegisterEntity;
import com.neusoft.gopayyt.base.http.HttpHelper;
import com.neusoft.gopayyt.base.net.NCallback;
import com.neusoft.gopayyt.base.net.NRestAdapter;
import com.neusoft.gopayyt.base.ui.DrugLoadingDialog;
import com.neusoft.gopayyt.base.ui.gridpwdview.GridPasswordView;
import com.neusoft.gopayyt.base.ui.gridpwdview.PasswordType;
import com.neusoft.gopayyt.base.update.helper.UpdateHelper;
import com.neusoft.gopayyt.base.utils.BadgeUtil;
import com.neusoft.gopayyt.base.utils.BusProvider;
import com.neusoft.gopayyt.base.utils.DateUtil;
import com.neusoft.gopayyt.base.utils.LogUtil;
import com.neusoft.gopayyt.base.utils.PasswordUtil;
import com.neusoft.gopayyt.base.utils.StatusBarUtil;
import com.neusoft.gopayyt.base.utils.StrUtil;
import com.neusoft.gopayyt.city.data.AreaEntity;
import com.neusoft.gopayyt.city.utils.CityUtils;
import com.neusoft.gopayyt.core.net.cookie.PersistentCookieStore;
import com.neusoft.gopayyt.core.ui.activity.v4.SiFragmentActivity;
import com.neusoft.gopayyt.core.ui.view.NonSwipeableViewPager;
import com.neusoft.gopayyt.ebag.EBagNppActivity;
import com.neusoft.gopayyt.ebag.EBagOpenActivity;
import com.neusoft.gopayyt.ebag.EBagWebviewActivity;
import com.neusoft.gopayyt.ebag.data.EBagNppResponse;
import com.neusoft.gopayyt.ebag.data.EBagStatus;
import com.neusoft.gopayyt.ebag.util.EBagRouter;
import com.neusoft.gopayyt.ecard.LocalEcardEntryActivity;
import com.neusoft.gopayyt.ecard.util.ECardAgent;
import com.neusoft.gopayyt.favorite.FavoriteActivity;
import com.neusoft.gopayyt.function.account.LoginAgent;
import com.neusoft.gopayyt.function.account.LoginManager;
import com.neusoft.gopayyt.function.account.LoginModel;
import com.neusoft.gopayyt.function.pagination.PaginationEntity;
import com.neusoft.gopayyt.getoffer.GetOfferListActivity;
import com.neusoft.gopayyt.home.adapter.HomeFragmentPagerAdapter;
import com.neusoft.gopayyt.home.data.ButtonRequest;
import com.neusoft.gopayyt.home.data.ComEbDynamicEntity;
import com.neusoft.gopayyt.home.data.GetComNoticeRequest;
import com.neusoft.gopayyt.home.data.GetComNoticeResponse;
import com.neusoft.gopayyt.home.data.HomePageResponseDto;
import com.neusoft.gopayyt.home.data.MainEntryModel;
import com.neusoft.gopayyt.home.fragments.MainFragment;
import com.neusoft.gopayyt.home.fragments.MineFragment;
import com.neusoft.gopayyt.home.fragments.ServiceFragment;
import com.neusoft.gopayyt.home.utils.NoticeUtil;
import com.neusoft.gopayyt.home.utils.ServiceUtil;
import com.neusoft.gopayyt.hospital.HospitalListActivity;
import com.neusoft.gopayyt.inhospital.InHosMainActivity;
import com.neusoft.gopayyt.insurance.InsuranceQrListActivity;
import com.neusoft.gopayyt.insurance.data.AgentEvent;
import com.neusoft.gopayyt.insurance.data.PersonInfoEntity;
import com.neusoft.gopayyt.insurance.net.InsuranceNetOperate;
import com.neusoft.gopayyt.insurance.utils.DefaultInsuranceAgent;
import com.neusoft.gopayyt.insurance.utils.InsuranceUtils;
import com.neusoft.gopayyt.jtcweb.subs.activity.AppSiWebViewActivity;
import com.neusoft.gopayyt.main.AdContentActivity;
import com.neusoft.gopayyt.main.MainActivity;
import com.neusoft.gopayyt.message.MessageCategoryListActivity;
import com.neusoft.gopayyt.orderscan.OrderScanActivity;
import com.neusoft.gopayyt.orderscan.ScannerActivity;
import com.neusoft.gopayyt.orderscan.data.MedStoreOrderEntity;
import com.neusoft.gopayyt.orderscan.data.QrCodeDto;
import com.neusoft.gopayyt.orderscan.data.QrResult;
import com.neusoft.gopayyt.orderscan.net.OrderScanNetOperate;
import com.neusoft.gopayyt.paycost.clinic.ClinicPaymentListActivity;
import com.neusoft.gopayyt.paycost.clinic.data.HisBalanceInfoEntity;
import com.neusoft.gopayyt.report.ReportListActivity;
import com.neusoft.gopayyt.siquery.SiQueryActivity;
import com.neusoft.gopayyt.store.StoreListActivity;
import com.neusoft.gopayyt.waiting.IntelligentWaitingActivity;
import com.neusoft.gopayyt.ytj.YtjLoginActivity;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.squareup.otto.Subscribe;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

import retrofit.client.Header;
import retrofit.http.Body;
import retrofit.http.POST;
import retrofit.http.Path;

/**
 * App首页
 */
public class HomeActivity extends SiFragmentActivity {
    /**
     * Set in onCreate and not cleared in onDestroy, so instance() returns the most recently
     * created HomeActivity. Callers get null only before the first onCreate.
     */
    private static HomeActivity mInstance = null;

    public static HomeActivity instance() {
        return mInstance;
    }

    /**
     * Each position indexes the TabLayout, the pager and the adapter's fragments at once.
     * Fragments are fetched by these numbers through instantiateItem, so the adapter's page order
     * must match them, for example MineFragment at index 3.
     */
    public final static int MAIN_TAB_POS_MAIN = 0;
    public final static int MAIN_TAB_POS_SERVICE = 1;
    public final static int MAIN_TAB_POS_QUERY = 2;
    public final static int MAIN_TAB_POS_MINE = 3;


    /**
     * Request codes for startActivityForResult. MAIN_SCAN and MAIN_DIY are matched in
     * onProcessActivityResult, alongside RESULT_CODE_PREAUTH and the literal codes 18 and 19.
     */
    public final static int RESULT_CODE_MAIN_ORDER_REG = 1;
    public final static int RESULT_CODE_MAIN_SCAN = 11;
    public final static int RESULT_CODE_MAIN_DIY = 12;

    /**
     * Created once in initView and shown only while verifyPwdAndOpen waits for the server.
     */
    private DrugLoadingDialog loadingDialog;
    private RelativeLayout layoutMain;
    private NonSwipeableViewPager viewPager;
    private TabLayout tabLayout;
    private HomeFragmentPagerAdapter fragmentPagerAdapter;
    /**
     * Updated on every tab selection. It records the selected tab independently of the pager.
     */
    private int curTab = MAIN_TAB_POS_MAIN;
    /**
     * Holds the value returned by StatusBarUtil.statusBarLightMode. It is handed back to
     * statusBarDarkMode when the mine tab is selected, so it must have been set by an earlier
     * light-mode call, which onCreate guarantees.
     */
    private int sysType;
    /**
     * Window brightness captured at startup on a 0–255 scale by getLight. Every tab switch
     * restores it through setLight.
     */
    private int normalLight;

    /**
     * Both popups are built lazily on first use and then reused. Each is shown only when it is not
     * already showing.
     */
    private PopupWindow popupWindowNeedAuth;
    private PopupWindow popupWindowNotice;
    private RelativeLayout popView;
    private RelativeLayout popViewNotice;
    /**
     * Window attributes captured just before a popup is shown and dimmed to 0.3 alpha. Both popups
     * share this field, and their dismiss listeners reset its alpha to 1 and reapply it.
     */
    private WindowManager.LayoutParams lp;

    private Toast toast;
    /**
     * True for two seconds after a back press. A second press inside that window exits.
     */
    private boolean doubleBackToExitPressedOnce = false;

    /**
     * Quick-entry list shared with the fragments through getDiyEntryList. It is cleared and
     * refilled in place by loadDefaultFunc, but replaced outright by a customization result.
     */
    private List<MainEntryModel> diyEntryList = new ArrayList<MainEntryModel>();
    /**
     * News items shown on the main page. loadNews fills it and the fragment reads it through
     * getNewsList.
     */
    private List<ComEbDynamicEntity> newsList = new ArrayList<ComEbDynamicEntity>();

    /**
     * The password dialog is built once in showGridPwd and reused on later calls.
     */
    private Dialog dialogPassword;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Assigned before any view setup, so code reached from initView or initData can already
        // use instance().
        mInstance = this;
        setContentView(R.layout.activity_home);
        // 设置状态栏字体颜色
        sysType = StatusBarUtil.statusBarLightMode(this);
        // The light-mode status bar with a black background matches the default main tab.
        // onTabSelected reapplies the same pair for every tab except mine.
        StatusBarUtil.setStatusBarColor(this, R.color.black);
        // Below Lollipop the activity also listens on the bus for AgentEvent. onDestroy
        // unregisters under the same version check, so registration and unregistration stay
        // paired.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            BusProvider.getInstance().register(this);
        }
        // Order matters. initView creates the pager and tabs that initEvent attaches listeners to
        // and that the receiver later reads. checkPkgUpdate runs last, and its callbacks chain
        // into checkNotice.
        initView();
        initData();
        initEvent();
        checkPkgUpdate();
    }

    @Override
    protected void initView() {
        layoutMain = (RelativeLayout) findViewById(R.id.layoutMain);
        viewPager = (NonSwipeableViewPager) findViewById(R.id.viewPager);
        tabLayout = (TabLayout) findViewById(R.id.tabLayout);

        // Swiping is off, so the page changes only through tab taps or switchPage.
        viewPager.setPagingEnabled(false);
        fragmentPagerAdapter = new HomeFragmentPagerAdapter(getSupportFragmentManager(), this);
        viewPager.setAdapter(fragmentPagerAdapter);
        tabLayout.setupWithViewPager(viewPager);

        // Keeps every page other than the visible one retained. With four pages the limit is 3, so
        // instantiateItem finds existing fragments instead of building new ones.
        viewPager.setOffscreenPageLimit(fragmentPagerAdapter.getCount() - 1);
        // Keeps the tab indicator in step when the page is changed in code, for example by
        // switchPage.
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        // Replaces each default tab view with the adapter's custom view. toggleTabBadge later
        // looks up R.id.tab_badge inside these views, so they must contain it.
        for (int i = 0, m = tabLayout.getTabCount(); i < m; i++) {
            TabLayout.Tab tab = tabLayout.getTabAt(i);
            if (tab != null) {
                tab.setCustomView(fragmentPagerAdapter.getTabView(i));
            }
        }
        loadingDialog = DrugLoadingDialog.createProgrssDialog(this);
    }

    @Override
    protected void initData() {
        // Writes a fixed default city on every creation, overwriting any saved choice. Later calls
        // run CityUtils.getCityId through Long.parseLong, so the saved code must be a decimal
        // number.
        AreaEntity cityTmp = new AreaEntity();
        cityTmp.setCode("211199");//默认城市ID
        cityTmp.setName("示例城市");//默认城市
        CityUtils.saveCity(this, cityTmp);

        // Clears the launcher badge count whenever the home screen is created.
        BadgeUtil.resetBadgeCount(this, R.drawable.ico_red_circle);
        // Captured after setContentView so the window attributes exist. This is the value each tab
        // switch restores.
        normalLight = getLight(this);
    }

    @Override
    protected void initEvent() {
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(final TabLayout.Tab tab) {
                // Each case records curTab, moves the pager, restyles the status bar and restores
                // the startup brightness. The only differences are the status-bar style for the
                // mine tab and that tab's refresh.
                switch (tab.getPosition()) {
                    case MAIN_TAB_POS_MAIN: {
                        curTab = MAIN_TAB_POS_MAIN;
                        viewPager.setCurrentItem(tab.getPosition());

                        // The light-mode call is repeated on each non-mine tab so that sysType
                        // reflects the latest mode applied before the mine tab switches to dark
                        // mode.
                        sysType = StatusBarUtil.statusBarLightMode(HomeActivity.this);
                        StatusBarUtil.setStatusBarColor(HomeActivity.this, R.color.black);
                        setLight(HomeActivity.this, normalLight);
                        break;
                    }
                    case MAIN_TAB_POS_SERVICE: {
                        curTab = MAIN_TAB_POS_SERVICE;
                        viewPager.setCurrentItem(tab.getPosition());

                        sysType = StatusBarUtil.statusBarLightMode(HomeActivity.this);
                        StatusBarUtil.setStatusBarColor(HomeActivity.this, R.color.black);
                        setLight(HomeActivity.this, normalLight);
                        break;
                    }
                    case MAIN_TAB_POS_QUERY: {
                        curTab = MAIN_TAB_POS_QUERY;
                        viewPager.setCurrentItem(tab.getPosition());

                        sysType = StatusBarUtil.statusBarLightMode(HomeActivity.this);
                        StatusBarUtil.setStatusBarColor(HomeActivity.this, R.color.black);
                        setLight(HomeActivity.this, normalLight);
                        break;
                    }
                    case MAIN_TAB_POS_MINE: {
                        curTab = MAIN_TAB_POS_MINE;
                        viewPager.setCurrentItem(tab.getPosition());

                        // Dark mode is reversed using the sysType saved by the most recent
                        // light-mode call, together with a blue status bar instead of black.
                        StatusBarUtil.statusBarDarkMode(HomeActivity.this, sysType);
                        StatusBarUtil.setStatusBarColor(HomeActivity.this, R.color.blue_button);
                        setLight(HomeActivity.this, normalLight);
                        // The mine page is refreshed every time its tab is selected, not only on
                        // login or logout broadcasts.
                        fragmentPagerAdapter.update(MAIN_TAB_POS_MINE);
                        break;
                    }
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

        // The receiver acts on the login, logout and modify-profile actions. It is registered here
        // and unregistered in onDestroy.
        IntentFilter filter = new IntentFilter();
        filter.addAction("MAINACTIVITY_LOGIN_ACTION");
        filter.addAction("MAINACTIVITY_LOGOUT_ACTION");
        filter.addAction("MAINACTIVITY_MODIFY_PERSONINFO");
        filter.addAction("MAINACTIVITY_NEW_ORDER");
        registerReceiver(broadcastReceiver, filter);

        // Loads the default insured person at startup, but only when a user is already logged in.
        getDefaultMember();
    }

    /**
     * Each handler posts its work to a Handler created in onReceive, so the work runs a few
     * milliseconds later on the main looper rather than inside onReceive.
     */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            if ("MAINACTIVITY_LOGIN_ACTION".equals(intent.getAction())) {
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        // The quick-entry list is emptied here but not reloaded here. The
                        // fragments get new entries only when loadDefaultFunc or a customization
                        // result refills it.
                        if (diyEntryList != null) {
                            diyEntryList.clear();
                        }
                        getDefaultMember();
                        // Reaches the retained MineFragment through the adapter and has it re-read
                        // its data. The same lookup is used by every fragment access in this
                        // class.
                        MineFragment mineFragment = (MineFragment) viewPager.getAdapter().instantiateItem(viewPager, MAIN_TAB_POS_MINE);
                        mineFragment.setData();
                    }
                }, 10);
            }

            if ("MAINACTIVITY_LOGOUT_ACTION".equals(intent.getAction())) {
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        if (diyEntryList != null) {
                            diyEntryList.clear();
                        }
                        // Logout also drops cached insurance data, so the next insurance-dependent
                        // action in executeFunc fetches it again.
                        InsuranceUtils.clearInsuranceCache(HomeActivity.this);
                        MineFragment mineFragment = (MineFragment) viewPager.getAdapter().instantiateItem(viewPager, MAIN_TAB_POS_MINE);
                        mineFragment.setData();
                    }
                }, 10);
            }

            // Profile edits only refresh the mine page, after a 50 ms delay instead of the 10 ms
            // used for login and logout.
            if ("MAINACTIVITY_MODIFY_PERSONINFO".equals(intent.getAction())) {
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        MineFragment mineFragment = (MineFragment) viewPager.getAdapter().instantiateItem(viewPager, MAIN_TAB_POS_MINE);
                        mineFragment.setData();
                    }
                }, 50);
            }
        }
    };

    /**
     * 切换Tab
     *
     * @param pos
     */
    public void switchPage(int pos) {
        // Only moves the pager. The page-change listeners then select the matching tab, and
        // onTabSelected applies that tab's status-bar style and brightness.
        viewPager.setCurrentItem(pos);
    }

    /**
     * 加载首页数据（无登录）
     */
    public void loadHomeDatasWithoutLogin(final boolean adLoad) {
        // Anonymous variant: no cookie store is attached, and the interface maps it to the
        // ".action" endpoint rather than the ".do" one.
        NRestAdapter nRestAdapter = new NRestAdapter(this, HttpHelper.loadBaseHttpUrl(this), HomeDataFetchUnify.class);
        HomeDataFetchUnify srv = (HomeDataFetchUnify) nRestAdapter.create();
        // If no service can be created, the method returns without calling initMain. The logged-in
        // variant instead initializes the main page with null.
        if (srv == null) {
            return;
        }

        // The city id is parsed to a Long for the path segment. A non-numeric saved city would
        // throw NumberFormatException here before any request is sent.
        srv.loadDataWithoutLogin(Long.parseLong(CityUtils.getCityId(this)), new NCallback<HomePageResponseDto>(this, new TypeReference<HomePageResponseDto>() {
        }) {
            @Override
            public void onSuccess(int statusCode, List<Header> headers, HomePageResponseDto returnObj) {
                MainFragment mainFragment = (MainFragment) viewPager.getAdapter().instantiateItem(viewPager, MAIN_TAB_POS_MAIN);
                mainFragment.initMain(returnObj, adLoad);
            }

            @Override
            public void onFailure(int statusCode, List<Header> headers, int errCode, String content, Throwable error) {
                // Only server messages whose errCode lies strictly between -10 and 10 are shown to
                // the user. An errCode of 5 with text shows a toast; 10 or -10 only logs.
                if (errCode > -10 && errCode < 10 && StrUtil.isNotEmpty(content)) {
                    Toast.makeText(HomeActivity.this, content, Toast.LENGTH_LONG).show();
                }
                LogUtil.e(HomeActivity.class.getSimpleName(), content);

                MainFragment mainFragment = (MainFragment) viewPager.getAdapter().instantiateItem(viewPager, MAIN_TAB_POS_MAIN);
                // On failure the main page is still initialized, with a null response, and adLoad
                // is passed on unchanged.
                mainFragment.initMain(null, adLoad);
            }
        });
    }

    /**
     * 加载首页数据
     */
    public void loadHomeDatas(final boolean adLoad) {
        // Cookies are attached so the ".do" endpoint is called with the stored session.
        PersistentCookieStore cookieStore = new PersistentCookieStore(this);
        NRestAdapter nRestAdapter = new NRestAdapter(this, HttpHelper.loadBaseHttpUrl(this), HomeDataFetchUnify.class).setCookie(cookieStore);
        HomeDataFetchUnify srv = (HomeDataFetchUnify) nRestAdapter.create();
        // Unlike the anonymous variant, a missing service still initializes the main page with
        // null.
        if (srv == null) {
            MainFragment mainFragment = (MainFragment) viewPager.getAdapter().instantiateItem(viewPager, MAIN_TAB_POS_MAIN);
            mainFragment.initMain(null, adLoad);
            return;
        }

        srv.loadData(Long.parseLong(CityUtils.getCityId(this)), new NCallback<HomePageResponseDto>(this, new TypeReference<HomePageResponseDto>() {
        }) {
            @Override
            public void onSuccess(int statusCode, List<Header> headers, HomePageResponseDto returnObj) {
                MainFragment mainFragment = (MainFragment) viewPager.getAdapter().instantiateItem(viewPager, MAIN_TAB_POS_MAIN);
                mainFragment.initMain(returnObj, adLoad);

                MineFragment mineFragment = (MineFragment) viewPager.getAdapter().instantiateItem(viewPager, MAIN_TAB_POS_MINE);
                // On success the unread-message count from the same response drives the mine
                // page's message badge.
                mineFragment.setMsgBadge(returnObj.getUnReadMsgCnt());
            }

            @Override
            public void onFailure(int statusCode, List<Header> headers, int errCode, String content, Throwable error) {
                if (errCode > -10 && errCode < 10 && StrUtil.isNotEmpty(content)) {
                    Toast.makeText(HomeActivity.this, content, Toast.LENGTH_LONG).show();
                }
                LogUtil.e(HomeActivity.class.getSimpleName(), content);

                MainFragment mainFragment = (MainFragment) viewPager.getAdapter().instantiateItem(viewPager, MAIN_TAB_POS_MAIN);
                mainFragment.initMain(null, adLoad);
            }
        });
    }

    /**
     * 登录后获得默认保险人
     */
    public void getDefaultMember() {
        // Skipped entirely for anonymous users.
        if (LoginModel.hasLogin()) {
            // Both callbacks are empty, so this method does nothing with the returned person
            // itself.
            DefaultInsuranceAgent agent = new DefaultInsuranceAgent(HomeActivity.this) {
                @Override
                protected void onGetDataSuccess(PersonInfoEntity selfEntity) {
                }

                @Override
                protected void onGetDataError(int statusCode, List<Header> headers, int errCode, String content, Throwable error) {
                }
            };
            agent.getData();
        }
    }

    /**
     * 请求我常用的功能列表
     */
    public void loadDefaultFunc() {
        NRestAdapter nRestAdapter = new NRestAdapter(this, HttpHelper.loadBaseHttpUrl(this), HomeDataFetchUnify.class);
        HomeDataFetchUnify srv = (HomeDataFetchUnify) nRestAdapter.create();
        if (srv == null) {
            return;
        }

        srv.getDefaultEntryList(CityUtils.getCityId(this), new NCallback<List<MainEntryModel>>(this, new TypeReference<List<MainEntryModel>>() {
        }) {
            @Override
            public void onSuccess(int statusCode, List<Header> headers, List<MainEntryModel> returnObj) {
                // Clearing first keeps repeated calls from appending duplicate entries to the
                // shared list.
                diyEntryList.clear();
                if (returnObj != null && returnObj.size() > 0) {
                    // The server list is converted before filtering, so the filters below see the
                    // converted titles and domains.
                    ServiceUtil.serviceConvert(returnObj);

                    List<MainEntryModel> serviceCardList = new ArrayList<MainEntryModel>();
                    for (int i = 0; i < returnObj.size(); i++) {
                        // An entry with this title is rewritten to event type "3y" with a web URL.
                        // executeFunc opens "3y" as a web page without requiring login.
                        if (returnObj.get(i).getTitle().equals("养老认证")) {
                            returnObj.get(i).setEventType("3y");
                            returnObj.get(i).setEventContent(getString(R.string.core_http_url_web) + "/person/view/commonBusView/view/newyanglaozgrz.html");
                        }
                        // Matching entries are collected during the loop and removed afterwards
                        // with removeAll, which avoids modifying the list while indexing through
                        // it.
                        if (returnObj.get(i).getDomains().equals("油区服务卡")) {
                            serviceCardList.add(returnObj.get(i));
                        }
                    }
                    returnObj.removeAll(serviceCardList);
                    diyEntryList.addAll(returnObj);
                } else {
                    // A null or empty server list falls back to the three built-in entries.
                    diyEntryList.addAll(generateDefEntryList());
                }
                // Both pages that show quick entries are refreshed from the shared list, on
                // success and on failure alike.
                MainFragment mainFragment = (MainFragment) viewPager.getAdapter().instantiateItem(viewPager, MAIN_TAB_POS_MAIN);
                mainFragment.initMenus();

                ServiceFragment serviceFragment = (ServiceFragment) viewPager.getAdapter().instantiateItem(viewPager, MAIN_TAB_POS_SERVICE);
                serviceFragment.diyListNotifyDataSetChanged();
            }

            @Override
            public void onFailure(int statusCode, List<Header> headers, int errCode, String content, Throwable error) {
                if (errCode > -10 && errCode < 10 && StrUtil.isNotEmpty(content)) {
                    Toast.makeText(HomeActivity.this, content, Toast.LENGTH_LONG).show();
                }
                LogUtil.e(HomeActivity.class.getSimpleName(), content);

                // Any failure replaces the list with the built-in defaults, so the menus are never
                // left empty after a failed request.
                diyEntryList.clear();
                diyEntryList.addAll(generateDefEntryList());
                MainFragment mainFragment = (MainFragment) viewPager.getAdapter().instantiateItem(viewPager, MAIN_TAB_POS_MAIN);
                mainFragment.initMenus();

                ServiceFragment serviceFragment = (ServiceFragment) viewPager.getAdapter().instantiateItem(viewPager, MAIN_TAB_POS_SERVICE);
                serviceFragment.diyListNotifyDataSetChanged();
            }
        });
    }

    /**
     * Builds the fallback entries from parallel arrays read at the same index i. Every array must
     * be as long as titles: for i = 1 the entry gets id "9", event type "1" and content "9", which
     * executeFunc routes to InsuranceQrListActivity after login.
     */
    private List<MainEntryModel> generateDefEntryList() {
        String[] titles = new String[]{"网上购药", "油区服务卡", "更多"};
        String[] subs = new String[]{"网上购药", "我的油区服务卡", "更多"};
        String[] functionIds = new String[]{"11", "9", "999"};
        String[] includeImages = new String[]{"11", "9", "0"};
        String[] domains = new String[]{"就医购药服务", "就医服务", "更多"};
        // The first entry has an empty event type, so executeFunc answers a tap on it with the
        // "not open" toast.
        String[] diyTypes = new String[]{"", "1", "1"};
        String[] diyIds = new String[]{"11", "9", "0"};

        List<MainEntryModel> list = new ArrayList<MainEntryModel>();
        for (int i = 0; i < titles.length; i++) {
            MainEntryModel newModel = new MainEntryModel();
            newModel.setId(functionIds[i]);
            newModel.setTitle(titles[i]);
            newModel.setSubtitle(subs[i]);
            newModel.setIcon(includeImages[i]);
            newModel.setDomains(domains[i]);
            newModel.setEventContent(diyIds[i]);
            newModel.setEventType(diyTypes[i]);
            // The display order is the array index, so entries sort in the order written here.
            newModel.setOrders(i);
            // Each entry carries the current city as a Long. This needs the same numeric city code
            // as the network calls.
            newModel.setCityId(Long.valueOf(CityUtils.getCityId(HomeActivity.this)));
            list.add(newModel);
        }
        return list;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Matches the registration in initEvent. Unregistering a receiver that was never
        // registered would throw, so the two must stay paired.
        unregisterReceiver(broadcastReceiver);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            BusProvider.getInstance().unregister(this);
        }
    }

    /**
     * 重载返回方法
     */
    @Override
    public void onBackPressed() {
        // The first press shows the exit toast and arms the flag. A second press within two
        // seconds broadcasts the exit action, clears the image memory cache and lets the activity
        // finish through super.
        if (doubleBackToExitPressedOnce) {
            //发送广播，用此监听关闭应用
            Intent intent = new Intent();
            // Other components listening for this action are told the app is closing.
            intent.setAction("SIMOBILE_EXIT_ACTION");

            ImageLoader.getInstance().clearMemoryCache();//清除内存当中的图片缓存
            sendBroadcast(intent);

            super.onBackPressed();
        }
        // A toast is created on every press, but it is shown only on the first press of a pair.
        toast = Toast.makeText(this, getResources().getString(R.string.action_exit), Toast.LENGTH_LONG);
        if (!doubleBackToExitPressedOnce) {
            toast.show();
        }
        doubleBackToExitPressedOnce = true;
        // Disarms the flag after 2000 ms. A press after that window starts over with a toast.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                doubleBackToExitPressedOnce = false;
            }
        }, 2000);
    }

    /**
     * 计算屏幕宽度
     *
     * @return
     */
    private int caculateScreenWidth() {
        // Uses the right edge of the visible display frame as the width. Popups take four fifths
        // of it with integer division, for example 1080 becomes 864.
        Rect frame = new Rect();
        getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
        return frame.right;
    }

    /**
     * 远程访问接口
     */
    public interface HomeDataFetchUnify {
        /*
         * 首页推荐数据，根据城市编码获取数据
         */
        @POST("/page/v1.0/home/{cityid}.do")
        void loadData(@Path("cityid") Long cityId, NCallback<HomePageResponseDto> callback);

        /*
         * 首页推荐数据（无登录），根据城市编码获取数据
         */
        @POST("/page/v1.0/home/{cityid}.action")
        void loadDataWithoutLogin(@Path("cityid") Long cityId, NCallback<HomePageResponseDto> callback);

        /*
         * 获得公告
         */
        @POST("/notice/v1.0/getNormalNotice.action")
        void getNotice(@Body GetComNoticeRequest getComNoticeRequest, NCallback<GetComNoticeResponse> callback);

        /**
         * 获得默认快捷入口
         *
         * @param cityId
         * @param resultCallback
         */
        @POST("/homebutton/v1.0/def/{cityId}.action")
        void getDefaultEntryList(@Path("cityId") String cityId, NCallback<List<MainEntryModel>> resultCallback);


        /**
         * 设置我常用的功能
         *
         * @param cityId
         * @param body
         * @param resultCallback
         */
        @POST("/homebutton/v1.0/put/{cityId}.do")
        void setDiyEntryList(@Path("cityId") String cityId, @Body ButtonRequest body, NCallback<String> resultCallback);

        /**
         * 获得定制快捷入口
         *
         * @param cityId
         * @param resultCallback
         */
        @POST("/homebutton/v1.0/custom/{cityId}.do")
        void getDiyEntryList(@Path("cityId") String cityId, NCallback<List<MainEntryModel>> resultCallback);


        /**
         * 获得全部快捷入口
         *
         * @param cityId
         * @param resultCallback
         */
        @POST("/homebutton/v1.0/list/{cityId}.action")
        void getAllEntryList(@Path("cityId") String cityId, NCallback<List<MainEntryModel>> resultCallback);

        /*
         * 分页获得挂号数据，根据页码获取数据
         */
        @POST("/register/v1.0/getPageList/{pageno}.do")
        void loadDataOrderReg(@Path("pageno") String pageNo, NCallback<PaginationEntity<HisRegisterEntity>> callback);

        /*
         * 分页获得网上药店数据，根据页码获取数据
         */
        @POST("/scan/medicine/v1.0/getPageList/{pageno}.do")
        void loadDataOrderScan(@Path("pageno") String pageNo, NCallback<PaginationEntity<MedStoreOrderEntity>> callback);

        /*
         * 分页获得门诊费用数据，根据页码获取数据
         */
        @POST("/balanceinfo/v1.0/getPageList/{pageno}.do")
        void loadDataOrderClinic(@Path("pageno") String pageNo, NCallback<PaginationEntity<HisBalanceInfoEntity>> callback);
    }

    /**
     * 获取首页新闻
     */
    public void loadNews() {
        // News is fetched through SiNewsActivity's network interface, always for page "1" of the
        // current city.
        NRestAdapter nRestAdapter = new NRestAdapter(this, HttpHelper.loadBaseHttpUrl(this), SiNewsActivity.SiNewsNetOperate.class);
        SiNewsActivity.SiNewsNetOperate srv = (SiNewsActivity.SiNewsNetOperate) nRestAdapter.create();
        if (srv == null) {
            return;
        }
        srv.getSiNewsList(CityUtils.getCityId(this), String.valueOf(1), new NCallback<PaginationEntity<ComEbDynamicEntity>>(this, new TypeReference<PaginationEntity<ComEbDynamicEntity>>() {
        }) {
            @Override
            public void onSuccess(int statusCode, List<Header> headers, PaginationEntity<ComEbDynamicEntity> returnObj) {
                // A null response leaves the previous news list untouched.
                if (returnObj != null) {
                    newsList.clear();
                    newsList.addAll(returnObj.getList());
                    if (returnObj.getList().size() < 10) {
                        newsList.addAll(returnObj.getList());
                    }
                    MainFragment mainFragment = (MainFragment) viewPager.getAdapter().instantiateItem(viewPager, MAIN_TAB_POS_MAIN);
                    mainFragment.initNews();
                }
            }

            @Override
            public void onFailure(int statusCode, List<Header> headers, int errCode, String content, Throwable error) {
                // Failures are only logged, under SiNewsActivity's tag. No toast is shown.
                LogUtil.e(SiNewsActivity.class.getSimpleName(), content);
            }
        });
    }

    /**
     * 登录后打开一体机登录页面
     */
    private void ytjLogin(String ytjCode) {
        // A final copy is made so the anonymous LoginAgent can read the code.
        final String fytjCode = ytjCode;
        // The launch of YtjLoginActivity is placed in the agent's execute(), which
        // LoginManager.run invokes. The full scanned string, prefix included, is passed as the
        // "ytjCode" extra.
        LoginManager.run(HomeActivity.this, new LoginAgent() {
            @Override
            public void execute() {
                Intent intent = new Intent();
                intent.setClass(HomeActivity.this, YtjLoginActivity.class);
                intent.putExtra("ytjCode", fytjCode);
                startActivity(intent);
            }
        });
    }

    /**
     * 扫描网上药店的二维码，查询二维码业务
     */
    private void orderByScan(final String qrStr) {
        // The QR query is sent with the stored session cookies.
        PersistentCookieStore cookieStore = new PersistentCookieStore(this);
        NRestAdapter nRestAdapter = new NRestAdapter(this, HttpHelper.loadBaseHttpUrl(this), OrderScanNetOperate.class)
                .setCookie(cookieStore);
        OrderScanNetOperate netService = (OrderScanNetOperate) nRestAdapter.create();
        if (netService == null) {
            return;
        }

        QrCodeDto dto = new QrCodeDto();
        dto.setQrCodeStr(qrStr);

        // The scanned text is wrapped in a QrCodeDto and sent to queryCode, which returns the
        // matching order.
        netService.queryCode(dto, new NCallback<QrResult>(this, QrResult.class) {
            @Override
            public void onSuccess(int statusCode, List<Header> headers, QrResult returnObj) {
                // A non-null result opens OrderScanActivity with the order passed as a
                // Serializable extra. A null result does nothing.
                if (returnObj != null) {
                    Intent intent = new Intent();
                    intent.setClass(HomeActivity.this, OrderScanActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("MedStoreOrderEntity", returnObj.getMedStoreOrderEntity());
                    intent.putExtras(bundle);
                    startActivity(intent);
                }
            }

            @Override
            public void onFailure(int statusCode, List<Header> headers, int errCode, String content, Throwable error) {
                if (errCode > -10 && errCode < 10 && StrUtil.isNotEmpty(content)) {
                    Toast.makeText(HomeActivity.this, content, Toast.LENGTH_LONG).show();
                }
                // Failures are logged under MineFragment's tag, not this activity's.
                LogUtil.e(MineFragment.class.getSimpleName(), content);
            }
        });
    }

    /**
     * 带确认按钮的弹窗
     *
     * @param note
     */
    private void showNeedAuthAlert(String note, final PersonInfoEntity personInfo) {
        // A fresh view is inflated on every call while the popup itself is built once.
        // setContentView below installs the new view, so the note text and button handler always
        // come from the current call.
        LayoutInflater layoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        popView = (RelativeLayout) layoutInflater.inflate(R.layout.view_insurance_auth_need_popup, null);
        if (popupWindowNeedAuth == null) {
            popupWindowNeedAuth = new PopupWindow(popView);
            // The popup is four fifths of the visible width, and its height follows the content.
            popupWindowNeedAuth.setWidth(caculateScreenWidth() * 4 / 5);
            popupWindowNeedAuth.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
            popupWindowNeedAuth.update();
            // A transparent background drawable lets the layout's own shape show through the
            // popup.
            popupWindowNeedAuth.setBackgroundDrawable(new ColorDrawable(0));
            popupWindowNeedAuth.setOutsideTouchable(false);
            popupWindowNeedAuth.setAnimationStyle(R.style.PopupAnimation);

            popupWindowNeedAuth.setFocusable(true);

            // Touches outside the popup are consumed, so the popup cannot be dismissed by tapping
            // around it. The okay button is the way out.
            popupWindowNeedAuth.setTouchInterceptor(new View.OnTouchListener() {
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
                        return true;
                    }
                    return false;
                }
            });
            // Restores full window alpha through the shared lp. lp is always assigned just before
            // showAtLocation, so it is set by the time this listener runs.
            popupWindowNeedAuth.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    lp.alpha = 1f;
                    HomeActivity.this.getWindow().setAttributes(lp);
                }
            });
        }
        popupWindowNeedAuth.setContentView(popView);
            TextView textView = (TextView) popView.findViewById(R.id.textViewNote);
            textView.setMovementMethod(ScrollingMovementMethod.getInstance());
            textView.setText(note);
            popView.findViewById(R.id.buttonOkay).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The popup is dismissed before the check starts. When ECardAgent takes its
                    // local flow, LocalEcardEntryActivity is started with RESULT_CODE_PREAUTH, and
                    // its result returns through onProcessActivityResult.
                    popupWindowNeedAuth.dismiss();
                    new ECardAgent(HomeActivity.this, personInfo) {
                        @Override
                        protected void onLocalFlow() {
                            Intent intent = new Intent();
                            intent.setClass(HomeActivity.this, LocalEcardEntryActivity.class);
                            intent.putExtra("personInfo", personInfo);
                            startActivityForResult(intent, RESULT_CODE_PREAUTH);
                        }

                        @Override
                        protected void onApplySuccess(PersonInfoEntity personInfo) {

                        }

                        @Override
                        protected void onApplyError(int statusCode, List<Header> headers, int errCode, String content, Throwable error) {

                        }
                    }.startCheck();

                }
            });
        // The popup is shown only if it is not already visible. The window is dimmed to 0.3 alpha
        // first, and the dismiss listener undoes that.
        if (popupWindowNeedAuth != null && !popupWindowNeedAuth.isShowing()) {
            lp = getWindow().getAttributes();
            lp.alpha = 0.3f;
            HomeActivity.this.getWindow().setAttributes(lp);
            popupWindowNeedAuth.showAtLocation(layoutMain, Gravity.CENTER, 0, 0);
        }
    }

    /**
     * Request code for the local e-card flow. A still-unauthenticated result re-shows the
     * authentication popup.
     */
    private static final int RESULT_CODE_PREAUTH = 333;

    /**
     * checkNotice runs only after the update check ends in one of these two callbacks, so the
     * notice never appears on top of an update prompt.
     */
    private void checkPkgUpdate() {
        UpdateHelper helper = new UpdateHelper(this);
        helper.setCallback(new UpdateHelper.IUpdateCallback() {
            @Override
            public void onUptoLatest() {
                checkNotice();
            }

            @Override
            public void onDismissUpdate() {
                checkNotice();
            }
        });
        helper.checkUpdate();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results are handled in one place so that bus-delivered AgentEvents follow exactly the
        // same path.
        onProcessActivityResult(
                requestCode,
                resultCode,
                data
        );
    }

    /**
     * Shared dispatcher for onActivityResult and onAgentEvent. Each case checks the result code
     * itself, and cases that do not match it simply break.
     */
    private void onProcessActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case RESULT_CODE_MAIN_SCAN: {
                if (resultCode == Activity.RESULT_OK) {
                    // Scan results arrive in the "value" extra. Text starting with "YTJ$$" goes to
                    // ytjLogin; all other text is treated as a pharmacy-order QR code.
                    String result = data.getStringExtra("value");
                    if (result != null) {
                        if (result.startsWith("YTJ$$")) {
                            ytjLogin(result);
                        } else {
                            orderByScan(result);
                        }
                    }
                }
                break;
            }
            case RESULT_CODE_MAIN_DIY: {
                /*
                 * 重新获得定制
                 */
                if (resultCode == RESULT_OK) {
                    // The shared list is replaced by the returned one rather than refilled. Anyone
                    // still holding the old list from getDiyEntryList will not see the change.
                    diyEntryList = (List<MainEntryModel>) data.getSerializableExtra("diyEntryList");
                    MainFragment mainFragment = (MainFragment) viewPager.getAdapter().instantiateItem(viewPager, MAIN_TAB_POS_MAIN);
                    mainFragment.initMenus();

                    ServiceFragment serviceFragment = (ServiceFragment) viewPager.getAdapter().instantiateItem(viewPager, MAIN_TAB_POS_SERVICE);
                    serviceFragment.diyListNotifyDataSetChanged();
                }
                break;
            }

            case RESULT_CODE_PREAUTH: {
                if (resultCode == RESULT_OK) {
                    PersonInfoEntity personInfoEntity = (PersonInfoEntity) data.getSerializableExtra("personInfoEntity");
                    // If the returned person is still unauthenticated, the popup is shown again.
                    // This repeats until authentication succeeds or the user stops.
                    if (!personInfoEntity.isAuth()) {
                        showNeedAuthAlert(MessageFormat.format(getString(R.string.insurance_addmod_auth_req), personInfoEntity.getName()), personInfoEntity);
                        return;
                    }
                }
                break;
            }
            // Request code 18 takes the returned person and starts EBagNppActivity with a null
            // status.
            case 18: {
                if (resultCode == RESULT_OK) {
                    PersonInfoEntity self = (PersonInfoEntity) data.getSerializableExtra("PersonInfoEntity");
                    EBagNppActivity.startActivityForResult(this, self, null);
                }
                break;
            }
            // Request code 19 combines the returned person's name with the mobile number and
            // agreement number from the returned EBagNppResponse into the dining URL, then opens
            // it in EBagWebviewActivity.
            case 19: {
                if (resultCode == RESULT_OK) {
                    PersonInfoEntity personInfoEntity = (PersonInfoEntity) data.getSerializableExtra("PersonInfoEntity");
                    EBagNppResponse response = (EBagNppResponse) data.getSerializableExtra("EBagNppResponse");
                    Intent intent = new Intent();
                    intent.setClass(this, EBagWebviewActivity.class);
                    intent.putExtra("HOME_PAGE_HTML", getDiningUrl(response.getMobile(), personInfoEntity.getName(), response.getAgreementNo()));
                    intent.putExtra("HOME_PAGE_TITLE", 1);
                    startActivity(intent);
                }
                break;
            }
        }
    }

    /**
     * Delivered by the bus, which is registered only below Lollipop. The event's request code,
     * result code and data go through the same dispatcher as real activity results.
     */
    @Subscribe
    public void onAgentEvent(AgentEvent event) {
        onProcessActivityResult(
                event.getRequestCode(),
                event.getResultCode(),
                event.getData()
        );
    }

    /**
     * Asks for a notice for platform 1, the current city and this app's version name. If the
     * package lookup fails, the version is simply left unset.
     */
    private void checkNotice() {
        NRestAdapter nRestAdapter = new NRestAdapter(this, HttpHelper.loadBaseHttpUrl(this), HomeDataFetchUnify.class);
        HomeDataFetchUnify srv = (HomeDataFetchUnify) nRestAdapter.create();
        if (srv == null) {
            return;
        }
        GetComNoticeRequest request = new GetComNoticeRequest();
        request.setPlateform(1);
        request.setCityId(Long.parseLong(CityUtils.getCityId(this)));
        PackageInfo packageInfo = null;
        try {
            packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        if (packageInfo != null) {
            request.setVersion(packageInfo.versionName);
        }
        srv.getNotice(request, new NCallback<GetComNoticeResponse>(this, new TypeReference<GetComNoticeResponse>() {
        }) {
            @Override
            public void onSuccess(int statusCode, List<Header> headers, GetComNoticeResponse returnObj) {
                if (returnObj != null) {
                    //只和版本相关的公告
                    if (returnObj.getType() == 1) {
                        // A notice of type 1 is tied to the app version and is handed to the main
                        // page to display.
                        MainFragment mainFragment = (MainFragment) viewPager.getAdapter().instantiateItem(viewPager, MAIN_TAB_POS_MAIN);
                        mainFragment.showReadmeByVersion(returnObj);
                    } else if (returnObj.getType() == 2) {
                        // A notice of type 2 is shown at most once per calendar day. The stored
                        // yyyyMMdd string is compared with today's, and today's is saved after
                        // showing.
                        String lastShowedDate = NoticeUtil.getLastNotice(HomeActivity.this);
                        String today = DateUtil.getCurrentDate("yyyyMMdd");
                        if (!today.equals(lastShowedDate)) {
                            showNotice(returnObj);
                            NoticeUtil.saveLastNotice(HomeActivity.this, today);
                        }
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, List<Header> headers, int errCode, String content, Throwable error) {
                LogUtil.e(MainActivity.class, content);
            }
        });
    }

    /**
     * Builds the notice popup the same way as the authentication popup: lazily, at four fifths of
     * the width, with outside touches blocked and the shared lp restored on dismiss.
     */
    private void showNotice(final GetComNoticeResponse response) {
        LayoutInflater layoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        popViewNotice = (RelativeLayout) layoutInflater.inflate(R.layout.view_home_notice_popup, null);
        if (popupWindowNotice == null) {
            popupWindowNotice = new PopupWindow(popViewNotice);
            popupWindowNotice.setWidth(caculateScreenWidth() * 4 / 5);
            popupWindowNotice.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
            popupWindowNotice.update();
            popupWindowNotice.setBackgroundDrawable(new ColorDrawable(0));
            popupWindowNotice.setOutsideTouchable(false);
            popupWindowNotice.setAnimationStyle(R.style.PopupAnimation);

            popupWindowNotice.setFocusable(true);

            popupWindowNotice.setTouchInterceptor(new View.OnTouchListener() {
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
                        return true;
                    }
                    return false;
                }
            });
            popupWindowNotice.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    lp.alpha = 1f;
                    HomeActivity.this.getWindow().setAttributes(lp);
                }
            });

            TextView textView1 = (TextView) popViewNotice.findViewById(R.id.textViewTitle);
            // The title row is hidden entirely when the notice has no title.
            if (StrUtil.isNotEmpty(response.getTitle())) {
                textView1.setVisibility(View.VISIBLE);
                textView1.setText(response.getTitle());
            } else {
                textView1.setVisibility(View.GONE);
            }
            TextView textView2 = (TextView) popViewNotice.findViewById(R.id.textViewNote);
            textView2.setMovementMethod(ScrollingMovementMethod.getInstance());
            textView2.setText("" + response.getContent());

            Button btn = (Button) popViewNotice.findViewById(R.id.buttonOkay);
            // The button reads "detail" when a detail URL exists and "know" otherwise. The same
            // condition decides what a tap does.
            btn.setText(getString(StrUtil.isNotEmpty(response.getDetailUrl()) ? R.string.main_notice_detail : R.string.main_notice_know));
            btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    popupWindowNotice.dismiss();
                    // After the popup closes, a non-empty detail URL is opened in
                    // AdContentActivity with the notice title.
                    if (StrUtil.isNotEmpty(response.getDetailUrl())) {
                        Intent intent = new Intent();
                        intent.putExtra("AdContentUrl", response.getDetailUrl());
                        intent.putExtra("title", response.getTitle());
                        intent.setClass(HomeActivity.this, AdContentActivity.class);
                        startActivity(intent);
                    }
                }
            });
        }
        // Shown only if not already visible, with the same dimming as the authentication popup.
        if (popupWindowNotice != null && !popupWindowNotice.isShowing()) {
            lp = getWindow().getAttributes();
            lp.alpha = 0.3f;
            HomeActivity.this.getWindow().setAttributes(lp);
            popupWindowNotice.showAtLocation(layoutMain, Gravity.CENTER, 0, 0);
        }
    }

    /**
     * Shows or hides the badge on a tab's custom view. INVISIBLE keeps its layout space, so the
     * tab does not shift. A position with no tab does nothing.
     */
    public void toggleTabBadge(int pos, boolean toggle) {
        TabLayout.Tab tab = tabLayout.getTabAt(pos);
        if (tab != null) {
            View badgeView = (View) tab.getCustomView().findViewById(R.id.tab_badge);
            if (badgeView != null) {
                badgeView.setVisibility(toggle ? View.VISIBLE : View.INVISIBLE);
            }
        }
    }

    /**
     * 服务
     */
    public List<MainEntryModel> getDiyEntryList() {
        // Returns the live shared list, not a copy, so callers see in-place refills. After a
        // customization result they must fetch it again.
        return diyEntryList;
    }

    //全部服务入口
    public List<MainEntryModel> getTotalEntryList() {
        // The full entry list belongs to the service page and is read from the retained fragment.
        ServiceFragment serviceFragment = (ServiceFragment) viewPager.getAdapter().instantiateItem(viewPager, MAIN_TAB_POS_SERVICE);
        return serviceFragment.getTotalEntryList();
    }

    public List<ComEbDynamicEntity> getNewsList() {
        // Returns the live list filled by loadNews.
        return newsList;
    }

    /**
     * 根据点击首页上，快捷入口带的eventType和eventContent处理
     *
     * @param eventType
     * @param eventContent
     */
    public void executeFunc(String eventType, final String eventContent, final String title) {
        // An entry without an event type or content only shows the "not open" toast.
        if (StrUtil.isEmpty(eventType) || StrUtil.isEmpty(eventContent)) {
            Toast.makeText(this, R.string.main_title_not_open, Toast.LENGTH_SHORT).show();
            return;
        }

        // Type "1" opens native screens chosen by eventContent. Any content value not listed below
        // does nothing. Every case except "0", "1" and "106"–"109" runs inside LoginManager.run.
        if ("1".equals(eventType)) {
            Intent intent = new Intent();
            switch (eventContent) {
                case "0": {
                    //服务
                    switchPage(MAIN_TAB_POS_SERVICE);
                    // "0" only switches to the service tab; no activity is started.
                    break;
                }
                case "1": {
                    //挂号
                    intent.setClass(this, HospitalListActivity.class);
                    // The hospital list is opened for registration, marked with from=REG.
                    intent.putExtra("from", "REG");
                    intent.putExtra("title", getString(R.string.register_hospital_title));
                    startActivity(intent);
                    break;
                }
                case "2": {
                    //我要候诊
                    LoginManager.run(this, new LoginAgent() {
                        @Override
                        public void execute() {
                            Intent intent = new Intent();
                            intent.setClass(HomeActivity.this, IntelligentWaitingActivity.class);
                            startActivity(intent);
                        }
                    });
                    break;
                }
                case "3": {
                    //门诊缴费
                    LoginManager.run(this, new LoginAgent() {
                        @Override
                        public void execute() {
                            Intent intent = new Intent();
                            intent.setClass(HomeActivity.this, ClinicPaymentListActivity.class);
                            startActivity(intent);
                        }
                    });
                    break;
                }
                case "4": {
                    //我的报告
                    LoginManager.run(this, new LoginAgent() {
                        @Override
                        public void execute() {
                            Intent intent = new Intent();
                            intent.setClass(HomeActivity.this, ReportListActivity.class);
                            startActivity(intent);
                        }
                    });
                    break;
                }
                case "5": {
                    //住院
                    LoginManager.run(this, new LoginAgent() {
                        @Override
                        public void execute() {
                            Intent intent = new Intent();
                            intent.setClass(HomeActivity.this, InHosMainActivity.class);
                            startActivity(intent);
                        }
                    });
                    break;
                }
                case "6": {
                    //订单管理
                    LoginManager.run(this, new LoginAgent() {
                        @Override
                        public void execute() {
                            Intent intent = new Intent();
                            intent.setClass(HomeActivity.this, OrderManagementActivity.class);
                            startActivity(intent);
                        }
                    });
                    break;
                }
                case "7": {
                    //扫码付
                    LoginManager.run(this, new LoginAgent() {
                        @Override
                        public void execute() {
                            Intent intent = new Intent();
                            intent.setClass(HomeActivity.this, ScannerActivity.class);
                            // The scanner is started for a result. Its text returns under
                            // RESULT_CODE_MAIN_SCAN and is routed to ytjLogin or orderByScan.
                            startActivityForResult(intent, RESULT_CODE_MAIN_SCAN);
                        }
                    });
                    break;
                }
                case "8": {
                    //我的优惠券
                    LoginManager.run(this, new LoginAgent() {
                        @Override
                        public void execute() {
                            Intent intent = new Intent();
                            intent.setClass(HomeActivity.this, GetOfferListActivity.class);
                            startActivity(intent);
                        }
                    });
                    break;
                }
                case "9": {
                    //油区服务卡
                    LoginManager.run(this, new LoginAgent() {
                        @Override
                        public void execute() {
                            Intent intent = new Intent();
                            intent.setClass(HomeActivity.this, InsuranceQrListActivity.class);
                            startActivity(intent);
                        }
                    });
                    break;
                }
                case "10": {
                    //油区开餐
                    LoginManager.run(this, new LoginAgent() {
                        @Override
                        public void execute() {
                            // If a cached self person exists, it is checked immediately. Otherwise
                            // it is fetched first, and the same checks run once the fetch
                            // succeeds.
                            if (InsuranceUtils.getSelf(HomeActivity.this) != null) {
                                final PersonInfoEntity personInfo = InsuranceUtils.getSelf(HomeActivity.this);
                                if (personInfo != null) {
                                    //未预认证状态，先预认证
                                    if (!personInfo.isAuth()) {
                                        // An unauthenticated person gets the authentication popup
                                        // and dining is not started. Authentication that completes
                                        // through the popup's flow does not resume dining.
                                        showNeedAuthAlert(MessageFormat.format(getString(R.string.insurance_addmod_auth_req3), personInfo.getName()), personInfo);
                                        return;
                                    }
                                    startDining();
                                }
                            } else {
                                // After a successful fetch the person is re-read from
                                // InsuranceUtils.getSelf, not taken from selfEntity, so the same
                                // cached source is used in both branches. A fetch error does
                                // nothing.
                                DefaultInsuranceAgent agent = new DefaultInsuranceAgent(HomeActivity.this) {
                                    @Override
                                    protected void onGetDataSuccess(PersonInfoEntity selfEntity) {
                                        final PersonInfoEntity personInfo = InsuranceUtils.getSelf(HomeActivity.this);
                                        if (personInfo != null) {
                                            //未预认证状态，先预认证
                                            if (!personInfo.isAuth()) {
                                                showNeedAuthAlert(MessageFormat.format(getString(R.string.insurance_addmod_auth_req3), personInfo.getName()), personInfo);
                                                return;
                                            }
                                            startDining();
                                        }
                                    }

                                    @Override
                                    protected void onGetDataError(int statusCode, List<Header> headers, int errCode, String content, Throwable error) {

                                    }
                                };
                                agent.getData();
                            }
                        }
                    });
                    break;
                }
                case "11": {
                    //找药店
                    LoginManager.run(this, new LoginAgent() {
                        @Override
                        public void execute() {
                            Intent intent = new Intent();
                            intent.setClass(HomeActivity.this, StoreListActivity.class);
                            startActivity(intent);
                        }
                    });
                    break;
                }
                case "40": {
                    //社保查询
                    LoginManager.run(this, new LoginAgent() {
                        @Override
                        public void execute() {
                            Intent intent = new Intent();
                            intent.setClass(HomeActivity.this, SiQueryActivity.class);
                            startActivity(intent);
                        }
                    });
                    break;
                }
                case "71": {
                    //消息中心
                    LoginManager.run(this, new LoginAgent() {
                        @Override
                        public void execute() {
                            Intent intent = new Intent();
                            intent.setClass(HomeActivity.this, MessageCategoryListActivity.class);
                            startActivity(intent);
                        }
                    });
                    break;
                }
                case "72": {
                    //我的收藏
                    LoginManager.run(this, new LoginAgent() {
                        @Override
                        public void execute() {
                            Intent intent = new Intent();
                            intent.setClass(HomeActivity.this, FavoriteActivity.class);
                            startActivity(intent);
                        }
                    });
                    break;
                }
                // Shows a non-cancelable dialog. Confirming copies this app's name to the
                // clipboard and then launches the external messaging app through openWechat.
                case "106": {
                    //微信入口
                    new MaterialDialog.Builder(this)
                            .title(R.string.settings_wechat_title)
                            .content(R.string.settings_wechat_hint)
                            .positiveText(R.string.settings_wechat_goto)
                            .onPositive(new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                    ClipboardManager cmb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                                    ClipData clip = ClipData.newPlainText(null, getString(R.string.app_name));
                                    cmb.setPrimaryClip(clip);
                                    openWechat();
                                }
                            })
                            .negativeText(R.string.action_cancel)
                            .onNegative(new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                    dialog.dismiss();
                                }
                            })
                            .cancelable(false)
                            .show();

                    break;
                }
                case "107": {
                    // Codes 107 to 109 only show their string resource as a long toast.
                    Toast.makeText(this, getString(R.string.main_menu_wechat2), Toast.LENGTH_LONG).show();
                    break;
                }
                case "108": {
                    Toast.makeText(this, getString(R.string.main_menu_wechat3), Toast.LENGTH_LONG).show();
                    break;
                }
                case "109": {
                    Toast.makeText(this, getString(R.string.main_menu_wechat4), Toast.LENGTH_LONG).show();
                    break;
                }
            }
        } else if ("2".equals(eventType)) {
            //处理J2W类型事件,非认证
            AppSiWebViewActivity.startActivityWithParams(this, eventContent, title, false);
        } else if ("2d".equals(eventType)) {
            //处理J2W类型事件,自动认证
            LoginManager.run(this, new LoginAgent() {
                @Override
                public void execute() {
                    // Type "2d" requires login and cached insurance data. If the cache is empty,
                    // the data is fetched first and the page opens with true once the fetch
                    // succeeds. A failed fetch opens nothing.
                    if (InsuranceUtils.getInsurance(HomeActivity.this) != null) {
                        AppSiWebViewActivity.startActivityWithParams(HomeActivity.this, eventContent, title, true);
                    } else {
                        DefaultInsuranceAgent agent = new DefaultInsuranceAgent(HomeActivity.this) {
                            @Override
                            protected void onGetDataSuccess(PersonInfoEntity selfEntity) {
                                AppSiWebViewActivity.startActivityWithParams(HomeActivity.this, eventContent, title, true);
                            }

                            @Override
                            protected void onGetDataError(int statusCode, List<Header> headers, int errCode, String content, Throwable error) {

                            }
                        };
                        agent.getData();
                    }
                }
            });

        } else if ("3y".equals(eventType)) {
            //处理J2C类型事件，非认证
            AppSiWebViewActivity.startJ2CActivity(this, eventContent, title, false);
        } else if ("3".equals(eventType)) {
            //处理J2C类型事件，非认证
            LoginManager.run(this, new LoginAgent() {
                @Override
                public void execute() {
                    // Type "3" is the same page launch as "3y" but only after LoginManager.run.
                    AppSiWebViewActivity.startJ2CActivity(HomeActivity.this, eventContent, title, false);
                }
            });
        } else if ("3c".equals(eventType)) {
            //处理J2C类型事件，自动认证
            LoginManager.run(this, new LoginAgent() {
                @Override
                public void execute() {
                    // Type "3c" also requires an authenticated self person. Otherwise it shows the
                    // popup using the auth_req3 text. As with dining, an uncached person is
                    // fetched and re-read first.
                    if (InsuranceUtils.getSelf(HomeActivity.this) != null) {
                        final PersonInfoEntity personInfo = InsuranceUtils.getSelf(HomeActivity.this);
                        if (personInfo != null) {
                            //未认证状态，提示
                            if (!personInfo.isAuth()) {
                                showNeedAuthAlert(MessageFormat.format(getString(R.string.insurance_addmod_auth_req3), personInfo.getName()), personInfo);
                                return;
                            }
                            AppSiWebViewActivity.startJ2CActivity(HomeActivity.this, eventContent, title, false);
                        }
                    } else {
                        DefaultInsuranceAgent agent = new DefaultInsuranceAgent(HomeActivity.this) {
                            @Override
                            protected void onGetDataSuccess(PersonInfoEntity selfEntity) {
                                final PersonInfoEntity personInfo = InsuranceUtils.getSelf(HomeActivity.this);
                                if (personInfo != null) {
                                    //未认证状态，提示
                                    if (!personInfo.isAuth()) {
                                        showNeedAuthAlert(MessageFormat.format(getString(R.string.insurance_addmod_auth_req3), personInfo.getName()), personInfo);
                                        return;
                                    }
                                    AppSiWebViewActivity.startJ2CActivity(HomeActivity.this, eventContent, title, false);
                                }
                            }

                            @Override
                            protected void onGetDataError(int statusCode, List<Header> headers, int errCode, String content, Throwable error) {

                            }
                        };
                        agent.getData();
                    }
                }
            });

        } else if ("3a".equals(eventType) || "3n".equals(eventType)) {
            //处理J2C类型事件，仅允许[auth为true && sitype为true]的人员操作
            LoginManager.run(this, new LoginAgent() {
                @Override
                public void execute() {
                    if (InsuranceUtils.getSelf(HomeActivity.this) != null) {
                        final PersonInfoEntity personInfo = InsuranceUtils.getSelf(HomeActivity.this);
                        if (personInfo != null) {
                            //未认证状态，提示
                            if (!personInfo.isAuth() || !personInfo.isSitype()) {
                                showNeedAuthAlert(MessageFormat.format(getString(R.string.insurance_addmod_auth_req2), personInfo.getName()), personInfo);
                                return;
                            }
                            AppSiWebViewActivity.startJ2CActivity(HomeActivity.this, eventContent, title, false);
                        }
                    } else {
                        DefaultInsuranceAgent agent = new DefaultInsuranceAgent(HomeActivity.this) {
                            @Override
                            protected void onGetDataSuccess(PersonInfoEntity selfEntity) {
                                final PersonInfoEntity personInfo = InsuranceUtils.getSelf(HomeActivity.this);
                                if (personInfo != null) {
                                    //未认证状态，提示
                                    if (!personInfo.isAuth() || !personInfo.isSitype()) {
                                        showNeedAuthAlert(MessageFormat.format(getString(R.string.insurance_addmod_auth_req2), personInfo.getName()), personInfo);
                                        return;
                                    }
                                    AppSiWebViewActivity.startJ2CActivity(HomeActivity.this, eventContent, title, false);
                                }
                            }

                            @Override
                            protected void onGetDataError(int statusCode, List<Header> headers, int errCode, String content, Throwable error) {

                            }
                        };
                        agent.getData();
                    }
                }
            });
        }
    }

    /**
     * 打开微信
     */
    public void openWechat() {
        // The package and launcher-activity names of the external app launched by the "106" entry.
        String WECHATPACKAGE = "com.tencent.mm";
        String WECHATACTIVITY = "com.tencent.mm.ui.LauncherUI";

        // The installed-package check runs first, so a missing app produces a toast instead of an
        // ActivityNotFoundException.
        if (isWeixinAvilible(this)) {
            Intent intent = new Intent();
            ComponentName cmp = new ComponentName(WECHATPACKAGE, WECHATACTIVITY);
            intent.setAction(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
            // NEW_TASK starts the external app in its own task rather than on top of this one.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setComponent(cmp);
            startActivity(intent);
        } else {
            Toast.makeText(HomeActivity.this, R.string.settings_wechat_not_install, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * 是否安装微信
     *
     * @param context
     * @return
     */
    private boolean isWeixinAvilible(Context context) {
        // Walks the full installed-package list looking for an exact package-name match. A null
        // list counts as not installed.
        final PackageManager packageManager = context.getPackageManager();
        List<PackageInfo> packageInfos = packageManager.getInstalledPackages(0);
        if (packageInfos != null) {
            for (int i = 0; i < packageInfos.size(); i++) {
                String packageName = packageInfos.get(i).packageName;
                if (packageName.equals("com.tencent.mm")) {
                    return true;
                }
            }
        }
        return false;
    }

    private void startDining() {
        // EBagRouter.start() leads to one of three callbacks: opening a bag, the npp step, or the
        // business page. Only the business path builds the dining URL here, from the status's
        // mobile number and agreement number.
        EBagRouter router = new EBagRouter(HomeActivity.this) {
            @Override
            protected void onOpenBag(PersonInfoEntity personInfoEntity, EBagStatus status) {
                // The two start helpers open their flows for a result. The returned data is
                // handled by the literal-code cases in onProcessActivityResult.
                EBagOpenActivity.startActivityForResult(HomeActivity.this, personInfoEntity);
            }

            @Override
            protected void onOpenNpp(PersonInfoEntity personInfoEntity, EBagStatus status) {
                EBagNppActivity.startActivityForResult(HomeActivity.this, personInfoEntity, status);
            }

            @Override
            protected void onOpenBusiness(PersonInfoEntity personInfoEntity, EBagStatus status) {
                Intent intent = new Intent();
                intent.setClass(HomeActivity.this, EBagWebviewActivity.class);
                intent.putExtra("HOME_PAGE_HTML", getDiningUrl(status.getMobile(), personInfoEntity.getName(), status.getAgreementNo()));
                intent.putExtra("HOME_PAGE_TITLE", 1);
                startActivity(intent);
            }
        };
        router.start();
    }

    /**
     * The three values are URL-encoded and put into the route part after "#". For example a mobile
     * of "13800000000", a name with a space and an agreement "A1" become
     * phoneNumber=13800000000&custName=…%20…&agno=A1.
     */
    private String getDiningUrl(String mobile, String name, String agreementNo) {
        //"#"标识后面的url是路由地址，并非参数列表
        return MessageFormat.format(getString(R.string.core_http_url_canteen) + "/app-soft/index.html#/msite?phoneNumber={0}&custName={1}&agno={2}", encodeUrlParam(mobile), encodeUrlParam(name), encodeUrlParam(agreementNo));
    }

    private static String encodeUrlParam(String value) {
        // Null input returns null unchanged instead of throwing inside URLEncoder.
        if (value == null) {
            return null;
        }
        try {
            // URLEncoder produces form encoding, where a space becomes "+". The replace turns that
            // into %20, so "a b" becomes "a%20b". A literal plus was already encoded as %2B, so
            // the replace does not touch it.
            return URLEncoder.encode(value, "UTF-8").replace("+", "%20");
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is always supported by the platform, so this branch only satisfies the checked
            // exception and returns the raw value.
            return value;
        }
    }

    //获得亮度
    private int getLight(Activity activity) {
        // screenBrightness is a 0–1 fraction, or -1 when the window does not override the system
        // brightness. A value of 0.5 gives 127 after truncation, and -1 gives -255.
        WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
        float a = lp.screenBrightness * 255;
        return (int) a;
    }

    //设置亮度
    private void setLight(Activity activity, int i) {
        WindowManager.LayoutParams params = activity.getWindow().getAttributes();
        // The inverse of getLight: 127 gives about 0.498, and -255 gives -1 again, so a window
        // that had no override keeps none.
        params.screenBrightness = Float.valueOf(i)
                * (1f / 255f);
        activity.getWindow().setAttributes(params);
    }

    /**
     * 输入油区服务卡密码
     *
     * @param eventContent 跳转连接
     * @param personInfoEntity 用户对象，待用
     */
    private void showGridPwd(final String eventContent, final String title, final PersonInfoEntity personInfoEntity) {
        // The dialog is built once at 80% of the screen width, with a number-only six-cell
        // password view. Its listeners keep the eventContent, title and person passed on this
        // first call.
        if (dialogPassword == null) {
            dialogPassword = new Dialog(this, R.style.no_title_dialog_bg);
            dialogPassword.setCanceledOnTouchOutside(false);
            DisplayMetrics metrics = getResources().getDisplayMetrics();
            WindowManager.LayoutParams dialogParams = dialogPassword.getWindow().getAttributes();
            dialogParams.width = (int) (metrics.widthPixels * 0.8);
            dialogParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
            dialogParams.alpha = 1.0f;
            dialogParams.gravity = Gravity.CENTER;
            Window window = dialogPassword.getWindow();
            window.setAttributes(dialogParams);

            dialogPassword.setContentView(R.layout.view_dialog_verify_gridpwd);
            final GridPasswordView gridPasswordView = (GridPasswordView) dialogPassword.findViewById(R.id.gridPwdView);
            gridPasswordView.setPasswordType(PasswordType.NUMBER);
            gridPasswordView.setOnPasswordChangedListener(new GridPasswordView.OnPasswordChangedListener() {

                @Override
                public void onTextChanged(String psw) {
                    // The password is submitted automatically once six digits are typed. The
                    // dialog closes first, and then verification starts.
                    if (psw.length() == 6) {
                        dialogPassword.dismiss();
                        verifyPwdAndOpen(eventContent, title, personInfoEntity, psw);
                    }
                }

                @Override
                public void onInputFinish(String psw) {

                }
            });

            ImageView imageView = (ImageView) dialogPassword.findViewById(R.id.imageViewClose);
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialogPassword.dismiss();
                }
            });
            dialogPassword.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    // On dismiss the cells are cleared and the keyboard is hidden twice:
                    // immediately, and again 200 ms later.
                    hideInputMethod();
                    gridPasswordView.clearPassword();
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            hideInputMethod();
                        }
                    }, 200);
                }
            });
        }
        Window window = dialogPassword.getWindow();
        // Asks for the soft keyboard to be visible each time the dialog is shown, so typing can
        // start at once.
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        dialogPassword.show();
    }

    /**
     * 校验密码，通过后打开页面
     */
    private void verifyPwdAndOpen(final String eventContent, final String title, final PersonInfoEntity personInfoEntity, String pwd) {
        PersistentCookieStore cookieStore = new PersistentCookieStore(this);
        NRestAdapter nRestAdapter = new NRestAdapter(this, HttpHelper.loadBaseHttpUrl(this), InsuranceNetOperate.class)
                .setCookie(cookieStore);

        InsuranceNetOperate insuranceNetOperate = (InsuranceNetOperate) nRestAdapter.create();
        if (insuranceNetOperate == null) {
            return;
        }
        //显示加载状态
        if (loadingDialog != null && !loadingDialog.isShow()) {
            // The loading dialog is shown only if it is not already up. Both callbacks hide it the
            // same way.
            loadingDialog.showLoading(null);
        }
        // The six-digit password is RSA-encrypted by PasswordUtil before being sent with the
        // session cookies.
        insuranceNetOperate.verifyPwd(PasswordUtil.encryptByRSA(pwd), new NCallback<Boolean>(this, new TypeReference<Boolean>() {
        }) {
            @Override
            public void onSuccess(int statusCode, List<Header> headers, Boolean returnObj) {
                //隐藏加载状态
                if (loadingDialog != null && loadingDialog.isShow()) {
                    loadingDialog.hideLoading();
                }
                // Only an explicit true opens the page. A false or null answer shows the
                // wrong-password toast.
                if (returnObj != null && returnObj) {
                    AppSiWebViewActivity.startJ2CActivity(HomeActivity.this, eventContent, title, false);
                } else {
                    Toast.makeText(HomeActivity.this, "油区服务卡密码错误，请重试", Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onFailure(int statusCode, List<Header> headers, int errCode, String content, Throwable error) {
                // Transport or server failures use the same errCode window as the other calls: a
                // toast only for codes strictly between -10 and 10, and a log entry always.
                if (errCode > -10 && errCode < 10 && StrUtil.isNotEmpty(content)) {
                    Toast.makeText(HomeActivity.this, content, Toast.LENGTH_LONG).show();
                }
                LogUtil.e(HomeActivity.class.getSimpleName(), content);
                //隐藏加载状态
                if (loadingDialog != null && loadingDialog.isShow()) {
                    loadingDialog.hideLoading();
                }
            }
        });
    }
}
