/*
 * Exercises, under Robolectric against the stub server, the address list's default and delete
 * rules and the pay screen for an order that already exists. Each test first has a running server
 * and a logged-in user, then clicks real views and uses waitFor to poll until the asynchronous
 * requests show up on screen or in the server's tables. Checks cover both what the screen shows
 * (toasts, visibility, texts) and what the stub server recorded, so a pass means the right request
 * was sent and not only that the right thing was drawn. payScreen opens the pay screen as the
 * order list's pay button does, and two tests share it with different server state.
 */
package com.neusoft.gopayyt.store;

import static com.neusoft.gopayyt.AppTestSupport.visibleTexts;
import static com.neusoft.gopayyt.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.neusoft.gopayyt.AppTestSupport;
import com.neusoft.gopayyt.R;
import com.neusoft.gopayyt.address.AddressManagementActivity;
import com.neusoft.gopayyt.function.order.data.OrderResponseData;
import com.neusoft.gopayyt.home.HomeActivity;
import com.neusoft.gopayyt.payment.medicare.PayThirdActivity;
import com.neusoft.gopayyt.store.pay.utils.OrderStorePayUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.math.BigDecimal;

import server.StubServer;

/** Delivery addresses (from the "mine" page) and paying a pharmacy order online. */
@RunWith(RobolectricTestRunner.class)
public class AddressAndPayTest {

    @Before
    public void setUp() {
        // Runs before every test, so each one starts with the stub server up and a user logged in;
        // the tests then read and change that server's seeded rows.
        AppTestSupport.startServer();
        AppTestSupport.logIn();
    }

    /**
     * Matches by substring against each laid-out child's visible texts, so "8号" finds a longer
     * address line; only children currently drawn are searched, not every adapter item, and a miss
     * fails the test listing the texts that were there.
     */
    private static View row(ListView list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (visibleTexts(list.getChildAt(i)).toString().contains(text)) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no row " + text + " in " + visibleTexts(list));
    }

    /**
     * Depth-first search that checks the view itself first, then each child in order, returning
     * the first ListView found or null when the tree holds none.
     */
    private static ListView listOf(View view) {
        if (view instanceof ListView) {
            return (ListView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ListView found = listOf(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static boolean isDefault(String aid) {
        // Reads the def flag of the address row with that aid from the stub server, so the check
        // follows what the app sent rather than what the list shows.
        return StubServer.state().find("addresses", "aid", aid).path("def").asBoolean();
    }

    @Test
    public void theDefaultAddressMovesAndOnlyANonDefaultOneCanBeDeleted() {
        AddressManagementActivity screen = Robolectric.buildActivity(AddressManagementActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), AddressManagementActivity.class)).setup().get();
        final ListView list = listOf(screen.findViewById(android.R.id.content));
        waitFor("the addresses", () -> visibleTexts(list).toString().contains("8号"));

        // The 1号3单元 row is the default at the start, so its delete is refused with the
        // address_delete_default toast instead of a confirm dialog.
        row(list, "1号3单元").findViewById(R.id.textViewDelete).performClick();
        assertEquals(screen.getString(R.string.address_delete_default), ShadowToast.getTextOfLatestToast());

        // Setting 8号 as default is a server call; the wait polls until aid 60002 carries the flag,
        // and 60001 must have lost it, so only one address is default.
        row(list, "8号").findViewById(R.id.buttonDefault).performClick();
        waitFor("the new default", () -> isDefault("60002"));
        assertFalse(isDefault("60001"));

        // Now that this row is no longer the default, the same delete opens a MaterialDialog, and
        // its positive button sends the delete.
        row(list, "1号3单元").findViewById(R.id.textViewDelete).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((MaterialDialog) dialog).getActionButton(DialogAction.POSITIVE).performClick();
        // The server row goes first, then the list is polled separately because it only redraws
        // after the app handles the reply.
        waitFor("the delete", () -> StubServer.state().find("addresses", "aid", "60001") == null);
        waitFor("the list", () -> !visibleTexts(list).toString().contains("1号3单元"));
    }

    /** Seed order 70002 (store 802, unpaid) as the order list's pay button starts its payment. */
    private static PayThirdActivity payScreen() {
        // The cash and total price are 33.1 with one decimal; the pay screen is later expected to
        // show them as 33.10.
        OrderResponseData order = new OrderResponseData();
        order.setOrderid(70002L);
        order.setSn("S202400070002");
        order.setUnifiedorderId("US202400070002");
        order.setCashprice(new BigDecimal("33.1"));
        order.setTotalprice(new BigDecimal("33.1"));
        // A bare Activity serves as the launcher: startThridPay starts PayThirdActivity from it,
        // and startNext builds the activity that launcher started.
        android.app.Activity from = Robolectric.buildActivity(android.app.Activity.class).setup().get();
        OrderStorePayUtil.startThridPay(from, order, null, HomeActivity.class);
        return AppTestSupport.startNext(from, PayThirdActivity.class);
    }

    @Test
    public void theStoresOnlyChannelIsChosenAndAlipayLeavesTheOrderUnpaid() {
        final PayThirdActivity pay = payScreen();
        // The channels appear only after the server answers; for store 802 Alipay is shown and
        // WeChat stays GONE.
        waitFor("the pay channels", () -> pay.findViewById(R.id.layoutAlipay).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, pay.findViewById(R.id.layoutWechat).getVisibility());
        assertTrue(((android.widget.TextView) pay.findViewById(R.id.textViewTotal)).getText().toString().contains("33.10"));

        // Paying with the chosen Alipay channel ends in a toast starting with 支付, and the server
        // must still hold order 70002 as unpaid.
        pay.findViewById(R.id.textViewPay).performClick();
        waitFor("the Alipay answer", () -> ShadowToast.getTextOfLatestToast() != null
                && ShadowToast.getTextOfLatestToast().startsWith("支付"));
        assertFalse(StubServer.state().isPaid("70002"));
    }

    @Test
    public void aPaidOrderGetsNoChannels() {
        // Marked paid before the screen opens, so the pay screen's request is refused with 订单已支付
        // and the Alipay channel is never made visible.
        StubServer.state().markPaid(70002);
        final PayThirdActivity pay = payScreen();
        waitFor("the refusal", () -> "订单已支付".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.GONE, pay.findViewById(R.id.layoutAlipay).getVisibility());
    }
}
