package com.neusoft.gopayyt.store;

import static com.neusoft.gopayyt.AppTestSupport.startNext;
import static com.neusoft.gopayyt.AppTestSupport.visibleTexts;
import static com.neusoft.gopayyt.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.neusoft.gopayyt.AppTestSupport;
import com.neusoft.gopayyt.R;
import com.neusoft.gopayyt.home.OrderManagementActivity;
import com.neusoft.gopayyt.home.fragments.orderfragments.OrderStoreFragment;
import com.neusoft.gopayyt.payment.medicare.PayThirdActivity;
import com.neusoft.gopayyt.store.pay.PayOnlineStore2Activity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import server.StubServer;

/** Paying the SI share of an unpaid pharmacy order from the home order list. */
@RunWith(RobolectricTestRunner.class)
public class StorePayTest {

    private PayOnlineStore2Activity pay;

    @Before
    public void setUp() {
        AppTestSupport.startServer();
        // 仁和药店's unpaid order (¥38.10 with freight): its insured drug (¥18.50) may be paid from the SI account.
        AppTestSupport.logIn();
        final OrderManagementActivity orders = Robolectric.buildActivity(OrderManagementActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), OrderManagementActivity.class)).setup().get();
        waitFor("the store orders", () -> storeOrderList(orders) != null);
        RecyclerView list = storeOrderList(orders);
        RecyclerView.Adapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(i));
            adapter.bindViewHolder(holder, i);
            if (visibleTexts(holder.itemView).contains("仁和药店")) {
                holder.itemView.findViewById(R.id.buttonPay).performClick();
            }
        }
        pay = startNext(orders, PayOnlineStore2Activity.class);
        waitFor("the pre-settlement", () -> !text(R.id.textViewOrderTotcost).isEmpty());
    }

    @Test
    public void thePayScreenShowsTheOrdersAmountsAndAWrongPasswordIsRefused() {
        assertEquals("张伟", text(R.id.textViewOrg));
        assertEquals("¥1523.60", text(R.id.textViewOrgAccount));
        assertEquals("¥38.10", text(R.id.textViewOrderTotcost));
        assertEquals("¥0.00", text(R.id.textViewOrderPubcost));
        assertEquals("¥18.50", text(R.id.textViewOrderPaycost));
        assertEquals("¥19.60", text(R.id.textViewOrderOwncost));

        ((EditText) pay.findViewById(R.id.textViewPIN)).setText("654321");
        pay.findViewById(R.id.buttonOkay).performClick();
        waitFor("the refusal", () -> "支付密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(StubServer.state().isPaid("70002"));
    }

    @Test
    public void theRightPasswordLeavesTheOwnShareToThirdPartyPayAndTheOrderUnpaid() {
        ((EditText) pay.findViewById(R.id.textViewPIN)).setText("123456");
        pay.findViewById(R.id.buttonOkay).performClick();
        waitFor("the third-party payment", () -> shadowOf(pay).peekNextStartedActivity() != null);
        Intent next = shadowOf(pay).getNextStartedActivity();
        assertEquals(PayThirdActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("¥19.60", next.getStringExtra("OwnPayAmt"));
        assertFalse(StubServer.state().isPaid("70002"));
    }

    private String text(int id) {
        return ((TextView) pay.findViewById(id)).getText().toString();
    }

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
