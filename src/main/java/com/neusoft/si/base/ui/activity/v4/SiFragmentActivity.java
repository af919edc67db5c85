/*
 * Support-library activity base that offers one helper for closing the soft keyboard.
 */
package com.neusoft.si.base.ui.activity.v4;

import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.view.inputmethod.InputMethodManager;

/**
 * 基础FragmentActivity（support v4）
 */
public abstract class SiFragmentActivity extends FragmentActivity {

    /**
     * Hides the keyboard using the window token of the activity's decor view, so it works
     * whichever view has focus.
     */
    protected void hideInputMethod() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
    }
}
