/*
 * Shows one network image full screen with pinch zoom under a title taken from the launching
 * intent, and a long press offers to save the shown picture as a JPEG into the app cache
 * directory. onCreate runs initView, initData and initEvent in that order. photoView must be found
 * before initData loads into it. getIntentData must fill title and url before the action bar and
 * the image loader read them. The bottom save sheet is built on the first long press and reused,
 * and its save button takes whatever drawable photoView holds at that moment.
 */
package com.neusoft.gopayyt.base.ui;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.bm.library.Info;
import com.bm.library.PhotoView;
import com.neusoft.gopayyt.R;
import com.neusoft.gopayyt.base.utils.LogUtil;
import com.neusoft.gopayyt.base.utils.StrUtil;
import com.neusoft.gopayyt.core.helper.AppSystem;
import com.neusoft.gopayyt.core.ui.activity.SiActivity;
import com.neusoft.gopayyt.function.actionbar.SiActionBar;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class PhotoViewActivity extends SiActivity {

    /**
     * Intent extra keys: a caller puts the title and the image address under these before starting
     * this activity.
     */
    public static final String PHOTO_VIEW_TITLE = "PhotoViewTitle";
    public static final String PHOTO_VIEW_URL = "PhotoViewUrl";

    /**
     * Save/cancel bottom sheet, created on the first long press and kept so later presses reuse
     * it.
     */
    private Dialog dialog;
    //图片下载引擎属性
    private DisplayImageOptions options = new DisplayImageOptions.Builder()
            .showImageOnLoading(R.drawable.drug_image_default)
            .showImageForEmptyUri(R.drawable.drug_image_error)
            .showImageOnFail(R.drawable.drug_image_error)
            .cacheInMemory(false)
            .cacheOnDisk(true)
            .considerExifParams(true)
            .build();
    private PhotoView photoView;
    private String title;
    private String url;
    private Info info;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_view);
        initView();
        initData();
        initEvent();
    }

    @Override
    protected void initView() {
        photoView = (PhotoView) findViewById(R.id.photoView);
    }

    @Override
    protected void initData() {
        // Must come first, because the action bar title and the image loader both use the fields
        // it fills.
        getIntentData();
        // The back arrow goes through onBackPressed, so it behaves the same as the hardware back
        // key.
        SiActionBar.getTitleAndBackActionBar(getSupportActionBar(), new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        }, title);

        // 启用图片缩放功能
        photoView.enable();
        //加载网络图片
        ImageLoader.getInstance().displayImage(url, photoView, options);

        photoView.getInfo(); // 图片的所有信息
    }

    @Override
    protected void initEvent() {
        // Returning true consumes the long press, so no other long-click handling runs after the
        // sheet opens.
        photoView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                showSaveDialog();
                return true;
            }
        });
    }

    /**
     * Without an intent, title and url both stay null. An empty title is replaced by a fixed
     * default caption, and an empty url asks the activity to finish.
     */
    private void getIntentData() {
        Intent intent = getIntent();
        if (intent == null) {
            return;
        }
        title = intent.getStringExtra(PHOTO_VIEW_TITLE);
        url = intent.getStringExtra(PHOTO_VIEW_URL);
        if (StrUtil.isEmpty(title)) {
            title = "图片预览";
        }
        if (StrUtil.isEmpty(url)) {
            finish();
        }
    }

    private void showSaveDialog() {
        // The sheet's window and listeners are set up only once; later calls skip straight to
        // show().
        if (dialog == null) {
            dialog = new Dialog(this, R.style.bottomup_dialog);
            dialog.setCanceledOnTouchOutside(true);
            Window win = dialog.getWindow();
            // A fresh LayoutParams replaces the window attributes, giving a full-width,
            // content-height sheet anchored to the bottom edge.
            WindowManager.LayoutParams params = new WindowManager.LayoutParams();
            params.width = WindowManager.LayoutParams.MATCH_PARENT;
            params.height = WindowManager.LayoutParams.WRAP_CONTENT;
            params.gravity = Gravity.BOTTOM;
            win.setAttributes(params);
            dialog.setContentView(R.layout.view_bottomup_dialog_save_photo);

            dialog.findViewById(R.id.buttonMenuSave).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The sheet is dismissed before the save runs, so it is already gone when the
                    // success toast appears.
                    if (dialog != null && dialog.isShowing()) dialog.dismiss();
                    // The cast expects photoView to hold a BitmapDrawable, as set by the image
                    // loader; the bitmap is saved at its decoded size, not at its original
                    // download size.
                    saveImage(((BitmapDrawable) photoView.getDrawable()).getBitmap());
                }
            });

            dialog.findViewById(R.id.buttonMenuCancel).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (dialog != null && dialog.isShowing()) dialog.dismiss();
                }
            });
        }
        dialog.show();
    }

    /**
     * Writes the bitmap to the app cache directory, under a name taken from the tail of url, and
     * reports success with a toast.
     */
    private void saveImage(Bitmap bitmap) {
        FileOutputStream fos;
        // The file name is whatever follows the last '=' or '/', whichever comes later, so no
        // slash ends up in the name.
        String fileName = url.substring(Math.max(url.lastIndexOf("="), url.lastIndexOf("/")) + 1);
        // Example: for "a/b/pic.jpg" the last '/' is at 3 and there is no '=', so the name is
        // "pic.jpg"; for "a/get?id=7" the '=' comes later, so the name is "7".
        File file = new File(AppSystem.getAppCachePath(this) + "/" + fileName);
        try {
            // createNewFile returns false if the file already exists; the stream below then
            // overwrites that file.
            file.createNewFile();
            fos = new FileOutputStream(file);
            // Always JPEG at quality 100, whatever extension the derived file name carries.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            fos.flush();
            fos.close();
            // Reached only when no IOException was thrown; a failure is only logged and the user
            // sees no message.
            Toast.makeText(this, getString(R.string.save_success), Toast.LENGTH_LONG).show();
        } catch (IOException e) {
            LogUtil.e(PhotoViewActivity.class, e.getMessage());
        }
    }

}
