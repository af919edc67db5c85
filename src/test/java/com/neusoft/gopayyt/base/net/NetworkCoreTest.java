/*
 * Runs the app's REST stack, an NRestAdapter over an interface built on the base URL from
 * HttpHelper, against the stub server, and reads each answer through an Outcome that records
 * value, code, message and a done flag. One test checks that a server refusal reaches the failure
 * path with the server's code and message. The other two log in on the real login screen, change
 * the token state on the server, then list insured persons: an expired token must be refreshed and
 * the call must succeed, and a revoked one must log the user out and clear the saved login.
 */
package com.neusoft.gopayyt.base.net;

import static com.neusoft.gopayyt.AppTestSupport.UID;
import static com.neusoft.gopayyt.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.widget.EditText;

import com.fasterxml.jackson.core.type.TypeReference;
import com.neusoft.gopayyt.AppTestSupport;
import com.neusoft.gopayyt.AppTestSupport.Outcome;
import com.neusoft.gopayyt.R;
import com.neusoft.gopayyt.account.LoginActivity;
import com.neusoft.gopayyt.base.http.HttpHelper;
import com.neusoft.gopayyt.core.net.cookie.PersistentCookieStore;
import com.neusoft.gopayyt.function.account.AccountUnify;
import com.neusoft.gopayyt.function.account.LoginModel;
import com.neusoft.gopayyt.insurance.data.PersonInfoEntity;
import com.neusoft.gopayyt.insurance.net.InsuranceNetOperate;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class NetworkCoreTest {

    /**
     * The application context, shared by every adapter and Outcome in a test.
     */
    private Context ctx;

    @Before
    public void setUp() {
        AppTestSupport.startServer();
        ctx = RuntimeEnvironment.getApplication();
    }

    /** Logs 张伟 in on the login screen, as a user does. */
    private static void logIn() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class);
        // A new-task flag because the activity is started from the application context, not from
        // another activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
        ((EditText) login.findViewById(R.id.autoCompleteTextViewAcc)).setText("13800000001");
        ((EditText) login.findViewById(R.id.editTextPwd)).setText("abc12345");
        login.findViewById(R.id.buttonLogin).performClick();
        // LoginModel.hasLogin turns true once the login answer has been stored.
        waitFor("login", () -> LoginModel.hasLogin());
        // The login also binds the push id; let that call finish before the tokens are touched.
        waitFor("the push binding", () -> StubServer.state().pushBinding(UID) != null);
    }

    /** The list of insured persons, built as the app builds it (cookie store and retry interceptor). */
    private Outcome<List<PersonInfoEntity>> listPersons() {
        // The cookie store is attached here, as the login tests need the session the app keeps.
        InsuranceNetOperate api = new NRestAdapter<InsuranceNetOperate>(ctx, HttpHelper.loadBaseHttpUrl(ctx),
                InsuranceNetOperate.class).setCookie(new PersistentCookieStore(ctx)).create();
        // A TypeReference keeps the generic list type, which a plain class literal would lose.
        final Outcome<List<PersonInfoEntity>> outcome = new Outcome<List<PersonInfoEntity>>(ctx,
                new TypeReference<List<PersonInfoEntity>>() {
                });
        api.getList(outcome);
        waitFor("the person list", () -> outcome.done);
        return outcome;
    }

    @Test
    public void refusalReachesOnFailureWithTheServersCodeAndMessage() {
        // A plain adapter without a cookie store; the name lookup needs no login.
        AccountUnify api = new NRestAdapter<AccountUnify>(ctx, HttpHelper.loadBaseHttpUrl(ctx), AccountUnify.class).create();
        final Outcome<String> outcome = new Outcome<String>(ctx, String.class);
        api.findName("110101199003078515", outcome);

        waitFor("the answer", () -> outcome.done);
        assertNull(outcome.value);
        // A refused lookup leaves the value null and passes code 0 and the server's message on.
        assertEquals(0, outcome.code);
        assertEquals("该身份证号未注册", outcome.message);
    }

    @Test
    public void expiredTokenIsRefreshedOnceAndTheCallRepeated() {
        logIn();
        String oldRefresh = LoginModel.readLoginAuthDTO().getRefreshToken();
        // Expiring the tokens after login makes the next authorised call fail, so it has to go
        // through the refresh path.
        StubServer.state().expireTokens();

        Outcome<List<PersonInfoEntity>> outcome = listPersons();

        assertTrue("failed: " + outcome.message, outcome.value != null);
        // Scans every returned person; the list must include the logged-in user.
        boolean self = false;
        for (PersonInfoEntity person : outcome.value) {
            self |= "张伟".equals(person.getName());
        }
        assertTrue(self);
        // A new refresh token shows a refresh really happened instead of the old token still
        // working.
        assertNotEquals(oldRefresh, LoginModel.readLoginAuthDTO().getRefreshToken());
        assertTrue(LoginModel.hasLogin());
    }

    @Test
    public void refusedRefreshSignsTheUserOut() {
        logIn();
        // Revoking makes the refresh itself fail, not only the call.
        StubServer.state().revokeTokens(UID);

        Outcome<List<PersonInfoEntity>> outcome = listPersons();

        assertNull(outcome.value);
        // The failed refresh reaches the caller as code -1001 with no value.
        assertEquals(-1001, outcome.code);
        assertEquals(ctx.getString(R.string.activity_login_not_refreshtoken), ShadowToast.getTextOfLatestToast());
        assertFalse(LoginModel.hasLogin());
        // Signing out clears both the login flag and the stored tokens.
        assertNull(LoginModel.readLoginAuthDTO());
    }
}
