/*
 * Lets the user enter a bank card number for a UnionPay payment. While the number is typed it
 * looks up the card's bank, and on Next it submits the card with the order type and the person's
 * name and ID number. The server's HTML reply goes to UnionPayApplyActivity under request code 11,
 * and that screen's result decides this one's: RESULT_OK is passed back to the caller, while
 * RESULT_CANCELED leaves through onBackPressed. The inner text watcher drives the bank lookup and
 * turns Next on and off. Views found in initView are used by every later step, so onCreate must
 * keep its initView, initData, initEvent order.
 */
package com.neusoft.gopayyt.payment.unionpay;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.neusoft.gopayyt.init.BaseApplication;
import com.neusoft.gopayyt.R;
import com.neusoft.gopayyt.base.http.HttpHelper;
import com.neusoft.gopayyt.base.net.NCallback;
import com.neusoft.gopayyt.base.net.NRestAdapter;
import com.neusoft.gopayyt.base.ui.AddSpaceTextWatcher;
import com.neusoft.gopayyt.base.ui.DrugLoadingDialog;
import com.neusoft.gopayyt.base.utils.LogUtil;
import com.neusoft.gopayyt.base.utils.StrUtil;
import com.neusoft.gopayyt.core.net.cookie.PersistentCookieStore;
import com.neusoft.gopayyt.core.ui.activity.SiActivity;
import com.neusoft.gopayyt.function.account.LoginModel;
import com.neusoft.gopayyt.function.actionbar.SiActionBar;
import com.neusoft.gopayyt.function.doctor.data.BitmapCache;
import com.neusoft.gopayyt.function.payment.payment.data.OrderType;
import com.neusoft.gopayyt.insurance.data.PersonInfoEntity;
import com.neusoft.gopayyt.payment.unionpay.data.BankCardData;
import com.neusoft.gopayyt.payment.unionpay.data.BankCardPayResult;
import com.neusoft.gopayyt.payment.unionpay.data.CardNoValidate;
import com.neusoft.gopayyt.payment.unionpay.net.UnionPayNetOperate;

import java.util.List;

import retrofit.client.Header;

/**
 * <pre>
 * Description:银联银行卡输入页
 * </pre>
 * <p/>
 */

public class UnionPayBankActivity extends SiActivity {

    private EditText editText;
    private EditText editTextName;
    private ImageView imageViewClear;

    private RelativeLayout layoutBankInfo;
    private ImageView imageViewBankInfo;
    private TextView textViewBankInfo;
    private Button buttonNext;

    /**
     * Read from the launching intent; supplies the name shown in editTextName and the name and ID
     * number sent with the card.
     */
    private PersonInfoEntity personInfoEntity;
    private String orderId; // 支付订单号
    private OrderType orderType; // 支付订单类型

    /**
     * Created in initEvent; besides formatting the card field, it is where doUPAddAndPay takes the
     * card number from.
     */
    private UnionPayTextWatcher textWatcher; // 银行卡号文本框监听器
    private RequestQueue queue;
    private ImageLoader imageLoader;
    private DrugLoadingDialog loadingDialog;
    private InputMethodManager imm;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_unionpay_bank);
        // Views and the loading dialog must exist before initData fills the name field and
        // initEvent attaches listeners.
        initView();
        initData();
        initEvent();
    }

    @Override
    protected void initView() {
        editText = (EditText) findViewById(R.id.editText);
        editTextName = (EditText) findViewById(R.id.editTextName);
        imageViewClear = (ImageView) findViewById(R.id.imageViewClear);
        layoutBankInfo = (RelativeLayout) findViewById(R.id.layoutBankInfo);
        imageViewBankInfo = (ImageView) findViewById(R.id.imageViewBankInfo);
        textViewBankInfo = (TextView) findViewById(R.id.textViewBankInfo);
        buttonNext = (Button) findViewById(R.id.buttonNext);
        imm = (InputMethodManager) getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        queue = BaseApplication.getRequestQueue(UnionPayBankActivity.this);
        // Bank logos are fetched through this loader, backed by the shared Volley queue and a new
        // bitmap cache.
        imageLoader = new ImageLoader(queue, new BitmapCache());
        loadingDialog = DrugLoadingDialog.createProgrssDialog(this);
    }

    @Override
    protected void initData() {
        getIntentData();
        SiActionBar.getTitleAndBackActionBar(getSupportActionBar(), new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                onBackPressed();
            }
        }, getResources().getString(R.string.activity_unionpay_bank_title));
    }

    @Override
    protected void initEvent() {
        // Wraps the card field with a total length of 24 handed to AddSpaceTextWatcher;
        // bankCardNumberType selects the grouping used for card numbers.
        textWatcher = new UnionPayTextWatcher(editText, 24);
        textWatcher.setSpaceType(AddSpaceTextWatcher.SpaceType.bankCardNumberType);
        imageViewClear.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the text fires the watcher, which hides this button, clears the bank
                // info and disables Next.
                editText.setText("");
            }
        });
        buttonNext.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                hideInputMethod();
                doUPAddAndPay();
            }
        });

        // 延迟切换软键盘
        Handler handler = new Handler();
        // Runs 100 ms after initEvent rather than immediately, toggling the soft keyboard once the
        // screen has been set up.
        handler.postDelayed(new Runnable() {
            public void run() {
                imm.toggleSoftInput(1000, InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }, 100);
    }

    // 获得上个页面传过来的数据
    private void getIntentData() {
        Intent intent = getIntent();
        if (intent == null) {
            onBackPressed();
        }

        // Extras expected from the caller: an order id string, a serialized OrderType and a
        // serialized PersonInfoEntity.
        orderId = intent.getStringExtra("orderId");
        orderType = (OrderType) intent.getSerializableExtra("orderType");
        personInfoEntity = (PersonInfoEntity) intent.getSerializableExtra("personInfoEntity");
        // Without an order id the screen is left through onBackPressed, which reports
        // RESULT_CANCELED.
        if (orderId == null) {
            onBackPressed();
        }

        editTextName.setText(personInfoEntity.getName());
    }

    @Override
    public void onBackPressed() {
        // Every exit through here reports RESULT_CANCELED; the success path in onActivityResult
        // calls finish directly instead, so RESULT_OK is kept.
        hideInputMethod();
        UnionPayBankActivity.this.setResult(Activity.RESULT_CANCELED);
        super.onBackPressed();
    }

    // 显示查询到的银行卡信息
    private void putBankInfo(CardNoValidate cardNoValidate) {
        layoutBankInfo.setVisibility(View.VISIBLE);
        // 加载银行卡图标
        if (StrUtil.isNotEmpty(cardNoValidate.getBankLogo())) {
            imageViewBankInfo.setVisibility(View.VISIBLE);
            imageLoader.get(cardNoValidate.getBankLogo(),
                    ImageLoader.getImageListener(imageViewBankInfo, R.drawable.logo_unionpay, R.drawable.logo_unionpay));
        } else {
            imageViewBankInfo.setVisibility(View.GONE);
        }
        // 显示银行卡信息
        if (StrUtil.isNotEmpty(cardNoValidate.getBankName()) && StrUtil.isNotEmpty(cardNoValidate.getCardType())) {
            textViewBankInfo.setText(cardNoValidate.getBankName() + cardNoValidate.getCardType());
        } else if (StrUtil.isEmpty(cardNoValidate.getBankName()) && StrUtil.isNotEmpty(cardNoValidate.getCardType())) {
            textViewBankInfo.setText(cardNoValidate.getCardType());
        } else {
            textViewBankInfo.setText("");
        }
    }

    // 清空银行卡信息
    private void clearBankInfo() {
        // INVISIBLE rather than GONE keeps the layout's space, so views below do not shift as
        // lookup results appear or are cleared.
        layoutBankInfo.setVisibility(View.INVISIBLE);
        imageViewBankInfo.setVisibility(View.GONE);
        textViewBankInfo.setText("");
    }

    // 识别银行卡
    private void identifyBankCard(String cardNo) {
        // Built without a cookie store, unlike the pay request; if the adapter cannot be created
        // the lookup is silently skipped.
        UnionPayNetOperate operate = (UnionPayNetOperate) new NRestAdapter<>(this, HttpHelper.loadBaseHttpUrl(this),
                UnionPayNetOperate.class).create();
        if (operate == null) {
            return;
        }
        operate.getBankCardInfo(cardNo, new NCallback<CardNoValidate>(this, CardNoValidate.class) {
            @Override
            public void onSuccess(int statusCode, List<Header> headers, CardNoValidate validate) {
                // A null result leaves the previous bank info in place; failures are only logged,
                // so the user sees nothing.
                if (validate != null) {
                    putBankInfo(validate);
                }
            }

            @Override
            public void onFailure(int statusCode, List<Header> headers, int errorCode, String msg, Throwable throwable) {
                LogUtil.e(UnionPayBankActivity.class, msg);
            }
        });
    }

    // 绑卡并支付
    private void doUPAddAndPay() {
        // Unlike the card lookup, the pay request sends the cookies held in PersistentCookieStore.
        PersistentCookieStore cookieStore = new PersistentCookieStore(this);
        UnionPayNetOperate operate = (UnionPayNetOperate) new NRestAdapter<>(this, HttpHelper.loadBaseHttpUrl(this),
                UnionPayNetOperate.class).setCookie(cookieStore).create();
        // If the adapter cannot be built nothing happens, and the loading dialog is never shown.
        if (operate == null) {
            return;
        }
        // The isShow check keeps a repeated tap from showing the dialog a second time.
        if (loadingDialog != null && !loadingDialog.isShow()) {
            loadingDialog.showLoading(null);
        }

        BankCardData cardData = new BankCardData();
        cardData.setOrderType(orderType);
        // The account number comes from the watcher's getTextNotSpace, not from the raw field text
        // with its grouping spaces.
        cardData.setAccountNo(textWatcher.getTextNotSpace());
        cardData.setName(personInfoEntity.getName());
        cardData.setIdCardNo(personInfoEntity.getIdCardNo());
        // The return page address carries the logged-in account as its id parameter.
        cardData.setFrontUrl("http://pay-portal.example/info?id=" + LoginModel.getLoginAccount());

        operate.addAndPay(cardData, new NCallback<BankCardPayResult>(UnionPayBankActivity.this,
                BankCardPayResult.class) {

            @Override
            public void onSuccess(int statusCode, List<Header> headers, BankCardPayResult model) {
                // The dialog is hidden before the result is checked, so an empty or HTML-less
                // reply simply returns the user to the form.
                if (loadingDialog != null && loadingDialog.isShow()) {
                    loadingDialog.hideLoading();
                }
                if (model == null || model.getHtmlContent() == null) {
                    return;
                }
                Intent intent = new Intent();
                intent.putExtra("HOME_PAGE_HTML", model.getHtmlContent());
                intent.setClass(UnionPayBankActivity.this, UnionPayApplyActivity.class);
                // Request code 11 must match the case handled in onActivityResult.
                UnionPayBankActivity.this.startActivityForResult(intent, 11);
            }

            @Override
            public void onFailure(int statusCode, List<Header> headers, int errorCode, String errMsg, Throwable e) {
                // Only error codes from -9 to 9 that come with a message are shown to the user;
                // for example, code 5 gives a toast, while code 10 or -10 is only logged.
                if (errorCode > -10 && errorCode < 10 && StrUtil.isNotEmpty(errMsg)) {
                    Toast.makeText(UnionPayBankActivity.this, errMsg, Toast.LENGTH_LONG).show();
                }
                LogUtil.e(UnionPayBankActivity.class, errMsg);
                if (loadingDialog != null && loadingDialog.isShow()) {
                    loadingDialog.hideLoading();
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // Result of UnionPayApplyActivity: OK passes RESULT_OK to this screen's caller and
            // finishes, CANCELED backs out with RESULT_CANCELED, and any other code leaves this
            // screen open.
            case (11): {
                if (resultCode == Activity.RESULT_OK) {
                    UnionPayBankActivity.this.setResult(Activity.RESULT_OK);
                    finish();
                } else if (resultCode == Activity.RESULT_CANCELED) {
                    onBackPressed();
                }
                break;
            }
        }
    }

    // 银行卡号输入框格式
    private class UnionPayTextWatcher extends AddSpaceTextWatcher {

        public UnionPayTextWatcher(EditText editText, int totalTextLen) {
            super(editText, totalTextLen);
        }

        @Override
        public void afterTextChanged(Editable s) {
            super.afterTextChanged(s);
            // Length is counted on the text from getTextNotSpace, so grouping spaces do not count
            // toward it.
            String cardNo = getTextNotSpace();
            if (cardNo.length() > 0) {
                imageViewClear.setVisibility(View.VISIBLE);
            } else {
                imageViewClear.setVisibility(View.INVISIBLE);
            }
            // Twelve or more characters start a bank lookup and enable Next, and each further edit
            // sends a new lookup; for example, typing a thirteenth digit queries again with all
            // 13. Eleven or fewer clear the bank info and grey out Next.
            if (cardNo.length() > 11) {
                // 查询银行卡信息
                identifyBankCard(cardNo);
                // 设置下一步按钮
                buttonNext.setEnabled(true);
                buttonNext.setClickable(true);
                buttonNext.setTextColor(Color.WHITE);
            } else {
                // 清空银行卡信息
                clearBankInfo();
                // 设置下一步按钮
                buttonNext.setEnabled(false);
                buttonNext.setClickable(false);
                buttonNext.setTextColor(getResources().getColor(R.color.gray_light));
            }
        }
    }
}
