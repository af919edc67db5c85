/*
 * Callback that receives an upload's result together with the request's serial number.
 */
package com.neusoft.si.j2clib.base.http2.inters;

import com.neusoft.si.j2clib.base.http2.entity.UploadResponseEntity;

/**
 * 上传完成的回调
 */
public interface UploadAsyncCallback {
    void onResponse(String serialNum, UploadResponseEntity entity);
}
