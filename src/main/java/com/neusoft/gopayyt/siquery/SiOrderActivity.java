/*
 * Shows the detail of one settlement receipt, chosen by the "id" string extra, as a single
 * RecyclerView list. onCreate finds the views, reads the id and prepares an empty list bound to
 * the adapter, then calls getOrder. getOrder builds a REST client with the persisted cookie store
 * set on it and requests the receipt. On success its callback rebuilds that shared list in a fixed
 * order: header image row, header title row, one content row per detail item, then one footer cost
 * row. It then tells the adapter to redraw, while a failure may raise a toast and is logged.
 */
package com.neusoft.gopayyt.siquery;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Toast;

import com.aspsine.swipetoloadlayout.SwipeToLoadLayout;
import com.neusoft.gopayyt.R;
import com.neusoft.gopayyt.base.http.HttpHelper;
import com.neusoft.gopayyt.base.net.NCallback;
import com.neusoft.gopayyt.base.net.NRestAdapter;
import com.neusoft.gopayyt.base.utils.LogUtil;
import com.neusoft.gopayyt.base.utils.StrUtil;
import com.neusoft.gopayyt.core.net.cookie.PersistentCookieStore;
import com.neusoft.gopayyt.core.ui.activity.SiActivity;
import com.neusoft.gopayyt.function.actionbar.SiActionBar;
import com.neusoft.gopayyt.siquery.adapter.OrderAdapter;
import com.neusoft.gopayyt.siquery.data.FetchSiResult;
import com.neusoft.gopayyt.siquery.data.SiOrderData;
import com.neusoft.gopayyt.siquery.data.SiReceiptDetailDTO;
import com.neusoft.gopayyt.siquery.data.SiReceiptInfoDTO;

import java.util.ArrayList;
import java.util.List;

import retrofit.client.Header;

/**
 * 查询-医药费结算-清单-详情
 */
public class SiOrderActivity extends SiActivity {
	// 刷新、加载更多控件
	private SwipeToLoadLayout swipeLoadView;
	// 列表
	private RecyclerView recyclerView;

	private LinearLayoutManager linearLayoutManager;
	// 适配器
	private OrderAdapter listAdapter;
	// 数据集合
	private List<SiOrderData> list;
	// 清单 id
	private String id;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_si_order);

		// initView must run before initData, because initData attaches the layout manager and
		// adapter to the views found there.
		initView();

		// getOrder must come after this, since its callback fills the list and notifies the
		// adapter that initData creates.
		initData();

		initEvent();

		// 请求数据
		getOrder();
	}

	/**
	 * 页面初始化获取控件
	 */
	@Override
	protected void initView() {
		swipeLoadView = (SwipeToLoadLayout) findViewById(R.id.swipeLoadView);
		recyclerView = (RecyclerView) findViewById(R.id.swipe_target);
	}

	/**
	 * 根据接收参数，初始化页面信息
	 */
	@Override
	protected void initData() {
		// 获取接收参数
		getIntentData();
		// 设置标题、返回按钮
		SiActionBar.getTitleAndBackActionBar(getSupportActionBar(),
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						finish();
					}
				},
				getResources().getString(R.string.activity_si_order_detail_title));

		// This same list object is handed to the adapter and later refilled in place by getOrder's
		// callback, so the field is never reassigned.
		list = new ArrayList<SiOrderData>();
		linearLayoutManager = new LinearLayoutManager(this);
		listAdapter = new OrderAdapter(this, list);
		recyclerView.setLayoutManager(linearLayoutManager);
		recyclerView.setAdapter(listAdapter);
		recyclerView.setHasFixedSize(false);
		// 设置不允许自动刷新和加载更多
		swipeLoadView.setLoadingMore(false);
		// Refresh is disabled here, so the receipt is loaded only once, from onCreate.
		swipeLoadView.setRefreshEnabled(false);
	}

	/**
	 * 初始化事件、控件
	 */
	@Override
	protected void initEvent() {

	}

	/**
	 * 获取页面跳转传递过来的信息，没有清单 id 时关闭页面
	 */
	private void getIntentData() {
		Intent intent = getIntent();
		// With no intent, id stays null and is still passed to the request in getOrder.
		if (intent == null) {
			return;
		}
		// 获取清单 id
		id = intent.getStringExtra("id");
		// An id that StrUtil treats as empty closes the page.
		if (StrUtil.isEmpty(id)) {
			finish();
		}
	}

	/**
	 * 请求服务获取清单详情
	 */
	private void getOrder() {
		PersistentCookieStore persistentCookieStore = new PersistentCookieStore(
				this);
		NRestAdapter<FetchSiResult> adapter = new NRestAdapter<>(this,
				HttpHelper.loadBaseHttpUrl(this), FetchSiResult.class);
		FetchSiResult fetchDrugResult = adapter.setCookie(
				persistentCookieStore).create();
		// create() may return null, in which case no request is made and the list stays empty.
		if (null == fetchDrugResult) {
			return;
		}
		fetchDrugResult.getOrder(id,
				new NCallback<SiReceiptInfoDTO>(this, SiReceiptInfoDTO.class) {
					@Override
					public void onSuccess(int statusCode, List<Header> headers,
							SiReceiptInfoDTO t) {
						// A null body leaves whatever rows are already in the list untouched.
						if (null == t) {
							return;
						}
						// Clearing first keeps a repeated success from stacking a second copy of
						// the rows.
						list.clear();
						// 一、头部图片
						SiOrderData imgData = new SiOrderData();
						imgData.setType(SiOrderData.TYPE.HEAD_IMG);
						list.add(imgData);
						// 二、药店、时间、顾客、个人编号、单号
						SiOrderData orderData = new SiOrderData();
						orderData.setType(SiOrderData.TYPE.HEAD_TITLE);
						orderData.setStoreName(t.getStoreName());
						orderData.setTime(t.getTime());
						orderData.setCustomer(t.getCustomer());
						orderData.setPersonNo(t.getPersonNo());
						orderData.setNo(t.getNo());
						list.add(orderData);
						// 三、详情
						List<SiReceiptDetailDTO> detailList = t.getDetailList();
						// Each detail item becomes one CONTENT row, so a receipt with 3 items
						// yields 6 rows in all: image, title, 3 contents and the footer.
						for (int i = 0; i < detailList.size(); i++) {
							SiReceiptDetailDTO dto = detailList.get(i);
							SiOrderData data = new SiOrderData();
							data.setType(SiOrderData.TYPE.CONTENT);
							data.setItemName(dto.getItemName());
							data.setItemNum(dto.getItemNum());
							data.setItemSum(dto.getItemSum());
							list.add(data);
						}

						// 四、总金额、支付金额、自费金额、其他金额、支付前余额、支付后余额
						SiOrderData costData = new SiOrderData();
						costData.setType(SiOrderData.TYPE.FOOT_TITLE);
						costData.setTotalCost(t.getTotalCost());
						costData.setPayCost(t.getPayCost());
						costData.setOwnCost(t.getOwnCost());
						costData.setQyCost(t.getQyCost());
						costData.setBalanceBefore(t.getBalanceBefore());
						costData.setBalanceAfter(t.getBalanceAfter());
						list.add(costData);

						listAdapter.notifyDataSetChanged();
					}

					@Override
					public void onFailure(int statusCode, List<Header> headers,
							int code, String desc, Throwable throwable) {
						// 弹出请求失败的提示
						if (code > -10 && code < 10 && StrUtil.isNotEmpty(desc)) {
							Toast.makeText(SiOrderActivity.this, desc,
									Toast.LENGTH_LONG).show();
						}
						LogUtil.e(SiOrderActivity.class.getSimpleName(), desc);
					}
				});

	}
}
