package com.neusoft.gopayyt.favorite;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.neusoft.gopayyt.R;
import com.neusoft.gopayyt.core.ui.activity.SiActivity;
import com.neusoft.gopayyt.function.actionbar.SiToolBar;
import com.neusoft.gopayyt.function.favorite.SectionsPagerAdapter;

/**
 * Hosts favorite sections in tabs that swipe, backed by a ViewPager.
 */
public class FavoriteActivity extends SiActivity {
	/**
	 * The {@link android.support.v4.view.PagerAdapter} that will provide
	 * fragments for each of the sections.
	 */
	private SectionsPagerAdapter mSectionsPagerAdapter;

	/**
	 * The {@link ViewPager} that will host the section contents.
	 */
	private ViewPager mViewPager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_favorite);
		initView();
		initData();
		initEvent();
	}

	@Override
	protected void initView() {

		setSupportActionBar(SiToolBar.getTitleAndBackToolBar((Toolbar) findViewById(R.id.toolbar),
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						FavoriteActivity.this.onBackPressed();

					}
				}, this.getResources().getString(R.string.favorite_title)));
		// Create the adapter that will return a fragment for each of the
		// sections of the activity.
		mSectionsPagerAdapter = new SectionsPagerAdapter(getSupportFragmentManager());

		// Set up the ViewPager with the sections adapter.
		mViewPager = (ViewPager) findViewById(R.id.container);
		mViewPager.setAdapter(mSectionsPagerAdapter);

		final TabLayout tabLayout = (TabLayout) findViewById(R.id.tabs);
		// The tabs take their titles from the adapter here, so the custom views below must be
		// built after this call, or those titles are not there to copy.
		tabLayout.setupWithViewPager(mViewPager);

		// custom tab views; the first tab has no divider
		for (int i = 0; i < tabLayout.getTabCount(); i++) {
			TabLayout.Tab tab = tabLayout.getTabAt(i);
			// The custom view is inflated with the tab layout as parent but not attached, so its
			// layout params apply without adding it twice.
			RelativeLayout customView = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.view_tab_layout, tabLayout, false);
			((TextView) customView.findViewById(R.id.tab_title)).setText(tab.getText());
			// Each tab layout draws a leading divider; the first tab hides it, so no divider shows
			// before it.
			if (i == 0) {
				View dividerView = customView.findViewById(R.id.tab_divider);
				dividerView.setVisibility(View.GONE);
			}
			tab.setCustomView(customView);
		}
	}

	@Override
	protected void initData() {

	}


	@Override
	protected void initEvent() {

	}
}
