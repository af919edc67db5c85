/*
 * Runs one screen that either adds a new insurance account record or shows an existing one
 * read-only, where it can then be deleted or made the default. onCreate reads the mode and record
 * from the intent, picks a layout, and starts loadData. loadData fetches an organisation either by
 * the record's organisation code or from the current city's organisation list. updateOrgView then
 * rebuilds the form, one row per attribute of that organisation. In add mode the action button
 * runs saveClick, which validates with assertNull, copies the rows into personInfoEntity, and goes
 * through saveOrUpdate (an optional picture upload) to addInsurance. In update mode the same
 * button leads to a delete confirmation and deleteInsurance. The view fields, personInfoEntity and
 * siTypeEntity are shared by all these steps and are reassigned on every form rebuild.
 */
package com.neusoft.gopayyt.insurance;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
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
import com.neusoft.gopayyt.base.ui.DateGrabDialogSingle;
import com.neusoft.gopayyt.base.ui.DrugLoadingDialog;
import com.neusoft.gopayyt.base.utils.DateUtil;
import com.neusoft.gopayyt.base.utils.IdcardUtils;
import com.neusoft.gopayyt.base.utils.ImageUtil;
import com.neusoft.gopayyt.base.utils.LogUtil;
import com.neusoft.gopayyt.base.utils.PasswordUtil;
import com.neusoft.gopayyt.base.utils.StrUtil;
import com.neusoft.gopayyt.base.utils.StringUtil;
import com.neusoft.gopayyt.city.utils.CityUtils;
import com.neusoft.gopayyt.core.helper.AppSystem;
import com.neusoft.gopayyt.core.net.cookie.PersistentCookieStore;
import com.neusoft.gopayyt.core.ui.activity.SiActivity;
import com.neusoft.gopayyt.function.account.data.SITypeEntity;
import com.neusoft.gopayyt.function.account.data.SiAuthAttributeEntity;
import com.neusoft.gopayyt.function.actionbar.SiActionBar;
import com.neusoft.gopayyt.insurance.adapter.InsuranceListAdapter;
import com.neusoft.gopayyt.insurance.data.PersonInfoEntity;
import com.neusoft.gopayyt.insurance.net.InsuranceNetOperate;
import com.neusoft.gopayyt.insurance.utils.InsuranceUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.text.MessageFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import retrofit.client.Header;
import retrofit.http.POST;
import retrofit.http.Path;
import retrofit.mime.TypedFile;

/**
 * 添加/修改保险账号activity
 */
public class InsuranceAddModActivity extends SiActivity  {

    /**
     * Shared by the picture-source and sex bottom dialogs, and dispatched on the clicked button
     * id. It is created in initData, before any dialog can be opened.
     */
    private View.OnClickListener bottomClickListener;

    //添加、修改状态
    private InsuranceManagementActivity.OperaterType type;

    /**
     * Row size for the form rows: full width and the item-height dimension. It stays null until
     * updateOrgView first runs, and each rebuild replaces it.
     */
    LinearLayout.LayoutParams lp;

    /**
     * Record being edited. In update mode it comes from the intent; in add mode it starts empty.
     * The form rows, the default toggle and the organisation picker all write into this one object
     * before it is sent.
     */
    private PersonInfoEntity personInfoEntity;

    /**
     * Organisation whose attribute list decides which form rows exist. loadData sets it, and so
     * does a changed choice returned from the organisation picker; saveClick copies its code into
     * the record.
     */
    private SITypeEntity siTypeEntity;

    /**
     * Request code for the camera capture, handled by the first branch of onActivityResult.
     */
    private static final int REQUEST_CODE_CAMERA = 0;

    /**
     * Request code for picking an image from the gallery.
     */
    private static final int REQUEST_CODE_DCIM = 1;

    /**
     * Request code for the organisation picker. Its result carries the chosen SITypeEntity under
     * the extra key "SITypeEntity".
     */
    public static final int REQUEST_CODE_ORG = 2;

    /**
     * Local file path of the picture to upload. A non-empty value makes saveOrUpdate upload it
     * before adding, and assertNull reads it when the picture attribute is required.
     */
    private String imgPath;

    /**
     * Container that updateOrgView empties and refills with one inflated row per organisation
     * attribute.
     */
    private LinearLayout layoutBase;

    /**
     * One loading dialog shared by every network call here. Each caller shows it only when it is
     * not already showing, and the callbacks hide it only when it is showing, so overlapping calls
     * do not stack dialogs.
     */
    private DrugLoadingDialog loadingDialog;

    /**
     * Row that toggles the default flag. Its click handler is bound in initEvent.
     */
    private RelativeLayout layoutDef;

    private TextView textViewDefHint;

    private ImageView imageViewDef;

    private LayoutInflater inflater;

    /**
     * Local copy of the record's default flag. It is mirrored into personInfoEntity on each toggle
     * and again in saveClick.
     */
    private boolean isDefault = false;

    /**
     * Bottom dialog for choosing camera or gallery. It is built on first use and reused
     * afterwards.
     */
    private Dialog dialogPic;

    /**
     * Bottom dialog with male and female choices. It is built once and shares bottomClickListener.
     */
    private Dialog dialogSex;

    /**
     * Birthday picker dialog. It is built once, so only the calendar passed on the first call
     * seeds its starting date.
     */
    private Dialog dialogAge;

    private RelativeLayout layoutOrg;

    private RelativeLayout layoutSex;

    private RelativeLayout layoutAge;

    /**
     * Although named like an editor, this is a TextView. It is filled by the sex dialog or by the
     * ID card watcher, and saveClick stores its displayed text as the sex.
     */
    private TextView editTextSex;

    /**
     * Age display for add mode. Its text comes from the ID card watcher or from the birthday
     * picker, not from typing.
     */
    private TextView editTextAge;

    private TextView textViewSex;

    private TextView textViewAge;

    /**
     * Each editor field below stays null whenever the current organisation has no matching
     * attribute. A non-null one carries its SiAuthAttributeEntity as its view tag, which
     * assertNull reads for the required flag and the display name.
     */
    private EditText editTextName;

    private EditText editTextID;

    private EditText editTextCard;

    private EditText editTextSMS;

    private EditText editTextPassword;

    /**
     * Preview image for the picture attribute. Its tag holds that attribute, and it is null when
     * the organisation has none.
     */
    private ImageView picIV;

    private EditText editTextIDCard;

    private EditText editTextPersonNum;

    private EditText editTextPhone;

    private TextView textViewNameHint;

    private TextView textViewIDCardHint;

    private TextView textViewName;

    private TextView textViewIDCard;

    private TextView textViewPersonNum;

    private TextView textViewPersonNumHint;

    private TextView textViewPasswordHint;

    private TextView textViewIDHint;

    private TextView textViewID;

    private TextView textViewCardHint;

    private TextView textViewCard;

    private TextView textViewPhone;

    private TextView textViewPhoneHint;

    /**
     * Main-thread handler for the resend countdown. It gets the remaining seconds in msg.what and
     * updates buttonSMS.
     */
    private Handler handler;

    private TextView editTextOrg;

    private TextView textViewOrg;

    private Timer timer;

    private TimerTask timerTask;

    /**
     * Starting value of the SMS countdown. At one tick per second, the button counts 60, 59 and so
     * on down to 0 before it is enabled again.
     */
    private int allTime = 60;

    private Button buttonSMS;

    /**
     * Birthday picked in the age dialog. saveClick prefers it over the date read from the ID card
     * number and fills it from the card only while it is still null.
     */
    private Date birthday;

    private TextView textViewSMS;

    /**
     * Retrofit interface for organisation lookups. Each method POSTs to a path built from its
     * argument and returns the SITypeEntity through the NCallback.
     */
    public interface SitypeOperation {
        /**
         * Looks up an organisation by numeric id, with the id filled into the {orgid} path
         * segment.
         */
        @POST("/sitype/v1.1/get/{orgid}.action")
        void getSiTypeById(@Path("orgid") Long id, NCallback<SITypeEntity> callback);

        /**
         * Looks up an organisation by code. loadData uses this when the record already names its
         * organisation code.
         */
        @POST("/sitype/v1.1/getByCode/{orgcode}.action")
        void getSiTypeByCode(@Path("orgcode") String code, NCallback<SITypeEntity> callback);
    }

    /**
     * The order matters. initView must run getIntentData before anything reads type. initData
     * starts the async organisation fetch and builds the action bar and click listeners. initEvent
     * binds the default toggle, and initHandler prepares the countdown handler.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        initView();
        initData();
        initEvent();

        initHandler();
    }

    /**
     * 初始化控件绑定
     */
    @Override
    protected void initView() {
        // Must run first, because the mode it reads chooses which layout is inflated just below.
        getIntentData();

        // Update mode inflates a separate base layout, so both layouts must provide the ids looked
        // up below.
        if (type.equals(InsuranceManagementActivity.OperaterType.update)){
            setContentView(R.layout.activity_insurance_addmod_base_update);
        } else {
            setContentView(R.layout.activity_insurance_addmod_base);
        }

        inflater = LayoutInflater.from(this);

        layoutBase = (LinearLayout) findViewById(R.id.layoutBase);

        layoutDef = (RelativeLayout) findViewById(R.id.layoutDef);
        textViewDefHint = (TextView) findViewById(R.id.textViewDefHint);
        imageViewDef = (ImageView) findViewById(R.id.imageViewDef);

        // Built once here and reused by every request in the activity.
        loadingDialog = DrugLoadingDialog.createProgrssDialog(this);
    }

    /**
     * 获取数据
     */
    @Override
    protected void initData() {
        // Only starts the request. The form rows appear later, in the callback, so every field
        // pointer stays null until the organisation arrives.
        loadData();

        String title;
        String doneTitle;
        // The same action-bar button deletes in update mode and submits in add mode, so the title
        // and button text are chosen together.
        if (type.equals(InsuranceManagementActivity.OperaterType.update)){
            title = getResources().getString(R.string.insurance_addmod_title_mod);
            doneTitle = getResources().getString(R.string.insurance_addmod_delete);
        } else {
            title = getResources().getString(R.string.insurance_addmod_title_add);
            doneTitle = getResources().getString(R.string.insurance_addmod_submit);
        }
        //顶部actionbar
        SiActionBar.getTitleBackButtonActionBar(
        getSupportActionBar(),
        new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Back reports RESULT_CANCELED, so the caller knows nothing was saved.
                setResult(RESULT_CANCELED);
                finish();
            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // In update mode the right-hand button asks for delete confirmation instead of
                // saving.
                if (type.equals(InsuranceManagementActivity.OperaterType.update)){
                    showConfirmDialog(personInfoEntity);
                }else {
                    saveClick();
                }
            }
        }, doneTitle, title);

        bottomClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()){
                    //调用相机拍照
                    case R.id.buttonMenuTake:
                        // No output location is given to the camera, so the result intent carries
                        // only a small bitmap under the "data" extra, which onActivityResult
                        // reads.
                        Intent intentPic = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                        startActivityForResult(intentPic, REQUEST_CODE_CAMERA);
                        dismissDialog();
                        break;
                    //从相册中选择图片
                    case R.id.buttonMenuSelect:
                        // Picks from external images. The returned URI is turned into a file path
                        // in the REQUEST_CODE_DCIM branch.
                        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                        startActivityForResult(intent, REQUEST_CODE_DCIM);
                        dismissDialog();
                        break;
                    //选择性别(男)
                    case R.id.buttonMenuMale:
                        // The sex row exists only when the organisation has the ID card attribute,
                        // so the target may be null here.
                        if (editTextSex != null)
                            editTextSex.setText(getResources().getString(R.string.insurance_sex_menu_male));
                        dismissDialog();
                        break;
                    //选择性别(女)
                    case R.id.buttonMenuFemale:
                        if (editTextSex != null)
                            editTextSex.setText(getResources().getString(R.string.insurance_sex_menu_female));
                        dismissDialog();
                        break;
                    //取消
                    case R.id.buttonMenuCancel:
                        // Cancel just closes whichever bottom dialog is open.
                        dismissDialog();
                        break;
                    default:
                        break;
                }
            }
        };

        // In update mode the toggle starts from the stored flag. The hint also changes, because
        // toggling then acts at once instead of at save time.
        if (type.equals(InsuranceManagementActivity.OperaterType.update)){
            isDefault = personInfoEntity.isDef();
            if (imageViewDef != null){
                imageViewDef.setImageResource(isDefault ? R.drawable.checkbox_blue_round_h : R.drawable.checkbox_round_n);
            }
            if (textViewDefHint != null)
                textViewDefHint.setText(getResources().getString(R.string.insurance_addmod_default_member));
        } else {
            if (textViewDefHint != null)
                textViewDefHint.setText(getResources().getString(R.string.insurance_addmod_set_default));
        }
    }

    /**
     * 事件绑定
     */
    @Override
    protected void initEvent(){
        //设为默认联系人
        layoutDef.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An existing record that is already default cannot be unset here. The tap only
                // shows a message and leaves both the flag and the icon unchanged.
                if (type.equals(InsuranceManagementActivity.OperaterType.update)
                        && isDefault) {
                    Toast.makeText(InsuranceAddModActivity.this, getResources().getString(R.string.insurance_addmod_default_err), Toast.LENGTH_LONG).show();
                    return;
                }
                // The flag is written into the record right away, so a later save in add mode
                // sends it with the rest of the form.
                isDefault = !isDefault;
                personInfoEntity.setDef(isDefault);
                imageViewDef.setImageResource(isDefault ? R.drawable.checkbox_blue_round_h : R.drawable.checkbox_round_n);

                // In update mode, making the record default is sent at once through setDefault.
                // Turning it off never reaches here, because of the check above.
                if (type.equals(InsuranceManagementActivity.OperaterType.update)
                        && isDefault){
                    setDefault(personInfoEntity.getId());
                }
            }
        });
    }


    /**
     * 关闭activity，处理键盘
     */
    @Override
    public void finish() {
        //隐藏键盘
        super.hideInputMethod();
        // The keyboard is hidden before the window goes away.
        super.finish();
    }

    @Override
    protected void onDestroy() {

        // The timer is stopped so its thread cannot keep posting countdown ticks to a handler
        // whose views belong to a destroyed activity.
        if (timer != null){
            timer.cancel();
            timer = null;
        }

        // The pending task is cancelled too, and both fields are cleared so they are not reused.
        if (timerTask != null){
            timerTask.cancel();
            timerTask = null;
        }

        super.onDestroy();
    }

    /**
     * 保存按钮事件
     */
    private void saveClick(){
        // Validation comes first. When it fails, nothing is copied into the record and no request
        // is sent.
        if (!assertNull())
            return;

        // Each value is copied only when its row exists for the current organisation, so fields
        // the organisation lacks keep whatever the record already held.
        if (editTextName != null)
            personInfoEntity.setName(editTextName.getText().toString());

        if (editTextID != null)
            personInfoEntity.setSiNo(editTextID.getText().toString());

        if (editTextCard != null)
            personInfoEntity.setSiCardNo(editTextCard.getText().toString());

        // The password is trimmed and RSA-encrypted through PasswordUtil before it is stored, so
        // the record never holds the typed text.
        if (editTextPassword != null)
            personInfoEntity.setPassword(PasswordUtil.encryptByRSA(editTextPassword.getText().toString().trim()));

        if (editTextPersonNum != null)
            personInfoEntity.setPersonNo(editTextPersonNum.getText().toString().trim());

        if (editTextPhone != null)
            personInfoEntity.setPhone(editTextPhone.getText().toString().trim());

        // The ID card number is stored untrimmed here, while assertNull validated the trimmed
        // text.
        if (editTextIDCard != null) {
            String cardNo = editTextIDCard.getText().toString();

            personInfoEntity.setIdCardNo(cardNo);

            //通过身份证获取生日
            if (birthday == null)
                birthday = DateUtil.getDateByFormat(IdcardUtils.getBirthByIdCard(cardNo), "yyyyMMdd");
            // A birthday picked in the age dialog wins. Otherwise it is parsed once from the ID
            // card as yyyyMMdd, and the stored string uses the same pattern, so an eight-digit
            // date passes through unchanged.
            personInfoEntity.setBirthday(DateUtil.getStringByFormat(birthday, "yyyyMMdd"));
        }

        // The displayed label, for example the male or female menu string, is stored as the sex
        // value.
        if (editTextSex != null)
            personInfoEntity.setSex(editTextSex.getText().toString());

        // Sends the code of the organisation that built the form, which may have changed through
        // the picker.
        if (siTypeEntity != null)
            personInfoEntity.setSiTypeCode(siTypeEntity.getCode());

        personInfoEntity.setDef(isDefault);

        // Leads on to the optional picture upload and then the add request.
        saveOrUpdate();

    }

    /**
     * The handler is created on the UI thread in onCreate, so messages posted from the timer
     * thread are handled where the views can be touched.
     */
    @SuppressLint("HandlerLeak")
    public void initHandler() {
        handler = new Handler() {

            // Resend label pattern. MessageFormat fills its placeholder with the seconds left in
            // msg.what.
            String countMsg = getResources().getString(R.string.insurance_addmod_sms_btn_resend);

            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // Each tick shows the count. For example, msg.what 42 fills the pattern with 42.
                buttonSMS.setText(MessageFormat.format(countMsg, msg.what));
                // At zero the timer stops, the button label switches back to the plain send text,
                // and its clickable state and colours are restored.
                if (msg.what == 0) {
                    timer.cancel();
                    buttonSMS.setText(getResources().getString(R.string.insurance_addmod_sms_btn_send));
                    buttonSMS.setClickable(true);
                    buttonSMS.setBackgroundResource(R.drawable.selector_btn_main_blue);
                    buttonSMS.setTextColor(getResources().getColor(R.color.white));
                }
            }
        };
    }

    /**
     * 保存或更新
     */
    protected void saveOrUpdate() {
        // The loading dialog covers both the upload and the later add request, and each path hides
        // it when it ends.
        if (loadingDialog != null && !loadingDialog.isShow()){
            loadingDialog.showLoading(null);
        }
        //上传图片
        if (picIV != null && StrUtil.isNotEmpty(imgPath)) {
            // Cookies from PersistentCookieStore are attached, so the upload carries the same
            // session as the other requests.
            PersistentCookieStore pcs = new PersistentCookieStore(this);
            InsuranceNetOperate model = (InsuranceNetOperate) new NRestAdapter<InsuranceNetOperate>(this, HttpHelper.loadBaseHttpUrl(this),
                    InsuranceNetOperate.class)
                    .setCookie(pcs).create();

            if (model == null) {
                return;
            }

            // Sends the file as a typed image/jpg part. The reply string is the stored image
            // address.
            model.upload(new TypedFile("image/jpg", new File(imgPath)), new NCallback<String>(InsuranceAddModActivity.this, new TypeReference<String>() {
            }) {
                @Override
                public void onSuccess(int code, List<Header> headers, String str) {
                    // A non-empty reply becomes the record's image URL before addInsurance runs,
                    // so the saved record points at the uploaded picture.
                    if (!str.isEmpty()) {//如果返回一个地址，保存地址名字
                        personInfoEntity.setImageUrl(str);

                        if (!type.equals(InsuranceManagementActivity.OperaterType.update))
                            addInsurance();

                    } else {
                        // An empty reply ends the flow with only the loading dialog hidden;
                        // nothing is added.
                        if (loadingDialog != null && loadingDialog.isShow()){
                            loadingDialog.hideLoading();
                        }
                    }
                }

                @Override
                public void onFailure(int code, List<Header> headers, int errCode, String message, Throwable arg3) {
                    // A message is toasted only when errCode is strictly between -10 and 10 and
                    // non-empty. For example, errCode 3 shows it, while 10 or -10 only logs it.
                    if ((errCode > -10 && errCode < 10) && StrUtil.isNotEmpty(message)) {
                        Toast.makeText(InsuranceAddModActivity.this, message, Toast.LENGTH_LONG).show();
                    }
                    LogUtil.e(InsuranceAddModActivity.class, message);
                    //隐藏进度框
                    if (loadingDialog != null && loadingDialog.isShow()){
                        loadingDialog.hideLoading();
                    }
                }
            });

        } else {

            if (!type.equals(InsuranceManagementActivity.OperaterType.update))
                addInsurance();
        }
    }

    /**
     * 处理拍照、相册选图及机构选择的返回结果
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // One helper serves both image branches, for reading, compressing and writing bitmaps.
        ImageUtil iu = new ImageUtil();
        switch (requestCode) {
            //从调用相机中返回
            case REQUEST_CODE_CAMERA:
                // A cancelled capture leaves imgPath and the preview as they were.
                if (resultCode == RESULT_OK) {
                    // The camera result URI, when present, is resolved through the content
                    // resolver and the DATA column of the first row is taken as the file path.
                    Uri selectedImage = data.getData();
                    Bitmap bmp = null;
                    // Cleared so that a path from an earlier picture is not uploaded if this
                    // capture yields none.
                    imgPath = null;
                    if (selectedImage != null) {
                        Cursor cursor = getContentResolver().query(selectedImage, null, null, null, null);
                        cursor.moveToFirst();
                        imgPath = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));

                        cursor.close();
                    }
                    // The bitmap comes from the capture intent's "data" extra and is compressed
                    // once, for both the preview and any temp file.
                    bmp = (Bitmap) data.getExtras().get("data");
                    Bitmap bp = new ImageUtil().compressBmpFromBmp(bmp, 1024);

                    // With no resolvable file path, a notice is shown and the compressed bitmap is
                    // written to a timestamped jpg in the app temp folder, which becomes the
                    // upload path.
                    if (imgPath == null) {
                        Toast.makeText(InsuranceAddModActivity.this, getResources().getString(R.string.insurance_pic_pic_toosmall), Toast.LENGTH_LONG).show();

                        // The file name uses the current time as yyMMddHHmmss, two-digit year down
                        // to seconds, so two captures within one second share a name.
                        imgPath = AppSystem.getAppTempPath(InsuranceAddModActivity.this) + "/" + DateUtil.getCurrentDate("yyMMddHHmmss") + ".jpg";

                        try {
                            iu.storeImage(bp, imgPath);
                        } catch (FileNotFoundException e1) {
                            e1.printStackTrace();
                        }
                    }

                    // The placeholder text is hidden and the preview shown only when both a path
                    // and a bitmap exist.
                    if (imgPath != null && bp != null) {
                        findViewById(R.id.textViewTakePic).setVisibility(View.GONE);
                        if (picIV != null) {
                            picIV.setVisibility(View.VISIBLE);
                            picIV.setImageBitmap(bp);
                        }
                    }
                }
                break;
            case REQUEST_CODE_DCIM:
                if (resultCode == RESULT_OK) {
                    // A cancelled pick leaves the previous picture untouched.
                    Uri selectedImage = data.getData();
                    imgPath = selectedImage.toString();
                    // 部分手机返回的是uri
                    if (imgPath.startsWith("content://")) {
                        // A content URI is resolved through the content resolver, and the DATA
                        // column of the first row gives the file path.
                        Cursor cursor = getContentResolver().query(selectedImage, null, null, null, null);
                        cursor.moveToFirst();
                        imgPath = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));

                        cursor.close();
                    }

                    if (imgPath.startsWith("file://")) {
                        imgPath = imgPath.replace("file://", "");
                    }

                    // The source image is read at reduced size and then compressed, so the stored
                    // copy is smaller than the picked file.
                    Bitmap bp = iu.getBitmap(imgPath, 10);
                    bp = iu.compressBmpFromBmp(bp, 1024);
                    try {
                        // The compressed bitmap is written to a timestamped jpg in the app temp
                        // folder, and that copy is the one uploaded.
                        String tempPath = AppSystem.getAppTempPath(InsuranceAddModActivity.this) + "/" + DateUtil.getCurrentDate("yyMMddHHmmss") + ".jpg";
                        iu.storeImage(bp, tempPath);
                        // The upload path moves to the temp copy only after the write succeeds. If
                        // the write throws, imgPath keeps the source path.
                        imgPath = tempPath;
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    }

                    // Same preview step as the camera branch.
                    if (imgPath != null && bp != null) {
                        findViewById(R.id.textViewTakePic).setVisibility(View.GONE);
                        if (picIV != null) {
                            picIV.setVisibility(View.VISIBLE);
                            picIV.setImageBitmap(bp);
                        }
                    }
                }
                break;
            //机构选择返回
            case REQUEST_CODE_ORG:
                if (resultCode == RESULT_OK) {
                    // The picker returns the chosen organisation as a Serializable extra.
                    SITypeEntity selectIns = (SITypeEntity) data.getSerializableExtra("SITypeEntity");
                    if (selectIns != null) {
                        // The form is rebuilt only for a different organisation id. Picking the
                        // same one again keeps everything already typed.
                        if (siTypeEntity == null
                                || !selectIns.getId().equals(siTypeEntity.getId())) {
                            siTypeEntity = selectIns;
                            updateOrgView(siTypeEntity);
                        }
                    }
                }
                break;

            default:
                break;
        }
    }

    /**
     * 根据机构内容填充页面布局
     */
    @SuppressLint({"InflateParams", "CutPasteId"})

    private void updateOrgView(SITypeEntity siTypeEntity){
        // Row height comes from a dimension resource, while the ID card and photo rows below use
        // their own heights.
        lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, (int) getResources().getDimension(R.dimen.insurance_addmod_item_height));
        // All old rows are dropped, including anything typed into them.
        layoutBase.removeAllViews();
        // Every field pointer is reset, so after the loop only the rows the new organisation
        // defines are non-null. saveClick and assertNull skip the rest.
        editTextName = editTextID = editTextCard = editTextPersonNum = editTextPassword = editTextPhone = editTextIDCard = null;
        editTextOrg = editTextSex = editTextAge = null;
        picIV = null;
        // Each attribute type string selects one row layout; types not listed here add nothing.
        // The view fields are cleared before the rebuild, so a type the new organisation lacks
        // leaves its field null for the later checks in saveClick and assertNull.
        for (final SiAuthAttributeEntity attr : siTypeEntity.getAttribute()){

            // 根据type填充不同布局
            switch (attr.getType().toString()){
                // 姓名
                case "1":
                    // Name row. Each text row follows the same pattern: inflate with the shared
                    // size, append, bind its views, label it with the attribute name, and tag the
                    // editor with the attribute.
                    View nameView = inflater.inflate(R.layout.activity_insurance_addmod_name,null);
                    nameView.setLayoutParams(lp);
                    layoutBase.addView(nameView);
                    textViewNameHint = (TextView) nameView.findViewById(R.id.textViewNameHint);
                    editTextName = (EditText) nameView.findViewById(R.id.editTextName);
                    textViewName = (TextView)nameView.findViewById(R.id.textViewName);
                    textViewNameHint.setText(attr.getName());
                    ImageView iamgeIVName = (ImageView) nameView.findViewById(R.id.imageViewAnnotate);
                    // The tag lets assertNull read this attribute's required flag and name without
                    // any other lookup.
                    editTextName.setTag(attr);
                    // In update mode the value is shown as read-only text from the record, and the
                    // editor is hidden.
                    if (type.equals(InsuranceManagementActivity.OperaterType.update)) {
                        editTextName.setVisibility(View.GONE);
                        textViewName.setVisibility(View.VISIBLE);
                        textViewName.setText(personInfoEntity.getName());
                    }else {
                        editTextName.setVisibility(View.VISIBLE);
                        textViewName.setVisibility(View.GONE);
                        // The info icon appears only when the attribute has annotation text.
                        // Tapping it shows that text in a dialog.
                        if (StrUtil.isNotEmpty(attr.getAnnotate())){
                            iamgeIVName.setVisibility(View.VISIBLE);
                            iamgeIVName.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    showAnnotateDialog(attr);
                                }
                            });
                        }else {
                            iamgeIVName.setVisibility(View.GONE);
                        }
                    }
                    break;
                // 社保号
                case "2":
                    // Social security number row. Its update-mode text is masked with
                    // getMaskedIdNo rather than shown in full.
                    View soicalSecurityNumView = inflater.inflate(R.layout.activity_insurance_addmod_sscard,null);
                    soicalSecurityNumView.setLayoutParams(lp);
                    layoutBase.addView(soicalSecurityNumView);
                    textViewIDHint = (TextView) soicalSecurityNumView.findViewById(R.id.textViewIDHint);
                    editTextID = (EditText) soicalSecurityNumView.findViewById(R.id.editTextID);
                    textViewID = (TextView) soicalSecurityNumView.findViewById(R.id.textViewID);
                    textViewIDHint.setText(attr.getName());
                    ImageView imageIVSSN = (ImageView) soicalSecurityNumView.findViewById(R.id.imageViewAnnotate);
                    editTextID.setTag(attr);
                    if (type.equals(InsuranceManagementActivity.OperaterType.update)){
                        editTextID.setVisibility(View.GONE);
                        textViewID.setVisibility(View.VISIBLE);
                        textViewID.setText(StringUtil.getMaskedIdNo(personInfoEntity.getSiNo()));
                    }else {
                        editTextID.setVisibility(View.VISIBLE);
                        textViewID.setVisibility(View.GONE);
                        // The hint is the shared hint prefix followed by the attribute's name.
                        editTextID.setHint(getResources().getString(R.string.insurance_addmod_hint) + attr.getName());
                        if (StrUtil.isNotEmpty(attr.getAnnotate())){
                            imageIVSSN.setVisibility(View.VISIBLE);
                            imageIVSSN.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    showAnnotateDialog(attr);
                                }
                            });
                        }else {
                            imageIVSSN.setVisibility(View.GONE);
                        }
                    }
                    break;
                // 社保卡
                case "3":
                    // Card number row, shown unmasked in update mode.
                    View bankCardView = inflater.inflate(R.layout.activity_insurance_addmod_card,null);
                    bankCardView.setLayoutParams(lp);
                    layoutBase.addView(bankCardView);
                    textViewCardHint = (TextView) bankCardView.findViewById(R.id.textViewCardHint);
                    editTextCard = (EditText) bankCardView.findViewById(R.id.editTextCard);
                    textViewCard = (TextView) bankCardView.findViewById(R.id.textViewCard);
                    textViewCardHint.setText(attr.getName());
                    ImageView imageViewSi = (ImageView) bankCardView.findViewById(R.id.imageViewAnnotate);
                    editTextCard.setTag(attr);
                    if (type.equals(InsuranceManagementActivity.OperaterType.update)){
                        editTextCard.setVisibility(View.GONE);
                        textViewCard.setVisibility(View.VISIBLE);
                        textViewCard.setText(personInfoEntity.getSiCardNo());
                    }else {
                        editTextCard.setVisibility(View.VISIBLE);
                        textViewCard.setVisibility(View.GONE);
                        editTextCard.setHint(getResources().getString(R.string.insurance_addmod_hint)
                                + attr.getName());
                        if (StrUtil.isNotEmpty(attr.getAnnotate())){
                            imageViewSi.setVisibility(View.VISIBLE);
                            imageViewSi.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    showAnnotateDialog(attr);
                                }
                            });
                        }else {
                            imageViewSi.setVisibility(View.GONE);
                        }
                    }
                    break;
                // 个人编号
                case "4":
                    // Person number row, following the same pattern.
                    View healthView = inflater.inflate(R.layout.activity_insurance_addmod_personnum,null);
                    healthView.setLayoutParams(lp);
                    layoutBase.addView(healthView);
                    textViewPersonNumHint = (TextView) healthView.findViewById(R.id.textViewPersonNumHint);
                    editTextPersonNum = (EditText) healthView.findViewById(R.id.editTextPersonNum);
                    textViewPersonNum = (TextView) healthView.findViewById(R.id.textViewPersonNum);
                    textViewPersonNumHint.setText(attr.getName());
                    ImageView imageIVHealth = (ImageView) healthView.findViewById(R.id.imageViewAnnotate);
                    editTextPersonNum.setTag(attr);
                    if (type.equals(InsuranceManagementActivity.OperaterType.update)){
                        editTextPersonNum.setVisibility(View.GONE);
                        textViewPersonNum.setVisibility(View.VISIBLE);
                        textViewPersonNum.setText(personInfoEntity.getPersonNo());
                    }else {
                        editTextPersonNum.setVisibility(View.VISIBLE);
                        textViewPersonNum.setVisibility(View.GONE);
                        editTextPersonNum.setHint(getResources().getString(R.string.insurance_addmod_hint)
                                + attr.getName());
                        if (StrUtil.isNotEmpty(attr.getAnnotate())){
                            imageIVHealth.setVisibility(View.VISIBLE);
                            imageIVHealth.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    showAnnotateDialog(attr);
                                }
                            });
                        }else {
                            imageIVHealth.setVisibility(View.GONE);
                        }
                    }
                    break;
                // 密码
                case "5":
                    // In update mode no password row is built, so editTextPassword stays null and
                    // saveClick does not touch the stored password.
                    if (type.equals(InsuranceManagementActivity.OperaterType.update)){
                    }else {
                        View passwordView = inflater.inflate(R.layout.activity_insurance_addmod_password,null);
                        passwordView.setLayoutParams(lp);
                        // The row is appended only for the add type, while its views are still
                        // bound below.
                        if (type.equals(InsuranceManagementActivity.OperaterType.add)){
                            layoutBase.addView(passwordView);
                        }
                        editTextPassword = (EditText) passwordView.findViewById(R.id.editTextPassword);
                        textViewPasswordHint = (TextView) passwordView.findViewById(R.id.textViewPasswordHint);
                        textViewPasswordHint.setText(attr.getName());
                        ImageView imageIVPasswd = (ImageView) passwordView.findViewById(R.id.imageViewAnnotate);
                        editTextPassword.setTag(attr);
                        // The keyboard's done action submits the form; 6 is the value of
                        // EditorInfo.IME_ACTION_DONE. Any other action returns false, so the
                        // default handling applies.
                        editTextPassword.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                            @Override
                            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                                if (actionId == 6) {
                                    hideInputMethod();
                                    saveClick();
                                    return true;
                                }
                                return false;
                            }
                        });
                        editTextPassword.setHint(getResources().getString(R.string.insurance_addmod_hint)
                                + attr.getName());
                        if (StrUtil.isNotEmpty(attr.getAnnotate())){
                            imageIVPasswd.setVisibility(View.VISIBLE);
                            imageIVPasswd.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    showAnnotateDialog(attr);
                                }
                            });
                        }else {
                            imageIVPasswd.setVisibility(View.GONE);
                        }
                    }
                    break;
                // 图片
                case "6":
                    // The photo row uses its own taller dimension instead of the shared row
                    // height.
                    LinearLayout.LayoutParams lpPhoto = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, (int) getResources().getDimension(R.dimen.insurance_addmod_photo_height));
                    View imageView = inflater.inflate(R.layout.activity_insurance_addmod_photo,null);
                    imageView.setLayoutParams(lpPhoto);
                    // The photo row is only added when adding, but picIV is still assigned.
                    if (type.equals(InsuranceManagementActivity.OperaterType.add)){
                        layoutBase.addView(imageView);
                    }
                    // picIV is bound in both modes. Its tag lets assertNull enforce a required
                    // picture.
                    picIV = (ImageView) imageView.findViewById(R.id.imageViewPic);
                    picIV.setTag(attr);
                    //示例图片点击事件
                    View.OnClickListener exampleClickListener = new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent();
                            intent.setClass(InsuranceAddModActivity.this, InsurancePictureExampleActivity.class);
                            startActivity(intent);
                        }
                    };
                    // The example area opens a page with sample pictures and does not return a
                    // result.
                    imageView.findViewById(R.id.layoutExample).setOnClickListener(exampleClickListener);

                    //拍照
                    imageView.findViewById(R.id.layoutPic).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The picture area opens the camera-or-gallery dialog, whose choice
                            // returns through onActivityResult.
                            showPicDialog();
                        }
                    });
                    break;
                // 手机号码
                case "7":
                    // Phone row. The organisation row is appended right after it, so the
                    // organisation row exists only when this attribute does.
                    View phoneView = inflater.inflate(R.layout.activity_insurance_addmod_phone,null);
                    phoneView.setLayoutParams(lp);
                    layoutBase.addView(phoneView);
                    textViewPhoneHint = (TextView) phoneView.findViewById(R.id.textViewPhoneHint);
                    editTextPhone = (EditText) phoneView.findViewById(R.id.editTextPhone);
                    textViewPhone = (TextView) phoneView.findViewById(R.id.textViewPhone);
                    textViewPhoneHint.setText(attr.getName());
                    ImageView imageIVPhone = (ImageView) phoneView.findViewById(R.id.imageViewAnnotate);
                    editTextPhone.setTag(attr);
                    if (type.equals(InsuranceManagementActivity.OperaterType.update)){
                        editTextPhone.setVisibility(View.GONE);
                        textViewPhone.setVisibility(View.VISIBLE);
                        // In update mode the stored phone number is shown masked.
                        textViewPhone.setText(StrUtil.getMaskedMobileNo(personInfoEntity.getPhone()));
                    }else {
                        editTextPhone.setVisibility(View.VISIBLE);
                        textViewPhone.setVisibility(View.GONE);
                        if (StrUtil.isNotEmpty(attr.getAnnotate())){
                            imageIVPhone.setVisibility(View.VISIBLE);
                            imageIVPhone.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    showAnnotateDialog(attr);
                                }
                            });
                        }else {
                            imageIVPhone.setVisibility(View.GONE);
                        }
                    }
                    // The organisation row is inflated inside the phone case. editTextOrg stays
                    // null for organisations without a phone attribute, and assertNull then skips
                    // the organisation check.
                    View orgView = inflater.inflate(R.layout.activity_insurance_addmod_org, null);
                    orgView.setLayoutParams(lp);
                    layoutBase.addView(orgView);

                    // 保险机构
                    layoutOrg = (RelativeLayout) orgView.findViewById(R.id.layoutOrg);
                    editTextOrg = (TextView) orgView.findViewById(R.id.editTextOrg);
                    textViewOrg = (TextView) orgView.findViewById(R.id.textViewOrg);

                    editTextOrg.setTag(attr);

                    if (type.equals(InsuranceManagementActivity.OperaterType.update)){
                        editTextOrg.setVisibility(View.GONE);
                        textViewOrg.setVisibility(View.VISIBLE);
                        // In update mode the record's own organisation name is shown read-only.
                        textViewOrg.setText(String.valueOf(personInfoEntity.getSiTypeName()));
                    }else {
                        editTextOrg.setVisibility(View.VISIBLE);
                        textViewOrg.setVisibility(View.GONE);
                        // In add mode the current organisation's name is filled in, and its code
                        // and name are copied into the record straight away.
                        editTextOrg.setText(siTypeEntity.getName());
                        personInfoEntity.setSiTypeCode(siTypeEntity.getCode());
                        personInfoEntity.setSiTypeName(siTypeEntity.getName());
                        editTextOrg.setHint(getResources().getString(R.string.insurance_addmod_hint) + attr.getName());
                        layoutOrg.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The picker gets the current record, and its answer comes back
                                // through REQUEST_CODE_ORG, which may rebuild the whole form.
                                Intent intentOrg = new Intent();

                                intentOrg.putExtra("personInfoEntity", personInfoEntity);

                                intentOrg.setClass(InsuranceAddModActivity.this, InsuranceOrgSelectActivity.class);
                                startActivityForResult(intentOrg, REQUEST_CODE_ORG);
                            }
                        });
                    }
                    break;
                // 身份证
                case "8":
                    // The ID card block wraps its content because it also holds the sex and age
                    // rows.
                    LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    View baseInfoView= inflater.inflate(R.layout.activity_insurance_addmod_idcard, null);
                    baseInfoView.setLayoutParams(lp1);
                    layoutBase.addView(baseInfoView);

                    textViewIDCardHint = (TextView) baseInfoView.findViewById(R.id.textViewIDCardHint);
                    editTextIDCard = (EditText) baseInfoView.findViewById(R.id.editTextIDCard);
                    textViewIDCard = (TextView) baseInfoView.findViewById(R.id.textViewIDCard);

                    textViewIDCardHint.setText(attr.getName());
                    ImageView imageIVID = (ImageView) baseInfoView.findViewById(R.id.imageViewAnnotate);

                    editTextIDCard.setTag(attr);
                    if (type.equals(InsuranceManagementActivity.OperaterType.update)) {
                        editTextIDCard.setVisibility(View.GONE);
                        textViewIDCard.setVisibility(View.VISIBLE);
                        // In update mode the ID card number is masked.
                        textViewIDCard.setText(StringUtil.getMaskedIdNo(personInfoEntity.getIdCardNo()));
                    }else {
                        editTextIDCard.setVisibility(View.VISIBLE);
                        textViewIDCard.setVisibility(View.GONE);
                        if (StrUtil.isNotEmpty(attr.getAnnotate())){
                            imageIVID.setVisibility(View.VISIBLE);
                            imageIVID.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    showAnnotateDialog(attr);
                                }
                            });
                        }else {
                            imageIVID.setVisibility(View.GONE);
                        }
                        // 当身份证号码发生变化时，设置生日和性别
                        editTextIDCard.addTextChangedListener(new TextWatcher() {

                            @Override
                            public void onTextChanged(CharSequence s, int start, int before, int count) {

                            }

                            @Override
                            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                            }

                            @Override
                            public void afterTextChanged(Editable s) {
                                // Empty text only hides the keyboard, and under ten characters
                                // nothing happens. A valid number fills sex and age, and any other
                                // number sets sex to unknown and clears the age. For example, nine
                                // typed digits change nothing yet.
                                if (s.toString().isEmpty()){
                                    hideInputMethod();
                                }else if (s.toString().length() < 10) {
                                    return;
                                }else if (IdcardUtils.validateCard(s.toString())) {
                                    if (editTextSex != null) {
                                        String sex = IdcardUtils.getGenderByIdCard(s.toString());
                                        // The gender code from the card becomes a menu label: "M"
                                        // male, "F" female, anything else unknown.
                                        if (sex.equals("M")){
                                            editTextSex.setText(getResources().getString(R.string.insurance_sex_menu_male));
                                        } else if (sex.equals("F")){
                                            editTextSex.setText(getResources().getString(R.string.insurance_sex_menu_female));
                                        } else {
                                            editTextSex.setText(getResources().getString(R.string.insurance_sex_menu_unknown));
                                        }
                                    }

                                    // Whenever the age row exists, the card's birthday is stored;
                                    // a null birthday is stored as "0".
                                    if (editTextAge != null){
                                        String birthday = IdcardUtils.getBirthByIdCard(s.toString());
                                        personInfoEntity.setBirthday(birthday == null ? "0" : birthday);

                                        int age = IdcardUtils.getAgeByIdCard(s.toString());
                                        // A negative computed age leaves the age text blank.
                                        editTextAge.setText(age < 0 ? "" : Integer.toString(age));
                                    }
                                }else {
                                    if (editTextSex != null)
                                        editTextSex.setText(getResources().getString(R.string.insurance_sex_menu_unknown));
                                    if (editTextAge != null)
                                        editTextAge.setText("");
                                }
                            }
                        });
                    }

                    // 性别选择
                    layoutSex = (RelativeLayout) baseInfoView.findViewById(R.id.layoutSex);
                    // Bound after the watcher above is registered. The watcher reads this field
                    // only when text changes, so it finds this view.
                    editTextSex = (TextView) baseInfoView.findViewById(R.id.editTextSex);
                    textViewSex = (TextView) baseInfoView.findViewById(R.id.textViewSex);

                    // Update mode shows the stored sex as plain text with no picker.
                    if (type.equals(InsuranceManagementActivity.OperaterType.update)){
                        editTextSex.setVisibility(View.GONE);
                        textViewSex.setVisibility(View.VISIBLE);
                        textViewSex.setText(personInfoEntity.getSex());
                    }else {
                        editTextSex.setVisibility(View.VISIBLE);
                        textViewSex.setVisibility(View.GONE);
                        // Add mode lets the sex be chosen from the bottom dialog as well as
                        // derived from the card.
                        layoutSex.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                showSexDialog();
                            }
                        });
                    }

                    // 年龄输入
                    layoutAge = (RelativeLayout) baseInfoView.findViewById(R.id.layoutAge);
                    editTextAge = (TextView) baseInfoView.findViewById(R.id.editTextAge);
                    textViewAge = (TextView) baseInfoView.findViewById(R.id.textViewAge);
                    if (type.equals(InsuranceManagementActivity.OperaterType.update)){
                        editTextAge.setVisibility(View.GONE);
                        textViewAge.setVisibility(View.VISIBLE);
                        try {
                            // A stored age of zero or less is shown as blank. The try keeps a
                            // failure in getAge from breaking the rebuild.
                            String age = personInfoEntity.getAge() > 0 ? Integer.toString(personInfoEntity.getAge()) : "";
                            textViewAge.setText(age);
                        } catch (Exception e){
                            e.printStackTrace();
                        }
                    }else {
                        editTextAge.setVisibility(View.VISIBLE);
                        textViewAge.setVisibility(View.GONE);

                        // The age row opens a birthday picker and does not accept typed input.
                        layoutAge.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Calendar c;
                                // The picker starts from the stored birthday. If parsing throws,
                                // the exception is caught and the calendar keeps the current time,
                                // as it does when no birthday is stored.
                                if (personInfoEntity.getBirthday() != null) {
                                    c = new GregorianCalendar();
                                    try {
                                        c.setTime(DateUtil.getDateByFormat(personInfoEntity.getBirthday(), "yyyyMMdd"));
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                } else {
                                    c = Calendar.getInstance();
                                }
                                // The calendar only seeds the dialog on its first creation.
                                showAgeDialog(c);
                            }
                        });

                    }


                    break;
                default:
                    break;
            }
        }
    }

    @SuppressLint("InflateParams")
    private void initSMSView(){
        View infoView = inflater.inflate(R.layout.activity_insurance_addmod_fetchinfo, null);
        infoView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        View cardView = inflater.inflate(R.layout.activity_insurance_addmod_card, null);
        cardView.setLayoutParams(lp);

        View phoneView = inflater.inflate(R.layout.activity_insurance_addmod_phone, null);
        phoneView.setLayoutParams(lp);

        View videView = inflater.inflate(R.layout.activity_insurance_addmod_sms, null);
        videView.setLayoutParams(lp);

        View passwordView = inflater.inflate(R.layout.activity_insurance_addmod_password, null);
        passwordView.setLayoutParams(lp);

        layoutBase.addView(infoView);
        layoutBase.addView(cardView);
        layoutBase.addView(phoneView);
        layoutBase.addView(videView);
        layoutBase.addView(passwordView);

        editTextPhone = (EditText) findViewById(R.id.editTextPhone);
        editTextPassword = (EditText) findViewById(R.id.editTextPassword);
        editTextSMS = (EditText) findViewById(R.id.editTextSMS);
        buttonSMS = (Button) findViewById(R.id.buttonSMS);
        editTextCard = (EditText) findViewById(R.id.editTextCard);

        editTextCard.setEnabled(false);
        editTextPhone.setEnabled(false);

        editTextCard.setHint(R.string.insurance_addmod_card_hint2);
        editTextPhone.setHint(R.string.insurance_addmod_phone_hint);

        buttonSMS.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                buttonSMS.setClickable(false);
                buttonSMS.setBackgroundResource(R.drawable.selector_btn_bg_default);
                buttonSMS.setTextColor(getResources().getColor(R.color.color_gray));
                sendSMS();
            }
        });

        editTextPassword.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == 6){
                    hideInputMethod();
                    saveClick();
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * Reads the mode from the "OperaterType" extra. Update mode also reads the record from
     * "PersonInfoEntity"; add mode starts with an empty record.
     */
    private void getIntentData(){
        Intent intent = getIntent();
        if (intent == null){
            setResult(RESULT_CANCELED);
            finish();
        }
        type = (InsuranceManagementActivity.OperaterType)intent.getSerializableExtra("OperaterType");

        // 修改
        if (type.equals(InsuranceManagementActivity.OperaterType.update))
            personInfoEntity = (PersonInfoEntity)intent.getSerializableExtra("PersonInfoEntity");
        else
            personInfoEntity = new PersonInfoEntity();
    }

    /**
     * Checks run in a fixed order, and the first failure shows one toast and returns false. For
     * example, an empty required name hides any later ID card error until the name is filled.
     * Absent rows are skipped.
     */
    private boolean assertNull(){
        //判断图片是否为空
        if (picIV != null) {
            SiAuthAttributeEntity tag = (SiAuthAttributeEntity) picIV.getTag();
            // A required picture fails when no local path has been captured yet.
            if(tag.isRequired() && StrUtil.isEmpty(imgPath)){
                Toast.makeText(InsuranceAddModActivity.this, getResources().getString(R.string.insurance_pic_empty), Toast.LENGTH_LONG).show();
                return false;
            }
        }

        if (editTextName != null){
            SiAuthAttributeEntity tag = (SiAuthAttributeEntity) editTextName.getTag();
            // Text is trimmed first, so a value made only of spaces counts as empty.
            if (tag.isRequired() && editTextName.getText().toString().trim().isEmpty()){
                Toast.makeText(InsuranceAddModActivity.this, MessageFormat.format(getResources().getString(R.string.insurance_data_empty), tag.getName()), Toast.LENGTH_LONG).show();
                return false;
            }
        }

        if (editTextIDCard != null) {
            SiAuthAttributeEntity tag = (SiAuthAttributeEntity) editTextIDCard.getTag();
            if (tag.isRequired() && editTextIDCard.getText().toString().trim().isEmpty()) {
                Toast.makeText(InsuranceAddModActivity.this, MessageFormat.format(getResources().getString(R.string.insurance_data_empty), tag.getName()), Toast.LENGTH_LONG).show();
                return false;
            }
            else if (!editTextIDCard.getText().toString().trim().isEmpty()
                    && !IdcardUtils.validateCard(editTextIDCard.getText().toString().trim())) {
                // A non-empty ID card number must pass validation even when the attribute is
                // optional.
                Toast.makeText(InsuranceAddModActivity.this, getResources().getString(R.string.insurance_data_err_idcard), Toast.LENGTH_LONG).show();
                return false;
            }
        }

        if (editTextID != null) {
            SiAuthAttributeEntity tag = (SiAuthAttributeEntity) editTextID.getTag();
            if (tag.isRequired() && editTextID.getText().toString().trim().isEmpty()) {
                Toast.makeText(InsuranceAddModActivity.this, MessageFormat.format(getResources().getString(R.string.insurance_data_empty), tag.getName()), Toast.LENGTH_LONG).show();
                return false;
            }
        }

        if (editTextCard != null) {
            SiAuthAttributeEntity tag = (SiAuthAttributeEntity) editTextCard.getTag();
            if (tag.isRequired() && editTextCard.getText().toString().trim().isEmpty()) {
                Toast.makeText(InsuranceAddModActivity.this, MessageFormat.format(getResources().getString(R.string.insurance_data_empty), tag.getName()), Toast.LENGTH_LONG).show();
                return false;
            }
        }

        if (editTextPersonNum != null){
            SiAuthAttributeEntity tag = (SiAuthAttributeEntity) editTextPersonNum.getTag();
            if (tag.isRequired() && editTextPersonNum.getText().toString().trim().isEmpty()){
                Toast.makeText(InsuranceAddModActivity.this, MessageFormat.format(getResources().getString(R.string.insurance_data_empty), tag.getName()), Toast.LENGTH_LONG).show();
                return false;
            }
        }

        if (editTextPhone != null){
            SiAuthAttributeEntity tag = (SiAuthAttributeEntity) editTextPhone.getTag();
            if (tag.isRequired() && editTextPhone.getText().toString().trim().isEmpty()){
                Toast.makeText(InsuranceAddModActivity.this, MessageFormat.format(getResources().getString(R.string.insurance_data_empty), tag.getName()), Toast.LENGTH_LONG).show();
                return false;
            }
        }

        if (editTextOrg != null) {
            // The organisation must be filled regardless of any required flag, and its own hint is
            // used as the message.
            if (editTextOrg.getText().toString().trim().isEmpty()) {
                Toast.makeText(InsuranceAddModActivity.this, getResources().getString(R.string.insurance_addmod_org_hint), Toast.LENGTH_LONG).show();
                return false;
            }
        }

        if (editTextPassword != null) {
            SiAuthAttributeEntity tag = (SiAuthAttributeEntity) editTextPassword.getTag();
            if (tag.isRequired() && editTextPassword.getText().toString().trim().isEmpty()) {
                Toast.makeText(InsuranceAddModActivity.this, MessageFormat.format(getResources().getString(R.string.insurance_data_empty), tag.getName()), Toast.LENGTH_LONG).show();
                return false;
            }
        }

        // Reaching this line means every present row passed.
        return true;
    }

    private void getSicardInfo(){
        if (loadingDialog != null && !loadingDialog.isShow()){
            loadingDialog.showLoading(null);
        }
        PersistentCookieStore pcs = new PersistentCookieStore(this);
        InsuranceNetOperate model = (InsuranceNetOperate) new NRestAdapter<InsuranceNetOperate>(this, HttpHelper.loadBaseHttpUrl(this),
                InsuranceNetOperate.class)
                .setCookie(pcs).create();

        if (model == null) {
            return;
        }

        personInfoEntity.setName(editTextName.getText().toString().trim());
        personInfoEntity.setSiNo(editTextID.getText().toString().trim());

        model.getSiCardMsg(personInfoEntity, new NCallback<PersonInfoEntity>(InsuranceAddModActivity.this, PersonInfoEntity.class) {
            @Override
            public void onSuccess(int code, List<Header> headers, PersonInfoEntity str) {
                personInfoEntity = str;
                if (editTextCard != null)
                    editTextCard.setText(personInfoEntity.getSiCardNo());
                if (editTextPhone != null){
                    String phone = personInfoEntity.getPhone();
                    if (StrUtil.isNotEmpty(phone) && phone.length() > 6){
                        StringBuilder sbuilder = new StringBuilder();
                        for (int i = 0; i < phone.length(); i++){
                            char c = phone.charAt(i);
                            if (i >= 3 && i <= 6)
                                sbuilder.append('*');
                            else
                                sbuilder.append(c);
                        }
                        phone = sbuilder.toString();
                    }
                    editTextPhone.setText(phone);
                }
                //隐藏进度框
                if (loadingDialog != null && loadingDialog.isShow()){
                    loadingDialog.hideLoading();
                }
            }

            @Override
            public void onFailure(int code, List<Header> headers, int errCode, String message, Throwable arg3) {
                if ((errCode > -10 && errCode < 10) && StrUtil.isNotEmpty(message)) {
                    Toast.makeText(InsuranceAddModActivity.this, message, Toast.LENGTH_LONG).show();
                }
                LogUtil.e(InsuranceAddModActivity.class, message);
                //隐藏进度框
                if (loadingDialog != null && loadingDialog.isShow()){
                    loadingDialog.hideLoading();
                }
            }
        });
    }

    private void sendSMS() {
        final String phone = personInfoEntity.getPhone();

        if (StrUtil.isEmpty(phone)){
            buttonSMS.setClickable(true);
            buttonSMS.setBackgroundResource(R.drawable.selector_btn_main_blue);
            buttonSMS.setTextColor(getResources().getColor(R.color.white));

            Toast.makeText(InsuranceAddModActivity.this, R.string.insurance_data_empty_fetch, Toast.LENGTH_LONG).show();
            return;
        }

        PersistentCookieStore pcs = new PersistentCookieStore(this);
        InsuranceNetOperate model = (InsuranceNetOperate) new NRestAdapter<InsuranceNetOperate>(this, HttpHelper.loadBaseHttpUrl(this),
                InsuranceNetOperate.class)
                .setCookie(pcs).create();

        if (model == null) {
            return;
        }

        model.sendSMS(phone, new NCallback<Boolean>(InsuranceAddModActivity.this, Boolean.class) {
            @Override
            public void onSuccess(int code, List<Header> headers, Boolean str) {
                timer = new Timer();
                timerTask = new TimerTask() {
                    int i = allTime;
                    @Override
                    public void run() {
                        Message msg = new Message();
                        msg.what = i--;
                        handler.sendMessage(msg);
                        if(i < 0){
                            cancel();
                        }
                    }
                };

                if (str){
                    Toast.makeText(InsuranceAddModActivity.this, MessageFormat.format(getResources().getString(R.string.insurance_addmod_sms_success),phone), Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(InsuranceAddModActivity.this, getResources().getString(R.string.insurance_addmod_sms_failure), Toast.LENGTH_LONG).show();
                }
                timer.schedule(timerTask, 0, 1000);
            }

            @Override
            public void onFailure(int code, List<Header> headers, int errCode, String message, Throwable arg3) {
                buttonSMS.setClickable(true);
                buttonSMS.setBackgroundResource(R.drawable.selector_btn_main_blue);
                buttonSMS.setTextColor(getResources().getColor(R.color.white));
                if ((errCode > -10 && errCode < 10) && StrUtil.isNotEmpty(message)) {
                    Toast.makeText(InsuranceAddModActivity.this, message, Toast.LENGTH_LONG).show();
                }
                LogUtil.e(InsuranceAddModActivity.class, message);
            }
        });
    }

    /**
     * Sends the filled record as a new entry, with the session cookies attached.
     */
    private void addInsurance(){
        PersistentCookieStore pcs = new PersistentCookieStore(this);
        InsuranceNetOperate model = (InsuranceNetOperate) new NRestAdapter<InsuranceNetOperate>(this, HttpHelper.loadBaseHttpUrl(this),
                InsuranceNetOperate.class)
                .setCookie(pcs).create();

        if (model == null) {
            return;
        }
        model.addToList(personInfoEntity, new NCallback<PersonInfoEntity>(this, PersonInfoEntity.class) {
            @Override
            public void onSuccess(int code, List<Header> headers, PersonInfoEntity added) {
                // On success the saved record is returned under "personInfoEntity" with RESULT_OK,
                // and the screen closes.
                if (loadingDialog != null && loadingDialog.isShow()){
                    loadingDialog.hideLoading();
                }
                Intent intent = new Intent();
                intent.putExtra("personInfoEntity", added);
                setResult(RESULT_OK, intent);
                finish();
            }

            @Override
            public void onFailure(int code, List<Header> headers, int errCode, String message, Throwable arg3) {
                // On failure the screen stays open with its input, so the user can retry.
                if ((errCode > -10 && errCode < 10) && StrUtil.isNotEmpty(message)) {
                    Toast.makeText(InsuranceAddModActivity.this, message, Toast.LENGTH_LONG).show();
                }
                LogUtil.e(InsuranceAddModActivity.class, message);
                if (loadingDialog != null && loadingDialog.isShow()){
                    loadingDialog.hideLoading();
                }
            }
        });
    }

    private void updateInsurance(){
        PersistentCookieStore pcs = new PersistentCookieStore(this);
        InsuranceNetOperate model = (InsuranceNetOperate) new NRestAdapter<InsuranceNetOperate>(this, HttpHelper.loadBaseHttpUrl(this),
                InsuranceNetOperate.class)
                .setCookie(pcs).create();

        if (model == null) {
            return;
        }
        model.delModList(personInfoEntity.getId(), new NCallback<String>(this, new TypeReference<String>() {
        }) {
            @Override
            public void onSuccess(int code, List<Header> headers, String str) {
                if (str.equals("OK")){
                    Intent intent = new Intent();
                    Bundle bundle = new Bundle();
                    intent.putExtras(bundle);
                    setResult(RESULT_OK, intent);
                    finish();
                }else {
                    Toast.makeText(InsuranceAddModActivity.this, str, Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onFailure(int code, List<Header> headers, int errCode, String message, Throwable arg3) {
                if ((errCode > -10 && errCode < 10) && StrUtil.isNotEmpty(message)) {
                    Toast.makeText(InsuranceAddModActivity.this, message, Toast.LENGTH_LONG).show();
                }
                LogUtil.e(InsuranceAddModActivity.class, message);
                //隐藏进度框
                if (loadingDialog != null && loadingDialog.isShow()){
                    loadingDialog.hideLoading();
                }
            }
        });
    }

    /**
     * 调出获取照片方式选择界面
     */
    private void showPicDialog(){
        // Created on first use. The window is set to full width at the bottom of the screen before
        // the content is attached.
        if (dialogPic == null) {
            dialogPic = new Dialog(this, R.style.bottomup_dialog);
            dialogPic.setCanceledOnTouchOutside(true);
            Window win = dialogPic.getWindow();
            WindowManager.LayoutParams params = new WindowManager.LayoutParams();

            params.width = WindowManager.LayoutParams.MATCH_PARENT;
            params.height = WindowManager.LayoutParams.WRAP_CONTENT;
            params.gravity = Gravity.BOTTOM;

            win.setAttributes(params);
            dialogPic.setContentView(R.layout.view_bottomup_dialog);
            // The camera, gallery and cancel buttons all go through bottomClickListener, which
            // closes the dialog after acting.
            dialogPic.findViewById(R.id.buttonMenuTake).setOnClickListener(bottomClickListener);
            dialogPic.findViewById(R.id.buttonMenuSelect).setOnClickListener(bottomClickListener);
            dialogPic.findViewById(R.id.buttonMenuCancel).setOnClickListener(bottomClickListener);
        }
        dialogPic.show();
    }

    /**
     * 调出性别选择界面
     */
    private void showSexDialog(){
        // Same bottom-sheet setup. Only the two sex buttons are bound, so it closes through a
        // choice or a touch outside.
        if (dialogSex == null) {
            dialogSex = new Dialog(this, R.style.bottomup_dialog);
            dialogSex.setCanceledOnTouchOutside(true);
            Window win = dialogSex.getWindow();

            WindowManager.LayoutParams params = new WindowManager.LayoutParams();
            params.width = WindowManager.LayoutParams.MATCH_PARENT;
            params.height = WindowManager.LayoutParams.WRAP_CONTENT;
            params.gravity = Gravity.BOTTOM;
            win.setAttributes(params);
            dialogSex.setContentView(R.layout.view_bottomup_dialog_sex);
            dialogSex.findViewById(R.id.buttonMenuMale).setOnClickListener(bottomClickListener);
            dialogSex.findViewById(R.id.buttonMenuFemale).setOnClickListener(bottomClickListener);
        }
        dialogSex.show();
    }

    /**
     * 调出年龄选择界面
     */
    private void showAgeDialog(Calendar c) {
        // Built once. A later call only shows the existing dialog, and the calendar it is passed
        // is not applied.
        if (dialogAge == null){
            dialogAge = new DateGrabDialogSingle(this, c, new DateGrabDialogSingle.DialogListener() {
                @Override
                public void pickDateRange(Calendar date) {
                    // The picked date is kept both as birthday, which saveClick prefers, and as a
                    // yyyyMMdd string on the record. The age shown is then whatever the record's
                    // getAge returns.
                    birthday = date.getTime();
                    personInfoEntity.setBirthday(DateUtil.getStringByFormat(date.getTime(), "yyyyMMdd"));

                    try {
                        String age = personInfoEntity.getAge() > 0 ? Integer.toString(personInfoEntity.getAge()) : "";
                        editTextAge.setText(age);
                    } catch (Exception e){
                        e.printStackTrace();
                    }
                }
            });
        }dialogAge.show();
    }

    /**
     * 关闭所有弹窗
     */
    private void dismissDialog() {
        // Closes whichever bottom or date dialogs are currently showing. It runs after every
        // bottom-menu choice.
        if (dialogPic != null) {
            if (dialogPic.isShowing()) {
                dialogPic.dismiss();
            }
        }

        if (dialogSex != null) {
            if (dialogSex.isShowing()) {
                dialogSex.dismiss();
            }
        }

        if (dialogAge != null) {
            if (dialogAge.isShowing()) {
                dialogAge.dismiss();
            }
        }
    }

    /**
     * Sends the record id to be marked as default, with session cookies, showing the loading
     * dialog meanwhile.
     */
    private void setDefault(String id){
        PersistentCookieStore pcs = new PersistentCookieStore(this);
        InsuranceNetOperate model = (InsuranceNetOperate) new NRestAdapter<InsuranceNetOperate>(this, HttpHelper.loadBaseHttpUrl(this),
                InsuranceNetOperate.class)
                .setCookie(pcs).create();

        if (model == null) {
            return;
        }

        if (loadingDialog != null && !loadingDialog.isShow()){
            loadingDialog.showLoading(null);
        }

        model.setDefault(id, new NCallback<String>(this, String.class) {
            @Override
            public void onSuccess(int code, List<Header> headers, String str) {
                // Only the exact reply "OK" shows the success toast. The loading dialog is hidden
                // either way.
                if (str.equals("OK")){
                    Toast.makeText(InsuranceAddModActivity.this, getResources().getString(R.string.insurance_addmod_default_success), Toast.LENGTH_LONG).show();
                }
                if (loadingDialog != null && loadingDialog.isShow()){
                    loadingDialog.hideLoading();
                }
            }

            @Override
            public void onFailure(int code, List<Header> headers, int errCode, String message, Throwable arg3) {
                // Same errCode rule as the other callbacks, and the flag already set locally stays
                // as it is.
                if ((errCode > -10 && errCode < 10) && StrUtil.isNotEmpty(message)) {
                    Toast.makeText(InsuranceAddModActivity.this, message, Toast.LENGTH_LONG).show();
                }
                LogUtil.e(InsuranceAddModActivity.class.getSimpleName(), message);
                if (loadingDialog != null && loadingDialog.isShow()){
                    loadingDialog.hideLoading();
                }

            }
        });
    }

    /**
     * 删除确认
     */
    private void showConfirmDialog(final PersonInfoEntity item) {
        // The message is the confirm-delete string formatted with the record's name. It cannot be
        // dismissed by back or an outside touch, only by one of the two buttons.
        new MaterialDialog.Builder(this)
                .title(R.string.prompt_alert)
                .content(String.format(getResources().getString(R.string.insurance_confirm_delete), item.getName()))
                .positiveText(R.string.action_confirm)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        // Confirming starts the delete request and closes the dialog without
                        // waiting for its reply.
                        deleteInsurance(item);
                        dialog.dismiss();
                    }
                })
                .negativeText(R.string.action_cancel)
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        dialog.dismiss();
                    }
                })
                .cancelable(false)
                .show();
    }

    /**
     * Shows an attribute's annotation, titled with its name. Only the confirm button closes it.
     */
    private void showAnnotateDialog(SiAuthAttributeEntity tag){
        new MaterialDialog.Builder(this)
                .title(String.format(getResources().getString(R.string.insurance_annotate_title), tag.getName()))
                .content(tag.getAnnotate())
                .positiveText(R.string.action_confirm)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        dialog.dismiss();
                    }
                })
                .cancelable(false)
                .show();
    }

    /**
     * 删除保险账户
     */
    private void deleteInsurance(final PersonInfoEntity item){
        // Deletes the record by id with session cookies, and on success closes the screen.
        PersistentCookieStore pcs = new PersistentCookieStore(this);
        InsuranceNetOperate model = (InsuranceNetOperate) new NRestAdapter<InsuranceNetOperate>(this, HttpHelper.loadBaseHttpUrl(this),
                InsuranceNetOperate.class)
                .setCookie(pcs).create();

        if (model == null) {
            return;
        }

        // The id is captured so the success callback can compare it with the cached selection.
        final String aid = item.getId();
        model.delModList(item.getId(), new NCallback<String>(this, new TypeReference<String>() {
        }) {
            @Override
            public void onSuccess(int code, List<Header> headers, String str) {
                // When the reply is "OK" and the cached selected insurance has this id, that cache
                // is cleared, so the deleted account is not left selected.
                if (str != null && str.equals("OK")){
                    if (InsuranceUtils.hasSelectedInsurance(InsuranceAddModActivity.this)
                            && InsuranceUtils.getInsurance(InsuranceAddModActivity.this).getId().equals(aid)){
                        InsuranceUtils.clearInsuranceCache(InsuranceAddModActivity.this);
                    }
                    Toast.makeText(InsuranceAddModActivity.this, getResources().getString(R.string.insurance_addmod_delete_success), Toast.LENGTH_LONG).show();
                    // 成功删除保险账户后，关闭当前activity
                    finish();
                }else {
                    // Any other reply text is shown as is, and the screen stays open.
                    Toast.makeText(InsuranceAddModActivity.this, str, Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onFailure(int code, List<Header> headers, int errCode, String message, Throwable arg3) {
                if ((errCode > -10 && errCode < 10) && StrUtil.isNotEmpty(message)) {
                    Toast.makeText(InsuranceAddModActivity.this, message, Toast.LENGTH_LONG).show();
                }LogUtil.e(InsuranceListAdapter.class, message);
            }
        });
    }

    /**
     * Two paths. With an organisation code on the record, that organisation is fetched directly.
     * Otherwise the current city's organisation list is fetched, and either the first entry (add)
     * or the one matching the record's code (update) is taken. Either way the form is built in the
     * callback.
     */
    private void loadData() {

        // In add mode the new record has no code yet, so it goes to the city-list path.
        if (personInfoEntity != null && personInfoEntity.getSiTypeCode() != null) {
            PersistentCookieStore pcs = new PersistentCookieStore(this);
            SitypeOperation model = (SitypeOperation) new NRestAdapter<SitypeOperation>(this, HttpHelper.loadBaseHttpUrl(this),
                    SitypeOperation.class).setCookie(pcs).create();


            if (model == null) {
                return;
            }

            //通过账户上的机构编码获取机构全部内容
            model.getSiTypeByCode(personInfoEntity.getSiTypeCode(), new NCallback<SITypeEntity>(InsuranceAddModActivity.this, new TypeReference<SITypeEntity>() {
            }) {
                @Override
                public void onSuccess(int code, List<Header> headers, SITypeEntity response) {

                    // A null response shows the empty-list message, and no form rows are built.
                    if (response == null) {
                        Toast.makeText(InsuranceAddModActivity.this, getText(R.string.list_empty), Toast.LENGTH_LONG).show();
                    } else {
                        // The organisation is stored before the rebuild, so later saves and the
                        // picker comparison use it.
                        siTypeEntity = response;

                        updateOrgView(response);
                    }
                }

                @Override
                public void onFailure(int code, List<Header> headers, int errCode, String message, Throwable arg3) {
                    if ((errCode > -10 && errCode < 10) && StrUtil.isNotEmpty(message)) {
                        Toast.makeText(InsuranceAddModActivity.this, message, Toast.LENGTH_LONG).show();
                    }
                    LogUtil.e(InsuranceAddModActivity.class, message);
                }
            });
        } else {
            // Without a city there is no list to ask for, so the screen shows an error and closes.
            String cityId = CityUtils.getCityId(this);

            if (StrUtil.isEmpty(cityId)){
                Toast.makeText(this, getResources().getString(R.string.insurance_addmod_load_error), Toast.LENGTH_LONG).show();
                finish();
                return;
            }

            PersistentCookieStore pcs = new PersistentCookieStore(this);
            InsuranceOrgSelectActivity.OrgOperation model = (InsuranceOrgSelectActivity.OrgOperation) new NRestAdapter<InsuranceOrgSelectActivity.OrgOperation>(this, HttpHelper.loadBaseHttpUrl(this),
                    InsuranceOrgSelectActivity.OrgOperation.class).setCookie(pcs).create();


            if (model == null) {
                return;
            }

            //根据城市获取机构列表
            model.getList(cityId, new NCallback<List<SITypeEntity>>(InsuranceAddModActivity.this, new TypeReference<List<SITypeEntity>>() {
            }) {
                @Override
                public void onSuccess(int code, List<Header> headers, List<SITypeEntity> response) {

                    // A null list leaves the form empty and shows no message.
                    if (response == null) {
                        return;
                    }
                    if (response.size() > 0) {
                        // Every entry whose code matches the record's code rebuilds the form, so
                        // the last match wins.
                        if (type.equals(InsuranceManagementActivity.OperaterType.update)) {
                            for (SITypeEntity siType : response) {
                                if (siType.getCode().equals(personInfoEntity.getSiTypeCode())) {
                                    siTypeEntity = siType;
                                    updateOrgView(siTypeEntity);
                                }
                            }
                        } else {
                            // In add mode the first organisation is preselected. For example, with
                            // three entries the form is built from the first, and the picker can
                            // change it.
                            siTypeEntity = response.get(0);
                            updateOrgView(response.get(0));
                        }
                    }
                }

                @Override
                public void onFailure(int code, List<Header> headers, int errCode, String message, Throwable arg3) {
                    if ((errCode > -10 && errCode < 10) && StrUtil.isNotEmpty(message)) {
                        Toast.makeText(InsuranceAddModActivity.this, message, Toast.LENGTH_LONG).show();
                    }
                    LogUtil.e(InsuranceOrgSelectActivity.class, message);
                }
            });
        }
    }
}
