/*
 * Tests the keyword drug list inside DrugSearchActivity: price and sales sorting, the insurance
 * filter, and loading a second page; a separate test covers DrugListActivity's address line. setUp
 * starts the server, logs in, opens the search, and keeps both the PullToRefreshListView and the
 * ListView inside it. shown reads every drug row through the adapter as "store price", and
 * waitForRows polls until that list matches exactly, order included. pullUpAtTheEnd feeds touch
 * events straight to the pull view to trigger the next page.
 */
package com.neusoft.gopayyt.store;

import static com.neusoft.gopayyt.AppTestSupport.waitFor;
import static com.neusoft.gopayyt.store.StoreListTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.neusoft.gopayyt.AppTestSupport;
import com.neusoft.gopayyt.R;
import com.neusoft.gopayyt.address.AddressManagementActivity;
import com.neusoft.gopayyt.core.ui.view.pull2fresh.PullToRefreshListView;
import com.neusoft.gopayyt.function.address.AddressUtils;
import com.neusoft.gopayyt.function.address.data.AddressEntity;
import com.neusoft.gopayyt.store.druglist.DrugListActivity;
import com.neusoft.gopayyt.store.drugsearch.DrugSearchActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The drug list by keyword (the pharmacy home's search bar; DrugListActivity itself is started by
 * nothing): sorting by price and sales, the insurance filter, and loading the next page.
 */
@RunWith(RobolectricTestRunner.class)
public class DrugSearchSortTest {

    /**
     * A fresh search screen for each test; its keyword list is filled only after searchFor.
     */
    private DrugSearchActivity search;
    /**
     * The pull-to-refresh wrapper, which receives the raw touch events in pullUpAtTheEnd.
     */
    private PullToRefreshListView pull;
    /**
     * The inner list, whose adapter positions include any header and footer views.
     */
    private ListView list;

    @Before
    public void setUp() {
        AppTestSupport.startServer();
        AppTestSupport.logIn();
        search = Robolectric.buildActivity(DrugSearchActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), DrugSearchActivity.class)).setup().get();
        pull = (PullToRefreshListView) search.findViewById(R.id.druglistListView);
        list = pull.getRefreshableView();
    }

    private void searchFor(String word) {
        EditText box = (EditText) search.getSupportActionBar().getCustomView().findViewById(R.id.autoCompleteTextViewSearch);
        box.setText(word);
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    }

    /** The listed drugs as "store price", top to bottom. */
    private List<String> shown() {
        List<String> out = new ArrayList<String>();
        ListAdapter adapter = list.getAdapter();
        // Starts after the headers and stops before the footers, because the list's adapter counts
        // them too. For example, with 1 header, 10 drugs and 1 footer the count is 12, and i runs
        // from 1 to 10.
        for (int i = list.getHeaderViewsCount(); adapter != null && i < adapter.getCount() - list.getFooterViewsCount(); i++) {
            // A null convertView builds a new row for each position, so every drug is read no
            // matter how many rows fit on the test screen.
            View row = adapter.getView(i, null, list);
            out.add(((TextView) row.findViewById(R.id.textViewDrugItemShop)).getText() + " "
                    + ((TextView) row.findViewById(R.id.textViewDrugItemPrice)).getText());
        }
        return out;
    }

    private void waitForRows(final List<String> expected) {
        // List equality also checks order, so the wait ends only when the sort order matches as
        // well.
        waitFor("rows " + expected, () -> expected.equals(shown()));
    }

    @Test
    public void priceTogglesHighToLowThenLowToHighAndSalesPutsTheBestSellerFirst() {
        searchFor("阿莫西林");
        // With no sort chosen, the drugs come out in ascending price order.
        waitForRows(Arrays.asList("康宁大药房 ¥12.50", "仁和药店 ¥13.00", "百姓平价药房 ¥13.50"));

        // The first click on price sorts from high to low; the second click at 251 turns it back
        // to low to high.
        search.findViewById(R.id.radioButtonDruglistPrice).performClick();
        waitForRows(Arrays.asList("百姓平价药房 ¥13.50", "仁和药店 ¥13.00", "康宁大药房 ¥12.50"));
        search.findViewById(R.id.radioButtonDruglistPrice).performClick();
        waitForRows(Arrays.asList("康宁大药房 ¥12.50", "仁和药店 ¥13.00", "百姓平价药房 ¥13.50"));

        ((RadioButton) search.findViewById(R.id.radioButtonDruglistQuantity)).setChecked(true);
        // By sales, 百姓平价药房's amoxicillin is expected to be the best seller, so it comes first
        // here.
        waitForRows(Arrays.asList("百姓平价药房 ¥13.50", "仁和药店 ¥13.00", "康宁大药房 ¥12.50"));
    }

    @Test
    public void theInsuranceFilterDropsDrugsInsuranceDoesNotCoverAndSaysSoWhenNoneIsLeft() {
        searchFor("维生素C");
        waitForRows(Arrays.asList("康宁大药房 ¥6.80", "仁和药店 ¥7.30", "百姓平价药房 ¥7.80"));

        search.findViewById(R.id.radioButtonDruglistFilter).performClick();
        // The filter opens a PopupWindow, which is reached through the application shadow's most
        // recent popup.
        View popup = org.robolectric.Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        popup.findViewById(R.id.radioButtonInsurance).performClick();
        popup.findViewById(R.id.buttonFilterOK).performClick();
        // None of the three vitamin C offers is insured, so the insurance filter leaves no rows.
        waitFor("no rows", () -> shown().isEmpty());
        TextView empty = (TextView) search.findViewById(R.id.textViewDruglistEmpty);
        waitFor("the empty note", () -> empty.getVisibility() == View.VISIBLE);
        assertEquals("没有找到相关药品", empty.getText().toString());
    }

    /** The finger drags the list up past its last row and lets go. */
    private void pullUpAtTheEnd() {
        // Moves the list to its last position; idling the main looper then lets the layout catch
        // up.
        list.setSelection(list.getAdapter().getCount() - 1);
        shadowOf(Looper.getMainLooper()).idle();
        // The large scroll pushes the list to its very bottom, so the pull view sees it at its
        // end.
        list.scrollListBy(100000);
        shadowOf(Looper.getMainLooper()).idle();
        long t = SystemClock.uptimeMillis();
        // The finger goes down at y 600 and moves to y 100, an upward drag of 500 pixels at the
        // same x.
        MotionEvent down = MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 600, 0);
        MotionEvent move = MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 100, 100, 0);
        MotionEvent up = MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 100, 100, 0);
        pull.onInterceptTouchEvent(down);
        // Intercepting the move means the pull view treats it as a pull at the end; if the list
        // were not at its bottom, the test stops here.
        assertTrue("the list is at its end", pull.onInterceptTouchEvent(move));
        pull.onTouchEvent(move);
        pull.onTouchEvent(up);
    }

    @Test
    public void pullingUpAtTheEndLoadsTheNextPageBelowTheFirst() {
        // An empty word lists every drug, which is enough to fill more than one page.
        searchFor("");
        // The first page holds 10 rows; the second page at 296 adds 5 more, for 15 in all.
        waitFor("the first page", () -> shown().size() == 10);
        List<String> first = shown();

        pullUpAtTheEnd();
        waitFor("the second page", () -> shown().size() == 15);
        // The first ten rows are unchanged, so the new page is appended below the first one and
        // does not replace it.
        assertEquals(first, shown().subList(0, 10));
        assertTrue(shown().toString(), shown().get(14).startsWith("百姓平价药房"));
    }

    @Test
    public void tappingTheDrugListsAddressOpensTheAddressPickerAtThatAddress() {
        // The user's seeded delivery address, picked before.
        AddressEntity address = new AddressEntity();
        // Only the address id is saved; the picker is expected to receive it as CurrentAid.
        address.setAid("60001");
        AddressUtils.saveAddress(RuntimeEnvironment.getApplication(), address);
        // Opened from its manifest entry with the category its getIntentData reads.
        DrugListActivity drugs = Robolectric.buildActivity(DrugListActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), DrugListActivity.class).putExtra("DrugSortDataID", 1)).setup().get();
        TextView line = (TextView) drugs.findViewById(R.id.textViewAddress);
        waitFor("the address line", () -> line.getText().toString().contains("1号3单元"));
        tap(line);
        // getNextStartedActivity removes the intent it returns, so it is read only once.
        Intent picker = shadowOf(drugs).getNextStartedActivity();
        assertEquals(AddressManagementActivity.class.getName(), picker.getComponent().getClassName());
        assertEquals("60001", picker.getStringExtra("CurrentAid"));
    }
}
