/*
 * Shows a pull-to-refresh, paginated list of one department's doctors, with a sort drop-down and a
 * filter drop-down that narrow the list by doctor title, hospital grade and visit date. onCreate
 * runs initView, initData and initEvent in that order and then loads page one. Every reload or
 * append goes through getDoctorList, which sends the department id, the current orderType, the
 * page number and doctorFilterData to the doctor service. Filter choices are staged in the tags of
 * two text views and in filterDate, and are copied into doctorFilterData only when Confirm is
 * pressed; closing the filter pop-up resets the title and grade radio buttons from
 * doctorFilterData. The selectable dates are fetched by getDaysPre whenever a list load succeeds
 * while the date list is still empty.
 */
package com.neusoft.gopayyt.doctor;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.fasterxml.jackson.core.type.TypeReference;
import com.neusoft.gopayyt.R;
import com.neusoft.gopayyt.base.http.HttpHelper;
import com.neusoft.gopayyt.base.net.NCallback;
import com.neusoft.gopayyt.base.net.NRestAdapter;
import com.neusoft.gopayyt.base.utils.LogUtil;
import com.neusoft.gopayyt.base.utils.StrUtil;
import com.neusoft.gopayyt.core.net.cookie.PersistentCookieStore;
import com.neusoft.gopayyt.core.ui.activity.SiActivity;
import com.neusoft.gopayyt.core.ui.view.pull2fresh.PullToRefreshBase;
import com.neusoft.gopayyt.core.ui.view.pull2fresh.PullToRefreshListView;
import com.neusoft.gopayyt.doctor.DoctorListNoFilterActivity.FetchDoctorUnify;
import com.neusoft.gopayyt.doctor.fragment.DoctorTitleListFragment;
import com.neusoft.gopayyt.function.actionbar.SiActionBar;
import com.neusoft.gopayyt.function.doctor.DoctorListAdapter;
import com.neusoft.gopayyt.function.doctor.DoctorScheduleGridAdapter;
import com.neusoft.gopayyt.function.doctor.data.DoctorFilterData;
import com.neusoft.gopayyt.function.doctor.data.DoctorOrderType;
import com.neusoft.gopayyt.function.doctor.data.HisDoctorEntity;
import com.neusoft.gopayyt.function.doctor.data.HisDoctorTitle;
import com.neusoft.gopayyt.function.hospitallist.data.HisHospitalEntity;
import com.neusoft.gopayyt.function.hospitallist.data.HosGradeAppType;
import com.neusoft.gopayyt.function.pagination.PaginationEntity;
import com.neusoft.gopayyt.search.SearchActivity;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import retrofit.client.Header;

/**
 * Screen holding the doctor list and its two drop-downs. docList, currentPage, orderType and
 * doctorFilterData are shared between the listeners and the network callbacks, and each call to
 * getDoctorList reads or updates them.
 */
public class DoctorListFilterActivity extends SiActivity {
    /**
     * 科室 ID
     */
    public static final String INTENT_KEY_DEPT = "deptid";
    /**
     * Set in getIntentData with getLongExtra, so it is 0 when the extra is absent and stays null
     * only when there is no Intent. It is sent unchanged with both the doctor-list request and the
     * date request.
     */
    private Long deptid;  // 科室ID
    private HisHospitalEntity hisHos;
    private RadioGroup radioGroupList;
    /**
     * Pull-to-refresh wrapper; realListView is the ListView inside it and is where the scroll
     * listener and the empty view are attached.
     */
    private PullToRefreshListView listView;
    private RelativeLayout emptyView;
    private RadioButton radioButtonListSort;
    private RadioButton radioButtonListFilter;

    /**
     * Content views for the two pop-ups. They are inflated once in initView and wrapped by a
     * PopupWindow the first time each drop-down opens.
     */
    private LinearLayout popViewSort;
    private LinearLayout popViewFilter;

    // 排序弹出框
    private TextView textViewSortDefault;
    private TextView textViewSortGrade;
    private TextView textViewSortTitle;
    // 筛选弹出框
    private RadioGroup radioGroupTitle;
    private RadioGroup radioGroupGrade;

    /**
     * Labels for the pending title and grade choice. Their tags carry the matching enum value, or
     * null for the "all" option, and Confirm reads these tags into doctorFilterData.
     */
    private TextView textViewTitle;
    private TextView textViewGrade;

    private RadioButton radioButtonTitleNone;
    private RadioButton radioButtonTitleHead;
    private RadioButton radioButtonTitleDeputyhead;
    private RadioButton radioButtonTitleDoctor;

    private RadioButton radioButtonGradeNone;
    private RadioButton radioButtonGrade3a;
    private RadioButton radioButtonGrade3;
    private RadioButton radioButtonGrade2;
    private RadioButton radioButtonGradeOther;

    private Button buttonConfirmFilter;
    /**
     * Shown and hidden together with layoutDatePick, depending on whether any dates are available.
     */
    private Button buttonDateClear;
    // 日期
    private GridView gridViewDate;
    private TextView textViewDate;
    private LinearLayout layoutDatePick;

    // 下拉控件
    private PopupWindow popupWindowSort;
    /**
     * Both pop-ups are created lazily on first open and then reused. Each toolbar button closes
     * the other pop-up before toggling its own.
     */
    private PopupWindow popupWindowFilter;

    private ListView realListView;
    // 排序类型
    private DoctorOrderType orderType;

    // 筛选后的结果
    private DoctorFilterData doctorFilterData;

    private DoctorListAdapter doctorAdapter;
    private List<HisDoctorEntity> docList;
    /**
     * Page number last reported by the server. A pull-up requests currentPage + 1, and any other
     * load requests page 1. Example: after page 3 arrives, a pull-up asks for page 4, while a
     * pull-down, a new sort or a new filter asks for page 1 and clears the list on success.
     */
    private int currentPage = 1;

    /**
     * Selectable dates. The same list object is handed to daysAdapter, so it is filled in place
     * and the adapter is notified rather than the list being replaced.
     */
    private List<Date> days;
    /**
     * One pattern is used for both the date label and the seeDate value sent to the server, so the
     * two always show the same text.
     */
    private SimpleDateFormat dateFormat;
    private DoctorScheduleGridAdapter daysAdapter;
    /**
     * Date picked in the grid but not yet applied. It reaches doctorFilterData only when Confirm
     * is pressed, and null means no date criterion.
     */
    private Date filterDate;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_doctor_filter_list);

        // The order matters: initView creates docList, days and the pop-up views that initEvent
        // binds adapters and listeners to. The first getDoctorList also needs doctorAdapter from
        // initEvent and deptid from initData.
        initView();
        initData();
        initEvent();
        getDoctorList(false);
    }

    /**
     * Looks up the screen's views and the views inside both pop-up layouts. It also creates the
     * list, filter and date state that the later steps depend on.
     */
    @Override
    protected void initView() {
        radioGroupList = (RadioGroup) findViewById(R.id.radioGrouplist);
        listView = (PullToRefreshListView) findViewById(R.id.doctorListView);
        emptyView = (RelativeLayout) findViewById(R.id.emptyView);
        radioButtonListSort = (RadioButton) findViewById(R.id.radioButtonListSort);
        radioButtonListFilter = (RadioButton) findViewById(R.id.radioButtonListFilter);

        // 设置属性
        listView.setMode(PullToRefreshBase.Mode.BOTH);
        // Mode BOTH enables the two gestures handled in initEvent: pull down reloads from page 1,
        // and pull up appends the next page. Scrolling stays possible while a refresh is running.
        listView.setScrollingWhileRefreshingEnabled(true);
        realListView = listView.getRefreshableView();

        LayoutInflater mLayoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated without a parent. The pop-up size therefore comes from the PopupWindow
        // constructor (full width, content height), not from the layout root.
        popViewSort = (LinearLayout) mLayoutInflater.inflate(R.layout.view_doctor_list_popup_sort, null);
        popViewFilter = (LinearLayout) mLayoutInflater.inflate(R.layout.view_doctor_filter_list_popup_filter, null);

        textViewSortDefault = (TextView) popViewSort.findViewById(R.id.textViewSortDefault);
        textViewSortGrade = (TextView) popViewSort.findViewById(R.id.textViewSortGrade);
        textViewSortTitle = (TextView) popViewSort.findViewById(R.id.textViewSortTitle);

        radioGroupTitle = (RadioGroup) popViewFilter.findViewById(R.id.radioGroupTitle);
        radioGroupGrade = (RadioGroup) popViewFilter.findViewById(R.id.radioGroupGrade);
        textViewTitle = (TextView) popViewFilter.findViewById(R.id.textViewTitle);
        textViewGrade = (TextView) popViewFilter.findViewById(R.id.textViewGrade);
        radioButtonTitleNone = (RadioButton) popViewFilter.findViewById(R.id.radioButtonTitleNone);
        radioButtonTitleHead = (RadioButton) popViewFilter.findViewById(R.id.radioButtonTitleHead);
        radioButtonTitleDeputyhead = (RadioButton) popViewFilter.findViewById(R.id.radioButtonTitleDeputyhead);
        radioButtonTitleDoctor = (RadioButton) popViewFilter.findViewById(R.id.radioButtonTitleDoctor);
        radioButtonGradeNone = (RadioButton) popViewFilter.findViewById(R.id.radioButtonGradeNone);
        radioButtonGrade3a = (RadioButton) popViewFilter.findViewById(R.id.radioButtonGrade3a);
        radioButtonGrade3 = (RadioButton) popViewFilter.findViewById(R.id.radioButtonGrade3);
        radioButtonGrade2 = (RadioButton) popViewFilter.findViewById(R.id.radioButtonGrade2);
        radioButtonGradeOther = (RadioButton) popViewFilter.findViewById(R.id.radioButtonGradeOther);
        buttonConfirmFilter = (Button) popViewFilter.findViewById(R.id.buttonConfirmFilter);
        buttonDateClear = (Button) popViewFilter.findViewById(R.id.buttonDateClear);
        gridViewDate = (GridView) popViewFilter.findViewById(R.id.gridViewDate);
        textViewDate = (TextView) popViewFilter.findViewById(R.id.textViewDate);
        layoutDatePick = (LinearLayout) popViewFilter.findViewById(R.id.layoutDatePick);

        // Starting state before any user choice: an empty list, a filter with no title, grade or
        // date, and the default ordering.
        docList = new ArrayList<>();
        doctorFilterData = new DoctorFilterData();
        orderType = DoctorOrderType.doctordefalut;
        days = new ArrayList<>();
        dateFormat = new SimpleDateFormat("yyyy-MM-dd");
    }

    /**
     * Reads the department id, then sets up the action bar. Its back button calls onBackPressed
     * and its search icon opens SearchActivity.
     */
    @Override
    protected void initData() {
        getIntentData();
        // 初始化 ActionBar
        SiActionBar.getTitleBackImgbtnActionBar(getSupportActionBar(), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onBackPressed();
                    }
                }, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent();
                        intent.setClass(DoctorListFilterActivity.this, SearchActivity.class);
                        startActivity(intent);
                    }
                },
                getResources().getString(R.string.activity_doctor_list_title_default),
                R.drawable.ico_search_blue);
    }

    /**
     * Builds the adapters over the shared lists and wires every listener: refresh gestures, the
     * two drop-down toggles, the sort options, the filter radio groups, Confirm, the date grid and
     * the date clear button.
     */
    @Override
    protected void initEvent() {
        // 初始化默认不显示
        emptyView.setVisibility(View.GONE);

        // The adapter keeps a reference to docList, so the callbacks in getDoctorList only change
        // docList and call notifyDataSetChanged.
        doctorAdapter = new DoctorListAdapter(this, docList, null);
        listView.setAdapter(doctorAdapter);

        // 上拉下拉事件
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Puts the time of this refresh, as an abbreviated date and time, into the pull
                // header's last-updated text.
                String label = DateUtils.formatDateTime(getApplicationContext(), System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                // Update the LastUpdatedLabel
                listView.getLoadingLayoutProxy().setLastUpdatedLabel(getString(R.string.pulltorefresh_last_refresh) + label);
                // Do work to refresh the list here
                getDoctorList(false);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Same label update, but this gesture loads the next page and appends it instead
                // of replacing the list.
                String label = DateUtils.formatDateTime(getApplicationContext(), System.currentTimeMillis(),
                        DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                // Update the LastUpdatedLabel
                listView.getLoadingLayoutProxy().setLastUpdatedLabel(getString(R.string.pulltorefresh_last_refresh) + label);
                // Do work to refresh the list here
                getDoctorList(true);
            }
        });

        radioButtonListSort.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Keeps only one pop-up open at a time: opening sort first closes filter, and
                // opening filter first closes sort.
                if (popupWindowFilter != null && popupWindowFilter.isShowing()) {
                    popupWindowFilter.dismiss();
                }
                // 开启下拉框
                startPopupWindowSort();
            }
        });
        radioButtonListFilter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (popupWindowSort != null && popupWindowSort.isShowing()) {
                    popupWindowSort.dismiss();
                }
                // 开启下拉框
                startPopupWindowFilter();
            }
        });
        // 排序
        textViewSortDefault.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // popupWindowSort is non-null here because these text views are reachable only
                // inside the sort pop-up. Each sort option stores its order type, copies its label
                // onto the sort button and reloads from page 1 with the current filter.
                popupWindowSort.dismiss();
                orderType = DoctorOrderType.doctordefalut;
                radioButtonListSort.setText(textViewSortDefault.getText());
                getDoctorList(false);
            }
        });
        textViewSortGrade.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindowSort.dismiss();
                orderType = DoctorOrderType.hosgrade;
                radioButtonListSort.setText(textViewSortGrade.getText());
                getDoctorList(false);
            }
        });
        textViewSortTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindowSort.dismiss();
                orderType = DoctorOrderType.title;
                radioButtonListSort.setText(textViewSortTitle.getText());
                getDoctorList(false);
            }
        });

        // 职称单选事件
        radioGroupTitle.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Only stages the choice: the label is updated and the tag is set to the title
                // enum, or to null for "all"; nothing is sent until Confirm. This listener also
                // runs when onDismiss calls setChecked, and that is how the tag gets reset.
                switch (checkedId) {
                    case R.id.radioButtonTitleNone: // 全部
                        textViewTitle.setText(radioButtonTitleNone.getText());
                        textViewTitle.setTag(null);
                        break;
                    case R.id.radioButtonTitleHead: // 主任
                        textViewTitle.setText(radioButtonTitleHead.getText());
                        textViewTitle.setTag(HisDoctorTitle.chiefPhysician);
                        break;
                    case R.id.radioButtonTitleDeputyhead: // 副主任
                        textViewTitle.setText(radioButtonTitleDeputyhead.getText());
                        textViewTitle.setTag(HisDoctorTitle.deputyChiefPhysician);
                        break;
                    case R.id.radioButtonTitleDoctor: // 医生
                        textViewTitle.setText(radioButtonTitleDoctor.getText());
                        textViewTitle.setTag(HisDoctorTitle.physician);
                        break;
                }
            }
        });
        // 等级单选事件
        radioGroupGrade.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Same staging as for titles. The grade tag holds a HosGradeAppType, and null
                // stands for "all".
                switch (checkedId) {
                    case R.id.radioButtonGradeNone: // 全部
                        textViewGrade.setText(radioButtonGradeNone.getText());
                        textViewGrade.setTag(null);
                        break;
                    case R.id.radioButtonGrade3a: // 三甲
                        textViewGrade.setText(radioButtonGrade3a.getText());
                        textViewGrade.setTag(HosGradeAppType.threeAGrade);
                        break;
                    case R.id.radioButtonGrade3: // 3级
                        textViewGrade.setText(radioButtonGrade3.getText());
                        textViewGrade.setTag(HosGradeAppType.threeGrade);
                        break;
                    case R.id.radioButtonGrade2: // 2级
                        textViewGrade.setText(radioButtonGrade2.getText());
                        textViewGrade.setTag(HosGradeAppType.twoGrade);
                        break;
                    case R.id.radioButtonGradeOther: // 其他
                        textViewGrade.setText(radioButtonGradeOther.getText());
                        textViewGrade.setTag(HosGradeAppType.othersGrade);
                        break;
                }
            }
        });
        // 确定事件，同时选择的内容合并放到筛选结果中
        buttonConfirmFilter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Copies the staged tags and date into doctorFilterData. A null tag or date clears
                // that criterion instead of keeping the previous one. Example: title tag
                // chiefPhysician, grade tag null and a picked date give title chiefPhysician, no
                // grade, and seeDate as yyyy-MM-dd text.
                if (textViewTitle.getTag() != null) {
                    doctorFilterData.setDoctorTitle((HisDoctorTitle) textViewTitle.getTag());
                } else {
                    doctorFilterData.setDoctorTitle(null);
                }
                if (textViewGrade.getTag() != null) {
                    doctorFilterData.setHosGrade((HosGradeAppType) textViewGrade.getTag());
                } else {
                    doctorFilterData.setHosGrade(null);
                }
                if (filterDate != null){
                    doctorFilterData.setSeeDate(dateFormat.format(filterDate));
                }else{
                    doctorFilterData.setSeeDate(null);
                }
                // Dismissing fires onDismiss, which finds doctorFilterData already matching the
                // radio buttons. The reload then starts from page 1 with the new filter.
                popupWindowFilter.dismiss();
                getDoctorList(false);
            }
        });

        // 日期点击事件
        daysAdapter = new DoctorScheduleGridAdapter(this, days);
        gridViewDate.setAdapter(daysAdapter);
        gridViewDate.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // Marks the tapped cell and stages filterDate; the filter is not applied yet.
                // notifyDataSetInvalidated redraws the grid so the highlight follows
                // setSelectItem.
                daysAdapter.setSelectItem(position);
                Date date = days.get(position);
                filterDate = date;
                textViewDate.setText(dateFormat.format(date));
                daysAdapter.notifyDataSetInvalidated();
            }

        });

        buttonDateClear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // -1 selects no cell, and the label falls back to the "none" text. The cleared
                // date takes effect on the next Confirm.
                daysAdapter.setSelectItem(-1);
                filterDate = null;
                textViewDate.setText(getString(R.string.activity_doctor_list_filter_type_none));
                daysAdapter.notifyDataSetInvalidated();
            }
        });

        // 滑动时暂停加载图片
        realListView.setOnScrollListener(
                new PauseOnScrollListener(ImageLoader.getInstance(), true, true));
    }

    /**
     * Leaves deptid null when there is no Intent; otherwise a missing extra gives 0.
     */
    private void getIntentData() {
        Intent intent = getIntent();
        if (intent == null) {
            return;
        }
        this.deptid = intent.getLongExtra(INTENT_KEY_DEPT, 0L);
    }

    /**
     * 开启排序下拉框
     */
    private void startPopupWindowSort() {
        // Built once. Later calls go straight to the show-or-hide toggle below.
        if (popupWindowSort == null) {
            popupWindowSort = new PopupWindow(popViewSort,
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            // 点击外面可以消失
            popupWindowSort.setOutsideTouchable(true);
            popupWindowSort.setTouchable(true);
            popupWindowSort.setAnimationStyle(R.style.AnimationDropDownPop);//设置动画效果
            // A touch outside the window is consumed here, and the pop-up is closed 100 ms later.
            // The runnable checks isShowing again because the window may already be closed by
            // then.
            popupWindowSort.setTouchInterceptor(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (popupWindowSort != null && popupWindowSort.isShowing()) {
                                    popupWindowSort.dismiss();
                                }
                            }
                        }, 100);
                        return true;
                    }
                    return false;
                }
            });
        }
        // Acts as a toggle: a showing pop-up is closed; otherwise it drops down under the sort
        // button, offset 2 pixels down.
        if (popupWindowSort != null) {
            if (popupWindowSort.isShowing()) {
                popupWindowSort.dismiss();
            } else {
                popupWindowSort.showAsDropDown(radioButtonListSort, 0, 2);
            }
        }
    }

    /**
     * 开启筛选下拉框
     */
    private void startPopupWindowFilter() {
        if (popupWindowFilter == null) {
            popupWindowFilter = new PopupWindow(popViewFilter,
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);

            // 解决点击外部消失的问题
            popupWindowFilter.setBackgroundDrawable(new ColorDrawable(0));
            popupWindowFilter.setOutsideTouchable(true);
            popupWindowFilter.setTouchable(true);
            // Unlike the sort pop-up, the filter window is focusable, so it takes input focus
            // while open.
            popupWindowFilter.setFocusable(true);
            popupWindowFilter.setBackgroundDrawable(new ColorDrawable());
            popupWindowFilter.setAnimationStyle(R.style.AnimationDropDownPop);//设置动画效果
            // Same delayed close on an outside touch as the sort pop-up.
            popupWindowFilter.setTouchInterceptor(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (popupWindowFilter != null && popupWindowFilter.isShowing()) {
                                    popupWindowFilter.dismiss();
                                }
                            }
                        }, 100);
                        return true;
                    }
                    return false;
                }
            });
            // Discards unconfirmed radio changes by re-checking the buttons that match
            // doctorFilterData. setChecked triggers the group listeners, so the text-view tags are
            // reset too, and a later Confirm cannot pick up a discarded choice. filterDate and the
            // grid selection are not changed here.
            popupWindowFilter.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    // 由于 RadioButton 不能重复选择
                    // 所以这里我们每次都根据之前的选项设置一下
                    // 然后再由内容进行控制

                    // 得到筛选参数对象
                    HisDoctorTitle doctorTitle = doctorFilterData.getDoctorTitle();
                    HosGradeAppType hosGrade = doctorFilterData.getHosGrade();

                    // A title with no criterion maps to the "all" button.
                    if (doctorTitle == null) {
                        radioButtonTitleNone.setChecked(true);
                        textViewTitle.setText(radioButtonTitleNone.getText());
                    } else {
                        switch (doctorTitle) {
                            case chiefPhysician:
                                radioButtonTitleHead.setChecked(true);
                                textViewTitle.setText(radioButtonTitleHead.getText());
                                break;
                            case deputyChiefPhysician:
                                radioButtonTitleDeputyhead.setChecked(true);
                                textViewTitle.setText(radioButtonTitleDeputyhead.getText());
                                break;
                            case physician:
                                radioButtonTitleDoctor.setChecked(true);
                                textViewTitle.setText(radioButtonTitleDoctor.getText());
                                break;
                        }
                    }
                    if (hosGrade == null) {
                        radioButtonGradeNone.setChecked(true);
                        textViewGrade.setText(radioButtonGradeNone.getText());
                    } else {
                        switch (hosGrade) {
                            case threeAGrade:
                                radioButtonGrade3a.setChecked(true);
                                textViewGrade.setText(radioButtonGrade3a.getText());
                                break;
                            case threeGrade:
                                radioButtonGrade3.setChecked(true);
                                textViewGrade.setText(radioButtonGrade3.getText());
                                break;
                            case twoGrade:
                                radioButtonGrade2.setChecked(true);
                                textViewGrade.setText(radioButtonGrade2.getText());
                                break;
                            // The default branch covers othersGrade and any other grade value, all
                            // shown as "other".
                            default:
                                radioButtonGradeOther.setChecked(true);
                                textViewGrade.setText(radioButtonGradeOther.getText());
                                break;
                        }
                    }
                }
            });
        }
        // Toggles the filter pop-up the same way, anchored under the filter button.
        if (popupWindowFilter != null) {
            if (popupWindowFilter.isShowing()) {
                popupWindowFilter.dismiss();
            } else {
                popupWindowFilter.showAsDropDown(radioButtonListFilter, 0, 2);
            }
        }
    }


    /**
     * 得到医生列表
     */
    private void getDoctorList(boolean isAddToLast) {
        // 加载更多时页码加1
        int pno = isAddToLast ? currentPage + 1 : 1;

        // Builds a new service proxy for each call from the base URL. pno, computed above, is 1
        // for a fresh load and currentPage + 1 for an append. If the proxy is null, the refresh
        // indicator is stopped and nothing is loaded.
        FetchDoctorUnify fetchDoctorUnify =
                new NRestAdapter<FetchDoctorUnify>(
                        this,
                        HttpHelper.loadBaseHttpUrl(this),
                        FetchDoctorUnify.class)
                        .create();
        if (fetchDoctorUnify == null) {
            listView.onRefreshComplete();
            return;
        }
        // Sends the department, the current sort, the page and the whole filter object. The
        // TypeReference tells the callback which generic type to deserialize the paged body into.
        fetchDoctorUnify.getDoctorList(1,
                deptid, orderType, pno, doctorFilterData, new NCallback<PaginationEntity<HisDoctorEntity>>(this,
                        new TypeReference<PaginationEntity<HisDoctorEntity>>(){

                        }) {
                    @Override
                    public void onSuccess(int statusCode, List<Header> headers, PaginationEntity<HisDoctorEntity> responseBody) {
                        // A fresh load clears the old rows only after a response arrives, so a
                        // failed refresh leaves the current list on screen.
                        if (!isAddToLast) {
                            docList.clear();
                        }
                        if (responseBody != null) {
                            // currentPage takes the server's page number rather than pno, so the
                            // next pull-up continues from the page actually returned. A null body
                            // leaves both the page and the list unchanged.
                            currentPage = responseBody.getPageNo();
                            docList.addAll(responseBody.getList());
                        }
                        doctorAdapter.notifyDataSetChanged();

                        // 当数据为空时
                        if (docList.isEmpty() && days.isEmpty()) {
                            layoutDatePick.setVisibility(View.GONE);
                            buttonDateClear.setVisibility(View.GONE);
                            realListView.setEmptyView(emptyView);
                        }

                        // 显示当数据为空时的提示
                        if (docList.isEmpty()) {
                            // Shown for every load that ends with no rows, including an append
                            // that returns nothing onto an already empty list.
                            showEmptyDialog();
                        }
                        if (days.isEmpty()) {
                            // Dates are requested after any successful load while days is still
                            // empty, so they are fetched again if an earlier date request returned
                            // nothing.
                            getDaysPre();
                        }
                        // 刷新完毕
                        listView.onRefreshComplete();
                    }

                    @Override
                    public void onFailure(int statusCode, List<Header> headers, int errorCode, String responseErrorMessage, Throwable error) {
                        // Toasts the server message only for error codes from -9 through 9 with a
                        // non-empty message; other failures are only logged. The refresh indicator
                        // is stopped on both the success path and the failure path.
                        if (errorCode > -10 && errorCode < 10 && StrUtil.isNotEmpty(responseErrorMessage)) {
                            Toast.makeText(DoctorListFilterActivity.this,
                                    responseErrorMessage,
                                    Toast.LENGTH_LONG).show();
                        }
                        LogUtil.e(DoctorTitleListFragment.class, responseErrorMessage);
                        listView.onRefreshComplete();
                    }
                });
    }

    /**
     * Notice that no doctor matched. cancelable(false) means only the confirm button closes it.
     */
    private void showEmptyDialog() {
        new MaterialDialog.Builder(this)
                .title(R.string.prompt_alert)
                .content(R.string.activity_doctor_list_empty_alert)
                .positiveText(R.string.action_confirm)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        dialog.dismiss();
                    }
                })
                .cancelable(false)
                .show();
    }

    /**
     * 得到可筛选的日期
     */
    private void getDaysPre() {
        // Unlike the list request, this proxy is built with the persistent cookie store attached.
        PersistentCookieStore cookieStore = new PersistentCookieStore(this);
        FetchDoctorUnify fetchDoctorUnify =
                new NRestAdapter<FetchDoctorUnify>(
                        this,
                        HttpHelper.loadBaseHttpUrl(this),
                        FetchDoctorUnify.class)
                        .setCookie(cookieStore)
                        .create();
        if (fetchDoctorUnify == null) {
            return;
        }
        int pastDays = 6;
        fetchDoctorUnify.getDaysPre(1, deptid, pastDays, new NCallback<List<Date>>(this,
                new TypeReference<List<Date>>(){

                }) {
            @Override
            public void onSuccess(int statusCode, List<Header> headers, List<Date> responseBody) {
                // A null body changes nothing. An empty list hides the date picker and its clear
                // button. Otherwise the picker is shown and the dates are copied into the shared
                // list that daysAdapter reads.
                if (responseBody != null) {
                    days.clear();
                    if (responseBody.isEmpty()) {
                        layoutDatePick.setVisibility(View.GONE);
                        buttonDateClear.setVisibility(View.GONE);
                    } else {
                        layoutDatePick.setVisibility(View.VISIBLE);
                        buttonDateClear.setVisibility(View.VISIBLE);
                        days.addAll(responseBody);
                        daysAdapter.notifyDataSetChanged();
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, List<Header> headers, int errorCode, String responseErrorMessage, Throwable error) {
                if (errorCode > -10 && errorCode < 10 && StrUtil.isNotEmpty(responseErrorMessage)) {
                    Toast.makeText(DoctorListFilterActivity.this,
                            responseErrorMessage,
                            Toast.LENGTH_LONG).show();
                }
                LogUtil.e(DoctorTitleListFragment.class, responseErrorMessage);
                // Hides the picker on failure and leaves days as it was, so the next successful
                // list load asks for dates again if days is still empty.
                layoutDatePick.setVisibility(View.GONE);
                buttonDateClear.setVisibility(View.GONE);
            }
        });
    }
}
