/*
 * Feeds a two-level expandable list where each group row shows a province name and each child row
 * shows a city name. Both lists are handed to the base adapter and also kept in this class's own
 * fields, which the view methods read directly. Child lookups assume cityList is parallel to
 * provinceList: the inner list at index i holds the cities of the province at index i. Group and
 * child rows use separate layouts and holder types, so each is recycled only as its own kind.
 */
package com.neusoft.gopayyt.function.region.adapter;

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

public class RegionExpandableListAdapter extends
        NBaseExpandableListAdapter<GB2260Data, GB2260Data> {
    private Context context;
    private LayoutInflater inflater;
    private List<GB2260Data> provinceList;
    /**
     * Index-aligned with provinceList; a group without a matching inner list would make
     * getChildView throw.
     */
    private List<List<GB2260Data>> cityList;

    /**
     * The lists are stored by reference, so changes made to them by the caller show up here once
     * the views are rebound.
     */
    public RegionExpandableListAdapter(Context context,
            List<GB2260Data> provinceList, List<List<GB2260Data>> cityList) {
        super(context, provinceList, cityList);
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.provinceList = provinceList;
        this.cityList = cityList;
    }

    @SuppressLint("InflateParams") @Override
    public View getGroupView(int groupPosition, boolean isExpanded,
            View convertView, ViewGroup parent) {

        ProvinceHolder holder;
        if (convertView == null) {
            holder = new ProvinceHolder();
            // A null parent is passed, so the row is inflated without being attached to the list.
            convertView = inflater.inflate(
                    R.layout.view_region_item_province, null);
            holder.textViewProvince = (TextView) convertView
                    .findViewById(R.id.textViewProvince);
            convertView.setTag(holder);
        } else {
            // A recycled group view already carries a ProvinceHolder, set when it was first
            // inflated.
            holder = (ProvinceHolder) convertView.getTag();
        }
        holder.textViewProvince.setText(provinceList.get(groupPosition)
                .getName());
        return convertView;
    }

    @SuppressLint("InflateParams") @Override
    public View getChildView(int groupPosition, int childPosition,
            boolean isLastChild, View convertView, ViewGroup parent) {

        CityHolder holder;
        if (convertView == null) {
            holder = new CityHolder();
            convertView = inflater.inflate(R.layout.view_region_item_city, null);
            holder.textViewCity = (TextView) convertView
                    .findViewById(R.id.textViewCity);
            convertView.setTag(holder);
        } else {
            holder = (CityHolder) convertView.getTag();
        }
        // For groupPosition 2 and childPosition 0, the name comes from cityList.get(2).get(0), the
        // first city of the third province.
        holder.textViewCity.setText(cityList.get(groupPosition)
                .get(childPosition).getName());
        return convertView;
    }

    /**
     * Caches the city TextView of a child row so recycled rows skip the lookup.
     */
    private class CityHolder {
        TextView textViewCity;
    }

    private class ProvinceHolder {
        TextView textViewProvince;
    }
}
