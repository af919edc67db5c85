/*
 * Lists companies as rows with a round checkbox image, highlighting the row whose code equals the
 * code given at construction. A tap on a row hands that company back to the hosting
 * EntSelectActivity through CompleteSelect. The context must be that activity, since the click
 * handler casts it.
 */
package com.neusoft.gopayyt.enterprise.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.neusoft.gopayyt.R;
import com.neusoft.gopayyt.core.adapter.BaseListAdapter;
import com.neusoft.gopayyt.enterprise.EntSelectActivity;
import com.neusoft.gopayyt.enterprise.data.CompanyAuthInfoEntity;

import java.util.List;

public class EntListSelectAdapter extends BaseListAdapter<CompanyAuthInfoEntity> {
	private Context context;
	/**
	 * Fixed at construction and compared with each item's code; a null value matches no row.
	 */
	private String codeSelected;

	public EntListSelectAdapter(Context context, List<CompanyAuthInfoEntity> list, String codeSelected) {
		super(context, list);
		this.context = context;
		this.codeSelected = codeSelected;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			convertView =
					getmInflater().inflate(R.layout.view_entlist_item, null);

			holder = new ViewHolder();
			holder.textViewName =
					(TextView) convertView.findViewById(R.id.textViewName);
			holder.textViewCode =
					(TextView) convertView.findViewById(R.id.textViewCode);
			holder.imageViewDel =
					(ImageView) convertView.findViewById(R.id.imageViewDel);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		final CompanyAuthInfoEntity item = getList().get(position);

		// Both branches set the image because a recycled row keeps whatever image it showed for
		// its previous item.
		if (item.getCompanyCode().equals(codeSelected)) {
			holder.imageViewDel.setImageResource(R.drawable.checkbox_blue_round_h);
		} else {
			holder.imageViewDel.setImageResource(R.drawable.checkbox_round_n);
		}

		holder.textViewName.setText(item.getCompanyName());
		holder.textViewCode.setText(item.getCompanyCode());
		// The whole row is clickable; the listener is replaced on each bind so it always refers to
		// the current item.
		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				notifyDataSetChanged();
				((EntSelectActivity) context).CompleteSelect(item);
			}
		});
		return convertView;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	private class ViewHolder {
		private TextView textViewName;
		private TextView textViewCode;
		private ImageView imageViewDel;
	}
}
