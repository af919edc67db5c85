/*
 * Drives the checkout page reached by adding drug 901 to the cart and settling it, and checks that
 * each choice made in a picker (coupon, pay method, medical type) changes the page and is carried
 * in the order the stub server stores. A picker is opened by clicking its row, built with
 * startNext, and its result passed back with receiveResult, because here the test, not the
 * framework, hands results between activities. chooseAddressAndSubmit is the shared last step: it
 * picks the seeded address, submits, waits for the new order row and returns it. The amounts
 * follow one trace: 12.50 for the drug plus 5 delivery is 17.50, and the 3 off coupon brings it to
 * 14.50.
 */
package com.neusoft.gopayyt.store;

import static com.neusoft.gopayyt.AppTestSupport.startNext;
import static com.neusoft.gopayyt.AppTestSupport.visibleTexts;
import static com.neusoft.gopayyt.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.fasterxml.jackson.databind.node.ObjectNode;
import com.neusoft.gopayyt.AppTestSupport;
import com.neusoft.gopayyt.R;
import com.neusoft.gopayyt.address.AddressManagementActivity;
import com.neusoft.gopayyt.core.ui.view.pull2fresh.PullToRefreshListView;
import com.neusoft.gopayyt.coupon.CouponSelectActivity;
import com.neusoft.gopayyt.function.drugcart.AddAndSubView;
import com.neusoft.gopayyt.function.order.data.OrderResponseData;
import com.neusoft.gopayyt.store.drugcart.DrugCartActivity;
import com.neusoft.gopayyt.store.drugdetail.DrugDetailActivity;
import com.neusoft.gopayyt.store.order.OrderMedicalTypeSelectActivity;
import com.neusoft.gopayyt.store.order.OrderPayMethodActivity;
import com.neusoft.gopayyt.store.order.OrderResultActivity;
import com.neusoft.gopayyt.store.order.OrderSetupActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import server.StubServer;

/** The choices on the checkout page: a coupon, the pay method and the medical type. */
@RunWith(RobolectricTestRunner.class)
public class CheckoutChoicesTest {

    @Before
    public void setUp() {
        // Each test starts from a running stub server and a logged-in user, since checkout() reads
        // the cart rows of AppTestSupport.UID.
        AppTestSupport.startServer();
        AppTestSupport.logIn();
    }

    /**
     * Depth-first search, the view itself included, for the first VISIBLE view of the type; a
     * hidden match is skipped but, if it is a ViewGroup, its children are still searched, and null
     * means none.
     */
    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view) && view.getVisibility() == View.VISIBLE) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Drug 901 of store 801 (¥12.50, ¥5 delivery) added from its page, then the cart settled. */
    private static OrderSetupActivity checkout() {
        // These are the extras a drug list row puts, naming product 901 sold by store 801.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DrugDetailActivity.class);
        intent.putExtra("DrugProductID", "901");
        intent.putExtra("DrugMerchantidString", "801");
        intent.putExtra("DrugBrandName", "示例制药");
        intent.putExtra("DrugStoreName", "康宁大药房");
        intent.putExtra("DrugStoreid", "801");
        DrugDetailActivity detail = Robolectric.buildActivity(DrugDetailActivity.class, intent).setup().get();
        final View add = detail.findViewById(R.id.buttonAddCart);
        // The add button is polled until enabled, which is after the drug's details have loaded.
        waitFor("the drug's details", add::isEnabled);
        add.performClick();
        // The add is a server call; one cartItems row owned by the test user means it arrived.
        waitFor("the add", () -> StubServer.state().where("cartItems", "_owner", AppTestSupport.UID).size() == 1);

        final DrugCartActivity cart = Robolectric.buildActivity(DrugCartActivity.class).setup().get();
        final View root = cart.findViewById(android.R.id.content);
        // An AddAndSubView appears only once a cart line is drawn, so settling before that would
        // find no lines.
        waitFor("the cart list", () -> find(root, AddAndSubView.class) != null);
        cart.findViewById(R.id.buttonSettle).performClick();
        // Settling starts the checkout asynchronously; peekNextStartedActivity turns non-null once
        // the intent is sent, and startNext then builds that activity.
        waitFor("the checkout", () -> shadowOf(cart).peekNextStartedActivity() != null);
        return startNext(cart, OrderSetupActivity.class);
    }

    /** Opens the picker the row starts and hands its result back to the checkout page. */
    private static <T extends Activity> T open(OrderSetupActivity setup, int row, Class<T> picker) {
        // Clicking the row starts the picker on the setup page; startNext builds the picker from
        // that started intent.
        setup.findViewById(row).performClick();
        return startNext(setup, picker);
    }

    private static void giveBack(OrderSetupActivity setup, Activity picker) {
        // The picker must already have finished after its confirm, then its result code and intent
        // go back to the setup page as if the system delivered them.
        assertTrue(picker.isFinishing());
        shadowOf(setup).receiveResult(new Intent(setup, picker.getClass()), shadowOf(picker).getResultCode(),
                shadowOf(picker).getResultIntent());
    }

    /** Chooses the seeded address 1号3单元 and submits; returns the order the server made. */
    private static ObjectNode chooseAddressAndSubmit(OrderSetupActivity setup) {
        AddressManagementActivity addresses = open(setup, R.id.layoutAddress, AddressManagementActivity.class);
        // The address screen's list is found with the visibility-aware find, and the loop clicks
        // the first row whose texts contain 1号3单元.
        final ListView list = find(addresses.findViewById(android.R.id.content), ListView.class);
        waitFor("the addresses", () -> visibleTexts(list).toString().contains("1号3单元"));
        for (int i = 0; i < list.getChildCount(); i++) {
            if (visibleTexts(list.getChildAt(i)).toString().contains("1号3单元")) {
                list.getChildAt(i).performClick();
                break;
            }
        }
        // The result is always sent as RESULT_OK, carrying whatever intent the address screen set
        // when its row was clicked.
        shadowOf(setup).receiveResult(new Intent(setup, AddressManagementActivity.class),
                Activity.RESULT_OK, shadowOf(addresses).getResultIntent());
        // The order count before submitting gives the index the new order takes, so get(orders)
        // returns the one this submit made.
        final int orders = StubServer.state().table("orders").size();
        setup.findViewById(R.id.buttonSubmit).performClick();
        waitFor("the order", () -> StubServer.state().table("orders").size() == orders + 1);
        // The checkout page finishes itself after a successful submit; waiting for that also
        // ensures the next activity has been started.
        waitFor("the page to close", setup::isFinishing);
        return (ObjectNode) StubServer.state().table("orders").get(orders);
    }

    /** The total of the store's block (its price row, freight in, coupon off), as the list binds it. */
    private static String storeTotal(OrderSetupActivity setup) {
        // The store block's first child row is built fresh from the adapter with a null
        // convertView, so the text read is the value the adapter binds, not a possibly stale row
        // on screen.
        ExpandableListView list = (ExpandableListView) setup.findViewById(R.id.expandableListView);
        View prices = list.getExpandableListAdapter().getChildView(0, 0, true, null, list);
        return ((TextView) prices.findViewById(R.id.textViewPriceStoreTotal)).getText().toString();
    }

    @Test
    public void aChosenCouponLowersTheAmountAndIsUsedByTheOrder() {
        OrderSetupActivity setup = checkout();
        TextView total = (TextView) setup.findViewById(R.id.textViewTotalPrice);
        // Before any coupon: 12.50 for the drug plus 5 delivery gives ¥17.50, both at the bottom
        // and in the store block.
        assertEquals("¥17.50", total.getText().toString());
        assertEquals("¥17.50", storeTotal(setup));
        // Held: 康宁大药房 3 off from 10 (usable here), 仁和药店 10 off from 50 (its store is not in the cart).
        assertEquals("1张可用", ((TextView) setup.findViewById(R.id.textViewCoupon)).getText().toString());

        CouponSelectActivity select = open(setup, R.id.layoutCoupon, CouponSelectActivity.class);
        // Only the 康宁大药房 coupon counts as usable, so the tab reads 可用优惠券(1).
        assertEquals("可用优惠券(1)", ((RadioButton) select.findViewById(R.id.radioButtonCan)).getText().toString());
        ListView coupons = ((PullToRefreshListView) select.findViewById(R.id.couponlistListView)).getRefreshableView();
        View row = null;
        // The scan has no break, so it keeps the last row whose texts contain 满10元减3元.
        for (int i = 0; i < coupons.getChildCount(); i++) {
            if (visibleTexts(coupons.getChildAt(i)).contains("满10元减3元")) {
                row = coupons.getChildAt(i);
            }
        }
        row.performClick();
        select.findViewById(R.id.buttonConfirm).performClick();
        giveBack(setup, select);

        // 17.50 minus the 3 off (the 17.50 total passes the 10 threshold) gives ¥14.50 in both
        // places, and the coupon row now shows the discount taken.
        assertEquals("¥14.50", total.getText().toString());
        assertEquals("¥14.50", storeTotal(setup));
        assertEquals("已优惠¥3.00元", ((TextView) setup.findViewById(R.id.textViewCoupon)).getText().toString());

        ObjectNode order = chooseAddressAndSubmit(setup);
        // compareTo is used instead of equals because BigDecimal.equals also compares scale, so
        // 14.5 and 14.50 would differ.
        assertEquals(0, order.get("allprice").decimalValue().compareTo(new java.math.BigDecimal("14.5")));
        // The server marks the chosen coupon code CP810301 as used once the order is made.
        assertTrue(StubServer.state().find("couponCodes", "code", "CP810301").path("_used").asBoolean());
        // The order the app got back carries the discount where its order page reads it.
        OrderResponseData made = (OrderResponseData) shadowOf(setup).getNextStartedActivity().getSerializableExtra("orderResponseData");
        assertEquals(0, made.getCoupondiscount().compareTo(new java.math.BigDecimal("3")));
    }

    @Test
    public void payingOnDeliveryMakesAnOrderThatSkipsThePayment() {
        OrderSetupActivity setup = checkout();
        // The pay method picker opens with online checked; clicking the offline row, not the radio
        // itself, switches the pair so only one stays checked.
        OrderPayMethodActivity method = open(setup, R.id.layoutPayMethod, OrderPayMethodActivity.class);
        RadioButton online = (RadioButton) method.findViewById(R.id.radioButtonOnline);
        RadioButton offline = (RadioButton) method.findViewById(R.id.radioButtonOffline);
        assertTrue(online.isChecked());
        method.findViewById(R.id.layoutOffline).performClick();
        assertTrue(offline.isChecked());
        assertFalse(online.isChecked());
        method.findViewById(R.id.buttonOkay).performClick();
        giveBack(setup, method);
        // After the result is handed back, the checkout row shows the offline pay text from
        // scr2_order_setup_pay_offline.
        assertEquals(setup.getString(R.string.scr2_order_setup_pay_offline),
                ((TextView) setup.findViewById(R.id.textViewPayMethod)).getText().toString());

        ObjectNode order = chooseAddressAndSubmit(setup);
        // The stored order carries paymentmethod 1 for pay on delivery.
        assertEquals(1, order.path("paymentmethod").asInt());
        // Paid by insurance: it waits for the payment (the order list's 去支付).
        assertEquals(1, order.path("showstatus").asInt());
        Intent next = shadowOf(setup).getNextStartedActivity();
        // Submitting an on-delivery order leads straight to OrderResultActivity rather than to a
        // pay screen.
        assertEquals(OrderResultActivity.class.getName(), next.getComponent().getClassName());
        // The checkout offers no pickup, so the order made does not read as picked up.
        OrderResultActivity result = Robolectric.buildActivity(OrderResultActivity.class, next).setup().get();
        List<String> texts = visibleTexts(result.findViewById(android.R.id.content));
        // The result page is built from the very intent the checkout started, so its texts reflect
        // the order the app received.
        assertTrue(texts.toString(), texts.contains("货到付款"));
        assertFalse(texts.contains("到店自提"));
    }

    @Test
    public void theChosenMedicalTypeGoesWithTheOrder() {
        OrderSetupActivity setup = checkout();
        final TextView medical = (TextView) setup.findViewById(R.id.textViewMedicalType);
        // The medical types load from the server after the page opens; 普通门诊 is the one shown
        // first.
        waitFor("the medical types", () -> "普通门诊".equals(medical.getText().toString()));

        OrderMedicalTypeSelectActivity types = open(setup, R.id.layoutMedicalType, OrderMedicalTypeSelectActivity.class);
        ListView list = (ListView) types.findViewById(R.id.listview);
        // Footer views count in the adapter, so they are subtracted to leave the two real types.
        assertEquals(2, list.getAdapter().getCount() - list.getFooterViewsCount());
        assertTrue(visibleTexts(list).containsAll(java.util.Arrays.asList("普通门诊", "药店购药")));
        // Position 1 selects the second type, 药店购药; the click goes through the list so its item
        // listener runs.
        list.performItemClick(list.getChildAt(1), 1, 1);
        giveBack(setup, types);
        assertEquals("药店购药", medical.getText().toString());

        // The order stored for that choice carries 41 as its meditalType.
        assertEquals("41", chooseAddressAndSubmit(setup).path("meditalType").asText());
    }
}
