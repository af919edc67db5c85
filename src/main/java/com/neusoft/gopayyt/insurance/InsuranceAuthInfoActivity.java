/*
 * Shows one person's insurance authorisation details, passed in by intent, and submits them; the
 * screen is either read-only or editable. onCreate reads the intent and builds the toolbar. It
 * then fills the labels straight from the person record, or first stamps a default type onto that
 * record; both routes end in updateOrgView, which attaches an auth fragment under the tag
 * AUTH_FRAGMENT. The save button validates through assertNull and sends through saveAuthInfo, and
 * the fragment can also call the public authByFace methods. On success the shared record may be
 * written to local storage, and the activity either opens the next screen or returns the record as
 * its result, then finishes.
 */
package com.neusoft.gopayyt.insurance;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.Toolbar;
import android.view.View;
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
import com.neusoft.gopayyt.base.utils.PasswordUtil;
import com.neusoft.gopayyt.base.utils.StrUtil;
import com.neusoft.gopayyt.base.utils.StringUtil;
import com.neusoft.gopayyt.core.net.cookie.PersistentCookieStore;
import com.neusoft.gopayyt.core.ui.activity.v4.SiFragmentActivity;
import com.neusoft.gopayyt.function.account.LoginModel;
import com.neusoft.gopayyt.function.account.data.AuthExtra;
import com.neusoft.gopayyt.function.account.data.SITypeEntity;
import com.neusoft.gopayyt.function.actionbar.SiToolBar;
import com.neusoft.gopayyt.insurance.data.PersonInfoEntity;
import com.neusoft.gopayyt.insurance.data.PersonRelation;
import com.neusoft.gopayyt.insurance.data.SiCardInfo;
import com.neusoft.gopayyt.insurance.fragment.InsuranceAuth320400001Fragment;
import com.neusoft.gopayyt.insurance.fragment.InsuranceAuth320400001FragmentBank;
import com.neusoft.gopayyt.insurance.fragment.InsuranceAuth320400001FragmentFace;
import com.neusoft.gopayyt.insurance.fragment.InsuranceAuthFragment;
import com.neusoft.gopayyt.insurance.net.InsuranceNetOperate;
import com.neusoft.gopayyt.insurance.utils.InsuranceUtils;

import java.util.List;

import retrofit.client.Header;

/**
 * The person record in personInfo is shared state. The type chooser, the fragment arguments and
 * the insu and bank requests all read or write it, and a successful reply from those two requests
 * replaces it.
 */
public class InsuranceAuthInfoActivity extends SiFragmentActivity {

    public static final int REQUEST_CODE_AUTH = 333;
    public static final int AUTH_METHOD = 1;// 认证方式
    private static final int REQUEST_CODE_CAMERA = 0;
    private static final int REQUEST_CODE_DCIM = 1;
    /**
     * Read from the ReadOnly extra. It picks the toolbar style and which type view is shown, and
     * it decides whether onCreate seeds a default type. It also gates hideSaveButton.
     */
    private boolean isReadOnly;
    /**
     * Read from the directSelect extra. On success, true starts a new activity by action string
     * carrying the record; false hands the record back through setResult.
     */
    private boolean directSelect;
    private Toolbar toolbar;
    private TextView editTextOrg;
    private FrameLayout layoutFrame;
    private FragmentManager fragmentManager;
    /**
     * The currently chosen type. It stays null until getSiType seeds it or the chooser returns
     * one, and it remains null in read-only mode.
     */
    private SITypeEntity siTypeEntity;
    private PersonInfoEntity personInfo;
    /**
     * Shown before each request and hidden in both callbacks; the isShow checks stop it from being
     * shown or hidden twice.
     */
    private DrugLoadingDialog loadingDialog;
    private TextView textViewName;
    private TextView textViewID;
    private TextView textViewOrg;
    private EditText textViewPhone;
    /**
     * Row around the phone field, hidden when the chosen type code is 999999999.
     */
    private View textViewPhoneLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_insurance_auth_info);
        // initView must run first because initEvent and updateOrgView use the views it looks up.
        // initData must run before updateOrgView because it loads personInfo.
        initView();
        initData();
        initEvent();
        // Read-only mode passes null because updateOrgView then reads the type from personInfo.
        // Editable mode first seeds a default type through getSiType.
        if (isReadOnly)
            updateOrgView(null);
        else
            getSiType();
    }

    protected void initView() {
        editTextOrg = (TextView) findViewById(R.id.editTextOrg);
        textViewName = (TextView) findViewById(R.id.textViewName);
        textViewID = (TextView) findViewById(R.id.textViewID);
        textViewPhone = (EditText) findViewById(R.id.textViewPhone);
        textViewOrg = (TextView) findViewById(R.id.textViewOrg);
        textViewPhoneLayout = findViewById(R.id.textViewPhoneLayout);
        layoutFrame = (FrameLayout) findViewById(R.id.layoutFrame);
        // Kept so that later steps can find the current fragment by the tag AUTH_FRAGMENT.
        fragmentManager = getSupportFragmentManager();
        loadingDialog = DrugLoadingDialog.createProgrssDialog(this);
    }

    protected void initData() {
        getIntentData();
        // The read-only toolbar has only a back action. The editable one adds a text save button,
        // which hideSaveButton can hide later.
        if (isReadOnly) {
            // 显示只读的医保认证信息
            toolbar = SiToolBar.getTitleAndBackToolBar((Toolbar) findViewById(R.id.toolbar),
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            finish();
                        }
                    }, getString(R.string.insurance_auth_info_title));
        } else {
            // 显示可编辑的医保认证信息
            toolbar = SiToolBar.getTitleAndTextButton((Toolbar) findViewById(R.id.toolbar),
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            finish();
                        }
                    }, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The keyboard is hidden first. The save goes ahead only when
                            // assertNull returns true, meaning the type text is filled and the
                            // fragment's own check passes.
                            hideInputMethod();
                            if (!assertNull()) {
                                return;
                            }
                            saveAuthInfo();
                        }
                    }, getString(R.string.insurance_auth_title), getResources().getString(R.string.accinfo_accinfo_save));
        }
    }

    protected void initEvent() {
        editTextOrg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Request code 2 is the one onActivityResult matches to take the chosen type back.
                Intent intent = new Intent();
                intent.setClass(InsuranceAuthInfoActivity.this, InsuranceSiTypeListActivity.class);
                startActivityForResult(intent, 2);
            }
        });
    }

    private void getIntentData() {
        Intent intent = getIntent();
        // A missing intent or a missing person record sets RESULT_CANCELED and finishes the
        // activity.
        if (intent == null) {
            InsuranceAuthInfoActivity.this.setResult(Activity.RESULT_CANCELED);
            InsuranceAuthInfoActivity.this.finish();
        }
        // Both flags default to false when their extras are absent.
        isReadOnly = intent.getBooleanExtra("ReadOnly", false);
        directSelect = intent.getBooleanExtra("directSelect", false);
        personInfo = (PersonInfoEntity) intent.getSerializableExtra("personInfoEntity");
        if (personInfo == null) {
            InsuranceAuthInfoActivity.this.setResult(Activity.RESULT_CANCELED);
            InsuranceAuthInfoActivity.this.finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 2 with RESULT_OK is handled; the chosen type is read from the extra
        // SITypeEntity.
        if (requestCode == 2 && resultCode == Activity.RESULT_OK) {
            SITypeEntity siTypeEntity2 = (SITypeEntity) data.getSerializableExtra("SITypeEntity");
            if (siTypeEntity2 != null) {
                // A choice with the same code as the current one is ignored. For example, picking
                // 999999999 again while it is already set neither touches personInfo nor rebuilds
                // the fragment. A new code is copied into personInfo, and then the view and
                // fragment are redrawn.
                if (siTypeEntity == null
                        || !siTypeEntity2.getCode().equals(siTypeEntity.getCode())) {
                    siTypeEntity = siTypeEntity2;
                    personInfo.setSiTypeCode(siTypeEntity.getCode());
                    personInfo.setSiTypeName(siTypeEntity.getName());
                    updateOrgView(siTypeEntity);
                }
            }
        }
    }

    private void updateOrgView(SITypeEntity siTypeEntity) {
        textViewName.setText(personInfo.getName());
        // The ID number is shown masked through StringUtil.getMaskedIdNo, never in full.
        textViewID.setText(StringUtil.getMaskedIdNo(personInfo.getIdCardNo()));
        String code;
        // Read-only mode takes its type from personInfo. Editable mode takes it from the argument,
        // so callers in that mode must pass a non-null entity.
        if (isReadOnly) {
            // 只读医保
            editTextOrg.setVisibility(View.GONE);
            textViewOrg.setVisibility(View.VISIBLE);
            textViewOrg.setText(personInfo.getSiTypeName());
            code = personInfo.getSiTypeCode();

        } else {
            // 可编辑支持修改
            editTextOrg.setVisibility(View.VISIBLE);
            textViewOrg.setVisibility(View.GONE);
            code = siTypeEntity.getCode();
            editTextOrg.setText(siTypeEntity.getName());
            // The phone row is hidden only for code 999999999 and shown for any other code, for
            // example after the chooser returns a different type.
            if ("999999999".equals(code)) {
                textViewPhoneLayout.setVisibility(View.GONE);
            } else {
                textViewPhoneLayout.setVisibility(View.VISIBLE);
            }
        }
        updateFragment();
    }

    private void updateFragment() {
        try {
            // The fragment class is resolved by name at runtime: the app package name plus a fixed
            // suffix, always the face variant. Any exception from lookup, instantiation, the cast
            // or the transaction is caught and only logged, so the frame keeps whatever fragment
            // it already had.
            String className = this.getPackageName() + ".insurance.fragment.InsuranceAuth320400001FragmentFace";
            Class<?> cls = Class.forName(className);
            FragmentTransaction ft = fragmentManager.beginTransaction();
            InsuranceAuthFragment siFragment = (InsuranceAuthFragment) cls.newInstance();
            // The arguments carry the person record, the read-only flag and the trimmed phone text
            // as it stands at this moment; on the first build the phone field has not been edited
            // yet.
            Bundle bundle = new Bundle();
            bundle.putSerializable("personInfoEntity", personInfo);
            bundle.putBoolean("isReadOnly", isReadOnly);
            if (textViewPhone.getText() != null) {
                bundle.putString("textViewPhone", textViewPhone.getText().toString().trim());
            }
            siFragment.setArguments(bundle);
            // The fragment is added when none is registered under the tag yet; otherwise the
            // existing one is replaced.
            if (fragmentManager.findFragmentByTag("AUTH_FRAGMENT") == null) {
                ft.add(R.id.layoutFrame, siFragment, "AUTH_FRAGMENT");
            } else {
                ft.replace(R.id.layoutFrame, siFragment, "AUTH_FRAGMENT");
                // A replacement is recorded on the back stack, but onBackPressed here finishes the
                // activity instead of popping that entry.
                ft.addToBackStack(null);
            }
            ft.commit();
            // FragmentTransaction.commit is asynchronous, so setFocus is called on the new
            // instance before the transaction has run.
            siFragment.setFocus(this);
        } catch (Exception e) {
            LogUtil.e("InsuranceAuthInfoActivity", "Fragment not found.");
        }
    }

    private void getSiType() {
        // Seeds a fixed default type, code 999999999 with its name, into both the field and
        // personInfo. The editable screen therefore opens with a type chosen and the phone row
        // hidden.
        siTypeEntity = new SITypeEntity();
        siTypeEntity.setCode("999999999");
        siTypeEntity.setName("油田家属");
        personInfo.setSiTypeCode(siTypeEntity.getCode());
        personInfo.setSiTypeName(siTypeEntity.getName());
        updateOrgView(siTypeEntity);
    }

    private void saveAuthInfo() {
        // A missing type code shows a hint and returns; otherwise the attached fragment decides
        // how the authorisation is sent.
        if (personInfo != null && StrUtil.isEmpty(personInfo.getSiTypeCode())) {
            Toast.makeText(this, getString(R.string.activity_register_org_hint), Toast.LENGTH_LONG)
                    .show();
            return;
        }
        // The request is chosen by the class of the attached fragment. Any other class, including
        // the face variant, sends nothing from this method.
        Object siFragment = fragmentManager.findFragmentByTag("AUTH_FRAGMENT");
        if (siFragment instanceof InsuranceAuth320400001Fragment) {
            saveAuthInfoByInsu();
        } else if (siFragment instanceof InsuranceAuth320400001FragmentBank) {
            saveAuthInfoByBank();
        }
    }

    private void saveAuthInfoByInsu() {
        ((InsuranceAuthFragment) fragmentManager.findFragmentByTag("AUTH_FRAGMENT"))
                .setPersonInfo(personInfo);
        // Each request builds a fresh adapter at the base URL from HttpHelper, with a
        // PersistentCookieStore attached. If create() returns null, the method returns before the
        // loading dialog appears.
        PersistentCookieStore persistentCookieStore = new PersistentCookieStore(this);
        InsuranceNetOperate operate = new NRestAdapter<InsuranceNetOperate>(this,
                HttpHelper.loadBaseHttpUrl(this),
                InsuranceNetOperate.class)
                .setCookie(persistentCookieStore).create();
        if (operate == null) {
            return;
        }
        if (loadingDialog != null && !loadingDialog.isShow()) {
            loadingDialog.showLoading(null);
        }
        // The whole record is posted. The reply is parsed into a PersonInfoEntity through the
        // TypeReference.
        operate.auth(personInfo, new NCallback<PersonInfoEntity>(this,
                new TypeReference<PersonInfoEntity>() {
                }) {

            @Override
            public void onSuccess(int statusCode, List<Header> headers,
                    PersonInfoEntity personInfoEntity) {
                if (loadingDialog != null && loadingDialog.isShow()) {
                    loadingDialog.hideLoading();
                }
                // A non-null reply replaces the shared record. A null reply counts as failure: a
                // retry toast is shown and the activity stays open.
                if (personInfoEntity != null) {
                    InsuranceAuthInfoActivity.this.personInfo = personInfoEntity;
                    Toast.makeText(InsuranceAuthInfoActivity.this, "认证成功", Toast.LENGTH_LONG)
                            .show();
                    // The locally stored selected insurance is overwritten only when its id equals
                    // the id of the reply.
                    if (InsuranceUtils.hasSelectedInsurance(InsuranceAuthInfoActivity.this)) {
                        PersonInfoEntity personInfoOld = InsuranceUtils
                                .getInsurance(InsuranceAuthInfoActivity.this);
                        if (personInfoEntity.getId().equals(personInfoOld.getId())) {
                            // 更新
                            InsuranceUtils.saveInsurance(InsuranceAuthInfoActivity.this,
                                    personInfoEntity);
                        }
                    }
                    // The relation is compared with the string form of the self constant's
                    // ordinal; if self is the first constant, that string is "0". The field
                    // already holds the reply at this point, so the relation checked is the
                    // reply's. A match saves user level "l2" and stores the record as self.
                    if (String.valueOf(PersonRelation.self.ordinal())
                            .equals(personInfo.getRelation())) {
                        LoginModel.Instance(InsuranceAuthInfoActivity.this).saveUserLevel("l2");
                        InsuranceUtils.saveSelf(InsuranceAuthInfoActivity.this, personInfo);
                    }

                    // With directSelect the next screen is opened by action string with the reply
                    // and no result is set, so the caller sees the default RESULT_CANCELED.
                    // Otherwise the reply is returned with RESULT_OK.
                    if (directSelect) {
                        Intent intent = new Intent();
                        intent.setAction("com.neusoft.gopayyt.insurance");
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("personInfoEntity", personInfoEntity);
                        intent.putExtras(bundle);
                        startActivity(intent);
                    } else {
                        Intent intent = new Intent();
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("personInfoEntity", personInfoEntity);
                        intent.putExtras(bundle);
                        setResult(Activity.RESULT_OK, intent);
                    }
                    InsuranceAuthInfoActivity.this.finish();
                } else {
                    Toast.makeText(InsuranceAuthInfoActivity.this, "认证失败，请重试", Toast.LENGTH_LONG)
                            .show();
                }
            }

            @Override
            public void onFailure(int statusCode, List<Header> headers, int requestCode,
                    String responseString,
                    Throwable throwable) {
                // The server text is shown only when requestCode is between -9 and 9 and the text
                // is not empty. For example, requestCode 10 or an empty message gives no toast and
                // is only logged. The dialog is hidden in every case.
                if (requestCode > -10 && requestCode < 10 && StrUtil
                        .isNotEmpty(responseString)) {
                    Toast.makeText(InsuranceAuthInfoActivity.this, responseString.trim(),
                            Toast.LENGTH_LONG).show();
                }
                LogUtil.e(InsuranceAuthInfoActivity.class, responseString);
                if (loadingDialog != null && loadingDialog.isShow()) {
                    loadingDialog.hideLoading();
                }
            }
        });
    }

    private void saveAuthInfoByBank() {
        ((InsuranceAuthFragment) fragmentManager.findFragmentByTag("AUTH_FRAGMENT"))
                .setPersonInfo(personInfo);
        PersistentCookieStore persistentCookieStore = new PersistentCookieStore(this);
        InsuranceNetOperate operate = new NRestAdapter<InsuranceNetOperate>(this,
                HttpHelper.loadBaseHttpUrl(this),
                InsuranceNetOperate.class)
                .setCookie(persistentCookieStore).create();
        if (operate == null) {
            return;
        }
        if (loadingDialog != null && !loadingDialog.isShow()) {
            loadingDialog.showLoading(null);
        }
        // The bank number and the SMS code are taken out of the record and cleared, so they travel
        // only as separate arguments. After this call the shared record no longer holds them.
        String bankno = personInfo.getBankNo();
        personInfo.setBankNo(null);
        String code = personInfo.getSmsVeriCode();
        personInfo.setSmsVeriCode(null);
        // The bank phone is sent as its own argument but, unlike the two values above, it stays in
        // the record.
        operate.authByBank(personInfo, personInfo.getBankPhone(), bankno, code,
                new NCallback<PersonInfoEntity>(this,
                        new TypeReference<PersonInfoEntity>() {
                        }) {

                    @Override
                    public void onSuccess(int statusCode, List<Header> headers,
                            PersonInfoEntity personInfoEntity) {
                        if (loadingDialog != null && loadingDialog.isShow()) {
                            loadingDialog.hideLoading();
                        }
                        if (personInfoEntity != null) {
                            // Success handling matches the insu request: the reply replaces the
                            // record, matching stored insurance is updated, a self relation raises
                            // the level, and then the screen is left.
                            InsuranceAuthInfoActivity.this.personInfo = personInfoEntity;
                            Toast.makeText(InsuranceAuthInfoActivity.this, "认证成功", Toast.LENGTH_LONG)
                                    .show();
                            if (InsuranceUtils.hasSelectedInsurance(InsuranceAuthInfoActivity.this)) {
                                PersonInfoEntity personInfoOld = InsuranceUtils
                                        .getInsurance(InsuranceAuthInfoActivity.this);
                                if (personInfoEntity.getId().equals(personInfoOld.getId())) {
                                    // 更新
                                    InsuranceUtils.saveInsurance(InsuranceAuthInfoActivity.this,
                                            personInfoEntity);
                                }
                            }
                            if (String.valueOf(PersonRelation.self.ordinal())
                                    .equals(personInfo.getRelation())) {
                                LoginModel.Instance(InsuranceAuthInfoActivity.this).saveUserLevel("l2");
                                InsuranceUtils.saveSelf(InsuranceAuthInfoActivity.this, personInfo);
                            }

                            if (directSelect) {
                                Intent intent = new Intent();
                                intent.setAction("com.neusoft.gopayyt.insurance");
                                Bundle bundle = new Bundle();
                                bundle.putSerializable("personInfoEntity", personInfoEntity);
                                intent.putExtras(bundle);
                                startActivity(intent);
                            } else {
                                Intent intent = new Intent();
                                Bundle bundle = new Bundle();
                                bundle.putSerializable("personInfoEntity", personInfoEntity);
                                intent.putExtras(bundle);
                                setResult(Activity.RESULT_OK, intent);
                            }
                            InsuranceAuthInfoActivity.this.finish();
                        } else {
                            Toast.makeText(InsuranceAuthInfoActivity.this, "认证失败，请重试",
                                    Toast.LENGTH_LONG)
                                    .show();
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, List<Header> headers, int requestCode,
                            String responseString,
                            Throwable throwable) {
                        // Same filter as the insu request: only a non-empty message with
                        // requestCode from -9 to 9 is shown as a toast.
                        if (requestCode > -10 && requestCode < 10 && StrUtil
                                .isNotEmpty(responseString)) {
                            Toast.makeText(InsuranceAuthInfoActivity.this, responseString.trim(),
                                    Toast.LENGTH_LONG).show();
                        }
                        LogUtil.e(InsuranceAuthInfoActivity.class, responseString);
                        if (loadingDialog != null && loadingDialog.isShow()) {
                            loadingDialog.hideLoading();
                        }
                    }
                });
    }

    /**
     * Returns true when saving may go ahead. An empty type text gives a hint and false, and a
     * missing fragment gives false. The face fragment passes with no further check, the insu and
     * bank fragments decide for themselves, and any other class gives false.
     */
    private boolean assertNull() {
        if (editTextOrg != null && editTextOrg.getText().toString().trim().isEmpty()) {
            Toast.makeText(this, getResources().getString(R.string.insurance_addmod_org_hint),
                    Toast.LENGTH_LONG).show();
            return false;
        }
        InsuranceAuthFragment siFragment = (InsuranceAuthFragment) fragmentManager
                .findFragmentByTag("AUTH_FRAGMENT");
        if (siFragment == null) {
            return false;
        }
        if (siFragment instanceof InsuranceAuth320400001Fragment) {
            return siFragment.assertNull();
        } else if (siFragment instanceof InsuranceAuth320400001FragmentFace) {
            return true;
        } else if (siFragment instanceof InsuranceAuth320400001FragmentBank) {
            return siFragment.assertNull();
        } else {
            return false;
        }
    }

    @Override
    public void onBackPressed() {
        // Back always cancels and finishes, whatever fragment entries are on the back stack.
        hideInputMethod();
        InsuranceAuthInfoActivity.this.setResult(Activity.RESULT_CANCELED);
        InsuranceAuthInfoActivity.this.finish();
    }

    @Override
    public void finish() {
        // Because finish hides the keyboard, every exit path does so, including the success
        // callbacks.
        hideInputMethod();
        super.finish();
    }

    public void hideSaveButton() {
        if (!isReadOnly) {
            // The view is looked up only in editable mode, whose toolbar was built with a text
            // button.
            TextView action = (TextView) toolbar.findViewById(R.id.textButtonAction);
            action.setVisibility(View.GONE);
        }
    }

    public void authByOffCode(PersonInfoEntity personInfo) {

    }

    /**
     * Face authorisation for the given record. That record may differ from the field, because the
     * parameter shadows it. The password is RSA-encrypted through PasswordUtil before it is sent,
     * and the reply is a plain string.
     */
    public void authByFace(final PersonInfoEntity personInfo, String imageCode, String pwd) {
        PersistentCookieStore persistentCookieStore = new PersistentCookieStore(this);
        InsuranceNetOperate operate = new NRestAdapter<InsuranceNetOperate>(this,
                HttpHelper.loadBaseHttpUrl(this),
                InsuranceNetOperate.class)
                .setCookie(persistentCookieStore).create();
        if (operate == null) {
            return;
        }
        if (loadingDialog != null && !loadingDialog.isShow()) {
            loadingDialog.showLoading(null);
        }
        operate.authByFace(personInfo.getId(), imageCode, PasswordUtil.encryptByRSA(pwd),
                new NCallback<String>(this, String.class) {

                    @Override
                    public void onSuccess(int statusCode, List<Header> headers, String result) {
                        if (loadingDialog != null && loadingDialog.isShow()) {
                            loadingDialog.hideLoading();
                        }
                        // Only the exact reply "OK" counts as success; any other string, including
                        // null, shows the retry toast and keeps the activity open.
                        if ("OK".equals(result)) {
                            Toast.makeText(InsuranceAuthInfoActivity.this, "认证成功！",
                                    Toast.LENGTH_LONG).show();
                            // The passed record, not the field, is marked authorised with sitype
                            // true, and that same record is what gets stored and returned.
                            personInfo.setAuth(true);
                            personInfo.setSitype(true);

                            if (InsuranceUtils.hasSelectedInsurance(InsuranceAuthInfoActivity.this)) {
                                PersonInfoEntity personInfoOld = InsuranceUtils.getInsurance(InsuranceAuthInfoActivity.this);
                                if (personInfo.getId().equals(personInfoOld.getId())) {
                                    // 更新
                                    InsuranceUtils.saveInsurance(InsuranceAuthInfoActivity.this, personInfo);
                                }
                            }
                            // For a self relation the code also saves an AuthExtra with code
                            // 211199 and its name, besides the level "l2" and the self record.
                            if (String.valueOf(PersonRelation.self.ordinal()).equals(personInfo.getRelation())) {
                                LoginModel.Instance(InsuranceAuthInfoActivity.this).saveUserLevel("l2");
                                LoginModel.Instance(InsuranceAuthInfoActivity.this).saveAuthExtra(new AuthExtra("211199", "油田职工"));
                                InsuranceUtils.saveSelf(InsuranceAuthInfoActivity.this, personInfo);
                            }

                            if (directSelect) {
                                Intent intent = new Intent();
                                intent.setAction("com.neusoft.gopayyt.insurance");
                                Bundle bundle = new Bundle();
                                bundle.putSerializable("personInfoEntity", personInfo);
                                intent.putExtras(bundle);
                                startActivity(intent);
                            } else {
                                Intent intent = new Intent();
                                Bundle bundle = new Bundle();
                                bundle.putSerializable("personInfoEntity", personInfo);
                                intent.putExtras(bundle);
                                setResult(Activity.RESULT_OK, intent);
                            }


                            InsuranceAuthInfoActivity.this.finish();
                        } else {
                            Toast.makeText(InsuranceAuthInfoActivity.this, "认证失败，请重试", Toast.LENGTH_LONG).show();
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, List<Header> headers, int requestCode, String responseString, Throwable throwable) {
                        if (requestCode > -10 && requestCode < 10 && StrUtil.isNotEmpty(responseString)) {
                            Toast.makeText(InsuranceAuthInfoActivity.this, responseString.trim(), Toast.LENGTH_LONG).show();
                        }
                        LogUtil.e(InsuranceAuthInfoActivity.class, responseString);
                        if (loadingDialog != null && loadingDialog.isShow()) {
                            loadingDialog.hideLoading();
                        }
                    }
                });
    }

    /**
     * Works like authByFace but also sends the card number from siCardInfo, which must be non-null
     * because it is read before the request.
     */
    public void authByFace2(final PersonInfoEntity personInfo, String imageCode,String pwd, SiCardInfo siCardInfo) {
        PersistentCookieStore persistentCookieStore = new PersistentCookieStore(this);
        InsuranceNetOperate operate = new NRestAdapter<InsuranceNetOperate>(this,
                HttpHelper.loadBaseHttpUrl(this),
                InsuranceNetOperate.class)
                .setCookie(persistentCookieStore).create();
        if (operate == null) {
            return;
        }
        if (loadingDialog != null && !loadingDialog.isShow()) {
            loadingDialog.showLoading(null);
        }
        operate.authByFace2(personInfo.getId(), imageCode, PasswordUtil.encryptByRSA(pwd),siCardInfo.getSicardNo(),
                new NCallback<String>(this, String.class) {

                    @Override
                    public void onSuccess(int statusCode, List<Header> headers, String result) {
                        if (loadingDialog != null && loadingDialog.isShow()) {
                            loadingDialog.hideLoading();
                        }
                        if ("OK".equals(result)) {
                            Toast.makeText(InsuranceAuthInfoActivity.this, "认证成功！",
                                    Toast.LENGTH_LONG).show();
                            personInfo.setAuth(true);
                            personInfo.setSitype(true);

                            if (InsuranceUtils.hasSelectedInsurance(InsuranceAuthInfoActivity.this)) {
                                PersonInfoEntity personInfoOld = InsuranceUtils.getInsurance(InsuranceAuthInfoActivity.this);
                                if (personInfo.getId().equals(personInfoOld.getId())) {
                                    // 更新
                                    InsuranceUtils.saveInsurance(InsuranceAuthInfoActivity.this, personInfo);
                                }
                            }
                            if (String.valueOf(PersonRelation.self.ordinal()).equals(personInfo.getRelation())) {
                                LoginModel.Instance(InsuranceAuthInfoActivity.this).saveUserLevel("l2");
                                LoginModel.Instance(InsuranceAuthInfoActivity.this).saveAuthExtra(new AuthExtra("211199", "油田职工"));
                                InsuranceUtils.saveSelf(InsuranceAuthInfoActivity.this, personInfo);

                                // For self, the selected number is stored as person number and
                                // person type joined by a pipe; for example, number 123 and type 2
                                // give "123|2".
                                LoginModel.Instance(InsuranceAuthInfoActivity.this).saveSelectPnum(
                                        siCardInfo.getPersonNo()+"|"+siCardInfo.getPerson_type());
                            }

                            if (directSelect) {
                                Intent intent = new Intent();
                                intent.setAction("com.neusoft.gopayyt.insurance");
                                Bundle bundle = new Bundle();
                                bundle.putSerializable("personInfoEntity", personInfo);
                                intent.putExtras(bundle);
                                startActivity(intent);
                            } else {
                                Intent intent = new Intent();
                                Bundle bundle = new Bundle();
                                bundle.putSerializable("personInfoEntity", personInfo);
                                intent.putExtras(bundle);
                                setResult(Activity.RESULT_OK, intent);
                            }


                            InsuranceAuthInfoActivity.this.finish();
                        } else {
                            Toast.makeText(InsuranceAuthInfoActivity.this, "认证失败，请重试", Toast.LENGTH_LONG).show();
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, List<Header> headers, int requestCode, String responseString, Throwable throwable) {
                        if (requestCode > -10 && requestCode < 10 && StrUtil.isNotEmpty(responseString)) {
                            Toast.makeText(InsuranceAuthInfoActivity.this, responseString.trim(), Toast.LENGTH_LONG).show();
                        }
                        LogUtil.e(InsuranceAuthInfoActivity.class, responseString);
                        if (loadingDialog != null && loadingDialog.isShow()) {
                            loadingDialog.hideLoading();
                        }
                    }
                });
    }

    /**
     * Face authorisation with no password. On success it marks the record with sitype false and,
     * for self, saves an AuthExtra whose code is 999999999, the same code that getSiType seeds.
     */
    public void authByFaceOwn(final PersonInfoEntity personInfo, String imageCode) {
        PersistentCookieStore persistentCookieStore = new PersistentCookieStore(this);
        InsuranceNetOperate operate = new NRestAdapter<InsuranceNetOperate>(this,
                HttpHelper.loadBaseHttpUrl(this),
                InsuranceNetOperate.class)
                .setCookie(persistentCookieStore).create();
        if (operate == null) {
            return;
        }
        if (loadingDialog != null && !loadingDialog.isShow()) {
            loadingDialog.showLoading(null);
        }
        operate.authByFaceOwn(personInfo.getId(), imageCode,
                new NCallback<String>(this, String.class) {

                    @Override
                    public void onSuccess(int statusCode, List<Header> headers, String result) {
                        if (loadingDialog != null && loadingDialog.isShow()) {
                            loadingDialog.hideLoading();
                        }
                        // As in the other face requests, only an exact "OK" reply counts as
                        // success.
                        if ("OK".equals(result)) {
                            Toast.makeText(InsuranceAuthInfoActivity.this, "认证成功！",
                                    Toast.LENGTH_LONG).show();
                            personInfo.setAuth(true);
                            personInfo.setSitype(false);

                            if (InsuranceUtils.hasSelectedInsurance(InsuranceAuthInfoActivity.this)) {
                                PersonInfoEntity personInfoOld = InsuranceUtils.getInsurance(InsuranceAuthInfoActivity.this);
                                if (personInfo.getId().equals(personInfoOld.getId())) {
                                    // 更新
                                    InsuranceUtils.saveInsurance(InsuranceAuthInfoActivity.this, personInfo);
                                }
                            }
                            if (String.valueOf(PersonRelation.self.ordinal()).equals(personInfo.getRelation())) {
                                LoginModel.Instance(InsuranceAuthInfoActivity.this).saveUserLevel("l2");
                                LoginModel.Instance(InsuranceAuthInfoActivity.this).saveAuthExtra(new AuthExtra("999999999", "油田家属"));
                                InsuranceUtils.saveSelf(InsuranceAuthInfoActivity.this, personInfo);
                            }

                            if (directSelect) {
                                Intent intent = new Intent();
                                intent.setAction("com.neusoft.gopayyt.insurance");
                                Bundle bundle = new Bundle();
                                bundle.putSerializable("personInfoEntity", personInfo);
                                intent.putExtras(bundle);
                                startActivity(intent);
                            } else {
                                Intent intent = new Intent();
                                Bundle bundle = new Bundle();
                                bundle.putSerializable("personInfoEntity", personInfo);
                                intent.putExtras(bundle);
                                setResult(Activity.RESULT_OK, intent);
                            }


                            InsuranceAuthInfoActivity.this.finish();
                        } else {
                            Toast.makeText(InsuranceAuthInfoActivity.this, "认证失败，请重试", Toast.LENGTH_LONG).show();
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, List<Header> headers, int requestCode, String responseString, Throwable throwable) {
                        if (requestCode > -10 && requestCode < 10 && StrUtil.isNotEmpty(responseString)) {
                            Toast.makeText(InsuranceAuthInfoActivity.this, responseString.trim(), Toast.LENGTH_LONG).show();
                        }
                        LogUtil.e(InsuranceAuthInfoActivity.class, responseString);
                        if (loadingDialog != null && loadingDialog.isShow()) {
                            loadingDialog.hideLoading();
                        }
                    }
                });
    }
}
