/*
 * Binds a doctor's schedule entries to rows inside DoctorDetailActivity, each showing the date as
 * MM-dd, a Chinese weekday label, the session, the registration level, the fee and a register
 * button. The entry's status picks the button's label, whether it is enabled and its style. A
 * button tap hands the row's schedule entry back to the activity through getTimeList, so the
 * adapter depends on that concrete activity type rather than a plain Context.
 */
package com.neusoft.gopayyt.function.doctor;

import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.neusoft.gopayyt.R;
import com.neusoft.gopayyt.base.utils.StrUtil;
import com.neusoft.gopayyt.core.adapter.BaseListAdapter;
import com.neusoft.gopayyt.doctor.DoctorDetailActivity;
import com.neusoft.gopayyt.function.doctor.data.HisScheduleEntity;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class DoctorScheduleAdapter extends BaseListAdapter<HisScheduleEntity> {

    private SimpleDateFormat dateFormat;
    private DoctorDetailActivity mContext;

    public DoctorScheduleAdapter(DoctorDetailActivity mContext, List<HisScheduleEntity> list) {
        super(mContext, list);
        // The formatter uses the default locale and is shared by all rows of this adapter; rows
        // are bound one at a time.
        dateFormat = new SimpleDateFormat("MM-dd");
        this.mContext = mContext;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        ViewHolder holder;
        if (convertView == null) {
            convertView = getmInflater().inflate(R.layout.view_doctor_schedule_list_item, null);
            holder = new ViewHolder();
            holder.textViewDate = (TextView) convertView.findViewById(R.id.textViewDate);
            holder.textViewWeek = (TextView) convertView.findViewById(R.id.textViewWeek);
            holder.textViewNoon = (TextView) convertView.findViewById(R.id.textViewNoon);
            holder.textViewType = (TextView) convertView.findViewById(R.id.textViewType);
            holder.textViewPrice = (TextView) convertView.findViewById(R.id.textViewPrice);
            holder.buttonReg = (Button) convertView.findViewById(R.id.buttonReg);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        HisScheduleEntity schedule = this.getList().get(position);
        if (schedule != null) {
            Date seeDate = schedule.getSeeDate();

            Calendar calendar = Calendar.getInstance();
            // clear() wipes every field before setTime, so the weekday comes only from seeDate.
            calendar.clear();
            calendar.setTime(seeDate);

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

            holder.textViewDate.setText(dateFormat.format(seeDate));
            holder.textViewNoon.setText(schedule.getNoon());
            holder.textViewType.setText(schedule.getReglevlName());
            // The fee is shown through StrUtil's price formatting rather than the raw BigDecimal.
            holder.textViewPrice.setText(StrUtil.getBigDecimalStringPrice(schedule.getRegFee()));
            // Status 0 means the clinic is stopped, 1 means bookable and 2 means fully booked;
            // only 1 enables the button.
            switch (schedule.getStatus()) {
                case 0:
                    holder.buttonReg.setText("停诊");
                    // A disabled button does not deliver clicks, so the listener set below only
                    // fires for bookable rows.
                    holder.buttonReg.setEnabled(false);
                    holder.buttonReg.setTextColor(Color.BLACK);
                    holder.buttonReg.setBackgroundColor(getContext().getResources().getColor(R.color.color_gray));
                    break;
                case 1:
                    holder.buttonReg.setText("预约");
                    holder.buttonReg.setEnabled(true);
                    holder.buttonReg.setTextColor(Color.WHITE);
                    // Bookable rows use the blue selector drawable, while the other states use a
                    // flat gray colour.
                    holder.buttonReg.setBackgroundDrawable(
                            getContext().getResources().getDrawable(R.drawable.selector_btn_main_blue));
                    break;
                case 2:
                    holder.buttonReg.setText("约满");
                    holder.buttonReg.setEnabled(false);
                    holder.buttonReg.setTextColor(Color.BLACK);
                    holder.buttonReg.setBackgroundColor(getContext().getResources().getColor(R.color.color_gray));
                    break;
            }

            holder.buttonReg.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The entry is looked up by position from the current list at click time, not
                    // taken from the value bound above.
                    mContext.getTimeList(DoctorScheduleAdapter.this.getList().get(position));
                }
            });
        }

        return convertView;

    }


    private class ViewHolder {
        private TextView textViewDate;
        private TextView textViewWeek;
        private TextView textViewNoon;
        private TextView textViewType;
        private TextView textViewPrice;
        private Button buttonReg;
    }
}
