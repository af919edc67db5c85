/*
 * Lays out all adapter items at once as vertical LinearLayout children: a header view whenever
 * getHeaderId changes, then horizontal rows of numColumns items each. Nothing is recycled; rebuild
 * discards and recreates every child whenever the adapter, its data or the column count changes.
 */
package com.neusoft.gopayyt.base.ui.stickyheadergridview;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

/**
 * 带分组标题的九宫格：按 StickyGridHeadersSimpleAdapter 的 getHeaderId 分组，
 * 每组先显示标题，再按列数排列条目。高度随内容展开，放在 ScrollView 中滚动。
 */
public class StickyGridHeadersGridView extends LinearLayout {

    private StickyGridHeadersSimpleAdapter adapter;

    /**
     * Default of 4 columns; setNumColumns raises any smaller value to 1.
     */
    private int numColumns = 4;

    /**
     * Both data changes and invalidation rebuild the whole view.
     */
    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            rebuild();
        }

        @Override
        public void onInvalidated() {
            rebuild();
        }
    };

    public StickyGridHeadersGridView(Context context) {
        super(context);
        setOrientation(VERTICAL);
    }

    public StickyGridHeadersGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public void setNumColumns(int numColumns) {
        this.numColumns = Math.max(1, numColumns);
        rebuild();
    }

    public void setAdapter(StickyGridHeadersSimpleAdapter adapter) {
        if (this.adapter != null) {
            // Unregistering the old adapter stops its changes from rebuilding this view.
            this.adapter.unregisterDataSetObserver(observer);
        }
        this.adapter = adapter;
        if (adapter != null) {
            adapter.registerDataSetObserver(observer);
        }
        rebuild();
    }

    public StickyGridHeadersSimpleAdapter getAdapter() {
        return adapter;
    }

    /**
     * 按组重新生成标题和条目
     */
    private void rebuild() {
        removeAllViews();
        if (adapter == null) {
            return;
        }
        int count = adapter.getCount();
        LinearLayout row = null;
        int column = 0;
        // Position 0 always opens a group, so this starting value never decides whether a header
        // is added.
        long lastHeaderId = 0;
        for (int position = 0; position < count; position++) {
            long headerId = adapter.getHeaderId(position);
            // Example: header ids 1, 1, 2 with 4 columns give a header, a row [a, b, blank,
            // blank], a header, then a row [c, blank, blank, blank].
            if (position == 0 || headerId != lastHeaderId) {
                // 新的一组：补齐上一行并加标题
                fillRow(row, column);
                addView(adapter.getHeaderView(position, null, this),
                        new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
                lastHeaderId = headerId;
                row = null;
                column = 0;
            }
            if (row == null) {
                row = new LinearLayout(getContext());
                row.setOrientation(HORIZONTAL);
                addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
            }
            // convertView is always null, so each rebuild asks the adapter for fresh item views.
            View item = adapter.getView(position, null, row);
            row.addView(item, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
            column++;
            // A full row ends here and the next item starts a new row.
            if (column == numColumns) {
                row = null;
                column = 0;
            }
        }
        fillRow(row, column);
    }

    /**
     * 最后一行不足列数时以空白占位，保持条目宽度一致
     */
    private void fillRow(LinearLayout row, int column) {
        if (row == null) {
            return;
        }
        for (int i = column; i < numColumns; i++) {
            // Spacers are 1 px high with weight 1, the same weight as the items.
            row.addView(new View(getContext()), new LayoutParams(0, 1, 1f));
        }
    }
}
