package com.neusoft.gopayyt.message;

import android.os.Bundle;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.Toast;

import com.fasterxml.jackson.core.type.TypeReference;
import com.neusoft.gopayyt.R;
import com.neusoft.gopayyt.base.http.HttpHelper;
import com.neusoft.gopayyt.base.net.NCallback;
import com.neusoft.gopayyt.base.net.NRestAdapter;
import com.neusoft.gopayyt.base.utils.LogUtil;
import com.neusoft.gopayyt.base.utils.StrUtil;
import com.neusoft.gopayyt.core.net.cookie.PersistentCookieStore;
import com.neusoft.gopayyt.core.ui.activity.SiActivity;
import com.neusoft.gopayyt.function.actionbar.SiActionBar;
import com.neusoft.gopayyt.message.data.MessageCategoryEntity;
import com.neusoft.gopayyt.message.net.MessageNetOperate;

import java.util.List;

import retrofit.client.Header;

/**
 * Screen with one switch that reads and writes the user's message-receive setting on the server;
 * flag holds the value last sent or loaded, 1 for on and 0 for off.
 */
public class MessageReceiveActivity extends SiActivity {

	private SwitchCompat switchReceive;
	private MessageCategoryEntity messageCategoryEntity;
	private int flag;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_message_receive);
		initView();
		initData();
		initEvent();
	}

	@Override
	protected void initView() {
		switchReceive = (SwitchCompat) findViewById(R.id.switchReceive);
	}

	@Override
	protected void initData() {
		// The fetch is started before initEvent attaches the listener, but its reply arrives later
		// and calls setChecked, which fires the listener and sends the loaded value straight back
		// through saveReceive.
		getReceive();
		SiActionBar.getTitleAndBackActionBar(getSupportActionBar(),
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						onBackPressed();
					}
				}, getString(R.string.message_receive_settings));
	}

	@Override
	protected void initEvent() {
		switchReceive.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Every checked change that differs from flag, including ones made by the network
				// callbacks below, ends in a save request.
				if((isChecked ? 1 : 0) == flag){
					return;
				}
				if(isChecked){
					flag =1 ;
				}else{
					flag = 0;
				}		
				saveReceive();
			}
		});

	}
	
	private void getReceive() {
		PersistentCookieStore cookieStore = new PersistentCookieStore(this);
		MessageNetOperate mNetOperate = (MessageNetOperate) new NRestAdapter<MessageNetOperate>(this,HttpHelper.loadBaseHttpUrl(this),MessageNetOperate.class).setCookie(cookieStore).create();
		if (mNetOperate == null)
			return;

		mNetOperate.getReceive(new NCallback<String>(
				this,new TypeReference<String>() {}) {
					
					@Override
					public void onSuccess(int statusCode,
							List<Header> headers, String returnObj) {					
						// An empty reply or "0" means off; any other string counts as on.
						if(StrUtil.isEmpty(returnObj) || "0".equals(returnObj)){					
							switchReceive.setChecked( false );
							flag = 0 ;
						}else {			
							switchReceive.setChecked( true );
							flag = 1 ;
						}
					}

					@Override
					public void onFailure(int statusCode,
							List<Header> headers, int returnCode, String msg,
							Throwable throwable) {
						// Only return codes from -9 to 9 show their message to the user; all
						// failures are logged.
						if (returnCode > -10 && returnCode < 10) {
							if (StrUtil.isNotEmpty(msg)) {
								Toast.makeText(MessageReceiveActivity.this, msg, Toast.LENGTH_LONG).show();
							}
						}
						LogUtil.e(MessageReceiveActivity.class.getSimpleName(), msg);
					}
				});
	}
	
	private void saveReceive() {
		PersistentCookieStore cookieStore = new PersistentCookieStore(this);
		MessageNetOperate mNetOperate = (MessageNetOperate) new NRestAdapter<MessageNetOperate>(this,HttpHelper.loadBaseHttpUrl(this),MessageNetOperate.class).setCookie(cookieStore).create();
		if (mNetOperate == null)
			return;

		mNetOperate.saveReceive( flag,new NCallback<String>(
				this,new TypeReference<String>() {}) {
					
					@Override
					public void onSuccess(int statusCode,
							List<Header> headers, String returnObj) {	
														
						// Any reply other than exactly "OK" is treated as a rejected save, so flag
						// is reverted to the previous value before the switch is updated.
						if(!("OK".equals(returnObj))){
							flag = (flag==1?0:1);
						}
							
						switchReceive.setChecked((flag==1? true : false));
					}

					@Override
					public void onFailure(int statusCode,
							List<Header> headers, int returnCode, String msg,
							Throwable throwable) {
						if (returnCode > -10 && returnCode < 10) {
							if (StrUtil.isNotEmpty(msg)) {
								Toast.makeText(MessageReceiveActivity.this, msg, Toast.LENGTH_LONG).show();
							}
						}
						LogUtil.e(MessageReceiveActivity.class.getSimpleName(), msg);
						
						// Here flag is reverted and the switch is rolled back to the reverted
						// flag, which is the server value.
						flag = (flag==1?0:1);					
						switchReceive.setChecked((flag==1? true : false));
					}
				});
	}
}
