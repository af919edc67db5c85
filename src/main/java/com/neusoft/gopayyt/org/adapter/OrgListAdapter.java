/*
 * Binds a list of institution records to RecyclerView card rows showing name, address, phone and
 * distance, with an icon chosen by institution type. The adapter does not navigate itself: a tap
 * on a card packs that row's record into a Message and sends it to the Handler supplied by the
 * owner, which decides what happens next. The list is held by reference, so the owner changes rows
 * by changing that list and notifying the adapter.
 */
package com.neusoft.gopayyt.org.adapter;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.neusoft.gopayyt.init.BaseApplication;
import com.neusoft.gopayyt.R;
import com.neusoft.gopayyt.base.utils.StrUtil;
import com.neusoft.gopayyt.function.doctor.data.BitmapCache;
import com.neusoft.gopayyt.org.data.InstitutionDTO;

import java.util.List;

/**
 * 医疗机构RecyclerView的适配器
 */
public class OrgListAdapter extends RecyclerView.Adapter<OrgListAdapter.ViewHolder> {

    /**
     * Kept to resolve the type icons at bind time.
     */
    private Context context;
    private List<InstitutionDTO> list;

    /**
     * Receives every click message built in jumpByIntent, so it must be non-null before any card
     * can be tapped.
     */
    private Handler handler;
    private final LayoutInflater mLayoutInflater;
    private RequestQueue queue;
    private ImageLoader imageLoader;

    public OrgListAdapter(Context context, List<InstitutionDTO> list, Handler handler) {
        this.context = context;
        this.list = list;
        this.handler = handler;
        mLayoutInflater = LayoutInflater.from(context);
        // All adapters share one Volley request queue on the application context; each builds its
        // own image loader. Neither is used in the shown binding code.
        queue = BaseApplication.getRequestQueue(context);
        imageLoader = new ImageLoader(queue, new BitmapCache());
    }

    @Override
    public OrgListAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // With attachToRoot false, RecyclerView attaches the row itself while the layout params
        // still come from the parent.
        View itemView = mLayoutInflater.from(parent.getContext()).inflate(R.layout.view_nearby_org_list_item, parent, false);
        OrgListAdapter.ViewHolder viewHolder = new OrgListAdapter.ViewHolder(itemView);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        // Position is within 0..getItemCount()-1, so a list that has rows is non-null here.
        final InstitutionDTO institutionDTO = list.get(position);
        holder.textViewName.setText(institutionDTO.getTitle());
        // Only an orgtype exactly equal to the hospital string gets the hospital icon; any other
        // value, null included, gets the drug shop icon. Because rows are recycled, both branches
        // must set an icon.
        if ("医院".equals(institutionDTO.getOrgtype())) {
            holder.textViewName.setCompoundDrawablesWithIntrinsicBounds(context.getResources().getDrawable(R.drawable.ico_hospital), null, null, null);
        } else {
            holder.textViewName.setCompoundDrawablesWithIntrinsicBounds(context.getResources().getDrawable(R.drawable.ico_drugshop), null, null, null);
        }
        // Empty values show placeholder text instead of being skipped, so a recycled row never
        // keeps the previous item's address or phone.
        holder.textViewAddr.setText(StrUtil.isEmpty(institutionDTO.getAddress()) ? "暂无地址" : institutionDTO.getAddress());
        holder.textViewTel.setText(StrUtil.isEmpty(institutionDTO.getTel()) ? "暂无联系方式" : institutionDTO.getTel());
        // A distance of exactly "0" counts as unknown, the same as an empty one, while "0.0" would
        // still be shown as it is.
        holder.textViewDistance.setText(StrUtil.isEmpty(institutionDTO.getDistance()) || "0".equals(institutionDTO.getDistance()) ? "距离未知" : institutionDTO.getDistance());
        // Each bind creates a new listener that captures this row's record, so a recycled card
        // never reports the item it showed before.
        holder.layoutRoot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                jumpByIntent(institutionDTO);
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list shows as zero rows instead of failing.
        return list == null ? 0 : list.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        private CardView layoutRoot;
        private TextView textViewName;
        private TextView textViewAddr;
        private TextView textViewTel;
        private TextView textViewDistance;

        public ViewHolder(View view) {
            super(view);
            layoutRoot = (CardView) view.findViewById(R.id.layoutRoot);
            textViewName = (TextView) view.findViewById(R.id.textViewName);
            textViewAddr = (TextView) view.findViewById(R.id.textViewAddr);
            textViewTel = (TextView) view.findViewById(R.id.textViewTel);
            textViewDistance = (TextView) view.findViewById(R.id.textViewDistance);
        }
    }

    /**
     * Sends what = 1 with the record stored under the key "data"; the receiving handler must check
     * that code and read that key.
     */
    private void jumpByIntent(InstitutionDTO data) {
        Message msg = new Message();
        Bundle bundle = new Bundle();
        bundle.putSerializable("data", data);
        msg.setData(bundle);
        msg.what = 1;
        handler.sendMessage(msg);
    }
}
