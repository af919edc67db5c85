package com.neusoft.gopayyt.message.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.neusoft.gopayyt.init.BaseApplication;
import com.neusoft.gopayyt.R;
import com.neusoft.gopayyt.base.http.HttpHelper;
import com.neusoft.gopayyt.base.utils.DateUtil;
import com.neusoft.gopayyt.core.adapter.BaseListAdapter;
import com.neusoft.gopayyt.function.doctor.data.BitmapCache;
import com.neusoft.gopayyt.message.MessageCategoryDetailActivity;
import com.neusoft.gopayyt.message.data.MessageCategoryEntity;

import java.util.List;

/**
 * List adapter for message categories, showing icon, unread badge, name, last message date and
 * latest text, and opening the category detail on tap.
 */
public class MessageCategoryListAdapter extends
		BaseListAdapter<MessageCategoryEntity> {

	private RequestQueue queue;
	private ImageLoader imageLoader;
	private Context context;

	public MessageCategoryListAdapter(Context context,
			List<MessageCategoryEntity> mList) {
		super(context, mList);
		this.context = context;
		// All adapter instances share one Volley queue; each has its own image loader.
		queue = BaseApplication.getRequestQueue(context);
		imageLoader = new ImageLoader(queue, new BitmapCache());
	}

	@Override
	@SuppressLint("InflateParams")
	public View getView(int position, View view, ViewGroup parent) {
		ViewHolder viewHolder;
		if (view == null) {
			// Views are inflated once and their child lookups cached in a ViewHolder stored as the
			// tag, so recycled rows skip findViewById.
			view = getmInflater().inflate(R.layout.view_msg_category_item, null);
			viewHolder = new ViewHolder();
			viewHolder.imagePic = (ImageView) view.findViewById(R.id.imagePic);
			viewHolder.textViewNo = (TextView) view
					.findViewById(R.id.textViewNo);
			viewHolder.textViewName = (TextView) view
					.findViewById(R.id.textViewName);
			viewHolder.textViewTime = (TextView) view
					.findViewById(R.id.textViewTime);
			viewHolder.textViewDescribe = (TextView) view
					.findViewById(R.id.textViewDescribe);
			view.setTag(viewHolder);

		} else {
			viewHolder = (ViewHolder) view.getTag();
		}

		final MessageCategoryEntity item = getList().get(position);
		// Image URLs are relative to the base HTTP URL; 0 as both resource ids means no
		// placeholder and no error image.
		imageLoader.get(
				HttpHelper.loadBaseHttpUrl(getContext()) + item.getImgUrl(),
				ImageLoader.getImageListener(viewHolder.imagePic, 0, 0));
		
		// The badge is hidden at zero and capped at "99+", so 150 unread shows as "99+".
		viewHolder.textViewNo
				.setVisibility(item.getUnReadNo() > 0 ? View.VISIBLE : View.GONE);
		viewHolder.textViewNo
				.setText(item.getUnReadNo() > 99 ? "99+" : (Integer
						.toString(item.getUnReadNo())));
		viewHolder.textViewName.setText(item.getCategoryName());
		viewHolder.textViewTime
				.setText(DateUtil.formatDateStr2Desc(
						DateUtil.getStringByFormat(item.getLastMsgDate(), DateUtil.dateFormatYMDHMS),
						"MM月dd日"));
		viewHolder.textViewDescribe.setText(item.getNewMessage());
		// The listener is replaced on each bind so that it captures this row's current item.
		view.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(context, MessageCategoryDetailActivity.class);
				// The entity is passed as an extra, so it must be Serializable or Parcelable.
				intent.putExtra("MessageCategoryEntity", item);
				context.startActivity(intent);
				
				((ViewHolder) v.getTag()).textViewNo.setVisibility(View.GONE);
			}
		});

		return view;
	}

	@Override
	public long getItemId(int position) {
		// The position is used as the id, so ids are not stable across list changes.
		return position;
	}

	private class ViewHolder {

		private ImageView imagePic;
		private TextView textViewNo;
		private TextView textViewName;
		private TextView textViewTime;
		private TextView textViewDescribe;
	}
}
