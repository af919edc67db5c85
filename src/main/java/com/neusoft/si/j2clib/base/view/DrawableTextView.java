/*
 * TextView subclass that sets one compound drawable at a time from code, sized to the text.
 */
package com.neusoft.si.j2clib.base.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

/**
 * 可在代码中设置四周图标的TextView
 */
public class DrawableTextView extends AppCompatTextView {

    public DrawableTextView(Context context) {
        super(context);
    }

    public DrawableTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DrawableTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * 设置图标
     *
     * @param position 0左 1上 2右 3下
     */
    public void setCustomCompoundDrawable(Drawable drawable, int position) {
        // A non-null icon is scaled to a square the size of the current text in pixels, so 42 px
        // text gives 42x42 bounds. setCompoundDrawables does not size drawables on its own.
        if (drawable != null) {
            int size = (int) getTextSize();
            drawable.setBounds(0, 0, size, size);
        }
        Drawable[] drawables = getCompoundDrawables();
        // A position outside 0 to 3 throws ArrayIndexOutOfBoundsException. The other three sides
        // keep their current drawables, and a null drawable clears this side.
        drawables[position] = drawable;
        setCompoundDrawables(drawables[0], drawables[1], drawables[2], drawables[3]);
    }
}
