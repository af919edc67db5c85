/*
 * Holds a list view's rows in a List<T> and answers BaseAdapter's count, item and id questions
 * from it. Subclasses read or replace the list through getList and setList, and inflate rows with
 * the shared inflater. Neither changing the list nor setList notifies the view.
 */
package com.neusoft.gopayyt.core.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * A list adapter over a List<T> that the subclasses read and change through getList(); the
 * subclasses build the rows in getView with getmInflater().
 */
public abstract class BaseListAdapter<T> extends BaseAdapter {

    private Context context;
    private LayoutInflater mInflater;
    private List<T> list;

    public BaseListAdapter(Context context) {
        this(context, new ArrayList<T>());
    }

    public BaseListAdapter(Context context, List<T> list) {
        this.context = context;
        this.mInflater = LayoutInflater.from(context);
        this.list = list;
    }

    public List<T> getList() {
        return list;
    }

    public void setList(List<T> list) {
        this.list = list;
    }

    public Context getContext() {
        return context;
    }

    public LayoutInflater getmInflater() {
        return mInflater;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so setList(null) shows no rows instead of failing here.
        return list == null ? 0 : list.size();
    }

    @Override
    public Object getItem(int position) {
        // There is no null or range check here; positions must lie within 0..getCount()-1.
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position is the id, so an item's id changes when rows before it are added or
        // removed.
        return position;
    }
}
