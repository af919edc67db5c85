/*
 * Renders the coupon rows of CouponSelectActivity's list and lets the user tick coupons, with at
 * most one ticked coupon per merchant. Each row binds one CouponCodeEntity, and the row's look
 * depends on the coupon type the hosting activity reports. When that type is 0, a row tap flips
 * the entity's selected flag, and exeCouponLogic then clears the other coupons of the same
 * merchant. notifyDataSetChanged redraws every row from those flags. The selection lives in the
 * entities themselves, so callers read it back through getCouponList.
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
import com.neusoft.gopayyt.coupon.CouponSelectActivity;
import com.neusoft.gopayyt.function.coupon.data.CouponCodeEntity;
import com.neusoft.gopayyt.global.Constants;

import java.math.BigDecimal;
import java.util.List;

public class CouponSelectListAdapter extends BaseListAdapter<CouponCodeEntity> {

    private Context context;
    private boolean hasHeader;

    public CouponSelectListAdapter(Context context, List<CouponCodeEntity> list, boolean hasHeader) {
        super(context, list);
        this.context = context;
        this.hasHeader = hasHeader;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        // Child views are looked up only when a row is first inflated and are cached in the tag;
        // recycled rows reuse that holder.
        ViewHolder holder = null;
        if (convertView == null) {
            convertView = getmInflater().inflate(R.layout.view_couponselect_list_item, null);
            holder = new ViewHolder();
            holder.firstBlank = (ImageView) convertView.findViewById(R.id.firstBlank);
            holder.imageViewCheckbox = (ImageView) convertView.findViewById(R.id.imageViewCheckbox);
            holder.textViewTitleHint = (TextView) convertView.findViewById(R.id.textViewTitleHint);
            holder.textViewTitle = (TextView) convertView.findViewById(R.id.textViewTitle);
            holder.textViewStore = (TextView) convertView.findViewById(R.id.textViewStore);
            holder.textViewDate = (TextView) convertView.findViewById(R.id.textViewDate);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final CouponCodeEntity item = this.getList().get(position);
        // The context must be a CouponSelectActivity, or this cast throws; the type is read again
        // on every bind.
        final int type = ((CouponSelectActivity) context).getCouponType();

        // Only the first row shows this spacer; it is hidden on every other row so recycled views
        // do not keep it.
        holder.firstBlank.setVisibility(position == 0 ? View.VISIBLE : View.GONE);

        // The checkbox image always mirrors the entity's flag, even when the checkbox is hidden
        // for non-zero types.
        if (item.isSelected()) {
            holder.imageViewCheckbox.setImageResource(R.drawable.checkbox_yellow_round_h);
        } else {
            holder.imageViewCheckbox.setImageResource(R.drawable.checkbox_round_n);
        }
        // Type 0 is the selectable mode, with a visible checkbox and main colours; any other type
        // hides the checkbox and greys the title.
        if (type == 0) {
            holder.imageViewCheckbox.setVisibility(View.VISIBLE);
            holder.textViewTitleHint.setBackgroundColor(context.getResources().getColor(R.color.color_main));
            holder.textViewTitle.setTextColor(context.getResources().getColor(R.color.black));
        } else {
            holder.imageViewCheckbox.setVisibility(View.INVISIBLE);
            holder.textViewTitleHint.setBackgroundColor(context.getResources().getColor(R.color.main_text_color));
            holder.textViewTitle.setTextColor(context.getResources().getColor(R.color.main_text_color));
        }

        // 显示优惠券信息
        BigDecimal amount = item.getMinimumAmount();
        // compareTo is used rather than equals so that a scaled zero such as 0.00 also counts as
        // no minimum; BigDecimal equals would treat 0.00 and 0 as different.
        if (amount == null || amount.compareTo(BigDecimal.ZERO) == 0) {
            holder.textViewTitle.setText(String.format(context.getResources().getString(
                    R.string.activity_coupon_select_list_nocond), item.getParValue()));
        } else {
            // The conditional format receives the minimum amount first and the par value second.
            holder.textViewTitle.setText(String.format(context.getResources().getString(
                    R.string.activity_coupon_select_list_cond), amount, item.getParValue()));
        }
        holder.textViewStore.setText(item.getMerchantName());
        // The end date is shown in the app-wide year-month-day format.
        String endDate = DateUtil.getStringByFormat(item.getEndDate(), Constants.dateFormatYMD);
        holder.textViewDate.setText(endDate);

        // The listener is replaced on each bind so that it captures this row's current item and
        // type rather than those of the row the view last showed.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (type == 0) {
                    // 切换选中状态，并取消同一商户的其他优惠券
                    item.setSelected(!item.isSelected());
                    // This must run after the toggle, because exeCouponLogic only clears other
                    // coupons when the item is now selected.
                    exeCouponLogic(item);
                    // The whole list is redrawn because rows other than the tapped one may have
                    // been cleared.
                    notifyDataSetChanged();
                }
            }
        });

        return convertView;

    }

    /**
     * 优惠券使用逻辑处理
     */
    private void exeCouponLogic(CouponCodeEntity item) {
        // Deselecting touches nothing else; only a newly selected coupon clears its merchant's
        // other coupons.
        if (item.isSelected()) {
            List<CouponCodeEntity> list = this.getList();
            for (CouponCodeEntity obj : list) {
                // For example, with A(merchant 1, code c1), B(merchant 1, code c2) and C(merchant
                // 2, code c3), selecting A clears B, leaves C alone and keeps A, whose code
                // matches its own.
                if (item.getMerchantid().compareTo(obj.getMerchantid()) == 0
                        && !item.getCode().equals(obj.getCode())) {
                    obj.setSelected(false);
                }
            }
            // The flags were changed on the entities in place, and the same list is handed back to
            // the base adapter.
            this.setList(list);
        }
    }

    /**
     * Callers read the selected flags from these entities after the user has finished choosing.
     */
    public List<CouponCodeEntity> getCouponList() {
        return this.getList();
    }

    @Override
    public long getItemId(int position) {
        // The id is simply the row index, so it is not stable across list changes.
        return position;
    }

    private class ViewHolder {
        private ImageView firstBlank;
        private ImageView imageViewCheckbox;
        private TextView textViewTitleHint;
        private TextView textViewTitle;
        private TextView textViewStore;
        private TextView textViewDate;
    }

}
