/*
 * Checks that the Mine tab drops the user's details after a logout made through its own settings
 * entry. The test logs in, selects tab 3 and waits for the user's name to appear, opens settings
 * from the tab, confirms the logout dialog and lets the clock run. It then expects the
 * not-logged-in prompt to be shown and the user name, nickname and SiType texts to be hidden.
 */
package com.neusoft.gopayyt.home;

import static com.neusoft.gopayyt.AppTestSupport.startNext;
import static com.neusoft.gopayyt.AppTestSupport.waitFor;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.view.View;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.neusoft.gopayyt.AppTestSupport;
import com.neusoft.gopayyt.R;
import com.neusoft.gopayyt.settings.SettingsActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/** The Mine tab after a logout made from its own settings entry. */
@RunWith(RobolectricTestRunner.class)
public class HomeSlipsTest {

    @Before
    public void setUp() {
        AppTestSupport.startServer();
        AppTestSupport.grantStartPermissions();
    }

    @Test
    public void afterLogoutTheMineTabNoLongerShowsTheUsersDetails() {
        HomeActivity home = AppTestSupport.logIn();
        ((TabLayout) home.findViewById(R.id.tabLayout)).getTabAt(3).select();
        final TextView nickName = (TextView) home.findViewById(R.id.textViewNickName);
        final TextView userName = (TextView) home.findViewById(R.id.textViewUserName);
        // The nickname is filled in after the login data arrives, so the test polls for it.
        waitFor("the user's name", () -> "张伟".equals(nickName.getText().toString()));
        assertTrue(userName.isShown());

        // Empties the queue of started activities, so startNext below finds the settings page and
        // not something the login opened.
        while (shadowOf(home).getNextStartedActivity() != null) {
            // activities the login opened are not followed here
        }
        home.findViewById(R.id.layoutSettings).performClick();
        SettingsActivity settings = startNext(home, SettingsActivity.class);
        settings.findViewById(R.id.buttonLogout).performClick();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        // Advances the looper's clock by a second so delayed work after the logout runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        final View notLoggedIn = home.findViewById(R.id.textViewName);
        waitFor("the not-logged-in prompt", notLoggedIn::isShown);
        // isShown is false when the view or any ancestor is not visible, so hiding a parent layout
        // also satisfies these checks.
        assertFalse(userName.isShown());
        assertFalse(nickName.isShown());
        assertFalse(home.findViewById(R.id.textViewSiType).isShown());
    }
}
