/*
 * Supplies the favourites pager with a fragment and a title per position, in the order doctors,
 * hospitals, drugs, stores. getCount decides how many of these the pager actually requests.
 */
package com.neusoft.gopayyt.function.favorite;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.neusoft.gopayyt.favorite.fragment.FavDoctorListFragment;
import com.neusoft.gopayyt.favorite.fragment.FavHospitalListFragment;
import com.neusoft.gopayyt.favorite.fragment.FavProductListFragment;
import com.neusoft.gopayyt.favorite.fragment.FavStoreListFragment;

public class SectionsPagerAdapter extends FragmentPagerAdapter {

	public SectionsPagerAdapter(FragmentManager fm) {
		super(fm);
	}

	@Override
	public Fragment getItem(int position) {
		Fragment fragment = null;
		// Each create() call builds a new fragment. Positions outside 0 to 3 return null.
		switch (position) {
		case 0:
			fragment = FavDoctorListFragment.create();
			break;
		case 1:
			fragment = FavHospitalListFragment.create();
			break;
		case 2:
			fragment = FavProductListFragment.create();
			break;
		case 3:
			fragment = FavStoreListFragment.create();
			break;
		default:
			break;
		}
		return fragment;
	}

	@Override
	public CharSequence getPageTitle(int position) {
		// Titles follow the same order as getItem. An unknown position gives an empty title.
		String title = new String();
		switch (position) {
		case 0:
			title = "医生";
			break;
		case 1:
			title = "医院";
			break;
		case 2:
			title = "药品";
			break;
		case 3:
			title = "药店";
			break;
		default:
			break;
		}

		return title;
	}

	@Override
	public int getCount() {
		// The pager asks only for positions below this count, so pages 0 and 1 (doctors and
		// hospitals) are the ones shown.
		return 2;
	}
}
