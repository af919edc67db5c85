/*
 * Opens two insurance screens straight from intents, the way the messages named in its comments
 * open them, and checks what they show from StubServer's data. The first test opens the receipts
 * for one account id, clicks the first data row and checks the detail screen and its list of
 * periods. The order tests open SiOrderActivity for a receipt id and read each RecyclerView row by
 * binding it through the adapter. Dates are compared with values that daysAgo computes from the
 * current clock.
 */
package com.neusoft.gopayyt.siquery;

import static com.neusoft.gopayyt.AppTestSupport.startNext;
import static com.neusoft.gopayyt.AppTestSupport.visibleTexts;
import static com.neusoft.gopayyt.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.neusoft.gopayyt.AppTestSupport;
import com.neusoft.gopayyt.R;
import com.neusoft.gopayyt.core.ui.view.pull2fresh.PullToRefreshListView;
import com.neusoft.gopayyt.home.HomeActivity;
import com.neusoft.gopayyt.siquery.data.SIAccountTransferDTO;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/** The detail of one receipt (汇入) from the receipts list, and a pharmacy settlement receipt. */
@RunWith(RobolectricTestRunner.class)
public class SiReceiptAndOrderTest {

    private HomeActivity home;

    @Before
    public void setUp() {
        AppTestSupport.startServer();
        home = AppTestSupport.logIn();
    }

    private static String text(android.app.Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static String daysAgo(int days, String pattern) {
        // Calendar.add carries the subtraction across month and year ends; the result is formatted
        // with the given pattern.
        Calendar cal = Calendar.getInstance();
        cal.add(Calendar.DAY_OF_MONTH, -days);
        return new SimpleDateFormat(pattern).format(cal.getTime());
    }

    @Test
    public void aReceiptRowOpensItsDetailByPeriod() {
        // As the message "52" (费用查询) opens the receipts of the holder.
        Intent intent = new Intent(home, SiReceiptsActivity.class);
        // The "AID" extra picks the account whose receipts are loaded.
        intent.putExtra("AID", "20001");
        SiReceiptsActivity receipts = Robolectric.buildActivity(SiReceiptsActivity.class, intent).setup().get();
        final ListView list = ((PullToRefreshListView) receipts.findViewById(R.id.listViewResult)).getRefreshableView();
        // The wait lasts until the first position past the headers holds an SIAccountTransferDTO,
        // meaning real receipt data is bound there.
        waitFor("the receipts", () -> list.getAdapter() != null
                && list.getAdapter().getCount() > list.getHeaderViewsCount()
                && list.getAdapter().getItem(list.getHeaderViewsCount()) instanceof SIAccountTransferDTO);
        int first = list.getHeaderViewsCount();
        // Clicking a freshly bound row opens the detail screen.
        list.getAdapter().getView(first, null, list).performClick();
        SiReceiptDetailActivity detail = startNext(receipts, SiReceiptDetailActivity.class);

        assertEquals("单位缴费划入", text(detail, R.id.textViewTitle));
        // The expected date is 30 days before today, computed the same way the assertion reads it.
        assertEquals(daysAgo(30, "yyyy-MM-dd"), text(detail, R.id.textViewDate));
        assertEquals("286.40", text(detail, R.id.textViewVaule));
        assertEquals(View.VISIBLE, detail.findViewById(R.id.layoutTitle).getVisibility());
        ListView periods = ((PullToRefreshListView) detail.findViewById(R.id.contentListView)).getRefreshableView();
        int row = periods.getHeaderViewsCount();
        List<String> texts = visibleTexts(periods.getAdapter().getView(row, null, periods));
        // The texts come in order, so the row reads the period label first and then the amount.
        assertEquals("[本月, ¥286.40]", texts.toString());
    }

    /** Every row of the receipt as the screen's adapter builds it. */
    private static List<String> rows(RecyclerView view) {
        RecyclerView.Adapter adapter = view.getAdapter();
        List<String> out = new ArrayList<String>();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            // Each row gets a fresh holder of its own view type, so every kind of row binds to the
            // view built for it.
            RecyclerView.ViewHolder holder = adapter.onCreateViewHolder(view, adapter.getItemViewType(i));
            adapter.onBindViewHolder(holder, i);
            out.add(visibleTexts(holder.itemView).toString());
        }
        return out;
    }

    /** The receipt screen as the message "53" (社保-处方) opens it. */
    private SiOrderActivity openReceipt(String receiptId) {
        Intent intent = new Intent(home, SiOrderActivity.class);
        intent.putExtra("id", receiptId);
        return Robolectric.buildActivity(SiOrderActivity.class, intent).setup().get();
    }

    @Test
    public void aPharmacyReceiptShowsStoreItemsAndBalances() {
        SiOrderActivity order = openReceipt("R60001");
        final RecyclerView view = (RecyclerView) order.findViewById(R.id.swipe_target);
        // Five rows are expected; only positions 1 to 4 are checked below.
        waitFor("the receipt", () -> view.getAdapter().getItemCount() == 5);

        List<String> rows = rows(view);
        assertTrue(rows.get(1), rows.get(1).contains("康宁大药房"));
        // The sale time is expected three days back at a fixed time of day.
        assertTrue(rows.get(1), rows.get(1).contains(daysAgo(3, "yyyy-MM-dd") + " 09:30:00"));
        assertTrue(rows.get(1), rows.get(1).contains("XS202400001"));
        // The row text is the assertion message, so a failure shows what the row held.
        assertTrue(rows.get(2), rows.get(2).contains("阿莫西林胶囊") && rows.get(2).contains("x2")
                && rows.get(2).contains("¥31.00"));
        assertTrue(rows.get(3), rows.get(3).contains("板蓝根颗粒") && rows.get(3).contains("x1"));
        // The last row carries three amounts, each checked by substring.
        assertTrue(rows.get(4), rows.get(4).contains("¥43.50") && rows.get(4).contains("¥1562.10")
                && rows.get(4).contains("¥1523.60"));
    }

    @Test
    public void anUnknownReceiptShowsTheServersMessage() {
        SiOrderActivity order = openReceipt("R69999");
        waitFor("the refusal", () -> "清单不存在".equals(ShadowToast.getTextOfLatestToast()));
        // After the refusal the adapter holds no rows.
        assertEquals(0, ((RecyclerView) order.findViewById(R.id.swipe_target)).getAdapter().getItemCount());
    }
}
