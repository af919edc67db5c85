/*
 * Shows retiree contribution records as collapsible rows, with the organisation and period in the
 * header and four remittance fields in a detail block. As in the in-service list, each item's
 * expand flag is set by resetFlags on construction and before each notifyDataSetChanged. getView
 * reads the flag for visibility and arrow, and a row's click listener flips it together with the
 * views.
 */
package com.neusoft.gopayyt.rights.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.neusoft.gopayyt.R;
import com.neusoft.gopayyt.base.utils.DateUtil;
import com.neusoft.gopayyt.core.adapter.BaseListAdapter;
import com.neusoft.gopayyt.rights.data.RetireSiIncomeItem;

import java.util.Date;
import java.util.List;

public class RetireListAdapter extends BaseListAdapter<RetireSiIncomeItem> {
	private Context context;

	public RetireListAdapter(Context context, List<RetireSiIncomeItem> list) {
		super(context, list);
		this.context = context;
		// Applies the default open/closed pattern before the first row is bound.
		resetFlags();
	}

	@Override
	public void notifyDataSetChanged() {
		// Any row the user opened or closed is reset here, before the super call triggers a
		// redraw.
		resetFlags();
		super.notifyDataSetChanged();
	};

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder mViewHolder;
		// Only a freshly inflated row looks up its child views. The holder goes into the tag and
		// is read back when Android passes the row in for reuse.
		if (convertView == null) {
			mViewHolder = new ViewHolder();
			convertView = getmInflater().inflate(
					R.layout.view_rights_retire_item, null);
			mViewHolder.textViewCompany = (TextView) convertView
					.findViewById(R.id.textViewCompany);
			mViewHolder.imageViewArrow = (ImageView) convertView
					.findViewById(R.id.imageViewArrow);
			mViewHolder.layoutContent = (LinearLayout) convertView
					.findViewById(R.id.layoutContent);
			mViewHolder.textViewTime = (TextView) convertView
					.findViewById(R.id.textViewTime);
			mViewHolder.textViewBase = (TextView) convertView
					.findViewById(R.id.textViewBase);
			mViewHolder.textViewScale = (TextView) convertView
					.findViewById(R.id.textViewScale);
			mViewHolder.textViewMonth = (TextView) convertView
					.findViewById(R.id.textViewMonth);
			mViewHolder.textViewQuota = (TextView) convertView
					.findViewById(R.id.textViewQuota);
			convertView.setTag(mViewHolder);
		} else {
			mViewHolder = (ViewHolder) convertView.getTag();
		}
		final RetireSiIncomeItem item = getList().get(position);
		mViewHolder.textViewCompany.setText(item.getOrgName());
		// startTime is dereferenced unchecked, so it must be non-null; "补201503" ends up displayed
		// as "补2015.03".
		String startString = item.getStartTime();
		String endString = "";
		String beforeTag = "";
		// a leading "补" is kept in front of the formatted start date
		if (startString.startsWith("补")) {
			// replace strips every "补", not only the leading one, before the string is parsed as
			// yyyyMM.
			startString = startString.replace("补", "");
			beforeTag = "补";
		}
		Date startDate = DateUtil.getDateByFormat(startString, "yyyyMM");
		startString = beforeTag + DateUtil.getStringByFormat(startDate, "yyyy.MM");
		// Open periods are written without the " - " separator used for closed ones: "2015.03至今"
		// against "2015.03 - 2018.06".
		if(item.getEndTime()==null||item.getEndTime().isEmpty()||item.getEndTime().equals("至今")){
			endString = "至今";
		}else{
			Date endDate = DateUtil.getDateByFormat(item.getEndTime(), "yyyyMM");
			endString = " - " + DateUtil.getStringByFormat(endDate, "yyyy.MM");
		}
		mViewHolder.textViewTime.setText(startString + endString);
		mViewHolder.textViewBase.setText("¥"+item.getRemitCardinal());
		// The ratio is shown as given with no "¥" prefix, unlike the three amount fields around
		// it.
		mViewHolder.textViewScale.setText(item.getRemitRatio());
		mViewHolder.textViewMonth.setText("¥"+item.getRemitAmount());
		mViewHolder.textViewQuota.setText("¥"+item.getRemitQuota());
		// Visibility is reapplied on each bind because a recycled row may still show the previous
		// item's state.
		if (item.isExpand()) {
			mViewHolder.layoutContent.setVisibility(View.VISIBLE);
			mViewHolder.imageViewArrow
					.setImageResource(R.drawable.arrow_item_blue_dn);
		} else {
			mViewHolder.layoutContent.setVisibility(View.GONE);
			mViewHolder.imageViewArrow
					.setImageResource(R.drawable.arrow_item_blue_r);
		}
		final ViewHolder finalHolder = mViewHolder;
		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Visibility decides the toggle direction, and the flag is written back so
				// scrolling away and back keeps the choice.
				if (finalHolder.layoutContent.getVisibility() == View.VISIBLE) {
					item.setExpand(false);
					finalHolder.layoutContent.setVisibility(View.GONE);
					finalHolder.imageViewArrow
							.setImageResource(R.drawable.arrow_item_blue_r);
				} else {
					item.setExpand(true);
					finalHolder.layoutContent.setVisibility(View.VISIBLE);
					finalHolder.imageViewArrow
							.setImageResource(R.drawable.arrow_item_blue_dn);
				}
			}
		});
		return convertView;
	}

	@Override
	public long getItemId(int position) {
		// The position serves as the id, so ids shift when items are inserted or removed.
		return position;
	}

	private class ViewHolder {
		private ImageView imageViewArrow;
		private TextView textViewCompany;
		private LinearLayout layoutContent;
		private TextView textViewTime;
		private TextView textViewBase;
		private TextView textViewScale;
		private TextView textViewMonth;
		private TextView textViewQuota;

	}

	// Expands every item when there are fewer than 3, otherwise only the first one
	private void resetFlags() {
		List<RetireSiIncomeItem> items = getList();
		if (items != null) {
			for (int i = 0; i < items.size(); i++) {
				// For example 2 items are all expanded, while 3 or more leave only index 0
				// expanded.
				if (items.size() < 3) {
					items.get(i).setExpand(true);
				} else {
					if (i == 0) {
						items.get(i).setExpand(true);
					} else {
						items.get(i).setExpand(false);
					}
				}
			}
			setList(items);
		}
	}
}
