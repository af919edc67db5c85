/*
 * Works out which address to show and hands it to the subclass through onGetDataSuccess, where
 * null means none. getData checks the network and login first. A logged-in user with a cached
 * selection gets that address refreshed from the server; otherwise the user's addresses for the
 * current city are fetched and the default one, or else the first, is chosen. In those paths the
 * result arrives later, from the network callbacks.
 */
package com.neusoft.gopayyt.function.address;

import android.content.Context;
import android.widget.Toast;

import com.fasterxml.jackson.core.type.TypeReference;
import com.neusoft.gopayyt.address.AddressManagementActivity;
import com.neusoft.gopayyt.base.http.HttpHelper;
import com.neusoft.gopayyt.base.net.NCallback;
import com.neusoft.gopayyt.base.net.NRestAdapter;
import com.neusoft.gopayyt.base.utils.LogUtil;
import com.neusoft.gopayyt.base.utils.NetworkUtil;
import com.neusoft.gopayyt.base.utils.StrUtil;
import com.neusoft.gopayyt.city.utils.CityUtils;
import com.neusoft.gopayyt.core.net.cookie.PersistentCookieStore;
import com.neusoft.gopayyt.function.account.LoginModel;
import com.neusoft.gopayyt.function.address.data.AddressEntity;

import java.util.List;

import retrofit.client.Header;

public abstract class DefaultAddressAgent {
    /**
     * Builds the REST client, checks the network, reads the cached address and city, and shows
     * toasts.
     */
    private Context context;

    public DefaultAddressAgent(Context context) {
        this.context = context;
    }

    public void getData() {
        // Without a network, or without a login, the subclass receives null at once and no request
        // is made.
        if (NetworkUtil.isOpenNetwork(context)) {
            if (LoginModel.hasLogin()) {
                if (AddressUtils.hasSelectedAddress(context)) {
                    getSelectedAddress();
                } else {
                    getDefaultAddress();
                }
            } else {
                onGetDataSuccess(null);
            }
        } else {
            onGetDataSuccess(null);
        }
    }

    private void getDefaultAddress() {
        PersistentCookieStore cookieStore = new PersistentCookieStore(
                context);

        AddressManagementActivity.AddressOperation mAddressOperation = new NRestAdapter<AddressManagementActivity.AddressOperation>(
                context, HttpHelper.loadStoreHttpUrl(context),
                AddressManagementActivity.AddressOperation.class).setCookie(cookieStore).create();
        if (mAddressOperation == null) {
            return;
        }

        // Only addresses in the city stored for this context are requested.
        mAddressOperation.getListFilterCity(CityUtils.getCityId(context), new NCallback<List<AddressEntity>>(context, new TypeReference<List<AddressEntity>>() {
        }) {
            @Override
            public void onSuccess(int statusCode, List<Header> headers, List<AddressEntity> data) {
                AddressEntity defaultAddressEntity = null;
                if (data == null || data.isEmpty()) {
                    onGetDataSuccess(null);
                    return;
                }

                // Each entity flagged as default is passed on as it is found, and the first entry
                // is used when none is flagged. For example, in [A, B] with only B flagged, B is
                // passed; with neither flagged, A is passed.
                for (AddressEntity entity : data) {
                    if (entity.isDef()) {
                        onGetDataSuccess(entity);
                        defaultAddressEntity = entity;
                    }
                }

                if (defaultAddressEntity == null) {
                    defaultAddressEntity = data.get(0);
                    onGetDataSuccess(defaultAddressEntity);
                }
            }

            @Override
            public void onFailure(int statusCode, List<Header> headers,
                                  int retCode, String msg, Throwable t) {
                // A non-empty message is shown only for return codes strictly between -10 and 10,
                // and then the subclass receives null.
                if (retCode > -10 && retCode < 10 && StrUtil.isNotEmpty(msg)) {
                    Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
                }

                LogUtil.e(DefaultAddressAgent.class, msg);
                onGetDataSuccess(null);
            }
        });
    }

    private void getSelectedAddress() {
        // The cached copy is read first and is the fallback whenever the client cannot be built or
        // the server returns nothing.
        final AddressEntity entity = AddressUtils.getAddress(context);
        String aid = entity.getAid();
        PersistentCookieStore cookieStore = new PersistentCookieStore(
                context);

        AddressManagementActivity.AddressOperation mAddressOperation = new NRestAdapter<AddressManagementActivity.AddressOperation>(
                context, HttpHelper.loadStoreHttpUrl(context),
                AddressManagementActivity.AddressOperation.class).setCookie(cookieStore).create();
        if (mAddressOperation == null) {
            onGetDataSuccess(entity);
            return;
        }

        // A fresh copy is fetched by aid so that server-side changes replace the cached fields. On
        // failure the cached entity is used without a message.
        mAddressOperation.getAddress(aid, new NCallback<AddressEntity>(context, AddressEntity.class) {
            @Override
            public void onSuccess(int statusCode, List<Header> headers, AddressEntity data) {
                if (data != null) {
                    onGetDataSuccess(data);
                } else {
                    onGetDataSuccess(entity);
                }
            }

            @Override
            public void onFailure(int statusCode, List<Header> headers, int retCode, String msg, Throwable t) {
                onGetDataSuccess(entity);
            }
        });
    }

    /**
     * Receives the chosen address, or null when none could be determined.
     */
    protected abstract void onGetDataSuccess(final AddressEntity entity);
}
