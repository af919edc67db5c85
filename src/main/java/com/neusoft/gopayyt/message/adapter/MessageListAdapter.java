/*
 * Lists messages in a ListView, marks unread ones, and opens a detail screen on tap. getView
 * reuses row views through a ViewHolder tag and rebinds the title, content, creation date and
 * unread marker for each position. Tapping a read message opens MessageDetailActivity directly.
 * Tapping an unread one first calls the set-read operation, and only when the server answers OK
 * does it mark the item read, refresh the list and open the detail screen.
 */
package com.neusoft.gopayyt.message.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.neusoft.gopayyt.R;
import com.neusoft.gopayyt.base.http.HttpHelper;
import com.neusoft.gopayyt.base.net.NCallback;
import com.neusoft.gopayyt.base.net.NRestAdapter;
import com.neusoft.gopayyt.base.utils.DateUtil;
import com.neusoft.gopayyt.base.utils.LogUtil;
import com.neusoft.gopayyt.base.utils.StrUtil;
import com.neusoft.gopayyt.core.adapter.BaseListAdapter;
import com.neusoft.gopayyt.core.net.cookie.PersistentCookieStore;
import com.neusoft.gopayyt.message.MessageDetailActivity;
import com.neusoft.gopayyt.message.MessageListActivity;
import com.neusoft.gopayyt.message.data.MessageDto;
import com.neusoft.gopayyt.message.net.MessageNetOperate;

import java.util.List;

import retrofit.client.Header;

/**
 * 消息列表适配器
 */

public class MessageListAdapter extends BaseListAdapter<MessageDto> {
	/**
	 * Needed to start activities, build the REST adapter and show failure toasts.
	 */
	private Context context;
    public MessageListAdapter(Context context, List<MessageDto> list) {
        super(context, list);
        this.context = context;

    }

    /**
     * Rows are inflated without a parent, which the lint check flags; the annotation silences that
     * warning.
     */
    @SuppressLint("InflateParams")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            // With a null root, the layout parameters declared on the row's root view are dropped.
            convertView = getmInflater().inflate(R.layout.view_msglist_item, null);
            holder = new ViewHolder();
            holder.imageViewNew = (ImageView) convertView.findViewById(R.id.imageViewNew);
            holder.textViewTitle = (TextView) convertView.findViewById(R.id.textViewTitle);
            holder.textViewContent = (TextView) convertView.findViewById(R.id.textViewContent);
            holder.textViewDate = (TextView) convertView.findViewById(R.id.textViewDate);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final MessageDto item = getList().get(position);

        // The new-message marker is hidden for read items and shown for unread ones.
        holder.imageViewNew.setVisibility(item.isRead()?View.GONE:View.VISIBLE);
        holder.textViewTitle.setText(item.getTitle());
        holder.textViewContent.setText(item.getContent());
        holder.textViewDate.setText(DateUtil.getStringByFormat(item.getCreateDate(),DateUtil.dateFormatYMDHMS));


        // A fresh listener on each bind captures this position's item, so a recycled row never
        // acts on the item it showed before.
        convertView.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                if (item.isRead()){
                    jumpByIntent(item);
                }else {
                    setRead(item);
                }

            }

        });

        return convertView;
    }
    /**
     * 页面跳转，传递携带参数
     * @param messageDto 消息
     */
    private void jumpByIntent(MessageDto messageDto){
        Intent intent =new Intent();
        intent.setClass(context, MessageDetailActivity.class);
        // The whole message object goes to the detail screen under the MessageDto extra.
        intent.putExtra("MessageDto",messageDto);
        context.startActivity(intent);
    }


    private class ViewHolder {
        private ImageView imageViewNew;
        private TextView textViewTitle;
        private TextView textViewContent;
        private TextView textViewDate;
    }

    /**
     * 设置为已读
     */
    private void setRead(final MessageDto item) {
        PersistentCookieStore store = new PersistentCookieStore(context);
        // A cookie store and REST adapter are built anew on each tap on an unread message.
        MessageNetOperate operate = new NRestAdapter<MessageNetOperate>(context, HttpHelper.loadBaseHttpUrl(context), MessageNetOperate.class).setCookie(store).create();

        // If no operation can be created, the tap does nothing: the item stays unread and no
        // screen opens.
        if (operate == null) {
            return;
        }

        operate.setRead(String.valueOf(item.getId()), new NCallback<String>(context, String.class) {

            @Override
            public void onSuccess(int statusCode, List<Header> headers, String s) {

                // Only the exact answer OK marks the item read and navigates; any other body
                // leaves the row unchanged.
                if ("OK".equals(s)) {
                    item.setRead(true);
                    notifyDataSetChanged();
                    jumpByIntent(item);
                }
            }

            @Override
            public void onFailure(int statusCode, List<Header> headers, int errorCode, String s, Throwable e) {

                // Only error codes from -9 to 9 with a non-empty message are shown to the user.
                // For example, code 5 gives a toast, while code 10 is only logged.
                if (errorCode > -10 && errorCode < 10 && StrUtil.isNotEmpty(s)) {
                    Toast.makeText(MessageListAdapter.this.context, s, Toast.LENGTH_LONG).show();
                }
                // Every failure is logged under the list activity's simple name, whether or not a
                // toast was shown.
                LogUtil.e(MessageListActivity.class.getSimpleName(), s);
            }
        });
    }


    @Override
    public long getItemId(int position) {
        // Row ids are the positions themselves, so they do not follow an item when the list
        // changes.
        return position;
    }
}
