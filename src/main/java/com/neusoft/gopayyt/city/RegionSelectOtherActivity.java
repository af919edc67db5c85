/*
 * Lets the user pick a city from a two-level province/city list read from the local GB2260
 * database. initData loads all provinces and then, for each one, its cities, so cityList stays
 * index-aligned with provinceList and a group position also indexes cityList. Both lists go to
 * RegionSelectListAdapter. Picking a city stores its id, parent id and name in shared preferences
 * under the "edrugstore_region_" keys and finishes with RESULT_OK; the Intent itself carries
 * nothing.
 */
package com.neusoft.gopayyt.city;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ExpandableListView;

import com.neusoft.gopayyt.R;
import com.neusoft.gopayyt.base.region.GB2260DBHelper;
import com.neusoft.gopayyt.base.region.data.GB2260Data;
import com.neusoft.gopayyt.city.adapter.RegionSelectListAdapter;
import com.neusoft.gopayyt.core.db.DatabaseActivity;
import com.neusoft.gopayyt.core.helper.AppGlobalHelper;
import com.neusoft.gopayyt.function.actionbar.SiActionBar;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择区域Activity
 */
public class RegionSelectOtherActivity extends DatabaseActivity<GB2260DBHelper> {

    private ExpandableListView expandableListViewRegion;// 区域列表
    private List<GB2260Data> provinceList;
    /**
     * cityList.get(i) holds the cities of provinceList.get(i); onChildClick relies on this
     * alignment.
     */
    private List<List<GB2260Data>> cityList;

    private RegionSelectListAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 设置布局为区域选择页面
        setContentView(R.layout.activity_region_select_other);

        initView();
        initData();
        initEvent();
    }

    @Override
    protected void initView() {
        expandableListViewRegion = (ExpandableListView) this.findViewById(R.id.expandableListViewRegion);
    }

    @Override
    protected void initData() {
        // 设置带返回按钮的标题栏,标题'选择区域'
        SiActionBar.getTitleAndBackActionBar(this
                .getSupportActionBar(), new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                finish();
            }
        }, this.getResources().getString(R.string.region_select));

        // 获取数据库连接
        GB2260DBHelper helper = getHelper();

        // 获取所有省份信息
        provinceList = helper.getProvinces();

        // 获取所有市区信息
        cityList = new ArrayList<List<GB2260Data>>();
        // There is one database query per province, all run on the calling thread during onCreate.
        for (GB2260Data province : provinceList) {
            cityList.add(helper.getCities(province.getId()));
        }

        // 创建适配器
        adapter = new RegionSelectListAdapter(this, provinceList, cityList);
    }

    @Override
    protected void initEvent() {
        // 设置列表适配器
        expandableListViewRegion.setAdapter(adapter);

        // 添加点击事件
        expandableListViewRegion.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v,
                                        int groupPosition, int childPosition, long id) {
                // groupPosition and childPosition come from the adapter, which was built from
                // these same lists, so they index cityList without translation.
                GB2260Data data = cityList.get(groupPosition).get(childPosition);
                backWithCity(data);

                // Returning false leaves the click unconsumed, but backWithCity has already
                // finished the activity.
                return false;
            }
        });
    }

    /**
     * 带着结果返回主页面
     *
     * @param data 选择的城市
     */
    private void backWithCity(GB2260Data data) {
        // 保存城市信息
        AppGlobalHelper.setSharePref(
                getApplicationContext(), "edrugstore_region_id", data.getId());
        AppGlobalHelper.setSharePref(
                getApplicationContext(), "edrugstore_region_parent_id",
                data.getParentid());
        AppGlobalHelper.setSharePref(
                getApplicationContext(), "edrugstore_region_name", data.getName());
        Intent intent = new Intent();

        // 返回
        setResult(RESULT_OK, intent);
        finish();
    }
}
