package com.neusoft.gopayyt.payment;

import static com.neusoft.gopayyt.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import android.os.Handler;

import com.neusoft.gopayyt.AppTestSupport;
import com.neusoft.gopayyt.R;
import com.neusoft.gopayyt.function.order.data.OrderResponseData;
import com.neusoft.gopayyt.home.HomeActivity;
import com.neusoft.gopayyt.payment.alipay.AlipayAgent;
import com.neusoft.gopayyt.payment.medicare.PayResultActivity;
import com.neusoft.gopayyt.payment.medicare.PayThirdActivity;
import com.neusoft.gopayyt.store.pay.utils.OrderStorePayUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;

import server.StubServer;

/**
 * The Alipay answer on the payment page: "9000" is a payment made, any other status is not. The
 * Alipay app is outside the test: its answer is handed to the pay agent's handler as the SDK's
 * pay thread hands it (message 1 carrying the payV2 map).
 */
@RunWith(RobolectricTestRunner.class)
public class AlipayResultTest {

    /**
     * Each test starts its own server state and logs in again, so a payment marked in one test is
     * never seen by another.
     */
    @Before
    public void setUp() {
        AppTestSupport.startServer();
        AppTestSupport.logIn();
    }

    /** The Alipay app answers the page's pay request with the status. */
    private static void alipayAnswers(PayThirdActivity pay, String status) throws Exception {
        // The map carries the three keys of a payV2 result. Only resultStatus varies between
        // tests; the other two are empty strings.
        Map<String, String> answer = new HashMap<String, String>();
        answer.put("resultStatus", status);
        answer.put("result", "");
        answer.put("memo", "");
        // These private fields are read by name, so renaming alipayAgent or alipayHandler makes
        // this fail with NoSuchFieldException.
        Field agentField = PayThirdActivity.class.getDeclaredField("alipayAgent");
        agentField.setAccessible(true);
        Object agent = agentField.get(pay);
        Field handlerField = AlipayAgent.class.getDeclaredField("alipayHandler");
        handlerField.setAccessible(true);
        Handler handler = (Handler) handlerField.get(agent);
        // The answer is posted, not handled inline, the same way the SDK's pay thread posts it:
        // message code 1 with the map as its object.
        handler.sendMessage(handler.obtainMessage(1, answer));
    }

    /** Seed order 70002 (store 802, Alipay only) as the order list's pay button starts its payment. */
    private static PayThirdActivity payWithAlipay() {
        OrderResponseData order = new OrderResponseData();
        order.setOrderid(70002L);
        order.setSn("S202400070002");
        order.setUnifiedorderId("US202400070002");
        order.setCashprice(new BigDecimal("33.1"));
        order.setTotalprice(new BigDecimal("33.1"));
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        OrderStorePayUtil.startThridPay(from, order, null, HomeActivity.class);
        final PayThirdActivity pay = AppTestSupport.startNext(from, PayThirdActivity.class);
        // The channel rows appear only once the server has answered. Pressing pay before then
        // would have no channel to use.
        waitFor("the pay channels", () -> pay.findViewById(R.id.layoutAlipay).getVisibility() == View.VISIBLE);
        pay.findViewById(R.id.textViewPay).performClick();
        // The SDK itself (no Alipay app here) answers first with a payment not made.
        waitFor("the SDK's own answer", () -> ShadowToast.getTextOfLatestToast() != null
                && ShadowToast.getTextOfLatestToast().startsWith("支付"));
        // Clearing the SDK's own toast means later waits see only the toast that follows
        // alipayAnswers.
        ShadowToast.reset();
        return pay;
    }

    /** The result page reads the store order's type from its name and polls it until it is paid. */
    @Test
    public void status9000GoesToThePaymentResultWhichShowsTheStoreOrderPaidOnceSettled() throws Exception {
        final PayThirdActivity pay = payWithAlipay();
        alipayAnswers(pay, "9000");
        waitFor("the result page", pay::isFinishing);
        Intent next = shadowOf(pay).getNextStartedActivity();
        // The page may start other screens before the result page, so those are skipped. If the
        // result page never starts, next ends as null and the assertion below fails.
        while (next != null && !PayResultActivity.class.getName().equals(next.getComponent().getClassName())) {
            next = shadowOf(pay).getNextStartedActivity();
        }
        assertEquals(PayResultActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("S202400070002", next.getStringExtra("tn"));
        assertEquals(true, pay.isFinishing());

        final PayResultActivity result = Robolectric.buildActivity(PayResultActivity.class, next).setup().get();
        final TextView tip = (TextView) result.findViewById(R.id.payresult_tip);
        // The order is marked paid only after the result page is up, so the page has to poll again
        // to see it.
        StubServer.state().markPaid(70002);
        waitFor("the paid answer", () -> "支付成功！".equals(tip.getText().toString()));
    }

    @Test
    public void anyOtherStatusIsAFailureAndThePageStays() throws Exception {
        final PayThirdActivity pay = payWithAlipay();
        alipayAnswers(pay, "4000");
        waitFor("the failure", () -> "支付失败".equals(ShadowToast.getTextOfLatestToast()));
        // A second answer on the same page is still handled, because a failure or a cancel leaves
        // the page open.
        alipayAnswers(pay, "6001");
        waitFor("the cancel", () -> "支付被取消".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(pay.isFinishing());
        assertNull(shadowOf(pay).getNextStartedActivity());
        assertFalse(StubServer.state().isPaid("70002"));
    }
}
