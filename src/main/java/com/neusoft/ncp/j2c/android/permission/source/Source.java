/*
 * Abstracts the host a request starts from, so the same request code works with different kinds of
 * context.
 */
package com.neusoft.ncp.j2c.android.permission.source;

import android.content.Context;
import android.content.Intent;

/**
 * 发起权限请求的来源（Context、Activity等）
 */
public abstract class Source {

    public abstract Context getContext();

    public abstract void startActivity(Intent intent);

    /**
     * SettingPage falls back to startActivity when this throws UnsupportedOperationException.
     */
    public abstract void startActivityForResult(Intent intent, int requestCode);

    /**
     * 是否应向用户说明申请该权限的原因（用户曾经拒绝过）
     */
    public abstract boolean isShowRationalePermission(String permission);
}
