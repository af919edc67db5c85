/*
 * Lets the user edit the home screen's shortcut list: a draggable grid of chosen entries sits
 * above a grouped, four-column grid of all entries. Both lists come from the starting intent, and
 * the chosen ones are cloned so edits stay local until saved. The add and remove methods keep the
 * two grids in step. Save numbers the entries by position and posts them for the current city.
 * Once the server answers OK, it fetches the saved list and returns it with RESULT_OK; the back
 * button returns RESULT_CANCELED.
 */
package com.neusoft.gopayyt.home;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.fasterxml.jackson.core.type.TypeReference;
import com.neusoft.gopayyt.R;
import com.neusoft.gopayyt.base.http.HttpHelper;
import com.neusoft.gopayyt.base.net.NCallback;
import com.neusoft.gopayyt.base.net.NRestAdapter;
import com.neusoft.gopayyt.base.ui.DrugLoadingDialog;
import com.neusoft.gopayyt.base.ui.stickyheadergridview.StickyGridHeadersGridView;
import com.neusoft.gopayyt.base.utils.LogUtil;
import com.neusoft.gopayyt.base.utils.StrUtil;
import com.neusoft.gopayyt.city.utils.CityUtils;
import com.neusoft.gopayyt.core.net.cookie.PersistentCookieStore;
import com.neusoft.gopayyt.core.ui.activity.SiActivity;
import com.neusoft.gopayyt.function.actionbar.SiActionBar;
import com.neusoft.gopayyt.home.adapter.EditStickyHeaderGridAdapter;
import com.neusoft.gopayyt.home.data.ButtonRequest;
import com.neusoft.gopayyt.home.data.MainEntryModel;
import com.neusoft.gopayyt.home.draggridview.DragGridView;
import com.neusoft.gopayyt.home.draggridview.DragGridViewAdapter;
import com.neusoft.gopayyt.home.utils.ServiceUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import retrofit.client.Header;

/**
 * 定制首页快捷入口：上方为我的常用功能（可拖动排序、删除），下方为全部功能（分组，点击添加或移除）
 */
public class DiyMainEntryActivity extends SiActivity {

    // 我的常用功能（编辑中）
    private DragGridView gridViewDiy;

    // 全部功能
    private StickyGridHeadersGridView gridViewTotal;

    /**
     * Shows editEntryList itself, so any change to that list needs notifyDataSetChanged on this
     * adapter before the grid reflects it.
     */
    private DragGridViewAdapter diyAdapter;

    /**
     * Shows totalEntryList; removeEntryChecked clears the checked flag on its items when an entry
     * leaves the chosen list.
     */
    private EditStickyHeaderGridAdapter totalAdapter;

    // 编辑中的常用功能
    private List<MainEntryModel> editEntryList = new ArrayList<MainEntryModel>();

    // 全部功能
    private List<MainEntryModel> totalEntryList = new ArrayList<MainEntryModel>();

    private DrugLoadingDialog loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_diy_main_entry);
        initView();
        initData();
        initEvent();
    }

    @Override
    protected void initView() {
        gridViewDiy = (DragGridView) findViewById(R.id.gridViewDiy);
        gridViewTotal = (StickyGridHeadersGridView) findViewById(R.id.gridViewTotal);
        loadingDialog = DrugLoadingDialog.createProgrssDialog(this);
    }

    @SuppressWarnings("unchecked")
    @Override
    protected void initData() {
        SiActionBar.getTitleBackButtonActionBar(getSupportActionBar(), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_CANCELED);
                finish();
            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveDiyEntryList();
            }
        }, getString(R.string.scr1_diy_save), getString(R.string.scr1_diy_title));

        Intent intent = getIntent();
        if (intent != null) {
            // Both extras are optional, and a missing one leaves its list and grid empty.
            List<MainEntryModel> diyList = (List<MainEntryModel>) intent.getSerializableExtra("diyEntryList");
            List<MainEntryModel> totalList = (List<MainEntryModel>) intent.getSerializableExtra("totalEntryList");
            // 编辑副本，保存前不影响首页
            if (diyList != null) {
                for (MainEntryModel model : diyList) {
                    // The entries are cloned, so dragging and the setOrders calls during save
                    // touch only these copies, not the objects read from the intent.
                    editEntryList.add((MainEntryModel) model.clone());
                }
            }
            if (totalList != null) {
                // The full list is added as is, so checked flags changed here fall on the objects
                // read from the extra.
                totalEntryList.addAll(totalList);
            }
        }

        diyAdapter = new DragGridViewAdapter(this, editEntryList);
        gridViewDiy.setAdapter(diyAdapter);

        totalAdapter = new EditStickyHeaderGridAdapter(this, totalEntryList);
        gridViewTotal.setNumColumns(4);
        gridViewTotal.setAdapter(totalAdapter);
    }

    @Override
    protected void initEvent() {
    }

    /**
     * Returns the live list, not a copy; changes made through it show in the grid only after the
     * adapter is notified.
     */
    public List<MainEntryModel> getEditEntryList() {
        return editEntryList;
    }

    /**
     * 全部功能中选中一项：加入常用功能
     */
    public void addEntry(MainEntryModel item) {
        // A clone is appended at the end. No check for an equal entry is made here, so calling
        // this twice with the same item adds it twice.
        editEntryList.add((MainEntryModel) item.clone());
        diyAdapter.notifyDataSetChanged();
    }

    /**
     * 全部功能中取消一项：从常用功能移除
     */
    public void removeEntry(MainEntryModel item) {
        // Matches with item.compare rather than by identity, because the list holds clones. Only
        // the first match is removed; if nothing matches, the list stays as it was.
        for (int i = 0; i < editEntryList.size(); i++) {
            if (item.compare(editEntryList.get(i))) {
                editEntryList.remove(i);
                break;
            }
        }
        diyAdapter.notifyDataSetChanged();
    }

    /**
     * 常用功能中删除一项：全部功能中取消选中
     */
    public void removeEntryChecked(MainEntryModel item) {
        // Clears the checked mark on the first matching entry of the full list, so the lower grid
        // no longer shows it as chosen.
        for (MainEntryModel model : totalEntryList) {
            if (item.compare(model)) {
                model.setChecked(false);
                break;
            }
        }
        totalAdapter.notifyDataSetChanged();
    }

    /**
     * 保存常用功能，并取回服务端保存后的定制列表
     */
    private void saveDiyEntryList() {
        PersistentCookieStore cookieStore = new PersistentCookieStore(this);
        HomeActivity.HomeDataFetchUnify srv = new NRestAdapter<HomeActivity.HomeDataFetchUnify>(this,
                HttpHelper.loadBaseHttpUrl(this), HomeActivity.HomeDataFetchUnify.class)
                .setCookie(cookieStore).create();
        // Without a service nothing is sent and the screen stays open; the loading dialog has not
        // been shown yet at this point.
        if (srv == null) {
            return;
        }
        // 按当前排列顺序编号
        for (int i = 0; i < editEntryList.size(); i++) {
            // Orders start at 1 and follow grid order: after dragging, the first entry in the grid
            // gets 1, the next gets 2, and so on.
            editEntryList.get(i).setOrders(i + 1);
        }
        ButtonRequest request = new ButtonRequest();
        request.setButtons(editEntryList);

        showLoading();
        srv.setDiyEntryList(CityUtils.getCityId(this), request, new NCallback<String>(this, String.class) {
            @Override
            public void onSuccess(int statusCode, List<Header> headers, String response) {
                // Any body other than OK, ignoring case, counts as failure. On OK the loading
                // dialog stays up through the reload that follows.
                if ("OK".equalsIgnoreCase(response)) {
                    loadDiyEntryList();
                } else {
                    hideLoading();
                    Toast.makeText(DiyMainEntryActivity.this, getString(R.string.scr1_diy_save_fail), Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onFailure(int statusCode, List<Header> headers, int errCode, String content, Throwable error) {
                hideLoading();
                // The server message is shown only for codes from -9 to 9 with a non-empty
                // message; every failure is logged.
                if (errCode > -10 && errCode < 10 && StrUtil.isNotEmpty(content)) {
                    Toast.makeText(DiyMainEntryActivity.this, content, Toast.LENGTH_LONG).show();
                }
                LogUtil.e(DiyMainEntryActivity.class.getSimpleName(), content);
            }
        });
    }

    /**
     * 取得定制快捷入口，返回首页
     */
    private void loadDiyEntryList() {
        PersistentCookieStore cookieStore = new PersistentCookieStore(this);
        HomeActivity.HomeDataFetchUnify srv = new NRestAdapter<HomeActivity.HomeDataFetchUnify>(this,
                HttpHelper.loadBaseHttpUrl(this), HomeActivity.HomeDataFetchUnify.class)
                .setCookie(cookieStore).create();
        if (srv == null) {
            // Closes the dialog the save opened, since no callback will run to close it.
            hideLoading();
            return;
        }
        srv.getDiyEntryList(CityUtils.getCityId(this), new NCallback<List<MainEntryModel>>(this, new TypeReference<List<MainEntryModel>>() {
        }) {
            @Override
            public void onSuccess(int statusCode, List<Header> headers, List<MainEntryModel> returnObj) {
                hideLoading();
                ArrayList<MainEntryModel> result = new ArrayList<MainEntryModel>();
                // A non-empty answer is converted and returned. A null or empty answer falls back
                // to the local edit, which is also the result when the reload fails.
                if (returnObj != null && !returnObj.isEmpty()) {
                    ServiceUtil.serviceConvert(returnObj);
                    result.addAll(returnObj);
                } else {
                    result.addAll(editEntryList);
                }
                finishWithResult(result);
            }

            @Override
            public void onFailure(int statusCode, List<Header> headers, int errCode, String content, Throwable error) {
                hideLoading();
                LogUtil.e(DiyMainEntryActivity.class.getSimpleName(), content);
                // 已保存成功，以本地编辑结果返回
                finishWithResult(new ArrayList<MainEntryModel>(editEntryList));
            }
        });
    }

    /**
     * The list goes back under the same "diyEntryList" key the activity reads its input from.
     */
    private void finishWithResult(ArrayList<MainEntryModel> result) {
        Intent intent = new Intent();
        intent.putExtra("diyEntryList", (Serializable) result);
        setResult(RESULT_OK, intent);
        finish();
    }

    private void showLoading() {
        // These checks keep showLoading from stacking a second dialog and hideLoading from closing
        // one that is not showing.
        if (loadingDialog != null && !loadingDialog.isShow()) {
            loadingDialog.showLoading(null);
        }
    }

    private void hideLoading() {
        if (loadingDialog != null && loadingDialog.isShow()) {
            loadingDialog.hideLoading();
        }
    }
}
