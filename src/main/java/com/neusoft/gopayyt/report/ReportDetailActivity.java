/*
 * Shows one check report: header fields from a CheckListResponse passed in the intent, plus a
 * pull-to-refresh list of result rows. onCreate must call initView, initData and initEvent in that
 * order. initData fills the views found by initView and reads the intent extras, and initEvent
 * needs both the list view and the result list taken from the intent. When the intent carries no
 * result list, the rows are fetched from the server through getReportDetailList, and pulling down
 * fetches them again. Fetched rows are copied into the list the adapter already holds, so
 * notifyDataSetChanged is enough to redraw them.
 */
package com.neusoft.gopayyt.report;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.fasterxml.jackson.core.type.TypeReference;
import com.neusoft.gopayyt.R;
import com.neusoft.gopayyt.base.http.HttpHelper;
import com.neusoft.gopayyt.base.net.NCallback;
import com.neusoft.gopayyt.base.net.NRestAdapter;
import com.neusoft.gopayyt.base.ui.DrugLoadingDialog;
import com.neusoft.gopayyt.base.utils.DateUtil;
import com.neusoft.gopayyt.base.utils.LogUtil;
import com.neusoft.gopayyt.base.utils.StrUtil;
import com.neusoft.gopayyt.core.net.cookie.PersistentCookieStore;
import com.neusoft.gopayyt.core.ui.activity.SiActivity;
import com.neusoft.gopayyt.core.ui.view.pull2fresh.PullToRefreshBase;
import com.neusoft.gopayyt.core.ui.view.pull2fresh.PullToRefreshListView;
import com.neusoft.gopayyt.function.actionbar.SiActionBar;
import com.neusoft.gopayyt.report.adapter.ResultListAdapter;
import com.neusoft.gopayyt.report.data.CheckListResponse;
import com.neusoft.gopayyt.report.data.CheckResultResponse;
import com.neusoft.gopayyt.report.data.CheckResultsResponse;
import com.neusoft.gopayyt.report.net.ReportNetOperate;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import retrofit.client.Header;

/**
 * 
 * 报告详情
 *
 * 
 */
public class ReportDetailActivity extends SiActivity {

	/** 姓名 */
	private TextView textViewName;

	/** 检查时间 */
	private TextView textViewCheckTime;

	/** 检查编号 */
	private TextView textViewLisNo;

	/** 送检医师 */
	private TextView textViewDoctor;

	/** 报告出具时间 */
	private TextView textViewLisTime;

	/** 报告出具的医生 */
	private TextView textViewLisDoc;

	/** 医院名称 */
	private TextView textViewHosName;

	/** 检验结果 */
	private PullToRefreshListView resultListView;

	private ListView realListView;

	/**
	 * The adapter and the network callback share this instance. After initEvent it is never
	 * reassigned, only cleared and refilled.
	 */
	private List<CheckResultResponse> resultList;

	private ResultListAdapter resultListAdapter;

	/**
	 * Sent as the first argument of the detail request. getIntentData finishes the activity when
	 * it is null.
	 */
	private String hospitalId = null;

	private String hospitalName = null;

	/**
	 * Also passed to the detail request. It is required in the same way as hospitalId.
	 */
	private String currentAid = null;

	private CheckListResponse checkListResponse = null;

	/**
	 * Created once in initView. getReportDetailList shows it, and both request callbacks hide it.
	 */
	private DrugLoadingDialog loadingDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_report_detail);

		initView();
		initData();
		initEvent();
	}

	@Override
	protected void initView() {
		textViewName = (TextView) findViewById(R.id.textViewName);
		textViewCheckTime = (TextView) findViewById(R.id.textViewCheckTime);
		textViewLisNo = (TextView) findViewById(R.id.textViewLisNo);
		textViewDoctor = (TextView) findViewById(R.id.textViewDoctor);
		textViewLisTime = (TextView) findViewById(R.id.textViewLisTime);
		textViewLisDoc = (TextView) findViewById(R.id.textViewLisDoc);
		textViewHosName = (TextView) findViewById(R.id.textViewHosName);
		resultListView = (PullToRefreshListView) findViewById(R.id.resultListView);
		realListView = resultListView.getRefreshableView();
		// Only a pull down from the top of the list starts a refresh. The list can still scroll
		// while a refresh is running.
		resultListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		resultListView.setScrollingWhileRefreshingEnabled(true);
		loadingDialog = DrugLoadingDialog.createProgrssDialog(this);
	}

	@Override
	protected void initData() {
		getIntentData();
		SiActionBar.getTitleAndBackActionBar(getSupportActionBar(),
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						onBackPressed();
					}
				}, getResources().getString(R.string.report_detail));
		if (null != textViewName) {
			textViewName.setText(checkListResponse.getPatientName());
		}
		if (null != textViewCheckTime) {
			if (StrUtil.isNotEmpty(checkListResponse.getSampleDate())) {
				textViewCheckTime.setText(checkListResponse.getSampleDate());
			} else {
				// An empty or null sample date clears the text instead of leaving whatever the
				// layout showed.
				textViewCheckTime.setText("");
			}
		}
		if (null != textViewLisNo) {
			textViewLisNo.setText(checkListResponse.getLisNo());
		}
		if (null != textViewDoctor) {
			textViewDoctor.setText(checkListResponse.getDoctName());
		}
		if (null != textViewLisTime) {
			if (StrUtil.isNotEmpty(checkListResponse.getLisTime())) {
				// The report time is expected in yyyyMMddHHmmss form. It is reformatted by
				// formatDatetime and shown after the hint string and a space.
				textViewLisTime.setText(getResources().getString(
						R.string.report_listime_hint)
						+ " "
						+ formatDatetime(checkListResponse.getLisTime()));
			} else {
				textViewLisTime.setText("");
			}
		}
		if (null != textViewLisDoc) {
			textViewLisDoc.setText(checkListResponse.getLisDoctName());
		}
		if (null != textViewHosName) {
			// A null or empty hospital name hides the view completely rather than showing a blank
			// line.
			if (StrUtil.isEmpty(hospitalName)) {
				textViewHosName.setVisibility(View.GONE);
			} else {
				textViewHosName.setVisibility(View.VISIBLE);
				textViewHosName.setText(hospitalName);
			}
		}
	}

	@Override
	protected void initEvent() {
		// When the intent held no list, an empty one is created first so the adapter and the
		// fetched results share the same instance.
		boolean noPassedList = resultList == null;
		if (noPassedList) {
			resultList = new ArrayList<CheckResultResponse>();
		}
		resultListAdapter = new ResultListAdapter(this, resultList);
		resultListView.setAdapter(resultListAdapter);
		resultListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				getReportDetailList();
			}
		});

		// A list passed in the intent is shown without a request, but a pull-down refresh still
		// replaces it with fetched rows.
		if (noPassedList) {
			getReportDetailList();
		} else {
			resultListAdapter.notifyDataSetChanged();
		}
	}

	private void getIntentData() {
		Intent intent = getIntent();
		if (null == intent) {
			finish();
		}
		// These keys must match the extras put by the activity that starts this one.
		hospitalId = intent.getStringExtra("HospitalId");
		hospitalName = intent
				.getStringExtra("HospitalName");
		currentAid = intent.getStringExtra("CurrentAid");
		checkListResponse = (CheckListResponse) intent
				.getSerializableExtra("ReportEntity");
		resultList = (List<CheckResultResponse>) intent
				.getSerializableExtra("ReportDetailList");

		// The hospital id, current aid and report entity are required. The hospital name and
		// result list may be absent.
		if (null == hospitalId || null == currentAid
				|| null == checkListResponse) {
			finish();
		}
	}

	private void getReportDetailList() {

		PersistentCookieStore cookieStore = new PersistentCookieStore(this);

		NRestAdapter<ReportNetOperate> adapter = new NRestAdapter<ReportNetOperate>(
				this, HttpHelper.loadBaseHttpUrl(this), ReportNetOperate.class);
		ReportNetOperate operate = adapter.setCookie(cookieStore).create();
		// If no client can be built, the refresh indicator is stopped here. The loading dialog has
		// not been shown yet, so nothing else needs undoing.
		if (operate == null) {
			resultListView.onRefreshComplete();
			return;
		}
		// The dialog is shown only when it is not already visible, so a pull-down during the first
		// load does not open it twice.
		if (loadingDialog != null) {
			if (!loadingDialog.isShow()) {
				loadingDialog.showLoading(null);
			}
		}
		// An empty lisNo or applyNo is sent as the literal text "null" instead of an empty value.
		operate.getDetail(hospitalId, StrUtil.isEmpty(checkListResponse
				.getLisNo()) ? "null" : checkListResponse.getLisNo(),
				StrUtil.isEmpty(checkListResponse.getApplyNo()) ? "null"
						: checkListResponse.getApplyNo(), currentAid,
				new NCallback<CheckResultsResponse>(this,
						new TypeReference<CheckResultsResponse>() {
						}) {

					@Override
					public void onSuccess(int statusCode, List<Header> headers,
							CheckResultsResponse t) {

						// A null body leaves the current rows unchanged. The loading dialog is
						// hidden in both cases.
						if (null != t) {
							// The rows are cleared and refilled in place rather than replaced with
							// a new list, because the adapter keeps a reference to this exact
							// list.
							resultList.clear();
							resultList.addAll(t.getListCheckResult());
							resultListAdapter.notifyDataSetChanged();
							resultListView.onRefreshComplete();
						}

						if (loadingDialog != null) {
							if (loadingDialog.isShow()) {
								loadingDialog.hideLoading();
							}
						}

					}

					@Override
					public void onFailure(int statusCode, List<Header> headers,
							int code, String msg, Throwable throwable) {

						// Same rule as elsewhere: only codes -9 through 9 with a non-empty message
						// produce a toast. The message is logged for every code.
						if (code > -10 && code < 10) {
							if (StrUtil.isNotEmpty(msg)) {
								Toast.makeText(ReportDetailActivity.this, msg,
										Toast.LENGTH_LONG).show();
							}
						}
						LogUtil.e(ReportDetailActivity.class.getSimpleName(),
								msg);
						// On failure the refresh indicator and the loading dialog are always
						// stopped, so the list can be pulled again.
						resultListView.onRefreshComplete();
						if (loadingDialog != null) {
							if (loadingDialog.isShow()) {
								loadingDialog.hideLoading();
							}
						}
					}
				});

	}

	private String formatDatetime(String datetime) {
		// Parses the yyyyMMddHHmmss text and formats the parsed date with
		// DateUtil.dateFormatYMDHMS for display.
		Date date = DateUtil.getDateByFormat(datetime, "yyyyMMddHHmmss");
		String format = DateUtil.getStringByFormat(date,
				DateUtil.dateFormatYMDHMS);
		return format;
	}

}
