/*
 * Shows the result of a successful take-number request: department, hospital, doctor, patient, the
 * hospital's take-number and the medical record code. onCreate inflates the layout and then calls
 * three steps. initView binds the six text views. initData reads four serialized objects from the
 * launching intent and sets up a title bar whose back button calls onBackPressed. initEvent fills
 * the views from those objects. GetOfferListAdapter puts the objects in after its network call
 * succeeds, using the same four keys.
 */
package com.neusoft.gopayyt.getoffer;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.neusoft.gopayyt.R;
import com.neusoft.gopayyt.core.ui.activity.SiActivity;
import com.neusoft.gopayyt.function.actionbar.SiActionBar;
import com.neusoft.gopayyt.function.hospitallist.data.HisHospitalEntity;
import com.neusoft.gopayyt.getoffer.data.NanNingHosRegDto;
import com.neusoft.gopayyt.getoffer.data.OfferNoResponse;
import com.neusoft.gopayyt.insurance.data.PersonInfoEntity;

/**
 * 申领号
 * @Title: com.neusoft.gopayyt.getoffer.GetOfferDetailActivity 
 */
public class GetOfferDetailActivity extends SiActivity {
	
	/**
	 * 就诊人
	 */
	private PersonInfoEntity personInfo;
	/**
	 * 就诊医院
	 */
	private HisHospitalEntity hisHospitalEntity;
	/**
	 * 预约记录
	 */
	private NanNingHosRegDto hosRegDto;
	/**
	 * 申领号
	 */
	private OfferNoResponse offerNoResponse;
	/**
	 * 申领科室
	 */
	private TextView textViewDept;
	/**
	 * 申领医院
	 */
	private TextView textViewHos;
	/**
	 * 医生
	 */
	private TextView textViewDoc;
	/**
	 * 病人
	 */
	private TextView textViewPsn;
	/**
	 * 医院取号序号
	 */
	private TextView textViewNum;
	/**
	 * 医院病历号
	 */
	private TextView textViewHosCode;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_getoffer_detail);
		
		// These steps must stay in this order, because updateInfo (reached through initEvent)
		// reads both the views found by initView and the objects loaded by initData.
		initView();
		initData();
		initEvent();
	}
	
	@Override
	protected void initView() {
		textViewDept = (TextView)findViewById(R.id.textViewDept);
		textViewHos = (TextView)findViewById(R.id.textViewHos);
		textViewDoc = (TextView)findViewById(R.id.textViewDoc);
		textViewPsn = (TextView)findViewById(R.id.textViewPsn);
		textViewNum = (TextView)findViewById(R.id.textViewNum);
		textViewHosCode = (TextView)findViewById(R.id.textViewHosCode);
	}

	@Override
	protected void initData() {
		getIntentData();
		
		SiActionBar.getTitleAndBackActionBar(getSupportActionBar(), new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				onBackPressed();
			}
		}, getString(R.string.activity_getoffer_title));
	}

	@SuppressLint("ClickableViewAccessibility")
	@Override
	protected void initEvent() {
		
		// Filling the views is the only work done here; no listeners are registered.
		updateInfo();
	}
	
	/**
	 * 从意图中取得传递的数据
	 * @Title: GetOfferDetailActivity.java 
	 * @return void
	 */
	private void getIntentData(){
		Intent intent = getIntent();
		if(intent == null){
			return;
		}
		
		// The key strings must match the ones GetOfferListAdapter passes to putExtra;
		// getSerializableExtra returns null for a key that is absent, leaving that field null.
		personInfo = (PersonInfoEntity)intent.getSerializableExtra("PersonInfo");
		hisHospitalEntity = (HisHospitalEntity)intent.getSerializableExtra("HospitalInfo");
		hosRegDto = (NanNingHosRegDto)intent.getSerializableExtra("HosRegDto");
		offerNoResponse = (OfferNoResponse)intent.getSerializableExtra("OfferNoRes");
	}
	
	/**
	 * 更新界面信息
	 * @Title: GetOfferDetailActivity.java 
	 * @return void
	 */
	private void updateInfo(){
		// Department and doctor come from the registration record nested inside the DTO, hospital
		// from the hospital entity, patient name from the person, and take-number and record code
		// from the server response.
		textViewDept.setText(hosRegDto.getNanNingHosReg().getDepartmentName());
		textViewHos.setText(hisHospitalEntity.getName());
		textViewDoc.setText(hosRegDto.getNanNingHosReg().getOrgandoctorName());
		textViewPsn.setText(personInfo.getName());
		textViewNum.setText(offerNoResponse.getTakeNo());
		textViewHosCode.setText(offerNoResponse.getMedicalCode());
	}
}
