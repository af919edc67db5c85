/*
 * Backs an expandable list with a group list and a parallel list of child lists, where
 * childList.get(g) holds the children of group g. The adapter answers counts, items and ids from
 * these two lists; subclasses supply the group and child views using the shared inflater. Both
 * lists are kept by reference, so a caller that changes them sees the change on the next count or
 * get.
 */
package com.neusoft.gopayyt.core.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.BaseExpandableListAdapter;

import java.util.List;

/**
 * An expandable list adapter over a group list and, for each group, the list of its children
 * (childList.get(groupPosition)); the subclasses build the group and child rows.
 */
public abstract class NBaseExpandableListAdapter<G, C> extends BaseExpandableListAdapter {

    private Context context;
    private LayoutInflater mInflater;
    private List<G> groupList;
    private List<List<C>> childList;

    public NBaseExpandableListAdapter(Context context, List<G> groupList, List<List<C>> childList) {
        this.context = context;
        this.mInflater = LayoutInflater.from(context);
        this.groupList = groupList;
        this.childList = childList;
    }

    public Context getContext() {
        return context;
    }

    public LayoutInflater getmInflater() {
        return mInflater;
    }

    @Override
    public int getGroupCount() {
        return groupList == null ? 0 : groupList.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // A null childList, a group past the end of childList, or a null entry gives that group no
        // children; e.g. three groups with two child lists leaves group 2 empty.
        if (childList == null || groupPosition >= childList.size() || childList.get(groupPosition) == null) {
            return 0;
        }
        return childList.get(groupPosition).size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        // Unlike the counts, getGroup and getChild do no checks; callers stay within the counts.
        return groupList.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return childList.get(groupPosition).get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // The child id is its position inside its own group, so ids repeat across groups.
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        // False because ids are positions, which shift whenever the lists change.
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Every child is selectable, which a child click listener needs in order to receive
        // clicks.
        return true;
    }
}
