/*
 * Binds a list of pharmacy scan orders to cards and picks the status text and done icon from the
 * medicine status. While the medicine status is 0, the payment status decides instead. Each card
 * also shows the organisation, payment time, person, a short drug summary and the total fee.
 * Tapping a card opens OrderScanActivity with the whole order passed as an extra.
 */
package com.neusoft.gopayyt.home.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.neusoft.gopayyt.R;
import com.neusoft.gopayyt.base.utils.DateUtil;
import com.neusoft.gopayyt.base.utils.StrUtil;
import com.neusoft.gopayyt.orderscan.OrderScanActivity;
import com.neusoft.gopayyt.orderscan.data.MedStoreOrderEntity;
import com.neusoft.gopayyt.orderscan.data.MedStoreOrderItemEntity;

import java.math.BigDecimal;
import java.util.List;

public class HomeOrderScanListAdapter extends RecyclerView.Adapter<HomeOrderScanListAdapter.ViewHolder> {

    private Context context;
    /**
     * Kept as passed in, not copied. A null list shows as empty through getItemCount, and
     * onBindViewHolder indexes it by position.
     */
    private List<MedStoreOrderEntity> list;
    private final LayoutInflater mLayoutInflater;

    public HomeOrderScanListAdapter(Context context, List<MedStoreOrderEntity> list) {
        this.context = context;
        this.list = list;
        mLayoutInflater = LayoutInflater.from(context);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Passing the parent with attachToRoot false lets the card pick up the RecyclerView's
        // layout params while leaving it to the RecyclerView to attach the view.
        View view = mLayoutInflater.from(parent.getContext()).inflate(R.layout.view_home_order_scan_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        final MedStoreOrderEntity item = list.get(position);
        // Medicine status 0 defers to the payment status: 0 and 1 show the pay text, 2 paying, 3
        // paid, 4 and 5 refunding, 6 refunded. Medicine status 1 marks the order complete, and 2
        // marks it cancelled. Each case branch sets both the status text and the done image,
        // because holders are recycled.
        switch (item.getMedStatus()) {
            case 0:
                switch (item.getPaymentStatus()) {
                    case 0:
                    case 1:
                        holder.textViewStatus.setTextColor(context.getResources().getColor(R.color.blue_orginal));
                        holder.textViewStatus.setText(context.getResources().getString(R.string.activity_paycost_status_pay));
                        holder.textViewStatus.setVisibility(View.VISIBLE);

                        holder.imageViewDone.setVisibility(View.GONE);
                        break;
                    case 2:
                        holder.textViewStatus.setTextColor(context.getResources().getColor(R.color.gray_black));
                        holder.textViewStatus.setText(context.getResources().getString(R.string.activity_paycost_status_paying));
                        holder.textViewStatus.setVisibility(View.VISIBLE);

                        holder.imageViewDone.setVisibility(View.GONE);
                        break;
                    case 3:
                        holder.textViewStatus.setTextColor(context.getResources().getColor(R.color.blue_orginal));
                        holder.textViewStatus.setText(context.getResources().getString(R.string.activity_paycost_status_paid));
                        holder.textViewStatus.setVisibility(View.VISIBLE);

                        holder.imageViewDone.setVisibility(View.GONE);
                        break;
                    case 4:
                    case 5:
                        holder.textViewStatus.setTextColor(context.getResources().getColor(R.color.gray_black));
                        holder.textViewStatus.setText(context.getResources().getString(R.string.activity_paycost_status_backing));
                        holder.textViewStatus.setVisibility(View.VISIBLE);

                        holder.imageViewDone.setVisibility(View.GONE);
                        break;
                    case 6:
                        holder.textViewStatus.setTextColor(context.getResources().getColor(R.color.gray_black));
                        holder.textViewStatus.setText(context.getResources().getString(R.string.activity_paycost_status_backed));
                        holder.textViewStatus.setVisibility(View.VISIBLE);

                        holder.imageViewDone.setVisibility(View.GONE);
                        break;
                }
                break;
            case 1:
                holder.textViewStatus.setTextColor(context.getResources().getColor(R.color.blue_orginal));
                holder.textViewStatus.setText(context.getResources().getString(R.string.activity_paycost_status_complete));
                // For a completed order the text is set but hidden, and the done image is the
                // visible marker.
                holder.textViewStatus.setVisibility(View.GONE);

                holder.imageViewDone.setVisibility(View.VISIBLE);
                break;
            case 2:
                holder.textViewStatus.setTextColor(context.getResources().getColor(R.color.gray_black));
                holder.textViewStatus.setText(context.getResources().getString(R.string.activity_paycost_status_cancel));
                holder.textViewStatus.setVisibility(View.VISIBLE);

                holder.imageViewDone.setVisibility(View.GONE);
                break;
        }
        holder.textViewTitle.setText(item.getOrgName());
        // A null payment date clears the time text, so a recycled holder does not keep another
        // order's time.
        if (item.getPaymentDate() != null) {
            holder.textViewTime.setText(DateUtil.getStringByFormat(item.getPaymentDate(), DateUtil
                    .dateFormatYMDHMS));
        } else {
            holder.textViewTime.setText("");
        }
        holder.textViewPerson.setText(item.getPersonName());
        // The drug line shows the first item's name. When there are more items it adds the total
        // count, so three items give "first 等3项", while a single item shows only its name.
        List<MedStoreOrderItemEntity> orderItems = item.getItems();
        if (orderItems != null && !orderItems.isEmpty()) {
            StringBuilder sName = new StringBuilder(orderItems.get(0).getDrugName
                    ());
            if (orderItems.size() > 1) {
                sName.append(" ");
                sName.append("等");
                sName.append(orderItems.size());
                sName.append("项");
            }
            holder.textViewDrug.setText(sName);
        }
        // The total fee is turned into a BigDecimal through its float value before the shared
        // price formatter renders it.
        holder.textViewTotal.setText(StrUtil.getBigDecimalStringPrice(new BigDecimal(item.getTotalFee()
                .floatValue())));

        // The listener captures the final item bound here and passes the whole order to
        // OrderScanActivity under the key "MedStoreOrderEntity".
        holder.layoutRoot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(context, OrderScanActivity.class);
                intent.putExtra("MedStoreOrderEntity", item);
                context.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero items.
        return list == null ? 0 : list.size();
    }

    /**
     * Looks up each child view once per inflated card. The ids must exist in
     * view_home_order_scan_item; otherwise findViewById returns null for that field.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        private CardView layoutRoot;
        private TextView textViewTitle;
        private TextView textViewTime;
        private TextView textViewStatus;
        private TextView textViewPerson;
        private TextView textViewDrug;
        private TextView textViewTotal;
        private ImageView imageViewDone;

        public ViewHolder(View itemView) {
            super(itemView);
            layoutRoot = (CardView) itemView.findViewById(R.id.layoutRoot);
            textViewTitle = (TextView) itemView.findViewById(R.id.textViewTitle);
            textViewTime = (TextView) itemView.findViewById(R.id.textViewTime);
            textViewStatus = (TextView) itemView.findViewById(R.id.textViewStatus);
            textViewPerson = (TextView) itemView.findViewById(R.id.textViewPerson);
            textViewDrug = (TextView) itemView.findViewById(R.id.textViewDrug);
            textViewTotal = (TextView) itemView.findViewById(R.id.textViewTotal);
            imageViewDone = (ImageView) itemView.findViewById(R.id.imageViewDone);
        }
    }
}
