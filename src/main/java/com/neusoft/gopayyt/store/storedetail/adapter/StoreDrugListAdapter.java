/*
 * Adapter that lays a store's drug list out as a header row followed by rows of two drugs each.
 * Position 0 is a StoreHeaderViewLayout built in code and remembered once bound, so the notify
 * methods can refresh its user data. Each later position maps through getItemByOffset to list
 * indexes (position - 1) * 2 and the one after it. Each drug cell shows image, names, city price
 * and, when higher, a struck-through market price. Tapping a cell opens DrugDetailActivity with
 * that drug's ids and names.
 */
package com.neusoft.gopayyt.store.storedetail.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.neusoft.gopayyt.R;
import com.neusoft.gopayyt.base.http.HttpHelper;
import com.neusoft.gopayyt.base.utils.StrUtil;
import com.neusoft.gopayyt.core.adapter.BaseListAdapter;
import com.neusoft.gopayyt.function.druglist.data.VProductListFilterEntity;
import com.neusoft.gopayyt.store.drugdetail.DrugDetailActivity;
import com.neusoft.gopayyt.store.storedetail.StoreHeaderViewLayout;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.math.BigDecimal;
import java.util.List;

@SuppressLint("InflateParams")
public class StoreDrugListAdapter extends BaseListAdapter<VProductListFilterEntity> {
	/**
	 * These are view types. getItemViewType compares the position directly with
	 * LIST_ITEM_TYPE_HEADER, so position 0 is always the header.
	 */
	public static final int LIST_ITEM_TYPE_HEADER = 0;
	public static final int LIST_ITEM_TYPE_DRUG = 1;
	
	/**
	 * Drugs per row. getCount and getItemByOffset divide by it, while getView fills only offsets 0
	 * and 1 to match the two-cell layout.
	 */
	public static final int COLUMN_NUM = 2;
	
	/**
	 * Stays null until getView binds position 0; only then do the notify methods reach the header.
	 */
	private StoreHeaderViewLayout headerViewLayout = null;
	private Context context;
	//建立缓存
	private DisplayImageOptions  options = new DisplayImageOptions.Builder()
	.showImageOnLoading(R.drawable.drug_image_default)  
	.showImageForEmptyUri(R.drawable.drug_image_error)  
	.showImageOnFail(R.drawable.drug_image_error)  
	.cacheInMemory(false)  
	.cacheOnDisk(true)
	.considerExifParams(true)
	.build();
	public StoreDrugListAdapter(Context context, List<VProductListFilterEntity> list, boolean hasHeader) {
		super(context, list);
		this.context = context;
	}
	
	//刷新整个数据
	public void notifyDataSetChanged() {
		// The header is refreshed before the list redraws, and only when it has already been
		// built.
		if (headerViewLayout != null)
			headerViewLayout.updateUserData();
		super.notifyDataSetChanged();
	}
	
	//刷新首页数据
	public void notifyFirstDataSetChanged() {
		// Refreshes only the header's user data, leaving drug rows untouched.
		if (headerViewLayout != null)
			headerViewLayout.updateUserData();
	}
	
	@Override
	public int getCount() {
		// Row count is the header plus ceil(n / 2) drug rows. For example, 5 drugs give (5 - 1) /
		// 2 + 1 + 1 = 4 rows, holding drugs 0-1, 2-3 and 4. A null or empty list leaves just the
		// header.
		if (getList() == null || getList().size() == 0)
			return 1;
		else
			return (getList().size() - 1) / COLUMN_NUM + 1 + 1;
	}
	@Override
	public Object getItem(int position) {
		if (position == 0)
			return headerViewLayout;
		else {
			// Returns only the first drug of a row; getItemByOffset reaches the second.
			return getList() != null ? getList().get((position - 1) * COLUMN_NUM) : null;
		}
	}
	
	public Object getItemByOffset(int position, int offset) {
		if (position == 0)
			return headerViewLayout;
		else {
			if (getList() != null) {
				// Row 3, offset 1 maps to index (3 - 1) * 2 + 1 = 5. With 5 drugs that is past the
				// end, so null marks an empty second cell.
				int tempNum = (position - 1) * COLUMN_NUM + offset;
				if (tempNum < getList().size()) {
					return getList().get(tempNum);
				} else {
					return null;
				}
			} else {
				return null;
			}
		}
	}

	@Override
	public long getItemId(int arg0) {
		return arg0;
	}

	@Override
	public int getViewTypeCount() {
		// Two types keep header and drug views in separate recycle pools, so a recycled view's tag
		// matches the holder class cast below.
		return 2;
	}
	
	@Override
	public int getItemViewType(int position) {
		if (position == LIST_ITEM_TYPE_HEADER) {
			return LIST_ITEM_TYPE_HEADER;
		} else {
			return LIST_ITEM_TYPE_DRUG;
		}
	}
	
	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		int type = getItemViewType(position);
		ViewHolderHeader headerHolder = null; 
		ViewHolder holder = null; 
		if (convertView == null) {
			if (type == LIST_ITEM_TYPE_HEADER) {
				// The header is constructed directly rather than inflated; its storeDrugSell child
				// is looked up inside it.
				convertView = new StoreHeaderViewLayout(context);
				headerHolder = new ViewHolderHeader();
				headerHolder.storeDrugSell = (RelativeLayout) convertView.findViewById(R.id.storeDrugSell);
				convertView.setTag(headerHolder);
			} else {
				convertView = getmInflater().inflate(R.layout.view_double_drug_item, null);
				holder = new ViewHolder();
				holder.firstDrugItemLayout = (RelativeLayout) convertView.findViewById(R.id.firstDrugItemLayout);
				holder.imageViewDrugItem1 = (ImageView) convertView.findViewById(R.id.imageViewDrugItem1);
				holder.textViewDrugItemName1 = (TextView)convertView.findViewById(R.id.textViewDrugItemName1);
				holder.textViewDrugItemShop1 = (TextView)convertView.findViewById(R.id.textViewDrugItemShop1);
				holder.textViewDrugItemPrice1 = (TextView)convertView.findViewById(R.id.textViewDrugItemPrice1);
				holder.textViewDrugItemOriginPrice1 = (TextView)convertView.findViewById(R.id.textViewDrugItemOriginPrice1);
				
				holder.secondDrugItemLayout = (RelativeLayout) convertView.findViewById(R.id.secondDrugItemLayout);
				holder.imageViewDrugItem2 = (ImageView) convertView.findViewById(R.id.imageViewDrugItem2);
				holder.textViewDrugItemName2 = (TextView)convertView.findViewById(R.id.textViewDrugItemName2);
				holder.textViewDrugItemShop2 = (TextView)convertView.findViewById(R.id.textViewDrugItemShop2);
				holder.textViewDrugItemPrice2 = (TextView)convertView.findViewById(R.id.textViewDrugItemPrice2);
				holder.textViewDrugItemOriginPrice2 = (TextView)convertView.findViewById(R.id.textViewDrugItemOriginPrice2);
				holder.stickyTopLayout = (RelativeLayout) convertView.findViewById(R.id.stickyTopLayout);
				convertView.setTag(holder);
			}
		} else {
			if (type == LIST_ITEM_TYPE_HEADER) {
				headerHolder = (ViewHolderHeader) convertView.getTag();
			} else {
			    holder = (ViewHolder) convertView.getTag();
			}
		}
		if (type == LIST_ITEM_TYPE_HEADER) {
			// Remembering the bound header lets getHeaderViewLayout and the notify methods reach
			// it.
			headerViewLayout = (StoreHeaderViewLayout)convertView;
		} else {
			final VProductListFilterEntity item1 = (VProductListFilterEntity) getItemByOffset(position, 0);
			if (item1 != null) {
				holder.firstDrugItemLayout.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						jumpByIntent(item1);
					}
				});
				ImageLoader.getInstance().displayImage(HttpHelper.loadImageHttpUrlString(context, item1.getThumbnail()), holder.imageViewDrugItem1, options);
				holder.textViewDrugItemName1.setText(item1.getFullname());
				holder.textViewDrugItemShop1.setText(item1.getShortname());
				
				BigDecimal cityprice = item1.getCityprice();
				// A missing city price clears the text, so a recycled row shows no stale price.
				if (cityprice != null) {
					holder.textViewDrugItemPrice1.setText(StrUtil.getBigDecimalStringPrice(cityprice));
				} else {
					holder.textViewDrugItemPrice1.setText("");
				}
				BigDecimal marketprice = item1.getMarketprice();
				
				// The original price shows, struck through, only when both prices exist and the
				// market price is strictly greater. BigDecimal.compareTo returns 1 for greater, so
				// equal prices hide it.
				if (marketprice != null && item1.getCityprice() != null) {
					if (item1.getMarketprice().compareTo(item1.getCityprice()) == 1) {
						holder.textViewDrugItemOriginPrice1.setVisibility(View.VISIBLE);
						holder.textViewDrugItemOriginPrice1.setText(StrUtil.getBigDecimalStringPrice(marketprice));
						holder.textViewDrugItemOriginPrice1.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG); //设置中划线
					} else {
						holder.textViewDrugItemOriginPrice1.setVisibility(View.GONE);
					}
				} else {
					holder.textViewDrugItemOriginPrice1.setVisibility(View.GONE);
				}
			}
			final VProductListFilterEntity item2 = (VProductListFilterEntity) getItemByOffset(position, 1);
			if (item2 != null) {
				holder.secondDrugItemLayout.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						jumpByIntent(item2);
					}
				});
				// Visibility is restored here because the last-row branch below may have hidden
				// this image on a recycled view.
				holder.imageViewDrugItem2.setVisibility(View.VISIBLE);
				ImageLoader.getInstance().displayImage(HttpHelper.loadImageHttpUrlString(context, item2.getThumbnail()), holder.imageViewDrugItem2, options);
				holder.textViewDrugItemName2.setText(item2.getFullname());
				holder.textViewDrugItemShop2.setText(item2.getShortname());
				
				BigDecimal cityprice = item2.getCityprice();
				if (cityprice != null) {
					holder.textViewDrugItemPrice2.setText(StrUtil.getBigDecimalStringPrice(cityprice));
				} else {
					holder.textViewDrugItemPrice2.setText("");
				}
				BigDecimal marketprice = item2.getMarketprice();
				if (marketprice != null && item2.getCityprice() != null) {
					if (item2.getMarketprice().compareTo(item2.getCityprice()) == 1) {
						holder.textViewDrugItemOriginPrice2.setVisibility(View.VISIBLE);
						holder.textViewDrugItemOriginPrice2.setText(StrUtil.getBigDecimalStringPrice(marketprice));
						holder.textViewDrugItemOriginPrice2.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG); //设置中划线
					} else {
						holder.textViewDrugItemOriginPrice2.setVisibility(View.GONE);
					}
				} else {
					holder.textViewDrugItemOriginPrice2.setVisibility(View.GONE);
				}
				
			} else {
				//处理最后一行的数据，假如只有一个的话，就需要显示能成对数据的空白背景图
				if (position == getCount() - 1) {
					// Only the final row can lack a second drug, when the count is odd. Its second
					// cell is blanked and made untappable so a recycled view neither shows nor
					// opens an earlier drug.
					holder.secondDrugItemLayout.setOnClickListener(null);
					holder.imageViewDrugItem2.setVisibility(View.GONE);
					holder.textViewDrugItemName2.setText("");
					holder.textViewDrugItemShop2.setText("");
					holder.textViewDrugItemPrice2.setText("");
					holder.textViewDrugItemOriginPrice2.setVisibility(View.GONE);
				}
			}
			// stickyTopLayout shows only on the first drug row, position 1. It is hidden on every
			// other row so recycled views do not carry it.
			if (position == 1) {
				holder.stickyTopLayout.setVisibility(View.VISIBLE);
			} else {
				holder.stickyTopLayout.setVisibility(View.GONE);
			}
		}
		return convertView;
	}

	/**
	 * Returns null before the header row has been bound.
	 */
	public StoreHeaderViewLayout getHeaderViewLayout() {
		return headerViewLayout;
	}
	
	/**
	 * Opens DrugDetailActivity with the product, merchant and store ids as strings plus the maker
	 * and store names. productid, merchantid and storeid must be non-null because toString is
	 * called on each.
	 */
	private void jumpByIntent(VProductListFilterEntity item) {
		Intent intent = new Intent();
		intent.putExtra("DrugProductID", item.getProductid().toString());
		intent.putExtra("DrugMerchantidString", item.getMerchantid().toString());
		intent.putExtra("DrugBrandName", item.getFacturername());
		intent.putExtra("DrugStoreName", item.getShortname());
		intent.putExtra("DrugStoreid", item.getStoreid().toString());
		intent.setClass(getContext(), DrugDetailActivity.class);
		getContext().startActivity(intent);
	}
	
	private class  ViewHolder {
		private RelativeLayout firstDrugItemLayout;
		private ImageView imageViewDrugItem1;
		private TextView  textViewDrugItemName1;
		private TextView  textViewDrugItemShop1;
		private TextView  textViewDrugItemPrice1;
		private TextView  textViewDrugItemOriginPrice1;
		
		private RelativeLayout secondDrugItemLayout;
		private ImageView imageViewDrugItem2;
		private TextView  textViewDrugItemName2;
		private TextView  textViewDrugItemShop2;
		private TextView  textViewDrugItemPrice2;
		private TextView  textViewDrugItemOriginPrice2;
		private RelativeLayout stickyTopLayout;
	}
	
	private class ViewHolderHeader {
		private RelativeLayout storeDrugSell;
	}
}
