/*
 * Builds Retrofit 1 service proxies of type T running on OkHttp 3. Each constructor configures an
 * OkHttp builder (300-second timeouts, retry on connection failure, the platform trust store for
 * https urls) and a RestAdapter builder with a converter and the url as endpoint. The fluent
 * setters adjust these builders. create builds the client and service only while the network is
 * open; otherwise it shows the network error screen and returns null.
 */
package com.neusoft.gopayyt.base.net;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;

import com.jakewharton.retrofit.Ok3Client;
import com.neusoft.gopayyt.base.ui.NetworkErrActivity;
import com.neusoft.gopayyt.base.utils.LogUtil;
import com.neusoft.gopayyt.base.utils.NetworkUtil;
import com.neusoft.gopayyt.core.net.converter.JacksonConverter;
import com.neusoft.gopayyt.core.net.cookie.PersistentCookieStore;

import java.io.IOException;
import java.io.InputStream;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.OkHttpClient;

import retrofit.RequestInterceptor;
import retrofit.RestAdapter;
import retrofit.converter.Converter;

public class NRestAdapter<T> {

	private OkHttpClient.Builder clientBuilder;
	private RestAdapter.Builder builder;
	private Context context;
	private Class<T> cls;
	private String url;

	/**
	 * @param url 域名
	 * @param cls 接口类类名
	 */
	public NRestAdapter(Context context, String url, Class<T> cls){
		this.context = context;
		// Must be set before initOkHttpClient, which reads it to decide on the https setup.
		this.url = url;
		this.cls = cls;
		clientBuilder = new OkHttpClient.Builder();
		initOkHttpClient();
		builder = new RestAdapter.Builder();
		builder.setConverter(new JacksonConverter()).setEndpoint(url);
	}

	public NRestAdapter(Context context, String url, Converter converter, Class<T> cls){
		this.context = context;
		this.url = url;
		this.cls = cls;
		clientBuilder = new OkHttpClient.Builder();
		initOkHttpClient();
		builder = new RestAdapter.Builder();
		builder.setConverter(converter).setEndpoint(url);
	}

	
	private void initOkHttpClient()
	{
		// Applies to both connect and read timeouts; a later setTimeout call replaces these
		// values.
		setTimeout(300);
		clientBuilder.retryOnConnectionFailure(true);
		if (url.startsWith("https://")){
			initHttpsTrustAll();
		}
	}

	//使用系统默认证书校验
	@SuppressLint("TrulyRandom")
	private void initHttpsTrustAll()
	{
        try {
            final TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            // A null KeyStore makes the factory use the platform's default trust store; its first
            // trust manager is used as the X509 one and passed to OkHttp along with the socket
            // factory built on it.
            tmf.init((KeyStore) null);
            final X509TrustManager trustManager = (X509TrustManager) tmf.getTrustManagers()[0];

            final SSLContext sslContext = SSLContext.getInstance("TLS");
            sslContext.init(null, new TrustManager[] { trustManager }, new SecureRandom());

            final SSLSocketFactory sslSocketFactory = sslContext.getSocketFactory();

			clientBuilder.sslSocketFactory(sslSocketFactory, trustManager);
        } catch (Exception e) {
            // On failure the exception is only printed, and the builder keeps OkHttp's default TLS
            // setup.
            e.printStackTrace();
        }
    }

	/*使用指定证书校验*/
	private void initHttpsTrustExist()
	{
		SSLContext sslContext;
		KeyStore keyStore = null;
		TrustManagerFactory tmf = null;
		InputStream cerInputStream = null;
		try
		{
			keyStore = KeyStore.getInstance("BKS");
			cerInputStream = context.getAssets().open("server.cert");
			keyStore.load(cerInputStream, "KEYSTORE_PASSWORD".toCharArray());
			sslContext = SSLContext.getInstance("TLS");
			tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
			tmf.init(keyStore);
			sslContext.init(null, tmf.getTrustManagers(), null);
			clientBuilder.sslSocketFactory(sslContext.getSocketFactory(), (X509TrustManager) tmf.getTrustManagers()[0]);
		}
		catch (IOException e)
		{
			LogUtil.e(NRestAdapter.class.getSimpleName(), e.getMessage());
		}
		catch (KeyStoreException e)
		{
			LogUtil.e(NRestAdapter.class.getSimpleName(), e.getMessage());
		}
		catch (NoSuchAlgorithmException e)
		{
			LogUtil.e(NRestAdapter.class.getSimpleName(), e.getMessage());
		}
		catch (CertificateException e)
		{
			LogUtil.e(NRestAdapter.class.getSimpleName(), e.getMessage());
		}
		catch (KeyManagementException e)
		{
			LogUtil.e(NRestAdapter.class.getSimpleName(), e.getMessage());
		}
		
	}

	/**
	 * 判断网络状况
	 */
	private boolean initNetworkStatus() {
		// True means no open network, which create treats as the signal to return null.
		if (!NetworkUtil.isOpenNetwork(context)) {
			if (context != null) {
				Intent intent = new Intent();
				//屏蔽动画效果
				intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
				intent.setClass(context, NetworkErrActivity.class);
				String topActivityName = getRunningActivityName(context);
				// Starting the error screen only when it is not already on top keeps repeated
				// calls from stacking several copies.
				if (!topActivityName.equalsIgnoreCase(intent.getComponent()
						.getClassName())) {
					// 顶层activity不是网络错误页时才跳转
					context.startActivity(intent);
				}
			}
			return true;
		}

		return false;
	}

	public NRestAdapter<T> setTimeout(int paramInt)
	{
		clientBuilder.connectTimeout(paramInt, TimeUnit.SECONDS);
		clientBuilder.readTimeout(paramInt, TimeUnit.SECONDS);
		return this;
	}

	public NRestAdapter<T> setCookie(PersistentCookieStore cookie)
	{
		// Appends, so each call registers one more RetryInterceptor.
		clientBuilder.interceptors().add((new RetryInterceptor(context,cookie)));
		return this;
	}

	public OkHttpClient getOkHttpClient()
	{
		// Builds a new client from the builder's current state on each call.
		return clientBuilder.build();
	}

	public RestAdapter.Builder getRestAdapterBuilder()
	{
		return builder;
	}

	public T create()
	{
		// The client is built here, so setTimeout, setCookie and setAuthenticator take effect only
		// if called before create. Callers must handle a null result when the network is closed.
		if(!initNetworkStatus()){
			Ok3Client client = new Ok3Client(clientBuilder.build());
			builder.setClient(client);
			return builder.build().create(cls);
		}
		return null;
	}

	public NRestAdapter<T> setAuthenticator(final String paramString)
	{
		// Replaces any earlier request interceptor and sends paramString unchanged as the
		// Authorization header on every request.
		builder.setRequestInterceptor(new RequestInterceptor() {
			public void intercept(RequestFacade request) {
				request.addHeader("Authorization", paramString);
			}
		});
		return this;
	}


	/**
	 * 获取顶层Activity名字
	 */
	private String getRunningActivityName(Context context){
		ActivityManager activityManager=(ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
		// Takes the top activity of the most recent task; getRunningTasks(1) limits the list to
		// that one task.
		String runningActivity=activityManager.getRunningTasks(1).get(0).topActivity.getClassName();
		return runningActivity;
	}


}
