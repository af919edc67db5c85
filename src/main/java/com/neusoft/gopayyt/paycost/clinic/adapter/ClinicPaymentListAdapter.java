/*
 * Shows clinic payment records as ListView rows with a fixed fee label, the visit time, total
 * cost, department and doctor. Tapping a row opens the payment detail screen, passing the row's
 * record together with the person and hospital last given through setCurrentPerson and
 * setCurrentHospital. jumpByIntent sends a message category either to a web view, when its link is
 * a valid URL, or to a native screen chosen by a link code, with that screen's parameters decoded
 * from a JSON string.
 */
package com.neusoft.gopayyt.paycost.clinic.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.widget.TextView;
import android.widget.Toast;

import com.neusoft.gopayyt.R;
import com.neusoft.gopayyt.appoint.AppointmentDetailActivity;
import com.neusoft.gopayyt.base.utils.DateUtil;
import com.neusoft.gopayyt.base.utils.JsonUtil;
import com.neusoft.gopayyt.base.utils.StrUtil;
import com.neusoft.gopayyt.core.adapter.BaseListAdapter;
import com.neusoft.gopayyt.function.hospitallist.data.HisHospitalEntity;
import com.neusoft.gopayyt.insurance.data.PersonInfoEntity;
import com.neusoft.gopayyt.message.data.MessageCategoryDto;
import com.neusoft.gopayyt.navview.WebViewActivity;
import com.neusoft.gopayyt.paycost.clinic.ClinicPaymentDetailActivity;
import com.neusoft.gopayyt.paycost.clinic.data.HisBalanceInfoEntity;
import com.neusoft.gopayyt.siquery.SiFlexibleActivity;
import com.neusoft.gopayyt.siquery.SiOrderActivity;
import com.neusoft.gopayyt.siquery.SiPaycostActivity;
import com.neusoft.gopayyt.siquery.SiQueryActivity;
import com.neusoft.gopayyt.siquery.SiReceiptsActivity;

import java.util.HashMap;
import java.util.List;

/*
 * 门诊缴费记录ListView适配器
 */
public class ClinicPaymentListAdapter extends BaseListAdapter<HisBalanceInfoEntity> {
    /**
     * Kept separately from the base class so that click handlers can start activities.
     */
    private Context context;
    /**
     * Both stay null until their setters run; they are read when a row is clicked, not when it is
     * bound, so a later setter call also affects rows already shown.
     */
    private PersonInfoEntity currentPerson;
    private HisHospitalEntity hisHospitalEntity;

    public ClinicPaymentListAdapter(Context context, List<HisBalanceInfoEntity> list) {
        super(context, list);

        this.context = context;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            convertView = getmInflater().inflate(R.layout.view_clinic_payment_list_item, null);

            viewHolder = new ViewHolder();
            viewHolder.textViewFeeType = (TextView) convertView.findViewById(R.id.textViewFeeType);
            viewHolder.textViewTime = (TextView) convertView.findViewById(R.id.textViewTime);
            viewHolder.textViewPrice = (TextView) convertView.findViewById(R.id.textViewPrice);
            viewHolder.textViewDepartment = (TextView) convertView.findViewById(R.id.textViewDepartment);
            viewHolder.textViewDoctor = (TextView) convertView.findViewById(R.id.textViewDoctor);
            viewHolder.textViewDoPay = (TextView) convertView.findViewById(R.id.textViewDoPay);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        final HisBalanceInfoEntity item = this.getList().get(position);
        // The fee type label is the same for every row.
        viewHolder.textViewFeeType.setText("门诊费用");
        // The seen date is shown as month-day hour:minute, with no year.
        viewHolder.textViewTime.setText(DateUtil.getStringByFormat(item.getSeenDate(), "MM-dd HH:mm"));
        viewHolder.textViewPrice.setText(StrUtil.getBigDecimalStringPrice(item.getTotCost()));
        viewHolder.textViewDepartment.setText(item.getDeptName());
        viewHolder.textViewDoctor.setText(item.getDoctName());

        // A new listener is set on each bind so that it captures this position's final item, not
        // whatever the recycled view showed before.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(context, ClinicPaymentDetailActivity.class);
                // The detail screen must read these three extras under the same keys; person and
                // hospital are null if their setters were never called.
                intent.putExtra("PersonInfo", currentPerson);
                intent.putExtra("HospitalInfo", hisHospitalEntity);
                intent.putExtra("PaymentInfo", item);
                context.startActivity(intent);
            }
        });

        return convertView;
    }

    private void jumpByIntent(MessageCategoryDto messageCategoryDto) {
        Intent intent = new Intent();

        // A link that URLUtil does not accept as a URL, null included, is treated as a native link
        // code.
        if (URLUtil.isValidUrl(messageCategoryDto.getLinkUrl())) {
            intent.setClass(context, WebViewActivity.class);
            intent.putExtra("HOME_PAGE", messageCategoryDto.getLinkUrl());
            context.startActivity(intent);
        } else {
            // 是原生的链接
            try {
                // Params are decoded into a string map; a missing key gives null, which is then
                // passed on as a null extra.
                HashMap<String, String> map = JsonUtil.decode(messageCategoryDto.getParams(), HashMap.class);
                // A null link reaches this switch on a String and throws, which the catch below
                // turns into a toast; codes not listed fall through and do nothing.
                switch (messageCategoryDto.getLinkUrl()) {
                    case "11":// 预约挂号
                        intent.setClass(context, AppointmentDetailActivity.class);
                        intent.putExtra("id", map.get("hisRegistId"));
                        context.startActivity(intent);
                        break;
                    // These codes open no screen.
                    case "12":// 预约住院
                        break;
                    case "13":// 申请退号
                        break;
                    case "21":// 门诊提醒
                        break;
                    case "22":// 住院提醒
                        break;
                    case "23":// 基础提醒
                        break;
                    case "51":// 社保查询
                        intent.setClass(context, SiQueryActivity.class);
                        // These insurance screens take the "mgwId" parameter under the extra
                        // "AID", while the order screen below takes "receiptId" under "id".
                        intent.putExtra("AID", map.get("mgwId"));
                        context.startActivity(intent);
                        break;
                    case "52":// 社保收条
                        intent.setClass(context, SiReceiptsActivity.class);
                        intent.putExtra("AID", map.get("mgwId"));
                        context.startActivity(intent);
                        break;
                    case "53":// 社保订单
                        intent.setClass(context, SiOrderActivity.class);
                        intent.putExtra("id", map.get("receiptId"));
                        context.startActivity(intent);
                        break;
                    case "54":// 社保缴费
                        intent.setClass(context, SiPaycostActivity.class);
                        intent.putExtra("AID", map.get("mgwId"));
                        context.startActivity(intent);
                        break;
                    case "55":// 社保流水
                        intent.setClass(context, SiFlexibleActivity.class);
                        intent.putExtra("AID", map.get("mgwId"));
                        context.startActivity(intent);
                        break;
                }
            } catch (Exception ex) {
                // Any decode or lookup failure is logged, and a long toast with the generic error
                // text is shown instead of a crash.
                ex.printStackTrace();

                Toast.makeText(this.context, R.string.error_unknown, Toast.LENGTH_LONG).show();
            }
        }
    }

    @Override
    public long getItemId(int position) {
        // Row ids are just positions, so an id changes whenever rows are inserted or removed
        // before it.
        return position;
    }

    public void setCurrentPerson(PersonInfoEntity person) {
        this.currentPerson = person;
    }

    public void setCurrentHospital(HisHospitalEntity data) {
        this.hisHospitalEntity = data;
    }

    /**
     * Caches the row's view lookups so that recycled rows skip findViewById.
     */
    private class ViewHolder {
        private TextView textViewFeeType;
        private TextView textViewTime;
        private TextView textViewPrice;
        private TextView textViewDepartment;
        private TextView textViewDoctor;
        private TextView textViewDoPay;
    }
}
