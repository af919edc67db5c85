/*
 * Handles push messages: it decodes a message-centre payload and opens the message list, posts and
 * cancels system notifications, and declares the Retrofit calls for binding, unbinding and paging
 * push messages. Each notification gets an ID taken from the clock, and the type argument picks
 * the PendingIntent flag.
 */
package com.neusoft.gopayyt.base.push;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

import com.neusoft.gopayyt.R;
import com.neusoft.gopayyt.base.net.NCallback;
import com.neusoft.gopayyt.base.net.NoKickCallback;
import com.neusoft.gopayyt.base.utils.JsonUtil;
import com.neusoft.gopayyt.function.pagination.PaginationEntity;
import com.neusoft.gopayyt.function.push.BasePushMsgMongoEntity;
import com.neusoft.gopayyt.function.push.PushMessageCenterData;
import com.neusoft.gopayyt.message.MessageCategoryListActivity;

import retrofit.http.POST;
import retrofit.http.Path;

/**
 * 推送辅助类
 */
public class PushHelper {

	public static final String PUSH_TYPE_FEEDBACK = "SA001"; // 意见反馈
	public static final String PUSH_TYPE_MSG = "YY00"; // 推送消息中心

	/**
	 * 解析消息中心消息
	 * 
	 * @param context
	 * @param messageStr
	 */
	public static void parseMsgCenterMesssage(Context context, String messageStr) {
		// The decoded object is only checked for null; a payload that fails to decode is logged,
		// and no screen opens.
		PushMessageCenterData message = null;
		try {
			message = JsonUtil.decode(messageStr, PushMessageCenterData.class);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (message != null) {
			Intent intent = new Intent(context, MessageCategoryListActivity.class);
			// NEW_TASK lets the activity start from a non-Activity context such as a receiver or
			// service; CLEAR_TOP removes any activities above an existing message list screen.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
			context.startActivity(intent);
		}

	}

	/**
	 * 创建通知
	 *
	 * @param context
	 * @param message
	 */
	public static void makeNotification(Context context, CharSequence message, boolean isHasIntent, int type, Intent[] intentArr) {

		final NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

		PendingIntent resultPendingIntent = null;
		// Without an intent the notification has no tap action; a type other than 0 or 1 also
		// leaves it null.
		if (!isHasIntent) {
			resultPendingIntent = null;
		} else {
			if (type == 0) {
				// Type 0 cancels a matching PendingIntent and creates a new one, while type 1
				// keeps it and replaces its extras; every call uses request code 0, so matching
				// intents share one PendingIntent.
				resultPendingIntent = PendingIntent.getActivities(context, 0, intentArr, PendingIntent.FLAG_CANCEL_CURRENT);
			} else if (type == 1) {
				resultPendingIntent = PendingIntent.getActivities(context, 0, intentArr, PendingIntent.FLAG_UPDATE_CURRENT);
			}
		}

		// Milliseconds are truncated to int, so calls in different milliseconds get different IDs
		// and each message shows as its own notification; the ID is not returned, so
		// clearNotification needs it from elsewhere.
		int notifyId = (int) System.currentTimeMillis();

		// 实例化通知
		new Notification();
		// The message serves as both ticker and title, and the body is a fixed resource string;
		// auto-cancel removes the notification when it is tapped.
		NotificationCompat.Builder builder = new NotificationCompat.Builder(context).setContentIntent(resultPendingIntent).setSmallIcon(R.drawable.ic_launcher)
		                .setTicker(message).setWhen(System.currentTimeMillis()).setAutoCancel(true).setContentTitle(message).setContentText(
		                                context.getResources().getString(R.string.push_click_read_more));

		// 创建通知消息对象
		Notification notify = builder.build();
		// 发送消息通知
		mNotificationManager.notify(notifyId, notify);

	}

	/**
	 * 清理通知
	 *
	 * @param context
	 * @param token
	 */
	public static void clearNotification(Context context, int token) {

		final NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		// token must be the ID given to notify; cancelling an unknown ID does nothing.
		mNotificationManager.cancel(token);
	}

	/**
	 * 获取当前运行的Activity
	 *
	 * @param context
	 */
	private static String getRunningActivityName(Context context) {

		ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		// Reads only the top task; get(0) throws if the returned list is empty.
		String runningActivity = activityManager.getRunningTasks(1).get(0).topActivity.getClassName();
		return runningActivity;
	}


	/**
	 * 推送接口
	 */
	public interface PushInterface {

		/**
		 * 绑定终端
		 *
		 * @param callback 回调函数
		 */
		@POST("/push/{phoneid}/0/{token}/bind.do")
		void bindPhone(@Path(value = "phoneid") String phoneid, @Path(value = "token") String token, NCallback<String> callback);

		/**
		 * Sends no parameters, and its result comes back through a NoKickCallback instead of the
		 * NCallback used by the other two calls.
		 */
		@POST("/push/unbind.do")
		void unbindPhone(NoKickCallback<String> callback);

		/**
		 * 获取消息列表
		 *
		 * @param nowPageNo         页码
		 * @param callback
		 */
		@POST("/msgsend/msglist/{pageno}.do")
		void getMsgList(@Path(value = "pageno") String nowPageNo, NCallback<PaginationEntity<BasePushMsgMongoEntity>> callback);

	}


}
