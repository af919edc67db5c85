/*
 * Adapter that renders favorite products and lets the user open or remove them. getView binds each
 * VProductListFilterEntity to a recycled row: image, names, prices and icons. A tap opens
 * DrugDetailActivity when the product is marketable. A long press asks for confirmation, builds a
 * FavorData and calls delFavor. delFavor sends the delete request, and on an "OK" reply it removes
 * that entity from the shared adapter list and refreshes the view.
 */
package com.neusoft.gopayyt.function.favorite;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.support.annotation.NonNull;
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
import com.neusoft.gopayyt.function.druglist.data.VProductListFilterEntity;
import com.neusoft.gopayyt.function.favorite.data.FavorData;
import com.neusoft.gopayyt.store.drugdetail.DrugDetailActivity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

import retrofit.client.Header;

public class FavorProductAdapter  extends BaseListAdapter<VProductListFilterEntity>{
    /**
     * Used to start activities, build dialogs, show toasts and create the REST client, so it must
     * be a context that can do all of these.
     */
    private Context mContext;
    public FavorProductAdapter(Context context,
                           List<VProductListFilterEntity> list) {
        super(context, list);
        this.mContext = context;
    }


    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder vh;
        // Inflate and look up the child views only once per row, caching them in the holder. The
        // strike-through paint flag is set here because a recycled view keeps its paint.
        if (convertView == null) {
            convertView = getmInflater().inflate(R.layout.view_favor_list_product_item, null);
            vh = new ViewHolder();
            vh.productNameTV = (TextView) convertView.findViewById(R.id.product_fullname);
            vh.productShopTV = (TextView) convertView.findViewById(R.id.product_shop);
            vh.productPriceTV = (TextView) convertView.findViewById(R.id.product_price);
            vh.productPriceOldTV = (TextView) convertView.findViewById(R.id.product_price_old);
            vh.productPriceOldTV.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
            vh.productIV = (ImageView)convertView.findViewById(R.id.edrugstore_imageview_01);
            vh.productYbIV = (ImageView) convertView.findViewById(R.id.ico_yb);
            vh.productCfIV = (ImageView) convertView.findViewById(R.id.ico_cf);
            convertView.setTag(vh);
        } else {
            vh = (ViewHolder) convertView.getTag();
        }

        final VProductListFilterEntity product;
        product = (VProductListFilterEntity)getItem(position);
        // A null item returns the row as inflated or recycled, without binding data or attaching
        // new listeners.
        if(product == null){
            return convertView;
        }

        // Reattached on every bind, because the listener captures this position's product.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(product.isMarketable()) {
                    Intent intent = new Intent();
                    // All ids travel as strings, so productid, merchantid and storeid must be
                    // non-null here.
                    intent.putExtra("DrugProductID",product.getProductid().toString());
                    intent.putExtra("DrugMerchantidString", product.getMerchantid().toString());
                    intent.putExtra("DrugBrandName", product.getFacturername());
                    intent.putExtra("DrugStoreName", product.getShortname());
                    intent.putExtra("DrugStoreid", product.getStoreid().toString());
                    intent.setClass(mContext, DrugDetailActivity.class);
                    mContext.startActivity(intent);
                }else {
                    Toast.makeText(mContext, mContext.getString(R.string.acc_collect_drug_not_in_market), Toast.LENGTH_LONG).show();
                }
            }
        });

        // The stored thumbnail path is turned into a full URL by HttpHelper. The options show a
        // placeholder while loading and an error image when the URL is empty or loading fails.
        String imageUrl = HttpHelper.loadImageHttpUrlString(getContext(), product.getThumbnail());
        ImageLoader.getInstance().displayImage(imageUrl, vh.productIV, options);
        vh.productNameTV.setText(product.getFullname());
        vh.productShopTV.setText(product.getShortname());
        vh.productPriceTV.setText(StrUtil.getBigDecimalStringPrice(product.getCityprice()));
        vh.productPriceOldTV.setText(StrUtil.getBigDecimalStringPrice(product.getMarketprice()));
        // GONE rather than INVISIBLE lets a hidden icon give up its space in the row.
        vh.productYbIV.setVisibility(product.isInsurance() ? View.VISIBLE : View.GONE);
        vh.productCfIV.setVisibility(product.isPrescribed() ? View.VISIBLE : View.GONE);

        convertView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                new MaterialDialog.Builder(mContext)
                        .title(R.string.prompt_alert)
                        .content("您确定要取消关注吗？")
                        .positiveText(R.string.action_confirm)
                        .onPositive(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                // LoginModel is initialised with the application context before
                                // the user id is read. storeid, not merchantid, is sent as the
                                // favorite's merchant id.
                                FavorData favorData = new FavorData();
                                LoginModel.Instance(mContext.getApplicationContext());
                                favorData.setMemberid(LoginModel.getUserId());
                                favorData.setMerchantid(product.getStoreid().toString());
                                favorData.setProductid(Long.toString(product.getProductid()));
                                delFavor("product",favorData,product);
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
                        .cancelable(true)
                        .show();
                // Returning true consumes the long press, so the click listener does not also fire
                // afterwards.
                return true;
            }
        });
        return convertView;
    }

    private class ViewHolder {
        private ImageView productIV;
        private TextView productNameTV,productShopTV,productPriceTV,productPriceOldTV;

        private ImageView productYbIV,productCfIV;
    }

    /**
     * Instance field initialiser, so it is ready before the first getView. Memory caching is off,
     * disk caching is on, and EXIF orientation is applied.
     */
    private DisplayImageOptions options = new DisplayImageOptions.Builder()
            .showImageOnLoading(R.drawable.drug_image_default)
            .showImageForEmptyUri(R.drawable.drug_image_error)
            .showImageOnFail(R.drawable.drug_image_error).cacheInMemory(false)
            .cacheOnDisk(true).considerExifParams(true).build();

    /**
     * A new REST client carrying the persisted cookies is built on each call. If it cannot be
     * created, the method returns without a request or any message.
     */
    private void delFavor(String type,FavorData data, final VProductListFilterEntity product) {
        PersistentCookieStore cookieStore = new PersistentCookieStore(mContext);
        FavoriteNetOperate netOperate = new NRestAdapter<>(mContext, HttpHelper.loadStoreHttpUrl(mContext), FavoriteNetOperate.class)
                .setCookie(cookieStore).create();
        if (netOperate == null) {
            return;
        }
        netOperate.favorDelete("delete", type,data, new NCallback<String>(mContext, String.class) {
            @Override
            public void onSuccess(int statusCode, List<Header> headers, String _result) {
                // Only the exact body "OK" counts as success; any other body shows the failure
                // toast and keeps the row.
                if ("OK".equals(_result)) {
                    Toast.makeText(mContext, "已删除关注", Toast.LENGTH_LONG).show();
                    // The entity does not override equals, so this removes that exact instance
                    // from the list that backs the adapter.
                    getList().remove(product);// 更新List
                    notifyDataSetChanged();// 更新ListView
                } else {
                    Toast.makeText(mContext, "取消关注失败，请稍候再试", Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onFailure(int statusCode, List<Header> headers, int code, String error, Throwable t) {
                // The error text reaches the user only when code lies between -9 and 9 and the
                // text is non-empty. For example, code 3 with a message shows a toast, while code
                // 10 is only logged. The error is logged in every case, tagged with
                // FavoriteActivity's simple name.
                if (code > -10 && code < 10 && StrUtil.isNotEmpty(error)) {
                    Toast.makeText(mContext, error, Toast.LENGTH_LONG).show();
                }
                LogUtil.e(FavoriteActivity.class.getSimpleName(), error);
            }
        });

    }
}
