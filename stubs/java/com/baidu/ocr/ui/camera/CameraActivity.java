// Stand-in for the Baidu OCR SDK (com.baidu.ocr), which no registry serves: a plain device stand-in (no recognition engine).
package com.baidu.ocr.ui.camera;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Toast;

/** The ID-card camera screen: without the vendor camera UI it tells the user and closes unanswered. */
public class CameraActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Toast.makeText(this, "本设备不支持身份证识别", Toast.LENGTH_SHORT).show();
        setResult(RESULT_CANCELED);
        finish();
    }
}
