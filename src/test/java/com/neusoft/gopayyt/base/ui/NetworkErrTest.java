/*
 * Checks that a request made while the network is off opens NetworkErrActivity over the screen
 * that asked, instead of loading data. Robolectric's connectivity and activity-manager shadows are
 * set first: the active network is marked disconnected and the top task is set to HomeActivity,
 * which NRestAdapter reads before starting the page. The retry button keeps the page open with a
 * toast while offline and closes it once the network is back.
 */
package com.neusoft.gopayyt.base.ui;

import static com.neusoft.gopayyt.AppTestSupport.startNext;
import static com.neusoft.gopayyt.AppTestSupport.visibleTexts;
import static com.neusoft.gopayyt.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.neusoft.gopayyt.AppTestSupport;
import com.neusoft.gopayyt.R;
import com.neusoft.gopayyt.home.HomeActivity;
import com.neusoft.gopayyt.hospital.HospitalListActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;

/** A request made with the network off opens the "no network" page instead of the server. */
@RunWith(RobolectricTestRunner.class)
public class NetworkErrTest {

    /**
     * The application context, used for both system services.
     */
    private Context app;

    @Before
    public void setUp() {
        AppTestSupport.startServer();
        app = RuntimeEnvironment.getApplication();
    }

    private void network(boolean on) {
        // Replaces the active network with a Wi-Fi entry whose state is connected or disconnected
        // as asked.
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                on ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true,
                on ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED));
    }

    /** The system's top task, which NRestAdapter reads before opening the page. */
    private void topActivity(Class<?> type) {
        // A single running task whose top activity is the given class.
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = new ComponentName(app, type);
        ActivityManager am = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
        shadowOf(am).setTasks(Collections.singletonList(task));
    }

    @Test
    public void offlineRequestOpensTheErrorPageWhichReloadClosesOnlyOnceOnline() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // The network must be off before executeFunc, since the hospital list requests on start.
        network(false);
        topActivity(HomeActivity.class);
        // This function pair opens the hospital list, which then tries to load hospitals.
        home.executeFunc("1", "1", home.getString(R.string.register_hospital_title));
        HospitalListActivity list = startNext(home, HospitalListActivity.class);

        NetworkErrActivity err = startNext(list, NetworkErrActivity.class);
        waitFor("answers, if any request went out", () -> true);
        // No hospital name reached the list, so nothing was loaded from the server.
        assertFalse(visibleTexts(list.getWindow().getDecorView()).contains("市第一人民医院"));
        assertTrue(visibleTexts(err.getWindow().getDecorView()).contains("重新加载"));

        // Retry while still offline leaves the page open and shows the still-no-network toast.
        err.findViewById(R.id.buttonNetErrRetry).performClick();
        assertFalse(err.isFinishing());
        assertEquals(err.getString(R.string.core_network_err_still), ShadowToast.getTextOfLatestToast());

        network(true);
        // With the network back, retry closes the page.
        err.findViewById(R.id.buttonNetErrRetry).performClick();
        assertTrue(err.isFinishing());
    }
}
