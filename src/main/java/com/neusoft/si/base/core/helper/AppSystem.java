package com.neusoft.si.base.core.helper;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Environment;

import com.neusoft.si.base.core.utils.LogUtil;

import java.io.File;

public class AppSystem {
	private static File userPath;

	/**
	 * 返回当前程序版本
	 */
	public static int getVersionCode(Context context) {
		// -1 is returned when the package lookup fails.
		int versionCode = -1;
		try {
			// ---get the package info---
			PackageManager pm = context.getPackageManager();
			PackageInfo pi = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_CONFIGURATIONS);
			versionCode = pi.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			LogUtil.e("appsystem", e.getMessage());
		}
		return versionCode;
	}

	/**
	 * 获取版本名称，如1.0
	 *
	 * @param context 上下文
	 * @return 版本名称
	 */
	public static String getVersionName(Context context) {
		// "未知" is returned when the package lookup fails.
		String versionName = "未知";
		try {
			PackageManager pm = context.getPackageManager();
			PackageInfo pi = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_CONFIGURATIONS);
			versionName = pi.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			LogUtil.e("appsystem", e.getMessage());

		}
		return versionName;

	}

	private static void buildAppPath(Context context) {
		// The path is returned whether or not mkdirs succeeds.
		userPath = new File(Environment.getExternalStorageDirectory(), context.getPackageName());
		if (!userPath.exists()) {
			userPath.mkdirs();
		}

	}

	/**
	 * 获取应用外部存储的根路径
	 *
	 * @param context 应用context
	 * @return 存储的驱动器路径，加上应用包名，如 sdcard/packname
	 */
	public static File getAppPath(Context context) {
		// The root is built once and cached, so later calls ignore the context they are given.
		if (userPath == null) {
			buildAppPath(context);
		}
		return userPath;
	}

	private static File buildDefAppPath(Context context, String name) {
		// The subdirectory is created on demand, and each call checks again that it exists.
		File file = new File(getAppPath(context), name);
		if (!file.exists()) {
			file.mkdirs();
		}
		return file;
	}

	/**
	 * 获取应用根目录下的指定目录
	 *
	 * @param context 应用上下文
	 * @param name    目录名
	 * @return 应用根目录下的name目录，eg: sdcard/packname/name
	 */
	public static File getDefAppPath(Context context, String name) {
		return buildDefAppPath(context, name);
	}

	/**
	 * 获取应用数据目录
	 *
	 * @param context 应用上下文
	 * @return 根据包名创建的 /data 目录，eg: sdcard/packname/data
	 */
	public static File getAppDataPath(Context context) {
		return buildDefAppPath(context, "data");
	}

	/**
	 * 获取应用更新包目录
	 *
	 * @param context 应用上下文
	 * @return 根据包名创建的 /update 目录，eg: sdcard/packname/update
	 */
	public static File getAppUpdatePath(Context context) {
		return buildDefAppPath(context, "update");
	}

	/**
	 * 获取临时文件目录
	 *
	 * @param context 应用上下文
	 * @return 根据包名创建的 /temp 目录，eg: sdcard/packname/temp
	 */
	public static File getAppTempPath(Context context) {
		return buildDefAppPath(context, "temp");
	}

	/**
	 * 获取应用缓存文件夹
	 *
	 * @param context 应用上下文
	 * @return 根据包名创建的 /cache 目录，eg: sdcard/packname/cache
	 */
	public static File getAppCachePath(Context context) {
		return buildDefAppPath(context, "cache");
	}

}
