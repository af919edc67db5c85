/*
 * Lists a patient's registration records and, when a row is tapped, asks the server for a
 * take-number for that record. getView fills each row from the record nested in its
 * NanNingHosRegDto and reuses row views through a ViewHolder stored as the view tag. doGetOffer
 * sends the DTO through GetOfferNetOperate with a persistent cookie store and shows a loading
 * dialog during the call. On a non-null response it opens GetOfferDetailActivity with the patient
 * and hospital given to the two setters, plus the record and the response. Call those setters
 * before any tap, or those extras are null.
 */
package com.neusoft.gopayyt.getoffer.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.neusoft.gopayyt.R;
import com.neusoft.gopayyt.base.http.HttpHelper;
import com.neusoft.gopayyt.base.net.NCallback;
import com.neusoft.gopayyt.base.net.NRestAdapter;
import com.neusoft.gopayyt.base.ui.DrugLoadingDialog;
import com.neusoft.gopayyt.base.utils.LogUtil;
import com.neusoft.gopayyt.base.utils.StrUtil;
import com.neusoft.gopayyt.core.adapter.BaseListAdapter;
import com.neusoft.gopayyt.core.net.cookie.PersistentCookieStore;
import com.neusoft.gopayyt.function.hospitallist.data.HisHospitalEntity;
import com.neusoft.gopayyt.getoffer.GetOfferDetailActivity;
import com.neusoft.gopayyt.getoffer.data.NanNingHosReg;
import com.neusoft.gopayyt.getoffer.data.NanNingHosRegDto;
import com.neusoft.gopayyt.getoffer.data.OfferNoResponse;
import com.neusoft.gopayyt.getoffer.net.GetOfferNetOperate;
import com.neusoft.gopayyt.insurance.data.PersonInfoEntity;

import java.util.List;

import retrofit.client.Header;

/**
 * 申领号业务列表适配器
 * @Title: com.neusoft.gopayyt.getoffer.adapter.GetOfferListAdapter.java 
 */
public class GetOfferListAdapter extends BaseListAdapter<NanNingHosRegDto> {
	
	/**
	 * Used for resources, toasts, the cookie store, the REST adapter and starting the detail
	 * activity.
	 */
	private Context context;
	/**
	 * 当前就诊人
	 */
	private PersonInfoEntity currentPerson;
	/**
	 * 当前就诊医院
	 */
	private HisHospitalEntity hisHospitalEntity;
	/**
	 * 加载窗口
	 */
	private DrugLoadingDialog loadingDialog;
	
	public GetOfferListAdapter(Context context,List<NanNingHosRegDto> list) {
		super(context, list);
		
		this.context = context;
		// One dialog per adapter is shared by every request; showing is guarded by isShow, so a
		// second tap while loading does not call showLoading again.
		loadingDialog = DrugLoadingDialog.createProgrssDialog(this.context);
	}

	@SuppressLint("InflateParams") 
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder h;
		
		// A new row is inflated and its views looked up once; recycled rows reuse the holder from
		// the tag, so every field below must be set on every call or another item's values remain
		// visible.
		if(convertView == null){
			convertView = getmInflater().inflate(R.layout.view_getoffer_list_item, null);
			
			h = new ViewHolder();
			h.textViewDept = (TextView)convertView.findViewById(R.id.textViewDept);
			h.textViewStatus = (TextView)convertView.findViewById(R.id.textViewStatus);
			h.textViewDoctor = (TextView)convertView.findViewById(R.id.textViewDoctor);
			h.textViewDoctorTitle = (TextView)convertView.findViewById(R.id.textViewDoctorTitle);
			h.textViewDate = (TextView)convertView.findViewById(R.id.textViewDate);
			h.textViewNoon = (TextView)convertView.findViewById(R.id.textViewNoon);
			h.textViewTime = (TextView)convertView.findViewById(R.id.textViewTime);
			
			convertView.setTag(h);
		}
		else{
			h = (ViewHolder)convertView.getTag();
		}
		
		final NanNingHosRegDto item = getList().get(position);
		NanNingHosReg body = item.getNanNingHosReg();
		
		h.textViewDept.setText(body.getDepartmentName());
		// Every listed record shows the same fixed status string taken from resources.
		h.textViewStatus.setText(context.getResources().getString(R.string.activity_getoffer_status_ok));
		h.textViewDoctor.setText(body.getOrgandoctorName());
		// The title view is hidden on every row, so no doctor title is displayed.
		h.textViewDoctorTitle.setVisibility(View.GONE);
		h.textViewDate.setText(body.getSourceDate());
		h.textViewNoon.setText(getNoonStr(body.getSourceTimeType()));
		// When the slot name is empty the text is cleared, so a recycled row shows no time from the
		// previous item.
		if(StrUtil.isNotEmpty(body.getTimestypeNoName())){
			h.textViewTime.setText(body.getTimestypeNoName());
		}
		else{
			h.textViewTime.setText("");
		}
		
		/**
		 * 设置item点击事件
		 */
		convertView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The listener captures the final item for this position, so tapping a recycled
				// row requests the record that row currently shows.
				doGetOffer(item);
			}
		});
		
		return convertView;
	}

	@Override
	public long getItemId(int position) {
		// The row id is the position, not the record's registerId.
		return position;
	}
	
	public void setCurrentPerson(PersonInfoEntity value){
		currentPerson = value;
	}
	public void setCurrentHospital(HisHospitalEntity value){
		hisHospitalEntity = value;
	}
	
	/**
	 * Maps the time-of-day code to its label: "1" gives 上午, "2" gives 下午, "3" gives 晚上, and any
	 * other code gives an empty string; for example "2" returns 下午.
	 */
	private String getNoonStr(String timesType){
		String result = "";
		// Values StrUtil.isEmpty reports as empty become "" before the switch, because switching
		// on a null String throws NullPointerException.
		timesType = StrUtil.isEmpty(timesType) ? "" : timesType;
		
		switch (timesType) {
		case "1":
			result = "上午";
			break;
		case "2":
			result = "下午";
			break;
		case "3":
			result = "晚上";
			break;
		default:
			result = "";
			break;
		}
		
		return result;
	}
	
	/**
	 * 申领
	 * @Title: GetOfferListAdapter.java 
	 * @param dto
	 * @return void
	 */
	private void doGetOffer(final NanNingHosRegDto dto){
		
		PersistentCookieStore cookie = new PersistentCookieStore(context);
		NRestAdapter<GetOfferNetOperate> restAdapter = new NRestAdapter<GetOfferNetOperate>(context, HttpHelper.loadBaseHttpUrl(context), GetOfferNetOperate.class);
        GetOfferNetOperate op = restAdapter.setCookie(cookie).create();
        // If no service proxy is created the method returns before the dialog is shown, so no
        // loading dialog is left open.
        if(op == null){return;}
		
        if (loadingDialog != null && !loadingDialog.isShow()) {
        	loadingDialog.showLoading(null);
		}
        
        // The DTO itself is the request body, and the callback parses the reply into
        // OfferNoResponse.
        op.getOfferDetail(dto, new NCallback<OfferNoResponse>(context, OfferNoResponse.class) {
			
			@Override
			public void onSuccess(int statusCode, List<Header> headers,OfferNoResponse response) {
				// A null response opens nothing, but the dialog is still hidden below.
				if(response != null){
					Intent intent = new Intent();
					intent.setClass(context,GetOfferDetailActivity.class);
					// These four keys are read back by GetOfferDetailActivity.getIntentData;
					// renaming one side without the other leaves that field null there.
					intent.putExtra("PersonInfo", currentPerson);
					intent.putExtra("HospitalInfo", hisHospitalEntity);
					intent.putExtra("HosRegDto", dto);
					intent.putExtra("OfferNoRes", response);
					context.startActivity(intent);
				}
				
				if (loadingDialog != null && loadingDialog.isShow()) {
					loadingDialog.hideLoading();
				}
			}
			
			@Override
			public void onFailure(int statusCode, List<Header> headers,
					int errorCode, String message, Throwable throwable) {
				// A toast appears only for error codes from -9 to 9 with a non-empty message. For
				// example, code 3 with text shows that text, while code 500 is only logged. The
				// message is logged in every case.
				if(errorCode > -10 && errorCode < 10 && StrUtil.isNotEmpty(message)){
					Toast.makeText(context, message, Toast.LENGTH_LONG).show();
				}
				LogUtil.e(GetOfferListAdapter.class.getSimpleName(), message);
				
				if (loadingDialog != null && loadingDialog.isShow()) {
					loadingDialog.hideLoading();
				}
			}
		});
	}
	
	/**
	 * Caches a row's text views so getView looks them up only when the row is first inflated.
	 */
	private class ViewHolder{
		/**
		 * 申领科室名称
		 */
		private TextView textViewDept;
		/**
		 * 申领状态
		 */
		private TextView textViewStatus;
		/**
		 * 申领医生名称
		 */
		private TextView textViewDoctor;
		/**
		 * 申领医生职称
		 */
		private TextView textViewDoctorTitle;
		/**
		 * 申领日期
		 */
		private TextView textViewDate;
		/**
		 * 申领日期时间段（1，上午；2，下午；3，晚上）
		 */
		private TextView textViewNoon;
		/**
		 * 申领具体时间
		 */
		private TextView textViewTime;
	}
}
