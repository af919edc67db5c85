/*
 * Robolectric tests of the enterprise services for an authorised user, run against a stub server
 * after logging in. Screens are either built directly or taken from the intents their parents
 * start, then driven by clicks and typed text. Helpers read texts from views and list rows, and
 * stub records show what the server saved. Async loads are awaited with waitFor on visible text or
 * stub state.
 */
package com.neusoft.gopayyt.enterprise;

import static com.neusoft.gopayyt.AppTestSupport.startNext;
import static com.neusoft.gopayyt.AppTestSupport.visibleTexts;
import static com.neusoft.gopayyt.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.neusoft.gopayyt.AppTestSupport;
import com.neusoft.gopayyt.R;
import com.neusoft.gopayyt.base.utils.JsonUtil;
import com.neusoft.gopayyt.core.ui.view.pull2fresh.PullToRefreshListView;
import com.neusoft.gopayyt.function.account.data.SITypeEntity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import server.StubServer;

/** Enterprise services of a user authorised for companies. */
@RunWith(RobolectricTestRunner.class)
public class EnterpriseTest {

    @Before
    public void setUp() {
        AppTestSupport.startServer();
        AppTestSupport.logIn();
    }

    /**
     * Builds the entry screen directly and waits until a company name appears, which happens only
     * after loading.
     */
    private static EntEntryActivity openEntry() {
        // As MainActivity's enterprise entry starts it.
        final EntEntryActivity entry = Robolectric.buildActivity(EntEntryActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), EntEntryActivity.class)).setup().get();
        waitFor("the companies", () -> text(entry, R.id.textViewEntName).length() > 0);
        return entry;
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /**
     * The pull-to-refresh wrapper holds the real ListView, which also carries any header rows.
     */
    private static ListView list(Activity screen) {
        return ((PullToRefreshListView) screen.findViewById(R.id.entListView)).getRefreshableView();
    }

    /**
     * Renders every adapter position, header rows included, and collects their visible texts, so a
     * test can wait for a name whichever row it lands in.
     */
    private static List<String> rowTexts(Activity screen) {
        ListView list = list(screen);
        List<String> texts = new ArrayList<String>();
        ListAdapter adapter = list.getAdapter();
        // A null adapter gives an empty list rather than an error, so waitFor can poll before the
        // list is set.
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            texts.addAll(visibleTexts(adapter.getView(i, null, list)));
        }
        return texts;
    }

    /**
     * Counts the company authorisations the stub holds for the logged-in user.
     */
    private static int auths() {
        return StubServer.state().where("companyAuths", "_owner", AppTestSupport.UID).size();
    }

    @Test
    public void entryShowsTheFirstCompanyAndAnotherCanBeChosen() {
        EntEntryActivity entry = openEntry();
        assertEquals("盘锦油田建设有限公司", text(entry, R.id.textViewEntName));

        entry.findViewById(R.id.layoutEntName).performClick();
        // peek keeps the request queued for startNext, and its intent is kept so the picker's
        // result can be delivered later.
        Intent pick = shadowOf(entry).peekNextStartedActivityForResult().intent;
        EntSelectActivity select = startNext(entry, EntSelectActivity.class);
        ListView list = list(select);
        // The position skips header rows and picks the second company; clicking it finishes the
        // picker with that choice.
        list.getAdapter().getView(list.getHeaderViewsCount() + 1, null, list).performClick();
        assertTrue(select.isFinishing());
        // The result is passed back by hand from the finished picker to the entry screen.
        shadowOf(entry).receiveResult(pick, shadowOf(select).getResultCode(), shadowOf(select).getResultIntent());
        assertEquals("辽河石油装备有限公司", text(entry, R.id.textViewEntName));
    }

    @Test
    public void pickerOpenedBeforeTheCompaniesArriveSaysSoAndGoesBack() {
        // As EntEntryActivity starts it when its company row is tapped before the list has come:
        // the current company and the list are both null.
        Intent pick = new Intent(RuntimeEnvironment.getApplication(), EntSelectActivity.class)
                .putExtra("CompanyAuthInfoEntity", (Serializable) null)
                .putExtra("EntList", (Serializable) null);
        // Built directly with both extras null to mimic an early tap; the picker must toast,
        // finish and return RESULT_CANCELED.
        EntSelectActivity select = Robolectric.buildActivity(EntSelectActivity.class, pick).setup().get();
        assertEquals("获取单位列表失败，请稍后再试", ShadowToast.getTextOfLatestToast());
        assertTrue(select.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(select).getResultCode());
    }

    @Test
    public void assessmentShowsTheCheckedAmountAndApplyIsTakenOnce() {
        EntEntryActivity entry = openEntry();
        entry.findViewById(R.id.layoutQuerySheet).performClick();
        final EntCheckApplyActivity checkApply = startNext(entry, EntCheckApplyActivity.class);

        // The assessment screen starts only after its data arrives, so the test waits for the
        // start first.
        checkApply.findViewById(R.id.layoutQueryCheck).performClick();
        waitFor("the assessment", () -> shadowOf(checkApply).peekNextStartedActivity() != null);
        EntQueryCheckActivity check = startNext(checkApply, EntQueryCheckActivity.class);
        assertEquals("91211100001", text(check, R.id.textViewEntCode));
        // The sentence is put together from the stub's amount and dates for company 91211100001.
        assertEquals("2024年05月申报应缴费12860.00元，于2024年05月10日完成核定，于2024年05月20日完成划转。",
                text(check, R.id.textViewCheck));

        // The first confirmed application sets _applied on the stub's company record; a second
        // confirmed application is refused with a dialog message.
        checkApply.findViewById(R.id.layoutQueryApply).performClick();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        waitFor("the application", () -> StubServer.state().find("companies", "companyCode", "91211100001")
                .path("_applied").asBoolean());
        checkApply.findViewById(R.id.layoutQueryApply).performClick();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        waitFor("the refusal", () -> visibleTexts(ShadowDialog.getLatestDialog().getWindow().getDecorView())
                .contains("已申请，请勿重复申请"));
    }

    @Test
    public void arrearsAndBasicInfoOfTheCompany() {
        EntEntryActivity entry = openEntry();
        entry.findViewById(R.id.layoutQueryBill).performClick();
        final EntQueryBillActivity bill = startNext(entry, EntQueryBillActivity.class);
        // Both screens load asynchronously, so each one waits for its text before comparing.
        waitFor("the arrears", () -> text(bill, R.id.textViewResult).length() > 0);
        assertEquals("欠费", text(bill, R.id.textViewResult));

        entry.findViewById(R.id.layoutQueryInfo).performClick();
        final EntQueryInfoActivity info = startNext(entry, EntQueryInfoActivity.class);
        waitFor("the basic info", () -> text(info, R.id.textViewTex).length() > 0);
        assertEquals("91211100MA0001234X", text(info, R.id.textViewTex));
        assertEquals("13800000001", text(info, R.id.textViewPhone));
    }

    @Test
    public void authorisedCompaniesCanBeDeletedAndAddedWithAnSmsCode() throws Exception {
        final EntListActivity companies = Robolectric.buildActivity(EntListActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), EntListActivity.class)).setup().get();
        waitFor("the companies", () -> rowTexts(companies).contains("辽河石油装备有限公司"));

        ListView list = list(companies);
        // Deletes the company in the second data row after confirming, and the test waits until
        // one authorisation is left.
        list.getAdapter().getView(list.getHeaderViewsCount() + 1, null, list).findViewById(R.id.imageViewDel).performClick();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        waitFor("the deletion", () -> auths() == 1);

        companies.getSupportActionBar().getCustomView().findViewById(R.id.imageViewAdd).performClick();
        final EntAuthActivity add = startNext(companies, EntAuthActivity.class);
        ((EditText) add.findViewById(R.id.editTextCompanyCode)).setText("91211100003");
        // The SI type picker is not run; its result is fed straight back as if code 211199 had
        // been chosen.
        add.findViewById(R.id.layoutSiType).performClick();
        Intent pick = shadowOf(add).getNextStartedActivityForResult().intent;
        SITypeEntity siType = JsonUtil.decode("{\"code\":\"211199\",\"name\":\"油田职工\"}", SITypeEntity.class);
        shadowOf(add).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("SITypeEntity", siType));
        // The company name is looked up after the code and SI type are set, so the test waits for
        // it.
        waitFor("the company name", () -> "兴隆台石化服务有限公司".equals(text(add, R.id.textViewCompanyName)));

        ((EditText) add.findViewById(R.id.editTextOperator)).setText("JB999");
        // An operator the stub does not tie to the company is refused, and the wait is for that
        // toast.
        add.findViewById(R.id.buttonGetCode).performClick();
        waitFor("the refusal", () -> "经办人与单位不符".equals(ShadowToast.getTextOfLatestToast()));

        ((EditText) add.findViewById(R.id.editTextOperator)).setText("JB003");
        add.findViewById(R.id.buttonGetCode).performClick();
        // The stub keeps the sent code under "company:" plus the company code, so the test can
        // read it and type it in.
        waitFor("the code", () -> StubServer.state().smsCode("company:91211100003") != null);
        ((EditText) add.findViewById(R.id.editTextSMS)).setText(StubServer.state().smsCode("company:91211100003"));
        add.findViewById(R.id.buttonSubmit).performClick();
        // A successful submit finishes with RESULT_OK and brings the count back to two.
        waitFor("the authorisation", add::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(add).getResultCode());
        assertEquals(2, auths());
    }
}
