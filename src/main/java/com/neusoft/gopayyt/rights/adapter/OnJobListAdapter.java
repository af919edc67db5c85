/*
 * Shows in-service contribution records as collapsible rows: a header with the organisation and
 * period, and a detail block of amounts that opens or closes on tap. Each item's expand flag is
 * the shared state. resetFlags sets it at construction and before every notifyDataSetChanged,
 * getView reads it to pick the visibility and arrow, and the click listener flips the views and
 * the flag together. Because the flag lives on the item, a recycled row shows the state of
 * whichever item it is rebound to.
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
import com.neusoft.gopayyt.rights.data.InServiceSiIncomeItem;

import java.util.Date;
import java.util.List;

public class OnJobListAdapter extends BaseListAdapter<InServiceSiIncomeItem> {
	private Context context;

	public OnJobListAdapter(Context context,
			List<InServiceSiIncomeItem> list) {
		super(context, list);
		this.context = context;
		resetFlags();
	}

	@Override
	public void notifyDataSetChanged() {
		// Resetting before the super call means any rows the user opened or closed fall back to
		// the default pattern on every data change.
		resetFlags();
		super.notifyDataSetChanged();
	};

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder mViewHolder;
		// When there is no row to recycle, the layout is inflated and its child views are looked
		// up once. The holder is then kept as the view's tag, so later rebinds skip findViewById.
		if (convertView == null) {
			mViewHolder = new ViewHolder();
			convertView = getmInflater().inflate(
					R.layout.view_rights_onjob_item, null);
			mViewHolder.textViewCompany = (TextView) convertView
					.findViewById(R.id.textViewCompany);
			mViewHolder.imageViewArrow = (ImageView) convertView
					.findViewById(R.id.imageViewArrow);
			mViewHolder.layoutContent = (LinearLayout) convertView
					.findViewById(R.id.layoutContent);
			mViewHolder.textViewTime = (TextView) convertView
					.findViewById(R.id.textViewTime);
			mViewHolder.textViewPersonBase = (TextView) convertView
					.findViewById(R.id.textViewPersonBase);
			mViewHolder.textViewComMonth = (TextView) convertView
					.findViewById(R.id.textViewComMonth);
			mViewHolder.textViewPsnMonth = (TextView) convertView
					.findViewById(R.id.textViewPsnMonth);
			mViewHolder.textViewComBig = (TextView) convertView
					.findViewById(R.id.textViewComBig);
			mViewHolder.textViewPsnBig = (TextView) convertView
					.findViewById(R.id.textViewPsnBig);
			mViewHolder.textViewPersonMoney = (TextView) convertView
					.findViewById(R.id.textViewPersonMoney);
			mViewHolder.textViewBirthIns = (TextView) convertView
					.findViewById(R.id.textViewBirthIns);
			convertView.setTag(mViewHolder);
		} else {
			mViewHolder = (ViewHolder) convertView.getTag();
		}
		final InServiceSiIncomeItem item = getList().get(position);
		mViewHolder.textViewCompany.setText(item.getOrgName());
		// startTime must be non-null, since startsWith runs on it unchecked; the rest is parsed as
		// yyyyMM.
		String startString = item.getStartTime();
		String endString = "";
		String beforeTag = "";
		// a leading "补" is kept in front of the formatted start date
		if (startString.startsWith("补")) {
			startString = startString.replace("补", "");
			beforeTag = "补";
		}
		Date startDate = DateUtil.getDateByFormat(startString, "yyyyMM");
		// For example "补201503" is shown as "补2015.03", and "201503" as "2015.03".
		startString = beforeTag + DateUtil.getStringByFormat(startDate, "yyyy.MM");
		// A null, empty or "至今" end is appended with no separator, so start "201503" shows
		// "2015.03至今"; an end of "201806" instead gives "2015.03 - 2018.06".
		if(item.getEndTime()==null||item.getEndTime().isEmpty()||item.getEndTime().equals("至今")){
			endString = "至今";
		}else{
			Date endDate = DateUtil.getDateByFormat(item.getEndTime(), "yyyyMM");
			endString = " - " + DateUtil.getStringByFormat(endDate, "yyyy.MM");
		}
		mViewHolder.textViewTime.setText(startString + endString);
		// Amounts stay strings behind a "¥" sign; a null one prints as "¥null" through string
		// concatenation.
		mViewHolder.textViewPersonBase.setText("¥"+item.getRemitCardinal());
		mViewHolder.textViewComMonth.setText("¥"+item.getIncomeFromOrg());
		mViewHolder.textViewPsnMonth.setText("¥"+item.getIncomeFromPerson());
		mViewHolder.textViewComBig.setText("¥"+item.getIncomeOrgBigAmount());
		mViewHolder.textViewPsnBig.setText("¥"+item.getIncomePerBigAmount());
		mViewHolder.textViewPersonMoney.setText("¥"+item.getExtraAmount());
		// isMaternity must be non-null; only exactly "1" shows "是", and anything else shows "否".
		mViewHolder.textViewBirthIns.setText(item.getIsMaternity().equals("1")?"是":"否");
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
		// A fresh listener is attached on every bind, so a recycled row's clicks act on the item
		// now bound to it.
		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The toggle reads the current visibility, then writes the new state back to the
				// item so a later rebind shows the same state.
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
		return position;
	}

	private class ViewHolder {
		private ImageView imageViewArrow;
		private TextView textViewCompany;
		private LinearLayout layoutContent;
		private TextView textViewTime;
		private TextView textViewPersonBase;
		private TextView textViewComMonth;
		private TextView textViewPsnMonth;
		private TextView textViewComBig;
		private TextView textViewPsnBig;
		private TextView textViewPersonMoney;
		private TextView textViewBirthIns;
	}

	// Expands every item when there are fewer than 3, otherwise only the first one
	private void resetFlags() {
		List<InServiceSiIncomeItem> items = getList();
		if (items != null) {
			for (int i = 0; i < items.size(); i++) {
				// The size test gives the same answer for every i: with 2 items both open, and
				// with 5 only index 0 opens while the rest close.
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
