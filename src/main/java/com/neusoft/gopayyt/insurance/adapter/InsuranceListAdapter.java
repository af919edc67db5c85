/*
 * Binds people from a list of PersonInfoEntity into rows of InsuranceManagementActivity and routes
 * taps in one of two modes. In select mode, a tap on the row or its badge picks the person through
 * selectInsurance. If unauthorized people may not be picked, an unauthorized person first goes
 * through the electronic card check. Outside select mode, a row tap opens
 * InsuranceBaseInfoActivity to edit the person, a badge tap calls gotoEcard, and a long press asks
 * for confirmation before deleting. A deletion sends the person's id with the stored cookies; on
 * an "OK" reply it drops that person from the list and from the cached selection. The context must
 * be an InsuranceManagementActivity, since several paths cast it without a check.
 */
package com.neusoft.gopayyt.insurance.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.fasterxml.jackson.core.type.TypeReference;
import com.neusoft.gopayyt.R;
import com.neusoft.gopayyt.base.http.HttpHelper;
import com.neusoft.gopayyt.base.net.NCallback;
import com.neusoft.gopayyt.base.net.NRestAdapter;
import com.neusoft.gopayyt.base.ui.CircleImageView;
import com.neusoft.gopayyt.base.utils.LogUtil;
import com.neusoft.gopayyt.base.utils.StrUtil;
import com.neusoft.gopayyt.base.utils.StringUtil;
import com.neusoft.gopayyt.core.adapter.BaseListAdapter;
import com.neusoft.gopayyt.core.net.cookie.PersistentCookieStore;
import com.neusoft.gopayyt.ecard.LocalEcardEntryActivity;
import com.neusoft.gopayyt.ecard.util.ECardAgent;
import com.neusoft.gopayyt.insurance.InsuranceBaseInfoActivity;
import com.neusoft.gopayyt.insurance.InsuranceManagementActivity;
import com.neusoft.gopayyt.insurance.data.PersonInfoEntity;
import com.neusoft.gopayyt.insurance.data.PersonRelation;
import com.neusoft.gopayyt.insurance.net.InsuranceNetOperate;
import com.neusoft.gopayyt.insurance.utils.InsuranceUtils;

import java.util.List;

import retrofit.client.Header;

/**
 * 身份证列表适配器
 */
public class InsuranceListAdapter extends BaseListAdapter<PersonInfoEntity> {
    //上下文参数
    private Context context;

    //是否为选择模式
    private boolean isSelectMode;

    //是否可选中未授权的就诊人
    private boolean canSelectUnauthorized;

    /**
     * context is kept for resources, dialogs and the activity casts; the two flags are set only
     * here and decide how taps behave.
     */
    public InsuranceListAdapter(Context context, List<PersonInfoEntity> sicardMongoEntities, boolean isSelectMode,
                                boolean canSelectUnauthorized) {
        super(context, sicardMongoEntities);
        this.context = context;
        this.isSelectMode = isSelectMode;
        this.canSelectUnauthorized = canSelectUnauthorized;
    }

    /**
     * Opens the edit screen in update mode, with the person in a bundle under "PersonInfoEntity",
     * started for a result with request code 1 from the activity cast of context.
     */
    private void jumpByIntent(PersonInfoEntity info) {
        Intent intent = new Intent();
        intent.putExtra("OperaterType", InsuranceManagementActivity.OperaterType.update);
        Bundle bundle = new Bundle();
        bundle.putSerializable("PersonInfoEntity", info);
        intent.putExtras(bundle);
        intent.setClass(context, InsuranceBaseInfoActivity.class);
        ((InsuranceManagementActivity) context).startActivityForResult(intent, 1);
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Inflated only when there is no view to recycle; the holder is kept in the tag, so
        // recycled rows reuse the views already looked up.
        if (convertView == null) {
            convertView = this.getmInflater().inflate(R.layout.view_insurancelist_item, null);
            holder = new ViewHolder();
            holder.imageViewPhoto = (CircleImageView) convertView.findViewById(R.id.imageViewPhoto);
            holder.imageViewCent = (ImageView) convertView.findViewById(R.id.imageViewCent);
            holder.textViewDefault = (TextView) convertView.findViewById(R.id.textViewDefault);
            holder.textViewName = (TextView) convertView.findViewById(R.id.textViewName);
            holder.imageViewSex = (ImageView) convertView.findViewById(R.id.imageViewSex);
            holder.textViewAge = (TextView) convertView.findViewById(R.id.textViewAge);
            holder.textViewIdno = (TextView) convertView.findViewById(R.id.textViewIdno);
            holder.textViewRelation = (TextView) convertView.findViewById(R.id.textViewRelation);
            holder.layoutLimit = (RelativeLayout) convertView.findViewById(R.id.layoutLimit);
            holder.textViewLimit = (TextView) convertView.findViewById(R.id.textViewLimit);
            convertView.setTag(holder);
        }
        else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Declared final so that every listener below acts on the person bound to this row.
        final PersonInfoEntity item = getList().get(position);
        holder.textViewName.setText(item.getName());
        // 授权标识处理
        if (!item.isAuth()) {
            holder.imageViewCent.setImageResource(R.drawable.pic_person_noauth);
        }
        else {
            if (item.isSitype()) {
                holder.imageViewCent.setImageResource(R.drawable.pic_person_auth);
            }
            else {
                holder.imageViewCent.setImageResource(R.drawable.pic_person_auth);
            }
        }
        // INVISIBLE rather than GONE keeps the default label's space in the row.
        if (item.isDef()) {
            holder.textViewDefault.setVisibility(View.VISIBLE);
        }
        else {
            holder.textViewDefault.setVisibility(View.INVISIBLE);
        }
        holder.textViewIdno.setText(StringUtil.getMaskedIdNo(item.getIdCardNo()));
        // Example: age 30 shows 30岁, and any negative age shows 未知.
        if (item.getAge() >= 0) {
            holder.textViewAge.setText(Integer.toString(item.getAge()) + "岁");
        }
        else {
            holder.textViewAge.setText("未知");
        }
        // Cleared on every bind so that a recycled row does not keep the relation of the person it
        // showed before.
        holder.textViewRelation.setText("");
        // The sex is matched against the localized female label; any other value, null included,
        // gets the male pictures, and the relation call then passes true instead of false.
        if (context.getResources().getString(R.string.insurance_sex_menu_female).equals(item.getSex())) {
            holder.imageViewPhoto.setImageResource(R.drawable.pic_wman);
            holder.imageViewSex.setImageResource(R.drawable.ico_signal_wman);
            // The relation must be a numeric string when present, or parseInt throws. When it is
            // null, the relation text stays empty, because it is cleared above.
            if (item.getRelation() != null) {
                holder.textViewRelation.setText(PersonRelation.getRelationToSelf(Integer.parseInt(item.getRelation()),
                        false));
            }
        }
        else {
            holder.imageViewPhoto.setImageResource(R.drawable.pic_man);
            holder.imageViewSex.setImageResource(R.drawable.ico_signal_man);
            if (item.getRelation() != null) {
                holder.textViewRelation.setText(PersonRelation.getRelationToSelf(Integer.parseInt(item.getRelation()),
                        true));
            }
        }
        // Colors are set on each bind, so they replace whatever a recycled row had before.
        holder.textViewName.setTextColor(context.getResources().getColor(R.color.black));
        holder.textViewAge.setTextColor(context.getResources().getColor(R.color.gray_orginal));
        holder.textViewIdno.setTextColor(context.getResources().getColor(R.color.gray_orginal));
        if (!isSelectMode && position == 0) {
            holder.layoutLimit.setVisibility(View.GONE);
        }
        else {
            holder.layoutLimit.setVisibility(View.GONE);
        }

        // The badge and the row share the select-mode action but differ outside it: the badge goes
        // to the electronic card screen and the row goes to editing.
        holder.imageViewCent.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (isSelectMode) {
                    selectItemInSelectMode(item);
                }
                else {
                    //跳转电子医保码
                    ((InsuranceManagementActivity) context).gotoEcard(item);
                }
            }
        });

        convertView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (isSelectMode) {
                    selectItemInSelectMode(item);
                }
                else {
                    jumpByIntent(item);
                }

            }
        });

        // Returning true consumes the long press, so no click follows; in select mode it returns
        // false, so the press can still end as an ordinary click.
        convertView.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                if (!isSelectMode) {
                    showConfirmDialog(position);
                    return true;
                }
                else {
                    return false;
                }
            }

        });
        return convertView;
    }

    /**
     * 选择模式下的选中操作
     */
    private void selectItemInSelectMode(PersonInfoEntity selectedItem) {
        // When canSelectUnauthorized is false, an unauthorized person starts the card check
        // instead of being selected; otherwise the person is passed on only when context is an
        // InsuranceManagementActivity, and nothing happens for other contexts.
        if (!canSelectUnauthorized && !selectedItem.isAuth()) {
            //未授权时先走授权流程
            goAuth(selectedItem);
            return;
        }
        if (context instanceof InsuranceManagementActivity) {
            ((InsuranceManagementActivity) context).selectInsurance(selectedItem);
        }
    }

    /**
     * 对未授权的就诊人进行电子医保码授权检查
     */
    private void goAuth(PersonInfoEntity personInfo) {
        // startCheck decides which callback runs: the local flow shows the prompt dialog, a
        // successful apply only redraws the list without selecting the person, and an apply error
        // is ignored.
        ECardAgent mCardAgent = new ECardAgent(context, personInfo) {
            @Override
            protected void onLocalFlow() {
                showAuthDialog(personInfo);
            }

            @Override
            protected void onApplySuccess(PersonInfoEntity info) {
                // 成功后刷新列表
                notifyDataSetChanged();
            }

            @Override
            protected void onApplyError(int statusCode, List<Header> headers, int errorCode, String content,
                                        Throwable error) {

            }
        };
        mCardAgent.startCheck();
    }

    /**
     * 跳转提示
     */
    private void showAuthDialog(final PersonInfoEntity item) {

        // Back or an outside tap cannot dismiss the dialog, so the user must choose a button; the
        // positive button starts LocalEcardEntryActivity for a result with request code 0x37 and
        // the person under "personInfo".
        new MaterialDialog.Builder(context).title(R.string.prompt_alert).content(R.string.ecard_auth_alert).

                positiveText(R.string.ecard_btn_getcard).onPositive(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                dialog.dismiss();
                Intent intent = new Intent();
                intent.setClass(context, LocalEcardEntryActivity.class);
                intent.putExtra("personInfo", item);
                ((InsuranceManagementActivity) context).startActivityForResult(intent, 0x37);
            }
        }).negativeText(R.string.ecard_btn_cancel).onNegative(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                dialog.dismiss();
            }
        }).cancelable(false).show();

    }

    /**
     * 显示确认对话框
     */
    private void showConfirmDialog(final int position) {
        // The name is read when the dialog opens and is put into the delete prompt through
        // String.format.
        String name = getList().get(position).getName();
        new MaterialDialog.Builder(context).title(R.string.prompt_alert)
                .content(String.format(context.getResources().getString(R.string.insurance_confirm_delete), name))
                .positiveText(R.string.action_confirm).onPositive(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                // The delete takes the person at the position captured when the row was bound, and
                // the reply removes that person rather than the position.
                deleteFromList(position);
                dialog.dismiss();
            }
        }).negativeText(R.string.action_cancel).onNegative(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                dialog.dismiss();
            }
        }).cancelable(false).show();

    }

    /**
     * 从列表中删除记录
     */
    private void deleteFromList(final int position) {
        // The persisted cookies are attached to the adapter, so the delete request carries them.
        PersistentCookieStore persistentCookieStore = new PersistentCookieStore(context);
        NRestAdapter<InsuranceNetOperate> restAdapter = new NRestAdapter<InsuranceNetOperate>(context,
                HttpHelper.loadBaseHttpUrl(context), InsuranceNetOperate.class);
        restAdapter.setCookie(persistentCookieStore);
        InsuranceNetOperate operate = restAdapter.create();
        if (null == operate) {
            return;
        }
        // The entity is read here, so the id that is sent and the object that is later removed are
        // the same person.
        final PersonInfoEntity item = getList().get(position);
        operate.delModList(item.getId(), new NCallback<String>(context, new TypeReference<String>() {
        }) {

            @Override
            public void onSuccess(int statusCode, List<Header> headers, String result) {
                // Any reply other than exactly "OK" is shown as a message and leaves the list
                // unchanged.
                if (result == null || !result.equals("OK")) {
                    Toast.makeText(context, result, Toast.LENGTH_LONG).show();
                }
                else {
                    // If the deleted person is the cached selected one, matched by id, the cache
                    // is cleared so that the selection does not point at a removed person.
                    if (InsuranceUtils.hasSelectedInsurance(context)) {
                        PersonInfoEntity insurance = InsuranceUtils.getInsurance(context);
                        if (item.getId().equals(insurance.getId())) {
                            InsuranceUtils.clearInsuranceCache(context);
                        }
                    }
                    getList().remove(item);
                    notifyDataSetChanged();
                }
            }

            @Override
            public void onFailure(int statusCode, List<Header> headers, int errorCode, String content, Throwable error) {
                // Only error codes from -9 to 9 that come with some text reach the user; every
                // failure is logged and the list is left as it was.
                if (errorCode > -10 && errorCode < 10 && StrUtil.isNotEmpty(content)) {
                    Toast.makeText(context, content, Toast.LENGTH_LONG).show();
                }
                LogUtil.e(InsuranceListAdapter.class, content);
            }
        });
    }

    /**
     * Ids are row positions, so they shift when a row above is removed.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    private class ViewHolder {
        private CircleImageView imageViewPhoto;
        private ImageView imageViewCent;
        private TextView textViewDefault;
        private TextView textViewName;
        private ImageView imageViewSex;
        private TextView textViewAge;
        private TextView textViewIdno;
        private TextView textViewRelation;
        private RelativeLayout layoutLimit;
        private TextView textViewLimit;
    }
}
