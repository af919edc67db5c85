/*
 * Binds CouponEntity items to rows of the coupon list, reusing row views through a tag-held
 * holder. Each row shows name, face value, validity range and minimum-spend condition. A switch on
 * the coupon's own status code then picks the colour scheme and badge. Each entity is also
 * attached to its row's coupon layout, so other code can reach the coupon from that view.
 */
package com.neusoft.gopayyt.function.coupon;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.neusoft.gopayyt.R;
import com.neusoft.gopayyt.base.utils.DateUtil;
import com.neusoft.gopayyt.core.adapter.BaseListAdapter;
import com.neusoft.gopayyt.function.coupon.data.CouponEntity;
import com.neusoft.gopayyt.global.Constants;

import java.math.BigDecimal;
import java.util.List;

public class CouponGetListAdapter extends BaseListAdapter<CouponEntity> {

    public CouponGetListAdapter(Context context, List<CouponEntity> list) {
        super(context, list);
        // Stored for resource lookups in getView.
        mContext = context;
    }

    private Context mContext;

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        ViewHolder viewHolder;
        // Views are looked up once per inflated row and cached in the holder tag; recycled rows
        // reuse it.
        if (view == null) {
            // Inflated without a parent, so the row root gets no layout params from the list.
            view = this.getmInflater().inflate(
                    R.layout.view_coupon_getcoupon_item, null);
            viewHolder = new ViewHolder();

            viewHolder.imageViewStatus = (ImageView) view.findViewById(R.id.imageViewStatus);
            viewHolder.imageViewAlpha = (ImageView) view.findViewById(R.id.imageViewAlpha);
            viewHolder.imageViewTop = (ImageView) view.findViewById(R.id.imageViewTop);
            viewHolder.textViewRMB = (TextView) view.findViewById(R.id.textViewRMB);
            viewHolder.textViewPrice = (TextView) view.findViewById(R.id.textViewPrice);
            viewHolder.textViewMerchantName = (TextView) view.findViewById(R.id.textViewMerchantName);
            viewHolder.textViewCondition = (TextView) view.findViewById(R.id.textViewCondition);
            viewHolder.textViewExpirationDate = (TextView) view.findViewById(R.id.textViewExpirationDate);
            viewHolder.layoutCoupon = (RelativeLayout) view.findViewById(R.id.layoutCoupon);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }

        CouponEntity entity = (CouponEntity) this.getList().get(position);

        viewHolder.textViewMerchantName.setText(entity.getName());
        // The face value must not be null, since toString is called on it directly.
        viewHolder.textViewPrice.setText(entity.getParValue().toString());


        String sTime = DateUtil.getStringByFormat(entity.getBeginDate(),Constants.dateFormatYMD);
        String eTime = DateUtil.getStringByFormat(entity.getEndDate(),Constants.dateFormatYMD);
        // Both dates use the year-month-day format, joined into one validity range.
        viewHolder.textViewExpirationDate.setText(sTime + " 至 " + eTime);


        BigDecimal mumAmount = entity.getMinimumAmount();
        // compareTo ignores scale, so 0.00 counts as no minimum. A minimum of 30 fills the
        // condition template with 30; zero or null shows the no-condition text.
        if (mumAmount != null && mumAmount.compareTo(BigDecimal.ZERO) != 0) {
            //有最低使用限额
            viewHolder.textViewCondition.setText(String.format(mContext.getResources().getString(R.string.activity_coupon_center_list_cond), mumAmount));
        } else {
            //无最低使用限额
            viewHolder.textViewCondition.setText(mContext.getResources().getString(R.string.activity_coupon_center_list_nocond));
        }

        //根据优惠券状态设置图片和颜色
        switch (entity.getStatus()) {
            // Status 1 shows blue with no badge, black name and condition text.
            case 1:
                viewHolder.imageViewStatus.setVisibility(View.GONE);
                viewHolder.imageViewAlpha.setImageResource(R.drawable.pic_coupon_blue);
                viewHolder.imageViewTop.setBackgroundResource(R.drawable.bkg_coupon_top_blue);
                viewHolder.textViewRMB.setTextColor(mContext.getResources().getColor(R.color.coupon_blue));
                viewHolder.textViewPrice.setTextColor(mContext.getResources().getColor(R.color.coupon_blue));
                viewHolder.textViewMerchantName.setTextColor(mContext.getResources().getColor(R.color.black));
                viewHolder.textViewCondition.setTextColor(mContext.getResources().getColor(R.color.black));
                break;
            // Status 2 shows the green badge and green price colours.
            case 2:
                viewHolder.imageViewStatus.setVisibility(View.VISIBLE);
                viewHolder.imageViewStatus.setImageResource(R.drawable.pic_coupon_status_green);
                viewHolder.imageViewAlpha.setImageResource(R.drawable.pic_coupon_green);
                viewHolder.imageViewTop.setBackgroundResource(R.drawable.bkg_coupon_top_green);
                viewHolder.textViewRMB.setTextColor(mContext.getResources().getColor(R.color.coupon_green));
                viewHolder.textViewPrice.setTextColor(mContext.getResources().getColor(R.color.coupon_green));
                viewHolder.textViewMerchantName.setTextColor(mContext.getResources().getColor(R.color.black));
                viewHolder.textViewCondition.setTextColor(mContext.getResources().getColor(R.color.black));
                break;
            // Status 4 shows the gray badge and grays every text.
            case 4:
                viewHolder.imageViewStatus.setVisibility(View.VISIBLE);
                viewHolder.imageViewStatus.setImageResource(R.drawable.pic_coupon_status_gray);
                viewHolder.imageViewAlpha.setImageResource(R.drawable.pic_coupon_gray);
                viewHolder.imageViewTop.setBackgroundResource(R.drawable.bkg_coupon_top_gray);
                viewHolder.textViewRMB.setTextColor(mContext.getResources().getColor(R.color.coupon_gray));
                viewHolder.textViewPrice.setTextColor(mContext.getResources().getColor(R.color.coupon_gray));
                viewHolder.textViewMerchantName.setTextColor(mContext.getResources().getColor(R.color.coupon_gray));
                viewHolder.textViewCondition.setTextColor(mContext.getResources().getColor(R.color.coupon_gray));
                break;
            // Other codes change nothing, so a recycled row keeps the badge and colours it showed
            // last.
            default:
                break;
        }


        // Attaches the coupon to its layout so a handler on that view can read the entity back
        // from the tag.
        viewHolder.layoutCoupon.setTag(entity);
        return view;
    }

    public void setBind(int id) {

    }

    /**
     * Holds the row's child views so lookups are not repeated when rows are recycled.
     */
    public class ViewHolder {
        private ImageView imageViewStatus;
        private ImageView imageViewTop;
        private ImageView imageViewAlpha;
        private TextView textViewRMB;
        private TextView textViewPrice;
        private TextView textViewMerchantName;
        private TextView textViewCondition;
        private TextView textViewExpirationDate;
        private RelativeLayout layoutCoupon;
    }
}
