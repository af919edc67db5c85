/*
 * A full-screen, undimmed dialog that steps through a given array of drawable resources one at a
 * time. It advances on each completed tap or back-key press and dismisses itself after the last
 * image. isKeyDown pairs a press with its release, so that only a full down-then-up advances;
 * index points at the resource currently shown. Each step recycles the shown bitmap before
 * decoding the next one. If decoding runs out of memory, that step shows a blank image instead of
 * crashing.
 */
package com.neusoft.gopayyt.base.ui;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.WindowManager;
import android.widget.ImageView;

import com.neusoft.gopayyt.R;
import com.neusoft.gopayyt.base.utils.ImageUtil;
import com.neusoft.gopayyt.base.utils.LogUtil;

public class ScrawlDialog extends Dialog {

    private ImageView bg;
    private Bitmap currentBitmap;
    /**
     * Resources shown in order; the constructor decodes resList[0] at once, so the array needs at
     * least one entry.
     */
    private int[] resList;
    private Context context;
    /**
     * Set by a touch or back-key down and cleared by the matching up; an up without a prior down
     * is ignored.
     */
    private boolean isKeyDown = false;

    private int index = 0;


    public ScrawlDialog(Context context, int[] resList) {
        super(context, R.style.no_title_dialog);
        this.context = context;
        this.resList = resList;
        setContentView(R.layout.view_dialog_scrawl);
        bg = (ImageView) findViewById(R.id.scrawlBackground);

        // The first image is decoded and shown before the window attributes are adjusted.
        initBmp();

        final android.view.WindowManager.LayoutParams lp = getWindow().getAttributes();

        // The dim flag is paired with a dimAmount of 0 below, so nothing behind the dialog is
        // visibly darkened.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

        lp.gravity = Gravity.TOP;
        lp.height = android.view.WindowManager.LayoutParams.MATCH_PARENT;
        lp.width = android.view.WindowManager.LayoutParams.MATCH_PARENT;
        lp.dimAmount = 0.0f;

        getWindow().setAttributes(lp);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int act = event.getAction();
        // Both the first finger and any extra finger arm the flag.
        if (act == MotionEvent.ACTION_POINTER_DOWN || act == MotionEvent.ACTION_DOWN) {
            isKeyDown = true;
        } else if (isKeyDown && (act == MotionEvent.ACTION_CANCEL || act == MotionEvent.ACTION_POINTER_UP || act == MotionEvent.ACTION_UP)) {
            isKeyDown = false;
            showNextOrDismiss();
        }

        return super.onTouchEvent(event);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        int action = event.getKeyCode();

        // The back key is consumed on both down and up, so it never closes the dialog directly; it
        // only advances.
        if (action == KeyEvent.KEYCODE_BACK) {

            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                isKeyDown = true;
            }

            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {

        int action = event.getKeyCode();

        if (action == KeyEvent.KEYCODE_BACK) {
            int act = event.getAction();

            // Example with three resources: the first two back presses move index to 1 and then 2,
            // and the third press dismisses the dialog.
            if ((act == KeyEvent.ACTION_UP) && isKeyDown) {
                isKeyDown = false;
                showNextOrDismiss();
            }

            return true;
        }

        return super.onKeyUp(keyCode, event);
    }

    /**
     * The drawable is detached before its bitmap is recycled, so the view never tries to draw a
     * recycled bitmap; the cast expects the BitmapDrawable that setImageBitmap creates.
     */
    private void clearImageView(ImageView bg) {
        if (bg != null) {
            BitmapDrawable drawable = (BitmapDrawable) bg.getDrawable();
            bg.setImageDrawable(null);
            if (drawable != null) {
                Bitmap bitmap = drawable.getBitmap();
                if (bitmap != null && !bitmap.isRecycled()) {
                    bitmap.recycle();
                }
            }
        }
    }

    private void initBmp() {
        try {
            currentBitmap = ImageUtil.getBmpFromRes(context, resList[index]);
        } catch (OutOfMemoryError exception) {
            LogUtil.e(context, "ScrawlDialog Out Of Memory: " + index);
            if (currentBitmap != null && !currentBitmap.isRecycled()) {
                currentBitmap.recycle();
            }
            currentBitmap = null;
        }

        // A null bitmap leaves the view empty for this step.
        if (bg != null) bg.setImageBitmap(currentBitmap);
    }

    /**
     * Also callable from outside to advance by hand; at the last index, dismiss() is called
     * instead of incrementing.
     */
    public void showNextOrDismiss() {
        clearImageView(bg);
        if (index < resList.length - 1) {
            index++;
            initBmp();
        } else {
            dismiss();
        }
    }
}
