/*
 * A single-field editor for the user's nickname or email, chosen by the "type" intent extra (0 for
 * nickname, 1 for email). It is pre-filled from the "value" extra. The confirm button validates
 * the input and sends it through the shared FetchUnify interface with the saved cookies. On
 * success it stores the returned member info in LoginModel, broadcasts a change action and
 * finishes. A clear button and the keyboard are kept in step with the field's contents.
 */
package com.neusoft.gopayyt.account;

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
import com.neusoft.gopayyt.account.data.ComMemberInfo;
import com.neusoft.gopayyt.base.http.HttpHelper;
import com.neusoft.gopayyt.base.net.NCallback;
import com.neusoft.gopayyt.base.net.NRestAdapter;
import com.neusoft.gopayyt.base.utils.LogUtil;
import com.neusoft.gopayyt.base.utils.StrUtil;
import com.neusoft.gopayyt.core.net.cookie.PersistentCookieStore;
import com.neusoft.gopayyt.core.ui.activity.v4.SiFragmentActivity;
import com.neusoft.gopayyt.function.account.LoginModel;
import com.neusoft.gopayyt.function.actionbar.SiActionBar;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import retrofit.client.Header;

public class AccountItemEditActivity extends SiFragmentActivity {
    private EditText editText;
    private ImageView imageViewClear;
    private TextView textViewHint;
    /**
     * The original value from the intent; confirm compares against it to reject unchanged input,
     * and it may be null.
     */
    private String text;

    /**
     * Defaults to 0 (USERNAME) when the extra is missing; a value other than 0 or 1 leaves the
     * title empty and sets no hint, filter or input type.
     */
    private int type;
    /**
     * 昵称
     */
    private static final int USERNAME = 0;
    /**
     * 电子邮箱
     */
    private static final int EMAIL = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_acc_management_text_edit);

        initView();
        initData();
        initEvent();
    }

    @Override
    protected void initView() {
        editText = (EditText) findViewById(R.id.editText);
        imageViewClear = (ImageView) findViewById(R.id.imageViewClear);
        textViewHint = (TextView) findViewById(R.id.textViewHint);

    }

    @Override
    protected void initData() {
        getIntentData();
        String title = new String();
        switch (type) {
        case USERNAME:
            title = "修改昵称";
            editText.setHint(R.string.accinfo_accinfo_edit_nickname);
            textViewHint.setHint(R.string.accinfo_accinfo_edit_nickname_hint);
            editText.setInputType(InputType.TYPE_TEXT_VARIATION_WEB_EDIT_TEXT);
            // Nicknames are capped at 8 characters and emails at 100 by the length filters; these
            // are the only length limits applied here.
            editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(8)});
            break;
        case EMAIL:
            title = "修改电子邮件";
            editText.setHint(R.string.accinfo_accinfo_edit_email);
            textViewHint.setHint(R.string.accinfo_accinfo_edit_email_hint);
            editText.setInputType(InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
            editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(100)});
            break;
        }
        SiActionBar.getTitleBackButtonActionBar(getSupportActionBar()
                , new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        InputMethodManager imm = (InputMethodManager) getSystemService
                                (Context.INPUT_METHOD_SERVICE);
                        imm.toggleSoftInput
                                (0, InputMethodManager.HIDE_NOT_ALWAYS);
                       finish();
                    }
                }, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Empty input shows the type's hint string as a toast and sends nothing.
                        if (editText.getText().length() == 0) {
                            if (type==USERNAME) {
                                Toast.makeText(AccountItemEditActivity.this, R.string.accinfo_accinfo_edit_nickname, Toast.LENGTH_LONG).show();
                            }
                            if(type==EMAIL){
                                Toast.makeText(AccountItemEditActivity.this, R.string.accinfo_accinfo_edit_email, Toast.LENGTH_LONG).show();
                            }
                            return;
                        }
                        String valueChanged = editText.getText().toString();
                        // The comparison uses the untrimmed text, so adding only spaces counts as
                        // a change.
                        if (valueChanged.equals(text)) {
                            Toast.makeText(AccountItemEditActivity.this, R.string.nochange_error, Toast.LENGTH_LONG).show();
                            return;
                        }
                        if (type == USERNAME) {
                            // Nickname symbols, both ASCII and full-width, are stripped and the
                            // result trimmed before sending; for example "a_b!" is sent as "ab".
                            Pattern pattern = Pattern.compile("[_`~!@#$%^&*()+=|{}':;',\\[\\].<>/?~！@#￥%……&*（）——+|{}【】‘；：”“’。，、？《》]");
                            Matcher matcher = pattern.matcher(valueChanged);
                            updateExtInfo("userName", matcher.replaceAll("").trim());
                        }
                        if (type == EMAIL) {
                            // Email is validated first and sent trimmed; invalid input shows the
                            // email hint and stops.
                            if (!StrUtil.isEmail(valueChanged)) {
                                Toast.makeText(AccountItemEditActivity.this, R.string.accinfo_accinfo_edit_email_hint, Toast.LENGTH_LONG).show();
                                return;
                            }
                            updateExtInfo("email", valueChanged.trim());
                        }
                    }
                }, getResources().getString(R.string.action_confirm), title
        );

        // Pre-fills the field with the original value and shows the clear button only if that
        // value is non-empty.
        editText.setText(text);
        editText.setFocusable(true);
        editText.setFocusableInTouchMode(true);
        editText.requestFocus();
        if (StrUtil.isNotEmpty(text)) {
            imageViewClear.setVisibility(View.VISIBLE);
        }
        // After 300 ms, the soft keyboard is toggled from a Timer background thread, so it opens
        // over the focused field once the screen is up.
        new Timer().schedule(new TimerTask() {
            @Override
            public void run() {
                InputMethodManager imm = (InputMethodManager) getSystemService
                        (Context.INPUT_METHOD_SERVICE);
                imm.toggleSoftInput
                        (0, InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }, 300);
    }

    @Override
    protected void initEvent() {

        editText.addTextChangedListener(new TextWatcher() {
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            // Shows the clear button whenever the field has text and hides it when the field is
            // empty.
            public void afterTextChanged(Editable s) {
                if (s.length() > 0) {
                    imageViewClear.setVisibility(View.VISIBLE);
                } else {
                    imageViewClear.setVisibility(View.INVISIBLE);
                }
            }
        });

        imageViewClear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing also hides the button directly, so it does not depend on the watcher.
                editText.setText(null);
                imageViewClear.setVisibility(View.INVISIBLE);
            }
        });
    }

    /**
     * Leaves type at 0 and text at null when there is no intent.
     */
    private void getIntentData() {
        Intent intent = getIntent();
        if (null == intent) {
            return;
        }
        type = intent.getIntExtra("type", 0);
        text = intent.getStringExtra("value");
    }

    /**
     * Toggles the keyboard away, then posts the field name and value using the saved cookies.
     * itemName is "userName" or "email".
     */
    private void updateExtInfo(String itemName, final String itemValue) {
        InputMethodManager imm = (InputMethodManager) getSystemService
                (Context.INPUT_METHOD_SERVICE);
        imm.toggleSoftInput
                (0, InputMethodManager.HIDE_NOT_ALWAYS);
        PersistentCookieStore cookieStore = new PersistentCookieStore(this);
        AccountManagementActivity.FetchUnify modifyPersonInfoRequester = null;
        NRestAdapter<AccountManagementActivity.FetchUnify> asyHttpClient = new NRestAdapter<>(this, HttpHelper.loadBaseHttpUrl(this), AccountManagementActivity.FetchUnify.class);
        modifyPersonInfoRequester = asyHttpClient.setCookie(cookieStore).create();
        // Returns silently if no interface could be created; the keyboard has already been toggled
        // at that point.
        if (modifyPersonInfoRequester == null) {
            return;
        }
        modifyPersonInfoRequester.updateUserInfo(itemName, itemValue, new NCallback<ComMemberInfo>(this, ComMemberInfo.class) {
            @Override
            public void onSuccess(int status, List<Header> headers, ComMemberInfo userinfoResponse) {
                // Saves the returned member info locally first, then announces the change through
                // the "MAINACTIVITY_MODIFY_PERSONINFO" broadcast before closing.
                LoginModel loginModel = LoginModel.Instance(AccountItemEditActivity.this);
                loginModel.saveExtInfo(userinfoResponse);
                Intent broadcast = new Intent();
                broadcast.setAction("MAINACTIVITY_MODIFY_PERSONINFO");
                broadcast.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                AccountItemEditActivity.this.sendBroadcast(broadcast);
                AccountItemEditActivity.this.finish();
            }

            @Override
            public void onFailure(int status, List<Header> headers, int id,
                                  String error, Throwable exception) {
                // Shows the server message when id lies between -9 and 9 and the message is
                // non-empty; otherwise shows the generic save-failure text. The error is logged in
                // both cases.
                if (id > -10 && id < 10 && StrUtil.isNotEmpty(error)) {
                    Toast.makeText(AccountItemEditActivity.this, error, Toast.LENGTH_LONG).show();
                }else{
                    Toast.makeText(AccountItemEditActivity.this, R.string.save_failure_error, Toast.LENGTH_LONG).show();
                }
                LogUtil.e(AccountItemEditActivity.class, error);
            }
        });
    }

    @Override
    public void onBackPressed() {
        // The keyboard is toggled after super.onBackPressed() has started finishing the activity.
        super.onBackPressed();
        InputMethodManager imm = (InputMethodManager) getSystemService
                (Context.INPUT_METHOD_SERVICE);
        imm.toggleSoftInput
                (0, InputMethodManager.HIDE_NOT_ALWAYS);
    }
}
