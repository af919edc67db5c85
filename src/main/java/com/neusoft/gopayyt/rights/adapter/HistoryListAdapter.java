/*
 * Binds ComInterests records to history rows showing type text, code, and a creation date with its
 * expiry date on a second line. Clicks and long presses call back into the hosting
 * RightsHistoryActivity, so the context passed in must be that activity or the cast fails.
 */
package com.neusoft.gopayyt.rights.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.neusoft.gopayyt.R;
import com.neusoft.gopayyt.base.utils.DateUtil;
import com.neusoft.gopayyt.core.adapter.BaseListAdapter;
import com.neusoft.gopayyt.rights.RightsHistoryActivity;
import com.neusoft.gopayyt.rights.data.ComInterests;

import java.util.List;

/*
 * 历史列表适配器
 */
public class HistoryListAdapter extends BaseListAdapter<ComInterests> {

    private Context context;

    public HistoryListAdapter(Context context, List<ComInterests> list) {
        super(context, list);
        this.context = context;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            convertView = getmInflater().inflate(R.layout.view_rights_history_item, null);
            holder = new ViewHolder();
            holder.textViewType = (TextView) convertView.findViewById(R.id.textViewType);
            holder.textViewCode = (TextView) convertView.findViewById(R.id.textViewCode);
            holder.textViewTime = (TextView) convertView.findViewById(R.id.textViewTime);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final ComInterests item = getList().get(position);
        // 项目类型
        holder.textViewType.setText(item.getTypeStr(context));
        // 待遇项目代码
        holder.textViewCode.setText(item.getCode());
        // 时间格式：生成时间（失效时间）
        String create = DateUtil.getStringByFormat(item.getCreateDate(), "yyyy年MM月dd日");
        String over = DateUtil.getStringByFormat(item.getOverDate(), "yyyy年MM月dd日");
        holder.textViewTime.setText(create + "\n（" + over + "失效）");
        // 点击查看
        convertView.setOnClickListener(new View.OnClickListener() {
            // Opening an item is delegated to the activity's jumpToItem.
            @Override
            public void onClick(View v) {
                ((RightsHistoryActivity) context).jumpToItem(item);
            }
        });
        // 长按功能（低版本）
        convertView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Long-press sharing applies only below SDK 21.
                if (Build.VERSION.SDK_INT < 21) {
                    ((RightsHistoryActivity) context).shareLow(item);
                }
                // Returning true consumes every long press, so the click handler does not also
                // fire, even on SDK 21+ where the long press does nothing else.
                return true;
            }
        });
        return convertView;
    }

    @Override
    public long getItemId(int position) {
        // Uses the position as the row id.
        return position;
    }

    private class ViewHolder {
        private TextView textViewType;
        private TextView textViewCode;
        private TextView textViewTime;
    }

}
