/*
 * Stacks a content TextView and a right-aligned toggle TextView in a vertical LinearLayout.
 * setText resets the state and posts a check that runs after layout, when the line count is known,
 * and sets overflow from it. applyState chooses the max lines and the toggle label from overflow
 * and expanded. Each toggle click flips expanded and calls applyState again.
 */
package com.neusoft.gopayyt.base.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.neusoft.gopayyt.R;

/**
 * 可展开的文字：默认只显示前几行，超出时显示“展开”，点击后显示全文，再点“收起”。
 */
public class ExpandableTextView extends LinearLayout {

	/** 收起时显示的行数 */
	private static final int COLLAPSED_LINES = 3;

	private TextView textViewContent;

	private TextView textViewToggle;

	/**
	 * Reset to false by every setText, so new text always starts collapsed.
	 */
	private boolean expanded = false;

	/** 全文是否超过收起时的行数（setText 后排版时测得） */
	private boolean overflow = false;

	public ExpandableTextView(Context context) {
		this(context, null);
	}

	public ExpandableTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);

		textViewContent = new TextView(context);
		textViewContent.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
		textViewContent.setTextColor(getResources().getColor(R.color.views_text_gray));
		textViewContent.setLineSpacing(0, 1.2f);
		addView(textViewContent, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));

		textViewToggle = new TextView(context);
		textViewToggle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
		textViewToggle.setTextColor(getResources().getColor(R.color.views_text_blue));
		// 4dp of vertical padding converted to pixels, e.g. 12 px at density 3.
		int padding = (int) (4 * getResources().getDisplayMetrics().density);
		textViewToggle.setPadding(0, padding, 0, padding);
		textViewToggle.setVisibility(GONE);
		LayoutParams toggleParams = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		toggleParams.gravity = android.view.Gravity.RIGHT;
		addView(textViewToggle, toggleParams);

		textViewToggle.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				expanded = !expanded;
				applyState();
			}
		});
	}

	public void setText(String text) {
		expanded = false;
		overflow = false;
		textViewContent.setText(text);
		// The content is shown uncollapsed and the toggle stays hidden until the posted check
		// below runs.
		textViewContent.setMaxLines(Integer.MAX_VALUE);
		textViewToggle.setVisibility(GONE);
		// 排版后才能知道行数
		textViewContent.post(new Runnable() {
			@Override
			public void run() {
				// Example: text that lays out in 5 lines gives overflow true, so it shows 3 lines
				// with the expand label; text of 3 lines or fewer leaves the toggle hidden.
				overflow = textViewContent.getLineCount() > COLLAPSED_LINES;
				applyState();
			}
		});
	}

	public CharSequence getText() {
		return textViewContent.getText();
	}

	public boolean isExpanded() {
		return expanded;
	}

	private void applyState() {
		// Without overflow the method returns here whatever expanded holds, so short text never
		// shows the toggle.
		if (!overflow) {
			textViewContent.setMaxLines(Integer.MAX_VALUE);
			textViewToggle.setVisibility(GONE);
			return;
		}
		textViewToggle.setVisibility(VISIBLE);
		if (expanded) {
			textViewContent.setMaxLines(Integer.MAX_VALUE);
			textViewToggle.setText(R.string.views_expandable_collapse);
		} else {
			textViewContent.setMaxLines(COLLAPSED_LINES);
			textViewToggle.setText(R.string.views_expandable_expand);
		}
	}
}
