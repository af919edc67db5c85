/*
 * Base application that stores itself in a static field on creation and passes a configuration
 * path to J2CInitManager, which reads it and runs the application-start hooks. On termination it
 * runs the matching terminate hooks. Subclasses supply the path.
 */
package com.neusoft.si.j2clib.base.application;

import android.app.Application;
import android.text.TextUtils;

import com.neusoft.si.j2clib.base.move.J2CInitManager;

public abstract class J2CApplication extends Application {

    private static J2CApplication j2CApplicationInstance;

    public static J2CApplication getJ2CApplicationInstance() {
        return j2CApplicationInstance;
    }

    public static final String J2C_CONFIG_ADDR = "config/j2cconfig.json";

    private boolean isDebugARouter;

    public J2CApplication(){
        isDebugARouter = true;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned before initialisation runs so that code invoked during it can reach the
        // application through the getter. It stays null before onCreate.
        j2CApplicationInstance = this;
        String configAddr = getJ2cConfigAddr();
        // A null or empty path from the subclass falls back to J2C_CONFIG_ADDR.
        if (TextUtils.isEmpty(configAddr)) configAddr = J2C_CONFIG_ADDR;
        J2CInitManager.getInstance(this).readAndInvokeAcbInApplicationOnCreate(configAddr);
    }

    @Override
    public void onTerminate() {
        // Hooks run before super.onTerminate, which Android only calls in emulated process
        // environments.
        J2CInitManager.getInstance(this).invokeAcbInApplicationOnTerminate();
        super.onTerminate();
    }

    protected abstract String getJ2cConfigAddr();

}
