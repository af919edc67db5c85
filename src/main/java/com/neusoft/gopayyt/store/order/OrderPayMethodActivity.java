/*
 * Lets the user choose between online and offline payment and returns the choice to the caller.
 * The intent's PAYMENT_TYPE decides which options exist: 0 offers only offline, 1 only online, 2
 * both, preselected from CURRENT_PAYMENT_TYPE. The two radio buttons keep each other in opposite
 * states through their change listeners, and the OK button returns PAYMENT_TYPE 2 for online or 1
 * for offline with RESULT_OK.
 */
package com.neusoft.gopayyt.store.order;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.neusoft.gopayyt.R;
import com.neusoft.gopayyt.core.ui.activity.SiActivity;
import com.neusoft.gopayyt.function.actionbar.SiActionBar;

/**
 * 订单支付方式设置口界面
 */
public class OrderPayMethodActivity extends SiActivity {
    private RadioButton radioButtonOnline;
    private RadioButton radioButtonOffline;

    private RelativeLayout layoutOnline;
    private RelativeLayout layoutOffline;
    private View viewSplit;

    private Button buttonOkay;

    /**
     * PAYMENT_TYPE from the intent as text, matched by the switch at the end of initEvent.
     */
    private String method;
    /**
     * Previously chosen type: 1 offline, 2 online, -1 when the extra is absent.
     */
    private int payType;

    public static final String PAYMENT_TYPE = "paymentType";
    public static final String CURRENT_PAYMENT_TYPE = "currentPaymentType";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_paymethod);
        initView();
        initData();
        initEvent();
    }

    @Override
    protected void initView() {
        radioButtonOnline = (RadioButton) findViewById(R.id.radioButtonOnline);
        radioButtonOffline = (RadioButton) findViewById(R.id.radioButtonOffline);

        layoutOnline = (RelativeLayout) findViewById(R.id.layoutOnline);
        layoutOffline = (RelativeLayout) findViewById(R.id.layoutOffline);
        viewSplit = findViewById(R.id.viewSplit);

        buttonOkay = (Button) findViewById(R.id.buttonOkay);
    }

    @Override
    protected void initData() {
        SiActionBar.getTitleAndBackActionBar(getSupportActionBar(), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        }, getResources().getString(R.string.activity_order_paymethod_title));

        // 解析intent参数
        getIntentData();

    }

    @Override
    protected void initEvent() {

        // Each button sets the other to the opposite state. The echoed callback sets this button
        // to the value it already has, and CompoundButton notifies only on a real change, so the
        // pair settles after one round.
        radioButtonOnline.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
                radioButtonOffline.setChecked(!checked);
            }
        });

        radioButtonOffline.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
                radioButtonOnline.setChecked(!checked);
            }
        });

        // Tapping anywhere in a row acts as a tap on its radio button; a click never unchecks a
        // checked RadioButton, so a row tap can only select.
        layoutOnline.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                radioButtonOnline.performClick();
            }
        });

        layoutOffline.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                radioButtonOffline.performClick();
            }
        });

        buttonOkay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Online is returned as 2 and offline as 1, under the same PAYMENT_TYPE key that
                // carried the offered options on input.
                if (radioButtonOnline.isChecked()) {
                    chooseFinished(2);
                } else if (radioButtonOffline.isChecked()) {
                    chooseFinished(1);
                } else {
                    // Reached only when neither button is checked, which happens when method
                    // matched no case below.
                    Toast.makeText(OrderPayMethodActivity.this, R.string.activity_order_paymethod_title_hint, Toast.LENGTH_LONG).show();
                    return;
                }
            }
        });

        // Runs after the listeners are attached, so each setChecked(true) below also unchecks the
        // other button.
        switch (method) {
            case "0":
                layoutOnline.setVisibility(View.GONE);
                radioButtonOnline.setVisibility(View.GONE);
                radioButtonOffline.setChecked(true);
                viewSplit.setVisibility(View.GONE);
                break;
            case "1":
                layoutOffline.setVisibility(View.GONE);
                radioButtonOffline.setVisibility(View.GONE);
                radioButtonOnline.setChecked(true);
                viewSplit.setVisibility(View.GONE);
                break;
            // Both options are offered: payType 1 preselects offline, and 2 or any other value
            // preselects online, e.g. a missing CURRENT_PAYMENT_TYPE (-1) picks online.
            case "2":
                // 默认选择
                if (payType == 1) {
                    radioButtonOffline.setChecked(true);
                } else if (payType == 2) {
                    radioButtonOnline.setChecked(true);
                } else {
                    radioButtonOnline.setChecked(true);
                }
                break;
        }
    }

    private void getIntentData() {
        Intent intent = this.getIntent();
        if (intent == null) {
            return;
        }
        // A missing PAYMENT_TYPE counts as 0, the offline-only case.
        method = Integer.toString(intent.getIntExtra(PAYMENT_TYPE, 0));
        payType = intent.getIntExtra(CURRENT_PAYMENT_TYPE, -1);
    }

    private void chooseFinished(int type) {
        Intent intent = new Intent();
        intent.putExtra(PAYMENT_TYPE, type);
        setResult(RESULT_OK, intent);
        finish();
    }
}
