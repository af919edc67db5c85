/*
 * Shows one person's linked e-card: the name, a masked ID number and a photo fetched from the
 * server, plus entries for password change, password reset and unlinking. The person arrives as a
 * serialized PersonInfoEntity in the launching intent and is kept in personInfo, which the click
 * handlers and both network calls read. Reset and unlink branch on the auth channel: channels "0"
 * and "2" first run a LiveAgent check whose token goes into faceToken, channel "1" opens other
 * screens, and any other value shows an error toast. A successful unlink edits personInfo and
 * stored records, then finishes with RESULT_OK and the updated entity. The static startLocalEcard
 * picks this screen or the entry screen.
 */
package com.neusoft.gopayyt.ecard;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.neusoft.gopayyt.R;
import com.neusoft.gopayyt.account.AccountSettingActivity;
import com.neusoft.gopayyt.base.http.HttpHelper;
import com.neusoft.gopayyt.base.net.NCallback;
import com.neusoft.gopayyt.base.net.NRestAdapter;
import com.neusoft.gopayyt.base.ui.DrugLoadingDialog;
import com.neusoft.gopayyt.base.utils.LogUtil;
import com.neusoft.gopayyt.base.utils.StrImageUtil;
import com.neusoft.gopayyt.base.utils.StrUtil;
import com.neusoft.gopayyt.core.net.cookie.PersistentCookieStore;
import com.neusoft.gopayyt.core.ui.activity.SiActivity;
import com.neusoft.gopayyt.ecard.liveutils.LiveAgent;
import com.neusoft.gopayyt.ecard.net.EcardNetOperate;
import com.neusoft.gopayyt.function.account.LoginModel;
import com.neusoft.gopayyt.function.actionbar.SiActionBar;
import com.neusoft.gopayyt.insurance.InsuranceBaseInfoActivity;
import com.neusoft.gopayyt.insurance.data.PersonInfoEntity;
import com.neusoft.gopayyt.insurance.data.PersonRelation;
import com.neusoft.gopayyt.insurance.utils.InsuranceUtils;
import com.neusoft.gopayyt.orderscan.data.MgwCoreOnliceSiCard;
import com.neusoft.gopayyt.orderscan.net.OrderScanNetOperate;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.download.ImageDownloader;

import java.util.List;

import retrofit.client.Header;

public class LocalEcardInfoActivity extends SiActivity {

    /**
     * Request code 0x37 (55 decimal), used by startLocalEcard when the caller is
     * InsuranceBaseInfoActivity or AccountSettingActivity and the screen is started for a result.
     */
    public static final int REQUEST_CODE_ECARD = 0X37;

    /**
     * Person being shown. It is set from the intent in getIntentData, replaced in onActivityResult
     * after an unbind-code result, and edited in place after a successful unbind before closeInfo
     * returns it.
     */
    private PersonInfoEntity personInfo;

    private TextView textViewName;
    private TextView textViewIdNo;
    private ImageView imageViewPsn;

    private RelativeLayout layoutPwdChange;
    private RelativeLayout layoutPwdReset;
    private RelativeLayout layoutDegrade;

    /**
     * Chosen in initData from the person's sex. It is also the placeholder for loading, an empty
     * URI and failure in options, so it must be set before options is built.
     */
    private int defaultImgRes;

    private DrugLoadingDialog loadingDialog;
    private DisplayImageOptions options;

    /**
     * Request codes for child screens. Only REQUEST_CODE_UNBIND_CODE is handled in
     * onActivityResult; results for the other two are ignored here.
     */
    public static final int REQUEST_CODE_PWD_CHANGE = 6;
    public static final int REQUEST_CODE_PWD_RESET = 7;
    public static final int REQUEST_CODE_UNBIND_CODE = 8;

    /**
     * Token from a successful LiveAgent run. It is passed to the reset screen or sent with the
     * unbind request, so it must be set before unbindEcard runs.
     */
    private String faceToken;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_local_ecard_info);

        // Order matters. initView binds the views that initData fills, and initEvent ends with
        // getCardInfo, which needs the personInfo set in initData.
        initView();
        initData();
        initEvent();
    }

    @Override
    protected void initView() {
        textViewName = (TextView) findViewById(R.id.textViewName);
        textViewIdNo = (TextView) findViewById(R.id.textViewIdNo);
        imageViewPsn = (ImageView) findViewById(R.id.imageViewPsn);

        layoutPwdChange = (RelativeLayout) findViewById(R.id.layoutPwdChange);
        layoutPwdReset = (RelativeLayout) findViewById(R.id.layoutPwdReset);
        layoutDegrade = (RelativeLayout) findViewById(R.id.layoutDegrade);

        loadingDialog = DrugLoadingDialog.createProgrssDialog(this);
    }

    @Override
    protected void initData() {
        // Must run first, since every line below dereferences personInfo.
        getIntentData();


        SiActionBar.getTitleAndBackActionBar(getSupportActionBar(), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        }, getResources().getString(R.string.ecard_ecard));

        textViewName.setText(personInfo.getName());
         // Keeps the ID from index 14 onward and masks the rest with fourteen asterisks, so an
         // 18-character number shows only its last four characters. A number shorter than 14
         // characters makes substring throw.
         String idEnd = personInfo.getIdCardNo().substring(14);
        textViewIdNo.setText("**************" + idEnd);

        // Compares the localized female label with the stored sex. Any other value, including
        // null, gets the male icon.
        if (getString(R.string.insurance_sex_menu_female).equals(personInfo.getSex())) {
            imageViewPsn.setImageResource(R.drawable.ico_ecard_w);
            defaultImgRes = R.drawable.ico_ecard_w;
        } else {
            imageViewPsn.setImageResource(R.drawable.ico_ecard_m);
            defaultImgRes = R.drawable.ico_ecard_m;
        }

        //社保卡下才可以进行密码的管理
        if (personInfo.isSitype()) {
            layoutPwdChange.setVisibility(View.VISIBLE);
            layoutPwdReset.setVisibility(View.VISIBLE);
        } else {
            layoutPwdChange.setVisibility(View.GONE);
            layoutPwdReset.setVisibility(View.GONE);
        }

        // Memory and disk caching are both off, so each card image is loaded fresh from the
        // generated file. Every fallback shows the sex-based default icon.
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(defaultImgRes)
                .showImageForEmptyUri(defaultImgRes)
                .showImageOnFail(defaultImgRes)
                .cacheInMemory(false)
                .cacheOnDisk(false)
                .considerExifParams(true)
                .build();
    }

    @Override
    protected void initEvent() {
        layoutPwdChange.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (personInfo != null) {
                    Intent pwd = new Intent();
                    pwd.setClass(LocalEcardInfoActivity.this, LocalEcardPwdChangeActivity.class);
                    pwd.putExtra("personInfo", personInfo);
                    startActivityForResult(pwd, REQUEST_CODE_PWD_CHANGE);
                }
            }
        });

        layoutPwdReset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (personInfo != null) {
                    // Reset depends on the auth channel. For "0" or "2", LiveAgent must pass
                    // first, and the reset screen then gets only the person id and the token. For
                    // "1", the offline screen opens with codeType 1 and isApply false, started
                    // without a result. Any other value, including null, shows a toast.
                    if ("0".equals(personInfo.getAuthChannel()) || "2".equals(personInfo.getAuthChannel())) {
                        final String name = personInfo.getName();
                        final String cardno = personInfo.getIdCardNo();

                        LiveAgent cinExed = new LiveAgent(LocalEcardInfoActivity.this, name, cardno) {
                            @Override
                            protected void onProcessSuccess(String token) {

                                faceToken = token;

                                Intent pwd = new Intent();
                                pwd.setClass(LocalEcardInfoActivity.this, LocalEcardPwdResetAvtivity.class);
                                pwd.putExtra("personId", personInfo.getId());
                                pwd.putExtra("faceToken", faceToken);
                                startActivityForResult(pwd, REQUEST_CODE_PWD_RESET);
                            }

                            @Override
                            protected void onProcessError(int code, String msg) {
                                // A toast appears only when the code is strictly between -10 and
                                // 10 and the message is not empty. For example, code 3 with a
                                // message shows it, while code 10 or an empty message stays
                                // silent. Cancel does nothing.
                                if (code > -10 && code < 10 && StrUtil.isNotEmpty(msg)) {
                                    Toast.makeText(LocalEcardInfoActivity.this, msg, Toast.LENGTH_LONG).show();
                                }
                            }

                            @Override
                            protected void onProcessCancel() {

                            }
                        };
                        cinExed.process();
                    } else if ("1".equals(personInfo.getAuthChannel())) {
                        Intent pwd = new Intent();
                        pwd.setClass(LocalEcardInfoActivity.this, LocalEcardOfflineActivity.class);
                        pwd.putExtra("codeType", 1);
                        pwd.putExtra("isApply", false);
                        pwd.putExtra("personInfo", personInfo);
                        startActivity(pwd);
                    } else {
                        Toast.makeText(LocalEcardInfoActivity.this, "认证渠道异常，无法重置密码", Toast.LENGTH_LONG).show();
                    }
                }
            }
        });

        layoutDegrade.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (personInfo != null) {
                    // Unlink uses the same channel split. For "0" or "2", LiveAgent runs and then
                    // unbindEcard is called with its token. For "1", the unbind-code screen opens
                    // for a result that onActivityResult handles.
                    if ("0".equals(personInfo.getAuthChannel()) || "2".equals(personInfo.getAuthChannel())) {
                        final String name = personInfo.getName();
                        final String cardno = personInfo.getIdCardNo();

                        LiveAgent cinExed = new LiveAgent(LocalEcardInfoActivity.this, name, cardno) {
                            @Override
                            protected void onProcessSuccess(String token) {

                                faceToken = token;

                                unbindEcard();
                            }

                            @Override
                            protected void onProcessError(int code, String msg) {
                                if (code > -10 && code < 10 && StrUtil.isNotEmpty(msg)) {
                                    Toast.makeText(LocalEcardInfoActivity.this, msg, Toast.LENGTH_LONG).show();
                                }
                            }

                            @Override
                            protected void onProcessCancel() {

                            }
                        };
                        cinExed.process();
                    } else if ("1".equals(personInfo.getAuthChannel())) {
                        Intent unbind = new Intent();
                        unbind.setClass(LocalEcardInfoActivity.this, LocalEcardUnbindCodeActivity.class);
                        unbind.putExtra("personInfo", personInfo);
                        startActivityForResult(unbind, REQUEST_CODE_UNBIND_CODE);
                    } else {
                        Toast.makeText(LocalEcardInfoActivity.this, "认证渠道异常，无法解除", Toast.LENGTH_LONG).show();
                    }
                }
            }
        });

        // Fetches the card photo as soon as the listeners are in place. If the fetch fails, the
        // screen closes.
        getCardInfo();
    }

    private void getIntentData() {
        Intent intent = getIntent();
        if (intent == null) {
            this.onBackPressed();
        }
        // The key "personInfo" matches what startLocalEcard puts into the intent.
        personInfo = (PersonInfoEntity) intent.getSerializableExtra("personInfo");
        if (personInfo == null) {
            this.onBackPressed();
        }
    }

    @Override
    public void onBackPressed() {
        // Sets the cancelled result before finishing, so any back exit, including those from
        // getIntentData, reports RESULT_CANCELED to a caller that started this screen for a
        // result.
        setResult(Activity.RESULT_CANCELED);
        super.onBackPressed();
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the unbind-code screen's result is handled. On RESULT_OK, its returned entity
        // replaces personInfo and closeInfo passes it on to this screen's caller.
        switch (requestCode) {
            case REQUEST_CODE_UNBIND_CODE:
                if (resultCode == Activity.RESULT_OK) {
                    personInfo =
                            (PersonInfoEntity) data
                                    .getSerializableExtra("PersonInfoEntity");
                    closeInfo();
                }
                break;
        }
    }

    private void getCardInfo() {
        PersistentCookieStore cookieStore = new PersistentCookieStore(this);
        // Builds a Retrofit client for the base URL that shares the persisted cookie store. If the
        // client is null, no request is sent and no dialog is shown.
        OrderScanNetOperate operate = (OrderScanNetOperate) new NRestAdapter<>(this, HttpHelper.loadBaseHttpUrl(this), OrderScanNetOperate.class).setCookie(cookieStore).create();

        if (operate == null) {
            return;
        }
        // Shows the dialog only when it is not already showing, so repeated calls don't stack it.
        // Both callbacks hide it.
        if (loadingDialog != null && !loadingDialog.isShow()) {
            loadingDialog.showLoading(null);
        }
        operate.getCardInfo(personInfo.getId(), new NCallback<MgwCoreOnliceSiCard>(this, MgwCoreOnliceSiCard.class) {
            @Override
            public void onSuccess(int statusCode, List<Header> headers, MgwCoreOnliceSiCard mgwCoreOnliceSiCard) {
                if (loadingDialog != null && loadingDialog.isShow()) {
                    loadingDialog.hideLoading();
                }

                // A null body or an empty image string leaves the sex-based default icon.
                // Otherwise generateImage takes the image data and the id code and returns a
                // string, which is wrapped as a file URI for ImageLoader.
                if (mgwCoreOnliceSiCard != null && StrUtil.isNotEmpty(mgwCoreOnliceSiCard.getImg())) {
                    String uri = StrImageUtil.generateImage(LocalEcardInfoActivity.this, mgwCoreOnliceSiCard.getImg(), mgwCoreOnliceSiCard.getIdCode());
                    ImageLoader.getInstance().displayImage(ImageDownloader.Scheme.FILE.wrap(uri), imageViewPsn, options);
                }
            }

            @Override
            public void onFailure(int statusCode, List<Header> headers, int optsEnum, String msg, Throwable throwable) {
                if (loadingDialog != null && loadingDialog.isShow()) {
                    loadingDialog.hideLoading();
                }
                Toast.makeText(LocalEcardInfoActivity.this, getString(R.string.activity_ecard_err), Toast.LENGTH_LONG).show();
                LogUtil.e(LocalEcardInfoActivity.class.getSimpleName(), msg);
                // Any fetch failure shows a generic error and closes the screen without calling
                // setResult, so the caller gets the default cancelled result.
                LocalEcardInfoActivity.this.finish();
            }
        });
    }

    private void unbindEcard() {
        PersistentCookieStore cookieStore = new PersistentCookieStore(this);
        EcardNetOperate operate = (EcardNetOperate) new NRestAdapter<>(this, HttpHelper.loadBaseHttpUrl(this), EcardNetOperate.class).setCookie(cookieStore).create();

        if (operate == null) {
            return;
        }
        if (loadingDialog != null && !loadingDialog.isShow()) {
            loadingDialog.showLoading(null);
        }
        // Sends the person id with the token that the LiveAgent success callback stored just
        // before this call.
        operate.unbind(personInfo.getId(), faceToken, new NCallback<String>(this, String.class) {
            @Override
            public void onSuccess(int statusCode, List<Header> headers, String s) {
                if (loadingDialog != null && loadingDialog.isShow()) {
                    loadingDialog.hideLoading();
                }

                // Only the exact body "OK" counts as success. Any other body, including null,
                // shows the retry toast and leaves the screen open.
                if ("OK".equals(s)) {
                    Toast.makeText(LocalEcardInfoActivity.this, "解除关联成功！", Toast.LENGTH_LONG).show();
                    // 修改该就诊人的电子健保卡信息
                    personInfo.setAuth(false);
                    personInfo.setMgwId(null);
                    personInfo.setAuthChannel(null);

                    // The stored selected insurance person is overwritten only when it is this
                    // same person, so the stored copy no longer shows as linked.
                    if (InsuranceUtils.hasSelectedInsurance(LocalEcardInfoActivity.this)) {
                        PersonInfoEntity rePsn = InsuranceUtils.getInsurance(LocalEcardInfoActivity.this);

                        if (personInfo.getId().equals(rePsn.getId())) {
                            InsuranceUtils.saveInsurance(LocalEcardInfoActivity.this, personInfo);

                        }
                    }

                    // The relation is stored as a string form of an enum ordinal. When it equals
                    // PersonRelation.self's ordinal, the account's user level is set to "l1" and
                    // the self record is saved again.
                    if (String.valueOf(PersonRelation.self.ordinal()).equals(personInfo.getRelation())) {
                        LoginModel.Instance(LocalEcardInfoActivity.this).saveUserLevel("l1");
                        InsuranceUtils.saveSelf(LocalEcardInfoActivity.this, personInfo);
                    }

                    closeInfo();
                } else {
                    Toast.makeText(LocalEcardInfoActivity.this, "解除关联失败，请重试", Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onFailure(int statusCode, List<Header> headers, int optsEnum, String msg, Throwable throwable) {
                // Uses the same range rule as the LiveAgent errors: a toast appears only when
                // optsEnum is strictly between -10 and 10 and the message is not empty. The
                // message is logged either way, and the screen stays open.
                if (optsEnum > -10 && optsEnum < 10 && StrUtil.isNotEmpty(msg)) {
                    Toast.makeText(LocalEcardInfoActivity.this, msg, Toast.LENGTH_LONG).show();
                }
                LogUtil.e(LocalEcardInfoActivity.class.getSimpleName(), msg);
                if (loadingDialog != null && loadingDialog.isShow()) {
                    loadingDialog.hideLoading();
                }
            }
        });
    }

    /**
     * Returns personInfo under the key "personInfoEntity" with RESULT_OK and finishes, so callers
     * must read that key.
     */
    private void closeInfo() {
        Intent i = new Intent();
        Bundle bundle = new Bundle();
        bundle.putSerializable("personInfoEntity",
                personInfo);
        i.putExtras(bundle);
        setResult(Activity.RESULT_OK, i);
        this.finish();
    }

    /**
     * Routes on isAuth. Linked persons open this screen; others open LocalEcardEntryActivity with
     * useMode 0. A null entity does nothing.
     */
    public static void startLocalEcard(Context context, PersonInfoEntity infoEntity) {
        if (infoEntity != null) {
            Intent intent = new Intent();
            if (infoEntity.isAuth()) {
                intent.setClass(context, LocalEcardInfoActivity.class);
                intent.putExtra("personInfo", infoEntity);
            } else {
                intent.setClass(context, LocalEcardEntryActivity.class);
                intent.putExtra("personInfo", infoEntity);
                intent.putExtra("useMode", 0);
            }
            // Only these two host types start the screen for a result with REQUEST_CODE_ECARD. Any
            // other context uses plain startActivity and gets no result back.
            if (context instanceof InsuranceBaseInfoActivity) {
                ((InsuranceBaseInfoActivity) context).startActivityForResult(intent, REQUEST_CODE_ECARD);
            } else if (context instanceof AccountSettingActivity) {
                ((AccountSettingActivity) context).startActivityForResult(intent, REQUEST_CODE_ECARD);
            } else {
                context.startActivity(intent);
            }
        }
    }
}
