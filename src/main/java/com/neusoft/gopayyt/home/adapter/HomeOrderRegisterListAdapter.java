/*
 * Binds a list of appointment registration records to cards and sets each card's status text, done
 * icon and pay, book-again and cancel buttons. The choice comes from the registration status and,
 * for online payment, from the payment status. Tapping the card opens the appointment detail by
 * id, and pay hands the record to the online payment screen. Book-again fetches the doctor over
 * the network and opens the doctor page with the result, while cancel asks for confirmation before
 * sending the cancel request. Each network call builds its own REST client with a persistent
 * cookie store and reports back through an NCallback. After a successful cancel the host is asked
 * to reload its list when it is an OrderManagementActivity.
 */
package com.neusoft.gopayyt.home.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.neusoft.gopayyt.R;
import com.neusoft.gopayyt.appoint.AppointmentDetailActivity;
import com.neusoft.gopayyt.appoint.adapter.AppointmentListAdapter;
import com.neusoft.gopayyt.appoint.data.HisRegisterEntity;
import com.neusoft.gopayyt.appoint.net.AppointmentNetOperate;
import com.neusoft.gopayyt.base.http.HttpHelper;
import com.neusoft.gopayyt.base.net.NCallback;
import com.neusoft.gopayyt.base.net.NRestAdapter;
import com.neusoft.gopayyt.base.utils.DateUtil;
import com.neusoft.gopayyt.base.utils.LogUtil;
import com.neusoft.gopayyt.base.utils.StrUtil;
import com.neusoft.gopayyt.core.net.cookie.PersistentCookieStore;
import com.neusoft.gopayyt.doctor.DoctorDetailActivity;
import com.neusoft.gopayyt.function.doctor.data.HisDoctorEntity;
import com.neusoft.gopayyt.function.payment.payment.data.OrderType;
import com.neusoft.gopayyt.home.OrderManagementActivity;
import com.neusoft.gopayyt.payment.medicare.PayOnlineActivity;

import java.util.List;

import retrofit.client.Header;

public class HomeOrderRegisterListAdapter extends RecyclerView.Adapter<HomeOrderRegisterListAdapter.ViewHolder> {

    private Context context;
    /**
     * Kept as passed in, not copied. A null list shows as empty through getItemCount, and
     * onBindViewHolder indexes it by position.
     */
    private List<HisRegisterEntity> list;
    private final LayoutInflater mLayoutInflater;

    public HomeOrderRegisterListAdapter(Context context, List<HisRegisterEntity> list) {
        this.context = context;
        this.list = list;
        mLayoutInflater = LayoutInflater.from(context);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Passing the parent with attachToRoot false lets the card pick up the RecyclerView's
        // layout params while leaving it to the RecyclerView to attach the view.
        View view = mLayoutInflater.from(parent.getContext()).inflate(R.layout.view_home_order_reg_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        // Holders are recycled, so each case branch below sets the status text, its colour and the
        // visibility of the status text, done image and all three buttons, to avoid keeping
        // another record's state.
        final HisRegisterEntity item = list.get(position);
        //预约单状态，字典:0：正常、1：已处理、2：已取消
        switch (item.getRegStatus()) {
            case 0://正常
                // For pay-at-hospital records the payment status is not consulted, and cancel is
                // the only button shown.
                if (item.getPaymentMethod() == 0) {//到院支付，需要显示“待处理”
                    holder.textViewStatus.setTextColor(context.getResources().getColor(R.color.blue_orginal));
                    holder.textViewStatus.setText(context.getResources().getString(R.string.appoint_status_deal));
                    holder.textViewStatus.setVisibility(View.VISIBLE);

                    holder.imageViewDone.setVisibility(View.GONE);
                    holder.buttonPay.setVisibility(View.GONE);
                    holder.buttonAgain.setVisibility(View.GONE);
                    holder.buttonCancel.setVisibility(View.VISIBLE);
                } else {//线上支付，显示待支付状态
                    // Online payment: statuses 0 and 1 both show the pay button, 2 shows no
                    // buttons, 3 shows book-again and cancel, 4 and 5 share the refunding text,
                    // and 6 shows the refunded text. For example, regStatus 0, paymentMethod 1 and
                    // paymentStatus 3 give the blue paid text with book-again and cancel visible.
                    switch (item.getPaymentStatus()) {
                        case 0:
                        case 1:
                            holder.textViewStatus.setTextColor(context.getResources().getColor(R.color.blue_orginal));
                            holder.textViewStatus.setText(context.getResources().getString(R.string.appoint_status_pay));
                            holder.textViewStatus.setVisibility(View.VISIBLE);

                            holder.imageViewDone.setVisibility(View.GONE);
                            holder.buttonPay.setVisibility(View.VISIBLE);
                            holder.buttonAgain.setVisibility(View.GONE);
                            holder.buttonCancel.setVisibility(View.GONE);
                            break;
                        case 2:
                            holder.textViewStatus.setTextColor(context.getResources().getColor(R.color.gray_black));
                            holder.textViewStatus.setText(context.getResources().getString(R.string.appoint_status_paid));
                            holder.textViewStatus.setVisibility(View.VISIBLE);

                            holder.imageViewDone.setVisibility(View.GONE);
                            holder.buttonPay.setVisibility(View.GONE);
                            holder.buttonAgain.setVisibility(View.GONE);
                            holder.buttonCancel.setVisibility(View.GONE);
                            break;
                        case 3://已挂号，还可以进行退费。需要显示“退费”按钮和状态
                            holder.textViewStatus.setTextColor(context.getResources().getColor(R.color.blue_orginal));
                            holder.textViewStatus.setText(context.getResources().getString(R.string.activity_paycost_status_paid));
                            holder.textViewStatus.setVisibility(View.VISIBLE);

                            holder.imageViewDone.setVisibility(View.GONE);
                            holder.buttonPay.setVisibility(View.GONE);
                            holder.buttonAgain.setVisibility(View.VISIBLE);
                            // Here the cancel button leads to the same confirm dialog and
                            // cancelAppointment request as in the pay-at-hospital case.
                            holder.buttonCancel.setVisibility(View.VISIBLE);
                            break;
                        case 4:
                        case 5://退费中
                            holder.textViewStatus.setTextColor(context.getResources().getColor(R.color.gray_black));
                            holder.textViewStatus.setText(context.getResources().getString(R.string.activity_paycost_status_backing));
                            holder.textViewStatus.setVisibility(View.VISIBLE);

                            holder.imageViewDone.setVisibility(View.GONE);
                            holder.buttonPay.setVisibility(View.GONE);
                            holder.buttonAgain.setVisibility(View.VISIBLE);
                            holder.buttonCancel.setVisibility(View.GONE);
                            break;
                        case 6://已退费
                            holder.textViewStatus.setTextColor(context.getResources().getColor(R.color.gray_black));
                            holder.textViewStatus.setText(context.getResources().getString(R.string.activity_paycost_status_backed));
                            holder.textViewStatus.setVisibility(View.VISIBLE);

                            holder.imageViewDone.setVisibility(View.GONE);
                            holder.buttonPay.setVisibility(View.GONE);
                            holder.buttonAgain.setVisibility(View.VISIBLE);
                            holder.buttonCancel.setVisibility(View.GONE);
                            break;
                    }
                }
                break;
            case 1://完成
                holder.textViewStatus.setTextColor(context.getResources().getColor(R.color.blue_orginal));
                holder.textViewStatus.setText(context.getResources().getString(R.string.appoint_status_complete));
                // The completed text is set but hidden. The done image is the visible marker, and
                // book-again is the only button left.
                holder.textViewStatus.setVisibility(View.GONE);

                holder.imageViewDone.setVisibility(View.VISIBLE);
                holder.buttonPay.setVisibility(View.GONE);
                holder.buttonAgain.setVisibility(View.VISIBLE);
                holder.buttonCancel.setVisibility(View.GONE);
                break;
            case 2://已取消
                holder.textViewStatus.setTextColor(context.getResources().getColor(R.color.gray_black));
                holder.textViewStatus.setText(context.getResources().getString(R.string.appoint_status_cancel));
                holder.textViewStatus.setVisibility(View.VISIBLE);

                holder.imageViewDone.setVisibility(View.GONE);
                holder.buttonPay.setVisibility(View.GONE);
                holder.buttonAgain.setVisibility(View.GONE);
                holder.buttonCancel.setVisibility(View.GONE);
                break;
            // Catches any registration status other than 0, 1 and 2.
            default://已过号
                holder.textViewStatus.setTextColor(context.getResources().getColor(R.color.gray_black));
                holder.textViewStatus.setText(context.getResources().getString(R.string.appoint_status_expired));
                holder.textViewStatus.setVisibility(View.VISIBLE);

                holder.imageViewDone.setVisibility(View.GONE);
                holder.buttonPay.setVisibility(View.GONE);
                holder.buttonAgain.setVisibility(View.GONE);
                holder.buttonCancel.setVisibility(View.GONE);
                break;
        }
        // These fields do not depend on the status and are filled the same way for every record.
        holder.textViewTitle.setText(item.getHosName());
        holder.textViewTime.setText(DateUtil.getStringByFormat(item.getRegDate(), DateUtil.dateFormatYMDHMS));
        // Shows the doctor name followed by the department in full-width parentheses, as in
        // "name（department）".
        holder.textViewDoctor.setText(item.getDoctName() + "（" + item.getDeptName() + "）");
        holder.textViewPerson.setText(item.getPatientName());
        holder.textViewTotal.setText(StrUtil.getBigDecimalStringPrice(item.getRegFee()));

        // Listeners are set again on every bind and capture the final item, so a recycled holder
        // acts on the record it currently shows.
        holder.buttonPay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The payment method is matched through its text form. The pay button is only made
                // visible on the branch where the payment method is not 0, so case "0" does
                // nothing.
                switch (item.getPaymentMethod()
                        .toString()) {
                    case "0":
                        break;
                    case "1":
                    case "2":
                        // Online methods 1 and 2 pass their int value,
                        // OrderManagementActivity.class, the unified order id, the register order
                        // type, the patient id, the record itself and the hospital id as a string;
                        // the remaining arguments are null.
                        PayOnlineActivity.startActivityUnion(HomeOrderRegisterListAdapter.this.context, item.getPaymentMethod().intValue(), OrderManagementActivity.class,
                                item.getUnifiedOrderId(), OrderType.register,
                                item.getPatientId(), item, null, null,
                                null, item.getHosId().toString(), null, null);
                        break;
                }

            }
        });
        //跳转到预约详情页面
        holder.layoutRoot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                jumpByIntent(item);
            }
        });
        //跳转到医生详情页面，再次预约
        holder.buttonAgain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getDoctorDetailInfo(item.getDoctId());
            }
        });
        //预约取消
        holder.buttonCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showConfirmDialog(item);
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero items.
        return list == null ? 0 : list.size();
    }

    //点击预约列表项
    private void jumpByIntent(HisRegisterEntity hisRegisterEntity) {
        // Only the record id goes to the detail screen, as a String extra under the key "id".
        Intent intent = new Intent();
        intent.setClass(context, AppointmentDetailActivity.class);
        intent.putExtra("id", String.valueOf(hisRegisterEntity.getId()));
        context.startActivity(intent);
    }

    private void jumpToDoc(HisDoctorEntity doctor) {
        Intent intent = new Intent();
        intent.setClass(context, DoctorDetailActivity.class);
        // The whole doctor entity is passed as the "doctor" extra. That putExtra overload accepts
        // only a Serializable or Parcelable value.
        intent.putExtra("doctor", doctor);
        context.startActivity(intent);
    }

    /**
     * Sends a doctor lookup by id and opens the doctor page with the returned entity. If the
     * client cannot be created, the method returns with no message to the user.
     */
    private void getDoctorDetailInfo(Long doctorId) {
        PersistentCookieStore cookieStore = new PersistentCookieStore(context);
        NRestAdapter nRestAdapter = new NRestAdapter(context, HttpHelper
                .loadBaseHttpUrl(context), DoctorDetailActivity
                .FetchDoctorUnify.class);
        DoctorDetailActivity.FetchDoctorUnify fetchHosOrDoct = (DoctorDetailActivity.FetchDoctorUnify) nRestAdapter
                .setCookie(cookieStore).create();
        if (null == fetchHosOrDoct) {
            return;
        }
        //发送到服务端
        fetchHosOrDoct.getDoctorInfo(doctorId, new NCallback<HisDoctorEntity>(context, HisDoctorEntity.class) {

            @Override
            public void onSuccess(int statusCode, List<Header> headers, HisDoctorEntity result) {
                // The doctor page opens only after the response arrives, so a tap on book-again
                // does nothing visible until then.
                jumpToDoc(result);

            }

            @Override
            public void onFailure(int statusCode, List<Header> headers, int errorCode, String message, Throwable throwable) {
                // A toast appears only for error codes from -9 to 9 that have a non-empty message;
                // for example, 5 with text shows it, while 404 does not. Every failure is logged,
                // tagged with AppointmentListAdapter's simple name.
                if (errorCode > -10 && errorCode < 10 && StrUtil.isNotEmpty(message)) {
                    Toast ts = Toast.makeText(context, message, Toast.LENGTH_LONG);
                    ts.show();
                }
                LogUtil.e(AppointmentListAdapter.class.getSimpleName(), message);
            }
        });
    }

    /**
     * Asks the server to cancel the registration by its id, using a client built with a timeout of
     * 600. On an "OK" reply it refreshes the host list and then shows a toast that depends on the
     * payment method.
     */
    private void cancelAppointment(HisRegisterEntity hisRegisterEntity) {
        PersistentCookieStore cookieStore = new PersistentCookieStore(context);
        NRestAdapter nRestAdapter = new NRestAdapter(context, HttpHelper
                .loadBaseHttpUrl(context), AppointmentNetOperate.class);
        AppointmentNetOperate appointmentNetOperate = (AppointmentNetOperate) nRestAdapter
                .setCookie(cookieStore).setTimeout(600).create();
        if (null == appointmentNetOperate) {
            return;
        }
        // Read before the request and held final so the callback can use it. Only payment method 1
        // counts as online, so method 2 gets the plain cancel message.
        final boolean isOnlinePaymethod = hisRegisterEntity.getPaymentMethod() == 1;
        appointmentNetOperate.cancelAppoint(String.valueOf(hisRegisterEntity.getId()), new NCallback<String>(
                context, String.class) {

            @Override
            public void onSuccess(int statusCode, List<Header> headers, String cancelResult) {
                // Written this way so a null body is simply not equal. Any reply other than
                // exactly "OK" leads to no refresh and no toast.
                if ("OK".equals(cancelResult)) {
                    try {
                        ((OrderManagementActivity) context).loadOrderRegList(false, 1);
                    } catch (Exception e) {
                        // 宿主不是订单管理页面时不刷新列表
                    }

                    if (isOnlinePaymethod) {
                        Toast ts = Toast.makeText(context, context
                                .getResources().getString(R.string.appoint_detail_cancel_success_paid), Toast.LENGTH_LONG);
                        ts.show();
                    } else {
                        Toast ts = Toast.makeText(context, context
                                .getResources().getString(R.string.appoint_detail_cancel_success), Toast.LENGTH_LONG);
                        ts.show();
                    }

                }
            }

            @Override
            public void onFailure(int statusCode, List<Header> headers, int errorCode, String message, Throwable throwable) {
                // Uses the same -9 to 9 filter for toasts as the doctor lookup, but does not log.
                if (errorCode > -10 && errorCode < 10 && StrUtil.isNotEmpty(message)) {
                    Toast ts = Toast.makeText(context, message, Toast.LENGTH_LONG);
                    ts.show();
                }
            }
        });
    }

    /**
     * Because the dialog is not cancelable, only its two buttons can close it. Confirm starts the
     * asynchronous cancel request and then dismisses the dialog, so the dialog is gone before the
     * reply arrives.
     */
    private void showConfirmDialog(final HisRegisterEntity hisRegisterEntity) {
        new MaterialDialog.Builder(context)
                .title(R.string.prompt_alert)
                .content(context.getResources().getString(R.string.appoint_confirm_cancel))
                .positiveText(R.string.action_confirm)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        cancelAppointment(hisRegisterEntity);
                        dialog.dismiss();
                    }
                })
                .negativeText(R.string.action_cancel)
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        dialog.dismiss();
                    }
                })
                .cancelable(false).show();
    }

    /**
     * Looks up each child view once per inflated card. The ids must exist in
     * view_home_order_reg_item; otherwise findViewById returns null for that field.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        private CardView layoutRoot;
        private TextView textViewTitle;
        private TextView textViewTime;
        private TextView textViewStatus;
        private TextView textViewDoctor;
        private TextView textViewPerson;
        private TextView textViewTotal;
        private Button buttonCancel;
        private Button buttonPay;
        private Button buttonAgain;
        private ImageView imageViewDone;

        public ViewHolder(View itemView) {
            super(itemView);
            layoutRoot = (CardView) itemView.findViewById(R.id.layoutRoot);
            textViewTitle = (TextView) itemView.findViewById(R.id.textViewTitle);
            textViewTime = (TextView) itemView.findViewById(R.id.textViewTime);
            textViewStatus = (TextView) itemView.findViewById(R.id.textViewStatus);
            textViewDoctor = (TextView) itemView.findViewById(R.id.textViewDoctor);
            textViewPerson = (TextView) itemView.findViewById(R.id.textViewPerson);
            textViewTotal = (TextView) itemView.findViewById(R.id.textViewTotal);
            buttonCancel = (Button) itemView.findViewById(R.id.buttonCancel);
            buttonPay = (Button) itemView.findViewById(R.id.buttonPay);
            buttonAgain = (Button) itemView.findViewById(R.id.buttonAgain);
            imageViewDone = (ImageView) itemView.findViewById(R.id.imageViewDone);
        }
    }
}
