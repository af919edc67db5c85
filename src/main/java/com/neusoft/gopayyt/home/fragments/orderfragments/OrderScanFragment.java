/*
 * Shows a paged, pull-to-refresh list of MedStoreOrderEntity items inside OrderManagementActivity,
 * and swaps in an empty-state or login prompt when there is nothing to show. Swipe gestures ask
 * the host activity to load a page, and the activity hands the result back through setData, which
 * merges it into mlist, the list the adapter reads from. Visibility changes and setLogout recheck
 * the login state and reset the empty panel and swipe controls to match. mlist also marks whether
 * the fragment is live: it exists from initView until onDestroy, and setData, setUserVisibleHint
 * and setLogout return early while it is null.
 */
package com.neusoft.gopayyt.home.fragments.orderfragments;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.aspsine.swipetoloadlayout.OnLoadMoreListener;
import com.aspsine.swipetoloadlayout.OnRefreshListener;
import com.aspsine.swipetoloadlayout.SwipeToLoadLayout;
import com.neusoft.gopayyt.R;
import com.neusoft.gopayyt.core.ui.activity.v4.SiFragment;
import com.neusoft.gopayyt.function.account.LoginModel;
import com.neusoft.gopayyt.function.pagination.PaginationEntity;
import com.neusoft.gopayyt.home.OrderManagementActivity;
import com.neusoft.gopayyt.home.adapter.HomeOrderScanListAdapter;
import com.neusoft.gopayyt.orderscan.data.MedStoreOrderEntity;

import java.util.ArrayList;
import java.util.List;

public class OrderScanFragment extends SiFragment {
	private View mView;
	private Context mActivity;
	
	private SwipeToLoadLayout swipeLoadView;
	private RecyclerView recyclerView;
	private RelativeLayout emptyView;
	private TextView emptyLoginLabel;
	private TextView emptyLabel;
	private TextView emptyNetLabel;
	private Button emptyLoginButton;
	
	private boolean isRequested = false;
	private LinearLayoutManager linearLayoutManager;
	private List<MedStoreOrderEntity> mlist;
	private HomeOrderScanListAdapter orderScanListAdapter;
	//当前页码
	private int currentPage = 1;
	
	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater,
			@Nullable final ViewGroup container,
			@Nullable Bundle savedInstanceState) {
		// The view is inflated and wired only once and is reused on later calls, so the list,
		// adapter and page number survive the fragment's view being torn down and recreated.
		if (mView == null) {
			mView = inflater.inflate(R.layout.fragment_home_order_scan,
					container, false);
			initView();
			initData();
			initEvent();
		}

		// A reused view may still be attached to the container it was first added to, and a view
		// that already has a parent cannot be added to another one, so it is detached here first.
		ViewGroup parent = (ViewGroup) mView.getParent();
		if (parent != null) {
			parent.removeView(mView);
		}

		return mView;
	}

	@Override
	protected void initView() {
		swipeLoadView = (SwipeToLoadLayout) mView.findViewById(R.id.swipeLoadView);
		recyclerView = (RecyclerView) mView.findViewById(R.id.swipe_target);
		emptyView = (RelativeLayout) mView.findViewById(R.id.emptyView);
		emptyLoginLabel = (TextView) mView.findViewById(R.id.emptyLoginLabel);
		emptyLabel = (TextView) mView.findViewById(R.id.emptyLabel);
		emptyNetLabel = (TextView) mView.findViewById(R.id.emptyNetLabel);
		emptyLoginButton = (Button) mView.findViewById(R.id.emptyLoginButton);
		mActivity = this.getActivity();
		linearLayoutManager=new LinearLayoutManager(mActivity);
		// The adapter keeps this same list instance, so later code changes mlist in place and then
		// calls notifyDataSetChanged; assigning a new list elsewhere would leave the adapter
		// showing the old one.
		mlist = new ArrayList<MedStoreOrderEntity>();
		orderScanListAdapter = new HomeOrderScanListAdapter(mActivity, mlist);
		recyclerView.setLayoutManager(linearLayoutManager);
		recyclerView.setAdapter(orderScanListAdapter);
		recyclerView.setHasFixedSize(false);
		swipeLoadView.setLoadMoreEnabled(true);
		swipeLoadView.setRefreshEnabled(true);

	}

	@Override
	protected void initEvent() {
		// Both listeners cast the host to OrderManagementActivity, so this fragment works only
		// inside that activity. Refresh always asks for page 1 and replaces the list, while load
		// more passes currentPage, the page number last reported by setData.
		swipeLoadView.setOnRefreshListener(new OnRefreshListener() {
			@Override
			public void onRefresh() {
				((OrderManagementActivity)getActivity()).loadOrderScanList(false, 1);
			}
		});
		
		swipeLoadView.setOnLoadMoreListener(new OnLoadMoreListener() {

			@Override
			public void onLoadMore() {
				((OrderManagementActivity)getActivity()).loadOrderScanList(true, currentPage);
			}
		});
		
		emptyLoginButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				LoginModel.Instance(getActivity()).startLoginActivity();
			}
		});
	}

	/**
	 * Receives a page from the host activity, and data must be a PaginationEntity of
	 * MedStoreOrderEntity or the cast fails. When logged in, a refresh (isLoadMore false) clears
	 * mlist first and a load more appends, and currentPage takes the page's own number. For
	 * example, a refresh that returns page 1 with 10 orders leaves mlist at 10 items, currentPage
	 * at 1 and the empty panel hidden.
	 */
	public <T> void setData(T data, boolean isLoadMore) {
		isRequested = false;
		if (mlist == null) {
			return;
		}
		if (LoginModel.hasLogin()) {
			if (data != null) {
				PaginationEntity<MedStoreOrderEntity> lst = (PaginationEntity<MedStoreOrderEntity>) data;
				if (!isLoadMore) {
					mlist.clear();
				}
				if (null != lst) {
					currentPage = lst.getPageNo();
					mlist.addAll(lst.getList());
				}
				if(null != emptyLoginButton) {
					emptyLoginButton.setVisibility(View.GONE);
				}
				if (null != emptyLoginLabel) {
					emptyLoginLabel.setVisibility(View.GONE);
				}
				if (null != emptyLabel) {
					emptyLabel.setVisibility(View.VISIBLE);
				}
				if (null != emptyNetLabel) {
					emptyNetLabel.setVisibility(View.GONE);
				}
				if (emptyView != null) {
					if (mlist.isEmpty()) {
						emptyView.setVisibility(View.VISIBLE);
					} else {
						emptyView.setVisibility(View.GONE);
					}
				}
				if(orderScanListAdapter != null)
					orderScanListAdapter.notifyDataSetChanged();
			} else {
				if(null != emptyLoginButton) {
					emptyLoginButton.setVisibility(View.GONE);
				}
				if (null != emptyLoginLabel) {
					emptyLoginLabel.setVisibility(View.GONE);
				}
				if (null != emptyLabel) {
					emptyLabel.setVisibility(View.VISIBLE);
				}
				if (null != emptyNetLabel) {
					emptyNetLabel.setVisibility(View.GONE);
				}
				if (emptyView != null) {
					if (mlist.isEmpty()) {
						emptyView.setVisibility(View.VISIBLE);
					} else {
						emptyView.setVisibility(View.GONE);
					}
				}
			}
			// Swiping is re-enabled here because the logged-out branches turn both gestures off.
			if(swipeLoadView != null) {
				swipeLoadView.setRefreshEnabled(true);
				swipeLoadView.setLoadMoreEnabled(true);
			}
		} else {
			// When logged out, the list is emptied and both gestures are disabled, leaving only
			// the login prompt and its button.
			mlist.clear();
			if(orderScanListAdapter != null)
				orderScanListAdapter.notifyDataSetChanged();
			if(null != emptyLoginButton) {
				emptyLoginButton.setVisibility(View.VISIBLE);
			}
			if (null != emptyLoginLabel) {
				emptyLoginLabel.setVisibility(View.VISIBLE);
			}
			if (null != emptyLabel) {
				emptyLabel.setVisibility(View.GONE);
			}
			if (null != emptyNetLabel) {
				emptyNetLabel.setVisibility(View.GONE);
			}
			if(swipeLoadView != null) {
				swipeLoadView.setRefreshEnabled(false);
				swipeLoadView.setLoadMoreEnabled(false);
			}
			if (emptyView != null) {
				emptyView.setVisibility(View.VISIBLE);
			}
		}
		// Only the indicator that matches the kind of request is stopped, so the spinner shown for
		// this call disappears.
		if(swipeLoadView != null) {
			if (isLoadMore) {
				swipeLoadView.setLoadingMore(false);
			} else {
				swipeLoadView.setRefreshing(false);
			}
		}
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// The hint can arrive before onCreateView has run, when mlist and the views do not exist
		// yet, so the method returns early.
		if (mlist == null) {
			return;
		}

		if (!isVisibleToUser)
			return;
		if (LoginModel.hasLogin()) {
			if(null != emptyLoginButton) {
				emptyLoginButton.setVisibility(View.GONE);
			}
			if (null != emptyLoginLabel) {
				emptyLoginLabel.setVisibility(View.GONE);
			}
			if (null != emptyLabel) {
				emptyLabel.setVisibility(View.VISIBLE);
			}
			if (null != emptyNetLabel) {
				emptyNetLabel.setVisibility(View.GONE);
			}
			if (emptyView != null) {
				if (mlist.isEmpty()) {
					emptyView.setVisibility(View.VISIBLE);
				} else {
					emptyView.setVisibility(View.GONE);
				}
			}
		} else {
			mlist.clear();
			if(orderScanListAdapter != null)
				orderScanListAdapter.notifyDataSetChanged();
			if(null != emptyLoginButton) {
				emptyLoginButton.setVisibility(View.VISIBLE);
			}
			if (null != emptyLoginLabel) {
				emptyLoginLabel.setVisibility(View.VISIBLE);
			}
			if (null != emptyLabel) {
				emptyLabel.setVisibility(View.GONE);
			}
			if (null != emptyNetLabel) {
				emptyNetLabel.setVisibility(View.GONE);
			}
			if(swipeLoadView != null) {
				swipeLoadView.setRefreshEnabled(false);
				swipeLoadView.setLoadMoreEnabled(false);
			}
			if (emptyView != null) {
				emptyView.setVisibility(View.VISIBLE);
			}
		}
		// Any running refresh or load-more spinner is stopped whenever the page becomes visible,
		// whatever the login state.
		if(swipeLoadView != null) {
			swipeLoadView.setRefreshing(false);
			swipeLoadView.setLoadingMore(false);
		}
	}

	public void setLogout() {
		// If the view was never built, there are no panels or list to reset.
		if (mView == null) {
			return;
		}
		if (mlist == null) {
			return;
		}
		
		if(null != emptyLoginButton) {
			emptyLoginButton.setVisibility(View.VISIBLE);
		}
		if (null != emptyLoginLabel) {
			emptyLoginLabel.setVisibility(View.VISIBLE);
		}
		if (null != emptyLabel) {
			emptyLabel.setVisibility(View.GONE);
		}
		if (null != emptyNetLabel) {
			emptyNetLabel.setVisibility(View.GONE);
		}
		if (emptyView != null) {
			emptyView.setVisibility(View.VISIBLE);
		}
		
		if(swipeLoadView != null) {
			swipeLoadView.setRefreshEnabled(false);
			swipeLoadView.setLoadMoreEnabled(false);
			swipeLoadView.setRefreshing(false);
		}
		// The list is cleared after the panels are switched, and the adapter is notified last so
		// the RecyclerView redraws with no rows.
		mlist.clear();
		if(orderScanListAdapter != null)
			orderScanListAdapter.notifyDataSetChanged();
	}

	@Override
	public void onDestroy() {
		// Every view and adapter reference is dropped here. Setting mlist to null also makes later
		// setData, setUserVisibleHint and setLogout calls stop at their guards instead of touching
		// released views.
		if(swipeLoadView != null) {
			swipeLoadView = null;
		}
		if(recyclerView != null) {
			recyclerView.removeAllViews();
			recyclerView = null;
		}
		if(emptyView != null) {
			emptyView.removeAllViews();
			emptyView =  null;
		}
		if(null != emptyLoginLabel) {
			emptyLoginLabel = null;
		}
		if (null != emptyLabel) {
			emptyLabel.setCompoundDrawables(null, null, null, null);
			emptyLabel = null;
		}
		if (null != emptyNetLabel) {
			emptyNetLabel = null;
		}
		if(null != emptyLoginButton) {
			emptyLoginButton = null;
		}
		if(null != linearLayoutManager) {
			linearLayoutManager = null;
		}
		if(null != orderScanListAdapter) {
			orderScanListAdapter = null;
		}
		if(mlist != null) {
			mlist.clear();
			mlist = null;
		}
		super.onDestroy();
		// System.gc only requests a collection, and the runtime may ignore it.
		System.gc();
	}
	
	/**
	 * The one-argument form is left empty, because pages come in through setData(data,
	 * isLoadMore).
	 */
	@Override
	public <T> void setData(T data) {
	}

	/**
	 * There is nothing to load at creation, because data is delivered by the host activity through
	 * setData.
	 */
	@Override
	protected void initData() {
	}
}
