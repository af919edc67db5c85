// Stand-in for the PingAn ESSC SDK, which no registry serves: the encryption Biap uses for a
// face-check request: RSA with the server's public key (X.509, Base64), AES with an IV, MD5, and
// Base64 without line breaks (the results go into HTTP headers and JSON).
package hc.mhis.paic.com.essclibrary.utils;

import android.util.Base64;

import java.security.Key;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class EncryptUtils {

    private static final char[] HEX = "0123456789ABCDEF".toCharArray();

    /**
     * RSA-encrypts data and returns it Base64-encoded.
     *
     * @param key         encoded key: X.509 when isPublicKey, else PKCS#8
     * @param transformation e.g. "RSA/ECB/PKCS1Padding"
     */
    public static byte[] encryptRSA2Base64(byte[] data, byte[] key, boolean isPublicKey, String transformation) throws Exception {
        KeyFactory factory = KeyFactory.getInstance("RSA");
        Key rsaKey = isPublicKey
                ? factory.generatePublic(new X509EncodedKeySpec(key))
                : factory.generatePrivate(new PKCS8EncodedKeySpec(key));
        Cipher cipher = Cipher.getInstance(transformation);
        cipher.init(Cipher.ENCRYPT_MODE, rsaKey);
        return Base64.encode(cipher.doFinal(data), Base64.NO_WRAP);
    }

    /**
     * AES-encrypts data with the given key and IV and returns it Base64-encoded.
     *
     * @param transformation e.g. "AES/CBC/PKCS5Padding"
     */
    public static byte[] encryptAES2Base64(byte[] data, byte[] key, String transformation, byte[] iv) throws Exception {
        Cipher cipher = Cipher.getInstance(transformation);
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
        return Base64.encode(cipher.doFinal(data), Base64.NO_WRAP);
    }

    public static byte[] base64Decode(byte[] input) {
        return Base64.decode(input, Base64.DEFAULT);
    }

    /** MD5 of the UTF-8 text, as upper-case hex. */
    public static String encryptMD5ToString(String data) throws Exception {
        byte[] digest = MessageDigest.getInstance("MD5").digest(data.getBytes("UTF-8"));
        char[] out = new char[digest.length * 2];
        for (int i = 0; i < digest.length; i++) {
            out[i * 2] = HEX[(digest[i] >> 4) & 0x0F];
            out[i * 2 + 1] = HEX[digest[i] & 0x0F];
        }
        return new String(out);
    }
}
