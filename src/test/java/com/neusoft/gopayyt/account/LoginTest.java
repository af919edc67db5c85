/*
 * Exercises the login screen and the face-login screen against StubServer. A correct login stores
 * the user's name, id and token, then closes the screen. A wrong password, an ID card with a bad
 * check digit, or a face check the device cannot run each leave the user logged out. Server
 * answers arrive asynchronously, so those tests wait for a toast or for the screen to finish. A
 * check done on the screen needs only the main looper idled.
 */
package com.neusoft.gopayyt.account;

import static com.neusoft.gopayyt.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.neusoft.gopayyt.AppTestSupport;
import com.neusoft.gopayyt.R;
import com.neusoft.gopayyt.function.account.LoginModel;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import server.StubServer;

/**
 * Each test starts the server afresh and opens its screen without any earlier login.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    @Before
    public void setUp() {
        AppTestSupport.startServer();
    }

    /** Opens the login screen as LoginManager.startUnionLogin does. */
    private static LoginActivity openLogin() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
    }

    private static void typeAndTapLogin(LoginActivity login, String account, String password) {
        ((EditText) login.findViewById(R.id.autoCompleteTextViewAcc)).setText(account);
        ((EditText) login.findViewById(R.id.editTextPwd)).setText(password);
        login.findViewById(R.id.buttonLogin).performClick();
    }

    @Test
    public void seededAccountLogsInAndTheScreenCloses() {
        final LoginActivity login = openLogin();
        // The account is the seeded holder's ID card number, whose last character is a lowercase
        // x.
        typeAndTapLogin(login, "21110219850315201x", "abc12345");

        waitFor("the login answer", () -> login.isFinishing());
        assertTrue(LoginModel.hasLogin());
        assertEquals("张伟", LoginModel.getLoginName());
        // The user id and the token come from the server's answer and are kept in LoginModel.
        assertEquals("10001", LoginModel.getUserId());
        assertNotNull(LoginModel.readLoginAuthDTO().getToken());
    }

    @Test
    public void wrongPasswordShowsTheServersRefusalAndStaysLoggedOut() {
        final LoginActivity login = openLogin();
        // A phone number also works as the account; only the password is wrong.
        typeAndTapLogin(login, "13800000001", "wrong999");

        waitFor("the refusal", () -> "用户名或密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(LoginModel.hasLogin());
        assertFalse(login.isFinishing());
        // No auth record is kept after a refused login.
        assertNull(LoginModel.readLoginAuthDTO());
    }

    @Test
    public void idCardNumberWithABadCheckDigitIsRefusedOnTheScreen() {
        LoginActivity login = openLogin();
        // Differs from the seeded number only in its last character, so the screen's check-digit
        // test refuses it.
        typeAndTapLogin(login, "211102198503152011", "abc12345");
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(login.getString(R.string.error_account_no_idcard_validate), ShadowToast.getTextOfLatestToast());
        assertFalse(login.isFinishing());
        assertFalse(LoginModel.hasLogin());
    }

    @Test
    public void faceLoginGetsATokenThenShowsTheFaceChecksNoFaceAnswer() {
        // Its manifest entry, as nothing in the app starts it.
        final FaceLoginActivity face = Robolectric.buildActivity(FaceLoginActivity.class).setup().get();
        ((EditText) face.findViewById(R.id.autoCompleteTextViewAcc)).setText("21110219850315201X");
        // This login first asks the server for a face token, then runs the device's face check.
        face.findViewById(R.id.buttonLogin).performClick();

        waitFor("the face check's answer", () -> "本设备不支持人脸识别".equals(ShadowToast.getTextOfLatestToast()));
        // The server's faceTokens table shows that a token was issued for user 10001 even though
        // the face check failed.
        assertEquals("10001", StubServer.state().table("faceTokens").get(0).path("_uid").asText());
        assertFalse(LoginModel.hasLogin());
        assertFalse(face.isFinishing());
    }
}
