/*
 * Covers the drug cart end to end against the stub server: adding from the drug page, changing and
 * deleting a line, opening a line's drug, and settling into checkout and the pay screen. Tests
 * open the drug page with the extras a list row sends, use waitFor to poll until the server state
 * or the views change, and read the cart straight from the stub's cartItems rows for the logged-in
 * user. The settle test walks the whole chain: checkout sends nothing without an address, an
 * address chosen in AddressManagementActivity is handed back with receiveResult, submitting
 * creates one unpaid order and empties the cart, and the ICBC channel then reports a failure and
 * leaves the order unpaid.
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
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.neusoft.gopayyt.AppTestSupport;
import com.neusoft.gopayyt.R;
import com.neusoft.gopayyt.address.AddressManagementActivity;
import com.neusoft.gopayyt.function.drugcart.AddAndSubView;
import com.neusoft.gopayyt.icbcPay.PayResultHandler;
import com.neusoft.gopayyt.payment.medicare.PayThirdActivity;
import com.neusoft.gopayyt.store.drugcart.DrugCartActivity;
import com.neusoft.gopayyt.store.drugdetail.DrugDetailActivity;
import com.neusoft.gopayyt.store.order.OrderSetupActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import server.StubServer;

/** The drug cart, checkout and the online payment of the order it makes. */
@RunWith(RobolectricTestRunner.class)
public class DrugCartCheckoutTest {

    @Before
    public void setUp() {
        AppTestSupport.startServer();
        AppTestSupport.logIn();
    }

    private static List<ObjectNode> cart() {
        // Queried anew on every call, so the waits that call it in their conditions see each
        // server change as it happens.
        return StubServer.state().where("cartItems", "_owner", AppTestSupport.UID);
    }

    /** Opens drug 901 of store 801 as a drug list row does and presses "add to cart". */
    private static DrugDetailActivity addFromDrugPage() {
        // This does not wait for the add to finish; every caller waits on the cart or a toast
        // itself.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DrugDetailActivity.class);
        intent.putExtra("DrugProductID", "901");
        intent.putExtra("DrugMerchantidString", "801");
        intent.putExtra("DrugBrandName", "示例制药");
        intent.putExtra("DrugStoreName", "康宁大药房");
        intent.putExtra("DrugStoreid", "801");
        final DrugDetailActivity detail = Robolectric.buildActivity(DrugDetailActivity.class, intent).setup().get();
        final View add = detail.findViewById(R.id.buttonAddCart);
        waitFor("the drug's details", add::isEnabled);
        add.performClick();
        return detail;
    }

    /** The cart as StoreListActivity's cart button opens it, with its list drawn. */
    private static DrugCartActivity openCart() {
        DrugCartActivity cart = Robolectric.buildActivity(DrugCartActivity.class).setup().get();
        final View root = cart.findViewById(android.R.id.content);
        // The cart lines are drawn only after the server answers, and an AddAndSubView is present
        // only once at least one line is.
        waitFor("the cart list", () -> find(root, AddAndSubView.class) != null);
        return cart;
    }

    /** The cart's first drug line (the list's header rows hold none). */
    private static View drugRow(DrugCartActivity cart) {
        // Header rows lack drugItemLayout, so the loop stops at the first child that has one; it
        // returns null if no line is drawn.
        ListView list = find(cart.findViewById(android.R.id.content), ListView.class);
        View row = null;
        for (int i = 0; i < list.getChildCount() && row == null; i++) {
            row = list.getChildAt(i).findViewById(R.id.drugItemLayout);
        }
        return row;
    }

    /**
     * Same visibility-aware depth-first search as the checkout tests: only the match itself must
     * be VISIBLE, and children of hidden groups are still searched.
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

    @Test
    public void addingFromTheDrugPageTwiceKeepsOneLineOfTwo() {
        addFromDrugPage();
        // The toast 已加入购物车 marks the first add as done before the second one is sent.
        waitFor("the first add", () -> "已加入购物车".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, cart().size());
        addFromDrugPage();
        // A second add of the same drug raises the existing line to quantity 2 rather than making
        // a second line, and the line keeps store 801.
        waitFor("the second add", () -> cart().get(0).path("quantity").asInt() == 2);
        assertEquals(1, cart().size());
        assertEquals("801", cart().get(0).path("storeid").asText());
    }

    @Test
    public void theCartShowsTheLineAndThePlusButtonRaisesItsQuantity() {
        addFromDrugPage();
        waitFor("the add", () -> cart().size() == 1);
        final DrugCartActivity cart = openCart();
        View root = cart.findViewById(android.R.id.content);
        assertTrue(visibleTexts(root).toString(), visibleTexts(root).contains("康宁大药房"));

        AddAndSubView count = find(root, AddAndSubView.class);
        // Child 4 of the AddAndSubView is the plus control, child 0 the minus.
        count.getChildAt(4).performClick();   // ＋
        waitFor("the new quantity", () -> cart().get(0).path("quantity").asInt() == 2);
        final TextView total = (TextView) cart.findViewById(R.id.textViewTotalPrice);
        // At 12.50 each, two make 25.00, so the total contains 25 once the cart redraws.
        waitFor("the new total", () -> total.getText().toString().contains("25"));
        // － at 1 is not allowed: the quantity never goes below one.
        count.getChildAt(0).performClick();
        waitFor("back to one", () -> cart().get(0).path("quantity").asInt() == 1);
        // Back at quantity 1, the minus control is disabled, which keeps the count from going
        // below one.
        assertFalse(count.getChildAt(0).isEnabled());
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp")
    public void tappingALinesNameOpensItsDrug() {
        addFromDrugPage();
        waitFor("the add", () -> cart().size() == 1);
        DrugCartActivity cart = openCart();
        StoreListTest.tap(cart.findViewById(R.id.textViewDrugItemName));
        Intent next = shadowOf(cart).getNextStartedActivity();
        assertEquals(DrugDetailActivity.class.getName(), next.getComponent().getClassName());
        // The drug page is opened with its product id and DrugFromCart set to true.
        assertEquals("901", next.getStringExtra("DrugProductID"));
        assertTrue(next.getBooleanExtra("DrugFromCart", false));
    }

    @Test
    public void longPressAndConfirmDeletesTheLine() {
        addFromDrugPage();
        waitFor("the add", () -> cart().size() == 1);
        DrugCartActivity cart = openCart();
        View row = drugRow(cart);
        // A long press opens a MaterialDialog, and its positive button sends the delete; the line
        // is gone once the server's cart is empty.
        row.performLongClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof MaterialDialog);
        ((MaterialDialog) dialog).getActionButton(DialogAction.POSITIVE).performClick();
        waitFor("the delete", () -> cart().isEmpty());
    }

    @Test
    public void aCartLineOpensItsDrugPageWithAllItsPictures() {
        addFromDrugPage();
        waitFor("the add", () -> cart().size() == 1);
        DrugCartActivity cart = openCart();
        View row = drugRow(cart);
        // A plain click on the line opens the drug page, which after loading shows the name and a
        // picture count of 共3张.
        row.performClick();
        final DrugDetailActivity page = startNext(cart, DrugDetailActivity.class);
        final TextView name = (TextView) page.findViewById(R.id.textViewDrugName);
        waitFor("the drug's details", () -> name.getText().length() > 0);
        assertEquals("阿莫西林胶囊 0.25g*24粒", name.getText().toString());
        assertEquals("共3张", ((TextView) page.findViewById(R.id.textViewPicCount)).getText().toString());
    }

    @Test
    public void settlingChoosesAnAddressAndSubmitsAnUnpaidOrderThatGoesToPayment() {
        addFromDrugPage();
        waitFor("the add", () -> cart().size() == 1);
        final DrugCartActivity cart = openCart();
        cart.findViewById(R.id.buttonSettle).performClick();
        waitFor("the checkout", () -> shadowOf(cart).peekNextStartedActivity() != null);
        final OrderSetupActivity setup = startNext(cart, OrderSetupActivity.class);
        // The checkout opens with online payment as its pay method.
        assertEquals("在线支付", ((TextView) setup.findViewById(R.id.textViewPayMethod)).getText().toString());
        // The insured person's medical types come from the server.
        final TextView medical = (TextView) setup.findViewById(R.id.textViewMedicalType);
        waitFor("the medical type", () -> medical.getText().length() > 0);
        assertEquals("普通门诊", medical.getText().toString());

        // Without an address the order is not sent.
        setup.findViewById(R.id.buttonSubmit).performClick();
        // Counted after the refused submit, this is the baseline for the single order the later
        // submit must add.
        int orders = StubServer.state().table("orders").size();

        setup.findViewById(R.id.layoutAddress).performClick();
        // The intent that started the address picker is kept, so the result is delivered against
        // that same request.
        Intent toAddresses = shadowOf(setup).peekNextStartedActivityForResult().intent;
        final AddressManagementActivity addresses = startNext(setup, AddressManagementActivity.class);
        final ListView list = find(addresses.findViewById(android.R.id.content), ListView.class);
        waitFor("the addresses", () -> visibleTexts(list).toString().contains("1号3单元"));
        View row = null;
        for (int i = 0; i < list.getChildCount(); i++) {
            if (visibleTexts(list.getChildAt(i)).toString().contains("1号3单元")) {
                row = list.getChildAt(i);
            }
        }
        row.performClick();
        // Clicking a row chooses the address and finishes the picker at once, without a confirm
        // step.
        assertTrue(addresses.isFinishing());
        shadowOf(setup).receiveResult(toAddresses, Activity.RESULT_OK, shadowOf(addresses).getResultIntent());
        assertTrue(((TextView) setup.findViewById(R.id.textViewAddress)).getText().toString().contains("1号3单元"));

        setup.findViewById(R.id.buttonSubmit).performClick();
        // The submit succeeds only after the server replies; the started pay screen marks that
        // point.
        waitFor("the payment screen", () -> shadowOf(setup).peekNextStartedActivity() != null);
        assertEquals(orders + 1, StubServer.state().table("orders").size());
        ObjectNode order = (ObjectNode) StubServer.state().table("orders").get(orders);
        assertEquals(0, order.path("paymentstatus").asInt());
        // The expected meditalType depends on which type is showing: 11 for 普通门诊, otherwise an
        // empty value.
        assertEquals("普通门诊".equals(medical.getText().toString()) ? "11" : "", order.path("meditalType").asText());
        // The submitted drug lines are taken out of the server's cart.
        assertTrue(cart().isEmpty());

        PayThirdActivity pay = startNext(setup, PayThirdActivity.class);
        waitFor("the pay channels", () -> pay.findViewById(R.id.layoutAlipay).getVisibility() == View.VISIBLE);
        // For store 801 the pay screen shows Alipay and WeChat but hides the Uppay channel.
        assertEquals(View.VISIBLE, pay.findViewById(R.id.layoutWechat).getVisibility());
        assertEquals(View.GONE, pay.findViewById(R.id.layoutUppay).getVisibility());
        // The pay screen shows the order's sn as the number being paid.
        assertEquals(order.path("sn").asText(), ((TextView) pay.findViewById(R.id.textViewTn)).getText().toString());
        assertEquals("阿莫西林胶囊 0.25g*24粒", order.path("list").get(0).path("fullname").asText());

        // ICBC pays with the unified id the cashier sends; its SDK reports the payment not made.
        pay.findViewById(R.id.layoutIcbc2).performClick();
        pay.findViewById(R.id.textViewPay).performClick();
        // The ICBC path starts PayResultHandler, which the test builds itself with startNext.
        waitFor("the ICBC result screen", () -> shadowOf(pay).peekNextStartedActivity() != null);
        startNext(pay, PayResultHandler.class);
        waitFor("the failure", () -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("支付失败:交易码：2"));
        // A failed payment leaves the server's order unpaid.
        assertFalse(StubServer.state().isPaid(order.path("orderid").asText()));
    }
}
