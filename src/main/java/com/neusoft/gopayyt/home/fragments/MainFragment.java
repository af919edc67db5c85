/*
 * Runs the home screen: it inflates the layout, finds and configures the views, builds the app
 * menu pager and the multimedia grid in background tasks, and asks the hosting HomeActivity to
 * load page data, configuration and news. The host activity must be a HomeActivity, because almost
 * every path casts getActivity() to it. Loaded data comes in through the public methods initMain,
 * initNews, initMenus and showReadmeByVersion, which rebuild the banner slider, the unread badge,
 * the news ticker and the notice panel. Pull-to-refresh repeats the loads. A Timer thread posts to
 * a main-thread Handler every two seconds to rotate the news. A scroll listener fades the toolbar
 * in as the banner scrolls away.
 */
package com.neusoft.gopayyt.home.fragments;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.aspsine.swipetoloadlayout.OnRefreshListener;
import com.aspsine.swipetoloadlayout.SwipeToLoadLayout;
import com.daimajia.slider.library.Indicators.PagerIndicator;
import com.daimajia.slider.library.SliderLayout;
import com.daimajia.slider.library.SliderTypes.BaseSliderView;
import com.daimajia.slider.library.SliderTypes.DefaultSliderView;
import com.david.gradientuilibrary.GradientIconView;
import com.david.gradientuilibrary.GradientTextView;
import com.fasterxml.jackson.core.type.TypeReference;
import com.neusoft.gopayyt.R;
import com.neusoft.gopayyt.base.http.HttpHelper;
import com.neusoft.gopayyt.base.net.NCallback;
import com.neusoft.gopayyt.base.net.NRestAdapter;
import com.neusoft.gopayyt.base.ui.ObservableScrollView;
import com.neusoft.gopayyt.base.utils.LogUtil;
import com.neusoft.gopayyt.base.utils.StrUtil;
import com.neusoft.gopayyt.city.utils.CityUtils;
import com.neusoft.gopayyt.core.ui.activity.v4.SiHomeFragment;
import com.neusoft.gopayyt.core.ui.view.AutoScrollTextView;
import com.neusoft.gopayyt.core.ui.view.swipetoload.header.TwitterRefreshHeaderView;
import com.neusoft.gopayyt.function.account.LoginAgent;
import com.neusoft.gopayyt.function.account.LoginManager;
import com.neusoft.gopayyt.function.account.LoginModel;
import com.neusoft.gopayyt.function.main.ComBannerEntity;
import com.neusoft.gopayyt.home.HomeActivity;
import com.neusoft.gopayyt.home.SiNewsActivity;
import com.neusoft.gopayyt.home.adapter.HomeEntryGridViewAdapter;
import com.neusoft.gopayyt.home.adapter.HomeMenuGridViewAdapter;
import com.neusoft.gopayyt.home.adapter.HomeMenuViewPagerAdapter;
import com.neusoft.gopayyt.home.data.ComEbDynamicEntity;
import com.neusoft.gopayyt.home.data.GetComNoticeResponse;
import com.neusoft.gopayyt.home.data.HomePageResponseDto;
import com.neusoft.gopayyt.home.data.MainEntryModel;
import com.neusoft.gopayyt.home.utils.ServiceUtil;
import com.neusoft.gopayyt.jtcweb.subs.activity.AppSiWebViewActivity;
import com.neusoft.gopayyt.main.AdContentActivity;
import com.neusoft.gopayyt.message.MessageCategoryListActivity;
import com.neusoft.gopayyt.orderscan.ScannerActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import retrofit.client.Header;

/**
 * 首页主页面
 */
public class MainFragment extends SiHomeFragment {

    private SwipeToLoadLayout swipeLoadView; // 下拉刷新
    private TwitterRefreshHeaderView twitterRefreshHeaderView; // 下拉刷新Header

    private ObservableScrollView observableScrollView; // ScrollView气泡页面

    /**
     * Reused across refreshes: initMain clears it and refills it from the response, and the slider
     * is rebuilt from it.
     */
    private List<ComBannerEntity> bannerList = new ArrayList<ComBannerEntity>();
    private SliderLayout slider; // 广告轮播控件
    private PagerIndicator sliderIndicator; // 导航指示器

    private LinearLayout menuIndicator; // 导航栏
    /**
     * Set as ceil(entries / menuPageSize) on the background thread of MainInitAsyncTask and read
     * in its onPostExecute to decide how many GridView pages and indicator dots to create.
     */
    private int menuPageCount; // 应用导航栏分页数量
    /**
     * Holds clones of the host's entry list, padded with empty MainEntryModel items, so the
     * padding never touches the host's own list.
     */
    private List<MainEntryModel> menuModelList; // 应用列表数据项
    private ViewPager viewPagerMenu; // 分页
    private List<GridView> menuGridViewList; // 分页导航中的表格列表
    /**
     * Each menu page is given this many entries; HomeMenuGridViewAdapter receives the page index
     * and this size to pick its slice of menuModelList.
     */
    private final int menuPageSize = 8;  // 导航栏：页面迭代的数量
    /**
     * Index of the indicator dot that is currently blue; onPageSelected uses it to turn that dot
     * grey before it highlights the new one.
     */
    private int menuPageCurrentPageIndex = 0; // 导航栏：当前页码

    private RelativeLayout frameLayoutAd; // 广告背景
    private ImageView imageViewBannerBg; // 广告图片

    private ViewFlipper viewFlipperNews; // 消息轮播
    private RelativeLayout layoutHeaderIns; // 服务头
    private List<MainEntryModel> insEntryList; // 服务列表项
    private List<GridView> insGridViewList; // 服务表格控件
    private ViewPager viewPagerIns; // 服务分页控件
    private final int insPageSize = 2; // 保险两排
    private LinearLayout layoutNews; // 新闻轮播Layout

    private RelativeLayout layoutHeaderMulti; // 多媒体头
    private List<MainEntryModel> multiEntryList; // 多媒体列表项
    private List<GridView> multiGridViewList; // 多媒体表格控件
    private ViewPager viewPagerMulti; // 多媒体分页控件
    private final int multiPageSize = 2; // 多媒体两排
    private ImageView imageViewMultiSearch; // 多媒体处 - 搜索点击跳转

    /**
     * Cache of every function entry for the current city. It starts empty and is filled on the
     * first banner click that carries a short function id.
     */
    private List<MainEntryModel> totalEntryList; // 首页所有页面功能集合

    private View mView;
    private LayoutInflater inflater;

    /**
     * Scroll distance over which the toolbar goes from transparent to opaque. It stays 0 until the
     * slider has been laid out once.
     */
    private int moveHeight; // 滑动距离

    private Toolbar toolbar;
    private GradientIconView toolbarHomeMsg; // 消息
    private GradientIconView toolbarHomeScan; // 扫一扫
    /**
     * Shown only when a user is logged in and the page response reports more than zero unread
     * messages.
     */
    private ImageView toolbarMsgBadge; // 未读消息数量

    private AutoScrollTextView textViewReadme; // 阅毕
    private ImageView imageViewReadme; // 阅毕关闭图片
    private RelativeLayout layoutReadme; // 阅毕Layout

    /**
     * Android recreates fragments through a public no-argument constructor, so one must exist.
     */
    public MainFragment() {

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The order matters: initView finds the views and sets the inflater, initData starts tasks
        // whose onPostExecute uses that inflater, and initEvent attaches listeners to views found
        // in initView.
        mView = inflater.inflate(R.layout.fragment_home_main, container, false);

        initView();

        initData();

        initEvent();

        // Marks the views as ready. The flag is declared outside this class.
        isInit = true;
        // Forces a page-data load (true) through whichever host method fits the login state, so
        // the first screen shows banners and the badge without waiting for a refresh.
        if (!LoginModel.hasLogin()) {
            ((HomeActivity) getActivity()).loadHomeDatasWithoutLogin(true);
        } else {
            ((HomeActivity) getActivity()).loadHomeDatas(true);
        }

        // The Handler is built on the main thread here, so the configuration and news loads run
        // there after a 300 ms delay, behind the page-data request.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // 加载配置项
                ((HomeActivity) getActivity()).loadDefaultFunc();
                // 加载消息
                ((HomeActivity) getActivity()).loadNews();
            }
        }, 300);

        // 开启自动轮播
        isLoad = true;
        if (slider != null) {
            slider.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Per the slider library, the first slide change comes after 8 s, then one
                    // every 8 s, and cycling resumes on its own after the user touches it. The 100
                    // ms post waits until the slider is attached.
                    slider.startAutoCycle(8000, 8000, true);
                }
            }, 100);
        }

        return mView;
    }

    @Override
    protected void initView() {
        // Every view that later code touches is looked up here once. The fields stay null until
        // onCreateView runs, which is why several callbacks check for null.
        swipeLoadView = mView.findViewById(R.id.swipeLoadView);
        twitterRefreshHeaderView = (TwitterRefreshHeaderView) mView.findViewById(R.id.swipe_refresh_header);

        observableScrollView = (ObservableScrollView) mView.findViewById(R.id.swipe_target);

        slider = (SliderLayout) mView.findViewById(R.id.slider);
        sliderIndicator = (PagerIndicator) mView.findViewById(R.id.slider_indicator);

        menuIndicator = (LinearLayout) mView.findViewById(R.id.menu_indicator);
        viewPagerMenu = (ViewPager) mView.findViewById(R.id.viewPagerMenu);

        frameLayoutAd = (RelativeLayout) mView.findViewById(R.id.frameLayoutAd);
        imageViewBannerBg = (ImageView) mView.findViewById(R.id.imageViewBannerBg);

        layoutHeaderIns = (RelativeLayout) mView.findViewById(R.id.layoutHeaderIns);
        viewPagerIns = (ViewPager) mView.findViewById(R.id.viewPagerIns);
        layoutNews = (LinearLayout) mView.findViewById(R.id.layoutNews);
        viewFlipperNews = (ViewFlipper) mView.findViewById(R.id.viewFlipperNews);

        layoutHeaderMulti = (RelativeLayout) mView.findViewById(R.id.layoutHeaderMulti);
        viewPagerMulti = (ViewPager) mView.findViewById(R.id.viewPagerMulti);
        imageViewMultiSearch = (ImageView) mView.findViewById(R.id.imageViewMultiSearch);

        toolbar = (Toolbar) mView.findViewById(R.id.toolbar);
        toolbarHomeMsg = (GradientIconView) mView.findViewById(R.id.toolbarHomeMsg);
        toolbarHomeScan = (GradientIconView) mView.findViewById(R.id.toolbarHomeScan);
        toolbarMsgBadge = (ImageView) mView.findViewById(R.id.toolbarMsgBadge);

        layoutReadme = (RelativeLayout) mView.findViewById(R.id.layoutReadme);
        imageViewReadme = (ImageView) mView.findViewById(R.id.imageViewReadme);
        textViewReadme = (AutoScrollTextView) mView.findViewById(R.id.textViewReadme);

        // The async tasks inflate their GridViews with this inflater in onPostExecute, so it must
        // be set before initData starts them.
        inflater = LayoutInflater.from(getActivity());

        // 广告设置
        slider.setPresetIndicator(SliderLayout.PresetIndicators.Right_Bottom);
        slider.setDuration(7000);
        // Swaps the slider's built-in indicator for the PagerIndicator from the layout.
        slider.setCustomIndicator(sliderIndicator);

        // 设置刷新
        swipeLoadView.setLoadMoreEnabled(false);
        // Only pull-to-refresh is active; no load-more footer is used.
        swipeLoadView.setRefreshEnabled(true);

        // Called last because it needs toolbar, slider, observableScrollView and
        // twitterRefreshHeaderView, all found above.
        initToolbarListener();
    }

    @Override
    protected void initData() {
        // Starts empty so the first banner click with a function id triggers the full-entry fetch
        // in loadServiceTotalFuncDoById.
        totalEntryList = new ArrayList<MainEntryModel>();
        initMenus(); // 加载应用栏
        initHolderMulti(); // 加载多媒体
    }

    /**
     * 更新广告轮播与未读消息标识，并结束下拉刷新
     */
    public void initMain(HomePageResponseDto dto, boolean isRefresh) {
        // A null dto shows the static banner background and hides the badge. When isRefresh is
        // false the banners are left alone and only the badge is updated. In every case the
        // refresh spinner is stopped at the end.
        if (dto != null) {
            if (isRefresh) {
                bannerList.clear();
                bannerList.addAll(dto.getBannerList());
                if (bannerList != null && bannerList.size() > 0) {
                    if (imageViewBannerBg != null) {
                        imageViewBannerBg.setVisibility(View.GONE);
                    }
                    // Cycling is stopped and the old slides are removed first, so a refresh
                    // replaces the slides instead of adding to them.
                    slider.stopAutoCycle();
                    slider.removeAllSliders();
                    for (final ComBannerEntity comBannerEntity : bannerList) {
                        DefaultSliderView textSliderView = new DefaultSliderView(getActivity());
                        textSliderView.setOnImageLoadListener(new BaseSliderView.ImageLoadListener() {
                            @Override
                            public void onStart(BaseSliderView target) {
                                // Shows a loading placeholder while the banner image downloads.
                                target.image(R.drawable.pic_ad_loading);
                            }

                            @Override
                            public void onEnd(boolean result, BaseSliderView target) {

                            }
                        });
                        textSliderView
                                .image(comBannerEntity.getImageUrl())
                                .setScaleType(BaseSliderView.ScaleType.Fit);
                        textSliderView.setOnSliderClickListener(new BaseSliderView.OnSliderClickListener() {
                            @Override
                            public void onSliderClick(BaseSliderView slider) {
                                // The detail value picks the action. An empty value does nothing.
                                // A value of up to 4 characters, such as "1009", is treated as a
                                // function id and run through the entry cache. Anything longer,
                                // such as a web address, opens AdContentActivity with the address
                                // and the title as extras.
                                if (StrUtil.isEmpty(comBannerEntity.getDetailUrl())) {
                                    return;
                                } else if (comBannerEntity.getDetailUrl().length() <= 4) {
                                    loadServiceTotalFuncDoById(comBannerEntity.getDetailUrl());
                                } else {
                                    Intent intent = new Intent();
                                    intent.putExtra("AdContentUrl", comBannerEntity.getDetailUrl());
                                    intent.putExtra("title", comBannerEntity.getTitle());
                                    intent.setClass(getActivity(), AdContentActivity.class);
                                    startActivity(intent);
                                }
                            }
                        });
                        // Slides with no image or a failed download fall back to the default home
                        // banner.
                        textSliderView.empty(R.drawable.banner_home);
                        textSliderView.error(R.drawable.banner_home);
                        slider.addSlider(textSliderView);
                    }
                    // Cycling stays stopped when there is only one banner. With two or more, it
                    // restarts after 1 s so the new slides are in place first.
                    slider.stopAutoCycle();
                    if (bannerList.size() > 1) {
                        slider.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (slider != null) {
                                    slider.startAutoCycle(8000, 8000, true);
                                }
                            }
                        }, 1000);
                    }
                }
            }

            if (toolbarMsgBadge != null) {
                if (LoginModel.hasLogin()) {
                    // Anonymous users never see the badge, even if the response reports unread
                    // messages.
                    toolbarMsgBadge.setVisibility(dto.getUnReadMsgCnt() > 0 ? View.VISIBLE : View.GONE);
                } else {
                    toolbarMsgBadge.setVisibility(View.GONE);
                }
            }
        } else {
            if (imageViewBannerBg != null) {
                imageViewBannerBg.setVisibility(View.VISIBLE);
            }
            if (toolbarMsgBadge != null) {
                toolbarMsgBadge.setVisibility(View.GONE);
            }
        }

        if (swipeLoadView != null) {
            swipeLoadView.setRefreshing(false);
        }
    }

    @Override
    @SuppressLint("HandlerLeak")
    protected void initEvent() {
        swipeLoadView.setOnRefreshListener(new OnRefreshListener() {

            @Override
            public void onRefresh() {
                // Repeats the start-up loads without the 300 ms delay. The menu and multimedia
                // grids are rebuilt only when their data or their grids are missing or empty, so a
                // normal refresh leaves them alone.
                if (!LoginModel.hasLogin()) {
                    ((HomeActivity) getActivity()).loadHomeDatasWithoutLogin(true);
                } else {
                    ((HomeActivity) getActivity()).loadHomeDatas(true);
                }
                // 加载配置项
                ((HomeActivity) getActivity()).loadDefaultFunc();
                // 加载消息
                ((HomeActivity) getActivity()).loadNews();
                // 加载应用
                if (menuModelList == null || menuModelList.isEmpty() || menuGridViewList == null || menuGridViewList.isEmpty()) {
                    initMenus();
                }
                // 加载多媒体
                if (multiEntryList == null || multiEntryList.isEmpty() || multiGridViewList == null || multiGridViewList.isEmpty()) {
                    initHolderMulti();
                }
            }
        });

        // 消息
        toolbarHomeMsg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The message list is opened from inside a LoginAgent passed to LoginManager.run,
                // so what happens when no one is logged in is decided by LoginManager.
                LoginManager.run(getActivity(), new LoginAgent() {
                    @Override
                    public void execute() {
                        Intent intent = new Intent();
                        intent.setClass(getActivity(), MessageCategoryListActivity.class);
                        getActivity().startActivity(intent);
                    }
                });
            }
        });
        // 扫一扫
        toolbarHomeScan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LoginManager.run(getActivity(), new LoginAgent() {
                    @Override
                    public void execute() {
                        Intent intent = new Intent();
                        intent.setClass(getActivity(), ScannerActivity.class);
                        // Started from the activity with request code 11, so the scan result goes
                        // to the activity's onActivityResult, not to this fragment.
                        getActivity().startActivityForResult(intent, 11);
                    }
                });
            }
        });

        // 新闻
        layoutNews.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(getActivity(), SiNewsActivity.class);
                getActivity().startActivity(intent);
            }
        });

        // Created on the main thread so that the what == 1 messages sent from the Timer thread in
        // initNews run moveNext on the UI thread. It must exist before onResume calls initNews,
        // which holds because onCreateView runs initEvent first.
        handlerNews = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 1) {
                    moveNext();
                }
            }
        };

        // 多媒体 - 搜索点击
        imageViewMultiSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens a web view with the base address from HttpHelper plus a fixed page path,
                // titled "搜索".
                AppSiWebViewActivity.startJ2CActivity(getActivity(), HttpHelper.loadCmclHttpUrl(getActivity()) + "/hudong/view/zonghelan.html", "搜索", false);
            }
        });
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // This can be called before onCreateView, so each view is null-checked. Hiding the page
        // also pauses the slider and clears any refresh spinner still running.
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            if (slider != null) {
                slider.startAutoCycle(8000, 8000, true);
            }
        } else {
            if (slider != null) {
                slider.stopAutoCycle();
            }
            if (swipeLoadView != null) {
                swipeLoadView.setRefreshing(false);
            }
        }
    }

    @Override
    public void onPause() {
        // A cancelled Timer cannot schedule again, so both references are set to null. initNews
        // only builds a new timer when both are null, so the ticker restarts on the next onResume.
        if (timerNews != null) {
            timerNews.cancel();
            timerNews = null;
        }
        if (timerTaskNews != null) {
            timerTaskNews.cancel();
            timerTaskNews = null;
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        // Page data is reloaded without forcing (false), and only for logged-in users. initNews
        // then restarts the news rotation that onPause stopped.
        if (LoginModel.hasLogin()) {
            ((HomeActivity) getActivity()).loadHomeDatas(false);
        }

        // 加载消息
        initNews();

        super.onResume();
    }

    /**
     * 懒加载方法,也就是第一次显示加载数据
     */
    @Override
    protected void lazyLoad() {

        // 验证登录，加载消息数
        if (LoginModel.hasLogin()) {
            ((HomeActivity) getActivity()).loadHomeDatas(false);
        } else {
            ((HomeActivity) getActivity()).loadHomeDatasWithoutLogin(false);
        }

        // 加载配置项
        ((HomeActivity) getActivity()).loadDefaultFunc();
        // 加载消息
        ((HomeActivity) getActivity()).loadNews();
    }

    /**
     * 初始化应用
     */
    public void initMenus() {
        // A null or empty list from the host leaves the current menu pages as they are. Otherwise
        // the pager and the indicator dots are cleared before the task runs, so dots from an
        // earlier build do not pile up.
        List<MainEntryModel> menuList = ((HomeActivity) getActivity()).getDiyEntryList();
        if (menuList != null && menuList.size() > 0) {

            if (viewPagerMenu != null) {
                viewPagerMenu.removeAllViews();
            }
            if (menuIndicator != null) {
                menuIndicator.removeAllViews();
            }
            MainInitAsyncTask task = new MainInitAsyncTask();
            task.execute(menuList);
        }
    }

    /**
     * 初始化服务集合
     */
    private void initHolderIns() {
        // Clears the services pager and rebuilds its single grid page in MainInitAsyncTaskIns.
        if (viewPagerIns != null) {
            viewPagerIns.removeAllViews();
        }

        new MainInitAsyncTaskIns().execute();
    }

    /**
     * 初始化多媒体集合
     */
    private void initHolderMulti() {
        // Clears the multimedia pager and rebuilds its single grid page in MainInitAsyncTaskMulti.
        if (viewPagerMulti != null) {
            viewPagerMulti.removeAllViews();
        }

        MainInitAsyncTaskMulti task = new MainInitAsyncTaskMulti();
        task.execute();
    }


    /**
     * 初始化消息
     */
    private Timer timerNews;
    /**
     * Timer and task are kept together; both are created in initNews and cancelled and cleared in
     * onPause.
     */
    private TimerTask timerTaskNews;
    private Handler handlerNews;
    /**
     * Index of the last news item shown. setView advances it by two on each tick.
     */
    private int currNewsPos; // 当前新闻显示的索引项

    public void initNews() {
        // An empty news list hides the ticker section and leaves any running timer untouched.
        if (((HomeActivity) getActivity()).getNewsList().isEmpty()) {
            layoutNews.setVisibility(View.GONE);
            return;
        } else {
            layoutNews.setVisibility(View.VISIBLE);
        }

        // The both-null check keeps repeated calls, one on each onResume, from stacking several
        // timers.
        if (timerNews == null && timerTaskNews == null) {
            currNewsPos = 0; // 首次

            timerNews = new Timer();
            timerTaskNews = new TimerTask() {
                @Override
                public void run() {
                    Message msg = Message.obtain();
                    msg.what = 1;
                    handlerNews.sendMessage(msg);
                }
            };

            // The first tick fires at once and later ticks every 2000 ms on the Timer's own
            // thread, which is why it only sends a message to handlerNews.
            timerNews.schedule(timerTaskNews, 0, 2000);
        }
    }

    /**
     * 轮播消息
     */
    private void moveNext() {
        // setView appends the next two-line item before showNext animates to it with the slide-up
        // in and out animations.
        setView(currNewsPos);
        viewFlipperNews.setInAnimation(getActivity(), R.anim.push_bottom_in5);
        viewFlipperNews.setOutAnimation(getActivity(), R.anim.push_top_out5);
        viewFlipperNews.showNext();
    }

    /**
     * Each item shows the two news titles that follow currNewsPos, wrapping to 0 past the end.
     * With 5 news and currNewsPos 0, the item shows indexes 1 and 2 and stores 2; the next shows 3
     * and 4; the one after shows 0 and 1. With a single news item, both lines show index 0.
     */
    private void setView(int currId) {
        List<ComEbDynamicEntity> newsList = ((HomeActivity) getActivity()).getNewsList();
        // A fresh item view is inflated on every tick. The pruning below keeps the flipper from
        // growing without bound.
        View parent = getLayoutInflater().inflate(R.layout.view_home_news_item, null);

        TextView textViewContent1 = (TextView) parent.findViewById(R.id.textViewContent1);
        currId = currId + 1;
        if (currId > (newsList.size() - 1)) {
            currId = 0;
        }
        textViewContent1.setText(newsList.get(currId).getTitle());

        TextView textViewContent2 = (TextView) parent.findViewById(R.id.textViewContent2);
        currId = currId + 1;
        if (currId > (newsList.size() - 1)) {
            currId = 0;
        }
        textViewContent2.setText(newsList.get(currId).getTitle());

        // Once the flipper holds more than two children, the oldest is removed before the new one
        // is added, which keeps the child count at three.
        if (viewFlipperNews.getChildCount() > 2) {
            viewFlipperNews.removeViewAt(0);
        }
        viewFlipperNews.addView(parent, viewFlipperNews.getChildCount());

        currNewsPos = currId;
    }

    // 显示阅毕面板
    public void showReadmeByVersion(final GetComNoticeResponse response) {
        // new Handler() binds to the calling thread's Looper, so this must be called from a thread
        // that has one, normally the main thread. The panel is shown 300 ms later.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                showReadme(response);
            }
        }, 300);
    }

    private void showReadme(final GetComNoticeResponse response) {
        // init must get the WindowManager before startScroll. The listeners are set again on every
        // call, replacing the ones bound to an earlier response.
        layoutReadme.setVisibility(View.VISIBLE);
        textViewReadme.setText(response.getContent());

        textViewReadme.init(getActivity().getWindowManager());
        textViewReadme.startScroll();

        imageViewReadme.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing stops the scrolling before hiding the panel, so the text does not keep
                // animating while invisible.
                textViewReadme.stopScroll();
                layoutReadme.setVisibility(View.GONE);
            }
        });

        // 阅毕点击
        textViewReadme.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A notice with a detail address opens it in AdContentActivity. Either way, the
                // panel then stops scrolling and hides.
                if (StrUtil.isNotEmpty(response.getDetailUrl())) {
                    Intent intent = new Intent();
                    intent.putExtra("AdContentUrl", response.getDetailUrl());
                    intent.putExtra("title", response.getTitle());
                    intent.setClass(getActivity(), AdContentActivity.class);
                    startActivity(intent);
                }

                textViewReadme.stopScroll();
                layoutReadme.setVisibility(View.GONE);
            }
        });
    }

    @SuppressLint("StaticFieldLeak")
    class MainInitAsyncTaskIns extends AsyncTask<Void, Integer, Void> {
        @Override
        protected Void doInBackground(Void... params) {
            publishProgress(0);
            insEntryList = new ArrayList<MainEntryModel>();

            insEntryList.add(new MainEntryModel(getActivity(), getString(R.string.main_entry_drug), getString(R.string.main_entry_drug_desp), "1009", getString(R.string.main_title_ins), "11", "1", 1));
            insEntryList.add(new MainEntryModel(getActivity(), getString(R.string.main_entry_shop), getString(R.string.main_entry_shop_desp), "1010", getString(R.string.main_title_ins), "", "1", 2));
            insEntryList.add(new MainEntryModel(getActivity(), getString(R.string.main_entry_fruit), getString(R.string.main_entry_fruit_desp), "1011", getString(R.string.main_title_ins), "", "", 3));
            insEntryList.add(new MainEntryModel(getActivity(), getString(R.string.main_entry_market), getString(R.string.main_entry_market_desp), "1012", getString(R.string.main_title_ins), "", "", 4));

            {
                // 不足完整一行时以空项补齐
                int result = insEntryList.size() % 2;
                if (result > 0) {
                    for (int i = 0; i < result; i++) {
                        MainEntryModel entry = new MainEntryModel();
                        insEntryList.add(entry);
                    }
                }
            }

            publishProgress(100);
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            insGridViewList = new ArrayList<GridView>();
            // Inflated with the pager as parent for layout params but not attached (false); the
            // pager adapter attaches it.
            GridView gridView = (GridView) inflater.inflate(R.layout.view_home_entry_gridview, viewPagerIns, false);

            gridView.setAdapter(new HomeEntryGridViewAdapter(getActivity(), insEntryList, false));
            gridView.setOverScrollMode(View.OVER_SCROLL_NEVER);
            insGridViewList.add(gridView);

            viewPagerIns.setAdapter(new HomeMenuViewPagerAdapter(insGridViewList));
        }
    }

    @SuppressLint("StaticFieldLeak")
    class MainInitAsyncTaskMulti extends AsyncTask<Void, Integer, Void> {
        @Override
        protected Void doInBackground(Void... params) {
            publishProgress(0);
            multiEntryList = new ArrayList<MainEntryModel>();

            multiEntryList.add(new MainEntryModel(getActivity(), getString(R.string.main_entry_guide), getString(R.string.main_entry_guide_desp), "1005", getString(R.string.main_title_multi), getString(R.string.core_http_url_web_interact) + "/person/view/hudong/view/guides.html", "3y", 4));
            multiEntryList.add(new MainEntryModel(getActivity(), getString(R.string.accinfo_notice), "通知广而告之", "1002", getString(R.string.main_title_multi), getString(R.string.core_http_url_web_interact) + "/person/view/hudong/view/informations.html", "3y", 3));
            multiEntryList.add(new MainEntryModel(getActivity(), getString(R.string.main_entry_law), getString(R.string.main_entry_law_desp), "1006", getString(R.string.main_title_multi), getString(R.string.core_http_url_web_interact) + "/person/view/hudong/view/laws_regulations.html", "3y", 5));
            multiEntryList.add(new MainEntryModel(getActivity(), getString(R.string.main_entry_focus), getString(R.string.main_entry_focus_desp), "1007", getString(R.string.main_title_multi), getString(R.string.core_http_url_web_interact) + "/person/view/hudong/view/livelihood_hot.html", "3y", 6));

            {
                // 不足完整一行时以空项补齐
                int result = multiEntryList.size() % 2;
                if (result > 0) {
                    for (int i = 0; i < result; i++) {
                        MainEntryModel entry = new MainEntryModel();
                        multiEntryList.add(entry);
                    }
                }
            }

            publishProgress(100);
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            multiGridViewList = new ArrayList<GridView>();
            GridView gridView = (GridView) inflater.inflate(R.layout.view_home_entry_gridview, viewPagerMulti, false);

            // Unlike the services grid, this adapter is built with the two-argument constructor.
            gridView.setAdapter(new HomeEntryGridViewAdapter(getActivity(), multiEntryList));
            gridView.setOverScrollMode(View.OVER_SCROLL_NEVER);
            multiGridViewList.add(gridView);

            viewPagerMulti.setAdapter(new HomeMenuViewPagerAdapter(multiGridViewList));
        }
    }

    @SuppressLint("StaticFieldLeak")
    class MainInitAsyncTask extends AsyncTask<List<MainEntryModel>, Integer, Void> {
        @Override
        protected Void doInBackground(List<MainEntryModel>... params) {
            publishProgress(0);
            menuModelList = new ArrayList<MainEntryModel>();
            menuModelList.clear();

            int count = params[0].size();
            for (int i = 0; i < count; i++) {
                // Each entry is cloned, so padding and later edits never reach the host's list.
                menuModelList.add((MainEntryModel) params[0].get(i).clone());
            }

            // The page count is computed from the unpadded size. For example, 10 entries give
            // ceil(10 / 8) = 2 pages and 8 entries give 1.
            menuPageCount = (int) Math.ceil(menuModelList.size() * 1.0 / menuPageSize);
            int result = 0;

            // 若总项不足一行，则补足一行
            if (menuModelList.size() <= 4) {
                result = 4 - menuModelList.size();
            } else {
                result = menuModelList.size() % (menuPageCount * menuPageSize);
            }

            // 以空项补齐
            if (result > 0) {
                for (int i = 0; i < result; i++) {
                    MainEntryModel entry = new MainEntryModel();
                    menuModelList.add(entry);
                }
            }

            publishProgress(100);
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            menuGridViewList = new ArrayList<GridView>();
            // Every page's adapter gets the whole list plus its own page index, and slices out its
            // entries itself. Dots are inflated only when there is more than one page.
            for (int i = 0; i < menuPageCount; i++) {
                GridView gridView = (GridView) inflater.inflate(R.layout.view_home_menu_gridview, viewPagerMenu, false);

                gridView.setAdapter(new HomeMenuGridViewAdapter(getActivity(), menuModelList, i, menuPageSize));
                menuGridViewList.add(gridView);

                if (menuPageCount > 1) {
                    View view = inflater.inflate(R.layout.view_home_menu_indicator, null);
                    menuIndicator.addView(view);
                }
            }

            {
                // The pager's height is one item height when the padded list has at most 4
                // entries, otherwise two item heights, so a one-row menu does not leave an empty
                // second row.
                ViewGroup.LayoutParams layoutParams = viewPagerMenu.getLayoutParams();
                // 总项小于一行，单排即可
                if (menuModelList.size() <= 4) {
                    layoutParams.height = (int) getResources().getDimension(R.dimen.main_menu_item_height);
                } else {
                    layoutParams.height = (int) ((getResources().getDimension(R.dimen.main_menu_item_height) * 2));
                }
                viewPagerMenu.setLayoutParams(layoutParams);
            }

            viewPagerMenu.setAdapter(new HomeMenuViewPagerAdapter(menuGridViewList));

            // With more than one dot, the first dot starts blue. The listener moves the blue dot
            // to each selected page and greys the one stored in menuPageCurrentPageIndex.
            if (menuIndicator.getChildCount() > 1) {
                menuIndicator.setVisibility(View.VISIBLE);
                View view = menuIndicator.getChildAt(0);
                View imageView = view.findViewById(R.id.imageView);
                imageView.setBackgroundResource(R.drawable.ico_circle_blue);

                viewPagerMenu.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                    @Override
                    public void onPageScrollStateChanged(int state) {
                    }

                    @Override
                    public void onPageScrolled(int position, float positionOffset,
                                               int positionOffsetPixels) {
                    }

                    @Override
                    public void onPageSelected(int position) {
                        View viewPre = menuIndicator.getChildAt(menuPageCurrentPageIndex);
                        if (viewPre != null) {
                            viewPre.findViewById(R.id.imageView)
                                    .setBackgroundResource(R.drawable.ico_circle_gray);
                        }

                        View view = menuIndicator.getChildAt(position);
                        if (view != null) {
                            view.findViewById(R.id.imageView)
                                    .setBackgroundResource(R.drawable.ico_circle_blue);
                        }

                        menuPageCurrentPageIndex = position;
                    }
                });
            } else {
                // A single page needs no indicator, so the dot row is hidden.
                menuIndicator.setVisibility(View.GONE);
            }
        }
    }

    /**
     * 根据滑动距离设置toolbar透明度渐变
     */
    private void initToolbarListener() {
        // Without a toolbar there is nothing to fade, so no scroll listener is installed.
        if (toolbar == null) {
            return;
        }

        // The refresh header is given the toolbar view.
        twitterRefreshHeaderView.setTitleView(toolbar);

        final RelativeLayout layoutLine = (RelativeLayout) toolbar.findViewById(R.id.layoutLine);
        final GradientTextView textViewTitle = (GradientTextView) toolbar.findViewById(R.id.textViewTitle);
        final GradientIconView imageViewMsg = (GradientIconView) toolbar.findViewById(R.id.toolbarHomeMsg);
        final GradientIconView imageViewScan = (GradientIconView) toolbar.findViewById(R.id.toolbarHomeScan);

        // Heights are only known after layout, so moveHeight is computed in a global-layout
        // callback that removes itself, running once. For example, a 600 px slider and a 150 px
        // toolbar give 600 - 150 - 50 = 400.
        slider.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @SuppressWarnings("deprecation")
            @Override
            public void onGlobalLayout() {
                slider.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                moveHeight = slider.getHeight() - toolbar.getHeight() - 50;

                observableScrollView.setScrollViewListener(new ObservableScrollView.ScrollViewListener() {

                    @Override
                    public void onScrollChanged(ObservableScrollView scrollView, int x,
                                                int y, int oldx, int oldy) {
                        // Three bands of scroll position. At y <= 0 the toolbar, its divider line,
                        // the title and the icons are fully transparent. Between 0 and moveHeight,
                        // alpha is y / moveHeight; for example, y = 100 with moveHeight 400 gives
                        // 0.25 and a background alpha of 63. Past moveHeight everything is opaque:
                        // white background and a 221-grey line.
                        if (y <= 0) {   //设置标题的背景颜色
                            toolbar.setVisibility(View.VISIBLE);
                            toolbar.setBackgroundColor(Color.argb(0, 255, 255, 255));
                            layoutLine.setBackgroundColor(Color.argb(0, 221, 221, 221));

                            textViewTitle.setTextViewAlpha(0);
                            imageViewMsg.setIconAlpha(0);
                            imageViewScan.setIconAlpha(0);
                        } else if (y > 0 && y <= moveHeight) { //滑动距离小于banner图的高度时，设置背景和字体颜色颜色透明度渐变
                            toolbar.setVisibility(View.VISIBLE);
                            float scale = (float) y / moveHeight;
                            toolbar.setBackgroundColor(Color.argb((int) (scale * 255), 255, 255, 255));
                            layoutLine.setBackgroundColor(Color.argb((int) (scale * 255), 221, 221, 221));

                            textViewTitle.setTextViewAlpha(scale);
                            imageViewMsg.setIconAlpha(scale);
                            imageViewScan.setIconAlpha(scale);

                        } else {    //滑动到banner下面设置普通颜色
                            toolbar.setVisibility(View.VISIBLE);
                            toolbar.setBackgroundColor(Color.argb(255, 255, 255, 255));
                            layoutLine.setBackgroundColor(Color.argb(255, 221, 221, 221));

                            textViewTitle.setTextViewAlpha(1);
                            imageViewMsg.setIconAlpha(1);
                            imageViewScan.setIconAlpha(1);
                        }
                    }
                });
            }
        });
    }

    /**
     * Runs the function whose id came from a banner click. When the cache is empty, the full entry
     * list for the current city is fetched first and the function runs in the success callback. A
     * failed request is only logged, so the click does nothing. A null service adapter returns
     * without doing anything.
     */
    private void loadServiceTotalFuncDoById(String funcId) {
        if (totalEntryList == null || totalEntryList.size() <= 0) {
            HomeActivity.HomeDataFetchUnify homeDataFetchUnify = new NRestAdapter<HomeActivity.HomeDataFetchUnify>(getActivity(),
                    HttpHelper.loadBaseHttpUrl(getActivity()),
                    HomeActivity.HomeDataFetchUnify.class).create();
            if (homeDataFetchUnify == null) {
                return;
            }

            homeDataFetchUnify.getAllEntryList(CityUtils.getCityId(getActivity()), new NCallback<List<MainEntryModel>>(getActivity(), new TypeReference<List<MainEntryModel>>() {
            }) {
                @Override
                public void onSuccess(int statusCode, List<Header> headers, List<MainEntryModel> response) {
                    if (response != null) {
                        // The response is converted by ServiceUtil before it replaces the cache
                        // contents, so later lookups see the converted entries.
                        ServiceUtil.serviceConvert(response);
                        totalEntryList.clear();
                        totalEntryList.addAll(response);
                        doServerFuncById(funcId);
                    }
                }

                @Override
                public void onFailure(int statusCode, List<Header> headers, int errorCode, String errorMsg, Throwable e) {
                    LogUtil.e(ServiceFragment.class.getSimpleName(), errorMsg);
                }
            });
        } else {
            doServerFuncById(funcId);
        }
    }

    /**
     * Does a linear search for the first entry whose id equals the given id and hands its event
     * type, content and title to the host's executeFunc. An id with no match does nothing.
     */
    private void doServerFuncById(String id) {
        for (MainEntryModel model : totalEntryList) {
            if (id.equals(model.getId())) {
                ((HomeActivity) getActivity()).executeFunc(model.getEventType(), model.getEventContent(), model.getTitle());
                return;
            }
        }
    }
}
