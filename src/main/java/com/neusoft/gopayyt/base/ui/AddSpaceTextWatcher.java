/*
 * Formats the digits in an EditText into space-separated groups as the user types, and reads them
 * back without the spaces. The constructor installs a length filter and registers the watcher.
 * Each edit then reaches format, which strips all spaces, regroups the digits by the current
 * SpaceType and cuts the result to maxLength. It writes the text back under the isChanging guard
 * and puts the cursor after the same number of non-space characters. setSpaceType reformats the
 * existing text at once.
 */
package com.neusoft.gopayyt.base.ui;

import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.widget.EditText;

/**
 * 输入框自动加空格：银行卡号每 4 位一空格，手机号按 3-4-4，身份证号按 6-8-4；
 * 总长度（含空格）不超过构造时给出的长度。取值用 getTextNotSpace()。
 */
public class AddSpaceTextWatcher implements TextWatcher {

	/**
	 * 空格格式
	 */
	public enum SpaceType {
		/** 每 4 位一空格 */
		defaultType,
		/** 银行卡号：每 4 位一空格 */
		bankCardNumberType,
		/** 手机号：3-4-4 */
		mobilePhoneNumberType,
		/** 身份证号：6-8-4 */
		IDCardNumberType
	}

	private EditText editText;

	private int maxLength;

	private SpaceType spaceType = SpaceType.defaultType;

	/** 正在改写文字时不再处理自身引起的变化 */
	private boolean isChanging = false;

	/**
	 * A null EditText leaves the watcher detached. setFilters replaces any filters the field
	 * already had, so totalTextLen must count the spaces as well as the digits.
	 */
	public AddSpaceTextWatcher(EditText editText, int totalTextLen) {
		this.editText = editText;
		this.maxLength = totalTextLen;
		if (editText != null) {
			editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(totalTextLen)});
			editText.addTextChangedListener(this);
		}
	}

	public void setSpaceType(SpaceType spaceType) {
		this.spaceType = spaceType == null ? SpaceType.defaultType : spaceType;
		if (editText != null) {
			// 按新格式重排已有文字
			format(editText.getText());
		}
	}

	public SpaceType getSpaceType() {
		return spaceType;
	}

	/**
	 * 去掉空格后的文字
	 */
	public String getTextNotSpace() {
		if (editText == null) {
			return "";
		}
		return editText.getText().toString().replace(" ", "");
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(Editable s) {
		format(s);
	}

	private void format(Editable s) {
		if (isChanging || s == null) {
			return;
		}
		String text = s.toString();
		String formatted = addSpace(text.replace(" ", ""));
		if (formatted.length() > maxLength) {
			// Cutting can leave a trailing space, which trim drops: maxLength 5 on "1234 5" gives
			// "1234 " and then "1234".
			formatted = formatted.substring(0, maxLength).trim();
		}
		// Unchanged text skips the replace, so the cursor stays where the user put it.
		if (formatted.equals(text)) {
			return;
		}
		// 光标前的非空格字符数，重排后放回同样的位置
		int selection = editText.getSelectionEnd();
		// A selection outside the old text, such as -1 when the field has no cursor, is treated as
		// the end of the text.
		if (selection < 0 || selection > text.length()) {
			selection = text.length();
		}
		int digitsBefore = text.substring(0, selection).replace(" ", "").length();

		// replace fires afterTextChanged again on this same Editable, and the flag makes that
		// nested call return at once.
		isChanging = true;
		s.replace(0, s.length(), formatted);
		isChanging = false;

		// The walk goes through formatted until digitsBefore non-space characters are passed.
		// Typing a fourth digit after "138" with the cursor at 4 gives "138 0", and the walk stops
		// at 5, after the new digit rather than before the space.
		int newSelection = 0;
		int counted = 0;
		while (newSelection < formatted.length() && counted < digitsBefore) {
			if (formatted.charAt(newSelection) != ' ') {
				counted++;
			}
			newSelection++;
		}
		editText.setSelection(Math.min(newSelection, editText.getText().length()));
	}

	private String addSpace(String text) {
		int[] groups;
		switch (spaceType) {
			case mobilePhoneNumberType:
				groups = new int[]{3, 4, 4};
				break;
			case IDCardNumberType:
				groups = new int[]{6, 8, 4};
				break;
			default:
				groups = null;
				break;
		}
		StringBuilder builder = new StringBuilder();
		int index = 0;
		int group = 0;
		while (index < text.length()) {
			// Groups past the last fixed size take the whole rest: 20 digits in ID format give
			// 6-8-4 and then a fourth group of 2. The other types use 4 throughout.
			int size = groups == null ? 4 : (group < groups.length ? groups[group] : text.length() - index);
			int end = Math.min(text.length(), index + size);
			if (builder.length() > 0) {
				builder.append(' ');
			}
			builder.append(text, index, end);
			index = end;
			group++;
		}
		return builder.toString();
	}
}
