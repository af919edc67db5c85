/*
 * Shows a centered loading dialog with an animated image and a message, tracked through one static
 * instance shared by every object of the class. createProgrssDialog builds and stores that
 * instance. showLoading creates it when absent, sets the text, shows it and blocks cancelling.
 * hideLoading dismisses it and clears the field so the next show builds a new one. The image
 * animation starts on window focus changes, and the back key also goes through hideLoading.
 */
package com.neusoft.gopayyt.base.ui;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.widget.ImageView;
import android.widget.TextView;

import com.neusoft.gopayyt.R;

public class DrugLoadingDialog extends Dialog {

	/**
	 * Shared by all instances and overwritten by each createProgrssDialog call; the instance
	 * methods below work on it rather than on this.
	 */
	private static DrugLoadingDialog dialog;
	private ImageView imageViewLoadingDialog;
	private TextView textViewLoadingDialog;
	private Context context;

	private DrugLoadingDialog(Context context, int theme) {
		super(context, theme);
		this.context = context;
	}

	public static DrugLoadingDialog createProgrssDialog(Context context) {
		dialog = new DrugLoadingDialog(context,
				R.style.progress_dialog_custom_style);
		dialog.setContentView(R.layout.view_loading_dialog);
		dialog.getWindow().getAttributes().gravity = Gravity.CENTER;
		return dialog;
	}

	public void onWindowFocusChanged(boolean hasFocus) {

		if (dialog == null) {
			return;
		}
		imageViewLoadingDialog = (ImageView) dialog
				.findViewById(R.id.imageViewLoadingDialog);
		AnimationDrawable animationDrawable = (AnimationDrawable) imageViewLoadingDialog
				.getBackground();
		animationDrawable.start();
	}

	private DrugLoadingDialog setMessage(String message) {
		textViewLoadingDialog = (TextView) dialog
				.findViewById(R.id.textViewLoadingDialog);
		// A null or empty message falls back to the default loading string.
		if (!TextUtils.isEmpty(message)) {
			textViewLoadingDialog.setText(message);
		} else {
			textViewLoadingDialog.setText(context.getResources().getString(
					R.string.dialog_loading_default));
		}
		return dialog;
	}

	public boolean isShow() {
		if (dialog != null) {
			return dialog.isShowing();
		}
		return false;
	}

	/**
	 * 对话框，不能够用手机按钮取消
	 * 
	 * @param message
	 *            显示内容
	 */
	public final void showLoading(String message) {

		if (dialog == null) {
			dialog = createProgrssDialog(this.context);
		}
		if (dialog != null) {
			try {
				dialog.setMessage(message);
				dialog.show();
				dialog.setCancelable(false);
			} catch (Exception e) {
				dialog.dismiss();
				dialog = null;
				Log.e(DrugLoadingDialog.class.getSimpleName(), e.getMessage());
			}
		}
	}

	/**
	 * 隐藏进度条，关闭对话框
	 */
	public final void hideLoading() {
		if (dialog != null) {
			try {
				dialog.dismiss();
			} catch (Exception e) {
				Log.e(DrugLoadingDialog.class.getSimpleName(), e.getMessage());
			} finally {
				// Cleared even when dismiss throws, so isShow then returns false.
				dialog = null;
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			hideLoading();
		}
		return super.onKeyDown(keyCode, event);
	}
}
