/*
 * Exercises the home page's feed against the stub server while no one is logged in. Each test
 * builds HomeActivity from a plain intent and waits, letting the clock run, until the banners, the
 * news ticker or the notice bar have loaded from the server. Taps on those items are followed
 * through startNext into the hospital list or the ad page, whose web view's last loaded address is
 * checked. The last test blanks the first notice's page in the stub server's table before the home
 * page is built, then also builds the ad page with no intent extras.
 */
package com.neusoft.gopayyt.home;

import static com.neusoft.gopayyt.AppTestSupport.startNext;
import static com.neusoft.gopayyt.AppTestSupport.visibleTexts;
import static com.neusoft.gopayyt.AppTestSupport.waitFor;
import static com.neusoft.gopayyt.AppTestSupport.waitWithClock;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;

import com.daimajia.slider.library.SliderLayout;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.neusoft.gopayyt.AppTestSupport;
import com.neusoft.gopayyt.R;
import com.neusoft.gopayyt.hospital.HospitalListActivity;
import com.neusoft.gopayyt.main.AdContentActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.StubServer;

/** The home page feed: banners, the news ticker and the notice bar, and the pages they open. */
@RunWith(RobolectricTestRunner.class)
public class HomeFeedTest {

    /**
     * Pages on the stub server that the ad page's web view is expected to load for the notice and
     * for the second banner.
     */
    private static final String NOTICE_PAGE = "http://127.0.0.1:18080/cmcl/notice/1.html";
    private static final String POLICY_PAGE = "http://127.0.0.1:18080/cmcl/news/policy.html";

    /**
     * Set by startHome; each test calls it after any change it makes to the stub server's data.
     */
    private HomeActivity home;

    @Before
    public void setUp() {
        AppTestSupport.startServer();
        AppTestSupport.grantStartPermissions();
    }

    /** The launcher starts the home screen with a plain Intent. */
    private void startHome() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class);
        // setup() takes the activity through create, start and resume, so its loading begins
        // before the test waits.
        home = Robolectric.buildActivity(HomeActivity.class, intent).setup().get();
    }

    private SliderLayout slider() {
        return (SliderLayout) home.findViewById(R.id.slider);
    }

    @Test
    public void homePageShowsTheServersBannersAndTheNewsTicker() {
        startHome();
        // The banners arrive asynchronously, so the wait also lets the scheduler's clock run until
        // a slide exists.
        waitWithClock("the banners", () -> slider().getCurrentSlider() != null);
        // The slider cycles; the first of the server's three banners is at position 0.
        slider().setCurrentPosition(0, false);
        // Moving without animation makes the current slide change at once, so it can be read
        // straight away.
        assertEquals("http://127.0.0.1:18080/image?id=banner1", slider().getCurrentSlider().getUrl());
        // Position 2 holds the last of the three banners.
        slider().setCurrentPosition(2, false);
        assertEquals("http://127.0.0.1:18080/image?id=banner3", slider().getCurrentSlider().getUrl());
        // The banner background view is expected to be gone once the server's banners are shown.
        assertEquals(View.GONE, home.findViewById(R.id.imageViewBannerBg).getVisibility());

        // The ticker shows two titles a page, starting with the second newest.
        waitWithClock("the news ticker",
                () -> visibleTexts(home.findViewById(R.id.viewFlipperNews)).contains("异地就医备案办理指南"));
        // The news area is expected to be visible once the ticker has titles.
        assertEquals(View.VISIBLE, home.findViewById(R.id.layoutNews).getVisibility());
        // Logged out: no unread badge.
        assertEquals(View.GONE, home.findViewById(R.id.toolbarMsgBadge).getVisibility());
    }

    @Test
    public void bannerTapsRunTheFunctionOfAShortIdOrOpenTheAdPageOfAnAddress() {
        startHome();
        waitWithClock("the banners", () -> slider().getCurrentSlider() != null);

        // Banner 1 carries the function id "1" (registration).
        slider().stopAutoCycle();
        slider().setCurrentPosition(0, false);
        slider().getCurrentSlider().getView().performClick();
        // The function may start only after further work, so the test waits for a started intent
        // before it peeks at it.
        waitFor("the function", () -> shadowOf(home).peekNextStartedActivity() != null);
        Intent next = shadowOf(home).peekNextStartedActivity();
        // A from value of REG marks the hospital list opened for registration.
        assertEquals("REG", next.getStringExtra("from"));
        // startNext takes this intent off the queue, so the next tap's activity is the one found
        // next.
        startNext(home, HospitalListActivity.class);

        // Banner 2 carries a page address.
        slider().setCurrentPosition(1, false);
        slider().getCurrentSlider().getView().performClick();
        // A banner holding an address opens the ad page instead of running a function.
        AdContentActivity ad = startNext(home, AdContentActivity.class);
        WebView web = (WebView) ad.findViewById(R.id.webViewAdDetail);
        // The ad page loads the address from the banner in its web view.
        assertEquals(POLICY_PAGE, shadowOf(web).getLastLoadedUrl());
        assertTrue(visibleTexts(ad.getWindow().getDecorView()).contains("医保政策解读"));
    }

    @Test
    public void theNoticeBarShowsTheServersNoticeAndOpensItsPage() {
        startHome();
        final View bar = home.findViewById(R.id.layoutReadme);
        waitWithClock("the notice bar", () -> bar.getVisibility() == View.VISIBLE);
        // The bar's text comes from the first row of the stub server's notice table.
        assertTrue(visibleTexts(bar).contains("医保移动服务平台已开通在线挂号与网上购药服务，欢迎使用。"));

        home.findViewById(R.id.textViewReadme).performClick();
        // The tap hides the bar at once, whether or not a page opens afterwards.
        assertEquals(View.GONE, bar.getVisibility());
        AdContentActivity ad = startNext(home, AdContentActivity.class);
        WebView web = (WebView) ad.findViewById(R.id.webViewAdDetail);
        assertEquals(NOTICE_PAGE, shadowOf(web).getLastLoadedUrl());
        assertTrue(visibleTexts(ad.getWindow().getDecorView()).contains("系统公告"));
    }

    @Test
    public void aNoticeWithoutAPageOnlyClosesTheBarAndAnAdPageWithoutAnAddressCloses() {
        ((ObjectNode) StubServer.state().table("notices").get(0)).put("detailUrl", "");
        startHome();
        final View bar = home.findViewById(R.id.layoutReadme);
        waitWithClock("the notice bar", () -> bar.getVisibility() == View.VISIBLE);
        // Clears what was started so far, so the null check below sees only what the tap starts.
        shadowOf(home).clearNextStartedActivities();

        home.findViewById(R.id.textViewReadme).performClick();
        assertEquals(View.GONE, bar.getVisibility());
        assertNull(shadowOf(home).getNextStartedActivity());

        // An ad page built with no intent extras, and so no address, finishes itself during setup.
        AdContentActivity ad = Robolectric.buildActivity(AdContentActivity.class).setup().get();
        assertTrue(ad.isFinishing());
    }
}
