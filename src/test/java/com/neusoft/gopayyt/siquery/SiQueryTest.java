/*
 * Covers the insurance query screens reached from SiQueryActivity and the flow for reporting a
 * card lost. setUp logs in, opens the hub through the home screen's function with code "40", and
 * waits until the hub shows the person's name, so each test starts from a loaded hub. The list
 * tests count adapter items that are not null and read the texts of the first such row. The
 * card-loss test reads the code the check screen shows and checks the person record that
 * StubServer holds.
 */
package com.neusoft.gopayyt.siquery;

import static com.neusoft.gopayyt.AppTestSupport.startNext;
import static com.neusoft.gopayyt.AppTestSupport.visibleTexts;
import static com.neusoft.gopayyt.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.neusoft.gopayyt.AppTestSupport;
import com.neusoft.gopayyt.R;
import com.neusoft.gopayyt.core.ui.view.pull2fresh.PullToRefreshListView;
import com.neusoft.gopayyt.home.HomeActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import server.StubServer;

/** Insurance queries (menu code "40") and reporting a social-security card lost. */
@RunWith(RobolectricTestRunner.class)
public class SiQueryTest {

    private HomeActivity home;
    private SiQueryActivity hub;

    @Before
    public void setUp() {
        AppTestSupport.startServer();
        home = AppTestSupport.logIn();
        home.executeFunc("1", "40", "社保查询");
        hub = startNext(home, SiQueryActivity.class);
        // The hub fills in the name after loading, so the wait lasts until that text appears.
        waitFor("the person", () -> "张伟".contentEquals(((TextView) hub.findViewById(R.id.textViewName)).getText()));
    }

    /**
     * Counts the positions whose adapter item is not null; a header added without data returns
     * null here and is skipped.
     */
    private static int itemCount(ListView list) {
        ListAdapter a = list.getAdapter();
        int n = 0;
        // A null adapter counts as zero, so the waits below can poll before the list has an
        // adapter.
        for (int i = 0; a != null && i < a.getCount(); i++) {
            if (a.getItem(i) != null) {
                n++;
            }
        }
        return n;
    }

    private static String text(android.app.Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void theBalanceShowsTheAccountAndChronicDiseases() {
        hub.findViewById(R.id.layoutBalance).performClick();
        final SiBalanceActivity balance = startNext(hub, SiBalanceActivity.class);
        // The balance text is filled after loading, so the wait lasts until it holds the amount.
        waitFor("the balance", () -> text(balance, R.id.textViewPersonYe).contains("1523.6"));
        assertEquals("高血压|糖尿病", text(balance, R.id.textViewMb));
        // For this person the layoutGwymzLj section is hidden.
        assertEquals(View.GONE, balance.findViewById(R.id.layoutGwymzLj).getVisibility());
    }

    @Test
    public void expensesOfTheLastThreeMonthsAreListed() {
        hub.findViewById(R.id.layoutExpenses).performClick();
        SiExpensesActivity expenses = startNext(hub, SiExpensesActivity.class);
        final ListView list = ((PullToRefreshListView) expenses.findViewById(R.id.listViewResult)).getRefreshableView();
        // The count settles at one row, the single visit inside the default period.
        waitFor("the expenses", () -> itemCount(list) == 1);
        // Only the visit 20 days ago falls in the default period; the one 150 days ago does not.
        assertTrue(visibleTexts(list.getAdapter().getView(firstItem(list), null, list)).contains("市第一人民医院"));
    }

    /**
     * Returns the first position with a non-null item, or -1 if none; callers use it only after
     * itemCount has shown that one exists.
     */
    private static int firstItem(ListView list) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (list.getAdapter().getItem(i) != null) {
                return i;
            }
        }
        return -1;
    }

    @Test
    public void receiptsAndContributionsAreListed() {
        hub.findViewById(R.id.layoutReceipts).performClick();
        SiReceiptsActivity receipts = startNext(hub, SiReceiptsActivity.class);
        final ListView in = ((PullToRefreshListView) receipts.findViewById(R.id.listViewResult)).getRefreshableView();
        waitFor("the receipts", () -> itemCount(in) == 1);
        assertTrue(visibleTexts(in.getAdapter().getView(firstItem(in), null, in)).contains("单位缴费划入"));

        // The hub is still the activity the click goes to, so the second screen starts from it
        // just like the first.
        hub.findViewById(R.id.layoutPaycost).performClick();
        SiPaycostActivity paid = startNext(hub, SiPaycostActivity.class);
        final ListView pay = ((PullToRefreshListView) paid.findViewById(R.id.listViewResult)).getRefreshableView();
        waitFor("the contributions", () -> itemCount(pay) == 1);
        assertTrue(visibleTexts(pay.getAdapter().getView(firstItem(pay), null, pay)).contains("油田公司"));
    }

    @Test
    public void flexibleEmploymentShowsWhatIsOwedAndRefusesAnInvertedDateRange() {
        hub.findViewById(R.id.layoutFlexible).performClick();
        final SiFlexibleActivity flexible = startNext(hub, SiFlexibleActivity.class);
        // The screen shows the amount owed in a popup by itself, and that popup is dismissed
        // before the list is read.
        waitFor("the amount owed", () -> latestPopup() != null && latestPopup().isShowing());
        // The texts are joined into one string, so the substring check covers every text in the
        // popup.
        assertTrue(visibleTexts(latestPopup().getContentView()).toString().contains("312"));
        latestPopup().getContentView().findViewById(R.id.buttonOkay).performClick();
        final ListView list = ((PullToRefreshListView) flexible.findViewById(R.id.listViewResult)).getRefreshableView();
        waitFor("the items", () -> itemCount(list) == 1);

        // Custom period (the last drop-down item) whose start is after its end.
        flexible.findViewById(R.id.textViewSearch).performClick();
        // The drop-down popup's content view is itself the list of periods.
        ListView drop = (ListView) latestPopup().getContentView();
        // The custom period is the last adapter position.
        int custom = drop.getAdapter().getCount() - 1;
        drop.performItemClick(drop.getAdapter().getView(custom, null, drop), custom, custom);
        // Choosing the custom period opens the date dialog, which is then the latest dialog.
        Dialog dates = ShadowDialog.getLatestDialog();
        ((DatePicker) dates.findViewById(R.id.datePicker1)).updateDate(2020, 5, 1);
        ((DatePicker) dates.findViewById(R.id.datePicker2)).updateDate(2020, 0, 1);
        // The label is saved before confirming, to show afterwards that the refused range left it
        // unchanged.
        String label = text(flexible, R.id.textViewSearch);
        dates.findViewById(R.id.buttonMenuOkay).performClick();
        // DatePicker months count from zero, so the start falls five months after the end, and the
        // range is refused.
        assertEquals("开始日期不能晚于结束日期", ShadowToast.getTextOfLatestToast());
        assertEquals(label, text(flexible, R.id.textViewSearch));
    }

    private static PopupWindow latestPopup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    @Test
    public void aCardIsReportedLostWithTheShownCode() {
        // The screen is built straight from an intent with no extras.
        SiLossInfoActivity info = Robolectric.buildActivity(SiLossInfoActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), SiLossInfoActivity.class)).setup().get();
        waitFor("the card", () -> "SC00020001".equals(text(info, R.id.textViewCardNo)));
        info.findViewById(R.id.buttonSubmit).performClick();
        SiLossCheckActivity check = startNext(info, SiLossCheckActivity.class);

        // The check screen shows the code it expects, and the first attempt types a code that
        // differs from it.
        String code = text(check, R.id.textViewVerify);
        EditText input = (EditText) check.findViewById(R.id.editTextCode);
        // A shown "0000" gets "1111" and any other code gets "0000", so the input never matches
        // the shown code.
        input.setText(code.equals("0000") ? "1111" : "0000");
        check.findViewById(R.id.buttonSubmit).performClick();
        assertEquals(check.getString(R.string.error_account_error_verify), ShadowToast.getTextOfLatestToast());
        // path returns a missing node for an absent field, and its asBoolean is false; a wrong
        // code leaves the flag unset.
        assertFalse(StubServer.state().find("persons", "id", "20001").path("_cardLost").asBoolean());

        input.setText(code);
        check.findViewById(R.id.buttonSubmit).performClick();
        // After the correct code is entered, the flag on the server record becomes true.
        waitFor("the loss", () -> StubServer.state().find("persons", "id", "20001").path("_cardLost").asBoolean());
    }
}
