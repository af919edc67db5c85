/*
 * Static factory methods that build, but do not show, AlertDialog instances, using one
 * AlertDialog.Builder per call. The title-based variants inflate the shared title layout as a
 * custom title. They add the shared content layout only when there is content, attach builder
 * buttons, and apply the back-key cancel flag before create(). A missing title, or a missing
 * button text or listener, is logged and thrown as a checked Exception, so callers must catch it
 * and get no dialog. The custom-layout variant instead fills views found by id inside a layout the
 * caller supplies.
 */
package com.neusoft.gopayyt.base.ui;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.Html;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.neusoft.gopayyt.R;
import com.neusoft.gopayyt.base.utils.LogUtil;
import com.neusoft.gopayyt.base.utils.StrUtil;

/**
 * 弹出框
 *
 */
public class BaseAlertDialog {

	/**
	 * 无按钮Dialog
	 * 
	 * @param context
	 * @param title
	 * @param content
	 * @param isBackOk
	 * @return
	 */
	@SuppressLint("InflateParams")
	public static Dialog genNoBtnAlertDialog(Context context, String title,
			String content, boolean isBackOk) throws Exception {

		LayoutInflater inflater = LayoutInflater.from(context);
		AlertDialog.Builder builder = new AlertDialog.Builder(context);

		// 必须有Title
		if (StrUtil.isEmpty(title)) {
			// The title is checked first, so when both the title and a button are missing the
			// caller sees "No Title!". An empty title, as judged by StrUtil.isEmpty, aborts before
			// the content view is inflated.
			LogUtil.e(BaseAlertDialog.class, "No Title!");
			throw new Exception("No Title!");
		} else {
			// The view is inflated with a null parent because the builder attaches it as the
			// custom title; the lint warning about this is suppressed on the method.
			View layout = inflater.inflate(R.layout.view_dialog_title, null);
			((TextView) layout.findViewById(R.id.textViewDialogTitle))
					.setText(title);
			builder.setCustomTitle(layout);
		}

		// 内容
		if (StrUtil.isNotEmpty(content)) {
			// Content is optional: when it is empty no view is set and the dialog shows only the
			// title.
			View layout = inflater.inflate(R.layout.view_dialog_content, null);
			((TextView) layout.findViewById(R.id.textViewDialogContent))
					.setText(content);
			builder.setView(layout);
		}

		// 设置返回键值
		builder.setCancelable(isBackOk);

		// create() only builds the dialog; showing it is left to the caller.
		return builder.create();
	}

	/**
	 * 一个按钮Dialog
	 * 
	 * @param context
	 * @param title
	 * @param content
	 * @param btnAText
	 * @param listenterA
	 * @param isBackOk
	 * @return
	 */
	@SuppressLint("InflateParams")
	public static Dialog gen1BtnAlertDialog(Context context, String title,
			String content, String btnAText, DialogInterface.OnClickListener listenterA,
			boolean isBackOk) throws Exception {

		LayoutInflater inflater = LayoutInflater.from(context);
		AlertDialog.Builder builder = new AlertDialog.Builder(context);

		// 必须有Title
		if (StrUtil.isEmpty(title)) {
			LogUtil.e(BaseAlertDialog.class, "No Title!");
			throw new Exception("No Title!");
		} else {
			View layout = inflater.inflate(R.layout.view_dialog_title, null);
			((TextView) layout.findViewById(R.id.textViewDialogTitle))
					.setText(title);
			builder.setCustomTitle(layout);
		}

		// 内容
		if (StrUtil.isNotEmpty(content)) {
			View layout = inflater.inflate(R.layout.view_dialog_content, null);
			((TextView) layout.findViewById(R.id.textViewDialogContent))
					.setText(content);
			builder.setView(layout);
		}

		// 必须有按钮
		if (!StrUtil.isNotEmpty(btnAText) || listenterA == null) {
			LogUtil.e(BaseAlertDialog.class, "No Btn!");
			throw new Exception("No Btn!");
		} else {
			// The single button goes in the positive slot; as a builder button it closes the
			// dialog after the listener runs.
			builder.setPositiveButton(btnAText, listenterA);
		}

		// 设置返回键值
		builder.setCancelable(isBackOk);

		return builder.create();
	}

	/**
	 * 两个按钮Dialog
	 * 
	 * @param context
	 * @param title
	 * @param content
	 * @param btnAText
	 * @param listenterA
	 * @param btnBText
	 * @param listenterB
	 * @param isBackOk
	 * @return
	 */
	@SuppressLint("InflateParams")
	public static Dialog gen2BtnAlertDialog(Context context, String title,
			String content, String btnAText, DialogInterface.OnClickListener listenterA,
			String btnBText, DialogInterface.OnClickListener listenterB, boolean isBackOk)
			throws Exception {

		LayoutInflater inflater = LayoutInflater.from(context);
		AlertDialog.Builder builder = new AlertDialog.Builder(context);

		// 必须有Title
		if (StrUtil.isEmpty(title)) {
			LogUtil.e(BaseAlertDialog.class, "No Title!");
			throw new Exception("No Title!");
		} else {
			View layout = inflater.inflate(R.layout.view_dialog_title, null);
			((TextView) layout.findViewById(R.id.textViewDialogTitle))
					.setText(title);
			builder.setCustomTitle(layout);
		}

		// 内容
		if (StrUtil.isNotEmpty(content)) {
			View layout = inflater.inflate(R.layout.view_dialog_content, null);
			((TextView) layout.findViewById(R.id.textViewDialogContent))
					.setText(content);
			builder.setView(layout);
		}

		// 必须有按钮
		if (!StrUtil.isNotEmpty(btnAText) || listenterA == null) {
			LogUtil.e(BaseAlertDialog.class, "No Btn!");
			throw new Exception("No Btn!");
		} else {
			// A is placed as the negative button and B as the positive one, so the which argument
			// is DialogInterface.BUTTON_NEGATIVE for A's listener and BUTTON_POSITIVE for B's.
			builder.setNegativeButton(btnAText, listenterA);
		}

		// 必须有按钮
		if (!StrUtil.isNotEmpty(btnBText) || listenterB == null) {
			LogUtil.e(BaseAlertDialog.class, "No Btn!");
			throw new Exception("No Btn!");
		} else {
			builder.setPositiveButton(btnBText, listenterB);
		}

		// 设置返回键值
		builder.setCancelable(isBackOk);

		return builder.create();
	}

	/**
	 * 返回空的对话框，参数未使用
	 * 
	 * @param context
	 * @param layId
	 * @param titleId
	 * @param contentId
	 * @param title
	 * @param content
	 * @param btnAText
	 * @param listenterA
	 * @param btnBText
	 * @param listenterB
	 * @param isBackOk
	 * @return
	 */
	public static Dialog genSelfDefAlertDialog(Context context, int layId,
			int titleId, int contentId, String title, String content,
			String btnAText, DialogInterface.OnClickListener listenterA, String btnBText,
			DialogInterface.OnClickListener listenterB, boolean isBackOk) {

		AlertDialog.Builder builder = new AlertDialog.Builder(context);

		return builder.create();

	}
	
	/**
	 * 自定义对话框
	 * @param context
	 * @param layId Dialog布局ID
	 * @param titleId title的ID
	 * @param contentId content的ID
	 * @param btnAId btnA的ID
	 * @param btnBId btnB的ID
	 * @param title 标题
	 * @param content 内容
	 * @param btnAText
	 * @param listenterA
	 * @param btnBText
	 * @param listenterB
	 * @param isBackOk 
	 * @return
	 */
	public static AlertDialog genSelfDefAlertDialog(Context context, int layId,
			int titleId, int contentId, int btnAId, int btnBId,
			String title, String content,
			String btnAText, View.OnClickListener listenterA, String btnBText,
			View.OnClickListener listenterB, boolean isBackOk) {

		AlertDialog.Builder builder = new AlertDialog.Builder(context);

		// The caller's layout becomes the whole dialog body, and titleId, contentId, btnAId and
		// btnBId must all exist in it, since each lookup result is cast and used directly. Content
		// goes through Html.fromHtml, so markup such as <b>x</b> renders bold here, unlike the
		// plain setText in the other methods.
		View layout = LayoutInflater.from(context).inflate(layId, null);
		
		// 设置自定义layout
		builder.setView(layout);

		((TextView) layout.findViewById(titleId)).setText(title);
		((TextView) layout.findViewById(contentId)).setText(Html.fromHtml( content));
		
		// These are ordinary buttons in the layout, not builder buttons, so clicking them does not
		// close the dialog. listenterA and listenterB receive the clicked View and must dismiss
		// the dialog themselves if needed.
		Button buttonA = ((Button) layout.findViewById(btnAId));
		buttonA.setText(btnAText);
		buttonA.setOnClickListener(listenterA);
		
		Button buttonB = ((Button) layout.findViewById(btnBId));
		buttonB.setText(btnBText);
		buttonB.setOnClickListener(listenterB);

		// 设置返回键值
		builder.setCancelable(isBackOk);

		// Returned as AlertDialog rather than Dialog; isBackOk governs only back-key cancelling
		// and leaves the layout buttons unaffected.
		return builder.create();

	}

	/**
	 * 两个按钮Dialog
	 * 
	 * @param context
	 * @param title
	 * @param content
	 * @param btnAText
	 * @param listenterA
	 * @param btnBText
	 * @param listenterB
	 * @param isBackOk
	 * @return
	 */
	@SuppressLint("InflateParams")
	public static Dialog gen2BtnAlertDialog(Context context, String title,
			Spanned content, String btnAText,
			DialogInterface.OnClickListener listenterA, String btnBText,
			DialogInterface.OnClickListener listenterB, boolean isBackOk) throws Exception {

		LayoutInflater inflater = LayoutInflater.from(context);
		AlertDialog.Builder builder = new AlertDialog.Builder(context);

		// 必须有Title
		if (StrUtil.isEmpty(title)) {
			LogUtil.e(BaseAlertDialog.class, "No Title!");
			throw new Exception("No Title!");
		} else {
			View layout = inflater.inflate(R.layout.view_dialog_title, null);
			((TextView) layout.findViewById(R.id.textViewDialogTitle))
					.setText(title);
			builder.setCustomTitle(layout);
		}

		// 内容
		if (StrUtil.isNotEmpty(content.toString())) {
			View layout = inflater.inflate(R.layout.view_dialog_content, null);
			((TextView) layout.findViewById(R.id.textViewDialogContent))
					.setText(content);
			builder.setView(layout);
		}

		// 必须有按钮
		if (!StrUtil.isNotEmpty(btnAText) || listenterA == null) {
			LogUtil.e(BaseAlertDialog.class, "No Btn!");
			throw new Exception("No Btn!");
		} else {
			// Same negative-A, positive-B placement as the String overload.
			builder.setNegativeButton(btnAText, listenterA);
		}

		// 必须有按钮
		if (!StrUtil.isNotEmpty(btnBText) || listenterB == null) {
			LogUtil.e(BaseAlertDialog.class, "No Btn!");
			throw new Exception("No Btn!");
		} else {
			builder.setPositiveButton(btnBText, listenterB);
		}

		// 设置返回键值
		builder.setCancelable(isBackOk);

		return builder.create();
	}
}
