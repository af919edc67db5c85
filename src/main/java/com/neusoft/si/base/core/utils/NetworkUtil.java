/*
 * Reads the active network from ConnectivityManager and reports it as booleans, type and subtype
 * names, subtype values and a coarse generation code. It can also show a toast or dialog when no
 * network is available, and it maps the subscriber ID to a carrier label. The active-network
 * queries treat a missing NetworkInfo as no network and return false, "UNKNOWN" or -1.
 */
package com.neusoft.si.base.core.utils;

import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;
import android.widget.Toast;

public class NetworkUtil
{
	private static final String NONET = "您还没有连接网络，请检查您的网络设置";

	/**
	 * 得到网络对象
	 */
	private static NetworkInfo getNetworkInfo(Context context)
	{
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Returns null when no network is active, and each caller in this class checks for that.
		return cm.getActiveNetworkInfo();
	}

	/**
	 * 网络是否可用
	 */
	public static boolean isNetworkAvailable(Context context)
	{
		NetworkInfo networkInfo = getNetworkInfo(context);
		if (networkInfo != null)
		{
			// Available means the network could be used; isNetworkConnected below is stricter and
			// needs an established link.
			return networkInfo.isAvailable();
		}
		return false;
	}

	/**
	 * 判断网络是否已经连接
	 */
	public static boolean isNetworkConnected(Context context)
	{

		NetworkInfo networkInfo = getNetworkInfo(context);
		if (networkInfo != null)
		{
			return networkInfo.isConnected();
		}
		return false;
	}

	/**
	 * 获取网络连接方式
	 */
	public static String getNetworkType(Context context)
	{

		NetworkInfo networkInfo = getNetworkInfo(context);
		if (networkInfo != null)
		{
			return networkInfo.getTypeName();
		}
		return "UNKNOWN";
	}

	/**
	 * wifi是否处于激活状态
	 */
	public static boolean isWifiActive(Context context)
	{
		NetworkInfo info = getNetworkInfo(context);
		// Only the active network's type is checked, so Wi-Fi that is on but not active reports
		// false.
		return info != null && info.getType() == ConnectivityManager.TYPE_WIFI;
	}

	/**
	 * 当网络不可用时的提示
	 */
	public static void noNetworkPromote(Context context)
	{
		// The toast appears only when no network is available; otherwise nothing happens.
		if (!NetworkUtil.isNetworkAvailable(context))
		{
			Toast toast = Toast.makeText(context, NONET, Toast.LENGTH_SHORT);
			toast.show();
		}
	}

	/**
	 * 当网络不可用时的提示,自定义弹出框
	 */
	public static void noNetworkPromote(Context context, Dialog dialog)
	{
		if (!NetworkUtil.isNetworkAvailable(context))
		{
			// The caller supplies the dialog; it is only shown here, never dismissed.
			dialog.show();
		}
	}

	/**
	 * 获取详细的无线连接方式
	 */
	public static String getDetailNetTypeName(Context context)
	{
		NetworkInfo networkInfo = getNetworkInfo(context);
		if (networkInfo == null)
		{
			return "UNKNOWN";
		}

		// Returns the mobile subtype name, for example "LTE" on an LTE link.
		return networkInfo.getSubtypeName();
	}

	/**
	 * 获取详细的无线连接方式
	 */
	public static int getDetailNetTypeValue(Context context)
	{
		NetworkInfo networkInfo = getNetworkInfo(context);
		if (networkInfo == null)
		{
			return -1;
		}

		// Returns the TelephonyManager NETWORK_TYPE_ value, the same one getCurrentNetType
		// switches on, or -1 when no network is active.
		return networkInfo.getSubtype();
	}

	/**
	 * 获取无线类型
	 */
	public static String getDetailNetType(Context context)
	{

		NetworkInfo networkInfo = getNetworkInfo(context);
		if (networkInfo == null)
		{
			return "UNKNOWN";
		}

		return networkInfo.getSubtypeName();

	}

	/**
	 * 获取无线运营商
	 */
	public static String getMobileCarrier(Context context)
	{
		String mobleCarrier = "";
		TelephonyManager telephonyManager = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		// The subscriber ID (IMSI) starts with country and network codes; it can be null, for
		// example with no SIM.
		String operator = telephonyManager.getSubscriberId();
		if (operator != null)
		{
			// Prefixes that are not listed, and a null ID, both leave the result as an empty
			// string.
			if (operator.startsWith("46000") || operator.startsWith("46002")
					|| operator.startsWith("46007"))
			{
				// 中国移动
				mobleCarrier = "移动";
			} else if (operator.startsWith("46001"))
			{
				// 中国联通
				mobleCarrier = "联通";
			} else if (operator.startsWith("46003"))
			{
				// 中国电信
				mobleCarrier = "电信";
			}
		}
		return mobleCarrier;
	}

	/**
	 * 当前网络类型：-1 无网络或其他连接，1 wifi，移动网络按制式返回 2、3、4，未识别的制式返回 5
	 */
	public static int getCurrentNetType(Context context) {
		// Starts at 0, but every branch below overwrites it, so 0 is never returned.
		int typeCode = 0;
		ConnectivityManager cm=(ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		if (info == null) {
			typeCode = -1;
		} else if (info.getType() == ConnectivityManager.TYPE_WIFI) {
			typeCode = 1;
		} else if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
			// A higher code does not mean a newer network: LTE gives 2, the 3G group 3 and the 2G
			// group 4; for example, subtype HSPAP falls in the 3G group and yields 3.
			switch (info.getSubtype()) {
			// Subtype 16 is written as a literal and joins the named constants in the group that
			// yields 4.
			case TelephonyManager.NETWORK_TYPE_CDMA
			:
			case TelephonyManager.NETWORK_TYPE_EDGE
			:
			case TelephonyManager.NETWORK_TYPE_GPRS
			:
			case TelephonyManager.NETWORK_TYPE_1xRTT
			:
			case TelephonyManager.NETWORK_TYPE_IDEN
			:
			case 16 /*
					 * TelephonyManager.NETWORK_TYPE_GSM
					 */:
				typeCode = 4;
				break;
			case TelephonyManager.NETWORK_TYPE_EVDO_0
			:
			case TelephonyManager.NETWORK_TYPE_EVDO_A
			:
			case TelephonyManager.NETWORK_TYPE_HSDPA
			:
			case TelephonyManager.NETWORK_TYPE_HSPA
			:
			case TelephonyManager.NETWORK_TYPE_HSUPA
			:
			case TelephonyManager.NETWORK_TYPE_UMTS
			:
			case TelephonyManager.NETWORK_TYPE_EVDO_B
			:
			case TelephonyManager.NETWORK_TYPE_EHRPD
			:
			case TelephonyManager.NETWORK_TYPE_HSPAP
			:
				typeCode = 3;
				break;

			case TelephonyManager.NETWORK_TYPE_LTE
			:
				typeCode = 2;
				break;
			default: // 其他未识别的制式
				// Any subtype not listed, such as NR, falls here and yields 5.
				typeCode = 5;
				break;
			}
		} else {
			// Other active types, such as Ethernet or Bluetooth, report -1 just like having no
			// network.
			typeCode = -1;
		}

		return typeCode;
	}

}
