/*
 * Hosts a web page inside a LinearLayout and lets its JavaScript reach native features through
 * named bridge handlers: navigation, storage, HTTP requests, uploads and downloads, speech input,
 * QR scanning, camera, beacons, location, face liveness, ID-card OCR, video and PDF viewing. A
 * page calls a handler with JSON text; the handler parses it, often asks for runtime permissions
 * first, does the work, and answers by loading a javascript:J2C.<callback>(...) URL into the
 * WebView. Asynchronous calls carry a serialNum that is echoed back so the page can match replies.
 * Results from started activities return through tenOnActivityResult, keyed by request code, and
 * page-to-page navigation and messages go to the J2CContainerInterface.
 */
package com.neusoft.si.j2clib.webview.views;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.baidu.ocr.sdk.OCR;
import com.baidu.ocr.sdk.OnResultListener;
import com.baidu.ocr.sdk.exception.OCRError;
import com.baidu.ocr.sdk.model.AccessToken;
import com.baidu.ocr.ui.camera.CameraNativeHelper;
import com.easefun.polyvsdk.PolyvSDKClient;
import com.easefun.polyvsdk.po.PolyvViewerInfo;
import com.fasterxml.jackson.core.type.TypeReference;
import com.hyy.jsbridge.HyyBridgeHandler;
import com.hyy.jsbridge.HyyCallBackFunction;
import com.hyy.neusoft.si.j2cplugin_bdocr.utils.FileUtil;
import com.hyy.neusoft.si.j2cplugin_ibeaconbc.bean.OKBLEBeacon;
import com.hyy.neusoft.si.j2cplugin_ibeaconbc.common.MyLinkedHashMap;
import com.hyy.neusoft.si.j2cplugin_ibeaconbc.error.BLError;
import com.hyy.neusoft.si.j2cplugin_ibeaconbc.error.BLErrorConstants;
import com.hyy.neusoft.si.j2cplugin_ibeaconbc.inter.IbeaconScanResultListener;
import com.hyy.neusoft.si.j2cplugin_ibeaconbc.manager.IbeaconManager;
import com.iflytek.cloud.SpeechError;
import com.neusoft.ncp.j2c.android.permission.Action;
import com.neusoft.ncp.j2c.android.permission.AndPermission;
import com.neusoft.sdk.bean.CompareResultBean;
import com.neusoft.sdk.manager.CommBDFaceAgent;
import com.neusoft.sdk.manager.CommBDFaceManager;
import com.neusoft.si.j2clib.R;
import com.neusoft.si.j2clib.base.http2.entity.DownloadGetResponseEntity;
import com.neusoft.si.j2clib.base.http2.entity.UploadFileEntity;
import com.neusoft.si.j2clib.base.http2.entity.UploadResponseEntity;
import com.neusoft.si.j2clib.base.http2.inters.DownloadGetAsyncCallback;
import com.neusoft.si.j2clib.base.http2.inters.UploadAsyncCallback;
import com.neusoft.si.j2clib.base.http2.thread.SerialDownloadGetTask;
import com.neusoft.si.j2clib.base.http2.thread.SerialUploadTask;
import com.neusoft.si.j2clib.base.pdf.Pdf2Activity;
import com.neusoft.si.j2clib.base.pdf.manager.PdfWithVidManager;
import com.neusoft.si.j2clib.base.util.CustomUtil;
import com.neusoft.si.j2clib.base.util.ImgUtil;
import com.neusoft.si.j2clib.base.util.JsonUtil;
import com.neusoft.si.j2clib.base.util.StrUtil;
import com.neusoft.si.j2clib.base.util.Utility;
import com.neusoft.si.j2clib.bdface.acb.J2CAcbBdface;
import com.neusoft.si.j2clib.bdocr.acb.J2CAcbBdocr;
import com.neusoft.si.j2clib.bdspeech.core.exception.BdspeechException;
import com.neusoft.si.j2clib.bdspeech.manager.BdSpeechManager;
import com.neusoft.si.j2clib.bdspeech.manager.IBdSpeechStatusListener;
import com.neusoft.si.j2clib.geoori.GeooriManager;
import com.neusoft.si.j2clib.geoori.GetLocationCallback;
import com.neusoft.si.j2clib.polyv.manager.PolyvAgent;
import com.neusoft.si.j2clib.polyv.manager.PolyvManager;
import com.neusoft.si.j2clib.polyv.manager.ReportBean;
import com.neusoft.si.j2clib.shortvideo.myshortvideolib.activity.CameraActivity;
import com.neusoft.si.j2clib.webview.BaseQrcodeActivity;
import com.neusoft.si.j2clib.webview.base.J2CWebChromeClient;
import com.neusoft.si.j2clib.webview.bean.ACache;
import com.neusoft.si.j2clib.webview.bean.ParamResult;
import com.neusoft.si.j2clib.webview.bean.StatusObjDTO;
import com.neusoft.si.j2clib.webview.constant.PNConstantsBdspeech;
import com.neusoft.si.j2clib.webview.constant.PNConstantsPolyv;
import com.neusoft.si.j2clib.webview.constant.PNConstantsQr;
import com.neusoft.si.j2clib.webview.constant.PNConstantsShortvideo;
import com.neusoft.si.j2clib.webview.constant.PNConstantsXunfei;
import com.neusoft.si.j2clib.webview.inters.J2CContainerInterface;
import com.neusoft.si.j2clib.webview.inters.RequestNetInterface;
import com.neusoft.si.j2clib.wx.J2CAcbWx;
import com.neusoft.si.j2clib.wx.WXPay;
import com.neusoft.si.j2clib.xunfei.OnXunFeiListener;
import com.neusoft.si.j2clib.xunfei.XunFeiManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Headers;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

import top.zibin.luban.Luban;
import top.zibin.luban.OnCompressListener;

/**
 * webview与Nativebridge的桥接类
 *
 */
public class TenView extends LinearLayout {
	private static final String TAG = "Tenview";
	/**
	 * Keys read from the JSON given to the container constructor; callers must use exactly these
	 * spellings, including "oepntype", or the matching field stays unset.
	 */
	public final static String INIT_PARAM_ID = "id";
	public final static String INIT_PARAM_PARAM = "param";
	public final static String INIT_PARAM_OPEN_TYPE = "oepntype";
	public final static String INIT_PARAM_URL = "url";
	public final static String INIT_PARAM_TITLE_NAME = "titleName";
	public final static String INIT_PARAM_HIDDEN_TITLE = "hiddenTitle";
	public final static String INIT_PARAM_USER_AGENT = "useragent";//用户自定义的agent

	/**
	 * Raw page parameter text; initData rewrites it into JSON object text that always has a pageId
	 * key, and Native.fetchParam splices it unquoted into a javascript: call.
	 */
	public String param;
	public int opentype;
	public String url;
	/**
	 * Set at construction from the "id" key and replaced whenever the page calls
	 * Native.setCurPageId.
	 */
	public String pageId;
	public String titleName;
	public boolean hiddenTitle;
	public String userAgent;

	/**
	 * Public so outside code can reach the WebView directly; every reply to the page in this class
	 * goes through its loadUrl.
	 */
	public TenWebView tenWebView;    //自定义的webview
	private LayoutInflater mLayoutInflater;    //布局管理器

	/**
	 * Null when the view is built through the three plain View constructors, so title-bar clicks,
	 * back handling and the page-to-page handlers need the container constructor.
	 */
	private J2CContainerInterface mContainer; //activity自身

	private LinearLayout mTenLinearLayoutView; //最外层容器view
	//title区
	private View mTitleView;//标题栏view

	//请求的方法
	private final String REQUEST_POST = "POST";
	/**
	 * doCommonRequestNet compares requestMethod with these using exact, case-sensitive equals, so
	 * values such as "post" or "PATCH" match none and the request is dropped with no reply to the
	 * page.
	 */
	private final String REQUEST_GET = "GET";
	private final String REQUEST_PUT = "PUT";
	private final String REQUEST_DELETE = "DELETE";
	/**
	 * Public and set to true by callJsReplaceBackResult; this class only writes it and never reads
	 * or clears it.
	 */
	public boolean BACK_REPLACE_FLAG = false;
	//网络请求超时时间（秒）
	private final long DEFAULT_TIMEOUT = 60L;
	/**
	 * Treated as an Activity throughout: many paths cast it to Activity to start activities, post
	 * to the UI thread or change window flags, so a non-Activity context makes those paths throw
	 * ClassCastException.
	 */
	Context mContext;
	public static final int TYPE_LOAD_URL_NORMAL = 0;

	/**
	 * Name of the capture file in the app's internal files directory; saveCameraPhoto writes to it
	 * through a FileProvider Uri and the request-code 12199 branch reads it back, so both rely on
	 * this one static value.
	 */
	public static String cameraPhotoFileNameJpg = "J2CSDK_AppWebChromeClient_camera_temp.jpg";

	/**
	 * Remembers the serialNumOnComplete of the latest Native.openBdOcr call so a cancelled OCR
	 * camera (request 116 with RESULT_CANCELED) can still report which request ended; a second OCR
	 * call overwrites it.
	 */
	private String bdOcrSerialNumOnComplete;


	public TenWebView getTenWebView() {
		return this.tenWebView;
	}

	/**
	 * Lifecycle passthroughs: the host should call tenOnPause and tenOnResume from its own onPause
	 * and onResume so the WebView suspends and resumes page work together with the screen.
	 */
	public void tenOnPause() {
		this.tenWebView.onPause();
	}

	public void tenOnResume() {
		this.tenWebView.onResume();
	}

	/**
	 * pauseTimers and resumeTimers act on the JavaScript timers of every WebView in the process,
	 * not only this one, so pause and resume calls need to stay paired.
	 */
	public void tenPauseTimers() {
		this.tenWebView.pauseTimers();
	}

	public void tenResumeTimers() {
		this.tenWebView.resumeTimers();
	}

	public void tenReload() {
		this.tenWebView.reload();
	}

	public void loadTenWithHtml() {
	}

	public void loadTenURL(String inputURL) {
		this.tenWebView.loadUrl(inputURL);
	}

	public void postTenURL() {
	}

	/**
	 * Call last: the WebView must not be used after destroy, and later bridge replies would still
	 * target it through loadUrl.
	 */
	public void tenDestroy() {
		this.tenWebView.destroy();
	}

	/**
	 * tenCanGoBack and tenGoBack expose the WebView's own history, so a caller can step back
	 * inside the page before leaving it.
	 */
	public boolean tenCanGoBack() {
		return this.tenWebView.canGoBack();
	}

	public void tenGoBack() {
		this.tenWebView.goBack();
	}

	/**
	 * The host Activity must forward onActivityResult here. Results are routed by request code: 61
	 * and 62 for the page's file input, 12199 for the full-size camera photo, 114 for the short
	 * video, 116 for the OCR camera, while a QR scan is recognised by result code 12138. The
	 * RESULT_OK branches are tested first and RESULT_CANCELED next, so the QR branch is reached
	 * only when the scanner finishes with result code 12138 itself.
	 */
	@SuppressLint("WrongThread")
	public void tenOnActivityResult(int requestCode, int resultCode, Intent intent) {
		Log.e(TAG, "tenOnActivityResult invoked");
		// 61 is the gallery pick and 62 the camera shot started for the page's file input;
		// handleOAResultPhoto hands the chosen Uri to the WebView's pending upload callbacks.
		if (resultCode == Activity.RESULT_OK && (requestCode == 62 || requestCode == 61)) {
			handleOAResultPhoto(requestCode, intent);
		} else if (resultCode == Activity.RESULT_OK && requestCode == 12199) {
			//压缩拍照结果后以base64返回给页面
			File cameraFile = new File(mContext.getApplicationContext().getFilesDir(), cameraPhotoFileNameJpg);
			// ignoreBy(200) makes Luban leave files under about 200 KB uncompressed; output goes
			// to the same internal files directory, and onSuccess receives whichever file Luban
			// produced, compressed or not.
			Luban.with(mContext).load(cameraFile).ignoreBy(200)
					.setTargetDir(mContext.getApplicationContext().getFilesDir().getPath())
					.setCompressListener(new OnCompressListener() {
						@Override
						public void onStart() {
						}

						@Override
						public void onSuccess(File file) {
							JSONObject jsonObject = new JSONObject();
							InputStream inputStream = null;
							try {
								inputStream = new FileInputStream(file);
								// available() on a local FileInputStream gives the file's
								// remaining size, so a single read fills the buffer; length limits
								// the encoding to the bytes actually read.
								byte[] bytes = new byte[inputStream.available()];
								int length = inputStream.read(bytes);
								// NO_WRAP keeps the Base64 text on one line so it sits inside a
								// JSON string in the javascript: URL without line breaks.
								jsonObject.put("photo", Base64.encodeToString(bytes, 0, length, Base64.NO_WRAP));
							} catch (FileNotFoundException e) {
								e.printStackTrace();
								// A read failure still sends onCameraToBase64CallBack, with photo
								// set to an empty string, so the page always hears back once
								// compression succeeds.
								jsonObject.put("photo", "");
							} catch (IOException e) {
								e.printStackTrace();
								jsonObject.put("photo", "");
							} finally {
								// Closing in finally releases the stream whether the read
								// succeeded or threw.
								if (inputStream != null) {
									try {
										inputStream.close();
									} catch (IOException e) {
										e.printStackTrace();
									}
								}
							}
							// The page receives a single object {photo: base64} through
							// J2C.onCameraToBase64CallBack.
							String callMethod = "javascript:J2C.onCameraToBase64CallBack(" + jsonObject.toJSONString() + ")";
							tenWebView.loadUrl(callMethod);
						}

						@Override
						public void onError(Throwable e) {
						}
					}).launch();
		} else if (resultCode == Activity.RESULT_OK && requestCode == 114) {
			// A successful short-video result carries the recorded video id in the "result" extra.
			String vid = intent.getStringExtra("result");
			JSONObject showObject = new JSONObject();
			// Two callbacks go out in this order: onShotVideoShowCallback with an empty error,
			// then onShotVideoCallback with error "" and the vid.
			showObject.put("error", "");
			String showCallMethod = "javascript:J2C.onShotVideoShowCallback(" + showObject.toJSONString() + ")";
			tenWebView.loadUrl(showCallMethod);
			JSONObject resultObject = new JSONObject();
			resultObject.put("error", "");
			resultObject.put("vid", vid);
			String callMethod = "javascript:J2C.onShotVideoCallback(" + resultObject.toJSONString() + ")";
			tenWebView.loadUrl(callMethod);
		} else if (resultCode == Activity.RESULT_CANCELED) {
			// Cancelled results split by code: 61 and 62 fall to the else and answer the file
			// input with null, 114 reports error "cancel" after the show callback, 116 releases
			// the native helper and reports "cancel" with the stored serial, and any other
			// cancelled code is ignored.
			if (requestCode != 62 && requestCode != 61) {
				if (requestCode == 114) {
					JSONObject showObject = new JSONObject();
					showObject.put("error", "");
					String showCallMethod = "javascript:J2C.onShotVideoShowCallback(" + showObject.toJSONString() + ")";
					tenWebView.loadUrl(showCallMethod);
					JSONObject resultObject = new JSONObject();
					resultObject.put("error", "cancel");
					String callMethod = "javascript:J2C.onShotVideoCallback(" + resultObject.toJSONString() + ")";
					tenWebView.loadUrl(callMethod);
				} else if (requestCode == 116) {
					// Pairs with CameraNativeHelper.init in doHandleOpenBdOcr; the OK branch for
					// 116 releases too, so each OCR camera session frees the helper whichever way
					// it ends.
					CameraNativeHelper.release();
					doCompleteErrorBdOcr(bdOcrSerialNumOnComplete, "cancel");
				}
			} else {
				// Both pending chooser callbacks get null; a WebView file input whose
				// ValueCallback is never answered will not open the chooser again.
				if (tenWebView.mUploadMessage != null) {
					tenWebView.mUploadMessage.onReceiveValue(null);
				}
				if (tenWebView.mUploadMessages != null) {
					tenWebView.mUploadMessages.onReceiveValue(null);
				}
			}
		} else if (resultCode == 12138) {
			// Reached only when no earlier branch matched, so the scanner must finish with result
			// code 12138 for its result to be delivered.
			handleOAResultQrcode(intent);
		} else if (requestCode == 116 && resultCode == Activity.RESULT_OK) {
			if (intent != null) {
				// contentType and serialNum are read from the result intent; doHandleOpenBdOcr put
				// extras with these names on the camera intent, and the image is read from
				// FileUtil.getSaveFile, the same path it passed as outputFilePath.
				String contentType = intent.getStringExtra("contentType");
				String serialNum = intent.getStringExtra("serialNum");
				String filePath = FileUtil.getSaveFile(getmContext()).getAbsolutePath();
				if (!TextUtils.isEmpty(contentType)) {
					// Front reports side "0" and back side "1"; any other contentType sends no
					// completion callback, though the helper is still released below.
					if ("IDCardFront".equals(contentType)) {
						doCompleteSuccessBdOcr(serialNum, "0", ImgUtil.bitmapToBase64(BitmapFactory.decodeFile(filePath)));
					} else if ("IDCardBack".equals(contentType)) {
						doCompleteSuccessBdOcr(serialNum, "1", ImgUtil.bitmapToBase64(BitmapFactory.decodeFile(filePath)));
					}
				}
			}
			CameraNativeHelper.release();
		}
	}

	/**
	 * Finds or creates a MediaStore content Uri for an image: it first looks up a row whose _data
	 * equals the absolute path and, for a row with id 42, returns the external images base Uri
	 * with "42" appended. With no row, an existing file is inserted as a new row and its Uri
	 * returned; a missing file gives null.
	 */
	public static Uri getImageContentUri(Context context, File imageFile) {
		String filePath = imageFile.getAbsolutePath();
		Cursor cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				new String[]{"_id"}, "_data=? ", new String[]{filePath}, null);
		if (cursor != null && cursor.moveToFirst()) {
			int id = cursor.getInt(cursor.getColumnIndex("_id"));
			// The cursor is closed on both the found and not-found paths before returning.
			cursor.close();
			return Uri.withAppendedPath(Uri.parse("content://media/external/images/media"), "" + id);
		}
		if (cursor != null) {
			cursor.close();
		}
		if (imageFile.exists()) {
			ContentValues values = new ContentValues();
			values.put("_data", filePath);
			return context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
		}
		return null;
	}

	/**
	 * Normalizes param so later readers always get JSON object text containing pageId.
	 */
	private void initData() {
		JSONObject paramObject = JSON.parseObject(this.param);
		// When parsing yields null, as for an absent param, an object holding only an empty pageId
		// replaces it.
		if (paramObject == null) {
			paramObject = new JSONObject();
			paramObject.put("pageId", "");
		} else {
			// An existing pageId is kept as is; only an absent or null one becomes an empty
			// string.
			if (paramObject.get("pageId") == null) {
				paramObject.put("pageId", "");
			}
		}

		// Re-serializing turns param into compact JSON object text: a null param becomes
		// {"pageId":""} and {"a":1} becomes {"a":1,"pageId":""}.
		param = JSON.toJSONString(paramObject);
	}

	/**
	 * 注册Native APIs 至 Javascript Bridge， 以便JS调用使用
	 */
	protected void registerNativeMethod4J2C() {
		// Every handler shares one contract: data is the page's JSON text, callBackFunction is
		// acknowledged with null once the native step has started, and actual results are pushed
		// later by loading javascript:J2C.<name>(...) into the WebView. When parsing or the action
		// throws, the error is only logged and no acknowledgement is sent.
		tenWebView.registerHandler("Native.setCurPageId", new HyyBridgeHandler() {

			@Override
			public void handler(String data, HyyCallBackFunction callBackFunction) {
				try {
					JSONObject properties = JSON.parseObject(data);
					// Only the pageId field changes; param keeps the pageId it was normalized with
					// at construction.
					pageId = properties.getString("pageId");
					callBackFunction.onCallBack(null);
				} catch (Exception e) {
					Log.e(TAG, e.getMessage());
				}
			}
		});

		tenWebView.registerHandler("Native.sendBroadcast", new HyyBridgeHandler() {

			@Override
			public void handler(String data, HyyCallBackFunction callBackFunction) {
				try {
					JSONObject properties = JSON.parseObject(data);
					sendBroadcast(properties);
					callBackFunction.onCallBack(null);
				} catch (Exception e) {
					Log.e(TAG, e.getMessage());
				}
			}
		});

		tenWebView.registerHandler("Native.registerBroadcast", new HyyBridgeHandler() {

			@Override
			public void handler(String data, HyyCallBackFunction callBackFunction) {
				try {
					JSONObject properties = JSON.parseObject(data);
					// The registration is kept in broadcastStore under its feature name;
					// registering the same feature again replaces the earlier object.
					registerBroadcast(properties);
					callBackFunction.onCallBack(null);
				} catch (Exception e) {
					Log.e(TAG, e.getMessage());
				}
			}
		});

		tenWebView.registerHandler("Native.openInBrowser", new HyyBridgeHandler() {

			@Override
			public void handler(String data, HyyCallBackFunction callBackFunction) {
				try {
					JSONObject properties = JSON.parseObject(data);
					// url is required; without it the user sees a toast, and the page is still
					// acknowledged.
					if (properties.containsKey("url")) {
						String url = properties.getString("url");
						openBrowser(getmContext(), url);
					} else {
						Toast.makeText(mContext, "缺少必要参数，请检查！", Toast.LENGTH_SHORT).show();
					}
					callBackFunction.onCallBack(null);
				} catch (Exception e) {
					Log.e(TAG, e.getMessage());
				}
			}
		});

		tenWebView.registerHandler("Native.backToPage", new HyyBridgeHandler() {

			@Override
			public void handler(String data, HyyCallBackFunction callBackFunction) {
				try {
					JSONObject properties = JSON.parseObject(data);
					// Only the presence of toPageId is checked; the whole object goes to the
					// container, which performs the navigation.
					if (properties.containsKey("toPageId")) {
						mContainer.receivedBackSignal(properties);
					} else {
						Toast.makeText(mContext, "缺少必要参数，请检查！", Toast.LENGTH_SHORT).show();
					}
					callBackFunction.onCallBack(null);
				} catch (Exception e) {
					Log.e(TAG, e.getMessage());
				}
			}
		});

		tenWebView.registerHandler("Native.showToast", new HyyBridgeHandler() {

			@Override
			public void handler(String data, HyyCallBackFunction callBackFunction) {
				try {
					// The payload must decode into ParamResult; its param text becomes the toast
					// message.
					ParamResult param = JsonUtil.decode(data, ParamResult.class);
					Toast.makeText(mContext, param.getParam(), Toast.LENGTH_SHORT).show();
					callBackFunction.onCallBack(null);
				} catch (Exception e) {
					Log.e(TAG, e.getMessage());
				}
			}
		});


		tenWebView.registerHandler("Native.createNewWebPage", new HyyBridgeHandler() {

			@Override
			public void handler(String data, HyyCallBackFunction callBackFunction) {
				try {
					JSONObject properties = JSON.parseObject(data);
					// Both pageId and url must be present before the container is asked to open a
					// page; the full object is passed, so any extra keys reach the container too.
					if (properties.containsKey("pageId") && properties.containsKey("url")) {
						mContainer.receivedOpenSignal(properties);
					} else {
						Toast.makeText(mContext, "缺少必要参数，请检查！", Toast.LENGTH_SHORT).show();
					}
					callBackFunction.onCallBack(null);
				} catch (Exception e) {
					Log.e(TAG, e.getMessage());
				}
			}
		});

		tenWebView.registerHandler("Native.fetchParam", new HyyBridgeHandler() {

			@Override
			public void handler(String data, HyyCallBackFunction callBackFunction) {
				try {
					// The parameter value travels through J2C.onFetchParamSuccessed, not through
					// the bridge callback, which only gets null.
					callJsFetchParamResult();
					callBackFunction.onCallBack(null);
				} catch (Exception e) {
					Log.e(TAG, e.getMessage());
				}
			}
		});

		tenWebView.registerHandler("Native.sendResultToOtherPage", new HyyBridgeHandler() {

			@Override
			public void handler(String data, HyyCallBackFunction callBackFunction) {
				try {
					JSONObject properties = JSON.parseObject(data);
					// The container receives the object unchanged and decides where it goes.
					mContainer.receivedSendSignal(properties);
					callBackFunction.onCallBack(null);
				} catch (Exception e) {
					Log.e(TAG, e.getMessage());
				}
			}
		});

		tenWebView.registerHandler("Native.requestNet", new HyyBridgeHandler() {

			@Override
			public void handler(String data, HyyCallBackFunction callBackFunction) {
				try {
					JSONObject properties = JSONObject.parseObject(data);
					// Requests without serialNum are dropped silently because replies are matched
					// on the page by that number; this handler never acknowledges through
					// callBackFunction, and a sent request answers through
					// J2C.onRequestNetSuccessed.
					if (properties.containsKey("serialNum")) {
						// serialNum 是否需要判断 重复
						doCommonRequestNet(properties);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});

		tenWebView.registerHandler("Native.saveNativeStorage", new HyyBridgeHandler() {

			@Override
			public void handler(String data, HyyCallBackFunction callBackFunction) {
				try {
					JSONObject properties = JSONObject.parseObject(data);
					// Writes one entry or many into the ACache store; saveNativeStorage describes
					// the two accepted shapes.
					saveNativeStorage(properties);
					callBackFunction.onCallBack(null);
				} catch (Exception e) {
					Log.e(TAG, e.getMessage());
				}
			}
		});

		tenWebView.registerHandler("Native.getNativeStorage", new HyyBridgeHandler() {

			@Override
			public void handler(String data, HyyCallBackFunction callBackFunction) {
				try {
					// The object form {key, serialNum} answers with the serial echoed back; when
					// data does not parse as a JSON object, the JSONException path uses the whole
					// raw string as the key and answers without a serial.
					JSONObject properties = JSONObject.parseObject(data);
					String serialNum = properties.getString("serialNum");
					String key = properties.getString("key");
					getNativeStorageNew(key, serialNum);
				} catch (JSONException e) {
					getNativeStorage(data);
				} catch (Exception e) {
					Log.e(TAG, e.getMessage());
				}

				// The acknowledgement is sent after either form and also after a logged failure,
				// unlike most handlers here.
				callBackFunction.onCallBack(null);
			}
		});

		tenWebView.registerHandler("Native.startXunfeiYuYin", new HyyBridgeHandler() {
			@Override
			public void handler(final String data, final HyyCallBackFunction callBackFunction) {
				// The three speech handlers that follow all request the PNConstantsXunfei
				// permission set; on denial only a toast is shown and the page gets neither an
				// acknowledgement nor a callback.
				AndPermission.with(mContext)
						.runtime()
						.permission(PNConstantsXunfei.pns.toArray(new String[PNConstantsXunfei.pns.size()]))
						.onGranted(new Action<List<String>>() {
							@Override
							public void onAction(List<String> permissions) {
								doHandleStartXunfeiYuYin(data, callBackFunction);
							}
						})
						.onDenied(new Action<List<String>>() {
							@Override
							public void onAction(List<String> permissions) {
								Toast.makeText(mContext, "请开启相应权限", Toast.LENGTH_SHORT).show();
							}
						})
						.start();
			}

		});

		tenWebView.registerHandler("Native.endXunfeiYuYin", new HyyBridgeHandler() {
			@Override
			public void handler(final String data, final HyyCallBackFunction callBackFunction) {
				AndPermission.with(mContext)
						.runtime()
						.permission(PNConstantsXunfei.pns.toArray(new String[PNConstantsXunfei.pns.size()]))
						.onGranted(new Action<List<String>>() {
							@Override
							public void onAction(List<String> permissions) {
								doHandleEndXunfeiYuYin(data, callBackFunction);
							}
						})
						.onDenied(new Action<List<String>>() {
							@Override
							public void onAction(List<String> permissions) {
								Toast.makeText(mContext, "请开启相应权限", Toast.LENGTH_SHORT).show();
							}
						})
						.start();

			}
		});

		tenWebView.registerHandler("Native.cancelXunfeiYuYin", new HyyBridgeHandler() {
			@Override
			public void handler(final String data, final HyyCallBackFunction callBackFunction) {
				AndPermission.with(mContext)
						.runtime()
						.permission(PNConstantsXunfei.pns.toArray(new String[PNConstantsXunfei.pns.size()]))
						.onGranted(new Action<List<String>>() {
							@Override
							public void onAction(List<String> permissions) {
								doHandleCancelXunfeiYuYin(data, callBackFunction);
							}
						})
						.onDenied(new Action<List<String>>() {
							@Override
							public void onAction(List<String> permissions) {
								Toast.makeText(mContext, "请开启相应权限", Toast.LENGTH_SHORT).show();
							}
						})
						.start();

			}
		});

		tenWebView.registerHandler("Native.viewPdf", new HyyBridgeHandler() {
			@Override
			public void handler(final String data, final HyyCallBackFunction callBackFunction) {
				// Storage read and write are requested before doViewPdf starts Pdf2Activity.
				AndPermission.with(mContext)
						.runtime()
						.permission(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
						.onGranted(new Action<List<String>>() {
							@Override
							public void onAction(List<String> permissions) {
								doViewPdf(data, callBackFunction);
							}
						})
						.onDenied(new Action<List<String>>() {
							@Override
							public void onAction(List<String> permissions) {
								Toast.makeText(mContext, "请开启相应权限", Toast.LENGTH_SHORT).show();
							}
						})
						.start();
			}
		});

		tenWebView.registerHandler("Native.replaceBackBtnAction", new HyyBridgeHandler() {

			@Override
			public void handler(String data, HyyCallBackFunction callBackFunction) {
				try {
					// Only sets BACK_REPLACE_FLAG; the page gets nothing back beyond the
					// acknowledgement.
					callJsReplaceBackResult();
					callBackFunction.onCallBack(null);
				} catch (Exception e) {
					Log.e(TAG, e.getMessage());
				}
			}
		});

		tenWebView.registerHandler("Native.startQRCode", new HyyBridgeHandler() {

			@Override
			public void handler(final String data, final HyyCallBackFunction callBackFunction) {
				// Scanning needs the PNConstantsQr permissions; the scan result returns later
				// through tenOnActivityResult and handleOAResultQrcode.
				AndPermission.with(mContext)
						.runtime()
						.permission(PNConstantsQr.pns.toArray(new String[PNConstantsQr.pns.size()]))
						.onGranted(new Action<List<String>>() {
							@Override
							public void onAction(List<String> permissions) {
								doHandleStartQRCode(data, callBackFunction);
							}
						})
						.onDenied(new Action<List<String>>() {
							@Override
							public void onAction(List<String> permissions) {
								Toast.makeText(mContext, "请开启相应权限", Toast.LENGTH_SHORT).show();
							}
						})
						.start();

			}
		});

		tenWebView.registerHandler("Native.startBaiduYuYin", new HyyBridgeHandler() {
			@Override
			public void handler(final String data, final HyyCallBackFunction callBackFunction) {
				// Speech start, and speech end below, share the PNConstantsBdspeech permission
				// set; progress is reported through J2C.onstartBaiduYuYined.
				AndPermission.with(mContext)
						.runtime()
						.permission(PNConstantsBdspeech.pns.toArray(new String[PNConstantsBdspeech.pns.size()]))
						.onGranted(new Action<List<String>>() {
							@Override
							public void onAction(List<String> permissions) {
								doHandleStartBaiduYuYin(data, callBackFunction);
							}
						})
						.onDenied(new Action<List<String>>() {
							@Override
							public void onAction(List<String> permissions) {
								Toast.makeText(mContext, "请开启相应权限", Toast.LENGTH_SHORT).show();
							}
						})
						.start();
			}

		});

		tenWebView.registerHandler("Native.endBaiduYuYin", new HyyBridgeHandler() {
			@Override
			public void handler(final String data, final HyyCallBackFunction callBackFunction) {
				AndPermission.with(mContext)
						.runtime()
						.permission(PNConstantsBdspeech.pns.toArray(new String[PNConstantsBdspeech.pns.size()]))
						.onGranted(new Action<List<String>>() {
							@Override
							public void onAction(List<String> permissions) {
								doHandleEndBaiduYuYin(data, callBackFunction);
							}
						})
						.onDenied(new Action<List<String>>() {
							@Override
							public void onAction(List<String> permissions) {
								Toast.makeText(mContext, "请开启相应权限", Toast.LENGTH_SHORT).show();
							}
						})
						.start();

			}
		});

		tenWebView.registerHandler("Native.uploadFile", new HyyBridgeHandler() {
			@Override
			public void handler(final String data, final HyyCallBackFunction callBackFunction) {
				// Upload is gated on storage read and write permission before doUploadFile builds
				// the request.
				AndPermission.with(mContext)
						.runtime()
						.permission(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
						.onGranted(new Action<List<String>>() {
							@Override
							public void onAction(List<String> permissions) {
								doUploadFile(data, callBackFunction);
							}
						})
						.onDenied(new Action<List<String>>() {
							@Override
							public void onAction(List<String> permissions) {
								Toast.makeText(mContext, "请开启相应权限", Toast.LENGTH_SHORT).show();
							}
						})
						.start();

			}
		});

		tenWebView.registerHandler("Native.openShotVideo", new HyyBridgeHandler() {
			@Override
			public void handler(final String data, final HyyCallBackFunction callBackFunction) {
				// The recorder screen is launched only after the PNConstantsShortvideo permissions
				// are granted.
				AndPermission.with(mContext)
						.runtime()
						.permission(PNConstantsShortvideo.pns.toArray(new String[PNConstantsShortvideo.pns.size()]))
						.onGranted(new Action<List<String>>() {
							@Override
							public void onAction(List<String> permissions) {
								doHandleOpenShotVideo(data, callBackFunction);
							}
						})
						.onDenied(new Action<List<String>>() {
							@Override
							public void onAction(List<String> permissions) {
								Toast.makeText(mContext, "请开启相应权限", Toast.LENGTH_SHORT).show();
							}
						})
						.start();

			}
		});

		tenWebView.registerHandler("Native.openPolyvPlayer", new HyyBridgeHandler() {
			@Override
			public void handler(final String data, final HyyCallBackFunction callBackFunction) {
				// Player permissions come from PNConstantsPolyv; progress is then pushed by the
				// PolyvAgent set up in doHandleOpenPolyvPlayer.
				AndPermission.with(mContext)
						.runtime()
						.permission(PNConstantsPolyv.pns.toArray(new String[PNConstantsPolyv.pns.size()]))
						.onGranted(new Action<List<String>>() {
							@Override
							public void onAction(List<String> permissions) {
								doHandleOpenPolyvPlayer(data, callBackFunction);
							}
						})
						.onDenied(new Action<List<String>>() {
							@Override
							public void onAction(List<String> permissions) {
								Toast.makeText(mContext, "请开启相应权限", Toast.LENGTH_SHORT).show();
							}
						})
						.start();
			}
		});

		tenWebView.registerHandler("Native.downloadFile", new HyyBridgeHandler() {
			@Override
			public void handler(final String data, final HyyCallBackFunction callBackFunction) {
				AndPermission.with(mContext)
						.runtime()
						.permission(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
						.onGranted(new Action<List<String>>() {
							@Override
							public void onAction(List<String> permissions) {
								doDownloadFile(data, callBackFunction);
							}
						})
						.onDenied(new Action<List<String>>() {
							@Override
							public void onAction(List<String> permissions) {
								Toast.makeText(mContext, "请开启相应权限", Toast.LENGTH_SHORT).show();
							}
						})
						.start();

			}
		});

		tenWebView.registerHandler("Native.showPdfWithVid", new HyyBridgeHandler() {
			@Override
			public void handler(final String data, final HyyCallBackFunction callBackFunction) {
				AndPermission.with(mContext)
						.runtime()
						.permission(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
						.onGranted(new Action<List<String>>() {
							@Override
							public void onAction(List<String> permissions) {
								doShowPdfWithVid(data, callBackFunction);
							}
						})
						.onDenied(new Action<List<String>>() {
							@Override
							public void onAction(List<String> permissions) {
								Toast.makeText(mContext, "请开启相应权限", Toast.LENGTH_SHORT).show();
							}
						})
						.start();
			}

		});

		tenWebView.registerHandler("Native.getAppInfo", new HyyBridgeHandler() {
			@Override
			public void handler(String data, final HyyCallBackFunction callBackFunction) {
				try {
					// The package name is returned under both "appId" and "appid", so a page
					// reading either spelling gets the same value.
					String appId = mContext.getApplicationContext().getPackageName();
					JSONObject jsonObject = new JSONObject();
					jsonObject.put("appId", appId);
					jsonObject.put("appid", appId);
					String dataReturn = jsonObject.toJSONString();
					String callMethod = "javascript:J2C.onGetAppInfoCallbackSuccessed(" + dataReturn + ")";
					tenWebView.loadUrl(callMethod);
					callBackFunction.onCallBack(null);
				} catch (Exception e) {
					Log.e(TAG, e.getMessage());
				}
			}
		});

		tenWebView.registerHandler("Native.requestKeepScreen", new HyyBridgeHandler() {
			@Override
			public void handler(String data, HyyCallBackFunction callBackFunction) {
				try {
					JSONObject jsonObject = JSONObject.parseObject(data);
					Boolean isKeepScreenOn = jsonObject.getBoolean("isKeepScreenOn");
					// true adds FLAG_KEEP_SCREEN_ON to the host Activity's window and false clears
					// it; the flag stays until the page changes it again.
					if (isKeepScreenOn) {
						((Activity) getmContext()).getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
					} else {
						((Activity) getmContext()).getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
					}
					callBackFunction.onCallBack(null);
				} catch (Exception e) {
					Log.e(TAG, e.getMessage());
				}
			}
		});

		//=======以下为ibeacon相关的api========开始
		tenWebView.registerHandler("Native.startIbeaconbc", new HyyBridgeHandler() {
			// The beacon handlers ask only for coarse location. On grant, uuid, major and minor go
			// to IbeaconManager.startIbeaconbc, and the text it returns is sent as the error field
			// of J2C.onCompleteStartIbeaconbc.
			@SuppressLint("WrongConstant")
			@Override
			public void handler(String data, final HyyCallBackFunction callBackFunction) {
				// 位置权限
				AndPermission.with(getmContext())
						.runtime()
						.permission(Manifest.permission.ACCESS_COARSE_LOCATION)
						.onGranted(new Action<List<String>>() {
							@Override
							public void onAction(List<String> permissions) {
								JSONObject jsonObject = JSONObject.parseObject(data);
								String serialNumOnComplete = jsonObject.getString("serialNumOnComplete");
								String uuid = jsonObject.getString("uuid");
								// major and minor are unboxed into int, so both keys must be
								// present in the payload.
								int major = jsonObject.getInteger("major");
								int minor = jsonObject.getInteger("minor");
								String stringMassage = IbeaconManager.getInstance(getmContext()).startIbeaconbc(uuid, major, minor);
								sendCallbackBc(serialNumOnComplete, stringMassage);

							}
						})
						.onDenied(new Action<List<String>>() {
							@Override
							public void onAction(List<String> permissions) {
								Toast.makeText(getmContext(), "请开启相应权限", Toast.LENGTH_SHORT).show();
							}
						})
						.start();
			}
		});

		tenWebView.registerHandler("Native.stopIbeaconbc", new HyyBridgeHandler() {
			// Stopping is followed by release of the IbeaconManager instance.
			@SuppressLint("WrongConstant")
			@Override
			public void handler(String data, final HyyCallBackFunction callBackFunction) {
				// 位置权限
				AndPermission.with(getmContext())
						.runtime()
						.permission(Manifest.permission.ACCESS_COARSE_LOCATION)
						.onGranted(new Action<List<String>>() {
							@Override
							public void onAction(List<String> permissions) {
								IbeaconManager.getInstance(getmContext()).stopIbeaconbc();
								IbeaconManager.getInstance(getmContext()).release();
							}
						})
						.onDenied(new Action<List<String>>() {
							@Override
							public void onAction(List<String> permissions) {
								Toast.makeText(getmContext(), "请开启相应权限", Toast.LENGTH_SHORT).show();
							}
						})
						.start();
			}
		});


		tenWebView.registerHandler("Native.startMonitoring", new HyyBridgeHandler() {
			@SuppressLint("WrongConstant")
			@Override
			public void handler(String data, final HyyCallBackFunction callBackFunction) {
				// 位置权限
				AndPermission.with(getmContext())
						.runtime()
						.permission(Manifest.permission.ACCESS_COARSE_LOCATION)
						.onGranted(new Action<List<String>>() {
							@Override
							public void onAction(List<String> permissions) {
								JSONObject jsonObject = JSONObject.parseObject(data);
								// uuids must be a JSON array of strings; it is copied into a List
								// for startIbeaconScanWithUuids, whose BLError code and message go
								// to J2C.onstartMonitoringResult.
								String[] uuids = jsonObject.getObject("uuids", String[].class);
								List<String> uuidList = new ArrayList<String>();
								for (String uuid : uuids) {
									uuidList.add(uuid);
								}
								BLError mBLError = IbeaconManager.getInstance(getmContext()).startIbeaconScanWithUuids(uuidList);
								JSONObject jsonObject2 = new JSONObject();
								jsonObject2.put("error", mBLError.getErrorCode());
								jsonObject2.put("errorMsg", mBLError.getErrorMessage());
								String callMethod = "javascript:J2C.onstartMonitoringResult(" + jsonObject2.toJSONString() + ")";
								tenWebView.loadUrl(callMethod);
							}
						})
						.onDenied(new Action<List<String>>() {
							@Override
							public void onAction(List<String> permissions) {
								Toast.makeText(getmContext(), "请开启相应权限", Toast.LENGTH_SHORT).show();
							}
						})
						.start();
			}
		});


		tenWebView.registerHandler("Native.updateMonitoring", new HyyBridgeHandler() {
			@SuppressLint("WrongConstant")
			@Override
			public void handler(String data, final HyyCallBackFunction callBackFunction) {
				// 位置权限
				AndPermission.with(getmContext())
						.runtime()
						.permission(Manifest.permission.ACCESS_COARSE_LOCATION)
						.onGranted(new Action<List<String>>() {
							@Override
							public void onAction(List<String> permissions) {
								// Registers a listener on the shared IbeaconManager; every later
								// scan change is pushed to J2C.onupdateMonitoringResult without
								// further calls from the page.
								IbeaconManager.getInstance(getmContext()).registerIbeaconScanResultListener(new IbeaconScanResultListener() {

									@Override
									public void onIbeaconScanResultChanged(BLError mBLError, MyLinkedHashMap<String, OKBLEBeacon> mOKBLEBeaconList) {
										// On NO_ERROR each beacon becomes {uuid, major, minor,
										// accuracy, rssi}, with major and minor as strings and
										// accuracy taken from getDistance.
										if (mBLError.equals(BLErrorConstants.NO_ERROR)) {
											JSONArray jsonArray = new JSONArray();
											for (int i = 0; i < mOKBLEBeaconList.size(); i++) {
												JSONObject jsonObject1 = new JSONObject();
												jsonObject1.put("uuid", mOKBLEBeaconList.get(i).getUuid());
												jsonObject1.put("major", String.valueOf(mOKBLEBeaconList.get(i).getMajor()));
												jsonObject1.put("minor", String.valueOf(mOKBLEBeaconList.get(i).getMinor()));
												jsonObject1.put("accuracy", mOKBLEBeaconList.get(i).getDistance());
												jsonObject1.put("rssi", mOKBLEBeaconList.get(i).getRssi());
												jsonArray.add(jsonObject1);
											}
											JSONObject jsonObject2 = new JSONObject();
											jsonObject2.put("error", mBLError.getErrorCode());
											jsonObject2.put("errorMsg", mBLError.getErrorMessage());
											// beacons is stored as JSON text rather than an array,
											// so the page must parse that field a second time.
											jsonObject2.put("beacons", jsonArray.toJSONString());
											String callMethod = "javascript:J2C.onupdateMonitoringResult(" + jsonObject2.toJSONString() + ")";
											tenWebView.loadUrl(callMethod);
										} else {
											// Any other BLError sends only its code and message,
											// with no beacons field.
											JSONObject jsonObject2 = new JSONObject();
											jsonObject2.put("error", mBLError.getErrorCode());
											jsonObject2.put("errorMsg", mBLError.getErrorMessage());
											String callMethod = "javascript:J2C.onupdateMonitoringResult(" + jsonObject2.toJSONString() + ")";
											tenWebView.loadUrl(callMethod);
										}
									}
								});
							}
						})
						.onDenied(new Action<List<String>>() {
							@Override
							public void onAction(List<String> permissions) {
								Toast.makeText(getmContext(), "请开启相应权限", Toast.LENGTH_SHORT).show();
							}
						})
						.start();

			}
		});

		tenWebView.registerHandler("Native.stopMonitoring", new HyyBridgeHandler() {
			@SuppressLint("WrongConstant")
			@Override
			public void handler(String data, final HyyCallBackFunction callBackFunction) {
				// 位置权限
				AndPermission.with(getmContext())
						.runtime()
						.permission(Manifest.permission.ACCESS_COARSE_LOCATION)
						.onGranted(new Action<List<String>>() {
							@Override
							public void onAction(List<String> permissions) {
								// Stops scanning, then releases the manager, the same order
								// stopIbeaconbc uses.
								IbeaconManager.getInstance(getmContext()).stopIbeaconScan();
								IbeaconManager.getInstance(getmContext()).release();
							}
						})
						.onDenied(new Action<List<String>>() {
							@Override
							public void onAction(List<String> permissions) {
								Toast.makeText(getmContext(), "请开启相应权限", Toast.LENGTH_SHORT).show();
							}
						})
						.start();
			}
		});

		// GeooriManager checks the location permission itself. Success and failure both call
		// J2C.requestLngAndLatCallbackSuccessed, told apart by error being empty, and the
		// longitude key is spelled "longtitude" in both.
		tenWebView.registerHandler("Native.requestLngAndLat", new HyyBridgeHandler() {
			@Override
			public void handler(String data, final HyyCallBackFunction callBackFunction) {
				// 位置权限 检查
				GeooriManager.getInstance(getmContext()).getLocationWithPermissionCheck(new GetLocationCallback() {
					@Override
					public void onSuccess(String longitude, String latitude) {
						JSONObject jsonObject = new JSONObject();
						jsonObject.put("error", "");
						jsonObject.put("longtitude", longitude);
						jsonObject.put("latitude", latitude);
						String callMethod = "javascript:J2C.requestLngAndLatCallbackSuccessed(" + jsonObject.toJSONString() + ")";
						tenWebView.loadUrl(callMethod);
					}

					@Override
					public void onFail(String errorMsg) {
						// Failure keeps the same shape with empty coordinates, so the page reads
						// one structure either way.
						JSONObject jsonObject = new JSONObject();
						jsonObject.put("error", errorMsg);
						jsonObject.put("longtitude", "");
						jsonObject.put("latitude", "");
						String callMethod = "javascript:J2C.requestLngAndLatCallbackSuccessed(" + jsonObject.toJSONString() + ")";
						tenWebView.loadUrl(callMethod);
					}
				});
			}
		});

		// Same as requestLngAndLat but without the permission check, answering through the
		// ...WithoutPermission callback name.
		tenWebView.registerHandler("Native.requestLngAndLatWithoutPermission", new HyyBridgeHandler() {
			@Override
			public void handler(String data, final HyyCallBackFunction callBackFunction) {
				GeooriManager.getInstance(getmContext()).getLocationWithoutPermissionCheck(new GetLocationCallback() {
					@Override
					public void onSuccess(String longitude, String latitude) {
						JSONObject jsonObject = new JSONObject();
						jsonObject.put("error", "");
						jsonObject.put("longtitude", longitude);
						jsonObject.put("latitude", latitude);
						String callMethod = "javascript:J2C.requestLngAndLatWithoutPermissionCallbackSuccessed(" + jsonObject.toJSONString() + ")";
						tenWebView.loadUrl(callMethod);
					}

					@Override
					public void onFail(String errorMsg) {
						JSONObject jsonObject = new JSONObject();
						jsonObject.put("error", errorMsg);
						jsonObject.put("longtitude", "");
						jsonObject.put("latitude", "");
						String callMethod = "javascript:J2C.requestLngAndLatWithoutPermissionCallbackSuccessed(" + jsonObject.toJSONString() + ")";
						tenWebView.loadUrl(callMethod);
					}
				});
			}
		});

		// Face liveness needs audio, camera, storage and fine location; doHandleOpenLivenessBdAsyn
		// then checks the token and license configuration.
		tenWebView.registerHandler("Native.openLivenessBdAsyn", new HyyBridgeHandler() {
			@SuppressLint("WrongConstant")
			@Override
			public void handler(String data, final HyyCallBackFunction callBackFunction) {
				AndPermission.with(getmContext())
						.runtime()
						.permission(Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA,
								Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE,
								Manifest.permission.ACCESS_FINE_LOCATION)
						.onGranted(new Action<List<String>>() {
							@Override
							public void onAction(List<String> permissions) {
								doHandleOpenLivenessBdAsyn(data, callBackFunction);
							}
						})
						.onDenied(new Action<List<String>>() {
							@Override
							public void onAction(List<String> permissions) {
								Toast.makeText(getmContext(), "请开启相应权限", Toast.LENGTH_SHORT).show();
							}
						})
						.start();
			}

		});

		// Same permission set as the async variant; doHandleOpenLivenessBdSync checks scope
		// instead of token.
		tenWebView.registerHandler("Native.openLivenessBdSync", new HyyBridgeHandler() {
			@SuppressLint("WrongConstant")
			@Override
			public void handler(String data, final HyyCallBackFunction callBackFunction) {
				AndPermission.with(getmContext())
						.runtime()
						.permission(Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA,
								Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE,
								Manifest.permission.ACCESS_FINE_LOCATION)
						.onGranted(new Action<List<String>>() {
							@Override
							public void onAction(List<String> permissions) {
								doHandleOpenLivenessBdSync(data, callBackFunction);
							}
						})
						.onDenied(new Action<List<String>>() {
							@Override
							public void onAction(List<String> permissions) {
								Toast.makeText(getmContext(), "请开启相应权限", Toast.LENGTH_SHORT).show();
							}
						})
						.start();
			}

		});

		// OCR needs camera and storage before doHandleOpenBdOcr fetches its access token.
		tenWebView.registerHandler("Native.openBdOcr", new HyyBridgeHandler() {
			@SuppressLint("WrongConstant")
			@Override
			public void handler(String data, final HyyCallBackFunction callBackFunction) {
				AndPermission.with(getmContext())
						.runtime()
						.permission(Manifest.permission.CAMERA,
								Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
						.onGranted(new Action<List<String>>() {
							@Override
							public void onAction(List<String> permissions) {
								doHandleOpenBdOcr(data, callBackFunction);
							}
						})
						.onDenied(new Action<List<String>>() {
							@Override
							public void onAction(List<String> permissions) {
								Toast.makeText(getmContext(), "请开启相应权限", Toast.LENGTH_SHORT).show();
							}
						})
						.start();

			}
		});

		// Only launches the system camera here; the photo returns through request code 12199 in
		// tenOnActivityResult and reaches J2C.onCameraToBase64CallBack as Base64.
		tenWebView.registerHandler("Native.cameraToBase64", new HyyBridgeHandler() {
			@SuppressLint("WrongConstant")
			@Override
			public void handler(String data, final HyyCallBackFunction callBackFunction) {
				AndPermission.with(getmContext())
						.runtime()
						.permission(Manifest.permission.CAMERA,
								Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
						.onGranted(new Action<List<String>>() {
							@Override
							public void onAction(List<String> permissions) {
								saveCameraPhoto();
							}
						})
						.onDenied(new Action<List<String>>() {
							@Override
							public void onAction(List<String> permissions) {
								Toast.makeText(getmContext(), "请开启相应权限", Toast.LENGTH_SHORT).show();
							}
						})
						.start();

			}
		});

		// The bridge is never acknowledged here; the outcome arrives through
		// J2C.onRequestWxLaunchMiniProgramCallBack.
		tenWebView.registerHandler("Native.requestWxLaunchMiniProgram", new HyyBridgeHandler() {
			@SuppressLint("WrongConstant")
			@Override
			public void handler(final String data, final HyyCallBackFunction callBackFunction) {
				AndPermission.with(mContext)
						.runtime()
						.permission(Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
						.onGranted(new Action<List<String>>() {
							@Override
							public void onAction(List<String> permissions) {
								doHandleRequestWxLaunchMiniProgram(data);
							}
						})
						.onDenied(new Action<List<String>>() {
							@Override
							public void onAction(List<String> permissions) {
								Toast.makeText(mContext, "请开启相应权限", Toast.LENGTH_SHORT).show();
							}
						})
						.start();

			}
		});

	}

	/**
	 * Reads userName, path and miniProgramType and launches through WXPay with the app id
	 * configured in J2CAcbWx; with no configured id it stops with a toast and the page gets no
	 * callback.
	 */
	private void doHandleRequestWxLaunchMiniProgram(String data) {
		JSONObject jsonObject = JSONObject.parseObject(data);
		String userName = jsonObject.getString("userName");
		String path = jsonObject.getString("path");
		String miniProgramType = jsonObject.getString("miniProgramType");

		String wxAppId = J2CAcbWx.getmWxAppId();
		if (TextUtils.isEmpty(wxAppId)) {
			Toast.makeText(mContext, "wxAppId没有配置", Toast.LENGTH_SHORT).show();
			return;
		}
		// init runs on every call with the configured id before getInstance is used.
		WXPay.init(mContext, wxAppId);
		WXPay.WXPayResultCallBack myWxPayResultCallBack = new WXPay.WXPayResultCallBack() {
			@Override
			public void onResped(int code, String msg, String extMsg) {
				// Success forwards extMsg with an empty error, cancel reports error "cancel", and
				// any other code reports msg as the error.
				if (code == 0) {    //errCode=0
					JSONObject jsonObject = new JSONObject();
					jsonObject.put("error", "");
					jsonObject.put("extMsg", extMsg);
					String callMethod = "javascript:J2C.onRequestWxLaunchMiniProgramCallBack(" + jsonObject.toJSONString() + ")";
					tenWebView.loadUrl(callMethod);
				} else if (code == -2) { //errCode=-2
					JSONObject jsonObject = new JSONObject();
					jsonObject.put("error", "cancel");
					String callMethod = "javascript:J2C.onRequestWxLaunchMiniProgramCallBack(" + jsonObject.toJSONString() + ")";
					tenWebView.loadUrl(callMethod);
				} else {                                    //其他错误
					JSONObject jsonObject = new JSONObject();
					jsonObject.put("error", msg);
					String callMethod = "javascript:J2C.onRequestWxLaunchMiniProgramCallBack(" + jsonObject.toJSONString() + ")";
					tenWebView.loadUrl(callMethod);
				}
			}
		};
		WXPay.getInstance().doOpenMiniProgram(mContext, userName, path, miniProgramType, myWxPayResultCallBack);

	}

	/**
	 * Starts the system camera writing a full-size JPEG into the internal files directory, then
	 * waits for request code 12199 in tenOnActivityResult.
	 */
	private void saveCameraPhoto() {
		File cameraFile = new File(mContext.getApplicationContext().getFilesDir(), cameraPhotoFileNameJpg);
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		Context context = mContext;
		PackageManager pm = context.getPackageManager();
		intent.resolveActivity(pm);
		// The authority is the package name plus ".my.package.name.provider"; it must match a
		// FileProvider declared in the manifest, otherwise getUriForFile throws
		// IllegalArgumentException.
		Uri tempuri = FileProvider.getUriForFile(mContext, mContext.getApplicationContext().getPackageName() + ".my.package.name.provider", cameraFile);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, tempuri);
		// 给所有符合 intent 跳转的目标应用授予写入权限
		List<ResolveInfo> resInfoList = pm.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
		// Without this grant a camera app could not write into a content Uri owned by this app.
		for (ResolveInfo resolveInfo : resInfoList) {
			String packageName = resolveInfo.activityInfo.packageName;
			context.grantUriPermission(packageName, tempuri, Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
		}

		((Activity) context).startActivityForResult(intent, 12199);
	}

	/**
	 * Plain View constructors: mContainer stays null and url, titleName and userAgent stay unset,
	 * so container-backed actions need the container constructor.
	 */
	public TenView(Context context) {
		super(context);
		this.mContext = context;
		init(null, 0);
	}

	public TenView(Context context, @Nullable AttributeSet attrs) {
		super(context, attrs);
		this.mContext = context;
		init(attrs, 0);
	}

	public TenView(Context context, @Nullable AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.mContext = context;
		init(attrs, defStyle);
	}

	/**
	 * 传参对于TenView的构建
	 */
	public TenView(J2CContainerInterface container, Context context, JSONObject paramObject) {
		// Fields are copied before init because initView reads url, titleName, hiddenTitle and
		// userAgent; "oepntype" and "hiddenTitle" are unboxed into primitives, so those keys must
		// be present.
		super(context);
		this.mContainer = container;
		this.mContext = context;

		this.opentype = paramObject.getInteger(INIT_PARAM_OPEN_TYPE);
		this.url = paramObject.getString(INIT_PARAM_URL);
		this.pageId = paramObject.getString(INIT_PARAM_ID);
		this.param = paramObject.getString(INIT_PARAM_PARAM);
		this.titleName = paramObject.getString(INIT_PARAM_TITLE_NAME);
		this.hiddenTitle = paramObject.getBoolean(INIT_PARAM_HIDDEN_TITLE);
		// userAgent stays null when the key is absent and is handed to setUserAgent as null.
		if (paramObject.containsKey(INIT_PARAM_USER_AGENT)) {
			this.userAgent = paramObject.getString(INIT_PARAM_USER_AGENT);
		}
		init(null, 0);
	}

	/**
	 * Builds the view in a fixed order: inflate the outer container, title bar and WebView, size
	 * the title to 50 dp, add the title unless hidden, add the WebView, register every bridge
	 * handler, then load url. Handlers are registered before loadUrl so they exist before the page
	 * starts running.
	 */
	private void initView() {
		this.mLayoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.mTenLinearLayoutView = (LinearLayout) mLayoutInflater.inflate(R.layout.j2clib_ten_view, null);

		//初始化标题view
		this.mTitleView = genAndInitTitleView(mLayoutInflater);

		//初始化webview
		this.tenWebView = genAndInitWebview(mLayoutInflater);
		this.tenWebView.setUserAgent(this.userAgent);

		this.mTitleView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, Utility.dp2px(getmContext(), 50)));
		this.tenWebView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

		if (!this.hiddenTitle) {
			this.mTenLinearLayoutView.addView(this.mTitleView);
		}
		this.mTenLinearLayoutView.addView(this.tenWebView);

		// 注册Native APIs 至 Javascript Bridge， 以便JS调用使用
		registerNativeMethod4J2C();
		this.mTenLinearLayoutView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		//加载site map url
		addView(mTenLinearLayoutView);
		tenWebView.loadUrl(this.url);
	}

	/**
	 * Protected so a subclass can supply its own title bar. Back delegates to the container's back
	 * process; close hides the soft keyboard first and then asks the container to close.
	 */
	protected View genAndInitTitleView(LayoutInflater layoutInflater) {
		View titleView = layoutInflater.inflate(R.layout.j2clib_a1_title_and_back, null);
		//标题
		TextView textViewTitle = titleView.findViewById(R.id.textViewTitle);
		textViewTitle.setText(this.titleName);
		//左边返回
		ImageView imageViewBack = titleView.findViewById(R.id.imageViewBack);
		imageViewBack.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mContainer.handleBackProcess();
			}
		});

		//右边关闭
		ImageView imageViewClose = titleView.findViewById(R.id.imageViewClose);
		imageViewClose.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				hideInputKeyboard();
				mContainer.handleCloseProcess();
			}
		});

		return titleView;
	}

	/**
	 * Lets the host route the hardware back key through the same container back process as the
	 * title-bar back icon.
	 */
	public void tellBackPressed() {
		mContainer.handleBackProcess();
	}

	/**
	 * Uses this view's window token, so it has an effect only while the view is attached; the null
	 * check covers an unavailable input service.
	 */
	private void hideInputKeyboard() {
		InputMethodManager imm = (InputMethodManager) getmContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		if(imm != null) {
			imm.hideSoftInputFromWindow(getWindowToken(), 0);
		}
	}

	/**
	 * Protected factory; the j2clib_ten_webview layout's root must be a TenWebView or the cast
	 * throws ClassCastException.
	 */
	protected TenWebView genAndInitWebview(LayoutInflater layoutInflater) {
		TenWebView webView = (TenWebView) layoutInflater.inflate(R.layout.j2clib_ten_webview, null);
		return webView;
	}

	private void initEvent() {
	}

	/**
	 * initView runs before initData, so the page load starts before param is normalized; param is
	 * only read later, when the page calls Native.fetchParam.
	 */
	private void init(AttributeSet attrs, int defStyle) {
		//1、初始化View/Data
		initView();
		initData();
		//2、初始化事件
		initEvent();
	}

	public void callJsReplaceBackResult() {
		this.BACK_REPLACE_FLAG = true;
	}

	/**
	 * param is inserted unquoted, so it must be JSON object text, which initData ensures.
	 */
	public void callJsFetchParamResult() {
		this.tenWebView.loadUrl("javascript:J2C.onFetchParamSuccessed(" + this.param + ")");
	}

	/**
	 * Public entry that serializes an object and passes it as the single argument of
	 * J2C.onReceiverResult.
	 */
	public void callJsReceiverResult(JSONObject paramObj) {
		String jsonString = paramObj.toJSONString();
		this.tenWebView.loadUrl("javascript:J2C.onReceiverResult(" + jsonString + ")");
	}

	/**
	 * A missing requestMethod makes getString return null and the first equals throws, which the
	 * Native.requestNet handler catches and prints; no reply reaches the page in that case.
	 */
	private void doCommonRequestNet(JSONObject paramObj) {
		if (paramObj.getString("requestMethod").equals(REQUEST_POST)) {
			doPost(paramObj);
		} else if (paramObj.getString("requestMethod").equals(REQUEST_GET)) {
			doGet(paramObj);
		} else if (paramObj.getString("requestMethod").equals(REQUEST_PUT)) {
			doPut(paramObj);
		} else if (paramObj.getString("requestMethod").equals(REQUEST_DELETE)) {
			doDelete(paramObj);
		}
	}

	/**
	 * Builds a per-request OkHttpClient with 60-second connect, write and read timeouts and a
	 * Retrofit instance based on the url's scheme, host and port, then sends requestBody as JSON
	 * through requestNetDelete with the full requestUrl as the path argument.
	 */
	private void doDelete(JSONObject paramObj) {
		try {
			String baseUrl = castBaseUrl(paramObj.getString("requestUrl"));
			String path = paramObj.getString("requestUrl");
			HashMap<String, String> headers = JsonUtil.decode(paramObj.getString("requestHeaders"), new TypeReference<HashMap<String, String>>() {
			});
			// serialNum travels as a request header so the reply handlers can read it back from
			// call.request() and tag the answer; it is therefore also sent to the server.
			headers.put("serialNum", paramObj.getString("serialNum"));
			String jsonString = paramObj.getString("requestBody");

			okhttp3.MediaType mediaType = okhttp3.MediaType.parse("application/json; charset=utf-8");
			RequestBody body = RequestBody.create(mediaType, jsonString);
			final OkHttpClient okHttpClient = new OkHttpClient.Builder()
					.connectTimeout(DEFAULT_TIMEOUT, TimeUnit.SECONDS)
					.writeTimeout(DEFAULT_TIMEOUT, TimeUnit.SECONDS)
					.readTimeout(DEFAULT_TIMEOUT, TimeUnit.SECONDS)
					.build();

			Retrofit retrofit = new Retrofit.Builder()
					.baseUrl(baseUrl)
					.client(okHttpClient)
					.build();

			RequestNetInterface requestNetInterface = retrofit.create(RequestNetInterface.class);

			Call<ResponseBody> call = requestNetInterface.requestNetDelete(path, headers, body);
			// Retrofit on Android delivers enqueue callbacks on the main thread by default, which
			// is where the reply handlers call loadUrl.
			call.enqueue(new Callback<ResponseBody>() {
				@Override
				public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
					doHandleBackwardBusiResponse(call, response);
				}

				@Override
				public void onFailure(Call<ResponseBody> call, Throwable t) {
					doHandleBackwardBusiFail(call, t);

				}
			});
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Same flow as doDelete without a body; requestQueries become query parameters through
	 * requestNetGet.
	 */
	private void doGet(JSONObject paramObj) {
		try {
			String baseUrl = castBaseUrl(paramObj.getString("requestUrl"));
			String path = paramObj.getString("requestUrl");
			HashMap<String, String> headers = JsonUtil.decode(paramObj.getString("requestHeaders"), new TypeReference<HashMap<String, String>>() {
			});
			headers.put("serialNum", paramObj.getString("serialNum"));
			HashMap<String, String> queries = JsonUtil.decode(paramObj.getString("requestQueries"), new TypeReference<HashMap<String, String>>() {
			});
			// When decoding yields null, an empty map is used so the GET still goes out with no
			// query parameters.
			if (queries == null) {
				queries = new HashMap<String, String>();
			}
			final OkHttpClient okHttpClient = new OkHttpClient.Builder()
					.connectTimeout(DEFAULT_TIMEOUT, TimeUnit.SECONDS)
					.writeTimeout(DEFAULT_TIMEOUT, TimeUnit.SECONDS)
					.readTimeout(DEFAULT_TIMEOUT, TimeUnit.SECONDS)
					.build();

			Retrofit retrofit = new Retrofit.Builder()
					.baseUrl(baseUrl)
					.client(okHttpClient)
					.build();

			RequestNetInterface requestNetInterface = retrofit.create(RequestNetInterface.class);

			Call<ResponseBody> call = requestNetInterface.requestNetGet(path, headers, queries);
			call.enqueue(new Callback<ResponseBody>() {
				@Override
				public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
					doHandleBackwardBusiResponse(call, response);
				}

				@Override
				public void onFailure(Call<ResponseBody> call, Throwable t) {
					doHandleBackwardBusiFail(call, t);
				}
			});
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Same flow as doDelete but through requestNetPost; requestBody is sent unchanged as
	 * application/json text.
	 */
	private void doPost(JSONObject paramObj) {
		try {
			String baseUrl = castBaseUrl(paramObj.getString("requestUrl"));
			String path = paramObj.getString("requestUrl");
			HashMap<String, String> headers = JsonUtil.decode(paramObj.getString("requestHeaders"), new TypeReference<HashMap<String, String>>() {
			});
			headers.put("serialNum", paramObj.getString("serialNum"));
			String jsonString = paramObj.getString("requestBody");
			final OkHttpClient okHttpClient = new OkHttpClient.Builder()
					.connectTimeout(DEFAULT_TIMEOUT, TimeUnit.SECONDS)
					.writeTimeout(DEFAULT_TIMEOUT, TimeUnit.SECONDS)
					.readTimeout(DEFAULT_TIMEOUT, TimeUnit.SECONDS)
					.build();

			okhttp3.MediaType mediaType = okhttp3.MediaType.parse("application/json; charset=utf-8");
			RequestBody body = RequestBody.create(mediaType, jsonString);
			Retrofit retrofit = new Retrofit.Builder()
					.baseUrl(baseUrl)
					.client(okHttpClient)
					.build();
			RequestNetInterface requestNetInterface = retrofit.create(RequestNetInterface.class);
			Call<ResponseBody> call = requestNetInterface.requestNetPost(path, headers, body);
			call.enqueue(new Callback<ResponseBody>() {
				@Override
				public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
					doHandleBackwardBusiResponse(call, response);
				}

				@Override
				public void onFailure(Call<ResponseBody> call, Throwable t) {
					doHandleBackwardBusiFail(call, t);
				}
			});
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Same flow as doPost but through requestNetPut.
	 */
	private void doPut(JSONObject paramObj) {
		try {
			String baseUrl = castBaseUrl(paramObj.getString("requestUrl"));
			String path = paramObj.getString("requestUrl");
			HashMap<String, String> headers = JsonUtil.decode(paramObj.getString("requestHeaders"), new TypeReference<HashMap<String, String>>() {
			});
			headers.put("serialNum", paramObj.getString("serialNum"));
			String jsonString = paramObj.getString("requestBody");
			okhttp3.MediaType mediaType = okhttp3.MediaType.parse("application/json; charset=utf-8");
			RequestBody body = RequestBody.create(mediaType, jsonString);

			final OkHttpClient okHttpClient = new OkHttpClient.Builder()
					.connectTimeout(DEFAULT_TIMEOUT, TimeUnit.SECONDS)
					.writeTimeout(DEFAULT_TIMEOUT, TimeUnit.SECONDS)
					.readTimeout(DEFAULT_TIMEOUT, TimeUnit.SECONDS)
					.build();

			Retrofit retrofit = new Retrofit.Builder()
					.baseUrl(baseUrl)
					.client(okHttpClient)
					.build();
			RequestNetInterface requestNetInterface = retrofit.create(RequestNetInterface.class);
			final Call<ResponseBody> call = requestNetInterface.requestNetPut(path, headers, body);
			call.enqueue(new Callback<ResponseBody>() {
				@Override
				public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
					doHandleBackwardBusiResponse(call, response);
				}

				@Override
				public void onFailure(Call<ResponseBody> call, Throwable t) {
					doHandleBackwardBusiFail(call, t);
				}
			});
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Turns any HTTP response, success or error status, into one call
	 * J2C.onRequestNetSuccessed(serialNum, status, body, headers), where status is {code,
	 * errormsg}.
	 */
	private void doHandleBackwardBusiResponse(Call call, Response<ResponseBody> response) {
		try {
			String serialNum = call.request().header("serialNum");
			String statusJsonStr = null;
			String bodyJsonStr = null;
			String headersJsonStr = null;
			String dataReturn = null;
			StatusObjDTO statusObjDTO = new StatusObjDTO();
			statusObjDTO.setCode(response.code());

			// The error body is read once here; OkHttp response bodies can be consumed only once,
			// so the body fallback below reuses the stored errormsg instead of reading it again.
			if (response.errorBody() != null) {
				statusObjDTO.setErrormsg(response.errorBody().string());
			} else {
				statusObjDTO.setErrormsg(response.message());
			}

			headersJsonStr = buildHeaderJsonStr(response.headers());

			bodyJsonStr = "";
			if (response.body() != null) {
				// new String(bytes) decodes with the platform default charset, which on Android is
				// UTF-8.
				bodyJsonStr = new String(response.body().bytes());
			} else {
				if (response.errorBody() != null) {
					bodyJsonStr = statusObjDTO.getErrormsg();
				}
			}

			// An empty body becomes "{}" so the body argument is never blank in the JS call.
			if (TextUtils.isEmpty(bodyJsonStr)) {
				bodyJsonStr = "{}";
			}

			statusJsonStr = buildStatusJsonStr(response.code(), statusObjDTO.getErrormsg());
			// Example: serial 7 and a 404 whose error body is the text nf give ("7",
			// {"code":404,"errormsg":"nf"}, "nf", {headers}); a 200 with body {"a":1} passes the
			// object itself as the third argument.
			dataReturn = toJsString(serialNum) + "," + statusJsonStr + "," + toJsValue(bodyJsonStr) + "," + headersJsonStr;

			if (dataReturn != null) {
				String callMethod = "javascript:J2C.onRequestNetSuccessed(" + dataReturn + ")";
				tenWebView.loadUrl(callMethod);
			}
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Failures with no response at all use the fixed code 999 with the throwable's localized
	 * message and empty {} body and headers, keeping the same four-argument shape the page already
	 * handles.
	 */
	private void doHandleBackwardBusiFail(Call call, Throwable t) {
		try {
			String serialNum = call.request().header("serialNum");
			String statusJsonStr = null;
			String bodyJsonStr = null;
			String headersJsonStr = null;
			String dataReturn = null;
			StatusObjDTO statusObjDTO = new StatusObjDTO();
			statusObjDTO.setCode(999);
			statusObjDTO.setErrormsg(t.getLocalizedMessage());

			statusJsonStr = buildStatusJsonStr(999, statusObjDTO.getErrormsg());
			bodyJsonStr = "{}".toString();
			headersJsonStr = "{}".toString();
			dataReturn = toJsString(serialNum) + "," + statusJsonStr + "," + bodyJsonStr + "," + headersJsonStr;
			String callMethod = "javascript:J2C.onRequestNetSuccessed(" + dataReturn + ")";
			tenWebView.loadUrl(callMethod);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	/**
	 * Repeated header names collapse into one key holding the last value, because each put
	 * overwrites the previous one.
	 */
	private String buildHeaderJsonStr(Headers headers) {
		JSONObject headerJson = new JSONObject();
		int len = headers.size();
		for (int i = 0; i < len; i++) {
			try {
				headerJson.put(headers.name(i), headers.value(i));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return headerJson.toString();
	}

	/**
	 * Status object shared by the request replies: {code, errormsg}.
	 */
	private String buildStatusJsonStr(int code, String errormsg) {
		JSONObject statusJson = new JSONObject();
		statusJson.put("code", code);
		statusJson.put("errormsg", errormsg);
		return statusJson.toJSONString();
	}

	/**
	 * Produces a quoted, escaped JS string literal; a null value becomes the quoted text "null",
	 * because String.valueOf turns a null reference into "null".
	 */
	private static String toJsString(String value) {
		return JSON.toJSONString(String.valueOf(value));
	}

	/**
	 * Picks the most specific JS value for a body: a JSON object, else a JSON array, else a quoted
	 * string. Example: {"a":1} stays an object, [1,2] stays an array, and plain ok becomes "ok".
	 */
	private String toJsValue(String text) {
		try {
			return JSON.toJSONString(JSONObject.parseObject(text));
		} catch (Exception e) {
			try {
				return JSON.toJSONString(JSONArray.parseArray(text));
			} catch (Exception e1) {
				return toJsString(text);
			}
		}
	}

	/**
	 * Keeps only scheme, host and port for Retrofit's base url; with no explicit port getPort
	 * returns -1 and the scheme's default is used, so https gives 443 and http gives 80. An
	 * unparsable url throws MalformedURLException, which the request methods catch and print.
	 */
	private String castBaseUrl(String url) throws MalformedURLException {
		URL urlObject = new URL(url);
		return urlObject.getProtocol() + "://" + urlObject.getHost() + ":" + (urlObject.getPort() != -1 ? urlObject.getPort() : urlObject.getDefaultPort());
	}

	private String castPath(String url) throws MalformedURLException {
		URL urlObject = new URL(url);
		return urlObject.getPath();
	}

	private HashMap<String, String> castQueries(String url) throws MalformedURLException {
		URL urlObject = new URL(url);
		HashMap<String, String> queriesMap = new HashMap<String, String>();
		String queryString = urlObject.getQuery();
		if (StrUtil.isNotEmpty(queryString)) {
			String[] queryStringArray = queryString.split("&");
			int len = queryStringArray.length;
			for (int i = 0; i < len; i++) {
				String queryItem = queryStringArray[i];
				queriesMap.put(queryItem.split("=")[0], queryItem.split("=")[1]);
			}
		}
		return queriesMap;
	}

	public Context getmContext() {
		return this.mContext;
	}

	public J2CContainerInterface getmContainer() {
		return this.mContainer;
	}

	/**
	 * Two shapes are accepted: exactly {key, val} stores val under key, while any other object
	 * stores each entry under its own name. Strings are stored as they are, nested objects and
	 * arrays as JSON text, and booleans as "1" or "0"; e.g. {"token":"x","flag":true} stores
	 * token=x and flag=1.
	 */
	private void saveNativeStorage(JSONObject paramObject) {
		ACache mCache = ACache.get(this.getmContext());
		// The single-entry shape needs exactly two entries; {key, val, other} takes the second
		// path and stores three separate entries, one of them literally named "key".
		if (paramObject.size() == 2 && paramObject.containsKey("key") && paramObject.containsKey("val")) {
			mCache.put(paramObject.getString("key"), paramObject.getString("val"));
		} else {
			Iterator<Map.Entry<String, Object>> iterator = paramObject.entrySet().iterator();
			while (iterator.hasNext()) {
				String key = null;
				String val = null;
				Map.Entry<String, Object> entry = iterator.next();
				key = entry.getKey();
				val = "";
				try {
					if (entry.getValue() instanceof String) {
						val = (String) entry.getValue();
					} else if (entry.getValue() instanceof JSONObject) {
						val = ((JSONObject) (entry.getValue())).toJSONString();
					} else if (entry.getValue() instanceof Boolean) {
						val = (((Boolean) (entry.getValue())).booleanValue() == true) ? "1" : "0";
					} else if (entry.getValue() instanceof JSONArray) {
						val = ((JSONArray) (entry.getValue())).toJSONString();
					}
				} catch (Exception e) {
					val = String.valueOf(entry.getValue());
				}
				mCache.put(key, val);
			}
		}
	}

	/**
	 * @description:获取key对应的val（新接口）
	 */
	private void getNativeStorageNew(String key, String serialNum) {
		// A missing key answers with an empty string; the value goes through
		// CustomUtil.transJSONString before it is placed in val, and serialNum is echoed back so
		// the page can match the reply.
		ACache mCache = ACache.get(this.getmContext());
		String val = mCache.getAsString(key);
		if (val == null) {
			val = "";
		}
		JSONObject result = new JSONObject();
		result.put("serialNum", serialNum);
		result.put("val", CustomUtil.transJSONString(val));
		String dataReturn = result.toJSONString();
		final String json = dataReturn;
		String callMethod = "javascript:J2C.onGetNativeStorageSuccessed(" + json + ")";
		tenWebView.loadUrl(callMethod);
	}

	/**
	 * @description:获取key对应的val
	 * 对于字符串会自动添加引号变成字符串类型。对于数组，JSONArray类型，对于对象，会转换成对象类型。
	 */
	private void getNativeStorage(String key) {
		// A missing key calls J2C.onGetNativeStorageSuccessed with undefined. Otherwise the stored
		// text is passed as an object if it parses as one, else as an array, else as a quoted
		// string; e.g. stored [1,2] arrives as an array and stored abc as "abc".
		ACache mCache = ACache.get(this.getmContext());
		String val = mCache.getAsString(key);
		String func = null;
		if (val == null) {
			func = "javascript:J2C.onGetNativeStorageSuccessed(undefined)";
			tenWebView.loadUrl(func);
			return;
		}
		try {
			JSONObject a = JSON.parseObject(val);
			func = "javascript:J2C.onGetNativeStorageSuccessed(" + a.toJSONString() + ")";
		} catch (JSONException e) {
			try {
				JSONArray a = JSONObject.parseArray(val);
				func = "javascript:J2C.onGetNativeStorageSuccessed(" + a.toJSONString() + ")";
			} catch (JSONException e1) {
				func = "javascript:J2C.onGetNativeStorageSuccessed(" + toJsString(val) + ")";
			}
		}
		tenWebView.loadUrl(func);
	}

	/**
	 * Completes the page's pending file input with the picked image; the single-Uri callback and
	 * the array callback are each answered and then cleared, so the next chooser starts fresh.
	 */
	private void handleOAResultPhoto(int requestCode, Intent intent) {
		// 62：拍照
		if (requestCode == 62) {
			if (tenWebView.mUploadMessage != null) {
				//自定义拍照保存目录
				File file = new File(getmContext().getApplicationContext().getFilesDir(), J2CWebChromeClient.cameraPhotoFileName);
				Uri result = getInternalImageContentUri(file);
				tenWebView.mUploadMessage.onReceiveValue(result);
				tenWebView.mUploadMessage = null;
			}
			if (tenWebView.mUploadMessages != null) {
				//自定义拍照保存目录
				File file = new File(getmContext().getApplicationContext().getFilesDir(), J2CWebChromeClient.cameraPhotoFileName);
				Uri result = getInternalImageContentUri(file);
				tenWebView.mUploadMessages.onReceiveValue(new Uri[]{result});
				tenWebView.mUploadMessages = null;
			}
		}
		// 61：相册选取
		if (requestCode == 61) {
			if (tenWebView.mUploadMessage != null) {
				// The gallery path takes the picked Uri from the result intent's data.
				Uri result = intent.getData();
				tenWebView.mUploadMessage.onReceiveValue(result);
				tenWebView.mUploadMessage = null;
			}
			if (tenWebView.mUploadMessages != null) {
				Uri result = intent.getData();
				tenWebView.mUploadMessages.onReceiveValue(new Uri[]{result});
				tenWebView.mUploadMessages = null;
			}
		}
	}

	/**
	 * Starts Pdf2Activity with url, titleName and the header and query maps as extras; rightName
	 * is added only when non-empty and naviStyle only when present. Any parse or start failure is
	 * printed and the page gets no error callback.
	 */
	private void viewPdf(JSONObject paramObject) {
		try {
			String url = paramObject.getString("url");
			String titleName = paramObject.getString("titleName");
			HashMap<String, String> requestHeaders = JsonUtil.decode(paramObject.getString("requestHeaders"), new TypeReference<HashMap<String, String>>() {
			});
			HashMap<String, String> requestQueries = JsonUtil.decode(paramObject.getString("requestQueries"), new TypeReference<HashMap<String, String>>() {
			});
			String rightName = null;
			HashMap<String, String> naviStyle = null;
			if (paramObject.containsKey("rightName")) {
				rightName = paramObject.getString("rightName");
			}

			if (paramObject.containsKey("naviStyle")) {
				naviStyle = JsonUtil.decode(paramObject.getString("naviStyle"), new TypeReference<HashMap<String, String>>() {
				});
			}

			Intent intent = new Intent();
			intent.setClass(getmContext(), Pdf2Activity.class);
			intent.putExtra("url", url);
			intent.putExtra("titleName", titleName);
			intent.putExtra("requestHeaders", requestHeaders);
			intent.putExtra("requestQueries", requestQueries);
			if (!TextUtils.isEmpty(rightName)) {
				intent.putExtra("rightName", rightName);
			}
			if (naviStyle != null) {
				intent.putExtra("naviStyle", naviStyle);
			}
			((Activity) getmContext()).startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Opens url with ACTION_VIEW through a chooser; when no app resolves the intent, a toast is
	 * shown instead and no activity is started.
	 */
	public static void openBrowser(Context context, String url) {
		Intent intent = new Intent();
		intent.setAction("android.intent.action.VIEW");
		Uri content_url = Uri.parse(url);
		intent.setData(content_url);
		if ((intent.resolveActivity(context.getPackageManager())) != null) {
			ComponentName componentName = intent.resolveActivity(context.getPackageManager());
			Log.d("componentName = ", componentName.getClassName() + "");
			context.startActivity(Intent.createChooser(intent, "请选择浏览器"));
		} else {
			Toast.makeText(context.getApplicationContext(), "请下载浏览器", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Returns a file: Uri; unlike getImageContentUri it does not touch the MediaStore.
	 */
	public static Uri getInternalImageContentUri(File imageFile) {
		return Uri.fromFile(imageFile);
	}

	/**
	 * The scanned text is read from the "result" extra and sent as {qrResult} to
	 * J2C.onstartQRCodeSuccessed.
	 */
	private void handleOAResultQrcode(Intent returnedIntent) {
		String qrResult = returnedIntent.getStringExtra("result");
		JSONObject obj = new JSONObject();
		obj.put("qrResult", qrResult);
		String data = JSON.toJSONString(obj);
		String callMethod = "javascript:J2C.onstartQRCodeSuccessed(" + data + ")";
		tenWebView.loadUrl(callMethod);
	}

	/**
	 * 拉起qrcode 扫瞄画面
	 */
	public void startQrcodeScan() {
		// Started with request code 12138, while tenOnActivityResult picks the reply by result
		// code 12138.
		Intent intent = new Intent();
		intent.setClass(mContext, BaseQrcodeActivity.class);
		((Activity) mContext).startActivityForResult(intent, 12138);
	}

	// 广播，注册
	public Map<String, JSONObject> broadcastStore = new HashMap<String, JSONObject>();

	/**
	 * broadcastStore, declared just above, is a public map from feature name to the registration
	 * object, filled here; the serialNum read alongside plays no part in storing.
	 */
	private void registerBroadcast(JSONObject paramObject) {
		String feature = paramObject.getString("feature");
		String serialNum = paramObject.getString("serialNum");
		broadcastStore.put(feature, paramObject);
	}

	// 广播，发送
	private void sendBroadcast(JSONObject paramObject) {
		// This page only hands the object to the container; onSendBroadcastInovked is the public
		// entry that pushes a broadcast into a page.
		mContainer.receivedBroadcastSignal(paramObject);
	}

	public void onSendBroadcastInovked(String feature, JSONObject result) {
		// Calls J2C.onBroadcastInvoked(feature, result) with feature as a quoted string and result
		// as an object.
		String data = toJsString(feature) + "," + result.toJSONString();
		String callMethod = "javascript:J2C.onBroadcastInvoked(" + data + ")";
		tenWebView.loadUrl(callMethod);
	}

	/**
	 * Starts listening with the raw payload given to XunFeiManager.build and reports each event
	 * through J2C.onstartXunfeiYuYined: errors and the final result with flag endCountDown, volume
	 * and partial text with flag state. startCountDown is sent right after listening starts,
	 * before any recogniser event, and the bridge is then acknowledged.
	 */
	private void doHandleStartXunfeiYuYin(String data, final HyyCallBackFunction callBackFunction) {
		XunFeiManager.build(mContext, data).startListening(new OnXunFeiListener() {

			@Override
			public void onError(SpeechError speechError) {
				JSONObject jsonObject = new JSONObject();
				jsonObject.put("flag", "endCountDown");
				jsonObject.put("error", speechError.getErrorDescription());
				String callMethod = "javascript:J2C.onstartXunfeiYuYined(" + jsonObject.toJSONString() + ")";
				tenWebView.loadUrl(callMethod);
			}

			@Override
			public void onVolumeChange(int volume) {
				JSONObject jsonObject = new JSONObject();
				jsonObject.put("flag", "state");
				// Volume is sent as a string here, unlike the number sent by
				// doHandleStartBaiduYuYin.
				jsonObject.put("vol", String.valueOf(volume));
				String callMethod = "javascript:J2C.onstartXunfeiYuYined(" + jsonObject.toJSONString() + ")";
				tenWebView.loadUrl(callMethod);
			}

			@Override
			public void onTempResult(String tempResult) {
				JSONObject jsonObject = new JSONObject();
				jsonObject.put("flag", "state");
				jsonObject.put("temresult", String.valueOf(tempResult));
				String callMethod = "javascript:J2C.onstartXunfeiYuYined(" + jsonObject.toJSONString() + ")";
				tenWebView.loadUrl(callMethod);
			}

			@Override
			public void onOver(String fileLocation) {
				// onOver ignores fileLocation and reads the accumulated sentence from the
				// singleton, then stops listening and resets it so the next session does not
				// append to this session's text.
				String resultStr = XunFeiManager.getSingleton(mContext) == null ? "" : XunFeiManager.getSingleton(mContext).getResultSentence();
				JSONObject jsonObject = new JSONObject();
				jsonObject.put("result", resultStr);
				jsonObject.put("flag", "endCountDown");
				if (XunFeiManager.getSingleton(mContext) == null) {
					String callMethod = "javascript:J2C.onstartXunfeiYuYined(undefine)";
					tenWebView.loadUrl(callMethod);
					return;
				} else {
					XunFeiManager.getSingleton(mContext).stopListening();
					XunFeiManager.getSingleton(mContext).resetResultSentence();
				}

				if (resultStr != null) {
					String callMethod = "javascript:J2C.onstartXunfeiYuYined(" + jsonObject.toJSONString() + ")";
					tenWebView.loadUrl(callMethod);
				} else {
					String callMethod = "javascript:J2C.onstartXunfeiYuYined(undefine)";
					tenWebView.loadUrl(callMethod);
				}
			}
		});
		JSONObject jsonObject = new JSONObject();
		jsonObject.put("flag", "startCountDown");
		String callMethod = "javascript:J2C.onstartXunfeiYuYined(" + jsonObject.toJSONString() + ")";
		tenWebView.loadUrl(callMethod);
		callBackFunction.onCallBack(null);
	}

	/**
	 * Sets OVER_FLAG on the singleton, then stops listening; any final text reaches the page
	 * through the onOver listener registered at start.
	 */
	private void doHandleEndXunfeiYuYin(String data, final HyyCallBackFunction callBackFunction) {
		try {
			XunFeiManager.getSingleton(mContext).setOVER_FLAG(true);
			XunFeiManager.getSingleton(mContext).stopListening();
			callBackFunction.onCallBack(null);
		} catch (Exception e) {
			Log.e(TAG, e.getMessage());
		}
	}

	/**
	 * Cancels rather than stops, clears the partial sentence, and tells the page the countdown
	 * ended with flag endCountDown.
	 */
	private void doHandleCancelXunfeiYuYin(String data, final HyyCallBackFunction callBackFunction) {
		try {
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("flag", "endCountDown");
			String callMethod;
			if (XunFeiManager.getSingleton(mContext) != null) {
				XunFeiManager.getSingleton(mContext).cancelListening();
				XunFeiManager.getSingleton(mContext).resetResultSentence();
				callMethod = "javascript:J2C.onstartXunfeiYuYined(" + jsonObject.toJSONString() + ")";
			} else {
				callMethod = "javascript:J2C.onstartXunfeiYuYined(undefine)";
			}
			tenWebView.loadUrl(callMethod);
			callBackFunction.onCallBack(null);
		} catch (Exception e) {
			Log.e(TAG, e.getMessage());
		}
	}

	private void doViewPdf(String paramString, HyyCallBackFunction callBackFunction) {
		try {
			JSONObject properties = JSONObject.parseObject(paramString);
			viewPdf(properties);
			callBackFunction.onCallBack(null);
		} catch (Exception e) {
			Log.e(TAG, e.getMessage());
		}
	}

	/**
	 * Acknowledges as soon as the scanner screen is started; the scan itself answers later.
	 */
	private void doHandleStartQRCode(String data, HyyCallBackFunction callBackFunction) {
		try {
			startQrcodeScan();
			callBackFunction.onCallBack(null);
		} catch (Exception e) {
			Log.e(TAG, e.getMessage());
		}
	}

	/**
	 * Unlike the other speech handler, startCountDown is sent only when the engine reports
	 * onReady, and the bridge callback is never acknowledged. onOver sends fileLocation as the
	 * result.
	 */
	private void doHandleStartBaiduYuYin(String data, HyyCallBackFunction callBackFunction) {
		BdSpeechManager.getInstance(mContext).start(new IBdSpeechStatusListener() {
			@Override
			public void onError(String error) {
				Log.i(TAG, "bdspeech onError: " + error);
				JSONObject jsonObject = new JSONObject();
				jsonObject.put("flag", "endCountDown");
				jsonObject.put("error", error);
				String callMethod = "javascript:J2C.onstartBaiduYuYined(" + jsonObject.toJSONString() + ")";
				tenWebView.loadUrl(callMethod);
			}

			@Override
			public void onVolumeChange(int volume) {
				Log.i(TAG, "bdspeech onVolumeChange: " + volume);
				JSONObject jsonObject = new JSONObject();
				jsonObject.put("flag", "state");
				jsonObject.put("vol", volume);
				String callMethod = "javascript:J2C.onstartBaiduYuYined(" + jsonObject.toJSONString() + ")";
				tenWebView.loadUrl(callMethod);
			}

			@Override
			public void onTempResult(String tempResult) {
				Log.i(TAG, "bdspeech onTempResult: " + tempResult);
				JSONObject jsonObject = new JSONObject();
				jsonObject.put("flag", "state");
				jsonObject.put("temresult", String.valueOf(tempResult));
				String callMethod = "javascript:J2C.onstartBaiduYuYined(" + jsonObject.toJSONString() + ")";
				tenWebView.loadUrl(callMethod);
			}

			@Override
			public void onOver(String fileLocation) {
				Log.i(TAG, "bdspeech onOver: " + fileLocation);
				JSONObject jsonObject = new JSONObject();
				jsonObject.put("result", fileLocation);
				jsonObject.put("flag", "endCountDown");
				if (fileLocation != null) {
					String callMethod = "javascript:J2C.onstartBaiduYuYined(" + jsonObject.toJSONString() + ")";
					tenWebView.loadUrl(callMethod);
				} else {
					String callMethod = "javascript:J2C.onstartBaiduYuYined(undefine)";
					tenWebView.loadUrl(callMethod);
				}
			}

			@Override
			public void onReady() {
				Log.i(TAG, "bdspeech onReady: 引擎就绪");
				JSONObject jsonObject = new JSONObject();
				jsonObject.put("flag", "startCountDown");
				String callMethod = "javascript:J2C.onstartBaiduYuYined(" + jsonObject.toJSONString() + ")";
				tenWebView.loadUrl(callMethod);
			}
		});
	}

	/**
	 * A BdspeechException from stop is reported as endCountDown with the exception's description;
	 * a normal stop sends nothing here.
	 */
	private void doHandleEndBaiduYuYin(String data, HyyCallBackFunction callBackFunction) {
		try {
			BdSpeechManager.getInstance(mContext).stop();
		} catch (BdspeechException e) {
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("flag", "endCountDown");
			jsonObject.put("error", e.getDes());
			String callMethod = "javascript:J2C.onstartBaiduYuYined(" + jsonObject.toJSONString() + ")";
			tenWebView.loadUrl(callMethod);
		}
	}

	/**
	 * Uploads one file through SerialUploadTask and answers with
	 * J2C.onUploadFileNetSuccessed(serialNum, status, body, headers), the same four-argument shape
	 * as Native.requestNet.
	 */
	private void doUploadFile(String data, HyyCallBackFunction callBackFunction) {
		try {
			JSONObject paramObject = JSONObject.parseObject(data);
			String serialNum = paramObject.getString("serialNum");
			String url = paramObject.getString("requestUrl");
			String formID = paramObject.getString("formID");
			String name = paramObject.getString("name");
			String fileName = paramObject.getString("fileName");

			//先做一下最简单的必要参数校验, 任意一个不提供，即返回错误
			if (TextUtils.isEmpty(url) || TextUtils.isEmpty(formID) || TextUtils.isEmpty(name) || TextUtils.isEmpty(fileName)) {
				// Missing parameters report code -1 and errormsg "param missing" with empty {}
				// body and headers, and the upload is not started.
				JSONObject resultError = new JSONObject();
				resultError.put("code", -1);
				resultError.put("errormsg", "param missing");
				String statusJsonStr = resultError.toJSONString();
				String newData = toJsString(serialNum) + "," + statusJsonStr + "," + "{}" + "," + "{}";
				String callMethod = "javascript:J2C.onUploadFileNetSuccessed(" + newData + ")";
				tenWebView.loadUrl(callMethod);
				return;
			}

			JSONObject formDataObj = paramObject.getJSONObject("formData");
			JSONObject requestHeaderJson = paramObject.getJSONObject("requestHeaders");
			Map<String, String> formData = null;
			// Absent formData or requestHeaders become empty maps; present ones are converted into
			// String-to-String maps.
			if (formDataObj == null) {
				formData = new HashMap<>();
			} else {
				formData = JSONObject.parseObject(formDataObj.toJSONString(), new com.alibaba.fastjson.TypeReference<Map<String, String>>() {
				});
			}

			Map<String, String> requestHeaders = null;
			if (requestHeaderJson == null) {
				requestHeaders = new HashMap<>();
			} else {
				requestHeaders = JSONObject.parseObject(requestHeaderJson.toJSONString(), new com.alibaba.fastjson.TypeReference<Map<String, String>>() {
				});
			}

			List<UploadFileEntity> fileEntityList = new ArrayList<UploadFileEntity>();
			// Exactly one file entry is uploaded, built from name, fileName and formID.
			fileEntityList.add(new UploadFileEntity(name, fileName, formID));

			UploadAsyncCallback uploadAsyncCallback = new UploadAsyncCallback() {
				@Override
				public void onResponse(String mSerialNum, UploadResponseEntity responseEntity) {
					String dataReturn = null;
					// On success the entity's own status and header text pass through and the body
					// uses toJsValue; on error the status becomes code -1 with the entity's error
					// message and empty {} body and headers.
					if (!responseEntity.isError()) {
						String bodyJsonStr = responseEntity.getResponseBodyStr();
						if (TextUtils.isEmpty(bodyJsonStr)) {
							bodyJsonStr = "{}";
						}
						Log.d(TAG, "body: " + bodyJsonStr);

						String statusJsonStr = responseEntity.getStatusStr();
						Log.d(TAG, "status: " + statusJsonStr);

						String headersJsonStr = responseEntity.getResponseHeadersStr();
						Log.d(TAG, "headers: " + headersJsonStr);

						dataReturn = toJsString(mSerialNum) + "," + statusJsonStr + "," + toJsValue(bodyJsonStr) + "," + headersJsonStr;
					} else {
						JSONObject resultError = new JSONObject();
						resultError.put("code", -1);
						resultError.put("errormsg", responseEntity.getErrorMsg());
						String statusJsonStr = resultError.toJSONString();
						dataReturn = toJsString(mSerialNum) + "," + statusJsonStr + "," + "{}" + "," + "{}";
					}

					if (dataReturn != null) {
						String callMethod = "javascript:J2C.onUploadFileNetSuccessed(" + dataReturn + ")";
						tenWebView.loadUrl(callMethod);
					}
				}
			};
			new SerialUploadTask(serialNum, url, fileEntityList, requestHeaders, formData, uploadAsyncCallback).execute();
		} catch (Exception e) {
			Log.e(TAG, e.getMessage());
		}
	}

	/**
	 * Validates, then launches CameraActivity for video. maxTime defaults to 15 and minTime to 1;
	 * the call is refused with a toast when defPosition is empty, either time is not positive, or
	 * minTime is not less than maxTime, e.g. minTime 10 with maxTime 10. The bridge is
	 * acknowledged either way.
	 */
	private void doHandleOpenShotVideo(String data, HyyCallBackFunction callBackFunction) {
		try {
			JSONObject paramJson = JSONObject.parseObject(data);
			String defPosition = paramJson.getString("defPosition");
			int maxTime = 15 * 1;
			if (paramJson.containsKey("maxTime")) {
				maxTime = paramJson.getInteger("maxTime");
			}

			int minTime = 1 * 1;
			if (paramJson.containsKey("minTime")) {
				minTime = paramJson.getInteger("minTime");
			}

			if (TextUtils.isEmpty(defPosition) || maxTime <= 0 || minTime <= 0 || minTime >= maxTime) {
				String info = "param missing or uncorrected!";
				Toast.makeText(mContext, info, Toast.LENGTH_SHORT).show();
			} else {
				// defPosition "1" selects orientation 0; every other value selects 1.
				int defaultOrientation = defPosition.equals("1") ? 0 : 1;
				CameraActivity.lanuchForVideo((Activity) mContext, true, defaultOrientation, maxTime, false, minTime);
			}
			callBackFunction.onCallBack(null);
		} catch (Exception e) {
			Log.e(TAG, e.getMessage());
		}
	}

	/**
	 * viewerName is read only when viewerId is present, and viewer info is set only when that name
	 * is non-empty.
	 */
	private void doHandleOpenPolyvPlayer(String data, HyyCallBackFunction callBackFunction) {
		JSONObject paramJson = JSONObject.parseObject(data);
		String vid = paramJson.getString("vid");
		String title = paramJson.getString("title");

		if (paramJson.containsKey("viewerId")) {
			String viewerId = paramJson.getString("viewerId");
			if (!TextUtils.isEmpty(viewerId)) {
				PolyvSDKClient.getInstance().setViewerId(viewerId);
			}
			if (paramJson.containsKey("viewerName")) {
				String viewerName = paramJson.getString("viewerName");
				if (!TextUtils.isEmpty(viewerName)) {
					PolyvSDKClient.getInstance().setViewerInfo(new PolyvViewerInfo(viewerId, viewerName, ""));
				}
			}
		}

		int continuePos = 0;// 默认0
		if (paramJson.containsKey("continuePos")) {
			continuePos = paramJson.getInteger("continuePos");
		}

		boolean isPlayed = false;// 默认false
		// The key is read as "isplayed", all lowercase.
		if (paramJson.containsKey("isplayed")) {
			isPlayed = paramJson.getBoolean("isplayed");
		}

		boolean isSpeedShow = true;// 默认true
		if (paramJson.containsKey("isSpeedShow")) {
			isSpeedShow = paramJson.getBoolean("isSpeedShow");
		}

		int callbackGap = 3;// 默认3
		if (paramJson.containsKey("callbackGap")) {
			callbackGap = paramJson.getInteger("callbackGap");
		}

		// Progress is reported as {curpos, vid, duration} through J2C.onPolyvPlayerReported and
		// the end through J2C.onPolyvPlayerFinished; continuePos, isPlayed, isSpeedShow and
		// callbackGap are passed through unchanged.
		PolyvManager.run(mContext, new PolyvAgent() {
					@Override
					public void onReported(ReportBean bean) {
						int curPos = bean.getCurPos();
						String reportVid = bean.getVid();
						int duration = bean.getDuration();
						JSONObject jsonObject = new JSONObject();
						jsonObject.put("curpos", curPos);
						jsonObject.put("vid", reportVid);
						jsonObject.put("duration", duration);
						String callMethod = "javascript:J2C.onPolyvPlayerReported(" + jsonObject.toJSONString() + ")";
						tenWebView.loadUrl(callMethod);
					}

					@Override
					public void onFinished() {
						String callMethod = "javascript:J2C.onPolyvPlayerFinished()";
						tenWebView.loadUrl(callMethod);
					}
				},
				continuePos, vid, title, isPlayed, isSpeedShow, callbackGap);


		callBackFunction.onCallBack(null);
	}

	/**
	 * Starts SerialDownloadGetTask and answers J2C.onDownloadFileNetSuccessed(serialNum, status,
	 * resourceId), three arguments, where status carries the entity's code and an empty errormsg
	 * on success.
	 */
	private void doDownloadFile(String data, HyyCallBackFunction callBackFunction) {
		try {
			JSONObject paramObject = JSONObject.parseObject(data);
			final String serialNum = paramObject.getString("serialNum");
			String url = paramObject.getString("requestUrl");
			HashMap<String, String> headers = JsonUtil.decode(paramObject.getString("requestHeaders"), new TypeReference<HashMap<String, String>>() {
			});

			final DownloadGetAsyncCallback downloadGetAsyncCallback = new DownloadGetAsyncCallback() {
				@Override
				public void onResponse(String mSerialNum, DownloadGetResponseEntity responseEntity) {
					String dataReturn = null;
					if (!responseEntity.isError()) {
						JSONObject statusObjDto = new JSONObject();
						statusObjDto.put("code", responseEntity.getCode());
						statusObjDto.put("errormsg", "");
						String statusJsonStr = statusObjDto.toJSONString();
						// Both branches use the serialNum captured from the payload, not the
						// callback's mSerialNum, and pass the resource id as a quoted string.
						dataReturn = toJsString(serialNum) + "," + statusJsonStr + "," + toJsString(responseEntity.getResourceId());
					} else {
						JSONObject statusObjDto = new JSONObject();
						statusObjDto.put("code", responseEntity.getCode());
						statusObjDto.put("errormsg", responseEntity.getErrorMsg());
						String statusJsonStr = statusObjDto.toJSONString();
						dataReturn = toJsString(serialNum) + "," + statusJsonStr + "," + toJsString(responseEntity.getResourceId());
					}

					if (dataReturn != null) {
						// The JS call is posted to the UI thread because WebView methods must be
						// called there.
						final String jsonResponse = dataReturn;
						((Activity) mContext).runOnUiThread(new Runnable() {
							@Override
							public void run() {
								String callMethod = "javascript:J2C.onDownloadFileNetSuccessed(" + jsonResponse + ")";
								tenWebView.loadUrl(callMethod);
							}
						});
					}
				}
			};

			// 执行
			new SerialDownloadGetTask(serialNum, url, headers, downloadGetAsyncCallback).execute();
		} catch (Exception e) {
			Log.e(TAG, e.getLocalizedMessage());
		}
	}

	/**
	 * vid is treated as a local file path: titleName and vid must be non-empty and the file must
	 * exist. Each outcome is reported through J2C.onShowPdfWithVidCallBack; only on success does
	 * the page get error "" before PdfWithVidManager starts the viewer, and only then is the
	 * bridge acknowledged.
	 */
	private void doShowPdfWithVid(String data, HyyCallBackFunction callBackFunction) {
		try {
			JSONObject paramObject = JSONObject.parseObject(data);
			String titleName = paramObject.getString("titleName");
			String vid = paramObject.getString("vid");
			String rightName = null;
			HashMap<String, String> naviStyle = null;
			if (paramObject.containsKey("rightName")) {
				rightName = paramObject.getString("rightName");
			}

			if (paramObject.containsKey("naviStyle")) {
				naviStyle = JsonUtil.decode(paramObject.getString("naviStyle"), new TypeReference<HashMap<String, String>>() {
				});
			}

			if (TextUtils.isEmpty(titleName) || TextUtils.isEmpty(vid)) {
				JSONObject dataObject2 = new JSONObject();
				dataObject2.put("error", "param missing");
				String json = dataObject2.toJSONString();
				String callMethod = "javascript:J2C.onShowPdfWithVidCallBack(" + json + ")";
				tenWebView.loadUrl(callMethod);
			} else {
				File file = new File(vid);
				if (!file.exists()) {
					JSONObject dataObject2 = new JSONObject();
					dataObject2.put("error", "vid file not existing");
					String json = dataObject2.toJSONString();
					String callMethod = "javascript:J2C.onShowPdfWithVidCallBack(" + json + ")";
					tenWebView.loadUrl(callMethod);
				} else {
					JSONObject dataObject2 = new JSONObject();
					dataObject2.put("error", "");
					String json = dataObject2.toJSONString();
					String callMethod = "javascript:J2C.onShowPdfWithVidCallBack(" + json + ")";
					tenWebView.loadUrl(callMethod);

					// start Activity
					PdfWithVidManager pdfWithVidManager = PdfWithVidManager.getInstance(getmContext());
					pdfWithVidManager.startPdfWithVidActivity(titleName, vid, rightName, naviStyle);
					callBackFunction.onCallBack(null);
				}
			}
		} catch (Exception e) {
			Log.e(TAG, e.getMessage());
		}
	}

	/**
	 * val holds the error as JSON text, not an object, e.g.
	 * {"serialNum":"s1","val":"{\"error\":\"x\"}"}, so the page must parse val again.
	 */
	private void sendCallbackBc(String serialNumOnComplete, String error) {
		JSONObject jsonObject = new JSONObject();
		jsonObject.put("serialNum", serialNumOnComplete);
		JSONObject jsonObject2 = new JSONObject();
		jsonObject2.put("error", error);
		jsonObject.put("val", jsonObject2.toJSONString());

		String callMethod = "javascript:J2C.onCompleteStartIbeaconbc(" + jsonObject.toJSONString() + ")";
		tenWebView.loadUrl(callMethod);
	}




	/* ibeacon相关api =============*/

	//======bdface===============================

	private void doHandleOpenLivenessBdAsyn(final String data, final HyyCallBackFunction callBackFunction) {

		// Empty data, or a missing license id, license file name or token, stops with a toast and
		// the page gets no callback.
		if (TextUtils.isEmpty(data)) {
			Toast.makeText(getmContext(), "param missing", Toast.LENGTH_SHORT).show();
			return;
		}

		// License values come from static fields of J2CAcbBdface and must be set before this call.
		String licenseID = J2CAcbBdface.licenseID;
		String licenseFileName = J2CAcbBdface.licenseFileName;
		JSONObject paramJSON = JSONObject.parseObject(data);
		String token = paramJSON.getString("token");
		if (TextUtils.isEmpty(licenseID) || TextUtils.isEmpty(licenseFileName) || TextUtils.isEmpty(token)) {
			Toast.makeText(getmContext(), "param missing", Toast.LENGTH_SHORT).show();
			return;
		}

		CommBDFaceAgent commBDFaceAgent = new CommBDFaceAgent() {
			@Override
			public void onSyncSuccess(HashMap<String, String> result) {

			}

			@Override
			public void onAsyncSuccess(CompareResultBean compareResultBean) {
				JSONObject jsonObject = new JSONObject();
				jsonObject.put("error", "");
				jsonObject.put("reqid", compareResultBean.getReqid());
				jsonObject.put("status", compareResultBean.getStatus());
				jsonObject.put("pass", compareResultBean.isPass());
				jsonObject.put("msg", compareResultBean.getMsg());
				jsonObject.put("reskey", compareResultBean.getReskey());
				// toJsString wraps the serialized JSON, so the page receives a JSON string literal
				// and must parse it; success carries reqid, status, pass, msg and reskey with an
				// empty error.
				String jsonResultString = toJsString(jsonObject.toJSONString());

				String callMethod = "javascript:J2C.onCompleteOpenLivenessBdAsyn(" + jsonResultString + ")";
				tenWebView.loadUrl(callMethod);
			}

			@Override
			public void onFail(String message) {
				JSONObject jsonObject = new JSONObject();
				jsonObject.put("error", message);
				String jsonResultString = toJsString(jsonObject.toJSONString());
				String callMethod = "javascript:J2C.onCompleteOpenLivenessBdAsyn(" + jsonResultString + ")";
				tenWebView.loadUrl(callMethod);
			}

			@Override
			public void onTokenError() {
				JSONObject jsonObject = new JSONObject();
				// Failure, token error and cancel share the same callback and are told apart only
				// by the error text.
				jsonObject.put("error", "token无效");
				String jsonResultString = toJsString(jsonObject.toJSONString());
				String callMethod = "javascript:J2C.onCompleteOpenLivenessBdAsyn(" + jsonResultString + ")";
				tenWebView.loadUrl(callMethod);
			}

			@Override
			public void onCancel() {
				JSONObject jsonObject = new JSONObject();
				jsonObject.put("error", "cancel");
				String jsonResultString = toJsString(jsonObject.toJSONString());

				String callMethod = "javascript:J2C.onCompleteOpenLivenessBdAsyn(" + jsonResultString + ")";
				tenWebView.loadUrl(callMethod);
			}
		};
		// async passes the token; success arrives through onAsyncSuccess, and onSyncSuccess stays
		// empty for this variant.
		CommBDFaceManager.async(getmContext(), commBDFaceAgent, token, licenseID, licenseFileName);
	}

	/**
	 * Same validation and callback shapes as the async variant, but checks scope instead of token
	 * and answers through J2C.onCompleteOpenLivenessBdSync.
	 */
	private void doHandleOpenLivenessBdSync(String data, final HyyCallBackFunction callBackFunction) {
		if (TextUtils.isEmpty(data)) {
			Toast.makeText(getmContext(), "param missing", Toast.LENGTH_SHORT).show();
			return;
		}

		String licenseID = J2CAcbBdface.licenseID;
		String licenseFileName = J2CAcbBdface.licenseFileName;
		JSONObject paramJSON = JSONObject.parseObject(data);
		String scope = paramJSON.getString("scope");
		if (TextUtils.isEmpty(licenseID) || TextUtils.isEmpty(licenseFileName) || TextUtils.isEmpty(scope)) {
			Toast.makeText(getmContext(), "param missing", Toast.LENGTH_SHORT).show();
			return;
		}

		CommBDFaceAgent commBDFaceAgent = new CommBDFaceAgent() {
			@Override
			public void onSyncSuccess(HashMap<String, String> result) {
				JSONObject jsonObject = new JSONObject();
				jsonObject.put("error", "");
				// Result entries are added after error, so an entry named "error" replaces the
				// empty one.
				for (Map.Entry<String, String> entry : result.entrySet()) {
					jsonObject.put(entry.getKey(), entry.getValue());
				}
				String jsonResultString = toJsString(jsonObject.toJSONString());

				String callMethod = "javascript:J2C.onCompleteOpenLivenessBdSync(" + jsonResultString + ")";
				tenWebView.loadUrl(callMethod);
			}

			@Override
			public void onAsyncSuccess(CompareResultBean compareResultBean) {
				//不用处理
			}

			@Override
			public void onFail(String message) {
				JSONObject jsonObject = new JSONObject();
				jsonObject.put("error", message);
				String jsonResultString = toJsString(jsonObject.toJSONString());
				String callMethod = "javascript:J2C.onCompleteOpenLivenessBdSync(" + jsonResultString + ")";
				tenWebView.loadUrl(callMethod);
			}

			@Override
			public void onTokenError() {
				JSONObject jsonObject = new JSONObject();
				jsonObject.put("error", "token无效");
				String jsonResultString = toJsString(jsonObject.toJSONString());
				String callMethod = "javascript:J2C.onCompleteOpenLivenessBdSync(" + jsonResultString + ")";
				tenWebView.loadUrl(callMethod);
			}

			@Override
			public void onCancel() {
				JSONObject jsonObject = new JSONObject();
				jsonObject.put("error", "cancel");
				String jsonResultString = toJsString(jsonObject.toJSONString());

				String callMethod = "javascript:J2C.onCompleteOpenLivenessBdSync(" + jsonResultString + ")";
				tenWebView.loadUrl(callMethod);
			}
		};
		CommBDFaceManager.sync(getmContext(), commBDFaceAgent, scope, licenseID, licenseFileName);
	}

//======bdocr===============================

	private void doHandleOpenBdOcr(final String data, HyyCallBackFunction callBackFunction) {
		// side is unboxed into int, so the key must be present; serialNumOnShow tags the opened
		// notice and serialNumOnComplete the final result.
		final JSONObject paramJSON = JSONObject.parseObject(data);
		final int side = paramJSON.getInteger("side");
		final String serialNumOnShow = paramJSON.getString("serialNumOnShow");
		final String serialNumOnComplete = paramJSON.getString("serialNumOnComplete");
		// Stored so the cancel path in tenOnActivityResult can report against this request.
		bdOcrSerialNumOnComplete = serialNumOnComplete;

		final String aipLicenseFileName = J2CAcbBdocr.aipLicenseFileName;
		// A missing OCR license file name stops with a toast and no page callback.
		if (TextUtils.isEmpty(data) || TextUtils.isEmpty(aipLicenseFileName)) {
			Toast.makeText(getmContext(), "param missing", Toast.LENGTH_SHORT).show();
			return;
		}

		// The access token is fetched with the license file; on success the native quality-control
		// helper is initialised, the camera screen started with request code 116, and the page
		// told through J2C.onShowOpenBdOcr.
		OCR.getInstance(getmContext()).initAccessToken(new OnResultListener<AccessToken>() {
			@Override
			public void onResult(AccessToken result) {
				String token = result.getAccessToken();
				// 调用本地质量控制需要加的代码
				CameraNativeHelper.init(getmContext(), OCR.getInstance(getmContext()).getLicense(),
						new CameraNativeHelper.CameraNativeInitCallback() {
							@Override
							public void onError(int errorCode, Throwable e) {
								String msg = "";
								// Init error codes 10, 11 and 12 map to fixed messages; any other
								// code is reported as its number, both as a toast and to
								// J2C.onCompleteOpenBdOcr.
								switch (errorCode) {
									case 10:
										msg = "加载so失败，请确保apk中存在ui部分的so";
										break;
									case 11:
										msg = "授权本地质量控制token获取失败";
										break;
									case 12:
										msg = "本地质量控制初始化失败";
										break;
									default:
										msg = String.valueOf(errorCode);
								}
								alertTextBdOcr("本地质量控制初始化错误，错误原因： " + msg);
								doCompleteErrorBdOcr(serialNumOnComplete, msg);
							}
						});

				// side 0 opens the front capture and 1 the back; any other value starts nothing
				// and sends no callback.
				if (side == 0) {
					//正面
					Intent intent = new Intent(getmContext(), com.baidu.ocr.ui.camera.CameraActivity.class);
					intent.putExtra("outputFilePath",
							FileUtil.getSaveFile(getmContext()).getAbsolutePath());
					intent.putExtra("nativeEnable",
							true);
					// 模型由CameraNativeHelper手动初始化和释放
					intent.putExtra("nativeEnableManual",
							true);
					intent.putExtra("contentType",
							"IDCardFront");
					// The serialNum extra rides on the camera intent; tenOnActivityResult reads an
					// extra of the same name from the result intent.
					intent.putExtra("serialNum", serialNumOnComplete);
					((Activity) getmContext()).startActivityForResult(intent, 116);

					doShowBdOcr(serialNumOnShow);
				} else if (1 == side) {
					//反面
					Intent intent = new Intent(getmContext(), com.baidu.ocr.ui.camera.CameraActivity.class);
					intent.putExtra("outputFilePath",
							FileUtil.getSaveFile(getmContext()).getAbsolutePath());
					intent.putExtra("nativeEnable",
							true);
					// 模型由CameraNativeHelper手动初始化和释放
					intent.putExtra("nativeEnableManual",
							true);
					intent.putExtra("contentType",
							"IDCardBack");
					intent.putExtra("serialNum", serialNumOnComplete);
					((Activity) getmContext()).startActivityForResult(intent, 116);

					doShowBdOcr(serialNumOnShow);
				}
			}

			@Override
			public void onError(OCRError error) {
				error.printStackTrace();
				// Token failure ends the request with an error built from the fixed prefix plus
				// the SDK message.
				doCompleteErrorBdOcr(serialNumOnComplete, "自定义文件路径licence方式获取token失败" + error.getMessage());
			}
		}, aipLicenseFileName, getmContext());

	}

	/**
	 * The OCR reporters post to the UI thread because they are reached from SDK callbacks whose
	 * thread this code does not control, and WebView calls must run on the UI thread.
	 */
	private void doShowBdOcr(final String serialNumOnShow){
		((Activity) getmContext()).runOnUiThread(new Runnable() {
			@Override
			public void run() {
				JSONObject jsonObject = new JSONObject();
				jsonObject.put("serialNum", serialNumOnShow);
				String callMethod = "javascript:J2C.onShowOpenBdOcr(" + jsonObject.toJSONString() + ")";
				tenWebView.loadUrl(callMethod);
			}
		});
	}

	/**
	 * Error result shape: {serialNum, val: {error}}, with val as a nested object rather than text.
	 */
	private void doCompleteErrorBdOcr(final String serialNumOnComplete, final String msg){
		((Activity) getmContext()).runOnUiThread(new Runnable() {
			@Override
			public void run() {
				JSONObject jsonObject = new JSONObject();
				jsonObject.put("serialNum", serialNumOnComplete);
				JSONObject val = new JSONObject();
				val.put("error", msg);
				jsonObject.put("val", val);
				String callMethod = "javascript:J2C.onCompleteOpenBdOcr(" + jsonObject.toJSONString() + ")";
				tenWebView.loadUrl(callMethod);
			}
		});
	}

	/**
	 * Success result shape: {serialNum, val: {error: "", side, idcardImg}}, where side is "0" or
	 * "1" and idcardImg is the Base64 image.
	 */
	private void doCompleteSuccessBdOcr(final String serialNumOnComplete, final String side, final String idcardImg){
		((Activity) getmContext()).runOnUiThread(new Runnable() {
			@Override
			public void run() {
				JSONObject jsonObject = new JSONObject();
				jsonObject.put("serialNum", serialNumOnComplete);
				JSONObject val = new JSONObject();
				val.put("error", "");
				val.put("side", side);
				val.put("idcardImg", idcardImg);
				jsonObject.put("val", val);
				String callMethod = "javascript:J2C.onCompleteOpenBdOcr(" + jsonObject.toJSONString() + ")";
				tenWebView.loadUrl(callMethod);
			}
		});
	}

	/**
	 * Toasts are posted to the UI thread too, since this runs from the helper's init error
	 * callback.
	 */
	private void alertTextBdOcr(final String msg) {
		((Activity) getmContext()).runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(getmContext(), msg, Toast.LENGTH_SHORT).show();
			}
		});
	}

}
