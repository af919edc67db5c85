/*
 * Fills a ListView-style list of news entries, reusing row views through a holder kept in the
 * view's tag. On a row tap it records the read on the server, then opens the entry's link in
 * WebViewActivity. The list, inflater and context come from BaseListAdapter. getView binds values
 * and a tap listener, jumpByIntent filters out entries without a link, and getSiNews makes the
 * server call. Its callback updates the local count and starts the page. Images load through an
 * ImageLoader made once per adapter.
 */
package com.neusoft.gopayyt.home.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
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
import com.neusoft.gopayyt.core.adapter.BaseListAdapter;
import com.neusoft.gopayyt.function.doctor.data.BitmapCache;
import com.neusoft.gopayyt.home.SiNewsActivity;
import com.neusoft.gopayyt.home.data.ComEbDynamicEntity;
import com.neusoft.gopayyt.init.BaseApplication;
import com.neusoft.gopayyt.navview.WebViewActivity;

import java.util.List;

import retrofit.client.Header;

public class HomeNewsMainListAdapter extends BaseListAdapter<ComEbDynamicEntity> {

	private Context mContext;
	private RequestQueue queue;
	private ImageLoader imageLoader;

	public HomeNewsMainListAdapter(Context context,
			List<ComEbDynamicEntity> list) {
		super(context, list);
		this.mContext = context;
		// The application's one Volley queue; the bitmap cache is the adapter's own.
		queue = BaseApplication.getRequestQueue(context);
		imageLoader = new ImageLoader(queue, new BitmapCache());
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A row is inflated and its views looked up only the first time; a recycled row gets its
		// holder back from the view's tag.
		if (convertView == null) {
			convertView = getmInflater().inflate(
					R.layout.view_home_news_main_list_item, null);
			holder = new ViewHolder();
			holder.imageViewFace = (ImageView) convertView
					.findViewById(R.id.imageViewFace);
			holder.textViewTitle = (TextView) convertView
					.findViewById(R.id.textViewTitle);
			holder.textViewContent = (TextView) convertView
					.findViewById(R.id.textViewContent);
			holder.textViewCount = (TextView) convertView
					.findViewById(R.id.textViewCount);
			holder.textViewDate = (TextView) convertView
					.findViewById(R.id.textViewDate);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// A null entry returns the row without binding values or a listener.
		final ComEbDynamicEntity data = getList().get(position);
		if (data == null) {
			return convertView;
		}
		// Each bind replaces the row's listener, so a tap always acts on the entry from the latest
		// binding.
		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				jumpByIntent(data);
			}
		});

		if (StrUtil.isNotEmpty(data.getImgUrl())) {
			imageLoader.get(data.getImgUrl(), ImageLoader.getImageListener(
					holder.imageViewFace, R.drawable.pic_backguound2,
					R.drawable.pic_backguound2));
		}
		holder.textViewTitle.setText(data.getTitle());
		holder.textViewContent.setText(data.getContent());
		// Negative counts show as zero: -1 gives "0阅" and 7 gives "7阅".
		holder.textViewCount.setText((data.getReadNum() < 0 ? 0 : data.getReadNum())
				+ "阅");
		holder.textViewDate.setText(DateUtil.getStringByFormat(
				data.getModifyDate(), DateUtil.dateFormatYMD));

		return convertView;
	}

	/**
	 * Null entries and entries with an empty link are ignored; only the rest reach the server
	 * call.
	 */
	private void jumpByIntent(ComEbDynamicEntity data) {
		if (data != null && StrUtil.isNotEmpty(data.getLinkUrl())) {
			getSiNews(data.getId(), data);
		}
	}

	private class ViewHolder {
		private ImageView imageViewFace;
		private TextView textViewTitle;
		private TextView textViewContent;
		private TextView textViewDate;
		private TextView textViewCount;
	}

	/**
	 * A new REST client is built on every tap. When it cannot be made, or the id is null, nothing
	 * happens and no page opens.
	 */
	private void getSiNews(Long id, final ComEbDynamicEntity item) {

		SiNewsActivity.SiNewsNetOperate operate = new NRestAdapter<>(getContext(),
				HttpHelper.loadBaseHttpUrl(getContext()), SiNewsActivity.SiNewsNetOperate.class)
				.create();
		if (operate == null || id == null) {
			return;
		}
		operate.newsReadCount(id, new NCallback<String>(getContext(),
				new TypeReference<String>() {
				}) {
			@Override
			public void onSuccess(int statusCode, List<Header> headers, String t) {

				// Any body other than OK (case ignored) is logged as a failed read mark, yet the
				// page still opens below.
				if (!"OK".equalsIgnoreCase(t)) {
					LogUtil.e(SiNewsActivity.class.getSimpleName(), "标记已读数失败");
				} else {
					item.setReadNum(item.getReadNum() + 1);
					// Tells the list the data changed so the new count is redrawn.
					notifyDataSetChanged();
				}

				// On success the page opens with sharing on, using the entry's title, summary and
				// image URL.
				Intent intent = new Intent();
				intent.setClass(getContext(), WebViewActivity.class);
				intent.putExtra("HOME_PAGE", item.getLinkUrl());
				intent.putExtra("SHOW_SHARE", true);
				intent.putExtra("SHARE_TITLE", item.getTitle());
				intent.putExtra("SHARE_CONTENT", item.getContent());
				intent.putExtra("SHARE_ICON_RES", item.getImgUrl());
				getContext().startActivity(intent);
			}

			@Override
			public void onFailure(int statusCode, List<Header> headers,
					int retCode, String msg, Throwable error) {

				// A toast appears only for return codes from -9 to 9 with a non-empty message; all
				// other failures are only logged.
				if (retCode > -10 && retCode < 10 && StrUtil.isNotEmpty(msg)) {
					Toast.makeText(getContext(), msg, Toast.LENGTH_LONG).show();
				}
				LogUtil.e(SiNewsActivity.class.getSimpleName(), msg);

				// Failure opens the link alone, with no share extras, and leaves the read count
				// unchanged.
				Intent intent = new Intent();
				intent.setClass(getContext(), WebViewActivity.class);
				intent.putExtra("HOME_PAGE", item.getLinkUrl());
				getContext().startActivity(intent);
			}
		});
	}
}
