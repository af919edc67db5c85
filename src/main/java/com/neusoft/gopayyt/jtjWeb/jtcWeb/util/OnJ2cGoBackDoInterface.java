package com.neusoft.gopayyt.jtjWeb.jtcWeb.util;

/**
 * web 页面 监听 back
 */
public interface OnJ2cGoBackDoInterface {
    /**
     * Callback with no arguments or result, run for a web page's back handling.
     */
    void invoke();
}
