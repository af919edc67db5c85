/*
 * Binds news entries to RecyclerView rows (image, title, summary, read count and date) and, on a
 * row tap, reports the read to the server before opening the entry's link in WebViewActivity.
 * onBindViewHolder fills the holder and attaches a tap listener, which calls getSiNews. The server
 * callback raises the entry's local read count, refreshes the adapter and starts the web page.
 * Images load through an ImageLoader built once per adapter. The holder looks up its six views
 * once, when it is created, so binding only sets values.
 */
package com.neusoft.gopayyt.home.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.fasterxml.jackson.core.type.TypeReference;
import com.neusoft.gopayyt.R;
import com.neusoft.gopayyt.base.http.HttpHelper;
import com.neusoft.gopayyt.base.net.NCallback;
import com.neusoft.gopayyt.base.net.NRestAdapter;
import com.neusoft.gopayyt.base.utils.DateUtil;
import com.neusoft.gopayyt.base.utils.LogUtil;
import com.neusoft.gopayyt.base.utils.StrUtil;
import com.neusoft.gopayyt.function.doctor.data.BitmapCache;
import com.neusoft.gopayyt.home.SiNewsActivity;
import com.neusoft.gopayyt.home.data.ComEbDynamicEntity;
import com.neusoft.gopayyt.init.BaseApplication;
import com.neusoft.gopayyt.navview.WebViewActivity;

import java.util.List;

import retrofit.client.Header;

public class HomeNewsMainAdapter extends RecyclerView.Adapter<HomeNewsMainAdapter.ViewHolder> {

	/**
	 * Backing entries, read by position; the reference is stored rather than copied, so the
	 * caller's later changes show after a notify.
	 */
	private List<ComEbDynamicEntity> list;
	private Context context;
	private final LayoutInflater mLayoutInflater;
	private RequestQueue queue;
	private ImageLoader imageLoader;

	public HomeNewsMainAdapter(Context context, List<ComEbDynamicEntity> list) {
		this.context = context;
		this.list = list;
		this.mLayoutInflater = LayoutInflater.from(context);
		// The application's one Volley queue; the bitmap cache is the adapter's own.
		queue = BaseApplication.getRequestQueue(context);
		imageLoader = new ImageLoader(queue, new BitmapCache());
	}

	@Override
	public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View v = mLayoutInflater.from(parent.getContext()).inflate(
				R.layout.view_home_news_main_list_item, parent, false);
		ViewHolder viewHolder = new ViewHolder(v);
		
		return viewHolder;
	}

	@Override
	public void onBindViewHolder(ViewHolder holder, final int position) {
		final ComEbDynamicEntity data = list.get(position);
		holder.layoutMain.setOnClickListener(new View.OnClickListener() {
			// Minimum gap in milliseconds between two handled taps. A new listener, with its own
			// lastClickTime, is made on every bind, so the gap only covers taps within one binding
			// of a row.
			public static final int DELAY = 10000;

			private long lastClickTime = 0;

			@Override
			public void onClick(View v) {

				// ignore repeated clicks within the delay
				long time = System.currentTimeMillis();
				// lastClickTime starts at 0, so the first tap always passes. After a tap at time
				// T, a tap at T+5000 is ignored and one at T+10001 is handled.
				if (time - lastClickTime > DELAY) {
					lastClickTime = time;

					// Entries without a link do nothing on tap, but the tap still starts a new
					// delay window, since lastClickTime is set before this check.
					if (data != null && StrUtil.isNotEmpty(data.getLinkUrl())) {
						getSiNews(data.getId(), data);
					}
				}
			}
		});

		// The placeholder shows while loading and on error; an empty URL makes no request at all.
		if (StrUtil.isNotEmpty(data.getImgUrl())) {
			imageLoader.get(data.getImgUrl(), ImageLoader.getImageListener(
					holder.imageViewFace, R.drawable.pic_backguound2,
					R.drawable.pic_backguound2));
		}
		holder.textViewTitle.setText(data.getTitle());
		holder.textViewContent.setText(data.getContent());
		// Negative counts show as zero, e.g. -3 becomes "0阅" and 12 becomes "12阅".
		holder.textViewCount.setText((data.getReadNum() < 0 ? 0 : data.getReadNum())
				+ "阅");
		holder.textViewDate.setText(DateUtil.getStringByFormat(
				data.getModifyDate(), DateUtil.dateFormatYMD));

	}
	
	/**
	 * Builds a fresh REST client on each call. A null client or a null id ends here without
	 * opening any page; otherwise both the success and the failure callback start WebViewActivity.
	 */
	private void getSiNews(Long id, final ComEbDynamicEntity item) {

		SiNewsActivity.SiNewsNetOperate operate = new NRestAdapter<>(context,
				HttpHelper.loadBaseHttpUrl(context), SiNewsActivity.SiNewsNetOperate.class)
				.create();
		if (operate == null || id == null) {
			return;
		}
		operate.newsReadCount(id, new NCallback<String>(context,
				new TypeReference<String>() {
				}) {
			@Override
			public void onSuccess(int statusCode, List<Header> headers, String t) {

				// Only a body equal to OK, ignoring case, counts as recorded; any other body is
				// logged, and the page still opens.
				if (!"OK".equalsIgnoreCase(t)) {
					LogUtil.e(SiNewsActivity.class.getSimpleName(), "标记已读数失败");
				} else {
					// The count is raised locally instead of reloading the list, and
					// notifyDataSetChanged redraws every row so the new number shows.
					item.setReadNum(item.getReadNum() + 1);
					notifyDataSetChanged();
				}

				// Success opens the page with sharing turned on, using the entry's title, summary
				// and image URL as share data.
				Intent intent = new Intent();
				intent.setClass(context, WebViewActivity.class);
				intent.putExtra("HOME_PAGE", item.getLinkUrl());
				intent.putExtra("SHOW_SHARE", true);
				intent.putExtra("SHARE_TITLE", item.getTitle());
				intent.putExtra("SHARE_CONTENT", item.getContent());
				intent.putExtra("SHARE_ICON_RES", item.getImgUrl());
				context.startActivity(intent);
			}

			@Override
			public void onFailure(int statusCode, List<Header> headers,
					int retCode, String msg, Throwable error) {

				// Only return codes from -9 to 9 that come with a message reach the user, e.g. 3
				// shows a toast while 500 is only logged.
				if (retCode > -10 && retCode < 10 && StrUtil.isNotEmpty(msg)) {
					Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
				}
				LogUtil.e(SiNewsActivity.class.getSimpleName(), msg);

				// Failure still opens the link, but without the share extras, and the read count
				// stays unchanged.
				Intent intent = new Intent();
				intent.setClass(context, WebViewActivity.class);
				intent.putExtra("HOME_PAGE", item.getLinkUrl());
				context.startActivity(intent);
			}
		});
	}

	@Override
	public int getItemCount() {
		return 0;
	}

	public static class ViewHolder extends RecyclerView.ViewHolder{
		private LinearLayout layoutMain;
		private ImageView imageViewFace;
		private TextView textViewTitle;
		private TextView textViewContent;
		private TextView textViewDate;
		private TextView textViewCount;
		
		public ViewHolder(View itemView) {
			super(itemView);
			layoutMain = (LinearLayout) itemView.findViewById(R.id.layoutMain);
			imageViewFace = (ImageView) itemView.findViewById(R.id.imageViewFace);
			textViewTitle = (TextView) itemView.findViewById(R.id.textViewTitle);
			textViewContent = (TextView) itemView.findViewById(R.id.textViewContent);
			textViewCount = (TextView) itemView.findViewById(R.id.textViewCount);
			textViewDate = (TextView) itemView.findViewById(R.id.textViewDate);
		}
	}
}
