/*
 * Calls JPushReceiver.onReceive directly with the two intents the push SDK sends, one for an
 * opened notification and one for a received notification. It then checks what the app starts,
 * broadcasts and stores in its shared preferences.
 */
package com.neusoft.gopayyt.jpush;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.neusoft.gopayyt.AppTestSupport;
import com.neusoft.gopayyt.core.helper.AppGlobalHelper;
import com.neusoft.gopayyt.message.MessageCategoryListActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/** Push notifications as the push SDK broadcasts them to the app's receiver. */
@RunWith(RobolectricTestRunner.class)
public class JPushReceiverTest {

    private Application app;

    @Before
    public void setUp() {
        AppTestSupport.startServer();
        app = RuntimeEnvironment.getApplication();
    }

    @Test
    public void anOpenedNotificationOpensTheMessageCentreAndTellsTheHomeScreen() {
        new JPushReceiver().onReceive(app, new Intent("cn.jpush.android.intent.NOTIFICATION_OPENED")
                .putExtra("cn.jpush.android.NOTIFICATION_ID", 7));

        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(MessageCategoryListActivity.class.getName(), next.getComponent().getClassName());
        // The receiver gets the application as its context, not an activity, and Android requires
        // FLAG_ACTIVITY_NEW_TASK to start an activity from there.
        assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        // Only the last broadcast is checked, since earlier ones may come from the app's own
        // start.
        assertEquals("MAINACTIVITY_NEW_ORDER", sent.get(sent.size() - 1).getAction());
    }

    @Test
    public void eachReceivedNotificationCountsOneMoreOnTheBadge() {
        // The count is read first, so the test holds whatever value the preferences start with.
        int before = AppGlobalHelper.getSharePrefInt(app, "BADGE_NUM");
        Intent received = new Intent("cn.jpush.android.intent.NOTIFICATION_RECEIVED")
                .putExtra("cn.jpush.android.NOTIFICATION_ID", 8);
        new JPushReceiver().onReceive(app, received);
        // Delivering the same intent twice shows that each delivery counts, even with the same
        // notification ID 8.
        new JPushReceiver().onReceive(app, received);
        assertEquals(before + 2, AppGlobalHelper.getSharePrefInt(app, "BADGE_NUM"));
        // A received notification only updates the badge and opens no screen.
        assertEquals(null, shadowOf(app).getNextStartedActivity());
    }
}
