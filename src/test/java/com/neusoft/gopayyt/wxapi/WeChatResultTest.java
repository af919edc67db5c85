/*
 * Runs Robolectric tests of WXEntryActivity and WXPayEntryActivity with no WeChat app present. A
 * login goes from the home screen's Mine tab to LoginActivity, a hand-built SendAuth.Resp is
 * handed to WXEntryActivity.onResp, and the intent that starts is delivered back to the open login
 * screen with ActivityController.newIntent. StubServer hands out the WeChat codes, and LoginModel
 * is read to see whether a login took hold. The helpers openLogin, weChatReplies and
 * weChatLogInAndOut build on one another, and the tests rely on static state such as
 * LoginActivity.wxApi, LoginModel and PayManager.
 */
package com.neusoft.gopayyt.wxapi;

import static com.neusoft.gopayyt.AppTestSupport.startNext;
import static com.neusoft.gopayyt.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.widget.EditText;
import android.widget.ListView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.neusoft.gopayyt.AppTestSupport;
import com.neusoft.gopayyt.R;
import com.neusoft.gopayyt.account.LoginActivity;
import com.neusoft.gopayyt.base.utils.StringUtil;
import com.neusoft.gopayyt.function.account.LoginModel;
import com.neusoft.gopayyt.home.HomeActivity;
import com.neusoft.gopayyt.payment.utils.PayManager;
import com.neusoft.gopayyt.settings.SettingsActivity;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import server.StubServer;

/** The WeChat result screens opened without the WeChat app behind them. */
@RunWith(RobolectricTestRunner.class)
public class WeChatResultTest {

    @Before
    public void setUp() {
        AppTestSupport.startServer();
        AppTestSupport.grantStartPermissions();
    }

    @Test
    public void theLoginResultScreenClosesCancelledWhenNoWeChatLoginIsUnderway() {
        // wxApi is static, so it is cleared here so that the entry screen sees no WeChat login
        // underway, whatever an earlier test left in it.
        LoginActivity.wxApi = null;
        WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class).setup().get();
        assertTrue(entry.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(entry).getResultCode());
    }

    @Test
    public void theLoginResultScreenClosesCancelledOnAnIntentThatDidNotComeFromWeChat() {
        // The login screen, opened from the Mine tab's login button, makes the WeChat API.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        ((TabLayout) home.findViewById(R.id.tabLayout)).getTabAt(3).select();
        // Runs the work the tab selection posted to the main looper, so the Mine tab's login
        // button is clicked only after that work.
        shadowOf(Looper.getMainLooper()).idle();
        home.findViewById(R.id.buttonLogin).performClick();
        startNext(home, LoginActivity.class);
        // This sets the case apart from the previous test: a WeChat API object now exists, so the
        // cancel below comes from the intent alone.
        assertNotNull(LoginActivity.wxApi);

        // A bare Intent carries none of the WeChat SDK's extras, so the screen must cancel and
        // start no further activity.
        WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class, new Intent()).setup().get();
        assertTrue(entry.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(entry).getResultCode());
        assertNull(shadowOf(entry).getNextStartedActivity());
    }

    /** Opens the login screen from the Mine tab's login button, as the user does. */
    private static ActivityController<LoginActivity> openLogin() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        ((TabLayout) home.findViewById(R.id.tabLayout)).getTabAt(3).select();
        shadowOf(Looper.getMainLooper()).idle();
        home.findViewById(R.id.buttonLogin).performClick();
        // Takes the intent home fired and reuses it to build the login screen, so any extras home
        // put on it reach LoginActivity.
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        // The controller, not the activity, is returned so weChatReplies can later deliver a new
        // intent to this same instance.
        return Robolectric.buildActivity(LoginActivity.class, next).setup();
    }

    /**
     * WeChat answers the login request with the given code: WXEntryActivity passes it on by the
     * login result action, which the system delivers, by the manifest's launch mode, to the login
     * screen already open (onNewIntent).
     */
    private static void weChatReplies(ActivityController<LoginActivity> login, String code) {
        // Taps the WeChat entry first, so the reply below answers a request the login screen
        // itself made.
        login.get().findViewById(R.id.textViewWechat).performClick();
        WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class, new Intent()).setup().get();
        SendAuth.Resp resp = new SendAuth.Resp();
        // 0 is the WeChat SDK's success code (BaseResp.ErrCode.ERR_OK).
        resp.errCode = 0;
        resp.code = code;
        entry.onResp(resp);
        Intent reply = shadowOf(entry).getNextStartedActivity();
        // Resolving the reply against the manifest checks where it goes and that LoginActivity is
        // singleTask, the launch mode under which the system hands such an intent to the running
        // instance; that is why newIntent below is used instead of building a new activity.
        ActivityInfo target = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(reply, 0).activityInfo;
        assertEquals(LoginActivity.class.getName(), target.name);
        assertEquals(ActivityInfo.LAUNCH_SINGLE_TASK, target.launchMode);
        login.newIntent(reply);
    }

    @Test
    public void aWeChatCodeFromTheStandInLogsItsAccountIn() {
        ActivityController<LoginActivity> login = openLogin();
        // The code is requested from StubServer for AppTestSupport.UID, so a successful login must
        // end with that user's public id.
        weChatReplies(login, StubServer.state().weChatCode(AppTestSupport.UID));
        waitFor("the WeChat login", LoginModel::hasLogin);
        assertEquals(AppTestSupport.UID, LoginModel.readLoginAuthDTO().getPublicid());
        assertTrue(login.get().isFinishing());
    }

    /** Logs in with WeChat from the Mine tab, then out again from the settings screen. */
    private static void weChatLogInAndOut() {
        weChatReplies(openLogin(), StubServer.state().weChatCode(AppTestSupport.UID));
        waitFor("the WeChat login", LoginModel::hasLogin);
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        settings.findViewById(R.id.buttonLogout).performClick();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        assertFalse(LoginModel.hasLogin());
    }

    @Test
    public void afterAWeChatLoginAndLogoutThePasswordLoginWorks() {
        weChatLogInAndOut();
        final LoginActivity login = openLogin().get();
        ((EditText) login.findViewById(R.id.autoCompleteTextViewAcc)).setText(AppTestSupport.ACCOUNT);
        ((EditText) login.findViewById(R.id.editTextPwd)).setText(AppTestSupport.PASSWORD);
        login.findViewById(R.id.buttonLogin).performClick();
        waitFor("the password login", login::isFinishing);
        assertTrue(LoginModel.hasLogin());
    }

    @Test
    public void theAccountsSavedBeforeAWeChatLoginStayApart() {
        // Two accounts logged in on this phone before, 张伟's last.
        LoginModel.Instance(RuntimeEnvironment.getApplication()).saveHistory("211102199007083021");
        // Saved second, ACCOUNT is the newest entry, so the history below lists it first and the
        // other id second.
        LoginModel.Instance(RuntimeEnvironment.getApplication()).saveHistory(AppTestSupport.ACCOUNT);
        weChatLogInAndOut();
        ListView history = (ListView) openLogin().get().findViewById(R.id.listViewHistory);
        // Exactly two entries: the WeChat login and logout in between add none and reorder none.
        // Items are shown masked, so the expected values go through StringUtil.getMaskedIdNo too.
        assertEquals(2, history.getAdapter().getCount());
        assertEquals(StringUtil.getMaskedIdNo(AppTestSupport.ACCOUNT), history.getAdapter().getItem(0));
        assertEquals(StringUtil.getMaskedIdNo("211102199007083021"), history.getAdapter().getItem(1));
    }

    @Test
    public void aCodeTheStandInDidNotGiveIsRefused() {
        String code = StubServer.state().weChatCode(AppTestSupport.UID);
        ActivityController<LoginActivity> login = openLogin();
        // Appending x gives a code StubServer never issued for UID.
        weChatReplies(login, code + "x");
        // Waits for any toast at all, then checks that it is the refusal text and that no login
        // was recorded.
        waitFor("the refusal", () -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("微信授权已失效，请重新登录", ShadowToast.getTextOfLatestToast());
        assertFalse(LoginModel.hasLogin());
    }

    @Test
    public void thePayResultScreenLeftWithBackReportsNoPaymentWhenNoneIsPending() {
        // Clears any payment PayManager may hold, so backing out of the pay screen finds none
        // pending and getAgent stays null.
        PayManager.cancel();
        WXPayEntryActivity pay = Robolectric.buildActivity(WXPayEntryActivity.class).setup().get();
        pay.onBackPressed();
        assertTrue(pay.isFinishing());
        assertNull(PayManager.getAgent());
    }
}
