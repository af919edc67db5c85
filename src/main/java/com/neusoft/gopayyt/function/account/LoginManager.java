/*
 * Gates actions behind login through static methods. run checks LoginModel.getUserPermission: when
 * logged in it clears the stored agent and calls execute at once; otherwise it calls onNeedLogin,
 * opens the gesture or password login screen and keeps the agent so the login flow can fetch it
 * later through getAgent. The screen is chosen by whether the first name in the "pref_history"
 * preference has a gesture password. cancel drops the stored agent.
 */
package com.neusoft.gopayyt.function.account;

import android.content.Context;
import android.content.Intent;

import com.neusoft.gopayyt.account.LoginActivity;
import com.neusoft.gopayyt.base.utils.StrUtil;
import com.neusoft.gopayyt.core.helper.AppGlobalHelper;
import com.neusoft.gopayyt.gesturelock.GestureLoginActivity;
import com.neusoft.gopayyt.gesturelock.utils.GestureUtil;

public class LoginManager {
	public static enum LoginMenuOption {
		OPTION_LOGIN, OPTION_LOGOUT
	}

	/**
	 * Holds at most one pending agent; a later run replaces it, and only cancel or a run made
	 * while logged in clears it.
	 */
	private static LoginAgent staticAgent;

	private LoginManager() {
	}

	/***
	 * 开始登录
	 * 
	 * @param context
	 * @param agent
	 */
	public static void run(Context context, LoginAgent agent) {
		// A null context returns before any agent hook is called, so the agent neither runs nor is
		// stored.
		if(context == null){
			return;
		}
		if (needLogin()) {
			agent.onNeedLogin();
			Intent intent = new Intent();
			if (isLastUserGesture(context)) {// 上次登录用户设置过手势密码
				// Finishes a gesture screen already open so only the newly started one remains.
				if(GestureLoginActivity.instance() != null){
					GestureLoginActivity.instance().finish();
				}
				intent.setClass(context,
						GestureLoginActivity.class);
			} else {
				if(LoginActivity.instance() != null){
					LoginActivity.instance().finish();
				}
				intent.setClass(context,
						LoginActivity.class);
			}
			
			// FLAG_ACTIVITY_NEW_TASK lets startActivity work when context is not an Activity.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
			// Stored after the screen is launched; execute is not called here, so the pending work
			// runs only if something later fetches it via getAgent.
			staticAgent = agent;
		} else {
			staticAgent = null;
			agent.execute();
		}
	}

	private static boolean needLogin() {
		return !LoginModel.getUserPermission();
	}
	
	/**
	 * 获取APP业务登录流程代理
	 * @return
	 */
	public static LoginAgent getAgent(){
		return staticAgent;
	}
	/**
	 * 根据是否登录获取菜单选项
	 * @return
	 */
	public static LoginMenuOption getLoginMenuOption(){
		LoginMenuOption option = null;
		if(!LoginModel.getUserPermission()){
			// 未登录
			option =  LoginMenuOption.OPTION_LOGIN;
		}else{
			option = LoginMenuOption.OPTION_LOGOUT;
		}
		return option;
	}

	/***
	 * 中断操作
	 */
	public static void cancel() {
		staticAgent = null;
	}
	/*
	 * 进行统一认证
	 */
	public static void startUnionLogin(Context context){
		Intent intent = new Intent();
		if (isLastUserGesture(context)) {// 上次登录用户设置过手势密码
			if(GestureLoginActivity.instance() != null){
				GestureLoginActivity.instance().finish();
			}
			intent.setClass(context, GestureLoginActivity.class);
		} else {
			if(LoginActivity.instance() != null){
				LoginActivity.instance().finish();
			}
			intent.setClass(context, LoginActivity.class);
		}
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
	
	/***
	 * 是否上一个的最后登录用户是否设置过手势密码
	 * 
	 * @param context
	 * @return
	 */
	private static boolean isLastUserGesture(Context context) {
		String history = AppGlobalHelper.getSharePrefStr(context,
				"pref_history");
		if (history == null) {
			return false;
		}
		// The history is comma-separated with the last user first, e.g. "u1,u2" gives "u1".
		String lastName = history.split(",")[0];
		return GestureUtil.containsInHistory(lastName);
	}

	/***
	 * 检查用户是否已设置手势密码
	 * 
	 * @param username
	 * @return true：设置了手势密码，false：未设置手势密码
	 */
	public static boolean isUserGesture(String username) {
		// Null or empty names return false without consulting the gesture history.
		if (StrUtil.isEmpty(username)) {
			return false;
		}
		return GestureUtil.containsInHistory(username);
	}
}
