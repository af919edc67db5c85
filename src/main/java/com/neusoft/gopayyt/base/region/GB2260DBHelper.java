/*
 * Serves a bundled SQLite table of administrative divisions with three levels (0 province, 1 city,
 * 2 district), linked by parentid. The database ships as assets/databases/city.zip. Creation,
 * upgrade, version error and init error each delete the file and unpack the archive again on the
 * calling thread. Queries use ORMLite builders with SelectArg parameters, and each lookup returns
 * null rather than an empty list when a SQLException is thrown. The Context these callbacks need
 * is kept in a static field set by the constructor.
 */
package com.neusoft.gopayyt.base.region;

import android.content.Context;
import android.content.res.AssetManager;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.SelectArg;
import com.j256.ormlite.stmt.Where;
import com.j256.ormlite.support.ConnectionSource;
import com.neusoft.gopayyt.base.region.data.GB2260Data;
import com.neusoft.gopayyt.base.utils.Crc32Util;
import com.neusoft.gopayyt.base.utils.LogUtil;
import com.neusoft.gopayyt.base.utils.ZipUtil;
import com.neusoft.gopayyt.core.db.DatabaseHelper;
import com.neusoft.gopayyt.core.helper.AppSystem;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.sql.SQLException;
import java.util.List;

/**
 * 中国行政区划DB数据库辅助类
 */
public class GB2260DBHelper extends DatabaseHelper<GB2260Data, String> {

	private static final String db_Name = "city";
	/**
	 * This version goes to the base helper, and checkVersionError0 writes it back into the
	 * database.
	 */
	private static final int db_version = 2;

	private static final String archive = "databases" + File.separator + "city.zip";

	/**
	 * Instantiates a new databaseController helper.
	 *
	 * @param ctx
	 * @throws IOException
	 */
	public GB2260DBHelper(Context ctx) throws IOException {

		// context is static so it can be assigned inside the super(...) arguments, before the
		// instance exists; each new helper overwrites it for all instances.
		super(ctx, GB2260Data.class, AppSystem.getAppDataPath(context = ctx).getPath(), db_Name, db_version);
	}

	private static Context context;

	/**
	 * 取省级数据
	 */
	public List<GB2260Data> getProvinces() {

		List<GB2260Data> iCache = null;
		try {

			RuntimeExceptionDao<GB2260Data, String> iDao = getRuntimeExceptionDao();
			QueryBuilder<GB2260Data, String> iBuilder = iDao.queryBuilder();
			Where<GB2260Data, String> iWhere = iBuilder.where();

			// Provinces are the rows with level 0; no ordering is applied.
			iWhere.eq("level", 0);

			PreparedQuery<GB2260Data> query = iBuilder.prepare();
			iCache = iDao.query(query);

		} catch (SQLException e) {
			LogUtil.d(GB2260DBHelper.class.getName(), e.getMessage());
		}

		return iCache;
	}

	/**
	 * 取市级数据
	 */
	public List<GB2260Data> getCities(String provinceID) {

		List<GB2260Data> iCache = null;
		try {

			RuntimeExceptionDao<GB2260Data, String> iDao = getRuntimeExceptionDao();
			QueryBuilder<GB2260Data, String> iBuilder = iDao.queryBuilder();
			Where<GB2260Data, String> iWhere = iBuilder.where();

			// Filters on parentid only, with no level, so any row whose parent is provinceID is
			// returned; for example, "110000" yields all of its children.
			iWhere.eq("parentid", new SelectArg(provinceID));

			PreparedQuery<GB2260Data> query = iBuilder.prepare();
			iCache = iDao.query(query);

		} catch (SQLException e) {
			LogUtil.d(GB2260DBHelper.class.getName(), e.getMessage());
		}

		return iCache;
	}

	/**
	 * 取区级数据
	 */
	public List<GB2260Data> getDistricts(String cityID) {

		List<GB2260Data> iCache = null;
		try {

			RuntimeExceptionDao<GB2260Data, String> iDao = getRuntimeExceptionDao();
			QueryBuilder<GB2260Data, String> iBuilder = iDao.queryBuilder();
			Where<GB2260Data, String> iWhere = iBuilder.where();

			// This is the same query as getCities; the two differ only in the parameter name.
			iWhere.eq("parentid", new SelectArg(cityID));

			PreparedQuery<GB2260Data> query = iBuilder.prepare();
			iCache = iDao.query(query);

		} catch (SQLException e) {
			LogUtil.d(GB2260DBHelper.class.getName(), e.getMessage());
		}

		return iCache;
	}

	/**
	 * 根据ID取级数据
	 */
	public GB2260Data getDetailById(String id) {

		GB2260Data iCache = null;
		try {

			RuntimeExceptionDao<GB2260Data, String> iDao = getRuntimeExceptionDao();
			QueryBuilder<GB2260Data, String> iBuilder = iDao.queryBuilder();
			Where<GB2260Data, String> iWhere = iBuilder.where();

			iWhere.eq("id", new SelectArg(id));

			// queryForFirst returns null when no row matches, so null here means either no match
			// or a SQLException.
			iCache = iWhere.queryForFirst();

		} catch (SQLException e) {
			LogUtil.d(GB2260DBHelper.class.getName(), e.getMessage());
		}

		return iCache;
	}

	/**
	 * 通过省名称取数据
	 */
	public GB2260Data getProvinceByName(String province) {

		GB2260Data iCache = null;
		try {

			RuntimeExceptionDao<GB2260Data, String> iDao = getRuntimeExceptionDao();
			QueryBuilder<GB2260Data, String> iBuilder = iDao.queryBuilder();
			Where<GB2260Data, String> iWhere = iBuilder.where();

			iWhere.eq("name", new SelectArg(province));

			// and() joins the clause before and the clause after it, giving name = ? AND level =
			// 0.
			iWhere.and();
			iWhere.eq("level", 0);

			iCache = iWhere.queryForFirst();

		} catch (SQLException e) {
			LogUtil.d(GB2260DBHelper.class.getName(), e.getMessage());
		}

		return iCache;
	}

	/**
	 * 通过市名称取数据
	 */
	public GB2260Data getCityByName(String city) {

		GB2260Data iCache = null;
		try {

			RuntimeExceptionDao<GB2260Data, String> iDao = getRuntimeExceptionDao();
			QueryBuilder<GB2260Data, String> iBuilder = iDao.queryBuilder();
			Where<GB2260Data, String> iWhere = iBuilder.where();

			iWhere.eq("name", new SelectArg(city));

			iWhere.and();
			// Same shape as getProvinceByName, but restricted to level 1.
			iWhere.eq("level", 1);

			iCache = iWhere.queryForFirst();

		} catch (SQLException e) {
			LogUtil.d(GB2260DBHelper.class.getName(), e.getMessage());
		}

		return iCache;
	}

	/**
	 * 通过区级名称取数据
	 */
	public GB2260Data getDistrictByName(String district, String cityid) {

		GB2260Data iCache = null;
		try {

			RuntimeExceptionDao<GB2260Data, String> iDao = getRuntimeExceptionDao();
			QueryBuilder<GB2260Data, String> iBuilder = iDao.queryBuilder();
			Where<GB2260Data, String> iWhere = iBuilder.where();

			iWhere.eq("name", new SelectArg(district));

			iWhere.and();
			// The parent id tells apart districts with the same name in different cities.
			iWhere.eq("parentid", new SelectArg(cityid));

			iWhere.and();
			iWhere.eq("level", 2);

			iCache = iWhere.queryForFirst();

		} catch (SQLException e) {
			LogUtil.d(GB2260DBHelper.class.getName(), e.getMessage());
		}

		return iCache;
	}

	/**
	 * 按关键字搜索所有行政单位
	 */
	public List<GB2260Data> searchAll(String keyword) {

		List<GB2260Data> iCache = null;
		try {

			RuntimeExceptionDao<GB2260Data, String> iDao = getRuntimeExceptionDao();
			QueryBuilder<GB2260Data, String> iBuilder = iDao.queryBuilder();
			Where<GB2260Data, String> iWhere = iBuilder.where();

			// Wildcards go into the bound argument, so keyword is not parsed as SQL, though a % or
			// _ inside it still acts as a LIKE wildcard; an empty keyword becomes "%%" and matches
			// every row.
			iWhere.like("name", new SelectArg("%" + keyword + "%"));

			PreparedQuery<GB2260Data> query = iBuilder.prepare();
			iCache = iDao.query(query);

		} catch (SQLException e) {
			LogUtil.d(GB2260DBHelper.class.getName(), e.getMessage());
		}

		return iCache;
	}

	/**
	 * 按关键字搜索所有城市
	 */
	public List<GB2260Data> searchCities(String keyword) {

		List<GB2260Data> iCache = null;
		try {

			RuntimeExceptionDao<GB2260Data, String> iDao = getRuntimeExceptionDao();
			QueryBuilder<GB2260Data, String> iBuilder = iDao.queryBuilder();
			Where<GB2260Data, String> iWhere = iBuilder.where();

			// Level 1 AND name LIKE keyword, so only cities match.
			iWhere.eq("level", 1);
			iWhere.and();
			iWhere.like("name", new SelectArg("%" + keyword + "%"));

			PreparedQuery<GB2260Data> query = iBuilder.prepare();
			iCache = iDao.query(query);

		} catch (SQLException e) {
			LogUtil.d(GB2260DBHelper.class.getName(), e.getMessage());
		}

		return iCache;
	}

	@Override
	public void initError() {

		File dbFile = new File(getDBPath());
		if (dbFile.exists()) {
			dbFile.delete();
		}
		// unZipDB deletes the file itself before unpacking, so the deletion above happens twice.
		unZipDB(context);
	}

	/**
	 * 获取地市地址库文件完整路径
	 */
	public static String getDBPath(Context context) {

		StringBuilder iResult = new StringBuilder();

		iResult.append(AppSystem.getAppDataPath(context).getPath());
		iResult.append(File.separator);
		// The file name is the Crc32Util form of "city", not "city" itself.
		iResult.append(Crc32Util.Crc32(db_Name));

		return iResult.toString();
	}

	/**
	 * 解压地市地址库
	 */
	public static void unZipDB(final Context context) {
		// The old file is removed first so no stale copy remains; if unpacking fails, the file
		// stays absent.
		final File dbFile = new File(getDBPath(context));
		if (dbFile.exists()) {
			dbFile.delete();
		}

		// 在当前线程中同步执行解压
		Thread thread = new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					AssetManager assetManager = context.getAssets();
					InputStream is = assetManager.open(archive);
					ZipUtil.doUnpackageFile(is, dbFile);
				} catch (IOException e) {
					// Failure is only logged; the caller gets no signal.
					LogUtil.d("Unzip DB File", e.getMessage());
				}
			}
		});
		thread.run();
	}

	@Override
	protected void checkVersionError0(SQLiteDatabase db, int oldVersion, int newVersion) {

		// Stamps version 2 onto the open database instead of rebuilding it, so the mismatched file
		// is accepted as current.
		db.setVersion(db_version);
	}

	@Override
	public void checkVersionError(SQLiteDatabase db, int oldVersion, int newVersion) {
		// A version mismatch replaces the file with the packaged copy and discards its current
		// contents.
		File dbFile = new File(getDBPath());
		if (dbFile.exists()) {
			dbFile.delete();
		}
		unZipDB(context);
	}

	@Override
	public void onCreate(SQLiteDatabase db, ConnectionSource connectionSource) {
		// Ignores db and replaces the file with the packaged copy instead of creating tables.
		File dbFile = new File(getDBPath());
		if (dbFile.exists()) {
			dbFile.delete();
		}
		unZipDB(context);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, ConnectionSource connectionSource, int oldVersion, int newVersion) {
		// Any upgrade, whatever the old and new versions, replaces the whole file.
		File dbFile = new File(getDBPath());
		if (dbFile.exists()) {
			dbFile.delete();
		}
		unZipDB(context);
	}

	@Override
	protected void initDB(Context context) {
		// Uses the context passed in, not the static field.
		unZipDB(context);
	}
}
