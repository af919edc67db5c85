/*
 * Renders hospitals as rows with name, address, grade, category, and badges for registration and
 * report services. The ClickType given at construction decides what a tap does. Taps go through
 * jumpByIntent to the department list, the hospital detail or the report list; the first and last
 * open only when the hospital's matching flag is set. When isCancelable is true, a long press asks
 * to unfollow. delFavor then posts the hospital id, and an OK reply removes that entity from the
 * list and refreshes the rows.
 */
package com.neusoft.gopayyt.function.hospitallist;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.neusoft.gopayyt.R;
import com.neusoft.gopayyt.base.http.HttpHelper;
import com.neusoft.gopayyt.base.net.NCallback;
import com.neusoft.gopayyt.base.net.NRestAdapter;
import com.neusoft.gopayyt.base.utils.LogUtil;
import com.neusoft.gopayyt.base.utils.StrUtil;
import com.neusoft.gopayyt.core.adapter.BaseListAdapter;
import com.neusoft.gopayyt.core.net.cookie.PersistentCookieStore;
import com.neusoft.gopayyt.department.DepartmentActivity;
import com.neusoft.gopayyt.favorite.FavoriteActivity;
import com.neusoft.gopayyt.function.hospitallist.data.HisHospitalEntity;
import com.neusoft.gopayyt.hospital.HospitalDetailActivity;
import com.neusoft.gopayyt.hospital.HospitalListActivity;
import com.neusoft.gopayyt.report.ReportListActivity;

import java.util.List;

import retrofit.client.Header;

public class HospitalListAdapter extends BaseListAdapter<HisHospitalEntity> {
    private Context mContext;
    /**
     * Picks the screen a tap opens. A null value is replaced by Hospital on the first tap.
     */
    private ClickType clickType;
    /**
     * When true, rows get the long-press unfollow dialog. When false, no long-press listener is
     * set here.
     */
    private boolean isCancelable = false;
    /**
     * 挂号点击类型
     */
    public enum ClickType {
        Department, // 科室
        Hospital, // 医院
        Report// 化验单
    }

    public HospitalListAdapter(Context context, List<HisHospitalEntity> hospitals, ClickType clickType,boolean isCancelable) {
        super(context, hospitals);
        this.mContext = context;
        this.clickType = clickType;
        this.isCancelable = isCancelable;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Child views are looked up once per inflated row and reused through the tag on recycled
        // rows.
        ViewHolder mHolder = null;
        if (convertView == null) {
            convertView = getmInflater().inflate(R.layout.view_hospital_list_item, null);
            mHolder = new ViewHolder();
            mHolder.textViewHosName = (TextView) convertView.findViewById(R.id.textViewHosName);
            mHolder.textViewGrade = (TextView) convertView.findViewById(R.id.textViewGrade);
            mHolder.textViewType = (TextView) convertView.findViewById(R.id.textViewType);
            mHolder.textViewReg = (TextView) convertView.findViewById(R.id.textViewReg);
            mHolder.textViewRpt = (TextView) convertView.findViewById(R.id.textViewRpt);
            mHolder.textViewQry = (TextView) convertView.findViewById(R.id.textViewQry);
            mHolder.textViewAddr = (TextView) convertView.findViewById(R.id.textViewAddr);
            convertView.setTag(mHolder);
        } else {
            mHolder = (ViewHolder) convertView.getTag();
        }

        // Declared final so the tap, long-press and dialog callbacks can capture it. getList().get
        // requires position to be in range.
        final HisHospitalEntity hisHospitalEntity = getList().get(position);
        if (hisHospitalEntity != null) {
            convertView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    jumpByIntent(hisHospitalEntity);
                }
            });

            // isCancelable is fixed for the adapter, so every row either has this listener or
            // lacks it.
            if(isCancelable){
                convertView.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        new MaterialDialog.Builder(mContext).title(R.string.prompt_alert).content("您确定要取消关注吗？")
                                .positiveText(R.string.action_confirm).onPositive(new MaterialDialog.SingleButtonCallback() {
                                    @Override
                                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                        delFavor(hisHospitalEntity);
                                        dialog.dismiss();
                                    }
                                }).negativeText(R.string.action_cancel).onNegative(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                dialog.dismiss();
                            }
                        }).cancelable(true).show();

                        // Consuming the long press keeps the tap handler from also running.
                        return true;
                    }
                });
            }
            mHolder.textViewHosName.setText(hisHospitalEntity.getName());
            mHolder.textViewAddr.setText(hisHospitalEntity.getAddress());
            mHolder.textViewGrade.setText(hisHospitalEntity.getHosGradeShortName());
            // A null or empty category hides the type label. Otherwise the label is filled and set
            // VISIBLE again, since a recycled row may have hidden it.
            if (null == hisHospitalEntity.getHosCategory() || "".equals(hisHospitalEntity.getHosCategory())) {
                mHolder.textViewType.setVisibility(View.GONE);
            } else {
                mHolder.textViewType.setText(hisHospitalEntity.getHosCategory());
                mHolder.textViewType.setVisibility(View.VISIBLE);
            }

            // These badges follow the same flags that jumpByIntent checks before opening
            // registration or reports.
            mHolder.textViewReg.setVisibility(hisHospitalEntity.isRegOpened() ? View.VISIBLE : View.GONE);
            mHolder.textViewRpt.setVisibility(hisHospitalEntity.isReportOpened() ? View.VISIBLE : View.GONE);
        }

        return convertView;
    }

    private class ViewHolder {
        private TextView textViewHosName;
        private TextView textViewGrade;
        private TextView textViewType;
        private TextView textViewReg;
        private TextView textViewRpt;
        private TextView textViewQry;
        private TextView textViewAddr;
    }

    public List<HisHospitalEntity> getDataList() {
        return getList();
    }

    /**
     * 根据不同的界面接续不同的行为
     */
    private void jumpByIntent(HisHospitalEntity hisHospitalEntity) {
        Intent intent = new Intent();
        // A null type falls back to Hospital and is stored in the field, so it persists for later
        // taps.
        if (clickType == null) {
            clickType = ClickType.Hospital;
        }

        switch (clickType) {
            case Department:
                // Registration needs isRegOpened. Otherwise a toast says it is not supported and
                // no screen opens.
                if (hisHospitalEntity.isRegOpened()) {
                    intent.setClass(getContext(), DepartmentActivity.class);
                    // putExtra accepts an object like this only if it is Serializable or
                    // Parcelable, so HisHospitalEntity is one of these.
                    intent.putExtra("hospitalData", hisHospitalEntity);// 传递医院实体对象
                    getContext().startActivity(intent);
                } else {
                    Toast.makeText(getContext(), getContext().getString(R.string.register_hospital_reg_not_support), Toast.LENGTH_LONG).show();
                }
                break;
            case Hospital:
                intent.setClass(getContext(), HospitalDetailActivity.class);
                intent.putExtra("hospitalEntity", hisHospitalEntity);// 传递医院实体对象
                getContext().startActivity(intent);
                break;
            case Report:
                if (hisHospitalEntity.isReportOpened()) {
                    intent.setClass(getContext(), ReportListActivity.class);
                    // The report screen gets the id as a string plus the hospital name, not the
                    // whole entity.
                    intent.putExtra("HospitalId", String.valueOf(hisHospitalEntity.getId()));
                    intent.putExtra("HospitalName", hisHospitalEntity.getName());
                    getContext().startActivity(intent);
                } else {
                    Toast.makeText(getContext(), getContext().getString(R.string.main_service_rpt_not_support), Toast.LENGTH_LONG).show();
                }
                break;
        }
    }

    // 取消关注
    private void delFavor(final HisHospitalEntity hisHospitalEntity) {
        // Unlike store favourites, this request goes to the base URL through FetchHospitalUnify.
        PersistentCookieStore cookieStore = new PersistentCookieStore(mContext);
        HospitalListActivity.FetchHospitalUnify service = new NRestAdapter<>(mContext, HttpHelper.loadBaseHttpUrl(mContext),
                HospitalListActivity.FetchHospitalUnify.class).setCookie(cookieStore).create();

        // Without a service, no request is sent and the user sees no message.
        if (service == null) {
            return;
        }

        NCallback<String> callback = new NCallback<String>(mContext, String.class) {

            @Override
            public void onSuccess(int statusCode, List<Header> headers, String content) {
                // Only a body of exactly OK removes the row. Any other body keeps it and shows a
                // failure message.
                if ("OK".equals(content)) {
                    Toast.makeText(mContext, "已删除关注", Toast.LENGTH_LONG).show();
                    getList().remove(hisHospitalEntity);
                    notifyDataSetChanged();
                } else {
                    Toast.makeText(mContext, "取消关注失败，请稍候再试", Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onFailure(int statusCode, List<Header> headers, int netStatusCode, String msg, Throwable throwable) {
                // msg is shown only when netStatusCode is from -9 to 9 and msg is non-empty. Every
                // failure is logged.
                if (netStatusCode > -10 && netStatusCode < 10) {
                    if (StrUtil.isNotEmpty(msg)) {
                        Toast.makeText(mContext, msg, Toast.LENGTH_LONG).show();
                    }
                }
                LogUtil.e(FavoriteActivity.class.getSimpleName(), msg);

            }

        };
        // Sends only the hospital id, converted to a string.
        service.delFavor(String.valueOf(hisHospitalEntity.getId()), callback);
    }
}
