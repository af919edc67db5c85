/*
 * Lets the user pick one SITypeEntity from a list fetched from the server for the current city,
 * and hands the chosen item back to the calling activity. initData reads selectType and
 * personInfoEntity from the launching intent, picks the action bar title, and then calls loadData.
 * loadData posts the city id to the list endpoint; on success it stores the list in
 * insuranceEntityList and binds it to the ListView through InsuranceEntityAdapter. A tap on a row
 * returns the entity at that position with RESULT_OK, and back returns RESULT_CANCELED. When no
 * city id is stored, the screen shows an error toast and closes before any request is sent.
 */
package com.neusoft.gopayyt.insurance;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.fasterxml.jackson.core.type.TypeReference;
import com.neusoft.gopayyt.R;
import com.neusoft.gopayyt.base.SiBaseActivity;
import com.neusoft.gopayyt.base.http.HttpHelper;
import com.neusoft.gopayyt.base.net.NCallback;
import com.neusoft.gopayyt.base.net.NRestAdapter;
import com.neusoft.gopayyt.base.utils.LogUtil;
import com.neusoft.gopayyt.base.utils.StrUtil;
import com.neusoft.gopayyt.city.utils.CityUtils;
import com.neusoft.gopayyt.core.net.cookie.PersistentCookieStore;
import com.neusoft.gopayyt.function.account.data.SITypeEntity;
import com.neusoft.gopayyt.function.actionbar.SiActionBar;
import com.neusoft.gopayyt.insurance.adapter.InsuranceEntityAdapter;
import com.neusoft.gopayyt.insurance.data.PersonInfoEntity;

import java.io.Serializable;
import java.util.List;

import retrofit.client.Header;
import retrofit.http.POST;
import retrofit.http.Path;

/**
 * 选择机构
 */
public class InsuranceOrgSelectActivity extends SiBaseActivity {

	private ListView listView;

	/**
	 * Set only by a successful load. The row click handler indexes into it, so rows exist only
	 * after it has been filled.
	 */
	private List<SITypeEntity> insuranceEntityList;

	/**
	 * Taken from the launching intent and passed unchanged to InsuranceEntityAdapter. It may stay
	 * null if the intent has no such extra.
	 */
	private PersonInfoEntity personInfoEntity;

	/**
	 * The only value with its own meaning is 1, which selects the type title. Zero and any other
	 * value fall through to the hint title.
	 */
	private int selectType = 0;

	@Override
	protected int initLayout() {
		return R.layout.activity_insurance_org_select;
	}

	@Override
	protected void initView() {
		super.initView();
		listView = (ListView) findViewById(R.id.listview);
	}

	@Override
	protected void initData() {
		super.initData();

		// Both extras are optional: a missing "selectType" gives 0 and a missing
		// "personInfoEntity" leaves the field null.
		if (getIntent() != null) {
			selectType = getIntent().getIntExtra("selectType", 0);

			personInfoEntity = (PersonInfoEntity) getIntent()
					.getSerializableExtra("personInfoEntity");
		}

		String title = null;
		if (selectType == 1) {
			title = getString(R.string.insurance_addmod_org_type);
		} else {
			title = getString(R.string.insurance_addmod_org_hint);
		}
		SiActionBar.getTitleAndBackActionBar(getSupportActionBar(),
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						onBackPressed();
					}
				}, title);

		loadData();

	}

	@Override
	protected void initEvent() {
		super.initEvent();

		// Relies on listView having been found in initView before this method runs.
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent i = new Intent();
				// The caller reads the selection back under the key "SITypeEntity". The cast is
				// needed because putExtra has to pick its Serializable overload.
				i.putExtra("SITypeEntity",
						(Serializable) insuranceEntityList.get(position));
				setResult(RESULT_OK, i);
				finish();
			}
		});

	}

	@Override
	public void onBackPressed() {
		// The result is set before super.onBackPressed finishes the activity, so the caller gets a
		// cancel rather than a leftover earlier result.
		setResult(RESULT_CANCELED);
		super.onBackPressed();
	}

	/**
	 * 加载数据
	 */
	private void loadData() {
		final String cityId = CityUtils.getCityId(this);
		if (StrUtil.isEmpty(cityId)) {
			Toast.makeText(
					this,
					getResources().getString(R.string.insurance_addmod_load_error),
					Toast.LENGTH_LONG).show();
			finish();
		} else {
			PersistentCookieStore cookieStore = new PersistentCookieStore(this);
			OrgOperation operation = (OrgOperation) new NRestAdapter(this,
					HttpHelper.loadBaseHttpUrl(this), OrgOperation.class)
					.setCookie(cookieStore).create();
			// If the adapter cannot build the interface, loadData returns silently and the list
			// stays empty.
			if (operation == null) {
				return;
			}
			operation.getList(cityId,
					new NCallback<List<SITypeEntity>>(this,
							new TypeReference<List<SITypeEntity>>() {
							}) {
						@Override
						public void onSuccess(int arg0, List<Header> arg1,
								List<SITypeEntity> result) {
							// A null body only produces a toast, so the list keeps whatever it
							// showed before.
							if (result == null) {
								// 没有查到结果

								Toast.makeText(
										InsuranceOrgSelectActivity.this,
										InsuranceOrgSelectActivity.this
												.getText(R.string.list_empty),
										Toast.LENGTH_LONG).show();

							} else {
								insuranceEntityList = result;

								// 成功了,加载listview
								InsuranceEntityAdapter adapter = new InsuranceEntityAdapter(
										InsuranceOrgSelectActivity.this,
										insuranceEntityList, personInfoEntity);
								listView.setAdapter(adapter);

							}
						}

						@Override
						public void onFailure(int state, List<Header> headers,
								int code, String msg, Throwable arg4) {
							// Only failure codes from -9 to 9 with a message are shown to the
							// user. For example, code 3 with "busy" is toasted, while code 500 is
							// only logged.
							if (code > -10
									&& code < 10
									&& StrUtil.isNotEmpty(msg)) {
								Toast.makeText(InsuranceOrgSelectActivity.this,
										msg, Toast.LENGTH_LONG).show();
							}
							LogUtil.e(InsuranceOrgSelectActivity.class, msg);
						}
					});
		}
	}

	public interface OrgOperation {

		/**
		 * Retrofit substitutes cityId into the {cityid} path segment, and the response is parsed
		 * into the list type captured by the TypeReference.
		 */
		@POST("/sitype/v1.0/list/{cityid}.action")
		void getList(@Path("cityid") String cityId,
				NCallback<List<SITypeEntity>> cb);
	}

}
