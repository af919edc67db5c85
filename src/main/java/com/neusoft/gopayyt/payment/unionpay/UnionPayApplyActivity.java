/*
 * Shows an HTML page handed over in the launching intent inside a WebView, and reports to the
 * caller through setResult and finish whether the user completed the UnionPay opening step.
 * onCreate runs initView, initData and initEvent in that order; initData reads the intent extras
 * and loads the HTML. The WebView client keeps the action-bar title and the progress bar in step
 * with the page. It also ends the screen with RESULT_OK when the page navigates to an address
 * built from the logged-in account. The back key never closes the screen directly; a confirm
 * dialog chooses the result. The chrome client answers the page's file inputs by storing a pending
 * callback in a field, starting a picker, and letting onActivityResult deliver the chosen Uri and
 * clear that field. Two network helpers ask the backend for order or payment state and map the
 * answer to RESULT_OK or RESULT_CANCELED the same way.
 */
package com.neusoft.gopayyt.payment.unionpay;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v7.app.ActionBar;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.neusoft.gopayyt.R;
import com.neusoft.gopayyt.appoint.data.HisRegisterEntity;
import com.neusoft.gopayyt.appoint.net.AppointmentNetOperate;
import com.neusoft.gopayyt.base.http.HttpHelper;
import com.neusoft.gopayyt.base.net.NCallback;
import com.neusoft.gopayyt.base.net.NRestAdapter;
import com.neusoft.gopayyt.base.ui.DrugLoadingDialog;
import com.neusoft.gopayyt.base.utils.LogUtil;
import com.neusoft.gopayyt.base.utils.StrUtil;
import com.neusoft.gopayyt.core.net.cookie.PersistentCookieStore;
import com.neusoft.gopayyt.core.ui.activity.SiActivity;
import com.neusoft.gopayyt.function.account.LoginModel;
import com.neusoft.gopayyt.function.actionbar.SiActionBar;
import com.neusoft.gopayyt.function.payment.payment.data.OrderType;
import com.neusoft.gopayyt.navview.NavWebView;
import com.neusoft.gopayyt.orderscan.data.MedStoreOrderEntity;
import com.neusoft.gopayyt.orderscan.net.OrderScanNetOperate;
import com.neusoft.gopayyt.paycost.clinic.ClinicPaymentListActivity;
import com.neusoft.gopayyt.paycost.clinic.data.HisBalanceInfoEntity;
import com.neusoft.gopayyt.payment.unionpay.net.UnionPayNetOperate;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import retrofit.client.Header;

public class UnionPayApplyActivity extends SiActivity implements NavWebView.OnScrollListener {

    /**
     * Request code for the legacy openFileChooser path; onActivityResult uses it to route the
     * picked image to mUploadMessage rather than mFilePathCallback.
     */
    private static final int FILECHOOSER_RESULTCODE = 2;// 表单的结果回调
    /**
     * Pending callback from a legacy chooser request, set by openFileChooser and answered then
     * cleared in onActivityResult; while it is null, results for this request code are dropped.
     */
    private ValueCallback<Uri> mUploadMessage;// 表单的数据信息
    /**
     * Pending callback from onShowFileChooser; it must be answered exactly once, so a new request
     * first answers an older pending one with null.
     */
    private ValueCallback<Uri[]> mFilePathCallback;
    /**
     * Holds a "file:"-prefixed absolute path to the temp photo, used as the result when the camera
     * returns no data.
     */
    private String mCameraPhotoPath;// 表单的图片地址

    /**
     * Intent extra key under which the caller passes the full HTML text to display.
     */
    public static final String HOME_PAGE = "HOME_PAGE_HTML";
    private ProgressBar progressBar;
    private NavWebView webView;
    private ActionBar actionBar;
    private OrderType orderType;
    private String orderId;
    private String paymentSn;
    private String homeHtml;
    /**
     * Makes queryPaymentStatus send at most one request per activity instance; the flag is set
     * before the service is built, so even a failed first attempt blocks later calls.
     */
    private boolean queryOnlyOneTime = false;

    /**
     * Request code for the onShowFileChooser chooser, kept distinct from FILECHOOSER_RESULTCODE so
     * onActivityResult can tell the two callback kinds apart.
     */
    public final static int INPUT_FILE_REQUEST_CODE = 1;
    private DrugLoadingDialog loadingDialog;
    /**
     * Kept in a field so the dialog's own key listener can dismiss it.
     */
    private MaterialDialog closeDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initView must come before initData because getIntentData loads the page into webView.
        // actionBar is assigned right after loading starts, and the page callbacks that read it
        // are delivered later on the main thread.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview);
        initView();
        initData();
        initEvent();
    }

    @Override
    protected void initView() {
        // ADJUST_RESIZE shrinks the layout so the soft keyboard does not cover form fields in the
        // page; STATE_HIDDEN keeps the keyboard closed on entry.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE|WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        webView = (NavWebView) findViewById(R.id.webView);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        progressBar.getProgressDrawable().setColorFilter(getResources().getColor(R.color.blue_orginal), PorterDuff.Mode.SRC_IN);
        // finish only schedules the close, so the remaining lines of initView and the later init
        // steps still run.
        if (webView == null) {
            this.finish();
        }
        // Created once and shared by both network helpers, which check isShow before showing or
        // hiding it.
        loadingDialog = DrugLoadingDialog.createProgrssDialog(this);
    }

    /**
     * 初始化数据
     */
    @Override
    protected void initData() {
        // getIntentData may already have called finish when no HTML was passed; the action bar is
        // still set up in that case.
        getIntentData();
        actionBar = SiActionBar.getTitleAndBackActionBar(getSupportActionBar(), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The back arrow goes through onBackPressed so it shows the same confirm dialog as
                // the hardware back key.
                onBackPressed();
            }
        }, getString(R.string.activity_unionpay_apply_title));
    }

    /**
     * 初始化事件
     */
    @Override
    protected void initEvent() {
        // Registers for NavWebView scroll callbacks; both handlers below are empty.
        webView.setmOnScrollListener(this);
    }

    /**
     * 处理上一个页面传过来的数据
     */
    private void getIntentData() {
        Intent intent = getIntent();
        // Without an intent, nothing is loaded and the screen stays open with an empty page.
        if (intent == null) {
            return;
        }
        homeHtml = intent.getStringExtra(UnionPayApplyActivity.HOME_PAGE);
        orderId = intent.getStringExtra("orderId");
        orderType = (OrderType) intent.getSerializableExtra("orderType");
        paymentSn = intent.getStringExtra("paymentSn");
        // A missing or empty HTML string ends the screen at once with a network-error toast and
        // RESULT_CANCELED, so the caller never sees an empty page.
        if (StrUtil.isEmpty(homeHtml)) {
            Toast.makeText(this, getString(R.string.error_network_error), Toast.LENGTH_LONG).show();
            setResult(Activity.RESULT_CANCELED);
            finish();
            return;
        }
        loadWebData(homeHtml);
    }

    @Override
    public void onBackPressed() {
        // Back never closes directly; the dialog's buttons decide between RESULT_OK and
        // RESULT_CANCELED.
        showCloseDialog();
    }

    /**
     * 加载网页
     */
    private void loadWebData(String homeHtml) {
        loadingWeb(webView, homeHtml);
    }

    // 提示弹出框
    public void showCloseDialog() {
        // "完成" (done) finishes with RESULT_OK and "仍要离开" (leave anyway) finishes with
        // RESULT_CANCELED; the result reflects only the user's answer, with no server check.
        closeDialog = new MaterialDialog.Builder(this)
                .title("离开页面")
                .content("请确认是否完成银联开通")
                .positiveText("完成")
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        dialog.dismiss();
                        setResult(Activity.RESULT_OK);
                        finish();
                    }
                })
                .negativeText("仍要离开")
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        dialog.dismiss();
                        setResult(Activity.RESULT_CANCELED);
                        finish();
                    }
                })
                .cancelable(true)
                .canceledOnTouchOutside(false)
                .keyListener(new DialogInterface.OnKeyListener() {
                    @Override
                    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                        // The back key inside the dialog dismisses only the dialog and returns to
                        // the page; touching outside does not cancel it, because
                        // canceledOnTouchOutside is false.
                        if (keyCode == KeyEvent.KEYCODE_BACK && closeDialog != null) {
                            closeDialog.dismiss();
                            return true;
                        }
                        return false;
                    }
                })
                .show();
    }

    /**
     * 获取订单
     */
    private void getOrderStatus() {
        // The store is passed to each adapter through setCookie so the status requests are sent
        // with the app's stored cookies.
        PersistentCookieStore store = new PersistentCookieStore(this);
        // Picks the backend by orderType; any other value, including null, does nothing and sets
        // no result.
        if (orderType == OrderType.register) {
            AppointmentNetOperate service = new NRestAdapter<>(this, HttpHelper.loadBaseHttpUrl(this), AppointmentNetOperate.class).setCookie(store).create();
            // If the adapter cannot create the service, the method returns quietly without showing
            // the loading dialog or setting a result.
            if (service == null) {
                return;
            }
            if (loadingDialog != null && !loadingDialog.isShow()) {
                loadingDialog.showLoading(null);
            }
            service.getDetail(orderId, new NCallback<HisRegisterEntity>(this, HisRegisterEntity.class) {
                @Override
                public void onSuccess(int statusCode, List<Header> headers, HisRegisterEntity response) {
                    // A null response or a payment status below 2 counts as not paid. For example,
                    // status 1 gives RESULT_CANCELED, while 2 or more gives RESULT_OK.
                    if (response == null || response.getPaymentStatus() < 2) {
                        setResult(Activity.RESULT_CANCELED);
                    } else {
                        setResult(Activity.RESULT_OK);
                    }
                    // finish only schedules the close, so hiding the loading dialog after it still
                    // runs.
                    finish();
                    if (loadingDialog != null && loadingDialog.isShow()) {
                        loadingDialog.hideLoading();
                    }
                }

                @Override
                public void onFailure(int statusCode, List<Header> headers, int errorCode, String msg, Throwable t) {
                    LogUtil.e(UnionPayApplyActivity.class.getSimpleName(), msg);
                    if (loadingDialog != null && loadingDialog.isShow()) {
                        loadingDialog.hideLoading();
                    }
                    // Any failure is reported to the caller as RESULT_CANCELED.
                    setResult(Activity.RESULT_CANCELED);
                    finish();
                }
            });
        } else if (orderType == OrderType.recipe) {
            // Same flow as the register branch, using the clinic payment service and
            // HisBalanceInfoEntity.
            ClinicPaymentListActivity.PaymentClinicOperation service = new NRestAdapter<>(this, HttpHelper.loadBaseHttpUrl(this), ClinicPaymentListActivity.PaymentClinicOperation.class).setCookie(store).create();
            if (service == null) {
                return;
            }
            if (loadingDialog != null && !loadingDialog.isShow()) {
                loadingDialog.showLoading(null);
            }
            service.getInfo(orderId, new NCallback<HisBalanceInfoEntity>(this, HisBalanceInfoEntity.class) {
                @Override
                public void onSuccess(int statusCode, List<Header> headers, HisBalanceInfoEntity response) {
                    if (response == null || response.getPaymentStatus() < 2) {
                        setResult(Activity.RESULT_CANCELED);
                    } else {
                        setResult(Activity.RESULT_OK);
                    }
                    finish();
                    if (loadingDialog != null && loadingDialog.isShow()) {
                        loadingDialog.hideLoading();
                    }
                }

                @Override
                public void onFailure(int statusCode, List<Header> headers, int errorCode, String msg, Throwable t) {
                    LogUtil.e(UnionPayApplyActivity.class.getSimpleName(), msg);
                    if (loadingDialog != null && loadingDialog.isShow()) {
                        loadingDialog.hideLoading();
                    }
                    setResult(Activity.RESULT_CANCELED);
                    finish();
                }
            });
        } else if (orderType == OrderType.medicineScan) {
            // Same flow again, using the medicine-scan order service and MedStoreOrderEntity.
            OrderScanNetOperate service = new NRestAdapter<>(this, HttpHelper.loadBaseHttpUrl(this), OrderScanNetOperate.class).setCookie(store).create();
            if (service == null) {
                return;
            }
            if (loadingDialog != null && !loadingDialog.isShow()) {
                loadingDialog.showLoading(null);
            }
            service.getInfo(orderId, new NCallback<MedStoreOrderEntity>(this, MedStoreOrderEntity.class) {
                @Override
                public void onSuccess(int statusCode, List<Header> headers, MedStoreOrderEntity response) {
                    if (response == null || response.getPaymentStatus() < 2) {
                        setResult(Activity.RESULT_CANCELED);
                    } else {
                        setResult(Activity.RESULT_OK);
                    }
                    finish();
                    if (loadingDialog != null && loadingDialog.isShow()) {
                        loadingDialog.hideLoading();
                    }
                }

                @Override
                public void onFailure(int statusCode, List<Header> headers, int errorCode, String msg, Throwable t) {
                    LogUtil.e(UnionPayApplyActivity.class.getSimpleName(), msg);
                    if (loadingDialog != null && loadingDialog.isShow()) {
                        loadingDialog.hideLoading();
                    }
                    setResult(Activity.RESULT_CANCELED);
                    finish();
                }
            });
        }
    }

    /**
     * 查询支付状态
     */
    private void queryPaymentStatus(final String paymentSn) {
        // For example, the first call sets the flag and proceeds, and a second call returns at
        // once even if the first request failed.
        if (queryOnlyOneTime) {
            return;
        } else {
            queryOnlyOneTime = true;
        }
        PersistentCookieStore store = new PersistentCookieStore(this);
        UnionPayNetOperate service = new NRestAdapter<>(this, HttpHelper.loadBaseHttpUrl(this), UnionPayNetOperate.class).setCookie(store).create();
        if (service == null) {
            return;
        }
        if (loadingDialog != null && !loadingDialog.isShow()) {
            loadingDialog.showLoading(null);
        }
        service.queryPayment(paymentSn, new NCallback<String>(this, String.class) {
            @Override
            public void onSuccess(int statusCode, List<Header> headers, String response) {
                // Only a body equal to "OK", ignoring case, means success; any other text is shown
                // to the user as a toast and ends with RESULT_CANCELED.
                if ("OK".equalsIgnoreCase(response)) {
                    setResult(Activity.RESULT_OK);
                } else {
                    Toast.makeText(UnionPayApplyActivity.this, response, Toast.LENGTH_LONG).show();
                    setResult(Activity.RESULT_CANCELED);
                }
                finish();
                if (loadingDialog != null && loadingDialog.isShow()) {
                    loadingDialog.hideLoading();
                }
            }

            @Override
            public void onFailure(int statusCode, List<Header> headers, int errorCode, String msg, Throwable t) {
                // The message is shown only for error codes from -9 to 9 with non-empty text. A
                // code of 500, for instance, is only logged, yet both cases end with
                // RESULT_CANCELED.
                if (errorCode > -10 && errorCode < 10 && StrUtil.isNotEmpty(msg)) {
                    Toast.makeText(UnionPayApplyActivity.this, msg, Toast.LENGTH_LONG).show();
                }
                LogUtil.e(UnionPayApplyActivity.class.getSimpleName(), msg);
                if (loadingDialog != null && loadingDialog.isShow()) {
                    loadingDialog.hideLoading();
                }
                setResult(Activity.RESULT_CANCELED);
                finish();
            }
        });
    }

    /**
     * 设置加载解析HTML
     */
    @SuppressLint("SetJavaScriptEnabled")
    private void loadingWeb(WebView view, String strHtml) {
        WebSettings webSettings = view.getSettings();
        // Wide viewport together with overview mode lays the page out at full width and then
        // scales it down to fit the screen.
        webSettings.setUseWideViewPort(true); // 将图片调整到适合webview的大小
        webSettings.setLoadWithOverviewMode(true);// 缩放至屏幕的大小
        webSettings.setBuiltInZoomControls(false);
        webSettings.setSupportZoom(true);// 支持缩放
        // The passed HTML needs scripts to run; onReceivedError also relies on this to replace the
        // page body with a javascript: URL.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDefaultTextEncodingName("UTF-8");// 设置编码格式
        view.setWebViewClient(new navWebViewClient());
        view.setWebChromeClient(new navWebChromeClient());
        // A null base URL means the page has no origin of its own; it is loaded from the string,
        // not fetched.
        view.loadDataWithBaseURL(null, strHtml, "text/html", "utf-8", null);
    }

    /**
     * 刷新按钮状态
     */
    private void refreshButtonStatus() {
    }

    class navWebViewClient extends WebViewClient {
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // Shows the loading text in the custom action-bar title until onPageFinished replaces
            // it; the custom view must contain textViewTitle.
            TextView mTextView = (TextView) actionBar.getCustomView().findViewById(R.id.textViewTitle);
            mTextView.setText("正在载入...");
            mTextView.setMaxLines(1);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            refreshButtonStatus();
            // A page without a title keeps the loading text.
            if (StrUtil.isNotEmpty(view.getTitle())) {
                TextView mTextView = (TextView) actionBar.getCustomView().findViewById(R.id.textViewTitle);
                mTextView.setText(view.getTitle());
                mTextView.setMaxLines(1);
            }
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            // The message joins the error code, the description and the failing URL on separate
            // lines.
            String html = errorCode + "数据读取错误!" + "\n" + description + "\n" + failingUrl;
            // 转义后再嵌入脚本字符串
            html = TextUtils.htmlEncode(html).replace("\\", "\\\\");
            // Replaces the page body by running script, so the error text appears inside the
            // WebView. htmlEncode has already turned characters such as < and " into entities, so
            // they cannot end the quoted string.
            view.loadUrl("javascript:document.body.innerHTML=\"" + html + "\"");
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Navigation to the fixed address built from LoginModel.getLoginAccount() counts as
            // completion: the screen ends with RESULT_OK, and returning true keeps the WebView
            // from loading it. Other URLs are loaded into the same view.
            if (url.equalsIgnoreCase("http://pay-portal.example/info?id=" + LoginModel.getLoginAccount())) {
                setResult(Activity.RESULT_OK);
                finish();
                return true;
            }
            view.loadUrl(url);
            return false;
        }

        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
            // Repeats the completion check for every resource request, so the address is also
            // caught when it is fetched without a top-level navigation; the request itself still
            // goes through default handling.
            if (url.equalsIgnoreCase("http://pay-portal.example/info?id=" + LoginModel.getLoginAccount())) {
                setResult(Activity.RESULT_OK);
                finish();
            }
            return super.shouldInterceptRequest(view, url);
        }
    }

    class navWebChromeClient extends WebChromeClient {
        // 旧版 WebView 的文件选择回调
        public void openFileChooser(ValueCallback<Uri> uploadMsg) {
            // Each overload ignores acceptType and capture, offers only an image picker, and
            // stores the callback for onActivityResult under FILECHOOSER_RESULTCODE.
            mUploadMessage = uploadMsg;
            Intent i = new Intent(Intent.ACTION_GET_CONTENT);
            i.addCategory(Intent.CATEGORY_OPENABLE);
            i.setType("image/*");
            UnionPayApplyActivity.this.startActivityForResult(Intent.createChooser(i, "选择图片"), FILECHOOSER_RESULTCODE);
        }

        public void openFileChooser(ValueCallback uploadMsg, String acceptType) {
            // The raw ValueCallback is stored in the typed field; onActivityResult later hands it
            // a single Uri or null.
            mUploadMessage = uploadMsg;
            Intent i = new Intent(Intent.ACTION_GET_CONTENT);
            i.addCategory(Intent.CATEGORY_OPENABLE);
            i.setType("image/*");
            UnionPayApplyActivity.this.startActivityForResult(Intent.createChooser(i, "选择图片"), FILECHOOSER_RESULTCODE);
        }

        public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
            // Third signature of the legacy chooser callback, with the same image-only behaviour.
            mUploadMessage = uploadMsg;
            Intent i = new Intent(Intent.ACTION_GET_CONTENT);
            i.addCategory(Intent.CATEGORY_OPENABLE);
            i.setType("image/*");
            UnionPayApplyActivity.this.startActivityForResult(Intent.createChooser(i, "选择图片"), FILECHOOSER_RESULTCODE);
        }

        @Override
        public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams) {
            // Answers a still-pending request with null before replacing it, so the page's earlier
            // file input is not left waiting.
            if (mFilePathCallback != null) {
                mFilePathCallback.onReceiveValue(null);
            }
            mFilePathCallback = filePathCallback;
            Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // The camera is offered only when some app can handle the capture intent and the temp
            // file was created; otherwise the chooser lists only the gallery picker.
            if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
                // Create the File where the photo should go
                File photoFile = null;
                try {
                    photoFile = createImageFile();
                    // createImageFile has just set mCameraPhotoPath, so this extra carries the new
                    // file's path.
                    takePictureIntent.putExtra("PhotoPath", mCameraPhotoPath);
                } catch (IOException ex) {
                    // Error occurred while creating the File
                    Log.e("WebViewSetting", "Unable to create Image File", ex);
                }
                // Continue only if the File was successfully created
                if (photoFile != null) {
                    mCameraPhotoPath = "file:" + photoFile.getAbsolutePath();
                    // EXTRA_OUTPUT makes the camera write the full image to the file, so its
                    // result intent may carry no data; onActivityResult then falls back to
                    // mCameraPhotoPath.
                    takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT,
                            Uri.fromFile(photoFile));
                } else {
                    takePictureIntent = null;
                }
            }
            Intent contentSelectionIntent = new Intent(Intent.ACTION_GET_CONTENT);
            contentSelectionIntent.addCategory(Intent.CATEGORY_OPENABLE);
            contentSelectionIntent.setType("image/*");
            Intent[] intentArray;
            if (takePictureIntent != null) {
                intentArray = new Intent[]{takePictureIntent};
            } else {
                intentArray = new Intent[0];
            }
            // The gallery picker is the main intent and the camera is added as an extra initial
            // choice, so both appear in one chooser.
            Intent chooserIntent = new Intent(Intent.ACTION_CHOOSER);
            chooserIntent.putExtra(Intent.EXTRA_INTENT, contentSelectionIntent);
            chooserIntent.putExtra(Intent.EXTRA_TITLE, "选择图片");
            chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, intentArray);
            startActivityForResult(chooserIntent, INPUT_FILE_REQUEST_CODE);
            // Returning true means this activity now owns filePathCallback and must answer it,
            // which onActivityResult does.
            return true;
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            // 加载进度条处理
            if (progressBar.getVisibility() == View.GONE) {
                progressBar.setVisibility(View.VISIBLE);
            }
            if (newProgress == 100) {
                progressBar.setVisibility(View.GONE);
            }
            progressBar.setProgress(newProgress);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Result for the legacy chooser.
        if (requestCode == FILECHOOSER_RESULTCODE) {// 上传web页面文件的回调
            if (null == mUploadMessage)
                return;
            Uri result = null;
            // A cancelled picker or a missing intent delivers null, which tells the page that
            // nothing was chosen.
            if (intent != null && resultCode == Activity.RESULT_OK) {
                result = intent.getData();
            }
            if (null != result) {
                String filePath = result.toString();
                // A content URI is resolved to a filesystem path through the MediaStore DATA
                // column. If the query gives no row, filePath becomes "", the parse below is
                // skipped, and the original content URI is delivered unchanged.
                if (filePath.startsWith("content://")) {
                    Cursor cursor = getContentResolver().query(result, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
                    String path = null;
                    if (cursor != null) {
                        try {
                            if (cursor.moveToFirst()) {
                                path = cursor.getString(0);
                            }
                        } finally {
                            cursor.close();
                        }
                    }
                    filePath = path == null ? "" : path;
                }
                if (filePath.startsWith("file://")) {
                    filePath = filePath.replace("file://", "");
                }
                if (!StrUtil.isEmpty(filePath)) {
                    result = Uri.parse("file:///" + filePath);
                }
            }
            // The callback is answered once and then cleared, so a later result with this request
            // code is ignored by the null check above.
            mUploadMessage.onReceiveValue(result);
            mUploadMessage = null;
        } else if (requestCode == INPUT_FILE_REQUEST_CODE && mFilePathCallback != null) {
            Uri[] results = null;
            if (resultCode == Activity.RESULT_OK) {
                // No data means the photo came from the camera, which wrote to the temp file, so
                // its saved path is returned; if no path was saved, results stays null.
                if (intent == null || intent.getDataString() == null) {
                    if (mCameraPhotoPath != null) {
                        results = new Uri[]{Uri.parse(mCameraPhotoPath)};
                    }
                } else {
                    String dataString = intent.getDataString();
                    if (dataString != null) {
                        results = new Uri[]{Uri.parse(dataString)};
                    }
                }
            }
            // Delivered even when results is null, so a cancelled pick still releases the page's
            // file input.
            mFilePathCallback.onReceiveValue(results);
            mFilePathCallback = null;
        } else {
            // Other request codes go to the superclass handler.
            super.onActivityResult(requestCode, resultCode, intent);
        }
    }

    /**
     * Creates the temp photo file in the app's external pictures folder, named JPEG_ plus a
     * timestamp, a random part added by createTempFile, and .jpg. The random part keeps two
     * captures within the same second apart; if the directory is null, createTempFile uses the
     * default temp directory.
     */
    private File createImageFile() throws IOException {
        // Create an image file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = "JPEG_" + timeStamp + "_";
        File storageDir = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        File imageFile = File.createTempFile(imageFileName,  /* prefix */
                ".jpg",         /* suffix */
                storageDir      /* directory */);
        // Stored with the "file:" prefix so Uri.parse in onActivityResult yields a file URI.
        mCameraPhotoPath = "file:" + imageFile.getAbsolutePath();
        return imageFile;
    }

    @Override
    protected void onDestroy() {
        // The WebView may be null when the layout lacked it; otherwise its cache, including disk
        // files, is cleared and it is destroyed before the superclass teardown.
        if (webView != null) {
            webView.clearCache(true);
            webView.destroy();
        }
        super.onDestroy();
    }


    /**
     * Required by NavWebView.OnScrollListener; scroll events have no effect here.
     */
    @Override
    public void onScrolled(int l, int t, int oldl, int oldt) {
    }

    /**
     * Also required by the listener interface; collapse and expand events are ignored.
     */
    @Override
    public void showOrHide(boolean isCollapsed, boolean isExpanded) {
    }
}
