// Stand-in for the com.david.gradientuilibrary widget library, which no registry serves: a
// TextView whose text colour fades between white (alpha 0, over a picture) and its own
// android:textColor (alpha 1, over a plain bar) as setTextViewAlpha is called.
package com.david.gradientuilibrary;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

public class GradientTextView extends AppCompatTextView {

    private final int mFullColor;

    public GradientTextView(Context context) {
        this(context, null);
    }

    public GradientTextView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.textViewStyle);
    }

    public GradientTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mFullColor = getCurrentTextColor();
    }

    /** alpha 0 shows the text white, 1 in its own colour; values between blend the two. */
    public void setTextViewAlpha(float alpha) {
        float a = Math.max(0f, Math.min(1f, alpha));
        int r = (int) (255 + (Color.red(mFullColor) - 255) * a);
        int g = (int) (255 + (Color.green(mFullColor) - 255) * a);
        int b = (int) (255 + (Color.blue(mFullColor) - 255) * a);
        setTextColor(Color.argb(Color.alpha(mFullColor), r, g, b));
    }
}
