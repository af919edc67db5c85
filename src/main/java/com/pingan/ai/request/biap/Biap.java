/*
 * Singleton client for a portal server whose base address comes from setConfig. Most getters build
 * page or API addresses by appending fixed paths to that base. checkPhoto picks a service from the
 * bean's face type, Base64-fills the photo, and fetches the RSA public key synchronously if none
 * is cached. It then sends the bean's JSON AES-encrypted under a random per-request key, with that
 * key RSA-encrypted in a header and an MD5 signature in another. mPublicKey and mVersionFlag are
 * shared state, and OkHttp callback threads may write them at any time after the async calls
 * return.
 */
package com.pingan.ai.request.biap;

import android.text.TextUtils;
import android.util.Base64;

import com.alibaba.fastjson.JSONObject;
import com.pingan.ai.request.biap.bean.CheckPhotoBean;
import com.pingan.ai.request.biap.bean.CheckPhotoKeyBean;
import com.pingan.ai.request.biap.net.LogUtils;
import com.pingan.ai.request.biap.net.OkHttpUtils;

import hc.mhis.paic.com.essclibrary.utils.CommandKeyUtil;
import hc.mhis.paic.com.essclibrary.utils.EncryptUtils;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class Biap {
    /**
     * Every request body, including the empty one for the key request, is sent with this JSON
     * content type.
     */
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    private static Biap instance;
    /**
     * Base64 RSA public key from the server; null or empty means none is cached, which makes
     * checkPhoto fetch one before sending.
     */
    private String mPublicKey;
    private String mUrl;
    /**
     * Its 16 characters give the 16-byte block-sized IV that AES-CBC requires, and the same IV is
     * reused for every encrypted request.
     */
    private String iv = "d22b0a851e014f7b";
    /**
     * Starts true and becomes false only when a version check returns a msgCode other than
     * "000000".
     */
    private boolean mVersionFlag = true;

    /**
     * Creates the shared instance lazily on first call; later calls return the same object, so the
     * URL and key state are global.
     */
    public static Biap getInstance() {
        if (instance == null) {
            synchronized (Biap.class) {
                if (instance == null) {
                    instance = new Biap();
                }
            }
        }
        return instance;
    }

    /**
     * Mutates and returns the same bean; Base64.DEFAULT inserts line breaks into the encoded
     * photo, and the server receives them inside the JSON string.
     */
    private CheckPhotoBean initBodyCheck(CheckPhotoBean checkPhotoBean, byte[] bitmapByte) {
        checkPhotoBean.setAac201(Base64.encodeToString(bitmapByte, Base64.DEFAULT));
        checkPhotoBean.setAae586("JPEG");
        return checkPhotoBean;
    }

    /**
     * Sends the bean as plain JSON without encryption; any exception, including a network failure
     * or a null body, yields the string "{}".
     */
    private String postCheckFace(String url, String service, CheckPhotoBean checkPhotoBean) {
        try {
            RequestBody body = RequestBody.create(JSON, JSONObject.toJSONString(checkPhotoBean));
            Request request = new Request.Builder()
                    .addHeader("X-TOKEN", checkPhotoBean.getToken())
                    .addHeader("SERVICE", service)
                    .url(url)
                    .post(body)
                    .build();
            // execute blocks the calling thread until the response arrives, so callers must stay
            // off the Android main thread.
            Response response = OkHttpUtils.getInstance().newCall(request).execute();
            return response.body().string();
        } catch (Exception e) {
            return "{}";
        }
    }

    private String postCheckFaceKey(String url, String service, CheckPhotoBean
            checkPhotoBean, String publicKey, String encryptFlag) {
        try {
            // A fresh key per request serves as the AES key for the body and, RSA-encrypted,
            // travels in a header so the server can recover it.
            String commandKey = CommandKeyUtil.generateString(16);
            byte[] keyByte = commandKey.getBytes();
            // 公钥通过rsa加密后密文
            byte[] encryptRSA = EncryptUtils.encryptRSA2Base64(
                    keyByte,
                    EncryptUtils.base64Decode(publicKey.getBytes()),
                    true,
                    "RSA/ECB/PKCS1Padding");
            String content = JSONObject.toJSONString(checkPhotoBean);
            byte[] businessData = content.getBytes();
            byte[] encrypt = EncryptUtils.encryptAES2Base64(
                    businessData,
                    keyByte,
                    "AES/CBC/PKCS5Padding",
                    iv.getBytes());
            // This Base64 ciphertext is both the request's businessData field and the input to the
            // signature.
            String businessData64 = new String(encrypt);
            CheckPhotoKeyBean checkPhotoKeyBean = new CheckPhotoKeyBean();
            checkPhotoKeyBean.setBusinessData(businessData64);
            String checkPhotoKeyBeanContent = JSONObject.toJSONString(checkPhotoKeyBean);
            LogUtils.e("pass", checkPhotoKeyBeanContent);
            // 签名
            String sign = "business" + businessData64 + "data";
            String md5 = EncryptUtils.encryptMD5ToString(sign);
            String md5Str = md5.toLowerCase();
            RequestBody body = RequestBody.create(JSON, checkPhotoKeyBeanContent);
            Request request = new Request.Builder()
                    .addHeader("X-TOKEN", checkPhotoBean.getToken())
                    .addHeader("SERVICE", service)
                    .addHeader("EncryptFlag", encryptFlag)
                    .addHeader("E-CONTENT-PATH", new String(encryptRSA))
                    .addHeader("E-SIGN", md5Str)
                    .url(url)
                    .post(body)
                    .build();
            Response response = OkHttpUtils.getInstance().newCall(request).execute();
            return response.body().string();
        } catch (Exception e) {
            LogUtils.e("pass", "errorkey");
            return "{}";
        }
    }

    /**
     * Face type 1 selects sign/check/photo, 3 selects auth/face, and any other value, such as 2,
     * falls back to photo/valid. The SERVICE header repeats the path with a leading slash.
     */
    public String checkPhoto(CheckPhotoBean checkPhotoBean, byte[] bitmapByte) {
        String url;
        String service;
        if (checkPhotoBean.getFaceType() == 1) {
            url = getConfig() + "/portal/forward?service=ecard/v1/sign/check/photo";
            service = "/ecard/v1/sign/check/photo";
        } else if (checkPhotoBean.getFaceType() == 3) {
            url = getConfig() + "/portal/forward?service=ecard/v1/auth/face";
            service = "/ecard/v1/auth/face";
        } else {
            url = getConfig() + "/portal/forward?service=ecard/v1/photo/valid";
            service = "/ecard/v1/photo/valid";
        }
        CheckPhotoBean newCheckPhotoBean = initBodyCheck(checkPhotoBean, bitmapByte);
        try {
            // A synchronous fetch runs only when no key is cached; if it fails, the key stays
            // empty and the encrypted post falls into its catch.
            if (TextUtils.isEmpty(mPublicKey)) {
                LogUtils.e("pass", "no");
                fetchPublicKey();
            }
            // EncryptFlag is always sent as an empty string from this path.
            return postCheckFaceKey(url, service, newCheckPhotoBean, mPublicKey, "");
        } catch (Exception e) {
            LogUtils.e("pass", "error");
            return "{}";
        }
    }

    /**
     * Returns at once; mVersionFlag changes only when the response arrives, so getVersionFlag read
     * too early shows the previous value.
     */
    public void checkVersionCode(String versionCode) {
        Map<Object, Object> params = new HashMap<>();
        params.put("_sdk_version", versionCode);
        RequestBody body = RequestBody.create(JSON, JSONObject.toJSONString(params));
        Request request = new Request.Builder()
                .url(getConfig() + "/portal/token/check")
                .post(body)
                .build();
        OkHttpUtils.getInstance().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // A network failure leaves mVersionFlag unchanged.
                LogUtils.e("versionCode", "错误信息：" + e.toString());
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    Map<String, Object> responseResult = JSONObject.parseObject(response.body().string(), Map.class);
                    String msgCode = (String) responseResult.get("msgCode");
                    // A missing msgCode throws here and is caught below, which keeps the flag
                    // true.
                    if (msgCode.equals("000000")) {
                        mVersionFlag = true;
                    } else {
                        mVersionFlag = false;
                    }
                } catch (Exception e) {
                    mVersionFlag = true;
                }
            }
        });
    }

    /**
     * Page addresses use the /portal/#/ fragment routes, while API endpoints such as token/sign
     * and security/getPublicKey sit directly under /portal/.
     */
    public String getChangePwd() {
        return getConfig() + "/portal/#/changepwd";
    }

    public String getCheckCard() {
        return getConfig() + "/portal/#/sign/checkcard";
    }

    /**
     * All address builders append to this value, so a null base yields strings starting with
     * "null/portal".
     */
    public String getConfig() {
        return mUrl;
    }

    public String getFaceValidate() {
        return getConfig() + "/portal/#/face/validate";
    }

    public String getImpowerLogin() {
        return getConfig() + "/portal/#/auth/login";
    }

    public String getIndexUrl() {
        return getConfig() + "/portal/#/base/info";
    }

    public String getLoginUrl() {
        return getConfig() + "/portal/#/login";
    }

    public String getLogoutValidatePwd() {
        return getConfig() + "/portal/#/pwd/validate";
    }

    public String getOwnCard() {
        return getConfig() + "/portal/#/Independentcard";
    }

    public String getPayCodeUrl() {
        return getConfig() + "/portal/#/pay/paymentCode";
    }

    public String getPayUrl() {
        return getConfig() + "/portal/#/pay/cashier";
    }

    public String getPublicKey() {
        return mPublicKey;
    }

    public String getQr() {
        return getConfig() + "/portal/#/qr";
    }

    public String getQrCode() {
        return getConfig() + "/portal/#/qrcode";
    }

    public String getRealPerson() {
        return getConfig() + "/portal/#/auth/face";
    }

    public String getResetOpt() {
        return getConfig() + "/portal/#/reset/otp";
    }

    public String getScanValidateUrl() {
        return getConfig() + "/portal/#/confirmSplit";
    }

    public String getSetPwd() {
        return getConfig() + "/portal/#/step/setpwd";
    }

    public String getSignUrl() {
        return getConfig() + "/portal/token/sign";
    }

    public String getValidateOpt() {
        return getConfig() + "/portal/#/otp/validate";
    }

    /**
     * Reflects the last completed version check, or true if none has completed.
     */
    public boolean getVersionFlag() {
        return mVersionFlag;
    }

    /**
     * Blocks until the server answers; only a "000000" msgCode replaces the key, so any other
     * reply keeps the previous value.
     */
    private void fetchPublicKey() {
        try {
            Response response = OkHttpUtils.getInstance().newCall(publicKeyRequest()).execute();
            Map<String, Object> responseResult = JSONObject.parseObject(response.body().string(), Map.class);
            if ("000000".equals(responseResult.get("msgCode"))) {
                mPublicKey = (String) responseResult.get("result");
            }
        } catch (Exception e) {
            LogUtils.e("pass", "keyerror");
        }
    }

    /**
     * The key endpoint is called with an empty JSON body.
     */
    private Request publicKeyRequest() {
        RequestBody body = RequestBody.create(JSON, "");
        return new Request.Builder()
                .url(getConfig() + "/portal/security/getPublicKey")
                .post(body)
                .build();
    }

    /**
     * Asynchronous variant that, unlike fetchPublicKey, resets the key to "" on any failure, so
     * the next checkPhoto fetches again.
     */
    public void postPublicKey() {
        OkHttpUtils.getInstance().newCall(publicKeyRequest()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                mPublicKey = "";
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    Map<String, Object> responseResult = JSONObject.parseObject(response.body().string(), Map.class);
                    String msgCode = (String) responseResult.get("msgCode");
                    if (msgCode.equals("000000")) {
                        String result = (String) responseResult.get("result");
                        mPublicKey = result;
                    } else {
                        LogUtils.e("pass", "key999999");
                        mPublicKey = "";
                    }
                } catch (Exception e) {
                    LogUtils.e("pass", "keyerror");
                    mPublicKey = "";
                }
            }
        });
    }

    /**
     * Must be called before any address or request is built; paths start with "/", so the base
     * should not end with one ("base" + "/portal/#/login").
     */
    public void setConfig(String url) {
        mUrl = url;
    }
}
