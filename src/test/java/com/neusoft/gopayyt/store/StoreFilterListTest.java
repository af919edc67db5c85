/*
 * Tests StoreDetailListActivity, opened from the pharmacy home's "more" link: the address line,
 * the insurance filter, the radius filter and the name search. setUp saves a delivery address with
 * coordinates, opens StoreListActivity, clicks the link, takes the started activity, and waits
 * until 百姓平价药房 is listed, so every test starts from the full list. rowTexts and tap are shared
 * from StoreListTest.
 */
package com.neusoft.gopayyt.store;

import static com.neusoft.gopayyt.AppTestSupport.startNext;
import static com.neusoft.gopayyt.AppTestSupport.waitFor;
import static com.neusoft.gopayyt.store.StoreListTest.rowTexts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.AutoCompleteTextView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.neusoft.gopayyt.AppTestSupport;
import com.neusoft.gopayyt.R;
import com.neusoft.gopayyt.address.AddressManagementActivity;
import com.neusoft.gopayyt.core.ui.view.pull2fresh.PullToRefreshListView;
import com.neusoft.gopayyt.function.address.AddressUtils;
import com.neusoft.gopayyt.function.address.data.AddressEntity;
import com.neusoft.gopayyt.store.storelist.StoreDetailListActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/** All pharmacies ("more" on the pharmacy home): the insurance filter and the name search. */
@RunWith(RobolectricTestRunner.class)
public class StoreFilterListTest {

    /**
     * The all-pharmacies screen that setUp reaches from the home screen's link.
     */
    private StoreDetailListActivity stores;
    /**
     * The ListView inside the pull-to-refresh wrapper, which rowTexts reads through its adapter.
     */
    private ListView rows;

    @Before
    public void setUp() {
        AppTestSupport.startServer();
        AppTestSupport.logIn();
        // No location fix here: the list is centred on the delivery address picked before.
        AddressEntity address = new AddressEntity();
        // The id that the address picker is expected to receive as CurrentAid.
        address.setAid("1");
        address.setName("张伟");
        address.setAddress("人民路1号");
        // The point from which the radius test expects the distances to be measured.
        address.setLat("41.12");
        address.setLng("123.17");
        AddressUtils.saveAddress(RuntimeEnvironment.getApplication(), address);
        StoreListActivity home = Robolectric.buildActivity(StoreListActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), StoreListActivity.class)).setup().get();
        home.findViewById(R.id.moreLink).performClick();
        stores = startNext(home, StoreDetailListActivity.class);
        rows = ((PullToRefreshListView) stores.findViewById(R.id.storeListView)).getRefreshableView();
        // 百姓平价药房 serves as the marker of the full list, since both filters are expected to drop
        // it.
        waitFor("all pharmacies", () -> rowTexts(rows).contains("百姓平价药房"));
    }

    @Test
    public void tappingTheAddressOpensTheAddressPickerAtThatAddress() {
        // The address line under the list (the rows have their own textViewAddress).
        StoreListTest.tap(stores.findViewById(R.id.layoutAddress).findViewById(R.id.textViewAddress));
        // The tap's effect is read from the intent the activity started, not from a running
        // picker.
        Intent picker = org.robolectric.Shadows.shadowOf(stores).getNextStartedActivity();
        assertEquals(AddressManagementActivity.class.getName(), picker.getComponent().getClassName());
        assertEquals("1", picker.getStringExtra("CurrentAid"));
    }

    @Test
    public void theInsuranceFilterKeepsOnlyPharmaciesThatTakeInsuranceAndUnlimitedBringsAllBack() {
        // Both pharmacies are checked before filtering, so the checks after it show that they
        // stayed in the list.
        assertTrue(rowTexts(rows).contains("康宁大药房"));
        assertTrue(rowTexts(rows).contains("仁和药店"));

        stores.findViewById(R.id.radioButtonFilter).performClick();
        PopupWindow popup = org.robolectric.Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // Picking insurance in the popup applies it at once; unlike the drug filter, there is no
        // OK button to press.
        popup.getContentView().findViewById(R.id.textViewInsurance).performClick();
        waitFor("the insured pharmacies", () -> !rowTexts(rows).contains("百姓平价药房"));
        List<String> texts = rowTexts(rows);
        assertTrue(texts.toString(), texts.contains("康宁大药房"));
        assertTrue(texts.toString(), texts.contains("仁和药店"));
        // The filter button's label changes to the chosen option.
        assertEquals("医保", ((android.widget.TextView) stores.findViewById(R.id.radioButtonFilter)).getText().toString());

        stores.findViewById(R.id.radioButtonFilter).performClick();
        // The popup is fetched again because reopening the filter shows a new latest popup.
        org.robolectric.Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.textViewUnlimited).performClick();
        waitFor("all pharmacies again", () -> rowTexts(rows).contains("百姓平价药房"));
    }

    @Test
    public void aRadiusKeepsThePharmaciesWithinItOfTheAddressWithTheirDistance() {
        stores.findViewById(R.id.radioButtonRadius).performClick();
        org.robolectric.Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
                .getContentView().findViewById(R.id.textView3km).performClick();
        // At 3 km, 百姓平价药房 is expected to drop out of the list.
        waitFor("the near pharmacies", () -> !rowTexts(rows).contains("百姓平价药房"));
        List<String> texts = rowTexts(rows);
        // The flat text list only shows that these names and distances appear somewhere; it does
        // not tie each distance to its pharmacy's row.
        assertTrue(texts.toString(), texts.containsAll(java.util.Arrays.asList("康宁大药房", "1.2km", "仁和药店", "2.5km")));
    }

    @Test
    public void aNameSearchListsTheMatchingPharmacyOnlyAndAnUnknownNameShowsTheEmptyNote() {
        AutoCompleteTextView box = (AutoCompleteTextView) stores.getSupportActionBar().getCustomView()
                .findViewById(R.id.autoCompleteTextViewSearch);
        // A part of a name, which is expected to match 仁和药店.
        box.setText("仁和");
        // The search is started with the action bar's right-hand icon, not with the keyboard.
        stores.getSupportActionBar().getCustomView().findViewById(R.id.imageViewSearchRight).performClick();
        waitFor("the match", () -> !rowTexts(rows).contains("康宁大药房"));
        List<String> texts = rowTexts(rows);
        assertTrue(texts.toString(), texts.contains("仁和药店"));
        assertFalse(texts.toString(), texts.contains("百姓平价药房"));

        box.setText("没有这家");
        stores.getSupportActionBar().getCustomView().findViewById(R.id.imageViewSearchRight).performClick();
        waitFor("no match", () -> !rowTexts(rows).contains("仁和药店"));
        // Checks that the list's empty view is the note about no pharmacies found.
        assertEquals(rows.getEmptyView(), stores.findViewById(R.id.textViewStorelistEmpty));
    }
}
