/*
 * Shows a pull-to-refresh list of doctors for one department, filtered by a visit date. A grid of
 * days open for booking sits at the bottom, and a 更多 button opens a calendar screen for other
 * dates. On first creation the view is inflated, widgets are bound, the hospital and department
 * are read from the host activity and listeners are attached; then the open days are fetched. The
 * first returned day becomes the query date and triggers the first doctor page load. Picking a
 * grid day, coming back from the calendar and pulling the list all lead to getDoctorList, which
 * sends the date held in doctorFilterData.
 */
package com.neusoft.gopayyt.doctor.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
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
import com.neusoft.gopayyt.core.ui.activity.v4.SiFragment;
import com.neusoft.gopayyt.core.ui.view.pull2fresh.PullToRefreshBase;
import com.neusoft.gopayyt.core.ui.view.pull2fresh.PullToRefreshListView;
import com.neusoft.gopayyt.doctor.CalendarMoreActivity;
import com.neusoft.gopayyt.doctor.DoctorListNoFilterActivity;
import com.neusoft.gopayyt.function.department.data.HisDepartmentEntity;
import com.neusoft.gopayyt.function.doctor.DoctorScheduleGridAdapter;
import com.neusoft.gopayyt.function.doctor.DoctorTitleListAdapter;
import com.neusoft.gopayyt.function.doctor.data.DoctorFilterData;
import com.neusoft.gopayyt.function.doctor.data.DoctorOrderType;
import com.neusoft.gopayyt.function.doctor.data.HisDoctorEntity;
import com.neusoft.gopayyt.function.hospitallist.data.HisHospitalEntity;
import com.neusoft.gopayyt.function.pagination.PaginationEntity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import retrofit.client.Header;

/**
 * 按出诊日期查询的医生列表，医院和科室从父级Activity取得
 */
public class DoctorTimeListFragment extends SiFragment {

	/** 返回码日期 */
	private static final int RESULT_CODE_DATE = 0x00;

	private Activity mActivity;

	private LayoutInflater inflater;

	private View mView;

	/** 医院 */
	private HisHospitalEntity hisHos;

	/** 科室 */
	private HisDepartmentEntity hisDept;

	private PullToRefreshListView listView;

	private RelativeLayout emptyView;

	private ListView realListView;

	/** 筛选器 */
	private DoctorFilterData doctorFilterData;

	/** 医生列表 */
	private List<HisDoctorEntity> docList;

	// 适配器
	private DoctorTitleListAdapter docAdapter;

	/** 当前页号，用于分页查询 */
	private int currentPage = 1;

	/** 日期列表 */
	private List<Date> days;

	/** 底部日期GridView */
	private GridView gridViewDate;

	/** 日期适配器 */
	private DoctorScheduleGridAdapter daysAdapter;

	/** 底部日期选择布局 */
	private LinearLayout layoutDatePick;

	/**
	 * Formats dates as yyyy-MM-dd for doctorFilterData.setSeeDate, whether the date is the first
	 * open day, a grid pick or a calendar result.
	 */
	private SimpleDateFormat dateFormat;

	/**
	 * Month-day format, used only for the second line of the 更多 button label after a calendar
	 * pick.
	 */
	private SimpleDateFormat dateFormatGrid;

	/** 更多显示View */
	private TextView textViewMore;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mActivity = getActivity();
		this.inflater = inflater;
		// The root view is built once and kept across view re-creation, so the setup and the first
		// network fetch below run only while mView is still null; a reused view keeps its loaded
		// lists.
		if (mView == null) {
			mView = inflater.inflate(R.layout.fragment_doctor_time_list,
					container, false);
			// Order matters: initView creates the widgets and lists, initData reads hisHos and
			// hisDept that initEvent hands to the adapter, and getDaysPre runs last because its
			// callback uses daysAdapter and starts the first doctor query.
			initView();
			initData();
			initEvent();
			getDaysPre();
		} else {
			// 缓存的rootView需要判断是否已经被加过parent，如果有parent需要从parent删除，要不然会发生这个rootview已经有parent的错误。
			ViewGroup parent = (ViewGroup) mView.getParent();
			if (parent != null) {
				parent.removeView(mView);
			}
		}
		return mView;
	}

	@Override
	protected void initView() {
		this.listView = (PullToRefreshListView) mView
				.findViewById(R.id.doctorListView);
		this.emptyView = (RelativeLayout) mView.findViewById(R.id.emptyView);
		this.textViewMore = (TextView) mView.findViewById(R.id.textViewMore);
		this.gridViewDate = (GridView) mView.findViewById(R.id.gridViewDate);
		this.layoutDatePick = (LinearLayout) mView
				.findViewById(R.id.layoutDatePick);
		// 设置加载模式
		this.listView.setMode(PullToRefreshBase.Mode.BOTH);
		// 上拉刷新滚动时是否可用
		listView.setScrollingWhileRefreshingEnabled(true);
		realListView = listView.getRefreshableView();

		docList = new ArrayList<HisDoctorEntity>();
		doctorFilterData = new DoctorFilterData();

		// This same list instance is given to DoctorScheduleGridAdapter, so clearing or adding
		// here changes what the grid shows once the adapter is notified.
		days = new ArrayList<Date>();
		dateFormat = new SimpleDateFormat("yyyy-MM-dd");
		dateFormatGrid = new SimpleDateFormat("MM-dd");
	}

	@Override
	protected void initData() {
		// The host must be a DoctorListNoFilterActivity or these casts throw ClassCastException;
		// hisDept is dereferenced for its id on every query and on the 更多 click.
		hisDept = ((DoctorListNoFilterActivity) mActivity).getDept();
		hisHos = ((DoctorListNoFilterActivity) mActivity).getHos();
	}

	@Override
	protected void initEvent() {
		// 隐藏空内容画面
		emptyView.setVisibility(View.GONE);
		// The adapter holds the docList instance itself, so the callbacks in getDoctorList only
		// edit docList and then call notifyDataSetChanged.
		docAdapter = new DoctorTitleListAdapter(mActivity, docList, hisHos,
				hisDept);
		listView.setAdapter(docAdapter);

		// 下拉刷新功能注册
		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				// 设置刷新时显示的最后更新时间
				String label = DateUtils.formatDateTime(
						mActivity.getApplicationContext(),
						System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE
								| DateUtils.FORMAT_ABBREV_ALL);
				listView.getLoadingLayoutProxy().setLastUpdatedLabel(
						getString(R.string.pulltorefresh_last_refresh) + label);
				// 查询医生信息
				getDoctorList(false);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// 设置刷新时显示的最后更新时间
				String label = DateUtils.formatDateTime(
						mActivity.getApplicationContext(),
						System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE
								| DateUtils.FORMAT_ABBREV_ALL);
				listView.getLoadingLayoutProxy().setLastUpdatedLabel(
						getString(R.string.pulltorefresh_last_refresh) + label);

				// 查询医生信息
				getDoctorList(true);
			}
		});

		/** 设置GridView的选择事件 */
		daysAdapter = new DoctorScheduleGridAdapter(mActivity, days);
		// The grid starts empty here and fills only when getDaysPre succeeds with at least one
		// date.
		gridViewDate.setAdapter(daysAdapter);
		gridViewDate.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// 选中时设置背景，其他取消选中
				daysAdapter.setSelectItem(position);
				daysAdapter.notifyDataSetInvalidated();
				// 恢复更多按钮状态
				textViewMore.setText("更多");
				// 设置查询日期，并进行查询
				Date date = days.get(position);
				// Setting a new date and reloading with false restarts at page 1; rows for the
				// earlier date are replaced only when the reply succeeds.
				doctorFilterData.setSeeDate(dateFormat.format(date));
				getDoctorList(false);

			}
		});

		/** 设置更多的点击事件事件 */
		textViewMore.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(mActivity, CalendarMoreActivity.class);
				intent.putExtra("hisDeptId", hisDept.getId());
				// RESULT_CODE_DATE serves as the request code here, and onActivityResult acts only
				// when that code comes back together with RESULT_OK.
				startActivityForResult(intent, RESULT_CODE_DATE);
			}
		});
	}

	/**
	 * 取得开放预约的日期列表
	 */
	private void getDaysPre() {

		// 初始化Retrofit
		NRestAdapter<DoctorListNoFilterActivity.FetchDoctorUnify> restAdapter = new NRestAdapter<>(mActivity,
				HttpHelper.loadBaseHttpUrl(mActivity),
				// 连接医院的接口
				DoctorListNoFilterActivity.FetchDoctorUnify.class);

		// 取得Retrofit代理
		DoctorListNoFilterActivity.FetchDoctorUnify fetchDoctorUnify = (DoctorListNoFilterActivity.FetchDoctorUnify) restAdapter.create();
		// If no proxy could be made, the spinner is stopped and no days load, so seeDate stays
		// empty and later pulls end early in getDoctorList.
		if (fetchDoctorUnify == null) {
			listView.onRefreshComplete();
			return;
		}
		// 查询开放预约的日期，没有日期时隐藏日期选择布局
		fetchDoctorUnify.getDaysPre(0,
				hisDept.getId(), 6, new NCallback<List<Date>>(mActivity,
						new TypeReference<List<Date>>() {
						}) {

					@Override
					public void onSuccess(int statusCode, List<Header> headers,
							List<Date> retEntity) {
						// A null body leaves the days, the date bar and the doctor list untouched
						// and starts no doctor query.
						if (retEntity != null) {
							days.clear();
							// 空的时候
							if (retEntity.isEmpty()) {
								layoutDatePick.setVisibility(View.GONE);
								realListView.setEmptyView(emptyView);
							}
							// 有数据的时候
							else {
								// If three dates are returned, the grid shows three cells, cell 0
								// is highlighted, and its date, formatted yyyy-MM-dd, becomes the
								// query date before page 1 is requested.
								days.addAll(retEntity);
								// 选中第一个日期
								daysAdapter.setSelectItem(0);
								// 默认设置为第一个日期作为查询日期
								Date defaultDate = days.get(0);
								doctorFilterData.setSeeDate(dateFormat
										.format(defaultDate));
								daysAdapter.notifyDataSetChanged();
								layoutDatePick.setVisibility(View.VISIBLE);
								// 取医生数据
								getDoctorList(false);
							}
						}

					}

					@Override
					public void onFailure(int statusCode, List<Header> headers,
							int errCode, String msg, Throwable t) {
						// 仅在错误码位于-10到10之间时提示消息
						if (errCode > -10 && errCode < 10) {
							// So an errCode of 9 or -9 with a message shows a toast, while 10 or
							// -10 is only logged.
							if (StrUtil.isNotEmpty(msg)) {
								Toast.makeText(mActivity, msg,
										Toast.LENGTH_LONG).show();
							}
						}
						LogUtil.e(DoctorTitleListFragment.class, msg);

						// Any failure hides the date bar and attaches the empty view; seeDate
						// stays unset, so later pulls return early in getDoctorList.
						listView.onRefreshComplete();
						// 默认日期内容为空
						layoutDatePick.setVisibility(View.GONE);
						realListView.setEmptyView(emptyView);
					}
				});

	}

	/** 取得分页医生数据 */
	private void getDoctorList(boolean isAddToLast) {
		// 如果查询日期为空，直接不查询数据，在界面显示空内容
		if (StrUtil.isEmpty(doctorFilterData.getSeeDate())) {
			listView.onRefreshComplete();
			realListView.setEmptyView(emptyView);
			return;
		}

		// Pull-down and date changes ask for page 1; pull-up asks for the page after the last one
		// the server reported, e.g. currentPage 2 gives tempPage 3.
		int tempPage = 1;
		if (isAddToLast) {
			tempPage = currentPage + 1;
		}

		// 初始化Retrofit
		NRestAdapter<DoctorListNoFilterActivity.FetchDoctorUnify> restAdapter = new NRestAdapter<>(mActivity,
				HttpHelper.loadBaseHttpUrl(mActivity),
				// 连接医院的接口
				DoctorListNoFilterActivity.FetchDoctorUnify.class);

		// 取得Retrofit代理
		DoctorListNoFilterActivity.FetchDoctorUnify fetchDoctorUnify = (DoctorListNoFilterActivity.FetchDoctorUnify) restAdapter.create();
		if (fetchDoctorUnify == null) {
			listView.onRefreshComplete();
			return;
		}

		// 查询列表
		fetchDoctorUnify.getDoctorList(0,
				hisDept.getId(), DoctorOrderType.title, tempPage,
				doctorFilterData,
				new NCallback<PaginationEntity<HisDoctorEntity>>(mActivity,
						new TypeReference<PaginationEntity<HisDoctorEntity>>() {
						}) {

					@Override
					public void onSuccess(int statusCode, List<Header> headers,
							PaginationEntity<HisDoctorEntity> retEntity) {
						// The callback captures isAddToLast, so a page-1 load clears the old rows
						// only once the reply arrives, and a failed load keeps what was shown.
						if (!isAddToLast) {
							docList.clear();
						}
						if (retEntity != null) {
							// currentPage follows the page number in the reply rather than
							// tempPage, and changes only on a non-null success.
							currentPage = retEntity.getPageNo();
							docList.addAll(retEntity.getList());
						}
						docAdapter.notifyDataSetChanged();

						// The empty view and the dialog appear only when nothing at all is listed;
						// an appended page that adds no rows to a non-empty list shows neither.
						if (docList.isEmpty()) {
							realListView.setEmptyView(emptyView);
							showEmptyDialog();
						}
						listView.onRefreshComplete();
					}

					@Override
					public void onFailure(int statusCode, List<Header> headers,
							int errCode, String msg, Throwable t) {
						// 仅在错误码位于-10到10之间时提示消息
						if (errCode > -10 && errCode < 10) {
							if (StrUtil.isNotEmpty(msg)) {
								Toast.makeText(mActivity, msg,
										Toast.LENGTH_LONG).show();
							}
						}
						LogUtil.e(DoctorTitleListFragment.class, msg);

						listView.onRefreshComplete();
					}
				});

	}

	/**
	 * 显示内容响应结果为空显示对话框
	 */
	private void showEmptyDialog() {
		new MaterialDialog.Builder(mActivity)
				.title(R.string.prompt_alert)
				.content(R.string.activity_doctor_list_empty_alert)
				.positiveText(R.string.action_confirm)
				.onPositive(new MaterialDialog.SingleButtonCallback() {
					@Override
					public void onClick(@NonNull MaterialDialog dialog,
							@NonNull DialogAction which) {
						dialog.dismiss();
					}
				}).cancelable(false).show();
	}

	/**
	 * 从详细日期画面选择的数据回传
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == Activity.RESULT_OK
				&& requestCode == RESULT_CODE_DATE) {
			String week = "";
			// The extra is read and cast without a null check, so a RESULT_OK reply must carry a
			// Calendar under the key date.
			Calendar dateTime = (Calendar) data.getSerializableExtra("date");
			// Maps the picked day to its Chinese weekday name for the first line of the 更多 label;
			// for example, Calendar.WEDNESDAY gives 周三.
			switch (dateTime.get(Calendar.DAY_OF_WEEK)) {
			case Calendar.SUNDAY:
				week = "周日";
				break;
			case Calendar.MONDAY:
				week = "周一";
				break;
			case Calendar.TUESDAY:
				week = "周二";
				break;
			case Calendar.WEDNESDAY:
				week = "周三";
				break;
			case Calendar.THURSDAY:
				week = "周四";
				break;
			case Calendar.FRIDAY:
				week = "周五";
				break;
			case Calendar.SATURDAY:
				week = "周六";
				break;
			}
			// 设置更多按钮显示内容
			textViewMore.setText(week + "\n"
					+ dateFormatGrid.format(dateTime.getTime()));
			// 取消选中
			daysAdapter.setSelectItem(-1);
			// Selection -1 clears the highlight on every grid cell, so no grid day looks chosen
			// while the query uses the calendar date.
			daysAdapter.notifyDataSetInvalidated();
			// 设置查询日期，并进行查询
			doctorFilterData.setSeeDate(dateFormat.format(dateTime.getTime()));
			// Reloads page 1 for the picked date and replaces the current rows when the reply
			// succeeds.
			getDoctorList(false);
		}
	}

	/**
	 * The list content comes only from the network calls above; this override does nothing with
	 * the entity it receives.
	 */
	@Override
	public <T> void setData(T entity) {

	}

}
