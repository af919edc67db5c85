/*
 * Null-safe emptiness checks, and an escaper for placing text inside a single-quoted JavaScript
 * string literal.
 */
package com.neusoft.si.base.core.utils;

/**
 * 字符串工具
 */
public class StrUtil {

    /**
     * Only null and zero length count as empty; a string of spaces is not empty.
     */
    public static boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }

    public static boolean isNotEmpty(String str) {
        return !isEmpty(str);
    }

    /**
     * The text as the body of a single-quoted JavaScript string literal: letters, digits and a
     * few safe marks stay, every other character becomes a four-digit unicode escape, so no quote
     * or backslash in the text can end the literal.
     */
    public static String escapeJsString(String value) {
        String s = String.valueOf(value);
        StringBuilder sb = new StringBuilder(s.length());
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9')
                    || c == ' ' || c == ',' || c == '.' || c == ':' || c == '_' || c == '-') {
                sb.append(c);
            } else {
                sb.append(String.format("\\u%04x", (int) c));
            }
        }
        return sb.toString();
    }
}
