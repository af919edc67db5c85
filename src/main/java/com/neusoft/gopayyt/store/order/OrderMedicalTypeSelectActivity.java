/*
 * Lets the user pick one medical type from a list handed in through the intent and returns it to
 * the caller. The list arrives under REQUEST_PARAM_MEDICALTYPE; tapping a row finishes with
 * RESULT_OK and the chosen entity under "MedicalType", while back finishes with RESULT_CANCELED. A
 * tip footer appears below the rows only when the list is non-empty and REQUEST_PARAM_SHOWTIP is
 * 0.
 */
package com.neusoft.gopayyt.store.order;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.neusoft.gopayyt.R;
import com.neusoft.gopayyt.core.ui.activity.SiActivity;
import com.neusoft.gopayyt.function.actionbar.SiActionBar;
import com.neusoft.gopayyt.reg.data.MdicalTypeEntity;
import com.neusoft.gopayyt.store.order.adapter.OrderMedicalTypeAdapter;

import java.util.List;

public class OrderMedicalTypeSelectActivity extends SiActivity {
    private ListView listView;
    private OrderMedicalTypeAdapter adapter;

    private List<MdicalTypeEntity> dataList;
    private View footer;
    /**
     * 0, which is also the value when the extra is absent, shows the footer; any other value keeps
     * it hidden.
     */
    private int showTips = 0;

    public static final String REQUEST_PARAM_MEDICALTYPE = "medicalTypeList";
    public static final String REQUEST_PARAM_SHOWTIP = "showTip";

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
        getIntentData();
        SiActionBar.getTitleAndBackActionBar(getSupportActionBar(), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        }, getString(R.string.activity_order_setup_medicaltype_title));

        // The footer is added here, before initEvent sets the adapter, the order older Android
        // versions require for addFooterView.
        initFooterView();
    }

    @Override
    protected void initEvent() {
        adapter = new OrderMedicalTypeAdapter(this, dataList);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Rows map one to one onto dataList, so position indexes it directly.
                MdicalTypeEntity mdicalTypeEntity = dataList.get(position);
                if (mdicalTypeEntity != null) {
                    Intent intent = new Intent();
                    intent.putExtra("MedicalType", mdicalTypeEntity);
                    setResult(RESULT_OK, intent);
                    finish();
                }
            }
        });
        loadData();
    }

    @Override
    public void onBackPressed() {
        // The cancel result is set before super finishes the activity, so the caller can tell that
        // no type was chosen.
        setResult(RESULT_CANCELED);
        super.onBackPressed();
    }

    private void getIntentData() {
        Intent intent = this.getIntent();
        if (intent == null) {
            return;
        }
        // Unchecked cast: the caller must put a serializable List of MdicalTypeEntity. If the
        // extra is missing, dataList stays null and loadData does nothing.
        dataList = (List<MdicalTypeEntity>) intent.getSerializableExtra(REQUEST_PARAM_MEDICALTYPE);
        showTips = intent.getIntExtra(REQUEST_PARAM_SHOWTIP, 0);
    }

    private void initFooterView() {
        AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT);
        footer = getLayoutInflater().inflate(R.layout.view_medical_type_footer, listView, false);
        footer.setLayoutParams(params);
        // Swallow clicks so the footer does not act as a list item
        footer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });
        // The footer sits inside a wrapper that stays in the list, so toggling the inner view's
        // visibility shows or collapses the tip without removing the footer entry.
        LinearLayout layout = new LinearLayout(this);
        layout.addView(footer);
        listView.addFooterView(layout);
        // Hidden until loadData finds data.
        footer.setVisibility(View.GONE);
    }

    private void loadData() {
        // With no types there is nothing to refresh, and the tip stays hidden.
        if (dataList == null || dataList.size() == 0) {
            return;
        }
        adapter.notifyDataSetChanged();
        footer.setVisibility(showTips == 0 ? View.VISIBLE : View.GONE);
    }
}
