/*
 * Handles a page's file inputs by letting the user pick a photo. Both chooser callbacks store the
 * page's ValueCallback on the TenWebView and show a two-item dialog, which starts either the
 * camera or the gallery under its request code. The callback waits there until the activity result
 * is passed back through the web view, or until cancelChoose answers it with null. The dialog and
 * startActivityForResult need an Activity context; with any other context, the choice is cancelled
 * at once.
 */
package com.neusoft.si.j2clib.webview.base;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;

import com.neusoft.si.j2clib.webview.views.TenWebView;
import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebView;

import java.io.File;

/**
 * 处理页面中的 input type=file：相册选取（61）或拍照（62），结果由TenView.tenOnActivityResult交回页面
 */
public class J2CWebChromeClient extends WebChromeClient {
    public static final int REQUEST_ALBUM = 61;
    public static final int REQUEST_CAMERA = 62;
    /**
     * A fixed name in the app's internal files directory, so each camera shot overwrites the
     * previous one; it is public and static so that other code can find the same file.
     */
    public static String cameraPhotoFileName = "J2CSDK_J2CWebChromeClient_camera_temp.jpg";

    private Context context;
    private TenWebView tenWebView;

    public J2CWebChromeClient(Context context, TenWebView tenWebView) {
        this.context = context;
        this.tenWebView = tenWebView;
    }

    @Override
    public void openFileChooser(ValueCallback<Uri> valueCallback, String acceptType, String capture) {
        // The older single-file callback; only this field is set, and the array field is left
        // unchanged.
        tenWebView.mUploadMessage = valueCallback;
        choosePicture();
    }

    @Override
    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> valueCallback, FileChooserParams fileChooserParams) {
        tenWebView.mUploadMessages = valueCallback;
        choosePicture();
        // Returning true tells the web view that this client has taken over the chooser and will
        // answer the callback.
        return true;
    }

    private void choosePicture() {
        if (!(context instanceof Activity)) {
            cancelChoose();
            return;
        }
        new AlertDialog.Builder(context)
                .setItems(new String[]{"拍照", "从相册选择"}, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (which == 0) {
                            openCamera();
                        } else {
                            openAlbum();
                        }
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        // A back press or a touch outside cancels the dialog, and the pending
                        // callback then receives null.
                        cancelChoose();
                    }
                })
                .show();
    }

    private void openAlbum() {
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intent.setType("image/*");
        ((Activity) context).startActivityForResult(intent, REQUEST_ALBUM);
    }

    private void openCamera() {
        File cameraFile = new File(context.getApplicationContext().getFilesDir(), cameraPhotoFileName);
        // The authority is the package name plus a fixed suffix, and it must match a FileProvider
        // declared in the manifest, or getUriForFile throws IllegalArgumentException.
        Uri uri = FileProvider.getUriForFile(context, context.getApplicationContext().getPackageName() + ".my.package.name.provider", cameraFile);
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        // These grants let the camera app write the photo to this content uri.
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        ((Activity) context).startActivityForResult(intent, REQUEST_CAMERA);
    }

    private void cancelChoose() {
        // Both fields are answered with null and cleared, so the next chooser starts without an
        // old callback.
        if (tenWebView.mUploadMessage != null) {
            tenWebView.mUploadMessage.onReceiveValue(null);
            tenWebView.mUploadMessage = null;
        }
        if (tenWebView.mUploadMessages != null) {
            tenWebView.mUploadMessages.onReceiveValue(null);
            tenWebView.mUploadMessages = null;
        }
    }
}
