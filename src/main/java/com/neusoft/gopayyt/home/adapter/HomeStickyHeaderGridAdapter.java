/*
 * Feeds a sticky-header grid of home entries in which each MainEntryModel is one cell. Cells with
 * the same header id sit under a header that shows the entry's domains. Tapping a cell passes its
 * event type, content and title to HomeActivity.executeFunc. The header at position 0 also shows a
 * strip of DIY entry icons and leads to DiyMainEntryActivity. The context must be a HomeActivity,
 * because the click handlers, the header code and jumpToDiy all cast it.
 */
package com.neusoft.gopayyt.home.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.neusoft.gopayyt.R;
import com.neusoft.gopayyt.base.ui.stickyheadergridview.StickyGridHeadersSimpleAdapter;
import com.neusoft.gopayyt.base.utils.StringUtil;
import com.neusoft.gopayyt.function.account.LoginAgent;
import com.neusoft.gopayyt.function.account.LoginManager;
import com.neusoft.gopayyt.home.DiyMainEntryActivity;
import com.neusoft.gopayyt.home.HomeActivity;
import com.neusoft.gopayyt.home.data.MainEntryModel;

import java.io.Serializable;
import java.util.List;

/**
 * @Category : 排序的九宫格adapter
 */
public class HomeStickyHeaderGridAdapter extends BaseAdapter implements
        StickyGridHeadersSimpleAdapter {

    private LayoutInflater inflater;
    private Context context;
    /**
     * Unlike the store order adapter, this list must be non-null, because getCount calls size on
     * it directly.
     */
    private List<MainEntryModel> hasHeaderIdList;

    public HomeStickyHeaderGridAdapter(Context context, List<MainEntryModel> hasHeaderIdList) {
        inflater = LayoutInflater.from(context);
        this.context = context;
        this.hasHeaderIdList = hasHeaderIdList;
    }

    @Override
    public int getCount() {
        return hasHeaderIdList.size();
    }

    @Override
    public Object getItem(int position) {
        return hasHeaderIdList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they do not stay with an entry if the list is reordered.
        return position;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        View view;
        // A recycled convertView brings its holder in the tag, so the inflate and lookups happen
        // only for new cells.
        if (convertView == null) {
            view = inflater.inflate(R.layout.view_home_entry_gridview_item4, parent, false);
            holder = new ViewHolder();
            holder.textViewTitle = (TextView) view.findViewById(R.id.textViewTitle);
            holder.textViewDesp = (TextView) view.findViewById(R.id.textViewDesp);
            holder.imageViewIcon = (ImageView) view.findViewById(R.id.imageViewIcon);
            view.setTag(holder);
        } else {
            view = convertView;
            holder = (ViewHolder) convertView.getTag();
        }
        final MainEntryModel item = hasHeaderIdList.get(position);
        holder.textViewTitle.setText(StringUtil.get2lineChineseString(item.getTitle(), 6));
        holder.textViewDesp.setText(item.getSubtitle());
        holder.imageViewIcon.setImageResource(item.getIconResId());
        // The listener is replaced on each call, so a recycled cell always fires the event of the
        // entry now bound to it.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((HomeActivity) context).executeFunc(item.getEventType(), item.getEventContent(), item.getTitle());
            }
        });
        return view;
    }

    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent) {
        HeaderViewHolder holder;
        View view;
        if (convertView == null) {
            holder = new HeaderViewHolder();
            view = inflater.inflate(R.layout.view_home_service_list_header, parent, false);
            holder.textViewHeader = (TextView) view.findViewById(R.id.textViewHeader);
            holder.layoutDiy = (RelativeLayout) view.findViewById(R.id.layoutDiy);
            holder.layoutDiyContent = (LinearLayout) view.findViewById(R.id.layoutDiyContent);
            holder.buttonDiy = (Button) view.findViewById(R.id.buttonDiy);
            view.setTag(holder);
        } else {
            holder = (HeaderViewHolder) convertView.getTag();
            view = convertView;
        }
        holder.textViewHeader.setText(hasHeaderIdList.get(position).getDomains());

        // Only the first header carries the DIY strip. removeAllViews clears icons left by an
        // earlier bind, so a recycled header does not pile up duplicates.
        if (position == 0) {
            holder.layoutDiy.setVisibility(View.VISIBLE);
            holder.layoutDiyContent.removeAllViews();
            List<MainEntryModel> diyEntryList = ((HomeActivity) context).getDiyEntryList();
            if (diyEntryList != null) {
                float density = context.getResources().getDisplayMetrics().density;
                // The icon count follows the DIY list size: 7 entries show 5 icons, 5 show 4, 1
                // shows none, and an empty list gives -1 so the loop does not run.
                int diySize = diyEntryList.size();
                if (diySize > 5)
                    diySize = 5;
                else
                    diySize = diyEntryList.size() - 1;

                for (int i = 0; i < diySize; i++) {
                    MainEntryModel model = diyEntryList.get(i);
                    ImageView imageView = new ImageView(context);
                    // Each icon is a 30dp square with a 10dp left margin, scaled by density. At
                    // density 2.0 that is 60px with a 20px margin.
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams((int) (30 * density), (int) (30 * density));
                    params.setMargins((int) (10 * density), 0, 0, 0);
                    imageView.setLayoutParams(params);
                    imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                    imageView.setImageResource(model.getIconResId());
                    holder.layoutDiyContent.addView(imageView);
                }
            }
            // Both the whole strip and its button lead to the same jumpToDiy flow.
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
            // Other headers hide the strip, since a recycled header view may have shown it before.
            holder.layoutDiy.setVisibility(View.GONE);
        }
        return view;
    }

    /**
     * 标题id
     *
     * @param position
     * @return
     */
    @Override
    public long getHeaderId(int position) {
        // The sticky grid groups neighbouring cells that share this id under one header.
        return hasHeaderIdList.get(position).getHeaderId();
    }

    private class ViewHolder {
        private TextView textViewTitle;
        private TextView textViewDesp;
        private ImageView imageViewIcon;
    }

    private class HeaderViewHolder {
        private TextView textViewHeader;
        private RelativeLayout layoutDiy;
        private LinearLayout layoutDiyContent;
        private Button buttonDiy;
    }

    private void jumpToDiy() {
        // The launch happens inside the agent's execute, so LoginManager.run decides when it runs.
        LoginManager.run(context, new LoginAgent() {
            @Override
            public void execute() {
                Intent i = new Intent();
                i.setClass(context, DiyMainEntryActivity.class);
                Bundle b = new Bundle();
                // The current DIY list and the marked full list go in as Serializable extras, so
                // both concrete lists must be serializable or the casts throw.
                b.putSerializable("diyEntryList", (Serializable) ((HomeActivity) context).getDiyEntryList());
                b.putSerializable("totalEntryList", (Serializable) getBindedList());
                i.putExtras(b);
                ((HomeActivity) context).startActivityForResult(i, 12);
            }
        });
    }

    /**
     * 获取已绑定List
     *
     * @return
     */
    private List<MainEntryModel> getBindedList() {
        // Unlike getHeaderView, this loop does not check diyEntryList for null. Each DIY entry
        // sets checked on the first model that compare accepts. Earlier checks are never cleared,
        // and the models and the list returned are the adapter's own, not copies.
        List<MainEntryModel> diyEntryList = ((HomeActivity) context).getDiyEntryList();
        for (MainEntryModel diyModel : diyEntryList) {
            for (MainEntryModel model : hasHeaderIdList) {
                if (diyModel.compare(model)) {
                    model.setChecked(true);
                    break;
                }
            }
        }
        return hasHeaderIdList;
    }
}
