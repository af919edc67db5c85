/*
 * Shows a guide screen that offers to set up a gesture lock and then always moves on toward
 * InsuranceGuideActivity. Once the layout is set, a dialog appears after a short delay. Confirm
 * opens GestureSetupActivity for a result, and either outcome leads to goNext, while Skip calls
 * goNext directly. goNext checks InsuranceUtils.getSelf; when it is null, a DefaultInsuranceAgent
 * fetch runs first and the jump happens only if the record is present after a successful fetch.
 * The jump starts InsuranceGuideActivity in a new task and finishes this screen.
 */
package com.neusoft.gopayyt.gesturelock;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.RelativeLayout;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.neusoft.gopayyt.R;
import com.neusoft.gopayyt.core.ui.activity.SiActivity;
import com.neusoft.gopayyt.insurance.InsuranceGuideActivity;
import com.neusoft.gopayyt.insurance.data.PersonInfoEntity;
import com.neusoft.gopayyt.insurance.utils.DefaultInsuranceAgent;
import com.neusoft.gopayyt.insurance.utils.InsuranceUtils;

import java.util.List;

import retrofit.client.Header;

/**   
* @Description: 手势引导页面
*/
public class GestureGuideActivity extends SiActivity {

	/**
	 * Full-screen background; it takes a no-op click listener in initEvent.
	 */
	private RelativeLayout layoutBg;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_gesture_guide);
		
		initView();
		initData();
		initEvent();
	}

	@Override
	protected void initView() {
		layoutBg = (RelativeLayout) findViewById(R.id.layoutBg);
	}

	@Override
	protected void initData() {
		// The Handler is created on the main thread, so showDialog runs there 100 ms after
		// onCreate instead of during it.
		new Handler().postDelayed(new Runnable() {
		      @Override
		      public void run() {
		    	  showDialog();
		      }
		}, 100);
	}

	@Override
	protected void initEvent() {
		// Swallow clicks on the background
		layoutBg.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
			}
		});
	}
	
	private void showDialog(){
		// The dialog cannot be cancelled, so it closes only through one of its two buttons, and
		// each button leads on to goNext.
		new MaterialDialog.Builder(this)
			.title(R.string.activity_gesture_guide_title)
			.content(R.string.activity_gesture_guide_content)
			.positiveText(R.string.action_confirm)
			.onPositive(new MaterialDialog.SingleButtonCallback() {
				@Override
				public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction action) {
					dialog.dismiss();
					Intent intent = new Intent();
					intent.setClass(GestureGuideActivity.this, GestureSetupActivity.class);
					intent.putExtra("gestureFlg", 0);
					// Request code 12 must match the check in onActivityResult, or the result is
					// ignored.
					GestureGuideActivity.this.startActivityForResult(intent, 12);
				}
			})
			.negativeText(R.string.action_skip)
			.onNegative(new MaterialDialog.SingleButtonCallback() {
				@Override
				public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction action) {
					dialog.dismiss();
					goNext();
				}
			})
			.cancelable(false)
			.show();
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode  == 12 ) {
			if (resultCode == Activity.RESULT_OK) {
				goNext();
			} else if (resultCode == Activity.RESULT_CANCELED) {
				goNext();
			}
		}
	}
	
	private void goNext(){
		// If a self record is already stored, the jump happens at once and nothing is fetched.
		if(InsuranceUtils.getSelf(this)!=null){
			if(InsuranceUtils.getSelf(this)!=null){
				goToAuth();
			}
		}else{
			// The fetched entity is not used directly; getSelf is checked again after success to
			// decide whether to jump.
			new DefaultInsuranceAgent(this){
				@Override
				protected void onGetDataSuccess(PersonInfoEntity entity) {
					if(InsuranceUtils.getSelf(GestureGuideActivity.this)!=null){
						goToAuth();
					}
				}
				// On error nothing happens, and the activity stays open with its dialog already
				// dismissed.
				@Override
				protected void onGetDataError(int statusCode, List<Header> headers,
						int errorCode, String message, Throwable throwable) {
					
				}
			}.getData();
		}
	}

	private void goToAuth(){
		Intent intent = new Intent();
		intent.setClass(GestureGuideActivity.this,InsuranceGuideActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
		// Finishing removes this guide from the back stack, so Back from the next screen does not
		// return here.
		finish();
	}
	
	/**
	 * 功能：跳到指定界面
	 * @param context
	 */
	public static void startGuide(Context context){
		Intent intent = new Intent();
	  	// A new-task flag is needed when context is not an Activity, such as an application
	  	// context.
	  	intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	  	intent.setClass(context, GestureGuideActivity.class);
		context.startActivity(intent);
	}
}
