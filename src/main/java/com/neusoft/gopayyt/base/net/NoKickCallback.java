/*
 * Uses the same flow as NCallback. success decodes the JInfo payload into T through a
 * TypeReference or a Class, failure maps each RetrofitError to an HTTP status and error code, and
 * a cancel flag silences both. On a 403 with an expired refresh token, only onFailure is called
 * with code -1001. Other HTTP errors carry an "HTTP Error!" message prefix, whatever their status.
 */
package com.neusoft.gopayyt.base.net;

import android.content.Context;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.JsonNode;
import com.neusoft.gopayyt.base.utils.JsonUtil;
import com.neusoft.gopayyt.core.net.data.JInfo;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Header;
import retrofit.client.Response;

/**
 * 和NCallback不一样点： 登录失效处理，不去调用登出页面
 */
public abstract class NoKickCallback<T> implements Callback<JInfo<JsonNode>> {
	public abstract void onSuccess(int httpCode, List<Header> headers, T response);

	public abstract void onFailure(int httpCode, List<Header> headers, int code, String infoMessage, Throwable t);

	private Context context;
	/**
	 * True only after the TypeReference constructor; it selects the decode overload in success.
	 */
	private boolean isUseTypeReference = false;
	private boolean isCancel = false;
	private TypeReference<T> typeReference;
	private Class<T> valueType;

	public NoKickCallback(Context context, TypeReference<T> typeReference) {
		this.context = context;
		isUseTypeReference = true;
		this.typeReference = typeReference;
	}

	public NoKickCallback(Context context, Class<T> valueType) {
		this.context = context;
		this.valueType = valueType;
	}

	@Override
	public void success(JInfo<JsonNode> jInfo, Response response) {
		// cancel only sets this flag; a result arriving later is dropped without calling onSuccess
		// or onFailure.
		if (isCancel) {
			return;
		}

		try {
			if (jInfo.fine()) {
				JsonNode tt = jInfo.fetchData();
				// Thrown so that the catch below reports missing data like a decode error, with
				// the JInfo info code and message.
				if (tt == null) {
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

		// Codes: -1000 for network errors, -1001 for an expired refresh token, the HTTP status for
		// other HTTP errors, -100 for other kinds. With no response, httpCode repeats that
		// negative code and headers is an empty list.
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
						// Only the callback is told; stored login data and the current screen are
						// left unchanged.
						onFailure(error.getResponse().getStatus(), error.getResponse().getHeaders(), -1001, error.getMessage(), error.getCause());
					} else {
						onFailure(error.getResponse().getStatus(), error.getResponse().getHeaders(), error.getResponse().getStatus(), "HTTP Error!" + error.getMessage(), error.getCause());
					}
				} else {
					onFailure(error.getResponse().getStatus(), error.getResponse().getHeaders(), error.getResponse().getStatus(), "HTTP Error!" + error.getMessage(), error.getCause());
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
	 * Joins every vfms value with a trailing newline each, in map iteration order, so "a" and "b"
	 * give "a\nb\n". Without vfms it returns the info message, or an empty string if that is null.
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
