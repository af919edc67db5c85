/*
 * Encrypts a string with AES using a key derived from a password and returns the ciphertext as
 * lowercase hex through BytesHexStringUtil; any failure is reported as a CryptException with one
 * fixed code.
 */
package com.neusoft.gopayyt.base.utils.AesUtil;

import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Aes加密
 */
public class AES {

    public static final String aesKey = "YOUR_AES_KEY";
    private static final String CHARSET = "utf-8";

    /**
     * AES算法
     * @param cleartext 要加密的东西
     * @param password 秘钥
     * @return 加密结果的16进制字符串
     * @throws CryptException 加密失败
     */
    public static String encrypt(String cleartext, String password)
            throws CryptException{

        try {
            // The MD5 digest of the UTF-8 password is always 16 bytes, so the key is AES-128
            // whatever the password's length.
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] ps = md.digest(password.getBytes(CHARSET));
            Cipher cipher = Cipher.getInstance("AES");
            SecretKeySpec sp = new SecretKeySpec(ps, "AES");
            cipher.init(Cipher.ENCRYPT_MODE, sp);
            byte[] encryptedData = cipher.doFinal(cleartext.getBytes(CHARSET));
            return BytesHexStringUtil.bytesToHexString(encryptedData);
        } catch (Exception e) {
            // Every exception, including the NullPointerException from a null argument, collapses
            // into code -40006, and the cause is not kept.
            throw new CryptException(-40006);
        }

    }
}
