/*
 * Tests the logout button of SettingsActivity, with and without a login. Each test builds the
 * settings screen directly instead of navigating to it. The logged-in tests call logIn first, then
 * confirm or cancel the MaterialDialog that the button opens. They then check LoginModel, whether
 * the screen is finishing, and the push binding that StubServer holds for UID.
 */
package com.neusoft.gopayyt.settings;

import static com.neusoft.gopayyt.AppTestSupport.UID;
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
import com.neusoft.gopayyt.function.account.LoginModel;
import com.neusoft.gopayyt.home.HomeActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import server.StubServer;

/** Logging out from the settings screen. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    @Before
    public void setUp() {
        AppTestSupport.startServer();
        AppTestSupport.grantStartPermissions();
    }

    @Test
    public void confirmedLogoutClearsLoginAndPushBinding() {
        // The login comes before the screen is built, and the button is expected to be VISIBLE
        // right after setup.
        AppTestSupport.logIn();

        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        View logout = settings.findViewById(R.id.buttonLogout);
        assertEquals(View.VISIBLE, logout.getVisibility());
        logout.performClick();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();

        assertFalse(LoginModel.hasLogin());
        // Confirming also finishes the settings screen.
        assertTrue(settings.isFinishing());
        // Only the server-side binding is waited for; the local logout and the finishing are
        // already checked as done.
        waitFor("the push binding to be removed", () -> StubServer.state().pushBinding(UID) == null);
    }

    @Test
    public void cancelledLogoutKeepsTheLogin() {
        AppTestSupport.logIn();

        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        settings.findViewById(R.id.buttonLogout).performClick();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.NEGATIVE).performClick();
        // Idles the main looper for one second of clock time, so any delayed work has run before
        // the checks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        assertTrue(LoginModel.hasLogin());
        assertFalse(settings.isFinishing());
        // The binding created by the login is still on the server.
        assertTrue(StubServer.state().pushBinding(UID) != null);
    }

    @Test
    public void logoutIsHiddenWithoutALogin() {
        // The home activity is built with no logIn call, so no login exists when the settings
        // screen opens.
        Robolectric.buildActivity(HomeActivity.class).setup();
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        assertEquals(View.GONE, settings.findViewById(R.id.buttonLogout).getVisibility());
    }
}
