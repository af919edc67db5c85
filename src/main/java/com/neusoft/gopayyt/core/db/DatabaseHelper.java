/*
 * Wraps an ORMLite SQLite open helper around one entity class's database file. The file lives in a
 * caller-chosen directory, under a name passed through Crc32Util.Crc32. The constructor makes the
 * directory, then hands a missing file to the subclass's initDB, or opens the existing file and
 * compares its stored version with the configured one. A lower version goes to onUpgrade and a
 * zero or higher version goes to a checkVersionError hook, while any exception goes to initError.
 * getWritableDatabase, getReadableDatabase and createDB share one cached SQLiteDatabase, and the
 * entity DAOs stay cached until close clears them.
 */
package com.neusoft.gopayyt.core.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;
import com.neusoft.gopayyt.base.utils.Crc32Util;
import com.neusoft.gopayyt.base.utils.LogUtil;

import java.io.File;
import java.sql.SQLException;

/**
 * 数据库处理工具类
 */
public abstract class DatabaseHelper<T, D> extends OrmLiteSqliteOpenHelper {
    private final static String TAG = DatabaseHelper.class.getSimpleName();

    /**
     * 数据库采用不加密文件
     */
    private String databasePath;  // 数据库文件路径
    private String databaseName;  // 数据库文件保存的文件名
    private int databaseVersion;  // 数据库定义的版本号

    /**
     * This is the one cached connection. Both get methods reuse it while it is open and writable,
     * and close nulls it.
     */
    private SQLiteDatabase mDatabase = null;
    private Dao<T, D> mDao = null;
    private RuntimeExceptionDao<T, D> mRuntimeExceptionDao = null;

    private Class<T> cls;

    /**
     * 构造函数
     *
     * @param context
     * @param path          数据库文件路径
     * @param name          数据库文件保存的文件名
     * @param databaseVersion
     */
    public DatabaseHelper(Context context, Class<T> cls, String path, String name, int databaseVersion) {
        // The super call gets the same transformed name, but all file access below goes through
        // getDBPath, which joins databasePath with that name.
        super(context, Crc32Util.Crc32(name), null, databaseVersion);
        this.cls = cls;
        this.databasePath = path;
        this.databaseName = Crc32Util.Crc32(name);
        this.databaseVersion = databaseVersion;

        // 尝试打开本地数据库文件
        try {
            File pathFile = new File(this.databasePath);
            // If the directory cannot be made, the open below throws and the catch routes to
            // initError.
            if (!pathFile.exists()) {
                pathFile.mkdirs();
            }
            File dbFile = new File(pathFile, this.databaseName);
            // A missing file counts as a fresh database and is left to initDB in the subclass,
            // which can use createDB to build and version it.
            if (!dbFile.exists()) {
                // 需要新建DB并初始化
                initDB(context);
            } else {
                mDatabase = getWritableDatabase();
                int nDbVersion = mDatabase.getVersion();
                // Version 0 is SQLite's default for a file whose version was never set, and
                // createDB always sets one. Examples with configured version 3: stored 0 calls
                // checkVersionError0(db, 0, 3), stored 2 calls onUpgrade(db, 2, 3), stored 4 calls
                // checkVersionError, and stored 3 does nothing.
                if (nDbVersion == 0) {
                    checkVersionError0(mDatabase, mDatabase.getVersion(), this.databaseVersion);
                } else if (nDbVersion < this.databaseVersion) {
                    // 需要更新DB
                    onUpgrade(mDatabase, nDbVersion, this.databaseVersion);
                } else if (nDbVersion > this.databaseVersion) {
                    // 本地DB的版本号比定义的版号晚，无法处理，这种情况可能导致无法操作本地数据库
                    checkVersionError(mDatabase, mDatabase.getVersion(), this.databaseVersion);
                }
            }
        } catch (Exception e) {
            // Any exception, from mkdirs through the version hooks, ends here without details.
            // initError is the subclass's only signal.
            initError();
        }
    }

    /**
     * 创建数据库文件管理类
     */
    protected void createDB() {
        // Opens or creates the file at getDBPath directly, bypassing the open helper. It then
        // stamps the configured version before onCreate, so the next construction sees a matching
        // version.
        mDatabase = SQLiteDatabase.openOrCreateDatabase(getDBPath(), null);
        mDatabase.setVersion(this.databaseVersion);
        LogUtil.d(TAG, "DB FILE CREATE: V" + databaseVersion);
        onCreate(mDatabase);
    }

    public String getDBPath() {
        // Uses the same directory and transformed name that the constructor checks for existence.
        return this.databasePath + File.separator + this.databaseName;
    }

    /**
     * 以读写方式打开数据库
     */
    @Override
    public SQLiteDatabase getWritableDatabase() {
        if (mDatabase != null) {
            // A closed or read-only cached connection is dropped so a fresh read-write one is
            // opened. Because super is not called, the framework helper's own create and upgrade
            // steps never run here, and the constructor handles them instead.
            if (!mDatabase.isOpen() || mDatabase.isReadOnly()) {
                mDatabase = null;
            } else {
                return mDatabase;
            }
        }
        LogUtil.d(TAG, "DB OPEN Writable");
        mDatabase = SQLiteDatabase.openDatabase(this.getDBPath(), null, SQLiteDatabase.OPEN_READWRITE);
        return mDatabase;
    }

    /**
     * 以只读方式打开数据库
     */
    @Override
    public SQLiteDatabase getReadableDatabase() {
        if (mDatabase != null) {
            // The same drop rule applies here, so a read-only connection is never reused. Each
            // call after a read-only open reopens the file.
            if (!mDatabase.isOpen() || mDatabase.isReadOnly()) {
                mDatabase = null;
            } else {
                return mDatabase;
            }
        }

        LogUtil.d(TAG, "DB OPEN Readable");
        mDatabase = SQLiteDatabase.openDatabase(this.getDBPath(), null, SQLiteDatabase.OPEN_READONLY);
        return mDatabase;
    }

    public Dao<T, D> getDao() throws SQLException {
        // Created for cls on first use and cached until close.
        if (mDao == null) {
            mDao = getDao(cls);
        }
        return mDao;
    }

    public RuntimeExceptionDao<T, D> getRuntimeExceptionDao() throws SQLException {
        if (mRuntimeExceptionDao == null) {
            mRuntimeExceptionDao = getRuntimeExceptionDao(cls);
        }
        return mRuntimeExceptionDao;
    }

    @Override
    public void close() {
        // super.close runs first, then the cached connection is closed if it is still open. The
        // DAOs are dropped so the next getDao rebuilds them.
        super.close();
        if (mDatabase != null && mDatabase.isOpen()) {
            // 需要关闭数据库
            LogUtil.d(TAG, "DB CLOSE");
            mDatabase.close();
            mDatabase = null;
        }
        mDao = null;
        mRuntimeExceptionDao = null;
    }

    protected void createTable(ConnectionSource connectionSource) throws SQLException {
        // An existing table is left untouched.
        TableUtils.createTableIfNotExists(connectionSource, cls);
    }

    protected void dropTable(ConnectionSource connectionSource) throws SQLException {
        // The true flag tells ORMLite to ignore errors, such as a table that does not exist.
        TableUtils.dropTable(connectionSource, cls, true);
    }

    /**
     * Called from the constructor when the database file does not exist yet.
     */
    protected abstract void initDB(Context context);

    /**
     * Called from the constructor's catch for any exception during opening or version handling.
     */
    protected abstract void initError();

    /**
     * 获取到的本地数据库文件版本号为0(大于零的版本号为正常的数据库版本号)时调用
     *
     * @param nDbVersion     本地数据库的版本号
     * @param nConfigVersion 数据库类定义的版本号
     */
    protected abstract void checkVersionError0(SQLiteDatabase db, int nDbVersion, int nConfigVersion);

    /**
     * 获取到的本地数据库文件版本号超过数据库类定义的版本号时调用
     *
     * @param nDbVersion     本地数据库的版本号
     * @param nConfigVersion 数据库类定义的版本号
     */
    protected abstract void checkVersionError(SQLiteDatabase db, int nDbVersion, int nConfigVersion);

}
