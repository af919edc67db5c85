/*
 * Shows one account transfer record passed in as the "SIAccountTransferDTO" extra: its type, date
 * and amount in a header, and its BelongTimeContent entries in a pull-to-refresh list. onCreate
 * calls initView, initData and initEvent in that order. initData needs the views found by
 * initView, and initEvent needs the list and DTO set up by initData. The list is filled only from
 * the passed DTO, so a pull never reloads anything.
 */
package com.neusoft.gopayyt.siquery;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.neusoft.gopayyt.R;
import com.neusoft.gopayyt.base.utils.DateUtil;
import com.neusoft.gopayyt.core.ui.activity.SiActivity;
import com.neusoft.gopayyt.core.ui.view.pull2fresh.PullToRefreshBase;
import com.neusoft.gopayyt.core.ui.view.pull2fresh.PullToRefreshListView;
import com.neusoft.gopayyt.function.actionbar.SiActionBar;
import com.neusoft.gopayyt.siquery.adapter.ReceiptDetailAdapter;
import com.neusoft.gopayyt.siquery.data.BelongTimeContent;
import com.neusoft.gopayyt.siquery.data.SIAccountTransferDTO;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class SiReceiptDetailActivity extends SiActivity{

	private TextView textViewTitle, textViewDate, textViewVaule;
	private RelativeLayout layoutTitle;
	private PullToRefreshListView contentListView;
	private ListView realListView;
	private SIAccountTransferDTO dto;
	private List<BelongTimeContent> contentList;
	private ReceiptDetailAdapter contentListAdapter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_receipt_detail);
		initView();
		initData();
		initEvent();
	}

	@Override
	protected void initView() {
		textViewTitle = (TextView) findViewById(R.id.textViewTitle);
		textViewDate = (TextView) findViewById(R.id.textViewDate);
		textViewVaule = (TextView) findViewById(R.id.textViewVaule);
		layoutTitle = (RelativeLayout) findViewById(R.id.layoutTitle);
		contentListView = (PullToRefreshListView) findViewById(R.id.contentListView);
		realListView = contentListView.getRefreshableView();
		// Only pulling from the top is enabled, because there is no further page to append.
		contentListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		contentListView.setScrollingWhileRefreshingEnabled(true);  
	}

	@Override
	protected void initData() {
		getIntentData();
		SiActionBar.getTitleAndBackActionBar(getSupportActionBar(),new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		},getResources().getString(R.string.activity_si_receipt_detail_title));
		// This same list instance is handed to the adapter in initEvent, and updateData refills it
		// in place, so it must be created before initEvent runs.
		contentList = new ArrayList<BelongTimeContent>();
		textViewTitle.setText(dto.getChangeType());
		// The change time is expected as a yyyyMMdd string, the pattern formatDatetime parses.
		textViewDate.setText(formatDatetime(dto.getChangeTime()));
		textViewVaule.setText(dto.getChangeAmountSum());
	}

	@Override
	protected void initEvent() {
		contentListAdapter = new ReceiptDetailAdapter(this, contentList);
		contentListView.setAdapter(contentListAdapter);
		contentListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// The pull only closes the header after 200 ms; no data is reread.
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						contentListView.onRefreshComplete();
					}
				}, 200);
			}
		});
		updateData();
	}
	
	private void getIntentData() {
		Intent intent = getIntent();
		if (intent == null) {
			finish();
		}

		dto = (SIAccountTransferDTO) intent.getSerializableExtra("SIAccountTransferDTO");
		if (dto == null) {
			finish();
		}
	}
	
	private void updateData(){
		// Clearing and refilling, instead of assigning a new list, keeps the adapter's reference
		// to contentList valid.
		contentList.clear();
		contentList.addAll(dto.getBelongTimeContents());
		contentListAdapter.notifyDataSetChanged();
		
		// With no contents, the column title row and the list are both hidden, leaving only the
		// header fields.
		if (contentList.isEmpty()) {
			layoutTitle.setVisibility(View.GONE);
			contentListView.setVisibility(View.GONE);
		}else{
			layoutTitle.setVisibility(View.VISIBLE);
			contentListView.setVisibility(View.VISIBLE);
		}
		contentListView.onRefreshComplete();  
	}
	
	/**
	 * Parses strDate with the "yyyyMMdd" pattern and re-formats the result with
	 * DateUtil.dateFormatYMD, so "20150301" is read as 1 March 2015 before it is printed in that
	 * format.
	 */
	private String formatDatetime(String strDate){
		Date date = DateUtil.getDateByFormat(strDate, "yyyyMMdd");
		String result = DateUtil.getStringByFormat(date, DateUtil.dateFormatYMD);
		return result;
	}
}
