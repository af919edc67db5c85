package com.neusoft.gopayyt.core.ui.view.pull2fresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * A ListView with pull-to-refresh (see PullToRefreshBase). The list itself is
 * getRefreshableView(); adapter, row clicks and the empty view are passed on to it.
 */
public class PullToRefreshListView extends PullToRefreshBase<ListView> {

    public PullToRefreshListView(Context context) {
        super(context);
    }

    public PullToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected ListView createRefreshableView(Context context, AttributeSet attrs) {
        // The same attrs go to the list, so XML attributes apply to both the container and the
        // list.
        ListView listView = new ListView(context, attrs);
        // The list must not share this container's id, or findViewById would return it.
        listView.setId(android.R.id.list);
        // Row 0 is the header slot, as callers count it (a clicked position less 1 is the item).
        listView.addHeaderView(new View(context), null, false);
        return listView;
    }

    /**
     * The header view was added before this, so positions passed to the click listener include it.
     */
    public void setAdapter(ListAdapter adapter) {
        getRefreshableView().setAdapter(adapter);
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        getRefreshableView().setOnItemClickListener(listener);
    }

    public void setEmptyView(View emptyView) {
        getRefreshableView().setEmptyView(emptyView);
    }
}
