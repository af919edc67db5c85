/*
 * Robolectric tests that drive the coupon screens against a stub server. setUp starts the server
 * and then logs in. The helpers open store 801's claim screen and get the ListView inside each
 * pull-to-refresh view. They find a coupon's row by its visible text and look up the test user's
 * coupon codes in the stub server's state. Each test acts on the UI and then polls with waitFor
 * until the server state, the latest toast or a redrawn row shows the change. Some cases are set
 * up by editing the stub state directly, such as setting a coupon's remaining count to zero while
 * it is still listed.
 */
package com.neusoft.gopayyt.coupon;

import static com.neusoft.gopayyt.AppTestSupport.startNext;
import static com.neusoft.gopayyt.AppTestSupport.visibleTexts;
import static com.neusoft.gopayyt.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RadioButton;

import com.fasterxml.jackson.databind.node.ObjectNode;
import com.neusoft.gopayyt.AppTestSupport;
import com.neusoft.gopayyt.R;
import com.neusoft.gopayyt.core.ui.view.pull2fresh.PullToRefreshListView;
import com.neusoft.gopayyt.home.HomeActivity;
import com.neusoft.gopayyt.store.storedetail.StoreMainPageActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import server.StubServer;

/** A pharmacy's coupons claimed from its page, and "my coupons" by status from the Mine tab. */
@RunWith(RobolectricTestRunner.class)
public class CouponJobsTest {

    /**
     * Logged-in home screen; only the Mine tab test navigates from it.
     */
    private HomeActivity home;

    @Before
    public void setUp() {
        // The server is started before logging in, so every test begins with the stub server up
        // and the user logged in.
        AppTestSupport.startServer();
        home = AppTestSupport.logIn();
    }

    /** Store 801's page as a store list row opens it, then its "coupons" button. */
    private static GetCouponsActivity openClaimScreen() {
        // setup() takes the activity through create, start and resume, so the coupon button exists
        // before it is clicked.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), StoreMainPageActivity.class);
        intent.putExtra("storeid", "801");
        StoreMainPageActivity store = Robolectric.buildActivity(StoreMainPageActivity.class, intent).setup().get();
        store.findViewById(R.id.textViewCoupon).performClick();
        return startNext(store, GetCouponsActivity.class);
    }

    private static ListView list(View screen, int id) {
        // The id names the pull-to-refresh wrapper; the inner ListView is what holds the adapter
        // and takes item clicks.
        return ((PullToRefreshListView) screen.findViewById(id)).getRefreshableView();
    }

    /** The store's coupons as the screen's adapter holds them. */
    private static ListAdapter coupons(ListView list) {
        ListAdapter adapter = list.getAdapter();
        // A list with header views wraps its adapter in a HeaderViewListAdapter. Unwrapping it
        // makes the indices count coupons only; with one header, coupon 0 would otherwise sit at
        // position 1.
        return adapter instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) adapter).getWrappedAdapter() : adapter;
    }

    /** The index in the coupon list of the coupon showing the text. */
    private static int indexOf(ListView list, String text) {
        ListAdapter adapter = coupons(list);
        for (int i = 0; i < adapter.getCount(); i++) {
            // Each row is rendered fresh (no view to reuse) and matched on its visible texts. The
            // first match wins, so two coupons showing the same text resolve to the lower index.
            if (visibleTexts(adapter.getView(i, null, list)).contains(text)) {
                return i;
            }
        }
        // A coupon that is not listed fails the test here, so callers always get a real index.
        throw new AssertionError("no coupon " + text);
    }

    /** The coupon's row as the list draws it now. */
    private static View row(ListView list, String text) {
        // The row is rendered again from the adapter's current data, so after a claim or a reload
        // it shows the new status rather than an old view.
        return coupons(list).getView(indexOf(list, text), null, list);
    }

    private static ObjectNode held(String couponId) {
        // Scans the couponCodes rows owned by the test user and returns the first whose _couponId
        // matches. It returns null when the user holds none of that coupon, and the tests read
        // null as "not claimed".
        for (ObjectNode code : StubServer.state().where("couponCodes", "_owner", AppTestSupport.UID)) {
            if (couponId.equals(code.path("_couponId").asText())) {
                return code;
            }
        }
        return null;
    }

    /**
     * Taps the coupon's row. The pull-to-refresh list of the library the screen is written for
     * shows its loading header as list row 0, so a coupon's row is at its index + 1.
     */
    private static void tap(ListView list, String text) {
        int index = indexOf(list, text);
        // Position and id are both given as index + 1. For example, the third coupon (index 2) is
        // clicked as list position 3.
        list.performItemClick(row(list, text), index + 1, index + 1);
    }

    @Test
    public void aClaimedCouponIsHeldAndMarkedButAHandedOutOneCannotBeClaimed() {
        GetCouponsActivity claim = openClaimScreen();
        final ListView coupons = list(claim.getWindow().getDecorView(), R.id.couponsListView);
        // All four of store 801's coupons must have loaded before rows are read; an earlier read
        // could find an empty adapter.
        waitFor("the store's coupons", () -> coupons(coupons).getCount() == 4);
        // Only checks that this coupon is listed, because indexOf throws when it is missing.
        indexOf(coupons, "康宁大药房无门槛2元");
        // A hidden status image means the user has not yet claimed this coupon.
        assertEquals(View.GONE, row(coupons, "康宁大药房满30减5元").findViewById(R.id.imageViewStatus).getVisibility());
        // Already held: marked as claimed.
        assertEquals(View.VISIBLE, row(coupons, "康宁大药房满10减3元").findViewById(R.id.imageViewStatus).getVisibility());

        tap(coupons, "康宁大药房满30减5元");
        // First waits for the stored code on the server, then for the success toast.
        waitFor("the claim", () -> held("8101") != null);
        waitFor("the toast", () -> "领取成功".equals(ShadowToast.getTextOfLatestToast()));
        // The claim lowers the coupon's _left count in the stub state, and after this one claim it
        // must read 99.
        assertEquals(99, StubServer.state().find("coupons", "id", "8101").path("_left").asInt());
        assertEquals(View.VISIBLE, row(coupons, "康宁大药房满30减5元").findViewById(R.id.imageViewStatus).getVisibility());

        // All handed out (status 4): tapping it sends nothing.
        int codes = StubServer.state().table("couponCodes").size();
        tap(coupons, "康宁大药房无门槛2元");
        // Runs everything queued on the main looper, giving a request triggered by the tap the
        // chance to reach the stub server before the count is compared.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(codes, StubServer.state().table("couponCodes").size());
        assertNull(held("8102"));
    }

    @Test
    public void aCouponGoneWhileListedIsRefusedAndTheListIsReloaded() {
        GetCouponsActivity claim = openClaimScreen();
        final ListView coupons = list(claim.getWindow().getDecorView(), R.id.couponsListView);
        waitFor("the store's coupons", () -> coupons(coupons).getCount() == 4);
        // The list has already loaded, so the screen still offers the coupon while the server now
        // has none left to give.
        StubServer.state().find("coupons", "id", "8101").put("_left", 0);

        tap(coupons, "康宁大药房满30减5元");
        waitFor("the refusal", () -> "优惠券已领完".equals(ShadowToast.getTextOfLatestToast()));
        // The refused tap must store no code for the user.
        assertNull(held("8101"));
        // Reloaded: now shown as handed out.
        waitFor("the reloaded row", () -> row(coupons, "康宁大药房满30减5元")
                .findViewById(R.id.imageViewStatus).getVisibility() == View.VISIBLE);
    }

    @Test
    public void myCouponsFromTheMineTabAreCountedAndListedByStatus() {
        ((TabLayout) home.findViewById(R.id.tabLayout)).getTabAt(3).select();
        // Lets the tab selection be processed before the coupon-center entry on the Mine tab is
        // clicked.
        shadowOf(Looper.getMainLooper()).idle();
        home.findViewById(R.id.layoutCouponCenter).performClick();
        CouponCenterActivity center = startNext(home, CouponCenterActivity.class);
        final View screen = center.getWindow().getDecorView();
        final RadioButton unused = (RadioButton) center.findViewById(R.id.radioButtonAvailable);
        // The unused count is checked as literal text, while the used and expired counts are
        // checked through their format strings with "1".
        waitFor("the counts", () -> "未使用(2)".equals(unused.getText().toString()));
        assertEquals(center.getString(R.string.activity_coupon_center_used, "1"),
                ((RadioButton) center.findViewById(R.id.radioButtonUsed)).getText().toString());
        assertEquals(center.getString(R.string.activity_coupon_center_expired, "1"),
                ((RadioButton) center.findViewById(R.id.radioButtonExpired)).getText().toString());

        final ListView coupons = list(screen, R.id.couponlistListView);
        // The unused coupons are listed first; the wait ends once one expected title appears.
        waitFor("the usable coupons", () -> visibleTexts(coupons).toString().contains("仁和药店满50减10元"));
        assertTrue(visibleTexts(coupons).toString().contains("康宁大药房满10减3元"));

        ((RadioButton) center.findViewById(R.id.radioButtonUsed)).setChecked(true);
        // After switching to used coupons, the next check confirms that an unused title is gone,
        // so the list was replaced rather than added to.
        waitFor("the used coupons", () -> visibleTexts(coupons).toString().contains("康宁大药房8元券"));
        assertTrue(!visibleTexts(coupons).toString().contains("仁和药店满50减10元"));

        ((RadioButton) center.findViewById(R.id.radioButtonExpired)).setChecked(true);
        waitFor("the expired coupons", () -> visibleTexts(coupons).toString().contains("仁和药店5元券"));
        assertNotNull(center);
    }
}
