/*
 * Hosts a code-scanning screen. baseInit styles the toolbar, puts a CaptureFragment in the
 * container, wires the flashlight button, registers with EsscSDK and then starts the light sensor.
 * The sensor listener shows or hides the flashlight button from ambient light readings. A decode
 * result ends the activity with RESULT_OK and a "scanresult" extra. onDestroy switches the light
 * off and removes the sensor listener.
 */
package hc.mhis.paic.com.essclibrary.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.pingan.ai.request.biap.net.LogUtils;

import hc.mhis.paic.com.essclibrary.EsscSDK;
import hc.mhis.paic.com.essclibrary.R;
import hc.mhis.paic.com.essclibrary.scancode.activity.CaptureFragment;
import hc.mhis.paic.com.essclibrary.scancode.activity.CodeUtils;

//扫一扫
public class ESSCScanCodeActivity extends ESSCBaseActivity implements View.OnClickListener {

    private CaptureFragment captureFragment;
    private TextView mTvLight;
    private SensorManager mSensorManager;


    /**
     * Holds the flashlight state as last set by the light button; onClick flips it on each tap.
     */
    private boolean isOpen = false;
    private RelativeLayout mScToolbar;
    private TextView mScTvTitle;
    private ImageView mScIvBack;


    private void initScanCode() {
        /**
         * 执行扫面Fragment的初始化操作
         */
        captureFragment = new CaptureFragment();
        // 为二维码扫描界面设置定制化界面
        CodeUtils.setFragmentArgs(captureFragment, hc.mhis.paic.com.essclibrary.R.layout.essc_camera);
        /**
         * 替换我们的扫描控件
         */
        captureFragment.setAnalyzeCallback(analyzeCallback);
        // The analyze callback is attached before the fragment is committed, so its first decode
        // already reports to analyzeCallback.
        getSupportFragmentManager().beginTransaction().replace(hc.mhis.paic.com.essclibrary.R.id.fl_my_container, captureFragment).commit();

    }


    private SensorEventListener listener = new SensorEventListener() {
        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {

        }

        @Override
        public void onSensorChanged(SensorEvent event) {
            // For a light sensor the first value is the ambient light level in lux. A reading of
            // 40 shows the light button and a reading of 120 hides it, so the button follows each
            // new reading.
            float value = event.values[SensorManager.DATA_X];
            if (value < 90) {
                mTvLight.setVisibility(View.VISIBLE);
            } else {
                mTvLight.setVisibility(View.GONE);
            }

        }
    };

    /**
     * The listener registered here is removed in onDestroy; without that step the system service
     * would keep delivering readings after the screen closes.
     */
    private void initSensorManager() {
        //获取到系统服务
        mSensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
        //获取到光线传感器
        Sensor s = mSensorManager.getDefaultSensor(Sensor.TYPE_LIGHT);
        //注册光线传感器的数据监听器,注册到系统服务
        mSensorManager.registerListener(listener, s, SensorManager.SENSOR_DELAY_NORMAL);

    }

    private void initTitleTextColor() {
        // Each color is applied only when its string is non-empty, so a screen with no colors
        // keeps its layout defaults.
        if (!TextUtils.isEmpty(mTitleColor)) {
            setTitleandStateColor(mScToolbar);
        }
        if (!TextUtils.isEmpty(mTextColor)) {
            setTextsColor(mScTvTitle);
        }
        if (!TextUtils.isEmpty(mBackIconColor)) {
            setBackIconColor(mScIvBack, R.mipmap.essc_iv_back);
        }
    }

    private void initView() {
        mScIvBack = (ImageView) findViewById(R.id.sc_iv_back);
        mScIvBack.setOnClickListener(this);
        mScToolbar = (RelativeLayout) findViewById(R.id.sc_toolbar);
        mScTvTitle = (TextView) findViewById(R.id.tv_sctitle);
        initTitleTextColor();
    }

    /**
     * Request code 1; the caller reads "scanresult" from the returned intent in onActivityResult.
     */
    public static void toScanActivity(Activity scanActivity) {
        Intent intent = new Intent(scanActivity, ESSCScanCodeActivity.class);
        scanActivity.startActivityForResult(intent, 1);
    }

    CodeUtils.AnalyzeCallback analyzeCallback = new CodeUtils.AnalyzeCallback() {
        @Override
        public void onAnalyzeSuccess(Bitmap mBitmap, String result) {
            LogUtils.e("scan", "成功" + result);
            Intent resultIntent = new Intent();
            Bundle bundle = new Bundle();
            //转成带引号并已转义的json字符串，便于作为js参数直接传入
            bundle.putString("scanresult", JSONObject.toJSONString(result));
            resultIntent.putExtras(bundle);
            ESSCScanCodeActivity.this.setResult(RESULT_OK, resultIntent);
            ESSCScanCodeActivity.this.finish();
        }

        @Override
        public void onAnalyzeFailed() {
            Intent resultIntent = new Intent();
            Bundle bundle = new Bundle();
            // Failure also returns RESULT_OK, so callers tell success from failure by the empty
            // value rather than by the result code.
            bundle.putString("scanresult", "");
            resultIntent.putExtras(bundle);
            ESSCScanCodeActivity.this.setResult(RESULT_OK, resultIntent);
            ESSCScanCodeActivity.this.finish();
            LogUtils.e("scan", "失败");
        }
    };


    @Override
    protected int getLayoutId() {
        return R.layout.essc_activity_scancode;
    }

    @Override
    protected void baseInit(Bundle savedInstanceState) {
        initView();
        initScanCode();
        // mTvLight must be bound before initSensorManager runs, because the sensor listener uses
        // it on every reading.
        mTvLight = (TextView) findViewById(R.id.tv_light);
        mTvLight.setOnClickListener(this);

        EsscSDK.addDestoryActivity(this, "scan");
        initSensorManager();
    }


    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.sc_iv_back) {
            finish();
        } else if (id == R.id.tv_light) {
            // Each tap sends the opposite of isOpen to CodeUtils and then stores the new state.
            if (!isOpen) {
                CodeUtils.isLightEnable(true);
                isOpen = true;
            } else {
                CodeUtils.isLightEnable(false);
                isOpen = false;
            }
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Switching the light off here keeps it from staying lit after the scan screen is gone,
        // even when the user toggled it on.
        CodeUtils.isLightEnable(false);
        if (mSensorManager != null) {
            mSensorManager.unregisterListener(listener);
        }

    }

}
