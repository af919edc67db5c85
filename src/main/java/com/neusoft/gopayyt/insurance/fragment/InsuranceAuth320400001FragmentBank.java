/*
 * Shows the bank card step of an insurance authorization screen, which takes a card number, the
 * phone number signed to the card and an SMS code, then copies them into the person record.
 * onCreateView inflates once and runs initView, initData and initEvent in order, and initData
 * hides every input row when the arguments mark the step read-only. The SMS button calls sendSMS,
 * which sends a request through AccountUnify. On an OK reply it starts a Timer whose task sends a
 * countdown value each second to a Handler, which updates the button on the thread that created
 * it. assertNull checks the three inputs before setPersonInfo copies them, and onDestroy stops any
 * running countdown.
 */
package com.neusoft.gopayyt.insurance.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.neusoft.gopayyt.R;
import com.neusoft.gopayyt.base.http.HttpHelper;
import com.neusoft.gopayyt.base.net.NCallback;
import com.neusoft.gopayyt.base.net.NRestAdapter;
import com.neusoft.gopayyt.base.ui.AddSpaceTextWatcher;
import com.neusoft.gopayyt.base.utils.LogUtil;
import com.neusoft.gopayyt.base.utils.StrUtil;
import com.neusoft.gopayyt.function.account.AccountUnify;
import com.neusoft.gopayyt.function.account.data.SMSPushData;
import com.neusoft.gopayyt.insurance.data.PersonInfoEntity;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import retrofit.client.Header;

public class InsuranceAuth320400001FragmentBank extends InsuranceAuthFragment {
    private View mView;

    private RelativeLayout layoutHint;
    private RelativeLayout layoutBank;
    private RelativeLayout layoutPhone;
    private RelativeLayout layoutSMS;
    private LinearLayout layoutTip;
    private EditText editTextBank;
    private EditText editTextPhone;
    private EditText editTextSMS;
    private Button buttonSMS;
    private TextView textViewContent2;

    private PersonInfoEntity personInfo;
    private AddSpaceTextWatcher textWatcher;
    private boolean isReadOnly;
    private Timer timer;
    private TimerTask timerTask;
    /**
     * The countdown starts from this value each time an SMS is sent successfully.
     */
    private int allTime = 60;
    /**
     * Created in initEvent. It receives countdown values from the timer thread, so the button
     * changes happen on the thread that created it.
     */
    private Handler handler;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // mView is cached, so the text watcher, click listener and handler are set up only on the
        // first creation.
        if (mView == null) {
            mView = inflater.inflate(R.layout.fragment_insurance_auth_bank, container, false);
            initView();
            initData();
            initEvent();
        }

        // A view can have only one parent, so a cached view is detached from its old container
        // before being returned.
        ViewGroup parent = (ViewGroup) mView.getParent();
        if (parent != null) {
            parent.removeView(mView);
        }

        return mView;
    }

    @Override
    protected void initView() {

        layoutHint = (RelativeLayout) mView.findViewById(R.id.layoutHint);
        layoutBank = (RelativeLayout) mView.findViewById(R.id.layoutBank);
        editTextBank = (EditText) mView.findViewById(R.id.editTextBank);
        layoutPhone = (RelativeLayout) mView.findViewById(R.id.layoutPhone);
        editTextPhone = (EditText) mView.findViewById(R.id.editTextPhone);
        layoutSMS = (RelativeLayout) mView.findViewById(R.id.layoutSMS);
        editTextSMS = (EditText) mView.findViewById(R.id.editTextSMS);
        buttonSMS = (Button) mView.findViewById(R.id.buttonSMS);
        layoutTip = (LinearLayout) mView.findViewById(R.id.layoutTip);
        textViewContent2 = (TextView) mView.findViewById(R.id.textViewContent2);
    }

    @Override
    protected void initData() {
        Bundle bundle = getArguments();
        personInfo = (PersonInfoEntity) bundle.getSerializable("personInfoEntity");
        isReadOnly = bundle.getBoolean("isReadOnly", false);

        if (isReadOnly) {
            // 只读 社保|银行卡号|银行预留手机号|短信校验码 不显示
            layoutTip.setVisibility(View.GONE);
            layoutHint.setVisibility(View.GONE);
            layoutBank.setVisibility(View.GONE);
            layoutPhone.setVisibility(View.GONE);
            layoutSMS.setVisibility(View.GONE);

        } else {
            // 只显示 社保|银行卡号|银行预留手机号|短信校验码
            layoutTip.setVisibility(View.VISIBLE);
            layoutHint.setVisibility(View.VISIBLE);
            layoutBank.setVisibility(View.VISIBLE);
            layoutPhone.setVisibility(View.VISIBLE);
            layoutSMS.setVisibility(View.VISIBLE);
        }

        // Colors characters 7 through 15 of the tip string with blue_orginal, because the end
        // index 16 is exclusive. A string shorter than 16 characters makes setSpan throw.
        SpannableStringBuilder spannableStringBuilder = buildSpannableString(getString(R.string.insurance_tip_content4), 7 , 16, getResources().getColor(R.color.blue_orginal));
        textViewContent2.setText(spannableStringBuilder);
    }

    @SuppressLint("HandlerLeak")
    @Override
    protected void initEvent() {

        // assertNull and setPersonInfo read the card number through textWatcher.getTextNotSpace
        // rather than the EditText, so this must run before either of them.
        textWatcher = new AddSpaceTextWatcher(editTextBank, 24);
        textWatcher.setSpaceType(AddSpaceTextWatcher.SpaceType.bankCardNumberType);

        buttonSMS.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sendSMS();
            }
        });

        // Created without a Looper argument, so it binds to the thread running initEvent, and
        // handleMessage runs there.
        handler = new Handler() {
            String countMsg = "重新发送({0})";
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // Each message first shows the remaining count. The zero message then replaces
                // that text, cancels the timer and makes the button clickable again.
                buttonSMS.setText(MessageFormat.format(countMsg, msg.what));
                if (msg.what == 0) {
                    timer.cancel();
                    buttonSMS.setText("获取验证码");
                    buttonSMS.setClickable(true);
                    buttonSMS.setTextColor(getResources().getColor(R.color.gray_orginal));
                }
            }
        };
    }

    @Override
    public boolean assertNull() {
        if (mView == null) return false;

        // The card number is checked with its spaces removed. The checks run in screen order and
        // stop at the first empty field, so only one toast shows.
        if (editTextBank != null && textWatcher.getTextNotSpace().isEmpty()) {
            Toast.makeText(getActivity(), MessageFormat.format(getResources().getString(R.string.insurance_data_empty), "银行卡号"), Toast.LENGTH_LONG).show();
            return false;
        }

        if (editTextPhone != null && editTextPhone.getText().toString().trim().isEmpty()) {
            Toast.makeText(getActivity(), MessageFormat.format(getResources().getString(R.string.insurance_data_empty), "银行卡签约手机号"), Toast.LENGTH_LONG).show();
            return false;
        }

        if (editTextSMS != null && editTextSMS.getText().toString().trim().isEmpty()) {
            Toast.makeText(getActivity(), MessageFormat.format(getResources().getString(R.string.insurance_data_empty), "验证码"), Toast.LENGTH_LONG).show();
            return false;
        }
        return  true;
    }

    @Override
    public void setPersonInfo(PersonInfoEntity personInfo) {
        // Does nothing before the view exists. Otherwise it writes the card number without spaces,
        // the trimmed phone and code, and the ID card number as the social security number into
        // the personInfo read in initData.
        if (mView == null) return;

        this.personInfo.setSiNo(this.personInfo.getIdCardNo());
        this.personInfo.setBankNo(textWatcher.getTextNotSpace());
        this.personInfo.setBankPhone(editTextPhone.getText().toString().trim());
        this.personInfo.setSmsVeriCode(editTextSMS.getText().toString().trim());
    }

    @Override
    public <T> void setData(T data) {

    }

    @Override
    public void setFocus(final Context context) {
        // Waits 300 ms on the calling thread's looper before focusing the card field.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                makeFocus(context);
            }
        }, 300);
    }

    private void makeFocus(Context context) {
        if (editTextBank == null) return;

        // The card row is hidden in read-only mode, so then nothing is focused.
        if (layoutBank.getVisibility() == View.VISIBLE) {
            editTextBank.setFocusable(true);
            editTextBank.setFocusableInTouchMode(true);
            editTextBank.requestFocus();
            editTextBank.requestFocusFromTouch();

            InputMethodManager inputManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            inputManager.showSoftInput(editTextBank, InputMethodManager.SHOW_FORCED);
        }
    }

    private void sendSMS() {
        // A phone number is required before sending, and the toast uses the same label as
        // assertNull.
        if (editTextPhone != null && editTextPhone.getText().toString().trim().isEmpty()) {
            Toast.makeText(getActivity(), MessageFormat.format(getResources().getString(R.string.insurance_data_empty), "银行卡签约手机号"), Toast.LENGTH_LONG).show();
            return;
        }

        // The button is disabled and greyed while the request runs. Every early exit and failure
        // path below restores it with gray_orginal.
        buttonSMS.setClickable(false);
        buttonSMS.setTextColor(getResources().getColor(R.color.gray_light));

        String url = HttpHelper.loadBaseHttpUrl(getActivity());
        NRestAdapter<AccountUnify> restAdapter = new NRestAdapter<>(getActivity(), url, AccountUnify.class);
        AccountUnify account = restAdapter.create();
        // When create gives null, no request is made and the button is restored at once.
        if (null == account) {
            buttonSMS.setClickable(true);
            buttonSMS.setTextColor(getResources().getColor(R.color.gray_orginal));
            return;
        }

        SMSPushData data = new SMSPushData();
        data.setMobile(editTextPhone.getText().toString().trim());
        // The template id and a single params entry, key company with the app name as value, go
        // out as a list of key/value maps.
        data.setTemplateId(6);

        List<Map<String, String>> codeList = new ArrayList<>();
        Map<String, String> codeMsg = new HashMap<>();
        codeMsg.put("key", "company");
        codeMsg.put("value", getString(R.string.app_name));
        codeList.add(codeMsg);

        data.setParams(codeList);


        NCallback<String> cb = new NCallback<String>(getActivity(), String.class) {

            @Override
            public void onSuccess(int statusCode, List<Header> headers, String response) {
                // Any reply other than OK, compared ignoring case, re-enables the button and shows
                // a toast without starting a countdown.
                if (!"OK".equalsIgnoreCase(response)) {
                    buttonSMS.setClickable(true);
                    buttonSMS.setTextColor(getResources().getColor(R.color.gray_orginal));
                    Toast.makeText(getActivity(), R.string.activity_login_push_not_available, Toast.LENGTH_LONG).show();
                    return;
                }

                timer = new Timer();
                // The task sends i and then decrements it. With allTime 60 it sends 60, 59, down
                // to 0, then i becomes -1 and the task cancels itself, for 61 messages in all.
                timerTask = new TimerTask() {
                    int i = allTime;
                    @Override
                    public void run() {
                        Message msg = new Message();
                        msg.what = i;
                        i--;
                        handler.sendMessage(msg);
                        if (i < 0) {
                            cancel();
                        }
                    }
                };
                // No initial delay and a 1000 ms period on the timer's own thread, so 60 is sent
                // at once and 0 about 60 seconds later.
                timer.schedule(timerTask, 0, 1000);
            }

            @Override
            public void onFailure(int statusCode, List<Header> headers, int errorCode, String strMsg, Throwable t) {
                buttonSMS.setClickable(true);
                buttonSMS.setTextColor(getResources().getColor(R.color.gray_orginal));

                // The server message is shown only for error codes from -9 to 9 and only when it
                // is non-empty. It is logged in every case.
                if (errorCode > -10 && errorCode < 10 && StrUtil.isNotEmpty(strMsg)) {
                    Toast.makeText(getActivity(), strMsg, Toast.LENGTH_LONG).show();
                }

                LogUtil.e(InsuranceAuth320400001FragmentBank.class, strMsg);
            }
        };

        account.sendSMS(data, cb);
    }

    /**
     * Wraps the text with one foreground color span over the range from textStartIndex up to, but
     * not including, textEndIndex. EXCLUSIVE_EXCLUSIVE leaves text inserted at either edge
     * uncolored.
     */
    private SpannableStringBuilder buildSpannableString(String allPart,
                                                        int textStartIndex, int textEndIndex,
                                                        int textColor) {
        SpannableStringBuilder builder = new SpannableStringBuilder(allPart);

        ForegroundColorSpan textSpan = new ForegroundColorSpan(textColor);

        builder.setSpan(textSpan, textStartIndex, textEndIndex,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        return builder;
    }

    @Override
    public void onDestroy() {
        // Cancelling both the timer and the task stops any further countdown messages reaching the
        // handler after the fragment is destroyed.
        if (timer != null){
            timer.cancel();
            timer = null;
        }
        if (timerTask != null){
            timerTask.cancel();
            timerTask = null;
        }
        super.onDestroy();
    }
}
