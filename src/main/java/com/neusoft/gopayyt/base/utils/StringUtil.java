package com.neusoft.gopayyt.base.utils;

/**
 * Text shapes for display.
 */
public class StringUtil {

    /**
     * An identity card number with its middle hidden: the first four and the last four characters
     * stay, e.g. 2101**********1234.
     */
    public static String getMaskedIdNo(String idNo) {
        // Eight characters or fewer come back unchanged, since keeping 4 + 4 would hide nothing.
        if (idNo == null || idNo.length() <= 8) {
            return idNo;
        }
        StringBuilder sb = new StringBuilder(idNo.substring(0, 4));
        // One star per hidden character: 18 characters give 10 stars.
        for (int i = 4; i < idNo.length() - 4; i++) {
            sb.append('*');
        }
        sb.append(idNo.substring(idNo.length() - 4));
        return sb.toString();
    }

    /**
     * Breaks a title that is longer than lineLength characters into two lines: the first
     * lineLength characters, then the rest.
     */
    public static String get2lineChineseString(String str, int lineLength) {
        // Splits by character count, not display width. Example with lineLength 4: "abcdef" ->
        // "abcd\nef".
        if (str == null || str.length() <= lineLength) {
            return str;
        }
        return str.substring(0, lineLength) + "\n" + str.substring(lineLength);
    }
}
