/*
 * Attaches stored cookies to each outgoing OkHttp request and, when the server answers 403, tries
 * to renew the login with the saved refresh token and replay the request. The cookie store passed
 * in supplies the first Cookie header. After a successful refresh, a new PersistentCookieStore is
 * read so the retry carries the cookies persisted at that point. New tokens are written through
 * LoginModel, and the refresh token comes from the JSON AuthDTO kept in shared preferences. A
 * failed refresh reaches the caller as a 403 response whose message is REFRESH_TOKEN_ERROR.
 */
package com.neusoft.gopayyt.base.net;

import android.content.Context;
import android.util.Log;

import com.neusoft.gopayyt.base.http.HttpHelper;
import com.neusoft.gopayyt.base.utils.Crc32Util;
import com.neusoft.gopayyt.base.utils.JsonUtil;
import com.neusoft.gopayyt.base.utils.LogUtil;
import com.neusoft.gopayyt.core.helper.AppGlobalHelper;
import com.neusoft.gopayyt.core.net.cookie.PersistentCookieStore;
import com.neusoft.gopayyt.function.account.AccountUnify;
import com.neusoft.gopayyt.function.account.LoginModel;
import com.neusoft.gopayyt.function.account.data.AuthDTO;
import com.neusoft.gopayyt.function.account.data.LoginData;
import com.neusoft.gopayyt.function.account.data.LoginDataRefresh;

import java.io.IOException;
import java.net.HttpCookie;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

import retrofit.RetrofitError;

public class RetryInterceptor implements Interceptor {

	private Context context;

	private static final String COOKIEHEADER = "Cookie";

	public RetryInterceptor(Context context, PersistentCookieStore cookieStore) {

		this.context = context;
		this.cookieStore = cookieStore;
		this.first = true;
	}

	private PersistentCookieStore cookieStore;

	/**
	 * Set true only in the constructor and cleared on the first 403, so one instance attempts the
	 * refresh at most once in its lifetime; later 403s are returned unchanged.
	 */
	private boolean first;

	@Override
	public Response intercept(Chain chain) throws IOException {

		Request request = chain.request();
		// An empty cookie list yields an empty map, so get returns null and the request goes out
		// without a Cookie header.
		Map<String, List<String>> cookies = cookiesToHeaders(cookieStore.get(request.url().uri()));
		List<String> cookieHeader = cookies.get(COOKIEHEADER);
		if (cookieHeader != null) {
			// The map holds one joined value, so element 0 is the whole header.
			request = request.newBuilder().addHeader(COOKIEHEADER, cookieHeader.get(0)).build();
		}
		LogUtil.d("intercept", "original url: " + request.url().toString());
		LogUtil.d("intercept", "original header: " + request.headers().toString());
		Response response = chain.proceed(request);
		// 过期，然后重新登录一次
		if (first && response.code() == 403) {
			first = false;
			LoginData loginInfo = null;
			// A new adapter is built for each refresh from the base URL; relogin returns its
			// result directly, so the refresh blocks this interceptor's thread.
			AccountUnify api = new NRestAdapter<AccountUnify>(context, HttpHelper.loadBaseHttpUrl(context), AccountUnify.class).create();
			AuthDTO authDTO = readLoginAuthDTO();
			if (api != null && authDTO != null) {
				try {
					LoginDataRefresh data = api.relogin(authDTO.getRefreshToken());
					// Only infocode 1 counts as success; any other code or a null body leaves
					// loginInfo null and ends in the REFRESH_TOKEN_ERROR branch.
					if (data != null && data.getInfocode() == 1) {
						loginInfo = data.getData();
					}
				} catch (RetrofitError e) {
					Log.e("RefreshToken", e.getMessage());
					// Both catch arms rebuild the original 403 with message REFRESH_TOKEN_ERROR,
					// so the caller gets a response instead of an exception.
					return response.newBuilder().code(403).message("REFRESH_TOKEN_ERROR").build();
				} catch (Exception e) {
					Log.e("RefreshToken", e.getMessage());
					return response.newBuilder().code(403).message("REFRESH_TOKEN_ERROR").build();
				}
			}
			if (loginInfo != null && authDTO != null) {
				AuthDTO newAuthDTO = new AuthDTO();
				newAuthDTO.setFine(true);
				newAuthDTO.setExpires(loginInfo.getExpires_in());
				newAuthDTO.setRefreshToken(loginInfo.getRefresh_token());
				newAuthDTO.setToken(loginInfo.getAccess_token());
				// The refresh answer carries no publicid, so it is copied from the stored AuthDTO.
				newAuthDTO.setPublicid(authDTO.getPublicid());
				LoginModel.Instance(context).saveLoginAuthDTO(newAuthDTO);
				LoginModel.Instance(context).saveToken(newAuthDTO);
				LogUtil.d("intercept", "new token saved");
			} else {
				return response.newBuilder().code(403).message("REFRESH_TOKEN_ERROR").build();
			}

			Request.Builder builder = request.newBuilder();
			// The old Cookie header is removed first; otherwise addHeader would send the stale
			// value alongside the new one.
			builder = builder.removeHeader("Cookie");
			// A new store instance is read here instead of cookieStore, so the retry uses whatever
			// cookies are persisted after the relogin call.
			PersistentCookieStore newStore = new PersistentCookieStore(context);
			Map<String, List<String>> newCookies = cookiesToHeaders(newStore.get(request.url().uri()));
			List<String> newCookieHeader = newCookies.get(COOKIEHEADER);
			if (newCookieHeader != null) {
				builder = builder.addHeader(COOKIEHEADER, newCookieHeader.get(0));
			}
			request = builder.build();
			LogUtil.d("intercept", "retry url: " + request.url().toString());
			LogUtil.d("intercept", "retry header: " + request.headers().toString());
			// The 403 is closed before proceeding again so its body and connection are released;
			// the retry's response is returned as is, even if it is another 403.
			response.close();
			return chain.proceed(request);
		}
		return response;
	}

	public static final String PREF_LOGIN_AUTHDTO = "login_authdto";

	/**
	 * Returns null when the preference is absent, and also when decoding throws, since both catch
	 * arms only print the trace.
	 */
	private AuthDTO readLoginAuthDTO() {

		AuthDTO authDTO = null;
		try {
			// The preference key is the Crc32Util form of "login_authdto", not the plain constant.
			String fileName = Crc32Util.Crc32(PREF_LOGIN_AUTHDTO);
			String authDTOStr = AppGlobalHelper.getSharePrefStr(context, fileName);
			if (authDTOStr == null) {
				return null;
			}
			authDTO = JsonUtil.decode(authDTOStr, AuthDTO.class);
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return authDTO;
	}

	private static Map<String, List<String>> cookiesToHeaders(List<HttpCookie> cookies) {

		if (cookies.isEmpty()) {
			return Collections.emptyMap();
		}
		StringBuilder sb = new StringBuilder();
		// Cookie版本1必须使用 Cookie.toString()
		int min = 1;

		for (HttpCookie cookie : cookies) {
			// min starts at 1, so any version-0 cookie brings it to 0; for example, versions [1,
			// 0] give 0 and no prefix, while [1, 1] give 1.
			min = Math.min(min, cookie.getVersion());
		}

		// 写入版本标识符
		if (min == 1) {
			// The prefix is written only when every cookie is version 1.
			sb.append("$Version=\"1\"; ");
		}

		// 写入Cookie
		sb.append(cookies.get(0).toString());
		// Later cookies are joined with "; ", so version-0 cookies a=1 and b=2 become "a=1; b=2".
		for (int i = 1; i < cookies.size(); i++) {
			sb.append("; ").append(cookies.get(i).toString());
		}

		return Collections.singletonMap(COOKIEHEADER, Collections.singletonList(sb.toString()));
	}
}
