/*
 * Shows authorized companies as rows with name and code, and lets the user delete an authorization
 * by long-pressing a row or tapping its delete icon. Either gesture opens a confirm dialog, and
 * confirming posts delAuth with the item's id through a REST client that carries persisted
 * cookies. On an "OK" reply the entity is removed from the adapter's list and the rows are
 * redrawn. Once the list becomes empty, the logged-in member's extended info is marked as not
 * enterprise-authorized and saved.
 */
package com.neusoft.gopayyt.enterprise.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.neusoft.gopayyt.R;
import com.neusoft.gopayyt.account.data.ComMemberInfo;
import com.neusoft.gopayyt.base.http.HttpHelper;
import com.neusoft.gopayyt.base.net.NCallback;
import com.neusoft.gopayyt.base.net.NRestAdapter;
import com.neusoft.gopayyt.base.utils.LogUtil;
import com.neusoft.gopayyt.base.utils.StrUtil;
import com.neusoft.gopayyt.core.adapter.BaseListAdapter;
import com.neusoft.gopayyt.core.net.cookie.PersistentCookieStore;
import com.neusoft.gopayyt.enterprise.data.CompanyAuthInfoEntity;
import com.neusoft.gopayyt.enterprise.net.EnterpriseNetOperate;
import com.neusoft.gopayyt.function.account.LoginModel;

import java.util.List;

import retrofit.client.Header;

public class EntListAdapter extends BaseListAdapter<CompanyAuthInfoEntity> {
	private Context context;

	public EntListAdapter(Context context, List<CompanyAuthInfoEntity> list) {
		super(context, list);
		this.context = context;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Standard holder recycling: the row is inflated and its views looked up only when no
		// recycled view is given, then cached in the view's tag for later binds.
		ViewHolder holder = null;
		if (convertView == null) {
			convertView =
					getmInflater().inflate(R.layout.view_entlist_item, null);

			holder = new ViewHolder();
			holder.textViewName =
					(TextView) convertView.findViewById(R.id.textViewName);
			holder.textViewCode =
					(TextView) convertView.findViewById(R.id.textViewCode);
			holder.imageViewDel =
					(ImageView) convertView.findViewById(R.id.imageViewDel);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Captured as final so both listeners act on this row's entity; listeners are set on every
		// bind because a recycled view still holds the previous row's handlers.
		final CompanyAuthInfoEntity item = getList().get(position);
		convertView.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				showConfirmDialog(position, item);
				// Returning false leaves the long press unconsumed, so the view may still handle
				// it further, for example as a click.
				return false;
			}
		});
		holder.textViewName.setText(item.getCompanyName());
		holder.textViewCode.setText(item.getCompanyCode());
		holder.imageViewDel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showConfirmDialog(position, item);
			}
		});
		return convertView;
	}

	private void showConfirmDialog(final int position, final CompanyAuthInfoEntity item) {

		// The message is the delete prompt formatted with the company name; cancelable(false)
		// means only the two buttons close the dialog, not back or an outside touch.
		new MaterialDialog.Builder(context)
				.title(R.string.prompt_alert)
				.content(String.format(context.getResources().getString(R.string.activity_ent_list_delete), item.getCompanyName()))
				.positiveText(R.string.action_confirm)
				.onPositive(new MaterialDialog.SingleButtonCallback() {

					@Override
					public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
						deleteFromList(position, item);
						dialog.dismiss();
					}
				})
				.negativeText(R.string.action_cancel)
				.onNegative(new MaterialDialog.SingleButtonCallback() {
					@Override
					public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
						dialog.dismiss();
					}
				}).cancelable(false)
				.show();
	}

	private void deleteFromList(final int position, final CompanyAuthInfoEntity item) {
		// A fresh cookie store and client are built for each delete, so the request uses the
		// cookies persisted for the current session.
		PersistentCookieStore store = new PersistentCookieStore(context);
		EnterpriseNetOperate operate =
				new NRestAdapter<EnterpriseNetOperate>(context,
						HttpHelper.loadBaseHttpUrl(context), EnterpriseNetOperate.class)
						.setCookie(store).create();

		// If no client can be created, nothing is sent and the row stays in the list.
		if (null == operate) {
			return;
		}
		operate.delAuth(item.getId().toString(), new NCallback<String>(this.context, String.class) {

			@Override
			public void onSuccess(int statusCode, List<Header> headers, final String response) {
				// Only the exact body "OK" counts as deleted; any other successful reply leaves
				// the list unchanged.
				if (response.equals("OK")) {
					// The item itself is removed, so a list change since the dialog opened does
					// not remove a different row.
					getList().remove(item);
					notifyDataSetChanged();
					// When the last authorization is removed, the member's entAuth flag is cleared
					// and persisted.
					if (getList().isEmpty()) {
						ComMemberInfo extInfo = LoginModel.Instance(context).getExtInfo();
						extInfo.setEntAuth(false);
						LoginModel.Instance(context).saveExtInfo(extInfo);
					}
				}
			}

			@Override
			public void onFailure(int statusCode, List<Header> headers, int errorCode, String errorMsg, Throwable arg4) {
				// A toast is shown only for error codes from -9 to 9 with a non-empty message;
				// every failure is logged.
				if (errorCode > -10 && errorCode < 10) {
					if (StrUtil.isNotEmpty(errorMsg)) {
						Toast.makeText(context, errorMsg, Toast.LENGTH_LONG).show();
					}
				}

				LogUtil.e(EntListAdapter.class, errorMsg);
			}
		});
	}

	@Override
	public long getItemId(int position) {
		// The id is just the position, so ids shift when a row before them is deleted.
		return position;
	}

	private class ViewHolder {
		private TextView textViewName;
		private TextView textViewCode;
		private ImageView imageViewDel;
	}
}
