/*
 * Shows a server-hosted PDF inside the app. The address comes from intent extras, and the file is
 * cached in the app cache directory under the last path segment of that address. A cached copy
 * opens straight away. Otherwise a worker thread downloads it with the login token, and a
 * main-thread Handler is then told to render it. The worker and the main thread share file,
 * downSuccess and handler, so initHandler must run before downPdf starts.
 */
package com.neusoft.gopayyt.jtjWeb;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.neusoft.gopayyt.R;
import com.neusoft.gopayyt.base.ui.DrugLoadingDialog;
import com.neusoft.gopayyt.base.utils.LogUtil;
import com.neusoft.gopayyt.core.helper.AppSystem;
import com.neusoft.gopayyt.core.ui.activity.SiActivity;
import com.neusoft.gopayyt.function.account.LoginModel;
import com.neusoft.gopayyt.function.actionbar.SiActionBar;

import es.voghdev.pdfviewpager.library.PDFViewPager;
import es.voghdev.pdfviewpager.library.adapter.PDFPagerAdapter;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 阅读PDF文件
 */
public class PdfActivity extends SiActivity{
    public static final String TYPE = "PdfActivity.TYPE";
    public static final String TYPE_PRI = "PdfActivity.TYPE.PRI";
    public static final String TYPE_PUB = "PdfActivity.TYPE.PUB";
    private static final String url_pdf = "/person/mobile/ehrss-si-person/api/";
    private static final String url_pdf_pub = "/enterprise/ehrss-si-enterprise/api/";
    /**
     * Base prefix taken from the "requestApiUrl" extra; it is prepended to the "url" extra to form
     * the full address.
     */
    String requestApiUrl = "";
    /**
     * Holds the base alone, or the base joined to the "url" extra; it stays null only when neither
     * extra is nonempty.
     */
    private String url;
    /**
     * Written by the download thread from the HTTP status and read by that same thread once the
     * body has been copied.
     */
    private boolean downSuccess = false;
    /**
     * Cache target used by both the download and the render path; it is deleted whenever a
     * download fails.
     */
    private File file = null;

    private FrameLayout layoutPdf;
    private DrugLoadingDialog loadingDialog;
    private PDFViewPager pdfView;
    /**
     * Created on the main thread; the download thread sends it message 0 so rendering happens off
     * the worker.
     */
    private Handler handler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rights_pdf);
        initView();
        initData();
        initEvent();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(pdfView != null){
            ((PDFPagerAdapter) pdfView.getAdapter()).close();
        }
    }

    @Override
    protected void initView() {
        layoutPdf = (FrameLayout) this.findViewById(R.id.layoutPdf);
        loadingDialog = DrugLoadingDialog.createProgrssDialog(this);
    }

    @Override
    protected void initData() {
        getIntentData();//获取请求数据

        // 不带刷新按钮的ActionBar(系统原生)
        SiActionBar.getTitleAndBackActionBar(getSupportActionBar(), new View.OnClickListener() {
            @Override
            public void onClick (View v) {
                onBackPressed();
            }
        }, "PDF预览");
    }


    /**
     * 加载控件的事件
     */
    @Override
    protected  void   initEvent(){
        // The handler has to exist before downPdf starts, since the worker posts to it as soon as
        // it finishes.
        initHandler();
        if (url != null) {
            if(loadingDialog != null && !loadingDialog.isShow()){
                loadingDialog.showLoading(null);
            }
            // For example, an address ending in doc/abc123 gives fileName abc123 and the cache
            // file abc123.pdf; if that file already exists, nothing is downloaded.
            int endsIndex = url.lastIndexOf("/");
            String fileName = url.substring(endsIndex + 1);
            file = new File(AppSystem.getAppCachePath(this) + "/" + fileName + ".pdf");
            //判断文件是否存在
            if (file.exists()) {
                loadPdf();
            } else {
                downPdf(url);
            }
        } else {
            Toast.makeText(this, "文件解析失败，请重试", 1).show();
            LogUtil.e(this, "Params input error !");
            finish();
        }

    }


    /**
     * 获取请求地址等数据
     */
    private void  getIntentData(){
        if (getIntent() == null) {
            finish();
        }
        // A base of /api/ and a url of doc/7 produce /api/doc/7; an empty or absent base leaves
        // just the url extra.
        if(getIntent().getStringExtra("requestApiUrl")!=null&&!getIntent().getStringExtra("requestApiUrl").equals("")) {
            url = getIntent().getStringExtra("requestApiUrl");
            requestApiUrl=url;
            System.out.println("apiurl-------------"+requestApiUrl);
        }
        if(getIntent().getStringExtra("url")!=null&&!getIntent().getStringExtra("url").equals("")) {
            url = requestApiUrl+getIntent().getStringExtra("url");
            System.out.println("完整pdf地址url-------------"+url);
        }else {
            Toast.makeText(PdfActivity.this, "url is null", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 下载文件
     * @param url
     */
    private void downPdf(final String url) {
        LogUtil.e(this, "download URL = " + url);
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Preparing a Looper lets this worker show Toasts and create the Handler below;
                // Looper.loop at the end keeps them running until the delayed quit.
                Looper.prepare();
                try {
                    OkHttpClient client = new OkHttpClient();
                    Request request = new Request.Builder()
                            .url(url)
                            .addHeader("Content-Type", "application/json")
                            .addHeader("Authorization","Bearer " +LoginModel.readLoginAuthDTO().getToken())
                            .build();
                    Response response = client.newCall(request).execute();

                    // The body is copied in 1024-byte chunks whatever the status code, so an error
                    // response is written to the file first and deleted in the else branch below.
                    InputStream inputStream = response.body().byteStream();
                    BufferedInputStream bis = new BufferedInputStream(inputStream);
                    FileOutputStream fos = new FileOutputStream(file);

                    byte[] buffer = new byte[1024];
                    int data = 0;

                    while ((data = bis.read(buffer)) != -1) {
                        fos.write(buffer, 0, data);
                    }

                    fos.flush();
                    fos.close();
                    bis.close();
                    inputStream.close();
                    downSuccess = response.isSuccessful();
                } catch (FileNotFoundException e) {
                    Toast.makeText(PdfActivity.this, "文件解析失败，请重试", 1).show();
                    LogUtil.e(PdfActivity.this, "Pdf not found! URL = " + url);
                    if (file != null) {
                        file.delete();
                    }
                    finish();
                } catch (IOException e) {
                    Toast.makeText(PdfActivity.this, "文件解析失败，请重试", 1).show();
                    LogUtil.e(PdfActivity.this, "Download pdf error! URL = " + url);
                    if (file != null) {
                        file.delete();
                    }
                    finish();
                } finally {
                    // Runs on success and on both failure paths, so the loading dialog is
                    // dismissed in every case.
                    if (loadingDialog != null && loadingDialog.isShow()) {
                        loadingDialog.hideLoading();
                    }
                }
                // Rendering needs both a successful HTTP status and a nonempty file. After either
                // exception downSuccess is still false, so this else branch also runs.
                if (downSuccess && getFileSize(file) > 0) {
                    Message message = new Message();
                    message.what = 0;
                    // Message 0 is the only case the handler acts on; it calls loadPdf on the main
                    // thread.
                    handler.sendMessage(message);
                } else {
                    Toast.makeText(PdfActivity.this, "文件解析失败，请重试", 1).show();
                    LogUtil.e(PdfActivity.this, "Download pdf error!");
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

    @SuppressLint("HandlerLeak")
    private void initHandler() {
        // The no-argument Handler binds to the calling thread's Looper, which is the main thread
        // here because it is reached from onCreate.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case 0:
                        loadPdf();
                        break;
                }
            }
        };
    }

    private void loadPdf() {
        // Hidden here as well, because a cached file reaches loadPdf without going through the
        // download's finally block.
        if(loadingDialog != null && loadingDialog.isShow()){
            loadingDialog.hideLoading();
        }
        if (file != null) {
            // Below API 21 the file is passed to an external viewer through a file Uri, and this
            // activity finishes whether or not a viewer was found; newer versions embed a
            // PDFViewPager in layoutPdf instead.
            if (Build.VERSION.SDK_INT < 21) {
                Uri path = Uri.fromFile(file);
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setDataAndType(path, "application/pdf");
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(this, getString(R.string.activity_rights_viewer_error2), 1).show();
                }
                finish();
            } else {
                pdfView = new PDFViewPager(this, file.getAbsolutePath());
                layoutPdf.addView(pdfView);
            }
        }
    }

    /**
     * Uses available() on a freshly opened stream as the file size; it returns 0 when the file is
     * missing or cannot be opened, which the caller treats as a failed download.
     */
    private static long getFileSize(File file){
        if(file.exists()){
            FileInputStream fis = null;
            try {
                fis = new FileInputStream(file);
                return fis.available();
            } catch (IOException e) {
                // 读取失败时按空文件处理
            }
        }
        return 0;
    }
}
