/*
 * Shows appointment time slots as rows with begin and end times and a radio button, and tracks
 * which one slot is selected. A slot whose registration limit is zero or less is shown as full,
 * with its radio disabled, and can't become the selection. The selection is stored as a list
 * position, and getView checks only the row at that position.
 */
package com.neusoft.gopayyt.function.doctor;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.TextView;

import com.neusoft.gopayyt.R;
import com.neusoft.gopayyt.core.adapter.BaseListAdapter;
import com.neusoft.gopayyt.function.doctor.data.HisTimeIntervalEntity;

import java.util.List;

public class ScheduleTimeListAdapter extends BaseListAdapter<HisTimeIntervalEntity> {
    /**
     * -1 means nothing is selected, since no list position matches it.
     */
    private int selectedIndex = -1;
    public ScheduleTimeListAdapter(Context context, List<HisTimeIntervalEntity> list) {
        super(context, list);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder viewHolder;
        if (convertView == null) {
            convertView = getmInflater().inflate(R.layout.view_schedule_time_item, null);
            viewHolder = new ViewHolder();
            viewHolder.textViewBeginTime = (TextView) convertView.findViewById(R.id.textViewBeginTime);
            viewHolder.textViewEndTime = (TextView) convertView.findViewById(R.id.textViewEndTime);
            viewHolder.textViewTimeSign = (TextView) convertView.findViewById(R.id.textViewTimeSign);
            viewHolder.textViewFull = (TextView) convertView.findViewById(R.id.textViewFull);
            viewHolder.radioButton = (RadioButton) convertView.findViewById(R.id.radioButton);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        HisTimeIntervalEntity entity = (HisTimeIntervalEntity) getList().get(position);
        viewHolder.textViewBeginTime.setText(entity.getBeginTime());
        viewHolder.textViewEndTime.setText(entity.getEndTime());
        // Example: a regLmt of 0 shows the full label and disables the radio, while a regLmt of 3
        // hides the label and enables it. Each branch sets both views because rows are recycled.
        if (entity.getRegLmt() <= 0) {
            viewHolder.textViewFull.setVisibility(View.VISIBLE);
            viewHolder.radioButton.setEnabled(false);
        } else {
            viewHolder.textViewFull.setVisibility(View.GONE);
            viewHolder.radioButton.setEnabled(true);
        }
        // The limit is checked again, so a slot that became full after it was selected is drawn
        // unchecked.
        if (selectedIndex == position && entity.getRegLmt() > 0){
            viewHolder.radioButton.setChecked(true);
        }else{
            viewHolder.radioButton.setChecked(false);
        }
        return convertView;
    }

    private class ViewHolder {
        private TextView textViewBeginTime;
        private TextView textViewEndTime;
        private TextView textViewTimeSign;
        private TextView textViewFull;
        private RadioButton radioButton;
    }

    /**
     * The index must be a valid list position, because the entry is fetched before any check. A
     * full slot leaves the previous selection in place, and a null entry is accepted. Rows show
     * the change only after the list is redrawn, since nothing here triggers a redraw.
     */
    public void setSelectedIndex(int selectedIndex) {
        HisTimeIntervalEntity entity = (HisTimeIntervalEntity) getList().get(selectedIndex);
        if (entity != null && entity.getRegLmt() <= 0){
            return;
        }
        this.selectedIndex = selectedIndex;
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }
}
