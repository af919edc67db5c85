/*
 * Fills in a Toolbar whose layout carries its own title TextView and action views: each helper
 * clears the built-in title, writes the given text into textViewTitle, and attaches listeners to
 * whichever back, image or text action views that variant uses. The same toolbar instance is
 * returned so calls can be chained, and the layout must contain every id the chosen helper looks
 * up.
 */
package com.neusoft.gopayyt.function.actionbar;

import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import com.neusoft.gopayyt.R;

public class SiToolBar {
    public static Toolbar getTitleAndBackToolBar(Toolbar toolbar, View.OnClickListener backClickListener, String title) {
        // Clearing the framework title keeps it from showing alongside the custom textViewTitle
        // view.
        toolbar.setTitle(null);

        TextView textViewTitle = (TextView) toolbar.findViewById(R.id.textViewTitle);
        textViewTitle.setText(title);

        toolbar.findViewById(R.id.imageViewBack).setOnClickListener(backClickListener);

        return toolbar;
    }

    public static Toolbar getTitleToolBar(Toolbar toolbar, String title) {
        toolbar.setTitle(null);

        TextView textViewTitle = (TextView) toolbar.findViewById(R.id.textViewTitle);
        textViewTitle.setText(title);

        return toolbar;
    }
    public static Toolbar getTitleAndImageButton(Toolbar toolbar,View.OnClickListener imagebutton, String title) {
        toolbar.setTitle(null);

        TextView textViewTitle = (TextView) toolbar.findViewById(R.id.textViewTitle);
        textViewTitle.setText(title);

        toolbar.findViewById(R.id.imageButtonAction).setOnClickListener(imagebutton);

        return toolbar;
    }
    /**
     * Unlike getTitleAndImageButton, this variant also wires the back view, and it sets both the
     * listener and the label on textButtonAction.
     */
    public static Toolbar getTitleAndTextButton(Toolbar toolbar,View.OnClickListener backClickListener, View.OnClickListener textButton, String title,String text) {
        toolbar.setTitle(null);

        TextView textViewTitle = (TextView) toolbar.findViewById(R.id.textViewTitle);
        textViewTitle.setText(title);

        toolbar.findViewById(R.id.imageViewBack).setOnClickListener(backClickListener);

        toolbar.findViewById(R.id.textButtonAction).setOnClickListener(textButton);
        TextView textButton1 = (TextView) toolbar.findViewById(R.id.textButtonAction);
        textButton1.setText(text);
        return toolbar;
    }
}
