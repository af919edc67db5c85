// Stand-in for the PingAn ESSC SDK, which no registry serves: the face screen's dialog when a
// check runs out of time (type 0) or fails (type 1); the user leaves or tries again.
package hc.mhis.paic.com.essclibrary.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

public class TimeOutDialog extends DialogFragment {

    private static final String ARG_TYPE = "type";

    private onExitClickListener exitClickListener;
    private onReDetectClickListener reDetectClickListener;

    public interface onExitClickListener {
        void onExitClick();
    }

    public interface onReDetectClickListener {
        void onReDetectClick();
    }

    public TimeOutDialog() {
    }

    public TimeOutDialog(int type) {
        Bundle args = new Bundle();
        args.putInt(ARG_TYPE, type);
        setArguments(args);
    }

    public void setOnExitClickListener(onExitClickListener listener) {
        exitClickListener = listener;
    }

    public void setOnReDetectClickListener(onReDetectClickListener listener) {
        reDetectClickListener = listener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        int type = getArguments() == null ? 0 : getArguments().getInt(ARG_TYPE);
        setCancelable(false);
        return new AlertDialog.Builder(getActivity())
                .setTitle(type == 0 ? "识别超时" : "识别失败")
                .setMessage(type == 0 ? "未在规定时间内完成动作，是否重新识别？" : "人脸识别未通过，是否重新识别？")
                .setNegativeButton("退出", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (exitClickListener != null) exitClickListener.onExitClick();
                    }
                })
                .setPositiveButton("重新识别", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (reDetectClickListener != null) reDetectClickListener.onReDetectClick();
                    }
                })
                .create();
    }
}
