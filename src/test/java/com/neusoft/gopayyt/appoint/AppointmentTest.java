/*
 * Covers one appointment, id 50001 on the stub server, shown in AppointmentDetailActivity and in
 * the appointment tab of the order list. Each test logs in, opens the detail by putting the id in
 * the intent, and waits until the hospital name arrives from the server. Cancelling goes through a
 * confirmation dialog; the result is read from the server's registers table, where regStatus 2 is
 * what a successful cancel leaves and a row already set to 1 is refused. The order-list test binds
 * the first row from the adapter itself and follows its click into the detail.
 */
package com.neusoft.gopayyt.appoint;

import static com.neusoft.gopayyt.AppTestSupport.startNext;
import static com.neusoft.gopayyt.AppTestSupport.visibleTexts;
import static com.neusoft.gopayyt.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.neusoft.gopayyt.AppTestSupport;
import com.neusoft.gopayyt.R;
import com.neusoft.gopayyt.home.OrderManagementActivity;
import com.neusoft.gopayyt.home.fragments.orderfragments.OrderRegisterFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import server.StubServer;

/** One appointment's detail (opened by its id) and cancelling it. */
@RunWith(RobolectricTestRunner.class)
public class AppointmentTest {

    @Before
    public void setUp() {
        // Appointments belong to the logged-in user, so every test starts with the server up and a
        // login.
        AppTestSupport.startServer();
        AppTestSupport.logIn();
    }

    /**
     * The appointment as its callers open it (PayFragment, the message links, the e-card QR
     * screen, the order list's appointment tab): by its id.
     */
    private AppointmentDetailActivity openDetail() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AppointmentDetailActivity.class);
        intent.putExtra("id", "50001");
        // The detail loads its data from the server after setup, so the hospital name text is
        // polled until it matches before tests read other fields.
        final AppointmentDetailActivity detail = Robolectric.buildActivity(AppointmentDetailActivity.class, intent)
                .setup().get();
        waitFor("the appointment", () -> "市第一人民医院".contentEquals(
                ((TextView) detail.findViewById(R.id.textViewInfoHos)).getText()));
        return detail;
    }

    private static void confirmCancel(AppointmentDetailActivity detail) {
        detail.findViewById(R.id.buttonCancel).performClick();
        // The confirmation is the most recent dialog; its text is checked so that a different
        // dialog would fail here instead of being confirmed.
        MaterialDialog confirm = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertTrue(confirm.getContentView().getText().toString().contains("确定要取消该预约吗"));
        confirm.getActionButton(DialogAction.POSITIVE).performClick();
    }

    @Test
    public void anAppointmentIsOpenedAndCancelled() {
        AppointmentDetailActivity detail = openDetail();
        assertEquals("心内科", ((TextView) detail.findViewById(R.id.textViewInfoDept)).getText().toString());
        assertTrue(((TextView) detail.findViewById(R.id.textViewInfoDoc)).getText().toString().contains("王明"));
        // Cancelling is offered while the appointment is still open, so the button must be
        // visible.
        assertEquals(View.VISIBLE, detail.findViewById(R.id.buttonCancel).getVisibility());

        confirmCancel(detail);
        // The server records the cancel as regStatus 2.
        waitFor("the cancellation", () -> StubServer.state().find("registers", "id", "50001").path("regStatus").asInt() == 2);
        // Booked for online (insurance) payment: the app tells where the money goes, then closes.
        waitFor("the notice", () -> ShadowDialog.getLatestDialog() instanceof MaterialDialog
                && "预约已取消，费用将原路退回".contentEquals(((MaterialDialog) ShadowDialog.getLatestDialog()).getContentView().getText()));
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        // Acknowledging the refund notice closes the detail.
        assertTrue(detail.isFinishing());
    }

    @Test
    public void anAppointmentSeenMeanwhileCannotBeCancelled() {
        // The row is changed behind the open screen, so the detail still offers cancelling while
        // the server now holds status 1.
        AppointmentDetailActivity detail = openDetail();
        // The hospital marks the visit done while the detail is open.
        StubServer.state().find("registers", "id", "50001").put("regStatus", 1);

        confirmCancel(detail);
        waitFor("the refusal", () -> "该预约不能取消".equals(ShadowToast.getTextOfLatestToast()));
        // The refused cancel leaves the status at 1 and the screen stays open.
        assertEquals(1, StubServer.state().find("registers", "id", "50001").path("regStatus").asInt());
        assertFalse(detail.isFinishing());
    }

    @Test
    public void theOrderListsAppointmentTabShowsTheAppointmentAndOpensIt() {
        // HomeActivity.executeFunc("1", "6") starts the order list with a plain intent; the user
        // then picks the appointment tab.
        OrderManagementActivity orders = Robolectric.buildActivity(OrderManagementActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), OrderManagementActivity.class)).setup().get();
        ((TabLayout) orders.findViewById(R.id.tabs)).getTabAt(OrderManagementActivity.ORDER_TAB_REGISTER).select();
        // One-slot array so the polling lambda can keep the list it found.
        final RecyclerView[] list = new RecyclerView[1];
        waitFor("the appointments", () -> (list[0] = registerList(orders)) != null);

        RecyclerView.Adapter adapter = list[0].getAdapter();
        // Builds and binds position 0 straight from the adapter instead of reading laid-out
        // children, so the check does not depend on layout having run.
        RecyclerView.ViewHolder row = adapter.createViewHolder(list[0], adapter.getItemViewType(0));
        adapter.bindViewHolder(row, 0);
        // The row's texts are the failure message, so a mismatch shows what the row did show.
        assertTrue(visibleTexts(row.itemView).toString(), visibleTexts(row.itemView).containsAll(
                Arrays.asList("市第一人民医院", "王明（心内科）", "张伟")));

        row.itemView.findViewById(R.id.layoutRoot).performClick();
        // Tapping the row's root layout starts the detail, which must load the same appointment.
        final AppointmentDetailActivity detail = startNext(orders, AppointmentDetailActivity.class);
        waitFor("the appointment", () -> "市第一人民医院".contentEquals(
                ((TextView) detail.findViewById(R.id.textViewInfoHos)).getText()));
        assertEquals("心内科", ((TextView) detail.findViewById(R.id.textViewInfoDept)).getText().toString());
    }

    /** The appointment tab's list once the activity has filled it (null before). */
    private static RecyclerView registerList(OrderManagementActivity activity) {
        // Only an OrderRegisterFragment with a created view counts, and only once its list has at
        // least one item; otherwise null, which keeps waitFor polling.
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof OrderRegisterFragment && f.getView() != null) {
                RecyclerView rows = (RecyclerView) f.getView().findViewById(R.id.swipe_target);
                if (rows.getAdapter().getItemCount() > 0) {
                    return rows;
                }
            }
        }
        return null;
    }
}
