// Stand-in for the PingAn ESSC SDK's QR scanner helpers, which no registry serves: gives a
// CaptureFragment the layout it shows, turns the torch of the running scanner on and off, and
// declares the callback that receives a scan.
package hc.mhis.paic.com.essclibrary.scancode.activity;

import android.graphics.Bitmap;
import android.os.Bundle;

public class CodeUtils {

    static final String LAYOUT_ID = "layout_id";

    public interface AnalyzeCallback {
        void onAnalyzeSuccess(Bitmap mBitmap, String result);

        void onAnalyzeFailed();
    }

    /** The layout the fragment inflates; the camera preview is put inside its root view. */
    public static void setFragmentArgs(CaptureFragment captureFragment, int layoutId) {
        if (captureFragment == null || layoutId == -1) {
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putInt(LAYOUT_ID, layoutId);
        captureFragment.setArguments(bundle);
    }

    /** Torch on or off for the scanner on screen (nothing when none runs). */
    public static void isLightEnable(boolean isEnable) {
        CaptureFragment.setTorch(isEnable);
    }
}
