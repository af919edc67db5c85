/*
 * Drives the web container's JavaScript bridge the way a loaded page would, then checks what the
 * PDF reader receives. setUp logs in, starts the container on PAGE and keeps its WebView.
 * callFromPage looks up the interface registered on that WebView and calls its send method by
 * reflection. nextStarted then takes the intent the container started and checks that it targets
 * PdfActivity. The second test also runs the reader itself and polls the app cache until the
 * downloaded file holds the expected text.
 */
package com.neusoft.gopayyt.jtjWeb;

import static com.neusoft.gopayyt.AppTestSupport.startNext;
import static com.neusoft.gopayyt.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import com.neusoft.gopayyt.AppTestSupport;
import com.neusoft.gopayyt.core.helper.AppSystem;
import com.neusoft.gopayyt.home.HomeActivity;
import com.neusoft.gopayyt.jtjWeb.jtcWeb.JTJAppSiWebViewActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import java.lang.reflect.Method;

/** The J2J web container: a page's Native.requestNet "pdf"/"topdf" call opens the PDF reader. */
@RunWith(RobolectricTestRunner.class)
public class JTJPdfBridgeTest {

    /**
     * Address of the page the container opens; the bridge calls below are made as if from this
     * page.
     */
    private static final String PAGE = "http://127.0.0.1:18080/cmcl/hudong/view/rights.html";
    /**
     * Base address the page hands over. The "pdf" call sends it apart from the file name, while
     * the "topdf" call joins it to the name.
     */
    private static final String API = "http://127.0.0.1:18080/core/interests/file/";

    private JTJAppSiWebViewActivity container;
    private WebView web;

    @Before
    public void setUp() {
        AppTestSupport.startServer();
        HomeActivity home = AppTestSupport.logIn();
        JTJAppSiWebViewActivity.startJ2CActivity(home, PAGE, "权益单", "");
        container = startNext(home, JTJAppSiWebViewActivity.class);
        web = (WebView) container.tenViewNow.getTenWebView().getView();
    }

    /** Calls the bridge's JavaScript interface as WebViewJavascriptBridge.callHandler in the page does. */
    private void callFromPage(String handler, String data) throws Exception {
        // The interface is looked up by the name under which the container added it to this
        // WebView; null means the bridge was never added.
        Object entry = shadowOf(web).getJavascriptInterface("__j2jNativeBridge");
        assertNotNull("the bridge interface", entry);
        Method send = entry.getClass().getMethod("send", String.class, String.class, String.class);
        // Needed because the bridge's class need not be public, and a reflective call from this
        // package would then be refused.
        send.setAccessible(true);
        send.invoke(entry, handler, data, "");
    }

    private Intent nextStarted() {
        // Each call takes one intent off the queue, so two bridge calls in a row yield their two
        // intents in order.
        waitFor("the PDF reader", () -> shadowOf(container).peekNextStartedActivity() != null);
        Intent next = shadowOf(container).getNextStartedActivity();
        assertEquals(PdfActivity.class.getName(), next.getComponent().getClassName());
        return next;
    }

    @Test
    public void personalAndPublicPdfOpenTheReaderWithThePagesAddress() throws Exception {
        callFromPage("Native.requestNet",
                "{\"serialNum\":\"pdf\",\"requestUrl\":\"QY20240001.pdf\",\"requestApiUrl\":\"" + API + "\"}");
        Intent personal = nextStarted();
        assertEquals("QY20240001.pdf", personal.getStringExtra("url"));
        assertEquals(API, personal.getStringExtra("requestApiUrl"));

        callFromPage("Native.requestNet",
                "{\"serialNum\":\"topdf\",\"requestUrl\":\"" + API + "QY20240001.pdf\"}");
        Intent pub = nextStarted();
        assertEquals(API + "QY20240001.pdf", pub.getStringExtra("url"));
        assertEquals(PdfActivity.TYPE_PUB, pub.getStringExtra(PdfActivity.TYPE));
    }

    private static String read(File file) throws Exception {
        // A missing file reads as empty, so the polling loop can start before the download has
        // created it.
        return file.exists() ? new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8) : "";
    }

    @Test
    public void topdfDownloadsThePdfFromTheAddressThePageGives() throws Exception {
        callFromPage("Native.requestNet",
                "{\"serialNum\":\"topdf\",\"requestUrl\":\"" + API + "QY20240001.pdf\"}");
        // The reader is built from the very intent the container started, so it gets the same
        // extras.
        ActivityController<PdfActivity> reader = Robolectric.buildActivity(PdfActivity.class, nextStarted());
        // The reader downloads on its own thread, then shows the file with PdfRenderer, which does not
        // run under Robolectric: if the download is done while the screen is set up, that step fails there.
        try {
            reader.setup();
        } catch (LinkageError e) {
            // Only the PdfRenderer failure is tolerated; any other linkage error fails the test
            // here.
            assertTrue(e.toString(), e.toString().contains("FileDescriptor"));
        }
        PdfActivity pdf = reader.get();
        // The reader stores the download under the requested name with .pdf added, so
        // QY20240001.pdf becomes QY20240001.pdf.pdf.
        File file = new File(AppSystem.getAppCachePath(pdf), "QY20240001.pdf.pdf");
        // Polls every 50 ms for up to 30 seconds, because the download runs on the reader's own
        // thread.
        long end = System.currentTimeMillis() + 30000;
        while (!read(file).contains("QY20240001") && System.currentTimeMillis() < end) {
            Thread.sleep(50);
        }
        assertTrue(read(file), read(file).contains("QY20240001"));
        // The reader is still open after the download.
        assertFalse(pdf.isFinishing());
    }
}
