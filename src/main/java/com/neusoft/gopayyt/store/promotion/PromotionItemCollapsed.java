/*
 * A compact promotion row. The constructor stores a title and text, then init inflates
 * view_promotion_item, adds it to this RelativeLayout and fills its two TextViews. It then forces
 * the content onto one line, cut with an ellipsis at the end when it is too long.
 */
package com.neusoft.gopayyt.store.promotion;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.neusoft.gopayyt.R;

/**
 * Describe: 商品促销信息列表 Item 折叠布局
 *
 */
public class PromotionItemCollapsed extends RelativeLayout {
    private Context context;
    private LayoutInflater inflater;
    private View mView;

    private String title;//标题
    private String text;//内容

    private TextView textViewTitle;//标题控件
    private TextView textViewContent;//内容控件

    public PromotionItemCollapsed(Context context, String title, String text) {
        super(context);
        this.context = context;
        this.title = title;
        this.text = text;
        // init must be the last step, because initData reads the title and text fields assigned
        // just above.
        init();
    }

    /**
     * 初始化
     */
    private void init() {
        // initView has to come first: initData and initEvent both use the TextViews it looks up.
        initView();
        initData();
        initEvent();
    }

    @SuppressLint("InflateParams")
    private void initView() {
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with a null parent, so the layout params on the XML root are not applied;
        // addView then attaches it with this layout's defaults.
        mView = inflater.inflate(R.layout.view_promotion_item, null);

        // initData and initEvent dereference the TextViews found only inside this branch, so they
        // depend on it having run.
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
        // 让TextView单行显示
        textViewContent.setSingleLine();
        // 当文本太长时以省略号代替
        textViewContent.setEllipsize(TextUtils.TruncateAt.END);
    }
}
