/*
 * Gives subclass activities an ORMLite open helper bound to the activity's lifetime. onCreate
 * takes it from OpenHelperManager before the base activity's onCreate runs, getHelper and
 * getConnectionSource hand it out, and onDestroy releases it. The created and destroyed flags only
 * choose the message getHelper throws when the helper is null. Calling getHelper before
 * super.onCreate therefore always throws.
 */
package com.neusoft.gopayyt.core.db;

import android.content.Context;
import android.os.Bundle;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.support.ConnectionSource;
import com.neusoft.gopayyt.base.utils.LogUtil;
import com.neusoft.gopayyt.core.ui.activity.SiActivity;

public abstract class DatabaseActivity<T extends OrmLiteSqliteOpenHelper> extends SiActivity {
    protected volatile T mOrmLiteSqliteOpenHelper = null;
    private volatile boolean created = false;
    private volatile boolean destroyed = false;

    /**
     * Get a helper for this action.
     */
    protected T getHelper() {
        // A null helper always throws, and the flags pick the message. One case is before
        // onCreate, another is after onDestroy. Any other null, such as a fetch in onCreate that
        // failed and returned null while created was still set, lands on the last message.
        if (mOrmLiteSqliteOpenHelper == null) {
            if (!this.created) {
                throw new IllegalStateException("A call has not been made to onCreate() yet so the helper is null");
            } else if (this.destroyed) {
                throw new IllegalStateException("A call to onDestroy has already been made and the helper cannot be used after that point");
            } else {
                throw new IllegalStateException("Helper is null for some unknown reason");
            }
        } else {
            return this.mOrmLiteSqliteOpenHelper;
        }
    }

    protected ConnectionSource getConnectionSource() {
        return getHelper().getConnectionSource();
    }

    /**
     * Get a helper for this action.
     */
    @SuppressWarnings("unchecked")
    protected T getDBHelperInternal(Context context) {
        T helper = null;
        // Any failure from OpenHelperManager is logged and becomes a null return. It then surfaces
        // later as an IllegalStateException from getHelper.
        try {
            helper = (T) OpenHelperManager.getHelper(context);
        } catch (Exception e) {
            LogUtil.d("DatabaseActivity", e.getMessage());
        }
        return helper;
    }

    /**
     * Release the helper when done with it.
     */
    protected void releaseHelper(T helper) {
        // The argument is ignored. OpenHelperManager releases its shared helper, and the field is
        // cleared so getHelper reports the after-destroy state.
        OpenHelperManager.releaseHelper();
        mOrmLiteSqliteOpenHelper = null;
    }

    protected void onCreate(Bundle savedInstanceState) {
        // A helper that is already set is not fetched again. created is set only on this branch.
        if (this.mOrmLiteSqliteOpenHelper == null) {
            mOrmLiteSqliteOpenHelper = getDBHelperInternal(this);
            this.created = true;
        }
        super.onCreate(savedInstanceState);
    }

    protected void onDestroy() {
        // super.onDestroy runs first so subclass teardown can still use the helper; the release
        // comes after.
        super.onDestroy();
        if (mOrmLiteSqliteOpenHelper != null) {
            releaseHelper(mOrmLiteSqliteOpenHelper);
        }
        // Set after the release, so any later getHelper call throws the onDestroy message.
        this.destroyed = true;
    }
}
