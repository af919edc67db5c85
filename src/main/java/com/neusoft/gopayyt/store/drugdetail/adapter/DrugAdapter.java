/*
 * Turns a list of order item entities into row views showing a drug thumbnail, its name with
 * quantity and, when enabled, its price. getView gets each row from getConvertView, which picks
 * the layout and width from the list's item count, so all rows share one layout and width. Each
 * row keeps its entity as the view's tag.
 */
package com.neusoft.gopayyt.store.drugdetail.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.TextView;

import com.neusoft.gopayyt.R;
import com.neusoft.gopayyt.base.http.HttpHelper;
import com.neusoft.gopayyt.base.utils.DisplayUtil;
import com.neusoft.gopayyt.base.utils.StrUtil;
import com.neusoft.gopayyt.core.adapter.BaseListAdapter;
import com.neusoft.gopayyt.function.order.data.OrderItemEntity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * @description 订单药品数据适配器
 */
public class DrugAdapter extends BaseListAdapter {

	/**
	 * While loading, the default drawable is shown; an empty URI or a failed load shows the error
	 * drawable. Images are cached on disk only, not in memory.
	 */
	private DisplayImageOptions options = new DisplayImageOptions.Builder()
	.showImageOnLoading(R.drawable.drug_image_default)
	.showImageForEmptyUri(R.drawable.drug_image_error)
	.showImageOnFail(R.drawable.drug_image_error)
	.cacheInMemory(false).cacheOnDisk(true)
	.considerExifParams(true).build();
	
	/**
	 * Only the three-argument constructor sets this; otherwise it is false and the price layout
	 * keeps whatever visibility the layout file gives it.
	 */
	private boolean isWithPrice;
	
	public DrugAdapter(Context mContext, List mDataList) {
		super(mContext, mDataList);
	}
	
	public DrugAdapter(Context mContext, List mDataList, boolean isWithPrice) {
		super(mContext, mDataList);
		this.isWithPrice = isWithPrice;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A list of one item gets the single-drug layout at full width, and a larger list gets the
		// multi-drug layout.
		View item = this.getConvertView(this.getCount() <= 1);
		OrderItemEntity drug = (OrderItemEntity) this.getItem(position);
		// 设置控件内容
		ImageView thumbnail = (ImageView) item.findViewById(R.id.drug_image);
		// The stored thumbnail value is turned into a full URL before loading.
		String fulURL = HttpHelper.loadImageHttpUrlString(getContext(), drug.getThumbnail());
		ImageLoader.getInstance().displayImage(fulURL , thumbnail, options);
		TextView tv = (TextView) item.findViewById(R.id.drug_name);
		tv.setText(drug.getFullname() + " X" + drug.getQuantity());
		// 显示价格
		if (isWithPrice) {
			item.findViewById(R.id.price_layout).setVisibility(View.VISIBLE);
			tv = (TextView) item.findViewById(R.id.textViewDrugPrice);
			tv.setText(StrUtil.getBigDecimalStringPrice(drug.getPrice()));
		}
		// 将当前实体放入标签内
		item.setTag(drug);
		return item;
	}

	/**
	 * A new view is inflated on every call, and convertView is not reused. The width is set only
	 * when the context is an Activity.
	 */
	private View getConvertView(boolean fillAll) {
		View item;
		if (fillAll) {
			item = getmInflater().inflate(R.layout.view_favor_list_order_drug_item, null);
			// 设置布局
			if (Activity.class.isInstance(getContext())) {
				LayoutParams layoutParams = item.getLayoutParams();
				// Inflating with a null parent leaves no layout params, so wrap-content params are
				// made before the width is set.
				if (null == layoutParams) {
					layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				}
				layoutParams.width = DisplayUtil.getWindowWidth((Activity) getContext()) / 1;
				item.setLayoutParams(layoutParams);
			}
		} else {
			item = getmInflater().inflate(R.layout.view_favor_list_order_drugs_item, null);
			// 设置布局
			if (Activity.class.isInstance(getContext())) {
				LayoutParams layoutParams = item.getLayoutParams();
				if (null == layoutParams) {
					layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				}
				// With a window 1080 pixels wide, two items get 540 each, and three or more get
				// 360 each.
				if (2 == getCount()) {
					layoutParams.width = DisplayUtil.getWindowWidth((Activity) getContext()) / 2;
				} else {
					layoutParams.width = DisplayUtil.getWindowWidth((Activity) getContext()) / 3;
				}
				item.setLayoutParams(layoutParams);
			}
		}
		return item;
	}
}
