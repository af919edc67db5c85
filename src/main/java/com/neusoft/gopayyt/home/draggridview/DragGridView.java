/*
 * A GridView that lets the user reorder items. A long click on an item starts a drag if the
 * adapter implements DragAdapterInterface. Each move onto another item asks the adapter to reOrder
 * from the dragged position to that one, and lifting or cancelling ends the drag. dragPosition and
 * dragView carry the drag from one touch event to the next, and the optional DragCallback hears
 * about start and end along with the first visible position. onMeasure lays out every row so the
 * grid can sit inside a scrolling parent.
 */
package com.neusoft.gopayyt.home.draggridview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

/**
 * 可拖动排序的九宫格：长按条目后拖动，经过其他条目时由适配器（DragAdapterInterface）交换位置。
 * 高度随内容展开，可放在 ScrollView 中。
 */
public class DragGridView extends GridView {

    // 正在拖动的条目位置，-1 表示未在拖动
    private int dragPosition = INVALID_POSITION;

    /**
     * The child view shown half transparent for the item being dragged; null when there is none.
     */
    private View dragView;

    private DragCallback dragCallback;

    public DragGridView(Context context) {
        super(context);
        init();
    }

    public DragGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public DragGridView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        setOnItemLongClickListener(new OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // With any other adapter the long click is not handled, and no drag starts.
                if (!(getAdapter() instanceof DragAdapterInterface)) {
                    return false;
                }
                dragPosition = position;
                dragView = view;
                dragView.setAlpha(0.5f);
                // 拖动期间父布局（ScrollView）不拦截触摸
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                if (dragCallback != null) {
                    dragCallback.startDrag(getFirstVisiblePosition());
                }
                return true;
            }
        });
    }

    public void setDragCallback(DragCallback dragCallback) {
        this.dragCallback = dragCallback;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // While a drag is active, every touch event is consumed here, so the base grid neither
        // scrolls nor clicks.
        if (dragPosition != INVALID_POSITION) {
            switch (ev.getActionMasked()) {
                case MotionEvent.ACTION_MOVE: {
                    int position = pointToPosition((int) ev.getX(), (int) ev.getY());
                    if (position != INVALID_POSITION && position != dragPosition) {
                        ((DragAdapterInterface) getAdapter()).reOrder(dragPosition, position);
                        dragPosition = position;
                        restoreDragView();
                        // Child views are indexed from the first visible item. For example, first
                        // visible 4 and position 6 give child 2.
                        dragView = getChildAt(dragPosition - getFirstVisiblePosition());
                        if (dragView != null) {
                            dragView.setAlpha(0.5f);
                        }
                    }
                    return true;
                }
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    stopDrag();
                    return true;
                default:
                    return true;
            }
        }
        return super.onTouchEvent(ev);
    }

    private void restoreDragView() {
        if (dragView != null) {
            dragView.setAlpha(1f);
            dragView = null;
        }
    }

    private void stopDrag() {
        restoreDragView();
        // 重新绘制，使条目显示恢复正常
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setAlpha(1f);
        }
        dragPosition = INVALID_POSITION;
        // Lets the parent intercept touches again now that the drag is over.
        if (getParent() != null) {
            getParent().requestDisallowInterceptTouchEvent(false);
        }
        if (dragCallback != null) {
            dragCallback.endDrag(getFirstVisiblePosition());
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // 展开全部行
        int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, expandSpec);
    }
}
