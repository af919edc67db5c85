/*
 * Shows one doctor's profile, lets the user follow or unfollow the doctor, and lists the doctor's
 * bookable schedules so a time slot can be chosen and handed to RegConfirmActivity. onCreate shows
 * a loading dialog and calls getDoctorDetailInfo; its success refreshes the header, then
 * getScheduleDept picks a department and getScheduleList loads page one. Tapping a schedule goes
 * through the public getTimeList, which either books the single slot directly or opens a bottom
 * popup of slots. The lists scList, deptList and timeList are created once and refilled in place,
 * because the adapters hold those same instances. Favourite calls attach a PersistentCookieStore;
 * the other requests do not.
 */
package com.neusoft.gopayyt.doctor;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.format.DateUtils;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.ImageLoader.ImageContainer;
import com.fasterxml.jackson.core.type.TypeReference;
import com.neusoft.gopayyt.init.BaseApplication;
import com.neusoft.gopayyt.R;
import com.neusoft.gopayyt.base.http.HttpHelper;
import com.neusoft.gopayyt.base.net.NCallback;
import com.neusoft.gopayyt.base.net.NRestAdapter;
import com.neusoft.gopayyt.base.ui.CircleImageView;
import com.neusoft.gopayyt.base.ui.DrugLoadingDialog;
import com.neusoft.gopayyt.base.ui.ExpandableTextView;
import com.neusoft.gopayyt.base.utils.ImageUtil;
import com.neusoft.gopayyt.base.utils.LogUtil;
import com.neusoft.gopayyt.base.utils.StrUtil;
import com.neusoft.gopayyt.core.net.cookie.PersistentCookieStore;
import com.neusoft.gopayyt.core.ui.activity.SiActivity;
import com.neusoft.gopayyt.core.ui.view.pull2fresh.PullToRefreshBase;
import com.neusoft.gopayyt.core.ui.view.pull2fresh.PullToRefreshBase.Mode;
import com.neusoft.gopayyt.core.ui.view.pull2fresh.PullToRefreshBase.OnRefreshListener2;
import com.neusoft.gopayyt.core.ui.view.pull2fresh.PullToRefreshListView;
import com.neusoft.gopayyt.function.account.LoginAgent;
import com.neusoft.gopayyt.function.account.LoginManager;
import com.neusoft.gopayyt.function.account.LoginModel;
import com.neusoft.gopayyt.function.actionbar.SiActionBar;
import com.neusoft.gopayyt.function.department.data.HisDepartmentEntity;
import com.neusoft.gopayyt.function.doctor.DoctorScheduleAdapter;
import com.neusoft.gopayyt.function.doctor.ScheduleTimeListAdapter;
import com.neusoft.gopayyt.function.doctor.data.BitmapCache;
import com.neusoft.gopayyt.function.doctor.data.HisDoctorEntity;
import com.neusoft.gopayyt.function.doctor.data.HisScheduleEntity;
import com.neusoft.gopayyt.function.doctor.data.HisTimeIntervalEntity;
import com.neusoft.gopayyt.function.hospitallist.data.HisHospitalEntity;
import com.neusoft.gopayyt.function.pagination.PaginationEntity;
import com.neusoft.gopayyt.reg.RegConfirmActivity;

import java.util.ArrayList;
import java.util.List;

import retrofit.client.Header;
import retrofit.http.POST;
import retrofit.http.Path;

public class DoctorDetailActivity extends SiActivity {
	/**
	 * Extra keys read in getIntentData; callers put a serializable HisDoctorEntity,
	 * HisHospitalEntity and HisDepartmentEntity under them.
	 */
	public static final String INTENT_KEY_DOCTOR = "doctor";
	public static final String INTENT_KEY_HOSPITAL = "hospital";
	public static final String INTENT_KEY_CURDEPT = "curDept";
	
	private RelativeLayout layoutBaseInfo;
	private RelativeLayout layoutInfo;
	private TextView textViewName;
	private TextView textViewTitle;
	private TextView textViewHos;
	private TextView textViewDept;
	private CheckBox textViewStar;
	private ExpandableTextView textViewInfo;
	private TextView spinnerScheduleDept;
	private PullToRefreshListView scheduleListView;
	private CircleImageView imageViewFace;
	private RelativeLayout emptyView;
	private 	ListView realListView;
	
	private HisDoctorEntity docEntity;
	private HisHospitalEntity hosEntity;
	private HisDepartmentEntity deptEntity;
	/**
	 * Page number last reported by the server for the schedule list; a pull-up asks for this value
	 * plus one, and a refresh resets it from the answer.
	 */
	private int currentPage = 1;
	private List<HisScheduleEntity> scList;
	private DoctorScheduleAdapter scAdapter;
	private RequestQueue queue;
	private ImageLoader imageLoader;
	private List<HisDepartmentEntity> deptList;
	private HisDepartmentEntity currentDept;
	/**
	 * Follow state as last confirmed by the server; the star click uses it, not the CheckBox
	 * state, to choose between setStar and unSetStar.
	 */
	private boolean isFavor = false;
	//popup window related
	private LinearLayout popView;
	private LinearLayout popViewDept;
	private PopupWindow popupWindow;
	private PopupWindow popupWindowDept;
	private ListView listViewScheduleTime;
	private Button buttonOkay;
	private Button buttonCancel;
	private ScheduleTimeListAdapter stAdapter;
	private List<HisTimeIntervalEntity> timeList;
	private ListView listViewDept;
	private DoctorScDeptListAdapter dpAdapter;
	/**
	 * Window attributes saved when the time popup is shown, so the dismiss listener can put the
	 * dim back to full opacity.
	 */
	private WindowManager.LayoutParams lp;
	
	/**
	 * Schedule whose slots were last requested by getTimeList; reg sends it along as the schedule
	 * info.
	 */
	private HisScheduleEntity currentScheduleEntity;
	
	private DrugLoadingDialog loadingDialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_doctor_detail);
		initView();
		initData();
		initEvent();
		
		// The dialog shown here is hidden once getScheduleList answers, when the department
		// list comes back empty, or when the detail or department request fails.
		if(loadingDialog != null && !loadingDialog.isShow()){
			loadingDialog.showLoading(null);
		}
		
		getDoctorDetailInfo();
	}

	@Override
	protected void initView() {
		layoutBaseInfo = (RelativeLayout) findViewById(R.id.layoutBaseInfo);
		layoutInfo = (RelativeLayout) findViewById(R.id.layoutInfo);
		imageViewFace = (CircleImageView) findViewById(R.id.imageViewFace);
		textViewName = (TextView) findViewById(R.id.textViewName);
		textViewTitle = (TextView) findViewById(R.id.textViewTitle);
		textViewHos = (TextView) findViewById(R.id.textViewHos);
		textViewDept = (TextView) findViewById(R.id.textViewDept);
		textViewStar = (CheckBox) findViewById(R.id.textViewStar);
		textViewInfo = (ExpandableTextView) findViewById(R.id.textViewInfo);
		spinnerScheduleDept = (TextView) findViewById(R.id.spinnerScheduleDept);
		scheduleListView = (PullToRefreshListView) findViewById(R.id.scheduleListView);
		LayoutInflater layoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		// Both popups are inflated once here with no parent and reused; their list views and
		// buttons are looked up inside the inflated layouts, not the activity layout.
		popView = (LinearLayout) layoutInflater.inflate(R.layout.view_doctor_schedule_time_list_popup, null);	
		listViewScheduleTime = (ListView) popView.findViewById(R.id.listViewScheduleTime);
		buttonOkay = (Button) popView.findViewById(R.id.buttonOkay);
		buttonCancel = (Button) popView.findViewById(R.id.buttonCancel);
		
		popViewDept = (LinearLayout) layoutInflater.inflate(R.layout.view_doctor_popup_dept_dropdown, null);	
		listViewDept = (ListView) popViewDept.findViewById(R.id.listViewDept);
		
		emptyView = (RelativeLayout) findViewById(R.id.emptyView);
		// Both pull directions are active: pulling down reloads page one, pulling up appends the
		// next page.
		scheduleListView.setMode(Mode.BOTH);	
		scheduleListView.setScrollingWhileRefreshingEnabled(true);
		// The inner ListView is kept because the empty view must be attached to it, not to the
		// pull-to-refresh wrapper.
		realListView = scheduleListView.getRefreshableView();
		scList = new ArrayList<HisScheduleEntity>();
		// Image requests share the application-wide Volley queue; BitmapCache backs the
		// ImageLoader for the doctor photo.
		queue = BaseApplication.getRequestQueue(this);
		imageLoader = new ImageLoader(queue, new BitmapCache());
		deptList = new ArrayList<HisDepartmentEntity>();
		timeList = new ArrayList<HisTimeIntervalEntity>();
		loadingDialog = DrugLoadingDialog.createProgrssDialog(this);
	}

	@Override
	protected void initData() {
		getIntentData();
		
		View.OnClickListener backOnClickListener = new OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		};
		SiActionBar.getTitleAndBackActionBar(getSupportActionBar(), backOnClickListener, "医生详情");
	}

	@Override
	protected void initEvent() {
		// The empty view stays hidden until setEmptyView attaches it, which happens only when the
		// department list or the schedule list comes back empty.
		emptyView.setVisibility(View.GONE);
		scAdapter = new DoctorScheduleAdapter(this, scList);
		scheduleListView.setAdapter(scAdapter);
		dpAdapter = new DoctorScDeptListAdapter(this, deptList);
		listViewDept.setAdapter(dpAdapter);
		
		scheduleListView.setOnRefreshListener(new OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				String label = DateUtils.formatDateTime(getApplicationContext(),
						System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
				scheduleListView.getLoadingLayoutProxy().setLastUpdatedLabel(
						getString(R.string.pulltorefresh_last_refresh) + label);
				// currentDept is null until the department request succeeds, and getScheduleList
				// dereferences it, so pulls before then only update the label.
				if(currentDept != null){
					getScheduleList(false);
				}
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				String label = DateUtils.formatDateTime(getApplicationContext(),
						System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
				scheduleListView.getLoadingLayoutProxy().setLastUpdatedLabel(
						getString(R.string.pulltorefresh_last_refresh) + label);
				if(currentDept != null){
					getScheduleList(true);
				}
			}
		});
		
		textViewStar.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The toggle runs inside LoginManager.run, so it is tied to a logged-in user; the
				// CheckBox flips its own check on click, and the failure paths of setStar and
				// unSetStar flip it back.
				LoginManager.run(DoctorDetailActivity.this, new LoginAgent() {
					@Override
					public void execute() {
						if(isFavor){
							unSetStar();
						}else{
							setStar();
						}		
					}
				});
			}
		});
		
		listViewDept.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if(popupWindowDept != null && popupWindowDept.isShowing()){
					popupWindowDept.dismiss();
				}
				// Choosing a department replaces the list from page one rather than appending,
				// since schedules from two departments must not mix.
				currentDept = deptList.get(position);
				spinnerScheduleDept.setText(currentDept.getName());
				getScheduleList(false);
			}
		});
		
		spinnerScheduleDept.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startPopupWindowDept();
			}
		});
		
		buttonOkay.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// A negative index means no slot has been tapped yet, so the popup stays open and
				// the user is prompted.
				int selectedIndex = stAdapter.getSelectedIndex();
				if(selectedIndex >= 0){
					final HisTimeIntervalEntity timeEntity = timeList.get(selectedIndex);
					reg(timeEntity);
					popupWindow.dismiss();
				}else{
					Toast.makeText(DoctorDetailActivity.this, "请选择预约时段", Toast.LENGTH_LONG).show();
				}
			}
		});
		
		buttonCancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
			}
		});
		
		listViewScheduleTime.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Only the adapter's selected index changes; notifyDataSetChanged redraws rows so
				// the highlight follows the tap.
				stAdapter.setSelectedIndex(position);
				stAdapter.notifyDataSetChanged();
			}
		});
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// onResume also runs right after onCreate, so the follow state is fetched on first display
		// and again after the user returns, for example from a login screen.
		if(LoginModel.hasLogin()){
			isSetStar();
		}else{
			isFavor = false;
			textViewStar.setChecked(false);
		}
	}
	
	/**
	 * Missing extras leave the fields null; docEntity must be present because every request uses
	 * its id, while a null hosEntity only makes getDoctorDetailInfo fetch the hospital.
	 */
	private void getIntentData(){
		Intent intent = getIntent();
		if(intent == null){
			return;
		}
		docEntity = (HisDoctorEntity) intent.getSerializableExtra(DoctorDetailActivity.INTENT_KEY_DOCTOR);
		hosEntity = (HisHospitalEntity) intent.getSerializableExtra(DoctorDetailActivity.INTENT_KEY_HOSPITAL);
		deptEntity = (HisDepartmentEntity) intent.getSerializableExtra(DoctorDetailActivity.INTENT_KEY_CURDEPT);
	}
	

	/**
	 * Needs a non-empty doctor name, since the placeholder avatar is cut from it with substring.
	 */
	private void updateView(){
		String docName = docEntity.getName();
		// The placeholder letter is the last character for a name containing Chinese and the first
		// character otherwise; for "Smith" it is "S".
		if(StrUtil.isContainChinese(docName)){
			imageViewFace.setImageBitmap(ImageUtil.generateImgFromChar(
					this, docName.substring(docName.length() - 1)));
		}else{
			imageViewFace.setImageBitmap(ImageUtil.generateImgFromChar(
					this, docName.substring(0, 1)));
		}
		if(docEntity.getImgUrl() != null){
			// Volley's ImageLoader may call onResponse at once with a null bitmap when the image
			// is not cached yet, so the placeholder is replaced only when a real bitmap arrives;
			// errors keep the placeholder.
			imageLoader.get(HttpHelper.loadImageHttpUrlString(this, docEntity.getImgUrl()), new ImageLoader.ImageListener() {  
			    @Override  
			    public void onResponse(ImageContainer response, boolean isImmediate) {  
			        if (response.getBitmap() != null) {  
			        	imageViewFace.setImageBitmap(response.getBitmap());  
			        }  
			    }  

			    @Override  
			    public void onErrorResponse(VolleyError error) {  
			    } 
			}); 
		}
		
		textViewName.setText(docEntity.getName());
		textViewTitle.setText(docEntity.getTitle());
		textViewHos.setText(docEntity.getHosName());
		textViewDept.setText(docEntity.getDeptName());
		StringBuilder builderInfo = new StringBuilder();
		// Missing introduction or skills are shown as a fixed placeholder word instead of the text
		// "null" that StringBuilder would append.
		builderInfo.append("经历：").append(docEntity.getIntroduction() == null ? "暂无" : docEntity.getIntroduction())
		       .append("\n擅长：").append(docEntity.getSkills() == null ? "暂无" : docEntity.getSkills());
		textViewInfo.setText(builderInfo.toString());
	}
	
	private void getDoctorDetailInfo(){
		NRestAdapter<FetchDoctorUnify> restApapter = new NRestAdapter<FetchDoctorUnify>(this, HttpHelper.loadBaseHttpUrl(this), FetchDoctorUnify.class);
		FetchDoctorUnify fetchUnify = restApapter.create();
		if(fetchUnify == null){
			return;
		}
		// The TypeReference tells NCallback which generic type to deserialize the response body
		// into.
		fetchUnify.getDoctorInfo(docEntity.getId(), new NCallback<HisDoctorEntity>(this, new TypeReference<HisDoctorEntity>(){}) {
			@Override
			public void onSuccess(int responseStatus, List<Header> headers,
					HisDoctorEntity result) {
				// The server copy replaces the one from the intent, so the later department,
				// schedule and hospital requests use its fields.
				docEntity = result;
				updateView();
				// The department request is started only after the detail arrives, so the loading
				// dialog shown in onCreate stays up across both calls.
				getScheduleDept();
				if(hosEntity == null){
					getHospitalInfo();
				}  
			}
			
			@Override
			public void onFailure(int errorCode, List<Header> headers,
					int requestStatus, String errorMessage, Throwable throwable) {
				// The error message is shown to the user only when requestStatus lies between -9
				// and 9; any other status is only logged.
				if(requestStatus > -10 && requestStatus < 10){
					if(StrUtil.isNotEmpty(errorMessage)){
						Toast.makeText(DoctorDetailActivity.this, errorMessage, Toast.LENGTH_LONG).show();
					}
				}
				LogUtil.e(DoctorDetailActivity.class, errorMessage);
				if(loadingDialog != null && loadingDialog.isShow()){
					loadingDialog.hideLoading();
				}
			}
		});
	}
	
	private void getScheduleDept(){
		NRestAdapter<FetchDoctorUnify> restApapter = new NRestAdapter<FetchDoctorUnify>(this, HttpHelper.loadBaseHttpUrl(this), FetchDoctorUnify.class);
		FetchDoctorUnify fetchUnify = restApapter.create();
		if(fetchUnify == null){
			return;
		}
		fetchUnify.getDoctorScDept(docEntity.getId(), new NCallback<List<HisDepartmentEntity>>(this, new TypeReference<List<HisDepartmentEntity>>(){}) {
			@Override
			public void onSuccess(int responseStatus, List<Header> headers,
					List<HisDepartmentEntity> result) {
				// With no departments there is nothing to page through, so the dialog is closed
				// here, because getScheduleList, which usually closes it, is never called.
				if(result.isEmpty()){
					deptList.clear();
					Toast.makeText(DoctorDetailActivity.this, "医生当前无排班科室", Toast.LENGTH_LONG).show();
					realListView.setEmptyView(emptyView);
					if(loadingDialog != null && loadingDialog.isShow()){
						loadingDialog.hideLoading();
					}
				}else{
					deptList.addAll(result);
					dpAdapter.notifyDataSetChanged();
					// The department passed in the intent is matched by id against the returned
					// list, so the entity taken is the server's copy; for intent dept id 12 and
					// returned ids 5, 12, 30, the second entry is chosen.
					if(deptEntity != null){
						for(HisDepartmentEntity entity : deptList){
							if(entity.getId().equals(deptEntity.getId())){
								currentDept = entity;
								break;
							}
						}
					}else{
						currentDept = deptList.get(0);
					}
					// the requested department may not be among the scheduled ones
					if(currentDept == null){
						currentDept = deptList.get(0);
					}
					spinnerScheduleDept.setText(currentDept.getName());
					// A fresh load of page one for the chosen department; its callback also closes
					// the loading dialog.
					getScheduleList(false);
				}
			}
			
			@Override
			public void onFailure(int errorCode, List<Header> headers,
					int requestStatus, String errorMessage, Throwable throwable) {
				if(requestStatus > -10 && requestStatus < 10){
					if(StrUtil.isNotEmpty(errorMessage)){
						Toast.makeText(DoctorDetailActivity.this, errorMessage, Toast.LENGTH_LONG).show();
					}
				}
				LogUtil.e(DoctorDetailActivity.class, errorMessage);
				if(loadingDialog != null && loadingDialog.isShow()){
					loadingDialog.hideLoading();
				}
			}
		});
	}
	
	private void setStar(){
		// The cookie store sends the saved session cookies with the request.
		PersistentCookieStore store = new PersistentCookieStore(this);
		NRestAdapter<FetchDoctorUnify> restApapter = 
				new NRestAdapter<FetchDoctorUnify>(this, HttpHelper.loadBaseHttpUrl(this), FetchDoctorUnify.class)
			.setCookie(store);
		FetchDoctorUnify fetchUnify = restApapter.create();
		if(fetchUnify == null){
			return;
		}
		fetchUnify.setDoctorStar(docEntity.getId(), new NCallback<String>(this, String.class) {
			@Override
			public void onSuccess(int responseStatus, List<Header> headers,
					String result) {
				// Only the exact reply "OK" counts as success; any other reply, including null,
				// reverts the star to unchecked.
				if(result != null && "OK".equals(result)){
					isFavor = true;
				}else{
					Toast.makeText(DoctorDetailActivity.this, "关注失败，请稍候再试", Toast.LENGTH_LONG).show();
					isFavor = false;
					textViewStar.setChecked(false);
				}
			}
			
			@Override
			public void onFailure(int errorCode, List<Header> headers,
					int requestStatus, String errorMessage, Throwable throwable) {
				if(requestStatus > -10 && requestStatus < 10){
					if(StrUtil.isNotEmpty(errorMessage)){
						Toast.makeText(DoctorDetailActivity.this, errorMessage, Toast.LENGTH_LONG).show();
					}
				}
				LogUtil.e(DoctorDetailActivity.class, errorMessage);
				isFavor = false;
				textViewStar.setChecked(false);
			}
		});
	}
	
	private void unSetStar(){
		PersistentCookieStore store = new PersistentCookieStore(this);
		NRestAdapter<FetchDoctorUnify> restApapter = 
				new NRestAdapter<FetchDoctorUnify>(this, HttpHelper.loadBaseHttpUrl(this), FetchDoctorUnify.class)
			.setCookie(store);
		FetchDoctorUnify fetchUnify = restApapter.create();
		if(fetchUnify == null){
			return;
		}
		fetchUnify.setDoctorUnstar(docEntity.getId(), new NCallback<String>(this, String.class) {
			@Override
			public void onSuccess(int responseStatus, List<Header> headers,
					String result) {
				// Any reply other than "OK" restores the followed state and re-checks the star
				// that the click had cleared.
				if(result != null && "OK".equals(result)){
					isFavor = false;
				}else{
					Toast.makeText(DoctorDetailActivity.this, "取消关注失败，请稍候再试", Toast.LENGTH_LONG).show();
					isFavor = true;
					textViewStar.setChecked(true);
				}
			}
			
			@Override
			public void onFailure(int errorCode, List<Header> headers,
					int requestStatus, String errorMessage, Throwable throwable) {
				if(requestStatus > -10 && requestStatus < 10){
					if(StrUtil.isNotEmpty(errorMessage)){
						Toast.makeText(DoctorDetailActivity.this, errorMessage, Toast.LENGTH_LONG).show();
					}
				}
				LogUtil.e(DoctorDetailActivity.class, errorMessage);
				isFavor = true;
				textViewStar.setChecked(true);
			}
		});
	}
	
	/**
	 * Reads the follow state from the server; a null result leaves isFavor and the star unchanged,
	 * and failures are only reported.
	 */
	private void isSetStar(){
		PersistentCookieStore store = new PersistentCookieStore(this);
		NRestAdapter<FetchDoctorUnify> restApapter = 
				new NRestAdapter<FetchDoctorUnify>(this, HttpHelper.loadBaseHttpUrl(this), FetchDoctorUnify.class)
			.setCookie(store);
		FetchDoctorUnify fetchUnify = restApapter.create();
		if(fetchUnify == null){
			return;
		}
		fetchUnify.isDoctorStar(docEntity.getId(), new NCallback<Boolean>(this, new TypeReference<Boolean>(){}) {
			@Override
			public void onSuccess(int responseStatus, List<Header> headers,
					Boolean result) {
				if(result != null){
					isFavor = result;
					textViewStar.setChecked(result);
				}
			}
			
			@Override
			public void onFailure(int errorCode, List<Header> headers,
					int requestStatus, String errorMessage, Throwable throwable) {
				if(requestStatus > -10 && requestStatus < 10){
					if(StrUtil.isNotEmpty(errorMessage)){
						Toast.makeText(DoctorDetailActivity.this, errorMessage, Toast.LENGTH_LONG).show();
					}
				}
				LogUtil.e(DoctorDetailActivity.class, errorMessage);
			}
		});
	}
	
	private void getScheduleList(final boolean bAddToLast){
		// A refresh always asks for page 1; an append asks for the page after the last one
		// received, so with currentPage 3 the request is for page 4.
		int pageno = 1;
		if(bAddToLast){
			pageno = currentPage + 1;
		}
		NRestAdapter<FetchDoctorUnify> restApapter = new NRestAdapter<FetchDoctorUnify>(this, HttpHelper.loadBaseHttpUrl(this), FetchDoctorUnify.class);
		FetchDoctorUnify fetchUnify = restApapter.create();
		if(fetchUnify == null){
			return;
		}
		fetchUnify.getScheduleList(currentDept.getHosId(), currentDept.getId(), docEntity.getId(), pageno, new NCallback<PaginationEntity<HisScheduleEntity>>(this, new TypeReference<PaginationEntity<HisScheduleEntity>>(){}) {
			@Override
			public void onSuccess(int responseStatus, List<Header> headers,
					PaginationEntity<HisScheduleEntity> result) {
				// Rows are cleared inside the callback, so the old list stays visible until the
				// new page arrives.
				if(!bAddToLast){
					scList.clear();
				}
				if(result != null){
					// currentPage takes the page number the server reports, not the one requested,
					// so the next append follows the server's numbering.
					currentPage = result.getPageNo();
					scList.addAll(result.getList());
				}
				scAdapter.notifyDataSetChanged();
				if(scList.isEmpty()){
					realListView.setEmptyView(emptyView);
				}
				// The pull indicator is ended on success and on failure alike; otherwise the list
				// would stay in its refreshing state.
				scheduleListView.onRefreshComplete();
				if(loadingDialog != null && loadingDialog.isShow()){
					loadingDialog.hideLoading();
				}
			}
			
			@Override
			public void onFailure(int errorCode, List<Header> headers,
					int requestStatus, String errorMessage, Throwable throwable) {
				if(requestStatus > -10 && requestStatus < 10){
					if(StrUtil.isNotEmpty(errorMessage)){
						Toast.makeText(DoctorDetailActivity.this, errorMessage, Toast.LENGTH_LONG).show();
					}
				}
				LogUtil.e(DoctorDetailActivity.class, errorMessage);
				scheduleListView.onRefreshComplete();
				if(loadingDialog != null && loadingDialog.isShow()){
					loadingDialog.hideLoading();
				}
			}
		});
	}
	
	/**
	 * Public entry for fetching the time slots of one schedule; the schedule is stored first so
	 * reg can send it along with whichever slot is chosen.
	 */
	public void getTimeList(final HisScheduleEntity scEntity){
		if(loadingDialog != null && !loadingDialog.isShow()){
			loadingDialog.showLoading(null);
		}
		currentScheduleEntity = scEntity;
		NRestAdapter<FetchDoctorUnify> restApapter = new NRestAdapter<FetchDoctorUnify>(this, HttpHelper.loadBaseHttpUrl(this), FetchDoctorUnify.class);
		FetchDoctorUnify fetchUnify = restApapter.create();
		if(fetchUnify == null){
			return;
		}
		fetchUnify.getTimeList(scEntity.getId(), new NCallback<List<HisTimeIntervalEntity>>(this, new TypeReference<List<HisTimeIntervalEntity>>(){}) {
			@Override
			public void onSuccess(int responseStatus, List<Header> headers,
					List<HisTimeIntervalEntity> result) {
				if(loadingDialog != null && loadingDialog.isShow()){
					loadingDialog.hideLoading();
				}
				// timeList is refilled in place because the popup's adapter was built over this
				// same list instance.
				timeList.clear();
				timeList.addAll(result);
				// No slots gives a message, exactly one slot is booked without asking, and two or
				// more open the selection popup.
				if(timeList.isEmpty()){
					Toast.makeText(DoctorDetailActivity.this, "排班时间有误，请稍后再试", Toast.LENGTH_LONG).show();
				}else if(timeList.size() > 1){
					startPopupWindowTime();
				}else{
					reg(timeList.get(0));
				}
			}
			
			@Override
			public void onFailure(int errorCode, List<Header> headers,
					int requestStatus, String errorMessage, Throwable throwable) {
				if(requestStatus > -10 && requestStatus < 10){
					if(StrUtil.isNotEmpty(errorMessage)){
						Toast.makeText(DoctorDetailActivity.this, errorMessage, Toast.LENGTH_LONG).show();
					}
				}
				LogUtil.e(DoctorDetailActivity.class, errorMessage);
				if(loadingDialog != null && loadingDialog.isShow()){
					loadingDialog.hideLoading();
				}
			}
		});
	}
	
	/**
	 * Starting the confirm screen is wrapped in LoginManager.run, so it depends on the user being
	 * logged in.
	 */
	private void reg(final HisTimeIntervalEntity timeEntity){
		LoginManager.run(this, new LoginAgent() {
			@Override
			public void execute() {
				Intent intentRegi = new Intent(DoctorDetailActivity.this, RegConfirmActivity.class);
				intentRegi.putExtra("timeInfo", timeEntity);
				intentRegi.putExtra("scheduleInfo", currentScheduleEntity);
				intentRegi.putExtra("hospitalInfo", hosEntity);
				intentRegi.putExtra("doctorInfo", docEntity);
				// The department goes along as the displayed name text, not as an entity, so it
				// matches whatever the department selector shows.
				intentRegi.putExtra("deptInfo", spinnerScheduleDept.getText().toString());
				startActivity(intentRegi);
			}
		});
	}
	
	private void startPopupWindowTime() {
    	// The popup, its touch handling and its adapter are built on first use only; later calls
    	// just show it again over the refilled timeList.
    	if (popupWindow == null) {
    		WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
    		Point p = new Point();
			Display d = wm.getDefaultDisplay();
			d.getSize(p);
    		popupWindow = new PopupWindow(popView,
    				LinearLayout.LayoutParams.MATCH_PARENT,
    				(int) (p.y * 0.7));
    		popupWindow.setOutsideTouchable(true);
    		popupWindow.setTouchable(true);
    		popupWindow.setFocusable(true);
    		popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    		popupWindow.setAnimationStyle(R.style.PopupAnimation);
    		popupWindow.setTouchInterceptor(new OnTouchListener() {
    			@Override
    			public boolean onTouch(View v, MotionEvent event) {
    				// An outside touch is consumed and the dismiss is posted 100 ms later on the
    				// main thread, with a fresh isShowing check, since the popup may already be
    				// closed by then.
    				if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
    					final Handler handle = new Handler();
    					Runnable runnable = new Runnable() {
    						public void run() {
    							if (popupWindow != null && popupWindow.isShowing()) {
    								popupWindow.dismiss();
    							}
    						}
    					};
    					handle.postDelayed(runnable, 100);
    					return true;
    				}
    				return false;
    			}
    		});
    		popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
				@Override
				public void onDismiss() {
					// lp is assigned before every show, so it is set whenever this listener fires;
					// resetting alpha undoes the dim applied just before showing.
					lp.alpha = 1.0f;
					DoctorDetailActivity.this.getWindow().setAttributes(lp);
				}
			});
    		stAdapter = new ScheduleTimeListAdapter(DoctorDetailActivity.this, timeList);
    		listViewScheduleTime.setAdapter(stAdapter);
    	}
    	if (popupWindow != null && !popupWindow.isShowing()) {
    		lp = getWindow().getAttributes();
    		// The activity window is dimmed to 30 percent opacity while the slot popup is open.
    		lp.alpha = 0.3f;
    		getWindow().setAttributes(lp);
    		// layoutMain is used only as the anchor that supplies the window token for placing the
    		// popup at the bottom centre.
    		popupWindow.showAtLocation((View) findViewById(R.id.layoutMain), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    	}
    }
	
	private void startPopupWindowDept() {
    	if (popupWindowDept == null) {
    		WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
    		Point p = new Point();
			Display d = wm.getDefaultDisplay();
			d.getSize(p);
    		popupWindowDept = new PopupWindow(popViewDept,
    				p.x / 2,
    				LinearLayout.LayoutParams.WRAP_CONTENT);
    		popupWindowDept.setOutsideTouchable(true);
    		popupWindowDept.setTouchable(true);
    		popupWindowDept.setFocusable(true);
    		popupWindowDept.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    		popupWindowDept.setAnimationStyle(R.style.AnimationDropDownPop);
    		popupWindowDept.setTouchInterceptor(new OnTouchListener() {
    			@Override
    			public boolean onTouch(View v, MotionEvent event) {
    				if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
    					final Handler handle = new Handler();
    					Runnable runnable = new Runnable() {
    						public void run() {
    							if (popupWindowDept != null && popupWindowDept.isShowing()) {
    								popupWindowDept.dismiss();
    							}
    						}
    					};
    					handle.postDelayed(runnable, 100);
    					return true;
    				}
    				return false;
    			}
    		});
    	}
    	if (popupWindowDept != null && !popupWindowDept.isShowing()) {
    		// The dropdown opens under the department label, shifted 10 pixels left and 2 pixels
    		// down.
    		popupWindowDept.showAsDropDown(spinnerScheduleDept, -10, 2);
    	}
    }
	
	private void getHospitalInfo(){
		NRestAdapter<FetchDoctorUnify> restApapter = new NRestAdapter<FetchDoctorUnify>(this, HttpHelper.loadBaseHttpUrl(this), FetchDoctorUnify.class);
		FetchDoctorUnify fetchUnify = restApapter.create();
		if(fetchUnify == null){
			return;
		}
		fetchUnify.getHospitalInfo(docEntity.getHosId(), new NCallback<HisHospitalEntity>(this, new TypeReference<HisHospitalEntity>(){}) {
			@Override
			public void onSuccess(int responseStatus, List<Header> headers,
					HisHospitalEntity result) {
				// The hospital is needed only as an extra for the confirm screen; on failure
				// hosEntity stays null and reg still passes it.
				hosEntity = result;
			}
			@Override
			public void onFailure(int errorCode, List<Header> headers,
					int requestStatus, String errorMessage, Throwable throwable) {
				if(requestStatus > -10 && requestStatus < 10){
					if(StrUtil.isNotEmpty(errorMessage)){
						Toast.makeText(DoctorDetailActivity.this, errorMessage, Toast.LENGTH_LONG).show();
					}
				}
				LogUtil.e(DoctorDetailActivity.class, errorMessage);
			}
		});
	}
	
	@Override
	public void onBackPressed() {	
		// Back first closes an open time-slot popup and leaves the activity only when that popup
		// is not showing.
		if (popupWindow != null && popupWindow.isShowing()) {
			popupWindow.dismiss();
		}else{
			super.onBackPressed();
		}
	}
	
	public interface FetchDoctorUnify{
		@POST("/doctor/v1.0/get/{doctorid}.action")
		public void getDoctorInfo(@Path("doctorid") Long docId, NCallback<HisDoctorEntity> callback);
		@POST("/hisdept/v1.0/list/{doctid}.action")
		public void getDoctorScDept(@Path("doctid") Long docId, NCallback<List<HisDepartmentEntity>> callback);
		@POST("/favordoctor/v1.0/isfavor/{doctid}.do")
		public void isDoctorStar(@Path("doctid") Long docId, NCallback<Boolean> callback);
		@POST("/favordoctor/v1.0/add/{doctid}.do")
		public void setDoctorStar(@Path("doctid") Long docId, NCallback<String> callback);
		@POST("/favordoctor/v1.0/delete/{favorid}.do")
		public void setDoctorUnstar(@Path("favorid") Long favorId, NCallback<String> callback);
		/**
		 * The page number is part of the URL path, so each page is its own request;
		 * getScheduleList passes the department's hospital id, the department id and the doctor id
		 * in that order.
		 */
		@POST("/schedule/v1.1/list/{hosid}/{deptid}/{doctid}/{pageno}.action")
		public void getScheduleList(@Path("hosid") Long hosid, @Path("deptid") Long deptid, @Path("doctid") Long docid, @Path("pageno") int pageNo, NCallback<PaginationEntity<HisScheduleEntity>> callback);
		@POST("/timeinterval/v1.0/list/{scheduleid}.action")
		public void getTimeList(@Path("scheduleid") Long scheduleId, NCallback<List<HisTimeIntervalEntity>> callback);
		@POST("/hospital/v1.0/get/{hosid}.action")
		public void getHospitalInfo(@Path("hosid") Long hosid, NCallback<HisHospitalEntity> callback);
	}
}
