package com.neusoft.gopayyt.base.utils;

import android.util.Base64;

import com.neusoft.gopayyt.R;
import com.neusoft.gopayyt.init.BaseApplication;

import java.nio.charset.Charset;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;
import java.util.regex.Pattern;

import javax.crypto.Cipher;

/**
 * Passwords: they go to the server encrypted with the server's RSA public key (the app setting
 * core_rsa_public_key, X.509 base64), as base64 of RSA/ECB/PKCS1Padding.
 */
public class PasswordUtil {

    private static final String TRANSFORMATION = "RSA/ECB/PKCS1Padding";

    /** 8 to 20 characters holding both letters and digits. */
    private static final Pattern SAFE_PASSWORD =
            Pattern.compile("^(?=.*[A-Za-z])(?=.*\\d)[\\x21-\\x7e]{8,20}$");

    private static PublicKey publicKey;

    /**
     * The key is parsed once and cached. synchronized ensures that concurrent first calls build it
     * only once.
     */
    private static synchronized PublicKey getPublicKey() throws Exception {
        if (publicKey == null) {
            String keyText = BaseApplication.getAppContext().getString(R.string.core_rsa_public_key);
            byte[] keyBytes = Base64.decode(keyText, Base64.DEFAULT);
            publicKey = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(keyBytes));
        }
        return publicKey;
    }

    /**
     * The password encrypted for the server; "" when it cannot be encrypted.
     */
    public static String encryptByRSA(String password) {
        try {
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.ENCRYPT_MODE, getPublicKey());
            // PKCS1 padding is random, so the same password gives a different text each time. The
            // input may be at most the key length in bytes minus 11. Longer input or a null
            // password throws and yields "".
            byte[] data = cipher.doFinal(password.getBytes(Charset.forName("UTF-8")));
            return Base64.encodeToString(data, Base64.NO_WRAP);
        } catch (Exception e) {
            LogUtil.e(PasswordUtil.class, "" + e.getMessage());
            return "";
        }
    }

    /**
     * Whether a new password is safe enough: 8 to 20 characters with both letters and digits.
     */
    public static boolean isPasswordSafe(String password) {
        // Only printable ASCII from ! to ~ is allowed, so spaces and Chinese characters fail. For
        // example, "abc12345" passes and "abcdefgh" fails.
        return password != null && SAFE_PASSWORD.matcher(password).matches();
    }
}
