/*
 * Runs a face-recognition authorization screen for an insurance holder whose details come from the
 * fragment arguments. Tapping the face button first asks the server for an existing offline-code
 * authorization record, and a live face check runs only when none comes back. A successful check
 * stores the returned token and calls getSitypeStatus. A true reply opens a password-reset screen
 * whose result completes authorization with that password, while false completes it at once. The
 * host activity must be InsuranceAuthInfoActivity, because several steps cast to it. One loading
 * dialog is shown before the auth-status, card-list and type-status requests and is hidden in both
 * callbacks of each.
 */
package com.neusoft.gopayyt.insurance.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.neusoft.gopayyt.base.utils.LogUtil;
import com.neusoft.gopayyt.base.utils.StrUtil;
import com.neusoft.gopayyt.core.net.cookie.PersistentCookieStore;
import com.neusoft.gopayyt.ecard.liveutils.LiveAgent;
import com.neusoft.gopayyt.insurance.InsuranceAuthInfoActivity;
import com.neusoft.gopayyt.insurance.InsuranceCardListActivity;
import com.neusoft.gopayyt.insurance.InsurancePwdResetActivity;
import com.neusoft.gopayyt.insurance.data.PersonInfoEntity;
import com.neusoft.gopayyt.insurance.data.SiCardInfo;
import com.neusoft.gopayyt.insurance.data.SiValidatePhone;
import com.neusoft.gopayyt.insurance.net.InsuranceNetOperate;

import java.io.Serializable;
import java.util.List;

import retrofit.client.Header;

public class InsuranceAuth320400001FragmentFace extends InsuranceAuthFragment {

	/**
	 * Inflated once and then reused by onCreateView; it stays null until the first call, which is
	 * why initEvent and setPersonInfo test it.
	 */
	private View mView;

	private RelativeLayout layoutCard;

	private TextView textViewCard;

	private ImageView imageViewCard;

	private Button buttonFace;

	private LinearLayout layoutTip;

	private RelativeLayout layoutFace;

	private PersonInfoEntity personInfo;

	private SiCardInfo siCardInfo;

	private List<SiCardInfo> siCardList;

	private DrugLoadingDialog loadingDialog;

	/**
	 * Set in onProcessSuccess before getSitypeStatus runs, and handed to the host activity on both
	 * completion paths (authByFaceOwn and authByFace).
	 */
	private String token;// 人脸识别后返回的token

	/**
	 * Request codes matched in onActivityResult: 10 brings back the new password and 12 the chosen
	 * card.
	 */
	public static final int REQUEST_CODE_PWD_RESET = 10;

	public static final int REQUEST_CODE_OFFLINE_CODE = 11;

	public static final int REQUEST_CODE_SI_CARD = 12;

	/**
	 * Read from the "isReadOnly" argument, default false; when true, the tip and face areas are
	 * hidden, so the face flow cannot be started from this screen.
	 */
	private boolean isReadOnly;

	/**
	 * Phone number from the "textViewPhone" argument, null when absent; only validatePhone sends
	 * it.
	 */
	private String textViewPhone;

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		// Inflation and the three init steps run only on the first call; later calls return the
		// same view with its field values and listeners intact.
		if (mView == null) {
			mView = inflater.inflate(R.layout.fragment_insurance_auth_face,
					container, false);
			initView();
			initData();
			initEvent();
		}

		// A reused view may still be attached to the container from an earlier creation, and
		// Android throws IllegalStateException when a view that already has a parent is added
		// again, so it is detached first.
		ViewGroup parent = (ViewGroup) mView.getParent();
		if (parent != null) {
			parent.removeView(mView);
		}

		return mView;
	}

	@Override
	protected void initView() {
		layoutCard = (RelativeLayout) mView.findViewById(R.id.layoutCard);

		textViewCard = (TextView) mView.findViewById(R.id.textViewCard);

		imageViewCard = (ImageView) mView.findViewById(R.id.imageViewCard);
		buttonFace = (Button) mView.findViewById(R.id.buttonFace);
		layoutTip = (LinearLayout) mView.findViewById(R.id.layoutTip);
		layoutFace = (RelativeLayout) mView.findViewById(R.id.layoutFace);

		((InsuranceAuthInfoActivity) getActivity()).hideSaveButton();

		// A single dialog serves every request; the isShow checks around it keep one request from
		// showing it twice or hiding it when it is already hidden.
		loadingDialog = DrugLoadingDialog.createProgrssDialog(getActivity());

	}

	@Override
	protected void initData() {
		// Arguments must be set before the view is created; if they are not, getArguments returns
		// null and the next line throws.
		Bundle bundle = getArguments();
		personInfo = (PersonInfoEntity) bundle.getSerializable("personInfoEntity");
		isReadOnly = bundle.getBoolean("isReadOnly", false);
		textViewPhone = bundle.getString("textViewPhone",null);
		if (isReadOnly){
			layoutTip.setVisibility(View.GONE);
			layoutFace.setVisibility(View.GONE);
		} else {
			layoutTip.setVisibility(View.VISIBLE);
			layoutFace.setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected void initEvent() {
		if (null != mView) {
			// 卡类型选择
			layoutCard.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.setClass(getActivity(), InsuranceCardListActivity.class);
					// Passes the current list, which only getSiCardList sets and which is null
					// until then; the pick comes back under REQUEST_CODE_SI_CARD.
					intent.putExtra("request_param_card", (Serializable)siCardList);
					startActivityForResult(intent, REQUEST_CODE_SI_CARD);
				}
			});

			buttonFace.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The chain starts at the auth-status check rather than at face detection, so
					// a person who already has a record never reaches the camera step.
					getAuthStatus();
				}
			});

			// The card row starts hidden and not clickable; only getSiCardList can show it again.
			layoutCard.setVisibility(View.GONE);
			layoutCard.setClickable(false);
		}

	}

	private void validatePhone() {
		PersistentCookieStore cookieStore = new PersistentCookieStore(getContext());
		InsuranceNetOperate insuranceNetOperate = new NRestAdapter<InsuranceNetOperate>(getContext(),
				HttpHelper.loadBaseHttpUrl(getContext()), InsuranceNetOperate.class).setCookie(cookieStore).create();
		if (insuranceNetOperate == null) {
			return;
		}
		SiValidatePhone siValidatePhone = new SiValidatePhone();
		siValidatePhone.setIdCardNo(personInfo.getIdCardNo());
		siValidatePhone.setPhone(textViewPhone);
		insuranceNetOperate.validatePhone(siValidatePhone, new NCallback<Boolean>(getActivity(),
				new TypeReference<Boolean>() {
		}) {

			@Override
			public void onSuccess(int statusCode, List<Header> headers, Boolean result) {
				if (result != null && result) {
					getAuthStatus();
				} else {
					Toast.makeText(getContext(), "当前手机号与中心端预留手机号不一致，请核对后再次输入", Toast.LENGTH_LONG).show();
				}
			}

			@Override
			public void onFailure(int statusCode, List<Header> headers,
								  int salesCode, String message, Throwable error){
				if (salesCode > -10 && salesCode < 10 && StrUtil.isNotEmpty(message)) {
					Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();
				}
				if (loadingDialog != null && loadingDialog.isShow()) {
					loadingDialog.hideLoading();
				}

			}

		});
	}

	@Override
	public boolean assertNull() {
		return true;
	}

	/**
	 * 设置用户的信息
	 */
	public void setPersonInfo(PersonInfoEntity personInfoEntity) {
		if (null != mView) {
			// SiNo字段取身份证号码
			personInfo.setSiNo(personInfo.getIdCardNo());
		}
	}

	protected void hideInputMethod() {

		// Hides the soft keyboard through the decor view's window token; the fragment must be
		// attached, since getActivity is dereferenced twice.
		InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(
				Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow
				(
						getActivity().getWindow().getDecorView().getWindowToken(), 0
				);

	}

	@Override
	public <T> void setData(T data) {

	}

	@Override
	public void setFocus(Context context) {

	}

	// 获取人员是否有脱机码鉴权记录
	private void getAuthStatus() {

		// Each network method here builds a new cookie store and adapter per request; a null
		// adapter ends the call before the dialog is shown and without any message.
		PersistentCookieStore cookieStore = new PersistentCookieStore(getActivity());

		InsuranceNetOperate insuranceNetOperate = new NRestAdapter<InsuranceNetOperate>(getActivity(),
				HttpHelper.loadBaseHttpUrl(getActivity()), InsuranceNetOperate.class).setCookie(cookieStore).create();
		if (insuranceNetOperate == null) {

			return;
		}
		if (loadingDialog != null && !loadingDialog.isShow()) {
			loadingDialog.showLoading(null);
		}
		insuranceNetOperate.getAuthStatus(personInfo.getIdCardNo(), new NCallback<PersonInfoEntity>(
				getActivity(), new TypeReference<PersonInfoEntity>(){}) {

			@Override
			public void onSuccess(int statusCode, List<Header> headers,
					PersonInfoEntity result) {
				if (loadingDialog != null && loadingDialog.isShow()) {
					loadingDialog.hideLoading();
				}
				// Any non-null record ends the flow with a non-cancelable notice whose confirm
				// button only dismisses it.
				if (result == null) {
					// 没有脱机码记录，开始人脸识别
					startFaceDetect();
				} else {
					new MaterialDialog.Builder(getActivity()).title(R.string.prompt_alert)
							.content(getActivity().getString(R.string.insurance_auth_only_one))
							.positiveText(R.string.action_confirm)
							.onPositive(new MaterialDialog.SingleButtonCallback() {
								@Override
								public void onClick(@NonNull MaterialDialog dialog,
										@NonNull DialogAction which) {
									dialog.dismiss();
								}
							}).cancelable(false).show();
				}

			}

			@Override
			public void onFailure(int statusCode, List<Header> headers, int salesCode,
					String message,
					Throwable error) {
				if (loadingDialog != null && loadingDialog.isShow()) {
					loadingDialog.hideLoading();
				}
				// A message is shown only for codes strictly between -10 and 10 with non-empty
				// text; for example, code 3 with text is toasted, while 404 or an empty message is
				// only logged.
				if (salesCode > -10 && salesCode < 10 && StrUtil.isNotEmpty(message)) {
					Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();
				}

				LogUtil.e(InsuranceAuthInfoActivity.class.getSimpleName(), message);

			}
		});
	}

	private void startFaceDetect() {
		// The agent is built with the person's name and ID card number; process() starts it, and
		// its outcome is reported through the overridden callbacks.
		new LiveAgent(getActivity(), personInfo.getName(), personInfo.getIdCardNo()) {

			@Override
			protected void onProcessSuccess(String Token) {
				// 记录人脸识别返回的token
				token = Token;
				// The token must be stored before this call, because both completion paths of
				// getSitypeStatus read it.
				getSitypeStatus();
			}

			@Override
			protected void onProcessError(int errorCode, String msg) {
				// Uses the same filter as the network callbacks: errorCode -3 with a message is
				// toasted, while -20 stays silent. Nothing else changes, so the user can tap the
				// face button again.
				if (errorCode > -10 && errorCode < 10 && StrUtil.isNotEmpty(msg)) {
					Toast.makeText(getActivity(), msg, Toast.LENGTH_LONG).show();
				}
			}

			@Override
			protected void onProcessCancel() {

			}

		}.process();
	}

	/**
	 * 从服务器端加载信息,获取人员的可以用的医保凭证的条目。
	 */
	private void getSiCardList() {
		if (personInfo == null) {
			layoutCard.setVisibility(View.GONE);
			return;
		}
		PersistentCookieStore cookieStore = new PersistentCookieStore(getActivity());

		InsuranceNetOperate insuranceNetOperate = new NRestAdapter<InsuranceNetOperate>(getActivity(),
				HttpHelper.loadBaseHttpUrl(getActivity()), InsuranceNetOperate.class).setCookie(cookieStore).create();
		if (insuranceNetOperate == null) {

			return;
		}
		if (loadingDialog != null && !loadingDialog.isShow()) {
			loadingDialog.showLoading(null);
		}
		insuranceNetOperate.getSiCardList3(personInfo.getIdCardNo(), personInfo.getName(),
				new NCallback<List<SiCardInfo>>(getActivity(), new TypeReference<List<SiCardInfo>>(){}) {

					@Override
					public void onSuccess(int statusCode, List<Header> headers,
							List<SiCardInfo> result) {
						if (loadingDialog != null && loadingDialog.isShow()) {
							loadingDialog.hideLoading();
						}

						if (result != null) {
							siCardList = result;
							if (siCardList.size() == 0) {
								siCardInfo = null;
								layoutCard.setVisibility(View.GONE);
								layoutCard.setClickable(false);
							} else if (siCardList.size() == 1) {
								siCardInfo = result.get(0);
								textViewCard.setText(
										parsePersonType(siCardInfo.getPerson_type()) + siCardInfo.getSicardNo());
								imageViewCard.setVisibility(View.GONE);
								layoutCard.setVisibility(View.VISIBLE);
								layoutCard.setClickable(false);
							} else {
								siCardInfo = result.get(0);
								textViewCard.setText(
										parsePersonType(siCardInfo.getPerson_type()) + siCardInfo.getSicardNo());
								imageViewCard.setVisibility(View.VISIBLE);
								layoutCard.setVisibility(View.VISIBLE);
								layoutCard.setClickable(true);
							}
						} else {
							siCardInfo = null;
							siCardList = null;
							layoutCard.setVisibility(View.GONE);
							layoutCard.setClickable(false);
						}
					}

					@Override
					public void onFailure(int statusCode, List<Header> headers, int salesCode,
							String message,
							Throwable error) {
						if (loadingDialog != null && loadingDialog.isShow()) {
							loadingDialog.hideLoading();
						}
						siCardInfo = null;
						layoutCard.setVisibility(View.GONE);
						layoutCard.setClickable(false);
					}
				});
	}

	/**
	 * Maps the person-type code to a label, and any other code, null included, gives "其他". For
	 * example, "2" gives "机关事业单位职工" and "4" gives "其他".
	 */
	private String parsePersonType(String type) {
		String result;
		if ("1".equals(type)) {
			result = "企业职工";
		} else if ("2".equals(type)) {
			result = "机关事业单位职工";
		} else if ("3".equals(type)) {
			result = "居民人员";
		} else {
			result = "其他";
		}
		return result;
	}

	/**
	 * Reached from onProcessSuccess once the token is stored. A true reply asks the user to set a
	 * password first and finishes in onActivityResult, false authorizes at once, and a null body
	 * only hides the dialog.
	 */
	private void getSitypeStatus() {

		PersistentCookieStore cookieStore = new PersistentCookieStore(getActivity());

		InsuranceNetOperate insuranceNetOperate = new NRestAdapter<InsuranceNetOperate>(getActivity(),
				HttpHelper.loadBaseHttpUrl(getActivity()), InsuranceNetOperate.class).setCookie(cookieStore).create();
		if (insuranceNetOperate == null) {

			return;
		}
		if (loadingDialog != null && !loadingDialog.isShow()) {
			loadingDialog.showLoading(null);
		}
		insuranceNetOperate.getSitypeStatus(personInfo.getName(), personInfo.getIdCardNo(),
				new NCallback<Boolean>(getActivity(), new TypeReference<Boolean>(){}) {

					@Override
					public void onSuccess(int statusCode, List<Header> headers,
							Boolean result) {
						if (loadingDialog != null && loadingDialog.isShow()) {
							loadingDialog.hideLoading();
						}
						if (result != null) {
							if (result == true) {
								// 请求设置密码
								Intent intent = new Intent();
								intent.setClass(getActivity(), InsurancePwdResetActivity.class);
								startActivityForResult(intent, REQUEST_CODE_PWD_RESET);
							} else {
								// 直接生成凭证
								((InsuranceAuthInfoActivity) getActivity()).authByFaceOwn(personInfo, token);
							}
						}

					}

					@Override
					public void onFailure(int statusCode, List<Header> headers, int salesCode,
							String message,
							Throwable error) {
						if (salesCode > -10 && salesCode < 10 && StrUtil.isNotEmpty(message)) {
							Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();
						}

						LogUtil.e(InsuranceAuthInfoActivity.class.getSimpleName(), message);
						if (loadingDialog != null && loadingDialog.isShow()) {
							loadingDialog.hideLoading();
						}

					}
				});
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Other request codes, REQUEST_CODE_OFFLINE_CODE included, pass through with no action
		// beyond the super call.
		switch (requestCode) {
			case REQUEST_CODE_PWD_RESET:
				if (resultCode == Activity.RESULT_OK) {
					// On RESULT_OK the data intent is expected to carry the "pwd" extra; that
					// password, the stored token and personInfo are handed to the host activity to
					// finish authorization.
					String pwd = data.getStringExtra("pwd");
					((InsuranceAuthInfoActivity) getActivity()).authByFace(personInfo, token, pwd);
				}
				break;
			case REQUEST_CODE_SI_CARD:
				if (resultCode == Activity.RESULT_OK) {
					// The chosen card replaces the default first entry, and the row text is
					// rebuilt as in getSiCardList: the type label followed by the card number.
					siCardInfo = (SiCardInfo)data.getSerializableExtra("card");
					textViewCard.setText(parsePersonType(siCardInfo.getPerson_type()) + siCardInfo.getSicardNo());
				}
				break;
		}
	}
}
