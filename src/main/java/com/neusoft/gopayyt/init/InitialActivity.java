/*
 * Runs the launch screen. Consent to the privacy policy, stored in the init preferences, gates
 * everything; the runtime permission check comes next, and only then do initView, initData and
 * initEvent run, in that order. initData fetches a city-specific splash advert and fades it in,
 * while initEvent schedules message 300 on MyHandler, whose arrival opens HomeActivity and
 * finishes this screen. Each sender removes any pending 300 before sending, so at most one is
 * queued at a time. The static firstInstall flag, read in onCreate, picks the wait length.
 */
package com.neusoft.gopayyt.init;

import android.Manifest;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.fasterxml.jackson.core.type.TypeReference;
import com.neusoft.gopayyt.R;
import com.neusoft.gopayyt.base.http.HttpHelper;
import com.neusoft.gopayyt.base.lbs.base.BaseLocation;
import com.neusoft.gopayyt.base.lbs.base.LocationResultListener;
import com.neusoft.gopayyt.base.lbs.bd.NBDLocation;
import com.neusoft.gopayyt.base.lbs.data.LocationData;
import com.neusoft.gopayyt.base.net.NCallback;
import com.neusoft.gopayyt.base.net.NRestAdapter;
import com.neusoft.gopayyt.base.ui.PrivacyPolicyDialog;
import com.neusoft.gopayyt.base.utils.BadgeUtil;
import com.neusoft.gopayyt.base.utils.LogUtil;
import com.neusoft.gopayyt.base.utils.PermissionUtils;
import com.neusoft.gopayyt.base.utils.StrUtil;
import com.neusoft.gopayyt.city.utils.CityUtils;
import com.neusoft.gopayyt.core.helper.AppGlobalHelper;
import com.neusoft.gopayyt.core.ui.activity.SiActivity;
import com.neusoft.gopayyt.function.account.LoginModel;
import com.neusoft.gopayyt.home.HomeActivity;
import com.neusoft.gopayyt.store.promotion.PromotionNetOperate;
import com.neusoft.gopayyt.store.promotion.data.ECSplashScreenEntity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.umeng.commonsdk.UMConfigure;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

import retrofit.client.Header;

public class InitialActivity extends SiActivity {
	private int allTime = 3;
	private ImageView imageViewFlash;
	private Timer timer;
	private TimerTask timerTask;
	private Message msg;
	private BaseLocation location;
	private MyHandler handler;
	private Bitmap loadedFlashBitmap;
	/**
	 * Splash images skip the memory cache and are kept on disk only; EXIF orientation is applied
	 * when they are decoded.
	 */
	private DisplayImageOptions options = new DisplayImageOptions.Builder()
			.cacheInMemory(false)
			.cacheOnDisk(true)
			.considerExifParams(true)
			.build();  // 设置图片以如何的编码方式显示

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// Code 16 is the one init passes to checkPermissionArray. A full grant runs the same three
		// setup steps as init; any refusal closes the screen.
		switch (requestCode) {
			case 16:
				if (PermissionUtils.verifyPermissions(grantResults)) {
					// Permission Granted
					initView();
					initData();
					initEvent();
				} else {
					// Permission Denied
					Toast.makeText(InitialActivity.this, "程序无权访问必要权限，请在手机设置的应用权限管理中将所需权限开启后再试", Toast.LENGTH_LONG).show();
					finish();
				}
				break;
			default:
				super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}
	}

	@Override
	public void onBackPressed() {
		// 启动页屏蔽返回键
	}

	private static boolean firstInstall;
	/**
	 * Delays in milliseconds before message 300 is sent: 4000 for returning users, 1500 for a
	 * first install or when the server returns no advert.
	 */
	private static final int AD_DISPLAY_TIME = 4000;
	private static final int NO_DISPLAY_TIME = 1500;
	private String[] permissionArray = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,
			Manifest.permission.CAMERA,
			Manifest.permission.READ_PHONE_STATE};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_initial);

		firstInstall = AppGlobalHelper.isFirstInstall(this);
		copyFirstPref();

		handler = new MyHandler(InitialActivity.this);
		// An empty PRIVACY_POLICY_FLAG, which is also what an absent key returns, means consent
		// was never given. In that case the dialog is shown and init waits for the accept button.
		SharedPreferences privacySettings = getSharedPreferences("init", 0);
		String privacyFlag = privacySettings.getString("PRIVACY_POLICY_FLAG", "");
		if (StrUtil.isEmpty(privacyFlag)) {
			showPrivacyPolicyDialog();
		} else {
			init();
		}
	}

	private void init() {
		// Below Android 6.0 no runtime check is made, so setup runs straight away.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
			// When this returns false, only a toast is shown here; setup then depends on the
			// answer that onRequestPermissionsResult handles under the same code 16.
			if (PermissionUtils.checkPermissionArray(this, permissionArray, 16)) {
				// All Permissions Granted
				initView();
				initData();
				initEvent();
			} else {
				// Permission Denied
				Toast.makeText(InitialActivity.this, "程序无权访问必要权限，请在手机设置的应用权限管理中将所需权限开启后再试", Toast.LENGTH_LONG).show();
			}
		} else {
			// All Permissions Granted
			initView();
			initData();
			initEvent();
		}
	}

	private void showPrivacyPolicyDialog() {
		PrivacyPolicyDialog dialog = new PrivacyPolicyDialog.Builder(this)
				.setButton(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						// Writing "1" makes the flag non-empty, so later launches skip the dialog.
						// commit finishes before UMConfigure and init run.
						SharedPreferences settings = getSharedPreferences("init", 0);
						SharedPreferences.Editor editor = settings.edit();
						editor.putString("PRIVACY_POLICY_FLAG", "1");
						editor.commit();
						UMConfigure.init(InitialActivity.this, 1, "");
						init();
					}
				}, new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						Intent i = new Intent();
						// Declining broadcasts SIMOBILE_EXIT_ACTION, drops cached images from
						// memory and closes the screen without saving the flag, so the dialog
						// appears again on the next launch.
						i.setAction("SIMOBILE_EXIT_ACTION");
						ImageLoader.getInstance().clearMemoryCache();
						sendBroadcast(i);
						finish();
					}
				}).create();
		dialog.show();
		// The size comes from the visible frame. For example, a right edge of 1080 and a bottom of
		// 1920 give 1080*9/10 = 972 by 1920*2/3 = 1280.
		dialog.setWidthAndHeight(caculateScreenWidth() * 9 / 10, caculateScreenHeight() * 2 / 3);
	}

	private int caculateScreenWidth() {
		Rect outRect = new Rect();  //获得窗体的可视区域

		// The visible display frame leaves out areas covered by system decorations such as the
		// status bar. Its right edge is returned as the width.
		this.getWindow().getDecorView().getWindowVisibleDisplayFrame(outRect);

		int right = outRect.right;
		return right;
	}

	private int caculateScreenHeight() {
		Rect outRect = new Rect();  //获得窗体的可视区域
		this.getWindow().getDecorView().getWindowVisibleDisplayFrame(outRect);

		int bottom =  outRect.bottom;
		return bottom;
	}

	@Override
	protected void initView() {
		imageViewFlash = (ImageView) this.findViewById(R.id.imageViewFlash);
	}

	@Override
	protected void initData() {
		// 加载闪屏页
		loadFlashPage();

		// 刷新登陆信息
		LoginModel.Instance(getApplicationContext()).refreshLoginForStart();

		// 初始化消息推送
		LoginModel.Instance(getApplicationContext()).initMsgPush();
	}

	@Override
	protected void initEvent() {
		startApp();
	}

	private void startApp() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					Thread.sleep(100);
				} catch (InterruptedException e) {
					LogUtil.e(InitialActivity.class
							.getSimpleName(), e.getMessage());
				}

				new Handler().post(new Runnable() {
					@Override
					public void run() {
						// Any earlier 300 is removed first, so only the delay chosen here is
						// pending: 1500 ms on a first install, 4000 ms otherwise.
						msg = handler.obtainMessage();
						msg.what = 300;
						handler.removeMessages(300);
						if (firstInstall) {
							//第一次安装的统一进入HOME页面
							handler.sendMessageDelayed(msg, NO_DISPLAY_TIME);
						} else {
							//非第一次安装进入主页面
							handler.sendMessageDelayed(msg, AD_DISPLAY_TIME);
						}
					}
				});
			}
		}).run();
	}

	/**
	 * The only exit that the handler takes: it opens HomeActivity and finishes, which leads to
	 * onDestroy and clear.
	 */
	private void turnToNextPage() {
		Intent intent = new Intent();
		intent.setClass(InitialActivity.this, HomeActivity.class);
		InitialActivity.this.startActivity(intent);
		finish();
	}

	private void turnToWelcome() {
		Intent intent = new Intent();
		intent.setClass(InitialActivity.this, WelcomeActivity.class);
		InitialActivity.this.startActivity(intent);
		finish();
	}

	private void coveredServerSettings() {
		HttpHelper.saveBaseHttpUrl(this, "");
		HttpHelper.saveStoreHttpUrl(this, "");
		HttpHelper.savePassportHttpUrl(this, "");
		HttpHelper.saveImageHttpUrl(this, "");
	}

	public static final String EXIST = "exist";
	@Override
	protected void onNewIntent(Intent intent2) {
		super.onNewIntent(intent2);
		// A relaunch intent carrying EXIST set to true finishes this screen; a missing extra
		// defaults to false.
		if (intent2 != null) {
			boolean exist = intent2.getBooleanExtra(EXIST, false);
			if (exist) {
				Log.e("InitialActivity", "程序崩溃，需要重新运行");
				finish();
			}
		}
	}

	@Override
	protected void onDestroy() {
		// Runs on every destroy, whichever path closed the screen. clear then releases the bitmap
		// and timer before the framework teardown.
		AppGlobalHelper.setFirstInstall(this);
		clear();
		super.onDestroy();
	}

	public static final String PREF_INIT_LOCATION = "pref_init_location";
	/**
	 * 定位到当前位置
	 */
	private void initLocation() {
		// The stored city is cleared first, so a failed fix or a success with null data leaves
		// null rather than an older city.
		AppGlobalHelper.setSharePref(InitialActivity.this, PREF_INIT_LOCATION,null);

		location = new NBDLocation(this, new LocationResultListener() {

			@Override
			public void onLocationSuccess(LocationData data) {
				if(data != null){
					AppGlobalHelper.setSharePref(InitialActivity.this, PREF_INIT_LOCATION, data.getCity());
				}
				// Both outcomes stop the location client.
				location.finishLocation();
			}

			@Override
			public void onLocationFailed() {
				location.finishLocation();
			}

		});
		location.initLocation();
		location.configLocation(false, -1, -1);
		location.startLocation();
	}

	private void loadFlashPage() {
		String cityId = CityUtils.getCityId(this);
		// With no city, no advert request is made, and leaving the screen depends only on the
		// message startApp schedules.
		if (StrUtil.isEmpty(cityId))
			return;

		PromotionNetOperate client = (PromotionNetOperate) new NRestAdapter<PromotionNetOperate>(
				this, HttpHelper.loadBaseHttpUrl(this), PromotionNetOperate.class)
				.setTimeout(3).create();
		if (client == null)
			return;

		//通过接口获取闪屏页广告(集合)
		client.getAdImageList(cityId, new NCallback<List<ECSplashScreenEntity>>(this,
				new TypeReference<List<ECSplashScreenEntity>>() {}) {

			@Override
			public void onSuccess(int statusCode, List<Header> headers, List<ECSplashScreenEntity> entities) {
				if (entities != null && !entities.isEmpty()) {
					Random random = new Random();
					// nextInt(size) returns 0 to size-1; for example, 3 adverts give 0, 1 or 2.
					// The range check that follows therefore leaves the index unchanged.
					int index = random.nextInt(entities.size());
					index = (0 <= index && index <= entities.size() - 1) ? index : 0;
					ECSplashScreenEntity entity = entities.get(index);
					loadFlashImage(entity.getImageUrl());
				} else {
					// No advert: after 1500 ms any pending 300, such as startApp's 4000 ms one, is
					// removed and a fresh one is sent at once.
					new Handler().postDelayed(new Runnable() {

						@Override
						public void run() {
							msg = handler.obtainMessage();
							msg.what = 300;
							handler.removeMessages(300);
							handler.sendMessage(msg);
						}
					}, NO_DISPLAY_TIME);
				}
			}

			@Override
			public void onFailure(int statusCode, List<Header> headers, int errorCode, String content, Throwable error) {
				LogUtil.e(InitialActivity.class, content);
				// The bundled default background fades in, but no message is sent here, so leaving
				// the screen waits for startApp's message. Alpha is zeroed before the view becomes
				// visible, so the image never shows at full opacity ahead of the 500 ms fade.
				imageViewFlash.setImageResource(R.drawable.initial_activity_bg_default);

				imageViewFlash.setAlpha(0.0f);
				imageViewFlash.setVisibility(View.VISIBLE);
				imageViewFlash.animate().alpha(1.0f).setDuration(500).setListener(null);

			}
		});
	}

	/**
	 * 加载闪屏页广告
	 *
	 * @param url
	 */
	private void loadFlashImage(String url) {
		// The listener is built with identifier 0, so the identifier check below passes. Only a
		// null bitmap stops the display.
		ImageLoader.getInstance().loadImage(url, options, new HardRefSimpleImageLoadingListener(0) {
			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
				// 必须保证是通过URL获取的闪屏，然后进行后续操作
				if (loadedImage == null)
					return;
				if (identifier != 0)
					return;

				// Remembered so that clear recycles only this downloaded bitmap, never the
				// resource drawable set by the failure path.
				loadedFlashBitmap = loadedImage;
				imageViewFlash.setImageBitmap(loadedImage);

				imageViewFlash.setAlpha(0.0f);
				imageViewFlash.setVisibility(View.VISIBLE);
				imageViewFlash.animate().alpha(1.0f).setDuration(500).setListener(null);

				timer = new Timer();
				timerTask = new TimerTask() {
					// Counts down from allTime once a second. With 3, the ticks carry 3, 2, 1 and
					// 0; after the last one i is -1, so the task cancels itself.
					int i = allTime;

					public void run() {
						Message message = new Message();
						message.what = i--;
						if (i < 0) { // 倒计时结束

							this.cancel(); // 取消该任务
						}
					}
				};
				timer.schedule(timerTask, 0, 1000);
			}
		});
	}

	/**
	 * An ImageLoadingListener with empty callbacks that also stores an integer identifier, so a
	 * subclass overrides only the callbacks it needs.
	 */
	public class HardRefSimpleImageLoadingListener implements ImageLoadingListener {
		public int identifier;
		public HardRefSimpleImageLoadingListener() { }

		public HardRefSimpleImageLoadingListener(int identifier) {
			this.identifier = identifier;
		}


		@Override
		public void onLoadingStarted(String imageUri, View view) {
		}

		@Override
		public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
		}

		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
		}

		@Override
		public void onLoadingCancelled(String imageUri, View view) {
		}
	}

	private void copyFirstPref() {
		if (firstInstall) {
			// Only on a first install is SCRAWL_TAG_CHRONIC reset to 0; other launches keep the
			// stored value.
			AppGlobalHelper.setSharePref(this, "SCRAWL_TAG_CHRONIC", 0);
		}
	}

	private void clear() {
		if (imageViewFlash != null && imageViewFlash.getDrawable() != null) {
			// The view is cleared before recycling, so it cannot draw a recycled bitmap. The
			// bitmap is recycled only when it is the downloaded splash image.
			BitmapDrawable bitmapDrawable = (BitmapDrawable) imageViewFlash
					.getDrawable();
			Bitmap bitmap = bitmapDrawable.getBitmap();
			imageViewFlash.setImageDrawable(null);
			if (bitmap != null && bitmap == loadedFlashBitmap && !bitmap.isRecycled()) {
				bitmap.recycle();
			}
		}
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		if (timerTask != null) {
			timerTask.cancel();
			timerTask = null;
		}
	}

	private class MyHandler extends Handler {
		// WeakReference to the outer class's instance.
		private WeakReference<InitialActivity> mOuter;
		public MyHandler(InitialActivity activity) {
			mOuter = new WeakReference<InitialActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {

			InitialActivity outer = mOuter.get();
			if (outer != null) {
				if (msg.what == 300) {
					if (firstInstall) {
						//第一次安装的统一进入HOME页面
						outer.turnToNextPage();
					} else {
						//非第一次安装进入主页面
						outer.turnToNextPage();
					}
				}
			} else {
				// Once the activity has been collected, any queued messages with the same code are
				// dropped.
				removeMessages(msg.what);
			}
		}
	}

	@Override
	protected void onPause() {
		JPushInterface.onPause(this);
		super.onPause();
	}

	@Override
	protected void onResume() {
		// JPush receives the pause and resume lifecycle calls. Each resume also resets the
		// launcher badge count, passing the red-circle drawable.
		JPushInterface.onResume(this);
		super.onResume();
		BadgeUtil.resetBadgeCount(getApplicationContext(),
				R.drawable.ico_red_circle);
	}
}
