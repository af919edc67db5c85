/*
 * Adapts the shared REST base adapter for this module. It keeps the context passed at construction
 * so that a cookie given to setCookie is wrapped in an ISRetryInterceptor built with that context,
 * and it reports a missing network with a short toast.
 */
package com.neusoft.gopayyt.jtjWeb.adapter;

import android.content.Context;
import android.widget.Toast;

import com.neusoft.si.base.net.adapter.BaseRest2Adapter;

import java.net.HttpCookie;

public class ISRestAdapter<T> extends BaseRest2Adapter<T>{
    private Context context;



    @Override
    public void initConfig() {

    }

    public ISRestAdapter(Context context, String baseUrl, Class<T> clazz) {
        super(context, baseUrl, clazz);
        this.context = context;
    }

    @Override
    public void noNetwork(Context context) {
        Toast.makeText(context, "请检查网络",Toast.LENGTH_SHORT).show();
    }

    @Override
    public BaseRest2Adapter<T> setCookie(HttpCookie cookie) {
        return setCookie(new ISRetryInterceptor(context,cookie));
    }
}
