/*
 * Adapter that shows each search-history keyword as a row. Tapping a row hands its keyword back to
 * the hosting DrugSearchActivity, which fills it in and searches.
 */
package com.neusoft.gopayyt.function.drugsearch;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.neusoft.gopayyt.R;
import com.neusoft.gopayyt.core.adapter.BaseListAdapter;
import com.neusoft.gopayyt.store.drugsearch.DrugSearchActivity;

import java.util.List;

/**
 * 药品搜索历史适配器
 */
public class SearchHistoryAdapter extends BaseListAdapter<String>{
	private Context context;
	/**
	 * The context must be a DrugSearchActivity, because the click handler casts it; any other
	 * context fails with ClassCastException on the first tap.
	 */
	public SearchHistoryAdapter(Context context,
			List<String> list) {
		super(context, list);
		this.context = context;
	}

	@SuppressLint("InflateParams") 
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder vh;
		if(convertView == null){
			convertView = getmInflater().inflate(R.layout.view_drugsearch_history_item, null);
			vh = new ViewHolder();
			vh.textViewName = (TextView)convertView.findViewById(R.id.textViewName);
			convertView.setTag(vh);
		}else{
			vh = (ViewHolder)convertView.getTag();
		}
		// Set again on every bind, because a recycled row would otherwise keep the listener, and
		// so the keyword, of the position it showed before.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				((DrugSearchActivity)context).putKeyWordsIntoAndSearch(getList().get(position));
			}
		});

		vh.textViewName.setText(getList().get(position));
		return convertView;
	}

	private class ViewHolder{
		private TextView textViewName;
	}

	@Override
	public long getItemId(int position) {
		// The row index serves as the id, so ids follow the positions after the list changes.
		return position;
	}
}
