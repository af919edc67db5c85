/*
 * Shows an intro screen where tapping the background layout or the close button goes back, while
 * the image, the note text and the go button each start a lookup of the user's person records. The
 * lookup builds a REST client with a persistent cookie store and shows the loading dialog. On
 * success it picks the record with relation 0 and opens the authorization info screen with it,
 * read-only when that person is already authorized. On failure it may toast the message and logs
 * it. Both outcomes finish this screen, and initView must run before initEvent because the
 * listeners go on the fields it fills.
 */
package com.neusoft.gopayyt.insurance;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fasterxml.jackson.core.type.TypeReference;
import com.neusoft.gopayyt.R;
import com.neusoft.gopayyt.base.http.HttpHelper;
import com.neusoft.gopayyt.base.net.NCallback;
import com.neusoft.gopayyt.base.net.NRestAdapter;
import com.neusoft.gopayyt.base.ui.DrugLoadingDialog;
import com.neusoft.gopayyt.base.utils.LogUtil;
import com.neusoft.gopayyt.base.utils.StrUtil;
import com.neusoft.gopayyt.core.net.cookie.PersistentCookieStore;
import com.neusoft.gopayyt.core.ui.activity.SiActivity;
import com.neusoft.gopayyt.insurance.data.PersonInfoEntity;
import com.neusoft.gopayyt.insurance.net.InsuranceNetOperate;

import java.util.List;

import retrofit.client.Header;

/**
 * Description：介绍页面<br>
 */
public class InsuranceGuideActivity extends SiActivity {

	private RelativeLayout layoutBg;
	private ImageView imageBg;
	private TextView textViewNote;
	private Button buttonGo, buttonClose;
	private DrugLoadingDialog loadingDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_insurance_guide);

		initView();
		initData();
		initEvent();
	}

	@Override
	protected void initView() {
		layoutBg = (RelativeLayout) this.findViewById(R.id.layoutBg);
		imageBg = (ImageView) this.findViewById(R.id.imageBg);
		textViewNote = (TextView) this.findViewById(R.id.textViewNote);
		buttonGo = (Button) this.findViewById(R.id.buttonGo);
		buttonClose = (Button) this.findViewById(R.id.buttonClose);

		// The dialog is created once and reused for every tap; later code checks isShow so it is
		// not shown or hidden twice.
		loadingDialog = DrugLoadingDialog.createProgrssDialog(this);
	}

	@Override
	protected void initData() {

	}

	@Override
	protected void initEvent() {
		layoutBg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				InsuranceGuideActivity.this.onBackPressed();
			}
		});

		imageBg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				goToInsurance();
			}
		});

		textViewNote.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				goToInsurance();
			}
		});

		buttonGo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				goToInsurance();
			}
		});

		buttonClose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				InsuranceGuideActivity.this.onBackPressed();
			}
		});

	}

	/*
	 * 查询本人信息并跳转到授权信息界面，已授权时以只读方式打开
	 */
	private void goToInsurance() {
		// The cookie store is passed to the adapter so that the request is made with the cookies
		// it keeps.
		PersistentCookieStore persistentCookieStore = new PersistentCookieStore(this);
		InsuranceNetOperate insuranceNetOperate = new NRestAdapter<InsuranceNetOperate>(this,
				HttpHelper.loadBaseHttpUrl(this), InsuranceNetOperate.class).setCookie(persistentCookieStore).create();
		// If no client could be created, nothing is shown and the screen stays open.
		if (insuranceNetOperate == null) {
			return;
		}

		if (loadingDialog != null && !loadingDialog.isShow()) {
			loadingDialog.showLoading(null);
		}
		insuranceNetOperate.getList(new NCallback<List<PersonInfoEntity>>(this,
				new TypeReference<List<PersonInfoEntity>>() {
				}) {
			@Override
			public void onSuccess(int statusCode, List<Header> headerList, List<PersonInfoEntity> t) {
				if (loadingDialog != null && loadingDialog.isShow()) {
					loadingDialog.hideLoading();
				}
				boolean authFlag = false;
				// A null list closes the screen without opening anything.
				if (t == null) {
					InsuranceGuideActivity.this.finish();
				} else {
					PersonInfoEntity person = null;
					// Only the first match is taken; for relations 1, 0, 0 the second entry is
					// chosen.
					for (PersonInfoEntity tmp : t) {
						if(Integer.valueOf(tmp.getRelation()) == 0){
							person = tmp;
							break;
						}
					}
					
					if (person != null) {
						Intent intent = new Intent();
						intent.setClass(InsuranceGuideActivity.this, InsuranceAuthInfoActivity.class);
						if (person.isAuth()) {// 已授权
							authFlag = true;
						} else {
							authFlag = false;
						}
						// "ReadOnly" is true only when isAuth() reports the person as already
						// authorized.
						intent.putExtra("ReadOnly", authFlag);
						intent.putExtra("personInfoEntity", person);
						startActivity(intent);
					}
					// This runs whether or not a match was found, so an empty list or a list with
					// no relation 0 just closes the screen.
					InsuranceGuideActivity.this.finish();
				}
			}

			@Override
			public void onFailure(int statusCode, List<Header> headerList, int errorCode, String msgString,
					Throwable t) {
				// A toast appears only for error codes from -9 to 9 with a non-empty message; for
				// example, code 10 is only logged.
				if (errorCode > -10 && errorCode < 10) {
					if (StrUtil.isNotEmpty(msgString)) {
						Toast.makeText(InsuranceGuideActivity.this, msgString, Toast.LENGTH_LONG).show();
					}
				}
				LogUtil.e(InsuranceGuideActivity.class.getSimpleName(), msgString);
				if (loadingDialog != null && loadingDialog.isShow()) {
					loadingDialog.hideLoading();
				}
				InsuranceGuideActivity.this.finish();

			}
		});
	}
}
