// Stand-in for the PingAn ESSC SDK, which no registry serves: makes the random one-time AES key
// (letters and digits) that Biap encrypts each face-check request with.
package hc.mhis.paic.com.essclibrary.utils;

import java.security.SecureRandom;

public class CommandKeyUtil {

    private static final String CHARS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
    private static final SecureRandom RANDOM = new SecureRandom();

    public static String generateString(int length) {
        StringBuilder sb = new StringBuilder(length);
        for (int i = 0; i < length; i++) {
            sb.append(CHARS.charAt(RANDOM.nextInt(CHARS.length())));
        }
        return sb.toString();
    }
}
