/*
 * Covers registration reached from the login screen's register link. The form is filled, a code is
 * requested for the new phone and read from the server's state, and submitting creates the account
 * in StubServer. fill resets every field and ticks the agreement box each time, so a test can
 * refill the same form for several attempts. Screen-side checks are asserted right after the
 * click, while server refusals are awaited through their toast.
 */
package com.neusoft.gopayyt.account;

import static com.neusoft.gopayyt.AppTestSupport.startNext;
import static com.neusoft.gopayyt.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.neusoft.gopayyt.AppTestSupport;
import com.neusoft.gopayyt.R;
import com.neusoft.gopayyt.function.account.LoginModel;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import server.StubServer;

/** Registering an account from the login screen's register link. */
@RunWith(RobolectricTestRunner.class)
public class RegisterTest {

    /**
     * The new account's ID card number. The server holds no account for it until registration
     * succeeds.
     */
    private static final String ID = "211102199203150025";
    /**
     * The new phone number, which differs from the seeded holder's bound number.
     */
    private static final String PHONE = "13900000009";

    private LoginActivity login;
    private RegisterActivity register;

    @Before
    public void setUp() {
        AppTestSupport.startServer();
        // Here the login screen is built without an intent, unlike in the other account tests.
        login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.textViewRegister).performClick();
        register = startNext(login, RegisterActivity.class);
    }

    @Test
    public void registeredAccountIsHeldAndCanLogIn() {
        fill("王芳", ID, PHONE, "abc12345", "abc12345");
        String code = requestCode(PHONE);
        // text returns the field as a TextView, and setText on it fills the EditText.
        text(R.id.editTextPhoneSMS).setText(code);
        register.findViewById(R.id.buttonSubmit).performClick();

        // Registration is complete once the server can find an account by the ID card number.
        waitFor("the account to be registered", () -> StubServer.state().accountByLogin(ID) != null);
        ObjectNode acc = StubServer.state().accountByLogin(ID);
        assertEquals("王芳", acc.path("name").asText());
        assertEquals(PHONE, acc.path("phone").asText());

        waitFor("the success dialog", () -> ShadowDialog.getLatestDialog() instanceof MaterialDialog
                && ShadowDialog.getLatestDialog().isShowing());
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        // The positive button finished the register screen, and the login screen it opened is used
        // with the new credentials.
        assertTrue(register.isFinishing());
        LoginActivity next = startNext(register, LoginActivity.class);
        ((EditText) next.findViewById(R.id.autoCompleteTextViewAcc)).setText(ID);
        ((EditText) next.findViewById(R.id.editTextPwd)).setText("abc12345");
        next.findViewById(R.id.buttonLogin).performClick();
        waitFor("login with the new account", LoginModel::hasLogin);
        // The login account that is kept is the ID card number that was typed.
        assertEquals(ID, LoginModel.getLoginAccount());
    }

    @Test
    public void wrongCodeAndKnownAccountAreRefusedWithTheServersMessage() {
        fill("王芳", ID, PHONE, "abc12345", "abc12345");
        String code = requestCode(PHONE);
        // Picks whichever six-digit string differs from the sent code.
        text(R.id.editTextPhoneSMS).setText(code.equals("000000") ? "111111" : "000000");
        register.findViewById(R.id.buttonSubmit).performClick();
        waitFor("the refusal", () -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(StubServer.state().accountByLogin(ID));

        // The second try uses the seeded holder's ID card with the real code. The server refuses
        // it because that account exists, and nothing is registered under the phone.
        fill("张伟", "21110219850315201X", PHONE, "abc12345", "abc12345");
        text(R.id.editTextPhoneSMS).setText(code);
        register.findViewById(R.id.buttonSubmit).performClick();
        waitFor("the refusal", () -> "该账户已注册".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(StubServer.state().accountByLogin(PHONE));
    }

    @Test
    public void badInputIsRefusedBeforeAnyRequest() {
        // A code is typed first, so that the code field is never the thing refused.
        text(R.id.editTextPhoneSMS).setText("123456");
        // This number differs from ID only in its last digit, which fails the ID card check.
        fill("王芳", "211102199203150026", PHONE, "abc12345", "abc12345");
        submitExpecting(R.string.insurance_data_err_idcard);
        fill("王芳", ID, PHONE, "abc12345", "abc12346");
        submitExpecting(R.string.error_account_diff_pwd);
        // An all-digit password draws the password-rule message.
        fill("王芳", ID, PHONE, "12345678", "12345678");
        submitExpecting(R.string.error_account_rule_pwd);
        fill("王芳", ID, PHONE, "abc12345", "abc12345");
        ((CheckBox) register.findViewById(R.id.checkBoxAgreement)).setChecked(false);
        submitExpecting(R.string.scr1_register_agreement_err);
        // None of these attempts led to an account being registered.
        assertNull(StubServer.state().accountByLogin(ID));
    }

    private void submitExpecting(int message) {
        // The toast is checked right after the click, so each message must come from the screen's
        // own validation.
        register.findViewById(R.id.buttonSubmit).performClick();
        assertEquals(register.getString(message), ShadowToast.getTextOfLatestToast());
    }

    /** Taps "get code", confirms the dialog and returns the code the server stand-in sent. */
    private String requestCode(String phone) {
        register.findViewById(R.id.buttonGetCode).performClick();
        // The latest dialog is the confirmation that the click opened, and its positive button
        // sends the code request.
        MaterialDialog confirm = (MaterialDialog) ShadowDialog.getLatestDialog();
        confirm.getActionButton(DialogAction.POSITIVE).performClick();
        waitFor("the SMS code", () -> StubServer.state().smsCode(phone) != null);
        assertNotNull(StubServer.state().smsCode(phone));
        return StubServer.state().smsCode(phone);
    }

    private void fill(String name, String id, String phone, String pwd, String pwdConfirm) {
        text(R.id.editTextName).setText(name);
        text(R.id.editTextIDCard).setText(id);
        text(R.id.editTextPhoneNo).setText(phone);
        text(R.id.editTextPwd).setText(pwd);
        text(R.id.editTextPwdConfirm).setText(pwdConfirm);
        ((CheckBox) register.findViewById(R.id.checkBoxAgreement)).setChecked(true);
    }

    private TextView text(int id) {
        return (TextView) register.findViewById(id);
    }
}
