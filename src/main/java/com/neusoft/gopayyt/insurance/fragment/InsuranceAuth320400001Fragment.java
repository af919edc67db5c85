/*
 * Shows the password step of an insurance authorization screen and copies the entered password
 * into the person record. onCreateView inflates the layout once and runs initView, initData and
 * initEvent in that order. initData reads the person record and a read-only flag from the
 * arguments, and hides the tip and password rows when read-only. Callers check input with
 * assertNull, then call setPersonInfo, which copies the ID card number into the social security
 * number and stores the password encrypted by PasswordUtil.encryptByRSA.
 */
package com.neusoft.gopayyt.insurance.fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.neusoft.gopayyt.R;
import com.neusoft.gopayyt.base.utils.PasswordUtil;
import com.neusoft.gopayyt.insurance.data.PersonInfoEntity;

import java.text.MessageFormat;

public class InsuranceAuth320400001Fragment extends InsuranceAuthFragment {
    private View mView;
    private EditText editTextPassword;
    private LinearLayout layoutTip;
    private RelativeLayout layoutPassword;
    private PersonInfoEntity personInfo;
    private boolean isReadOnly;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The inflated view is kept in mView, so the init methods run only on the first call.
        // Later calls reuse the same view and keep its entered text.
        if (mView == null) {
            mView = inflater.inflate(R.layout.fragment_insurance_auth_si, container, false);
            initView();
            initData();
            initEvent();
        }

        // A cached view may still hang on the container from an earlier creation, and a view can
        // have only one parent. It is detached here so the caller can attach it again.
        ViewGroup parent = (ViewGroup) mView.getParent();
        if (parent != null) {
            parent.removeView(mView);
        }

        return mView;
    }

    @Override
    protected void initView() {
        editTextPassword = (EditText) mView.findViewById(R.id.editTextPassword);
        layoutTip = (LinearLayout) mView.findViewById(R.id.layoutTip);
        layoutPassword = (RelativeLayout) mView.findViewById(R.id.layoutPassword);
    }

    @Override
    protected void initData() {

        Bundle bundle = getArguments();
        // The arguments bundle must be set before the view is created; initView must already have
        // run because the rows below are shown or hidden here.
        personInfo = (PersonInfoEntity) bundle.getSerializable("personInfoEntity");
        isReadOnly = bundle.getBoolean("isReadOnly", false);

        if (isReadOnly) {
            layoutTip.setVisibility(View.GONE);
            layoutPassword.setVisibility(View.GONE);
        } else {
            layoutTip.setVisibility(View.VISIBLE);
            layoutPassword.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void initEvent() {

    }

    @Override
    public boolean assertNull() {
        if (mView == null) return false;

        // trim makes whitespace-only input count as empty. The toast fills the field label into
        // the insurance_data_empty format, and the method returns false at the first empty field.
        if (editTextPassword != null && editTextPassword.getText().toString().trim().isEmpty()) {
            Toast.makeText(getActivity(), MessageFormat.format(getResources().getString(R.string.insurance_data_empty), "社保卡密码"), Toast.LENGTH_LONG).show();
            return false;
        }

        return true;
    }

    @Override
    public void setPersonInfo(PersonInfoEntity personInfo) {

        if (mView == null) return;

        this.personInfo.setSiNo(this.personInfo.getIdCardNo());
        this.personInfo.setPassword(PasswordUtil.encryptByRSA(editTextPassword.getText().toString().trim()));
    }

    @Override
    public <T> void setData(T data) {

    }

    @Override
    public void setFocus(final Context context) {
        // The Handler binds to the calling thread's looper, so makeFocus runs there 300 ms later.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                makeFocus(context);
            }
        }, 300);
    }

    private void makeFocus(Context context) {
        if (editTextPassword == null) return;

        // The password row is hidden in read-only mode, so then no focus or keyboard is requested.
        if (layoutPassword.getVisibility() == View.VISIBLE) {
            editTextPassword.setFocusable(true);
            editTextPassword.setFocusableInTouchMode(true);
            editTextPassword.requestFocus();
            editTextPassword.requestFocusFromTouch();

            InputMethodManager inputManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            inputManager.showSoftInput(editTextPassword, InputMethodManager.SHOW_FORCED);
        }
    }
}
