/*
 * Runs scan to pay from the home menu, with the scanner's result supplied by the test, through the
 * order screen to the payment screen. scan() takes the scanner's intent and hands back a code. The
 * order screen then loads the order and the payer, and its pay button closes it while starting a
 * payment screen. In the two tests, the own-pay pharmacy leads to PayThirdActivity and the insured
 * one to PayOnlineActivity for pre-settlement. The server state is read afterwards to check what
 * was stored.
 */
package com.neusoft.gopayyt.orderscan;

import static com.neusoft.gopayyt.AppTestSupport.startNext;
import static com.neusoft.gopayyt.AppTestSupport.visibleTexts;
import static com.neusoft.gopayyt.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.fasterxml.jackson.databind.node.ObjectNode;
import com.neusoft.gopayyt.AppTestSupport;
import com.neusoft.gopayyt.R;
import com.neusoft.gopayyt.home.HomeActivity;
import com.neusoft.gopayyt.payment.medicare.PayOnlineActivity;
import com.neusoft.gopayyt.payment.medicare.PayThirdActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import server.StubServer;

/** Scan to pay (home menu code "7"): the scanned pharmacy order, then paying it. */
@RunWith(RobolectricTestRunner.class)
public class ScanToPayTest {

    private HomeActivity home;

    @Before
    public void setUp() {
        AppTestSupport.startServer();
        home = AppTestSupport.logIn();
        // getNextStartedActivity removes one intent per call, so the loop empties what logging in
        // started and later peeks see only this test's screens.
        while (shadowOf(home).getNextStartedActivity() != null) {
            // what the login opened on the home screen is not part of this job
        }
    }

    /** The menu entry opens the scanner for a result; the scanner hands back the code it read. */
    private void scan(String code) {
        home.executeFunc("1", "7", "扫码付");
        // The menu entry must start the scanner for a result; that request is kept so it can be
        // answered below.
        ShadowActivity.IntentForResult scanner = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(ScannerActivity.class.getName(), scanner.intent.getComponent().getClassName());
        // The scanner's start is also taken off the plain queue, so the wait for the order screen
        // cannot be met by it.
        shadowOf(home).getNextStartedActivity();
        // The result goes back under the scanner's intent, with the code in the value extra.
        shadowOf(home).receiveResult(scanner.intent, Activity.RESULT_OK, new Intent().putExtra("value", code));
    }

    @Test
    public void aScannedOrderIsShownAndPayingItOnAnOwnPayPharmacyOpensThePaymentUnpaid() {
        scan("SCAN70001");
        waitFor("the order screen", () -> shadowOf(home).peekNextStartedActivity() != null);
        final OrderScanActivity order = startNext(home, OrderScanActivity.class);
        final TextView orderNo = (TextView) order.findViewById(R.id.textViewOrderNo);
        // The order loads asynchronously; a non-empty order number shows that it is bound.
        waitFor("the order", () -> orderNo.getText().length() > 0);
        assertEquals("S202400071001", orderNo.getText().toString());
        assertEquals("百姓平价药房", ((TextView) order.findViewById(R.id.textViewOrderStore)).getText().toString());
        assertEquals("¥46.30", ((TextView) order.findViewById(R.id.textViewTotal)).getText().toString());
        // Awaiting payment the split is not known yet: the pooled amount is hidden with its block.
        assertFalse(order.findViewById(R.id.textViewPub).isShown());
        List<String> drugs = new ArrayList<String>();
        ListView list = (ListView) order.findViewById(R.id.mlistView);
        // Footers sit after the items in the adapter, so stopping short of the footer count binds
        // only the drug rows.
        for (int i = 0; i < list.getAdapter().getCount() - list.getFooterViewsCount(); i++) {
            drugs.addAll(visibleTexts(list.getAdapter().getView(i, null, list)));
        }
        assertTrue(drugs.toString(), drugs.contains("感冒灵颗粒 10g*9袋"));
        assertTrue(drugs.toString(), drugs.contains("X2"));
        // The default insured person is the payer; this pharmacy takes own pay only.
        final TextView payer = (TextView) order.findViewById(R.id.textViewTitle);
        // The payer is filled in by a separate load, so it is waited for before the switch is
        // read.
        waitFor("the payer", () -> "张伟".equals(payer.getText().toString()));
        assertFalse(((SwitchCompat) order.findViewById(R.id.switchSiPay)).isChecked());
        TextView pay = (TextView) order.findViewById(R.id.textViewPay);
        assertEquals(View.VISIBLE, pay.getVisibility());
        assertEquals("结算", pay.getText().toString());

        pay.performClick();
        // The order screen finishes as it opens the payment, so its finishing marks the hand-over.
        waitFor("the payment screen", order::isFinishing);
        PayThirdActivity payment = startNext(order, PayThirdActivity.class);
        // The payment screen gets the order number, the order id and the total shown on the order
        // screen.
        assertEquals("S202400071001", payment.getIntent().getStringExtra("tn"));
        assertEquals("US71001", payment.getIntent().getStringExtra("orderId"));
        assertEquals("¥46.30", payment.getIntent().getStringExtra("TotalPayAmt"));
        // The order record on the server now names the payer, with payment method 2 and payment
        // status 0.
        ObjectNode held = StubServer.state().find("scanOrders", "id", "71001");
        assertEquals("20001", held.path("personId").asText());
        assertEquals(2, held.path("paymentMethod").asInt());
        assertEquals(0, held.path("paymentStatus").asInt());
    }

    @Test
    public void anInsuredPharmacysOrderIsPreSettledForItsPayer() {
        scan("SCAN70002");
        waitFor("the order screen", () -> shadowOf(home).peekNextStartedActivity() != null);
        final OrderScanActivity order = startNext(home, OrderScanActivity.class);
        final TextView payer = (TextView) order.findViewById(R.id.textViewTitle);
        waitFor("the payer", () -> "张伟".equals(payer.getText().toString()));
        // At this pharmacy the insurance switch is on by default.
        assertTrue(((SwitchCompat) order.findViewById(R.id.switchSiPay)).isChecked());
        order.findViewById(R.id.textViewPay).performClick();
        waitFor("the payment screen", order::isFinishing);
        PayOnlineActivity cashier = startNext(order, PayOnlineActivity.class);
        final TextView total = (TextView) cashier.findViewById(R.id.textViewOrderTotcost);
        // The cashier shows the pre-settled total once the server answers, while the order stays
        // open and unpaid.
        waitFor("the pre-settlement", () -> total.getText().toString().contains("26.5"));
        assertFalse(cashier.isFinishing());
        assertFalse(StubServer.state().isPaid("71002"));
    }

    @Test
    public void aCodeThatIsNoPharmacyOrderIsRefusedWithTheServersMessage() {
        scan("HELLO-WORLD");
        // The refusal comes as a toast carrying the server's message, and no screen is started.
        waitFor("the refusal", () -> "无法识别的二维码".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(home).getNextStartedActivity());
    }
}
