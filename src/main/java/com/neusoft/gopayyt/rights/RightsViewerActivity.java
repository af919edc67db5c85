/*
 * Shows a rights PDF described by a ComInterests object passed in the launching intent. onCreate
 * runs initView, initData and initEvent in that order, so the loading dialog and intent data exist
 * before initEvent builds the cache path. initEvent then either reads a cached copy or starts a
 * download. The download runs on a worker thread that writes to the shared file field and, on
 * success, posts message 0 to a main-thread handler that calls loadPdf. loadPdf either hands the
 * file to an external viewer below SDK 21 or renders it in a PDFViewPager inside layoutPdf, while
 * the action-bar share button sends the same file through a chooser.
 */
package com.neusoft.gopayyt.rights;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.neusoft.gopayyt.R;
import com.neusoft.gopayyt.base.http.HttpHelper;
import com.neusoft.gopayyt.base.ui.DrugLoadingDialog;
import com.neusoft.gopayyt.base.utils.LogUtil;
import com.neusoft.gopayyt.core.helper.AppSystem;
import com.neusoft.gopayyt.core.ui.activity.SiActivity;
import com.neusoft.gopayyt.function.actionbar.SiActionBar;
import com.neusoft.gopayyt.rights.data.ComInterests;

import es.voghdev.pdfviewpager.library.PDFViewPager;
import es.voghdev.pdfviewpager.library.adapter.PDFPagerAdapter;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/*
 * 权益查看Activity
 */
public class RightsViewerActivity extends SiActivity {

    /**
     * Spinner shown while the PDF is fetched; hidden by the download thread's finally block or by
     * loadPdf, whichever runs first.
     */
    private DrugLoadingDialog loadingDialog;

    /**
     * Filled from the "ComInterests" extra; when it is null, initEvent shows an error and finishes
     * instead of loading.
     */
    private ComInterests comInterests;

    /**
     * Bottom share sheet, built on the first showDialog call and reused on later calls.
     */
    private Dialog dialog;

    /**
     * One listener for both the share and cancel buttons of the sheet, dispatching on the clicked
     * view id.
     */
    private View.OnClickListener bottomClickListener;

    /**
     * Written by the download thread and read there after the copy; it becomes true only when the
     * body was fully copied and the response status was successful.
     */
    private boolean downSuccess = false;

    /**
     * Only created on the SDK 21+ path of loadPdf; onDestroy closes its adapter when set.
     */
    private PDFViewPager pdfView;

    private FrameLayout layoutPdf;

    /**
     * Created on the main thread, so messages the download thread sends to it run loadPdf on the
     * UI thread.
     */
    private Handler handler;

    /**
     * Cache location of the PDF, set in initEvent and used by the download, both viewer paths and
     * the share intent.
     */
    private File file = null;

    /**
     * @see com.neusoft.gopayyt.core.ui.activity.SiActivity#onCreate
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rights_pdf);
        // initData must run before initEvent because it reads comInterests and builds
        // bottomClickListener, which initEvent and showDialog depend on.
        initView();
        initData();
        initEvent();
    }

    @Override
    protected void initView() {
        layoutPdf = (FrameLayout) findViewById(R.id.layoutPdf);
        loadingDialog = DrugLoadingDialog.createProgrssDialog(this);
    }

    @Override
    protected void initData() {
        // 加载Intent数据
        getIntentData();
        // 配置ActionBar
        SiActionBar.getTitleBackImgbtnActionBar(getSupportActionBar(), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The back button reports cancellation to the calling screen before closing.
                setResult(RESULT_CANCELED);
                finish();
            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The image button opens the bottom share sheet.
                showDialog();
            }
        }, getResources().getString(R.string.activity_rights_viewer_title), R.drawable.ico_rights_share);
        // 点击事件
        bottomClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.buttonMenuCancel:
                        // 取消
                        dismissDialog();
                        break;
                    case R.id.buttonMenuShare:
                        // 分享（点击跳转至手机中各个APP，如微信，微博等）
                        Intent intent = new Intent(Intent.ACTION_SEND);
                        intent.setType("application/pdf");
                        intent.putExtra(Intent.EXTRA_SUBJECT, "分享");
                        // Shares the cached file by file URI, the same path initEvent set and the
                        // viewer reads.
                        intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(Intent.createChooser(intent, "share"));
                        dismissDialog();
                        break;
                    default:
                        break;
                }
            }
        };
    }

    @Override
    protected void initEvent() {
        // The handler must exist before downPdf starts a thread that posts to it.
        initHandler();
        if (comInterests != null) {
            // 判断显示等待对话框
            if (loadingDialog != null && !loadingDialog.isShow()) {
                loadingDialog.showLoading(null);
            }
            // 本地缓存文件
            file = new File(AppSystem.getAppCachePath(this) + "/" + comInterests.getTypeStr(this) + "_" + comInterests
                    .getPdfName());
            // 对应url
            String url = HttpHelper.loadBaseHttpUrl(this) + "/" + comInterests.getUrl();
            // 如果存在PDF文件则直接读取PDF
            if (file.exists()) {
                loadPdf();
            } else {
                // 下载
                downPdf(url);
            }
        } else {
            Toast.makeText(this, getString(R.string.activity_rights_viewer_error), Toast.LENGTH_LONG).show();
            LogUtil.e(this, "Params input error !");
            finish();
        }

    }

    private void getIntentData() {
        Intent intent = getIntent();
        if (intent == null) {
            finish();
        }
        // A missing extra leaves comInterests null, which initEvent turns into an error toast and
        // finish.
        comInterests = (ComInterests) intent.getSerializableExtra("ComInterests");
    }

    private void downPdf(final String url) {
        LogUtil.e(this, "download URL = " + url);
        new Thread(new Runnable() {
            @Override
            public void run() {
                // This worker thread needs its own Looper because the Toast calls and the Handler
                // created further down require one on the calling thread.
                Looper.prepare();
                try {
                    // execute() below blocks until the response arrives, which is why the request
                    // runs on this worker thread.
                    OkHttpClient okHttpClient = new OkHttpClient();
                    Request request = new Request.Builder()
                            .url(url)
                            .addHeader("Content-Type", "application/json")
                            .build();
                    Response response = okHttpClient.newCall(request).execute();
                    InputStream is = response.body().byteStream();
                    final BufferedInputStream bis = new BufferedInputStream(is);
                    final OutputStream os = new FileOutputStream(file);
                    // Copies the body into the cache file in 1024-byte chunks until read returns
                    // -1 at end of stream.
                    byte[] b = new byte[1024];
                    int len;
                    while ((len = bis.read(b)) != -1) {
                        os.write(b, 0, len);
                    }
                    os.flush();
                    os.close();
                    bis.close();
                    is.close();
                    // Set only after every stream is closed, so a failure part way leaves it false
                    // and the check below rejects the file; so does an error status.
                    downSuccess = response.isSuccessful();
                } catch (FileNotFoundException fe) {
                    // Opening the cache file for writing failed, so any file left at that path is
                    // removed and the activity closes.
                    Toast.makeText(RightsViewerActivity.this, getString(R.string.activity_rights_viewer_error),
                            Toast.LENGTH_LONG).show();
                    LogUtil.e(RightsViewerActivity.this, "Pdf not found! URL = " + url);
                    if (file != null) {
                        file.delete();
                    }
                    finish();
                } catch (IOException ie) {
                    // Network or stream failure: the partly written file is deleted so the exists
                    // check in initEvent will not later reuse it as a cached copy.
                    Toast.makeText(RightsViewerActivity.this, getString(R.string.activity_rights_viewer_error),
                            Toast.LENGTH_LONG).show();
                    LogUtil.e(RightsViewerActivity.this, "Download pdf error! URL = " + url);
                    if (file != null) {
                        file.delete();
                    }
                    finish();
                } finally {
                    // Runs whether the copy succeeded or threw, so the spinner is gone before
                    // loadPdf or the error path runs.
                    if (loadingDialog != null && loadingDialog.isShow()) {
                        loadingDialog.hideLoading();
                    }
                }
                // The size check rejects an empty body even when the status was successful; only a
                // non-empty, successful download sends message 0 to the main-thread handler.
                if (downSuccess && getFileSize(file) > 0) {
                    Message msg = new Message();
                    msg.what = 0;
                    handler.sendMessage(msg);
                } else {
                    Toast.makeText(RightsViewerActivity.this, getString(R.string.activity_rights_viewer_error),
                            Toast.LENGTH_LONG).show();
                    LogUtil.e(RightsViewerActivity.this, "Download pdf error!");
                    // Deleting here keeps an empty or failed download from being taken as the
                    // cache next time.
                    if (file != null) {
                        file.delete();
                    }
                    finish();
                }
                // Quits once a long toast shown above has had its time, so the thread ends.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Looper.myLooper().quit();
                    }
                }, 4000);
                // loop() blocks this thread, delivering the toasts and the delayed quit, until
                // quit returns control and run ends.
                Looper.loop();
            }
        }).start();
    }

    private void initHandler() {
        // A Handler built without arguments binds to the calling thread's Looper, which is the
        // main thread here because initHandler runs from onCreate.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    // What 0 is only sent by the download thread after a successful, non-empty
                    // copy.
                    case 0:
                        loadPdf();
                        break;
                    default:
                        break;
                }
            }
        };
    }

    private void loadPdf() {
        // Needed for the cached-file path, where no download thread's finally block has hidden the
        // spinner.
        if (loadingDialog != null && loadingDialog.isShow()) {
            loadingDialog.hideLoading();
        }
        if (file != null) {
            // Below SDK 21 an external app is asked to open the file and this activity finishes
            // either way; a toast reports when no app can handle a PDF.
            if (Build.VERSION.SDK_INT < 21) {
                //低版本 捕获异常 没有找到应用
                Uri uri = Uri.fromFile(file);
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setDataAndType(uri, "application/pdf");
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(this, getString(R.string.activity_rights_viewer_error2), Toast.LENGTH_LONG).show();
                }
                finish();
            } else {
                //高版本 渲染pdf
                pdfView = new PDFViewPager(RightsViewerActivity.this, file.getAbsolutePath());
                layoutPdf.addView(pdfView);
            }
        }
    }

    private void showDialog() {
        if (dialog == null) {
            dialog = new Dialog(this, R.style.bottomup_dialog);
            dialog.setCanceledOnTouchOutside(true);
            Window window = dialog.getWindow();
            //设置弹出位置
            WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
            // Bottom gravity with this width and wrap-content height places the sheet along the
            // bottom edge of the screen.
            lp.width = WindowManager.LayoutParams.MATCH_PARENT; //设置宽度满屏
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            lp.gravity = Gravity.BOTTOM;
            window.setAttributes(lp);
            dialog.setContentView(R.layout.view_bottomup_dialog_pdf_share);
            // Both buttons share one listener that switches on the view id.
            dialog.findViewById(R.id.buttonMenuShare).setOnClickListener(bottomClickListener);
            dialog.findViewById(R.id.buttonMenuCancel).setOnClickListener(bottomClickListener);
        }
        dialog.show();
    }

    private void dismissDialog() {
        if (dialog != null) {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
        }
    }

    /**
     * Uses available() as the byte count and returns 0 when the file does not exist or cannot be
     * opened, which downPdf treats as a failed download.
     */
    private static long getFileSize(File f) {
        long size = 0;
        if (f.exists()) {
            FileInputStream fis;
            try {
                fis = new FileInputStream(f);
                size = fis.available();
            } catch (IOException e) {
                // 读取失败时按0处理
            }
        }
        return size;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // pdfView is only set on the SDK 21+ path; its adapter is closed here to release the
        // document it opened.
        if (pdfView != null) {
            ((PDFPagerAdapter) pdfView.getAdapter()).close();
        }
    }
}
