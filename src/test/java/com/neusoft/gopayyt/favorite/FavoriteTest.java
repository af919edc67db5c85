/*
 * Robolectric tests for the favourites page opened from the home menu. The page is a two-tab pager
 * whose doctor and hospital pages load the account's favourites from the stub server into
 * pull-to-refresh lists. openFavorites goes through the home menu route and checks the intent it
 * queues before building the page. The list helper reaches into the pager for a page's inner
 * ListView. One test checks the tab titles and one row per tab; the other empties the server's
 * favourites table first and expects the empty view.
 */
package com.neusoft.gopayyt.favorite;

import static com.neusoft.gopayyt.AppTestSupport.visibleTexts;
import static com.neusoft.gopayyt.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.neusoft.gopayyt.AppTestSupport;
import com.neusoft.gopayyt.R;
import com.neusoft.gopayyt.core.ui.view.pull2fresh.PullToRefreshListView;
import com.neusoft.gopayyt.home.HomeActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;
import java.util.List;

import server.StubServer;

/** "My favourites": the favourite doctors and hospitals tabs. */
@RunWith(RobolectricTestRunner.class)
public class FavoriteTest {

    private HomeActivity home;

    @Before
    public void setUp() {
        AppTestSupport.startServer();
        home = AppTestSupport.logIn();
    }

    /** Opens the page from the home menu's "my favourites" entry (route "72"). */
    private FavoriteActivity openFavorites() {
        // The menu call queues the start intent; getNextStartedActivity takes it so the page can
        // be built from exactly that intent.
        home.executeFunc("1", "72", "我的收藏");
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(FavoriteActivity.class.getName(), next.getComponent().getClassName());
        ActivityController<FavoriteActivity> controller = Robolectric.buildActivity(FavoriteActivity.class, next);
        // The page sets its own Toolbar as the action bar, so its manifest entry needs a theme
        // without one (AppTheme.NoActionBar); applied here as that entry gives it.
        controller.get().setTheme(R.style.AppTheme_NoActionBar);
        // setup runs the page's lifecycle up to resumed, after the theme is set, so the theme is
        // in place before onCreate.
        return controller.setup().get();
    }

    /** The list of the fragment shown on the given page. */
    private static ListView list(FavoriteActivity favorites, int page) {
        ViewPager pager = (ViewPager) favorites.findViewById(R.id.container);
        // The child index matches the page index here because with two pages the pager's default
        // offscreen limit of one keeps both created.
        View pageView = pager.getChildAt(page);
        // getRefreshableView returns the ListView wrapped inside the pull-to-refresh widget.
        return ((PullToRefreshListView) pageView.findViewById(R.id.listView)).getRefreshableView();
    }

    @Test
    public void doctorAndHospitalTabsListTheFavouritesOfTheAccount() {
        final FavoriteActivity favorites = openFavorites();
        TabLayout tabs = (TabLayout) favorites.findViewById(R.id.tabs);
        assertEquals(2, tabs.getTabCount());
        assertEquals("医生", ((TextView) tabs.getTabAt(0).getCustomView().findViewById(R.id.tab_title)).getText());
        assertEquals("医院", ((TextView) tabs.getTabAt(1).getCustomView().findViewById(R.id.tab_title)).getText());

        final ListView doctors = list(favorites, 0);
        // The list fills after the server answers; the header count plus 1 child means exactly one
        // favourite doctor row.
        waitFor("the favourite doctors", () -> doctors.getChildCount() == doctors.getHeaderViewsCount() + 1);
        List<String> row = visibleTexts(doctors.getChildAt(doctors.getHeaderViewsCount()));
        assertEquals(true, row.containsAll(Arrays.asList("王明", "主任医师", "市第一人民医院", "心内科")));

        tabs.getTabAt(1).select();
        ViewPager pager = (ViewPager) favorites.findViewById(R.id.container);
        // Selecting the tab moves the pager to page 1.
        assertEquals(1, pager.getCurrentItem());
        final ListView hospitals = list(favorites, 1);
        waitFor("the favourite hospitals", () -> hospitals.getChildCount() == hospitals.getHeaderViewsCount() + 1);
        assertEquals(true, visibleTexts(hospitals.getChildAt(hospitals.getHeaderViewsCount())).contains("市第一人民医院"));
    }

    @Test
    public void withoutFavouritesTheEmptyViewShows() {
        // removeAll empties the whole favourites table, for every account.
        StubServer.state().table("favorites").removeAll();
        final FavoriteActivity favorites = openFavorites();
        final ListView doctors = list(favorites, 0);
        waitFor("the empty view", () -> doctors.getEmptyView() != null
                && doctors.getEmptyView().getVisibility() == View.VISIBLE);
        // The adapter's count includes header and footer views, so subtracting them leaves the
        // data rows, which must be zero.
        assertEquals(0, doctors.getAdapter().getCount() - doctors.getHeaderViewsCount() - doctors.getFooterViewsCount());
        assertFalse(visibleTexts(favorites.getWindow().getDecorView()).contains("王明"));
    }
}
