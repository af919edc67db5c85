/*
 * Binds drugstore entities to list rows that show each store's name and address. Tapping a row
 * opens the store's URL with an ACTION_VIEW intent. Rows reuse recycled views through a ViewHolder
 * kept in the view's tag, so the child lookups happen only when a row is first inflated.
 */
package com.neusoft.gopayyt.store.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.neusoft.gopayyt.R;
import com.neusoft.gopayyt.base.utils.StrUtil;
import com.neusoft.gopayyt.core.adapter.BaseListAdapter;
import com.neusoft.gopayyt.store.data.SiDrugstoreEntity;

import java.util.List;

public class StoreListAdapter extends BaseListAdapter<SiDrugstoreEntity> {
    /**
     * Kept so the click handler can start the view intent.
     */
    private Context context;

    public StoreListAdapter(Context context, List<SiDrugstoreEntity> dataList) {
        super(context, dataList);
        this.context = context;
    }

    public List<SiDrugstoreEntity> getDataList() {
        return getList();
    }

    private  class ViewHolder{
        private TextView textViewStoreName;
        private TextView textViewAddr;
    }

    @Override
    public long getItemId(int i) {
        // The row position itself serves as the item id.
        return i;
    }

    private void jumpByIntent(SiDrugstoreEntity dEntity) {
        String url = dEntity.getUrl();
        // The URL is opened only if it is non-empty and longer than four characters. For example,
        // "http" (length 4) does nothing.
        if (StrUtil.isNotEmpty(url) && url.length()>4){
            Uri uri = Uri.parse(url);
            Intent it = new Intent(Intent.ACTION_VIEW, uri);
            context.startActivity(it);
        }
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        ViewHolder viewHolder;
        // A new row is inflated only when there is no recycled view. It is inflated without a
        // parent, and the lint warning for that is suppressed above.
        if(convertView == null){
            convertView = getmInflater().inflate(R.layout.view_storelist_item,null);
            viewHolder = new ViewHolder();
            viewHolder.textViewStoreName = (TextView)convertView.findViewById(R.id.textViewStoreName);
            viewHolder.textViewAddr = (TextView)convertView.findViewById(R.id.textViewAddr);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        SiDrugstoreEntity drugstoreEntity = getList().get(position);
        // For a null entry the row is returned as it is, so a recycled view keeps its earlier text
        // and click listener.
        if (drugstoreEntity != null) {
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The entry is looked up again by position at click time, so the tap opens
                    // whatever entry is at that position when clicked.
                    jumpByIntent(getList().get(position));
                }
            });
            viewHolder.textViewStoreName.setText(drugstoreEntity.getName());
            viewHolder.textViewAddr.setText(drugstoreEntity.getAddress());
        }
        return convertView;
    }
}
