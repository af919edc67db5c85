package com.neusoft.gopayyt.settings;

import static com.neusoft.gopayyt.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.neusoft.gopayyt.AppTestSupport;
import com.neusoft.gopayyt.R;
import com.neusoft.gopayyt.base.utils.PasswordUtil;
import com.neusoft.gopayyt.function.account.LoginModel;
import com.neusoft.gopayyt.home.HomeActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import server.StubServer;

/** Logging out from the settings screen. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    private static final String ACCOUNT = "21110219850315201X";

    private String uid;

    @Before
    public void setUp() throws Exception {
        AppTestSupport.startServer();
        freshLoginModel();
        AppTestSupport.grantStartPermissions();
        Robolectric.buildActivity(HomeActivity.class).setup();
        uid = StubServer.state().accountByLogin(ACCOUNT).path("uid").asText();
    }

    /**
     * Each test stands for a new start of the app, but Robolectric keeps static fields between
     * tests: LoginModel's singleton would keep the previous test's context and login.
     */
    static void freshLoginModel() throws Exception {
        for (java.lang.reflect.Field f : LoginModel.class.getDeclaredFields()) {
            int m = f.getModifiers();
            if (java.lang.reflect.Modifier.isStatic(m) && !java.lang.reflect.Modifier.isFinal(m)) {
                f.setAccessible(true);
                f.set(null, f.getType() == boolean.class ? Boolean.FALSE : null);
            }
        }
    }

    /** Logs in as the app does in the background and waits for the login to be held. */
    static void logIn(String account, String password) {
        LoginModel.Instance(RuntimeEnvironment.getApplication())
                .doLoginBackend(account, PasswordUtil.encryptByRSA(password));
        waitFor("login", LoginModel::hasLogin);
    }

    @Test
    public void confirmedLogoutClearsLoginAndPushBinding() {
        logIn(ACCOUNT, "abc12345");
        waitFor("the push binding", () -> StubServer.state().pushBinding(uid) != null);

        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        View logout = settings.findViewById(R.id.buttonLogout);
        assertEquals(View.VISIBLE, logout.getVisibility());
        logout.performClick();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();

        assertFalse(LoginModel.hasLogin());
        assertTrue(settings.isFinishing());
        waitFor("the push binding to be removed", () -> StubServer.state().pushBinding(uid) == null);
    }

    @Test
    public void cancelledLogoutKeepsTheLogin() {
        logIn(ACCOUNT, "abc12345");
        waitFor("the push binding", () -> StubServer.state().pushBinding(uid) != null);

        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        settings.findViewById(R.id.buttonLogout).performClick();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        assertTrue(LoginModel.hasLogin());
        assertFalse(settings.isFinishing());
        assertTrue(StubServer.state().pushBinding(uid) != null);
    }

    @Test
    public void logoutIsHiddenWithoutALogin() {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        assertEquals(View.GONE, settings.findViewById(R.id.buttonLogout).getVisibility());
    }
}
