// Stand-in for the PingAn face SDK, which no registry serves: what the face detector reports
// (completion code, e.g. 1022 = live face; motions done, e.g. 2000 = blink; tip codes).
package com.pingan.ai.face.manager.impl;

import com.pingan.ai.face.entity.PaFaceDetectFrame;

public interface OnPaFaceDetectorListener {
    void onDetectComplete(int code, PaFaceDetectFrame frame);

    void onDetectFaceInfo(int code, PaFaceDetectFrame frame);

    void onDetectMotionDone(int motion, PaFaceDetectFrame frame);

    void onDetectMotionType(int motion);

    void onDetectTips(int tip);
}
