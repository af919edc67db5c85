/*
 * Shows a six-cell code entry made of a bordered row of cells with dividers and a transparent
 * EditText laid over them in a FrameLayout. The EditText holds the real text; its TextWatcher
 * redraws the cells and notifies the listener on every change. A click on the frame focuses the
 * EditText and asks for the soft keyboard. PasswordType is turned into an InputType by
 * applyInputType, while passwordVisibility decides whether the cells show digits or dots.
 */
package com.neusoft.gopayyt.base.ui.gridpwdview;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.neusoft.gopayyt.R;

/**
 * 六格密码/验证码输入框：每格显示一位，默认显示为圆点（setPasswordVisibility(true) 时显示明文）。
 * 每次输入变化回调 onTextChanged，输满六位回调 onInputFinish。
 */
public class GridPasswordView extends FrameLayout {

	/**
	 * 输入变化回调
	 */
	public interface OnPasswordChangedListener {
		/** 输入内容改变（含删除） */
		void onTextChanged(String psw);

		/** 输满全部格子 */
		void onInputFinish(String psw);
	}

	private static final int PASSWORD_LENGTH = 6;
	private static final String PASSWORD_TRANSFORMATION = "●";

	/**
	 * These are display cells only; the typed text lives solely in inputView.
	 */
	private TextView[] viewArr = new TextView[PASSWORD_LENGTH];
	private EditText inputView;

	/**
	 * false makes each filled cell show the dot character.
	 */
	private boolean passwordVisibility = false;
	private PasswordType passwordType = PasswordType.NUMBER;

	private OnPasswordChangedListener listener;

	public GridPasswordView(Context context) {
		this(context, null);
	}

	public GridPasswordView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public GridPasswordView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initViews(context);
	}

	private void initViews(Context context) {
		float density = getResources().getDisplayMetrics().density;
		int lineColor = getResources().getColor(R.color.views_line_gray);

		LinearLayout cells = new LinearLayout(context);
		cells.setOrientation(LinearLayout.HORIZONTAL);
		GradientDrawable border = new GradientDrawable();
		border.setColor(Color.WHITE);
		// At least 1 px, because (int) density is 0 on screens with density below 1.
		border.setStroke(Math.max(1, (int) density), lineColor);
		border.setCornerRadius(3 * density);
		cells.setBackgroundDrawable(border);
		// Cells and input are both 45dp high and stacked in the FrameLayout, so the input covers
		// the cells exactly.
		addView(cells, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				(int) (45 * density)));

		for (int i = 0; i < PASSWORD_LENGTH; i++) {
			if (i > 0) {
				View divider = new View(context);
				divider.setBackgroundColor(lineColor);
				cells.addView(divider, new LinearLayout.LayoutParams(Math.max(1, (int) density),
						ViewGroup.LayoutParams.MATCH_PARENT));
			}
			TextView textView = new TextView(context);
			textView.setGravity(Gravity.CENTER);
			textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
			textView.setTextColor(getResources().getColor(R.color.views_text_dark));
			// Zero width with weight 1 splits the width left after the dividers equally among the
			// six cells.
			cells.addView(textView, new LinearLayout.LayoutParams(0,
					ViewGroup.LayoutParams.MATCH_PARENT, 1));
			viewArr[i] = textView;
		}

		// 透明的输入框盖在格子上，接收点击与键盘输入
		inputView = new EditText(context);
		inputView.setBackgroundDrawable(null);
		// Transparent text and no cursor leave only the cells showing what was typed.
		inputView.setTextColor(Color.TRANSPARENT);
		inputView.setCursorVisible(false);
		// Turning off long click blocks the long-press text selection menu.
		inputView.setLongClickable(false);
		inputView.setSingleLine(true);
		// The length filter rejects characters past six, so afterTextChanged never sees more than
		// six.
		inputView.setFilters(new InputFilter[]{new InputFilter.LengthFilter(PASSWORD_LENGTH)});
		addView(inputView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				(int) (45 * density)));
		applyInputType();

		inputView.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				String psw = s.toString();
				refreshCells(psw);
				if (listener != null) {
					listener.onTextChanged(psw);
					// onTextChanged fires on every change and onInputFinish follows at exactly six
					// characters; deleting and typing back to six fires it again.
					if (psw.length() == PASSWORD_LENGTH) {
						listener.onInputFinish(psw);
					}
				}
			}
		});

		// A click on the frame moves focus to the hidden input and asks for the keyboard.
		setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				forceInputViewGetFocus();
			}
		});
	}

	private void refreshCells(String psw) {
		for (int i = 0; i < PASSWORD_LENGTH; i++) {
			if (i < psw.length()) {
				// Example: with "12" typed, cells 0 and 1 show dots (or 1 and 2 when visible) and
				// cells 2 to 5 are cleared.
				viewArr[i].setText(passwordVisibility ? String.valueOf(psw.charAt(i)) : PASSWORD_TRANSFORMATION);
			} else {
				viewArr[i].setText("");
			}
		}
	}

	private void applyInputType() {
		int inputType;
		switch (passwordType) {
			case TEXT:
				inputType = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD;
				break;
			case TEXTVISIBLE:
				inputType = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD;
				break;
			case TEXTWEB:
				inputType = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_WEB_PASSWORD;
				break;
			case NUMBER:
			// NUMBER, and any value not listed above, use the numeric password keyboard.
			default:
				inputType = InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD;
				break;
		}
		inputView.setInputType(inputType);
	}

	private void forceInputViewGetFocus() {
		// Made focusable again first, because requestFocus does nothing on a view that cannot take
		// focus.
		inputView.setFocusable(true);
		inputView.setFocusableInTouchMode(true);
		inputView.requestFocus();
		InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		// getSystemService can return null, in which case focus moves but no keyboard is
		// requested.
		if (imm != null) {
			imm.showSoftInput(inputView, InputMethodManager.SHOW_IMPLICIT);
		}
	}

	public void setOnPasswordChangedListener(OnPasswordChangedListener listener) {
		this.listener = listener;
	}

	public void setPasswordType(PasswordType passwordType) {
		// null falls back to NUMBER.
		this.passwordType = passwordType == null ? PasswordType.NUMBER : passwordType;
		applyInputType();
	}

	/**
	 * true 时各格显示明文（如短信验证码），false 时显示圆点
	 */
	public void setPasswordVisibility(boolean visible) {
		this.passwordVisibility = visible;
		// Redraws the current text in the new mode without changing the input.
		refreshCells(inputView.getText().toString());
	}

	public void clearPassword() {
		// This goes through the TextWatcher, so the listener receives onTextChanged with an empty
		// string.
		inputView.setText("");
	}
}
