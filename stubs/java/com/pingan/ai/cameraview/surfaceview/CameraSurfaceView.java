// Stand-in for the PingAn face SDK's camera view, which no registry serves. The camera is a
// device: this plain stand-in puts an empty preview surface in the given frame and opens no
// camera, so no preview frames reach the PreviewCallback. The size and orientation it reports are
// those of a common front-camera preview.
package com.pingan.ai.cameraview.surfaceview;

import android.content.Context;
import android.view.SurfaceView;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.pingan.ai.cameraview.impl.PreviewCallback;

public class CameraSurfaceView extends SurfaceView {

    private static final int PREVIEW_WIDTH = 640;
    private static final int PREVIEW_HEIGHT = 480;
    /** A front camera's picture is turned 270 degrees from the upright screen. */
    private static final int FRONT_ORIENTATION = 270;

    private int cameraId;
    private PreviewCallback previewCallback;
    private boolean open;
    private boolean previewing;

    public CameraSurfaceView(Context context) {
        super(context);
    }

    /** Puts the preview into parent, for camera cameraId (1 = front, 0 = back). */
    public void initPreview(FrameLayout parent, int cameraId) {
        this.cameraId = cameraId;
        if (getParent() == null) {
            parent.addView(this, new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
    }

    public void setPreviewCallback(PreviewCallback callback) {
        this.previewCallback = callback;
    }

    public void openCamera() {
        open = true;
    }

    public void startPreview() {
        previewing = open;
    }

    public void stopPreview() {
        previewing = false;
    }

    public void relase() {
        previewing = false;
        open = false;
        previewCallback = null;
    }

    public int getCameraMode() {
        return cameraId;
    }

    public int getCameraOri() {
        return cameraId == 1 ? FRONT_ORIENTATION : 90;
    }

    public int getCameraWidth() {
        return PREVIEW_WIDTH;
    }

    public int getCameraHeight() {
        return PREVIEW_HEIGHT;
    }
}
