/*
 * Drives the clinic-payment screens end to end under Robolectric against StubServer. setUp starts
 * the server, logs in, opens the bill list from the home menu and waits for it to load. Each test
 * then opens a bill through open() and follows control from the detail screen to PayOnlineActivity
 * and PayThirdActivity. Along the way it checks both what the screens show and what StubServer's
 * shared state records for bill 60001 (unpaid, under 心内科) and the paid bill under 神经内科. Marking a
 * bill paid directly in the server state models a payment made elsewhere, either before or after
 * the app submits.
 */
package com.neusoft.gopayyt.medical;

import static com.neusoft.gopayyt.AppTestSupport.startNext;
import static com.neusoft.gopayyt.AppTestSupport.visibleTexts;
import static com.neusoft.gopayyt.AppTestSupport.waitFor;
import static com.neusoft.gopayyt.medical.MedicalScreens.hasRowWith;
import static com.neusoft.gopayyt.medical.MedicalScreens.listOf;
import static com.neusoft.gopayyt.medical.MedicalScreens.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.neusoft.gopayyt.AppTestSupport;
import com.neusoft.gopayyt.R;
import com.neusoft.gopayyt.home.HomeActivity;
import com.neusoft.gopayyt.paycost.clinic.ClinicPaymentDetailActivity;
import com.neusoft.gopayyt.paycost.clinic.ClinicPaymentListActivity;
import com.neusoft.gopayyt.payment.medicare.PayOnlineActivity;
import com.neusoft.gopayyt.payment.medicare.PayResultActivity;
import com.neusoft.gopayyt.payment.medicare.PayThirdActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import server.StubServer;

/** Clinic payment (menu code "3"): the bills of the default person at the recent hospital, a bill, paying it. */
@RunWith(RobolectricTestRunner.class)
public class ClinicPaymentTest {

    /**
     * The list screen from setUp; open() starts each detail screen from it, so every test works on
     * a fresh one.
     */
    private ClinicPaymentListActivity bills;
    /**
     * The bill list; rows are looked up by a department name shown in them.
     */
    private ListView list;

    /**
     * The wait for the 神经内科 row means every test starts with the server's bills already in the
     * list, not with an empty adapter.
     */
    @Before
    public void setUp() {
        AppTestSupport.startServer();
        HomeActivity home = AppTestSupport.logIn();
        // The arguments as the home menu passes them for clinic payment; "3" is the menu code
        // named in the class comment.
        home.executeFunc("1", "3", "门诊缴费");
        bills = startNext(home, ClinicPaymentListActivity.class);
        list = listOf(bills.findViewById(R.id.clinicListView));
        waitFor("the bills", () -> hasRowWith(list, "神经内科"));
    }

    /**
     * Clicks the row holding dept and waits until the detail screen it started shows that same
     * department, so callers get a detail whose bill has loaded; waitFor ends the test if no such
     * row or text appears.
     */
    private ClinicPaymentDetailActivity open(String dept) {
        row(list, dept).performClick();
        final ClinicPaymentDetailActivity detail = startNext(bills, ClinicPaymentDetailActivity.class);
        // Waiting on the department text, not just on the activity start, keeps the tests from
        // reading fields before the bill's answer has filled them.
        waitFor("the bill", () -> dept.contentEquals(((TextView) detail.findViewById(R.id.textViewDept)).getText()));
        return detail;
    }

    @Test
    public void anUnpaidBillGoesToThePaymentAndStaysUnpaid() {
        assertEquals("张伟", ((TextView) bills.findViewById(R.id.textViewName)).getText().toString());
        assertEquals("市第一人民医院", ((TextView) bills.findViewById(R.id.textViewHospital)).getText().toString());
        assertTrue(visibleTexts(row(list, "心内科")).contains("王明"));

        ClinicPaymentDetailActivity detail = open("心内科");
        ListView items = (ListView) detail.findViewById(R.id.listView);
        // Builds the first item's view straight from the adapter, which works even though the list
        // is never laid out here.
        List<String> first = visibleTexts(items.getAdapter().getView(0, null, items));
        assertTrue(first.toString(), first.contains("阿司匹林肠溶片x2"));
        View pay = detail.findViewById(R.id.buttonDetailAdd);
        assertEquals(View.VISIBLE, pay.getVisibility());
        // Not yet submitted, the bill's split is not shown: the pooled amount hides with its block.
        assertFalse(detail.findViewById(R.id.textViewPub).isShown());

        pay.performClick();
        // The started intent is only peeked, not consumed, so startNext below can still take the
        // same one.
        waitFor("the payment screen", () -> {
            Intent next = shadowOf(detail).peekNextStartedActivity();
            return next != null && PayOnlineActivity.class.getName().equals(next.getComponent().getClassName());
        });
        // Submitting records a payment method on the bill in server state; the test pins the value
        // the app sends, 1.
        assertEquals(1, StubServer.state().find("balances", "id", "60001").path("paymentMethod").asInt());
        // Submitted, nothing paid: not even the insured share (status 1).
        assertEquals(0, StubServer.state().find("balances", "id", "60001").path("paymentStatus").asInt());
        assertFalse(StubServer.state().isPaid("60001"));

        // The cashier settles the bill's amounts (nothing of it is paid yet).
        PayOnlineActivity cashier = startNext(detail, PayOnlineActivity.class);
        // The amounts are filled in after the cashier's own request, so the test waits on the
        // own-cost text before reading the total.
        TextView own = (TextView) cashier.findViewById(R.id.textViewOrderOwncost);
        waitFor("the amounts", () -> own.getText().toString().contains("156.5"));
        assertTrue(((TextView) cashier.findViewById(R.id.textViewOrderTotcost)).getText().toString().contains("156.5"));
        // The cashier must stay open once its amounts arrive and must not report an empty answer.
        assertFalse(cashier.isFinishing());
        assertFalse(ShadowToast.showedToast("暂无数据"));

        // Nothing for the insurance to pay: on to the own pay's channels, still unpaid.
        cashier.findViewById(R.id.buttonOkay).performClick();
        PayThirdActivity third = startNext(cashier, PayThirdActivity.class);
        waitFor("the channels", () -> third.findViewById(R.id.layoutAlipay).getVisibility() == View.VISIBLE);
        // The total carries a currency sign and two decimals: 156.5 shows as ¥156.50.
        assertEquals("¥156.50", ((TextView) third.findViewById(R.id.textViewTotal)).getText().toString());
        assertFalse(StubServer.state().isPaid("60001"));
    }

    @Test
    public void aBillPaidByABoundCardIsConfirmedByItsUnifiedId() throws Exception {
        // Permissions and a bound card come first, so that UnionPay below pays with that card
        // instead of asking for a new one.
        AppTestSupport.grantStartPermissions();
        AppTestSupport.bindTheCard();
        ClinicPaymentDetailActivity detail = open("心内科");
        detail.findViewById(R.id.buttonDetailAdd).performClick();
        // Any started activity ends this wait; startNext then takes it as PayOnlineActivity.
        waitFor("the payment screen", () -> shadowOf(detail).peekNextStartedActivity() != null);
        PayOnlineActivity cashier = startNext(detail, PayOnlineActivity.class);
        TextView own = (TextView) cashier.findViewById(R.id.textViewOrderOwncost);
        waitFor("the amounts", () -> own.getText().toString().contains("156.5"));
        cashier.findViewById(R.id.buttonOkay).performClick();
        PayThirdActivity third = startNext(cashier, PayThirdActivity.class);
        waitFor("the channels", () -> third.findViewById(R.id.layoutUnionPay).getVisibility() == View.VISIBLE);
        third.findViewById(R.id.layoutUnionPay).performClick();
        third.findViewById(R.id.textViewPay).performClick();
        AppTestSupport.payByTheBoundCard(third);
        // Marking the bill paid after the card payment lets the app's follow-up query by unified
        // id find it paid.
        StubServer.state().markPaid("60001");

        // The app reports the payment by the bill's unified id, and the stand-in finds it paid.
        waitFor("the result page", () -> third.isFinishing());
        // Unlike the peeks above, getNextStartedActivity consumes the intent that the finishing
        // channel screen started.
        assertEquals(PayResultActivity.class.getName(), shadowOf(third).getNextStartedActivity().getComponent().getClassName());
        // Scans every broadcast the app has sent; at least one must carry the
        // MAINACTIVITY_NEW_ORDER action after a completed payment.
        boolean refreshed = false;
        for (Intent i : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            refreshed |= "MAINACTIVITY_NEW_ORDER".equals(i.getAction());
        }
        assertTrue(refreshed);
    }

    @Test
    public void aBillPaidMeanwhileIsRefusedWithTheServersMessage() {
        ClinicPaymentDetailActivity detail = open("心内科");
        // The bill becomes paid after its detail has loaded, so the screen still offers the pay
        // button and only the server can refuse.
        StubServer.state().markPaid("60001");
        detail.findViewById(R.id.buttonDetailAdd).performClick();
        waitFor("the refusal", () -> "该费用已缴纳".equals(ShadowToast.getTextOfLatestToast()));
        // A refused submission must start no payment screen.
        assertNull(shadowOf(detail).peekNextStartedActivity());
    }

    @Test
    public void afterARefusedSelfPayTheInsuranceCanBeTurnedBackOn() {
        ClinicPaymentDetailActivity detail = open("心内科");
        SwitchCompat insurance = (SwitchCompat) detail.findViewById(R.id.switchSiPay);
        // 张伟 is verified and insured: the insurance is on; he turns it off and pays by himself,
        // which is refused (the bill was paid meanwhile).
        assertTrue(insurance.isChecked());
        insurance.performClick();
        // The bill is paid only after the switch is off, so the refusal answers the self-pay
        // submission.
        StubServer.state().markPaid("60001");
        detail.findViewById(R.id.buttonDetailAdd).performClick();
        waitFor("the refusal", () -> "该费用已缴纳".equals(ShadowToast.getTextOfLatestToast()));

        // Back on the bill, he turns the insurance on again, and it stays on.
        insurance.performClick();
        // The refusal must neither lock the switch nor turn it back off.
        assertTrue(insurance.isChecked());
    }

    @Test
    public void aPaidBillShowsItsBillNumberAndNoPayButton() {
        // Under 神经内科 sits the bill the server already holds as paid, with bill number SB60002.
        ClinicPaymentDetailActivity detail = open("神经内科");
        assertEquals(View.GONE, detail.findViewById(R.id.buttonDetailAdd).getVisibility());
        assertEquals("SB60002", ((TextView) detail.findViewById(R.id.textViewBill)).getText().toString());
        // A paid bill shows its bar code block in place of the pay button.
        assertEquals(View.VISIBLE, detail.findViewById(R.id.layoutBarCode).getVisibility());
    }
}
