/*
 * Tests of the two web containers: AppSiWebViewActivity, started from a home menu tile, and
 * SimpleSiWebView4YunActivity, started with the user's login token. The first test plays the page
 * by invoking the native bridge object registered on the WebView, then reads the reply the
 * container loads back as a javascript: URL and parses the JSON inside it. The partner tests check
 * what the container keeps in the static mPersonInfo, depending on whether the account holds
 * persons. Each test starts the server and logs in; home is the home screen logIn returns.
 */
package com.neusoft.gopayyt.jtcweb;

import static com.neusoft.gopayyt.AppTestSupport.ACCOUNT;
import static com.neusoft.gopayyt.AppTestSupport.UID;
import static com.neusoft.gopayyt.AppTestSupport.startNext;
import static com.neusoft.gopayyt.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.neusoft.gopayyt.AppTestSupport;
import com.neusoft.gopayyt.function.account.LoginModel;
import com.neusoft.gopayyt.home.HomeActivity;
import com.neusoft.gopayyt.jtcweb.subs.activity.AppSiWebViewActivity;
import com.neusoft.si.j2clib.R;
import com.neusoft.si.j2clib.webview.views.TenWebView;
import com.neusoft.si.j2clib.webview.yunbaobao.SimpleSiWebView4YunActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Method;

import server.StubServer;

/** The J2C web container: a page's bridge call reaches the app's native handler. */
@RunWith(RobolectricTestRunner.class)
public class AppSiWebViewTest {

    /**
     * Compared with getLastLoadedUrl, so it has to be exactly what the container loads.
     */
    private static final String PAGE = "http://127.0.0.1:18080/cmcl/hudong/view/guides.html";
    /**
     * The reply reads PREFIX, then the JSON, then "')"; thePageAsksForTheLoginAndGetsTheUsersToken
     * strips both ends.
     */
    private static final String PREFIX = "javascript:J2C.onGetTokenSuccessed4NanNing('";

    private HomeActivity home;

    @Before
    public void setUp() {
        AppTestSupport.startServer();
        home = AppTestSupport.logIn();
    }

    /** Calls the bridge's JavaScript interface as WebViewJavascriptBridge.callHandler in the page does. */
    private static void callFromPage(WebView web, String handler, String data) throws Exception {
        // The object the container registered under __j2cNativeBridge with addJavascriptInterface;
        // its class isn't known here, so send is reached by reflection.
        Object entry = shadowOf(web).getJavascriptInterface("__j2cNativeBridge");
        assertNotNull("the bridge interface", entry);
        Method send = entry.getClass().getMethod("send", String.class, String.class, String.class);
        // setAccessible lets invoke run even when the object's class is not public.
        send.setAccessible(true);
        // Passes the handler name, the data and an empty third argument, as three strings.
        send.invoke(entry, handler, data, "");
    }

    @Test
    public void thePageAsksForTheLoginAndGetsTheUsersToken() throws Exception {
        // An information tile of the home menu (eventType "3y").
        home.executeFunc("3y", PAGE, "办事指南");
        // The home screen starts the container for the tile, and startNext picks it up.
        AppSiWebViewActivity container = startNext(home, AppSiWebViewActivity.class);
        TenWebView tenWebView = container.tenViewNow.getTenWebView();
        final WebView web = (WebView) tenWebView.getView();
        assertEquals(PAGE, shadowOf(web).getLastLoadedUrl());

        // The token request takes no data, so null is sent.
        callFromPage(web, "Native.requestGetToken4Nanning", null);
        // The reply arrives asynchronously as a new javascript: URL loaded into the same WebView.
        waitFor("the answer to the page", () -> shadowOf(web).getLastLoadedUrl().startsWith(PREFIX));

        String url = shadowOf(web).getLastLoadedUrl();
        // Cuts PREFIX off the front and the two characters "')" off the end, leaving the bare JSON
        // object.
        JSONObject answer = JSON.parseObject(url.substring(PREFIX.length(), url.length() - "')".length()));
        String token = answer.getString("token");
        // The server maps the returned token back to the logged-in user's UID.
        assertEquals(UID, StubServer.state().uidOfToken(token));
        JSONObject person = answer.getJSONObject("personInfo");
        assertEquals("bearer", person.getString("token_type"));
        // The account's ID card number is the first entry of familyexpand.
        assertEquals(ACCOUNT, person.getJSONArray("familyexpand").getJSONObject(0).getString("idCardNo"));
        assertTrue(url, url.contains("张伟"));
    }

    /** Opens the partner page with the user's token as its code. */
    private SimpleSiWebView4YunActivity openPartnerPage(String page) {
        // The login token is passed in as the page's code.
        SimpleSiWebView4YunActivity.startJ2CActivity(home, page, "云保宝", false,
                LoginModel.readLoginAuthDTO().getToken());
        // Retrofit 2 answers on the main thread only on Android, which it tells by the VM's name
        // when it is first used (here: no earlier test uses it).
        String vm = System.setProperty("java.vm.name", "Dalvik");
        try {
            return startNext(home, SimpleSiWebView4YunActivity.class);
        } finally {
            // The real VM name is restored in finally, so later code sees it even if startNext
            // fails.
            System.setProperty("java.vm.name", vm);
        }
    }

    @Test
    public void thePartnerPageLogsInWithTheCodeAndOpensForThePersonPicked() {
        String page = "http://localhost:18080/web/person/view/hudong/view/guides.html";
        final SimpleSiWebView4YunActivity partner = openPartnerPage(page);
        // The account holds three persons, so the page asks which one first.
        waitFor("the persons", () -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.list) != null);
        ListView persons = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.list);
        // The dialog lists the account's three persons.
        assertEquals(3, persons.getAdapter().getCount());
        // Row 1 with id 1: the second person in the list is picked.
        persons.performItemClick(persons.getChildAt(1), 1, 1);

        WebView web = (WebView) partner.tenViewNow.getTenWebView().getView();
        assertEquals(page, shadowOf(web).getLastLoadedUrl());
        // What the page asks the container for: the account with the person picked.
        Object picked = SimpleSiWebView4YunActivity.mPersonInfo;
        // The static field is serialised so the picked person's name can be found in it and
        // another person's name shown absent.
        String info = JSON.toJSONString(picked);
        assertTrue(info, info.contains("张小雨") && !info.contains("张建国"));
    }

    @Test
    public void aPartnerAccountWithNoPersonsOpensThePageForTheAccountAlone() {
        // Every person owned by the user is handed to another owner, so the account has none.
        for (ObjectNode person : StubServer.state().where("persons", "_owner", UID)) {
            person.put("_owner", "someone else");
        }
        String page = "http://localhost:18080/web/person/view/hudong/view/guides.html";
        final SimpleSiWebView4YunActivity partner = openPartnerPage(page);
        // With no persons no dialog is shown; tenViewNow being set marks the page as opened.
        waitFor("the page", () -> partner.tenViewNow != null);
        WebView web = (WebView) partner.tenViewNow.getTenWebView().getView();
        assertEquals(page, shadowOf(web).getLastLoadedUrl());
        String info = JSON.toJSONString(SimpleSiWebView4YunActivity.mPersonInfo);
        // Only the account itself is described: its name is present and no associatedPersons key
        // is.
        assertTrue(info, info.contains(StubServer.state().accountByUid(UID).path("name").asText()));
        assertFalse(info, info.contains("associatedPersons"));
    }
}
