/*
 * Shows a company's account-check summary using only data passed in by the caller, with no network
 * request. getIntentData reads the CompanyAuthInfoEntity and CompanyCheck extras. putData then
 * writes the name and code, a formatted check sentence with the amount coloured, and a fixed tip.
 * Two format resources are used: a four-argument one when a transferred time is present, and a
 * three-argument one when it is not.
 */
package com.neusoft.gopayyt.enterprise;

import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.neusoft.gopayyt.R;
import com.neusoft.gopayyt.base.utils.StrUtil;
import com.neusoft.gopayyt.core.ui.activity.SiActivity;
import com.neusoft.gopayyt.enterprise.data.CompanyAuthInfoEntity;
import com.neusoft.gopayyt.enterprise.data.CompanyCheck;
import com.neusoft.gopayyt.function.actionbar.SiActionBar;

/**
 * 功能 : 查帐
 */
public class EntQueryCheckActivity extends SiActivity {

    private TextView textViewEntName, textViewEntCode, textViewCheck, textViewTipContent;

    /** 提示框 */
    private LinearLayout layoutWarmly;

    /** 数据对象 */
    private CompanyAuthInfoEntity entitySelected;

    /** 查帐对象 */
    private CompanyCheck companyCheck;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initView must run first because putData, reached through initEvent, writes into those
        // views, and initData must load both extras before that.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ent_check);
        initView();
        initData();
        initEvent();
    }

    @Override
    protected void initView() {
        textViewEntName = (TextView) findViewById(R.id.textViewEntName);
        textViewEntCode = (TextView) findViewById(R.id.textViewEntCode);
        textViewCheck = (TextView) findViewById(R.id.textViewCheck);
        layoutWarmly = (LinearLayout) findViewById(R.id.layoutWarmly);
        textViewTipContent = (TextView) layoutWarmly.findViewById(R.id.textViewTipContent);
    }

    @Override
    protected void initData() {
        getIntentData();
        // 初始化标题
        SiActionBar.getTitleAndBackActionBar(getSupportActionBar(), new View.OnClickListener() {

            @Override
            public void onClick(final View v) {
                finish();
            }
        }, getResources().getString(R.string.activity_ent_check_title));
    }

    @Override
    protected void initEvent() {
        putData();// 填充数据
    }

    /** 得到上面界面传递过来的数据 */
    private void getIntentData() {
        final Intent intent = getIntent();
        if (intent == null) {
            finish();
        }
        entitySelected = (CompanyAuthInfoEntity) intent.getSerializableExtra("CompanyAuthInfoEntity");
        // Both extras must be present, since putData reads each of them without a null check.
        companyCheck = (CompanyCheck) intent.getSerializableExtra("CompanyCheck");
    }

    /** 功能 : 赋予数据 */
    private void putData() {
        if (textViewEntName != null) {
            textViewEntName.setText(entitySelected.getCompanyName());
        }
        if (textViewEntCode != null) {
            textViewEntCode.setText(entitySelected.getCompanyCode());
        }
        if (textViewCheck != null) {
            SpannableStringBuilder builder;
            // An empty or missing transferred time selects the shorter three-argument sentence.
            if (StrUtil.isNotEmpty(companyCheck.getTransferredTime())) {
                // The coloured span starts at op-time length + 5 and covers as many characters as
                // the amount has. For example, a 10-character op time and the amount "300.00" give
                // the range 15 to 21. This holds only if the formatted text puts the amount
                // exactly 5 characters after the op time. If it does not, the colour lands on the
                // wrong characters, and a range past the end of the text makes setSpan throw.
                builder = buildSpannableString(String.format(getResources().getString(R.string.activity_ent_check_content), companyCheck.getOpTime(), companyCheck.getAmount(),
                        companyCheck.getCheckTime(), companyCheck.getTransferredTime()), companyCheck.getOpTime().length() + 5, companyCheck.getOpTime().length() + 5 + companyCheck.getAmount()
                        .length(), getResources().getColor(R.color.color_main));
            } else {
                // Uses the same offsets as the four-argument branch, so both string resources must
                // place the amount at the same position.
                builder = buildSpannableString(String.format(getResources().getString(R.string.activity_ent_check_content1), companyCheck.getOpTime(), companyCheck.getAmount(),
                        companyCheck.getCheckTime()), companyCheck.getOpTime().length() + 5, companyCheck.getOpTime().length() + 5 + companyCheck.getAmount().length(),
                        getResources().getColor(R.color.color_main));
            }
            textViewCheck.setText(builder);
        }
        if (layoutWarmly != null) {
            layoutWarmly.setVisibility(View.VISIBLE);
            if (textViewTipContent != null) {
                // The tip is a fixed string resource, unlike the tip in the other screens, which
                // comes from the reply.
                textViewTipContent.setText(getResources().getString(R.string.activity_ent_check_tip));
            }
        }
    }

    /**
     * Wraps info in one foreground colour span over [start, end). EXCLUSIVE_EXCLUSIVE keeps the
     * span from growing when text is later inserted at either edge.
     */
    private SpannableStringBuilder buildSpannableString(final String info, final int start, final int end, final int color) {
        final SpannableStringBuilder builder = new SpannableStringBuilder(info);
        final ForegroundColorSpan colorSpan = new ForegroundColorSpan(color);
        builder.setSpan(colorSpan, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return builder;
    }
}
