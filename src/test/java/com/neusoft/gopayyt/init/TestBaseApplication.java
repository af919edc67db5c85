package com.neusoft.gopayyt.init;

import android.app.Activity;
import android.app.Application;
import android.app.Instrumentation;
import android.os.Bundle;

import androidx.test.platform.app.InstrumentationRegistry;

import org.robolectric.TestLifecycleApplication;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The app's own Application as the tests run it (robolectric.properties names it). After each test it
 * leaves every screen that the test left open as a user leaves it: paused, stopped and destroyed, the
 * topmost first. So no timer or poll of a screen (the waiting list's refresh, a QR code's refresh, an
 * SMS countdown) runs on into the next test with its old token.
 */
public class TestBaseApplication extends BaseApplication implements TestLifecycleApplication {

    /**
     * Every activity not yet destroyed, in creation order. afterTest walks it backwards, so the
     * topmost goes first.
     */
    private final List<Activity> open = new ArrayList<Activity>();
    /**
     * started and resumed follow the lifecycle, so afterTest gives each screen only the steps it
     * has not yet had.
     */
    private final Set<Activity> started = new HashSet<Activity>();
    private final Set<Activity> resumed = new HashSet<Activity>();

    @Override
    public void onCreate() {
        // Registered before super.onCreate, so tracking is in place before the base application's
        // start-up code runs.
        registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle state) {
                open.add(activity);
            }

            @Override
            public void onActivityStarted(Activity activity) {
                started.add(activity);
            }

            @Override
            public void onActivityResumed(Activity activity) {
                resumed.add(activity);
            }

            @Override
            public void onActivityPaused(Activity activity) {
                resumed.remove(activity);
            }

            @Override
            public void onActivityStopped(Activity activity) {
                started.remove(activity);
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle state) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                open.remove(activity);
            }
        });
        super.onCreate();
    }

    @Override
    public void beforeTest(Method method) {
    }

    @Override
    public void prepareTest(Object test) {
    }

    @Override
    public void afterTest(Method method) {
        Instrumentation instrumentation = InstrumentationRegistry.getInstrumentation();
        // A copy, because each destroy triggers onActivityDestroyed, which removes that screen
        // from open during the loop.
        List<Activity> screens = new ArrayList<Activity>(open);
        for (int i = screens.size() - 1; i >= 0; i--) {
            Activity screen = screens.get(i);
            if (resumed.contains(screen)) {
                instrumentation.callActivityOnPause(screen);
            }
            if (started.contains(screen)) {
                instrumentation.callActivityOnStop(screen);
            }
            // Every screen still open is destroyed, whether or not it was started.
            instrumentation.callActivityOnDestroy(screen);
        }
        // What the screens left running on threads of their own (a result page's countdown, a
        // request on its way) ends now: what it posts to the main looper is dropped when Robolectric
        // resets it, instead of running in the next test with this test's token.
        long end = System.currentTimeMillis() + 20000;
        // Waits at most 20 seconds in 20 ms steps. After the deadline the test ends even if
        // threads are still busy.
        while (appCodeRunsElsewhere() && System.currentTimeMillis() < end) {
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // An interrupt fails the test instead of ending the wait silently.
                throw new AssertionError(e);
            }
        }
    }

    /** Whether another thread is in the app's code or a request of it, other than waiting in a Looper for messages. */
    private static boolean appCodeRunsElsewhere() {
        for (Map.Entry<Thread, StackTraceElement[]> thread : Thread.getAllStackTraces().entrySet()) {
            boolean app = false;
            for (StackTraceElement frame : thread.getValue()) {
                // A thread under Looper.loop counts as waiting, even while it handles an app
                // message, because the app frames seen above the loop are discarded.
                if ("android.os.Looper".equals(frame.getClassName()) && "loop".equals(frame.getMethodName())) {
                    app = false;
                    break;
                }
                // App code means any com.neusoft. frame or a retrofit callback runner.
                app |= frame.getClassName().startsWith("com.neusoft.")
                        || "retrofit.CallbackRunnable".equals(frame.getClassName());
            }
            // The calling thread is always in com.neusoft. code (this class), so it is left out.
            if (app && thread.getKey() != Thread.currentThread()) {
                return true;
            }
        }
        return false;
    }
}
