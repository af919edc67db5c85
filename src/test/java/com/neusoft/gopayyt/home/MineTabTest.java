/*
 * Robolectric tests for the home screen's fourth tab, run against the stub server. Signed out, the
 * tab offers a login button; signed in, it shows the user's nickname, account and insurance type
 * once they arrive. The card-info query looks up a person by ID number. Feedback written through
 * FeedbackActivity is checked against the rows the stub server keeps in its feedbacks table,
 * including the length limit. The helpers chain together: startHome builds the screen, mineTab
 * selects the tab and drains the main looper, openFeedback clicks the row and takes the started
 * activity, and write fills both fields and submits.
 */
package com.neusoft.gopayyt.home;

import static com.neusoft.gopayyt.AppTestSupport.startNext;
import static com.neusoft.gopayyt.AppTestSupport.visibleTexts;
import static com.neusoft.gopayyt.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.fasterxml.jackson.databind.node.ObjectNode;
import com.neusoft.gopayyt.AppTestSupport;
import com.neusoft.gopayyt.R;
import com.neusoft.gopayyt.aboutus.FeedbackActivity;
import com.neusoft.gopayyt.insurance.InsurancePwdEntryActivity;
import com.neusoft.gopayyt.siquery.SiBaseQueryActivity;
import com.neusoft.gopayyt.tel.TelServiceActivity;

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

/** The Mine tab signed out and signed in, and feedback sent from it. */
@RunWith(RobolectricTestRunner.class)
public class MineTabTest {

    /**
     * Runs before every test. The feedback tests expect exactly one row after a single submit, so
     * they rely on the server state holding no feedback when each test starts.
     */
    @Before
    public void setUp() {
        AppTestSupport.startServer();
        AppTestSupport.grantStartPermissions();
    }

    /**
     * setup() takes the activity through create, start and resume. No login step is taken, so the
     * screen it returns is the signed-out one.
     */
    private static HomeActivity startHome() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class);
        return Robolectric.buildActivity(HomeActivity.class, intent).setup().get();
    }

    private static View mineTab(HomeActivity home) {
        ((TabLayout) home.findViewById(R.id.tabLayout)).getTabAt(3).select();
        // Idling the main looper runs whatever selecting tab 3 queued, so the tab's views exist
        // before any caller looks them up.
        shadowOf(Looper.getMainLooper()).idle();
        // The root of the window holding the name row is returned, though the callers here ignore
        // it and look views up on the activity.
        return home.findViewById(R.id.layoutNameAndScore).getRootView();
    }

    private static FeedbackActivity openFeedback(HomeActivity home) {
        mineTab(home);
        home.findViewById(R.id.layoutFeedback).performClick();
        // The row click only asks for the next activity; startNext is what turns that request into
        // a running FeedbackActivity.
        return startNext(home, FeedbackActivity.class);
    }

    private static void write(FeedbackActivity feedback, String content, String contact) {
        ((EditText) feedback.findViewById(R.id.editTextContent)).setText(content);
        ((EditText) feedback.findViewById(R.id.editTextContacts)).setText(contact);
        // Validation happens on this click. The empty-content and too-long cases read their toast
        // straight after it, without waiting.
        feedback.findViewById(R.id.buttonSubmit).performClick();
    }

    private static List<ObjectNode> feedbacks() {
        // Both filter arguments are null. The tests treat the result as every feedback the server
        // has stored.
        return StubServer.state().where("feedbacks", null, null);
    }

    @Test
    public void signedOutTheMineTabOffersLoginAndSignedInItShowsTheUser() {
        HomeActivity home = startHome();
        mineTab(home);
        assertEquals(View.VISIBLE, home.findViewById(R.id.buttonLogin).getVisibility());
        assertEquals(View.GONE, home.findViewById(R.id.layoutUserInfo).getVisibility());
        // Signed out, the name field carries the login prompt instead of a name, and the user-info
        // block is removed from layout.
        assertEquals("您还未登录，请登录", ((TextView) home.findViewById(R.id.textViewName)).getText().toString());

        AppTestSupport.forgetLogin();
        // The signed-in checks use the HomeActivity that logIn returns, not the signed-out one
        // built above, and start from a cleared login.
        final HomeActivity signedIn = AppTestSupport.logIn();
        mineTab(signedIn);
        final TextView nickName = (TextView) signedIn.findViewById(R.id.textViewNickName);
        // The nickname comes back from the server some time after the tab is shown, so the test
        // waits for it before checking the other views.
        waitFor("the user's name", () -> "张伟".equals(nickName.getText().toString()));
        assertEquals(View.GONE, signedIn.findViewById(R.id.buttonLogin).getVisibility());
        assertEquals(View.GONE, signedIn.findViewById(R.id.textViewName).getVisibility());
        String account = ((TextView) signedIn.findViewById(R.id.textViewUserName)).getText().toString();
        // The shown account must be non-empty yet differ from the raw ACCOUNT the test logged in
        // with. The value doubles as the failure message.
        assertTrue(account, account.length() > 0 && !account.equals(AppTestSupport.ACCOUNT));
        assertEquals("油田职工", ((TextView) signedIn.findViewById(R.id.textViewSiType)).getText().toString());
    }

    @Test
    public void theCardInfoQueryShowsThePersonOfAnIdNumberAndNoRecordForAnUnknownOne() {
        HomeActivity home = AppTestSupport.logIn();
        mineTab(home);
        home.findViewById(R.id.layoutBaseQuery).performClick();
        final SiBaseQueryActivity query = startNext(home, SiBaseQueryActivity.class);
        ((EditText) query.findViewById(R.id.textViewSearch)).setText(AppTestSupport.ACCOUNT);
        // frameLayout acts as the search button for the ID typed into textViewSearch.
        query.findViewById(R.id.frameLayout).performClick();
        waitFor("the card info", () -> "张伟".contentEquals(((TextView) query.findViewById(R.id.textViewName)).getText()));
        assertEquals("6222****0001", ((TextView) query.findViewById(R.id.textViewBankNo)).getText().toString());

        ((EditText) query.findViewById(R.id.textViewSearch)).setText("211102199901010000");
        query.findViewById(R.id.frameLayout).performClick();
        waitFor("no record", () -> "查无记录".equals(ShadowToast.getTextOfLatestToast()));
        // After the unknown ID, the name field is empty again rather than still showing the person
        // found by the first search.
        assertEquals("", ((TextView) query.findViewById(R.id.textViewName)).getText().toString());
    }

    @Test
    public void feedbackSignedOutIsKeptByTheServerWithoutAnAccount() {
        FeedbackActivity feedback = openFeedback(startHome());
        write(feedback, "挂号页面能否增加按科室筛选", "13900000000");

        waitFor("the feedback kept", () -> feedbacks().size() == 1);
        ObjectNode kept = feedbacks().get(0);
        assertEquals("挂号页面能否增加按科室筛选", kept.path("content").asText());
        assertEquals("13900000000", kept.path("phone").asText());
        // path() returns a missing node for an absent field, and isNull() is false for that node.
        // This check therefore needs uid to be present and set to JSON null.
        assertTrue(kept.path("uid").isNull());
        // The thank-you dialog is awaited only after the row is stored, so it follows a successful
        // submit.
        waitFor("the thank-you dialog", () -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void feedbackSignedInIsKeptWithTheAccount() {
        FeedbackActivity feedback = openFeedback(AppTestSupport.logIn());
        // An empty contact is accepted; only the content is required.
        write(feedback, "希望增加夜间门诊信息", "");
        waitFor("the feedback kept", () -> feedbacks().size() == 1);
        assertEquals(AppTestSupport.UID, feedbacks().get(0).path("uid").asText());
    }

    @Test
    public void feedbackMustHaveContentOfAtMost400Units() {
        FeedbackActivity feedback = openFeedback(startHome());
        // Content of spaces only is refused the same way as empty content.
        write(feedback, "  ", "");
        assertEquals("请输入反馈内容", ShadowToast.getTextOfLatestToast());

        // A Chinese character counts 2: 201 of them are 402, one character too many.
        StringBuilder tooLong = new StringBuilder();
        for (int i = 0; i < 201; i++) {
            tooLong.append('好');
        }
        write(feedback, tooLong.toString(), "");
        assertEquals("反馈内容过长，请删减1个汉字", ShadowToast.getTextOfLatestToast());
        // Draining the looper lets any request the refused submit might have queued run, so the
        // empty table proves nothing was sent.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(feedbacks().isEmpty());

        // 200 characters make 400 units, exactly the limit, so this submit is accepted and stored.
        write(feedback, tooLong.substring(1), "");
        waitFor("the feedback kept", () -> feedbacks().size() == 1);
    }

    @Test
    public void cardPasswordAndPhoneRowsOpenTheirScreens() {
        HomeActivity home = AppTestSupport.logIn();
        mineTab(home);
        home.findViewById(R.id.layoutTel).performClick();
        // The phone row opens its screen at once. The password row's screen is only asked for
        // later, hence the wait.
        startNext(home, TelServiceActivity.class);
        home.findViewById(R.id.layoutSiPwd).performClick();
        // peekNextStartedActivity leaves the request in place, so startNext can still take it on
        // the next line.
        waitFor("the card password screen", () -> shadowOf(home).peekNextStartedActivity() != null);
        startNext(home, InsurancePwdEntryActivity.class);
    }
}
