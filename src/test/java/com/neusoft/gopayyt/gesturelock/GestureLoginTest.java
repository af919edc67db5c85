/*
 * Drives the gesture login under Robolectric against the stub server. setUp logs in, records the
 * pattern 1-2-3-6 by drawing it twice on the setup screen, then clears the login and waits until
 * the server has dropped the push binding for UID. Each test opens the gesture login from the Mine
 * tab's orders row and feeds touches into the gesture view through draw, which turns the point
 * numbers 1 to 9 into grid-centre coordinates from the view's size and padding. The checks cover
 * the account shown, the state LoginModel holds, the activity started next and the server's push
 * binding.
 */
package com.neusoft.gopayyt.gesturelock;

import static com.neusoft.gopayyt.AppTestSupport.ACCOUNT;
import static com.neusoft.gopayyt.AppTestSupport.UID;
import static com.neusoft.gopayyt.AppTestSupport.startNext;
import static com.neusoft.gopayyt.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.design.widget.TabLayout;
import android.view.MotionEvent;
import android.widget.TextView;

import com.neusoft.gopayyt.AppTestSupport;
import com.neusoft.gopayyt.R;
import com.neusoft.gopayyt.account.LoginActivity;
import com.neusoft.gopayyt.function.account.LoginModel;
import com.neusoft.gopayyt.gesturelock.view.GopayGestureView;
import com.neusoft.gopayyt.home.HomeActivity;
import com.neusoft.gopayyt.home.OrderManagementActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import server.StubServer;

/**
 * Logging in with the gesture pattern: the account last logged in has set one, so a page that
 * needs a login (the Mine tab's orders row, through LoginManager.run) opens the gesture login.
 */
@RunWith(RobolectricTestRunner.class)
public class GestureLoginTest {

    /**
     * Made by logIn in setUp; openGestureLogin clicks on it, and the tests read the activities it
     * starts from its shadow.
     */
    private HomeActivity home;

    @Before
    public void setUp() {
        AppTestSupport.startServer();
        AppTestSupport.grantStartPermissions();
        home = AppTestSupport.logIn();

        // The account sets the pattern 1-2-3-6 on this device, then logs out.
        Intent intent = new Intent(home, GestureSetupActivity.class);
        // Flag 0 is the same value GestureSetupTest uses to turn the gesture password on.
        intent.putExtra("gestureFlg", 0);
        GestureSetupActivity setup = Robolectric.buildActivity(GestureSetupActivity.class, intent).setup().get();
        GopayGestureView setupView = gestureView(setup.findViewById(R.id.gestureView));
        // Setup asks for the pattern twice; only the second, matching drawing saves it and lets
        // the activity finish.
        draw(setupView, 1, 2, 3, 6);
        draw(setupView, 1, 2, 3, 6);
        // Saving goes through the server, so the test polls until setup finishes instead of
        // asserting at once.
        waitFor("the gesture to be saved", setup::isFinishing);

        // Clearing the login makes the orders row need a login again; waiting for the binding to
        // go keeps the first test's later binding check from passing on the old binding.
        LoginModel.Instance(home).clearLoginInfo();
        waitFor("the push binding to be removed", () -> StubServer.state().pushBinding(UID) == null);
    }

    /** Taps "my orders" on the Mine tab while logged out. */
    private GestureLoginActivity openGestureLogin() {
        ((TabLayout) home.findViewById(R.id.tabLayout)).getTabAt(3).select();
        // Runs the tab switch's posted work so the orders row is in place before it is clicked.
        shadowOf(Looper.getMainLooper()).idle();
        // Drops activities queued by the login and setup above, so startNext finds the gesture
        // login and not an earlier one.
        shadowOf(home).clearNextStartedActivities();
        home.findViewById(R.id.layoutOrders).performClick();
        // The click starts the gesture login in place of the orders page; startNext builds it so
        // the test can draw on it.
        return startNext(home, GestureLoginActivity.class);
    }

    @Test
    public void theSavedPatternLogsInAndThePendingPageOpens() {
        GestureLoginActivity login = openGestureLogin();
        // The account line is shown masked; the expected text follows the account that logIn used.
        assertEquals("2111**********201X", text(login, R.id.textViewAcc));
        assertEquals(login.getString(R.string.view_gesture_login), text(login, R.id.textViewTip));

        draw(gestureView(login.findViewById(R.id.gestureView)), 1, 2, 3, 6);

        // Checking the pattern goes through the server, so the test waits for the activity to
        // finish.
        waitFor("the gesture login", login::isFinishing);
        assertTrue(LoginModel.hasLogin());
        assertEquals("张伟", LoginModel.getLoginName());
        assertEquals(UID, LoginModel.getUserId());
        // The orders page the row asked for is started from home only after the login succeeds.
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(OrderManagementActivity.class.getName(), next.getComponent().getClassName());
        // A successful gesture login binds push for the user again, undoing the removal setUp
        // waited for.
        waitFor("the push binding", () -> StubServer.state().pushBinding(UID) != null);
    }

    @Test
    public void aWrongPatternIsRefusedAndTheRightOneStillWorksAfterIt() {
        GestureLoginActivity login = openGestureLogin();
        GopayGestureView view = gestureView(login.findViewById(R.id.gestureView));

        // This path shares only its first point with the saved 1-2-3-6.
        draw(view, 1, 4, 7, 8);
        waitFor("the refusal", () -> login.getString(R.string.views_gesture_verify_failed)
                .equals(text(login, R.id.textViewTip)));
        // Besides the text, the tip turns to the red text colour on a refusal.
        assertEquals(login.getResources().getColor(R.color.main_text_color_red),
                ((TextView) login.findViewById(R.id.textViewTip)).getCurrentTextColor());
        assertFalse(LoginModel.hasLogin());
        assertFalse(login.isFinishing());
        // A refused pattern starts no page and leaves the gesture login open.
        assertNull(shadowOf(home).getNextStartedActivity());

        // The code keeps no count of tries: once the error has cleared, the pattern can be drawn again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The same view takes the correct drawing once the idle above has cleared the error.
        draw(view, 1, 2, 3, 6);
        waitFor("the gesture login", login::isFinishing);
        assertTrue(LoginModel.hasLogin());
    }

    @Test
    public void switchingToThePasswordLoginKeepsTheAccount() {
        GestureLoginActivity login = openGestureLogin();
        // The switch link hands over to the password login.
        login.findViewById(R.id.textViewSwitch).performClick();

        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        // The password login receives the account under the latestUserName extra.
        assertEquals(ACCOUNT, next.getStringExtra("latestUserName"));
        // The gesture login finishes itself when it hands over.
        assertTrue(login.isFinishing());
    }

    private static String text(android.app.Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Casts the view and waits for its layout, because draw works out its coordinates from the
     * measured width and height, which are zero before layout.
     */
    static GopayGestureView gestureView(android.view.View view) {
        final GopayGestureView gesture = (GopayGestureView) view;
        waitFor("the gesture view's layout", () -> gesture.getWidth() > 0 && gesture.getHeight() > 0);
        return gesture;
    }

    /** Draws through the points numbered 1 (top left) to 9 (bottom right), as GopayGestureView lays them out. */
    static void draw(GopayGestureView view, int... points) {
        int w = view.getWidth();
        int h = view.getHeight();
        // The grid is a square whose side is the smaller of the padded width and height, centred
        // along the other axis; for example a 300x400 view with no padding gives size 300, cell
        // 100 and offsetY 50, so point 6 (n = 5) lands at x = 250, y = 200.
        float size = Math.min(w - view.getPaddingLeft() - view.getPaddingRight(),
                h - view.getPaddingTop() - view.getPaddingBottom());
        float cell = size / 3f;
        float offsetX = view.getPaddingLeft() + (w - view.getPaddingLeft() - view.getPaddingRight() - size) / 2f;
        float offsetY = view.getPaddingTop() + (h - view.getPaddingTop() - view.getPaddingBottom() - size) / 2f;
        // All events share one down time, so the view sees them as one gesture.
        long down = SystemClock.uptimeMillis();
        for (int i = 0; i < points.length; i++) {
            int n = points[i] - 1;
            float x = offsetX + cell * (n % 3) + cell / 2f;
            float y = offsetY + cell * (n / 3) + cell / 2f;
            // The first point is sent as ACTION_DOWN and the rest as ACTION_MOVE, jumping straight
            // from centre to centre with no samples between them.
            touch(view, down, i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, x, y);
            if (i == points.length - 1) {
                // ACTION_UP at the last point ends the gesture, which is when the view judges the
                // drawing.
                touch(view, down, MotionEvent.ACTION_UP, x, y);
            }
        }
        // Runs the work the view posts to the main looper on ACTION_UP, so callers can check the
        // outcome right after draw returns.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void touch(GopayGestureView view, long down, int action, float x, float y) {
        // MotionEvent.obtain takes an event from a shared pool, so it is recycled once it has been
        // dispatched.
        MotionEvent event = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }
}
