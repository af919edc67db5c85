/*
 * Packs the app's network-log folder into a zip, using the given password, on a worker thread and
 * reports back on the main thread. packageLog checks the log folder under the app data path and
 * creates a temp zip under the app temp path. It then starts a worker that calls Zip4jUtil, and
 * the worker posts a result code to a main-looper handler. The handler gives the zip and the log
 * folder to the listener. The zip sits in a field shared by caller and handler, so a second
 * packageLog call before the first finishes replaces it.
 */
package com.neusoft.si.base.core.logger;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.neusoft.si.base.core.helper.AppSystem;
import com.neusoft.si.base.core.utils.LogUtil;
import com.neusoft.si.base.core.utils.Zip4jUtil;

import java.io.File;
import java.io.IOException;

public class HttpLoggerHelper {
    private Context context;
    private static final String LogDir = "netlog";
    private HttpLoggerPackageFinishListener mHttpLoggerPackageFinishListener;
    private MyHandler myHandler;
    public HttpLoggerHelper(Context context, HttpLoggerPackageFinishListener mHttpLoggerPackageFinishListener) {
        super();
        this.context = context;
        this.mHttpLoggerPackageFinishListener = mHttpLoggerPackageFinishListener;
        // The handler is bound to the main looper, so listener callbacks run on the UI thread even
        // though the zipping runs on a worker.
        myHandler = new MyHandler(Looper.getMainLooper());
    }

    public  File getLogDir(Context context) {
        // Logs live in the netlog folder under the app data folder, which is created if it is
        // missing.
        File file = new File(AppSystem.getAppDataPath(context), LogDir);
        if (!file.exists()) {
            file.mkdirs();
        }
        return file;
    }




    public  File getLogPackageDir(Context context) {
        File file = new File(AppSystem.getAppTempPath(context), LogDir);
        if (!file.exists()) {
            file.mkdirs();
        }
        return file;

    }

    private File zipFile;
    public void packageLog (String passowrd) {
        try {
            // If the log folder is empty or unreadable (listFiles returns null or no entries),
            // zipping is skipped and onPackageNull is called instead.
            if (getLogDir(context).listFiles() != null && getLogDir(context).listFiles().length > 0) {
                // createTempFile inserts a unique middle part, so each run yields a new file named
                // Log followed by digits and .zip in temp/netlog.
                zipFile = File.createTempFile("Log", ".zip", getLogPackageDir(context));
                packageInThread(context, zipFile, passowrd);
            }else {
                mHttpLoggerPackageFinishListener.onPackageNull();
            }
        }catch (IOException e) {
            // An IOException here is only printed, so the listener is not called.
            e.printStackTrace();
        }
    }

    private void packageInThread(final Context context, final File zipFile, final String passowrd) {


        Thread th = new Thread(new Runnable() {
            public void run() {
                File logDir = getLogDir(context);
                try {
                    if (Zip4jUtil.doPackage(logDir, zipFile, passowrd)) {
                        // what 0 tells the handler the zip succeeded, and -1 that it failed.
                        myHandler.sendMessage(myHandler.obtainMessage(0));
                    }else {
                        myHandler.sendMessage(myHandler.obtainMessage(-1));
                    }
                } catch (Exception e) {
                    // An exception while zipping is only logged and no message is sent, so the
                    // listener hears nothing.
                    LogUtil.e("Compress", e.getMessage());
                }
            }
        });
        th.start();
    }


    private class MyHandler extends Handler {

        public MyHandler(Looper mainLooper) {
            super(mainLooper);
        }

        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {
                case 0:
                    // Only code 0 reaches the listener; -1 and any other code are dropped here.
                    mHttpLoggerPackageFinishListener.onPackageFinish(zipFile, getLogDir(context));
                    break;

            }

        }

    }
}
