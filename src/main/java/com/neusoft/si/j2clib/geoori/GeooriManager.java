/*
 * Fetches a single location fix through Android's LocationManager, optionally after requesting
 * runtime location permission through AndPermission, and reports it to a GetLocationCallback. A
 * lazily created singleton holds the callback, the manager and the current listener as shared
 * state; both public entry points store the callback and then call getLocation. getLocation
 * prefers the network provider over GPS, drops any earlier listener, and registers a new one that
 * delivers the first fix and then unregisters itself and clears that state.
 */
package com.neusoft.si.j2clib.geoori;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.widget.Toast;

import com.neusoft.ncp.j2c.android.permission.Action;
import com.neusoft.ncp.j2c.android.permission.AndPermission;

import java.util.List;

/**
 * 定位提供者的管理类,实例化是要传入一个context.提供一个单例来获取本类的实例对象.
 * 其中提供一个getLocationWithPermissionCheck()方法获取一次当前位置经纬度。
 * 一次开启定位只执行一次回调。
 */
public class GeooriManager {

    /**
     * 上下文
     */
    private Context mContext;

    /**
     * 本类的实例对象
     */
    private static GeooriManager instance;

    /**
     * 系统提供的位置服务管理者
     */
    private LocationManager mLocationManager;

    /**
     * 系统提供的位置服务提供者
     */
    private String mLocationProvider;

    /**
     * 位置监听
     */
    LocationListener mLocationListener;

    /**
     * 定位结果回调
     */
    GetLocationCallback mCallback;

    /**
     * 构造方法
     *
     * @param context 上下文
     */
    private GeooriManager(Context context) {
        this.mContext = context;
    }

    /**
     * 获取本类的实例对象
     *
     * @param context 上下文
     * @return 定位提供这本类的实例对象
     */
    public static GeooriManager getInstance(Context context) {
        // Only the context from the first call is kept; contexts passed on later calls are
        // ignored.
        if (instance == null) {
            instance = new GeooriManager(context);
        }
        return instance;
    }

    /**
     * 检查并申请定位权限,并获取当前位置经纬度
     *
     * @param callback 用于接收成功或失败的结果回调
     */
    @SuppressLint("WrongConstant")
    public void getLocationWithPermissionCheck(GetLocationCallback callback) {
        // A new callback replaces any pending one, so an earlier caller still waiting for a fix
        // gets no result.
        this.mCallback = callback;

        AndPermission.with(this.mContext).runtime().permission("android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_COARSE_LOCATION")
                .onGranted(new Action<List<String>>() {
                    @Override
                    public void onAction(List<String> permissions) {
                        getLocation();
                    }
                }).onDenied(new Action<List<String>>() {
            @Override
            public void onAction(List<String> permissions) {
                // On denial only a toast is shown; the callback receives neither onSuccess nor
                // onFail.
                Toast.makeText(GeooriManager.this.mContext, "请开启相应权限", Toast.LENGTH_SHORT).show();
            }
        }).start();
    }

    /**
     * 获取当前位置经纬度
     *
     * @param callback 用于接收成功或失败的结果回调
     */
    @SuppressLint("WrongConstant")
    public void getLocationWithoutPermissionCheck(GetLocationCallback callback) {
        // The caller must already hold location permission, since getLocation registers for
        // updates without checking.
        this.mCallback = callback;
        getLocation();
    }

    /**
     * 获取当前位置经纬度
     */
    @SuppressLint("MissingPermission")
    private void getLocation() {

        // The manager is set to null after each delivered fix, so it is fetched again on the next
        // call.
        if (mLocationManager == null) {
            mLocationManager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
        }
        //拿到位置提供者
        List<String> providers = mLocationManager.getProviders(true);
        // getProviders(true) lists enabled providers only; when both network and GPS are enabled,
        // network wins.
        if (providers.contains(LocationManager.NETWORK_PROVIDER)) {
            mLocationProvider = LocationManager.NETWORK_PROVIDER;
        } else if (providers.contains(LocationManager.GPS_PROVIDER)) {
            mLocationProvider = LocationManager.GPS_PROVIDER;
        } else {
            mCallback.onFail("没有可用的位置提供器");
            return;
        }

        // Removing the previous listener keeps at most one registration live when calls repeat
        // before a fix arrives.
        if (mLocationListener != null) {
            mLocationManager.removeUpdates(mLocationListener);
        }
        //拿到位置接收者
        mLocationListener = new LocationListener() {

            @Override
            public void onStatusChanged(String provider, int status, Bundle extras) {
            }

            @Override
            public void onProviderEnabled(String provider) {
            }

            @Override
            public void onProviderDisabled(String provider) {
            }

            @Override
            public void onLocationChanged(Location location) {
                // Once the first fix clears mCallback, any later update reaching this listener
                // does nothing.
                if (mCallback != null) {
                    double latitude = location.getLatitude();
                    double longitude = location.getLongitude();
                    // Longitude is passed first, matching the interface: a fix at latitude 41.8,
                    // longitude 123.4 gives onSuccess("123.4", "41.8").
                    mCallback.onSuccess(String.valueOf(longitude), String.valueOf(latitude));
                    //拿到位置后立即移除监听
                    mCallback = null;
                    mLocationManager.removeUpdates(mLocationListener);
                    mLocationManager = null;
                    mLocationListener = null;
                }
            }
        };
        //向系统的位置服务请求位置更新
        mLocationManager.requestLocationUpdates(mLocationProvider, 0, 0, mLocationListener);
    }


}
