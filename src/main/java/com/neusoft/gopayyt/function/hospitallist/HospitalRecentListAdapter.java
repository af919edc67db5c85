/*
 * Renders one RecyclerView list of hospitals in which each entity's display type decides whether
 * its row is a gray, non-clickable section header or a white, clickable hospital entry.
 * getItemViewType and onBindViewHolder switch on the same values: 1 is the recent header, 2 a
 * recent hospital, 3 the all-hospitals header, and anything else a row in the all-hospitals
 * section. Tapping a clickable row packs its entity into a Message with what 1 and posts it to the
 * Handler given at construction. Only all-hospitals rows can show the selection mark, and only
 * when a selected id was passed in.
 */
package com.neusoft.gopayyt.function.hospitallist;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.neusoft.gopayyt.R;
import com.neusoft.gopayyt.function.hospitallist.data.HisHospitalEntity;

import java.util.List;

public class HospitalRecentListAdapter extends
		RecyclerView.Adapter<HospitalRecentListAdapter.ViewHolder> {
	/**
	 * Looks up the three child views once per inflated row, so binding does not repeat
	 * findViewById.
	 */
	public static class ViewHolder extends RecyclerView.ViewHolder {
		private CardView layoutRoot;
		private ImageView hospital_selected;
		private TextView hospital_name;

		public ViewHolder(View itemView) {
			super(itemView);
			layoutRoot = (CardView) itemView.findViewById(R.id.layoutRoot);
			hospital_selected = (ImageView) itemView
					.findViewById(R.id.hospital_selected);
			hospital_name = (TextView) itemView.findViewById(R.id.hospital_name);
		}

	}

	private final LayoutInflater mLayoutInflater;
	private Context context;
	private List<HisHospitalEntity> list;
	private RequestQueue queue;
	private ImageLoader imageLoader;
	/**
	 * Id of the hospital whose all-hospitals row shows the check image; null means no row shows
	 * it.
	 */
	private Long selectHosId;
	/**
	 * Receives one message per tapped row; jumpByIntent calls it without a null check, so it must
	 * be non-null.
	 */
	private Handler handler;

	public HospitalRecentListAdapter(Context context,
			List<HisHospitalEntity> list, Long selectHosId, Handler handler) {
		this.context = context;
		this.list = list;
		this.mLayoutInflater = LayoutInflater.from(context);
		this.selectHosId = selectHosId;
		this.handler = handler;
	}

	/**
	 * For callers with no current selection: selectHosId stays null, so every mark stays hidden.
	 */
	public HospitalRecentListAdapter(Context context,
			List<HisHospitalEntity> list, Handler handler) {
		this.context = context;
		this.list = list;
		this.mLayoutInflater = LayoutInflater.from(context);
		this.selectHosId = null;
		this.handler = handler;
	}

	@Override
	public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View root = mLayoutInflater.from(parent.getContext()).inflate(
				R.layout.view_hospital_recent_list_item, parent, false);
		return new ViewHolder(root);
	}

	/**
	 * Every branch sets background, text colour, mark visibility and clickability, because a
	 * recycled holder keeps whatever state its previous row left.
	 */
	@Override
	public void onBindViewHolder(ViewHolder holder, int position) {
		final HisHospitalEntity item = list.get(position);
		// setOnClickListener makes the view clickable, so it comes before the header rows'
		// setClickable(false).
		holder.layoutRoot.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				jumpByIntent(item);
			}
		});
		// These case values must match the mapping in getItemViewType; any value other than 1 to
		// 3, such as 4 or an unset 0, falls to the default branch.
		switch (item.getDisplayType()) {
		case 1:
			// 近期标题栏模式
			holder.layoutRoot.setBackgroundColor(context.getResources()
					.getColor(R.color.main_bg_color_gray));
			holder.hospital_name.setTextColor(context.getResources().getColor(
					R.color.black));
			holder.hospital_selected.setVisibility(View.INVISIBLE);
			holder.hospital_name
					.setText(R.string.activity_hospital_list_recent_item_title);
			holder.layoutRoot.setClickable(false);
			break;
		case 2:
			// 近期医院列表model
			holder.layoutRoot.setBackgroundColor(context.getResources()
					.getColor(R.color.white));
			holder.hospital_name.setTextColor(context.getResources().getColor(
					R.color.main_text_color));
			holder.hospital_name.setText(item.getName());
			// Recent rows never show the mark, even when the item is the selected hospital.
			holder.hospital_selected.setVisibility(View.INVISIBLE);
			holder.layoutRoot.setClickable(true);
			break;
		case 3:
			// 全部标题栏模式
			holder.layoutRoot.setBackgroundColor(context.getResources()
					.getColor(R.color.main_bg_color_gray));
			holder.hospital_name.setTextColor(context.getResources().getColor(
					R.color.black));
			holder.hospital_selected.setVisibility(View.INVISIBLE);
			holder.hospital_name
					.setText(R.string.activity_hospital_list_title_default);
			holder.layoutRoot.setClickable(false);
			break;
		default:
			// 全部医院列表model
			holder.layoutRoot.setBackgroundColor(context.getResources()
					.getColor(R.color.white));
			holder.hospital_name.setTextColor(context.getResources().getColor(
					R.color.main_text_color));
			// Long.equals compares by value, so selectHosId 12 with an item id of 12 shows the
			// mark and an id of 13 hides it; item ids must be non-null whenever selectHosId is
			// set.
			if (selectHosId != null && item.getId().equals(selectHosId)) {
				holder.hospital_selected.setVisibility(View.VISIBLE);
			} else {
				holder.hospital_selected.setVisibility(View.INVISIBLE);
			}
			holder.hospital_name.setText(item.getName());
			holder.layoutRoot.setClickable(true);
			break;
		}
	}

	/**
	 * Returns the enum ordinal, so display type 1 gives 0, 2 gives 1, 3 gives 2 and any other
	 * value gives 3; all four share one layout, so the type only separates recycling pools.
	 */
	@Override
	public int getItemViewType(int position) {
		ITEM_TYPE itemType = null;
		switch (list.get(position).getDisplayType()) {
		case 1:
			itemType = ITEM_TYPE.ITEM_TYPE_RECENT_TITLE;
			break;
		case 2:
			itemType = ITEM_TYPE.ITEM_TYPE_RECENT;
			break;
		case 3:
			itemType = ITEM_TYPE.ITEM_TYPE_ALL_TITLE;
			break;
		default:
			itemType = ITEM_TYPE.ITEM_TYPE_ALL;
			break;
		}
		return itemType.ordinal();
	}

	/**
	 * Declaration order fixes the view-type ints returned by getItemViewType; reordering the
	 * constants changes them.
	 */
	public static enum ITEM_TYPE {
		ITEM_TYPE_RECENT_TITLE, ITEM_TYPE_RECENT, ITEM_TYPE_ALL_TITLE, ITEM_TYPE_ALL
	}

	/**
	 * A null list counts as empty, so no bind or view-type call is made for it.
	 */
	@Override
	public int getItemCount() {
		if (list == null)
			return 0;
		return list.size();
	}

	/**
	 * 通过handler返回选中的医院数据
	 * 
	 * @param hisHospitalEntity
	 */
	private void jumpByIntent(final HisHospitalEntity hisHospitalEntity) {
		// The receiving handler must read the entity under the key "data" and recognise the
		// message by what equal to 1.
		Message message = new Message();
		Bundle data = new Bundle();
		data.putSerializable("data", hisHospitalEntity);
		message.setData(data);
		message.what = 1;
		handler.sendMessage(message);
	}

}
