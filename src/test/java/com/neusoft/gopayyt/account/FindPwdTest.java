/*
 * Walks through the forgotten-password flow that starts from the login screen. The form of name,
 * ID card and new password is checked, a code is sent to the bound phone, and typing that code
 * into the SMS dialog's grid resets the password. setUp starts the server, opens the login screen
 * and follows its link, so each test starts on the reset form. Dialogs are found through
 * ShadowDialog. The code is read from the server's state, where reset codes are filed under the
 * account rather than under a phone number.
 */
package com.neusoft.gopayyt.account;

import static com.neusoft.gopayyt.AppTestSupport.startNext;
import static com.neusoft.gopayyt.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.neusoft.gopayyt.AppTestSupport;
import com.neusoft.gopayyt.R;
import com.neusoft.gopayyt.function.account.LoginModel;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import server.StubServer;

/** Resetting a forgotten password with a code sent to the bound phone, then logging in with it. */
@RunWith(RobolectricTestRunner.class)
public class FindPwdTest {

    /**
     * The reset form, opened anew in setUp for each test.
     */
    private FindPwdActivity findPwd;

    @Before
    public void setUp() {
        AppTestSupport.startServer();
        // LoginManager.startUnionLogin opens the login screen; its "forgot password" link leads here.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
        login.findViewById(R.id.textViewFindPwd).performClick();
        findPwd = startNext(login, FindPwdActivity.class);
    }

    private void fillForm(String name, String idCard, String pwd, String pwdConfirm) {
        ((EditText) findPwd.findViewById(R.id.editTextName)).setText(name);
        ((EditText) findPwd.findViewById(R.id.editTextIDCard)).setText(idCard);
        ((EditText) findPwd.findViewById(R.id.editTextPwd)).setText(pwd);
        ((EditText) findPwd.findViewById(R.id.editTextPwdConfirm)).setText(pwdConfirm);
        // Clicking the phone-verify link submits the form for checking, so every call of fillForm
        // triggers a new attempt.
        findPwd.findViewById(R.id.textViewPhoneVerify).performClick();
    }

    /** The shown SMS dialog (the one holding the code grid), or null. */
    private static Dialog smsDialog() {
        // Other dialogs may be shown as well, such as the success MaterialDialog. Only a dialog
        // that is still showing and holds the code grid is returned.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.isShowing() && d.findViewById(R.id.gridSmsView) != null) {
                return d;
            }
        }
        return null;
    }

    /** Opens the SMS dialog for the seeded account, has the code sent, and returns it. */
    private Dialog sendCode() {
        // The seeded holder's name and ID card with matching new passwords, so validation passes
        // and the SMS dialog opens.
        fillForm("张伟", "21110219850315201x", "reset2024", "reset2024");
        waitFor("the SMS dialog", () -> smsDialog() != null);
        Dialog dialog = smsDialog();
        dialog.findViewById(R.id.buttonSend).performClick();
        // Reset codes are looked up by the account, not by the phone number.
        waitFor("the SMS code", () -> StubServer.state().smsCode(AppTestSupport.ACCOUNT) != null);
        return dialog;
    }

    /** Types the code into the grid as the keyboard would: its hidden edit field takes the digits. */
    private static void typeCode(Dialog dialog, String code) {
        ViewGroup grid = (ViewGroup) dialog.findViewById(R.id.gridSmsView);
        // Each EditText child receives the whole code; children of other types are left alone.
        for (int i = 0; i < grid.getChildCount(); i++) {
            View child = grid.getChildAt(i);
            if (child instanceof EditText) {
                ((EditText) child).setText(code);
            }
        }
    }

    @Test
    public void passwordIsResetWithTheSmsCodeAndTheNewOneLogsIn() {
        Dialog dialog = sendCode();
        // The dialog shows the hint text followed by the masked bound number.
        assertEquals(findPwd.getString(R.string.insurance_phone_hint) + "138****0001",
                ((TextView) dialog.findViewById(R.id.textViewPhone)).getText().toString());

        typeCode(dialog, StubServer.state().smsCode(AppTestSupport.ACCOUNT));
        // Waits until the latest dialog is a MaterialDialog that is showing: the success message
        // that follows the server's acceptance.
        waitFor("the success dialog", () -> ShadowDialog.getLatestDialog() instanceof MaterialDialog
                && ShadowDialog.getLatestDialog().isShowing());
        // The server holds the new password by the time the success dialog is up.
        assertEquals("reset2024", StubServer.state().accountByUid(AppTestSupport.UID).path("password").asText());

        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        assertTrue(findPwd.isFinishing());
        // Pressing the positive button finished the form and started the login screen, where the
        // new password is then used.
        final LoginActivity login = startNext(findPwd, LoginActivity.class);
        ((EditText) login.findViewById(R.id.autoCompleteTextViewAcc)).setText(AppTestSupport.ACCOUNT);
        ((EditText) login.findViewById(R.id.editTextPwd)).setText("reset2024");
        login.findViewById(R.id.buttonLogin).performClick();
        waitFor("the login", login::isFinishing);
        assertTrue(LoginModel.hasLogin());
        assertEquals("张伟", LoginModel.getLoginName());
    }

    @Test
    public void differingPasswordsAndAMismatchedNameAreRefusedBeforeAnyCodeIsSent() {
        // The differing confirmation is caught on the screen, so idling the looper is enough
        // before the assertion.
        fillForm("张伟", AppTestSupport.ACCOUNT, "reset2024", "reset2025");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(findPwd.getString(R.string.error_account_diff_pwd), ShadowToast.getTextOfLatestToast());

        fillForm("李娜", AppTestSupport.ACCOUNT, "reset2024", "reset2024");
        // A name that does not match the ID card is refused by the server, so the test waits for
        // that toast.
        waitFor("the server's refusal", () -> "姓名与身份证号不匹配".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(smsDialog());
        // No SMS dialog opened and no code was filed, so both refusals came before any code was
        // sent.
        assertNull(StubServer.state().smsCode(AppTestSupport.ACCOUNT));
    }

    @Test
    public void aWrongCodeLeavesThePasswordUnchanged() {
        Dialog dialog = sendCode();
        String code = StubServer.state().smsCode(AppTestSupport.ACCOUNT);
        // Picks whichever six-digit string differs from the sent code, so the typed code is wrong
        // for certain.
        typeCode(dialog, code.equals("000000") ? "111111" : "000000");

        waitFor("the server's refusal", () -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(findPwd.isFinishing());
        // The seeded password is unchanged.
        assertEquals(AppTestSupport.PASSWORD,
                StubServer.state().accountByUid(AppTestSupport.UID).path("password").asText());
    }
}
