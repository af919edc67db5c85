/*
 * Shows the signed-in member's profile (avatar, masked ID number, nickname, sex, birthday, email)
 * and lets the user change it. Each onResume fetches the profile through the FetchUnify REST
 * interface into memberInfo. Every row listener set in initEvent checks memberInfo first, so
 * nothing opens until a fetch has succeeded. Sex and birthday are edited in bottom dialogs that
 * share bottomClickListener and send one field at a time through updateExtInfo, while nickname and
 * email open AccountItemEditActivity and the new values show up through the next onResume fetch.
 * The avatar goes from camera (request 0) or gallery (request 1) to ClipPhotoActivity (request 2),
 * whose result is shown in the header image.
 */
package com.neusoft.gopayyt.account;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Html;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.neusoft.gopayyt.init.BaseApplication;
import com.neusoft.gopayyt.R;
import com.neusoft.gopayyt.account.data.ComMemberInfo;
import com.neusoft.gopayyt.base.http.HttpHelper;
import com.neusoft.gopayyt.base.net.NCallback;
import com.neusoft.gopayyt.base.net.NRestAdapter;
import com.neusoft.gopayyt.base.ui.CircleImageView;
import com.neusoft.gopayyt.base.utils.ImageUtil;
import com.neusoft.gopayyt.base.utils.LogUtil;
import com.neusoft.gopayyt.base.utils.PhoneUtil;
import com.neusoft.gopayyt.base.utils.StrUtil;
import com.neusoft.gopayyt.base.utils.StringUtil;
import com.neusoft.gopayyt.core.net.cookie.PersistentCookieStore;
import com.neusoft.gopayyt.core.ui.activity.SiActivity;
import com.neusoft.gopayyt.enterprise.EntListActivity;
import com.neusoft.gopayyt.function.account.LoginAgent;
import com.neusoft.gopayyt.function.account.LoginManager;
import com.neusoft.gopayyt.function.account.LoginModel;
import com.neusoft.gopayyt.function.actionbar.SiActionBar;
import com.neusoft.gopayyt.function.doctor.data.BitmapCache;
import com.neusoft.gopayyt.function.provider.MyFileProvider;

import java.io.File;
import java.io.FileNotFoundException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

import retrofit.client.Header;
import retrofit.http.Body;
import retrofit.http.Multipart;
import retrofit.http.POST;
import retrofit.http.Part;
import retrofit.http.Path;
import retrofit.mime.TypedFile;

/**
 * Overrides the SiActivity hooks initView, initData and initEvent and calls them itself from
 * onCreate, in that order.
 */
public class AccountManagementActivity extends SiActivity {
	private RelativeLayout layoutEntAuth;
	private RelativeLayout layoutModPwd;
	private RelativeLayout layoutPhoto;// 头像layout
	private ImageView imageViewArrowPhoto;// 头像转向箭头
	private CircleImageView imageViewPhoto;// 头像

	private RelativeLayout layoutIdNo;// 证件编号layout
	private ImageView imageViewArrowIdNo;// 证件编号转向箭头
	private TextView textViewValueIdNo;// 证件编号

	private RelativeLayout layoutNickname;// 昵称条目layout
	private ImageView imageViewArrowNickname;// 昵称转向箭头
	private TextView textViewValueNickname;// 昵称

	private RelativeLayout layoutSex;// 性别条目layout
	private ImageView imageViewArrowSex;// 性别转向箭头
	private TextView textViewValueSex;// 性别

	private RelativeLayout layoutBirth;// 出生年月条目layout
	private ImageView imageViewArrowBirth;// 出生年月转向箭头
	private TextView textViewValueBirth;// 出生年月

	private RelativeLayout layoutEmail;// 邮箱条目layout
	private ImageView imageViewArrowEmail;// 邮箱转向箭头
	private TextView textViewValueEmail;// 邮箱

	/**
	 * Used only when the crop result comes back, to load, optionally compress and store the
	 * cropped image.
	 */
	private ImageUtil imageUtil;

	/**
	 * Both are built in initView from the application-wide queue; imageLoader is used only in
	 * getExtInfo to fetch the avatar by id into imageViewPhoto.
	 */
	private RequestQueue queue;
	private ImageLoader imageLoader;

	// 个人信息
	private ComMemberInfo memberInfo;

	/**
	 * The same pattern formats the birthday for display and as the value sent to the server, for
	 * example "1990-03-05".
	 */
	private DateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");

	/**
	 * Each dialog is created on its first show and reused afterwards; dismissDialog closes
	 * dialogBirth and dialogSex, while dialog is closed by its own buttons.
	 */
	private Dialog dialog;
	private Dialog dialogBirth;
	private Dialog dialogSex;
	/**
	 * Both listeners are assigned in initEvent and attached to dialog buttons only when a dialog
	 * is first built, so initEvent must have run before any dialog is shown.
	 */
	private View.OnClickListener takePhotoClickListener;
	private View.OnClickListener bottomClickListener;

	/**
	 * Set only on the camera path for Android N and later, and read back when the camera returns
	 * with request code 0.
	 */
	private String imageFilePath; // 照片路径

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Restores the photo path before anything else so that a camera result delivered to a
		// recreated activity still finds its file.
		if (savedInstanceState != null) {
			imageFilePath = savedInstanceState.getString("imageFilePath");
		}
		setContentView(R.layout.activity_acc_management);
		//android 6.0 权限处理
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
			// On Android M and later, camera and external storage permissions are requested at
			// start with request code 1, and the views are set up without waiting for the answer.
			String[] PERMISSIONS_CASH_PAY = new String[] {
					Manifest.permission.CAMERA ,Manifest.permission.WRITE_EXTERNAL_STORAGE};
			requestPermissions(PERMISSIONS_CASH_PAY, 1);
		}
		// initView must run before initData and initEvent because both use the bound views, and
		// initEvent must precede any dialog being built.
		initView();
		initData();
		initEvent();
	}


	@SuppressLint("NewApi")
    @Override
	protected void initView() {
		layoutEntAuth = (RelativeLayout) findViewById(R.id.layoutEntAuth);
		layoutModPwd = (RelativeLayout) findViewById(R.id.layoutModPwd);

		layoutPhoto = (RelativeLayout) findViewById(R.id.layoutPhoto);
		imageViewArrowPhoto = (ImageView) findViewById(R.id.imageViewArrowPhoto);
		imageViewPhoto = (CircleImageView) findViewById(R.id.imageViewPhoto);

		layoutIdNo = (RelativeLayout) findViewById(R.id.layoutIdNo);
		imageViewArrowIdNo = (ImageView) findViewById(R.id.imageViewArrowIdNo);
		textViewValueIdNo = (TextView) findViewById(R.id.textViewValueIdNo);

		layoutNickname = (RelativeLayout) findViewById(R.id.layoutNickname);
		imageViewArrowNickname = (ImageView) findViewById(R.id.imageViewArrowNickname);
		textViewValueNickname = (TextView) findViewById(R.id.textViewValueNickname);

		layoutSex = (RelativeLayout) findViewById(R.id.layoutSex);
		imageViewArrowSex = (ImageView) findViewById(R.id.imageViewArrowSex);
		textViewValueSex = (TextView) findViewById(R.id.textViewValueSex);

		layoutBirth = (RelativeLayout) findViewById(R.id.layoutBirth);
		imageViewArrowBirth = (ImageView) findViewById(R.id.imageViewArrowBirth);
		textViewValueBirth = (TextView) findViewById(R.id.textViewValueBirth);

		layoutEmail = (RelativeLayout) findViewById(R.id.layoutEmail);
		imageViewArrowEmail = (ImageView) findViewById(R.id.imageViewArrowEmail);
		textViewValueEmail = (TextView) findViewById(R.id.textViewValueEmail);
		
		// The ImageLoader caches bitmaps in a BitmapCache and queues its requests on the
		// application's shared queue.
		imageUtil = new ImageUtil();
		queue = BaseApplication.getRequestQueue(this);
		imageLoader = new ImageLoader(queue, new BitmapCache());
		// A zero border makes the round avatar draw without an outline.
		imageViewPhoto.setBorderWidth(0);
	}

	@Override
	protected void initData() {
		// The title bar's back action just finishes this screen.
		SiActionBar.getTitleAndBackActionBar(getSupportActionBar(), new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		}, getResources().getString(R.string.accinfo_acc_management));
		// When masking the login account yields empty text, both the ID row and the
		// change-password row are hidden.
		textViewValueIdNo.setText(StringUtil.getMaskedIdNo(LoginModel.getLoginAccount()));
		if(textViewValueIdNo.getText().length() == 0){
			layoutIdNo.setVisibility(View.GONE);
			layoutModPwd.setVisibility(View.GONE);
		}
		// The ID number is display-only: the row has no click listener and its text view is
		// neither enabled nor clickable.
		textViewValueIdNo.setEnabled(false);
		textViewValueIdNo.setClickable(false);
	}

	@Override
	protected void initEvent() {
		// 企业认证入口隐藏
		layoutEntAuth.setVisibility(View.GONE);
		// The listener stays attached even though the row is hidden, so making the row visible
		// again is enough to let it open EntListActivity.
		layoutEntAuth.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (memberInfo == null) {
					Toast.makeText(AccountManagementActivity.this, R.string.nodata_error, Toast.LENGTH_LONG).show();
					return;
				}
				LoginManager.run(AccountManagementActivity.this, new LoginAgent() {
					@Override
					public void execute() {
						Intent intent = new Intent();
						intent.setClass(AccountManagementActivity.this, EntListActivity.class);
						AccountManagementActivity.this.startActivity(intent);
					}
				});
			}
		});

		layoutModPwd.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (memberInfo == null) {
					Toast.makeText(AccountManagementActivity.this, R.string.nodata_error, Toast.LENGTH_LONG).show();
					return;
				}
				// Changing the password requires a phone on the login model; without one the user
				// is told to change the phone first and nothing opens.
				if(StrUtil.isEmpty(LoginModel.getLoginPhone())){
					Toast.makeText(AccountManagementActivity.this, getString(R.string.accinfo_change_phone_first), Toast.LENGTH_LONG).show();
					return;
				}
				LoginManager.run(AccountManagementActivity.this, new LoginAgent() {
					@Override
					public void execute() {
						Intent intent = new Intent();
						intent.setClass(AccountManagementActivity.this, ModPwdActivity.class);
						AccountManagementActivity.this.startActivity(intent);
					}
				});
			}
		});

		// One listener serves the three buttons of the photo dialog and picks the action by view
		// id; request codes 0 (camera) and 1 (gallery) are routed in onActivityResult.
		takePhotoClickListener = new View.OnClickListener() {
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.buttonMenuTake:
					// 镜头
					if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
						//外部储存介质指定到CacheDir
						File path = getExternalCacheDir();
						// Builds a unique file name from the current time, for example <external
						// cache>/images/123456.jpg, so each shot goes to a new file.
						imageFilePath = path + "/images/" + System.currentTimeMillis() + ".jpg";
						// mkdir creates only the images folder itself, so the external cache
						// directory above it must already exist.
						File filePath  = new File(imageFilePath);
						//判断保存文件的文件夹是否存在
						if(!filePath.getParentFile().exists()) filePath.getParentFile().mkdir();
						//通过provider获取真实的文件路径
						Uri uriForFile = MyFileProvider.getUriForFile(AccountManagementActivity.this, "com.neusoft.gopayyt.GopayFileProvider", filePath);
						// From Android N on, the camera receives a content URI from the file
						// provider instead of a file path, and the read grant on the intent lets
						// it open that URI; the camera writes the picture to that location, so the
						// result intent carries no image.
						Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
						takePictureIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
						takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, uriForFile);
						startActivityForResult(takePictureIntent, 0);
					} else {
						// Before N no output location is passed, so the camera returns the
						// picture's URI in the result data, which is read on the request-0 branch
						// of onActivityResult.
						Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
						takePictureIntent.putExtra("android.intent.extra.quickCapture", true);
						startActivityForResult(takePictureIntent, 0);
						dialog.dismiss();
					}
					break;
				case R.id.buttonMenuSelect:
					// 相册
					Intent pickPhotoIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
					// The gallery pick returns the chosen image's URI in the result data, handled
					// under request code 1.
					startActivityForResult(pickPhotoIntent, 1);
					dialog.dismiss();
					break;
				case R.id.buttonMenuCancel:
					// 取消
					dialog.dismiss();
					break;
				}
			}
		};

		layoutPhoto.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (memberInfo == null) {
					Toast.makeText(AccountManagementActivity.this, R.string.nodata_error, Toast.LENGTH_LONG).show();
					return;
				}
				showTakePhotoDialog();
			}
		});

		layoutSex.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (memberInfo == null) {
					Toast.makeText(AccountManagementActivity.this, R.string.nodata_error, Toast.LENGTH_LONG).show();
					return;
				}
				showSexDialog();
			}
		});

		layoutBirth.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (memberInfo == null) {
					Toast.makeText(AccountManagementActivity.this, R.string.nodata_error, Toast.LENGTH_LONG).show();
					return;
				}
				showBirthDialog();
			}
		});

		layoutNickname.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (memberInfo == null) {
					Toast.makeText(AccountManagementActivity.this, R.string.nodata_error, Toast.LENGTH_LONG).show();
					return;
				}
				Intent intent = new Intent();
				intent.putExtra("type", 0);
				intent.putExtra("value", memberInfo.getUserName());
				intent.setClass(AccountManagementActivity.this, AccountItemEditActivity.class);
				AccountManagementActivity.this.startActivity(intent);
			}
		});

		layoutEmail.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (memberInfo == null) {
					Toast.makeText(AccountManagementActivity.this, R.string.nodata_error, Toast.LENGTH_LONG).show();
					return;
				}
				Intent intent = new Intent();
				intent.putExtra("type", 1);
				intent.putExtra("value", memberInfo.getEmail());
				intent.setClass(AccountManagementActivity.this, AccountItemEditActivity.class);
				AccountManagementActivity.this.startActivity(intent);
			}
		});

		// Shared by the birth dialog's two buttons and the sex dialog's three rows; if the profile
		// has not loaded, any click just closes the open dialog.
		bottomClickListener = new View.OnClickListener() {
			public void onClick(View v) {
				if (memberInfo == null) {
					dismissDialog();
					return;
				}
				switch (v.getId()) {
				case R.id.buttonDateMenuOkay:
					// 完成
					DatePicker datePicker = (DatePicker) dialogBirth.findViewById(R.id.datePicker);
					// If the layout has no DatePicker the birth dialog stays open and nothing is
					// sent.
					if (datePicker != null) {
						// DatePicker and Calendar both count months from zero, so picking 5 March
						// 1990 (month 2) formats to "1990-03-05".
						Calendar c = Calendar.getInstance();
						c.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth());
						// An update is sent only when no birthday is stored or the picked time
						// differs from it; the local profile and label change at once and are
						// replaced by the server's copy on success.
						if (memberInfo.getBirthday() == null || memberInfo.getBirthday().compareTo(c.getTime()) != 0) {
							memberInfo.setBirthday(c.getTime());
							String value = formatter.format(c.getTime());
							textViewValueBirth.setText(value);
							updateExtInfo("birthday", value);
						}
						dismissDialog();
					}
					break;
				case R.id.buttonDateMenuCancel:
					// 取消
					dismissDialog();
					break;
				// Each sex row sends only when the choice differs from the current name; after
				// setSexName the value sent is whatever memberInfo.getSex() then reports,
				// converted to text.
				case R.id.layoutMale:
					// 男
					if (!"男".equals(memberInfo.getSexName())) {
						memberInfo.setSexName("男");
						textViewValueSex.setText(memberInfo.getSexName());
						updateExtInfo("sex", memberInfo.getSex().toString());
					}
					dismissDialog();
					break;
				case R.id.layoutFemale:
					// 女
					if (!"女".equals(memberInfo.getSexName())) {
						memberInfo.setSexName("女");
						textViewValueSex.setText(memberInfo.getSexName());
						updateExtInfo("sex", memberInfo.getSex().toString());
					}
					dismissDialog();
					break;
				case R.id.layoutUnknown:
					// 保密
					if (!"保密".equals(memberInfo.getSexName())) {
						memberInfo.setSexName("保密");
						textViewValueSex.setText(memberInfo.getSexName());
						updateExtInfo("sex", memberInfo.getSex().toString());
					}
					dismissDialog();
					break;
				}
			}
		};
	}

	/**
	 * Built once as a full-width, content-high dialog anchored to the bottom that closes on an
	 * outside touch; the sex and birth dialogs repeat the same setup.
	 */
	private void showTakePhotoDialog() {
		if (dialog == null) {
			dialog = new Dialog(this, R.style.bottomup_dialog);
			dialog.setCanceledOnTouchOutside(true);
			Window window = dialog.getWindow();
			WindowManager.LayoutParams lpWin = new WindowManager.LayoutParams();
			lpWin.width = WindowManager.LayoutParams.MATCH_PARENT;
			lpWin.height = WindowManager.LayoutParams.WRAP_CONTENT;
			lpWin.gravity = Gravity.BOTTOM;
			window.setAttributes(lpWin);
			dialog.setContentView(R.layout.view_bottomup_dialog);
			View buttonTake = dialog.findViewById(R.id.buttonMenuTake);
			buttonTake.setOnClickListener(takePhotoClickListener);
			View buttonSelect = dialog.findViewById(R.id.buttonMenuSelect);
			buttonSelect.setOnClickListener(takePhotoClickListener);
			View buttonCancel = dialog.findViewById(R.id.buttonMenuCancel);
			buttonCancel.setOnClickListener(takePhotoClickListener);
		}
		dialog.show();
	}

	/**
	 * Camera and gallery results (0 and 1) both lead to clipImage, which starts request 2; any
	 * result other than RESULT_OK is ignored in all three cases.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case 0:
			// 拍照
			if (resultCode == RESULT_OK) {
				// On N and later the camera wrote into imageFilePath through the provider URI, so
				// the result intent carries no data and the file is read directly; the field is
				// kept in the saved instance state in case the activity is recreated meanwhile.
				if(android.os.Build.VERSION.SDK_INT >=  android.os.Build.VERSION_CODES.N){
					// If the camera left no file at the saved path, nothing is cropped.
					File file = new File(imageFilePath);
					if(file.exists()){
						Uri uri = Uri.fromFile(file);
						clipImage(uri);
					}
				}else{
					// Before N the picture's location comes only from the result intent's data.
					Uri uri = data.getData();
					if (uri != null) {
						// 裁剪图片
						clipImage(uri);
					}
				}
			}
			break;
		case 1:
			// 相册
			if (resultCode == RESULT_OK) {
				Uri uri = data.getData();
				if (uri != null) {
					// 裁剪图片
					clipImage(uri);
				}
			}
			break;
		case 2:
			// 裁剪返回
			if (resultCode == RESULT_OK) {
				// The cropper returns the uploaded avatar id as the "id" extra and the cropped
				// image as the data URI; the local profile is updated only when it is already
				// loaded, otherwise the next fetch brings the new avatar.
				String imageId = data.getStringExtra("id");
				if (memberInfo != null) {
					memberInfo.setAvatar(imageId);
					LoginModel.Instance(this).saveExtInfo(memberInfo);
				}
				// The cropped image may come back as a content URI or a file URI; for a content
				// URI the path is taken from the second column of the query's first row.
				Uri uri = data.getData();
				String path = uri.toString();
				if (path.startsWith("content://")) {
					ContentResolver cr = getContentResolver();
					Cursor cursor = cr.query(uri, null, null, null, null);
					cursor.moveToFirst();
					path = cursor.getString(1);
					cursor.close();
				}
				if(path.startsWith("file://")) {
					path = path.replace("file://", "");
				}
				// The bitmap is loaded through ImageUtil, passed to compressBmpFromBmp with 800
				// except on devices PhoneUtil rates as low-spec, then stored back to the same
				// path; a FileNotFoundException is only printed and display still goes ahead.
				Bitmap bitmap = imageUtil.getBitmap(path, 3);
				if (!PhoneUtil.isLowSpec(this))
					bitmap = imageUtil.compressBmpFromBmp(bitmap, 800);
				try {
					imageUtil.storeImage(bitmap, path);
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				}
				// A bitmap that failed to load is not shown, so the previous avatar stays.
				if (path != null && bitmap != null) {
					showPhoto(path, bitmap);
				}
			}
			break;
		}
	}

	/**
	 * Hands the image URI to ClipPhotoActivity under request code 2, adding the read grant on N
	 * and later so the cropper can open a content URI.
	 */
	private void clipImage(Uri uri) {
		Intent intent = new Intent();
		intent.setData(uri);
		if(android.os.Build.VERSION.SDK_INT >=  android.os.Build.VERSION_CODES.N){
			intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		}
		intent.setClass(this, ClipPhotoActivity.class);
		startActivityForResult(intent, 2);
	}

	/**
	 * Shows the cropped bitmap directly in the avatar view, bypassing imageLoader.
	 */
	private void showPhoto(String path, Bitmap bitmap) {
		if (imageViewPhoto != null) {
			imageViewPhoto.setVisibility(View.VISIBLE);
			imageViewPhoto.setImageBitmap(bitmap);
		}
	}

	/**
	 * The dialog is built once, but the check marks are reset on every show from the current sex
	 * name; with no profile loaded only the third mark shows, and a name that matches none of the
	 * three cases leaves the marks as they were last shown.
	 */
	private void showSexDialog() {
		if (dialogSex == null) {
			dialogSex = new Dialog(this, R.style.bottomup_dialog);
			dialogSex.setCanceledOnTouchOutside(true);
			Window window = dialogSex.getWindow();
			WindowManager.LayoutParams lpWin = new WindowManager.LayoutParams();
			lpWin.width = WindowManager.LayoutParams.MATCH_PARENT;
			lpWin.height = WindowManager.LayoutParams.WRAP_CONTENT;
			lpWin.gravity = Gravity.BOTTOM;
			window.setAttributes(lpWin);
			dialogSex.setContentView(R.layout.view_bottomup_dialog_sex_white);

			View layoutMale = dialogSex.findViewById(R.id.layoutMale);
			layoutMale.setOnClickListener(bottomClickListener);
			
			View layoutFemale = dialogSex.findViewById(R.id.layoutFemale);
			layoutFemale.setOnClickListener(bottomClickListener);
			
			View layoutUnknown = dialogSex.findViewById(R.id.layoutUnknown);
			layoutUnknown.setOnClickListener(bottomClickListener);
		}
		View imageViewMale = dialogSex.findViewById(R.id.imageViewMale);
		View imageViewfemale = dialogSex.findViewById(R.id.imageViewfemale);
		View imageViewUnknown = dialogSex.findViewById(R.id.imageViewUnknown);
		if (memberInfo == null) {
			imageViewMale.setVisibility(View.INVISIBLE);
			imageViewfemale.setVisibility(View.INVISIBLE);
			imageViewUnknown.setVisibility(View.VISIBLE);
		} else {
			switch (memberInfo.getSexName()) {
			case "男":
				imageViewMale.setVisibility(View.VISIBLE);
				imageViewfemale.setVisibility(View.INVISIBLE);
				imageViewUnknown.setVisibility(View.INVISIBLE);
				break;
			case "女":
				imageViewMale.setVisibility(View.INVISIBLE);
				imageViewfemale.setVisibility(View.VISIBLE);
				imageViewUnknown.setVisibility(View.INVISIBLE);
				break;
			case "保密":
				imageViewMale.setVisibility(View.INVISIBLE);
				imageViewfemale.setVisibility(View.INVISIBLE);
				imageViewUnknown.setVisibility(View.VISIBLE);
				break;
			}
		}
		dialogSex.show();
	}

	/**
	 * Because the dialog is reused and nothing here presets the picker from memberInfo, the
	 * DatePicker keeps whatever date was last picked between openings.
	 */
	private void showBirthDialog() {
		if (dialogBirth == null) {
			dialogBirth = new Dialog(this, R.style.bottomup_dialog);
			dialogBirth.setCanceledOnTouchOutside(true);
			Window window = dialogBirth.getWindow();
			WindowManager.LayoutParams lpWin = new WindowManager.LayoutParams();
			lpWin.width = WindowManager.LayoutParams.MATCH_PARENT;
			lpWin.height = WindowManager.LayoutParams.WRAP_CONTENT;
			lpWin.gravity = Gravity.BOTTOM;
			window.setAttributes(lpWin);
			dialogBirth.setContentView(R.layout.view_bottomup_dialog_date_1);
			View buttonOkay = dialogBirth.findViewById(R.id.buttonDateMenuOkay);
			buttonOkay.setOnClickListener(bottomClickListener);
			View buttonCancel = dialogBirth.findViewById(R.id.buttonDateMenuCancel);
			buttonCancel.setOnClickListener(bottomClickListener);
		}
		dialogBirth.show();
	}

	/**
	 * Safe to call when either dialog was never created or is already hidden; both are checked
	 * separately.
	 */
	private void dismissDialog() {
		if (dialogBirth != null && dialogBirth.isShowing()) {
			dialogBirth.dismiss();
		}
		if (dialogSex != null && dialogSex.isShowing()) {
			dialogSex.dismiss();
		}
	}

	/**
	 * 获取个人信息
	 */
	private void getExtInfo() {
		// A new REST adapter with the persistent cookie store is built on every call, against the
		// base URL from HttpHelper; if create returns null the fetch is skipped without any
		// message.
		PersistentCookieStore cookieStore = new PersistentCookieStore(this);
		FetchUnify fetchUnion = (FetchUnify) new NRestAdapter<>(this, HttpHelper.loadBaseHttpUrl(this), FetchUnify.class).setCookie(cookieStore).create();
		if (fetchUnion == null)
			return;

		fetchUnion.fetchUserInfo(new NCallback<ComMemberInfo>(this, ComMemberInfo.class) {
			@Override
			public void onSuccess(int statusCode, List<Header> headers, ComMemberInfo item) {
				// The fetched profile replaces memberInfo, is saved through LoginModel, and fills
				// every row; an empty nickname, email or missing birthday clears its label.
				memberInfo = item;
				LoginModel.Instance(AccountManagementActivity.this)
						.saveExtInfo(item);

				if (StrUtil.isNotEmpty(item.getUserName()))
					textViewValueNickname.setText(item.getUserName());
				else
					textViewValueNickname.setText(null);
				textViewValueSex.setText(item.getSexName());
				if (item.getBirthday() == null)
					textViewValueBirth.setText(null);
				else
					textViewValueBirth.setText(formatter.format(item.getBirthday()));
				if (StrUtil.isNotEmpty(item.getEmail()))
					textViewValueEmail.setText(item.getEmail());
				else
					textViewValueEmail.setText(null);
				// The avatar is requested only when the profile has an avatar id, with pic_user_02
				// as both placeholder and error image; otherwise the view keeps what it showed
				// before.
				if(StrUtil.isNotEmpty(item.getAvatar())) {
					imageLoader.get(HttpHelper.loadImageHttpUrlString(AccountManagementActivity.this, item.getAvatar()),
							ImageLoader.getImageListener(imageViewPhoto,
									R.drawable.pic_user_02, R.drawable.pic_user_02));
				}
			}

			@Override
			public void onFailure(int statusCode, List<Header> headers, int errorCode, String msg, Throwable throwable) {
				// Only error codes from -9 to 9 with a non-empty message are shown to the user,
				// for example code 3 with a message; code 10 or -10 is only logged.
				if(errorCode > -10 && errorCode < 10 && StrUtil.isNotEmpty(msg)) {
					Toast.makeText(AccountManagementActivity.this, msg, Toast.LENGTH_LONG).show();
				}
				LogUtil.e(AccountManagementActivity.class, msg);
			}
		});
	}

	/**
	 * 修改个人信息
	 */
	private void updateExtInfo(String field, String value) {
		// field and value become path segments of the request, for example ("birthday",
		// "1990-03-05") posts to /ohwyaa/v1.0/update/birthday/1990-03-05.do.
		PersistentCookieStore cookieStore = new PersistentCookieStore(this);
		FetchUnify fetchUnion = (FetchUnify) new NRestAdapter<>(this, HttpHelper.loadBaseHttpUrl(this), FetchUnify.class).setCookie(cookieStore).create();
		if (fetchUnion == null)
			return;
		fetchUnion.updateUserInfo(field, value, new NCallback<ComMemberInfo>(this, ComMemberInfo.class) {
			@Override
			public void onSuccess(int statusCode, List<Header> headers, ComMemberInfo item) {
				memberInfo = item;
				LoginModel.Instance(AccountManagementActivity.this)
						.saveExtInfo(item);
				// Unlike getExtInfo, the nickname here is rendered as HTML with the user's random
				// number appended after an underscore in a colored font tag; the next fetch shows
				// the plain name again.
				if (StrUtil.isNotEmpty(item.getUserName()))
					textViewValueNickname.setText(Html
							.fromHtml(item.getUserName() + "<font color='#887c7c7c'>_" + item.getUserRandomNo() + "</font>"));
				else
					textViewValueNickname.setText(null);
				textViewValueSex.setText(item.getSexName());
				if (item.getBirthday() == null)
					textViewValueBirth.setText(null);
				else
					textViewValueBirth.setText(formatter.format(item.getBirthday()));
				if (StrUtil.isNotEmpty(item.getEmail()))
					textViewValueEmail.setText(item.getEmail());
				else
					textViewValueEmail.setText(null);
				// After every successful update a broadcast with this action goes out so that any
				// receiver registered for it can refresh its copy of the profile.
				Intent intent = new Intent();
				intent.setAction("MAINACTIVITY_MODIFY_PERSONINFO");
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				sendBroadcast(intent);
			}

			@Override
			public void onFailure(int statusCode, List<Header> headers, int errorCode, String msg, Throwable throwable) {
				// Unlike getExtInfo, a failed update always shows a toast: the server message for
				// codes -9 to 9, otherwise the generic save-failure text.
				if(errorCode > -10 && errorCode < 10 && StrUtil.isNotEmpty(msg)) {
					Toast.makeText(AccountManagementActivity.this, msg, Toast.LENGTH_LONG).show();
				} else {
					Toast.makeText(AccountManagementActivity.this, R.string.save_failure_error, Toast.LENGTH_LONG).show();
				}
				LogUtil.e(AccountManagementActivity.class, msg);
			}
		});
	}

	/**
	 * Keeps the camera target path across recreation so the request-0 result can still locate the
	 * file.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("imageFilePath", imageFilePath);
	}

	/**
	 * Fetching on every resume is how changes made in AccountItemEditActivity or ModPwdActivity
	 * appear when the user comes back.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		getExtInfo();
	}

	/**
	 * Retrofit endpoints whose void methods deliver results asynchronously through NCallback; of
	 * these, this activity calls only fetchUserInfo and updateUserInfo.
	 */
	public interface FetchUnify {
		/**
		 * 显示用户个人信息
		 */
		@POST("/ohwyaa/v1.0/get.do")
		void fetchUserInfo(NCallback<ComMemberInfo> cb);

		/**
		 * 修改用户个人信息
		 */
		@POST("/ohwyaa/v1.0/update/{field}/{value}.do")
		void updateUserInfo(@Path("field") String field, @Path("value") String keyname, NCallback<ComMemberInfo> cb);

		/**
		 * Sends the photo as a multipart part named "file" and expects a string reply.
		 */
		@Multipart
		@POST("/ohwyaa/v1.0/photo/upload.do")
		void uploadUserPhoto(@Part("file") TypedFile file, NCallback<String> cb);

		@POST("/ohwyaa/v1.0/gettoken.do")
		void fetchSnapToken(NCallback<String> cb);

		@POST("/ohwyaa/v1.0/amount.do")
		void ucomeMsgCount(NCallback<Integer> cb);

		/**
		 * Posts the given key-value map as the request body, unlike updateUserInfo, which carries
		 * its data in the path.
		 */
		@POST("/ohwyaa/v1.0/update.do")
		void modifyNickname(@Body Map<String, String> body, NCallback<String> cb);
	}
}
