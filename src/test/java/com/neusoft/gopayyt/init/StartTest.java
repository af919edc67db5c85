package com.neusoft.gopayyt.init;

import static com.neusoft.gopayyt.AppTestSupport.answerPrivacyDialog;
import static com.neusoft.gopayyt.AppTestSupport.grantStartPermissions;
import static com.neusoft.gopayyt.AppTestSupport.startNext;
import static com.neusoft.gopayyt.AppTestSupport.visibleTexts;
import static com.neusoft.gopayyt.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.design.widget.TabLayout;

import com.neusoft.gopayyt.AppTestSupport;
import com.neusoft.gopayyt.R;
import com.neusoft.gopayyt.function.account.LoginModel;
import com.neusoft.gopayyt.home.HomeActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Before
    public void setUp() {
        AppTestSupport.startServer();
        grantStartPermissions();
    }

    @Test
    public void consentGivenLeadsToHomeWithTheServersQuickMenu() {
        InitialActivity initial = Robolectric.buildActivity(InitialActivity.class).setup().get();
        answerPrivacyDialog(true);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertTrue(initial.isFinishing());

        final HomeActivity home = startNext(initial, HomeActivity.class);
        TabLayout tabs = (TabLayout) home.findViewById(R.id.tabLayout);
        assertEquals(4, tabs.getTabCount());
        waitFor("the quick menu", () -> visibleTexts(home.getWindow().getDecorView()).contains("预约挂号"));
    }

    @Test
    public void aStoredLoginIsRestoredAtTheNextStart() {
        AppTestSupport.logIn();
        // A new process: the login lives on only in what the app stored.
        AppTestSupport.forgetLogin();
        InitialActivity initial = Robolectric.buildActivity(InitialActivity.class).setup().get();
        answerPrivacyDialog(true);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertTrue(LoginModel.hasLogin());

        final HomeActivity home = startNext(initial, HomeActivity.class);
        waitFor("the user on the Mine tab", () -> visibleTexts(home.getWindow().getDecorView()).contains("张伟"));
    }

    @Test
    public void consentRefusedEndsTheApp() {
        InitialActivity initial = Robolectric.buildActivity(InitialActivity.class).setup().get();
        answerPrivacyDialog(false);
        assertTrue(initial.isFinishing());
        assertEquals(null, shadowOf(initial).getNextStartedActivity());
    }
}
