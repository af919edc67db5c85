/*
 * Lists division names and highlights at most one row, the one whose index was last passed to
 * setSelection. The highlighted row gets a white background and the main text colour, and every
 * other row is reset to transparent with black text. setSelection only stores the index, so the
 * caller has to refresh the list to see the change.
 */
package com.neusoft.gopayyt.function.department;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.neusoft.gopayyt.R;
import com.neusoft.gopayyt.core.adapter.BaseListAdapter;
import com.neusoft.gopayyt.function.department.data.DivisionEntity;

import java.util.List;

public class DepartmentListAdapter extends BaseListAdapter<DivisionEntity> {

    private LayoutInflater inflater;
    /**
     * -1 matches no row, so nothing is highlighted until setSelection is called.
     */
    private int selection = -1;

    public DepartmentListAdapter(Context context, List<DivisionEntity> list) {
        super(context, list);
        inflater = LayoutInflater.from(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.view_department_list_item, null);
            holder = new ViewHolder();
            holder.layoutMain = (LinearLayout) convertView.findViewById(R.id.layoutMain);
            holder.textView = (TextView) convertView.findViewById(R.id.textView);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        DivisionEntity item = this.getList().get(position);

        holder.textView.setText(item.getName());

        // Both branches set the background and the text colour, so a recycled view never keeps the
        // highlight of the row it showed before.
        if (selection == position) {
            holder.layoutMain.setBackgroundColor(Color.WHITE);
            holder.textView.setTextColor(
                    this.getContext().getResources().getColor(R.color.color_main));
        } else {
            holder.layoutMain.setBackgroundColor(Color.TRANSPARENT);
            holder.textView.setTextColor(Color.BLACK);
        }

        return convertView;
    }

    /**
     * No redraw happens here; the new highlight appears on the next getView pass.
     */
    public void setSelection(int selection) {
        this.selection = selection;
    }

    public static class ViewHolder {
        public TextView textView;
        public LinearLayout layoutMain;
    }
}
