/*
 * Backs the list of check and examination entries. Each row shows the name, the department with
 * the sample flag, the sample date, and a status whose colour and text depend on whether the state
 * equals the literal "已出". Tapping a row in that state routes by item type. Type "1" requests the
 * detail from the server, then opens a picture screen or a detail list screen, depending on
 * whether the response carries an ext value. Any other type opens ReportExamineActivity directly.
 * The hospital must be set through setCurrentHospital before any tap, and the person through
 * setCurrentPerson before a type "1" tap, because both are read there without checks.
 */
package com.neusoft.gopayyt.report.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.fasterxml.jackson.core.type.TypeReference;
import com.neusoft.gopayyt.R;
import com.neusoft.gopayyt.base.http.HttpHelper;
import com.neusoft.gopayyt.base.net.NCallback;
import com.neusoft.gopayyt.base.net.NRestAdapter;
import com.neusoft.gopayyt.base.ui.DrugLoadingDialog;
import com.neusoft.gopayyt.base.utils.DateUtil;
import com.neusoft.gopayyt.base.utils.LogUtil;
import com.neusoft.gopayyt.base.utils.StrUtil;
import com.neusoft.gopayyt.core.adapter.BaseListAdapter;
import com.neusoft.gopayyt.core.net.cookie.PersistentCookieStore;
import com.neusoft.gopayyt.function.hospitallist.data.HisHospitalEntity;
import com.neusoft.gopayyt.insurance.data.PersonInfoEntity;
import com.neusoft.gopayyt.report.ReportDetailActivity;
import com.neusoft.gopayyt.report.ReportDetailPicActivity;
import com.neusoft.gopayyt.report.ReportExamineActivity;
import com.neusoft.gopayyt.report.data.CheckListResponse;
import com.neusoft.gopayyt.report.data.CheckResultsResponse;
import com.neusoft.gopayyt.report.net.ReportNetOperate;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

import retrofit.client.Header;

public class ReportListAdapter extends BaseListAdapter<CheckListResponse>
{

    /**
     * Null until setCurrentPerson; its id is sent as the aid of the detail request and passed on
     * to both detail screens.
     */
    private PersonInfoEntity currentPerson;

    /**
     * Null until setCurrentHospital; its id and name go into the request and the Intents.
     */
    private HisHospitalEntity hisHospitalEntity;

    private DrugLoadingDialog loadingDialog;

    /**
     * Kept for reading resources and starting activities from the click handlers.
     */
    private Context context;

    public ReportListAdapter(Context context, List<CheckListResponse> list)
    {
        super(context, list);
        this.context = context;
        // One dialog per adapter covers every detail request started from this list.
        loadingDialog = DrugLoadingDialog.createProgrssDialog(context);
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        ViewHolder holder;

        // A new row is inflated only when there is no recycled view; otherwise the holder stored
        // in its tag is reused.
        if (convertView == null)
        {
            convertView = this.getmInflater().inflate(R.layout.view_reportlist_item, null);
            holder = new ViewHolder();
            holder.textViewName = (TextView)convertView.findViewById(R.id.textViewName);
            holder.textViewDesc = (TextView)convertView.findViewById(R.id.textViewDesc);
            holder.textViewDate = (TextView)convertView.findViewById(R.id.textViewDate);
            holder.textViewStatus = (TextView)convertView.findViewById(R.id.textViewStatus);
            convertView.setTag(holder);
        }
        else
        {
            holder = (ViewHolder)convertView.getTag();
        }

        // Declared final so the click listener below can capture this row's entry.
        final CheckListResponse item = this.getList().get(position);
        holder.textViewName.setText(item.getLicName());
        // For example, department "A" and flag "B" give "A  |  B".
        holder.textViewDesc.setText(item.getAppliyDept() + "  |  " + item.getSampleFlag());
        holder.textViewDate.setText(item.getSampleDate());
        if(item.getLisState().equals("已出")){
            holder.textViewStatus.setTextColor(context.getResources().getColor(R.color.color_main));
            holder.textViewStatus.setText(context.getResources().getString(R.string.report_status_done));
        }else{
            holder.textViewStatus.setTextColor(context.getResources().getColor(R.color.main_text_color_red));
            holder.textViewStatus.setText(context.getResources().getString(R.string.report_status_undo));
        }

        // A new listener is set on every bind, replacing the one a recycled view carried, so a tap
        // always refers to the entry now shown.
        convertView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Rows in any other state ignore taps.
                if(item.getLisState().equals("已出")) {
                    jumpByIntent(item);
                }
            }
        });

        return convertView;
    }

    /**
     * 根据传递过来的数据的不同，跳转到不同的页面
     *
     * @param item :数据信息
     */
    private void jumpByIntent(CheckListResponse item)
    {
        // Calling equals on the literal means a null type falls through to the else branch.
        if ("1".equals(item.getType()))
        {// 检验
            getReportDetail(hisHospitalEntity.getId().toString(), hisHospitalEntity.getName(), currentPerson.getId(), item);
        }
        else
        {// 检查
            // No request is made here; ReportExamineActivity loads the details itself from the
            // hospital id and the entry.
            Intent intent = new Intent();
            intent.setClass(context, ReportExamineActivity.class);
            intent.putExtra("HospitalId", hisHospitalEntity.getId().toString());
            intent.putExtra("ReportEntity", item);
            context.startActivity(intent);
        }
    }

    /**
     * 获取检验检查详情
     */
    private void getReportDetail(final String hospitalId, final String hospitalName,
            final String currentAid, final CheckListResponse checkListResponse)
    {
        PersistentCookieStore persistentCookieStore = new PersistentCookieStore(context);
        // Unlike the requests in ReportExamineActivity, this client sets an explicit timeout of
        // 600 through setTimeout.
        ReportNetOperate reportNetOperate =
                new NRestAdapter<ReportNetOperate>(context, HttpHelper.loadBaseHttpUrl(context),
                        ReportNetOperate.class).setCookie(persistentCookieStore)
                        .setTimeout(600).create();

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

            // An empty LisNo or ApplyNo is sent as the literal text "null"; for example, an empty
            // ApplyNo with LisNo "X" sends "X" and "null".
            reportNetOperate.getDetail(
                    hospitalId,
                    StrUtil.isEmpty(checkListResponse.getLisNo()) ? "null"
                            : checkListResponse.getLisNo(),
                    StrUtil.isEmpty(checkListResponse.getApplyNo()) ? "null"
                            : checkListResponse.getApplyNo(), currentAid,
                    new NCallback<CheckResultsResponse>(context,
                            new TypeReference<CheckResultsResponse>()
                            {
                            })
                    {

                        @Override
                        public void onSuccess(int statusCode, List<Header> headers,
                                CheckResultsResponse response)
                        {
                            if (null != loadingDialog && loadingDialog.isShow())
                            {
                                loadingDialog.hideLoading();
                            }
                            if (null != response)
                            {
                                Intent intent = new Intent();
                                // When ext is present, only the aid and ext are passed to the
                                // picture screen. Otherwise the detail screen gets the hospital,
                                // the aid, the entry and the result list.
                                if (null != response.getExt())
                                {
                                    intent.setClass(context, ReportDetailPicActivity.class);
                                    intent.putExtra("CurrentAid", currentAid);
                                    intent.putExtra("ReportDetailExt", response.getExt());
                                }
                                else
                                {
                                    intent.setClass(context, ReportDetailActivity.class);
                                    intent.putExtra("HospitalId", hospitalId);
                                    intent.putExtra("HospitalName", hospitalName);
                                    intent.putExtra("CurrentAid", currentAid);
                                    intent.putExtra("ReportEntity", checkListResponse);

                                    Bundle bundle = new Bundle();
                                    // The cast requires the runtime list class to be Serializable,
                                    // as ArrayList is, before it can go into the Bundle.
                                    bundle.putSerializable("ReportDetailList", (Serializable)response.getListCheckResult());
                                    intent.putExtras(bundle);
                                }
                                context.startActivity(intent);
                            }
                        }

                        @Override
                        public void onFailure(int statusCode, List<Header> headers, int code,
                                String strMsg, Throwable tr)
                        {
                            // A toast appears only for codes from -9 to 9 that come with a
                            // non-empty message; every failure is logged and the dialog is hidden.
                            if (code > -10 && code < 10 && StrUtil.isNotEmpty(strMsg))
                            {
                                Toast.makeText(context, strMsg, Toast.LENGTH_LONG).show();
                            }
                            LogUtil.e(ReportListAdapter.class.getSimpleName(), strMsg);

                            if (null != loadingDialog && loadingDialog.isShow())
                            {
                                loadingDialog.hideLoading();
                            }

                        }
                    });
        }
    }

    /**
     * 日期时间格式化
     */
    private String formatDatetime(String strDatetime)
    {
        // Parses a 14-digit yyyyMMddHHmmss string, then reformats the Date with
        // DateUtil.dateFormatYMDHMS.
        Date datetime = DateUtil.getDateByFormat(strDatetime, "yyyyMMddHHmmss");

        return DateUtil.getStringByFormat(datetime, DateUtil.dateFormatYMDHMS);
    }

    /**
     * 组件集合，对应view_reportlist_item.xml
     */
    private class ViewHolder
    {
        private TextView textViewName;

        private TextView textViewDesc;

        private TextView textViewDate;

        private TextView textViewStatus;
    }

    public void setCurrentPerson(PersonInfoEntity currentPerson)
    {
        this.currentPerson = currentPerson;
    }

    public void setCurrentHospital(HisHospitalEntity hisHospitalEntity)
    {
        this.hisHospitalEntity = hisHospitalEntity;
    }

    /**
     * The row position doubles as the item id.
     */
    @Override
    public long getItemId(int position)
    {
        return position;
    }
}
