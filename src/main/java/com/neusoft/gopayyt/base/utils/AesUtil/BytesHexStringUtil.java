/*
 * Converts between byte arrays and hexadecimal strings, two characters per byte; both directions
 * return null for null or empty input.
 */
package com.neusoft.gopayyt.base.utils.AesUtil;

public class BytesHexStringUtil {

    /**
     * 16进制数组输出
     * @return 成功字符串
     */
    public static String bytesToHexString(byte[] b) {
        StringBuilder sb = new StringBuilder("");
        if(b == null || b.length <= 0) {
            return null;
        }

        for(int i = 0 ; i < b.length ; i++) {
            // Masking with 0xFF turns a negative byte such as -1 into 255 ("ff") instead of a
            // sign-extended int, and a single-digit result such as "a" gets a leading zero to
            // become "0a".
            String ttt = Integer.toHexString(b[i] & 0xFF);
            if(ttt.length() < 2) sb.append(0);
            sb.append(ttt);
        }
        return sb.toString();
    }

    /**
     * 16进制数组输入
     */
    public static byte[] hexStringToBytes(String hexStr) {
        if (hexStr == null || hexStr.equals("")) {
            return null;
        }
        String s = hexStr.toUpperCase();
        // An odd trailing character is dropped: "ABC" gives length 1 and the single byte 0xAB.
        int length = s.length() / 2;
        char[] hexChars = s.toCharArray();
        byte[] b = new byte[length];
        for (int i = 0; i < length; i++) {
            int pos = i * 2;
            b[i] = (byte) (charToByte(hexChars[pos]) << 4 | charToByte(hexChars[pos + 1]));
        }
        return b;
    }

    private static byte charToByte(char c) {
        // After the upper-casing in hexStringToBytes this yields 0–15 for a hex digit; any other
        // character gives -1.
        return (byte) "0123456789ABCDEF".indexOf(c);
    }

}
