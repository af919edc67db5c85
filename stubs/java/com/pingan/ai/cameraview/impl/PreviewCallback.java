// Stand-in for the PingAn face SDK's camera view, which no registry serves: receives each camera
// preview frame (NV21) from CameraSurfaceView.
package com.pingan.ai.cameraview.impl;

public interface PreviewCallback {
    void onPreviewFrame(byte[] frame);
}
