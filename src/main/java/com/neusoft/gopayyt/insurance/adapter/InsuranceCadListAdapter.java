/*
 * Adapter that shows each social security card as a single text row: a person-type label followed
 * by the card number.
 */
package com.neusoft.gopayyt.insurance.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.neusoft.gopayyt.R;
import com.neusoft.gopayyt.core.adapter.BaseListAdapter;
import com.neusoft.gopayyt.insurance.data.SiCardInfo;

import java.util.List;

/**
 * 社保卡列表适配器
 */
public class InsuranceCadListAdapter extends BaseListAdapter<SiCardInfo> {

    public InsuranceCadListAdapter(Context context, List<SiCardInfo> list) {
        super(context, list);

    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A row is inflated only when there is no view to recycle; its holder is stored in the
        // tag, so later binds skip the findViewById lookup.
        if (convertView == null) {
            convertView = this.getmInflater().inflate(R.layout.view_relation_item, null);
            holder = new ViewHolder();
            holder.textViewName = (TextView) convertView.findViewById(R.id.textViewName);

            convertView.setTag(holder);
        }
        else {
            holder = (ViewHolder) convertView.getTag();
        }
        SiCardInfo info = getList().get(position);
        // Example: person type "2" with card number N shows 机关事业单位职工 followed directly by N, with
        // no separator.
        holder.textViewName.setText(parsePersonType(info.getPerson_type()) + info.getSicardNo());
        return convertView;
    }

    private class ViewHolder {
        private TextView textViewName;
    }

    /**
     * Only "1", "2" and "3" have their own labels; any other value, null included, gives 其他, and
     * calling equals on the literal keeps a null value from throwing.
     */
    private String parsePersonType(String person_type) {
        String personType = "其他";
        if ("1".equals(person_type)) {
            personType = "企业职工";
        }
        else if ("2".equals(person_type)) {
            personType = "机关事业单位职工";
        }
        else if ("3".equals(person_type)) {
            personType = "居民人员";
        }
        return personType;
    }
}
