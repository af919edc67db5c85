/*
 * Lists news items with a thumbnail, title, content, read count and date, and opens an item's link
 * in WebViewActivity when the row is tapped. A tap on an item with a link also reports the read to
 * the server and raises the local read count, so the row updates at once. Thumbnails are fetched
 * with Volley's ImageLoader over the application's request queue.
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
import com.neusoft.gopayyt.init.BaseApplication;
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
import com.neusoft.gopayyt.navview.WebViewActivity;

import java.util.List;

import retrofit.client.Header;

public class HomeNewsListAdapter extends BaseListAdapter<ComEbDynamicEntity> {
    private Context mContext;

    private RequestQueue queue;

    /**
     * Each adapter has its own loader and bitmap cache, built over the shared queue.
     */
    private ImageLoader imageLoader;

    public HomeNewsListAdapter(Context context, List<ComEbDynamicEntity> list) {
        super(context, list);
        mContext = context;
        //实例化请求队列
        queue = BaseApplication.getRequestQueue(context);
        // All adapter instances share one request queue; each has its own bitmap cache.
        imageLoader = new ImageLoader(queue, new BitmapCache());
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = this.getmInflater().inflate(R.layout.view_home_news_list_item, null);
            holder = new ViewHolder();
            holder.imageViewFace = (ImageView) convertView.findViewById(R.id.imageViewFace);
            holder.textViewTitle = (TextView) convertView.findViewById(R.id.textViewTitle);
            holder.textViewContent = (TextView) convertView.findViewById(R.id.textViewContent);
            holder.textViewCount = (TextView) convertView.findViewById(R.id.textViewCount);
            holder.textViewDate = (TextView) convertView.findViewById(R.id.textViewDate);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final ComEbDynamicEntity data = getList().get(position);
        // A null entry skips binding and listener setup entirely.
        if (data != null) {
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    jumpByIntent(data);
                }
            });

            // An image is requested only for a non-empty URL, and the same placeholder drawable is
            // used while loading and on error.
            if (StrUtil.isNotEmpty(data.getImgUrl())) {
                imageLoader.get(data.getImgUrl(), ImageLoader.getImageListener(holder.imageViewFace, R.drawable.pic_backguound2, R.drawable.pic_backguound2));
            }
            holder.textViewTitle.setText(data.getTitle());
            holder.textViewContent.setText(data.getContent());
            // Negative read counts display as zero before the suffix is added, so -3 shows "0阅"
            // and 12 shows "12阅".
            holder.textViewCount.setText(new StringBuilder().append(data.getReadNum() < 0 ? 0 : data.getReadNum()).append("阅").toString());
            holder.textViewDate.setText(DateUtil.getStringByFormat(data.getModifyDate(), DateUtil.dateFormatYMD));
        }


        return convertView;
    }

    /**
     * Only entries with a non-empty link URL react. The read is reported first, then
     * WebViewActivity is started with the link and the share title, content and image URL as
     * extras.
     */
    private void jumpByIntent(ComEbDynamicEntity data) {
        if (data != null && StrUtil.isNotEmpty(data.getLinkUrl())) {
            getSiNews(data.getId());
            Intent intent = new Intent();
            intent.setClass(getContext(), WebViewActivity.class);
            intent.putExtra("HOME_PAGE", data.getLinkUrl());
            intent.putExtra("SHOW_SHARE",true);
            intent.putExtra("SHARE_TITLE",data.getTitle());
            intent.putExtra("SHARE_CONTENT",data.getContent());
            intent.putExtra("SHARE_ICON_RES",data.getImgUrl());
            getContext().startActivity(intent);

            // The local count goes up whether or not the server report succeeds, and the redraw
            // shows the new number.
            data.setReadNum(data.getReadNum() + 1);
            notifyDataSetChanged();
        }
    }

    /**
     * 上报新闻阅读数
     */
    private void getSiNews(Long si_id) {
        // A new REST client is built against the base URL on every report.
        SiNewsActivity.SiNewsNetOperate nroflag = new NRestAdapter<SiNewsActivity.SiNewsNetOperate>(getContext(),
                HttpHelper.loadBaseHttpUrl(getContext()),
                SiNewsActivity.SiNewsNetOperate.class).create();

        // Nothing is sent when no client was created or the id is null.
        if (nroflag != null&& si_id!=null) {
            nroflag.newsReadCount(si_id, new NCallback<String>(getContext(),
                    new TypeReference<String>() {}) {

                @Override
                public void onSuccess(int statusCode,
                                      List<Header> headers, String data) {

                    // Any reply equal to "OK" ignoring case counts as success. Any other reply is
                    // only logged.
                    if (!"OK".equalsIgnoreCase(data)) {
                        LogUtil.e(SiNewsActivity.class.getSimpleName(), "标记已读数失败");
                    }
                }

                @Override
                public void onFailure(int statusCode,
                                      List<Header> headers, int errorCode,
                                      String message, Throwable t) {
                    // A toast is shown only for error codes from -9 to 9 with a non-empty message.
                    // So code 5 can show a toast, but code 10 or -10 never does, and every failure
                    // is logged.
                    if (errorCode > -10 && errorCode < 10) {
                        if (StrUtil.isNotEmpty(message)) {
                            Toast.makeText(HomeNewsListAdapter.this.getContext(), message,
                                    Toast.LENGTH_LONG).show();
                        }
                    }
                    LogUtil.e(SiNewsActivity.class.getSimpleName(), message);
                }
            });
        }
    }

    private class ViewHolder {
        private ImageView imageViewFace;
        private TextView textViewTitle;
        private TextView textViewContent;
        private TextView textViewCount;
        private TextView textViewDate;
    }
}
