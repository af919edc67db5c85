/*
 * Process-wide singleton that keeps open activities in insertion order and a weak reference to the
 * current activity. It can finish every tracked activity and then end the process. addActivity
 * posts a background-to-foreground signal on the default EventBus whenever the list is empty at
 * the call, including for the first activity. The list reflects live activities only if callers
 * pair addActivity with removeActivity. The current activity is set separately through
 * setCurrentActivity.
 */
package com.neusoft.si.j2clib.base.application;

import android.app.Activity;

import com.alibaba.fastjson.JSONObject;
import com.neusoft.si.j2clib.base.event.J2CBroadcastSignalEvent;

import java.lang.ref.WeakReference;
import java.util.LinkedList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class J2CActivityManager {

    private static final String EVENT_BACK_2_FRONT = "NSSBackground2Foreground";
    /**
     * Created eagerly at class initialisation, so getInstance needs no locking.
     */
    private static J2CActivityManager sInstance = new J2CActivityManager();
    private List<Activity> activitys = new LinkedList<Activity>();
    /**
     * A weak reference lets the current activity be garbage collected even while this singleton
     * holds it.
     */
    private WeakReference<Activity> sCurrentActivityWeakRef;

    private J2CActivityManager() {
    }

    public static J2CActivityManager getInstance() {
        return sInstance;
    }

    public void addActivity(Activity activity) {
        // An empty list is taken as the app returning to the foreground. The posted JSON carries
        // feature set to EVENT_BACK_2_FRONT and an empty obj.
        if (activitys != null && activitys.size() == 0) {
            // APP从后台到前台
            JSONObject evenJson = new JSONObject();
            evenJson.put("feature", EVENT_BACK_2_FRONT);
            JSONObject data = new JSONObject();
            evenJson.put("obj", data);
            EventBus.getDefault().post(new J2CBroadcastSignalEvent(evenJson));
        }
        if (activitys != null && activitys.size() > 0) {
            // An activity already in the list is not added twice.
            if (!activitys.contains(activity)) {
                activitys.add(activity);
            }
        } else {
            activitys.add(activity);
        }
    }

    public void removeActivity(Activity activity) {
        if (activitys != null && activitys.size() > 0) {
            if (activitys.contains(activity)) {
                activitys.remove(activity);
            }
        }
    }

    /**
     * Each tracked activity not already finishing is asked to finish. System.exit(0) then ends the
     * process without waiting for those finishes.
     */
    public void exit() {
        if (activitys != null && activitys.size() > 0) {
            for (Activity activity : activitys) {
                if (!activity.isFinishing()) {
                    activity.finish();
                }
            }
        }
        System.exit(0);
    }

	/**
	 * Returns the live list, not a copy, so caller changes alter the manager's state.
	 */
	public List<Activity> getActivitys() {
		return activitys;
	}
	
	public void setActivitys(List<Activity> activitys) {
		this.activitys = activitys;
	}

    /**
     * 为了获得当前的 activity
     */
    public Activity getCurrentActivity() {
        // Stays null if no activity was ever set or if the referenced one has been collected.
        Activity currentActivity = null;
        if (sCurrentActivityWeakRef != null) {
            currentActivity = sCurrentActivityWeakRef.get();
        }
        return currentActivity;
    }

    /**
     * 为了获得当前的 activity
     */
    public void setCurrentActivity(Activity activity) {
        sCurrentActivityWeakRef = new WeakReference<>(activity);
    }
}
