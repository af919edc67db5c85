/*
 * Shows one message's title, content and creation time. The MessageDto from the intent supplies
 * only the id. The full ComMessageEntity is fetched with getDetail and written into three
 * TextViews by putData. Without a MessageDto, no request is sent, and a missing extra also
 * finishes the activity.
 */
package com.neusoft.gopayyt.message;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.neusoft.gopayyt.R;
import com.neusoft.gopayyt.base.http.HttpHelper;
import com.neusoft.gopayyt.base.net.NCallback;
import com.neusoft.gopayyt.base.net.NRestAdapter;
import com.neusoft.gopayyt.base.utils.DateUtil;
import com.neusoft.gopayyt.base.utils.LogUtil;
import com.neusoft.gopayyt.base.utils.StrUtil;
import com.neusoft.gopayyt.core.net.cookie.PersistentCookieStore;
import com.neusoft.gopayyt.core.ui.activity.SiActivity;
import com.neusoft.gopayyt.function.actionbar.SiActionBar;
import com.neusoft.gopayyt.message.data.ComMessageEntity;
import com.neusoft.gopayyt.message.data.MessageDto;
import com.neusoft.gopayyt.message.net.MessageNetOperate;

import java.util.List;

import retrofit.client.Header;

/**
 * 消息详情界面
 */
public class MessageDetailActivity extends SiActivity{

    /**
     * Message passed in by the caller; only its id is used, to request the full record.
     */
    private MessageDto messageDto;

    private TextView textViewTitle;
    private TextView textViewContent;
    private TextView textViewDate;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message_detail);
        // The views must be found before putData can write to them.
        this.initView();
        this.initData();
        this.initEvent();
    }

    @Override
    protected void initView() {
        this.textViewTitle = (TextView) findViewById(R.id.textViewTitle);
        this.textViewContent = (TextView) findViewById(R.id.textViewContent);
        this.textViewDate = (TextView) findViewById(R.id.textViewDate);
    }

    @Override
    protected void initData() {
        // Must run before initEvent, which reads messageDto to start the request.
        getIntentData();
        SiActionBar.getTitleAndBackActionBar(getSupportActionBar(), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        }, getResources().getString(R.string.message_detail_title));
    }

    @Override
    protected void initEvent() {

        // 显示详细信息
        if (null != messageDto) {
            // The null check is needed because finish() does not stop onCreate from continuing
            // into initEvent.
            getMsgDetail(messageDto.getId());
        }
    }

    /**
     * 获取启动该Activity时传递的消息
     */
    private void getIntentData() {
        Intent intent = this.getIntent();
        if (null == intent) {
            return;
        }

        // Expects a Serializable MessageDto under the key "MessageDto".
        messageDto = (MessageDto) intent
                .getSerializableExtra("MessageDto");

        if (null == messageDto) {
            MessageDetailActivity.this.finish();
        }

    }

    /**
     * 获取消息详细资料
     * @param messageId
     */
    private void getMsgDetail(Long messageId) {

        PersistentCookieStore store = new PersistentCookieStore(this);
        // A client is built per call with persistent cookies; a null client means the screen keeps
        // its layout defaults.
        MessageNetOperate messageNetOperate = new NRestAdapter<MessageNetOperate>(this, HttpHelper.loadBaseHttpUrl(this), MessageNetOperate.class).setCookie(store).create();
        if(null == messageNetOperate){
            return;
        }
        // A plain class is enough for parsing here, since ComMessageEntity is not generic.
        messageNetOperate.getDetail(String.valueOf(messageId), new NCallback<ComMessageEntity>(this, ComMessageEntity.class){

            @Override
            public void onSuccess(int result, List<Header> headers, ComMessageEntity response) {
                // A null body leaves the views as the layout defines them.
                if(null != response){
                    putData(response);
                }
            }
            
            @Override
            public void onFailure(int result, List<Header> headers, int stateCode,
                    String message, Throwable cause) {
                // Codes from -9 to 9 with a non-empty message are shown as a toast, for example
                // stateCode 1; others such as 500 are only logged.
                if (stateCode > -10 && stateCode < 10
                        && StrUtil.isNotEmpty(message)) {
                    Toast.makeText(MessageDetailActivity.this, message,
                            Toast.LENGTH_LONG).show();
                }
                LogUtil.e(MessageDetailActivity.class.getSimpleName(), message);
            }
        });
    }

    /**
     * 设置消息详情信息
     */
    private void putData(ComMessageEntity comMsg) {
        this.textViewTitle.setText(comMsg.getTitle());
        this.textViewContent.setText(comMsg.getContent());
        // The creation date is turned into text by DateUtil with the dateFormatYMDHMS pattern
        // rather than shown raw.
        this.textViewDate.setText(DateUtil.getStringByFormat(comMsg.getCreateDate(), DateUtil.dateFormatYMDHMS));
    }
}
