/*
 * Shows a PDF either from a local path or after downloading it from a URL. onCreate sets up the
 * action bar with back and share buttons. It then uses filePath when that extra is present and the
 * URL otherwise, and closes the page if neither is given. A download runs on a plain background
 * thread, writes to the cache directory and posts the outcome to the main thread, where showPdf
 * builds the viewer. pdfFile is set only once a viewer exists; sharePdf checks it before sharing
 * through a FileProvider, and onDestroy closes the pager's adapter.
 */
package com.neusoft.si.j2clib.base.pdf;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.neusoft.si.j2clib.R;
import com.neusoft.si.j2clib.base.actionbar.SupportSiActionBar;
import com.neusoft.si.j2clib.base.activitys.v7.J2CSiAppCompatActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import es.voghdev.pdfviewpager.library.PDFViewPager;
import es.voghdev.pdfviewpager.library.adapter.PDFPagerAdapter;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * PDF预览：按 url（带 requestHeaders、requestQueries）下载PDF，或直接打开本地文件 filePath；
 * 标题栏可带右侧按钮 rightName（分享该PDF），标题栏样式为 naviStyle
 */
public class Pdf2Activity extends J2CSiAppCompatActivity {
    /**
     * Intent extra keys; callers such as PdfWithVidManager must use exactly these strings.
     */
    public static final String EXTRA_URL = "url";
    public static final String EXTRA_TITLE_NAME = "titleName";
    public static final String EXTRA_REQUEST_HEADERS = "requestHeaders";
    public static final String EXTRA_REQUEST_QUERIES = "requestQueries";
    public static final String EXTRA_RIGHT_NAME = "rightName";
    public static final String EXTRA_NAVI_STYLE = "naviStyle";
    public static final String EXTRA_FILE_PATH = "filePath";

    private FrameLayout layoutPdf;
    private TextView textViewTip;
    private PDFViewPager pdfViewPager;
    /**
     * Set only after the viewer is built, so a non-null value means there is a file to share.
     */
    private File pdfFile;
    /**
     * Bound to the main looper, so results from the worker thread can update views.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    @Override
    @SuppressWarnings("unchecked")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.j2clib_activity_pdf);
        layoutPdf = (FrameLayout) findViewById(R.id.layoutPdf);
        textViewTip = (TextView) findViewById(R.id.textViewTip);

        Intent intent = getIntent();
        String title = intent.getStringExtra(EXTRA_TITLE_NAME);
        String rightName = intent.getStringExtra(EXTRA_RIGHT_NAME);
        // naviStyle and the header and query maps are read as Serializable and cast without a type
        // check. Extras of another class fail with ClassCastException.
        HashMap<String, String> naviStyle = (HashMap<String, String>) intent.getSerializableExtra(EXTRA_NAVI_STYLE);
        // The first listener closes the page and the second shares the loaded PDF; a null title
        // becomes an empty string.
        SupportSiActionBar.getTitleAndBackAndExportActionBar(this, getSupportActionBar(), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sharePdf();
            }
        }, title == null ? "" : title, rightName, naviStyle);

        String filePath = intent.getStringExtra(EXTRA_FILE_PATH);
        // filePath takes priority over url when both are given, so no download happens in that
        // case.
        if (filePath != null) {
            showPdf(new File(filePath));
        } else {
            String url = intent.getStringExtra(EXTRA_URL);
            if (url == null) {
                // With neither extra there is nothing to show, so the page closes at once, and the
                // return stops onCreate from going further.
                Toast.makeText(this, "param missing", Toast.LENGTH_SHORT).show();
                finish();
                return;
            }
            downloadPdf(url, (HashMap<String, String>) intent.getSerializableExtra(EXTRA_REQUEST_HEADERS),
                    (HashMap<String, String>) intent.getSerializableExtra(EXTRA_REQUEST_QUERIES));
        }
    }

    private void downloadPdf(final String url, final Map<String, String> headers, final Map<String, String> queries) {
        textViewTip.setText("正在加载...");
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Each attempt writes to a new name in the cache directory, for example
                // j2c_pdf_<millis>.pdf, so a second open normally uses a different file.
                final File file = new File(getCacheDir(), "j2c_pdf_" + System.currentTimeMillis() + ".pdf");
                boolean ok = false;
                try {
                    HttpUrl httpUrl = HttpUrl.parse(url);
                    // HttpUrl.parse returns null for malformed or non-http(s) input. Throwing
                    // IOException here sends that case down the same failure path as a network
                    // error.
                    if (httpUrl == null) {
                        throw new IOException("bad url: " + url);
                    }
                    HttpUrl.Builder urlBuilder = httpUrl.newBuilder();
                    // The builder encodes each query pair and appends it after any query the url
                    // already has.
                    if (queries != null) {
                        for (Map.Entry<String, String> entry : queries.entrySet()) {
                            urlBuilder.addQueryParameter(entry.getKey(), entry.getValue());
                        }
                    }
                    Request.Builder builder = new Request.Builder().url(urlBuilder.build());
                    if (headers != null) {
                        for (Map.Entry<String, String> entry : headers.entrySet()) {
                            // addHeader keeps earlier values for the same name instead of
                            // replacing them.
                            builder.addHeader(entry.getKey(), entry.getValue());
                        }
                    }
                    // Builds a new client for each download, with 60-second connect and read
                    // timeouts and okhttp's default of no cookie handling.
                    OkHttpClient client = new OkHttpClient.Builder()
                            .connectTimeout(60, TimeUnit.SECONDS)
                            .readTimeout(60, TimeUnit.SECONDS)
                            .build();
                    // A blocking call, which is allowed here because this code runs off the main
                    // thread.
                    Response response = client.newCall(builder.build()).execute();
                    // A non-2xx response or a missing body leaves ok false, so the user sees the
                    // retry message.
                    if (response.isSuccessful() && response.body() != null) {
                        InputStream in = response.body().byteStream();
                        FileOutputStream out = new FileOutputStream(file);
                        byte[] buffer = new byte[4096];
                        int len;
                        while ((len = in.read(buffer)) != -1) {
                            out.write(buffer, 0, len);
                        }
                        out.close();
                        in.close();
                        ok = true;
                    }
                    response.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                // Copied into a final local so that the posted Runnable can read it.
                final boolean success = ok;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Skips the view updates when the page is already closing, because the
                        // download may finish after the user has left.
                        if (isFinishing()) {
                            return;
                        }
                        if (success) {
                            showPdf(file);
                        } else {
                            textViewTip.setText("文件加载失败，请重试");
                        }
                    }
                });
            }
        }).start();
    }

    private void showPdf(File file) {
        // Handles a filePath that points to no file; a completed download has already written its
        // file at this point.
        if (!file.exists()) {
            textViewTip.setText("文件不存在");
            return;
        }
        try {
            // The viewer opens the file by its absolute path. Any RuntimeException it throws is
            // shown to the user as a parse failure.
            pdfViewPager = new PDFViewPager(this, file.getAbsolutePath());
        } catch (RuntimeException e) {
            textViewTip.setText("文件解析失败，请重试");
            return;
        }
        // Recorded only after the viewer is built, so sharing stays blocked for a file that failed
        // to open.
        pdfFile = file;
        textViewTip.setVisibility(View.GONE);
        // Adds the pager so that it fills the whole frame in place of the hidden tip.
        layoutPdf.addView(pdfViewPager, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT));
    }

    private void sharePdf() {
        // This case means Share was tapped before loading finished, or after loading failed.
        if (pdfFile == null) {
            Toast.makeText(this, "文件尚未加载完成", Toast.LENGTH_SHORT).show();
            return;
        }
        // The authority is the package name plus a fixed suffix. It must match a FileProvider
        // declared in the manifest, and the file must lie under a path that provider exposes,
        // otherwise getUriForFile throws.
        Uri uri = FileProvider.getUriForFile(this, getApplicationContext().getPackageName() + ".my.package.name.provider", pdfFile);
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("application/pdf");
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        // Lets the receiving app read the content URI without a storage permission.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivity(Intent.createChooser(intent, "分享"));
    }

    @Override
    protected void onDestroy() {
        // Closes the pager's adapter before the activity is destroyed; this is skipped when no
        // viewer was ever built.
        if (pdfViewPager != null && pdfViewPager.getAdapter() != null) {
            ((PDFPagerAdapter) pdfViewPager.getAdapter()).close();
        }
        super.onDestroy();
    }
}
