/*
 * Builds custom action bar content from layout resources. One bar has a back image and a title.
 * The other adds a right-hand export control that shows either text or a base64 image, and can be
 * recoloured from a string map. Both static methods follow the same sequence: hide the default
 * home, title and logo, drop elevation on API 21 and later, set the custom layout, wire its views,
 * then zero the insets of a parent Toolbar. Each returns the ActionBar it was given.
 */
package com.neusoft.si.j2clib.base.actionbar;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.neusoft.si.j2clib.R;
import com.neusoft.si.j2clib.base.util.ImgUtil;
import com.neusoft.si.j2clib.base.view.DrawableTextView;

import java.util.HashMap;

public class SupportSiActionBar {

    public static ActionBar getTitleAndBackActionBar(ActionBar actionBar, View.OnClickListener backClick, String title) {
        // Custom display must be on and the built-in home, title and logo off, or the default
        // elements would draw alongside the custom layout.
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setDisplayUseLogoEnabled(false);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            actionBar.setElevation(0);
        }
        actionBar.setCustomView(R.layout.j2clib_actionbar_title_and_back);
        View rootView = actionBar.getCustomView().findViewById(R.id.action_bar_root);
        ((ImageView)actionBar.getCustomView().findViewById(R.id.imageViewBack)).setOnClickListener(backClick);
        ((TextView)actionBar.getCustomView().findViewById(R.id.textViewTitle)).setText(title);
        // When the ActionBar is backed by a Toolbar, the custom view's parent is that Toolbar.
        // Zeroing its start and end content insets lets the layout span the full width.
        if (rootView.getParent() instanceof Toolbar) {
            Toolbar parent = (Toolbar) rootView.getParent();
            parent.setContentInsetsAbsolute(0, 0);
        }
        return actionBar;
    }

    public static ActionBar getTitleAndBackAndExportActionBar(Context context, ActionBar actionBar, View.OnClickListener backClick, View.OnClickListener exportClick, String title, String exportTitle, HashMap<String,String> naviInfo) {
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setDisplayUseLogoEnabled(false);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            actionBar.setElevation(0);
        }
        actionBar.setCustomView(R.layout.j2clib_actionbar_title_and_back_and_export);
        View rootView = actionBar.getCustomView().findViewById(R.id.action_bar_root);
        ImageView imageViewBack = (ImageView) actionBar.getCustomView().findViewById(R.id.imageViewBack);
        TextView textViewTitle = (TextView) actionBar.getCustomView().findViewById(R.id.textViewTitle);
        DrawableTextView textViewExport = (DrawableTextView) actionBar.getCustomView().findViewById(R.id.textViewExport);

        // A null map or a blank entry leaves each of these null, so the layout's own colours and
        // back image stay.
        String naviColor = null;
        String naviTitleColor = null;
        String naviBackTheme = null;
        String naviExportBackground = null;
        // Keys are read as follows: naviColor sets the bar background, naviTitleColor sets the
        // title and export text, naviBackTheme picks the back image, and rightBtnColor sets the
        // export background. Empty strings are turned into null.
        if (naviInfo != null) {
            naviColor = naviInfo.get("naviColor");
            naviTitleColor = naviInfo.get("naviTitleColor");
            naviBackTheme  = naviInfo.get("naviBackTheme");
            naviExportBackground = naviInfo.get("rightBtnColor");
            if (TextUtils.isEmpty(naviColor)) naviColor = null;
            if (TextUtils.isEmpty(naviTitleColor)) naviTitleColor = null;
            if (TextUtils.isEmpty(naviBackTheme)) naviBackTheme = null;
            if (TextUtils.isEmpty(naviExportBackground)) naviExportBackground = null;
        }
        // Color.parseColor takes forms such as "#RRGGBB" or "#AARRGGBB" and throws
        // IllegalArgumentException for text it cannot parse. For example, "#FF0000" gives red.
        if (!TextUtils.isEmpty(naviColor)) rootView.setBackgroundColor(Color.parseColor(naviColor));
        if (!TextUtils.isEmpty(naviTitleColor)) {
            textViewTitle.setTextColor(Color.parseColor(naviTitleColor));
            textViewExport.setTextColor(Color.parseColor(naviTitleColor));
        }
        if (!TextUtils.isEmpty(naviExportBackground)) textViewExport.setBackgroundColor(Color.parseColor(naviExportBackground));
        if (!TextUtils.isEmpty(naviBackTheme)) {
            // The theme is upper-cased before matching, so "light" selects the white back image.
            // Any value other than the three cases leaves the layout's image unchanged.
            switch (naviBackTheme.toUpperCase()) {
                case "LIGHT":
                    imageViewBack.setImageResource(R.drawable.j2clib_back_white);
                    break;
                case "DARK":
                    imageViewBack.setImageResource(R.drawable.j2clib_back_black);
                    break;
                case "GRAY":
                    imageViewBack.setImageResource(R.drawable.j2clib_back_gray);
                    break;
            }
        }
        ((ImageView)actionBar.getCustomView().findViewById(R.id.imageViewBack)).setOnClickListener(backClick);
        ((TextView)actionBar.getCustomView().findViewById(R.id.textViewTitle)).setText(title);
        // A null or empty exportTitle makes the export view INVISIBLE, which still keeps its space
        // in the layout, and no click listener is set.
        if (TextUtils.isEmpty(exportTitle)) {
            actionBar.getCustomView().findViewById(R.id.textViewExport).setVisibility(View.INVISIBLE);
        } else {
            // Longer values are treated as a base64 image ("prefix,data")
            if (exportTitle.length() > 13) {
                // The text is split at commas and the segment after the first comma is decoded to
                // a bitmap, then wrapped as a drawable. For example, "data:image/png;base64,AAAA"
                // decodes "AAAA".
                textViewExport.setCustomCompoundDrawable(
                        ImgUtil.BitmapToDrawable(ImgUtil.base64ToBitmap(exportTitle.split(",")[1]), context), 2);
            } else {
                textViewExport.setText(exportTitle);
            }
            textViewExport.setVisibility(View.VISIBLE);
            // The export click listener is attached only on this branch, where the view is shown.
            textViewExport.setOnClickListener(exportClick);
        }
        if (rootView.getParent() instanceof Toolbar) {
            Toolbar parent = (Toolbar) rootView.getParent();
            parent.setContentInsetsAbsolute(0, 0);
        }
        return actionBar;
    }

}
