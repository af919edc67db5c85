/*
 * A TextView that always reports itself as focused, so focus-dependent behaviour such as marquee
 * scrolling of single-line text runs without the view holding real focus.
 */
package com.neusoft.gopayyt.base.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class MarqueeTextView extends TextView {
	public MarqueeTextView(Context paramContext) {
		super(paramContext);
	}

	public MarqueeTextView(Context paramContext, AttributeSet paramAttributeSet) {
		super(paramContext, paramAttributeSet);
	}

	public MarqueeTextView(Context paramContext,
			AttributeSet paramAttributeSet, int paramInt) {
		super(paramContext, paramAttributeSet, paramInt);
	}

	@Override
	public boolean isFocused() {
		return true;
	}
}
