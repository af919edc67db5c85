/*
 * Shows one web page in a NavWebView under an action bar with either a back or a close button, and
 * lets the page upload images from the gallery or the camera. onCreate runs initView, initData and
 * initEvent in that order. initData reads the launching Intent, which must carry a non-empty
 * HOME_PAGE URL or the activity finishes, then configures the WebView and loads that URL. The
 * nested chrome client stores the page's upload callback in a field and starts a picker;
 * onActivityResult later turns the picker's result into a Uri, hands it back through that same
 * field and clears it. A finished page's non-empty title replaces the action bar text.
 */
package com.neusoft.gopayyt.navview;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v7.app.ActionBar;
import android.util.Log;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.neusoft.gopayyt.R;
import com.neusoft.gopayyt.base.utils.StrUtil;
import com.neusoft.gopayyt.core.ui.activity.SiActivity;
import com.neusoft.gopayyt.function.actionbar.SiActionBar;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class WebViewActivity extends SiActivity implements NavWebView.OnScrollListener {

    /**
     * Intent extra keys for launching this screen; getIntentData finishes the activity when
     * HOME_PAGE is missing or empty, and falls back to defaults for the other extras it reads.
     */
    public static final String HOME_PAGE = "HOME_PAGE";
    public static final String SHOW_NAV = "SHOW_NAV";
    public static final String SHOW_SHARE = "SHOW_SHARE";
    public static final String CLOSE_DIRECT = "CLOSE_DIRECT";
    public static final String SHARE_TITLE = "SHARE_TITLE";
    public static final String SHARE_ICON_RES = "SHARE_ICON_RES";
    public static final String SHARE_CONTENT = "SHARE_CONTENT";
    public static final String TITLE = "TITLE";

    private NavWebView webView;
    private ProgressBar progressBar;
    private ActionBar actionBar;
    private String homeUrl;
    private String shareTitle;
    private String shareResIcon;
    private String shareContent;
    private String title;

    private boolean change = true;

    /**
     * Set from CLOSE_DIRECT; when true, both the back key and the action bar button close the
     * screen at once instead of walking back through the WebView history.
     */
    private boolean closeDirect = false;

    private boolean share = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview);
        initView();
        initData();
        initEvent();
    }

    @Override
    protected void initView() {
        webView = (NavWebView) findViewById(R.id.webView);
        progressBar = (ProgressBar) this.findViewById(R.id.progressBar);
        progressBar.getProgressDrawable().setColorFilter(getResources().getColor(R.color.blue_orginal), PorterDuff.Mode.SRC_IN);
        // Without the web view nothing can be shown, so the activity is closed.
        if (webView == null) {
            finish();
            return;
        }
    }

    @Override
    protected void initData() {
        // Must run first, because the action bar chosen below depends on closeDirect and title,
        // which getIntentData fills in.
        getIntentData();
        // Both action bar styles route their click through onBackPressed, so the button and the
        // hardware back key behave the same way.
        if (closeDirect) {
            actionBar = SiActionBar.getTitleAndCloseActionBar(getSupportActionBar(), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            }, title);
        } else {
            actionBar = SiActionBar.getTitleAndBackActionBar(getSupportActionBar(), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            }, title);
        }
    }

    @Override
    protected void initEvent() {
        // onScrolled and showOrHide below are both empty, so scroll events reaching this listener
        // change nothing on screen.
        webView.setmOnScrollListener(this);
    }

    /**
     * With no Intent, every field keeps its default and nothing is loaded. An empty HOME_PAGE
     * shows a network-error toast and finishes before any other extra is read. Otherwise the
     * remaining extras are copied into fields, and a missing TITLE falls back to the built-in
     * Chinese default.
     */
    private void getIntentData() {
        Intent intent = getIntent();
        if (intent == null) {
            return;
        }
        homeUrl = intent.getStringExtra(HOME_PAGE);
        if (StrUtil.isEmpty(homeUrl)) {
            Toast.makeText(this, getString(R.string.error_network_error), Toast.LENGTH_LONG).show();
            finish();
            return;
        }


        share = intent.getBooleanExtra(SHOW_SHARE, false);
        shareTitle = intent.getStringExtra(SHARE_TITLE);
        shareResIcon = intent.getStringExtra(SHARE_ICON_RES);
        shareContent = intent.getStringExtra(SHARE_CONTENT);
        closeDirect = intent.getBooleanExtra(CLOSE_DIRECT, false);
        title = intent.getStringExtra(TITLE);
        if (StrUtil.isEmpty(title)) {
            title = "查看详情";
        }

        // Loading starts here, before initData builds the action bar; the title given to the bar
        // can later be overwritten by onPageFinished.
        loadWebData(homeUrl);
    }

    @Override
    public void onBackPressed() {
        if (closeDirect) {
            finish();
        } else {
            if (webView.canGoBack()) {
                webView.goBack();
            } else {
                super.onBackPressed();
            }
        }
    }

    private void loadWebData(String homeUrl) {
        loadingWeb(webView, homeUrl);
    }

    /**
     * Wide viewport plus overview mode render the page zoomed out to fit its width, and pinch zoom
     * stays on while the on-screen zoom buttons are hidden. The clients are set before loadUrl so
     * that the first page's progress, title and errors reach them.
     */
    @SuppressLint("SetJavaScriptEnabled")
    private void loadingWeb(WebView webView, String homeUrl) {
        WebSettings webSettings = webView.getSettings();
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        // 将图片调整到适合WebView的大小
        webSettings.setBuiltInZoomControls(false); // 隐藏缩放按钮
        // 缩放操作
        webSettings.setSupportZoom(true);
        webSettings.setJavaScriptEnabled(true);

        /* 设置字符编码 */
        webSettings.setDefaultTextEncodingName("UTF-8");
        webView.setWebViewClient(new navWebViewClient());
        webView.setWebChromeClient(new navWebChromeClient());
        webView.loadUrl(homeUrl);
    }

    class navWebChromeClient extends WebChromeClient {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            // A hidden bar is shown again on the next progress report, so each new navigation
            // brings it back; at 100 it is hidden, though the value is still set.
            if (progressBar.getVisibility() == View.GONE) {
                progressBar.setVisibility(View.VISIBLE);
            }
            if (newProgress == 100) {
                progressBar.setVisibility(View.GONE);
            }
            progressBar.setProgress(newProgress);
        }

        /**
         * Single-Uri upload path: the callback waits in mUploadMessage until onActivityResult
         * answers it under FILECHOOSER_RESULTCODE.
         */
        public void openFileChooser(ValueCallback uploadMsg, String acceptType) {
            mUploadMessage = uploadMsg;
            Intent i = new Intent(Intent.ACTION_GET_CONTENT);
            i.addCategory(Intent.CATEGORY_OPENABLE);
            i.setType("image/*");
            startActivityForResult(Intent.createChooser(i, "选择图片"), FILECHOOSER_RESULTCODE);
        }

        public boolean onShowFileChooser(WebView mWebView, ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams) {
        // An earlier callback that was never answered is completed with null first, so that
        // request is not left waiting before the new one replaces it.
        if (mFilePathCallback != null) {
            mFilePathCallback.onReceiveValue(null);
        }
        mFilePathCallback = filePathCallback;

        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // The camera option is offered only when some app can handle image capture; otherwise
        // resolveActivity returns null.
        if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
            File photoFile = null;
            try {
                photoFile = createImageFile();
                // createImageFile has already set mCameraPhotoPath, so this extra carries the new
                // file's path.
                takePictureIntent.putExtra("PhotoPath", mCameraPhotoPath);
            } catch (IOException ex) {
                Log.e("WebViewSetting", "Unable to create Image File", ex);
            }

            // If no file could be created, the camera intent is dropped and only the gallery
            // option remains.
            if (photoFile != null) {
                mCameraPhotoPath = "file:" + photoFile.getAbsolutePath();
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT,Uri.fromFile(photoFile));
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

        // The gallery picker is the main choice and the camera intent, if any, is an extra initial
        // choice; the result comes back under INPUT_FILE_REQUEST_CODE. Returning true tells
        // WebView that this callback will be answered.
        Intent chooserIntent = new Intent(Intent.ACTION_CHOOSER);
        chooserIntent.putExtra(Intent.EXTRA_INTENT, contentSelectionIntent);
        chooserIntent.putExtra(Intent.EXTRA_TITLE, "选择图片");
        chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, intentArray);
        startActivityForResult(chooserIntent, INPUT_FILE_REQUEST_CODE);
        return true;

        }

        public void openFileChooser(ValueCallback<Uri> uploadMsg) {
            mUploadMessage = uploadMsg;
            Intent i = new Intent(Intent.ACTION_GET_CONTENT);
            i.addCategory(Intent.CATEGORY_OPENABLE);
            i.setType("image/*");
            startActivityForResult(Intent.createChooser(i, "选择图片"), FILECHOOSER_RESULTCODE);
        }

        public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
            mUploadMessage = uploadMsg;
            Intent i = new Intent(Intent.ACTION_GET_CONTENT);
            i.addCategory(Intent.CATEGORY_OPENABLE);
            i.setType("image/*");
            startActivityForResult(Intent.createChooser(i, "选择图片"), FILECHOOSER_RESULTCODE);
        }
    }

    /**
     * Request codes that tell the two upload paths apart in onActivityResult; any other code goes
     * to the superclass.
     */
    public static final int INPUT_FILE_REQUEST_CODE = 1;
    private static final int FILECHOOSER_RESULTCODE = 2;

    /**
     * Pending upload callbacks, one per path. Each is set when a picker starts and reset to null
     * once it is answered. mCameraPhotoPath holds "file:" plus the absolute path of the last
     * temporary photo file.
     */
    private ValueCallback<Uri> mUploadMessage;
    private ValueCallback<Uri[]> mFilePathCallback;
    private String mCameraPhotoPath;

    class navWebViewClient extends WebViewClient {
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            refreshButtonStatus();
            // Only a non-empty document title replaces the action bar text, kept to one line;
            // otherwise the Intent's title stays.
            if (StrUtil.isNotEmpty(view.getTitle())) {
                TextView textViewTitle = (TextView) actionBar.getCustomView().findViewById(R.id.textViewTitle);
                textViewTitle.setText(view.getTitle());
                textViewTitle.setMaxLines(1);
            }
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            // The page body is replaced through JavaScript with the error code followed by a fixed
            // Chinese message; for example, code -2 gives "-2数据读取错误!".
            String errordHtml = errorCode + "数据读取错误!";
            view.loadUrl("javascript:document.body.innerHTML=\"" + errordHtml + "\"");
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        Uri result = null;
        if (requestCode == FILECHOOSER_RESULTCODE) {
            // With no pending callback there is nothing to answer, so the result is dropped.
            if (null == mUploadMessage) {
                return;
            }
            // A cancelled pick or a missing Intent leaves result null, and null is still delivered
            // so the page's request completes.
            if (null != intent && resultCode == RESULT_OK){
                result = intent.getData();
            }
            if (null != result) {
                String path = result.toString();
                // A content Uri is resolved to a file path through the MediaStore DATA column.
                // When the query gives no cursor or no row, path becomes null and the original Uri
                // is kept.
                if (path.startsWith("content://")) {
                    Cursor cursor = getContentResolver().query(result, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
                    path = null;
                    if (cursor != null) {
                        if (cursor.moveToFirst()) {
                            path = cursor.getString(0);
                        }
                        cursor.close();
                    }
                }

                if (path != null && path.startsWith("file://")) {
                    path = path.replace("file://", "");
                }

                String head = "file:///";

                if (!StrUtil.isEmpty(path)) {
                    result = Uri.parse(head + path);
                }

            }
            // Each callback is answered once and then cleared, so a later result for the same code
            // is ignored.
            mUploadMessage.onReceiveValue(result);
            mUploadMessage = null;
        } else if (requestCode == INPUT_FILE_REQUEST_CODE) {
            if (null == mFilePathCallback) {
                super.onActivityResult(requestCode, resultCode, intent);
                return;
            }
            Uri[] results = null;
            if (resultCode == RESULT_OK) {
                // A camera capture that wrote to EXTRA_OUTPUT may return no Intent or one without
                // data, so the path saved before the launch is used. An Intent with data is read
                // for a picked item instead.
                if (intent == null) {
                    if (mCameraPhotoPath != null) {
                        results = new Uri[]{Uri.parse(mCameraPhotoPath)};
                    }
                } else {
                    String dataString = intent.getDataString();
                    if (dataString != null) {
                        results = new Uri[]{Uri.parse(dataString)};
                    } else if (mCameraPhotoPath != null) {
                        results = new Uri[]{Uri.parse(mCameraPhotoPath)};
                    }
                }

            }
            // A null results array, as on cancel, tells WebView that nothing was chosen; clearing
            // the field lets the next onShowFileChooser start fresh.
            mFilePathCallback.onReceiveValue(results);
            mFilePathCallback = null;
        } else {
            super.onActivityResult(requestCode, resultCode, intent);
        }
    }

    /**
     * Creates an empty .jpg in the app's external Pictures directory, named "JPEG_" plus the
     * current time as yyyyMMdd_HHmmss plus "_" and a suffix chosen by createTempFile. As a side
     * effect it records the file's "file:" path in mCameraPhotoPath. An IOException, when the file
     * can't be created, is caught by onShowFileChooser.
     */
    private File createImageFile() throws IOException {
        // Create an image file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = "JPEG_" + timeStamp + "_";
        File storageDir = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        File imageFile = File.createTempFile(imageFileName, ".jpg", storageDir);
        mCameraPhotoPath = "file:" + imageFile.getAbsolutePath();
        return imageFile;
    }

    private void refreshButtonStatus() {
    }

    /**
     * Both NavWebView.OnScrollListener callbacks are empty, so scrolling and show/hide requests
     * change nothing here.
     */
    @Override
    public void onScrolled(int dx, int dy, int oldl, int oldt) {
    }

    @Override
    public void showOrHide(boolean hide, boolean smooth) {
    }

}
