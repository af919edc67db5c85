/*
 * Becomes the process-wide handler for uncaught exceptions and runs its steps in order: log,
 * relaunch, then hand over. Callers take the single instance from getInstance and must call init
 * first; before that, context is null and nothing is caught. The handler that was in place at init
 * is kept and called last when there was one, so the system still receives the exception.
 */
package com.neusoft.gopayyt.base.utils;

import android.content.Context;
import android.content.Intent;

import com.neusoft.gopayyt.core.helper.AppSystem;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Catches exceptions nobody handled: writes the stack trace to a crash log in the app's data
 * folder, brings the start screen up again with EXIST=true (so that a start screen still open
 * closes itself), and then lets the system's handler end the app.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {

    /** Same as InitialActivity.EXIST. */
    private static final String EXTRA_EXIST = "exist";
    private static final String LAUNCH_ACTIVITY = "com.neusoft.gopayyt.init.InitialActivity";

    private static CrashHandler instance;

    private Context context;
    private Thread.UncaughtExceptionHandler defaultHandler;

    private CrashHandler() {
    }

    public static synchronized CrashHandler getInstance() {
        if (instance == null) {
            instance = new CrashHandler();
        }
        return instance;
    }

    public void init(Context context) {
        // The application context is kept because it outlives any one activity and can still start
        // one with FLAG_ACTIVITY_NEW_TASK.
        this.context = context.getApplicationContext();
        // Read before the next line replaces it, or this handler would chain to itself.
        defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        // A failure while logging or relaunching is caught here, so the hand-over below still
        // happens.
        try {
            saveCrashLog(ex);
            Intent intent = new Intent();
            intent.setClassName(context, LAUNCH_ACTIVITY);
            intent.putExtra(EXTRA_EXIST, true);
            // NEW_TASK is required because the context is not an activity; CLEAR_TOP removes
            // activities above a start screen already in the task.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            context.startActivity(intent);
        } catch (Throwable t) {
            LogUtil.e(CrashHandler.class, "" + t.getMessage());
        }
        if (defaultHandler != null) {
            defaultHandler.uncaughtException(thread, ex);
        }
    }

    private void saveCrashLog(Throwable ex) {
        StringWriter stack = new StringWriter();
        ex.printStackTrace(new PrintWriter(stack));
        LogUtil.e(CrashHandler.class, stack.toString());
        try {
            File dir = new File(AppSystem.getAppDataPath(context), "crash");
            if (!dir.exists()) {
                dir.mkdirs();
            }
            // Names are precise to the second, so two crashes within one second get the same name
            // and the later one overwrites the earlier.
            String name = "crash-" + new SimpleDateFormat("yyyyMMddHHmmss", Locale.CHINA).format(new Date()) + ".log";
            FileWriter writer = new FileWriter(new File(dir, name));
            try {
                writer.write("versionName=" + AppSystem.getVersionName(context) + "\n");
                writer.write("versionCode=" + AppSystem.getVersionCode(context) + "\n");
                writer.write(stack.toString());
            } finally {
                writer.close();
            }
        } catch (Exception e) {
            LogUtil.e(CrashHandler.class, "" + e.getMessage());
        }
    }
}
