/*
 * Appointment 50001 is walked from its detail screen through the pre-settlement cashier to the
 * insurance payment screen, where a dialog's password grid confirms the payment. The helpers chain
 * together: openCashier feeds openInsurancePayment, and enterPassword works on the screen that
 * returns. The tests check several things against the server's state. Submitting the password
 * leaves the order unpaid until the test marks it paid. A wrong password keeps the screen open and
 * can be retried. With a capped insured share, the Alipay request asks only for the own share.
 * Each test starts the server and logs in first, because every screen loads its data through
 * requests.
 */
package com.neusoft.gopayyt.payment;

import static com.neusoft.gopayyt.AppTestSupport.startNext;
import static com.neusoft.gopayyt.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.fasterxml.jackson.core.type.TypeReference;
import com.neusoft.gopayyt.AppTestSupport;
import com.neusoft.gopayyt.AppTestSupport.Outcome;
import com.neusoft.gopayyt.R;
import com.neusoft.gopayyt.appoint.AppointmentDetailActivity;
import com.neusoft.gopayyt.base.http.HttpHelper;
import com.neusoft.gopayyt.base.net.NRestAdapter;
import com.neusoft.gopayyt.base.ui.gridpwdview.GridPasswordView;
import com.neusoft.gopayyt.core.net.cookie.PersistentCookieStore;
import com.neusoft.gopayyt.function.payment.payment.data.OrderType;
import com.neusoft.gopayyt.payment.alipay.AlipayAgent;
import com.neusoft.gopayyt.payment.medicare.PayInsuranceActivity;
import com.neusoft.gopayyt.payment.medicare.PayOnlineActivity;
import com.neusoft.gopayyt.payment.medicare.PayResultActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import server.StubServer;

/**
 * Paying an appointment's insured share: the appointment's pay button opens the pre-settlement
 * cashier (PayOnlineActivity.startActivityUnion, payment method 1), whose button opens the
 * insurance payment, confirmed by the 6-digit payment password.
 */
@RunWith(RobolectricTestRunner.class)
public class InsurancePaymentTest {

    @Before
    public void setUp() {
        AppTestSupport.startServer();
        AppTestSupport.logIn();
    }

    /**
     * Reads a TextView's text as a String; the id must belong to a TextView in the given activity
     * or the cast fails.
     */
    private static String text(android.app.Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Appointment 50001 (张伟, 20 元, insured): its pay button opens the cashier. */
    private static PayOnlineActivity openCashier() {
        // The detail screen takes the appointment id as a String extra named "id".
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AppointmentDetailActivity.class);
        intent.putExtra("id", "50001");
        final AppointmentDetailActivity detail = Robolectric.buildActivity(AppointmentDetailActivity.class, intent)
                .setup().get();
        // The hospital name appears only once the detail request has answered, so the pay button
        // is not clicked before the appointment is loaded.
        waitFor("the appointment", () -> "市第一人民医院".contentEquals(
                ((TextView) detail.findViewById(R.id.textViewInfoHos)).getText()));
        detail.findViewById(R.id.buttonPay).performClick();
        return startNext(detail, PayOnlineActivity.class);
    }

    /** The cashier of appointment 50001, then its button. */
    private static PayInsuranceActivity openInsurancePayment() {
        final PayOnlineActivity cashier = openCashier();
        final Button okay = (Button) cashier.findViewById(R.id.buttonOkay);
        // The button label changes to start with the insurance-pay text once pre-settlement has
        // answered; before that, the fields below are not filled.
        waitFor("the pre-settlement", () -> okay.getText().toString().startsWith("医保支付"));
        assertEquals("张伟", text(cashier, R.id.textViewOrg));
        assertEquals("R202400050001", text(cashier, R.id.textViewTn));
        assertEquals("挂号订单", text(cashier, R.id.textViewName));
        // 1523.6 is the account balance that later caps the insured share.
        assertTrue(text(cashier, R.id.textViewOrgAccount), text(cashier, R.id.textViewOrgAccount).startsWith("1523.6"));
        assertTrue(okay.getText().toString(), okay.getText().toString().contains("20"));

        okay.performClick();
        PayInsuranceActivity pay = startNext(cashier, PayInsuranceActivity.class);
        assertEquals("R202400050001", text(pay, R.id.textViewTn));
        assertTrue(text(pay, R.id.textViewTotal), text(pay, R.id.textViewTotal).contains("20"));
        return pay;
    }

    /** Taps pay and types the password digit by digit into the grid; the sixth digit submits. */
    private static void enterPassword(PayInsuranceActivity pay, String digits) {
        // The pay tap opens the password dialog, which must be the latest dialog shown.
        pay.findViewById(R.id.textViewPay).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        GridPasswordView grid = (GridPasswordView) dialog.findViewById(R.id.gridPwdView);
        EditText input = null;
        // The grid's input is whichever child is an EditText; the last one found is used.
        for (int i = 0; i < grid.getChildCount(); i++) {
            if (grid.getChildAt(i) instanceof EditText) {
                input = (EditText) grid.getChildAt(i);
            }
        }
        for (char d : digits.toCharArray()) {
            input.append(String.valueOf(d));
        }
        // Appending the sixth digit closes the dialog synchronously, so no wait is needed before
        // this check.
        assertFalse("the sixth digit closes the dialog", dialog.isShowing());
    }

    @Test
    public void theRightPasswordSubmitsTheInsuredShareAndTheOrderStaysUnpaidUntilSettled() {
        final PayInsuranceActivity pay = openInsurancePayment();
        enterPassword(pay, "123456");
        waitFor("the result page", pay::isFinishing);

        // The result screen shows the same trade number and order name as the cashier did.
        final PayResultActivity result = startNext(pay, PayResultActivity.class);
        assertEquals("R202400050001", text(result, R.id.textViewTn));
        assertEquals("挂号订单", text(result, R.id.textViewName));
        // Nothing is settled by the password alone: the result page keeps waiting.
        assertFalse(StubServer.state().isPaid("50001"));
        assertFalse("支付成功！".equals(text(result, R.id.payresult_tip)));

        // The SI centre settles the order (the test's own call): the page's poll sees it.
        StubServer.state().markPaid("50001");
        // The result page keeps polling, so marking the order paid after it opened is enough for
        // the tip to change.
        waitFor("the paid answer", () -> "支付成功！".equals(text(result, R.id.payresult_tip)));
    }

    @Test
    public void withTheInsuredSharePaidTheCashierShowsTheAccountAndLeavesTheOwnShare() {
        // The SI centre settled the insured share before (paymentStatus 1).
        StubServer.state().find("registers", "id", "50001").put("paymentStatus", 1);
        // The cashier is opened only after paymentStatus is set, so its first request already sees
        // the insured share settled.
        final PayOnlineActivity cashier = openCashier();
        waitFor("the account", () -> text(cashier, R.id.textViewOrgAccount).startsWith("1523.6"));
        // With the insured part settled, the own-cost field shows the 20 元 fee.
        assertTrue(text(cashier, R.id.textViewOrderOwncost), text(cashier, R.id.textViewOrderOwncost).contains("20"));
        assertFalse(cashier.isFinishing());
    }

    @Test
    public void aCappedInsuredShareLeavesTheChannelWhatTheCashierShows() {
        // 1800 in all, 120 pooled, 1600 insured: the insurance pays only the balance, 1523.60.
        StubServer.state().find("registers", "id", "50001").put("regFee", 1800).put("pubCost", 120)
                .put("payCost", 1600).put("ownCost", 80);
        final PayOnlineActivity cashier = openCashier();
        // Own share shown = 1800 − 120 pooled − 1523.6 account balance = 156.4, not the 80 stored
        // as ownCost.
        waitFor("the own share", () -> text(cashier, R.id.textViewOrderOwncost).contains("156.4"));
        cashier.findViewById(R.id.buttonOkay).performClick();
        PayInsuranceActivity pay = startNext(cashier, PayInsuranceActivity.class);
        enterPassword(pay, "123456");
        waitFor("the insured share paid", pay::isFinishing);

        // The Alipay order string, fetched as AlipayAgent fetches it.
        final Outcome<String> asked = new Outcome<String>(cashier, new TypeReference<String>() {
        });
        // Builds the same REST interface AlipayAgent uses, with the server's base URL and a
        // persistent cookie store on the cashier's context; the answer lands in the Outcome.
        new NRestAdapter<AlipayAgent.FetchAlipay>(cashier, HttpHelper.loadBaseHttpUrl(cashier), AlipayAgent.FetchAlipay.class)
                .setCookie(new PersistentCookieStore(cashier)).create()
                .getAlipayParams(OrderType.register, "50001", asked);
        waitFor("the channel's request", () -> asked.done);
        // The trailing "&" makes the match exact, so a value such as 156.45 would not pass; 156.4
        // is the amount left after the insured share.
        assertTrue(asked.message, String.valueOf(asked.value).contains("total_amount=156.4&"));
    }

    @Test
    public void aWrongPasswordIsRefusedAndTheScreenStays() {
        final PayInsuranceActivity pay = openInsurancePayment();
        enterPassword(pay, "654321");
        // The refusal comes from the server's answer, so the test waits for the toast instead of
        // checking it at once.
        waitFor("the refusal", () -> "支付密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(pay.isFinishing());
        assertNull(shadowOf(pay).getNextStartedActivity());
        assertFalse(StubServer.state().isPaid("50001"));

        // The grid was cleared: the user can try again at once.
        enterPassword(pay, "123456");
        // The correct password on the same screen now leads to the result page, which shows the
        // grid accepted six fresh digits.
        waitFor("the result page", pay::isFinishing);
    }
}
