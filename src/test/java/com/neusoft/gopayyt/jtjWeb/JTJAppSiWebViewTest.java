/*
 * Logs in, opens the medical page in JTJAppSiWebViewActivity and sends Native.requestMedical
 * through the page's J2J bridge with different param codes. For each code, the test checks either
 * the native screen the container starts, with its extras, or the toast shown when the service is
 * not open.
 */
package com.neusoft.gopayyt.jtjWeb;

import static com.neusoft.gopayyt.AppTestSupport.startNext;
import static com.neusoft.gopayyt.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import com.neusoft.gopayyt.AppTestSupport;
import com.neusoft.gopayyt.R;
import com.neusoft.gopayyt.home.HomeActivity;
import com.neusoft.gopayyt.home.OrderManagementActivity;
import com.neusoft.gopayyt.hospital.HospitalListActivity;
import com.neusoft.gopayyt.jtjWeb.jtcWeb.JTJAppSiWebViewActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;

/** The J2J web container: a page's Native.requestMedical shortcut opens the app's own screens. */
@RunWith(RobolectricTestRunner.class)
public class JTJAppSiWebViewTest {

    private static final String PAGE = "http://127.0.0.1:18080/cmcl/hudong/view/medical.html";

    private HomeActivity home;
    private JTJAppSiWebViewActivity container;
    private WebView web;

    @Before
    public void setUp() {
        AppTestSupport.startServer();
        home = AppTestSupport.logIn();
        // As a J2J page's Native.requestNetUrl opens a second-level page.
        JTJAppSiWebViewActivity.startJ2CActivity(home, PAGE, "医疗服务", "");
        // startJ2CActivity only records the intent on the home screen, and startNext brings the
        // container up from it.
        container = startNext(home, JTJAppSiWebViewActivity.class);
        web = (WebView) container.tenViewNow.getTenWebView().getView();
    }

    /** Calls the bridge's JavaScript interface as WebViewJavascriptBridge.callHandler in the page does. */
    private void callFromPage(String handler, String data) throws Exception {
        // This container registers its interface as __j2jNativeBridge, not under the J2C name the
        // other web tests use.
        Object entry = shadowOf(web).getJavascriptInterface("__j2jNativeBridge");
        assertNotNull("the bridge interface", entry);
        Method send = entry.getClass().getMethod("send", String.class, String.class, String.class);
        send.setAccessible(true);
        // The callback id is left empty because these shortcuts answer by opening screens or
        // showing a toast, not by calling the page.
        send.invoke(entry, handler, data, "");
    }

    @Test
    public void orderShortcutOpensOrderManagement() throws Exception {
        // Confirms the container loaded the page address given at start before any bridge call is
        // made.
        assertEquals(PAGE, shadowOf(web).getLastLoadedUrl());
        callFromPage("Native.requestMedical", "{\"param\":\"med_ddgl\"}");
        // The container may start the next screen after send returns, so the test waits for it.
        waitFor("the order screen", () -> shadowOf(container).peekNextStartedActivity() != null);
        assertEquals(OrderManagementActivity.class.getName(),
                shadowOf(container).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void registrationShortcutOpensHospitalsAndClosedServiceSaysSo() throws Exception {
        callFromPage("Native.requestMedical", "{\"param\":\"med_xsgh\"}");
        waitFor("the hospital list", () -> shadowOf(container).peekNextStartedActivity() != null);
        Intent register = shadowOf(container).getNextStartedActivity();
        assertEquals(HospitalListActivity.class.getName(), register.getComponent().getClassName());
        // The hospital list is opened for this code with its from extra set to REG.
        assertEquals("REG", register.getStringExtra("from"));

        callFromPage("Native.requestMedical", "{\"param\":\"med_zyfw\"}");
        // The toast may come after send returns, so the test waits for any toast before comparing
        // its text.
        waitFor("the toast", () -> ShadowToast.getTextOfLatestToast() != null);
        // The expected text is read from the app's resources, so the check follows whatever that
        // string holds.
        assertEquals(container.getString(R.string.main_title_not_open), ShadowToast.getTextOfLatestToast());
    }
}
