/*
 * Renders a list of followed pharmacies, one StoreEntity per row, showing name, address, insurance
 * and chronic-disease icons, phone, delivery time and service area. getView binds each row through
 * a cached ViewHolder and sets up three actions. A tap opens StoreMainPageActivity with the store
 * id. A tap on the phone opens the dialer. A long press asks for confirmation and then calls
 * delFavor, which posts a delete request; when the server answers "OK", delFavor removes that same
 * entity from the adapter's list and refreshes, so the row disappears without a reload.
 */
package com.neusoft.gopayyt.function.favorite;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.neusoft.gopayyt.R;
import com.neusoft.gopayyt.base.http.HttpHelper;
import com.neusoft.gopayyt.base.net.NCallback;
import com.neusoft.gopayyt.base.net.NRestAdapter;
import com.neusoft.gopayyt.base.utils.LogUtil;
import com.neusoft.gopayyt.base.utils.StrUtil;
import com.neusoft.gopayyt.core.adapter.BaseListAdapter;
import com.neusoft.gopayyt.core.net.cookie.PersistentCookieStore;
import com.neusoft.gopayyt.favorite.FavoriteActivity;
import com.neusoft.gopayyt.favorite.net.FavoriteNetOperate;
import com.neusoft.gopayyt.function.account.LoginModel;
import com.neusoft.gopayyt.function.favorite.data.FavorData;
import com.neusoft.gopayyt.function.storelist.data.StoreEntity;
import com.neusoft.gopayyt.store.storedetail.StoreMainPageActivity;

import java.util.List;

import retrofit.client.Header;

public class FavorStoreAdapter extends BaseListAdapter<StoreEntity> {
	/**
	 * Used to start activities, build dialogs and toasts, and create the network adapter in
	 * delFavor.
	 */
	private Context context;

	public FavorStoreAdapter(Context context, List<StoreEntity> list) {
		super(context, list);
		this.context = context;
	}

	@Override
	public View getView(int position, View v, ViewGroup parent) {
		// Rows are inflated once and their child views cached in a ViewHolder stored on the tag. A
		// recycled view reuses that holder, so each field below must be set again on every call,
		// or it keeps the previous row's values.
		ViewHolder mHolder = null;
		if (v == null) {
			v = getmInflater().inflate(R.layout.view_favor_list_store_item, null);
			mHolder = new ViewHolder();
			mHolder.storeNameLayout = v.findViewById(R.id.order_layout);// 药店名称
			mHolder.storeNameTV = (TextView) v.findViewById(R.id.item_store_name);// 药店名称
			mHolder.addressTV = (TextView) v.findViewById(R.id.item_store_address);// 地址
			mHolder.shiptimeTV = (TextView) v.findViewById(R.id.item_store_shiptime);// 送货时间
			mHolder.serviceTV = (TextView) v.findViewById(R.id.item_store_service);// 配送服务
			mHolder.insuranceIV = (ImageView) v.findViewById(R.id.ico_yb);// 医保
			mHolder.chronicIV = (ImageView) v.findViewById(R.id.ico_mb);// 慢病
			mHolder.phoneTV = (TextView) v.findViewById(R.id.shop_phone_no); // 药店电话
			v.setTag(mHolder);
		} else {
			mHolder = (ViewHolder) v.getTag();
		}
		// Declared final because the click, long-click and dialog callbacks below capture it and
		// run after getView has returned.
		final StoreEntity store = (StoreEntity) getItem(position);
		if (store != null) {
			v.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					// The store id travels as a string under the key storeid.
					intent.putExtra("storeid", store.getId().toString());
					intent.setClass(context, StoreMainPageActivity.class);
					context.startActivity(intent);

				}
			});

			v.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View view) {
					new MaterialDialog.Builder(context).title(R.string.prompt_alert).content("您确定要取消关注吗？")
							.positiveText(R.string.action_confirm).onPositive(new MaterialDialog.SingleButtonCallback() {
								@Override
								public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {

									FavorData data = new FavorData();
									// Instance is invoked with the application context before the
									// static getUserId() is read, so the member id comes from that
									// model.
									LoginModel.Instance(context.getApplicationContext());
									data.setMemberid(LoginModel.getUserId());
									data.setMerchantid(store.getId().toString());
									// The type shop marks this as a store favourite. The captured
									// entity is passed so a successful reply can remove exactly
									// this row.
									delFavor("shop", data, store);

									dialog.dismiss();
								}
							}).negativeText(R.string.action_cancel)
							.onNegative(new MaterialDialog.SingleButtonCallback() {
								@Override
								public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
									dialog.dismiss();
								}
							}).cancelable(true).show();
					// Returning true consumes the long press, so the row's normal click does not
					// also open the store page.
					return true;
				}

			});

			mHolder.storeNameTV.setText(store.getShortname());
			mHolder.addressTV.setText(store.getAddress());
			// The insurance icon shows when either the provincial or the city flag is set, and is
			// hidden only when both are false.
			if (store.isIsprovsi() || store.isIscitysi()) {
				mHolder.insuranceIV.setVisibility(View.VISIBLE);
			} else {
				mHolder.insuranceIV.setVisibility(View.GONE);
			}
			mHolder.chronicIV.setVisibility(store.isIschronic() ? View.VISIBLE : View.GONE);
			// A missing or empty telephone value is shown as an empty string.
			mHolder.phoneTV.setText(StrUtil.isNotEmpty(store.getTel()) ? store.getTel() : "");
			mHolder.phoneTV.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// ACTION_DIAL opens the dialer with the number filled in; it does not place
					// the call itself.
					Intent tels = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + store.getTel()));
					getContext().startActivity(tels);
				}
			});
			if (StrUtil.isNotEmpty(store.getDeliverytime())) {
				mHolder.shiptimeTV.setVisibility(View.VISIBLE);
				// Only the delivery time is coloured. For a time of "45min" (5 chars) the text is
				// 约45min送达 and the span runs from index 1 to 6, so the leading 约 and the trailing
				// 送达 keep the default colour.
				SpannableStringBuilder builder = buildSpannableString("约" + store.getDeliverytime() + "送达", 1,
						store.getDeliverytime().length() + 1, context.getResources().getColor(R.color.main_text_color_red)); // 字符和颜色
				mHolder.shiptimeTV.setText(builder);
			} else {
				mHolder.shiptimeTV.setVisibility(View.GONE);
			}
			// The delivery type goes inside the brackets, followed directly by the delivery area.
			mHolder.serviceTV.setText("【" + store.getDeliverytype() + "】" + store.getDeliveryarea());

		} else {
			// With no item at this position, the recycled views are cleared and the phone and
			// name-layout clicks are replaced by handlers that do nothing.
			mHolder.insuranceIV.setVisibility(View.GONE);
			mHolder.chronicIV.setVisibility(View.GONE);
			mHolder.storeNameTV.setText("");
			mHolder.addressTV.setText("");
			mHolder.shiptimeTV.setText("");
			mHolder.serviceTV.setText("");
			mHolder.phoneTV.setText("");
			mHolder.phoneTV.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
				}
			});
			mHolder.storeNameLayout.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
				}
			});
		}

		return v;
	}

	/**
	 * @param a
	 *            第x个字符开始设置颜色
	 * @param b
	 *            第x个字符结束
	 */
	private SpannableStringBuilder buildSpannableString(String text, int a, int b, int color) {
		// a is inclusive and b is exclusive. SPAN_EXCLUSIVE_EXCLUSIVE keeps text inserted at
		// either edge from taking the colour.
		SpannableStringBuilder builder = new SpannableStringBuilder(text); // 字符
		ForegroundColorSpan redSpan = new ForegroundColorSpan(color); // 颜色
		builder.setSpan(redSpan, a, b, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		return builder;
	}

	/**
	 * Caches a row's child views so that findViewById runs once per inflated row.
	 */
	private class ViewHolder {
		private View storeNameLayout;
		private TextView storeNameTV;
		private TextView addressTV;
		private TextView shiptimeTV;
		private TextView serviceTV;
		private ImageView insuranceIV;
		private ImageView chronicIV;
		private TextView phoneTV;
	}

	// 取消关注
	private void delFavor(String type, FavorData data, final StoreEntity store) {
		// A new cookie store and service are built on every call, and the request goes out with
		// the cookies held in PersistentCookieStore.
		PersistentCookieStore cookieStore = new PersistentCookieStore(context);
		FavoriteNetOperate service = new NRestAdapter<>(context, HttpHelper.loadStoreHttpUrl(context),
				FavoriteNetOperate.class).setCookie(cookieStore).create();

		// If the service cannot be created, nothing is sent and the user sees no message.
		if (service == null) {
			return;
		}

		NCallback<String> callback = new NCallback<String>(context, String.class) {

			@Override
			public void onSuccess(int statusCode, List<Header> headers, String content) {
				// Only a body of exactly OK counts as deleted. Any other body leaves the row in
				// place and shows a failure message.
				if ("OK".equals(content)) {
					Toast.makeText(context, "已删除关注", Toast.LENGTH_LONG).show();
					// Removes the entity captured by the long press, then redraws the list.
					getList().remove(store);
					notifyDataSetChanged();
				}else {
					Toast.makeText(context, "取消关注失败，请稍候再试", Toast.LENGTH_LONG).show();
				}
			}

			@Override
			public void onFailure(int statusCode, List<Header> headers, int netStatusCode, String msg, Throwable throwable) {
				// The message is shown only when netStatusCode is from -9 to 9 and msg is
				// non-empty. Every failure is logged.
				if (netStatusCode > -10 && netStatusCode < 10) {
					if (StrUtil.isNotEmpty(msg)) {
						Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
					}
				}
				LogUtil.e(FavoriteActivity.class.getSimpleName(), msg);
			}

		};
		// The operation name delete and the type are sent along with the member and merchant ids
		// held in data.
		service.favorDelete("delete", type, data, callback);
	}
}
