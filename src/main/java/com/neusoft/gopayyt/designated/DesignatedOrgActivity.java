/*
 * Lets the user pick a hospital: it loads the areas of the current city, then the hospitals of one
 * area, and hands the chosen hospital back to the caller. Data arrives in two requests:
 * getAreaList fills list and at once loads the first area's hospitals through getOrgList, which
 * fills sublistAll with the full result and sublist with what the hospital list shows. The
 * magnifier narrows sublist from sublistAll by name and the clear button restores it, so
 * sublistAll must stay the unfiltered copy. Tapping a hospital ends the screen with RESULT_OK and
 * the entity in the result Intent; back ends it with RESULT_CANCELED.
 */
package com.neusoft.gopayyt.designated;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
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
import com.neusoft.gopayyt.city.data.AreaEntity;
import com.neusoft.gopayyt.city.utils.CityUtils;
import com.neusoft.gopayyt.core.net.cookie.PersistentCookieStore;
import com.neusoft.gopayyt.core.ui.activity.SiActivity;
import com.neusoft.gopayyt.designated.adapter.DesignatedListAdapter;
import com.neusoft.gopayyt.designated.adapter.DesignatedSubListAdapter;
import com.neusoft.gopayyt.designated.data.ComMzPubHosEntity;
import com.neusoft.gopayyt.designated.net.DesignatedNetOperate;
import com.neusoft.gopayyt.function.actionbar.SiActionBar;

import java.util.ArrayList;
import java.util.List;

import retrofit.client.Header;

/**
 * 指定医疗机构设定  列表界面
 *
 */
public class DesignatedOrgActivity extends SiActivity {
    /** 区或县列表 */
    private ListView listView;
    /** 二级列表 */
    private ListView subListView;
    /** 二级列表Adapter */
    private DesignatedSubListAdapter subListAdapter;
    /** 二级具体列表 */
    private List<ComMzPubHosEntity> sublist;
    /** 二级全部列表 */
    private List<ComMzPubHosEntity> sublistAll;
    /** 区县List */
    private List<AreaEntity> list;
    /** 区县List的Adapter */
    private DesignatedListAdapter listAdapter;
    /** 检索输入框 */
    private EditText editTextFilter;
    /** 放大镜 */
    private ImageView imageViewFilter;
    /** 清除按钮 */
    private ImageView imageViewClear;
    /** 就诊人员类型 */
    private String personType;
    /** 提示框 */
    private DrugLoadingDialog loadingDialog;

    /**
     * 就诊类型字段
     */
    private enum SignType {
        /** 全部显示 */
        all,
        /** 职工专用时	 */
        zgsign,
        /** 居民专用时	 */
        jmsign;
    }

    /**
     * The order matters: initView binds the views and dialog used by the request that initData
     * starts, and initData creates the lists that initEvent then hands to the two adapters.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_designated_org_list);

        this.initView();
        this.initData();
        this.initEvent();
    }

    @Override
    protected void initView() {
        listView = (ListView) findViewById(R.id.listView);
        subListView = (ListView) findViewById(R.id.subListView);
        editTextFilter = (EditText) findViewById(R.id.editTextFilter);
        imageViewFilter = (ImageView) findViewById(R.id.imageViewFilter);
        imageViewClear = (ImageView) findViewById(R.id.imageViewClear);

        // Created once here; both requests show it only if it is not already showing and hide it
        // when done, so one dialog covers the area request and the hospital request that follows
        // it.
        loadingDialog = DrugLoadingDialog.createProgrssDialog(DesignatedOrgActivity.this);
    }

    @Override
    protected void initData() {
        // Reads personType before any request, since getOrgList uses it to choose the sign type.
        getIntentData();

        // ActionBar
        SiActionBar.getTitleAndBackActionBar(getSupportActionBar(), new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        }, getString(R.string.activity_designated_org_title));

        // list and sublist are handed to the adapters in initEvent and afterwards only cleared and
        // refilled in place, never reassigned.
        list = new ArrayList<AreaEntity>();
        sublist = new ArrayList<ComMzPubHosEntity>();
        sublistAll = new ArrayList<ComMzPubHosEntity>();

        // 获得列表内容
        getAreaList();

    }

    @Override
    protected void initEvent() {
        // 设置Adapter
        listAdapter = new DesignatedListAdapter(DesignatedOrgActivity.this, list);
        subListAdapter = new DesignatedSubListAdapter(DesignatedOrgActivity.this, sublist);
        listView.setAdapter(listAdapter);
        subListView.setAdapter(subListAdapter);

        // 区县list点击事件
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                hideInputMethod();
                // setSelection only stores the index; the notify call is what redraws the
                // highlight.
                listAdapter.setSelection(position);
                listAdapter.notifyDataSetChanged();
                // 清空输入框
                editTextFilter.setText("");
                // 清空医院list
                sublistAll.clear();
                // Both hospital lists are emptied and the adapter notified so the previous area's
                // hospitals disappear while the new request is pending; clearing the text also
                // hides the clear button through the TextWatcher.
                sublist.clear();
                subListAdapter.notifyDataSetChanged();
                // 点击后获得相应医院列表内容
                getOrgList(list.get(position).getCode());
            }
        });

        // 医院List点击事件
        subListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes sublist, the possibly filtered list on screen, not sublistAll.
                ComMzPubHosEntity entity = sublist.get(position);
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                // The caller reads the chosen hospital back from the result extras under the key
                // ComMzPubHosEntity, stored as a Serializable.
                bundle.putSerializable("ComMzPubHosEntity", entity);
                intent.putExtras(bundle);
                setResult(Activity.RESULT_OK, intent);
                finish();
            }
        });

        editTextFilter.addTextChangedListener(new TextWatcher() {
            // Only the clear button's visibility follows the text; filtering is not applied while
            // typing and waits for the magnifier tap.
            public void afterTextChanged(Editable s) {
                // 判断是否输入内容 有则显示x
                if (s.length() > 0) {
                    imageViewClear.setVisibility(View.VISIBLE);
                } else {
                    imageViewClear.setVisibility(View.INVISIBLE);
                }
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }
        });

        //  点击放大镜检索事件
        imageViewFilter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                hideInputMethod();

                String search = editTextFilter.getText().toString();
                // 非空 检索
                if (StrUtil.isNotEmpty(search)) {
                    // Rebuilds from the full list each time, so a new search is not limited to the
                    // previous result: with sublistAll holding "A Hospital" and "B Clinic",
                    // searching "Clinic" copies both and then removes "A Hospital". The loop walks
                    // sublistAll while removals hit sublist, so it never changes the list it
                    // iterates. An empty search leaves the current list as it is. The match is a
                    // plain case-sensitive contains.
                    sublist.clear();
                    sublist.addAll(sublistAll);
                    // 再伦序全部都医院名判断是否有该输入内容 没有删除
                    for (ComMzPubHosEntity entity : sublistAll) {
                        if (!entity.getHosName().contains(search)) {
                            sublist.remove(entity);
                        }
                    }
                    // 重新绘制
                    subListAdapter.notifyDataSetChanged();
                }
            }
        });

        //  x按钮事件
        imageViewClear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                hideInputMethod();
                // 清空输入框
                editTextFilter.setText("");
                // 重新绘制list
                sublist.clear();
                // Restores all hospitals of the current area from sublistAll without a new
                // request.
                sublist.addAll(sublistAll);
                subListAdapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * 获得intent内的值
     */
    private void getIntentData() {
        Intent intent = getIntent();
        // Without an intent personType stays null, which getOrgList treats as the all sign type.
        if (intent == null)	return;
        personType = intent.getStringExtra("personType");
    }

    /**
     * 点击返回按钮
     */
    @Override
    public void onBackPressed() {
        hideInputMethod();
        // Marks the pick as cancelled so the caller gets RESULT_CANCELED and no hospital.
        setResult(Activity.RESULT_CANCELED);
        super.onBackPressed();
    }

    /**
     * 当前finish事件 隐藏键盘
     */
    @Override
    public void finish() {
        // Covers both exits, the hospital tap and back, since both end in finish.
        hideInputMethod();
        super.finish();
    }

    /**
     * 获得区县List内容
     */
    private void getAreaList() {
        DesignatedNetOperate drugService = new NRestAdapter<DesignatedNetOperate>(this, HttpHelper.loadBaseHttpUrl(this),
                DesignatedNetOperate.class).create();


        // If no service can be built the method returns before the dialog is shown and the area
        // list stays empty.
        if (null == drugService) {
            return;
        }

        if (loadingDialog != null && !loadingDialog.isShow()) {
            loadingDialog.showLoading(null);
        }

        // The area list is scoped to the city id that CityUtils returns for this context; unlike
        // getOrgList, this request carries no cookie store.
        drugService.getArea(CityUtils.getCityId(this), new NCallback<List<AreaEntity>>(DesignatedOrgActivity.this, new TypeReference<List<AreaEntity>>() {}) {

            @Override
            public void onSuccess(int statusCode, List<Header> headers, List<AreaEntity> arg2) {
                if (arg2 != null) {
                    // 获得数据清空原有list 再添加后台返回数据

                    list.clear();
                    list.addAll(arg2);

                    // The first area is selected and its hospitals requested at once, so the
                    // screen opens with a hospital list; the dialog stays up through that second
                    // request, which hides it. With an empty area list there is no second request,
                    // so the dialog is hidden here instead.
                    listView.setItemChecked(0, true);
                    listAdapter.setSelection(0);
                    listAdapter.notifyDataSetChanged();

                    if (!arg2.isEmpty()) {
                        getOrgList(arg2.get(0).getCode());
                    } else if (loadingDialog != null && loadingDialog.isShow()) {
                        loadingDialog.hideLoading();
                    }

                }
            }

            /**
             * 当后台调用异常 提示框显示异常并写log
             */
            @Override
            public void onFailure(int statusCode, List<Header> headers, int errorCode, String msg, Throwable throwable) {
                // A toast appears only for error codes from -9 to 9 with a non-empty message;
                // other failures are only logged. The dialog is hidden on every failure so the
                // screen is not left blocked.
                if (errorCode > -10 && errorCode < 10) {
                    if (StrUtil.isNotEmpty(msg)) {
                        Toast.makeText(DesignatedOrgActivity.this, msg, Toast.LENGTH_LONG).show();
                    }
                }
                LogUtil.e(DesignatedOrgActivity.class, msg);

                if (loadingDialog != null && loadingDialog.isShow()) {
                    loadingDialog.hideLoading();
                }
            }

        });
    }

    /**
     * 获得医院List内容
     */
    private void getOrgList(String code) {
        // Hospital requests carry the stored cookies through PersistentCookieStore.
        PersistentCookieStore cookieStore = new PersistentCookieStore(this);
        DesignatedNetOperate drugService = new NRestAdapter<DesignatedNetOperate>(this, HttpHelper.loadBaseHttpUrl(this),
                DesignatedNetOperate.class).setCookie(cookieStore).create();

        if (null == drugService) {
            return;
        }

        // 设置获得的医院信息
        SignType signType = SignType.all;
        // personType is matched against the localized citizen and worker strings; any other value,
        // null included, requests all hospitals.
        if (getString(R.string.activity_designated_info_type_citizen).equals(personType)) {
            signType = SignType.jmsign;
        } else if (getString(R.string.activity_designated_info_type_worker).equals(personType)) {
            signType = SignType.zgsign;
        } else {
            signType = SignType.all;
        }

        if (loadingDialog != null && !loadingDialog.isShow()) {
            loadingDialog.showLoading(null);
        }

        // signType.toString() sends the enum constant's name, for example jmsign for the citizen
        // type, as the sign type parameter.
        drugService.getOrgList(code, signType.toString(), new NCallback<List<ComMzPubHosEntity>>(DesignatedOrgActivity.this, new TypeReference<List<ComMzPubHosEntity>>() {}) {

            @Override
            public void onSuccess(int statusCode, List<Header> headers, List<ComMzPubHosEntity> arg2) {
                // A null result leaves both lists as they were; a non-null one replaces both, so
                // sublistAll and sublist start equal and any earlier search filter is dropped.
                if (arg2 != null) {
                    // 获得数据清空原有list 再添加后台返回数据
                    sublistAll.clear();
                    sublistAll.addAll(arg2);
                    sublist.clear();
                    sublist.addAll(arg2);
                }

                subListAdapter.notifyDataSetChanged();

                // Hiding here ends the dialog span that getAreaList may have started.
                if (loadingDialog != null && loadingDialog.isShow()) {
                    loadingDialog.hideLoading();
                }
            }

            /**
             * 当后台调用异常 提示框显示异常并写log
             */
            @Override
            public void onFailure(int statusCode, List<Header> headers, int errorCode, String msg, Throwable throwable) {
                // Same toast and logging rule as the area request; the hospital lists are left
                // untouched on failure.
                if (errorCode > -10 && errorCode < 10) {
                    if (StrUtil.isNotEmpty(msg)) {
                        Toast.makeText(DesignatedOrgActivity.this, msg, Toast.LENGTH_LONG).show();
                    }
                }
                LogUtil.e(DesignatedOrgActivity.class, msg);

                if (loadingDialog != null && loadingDialog.isShow()) {
                    loadingDialog.hideLoading();
                }
            }

        });
    }
}
