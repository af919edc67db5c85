package com.neusoft.gopayyt.global;

/**
 * App-wide constants.
 */
public class Constants {

    /** Date pattern of dates shown as year-month-day. */
    public static final String dateFormatYMD = "yyyy-MM-dd";

    /**
     * What a cart change does; the name goes into the cart path (/cart/{operate}/...).
     */
    public enum CartOperationType {
        /**
         * Constant names become path segments, so renaming one changes the requested URL.
         */
        update, delete
    }
}
