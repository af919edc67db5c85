/*
 * Robolectric tests for the insurance news list, on a w400dp-h4000dp screen so the list can lay
 * out many rows. setUp opens the home screen, waits until its news row is visible, clicks it, and
 * keeps the news activity and its ListView in fields for both tests. One test checks the first
 * page of 10, that an item opens its web page and that the server counts the read. The other pulls
 * for more and expects the count to reach 12.
 */
package com.neusoft.gopayyt.home;

import static com.neusoft.gopayyt.AppTestSupport.startNext;
import static com.neusoft.gopayyt.AppTestSupport.visibleTexts;
import static com.neusoft.gopayyt.AppTestSupport.waitFor;
import static com.neusoft.gopayyt.AppTestSupport.waitWithClock;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;

import com.aspsine.swipetoloadlayout.SwipeToLoadLayout;
import com.neusoft.gopayyt.AppTestSupport;
import com.neusoft.gopayyt.R;
import com.neusoft.gopayyt.navview.WebViewActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import server.StubServer;

/** The insurance news list opened from the home page's news row, and a news item's page. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h4000dp")
public class SiNewsTest {

    /**
     * Assigned afresh in setUp before each test.
     */
    private SiNewsActivity news;
    private ListView list;

    @Before
    public void setUp() {
        AppTestSupport.startServer();
        AppTestSupport.grantStartPermissions();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, intent).setup().get();
        final View row = home.findViewById(R.id.layoutNews);
        // The row is clicked only once it is visible, which happens after the home screen has
        // loaded.
        waitWithClock("the news row", () -> row.getVisibility() == View.VISIBLE);
        row.performClick();
        news = startNext(home, SiNewsActivity.class);
        list = (ListView) news.findViewById(R.id.swipe_target);
    }

    @Test
    public void newsListShowsTheFirstPageAndAnItemOpensItsPageAndCountsTheRead() {
        waitFor("the news", () -> list.getAdapter().getCount() == 10);
        assertTrue(visibleTexts(list).contains("医保缴费时间调整通知"));

        View first = list.getChildAt(0);
        first.performClick();
        WebViewActivity page = startNext(news, WebViewActivity.class);
        WebView web = (WebView) page.findViewById(R.id.webView);
        assertEquals("http://127.0.0.1:18080/cmcl/news/100.html", shadowOf(web).getLastLoadedUrl());

        // The read is counted on the server's news row with id 100; readNum goes from 0 to 1.
        waitFor("the read counted", () -> StubServer.state().find("news", "id", "100").path("readNum").asInt() == 1);
        // Idling lets the list redraw, so the first row shows the new count as "1阅".
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(visibleTexts(list.getChildAt(0)).contains("1阅"));
    }

    @Test
    public void loadingMoreAddsTheNextPage() {
        waitFor("the news", () -> list.getAdapter().getCount() == 10);
        // Pulled up at the list's end.
        ((SwipeToLoadLayout) news.findViewById(R.id.msgSwipeLoadView)).setLoadingMore(true);
        // 12 is the first page of 10 plus 2 more items.
        waitWithClock("the second page", () -> list.getAdapter().getCount() == 12);
        assertTrue(visibleTexts(list).size() > 0);
    }

}
