/*
 * Checks recording a gesture pattern under Robolectric against the stub server. setUp logs in,
 * opens the setup screen with gestureFlg 0 and waits for the gesture view's layout; draw then
 * turns the point numbers 1 to 9 into touch events on that view. One test draws the same pattern
 * twice and checks the prompt between the two drawings, the result code, the pattern stored for
 * the account on the server and the local history. The other draws a pattern that is too short and
 * then a mismatched repeat, and checks each refusal message and that nothing is saved.
 */
package com.neusoft.gopayyt.gesturelock;

import static com.neusoft.gopayyt.AppTestSupport.ACCOUNT;
import static com.neusoft.gopayyt.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.TextView;

import com.fasterxml.jackson.databind.JsonNode;
import com.neusoft.gopayyt.AppTestSupport;
import com.neusoft.gopayyt.R;
import com.neusoft.gopayyt.gesturelock.utils.GestureUtil;
import com.neusoft.gopayyt.gesturelock.view.GopayGestureView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import server.StubServer;

/** Turning on the gesture password (AccountSettingActivity after the password check starts setup with gestureFlg 0). */
@RunWith(RobolectricTestRunner.class)
public class GestureSetupTest {

    /**
     * The setup screen, its gesture view and its tip text, built fresh for each test by setUp.
     */
    private GestureSetupActivity setup;
    private GopayGestureView gestureView;
    private TextView tip;

    @Before
    public void setUp() {
        AppTestSupport.startServer();
        AppTestSupport.grantStartPermissions();
        AppTestSupport.logIn();

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GestureSetupActivity.class);
        intent.putExtra("gestureFlg", 0);
        setup = Robolectric.buildActivity(GestureSetupActivity.class, intent).setup().get();
        gestureView = (GopayGestureView) setup.findViewById(R.id.gestureView);
        tip = (TextView) setup.findViewById(R.id.textViewTip);
        // draw needs a measured view, because every coordinate it sends is derived from the width
        // and height.
        waitFor("the gesture view's layout", () -> gestureView.getWidth() > 0 && gestureView.getHeight() > 0);
    }

    @Test
    public void samePatternTwiceIsSavedOnTheServer() {
        draw(1, 2, 3, 6);
        // After the first drawing nothing is saved yet; the tip asks for the pattern again.
        assertEquals(setup.getString(R.string.views_gesture_draw_again), tip.getText().toString());
        draw(1, 2, 3, 6);

        waitFor("the setup to finish", setup::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(setup).getResultCode());
        // The stored value is the point numbers in the order they were drawn.
        assertEquals("1236", savedGesture());
        assertTrue(GestureUtil.containsInHistory(ACCOUNT));
        // The local history is checked under a second login string as well as under ACCOUNT.
        assertTrue(GestureUtil.containsInHistory("13800000001"));
    }

    @Test
    public void shortOrDifferingPatternsAreRefused() {
        draw(1, 2, 3);
        // Three points fall below MIN_POINT_COUNT, and that minimum is formatted into the expected
        // message.
        assertEquals(setup.getString(R.string.views_gesture_too_short, GopayGestureView.MIN_POINT_COUNT),
                tip.getText().toString());
        // Without this pause the next drawing would arrive while the error is still shown and
        // would not be taken.
        clearError();

        draw(1, 2, 3, 6);
        // The second drawing differs from the first, so the repeat check fails rather than the
        // length check.
        draw(1, 4, 7, 8);
        assertEquals(setup.getString(R.string.views_gesture_not_match), tip.getText().toString());
        clearError();

        // The extra second lets any delayed finish or save run before checking that neither
        // happened.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(setup.isFinishing());
        assertEquals(null, savedGesture());
    }

    private String savedGesture() {
        // path gives a missing node when the account has no _gestures field, and its size is then
        // 0, so the method returns null both for an absent field and for an empty one.
        JsonNode saved = StubServer.state().accountByLogin(ACCOUNT).path("_gestures");
        // Only the first stored entry is read.
        return saved.size() == 0 ? null : saved.elements().next().asText();
    }

    /** The error stays on the view for a moment before it takes a new drawing. */
    private void clearError() {
        // Advancing the main looper's clock by a second runs the view's delayed reset without
        // waiting in real time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** Draws through the points numbered 1 (top left) to 9 (bottom right), as GopayGestureView lays them out. */
    private void draw(int... points) {
        int w = gestureView.getWidth();
        int h = gestureView.getHeight();
        // With 20 px of padding on the left and the right of a 340x300 view, the padded width is
        // 300, size is 300, cell is 100 and offsetX is 20, so point 1 lands at x = 70, y = 50.
        float size = Math.min(w - gestureView.getPaddingLeft() - gestureView.getPaddingRight(),
                h - gestureView.getPaddingTop() - gestureView.getPaddingBottom());
        float cell = size / 3f;
        float offsetX = gestureView.getPaddingLeft()
                + (w - gestureView.getPaddingLeft() - gestureView.getPaddingRight() - size) / 2f;
        float offsetY = gestureView.getPaddingTop()
                + (h - gestureView.getPaddingTop() - gestureView.getPaddingBottom() - size) / 2f;
        // One down time for every event of the drawing, so the view treats them as one gesture.
        long down = SystemClock.uptimeMillis();
        for (int i = 0; i < points.length; i++) {
            int n = points[i] - 1;
            float x = offsetX + cell * (n % 3) + cell / 2f;
            float y = offsetY + cell * (n / 3) + cell / 2f;
            // The first point is ACTION_DOWN, the later ones ACTION_MOVE, and ACTION_UP at the
            // last point ends the gesture.
            touch(down, i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, x, y);
            if (i == points.length - 1) {
                touch(down, MotionEvent.ACTION_UP, x, y);
            }
        }
        // Runs what the view posted on ACTION_UP, so the tip already shows the result when draw
        // returns.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void touch(long down, int action, float x, float y) {
        // Pooled event, recycled once it has been dispatched.
        MotionEvent event = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, x, y, 0);
        gestureView.dispatchTouchEvent(event);
        event.recycle();
    }
}
