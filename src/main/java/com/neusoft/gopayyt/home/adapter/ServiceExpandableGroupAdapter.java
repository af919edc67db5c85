/*
 * Feeds an expandable RecyclerView with service groups and their entry cards, taking group and
 * child counts from each ServiceGroup's subs list. Group headers toggle expand/collapse and swap
 * the arrow icon; a header whose group type is 1 also shows a strip of custom-entry icons and
 * opens the customisation screen. The context must be a HomeActivity: binding reads its custom and
 * full entry lists, and clicks call its executeFunc or startActivityForResult. When attached to a
 * grid, child cells take one span and other rows take four.
 */
package com.neusoft.gopayyt.home.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.CardView;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.neusoft.gopayyt.R;
import com.neusoft.gopayyt.base.ui.expandablerecyclerview.ExpandableAdapter;
import com.neusoft.gopayyt.base.utils.LogUtil;
import com.neusoft.gopayyt.base.utils.StringUtil;
import com.neusoft.gopayyt.function.account.LoginAgent;
import com.neusoft.gopayyt.function.account.LoginManager;
import com.neusoft.gopayyt.home.DiyMainEntryActivity;
import com.neusoft.gopayyt.home.HomeActivity;
import com.neusoft.gopayyt.home.data.MainEntryModel;
import com.neusoft.gopayyt.home.data.ServiceGroup;

import java.io.Serializable;
import java.util.List;

public class ServiceExpandableGroupAdapter extends
		ExpandableAdapter<ServiceExpandableGroupAdapter.GroupViewHolder, ServiceExpandableGroupAdapter.ChildViewHolder> {

	/**
	 * Cast to HomeActivity in several methods, so any other Context type fails at the first cast.
	 */
	private Context context;
	private List<ServiceGroup> groupList;

	public ServiceExpandableGroupAdapter(Context context,
			List<ServiceGroup> groupList) {
		this.context = context;
		this.groupList = groupList;
	}

	@Override
	public int getGroupCount() {
		return groupList.size();
	}

	@Override
	public int getChildCount(int groupPosition) {
		return groupList.get(groupPosition).getSubs().size();
	}

	@Override
	public int getGroupItemViewType(int groupPosition) {
		// The group's own type value becomes the header view type; 1 marks the custom-entry
		// header.
		return groupList.get(groupPosition).getGroupType();
	}

	@Override
	public int getChildItemViewType(int groupPosition, int childPosition) {
		// Every child shares view type 1, so all children use the one card layout.
		return 1;
	}

	@Override
	public GroupViewHolder onCreateGroupViewHolder(ViewGroup parent,
												   int viewType) {
		LogUtil.d(TAG, ">>> onCreateGroupViewHolder: " + viewType);

		return new GroupViewHolder(LayoutInflater.from(parent.getContext())
				.inflate(R.layout.view_home_service_header_cv, parent, false));
	}

	@Override
	public void onBindGroupViewHolder(final GroupViewHolder holder, final int position) {
		LogUtil.d(TAG, "onBindGroupViewHolder: " + position + " " + holder);

		// 组元素 标题
		holder.textViewHeader.setText(groupList.get(position).getGroupName());
		// 组元素 图标
		holder.imageViewArrow
				.setImageResource(isExpanded(position) ? R.drawable.arrow_item_up
						: R.drawable.arrow_item_dn);

		// 如果是diy条
		if (groupList.get(position).getGroupType() == 1) {
			holder.layoutDiy.setVisibility(View.VISIBLE);
			// Holders are recycled, so old icons are cleared first; otherwise each rebind would
			// append another row of icons.
			holder.layoutDiyContent.removeAllViews();
			// 取得已有自定义入口列表
			final List<MainEntryModel> diyEntryList = ((HomeActivity) context).getDiyEntryList();

			if (diyEntryList != null) {
				// Icon size and margin are given in dp and scaled by the screen density, e.g. 30
				// dp at density 2.0 gives 60 px.
				float density = context.getResources().getDisplayMetrics().density;
				int defaultIconSpace = (int) (30 * density);

				// 最多显示5个图标；不足时不显示最后一个
				int maxCount = 5;
				if (diyEntryList.size() <= 5) {
					// With 5 entries this gives 4 icons and with 3 it gives 2; above 5 the cap
					// stays 5; an empty list gives -1, so the loop adds nothing.
					maxCount = diyEntryList.size() - 1;
				}

				// 动态生成自定义入口
				for (int i = 0; i < maxCount; i++) {
					MainEntryModel entryModel = diyEntryList.get(i);
					ImageView imgView = new ImageView(context);
					LinearLayout.LayoutParams layParams = new LinearLayout.LayoutParams(
							defaultIconSpace, defaultIconSpace);

					layParams.setMargins((int) (10 * density), 0, 0, 0);
					imgView.setLayoutParams(layParams);

					imgView.setScaleType(ImageView.ScaleType.FIT_CENTER);
					imgView.setImageResource(entryModel.getIconResId());

					holder.layoutDiyContent.addView(imgView);
				}
			}

			// The whole strip and its button both lead to the same customisation launch.
			holder.layoutDiy.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					jumpToDiy();
				}
			});
			holder.buttonDiy.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					jumpToDiy();
				}
			});
		} else {
			// Needed because a recycled holder may have last shown the custom-entry strip.
			holder.layoutDiy.setVisibility(View.GONE);
		}

		// 组元素 点击事件
		holder.layoutHeader.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Reads the live expanded state at click time, so the arrow always matches the
				// state just set.
				if (isExpanded(position)) {
					collapseGroup(position);

					holder.imageViewArrow.setImageResource(R.drawable.arrow_item_dn);
				} else {
					expandGroup(position);
					holder.imageViewArrow.setImageResource(R.drawable.arrow_item_up);
				}
			}
		});
	}

	@Override
	public ChildViewHolder onCreateChildViewHolder(ViewGroup parent,
												   int viewType) {
		LogUtil.d(TAG, ">>> onCreateChildViewHolder: " + viewType);

		return new ChildViewHolder(LayoutInflater.from(parent.getContext())
				.inflate(R.layout.view_home_service_child4_cv, parent, false));
	}

	@Override
	public void onBindChildViewHolder(ChildViewHolder holder,
			final int groupPosition, final int childPosition) {
		LogUtil.d(TAG, "onBindChildViewHolder: " + groupPosition + ":"
				+ childPosition);

		// Subs are cast to MainEntryModel, so a group's subs list must hold only that type.
		final MainEntryModel item = (MainEntryModel) groupList.get(
				groupPosition).getSubs().get(childPosition);

		holder.textViewTitle.setText(StringUtil.get2lineChineseString(
				item.getTitle(), 6));
		holder.textViewDesp.setText(item.getSubtitle());
		holder.imageViewIcon.setImageResource(item.getIconResId());
		
		// The click hands the entry's event type, content and title to HomeActivity.executeFunc,
		// which decides what runs.
		holder.childRoot.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				((HomeActivity) context).executeFunc(item.getEventType(),
						item.getEventContent(), item.getTitle());
			}
		});
	}

	@Override
	public void onAttachedToRecyclerView(RecyclerView recyclerView) {
		super.onAttachedToRecyclerView(recyclerView);
		
		RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
		// Only a GridLayoutManager gets the span rule; other layout managers are left untouched.
		if (layoutManager instanceof GridLayoutManager) {
			((GridLayoutManager)layoutManager).setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
				@Override
				public int getSpanSize(int position) {
					 // A positive item view type takes one span, any other takes four.
					 return  getItemViewType(position) > 0 ? 1 : 4;
				}
			});
		}
	}

	/**************************** private methods ****************************/

	/**
	 * 添加自定义条目
	 */
	private void jumpToDiy() {
		// The launch is wrapped in a LoginAgent passed to LoginManager.run rather than started
		// directly.
		LoginManager.run(context, new LoginAgent() {
			@Override
			public void execute() {
				// 取得已有自定义入口列表
				final List<MainEntryModel> diyEntryList = ((HomeActivity) context).getDiyEntryList();

				Intent intent = new Intent();
				intent.setClass(context, DiyMainEntryActivity.class);

				Bundle bundle = new Bundle();
				// The lists are cast to Serializable, so HomeActivity must return list types that
				// implement it for the Bundle to accept them.
				bundle.putSerializable("diyEntryList",
						(Serializable) diyEntryList);
				bundle.putSerializable("totalEntryList",
						(Serializable) getBindedList());
				intent.putExtras(bundle);

				((HomeActivity)context).startActivityForResult(intent, 12);
			}
		});
	}

	/**
	 * Marks each entry in HomeActivity's full list that matches a custom entry as checked, then
	 * returns that same list. The flag is set on the shared objects, so it stays set afterwards;
	 * an entry is never unchecked here.
	 */
	private List<MainEntryModel> getBindedList() {
		List<MainEntryModel> diyEntryList = ((HomeActivity)context).getDiyEntryList();
		List<MainEntryModel> totalEntryList = ((HomeActivity)context).getTotalEntryList();
		
		for (MainEntryModel diyEntryModel : diyEntryList) {
			for (MainEntryModel totalEntryModel : totalEntryList) {
				if (diyEntryModel.compare(totalEntryModel)) {
					totalEntryModel.setChecked(true);
					
					// Stops at the first match, so each custom entry checks at most one full-list
					// entry.
					break;
				}
			}
		}
		
		return totalEntryList;
	}
	
	/**************************** view holder class ****************************/

	public static class GroupViewHolder extends RecyclerView.ViewHolder {
		private CardView headerRoot;
		private RelativeLayout layoutHeader;
		private TextView textViewHeader;
		private ImageView imageViewArrow;
		
		/**
		 * These three views form the custom-entry strip, shown only for group type 1.
		 */
		private RelativeLayout layoutDiy;
		private LinearLayout layoutDiyContent;
		private Button buttonDiy;

		public GroupViewHolder(View itemView) {
			super(itemView);

			headerRoot = (CardView) itemView.findViewById(R.id.headerRoot);
			layoutHeader = (RelativeLayout) itemView.findViewById(R.id.layoutHeader);
			textViewHeader = (TextView) itemView
					.findViewById(R.id.textViewHeader);
			imageViewArrow = (ImageView) itemView
					.findViewById(R.id.imageViewArrow);
			layoutDiy = (RelativeLayout) itemView.findViewById(R.id.layoutDiy);
			layoutDiyContent = (LinearLayout) itemView.findViewById(R.id.layoutDiyContent);
			buttonDiy = (Button) itemView.findViewById(R.id.buttonDiy);
		}
	}

	public static class ChildViewHolder extends RecyclerView.ViewHolder {
		private CardView childRoot;
		private TextView textViewTitle;
		private TextView textViewDesp;
		private ImageView imageViewIcon;

		public ChildViewHolder(View itemView) {
			super(itemView);

			childRoot = (CardView) itemView.findViewById(R.id.childRoot);
			textViewTitle = (TextView) itemView
					.findViewById(R.id.textViewTitle);
			textViewDesp = (TextView) itemView.findViewById(R.id.textViewDesp);
			imageViewIcon = (ImageView) itemView
					.findViewById(R.id.imageViewIcon);
		}
	}
}
