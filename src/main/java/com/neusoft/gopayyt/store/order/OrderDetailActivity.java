/*
 * Shows one order that the list screen passed in the intent, and lets the user cancel it while its
 * show status is 1. initData reads the order, copies its item list into drugList for the adapter,
 * and calls putData, which fills every text from orderData. The cancel button first asks for
 * confirmation, then cancelOrder posts to the server. On success it sets the local show status to
 * 5, redraws with putData, which hides the button, and sets RESULT_OK for the caller. orderData is
 * the single source for the screen, and only that cancel changes it.
 */
package com.neusoft.gopayyt.store.order;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.neusoft.gopayyt.R;
import com.neusoft.gopayyt.base.http.HttpHelper;
import com.neusoft.gopayyt.base.net.NCallback;
import com.neusoft.gopayyt.base.net.NRestAdapter;
import com.neusoft.gopayyt.base.ui.DrugLoadingDialog;
import com.neusoft.gopayyt.base.utils.LogUtil;
import com.neusoft.gopayyt.base.utils.StrUtil;
import com.neusoft.gopayyt.core.net.cookie.PersistentCookieStore;
import com.neusoft.gopayyt.core.ui.activity.SiActivity;
import com.neusoft.gopayyt.function.actionbar.SiActionBar;
import com.neusoft.gopayyt.function.order.data.OrderItemEntity;
import com.neusoft.gopayyt.function.order.data.OrderResponseData;
import com.neusoft.gopayyt.store.drugdetail.adapter.DrugAdapter;
import com.neusoft.gopayyt.store.order.listener.OrderDetailOnItemClickListener;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import retrofit.client.Header;

/**
 * 药店订单详情：订单状态、编号、下单时间、药店、收货信息、支付与配送方式、药品明细和金额；
 * 待付款的订单可取消。订单由列表页放在 "data_order_detail" 中传入。
 */
public class OrderDetailActivity extends SiActivity {

    private TextView textViewOrderStatus;
    private TextView textViewOrderSn;
    private TextView textViewOrderTime;
    private TextView textViewStoreName;
    private TextView textViewConsignee;
    private TextView textViewPhone;
    private TextView textViewAddress;
    private TextView textViewPayType;
    private TextView textViewShipType;
    private TextView textViewMemo;
    private ListView listViewDrugs;
    private TextView textViewTotalPrice;
    private TextView textViewFreight;
    private TextView textViewDiscount;
    private TextView textViewAmountPaid;
    private Button buttonCancel;

    private DrugLoadingDialog loadingDialog;
    /**
     * Read once from the intent; putData renders from it, and cancelOrder both reads its order id
     * and updates its show status.
     */
    private OrderResponseData orderData;
    /**
     * A separate copy of the order's item list, empty when the order has none, that backs the
     * adapter.
     */
    private List<OrderItemEntity> drugList;
    private DrugAdapter drugAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_detail);
        // initData may finish the activity for a missing order, but initEvent still runs
        // afterwards.
        initView();
        initData();
        initEvent();
    }

    @Override
    protected void initView() {
        textViewOrderStatus = (TextView) findViewById(R.id.textViewOrderStatus);
        textViewOrderSn = (TextView) findViewById(R.id.textViewOrderSn);
        textViewOrderTime = (TextView) findViewById(R.id.textViewOrderTime);
        textViewStoreName = (TextView) findViewById(R.id.textViewStoreName);
        textViewConsignee = (TextView) findViewById(R.id.textViewConsignee);
        textViewPhone = (TextView) findViewById(R.id.textViewPhone);
        textViewAddress = (TextView) findViewById(R.id.textViewAddress);
        textViewPayType = (TextView) findViewById(R.id.textViewPayType);
        textViewShipType = (TextView) findViewById(R.id.textViewShipType);
        textViewMemo = (TextView) findViewById(R.id.textViewMemo);
        listViewDrugs = (ListView) findViewById(R.id.listViewDrugs);
        textViewTotalPrice = (TextView) findViewById(R.id.textViewTotalPrice);
        textViewFreight = (TextView) findViewById(R.id.textViewFreight);
        textViewDiscount = (TextView) findViewById(R.id.textViewDiscount);
        textViewAmountPaid = (TextView) findViewById(R.id.textViewAmountPaid);
        buttonCancel = (Button) findViewById(R.id.buttonCancel);

        loadingDialog = DrugLoadingDialog.createProgrssDialog(this);
    }

    @Override
    protected void initData() {
        SiActionBar.getTitleAndBackActionBar(getSupportActionBar(), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        }, getResources().getString(R.string.scr2_order_detail_title));

        Intent intent = getIntent();
        if (intent != null) {
            orderData = (OrderResponseData) intent
                    .getSerializableExtra(OrderDetailOnItemClickListener.DATA_ORDER_DETAIL);
        }
        // Without an order, the screen closes before any view is filled.
        if (orderData == null) {
            Toast.makeText(this, R.string.scr2_order_detail_nodata, Toast.LENGTH_LONG).show();
            finish();
            return;
        }
        drugList = new ArrayList<OrderItemEntity>();
        if (orderData.getList() != null) {
            drugList.addAll(orderData.getList());
        }
        drugAdapter = new DrugAdapter(this, drugList, true);
        listViewDrugs.setAdapter(drugAdapter);
        putData();
    }

    @Override
    protected void initEvent() {
        // Cancelling takes two steps: the dialog's positive button dismisses it and only then
        // starts the request, while the negative button just closes it.
        buttonCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new MaterialDialog.Builder(OrderDetailActivity.this).title(R.string.prompt_alert)
                        .content(R.string.scr2_order_detail_cancel_confirm)
                        .positiveText(R.string.action_confirm).negativeText(R.string.action_cancel)
                        .onPositive(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(MaterialDialog dialog, DialogAction which) {
                                dialog.dismiss();
                                cancelOrder();
                            }
                        }).show();
            }
        });
    }

    /**
     * Can run more than once; it sets every view from orderData, so calling it again after a
     * change redraws the whole screen.
     */
    private void putData() {
        // The status text is produced by the order itself, given this context.
        textViewOrderStatus.setText(orderData.getOrderstatusStr(this));
        textViewOrderSn.setText(orderData.getSn());
        // The label text and the formatted creation date are simply joined.
        textViewOrderTime.setText(getString(R.string.order_detail_createtime) + orderData.getCreatedateStr());
        textViewStoreName.setText(orderData.getStorename());
        textViewConsignee.setText(orderData.getConsignee());
        textViewPhone.setText(orderData.getPhone());
        textViewAddress.setText(orderData.getAddress());
        textViewPayType.setText(orderData.getPaymentmethodname());
        textViewShipType.setText(orderData.getShippingmethodname());
        // The memo line is hidden when the memo is empty.
        if (StrUtil.isNotEmpty(orderData.getMemo())) {
            textViewMemo.setVisibility(View.VISIBLE);
            textViewMemo.setText(orderData.getMemo());
        } else {
            textViewMemo.setVisibility(View.GONE);
        }
        textViewTotalPrice.setText(StrUtil.getBigDecimalStringPrice(orderData.getTotalprice()));
        textViewFreight.setText(StrUtil.getBigDecimalStringPrice(orderData.getFreight()));
        // 优惠合计：优惠券与促销
        BigDecimal discount = BigDecimal.ZERO;
        // Null parts count as zero, e.g. a coupon discount of 5.00 with no promotion discount
        // shows 5.00, and with both missing it shows 0.
        if (orderData.getCoupondiscount() != null) {
            discount = discount.add(orderData.getCoupondiscount());
        }
        if (orderData.getPromotiondiscount() != null) {
            discount = discount.add(orderData.getPromotiondiscount());
        }
        textViewDiscount.setText(StrUtil.getBigDecimalStringPrice(discount));
        textViewAmountPaid.setText(StrUtil.getBigDecimalStringPrice(orderData.getAmountpaid()));
        // 只有待付款的订单可取消
        buttonCancel.setVisibility(orderData.getShowstatus() == 1 ? View.VISIBLE : View.GONE);
    }

    /**
     * Needs a non-null order id and a service; otherwise the confirmed cancel does nothing.
     */
    private void cancelOrder() {
        if (orderData.getOrderid() == null) {
            return;
        }
        // The cancel call uses the order list's FetchOrder interface and sends the saved cookies.
        OrderListActivity.FetchOrder fetchOrder = new NRestAdapter<OrderListActivity.FetchOrder>(this,
                HttpHelper.loadStoreHttpUrl(this), OrderListActivity.FetchOrder.class)
                .setCookie(new PersistentCookieStore(this)).create();
        if (fetchOrder == null) {
            return;
        }
        if (loadingDialog != null && !loadingDialog.isShow()) {
            loadingDialog.showLoading(null);
        }
        // The order id is sent in its string form.
        fetchOrder.cancelOrder(orderData.getOrderid().toString(), new NCallback<String>(this, String.class) {
            @Override
            public void onSuccess(int statusCode, List<Header> headers, String result) {
                if (loadingDialog != null && loadingDialog.isShow()) {
                    loadingDialog.hideLoading();
                }
                Toast.makeText(OrderDetailActivity.this, R.string.scr2_order_detail_cancel_success,
                        Toast.LENGTH_LONG).show();
                // 已取消
                orderData.setShowstatus(5);
                // Redrawing with status 5 hides the cancel button, because it shows only for
                // status 1.
                putData();
                // Marks the result as RESULT_OK for the screen that started this one; on failure
                // no result is set.
                setResult(RESULT_OK);
            }

            @Override
            public void onFailure(int statusCode, List<Header> headers, int errorCode, String errorMessage,
                                  Throwable throwable) {
                if (loadingDialog != null && loadingDialog.isShow()) {
                    loadingDialog.hideLoading();
                }
                // A failure leaves the order and the button as they were; only error codes between
                // -10 and 10 that come with a message are shown.
                if (errorCode > -10 && errorCode < 10 && StrUtil.isNotEmpty(errorMessage)) {
                    Toast.makeText(OrderDetailActivity.this, errorMessage, Toast.LENGTH_LONG).show();
                }
                LogUtil.e(OrderDetailActivity.class, errorMessage);
            }
        });
    }
}
