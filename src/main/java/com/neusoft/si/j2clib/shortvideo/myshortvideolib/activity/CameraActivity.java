/*
 * Records a short video with the system camera app into a new file in the app's files directory
 * and returns the file's path. The caller starts it through lanuchForVideo with request code 114.
 * onCreate launches the camera intent only once; the file path and launch time are saved with the
 * instance state so a recreated activity can still judge the result. onActivityResult checks the
 * file and the elapsed time, then finishes with either the path or RESULT_CANCELED.
 */
package com.neusoft.si.j2clib.shortvideo.myshortvideolib.activity;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.widget.Toast;

import java.io.File;

/**
 * 录制短视频：由系统相机录制到应用文件目录，返回 extra "result" = 视频文件路径
 */
public class CameraActivity extends Activity {
    /**
     * The request code under which the caller receives this activity's result.
     */
    public static final int REQUEST_CODE_VIDEO = 114;
    private static final int REQUEST_CAPTURE = 1;
    private static final String EXTRA_DEFAULT_ORIENTATION = "defaultOrientation";
    private static final String EXTRA_MAX_TIME = "maxTime";
    private static final String EXTRA_MIN_TIME = "minTime";
    private static final String STATE_VIDEO_PATH = "videoPath";
    private static final String STATE_START_TIME = "startTime";

    private File videoFile;
    private long startTime;

    /**
     * 打开录像界面，结果以请求码114返回
     *
     * @param defaultOrientation 默认方向（0竖屏，1横屏）
     * @param maxTime            最长录制时间（秒）
     * @param minTime            最短录制时间（秒）
     */
    public static void lanuchForVideo(Context context, boolean isVideo, int defaultOrientation, int maxTime, boolean isShowAlbum, int minTime) {
        // context must be an Activity, because the cast below uses it to start this screen for a
        // result.
        Intent intent = new Intent(context, CameraActivity.class);
        intent.putExtra(EXTRA_DEFAULT_ORIENTATION, defaultOrientation);
        intent.putExtra(EXTRA_MAX_TIME, maxTime);
        intent.putExtra(EXTRA_MIN_TIME, minTime);
        ((Activity) context).startActivityForResult(intent, REQUEST_CODE_VIDEO);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A value of 1 forces landscape; any other value, including a missing extra, keeps the
        // default orientation.
        if (getIntent().getIntExtra(EXTRA_DEFAULT_ORIENTATION, 0) == 1) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
        videoFile = new File(getFilesDir(), "J2CSDK_shortvideo_" + System.currentTimeMillis() + ".mp4");
        // After recreation the camera has already been launched. The saved path and time replace
        // the fresh ones, and the camera is not started a second time.
        if (savedInstanceState != null) {
            videoFile = new File(savedInstanceState.getString(STATE_VIDEO_PATH));
            startTime = savedInstanceState.getLong(STATE_START_TIME);
            return;
        }
        // getUriForFile needs a FileProvider with this authority whose paths cover the files
        // directory; otherwise it throws.
        Uri uri = FileProvider.getUriForFile(this, getApplicationContext().getPackageName() + ".my.package.name.provider", videoFile);
        Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        // The limit is in seconds, and it is 15 when the caller gave none.
        intent.putExtra(MediaStore.EXTRA_DURATION_LIMIT, getIntent().getIntExtra(EXTRA_MAX_TIME, 15));
        // These grants let the camera app write the video through the content URI.
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            // Taken just before launch, so the later check measures time spent in the camera app,
            // not the length of the video.
            startTime = System.currentTimeMillis();
            startActivityForResult(intent, REQUEST_CAPTURE);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(this, "没有可用的相机", Toast.LENGTH_SHORT).show();
            setResult(RESULT_CANCELED);
            finish();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(STATE_VIDEO_PATH, videoFile.getAbsolutePath());
        outState.putLong(STATE_START_TIME, startTime);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQUEST_CAPTURE) {
            return;
        }
        int minTime = getIntent().getIntExtra(EXTRA_MIN_TIME, 1);
        // A canceled capture, or a file that is missing or empty, gives RESULT_CANCELED with no
        // path.
        if (resultCode == RESULT_OK && videoFile.exists() && videoFile.length() > 0) {
            // With minTime 3, a result that arrives within 3000 ms of launch is too short: the
            // file is deleted and the caller gets RESULT_CANCELED.
            if (System.currentTimeMillis() - startTime < minTime * 1000L) {
                Toast.makeText(this, "录制时间过短", Toast.LENGTH_SHORT).show();
                videoFile.delete();
                setResult(RESULT_CANCELED);
            } else {
                Intent result = new Intent();
                result.putExtra("result", videoFile.getAbsolutePath());
                setResult(RESULT_OK, result);
            }
        } else {
            setResult(RESULT_CANCELED);
        }
        finish();
    }
}
