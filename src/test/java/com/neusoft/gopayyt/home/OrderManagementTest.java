/*
 * Checks the pharmacy tab of OrderManagementActivity against the orders StubServer holds for the
 * logged-in user. setUp keeps an ActivityController, so tests can pause, resume or destroy the
 * activity, and waits until OrderStoreFragment's RecyclerView has at least one row. rows binds
 * every adapter position into a fresh view holder. rowTexts and openOrder read those views, and
 * openOrder clicks the matching row and follows to OrderDetailActivity. Tests change server state
 * with markPaid and then check what the list, the detail page or a cancel attempt shows.
 */
package com.neusoft.gopayyt.home;

import static com.neusoft.gopayyt.AppTestSupport.startNext;
import static com.neusoft.gopayyt.AppTestSupport.visibleTexts;
import static com.neusoft.gopayyt.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.neusoft.gopayyt.AppTestSupport;
import com.neusoft.gopayyt.R;
import com.neusoft.gopayyt.home.fragments.orderfragments.OrderStoreFragment;
import com.neusoft.gopayyt.store.order.OrderDetailActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import server.StubServer;

/** The order list (menu code "6") with the pharmacy orders of the signed-in user. */
@RunWith(RobolectricTestRunner.class)
public class OrderManagementTest {

    /**
     * Status text shown by the list and the detail page for an order before payment. PAID is the
     * text expected once the server marks it paid.
     */
    private static final String UNPAID = "待付款";
    private static final String PAID = "待发货";

    /**
     * Kept so tests can run lifecycle steps. pause then resume makes the list reload from the
     * server.
     */
    private ActivityController<OrderManagementActivity> controller;
    private OrderManagementActivity orders;
    /**
     * Assigned inside setUp's waitFor lambda, so it is set only once the store tab has rows.
     */
    private RecyclerView list;

    @Before
    public void setUp() {
        AppTestSupport.startServer();
        AppTestSupport.logIn();
        // HomeActivity.executeFunc("1", "6") starts it with a plain intent.
        controller = Robolectric.buildActivity(OrderManagementActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), OrderManagementActivity.class)).setup();
        orders = controller.get();
        // The assignment runs on every poll, and the wait ends at the first non-null result.
        waitFor("the store orders", () -> (list = storeOrderList(orders)) != null);
    }

    @Test
    public void listShowsTheUsersOrdersAndTheUnpaidOneTurnsPaidAfterPayment() {
        // The message lists every row text, so a failure shows what was bound. containsAll does
        // not depend on order or on which row holds a text.
        assertTrue(rowTexts().toString(), rowTexts().containsAll(Arrays.asList(
                "仁和药店", UNPAID, "¥38.10", "康宁大药房", "布洛芬缓释胶囊 0.3g*20粒 等2项")));

        OrderDetailActivity detail = openOrder("仁和药店");
        assertEquals(UNPAID, text(detail, R.id.textViewOrderStatus));
        assertEquals("S202400070002", text(detail, R.id.textViewOrderSn));
        assertEquals(View.VISIBLE, detail.findViewById(R.id.buttonCancel).getVisibility());

        // The server now holds the order as paid. The list still shows the old status until it
        // reloads.
        StubServer.state().markPaid(70002);
        // Coming back to the list reloads it from the server.
        controller.pause().resume();
        // Both conditions are checked each poll, so the wait also fails if the list keeps a stale
        // unpaid row.
        waitFor("the paid status", () -> rowTexts().contains(PAID) && !rowTexts().contains(UNPAID));
        detail = openOrder("仁和药店");
        assertEquals(PAID, text(detail, R.id.textViewOrderStatus));
        // The cancel button is shown only for unpaid orders.
        assertEquals(View.GONE, detail.findViewById(R.id.buttonCancel).getVisibility());
    }

    @Test
    public void cancellingAnOrderPaidMeanwhileIsRefusedWithTheServersMessage() {
        OrderDetailActivity detail = openOrder("仁和药店");
        // Marked paid after the detail page has loaded, so the page still offers cancel.
        StubServer.state().markPaid(70002);

        detail.findViewById(R.id.buttonCancel).performClick();
        MaterialDialog confirm = (MaterialDialog) ShadowDialog.getLatestDialog();
        // Confirming sends the cancel request. The server refuses it with its own message, which
        // the app shows as a toast.
        confirm.getActionButton(DialogAction.POSITIVE).performClick();
        waitFor("the refusal", () -> "已支付的订单不能取消".equals(ShadowToast.getTextOfLatestToast()));
        // A refused cancel changes neither the shown status nor the server state.
        assertEquals(UNPAID, text(detail, R.id.textViewOrderStatus));
        assertTrue(StubServer.state().isPaid("70002"));
    }

    @Test
    public void leavingTheListBeforeItsOrdersArriveIsQuiet() {
        // Coming back to the list reloads it; the user goes back before the orders arrive.
        controller.pause().resume();
        // The latest dialog after the reload is taken to be its loading dialog.
        Dialog loading = ShadowDialog.getLatestDialog();
        orders.onBackPressed();
        assertTrue(orders.isFinishing());
        // The activity is destroyed before the server answers. The later answer must only close
        // that dialog, without failing.
        controller.pause().stop().destroy();
        // The late answer only hides the loading dialog of the closed list.
        waitFor("the late answer", () -> !loading.isShowing());
    }

    /** The store tab's order list once the activity has filled it (null before). */
    private static RecyclerView storeOrderList(OrderManagementActivity activity) {
        // A fragment's view is null until it is created, so those fragments are skipped.
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof OrderStoreFragment && f.getView() != null) {
                RecyclerView rows = (RecyclerView) f.getView().findViewById(R.id.swipe_target);
                // An empty adapter counts as not ready, so setUp waits until at least one order is
                // bound.
                if (rows.getAdapter().getItemCount() > 0) {
                    return rows;
                }
            }
        }
        return null;
    }

    /** Every order row as the list binds it, whether or not it fits on the test screen. */
    private List<View> rows() {
        List<View> rows = new ArrayList<View>();
        RecyclerView.Adapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            // Creating and binding a holder per position gives every row regardless of layout, so
            // rows that do not fit on the test screen are still checked.
            RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(i));
            adapter.bindViewHolder(holder, i);
            rows.add(holder.itemView);
        }
        return rows;
    }

    private List<String> rowTexts() {
        List<String> texts = new ArrayList<String>();
        for (View row : rows()) {
            texts.addAll(visibleTexts(row));
        }
        return texts;
    }

    private OrderDetailActivity openOrder(String store) {
        for (View row : rows()) {
            // The first row whose visible texts include the store name is opened.
            if (visibleTexts(row).contains(store)) {
                row.findViewById(R.id.layoutRoot).performClick();
                // startNext checks that the click started OrderDetailActivity and returns the
                // built activity.
                return startNext(orders, OrderDetailActivity.class);
            }
        }
        // Fails the test when no row shows that store.
        throw new AssertionError("no order of " + store);
    }

    private static String text(OrderDetailActivity detail, int id) {
        return ((TextView) detail.findViewById(id)).getText().toString();
    }
}
