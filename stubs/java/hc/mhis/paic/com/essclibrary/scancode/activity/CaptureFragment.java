// Stand-in for the PingAn ESSC SDK's QR scanner screen part, which no registry serves: a support
// Fragment that shows the camera preview of the served me.dm7 ZXing scanner inside the layout
// given by CodeUtils.setFragmentArgs and hands the first code read to the AnalyzeCallback.
package hc.mhis.paic.com.essclibrary.scancode.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.zxing.Result;

import me.dm7.barcodescanner.zxing.ZXingScannerView;

public class CaptureFragment extends Fragment implements ZXingScannerView.ResultHandler {

    /** The scanner on screen, for CodeUtils.isLightEnable. */
    private static CaptureFragment sShown;

    private ZXingScannerView scannerView;
    private CodeUtils.AnalyzeCallback analyzeCallback;

    public void setAnalyzeCallback(CodeUtils.AnalyzeCallback analyzeCallback) {
        this.analyzeCallback = analyzeCallback;
    }

    static void setTorch(boolean on) {
        if (sShown != null && sShown.scannerView != null) {
            sShown.scannerView.setFlash(on);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        scannerView = new ZXingScannerView(getActivity());
        int layoutId = getArguments() == null ? 0 : getArguments().getInt(CodeUtils.LAYOUT_ID, 0);
        if (layoutId != 0) {
            View root = inflater.inflate(layoutId, container, false);
            if (root instanceof ViewGroup) {
                ((ViewGroup) root).addView(scannerView, 0, new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                return root;
            }
        }
        return scannerView;
    }

    @Override
    public void onResume() {
        super.onResume();
        sShown = this;
        scannerView.setResultHandler(this);
        scannerView.startCamera();
    }

    @Override
    public void onPause() {
        super.onPause();
        scannerView.stopCamera();
        if (sShown == this) {
            sShown = null;
        }
    }

    @Override
    public void handleResult(Result result) {
        if (analyzeCallback == null) {
            return;
        }
        if (result == null || result.getText() == null) {
            analyzeCallback.onAnalyzeFailed();
        } else {
            analyzeCallback.onAnalyzeSuccess(null, result.getText());
        }
    }
}
