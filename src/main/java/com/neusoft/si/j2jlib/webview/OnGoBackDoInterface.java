package com.neusoft.si.j2jlib.webview;

import com.neusoft.gopayyt.jtjWeb.jtcWeb.util.OnJ2cGoBackDoInterface;

/**
 * web 页面 监听 back（与OnJ2cGoBackDoInterface相同）
 */
public interface OnGoBackDoInterface extends OnJ2cGoBackDoInterface {
}
