/*
 * Backs an editable grid of home-menu entries, where each cell shows an icon, a title passed
 * through StringUtil.get2lineChineseString with a limit of 6, and a delete button, except the
 * "more" entry, which is drawn only as a background image. Reordering and deletion change the list
 * from getList() in place. Every notifyDataSetChanged first moves the "more" entry back to the
 * tail, so it stays last after any change. Deleting also calls removeEntryChecked on the hosting
 * DiyMainEntryActivity, so the adapter must be built with that activity as its context.
 */
package com.neusoft.gopayyt.home.draggridview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.neusoft.gopayyt.R;
import com.neusoft.gopayyt.base.utils.StringUtil;
import com.neusoft.gopayyt.core.adapter.BaseListAdapter;
import com.neusoft.gopayyt.home.DiyMainEntryActivity;
import com.neusoft.gopayyt.home.data.MainEntryModel;

import java.util.List;

public class DragGridViewAdapter extends BaseListAdapter<MainEntryModel> implements
        DragAdapterInterface {

    /**
     * Used to inflate cells and look up strings, and cast to DiyMainEntryActivity when an entry is
     * deleted.
     */
    private Context context;

    @Override
    public long getItemId(int position) {
        // Ids are plain positions, so an entry's id changes whenever entries move or are removed.
        return position;
    }

    public DragGridViewAdapter(Context context,
                               List<MainEntryModel> list) {
        super(context, list);
        this.context = context;
    }

    @Override
    public void notifyDataSetChanged() {
        // Fixes the order before views rebind, so a drag or delete that leaves "more" out of place
        // is corrected before anything is drawn.
        moveMoreToTail();
        super.notifyDataSetChanged();
    }


    @Override
    public View getView(final int position, View convertView, ViewGroup arg2) {
        ViewHolder viewHolder = null;
        View view = convertView;
        // Views are reused, so each branch below resets every visibility and background it
        // touches.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            view = LayoutInflater.from(context).inflate(
                    R.layout.view_drag_girdview_item, arg2, false);
            viewHolder.deleteImg = (ImageView) view
                    .findViewById(R.id.delete_img);
            viewHolder.addImg = (ImageView) view
                    .findViewById(R.id.add_img);
            viewHolder.iconImg = (ImageView) view
                    .findViewById(R.id.icon_img);
            viewHolder.nameTv = (TextView) view
                    .findViewById(R.id.name_tv);
            viewHolder.container = view.findViewById(R.id.item_container);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }
        final MainEntryModel item = getList().get(position);
        viewHolder.iconImg.setImageResource(item.getIconResId());
        viewHolder.nameTv.setText(StringUtil.get2lineChineseString(item.getTitle(), 6));

        // A cell counts as "more" only when it is the last one and its title equals the
        // main_menu_more string.
        if (!(position == getList().size() - 1 && context.getString(R.string.main_menu_more).equals(item.getTitle()))) { // 非更多
            viewHolder.deleteImg.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Removal then notifyDataSetChanged triggers moveMoreToTail and a full rebind,
                    // which attaches new listeners with current positions.
                    getList().remove(position);
                    ((DiyMainEntryActivity) context)
                            .removeEntryChecked(item);
                    notifyDataSetChanged();
                }
            });
            viewHolder.deleteImg.setVisibility(View.VISIBLE);
            viewHolder.addImg.setVisibility(View.GONE);
            viewHolder.iconImg.setVisibility(View.VISIBLE);
            viewHolder.nameTv.setVisibility(View.VISIBLE);
            // Overrides the icon_drag_more background a reused "more" view may still carry.
            viewHolder.container.setBackgroundColor(context.getResources().getColor(R.color.gray_background));
        } else { // 更多要特殊处理
            viewHolder.deleteImg.setVisibility(View.GONE);
            viewHolder.addImg.setVisibility(View.GONE);
            // INVISIBLE rather than GONE keeps the cell at its normal size, so the background
            // image fills the usual space.
            viewHolder.iconImg.setVisibility(View.INVISIBLE);
            viewHolder.nameTv.setVisibility(View.INVISIBLE);
            viewHolder.container.setBackgroundResource(R.drawable.icon_drag_more);
        }
        return view;
    }

    @Override
    public void reOrder(int oldPosition, int newPosition) {
        // Moves only when the target index is inside the list. For example, with 5 entries
        // reOrder(1, 3) removes index 1 and inserts it at index 3 of the remaining 4, while
        // reOrder(1, 5) does nothing.
        if (newPosition < getList().size()) {
            MainEntryModel obj = getList().remove(oldPosition);
            getList().add(newPosition, obj);
            notifyDataSetChanged();
        }
    }

    // 更多永远在最后
    private void moveMoreToTail() {
        // Holds the size, so lastPosition - 1 is the last index.
        int lastPosition = getList().size();
        String moreStr = context.getString(R.string.main_menu_more);
        // Scans from the end and moves only the first match. For example, [A, More, B] checks B,
        // then finds More at index 1, removes it and appends it, giving [A, B, More].
        if (!moreStr.equals(getList().get(lastPosition - 1).getTitle())) { // 非更多
            for (int i = lastPosition - 1; i >= 0; i--) {
                MainEntryModel obj = getList().get(i);
                if (context.getString(R.string.main_menu_more).equals(obj.getTitle())) {
                    getList().remove(i);
                    getList().add(obj);
                    break;
                }
            }
        }
    }

    /**
     * Caches the cell's child views in the view tag so findViewById runs only when a cell is first
     * inflated.
     */
    class ViewHolder {
        public ImageView deleteImg;
        public ImageView addImg;
        public ImageView iconImg;
        public TextView nameTv;
        public View container;
    }

}
