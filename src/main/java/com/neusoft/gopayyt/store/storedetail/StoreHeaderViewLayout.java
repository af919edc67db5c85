/*
 * Inflates the store header layout into this vertical LinearLayout, caches its text views, then
 * fetches the store named by the hosting activity's intent. Data flows from updateUserData through
 * the asynchronous getStore callback into bindStore, which writes every bound view. Until a
 * successful non-null answer arrives, or when the fetch fails, the views keep whatever they
 * already show.
 */
package com.neusoft.gopayyt.store.storedetail;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.neusoft.gopayyt.R;
import com.neusoft.gopayyt.base.http.HttpHelper;
import com.neusoft.gopayyt.base.net.NCallback;
import com.neusoft.gopayyt.base.net.NRestAdapter;
import com.neusoft.gopayyt.base.utils.LogUtil;
import com.neusoft.gopayyt.base.utils.StrUtil;
import com.neusoft.gopayyt.function.storelist.data.StoreEntity;

import java.util.List;

import retrofit.client.Header;

/**
 * 药店首页药品列表的头部：药店名称、地址、电话、配送信息，以及“在售药品”标题条（storeDrugSell）。
 * 药店编号取自所在页面 Intent 的 "storeid"；updateUserData 重新取药店信息并刷新显示。
 */
public class StoreHeaderViewLayout extends LinearLayout {

	private Context context;

	private TextView textViewStoreName;
	private TextView textViewStoreAddress;
	private TextView textViewStorePhone;
	private TextView textViewStoreShiptime;
	private TextView textViewStoreService;

	public StoreHeaderViewLayout(Context context) {
		super(context);
		this.context = context;
		setOrientation(VERTICAL);
		// Passing true attaches the inflated children to this layout, so the findViewById calls
		// that follow can find them.
		LayoutInflater.from(context).inflate(R.layout.view_store_header_layout, this, true);
		textViewStoreName = (TextView) findViewById(R.id.textViewStoreName);
		textViewStoreAddress = (TextView) findViewById(R.id.textViewStoreAddress);
		textViewStorePhone = (TextView) findViewById(R.id.textViewStorePhone);
		textViewStoreShiptime = (TextView) findViewById(R.id.textViewStoreShiptime);
		textViewStoreService = (TextView) findViewById(R.id.textViewStoreService);
		// The fetch starts from the constructor, so the text views must be looked up first;
		// otherwise bindStore could run against null fields.
		updateUserData();
	}

	/**
	 * 重新取药店信息并刷新头部
	 */
	public void updateUserData() {
		String storeid = null;
		// Only an Activity context carries an Intent; with any other Context storeid stays null
		// and the method returns without fetching.
		if (context instanceof Activity) {
			Intent intent = ((Activity) context).getIntent();
			if (intent != null) {
				storeid = intent.getStringExtra("storeid");
			}
		}
		if (StrUtil.isEmpty(storeid)) {
			return;
		}
		StoreOperation operation = new NRestAdapter<StoreOperation>(context,
				HttpHelper.loadStoreHttpUrl(context), StoreOperation.class).create();
		// If the REST adapter cannot be created, the header is left unchanged and no request is
		// made.
		if (operation == null) {
			return;
		}
		operation.getStore(storeid, new NCallback<StoreEntity>(context, StoreEntity.class) {
			@Override
			public void onSuccess(int statusCode, List<Header> headers, StoreEntity result) {
				// A null body leaves the previously shown store data in place.
				if (result != null) {
					bindStore(result);
				}
			}

			@Override
			public void onFailure(int statusCode, List<Header> headers, int errorCode, String content,
								  Throwable error) {
				// Failures are only logged, so the header keeps its current contents.
				LogUtil.e(StoreHeaderViewLayout.class.getSimpleName(), content);
			}
		});
	}

	private void bindStore(StoreEntity store) {
		textViewStoreName.setText(store.getShortname());
		textViewStoreAddress.setText(store.getAddress());

		final String phoneNumber = store.getTel();
		textViewStorePhone.setText(phoneNumber);
		// Each bind replaces the click listener, which captures this store's number in the final
		// local variable.
		textViewStorePhone.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// With an empty number a tap does nothing; otherwise ACTION_DIAL opens the dialer
				// with the number filled in, without placing the call.
				if (StrUtil.isNotEmpty(phoneNumber)) {
					Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phoneNumber));
					context.startActivity(intent);
				}
			}
		});

		if (StrUtil.isNotEmpty(store.getDeliverytime())) {
			textViewStoreShiptime.setVisibility(VISIBLE);
			textViewStoreShiptime.setText(context.getString(R.string.views_store_shiptime, store.getDeliverytime()));
		} else {
			textViewStoreShiptime.setVisibility(GONE);
		}
		// The line shows when either value exists, and a missing one becomes "" so the format
		// never prints "null". For example, type "express" with a null area formats with
		// ("express", "").
		if (StrUtil.isNotEmpty(store.getDeliverytype()) || StrUtil.isNotEmpty(store.getDeliveryarea())) {
			textViewStoreService.setVisibility(VISIBLE);
			textViewStoreService.setText(context.getString(R.string.views_store_service,
					store.getDeliverytype() == null ? "" : store.getDeliverytype(),
					store.getDeliveryarea() == null ? "" : store.getDeliveryarea()));
		} else {
			textViewStoreService.setVisibility(GONE);
		}
	}
}
