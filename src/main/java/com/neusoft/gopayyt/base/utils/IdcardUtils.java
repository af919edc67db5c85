package com.neusoft.gopayyt.base.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Resident identity card numbers (GB 11643): 18 characters (with the check character) or the old
 * 15 digits.
 */
public class IdcardUtils {

    private static final int[] WEIGHTS = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
    /**
     * Indexed by the weighted sum of the first 17 digits mod 11. For example, a sum of 200 gives
     * 200 % 11 = 2, which is 'X'.
     */
    private static final char[] CHECK_CODES = {'1', '0', 'X', '9', '8', '7', '6', '5', '4', '3', '2'};

    /**
     * Whether the number is a valid 18-character number (digits, birth date, check character) or
     * a valid 15-digit one.
     */
    public static boolean validateCard(String idCard) {
        if (idCard == null) {
            return false;
        }
        // Upper-cased so that a trailing lower-case x counts as the check character X.
        String card = idCard.trim().toUpperCase(Locale.US);
        if (card.length() == 18) {
            if (!card.matches("\\d{17}[0-9X]")) {
                return false;
            }
            if (!isValidDate(card.substring(6, 14))) {
                return false;
            }
            return card.charAt(17) == checkCode(card.substring(0, 17));
        } else if (card.length() == 15) {
            // Old numbers carry a two-digit year, which is taken as 19xx.
            return card.matches("\\d{15}") && isValidDate("19" + card.substring(6, 12));
        }
        return false;
    }

    /**
     * The birth date in the number as yyyyMMdd; null for a number of another length.
     */
    public static String getBirthByIdCard(String idCard) {
        String card = to18(idCard);
        return card == null ? null : card.substring(6, 14);
    }

    /**
     * "M" for a man, "F" for a woman (odd or even 17th digit), "N" when it cannot be told.
     */
    public static String getGenderByIdCard(String idCard) {
        String card = to18(idCard);
        // to18 passes an 18-character text through without a digit check, so the gender digit is
        // checked here.
        if (card == null || !Character.isDigit(card.charAt(16))) {
            return "N";
        }
        return (card.charAt(16) - '0') % 2 == 1 ? "M" : "F";
    }

    /**
     * Age in full years today; 0 when the number holds no birth date.
     */
    public static int getAgeByIdCard(String idCard) {
        String birth = getBirthByIdCard(idCard);
        // Checked again because to18 does not check the birth date of an 18-character text.
        if (birth == null || !isValidDate(birth)) {
            return 0;
        }
        Calendar now = Calendar.getInstance();
        int year = Integer.parseInt(birth.substring(0, 4));
        int monthDay = Integer.parseInt(birth.substring(4, 8));
        int age = now.get(Calendar.YEAR) - year;
        // Month and day become one number; for example, 14 June is 614. For someone born on 0615,
        // the birthday has not come yet, so one year is taken off.
        int nowMonthDay = (now.get(Calendar.MONTH) + 1) * 100 + now.get(Calendar.DAY_OF_MONTH);
        if (nowMonthDay < monthDay) {
            age--;
        }
        return age;
    }

    private static String to18(String idCard) {
        if (idCard == null) {
            return null;
        }
        String card = idCard.trim().toUpperCase(Locale.US);
        if (card.length() == 18) {
            return card;
        }
        if (card.length() == 15 && card.matches("\\d{15}")) {
            String body = card.substring(0, 6) + "19" + card.substring(6);
            return body + checkCode(body);
        }
        return null;
    }

    /**
     * Needs 17 digits. Callers pass either the first 17 characters of a number that already
     * matched the digit pattern, or a widened 15-digit one.
     */
    private static char checkCode(String first17) {
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            sum += (first17.charAt(i) - '0') * WEIGHTS[i];
        }
        return CHECK_CODES[sum % 11];
    }

    private static boolean isValidDate(String yyyyMMdd) {
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd", Locale.CHINA);
        // Strict parsing makes month 13 or 31 February fail instead of rolling over. A date after
        // today also fails.
        format.setLenient(false);
        try {
            Date date = format.parse(yyyyMMdd);
            return !date.after(new Date());
        } catch (ParseException e) {
            return false;
        }
    }
}
