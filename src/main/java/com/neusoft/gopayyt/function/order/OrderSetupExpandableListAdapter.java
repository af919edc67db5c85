/*
 * Adapts a list of per-store cart entries to an ExpandableListView. Each store is one group row
 * showing its name and an expand arrow, and each group has exactly one child row showing that
 * store's price breakdown. getGroup and getChild return the same list element, so both rows of a
 * store are drawn from one CartStoreItemDate. Row views are recycled through holder objects kept
 * as view tags, so inflation and findViewById run only when convertView is null. The adapter keeps
 * the caller's list reference, so the caller's later changes to that list are what the next redraw
 * shows.
 */
package com.neusoft.gopayyt.function.order;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.neusoft.gopayyt.R;
import com.neusoft.gopayyt.base.utils.StrUtil;
import com.neusoft.gopayyt.function.drugcart.data.CartStoreItemDate;

import java.math.BigDecimal;
import java.util.List;

public class OrderSetupExpandableListAdapter extends BaseExpandableListAdapter {
	private LayoutInflater inflater;
	/**
	 * Group position indexes this list directly, so it must hold one element per store row and
	 * must not be null when any count or bind method runs.
	 */
	private List<CartStoreItemDate> treeList; // 数据源
	/** 上下文 */
	private Context context;

	public OrderSetupExpandableListAdapter(Context context,
			List<CartStoreItemDate> treeList) {
		inflater = LayoutInflater.from(context);
		this.treeList = treeList;
		this.context = context;
	}

	/** 重写ExpandableListAdapter中的各个方法 */
	@Override
	public int getGroupCount() {
		return treeList.size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return treeList.get(groupPosition);
	}

	@Override
	public boolean hasStableIds() {
		// Ids reported here are the raw positions returned by getGroupId and getChildId.
		return true;
	}

	@Override
	@SuppressLint("InflateParams")
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		// 获得某个父项的View
		GroupHolder groupHolder = null;
		// A fresh row is inflated and its child views are looked up once; a recycled row gets its
		// cached holder back from the tag instead.
		if (convertView == null) {
			groupHolder = new GroupHolder();
			convertView = inflater.inflate(R.layout.view_ordersetup_group_item,
					null);
			groupHolder.textViewGroupName = (TextView) convertView
					.findViewById(R.id.textViewGroupName);
			groupHolder.textViewGroupContent = (TextView) convertView
					.findViewById(R.id.textViewGroupContent);
			groupHolder.imageViewArrowGroup = (ImageView) convertView
					.findViewById(R.id.imageViewArrowGroup);
			groupHolder.layoutDivider = (RelativeLayout) convertView
					.findViewById(R.id.layoutDivider);
			convertView.setTag(groupHolder);
		} else {
			groupHolder = (GroupHolder) convertView.getTag();
		}
		// 设置textView的值
		String mName = treeList.get(groupPosition).getStorename();
		groupHolder.textViewGroupName.setText(mName);
		// The content line is cleared and hidden on every bind, so only the store name and arrow
		// show in the group row.
		groupHolder.textViewGroupContent.setText("");
		groupHolder.textViewGroupContent.setVisibility(View.GONE);
		// 设置展开箭头图标
		if (isExpanded) {
			groupHolder.imageViewArrowGroup
					.setImageResource(R.drawable.arrow_item_dn);
		} else {
			groupHolder.imageViewArrowGroup
					.setImageResource(R.drawable.arrow_item_r);
		}
		// The divider is hidden only for the first group, so there is no separator above the top
		// row.
		if (groupPosition == 0) {
			groupHolder.layoutDivider.setVisibility(View.GONE);
		} else {
			groupHolder.layoutDivider.setVisibility(View.VISIBLE);
		}
		return convertView;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// Every store has exactly one child, which is the summary row built in getChildView.
		return 1;
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return treeList.get(groupPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// With one child per group, this is always 0.
		return childPosition;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		// Child rows are display-only and cannot be selected.
		return false;
	}

	@Override
	@SuppressLint({ "InflateParams", "ResourceAsColor" })
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		// 获得父项下的某个子项的View
		ChildHolder childHolder = null;
		if (convertView == null) {
			childHolder = new ChildHolder();
			convertView = inflater.inflate(R.layout.view_ordersetup_child_item,
					null);
			childHolder.textViewPriceCardCash = (TextView) convertView
					.findViewById(R.id.textViewPriceCardCash);
			childHolder.textViewPriceDiscount = (TextView) convertView
					.findViewById(R.id.textViewPriceDiscount);
			childHolder.textViewPriceCoupon = (TextView) convertView
					.findViewById(R.id.textViewPriceCoupon);
			childHolder.textViewPriceDeliver = (TextView) convertView
					.findViewById(R.id.textViewPriceDeliver);
			childHolder.textViewPriceStoreTotal = (TextView) convertView
					.findViewById(R.id.textViewPriceStoreTotal);
			convertView.setTag(childHolder);
		} else {
			childHolder = (ChildHolder) convertView.getTag();
		}

		CartStoreItemDate storeItemDate = treeList.get(groupPosition);

		// 设置门店信息
		BigDecimal payment = storeItemDate.getPayment();
		// The card/cash text is set only when payment is non-null.
		if (payment != null) {
			childHolder.textViewPriceCardCash.setText(StrUtil
					.getBigDecimalStringPrice(payment));
		}
		// Discount and coupon amounts are shown with a leading "- " because they are deductions.
		childHolder.textViewPriceDiscount.setText("- "
				+ StrUtil.getBigDecimalStringPrice(storeItemDate
						.getPromotionDiscount()));
		childHolder.textViewPriceCoupon.setText("- "
				+ StrUtil.getBigDecimalStringPrice(new BigDecimal(
						storeItemDate.getCouponValue())));
		childHolder.textViewPriceDeliver.setText(StrUtil
				.getBigDecimalStringPrice(new BigDecimal(storeItemDate.getYf())));
		// The store total is the subtotal minus the coupon value only; promotion discount and
		// freight are not applied here. For example, a subtotal of 50.00 with a coupon value of 5
		// shows 45.00.
		BigDecimal subTotal = storeItemDate.getSubtotal();
		if (subTotal != null) {
			BigDecimal bigDecimal = subTotal.subtract(new BigDecimal(
					storeItemDate.getCouponValue()));
			childHolder.textViewPriceStoreTotal.setText(StrUtil
					.getBigDecimalStringPrice(bigDecimal));
		}
		return convertView;
	}

	/** 构造SpannableStringBuilder */
	private SpannableStringBuilder buildSpannableString(String str, int start,
			int end, int color) {
		SpannableStringBuilder builder = new SpannableStringBuilder(str);
		ForegroundColorSpan colorSpan = new ForegroundColorSpan(color);
		builder.setSpan(colorSpan, start, end,
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		return builder;
	}

	/**
	 * Caches the group row's views so rebinding a recycled row skips findViewById.
	 */
	private class GroupHolder {
		TextView textViewGroupName;
		TextView textViewGroupContent;
		ImageView imageViewArrowGroup;
		RelativeLayout layoutDivider;
	}

	/**
	 * Caches the five price fields of the summary row for reuse across binds.
	 */
	private class ChildHolder {
		TextView textViewPriceCardCash;
		TextView textViewPriceDiscount;
		TextView textViewPriceCoupon;
		TextView textViewPriceDeliver;
		TextView textViewPriceStoreTotal;
	}

}
