/*
 * Displays a fixed layout behind a title-and-back action bar. onCreate runs initView, initData and
 * initEvent in that order, and only initData does any work. Its back button finishes the activity
 * without setting a result.
 */
package com.neusoft.gopayyt.insurance;

import android.os.Bundle;
import android.view.View;

import com.neusoft.gopayyt.R;
import com.neusoft.gopayyt.core.ui.activity.SiActivity;
import com.neusoft.gopayyt.function.actionbar.SiActionBar;

public class InsurancePictureExampleActivity extends SiActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_insurance_picture_example);
		initView();
		initData();
		initEvent();
	}

	@Override
	protected void initView() {

	}

	@Override
	protected void initData() {

		SiActionBar.getTitleAndBackActionBar(getSupportActionBar(),
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						finish();
					}
				},
				getResources().getString(R.string.insurance_pic_eg_title));

	}

	@Override
	protected void initEvent() {

	}

}
