/*
 * Runs one runtime permission request for a fixed list. start finds the permissions not yet
 * granted and hands those that need explanation to the rationale; execute sends the missing ones
 * through PermissionActivity. onRequestCallback then rechecks every permission, so the outcome
 * comes from the system state rather than from the dialog's answer. The rationale receives this
 * object as its RequestExecutor and must call execute to continue or cancel to report denial.
 */
package com.neusoft.ncp.j2c.android.permission.runtime;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.content.ContextCompat;

import com.neusoft.ncp.j2c.android.permission.Action;
import com.neusoft.ncp.j2c.android.permission.Rationale;
import com.neusoft.ncp.j2c.android.permission.RequestExecutor;
import com.neusoft.ncp.j2c.android.permission.source.Source;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 一次运行时权限申请：已全部授权时直接回调onGranted；否则（必要时先说明原因）向用户申请，
 * 全部授权回调onGranted，否则以被拒绝的权限回调onDenied
 */
public class PermissionRequest implements RequestExecutor, PermissionActivity.RequestListener {
    private final Source mSource;
    private final String[] mPermissions;
    /**
     * The default rationale continues immediately, so without a custom one no explanation is
     * shown.
     */
    private Rationale<List<String>> mRationale = new Rationale<List<String>>() {
        @Override
        public void showRationale(Context context, List<String> data, RequestExecutor executor) {
            executor.execute();
        }
    };
    private Action<List<String>> mGranted;
    private Action<List<String>> mDenied;

    public PermissionRequest(Source source, String[] permissions) {
        this.mSource = source;
        this.mPermissions = permissions;
    }

    public PermissionRequest rationale(Rationale<List<String>> rationale) {
        this.mRationale = rationale;
        return this;
    }

    public PermissionRequest onGranted(Action<List<String>> granted) {
        this.mGranted = granted;
        return this;
    }

    public PermissionRequest onDenied(Action<List<String>> denied) {
        this.mDenied = denied;
        return this;
    }

    public void start() {
        List<String> denied = getDeniedPermissions();
        if (denied.isEmpty()) {
            callbackSucceed();
            return;
        }
        // Before Android 6.0 permissions cannot be requested at run time, so missing ones are
        // reported as denied straight away.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            callbackFailed(denied);
            return;
        }
        List<String> rationaleList = new ArrayList<String>();
        for (String permission : denied) {
            // Only permissions the source flags as needing an explanation go to the rationale; if
            // none are flagged, the dialog is requested directly.
            if (mSource.isShowRationalePermission(permission)) {
                rationaleList.add(permission);
            }
        }
        if (!rationaleList.isEmpty()) {
            mRationale.showRationale(mSource.getContext(), rationaleList, this);
        } else {
            execute();
        }
    }

    @Override
    public void execute() {
        // The denied set is recomputed because the state may have changed while a rationale was
        // shown. Example: with CAMERA granted and STORAGE not, only STORAGE is sent to the dialog.
        List<String> denied = getDeniedPermissions();
        PermissionActivity.requestPermission(mSource.getContext(), denied.toArray(new String[denied.size()]), this);
    }

    @Override
    public void cancel() {
        callbackFailed(getDeniedPermissions());
    }

    @Override
    public void onRequestCallback() {
        // Continuing the example, if the user grants STORAGE the list comes back empty, and
        // onGranted receives both CAMERA and STORAGE.
        List<String> denied = getDeniedPermissions();
        if (denied.isEmpty()) {
            callbackSucceed();
        } else {
            callbackFailed(denied);
        }
    }

    private List<String> getDeniedPermissions() {
        List<String> denied = new ArrayList<String>();
        for (String permission : mPermissions) {
            if (ContextCompat.checkSelfPermission(mSource.getContext(), permission) != PackageManager.PERMISSION_GRANTED) {
                denied.add(permission);
            }
        }
        return denied;
    }

    private void callbackSucceed() {
        if (mGranted != null) {
            // The full requested list is passed, not only the permissions granted in this round.
            mGranted.onAction(Arrays.asList(mPermissions));
        }
    }

    private void callbackFailed(List<String> denied) {
        // An unset callback is simply skipped, so the outcome is silently dropped.
        if (mDenied != null) {
            mDenied.onAction(denied);
        }
    }
}
