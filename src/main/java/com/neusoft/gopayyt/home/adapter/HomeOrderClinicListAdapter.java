/*
 * Binds clinic bills to RecyclerView cards showing hospital, visit time, patient, item summary,
 * total and a status. onBindViewHolder picks the status label, its color, and whether the done
 * image or the pay button shows. It reads two codes: first the balance status, then the payment
 * status. Tapping a card opens ClinicPaymentDetailActivity with the bill id; tapping pay hands the
 * bill to PayOnlineActivity for payment methods 1 and 2. The holder finds its nine views once,
 * when a card is inflated.
 */
package com.neusoft.gopayyt.home.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.neusoft.gopayyt.R;
import com.neusoft.gopayyt.base.utils.DateUtil;
import com.neusoft.gopayyt.base.utils.StrUtil;
import com.neusoft.gopayyt.function.payment.payment.data.OrderType;
import com.neusoft.gopayyt.home.OrderManagementActivity;
import com.neusoft.gopayyt.paycost.clinic.ClinicPaymentDetailActivity;
import com.neusoft.gopayyt.paycost.clinic.data.HisBalanceInfoEntity;
import com.neusoft.gopayyt.paycost.clinic.data.HisRecipeDetailEntity;
import com.neusoft.gopayyt.payment.medicare.PayOnlineActivity;

import java.util.List;

/**
 * 待缴费
 *
 */
public class HomeOrderClinicListAdapter extends RecyclerView.Adapter<HomeOrderClinicListAdapter.ViewHolder> {

	/**
	 * Bills to show, kept by reference; a null list counts as empty in getItemCount.
	 */
	private List<HisBalanceInfoEntity> list;
	private Context context;
	private final LayoutInflater mLayoutInflater;

	public HomeOrderClinicListAdapter(Context context, List<HisBalanceInfoEntity> list) {
		this.context = context;
		this.list = list;
		this.mLayoutInflater = LayoutInflater.from(context);
	}

	@Override
	public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View v = mLayoutInflater.from(parent.getContext()).inflate(
				R.layout.view_home_order_clinic_item, parent, false);
		ViewHolder viewHolder = new ViewHolder(v);
		
		return viewHolder;
	}


	
	@Override
	public void onBindViewHolder(ViewHolder holderOld, final int positionOld) {
		// Every handled status pair below sets the text, the color and all three visibilities
		// together, because holders are reused and a card must not keep another bill's state.
		final HisBalanceInfoEntity item = list.get(positionOld);

		// Codes 0 and 2 are refined by paymentStatus, while code 1 is decided alone. Any other
		// code, or a payment status not listed under 0 or 2, changes none of the three status
		// views.
		switch (item.getBalStatus()) {
		case 0:// 未平账
			switch (item.getPaymentStatus()) {
			// Only payment statuses 0 and 1 under balance code 0 show the pay button. For example,
			// balStatus 0 with paymentStatus 1 gives the pay label in blue and a visible button.
			case 0:// 待支付
			case 1:// 已挂号（待支付缓冲)
				holderOld.textViewStatus.setTextColor(context.getResources().getColor(
						R.color.blue_orginal));
				holderOld.textViewStatus.setText(context.getResources().getString(
						R.string.activity_paycost_status_pay));
				holderOld.textViewStatus.setVisibility(View.VISIBLE);
				holderOld.imageViewDone.setVisibility(View.GONE);
				holderOld.buttonPay.setVisibility(View.VISIBLE);
				break;
			case 2:// 已支付待挂号
				holderOld.textViewStatus.setTextColor(context.getResources().getColor(
						R.color.gray_black));
				holderOld.textViewStatus.setText(context.getResources().getString(
						R.string.activity_paycost_status_paying));
				holderOld.textViewStatus.setVisibility(View.VISIBLE);
				holderOld.imageViewDone.setVisibility(View.GONE);
				holderOld.buttonPay.setVisibility(View.GONE);
				break;
			case 3:// 已支付（已挂号）
				holderOld.textViewStatus.setTextColor(context.getResources().getColor(
						R.color.blue_orginal));
				holderOld.textViewStatus.setText(context.getResources().getString(
						R.string.activity_paycost_status_paid));
				holderOld.textViewStatus.setVisibility(View.VISIBLE);
				holderOld.imageViewDone.setVisibility(View.GONE);
				holderOld.buttonPay.setVisibility(View.GONE);
				break;
			case 4:// 退款待处理
			case 5:// 退款处理中
				holderOld.textViewStatus.setTextColor(context.getResources().getColor(
						R.color.gray_black));
				holderOld.textViewStatus.setText(context.getResources().getString(
						R.string.activity_paycost_status_backing));
				holderOld.textViewStatus.setVisibility(View.VISIBLE);
				holderOld.imageViewDone.setVisibility(View.GONE);
				holderOld.buttonPay.setVisibility(View.GONE);
				break;
			case 6:// 已退款
				holderOld.textViewStatus.setTextColor(context.getResources().getColor(
						R.color.gray_black));
				holderOld.textViewStatus.setText(context.getResources().getString(
						R.string.activity_paycost_status_backed));
				holderOld.textViewStatus.setVisibility(View.VISIBLE);
				holderOld.imageViewDone.setVisibility(View.GONE);
				holderOld.buttonPay.setVisibility(View.GONE);
				break;
			}
			break;
		// The status text is set but hidden; the done image stands in for it.
		case 1:// 已平帐
			holderOld.textViewStatus.setTextColor(context.getResources().getColor(
					R.color.blue_orginal));
			holderOld.textViewStatus.setText(context.getResources().getString(
					R.string.activity_paycost_status_complete));
			holderOld.textViewStatus.setVisibility(View.GONE);
			holderOld.imageViewDone.setVisibility(View.VISIBLE);
			holderOld.buttonPay.setVisibility(View.GONE);
			break;
		case 2:// 搁置
			// Under code 2, payment statuses 0 to 3 all show the canceling label, while the refund
			// statuses reuse the same labels as under code 0.
			switch (item.getPaymentStatus()) {
			case 0:// 待支付
			case 1:// 已挂号（待支付缓冲)
			case 2:// 已支付待挂号
			case 3:// 已支付（已挂号）
				holderOld.textViewStatus.setTextColor(context.getResources().getColor(
						R.color.gray_black));
				holderOld.textViewStatus.setText(context.getResources().getString(
						R.string.activity_paycost_status_canceling));
				holderOld.textViewStatus.setVisibility(View.VISIBLE);
				holderOld.imageViewDone.setVisibility(View.GONE);
				holderOld.buttonPay.setVisibility(View.GONE);
				break;
			case 4:// 退款待处理
			case 5:// 退款处理中
				holderOld.textViewStatus.setTextColor(context.getResources().getColor(
						R.color.gray_black));
				holderOld.textViewStatus.setText(context.getResources().getString(
						R.string.activity_paycost_status_backing));
				holderOld.textViewStatus.setVisibility(View.VISIBLE);
				holderOld.imageViewDone.setVisibility(View.GONE);
				holderOld.buttonPay.setVisibility(View.GONE);
				break;
			case 6:// 已退款
				holderOld.textViewStatus.setTextColor(context.getResources().getColor(
						R.color.gray_black));
				holderOld.textViewStatus.setText(context.getResources().getString(
						R.string.activity_paycost_status_backed));
				holderOld.textViewStatus.setVisibility(View.VISIBLE);
				holderOld.imageViewDone.setVisibility(View.GONE);
				holderOld.buttonPay.setVisibility(View.GONE);
				break;
			}
			break;
		default:
			break;
		}

		holderOld.textViewTitle.setText(item.getHospitalName());// 医院名称
		holderOld.textViewTime.setText(DateUtil.getStringByFormat(item.getSeenDate(), DateUtil.dateFormatYMDHMS));// 就诊时间
		holderOld.textViewDoctor.setText(item.getPatientName());// 医生名称（患者姓名）
		// 名称（缴费项目）
		List<HisRecipeDetailEntity> detaillist = item.getHisRecipeDetailList();
		// The summary is the first item's name, plus a count when there are more items. Three
		// items starting with X give "X 等3项"; one item gives just "X". A null or empty list leaves
		// the text untouched.
		if(detaillist != null && !detaillist.isEmpty()) {
			StringBuilder builder = new StringBuilder(detaillist.get(0).getItemName());
			if (detaillist.size() > 1) {
				builder.append(" ");
				builder.append("等");
				builder.append(detaillist.size());
				builder.append("项");
			}
			holderOld.textViewPerson.setText(builder);
		}

		holderOld.textViewTotal.setText(StrUtil.getBigDecimalStringPrice(item.getTotCost()));// 总费用（实付款）

		// The whole card opens the detail page keyed by the bill id, whatever the bill's status.
		holderOld.layoutRoot.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(context, ClinicPaymentDetailActivity.class);
				intent.putExtra("id", item.getId());
				context.startActivity(intent);
			}
		});

		holderOld.buttonPay.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Dispatches on the text form of the payment method: "0", and any value other than
				// "1" or "2", does nothing.
				switch (item.getPaymentMethod().toString()) {
				case "0":
					break;
				case "1": // 医保
				case "2":

					// Passes the method as an int, OrderManagementActivity as the return class,
					// the unified order id, the recipe order type, the patient id, the bill itself
					// and the hospital id as text; the remaining arguments are null.
					PayOnlineActivity.startActivityUnion(context, item
							.getPaymentMethod().intValue(), OrderManagementActivity.class,
							item.getUnifiedOrderId(),
							OrderType.recipe,item.getPatientId(),null,item,null,null,
							item.getHosId().toString(),null, null);
					break;
				}
			}
		});
	}
	
	@Override
	public int getItemCount() {
		// A null list yields zero rows instead of failing.
		return list == null ? 0 : list.size();
	}

	public static class ViewHolder extends RecyclerView.ViewHolder{
		private CardView layoutRoot;
		private TextView textViewTitle;
		private TextView textViewTime;
		private TextView textViewStatus;
		private TextView textViewDoctor;
		private TextView textViewPerson;
		private TextView textViewTotal;
		private Button buttonPay;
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
			buttonPay = (Button) itemView.findViewById(R.id.buttonPay);
			imageViewDone = (ImageView) itemView.findViewById(R.id.imageViewDone);
		}
	}
}
