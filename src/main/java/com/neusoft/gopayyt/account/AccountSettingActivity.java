/*
 * Shows the signed-in user's account settings: masked name, ID number and phone from LoginModel,
 * the authentication state of the user's own insured-person record, and a gesture-lock switch with
 * setup and reset rows. When the screen opens, initEvent fetches the person list and keeps the
 * entry whose relation is 0 in personInfo. The auth, phone and name rows do nothing until that
 * entry has arrived. Results from child screens, and on pre-Lollipop devices AgentEvent bus
 * messages, all go through processActivityResult. The auth row goes through ECardRouter either to
 * a local screen or to a sign/unsign request; the string that request returns opens EsscSDK, and
 * the SDK's result triggers a server bind or unbind that updates the stored user level and saved
 * insurance.
 */
package com.neusoft.gopayyt.account;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.fasterxml.jackson.core.type.TypeReference;
import com.neusoft.gopayyt.R;
import com.neusoft.gopayyt.base.http.HttpHelper;
import com.neusoft.gopayyt.base.net.NCallback;
import com.neusoft.gopayyt.base.net.NRestAdapter;
import com.neusoft.gopayyt.base.ui.DrugLoadingDialog;
import com.neusoft.gopayyt.base.utils.BusProvider;
import com.neusoft.gopayyt.base.utils.LogUtil;
import com.neusoft.gopayyt.base.utils.StrUtil;
import com.neusoft.gopayyt.base.utils.StringUtil;
import com.neusoft.gopayyt.city.utils.CityUtils;
import com.neusoft.gopayyt.core.net.cookie.PersistentCookieStore;
import com.neusoft.gopayyt.core.ui.activity.SiActivity;
import com.neusoft.gopayyt.ecard.LocalEcardInfoActivity;
import com.neusoft.gopayyt.ecard.data.ECardSignDto;
import com.neusoft.gopayyt.ecard.data.EsscResultData;
import com.neusoft.gopayyt.ecard.data.ValidRequest;
import com.neusoft.gopayyt.ecard.net.EcardNetOperate;
import com.neusoft.gopayyt.ecard.util.ECardRouter;
import com.neusoft.gopayyt.function.account.LoginAgent;
import com.neusoft.gopayyt.function.account.LoginManager;
import com.neusoft.gopayyt.function.account.LoginModel;
import com.neusoft.gopayyt.function.account.data.AuthExtra;
import com.neusoft.gopayyt.function.actionbar.SiActionBar;
import com.neusoft.gopayyt.gesturelock.GestureSetupActivity;
import com.neusoft.gopayyt.gesturelock.VerifyPwdActivity;
import com.neusoft.gopayyt.gesturelock.utils.GestureUtil;
import com.neusoft.gopayyt.insurance.data.AgentEvent;
import com.neusoft.gopayyt.insurance.data.PersonInfoEntity;
import com.neusoft.gopayyt.insurance.data.PersonRelation;
import com.neusoft.gopayyt.insurance.net.InsuranceNetOperate;
import com.neusoft.gopayyt.insurance.utils.InsuranceUtils;
import com.neusoft.si.base.core.utils.JsonUtil;
import com.pingan.ai.request.biap.Biap;
import com.squareup.otto.Subscribe;

import hc.mhis.paic.com.essclibrary.EsscSDK;
import hc.mhis.paic.com.essclibrary.listener.ESSCCallBack;

import java.util.List;

import retrofit.client.Header;

/**
 * All four network calls share personInfo and loadingDialog. Each call shows the dialog only if it
 * is not already showing, and hides it in both its success and failure callbacks.
 */
public class AccountSettingActivity extends SiActivity {
    private TextView textViewName;
    private TextView textViewIdNo;
    private RelativeLayout layoutAuth;
    private TextView textViewAuth;
    private RelativeLayout layoutModPhone;
    private TextView textViewCurPhone;
    private RelativeLayout layoutModPwd;
    private RelativeLayout layoutModName;
    private LinearLayout layoutGesture;
    private RelativeLayout layoutGestureOnOff;
    private RelativeLayout layoutGestureSettings;
    private RelativeLayout layoutGestureReset;
    private SwitchCompat switchGesture;
    /**
     * Kept in a field so handlers can detach it, change the switch in code, and reattach it
     * without running the verify or confirm flow again.
     */
    private CompoundButton.OnCheckedChangeListener switchListener;
    private DrugLoadingDialog loadingDialog;

    /**
     * Null until getInsurance finds the relation-0 entry. Handlers that need it return early while
     * it is null.
     */
    private PersonInfoEntity personInfo;

    /**
     * These request codes share one switch in processActivityResult with the literal codes 55 and
     * 333, so each value must stay distinct from those.
     */
    public static final int REQUEST_CODE_VERIFY_SETUP = 10;
    public static final int REQUEST_CODE_VERIFY_RESET = 11;
    public static final int REQUEST_CODE_GESTURE_SETUP = 12;
    public static final int REQUEST_CODE_MOD_PHONE = 20 ;
    public static final int REQUEST_CODE_MOD_NAME = 21 ;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_acc_setting);
        // The bus is registered only below API 21. On newer devices onAgentEvent never fires, and
        // results arrive only through onActivityResult.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            BusProvider.getInstance().register(this);
        }

        // initView must run first because initData and initEvent use the views it looks up.
        // initData sets the switch before initEvent attaches its listener, so that initial
        // setChecked starts no flow.
        initView();
        initData();
        initEvent();
    }

    @Override
    protected void onDestroy() {
        // Uses the same version check as onCreate so unregister is only called on an object that
        // was registered.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            BusProvider.getInstance().unregister(this);
        }
        super.onDestroy();
    }

    @Override
    protected void initView() {
        textViewName = (TextView)findViewById(R.id.textViewName);
        textViewIdNo = (TextView)findViewById(R.id.textViewIdNo);
        layoutAuth = (RelativeLayout)findViewById(R.id.layoutAuth);
        textViewAuth = (TextView)findViewById(R.id.textViewAuth);
        layoutModPhone = (RelativeLayout)findViewById(R.id.layoutModPhone);
        textViewCurPhone = (TextView)findViewById(R.id.textViewCurPhone);
        layoutModPwd = (RelativeLayout)findViewById(R.id.layoutModPwd);
        layoutModName = (RelativeLayout)findViewById(R.id.layoutModName);
        layoutGesture = (LinearLayout)findViewById(R.id.layoutGesture);
        layoutGestureOnOff = (RelativeLayout)findViewById(R.id.layoutGestureOnOff);
        layoutGestureSettings = (RelativeLayout)findViewById(R.id.layoutGestureSettings);
        layoutGestureReset = (RelativeLayout)findViewById(R.id.layoutGestureReset);
        switchGesture = (SwitchCompat)findViewById(R.id.switchGesture);
        // One dialog instance is reused by every network call on this screen.
        loadingDialog = DrugLoadingDialog.createProgrssDialog(AccountSettingActivity.this);
    }

    @Override
    protected void initData() {
        SiActionBar.getTitleAndBackActionBar(getSupportActionBar(), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AccountSettingActivity.this.finish();
            }
        }, getResources().getString(R.string.accinfo_acc_setting));

        textViewName.setText(LoginModel.getLoginName());
        textViewIdNo.setText(StringUtil.getMaskedIdNo(LoginModel.getLoginAccount()));
        // With no bound phone the text view keeps its layout default instead of showing a masked
        // empty value.
        if (StrUtil.isNotEmpty(LoginModel.getLoginPhone())) {
            textViewCurPhone.setText(StrUtil.getMaskedMobileNo(LoginModel.getLoginPhone()));
        }

        // Gesture state comes only from whether the login account is in GestureUtil history. The
        // settings and reset rows are shown only when that is true.
        if (GestureUtil.containsInHistory(LoginModel.getLoginAccount())) {
            layoutGestureSettings.setVisibility(View.VISIBLE);
            layoutGestureReset.setVisibility(View.VISIBLE);
            switchGesture.setChecked(true);
        } else {
            layoutGestureSettings.setVisibility(View.GONE);
            layoutGestureReset.setVisibility(View.GONE);
            switchGesture.setChecked(false);
        }
    }

    @Override
    protected void initEvent() {
        // Starts the person-list request every time the screen is created. Until it succeeds, taps
        // on the auth, phone and name rows are ignored.
        getInsurance();

        layoutAuth.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (personInfo != null) { // 不同渠道的认证流程
                    // getChannel and the routes it starts dereference personInfo, which is why the
                    // null check comes before it.
                    getChannel();
                }
            }
        });

        layoutModPhone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (personInfo == null) {
                    return;
                }

                Intent intent = new Intent();
                intent.setClass(AccountSettingActivity.this, ModPhoneActivity.class);
                // Started for a result so the REQUEST_CODE_MOD_PHONE branch can re-read the phone
                // from LoginModel.
                AccountSettingActivity.this.startActivityForResult(intent, REQUEST_CODE_MOD_PHONE);
            }
        });

        layoutModPwd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Changing the password needs a bound phone. Without one, only a toast is shown
                // and no screen opens.
                if (StrUtil.isEmpty(LoginModel.getLoginPhone())) {
                    Toast.makeText(AccountSettingActivity.this,
                    getString(R.string.accinfo_change_phone_first), Toast.LENGTH_LONG).show();
                    return;
                }

                // The action runs inside LoginManager.run's execute. ModPwdActivity is started
                // without a result because nothing on this screen depends on it.
                LoginManager.run(AccountSettingActivity.this, new LoginAgent() {

                    @Override
                    public void execute() {
                        Intent intent = new Intent();
                        intent.setClass(AccountSettingActivity.this, ModPwdActivity.class);
                        startActivity(intent);
                    }
                });
            }
        });

        layoutModName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (personInfo == null) {
                    return;
                }

                // Uses the cached personInfo, so the check reflects the last fetched or updated
                // state. An authenticated person is blocked from renaming.
                if (personInfo.isAuth()) {
                    Toast.makeText(AccountSettingActivity.this,
                            "已认证，不能修改姓名", Toast.LENGTH_LONG).show();
                    return;
                }

                LoginManager.run(AccountSettingActivity.this, new LoginAgent() {

                    @Override
                    public void execute() {
                        Intent intent = new Intent();
                        intent.setClass(AccountSettingActivity.this, ModNameActivity.class);
                        // Started for a result so the REQUEST_CODE_MOD_NAME branch can refresh the
                        // name label from LoginModel.
                        AccountSettingActivity.this.startActivityForResult(intent, REQUEST_CODE_MOD_NAME);
                    }
                });
            }
        });

        // Turning the switch on shows the gesture rows at once and asks for password verification.
        // If that is cancelled, processActivityResult unchecks the switch and hides the rows
        // again. Turning it off asks for confirmation instead.
        switchListener = new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    layoutGestureSettings.setVisibility(View.VISIBLE);
                    layoutGestureReset.setVisibility(View.VISIBLE);

                    Intent intent = new Intent();
                    intent.setClass(AccountSettingActivity.this, VerifyPwdActivity.class);
                    startActivityForResult(intent, REQUEST_CODE_VERIFY_SETUP);

                } else {
                    showGestureDialog();
                }
            }
        };

        switchGesture.setOnCheckedChangeListener(switchListener);

        layoutGestureSettings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LoginManager.run(AccountSettingActivity.this, new LoginAgent() {

                    @Override
                    public void execute() {
                        Intent intent = new Intent();
                        intent.setClass(AccountSettingActivity.this, GestureSetupActivity.class);
                        // Passes gestureFlg 1 here, while both flows that follow password
                        // verification pass 0. GestureSetupActivity reads the value.
                        intent.putExtra("gestureFlg", 1);
                        startActivity(intent);
                    }
                });
            }
        });

        layoutGestureReset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LoginManager.run(AccountSettingActivity.this, new LoginAgent() {

                    @Override
                    public void execute() {
                        Intent intent = new Intent();
                        intent.setClass(AccountSettingActivity.this, VerifyPwdActivity.class);
                        // A reset first requires password verification. The
                        // REQUEST_CODE_VERIFY_RESET branch then opens GestureSetupActivity.
                        startActivityForResult(intent, REQUEST_CODE_VERIFY_RESET);
                    }
                });
            }
        });
    }

    private void getInsurance() {
        // Each request builds its own adapter on the base URL with a PersistentCookieStore. If
        // create returns null, the request is skipped and the loading dialog is never shown, so
        // there is nothing to hide.
        PersistentCookieStore cookieStore = new PersistentCookieStore(this);
        InsuranceNetOperate operate = new NRestAdapter<>(this,
                HttpHelper.loadBaseHttpUrl(this),
                InsuranceNetOperate.class)
                .setCookie(cookieStore)
                .create();
        if (operate == null) {
            return;
        }

        if (loadingDialog != null) {
            if (!loadingDialog.isShow()) {
                loadingDialog.showLoading(null);
            }
        }

        operate.getList(new NCallback<List<PersonInfoEntity>>(AccountSettingActivity.this,
                new TypeReference<List<PersonInfoEntity>>(){}) {
            @Override
            public void onSuccess(int statusCode, List<Header> headers, List<PersonInfoEntity> response) {
                if (response != null) {
                    for (PersonInfoEntity personInfoEntity : response) {
                        // The relation string is parsed as an integer. The first entry equal to 0
                        // is kept and the loop stops. If no entry matches, personInfo stays null
                        // and the auth label keeps its layout text.
                        if (Integer.valueOf(personInfoEntity.getRelation()) == 0) { // 本人
                            personInfo = personInfoEntity;
                            setAuthStatus();

                            break;
                        }
                    }
                }

                // The dialog is hidden whether or not a matching entry was found, including when
                // the response is null.
                if (loadingDialog != null) {
                    if (loadingDialog.isShow()) {
                        loadingDialog.hideLoading();
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, List<Header> headers, int ecode, String message, Throwable e) {
                // Only error codes from -9 to 9 show the server message as a toast. For example,
                // ecode 10 or -10 is only logged.
                if (ecode > -10 && ecode < 10) { // 错误码定义范围
                    if (StrUtil.isNotEmpty(message)) {
                        Toast.makeText(AccountSettingActivity.this, message, Toast.LENGTH_LONG).show();
                    }
                }

                LogUtil.e(AccountSettingActivity.class, message);
                if (loadingDialog != null) {
                    if (loadingDialog.isShow()) {
                        loadingDialog.hideLoading();
                    }
                }
            }
        });
    }

    private void setAuthStatus() {
        // There are three outcomes. Authenticated with sitype true shows the blue certified-si
        // text. Authenticated with sitype false shows the gray own text. Anything else, including
        // a null personInfo, shows the unauthorized hint.
        if (personInfo != null && personInfo.isAuth()) { // 已认证
            if (personInfo.isSitype()) {
                textViewAuth.setTextColor(getResources().getColor(R.color.blue_orginal));
                textViewAuth.setText(R.string.insurance_addmod_auth_certified_si);
            } else {
                textViewAuth.setTextColor(getResources().getColor(R.color.gray_orginal));
                textViewAuth.setText(R.string.insurance_addmod_auth_certified_own);
            }
        } else { // 未认证
            textViewAuth.setTextColor(getResources().getColor(R.color.gray_hint));
            textViewAuth.setText(R.string.insurance_addmod_auth_unauthorized);
        }
    }

    private void showGestureDialog() {

        // The dialog is not cancelable, so the user must press confirm or cancel. This keeps the
        // switch and the gesture history in step.
        new MaterialDialog.Builder(this)
                .title(R.string.settings_gesture_onoff)
                .content(R.string.settings_gesture_content)
                .positiveText(R.string.action_confirm)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {

                        // Clears history under both the account and the phone, although initData
                        // checks only the account when deciding the switch state.
                        GestureUtil.removeFromHistory(LoginModel.getLoginAccount());
                        GestureUtil.removeFromHistory(LoginModel.getLoginPhone());

                        layoutGestureSettings.setVisibility(View.GONE);
                        layoutGestureReset.setVisibility(View.GONE);
                        dialog.dismiss();
                    }
                })
                .negativeText(R.string.action_cancel)
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        switchGesture.setOnCheckedChangeListener(null); // 解除关联状态
                        // The user cancelled turning the lock off, so the switch goes back to on.
                        // The listener is detached so this does not start password verification.
                        switchGesture.setChecked(true);
                        switchGesture.setOnCheckedChangeListener(switchListener);
                        dialog.dismiss();
                    }
                })
                .cancelable(false)
                .show();
    }

    @Subscribe
    public void onAgentEvent(AgentEvent agentEvent) {
        // A bus event carries the same request code, result code and Intent as an activity result,
        // so both paths share one handler.
        processActivityResult(agentEvent.getRequestCode(), agentEvent.getResultCode(), agentEvent.getData());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        processActivityResult(requestCode, resultCode, data);
    }

    public void processActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 55: // 返回新的参保人信息
                if (resultCode == RESULT_OK) {
                    // Replaces personInfo with the serialized entity from the result and redraws
                    // the auth label.
                    personInfo = (PersonInfoEntity)data.getSerializableExtra("personInfoEntity");
                    setAuthStatus();
                }
                break;
            case 333: // 认证返回
                if (resultCode == RESULT_OK) {
                    // Updates the existing personInfo in place: auth becomes true, and sitype is
                    // copied only when the result carries an entity. Otherwise the previous sitype
                    // stays.
                    PersonInfoEntity infoEntity = (PersonInfoEntity)data.getSerializableExtra("personInfoEntity");
                    personInfo.setAuth(true);
                    if (infoEntity != null) {
                        personInfo.setSitype(infoEntity.isSitype());
                    }

                    setAuthStatus();
                }
                break;
            case REQUEST_CODE_VERIFY_SETUP: // 验证密码激活手势密码返回
                if (resultCode == RESULT_OK) {
                    // Setup after verification is started for a result so that a cancelled gesture
                    // setup can turn the switch back off below.
                    Intent intent = new Intent();
                    intent.setClass(this, GestureSetupActivity.class);
                    intent.putExtra("gestureFlg", 0);
                    startActivityForResult(intent, REQUEST_CODE_GESTURE_SETUP);

                } else if (resultCode == RESULT_CANCELED) {
                    switchGesture.setOnCheckedChangeListener(null); // 解除关联状态
                    switchGesture.setChecked(false);
                    switchGesture.setOnCheckedChangeListener(switchListener);

                    // Hides the rows that the switch listener showed when the lock was turned on.
                    layoutGestureSettings.setVisibility(View.GONE);
                    layoutGestureReset.setVisibility(View.GONE);
                }
                break;
            case REQUEST_CODE_VERIFY_RESET: // 验证密码重置手势密码返回
                if (resultCode == RESULT_OK) {
                    Intent resetIntent = new Intent();
                    resetIntent.setClass(this, GestureSetupActivity.class);
                    resetIntent.putExtra("gestureFlg", 0);
                    // Reset opens setup without expecting a result, because the switch stays on
                    // whatever happens.
                    startActivity(resetIntent);
                }
                break;
            case REQUEST_CODE_GESTURE_SETUP: // 手势密码设置返回
                // Only a cancelled setup reverts the switch. Any other result leaves the switch
                // checked and the rows visible.
                if (resultCode == RESULT_CANCELED) {
                    switchGesture.setOnCheckedChangeListener(null); // 解除关联状态
                    switchGesture.setChecked(false);
                    switchGesture.setOnCheckedChangeListener(switchListener);

                    layoutGestureSettings.setVisibility(View.GONE);
                    layoutGestureReset.setVisibility(View.GONE);
                }
                break;
            case REQUEST_CODE_MOD_PHONE: // 修改手机号
                if (resultCode == RESULT_OK) {
                    // If LoginModel has no phone after the change, the previous masked phone text
                    // stays.
                    if (StrUtil.isNotEmpty(LoginModel.getLoginPhone())) {
                        textViewCurPhone.setText(StrUtil.getMaskedMobileNo(LoginModel.getLoginPhone()));
                    }
                }
                break;
            case REQUEST_CODE_MOD_NAME: // 修改姓名
                if (resultCode == RESULT_OK) {
                    textViewName.setText(LoginModel.getLoginName());
                }
                break;
            default:
                break;
        }
    }

    private void getChannel() {
        // ECardRouter, given this context and personInfo, decides which hook runs. onBuFlow leads
        // to the server sign or unsign request, and onLocalFlow opens the local e-card screen.
        ECardRouter ecardRouter = new ECardRouter(this, personInfo) {

            @Override
            protected void onBuFlow() {
                getSignForECard();
            }

            @Override
            protected void onLocalFlow() {
                LocalEcardInfoActivity.startLocalEcard(AccountSettingActivity.this, personInfo);
            }
        };
        ecardRouter.startRouter();
    }

    private void getSignForECard() {
        PersistentCookieStore cookieStore = new PersistentCookieStore(this);
        EcardNetOperate operate = new NRestAdapter<>(this,
                HttpHelper.loadBaseHttpUrl(this),
                EcardNetOperate.class)
                .setCookie(cookieStore)
                .create();
        if (operate == null) {
            return;
        }

        // Defaults to signing. When personInfo is already authenticated, the same tap sends type
        // "2" with mgwId as the sign number, so the auth row toggles between signing and
        // unsigning.
        String operateType = "1"; // 签约
        String cityId = CityUtils.getCityId(this);
        // The city id is written into personInfo as an int and into the DTO as the original
        // string.
        personInfo.setCityId(Integer.parseInt(cityId));
        ECardSignDto eCardSignDto = new ECardSignDto();
        eCardSignDto.setCityId(cityId);
        eCardSignDto.setIdNo(personInfo.getIdCardNo());
        eCardSignDto.setName(personInfo.getName());
        if (personInfo.isAuth()) {
            operateType = "2";  // 解约
            eCardSignDto.setSignNo(personInfo.getMgwId());
        }

        if (loadingDialog != null) {
            if (!loadingDialog.isShow()) {
                loadingDialog.showLoading(null);
            }
        }

        operate.getSign(operateType, eCardSignDto, new NCallback<String>(AccountSettingActivity.this, String.class) {
            @Override
            public void onSuccess(int statusCode, List<Header> headers, String response) {
                if (loadingDialog != null) {
                    if (loadingDialog.isShow()) {
                        loadingDialog.hideLoading();
                    }
                }

                // An empty response hides the dialog and opens nothing.
                if (StrUtil.isNotEmpty(response)) { // 签约或解约

                    // 电子社保卡跳转地址组装
                    String url = Biap.getInstance().getIndexUrl() + "?" + response;

                    EsscSDK.getInstance().startSdk(AccountSettingActivity.this, url, new ESSCCallBack() {
                        @Override
                        public void onResult(String result) {
                            // 操作结果 解析
                            try {
                                EsscResultData essData = JsonUtil.decode(result, EsscResultData.class);
                                // Stores the returned sign number on personInfo before branching,
                                // so every action type updates mgwId.
                                personInfo.setMgwId(essData.getSignNo());

                                // Action types 001, 005 and 006 lead to a server bind with the
                                // sign number, and 003 leads to an unbind. Other types only update
                                // mgwId. Any exception in decoding or matching is logged and
                                // nothing else changes.
                                if (essData.getActionType().equals("001")
                                        || essData.getActionType().equals("005")
                                        || essData.getActionType().equals("006")) { // 签约
                                    checkBindCardBu(essData.getSignNo());

                                } else if (essData.getActionType().equals("003")) { // 解约

                                    unbindCardBu();
                                }

                            } catch (Exception e) {
                                LogUtil.e(AccountSettingActivity.class, e.getMessage());
                            }
                        }

                        @Override
                        public void onSceneResult(String s) {

                        }
                    });
                }
            }

            @Override
            public void onFailure(int statusCode, List<Header> headers, int ecode, String message, Throwable e) {
                if (ecode > -10 && ecode < 10) { // 错误码定义范围
                    if (StrUtil.isNotEmpty(message)) {
                        Toast.makeText(AccountSettingActivity.this, message, Toast.LENGTH_LONG).show();
                    }
                }

                LogUtil.e(AccountSettingActivity.class, message);
                if (loadingDialog != null) {
                    if (loadingDialog.isShow()) {
                        loadingDialog.hideLoading();
                    }
                }
            }
        });
    }

    private void checkBindCardBu(String signNo) {
        PersistentCookieStore cookieStore = new PersistentCookieStore(this);
        EcardNetOperate operate = new NRestAdapter<>(this,
                HttpHelper.loadBaseHttpUrl(this),
                EcardNetOperate.class)
                .setCookie(cookieStore)
                .create();
        if (operate == null) {
            return;
        }

        // infoEntity is the same object as personInfo, so attaching the ValidRequest also changes
        // personInfo before the request is sent.
        PersonInfoEntity infoEntity = personInfo;
        ValidRequest validRequest = new ValidRequest();
        validRequest.setSignNo(signNo);
        infoEntity.setValidRequest(validRequest);

        if (loadingDialog != null) {
            if (!loadingDialog.isShow()) {
                loadingDialog.showLoading(null);
            }
        }

        // The server returns the updated entity. If it is null, only the dialog is hidden and
        // personInfo keeps the ValidRequest attached above.
        operate.bindCardBu(infoEntity, new NCallback<PersonInfoEntity>(AccountSettingActivity.this, PersonInfoEntity.class) {
            @Override
            public void onSuccess(int statusCode, List<Header> headers, PersonInfoEntity infoEntity) {
                if (loadingDialog != null) {
                    if (loadingDialog.isShow()) {
                        loadingDialog.hideLoading();
                    }
                }

                if (infoEntity != null) {
                    personInfo =  infoEntity;
                    // If the insurance currently selected in InsuranceUtils has the same id, it is
                    // overwritten so the other insurance screens see the new state.
                    if (InsuranceUtils.hasSelectedInsurance(AccountSettingActivity.this)) { // 操作信息同步到保险操作相关界面
                        PersonInfoEntity insuranceInEdit = InsuranceUtils.getInsurance(AccountSettingActivity.this);
                        if (personInfo.getId().equals(insuranceInEdit.getId())) {
                            InsuranceUtils.saveInsurance(AccountSettingActivity.this, personInfo);
                        }
                    }

                    // Relation is compared as a string against the ordinal of PersonRelation.self.
                    // Only in that case are user level "l2", the AuthExtra and the self record
                    // saved.
                    if (String.valueOf(PersonRelation.self.ordinal()).equals(personInfo.getRelation())) { // 只自己认证才修改账号等级和保存自身信息
                        LoginModel.Instance(AccountSettingActivity.this).saveUserLevel("l2"); // 认证后更改认证用户类型
                        LoginModel.Instance(AccountSettingActivity.this).saveAuthExtra(new AuthExtra("211199", "油田职工"));
                        InsuranceUtils.saveSelf(AccountSettingActivity.this, personInfo);
                    }

                    // The label is set straight to the certified-si text, whatever sitype the
                    // returned entity has, instead of going through setAuthStatus.
                    textViewAuth.setTextColor(getResources().getColor(R.color.blue_orginal));
                    textViewAuth.setText(R.string.insurance_addmod_auth_certified_si);
                }
            }

            @Override
            public void onFailure(int statusCode, List<Header> headers, int ecode, String message, Throwable e) {
                if (ecode > -10 && ecode < 10) { // 错误码定义范围
                    if (StrUtil.isNotEmpty(message)) {
                        Toast.makeText(AccountSettingActivity.this, message, Toast.LENGTH_LONG).show();
                    }
                }

                LogUtil.e(AccountSettingActivity.class, message);
                if (loadingDialog != null) {
                    if (loadingDialog.isShow()) {
                        loadingDialog.hideLoading();
                    }
                }
            }
        });
    }

    private void unbindCardBu() {
        PersistentCookieStore cookieStore = new PersistentCookieStore(this);
        EcardNetOperate operate = new NRestAdapter<>(this,
                HttpHelper.loadBaseHttpUrl(this),
                EcardNetOperate.class)
                .setCookie(cookieStore)
                .create();
        if (operate == null) {
            return;
        }

        if (loadingDialog != null) {
            if (!loadingDialog.isShow()) {
                loadingDialog.showLoading(null);
            }
        }

        // Unbinds by the person's id. Only the exact result "OK" counts as success; any other
        // string just hides the dialog.
        operate.unbindCardBu(personInfo.getId(),
                new NCallback<String>(AccountSettingActivity.this, String.class) {
            @Override
            public void onSuccess(int statusCode, List<Header> headers, String result) {
                if (loadingDialog != null) {
                    if (loadingDialog.isShow()) {
                        loadingDialog.hideLoading();
                    }
                }

                if ("OK".equals(result)) {
                    // On success the SDK is closed, auth and mgwId are cleared, and personInfo is
                    // synced to the selected insurance the same way as after a bind.
                    EsscSDK.getInstance().closeSDK();

                    personInfo.setAuth(false);
                    personInfo.setMgwId(null);

                    if (InsuranceUtils.hasSelectedInsurance(AccountSettingActivity.this)) { // 操作信息同步到保险操作相关界面
                        PersonInfoEntity insuranceInEdit = InsuranceUtils.getInsurance(AccountSettingActivity.this);
                        if (personInfo.getId().equals(insuranceInEdit.getId())) {
                            InsuranceUtils.saveInsurance(AccountSettingActivity.this, personInfo);
                        }
                    }

                    if (String.valueOf(PersonRelation.self.ordinal()).equals(personInfo.getRelation())) { // 只自己解约才修改账号等级和保存自身信息
                        // Mirrors the bind path but saves user level "l1". It is applied only when
                        // relation matches the self ordinal.
                        LoginModel.Instance(AccountSettingActivity.this).saveUserLevel("l1"); // 解约后更改用户类型
                        LoginModel.Instance(AccountSettingActivity.this).saveAuthExtra(new AuthExtra("211199", "油田职工"));
                        InsuranceUtils.saveSelf(AccountSettingActivity.this, personInfo);
                    }

                    textViewAuth.setTextColor(getResources().getColor(R.color.gray_hint));
                    textViewAuth.setText(R.string.insurance_addmod_auth_unauthorized);
                }
            }

            @Override
            public void onFailure(int statusCode, List<Header> headers, int ecode, String message, Throwable e) {
                if (ecode > -10 && ecode < 10) { // 错误码定义范围
                    if (StrUtil.isNotEmpty(message)) {
                        Toast.makeText(AccountSettingActivity.this, message, Toast.LENGTH_LONG).show();
                    }
                }

                LogUtil.e(AccountSettingActivity.class, message);
                if (loadingDialog != null) {
                    if (loadingDialog.isShow()) {
                        loadingDialog.hideLoading();
                    }
                }
            }
        });
    }
}
