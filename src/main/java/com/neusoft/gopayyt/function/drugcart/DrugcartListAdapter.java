/*
 * Backs the drug cart list, where each run of consecutive items sharing a store id (compared
 * ignoring case) forms one store group. The first item of each run is drawn with a header layout
 * that holds the store name, a store-wide select button, a coupon link and that first product; the
 * other items use the plain product layout. updateIndexListData rebuilds the group index tables
 * from the list, and getItemViewType reads them, so any structural change to the list must go
 * through notifyDataSetChangedAll. Each item has two selection flags: check for purchase outside
 * edit mode and selected for deletion in edit mode. Selection, quantity and delete actions are
 * reported back to the owning DrugCartActivity through updateTotalPrice, setSelectAll and
 * operDrugcartlist.
 */
package com.neusoft.gopayyt.function.drugcart;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.neusoft.gopayyt.R;
import com.neusoft.gopayyt.base.http.HttpHelper;
import com.neusoft.gopayyt.base.utils.StrUtil;
import com.neusoft.gopayyt.core.adapter.BaseListAdapter;
import com.neusoft.gopayyt.coupon.GetCouponsActivity;
import com.neusoft.gopayyt.function.drugcart.data.CartProductListItem;
import com.neusoft.gopayyt.global.Constants.CartOperationType;
import com.neusoft.gopayyt.store.drugcart.DrugCartActivity;
import com.neusoft.gopayyt.store.drugdetail.DrugDetailActivity;
import com.neusoft.gopayyt.store.promotion.data.ProductPromotionData;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

/**
 *
 * 启用自定义header
 */
@SuppressWarnings("deprecation")
public class DrugcartListAdapter extends BaseListAdapter<CartProductListItem> {
	// 头数据
	public static final int LIST_ITEM_TYPE_HEADER = 0;// 头标题
	// body数据
	public static final int LIST_ITEM_TYPE_DRUG = 1;// 药品
	// 店铺头的下标集合
	private List<Integer> headerPositions;
	// 店铺ID+头下标
	private Map<String, Integer> mapIndexer;
	// 每一项的所属店铺序列集合
	private List<Integer> groupLists;
	private boolean hasHeader;//表示是否分组
	private DrugCartActivity drugCartFragment;
	/**
	 * Set to true by updateDeleteButtons for 450 ms; while it is true, setupView animates the
	 * delete buttons of rows near the visible range instead of switching them at once.
	 */
	private boolean showAnimFlag = false;
	/**页面data*/
	private Context context;
	/**
	 * The adapter's own list, so clearing it in setPromotionList leaves the caller's list
	 * untouched; it is searched by product id in getPromotions.
	 */
	private List<ProductPromotionData> promotionlist;
	private DisplayImageOptions options;
	// 所有促销信息的padding (5px)、(2px)
	private static final int PROMOTION_PADING_H = 5;
	private static final int PROMOTION_PADING_V = 2;

	public DrugcartListAdapter(Context context,
			List<CartProductListItem> drugCartList,
			List<ProductPromotionData> promotionlist,
			boolean hasHeader,
			DrugCartActivity drugCartFragment) {
		super(context, drugCartList);
		// Shows a placeholder while an image loads and an error drawable for an empty URI or a
		// failed load; images are cached on disk but not in memory.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.drug_image_default)
				.showImageForEmptyUri(R.drawable.drug_image_error)
				.showImageOnFail(R.drawable.drug_image_error).cacheInMemory(false)
				.cacheOnDisk(true).considerExifParams(true).build();
		this.context = context;
		// The promotionlist argument must be non-null, because addAll throws a
		// NullPointerException on null.
		this.promotionlist = new ArrayList<ProductPromotionData>();
		this.promotionlist.addAll(promotionlist);
		this.hasHeader = hasHeader;
		this.drugCartFragment = drugCartFragment;
		headerPositions = new ArrayList<Integer>();
		mapIndexer = new HashMap<String, Integer>();
		groupLists = new ArrayList<Integer>();
		// Indexes are built before the first getView, because getItemViewType depends on
		// mapIndexer.
		updateIndexListData();
	}

	/**
	 * Indexes are rebuilt before notifying, so the redraw sees correct view types; the select-all
	 * button is then recomputed from the new contents.
	 */
	public void notifyDataSetChangedAll() {
		updateIndexListData();
		notifyDataSetChanged();
		// 对全选按钮进行处理
		updateAllListChecked();
	}

	/**
	 * Walks the list once and starts a new group whenever the store id changes. Example: store ids
	 * [A, A, B] give headerPositions [0, 2], mapIndexer {A=0, B=2} and groupLists [0, 0, 1]. An
	 * empty or null list leaves all three tables cleared.
	 */
	private void updateIndexListData() {
		headerPositions.clear();
		mapIndexer.clear();
		groupLists.clear();
		if (getList() == null || getList().size() == 0) {
			return;
		}
		String groupStoreId = "unique";
		int j = 0;
		int length = getList().size();
		for (int i = 0; i < length; i++) {
			String currGroupStoreId = getList().get(i).getStoreid();
			// The comparison ignores case, so "a" and "A" fall in the same group.
			if (!currGroupStoreId.equalsIgnoreCase(groupStoreId)) {
				headerPositions.add(i);
				mapIndexer.put(currGroupStoreId, i);
				groupStoreId = currGroupStoreId;
				groupLists.add(j);
				j++;
			} else {
				// j was already advanced past the current group, so j - 1 is the current group's
				// number.
				groupLists.add(j - 1);
			}
		}
	}

	/**
	 * Reverse lookup on mapIndexer by linear scan: returns the store id whose header sits at the
	 * given position, or null if no header is there.
	 */
	private String getKeyByValue(int value) {
		if (!mapIndexer.containsValue(value)) {
			return null;
		} else {
			for (Entry<String, Integer> entry : mapIndexer.entrySet()) {
				if (entry.getValue() == value) {
					return entry.getKey();
				}
			}
		}
		return null;
	}

	@Override
	public int getViewTypeCount() {
		// One value for header rows and one for product rows; getItemViewType returns only 0 or 1,
		// which keeps it inside this count.
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		// A position is a header if some store's first index equals it; containsValue scans every
		// group, so the cost grows with the number of stores.
		if (mapIndexer.containsValue(position)) {
			return LIST_ITEM_TYPE_HEADER;
		}
		return LIST_ITEM_TYPE_DRUG;
	}

	/**
	 * Replaces the promotions in place and only redraws; the grouping does not depend on
	 * promotions, so the indexes are not rebuilt.
	 */
	public void setPromotionList(
			List<ProductPromotionData> list){
		this.promotionlist.clear();
		this.promotionlist.addAll(list);
		this.notifyDataSetChanged();
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Opens the product detail page for a cart item, flagged as coming from the cart; the product
	 * id is sent as a String.
	 */
	private void jumpByIntent(CartProductListItem bean){
			Intent intent = new Intent();
			intent.putExtra("DrugFromCart", true);
			intent.putExtra("DrugProductID", String.valueOf(bean.getProductid()));
			intent.putExtra("DrugMerchantidString", bean.getMerchantid());
			intent.putExtra("DrugBrandName", bean.getBrandname());
			intent.putExtra("DrugStoreName", bean.getStorename());
			intent.putExtra("DrugStoreid", bean.getStoreid());
			intent.setClass(getContext(), DrugDetailActivity.class);
			getContext().startActivity(intent);
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// getViewTypeCount returns two, so the ListView only hands back a convertView of the same
		// type, and the tag cast below matches the holder class stored when that view was built.
		final int listItemType = getItemViewType(position);
		ViewHolder viewHolder =null;
		ViewHolderHeader headerviewHolder = null;
		if (convertView == null) {
			if (listItemType == LIST_ITEM_TYPE_HEADER) {
				// The header layout also contains a full product row, so a header row shows the
				// store bar and the first product of that store.
				convertView = getmInflater().inflate(R.layout.view_drugcart_header, null);
				headerviewHolder = new ViewHolderHeader();
				headerviewHolder.drugHeaderLayout=(RelativeLayout)convertView.findViewById(R.id.drugHeaderLayout);
				headerviewHolder.textViewDrugcartHeader = (TextView) convertView.findViewById(R.id.textViewDrugcartHeader);
				headerviewHolder.textViewCoupon = (TextView) convertView.findViewById(R.id.textViewCoupon);
				headerviewHolder.imageViewSelectHeader = (ImageView) convertView.findViewById(R.id.imageViewSelectHeader);
				headerviewHolder.drugItemLayout=(RelativeLayout)convertView.findViewById(R.id.drugItemLayout);
				headerviewHolder.promotionLayout = (LinearLayout) convertView.findViewById(R.id.promotionLayout);
				headerviewHolder.imageViewCheckbox = (ImageView) convertView.findViewById(R.id.imageViewCheckbox);
				headerviewHolder.imageViewDrugItem = (ImageView) convertView.findViewById(R.id.imageViewDrugItem);
				headerviewHolder.textViewDrugItemName = (TextView) convertView.findViewById(R.id.textViewDrugItemName);
				headerviewHolder.textViewDrugItemPrice = (TextView) convertView.findViewById(R.id.textViewDrugItemPrice);
				headerviewHolder.textViewDrugItemPriceOld = (TextView) convertView.findViewById(R.id.textViewDrugItemPriceOld);
				headerviewHolder.addAndSubView = (AddAndSubView) convertView.findViewById(R.id.addAndSubView);
				headerviewHolder.textViewDelete = (TextView) convertView.findViewById(R.id.textViewDelete);
				headerviewHolder.lastBlank = (TextView) convertView.findViewById(R.id.lastBlank);
				headerviewHolder.maskView = (MaskView) convertView.findViewById(R.id.maskView);
				convertView.setTag(headerviewHolder);
			}else{
				convertView = getmInflater().inflate(R.layout.view_drugcart_item, null);
				viewHolder = new ViewHolder();
				viewHolder.promotionLayout = (LinearLayout) convertView.findViewById(R.id.promotionLayout);
				viewHolder.imageViewCheckbox = (ImageView) convertView.findViewById(R.id.imageViewCheckbox);
				viewHolder.imageViewDrugItem = (ImageView) convertView.findViewById(R.id.imageViewDrugItem);
				viewHolder.textViewDrugItemName = (TextView) convertView.findViewById(R.id.textViewDrugItemName);
				viewHolder.textViewDrugItemPrice = (TextView) convertView.findViewById(R.id.textViewDrugItemPrice);
				viewHolder.textViewDrugItemPriceOld = (TextView) convertView.findViewById(R.id.textViewDrugItemPriceOld);
				viewHolder.addAndSubView = (AddAndSubView) convertView.findViewById(R.id.addAndSubView);
				viewHolder.textViewDelete = (TextView) convertView.findViewById(R.id.textViewDelete);
				viewHolder.lastBlank = (TextView) convertView.findViewById(R.id.lastBlank);
				viewHolder.maskView = (MaskView) convertView.findViewById(R.id.maskView);
				convertView.setTag(viewHolder);
			}
		}else{
			if (listItemType == LIST_ITEM_TYPE_HEADER) {
				headerviewHolder =(ViewHolderHeader)convertView.getTag();
			}else{
				viewHolder=(ViewHolder) convertView.getTag();
			}
		}
		final CartProductListItem item = getList().get(position);
		final boolean isAbled=item.isAbled();
		if (listItemType == LIST_ITEM_TYPE_HEADER) {
			headerviewHolder.textViewDrugcartHeader.setText(item.getStorename());
			headerviewHolder.textViewDrugcartHeader.setTag(item.getStoreid());
			// The header uses its own item's validity as the store's validity; outside edit mode
			// an invalid first item disables the store button.
			headerviewHolder.imageViewSelectHeader.setEnabled(isAbled||drugCartFragment.isEditMode());
			headerviewHolder.imageViewSelectHeader.setClickable(isAbled||drugCartFragment.isEditMode());
			if (isAbled||drugCartFragment.isEditMode()) {//有效品牌判断是否全选
				headerviewHolder.imageViewSelectHeader.setSelected(getAllCheckedByStore(item.getStoreid()));
			}else{//无效品牌全部未选择
				headerviewHolder.imageViewSelectHeader.setSelected(false);
			}
			headerviewHolder.imageViewSelectHeader.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if (!(isAbled||drugCartFragment.isEditMode())) {//无效品牌，屏蔽点击事件
						return;
					}
					// Toggles relative to what is shown now, which getAllCheckedByStore set from
					// the store's items.
					boolean selectClick=!v.isSelected();
					if (drugCartFragment.isEditMode()) {
						// In edit mode only the deletion flags change and the list is redrawn;
						// outside edit mode the returned items are passed on so the totals are
						// recalculated.
						setCheckedByStore(item.getStoreid(), selectClick);
						//删除编辑
						notifyDataSetChanged();
					}else {
						List<CartProductListItem> listTotal = setCheckedByStore(item.getStoreid(), selectClick);
						drugCartFragment.updateTotalPrice(CartOperationType.update, listTotal);
					}
					// Unchecking always clears select-all; checking may have completed the whole
					// list, so select-all is recomputed.
					if (!selectClick) {
						drugCartFragment.setSelectAll(false);
					}else{
						updateAllListChecked();
					}
				}
			});
			//编辑状态下，不显示优惠券
			headerviewHolder.textViewCoupon.setVisibility(drugCartFragment.isEditMode()?View.GONE:View.VISIBLE);
			headerviewHolder.textViewCoupon.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if (!isAbled||drugCartFragment.isEditMode()) {//判断是否有效品牌链接，是否编辑状态
						return;
					}
					Intent intent = new Intent();
					intent.setClass(context, GetCouponsActivity.class);
					intent.putExtra("storeid", item.getStoreid());
					context.startActivity(intent);
				}
			});
			// In header rows only the inner product area opens the detail page, so a tap on the
			// store bar does not.
			headerviewHolder.drugItemLayout.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (!isAbled||drugCartFragment.isEditMode()) {
						return;
					}
					jumpByIntent(item);
				}
			});

			headerviewHolder.drugItemLayout.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					if (!isAbled||drugCartFragment.isEditMode()) {
						return false;
					}
					showDeleteDialog(item);
					// Returning true consumes the long press so the click does not also run after
					// the dialog opens.
					return true;
				}
			});
			setupView(headerviewHolder, item,position);
			
		} else {
			// Listeners are attached again on every bind, because a recycled view must act on its
			// current item and not on the item it showed before.
			convertView.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					if (!isAbled||drugCartFragment.isEditMode()) {
						return;
					}
					jumpByIntent(item);
				}
			});
			convertView.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					if (!isAbled||drugCartFragment.isEditMode()) {
						return false;
					}
					showDeleteDialog(item);
					return true;
				}
			});
			setupView(viewHolder, item,position);
		}
		return convertView;
	}

	/**
	 * Binds the product part of a row; header holders pass through here too, since
	 * ViewHolderHeader extends ViewHolder.
	 */
	private void setupView(final ViewHolder holder, final CartProductListItem item,
			final int position) {
		if (item == null) {
			return;
		}
		holder.imageViewCheckbox.setEnabled(item.isAbled()||drugCartFragment.isEditMode());
		holder.imageViewCheckbox.setClickable(item.isAbled()||drugCartFragment.isEditMode());
		// 选择框的点击事件
		OnClickListener selectClick = new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!(item.isAbled()||drugCartFragment.isEditMode())) {//无效商品不让点击移入
					return;
				}
				boolean selectClick = false;
				
				// Only the flag for the current mode is toggled, so purchase checks survive a trip
				// into and out of edit mode.
				if (drugCartFragment.isEditMode()) {
					selectClick = !item.isSelected();
					item.setSelected(selectClick);
				}else{
					selectClick = !item.isCheck();
					item.setCheck(selectClick);
				}
				if (!selectClick) {
					drugCartFragment.setSelectAll(false);
				}else{
					updateAllListChecked();
				}
				//调用更新
				drugCartFragment.updateTotalPrice(CartOperationType.update,
						item,position);
			}
		};
		holder.imageViewCheckbox.setOnClickListener(selectClick);
		// 判断checkbox的选中效果
		if (!(item.isAbled()||drugCartFragment.isEditMode())) {
			holder.imageViewCheckbox.setSelected(false);
		}else if (drugCartFragment.isEditMode()) {
			holder.imageViewCheckbox.setSelected(item.isSelected());
		}else{
			holder.imageViewCheckbox.setSelected(item.isCheck());
		}
		// 促销标签
		String promotions = getPromotions(item.getProductid());
		// Titles are joined by "&", and each piece becomes one tag; for example "A&B" gives two
		// tags.
		if (!promotions.isEmpty()) {
			String[] promotionsArr = promotions.split("&");
			initPromotionView(holder.promotionLayout, promotionsArr);
		} else if (holder.promotionLayout != null) {
			// Removes tags left over from the item this recycled view showed before.
			holder.promotionLayout.removeAllViews();
		}

		// 药品图片
		ImageLoader.getInstance().displayImage(
				HttpHelper.loadImageHttpUrlString(context, item.getThumbnail()),
				holder.imageViewDrugItem, options);
		// 药品名称
		holder.textViewDrugItemName.setText(item.getFullname());
		// 核准价/适用价
		holder.textViewDrugItemPrice.setText(StrUtil.getBigDecimalStringPrice(item.getCityprice()));
		// BigDecimal.compareTo returns -1, 0 or 1, so this holds only when the old price is
		// higher. Example: old 12.50 and current 9.90 show 12.50 struck through, while 10.0
		// against 10.00 compare equal and the old price stays hidden.
		if (item.getOldcityprice()!=null 
				&& item.getCityprice()!=null 
				&& item.getOldcityprice().compareTo(item.getCityprice())==1) {
			holder.textViewDrugItemPriceOld.setVisibility(View.VISIBLE);
			holder.textViewDrugItemPriceOld.setText(StrUtil.getBigDecimalStringPrice(item.getOldcityprice()));
			holder.textViewDrugItemPriceOld.getPaint().setFlags(
					Paint.STRIKE_THRU_TEXT_FLAG);
		} else {
			holder.textViewDrugItemPriceOld.setVisibility(View.GONE);
		}
		// The listener is cleared before setNum, so any callback raised while loading this item's
		// quantity cannot reach the listener bound to the previous item.
		holder.addAndSubView.setOnNumChangeListener(null);
		holder.addAndSubView.setParamsForDrugcart();
		holder.addAndSubView.setNum(item.getQuantity());
		holder.addAndSubView.setOnNumChangeListener(new AddAndSubView.OnNumChangeListener() {
			@Override
			public void onNumChange(View view, int num) {
					// Quantity changes on invalid items are not stored or sent on.
					if (!item.isAbled()) {
						return;
					}
					item.setQuantity(num);
					drugCartFragment.updateTotalPrice(CartOperationType.update,
							item,position);
				}
		});
		// 加载删除按钮动画
		final Animation animFadeIn = AnimationUtils.loadAnimation(context, R.anim.anim_in_cart_del);
		animFadeIn.setAnimationListener(new Animation.AnimationListener() {
			@Override public void onAnimationStart(Animation arg0) {}
			@Override public void onAnimationRepeat(Animation arg0) {}
			@Override
			public void onAnimationEnd(Animation arg0) {
				holder.textViewDelete.setVisibility(View.VISIBLE);
				holder.textViewDelete.invalidate();
			}
		});
		final Animation animFadeOut = AnimationUtils.loadAnimation(context, R.anim.anim_out_cart_del);
		animFadeOut.setAnimationListener(new Animation.AnimationListener() {
			@Override public void onAnimationStart(Animation arg0) {}
			@Override public void onAnimationRepeat(Animation arg0) {}
			@Override
			public void onAnimationEnd(Animation arg0) {
				holder.textViewDelete.setVisibility(View.GONE);
				holder.textViewDelete.invalidate();
			}
		});

		// 编辑状态下的删除按钮的显示状态
		if (drugCartFragment.isEditMode()) {
			// Rows are animated only while showAnimFlag is set and the row lies within one
			// position of the visible range. For example, with first visible 5 and last visible
			// 12, rows 4 to 13 animate and all others switch at once.
			if (showAnimFlag
					&& position >= drugCartFragment.getFirstVisiablePosition() - 1
					&& position <= drugCartFragment.getLastVisiablePosition() + 1) {
				holder.textViewDelete.clearAnimation();
				holder.textViewDelete.setVisibility(View.VISIBLE);
				holder.textViewDelete.startAnimation(animFadeIn);
			} else {
				holder.textViewDelete.setVisibility(View.VISIBLE);
			}
		}else{
			if (showAnimFlag
					&& position >= drugCartFragment.getFirstVisiablePosition() - 1
					&& position <= drugCartFragment.getLastVisiablePosition() + 1) {
				holder.textViewDelete.clearAnimation();
				// The button stays visible during the fade-out; the end callback sets it to GONE.
				holder.textViewDelete.startAnimation(animFadeOut);
			} else {
				holder.textViewDelete.setVisibility(View.GONE);
			}
		}
		// 编辑状态下的删除按钮的点击事件
		holder.textViewDelete.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Uses the position captured at bind time and removes the item only from this
				// adapter's list, then rebuilds the groups, because a header may have moved or
				// disappeared.
				getList().remove(position);
				notifyDataSetChangedAll();
			}
		});
		// 最后的空白显示
		holder.lastBlank.setVisibility(position == getList().size() - 1 ? View.VISIBLE: View.GONE);
		// 灰色遮罩
		holder.maskView.setVisibility((item.isAbled()||drugCartFragment.isEditMode()) ? View.GONE : View.VISIBLE);
	}
	
	/**
	 * 获取促销信息
	 * @param productId
	 * @return
	 */
	private String getPromotions(int productId){
		// Returns the titles of the first entry with the given product id, or an empty string when
		// none matches or the list is empty.
		String promotions = "";
		if (promotionlist == null || promotionlist.isEmpty()) {
			return promotions;
		}
		for (int i = 0; i < promotionlist.size(); i++) {
			ProductPromotionData bean = promotionlist.get(i);
			if (bean.getProductId()==productId) {
				promotions = bean.getPromotionTitles();
				break;
			}
		}
		return promotions;
	}
	
	// 动态创建标签
	private TextView createTextView(String title) {
		// getDimension returns pixels, and dividing by density turns them back into a dp value for
		// setTextSize, which reads it as sp. Example: 24 px at density 2 gives 12.
		float density = context.getResources().getDisplayMetrics().density;
		LinearLayout.LayoutParams textViewLayoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		textViewLayoutParams.leftMargin = PROMOTION_PADING_H;
		textViewLayoutParams.rightMargin = PROMOTION_PADING_H;
		textViewLayoutParams.topMargin = PROMOTION_PADING_V;
		textViewLayoutParams.bottomMargin = PROMOTION_PADING_V;
		
		TextView textView = new TextView(context);
		textView.setText(title);
		textView.setLayoutParams(textViewLayoutParams);
		textView.setPadding(PROMOTION_PADING_H, 0, PROMOTION_PADING_H, 0);
		textView.setBackgroundResource(R.drawable.bkg_title_promotion);
		textView.setTextSize(context.getResources().getDimension(R.dimen.font_size_s) / density);
		textView.setTextColor(context.getResources().getColor(R.color.white));
		textView.setGravity(Gravity.CENTER);
		return textView;
	}
	
	/**
	 * One row of promotion tags, filled left to right.
	 */
	@SuppressLint("RtlHardcoded")
	private LinearLayout getHorizontalLinearLayout(
			LinearLayout.LayoutParams mlayoutParams) {
		LinearLayout vLinearLayout = new LinearLayout(context);
		vLinearLayout.setLayoutParams(mlayoutParams);
		vLinearLayout.setGravity(Gravity.LEFT);
		return vLinearLayout;
	}
	// 展示促销信息
	private void initPromotionView(LinearLayout promotionLayout,
			String[] promotionsArr) {
		TextView textViewTitle;
		if (promotionLayout != null) {
			promotionLayout.removeAllViews();
		}
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		float textWidth = 0;
		int parentWidth = 0;
		// Tags wrap at half the screen width in pixels, for example 540 on a 1080-wide screen; the
		// context must be an Activity for this cast.
		parentWidth = ((Activity) context).getWindowManager()
				.getDefaultDisplay().getWidth() / 2;
		// Evaluates to 20 px.
		int paddingWidth = PROMOTION_PADING_H * 2 * 2;// 4个PROMOTION_PADING_H。一个是padding，一个是margin
		LinearLayout vLinearLayout = null;
		for (String title : promotionsArr) {
			textViewTitle = createTextView(title);
			Paint paint = textViewTitle.getPaint();
			// The running row width includes this tag. Example: with a limit of 540 and three tags
			// each 200 px wide, the width goes 220, 440, then 660; the third tag starts a new row,
			// whose width resets to 220. The first tag always opens a row, and a tag wider than
			// the limit sits alone on its row.
			textWidth += paint.measureText(title) + paddingWidth;
			if (vLinearLayout == null || textWidth > parentWidth) {
				vLinearLayout = getHorizontalLinearLayout(layoutParams);
				promotionLayout.addView(vLinearLayout);
				// 计算新一行宽度
				textWidth = paint.measureText(title) + paddingWidth;
			}
			vLinearLayout.addView(textViewTitle);
		}
	}
	/**
	 * 根據店鋪更新item的選中狀態
	 * @param groupStoreId
	 * @return 更新過的item集合
	 */
	private List<CartProductListItem> setCheckedByStore(String groupStoreId,boolean selectedFlag){
		// Sets the current mode's flag on every eligible item of the store (store id compared
		// ignoring case) and returns those items, changed or not; returns null when the list is
		// null.
		List<CartProductListItem> listTotal = new ArrayList<CartProductListItem>();
		if (getList()!=null) {
			int length=getList().size();
			for (int i = 0; i < length; i++) {
				CartProductListItem item = getList().get(i);
				if (groupStoreId.equalsIgnoreCase(item.getStoreid())) {
					if (item.isAbled()||drugCartFragment.isEditMode()) {
						if (drugCartFragment.isEditMode()) {
							if (item.isSelected()!=selectedFlag) {
								item.setSelected(selectedFlag);
							}
						}else{
							if (item.isCheck()!=selectedFlag) {
								item.setCheck(selectedFlag);
							}
						}
						listTotal.add(item);
					}
				}
			}
		}else{
			return null;
		}
		return listTotal;
	}
	/**
	 * 店鋪下的所有單品是否選中
	 * @param groupStoreId
	 * @return
	 */
	private boolean getAllCheckedByStore(String groupStoreId){
		// A store with no matching items counts as fully checked; outside edit mode only valid
		// items are counted, since invalid items can never be checked.
		boolean groupChecked=true;
		if (getList()!=null) {
			for (CartProductListItem item : getList()) {
				if (groupStoreId.equalsIgnoreCase(item.getStoreid())
						&& (item.isAbled()||drugCartFragment.isEditMode())) {
					if (drugCartFragment.isEditMode()) {
						groupChecked&=item.isSelected();
					}else{
						groupChecked&=item.isCheck();
					}
				}
			}
		}
		return groupChecked;
	}
	/**
	 *更新全選按鈕狀態
	 */
	public void updateAllListChecked() {
		// In edit mode every item counts, invalid ones included; outside it only valid items
		// count. Select-all is on only when the list is non-empty, at least one item counted and
		// every counted item is flagged.
		boolean hasValid=false;
		boolean allChecked=true;
		int size=getList()!=null?getList().size():0;
		if (getList()!=null&&getList().size()>0) {
				for (CartProductListItem item : getList()) {
					if (drugCartFragment.isEditMode()) {
						allChecked &= item.isSelected();
						hasValid=true;
					}else{
						if (item.isAbled()) {
							allChecked&=item.isCheck();
							hasValid=true;
						}
					}
				}
		}
		drugCartFragment.setSelectAll(allChecked&&size>0&&hasValid);
	}
	/**
	 * Stored as the row view's tag so a recycled row can reuse its looked-up child views.
	 */
	@SuppressWarnings("WeakerAccess")
    protected class ViewHolder {
		// 药品促销信息
		protected LinearLayout promotionLayout;
		// 选择标记
		protected ImageView imageViewCheckbox;
		// 药品图片
		protected ImageView imageViewDrugItem;
		// 药品名称
		protected TextView textViewDrugItemName;
		// 核准价/适用价
		protected TextView textViewDrugItemPrice;
		/**
		 * Shown, struck through, only when the old price is above the current price.
		 */
		protected TextView textViewDrugItemPriceOld;
		// 加减
		protected AddAndSubView addAndSubView;
		// 删除
		protected TextView textViewDelete;
		// 底部空白VIEW
		protected TextView lastBlank;

		/**
		 * Grey overlay shown over invalid items outside edit mode.
		 */
		protected MaskView maskView;
	}
	/**
	 * Extends ViewHolder so setupView can bind the product part of a header row with the same
	 * code.
	 */
	private class ViewHolderHeader extends ViewHolder{
		// 店铺名称
		private TextView textViewDrugcartHeader;
		// 全选
		private ImageView imageViewSelectHeader;
		// 优惠券
		private TextView textViewCoupon;
		
		private RelativeLayout drugHeaderLayout;
		/**
		 * Product area inside a header row; it takes the click and long-press actions that the
		 * whole row takes in plain product rows.
		 */
		private RelativeLayout drugItemLayout;
	}
	//编辑效果显示
	public void updateDeleteButtons() {
		// Turns on delete-button animation and redraws; the flag is cleared 450 ms later through a
		// Handler on the calling thread's Looper, so this must run on a thread with a Looper, such
		// as the main thread.
		showAnimFlag = true;
		notifyDataSetChanged();
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				showAnimFlag = false;
			}
		}, 450L);
	}

	/**
	 * The dialog cannot be cancelled, so only its buttons close it; confirming passes the deletion
	 * to the activity and does not touch the adapter's list here.
	 */
	private void showDeleteDialog(final CartProductListItem item) {
		MaterialDialog builder = new MaterialDialog.Builder(context)
				.title(R.string.prompt_alert)
				.content(String.format(context.getResources().getString(R.string.fragment_drugcart_sure_to_delete), item.getName()))
				.positiveText(R.string.action_confirm)
				.onPositive(new MaterialDialog.SingleButtonCallback() {
					@Override
					public void onClick(@NonNull MaterialDialog materialDialog, @NonNull DialogAction dialogAction) {
						drugCartFragment.operDrugcartlist(CartOperationType.delete, item);
						materialDialog.dismiss();
					}
				})
				.negativeText(R.string.action_cancel)
				.onNegative(new MaterialDialog.SingleButtonCallback() {
					@Override
					public void onClick(@NonNull MaterialDialog materialDialog, @NonNull DialogAction dialogAction) {
						materialDialog.dismiss();
					}
				})
				.cancelable(false)
				.show();
	}
}
