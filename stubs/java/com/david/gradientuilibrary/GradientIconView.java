// Stand-in for the com.david.gradientuilibrary widget library, which no registry serves: an
// ImageView whose icon (android:src) fades between a white copy (alpha 0, over a picture) and its
// own colours (alpha 1, over a plain bar) as setIconAlpha is called.
package com.david.gradientuilibrary;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

public class GradientIconView extends AppCompatImageView {

    private float mIconAlpha = 1f;

    public GradientIconView(Context context) {
        this(context, null);
    }

    public GradientIconView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GradientIconView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** alpha 0 shows the icon white, 1 in its own colours; values between blend the two. */
    public void setIconAlpha(float alpha) {
        mIconAlpha = Math.max(0f, Math.min(1f, alpha));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Drawable drawable = getDrawable();
        if (drawable == null || mIconAlpha >= 1f) {
            super.onDraw(canvas);
            return;
        }
        // White copy underneath, fading out as the coloured icon fades in on top.
        drawable.mutate();
        drawable.setColorFilter(0xFFFFFFFF, PorterDuff.Mode.SRC_IN);
        drawable.setAlpha((int) (255 * (1f - mIconAlpha)));
        super.onDraw(canvas);
        drawable.clearColorFilter();
        drawable.setAlpha((int) (255 * mIconAlpha));
        super.onDraw(canvas);
        drawable.setAlpha(255);
    }
}
