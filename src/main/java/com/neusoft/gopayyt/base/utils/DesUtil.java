/*
 * Each call builds a new Cipher and key, so calls share no state, and decrypt reverses encrypt
 * only with the same key text.
 */
package com.neusoft.gopayyt.base.utils;

import android.util.Base64;

import java.nio.charset.Charset;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

/**
 * DES encryption of values kept in preferences. The key is the first eight bytes of the key
 * text (padded with zeros when shorter); the cipher text is base64.
 */
public class DesUtil {

    private static final Charset UTF8 = Charset.forName("UTF-8");
    private static final String ALGORITHM = "DES";
    private static final String TRANSFORMATION = "DES/ECB/PKCS5Padding";

    private static SecretKey makeKey(String key) throws Exception {
        // copyOf cuts a longer key to 8 bytes or pads a shorter one with zeros, e.g. a 3-byte key
        // becomes those bytes plus five zeros.
        byte[] keyBytes = Arrays.copyOf(key.getBytes(UTF8), 8);
        return SecretKeyFactory.getInstance(ALGORITHM).generateSecret(new DESKeySpec(keyBytes));
    }

    public static String encrypt(String data, String key) throws Exception {
        // Null passes through as null instead of throwing.
        if (data == null) {
            return null;
        }
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(Cipher.ENCRYPT_MODE, makeKey(key));
        return Base64.encodeToString(cipher.doFinal(data.getBytes(UTF8)), Base64.NO_WRAP);
    }

    public static String decrypt(String data, String key) throws Exception {
        if (data == null) {
            return null;
        }
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(Cipher.DECRYPT_MODE, makeKey(key));
        // NO_WRAP matches encrypt, whose output has no line breaks.
        return new String(cipher.doFinal(Base64.decode(data, Base64.NO_WRAP)), UTF8);
    }
}
