/*
 * Binds each PersonArrearageItem to a list item with a title built from its period number and four
 * rows that hide when their value is empty. getView inflates view_si_query_flexible_list_item only
 * when no recycled view is given and keeps the looked-up views in a ViewHolder stored as the
 * view's tag. displayItem then shows or collapses each row, and formats the money field as a
 * price.
 */
package com.neusoft.gopayyt.siquery.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TableRow;
import android.widget.TextView;

import com.neusoft.gopayyt.R;
import com.neusoft.gopayyt.base.utils.StrUtil;
import com.neusoft.gopayyt.core.adapter.BaseListAdapter;
import com.neusoft.gopayyt.siquery.data.PersonArrearageItem;

import java.math.BigDecimal;
import java.util.List;

/**
 * 当前的缴费信息列表适配器
 */
public class FlexibleAdapter extends BaseListAdapter<PersonArrearageItem> {

	public FlexibleAdapter(Context context, List<PersonArrearageItem> list) {
		super(context, list);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Inflation and the nine findViewById lookups happen only for a fresh view; a recycled
		// view reuses the holder from its tag.
		if (convertView == null) {
			convertView = getmInflater().inflate(
					R.layout.view_si_query_flexible_list_item, null);
			holder = new ViewHolder();
			holder.textViewTitle = (TextView) convertView.findViewById(R.id.textViewTitle);
			holder.tableRow1 = (TableRow) convertView.findViewById(R.id.tableRow1);
			holder.tableRow2 = (TableRow) convertView.findViewById(R.id.tableRow2);
			holder.tableRow3 = (TableRow) convertView.findViewById(R.id.tableRow3);
			holder.tableRow4 = (TableRow) convertView.findViewById(R.id.tableRow4);
			holder.textViewContent1 = (TextView) convertView.findViewById(R.id.textViewContent1);
			holder.textViewContent2 = (TextView) convertView.findViewById(R.id.textViewContent2);
			holder.textViewContent3 = (TextView) convertView.findViewById(R.id.textViewContent3);
			holder.textViewContent4 = (TextView) convertView.findViewById(R.id.textViewContent4);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		PersonArrearageItem flexibleItem = getList().get(position);

		// The title is the period number with a fixed label appended; by Java string concatenation
		// a null period number appears as the text null.
		holder.textViewTitle.setText(flexibleItem.getPeriodNo() + "费款所属期");
		displayItem(flexibleItem.getBankType(), holder.tableRow1, holder.textViewContent1);
		displayItem(flexibleItem.getBankCardNo(), holder.tableRow2, holder.textViewContent2);
		// Only the money row is parsed as a number; the bank type, card number and deduct flag
		// rows show their text unchanged.
		displayItem(flexibleItem.getMoney(), holder.tableRow3, holder.textViewContent3, true);
		displayItem(flexibleItem.getDeductFlag(), holder.tableRow4, holder.textViewContent4);

		return convertView;
	}
	
	private class ViewHolder {
		private TextView textViewTitle;
		private TableRow tableRow1;
		private TableRow tableRow2;
		private TableRow tableRow3;
		private TableRow tableRow4;
		private TextView textViewContent1;
		private TextView textViewContent2;
		private TextView textViewContent3;
		private TextView textViewContent4;
	}
	
	/**
	 * 显示列表项信息
	 * @param textToDisplay 要显示的信息
	 * @param tableRowShow 当前列表项的行视图对象
	 * @param textViewDisplay 需要显示数据的文本视图
	 * @param isPrice 要显示的信息是否为价格
	 */
	private void displayItem(String textToDisplay, TableRow tableRowShow, TextView textViewDisplay, boolean isPrice) {
		// Both branches set visibility, so a recycled item never carries over a row state from its
		// previous position; an amount such as "30" is parsed to BigDecimal 30 before
		// StrUtil.getBigDecimalStringPrice formats it, and non-numeric text makes the BigDecimal
		// constructor throw NumberFormatException.
		if (StrUtil.isNotEmpty(textToDisplay)) {
			tableRowShow.setVisibility(View.VISIBLE);
			// 处理需要显示的值
			textViewDisplay.setText(!isPrice ? textToDisplay : StrUtil.getBigDecimalStringPrice(new BigDecimal(textToDisplay)));
		} else {
			tableRowShow.setVisibility(View.GONE);
		}
	}
	
	/**
	 * 显示列表项信息
	 * @param textToDisplay 要显示的信息
	 * @param tableRowShow 当前列表项的行视图对象
	 * @param textViewDisplay 需要显示数据的文本视图
	 */
	private void displayItem(String textToDisplay, TableRow tableRowShow, TextView textViewDisplay) {
		// Forwards with isPrice false, so the text is set verbatim.
		displayItem(textToDisplay, tableRowShow, textViewDisplay, false);
	}

}
