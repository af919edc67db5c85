/*
 * Shows one examination report. It reads a hospital id and a CheckListResponse from the launching
 * Intent, requests the report details from the server and fills the text views with them. The
 * number and patient name come from the list entry; everything else comes from the response, which
 * also decides whether the picture button is visible. Pressing that button makes a second request
 * for the picture path, turns it into a full image URL and opens it in PhotoViewActivity. Both
 * requests build their own REST client with persisted cookies and share one loading dialog, which
 * is shown before each call and hidden in every callback.
 */
package com.neusoft.gopayyt.report;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.neusoft.gopayyt.R;
import com.neusoft.gopayyt.base.http.HttpHelper;
import com.neusoft.gopayyt.base.net.NCallback;
import com.neusoft.gopayyt.base.net.NRestAdapter;
import com.neusoft.gopayyt.base.ui.DrugLoadingDialog;
import com.neusoft.gopayyt.base.ui.PhotoViewActivity;
import com.neusoft.gopayyt.base.utils.LogUtil;
import com.neusoft.gopayyt.base.utils.StrUtil;
import com.neusoft.gopayyt.core.net.cookie.PersistentCookieStore;
import com.neusoft.gopayyt.core.ui.activity.SiActivity;
import com.neusoft.gopayyt.function.actionbar.SiActionBar;
import com.neusoft.gopayyt.report.data.CheckListResponse;
import com.neusoft.gopayyt.report.data.ExamineResultResponse;
import com.neusoft.gopayyt.report.net.ReportNetOperate;

import java.util.List;

import retrofit.client.Header;

public class ReportExamineActivity extends SiActivity
{
    private TextView textViewCode;

    private TextView textViewName;

    private TextView textViewDept;

    private TextView textViewType;

    private TextView textViewReport;

    private TextView textViewResult;

    private TextView textViewDesc;

    private TextView textViewDocApply;

    private TextView textViewDateApply;

    private TextView textViewDateExec;

    private TextView textViewDocReport;

    private TextView textViewDateReport;

    private Button buttonView;

    /**
     * Shared by both requests; the isShow checks keep a second request from showing it again while
     * it is already up.
     */
    private DrugLoadingDialog loadingDialog;

    /**
     * Null until getIntentData runs; both requests send it as the hospital key.
     */
    private String hospitalId = null;

    /**
     * Supplies the LisNo sent with both requests, and the code and patient name shown by putData.
     */
    private CheckListResponse checkListResponse = null;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_report_examine);

        // The order matters: initEvent starts the request, which needs the views from initView and
        // the intent fields from initData.
        initView();
        initData();
        initEvent();
    }

    @Override
    protected void initView()
    {
        textViewCode = (TextView)this.findViewById(R.id.textViewCode);
        textViewName = (TextView)this.findViewById(R.id.textViewName);
        textViewDept = (TextView)this.findViewById(R.id.textViewDept);
        textViewType = (TextView)this.findViewById(R.id.textViewType);
        textViewReport = (TextView)this.findViewById(R.id.textViewReport);
        textViewResult = (TextView)this.findViewById(R.id.textViewResult);
        textViewDesc = (TextView)this.findViewById(R.id.textViewDesc);
        textViewDocApply = (TextView)this.findViewById(R.id.textViewDocApply);
        textViewDateApply = (TextView)this.findViewById(R.id.textViewDateApply);
        textViewDateExec = (TextView)this.findViewById(R.id.textViewDateExec);
        textViewDocReport = (TextView)this.findViewById(R.id.textViewDocReport);
        textViewDateReport = (TextView)this.findViewById(R.id.textViewDateReport);
        buttonView = (Button)this.findViewById(R.id.buttonView);

        loadingDialog = DrugLoadingDialog.createProgrssDialog(ReportExamineActivity.this);
    }

    @Override
    protected void initData()
    {
        getIntentData();
        SiActionBar.getTitleAndBackActionBar(getSupportActionBar(), new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                onBackPressed();
            }
        }, getResources().getString(R.string.report_exam_title));
    }

    @Override
    protected void initEvent()
    {
        buttonView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                getExaminePic();
            }
        });

        // The detail request starts as soon as the listener is set, so the data loads once for
        // each creation of the screen.
        getExamineData();
    }

    /**
     * 获取Intent传递来的数据
     */
    private void getIntentData()
    {
        Intent intent = this.getIntent();
        // With no intent, both fields stay null.
        if (intent == null)
        {
            return;
        }
        else
        {
            hospitalId = intent.getStringExtra("HospitalId");
            checkListResponse = (CheckListResponse)intent.getSerializableExtra("ReportEntity");

            // Missing either extra closes the screen, since both requests need the hospital id and
            // the entry's LisNo.
            if (null == hospitalId || null == checkListResponse)
            {
                finish();
            }
        }
    }

    /**
     * 获取检查数据请求
     */
    private void getExamineData()
    {
        // The cookie store is loaded from this context, so the client sends the cookies already
        // stored for the app.
        PersistentCookieStore persistentCookieStore = new PersistentCookieStore(this);
        ReportNetOperate reportNetOperate =
                new NRestAdapter<ReportNetOperate>(this, HttpHelper.loadBaseHttpUrl(this), ReportNetOperate.class).setCookie(persistentCookieStore)
                        .create();

        // If no client can be created, nothing is requested and the loading dialog is never shown.
        if (null == reportNetOperate)
        {
            return;
        }
        else
        {
            if (null != loadingDialog && !loadingDialog.isShow())
            {
                loadingDialog.showLoading(null);
            }

            // The request is keyed by hospital id and the list entry's LisNo; the response is
            // parsed into ExamineResultResponse.
            reportNetOperate.getExamine(hospitalId, checkListResponse.getLisNo(), new NCallback<ExamineResultResponse>(
                    ReportExamineActivity.this, ExamineResultResponse.class)
            {
                @Override
                public void onSuccess(int statusCode, List<Header> headers, ExamineResultResponse response)
                {
                    // A null response leaves the views as laid out, but the dialog is still hidden
                    // below.
                    if (null != response)
                    {
                        putData(response);
                    }

                    if (null != loadingDialog && loadingDialog.isShow())
                    {
                        loadingDialog.hideLoading();
                    }
                }

                @Override
                public void onFailure(int statusCode, List<Header> headers, int code, String strMsg, Throwable tr)
                {
                    // A toast appears only for codes strictly between -10 and 10 that come with a
                    // non-empty message: code 3 with a message shows it, code 10 or -10 does not.
                    // Every failure is logged either way.
                    if (code > -10 && code < 10 && StrUtil.isNotEmpty(strMsg))
                    {
                        Toast.makeText(ReportExamineActivity.this, strMsg, Toast.LENGTH_LONG).show();
                    }
                    LogUtil.e(ReportExamineActivity.class.getSimpleName(), strMsg);

                    if (null != loadingDialog && loadingDialog.isShow())
                    {
                        loadingDialog.hideLoading();
                    }

                }
            });
        }
    }

    /**
     * 赋值操作
     */
    private void putData(ExamineResultResponse response)
    {
        // Code and name come from the list entry passed in the Intent, not from the server
        // response.
        textViewCode.setText(checkListResponse.getLisNo());
        textViewName.setText(checkListResponse.getPatientName());
        textViewDept.setText(response.getDeptName());
        textViewType.setText(response.getType());
        textViewReport.setText(response.getReportName());
        textViewResult.setText(response.getReportResult());
        textViewDesc.setText(response.getReportDescription());
        textViewDocApply.setText(response.getApplyDocName());
        textViewDateApply.setText(response.getApplyDate());
        textViewDateExec.setText(response.getExeDate());
        textViewDocReport.setText(response.getReportDocName());
        textViewDateReport.setText(response.getReportDate());
        // The button is visible only when the flag equals the literal "是"; any other value,
        // including null, hides it, because equals is called on the constant.
        buttonView.setVisibility(("是".equals(response.getIsReportImg())) ? View.VISIBLE : View.GONE);
    }

    /**
     * 获取检查图片内容
     */
    private void getExaminePic()
    {
        // Builds the client the same way as getExamineData, so the picture request carries the
        // same cookies.
        PersistentCookieStore persistentCookieStore = new PersistentCookieStore(this);
        ReportNetOperate reportNetOperate =
                new NRestAdapter<ReportNetOperate>(this, HttpHelper.loadBaseHttpUrl(this), ReportNetOperate.class).setCookie(persistentCookieStore)
                        .create();

        if (null == reportNetOperate)
        {
            return;
        }
        else
        {
            if (null != loadingDialog && !loadingDialog.isShow())
            {
                loadingDialog.showLoading(null);
            }

            reportNetOperate.getExaminePic(hospitalId, checkListResponse.getLisNo(), new NCallback<String>(ReportExamineActivity.this, String.class)
            {
                @Override
                public void onSuccess(int statusCode, List<Header> headers, String response)
                {
                    // The dialog is hidden before the next screen starts, so it is not left
                    // covering this one.
                    if (null != loadingDialog && loadingDialog.isShow())
                    {
                        loadingDialog.hideLoading();
                    }

                    if (null != response)
                    {
                        // The response body is a path, which HttpHelper turns into a full image
                        // URL.
                        String strUrl = HttpHelper.loadImageHttpUrlString(ReportExamineActivity.this, response);
                        Intent intent = new Intent();
                        intent.setClass(ReportExamineActivity.this, PhotoViewActivity.class);
                        // The title and URL are passed to PhotoViewActivity under these two extra
                        // keys.
                        intent.putExtra("PhotoViewTitle", ReportExamineActivity.this.getString(R.string.report_exam_pic_title));
                        intent.putExtra("PhotoViewUrl", strUrl);

                        startActivity(intent);
                    }
                }

                @Override
                public void onFailure(int statusCode, List<Header> headers, int code, String strMsg, Throwable tr)
                {
                    // Same filtering as the detail request: codes from -9 to 9 with a message
                    // produce a toast, and all failures are logged.
                    if (code > -10 && code < 10 && StrUtil.isNotEmpty(strMsg))
                    {
                        Toast.makeText(ReportExamineActivity.this, strMsg, Toast.LENGTH_LONG).show();
                    }
                    LogUtil.e(ReportExamineActivity.class.getSimpleName(), strMsg);

                    if (null != loadingDialog && loadingDialog.isShow())
                    {
                        loadingDialog.hideLoading();
                    }

                }
            });
        }
    }
}
