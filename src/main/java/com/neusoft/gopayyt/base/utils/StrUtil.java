package com.neusoft.gopayyt.base.utils;

import java.math.BigDecimal;
import java.util.regex.Pattern;

/**
 * String checks and formats used across the app's screens.
 */
public class StrUtil {

    /**
     * Matches one character in the common CJK unified ideograph range.
     */
    private static final Pattern CHINESE = Pattern.compile("[\u4e00-\u9fa5]");
    private static final Pattern EMAIL =
            Pattern.compile("^[A-Za-z0-9._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,}$");
    private static final int MOBILE_NO_LENGTH = 11;

    public static boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }

    public static boolean isNotEmpty(String str) {
        return !isEmpty(str);
    }

    /**
     * An amount with two decimals, e.g. 12.5 -> "12.50"; no amount reads as 0.00.
     */
    public static String getBigDecimalString(BigDecimal value) {
        if (value == null) {
            value = BigDecimal.ZERO;
        }
        // Half-up rounding to two places: 12.345 -> "12.35", 12.344 -> "12.34".
        return value.setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString();
    }

    /**
     * A price: the yuan sign and the amount with two decimals, e.g. "¥12.50".
     */
    public static String getBigDecimalStringPrice(BigDecimal value) {
        return "¥" + getBigDecimalString(value);
    }

    /**
     * A mobile number with its middle digits hidden: the first three and the last four stay,
     * e.g. 138****5678.
     */
    public static String getMaskedMobileNo(String mobileNo) {
        // Seven characters or fewer come back unchanged, since keeping 3 + 4 would hide nothing.
        if (isEmpty(mobileNo) || mobileNo.length() <= 7) {
            return mobileNo;
        }
        StringBuilder sb = new StringBuilder(mobileNo.substring(0, 3));
        // One star per hidden character, so the length stays the same: 11 digits give 4 stars.
        for (int i = 3; i < mobileNo.length() - 4; i++) {
            sb.append('*');
        }
        sb.append(mobileNo.substring(mobileNo.length() - 4));
        return sb.toString();
    }

    public static boolean isContainChinese(String str) {
        return str != null && CHINESE.matcher(str).find();
    }

    /**
     * Whether the text has the length of a mobile number (11).
     */
    public static boolean isMobileNoLength(String str) {
        // Only the length is checked; any 11 characters pass.
        return str != null && str.length() == MOBILE_NO_LENGTH;
    }

    /**
     * Whether the text is made of exactly the given number of digits (e.g. a 6-digit SMS code).
     */
    public static boolean isExtraLenghNum(String str, int length) {
        // \d matches ASCII digits only here; a length of 0 matches only the empty text.
        return str != null && str.matches("\\d{" + length + "}");
    }

    public static boolean isEmail(String str) {
        // Spaces around the address are ignored by the check, not removed from the caller's text.
        return str != null && EMAIL.matcher(str.trim()).matches();
    }

    /**
     * The length of a text where each Chinese character counts 2 and any other character 1.
     */
    public static int strLength(String str) {
        if (str == null) {
            return 0;
        }
        int length = 0;
        for (int i = 0; i < str.length(); i++) {
            // Counted per char, so a character outside the Basic Multilingual Plane counts once
            // per UTF-16 unit. Example: "ab中" -> 4.
            length += CHINESE.matcher(String.valueOf(str.charAt(i))).matches() ? 2 : 1;
        }
        return length;
    }
}
