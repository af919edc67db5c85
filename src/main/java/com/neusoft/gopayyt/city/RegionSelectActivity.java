/*
 * Shows a list of areas fetched from the server and lets the user pick one. onCreate runs
 * initView, initData and initEvent in that order: views are looked up, then the stored city name
 * and title bar are set and an empty list is bound to a SimpleAdapter, then the list is wired up
 * and the request is sent. On success the callback refills dataList in place and notifies the
 * adapter. Tapping a row saves that row's AreaEntity through CityUtils and finishes with
 * RESULT_OK.
 */
package com.neusoft.gopayyt.city;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.fasterxml.jackson.core.type.TypeReference;
import com.neusoft.gopayyt.R;
import com.neusoft.gopayyt.base.http.HttpHelper;
import com.neusoft.gopayyt.base.net.NCallback;
import com.neusoft.gopayyt.base.net.NRestAdapter;
import com.neusoft.gopayyt.base.utils.LogUtil;
import com.neusoft.gopayyt.base.utils.StrUtil;
import com.neusoft.gopayyt.city.data.AreaEntity;
import com.neusoft.gopayyt.city.utils.CityUtils;
import com.neusoft.gopayyt.core.ui.activity.SiActivity;
import com.neusoft.gopayyt.function.actionbar.SiActionBar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit.client.Header;

/**
 * 选择区域Activity
 */
public class RegionSelectActivity extends SiActivity {

    /**
     * Shows the city currently stored by CityUtils; it is set once in initData and not refreshed
     * afterwards.
     */
    private TextView selectTV;
    private ListView listView;
    /**
     * Each map holds the AreaEntity under "data" and its name under "province"; only "province" is
     * shown by the adapter, and "data" is read back on click.
     */
    private List<Map<String, Object>> dataList;
    private SimpleAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_region_select);

        // The order matters: initData reads selectTV from initView, and initEvent binds the
        // adapter that initData creates.
        initView();
        initData();
        initEvent();
    }

    @Override
    protected void initView() {
        selectTV = (TextView) this.findViewById(R.id.edrugstore_textview_03);
        listView = (ListView) this.findViewById(R.id.listview);
    }

    @Override
    protected void initData() {
        selectTV.setText(CityUtils.getCityName(getApplicationContext()));
        SiActionBar.getTitleAndBackActionBar(this.getSupportActionBar(), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }

        }, this.getResources().getString(R.string.region_select));

        // The adapter keeps this very list, so it must be cleared and refilled rather than
        // replaced, or the ListView will not see new rows.
        dataList = new ArrayList<Map<String, Object>>();
        adapter = new SimpleAdapter(
                this,
                dataList,
                R.layout.view_region_select_item_province,
                new String[] { "province" },
                new int[] { R.id.textViewProvince });
    }

    @Override
    protected void initEvent() {
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes dataList directly; the empty Intent only signals RESULT_OK, and
                // the chosen area reaches the caller through CityUtils storage.
                CityUtils.saveCity(getApplicationContext(), (AreaEntity) dataList.get(position).get("data"));
                Intent data = new Intent();
                setResult(RESULT_OK, data);
                finish();
            }
        });

        getCityList();
    }

    private void getCityList() {
        CityNetOperate operate = new NRestAdapter<CityNetOperate>(this,
                HttpHelper.loadBaseHttpUrl(this), CityNetOperate.class)
                .create();
        // If the REST adapter cannot be built, the list stays empty and no message is shown.
        if (operate == null) {
            return;
        }

        operate.getList(new NCallback<List<AreaEntity>>(this, new TypeReference< List<AreaEntity>>() {
        }) {

            @Override
            public void onSuccess(int statusCode, List<Header> headers,
                                  List<AreaEntity> content) {
                // Clearing first means a repeated response replaces the rows instead of appending
                // duplicates.
                dataList.clear();

                for (int i = 0; i < content.size(); i++) {
                    Map<String, Object> dataMap = new HashMap<String, Object>();
                    dataMap.put("data", content.get(i));
                    dataMap.put("province", content.get(i).getName());
                    dataList.add(dataMap);
                }
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onFailure(int statusCode, List<Header> headers,
                                  int errorCode, String message, Throwable throwable) {
                // Only error codes from -9 to 9 that come with a non-empty message are shown to
                // the user; every failure is logged.
                if (errorCode > -10 && errorCode < 10) {
                    if (StrUtil.isNotEmpty(message)) {
                        Toast.makeText(RegionSelectActivity.this,
                                message, Toast.LENGTH_LONG).show();
                    }
                }
                LogUtil.e(RegionSelectActivity.class, message);
            }
        });
    }

}
