/*
 * Home screen of the app: it lays out shortcut tiles, a server-fed ad carousel and a reminder
 * popup for logged-in, enterprise-authorized users. onCreate runs initView, initData and initEvent
 * in that order, then starts an update check. Both update callbacks lead to checkEntRemind, so the
 * reminder is requested only after the update step has resolved. Each onResume fetches banners
 * while bannerList is still empty and switches between two shortcut rows by login and enterprise
 * status. Exiting takes two back presses within two seconds.
 */
package com.neusoft.gopayyt.main;

import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.method.ScrollingMovementMethod;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.daimajia.slider.library.Indicators.PagerIndicator;
import com.daimajia.slider.library.SliderLayout;
import com.daimajia.slider.library.SliderTypes.BaseSliderView;
import com.daimajia.slider.library.SliderTypes.DefaultSliderView;
import com.fasterxml.jackson.core.type.TypeReference;
import com.neusoft.gopayyt.R;
import com.neusoft.gopayyt.base.http.HttpHelper;
import com.neusoft.gopayyt.base.net.NCallback;
import com.neusoft.gopayyt.base.net.NRestAdapter;
import com.neusoft.gopayyt.base.ui.DrugAlertDialog;
import com.neusoft.gopayyt.base.update.helper.UpdateHelper;
import com.neusoft.gopayyt.base.utils.BadgeUtil;
import com.neusoft.gopayyt.base.utils.DateUtil;
import com.neusoft.gopayyt.base.utils.LogUtil;
import com.neusoft.gopayyt.base.utils.StrUtil;
import com.neusoft.gopayyt.city.data.AreaEntity;
import com.neusoft.gopayyt.city.utils.CityUtils;
import com.neusoft.gopayyt.core.net.cookie.PersistentCookieStore;
import com.neusoft.gopayyt.core.ui.activity.v4.SiFragmentActivity;
import com.neusoft.gopayyt.enterprise.EntEntryActivity;
import com.neusoft.gopayyt.enterprise.data.CompanyRemind;
import com.neusoft.gopayyt.enterprise.net.EnterpriseNetOperate;
import com.neusoft.gopayyt.enterprise.util.EntUtil;
import com.neusoft.gopayyt.function.account.LoginAgent;
import com.neusoft.gopayyt.function.account.LoginManager;
import com.neusoft.gopayyt.function.account.LoginModel;
import com.neusoft.gopayyt.function.actionbar.SiActionBar;
import com.neusoft.gopayyt.function.main.ComBannerEntity;
import com.neusoft.gopayyt.hospital.HospitalListActivity;
import com.neusoft.gopayyt.law.LawListActivity;
import com.neusoft.gopayyt.org.NearByOrgMapActivity;
import com.neusoft.gopayyt.search.SearchActivity;
import com.neusoft.gopayyt.siquery.SiLossInfoActivity;
import com.neusoft.gopayyt.siquery.SiQueryActivity;
import com.neusoft.gopayyt.store.StoreListActivity;
import com.neusoft.gopayyt.tel.TelServiceActivity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import retrofit.client.Header;
import retrofit.http.POST;
import retrofit.http.Path;

public class MainActivity extends SiFragmentActivity {

	/**
	 * Rebuilt on every back press; kept in a field so the latest exit hint is reachable.
	 */
	private Toast toast;
	/**
	 * Set by the first back press and cleared by a delayed runnable 2000 ms later; while it is
	 * true, the next back press exits.
	 */
	private boolean doubleBackToExitPressedOnce = false;

	/** 变量 **/
	private LinearLayout layoutMain;
	private SliderLayout slider;
	/**
	 * linearLayoutShortcut and linearLayoutShortcut5 are alternatives; refreshEntEntry makes
	 * exactly one of them visible.
	 */
	private LinearLayout linearLayoutShortcut;
	private LinearLayout linearLayoutShortcut5;
	private TextView textViewSiQuery;
	private TextView textViewSiService;
	private TextView textViewLaw;
	private TextView textViewPhone;
	private RelativeLayout layoutSiQuery;
	private RelativeLayout layoutSiService;
	private RelativeLayout layoutLaw;
	private RelativeLayout layoutPhone;

	private RelativeLayout layoutEnt;

	private RelativeLayout layoutReg;
	private RelativeLayout layoutReport;

	private RelativeLayout layoutRegSvr;
	private RelativeLayout layoutShop;

	/**
	 * Ad container whose height is derived from screen width in initView; its background is
	 * removed once at least one banner slide is added.
	 */
	private RelativeLayout frameLayoutAd;

	/**
	 * Cached banner data shared by getBanner and updateAds; while non-empty, onResume skips the
	 * network fetch, and it stays empty after a failed or null response so the next resume
	 * retries.
	 */
	private List<ComBannerEntity> bannerList;
	/**
	 * One listener for every tile and tile label; it dispatches on the clicked view's id.
	 */
	private OnClickListener buttonOnClickListener;
	/**
	 * Static flag reflecting whether this activity is between onResume and onPause.
	 */
	public static boolean isForeground = false;
	public static final String SWITCH_ACTION = "MAINACTIVITY_SWITCH_ACTION";
	public static final String SWITCH_PAGE = "MAINACTIVITY_SWITCH_PAGE";
	public static final String ACTION_CLEAR_START = "MAINACTIVITY_ACTION_CLEAR_START";
	public static final int MAIN_TAB_FIRST = 0;
	public static final int MAIN_TAB_SORT = 1;
	public static final int MAIN_TAB_CHRONIC = 2;
	public static final int MAIN_TAB_CART = 3;
	public static final int MAIN_TAB_MY = 4;
	public static final int REQUEST_CODE_CAMERA = 0;
	public static final int REQUEST_CODE_DCIM = 1;
	public static final int REQUEST_CODE_CLIP_IMAGE = 2;

	/**
	 * Image options: a loading placeholder, an error image for empty URIs and failures, disk
	 * caching on, memory caching off.
	 */
	private DisplayImageOptions options = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.drawable.pic_ad_loading)
			.showImageForEmptyUri(R.drawable.pic_ad_error)
			.showImageOnFail(R.drawable.pic_ad_error).resetViewBeforeLoading(true)
			.cacheInMemory(false).cacheOnDisk(true).considerExifParams(true)
			.build();

	private DrugAlertDialog initCityDialog = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before initView, because initView looks up every view by id.
		setContentView(R.layout.activity_main);

		initView();
		initData();
		initEvent();

		// Runs last so the reminder chain it starts finds all views and the popup view already
		// created.
		checkPkgUpdate();

	}

	// 初始化组件
	@Override
	protected void initView() {

		layoutMain = (LinearLayout) findViewById(R.id.layoutMain);
		slider = (SliderLayout) findViewById(R.id.slider);
		linearLayoutShortcut = (LinearLayout) findViewById(R.id.linearLayoutShortcut);
		textViewSiQuery = (TextView) findViewById(R.id.textViewSiQuery);
		textViewSiService = (TextView) findViewById(R.id.textViewSiService);
		textViewLaw = (TextView) findViewById(R.id.textViewLaw);
		textViewPhone = (TextView) findViewById(R.id.textViewPhone);

		linearLayoutShortcut5 = (LinearLayout) findViewById(R.id.linearLayoutShortcut5);

		layoutSiQuery = (RelativeLayout) findViewById(R.id.layoutSiQuery);
		layoutSiService = (RelativeLayout) findViewById(R.id.layoutSiService);
		layoutLaw = (RelativeLayout) findViewById(R.id.layoutLaw);
		layoutPhone = (RelativeLayout) findViewById(R.id.layoutPhone);

		layoutEnt = (RelativeLayout) findViewById(R.id.layoutEnt);

		layoutReg = (RelativeLayout) findViewById(R.id.layoutReg);

		layoutReport = (RelativeLayout) findViewById(R.id.layoutReport);

		layoutRegSvr = (RelativeLayout) findViewById(R.id.layoutRegSvr);

		layoutShop = (RelativeLayout) findViewById(R.id.layoutShop);

		frameLayoutAd = (RelativeLayout) findViewById(R.id.frameLayoutAd);

		bannerList = new ArrayList<>();

		// 广告图
		WindowManager windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
		Point size = new Point();
		windowManager.getDefaultDisplay().getSize(size);

		ViewGroup.LayoutParams params = frameLayoutAd.getLayoutParams();
		// Keeps a 360:179 aspect ratio; the +1 covers the truncation of the int cast. For example,
		// a width of 1080 gives 1080 / 360 * 179 = 537, plus 1 = 538 px.
		params.height = (int) (((double) size.x / (double) 360) * 179) + 1;
		frameLayoutAd.setLayoutParams(params);

		slider.setPresetIndicator(SliderLayout.PresetIndicators.Right_Bottom);
		slider.setDuration(7000L);

		PagerIndicator pagerIndicator = (PagerIndicator) findViewById(R.id.custom_indicator);
		slider.setCustomIndicator(pagerIndicator);

		LayoutInflater layoutInflater = (LayoutInflater) this
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflated once with no parent and reused as the content of the reminder popup in
		// showRemind.
		popView = (RelativeLayout) layoutInflater.inflate(
				R.layout.view_ent_remind_popup, null);

	}

	// 初始化数据
	@Override
	protected void initData() {
		// The first listener opens the search screen and the second opens FragmentShellActivity.
		SiActionBar.getMainActionBar(this.getSupportActionBar(),
				new OnClickListener() {
					@Override
					public void onClick(View v) {

						Intent intent = new Intent();
						intent.setClass(MainActivity.this, SearchActivity.class);
						startActivity(intent);
					}
				}, new OnClickListener() {
					@Override
					public void onClick(View v) {

						Intent intent = new Intent();
						intent.setClass(MainActivity.this,
								FragmentShellActivity.class);
						startActivity(intent);
					}
				});
	}

	/**
	 * 事件响应
	 * */
	@Override
	protected void initEvent() {

		buttonOnClickListener = new OnClickListener() {
			@Override
			public void onClick(View v) {

				Intent intent = new Intent();

				// Each tile container and its label share a case, so tapping either leads to the
				// same screen.
				switch (v.getId()) {
				case R.id.layoutSiQuery:
				case R.id.textViewSiQuery:
					// Query screens are gated through LoginManager.run. The Intent is built inside
					// the agent's execute, not taken from the outer one, because it is started
					// only when that callback runs.
					LoginManager.run(MainActivity.this, new LoginAgent() {
						@Override
						public void execute() {
							Intent intent = new Intent();
							intent.setClass(MainActivity.this,
									SiQueryActivity.class);
							startActivity(intent);
						}
					});

					break;
				case R.id.layoutSiService:
				case R.id.textViewSiService:
					LoginManager.run(MainActivity.this, new LoginAgent() {
						@Override
						public void execute() {
							Intent intent = new Intent();
							intent.setClass(MainActivity.this,
									SiLossInfoActivity.class);
							startActivity(intent);
						}
					});

					break;
				case R.id.layoutLaw:
				case R.id.textViewLaw:

					intent.setClass(MainActivity.this, LawListActivity.class);
					startActivity(intent);
					break;
				case R.id.layoutPhone:
				case R.id.textViewPhone:
					intent.setClass(MainActivity.this, TelServiceActivity.class);
					startActivity(intent);

					break;

				case R.id.layoutEnt:

					intent.setClass(MainActivity.this, EntEntryActivity.class);
					startActivity(intent);
					break;
				case R.id.layoutReg:

					intent.setClass(MainActivity.this,
							HospitalListActivity.class);
					// The "from" extra tells HospitalListActivity which flow it serves: "REG"
					// here, "RPT" for reports. Only the report flow goes through LoginManager.
					intent.putExtra("from", "REG");
					intent.putExtra("title",
							getString(R.string.register_hospital_title));
					startActivity(intent);
					break;
				case R.id.layoutReport:
					LoginManager.run(MainActivity.this, new LoginAgent() {
						@Override
						public void execute() {
							Intent intent = new Intent();
							intent.setClass(MainActivity.this,
									HospitalListActivity.class);
							intent.putExtra("from", "RPT");
							intent.putExtra("title",
									getString(R.string.report_hospital_title));
							startActivity(intent);
						}
					});
					break;
				case R.id.layoutRegSvr:
					intent.setClass(MainActivity.this,
							NearByOrgMapActivity.class);
					// Opens the nearby-organization map with "HOS" as its "from" value.
					intent.putExtra("from", "HOS");
					startActivity(intent);
					break;
				case R.id.layoutShop:
					intent.setClass(MainActivity.this, StoreListActivity.class);
					startActivity(intent);
					break;
				}
			}
		};

		textViewSiQuery.setOnClickListener(buttonOnClickListener);
		textViewSiService.setOnClickListener(buttonOnClickListener);
		textViewLaw.setOnClickListener(buttonOnClickListener);
		textViewPhone.setOnClickListener(buttonOnClickListener);
		layoutSiQuery.setOnClickListener(buttonOnClickListener);
		layoutSiService.setOnClickListener(buttonOnClickListener);
		layoutLaw.setOnClickListener(buttonOnClickListener);
		layoutPhone.setOnClickListener(buttonOnClickListener);
		layoutEnt.setOnClickListener(buttonOnClickListener);
		layoutReg.setOnClickListener(buttonOnClickListener);
		layoutReport.setOnClickListener(buttonOnClickListener);
		layoutRegSvr.setOnClickListener(buttonOnClickListener);
		layoutShop.setOnClickListener(buttonOnClickListener);
		// 写死城市
		AreaEntity shenyang = new AreaEntity();
		shenyang.setCode("211199");
		shenyang.setName("辽河油田");
		CityUtils.saveCity(this, shenyang);

		// 程序进入时，消除图标角标提示
		BadgeUtil.resetBadgeCount(this, R.drawable.ico_red_circle);

	}

	@Override
	protected void onResume() {
		// Set before super.onResume so the flag is already true during the rest of the resume.
		isForeground = true;
		super.onResume();

		// Runs on every resume, so a login or enterprise status changed on another screen is
		// reflected when the user returns here.
		getBanner();
		refreshEntEntry();
	}

	@Override
	protected void onPause() {
		isForeground = false;
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {

		// On the second press within the window, it broadcasts the exit action, clears the image
		// memory cache and then lets the default back handling finish the activity.
		if (doubleBackToExitPressedOnce) {
			Intent intent = new Intent();
			intent.setAction("SIMOBILE_EXIT_ACTION");
			ImageLoader.getInstance().clearMemoryCache();
			sendBroadcast(intent);

			super.onBackPressed();
		}

		// The toast is created on every press but shown only when the flag was still false, that
		// is, on the first press.
		this.toast = Toast.makeText(this, this.getResources()
				.getString(R.string.action_exit), Toast.LENGTH_LONG);

		if (!doubleBackToExitPressedOnce) {
			toast.show();
		}

		this.doubleBackToExitPressedOnce = true;

		// Each press posts its own reset, so the two-second window is counted from the press that
		// set the flag.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {

				doubleBackToExitPressedOnce = false;
			}
		}, 2000);
	}

	/**
	 * 检查app是否有新版本
	 */
	private void checkPkgUpdate() {
		UpdateHelper updateHelper = new UpdateHelper(this);
		// Whether the user is already on the latest version or dismisses the update prompt, the
		// flow continues to the enterprise reminder.
		updateHelper.setCallback(new UpdateHelper.IUpdateCallback() {
			@Override
			public void onUptoLatest() {
				checkEntRemind();
			}

			@Override
			public void onDismissUpdate() {
				checkEntRemind();
			}
		});
		updateHelper.checkUpdate();
	}

	private void getBanner() {
		// Cycling is stopped before any fetch so the carousel does not advance while its slides
		// may be replaced.
		slider.stopAutoCycle();
		// When banners are already cached, nothing is fetched and the existing slides are kept.
		if (bannerList != null && bannerList.size() > 0) {
		} else {
			// 获取广告
			FetchUnify fetchUnify = new NRestAdapter<FetchUnify>(this,
					HttpHelper.loadBaseHttpUrl(this), FetchUnify.class)
					.create();
			// create() can return null; in that case the banner request is skipped.
			if (fetchUnify == null)
				return;
			// Long.parseLong throws if the saved city id is not numeric, which is why initEvent
			// stores a digits-only code.
			fetchUnify.getBanner(
					Long.parseLong(CityUtils.getCityId(MainActivity.this)),
					new NCallback<List<ComBannerEntity>>(
							MainActivity.this,
							new TypeReference<List<ComBannerEntity>>() {
							}) {
						@Override
						public void onSuccess(int statusCode,
								List<Header> headers,
								List<ComBannerEntity> banners) {
							// The list is cleared before filling. A null response leaves it empty,
							// so the next onResume fetches again.
							bannerList.clear();
							if (banners != null)
								bannerList.addAll(banners);
							updateAds();
						}

						@Override
						public void onFailure(int statusCode,
								List<Header> headers, int errorCode,
								String message, Throwable error) {
							// A toast is shown only for error codes from -9 to 9 that carry a
							// non-empty message; every failure is logged.
							if (errorCode > -10 && errorCode < 10
									&& StrUtil.isNotEmpty(message))
								Toast.makeText(MainActivity.this, message,
										Toast.LENGTH_LONG).show();
							LogUtil.e(MainActivity.class, message);
							// Still called on failure so that any banners already in the list are
							// rendered; with an empty list it changes nothing visible.
							updateAds();
						}
					});
		}
	}

	/**
	 * 获取广告
	 */
	public interface FetchUnify {
		/**
		 * POST request with the city id placed in the URL path; the response is parsed into a list
		 * of ComBannerEntity through the TypeReference in the callback.
		 */
		@POST("/banner/v1.0/list/{cityid}.action")
		void getBanner(@Path("cityid") Long cityId,
				NCallback<List<ComBannerEntity>> callback);
	}

	private void updateAds() {

		// Adds one slide per banner; existing slides are not removed here.
		int iAdsCount = bannerList.size();

		slider.stopAutoCycle();
		for (int i = 0; i < iAdsCount; i++) {
			// Declared final so each slide's click listener captures its own banner.
			final ComBannerEntity banner = bannerList.get(i);

			DefaultSliderView sliderView = new DefaultSliderView(this);
			sliderView.image(banner.getImageUrl());
			sliderView.setScaleType(BaseSliderView.ScaleType.Fit);
			sliderView
					.setOnSliderClickListener(new BaseSliderView.OnSliderClickListener() {
						@Override
						public void onSliderClick(BaseSliderView slider) {
							Intent i = new Intent();
							// AdContentActivity receives the detail URL and title of the tapped
							// banner.
							i.putExtra("AdContentUrl", banner.getDetailUrl());
							i.putExtra("title", banner.getTitle());
							i.setClass(MainActivity.this,
									AdContentActivity.class);
							startActivity(i);
						}
					});
			slider.addSlider(sliderView);
		}
		// With zero banners the placeholder background stays and cycling is not started.
		if (iAdsCount != 0) {
			frameLayoutAd.setBackgroundResource(0);
			slider.setCurrentPosition(0); // 设置到当前页
			// The first advance comes after 8000 ms, then one every 8000 ms; the true flag lets
			// cycling resume after the user touches the slider.
			slider.startAutoCycle(8000, 8000, true);
		}
	}

	@Override
	protected void onStop() {
		// Stops the carousel timer while the activity is not visible; getBanner or updateAds
		// handle it again after resume.
		slider.stopAutoCycle();
		super.onStop();
	}

	private void refreshEntEntry() {

		// Same condition as checkEntRemind: enterprise-authorized users see linearLayoutShortcut5,
		// everyone else sees linearLayoutShortcut.
		if (LoginModel.hasLogin()
				&& LoginModel.Instance(this).getExtInfo().isEntAuth()) {

			linearLayoutShortcut.setVisibility(View.GONE);
			linearLayoutShortcut5.setVisibility(View.VISIBLE);

		} else {
			linearLayoutShortcut.setVisibility(View.VISIBLE);
			linearLayoutShortcut5.setVisibility(View.GONE);
		}
	}

	/**
	 * 检查提示
	 */
	private void checkEntRemind() {

		if (LoginModel.hasLogin()
				&& LoginModel.Instance(this).getExtInfo().isEntAuth()) {

			// The persistent cookie store is attached so the reminder request carries the stored
			// session cookies.
			PersistentCookieStore cookie = new PersistentCookieStore(this);
			EnterpriseNetOperate enterpriseNetOperate = new NRestAdapter<EnterpriseNetOperate>(
					this, HttpHelper.loadBaseHttpUrl(this),
					EnterpriseNetOperate.class).setCookie(cookie).create();
			if (enterpriseNetOperate == null)
				return;

			enterpriseNetOperate
					.getRemind(new NCallback<List<CompanyRemind>>(this,
							new TypeReference<List<CompanyRemind>>() {
							}) {
						@Override
						public void onSuccess(int statusCode,
								List<Header> headers,
								List<CompanyRemind> reminds) {

							// An empty or null reminder list shows nothing and saves no date.
							if (reminds != null && !reminds.isEmpty()) {

								String lastRemindDate = EntUtil
										.getLastRemind(MainActivity.this);
								String currDate = DateUtil
										.getCurrentDate("yyyyMM");

								// The popup is shown at most once per calendar month: currDate is
								// a six-digit year-month string. If the saved value equals it,
								// nothing is shown; a missing value or a different month shows the
								// popup.
								if (lastRemindDate == null ||
										!currDate.equals(lastRemindDate)) {

									showRemind(reminds);

									// Saved right after showing, so later calls in the same month
									// return without a popup.
									EntUtil.saveLastRemind(MainActivity.this,
											currDate);
								}
							}
						}

						@Override
						public void onFailure(int statusCode,
								List<Header> headers, int errorCode,
								String message, Throwable error) {
							LogUtil.e(MainActivity.class, message);
						}
					});
		}
	}

	/**
	 * popView is created in initView. popupWindowEntRemind is built lazily by showRemind. lp holds
	 * the window attributes used to dim and restore the screen.
	 */
	private RelativeLayout popView;
	private PopupWindow popupWindowEntRemind;
	private LayoutParams lp;

	/**
	 * 显示提示
	 */
	private void showRemind(List<CompanyRemind> reminds) {

		// The popup and its text are built only on the first call, so the text comes from the
		// reminds of that first call.
		if (popupWindowEntRemind == null) {
			popupWindowEntRemind = new PopupWindow(popView);
			popupWindowEntRemind
					.setWidth(caculateScreenWidth() * 4 / 5);
			popupWindowEntRemind.setHeight(LayoutParams.WRAP_CONTENT);
			popupWindowEntRemind.update();
			popupWindowEntRemind
					.setBackgroundDrawable(new ColorDrawable(0));
			popupWindowEntRemind.setOutsideTouchable(false);
			popupWindowEntRemind.setAnimationStyle(R.style.PopupAnimation);
			popupWindowEntRemind.setFocusable(true); // 可获得焦点
			// Touches outside the popup are consumed. Together with setOutsideTouchable(false),
			// this stops the popup from being dismissed by tapping outside, leaving the okay
			// button to close it.
			popupWindowEntRemind.setTouchInterceptor(new OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
						return true;
					}
					return false;
				}
			});
			popupWindowEntRemind
					.setOnDismissListener(new OnDismissListener() {
						@Override
						public void onDismiss() {
							// Restores full window opacity. lp is assigned just before the popup
							// is shown, so it is set by the time the popup is dismissed.
							lp.alpha = 1f;
							getWindow().setAttributes(lp);
						}
					});

			TextView textViewNote = (TextView) popView
					.findViewById(R.id.textViewNote);
			textViewNote.setMovementMethod(ScrollingMovementMethod
					.getInstance());

			StringBuilder sbContent = new StringBuilder();
			// Joins the reminders with a blank line between entries and none after the last; for
			// three reminders that makes two separators.
			for (int i = 0; i < reminds.size(); i++) {
				sbContent.append(reminds.get(i).getRemind());
				if (i < reminds.size() - 1)
					sbContent.append("\n\n");
			}

			textViewNote.setText(sbContent.toString());

			View okayButton = popView.findViewById(R.id.buttonOkay);
			okayButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {

					popupWindowEntRemind.dismiss();
				}
			});
		}

		// Prevents showing the popup twice while it is already on screen.
		if (popupWindowEntRemind != null
				&& !popupWindowEntRemind.isShowing()) {
			lp = getWindow().getAttributes();
			// Dims the activity window to 30% opacity behind the popup; the dismiss listener sets
			// it back to 1.
			lp.alpha = 0.3f;
			getWindow().setAttributes(lp);
			popupWindowEntRemind.showAtLocation(layoutMain, Gravity.CENTER, 0,
					0);
		}

	}

	// 计算屏幕宽度
	private int caculateScreenWidth() {

		Rect frame = new Rect();
		this.getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
		// The visible frame's right edge is used as the width; it equals the width when the frame
		// starts at x = 0.
		return frame.right;
	}

}
