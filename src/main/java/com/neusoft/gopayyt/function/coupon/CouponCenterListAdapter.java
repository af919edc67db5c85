/*
 * Binds coupon entities to list rows for the coupon centre screen, reusing row views through a
 * tag-held holder. One status string, read from the host CouponCenterActivity, picks the colours
 * and images for every row. Each row's own data then supplies the value, name, minimum-spend
 * condition and validity range. The context passed in must be that activity, because getView casts
 * it.
 */
package com.neusoft.gopayyt.function.coupon;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.neusoft.gopayyt.R;
import com.neusoft.gopayyt.base.utils.DateUtil;
import com.neusoft.gopayyt.core.adapter.BaseListAdapter;
import com.neusoft.gopayyt.coupon.CouponCenterActivity;
import com.neusoft.gopayyt.function.coupon.data.CouponCodeEntity;
import com.neusoft.gopayyt.global.Constants;

import java.math.BigDecimal;
import java.util.List;

public class CouponCenterListAdapter extends BaseListAdapter<CouponCodeEntity> {

    private boolean hasHeader;
    /**
     * Kept for resource lookups and for the cast to the host activity in getView.
     */
    private Context context;

    public CouponCenterListAdapter(Context context, List<CouponCodeEntity> list, boolean hasHeader) {
        super(context, list);
        this.context = context;
        this.hasHeader = hasHeader;
    }

    @Override
    @SuppressLint("InflateParams")
    public View getView(int position, View view, ViewGroup parent) {
        ViewHolder viewHolder;
        // The holder is built only for a freshly inflated row and stored as its tag; recycled rows
        // take it back from the tag.
        if (view == null) {
            // Inflated without a parent, so the parent's layout params are not applied to the row
            // root.
            view = this.getmInflater().inflate(R.layout.view_couponcenter_list_item, null);
            viewHolder = new ViewHolder();

            viewHolder.firstBlank = (ImageView) view.findViewById(R.id.firstBlank);
            viewHolder.imageViewCoupon = (ImageView) view.findViewById(R.id.imageViewCoupon);
            viewHolder.imageViewStatus = (ImageView) view.findViewById(R.id.imageViewStatus);
            viewHolder.textViewPriceHint = (TextView) view.findViewById(R.id.textViewPriceHint);
            viewHolder.textViewPrice = (TextView) view.findViewById(R.id.textViewPrice);
            viewHolder.textViewStore = (TextView) view.findViewById(R.id.textViewStore);
            viewHolder.textViewCondition = (TextView) view.findViewById(R.id.textViewCondition);
            viewHolder.textViewDate = (TextView) view.findViewById(R.id.textViewDate);
            viewHolder.imageViewLine1=(ImageView)view.findViewById(R.id.imageViewLine1);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }
        CouponCodeEntity coupon = this.getList().get(position);
        //设置背景色
        String style = ((CouponCenterActivity) context).getCouponStatus();
        // The spacer shows only above the first row. It is set for every row because a recycled
        // view may have shown it before.
        viewHolder.firstBlank.setVisibility(position == 0 ? View.VISIBLE : View.GONE);
        // "1" gets the main colour and blue images; "2" and "3" get disabled colours and gray
        // images. Any other value leaves whatever the recycled row last had.
        if (style.equals("1")) {
            // 可用的优惠券
            viewHolder.textViewPriceHint.setTextColor(context.getResources().getColor(
                    R.color.color_main));
            viewHolder.textViewPrice.setTextColor(context.getResources().getColor(
                    R.color.color_main));
            viewHolder.textViewStore.setTextColor(context.getResources().getColor(
                    R.color.black));
            viewHolder.textViewCondition.setTextColor(context.getResources().getColor(
                    R.color.black));
            viewHolder.imageViewCoupon.setImageResource(R.drawable.pic_coupon_blue);
            viewHolder.imageViewLine1.setBackgroundResource(R.drawable.bkg_coupon_top_blue);
        } else if (style.equals("2") || style.equals("3")) {
            // 不可用的优惠券
            viewHolder.textViewPriceHint.setTextColor(context.getResources().getColor(
                    R.color.main_text_color_disabled));
            viewHolder.textViewPrice.setTextColor(context.getResources().getColor(
                    R.color.main_text_color_disabled));
            viewHolder.textViewStore.setTextColor(context.getResources().getColor(
                    R.color.main_text_color_disabled));
            viewHolder.textViewCondition.setTextColor(context.getResources().getColor(
                    R.color.main_text_color_disabled));
            viewHolder.imageViewCoupon
                    .setImageResource(R.drawable.pic_coupon_gray);
            viewHolder.imageViewLine1.setBackgroundResource(R.drawable.bkg_coupon_top_gray);
        }
        // The status badge is hidden on every row of this list.
        viewHolder.imageViewStatus.setVisibility(View.GONE);

        viewHolder.textViewPrice.setText(String.valueOf(coupon.getParValue()));
        viewHolder.textViewStore.setText(coupon.getCouponName());

        BigDecimal mumAmount = coupon.getMinimumAmount();
        // compareTo ignores scale, so 0 and 0.00 both count as no minimum. A minimum of 50 fills
        // the condition template with 50; zero or null shows the no-condition text.
        if (mumAmount != null && mumAmount.compareTo(BigDecimal.ZERO) != 0) {
            //有最低使用限额
            viewHolder.textViewCondition.setText(String.format(context.getResources().getString(R.string.activity_coupon_center_list_cond), mumAmount));
        } else {
            //无最低使用限额
            viewHolder.textViewCondition.setText(context.getResources().getString(R.string.activity_coupon_center_list_nocond));
        }
        // Start and end dates are both formatted as year-month-day and joined into one range.
        String dateStr = DateUtil.getStringByFormat(coupon
                .getBeginDate(), Constants.dateFormatYMD);
        dateStr += " 至 ";
        dateStr += DateUtil.getStringByFormat(coupon.getEndDate(),
                Constants.dateFormatYMD);
        viewHolder.textViewDate.setText(dateStr);
        return view;
    }

    @Override
    public long getItemId(int position) {
        // The row id is just its position in the list.
        return position;
    }

    /**
     * Caches the row's child views so findViewById runs once per inflated row.
     */
    private class ViewHolder {
        private ImageView firstBlank;
        private ImageView imageViewCoupon;
        private ImageView imageViewStatus;
        private TextView textViewPriceHint;
        private TextView textViewPrice;
        private TextView textViewStore;
        private TextView textViewCondition;
        private TextView textViewDate;
        private ImageView imageViewLine1;
    }
}
