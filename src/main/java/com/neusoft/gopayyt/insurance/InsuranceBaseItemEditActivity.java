/*
 * Edits one field of a person's insured-person record and sends the change to the server.
 * getIntentData reads the extras type, value and personId first, and initData configures the input
 * from them. Only type 0, the phone number, has a title, hint, keyboard and length limit. The
 * confirm button in the action bar checks that the input is non-empty and changed, builds a
 * ModifyPersonInfoDto, and posts it through InsuranceNetOperate with the stored cookies. An "OK"
 * reply returns the new phone as RESULT_OK. The keyboard is opened after a short delay and hidden
 * on every finish.
 */
package com.neusoft.gopayyt.insurance;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.neusoft.gopayyt.R;
import com.neusoft.gopayyt.base.http.HttpHelper;
import com.neusoft.gopayyt.base.net.NCallback;
import com.neusoft.gopayyt.base.net.NRestAdapter;
import com.neusoft.gopayyt.base.ui.DrugLoadingDialog;
import com.neusoft.gopayyt.base.utils.LogUtil;
import com.neusoft.gopayyt.base.utils.StrUtil;
import com.neusoft.gopayyt.core.net.cookie.PersistentCookieStore;
import com.neusoft.gopayyt.core.ui.activity.v4.SiFragmentActivity;
import com.neusoft.gopayyt.function.actionbar.SiActionBar;
import com.neusoft.gopayyt.insurance.data.ModifyPersonInfoDto;
import com.neusoft.gopayyt.insurance.net.InsuranceNetOperate;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import retrofit.client.Header;

/**
 * ClassName: InsuranceBaseItemEditActivity<br/>
 * Description: 城镇医保个人信息编辑.
 */
public class InsuranceBaseItemEditActivity extends SiFragmentActivity {
    /** 编辑框. */
    private EditText editText;
    /**
     * Clear icon. It is kept visible only while the edit box has text.
     */
    private ImageView imageViewClear;
    /** 提示信息. */
    private TextView textViewHint;
    // 传递标志.
    private int type;
    // 传递的原始值
    private String text;
    // 加载等待框
    private DrugLoadingDialog loadingDialog;
    /**
     * Required id of the person being edited. It is copied into the DTO before the update is sent.
     */
    private String personId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_insurance_base_text_edit);
        // initView must run before initData, which configures the views it finds, and initData
        // before initEvent.
        initView();
        initData();
        initEvent();
    }

    @Override
    protected void initView() {
        editText = (EditText) findViewById(R.id.editText);
        imageViewClear = (ImageView) findViewById(R.id.imageViewClear);
        textViewHint = (TextView) findViewById(R.id.textViewHint);

        // Created once and reused for every save request on this screen.
        loadingDialog = DrugLoadingDialog.createProgrssDialog(this);
    }

    @Override
    protected void initData() {
        // Must run first: type and text are read below.
        getIntentData();
        String title = new String();
        // Only type 0 is configured. Any other type leaves the title empty and the input without a
        // specific hint, keyboard or limit.
        if (type == 0) {
            title = "修改手机号";
            editText.setHint("请输入手机号");
            textViewHint.setHint(R.string.insurance_addmod_phone_hint);
            editText.setInputType(InputType.TYPE_CLASS_PHONE);
            // LengthFilter rejects input beyond 11 characters, the phone number length used here.
            editText.setFilters(new InputFilter[] { new InputFilter.LengthFilter(
                    11) });
        }

        // The back button just finishes without a result. The confirm button validates the input
        // and may start the update.
        SiActionBar.getTitleBackButtonActionBar(getSupportActionBar(),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                }, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Empty input is never sent. A toast appears only for type 0.
                        if (editText.getText().length() == 0) {
                            if (type == 0) {
                                Toast.makeText(InsuranceBaseItemEditActivity.this,
                                        "请输入手机号", Toast.LENGTH_LONG).show();
                            }
                            // 不能保存为空并吐丝

                        } else {
                            String newText = editText.getText().toString();
                            // 保存文本是否有修改
                            if (newText.equals(text)) {
                                // Unchanged input is not sent. If no original value was passed,
                                // text is null, equals returns false, and any non-empty input
                                // counts as a change.
                                Toast.makeText(InsuranceBaseItemEditActivity.this,
                                        R.string.nochange_error,
                                        Toast.LENGTH_LONG).show();
                            } else {
                                // 构造修改信息
                                ModifyPersonInfoDto modifyPersonInfoDto = new ModifyPersonInfoDto();
                                // Only the phone is filled in. For other types the DTO carries
                                // only the id set later in updateExtInfo.
                                if (type == 0) {
                                    modifyPersonInfoDto.setPhone(newText);
                                }
                                // 修改操作获取服务
                                updateExtInfo(modifyPersonInfoDto);
                            }
                        }
                    }
                }, getResources().getString(R.string.action_confirm), title);
        // A missing value extra gives null here, which leaves the box empty.
        editText.setText(text);
        editText.setFocusable(true);
        editText.setFocusableInTouchMode(true);
        editText.requestFocus();
        // 按钮呈现
        if (StrUtil.isNotEmpty(text)) {
            // 叉号显示
            imageViewClear.setVisibility(View.VISIBLE);
        }
        // 延迟弹出软键盘
        new Timer().schedule(new TimerTask() {
            // Runs once on the Timer's own thread 300 ms after initData. toggleSoftInput flips the
            // keyboard's state rather than forcing it open.
            @Override
            public void run() {
                // 软键盘弹出.
                InputMethodManager inputManager = (InputMethodManager) InsuranceBaseItemEditActivity.this
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.toggleSoftInput(0,
                        InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }, 300);
    }

    @Override
    protected void initEvent() {
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                    int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                    int after) {

            }

            /** 用户编辑后，动态显示或者隐藏清楚按钮. */
            @Override
            public void afterTextChanged(Editable s) {
                // 当编辑框有附保存信息时按钮显示
                if (s.length() > 0) {
                    // Ties the clear icon to the content on every edit, whether typed, pasted or
                    // set by code.
                    imageViewClear.setVisibility(View.VISIBLE);
                } else {
                    imageViewClear.setVisibility(View.INVISIBLE);
                }
            }
        });

        // 清空按钮设置
        imageViewClear.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Empties the box. The icon is also hidden explicitly, in addition to the text
                // watcher.
                editText.setText(null);
                imageViewClear.setVisibility(View.INVISIBLE);
            }
        });
    }

    /**
     * 获取界面传递对象.
     */
    private void getIntentData() {
        // With no intent, the fields keep their defaults (type 0, null text, null personId) and
        // the personId check is not reached.
        Intent intent = getIntent();
        if (intent == null) {
            return;
        }

        // Defaults to 0, so a missing type means editing the phone.
        type = intent.getIntExtra("type",
                0);
        text = intent.getStringExtra("value");
        // 获取个人信息人id
        personId = intent
                .getStringExtra("personId");
        // finish only schedules closing. The rest of onCreate still runs after this returns.
        if (StrUtil.isEmpty(personId)) {
            this.finish();
        }
    }

    /**
     * 修改信息信息.
     * 
     * @param modifyPersonInfoDto
     *            修改数据.
     */
    private void updateExtInfo(ModifyPersonInfoDto modifyPersonInfoDto) {
        // 关闭软键盘
        InputMethodManager inputManager = (InputMethodManager) InsuranceBaseItemEditActivity.this
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        // Toggles the keyboard, which was opened on entry, before the request starts.
        inputManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
        // 获取cookeis
        PersistentCookieStore cookieStore = new PersistentCookieStore(this);
        // 创建请求.
        InsuranceNetOperate netOperate = new NRestAdapter<InsuranceNetOperate>(
                this, HttpHelper.loadBaseHttpUrl(this),
                InsuranceNetOperate.class).setCookie(cookieStore).create();
        // 判断是否为空
        if (netOperate == null) {
            // If the REST adapter cannot be created, nothing is sent and no dialog or message is
            // shown.
            return;
        }
        // 设置id
        modifyPersonInfoDto.setId(personId);
        // 加载等待.
        if (loadingDialog != null && !loadingDialog.isShow()) {
            // Shown only when not already showing, so repeated taps do not stack dialogs.
            loadingDialog.showLoading(null);
        }
        // 请求网络访问.
        netOperate.updateInsurance(modifyPersonInfoDto,
                new NCallback<String>(this, String.class) {
                    @Override
                    public void onSuccess(int statusCode,
                            List<Header> headers, String t) {
                        // Success is a reply body of "OK" in any letter case. The result intent
                        // carries the new number under the extra "phone" for type 0.
                        if ("OK".equalsIgnoreCase(t)) {
                            Intent intent = new Intent();
                            if (type == 0) {
                                intent.putExtra("phone",
                                        modifyPersonInfoDto.getPhone());
                            }
                            // 设置成功.
                            InsuranceBaseItemEditActivity.this.setResult(Activity.RESULT_OK, intent);
                            // 关闭本页.
                            InsuranceBaseItemEditActivity.this.finish();
                        } else {
                            // 提示错误信息
                            Toast.makeText(InsuranceBaseItemEditActivity.this,
                                    R.string.save_failure_error,
                                    Toast.LENGTH_LONG).show();
                            // 数据保存都是失败就关闭进度条
                            if (loadingDialog != null && loadingDialog.isShow()) {
                                // The dialog is hidden only on failure, so the user can retry. On
                                // success the activity finishes instead.
                                loadingDialog.hideLoading();
                            }
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, List<Header> headers,
                            int errorCode, String msg, Throwable t) {
                        // The server text is shown only when errorCode is strictly between -10 and
                        // 10 and msg is non-empty. Example: errorCode 3 with a message shows that
                        // message, while errorCode 500 shows the generic save-failure string.
                        if (errorCode > -10 && errorCode < 10
                                && StrUtil.isNotEmpty(msg)) {
                            Toast.makeText(InsuranceBaseItemEditActivity.this,
                                    msg, Toast.LENGTH_LONG).show();
                        } else {
                            // 提示错误信息
                            Toast.makeText(InsuranceBaseItemEditActivity.this,
                                    R.string.save_failure_error,
                                    Toast.LENGTH_LONG).show();
                        }
                        // msg is logged on both branches, including when the generic toast was
                        // shown.
                        LogUtil.e(
                                InsuranceBaseItemEditActivity.class, msg);
                        // 数据保存都是失败就关闭进度条
                        if (loadingDialog != null && loadingDialog.isShow()) {
                            loadingDialog.hideLoading();
                        }
                    }
                });
    }

    @Override
    protected void hideInputMethod() {
        // The decor view's window token hides the keyboard no matter which view holds focus.
        View view = getWindow().getDecorView();
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    @Override
    public void onBackPressed() {
        // No result is set, so the caller receives the default RESULT_CANCELED.
        finish();
    }

    @Override
    public void finish() {
        // 隐藏键盘.
        hideInputMethod();
        // Overriding finish means every exit path hides the keyboard first, including the back
        // button, Back and a successful save.
        super.finish();
    }
}
