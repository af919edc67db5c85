/*
 * Draws each Address as a row with an icon, a name and a detail line, reusing inflated rows
 * through a ViewHolder stored as the view's tag. Row 0 gets a different icon and a "[当前]" prefix
 * in text_red_style.
 */
package com.neusoft.gopayyt.address.adapter;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.TextAppearanceSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.neusoft.gopayyt.R;
import com.neusoft.gopayyt.address.data.Address;
import com.neusoft.gopayyt.core.adapter.BaseListAdapter;

import java.util.List;

/**
 * AddressAdapter(地址的Adapter类)
 * */

public class AddressAdapter extends BaseListAdapter<Address> {

	public AddressAdapter(Context context, List<Address> data) {
		super(context, data);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;

		// Inflates and looks up the child views only when no recycled row is passed in.
		if (convertView == null) {
			convertView = getmInflater().inflate(R.layout.view_address_list_item, null);
			holder = new ViewHolder();
			holder.iconIV = (ImageView) convertView.findViewById(R.id.address_icon);
			holder.nameTV = (TextView) convertView.findViewById(R.id.address_name);
			holder.detailTV = (TextView) convertView.findViewById(R.id.address_detail);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		Address item = (Address) getItem(position);
		// The icon and name are reset on every bind, because a recycled view may have been row 0
		// and still show its marking.
		holder.iconIV.setImageResource(R.drawable.ico_address_map_gray);
		holder.nameTV.setText(item.getName());
		holder.detailTV.setText(item.getDetail());
		
		if (position == 0) {
			holder.iconIV.setImageResource(R.drawable.ico_address_map);
			// "[当前]" is four characters, so the span from 0 to 4 styles only the prefix: a name
			// "Park" becomes "[当前]Park" with characters 0–3 styled.
			SpannableString spanStr = new SpannableString("[当前]"+item.getName());
			spanStr.setSpan(new TextAppearanceSpan(getContext(), R.style.text_red_style), 0, 4, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			holder.nameTV.setText(spanStr, TextView.BufferType.SPANNABLE);
		}
		return convertView;
	}

	/**
	 * Caches the three child views so a reused row skips findViewById.
	 */
	private class ViewHolder {
		private ImageView iconIV;
		private TextView nameTV;
		private TextView detailTV;
	}
}
