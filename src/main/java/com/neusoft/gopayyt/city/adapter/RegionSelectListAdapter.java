/*
 * Expandable list adapter that draws provinces as group rows and cities as child rows from the two
 * lists passed in, reading them directly instead of copying. Both row types use the view-holder
 * pattern: a row is inflated once, its TextView is stored in the view's tag, and recycled rows
 * reuse that holder. Group rows also change text colour according to whether they are expanded.
 */
package com.neusoft.gopayyt.city.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.neusoft.gopayyt.R;
import com.neusoft.gopayyt.base.region.data.GB2260Data;
import com.neusoft.gopayyt.core.adapter.NBaseExpandableListAdapter;

import java.util.List;

/**
 * 区域选取页面列表适配器
 */
public class RegionSelectListAdapter extends NBaseExpandableListAdapter<GB2260Data, GB2260Data> {

    private Context context;
    private LayoutInflater inflater;
    private List<GB2260Data> provinceList;
    /**
     * Must be parallel to provinceList: entry i holds the children of group i.
     */
    private List<List<GB2260Data>> cityList;

    public RegionSelectListAdapter(Context context, List<GB2260Data> provinceList,List<List<GB2260Data>> cityList) {
        super(context,provinceList,cityList);
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.provinceList = provinceList;
        this.cityList = cityList;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getChildView(int groupPosition, int childPosition,
                             boolean isLastChild, View convertView, ViewGroup parent) {
        CityHolder holder;
        if (convertView == null) {
            holder = new CityHolder();
            // Inflating with a null parent means the layout params of the item's root are not
            // applied; the lint warning for this is suppressed above.
            convertView = inflater.inflate(R.layout.view_region_item_city, null);
            holder.textViewCity = (TextView) convertView.findViewById(R.id.textViewCity);
            convertView.setTag(holder);
        } else {
            // A recycled row carries the holder that was stored in its tag when it was first
            // inflated.
            holder = (CityHolder) convertView.getTag();
        }

        holder.textViewCity.setText(cityList.get(groupPosition).get(childPosition).getName());

        return convertView;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getGroupView(int groupPosition, boolean isExpanded,
                             View convertView, ViewGroup parent) {
        ProvinceHolder holder;
        if (convertView == null) {
            holder = new ProvinceHolder();
            convertView = inflater.inflate(R.layout.view_region_select_item_province, null);
            holder.textViewProvince = (TextView) convertView.findViewById(R.id.textViewProvince);
            convertView.setTag(holder);
        } else {
            holder = (ProvinceHolder) convertView.getTag();
        }

        holder.textViewProvince.setText(provinceList.get(groupPosition).getName());

        // The colour is set in both branches because a recycled row may still have the colour of
        // the other state.
        if (isExpanded) {
            holder.textViewProvince.setTextColor(context.getResources().getColor(R.color.bg_region_font_dark));
        } else {
            holder.textViewProvince.setTextColor(context.getResources().getColor(R.color.bg_region_font_black));
        }

        return convertView;
    }

    /**
     * 市区姓名列表的VIEW HOLD
     */
    private class CityHolder {

        TextView textViewCity;
    }

    /**
     * 省份列表VIEW HOLD
     */
    private class ProvinceHolder {

        TextView textViewProvince;
    }
}
