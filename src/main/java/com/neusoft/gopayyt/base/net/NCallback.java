/*
 * Turns Retrofit 1 callbacks for JInfo-wrapped responses into typed onSuccess and onFailure calls.
 * success decodes the JsonNode payload into T through either a TypeReference or a Class, chosen by
 * constructor. Server-side rejections, missing data and decode errors all go to onFailure. failure
 * maps each RetrofitError to an HTTP status and an error code; on an expired refresh token it also
 * clears the login and broadcasts a logout. After cancel, both entry points return without calling
 * either abstract method.
 */
package com.neusoft.gopayyt.base.net;

import android.content.Context;
import android.content.Intent;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.JsonNode;
import com.neusoft.gopayyt.R;
import com.neusoft.gopayyt.base.utils.JsonUtil;
import com.neusoft.gopayyt.base.utils.ToastUtil;
import com.neusoft.gopayyt.core.net.data.JInfo;
import com.neusoft.gopayyt.function.account.LoginModel;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Header;
import retrofit.client.Response;

public abstract class NCallback<T> implements Callback<JInfo<JsonNode>> {
	public abstract void onSuccess(int httpCode, List<Header> headers, T response);

	public abstract void onFailure(int httpCode, List<Header> headers, int code, String infoMessage, Throwable t);

	private Context context;
	/**
	 * True only after the TypeReference constructor; it selects the decode overload in success,
	 * and whichever of typeReference or valueType was not given stays null.
	 */
	private boolean isUseTypeReference = false;
	private boolean isCancel = false;
	private TypeReference<T> typeReference;
	private Class<T> valueType;

	public NCallback(Context context, TypeReference<T> typeReference) {
		this.context = context;
		isUseTypeReference = true;
		this.typeReference = typeReference;
	}

	public NCallback(Context context, Class<T> valueType) {
		this.context = context;
		this.valueType = valueType;
	}

	@Override
	public void success(JInfo<JsonNode> jInfo, Response response) {
		// cancel only sets this flag; the request is not touched, its result is just dropped here
		// and in failure.
		if (isCancel) {
			return;
		}

		try {
			// A response that is not fine() is a server-reported failure and goes to onFailure
			// with "Known Error!" without any decoding.
			if (jInfo.fine()) {
				JsonNode tt = jInfo.fetchData();
				if (tt == null) {
					// Thrown so that the catch below reports a fine response without data the same
					// way as a decode error, using the JInfo info code and message.
					throw new Exception("No Data!");
				} else {
					try {
						T res;
						if (isUseTypeReference) {
							res = JsonUtil.decode(tt, typeReference);
						} else {
							res = JsonUtil.decode(tt, valueType);
						}

						onSuccess(response.getStatus(), response.getHeaders(), res);
					} catch (Exception e) {
						throw e;
					}
				}
			} else {
				onFailure(jInfo, response);
			}
		} catch (Exception e) {
			// An exception with a message becomes the cause of the reported throwable; one without
			// a message is replaced by "Unknown Error!".
			if (e.getMessage() != null) {
				onFailure(response.getStatus(), response.getHeaders(), jInfo.getInfocode(), jInfo.getInfomessage(), new Throwable(e));
			} else {
				onFailure(response.getStatus(), response.getHeaders(), jInfo.getInfocode(), jInfo.getInfomessage(), new Throwable("Unknown Error!"));
			}

		}
	}

	private void onFailure(JInfo<JsonNode> jInfo, Response response) {
		onFailure(response.getStatus(), response.getHeaders(), jInfo.getInfocode(), jInfo.getInfomessage(), new Throwable("Known Error!"));
	}

	@Override
	public void failure(RetrofitError error) {
		if (isCancel) {
			return;
		}

		// Codes passed on: -1000 for network errors, -1001 for an expired refresh token, the HTTP
		// status for other HTTP errors, -100 for any other kind. Without a response, httpCode
		// repeats that negative code and headers is an empty list.
		if (error.isNetworkError()) {
			if (error.getResponse() == null) {
				if (error.getCause() == null) {
					onFailure(-1000, new ArrayList<Header>(), -1000, "NET Error!" + error.getMessage(), new Throwable("NET Error!"));
				} else {
					onFailure(-1000, new ArrayList<Header>(), -1000, "NET Error!" + error.getMessage(), error.getCause());
				}
			} else {
				if (error.getCause() == null) {
					onFailure(error.getResponse().getStatus(), error.getResponse().getHeaders(), -1000, "NET Error!" + error.getMessage(), new Throwable("NET Error!"));
				} else {
					onFailure(error.getResponse().getStatus(), error.getResponse().getHeaders(), -1000, "NET Error!" + error.getMessage(), error.getCause());
				}
			}
		} else {
			if (error.getKind().equals(RetrofitError.Kind.HTTP)) {
				if (error.getResponse().getStatus() == 403) {
					// 令牌失效
					if (error.getResponse().getReason().equals("REFRESH_TOKEN_ERROR")) {
						// The subclass's onFailure runs first, then the stored login is cleared,
						// and only then does the broadcast ask the main screen to log out.
						ToastUtil.showShort(context, context.getResources().getString(R.string.activity_login_not_refreshtoken));
						onFailure(error.getResponse().getStatus(), error.getResponse().getHeaders(), -1001, error.getMessage(), error.getCause());
						LoginModel.Instance(context).clearLoginInfo();
						// 登录失效
						// 通知主页面退出登录
						Intent intent = new Intent();
						intent.setAction("MAINACTIVITY_LOGOUT_ACTION");
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						context.sendBroadcast(intent);
					} else {
						onFailure(error.getResponse().getStatus(), error.getResponse().getHeaders(), error.getResponse().getStatus(), "HTTP Error!" + error.getMessage(), error.getCause());
					}
				} else {
					onFailure(error.getResponse().getStatus(), error.getResponse().getHeaders(), error.getResponse().getStatus(), "抱歉，暂时无法连接服务，请稍候再试：" + error.getMessage(), error.getCause());
				}
			} else {
				if (error.getResponse() == null) {
					if (error.getCause() == null) {
						onFailure(-100, new ArrayList<Header>(), -100, error.getKind().toString() + error.getMessage(), new Throwable(error.getKind().toString()));
					} else {
						onFailure(-100, new ArrayList<Header>(), -100, error.getKind().toString() + error.getMessage(), error.getCause());
					}
				} else {
					if (error.getCause() == null) {
						onFailure(error.getResponse().getStatus(), error.getResponse().getHeaders(), -100, error.getKind().toString() + error.getMessage(), new Throwable(error.getKind().toString()));
					} else {
						onFailure(error.getResponse().getStatus(), error.getResponse().getHeaders(), -100, error.getKind().toString() + error.getMessage(), error.getCause());
					}
				}
			}

		}
	}

	/**
	 * Joins every vfms value, each followed by a newline, in the map's iteration order: values "a"
	 * and "b" give "a\nb\n". Without vfms it returns the info message, or an empty string when
	 * that is null too.
	 */
	private String readServerCode(JInfo<JsonNode> jInfo) {
		String result = "";
		if (jInfo.getVfms() != null) {
			Iterator<Map.Entry<String, String>> iter = jInfo.getVfms().entrySet().iterator();
			while (iter.hasNext()) {
				Map.Entry<String, String> entry = (Map.Entry<String, String>) iter.next();
				result = result + (String) entry.getValue() + "\n";
			}
		} else {
			if (jInfo.getInfomessage() != null) {
				result = jInfo.getInfomessage();
			}
		}

		return result;
	}

	public void cancel() {
		isCancel = true;
	}

	public boolean isCancel() {
		return isCancel;
	}
}
