/*
 * A list adapter that shows each insured identity's name and person number in one row, reusing row
 * views through a holder kept in each view's tag.
 */
package com.neusoft.si.j2clib.webview.persons;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.neusoft.si.j2clib.R;

import java.util.List;

/**
 * 参保人身份选择列表
 */
public class PersonAdapter extends BaseAdapter {
    private List<PersonSf> list;
    private Context context;

    public PersonAdapter(List<PersonSf> list, Context context) {
        this.list = list;
        this.context = context;
    }

    @Override
    public int getCount() {
        // A null list counts as empty; getItem and getView index the list directly and are only
        // called for positions below this count.
        return list == null ? 0 : list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position is used as the id, so an item's id changes when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A new row is inflated and its two text views are looked up once; a recycled row reuses
        // the holder from its tag and skips findViewById.
        if (convertView == null) {
            // Passing the parent with false gives the row its layout params from the parent, while
            // the list itself attaches the row.
            convertView = LayoutInflater.from(context).inflate(R.layout.j2clib_item_person_identity, parent, false);
            holder = new ViewHolder();
            holder.textViewName = (TextView) convertView.findViewById(R.id.textViewName);
            holder.textViewPersonNumber = (TextView) convertView.findViewById(R.id.textViewPersonNumber);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        PersonSf person = list.get(position);
        holder.textViewName.setText(person.getName());
        holder.textViewPersonNumber.setText(person.getPersonNumber());
        return convertView;
    }

    static class ViewHolder {
        TextView textViewName;
        TextView textViewPersonNumber;
    }
}
