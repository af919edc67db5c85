/*
 * Covers the home screen's Service and Query tabs against the stub server. Tests build
 * HomeActivity directly or through logIn, pick a tab with selectTab, and find views by their
 * visible text with text, from which tap climbs to the nearest ancestor with a click listener. The
 * quick-menu tests open DiyMainEntryActivity from the Service tab, edit its two grids, save, pass
 * the result intent to home.onActivityResult by hand and read the saved tiles back from the stub
 * server's diyMenus table. Several tests edit the stub's menus or persons tables before home is
 * built so it loads the edited rows. The tall screen qualifier lets the lists lay out more of
 * their rows at once.
 */
package com.neusoft.gopayyt.home;

import static com.neusoft.gopayyt.AppTestSupport.startNext;
import static com.neusoft.gopayyt.AppTestSupport.visibleTexts;
import static com.neusoft.gopayyt.AppTestSupport.waitFor;
import static com.neusoft.gopayyt.AppTestSupport.waitWithClock;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.neusoft.gopayyt.AppTestSupport;
import com.neusoft.gopayyt.R;
import com.neusoft.gopayyt.account.LoginActivity;
import com.neusoft.gopayyt.base.http.HttpHelper;
import com.neusoft.gopayyt.insurance.utils.InsuranceUtils;
import com.neusoft.gopayyt.jtcweb.subs.activity.AppSiWebViewActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Scanner;

import server.StubServer;

/** The Service tab (all services by group), customising the quick menu from it, and the Query tab. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h4000dp")
public class HomeTabsTest {

    @Before
    public void setUp() {
        AppTestSupport.startServer();
        AppTestSupport.grantStartPermissions();
    }

    private static HomeActivity startHome() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class);
        // Started as the launcher would start it, with a plain intent; tests that need a user use
        // logIn instead.
        return Robolectric.buildActivity(HomeActivity.class, intent).setup().get();
    }

    private static void selectTab(HomeActivity home, int pos) {
        ((TabLayout) home.findViewById(R.id.tabLayout)).getTabAt(pos).select();
        // Runs the tab switch's posted work so the tab's content is built before the test reads
        // it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The view showing exactly this text under root, or null. */
    private static TextView text(View root, String text) {
        // Newlines are removed so a title wrapped over two lines still matches; only a view that
        // is itself VISIBLE matches, and the first match in depth-first order wins.
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString().replace("\n", ""))
                && root.getVisibility() == View.VISIBLE) {
            return (TextView) root;
        }
        if (root instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) root;
            for (int i = 0; i < g.getChildCount(); i++) {
                TextView found = text(g.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Taps the item showing the text: its nearest ancestor that takes clicks. */
    private static void tap(View root, String label) {
        // The fail message lists the texts that were visible, to show what was there instead.
        View v = text(root, label);
        if (v == null) {
            fail("no " + label + " in " + visibleTexts(root));
        }
        // Climbs until a view with a click listener is reached, so a tap on a label reaches the
        // item that handles it.
        while (!v.hasOnClickListeners()) {
            v = (View) v.getParent();
        }
        v.performClick();
    }

    private static View serviceList(HomeActivity home) {
        return home.findViewById(R.id.recyclerView);
    }

    // ---------------------------------------------------------------- Service tab

    @Test
    public void serviceTabShowsEveryServiceUnderItsGroupAndATileOpensItsPage() throws Exception {
        HomeActivity home = startHome();
        selectTab(home, 1);
        // The services load asynchronously, so the wait lets the clock run until a known entry is
        // shown.
        waitWithClock("the services", () -> text(serviceList(home), "养老金查询") != null);

        List<String> texts = visibleTexts(serviceList(home));
        // Each service is listed under the group of its domain, even where the server's order
        // mixes the domains (养老金查询 comes after the 个人中心 entries).
        int social = texts.indexOf("社保服务");
        int mine = texts.indexOf("个人中心");
        assertTrue(texts.toString(), social >= 0 && mine > social);
        assertTrue(texts.toString(), texts.indexOf("养老金查询") > social && texts.indexOf("养老金查询") < mine);
        assertTrue(texts.toString(), texts.indexOf("社保查询") > social && texts.indexOf("社保查询") < mine);
        assertTrue(texts.toString(), texts.indexOf("我的收藏") > mine);

        // 办事指南 is an open web page (eventType 3y).
        tap(serviceList(home), "办事指南");
        AppSiWebViewActivity page = startNext(home, AppSiWebViewActivity.class);
        String url = page.getIntent().getStringExtra("INTENT_PARAM_URL");
        // The page address is built from the stub server's cmcl base and the entry's path.
        assertEquals("http://127.0.0.1:18080/cmcl/hudong/view/guides.html", url);
        // The stand-in serves the page under /cmcl (this host's web view fetches nothing).
        try (Scanner served = new Scanner(new URL(url).openStream(), "UTF-8")) {
            // The \A delimiter makes the Scanner read the whole response as one token.
            assertTrue(served.useDelimiter("\\A").next().contains("/hudong/view/guides.html"));
        }
    }

    @Test
    public void serviceTabLeavesOutTheDomainsShownElsewhere() {
        // A copy of the first menu row gets a new id, title and domain and is marked _def false.
        ObjectNode pay = StubServer.state().table("menus").get(0).deepCopy();
        pay.put("id", "30");
        pay.put("title", "水电缴费");
        pay.put("domains", "综合缴费");
        pay.put("_def", false);
        // Added before startHome, so the home page loads the extra row.
        StubServer.state().table("menus").add(pay);
        HomeActivity home = startHome();
        selectTab(home, 1);
        waitWithClock("the services", () -> text(serviceList(home), "办事指南") != null);

        List<String> texts = visibleTexts(serviceList(home));
        // Neither the added service nor its domain's group header shows on the Service tab.
        assertFalse(texts.toString(), texts.contains("水电缴费"));
        assertFalse(texts.toString(), texts.contains("综合缴费"));
    }

    // ---------------------------------------------------------------- customising the quick menu

    private static List<String> savedMenu() {
        // Titles of the diyMenus rows owned by UID, in the order the stub server returns them.
        List<String> titles = new ArrayList<String>();
        for (JsonNode n : StubServer.state().where("diyMenus", "_owner", AppTestSupport.UID)) {
            titles.add(n.path("title").asText());
        }
        return titles;
    }

    private static DiyMainEntryActivity openDiy(HomeActivity home) {
        selectTab(home, 1);
        // Also waits for home's diy entry list, so the editor opens with the current menu.
        waitWithClock("the services", () -> text(serviceList(home), "办事指南") != null
                && !home.getDiyEntryList().isEmpty());
        // The edit button sits inside the service list.
        View edit = serviceList(home).findViewById(R.id.buttonDiy);
        assertNotNull(edit);
        edit.performClick();
        return startNext(home, DiyMainEntryActivity.class);
    }

    @Test
    public void aTileAddedAndOneRemovedAreSavedOnTheServerAndShownOnTheHomeGrid() {
        final HomeActivity home = AppTestSupport.logIn();
        DiyMainEntryActivity diy = openDiy(home);
        View mine = diy.findViewById(R.id.gridViewDiy);
        View all = diy.findViewById(R.id.gridViewTotal);
        shadowOf(Looper.getMainLooper()).idle();
        // Starting state from the stub server: one tile is in the user's grid and the other is
        // not.
        assertNotNull(text(mine, "门诊缴费"));
        assertEquals(null, text(mine, "住院服务"));

        // Tapping a tile in the full grid adds it to the user's grid.
        tap(all, "住院服务");
        View tile = text(mine, "门诊缴费");
        // Climbs from the label to the ancestor holding delete_img, the tile's own view.
        while (tile.findViewById(R.id.delete_img) == null) {
            tile = (View) tile.getParent();
        }
        tile.findViewById(R.id.delete_img).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(text(mine, "住院服务"));
        assertEquals(null, text(mine, "门诊缴费"));

        // The save button sits in the action bar's custom view.
        diy.getSupportActionBar().getCustomView().findViewById(R.id.buttonRight).performClick();
        waitFor("the save", diy::isFinishing);
        List<String> saved = savedMenu();
        assertTrue(saved.toString(), saved.contains("住院服务"));
        assertFalse(saved.toString(), saved.contains("门诊缴费"));
        // 更多 stays last among the saved tiles after the edit.
        assertEquals("更多", saved.get(saved.size() - 1));

        // The home screen gets the saved menu back and shows it.
        assertEquals(Activity.RESULT_OK, shadowOf(diy).getResultCode());
        // The result is passed to home by hand, with request code 12.
        home.onActivityResult(12, Activity.RESULT_OK, shadowOf(diy).getResultIntent());
        waitWithClock("the new quick menu", () -> text(home.findViewById(R.id.viewPagerMenu), "住院服务") != null);
        assertEquals(null, text(home.findViewById(R.id.viewPagerMenu), "门诊缴费"));
    }

    @Test
    public void threeTilesKeptInTheEditorGiveThreeIconsInTheServiceHeaderAndTheHomeGridKeepsMore() {
        final HomeActivity home = AppTestSupport.logIn();
        DiyMainEntryActivity diy = openDiy(home);
        ViewGroup mine = (ViewGroup) diy.findViewById(R.id.gridViewDiy);
        ViewGroup all = (ViewGroup) diy.findViewById(R.id.gridViewTotal);
        shadowOf(Looper.getMainLooper()).idle();
        // The first tile's delete until three are left beside 更多, which is then unticked in the
        // full list too (its last 更多: the first is the group's header).
        while (diy.getEditEntryList().size() > 4) {
            mine.getChildAt(0).findViewById(R.id.delete_img).performClick();
            shadowOf(Looper.getMainLooper()).idle();
        }
        View more = null;
        for (int i = 0; i < all.getChildCount(); i++) {
            if (text(all.getChildAt(i), "更多") != null) {
                more = all.getChildAt(i);
            }
        }
        // Unticking 更多 in the full list leaves the three tiles.
        tap(more, "更多");
        assertEquals(3, diy.getEditEntryList().size());
        diy.getSupportActionBar().getCustomView().findViewById(R.id.buttonRight).performClick();
        waitFor("the save", diy::isFinishing);
        home.onActivityResult(12, Activity.RESULT_OK, shadowOf(diy).getResultIntent());

        // The header is rebuilt asynchronously, so the test waits until it has fewer than five
        // children.
        waitWithClock("the new header", () -> ((ViewGroup) serviceList(home).findViewById(R.id.layoutDiyContent)).getChildCount() < 5);
        assertEquals(3, ((ViewGroup) serviceList(home).findViewById(R.id.layoutDiyContent)).getChildCount());
        // The home grid still ends with 更多 even though the editor's list no longer holds it.
        assertEquals(Arrays.asList("订单管理", "社保查询", "消息中心", "更多"), visibleTexts(home.findViewById(R.id.viewPagerMenu)));
    }

    @Test
    public void theQuickMenuTakesAtMostSixteenTiles() {
        // Two copies of menu row 14 get ids 90 and 91, titles 便民0 and 便民1 and orders 20 and 21.
        for (int i = 0; i < 2; i++) {
            ObjectNode extra = StubServer.state().table("menus").get(14).deepCopy();
            extra.put("id", "9" + i);
            extra.put("title", "便民" + i);
            extra.put("orders", 20 + i);
            StubServer.state().table("menus").add(extra);
        }
        final HomeActivity home = AppTestSupport.logIn();
        DiyMainEntryActivity diy = openDiy(home);
        View all = diy.findViewById(R.id.gridViewTotal);
        shadowOf(Looper.getMainLooper()).idle();

        String[] toAdd = {"住院服务", "我要候诊", "扫码付", "预约取号", "我的收藏", "养老金查询", "参保证明打印", "办事指南", "便民0"};
        // Sixteen entries after the eight accepted taps means the editor began with eight,
        // counting 更多.
        for (String title : toAdd) {
            tap(all, title);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(16, diy.getEditEntryList().size());
        // The ninth one is refused.
        assertEquals("首页最多添加16个应用", ShadowToast.getTextOfLatestToast());
        for (com.neusoft.gopayyt.home.data.MainEntryModel m : diy.getEditEntryList()) {
            assertFalse("便民0".equals(m.getTitle()));
        }
    }

    // ---------------------------------------------------------------- Query tab

    @Test
    public void queryTabTileOpensItsWebPage() {
        HomeActivity home = startHome();
        selectTab(home, 2);
        home.findViewById(R.id.layoutCare).performClick();
        AppSiWebViewActivity page = startNext(home, AppSiWebViewActivity.class);
        // The expected address is HttpHelper's cmcl base followed by the page path.
        assertEquals(HttpHelper.loadCmclHttpUrl(home) + "/businessQuery/nursecx.html",
                page.getIntent().getStringExtra("INTENT_PARAM_URL"));
    }

    @Test
    public void queryTabInsuredOnlyTileAsksForLoginThenForTheSocialInsuranceCheck() {
        HomeActivity home = startHome();
        selectTab(home, 2);
        home.findViewById(R.id.layoutDrug).performClick();
        // While no one is logged in, the tile opens the login first.
        startNext(home, LoginActivity.class);

        // Signed in as someone whose own social-insurance record is not yet confirmed.
        ((ObjectNode) StubServer.state().find("persons", "id", "20001")).put("auth", false);
        // forgetLogin before logIn, so the new login reads the edited row.
        AppTestSupport.forgetLogin();
        final HomeActivity signedIn = AppTestSupport.logIn();
        // The insured person arrives asynchronously, and the tile's check needs it.
        waitFor("the insured person", () -> InsuranceUtils.getSelf(signedIn) != null);
        selectTab(signedIn, 2);
        // Clears what was started so far, so the null check below sees only what this tap starts.
        shadowOf(signedIn).clearNextStartedActivities();
        signedIn.findViewById(R.id.layoutDrug).performClick();

        // The tile shows a popup asking for the check instead of opening a page.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertNotNull(popup);
        assertTrue(popup.isShowing());
        assertTrue(visibleTexts(popup.getContentView()).contains("张伟尚未完成社保认证，请先认证"));
        assertEquals(null, shadowOf(signedIn).getNextStartedActivity());
    }
}
