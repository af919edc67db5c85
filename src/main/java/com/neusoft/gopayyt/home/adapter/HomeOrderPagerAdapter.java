/*
 * Supplies the four tabs of an order screen to a ViewPager. Each position maps to one order
 * fragment and to a title string from resources, in the same order, so positions 0 to 3 must stay
 * aligned between getItem and getPageTitle. getCount fixes the tab count at four.
 */
package com.neusoft.gopayyt.home.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

import com.neusoft.gopayyt.R;
import com.neusoft.gopayyt.home.fragments.orderfragments.OrderClinicPaymentFragment;
import com.neusoft.gopayyt.home.fragments.orderfragments.OrderRegisterFragment;
import com.neusoft.gopayyt.home.fragments.orderfragments.OrderScanFragment;
import com.neusoft.gopayyt.home.fragments.orderfragments.OrderStoreFragment;

public class HomeOrderPagerAdapter extends FragmentPagerAdapter{

	private Context context;
	
	public HomeOrderPagerAdapter(FragmentManager fm, Context context) {
		super(fm);
		this.context = context;
	}

	@Override
	public Fragment getItem(int position) {
		// Positions outside 0 to 3 return null; with getCount at 4, the pager does not ask for
		// them.
		Fragment fragment = null;
		switch (position) {
		case 0:
			fragment = new OrderStoreFragment();
			break;
		case 1:
			fragment = new OrderRegisterFragment();
			break;
		case 2:
			fragment = new OrderClinicPaymentFragment();
			break;
		case 3:
			fragment = new OrderScanFragment();
			break;
		default:
			break;
		}
		
		return fragment;
	}

	@Override
	public CharSequence getPageTitle(int position) {
		// An unknown position gives an empty title.
		String title = "";
		switch (position) {
		case 0:
			title = context.getString(R.string.activity_home_order_title_drug);
			break;
		case 1:
			title = context.getString(R.string.activity_home_order_title_reg);
			break;
		case 2:
			title = context.getString(R.string.activity_home_order_title_cli);
			break;
		case 3:
			title = context.getString(R.string.activity_home_order_title_scan);
			break;
		default:
			break;
		}
		return title;
	}

	@Override
	public int getCount() {

		// Must match the number of cases in getItem and getPageTitle.
		return 4;
	}
	
	// pages are kept rather than destroyed
	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {

	}

}
