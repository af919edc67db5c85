/*
 * Checks a server for a newer build of this app and, when one exists, downloads and hands the
 * package to the system installer. checkUpdate compares the installed version code with the
 * server's answer and shows a dialog. Accepting goes to checkInstallPermission on Android 8.0+ and
 * to update otherwise. update streams the file on a worker thread that runs its own Looper,
 * showing progress in kilobytes. The volatile downCancel flag is shared between that thread and
 * the cancel button. Outcomes go to an optional IUpdateCallback or to toasts, and several paths
 * broadcast an exit action and finish the Activity.
 */
package com.neusoft.gopayyt.base.update.helper;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.RequiresApi;
import android.text.Html;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.neusoft.gopayyt.base.http.HttpHelper;
import com.neusoft.gopayyt.base.net.NCallback;
import com.neusoft.gopayyt.base.net.NRestAdapter;
import com.neusoft.gopayyt.base.update.data.AppInfoEntity;
import com.neusoft.gopayyt.base.update.net.UpdateNetInterface;
import com.neusoft.gopayyt.base.utils.LogUtil;
import com.neusoft.gopayyt.core.helper.AppSystem;
import com.neusoft.gopayyt.function.provider.MyFileProvider;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import retrofit.client.Header;

/**
 * 检查更新
 */

public class UpdateHelper {

    /**
     * Several exit paths cast this to Activity and call finish, so callers that can reach those
     * paths must pass an Activity.
     */
    private Context context;
    private UpdateNetInterface updateNetInterface;
    /**
     * Progress dialog for the running download; the worker thread updates and dismisses it.
     */
    private MaterialDialog updateDialog;
    private MaterialDialog askDialog;

    //下载成功
    private boolean downSuccess = false;

    //下载已取消
    private volatile boolean downCancel = false;

    /**
     * When null, checkUpdate falls back to a toast for the up-to-date case, and dismissal events
     * are simply dropped.
     */
    private IUpdateCallback callBack = null;

    /**
     * Builds the remote interface against the base URL returned by HttpHelper for this context.
     */
    public UpdateHelper(Context context){
        this.context = context;
        NRestAdapter mAdapter = new NRestAdapter<>(context, HttpHelper.loadBaseHttpUrl(context),UpdateNetInterface.class);
        updateNetInterface = (UpdateNetInterface) mAdapter.create();
    }

    /**
     * 检查版本更新
     */
    public void checkUpdate(){
        // Only a package lookup failure is caught here; network errors arrive through
        // NCallback.onFailure.
        try{
            // Without a remote interface no check is possible, so the caller is told the update UI
            // is finished at once.
            if(updateNetInterface == null) {
                if(callBack != null)callBack.onDismissUpdate();
                return;
            }
            final String packName = context.getPackageName();
            // The installed version code is the baseline; the server reply is compared against it
            // inside the callback.
            final int versionCode = context.getPackageManager().getPackageInfo(packName, 0).versionCode;
            updateNetInterface.checkUpdate(packName, versionCode, new NCallback<AppInfoEntity>(context, AppInfoEntity.class){

                @Override
                public void onSuccess(int i, List<Header> list, AppInfoEntity oRet) {
                    // Only a strictly higher server code counts as new: installed 12 with server
                    // 13 shows the dialog, while server 12 reports up to date.
                    if(oRet.getVersionCode() > versionCode){
                        String negativeStr = "取消";
                        // A mandatory update replaces "cancel" with "exit app", so the user cannot
                        // keep using the old version.
                        if(oRet.isNecessary())negativeStr = "退出应用";
                        askDialog = new MaterialDialog.Builder(context)
                                .title("发现新版本")
                                .content(oRet.getComment() != null ? Html.fromHtml(oRet.getComment()) : "")
                                .positiveText("立即更新")
                                .onPositive(new MaterialDialog.SingleButtonCallback() {
                                    @Override
                                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                        dialog.dismiss();
                                        // Android 8.0+ needs the unknown-sources install
                                        // permission before the installer can be launched.
                                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                            checkInstallPermission(oRet);
                                        } else {
                                            update(oRet);
                                        }
                                    }
                                }).negativeText(negativeStr)
                                .onNegative(
                                        new MaterialDialog.SingleButtonCallback() {
                                            @Override
                                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                                // Declining a mandatory update sends the exit
                                                // broadcast and closes the Activity rather than
                                                // returning to the app.
                                                if (oRet.isNecessary()) {
                                                    dialog.dismiss();
                                                    //退出广播
                                                    Intent mIntent = new Intent();
                                                    // Every exit path in this class sends this same
                                                    // action string before finishing the Activity.
                                                    mIntent.setAction("SIMOBILE_EXIT_ACTION");
                                                    context.sendBroadcast(mIntent);
                                                    ((Activity) context).finish();
                                                } else {
                                                    dialog.dismiss();
                                                    if(callBack != null)callBack.onDismissUpdate();
                                                }
                                            }
                                        })
                                .cancelable(false)
                                .canceledOnTouchOutside(false)
                                .show();
                    }else{
                        // A registered callback takes precedence, so the toast appears only when
                        // no callback is set.
                        if(callBack != null){
                            callBack.onUptoLatest();
                        }else {
                            Toast.makeText(context, "已经是最新版本", Toast.LENGTH_LONG).show();
                        }
                    }
                }

                @Override
                public void onFailure(int i, List<Header> list, int retCode, String message, Throwable e) {
                    LogUtil.e(UpdateHelper.class.getSimpleName(), message);
                    if(callBack != null)callBack.onDismissUpdate();
                }
            });
        }catch (PackageManager.NameNotFoundException ex){
            // On this path the callback is not notified, so any waiting caller gets no dismissal
            // event.
            LogUtil.e(UpdateHelper.class.getSimpleName(), ex.getMessage());
        }

    }

    /**
     * 检查app安装权限 针对 8.0版本及以上系统适配
     */
    private void checkInstallPermission(final AppInfoEntity appInfo) {
        // canRequestPackageInstalls reports whether this app may launch package installs. If it
        // may not, no download starts and the user is sent to settings instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && !context.getPackageManager().canRequestPackageInstalls()) {
            //没有安装权限 先提示用户打开设置 添加权限
            MaterialDialog installDialog = new MaterialDialog.Builder(context)
                    .title("提示")
                    .content("安装应用需要打开未知来源权限，请先去设置中开启权限，再启动应用进行升级")
                    .positiveText("去设置")
                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                        @RequiresApi(api = Build.VERSION_CODES.O)
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                            dialog.dismiss();
                            // The app exits after opening settings, so the user must relaunch it
                            // and accept the update again once the permission is granted.
                            startInstallPermissionSettingActivity();
                        }
                    }).cancelable(false)
                    .canceledOnTouchOutside(false)
                    .show();
        } else {
            update(appInfo);
        }

    }

    /**
     * 跳转到未知来源安装权限设置界面，并退出应用
     */
    @RequiresApi(api = Build.VERSION_CODES.O)
    private void startInstallPermissionSettingActivity() {
        // Opens the system screen for unknown-source installs, then sends the exit broadcast and
        // finishes the Activity.
        Intent intent = new Intent(android.provider.Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES);
        context.startActivity(intent);

        //退出广播
        Intent mIntent = new Intent();
        mIntent.setAction("SIMOBILE_EXIT_ACTION");
        context.sendBroadcast(mIntent);
        ((Activity) context).finish();

    }

    @SuppressLint("UseValueOf")
    public void update(final AppInfoEntity oRet) {

        // Reset so a cancel from an earlier download does not stop this one at the first loop
        // check.
        downCancel = false;
        // Progress is tracked in kilobytes: a 5,242,880-byte file gives a maximum of 5120.
        updateDialog = new MaterialDialog.Builder(context)
                .title("应用更新")
                .content("正在下载")
                .progress(false, new Long(oRet.getFileSize()/1024).intValue(), false)
                .negativeText("取消")
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        // The download loop reads this volatile flag before each chunk, so it
                        // stops at the next check, and downSuccess then stays false.
                        downCancel = true;
                        dialog.dismiss();
                        if (oRet.isNecessary()) {
                            //退出广播
                            Intent mIntent = new Intent();
                            mIntent.setAction("SIMOBILE_EXIT_ACTION");
                            context.sendBroadcast(mIntent);
                            ((Activity) context).finish();
                        }
                    }
                })
                .cancelable(false)
                .canceledOnTouchOutside(false)
                .show();

        new Thread(new Runnable() {
            @Override
            public void run() {
                // The thread gets its own Looper so Toast and the Handler below can be used off
                // the main thread.
                Looper.prepare();
                File file;
                // API 24+ writes to the app's external files Downloads directory; older versions
                // use the path from AppSystem.
                if (Build.VERSION.SDK_INT >= 24) {
                    //7.0及以上下载到应用专属的下载目录
                    file = new File(context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "update.apk");
                } else {
                    file = new File(AppSystem.getAppUpdatePath(context) + "/update.apk");
                }
                // Removes any file from an earlier attempt so the new download starts from empty.
                if (file.exists()) {
                    file.delete();
                }

                try {
                    String url = oRet.getdUrl();

                    OkHttpClient okHttpClient = new OkHttpClient();
                    Request request = new Request.Builder()
                            .url(url)
                            .addHeader("Content-Type", "application/json")
                            .build();
                    Response response = okHttpClient.newCall(request).execute();
                    // A non-2xx reply closes the response and becomes an IOException, which leads
                    // to the network-failure toast.
                    if (!response.isSuccessful()) {
                        response.close();
                        throw new IOException("HTTP " + response.code());
                    }
                    InputStream is = response.body().byteStream();
                    BufferedInputStream bis = new BufferedInputStream(is);

                    OutputStream os = new FileOutputStream(file);
                    int len = -1;
                    byte[] buffer = new byte[1024];
                    long current = 0;
                    // The cancel flag is tested before read, so a cancelled download reads no
                    // further bytes.
                    while (!downCancel && (len = bis.read(buffer)) != -1) {
                        //下载中
                        current += len;
                        os.write(buffer, 0, len);
                        // Integer kilobytes: after 2,097,152 bytes the bar shows 2048 of 5120.
                        updateDialog.setProgress(new Long(current/1024).intValue());
                    }
                    os.flush();
                    os.close();
                    bis.close();
                    is.close();
                    // Reaching end of stream without a cancel marks success; a cancel mid-stream
                    // leaves a partial file and false.
                    downSuccess = !downCancel;
                } catch (FileNotFoundException ef) {
                    // FileNotFoundException is a subclass of IOException, so it must be caught
                    // first to get its own message.
                    Toast.makeText(context, "已经是最新版本", Toast.LENGTH_SHORT).show();
                } catch (IOException e) {
                    Toast.makeText(context, "更新失败，请检查您的网络连接", Toast.LENGTH_SHORT).show();
                } finally {
                    // The dialog is dismissed on every outcome, including success and every caught
                    // exception.
                    if (updateDialog.isShowing()) updateDialog.dismiss();
                }

                if (downSuccess) {
                    // The installer intent starts with a file URI, and FLAG_ACTIVITY_NEW_TASK is
                    // added because it is started from a background thread.
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.addCategory(Intent.CATEGORY_DEFAULT);
                    intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    // On API 24+ the file URI is swapped for a content URI from the FileProvider,
                    // with a read grant for the installer.
                    if (Build.VERSION.SDK_INT >= 24) {
                        Uri contentUri = MyFileProvider.getUriForFile(context, "com.neusoft.gopayyt.GopayFileProvider", file);
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        intent.setDataAndType(contentUri, "application/vnd.android.package-archive");
                    } else {
                        intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
                    }
                    context.startActivity(intent);
                    // The process is killed right after the installer is launched.
                    android.os.Process.killProcess(android.os.Process.myPid());
                }

                if (downSuccess) {
                    // 退出广播
                    Intent mIntent = new Intent();
                    mIntent.setAction("SIMOBILE_EXIT_ACTION");
                    context.sendBroadcast(mIntent);
                    ((Activity) context).finish();
                } else if (!downCancel) {
                    Toast.makeText(context, "更新失败，请重试", Toast.LENGTH_SHORT).show();
                }
                // Quits once a toast shown above has had its time, so the thread ends.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Looper.myLooper().quit();
                    }
                }, 4000);
                // Blocks this thread processing messages until the delayed quit runs.
                Looper.loop();
            }

        }).start();
    }

    /**
     * Set this before calling checkUpdate so the early return and the network callbacks can see
     * it.
     */
    public void setCallback(IUpdateCallback call){
        this.callBack = call;
    }

    /**
     * 关闭更新界面的接口
     */
    public interface IUpdateCallback{
        /**
         * Called when the update flow ends without installing: a declined optional update, a
         * failed check, or no remote interface.
         */
        public void onDismissUpdate();
        /**
         * Called when the server's version code is not higher than the installed one.
         */
        public void onUptoLatest();
    }
}
