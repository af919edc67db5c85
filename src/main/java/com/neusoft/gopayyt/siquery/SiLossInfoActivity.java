/*
 * Shows whose social security card is about to be reported lost and forwards that person to the
 * loss check screen. On start it asks DefaultInsuranceAgent for the default insured person; if
 * there is none it opens the add form, and tapping the title row opens the selection list instead.
 * Both results come back through onActivityResult and pass through setPerson, the one place that
 * fills personInfo and the labels. The submit button reads personInfo and passes only its ID.
 */
package com.neusoft.gopayyt.siquery;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.neusoft.gopayyt.R;
import com.neusoft.gopayyt.base.utils.LogUtil;
import com.neusoft.gopayyt.base.utils.StrUtil;
import com.neusoft.gopayyt.core.ui.activity.SiActivity;
import com.neusoft.gopayyt.function.actionbar.SiActionBar;
import com.neusoft.gopayyt.insurance.InsuranceBaseInfoActivity;
import com.neusoft.gopayyt.insurance.InsuranceManagementActivity;
import com.neusoft.gopayyt.insurance.data.PersonInfoEntity;
import com.neusoft.gopayyt.insurance.utils.DefaultInsuranceAgent;

import java.util.List;

import retrofit.client.Header;

/**
 * 社保卡挂失须知：显示要挂失的参保人（默认参保人，可另选）及其社保卡号，确认后进入挂失校验页
 * SiLossCheckActivity（参保人ID放在 "Aid" 中）。
 */
public class SiLossInfoActivity extends SiActivity {

    /**
     * Request codes let onActivityResult tell a result of the selection list from one of the add
     * form.
     */
    public static final int REQUEST_CODE_INSURANCE_SELECT = 1;
    public static final int REQUEST_CODE_INSURANCE_ADD = 2;

    private RelativeLayout layoutTitle;
    private TextView textViewName;
    private TextView textViewCardNo;
    private Button buttonSubmit;

    private DefaultInsuranceAgent defaultInsuranceAgent;
    private PersonInfoEntity personInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_si_loss_info);
        // Order matters: initData builds the agent that initEvent calls at its end, and the
        // callbacks write into views that initView must have looked up first.
        initView();
        initData();
        initEvent();
    }

    @Override
    protected void initView() {
        layoutTitle = (RelativeLayout) findViewById(R.id.layoutTitle);
        textViewName = (TextView) findViewById(R.id.textViewName);
        textViewCardNo = (TextView) findViewById(R.id.textViewCardNo);
        buttonSubmit = (Button) findViewById(R.id.buttonSubmit);
    }

    @Override
    protected void initData() {
        SiActionBar.getTitleAndBackActionBar(getSupportActionBar(), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        }, getResources().getString(R.string.activity_si_loss_title));

        // Callback of the default-person lookup: a non-null person is shown, while null means none
        // exists, so the add form is opened and its result arrives under
        // REQUEST_CODE_INSURANCE_ADD.
        defaultInsuranceAgent = new DefaultInsuranceAgent(this) {
            @Override
            protected void onGetDataSuccess(PersonInfoEntity personInfoEntity) {
                if (personInfoEntity != null) {
                    setPerson(personInfoEntity);
                } else {
                    Intent intent = new Intent();
                    intent.putExtra("OperaterType", InsuranceManagementActivity.OperaterType.add);
                    intent.setClass(SiLossInfoActivity.this, InsuranceBaseInfoActivity.class);
                    startActivityForResult(intent, REQUEST_CODE_INSURANCE_ADD);
                }
            }

            @Override
            protected void onGetDataError(int statusCode, List<Header> headers, int errorCode,
                                          String rawResponse, Throwable throwable) {
                // On failure only the raw response is logged; personInfo stays null, so submit
                // keeps showing the no-person toast.
                LogUtil.e(SiLossInfoActivity.class, rawResponse);
            }
        };
    }

    @Override
    protected void initEvent() {
        layoutTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                // Opens the management list in selection mode; the chosen person comes back under
                // the key "PersonInfoEntity".
                intent.putExtra("isSelectMode", true);
                intent.setClass(SiLossInfoActivity.this, InsuranceManagementActivity.class);
                startActivityForResult(intent, REQUEST_CODE_INSURANCE_SELECT);
            }
        });

        buttonSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Guards against both no person loaded and a person with an empty ID, since the ID
                // is all the next screen receives.
                if (personInfo == null || StrUtil.isEmpty(personInfo.getId())) {
                    Toast.makeText(SiLossInfoActivity.this, R.string.activity_si_query_info_no_aid,
                            Toast.LENGTH_LONG).show();
                    return;
                }
                Intent intent = new Intent(SiLossInfoActivity.this, SiLossCheckActivity.class);
                intent.putExtra("Aid", personInfo.getId());
                startActivity(intent);
            }
        });

        // The lookup starts last, after every listener exists, so its callback finds the page
        // fully wired.
        defaultInsuranceAgent.getData();
    }

    private void setPerson(PersonInfoEntity person) {
        personInfo = person;
        textViewName.setText(person.getName());
        // Shows the card number when present, else the insurance number, e.g. an empty siCardNo
        // with siNo "A1" shows "A1".
        textViewCardNo.setText(StrUtil.isNotEmpty(person.getSiCardNo()) ? person.getSiCardNo() : person.getSiNo());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQUEST_CODE_INSURANCE_SELECT:
                // A cancelled selection, or one with no data or no person, leaves the current
                // person unchanged.
                if (resultCode == RESULT_OK && data != null) {
                    PersonInfoEntity person = (PersonInfoEntity) data.getSerializableExtra("PersonInfoEntity");
                    if (person != null) {
                        setPerson(person);
                    }
                }
                break;
            case REQUEST_CODE_INSURANCE_ADD:
                if (resultCode == RESULT_OK && data != null) {
                    // The add form returns its person under the lower-case key "personInfoEntity",
                    // unlike the selection list.
                    PersonInfoEntity person = (PersonInfoEntity) data.getSerializableExtra("personInfoEntity");
                    if (person != null) {
                        setPerson(person);
                    }
                } else if (resultCode == RESULT_CANCELED) {
                    finish();
                }
                break;
            default:
                break;
        }
    }
}
