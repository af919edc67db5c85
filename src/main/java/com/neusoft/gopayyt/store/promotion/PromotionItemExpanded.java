/*
 * A promotion row like PromotionItemCollapsed, built from the same view_promotion_item layout in
 * the same way. Unlike that class, it does not force the content onto one line. It can also take a
 * click listener, which is attached to the inflated child view rather than to this RelativeLayout.
 */
package com.neusoft.gopayyt.store.promotion;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.neusoft.gopayyt.R;

/**
 * Describe: 商品促销信息列表 Item 展开布局
 *
 */
public class PromotionItemExpanded extends RelativeLayout {
    private Context context;
    private LayoutInflater inflater;
    private View mView;

    private String title;//标题
    private String text;//内容

    /**
     * May be null; the row then gets no click handler from this class.
     */
    private OnClickListener onClickListener;

    private TextView textViewTitle;//标题控件
    private TextView textViewContent;//内容控件

    public PromotionItemExpanded(Context context, String title, String text, OnClickListener onClickListener) {
        super(context);
        this.context = context;
        this.title = title;
        this.text = text;
        this.onClickListener = onClickListener;
        // init runs after all four fields are set, because initData and initEvent read them.
        init();
    }

    /**
     * 初始化
     */
    private void init() {
        // initView must run first, since initData fills the TextViews it finds and initEvent uses
        // mView.
        initView();
        initData();
        initEvent();
    }

    @SuppressLint("InflateParams")
    private void initView() {
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A null parent means the XML root's layout params are ignored; addView below attaches the
        // view with default params.
        mView = inflater.inflate(R.layout.view_promotion_item, null);

        if (null != mView) {
            textViewTitle = (TextView) mView.findViewById(R.id.textViewTitle);
            textViewContent = (TextView) mView.findViewById(R.id.textViewContent);

            addView(mView);
        }
    }

    //给控件填充数据
    private void initData() {
        //标题
        textViewTitle.setText(title);
        //内容
        textViewContent.setText(text);
    }

    //给控件数据做逻辑处理
    private void initEvent() {
        // A null listener skips the call, leaving the inflated view without a click handler.
        if (null != onClickListener) {
            mView.setOnClickListener(onClickListener);
        }
    }
}
