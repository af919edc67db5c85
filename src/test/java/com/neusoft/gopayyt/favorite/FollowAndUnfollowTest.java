/*
 * Robolectric tests that follow and unfollow items against the stub server, checking both the
 * server's record through AppTestSupport.follows and the mark each page shows. Drug and pharmacy
 * pages are built directly from intents. Doctor and hospital pages are reached from the favourites
 * rows, so those tests need doctor 501 and hospital 1001 already stored as the account's
 * favourites. Each server change and each page update is awaited separately, because a page
 * changes its mark only after the server answers. The last test removes both favourites by long
 * press and a confirm dialog, and expects the account's favourites table to end up empty.
 */
package com.neusoft.gopayyt.favorite;

import static com.neusoft.gopayyt.AppTestSupport.follows;
import static com.neusoft.gopayyt.AppTestSupport.startNext;
import static com.neusoft.gopayyt.AppTestSupport.visibleTexts;
import static com.neusoft.gopayyt.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.neusoft.gopayyt.AppTestSupport;
import com.neusoft.gopayyt.R;
import com.neusoft.gopayyt.core.ui.view.pull2fresh.PullToRefreshListView;
import com.neusoft.gopayyt.doctor.DoctorDetailActivity;
import com.neusoft.gopayyt.home.HomeActivity;
import com.neusoft.gopayyt.hospital.HospitalDetailActivity;
import com.neusoft.gopayyt.store.drugdetail.DrugDetailActivity;
import com.neusoft.gopayyt.store.storedetail.StoreMainPageActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;

import server.StubServer;

/** Following and unfollowing drugs, pharmacies, doctors and hospitals, and the favourites lists. */
@RunWith(RobolectricTestRunner.class)
public class FollowAndUnfollowTest {

    private HomeActivity home;

    @Before
    public void setUp() {
        AppTestSupport.startServer();
        home = AppTestSupport.logIn();
    }

    /** Drug 901 of store 801 as a drug list row opens it, its details loaded. */
    private static DrugDetailActivity drugPage() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DrugDetailActivity.class);
        // The extras a drug list row passes; the store id goes in both the merchant id and the
        // store id.
        intent.putExtra("DrugProductID", "901");
        intent.putExtra("DrugMerchantidString", "801");
        intent.putExtra("DrugBrandName", "示例制药");
        intent.putExtra("DrugStoreName", "康宁大药房");
        intent.putExtra("DrugStoreid", "801");
        final DrugDetailActivity detail = Robolectric.buildActivity(DrugDetailActivity.class, intent).setup().get();
        // The add-to-cart button enables once the details have loaded, and the follow clicks need
        // a loaded page.
        waitFor("the drug's details", () -> detail.findViewById(R.id.buttonAddCart).isEnabled());
        return detail;
    }

    private static String favorText(android.app.Activity page) {
        // The label reads 收藏 when the item is not followed and 已收藏 when it is.
        return ((TextView) page.findViewById(R.id.textViewFavor)).getText().toString();
    }

    @Test
    public void aDrugIsFollowedFromItsPageAndUnfollowedAgain() {
        final DrugDetailActivity first = drugPage();
        assertEquals("收藏", favorText(first));
        first.findViewById(R.id.textViewFavor).performClick();
        // The server's record changes first and the page's label after it, so each is awaited on
        // its own.
        waitFor("the follow", () -> follows("product", "901"));
        waitFor("the page's mark", () -> "已收藏".equals(favorText(first)));

        // Opened again, the page asks the server and shows the mark.
        final DrugDetailActivity again = drugPage();
        waitFor("the mark on the new page", () -> "已收藏".equals(favorText(again)));
        again.findViewById(R.id.textViewFavor).performClick();
        waitFor("the unfollow", () -> !follows("product", "901"));
        waitFor("the page's mark", () -> "收藏".equals(favorText(again)));
    }

    @Test
    public void aPharmacyIsFollowedFromItsPageAndUnfollowedAgain() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), StoreMainPageActivity.class);
        // Store 802 is followed so that the test can check it does not also follow 801.
        intent.putExtra("storeid", "802");
        final StoreMainPageActivity store = Robolectric.buildActivity(StoreMainPageActivity.class, intent).setup().get();
        store.findViewById(R.id.textViewFavor).performClick();
        waitFor("the follow", () -> follows("shop", "802"));
        waitFor("the page's mark", () -> "已收藏".equals(favorText(store)));
        assertFalse(follows("shop", "801"));

        store.findViewById(R.id.textViewFavor).performClick();
        waitFor("the unfollow", () -> !follows("shop", "802"));
        waitFor("the page's mark", () -> "收藏".equals(favorText(store)));
    }

    /** "My favourites" from the home menu (route "72"). */
    private FavoriteActivity openFavorites() {
        home.executeFunc("1", "72", "我的收藏");
        Intent next = shadowOf(home).getNextStartedActivity();
        ActivityController<FavoriteActivity> controller = Robolectric.buildActivity(FavoriteActivity.class, next);
        // Its own Toolbar is the action bar: the manifest gives it a theme without one.
        controller.get().setTheme(R.style.AppTheme_NoActionBar);
        return controller.setup().get();
    }

    private static ListView page(FavoriteActivity favorites, int page) {
        ViewPager pager = (ViewPager) favorites.findViewById(R.id.container);
        // The same pager lookup as the favourites page test: child index equals page index, then
        // the inner ListView.
        return ((PullToRefreshListView) pager.getChildAt(page).findViewById(R.id.listView)).getRefreshableView();
    }

    private static View row(final ListView list, final String text) {
        // Waits until the text shows anywhere in the list, then returns the first child row
        // holding it; if no single row holds it, an AssertionError naming the text is thrown.
        waitFor(text + " in the list", () -> visibleTexts(list).contains(text));
        for (int i = 0; i < list.getChildCount(); i++) {
            if (visibleTexts(list.getChildAt(i)).contains(text)) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError(text);
    }

    @Test
    public void aFavouriteDoctorIsUnfollowedAndFollowedAgainFromItsPage() {
        FavoriteActivity favorites = openFavorites();
        row(page(favorites, 0), "王明").performClick();
        // Tapping the row opens the doctor's page for doctor 501.
        final DoctorDetailActivity doctor = startNext(favorites, DoctorDetailActivity.class);
        final CheckBox star = (CheckBox) doctor.findViewById(R.id.textViewStar);
        // The star becomes checked once the page hears from the server that the doctor is
        // followed.
        waitFor("the followed mark", star::isChecked);

        star.performClick();
        // The star's next tap acts on what the page has heard back, not on the box's own mark.
        waitFor("the unfollow", () -> !follows("doctor", "501") && !followed(doctor));
        assertFalse(star.isChecked());
        star.performClick();
        waitFor("the follow", () -> follows("doctor", "501"));
        assertTrue(star.isChecked());
    }

    /** What the doctor's page takes the follow to be (its isFavor), once the server has answered. */
    private static boolean followed(DoctorDetailActivity doctor) throws Exception {
        // isFavor is private, so reflection reads it.
        Field favor = DoctorDetailActivity.class.getDeclaredField("isFavor");
        favor.setAccessible(true);
        return favor.getBoolean(doctor);
    }

    private static int starOf(HospitalDetailActivity page) {
        // The star is an ImageView in the action bar's custom view. The resource id its drawable
        // came from tells ico_star_blue_p (followed) from ico_star_blue_n (not followed).
        ImageView star = (ImageView) page.getSupportActionBar().getCustomView().findViewById(R.id.imageViewBtn);
        return shadowOf(star.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void aFavouriteHospitalIsUnfollowedAndFollowedAgainFromItsPage() {
        FavoriteActivity favorites = openFavorites();
        ((TabLayout) favorites.findViewById(R.id.tabs)).getTabAt(1).select();
        // Hospitals are on tab 1, which is selected just before this row is looked up.
        row(page(favorites, 1), "市第一人民医院").performClick();
        final HospitalDetailActivity hospital = startNext(favorites, HospitalDetailActivity.class);
        waitFor("the followed star", () -> starOf(hospital) == R.drawable.ico_star_blue_p);

        View button = hospital.getSupportActionBar().getCustomView().findViewById(R.id.imageViewBtn);
        button.performClick();
        waitFor("the unfollow", () -> !follows("hospital", "1001"));
        waitFor("the plain star", () -> starOf(hospital) == R.drawable.ico_star_blue_n);
        button.performClick();
        waitFor("the follow", () -> follows("hospital", "1001"));
        waitFor("the followed star", () -> starOf(hospital) == R.drawable.ico_star_blue_p);
    }

    /**
     * Clicks the positive action of the latest dialog, which must be the MaterialDialog the long
     * press opened.
     */
    private static void confirm() {
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
    }

    @Test
    public void aLongPressUnfollowsADoctorOrAHospitalFromTheFavourites() {
        FavoriteActivity favorites = openFavorites();
        final ListView doctors = page(favorites, 0);
        // The long press opens the confirm dialog; confirming unfollows the item and removes its
        // row.
        row(doctors, "王明").performLongClick();
        confirm();
        waitFor("the doctor's unfollow", () -> !follows("doctor", "501"));
        waitFor("the row to go", () -> !visibleTexts(doctors).contains("王明"));

        ((TabLayout) favorites.findViewById(R.id.tabs)).getTabAt(1).select();
        final ListView hospitals = page(favorites, 1);
        row(hospitals, "市第一人民医院").performLongClick();
        confirm();
        waitFor("the hospital's unfollow", () -> !follows("hospital", "1001"));
        waitFor("the row to go", () -> !visibleTexts(hospitals).contains("市第一人民医院"));
        // With both favourites removed, no favourite is left stored for the logged-in account.
        assertTrue(StubServer.state().where("favorites", "_owner", AppTestSupport.UID).isEmpty());
    }
}
