/*
 * Renders a patient's registration records as rows of a timeline list. getView binds each
 * HisRegisterEntity and picks the status text, its colour and which of the pay and again buttons
 * to show, first from regStatus and then from paymentMethod and paymentStatus. Tapping a row opens
 * AppointmentDetailActivity with that entity. The pay button hands the order to PayOnlineActivity,
 * and the again button fetches the doctor over the network before opening DoctorDetailActivity.
 * The stored context is used for resources, network calls and starting activities.
 */
package com.neusoft.gopayyt.appoint.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.neusoft.gopayyt.R;
import com.neusoft.gopayyt.appoint.AppointmentDetailActivity;
import com.neusoft.gopayyt.appoint.data.HisRegisterEntity;
import com.neusoft.gopayyt.base.http.HttpHelper;
import com.neusoft.gopayyt.base.net.NCallback;
import com.neusoft.gopayyt.base.net.NRestAdapter;
import com.neusoft.gopayyt.base.utils.DateUtil;
import com.neusoft.gopayyt.base.utils.LogUtil;
import com.neusoft.gopayyt.base.utils.StrUtil;
import com.neusoft.gopayyt.core.adapter.BaseListAdapter;
import com.neusoft.gopayyt.core.net.cookie.PersistentCookieStore;
import com.neusoft.gopayyt.doctor.DoctorDetailActivity;
import com.neusoft.gopayyt.function.doctor.data.HisDoctorEntity;
import com.neusoft.gopayyt.function.payment.payment.data.OrderType;
import com.neusoft.gopayyt.payment.medicare.PayOnlineActivity;

import java.math.BigDecimal;
import java.util.List;

import retrofit.client.Header;

public class AppointmentListAdapter extends BaseListAdapter<HisRegisterEntity> {
	private Context context;

	public AppointmentListAdapter(Context context, List<HisRegisterEntity> list) {
		super(context, list);
		this.context = context;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Views are looked up only when a row is first inflated and the holder rides in the tag. A
		// recycled row keeps its earlier colours, visibility and heights, so the binding below
		// must set each of them again.
		if (convertView == null) {
			convertView = getmInflater().inflate(
					R.layout.view_appointlist_item, null);
			holder = new ViewHolder();
			holder.textViewDate = (TextView) convertView
					.findViewById(R.id.textViewDate);
			holder.imageViewPoint = (ImageView) convertView
					.findViewById(R.id.imageViewPoint);
			holder.textViewHospital = (TextView) convertView
					.findViewById(R.id.textViewHospital);
			holder.textViewStatus = (TextView) convertView
					.findViewById(R.id.textViewStatus);
			holder.textViewDepDoc = (TextView) convertView
					.findViewById(R.id.textViewDepDoc);
			holder.textViewMoney = (TextView) convertView
					.findViewById(R.id.textViewMoney);
			holder.textViewTime = (TextView) convertView
					.findViewById(R.id.textViewTime);
			holder.textViewAgain = (ImageView) convertView
					.findViewById(R.id.textViewAgain);
			holder.textViewPay = (ImageView) convertView
					.findViewById(R.id.textViewPay);
			holder.imageViewBottom = (ImageView) convertView
					.findViewById(R.id.imageViewBottom);
			holder.layoutLine = (RelativeLayout) convertView
					.findViewById(R.id.layoutLine);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final HisRegisterEntity item = getList().get(position);

		holder.textViewDate.setText(DateUtil.getStringByFormat(
				item.getSeenDate(), "MM月\ndd日"));

		// 大于当前 蓝色 小于当前 灰色
		if (DateUtil.getCurrentDate(DateUtil.dateFormatYMD).compareTo(
				DateUtil.getStringByFormat(item.getSeenDate(),
						DateUtil.dateFormatYMD)) <= 0) {
			// Both dates are formatted with dateFormatYMD and compared as strings, not as Date
			// values. Equal strings count as upcoming, so a visit on the current day still gets
			// the blue dot.
			holder.imageViewPoint.setImageResource(R.drawable.ico_point_blue);
		} else {
			holder.imageViewPoint.setImageResource(R.drawable.ico_point_gray);
		}

		holder.textViewHospital.setText(item.getHosName());

		// 状态
		switch (item.getRegStatus()) {
		case 0:// 已预约
			// getPaymentMethod is unboxed for this comparison, so a null payment method would
			// throw here.
			if (item.getPaymentMethod() == 0) {// 不需要支付
				holder.textViewStatus.setTextColor(context.getResources()
						.getColor(R.color.color_main));
				holder.textViewStatus.setText(context.getResources().getString(
						R.string.appoint_status_deal));
				holder.textViewPay.setVisibility(View.GONE);
				holder.textViewAgain.setVisibility(View.GONE);
			} else {// 需要支付
				// Only statuses 0 and 1 show the pay button, and only 3 and 6 offer registering
				// again. Statuses 2, 4 and 5 hide both, and any other value leaves both views as
				// they were.
				switch (item.getPaymentStatus()) {
				case 0:// 未支付
				case 1:
					holder.textViewStatus.setTextColor(context.getResources()
							.getColor(R.color.color_main));
					holder.textViewStatus.setText(context.getResources()
							.getString(R.string.appoint_status_pay));
					holder.textViewPay.setVisibility(View.VISIBLE);
					holder.textViewAgain.setVisibility(View.GONE);
					break;
				case 2:// 已支付
					holder.textViewStatus.setTextColor(context.getResources()
							.getColor(R.color.main_text_color));
					holder.textViewStatus.setText(context.getResources()
							.getString(R.string.appoint_status_paid));
					holder.textViewPay.setVisibility(View.GONE);
					holder.textViewAgain.setVisibility(View.GONE);
					break;
				case 3:
					holder.textViewStatus.setTextColor(context.getResources()
							.getColor(R.color.color_main));
					holder.textViewStatus
							.setText(context.getResources()
									.getString(
											R.string.activity_paycost_status_paid));
					holder.textViewPay.setVisibility(View.GONE);
					holder.textViewAgain.setVisibility(View.VISIBLE);
					break;
				case 4:// 退款处理中
				case 5:
					holder.textViewStatus.setTextColor(context.getResources()
							.getColor(R.color.main_text_color));
					holder.textViewStatus
							.setText(context.getResources()
									.getString(
											R.string.activity_paycost_status_backing));
					holder.textViewPay.setVisibility(View.GONE);
					holder.textViewAgain.setVisibility(View.GONE);
					break;
				case 6:// 已退款
					holder.textViewStatus
							.setTextColor(context.getResources().getColor(
									R.color.main_text_color));
					holder.textViewStatus
							.setText(context.getResources()
									.getString(
											R.string.activity_paycost_status_backed));
					holder.textViewPay.setVisibility(View.GONE);
					holder.textViewAgain.setVisibility(View.VISIBLE);
					break;
				default:
					break;
				}
			}
			break;
		case 1:// 就诊完成
			holder.textViewStatus.setTextColor(context.getResources().getColor(
					R.color.color_main));
			holder.textViewStatus.setText(context.getResources().getString(
					R.string.appoint_status_complete));
			holder.textViewPay.setVisibility(View.GONE);
			holder.textViewAgain.setVisibility(View.VISIBLE);
			break;
		case 2:// 就诊取消
			holder.textViewStatus.setTextColor(context.getResources().getColor(
					R.color.main_text_color));
			holder.textViewStatus.setText(context.getResources().getString(
					R.string.appoint_status_cancel));
			holder.textViewPay.setVisibility(View.GONE);
			holder.textViewAgain.setVisibility(View.GONE);
			break;
		// Any regStatus other than 0, 1 or 2 is shown as expired with neither button.
		default:
			holder.textViewStatus.setTextColor(context.getResources().getColor(
					R.color.main_text_color));
			holder.textViewStatus.setText(context.getResources().getString(
					R.string.appoint_status_expired));
			holder.textViewPay.setVisibility(View.GONE);
			holder.textViewAgain.setVisibility(View.GONE);
		}

		// Department, doctor name and title are joined with two spaces each.
		holder.textViewDepDoc.setText(item.getDeptName() + "  "
				+ item.getDoctName() + "  " + item.getDoctTitle());

		BigDecimal regFee = item.getRegFee();
		// The fee string comes from StrUtil and gets the yuan suffix appended from resources.
		holder.textViewMoney.setText(StrUtil.getBigDecimalString(regFee)
				+ context.getResources()
						.getString(R.string.appoint_money_yuan));
		holder.textViewTime.setText(item.getNoon() + " " + item.getBeginTime()
				+ " - " + item.getEndTime());

		// 处理布局高度
		ViewGroup.LayoutParams layoutParams = holder.layoutLine
				.getLayoutParams();
		// The last row shows the bottom image and adds the vertical padding twice so the timeline
		// closes below it. Other rows add it once. For example, with an 80px item and 10px
		// padding, the last row is 100px and the others are 90px.
		if (position == getCount() - 1) {// 最后
			holder.imageViewBottom.setVisibility(View.VISIBLE);
			layoutParams.height = context.getResources().getDimensionPixelSize(
					R.dimen.appoint_item_height)
					+ context.getResources().getDimensionPixelSize(
							R.dimen.appoint_padding_v) * 2;
		} else {
			holder.imageViewBottom.setVisibility(View.GONE);
			layoutParams.height = context.getResources().getDimensionPixelSize(
					R.dimen.appoint_item_height)
					+ context.getResources().getDimensionPixelSize(
							R.dimen.appoint_padding_v);
		}
		// Setting the params again is what applies the changed height to the view.
		holder.layoutLine.setLayoutParams(layoutParams);

		// 再次挂号
		holder.textViewAgain.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// The lookup is asynchronous, so navigation only happens later in the callback.
				getDoctorDetailInfo(item.getDoctId());
			}
		});

		// 支付
		holder.textViewPay.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// The pay button is only visible for a nonzero method with payment status 0 or 1.
				// Here only methods "1" and "2" start payment, and any other value does nothing.
				switch (item.getPaymentMethod().toString()) {
				case "1":
				case "2":
					// Passes the method as an int, the unified order id, the register order type,
					// the patient, the entity itself and the hospital id as a string. The hospital
					// id must therefore be non-null, and the remaining arguments are left null.
					PayOnlineActivity.startActivityUnion(context, item
							.getPaymentMethod().intValue(), null, item.getUnifiedOrderId(),
							OrderType.register, item.getPatientId(), item, null,
							null, null, item.getHosId().toString(), null, null);

					break;

				default:
					break;
				}
			}
		});

		// Listeners are replaced on every bind, so each one captures the current item and a
		// recycled row never acts on an earlier entity.
		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				jumpByIntent(item);
			}
		});
		return convertView;
	}

	/**
	 * Filled once per inflated row in getView and reused through the view tag.
	 */
	private class ViewHolder {
		private TextView textViewDate;// 日期
		private ImageView imageViewPoint;// 圆点
		private TextView textViewHospital;// 医院
		private TextView textViewStatus;// 流程状态
		private TextView textViewDepDoc;// 科室医生
		private TextView textViewMoney;// 费用
		private TextView textViewTime;// 时点
		private ImageView textViewAgain;// 再来一次
		private ImageView textViewPay;// 支付
		private ImageView imageViewBottom;// 底线
		private RelativeLayout layoutLine;// 高度
	}

	/*
	 * jump to appointment detail
	 */
	private void jumpByIntent(HisRegisterEntity register) {
		Intent intent = new Intent();
		intent.setClass(context, AppointmentDetailActivity.class);
		Bundle bundle = new Bundle();
		// The detail screen must read the entity back under this same key.
		bundle.putSerializable("HisRegisterEntity", register);
		intent.putExtras(bundle);
		context.startActivity(intent);
	}

	/*
	 * jump to doctor detail
	 */
	private void jumpToDoc(HisDoctorEntity doctor) {
		Intent intent = new Intent();
		intent.setClass(context, DoctorDetailActivity.class);
		// The doctor returned by the server is passed under the key "doctor".
		intent.putExtra("doctor", doctor);
		context.startActivity(intent);
	}

	/*
	 * get doctor info
	 */
	private void getDoctorDetailInfo(Long doctorId) {
		// The client uses the persisted cookie store so the request carries the stored session
		// cookies, and its base URL comes from HttpHelper. If create returns null, the tap
		// silently does nothing.
		PersistentCookieStore cookie = new PersistentCookieStore(context);
		DoctorDetailActivity.FetchDoctorUnify api = (DoctorDetailActivity.FetchDoctorUnify) new NRestAdapter<DoctorDetailActivity.FetchDoctorUnify>(context,
					HttpHelper.loadBaseHttpUrl(context), DoctorDetailActivity.FetchDoctorUnify.class)
				.setCookie(cookie).create();
		if (api == null)
			return;

		api.getDoctorInfo(doctorId, new NCallback<HisDoctorEntity>(context,
				HisDoctorEntity.class) {
			@Override
			public void onSuccess(int statusCode, List<Header> headers,
					HisDoctorEntity response) {
				// doctor is exist
				jumpToDoc(response);
			}

			@Override
			public void onFailure(int statusCode, List<Header> headers,
					int errorCode, String errorMsg, Throwable e) {
				// A toast appears only for error codes -9 through 9 that also carry a message. For
				// example, code 5 with a message shows one, while code 10 is only logged. Every
				// failure is logged.
				if (errorCode > -10 && errorCode < 10
						&& StrUtil.isNotEmpty(errorMsg)) {
					Toast.makeText(context, errorMsg, Toast.LENGTH_LONG).show();
				}
				LogUtil.e(AppointmentListAdapter.class.getSimpleName(),
						errorMsg);
			}

		});
	}

	@Override
	public long getItemId(int position) {
		// The id is just the row position, not a record id from the entity.
		return position;
	}
}
