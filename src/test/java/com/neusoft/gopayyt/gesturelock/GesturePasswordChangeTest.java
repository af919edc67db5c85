/*
 * Drives the account settings page's gesture lock rows through Robolectric against the local
 * StubServer, with a user already logged in by setUp. Each flow switches or taps a row on
 * AccountSettingActivity and follows the activity it starts for a result: VerifyPwdActivity with
 * request code 10 to turn the gesture on or 11 to reset it, GestureSetupActivity with 12. The test
 * builds each started activity from the captured intent and hands its result back with
 * returnResult, which lets the page go on to its next step. Patterns are drawn with
 * GestureLoginTest.draw, and savedGesture reads what the server stored for the account, so dots 1,
 * 5, 9, 6 come back as "1596". Tests that need an existing pattern call setPattern before
 * openSettings, because the page reads its switch state only when it is built.
 */
package com.neusoft.gopayyt.gesturelock;

import static com.neusoft.gopayyt.AppTestSupport.ACCOUNT;
import static com.neusoft.gopayyt.AppTestSupport.PASSWORD;
import static com.neusoft.gopayyt.AppTestSupport.waitFor;
import static com.neusoft.gopayyt.gesturelock.GestureLoginTest.draw;
import static com.neusoft.gopayyt.gesturelock.GestureLoginTest.gestureView;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.fasterxml.jackson.databind.JsonNode;
import com.neusoft.gopayyt.AppTestSupport;
import com.neusoft.gopayyt.R;
import com.neusoft.gopayyt.account.AccountSettingActivity;
import com.neusoft.gopayyt.account.LoginActivity;
import com.neusoft.gopayyt.function.account.LoginManager;
import com.neusoft.gopayyt.function.account.LoginModel;
import com.neusoft.gopayyt.gesturelock.utils.GestureUtil;
import com.neusoft.gopayyt.gesturelock.view.GopayGestureView;
import com.neusoft.gopayyt.home.HomeActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import server.StubServer;

/** The gesture rows of the account settings page: turn on (after the password), change, reset, turn off. */
@RunWith(RobolectricTestRunner.class)
public class GesturePasswordChangeTest {

    /**
     * Checked only after turning the gesture off, so the test proves that neither this number nor
     * ACCOUNT is left in GestureUtil's history.
     */
    private static final String PHONE = "13800000001";

    /**
     * The logged-in HomeActivity. It serves as the context for every intent the tests build and as
     * the caller of startUnionLogin.
     */
    private HomeActivity home;

    @Before
    public void setUp() {
        // The server comes up first, then permissions, then the login. Every test relies on the
        // HomeActivity that the login returns.
        AppTestSupport.startServer();
        AppTestSupport.grantStartPermissions();
        home = AppTestSupport.logIn();
    }

    /** Opens the page as MineFragment does for a logged-in user. */
    private AccountSettingActivity openSettings() {
        // setup() runs create, start and resume, so the switch and the row visibility reflect the
        // pattern state at the moment of opening.
        return Robolectric.buildActivity(AccountSettingActivity.class,
                new Intent(home, AccountSettingActivity.class)).setup().get();
    }

    /** Follows the activity the page started for a result, checking the request code. */
    private static <T extends Activity> T followForResult(Activity from, Class<T> type, int requestCode) {
        // Takes the next activity queued as started for a result. Both the class name and the
        // request code must match, because the page chooses its follow-up step by that code.
        ShadowActivity.IntentForResult next = shadowOf(from).getNextStartedActivityForResult();
        assertEquals(type.getName(), next.intent.getComponent().getClassName());
        assertEquals(requestCode, next.requestCode);
        // Building from the captured intent keeps the extras the page put in it, such as the setup
        // screen's mode.
        return Robolectric.buildActivity(type, next.intent).setup().get();
    }

    /** Hands the finished activity's result back to the page that started it. */
    private static void returnResult(Activity to, Activity finished) {
        // Robolectric finds the request code by matching the finished activity's own intent
        // against the recorded start, then calls the page's onActivityResult.
        shadowOf(to).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(),
                shadowOf(finished).getResultIntent());
        // Runs whatever the page posted while handling the result, for example starting the next
        // screen, before the test looks for it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Only fills the field and clicks. The server check completes later, so callers wait on
     * isFinishing or on a toast.
     */
    private static void submitPassword(VerifyPwdActivity verify, String password) {
        ((EditText) verify.findViewById(R.id.editTextPwd)).setText(password);
        verify.findViewById(R.id.buttonSubmit).performClick();
    }

    private static String savedGesture() {
        // path never returns null. A missing field gives a node of size 0, so both "no field" and
        // "empty" produce null. Otherwise the first saved entry's text is returned.
        JsonNode saved = StubServer.state().accountByLogin(ACCOUNT).path("_gestures");
        return saved.size() == 0 ? null : saved.elements().next().asText();
    }

    /**
     * The prompt line whose text shows which step the setup screen is in: set, verify the old
     * pattern, or draw a new one.
     */
    private static String tip(Activity a) {
        return ((TextView) a.findViewById(R.id.textViewTip)).getText().toString();
    }

    /** Sets the pattern 1-2-3-6 as the setup screen does when the switch is turned on. */
    private void setPattern() {
        // The screen is started directly with gestureFlg 0, not from the settings page, so no
        // result has to be handed back.
        Intent intent = new Intent(home, GestureSetupActivity.class);
        intent.putExtra("gestureFlg", 0);
        GestureSetupActivity setup = Robolectric.buildActivity(GestureSetupActivity.class, intent).setup().get();
        GopayGestureView view = gestureView(setup.findViewById(R.id.gestureView));
        // Drawn twice, once to enter the pattern and once to confirm it. The server then holds
        // "1236".
        draw(view, 1, 2, 3, 6);
        draw(view, 1, 2, 3, 6);
        // Saving finishes asynchronously. The screen closing is the sign that the pattern is
        // stored.
        waitFor("the pattern to be saved", setup::isFinishing);
    }

    @Test
    public void turningTheSwitchOnAsksForTheLoginPasswordThenSetsThePattern() {
        AccountSettingActivity settings = openSettings();
        SwitchCompat gestureSwitch = (SwitchCompat) settings.findViewById(R.id.switchGesture);
        // Checking the switch does not turn the gesture on directly. The page first asks for the
        // login password with request code 10.
        gestureSwitch.setChecked(true);
        final VerifyPwdActivity verify = followForResult(settings, VerifyPwdActivity.class, 10);

        // An empty password is refused without waiting, so this check happens before any server
        // call.
        submitPassword(verify, "");
        assertEquals(verify.getString(R.string.error_account_no_pwd), ShadowToast.getTextOfLatestToast());
        // A wrong password goes to the server, so the test waits for the server's message. The
        // screen must stay open for another try.
        submitPassword(verify, "wrong999");
        waitFor("the refusal", () -> "密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(verify.isFinishing());

        // The right password closes the screen with RESULT_OK, which the page needs before it
        // opens the pattern setup with code 12.
        submitPassword(verify, PASSWORD);
        waitFor("the password check", verify::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(verify).getResultCode());
        returnResult(settings, verify);

        GestureSetupActivity setup = followForResult(settings, GestureSetupActivity.class, 12);
        // The setup prompt, not the verify prompt, appears because the account has no pattern yet.
        assertEquals(setup.getString(R.string.view_gesture_setup), tip(setup));
        GopayGestureView view = gestureView(setup.findViewById(R.id.gestureView));
        draw(view, 1, 5, 9, 6);
        draw(view, 1, 5, 9, 6);
        waitFor("the pattern to be saved", setup::isFinishing);
        assertEquals(setup.getString(R.string.activity_gesture_setup_success), ShadowToast.getTextOfLatestToast());
        returnResult(settings, setup);

        // Dots 1, 5, 9, 6 are stored as "1596". The switch stays on, both gesture rows appear, and
        // the account is recorded in the local history.
        assertEquals("1596", savedGesture());
        assertTrue(gestureSwitch.isChecked());
        assertEquals(View.VISIBLE, settings.findViewById(R.id.layoutGestureSettings).getVisibility());
        assertEquals(View.VISIBLE, settings.findViewById(R.id.layoutGestureReset).getVisibility());
        assertTrue(GestureUtil.containsInHistory(ACCOUNT));
    }

    @Test
    public void backingOutOfThePasswordCheckTurnsTheSwitchOffAgain() {
        AccountSettingActivity settings = openSettings();
        SwitchCompat gestureSwitch = (SwitchCompat) settings.findViewById(R.id.switchGesture);
        gestureSwitch.setChecked(true);
        VerifyPwdActivity verify = followForResult(settings, VerifyPwdActivity.class, 10);
        // Kept so the test can show that no new dialog, such as the turn-off confirmation, opens
        // when the page unchecks the switch.
        Dialog before = ShadowDialog.getLatestDialog();

        // Backing out finishes the screen without setting OK. The page treats that result as a
        // refusal.
        verify.onBackPressed();
        returnResult(settings, verify);

        // The page unchecks the switch itself and hides both gesture rows.
        assertFalse(gestureSwitch.isChecked());
        assertEquals(View.GONE, settings.findViewById(R.id.layoutGestureSettings).getVisibility());
        assertEquals(View.GONE, settings.findViewById(R.id.layoutGestureReset).getVisibility());
        // Unchecking it here is no request to turn the gesture off.
        assertTrue(ShadowDialog.getLatestDialog() == before);
        // No pattern reaches the server when the password step is abandoned.
        assertEquals(null, savedGesture());
    }

    @Test
    public void changingThePatternNeedsTheOldOneFirst() {
        // A pattern is stored before the page opens, so the switch starts checked.
        setPattern();
        AccountSettingActivity settings = openSettings();
        assertTrue(((SwitchCompat) settings.findViewById(R.id.switchGesture)).isChecked());

        // Clears earlier starts so the next assertion sees only the activity started by the row
        // click.
        shadowOf(settings).clearNextStartedActivities();
        // The change row uses a plain start, not one for a result.
        settings.findViewById(R.id.layoutGestureSettings).performClick();
        Intent next = shadowOf(settings).getNextStartedActivity();
        assertEquals(GestureSetupActivity.class.getName(), next.getComponent().getClassName());
        final GestureSetupActivity setup = Robolectric.buildActivity(GestureSetupActivity.class, next).setup().get();
        // With a pattern stored, the screen first asks for the old one.
        assertEquals(setup.getString(R.string.view_gesture_verify), tip(setup));
        GopayGestureView view = gestureView(setup.findViewById(R.id.gestureView));

        // 1-4-7-8 is not the stored 1-2-3-6, so the screen shows the failure prompt.
        draw(view, 1, 4, 7, 8);
        waitFor("the old pattern to be refused",
                () -> setup.getString(R.string.views_gesture_verify_failed).equals(tip(setup)));
        // Moves the main looper clock on by a second, so anything the screen scheduled after the
        // refusal runs before the next drawing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        // The stored pattern is accepted, and the prompt moves on to drawing a new one.
        draw(view, 1, 2, 3, 6);
        waitFor("the old pattern to be accepted",
                () -> setup.getString(R.string.views_gesture_draw_new).equals(tip(setup)));
        // The new pattern is drawn and confirmed, and saving it closes the screen.
        draw(view, 1, 4, 7, 8);
        draw(view, 1, 4, 7, 8);
        waitFor("the new pattern to be saved", setup::isFinishing);

        assertEquals(setup.getString(R.string.activity_gesture_modify_success), ShadowToast.getTextOfLatestToast());
        // The first saved entry on the server is now "1478" rather than "1236".
        assertEquals("1478", savedGesture());
    }

    @Test
    public void resettingAForgottenPatternNeedsTheLoginPasswordInstead() {
        setPattern();
        AccountSettingActivity settings = openSettings();

        // Reset asks for the login password, not the old pattern, using request code 11 so the
        // page can tell it apart from turning the switch on.
        settings.findViewById(R.id.layoutGestureReset).performClick();
        VerifyPwdActivity verify = followForResult(settings, VerifyPwdActivity.class, 11);
        submitPassword(verify, PASSWORD);
        waitFor("the password check", verify::isFinishing);
        returnResult(settings, verify);

        // After the password result, the page opens the setup screen with a plain start.
        Intent next = shadowOf(settings).getNextStartedActivity();
        assertEquals(GestureSetupActivity.class.getName(), next.getComponent().getClassName());
        GestureSetupActivity setup = Robolectric.buildActivity(GestureSetupActivity.class, next).setup().get();
        // The set prompt appears directly. The forgotten old pattern is never asked for.
        assertEquals(setup.getString(R.string.view_gesture_setup), tip(setup));
        GopayGestureView view = gestureView(setup.findViewById(R.id.gestureView));
        draw(view, 7, 8, 9, 6);
        draw(view, 7, 8, 9, 6);
        waitFor("the new pattern to be saved", setup::isFinishing);
        // Dots 7, 8, 9, 6 replace the pattern and are stored as "7896".
        assertEquals("7896", savedGesture());
    }

    @Test
    public void turningTheSwitchOffForgetsThePatternOnThisPhone() {
        setPattern();
        AccountSettingActivity settings = openSettings();

        ((SwitchCompat) settings.findViewById(R.id.switchGesture)).setChecked(false);
        // Unchecking a stored gesture opens a confirmation dialog, whose title identifies it.
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals(settings.getString(R.string.settings_gesture_onoff), dialog.getTitleView().getText().toString());
        // Confirming removes the pattern from the local history for both the account and the phone
        // number, and hides both rows.
        dialog.getActionButton(DialogAction.POSITIVE).performClick();

        assertFalse(GestureUtil.containsInHistory(ACCOUNT));
        assertFalse(GestureUtil.containsInHistory(PHONE));
        assertEquals(View.GONE, settings.findViewById(R.id.layoutGestureSettings).getVisibility());
        assertEquals(View.GONE, settings.findViewById(R.id.layoutGestureReset).getVisibility());

        // The next login asks for the password again.
        LoginModel.Instance(home).clearLoginInfo();
        // Clears earlier starts so the assertion sees only what startUnionLogin opens. With the
        // login info cleared and no pattern, it must open the password login screen.
        shadowOf(home).clearNextStartedActivities();
        LoginManager.startUnionLogin(home);
        assertEquals(LoginActivity.class.getName(),
                shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void cancellingTheTurnOffKeepsTheSwitchOnAndThePattern() {
        setPattern();
        AccountSettingActivity settings = openSettings();
        SwitchCompat gestureSwitch = (SwitchCompat) settings.findViewById(R.id.switchGesture);

        // Unchecking only asks for confirmation. Nothing is removed yet.
        gestureSwitch.setChecked(false);
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        // On cancel the page puts the switch back on itself. The pattern and both rows stay.
        dialog.getActionButton(DialogAction.NEGATIVE).performClick();

        assertTrue(gestureSwitch.isChecked());
        assertTrue(GestureUtil.containsInHistory(ACCOUNT));
        assertEquals(View.VISIBLE, settings.findViewById(R.id.layoutGestureSettings).getVisibility());
        assertEquals(View.VISIBLE, settings.findViewById(R.id.layoutGestureReset).getVisibility());
        // Turning it back on here is no request to set a new pattern.
        assertEquals(null, shadowOf(settings).getNextStartedActivityForResult());
    }
}
