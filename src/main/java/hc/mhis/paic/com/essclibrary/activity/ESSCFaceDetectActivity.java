/*
 * Runs a liveness face check and reports the outcome through a listener held in a static field
 * that toNextActivity sets. After setup, onResume starts the front camera and either shows a guide
 * dialog on first use or starts detection with a 20-second countdown. Preview frames go to the
 * detector, whose callbacks update the tip text, store motion frames in EsscSDK and restart the
 * countdown. When detection completes with code 1022, a bitmap built from the stored frame is sent
 * by MsgThread through Biap.checkPhoto off the main thread. MsgHandler turns the parsed reply into
 * a result code, reports it, then finishes. A timeout or failed detection opens TimeOutDialog,
 * which lets the user exit with code "004" or retry.
 */
package hc.mhis.paic.com.essclibrary.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.pingan.ai.cameraview.impl.PreviewCallback;
import com.pingan.ai.cameraview.surfaceview.CameraSurfaceView;
import com.pingan.ai.face.config.LiveFaceConfig;
import com.pingan.ai.face.entity.PaFaceDetectFrame;
import com.pingan.ai.face.manager.PaFaceDetectorManager;
import com.pingan.ai.face.manager.impl.OnPaFaceDetectorListener;
import com.pingan.ai.request.biap.Biap;
import com.pingan.ai.request.biap.bean.CheckPhotoBean;
import com.pingan.ai.request.biap.bean.CheckPhotoReultBean;
import com.pingan.ai.request.biap.net.LogUtils;

import hc.mhis.paic.com.essclibrary.EsscSDK;
import hc.mhis.paic.com.essclibrary.R;
import hc.mhis.paic.com.essclibrary.common.Tips;
import hc.mhis.paic.com.essclibrary.dialog.TimeOutDialog;
import hc.mhis.paic.com.essclibrary.dialog.TipDialog;
import hc.mhis.paic.com.essclibrary.listener.PingAnFaceLitener;
import hc.mhis.paic.com.essclibrary.utils.BitmapUtil;
import hc.mhis.paic.com.essclibrary.utils.SpUtil;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;

public class ESSCFaceDetectActivity extends ESSCBaseActivity implements View.OnClickListener, PreviewCallback {
    /**
     * Counts every preview frame and is never reset; it gates the first 15 frames and serves as
     * the frame index passed to the detector.
     */
    private int previewCount = 0;
    private ImageView ivFaceBg;
    private PaFaceDetectorManager detector;
    private TextView tvTime;
    private RelativeLayout rlTitle;
    private CameraSurfaceView cameraSurfaceView;
    private CheckPhotoBean bean;
    private TextView tvBlinkTime;
    private ProgressBar progressBar;
    private TextView sdkVersion;
    /**
     * Used as the TimeOutDialog type for a timeout, and also as the request code in
     * toNextActivity; a failed completion uses type 1 instead.
     */
    private static final int FACE_DETECT_TIME_OUT = 0;
    /**
     * Sent to onDetectMotion in place of 1019; no branch there matches -4, so only the tip text
     * for -4 is shown.
     */
    private static final int FACE_DETECT_EYE_COVERED = -4;
    /**
     * Static, so the static nested MsgThread and MsgHandler can reach it; each call to
     * toNextActivity replaces the previous listener.
     */
    private static PingAnFaceLitener pingAnFaceLitenerS;
    private TipDialog tipDialog;
    /**
     * Created with the activity, so its Looper is the main thread's and handleMessage runs on the
     * UI thread.
     */
    private MsgHandler mMsgHandler = new MsgHandler(this);
    private ImageView mIvBack;
    private TextView mTvTitle;

    /**
     * 调用
     *
     * @param activity 调用人页面
     * @param bean     参数对象
     */
    public static void toNextActivity(Activity activity, CheckPhotoBean bean, PingAnFaceLitener onFaceCompareCallBacks) {
        // Stored before the activity starts, so the listener is in place before any callback can
        // report.
        pingAnFaceLitenerS = onFaceCompareCallBacks;

        Intent intent = new Intent(activity, ESSCFaceDetectActivity.class);
        // baseInit reads this back with getSerializableExtra under the same "info" key.
        intent.putExtra("info", bean);
        activity.startActivityForResult(intent, FACE_DETECT_TIME_OUT);

    }

    static {
        // Loads the "face_detect" native library once, when the class is first loaded and before
        // any detector is created.
        System.loadLibrary("face_detect");
    }

    OnPaFaceDetectorListener onPaFaceDetectorListener = new OnPaFaceDetectorListener() {
        @Override
        public void onDetectComplete(int i, PaFaceDetectFrame paFaceDetectFrame) {
            // The countdown stops as soon as detection ends, so the timeout dialog cannot appear
            // while the photo is being checked.
            timer.cancel();
            // Only code 1022 leads to the photo check; any other completion code shows the error
            // dialog with type 1.
            if (i == 1022) {
                // The frame is stored in EsscSDK because compressBitmap reads it back from there,
                // not from a parameter.
                EsscSDK.setAceFaceInfo(paFaceDetectFrame);
                try {
                    compressBitmap(bean);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } else {
                showErrorDialog(1);
            }
        }

        @Override
        public void onDetectFaceInfo(int i, PaFaceDetectFrame paFaceDetectFrame) {
        }

        @Override
        public void onDetectMotionDone(int i, PaFaceDetectFrame paFaceDetectFrame) {
            // start() runs again, so a fresh 20-second window is counted from each completed
            // motion.
            timer.start();
            // A null frame is ignored, as is any code other than 2000, 2010, 2020, 2030 and 2040.
            if (paFaceDetectFrame != null) {
                if (i == 2000) {
                    EsscSDK.setAceEyeFaceInfo(paFaceDetectFrame);
                } else if (i == 2020) {
                    EsscSDK.setAceHeadFaceInfo(paFaceDetectFrame);
                } else if (i == 2010) {
                    EsscSDK.setAceMouthFaceInfo(paFaceDetectFrame);
                } else if (i == 2040) {
                    EsscSDK.setAceLeftHeadInfo(paFaceDetectFrame);
                } else if (i == 2030) {
                    EsscSDK.setAceRightHeadInfo(paFaceDetectFrame);
                }
            }
        }

        @Override
        public void onDetectMotionType(int i) {
            onDetectMotion(i);
        }

        @Override
        public void onDetectTips(int i) {
            // The tip text is set for every code. The listed codes also go to onDetectMotion to
            // swap the face background. 1019 is sent as -4. 1020 only restarts the countdown, and
            // unlisted codes change only the text.
            tvBlinkTime.setText(Tips.getDescription(i));
            if (i == 1001) {
                onDetectMotion(i);
            }else if(i == 1016){
                onDetectMotion(i);
            }else if(i == 1018){
                onDetectMotion(i);
            }else if(i == 1017){
                onDetectMotion(i);
            }else if(i == 1011){
                onDetectMotion(i);
            }else if(i == 1010){
                onDetectMotion(i);
            } else if(i==1014){
                onDetectMotion(i);
            }else if(i==1013){
                onDetectMotion(i);
            }else if(i==1012){
                onDetectMotion(i);
            }else if(i==1007 || i==1005 || i==1006 || i==1004){
                onDetectMotion(i);
            }else if(i==1008){
                onDetectMotion(i);
            }else if(i==1009){
                onDetectMotion(i);
            }else if(i==1021){
                onDetectMotion(i);
            }else if(i==1019){
                onDetectMotion(FACE_DETECT_EYE_COVERED);
            }else if(i==1020){
                timer.start();
            }
        }
    };

    /**
     * 20 seconds with a tick each second; integer division shows whole seconds left, so 19,600 ms
     * remaining displays "19".
     */
    private CountDownTimer timer = new CountDownTimer(20 * 1000, 1000) {
        @Override
        public void onFinish() {
            showErrorDialog(FACE_DETECT_TIME_OUT);
        }

        @Override
        public void onTick(long l) {
            tvTime.setText(String.valueOf(l / 1000));
        }
    };

    /**
     * Detection, tip text, countdown display and timer are all stopped first, so no further
     * callback or onFinish acts while the dialog is open.
     */
    private void showErrorDialog(int type) {
        detector.stopFaceDetect();
        tvBlinkTime.setText("");
        tvTime.setText("0");
        timer.cancel();

        TimeOutDialog dialog = new TimeOutDialog(type);
        dialog.show(getFragmentManager(), null);
        dialog.setOnExitClickListener(new TimeOutDialog.onExitClickListener() {
            @Override
            public void onExitClick() {
                // Exiting from the dialog reports code "004", the same code the back icon reports.
                if (pingAnFaceLitenerS != null) {
                    //超时返回监听/
                    CheckPhotoReultBean result = new CheckPhotoReultBean();
                    result.setCode("004");
                    pingAnFaceLitenerS.onResult(result);
                }
                finish();
            }
        });
        dialog.setOnReDetectClickListener(new TimeOutDialog.onReDetectClickListener() {
            @Override
            public void onReDetectClick() {
                // Retrying restarts the countdown, and startFaceDetect clears the stored motion
                // frames and restarts the detector.
                timer.start();
                startFaceDetect();
            }
        });

    }

    private void compressBitmap(CheckPhotoBean bean) throws IOException {
        PaFaceDetectFrame paFaceDetectFrame = EsscSDK.getAceFaceInfo();
        // Width, height, raw frame data and orientation all come from the frame stored by
        // onDetectComplete.
        Bitmap bitmap = BitmapUtil.getBitmap(paFaceDetectFrame.frmaeWidth, paFaceDetectFrame.frameHeight, paFaceDetectFrame.frame, paFaceDetectFrame.frmaeOri);
        Log.d("图片的大小是", bitmap.getByteCount() + "");
        // Preview stops before the upload so no more frames reach the detector during the check.
        cameraSurfaceView.stopPreview();
        toResultActivity(bean, bitmap);
    }

    private void initDetector() {
        detector = PaFaceDetectorManager.getInstance();
        // The detector is initialised with this context before it is configured; the listener is
        // attached last.
        detector.initFaceDetector(this);//初始化活体检测器
        detector.setIsDetectAlive(true);//是否进行活体检测
        detector.setLiveModel(LiveFaceConfig.LIVE_MODEL_900K);
        detector.setOnFaceDetectorListener(onPaFaceDetectorListener);
    }

    private void initPreviewView(FrameLayout previewLay) {
        cameraSurfaceView = new CameraSurfaceView(this);
        // 1 为前置摄像头
        cameraSurfaceView.initPreview(previewLay, 1);
        cameraSurfaceView.setPreviewCallback(this);
    }


    @Override
    protected void baseInit(Bundle savedInstanceState) {
        // The "info" extra must be present, because initView calls bean.getFaceTitle() without a
        // null check.
        bean = (CheckPhotoBean) getIntent().getSerializableExtra("info");
        initView();
        // Registers this activity with EsscSDK under the key "face".
        EsscSDK.addDestoryActivity(this, "face");
    }

    @Override
    protected int getLayoutId() {
        return R.layout.essc_activity_face_detect;
    }

    private void initView() {
        mIvBack = (ImageView) findViewById(R.id.iv_faceback);
        tvTime = (TextView) findViewById(R.id.tv_time);
        tvBlinkTime = (TextView) findViewById(R.id.tv_blink_time);
        progressBar = (ProgressBar) findViewById(R.id.pb_face_detect);
        ivFaceBg = (ImageView) findViewById(R.id.iv_bg_face);
        rlTitle = (RelativeLayout) findViewById(R.id.rl_toolbar);
        FrameLayout previewLay = (FrameLayout) findViewById(R.id.fl_preview);
        sdkVersion = (TextView) findViewById(R.id.sdk_version);
        mTvTitle = (TextView) findViewById(R.id.tv_facetitle);
        // An empty or missing face title keeps the title text set by the layout.
        if (!TextUtils.isEmpty(bean.getFaceTitle())){
            mTvTitle.setText(bean.getFaceTitle());
        }


        mIvBack.setOnClickListener(this);
        initDetector();     //初始化活体算法库
        initTitleTextColor();//设置标题和文字颜色
        // The camera view has to exist by the end of baseInit, because onResume calls openCamera
        // on it right after onCreate.
        initPreviewView(previewLay);//初始化相机
    }

    /**
     * 设置标题背景和状态背景的颜色
     */
    private void initTitleTextColor() {
        // Each color is applied only when non-empty, since the base-class setters pass it straight
        // to Color.parseColor.
        if (!TextUtils.isEmpty(mTitleColor)) {
            setTitleandStateColor(rlTitle);
        }
        if(!TextUtils.isEmpty(mTextColor)) {
            setTextsColor(mTvTitle);
        }
        if(!TextUtils.isEmpty(mBackIconColor)){
            setBackIconColor(mIvBack,R.mipmap.essc_iv_back);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.iv_faceback) {//返回监听
            // The on-screen back icon reports "004" before finishing; the hardware back key goes
            // through the base onKeyDown, which only finishes.
            if (pingAnFaceLitenerS != null) {
                CheckPhotoReultBean result = new CheckPhotoReultBean();
                result.setCode("004");
                pingAnFaceLitenerS.onResult(result);
            }
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        if (mMsgHandler != null) {
            // Drops any queued reply so none is handled after the activity is destroyed.
            mMsgHandler.removeCallbacksAndMessages(null);
        }
        super.onDestroy();
        detector.relase();
        cameraSurfaceView.relase();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pausing stops detection, preview and countdown and dismisses the guide; onResume starts
        // them again.
        detector.stopFaceDetect();
        cameraSurfaceView.stopPreview();
        timer.cancel();
        if (tipDialog != null) {
            tipDialog.dismiss();
        }
    }

    @Override
    public void onPreviewFrame(byte[] frame) {

        previewCount++;
        // The first 15 frames are skipped; frame 16 is the first passed to the detector, with
        // index 16.
        if (previewCount>15) {
            detector.detectPreviewFrame(previewCount,
                    frame, cameraSurfaceView.getCameraMode(),
                    cameraSurfaceView.getCameraOri(),
                    cameraSurfaceView.getCameraWidth(),
                    cameraSurfaceView.getCameraHeight());
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The camera is reopened on every resume because onPause stops the preview.
        cameraSurfaceView.openCamera();
        cameraSurfaceView.startPreview();
        // The guide shows only while "isGuide" is stored as true, which is the default, and only
        // once per activity instance. After the first resume tipDialog is non-null, so later
        // resumes start detection directly.
        if (tipDialog == null && (Boolean) SpUtil.get(this, "isGuide", true)) {
            tipDialog = new TipDialog();
            if (!tipDialog.isVisible()) {
                tipDialog.show(getFragmentManager(), null);
                // The countdown is held while the guide is open and starts only when the guide is
                // closed.
                timer.cancel();
            }
            tipDialog.setOnCloseClickListener(new TipDialog.OnCloseClickListener() {
                @Override
                public void onCloseClick() {
                    startFaceDetect();
                    timer.start();
                    // Storing false means later screens skip the guide and start detection at
                    // once.
                    SpUtil.put(ESSCFaceDetectActivity.this, "isGuide", false);
                }
            });
        } else {
            startFaceDetect();
            timer.start();
        }
    }

    /**
     * 切换活体动作
     */
    private void startFaceDetect() {
        /**
         *在每次切换动作时，确保把动作对应的信息设置为空
         */
        EsscSDK.setAceEyeFaceInfo(null);
        EsscSDK.setAceHeadFaceInfo(null);
        EsscSDK.setAceMouthFaceInfo(null);
        EsscSDK.setAceLeftHeadInfo(null);
        EsscSDK.setAceRightHeadInfo(null);

        // Only motion 2000 is listed, so the shuffle leaves the order unchanged; adding codes here
        // would make their order random on each start.
        int[] motionTypes = {
                2000,
        };
        ArrayList<Integer> motionsList = new ArrayList<>();
        for (int i = 0; i < motionTypes.length; i++) {
            motionsList.add(motionTypes[i]);
        }
        Collections.shuffle(motionsList);
        detector.setMotions(motionsList);
        // Stopping first resets any running session before the new motion list takes effect.
        detector.stopFaceDetect();
        detector.startFaceDetect();
    }

    /**
     * Sets the tip text and picks the background: 1016, 1017 and 1018 show the no-face image;
     * 2000, 2010, 2020, 2030 and 2040 show the face image; any other code leaves the background as
     * it is.
     */
    private void onDetectMotion(int i) {
        tvBlinkTime.setText(Tips.getDescription(i));
        if (i == 1017
                || i == 1018
                || i == 1016) {

            ivFaceBg.setBackgroundResource(R.mipmap.essc_bg_noface);

        } else if (i == 2000
                || i == 2010
                || i == 2020
                || i == 2040) {

            ivFaceBg.setBackgroundResource(R.mipmap.essc_bg_face);

        } else if (i == 2030) {

            ivFaceBg.setBackgroundResource(R.mipmap.essc_bg_face);

        }

    }

    /**
     * Does the blocking photo check off the main thread. It holds the activity weakly and hands
     * its reply to the activity's MsgHandler.
     */
    static class MsgThread extends Thread {

        WeakReference<ESSCFaceDetectActivity> mThreadActivityRef;
        Bitmap bitmap;
        CheckPhotoBean bean;

        public MsgThread(ESSCFaceDetectActivity mMsgHandler, Bitmap bitmap, CheckPhotoBean bean) {
            this.mThreadActivityRef = new WeakReference<ESSCFaceDetectActivity>(mMsgHandler);
            this.bitmap = bitmap;
            this.bean = bean;
        }

        @Override
        public void run() {
            super.run();
            Message msg = new Message();
            // Needs a live activity, a bitmap, a bean and a handler; if any is missing, the else
            // branch reports an empty result bean with no code and finishes.
            if (mThreadActivityRef.get() != null && bitmap != null && bean != null && mThreadActivityRef.get().mMsgHandler != null) {
                final CheckPhotoReultBean[] result = {null};
                byte[] image = BitmapUtil.bitmap2Bytes(bitmap);//Bitmap转二进制
                // checkPhoto runs synchronously on this thread with the bean and the image bytes,
                // and returns the reply as a JSON string.
                String check = Biap.getInstance().checkPhoto(bean, image);
                LogUtils.e("face", check);
                try {
                    // A reply that fastjson cannot parse is sent as what 1; a parsed bean is sent
                    // as what 0 with the bean in obj.
                    result[0] = JSONObject.parseObject(check, CheckPhotoReultBean.class);
                    msg.obj = result[0];
                    msg.what = 0;
                    mThreadActivityRef.get().mMsgHandler.sendMessage(msg);
                } catch (Exception e) {
                    msg.what = 1;//失败
                    mThreadActivityRef.get().mMsgHandler.sendMessage(msg);
                }
            } else {
                if (pingAnFaceLitenerS != null) {
                    CheckPhotoReultBean result = new CheckPhotoReultBean();
                    pingAnFaceLitenerS.onResult(result);
                }
                mThreadActivityRef.get().finish();
            }
        }
    }

    private void toResultActivity(CheckPhotoBean bean, Bitmap bitmap) {
        // The progress bar stays visible until MsgHandler hides it after the reply.
        progressBar.setVisibility(View.VISIBLE);
        new MsgThread(this, bitmap, bean).start();

    }

    static class MsgHandler extends Handler {
        WeakReference<ESSCFaceDetectActivity> actReference;

        public MsgHandler(ESSCFaceDetectActivity baseActivity) {
            actReference = new WeakReference<ESSCFaceDetectActivity>(baseActivity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 0) {
                if (actReference.get() == null) return;
                CheckPhotoReultBean result = (CheckPhotoReultBean) msg.obj;
                try {
                    if (pingAnFaceLitenerS != null) {
                        actReference.get().progressBar.setVisibility(View.VISIBLE);
                        // A msgCode equal to "000000", ignoring case, becomes code "001"; anything
                        // else, such as "100001" or an empty code, becomes "002".
                        if (!TextUtils.isEmpty(result.getMsgCode())
                                && "000000".equalsIgnoreCase(result.getMsgCode())) {//请求成功
                            result.setCode("001");
                        } else {//请求失败
                            result.setCode("002");
                        }
                        pingAnFaceLitenerS.onResult(result);
                    }
                    // The progress bar is hidden and the activity finishes even when no listener
                    // is set.
                    actReference.get().progressBar.setVisibility(View.GONE);
                    actReference.get().finish();
                } catch (Exception e) {
                    // An exception here, for example from a null parsed reply, reports an empty
                    // result bean with no code set.
                    if (pingAnFaceLitenerS != null) {//请求失败
                        actReference.get().progressBar.setVisibility(View.GONE);
                        CheckPhotoReultBean fail = new CheckPhotoReultBean();
                        pingAnFaceLitenerS.onResult(fail);
                    }
                    actReference.get().finish();
                }
            } else if (msg.what == 1) {//请求失败
                // A reply that could not be parsed is also reported as an empty result bean with
                // no code.
                if (pingAnFaceLitenerS != null) {
                    actReference.get().progressBar.setVisibility(View.GONE);
                    CheckPhotoReultBean fail = new CheckPhotoReultBean();
                    pingAnFaceLitenerS.onResult(fail);
                }
                actReference.get().finish();
            }

        }
    }
}
