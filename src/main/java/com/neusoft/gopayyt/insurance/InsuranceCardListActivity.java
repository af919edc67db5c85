/*
 * Lets the user pick one SiCardInfo from a list passed in by the caller. initData reads the list
 * from the REQUEST_PARAM_CRAD extra before initEvent builds the adapter from that same list.
 * Tapping a row returns that card under the extra "card" with RESULT_OK, and Back or the action
 * bar arrow returns RESULT_CANCELED.
 */
package com.neusoft.gopayyt.insurance;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.neusoft.gopayyt.R;
import com.neusoft.gopayyt.core.ui.activity.SiActivity;
import com.neusoft.gopayyt.function.actionbar.SiActionBar;
import com.neusoft.gopayyt.insurance.adapter.InsuranceCadListAdapter;
import com.neusoft.gopayyt.insurance.data.SiCardInfo;

import java.util.List;

public class InsuranceCardListActivity extends SiActivity {

    /**
     * Extra key under which the caller must put a serializable List of SiCardInfo.
     */
    public static final String REQUEST_PARAM_CRAD = "request_param_card";

    private ListView listView;

    private InsuranceCadListAdapter adapter;

    /**
     * The same list object backs the adapter, so a row position indexes directly into it.
     */
    private List<SiCardInfo> cardList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_insurance_org_select);

        initView();
        initData();
        initEvent();
    }

    @Override
    protected void initView() {
        listView = (ListView) findViewById(R.id.listview);

    }

    @Override
    protected void initData() {
        // Must run before initEvent, which hands cardList to the adapter.
        getIntentData();
        SiActionBar.getTitleAndBackActionBar(getSupportActionBar(),
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Routes the arrow through onBackPressed, so it also yields
                        // RESULT_CANCELED.
                        onBackPressed();
                    }

                }, getString(R.string.insurance_sitype_title));
    }

    @Override
    protected void initEvent() {
        adapter = new InsuranceCadListAdapter(this, cardList);
        listView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        // 绑定子项点击事件
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {
                // Position maps straight into cardList because the adapter was built from this
                // list.
                SiCardInfo info = cardList.get(position);
                Intent intent = new Intent();
                intent.putExtra("card", info);
                setResult(Activity.RESULT_OK, intent);
                InsuranceCardListActivity.this.finish();
            }

        });
    }

    @Override
    public void onBackPressed() {
        // The result is set before super.onBackPressed finishes the activity, so the caller sees
        // the cancel.
        this.setResult(Activity.RESULT_CANCELED);
        super.onBackPressed();
    }

    @SuppressWarnings("unchecked")
    private void getIntentData() {
        if (getIntent() == null) {
            return;
        }
        // An unchecked cast. A missing extra leaves cardList null.
        cardList = (List<SiCardInfo>) getIntent().getSerializableExtra(
                REQUEST_PARAM_CRAD);
    }
}
