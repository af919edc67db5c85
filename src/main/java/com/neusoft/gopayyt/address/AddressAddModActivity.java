/*
 * Lets the user create a new address or edit an existing one, then sends it to the backend.
 * onCreate finds the views, reads the intent (operation type plus entity), fills or prefills the
 * fields and wires the map picker and the keyboard "done" action. Submitting checks the fields,
 * copies their trimmed text into addressEntity along with any coordinates from the map pick held
 * in address, and calls the add or update endpoint with a persistent cookie store. On success the
 * result entity goes back to the caller under "AddEntity" or "UpdateEntity" with RESULT_OK.
 */
package com.neusoft.gopayyt.address;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.neusoft.gopayyt.R;
import com.neusoft.gopayyt.address.data.Address;
import com.neusoft.gopayyt.base.http.HttpHelper;
import com.neusoft.gopayyt.base.net.NCallback;
import com.neusoft.gopayyt.base.net.NRestAdapter;
import com.neusoft.gopayyt.base.ui.DrugLoadingDialog;
import com.neusoft.gopayyt.base.utils.LogUtil;
import com.neusoft.gopayyt.base.utils.StrUtil;
import com.neusoft.gopayyt.city.utils.CityUtils;
import com.neusoft.gopayyt.core.net.cookie.PersistentCookieStore;
import com.neusoft.gopayyt.core.ui.activity.SiActivity;
import com.neusoft.gopayyt.function.actionbar.SiActionBar;
import com.neusoft.gopayyt.function.address.AddressUtils;
import com.neusoft.gopayyt.function.address.data.AddressEntity;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import retrofit.client.Header;

/**
 * 地址新增/地址修改页面
 */
public class AddressAddModActivity extends SiActivity {


    /** 当前定位/选择位置 */
    public static final int LOCAL_CURLOC = 0;

    /** 搜索POI */
    public static final int LOCAL_SEARCH_POI = 1;

    /** 选择POI */
    public static final int LOCAL_SELECT_POI = 1;

    /** POI位置缩放级别 */
    private static final float DEF_ZOOM_LEVEL = 16f;

    /** 操作类型 */
    private AddressManagementActivity.OperaterType type;

    /** 地址封装对象(原始对象) */
    private Address address;

    /** 地址封装对象(提交后台对象) */
    private AddressEntity addressEntity;

    /** 联系人姓名 */
    private EditText editTextName;

    /** 电话 */
    private EditText editTextPhone;

    /** 所在地区 */
    private EditText editTextRegion;

    /** 选择地址 */
    private TextView textViewLbsAddr;

    /** 门牌号 */
    private EditText editTextAddress;

    /** 地图选点入口 */
    private RelativeLayout imageViewLbsAddr;

    /** 进度框 */
    private DrugLoadingDialog loadingDialog;

    /** 是否处于搜索的过程 */
    private boolean inSearchProcess = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The order matters: initData writes into the views that initView looks up, and initEvent
        // attaches listeners to those same views.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_address_addmod);
        initView();
        initData();
        initEvent();

    }

    /*
     * (non-Javadoc)
     * @see com.neusoft.gopayyt.core.ui.activity.SiActivity#initView()
     */
    @Override
    protected void initView() {
        editTextName = (EditText) findViewById(R.id.editTextName);
        editTextPhone = (EditText) findViewById(R.id.editTextPhone);
        editTextRegion = (EditText) findViewById(R.id.editTextRegion);
        textViewLbsAddr = (TextView) findViewById(R.id.textViewLbsAddr);
        editTextAddress = (EditText) findViewById(R.id.editTextAddress);
        // The layoutLbs container, not an image, is the tap target that opens map-based address
        // picking.
        imageViewLbsAddr = (RelativeLayout) findViewById(R.id.layoutLbs);
        // One dialog is created here and reused by both requests and by onBackPressed.
        loadingDialog = DrugLoadingDialog.createProgrssDialog(this);
    }


    /** {@inheritDoc} */
    @Override
    protected void initData() {
        // Must run first, because it sets type and addressEntity, which everything below reads; a
        // missing "OperaterType" extra leaves type null and the following equals call throws.
        this.getIntentData();
        String title = type.equals(AddressManagementActivity.OperaterType.update)
                ? getResources().getString(R.string.address_addmod_title_mod)
                : getResources().getString(R.string.address_addmod_title_add);
        // 设置ActionBar
        SiActionBar.getTitleBackButtonActionBar(getSupportActionBar(), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The left button always reports RESULT_CANCELED, so the caller gets no entity
                // back.
                AddressAddModActivity.this.setResult(RESULT_CANCELED);
                AddressAddModActivity.this.finish();
            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // While inSearchProcess is true, the right-hand submit button only takes focus off
                // the region field and does not submit.
                if (inSearchProcess) {
                    if (editTextRegion != null) {
                        editTextRegion.clearFocus();
                    }
                } else {
                    submitAddress();
                }
            }
        }, getResources().getString(R.string.address_addmod_submit), title);

        // In edit mode every field is filled from the received entity; the region field shows the
        // stored region id text.
        if (type.equals(AddressManagementActivity.OperaterType.update)) {
            if (editTextName != null) {
                editTextName.setText(addressEntity.getName());
            }
            if (editTextPhone != null) {
                editTextPhone.setText(addressEntity.getPhone());
            }
            if (editTextRegion != null) {
                editTextRegion.setText(addressEntity.getRegionid());
            }
            if (textViewLbsAddr != null) {
                textViewLbsAddr.setText(addressEntity.getLbsAddr());
            }
            if (editTextAddress != null) {
                editTextAddress.setText(addressEntity.getAddress());
            }

        } else {
            // In add mode the region is prefilled with the current city name only when CityUtils
            // has one, and focus moves to the name field.
            if (editTextRegion != null && CityUtils.getCityName(this) != null) {
                editTextRegion.setText(CityUtils.getCityName(this));
            }
            editTextName.setFocusable(true);
            editTextName.setFocusableInTouchMode(true);
            editTextName.requestFocus();
            // The 300 ms delay gives the name field time to take focus before the soft keyboard is
            // toggled; the task runs on the Timer's own thread.
            Timer timer = new Timer();
            timer.schedule(new TimerTask() {
                public void run() {
                    InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                }
            }, 300);
        }
    }

    /** {@inheritDoc} */
    @Override
    protected void initEvent() {
        imageViewLbsAddr.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The current entity is passed to the map picker, which is started with request
                // code 100; onActivityResult handles only that code.
                Intent ssigntent = new Intent();
                ssigntent.putExtra("AddressEntity", addressEntity);
                ssigntent.setClass(AddressAddModActivity.this,
                        AddressSearchByMapActivity.class);
                startActivityForResult(ssigntent, 100);
            }
        });
        editTextAddress.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the IME "done" action is handled, and the keyboard is hidden first. It
                // returns true (consumed) only when a submit starts; otherwise it returns false so
                // default handling continues.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    hideInputMethod();
                    if (inSearchProcess) {
                        if (editTextRegion != null) {
                            editTextRegion.clearFocus();
                        }
                    } else {
                        submitAddress();
                        return true;
                    }
                    return false;
                } else {
                    return false;
                }
            }
        });
    }


    /** {@inheritDoc} */
    @Override
    public void finish() {
        // Hides the keyboard on every exit path, including the success callbacks, before the
        // activity closes.
        super.hideInputMethod();
        super.finish();
    }


    /** {@inheritDoc} */
    @Override
    public void onBackPressed() {
        // While a request is loading, the first back press only dismisses the dialog and a later
        // press leaves the page.
        if (loadingDialog != null && loadingDialog.isShow()) {
            loadingDialog.hideLoading();
        } else {
            super.onBackPressed();
        }
    }


    /**
     * 获取传递过来的数据。
     * 如果修改，则此处接收对象模型信息；如果新增，只接收操作类型信息
     */
    private void getIntentData() {
        Intent it = this.getIntent();
        if (it == null) {
            this.setResult(RESULT_CANCELED);
            this.finish();
        }
        type = (AddressManagementActivity.OperaterType) it.getSerializableExtra("OperaterType");
        // Edit mode takes the serialized entity from the caller; add mode starts with an empty
        // entity that submitAddress fills in.
        if (type.equals(AddressManagementActivity.OperaterType.update)) {
            addressEntity = (AddressEntity) it.getSerializableExtra("AddressEntity");
        } else {
            addressEntity = new AddressEntity();
        }
    }

    /**
     * 非空验证
     * @return 是否验证成功
     */
    private boolean assertNull() {
        // Because && binds tighter than ||, each view is checked for blank text only if it was
        // found. Whitespace counts as blank: a name of "  " trims to "", so the empty-data toast
        // shows and false is returned.
        if ((editTextName != null) && editTextName.getText().toString().trim().isEmpty()
                || (editTextPhone != null) && editTextPhone.getText().toString().trim().isEmpty()
                || (editTextRegion != null) && editTextRegion.getText().toString().trim().isEmpty()
                || (editTextAddress != null) && editTextAddress.getText().toString().trim().isEmpty()
                ){
            Toast.makeText(AddressAddModActivity.this, getResources().getString(R.string.address_data_empty),
                    Toast.LENGTH_LONG).show();
            return false;
        }

        // The picked location has its own message and is checked only after all four text fields
        // pass.
        if (textViewLbsAddr != null && textViewLbsAddr.getText().toString().trim().isEmpty()) {
            Toast.makeText(AddressAddModActivity.this, getResources().getString(R.string.address_data_lbs_empty),
                    Toast.LENGTH_LONG).show();
            return false;
        } else {
            return true;
        }
    }

    /**
     * 提交/修改地址信息
     */
    private void submitAddress() {
        // Field text overwrites what onActivityResult stored, so whatever the user types last in
        // the form wins over the map pick.
        if (assertNull()) {
            if (editTextName != null) {
                addressEntity.setName(editTextName.getText().toString().trim());
            }
            if (editTextPhone != null) {
                addressEntity.setPhone(editTextPhone.getText().toString().trim());
            }
            addressEntity.setRegionid(editTextRegion.getText().toString().trim());
            if (textViewLbsAddr != null) {
                addressEntity.setLbsAddr(textViewLbsAddr.getText().toString().trim());
            }
            if (editTextAddress != null) {
                addressEntity.setAddress(editTextAddress.getText().toString().trim());
            }
            // address is set only after a successful map pick. Coordinates are copied only when
            // non-empty, so an edited entity keeps its stored lat/lng otherwise.
            if (address != null) {
                if (StrUtil.isNotEmpty(address.getLat())) {
                    addressEntity.setLat(address.getLat());
                }
                if (StrUtil.isNotEmpty(address.getLng())) {
                    addressEntity.setLng(address.getLng());
                }
            }

            // The operation type chosen by the caller picks the endpoint.
            if (type.equals(AddressManagementActivity.OperaterType.update)) {
                updateAddress();
            } else {
                addAddress();
            }
        }
    }

    /**
     * 新增地址信息。
     */
    private void addAddress() {
        // A new cookie store and adapter are built for each request, with the base URL taken from
        // HttpHelper.
        PersistentCookieStore cookieStore = new PersistentCookieStore(this);
        NRestAdapter<AddressManagementActivity.AddressOperation> add = new NRestAdapter<AddressManagementActivity.AddressOperation>(this,
                HttpHelper.loadStoreHttpUrl(AddressAddModActivity.this),
                AddressManagementActivity.AddressOperation.class);
        // 配置Cookie
        add.setCookie(cookieStore);
        AddressManagementActivity.AddressOperation addOperate = add.create();
        // If the service proxy cannot be created, the method returns silently and shows neither a
        // dialog nor an error.
        if (addOperate == null) return;
        // The dialog is shown only if it is not already visible, so repeated submits never stack
        // dialogs.
        if (loadingDialog != null && !loadingDialog.isShow()) {
            loadingDialog.showLoading(null);
        }
        // The callback parses an AddressEntity, so the caller receives the entity returned by the
        // server rather than the local one.
        addOperate.addToList(AddressManagementActivity.OperaterType.add, addressEntity, new NCallback<AddressEntity>(this,
                AddressEntity.class) {
            @Override
            public void onSuccess(int l, List<Header> headers, AddressEntity entity) {
                if (loadingDialog != null && loadingDialog.isShow()) {
                    loadingDialog.hideLoading();
                }
                Intent data = new Intent();
                Bundle bundle = new Bundle();
                bundle.putSerializable("AddEntity", entity);
                data.putExtras(bundle);
                AddressAddModActivity.this.setResult(Activity.RESULT_OK, data);
                AddressAddModActivity.this.finish();
            }

            @Override
            public void onFailure(int i, List<Header> headers, int i1, String s, Throwable throwable) {
                // A toast appears only for codes -9 through 9 with a non-empty message; for
                // example, i1 = 500 is logged but not shown to the user.
                if (i1 > -10 && i1 < 10 && StrUtil.isNotEmpty(s)) {
                    Toast.makeText(AddressAddModActivity.this, s, Toast.LENGTH_LONG).show();
                }
                LogUtil.e(AddressAddModActivity.class, s);
                if (loadingDialog != null && loadingDialog.isShow()) {
                    loadingDialog.hideLoading();
                }
            }
        });
    }

    /**
     * 修改地址信息。
     */
    private void updateAddress() {
        PersistentCookieStore cookieStore = new PersistentCookieStore(this);
        // Updates go through delModList with type update, and the response body is parsed as a
        // plain String.
        NRestAdapter<AddressManagementActivity.AddressOperation> del = new NRestAdapter<AddressManagementActivity.AddressOperation>(this,
                HttpHelper.loadStoreHttpUrl(AddressAddModActivity.this),
                AddressManagementActivity.AddressOperation.class);
        // 配置Cookie
        del.setCookie(cookieStore);
        AddressManagementActivity.AddressOperation delOperate = del.create();
        if (delOperate == null) return;
        if (loadingDialog != null && !loadingDialog.isShow()) {
            loadingDialog.showLoading(null);
        }
        delOperate.delModList(AddressManagementActivity.OperaterType.update, addressEntity, new NCallback<String>(this,
                String.class) {
            @Override
            public void onSuccess(int i, List<Header> headers, String s) {
                if (loadingDialog != null && loadingDialog.isShow()) {
                    loadingDialog.hideLoading();
                }
                // Only the exact reply "OK" closes the page. Any other reply hides the dialog and
                // leaves the user on the form without a message.
                if (s.equals("OK")) {
                    // 检测当前修改的地址数据是否是当前已选地址.
                    if (AddressUtils.hasSelectedAddress(AddressAddModActivity.this) && AddressUtils.getAddress(
                            AddressAddModActivity.this).getAid().equals(addressEntity.getAid())) {
                        // 更新已选地址.
                        AddressUtils.saveAddress(AddressAddModActivity.this, addressEntity);
                    }
                    Intent data = new Intent();
                    Bundle bundle = new Bundle();
                    // The local entity, carrying the submitted values, is returned because the
                    // server replies only with a status string.
                    bundle.putSerializable("UpdateEntity", addressEntity);
                    data.putExtras(bundle);
                    AddressAddModActivity.this.setResult(Activity.RESULT_OK, data);
                    AddressAddModActivity.this.finish();
                }
            }

            @Override
            public void onFailure(int i, List<Header> headers, int i1, String s, Throwable throwable) {
                if (i1 > -10 && i1 < 10 && StrUtil.isNotEmpty(s)) {
                    Toast.makeText(AddressAddModActivity.this, s, Toast.LENGTH_LONG).show();
                }
                LogUtil.e(AddressAddModActivity.class, s);
                if (loadingDialog != null && loadingDialog.isShow()) {
                    loadingDialog.hideLoading();
                }
            }
        });
    }

    /*
     * (non-Javadoc)
     * @see android.app.Activity#onActivityResult(int, int, android.content.Intent)
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The map picker reports success with the custom result code 200, not RESULT_OK; any other
        // code leaves the form unchanged.
        if (requestCode == 100 && resultCode == 200) {
            address = (Address) data.getSerializableExtra("address");

            // 赋值
            addressEntity.setRegionid("示例区域");
            // The picked name and detail go into both the entity and the visible fields;
            // coordinates are copied only when non-empty.
            addressEntity.setLbsAddr(address.getName());
            addressEntity.setAddress(address.getDetail());
            if (StrUtil.isNotEmpty(address.getLat())) {
                addressEntity.setLat(address.getLat());
            }
            if (StrUtil.isNotEmpty(address.getLng())) {
                addressEntity.setLng(address.getLng());
            }

            // The region field shows the picked city, and submitAddress later copies this text
            // into regionid.
            editTextRegion.setText(address.getCity());
            textViewLbsAddr.setText(address.getName());
            editTextAddress.setText(address.getDetail());
        }
        // The superclass is always notified, whatever the request or result code.
        super.onActivityResult(requestCode, resultCode, data);
    }
}
