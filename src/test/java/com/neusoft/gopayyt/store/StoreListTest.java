package com.neusoft.gopayyt.store;

import static com.neusoft.gopayyt.AppTestSupport.startNext;
import static com.neusoft.gopayyt.AppTestSupport.visibleTexts;
import static com.neusoft.gopayyt.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.neusoft.gopayyt.AppTestSupport;
import com.neusoft.gopayyt.R;
import com.neusoft.gopayyt.core.ui.view.pull2fresh.PullToRefreshListView;
import com.neusoft.gopayyt.function.address.AddressUtils;
import com.neusoft.gopayyt.function.address.data.AddressEntity;
import com.neusoft.gopayyt.store.drugdetail.DrugDetailActivity;
import com.neusoft.gopayyt.store.storedetail.StoreMainPageActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/** The pharmacy list (menu code "11") and a pharmacy's own page. */
@RunWith(RobolectricTestRunner.class)
public class StoreListTest {

    /**
     * Each test starts from a fresh server state and a logged-in user.
     */
    @Before
    public void setUp() {
        AppTestSupport.startServer();
        AppTestSupport.logIn();
    }

    @Test
    public void listShowsTheServersStoresAndATapOpensThatStoresDrugs() {
        // The location service gives no fix here, so the list is centred on the delivery address
        // the user picked before (the one AddressManagementActivity saves).
        AddressEntity address = new AddressEntity();
        address.setAid("1");
        address.setName("张伟");
        address.setAddress("人民路1号");
        address.setLat("41.12");
        address.setLng("122.05");
        // The address is saved before the list is built, because the list centres on it from its
        // first load.
        AddressUtils.saveAddress(RuntimeEnvironment.getApplication(), address);
        // HomeActivity.executeFunc("1", "11") starts the list with a plain intent.
        final StoreListActivity list = Robolectric.buildActivity(StoreListActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), StoreListActivity.class)).setup().get();
        // The rows live in the inner ListView that PullToRefreshListView wraps, not in the wrapper
        // itself.
        final ListView rows = ((PullToRefreshListView) list.findViewById(R.id.storeListView)).getRefreshableView();
        // Loading is asynchronous. Once one store's name appears, the other checks read the same
        // loaded adapter.
        waitFor("the store list", () -> rowTexts(rows).contains("百姓平价药房"));
        List<String> texts = rowTexts(rows);
        assertTrue(texts.toString(), texts.contains("康宁大药房"));
        assertTrue(texts.toString(), texts.contains("仁和药店"));
        assertTrue(texts.toString(), texts.contains("【到店自提】3公里内"));

        // This opens the store through the row's own click listener, not through the ListView's
        // item-click listener.
        clickRowShowing(rows, "仁和药店");
        final StoreMainPageActivity store = startNext(list, StoreMainPageActivity.class);
        final ListView drugRows = ((PullToRefreshListView) store.findViewById(R.id.storeDrugListView))
                .getRefreshableView();
        // Each store sells the same drugs at its own prices: 仁和药店's amoxicillin is 13.00.
        waitFor("the store's drugs", () -> rowTexts(drugRows).contains("阿莫西林胶囊 0.25g*24粒"));
        List<String> drugs = rowTexts(drugRows);
        // The drug's name appears in every store's list, so only the price shows which store's
        // list loaded.
        assertTrue(drugs.toString(), drugs.contains("¥13.00"));
        assertFalse(drugs.toString(), drugs.contains("¥12.50"));
    }

    /**
     * tap() hits the view at its on-screen position, so the screen size is fixed so that the first
     * drug row is laid out inside the window.
     */
    @Test
    @Config(qualifiers = "w360dp-h640dp")
    public void tappingADrugsNameOnTheStorePageOpensThatDrug() {
        // StoreDetailListLiteAdapter opens a store's page with its id.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), StoreMainPageActivity.class);
        intent.putExtra("storeid", "801");
        final StoreMainPageActivity store = Robolectric.buildActivity(StoreMainPageActivity.class, intent).setup().get();
        final ListView drugRows = ((PullToRefreshListView) store.findViewById(R.id.storeDrugListView)).getRefreshableView();
        // findViewById on the ListView returns the first attached row's view, so the first drug
        // listed must be this one.
        waitFor("the store's drugs", () -> drugRows.findViewById(R.id.textViewDrugItemName2) != null
                && "布洛芬缓释胶囊 0.3g*20粒".contentEquals(((TextView) drugRows.findViewById(R.id.textViewDrugItemName2)).getText()));
        // A real touch, so the click reaches whatever view the screen puts under the name, not
        // just the TextView's own listener.
        tap(drugRows.findViewById(R.id.textViewDrugItemName2));
        Intent next = shadowOf(store).getNextStartedActivity();
        assertEquals(DrugDetailActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("902", next.getStringExtra("DrugProductID"));
    }

    /** A finger's tap at the middle of the view as the screen shows it. */
    public static void tap(View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        // Example: a view at (0, 200) that is 360 by 48 gives x = 180, y = 224.
        float x = at[0] + view.getWidth() / 2f;
        float y = at[1] + view.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        // Dispatching from the root view runs the same hit-testing that a finger would. Both
        // events share the down time t.
        view.getRootView().dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // Lifting after 50 ms is well under the long-press timeout, so this counts as a click, not
        // a long click.
        view.getRootView().dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        // The View posts its click on ACTION_UP, so the main looper has to run before the click
        // takes effect.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The texts of every row the list's adapter gives (as the list shows them when scrolled), so
     * the check does not depend on how many rows fit on the test screen.
     */
    public static List<String> rowTexts(ListView list) {
        List<String> texts = new ArrayList<String>();
        for (View row : rows(list)) {
            texts.addAll(visibleTexts(row));
        }
        return texts;
    }

    private static List<View> rows(ListView list) {
        List<View> rows = new ArrayList<View>();
        ListAdapter adapter = list.getAdapter();
        // A null adapter gives no rows. getView with a null convertView inflates a fresh row for
        // every position, including rows that would be off screen.
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            rows.add(adapter.getView(i, null, list));
        }
        return rows;
    }

    /** Taps the list row whose texts include the given one. */
    public static void clickRowShowing(ListView list, String text) {
        for (View row : rows(list)) {
            if (visibleTexts(row).contains(text)) {
                // The row is not attached to the list, so performClick reaches only a listener set
                // on the row itself. Only the first matching row is tapped.
                row.performClick();
                return;
            }
        }
        throw new AssertionError("no row shows " + text);
    }
}
