/*
 * A list row that inflates its layout into itself and holds a name label and a check box. It
 * implements Checkable by passing the checked state to and from that check box, so a list view can
 * mark rows as chosen. When the state is set, the check box background also changes: a selection
 * icon when checked and a transparent color when not.
 */
package com.neusoft.gopayyt.siquery.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.Checkable;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.neusoft.gopayyt.R;

public class ChoiceListItemView  extends LinearLayout implements Checkable{
    /**
     * 名称
     */
    private TextView nameTxt;
    /**
     * 选择按钮
     */
    private CheckBox selectBtn;
    /**
     * 构造函数
     * @param context 上下文
     * @param attrs 参数列表
     */
    public ChoiceListItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater inflater = LayoutInflater.from(context);
        // Passing this as the root with attachToRoot true adds the layout's views as children of
        // this LinearLayout, so the returned view is this row and the lookups below search those
        // children.
        View view =  inflater.inflate(R.layout.view_si_query_more_popup_item, this, true);
        nameTxt = (TextView) view.findViewById(R.id.textView);
        selectBtn = (CheckBox) view.findViewById(R.id.radioCheck);
    }

    /**
     * 设置名称
     * @param text 名称
     */
    public void setName(String text){
        nameTxt.setText(text);
    }
    @Override
    public boolean isChecked() {
        return selectBtn.isChecked();
    }

    @Override
    public void setChecked(boolean checked) {
        selectBtn.setChecked(checked);
        if (checked) {
            // The selection icon is shown only while checked; setting the row unchecked resets the
            // background to transparent.
            selectBtn.setBackgroundResource(R.drawable.ico_secelt);
        } else {
            selectBtn.setBackgroundResource(R.color.transparent);
        }
    }

    @Override
    public void toggle() {
        selectBtn.toggle();
    }
}
