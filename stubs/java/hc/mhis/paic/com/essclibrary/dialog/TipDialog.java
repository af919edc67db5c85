// Stand-in for the PingAn ESSC SDK, which no registry serves: the guide shown before the first
// face check; closing it starts the check.
package hc.mhis.paic.com.essclibrary.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

public class TipDialog extends DialogFragment {

    private OnCloseClickListener closeClickListener;

    public interface OnCloseClickListener {
        void onCloseClick();
    }

    public void setOnCloseClickListener(OnCloseClickListener listener) {
        closeClickListener = listener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        setCancelable(false);
        return new AlertDialog.Builder(getActivity())
                .setTitle("人脸识别提示")
                .setMessage("请正对手机屏幕，保持光线充足，不要遮挡面部，按提示完成眨眼动作。")
                .setPositiveButton("开始识别", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (closeClickListener != null) closeClickListener.onCloseClick();
                    }
                })
                .create();
    }
}
