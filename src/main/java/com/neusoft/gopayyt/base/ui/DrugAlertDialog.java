/*
 * Plain Dialog subclass whose two constructors forward the context and optional theme resource
 * unchanged.
 */
package com.neusoft.gopayyt.base.ui;

import android.app.Dialog;
import android.content.Context;

/**
 * 药店风格的提示框
 */
public class DrugAlertDialog extends Dialog {

	public DrugAlertDialog(Context context) {
		super(context);
	}

	public DrugAlertDialog(Context context, int themeResId) {
		super(context, themeResId);
	}
}
