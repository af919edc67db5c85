/*
 * Shows entries in a grid under sticky section headers, and tapping an entry toggles whether it is
 * in the hosting activity's edited entry set. Item views, header ids and header labels all read
 * the same list by position. The header for a position is labelled with that item's domains text.
 * Clicks change the item's checked flag and call back into the context, so the context must be a
 * DiyMainEntryActivity. After each toggle the whole grid is redrawn.
 */
package com.neusoft.gopayyt.home.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.neusoft.gopayyt.R;
import com.neusoft.gopayyt.base.ui.stickyheadergridview.StickyGridHeadersSimpleAdapter;
import com.neusoft.gopayyt.base.utils.StringUtil;
import com.neusoft.gopayyt.home.DiyMainEntryActivity;
import com.neusoft.gopayyt.home.data.MainEntryModel;

import java.util.List;

public class EditStickyHeaderGridAdapter extends BaseAdapter implements StickyGridHeadersSimpleAdapter {
	private LayoutInflater inflater;

	/**
	 * This list backs rows, header ids and header labels alike, and the adapter keeps the caller's
	 * list reference.
	 */
	private List<MainEntryModel> hasHeaderIdList;

	private Context context;

	public EditStickyHeaderGridAdapter(Context context,List<MainEntryModel> hasHeaderIdList) {
		inflater = LayoutInflater.from(context);
		this.context = context;
		this.hasHeaderIdList = hasHeaderIdList;
	}

	@Override
	public int getCount() {
		return hasHeaderIdList.size();
	}

	@Override
	public Object getItem(int position) {
		return hasHeaderIdList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// Inflating and looking up child views happens only for new views, and recycled views
		// reuse the holder stored in their tag.
		if(null == convertView) {
            holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.view_drag_girdview_item, parent, false);
			holder.deleteImg = (ImageView)convertView.findViewById(R.id.delete_img);
			holder.addImg = (ImageView)convertView.findViewById(R.id.add_img);
			holder.iconImg = (ImageView)convertView.findViewById(R.id.icon_img);
			holder.nameTv = (TextView)convertView.findViewById(R.id.name_tv);
			holder.container = convertView.findViewById(R.id.item_container);
			convertView.setTag(holder);
		}else {
			holder = (ViewHolder) convertView.getTag();
		}

		final MainEntryModel item = hasHeaderIdList.get(position);
		// A checked item shows the delete badge and hides the add badge, and an unchecked item
		// shows the reverse.
		if (item.isChecked()) {
			holder.deleteImg.setVisibility(View.VISIBLE);
			holder.addImg.setVisibility(View.GONE);
		} else {
			holder.deleteImg.setVisibility(View.GONE);
			holder.addImg.setVisibility(View.VISIBLE);
		}
		holder.iconImg.setImageResource(item.getIconResId());
		holder.nameTv.setText(StringUtil.get2lineChineseString(item.getTitle(), 6));
		holder.container.setBackgroundColor(context.getResources().getColor(R.color.gray_background));

		// The listener is rebound on every bind so it captures this position's item rather than
		// one left from a recycled view.
		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (item.isChecked()) {
					item.setChecked(false);
					((DiyMainEntryActivity)context).removeEntry(item);
				} else {
					// Adding is capped at 16 entries: with 15 in the activity's list the item is
					// added and the count becomes 16, but with 16 a toast is shown and the item
					// stays unchecked. Removing has no limit.
					if (((DiyMainEntryActivity)context).getEditEntryList().size() >= 16) {
						Toast.makeText(context, context.getString(R.string.activity_diy_entry_err_full), Toast.LENGTH_LONG).show();
						return;
					}
					item.setChecked(true);
					((DiyMainEntryActivity)context).addEntry(item);
				}
				// The redraw makes the badges follow the item's new checked state.
				notifyDataSetChanged();
			}
		});
		return convertView;
	}

	@Override
	public long getHeaderId(int position) {
		// The header id comes straight from the item at this position.
		return hasHeaderIdList.get(position).getHeaderId();
	}

	private static class ViewHolder {
		private ImageView deleteImg;
		private ImageView addImg;
		private ImageView iconImg;
		private TextView nameTv;
		private View container;
	}

	@Override
	public View getHeaderView(int position, View convertView, ViewGroup parent) {
		HeaderViewHolder holder = null;
		if(null == convertView){
			holder = new HeaderViewHolder();
			convertView = inflater.inflate(R.layout.view_diy_total_list_header, parent, false);
			holder.textViewHeader = ((TextView)convertView.findViewById(R.id.textViewHeader));
			convertView.setTag(holder);
		}else
			holder = (HeaderViewHolder)convertView.getTag();
		// The label comes from the item at the given position, so items that share a header should
		// also share domains text.
		holder.textViewHeader.setText(hasHeaderIdList.get(position).getDomains());
		return convertView;
	}

	private static class HeaderViewHolder{
		private TextView textViewHeader;
	}
}
