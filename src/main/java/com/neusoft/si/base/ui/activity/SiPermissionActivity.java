/*
 * Runtime permission checks on Android 6.0 (API 23) and later for an abstract activity, with
 * results reported to a PermissionInf listener. Subclasses call check for one permission (request
 * code 919) or checkAll for the list from the DefaultPermission singleton (request code 909).
 * checkAll first shows a dialog naming the missing permissions and sends the request when the user
 * confirms. onRequestPermissionsResult maps the code back to the listener and stores the outcome
 * in the flags read by the two getters. The listener and the pending lists are instance state
 * shared by request and result, so a new check replaces the listener of any request still in
 * flight.
 */
package com.neusoft.si.base.ui.activity;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.annotation.NonNull;

import com.neusoft.si.base.ui.anno.DefaultPermission;
import com.neusoft.si.base.ui.anno.PermissionInf;

import java.util.ArrayList;
import java.util.List;

/**
 * 权限申请父类
 */
public abstract class SiPermissionActivity extends SiActivity {
    /**
     * Set only when a 909 result arrives; stays false before that, and always below API 23 where
     * no request is made.
     */
    private boolean permissionAllPass = false; // 全部权限申请结果
    /**
     * Set only when a 919 result arrives; otherwise keeps its previous value.
     */
    private boolean permissionSinglePass = false; // 单权限申请结果
    /**
     * Listener for the pending request; null until a check method or setDefInf assigns it, and the
     * result handler falls back to the default if it is still null.
     */
    private PermissionInf inf = null;

    /**
     * 获取全部权限申请结果
     *
     * @return {@code TRUE}-权限申请通过,{@code FALSE}-权限申请拒绝
     */
    public boolean isPermissionAllPass() {
        return permissionAllPass;
    }

    /**
     * 获取单个权限申请结果
     *
     * @return {@code TRUE}-权限申请通过,{@code FALSE}-权限申请拒绝
     */
    public boolean isPermissionSinglePass() {
        return permissionSinglePass;
    }

    /**
     * Permissions still missing after the last checkAll; read again when the dialog is confirmed
     * and when the 909 result is matched by index.
     */
    final List<String> _permissions = new ArrayList<>();
    /**
     * Readable labels kept at the same indexes as _permissions, taken from
     * getDefaultPermissionNeeded, which must be at least as long as getDefaultPermission.
     */
    List<String> _permisdionsNeeded = new ArrayList<>();

    /**
     * 设置默认监听
     */
    public void setDefInf() {
        // Both callbacks do nothing on success; only a refusal leads to the exit sequence.
        inf = new PermissionInf() {
            @Override
            public void checkAll(boolean isPass, List<String> permisionRefused) {
                if (!isPass) { // 如果没权限（isPass为false），则退出程序，谨慎处理！
                    Intent intent = new Intent();
                    // Other components listening for this action can close themselves; this
                    // activity finishes itself just below.
                    intent.setAction("com.neusoft.si.action.EXIT");
                    sendBroadcast(intent);
                    // The Runnable is executed through run(), so the 200 ms sleep and finish()
                    // happen on the calling thread before this callback returns.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                Thread.sleep(200);
                            } catch (InterruptedException e) {
                            }
                            finish();
                        }
                    }).run();
                }

            }

            @Override
            public void checkSingle(boolean isPass, String permisionRefused) {
                if (!isPass) { // 如果没权限（isPass为false），则退出程序，谨慎处理！
                    Intent intent = new Intent();
                    intent.setAction("com.neusoft.si.action.EXIT");
                    sendBroadcast(intent);
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                Thread.sleep(200);
                            } catch (InterruptedException e) {
                            }
                            finish();
                        }
                    }).run();
                }
            }
        };
    }


    /**
     * 检查单个权限
     *
     * @param permission 权限
     */
    protected void check(String permission) {
        // Replaces any listener set earlier, so a refusal goes to the default exit behaviour.
        setDefInf();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // The request is issued at most once per call.
            for (int i = 0; i < DefaultPermission.getInstance().getDefaultPermission().length; i++) {
                // If the default permission array is empty this test is never reached and nothing
                // is requested; an already granted permission also produces no request and no
                // callback.
                if (checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                    requestPermissions(new String[]{permission}, 919);
                    break;
                }
            }
        }
    }

    /**
     * 检查单个权限
     *
     * @param permission 权限
     * @param inf        回调接口监听
     */
    protected void check(String permission, @NonNull PermissionInf inf) {
        // The caller's listener stays set for the 919 result; when the permission is already
        // granted it is never called.
        this.inf = inf;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            for (int i = 0; i < DefaultPermission.getInstance().getDefaultPermission().length; i++) {
                if (checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                    requestPermissions(new String[]{permission}, 919);
                    break;
                }
            }
        }
    }

    /**
     * 检查多个权限
     */
    protected void checkAll() {
        setDefInf();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // _permissions is final and reused, so both lists are emptied here to keep entries
            // from an earlier call out of this request.
            _permissions.clear();
            _permisdionsNeeded.clear();
            for (int i = 0; i < DefaultPermission.getInstance().getDefaultPermission().length; i++) {
                // Each default permission not yet granted goes into _permissions, and its label at
                // the same index into _permisdionsNeeded, keeping the two lists aligned.
                if (addPermission(_permissions, DefaultPermission.getInstance().getDefaultPermission()[i])) {
                    _permisdionsNeeded.add(DefaultPermission.getInstance().getDefaultPermissionNeeded()[i]);
                }
            }

            if (_permissions.size() > 0) {
                if (_permisdionsNeeded.size() > 0) {
                    // With missing labels X and Y the text becomes 为使用此应用，您需要赋予以下权限
                    // ，X，Y，如果已彻底禁用了…, since every label gets a leading separator.
                    String message = "为使用此应用，您需要赋予以下权限 ";
                    for (int i = 0; i < _permisdionsNeeded.size(); i++) {
                        message = message + "，" + _permisdionsNeeded.get(i);
                    }
                    message += "，如果已彻底禁用了这些权限，请在系统设置->权限管理下找到此应用，进行权限赋予";
                    showMessageOKCancel(message,
                            new DialogInterface.OnClickListener() {
                                @TargetApi(Build.VERSION_CODES.M)
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                        // The list is converted when the button is tapped, so the
                                        // request carries whatever _permissions holds at that
                                        // moment.
                                        requestPermissions(_permissions.toArray(new String[0]), 909);
                                    }
                                }
                            });
                    // The request waits for confirmation; dismissing the dialog another way sends
                    // no request and no callback.
                    return;
                }
                requestPermissions(_permissions.toArray(new String[0]), 909);
            } else {
                // Everything is granted, so the listener gets success at once with an empty list
                // and no system request is made.
                inf.checkAll(true, _permissions);
            }
        }
    }

    /**
     * 检查多个权限
     *
     * @param inf 回调接口监听
     */
    protected void checkAll(@NonNull PermissionInf inf) {
        // Same flow as checkAll() but with the caller's listener, which receives the immediate
        // success or the later 909 result.
        this.inf = inf;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            _permissions.clear();
            _permisdionsNeeded.clear();
            for (int i = 0; i < DefaultPermission.getInstance().getDefaultPermission().length; i++) {
                if (addPermission(_permissions, DefaultPermission.getInstance().getDefaultPermission()[i])) {
                    _permisdionsNeeded.add(DefaultPermission.getInstance().getDefaultPermissionNeeded()[i]);
                }
            }
            if (_permissions.size() > 0) {
                if (_permisdionsNeeded.size() > 0) {
                    String message = "为使用此应用，您需要赋予以下权限 ";
                    for (int i = 0; i < _permisdionsNeeded.size(); i++) {
                        message = message + "，" + _permisdionsNeeded.get(i);
                    }
                    message += "，如果已彻底禁用了这些权限，请在系统设置->权限管理下找到此应用，进行权限赋予";
                    showMessageOKCancel(message,
                            new DialogInterface.OnClickListener() {
                                @TargetApi(Build.VERSION_CODES.M)
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                        requestPermissions(_permissions.toArray(new String[0]), 909);
                                    }
                                }
                            });
                    return;
                }
                requestPermissions(_permissions.toArray(new String[0]), 909);
            } else {
                inf.checkAll(true, _permissions);
            }
        }
    }

    @TargetApi(Build.VERSION_CODES.M)
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Dispatches by request code: 909 comes from the checkAll methods, 919 from check; other
        // codes only reach the superclass.
        switch (requestCode) {
            case 909: { // 多个权限申请
                // An empty result array, as delivered when the request is interrupted, leaves the
                // flags and the listener untouched.
                if (grantResults.length == 0) {
                    break;
                }
                List<String> permissionRefused = new ArrayList<>();
                // Pairs grantResults[i] and permissions[i] with each entry of _permissions, so the
                // arrays must follow that list's order and length; [A granted, B denied] gives
                // refused = [B].
                for (int i = 0; i < _permissions.size(); i++) {
                    if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                        permissionRefused.add(permissions[i]);
                    }
                }
                if (permissionRefused.size() > 0) {
                    permissionAllPass = false;
                } else {
                    permissionAllPass = true;
                }
                // Covers a result arriving on an instance where no check method set a listener,
                // for example after the activity was recreated.
                if (inf == null) {
                    setDefInf();
                }
                inf.checkAll(permissionAllPass, permissionRefused);
                break;
            }
            case 919: { // 单个权限申请
                if (grantResults.length == 0) {
                    break;
                }
                // Only the first entry is read because check requests exactly one permission.
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    permissionSinglePass = true;
                } else {
                    permissionSinglePass = false;
                }
                if (inf == null) {
                    setDefInf();
                }
                inf.checkSingle(permissionSinglePass, permissions[0]);
                break;
            }
        }

    }

    /**
     * 增加需要申请权限
     *
     * @param permissionsList 权限集合
     * @param permission      权限
     * @return {@code TRUE}-需要申请权限
     */
    private boolean addPermission(List<String> permissionsList, String permission) {
        // Below API 23 nothing is added and true is still returned; the checkAll methods only call
        // this on API 23 and above.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                permissionsList.add(permission);
            } else {
                return false;
            }
        }
        return true;
    }

    /**
     * 确定
     *
     * @param message  提示信息
     * @param listener 回调接口监听
     */
    private void showMessageOKCancel(String message, DialogInterface.OnClickListener listener) {
        // Shows a single confirm button; the listener runs only when it is tapped.
        new AlertDialog.Builder(this)
                .setMessage(message)
                .setPositiveButton("确定", listener)
                .create()
                .show();
    }
}
