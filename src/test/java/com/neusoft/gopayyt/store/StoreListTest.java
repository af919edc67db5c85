package com.neusoft.gopayyt.store;

import static com.neusoft.gopayyt.AppTestSupport.startNext;
import static com.neusoft.gopayyt.AppTestSupport.visibleTexts;
import static com.neusoft.gopayyt.AppTestSupport.waitFor;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.neusoft.gopayyt.AppTestSupport;
import com.neusoft.gopayyt.R;
import com.neusoft.gopayyt.core.ui.view.pull2fresh.PullToRefreshListView;
import com.neusoft.gopayyt.function.address.AddressUtils;
import com.neusoft.gopayyt.function.address.data.AddressEntity;
import com.neusoft.gopayyt.store.storedetail.StoreMainPageActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** The pharmacy list (menu code "11") and a pharmacy's own page. */
@RunWith(RobolectricTestRunner.class)
public class StoreListTest {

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
        AddressUtils.saveAddress(RuntimeEnvironment.getApplication(), address);
        // HomeActivity.executeFunc("1", "11") starts the list with a plain intent.
        final StoreListActivity list = Robolectric.buildActivity(StoreListActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), StoreListActivity.class)).setup().get();
        final ListView rows = ((PullToRefreshListView) list.findViewById(R.id.storeListView)).getRefreshableView();
        waitFor("the store list", () -> rowTexts(rows).contains("百姓平价药房"));
        List<String> texts = rowTexts(rows);
        assertTrue(texts.toString(), texts.contains("康宁大药房"));
        assertTrue(texts.toString(), texts.contains("仁和药店"));
        assertTrue(texts.toString(), texts.contains("【到店自提】3公里内"));

        clickRowShowing(rows, "仁和药店");
        final StoreMainPageActivity store = startNext(list, StoreMainPageActivity.class);
        final ListView drugRows = ((PullToRefreshListView) store.findViewById(R.id.storeDrugListView))
                .getRefreshableView();
        // Each store sells the same drugs at its own prices: 仁和药店's amoxicillin is 13.00.
        waitFor("the store's drugs", () -> rowTexts(drugRows).contains("阿莫西林胶囊 0.25g*24粒"));
        List<String> drugs = rowTexts(drugRows);
        assertTrue(drugs.toString(), drugs.contains("¥13.00"));
        assertFalse(drugs.toString(), drugs.contains("¥12.50"));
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
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            rows.add(adapter.getView(i, null, list));
        }
        return rows;
    }

    /** Taps the list row whose texts include the given one. */
    public static void clickRowShowing(ListView list, String text) {
        for (View row : rows(list)) {
            if (visibleTexts(row).contains(text)) {
                row.performClick();
                return;
            }
        }
        throw new AssertionError("no row shows " + text);
    }
}
