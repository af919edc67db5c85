/*
 * Each test drives PayManager.startPay for pharmacy order 70002 with an Icbc2PayAgent whose four
 * callbacks append one entry each to a shared outcome list. The assertions then read what was
 * recorded. In the first test, the app starts a screen from the host activity, and the test builds
 * PayResultHandler from that start. One error result must arrive, PayManager must drop its agent,
 * and the order must stay unpaid. The second test marks the order paid beforehand and expects the
 * refusal to arrive with no screen ever started.
 */
package com.neusoft.gopayyt.payment;

import static com.neusoft.gopayyt.AppTestSupport.startNext;
import static com.neusoft.gopayyt.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.neusoft.gopayyt.AppTestSupport;
import com.neusoft.gopayyt.function.payment.payment.data.OrderType;
import com.neusoft.gopayyt.icbcPay.PayResultHandler;
import com.neusoft.gopayyt.payment.icbc.Icbc2PayAgent;
import com.neusoft.gopayyt.payment.utils.PayManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import server.StubServer;

/**
 * Paying a pharmacy order through ICBC e-pay (channel 21): the ICBC stand-in takes no payment and
 * reports it to the app's PayResultHandler, which hands PayManager the failure.
 */
@RunWith(RobolectricTestRunner.class)
public class IcbcPayNotMadeTest {

    /**
     * Host activity handed to the agent; its shadow's queue of started activities is where the
     * ICBC screen is looked for.
     */
    private Activity payScreen;
    /**
     * One entry per callback in arrival order; an error is stored as "error:" followed by the
     * result text, so assertions can check both kind and text.
     */
    private final List<String> outcome = new ArrayList<String>();

    @Before
    public void setUp() {
        AppTestSupport.startServer();
        AppTestSupport.logIn();
        // Built through setup so the agent gets a resumed activity to start screens from.
        payScreen = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /** Channel 21 as PayThirdActivity.startThirdPay builds it; its answers are recorded. */
    private Icbc2PayAgent agent() {
        // Channel 21 is passed as the second constructor argument, the value the cashier uses for
        // this channel.
        return new Icbc2PayAgent(payScreen, 21) {
            @Override
            public void onPaySuccess(String result) {
                outcome.add("success");
            }

            @Override
            public void onPayError(String result) {
                outcome.add("error:" + result);
            }

            @Override
            public void onPayToConfirm(String result) {
                outcome.add("confirm");
            }

            @Override
            public void onPayCancel(String result) {
                outcome.add("cancel");
            }
        };
    }

    @Test
    public void theSdkReportsThePaymentNotMadeAndTheOrderStaysUnpaid() {
        PayManager.startPay("70002", OrderType.medicineNet, agent());
        // Peek leaves the intent in the queue, so startNext below can still take it.
        waitFor("the ICBC result screen", () -> shadowOf(payScreen).peekNextStartedActivity() != null);
        // No wait follows: the handler is expected to have passed its result on and finished
        // during its own start.
        PayResultHandler handler = startNext(payScreen, PayResultHandler.class);

        assertTrue(handler.isFinishing());
        // Exactly one entry rules out a success, confirm or cancel arriving alongside the error.
        assertEquals(1, outcome.size());
        assertTrue(outcome.get(0), outcome.get(0).startsWith("error:交易码：2"));
        assertTrue(outcome.get(0), outcome.get(0).contains("支付未完成"));
        // The result text ends with the order's sn, not with the numeric id passed to startPay.
        assertTrue(outcome.get(0), outcome.get(0).endsWith("订单号：S202400070002"));
        // After a result, PayManager keeps no agent, so a later payment starts fresh.
        assertNull(PayManager.getAgent());
        assertFalse(StubServer.state().isPaid("70002"));
    }

    @Test
    public void anOrderAlreadyPaidIsRefusedBeforeTheSdkOpens() {
        StubServer.state().markPaid(70002);
        PayManager.startPay("70002", OrderType.medicineNet, agent());
        // The refusal may come back asynchronously, so the test waits for any recorded callback
        // before reading it.
        waitFor("the refusal", () -> !outcome.isEmpty());

        assertEquals("error:订单已支付", outcome.get(0));
        assertEquals("订单已支付", ShadowToast.getTextOfLatestToast());
        // No started activity means the check happened before the ICBC screen could open.
        assertNull(shadowOf(payScreen).getNextStartedActivity());
    }
}
