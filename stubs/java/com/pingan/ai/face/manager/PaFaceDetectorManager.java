// Stand-in for the PingAn face (liveness) SDK, which no registry serves. Face detection is a
// device function of the vendor's engine: this plain stand-in finds no face. When detection
// starts it asks for the first motion and then reports tip 1016 (no face found) on the main
// thread; frames handed to it are not analysed, so it never reports a live face.
package com.pingan.ai.face.manager;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.pingan.ai.face.manager.impl.OnPaFaceDetectorListener;

import java.util.ArrayList;

public class PaFaceDetectorManager {

    private static final int TIP_NO_FACE = 1016;

    private static PaFaceDetectorManager instance;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private OnPaFaceDetectorListener listener;
    private ArrayList<Integer> motions = new ArrayList<>();
    private boolean detectAlive;
    private int liveModel;
    private boolean running;

    public static synchronized PaFaceDetectorManager getInstance() {
        if (instance == null) {
            instance = new PaFaceDetectorManager();
        }
        return instance;
    }

    public void initFaceDetector(Context context) {
        running = false;
    }

    public void setIsDetectAlive(boolean detectAlive) {
        this.detectAlive = detectAlive;
    }

    public void setLiveModel(int liveModel) {
        this.liveModel = liveModel;
    }

    public void setOnFaceDetectorListener(OnPaFaceDetectorListener listener) {
        this.listener = listener;
    }

    /** Motion codes to ask for, in order (2000 = blink). */
    public void setMotions(ArrayList<Integer> motions) {
        this.motions = motions == null ? new ArrayList<Integer>() : motions;
    }

    public void startFaceDetect() {
        running = true;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!running || listener == null) {
                    return;
                }
                if (!motions.isEmpty()) {
                    listener.onDetectMotionType(motions.get(0));
                }
                listener.onDetectTips(TIP_NO_FACE);
            }
        });
    }

    public void stopFaceDetect() {
        running = false;
        mainHandler.removeCallbacksAndMessages(null);
    }

    /** One preview frame; the stand-in has no engine to look for a face in it. */
    public void detectPreviewFrame(int index, byte[] frame, int cameraMode, int orientation, int width, int height) {
    }

    public void relase() {
        stopFaceDetect();
        listener = null;
    }
}
