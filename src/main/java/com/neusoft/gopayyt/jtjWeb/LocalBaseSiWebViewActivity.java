/*
 * Shows a web page in a TenWebView and links it with native code in both directions. The launching
 * intent supplies the URL, the title and whether to show the action bar. onCreate builds the
 * action bar, adds a progress bar, applies the web settings and a token cookie, loads the URL and
 * then registers the "Native.*" handlers that page scripts call. The back arrow and the hardware
 * back key both run goBackDoFunction, which the page switches among three strategies and which
 * stays null until it does. Upload requests from the page open a one-photo picker, and the waiting
 * callback is answered in onActivityResult or, failing that, cleared with null in onResume.
 */
package com.neusoft.gopayyt.jtjWeb;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.github.lzyzsd.jsbridge.BridgeHandler;
import com.github.lzyzsd.jsbridge.CallBackFunction;
import com.github.lzyzsd.jsbridge.DefaultHandler;
import com.neusoft.gopayyt.R;
import com.neusoft.si.base.core.utils.JsonUtil;
import com.neusoft.si.base.core.utils.LogUtil;
import com.neusoft.si.base.core.utils.StrUtil;
import com.neusoft.si.base.ui.activity.SiActivity;
import com.neusoft.si.j2jlib.base.actionbar.SiActionBar;
import com.neusoft.si.j2jlib.webview.OnGoBackDoInterface;
import com.neusoft.si.j2jlib.webview.TenWebView;
import com.neusoft.si.j2jlib.webview.bean.ParamResult;
import com.neusoft.si.j2jlib.webview.bean.TokenParam;
import com.tencent.smtt.sdk.CookieManager;
import com.tencent.smtt.sdk.CookieSyncManager;
import com.tencent.smtt.sdk.DownloadListener;
import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;

import java.io.File;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Date;

import me.iwf.photopicker.PhotoPicker;

/**
 * 说明(以web嵌套为主,但同时提供native到web及web到native的回调机制 以及 native方法暴露到JS的方法)
 */
public class LocalBaseSiWebViewActivity extends SiActivity {
    /**
     * Extra keys read in onCreate. The URL and title extras must be non-empty, and the show-bar
     * flag defaults to true when absent.
     */
    public static final String INTENT_PARAM_URL="INTENT_PARAM_URL";
    public static final String INTENT_PARAM_TITLE="INTENT_PARAM_TITLE";
    public static final String INTENT_PARAM_SHOWBAR="INTENT_PARAM_SHOWBAR";
	private final String TAG = "LocalBaseSiWebView";

	//#region 参数
	/**
	 * 需要加载的URL
	 */
	protected String URL;

	/**
	 * 标题
	 */
	protected String title;
	/**
	 * WebView
	 */
	protected TenWebView myWebView;
	/**
	 * 顶部边栏点击回退时候,回调的接口
	 */
	protected OnGoBackDoInterface goBackDoFunction;

	/**
	 * 顶部边栏点击回退时候, 原生回退动作接口
	 */
	protected OnGoBackDoInterface GO_BACK_DO_FUNCTION_NATIVE = new OnGoBackDoInterface() {
		@Override
		public void invoke() {
			// Goes straight to onBackPressed, not through onKeyDown, so this strategy does not
			// call itself again.
			LocalBaseSiWebViewActivity.this.onBackPressed();
		}
	};
	/**
	 * 顶部边栏点击回退时候 交给web 自行处理回退逻辑(调用 webView.goBack)
	 */
	protected OnGoBackDoInterface GO_BACK_DO_FUNCTION_WEB = new OnGoBackDoInterface() {
		@Override
		public void invoke() {
			// Steps back one page in the web history and only leaves the activity when no history
			// is left. For example, after visiting A and then B, the first press shows A and the
			// second press leaves.
			if (myWebView.canGoBack()) {
				myWebView.goBack();
			} else {
				LocalBaseSiWebViewActivity.this.onBackPressed();
			}

		}
	};
	/**
	 * 顶部边栏点击回退时候 交给web 自行处理回退逻辑(调用 J2J.onCustomGoBackSuccessed) ,该方式完全化由 H5交互,允许H5在回退时,自定义退栈方式。
	 */
	protected OnGoBackDoInterface GO_BACK_DO_FUNCTION_CUSTOM = new OnGoBackDoInterface() {
		@Override
		public void invoke() {
			// Native code does nothing more here, so the activity stays open unless the page
			// closes it itself, for example through Native.killSelf.
			myWebView.loadUrl("javascript:J2J.onCustomGoBackSuccessed()");
		}
	};

	/**
	 * 进度条
	 */
	private ProgressBar progressbar;

	/**
	 * 控制标题栏是否显示
	 */
	protected boolean showActionBar = true;
    //#endregion

	@Override
	public void initData() {

	}

	/**
	 * Left empty, like initData and initView; all setup is done in onCreate.
	 */
	@Override
	public void initEvent() {

	}

	@Override
	public void initView() {

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_base_si_web_view);
		//#region 获取参数
		URL = getIntent().getStringExtra(INTENT_PARAM_URL);
		title = getIntent().getStringExtra(INTENT_PARAM_TITLE);
		showActionBar = getIntent().getBooleanExtra(INTENT_PARAM_SHOWBAR, true);
        //#endregion

		if (StrUtil.isEmpty(URL) || StrUtil.isEmpty(title)) {
			// Without a URL and a title the activity closes before any view is set up, so
			// myWebView stays null. onDestroy checks for that.
			Toast.makeText(this, "param missing", Toast.LENGTH_SHORT).show();
			finish();
			return;
		}

        //#region 初始化顶部边栏

		ActionBar actionBar = SiActionBar.getWebViewActionBar(getActionBar(), new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// goBackDoFunction is null until the page picks a strategy, so until then the
				// arrow does nothing.
				if (goBackDoFunction != null) {
					goBackDoFunction.invoke();
				}
			}
		}, title, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Closes the page at once, whatever web history it has.
				LocalBaseSiWebViewActivity.this.finish();
			}
		}, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Hides the keyboard first, so it does not stay over the reloaded page.
				hideInputMethod();
				myWebView.reload();
			}
		});

		if (!showActionBar) {
			actionBar.hide();
		}
        //#endregion

        //#region 初始化自定义WebView,并设置一些自定义监听

		myWebView = (TenWebView) findViewById(R.id.webview);
		// Bridge messages that name no registered handler go to this default handler.
		myWebView.setDefaultHandler(new DefaultHandler());


		// A bar 23 pixels high sits over the top of the page. It uses AbsoluteLayout params
		// because it is added as a child view of the web view.
		progressbar = new ProgressBar(this, null, android.R.attr.progressBarStyleHorizontal);
		progressbar.setLayoutParams(new AbsoluteLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 23, 0, 0));
		myWebView.addView(progressbar);

		myWebView.setWebChromeClient(new TenWebChromeClient());
		// Settings and the token cookie are applied before loadUrl, so the first request already
		// carries the cookie.
		initWebView(myWebView);
		myWebView.setDownloadListener(new MyWebViewDownLoadListener());

		myWebView.loadUrl(URL);
        //#endregion

        //#region 注册暴露到H5的方法

		registerNativeMethod4J2J();
        //#endregion
	}

    //#region 初始化方法

	protected void registerNativeMethod4J2J() {
		// Each handler runs its native action and then answers the page with null. An exception,
		// such as malformed JSON in data, is only logged, and the page then gets no reply.
		myWebView.registerHandler("Native.showToast", new BridgeHandler() {
			@Override
			public void handler(String data, CallBackFunction function) {
				try {
					// data is JSON that decodes to ParamResult, and its param is the text to show.
					ParamResult result = JsonUtil.decode(data, ParamResult.class);
					Toast.makeText(LocalBaseSiWebViewActivity.this, result.getParam(), Toast.LENGTH_SHORT).show();
					function.onCallBack(null);
				} catch (Exception ex) {
					Log.e(TAG, ex.getMessage());
				}
			}
		});

		myWebView.registerHandler("Native.killSelf", new BridgeHandler() {
			@Override
			public void handler(String data, CallBackFunction function) {
				try {
					// finish only schedules the close, so the reply on the next line is still
					// sent.
					LocalBaseSiWebViewActivity.this.finish();
					function.onCallBack(null);
				} catch (Exception ex) {
					Log.e(TAG, ex.getMessage());
				}
			}
		});

		myWebView.registerHandler("Native.setNativeTitle", new BridgeHandler() {
			@Override
			public void handler(String data, CallBackFunction function) {
				try {
					ParamResult result = JsonUtil.decode(data, ParamResult.class);
					LocalBaseSiWebViewActivity.this.setActionBarTitle(result.getParam());
					function.onCallBack(null);
				} catch (Exception ex) {
					Log.e(TAG, ex.getMessage());
				}
			}
		});

		myWebView.registerHandler("Native.setActionBarBackFuctionNative", new BridgeHandler() {
			@Override
			public void handler(String data, CallBackFunction function) {
				try {
					LocalBaseSiWebViewActivity.this.setActionBarBackFuctionNative();
					function.onCallBack(null);
				} catch (Exception ex) {
					Log.e(TAG, ex.getMessage());
				}
			}
		});

		myWebView.registerHandler("Native.setActionBarBackFuctionWeb", new BridgeHandler() {
			@Override
			public void handler(String data, CallBackFunction function) {
				try {
					LocalBaseSiWebViewActivity.this.setActionBarBackFunctionWeb();
					function.onCallBack(null);
				} catch (Exception ex) {
					Log.e(TAG, ex.getMessage());
				}
			}
		});

		// The reply is null. The token reaches the page separately, through the
		// J2J.saveNativeAccessToken script call.
		myWebView.registerHandler("Native.requestGetToken", new BridgeHandler() {
			@Override
			public void handler(String data, CallBackFunction function) {
				try {
					LocalBaseSiWebViewActivity.this.setNativeAccessToken();
					function.onCallBack(null);
				} catch (Exception ex) {
					Log.e(TAG, ex.getMessage());
				}
			}
		});

		// The base requestRefreshCookie only logs. A subclass that overrides it can report back
		// with callRefreshCookieSuccessed.
		myWebView.registerHandler("Native.requestRefreshCookie", new BridgeHandler() {
			@Override
			public void handler(String data, CallBackFunction function) {
				try {
					LocalBaseSiWebViewActivity.this.requestRefreshCookie();
					function.onCallBack(null);
				} catch (Exception ex) {
					Log.e(TAG, ex.getMessage());
				}
			}
		});

		myWebView.registerHandler("Native.setActionBarBackFuctionCustom", new BridgeHandler() {
			@Override
			public void handler(String data, CallBackFunction function) {
				try {
					LocalBaseSiWebViewActivity.this.setActionBarBackFunctionCustom();
					function.onCallBack(null);
				} catch (Exception ex) {
					Log.e(TAG, ex.getMessage());
				}
			}
		});

		// Only acknowledges the call; no reload is done on the native side.
		myWebView.registerHandler("Native.errorReload",new BridgeHandler(){
@Override
public void handler(String data, CallBackFunction function) {
	try{
		function.onCallBack(null);
	}catch (Exception ex){
		Log.e(TAG, ex.getMessage());
	}
}
});
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void initWebView(TenWebView webView) {
		// Ends by writing the token cookie for URL, so URL must already be read. syncCookie parses
		// it to get the cookie domain.
		WebSettings webSettings = webView.getSettings();
		webSettings.setAllowFileAccess(true);
		webSettings.setJavaScriptEnabled(true);
		webSettings.setAppCacheEnabled(true);
		webSettings.setDomStorageEnabled(true);
		webSettings.setDatabaseEnabled(true);
		webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);

		// The database and the app cache share one folder under the app's private files directory.
		String cacheDirPath = getFilesDir().getAbsolutePath() + "/cache";
		Log.e("cacheDirPath==", cacheDirPath);
		webSettings.setDatabasePath(cacheDirPath);
		webSettings.setAppCachePath(cacheDirPath);
		webSettings.setSupportMultipleWindows(true);// 多窗口
		webSettings.setJavaScriptCanOpenWindowsAutomatically(true);// 允许JS自动打开窗口
		webSettings.setLoadWithOverviewMode(true);
		webSettings.setUseWideViewPort(true);

		//初始化 一些特定的Cookie
		syncCookie(this, URL, getSysInnerToken());
	}

	//#endregion

    //#region 方法

	/**
	 * 设置顶部边栏标题
	 * @param title
	 */
	public void setActionBarTitle(String title) {
		// Expects the action bar's custom view, made by SiActionBar, to contain
		// actionBar_webView_title. The title is changed even while the bar is hidden.
		TextView textView = (TextView) this.getActionBar().getCustomView().findViewById(R.id.actionBar_webView_title);
		textView.setText(title);
	}

	/**
	 * 顶部边栏点击回退时候 交给Native 自行处理回退逻辑
	 */
	public void setActionBarBackFuctionNative() {
		// Each of these setters only swaps the strategy that the back arrow and the back key will
		// run next.
		this.goBackDoFunction = GO_BACK_DO_FUNCTION_NATIVE;
	}

	/**
	 * 顶部边栏点击回退时候 交给web 自行处理回退逻辑
	 */
	public void setActionBarBackFunctionWeb() {
		this.goBackDoFunction = GO_BACK_DO_FUNCTION_WEB;
	}

	/**
	 * 顶部边栏点击回退时候 交给web 自行处理回退逻辑
	 */
	public void setActionBarBackFunctionCustom() {
		this.goBackDoFunction = GO_BACK_DO_FUNCTION_CUSTOM;
	}

	/**
	 * 通知JS获取 Token
	 */
	public void setNativeAccessToken() {
		// getSysInnerToken makes a new value on every call. The token sent here is therefore
		// generally not the one put in the startup cookie.
		String token = getSysInnerToken().getTokenValue();
		myWebView.loadUrl("javascript:J2J.saveNativeAccessToken('" + token + "')");
	}

	/**
	 * 通知JS 传递的cookie已刷新
	 */
	public void callRefreshCookieSuccessed() {
		myWebView.loadUrl("javascript:J2J.onRefreshCookieSuccessed()");
	}

	/**
	 * 接到刷新cookie的回调,能执行到这里,说明我们会处理,所以,这里什么啊也不做,由外部子类处理
	 */
	public void requestRefreshCookie() {
		// Only logs here, and the page gets no J2J.onRefreshCookieSuccessed call from this class.
		LogUtil.d(TAG, ("BaseSiWebView requestRefreshCookie"));
	}
    //#endregion

    //#region 未分类方法
	protected void syncCookie(Context context, String url, TokenParam param) {
		try {
			LogUtil.d("Nat: webView.syncCookie.url", url);

			CookieSyncManager.createInstance(context);
			CookieManager cookieManager = CookieManager.getInstance();

			cookieManager.setAcceptCookie(true);
			// Dropping session cookies and all other cookies means cookies left by earlier pages
			// in this process do not reach the new page.
			cookieManager.removeSessionCookie();// 移除
			cookieManager.removeAllCookie();

			String oldCookieOutter = cookieManager.getCookie(url);
			if (oldCookieOutter != null) {
				LogUtil.d("Nat: webView.syncCookieOutter.oldCookie", oldCookieOutter);
			}

			StringBuilder sbCookie = new StringBuilder();
			sbCookie.append(String.format(param.getTokenKey()+"=%s", param.getTokenValue()));                    //键的值为获取到的token值
			sbCookie.append(String.format(";domain=%s", getDomainName(url)));           //根域名
			sbCookie.append(String.format(";path=%s", "/"));                      // 这里就用 / 的路径

			String cookieValue = sbCookie.toString();

			cookieManager.setCookie(url, cookieValue);
			// Flushes the new cookie to the engine's store before the page load that follows.
			CookieSyncManager.getInstance().sync();

			String newCookie = cookieManager.getCookie(url);
			if (newCookie != null) {
				LogUtil.d("Nat: webView.syncCookie.newCookie", newCookie);
			}
		} catch (Exception e) {
			LogUtil.e("Nat: webView.syncCookie failed", e.toString());
		}
	}


	public static String getDomainName(String url) throws URISyntaxException {
		URI uri = new URI(url);
		String domain = uri.getHost();
		return domain.startsWith("www.") ? domain.substring(4) : domain;
	}

	/**
	 * The value is "BaseSiWebViewToken" followed by the current time in milliseconds, so each call
	 * gives a new token.
	 */
	public TokenParam getSysInnerToken() {
		TokenParam param = new TokenParam();
		param.setTokenKey("token");
		param.setTokenValue("BaseSiWebViewToken" + new Date().getTime());
		return param;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The key is used up only when a strategy is set. Otherwise default handling runs, which
		// leads to onBackPressed.
		if ((keyCode == KeyEvent.KEYCODE_BACK)) {
			if(goBackDoFunction != null) {
				goBackDoFunction.invoke();
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	class TenWebChromeClient extends WebChromeClient {
		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			// The bar hides at 100 and shows again for any lower value, for example when a new
			// page starts at 10.
			if (newProgress == 100) {
				progressbar.setVisibility(View.GONE);//加载完网页进度条消失
			} else {
				if (progressbar.getVisibility() == View.GONE) {
					progressbar.setVisibility(View.VISIBLE);
				}
				progressbar.setProgress(newProgress);//设置进度值
			}
			super.onProgressChanged(view, newProgress);
		}

		public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType) {
			Log.i("test", "openFileChooser 1");
			mUploadMessage = uploadMsg;
			choosePicture();
		}

		public void openFileChooser(ValueCallback<Uri> uploadMsg) {
			Log.i("test", "openFileChooser 2");
			mUploadMessage = uploadMsg;
			choosePicture();
		}

		public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
			Log.i("test", "openFileChooser 3");
			mUploadMessage = uploadMsg;
			choosePicture();
		}

		@Override
		public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
			Log.i("test", "openFileChooser 4:" + filePathCallback.toString());
			// Returning true tells the engine this class will answer filePathCallback, which it
			// does later in onActivityResult or onResume.
			mUploadMessages = filePathCallback;
			choosePicture();
			return true;
		}
	}

	private class MyWebViewDownLoadListener implements DownloadListener {
		@Override
		public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
			Log.i("tag", "url=" + url);
			Log.i("tag", "userAgent=" + userAgent);
			Log.i("tag", "contentDisposition=" + contentDisposition);
			Log.i("tag", "mimetype=" + mimetype);
			Log.i("tag", "contentLength=" + contentLength);
			// Hands the download to whatever app handles ACTION_VIEW for the URL. If no app
			// handles it, startActivity throws ActivityNotFoundException.
			Uri uri = Uri.parse(url);
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			startActivity(intent);
		}
	}

	/**
	 * Waiting upload callbacks. Each is answered once and then set to null, so a later request
	 * starts clean.
	 */
	private ValueCallback<Uri> mUploadMessage;
	private ValueCallback<Uri[]> mUploadMessages;

	@Override
	protected void onResume() {
		super.onResume();
		// onActivityResult runs before onResume. A callback still set here means the picker gave
		// no usable result, and null tells the page the upload was cancelled.
		if (mUploadMessage != null) {
			mUploadMessage.onReceiveValue(null);
			mUploadMessage = null;
		}
		if (mUploadMessages != null) {
			mUploadMessages.onReceiveValue(null);
			mUploadMessages = null;
		}
	}

	private void choosePicture() {
		// Asks for one photo, with a camera tile and GIFs allowed and no preview. The result comes
		// back through onActivityResult under PhotoPicker.REQUEST_CODE.
		PhotoPicker.builder()
				.setPhotoCount(1)
				.setShowCamera(true)
				.setShowGif(true)
				.setPreviewEnabled(false)
				.start(this, PhotoPicker.REQUEST_CODE);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		// Only a successful picker result is handled here. A cancelled one is left for onResume to
		// answer with null.
		if (resultCode == RESULT_OK && requestCode == PhotoPicker.REQUEST_CODE) {
			if (mUploadMessage != null) {
				if (resultCode == RESULT_OK && requestCode == PhotoPicker.REQUEST_CODE) {
					ArrayList<String> photos =
							intent.getStringArrayListExtra(PhotoPicker.KEY_SELECTED_PHOTOS);
					// Only the first chosen path is sent; it is turned into a media content Uri.
					Uri selectedResult = getImageContentUri(this, new File(photos.get(0)));
					mUploadMessage.onReceiveValue(selectedResult);
					mUploadMessage = null;
				} else {
					mUploadMessage.onReceiveValue(null);
				}
			}

			if (mUploadMessages != null) {
				if (resultCode == RESULT_OK && requestCode == PhotoPicker.REQUEST_CODE) {
					ArrayList<String> photos =
							intent.getStringArrayListExtra(PhotoPicker.KEY_SELECTED_PHOTOS);

					// Gives one content Uri per chosen path. With setPhotoCount(1) the array has
					// one element.
					Uri[] selectedResults = new Uri[photos.size()];
					for (int i = 0; i < photos.size(); i++) {
						selectedResults[i] = getImageContentUri(this, new File(photos.get(i)));
						Log.e("photos" + i, photos.get(i));
						Log.e("selectedResults" + i, selectedResults[i].toString());
					}
					mUploadMessages.onReceiveValue(selectedResults);
					mUploadMessages = null;
				} else {
					mUploadMessages.onReceiveValue(null);
				}
			}
		}
	}

	@Override
	protected void onDestroy() {
		if(myWebView!=null){
			// Releases the web view before the activity is torn down. It is null if onCreate
			// closed early.
			myWebView.destroy();
		}
		super.onDestroy();
	}

	private int SCAN_CODE = 888;

	private void processAfterScan(String result) {
		// Passes the result to the page as a quoted string argument of J2J.onQrcodeScanSuccessed.
		myWebView.loadUrl("javascript:J2J.onQrcodeScanSuccessed('" + result + "')");
	}

	public static Uri getImageContentUri(Context context, File imageFile) {
		String filePath = imageFile.getAbsolutePath();
		Cursor cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				new String[]{MediaStore.Images.Media._ID}, MediaStore.Images.Media.DATA + "=? ",
				new String[]{filePath}, null);
		if (cursor != null && cursor.moveToFirst()) {
			int id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
			Uri baseUri = Uri.parse("content://media/external/images/media");
			return Uri.withAppendedPath(baseUri, "" + id);
		} else if (imageFile.exists()) {
			ContentValues values = new ContentValues();
			values.put(MediaStore.Images.Media.DATA, filePath);
			return context.getContentResolver().insert(
					MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
		} else {
			return null;
		}
	}

    //#endregion
}
