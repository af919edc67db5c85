/*
 * Wraps work gated by login: subclasses put it in execute and override only the empty outcome
 * hooks they need.
 */
package com.neusoft.gopayyt.function.account;

/***
 * 登录代理
 *
 */
public abstract class LoginAgent {
	
	public abstract void execute();
	
	/**用户取消*/
	public void onCancel(){};

	/**强制需要登录*/
	public void onNeedLogin(){};

	/**登陆失败*/
	public void onLoginFail(String failInfo){};

	/**登陆成功*/
	public void onLoginSuccess(){};
}
