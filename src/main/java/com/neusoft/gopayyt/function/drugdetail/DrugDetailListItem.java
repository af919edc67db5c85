/*
 * Builds one row of a drug detail list as a RelativeLayout that inflates view_drugdetail_item and
 * adds it as its only child. Each constructor stores its inputs and then runs init(). init() looks
 * up the child views, fills them from the stored text, image id and listener, and then attaches
 * the listener. The text comes either from a plain String or from a SpannableStringBuilder, as
 * chosen by useTextType.
 */
package com.neusoft.gopayyt.function.drugdetail;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.SpannableStringBuilder;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.neusoft.gopayyt.R;

public class DrugDetailListItem extends RelativeLayout {

    private Context context;
    private LayoutInflater inflater;
    private View mView;
    private TextView textView;
    private ImageView imageView;
    private ImageView arrow;
    private String text;
    private SpannableStringBuilder textBuilder;
    /**
     * 0 means render the String field and 1 means render textBuilder; each constructor sets it
     * before init() reads it.
     */
    private int useTextType = 0;
    /**
     * -1 marks "no image", which removes the icon from the layout.
     */
    private int imageId = -1;
    private OnClickListener onClickListener;

    public DrugDetailListItem(Context context, SpannableStringBuilder textBuilder, int imageId,
            OnClickListener onClickListener) {
        super(context);
        this.context = context;
        this.textBuilder = textBuilder;
        useTextType = 1;
        this.imageId = imageId;
        this.onClickListener = onClickListener;
        init();
    }

    public DrugDetailListItem(Context context, String text, int imageId, OnClickListener onClickListener) {
        super(context);
        this.context = context;
        this.text = text;
        useTextType = 0;
        this.imageId = imageId;
        this.onClickListener = onClickListener;
        init();
    }

    /**
     * Order matters: initData and initEvent use the views that initView looks up, so running them
     * first would meet null fields.
     */
    private void init() {
        initView();
        initData();
        initEvent();
    }

    @SuppressLint("InflateParams")
    private void initView() {
        inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // With a null root the XML root's layout params are not applied, so addView gives the
        // child this layout's default params.
        mView = inflater.inflate(R.layout.view_drugdetail_item, null);
        if (mView != null) {
            textView = (TextView) mView.findViewById(R.id.textViewItemName);
            imageView = (ImageView) mView.findViewById(R.id.imageViewItemImage);
            arrow = (ImageView) mView.findViewById(R.id.imageViewArrow);
            this.addView(mView);
        }
    }

    private void initData() {
        if (useTextType == 0) {
            textView.setText(text);
        } else {
            textView.setText(textBuilder);
        }
        if (imageId != -1) {
            imageView.setVisibility(View.VISIBLE);
            imageView.setImageResource(imageId);
        } else {
            imageView.setVisibility(View.GONE);
        }
        // The arrow uses INVISIBLE, which keeps its space, while the image uses GONE, so a row's
        // layout is the same whether or not it is clickable.
        if (onClickListener != null) {
            arrow.setVisibility(View.VISIBLE);
        } else {
            arrow.setVisibility(View.INVISIBLE);
        }
    }

    private void initEvent() {
        if (onClickListener != null) {
            // The listener is set on the inflated child rather than on this layout itself.
            mView.setOnClickListener(onClickListener);
        }
    }

    /**
     * Updates only the visible text; the text and textBuilder fields keep their constructor
     * values.
     */
    public void setText(String text) {
        if (textView != null) {
            textView.setText(text);
        }
    }
}
