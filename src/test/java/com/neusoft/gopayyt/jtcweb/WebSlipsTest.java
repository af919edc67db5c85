/*
 * Logs in, opens the guides page in AppSiWebViewActivity and calls the page's bridge handler
 * Native.openPolyvPlayer with a video id and a title. It then waits for the container to start
 * PolyvPlayerActivity, brings that screen up and checks that it shows the title and received the
 * id.
 */
package com.neusoft.gopayyt.jtcweb;

import static com.neusoft.gopayyt.AppTestSupport.startNext;
import static com.neusoft.gopayyt.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import com.neusoft.gopayyt.AppTestSupport;
import com.neusoft.gopayyt.home.HomeActivity;
import com.neusoft.gopayyt.jtcweb.subs.activity.AppSiWebViewActivity;
import com.neusoft.si.j2clib.polyv.polyvsdk.activity.PolyvPlayerActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Method;

/** A page of the J2C web container opens a video for the user. */
@RunWith(RobolectricTestRunner.class)
public class WebSlipsTest {

    private static final String PAGE = "http://127.0.0.1:18080/cmcl/hudong/view/guides.html";

    private HomeActivity home;

    @Before
    public void setUp() {
        AppTestSupport.startServer();
        home = AppTestSupport.logIn();
    }

    @Test
    public void thePageOpensTheVideoItNamesUnderItsTitle() throws Exception {
        // Granted before the page opens, so that Robolectric does not report these as denied when
        // the container or the player checks them.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.READ_PHONE_STATE);
        home.executeFunc("3y", PAGE, "办事指南");
        AppSiWebViewActivity container = startNext(home, AppSiWebViewActivity.class);
        // The container shows the page through its own view wrapper, and the inner WebView's
        // shadow holds the bridge interface.
        WebView web = (WebView) container.tenViewNow.getTenWebView().getView();

        Object bridge = shadowOf(web).getJavascriptInterface("__j2cNativeBridge");
        assertNotNull("the bridge interface", bridge);
        // Reflection reaches send, the method the page's JavaScript calls on the interface, and
        // setAccessible covers a non-public class.
        Method send = bridge.getClass().getMethod("send", String.class, String.class, String.class);
        send.setAccessible(true);
        // Unlike the other bridge tests, this call passes a callback id, cb_video.
        send.invoke(bridge, "Native.openPolyvPlayer", "{\"vid\":\"v0001\",\"title\":\"医保政策解读\"}", "cb_video");
        // The wait matches the player's class name, so it ends only once the container has queued
        // the player's intent.
        waitFor("the player", () -> {
            Intent next = shadowOf(container).peekNextStartedActivity();
            return next != null && next.getComponent() != null
                    && next.getComponent().getClassName().equals(PolyvPlayerActivity.class.getName());
        });

        // The container only records the intent, and startNext brings the player up from it so its
        // views can be read.
        PolyvPlayerActivity player = startNext(container, PolyvPlayerActivity.class);
        // The title view is looked up through the library's own R, since the player's layout comes
        // from j2clib.
        assertEquals("医保政策解读", ((TextView) player.findViewById(com.neusoft.si.j2clib.R.id.textViewTitle)).getText().toString());
        assertEquals("v0001", player.getIntent().getStringExtra("vid"));
    }
}
