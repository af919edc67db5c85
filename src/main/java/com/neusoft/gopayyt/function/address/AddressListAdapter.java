/*
 * Shows a user's saved addresses as list rows and handles the actions on each row: choosing a row
 * as the current address, marking one as default, opening the edit screen, and deleting after
 * confirmation. The hosting context must be an AddressManagementActivity, because rows cast it to
 * call selectAddress, setDefaultAddressAid and getDefaultAddressAid and to start the edit screen
 * for a result. Default changes and deletions go to the store server through an AddressOperation
 * built for each request with a persistent cookie store. Deletion changes the local list only
 * after the server answers "OK", while setting a default flips the flags locally first.
 */
package com.neusoft.gopayyt.function.address;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.neusoft.gopayyt.R;
import com.neusoft.gopayyt.address.AddressAddModActivity;
import com.neusoft.gopayyt.address.AddressManagementActivity;
import com.neusoft.gopayyt.base.http.HttpHelper;
import com.neusoft.gopayyt.base.net.NCallback;
import com.neusoft.gopayyt.base.net.NRestAdapter;
import com.neusoft.gopayyt.base.utils.LogUtil;
import com.neusoft.gopayyt.base.utils.StrUtil;
import com.neusoft.gopayyt.core.adapter.BaseListAdapter;
import com.neusoft.gopayyt.core.net.cookie.PersistentCookieStore;
import com.neusoft.gopayyt.function.address.data.AddressEntity;

import java.util.List;

import retrofit.client.Header;

public class AddressListAdapter extends BaseListAdapter<AddressEntity> {
    /**
     * Passed to the superclass and also cast to AddressManagementActivity for callbacks, so it
     * must be that activity.
     */
    private Context context;
    /**
     * Aid of the address currently in use. Its row gets the selected background and cannot be
     * deleted. It is updated by row clicks and by setCurrentAid.
     */
    private String currentAid;
    /**
     * When true the list acts as a picker: rows highlight the current address and a click selects
     * the row. When false rows are plain white and clicks do nothing.
     */
    private boolean hasHeader;

    public AddressListAdapter(Context context, List<AddressEntity> list,
                              boolean hasHeader, String currentAid) {
        super(context, list);
        this.context = context;
        this.hasHeader = hasHeader;
        this.currentAid = currentAid;
    }

    /**
     * @category 使用intent跳转内容
     */
    private void jumpByIntent(AddressEntity entity) {
        // The entity travels as a Serializable extra together with the update operation type, so
        // the edit screen opens prefilled. The result returns to the activity under request code
        // 1.
        Intent intent = new Intent();
        intent.putExtra("OperaterType",
                AddressManagementActivity.OperaterType.update);
        Bundle bundle = new Bundle();
        bundle.putSerializable("AddressEntity", entity);
        intent.putExtras(bundle);
        intent.setClass(context, AddressAddModActivity.class);
        ((AddressManagementActivity) context).startActivityForResult(intent, 1);
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Rows are recycled. A fresh row is inflated and its child views are cached in a
        // ViewHolder tag, while a reused row reads the holder back, so every field below must be
        // set again for each position.
        final ViewHolder mViewHolder;
        if (convertView == null) {
            convertView = getmInflater().inflate(R.layout.view_addresslist_item, null);
            mViewHolder = new ViewHolder();

            mViewHolder.textViewName = (TextView) convertView
                    .findViewById(R.id.textViewName);
            mViewHolder.textViewPhone = (TextView) convertView
                    .findViewById(R.id.textViewPhone);
            mViewHolder.textViewAddress = (TextView) convertView
                    .findViewById(R.id.textViewAddress);
            mViewHolder.buttonDefault = (Button) convertView
                    .findViewById(R.id.buttonDefault);
            mViewHolder.textViewModify = (TextView) convertView
                    .findViewById(R.id.textViewModify);
            mViewHolder.textViewDelete = (TextView) convertView
                    .findViewById(R.id.textViewDelete);
            convertView.setTag(mViewHolder);
        } else {
            mViewHolder = (ViewHolder) convertView.getTag();
        }

        final AddressEntity item = getList().get(position);
        // In picker mode the row whose aid equals currentAid gets the selected drawable and the
        // others get a selector; otherwise the row is plain white. A null aid never counts as
        // current.
        if (hasHeader) {
            if (item.getAid() != null && item.getAid().equals(currentAid)) {
                convertView.setBackgroundResource(R.drawable.ico_address_selected_bg);
            } else {
                convertView.setBackgroundResource(R.drawable.selector_address_item_bg);
            }
        } else {
            convertView.setBackgroundColor(Color.WHITE);
        }

        // The click stores the new current aid and redraws, so the highlight moves before the
        // activity is told which address was picked.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (hasHeader) {
                    currentAid = item.getAid();
                    AddressListAdapter.this.notifyDataSetChanged();

                    ((AddressManagementActivity) context).selectAddress(item);
                }
            }
        });

        mViewHolder.textViewName.setText(item.getName());
        mViewHolder.textViewPhone.setText(item.getPhone());
        mViewHolder.textViewAddress.setText(item.getAddress());

        // Drawing a default row records its aid in the activity, and the default-button handler
        // below compares against that recorded value.
        if (item.isDef()) {
            mViewHolder.buttonDefault.setText(context.getResources().getString(R.string.address_default));
            mViewHolder.buttonDefault.setSelected(true);
            mViewHolder.buttonDefault.setTextColor(Color.WHITE);

            ((AddressManagementActivity) context).setDefaultAddressAid(item.getAid());
        } else {
            mViewHolder.buttonDefault.setText(context.getResources().getString(R.string.address_setto_default));
            mViewHolder.buttonDefault.setSelected(false);
            mViewHolder.buttonDefault.setTextColor(context.getResources().getColor(
                    R.color.main_text_color_disabled));
        }

        // 设置默认
        mViewHolder.buttonDefault.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Nothing happens when the clicked address is already the default. Otherwise every
                // entry's flag is cleared and only this one is set, so at most one row shows as
                // default, and the list is redrawn before setDefault sends the request.
                if (!((AddressManagementActivity) context).getDefaultAddressAid().equals(item.getAid())) {
                    for (AddressEntity entity : getList()) {
                        entity.setDef(false);
                    }

                    item.setDef(true);
                    AddressListAdapter.this.notifyDataSetChanged();

                    ((AddressManagementActivity) context).setDefaultAddressAid(item.getAid());
                    setDefault(item.getAid());
                }
            }
        });

        // 修改
        mViewHolder.textViewModify.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                jumpByIntent(item);
            }
        });

        // 删除（当前使用中的地址和默认地址不允许删除）
        mViewHolder.textViewDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A toast refuses deletion of the address currently in use and of the default
                // address, so only other rows reach the confirmation dialog.
                if (item.getAid() != null && item.getAid().equals(currentAid)) {
                    Toast.makeText(
                            context,
                            context.getResources().getString(R.string.address_delete_inuse),
                            Toast.LENGTH_LONG).show();
                    return;
                }

                if (item.isDef()) {
                    Toast.makeText(
                            context,
                            context.getResources().getString(R.string.address_delete_default),
                            Toast.LENGTH_LONG).show();
                    return;
                }

                // The position is the one captured when this row was bound, and the dialog passes
                // it on to deleteFromList.
                showConfirmDialog(position);
            }
        });

        return convertView;
    }

    /**
     * @category 显示删除确认对话框
     */
    private void showConfirmDialog(final int postition) {
        // The dialog cannot be cancelled by touching outside it. Only the confirm or cancel button
        // closes it, and only confirm starts the server delete.
        new MaterialDialog.Builder(context)
                .title(R.string.prompt_alert)
                .content(R.string.address_confirm_delete)
                .positiveText(R.string.action_confirm)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog materialDialog, @NonNull DialogAction dialogAction) {
                        deleteFromList(postition);
                        materialDialog.dismiss();
                    }
                })
                .negativeText(R.string.action_cancel)
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog materialDialog, @NonNull DialogAction dialogAction) {
                        materialDialog.dismiss();
                    }
                })
                .cancelable(false)
                .show();
    }

    /**
     * @category 设置默认地址
     */
    private void setDefault(final String aid) {
        // A new cookie store and REST client are built for each call so the request carries the
        // saved session cookies. If create() yields null, the request is skipped.
        PersistentCookieStore cookieStore = new PersistentCookieStore(
                context);

        AddressManagementActivity.AddressOperation mAddressOperation = new NRestAdapter<AddressManagementActivity.AddressOperation>(
                context, HttpHelper.loadStoreHttpUrl(context),
                AddressManagementActivity.AddressOperation.class).setCookie(cookieStore).create();
        if (mAddressOperation == null) {
            return;
        }

        mAddressOperation.setDefault(aid, new NCallback<String>(context,
                String.class) {
            @Override
            public void onSuccess(int statusCode, List<Header> headers,
                                  String data) {
                // Only a literal "OK" body counts as success. The activity's default aid is then
                // set again and the list is redrawn.
                if (data.equals("OK")) {
                    ((AddressManagementActivity) context).setDefaultAddressAid(aid);
                    AddressListAdapter.this.notifyDataSetChanged();
                }
            }

            @Override
            public void onFailure(int statusCode, List<Header> headers,
                                  int retCode, String msg, Throwable t) {
                // A server message is shown only for return codes strictly between -10 and 10 and
                // only when it is non-empty, while every failure is logged. For example, retCode 3
                // with text shows a toast, but retCode 10 is only logged.
                if (retCode > -10 && retCode < 10 && StrUtil.isNotEmpty(msg)) {
                    Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
                }

                LogUtil.e(AddressListAdapter.class, msg);
            }
        });
    }

    private void deleteFromList(final int postition) {
        PersistentCookieStore cookieStore = new PersistentCookieStore(
                context);

        AddressManagementActivity.AddressOperation mAddressOperation = new NRestAdapter<AddressManagementActivity.AddressOperation>(
                context, HttpHelper.loadStoreHttpUrl(context),
                AddressManagementActivity.AddressOperation.class).setCookie(cookieStore).create();
        if (mAddressOperation == null) {
            return;
        }

        // The entity and its aid are read when confirm is pressed, before the asynchronous request
        // starts.
        final AddressEntity entity = getList().get(postition);
        final String aid = entity.getAid();
        mAddressOperation.delModList(AddressManagementActivity.OperaterType.delete, entity,
                new NCallback<String>(context, String.class) {
                    @Override
                    public void onSuccess(int statusCode, List<Header> headers,
                                          String data) {
                        if (data.equals("OK")) {
                            // If the deleted address is also the one cached as this user's
                            // selected address, the cache is cleared so later reads cannot return
                            // it.
                            if (AddressUtils.hasSelectedAddress(context) && AddressUtils.getAddress(context).getAid().equals(aid)) {
                                AddressUtils.clearAddressCache(context);
                            }

                            // Removes the entity read at confirm time, so a list change meanwhile
                            // does not remove a different row.
                            getList().remove(entity);
                            AddressListAdapter.this.notifyDataSetChanged();
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, List<Header> headers,
                                          int retCode, String msg, Throwable t) {
                        if (retCode > -10 && retCode < 10 && StrUtil.isNotEmpty(msg)) {
                            Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
                        }

                        LogUtil.e(AddressListAdapter.class, msg);
                    }
                });
    }

    /**
     * Lets the activity change which row counts as current. The change shows on the next redraw.
     */
    public void setCurrentAid(String currentAid) {
        this.currentAid = currentAid;
    }

    @Override
    public long getItemId(int position) {
        // Row ids are list positions, so they shift when an entry is removed.
        return position;
    }

    /**
     * Holds the child views of one row so a recycled row needs no further findViewById calls.
     */
    private class ViewHolder {
        private TextView textViewName;
        private TextView textViewPhone;
        private TextView textViewAddress;
        private Button buttonDefault;
        private TextView textViewModify;
        private TextView textViewDelete;
    }
}
