/*
 * Tests PayOnlineStore2Activity, reached from the pay button on 仁和药店's unpaid order in
 * OrderManagementActivity's store order list. setUp uses storeOrderList to find the list, binds
 * each row itself through the adapter, clicks pay on the matching row, and waits for the
 * pre-settlement amounts. The tests cover the amounts shown, a wrong and a right PIN, and the full
 * bank-card path through PayThirdActivity, UnionPayBankActivity and UnionPayApplyActivity to
 * PayResultActivity. Whether order 70002 is paid is held in StubServer.state(), which the tests
 * read and, in the last one, set by hand.
 */
package com.neusoft.gopayyt.store;

import static com.neusoft.gopayyt.AppTestSupport.startNext;
import static com.neusoft.gopayyt.AppTestSupport.visibleTexts;
import static com.neusoft.gopayyt.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.neusoft.gopayyt.AppTestSupport;
import com.neusoft.gopayyt.R;
import com.neusoft.gopayyt.home.OrderManagementActivity;
import com.neusoft.gopayyt.home.fragments.orderfragments.OrderStoreFragment;
import com.neusoft.gopayyt.payment.medicare.PayResultActivity;
import com.neusoft.gopayyt.payment.medicare.PayThirdActivity;
import com.neusoft.gopayyt.payment.unionpay.UnionPayApplyActivity;
import com.neusoft.gopayyt.payment.unionpay.UnionPayBankActivity;
import com.neusoft.gopayyt.store.pay.PayOnlineStore2Activity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import server.StubServer;

/** Paying the SI share of an unpaid pharmacy order from the home order list. */
@RunWith(RobolectricTestRunner.class)
public class StorePayTest {

    /**
     * The pay screen, already showing the server's pre-settlement when each test starts.
     */
    private PayOnlineStore2Activity pay;

    @Before
    public void setUp() {
        AppTestSupport.startServer();
        // 仁和药店's unpaid order (¥38.10 with freight): its insured drug (¥18.50) may be paid from the SI account.
        AppTestSupport.logIn();
        final OrderManagementActivity orders = Robolectric.buildActivity(OrderManagementActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), OrderManagementActivity.class)).setup().get();
        // storeOrderList returns null until the fragment's view exists and its list has rows, so
        // this waits for the orders to load.
        waitFor("the store orders", () -> storeOrderList(orders) != null);
        RecyclerView list = storeOrderList(orders);
        RecyclerView.Adapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            // Each row is created and bound by hand, so rows that are not on screen are reached as
            // well.
            RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(i));
            adapter.bindViewHolder(holder, i);
            if (visibleTexts(holder.itemView).contains("仁和药店")) {
                holder.itemView.findViewById(R.id.buttonPay).performClick();
            }
        }
        pay = startNext(orders, PayOnlineStore2Activity.class);
        // The total is filled only when the pre-settlement answer arrives.
        waitFor("the pre-settlement", () -> !text(R.id.textViewOrderTotcost).isEmpty());
    }

    @Test
    public void thePayScreenShowsTheOrdersAmountsAndAWrongPasswordIsRefused() {
        // The insured person's name and account balance.
        assertEquals("张伟", text(R.id.textViewOrg));
        assertEquals("¥1523.60", text(R.id.textViewOrgAccount));
        // The total splits into its shares: 0.00 + 18.50 + 19.60 = 38.10, where 18.50 is the
        // insured drug paid from the account and 19.60 is the part the user pays.
        assertEquals("¥38.10", text(R.id.textViewOrderTotcost));
        assertEquals("¥0.00", text(R.id.textViewOrderPubcost));
        assertEquals("¥18.50", text(R.id.textViewOrderPaycost));
        assertEquals("¥19.60", text(R.id.textViewOrderOwncost));

        ((EditText) pay.findViewById(R.id.textViewPIN)).setText("654321");
        pay.findViewById(R.id.buttonOkay).performClick();
        // The refusal shows up only as a toast.
        waitFor("the refusal", () -> "支付密码错误".equals(ShadowToast.getTextOfLatestToast()));
        // The wrong PIN leaves the order unpaid on the server.
        assertFalse(StubServer.state().isPaid("70002"));
    }

    @Test
    public void theRightPasswordLeavesTheOwnShareToThirdPartyPayAndTheOrderUnpaid() {
        ((EditText) pay.findViewById(R.id.textViewPIN)).setText("123456");
        pay.findViewById(R.id.buttonOkay).performClick();
        // peek leaves the intent in place, so getNextStartedActivity can still take it on the next
        // line.
        waitFor("the third-party payment", () -> shadowOf(pay).peekNextStartedActivity() != null);
        Intent next = shadowOf(pay).getNextStartedActivity();
        assertEquals(PayThirdActivity.class.getName(), next.getComponent().getClassName());
        // The user's own share is passed as display text, with the currency sign included.
        assertEquals("¥19.60", next.getStringExtra("OwnPayAmt"));
        // Paying the account share alone does not mark the order paid, because the own share is
        // still open.
        assertFalse(StubServer.state().isPaid("70002"));
    }

    @Test
    public void theOwnShareGoesToACardBoundAtTheBanksPageAndIsPaidWithIt() throws Exception {
        AppTestSupport.grantStartPermissions();
        // 仁和药店 takes UnionPay too.
        ObjectNode channel = StubServer.state().table("payChannels").addObject();
        channel.put("_merchantid", "802");
        channel.put("id", 7);
        channel.put("name", "银联支付");
        ((EditText) pay.findViewById(R.id.textViewPIN)).setText("123456");
        pay.findViewById(R.id.buttonOkay).performClick();
        waitFor("the cashier", () -> shadowOf(pay).peekNextStartedActivity() != null);
        PayThirdActivity cashier = startNext(pay, PayThirdActivity.class);
        // The UnionPay option becomes visible only after the channels have loaded.
        waitFor("the channels", () -> cashier.findViewById(R.id.layoutUnionPay).getVisibility() == View.VISIBLE);
        cashier.findViewById(R.id.layoutUnionPay).performClick();
        cashier.findViewById(R.id.textViewPay).performClick();

        // No card yet: the card form; the store order's cashier names no holder.
        waitFor("the card form", () -> shadowOf(cashier).peekNextStartedActivity() != null);
        UnionPayBankActivity bank = startNext(cashier, UnionPayBankActivity.class);
        ((EditText) bank.findViewById(R.id.editText)).setText("6212260200000012345");
        // The bank's name appears once the typed card number has been looked up.
        waitFor("the bank", () -> "中国工商银行借记卡".contentEquals(((TextView) bank.findViewById(R.id.textViewBankInfo)).getText()));
        bank.findViewById(R.id.buttonNext).performClick();
        waitFor("the bank's page", () -> shadowOf(bank).peekNextStartedActivity() != null);
        UnionPayApplyActivity page = startNext(bank, UnionPayApplyActivity.class);
        // The bank's page is given as HTML that carries the card number.
        assertTrue(page.getIntent().getStringExtra("HOME_PAGE_HTML").contains("6212260200000012345"));

        // The bank binds the card; the user comes back and confirms 完成.
        AppTestSupport.bindTheCard();
        // Leaving the bank's page brings up a dialog, and its positive button confirms the
        // binding.
        page.onBackPressed();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        // The test passes the activity results on itself: the page's result code goes to the bank
        // form, which is then expected to finish, and the bank form's result code goes to the
        // cashier.
        shadowOf(bank).receiveResult(new Intent(bank, UnionPayApplyActivity.class), shadowOf(page).getResultCode(), null);
        assertTrue(bank.isFinishing());
        shadowOf(cashier).receiveResult(new Intent(cashier, UnionPayBankActivity.class), shadowOf(bank).getResultCode(), null);

        // Back at the cashier, the card bound for the store order is the user's.
        waitFor("the bound card", () -> {
            // The payment form is a popup, and it should show the bound card with its number
            // masked.
            PopupWindow form = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
            return form != null && form.isShowing() && "中国工商银行借记卡(621226******2345)".contentEquals(
                    ((TextView) form.getContentView().findViewById(R.id.textViewCard)).getText());
        });
        // Paid with it and the SMS code, the store order's result page sees it paid.
        AppTestSupport.payByTheBoundCard(cashier);
        // The card payment alone leaves the order unpaid on the server; the test then marks 70002
        // paid, so the result page's check sees it paid.
        assertFalse(StubServer.state().isPaid("70002"));
        StubServer.state().markPaid(70002);
        // The cashier finishes once payment is done, and the result page is the activity it
        // started.
        waitFor("the result page", cashier::isFinishing);
        final PayResultActivity result = startNext(cashier, PayResultActivity.class);
        waitFor("the paid answer", () -> "支付成功！".contentEquals(((TextView) result.findViewById(R.id.payresult_tip)).getText()));
    }

    /**
     * Reads a pay-screen label as a string for the amount checks.
     */
    private String text(int id) {
        return ((TextView) pay.findViewById(id)).getText().toString();
    }

    /**
     * Returns the store order fragment's list only when its view exists and its adapter has at
     * least one row; otherwise it returns null, which setUp's waitFor keeps polling on.
     */
    private static RecyclerView storeOrderList(OrderManagementActivity activity) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof OrderStoreFragment && f.getView() != null) {
                RecyclerView rows = (RecyclerView) f.getView().findViewById(R.id.swipe_target);
                if (rows.getAdapter().getItemCount() > 0) {
                    return rows;
                }
            }
        }
        return null;
    }
}
