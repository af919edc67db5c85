/*
 * Runs a face-recognition login. The user types an 11-character phone number or an 18-character ID
 * number, or picks one from a short history list. The button then starts an asynchronous chain:
 * startFaceLogin looks up the holder's name, getFaceDetectToken gets a face token for that name
 * and number, srartFaceSDK runs the face SDK, and doLogin sends the SDK's request id to the
 * server. loginSuccess then stores the session in LoginModel and closes the screen. The steps
 * share the username field and the loading dialog, and report the outcome to the LoginAgent taken
 * from LoginManager.
 */
package com.neusoft.gopayyt.account;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.fasterxml.jackson.core.type.TypeReference;
import com.neusoft.gopayyt.R;
import com.neusoft.gopayyt.account.adapter.AccHistoryAdapter;
import com.neusoft.gopayyt.account.data.LoginDto;
import com.neusoft.gopayyt.base.http.HttpHelper;
import com.neusoft.gopayyt.base.net.NCallback;
import com.neusoft.gopayyt.base.net.NRestAdapter;
import com.neusoft.gopayyt.base.ui.DrugLoadingDialog;
import com.neusoft.gopayyt.base.utils.IdcardUtils;
import com.neusoft.gopayyt.base.utils.LogUtil;
import com.neusoft.gopayyt.base.utils.StrUtil;
import com.neusoft.gopayyt.base.utils.StringUtil;
import com.neusoft.gopayyt.core.helper.AppGlobalHelper;
import com.neusoft.gopayyt.core.net.cookie.PersistentCookieStore;
import com.neusoft.gopayyt.core.ui.activity.SiActivity;
import com.neusoft.gopayyt.function.account.AccountUnify;
import com.neusoft.gopayyt.function.account.LoginAgent;
import com.neusoft.gopayyt.function.account.LoginManager;
import com.neusoft.gopayyt.function.account.LoginModel;
import com.neusoft.gopayyt.function.account.data.AuthDTO;
import com.neusoft.gopayyt.function.account.data.AuthExtra;
import com.neusoft.gopayyt.function.account.data.LoginData;
import com.neusoft.gopayyt.function.account.data.LoginResponseData;
import com.neusoft.gopayyt.gesturelock.GestureLoginActivity;
import com.neusoft.gopayyt.insurance.InsuranceGuideActivity;
import com.neusoft.gopayyt.insurance.data.PersonInfoEntity;
import com.neusoft.gopayyt.insurance.data.PhotoCompareRequest;
import com.neusoft.gopayyt.insurance.data.PhotoCompareResponse;
import com.neusoft.gopayyt.insurance.net.InsuranceNetOperate;
import com.neusoft.gopayyt.insurance.utils.DefaultInsuranceAgent;
import com.neusoft.gopayyt.insurance.utils.InsuranceUtils;
import com.neusoft.sdk.bean.CompareResultBean;
import com.neusoft.sdk.manager.CommBDFaceAgent;
import com.neusoft.sdk.manager.CommBDFaceManager;
import com.neusoft.si.j2clib.bdface.acb.J2CAcbBdface;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import retrofit.client.Header;

/**
 * Screen whose login steps run as nested asynchronous callbacks; every step shows or hides the
 * same loading dialog and reports failures to agent.
 */
public class FaceLoginActivity extends SiActivity {

    /**
     * Set in onCreate and cleared in onDestroy, so instance() returns null once the screen is
     * destroyed.
     */
    private static FaceLoginActivity instance;
    private LoginAgent agent;
    private EditText autoCompleteTextViewAcc;
    private ImageView imageHistory;
    private ImageView imageDelPhoneNo;
    private Button buttonLogin;
    private TextView textViewRegister;
    private TextView textViewSwitch;
    private ImageView imageViewBack;
    private String[] realHistories;
    /**
     * Maximum number of history accounts listed, even when the saved history holds more.
     */
    private static final int DISPLAY_HISTORY_ACC = 3;
    private ListView listViewHistory;
    private List<String> listData;
    private DrugLoadingDialog loadingDialog;

    private Dialog dialogSwitch;

    private TextWatcher accTextWatcher;

    /**
     * Holds the unmasked account while the text box may show a masked form; the text watcher
     * resets it to null on any typing, so checkInput then falls back to the box's text.
     */
    private String username = null;// 保存用户输入的用户名
    /**
     * Account passed in by the caller under "latestUserName"; it is preferred over the newest
     * history entry, but only when a history exists.
     */
    private String defUsername = null;
    /**
     * Defaults to true; when false, the box starts empty even if history exists.
     */
    private boolean displayUserName = true;
    private String token;

    public static FaceLoginActivity instance() {
        return instance;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
        agent = LoginManager.getAgent();
        setContentView(R.layout.activity_login_face);
        initView();
        // initData runs before initEvent on purpose: prefilling the box in initAutoComplete
        // happens before accTextWatcher is attached, so the prefilled username is not cleared by
        // the watcher.
        initData();
        initEvent();
    }

    @Override
    protected void initView() {
        autoCompleteTextViewAcc = (EditText) findViewById(R.id.autoCompleteTextViewAcc);
        imageHistory = (ImageView) findViewById(R.id.imageHistory);
        imageDelPhoneNo = (ImageView) findViewById(R.id.imageDelPhoneNo);
        buttonLogin = (Button) findViewById(R.id.buttonLogin);
        textViewSwitch = (TextView) findViewById(R.id.textViewSwitch);
        imageViewBack = (ImageView) findViewById(R.id.imageViewBack);
        textViewRegister = (TextView) findViewById(R.id.textViewRegister);
        listViewHistory = (ListView) findViewById(R.id.listViewHistory);
        loadingDialog = DrugLoadingDialog.createProgrssDialog(this);
    }

    @Override
    protected void initData() {
        getIntentData();
        initAutoComplete();
    }

    @Override
    protected void initEvent() {

        buttonLogin.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // checkInput also normalises username as a side effect, and startFaceLogin relies
                // on that value.
                if (checkInput()) {
                    hideInputMethod();
                    startFaceLogin();
                }
            }
        });


        textViewSwitch.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showSwitchDialog();
            }
        });
        textViewRegister.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // 注册条款页面
                Intent intent = new Intent();
                intent.setClass(FaceLoginActivity.this, RegisterActivity.class);
                startActivity(intent);
                // Leaving for registration cancels the pending agent but, unlike onBackPressed,
                // does not call LoginManager.cancel.
                if (agent != null) {
                    agent.onCancel();
                }
                finish();
            }
        });

        imageHistory.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 历史记录
                hideInputMethod();
                if (listViewHistory.getVisibility() == View.VISIBLE) {
                    listViewHistory.setVisibility(View.GONE);
                    imageHistory.setImageResource(R.drawable.arrow_big_dn);
                } else {
                    listViewHistory.setVisibility(View.VISIBLE);
                    // Refreshes the adapter only when there are entries, so an empty history just
                    // shows an empty list.
                    if (listData != null && listData.size() > 0) {
                        adapter.notifyDataSetChanged();
                    }
                    imageHistory.setImageResource(R.drawable.arrow_big_up);
                }
            }
        });

        //选中账号编辑框是隐藏历史记录
        autoCompleteTextViewAcc.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                listViewHistory.setVisibility(View.GONE);
                imageHistory.setImageResource(R.drawable.arrow_big_dn);

                if (autoCompleteTextViewAcc.getText().length() > 0) {
                    imageDelPhoneNo.setVisibility(View.VISIBLE);
                } else {
                    imageDelPhoneNo.setVisibility(View.GONE);
                }
            }
        });

        // Any edit means the box no longer holds the saved account, so both callbacks drop
        // username and checkInput rereads the typed text.
        accTextWatcher = new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (autoCompleteTextViewAcc.getText().length() > 0) {
                    imageDelPhoneNo.setVisibility(View.VISIBLE);
                } else {
                    imageDelPhoneNo.setVisibility(View.GONE);
                }
                username = null;
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Editing a masked entry, that is text holding an asterisk anywhere except at its
                // end, wipes the box so that partly masked text cannot be submitted. The nested
                // setText(null) fires this watcher again with empty text, which fails the check,
                // so the wipe does not loop.
                if (s.toString().contains("*") && !s.toString().endsWith("*")) {
                    autoCompleteTextViewAcc.setText(null);
                    imageDelPhoneNo.setVisibility(View.GONE);
                }
                username = null;
            }
        };
        //如果编辑框内容有变化的话，就不是保存的默认username了
        autoCompleteTextViewAcc.addTextChangedListener(accTextWatcher);
        imageDelPhoneNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears the stored account as well as the visible text, so the next login uses
                // only what is typed afterwards.
                autoCompleteTextViewAcc.setText(null);
                username = null;
                listViewHistory.setVisibility(View.GONE);
                imageHistory.setImageResource(R.drawable.arrow_big_dn);
                // 直接获取焦点
                makeUserFocus();
            }
        });

        imageViewBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

    }

    // 获取传递过来的参数
    private void getIntentData() {
        Intent intent = getIntent();
        if (intent == null) {
            return;
        }
        // A missing extra keeps the prefill on; defUsername stays null when the caller sent no
        // account.
        displayUserName = intent.getBooleanExtra("displayUserName", true);
        defUsername = intent.getStringExtra("latestUserName");
    }

    @Override
    public void onBackPressed() {
        super.hideInputMethod();
        super.onBackPressed();
        // Back both cancels the agent and resets LoginManager, so the caller learns that the login
        // was abandoned.
        if (agent != null) {
            agent.onCancel();
            LoginManager.cancel();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Dropping the agent means callbacks that arrive after destruction skip their agent
        // notifications.
        if (agent != null) {

            agent = null;
        }

        if (instance != null) {
            instance = null;
        }
    }


    /**
     * Returns true only for an 11- or 18-character account, and 18-character ones must also pass
     * IdcardUtils.validateCard. Example: a typed " 11010519491231002x " becomes
     * "11010519491231002X", which has 18 characters and is sent to the ID check. Empty input gets
     * one message; a wrong length or a failed ID check gets another.
     */
    protected boolean checkInput() {

        // The typed text is used only when no account is stored. A stored history account is only
        // uppercased and not trimmed, so the box's masked display text is never validated.
        if (StrUtil.isEmpty(username)) {
            username = autoCompleteTextViewAcc.getText().toString().toUpperCase().trim();
        } else {
            username = username.toUpperCase();//手机号/身份证号
        }
        if (!StrUtil.isNotEmpty(username)) {
            Toast.makeText(this, getString(R.string.error_account_no_idcard), Toast.LENGTH_LONG).show();
            return false;
        }

        //判断是否是手机号或身份证号长度
        if (username.length() == 11 || username.length() == 18) {
        } else {
            Toast.makeText(this, getString(R.string.error_account_no_idcard_validate), Toast.LENGTH_LONG).show();
            return false;
        }
        //校验身份证规则
        if (username.length() == 18) {
            // Eleven-character input skips any format check here; only length is enforced for
            // phone numbers.
            boolean validResult = IdcardUtils.validateCard(username);
            if (!validResult) {
                Toast.makeText(this, getString(R.string.error_account_no_idcard_validate), Toast.LENGTH_LONG).show();
                return false;
            }
        }
        return true;
    }

    /**
     * First step: asks the server for the holder's name that belongs to username. If the REST
     * adapter cannot be built, the method returns before the spinner is shown and the agent is not
     * told anything.
     */
    private void startFaceLogin() {
        AccountUnify accountUnify = new NRestAdapter<AccountUnify>(this, HttpHelper.loadBaseHttpUrl(this),
                AccountUnify.class).create();
        if (accountUnify == null) {
            return;
        }
        if (loadingDialog != null && !loadingDialog.isShow()) {
            loadingDialog.showLoading(null);
        }
        // The callback reads the field username when it runs, so it uses the value checked by
        // checkInput unless the box was edited meanwhile.
        accountUnify.findName(username, new NCallback<String>(this, String.class) {
            @Override
            public void onSuccess(int statusCode, List<Header> headers, String name) {
                if (loadingDialog != null && loadingDialog.isShow()) {
                    loadingDialog.hideLoading();
                }
                // A null name hides the spinner and stops the chain without a message or an agent
                // call.
                if (name != null) {
                    getFaceDetectToken(name, username);
                }
            }

            @Override
            public void onFailure(int statusCode, List<Header> headers, int serviceCode, String name, Throwable arg4) {

                // The server message is shown only for service codes from -9 to 9 and when it is
                // non-empty; other failures are only logged and passed to the agent.
                if (serviceCode > -10 && serviceCode < 10 && StrUtil.isNotEmpty(name)) {
                    Toast.makeText(FaceLoginActivity.this, name, Toast.LENGTH_LONG).show();
                }

                LogUtil.e(FaceLoginActivity.class.getSimpleName(), name);
                if (loadingDialog != null && loadingDialog.isShow()) {
                    loadingDialog.hideLoading();
                }
                if (agent != null) {
                    agent.onLoginFail(name);
                }
            }
        });

    }


    /**
     * Second step: requests a face token for the name and ID number. The token is needed by the
     * SDK in srartFaceSDK.
     */
    private void getFaceDetectToken(final String name, final String idNumber) {
        InsuranceNetOperate operate = new NRestAdapter<InsuranceNetOperate>(this, HttpHelper.loadBaseHttpUrl(this),
                InsuranceNetOperate.class).create();
        if (operate == null) {
            return;
        }
        if (loadingDialog != null && !loadingDialog.isShow()) {
            loadingDialog.showLoading(null);
        }
        // Request codes are sent as fixed literals; idNumber is the account that passed
        // checkInput, which can also be a phone number.
        PhotoCompareRequest photoCompareRequest = new PhotoCompareRequest();
        photoCompareRequest.setApiType("live");
        photoCompareRequest.setIdType("1");
        photoCompareRequest.setIdNumber(idNumber);
        photoCompareRequest.setName(name);
        photoCompareRequest.setBusinessType("GGFW_RLSB_003");
        photoCompareRequest.setClientType("GGFW_JRXT_002");
        operate.getFaceTokenLogout(photoCompareRequest,
                new NCallback<PhotoCompareResponse>(this, PhotoCompareResponse.class) {
                    @Override
                    public void onSuccess(int statusCode, List<Header> headers,
                                          PhotoCompareResponse response) {
                        if (loadingDialog != null && loadingDialog.isShow()) {
                            loadingDialog.hideLoading();
                        }
                        if (response != null) {
                            // The token is kept in a field and also passed on to the SDK through
                            // the response object; a null response ends the chain silently.
                            token = response.getToken();
                            srartFaceSDK(response, name, idNumber);
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, List<Header> headers,
                                          int errorStatus, String msg, Throwable arg4) {
                        // Every token failure shows the same fixed message, whatever the server
                        // returned; the server text is only logged.
                        Toast.makeText(FaceLoginActivity.this, getString(R.string.insurance_auth_face_token_err),
                                Toast.LENGTH_LONG)
                                .show();
                        LogUtil.e(FaceLoginActivity.class.getSimpleName(), msg);
                        if (loadingDialog != null && loadingDialog.isShow()) {
                            loadingDialog.hideLoading();
                        }
                        if (agent != null) {
                            agent.onLoginFail(getString(R.string.insurance_auth_face_token_err));
                        }
                    }
                });
    }

    /**
     * Third step: starts the face SDK with the server token and the library's license id and file.
     * Only the asynchronous result is used; its request id goes on to doLogin.
     */
    private void srartFaceSDK(PhotoCompareResponse response, final String name, final String idNumber) {
        CommBDFaceManager.async(this, new CommBDFaceAgent() {
            @Override
            public void onSyncSuccess(HashMap<String, String> result) {
            }

            @Override
            public void onAsyncSuccess(CompareResultBean compareResultBean) {
                // The SDK's request id links this login to the face comparison that just finished
                // on the server.
                doLogin(compareResultBean.getReqid(), name, idNumber);
            }

            @Override
            public void onFail(String message) {
                Toast.makeText(FaceLoginActivity.this, message, Toast.LENGTH_LONG).show();
                if (agent != null) {
                    agent.onLoginFail(message);
                }
            }

            // A token rejected by the SDK is handled like any other SDK failure, with a fixed
            // message.
            @Override
            public void onTokenError() {
                onFail(getString(R.string.insurance_auth_face_token_err));
            }

            // Cancelling the face capture leaves the agent unnotified and the screen open for
            // another attempt.
            @Override
            public void onCancel() {
            }
        }, response.getToken(), J2CAcbBdface.licenseID, J2CAcbBdface.licenseFileName);
    }

    /**
     * Final step: sends name, account and face request id to the face-login endpoint. A non-null
     * response is a success; a null body and a transport failure are both failures.
     */
    private void doLogin(String reqId, String name, String idCard) {
        AccountUnify accountUnify = new NRestAdapter<AccountUnify>(this, HttpHelper.loadBaseHttpUrl(this),
                AccountUnify.class).create();
        if (accountUnify == null) {
            return;
        }
        if (loadingDialog != null && !loadingDialog.isShow()) {
            loadingDialog.showLoading(null);
        }
        LoginDto loginDto = new LoginDto();
        loginDto.setName(name);
        loginDto.setUsername(idCard);
        loginDto.setReqId(reqId);
        accountUnify.loginFace(loginDto, new NCallback<LoginResponseData>(this, LoginResponseData.class) {
            @Override
            public void onSuccess(int statusCode, List<Header> headers, LoginResponseData entity) {
                if (loadingDialog != null && loadingDialog.isShow()) {
                    loadingDialog.hideLoading();
                }
                // The field username, not idCard, is passed on, so history and session store the
                // same normalised account.
                if (entity != null) {
                    // 登录成功
                    loginSuccess(entity, username);
                } else {
                    Toast.makeText(FaceLoginActivity.this, getResources().getString(R.string.activity_login_login_error), Toast.LENGTH_LONG).show();
                    if (agent != null) {
                        agent.onLoginFail(getResources().getString(R.string.activity_login_login_error));
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, List<Header> headers, int serviceCode, String msg, Throwable arg4) {
                if (loadingDialog != null && loadingDialog.isShow()) {
                    loadingDialog.hideLoading();
                }
                // Falls back to a generic retry message when the server sends none, so the toast
                // is never blank.
                if (StrUtil.isEmpty(msg)) {
                    msg = getString(R.string.activity_login_login_retry);
                }
                Toast.makeText(FaceLoginActivity.this, msg, Toast.LENGTH_LONG).show();
                LogUtil.e(FaceLoginActivity.class.getSimpleName(), msg);
                // Marks the login as failed in LoginModel before the agent hears of it.
                LoginModel.Instance(FaceLoginActivity.this).setLoginFailed();
                if (agent != null) {
                    agent.onLoginFail(msg);
                }

            }
        });
    }

    /**
     * Builds the session from the server result. Tokens and expiry go into AuthDTO, and user level
     * "1" maps to "l2" while any other value maps to "l1". The session is stored as a Mobile
     * login, the account is added to the saved history, and the main screen is notified by
     * broadcast. The screen always finishes, even while gotoInsuranceGuide is still waiting.
     */
    private void loginSuccess(LoginResponseData loginResult, String username) {
        LoginData loginData = loginResult.getLoginData();
        AuthDTO authDTO = new AuthDTO();
        authDTO.setFine(true);
        authDTO.setExpires(loginData.getExpires_in());
        authDTO.setRefreshToken(loginData.getRefresh_token());
        authDTO.setToken(loginData.getAccess_token());
        authDTO.setPublicid(loginResult.getUid());
        AuthExtra extra = new AuthExtra(loginResult.getSiTypeCode(), loginResult.getSiTypeName());
        // 登陆成功返回用户信息
        LoginModel.Instance(this).setLoginInfo(LoginModel.LoginType.Mobile.toString(),
                "1".equals(loginResult.getUserLevel()) ? "l2" :
                        "l1", extra, username, true, authDTO, loginData.getUser());
        // Adds the account to the saved history that initAutoComplete reads back from the
        // "pref_history" preference.
        LoginModel.Instance(this).saveHistory(username);
        LoginModel.Instance(this).saveExtInfo(loginResult.getComMemberInfo());
        LoginModel.Instance(this).initMsgPush();
        // 刷新个人展示信息
        Intent intent = new Intent();
        // Broadcast action that lets the main screen refresh the user's details after login.
        intent.setAction("MAINACTIVITY_LOGIN_ACTION");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        sendBroadcast(intent);
        // 账号第一次登录
        if (AppGlobalHelper.getSharePrefInt(this, "GUIDE_" + loginResult.getUid()) == 0 && StrUtil.isEmpty(username)) {
            // The guide runs only when the "GUIDE_"+uid preference is still 0 and username is
            // empty. The flag is set to 1 before navigating, so each uid gets the guide at most
            // once.
            AppGlobalHelper.setSharePref(this, "GUIDE_" + loginResult.getUid(), 1);
            gotoInsuranceGuide();
        } else {
            if (agent != null) {
                agent.onLoginSuccess();
                agent.execute();
            }
        }

        // Finishing here does not wait for gotoInsuranceGuide; its callback may fire after this
        // screen is closed.
        finish();
    }

    private void savePersonTypeAndNum() {

        new DefaultInsuranceAgent(this) {

            @Override
            protected void onGetDataSuccess(PersonInfoEntity person) {
                PersonInfoEntity currentPerson = InsuranceUtils.getSelf(
                        FaceLoginActivity.this);
                if (currentPerson != null) {
                    LoginModel.Instance(FaceLoginActivity.this).getPersonTypeAndNum(currentPerson.getName(),
                            currentPerson.getIdCardNo(), currentPerson.getSiCardNo());
                }

            }

            @Override
            protected void onGetDataError(int statusCode,
                                          List<Header> headers, int serviceCode, String msg,
                                          Throwable arg4) {
            }

        }.getData();
    }


    private AccHistoryAdapter adapter;


    /**
     * Fills the history list from the "pref_history" preference, a comma-separated list of
     * accounts. When no history exists, both icons are hidden and the box is focused. Otherwise
     * the box is prefilled or focused depending on displayUserName.
     */
    private void initAutoComplete() {
        listData = new ArrayList<>();
        adapter = new AccHistoryAdapter(FaceLoginActivity.this, listData);
        listViewHistory.setAdapter(adapter);
        // A null value means nothing has been saved yet. A saved value always splits into at least
        // one element.
        String userNameHistory = AppGlobalHelper.getSharePrefStr(this, "pref_history");
        if (userNameHistory == null) {
            //如果没登录过，历史记录隐藏 && 删除图标隐藏
            imageHistory.setVisibility(View.GONE);
            imageDelPhoneNo.setVisibility(View.GONE);
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    makeUserFocus();
                }
            }, 200);
        } else {
            // 历史记录不为空的话，显示历史记录选择按钮
            FaceLoginActivity.this.realHistories = userNameHistory.split(",");
            // Example: five saved accounts show only the first three, while realHistories keeps
            // all five.
            int displayCount = (realHistories.length > DISPLAY_HISTORY_ACC ? DISPLAY_HISTORY_ACC : realHistories.length);
            // 放入到历史列表
            listData.clear();
            for (int i = 0; i < displayCount; i++) {
                String acc = realHistories[i];
                // Entries longer than 11 characters are masked as ID numbers and the rest as phone
                // numbers. The list shows only masked text; the raw values stay in realHistories.
                if (acc.length() > 11) {
                    listData.add(StringUtil.getMaskedIdNo(acc));
                } else {
                    listData.add(StrUtil.getMaskedMobileNo(acc));
                }
            }
            //历史记录子项点击响应函数，选中后，更新账号编辑框
            listViewHistory.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    listViewHistory.setVisibility(View.GONE);
                    imageHistory.setImageResource(R.drawable.arrow_big_dn);
                    // Row positions line up with realHistories because listData was built from its
                    // leading entries in the same order.
                    username = realHistories[position];
                    // The watcher is detached while the masked text is set, so it does not wipe
                    // username, which must keep the raw account.
                    autoCompleteTextViewAcc.removeTextChangedListener(accTextWatcher);
                    if (username.length() > 11) {
                        autoCompleteTextViewAcc.setText(StringUtil.getMaskedIdNo(username));
                    } else {
                        autoCompleteTextViewAcc.setText(StrUtil.getMaskedMobileNo(username));
                    }
                    // Puts the cursor after the masked text so further typing starts at the end.
                    autoCompleteTextViewAcc.setSelection(autoCompleteTextViewAcc.getText().toString().length());
                    autoCompleteTextViewAcc.addTextChangedListener(accTextWatcher);
                    // 显示清除数字的按钮
                    imageDelPhoneNo.setVisibility(View.VISIBLE);
                }
            });

            // 优先使用其他界面传进来的用户名，否则取最近一条历史记录
            if (displayUserName && realHistories.length > 0) {
                // Prefers the account passed in by the caller; otherwise the newest history entry,
                // index 0, is shown.
                if (StrUtil.isNotEmpty(defUsername)) {
                    username = defUsername;
                } else {
                    username = realHistories[0];
                }
                if (username.length() > 11) {
                    autoCompleteTextViewAcc.setText(StringUtil.getMaskedIdNo(username));
                } else {
                    autoCompleteTextViewAcc.setText(StrUtil.getMaskedMobileNo(username));
                }
                // The condition is always true in this branch because realHistories has at least
                // one element here.
                imageHistory.setVisibility(realHistories.length > 0 ? View.VISIBLE : View.GONE);
                imageDelPhoneNo.setVisibility(View.VISIBLE);
            } else {
                // With the prefill turned off, username stays null, so login uses whatever the
                // user types.
                imageHistory.setVisibility(realHistories.length > 0 ? View.VISIBLE : View.GONE);
                imageDelPhoneNo.setVisibility(View.GONE);
                // 延时处理弹出键盘
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // The 200 ms delay gives the layout time to settle before the box asks for
                        // focus.
                        makeUserFocus();
                    }
                }, 200);
            }
        }
    }

    /**
     * Enables touch-mode focus before requesting it, so the field can take focus even if it was
     * not focusable in touch mode.
     */
    private void makeUserFocus() {
        autoCompleteTextViewAcc.setFocusableInTouchMode(true);
        autoCompleteTextViewAcc.requestFocus();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // A new intent for this instance only closes the spinner; its extras are not read again.
        if (loadingDialog != null && loadingDialog.isShow()) {
            loadingDialog.hideLoading();
        }
    }


    /**
     * 进入保险流程
     */
    public void gotoInsuranceGuide() {
        // 去取家庭成员，如果没有，进入向导页面
        PersistentCookieStore myCookieStore = new PersistentCookieStore(this);
        // Uses the persistent cookie store so the request carries the session cookies of the login
        // that just succeeded.
        InsuranceNetOperate operate = new NRestAdapter<InsuranceNetOperate>(this, HttpHelper.loadBaseHttpUrl(this),
                InsuranceNetOperate.class).setCookie(myCookieStore).create();
        if (operate == null) {
            return;
        }

        operate.getList(new NCallback<List<PersonInfoEntity>>(this, new TypeReference<List<PersonInfoEntity>>() {
        }) {
            @Override
            public void onSuccess(int statusCode, List<Header> headers,
                                  List<PersonInfoEntity> result) {
                // Only a non-null, empty member list opens the guide. A null or non-empty list
                // goes straight to the agent's success path.
                if (result != null && result.size() == 0) {
                    Intent intent = new Intent();
                    intent.setClass(FaceLoginActivity.this, InsuranceGuideActivity.class);
                    startActivity(intent);
                } else {
                    if (agent != null) {
                        agent.onLoginSuccess();
                        agent.execute();
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, List<Header> headers,
                                  int serviceCode, String msg, Throwable arg4) {
                // 这里要以服务器端为准,成功了才会进入向导页面，失败了使用原来逻辑
                if (agent != null) {
                    // A failed member lookup still counts as a successful login; the guide opens
                    // only when the server confirms there are no members.
                    agent.onLoginSuccess();
                    agent.execute();
                }
            }
        });
    }

    /**
     * 切换方式窗口
     */
    private void showSwitchDialog() {
        // The dialog is built once and reused. Click listeners are bound again on each show so
        // they see the current username.
        if (dialogSwitch == null) {
            dialogSwitch = new Dialog(this, R.style.bottomup_dialog);
            dialogSwitch.setCanceledOnTouchOutside(true);
            Window window = dialogSwitch.getWindow();
            WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            lp.gravity = Gravity.BOTTOM;
            window.setAttributes(lp);
            dialogSwitch.setContentView(R.layout.view_bottomup_dialog_login);
        }
        // 密码登录
        ((TextView) dialogSwitch.findViewById(R.id.textViewMethod1))
                .setText(getString(R.string.activity_login_switch_pwd));
        // Forwards the current account under the same "latestUserName" key that getIntentData
        // reads, then closes this screen.
        dialogSwitch.findViewById(R.id.layoutMethod1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissDialog();
                Intent intent = new Intent();
                intent.setClass(FaceLoginActivity.this, LoginActivity.class);
                if (StrUtil.isNotEmpty(username)) {
                    intent.putExtra("latestUserName", username);
                }
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                finish();
            }
        });
        // 判断是否启用手势
        if (LoginManager.isUserGesture(username)) {
            // The gesture option appears only when LoginManager reports a gesture set for the
            // current username; otherwise its row is hidden.
            dialogSwitch.findViewById(R.id.layoutMethod2).setVisibility(View.VISIBLE);
            // 手势登录
            ((TextView) dialogSwitch.findViewById(R.id.textViewMethod2))
                    .setText(getString(R.string.activity_login_switch_gesture));
            dialogSwitch.findViewById(R.id.layoutMethod2).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismissDialog();
                    Intent intent = new Intent();
                    intent.setClass(FaceLoginActivity.this, GestureLoginActivity.class);
                    if (StrUtil.isNotEmpty(username)) {
                        intent.putExtra("latestUserName", username);
                    }
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                    finish();
                }
            });
        } else {
            dialogSwitch.findViewById(R.id.layoutMethod2).setVisibility(View.GONE);
        }

        // 取消
        dialogSwitch.findViewById(R.id.layoutCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel just closes the dialog and keeps the screen and its input as they are.
                dismissDialog();
            }
        });
        dialogSwitch.show();
    }

    private void dismissDialog() {
        // Guards against dismissing a dialog that was never built or is already hidden.
        if (dialogSwitch != null && dialogSwitch.isShowing()) {
            dialogSwitch.dismiss();
        }
    }
}
