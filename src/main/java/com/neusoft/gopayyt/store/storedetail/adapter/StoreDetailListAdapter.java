/*
 * Adapter that turns a list of StoreEntity records into store rows with name, insurance and
 * chronic icons, address, distance, a tappable phone, delivery time and service text. getView
 * recycles rows through a tag-held ViewHolder and shrinks the name width to fit the screen and the
 * visible icons. Tapping the phone opens the dialer, and tapping the row opens
 * StoreMainPageActivity with the store id. The context must be an Activity because the width is
 * read from its window.
 */
package com.neusoft.gopayyt.store.storedetail.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.net.Uri;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.neusoft.gopayyt.R;
import com.neusoft.gopayyt.base.utils.StrUtil;
import com.neusoft.gopayyt.core.adapter.BaseListAdapter;
import com.neusoft.gopayyt.function.storelist.data.StoreEntity;
import com.neusoft.gopayyt.store.storedetail.StoreMainPageActivity;

import java.util.List;

@SuppressLint("InflateParams")
public class StoreDetailListAdapter extends BaseListAdapter<StoreEntity> {
	private boolean hasHeader;
	
	private Context context;
	
	public StoreDetailListAdapter(Context context, List<StoreEntity> list, boolean hasHeader) {
		super(context, list);
		this.context = context;
		this.hasHeader = hasHeader;
	}

	@Override
	public long getItemId(int arg0) {
		return arg0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = getmInflater().inflate(R.layout.view_store_detaillist_item, null);
			holder = new ViewHolder();
			holder.textViewName = (TextView)convertView.findViewById(R.id.textViewName);
			holder.imageViewInsurance = (ImageView) convertView.findViewById(R.id.ico_yb);
			holder.imageViewChronic = (ImageView) convertView.findViewById(R.id.ico_mb);
			holder.textViewAddress = (TextView)convertView.findViewById(R.id.textViewAddress);
			holder.textViewDistance = (TextView)convertView.findViewById(R.id.textViewDistance);
			holder.textViewPhone = (TextView)convertView.findViewById(R.id.textViewPhone);
			holder.textViewShiptime = (TextView)convertView.findViewById(R.id.textViewShiptime);
			holder.textViewService = (TextView)convertView.findViewById(R.id.textViewService);
			convertView.setTag(holder);
		} else {
			 holder = (ViewHolder) convertView.getTag();
		}
		final StoreEntity item = getList().get(position);
		//调整名称的大小
		int maxNameWidth = caculateScreenWidth() - 8 - (int)(context.getResources().getDimension(R.dimen.store_detaillist_padding_h) * 4);

		holder.textViewName.setText(item.getShortname());

		// The insurance icon appears when either isIsprovsi or isIscitysi is true. The GONE
		// branches matter because a recycled row keeps the previous store's visibility.
		if (item.isIsprovsi() || item.isIscitysi()) {
			holder.imageViewInsurance.setVisibility(View.VISIBLE);
			maxNameWidth -= (int)context.getResources().getDimension(R.dimen.storedrugsell_icon_width);

		}else{
			holder.imageViewInsurance.setVisibility(View.GONE);
		}
		if (item.isIschronic()) {
			holder.imageViewChronic.setVisibility(View.VISIBLE);
			maxNameWidth -= (int)context.getResources().getDimension(R.dimen.storedrugsell_icon_width);
		}else{
			holder.imageViewChronic.setVisibility(View.GONE);
		}
		// The budget is the visible frame's right edge, minus 8, minus four horizontal paddings,
		// minus one icon width per shown icon. For example, with a 1080 px frame, 30 px padding
		// and both 40 px icons shown: 1080 - 8 - 120 - 80 = 872 px.
		holder.textViewName.setMaxWidth(maxNameWidth);

		holder.textViewAddress.setText(item.getAddress());
		holder.textViewDistance.setText(item.getDistance());
		// A null distance falls back to the distance_unknow string.
		if(item.getDistance() != null){
			holder.textViewDistance.setText(item.getDistance());
		}else{
			holder.textViewDistance.setText(context.getResources().getString(R.string.distance_unknow));
		}
		final String phoneNumber = item.getTel();
		holder.textViewPhone.setText(phoneNumber);
		// ACTION_DIAL only opens the dialer with the number filled in. The listener is set again
		// on every bind, so a recycled row dials its current store.
		holder.textViewPhone.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phoneNumber));
				context.startActivity(intent);
			}
		});
		// The span from 1 to length + 1 colors just the inserted time after the leading 约. A
		// deliverytime of 30分钟 gives 约30分钟送达, with characters 1 to 5 in main_text_color_red.
		if (StrUtil.isNotEmpty(item.getDeliverytime())) {
			holder.textViewShiptime.setVisibility(View.VISIBLE);
			SpannableStringBuilder spannable = buildSpannableString(String.format("约%1$s送达", item.getDeliverytime()), 1, item.getDeliverytime().length() + 1, context.getResources().getColor(R.color.main_text_color_red));
			holder.textViewShiptime.setText(spannable);
		} else {
			holder.textViewShiptime.setVisibility(View.GONE);
		}
		holder.textViewService.setText("【"+ item.getDeliverytype() + "】" + item.getDeliveryarea());
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(getContext(), StoreMainPageActivity.class);
				// The store id must be non-null; it is passed as a string extra named storeid.
				intent.putExtra("storeid", item.getId().toString());
				getContext().startActivity(intent);
			}
		});
		return convertView;
	}
	
	/**
	 * Returns the right edge, in pixels, of the window's visible display frame, used here as the
	 * screen width. The cast throws if the context is not an Activity.
	 */
	private int caculateScreenWidth(){
		Rect rect = new Rect();  
		((Activity)context).getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);  
		return rect.right;
	}
	
	/**
	 * Colors characters start to end - 1 of content. SPAN_EXCLUSIVE_EXCLUSIVE leaves text later
	 * inserted at either edge uncolored.
	 */
	private SpannableStringBuilder buildSpannableString(String content, int start, int end, int color) {
		SpannableStringBuilder spannable = new SpannableStringBuilder(content);
		spannable.setSpan(new ForegroundColorSpan(color), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		return spannable;
	}
	
	private class  ViewHolder {
		private TextView  textViewName;
		private ImageView imageViewInsurance;
		private ImageView imageViewChronic;
		private TextView  textViewAddress;
		private TextView  textViewDistance;
		private TextView  textViewPhone;
		private TextView  textViewShiptime;
		private TextView  textViewService;
	}
}
