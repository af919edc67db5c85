/*
 * Feeds a list view with drug product rows, one VProductListFilterEntity per position, and reuses
 * recycled rows through a ViewHolder kept in each view's tag. getView fills a row with a thumbnail
 * loaded by ImageLoader, the name and store, the selling price, an optional struck-through market
 * price, and insurance and prescription icons. A click on a row goes through jumpByIntent, which
 * opens DrugDetailActivity with the product's ids and names as extras.
 */
package com.neusoft.gopayyt.function.druglist;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.neusoft.gopayyt.R;
import com.neusoft.gopayyt.base.http.HttpHelper;
import com.neusoft.gopayyt.base.utils.StrUtil;
import com.neusoft.gopayyt.core.adapter.BaseListAdapter;
import com.neusoft.gopayyt.function.druglist.data.VProductListFilterEntity;
import com.neusoft.gopayyt.store.drugdetail.DrugDetailActivity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.math.BigDecimal;
import java.util.List;

public class DrugListAdapter extends BaseListAdapter<VProductListFilterEntity> {
    private Context context;
    private boolean hasHeader;
    /**
     * Shared by every row: a placeholder while loading, an error image for empty or failed URIs,
     * disk caching only, and EXIF orientation honoured.
     */
    private DisplayImageOptions options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.drug_image_default)
            .showImageForEmptyUri(R.drawable.drug_image_error).showImageOnFail(R.drawable.drug_image_error)
            .cacheInMemory(false).cacheOnDisk(true)
            .considerExifParams(true).build();

    public DrugListAdapter(Context context, List<VProductListFilterEntity> vProductListFilterList, boolean hasHeader) {
        super(context, vProductListFilterList);
        this.context = context;

        this.hasHeader = hasHeader;
    }

    public List<VProductListFilterEntity> getDataList() {
        return getList();
    }

    /**
     * Precondition: productid, merchantid and storeid must be non-null, because each is converted
     * with toString. The ids travel as strings, while the brand and store names are passed as they
     * are.
     */
    private void jumpByIntent(VProductListFilterEntity vProductListFilterEntity) {
        Intent intent = new Intent();
        intent.putExtra("DrugProductID", vProductListFilterEntity.getProductid().toString());
        intent.putExtra("DrugMerchantidString", vProductListFilterEntity.getMerchantid().toString());
        intent.putExtra("DrugBrandName", vProductListFilterEntity.getFacturername());
        intent.putExtra("DrugStoreName", vProductListFilterEntity.getShortname());
        intent.putExtra("DrugStoreid", vProductListFilterEntity.getStoreid().toString());
        intent.setClass(getContext(), DrugDetailActivity.class);
        getContext().startActivity(intent);
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        ViewHolder holder;
        // A null view means there is no row to recycle, so a new one is inflated and its child
        // views are looked up once and cached in the holder; recycled rows reuse the tag instead.
        if (view == null) {
            view = getmInflater().inflate(R.layout.view_druglist_item, null);
            holder = new ViewHolder();
            holder.imageViewDrugItem = (ImageView) view.findViewById(R.id.imageViewDrugItem);
            holder.textViewDrugItemName = (TextView) view.findViewById(R.id.textViewDrugItemName);
            holder.textViewDrugItemShop = (TextView) view.findViewById(R.id.textViewDrugItemShop);
            holder.textViewDrugItemPrice = (TextView) view.findViewById(R.id.textViewDrugItemPrice);
            holder.textViewDrugOriginPrice = (TextView) view.findViewById(R.id.textViewDrugOriginPrice);
            holder.imageViewDrugYb = (ImageView) view.findViewById(R.id.ico_yb);
            holder.imageViewDrugCf = (ImageView) view.findViewById(R.id.ico_cf);

            view.setTag(holder);

        }
        else {
            holder = (ViewHolder) view.getTag();
        }
        VProductListFilterEntity vProductListFilterEntity;
        vProductListFilterEntity = getList().get(position);
        // A null entry leaves the row as it is, including any values and listener from its earlier
        // use.
        if (null != vProductListFilterEntity) {
            view.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View clickedView) {
                    // Reads the list again at click time with the captured position, so the item
                    // opened is whatever sits at that position when the row is clicked.
                    jumpByIntent(getList().get(position));
                }
            });
            // HttpHelper turns the thumbnail path into a full URL before loading.
            String uri = HttpHelper
                    .loadImageHttpUrlString(context, vProductListFilterEntity.getThumbnail());
            ImageLoader.getInstance().displayImage(uri, holder.imageViewDrugItem, options);
            holder.textViewDrugItemName.setText(vProductListFilterEntity.getFullname());
            holder.textViewDrugItemShop.setText(vProductListFilterEntity.getShortname());
            BigDecimal cityPrice =  vProductListFilterEntity.getCityprice();
            // With no selling price the text view is cleared.
            if (cityPrice != null) {
            	  holder.textViewDrugItemPrice.setText(StrUtil.getBigDecimalStringPrice(vProductListFilterEntity.getCityprice()));
            }
            else {
                holder.textViewDrugItemPrice.setText("");
            }
            BigDecimal originPrice =  vProductListFilterEntity.getMarketprice();
            // Show the struck-through market price only when it is higher than the selling price
            if (originPrice != null && vProductListFilterEntity.getCityprice() != null && vProductListFilterEntity.getMarketprice().compareTo(vProductListFilterEntity.getCityprice()) == 1) {
                // compareTo returns 1 only when the market price exceeds the selling price, e.g.
                // 12.50 against 9.90. Equal values with different scale, such as 10.0 and 10.00,
                // give 0 and hide the view.
                holder.textViewDrugOriginPrice.setVisibility(View.VISIBLE);
                holder.textViewDrugOriginPrice.setText(StrUtil.getBigDecimalStringPrice(originPrice));
                // setFlags replaces the paint's whole flag set with the strike-through flag alone.
                holder.textViewDrugOriginPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
            }
            else {
                // Every branch sets visibility explicitly, so a recycled row does not keep the
                // state of a previous item.
                holder.textViewDrugOriginPrice.setVisibility(View.GONE);
            }

            // The icons are set both ways for the same recycling reason as the prices.
            holder.imageViewDrugYb.setVisibility(vProductListFilterEntity.isInsurance() ? View.VISIBLE : View.GONE);
            holder.imageViewDrugCf.setVisibility(vProductListFilterEntity.isPrescribed() ? View.VISIBLE : View.GONE);
        }
        return view;
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids shift when items are inserted or removed.
        return position;
    }

    /**
     * Caches a row's child views so that getView skips repeated findViewById calls on recycled
     * rows.
     */
    private class ViewHolder {
        // 药图
        private ImageView imageViewDrugItem;
        // 药名
        private TextView textViewDrugItemName;
        // 药店
        private TextView textViewDrugItemShop;
        // 药价
        private TextView textViewDrugItemPrice;
        /**
         * The struck-through market price, hidden unless it is above the selling price.
         */
        private TextView textViewDrugOriginPrice;
        // 医保
        private ImageView imageViewDrugYb;
        // 处方
        private ImageView imageViewDrugCf;
    }

}
