/*
 * Callback that receives a download's result together with the serial number of the request.
 */
package com.neusoft.si.j2clib.base.http2.inters;

import com.neusoft.si.j2clib.base.http2.entity.DownloadGetResponseEntity;

/**
 * 下载完成的回调
 */
public interface DownloadGetAsyncCallback {
    void onResponse(String serialNum, DownloadGetResponseEntity entity);
}
