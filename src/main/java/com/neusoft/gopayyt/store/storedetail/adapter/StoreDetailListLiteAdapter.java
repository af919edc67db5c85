/*
 * Lighter store row adapter: each StoreEntity becomes a row with name, insurance and chronic
 * icons, address, distance and service text, but no phone or delivery time. Rows are recycled
 * through a tag-held ViewHolder. The name's maximum width is cut to the screen and the visible
 * icons, and tapping a row opens StoreMainPageActivity with the store id. The context must be an
 * Activity, since the width is read from its window.
 */
package com.neusoft.gopayyt.store.storedetail.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.neusoft.gopayyt.R;
import com.neusoft.gopayyt.core.adapter.BaseListAdapter;
import com.neusoft.gopayyt.function.storelist.data.StoreEntity;
import com.neusoft.gopayyt.store.storedetail.StoreMainPageActivity;

import java.util.List;

@SuppressLint("InflateParams")
public class StoreDetailListLiteAdapter extends BaseListAdapter<StoreEntity> {
	private Context context;

	public StoreDetailListLiteAdapter(Context context, List<StoreEntity> list) {
		super(context, list);
		this.context = context;
	}

	/**
	 * The position doubles as the row id, so ids are not stable when the data changes.
	 */
	@Override
	public long getItemId(int arg0) {
		return arg0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = getmInflater().inflate(R.layout.view_store_detaillist_lite_item, null);
			holder = new ViewHolder();
			holder.textViewName = (TextView) convertView
					.findViewById(R.id.textViewName);
			holder.imageViewInsurance = (ImageView) convertView
					.findViewById(R.id.ico_yb);
			holder.imageViewChronic = (ImageView) convertView
					.findViewById(R.id.ico_mb);
			holder.textViewAddress = (TextView) convertView
					.findViewById(R.id.textViewAddress);
			holder.textViewDistance = (TextView) convertView
					.findViewById(R.id.textViewDistance);
			holder.textViewService = (TextView) convertView
					.findViewById(R.id.textViewService);
			convertView.setTag(holder);
		} else {
			 holder = (ViewHolder) convertView.getTag();
		}
		final StoreEntity item = getList().get(position);
		//调整名称的大小
		int maxNameWidth = caculateScreenWidth() - 8 - (int)(context.getResources().getDimension(R.dimen.store_detaillist_padding_h) * 4);

		holder.textViewName.setText(item.getShortname());

		// Either isIsprovsi or isIscitysi shows the insurance icon. The GONE branches reset
		// recycled rows that showed an icon for an earlier store.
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
		// For example, with a 1080 px visible frame, 30 px padding and only one 40 px icon shown,
		// the limit is 1080 - 8 - 120 - 40 = 912 px.
		holder.textViewName.setMaxWidth(maxNameWidth);

		holder.textViewAddress.setText(item.getAddress());
		// A null distance shows the distance_unknow string instead.
		if(item.getDistance() != null){
			holder.textViewDistance.setText(item.getDistance());
		}else{
			holder.textViewDistance.setText(context.getResources().getString(R.string.distance_unknow));
		}
		holder.textViewService.setText("【"+ item.getDeliverytype() + "】" + item.getDeliveryarea());
		// The listener is set again on each bind, so a recycled row opens the store now at this
		// position.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(getContext(), StoreMainPageActivity.class);
				intent.putExtra("storeid", item.getId().toString());
				getContext().startActivity(intent);
			}
		});
		return convertView;
	}
	
	/**
	 * The right edge of the window's visible display frame stands in for the screen width. The
	 * cast fails if the context is not an Activity.
	 */
	private int caculateScreenWidth(){
		Rect rect = new Rect();  
		((Activity)context).getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);  
		return rect.right;
	}
	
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
		private TextView  textViewService;
	}
}
