/*
 * Lets the user pan and pinch-zoom a picked image behind a fixed square frame, cuts out the part
 * under the frame, saves it as a 300×300 JPEG in a cache directory and uploads it. initData reads
 * the picture from the starting intent's data URI and, after layout, fits it so it fills the
 * frame. The touch handlers then edit one shared Matrix, and keepFrameCovered pulls the image back
 * after each change. The action bar's right button starts clipAndUpload. When the server returns a
 * non-empty ID, the activity finishes with RESULT_OK, the file URI as data and the ID in the "id"
 * extra.
 */
package com.neusoft.gopayyt.account;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import com.fasterxml.jackson.core.type.TypeReference;
import com.neusoft.gopayyt.R;
import com.neusoft.gopayyt.base.http.HttpHelper;
import com.neusoft.gopayyt.base.net.NCallback;
import com.neusoft.gopayyt.base.net.NRestAdapter;
import com.neusoft.gopayyt.base.ui.DrugLoadingDialog;
import com.neusoft.gopayyt.base.utils.LogUtil;
import com.neusoft.gopayyt.base.utils.StrUtil;
import com.neusoft.gopayyt.core.net.cookie.PersistentCookieStore;
import com.neusoft.gopayyt.core.ui.activity.SiActivity;
import com.neusoft.gopayyt.function.actionbar.SiActionBar;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import retrofit.client.Header;
import retrofit.mime.TypedFile;

/**
 * 裁剪头像：移动、缩放所选照片，取方框内部分上传为头像，
 * 返回上传得到的头像ID（"id"）和裁剪后图片的地址（data）
 */
public class ClipPhotoActivity extends SiActivity {

    // 裁剪输出边长
    private static final int CLIP_SIZE = 300;

    // 图片最大边长（解码时压缩）
    private static final int MAX_SIDE = 1024;

    private ImageView imageViewClip;

    private View viewClipFrame;

    private DrugLoadingDialog loadingDialog;

    private Bitmap bitmap;

    /**
     * Maps bitmap pixels to view coordinates. layoutFrame, the gesture handlers and
     * keepFrameCovered change it in place, and clipAndUpload reads it.
     */
    private final Matrix matrix = new Matrix();

    // 裁剪框（视图坐标）
    private final RectF frameRect = new RectF();

    private ScaleGestureDetector scaleDetector;

    /**
     * Last position of the dragging finger, in view coordinates. Each MOVE translates by the
     * difference from it and then updates it.
     */
    private float lastX;

    private float lastY;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_clip_photo);
        initView();
        initData();
        initEvent();
    }

    @Override
    protected void initView() {
        imageViewClip = (ImageView) findViewById(R.id.imageViewClip);
        viewClipFrame = findViewById(R.id.viewClipFrame);
        loadingDialog = DrugLoadingDialog.createProgrssDialog(this);
    }

    @Override
    protected void initData() {
        SiActionBar.getTitleBackButtonActionBar(getSupportActionBar(), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_CANCELED);
                finish();
            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clipAndUpload();
            }
        }, getString(R.string.scr1_clip_done), getString(R.string.scr1_clip_title));

        // A missing intent or data URI is handled like an image that cannot be decoded: a toast,
        // RESULT_CANCELED and finish.
        Uri uri = getIntent() == null ? null : getIntent().getData();
        bitmap = uri == null ? null : decodeBitmap(uri);
        if (bitmap == null) {
            Toast.makeText(this, getString(R.string.scr1_clip_load_err), Toast.LENGTH_LONG).show();
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        imageViewClip.setImageBitmap(bitmap);
        imageViewClip.setScaleType(ImageView.ScaleType.MATRIX);
        // 布局完成后确定裁剪框并让图片铺满裁剪框
        imageViewClip.post(new Runnable() {
            @Override
            public void run() {
                layoutFrame();
            }
        });
    }

    @Override
    protected void initEvent() {
        scaleDetector = new ScaleGestureDetector(this, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // Scaling about the gesture focus keeps the point under the fingers still.
                // keepFrameCovered then undoes any zoom-out that would leave part of the frame
                // empty.
                matrix.postScale(detector.getScaleFactor(), detector.getScaleFactor(),
                        detector.getFocusX(), detector.getFocusY());
                keepFrameCovered();
                return true;
            }
        });

        imageViewClip.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Every event goes to the scale detector first, so pinch and drag share one
                // listener. Returning true keeps the view receiving the rest of the gesture.
                scaleDetector.onTouchEvent(event);
                switch (event.getActionMasked()) {
                    case MotionEvent.ACTION_DOWN:
                        lastX = event.getX();
                        lastY = event.getY();
                        break;
                    case MotionEvent.ACTION_MOVE:
                        // Panning is skipped during a pinch and when more than one finger is down,
                        // so a pinch does not also drag. The last position is still updated, so
                        // the next drag starts without a jump.
                        if (!scaleDetector.isInProgress() && event.getPointerCount() == 1) {
                            matrix.postTranslate(event.getX() - lastX, event.getY() - lastY);
                            keepFrameCovered();
                        }
                        lastX = event.getX();
                        lastY = event.getY();
                        break;
                    case MotionEvent.ACTION_POINTER_UP:
                        // 抬起一指后以剩余手指为拖动起点
                        int index = event.getActionIndex() == 0 ? 1 : 0;
                        lastX = event.getX(index);
                        lastY = event.getY(index);
                        break;
                    default:
                        break;
                }
                return true;
            }
        });
    }

    /**
     * 解码所选图片，长边不超过 MAX_SIDE
     */
    private Bitmap decodeBitmap(Uri uri) {
        InputStream in = null;
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // The first pass reads only the dimensions. The stream is closed and reopened because
            // that decode has consumed it.
            options.inJustDecodeBounds = true;
            in = getContentResolver().openInputStream(uri);
            BitmapFactory.decodeStream(in, null, options);
            in.close();
            int sample = 1;
            // sample doubles until the long side divided by it is at most 1024. Example: for a
            // 4000×3000 image, 4000, 2000 and 1000 are tried in turn, so sample ends at 4 and the
            // decoded image is about 1000×750.
            while (Math.max(options.outWidth, options.outHeight) / sample > MAX_SIDE) {
                sample *= 2;
            }
            options = new BitmapFactory.Options();
            options.inSampleSize = sample;
            in = getContentResolver().openInputStream(uri);
            return BitmapFactory.decodeStream(in, null, options);
        } catch (IOException | RuntimeException e) {
            LogUtil.e(ClipPhotoActivity.class, e.getMessage());
            return null;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    /**
     * 裁剪框为居中的正方形
     */
    private void layoutFrame() {
        int w = imageViewClip.getWidth();
        int h = imageViewClip.getHeight();
        // The frame leaves a 30 dp margin on each side of the shorter view dimension, and max(1,
        // …) keeps its side positive on tiny views. Example: a 1080×1600 view at density 3 gives a
        // margin of 90 and a side of 900, with the frame's top-left at (90, 350).
        int margin = (int) (30 * getResources().getDisplayMetrics().density);
        int side = Math.max(1, Math.min(w, h) - 2 * margin);
        float left = (w - side) / 2f;
        float top = (h - side) / 2f;
        frameRect.set(left, top, left + side, top + side);

        // The cast requires the frame view's parent to be a FrameLayout. The overlay uses the same
        // offsets as frameRect, truncated to whole pixels.
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) viewClipFrame.getLayoutParams();
        lp.width = side;
        lp.height = side;
        lp.leftMargin = (int) left;
        lp.topMargin = (int) top;
        viewClipFrame.setLayoutParams(lp);

        // Taking the larger ratio gives a center-crop: the shorter bitmap side fits the frame
        // exactly and the longer side overflows it. Example: a 1000×750 bitmap with a side of 900
        // gives max(0.9, 1.2) = 1.2, so the image is 1200×900 and centered on the frame.
        float scale = Math.max(side / (float) bitmap.getWidth(), side / (float) bitmap.getHeight());
        matrix.reset();
        matrix.postScale(scale, scale);
        matrix.postTranslate(frameRect.centerX() - bitmap.getWidth() * scale / 2f,
                frameRect.centerY() - bitmap.getHeight() * scale / 2f);
        imageViewClip.setImageMatrix(matrix);
    }

    /**
     * 图片始终盖满裁剪框
     */
    private void keepFrameCovered() {
        // Maps the bitmap bounds through the current matrix to get the image's rectangle in view
        // coordinates.
        RectF img = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
        matrix.mapRect(img);
        // If the image has been zoomed below the frame size, it is scaled back up about the frame
        // center by the factor the short dimension needs. The rectangle is then remapped, because
        // it no longer matches the matrix.
        if (img.width() < frameRect.width() || img.height() < frameRect.height()) {
            float scale = Math.max(frameRect.width() / img.width(), frameRect.height() / img.height());
            matrix.postScale(scale, scale, frameRect.centerX(), frameRect.centerY());
            img.set(0, 0, bitmap.getWidth(), bitmap.getHeight());
            matrix.mapRect(img);
        }
        float dx = 0;
        float dy = 0;
        // After that, the image is shifted so the frame shows no background. A left edge inside
        // the frame moves left to meet it; otherwise a right edge short of the frame moves right.
        // The vertical axis is handled the same way. Because the image is now at least
        // frame-sized, only one side per axis can fall short.
        if (img.left > frameRect.left) {
            dx = frameRect.left - img.left;
        } else if (img.right < frameRect.right) {
            dx = frameRect.right - img.right;
        }
        if (img.top > frameRect.top) {
            dy = frameRect.top - img.top;
        } else if (img.bottom < frameRect.bottom) {
            dy = frameRect.bottom - img.bottom;
        }
        matrix.postTranslate(dx, dy);
        imageViewClip.setImageMatrix(matrix);
    }

    /**
     * 取裁剪框内图片并上传
     */
    private void clipAndUpload() {
        if (bitmap == null || frameRect.isEmpty()) {
            return;
        }
        Matrix inverse = new Matrix();
        // The inverse matrix maps the frame from view coordinates back into bitmap pixels.
        matrix.invert(inverse);
        RectF src = new RectF(frameRect);
        inverse.mapRect(src);
        // Truncating and clamping keep the rectangle inside the bitmap, as createBitmap requires.
        // Example: a mapped frame of (250.6, 10.2, 1000.6, 760.2) on a 1000×750 bitmap gives x
        // 250, y 10, width min(750, 750) = 750 and height min(740, 750) = 740.
        int x = Math.max(0, (int) src.left);
        int y = Math.max(0, (int) src.top);
        int width = Math.min(bitmap.getWidth() - x, (int) src.width());
        int height = Math.min(bitmap.getHeight() - y, (int) src.height());
        if (width <= 0 || height <= 0) {
            return;
        }
        Bitmap clipped = Bitmap.createBitmap(bitmap, x, y, width, height);
        // The cut is scaled to 300×300 whatever its aspect ratio. It is square except where
        // truncation or clamping trimmed it.
        Bitmap avatar = Bitmap.createScaledBitmap(clipped, CLIP_SIZE, CLIP_SIZE, true);

        // Falls back to the internal cache when the external cache directory is unavailable. The
        // fixed file name means each clip overwrites the previous one.
        File dir = getExternalCacheDir() != null ? getExternalCacheDir() : getCacheDir();
        final File file = new File(dir, "avatar_clip.jpg");
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            avatar.compress(Bitmap.CompressFormat.JPEG, 90, out);
            out.flush();
        } catch (IOException e) {
            LogUtil.e(ClipPhotoActivity.class, e.getMessage());
            Toast.makeText(this, getString(R.string.scr1_clip_save_err), Toast.LENGTH_LONG).show();
            return;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException ignored) {
                }
            }
        }
        // The upload starts only after the output stream has been closed, so the file is complete.
        uploadPhoto(file);
    }

    /**
     * 上传头像
     */
    private void uploadPhoto(final File file) {
        PersistentCookieStore cookieStore = new PersistentCookieStore(this);
        AccountManagementActivity.FetchUnify service = new NRestAdapter<AccountManagementActivity.FetchUnify>(this,
                HttpHelper.loadBaseHttpUrl(this), AccountManagementActivity.FetchUnify.class)
                .setCookie(cookieStore).create();
        if (service == null) {
            return;
        }
        if (loadingDialog != null && !loadingDialog.isShow()) {
            loadingDialog.showLoading(null);
        }
        // The reply body is parsed as a String and used as the new photo ID.
        service.uploadUserPhoto(new TypedFile("image/jpg", file), new NCallback<String>(this, new TypeReference<String>() {
        }) {
            @Override
            public void onSuccess(int statusCode, List<Header> headers, String id) {
                if (loadingDialog != null && loadingDialog.isShow()) {
                    loadingDialog.hideLoading();
                }
                // An empty ID counts as a failure. The activity stays open so the user can try
                // again.
                if (StrUtil.isEmpty(id)) {
                    Toast.makeText(ClipPhotoActivity.this, getString(R.string.scr1_clip_upload_err), Toast.LENGTH_LONG).show();
                    return;
                }
                Intent intent = new Intent();
                intent.setData(Uri.fromFile(file));
                intent.putExtra("id", id);
                setResult(RESULT_OK, intent);
                finish();
            }

            @Override
            public void onFailure(int statusCode, List<Header> headers, int errorCode, String msg, Throwable t) {
                if (loadingDialog != null && loadingDialog.isShow()) {
                    loadingDialog.hideLoading();
                }
                // The server message is shown only for error codes from -9 to 9 with non-empty
                // text. All other failures are only logged.
                if (errorCode > -10 && errorCode < 10 && StrUtil.isNotEmpty(msg)) {
                    Toast.makeText(ClipPhotoActivity.this, msg, Toast.LENGTH_LONG).show();
                }
                LogUtil.e(ClipPhotoActivity.class, msg);
            }
        });
    }
}
