/*
 * Shows a grid of dates, each cell with a Chinese weekday label and an MM-dd date, and highlights
 * at most one cell. The highlighted index is stored by setSelectItem and applied during the next
 * getView pass. That cell gets the main rectangle shape with white text, and every other cell gets
 * the plain rectangle with gray text.
 */
package com.neusoft.gopayyt.function.doctor;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.neusoft.gopayyt.R;
import com.neusoft.gopayyt.core.adapter.BaseListAdapter;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class DoctorScheduleGridAdapter extends BaseListAdapter<Date> {

    /**
     * -1 matches no cell, so no date is highlighted until setSelectItem is called.
     */
    private int selectPos = -1;
    private SimpleDateFormat dateFormat;

    public DoctorScheduleGridAdapter(Context context, List<Date> list) {
        super(context, list);
        dateFormat = new SimpleDateFormat("MM-dd");
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = getmInflater().inflate(R.layout.view_doctor_schedule_grid_item, null);
            holder = new ViewHolder();
            holder.textViewWeek = (TextView) convertView.findViewById(R.id.textViewWeek);
            holder.textViewDate = (TextView) convertView.findViewById(R.id.textViewDate);
            holder.gridLayout = (View) convertView.findViewById(R.id.gridLayout);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        Date date = this.getList().get(position);
        Calendar calendar = Calendar.getInstance();
        // The calendar is cleared and then set from the date, so DAY_OF_WEEK reflects that date in
        // the default time zone.
        calendar.clear();
        calendar.setTime(date);

        // 设置星期
        switch (calendar.get(Calendar.DAY_OF_WEEK)) {
            case Calendar.MONDAY:
                holder.textViewWeek.setText("周一");
                break;
            case Calendar.TUESDAY:
                holder.textViewWeek.setText("周二");
                break;
            case Calendar.WEDNESDAY:
                holder.textViewWeek.setText("周三");
                break;
            case Calendar.THURSDAY:
                holder.textViewWeek.setText("周四");
                break;
            case Calendar.FRIDAY:
                holder.textViewWeek.setText("周五");
                break;
            case Calendar.SATURDAY:
                holder.textViewWeek.setText("周六");
                break;
            case Calendar.SUNDAY:
                holder.textViewWeek.setText("周日");
                break;
            default:
                break;
        }
        holder.textViewDate.setText(dateFormat.format(date));

        // Both branches set the background and both text colours, so a recycled cell drops any
        // highlight left over from the cell it showed before.
        if (selectPos == position) {
            holder.gridLayout.setBackgroundDrawable(
                    getContext().getResources().getDrawable(R.drawable.shape_rectangle_main));
            holder.textViewDate.setTextColor(getContext().getResources().getColor(R.color.white));
            holder.textViewWeek.setTextColor(getContext().getResources().getColor(R.color.white));
        } else {
            holder.gridLayout.setBackgroundDrawable(
                    getContext().getResources().getDrawable(R.drawable.shape_rectangle));
            holder.textViewDate.setTextColor(getContext().getResources().getColor(R.color.gray));
            holder.textViewWeek.setTextColor(getContext().getResources().getColor(R.color.gray));
        }

        return convertView;
    }

    /**
     * This only stores the index; the caller must refresh the adapter for the highlight to move.
     */
    public void setSelectItem(int pos) {
        this.selectPos = pos;
    }

    private class ViewHolder {
        private TextView textViewWeek;
        private TextView textViewDate;
        private View gridLayout;
    }
}
