/*
 * Shows the page after an insured person is bound and lets the user start the card application.
 * getIntentData reads the PersonInfoEntity extra and finishes if it is absent. The auth button
 * hands that entity to ECardAgent.startCheck, which answers through one of three callbacks. The
 * local flow opens LocalEcardEntryActivity for result with request code 333, and onActivityResult
 * forwards its data and closes. A successful apply returns the updated entity. The incoming key is
 * "PersonInfoEntity" and every outgoing key is "personInfoEntity", so callers must use each
 * spelling exactly.
 */
package com.neusoft.gopayyt.insurance;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;

import com.neusoft.gopayyt.R;
import com.neusoft.gopayyt.core.ui.activity.SiActivity;
import com.neusoft.gopayyt.ecard.LocalEcardEntryActivity;
import com.neusoft.gopayyt.ecard.util.ECardAgent;
import com.neusoft.gopayyt.function.actionbar.SiToolBar;
import com.neusoft.gopayyt.insurance.data.PersonInfoEntity;

import java.util.List;

import retrofit.client.Header;

/**
 * ClassName: InsuranceBaseSuccessActivity<br/>
 * Description: 城镇医保开通绑定成功页.
 * 
 */
public class InsuranceBaseSuccessActivity extends SiActivity {

    // 授权按钮
    private Button buttonAuth;
    // 卡信息
    private PersonInfoEntity personInfo;
    // 是否直接选择
    private boolean directSelect = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_insurance_base_success);
        // 初始化界面
        initView();
        // 初始化数据
        initData();
        // 初始化事件
        initEvent();
    }

    @Override
    protected void initView() {
        // The only view this activity looks up itself. The toolbar is found in initData.
        buttonAuth = (Button) findViewById(R.id.buttonAuth);
    }

    @Override
    protected void initData() {
        // 获取界面传递数据.
        getIntentData();
        // 获取界面布局进行绑定
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        // 设置标题栏按钮.
        SiToolBar.getTitleAndBackToolBar(toolbar, new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // Delegates to onBackPressed, so the toolbar arrow and the hardware Back return
                // the same result.
                onBackPressed();
            }
        }, getResources().getString(R.string.insurance_addmod_auth));
    }

    @Override
    protected void initEvent() {

        // 申请
        buttonAuth.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // ECardAgent receives this activity and the current entity. Which callback runs is
                // decided inside ECardAgent.
                new ECardAgent(InsuranceBaseSuccessActivity.this, personInfo) {

                    @Override
                    protected void onLocalFlow() {
                        // 本地线下支持.
                        Intent intent = new Intent();
                        intent.setClass(InsuranceBaseSuccessActivity.this,
                                LocalEcardEntryActivity.class);
                        // Passes the entity read from the intent, not a value returned by the
                        // agent.
                        intent.putExtra("personInfo", InsuranceBaseSuccessActivity.this.personInfo);
                        // Request code 333 is the one onActivityResult matches to forward this
                        // child's result.
                        InsuranceBaseSuccessActivity.this.startActivityForResult(intent, 333);
                    }

                    @Override
                    protected void onApplySuccess(PersonInfoEntity personInfo) {
                        Intent intent = new Intent();
                        Bundle bundle = new Bundle();
                        // 存储易通卡信息.
                        bundle.putSerializable("personInfoEntity", personInfo);
                        // The updated entity from the agent goes back under "personInfoEntity"
                        // with RESULT_OK, and the page closes.
                        intent.putExtras(bundle);
                        // 易通卡开通成功返回.
                        InsuranceBaseSuccessActivity.this.setResult(
                                Activity.RESULT_OK, intent);
                        // 关闭本页面.
                        InsuranceBaseSuccessActivity.this.finish();
                    }

                    // The empty body leaves the page open, and no message is shown here.
                    @Override
                    protected void onApplyError(int statusCode,
                            List<Header> headers, int errorCode, String msg,
                            Throwable t) {

                    }
                }.startCheck();
            }
        });
    }

    /**
     * 获取界面传递对象.
     */
    private void getIntentData() {
        Intent intent = getIntent();
        if (intent == null) {
            this.finish();
        }
        directSelect = intent.getBooleanExtra("directSelect", false);
        // 返回
        personInfo = (PersonInfoEntity) intent
                .getSerializableExtra("PersonInfoEntity");
        // Without the entity the auth flow has nothing to work with, so the page closes.
        if (personInfo == null) {
            this.finish();
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // For request 333, the child's data is forwarded as RESULT_OK whatever resultCode the
        // child returned. For example, a cancelled child with null data still yields RESULT_OK
        // with null data. Any other request code yields RESULT_CANCELED, and the page closes in
        // both cases.
        switch (requestCode) {
        case 333:
            this.setResult(Activity.RESULT_OK, data);
            break;
        default:
            this.setResult(Activity.RESULT_CANCELED);
            break;
        }
        this.finish();
    }

    /**
     * Always returns RESULT_OK with the entity received on entry. super.onBackPressed is not
     * called; the explicit finish closes the page.
     */
    @Override
    public void onBackPressed() {
        // 传递返回值
        Intent intent = new Intent();
        // 存储易通卡信息.
        intent.putExtra("personInfoEntity", personInfo);
        // 设定返回
        InsuranceBaseSuccessActivity.this.setResult(Activity.RESULT_OK, intent);
        // 关闭页面
        InsuranceBaseSuccessActivity.this.finish();
    }
}
