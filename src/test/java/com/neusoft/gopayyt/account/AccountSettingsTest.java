/*
 * Drives the account settings page of a logged-in user through Robolectric against StubServer, and
 * checks both what the screens show and what the server's state holds afterwards. Each test logs
 * in during setUp, opens the page and waits until the auth row shows an expected label, which is
 * the sign that the holder's record has arrived. Sub-screens are reached by clicking a row and
 * taking the next started activity. Their results are passed back by calling onActivityResult by
 * hand with a request code that was peeked earlier. SMS codes are read from the server's state, so
 * a test can type either the exact code that was sent or one that is surely wrong.
 */
package com.neusoft.gopayyt.account;

import static com.neusoft.gopayyt.AppTestSupport.startNext;
import static com.neusoft.gopayyt.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.neusoft.gopayyt.AppTestSupport;
import com.neusoft.gopayyt.R;
import com.neusoft.gopayyt.ecard.LocalEcardInfoActivity;
import com.neusoft.gopayyt.function.account.LoginModel;
import com.neusoft.gopayyt.home.HomeActivity;
import com.neusoft.gopayyt.insurance.data.PersonInfoEntity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import server.StubServer;

/** The account settings page and what it leads to: password, bound mobile and real-name changes. */
@RunWith(RobolectricTestRunner.class)
public class AccountSettingsTest {

    /**
     * The seeded account's bound number. The page masks it to 138****0001, keeping the first three
     * and last four digits.
     */
    private static final String PHONE = "13800000001";

    /**
     * The home screen left by the login in setUp. It serves as the context for the settings
     * intent.
     */
    private HomeActivity home;

    @Before
    public void setUp() {
        // The server is started before logIn, so every test begins logged in as the seeded holder.
        AppTestSupport.startServer();
        home = AppTestSupport.logIn();
    }

    /** Opens the page as MineFragment does for a logged-in user, and waits for the holder's record. */
    private AccountSettingActivity openSettings(int authLabel) {
        // setup() runs create, start and resume, so the page has already started loading the
        // holder's record when this returns.
        final AccountSettingActivity settings = Robolectric.buildActivity(AccountSettingActivity.class,
                new Intent(home, AccountSettingActivity.class)).setup().get();
        final String expected = settings.getString(authLabel);
        final TextView auth = (TextView) settings.findViewById(R.id.textViewAuth);
        // The auth label is filled from the fetched record, so seeing the expected text means the
        // load has finished. Passing the unauthorized label makes the method wait for an
        // unauthenticated holder instead.
        waitFor("the holder's auth state", () -> expected.equals(auth.getText().toString()));
        return settings;
    }

    /**
     * Reads any TextView's text as a String. This also works for EditText fields, since EditText
     * extends TextView.
     */
    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static void type(Activity a, int id, String value) {
        ((EditText) a.findViewById(id)).setText(value);
    }

    /** Presses "confirm" in the "send the code to ..." dialog and waits for the code sent to the number. */
    private static String confirmAndReceiveCode(final String mobile) {
        // The latest dialog has to be the confirmation the caller just opened. Any other dialog
        // would fail the cast or have the wrong button pressed.
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        // The code arrives asynchronously, so this waits until the server's state records a code
        // for that number; the same lookup then returns it.
        waitFor("the SMS code", () -> StubServer.state().smsCode(mobile) != null);
        return StubServer.state().smsCode(mobile);
    }

    /**
     * Reads one field of the logged-in user's account straight from the server's state, such as
     * password, phone or name.
     */
    private static String serverAccount(String field) {
        return StubServer.state().accountByUid(AppTestSupport.UID).path(field).asText();
    }

    @Test
    public void showsTheMaskedAccountAndOpensTheHoldersLocalECard() {
        AccountSettingActivity settings = openSettings(R.string.insurance_addmod_auth_certified_si);

        assertEquals("张伟", text(settings, R.id.textViewName));
        // The ID number keeps its first four and last four characters, with ten stars between
        // them: 18 characters in all.
        assertEquals("2111**********201X", text(settings, R.id.textViewIdNo));
        assertEquals("138****0001", text(settings, R.id.textViewCurPhone));
        assertFalse(((SwitchCompat) settings.findViewById(R.id.switchGesture)).isChecked());
        // The gesture lock is off, so its reset row stays hidden.
        assertEquals(View.GONE, settings.findViewById(R.id.layoutGestureReset).getVisibility());

        // The holder is authenticated: the auth row leads to the local e-card of that person.
        settings.findViewById(R.id.layoutAuth).performClick();
        // The click's work is posted to the main looper. Idling the looper runs that work before
        // the started intent is read.
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.IntentForResult next = shadowOf(settings).getNextStartedActivityForResult();
        assertEquals(LocalEcardInfoActivity.class.getName(), next.intent.getComponent().getClassName());
        // The e-card screen receives the holder's person record as a Serializable extra. 20001 is
        // that record's id in the server's persons table, the same row that
        // realNameOfAnUnauthenticatedHolderChanges edits.
        assertEquals("20001", String.valueOf(
                ((PersonInfoEntity) next.intent.getSerializableExtra("personInfo")).getId()));
    }

    @Test
    public void passwordChangesWithTheCodeSentToTheBoundPhone() {
        AccountSettingActivity settings = openSettings(R.string.insurance_addmod_auth_certified_si);
        settings.findViewById(R.id.layoutModPwd).performClick();
        final ModPwdActivity modPwd = startNext(settings, ModPwdActivity.class);
        // The password screen shows the bound number already masked and disables the field, so the
        // code can only go to that number.
        assertEquals("138****0001", text(modPwd, R.id.editTextPhoneNo));
        assertFalse(modPwd.findViewById(R.id.editTextPhoneNo).isEnabled());

        modPwd.findViewById(R.id.buttonGetCode).performClick();
        // The unmasked PHONE is passed here because the server files codes under the real number.
        String code = confirmAndReceiveCode(PHONE);
        type(modPwd, R.id.editTextPhoneSMS, code);
        type(modPwd, R.id.editTextOriginalPwd, AppTestSupport.PASSWORD);
        type(modPwd, R.id.editTextPwd, "newpass88");
        type(modPwd, R.id.editTextPwdConfirm, "newpass88");
        modPwd.findViewById(R.id.buttonSubmit).performClick();

        // The screen finishes only after the server accepts the change, so isFinishing marks the
        // end of the request.
        waitFor("the change", modPwd::isFinishing);
        assertEquals(modPwd.getString(R.string.activity_modpwd_success), ShadowToast.getTextOfLatestToast());
        // Checking the stored password shows that the server took the change, not just the screen.
        assertEquals("newpass88", serverAccount("password"));
    }

    @Test
    public void passwordChangeRefusesABadCodeDifferingPasswordsAndAWrongOldPassword() {
        AccountSettingActivity settings = openSettings(R.string.insurance_addmod_auth_certified_si);
        settings.findViewById(R.id.layoutModPwd).performClick();
        final ModPwdActivity modPwd = startNext(settings, ModPwdActivity.class);
        modPwd.findViewById(R.id.buttonGetCode).performClick();
        String code = confirmAndReceiveCode(PHONE);

        // A three-digit code is refused by the screen itself, which is why its toast is asserted
        // without waiting.
        type(modPwd, R.id.editTextPhoneSMS, "123");
        type(modPwd, R.id.editTextOriginalPwd, AppTestSupport.PASSWORD);
        type(modPwd, R.id.editTextPwd, "newpass88");
        type(modPwd, R.id.editTextPwdConfirm, "newpass88");
        modPwd.findViewById(R.id.buttonSubmit).performClick();
        assertEquals(modPwd.getString(R.string.error_account_error_verify), ShadowToast.getTextOfLatestToast());

        // The real code is typed back in, so that the next refusal comes from the differing
        // confirmation alone.
        type(modPwd, R.id.editTextPhoneSMS, code);
        type(modPwd, R.id.editTextPwdConfirm, "newpass89");
        modPwd.findViewById(R.id.buttonSubmit).performClick();
        assertEquals(modPwd.getString(R.string.error_account_diff_pwd), ShadowToast.getTextOfLatestToast());

        type(modPwd, R.id.editTextPwdConfirm, "newpass88");
        // Now the code and the new passwords are valid and only the old password is wrong. This
        // refusal comes from the server, hence the wait.
        type(modPwd, R.id.editTextOriginalPwd, "wrong1234");
        modPwd.findViewById(R.id.buttonSubmit).performClick();
        waitFor("the server's refusal", () -> "原密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(modPwd.isFinishing());
        // The stored password is still the seeded one.
        assertEquals(AppTestSupport.PASSWORD, serverAccount("password"));
    }

    @Test
    public void boundMobileChangesWithACodeSentToTheNewNumber() {
        AccountSettingActivity settings = openSettings(R.string.insurance_addmod_auth_certified_si);
        settings.findViewById(R.id.layoutModPhone).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Peeking leaves the started intent in place while keeping its request code for the later
        // onActivityResult call.
        ShadowActivity.IntentForResult started = shadowOf(settings).peekNextStartedActivityForResult();
        final ModPhoneActivity modPhone = startNext(settings, ModPhoneActivity.class);

        // The new number is typed in full, and the code must be sent to it rather than to the
        // bound number.
        type(modPhone, R.id.editTextPhoneNo, "13900000009");
        modPhone.findViewById(R.id.buttonGetCode).performClick();
        String code = confirmAndReceiveCode("13900000009");
        type(modPhone, R.id.editTextPhoneSMS, code);
        modPhone.findViewById(R.id.buttonSubmit).performClick();

        waitFor("the change", modPhone::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(modPhone).getResultCode());
        assertEquals("13900000009", serverAccount("phone"));
        // The locally kept login phone changes as well, not only the server's account.
        assertEquals("13900000009", LoginModel.getLoginPhone());

        // The result is handed back by hand with the request code the page used. The page then
        // shows the new number masked as 139****0009.
        settings.onActivityResult(started.requestCode, Activity.RESULT_OK, null);
        assertEquals("139****0009", text(settings, R.id.textViewCurPhone));
    }

    @Test
    public void mobileChangeRefusesAShortNumberAndAWrongCode() {
        AccountSettingActivity settings = openSettings(R.string.insurance_addmod_auth_certified_si);
        settings.findViewById(R.id.layoutModPhone).performClick();
        final ModPhoneActivity modPhone = startNext(settings, ModPhoneActivity.class);

        // Seven digits fail the screen's number check before any code is requested, so no wait is
        // needed.
        type(modPhone, R.id.editTextPhoneNo, "1390000");
        modPhone.findViewById(R.id.buttonGetCode).performClick();
        assertEquals(modPhone.getString(R.string.error_account_error_phone), ShadowToast.getTextOfLatestToast());

        type(modPhone, R.id.editTextPhoneNo, "13900000009");
        modPhone.findViewById(R.id.buttonGetCode).performClick();
        String code = confirmAndReceiveCode("13900000009");
        // Picks whichever of the two six-digit strings differs from the sent code, so the typed
        // code is wrong whatever was generated.
        type(modPhone, R.id.editTextPhoneSMS, code.equals("000000") ? "111111" : "000000");
        modPhone.findViewById(R.id.buttonSubmit).performClick();

        waitFor("the server's refusal", () -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(modPhone.isFinishing());
        // Neither the server nor the local login record has moved off the original number.
        assertEquals(PHONE, serverAccount("phone"));
        assertEquals(PHONE, LoginModel.getLoginPhone());
    }

    @Test
    public void realNameOfAnUnauthenticatedHolderChanges() {
        // Clears the auth flag of person 20001 in the server's state before the page loads. The
        // page then shows the unauthorized label and allows the name change.
        StubServer.state().find("persons", "id", "20001").put("auth", false);
        AccountSettingActivity settings = openSettings(R.string.insurance_addmod_auth_unauthorized);
        settings.findViewById(R.id.layoutModName).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.IntentForResult started = shadowOf(settings).peekNextStartedActivityForResult();
        final ModNameActivity modName = startNext(settings, ModNameActivity.class);

        // Submitting with the name field empty shows the name hint as a screen-side error.
        modName.findViewById(R.id.buttonSubmit).performClick();
        assertEquals(modName.getString(R.string.activity_register_name_hint), ShadowToast.getTextOfLatestToast());

        // The surrounding spaces are typed on purpose, and the server is expected to hold the
        // trimmed name.
        type(modName, R.id.newNameET, " 张维 ");
        modName.findViewById(R.id.buttonSubmit).performClick();
        waitFor("the change", modName::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(modName).getResultCode());
        assertEquals("张维", serverAccount("name"));

        settings.onActivityResult(started.requestCode, Activity.RESULT_OK, null);
        // Once the result is handed back, the page shows the new name.
        assertEquals("张维", text(settings, R.id.textViewName));
    }

    @Test
    public void realNameOfAnAuthenticatedHolderCannotBeChanged() {
        AccountSettingActivity settings = openSettings(R.string.insurance_addmod_auth_certified_si);
        settings.findViewById(R.id.layoutModName).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // An authenticated holder gets a refusal toast, no screen is started, and the stored name
        // stays the same.
        assertEquals("已认证，不能修改姓名", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(settings).getNextStartedActivity());
        assertTrue("张伟".equals(serverAccount("name")));
    }
}
