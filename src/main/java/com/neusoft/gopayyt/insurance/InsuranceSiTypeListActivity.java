/*
 * Lets the user pick a social insurance type for the current city and returns the choice to the
 * activity that started this one. onCreate runs initView, initData and initEvent in that order.
 * The list view must exist before initData inflates and attaches the footer, and the shared entity
 * list and footer must exist before initEvent binds the adapter and calls loadData. loadData
 * fetches the types for the city id, refills the shared list in place and shows or hides the
 * footer; a failed request closes the screen through onBackPressed. Tapping an enabled row returns
 * it with RESULT_OK, and every back path returns RESULT_CANCELED.
 */
package com.neusoft.gopayyt.insurance;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.fasterxml.jackson.core.type.TypeReference;
import com.neusoft.gopayyt.R;
import com.neusoft.gopayyt.base.http.HttpHelper;
import com.neusoft.gopayyt.base.net.NCallback;
import com.neusoft.gopayyt.base.net.NRestAdapter;
import com.neusoft.gopayyt.base.ui.DrugLoadingDialog;
import com.neusoft.gopayyt.base.utils.LogUtil;
import com.neusoft.gopayyt.base.utils.StrUtil;
import com.neusoft.gopayyt.city.utils.CityUtils;
import com.neusoft.gopayyt.core.ui.activity.SiActivity;
import com.neusoft.gopayyt.function.account.data.SITypeEntity;
import com.neusoft.gopayyt.function.actionbar.SiActionBar;
import com.neusoft.gopayyt.insurance.adapter.InsuranceSiTypeAdapter;

import java.util.ArrayList;
import java.util.List;

import retrofit.client.Header;
import retrofit.http.POST;
import retrofit.http.Path;

public class InsuranceSiTypeListActivity extends SiActivity {

    /**
     * Intent extra that holds the select type; getIntentData falls back to 0 when the extra is
     * absent.
     */
    public static final String REQUEST_PARAM_SITYPE = "selectType";

    public static final int REQUEST_CODE_SITYPE = 2;

    private ListView listView;

    /**
     * Shared with the adapter and the row click handler; loadData clears and refills this same
     * list instead of assigning a new one, and clicks read it by row position.
     */
    private List<SITypeEntity> insuranceEntityList;

    private InsuranceSiTypeAdapter adapter;

    /**
     * Hidden when it is created and shown only after a non-empty result when selectType is not 0.
     */
    private View footer;

    private DrugLoadingDialog loadingDialog;

    // 0 时请求参数 own 为 "0"，否则为 "1"，并显示底部视图
    private int selectType = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_insurance_org_select);
        // initView must run first, because initFooterView inflates the footer against listView and
        // adds it as a list footer.
        initView();
        initData();
        initEvent();
    }

    @Override
    protected void initView() {
        listView = (ListView) findViewById(R.id.listview);
        loadingDialog = DrugLoadingDialog.createProgrssDialog(this);
    }

    @Override
    protected void initData() {
        getIntentData();
        SiActionBar.getTitleAndBackActionBar(getSupportActionBar(), new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        }, getString(R.string.insurance_sitype_title));
        insuranceEntityList = new ArrayList<>();
        initFooterView();
    }

    @Override
    protected void initEvent() {
        adapter = new InsuranceSiTypeAdapter(this, insuranceEntityList);
        // The footer was already attached in initData, before this setAdapter call, which older
        // ListView versions require.
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                SITypeEntity entity = insuranceEntityList.get(position);
                // A tap on a disabled type is ignored, so the screen stays open and no result is
                // set.
                if (!entity.isEnable()) {
                    return;
                }
                Intent intent = new Intent();
                // The chosen entity travels under the key "SITypeEntity", and finish then delivers
                // RESULT_OK to the caller.
                intent.putExtra("SITypeEntity", entity);
                setResult(RESULT_OK, intent);
                finish();
            }
        });
        loadData();
    }

    @Override
    public void onBackPressed() {
        // Set before super, so both a back press and the failure path in loadData report
        // RESULT_CANCELED.
        setResult(RESULT_CANCELED);
        super.onBackPressed();
    }

    private void getIntentData() {
        if (getIntent() == null) {
            return;
        }
        selectType = getIntent().getIntExtra(REQUEST_PARAM_SITYPE, 0);
    }

    private void initFooterView() {
        AbsListView.LayoutParams param = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
                AbsListView.LayoutParams.WRAP_CONTENT);
        footer = getLayoutInflater().inflate(R.layout.view_sitype_footer, listView, false);
        footer.setLayoutParams(param);
        // A click listener, even an empty one, makes the footer clickable, so the footer handles
        // its own taps.
        footer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        // The footer sits inside a wrapper layout that stays attached as the list footer, so
        // setting the inner view to GONE collapses it.
        LinearLayout layout = new LinearLayout(this);
        layout.addView(footer);
        listView.addFooterView(layout);
        footer.setVisibility(View.GONE);
    }

    private void loadData() {
        String cityId = CityUtils.getCityId(this);
        // Without a city id no request path can be built, so the screen closes after a message; no
        // result is set, so the caller gets the default RESULT_CANCELED.
        if (StrUtil.isEmpty(cityId)) {
            Toast.makeText(this, getResources().getString(R.string.insurance_sitype_load_error), Toast.LENGTH_LONG)
                    .show();
            finish();
            return;
        }
        if (loadingDialog != null && !loadingDialog.isShow()) {
            loadingDialog.showLoading(null);
        }
        NRestAdapter<SitypeOperation> restAdapter = new NRestAdapter<>(this, HttpHelper.loadBaseHttpUrl(this),
                SitypeOperation.class);
        SitypeOperation operation = restAdapter.create();
        if (null == operation) {
            return;
        }
        // Example: with city id c and selectType 2 the request goes to
        // /sitype/v2.0/list/c/1.action; with selectType 0 it ends in /0.action.
        operation.getList(cityId, selectType == 0 ? "0" : "1", new NCallback<List<SITypeEntity>>(this,
                new TypeReference<List<SITypeEntity>>() {
                }) {
            @Override
            public void onSuccess(int statusCode, List<Header> headers, List<SITypeEntity> result) {
                // A null or empty reply keeps any earlier list contents, hides the footer and
                // shows a message; the dialog is hidden in both branches.
                if (result == null || result.size() == 0) {
                    footer.setVisibility(View.GONE);
                    Toast.makeText(InsuranceSiTypeListActivity.this, getText(R.string.list_empty),
                            Toast.LENGTH_LONG).show();
                } else {
                    insuranceEntityList.clear();
                    insuranceEntityList.addAll(result);
                    adapter.notifyDataSetChanged();
                    footer.setVisibility(selectType == 0 ? View.GONE : View.VISIBLE);
                }
                if (loadingDialog != null && loadingDialog.isShow()) {
                    loadingDialog.hideLoading();
                }
            }

            @Override
            public void onFailure(int statusCode, List<Header> headers, int errorCode, String content, Throwable error) {
                // Only error codes from -9 to 9 that come with some text are shown to the user;
                // every failure is logged and then closes the screen with RESULT_CANCELED.
                if (errorCode > -10 && errorCode < 10 && StrUtil.isNotEmpty(content)) {
                    Toast.makeText(InsuranceSiTypeListActivity.this, content, Toast.LENGTH_LONG).show();
                }
                LogUtil.e(InsuranceSiTypeListActivity.class.getSimpleName(), content);
                if (loadingDialog != null && loadingDialog.isShow()) {
                    loadingDialog.hideLoading();
                }
                onBackPressed();
            }
        });
    }

    /**
     * Retrofit endpoint: cityid and own fill the two path segments, and the reply list is
     * delivered to the callback.
     */
    public interface SitypeOperation {
        @POST("/sitype/v2.0/list/{cityid}/{own}.action")
        void getList(@Path("cityid") String cityid, @Path("own") String own, NCallback<List<SITypeEntity>> callBack);
    }
}
