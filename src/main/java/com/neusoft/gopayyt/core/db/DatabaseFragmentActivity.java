/*
 * Manages the same ORMLite helper lifetime as the plain activity base, for subclasses of
 * SiFragmentActivity. onCreate fetches an open helper from OpenHelperManager before the superclass
 * onCreate, and getHelper and getConnectionSource expose it. onDestroy releases it after the
 * superclass teardown. The created and destroyed flags exist only to select the exception message
 * when the helper is null.
 */
package com.neusoft.gopayyt.core.db;

import android.content.Context;
import android.os.Bundle;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.support.ConnectionSource;
import com.neusoft.gopayyt.base.utils.LogUtil;
import com.neusoft.gopayyt.core.ui.activity.v4.SiFragmentActivity;

public abstract class DatabaseFragmentActivity<T extends OrmLiteSqliteOpenHelper> extends SiFragmentActivity {

    protected volatile T mOrmLiteSqliteOpenHelper = null;
    private volatile boolean created = false;
    private volatile boolean destroyed = false;

    /**
     * Get a helper for this action.
     */
    protected T getHelper() {
        // Throws whenever the helper is null. A fetch that failed in onCreate still sets created,
        // so that case gets the last message.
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
        try {
            helper = (T) OpenHelperManager.getHelper(context);
        } catch (Exception e) {
            // Failures are only logged, under the DatabaseActivity tag, and yield null.
            LogUtil.d("DatabaseActivity", e.getMessage());
        }
        return helper;
    }

    /**
     * Release the helper when done with it.
     */
    protected void releaseHelper(T helper) {
        // The parameter is unused. The shared helper held by OpenHelperManager is released and the
        // field cleared.
        OpenHelperManager.releaseHelper();
        mOrmLiteSqliteOpenHelper = null;
    }

    protected void onCreate(Bundle savedInstanceState) {
        // The helper is fetched only when none is set yet, and created is set only on that branch.
        if (this.mOrmLiteSqliteOpenHelper == null) {
            mOrmLiteSqliteOpenHelper = getDBHelperInternal(this);
            this.created = true;
        }
        super.onCreate(savedInstanceState);
    }

    protected void onDestroy() {
        // The superclass teardown runs before the release, so its code can still call getHelper.
        super.onDestroy();
        if (mOrmLiteSqliteOpenHelper != null) {
            releaseHelper(mOrmLiteSqliteOpenHelper);
        }
        // Once this is set, a later getHelper throws the onDestroy message rather than the generic
        // one.
        this.destroyed = true;
    }

}
