/*
 * Builds the rows of a list of queue entries, one SeenNoDto per row, reusing row views through a
 * ViewHolder kept in each view's tag. getView fills the department, hospital, doctor, date and
 * queue-number text, then picks which of the ahead-count, message and hospital-reply areas are
 * visible from the entry's state and waitNO. getNoonStr turns the noon code into a label for the
 * date line. Row views are recycled, so each branch sets the visibility of every area it depends
 * on rather than trusting the layout defaults.
 */
package com.neusoft.gopayyt.waiting.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.neusoft.gopayyt.R;
import com.neusoft.gopayyt.base.utils.StrUtil;
import com.neusoft.gopayyt.core.adapter.BaseListAdapter;
import com.neusoft.gopayyt.waiting.data.SeenNoDto;

import java.util.List;

public class WaitListAdapter extends BaseListAdapter<SeenNoDto> {

    /**
     * Kept only to look up the string resources for the status messages in getView.
     */
    private Context context;

    public WaitListAdapter(Context context, List<SeenNoDto> list) {
        super(context, list);
        this.context = context;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Lookups happen once per inflated view; recycled views get their cached holder back from
        // the tag.
        ViewHolder holder = null;
        if (convertView == null) {
            convertView = getmInflater().inflate(R.layout.view_waitlist_item, null);
            holder = new ViewHolder();
            holder.textViewDept = (TextView) convertView.findViewById(R.id.textViewDept);
            holder.textViewHos = (TextView) convertView.findViewById(R.id.textViewHos);
            holder.textViewDoc = (TextView) convertView.findViewById(R.id.textViewDoc);
            holder.textViewDate = (TextView) convertView.findViewById(R.id.textViewDate);
            holder.layoutAhead = (LinearLayout) convertView.findViewById(R.id.layoutAhead);
            holder.layoutAheadContent = (RelativeLayout) convertView.findViewById(R.id.layoutAheadContent);
            holder.textViewAhead = (TextView) convertView.findViewById(R.id.textViewAhead);
            holder.textViewAheadErr = (TextView) convertView.findViewById(R.id.textViewAheadErr);
            holder.layoutError = (RelativeLayout) convertView.findViewById(R.id.layoutError);
            holder.textViewError = (TextView) convertView.findViewById(R.id.textViewError);
            holder.textViewNum = (TextView) convertView.findViewById(R.id.textViewNum);
            holder.layoutHosReturn = (LinearLayout) convertView.findViewById(R.id.layoutHosReturn);
            holder.textViewHosReturn = (TextView) convertView.findViewById(R.id.textViewHosReturn);
            holder.textViewBottom = (TextView) convertView.findViewById(R.id.textViewBottom);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        SeenNoDto item = (SeenNoDto) this.getList().get(position);
        holder.textViewDept.setText(item.getDeptName());
        holder.textViewHos.setText(item.getHospitalName());
        holder.textViewDoc.setText(item.getDoctorName());
        // The date and the noon label are joined by two spaces, so "2" as noon shows the date
        // followed by the evening label.
        holder.textViewDate.setText(item.getSeenDate() + "  " + getNoonStr(item.getNoon()));
        holder.textViewNum.setText(item.getYourSeenNo());
        // State 0 shows only the message area with the disabled text and hides the hospital reply,
        // since that area is set visible further down only for the other states.
        if (item.getState() == 0) {
            holder.layoutAhead.setVisibility(View.GONE);
            holder.layoutError.setVisibility(View.VISIBLE);
            holder.textViewError.setText(context.getString(R.string.activity_waiting_disable));
            holder.layoutHosReturn.setVisibility(View.GONE);
        } else {
            if (item.getState() == 1) {
                // waitNO is text, so a missing value is caught here before it is parsed; an empty
                // value shows the unknown label in the ahead area instead of a count.
                if (StrUtil.isNotEmpty(item.getWaitNO())) {
                    int waitNum = Integer.parseInt(item.getWaitNO());
                    // A positive count shows the number ahead. For example, "3" shows 3. Zero
                    // shows the now-being-seen message, and a negative value shows the finished
                    // message.
                    if (waitNum > 0) {
                        holder.layoutAhead.setVisibility(View.VISIBLE);
                        holder.layoutAheadContent.setVisibility(View.VISIBLE);
                        holder.textViewAhead.setText(item.getWaitNO());
                        holder.textViewAheadErr.setVisibility(View.GONE);
                        // A recycled row may still show the message area from an earlier entry, so
                        // it is hidden here explicitly.
                        holder.layoutError.setVisibility(View.GONE);
                    } else if (waitNum == 0) {
                        holder.layoutAhead.setVisibility(View.GONE);
                        holder.layoutError.setVisibility(View.VISIBLE);
                        holder.textViewError.setText(context.getString(R.string.activity_waiting_now));
                    } else {
                        holder.layoutAhead.setVisibility(View.GONE);
                        holder.layoutError.setVisibility(View.VISIBLE);
                        holder.textViewError.setText(context.getString(R.string.activity_waiting_complete));
                    }
                } else {
                    holder.layoutAhead.setVisibility(View.VISIBLE);
                    holder.layoutAheadContent.setVisibility(View.GONE);
                    holder.textViewAheadErr.setVisibility(View.VISIBLE);
                    holder.textViewAheadErr.setText("未知");
                    holder.layoutError.setVisibility(View.GONE);
                }
            } else {
                // Any state other than 0 or 1 is shown as not started.
                holder.layoutAhead.setVisibility(View.VISIBLE);
                holder.layoutAheadContent.setVisibility(View.GONE);
                holder.textViewAheadErr.setVisibility(View.VISIBLE);
                holder.textViewAheadErr.setText("未开始");
                holder.layoutError.setVisibility(View.GONE);
            }

            // Reached for every state except 0, so the hospital reply area is shown whenever the
            // entry is not disabled, with its text only when a reply exists.
            holder.layoutHosReturn.setVisibility(View.VISIBLE);
            if (StrUtil.isNotEmpty(item.getHosResponse())) {
                holder.textViewHosReturn.setVisibility(View.VISIBLE);
                holder.textViewHosReturn.setText(item.getHosResponse());
            } else {
                holder.textViewHosReturn.setVisibility(View.GONE);
            }
        }

        // The bottom text appears only on the last row of a list with two or more entries. With 3
        // entries it shows at position 2; with a single entry it never shows.
        if (position != 0 && position == this.getList().size() - 1) {
            holder.textViewBottom.setVisibility(View.VISIBLE);
        } else {
            holder.textViewBottom.setVisibility(View.GONE);
        }
        return convertView;
    }

    @Override
    public long getItemId(int position) {
        // The row position doubles as the id, so ids are not stable if the list is reordered.
        return position;
    }


    /**
     * 获取上下午文本字符串
     */
    private String getNoonStr(String noon) {
        // Null or empty becomes "" so the switch on a String does not throw on null, and the
        // method returns "".
        if (StrUtil.isEmpty(noon)) {
            noon = "";
        }
        switch (noon) {
            case "0":
                noon = "上午";
                break;
            case "1":
                noon = "下午";
                break;
            case "2":
                noon = "晚上";
                break;

            // Unknown codes are returned unchanged; for example, "5" yields "5".
            default:
                break;
        }
        return noon;
    }

    /**
     * Caches the child views of one inflated row so that getView does not repeat findViewById on
     * reused views.
     */
    private class ViewHolder {
        private TextView textViewDept;
        private TextView textViewHos;
        private TextView textViewDoc;
        private TextView textViewDate;
        private LinearLayout layoutAhead;
        private RelativeLayout layoutAheadContent;
        private TextView textViewAhead;
        private TextView textViewAheadErr;
        private RelativeLayout layoutError;
        private TextView textViewError;
        private TextView textViewNum;
        private LinearLayout layoutHosReturn;
        private TextView textViewHosReturn;
        private TextView textViewBottom;
    }
}
