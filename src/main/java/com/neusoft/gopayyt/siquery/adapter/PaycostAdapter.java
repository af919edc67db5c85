/*
 * Binds each SIAccountPayDTO in the inherited list to a list item made of a title and eighteen
 * label/value table rows. View lookups happen only when no recycled view is supplied, and they are
 * cached in a ViewHolder tag. getView takes the record at the given position and writes the
 * account date into the title. It then passes each field, with its row and text view, to
 * displayItem, which shows the row with the value or hides it when the value is empty. Fields
 * flagged as amounts are parsed into BigDecimal and formatted by StrUtil, so they must hold
 * numeric text whenever they are non-empty.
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
import com.neusoft.gopayyt.siquery.data.SIAccountPayDTO;

import java.math.BigDecimal;
import java.util.List;

/**
 * 社保信息查询缴费信息适配器
 */

    public class PaycostAdapter extends BaseListAdapter<SIAccountPayDTO> {

    /**
     * Hands the context and list to BaseListAdapter; getView later reads them back through the
     * inherited getList and getmInflater.
     */
    public PaycostAdapter(Context context, List<SIAccountPayDTO> list) {
        super(context, list);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        // A null convertView means the list has no recycled view to offer. The item layout is
        // inflated once and the title plus eighteen row/value pairs are looked up, then stored in
        // a ViewHolder set as the view's tag so reuse skips the findViewById calls.
        if (convertView == null) {
            convertView = getmInflater().inflate(R.layout.view_si_query_paycost_list_item, null);
            viewHolder = new ViewHolder();
            viewHolder.textViewTitle = (TextView) convertView.findViewById(R.id.textViewTitle);
            viewHolder.tableRow0 = (TableRow) convertView.findViewById(R.id.tableRow0);
            viewHolder.tableRow1 = (TableRow) convertView.findViewById(R.id.tableRow1);
            viewHolder.tableRow2 = (TableRow) convertView.findViewById(R.id.tableRow2);
            viewHolder.tableRow3 = (TableRow) convertView.findViewById(R.id.tableRow3);
            viewHolder.tableRow4 = (TableRow) convertView.findViewById(R.id.tableRow4);
            viewHolder.tableRow5 = (TableRow) convertView.findViewById(R.id.tableRow5);
            viewHolder.tableRow6 = (TableRow) convertView.findViewById(R.id.tableRow6);
            viewHolder.tableRow7 = (TableRow) convertView.findViewById(R.id.tableRow7);
            viewHolder.tableRow8 = (TableRow) convertView.findViewById(R.id.tableRow8);
            viewHolder.tableRow9 = (TableRow) convertView.findViewById(R.id.tableRow9);
            viewHolder.tableRow10 = (TableRow) convertView.findViewById(R.id.tableRow10);
            viewHolder.tableRow11 = (TableRow) convertView.findViewById(R.id.tableRow11);
            viewHolder.tableRow12 = (TableRow) convertView.findViewById(R.id.tableRow12);
            viewHolder.tableRow13 = (TableRow) convertView.findViewById(R.id.tableRow13);
            viewHolder.tableRow14 = (TableRow) convertView.findViewById(R.id.tableRow14);
            viewHolder.tableRow15 = (TableRow) convertView.findViewById(R.id.tableRow15);
            viewHolder.tableRow16 = (TableRow) convertView.findViewById(R.id.tableRow16);
            viewHolder.tableRow17 = (TableRow) convertView.findViewById(R.id.tableRow17);
            viewHolder.textViewContent0 = (TextView) convertView.findViewById(R.id.textViewContent0);
            viewHolder.textViewContent1 = (TextView) convertView.findViewById(R.id.textViewContent1);
            viewHolder.textViewContent2 = (TextView) convertView.findViewById(R.id.textViewContent2);
            viewHolder.textViewContent3 = (TextView) convertView.findViewById(R.id.textViewContent3);
            viewHolder.textViewContent4 = (TextView) convertView.findViewById(R.id.textViewContent4);
            viewHolder.textViewContent5 = (TextView) convertView.findViewById(R.id.textViewContent5);
            viewHolder.textViewContent6 = (TextView) convertView.findViewById(R.id.textViewContent6);
            viewHolder.textViewContent7 = (TextView) convertView.findViewById(R.id.textViewContent7);
            viewHolder.textViewContent8 = (TextView) convertView.findViewById(R.id.textViewContent8);
            viewHolder.textViewContent9 = (TextView) convertView.findViewById(R.id.textViewContent9);
            viewHolder.textViewContent10 = (TextView) convertView.findViewById(R.id.textViewContent10);
            viewHolder.textViewContent11 = (TextView) convertView.findViewById(R.id.textViewContent11);
            viewHolder.textViewContent12 = (TextView) convertView.findViewById(R.id.textViewContent12);
            viewHolder.textViewContent13 = (TextView) convertView.findViewById(R.id.textViewContent13);
            viewHolder.textViewContent14 = (TextView) convertView.findViewById(R.id.textViewContent14);
            viewHolder.textViewContent15 = (TextView) convertView.findViewById(R.id.textViewContent15);
            viewHolder.textViewContent16 = (TextView) convertView.findViewById(R.id.textViewContent16);
            viewHolder.textViewContent17 = (TextView) convertView.findViewById(R.id.textViewContent17);
            convertView.setTag(viewHolder);
        } else {
            // A recycled view brings back the holder attached when it was inflated. The cast
            // throws ClassCastException if the tag was set by some other code.
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // The position indexes straight into the inherited list, so the list must not shrink
        // between the count the ListView read and this call.
        SIAccountPayDTO siAccountPayDTO = getList().get(position);

        // The fixed label is appended to the account date, so the title always ends with that
        // label whatever the date text is.
        viewHolder.textViewTitle.setText(siAccountPayDTO.getAccountDate() + "费款所属期");
        // Rows 0, 1, 2 and 15 are shown as plain text, and all other rows go through amount
        // formatting. A recycled view keeps the row visibility left by its previous record, so
        // every row is set visible or gone on each call.
        displayItem(siAccountPayDTO.getPayDate(), viewHolder.tableRow0, viewHolder.textViewContent0);
        displayItem(siAccountPayDTO.getUnitName(), viewHolder.tableRow1, viewHolder.textViewContent1);
        displayItem(siAccountPayDTO.getType(), viewHolder.tableRow2, viewHolder.textViewContent2);
        displayItem(siAccountPayDTO.getBaseNum(), viewHolder.tableRow3, viewHolder.textViewContent3, true);
        displayItem(siAccountPayDTO.getIncomeTotalAmount(), viewHolder.tableRow4, viewHolder.textViewContent4, true);
        displayItem(siAccountPayDTO.getActualSum(), viewHolder.tableRow5, viewHolder.textViewContent5, true);
        displayItem(siAccountPayDTO.getPersionSum(), viewHolder.tableRow6, viewHolder.textViewContent6, true);
        displayItem(siAccountPayDTO.getPersionActualSum(), viewHolder.tableRow7, viewHolder.textViewContent7, true);
        displayItem(siAccountPayDTO.getUnitSum(), viewHolder.tableRow8, viewHolder.textViewContent8, true);
        displayItem(siAccountPayDTO.getUnitActualSum(), viewHolder.tableRow9, viewHolder.textViewContent9, true);
        displayItem(siAccountPayDTO.getIncomePerBigAmount(), viewHolder.tableRow10, viewHolder.textViewContent10, true);
        displayItem(siAccountPayDTO.getIncomeOrgBigAmount(), viewHolder.tableRow11, viewHolder.textViewContent11, true);
        displayItem(siAccountPayDTO.getIncomeBaseAmount(), viewHolder.tableRow12, viewHolder.textViewContent12, true);
        displayItem(siAccountPayDTO.getIncomeAddtionAmount(), viewHolder.tableRow13, viewHolder.textViewContent13, true);
        displayItem(siAccountPayDTO.getIncomeGovAmount(), viewHolder.tableRow14, viewHolder.textViewContent14, true);
        displayItem(siAccountPayDTO.getIdentityType(), viewHolder.tableRow15, viewHolder.textViewContent15);
        displayItem(siAccountPayDTO.getPublicRemit(), viewHolder.tableRow16, viewHolder.textViewContent16, true);
        displayItem(siAccountPayDTO.getRemitCardinal(), viewHolder.tableRow17, viewHolder.textViewContent17, true);

        return convertView;
    }

    /**
     * Shows or hides one row depending on whether StrUtil.isNotEmpty accepts the value. For
     * example, "" hides the row. With isPrice, "1200" shows the text from
     * getBigDecimalStringPrice(new BigDecimal("1200")). With isPrice, non-numeric text such as
     * "abc" makes the BigDecimal constructor throw NumberFormatException, which escapes getView.
     */
    private void displayItem(String item, TableRow tableRow, TextView textView, boolean isPrice) {
        if (StrUtil.isNotEmpty(item)) {
            // Visibility is set explicitly because this row may have been hidden while bound to an
            // earlier record.
            tableRow.setVisibility(View.VISIBLE);
            if (isPrice) {
                // Only the display copy is replaced; the DTO field keeps its raw string.
                item = StrUtil.getBigDecimalStringPrice(new BigDecimal(item));
            }
            textView.setText(item);
        } else {
            // GONE removes the row from layout so no blank gap remains. The text view keeps its
            // old text, but it cannot be seen.
            tableRow.setVisibility(View.GONE);
        }
    }

    /**
     * Plain-text variant: the value is shown unchanged with no BigDecimal parsing.
     */
    private void displayItem(String item, TableRow tableRow, TextView textView) {
        displayItem(item, tableRow, textView, false);
    }

    /**
     * Caches the views of one inflated item. tableRowN pairs with textViewContentN, and both are
     * resolved from ids of the same number in the layout.
     */
    private class ViewHolder {
        private TextView textViewTitle;
        private TableRow tableRow0;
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
        private TableRow tableRow16;
        private TableRow tableRow17;
        private TextView textViewContent0;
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
        private TextView textViewContent16;
        private TextView textViewContent17;
    }
}
