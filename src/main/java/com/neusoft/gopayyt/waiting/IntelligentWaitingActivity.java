/*
 * Shows the waiting-queue list for the currently selected insured person, refreshed by pull-down
 * and every 60 seconds while the screen is in the foreground. On start, DefaultInsuranceAgent
 * loads the person: with none, the user is sent to the add screen; with an unauthenticated person,
 * a popup leads into the e-card check; otherwise getWaitList loads the list. The shared personInfo
 * field is read by every load path, and the results from the select, add and e-card screens
 * replace it and reload. Those results arrive through onActivityResult, or, below API 21, as
 * AgentEvent posts on the bus handled by onAgentEvent.
 */
package com.neusoft.gopayyt.waiting;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.method.ScrollingMovementMethod;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fasterxml.jackson.core.type.TypeReference;
import com.neusoft.gopayyt.R;
import com.neusoft.gopayyt.base.http.HttpHelper;
import com.neusoft.gopayyt.base.net.NCallback;
import com.neusoft.gopayyt.base.net.NRestAdapter;
import com.neusoft.gopayyt.base.ui.DrugLoadingDialog;
import com.neusoft.gopayyt.base.utils.BusProvider;
import com.neusoft.gopayyt.base.utils.LogUtil;
import com.neusoft.gopayyt.base.utils.StrUtil;
import com.neusoft.gopayyt.core.net.cookie.PersistentCookieStore;
import com.neusoft.gopayyt.core.ui.activity.SiActivity;
import com.neusoft.gopayyt.core.ui.view.pull2fresh.PullToRefreshBase;
import com.neusoft.gopayyt.core.ui.view.pull2fresh.PullToRefreshListView;
import com.neusoft.gopayyt.ecard.LocalEcardEntryActivity;
import com.neusoft.gopayyt.ecard.util.ECardAgent;
import com.neusoft.gopayyt.function.actionbar.SiActionBar;
import com.neusoft.gopayyt.insurance.InsuranceBaseInfoActivity;
import com.neusoft.gopayyt.insurance.InsuranceManagementActivity;
import com.neusoft.gopayyt.insurance.data.AgentEvent;
import com.neusoft.gopayyt.insurance.data.PersonInfoEntity;
import com.neusoft.gopayyt.insurance.utils.DefaultInsuranceAgent;
import com.neusoft.gopayyt.waiting.adapter.WaitListAdapter;
import com.neusoft.gopayyt.waiting.data.SeenNoDto;
import com.neusoft.gopayyt.waiting.net.WaitingNetOperate;
import com.squareup.otto.Subscribe;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import retrofit.client.Header;

/**
 * 智能候诊界面
 * 
 */
public class IntelligentWaitingActivity extends SiActivity {
	/**
	 * Result codes for the select and add screens; 333 is the code of the local e-card entry
	 * screen and is handled together with REQUEST_CODE_INSURANCE_ADD.
	 */
	public static final int REQUEST_CODE_INSURANCE_SELECT = 1;
	public static final int REQUEST_CODE_INSURANCE_ADD = 2;
	private RelativeLayout layoutMain;
	private RelativeLayout layoutTitle;
	private TextView textViewTitle;
	private PullToRefreshListView waitListView;
	private ListView realListView;
	private RelativeLayout emptyView;
	private List<SeenNoDto> waitList;

	private PopupWindow popupWindowNeedAuth;
	private RelativeLayout popView;
	private WindowManager.LayoutParams lp;
	private PersonInfoEntity personInfo;
	private WaitListAdapter waitListAdapter;
	private DefaultInsuranceAgent defaultInsuranceAgent;
	
	/**
	 * 加载条
	 */
	private DrugLoadingDialog loadingDialog;
	/**
	 * 定时器
	 */
	private Timer timer;
	private TimerTask timerTask;
	/**
	 * 60000 ms, used as both the first delay and the period of the refresh timer, so the first
	 * automatic refresh comes one minute after onResume.
	 */
	private static final int TIMER_INTEVAL = 60000;
	
	/**
	 * Created in initEvent; the timer thread sends it message 1 so that getWaitList runs on the
	 * main thread.
	 */
	private Handler handler ;
	
	/**
	 * 医院id
	 */
	private String hosid = null;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_intel_waiting);
		// Below API 21, select and add results come back as bus events instead of through
		// onActivityResult; onDestroy unregisters under the same condition.
		if (android.os.Build.VERSION.SDK_INT < 21) {
            BusProvider.getInstance().register(this);
        }
		// initView must come first, and initData must run before initEvent, because initEvent
		// wraps waitList in the adapter and calls getData on the agent that initData creates.
		initView();
		initData();
		initEvent();
	}

	@Override
	protected void initView() {
		layoutMain = (RelativeLayout) findViewById(R.id.layoutMain);
		layoutTitle = (RelativeLayout) findViewById(R.id.layoutTitle);
		textViewTitle = (TextView) findViewById(R.id.textViewTitle);
		waitListView = (PullToRefreshListView) findViewById(R.id.waitListView);
		// The inner ListView, used only to attach the empty view in putData.
		realListView = waitListView.getRefreshableView();
		waitListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		waitListView.setScrollingWhileRefreshingEnabled(true);
		emptyView = (RelativeLayout) findViewById(R.id.emptyView);

		loadingDialog = DrugLoadingDialog.createProgrssDialog(this);
		
		LayoutInflater inflater = (LayoutInflater) this
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflated once and reused as the content of the auth popup on every showing.
		popView = (RelativeLayout) inflater.inflate(
				R.layout.view_insurance_auth_need_popup, null);
	}

	@Override
	protected void initData() {
		getIntentData();

		SiActionBar.getTitleAndBackActionBar(this.getSupportActionBar(),
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						onBackPressed();
					}
				}, this.getResources().getString(
						R.string.activity_waiting_title));

		defaultInsuranceAgent = new DefaultInsuranceAgent(this) {
			@Override
			protected void onGetDataSuccess(final PersonInfoEntity personInfoEntity) {
				if (personInfoEntity != null) {
					// 有社保，显示相应的信息，并获取候诊列表
					personInfo = personInfoEntity;
					putSiInfoData(); 

					// For an unauthenticated person, only the name is shown, the popup appears 200
					// ms later, and the return skips loading the list.
					if (!personInfoEntity.isAuth()) {
						// 未认证
						// 显示对话框，提示不认证会影响功能
						new Handler().postDelayed(new Runnable() {
							@Override
							public void run() {
								showNeedAuthAlert(
										MessageFormat
												.format(getString(R.string.insurance_addmod_auth_req),
														personInfoEntity
																.getName()),personInfoEntity);
							}
						}, 200);
						return;
					}

					getWaitList();
				} else {
					// 没有社保信息，直接跳转到添加社保页面
					Intent intent = new Intent();
					intent.putExtra("OperaterType", InsuranceManagementActivity.OperaterType.add);
					intent.setClass(IntelligentWaitingActivity.this,
							InsuranceBaseInfoActivity.class);
					startActivityForResult(intent, REQUEST_CODE_INSURANCE_ADD);
				}
			}

			// Load errors are ignored, so personInfo stays null, the title is not set, and timer
			// ticks and pulls load nothing.
			@Override
			protected void onGetDataError(int statusCode, List<Header> headers,
					int errorCode, String rawResponse, Throwable throwable) {

			}
		};
		// This same list instance is handed to the adapter in initEvent; putData refills it in
		// place, so it must not be reassigned.
		waitList = new ArrayList<SeenNoDto>();
	}

	@SuppressLint("HandlerLeak")
	@Override
	protected void initEvent() {

		handler = new Handler() {
			public void handleMessage(Message msg) {
				switch (msg.what) {
				// Message 1 comes from the timer task; ticks before a person is loaded are
				// dropped.
				case 1:
					if(personInfo != null){
						getWaitList();
					}
					break;
				}
				super.handleMessage(msg);
			};
		};

		layoutTitle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Selecting another person is only offered after one has been loaded.
				if(personInfo != null){
					Intent intent = new Intent();
					intent.putExtra("isSelectMode", true);
					intent.setClass(IntelligentWaitingActivity.this,
							InsuranceManagementActivity.class);
					// Below API 21, the screen is started without a result; the code travels as an
					// extra, and the answer returns as an AgentEvent.
					if (android.os.Build.VERSION.SDK_INT < 21) {
						intent.putExtra("REQUEST_CODE",
								REQUEST_CODE_INSURANCE_SELECT);
						startActivity(intent);
					} else {
						startActivityForResult(intent,
								REQUEST_CODE_INSURANCE_SELECT);
					}
				}
			}
		});

		waitListAdapter = new WaitListAdapter(this, waitList);
		waitListView.setAdapter(waitListAdapter);
		waitListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
					@Override
					public void onRefresh(PullToRefreshBase<ListView> refreshView) {
						// With no person there is nothing to load, so the pull is ended at once.
						if (personInfo != null) {
							getWaitList();
						} else {
							waitListView.onRefreshComplete();
						}
					}
				});

		// Starts the person lookup; everything else follows from onGetDataSuccess.
		defaultInsuranceAgent.getData();
	}

	/**
	 * 接收到新的或选择的医保信息
	 * 
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case REQUEST_CODE_INSURANCE_SELECT:
			if (resultCode == RESULT_OK) {
				// The select screen uses the key "PersonInfoEntity", while the add and e-card
				// results use "personInfoEntity"; each must match what the sending screen puts.
				personInfo = (PersonInfoEntity) data
						.getSerializableExtra("PersonInfoEntity");
				putSiInfoData();
				getWaitList();
			}
			break;
		case REQUEST_CODE_INSURANCE_ADD:
		case 333:
			if (resultCode == RESULT_OK) {
				PersonInfoEntity personInfoEntity = (PersonInfoEntity) data
						.getSerializableExtra("personInfoEntity");
				personInfo = personInfoEntity;
				putSiInfoData();
				if (!personInfoEntity.isAuth()) {
					// 刚添加一个未验证的社保卡
					showNeedAuthAlert(
						MessageFormat.format(getString(R.string.insurance_addmod_auth_req), personInfoEntity.getName()),personInfoEntity);
				} else {
					// 成功添加一个可用社保，
					getWaitList();
				}
			} else if (resultCode == RESULT_CANCELED) {
				// 没添加
				this.finish();
			}

			break;

		default:
			break;
		}
	}
	
	
	/**
	 * 获取intent中转入的参数
	 */
	private void getIntentData() {
		Intent intent = this.getIntent();
		if(intent == null){
			return ;
		}
		// Read before the first load, since getWaitList branches on hosid.
		this.hosid = intent.getStringExtra("hosid");
	}
	

	/**
	 * 获取智能候诊列表
	 * 
	 */
	private void getWaitList() {
		// A new REST adapter is built on each load, carrying the cookies kept in
		// PersistentCookieStore.
		PersistentCookieStore cookieStore = new PersistentCookieStore(this);
		final WaitingNetOperate netOperate = new NRestAdapter<WaitingNetOperate>(
				this, HttpHelper.loadBaseHttpUrl(this), WaitingNetOperate.class)
				.setCookie(cookieStore).create();
		// Without a client, the refresh is ended and no loading dialog is shown.
		if (netOperate == null) {
			waitListView.onRefreshComplete();
			return;
		}

		// The dialog is shown only if not already up, so a timer tick during a pull does not stack
		// dialogs.
		if(loadingDialog != null && !loadingDialog.isShow()){
			loadingDialog.showLoading(null);
		}
		
		if(StrUtil.isEmpty(this.hosid)){
			// personInfo must be non-null here; every caller either checks it or has just assigned
			// it.
			netOperate.getWaitList(personInfo.getId(),new NCallback<List<SeenNoDto>>(
					IntelligentWaitingActivity.this,
					new TypeReference<List<SeenNoDto>>() {
					}) {
				@Override
				public void onSuccess(int statusCode, List<Header> headers,
						List<SeenNoDto> seenNoDtoList) {
					if(loadingDialog != null && loadingDialog.isShow()){
						loadingDialog.hideLoading();
					}
					
					// The general list keeps only entries with a non-empty yourSeenNo; for
					// example, of three entries where one has an empty number, two are shown. A
					// null list leaves the current rows as they are.
					if(seenNoDtoList != null){

			            List<SeenNoDto> seenNoDtoArray = new ArrayList<SeenNoDto>() ;
			            for(SeenNoDto dto : seenNoDtoList){
			                if(StrUtil.isNotEmpty(dto.getYourSeenNo())){
			                    seenNoDtoArray.add(dto) ;
			                }
			            }
						
						putData(seenNoDtoArray);
					}
				}

				@Override
				public void onFailure(int statusCode, List<Header> headers,
						int errorCode, String rawResponse, Throwable throwable) {
					// Only error codes from -9 to 9 with a non-empty body are shown to the user as
					// a toast; all failures are logged and end the refresh.
					if (errorCode > -10 && errorCode < 10
							&& StrUtil.isNotEmpty(rawResponse)) {
						Toast.makeText(IntelligentWaitingActivity.this, rawResponse,
								Toast.LENGTH_LONG).show();
					}
					LogUtil.e(IntelligentWaitingActivity.class.getSimpleName(),
							rawResponse);
					waitListView.onRefreshComplete();
					if(loadingDialog != null && loadingDialog.isShow()){
						loadingDialog.hideLoading();
					}
				}
			});
		}else{
			netOperate.getWaitListByHos(this.hosid,personInfo.getId(),new NCallback<List<SeenNoDto>>(
					IntelligentWaitingActivity.this,
					new TypeReference<List<SeenNoDto>>() {
					}) {
				@Override
				public void onSuccess(int statusCode, List<Header> headers,
						List<SeenNoDto> seenNoDtoList) {
					if(loadingDialog != null && loadingDialog.isShow()){
						loadingDialog.hideLoading();
					}
					
					// The per-hospital list is shown without the yourSeenNo filter.
					if (seenNoDtoList != null) {
						putData(seenNoDtoList);
					} else {
						waitListView.onRefreshComplete();
					}
				}

				@Override
				public void onFailure(int statusCode, List<Header> headers,
						int errorCode, String rawResponse, Throwable throwable) {
					if (errorCode > -10 && errorCode < 10
							&& StrUtil.isNotEmpty(rawResponse)) {
						Toast.makeText(IntelligentWaitingActivity.this, rawResponse,
								Toast.LENGTH_LONG).show();
					}
					LogUtil.e(IntelligentWaitingActivity.class.getSimpleName(),
							rawResponse);
					waitListView.onRefreshComplete();
					if(loadingDialog != null && loadingDialog.isShow()){
						loadingDialog.hideLoading();
					}
				}
			});
		}
	}

	/**
	 * 显示智能候诊信息
	 * 
	 * @param seenNoDtoArray 候诊信息列表
	 */
	private void putData(List<SeenNoDto> seenNoDtoArray) {
		// Clearing and refilling the same list lets notifyDataSetChanged redraw through the
		// adapter that holds it.
		waitList.clear();
		waitList.addAll(seenNoDtoArray);

		waitListAdapter.notifyDataSetChanged();
		waitListView.onRefreshComplete();

		// Once attached, the ListView shows or hides the empty view by itself as the adapter count
		// changes, so it is never detached here.
		if (waitList.isEmpty()) {
			realListView.setEmptyView(emptyView);
		}
	}

	/**
	 * 按社保信息值对所有组件赋值
	 * 
	 */
	private void putSiInfoData() {
		if(personInfo != null){
			textViewTitle.setText(personInfo.getName());
		}
	}

	/**
	 * 显示医保认证提示框
	 * 
	 * @param msg 提示信息
	 */
	private void showNeedAuthAlert(String msg,final PersonInfoEntity personInfo) {
		// The popup is built once and then reused; the message text and the personInfo used by the
		// OK button are set again on every call.
		if (popupWindowNeedAuth == null) {
			popupWindowNeedAuth = new PopupWindow(popView);
			// Four fifths of the visible frame's right edge; for a 1080-pixel-wide frame, the
			// popup is 864 pixels wide.
			popupWindowNeedAuth.setWidth(caculateScreenWidth() * 4 / 5);
			popupWindowNeedAuth
					.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
			popupWindowNeedAuth.update();
			popupWindowNeedAuth.setBackgroundDrawable(new ColorDrawable(0));
			popupWindowNeedAuth.setOutsideTouchable(false);
			popupWindowNeedAuth.setAnimationStyle(R.style.PopupAnimation);
			popupWindowNeedAuth.setFocusable(true);
			// Touches outside the popup are consumed, so tapping outside does not dismiss it.
			popupWindowNeedAuth.setTouchInterceptor(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
						return true;
					}
					return false;
				}
			});
			popupWindowNeedAuth
					.setOnDismissListener(new PopupWindow.OnDismissListener() {
						@Override
						public void onDismiss() {
							// Undoes the 0.3 dimming applied when the popup is shown.
							lp.alpha = 1f;
							getWindow().setAttributes(lp);
						}
					});

		}
			// 设置对话框信息
			TextView textViewNote = (TextView) popView
					.findViewById(R.id.textViewNote);
			textViewNote.setMovementMethod(ScrollingMovementMethod
					.getInstance());

			textViewNote.setText(msg);

			// 确认按钮的监听
			popView.findViewById(R.id.buttonOkay).setOnClickListener(
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							popupWindowNeedAuth.dismiss();

							// On OK, ECardAgent checks the person; its local flow opens the e-card
							// entry screen with code 333, whose result comes back through the 333
							// branch, while a successful apply replaces personInfo and loads the
							// list directly. Apply errors are ignored.
							new ECardAgent(IntelligentWaitingActivity.this,personInfo) {
								@Override
								protected void onLocalFlow() {
									Intent intent = new Intent();
									intent.setClass(IntelligentWaitingActivity.this, LocalEcardEntryActivity.class);
									intent.putExtra("personInfo", personInfo);
									startActivityForResult(intent,333);
								}
								@Override
								protected void onApplySuccess(PersonInfoEntity personInfo) {
									IntelligentWaitingActivity.this.personInfo = personInfo;
									putSiInfoData(); 
									getWaitList();
								}
								@Override
								protected void onApplyError(int statusCode, List<Header> headers, int errorCode, String rawResponse,
															Throwable throwable) {

								}
							}.startCheck();
						}
					});
		// The window is dimmed and the popup shown only when it is not already on screen, so a
		// second call just updates the text and the OK action.
		if (popupWindowNeedAuth != null && !popupWindowNeedAuth.isShowing()) {
			lp = getWindow().getAttributes();
			lp.alpha = 0.3f;
			getWindow().setAttributes(lp);
			popupWindowNeedAuth.showAtLocation(layoutMain,
					Gravity.CENTER, 0, 0);
		}
	}

	/**
	 * 计算界面的宽度（不含顶部状态栏）
	 */
	private int caculateScreenWidth() {
		Rect rect = new Rect();
		getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
		// The right edge is used as the width, which equals it when the visible frame starts at x
		// = 0.
		return rect.right;
	}


	/**
	 * The task runs on the Timer thread and only posts a message; the load itself happens in the
	 * handler.
	 */
	private void initTimer(){
		timer = new Timer();
		timerTask = new TimerTask() {
			
			@Override
			public void run() {
				android.os.Message msg = new android.os.Message();
				msg.what = 1;
				handler.sendMessage(msg);
			}
		};
		timer.schedule(timerTask, TIMER_INTEVAL, TIMER_INTEVAL);
	}
	
	/**
	 * 经纪人事件代理
	 * 
	 * @param event
	 *            经纪人事件
	 */
	@Subscribe
	public void onAgentEvent(AgentEvent event) {
	    // Mirrors onActivityResult for the bus path below API 21, including the different extra
	    // keys per code.
	    int requestCode = event.getRequestCode(), resultCode =event.getResultCode();
	    Intent data = event.getData();
        switch (requestCode) {
        case REQUEST_CODE_INSURANCE_SELECT:
            if (resultCode == RESULT_OK) {
                personInfo = (PersonInfoEntity) data
                        .getSerializableExtra("PersonInfoEntity");
                putSiInfoData();
                getWaitList();
            }
            break;
        case REQUEST_CODE_INSURANCE_ADD:
        case 333:
            if (resultCode == RESULT_OK) {
                PersonInfoEntity personInfoEntity = (PersonInfoEntity) data
                        .getSerializableExtra("personInfoEntity");
                personInfo = personInfoEntity;
                putSiInfoData();
                if (!personInfoEntity.isAuth()) {
                    // 刚添加一个未验证的社保卡
                    showNeedAuthAlert(
                        MessageFormat.format(getString(R.string.insurance_addmod_auth_req), personInfoEntity.getName()),personInfoEntity);
                } else {
                    // 成功添加一个可用社保，
                    getWaitList();
                }
            } else if (resultCode == RESULT_CANCELED) {
                // 没添加
                this.finish();
            }
            break;
        }
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// A cancelled Timer cannot be scheduled again, so it is dropped here and onResume builds a
		// new one.
		if(timer != null){
			timer.cancel();
			timer = null;
		}
		if(timerTask != null){
			timerTask.cancel();
			timerTask = null;
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		initTimer();
	}
	
	@Override
	protected void onDestroy() {	
		// Matches the API-level condition of the register call in onCreate.
		if (android.os.Build.VERSION.SDK_INT < 21) {
		      BusProvider.getInstance().unregister(this);
		}
		if(timer != null){
			timer.cancel();
			timer = null;
		}
		if(timerTask != null){
			timerTask.cancel();
			timerTask = null;
		}
		super.onDestroy();
	}
}
