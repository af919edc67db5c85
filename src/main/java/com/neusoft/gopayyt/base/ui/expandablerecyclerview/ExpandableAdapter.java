/*
 * Flattens groups and their children into one RecyclerView list, keeping only the set of expanded
 * group indices as state. Every position lookup walks the groups from the first, so getItemCount,
 * getItemViewType and onBindViewHolder cost time in proportion to the group count. expandGroup and
 * collapseGroup update the set and send range insert or remove notifications worked out from the
 * header position. Those ranges rely on getChildCount returning the count that is or will be
 * shown.
 */
package com.neusoft.gopayyt.base.ui.expandablerecyclerview;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import java.util.HashSet;
import java.util.Set;

/**
 * 可展开分组的 RecyclerView 适配器：每组一个组头，展开的组在组头后列出子项。
 * 子类给出组数、每组子项数、组/子项的视图类型与 ViewHolder。
 * RecyclerView 的视图类型中，组头编为 0 或负数（-组类型），子项编为正数（子项类型 + 1），
 * 所以 getItemViewType(position) > 0 即为子项。
 *
 * @param <GVH> 组头 ViewHolder
 * @param <CVH> 子项 ViewHolder
 */
public abstract class ExpandableAdapter<GVH extends RecyclerView.ViewHolder, CVH extends RecyclerView.ViewHolder>
		extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

	protected final String TAG = getClass().getSimpleName();

	/** 展开着的组 */
	private final Set<Integer> expandedGroups = new HashSet<Integer>();

	public abstract int getGroupCount();

	public abstract int getChildCount(int groupPosition);

	/**
	 * 组头的视图类型，须为 0 或正数
	 */
	public int getGroupItemViewType(int groupPosition) {
		return 0;
	}

	/**
	 * 子项的视图类型，须为 0 或正数
	 */
	public int getChildItemViewType(int groupPosition, int childPosition) {
		return 0;
	}

	public abstract GVH onCreateGroupViewHolder(ViewGroup parent, int viewType);

	public abstract CVH onCreateChildViewHolder(ViewGroup parent, int viewType);

	public abstract void onBindGroupViewHolder(GVH holder, int groupPosition);

	public abstract void onBindChildViewHolder(CVH holder, int groupPosition, int childPosition);

	public boolean isExpanded(int groupPosition) {
		return expandedGroups.contains(groupPosition);
	}

	public void expandGroup(int groupPosition) {
		if (isExpanded(groupPosition)) {
			return;
		}
		expandedGroups.add(groupPosition);
		int childCount = getChildCount(groupPosition);
		if (childCount > 0) {
			// Example: group 0 expanded with 2 children puts group 1's header at 3, so expanding
			// group 1 with 3 children inserts positions 4 to 6.
			notifyItemRangeInserted(getGroupAdapterPosition(groupPosition) + 1, childCount);
		}
	}

	public void collapseGroup(int groupPosition) {
		if (!isExpanded(groupPosition)) {
			return;
		}
		int childCount = getChildCount(groupPosition);
		// Only groups before this one count toward its header position, so reading it before or
		// after the removal gives the same start.
		int start = getGroupAdapterPosition(groupPosition) + 1;
		expandedGroups.remove(groupPosition);
		if (childCount > 0) {
			notifyItemRangeRemoved(start, childCount);
		}
	}

	public void expandAllGroup() {
		for (int i = 0; i < getGroupCount(); i++) {
			expandedGroups.add(i);
		}
		// One full refresh replaces a separate range notification per group.
		notifyDataSetChanged();
	}

	/**
	 * 组头在列表中的位置
	 */
	private int getGroupAdapterPosition(int groupPosition) {
		int position = 0;
		for (int i = 0; i < groupPosition; i++) {
			// Each earlier group adds its header plus its children if expanded.
			position += 1 + (isExpanded(i) ? getChildCount(i) : 0);
		}
		return position;
	}

	/**
	 * 列表位置对应的 {组号, 子项号}，组头的子项号为 -1
	 */
	private int[] getPositionInfo(int position) {
		int groupCount = getGroupCount();
		int index = 0;
		for (int group = 0; group < groupCount; group++) {
			// Example: groups with 2 and 3 children, only group 0 expanded: position 0 gives
			// {0,-1}, 1 gives {0,0}, 2 gives {0,1} and 3 gives {1,-1}.
			if (index == position) {
				return new int[]{group, -1};
			}
			index++;
			if (isExpanded(group)) {
				int childCount = getChildCount(group);
				if (position < index + childCount) {
					return new int[]{group, position - index};
				}
				index += childCount;
			}
		}
		// Reached only when position is at or past the item count.
		throw new IndexOutOfBoundsException("position " + position + " out of " + getItemCount());
	}

	@Override
	public int getItemCount() {
		int count = 0;
		int groupCount = getGroupCount();
		for (int group = 0; group < groupCount; group++) {
			count++;
			if (isExpanded(group)) {
				count += getChildCount(group);
			}
		}
		return count;
	}

	@Override
	public int getItemViewType(int position) {
		int[] info = getPositionInfo(position);
		if (info[1] < 0) {
			// Group type 2 becomes -2 and child type 2 becomes 3. Group type 0 stays 0, so a
			// result of 0 or below is always a group header.
			return -getGroupItemViewType(info[0]);
		}
		return getChildItemViewType(info[0], info[1]) + 1;
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		// Undoes the mapping from getItemViewType: positive values are child types plus one, the
		// rest are negated group types.
		if (viewType > 0) {
			return onCreateChildViewHolder(parent, viewType - 1);
		}
		return onCreateGroupViewHolder(parent, -viewType);
	}

	@SuppressWarnings("unchecked")
	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		int[] info = getPositionInfo(position);
		if (info[1] < 0) {
			// The casts hold because onCreateViewHolder built group holders for the header view
			// types and child holders for the rest.
			onBindGroupViewHolder((GVH) holder, info[0]);
		} else {
			onBindChildViewHolder((CVH) holder, info[0], info[1]);
		}
	}
}
