/*
 * Shows a paged list of items for the current city, loaded from the server, with a horizontal
 * strip of category tabs above it. Pull-down reloads page 1, and pull-up asks for currentPage + 1.
 * Both paths go through getLawList, which picks the filtered or unfiltered request from curType.
 * Each success callback clears or extends the shared lawList, which is the same list the adapter
 * renders, so notifyDataSetChanged shows the change. The category request runs once; its result
 * builds one radio button per category, and checking a button sets curType and reloads from page
 * 1.
 */
package com.neusoft.gopayyt.law;

import android.graphics.Rect;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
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
import com.neusoft.gopayyt.core.ui.view.pull2fresh.PullToRefreshBase;
import com.neusoft.gopayyt.core.ui.view.pull2fresh.PullToRefreshListView;
import com.neusoft.gopayyt.function.actionbar.SiActionBar;
import com.neusoft.gopayyt.function.pagination.PaginationEntity;
import com.neusoft.gopayyt.law.adapter.LawListAdapter;
import com.neusoft.gopayyt.law.data.SiPoliciesDto;
import com.neusoft.gopayyt.law.data.SiPolicyCategoryEntity;
import com.neusoft.gopayyt.law.net.LawNetOperate;

import java.util.ArrayList;
import java.util.List;

import retrofit.client.Header;

/**
 * <p><b>Description:</b><p> 政策法规list页面
 */
public class LawListActivity extends SiActivity {
    /**
     * Holds radioGroupType; it is hidden when the category request fails or returns no entries.
     */
    private HorizontalScrollView hScrollView;
    private RadioGroup radioGroupType;
    //下拉刷新列表
    private PullToRefreshListView lawListView;
    private ListView realListView;
    //empty页面(没有数据的时候展示)
    private RelativeLayout emptyView;
    private LawListAdapter lawListAdapter;
    private DrugLoadingDialog loadingDialog;

    //政策类型
    private List<SiPolicyCategoryEntity> typeList;
    /**
     * Null until a tab is checked; while it is null, or its id is -1L, getLawList sends the
     * unfiltered request.
     */
    private SiPolicyCategoryEntity curType = null;
    /**
     * Left edge of the checked tab inside the strip, used to scroll that tab towards the middle.
     */
    private int currentCheckedRadioLeft;
    //用户界面显示的list  加载更多 下拉刷新时候使用
    private List<SiPoliciesDto> lawList;

    /**
     * The page number the server last returned; it changes only on a successful response with a
     * non-null body.
     */
    private int currentPage = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_law_list);
        //view init
        initView();
        //data init
        initData();
        //logic init
        initEvent();
    }

    protected void initView() {
        hScrollView = (HorizontalScrollView) findViewById(R.id.hScrollView);
        radioGroupType = (RadioGroup) findViewById(R.id.radioGroupType);
        lawListView = (PullToRefreshListView) findViewById(R.id.lawListView);
        realListView = lawListView.getRefreshableView();
        // BOTH enables the pull-down and pull-up callbacks that initEvent wires to getLawList.
        lawListView.setMode(PullToRefreshBase.Mode.BOTH);
        lawListView.setScrollingWhileRefreshingEnabled(true);
        //设置空数据时候
        emptyView = (RelativeLayout) findViewById(R.id.emptyView);
        // A single dialog serves every list request; the isShow checks keep overlapping requests
        // from showing it twice or hiding it when it is not shown.
        loadingDialog = DrugLoadingDialog.createProgrssDialog(this);
    }

    protected void initData() {
        SiActionBar.getTitleAndBackActionBar(getSupportActionBar(),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        LawListActivity.this.onBackPressed();
                    }
                }, getResources().getString(
                        R.string.law_title));

        //初始化lawList
        lawList = new ArrayList<SiPoliciesDto>();
        //初始化typeList
        typeList = new ArrayList<SiPolicyCategoryEntity>();
    }

    /**
     * Must run after initData, because the adapter is built over the lawList instance that the
     * callbacks later clear and fill.
     */
    protected void initEvent() {
        //设置listview空数据展示
        emptyView.setVisibility(View.GONE);
        //使用lawList作为数据源
        lawListAdapter = new LawListAdapter(this, lawList);
        lawListView.setAdapter(lawListAdapter);
        //下拉刷新 上拉加载更多
        lawListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(
                    PullToRefreshBase<ListView> refreshView) {
                //下拉查询
                getLawList(false);
            }

            @Override
            public void onPullUpToRefresh(
                    PullToRefreshBase<ListView> refreshView) {
                //加载更多
                getLawList(true);
            }
        });
        // The first load is unfiltered because curType is still null. If categories arrive,
        // checking the first tab loads page 1 again for that tab.
        getLawList(false);
        getLawType();
    }

    /**
     * 获取政策法规列表
     *
     * @param append 是否是追加数据(false 清理之前数据)
     *               此函数会按当前类型或者不分类型请求
     */
    private void getLawList(boolean append) {
        //需要的分页参数
        final boolean isAddToLast = append;
        // For example, with currentPage 3, a pull-up requests page 4, and a pull-down always
        // requests page 1.
        int p;
        if (append) {
            p = currentPage + 1;
        } else {
            p = 1;
        }
        //判断curType是否为'全部' 全部展示 非全部展示
        if (curType == null || curType.getId().equals(-1L)) {
            getLawListNoType(isAddToLast, p);
        } else {
            getLawListByType(isAddToLast, p);
        }
    }

    /**
     * Creates a new REST adapter on every call and sends the city id, the selected category id and
     * the page as strings.
     */
    private void getLawListByType(final boolean isAddToLast, int p) {
        String city_id = CityUtils.getCityId(this);
        String category_id = String.valueOf(curType.getId());
        String page = String.valueOf(p);
        LawNetOperate operate = new NRestAdapter<LawNetOperate>(this,
                HttpHelper.loadBaseHttpUrl(this), LawNetOperate.class)
                .create();
        //判空更新界面
        if (operate == null) {
            // Without a client the pull indicator must still be stopped, or the list would stay in
            // its refreshing state.
            lawListView.onRefreshComplete();
            return;
        }
        if (loadingDialog != null && !loadingDialog.isShow()) {
            loadingDialog.showLoading(null);
        }
        operate.getListByType(city_id, category_id, page,
                new NCallback<PaginationEntity<SiPoliciesDto>>(this,
                        new TypeReference<PaginationEntity<SiPoliciesDto>>() {
                        }) {
                    @Override
                    public void onSuccess(int status, List<Header> headers,
                                          PaginationEntity<SiPoliciesDto> dto) {
                        //如果不是加载更多则清空之前数据
                        if (!isAddToLast) {
                            // Clearing waits for the response, so old rows stay visible until the
                            // new page replaces them.
                            lawList.clear();
                        }
                        if (dto != null) {
                            //当前页码更新,用于下一个请求参数
                            currentPage = dto.getPageNo();
                            //追加request结果到现有list中
                            lawList.addAll(dto.getList());
                        }

                        //更新lawList
                        lawListAdapter.notifyDataSetChanged();
                        //设置listview空数据展示
                        if (lawList.isEmpty()) {
                            // The empty view is attached only once the list is empty. After that,
                            // the ListView shows it whenever the adapter has no rows.
                            realListView.setEmptyView(emptyView);
                        }
                        lawListView.onRefreshComplete();
                        if (loadingDialog != null && loadingDialog.isShow()) {
                            loadingDialog.hideLoading();
                        }
                    }

                    @Override
                    public void onFailure(int status, List<Header> headers,
                                          int errorCode, String message, Throwable t) {
                        // A toast appears only for error codes from -9 to 9 with a non-empty
                        // message; every failure is logged.
                        if (errorCode > -10 && errorCode < 10
                                && StrUtil.isNotEmpty(message)) {
                            Toast.makeText(LawListActivity.this, message,
                                    Toast.LENGTH_LONG).show();
                        }
                        LogUtil.e(LawListActivity.class.getSimpleName(),
                                message);
                        // On failure the list keeps its rows; only the refresh state and the
                        // dialog are reset.
                        lawListView.onRefreshComplete();
                        if (loadingDialog != null && loadingDialog.isShow()) {
                            loadingDialog.hideLoading();
                        }
                    }
                });
    }


    /**
     * Same flow as getLawListByType without the category parameter. The success and failure
     * handling is identical.
     */
    private void getLawListNoType(final boolean isAddToLast, int p) {
        String city_id = CityUtils.getCityId(this);
        String page = String.valueOf(p);
        LawNetOperate operate = new NRestAdapter<LawNetOperate>(this,
                HttpHelper.loadBaseHttpUrl(this), LawNetOperate.class)
                .create();
        //判空更新界面
        if (operate == null) {
            lawListView.onRefreshComplete();
            return;
        }
        if (loadingDialog != null && !loadingDialog.isShow()) {
            loadingDialog.showLoading(null);
        }
        operate.getListNoType(city_id, page,
                new NCallback<PaginationEntity<SiPoliciesDto>>(this,
                        new TypeReference<PaginationEntity<SiPoliciesDto>>() {
                        }) {
                    @Override
                    public void onSuccess(int status, List<Header> headers,
                                          PaginationEntity<SiPoliciesDto> dto) {
                        //如果不是追加 清空之前数据
                        if (!isAddToLast) {
                            lawList.clear();
                        }
                        if (dto != null) {
                            //当前页码更新
                            currentPage = dto.getPageNo();
                            //追加结果到现有list中
                            lawList.addAll(dto.getList());
                        }

                        //更新lawList
                        lawListAdapter.notifyDataSetChanged();
                        //设置listview空数据展示
                        if (lawList.isEmpty()) {
                            realListView.setEmptyView(emptyView);
                        }
                        lawListView.onRefreshComplete();
                        if (loadingDialog != null && loadingDialog.isShow()) {
                            loadingDialog.hideLoading();
                        }
                    }

                    @Override
                    public void onFailure(int status, List<Header> headers,
                                          int errorCode, String message, Throwable t) {
                        if (errorCode > -10 && errorCode < 10
                                && StrUtil.isNotEmpty(message)) {
                            Toast.makeText(LawListActivity.this, message,
                                    Toast.LENGTH_LONG).show();
                        }
                        LogUtil.e(LawListActivity.class.getSimpleName(),
                                message);
                        lawListView.onRefreshComplete();
                        if (loadingDialog != null && loadingDialog.isShow()) {
                            loadingDialog.hideLoading();
                        }
                    }
                });
    }


    /**
     * Loads the categories once. Nothing happens if the REST client cannot be created.
     */
    private void getLawType() {
        LawNetOperate operate = new NRestAdapter<LawNetOperate>(this,
                HttpHelper.loadBaseHttpUrl(this), LawNetOperate.class)
                .create();

        //判空 如果为空不处理
        if (operate == null) {
            return;
        }

        operate.getType(new NCallback<List<SiPolicyCategoryEntity>>(this,
                new TypeReference<List<SiPolicyCategoryEntity>>() {
                }) {
            @Override
            public void onSuccess(int status, List<Header> headers, List<SiPolicyCategoryEntity> list) {
                if (list != null && !list.isEmpty()) {
                    //清理为空数据
                    typeList.clear();
                    //将全部添加到list中
                    typeList.add(SiPolicyCategoryEntity.fakeAll(LawListActivity.this));
                    typeList.addAll(list);
                    initTypeGroup();
                }
                //else 隐藏掉
                else {
                    // A null or empty result hides the strip, so curType stays null and the list
                    // stays unfiltered.
                    hScrollView.setVisibility(View.GONE);
                }
            }

            @Override
            public void onFailure(int status, List<Header> headers,
                                  int errorCode, String message, Throwable t) {
                if (errorCode > -10 && errorCode < 10
                        && StrUtil.isNotEmpty(message)) {
                    Toast.makeText(LawListActivity.this, message,
                            Toast.LENGTH_LONG).show();
                }
                LogUtil.e(LawListActivity.class.getSimpleName(), message);
                //请求失败 隐藏类型栏
                hScrollView.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Adds one button per typeList entry, in list order, and stores the entity as the button's tag
     * so the check listener can read it back.
     */
    private void initTypeGroup() {
        hScrollView.setVisibility(View.VISIBLE);
        for (int i = 0; i < typeList.size(); i++) {
            //对应的一个category对象
            SiPolicyCategoryEntity anEntity = typeList.get(i);
            //手动创建并且设置样式
            RadioButton rb = new RadioButton(this);
            // A transparent drawable hides the radio circle, so only the tab background marks the
            // selection.
            rb.setButtonDrawable(android.R.color.transparent);
            //对应的背景选择器入口(可以按照不同的状态使用不同颜色的背景)
            rb.setBackgroundResource(R.drawable.list_selector_checked_tab_bg);

            // A newly created button is unchecked, so this branch sets main_text_color.
            if (rb.isChecked()) {
                rb.setTextColor(getResources().getColor(R.color.main_radiogroup_text_selected));
            } else {
                rb.setTextColor(getResources().getColor(R.color.main_text_color));
            }
            //宽度为屏幕宽度的1/4
            rb.setLayoutParams(new LinearLayout.LayoutParams(caculateScreenWidth() / 4, LinearLayout.LayoutParams.MATCH_PARENT, 17));

            // The layout params above make each tab a quarter of the visible width; for example,
            // 1080 px gives 270 px per tab, so four tabs fit before scrolling.
            rb.setTextSize(15);
            rb.setGravity(Gravity.CENTER);
            //显示的文字内容
            rb.setText(anEntity.getName());
            //将对应的对象存入tag 选中时直接取出
            rb.setTag(anEntity);
            radioGroupType.addView(rb);
        }

        // Registered before check() below, so the initial check also runs this listener.
        radioGroupType
                .setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

                    @Override
                    public void onCheckedChanged(RadioGroup group, int checkedId) {
                        int checked_radio_button_id = group
                                .getCheckedRadioButtonId();
                        RadioButton rb = (RadioButton) LawListActivity.this
                                .findViewById(checked_radio_button_id);
                        curType = (SiPolicyCategoryEntity) rb.getTag();
                        //选中子rb左边距离
                        currentCheckedRadioLeft = rb.getLeft();
                        //减掉3/8屏幕宽度
                        int width = caculateScreenWidth() * 3 / 8;
                        LawListActivity.this.hScrollView
                                .smoothScrollTo(
                                        currentCheckedRadioLeft - width, 0);
                        //更新列表
                        getLawList(false);
                    }
                });
        if (!typeList.isEmpty()) {
            // Checking the first child runs the listener, which reads the tag, scrolls the strip
            // and reloads. The next line assigns the same entity the tag holds.
            radioGroupType.check(radioGroupType.getChildAt(0).getId());
            //选中 会进入check change
            curType = typeList.get(0);
        }
    }

    /**
     * <p>Description:计算屏幕宽度 <p>
     */
    private int caculateScreenWidth() {
        // Returns the right edge of the window's visible frame, which serves as the width for tab
        // sizing and centring.
        Rect outRect = new Rect();
        this.getWindow().getDecorView()
                .getWindowVisibleDisplayFrame(outRect);
        return outRect.right;
    }
}
