/*
 * Renders each row of a person list: name, certification badge, default marker, masked ID number,
 * age, a photo and sex icon chosen by sex, and a relation label. A certified person whose
 * isSitype() is true gets a blue badge and a visible QR icon. Everyone else gets a gray badge and
 * no QR icon. Tapping the QR icon or the row hands the row's entity to the hosting activity's
 * selectInsurance, with mode 1 for the icon and 0 for the row. Row views are cached in a
 * ViewHolder stored as the view's tag, so every bind must set or reset each field, or a recycled
 * row would keep a previous person's values.
 */
package com.neusoft.gopayyt.insurance.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.neusoft.gopayyt.R;
import com.neusoft.gopayyt.base.ui.CircleImageView;
import com.neusoft.gopayyt.base.utils.StringUtil;
import com.neusoft.gopayyt.core.adapter.BaseListAdapter;
import com.neusoft.gopayyt.insurance.InsuranceQrListActivity;
import com.neusoft.gopayyt.insurance.data.PersonInfoEntity;
import com.neusoft.gopayyt.insurance.data.PersonRelation;

import java.util.List;

public class InsuranceQrListAdapter extends BaseListAdapter<PersonInfoEntity> {
    /**
     * Used for string, color and drawable lookups, and cast to InsuranceQrListActivity in the
     * click handlers, so the adapter must be created with that activity as its context or a tap
     * throws ClassCastException.
     */
    private Context context;

    public InsuranceQrListAdapter(Context context, List<PersonInfoEntity> list) {
        super(context, list);
        this.context = context;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        if (convertView == null) {
            // Inflated with a null parent, which the lint suppression above covers; the lookups
            // below run only once per new row view.
            convertView = getmInflater().inflate(
                    R.layout.view_insurancelist_qr_item, null);
            holder = new ViewHolder();
            holder.imageViewPhoto = (CircleImageView) convertView
                    .findViewById(R.id.imageViewPhoto);
            holder.textViewCent = (TextView) convertView
                    .findViewById(R.id.textViewCent);
            holder.textViewDefault = (TextView) convertView
                    .findViewById(R.id.textViewDefault);
            holder.textViewName = (TextView) convertView
                    .findViewById(R.id.textViewName);
            holder.imageViewSex = (ImageView) convertView
                    .findViewById(R.id.imageViewSex);
            holder.textViewAge = (TextView) convertView
                    .findViewById(R.id.textViewAge);
            holder.textViewIdno = (TextView) convertView
                    .findViewById(R.id.textViewIdno);
            holder.imageViewQr = (ImageView) convertView
                    .findViewById(R.id.imageViewQr);
            holder.textViewIdnoLabel = (TextView) convertView
                    .findViewById(R.id.textViewIdnoLabel);
            holder.textViewRelation = (TextView) convertView
                    .findViewById(R.id.textViewRelation);
            holder.layoutLimit = (RelativeLayout) convertView
                    .findViewById(R.id.layoutLimit);
            holder.textViewLimit = (TextView) convertView
                    .findViewById(R.id.textViewLimit);

            // The holder rides on the view, so a recycled convertView skips all findViewById
            // calls.
            convertView.setTag(holder);// 绑定ViewHolder对象
        } else {
            holder = (ViewHolder) convertView.getTag();// 取出ViewHolder对象
        }

        // Declared final so the click listeners created below can capture this row's entity.
        final PersonInfoEntity item= getList().get(position);
        holder.textViewName.setText(item.getName());
        // Three badge states: not certified, certified with isSitype() true, and certified with it
        // false. Only the certified isSitype() case shows the QR icon, and each branch sets the
        // icon's visibility so a recycled row never keeps a stale one.
        if (item.isAuth()) {
            if (item.isSitype()) {
                holder.textViewCent.setText(context.getResources().getString(
                        R.string.insurance_addmod_auth_certified_si));
                holder.textViewCent.setTextColor(context.getResources()
                        .getColor(R.color.blue_button));
                holder.textViewCent.setCompoundDrawablesWithIntrinsicBounds(
                        context.getResources().getDrawable(
                                R.drawable.ico_ywrz), null, null, null);
                holder.imageViewQr.setVisibility(View.VISIBLE);
            } else {
                holder.textViewCent.setText(context.getResources().getString(
                        R.string.insurance_addmod_auth_certified_own));
                holder.textViewCent.setTextColor(context.getResources()
                        .getColor(R.color.gray_orginal));
                holder.textViewCent.setCompoundDrawablesWithIntrinsicBounds(
                        context.getResources().getDrawable(
                                R.drawable.ico_zrz), null, null, null);
                holder.imageViewQr.setVisibility(View.GONE);
            }
        } else {
            holder.textViewCent.setText(context.getResources().getString(
                    R.string.insurance_addmod_auth_unauthorized));
            holder.textViewCent.setTextColor(context.getResources().getColor(
                    R.color.gray_hint));
            holder.textViewCent.setCompoundDrawablesWithIntrinsicBounds(
                    context.getResources().getDrawable(R.drawable.ico_wrz),
                    null, null, null);
            holder.imageViewQr.setVisibility(View.GONE);
        }

        if (item.isDef()) {
            holder.textViewDefault.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE rather than GONE keeps the marker's space, so the row layout stays the
            // same with or without the default tag.
            holder.textViewDefault.setVisibility(View.INVISIBLE);
        }

        holder.textViewIdno.setText(StringUtil.getMaskedIdNo(item.getIdCardNo()));
        // Any negative age shows the unknown text; for example -1 gives "未知" and 30 gives "30岁".
        if (item.getAge() >= 0) {
            holder.textViewAge.setText(Integer.toString(item.getAge()) + "岁");
        } else {
            holder.textViewAge.setText("未知");
        }

        // Cleared first so a recycled row shows no earlier relation when this person has none.
        holder.textViewRelation.setText("");
        // The female resource string is the receiver of equals, so a null sex is safe and falls to
        // the male branch, as does any value other than that exact string.
        if (context.getResources().getString(
                R.string.insurance_sex_menu_female).equals(item.getSex())) {
            holder.imageViewPhoto.setImageResource(R.drawable.pic_wman);
            holder.imageViewSex.setImageResource(R.drawable.ico_signal_wman);
            // The relation code is parsed as an int, so a non-numeric string throws
            // NumberFormatException. When the relation is null the label stays empty, because it
            // is cleared above.
            if (item.getRelation() != null) {
                holder.textViewRelation.setText(PersonRelation
                        .getRelationToSelf(Integer.parseInt(item.getRelation()),
                                false));
            }
        } else {
            holder.imageViewPhoto.setImageResource(R.drawable.pic_man);
            holder.imageViewSex.setImageResource(R.drawable.ico_signal_man);
            if (item.getRelation() != null) {
                // The male branch passes isMale true, so code 1 becomes the husband label rather
                // than the wife label.
                holder.textViewRelation.setText(PersonRelation
                        .getRelationToSelf(Integer.parseInt(item.getRelation()),
                                true));
            }
        }

        // Text colors are reapplied on every bind rather than only at inflate time.
        holder.textViewName.setTextColor(context.getResources().getColor(
                R.color.black));
        holder.textViewAge.setTextColor(context.getResources().getColor(
                R.color.gray_orginal));
        holder.textViewIdno.setTextColor(context.getResources().getColor(
                R.color.gray_orginal));
        holder.textViewIdnoLabel.setTextColor(context.getResources().getColor(
                R.color.gray_orginal));

        if(position==0) {
            holder.layoutLimit.setVisibility(View.GONE);
        } else {
            holder.layoutLimit.setVisibility(View.GONE);
        }

        // Listeners are replaced on each bind so they capture the entity now shown rather than the
        // one the recycled view held before.
        holder.imageViewQr.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ((InsuranceQrListActivity)context).selectInsurance(item, 1);
            }
        });

        // A tap anywhere else on the row selects with mode 0, while the QR icon above uses mode 1.
        convertView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ((InsuranceQrListActivity)context).selectInsurance(item, 0);
            }
        });


        return convertView;
    }

    private class ViewHolder {
        private CircleImageView imageViewPhoto;
        private TextView textViewCent;
        private TextView textViewDefault;
        private TextView textViewName;
        private ImageView imageViewSex;
        private TextView textViewAge;
        private TextView textViewIdno;
        private ImageView imageViewQr;
        private TextView textViewIdnoLabel;
        private TextView textViewRelation;
        private RelativeLayout layoutLimit;
        private TextView textViewLimit;
    }

    @Override
    public long getItemId(int position) {
        // Ids are just positions, so they are not stable when the list's contents change.
        return position;
    }

}
