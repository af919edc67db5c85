/*
 * Looks up basic social-insurance card information for an ID number the user types in. A query
 * starts either from a tap on the frame layout or from the keyboard's done action; both reject
 * empty input with a toast and then pass the trimmed text to getBaseInfo. getBaseInfo shows a
 * loading dialog, builds the nested FetchSiResult client over NRestAdapter with the persistent
 * cookie store, and puts the number in the request path. The first record returned fills six text
 * views, an empty result clears them, and a failure leaves them as they were. initData must run
 * before initEvent, because initEvent attaches the searchOnClick listener that initData creates.
 */
package com.neusoft.gopayyt.siquery;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.text.Editable;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fasterxml.jackson.core.type.TypeReference;
import com.neusoft.gopayyt.R;
import com.neusoft.gopayyt.base.http.HttpHelper;
import com.neusoft.gopayyt.base.net.NCallback;
import com.neusoft.gopayyt.base.net.NRestAdapter;
import com.neusoft.gopayyt.base.ui.DrugLoadingDialog;
import com.neusoft.gopayyt.base.utils.LogUtil;
import com.neusoft.gopayyt.base.utils.StrUtil;
import com.neusoft.gopayyt.core.net.cookie.PersistentCookieStore;
import com.neusoft.gopayyt.core.ui.activity.SiActivity;
import com.neusoft.gopayyt.function.actionbar.SiActionBar;
import com.neusoft.gopayyt.siquery.data.SiCardBasicInfo;

import java.util.List;

import retrofit.client.Header;
import retrofit.http.POST;
import retrofit.http.Path;

/**
 * 基本信息查询
 */
public class SiBaseQueryActivity extends SiActivity {

    private ActionBar actionBar;

    // UI
    private DrugLoadingDialog loadingDialog;
    private EditText textViewSearch;
    private FrameLayout frameLayout;
    private TextView textViewName;
    private TextView textViewPersonNo;
    private TextView textViewBankType;
    private TextView textViewBankNo;
    private TextView textViewStatus;
    private TextView textViewIsDefault;

    /**
     * Built in initData and attached in initEvent; swapping those two calls would register a null
     * listener on the frame layout.
     */
    private View.OnClickListener searchOnClick;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_si_base_query);

        initView();
        initData();
        initEvent();
    }

    @Override
    protected void initView() {
        loadingDialog = DrugLoadingDialog.createProgrssDialog(this);
        textViewSearch = (EditText) findViewById(R.id.textViewSearch);
        frameLayout = (FrameLayout) findViewById(R.id.frameLayout);
        textViewName = (TextView) findViewById(R.id.textViewName);
        textViewPersonNo = (TextView) findViewById(R.id.textViewPersonNo);
        textViewBankType = (TextView) findViewById(R.id.textViewBankType);
        textViewBankNo = (TextView) findViewById(R.id.textViewBankNo);
        textViewStatus = (TextView) findViewById(R.id.textViewStatus);
        textViewIsDefault = (TextView) findViewById(R.id.textViewIsDefault);
        loadingDialog = DrugLoadingDialog.createProgrssDialog(this);
    }

    @Override
    protected void initData() {
        // ActionBar
        actionBar = SiActionBar.getTitleAndBackActionBar(getSupportActionBar(),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The back arrow goes through onBackPressed rather than finish, so the
                        // activity's normal back handling applies.
                        onBackPressed();
                    }
                }, "查询社保卡基本信息");
        searchOnClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Editable text = textViewSearch.getText();
                // Empty input stops here with a toast; otherwise the trimmed text becomes the
                // query key.
                if (text.length() == 0) {
                    Toast.makeText(SiBaseQueryActivity.this, "请输入身份证号", Toast.LENGTH_LONG).show();
                    return;
                }

                getBaseInfo(text.toString().trim());
            }
        };
    }

    @Override
    protected void initEvent() {
        frameLayout.setOnClickListener(searchOnClick);
        textViewSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the done action is handled; returning true marks the action as consumed,
                // while false, including the empty-input case, leaves it to the default handling.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    Editable text = textViewSearch.getText();
                    if (text.length() == 0) {
                        Toast.makeText(SiBaseQueryActivity.this, "请输入身份证号", Toast.LENGTH_LONG)
                                .show();
                        return false;
                    }
                    // The keyboard is hidden only on this path; a tap on the frame layout leaves
                    // it as it is.
                    hideInputMethod();
                    getBaseInfo(text.toString().trim());
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * The loading dialog is shown before the request is built, so if create returns null it is
     * hidden again.
     */
    private void getBaseInfo(String identityNo) {
        // The isShow guard keeps a second showLoading call away when a query is started while the
        // dialog is already up.
        if (loadingDialog != null && !loadingDialog.isShow()) {
            loadingDialog.showLoading(null);
        }

        // 设置cookie
        PersistentCookieStore cookieStore = new PersistentCookieStore(SiBaseQueryActivity.this);
        NRestAdapter<FetchSiResult> nRestAdapter = new NRestAdapter<FetchSiResult>(
                SiBaseQueryActivity.this, HttpHelper.loadBaseHttpUrl(SiBaseQueryActivity.this),
                FetchSiResult.class);
        FetchSiResult request = nRestAdapter.setCookie(cookieStore).create();
        if (null == request) {
            if (loadingDialog != null && loadingDialog.isShow()) {
                loadingDialog.hideLoading();
            }
            return;
        }
        // The number fills the sino placeholder, so "123" posts to
        // /person/v1.1/query/cardinfo/123.do under the base URL from HttpHelper.
        request.getSiInfo(identityNo, new NCallback<List<SiCardBasicInfo>>(SiBaseQueryActivity.this,
                new TypeReference<List<SiCardBasicInfo>>() {
                }) {
            @Override
            public void onSuccess(int status, List<Header> headers, List<SiCardBasicInfo> obj) {
                if (loadingDialog != null && loadingDialog.isShow()) {
                    loadingDialog.hideLoading();
                }
                // Only the first record is shown when several come back; a null or empty list
                // clears all fields and shows the no-record toast.
                if (obj != null && obj.size() > 0) {
                    updateView(obj.get(0));
                } else {
                    updateView(null);
                    Toast.makeText(SiBaseQueryActivity.this, "查无记录", Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onFailure(int status, List<Header> headers, int errorCode, String msg,
                                  Throwable error) {
                if (loadingDialog != null && loadingDialog.isShow()) {
                    loadingDialog.hideLoading();
                }
                // The server message is only logged; the user sees a fixed retry toast, and the
                // fields keep whatever the last successful query showed.
                LogUtil.e(SiBaseQueryActivity.class, msg);
                Toast.makeText(SiBaseQueryActivity.this, "查询失败，请稍候再试", Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Passing null blanks all six fields; for a record, each null or empty value is shown as an
     * empty string.
     */
    private void updateView(SiCardBasicInfo info) {
        if (info != null) {
            textViewName.setText(StrUtil.isEmpty(info.getName()) ? "" : info.getName());
            textViewPersonNo.setText(StrUtil.isEmpty(info.getPersonNo())? "" : info.getPersonNo());
            textViewBankType.setText(StrUtil.isEmpty(info.getBankType())?"":info.getBankType());
            textViewBankNo.setText(StrUtil.isEmpty(info.getBankNo())?"":info.getBankNo());
            textViewStatus.setText(StrUtil.isEmpty(info.getStatus())?"":info.getStatus());
            textViewIsDefault.setText(StrUtil.isEmpty(info.getIsDefaultPwd())?"":info.getIsDefaultPwd());
        } else {
            textViewName.setText("");
            textViewPersonNo.setText("");
            textViewBankType.setText("");
            textViewBankNo.setText("");
            textViewStatus.setText("");
            textViewIsDefault.setText("");
        }
    }

    /**
     * This nested interface is the FetchSiResult that getBaseInfo builds. In Retrofit's older API
     * a void method that takes a callback runs asynchronously and reports to that callback instead
     * of returning a value.
     */
    public interface FetchSiResult {
        @POST("/person/v1.1/query/cardinfo/{sino}.do")
        public void getSiInfo(@Path("sino") String sino,
                              NCallback<List<SiCardBasicInfo>> callback);
    }
}
