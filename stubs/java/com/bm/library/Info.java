// Stand-in for the bm PhotoView library, which no registry serves: a snapshot of what a PhotoView
// shows (where the image is drawn inside the view, the view's own box and the zoom factor), as
// returned by PhotoView.getInfo().
package com.bm.library;

import android.graphics.RectF;

public class Info {

    final RectF mImageRect;
    final RectF mWidgetRect;
    final float mScale;

    Info(RectF imageRect, RectF widgetRect, float scale) {
        mImageRect = imageRect;
        mWidgetRect = widgetRect;
        mScale = scale;
    }
}
