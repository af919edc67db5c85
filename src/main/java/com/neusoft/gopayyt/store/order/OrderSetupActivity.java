/*
 * Turns the cart passed in the intent into an order. It shows the stores' items and lets the user
 * pick an address, coupons, a payment method and a medical type through other screens. Each picker
 * is started with startActivityForResult, and onActivityResult writes the returned value into
 * addressEntity, couponListCan, payType or medicalType and redraws that row. initData also fetches
 * insurance data; if the person has an id, getChronicInfo loads medical types and shows that row
 * with the first type chosen. submitOrder needs an address and builds the request from all of this
 * state through buildRequest. It then starts online payment for the first created order, or shows
 * the result page for all of them, and closes.
 */
package com.neusoft.gopayyt.store.order;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.neusoft.gopayyt.R;
import com.neusoft.gopayyt.address.AddressManagementActivity;
import com.neusoft.gopayyt.base.http.HttpHelper;
import com.neusoft.gopayyt.base.net.NCallback;
import com.neusoft.gopayyt.base.net.NRestAdapter;
import com.neusoft.gopayyt.base.ui.DrugLoadingDialog;
import com.neusoft.gopayyt.base.utils.LogUtil;
import com.neusoft.gopayyt.base.utils.StrUtil;
import com.neusoft.gopayyt.city.utils.CityUtils;
import com.neusoft.gopayyt.core.net.cookie.PersistentCookieStore;
import com.neusoft.gopayyt.core.ui.activity.SiActivity;
import com.neusoft.gopayyt.coupon.CouponSelectActivity;
import com.neusoft.gopayyt.function.actionbar.SiActionBar;
import com.neusoft.gopayyt.function.address.AddressUtils;
import com.neusoft.gopayyt.function.address.data.AddressEntity;
import com.neusoft.gopayyt.function.coupon.data.CouponCodeEntity;
import com.neusoft.gopayyt.function.coupon.data.StoreCouponRelation;
import com.neusoft.gopayyt.function.drugcart.data.CartProductListItem;
import com.neusoft.gopayyt.function.drugcart.data.CartStoreItemDate;
import com.neusoft.gopayyt.function.drugcart.data.CartViewData;
import com.neusoft.gopayyt.function.order.OrderSetupExpandableListAdapter;
import com.neusoft.gopayyt.function.order.data.OrderCreateResponseData;
import com.neusoft.gopayyt.function.order.data.OrderRequestData;
import com.neusoft.gopayyt.function.order.data.OrderResponseData;
import com.neusoft.gopayyt.function.order.data.YFReponseData;
import com.neusoft.gopayyt.home.HomeActivity;
import com.neusoft.gopayyt.insurance.data.PersonInfoEntity;
import com.neusoft.gopayyt.insurance.utils.DefaultInsuranceAgent;
import com.neusoft.gopayyt.reg.data.MdicalTypeEntity;
import com.neusoft.gopayyt.store.order.data.PersonChronicInfoDto;
import com.neusoft.gopayyt.store.pay.utils.OrderStorePayUtil;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import retrofit.client.Header;
import retrofit.http.Body;
import retrofit.http.POST;
import retrofit.http.Path;

/**
 * 确认订单：收货地址、按药店分组的价格明细、优惠券、支付方式、医疗类别、备注，提交后生成订单，
 * 在线支付的转到支付，货到付款的显示下单结果。购物车数据由 DrugCartActivity 放在 "CartViewData" 中传入。
 */
public class OrderSetupActivity extends SiActivity {

    /**
     * Request codes for the four pickers; onActivityResult uses them to route each returned
     * intent.
     */
    public static final int REQUEST_CODE_ADDRESS = 1;
    public static final int REQUEST_CODE_COUPON = 2;
    public static final int REQUEST_CODE_PAYMETHOD = 3;
    public static final int REQUEST_CODE_MEDICALTYPE = 4;

    /** 支付方式（OrderPayMethodActivity 返回值）：1 货到付款，2 在线支付 */
    public static final int PAY_TYPE_OFFLINE = 1;
    /**
     * The order starts as online payment until the pay-method screen returns another value, and
     * this value is sent unchanged as the payment method.
     */
    public static final int PAY_TYPE_ONLINE = 2;

    public interface OrderOperation {
        /**
         * Submitting returns the created orders; the other call, keyed by the insured person's id,
         * returns their medical types.
         */
        @POST("/trade/orders/v1.5.0/submit.do")
        void submit(@Body OrderRequestData body, NCallback<OrderCreateResponseData> callback);

        @POST("/personinfo/v1.0/getChronicInfo/{personId}.do")
        void getChronicInfo(@Path("personId") String personId, NCallback<PersonChronicInfoDto> callback);
    }

    private RelativeLayout layoutAddress;
    private TextView textViewConsignee;
    private TextView textViewAddress;
    private ExpandableListView expandableListView;
    private RelativeLayout layoutCoupon;
    private TextView textViewCoupon;
    private RelativeLayout layoutPayMethod;
    private TextView textViewPayMethod;
    private RelativeLayout layoutMedicalType;
    private TextView textViewMedicalType;
    private EditText editTextNote;
    private TextView textViewTotalPrice;
    private Button buttonSubmit;

    private DrugLoadingDialog loadingDialog;
    private OrderSetupExpandableListAdapter adapter;

    private CartViewData cartViewData;
    /**
     * A copy of the cart's store list that backs the adapter; its items are the same objects as in
     * the cart data, so applyCoupons changes them in both.
     */
    private List<CartStoreItemDate> storeList = new ArrayList<CartStoreItemDate>();
    /**
     * Coupons that can be used, each carrying its own selected flag; the list the coupon screen
     * returns replaces it wholesale.
     */
    private List<CouponCodeEntity> couponListCan;
    /**
     * The delivery address; submission is refused while it is null.
     */
    private AddressEntity addressEntity;
    /**
     * Set by the insurance lookup; its card number is sent with the order when present.
     */
    private PersonInfoEntity personInfo;
    private List<MdicalTypeEntity> medicalTypeList;
    /**
     * Defaults to the first type from getChronicInfo and can be replaced by the picker; its code
     * is sent only when it is set.
     */
    private MdicalTypeEntity medicalType;
    private int payType = PAY_TYPE_ONLINE;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_setup);
        initView();
        initData();
        initEvent();
    }

    @Override
    protected void initView() {
        layoutAddress = (RelativeLayout) findViewById(R.id.layoutAddress);
        textViewConsignee = (TextView) findViewById(R.id.textViewConsignee);
        textViewAddress = (TextView) findViewById(R.id.textViewAddress);
        expandableListView = (ExpandableListView) findViewById(R.id.expandableListView);
        layoutCoupon = (RelativeLayout) findViewById(R.id.layoutCoupon);
        textViewCoupon = (TextView) findViewById(R.id.textViewCoupon);
        layoutPayMethod = (RelativeLayout) findViewById(R.id.layoutPayMethod);
        textViewPayMethod = (TextView) findViewById(R.id.textViewPayMethod);
        layoutMedicalType = (RelativeLayout) findViewById(R.id.layoutMedicalType);
        textViewMedicalType = (TextView) findViewById(R.id.textViewMedicalType);
        editTextNote = (EditText) findViewById(R.id.editTextNote);
        textViewTotalPrice = (TextView) findViewById(R.id.textViewTotalPrice);
        buttonSubmit = (Button) findViewById(R.id.buttonSubmit);

        loadingDialog = DrugLoadingDialog.createProgrssDialog(this);
    }

    @Override
    protected void initData() {
        SiActionBar.getTitleAndBackActionBar(getSupportActionBar(), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        }, getResources().getString(R.string.scr2_order_setup_title));

        Intent intent = getIntent();
        if (intent != null && intent.getExtras() != null) {
            cartViewData = (CartViewData) intent.getExtras().getSerializable("CartViewData");
        }
        // A missing or empty cart closes the screen, and initEvent then attaches no listeners.
        if (cartViewData == null || cartViewData.getCartStoreList() == null
                || cartViewData.getCartStoreList().isEmpty()) {
            Toast.makeText(this, R.string.scr2_order_setup_nodata, Toast.LENGTH_LONG).show();
            finish();
            return;
        }
        storeList.addAll(cartViewData.getCartStoreList());
        adapter = new OrderSetupExpandableListAdapter(this, storeList);
        expandableListView.setAdapter(adapter);
        couponListCan = cartViewData.getCouponCodeList();

        // A previously selected address is used as the starting value; without one, putAddress
        // shows the hint.
        if (AddressUtils.hasSelectedAddress(this)) {
            addressEntity = AddressUtils.getAddress(this);
        }
        putAddress();
        putPayMethod();
        putCoupon();
        // The first total shown is the cart total before coupons; applyCoupons recomputes it after
        // each coupon choice.
        textViewTotalPrice.setText(StrUtil.getBigDecimalStringPrice(cartViewData.getTotal()));
        // Hidden until getChronicInfo finds at least one medical type.
        layoutMedicalType.setVisibility(View.GONE);

        // 医保支付需参保人的医疗类别
        new DefaultInsuranceAgent(this) {
            // Only a person with a non-empty id leads to the medical-type request; errors are only
            // logged, and the row stays hidden.
            @Override
            protected void onGetDataSuccess(PersonInfoEntity personInfoEntity) {
                personInfo = personInfoEntity;
                if (personInfoEntity != null && StrUtil.isNotEmpty(personInfoEntity.getId())) {
                    getChronicInfo(personInfoEntity.getId());
                }
            }

            @Override
            protected void onGetDataError(int statusCode, List<Header> headers, int errorCode,
                                          String rawResponse, Throwable throwable) {
                LogUtil.e(OrderSetupActivity.class, rawResponse);
            }
        }.getData();
    }

    @Override
    protected void initEvent() {
        // Needed because onCreate still calls initEvent after initData has finished the activity
        // for an empty cart.
        if (cartViewData == null) {
            return;
        }
        layoutAddress.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(OrderSetupActivity.this, AddressManagementActivity.class);
                // The current address id is passed only when an address is set.
                if (addressEntity != null) {
                    intent.putExtra("CurrentAid", addressEntity.getAid());
                }
                startActivityForResult(intent, REQUEST_CODE_ADDRESS);
            }
        });

        layoutCoupon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(OrderSetupActivity.this, CouponSelectActivity.class);
                // Both lists are sent as new lists, with an empty list in place of null.
                intent.putExtra("couponlistCan", (Serializable) nonNull(couponListCan));
                intent.putExtra("couponlistCannot", (Serializable) nonNull(cartViewData.getUnCouponCodeList()));
                startActivityForResult(intent, REQUEST_CODE_COUPON);
            }
        });

        layoutPayMethod.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(OrderSetupActivity.this, OrderPayMethodActivity.class);
                // 2：在线支付和货到付款都可选
                intent.putExtra(OrderPayMethodActivity.PAYMENT_TYPE, 2);
                // The current choice is passed too, and onActivityResult falls back to it if no
                // value comes back.
                intent.putExtra(OrderPayMethodActivity.CURRENT_PAYMENT_TYPE, payType);
                startActivityForResult(intent, REQUEST_CODE_PAYMETHOD);
            }
        });

        layoutMedicalType.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no medical types loaded, the tap is ignored.
                if (medicalTypeList == null || medicalTypeList.isEmpty()) {
                    return;
                }
                Intent intent = new Intent(OrderSetupActivity.this, OrderMedicalTypeSelectActivity.class);
                intent.putExtra(OrderMedicalTypeSelectActivity.REQUEST_PARAM_MEDICALTYPE,
                        (Serializable) medicalTypeList);
                intent.putExtra(OrderMedicalTypeSelectActivity.REQUEST_PARAM_SHOWTIP, 1);
                startActivityForResult(intent, REQUEST_CODE_MEDICALTYPE);
            }
        });

        buttonSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitOrder();
            }
        });
    }

    /**
     * Returns a new list in every case, so callers never pass on couponListCan itself or a null.
     */
    private List<CouponCodeEntity> nonNull(List<CouponCodeEntity> list) {
        return list == null ? new ArrayList<CouponCodeEntity>() : new ArrayList<CouponCodeEntity>(list);
    }

    private void putAddress() {
        if (addressEntity != null) {
            // Name and phone are joined by two spaces; the address line joins the map address and
            // the detail, with missing parts as empty text.
            textViewConsignee.setText(addressEntity.getName() + "  " + addressEntity.getPhone());
            textViewAddress.setText((addressEntity.getLbsAddr() == null ? "" : addressEntity.getLbsAddr())
                    + (addressEntity.getAddress() == null ? "" : addressEntity.getAddress()));
        } else {
            textViewConsignee.setText("");
            textViewAddress.setText(R.string.scr2_order_setup_address_hint);
        }
    }

    private void putPayMethod() {
        textViewPayMethod.setText(payType == PAY_TYPE_OFFLINE ? R.string.scr2_order_setup_pay_offline
                : R.string.scr2_order_setup_pay_online);
    }

    /**
     * Counts the selected coupons and adds their face values, skipping null values; e.g. selected
     * coupons of 10.00 and 5.00 show the selected text with 15.00, none selected out of three
     * shows the count 3, and no coupons at all show the none text.
     */
    private void putCoupon() {
        int selected = 0;
        BigDecimal value = BigDecimal.ZERO;
        if (couponListCan != null) {
            for (CouponCodeEntity coupon : couponListCan) {
                if (coupon.isSelected()) {
                    selected++;
                    if (coupon.getParValue() != null) {
                        value = value.add(coupon.getParValue());
                    }
                }
            }
        }
        if (selected > 0) {
            textViewCoupon.setText(getString(R.string.scr2_order_setup_coupon_selected,
                    StrUtil.getBigDecimalStringPrice(value)));
        } else if (couponListCan != null && !couponListCan.isEmpty()) {
            textViewCoupon.setText(getString(R.string.scr2_order_setup_coupon_can, couponListCan.size()));
        } else {
            textViewCoupon.setText(R.string.scr2_order_setup_coupon_none);
        }
    }

    /**
     * 选中的优惠券按商户计入各药店的优惠金额，应付合计随之减少
     */
    private void applyCoupons() {
        // Recomputed from the cart total every time, so choosing coupons again replaces the
        // earlier discount instead of adding to it.
        BigDecimal off = BigDecimal.ZERO;
        for (CartStoreItemDate store : storeList) {
            BigDecimal value = BigDecimal.ZERO;
            if (couponListCan != null) {
                for (CouponCodeEntity coupon : couponListCan) {
                    // A coupon counts for a store only when it is selected, has a value, and its
                    // merchant id equals the store's; a coupon whose merchant matches no store
                    // lowers no total.
                    if (coupon.isSelected() && coupon.getParValue() != null
                            && coupon.getMerchantid() != null && coupon.getMerchantid().equals(store.getMerchantid())) {
                        value = value.add(coupon.getParValue());
                    }
                }
            }
            // The store keeps only the whole-unit part, e.g. 7.50 becomes 7, while the total below
            // subtracts the full 7.50.
            store.setCouponValue(value.intValue());
            off = off.add(value);
        }
        adapter.notifyDataSetChanged();
        // For example, a cart total of 100.00 with one selected 10.00 coupon for a store in the
        // list shows 90.00.
        textViewTotalPrice.setText(StrUtil.getBigDecimalStringPrice(cartViewData.getTotal().subtract(off)));
    }

    /**
     * Loads the person's medical types with the saved cookies; only a non-empty list shows the
     * row, with the first type preselected, and failures are logged.
     */
    private void getChronicInfo(String personId) {
        OrderOperation operation = new NRestAdapter<OrderOperation>(this, HttpHelper.loadStoreHttpUrl(this),
                OrderOperation.class).setCookie(new PersistentCookieStore(this)).create();
        if (operation == null) {
            return;
        }
        operation.getChronicInfo(personId, new NCallback<PersonChronicInfoDto>(this, PersonChronicInfoDto.class) {
            @Override
            public void onSuccess(int statusCode, List<Header> headers, PersonChronicInfoDto result) {
                if (result != null && result.getMdicalTypeEntities() != null
                        && !result.getMdicalTypeEntities().isEmpty()) {
                    medicalTypeList = result.getMdicalTypeEntities();
                    medicalType = medicalTypeList.get(0);
                    textViewMedicalType.setText(medicalType.getMdicaltype_name());
                    layoutMedicalType.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onFailure(int statusCode, List<Header> headers, int errorCode, String errorMessage,
                                  Throwable throwable) {
                LogUtil.e(OrderSetupActivity.class, errorMessage);
            }
        });
    }

    /**
     * Must be called only with addressEntity set, which submitOrder ensures; it reads every choice
     * made on this screen.
     */
    private OrderRequestData buildRequest() {
        OrderRequestData request = new OrderRequestData();
        request.setCityid(CityUtils.getCityId(this));
        // The same city id and region id fill both the order fields and the delivery-address
        // fields.
        request.setRegionid(addressEntity.getRegionid());
        request.setConsignee(addressEntity.getName());
        request.setPhone(addressEntity.getPhone());
        request.setAddress((addressEntity.getLbsAddr() == null ? "" : addressEntity.getLbsAddr())
                + (addressEntity.getAddress() == null ? "" : addressEntity.getAddress()));
        request.setAddressCityid(CityUtils.getCityId(this));
        request.setAddressRegionId(addressEntity.getRegionid());
        request.setAddressCityName(CityUtils.getCityName(this));

        List<String> cartItems = new ArrayList<String>();
        List<YFReponseData> freights = new ArrayList<YFReponseData>();
        // The cart item ids of all stores go into one flat list, and each store adds one freight
        // entry.
        for (CartStoreItemDate store : storeList) {
            if (store.getCartItemList() != null) {
                for (CartProductListItem item : store.getCartItemList()) {
                    cartItems.add(item.getCartitemid());
                }
            }
            YFReponseData yf = new YFReponseData();
            yf.setStoreid(store.getStoreid());
            // The freight string is parsed as a decimal, e.g. "6.00" gives 6.00, and an empty one
            // gives zero; a non-numeric string makes new BigDecimal throw NumberFormatException.
            yf.setYf(StrUtil.isNotEmpty(store.getYf()) ? new BigDecimal(store.getYf()) : BigDecimal.ZERO);
            freights.add(yf);
            // Called once per store, so the request keeps the merchant id of the last store in the
            // list.
            request.setMerchantid(store.getMerchantid());
        }
        request.setCartItemlist(cartItems);
        request.setStoreFreight(freights);

        List<StoreCouponRelation> relations = new ArrayList<StoreCouponRelation>();
        if (couponListCan != null) {
            for (CouponCodeEntity coupon : couponListCan) {
                // Each selected coupon becomes one merchant-and-code pair; unselected coupons are
                // not sent.
                if (coupon.isSelected()) {
                    StoreCouponRelation relation = new StoreCouponRelation();
                    relation.setMerchantid(coupon.getMerchantid());
                    relation.setCouponcode(coupon.getCode());
                    relations.add(relation);
                }
            }
        }
        request.setStoreCouponRelationList(relations);
        request.setPaymentmethod(payType);
        // The note is sent as typed, and is empty if nothing was entered.
        request.setGukeyaoqiu(editTextNote.getText().toString());
        if (personInfo != null) {
            request.setSicard(personInfo.getSiCardNo());
        }
        if (medicalType != null) {
            request.setMeditalType(medicalType.getMdicaltype_code());
        }
        return request;
    }

    private void submitOrder() {
        // Without an address, the hint is shown and nothing is sent.
        if (addressEntity == null) {
            Toast.makeText(this, R.string.scr2_order_setup_address_hint, Toast.LENGTH_LONG).show();
            return;
        }
        OrderOperation operation = new NRestAdapter<OrderOperation>(this, HttpHelper.loadStoreHttpUrl(this),
                OrderOperation.class).setCookie(new PersistentCookieStore(this)).create();
        if (operation == null) {
            return;
        }
        if (loadingDialog != null && !loadingDialog.isShow()) {
            loadingDialog.showLoading(null);
        }
        // The button stays disabled until either callback runs, which stops a second submit while
        // the first is pending.
        buttonSubmit.setEnabled(false);
        operation.submit(buildRequest(), new NCallback<OrderCreateResponseData>(this, OrderCreateResponseData.class) {
            @Override
            public void onSuccess(int statusCode, List<Header> headers, OrderCreateResponseData result) {
                if (loadingDialog != null && loadingDialog.isShow()) {
                    loadingDialog.hideLoading();
                }
                buttonSubmit.setEnabled(true);
                // A response without orders is treated as an error and leaves the screen open for
                // another try.
                if (result == null || result.getList() == null || result.getList().isEmpty()) {
                    Toast.makeText(OrderSetupActivity.this, R.string.activity_order_result_error,
                            Toast.LENGTH_LONG).show();
                    return;
                }
                List<OrderResponseData> orders = new ArrayList<OrderResponseData>(result.getList());
                // Online payment starts for the first created order only, passing
                // HomeActivity.class; cash on delivery shows all created orders on the result
                // page.
                if (payType == PAY_TYPE_ONLINE) {
                    OrderStorePayUtil.startThridPay(OrderSetupActivity.this, orders.get(0), null, HomeActivity.class);
                } else {
                    Intent intent = new Intent(OrderSetupActivity.this, OrderResultActivity.class);
                    intent.putExtra("OrderResponseDataList", (Serializable) orders);
                    intent.putExtra("activity", HomeActivity.class);
                    intent.putExtra("Title", getString(R.string.scr2_order_setup_success));
                    startActivity(intent);
                }
                // This screen closes after every successful submit.
                finish();
            }

            @Override
            public void onFailure(int statusCode, List<Header> headers, int errorCode, String errorMessage,
                                  Throwable throwable) {
                if (loadingDialog != null && loadingDialog.isShow()) {
                    loadingDialog.hideLoading();
                }
                buttonSubmit.setEnabled(true);
                // A failure re-enables submit; only error codes between -10 and 10 that come with
                // a message are shown.
                if (errorCode > -10 && errorCode < 10 && StrUtil.isNotEmpty(errorMessage)) {
                    Toast.makeText(OrderSetupActivity.this, errorMessage, Toast.LENGTH_LONG).show();
                }
                LogUtil.e(OrderSetupActivity.class, errorMessage);
            }
        });
    }

    @SuppressWarnings("unchecked")
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled pickers or missing data leave every choice unchanged.
        if (resultCode != RESULT_OK || data == null) {
            return;
        }
        switch (requestCode) {
            case REQUEST_CODE_ADDRESS:
                AddressEntity entity = (AddressEntity) data.getSerializableExtra("AddressEntity");
                // A null address, coupon list or medical type in the result is ignored.
                if (entity != null) {
                    addressEntity = entity;
                    putAddress();
                }
                break;
            case REQUEST_CODE_COUPON:
                List<CouponCodeEntity> list = (List<CouponCodeEntity>) data.getSerializableExtra("couponlistCan");
                if (list != null) {
                    couponListCan = list;
                    putCoupon();
                    // The label is redrawn first, then the per-store discounts and the total
                    // follow the new selection.
                    applyCoupons();
                }
                break;
            case REQUEST_CODE_PAYMETHOD:
                // Without the extra, the current payment type is kept.
                payType = data.getIntExtra(OrderPayMethodActivity.PAYMENT_TYPE, payType);
                putPayMethod();
                break;
            case REQUEST_CODE_MEDICALTYPE:
                MdicalTypeEntity type = (MdicalTypeEntity) data.getSerializableExtra("MedicalType");
                if (type != null) {
                    medicalType = type;
                    textViewMedicalType.setText(type.getMdicaltype_name());
                }
                break;
            default:
                break;
        }
    }
}
