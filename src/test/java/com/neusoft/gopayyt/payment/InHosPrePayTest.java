/*
 * Tests the deposit screen InHosToPayActivity apart from the main screen. setUp builds by hand the
 * intent InHosMainActivity's pay row sends, with the person id, the hospital id, the queried stay
 * and the person entity, and starts the activity through Robolectric. The tests check which
 * amounts enable submit and how typed keys are filtered. They also check that submitting creates
 * exactly one order in StubServer's inPrePayOrders table and finishes into PayThirdActivity. The
 * UnionPay test goes on through the new-card form to the bank page and checks that nothing is
 * bound or paid along the way. submitAndOpenCashier is the shared path and relies on the order
 * table starting empty.
 */
package com.neusoft.gopayyt.payment;

import static com.neusoft.gopayyt.AppTestSupport.startNext;
import static com.neusoft.gopayyt.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.fasterxml.jackson.databind.node.ObjectNode;
import com.neusoft.gopayyt.AppTestSupport;
import com.neusoft.gopayyt.R;
import com.neusoft.gopayyt.home.HomeActivity;
import com.neusoft.gopayyt.inhospital.data.QueryInPatientResponse;
import com.neusoft.gopayyt.insurance.data.PersonInfoEntity;
import com.neusoft.gopayyt.inhospital.InHosToPayActivity;
import com.neusoft.gopayyt.payment.medicare.PayThirdActivity;
import com.neusoft.gopayyt.payment.unionpay.UnionPayApplyActivity;
import com.neusoft.gopayyt.payment.unionpay.UnionPayBankActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import server.StubServer;

/**
 * In-hospital prepayment (住院服务 → 预交金缴纳): the amount, the order, the cashier it leads to
 * (PayOnlineActivity.startActivityUnion, third party) and paying it by UnionPay with a new card.
 */
@RunWith(RobolectricTestRunner.class)
public class InHosPrePayTest {

    /**
     * Started fresh in every setUp; all helpers read its views.
     */
    private InHosToPayActivity toPay;

    /**
     * The deposit screen as InHosMainActivity's pay row starts it, for the stay it has queried
     * (张伟, ZY8001 at hospital 1001). The main screen itself is covered by InHospitalTest; its
     * hospital and person answers race, so the screen is started here with that row's extras.
     */
    @Before
    public void setUp() {
        AppTestSupport.startServer();
        HomeActivity home = AppTestSupport.logIn();
        // Only the fields the deposit screen is checked for are set on the stay.
        QueryInPatientResponse stay = new QueryInPatientResponse();
        stay.setName("张伟");
        stay.setInHosNo("ZY8001");
        stay.setSex("男");
        stay.setDeptName("心内科病区");
        stay.setBedNo("12");
        PersonInfoEntity person = new PersonInfoEntity();
        person.setId("20001");
        person.setName("张伟");
        person.setIdCardNo("21110219850315201X");
        // currentAid and the person's id are the same 20001, the id the order later carries as
        // _personId.
        Intent intent = new Intent(home, InHosToPayActivity.class);
        intent.putExtra("currentAid", "20001");
        intent.putExtra("hosid", "1001");
        intent.putExtra("response", stay);
        intent.putExtra("personInfoEntity", person);
        // setup() runs create, start and resume, so the views and their listeners are ready when
        // each test begins.
        toPay = Robolectric.buildActivity(InHosToPayActivity.class, intent).setup().get();
    }

    private EditText amount() {
        return (EditText) toPay.findViewById(R.id.editTextAmt);
    }

    private View submit() {
        return toPay.findViewById(R.id.buttonSubmit);
    }

    /** Picks 2000 元 and submits: the order is made and the cashier opens. */
    private PayThirdActivity submitAndOpenCashier() {
        // The preset button for the amount; the order below is checked for 2000.
        toPay.findViewById(R.id.buttonM2).performClick();
        submit().performClick();
        // Exactly one order must be made in server state; the deposit screen finishing then marks
        // that the cashier was started.
        waitFor("the order", () -> StubServer.state().table("inPrePayOrders").size() == 1);
        waitFor("the cashier", toPay::isFinishing);
        final PayThirdActivity cashier = startNext(toPay, PayThirdActivity.class);
        // The channels appear only after the cashier's own load, so callers get a cashier ready
        // for clicks.
        waitFor("the channels", () -> cashier.findViewById(R.id.layoutUnionPay).getVisibility() == View.VISIBLE);
        return cashier;
    }

    @Test
    public void onlyAnAmountAboveZeroCanBeSubmitted() {
        assertEquals("ZY8001", ((TextView) toPay.findViewById(R.id.textViewCode)).getText().toString());
        assertEquals("张伟", ((TextView) toPay.findViewById(R.id.textViewName)).getText().toString());
        // The field starts empty and submit disabled; "0.00" and an emptied field keep it so,
        // while any amount above zero, even 0.5, enables it.
        assertFalse(submit().isEnabled());
        amount().setText("0.00");
        assertFalse(submit().isEnabled());
        amount().setText("");
        assertFalse(submit().isEnabled());
        toPay.findViewById(R.id.buttonM3).performClick();
        // The preset writes its amount as a whole number, "3000", not "3000.00".
        assertEquals("3000", amount().getText().toString());
        assertTrue(submit().isEnabled());
        amount().setText("0.5");
        assertTrue(submit().isEnabled());
    }

    @Test
    public void typingALetterInTheAmountKeepsOnlyTheNumber() {
        EditText field = amount();
        field.requestFocus();
        // Keys go through the focused field as a keyboard would send them; the letter A is
        // dropped, leaving "18", which enables submit.
        for (int key : new int[] {KeyEvent.KEYCODE_1, KeyEvent.KEYCODE_8, KeyEvent.KEYCODE_A}) {
            field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, key));
            field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, key));
        }
        assertEquals("18", field.getText().toString());
        assertTrue(submit().isEnabled());
    }

    @Test
    public void typingOnlyAPointKeepsSubmitDisabled() {
        EditText field = amount();
        field.requestFocus();
        // The decimal keyboard lets a lone "." in; it is no amount yet.
        field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_PERIOD));
        field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_PERIOD));
        assertEquals(".", field.getText().toString());
        // A lone point parses as no amount above zero, so submit stays off.
        assertFalse(submit().isEnabled());
    }

    @Test
    public void aPrepaymentLeadsToTheCashierAndStaysUnpaid() {
        PayThirdActivity cashier = submitAndOpenCashier();
        // The single order made by submitAndOpenCashier; its fields are compared with what the
        // cashier shows.
        ObjectNode order = (ObjectNode) StubServer.state().table("inPrePayOrders").get(0);
        assertEquals(2000, order.path("addMoney").asInt());
        assertEquals("20001", order.path("_personId").asText());
        // The cashier shows the order's sn as its transaction number.
        assertEquals(order.path("sn").asText(), ((TextView) cashier.findViewById(R.id.textViewTn)).getText().toString());
        assertTrue(((TextView) cashier.findViewById(R.id.textViewTotal)).getText().toString().contains("2000"));
        // For this order Alipay is offered and WeChat is hidden.
        assertEquals(View.VISIBLE, cashier.findViewById(R.id.layoutAlipay).getVisibility());
        assertEquals(View.GONE, cashier.findViewById(R.id.layoutWechat).getVisibility());
        // Opening the cashier pays nothing: the order's status stays 0.
        assertEquals(0, order.path("paymentStatus").asInt());
    }

    @Test
    public void unionPayWithNoCardAsksForACardAndTheBankPageOpensUnpaid() {
        final PayThirdActivity cashier = submitAndOpenCashier();
        cashier.findViewById(R.id.layoutUnionPay).performClick();
        cashier.findViewById(R.id.textViewPay).performClick();
        // The intent is peeked, not consumed, so startNext below can take it.
        waitFor("the card form", () -> {
            Intent next = shadowOf(cashier).peekNextStartedActivity();
            return next != null && UnionPayBankActivity.class.getName().equals(next.getComponent().getClassName());
        });
        final UnionPayBankActivity bank = startNext(cashier, UnionPayBankActivity.class);
        // The card form arrives with the person's name filled in.
        assertEquals("张伟", ((EditText) bank.findViewById(R.id.editTextName)).getText().toString());
        EditText card = (EditText) bank.findViewById(R.id.editText);
        final View next = bank.findViewById(R.id.buttonNext);
        // The fresh form: no clear button on the empty number, and 下一步 disabled.
        assertEquals(View.INVISIBLE, bank.findViewById(R.id.imageViewClear).getVisibility());
        assertFalse(next.isEnabled());

        // Up to 11 digits: no card yet.
        card.setText("62122602000");
        assertFalse(next.isEnabled());
        // A 13-digit number passes the form but the server refuses it.
        card.setText("6212260200000");
        assertTrue(next.isEnabled());
        next.performClick();
        // The refusal comes back as a toast and the form stays open for another number.
        waitFor("the refusal", () -> "银行卡号格式不正确".equals(ShadowToast.getTextOfLatestToast()));

        // A full ICBC number: the bank is recognised, spaces group the digits, the bank page opens.
        card.setText("6212260200000012345");
        // The bank is looked up after the number is set, hence the wait for its name.
        waitFor("the bank", () -> "中国工商银行借记卡".contentEquals(
                ((TextView) bank.findViewById(R.id.textViewBankInfo)).getText()));
        // The digits are regrouped with spaces as they are set; the exact grouping is not pinned
        // here.
        assertTrue(card.getText().toString(), card.getText().toString().contains(" "));
        next.performClick();
        waitFor("the bank page", () -> {
            Intent n = shadowOf(bank).peekNextStartedActivity();
            return n != null && UnionPayApplyActivity.class.getName().equals(n.getComponent().getClassName());
        });
        // The bank page gets its content as an HTML string extra, which must carry the card number
        // as one unbroken run of digits.
        String html = shadowOf(bank).getNextStartedActivity().getStringExtra("HOME_PAGE_HTML");
        assertTrue(html, html.contains("6212260200000012345"));

        // Nothing is bound or paid until the bank's page is done.
        assertEquals(0, StubServer.state().table("unionPayCards").size());
        assertEquals(0, StubServer.state().table("inPrePayOrders").get(0).path("paymentStatus").asInt());
    }
}
