/*
 * Guide screen that requires a PersonInfoEntity in the intent's personInfo extra and, just after
 * opening, shows a dialog that cannot be dismissed. Confirming passes the same record on to
 * LocalEcardEntryActivity and closes this screen, while declining only closes it. The background
 * takes clicks so that they don't reach anything beneath it.
 */
package com.neusoft.gopayyt.ecard;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.RelativeLayout;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.neusoft.gopayyt.R;
import com.neusoft.gopayyt.core.ui.activity.SiActivity;
import com.neusoft.gopayyt.insurance.data.PersonInfoEntity;

/**
 * desc:电子居民健康卡引导界面
 */
public class EcardGuideActivity extends SiActivity {

    private RelativeLayout layoutBg;
    private PersonInfoEntity personInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gesture_guide);

        initView();
        initData();
        initEvent();
    }

    @Override
    protected void initView() {
        layoutBg=(RelativeLayout)findViewById(R.id.layoutBg);
    }

    @Override
    protected void initData() {
        getIntentData();

        // The dialog is posted with a 100 ms delay on a Handler for the current thread, so it
        // opens after onCreate has returned.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                showDialog();
            }
        },100);
    }

    @Override
    protected void initEvent() {
        // An empty listener still makes the view clickable, so touches are consumed here instead
        // of reaching views beneath it.
        layoutBg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
               // 拦截背景点击，不做处理
            }
        });
    }

    /**
     * desc:获取传递信息
     */
    private void getIntentData() {
        Intent intent=getIntent();
        if(intent==null){
            onBackPressed();
        }
        // The record is read under the key personInfo, the same key goToEcard uses when it
        // forwards the record.
        personInfo=(PersonInfoEntity)intent.getSerializableExtra("personInfo");
        if(personInfo==null){
            finish();
        }
    }

    private void showDialog(){
        // cancelable(false) stops the back key and outside touches from dismissing the dialog, so
        // the user has to choose one of the two buttons.
        new MaterialDialog.Builder(this)
                .title(R.string.prompt_alert)
                .content(R.string.ecard_auth_alert)
                .positiveText(getString(R.string.ecard_btn_getcard))
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        dialog.dismiss();
                        goToEcard();
                    }
                })
                .negativeText(getString(R.string.ecard_btn_cancel))
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        dialog.dismiss();
                        finish();
                    }
                })
                .cancelable(false)
                .show();

    }
    /**
     * desc:跳到电子健康卡入口界面
     */
    private void goToEcard(){
        Intent intent=new Intent();
        intent.setClass(this, LocalEcardEntryActivity.class);
        intent.putExtra("personInfo",personInfo);
        startActivity(intent);
        // Finishing here removes the guide from the back stack, so pressing back on the entry
        // screen doesn't return to it.
        finish();
    }
}
