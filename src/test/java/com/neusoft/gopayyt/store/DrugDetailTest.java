/*
 * Opens DrugDetailActivity with the extras a drug list row sends and checks it against the stub
 * server: a known drug shows its name, that store's price and original price, and a drug the
 * server lacks shows the server's message as a toast.
 */
package com.neusoft.gopayyt.store;

import static com.neusoft.gopayyt.AppTestSupport.visibleTexts;
import static com.neusoft.gopayyt.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.neusoft.gopayyt.AppTestSupport;
import com.neusoft.gopayyt.R;
import com.neusoft.gopayyt.store.drugdetail.DrugDetailActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** A drug's page, opened from a drug list row. */
@RunWith(RobolectricTestRunner.class)
public class DrugDetailTest {

    @Before
    public void setUp() {
        // Each test starts from a running stub server and a logged-in user.
        AppTestSupport.startServer();
        AppTestSupport.logIn();
    }

    /** The extras DrugListAdapter puts for a row. */
    private static Intent drugRow(String productId, String merchantId, String brand, String store, String storeId) {
        // Merchant and store id are separate extras even though both tests pass the same value.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DrugDetailActivity.class);
        intent.putExtra("DrugProductID", productId);
        intent.putExtra("DrugMerchantidString", merchantId);
        intent.putExtra("DrugBrandName", brand);
        intent.putExtra("DrugStoreName", store);
        intent.putExtra("DrugStoreid", storeId);
        return intent;
    }

    @Test
    public void showsTheDrugsNameAndThatStoresPrice() {
        final DrugDetailActivity detail = Robolectric.buildActivity(DrugDetailActivity.class,
                drugRow("907", "802", "示例药业", "仁和药店", "802")).setup().get();
        final TextView name = (TextView) detail.findViewById(R.id.textViewDrugName);
        // The name is empty until the details arrive, so a non-empty name marks the load as done.
        waitFor("the drug's details", () -> name.getText().length() > 0);
        assertEquals("布洛芬缓释胶囊 0.3g*20粒", name.getText().toString());
        // Store 802 sells at ¥18.50, and its original ¥21.00 is shown beside it.
        assertEquals("¥18.50", ((TextView) detail.findViewById(R.id.textViewDrugPrice)).getText().toString());
        TextView origin = (TextView) detail.findViewById(R.id.textViewDrugOriginPrice);
        assertEquals(View.VISIBLE, origin.getVisibility());
        assertEquals("¥21.00", origin.getText().toString());
        // The store's name appears in layoutItems, and the add button is enabled once the details
        // are in.
        assertTrue(visibleTexts(detail.findViewById(R.id.layoutItems)).toString().contains("仁和药店"));
        assertTrue(detail.findViewById(R.id.buttonAddCart).isEnabled());
    }

    @Test
    public void aDrugTheServerDoesNotKnowShowsItsMessage() {
        // Product 999 is not on the server; the test asserts nothing on the views and passes once
        // the 药品不存在 toast appears.
        Robolectric.buildActivity(DrugDetailActivity.class,
                drugRow("999", "802", "", "仁和药店", "802")).setup();
        waitFor("the refusal", () -> "药品不存在".equals(ShadowToast.getTextOfLatestToast()));
    }
}
