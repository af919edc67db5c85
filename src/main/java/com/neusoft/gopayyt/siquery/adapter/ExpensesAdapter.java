/*
 * Renders each SIAccountExpenseDTO of the adapter's list as one list item: a title taken from
 * getZcDate and fifteen table rows, each showing its value or collapsed when that value is empty.
 * getView inflates view_si_query_expenses_list_item only when no recycled view is passed in. It
 * caches the title, rows and content views in a ViewHolder stored as the view's tag, and reuses
 * them on later calls. Every row then goes through displayItem, which decides the row's visibility
 * and, for amount fields, parses the string into a BigDecimal and formats it with
 * StrUtil.getBigDecimalStringPrice.
 */
package com.neusoft.gopayyt.siquery.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TableRow;
import android.widget.TextView;

import com.neusoft.gopayyt.R;
import com.neusoft.gopayyt.base.utils.StrUtil;
import com.neusoft.gopayyt.core.adapter.BaseListAdapter;
import com.neusoft.gopayyt.siquery.data.SIAccountExpenseDTO;

import java.math.BigDecimal;
import java.util.List;

/**
 * 费用信息列表适配器
 */
public class ExpensesAdapter extends BaseListAdapter<SIAccountExpenseDTO> {

	/**
	 * Hands the context and backing list to BaseListAdapter; getView later reads items back
	 * through getList() and inflates through getmInflater().
	 */
	public ExpensesAdapter(Context context, List<SIAccountExpenseDTO> list) {
		super(context, list);
	}

	/**
	 * The lint suppression covers inflating with a null root: the item is created without a
	 * parent, so the layout params on the layout's root are not resolved against the list.
	 */
	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A null convertView means nothing can be recycled, so the layout is inflated and its 31
		// child views (title, 15 rows, 15 content texts) are looked up once; a recycled view
		// already carries its holder as the tag.
		if (convertView == null) {
			convertView = getmInflater().inflate(
					R.layout.view_si_query_expenses_list_item, null);
			holder = new ViewHolder();
			holder.textViewTitle = (TextView) convertView.findViewById(R.id.textViewTitle);
			holder.tableRow1 = (TableRow) convertView.findViewById(R.id.tableRow1);
			holder.tableRow2 = (TableRow) convertView.findViewById(R.id.tableRow2);
			holder.tableRow3 = (TableRow) convertView.findViewById(R.id.tableRow3);
			holder.tableRow4 = (TableRow) convertView.findViewById(R.id.tableRow4);
			holder.tableRow5 = (TableRow) convertView.findViewById(R.id.tableRow5);
			holder.tableRow6 = (TableRow) convertView.findViewById(R.id.tableRow6);
			holder.tableRow7 = (TableRow) convertView.findViewById(R.id.tableRow7);
			holder.tableRow8 = (TableRow) convertView.findViewById(R.id.tableRow8);
			holder.tableRow9 = (TableRow) convertView.findViewById(R.id.tableRow9);
			holder.tableRow10 = (TableRow) convertView.findViewById(R.id.tableRow10);
			holder.tableRow11 = (TableRow) convertView.findViewById(R.id.tableRow11);
			holder.tableRow12 = (TableRow) convertView.findViewById(R.id.tableRow12);
			holder.tableRow13 = (TableRow) convertView.findViewById(R.id.tableRow13);
			holder.tableRow14 = (TableRow) convertView.findViewById(R.id.tableRow14);
			holder.tableRow15 = (TableRow) convertView.findViewById(R.id.tableRow15);
			holder.textViewContent1 = (TextView) convertView.findViewById(R.id.textViewContent1);
			holder.textViewContent2 = (TextView) convertView.findViewById(R.id.textViewContent2);
			holder.textViewContent3 = (TextView) convertView.findViewById(R.id.textViewContent3);
			holder.textViewContent4 = (TextView) convertView.findViewById(R.id.textViewContent4);
			holder.textViewContent5 = (TextView) convertView.findViewById(R.id.textViewContent5);
			holder.textViewContent6 = (TextView) convertView.findViewById(R.id.textViewContent6);
			holder.textViewContent7 = (TextView) convertView.findViewById(R.id.textViewContent7);
			holder.textViewContent8 = (TextView) convertView.findViewById(R.id.textViewContent8);
			holder.textViewContent9 = (TextView) convertView.findViewById(R.id.textViewContent9);
			holder.textViewContent10 = (TextView) convertView.findViewById(R.id.textViewContent10);
			holder.textViewContent11 = (TextView) convertView.findViewById(R.id.textViewContent11);
			holder.textViewContent12 = (TextView) convertView.findViewById(R.id.textViewContent12);
			holder.textViewContent13 = (TextView) convertView.findViewById(R.id.textViewContent13);
			holder.textViewContent14 = (TextView) convertView.findViewById(R.id.textViewContent14);
			holder.textViewContent15 = (TextView) convertView.findViewById(R.id.textViewContent15);
			// Storing the holder as the tag is what lets the else branch skip every findViewById
			// call when this view is reused for another position.
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// position is used directly as an index into getList(), so it must lie within the list's
		// bounds.
		SIAccountExpenseDTO expenseItem = getList().get(position);

		holder.textViewTitle.setText(expenseItem.getZcDate());
		// Every row's visibility is set on every call, both when shown and when hidden, so a
		// recycled view never keeps a row left visible by the item it showed before. Rows 1, 14
		// and 15 show their text as is; every call passing true is an amount.
		displayItem(expenseItem.getHosname(), holder.tableRow1, holder.textViewContent1);
		displayItem(expenseItem.getSum(), holder.tableRow2, holder.textViewContent2, true);
		displayItem(expenseItem.getAccountSum(), holder.tableRow3, holder.textViewContent3, true);
		displayItem(expenseItem.getPersionSum(), holder.tableRow4, holder.textViewContent4, true);
		// Row 5 is handed null rather than a DTO value, so whether it shows rests wholly on how
		// StrUtil.isNotEmpty treats null.
		displayItem(null, holder.tableRow5, holder.textViewContent5);// 该项暂无数据
		displayItem(expenseItem.getPubPay(), holder.tableRow6, holder.textViewContent6, true);
		displayItem(expenseItem.getMiBigPay(), holder.tableRow7, holder.textViewContent7, true);
		displayItem(expenseItem.getBigPay(), holder.tableRow8, holder.textViewContent8, true);
		displayItem(expenseItem.getAddtionPay(), holder.tableRow9, holder.textViewContent9, true);
		displayItem(expenseItem.getAssistancePay(), holder.tableRow10, holder.textViewContent10, true);
		displayItem(expenseItem.getBirthBackPay(), holder.tableRow11, holder.textViewContent11, true);
		displayItem(expenseItem.getServantPay(), holder.tableRow12, holder.textViewContent12, true);
		displayItem(expenseItem.getOtherPay(), holder.tableRow13, holder.textViewContent13, true);
		displayItem(expenseItem.getType(), holder.tableRow14, holder.textViewContent14);
		displayItem(expenseItem.getIdentity(), holder.tableRow15, holder.textViewContent15);

		return convertView;
	}
	
	/**
	 * Keeps the looked-up views of one inflated item so rebinding a recycled view needs no
	 * findViewById; tableRowN and textViewContentN pair by number, the row being what is hidden or
	 * shown and the text view what is filled.
	 */
	private class ViewHolder {
		private TextView textViewTitle;
		private TableRow tableRow1;
		private TableRow tableRow2;
		private TableRow tableRow3;
		private TableRow tableRow4;
		private TableRow tableRow5;
		private TableRow tableRow6;
		private TableRow tableRow7;
		private TableRow tableRow8;
		private TableRow tableRow9;
		private TableRow tableRow10;
		private TableRow tableRow11;
		private TableRow tableRow12;
		private TableRow tableRow13;
		private TableRow tableRow14;
		private TableRow tableRow15;
		private TextView textViewContent1;
		private TextView textViewContent2;
		private TextView textViewContent3;
		private TextView textViewContent4;
		private TextView textViewContent5;
		private TextView textViewContent6;
		private TextView textViewContent7;
		private TextView textViewContent8;
		private TextView textViewContent9;
		private TextView textViewContent10;
		private TextView textViewContent11;
		private TextView textViewContent12;
		private TextView textViewContent13;
		private TextView textViewContent14;
		private TextView textViewContent15;
	}
	
	/**
	 * 显示列表项信息
	 * @param textToDisplay 要显示的信息
	 * @param tableRowShow 当前列表项的行视图对象
	 * @param textViewDisplay 需要显示数据的文本视图
	 * @param isPrice 要显示的信息是否为价格
	 */
	private void displayItem(String textToDisplay, TableRow tableRowShow, TextView textViewDisplay, boolean isPrice) {
		// A value that StrUtil.isNotEmpty accepts makes the row visible and fills its text;
		// anything it rejects collapses the row.
		if (StrUtil.isNotEmpty(textToDisplay)) {
			// For amounts the string is parsed with new BigDecimal, which throws
			// NumberFormatException for text that is not a decimal number; e.g. "12.5" becomes
			// BigDecimal 12.5 and StrUtil.getBigDecimalStringPrice produces the text that is
			// shown.
			tableRowShow.setVisibility(View.VISIBLE);
			// 处理需要显示的值
			textViewDisplay.setText(!isPrice ? textToDisplay : StrUtil.getBigDecimalStringPrice(new BigDecimal(textToDisplay)));
		} else {
			// GONE removes the row from layout so it takes no space; its text view keeps whatever
			// it held but is not seen.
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
		// Shorthand for non-amount fields: forwards with isPrice false so the text is set exactly
		// as given.
		displayItem(textToDisplay, tableRowShow, textViewDisplay, false);
	}

}
