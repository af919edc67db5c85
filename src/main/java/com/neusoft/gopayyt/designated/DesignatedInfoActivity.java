/*
 * Shows and changes the designated outpatient hospital of an insured person. On start
 * DefaultInsuranceAgent loads the person: with none it opens the add screen, with an
 * unauthenticated one it shows the auth popup, and otherwise getInfo fetches the current record.
 * updateDesignatedInfo then decides which controls show and whether the hospital row opens the
 * picker. A picked hospital is kept in comMzPubHosEntity, checked by assertNull, confirmed in a
 * dialog, and submitted by applyInfo, which reloads on success. Child screen results arrive
 * through onActivityResult, or through the event bus handler onAgentEvent on devices below
 * Lollipop, and both apply the same handling.
 */
package com.neusoft.gopayyt.designated;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.text.method.ScrollingMovementMethod;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.fasterxml.jackson.core.type.TypeReference;
import com.neusoft.gopayyt.R;
import com.neusoft.gopayyt.base.http.HttpHelper;
import com.neusoft.gopayyt.base.net.NCallback;
import com.neusoft.gopayyt.base.net.NRestAdapter;
import com.neusoft.gopayyt.base.ui.DrugLoadingDialog;
import com.neusoft.gopayyt.base.utils.BusProvider;
import com.neusoft.gopayyt.base.utils.StrUtil;
import com.neusoft.gopayyt.core.net.cookie.PersistentCookieStore;
import com.neusoft.gopayyt.core.ui.activity.SiActivity;
import com.neusoft.gopayyt.designated.data.ComMzPubHosEntity;
import com.neusoft.gopayyt.designated.data.MzPubApplyInfo;
import com.neusoft.gopayyt.designated.data.MzPubApplyInfoDto;
import com.neusoft.gopayyt.designated.net.DesignatedNetOperate;
import com.neusoft.gopayyt.ecard.LocalEcardEntryActivity;
import com.neusoft.gopayyt.ecard.util.ECardAgent;
import com.neusoft.gopayyt.function.actionbar.SiActionBar;
import com.neusoft.gopayyt.insurance.InsuranceBaseInfoActivity;
import com.neusoft.gopayyt.insurance.InsuranceManagementActivity;
import com.neusoft.gopayyt.insurance.data.AgentEvent;
import com.neusoft.gopayyt.insurance.data.PersonInfoEntity;
import com.neusoft.gopayyt.insurance.utils.DefaultInsuranceAgent;
import com.squareup.otto.Subscribe;

import java.text.MessageFormat;
import java.util.List;

import retrofit.client.Header;

public class DesignatedInfoActivity extends SiActivity {

	public final static int REQUEST_CODE_INSURANCE_SELECT = 1;

	/**
	 * Results for this code share their handling with request code 333, the code used when the
	 * local e-card flow is started from the auth popup.
	 */
	public final static int REQUEST_CODE_INSURANCE_ADD = 2;

	public final static int REQUEST_CODE_ORG_SELECT = 3;

	private LinearLayout layoutMain;
	
	private RelativeLayout layoutTitle;

	private TextView textViewTitle;

	private TextView textViewType;

	private RelativeLayout layoutDesignated;

	private TextView textViewDesignated;

	private TextView textViewChange;

	private ImageView imageViewChange;

	private Button buttonSave;

	private PersonInfoEntity personInfo;

	/**
	 * Hospital picked in DesignatedOrgActivity. It stays null until a selection result arrives,
	 * and assertNull blocks saving while it is null.
	 */
	private ComMzPubHosEntity comMzPubHosEntity;

	/**
	 * Last record returned by getInfo. Its person type chooses the save dialog and is passed to
	 * the picker, and its hosnum is compared with the new pick.
	 */
	private MzPubApplyInfoDto mzPubApplyInfoDto;

	private DefaultInsuranceAgent defaultInsuranceAgent;

	private DrugLoadingDialog loadingDialog;

	private PopupWindow popupWindowNeedAuth;

	/**
	 * Window attributes captured when the auth popup opens. Alpha is set to 0.3 to dim the page,
	 * and the dismiss listener sets it back to 1.
	 */
	private WindowManager.LayoutParams lp;

	private RelativeLayout popView;

	/**
	 * Attached to layoutDesignated only by updateDesignatedInfo, and only when editing is allowed.
	 */
	private View.OnClickListener orgSelectListener;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_designated_info);
		// The bus is used only below Lollipop, and onDestroy unregisters under the same check.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
			BusProvider.getInstance().register(this);
		}
		// The order matters: views must exist before listeners use them, and initEvent ends by
		// calling defaultInsuranceAgent.getData, so the agent created in initData has to exist
		// first.
		initView();
		initData();
		initEvent();
	}

	@Override
	protected void initView() {
		layoutMain = (LinearLayout)findViewById(R.id.layoutMain);
		layoutTitle = (RelativeLayout) findViewById(R.id.layoutTitle);
		textViewTitle = (TextView) findViewById(R.id.textViewTitle);
		textViewType = (TextView) findViewById(R.id.textViewType);
		layoutDesignated = (RelativeLayout) findViewById(R.id.layoutDesignated);
		textViewDesignated = (TextView) findViewById(R.id.textViewDesignated);
		textViewChange = (TextView) findViewById(R.id.textViewChange);
		imageViewChange = (ImageView) findViewById(R.id.imageViewChange);
		buttonSave = (Button) findViewById(R.id.buttonSave);
		// Created once. Every network path checks isShow before showing or hiding it.
		loadingDialog = DrugLoadingDialog.createProgrssDialog(this);
		// Inflated once with no parent and reused each time the auth popup is built or refilled.
		popView = (RelativeLayout) ((LayoutInflater) getSystemService(
				Context.LAYOUT_INFLATER_SERVICE)).inflate(
				R.layout.view_insurance_auth_need_popup, null);
	}

	@Override
	protected void initData() {
		View.OnClickListener backListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		};
		SiActionBar.getTitleAndBackActionBar(getSupportActionBar(),
				backListener, getResources().getString(R.string.activity_designated_info_title));
		defaultInsuranceAgent = new DefaultInsuranceAgent(this) {
			@Override
			protected void onGetDataSuccess(final PersonInfoEntity entity) {
				if (loadingDialog != null && loadingDialog.isShow()) {
					loadingDialog.hideLoading();
				}
				if (entity != null) {
					personInfo = entity;
					putSiInfoData();
					// For an unauthenticated person the popup is posted 200 ms later and getInfo
					// is not called. Loading resumes only after ECardAgent reports success or a
					// 333 result returns an authenticated person.
					if (!entity.isAuth()) {
						Handler handler = new Handler();
						handler.postDelayed(new Runnable() {
							@Override
							public void run() {
								showNeedAuthAlert(MessageFormat.format(
										getString(R.string.insurance_addmod_auth_req), entity.getName()),
										entity);
							}
						}, 200);
						return;
					} else {
						getInfo();
					}
				} else {
					// With no person on record, InsuranceBaseInfoActivity opens in add mode. A
					// cancelled result for REQUEST_CODE_INSURANCE_ADD then closes this screen.
					Intent intent = new Intent();
					intent.putExtra(
							"OperaterType",
							InsuranceManagementActivity.OperaterType.add);
					intent.setClass(DesignatedInfoActivity.this,
							InsuranceBaseInfoActivity.class);
					startActivityForResult(intent, REQUEST_CODE_INSURANCE_ADD);
				}
			}

			@Override
			protected void onGetDataError(int statusCode,
					List<Header> headers, int errorCode,
					String errorMessage, Throwable throwable) {
				// An error only hides the loading indicator; personInfo and the page stay as they
				// were.
				if (loadingDialog != null && loadingDialog.isShow()) {
					loadingDialog.hideLoading();
				}
			}
		};
	}

	@Override
	protected void initEvent() {
		layoutTitle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Taps are ignored until a person is loaded.
				if (personInfo != null) {
					Intent intent = new Intent();
					intent.setClass(DesignatedInfoActivity.this,
							InsuranceManagementActivity.class);

					// Below Lollipop the request code travels as an extra and the screen starts
					// without a result, so its answer is handled by onAgentEvent.
					if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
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
		orgSelectListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// With no person loaded, a tap reloads the person instead of opening the picker.
				if (personInfo == null) {
					defaultInsuranceAgent.getData();
				} else {
					if (!personInfo.isAuth()) {
						showNeedAuthAlert(MessageFormat.format(
								getString(R.string.insurance_addmod_auth_req), personInfo.getName()),
								personInfo);
					} else {
						Intent intent = new Intent(DesignatedInfoActivity.this,
								DesignatedOrgActivity.class);
						// The picker gets the person type from the fetched record.
						intent.putExtra("personType", mzPubApplyInfoDto
								.getMzPubApplyInfo().getPersontype());
						startActivityForResult(intent, REQUEST_CODE_ORG_SELECT);
					}
				}
			}
		};
		buttonSave.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// assertNull must pass before any confirm dialog can appear.
				if (assertNull()) {
					if (mzPubApplyInfoDto != null) {
						// Citizens always get confirm1. Workers get confirm2 only when a hospital
						// is already on record, which makes this a change; otherwise they get
						// confirm1. Any other person type, or none, gets no dialog, so nothing is
						// submitted.
						if (getString(R.string.activity_designated_info_type_citizen)
								.equals(mzPubApplyInfoDto.getMzPubApplyInfo().getPersontype())) {
							showChooseDialog(getString(R.string.activity_designated_info_confirm1));
						} else if (getString(R.string.activity_designated_info_type_worker)
								.equals(mzPubApplyInfoDto.getMzPubApplyInfo().getPersontype())) {
							if (StrUtil.isNotEmpty(mzPubApplyInfoDto.getMzPubApplyInfo().getHosnum())
									&& StrUtil.isNotEmpty(mzPubApplyInfoDto.getMzPubApplyInfo().getHosname())) {
								showChooseDialog(getString(R.string.activity_designated_info_confirm2));
							} else {
								showChooseDialog(getString(R.string.activity_designated_info_confirm1));
							}
						}
					}
				}
			}
		});

		// Starts the first load; the answer arrives in onGetDataSuccess or onGetDataError.
		defaultInsuranceAgent.getData();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
			case REQUEST_CODE_INSURANCE_SELECT:
				if (RESULT_OK == resultCode) {
					// Read under the capitalised key "PersonInfoEntity", unlike the
					// "personInfoEntity" key read for add results.
					personInfo = (PersonInfoEntity) data
							.getSerializableExtra("PersonInfoEntity");
					putSiInfoData();
					getInfo();
				}
				break;
			case REQUEST_CODE_ORG_SELECT:
				if (RESULT_OK == resultCode) {
					comMzPubHosEntity = (ComMzPubHosEntity) data
							.getSerializableExtra("ComMzPubHosEntity");
					// Only the displayed name changes. mzPubApplyInfoDto keeps the hospital on
					// record, so assertNull can compare the new number with it.
					textViewDesignated.setText(comMzPubHosEntity.getHosName());
				}
				break;
			case REQUEST_CODE_INSURANCE_ADD:
			// Code 333 is the result of LocalEcardEntryActivity, started from the auth popup's
			// okay button.
			case 333:
				if (RESULT_OK == resultCode) {
					PersonInfoEntity entity = (PersonInfoEntity) data
							.getSerializableExtra("personInfoEntity");
					personInfo = entity;
					putSiInfoData();
					// A person who is still unauthenticated gets the popup again and no record is
					// fetched.
					if(!entity.isAuth()) {
						showNeedAuthAlert(MessageFormat.format(
								getString(R.string.insurance_addmod_auth_req), entity.getName()),
								entity);
						return;
					}
					getInfo();
				} else if (RESULT_CANCELED == resultCode) {
					finish();
				}
				break;
			default:
				break;
		}
	}

	/**
	 * Builds a fresh REST client with a persistent cookie store on each call. If none is created,
	 * it shows the list_empty toast and returns without showing loading.
	 */
	private void getInfo() {
		PersistentCookieStore cookieStore = new PersistentCookieStore(this);
		DesignatedNetOperate netOperate = new NRestAdapter<DesignatedNetOperate>(
				this, HttpHelper.loadBaseHttpUrl(this),
				DesignatedNetOperate.class).setCookie(cookieStore).create();
		if (netOperate == null) {
			showToast(getResources().getString(R.string.list_empty));
			return;
		}
		if (loadingDialog != null && !loadingDialog.isShow()) {
			loadingDialog.showLoading(null);
		}
		// Uses personInfo's id; every caller assigns personInfo just before calling.
		netOperate.getInfo(personInfo.getId(),
				new NCallback<MzPubApplyInfoDto>(this,
						new TypeReference<MzPubApplyInfoDto>() {
						}) {
					@Override
					public void onSuccess(int statusCode, List<Header> headers,
							MzPubApplyInfoDto response) {
						// The UI is updated before the loading indicator is hidden.
						updateDesignatedInfo(response);
						if (loadingDialog != null && loadingDialog.isShow()) {
							loadingDialog.hideLoading();
						}
					}

					@Override
					public void onFailure(int statusCode,
							List<Header> headers, int errorCode,
							String errorMessage, Throwable throwable) {
						// On failure the page keeps its previous state and only a toast is shown.
						showToast(getResources().getString(R.string.list_empty));
						if (loadingDialog != null && loadingDialog.isShow()) {
							loadingDialog.hideLoading();
						}
					}
				});
	}

	/**
	 * Only the name is written; a null person leaves the title as it was.
	 */
	private void putSiInfoData() {
		if (personInfo != null) {
			textViewTitle.setText(personInfo.getName());
		}
	}

	/**
	 * The dto is stored even when its inner info is null, and the UI is then left untouched. With
	 * a hospital on record, a worker whose dto is enabled sees "change", the save button and a
	 * clickable row. With a hospital on record, a citizen sees all of these hidden and the row is
	 * not clickable. With no hospital on record, the text is empty, the arrow and save show, and
	 * the row is clickable.
	 */
	private void updateDesignatedInfo(MzPubApplyInfoDto dto) {
		mzPubApplyInfoDto = dto;
		MzPubApplyInfo mzPubApplyInfo = dto.getMzPubApplyInfo();
		if (mzPubApplyInfo != null) {
			if (mzPubApplyInfo.getPersontype() != null) {
				textViewType.setVisibility(View.VISIBLE);
				// Shown in brackets, so type X reads "[X]".
				textViewType.setText("[" + mzPubApplyInfo.getPersontype() + "]");
			} else {
				textViewType.setVisibility(View.GONE);
			}
			if (StrUtil.isNotEmpty(mzPubApplyInfo.getHosnum())
					&& StrUtil.isNotEmpty(mzPubApplyInfo.getHosname())) {
				textViewDesignated.setText(mzPubApplyInfo.getHosname());
				if (getString(R.string.activity_designated_info_type_worker)
						.equals(mzPubApplyInfo.getPersontype())
						&& dto.isEnable()) {
					textViewChange.setVisibility(View.VISIBLE);
					imageViewChange.setVisibility(View.GONE);
					buttonSave.setVisibility(View.VISIBLE);
					layoutDesignated.setOnClickListener(orgSelectListener);
				} else {
					textViewChange.setVisibility(View.GONE);
					imageViewChange.setVisibility(View.GONE);
					buttonSave.setVisibility(View.GONE);
					layoutDesignated.setOnClickListener(null);
				}
			} else {
				// Clearing the text lets assertNull's empty check stop a save until a hospital is
				// picked.
				textViewDesignated.setText("");
				textViewChange.setVisibility(View.GONE);
				imageViewChange.setVisibility(View.VISIBLE);
				buttonSave.setVisibility(View.VISIBLE);
				layoutDesignated.setOnClickListener(orgSelectListener);
			}
		}
	}

	/**
	 * Builds the client the same way as getInfo, but returns silently if none is created.
	 */
	private void applyInfo() {
		PersistentCookieStore cookieStore = new PersistentCookieStore(this);
		DesignatedNetOperate netOperate = new NRestAdapter<DesignatedNetOperate>(
				this, HttpHelper.loadBaseHttpUrl(this),
				DesignatedNetOperate.class).setCookie(cookieStore).create();
		if (netOperate == null) {
			return;
		}
		if (loadingDialog != null && !loadingDialog.isShow()) {
			loadingDialog.showLoading(null);
		}
		// comMzPubHosEntity is set only by a hospital selection result. assertNull requires
		// it, and non-empty text, before the save dialog appears.
		netOperate.apply(personInfo.getId(), comMzPubHosEntity.getHosNum(),
				new NCallback<String>(this,
						new TypeReference<String>() {
						}) {
					@Override
					public void onSuccess(int statusCode, List<Header> headers,
							String response) {
						// Only a body of exactly "OK" counts as success: it shows a toast and
						// reloads the record. Any other body just hides the loading indicator.
						if ("OK".equals(response)) {
							showToast(getResources().getString(
									R.string.save_success));
							getInfo();
						}
						if (loadingDialog != null && loadingDialog.isShow()) {
							loadingDialog.hideLoading();
						}
					}

					@Override
					public void onFailure(int statusCode,
							List<Header> headers, int errorCode,
							String errorMessage, Throwable throwable) {
						if (loadingDialog != null && loadingDialog.isShow()) {
							loadingDialog.hideLoading();
						}
						// The server's error message is shown in a dialog that closes only through
						// its confirm button.
						showOkDialog(errorMessage);
					}
				});
	}

	/**
	 * Returns false and shows a long toast when no hospital name is displayed. It also returns
	 * false when no hospital was picked, or the picked hospital number equals the one on record.
	 */
	private boolean assertNull() {
		if (textViewDesignated != null) {
			// The text is trimmed, so whitespace alone counts as empty.
			if (textViewDesignated.getText().toString().trim().isEmpty()) {
				Toast.makeText(this,
						getResources().getString(R.string.activity_designated_info_err_empty),
						Toast.LENGTH_LONG).show();
				return false;
			}
		}
		// With no new pick, the name shown is the hospital on record, so nothing changes.
		if (comMzPubHosEntity == null || (mzPubApplyInfoDto != null && comMzPubHosEntity.getHosNum().equals(
				mzPubApplyInfoDto.getMzPubApplyInfo().getHosnum()))) {
			Toast.makeText(this,
					getResources().getString(R.string.activity_designated_info_err_nochange),
					Toast.LENGTH_LONG).show();
			return false;
		}
		return true;
	}

	/**
	 * 点击确定后提交指定医院
	 */
	private void showChooseDialog(String message) {
		// The dialog cannot be cancelled. Confirm runs applyInfo and then dismisses; cancel only
		// dismisses.
		new MaterialDialog.Builder(DesignatedInfoActivity.this)
				.title(R.string.prompt_alert)
				.content(message)
				.positiveText(R.string.action_confirm)
				.onPositive(new MaterialDialog.SingleButtonCallback() {
					@Override
					public void onClick(@NonNull MaterialDialog dialog,
							@NonNull DialogAction which) {
						applyInfo();
						dialog.dismiss();
					}
				})
				.negativeText(R.string.action_cancel)
				.onNegative(new MaterialDialog.SingleButtonCallback() {
					@Override
					public void onClick(@NonNull MaterialDialog dialog,
							@NonNull DialogAction which) {
						dialog.dismiss();
					}
				}).cancelable(false).show();
	}

	private void showOkDialog(String message) {
		// Single-button dialog used to show submit errors.
		new MaterialDialog.Builder(DesignatedInfoActivity.this)
				.title(R.string.prompt_alert)
				.content(message)
				.positiveText(R.string.action_confirm)
				.onPositive(new MaterialDialog.SingleButtonCallback() {
					@Override
					public void onClick(@NonNull MaterialDialog dialog,
							@NonNull DialogAction which) {
						dialog.dismiss();
					}
				})
				.cancelable(false).show();
	}

	private void showNeedAuthAlert(String message, PersonInfoEntity entity) {
		// The popup is built once and reused; its text, and the entity passed to ECardAgent by the
		// okay button, are set again on every call.
		if (null == popupWindowNeedAuth) {
			popupWindowNeedAuth = new PopupWindow(popView);
			// The popup is four fifths of the visible width; for example, a width of 1080 gives
			// 864.
			popupWindowNeedAuth.setWidth((caculateScreenWidth() * 4) / 5);
			popupWindowNeedAuth.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
			popupWindowNeedAuth.update();
			popupWindowNeedAuth.setBackgroundDrawable(new ColorDrawable(0));
			popupWindowNeedAuth.setOutsideTouchable(false);
			popupWindowNeedAuth.setAnimationStyle(R.style.PopupAnimation);
			popupWindowNeedAuth.setFocusable(true);
			// Touches outside the popup are consumed instead of reaching the dimmed page.
			popupWindowNeedAuth.setTouchInterceptor(new View.OnTouchListener() {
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
							// Undoes the dimming applied when the popup was shown.
							lp.alpha = 1f;
							getWindow().setAttributes(lp);
						}
					});
		}
			TextView textView = (TextView) popView
					.findViewById(R.id.textViewNote);
			// Long notes scroll inside the text view.
			textView.setMovementMethod(ScrollingMovementMethod.getInstance());
			textView.setText(message);
			// The listener is replaced on each call, so it acts on the entity passed this time.
			popView.findViewById(R.id.buttonOkay).setOnClickListener(
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							popupWindowNeedAuth.dismiss();
							// The three ECardAgent outcomes are handled as follows. The local flow
							// opens LocalEcardEntryActivity with code 333, success replaces
							// personInfo and reloads, and an error does nothing.
							new ECardAgent(
									DesignatedInfoActivity.this, entity) {

								@Override
								protected void onLocalFlow() {
									Intent intent = new Intent();
									intent.setClass(DesignatedInfoActivity.this, LocalEcardEntryActivity.class);
									intent.putExtra("personInfo", entity);
									startActivityForResult(intent, 333);
								}

								@Override
								protected void onApplySuccess(PersonInfoEntity _entity) {
									personInfo = _entity;
									putSiInfoData();
									getInfo();
								}

								@Override
								protected void onApplyError(int statusCode, List<Header> headers, int errorCode, String errorMessage, Throwable throwable) {

								}
							}.startCheck();
						}
					});

		// Shown only if not already visible: the window is dimmed to 0.3 alpha, then the popup is
		// centred over layoutMain.
		if (null != popupWindowNeedAuth && !popupWindowNeedAuth.isShowing()) {
			lp = getWindow().getAttributes();
			lp.alpha = 0.3f;
			getWindow().setAttributes(lp);
			popupWindowNeedAuth.showAtLocation(layoutMain,
					Gravity.CENTER, 0, 0);
		}
	}

	private int caculateScreenWidth() {
		Rect rect = new Rect();
		getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
		// The right edge of the visible display frame is used as the screen width.
		return rect.right;
	}

	/**
	 * Receives results posted on the event bus and applies the same handling as onActivityResult.
	 */
	@Subscribe
	public void onAgentEvent(AgentEvent agentEvent) {
		int requestCode = agentEvent.getRequestCode();
		int resultCode = agentEvent.getResultCode();
		Intent data = agentEvent.getData();
		switch (requestCode) {
			case REQUEST_CODE_INSURANCE_SELECT:
				if (RESULT_OK == resultCode) {
					personInfo = (PersonInfoEntity) data
							.getSerializableExtra("PersonInfoEntity");
					putSiInfoData();
					getInfo();
				}
				break;
			case REQUEST_CODE_ORG_SELECT:
				if (RESULT_OK == resultCode) {
					comMzPubHosEntity = (ComMzPubHosEntity) data
							.getSerializableExtra("ComMzPubHosEntity");
					textViewDesignated.setText(comMzPubHosEntity.getHosName());
				}
				break;
			case REQUEST_CODE_INSURANCE_ADD:
			case 333:
				if (RESULT_OK == resultCode) {
					PersonInfoEntity entity = (PersonInfoEntity) data
							.getSerializableExtra("personInfoEntity");
					personInfo = entity;
					putSiInfoData();
					// An authenticated person loads the record; otherwise the auth popup is shown.
					if (entity.isAuth()) {
						getInfo();
					} else {
						showNeedAuthAlert(MessageFormat.format(
								getString(R.string.insurance_addmod_auth_req), entity.getName()),
								entity);
					}
				} else if (RESULT_CANCELED == resultCode) {
					finish();
				}
				break;
			default:
				break;
		}
	}

	@Override
	protected void onDestroy() {
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
			// Mirrors the registration in onCreate.
			BusProvider.getInstance().unregister(this);
		}
		super.onDestroy();
	}
}
