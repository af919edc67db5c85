/*
 * Opens the guides page in AppSiWebViewActivity from the logged-in home screen, then calls the
 * page's native bridge as its JavaScript would, with a handler name and JSON data. Each test
 * checks the intent the container starts, either the PDF viewer or the QR scanner, and the
 * javascript: URL the container loads to answer the page. The viewer is run far enough to show it
 * downloads the remote file into its cache folder. The scanner's result is fed back into the
 * container as an activity result.
 */
package com.neusoft.gopayyt.jtcweb;

import static com.neusoft.gopayyt.AppTestSupport.startNext;
import static com.neusoft.gopayyt.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.webkit.WebView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.neusoft.gopayyt.AppTestSupport;
import com.neusoft.gopayyt.home.HomeActivity;
import com.neusoft.gopayyt.jtcweb.subs.activity.AppSiWebViewActivity;
import com.neusoft.si.j2clib.base.pdf.Pdf2Activity;
import com.neusoft.si.j2clib.webview.BaseQrcodeActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;

/** The J2C web container: the page's bridge calls that open the PDF viewer and the QR scanner. */
@RunWith(RobolectricTestRunner.class)
public class J2CNativeScreensTest {

    private static final String PAGE = "http://127.0.0.1:18080/cmcl/hudong/view/guides.html";
    /**
     * DOC names the remote file the viewer test expects to find downloaded, holding the text that
     * awaitDownload looks for.
     */
    private static final String DOC = "http://127.0.0.1:18080/core/interests/file/QY20240001.pdf";

    private AppSiWebViewActivity container;
    private WebView web;

    @Before
    public void setUp() {
        AppTestSupport.startServer();
        HomeActivity home = AppTestSupport.logIn();
        // Granted up front because Robolectric otherwise reports them as denied to any permission
        // check the handlers make.
        shadowOf(home.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        home.executeFunc("3y", PAGE, "办事指南");
        // executeFunc only records the container's intent, and startNext brings the container up
        // from it.
        container = startNext(home, AppSiWebViewActivity.class);
        // The container shows the page through its own view wrapper; the inner WebView is the one
        // whose shadow holds the bridge interface and the loaded URLs.
        web = (WebView) container.tenViewNow.getTenWebView().getView();
    }

    /** Calls the bridge's JavaScript interface as WebViewJavascriptBridge.callHandler in the page does. */
    private void callFromPage(String handler, String data) throws Exception {
        Object entry = shadowOf(web).getJavascriptInterface("__j2cNativeBridge");
        // A null entry here means the container never attached its bridge under __j2cNativeBridge.
        assertNotNull("the bridge interface", entry);
        Method send = entry.getClass().getMethod("send", String.class, String.class, String.class);
        // setAccessible lets the call through even when the interface class is not public.
        send.setAccessible(true);
        // The third argument is the callback id, left empty; answers reach the page as javascript:
        // URLs loaded into the WebView, which the tests read back.
        send.invoke(entry, handler, data, "");
    }

    @Test
    public void localPdfOpensTheViewerAndAMissingFileIsReportedToThePage() throws Exception {
        // A real file is needed because the handler checks that the vid path exists; its content
        // does not have to be a valid PDF.
        File local = new File(container.getCacheDir(), "vid_doc.pdf");
        FileOutputStream out = new FileOutputStream(local);
        out.write("%PDF local".getBytes(StandardCharsets.UTF_8));
        out.close();

        callFromPage("Native.showPdfWithVid", "{\"titleName\":\"权益单\",\"vid\":\"" + local.getAbsolutePath()
                + "\",\"rightName\":\"分享\"}");
        // The handler may start the viewer after send returns, so the test waits for the intent.
        waitFor("the viewer", () -> shadowOf(container).peekNextStartedActivity() != null);
        Intent viewer = shadowOf(container).getNextStartedActivity();
        assertEquals(Pdf2Activity.class.getName(), viewer.getComponent().getClassName());
        assertEquals("权益单", viewer.getStringExtra(Pdf2Activity.EXTRA_TITLE_NAME));
        assertEquals(local.getAbsolutePath(), viewer.getStringExtra(Pdf2Activity.EXTRA_FILE_PATH));
        assertEquals("分享", viewer.getStringExtra(Pdf2Activity.EXTRA_RIGHT_NAME));
        // An empty error string is the success answer to the page.
        assertEquals("javascript:J2C.onShowPdfWithVidCallBack({\"error\":\"\"})", shadowOf(web).getLastLoadedUrl());

        // The same path with .gone appended names no file, so the handler answers with an error
        // and starts nothing.
        callFromPage("Native.showPdfWithVid", "{\"titleName\":\"权益单\",\"vid\":\"" + local.getAbsolutePath()
                + ".gone\"}");
        waitFor("the answer to the page", () -> shadowOf(web).getLastLoadedUrl().contains("not existing"));
        assertEquals("javascript:J2C.onShowPdfWithVidCallBack({\"error\":\"vid file not existing\"})",
                shadowOf(web).getLastLoadedUrl());
        // The first intent was already taken, so null shows that no second one was queued for the
        // missing file.
        assertNull(shadowOf(container).getNextStartedActivity());
    }

    @Test
    @SuppressWarnings("unchecked")
    public void remotePdfOpensTheViewerWhichDownloadsIt() throws Exception {
        // requestHeaders and requestQueries are JSON objects sent as strings inside the JSON,
        // hence the double escaping; they arrive parsed into the HashMap extras checked below.
        callFromPage("Native.viewPdf", "{\"url\":\"" + DOC + "\",\"titleName\":\"权益单\","
                + "\"requestHeaders\":\"{\\\"X-Doc\\\":\\\"1\\\"}\",\"requestQueries\":\"{\\\"code\\\":\\\"QY20240001\\\"}\"}");
        waitFor("the viewer", () -> shadowOf(container).peekNextStartedActivity() != null);
        Intent viewer = shadowOf(container).getNextStartedActivity();
        assertEquals(Pdf2Activity.class.getName(), viewer.getComponent().getClassName());
        assertEquals(DOC, viewer.getStringExtra(Pdf2Activity.EXTRA_URL));
        assertEquals("权益单", viewer.getStringExtra(Pdf2Activity.EXTRA_TITLE_NAME));
        assertEquals("1", ((HashMap<String, String>) viewer.getSerializableExtra(Pdf2Activity.EXTRA_REQUEST_HEADERS)).get("X-Doc"));
        assertEquals("QY20240001",
                ((HashMap<String, String>) viewer.getSerializableExtra(Pdf2Activity.EXTRA_REQUEST_QUERIES)).get("code"));

        // The viewer downloads on its own thread, then hands the file to PdfRenderer, which does not
        // run under Robolectric: if the download is done while the screen is set up, that step fails there.
        ActivityController<Pdf2Activity> controller = Robolectric.buildActivity(Pdf2Activity.class, viewer);
        try {
            controller.setup();
        } catch (LinkageError e) {
            // Only a LinkageError from PdfRenderer is expected, and any other one fails here with
            // its full stack as the message.
            assertTrue(stackOf(e), stackOf(e).contains("android.graphics.pdf.PdfRenderer"));
        }
        // get returns the activity the controller built, whether or not setup finished.
        Pdf2Activity pdf = controller.get();
        // The download keeps running on its own thread, so its result is polled from the viewer's
        // cache folder.
        String body = awaitDownload(pdf.getCacheDir(), "Rights certificate QY20240001");
        assertTrue(body, body.startsWith("%PDF-"));
    }

    private static String stackOf(Throwable e) {
        // The stack text serves both as the assertion message and as the place searched for the
        // class that failed to link.
        StringWriter w = new StringWriter();
        e.printStackTrace(new PrintWriter(w));
        return w.toString();
    }

    /** Polls the viewer's cache folder until its download file j2c_pdf_*.pdf holds the expected text. */
    private static String awaitDownload(File dir, String expected) throws Exception {
        // Waits up to 60 seconds, checking every 50 ms.
        long deadline = System.currentTimeMillis() + 60000;
        String body = "";
        while (System.currentTimeMillis() < deadline) {
            File[] saved = dir.listFiles((d, name) -> name.startsWith("j2c_pdf_") && name.endsWith(".pdf"));
            // Only a single matching file is read; with none or with several, the loop keeps
            // waiting.
            if (saved != null && saved.length == 1) {
                body = new String(Files.readAllBytes(saved[0].toPath()), StandardCharsets.UTF_8);
                if (body.contains(expected)) {
                    return body;
                }
            }
            Thread.sleep(50);
        }
        // On timeout the last body read, or an empty string, is returned, so the caller's
        // assertion fails with it as its message.
        return body;
    }

    @Test
    public void scannerOpensAndItsResultGoesBackToThePage() throws Exception {
        callFromPage("Native.startQRCode", "{}");
        waitFor("the scanner", () -> shadowOf(container).peekNextStartedActivity() != null);
        // Taken as a request for a result, since the scanner's answer must return through
        // onActivityResult.
        ShadowActivity.IntentForResult started = shadowOf(container).getNextStartedActivityForResult();
        assertEquals(BaseQrcodeActivity.class.getName(), started.intent.getComponent().getClassName());
        assertEquals(BaseQrcodeActivity.QRCODE_NUM, started.requestCode);

        // The scanner is only created, not resumed, and handleResult is called directly with a
        // decoded QR result.
        BaseQrcodeActivity scanner = Robolectric.buildActivity(BaseQrcodeActivity.class, started.intent).create().get();
        scanner.handleResult(new Result("QR-20240001", null, null, BarcodeFormat.QR_CODE));
        // Handling a result finishes the scanner, which leaves its result code and intent to pass
        // on.
        assertTrue(scanner.isFinishing());
        // receiveResult hands that result to the container as if the scanner had returned, with
        // the request code matched through the intent.
        shadowOf(container).receiveResult(started.intent, shadowOf(scanner).getResultCode(),
                shadowOf(scanner).getResultIntent());
        // The scanned text reaches the page in the qrResult field of the success callback.
        assertEquals("javascript:J2C.onstartQRCodeSuccessed({\"qrResult\":\"QR-20240001\"})",
                shadowOf(web).getLastLoadedUrl());
    }
}
