/*
 * Lets the user search doctors, hospitals or departments by keyword. The keyword and the current
 * city id are posted to the group search endpoint, and a non-null result opens
 * SearchResultActivity. The action bar search button, the keyboard send or Enter action, and a tap
 * on a history row all go through doSearch. Keyword history lives in SharedPreferences
 * "History_Search" under "History" as one '^'-joined string. It is loaded into hisList in initData
 * and rewritten after each successful new keyword. onCreate must call initView, initData and
 * initEvent in that order, because initEvent uses the field and adapter that initData creates.
 */
package com.neusoft.gopayyt.search;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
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
import com.neusoft.gopayyt.function.actionbar.SiActionBar;
import com.neusoft.gopayyt.function.search.SearchHistoryListAdapter;
import com.neusoft.gopayyt.function.search.data.FilterDTO;
import com.neusoft.gopayyt.function.search.data.SResultDTO;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import retrofit.client.Header;
import retrofit.http.Body;
import retrofit.http.POST;

/**
 * 按关键词搜索医生、医院或科室，然后显示结果。
 * 
 */
public class SearchActivity extends SiActivity {

	/**
	 * Comes from the action bar's custom view and is assigned in initData, not in initView.
	 */
	private AutoCompleteTextView searchTextView;
	private ListView listViewHistory;
	private Button buttonClearHistory;

	private SearchHistoryListAdapter historyAdapter;
	/**
	 * History ordered oldest first; it is also the list behind historyAdapter, so every change
	 * needs notifyDataSetChanged.
	 */
	private List<String> hisList;
	private SharedPreferences sp;
	private DrugLoadingDialog loadingDialog;
	
	private ActionBar actionBar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search);
		initView();
		initData();
		initEvent();
		// Shows the keyboard on the search field after 500 ms; the TimerTask runs on the Timer's
		// own thread, not on the UI thread.
		Timer timer = new Timer();
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				inputManager.showSoftInput(searchTextView, InputMethodManager.SHOW_FORCED);
			}
		}, 500);

	}

	@Override
	protected void initView() {
		listViewHistory = (ListView) findViewById(R.id.listViewHistory);
		buttonClearHistory = (Button) findViewById(R.id.buttonClearHistory);
		loadingDialog = DrugLoadingDialog.createProgrssDialog(this);
	}

	@Override
	protected void initData() {
		actionBar = SiActionBar.getHomeSearchActionBar(getSupportActionBar(), new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				SearchActivity.this.onBackPressed();
			}
		}, new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String keywords = searchTextView.getText().toString();
				doSearch(keywords);
			}
		});
		// Must be set here, before initEvent attaches its listener and before the timer task uses
		// it.
		searchTextView = (AutoCompleteTextView) actionBar.getCustomView().findViewById(R.id.autoCompleteTextViewSearch);

		hisList = new ArrayList<String>();
		sp = getSharedPreferences("History_Search", 0);
		// The '^' is escaped because split takes a regex. For example, "a^b^" gives a and b, and
		// the default "" gives one empty piece, which the check below skips.
		String[] hisStrings = sp.getString("History", "").split("\\^");
		for (String item : hisStrings) {
			if (!StrUtil.isEmpty(item)) {
				hisList.add(item);
			}
		}
		historyAdapter = new SearchHistoryListAdapter(this, hisList);
		
		searchTextView.requestFocus();
		searchTextView.setFocusableInTouchMode(true);
	}

	@Override
	protected void initEvent() {
		listViewHistory.setAdapter(historyAdapter);
		listViewHistory.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				String keywords = hisList.get(position);
				searchTextView.setText(keywords);
				doSearch(keywords);
			}
		});
		buttonClearHistory.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Removes the stored key and empties the same list the adapter holds, so the rows
				// vanish on refresh.
				sp.edit().remove("History").commit();
				hisList.clear();
				historyAdapter.notifyDataSetChanged();
			}
		});
		searchTextView.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Accepts the IME send action or a hardware Enter press; requiring ACTION_DOWN
				// keeps the matching key-up from starting a second search, and returning true
				// consumes the event.
				if (actionId == EditorInfo.IME_ACTION_SEND || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN)) {
					// 点击搜索的时候，隐藏软键盘
					String keywords = searchTextView.getText().toString();
					doSearch(keywords);
					return true;
				}
				return false;
			}
		});
	}

	/**
	 * 进行搜索
	 * 
	 * @param keywords
	 *            关键词
	 */
	private void doSearch(final String keywords) {
		// The keyboard is hidden even when the input turns out empty.
		hideInputMethod();
		if (StrUtil.isEmpty(keywords)) {
			Toast.makeText(this, "请输入要搜索的医生姓名、医院名称或科室名称", Toast.LENGTH_LONG).show();
			return;
		}
		// 正式调用查询服务
		if (loadingDialog != null && !loadingDialog.isShow()) {
			loadingDialog.showLoading(null);
		}
		FilterDTO filterDTO = new FilterDTO();
		filterDTO.setCity(CityUtils.getCityId(SearchActivity.this));
		// The request uses the trimmed keyword, while the result screen later receives the
		// untrimmed text.
		filterDTO.setKeyword(keywords.trim());

		NRestAdapter<SearchUnify> nra = new NRestAdapter<SearchUnify>(this, HttpHelper.loadBaseHttpUrl(this), SearchUnify.class);
		SearchUnify su = nra.create();
		// If no service can be created, the dialog is closed and the search ends without any
		// message.
		if (su == null) {
			if (loadingDialog != null && loadingDialog.isShow()) {
				loadingDialog.hideLoading();
			}
			return;
		}
		su.searchGroup(filterDTO, new NCallback<SResultDTO>(this, new TypeReference<SResultDTO>() {

		}) {

			@Override
			public void onSuccess(int code, List<Header> headers, SResultDTO obj) {
				if (loadingDialog != null && loadingDialog.isShow()) {
					loadingDialog.hideLoading();
				}
				// A null body is treated as "no records" and does not touch history.
				if (obj != null) {
					boolean isInHistory = false;
					// Compares trimmed values, so " x" and "x" count as the same entry.
					for (String item : hisList) {
						if (keywords.trim().equals(item.trim())) {
							isInHistory = true;
							break;
						}
					}
					if (!isInHistory) {
						// Drops the oldest entry only when the list holds exactly 10. For example,
						// with 10 entries, index 0 is removed and the new keyword is appended,
						// leaving 10.
						if (hisList.size() == 10) {
							hisList.remove(0);
						}
						hisList.add(keywords.trim());
						// The whole list is re-serialized and written back each time.
						sp.edit().putString("History", list2Srt(hisList)).commit();
						historyAdapter.notifyDataSetChanged();
					}
					Intent intent = new Intent();
					intent.setClass(SearchActivity.this, SearchResultActivity.class);
					// The result is read back on the next screen with getSerializableExtra under
					// "data".
					intent.putExtra("data", obj);
					intent.putExtra("keywords", keywords);
					startActivity(intent);
				} else {
					Toast.makeText(SearchActivity.this, "未查到任何记录", Toast.LENGTH_LONG).show();
				}
			}

			@Override
			public void onFailure(int statusCode, List<Header> headers, int errorNo, String strMsg, Throwable throwable) {
				// The server message is shown only when errorNo is strictly between -10 and 10 and
				// the message is non-empty; errorNo 3 is toasted, errorNo 10 is only logged.
				if (errorNo > -10 && errorNo < 10 && StrUtil.isNotEmpty(strMsg)) {
					Toast.makeText(SearchActivity.this, strMsg, Toast.LENGTH_LONG).show();
				}
				LogUtil.e(SearchActivity.class, strMsg);
				if (loadingDialog != null && loadingDialog.isShow()) {
					loadingDialog.hideLoading();
				}
			}
		});

	}

	/**
	 * 将历史搜索中的关键词列转为字符串
	 */
	private String list2Srt(List<String> list) {
		// Each non-empty item is followed by '^', so ["a","b"] becomes "a^b^"; the trailing
		// separator is harmless because split drops trailing empty pieces.
		StringBuilder sb = new StringBuilder();
		for (String item : list) {
			if (!StrUtil.isEmpty(item)) {
				sb.append(item);
				sb.append("^");
			}
		}
		return sb.toString();
	}
	
	/**
	 * Retrofit interface created anew for each search in doSearch; the FilterDTO becomes the
	 * request body.
	 */
	public interface SearchUnify {
		@POST("/search/v1.0/search/group.action")
		public void searchGroup(@Body FilterDTO filter, NCallback<SResultDTO> callback);
	}


	/**
	 * Closes the keyboard before leaving the screen.
	 */
	@Override
	public void onBackPressed() {
		hideInputMethod();
		super.onBackPressed();
	}
}
