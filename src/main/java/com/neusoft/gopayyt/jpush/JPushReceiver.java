/*
 * Receives push-service broadcasts, branches on the intent action and mostly just logs what
 * arrived, with side effects for two actions. A received notification raises an app-icon badge
 * count that is kept in shared preferences under BADGE_NUM. An opened notification starts the
 * message category list and then broadcasts MAINACTIVITY_NEW_ORDER so that a listener elsewhere in
 * the app can refresh. printBundle only feeds the log line at the top of onReceive.
 */
package com.neusoft.gopayyt.jpush;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.neusoft.gopayyt.R;
import com.neusoft.gopayyt.base.utils.BadgeUtil;
import com.neusoft.gopayyt.core.helper.AppGlobalHelper;
import com.neusoft.gopayyt.message.MessageCategoryListActivity;

/**
 * 极光推送广播接收者
 */
public class JPushReceiver extends BroadcastReceiver {
	private static final String TAG = "JPush";

	@Override
	public void onReceive(Context context, Intent intent) {
		Bundle bundle = intent.getExtras();
		// The extras are printed before the action is checked, so every action, handled or not, is
		// logged with all of its extras.
		Log.d(TAG, "[JPushReceiver] onReceive - " + intent.getAction() + ", extras: " + printBundle(bundle));

		if ("cn.jpush.android.intent.REGISTRATION".equals(intent.getAction())) {
			String regId = bundle.getString("cn.jpush.android.REGISTRATION_ID");
			Log.d(TAG, "[JPushReceiver] 接收Registration Id : " + regId);

		} else if ("cn.jpush.android.intent.MESSAGE_RECEIVED".equals(intent.getAction())) {
			Log.d(TAG, "[JPushReceiver] 接收到推送下来的自定义消息: " + bundle.getString("cn.jpush.android.MESSAGE"));

		} else if ("cn.jpush.android.intent.NOTIFICATION_RECEIVED".equals(intent.getAction())) {
			Log.d(TAG, "[JPushReceiver] 接收到推送下来的通知");
			Log.d(TAG, "[JPushReceiver] 接收到推送下来的通知的ID: " + bundle.getInt("cn.jpush.android.NOTIFICATION_ID"));
			// The stored count is read, pre-incremented, shown on the badge and then saved back,
			// so each notification raises it by one: a stored 3 is shown and saved as 4.
			int countPref  = AppGlobalHelper.getSharePrefInt(context, "BADGE_NUM");
			BadgeUtil.setBadgeCount(context, ++countPref, R.drawable.ico_red_circle);
			AppGlobalHelper.setSharePref(context, "BADGE_NUM", countPref);

		} else if ("cn.jpush.android.intent.NOTIFICATION_OPENED".equals(intent.getAction())) {
			Log.d(TAG, "[JPushReceiver] 用户点击打开了通知");
			Intent st = new Intent(context, MessageCategoryListActivity.class);
			// NEW_TASK is needed to start an activity from a receiver's non-activity context.
			// CLEAR_TOP finishes any activities above an existing list screen so that screen is
			// reused.
			st.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
			context.startActivity(st);
			//通知主程序更新订单
			Intent intentBroadcast = new Intent();
			intentBroadcast.setAction("MAINACTIVITY_NEW_ORDER");
			intentBroadcast.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.sendBroadcast(intentBroadcast);
		} else if("cn.jpush.android.intent.ACTION_RICHPUSH_CALLBACK".equals(intent.getAction())) {
			Log.d(TAG, "[JPushReceiver] 用户收到到RICH PUSH CALLBACK: " + bundle.getString("cn.jpush.android.EXTRA"));

		} else if("cn.jpush.android.intent.CONNECTION".equals(intent.getAction())) {
			// Reads false when the extra is missing.
			boolean connected = intent.getBooleanExtra("cn.jpush.android.CONNECTION_CHANGE", false);
			Log.w(TAG, "[JPushReceiver]" + intent.getAction() +" connected state change to "+connected);
		} else {
			Log.d(TAG, "[JPushReceiver] Unhandled intent - " + intent.getAction());
		}
	}

	// 打印所有的 intent extra 数据
	private static String printBundle(Bundle bundle) {
		StringBuilder sb = new StringBuilder();
		// The notification id is read with getInt and the connection flag with getBoolean, because
		// those are the two non-string extras this receiver reads; every other key is read as a
		// string.
		for (String key : bundle.keySet()) {
			if (key.equals("cn.jpush.android.NOTIFICATION_ID")) {
				sb.append("\nkey:" + key + ", value:" + bundle.getInt(key));
			}else if(key.equals("cn.jpush.android.CONNECTION_CHANGE")){
				sb.append("\nkey:" + key + ", value:" + bundle.getBoolean(key));
			} else {
				sb.append("\nkey:" + key + ", value:" + bundle.getString(key));
			}
		}
		return sb.toString();
	}

	private String getStringFromMsg(Bundle bundle){
		return  bundle.getString("cn.jpush.android.EXTRA");
	}
}
