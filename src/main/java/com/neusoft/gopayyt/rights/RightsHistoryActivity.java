/*
 * Loads a paged list of ComInterests records from the server into a pull-to-refresh list, and lets
 * an item's PDF be opened or shared. A pull-down or the first load requests page 1 and replaces
 * the list, while a pull-up requests the next page and appends to it, with the adapter sharing the
 * same list instance. For PDFs, shareLow and jumpToItem pick a file in the app cache and store it
 * in the file field. If that file is missing, downPdf fetches it on a worker thread and then posts
 * a message to the main-thread handler. Message 0 opens the share dialog and message 1 opens an
 * external PDF viewer, and both read the file field set earlier.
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
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.fasterxml.jackson.core.type.TypeReference;
import com.neusoft.gopayyt.R;
import com.neusoft.gopayyt.base.http.HttpHelper;
import com.neusoft.gopayyt.base.net.NCallback;
import com.neusoft.gopayyt.base.net.NRestAdapter;
import com.neusoft.gopayyt.base.ui.DrugLoadingDialog;
import com.neusoft.gopayyt.base.utils.LogUtil;
import com.neusoft.gopayyt.base.utils.StrUtil;
import com.neusoft.gopayyt.core.helper.AppSystem;
import com.neusoft.gopayyt.core.net.cookie.PersistentCookieStore;
import com.neusoft.gopayyt.core.ui.activity.SiActivity;
import com.neusoft.gopayyt.core.ui.view.pull2fresh.PullToRefreshBase;
import com.neusoft.gopayyt.core.ui.view.pull2fresh.PullToRefreshListView;
import com.neusoft.gopayyt.function.actionbar.SiActionBar;
import com.neusoft.gopayyt.function.pagination.PaginationEntity;
import com.neusoft.gopayyt.rights.adapter.HistoryListAdapter;
import com.neusoft.gopayyt.rights.data.ComInterests;
import com.neusoft.gopayyt.rights.net.RightsNetOperate;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import retrofit.client.Header;

/**
 * 维权历史Activity
 */
public class RightsHistoryActivity extends SiActivity {
    /**
     * Wrapper whose inner ListView is kept in realListView; emptyView is attached to that inner
     * list only after a successful load leaves the list empty.
     */
    private PullToRefreshListView historyListView;
    private RelativeLayout emptyView;
    private ListView realListView;

    private HistoryListAdapter historyListAdapter;

    /**
     * Page number reported by the server in the last successful response; a load-more requests
     * this value plus one.
     */
    private int currentPage = 1;

    /**
     * Backing list handed to the adapter by reference, so it is changed in place and followed by
     * notifyDataSetChanged rather than replaced.
     */
    private List<ComInterests> historyList;

    private DrugLoadingDialog loadingDialog;

    /**
     * Written by the download thread once the body has been copied, then read by that same thread
     * to choose between opening the file and the failure path.
     */
    private boolean downSuccess = false;

    /**
     * Target cache file chosen by shareLow or jumpToItem; downPdf writes to it and the share
     * dialog and viewPdfLow read it, so it must be assigned before they run.
     */
    private File file = null;

    /**
     * Created in initHandler on the main thread, so messages posted from the download thread are
     * handled on the UI thread.
     */
    private Handler handler;

    /**
     * Built lazily on the first showDialog call and reused afterwards.
     */
    private Dialog dialog;
    private View.OnClickListener bottomClickListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rights_list);
        // Order matters: initEvent needs the views from initView and the list created in initData.
        initView();
        initData();
        initEvent();
    }

    @Override
    protected void initView() {
        historyListView = (PullToRefreshListView) findViewById(R.id.listView);
        realListView = historyListView.getRefreshableView();
        // Enables both directions; initEvent maps pull-down to a reload and pull-up to loading the
        // next page.
        historyListView.setMode(PullToRefreshBase.Mode.BOTH);
        historyListView.setScrollingWhileRefreshingEnabled(true);
        emptyView = (RelativeLayout) findViewById(R.id.emptyView);
        loadingDialog = DrugLoadingDialog.createProgrssDialog(this);
    }

    @Override
    protected void initData() {
        SiActionBar.getTitleAndBackActionBar(getSupportActionBar(),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onBackPressed();
                    }
                }, getResources().getString(
                        R.string.activity_rights_history_title));
        historyList = new ArrayList<>();
    }

    /**
     * 添加事件
     */
    @Override
    protected void initEvent() {
        // The handler must exist before any download can post its result.
        initHandler();
        historyListAdapter = new HistoryListAdapter(this, historyList);
        historyListView.setAdapter(historyListAdapter);
        historyListView
                .setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
                    @Override
                    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                        getHistoryList(false);
                    }

                    @Override
                    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                        getHistoryList(true);
                    }
                });
        // First load of page 1 when the screen opens.
        getHistoryList(false);
    }

    /**
     * 获取维权信息列表
     */
    private void getHistoryList(final boolean isAddToLast) {
        // Choose the page to request: a refresh asks for 1, and a load-more after currentPage 3
        // asks for 4.
        int page = 1;
        if (isAddToLast) {
            page = currentPage + 1;
        }
        PersistentCookieStore cookieStore = new PersistentCookieStore(this);
        RightsNetOperate rightsNetOperate = new NRestAdapter<RightsNetOperate>(this,
                HttpHelper.loadBaseHttpUrl(this), RightsNetOperate.class).setCookie(cookieStore)
                .create();
        // If no service instance can be created, stop the refresh indicator so the pull gesture
        // does not stay spinning.
        if (rightsNetOperate == null) {
            historyListView.onRefreshComplete();
            return;
        }
        if (loadingDialog != null && !loadingDialog.isShow()) {
            loadingDialog.showLoading(null);
        }
        rightsNetOperate.getList(String.valueOf(page),
                new NCallback<PaginationEntity<ComInterests>>(this,
                        new TypeReference<PaginationEntity<ComInterests>>() {
                        }) {
                    @Override
                    public void onSuccess(int statusCode, List<Header> headers,
                                          PaginationEntity<ComInterests> entity) {
                        // A refresh clears the list so page 1 replaces it, while a load-more keeps
                        // existing rows and appends.
                        if (!isAddToLast) {
                            historyList.clear();
                        }
                        if (entity != null) {
                            // Page number taken from the response rather than from the requested
                            // value.
                            currentPage = entity.getPageNo();
                            historyList.addAll(entity.getList());
                        }
                        historyListAdapter.notifyDataSetChanged();
                        historyListView.onRefreshComplete();
                        if (historyList.isEmpty()) {
                            realListView.setEmptyView(emptyView);
                        }
                        if (loadingDialog != null && loadingDialog.isShow()) {
                            loadingDialog.hideLoading();
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, List<Header> headers, int errorCode,
                                          String msg, Throwable localException) {
                        // Only error codes from -9 to 9 with a non-empty message are shown to the
                        // user; every failure is logged, and the list is left unchanged.
                        if (errorCode > -10 && errorCode < 10 && StrUtil.isNotEmpty(msg)) {
                            Toast.makeText(RightsHistoryActivity.this, msg, Toast.LENGTH_LONG).show();
                        }
                        LogUtil.e(RightsHistoryActivity.class, msg);
                        historyListView.onRefreshComplete();
                        if (loadingDialog != null && loadingDialog.isShow()) {
                            loadingDialog.hideLoading();
                        }
                    }
                });
    }

    /*
     * ============================================================================
     * ================= 　调用PDF阅读器 1  下载PDF
     * ==================================
     * ============================================================================
     * ==================
     */
    private void downPdf(final String url, final int what) {
        // Parameter what is passed through to the handler after a successful download: 0 for
        // share, 1 for view.
        if (loadingDialog != null && !loadingDialog.isShow()) {
            loadingDialog.showLoading(null);
        }
        LogUtil.e(this, "download URL = " + url);
        // 启动一个子线程下载PDF文件
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Gives this worker thread a message queue so Toasts and Handlers can be created
                // here; Looper.loop below keeps the thread alive until the delayed quit.
                Looper.prepare();
                // 先执行下载
                InputStream in = null;
                BufferedInputStream bis = null;
                OutputStream os = null;
                try {
                    OkHttpClient okHttpClient = new OkHttpClient();
                    Request request = new Request.Builder().url(url)
                            .addHeader("Content-Type", "application/json").build();
                    Call call = okHttpClient.newCall(request);
                    // Blocking call, which runs on this worker thread rather than the UI thread.
                    Response response = call.execute();
                    in = response.body().byteStream();
                    bis = new BufferedInputStream(in);
                    os = new FileOutputStream(file);
                    int i;
                    byte[] bit_array = new byte[1024];
                    // Copies in 1024-byte chunks until read returns -1 at end of stream.
                    while ((i = bis.read(bit_array)) != -1) {
                        os.write(bit_array, 0, i);
                    }
                    os.flush();
                    os.close();
                    bis.close();
                    in.close();
                    // Status is checked only after the body is written, so an error response body
                    // still lands in the file and is removed by the failure branch below.
                    downSuccess = response.isSuccessful();
                } catch (FileNotFoundException e) {
                    // FileNotFoundException is caught before IOException because it is a subclass;
                    // both branches delete the partial file and close this screen.
                    Toast.makeText(RightsHistoryActivity.this,
                            getString(R.string.activity_rights_viewer_error), Toast.LENGTH_LONG)
                            .show();
                    LogUtil.e(RightsHistoryActivity.this, "Pdf not found! URL = " + url);
                    if (file != null) {
                        file.delete();
                    }
                    finish();
                } catch (IOException e) {
                    Toast.makeText(RightsHistoryActivity.this,
                            getString(R.string.activity_rights_viewer_error), Toast.LENGTH_LONG)
                            .show();
                    LogUtil.e(RightsHistoryActivity.this, "Download pdf error! URL = " + url);
                    // 下载失败的话，删除文件
                    if (file != null) {
                        file.delete();
                    }
                    finish();
                } finally {
                    // Runs on both success and failure so the loading dialog is hidden either way.
                    if (loadingDialog != null && loadingDialog.isShow()) {
                        loadingDialog.hideLoading();
                    }
                }
                // Needs both an HTTP success and a non-empty file; for example a 200 response with
                // an empty body gives size 0, so the file is deleted and the screen finishes.
                if (downSuccess && getFileSize(file) > 0) {
                    // 下载成功的话，跳PDF转阅读器
                    Message msg = new Message();
                    msg.what = what;
                    handler.sendMessage(msg);
                } else {
                    Toast.makeText(RightsHistoryActivity.this,
                            getString(R.string.activity_rights_viewer_error), Toast.LENGTH_LONG)
                            .show();
                    LogUtil.e(RightsHistoryActivity.this, "Download pdf error!");
                    // 下载失败的话，删除文件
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
                Looper.loop();
            }
        }).start();
    }

    private void initHandler() {
        // A Handler built without a Looper binds to the calling thread, here the main thread;
        // values of what other than 0 and 1 are ignored.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // 0：显示分享对话框，1：打开PDF阅读器
                if (msg.what == 0) {
                    showDialog();
                } else if (msg.what == 1) {
                    viewPdfLow();
                }
            }
        };
    }

    private void showDialog() {
        // Listeners are attached only when the dialog is first built, so the first listener stays
        // in use; it reads the file field at click time, so later files are still shared.
        bottomClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.buttonMenuCancel:
                        dismissDialog();
                        break;

                    case R.id.buttonMenuShare:
                        // 分享
                        Intent share = new Intent(Intent.ACTION_SEND);
                        share.setType("application/pdf");
                        share.putExtra(Intent.EXTRA_SUBJECT, "分享");
                        // Shares a file URI for whichever file is current when the button is
                        // pressed.
                        share.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
                        share.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(Intent.createChooser(share, "share"));
                        dismissDialog();
                        break;
                    default:
                        break;
                }
            }
        };
        // Full-width, content-height window anchored to the bottom of the screen.
        if (dialog == null) {
            dialog = new Dialog(this, R.style.bottomup_dialog);
            dialog.setCanceledOnTouchOutside(true);
            Window window = dialog.getWindow();

            WindowManager.LayoutParams wl = new WindowManager.LayoutParams();
            wl.width = WindowManager.LayoutParams.MATCH_PARENT;
            wl.height = WindowManager.LayoutParams.WRAP_CONTENT;
            wl.gravity = Gravity.BOTTOM;
            window.setAttributes(wl);
            dialog.setContentView(R.layout.view_bottomup_dialog_pdf_share);

            /** 分享 */
            dialog.findViewById(R.id.buttonMenuShare).setOnClickListener(bottomClickListener);
            /** 取消 */
            dialog.findViewById(R.id.buttonMenuCancel).setOnClickListener(bottomClickListener);
        }
        dialog.show();
    }

    private void dismissDialog() {
        // Dismisses only when the dialog exists and is visible.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    /**
     * 调用PDF阅读器
     */
    private void viewPdfLow() {
        // Opens the current file with any app that accepts application/pdf; if none is installed,
        // ActivityNotFoundException becomes a toast instead of a crash.
        Uri path = Uri.fromFile(file);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(path, "application/pdf");
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(RightsHistoryActivity.this,
                    getString(R.string.activity_rights_viewer_error2), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * 获取文件大小
     */
    private static long getFileSize(File file) {
        // Returns 0 when the file does not exist or cannot be opened; otherwise uses available()
        // on a fresh stream as the size.
        long size = 0;
        if (file.exists()) {
            FileInputStream fis = null;
            try {
                fis = new FileInputStream(file);
                size = fis.available();
            } catch (IOException e) {
            }
        }
        return size;
    }

    /**
     * 获取缓存目录下的PDF文件，文件不在缓存目录内时返回null
     */
    private File getCachePdfFile(ComInterests comInterests) {
        // Builds the name as type string, underscore and PDF name inside the cache directory, then
        // checks that the canonical path stays inside that directory.
        String cachePath = AppSystem.getAppCachePath(this).getPath();
        File target = new File(cachePath + "/" + comInterests.getTypeStr(this) + "_"
                + comInterests.getPdfName());
        try {
            String basePath = new File(cachePath).getCanonicalPath();
            // A trailing separator keeps a sibling such as a folder named cache2 from passing a
            // prefix test against cache.
            if (!basePath.endsWith(File.separator)) {
                basePath = basePath + File.separator;
            }
            // For example a PDF name of a/../../x.pdf resolves above the cache directory, so null
            // is returned.
            if (!target.getCanonicalPath().startsWith(basePath)) {
                return null;
            }
        } catch (IOException e) {
            // A failure to resolve canonical paths is treated the same as a path outside the
            // cache.
            return null;
        }
        return target;
    }

    public void shareLow(ComInterests comInterests) {
        // A null target means the name was rejected, so nothing is shared or downloaded.
        File target = getCachePdfFile(comInterests);
        if (target == null) {
            Toast.makeText(RightsHistoryActivity.this,
                    getString(R.string.activity_rights_viewer_error), Toast.LENGTH_LONG).show();
            return;
        }
        file = target;
        // The download URL is the base HTTP URL, a slash, then the item's relative URL.
        String url = HttpHelper.loadBaseHttpUrl(this) + "/" + comInterests.getUrl();
        // A cached copy skips the download and opens the share dialog at once; otherwise the
        // download posts message 0 to open it.
        if (file.exists()) {
            showDialog();
        } else {
            downPdf(url, 0);
        }
    }

    public void jumpToItem(ComInterests comInterests) {
        // Below API 21 the PDF is cached and opened in an external viewer; on 21 and above the
        // item is passed to RightsViewerActivity under the extra key ComInterests.
        if (Build.VERSION.SDK_INT < 21) {
            File target = getCachePdfFile(comInterests);
            if (target == null) {
                Toast.makeText(RightsHistoryActivity.this,
                        getString(R.string.activity_rights_viewer_error), Toast.LENGTH_LONG).show();
                return;
            }
            file = target;
            String url = HttpHelper.loadBaseHttpUrl(this) + "/" + comInterests.getUrl();
            // An existing cached file opens directly; otherwise the download posts message 1 to
            // open the viewer.
            if (file.exists()) {
                viewPdfLow();
            } else {
                downPdf(url, 1);
            }
        } else {
            Intent intent = new Intent();
            intent.putExtra("ComInterests", comInterests);
            intent.setClass(this, RightsViewerActivity.class);
            startActivity(intent);
        }
    }
}
