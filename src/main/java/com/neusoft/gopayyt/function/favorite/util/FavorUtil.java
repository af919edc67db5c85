/*
 * Sends a favourite operation for any item type through FavoriteNetOperate and reports success to
 * a caller-supplied callback with the type string. The operate argument is passed unchanged as the
 * first argument of favorDelete, so callers choose the action. Unlike the adapters, it does not
 * inspect the reply body.
 */
package com.neusoft.gopayyt.function.favorite.util;

import android.content.Context;
import android.widget.Toast;

import com.neusoft.gopayyt.base.http.HttpHelper;
import com.neusoft.gopayyt.base.net.NCallback;
import com.neusoft.gopayyt.base.net.NRestAdapter;
import com.neusoft.gopayyt.base.utils.LogUtil;
import com.neusoft.gopayyt.base.utils.StrUtil;
import com.neusoft.gopayyt.core.net.cookie.PersistentCookieStore;
import com.neusoft.gopayyt.favorite.net.FavoriteNetOperate;
import com.neusoft.gopayyt.function.favorite.data.FavorData;

import java.util.List;

import retrofit.client.Header;

public class FavorUtil {
    public static void operaterFavor(final Context context,String operate, final String type,FavorData data,final FavorCallBack callBack) {
        PersistentCookieStore cookieStore = new PersistentCookieStore(context);
        FavoriteNetOperate service = new NRestAdapter<>(context, HttpHelper.loadStoreHttpUrl(context),
                FavoriteNetOperate.class).setCookie(cookieStore).create();
        // When the service cannot be created, nothing is sent and callBack is never invoked.
        if (service == null) {
            return;
        }
        NCallback<String> callback = new NCallback<String>(context, String.class) {

            @Override
            public void onSuccess(int statusCode, List<Header> headers, String content) {
                // Any successful response counts, whatever its body. A null callBack is simply
                // skipped.
                if(null != callBack){
                    callBack.callBack(type);
                }
            }

            @Override
            public void onFailure(int statusCode, List<Header> headers, int netStatusCode, String msg, Throwable throwable) {
                // msg is shown only when netStatusCode is from -9 to 9 and msg is non-empty. All
                // failures are logged under FavorUtil.
                if (netStatusCode > -10 && netStatusCode < 10) {
                    if (StrUtil.isNotEmpty(msg)) {
                        Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
                    }
                }
                LogUtil.e(FavorUtil.class, msg);
            }

        };
        service.favorDelete(operate,type, data, callback);
    }

    /**
     * Receives the type given to operaterFavor once the request succeeds.
     */
    public interface FavorCallBack{
        public void callBack(String type);
    }
}
