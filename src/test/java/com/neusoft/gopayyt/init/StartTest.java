/*
 * Checks the start-up path from the launcher screen: consent leads on to the home screen, refusal
 * ends the app, and a saved login survives a simulated restart. setUp starts the server and grants
 * permissions before each test, ahead of the launcher screen's setup. Each test then answers the
 * privacy dialog and advances the main looper so the screen's delayed hand-over runs. After that,
 * startNext builds the activity it started.
 */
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
import android.os.SystemClock;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;

import com.neusoft.gopayyt.AppTestSupport;
import com.neusoft.gopayyt.R;
import com.neusoft.gopayyt.function.account.LoginModel;
import com.neusoft.gopayyt.home.HomeActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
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
        // Finishing shows the launcher screen handed over after consent instead of staying open.
        assertTrue(initial.isFinishing());

        final HomeActivity home = startNext(initial, HomeActivity.class);
        TabLayout tabs = (TabLayout) home.findViewById(R.id.tabLayout);
        // The home screen's tab bar is expected to hold four tabs, the last of which the login
        // test taps.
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
        // hasLogin can only be true here if start-up read the stored login back into memory.
        assertTrue(LoginModel.hasLogin());

        final HomeActivity home = startNext(initial, HomeActivity.class);
        // The user taps the last tab where the tab bar shows it: at the bottom right of the screen.
        View screen = home.getWindow().getDecorView();
        // Seven eighths of the width is the centre of the last of four equal tabs, and 10 dp up
        // from the bottom stays inside the bar; on a 360 dp wide screen at density 1, x = 360 * 7
        // / 8 = 315.
        float x = screen.getWidth() * 7 / 8f;
        float y = screen.getHeight() - 10 * screen.getResources().getDisplayMetrics().density;
        long now = SystemClock.uptimeMillis();
        // A down and an up at the same point 50 ms apart make a tap; idle then runs the tab switch
        // that the tap posts.
        screen.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        screen.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(HomeActivity.MAIN_TAB_POS_MINE, ((ViewPager) home.findViewById(R.id.viewPager)).getCurrentItem());
        waitFor("the user on the Mine tab", () -> visibleTexts(screen).contains("张伟"));
    }

    @Test
    public void consentRefusedEndsTheApp() {
        InitialActivity initial = Robolectric.buildActivity(InitialActivity.class).setup().get();
        answerPrivacyDialog(false);
        assertTrue(initial.isFinishing());
        // The refusal ends the screen at once, with no looper advance, and no intent for another
        // activity is recorded.
        assertEquals(null, shadowOf(initial).getNextStartedActivity());
    }
}
