/*
 * Entry screen for three rights pages of the current insured person. On start it shows a loading
 * dialog and, 500 ms later, asks DefaultInsuranceAgent for the default person; a result fills the
 * name and the shared entity field that each entry passes as the "PersonInfoEntity" extra to
 * RightsOnJobActivity, RightsRetireActivity or RightsConsumeActivity. With no default person it
 * opens InsuranceBaseInfoActivity to add one. A person that is not authorized triggers
 * showNeedAuthAlert, whose OK button starts an ECardAgent check. Results from the person-picking,
 * adding and local e-card screens reach onActivityResult, and onAgentEvent, subscribed on the Otto
 * bus only below Lollipop, handles AgentEvent posts with the same request codes the same way.
 */
package com.neusoft.gopayyt.rights;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.method.ScrollingMovementMethod;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.neusoft.gopayyt.R;
import com.neusoft.gopayyt.base.ui.DrugLoadingDialog;
import com.neusoft.gopayyt.base.utils.BusProvider;
import com.neusoft.gopayyt.core.ui.activity.SiActivity;
import com.neusoft.gopayyt.ecard.LocalEcardEntryActivity;
import com.neusoft.gopayyt.ecard.util.ECardAgent;
import com.neusoft.gopayyt.function.actionbar.SiActionBar;
import com.neusoft.gopayyt.insurance.InsuranceBaseInfoActivity;
import com.neusoft.gopayyt.insurance.InsuranceManagementActivity;
import com.neusoft.gopayyt.insurance.data.AgentEvent;
import com.neusoft.gopayyt.insurance.data.PersonInfoEntity;
import com.neusoft.gopayyt.insurance.utils.DefaultInsuranceAgent;
import com.squareup.otto.Subscribe;

import java.text.MessageFormat;
import java.util.List;

import retrofit.client.Header;

/**
 * 我的权利
 */
public class RightsPersonActivity extends SiActivity {
    /**
     * Root layout used as the anchor when the authorization popup is shown.
     */
    private RelativeLayout layoutMain;
    private RelativeLayout layoutPerson;
    private TextView textViewPerson;
    private RelativeLayout layoutRight1;
    private RelativeLayout layoutRight2;
    private RelativeLayout layoutRight3;
    private RelativeLayout popView;
    /**
     * Window attributes captured when the popup is shown; the dismiss listener restores alpha on
     * this same object.
     */
    private WindowManager.LayoutParams lp;
    private PopupWindow popupWindowNeedAuth;
    private DrugLoadingDialog loadingDialog;
    /**
     * Current person, set from the agent, from returned results or by a successful e-card apply;
     * null until data arrives or when no default person exists.
     */
    private PersonInfoEntity entity = null;
    private DefaultInsuranceAgent defaultInsuranceAgent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rights_person);
        // Bus registration only below Lollipop, matched by the same check around unregister in
        // onDestroy.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            BusProvider.getInstance().register(this);
        }
        initView();
        initData();
        initEvent();
    }

    @Override
    protected void initView() {
        layoutMain = (RelativeLayout) this.findViewById(R.id.layoutMain);
        layoutPerson = (RelativeLayout) this.findViewById(R.id.layoutPerson);
        textViewPerson = (TextView) this.findViewById(R.id.textViewPerson);
        layoutRight1 = (RelativeLayout) this.findViewById(R.id.layoutRight1);
        layoutRight2 = (RelativeLayout) this.findViewById(R.id.layoutRight2);
        layoutRight3 = (RelativeLayout) this.findViewById(R.id.layoutRight3);
        loadingDialog = DrugLoadingDialog.createProgrssDialog(this);
        LayoutInflater inflate = (LayoutInflater) this
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Popup content is inflated once with no parent; showNeedAuthAlert reuses this view on
        // every call.
        popView = (RelativeLayout) inflate.inflate(
                R.layout.view_insurance_auth_need_popup, null);
    }

    @Override
    protected void initData() {
        SiActionBar.getTitleBackButtonActionBar(this.getSupportActionBar(),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // 0 is the value of RESULT_CANCELED.
                        RightsPersonActivity.this.setResult(0);
                        RightsPersonActivity.this.finish();
                    }
                }, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The action bar's second button opens the history screen.
                        Intent intent = new Intent();
                        intent.setClass(RightsPersonActivity.this, RightsHistoryActivity.class);
                        startActivity(intent);
                    }
                }, getResources().getString(R.string.activity_rights_history_title2),
                getResources().getString(R.string.activity_rights_person_title));
        defaultInsuranceAgent = new DefaultInsuranceAgent(this) {
            @Override
            protected void onGetDataSuccess(final PersonInfoEntity personInfoObj) {
                //首先隐藏loadingDialog
                if (loadingDialog != null && loadingDialog.isShow()) {
                    loadingDialog.hideLoading();
                }
                if (personInfoObj != null) {
                    if (textViewPerson != null) {
                        textViewPerson.setText(personInfoObj.getName());
                    }
                    // entity is replaced before the auth check, so the entries use this person
                    // even while it is not authorized.
                    entity = personInfoObj;
                    if (!personInfoObj.isAuth()) {
                        // 未授权需要授权处理
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                showNeedAuthAlert(
                                        MessageFormat.format(
                                                RightsPersonActivity.this.getString(R.string.insurance_addmod_auth_req),
                                                personInfoObj.getName()),
                                        personInfoObj);
                            }
                        }, 200);
                    }
                } else {
                    // entity is cleared, and request code 2 routes the add screen's result to case
                    // 2 of onActivityResult.
                    entity = null;
                    // 在线没有默认数据，提醒用户本地先添加
                    Intent intent = new Intent();
                    intent.putExtra("OperaterType",
                            InsuranceManagementActivity.OperaterType.add);
                    intent.setClass(RightsPersonActivity.this, InsuranceBaseInfoActivity.class);
                    startActivityForResult(intent, 2);
                }
            }

            @Override
            protected void onGetDataError(int code, List<Header> headers, int errorCode,
                                          String message, Throwable throwable) {
                //首先隐藏loadingDialog
                if (loadingDialog != null && loadingDialog.isShow()) {
                    // On error only the dialog is hidden; the name and entity keep their previous
                    // values.
                    loadingDialog.hideLoading();
                }
            }
        };
        //显示loadingDialog
        if (loadingDialog != null && !loadingDialog.isShow()) {
            // The dialog is shown before the 500 ms delay, so it covers both the wait and the
            // fetch; each agent callback hides it.
            loadingDialog.showLoading(null);
        }
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                defaultInsuranceAgent.getData();
            }
        }, 500);
    }

    @Override
    protected void initEvent() {
        layoutPerson.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(RightsPersonActivity.this, InsuranceManagementActivity.class);
                // Below Lollipop the target starts without a result and gets request code 1 as the
                // "REQUEST_CODE" extra; onAgentEvent handles case 1 the same way onActivityResult
                // does.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                    intent.putExtra("REQUEST_CODE", 1);
                    startActivity(intent);
                } else {
                    RightsPersonActivity.this.startActivityForResult(intent,
                            1);
                }
            }
        });
        layoutRight1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                // Passes whatever entity holds at the time of the tap, the last person loaded,
                // picked or applied.
                intent.putExtra("PersonInfoEntity", entity);
                intent.setClass(RightsPersonActivity.this, RightsOnJobActivity.class);
                startActivity(intent);
            }
        });
        layoutRight2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.putExtra("PersonInfoEntity", entity);
                intent.setClass(RightsPersonActivity.this, RightsRetireActivity.class);
                startActivity(intent);
            }
        });
        layoutRight3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.putExtra("PersonInfoEntity", entity);
                intent.setClass(RightsPersonActivity.this, RightsConsumeActivity.class);
                startActivity(intent);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request codes: 1 from InsuranceManagementActivity, 2 from InsuranceBaseInfoActivity in
        // add mode, 333 from LocalEcardEntryActivity.
        switch (requestCode) {
            case 1: {
                if (resultCode == RESULT_OK) {
                    // Code 1 reads the "PersonInfoEntity" key, while codes 2 and 333 read
                    // "personInfoEntity"; each key must match what the returning screen puts in.
                    PersonInfoEntity personInfo = (PersonInfoEntity) data
                            .getSerializableExtra("PersonInfoEntity");
                    if (textViewPerson != null) {
                        textViewPerson.setText(personInfo.getName());
                    }
                    entity = personInfo;
                    // Here the alert is shown at once, without the 200 ms delay used after the
                    // agent's load.
                    if (!personInfo.isAuth()) {
                        // 未授权需要授权处理
                        showNeedAuthAlert(MessageFormat.format(
                                getString(R.string.insurance_addmod_auth_req),
                                personInfo.getName()), personInfo);
                    }
                }
                break;
            }
            case 2:
            case 333: {
                if (resultCode == RESULT_OK) {
                    PersonInfoEntity personInfo = (PersonInfoEntity) data
                            .getSerializableExtra("personInfoEntity");
                    if (textViewPerson != null) {
                        textViewPerson.setText(personInfo.getName());
                    }
                    entity = personInfo;
                    if (!personInfo.isAuth()) {
                        // 未授权需要授权处理
                        showNeedAuthAlert(MessageFormat.format(
                                getString(R.string.insurance_addmod_auth_req),
                                personInfo.getName()), personInfo);
                    }
                } else if (resultCode == RESULT_CANCELED) {
                    // Cancelling the add or local e-card screen closes this screen as well; for
                    // code 1 a cancel changes nothing.
                    this.finish();
                }
                break;
            }
        }
    }

    /**
     * Mirrors onActivityResult case for case, taking the codes and the intent from the event.
     */
    @Subscribe
    public void onAgentEvent(AgentEvent agentEvent) {
        final int requestCode = agentEvent.getRequestCode();
        final int resultCode = agentEvent.getResultCode();
        final Intent data = agentEvent.getData();
        switch (requestCode) {
            case 1: {
                if (resultCode == RESULT_OK) {
                    PersonInfoEntity personInfo = (PersonInfoEntity) data
                            .getSerializableExtra("PersonInfoEntity");
                    if (textViewPerson != null) {
                        textViewPerson.setText(personInfo.getName());
                    }
                    entity = personInfo;
                    if (!personInfo.isAuth()) {
                        // 未授权需要授权处理
                        showNeedAuthAlert(MessageFormat.format(
                                getString(R.string.insurance_addmod_auth_req),
                                personInfo.getName()), personInfo);
                    }
                }
                break;
            }
            case 2:
            case 333: {
                if (resultCode == RESULT_OK) {
                    PersonInfoEntity personInfo = (PersonInfoEntity) data
                            .getSerializableExtra("personInfoEntity");
                    if (textViewPerson != null) {
                        textViewPerson.setText(personInfo.getName());
                    }
                    entity = personInfo;
                    if (!personInfo.isAuth()) {
                        // 未授权需要授权处理
                        showNeedAuthAlert(MessageFormat.format(
                                getString(R.string.insurance_addmod_auth_req),
                                personInfo.getName()), personInfo);
                    }
                } else if (resultCode == RESULT_CANCELED) {
                    this.finish();
                }
                break;
            }
        }
    }

    /**
     * The popup window is built only on the first call; the message and the personInfo used by
     * its button are set again on every call.
     */
    private void showNeedAuthAlert(final String message, final PersonInfoEntity personInfo) {
        if (popupWindowNeedAuth == null) {
            popupWindowNeedAuth = new PopupWindow(popView);
            // Width is four fifths of the visible frame's right edge in integer math; for example
            // 1080 gives 4320 / 5 = 864.
            popupWindowNeedAuth.setWidth(caculateScreenWidth() * 4 / 5);
            popupWindowNeedAuth.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
            popupWindowNeedAuth.update();
            // A transparent background drawable is set on the popup.
            popupWindowNeedAuth.setBackgroundDrawable(new ColorDrawable(0));
            popupWindowNeedAuth.setOutsideTouchable(false);
            popupWindowNeedAuth.setAnimationStyle(R.style.PopupAnimation);
            popupWindowNeedAuth.setFocusable(true);
            // ACTION_OUTSIDE touches are consumed, so taps outside the popup do not reach anything
            // else.
            popupWindowNeedAuth.setTouchInterceptor(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
                        return true;
                    }
                    return false;
                }
            });
            popupWindowNeedAuth.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    // Restores full opacity on the attributes captured at show time, undoing the
                    // 0.3 dim.
                    lp.alpha = 1;
                    getWindow().setAttributes(lp);
                }
            });
        }
            TextView textView = (TextView) popView.findViewById(R.id.textViewNote);
            textView.setMovementMethod(ScrollingMovementMethod.getInstance());
            textView.setText(message);
            View btnOk = popView.findViewById(R.id.buttonOkay);
            // The listener is replaced on every call, so OK always acts on the personInfo from the
            // latest call.
            btnOk.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The popup is dismissed first, which also clears the dim before the e-card
                    // check starts.
                    popupWindowNeedAuth.dismiss();
                    ECardAgent eCardAgent = new ECardAgent(RightsPersonActivity.this, personInfo) {

                        @Override
                        protected void onLocalFlow() {
                            Intent intent = new Intent();
                            intent.setClass(RightsPersonActivity.this,
                                    LocalEcardEntryActivity.class);
                            intent.putExtra("personInfo", personInfo);
                            // Request code 333 sends the local e-card screen's result to the
                            // shared case 2/333 in onActivityResult.
                            startActivityForResult(intent, 333);
                        }

                        @Override
                        protected void onApplySuccess(PersonInfoEntity personInfoObj) {
                            if (textViewPerson != null) {
                                textViewPerson.setText(personInfoObj.getName());
                            }
                            entity = personInfoObj;
                        }

                        @Override
                        protected void onApplyError(int errorCode, List<Header> headers,
                                                    int code, String responseString, Throwable throwable) {
                        }
                    };
                    eCardAgent.startCheck();
                }
            });
        // Shown only when not already visible, so a repeat call only updates the text and the
        // button.
        if (popupWindowNeedAuth != null && !popupWindowNeedAuth.isShowing()) {
            lp = getWindow().getAttributes();
            // The activity window is dimmed to 0.3 alpha while the popup is up.
            lp.alpha = 0.3f;
            getWindow().setAttributes(lp);
            popupWindowNeedAuth.showAtLocation(layoutMain, Gravity.CENTER, 0, 0);
        }
    }

    /**
     * Uses the right edge of the decor view's visible display frame as the screen width.
     */
    private int caculateScreenWidth() {
        Rect rect = new Rect();
        this.getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
        int screenWidth = rect.right;
        return screenWidth;
    }

    @Override
    protected void onDestroy() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            BusProvider.getInstance().unregister(this);
        }
        super.onDestroy();
    }
}
