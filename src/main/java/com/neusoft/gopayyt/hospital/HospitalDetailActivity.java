/*
 * Shows one hospital's details, its shortcut tiles and a favorite star, starting from either a
 * serialized hospital entity or a hospital id passed in the Intent. onCreate looks up the views,
 * builds the shared shortcut click listener, reads the Intent, and either displays the entity at
 * once or fetches it by id and displays it when the reply arrives. displayData enables or greys
 * out each gated shortcut from the entity's flags, and several shortcuts pass through LoginManager
 * before opening their screen. The star reflects isFavor, which getIsFavor, addFavor and delFavor
 * set from server replies and updateFavor draws; each of those calls does nothing until the entity
 * is loaded.
 */
package com.neusoft.gopayyt.hospital;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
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
import com.neusoft.gopayyt.department.DepartmentActivity;
import com.neusoft.gopayyt.doctor.DoctorDetailActivity;
import com.neusoft.gopayyt.function.account.LoginAgent;
import com.neusoft.gopayyt.function.account.LoginManager;
import com.neusoft.gopayyt.function.account.LoginModel;
import com.neusoft.gopayyt.function.actionbar.SiActionBar;
import com.neusoft.gopayyt.function.hospitallist.data.HisHospitalEntity;
import com.neusoft.gopayyt.hospital.HospitalListActivity.FetchHospitalUnify;
import com.neusoft.gopayyt.paycost.clinic.ClinicPaymentListActivity;
import com.neusoft.gopayyt.report.ReportListActivity;
import com.neusoft.gopayyt.waiting.IntelligentWaitingActivity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

import retrofit.client.Header;

/**
 * The current hospital and the favorite flag live in instance fields that are shared by the click
 * handlers and the network callbacks.
 */
public class HospitalDetailActivity extends SiActivity {// 医院详情
	/**
	 * Extra key under which a serialized HisHospitalEntity is read here and also passed on to the
	 * report and clinic payment screens.
	 */
	public static final String INTENT_KEY_HOSPITAL = "hospitalEntity";
	/**
	 * Extra key for the hospital id as a string; it is read here when no entity is passed, and
	 * sent to the special and description screens.
	 */
	public static final String INTENT_KEY_HOSPITAL_ID = "HospitalId";
	private ActionBar actionBar;
	/**
	 * Stays null until it is taken from the Intent or returned by getHospitalInfo; displayData and
	 * the favorite calls depend on it.
	 */
	private HisHospitalEntity hisHospitalEntity;
	private ImageView imageViewPic;// 医院图片
	private TextView textViewGrade;// 医院等级
	private TextView textViewType;// 医院类型
	private TextView textViewAddr;// 医院地址
	private ImageView imageViewTel;// 医院电话
	private RelativeLayout shotcut1;// 快捷方式1
	private RelativeLayout shotcut2;// 快捷方式2
	private RelativeLayout shotcut3;// 快捷方式3
	private RelativeLayout shotcut4;// 快捷方式4
	private RelativeLayout shotcut5;// 快捷方式5
	private RelativeLayout shotcut6;// 快捷方式6
	private RelativeLayout shotcut7;// 快捷方式7
	private RelativeLayout shotcut8;// 快捷方式8
	private View.OnClickListener scClickListener;
	private TextView textViewTitle;// 标题
	private ImageView imageViewFavor;// 收藏
	/**
	 * Local copy of the server's favorite state; only network callbacks and onResume change it,
	 * and updateFavor renders it.
	 */
	private boolean isFavor = false;// 是否已经收藏

	private ImageView imgShotcut1;
	private TextView txtShotcut1;
	private TextView txtShotcut11;

	private ImageView imgShotcut2;
	private TextView txtShotcut2;
	private TextView txtShotcut22;

	private ImageView imgShotcut5;
	private TextView txtShotcut5;
	private TextView txtShotcut55;

	private ImageView imgShotcut6;
	private TextView txtShotcut6;
	private TextView txtShotcut66;

	/**
	 * Uses the same default hospital picture while loading, for an empty URL and on failure;
	 * images are cached on disk but not in memory.
	 */
	private DisplayImageOptions options = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.drawable.pic_hospital_def_bg)
			.showImageForEmptyUri(R.drawable.pic_hospital_def_bg)
			.showImageOnFail(R.drawable.pic_hospital_def_bg).cacheInMemory(
					false).cacheOnDisk(true).considerExifParams(
					true).build();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_hospital_detail);
		// The order matters: initData attaches scClickListener through displayData, so the views
		// must already be bound and the listener built before the Intent is read.
		initView();
		initData();
		initEvent();
	}

	@Override
	protected void initView() {
		imageViewPic = (ImageView) findViewById(R.id.imageViewPic);
		textViewGrade = (TextView) findViewById(R.id.textViewGrade);
		textViewType = (TextView) findViewById(R.id.textViewType);
		textViewAddr = (TextView) findViewById(R.id.textViewAddr);
		imageViewTel = (ImageView) findViewById(R.id.imageViewTel);
		shotcut1 = (RelativeLayout) findViewById(R.id.shotcut1);
		shotcut2 = (RelativeLayout) findViewById(R.id.shotcut2);
		shotcut3 = (RelativeLayout) findViewById(R.id.shotcut3);
		shotcut4 = (RelativeLayout) findViewById(R.id.shotcut4);
		shotcut5 = (RelativeLayout) findViewById(R.id.shotcut5);
		shotcut6 = (RelativeLayout) findViewById(R.id.shotcut6);
		shotcut7 = (RelativeLayout) findViewById(R.id.shotcut7);
		shotcut8 = (RelativeLayout) findViewById(R.id.shotcut8);

		imgShotcut1 = (ImageView) findViewById(R.id.imgShotcut1);
		txtShotcut1 = (TextView) findViewById(R.id.txtShotcut1);
		txtShotcut11 = (TextView) findViewById(R.id.txtShotcut11);

		imgShotcut2 = (ImageView) findViewById(R.id.imgShotcut2);
		txtShotcut2 = (TextView) findViewById(R.id.txtShotcut2);
		txtShotcut22 = (TextView) findViewById(R.id.txtShotcut22);

		imgShotcut5 = (ImageView) findViewById(R.id.imgShotcut5);
		txtShotcut5 = (TextView) findViewById(R.id.txtShotcut5);
		txtShotcut55 = (TextView) findViewById(R.id.txtShotcut55);

		imgShotcut6 = (ImageView) findViewById(R.id.imgShotcut6);
		txtShotcut6 = (TextView) findViewById(R.id.txtShotcut6);
		txtShotcut66 = (TextView) findViewById(R.id.txtShotcut66);

	}

	@Override
	protected void initData() {
		// One listener serves every shortcut tile and dispatches on the clicked view's id;
		// displayData decides which tiles receive it.
		scClickListener = new View.OnClickListener() {

			public void onClick(View v) {
				Intent intent = new Intent();
				switch (v.getId()) {
					case R.id.shotcut1:
						// The department list gets the whole entity under "hospitalData", with
						// "hospitalGo" set to false.
						intent.setClass(HospitalDetailActivity.this, DepartmentActivity.class);//跳转到科室列表
						intent.putExtra("hospitalData",hisHospitalEntity);
						intent.putExtra("hospitalGo", false);
						HospitalDetailActivity.this.startActivity(intent);
						break;
					case R.id.shotcut2:
						// The report list is handed to LoginManager.run as a LoginAgent rather
						// than started directly; execute() builds its own Intent, because the
						// outer one is not used here.
						LoginManager.run(HospitalDetailActivity.this, new LoginAgent() {
							@Override
							public void execute() {
								Intent intent = new Intent();
								intent.setClass(HospitalDetailActivity.this, ReportListActivity.class);
								intent.putExtra(INTENT_KEY_HOSPITAL, hisHospitalEntity);
								HospitalDetailActivity.this.startActivity(intent);
							}
						});
						break;
					case R.id.shotcut3:
						intent.setClass(HospitalDetailActivity.this, HospitalSpecialActivity.class);
						// The id is sent as a decimal string under INTENT_KEY_HOSPITAL_ID, the
						// same key this screen reads.
						intent.putExtra(HospitalDetailActivity.INTENT_KEY_HOSPITAL_ID,String.valueOf(hisHospitalEntity.getId()));
						HospitalDetailActivity.this.startActivity(intent);
						break;
					case R.id.shotcut4:
						intent.setClass(HospitalDetailActivity.this, HospitalDescriptionActivity.class);
						intent.putExtra(HospitalDetailActivity.INTENT_KEY_HOSPITAL_ID,String.valueOf(hisHospitalEntity.getId()));
						HospitalDetailActivity.this.startActivity(intent);
						break;
					case R.id.shotcut5:
						LoginManager.run(HospitalDetailActivity.this, new LoginAgent() {
							@Override
							public void execute() {
								Intent intent = new Intent();
								intent.setClass(HospitalDetailActivity.this, IntelligentWaitingActivity.class);
								// The waiting screen expects the id under its own key "hosid", not
								// INTENT_KEY_HOSPITAL_ID.
								intent.putExtra("hosid",String.valueOf(hisHospitalEntity.getId()));
								HospitalDetailActivity.this.startActivity(intent);
							}
						});
						break;
					case R.id.shotcut6:
						LoginManager.run(HospitalDetailActivity.this, new LoginAgent() {
							@Override
							public void execute() {
								Intent intent = new Intent();
								intent.setClass(HospitalDetailActivity.this, ClinicPaymentListActivity.class);
								intent.putExtra(INTENT_KEY_HOSPITAL, hisHospitalEntity);
								HospitalDetailActivity.this.startActivity(intent);
							}
						});
						break;
					default:
						break;
				}
			}
		};
		// Must run after scClickListener is assigned: if the entity is in the Intent, displayData
		// runs immediately and attaches the listener to the tiles.
		getIntentData();

		ActionBar actionBar = getSupportActionBar();
		View.OnClickListener onBackClickListener = new View.OnClickListener() {
			public void onClick(View v) {
				onBackPressed();
			}
		};
		View.OnClickListener onFavorClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				LoginManager.run(HospitalDetailActivity.this, new LoginAgent() {
					@Override
					public void execute() {
						if (isFavor) {
							delFavor();
						} else {
							addFavor();
						}
					}
				});

			}
		};
		// If only an id was passed, the entity is still null here, so the title starts empty and
		// is filled in by getHospitalInfo's success callback.
		this.actionBar = SiActionBar.getTitleBackImgbtnActionBar(actionBar,
				onBackClickListener, onFavorClickListener,
				hisHospitalEntity == null ? "" : hisHospitalEntity.getName(),
				R.drawable.ico_star_blue_n);
		View customView = this.actionBar.getCustomView();
		textViewTitle = (TextView) customView
				.findViewById(R.id.textViewTitle);
		//初始化收藏按钮
		if ((getSupportActionBar() != null) && (getSupportActionBar().getCustomView() != null)) {
			// imageViewFavor is only found when the support action bar and its custom view exist;
			// otherwise it stays null and updateFavor skips drawing.
			imageViewFavor = (ImageView) getSupportActionBar().getCustomView().findViewById(R.id.imageViewBtn);
		}

	}

	@Override
	protected void initEvent() {

		imageViewTel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// ACTION_DIAL opens the dialer with the hospital's number filled in and leaves
				// placing the call to the user.
				Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:"
						+ hisHospitalEntity.getTel()));
				startActivity(intent);
			}
		});

	}

	@Override
	protected void onResume() {
		super.onResume();

		// onResume also runs after onCreate, so the star is refreshed on first show and on every
		// return to this screen. If the entity is still loading, getIsFavor returns early, and
		// getHospitalInfo repeats this check when the entity arrives.
		if (LoginModel.hasLogin()) {
			//查询是否已收藏
			getIsFavor();
		} else {
			// A logged-out user never sees a filled star, even if it was filled before logging
			// out.
			isFavor = false;
			updateFavor();
		}

	}

	private void getIntentData() {
		//传递进来hisHospitalEntity或者传入hospitalId，否则关闭页面

		Intent intent = this.getIntent();
		if (intent == null) {
			finish();
		}
		// An entity passed in the Intent takes priority; the id extra is read only when there is
		// no entity.
		hisHospitalEntity = (HisHospitalEntity) intent
				.getSerializableExtra(INTENT_KEY_HOSPITAL);
		if (hisHospitalEntity == null) {//上个页面没有传过来hisHospitalEntity的数据
			String hospitalId = intent.getStringExtra(INTENT_KEY_HOSPITAL_ID);//尝试获取HospitalId
			// Without an entity or a non-empty id there is nothing to show, so the screen closes.
			if (StrUtil.isEmpty(hospitalId)) {//如果没有HospitalId，就直接关闭页面
				finish();
			} else {//否则重新查询
				getHospitalInfo(hospitalId);
			}
		} else {//否则页面获取到了，
			displayData();
		}
	}

	/**
	 * The id must parse as a long: for example "1024" becomes 1024L, while non-numeric text makes
	 * Long.parseLong throw before any request is sent.
	 */
	private void getHospitalInfo(String hosId) {//获取医院信息

		// The hospital lookup uses the doctor screen's service interface; unlike the favorite
		// calls, no cookie store is attached here.
		NRestAdapter<DoctorDetailActivity.FetchDoctorUnify> restAdapter = new NRestAdapter<DoctorDetailActivity.FetchDoctorUnify>(
				this, HttpHelper.loadBaseHttpUrl(this),
				DoctorDetailActivity.FetchDoctorUnify.class);
		DoctorDetailActivity.FetchDoctorUnify fetchUnify = restAdapter.create();
		if (fetchUnify == null)
			return;

		fetchUnify.getHospitalInfo(Long.parseLong(hosId),
				new NCallback<HisHospitalEntity>(
						this,
						new TypeReference<HisHospitalEntity>() {
						}) {
					@Override
					public void onSuccess(int statusCode, List<Header> headers,
										  HisHospitalEntity hos) {
						// Once the fetched entity is stored, the title, the detail fields and the
						// favorite state are filled in the same way as for an entity passed in the
						// Intent.
						HospitalDetailActivity.this.hisHospitalEntity = hos;
						textViewTitle
								.setText(HospitalDetailActivity.this.hisHospitalEntity
										.getName());
						displayData();
						if (LoginModel.hasLogin()) {
							//查询是否已收藏
							getIsFavor();
						} else {
							isFavor = false;
							updateFavor();
						}
					}

					@Override
					public void onFailure(int statusCode, List<Header> headers,
										  int errorCode, String errorMessage, Throwable e) {
						// A server message is shown only for small error codes with non-empty
						// text: for example, errorCode 3 with "not found" shows "not found", while
						// errorCode 500 or an empty message shows the generic list_empty string.
						if (errorCode > -10 && errorCode < 10
								&& StrUtil.isNotEmpty(errorMessage))
							Toast.makeText(HospitalDetailActivity.this, errorMessage,
									Toast.LENGTH_LONG).show();
						else
							Toast.makeText(HospitalDetailActivity.this,
									R.string.list_empty,
									Toast.LENGTH_LONG).show();

						LogUtil.e(HospitalDetailActivity.class, errorMessage);
						// The screen closes on any failure, because without an entity it has
						// nothing to show.
						finish();
					}
				});

	}

	private void displayData() {

		// The image path from the entity is resolved against the image host before ImageLoader
		// displays it with the default-picture options.
		String cacheUrl = HttpHelper.loadImageHttpUrlString(this,
				hisHospitalEntity.getIndexUrl());//加载图片
		ImageLoader.getInstance().displayImage(cacheUrl, imageViewPic,
				options);

		//显示地址
		textViewAddr.setText(this.getString(R.string.activity_hospital_addr) + hisHospitalEntity.getFullAddress());

		//显示医院等级
		textViewGrade.setText(hisHospitalEntity.getHosGradeShortName());

		//显示医院类型
		if (hisHospitalEntity.getHosCategory() != null && !"".equals(hisHospitalEntity.getHosCategory())) {
			textViewType.setText(hisHospitalEntity.getHosCategory());
		} else {
			textViewType.setVisibility(View.GONE);
		}

		//设置快捷方式1是否打开
		if (hisHospitalEntity.isRegOpened()) {
			imgShotcut1.setImageResource(R.drawable.ico_hos_appoint);
			txtShotcut1.setTextColor(getResources().getColor(R.color.main_text_color));
			txtShotcut11.setTextColor(getResources().getColor(R.color.main_text_color));
			shotcut1.setOnClickListener(scClickListener);
		} else {
			imgShotcut1.setImageResource(R.drawable.ico_hos_appoint_gray);
			txtShotcut1.setTextColor(getResources().getColor(R.color.main_text_color_disabled));
			txtShotcut11.setTextColor(getResources().getColor(R.color.main_text_color_disabled));
			shotcut1.setOnClickListener(null);
		}

		//设置快捷方式2是否打开
		if (hisHospitalEntity.isReportOpened()) {
			imgShotcut2.setImageResource(R.drawable.ico_hos_report);
			txtShotcut2.setTextColor(getResources().getColor(R.color.main_text_color));
			txtShotcut22.setTextColor(getResources().getColor(R.color.main_text_color));
			shotcut2.setOnClickListener(scClickListener);
		} else {
			imgShotcut2.setImageResource(R.drawable.ico_hos_report_gray);
			txtShotcut2.setTextColor(getResources().getColor(R.color.main_text_color_disabled));
			txtShotcut22.setTextColor(getResources().getColor(R.color.main_text_color_disabled));
			shotcut2.setOnClickListener(null);
		}

		// Tiles 3, 4, 7 and 8 have no feature flag and are always given the listener.
		shotcut3.setOnClickListener(scClickListener);

		shotcut4.setOnClickListener(scClickListener);

		//设置快捷方式5是否打开
		if (hisHospitalEntity.isSeenoOpened()) {
			imgShotcut5.setImageResource(R.drawable.ico_hos_waiting);
			txtShotcut5.setTextColor(getResources().getColor(R.color.main_text_color));
			txtShotcut55.setTextColor(getResources().getColor(R.color.main_text_color));
			shotcut5.setOnClickListener(scClickListener);
		} else {
			imgShotcut5.setImageResource(R.drawable.ico_hos_waiting_gray);
			txtShotcut5.setTextColor(getResources().getColor(R.color.main_text_color_disabled));
			txtShotcut55.setTextColor(getResources().getColor(R.color.main_text_color_disabled));
			shotcut5.setOnClickListener(null);
		}

		//设置快捷方式6是否打开
		if (hisHospitalEntity.isBalanceOpened()) {
			imgShotcut6.setImageResource(R.drawable.ico_hos_pay);
			txtShotcut6.setTextColor(getResources().getColor(R.color.main_text_color));
			txtShotcut66.setTextColor(getResources().getColor(R.color.main_text_color));
			shotcut6.setOnClickListener(scClickListener);
		} else {
			imgShotcut6.setImageResource(R.drawable.ico_hos_pay_gray);
			txtShotcut6.setTextColor(getResources().getColor(R.color.main_text_color_disabled));
			txtShotcut66.setTextColor(getResources().getColor(R.color.main_text_color_disabled));
			shotcut6.setOnClickListener(null);
		}

		shotcut7.setOnClickListener(scClickListener);

		shotcut8.setOnClickListener(scClickListener);

	}

	/**
	 * 判断当前医院是否已被收藏
	 */
	private void getIsFavor() {
		// The persisted cookie store is attached so the favorite query is sent with the stored
		// cookies; addFavor and delFavor do the same.
		PersistentCookieStore cookieStore = new PersistentCookieStore(this);
		NRestAdapter<FetchHospitalUnify> restAdapter = new NRestAdapter<FetchHospitalUnify>(
				this, HttpHelper.loadBaseHttpUrl(this),
				FetchHospitalUnify.class).setCookie(cookieStore);
		FetchHospitalUnify fetchHospitalUnify = restAdapter.create();
		if (fetchHospitalUnify == null)
			return;

		// The service is created before this check, so a missing entity still costs a new adapter,
		// but no request is sent.
		if (hisHospitalEntity == null) {//如果当前医院详情没有加载
			return;//就不查询收藏状态
		}

		fetchHospitalUnify.isFavor(
				String.valueOf(hisHospitalEntity.getId()),
				new NCallback<Boolean>(
						HospitalDetailActivity.this, Boolean.class) {

					@Override
					public void onSuccess(int statusCode, List<Header> headers,
										  Boolean result) {

						// The reply is a Boolean, and isFavor copies it directly before the star
						// is redrawn.
						if (result) {
							isFavor = true;
						} else {
							isFavor = false;
						}
						updateFavor();
					}

					@Override
					public void onFailure(int statusCode, List<Header> headers,
										  int errorCode, String errorMessage, Throwable e) {
						if (errorCode > -10 && errorCode < 10
								&& StrUtil.isNotEmpty(errorMessage)) {
							Toast.makeText(HospitalDetailActivity.this,
									errorMessage, Toast.LENGTH_LONG).show();
						}
						LogUtil.e(
								HospitalDetailActivity.class.getSimpleName(),
								errorMessage);
						// On failure the star is reset to empty rather than left in its previous
						// state.
						isFavor = false;
						updateFavor();
					}
				});
	}

	/**
	 * 添加收藏医院
	 */
	private void addFavor() {
		PersistentCookieStore cookieStore = new PersistentCookieStore(this);
		NRestAdapter<FetchHospitalUnify> restAdapter = new NRestAdapter<FetchHospitalUnify>(
				this, HttpHelper.loadBaseHttpUrl(this),
				FetchHospitalUnify.class).setCookie(cookieStore);
		FetchHospitalUnify fetchHospitalUnify = restAdapter.create();
		if (fetchHospitalUnify == null)
			return;
		if (hisHospitalEntity == null)
			return;
		fetchHospitalUnify.addFavor(
				String.valueOf(hisHospitalEntity.getId()),
				new NCallback<String>(
						HospitalDetailActivity.this, String.class) {

					@Override
					public void onSuccess(int statusCode, List<Header> headers,
										  String result) {
						// Only the exact reply "OK" counts as success; any other text, including
						// null, leaves the star empty.
						if ("OK".equals(result))
							isFavor = true;
						else
							isFavor = false;
						updateFavor();
					}

					@Override
					public void onFailure(int statusCode, List<Header> headers,
										  int errorCode, String errorMessage, Throwable e) {
						if (errorCode > -10 && errorCode < 10
								&& StrUtil.isNotEmpty(errorMessage)) {
							Toast.makeText(HospitalDetailActivity.this,
									errorMessage, Toast.LENGTH_LONG).show();
						}
						LogUtil.e(
								HospitalDetailActivity.class.getSimpleName(),
								errorMessage);
						// A failed add also resets isFavor to false and redraws the star.
						isFavor = false;
						updateFavor();
					}
				});

	}

	/**
	 * 删除收藏医院
	 */
	private void delFavor() {
		PersistentCookieStore cookieStore = new PersistentCookieStore(this);
		NRestAdapter<FetchHospitalUnify> restAdapter = new NRestAdapter<FetchHospitalUnify>(
				this, HttpHelper.loadBaseHttpUrl(this),
				FetchHospitalUnify.class).setCookie(cookieStore);
		FetchHospitalUnify fetchHospitalUnify = restAdapter.create();
		if (fetchHospitalUnify == null)
			return;
		if (hisHospitalEntity == null)
			return;
		fetchHospitalUnify.delFavor(
				String.valueOf(hisHospitalEntity.getId()),
				new NCallback<String>(
						HospitalDetailActivity.this, String.class) {

					@Override
					public void onSuccess(int statusCode, List<Header> headers,
										  String result) {
						// Only the exact reply "OK" clears the flag; any other reply leaves
						// isFavor true, and the star stays filled when it is redrawn.
						if ("OK".equals(result))
							isFavor = false;
						updateFavor();
					}

					@Override
					public void onFailure(int statusCode, List<Header> headers,
										  int errorCode, String errorMessage, Throwable e) {
						// Unlike getIsFavor and addFavor, a failed delete leaves isFavor and the
						// star unchanged; the user only sees the toast and the log entry.
						if (errorCode > -10 && errorCode < 10
								&& StrUtil.isNotEmpty(errorMessage)) {
							Toast.makeText(HospitalDetailActivity.this,
									errorMessage, Toast.LENGTH_LONG).show();
						}
						LogUtil.e(
								HospitalDetailActivity.class.getSimpleName(),
								errorMessage);
					}
				});
	}

	/**
	 * Maps isFavor to the pressed or normal star drawable; the normal one matches the icon the
	 * action bar was created with in initData.
	 */
	private void updateFavor() {
		if (isFavor) {
			if(imageViewFavor != null) {
				imageViewFavor.setImageResource(R.drawable.ico_star_blue_p);
			}
		} else {
			if(imageViewFavor != null) {
				imageViewFavor.setImageResource(R.drawable.ico_star_blue_n);
			}
		}
	}
}
