/*
 * Shows the success message after a card password is changed or reset. The "type" extra picks the
 * title and text: 1 means change, and any other value means reset. The back arrow, the button and
 * the system back key all go through onBackPressed, which sets RESULT_OK first, so a caller that
 * started this screen for a result gets OK however the user leaves.
 */
package com.neusoft.gopayyt.ecard;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.neusoft.gopayyt.R;
import com.neusoft.gopayyt.core.ui.activity.SiActivity;
import com.neusoft.gopayyt.function.actionbar.SiActionBar;

/**
 * 密码修改或重置结果
 */
public class LocalEcardResultActivity extends SiActivity {

    private TextView textViewType;
    private Button buttonUse;

    /**
     * Stays 1 when there is no intent, so the change-password texts are the default.
     */
    private int type = 1;

    public static final int REQUEST_CODE_RESULT = 66;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_local_ecard_result);

        initView();
        initData();
        initEvent();
    }

    @Override
    protected void initView() {
        textViewType = (TextView) findViewById(R.id.textViewType);
        buttonUse = (Button) findViewById(R.id.buttonUse);
    }

    @Override
    protected void initData() {
        this.getIntentData();

        String title = null;
        if (type == 1) {
            title = getResources().getString(R.string.ecard_info_menu_1);
            textViewType.setText("修改密码成功！");
        } else {
            title = getResources().getString(R.string.ecard_info_menu_2);
            textViewType.setText("重置密码成功！");
        }

        SiActionBar.getTitleAndBackActionBar(this.getSupportActionBar(),
                new View.OnClickListener() {

                    @Override
                    public void onClick(View arg0) {
                        onBackPressed();
                    }
                }, title);
    }

    @Override
    protected void initEvent() {
        buttonUse.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
    }

    private void getIntentData() {
        Intent intent = getIntent();
        if (intent == null) {
            return;
        }

        // A missing "type" extra also falls back to 1.
        type = intent.getIntExtra("type", 1);
    }

    @Override
    public void onBackPressed() {
        // The result must be set before the superclass finishes the activity, or the caller would
        // not receive it.
        this.setResult(RESULT_OK);
        super.onBackPressed();
    }
}
