/*
 * Binds PersonRightsItem records to expandable list rows. A row with labor tag "0" shows
 * consumption costs. Any other tag hides those costs and shows female and male labor sections,
 * each only when all four of its fields are non-empty. Each item's expand flag decides whether the
 * row's detail area is open. A row click flips the flag and the view together, and resetFlags
 * rewrites every flag at construction and on each notifyDataSetChanged. Dates arrive as yyyyMMdd
 * text and pass through convertDate before display.
 */
package com.neusoft.gopayyt.rights.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.neusoft.gopayyt.R;
import com.neusoft.gopayyt.base.utils.DateUtil;
import com.neusoft.gopayyt.base.utils.StrUtil;
import com.neusoft.gopayyt.core.adapter.BaseListAdapter;
import com.neusoft.gopayyt.rights.data.PersonRightsItem;

import java.util.Date;
import java.util.List;

/*
 * 结算界面列表适配器
 */
public class ConsumeListAdapter extends BaseListAdapter<PersonRightsItem> {

    /**
     * Used to load the time-hint strings for each row type.
     */
    private Context  context;

    public ConsumeListAdapter(Context context, List<PersonRightsItem> list) {
        super(context, list);
        this.context = context;
        // Sets the default expand flags before the first bind.
        resetFlags();
    }

    @Override
    public void notifyDataSetChanged() {
        // Every refresh resets the flags, so rows the user opened or closed return to the default
        // layout after notifyDataSetChanged.
        resetFlags();
        super.notifyDataSetChanged();
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // New rows look up their child views once and keep them in the tag; recycled rows reuse
        // that holder.
        if (convertView == null) {
            convertView = getmInflater().inflate(R.layout.view_rights_consume_item, null);
            holder = new ViewHolder();
            holder.textViewTimeHint = (TextView) convertView.findViewById(R.id.textViewTimeHint);
            holder.textViewTime = (TextView) convertView.findViewById(R.id.textViewTime);
            holder.imageViewArrow = (ImageView) convertView.findViewById(R.id.imageViewArrow);
            holder.layoutContent = (LinearLayout) convertView.findViewById(R.id.layoutContent);
            holder.layoutConsume = (LinearLayout) convertView.findViewById(R.id.layoutConsume);
            holder.textViewOrg = (TextView) convertView.findViewById(R.id.textViewOrg);
            holder.textViewTotal = (TextView) convertView.findViewById(R.id.textViewTotal);
            holder.textViewAcc = (TextView) convertView.findViewById(R.id.textViewAcc);
            holder.textViewUnify = (TextView) convertView.findViewById(R.id.textViewUnify);
            holder.textViewCash = (TextView) convertView.findViewById(R.id.textViewCash);
            holder.textViewBig = (TextView) convertView.findViewById(R.id.textViewBig);
            holder.textViewExtra = (TextView) convertView.findViewById(R.id.textViewExtra);
            holder.layoutFemale = (LinearLayout) convertView.findViewById(R.id.layoutFemale);
            holder.textViewLtime = (TextView) convertView.findViewById(R.id.textViewLtime);
            holder.textViewLtype = (TextView) convertView.findViewById(R.id.textViewLtype);
            holder.textViewMoney = (TextView) convertView.findViewById(R.id.textViewMoney);
            holder.layoutMale = (LinearLayout) convertView.findViewById(R.id.layoutMale);
            holder.textViewPay = (TextView) convertView.findViewById(R.id.textViewPay);
            holder.textViewDays = (TextView) convertView.findViewById(R.id.textViewDays);
            holder.textViewLdate = (TextView) convertView.findViewById(R.id.textViewLdate);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final PersonRightsItem item = getList().get(position);
        // Tag "0" marks a consumption record; any other value is handled as a labor record.
        if (item.getLaborTag().equals("0")) {
            holder.layoutConsume.setVisibility(View.VISIBLE);
            holder.textViewTimeHint.setText(context.getString(R.string.activity_rights_consume_time));
            holder.textViewTime.setText(convertDate(item.getPayTime()));
            holder.textViewOrg.setText(item.getOrgName());
            holder.textViewTotal.setText("¥" + item.getTotalCost());
            holder.textViewAcc.setText("¥" + item.getSiPay());
            holder.textViewUnify.setText("¥" + item.getPubPay());
            holder.textViewCash.setText("¥" + item.getOwnPay());
            holder.textViewBig.setText("¥" + item.getBigPay());
            holder.textViewExtra.setText("¥" + item.getExtraPay());
            // 女职工
            holder.layoutFemale.setVisibility(View.GONE);
            // 男职工
            holder.layoutMale.setVisibility(View.GONE);
            // 修正位移问题
            final ViewHolder finalHolder = holder;
            // The line count is only known after layout, so the check is posted to run once the
            // TextView is measured: wrapped organisation names align left and single-line ones
            // align right.
            holder.textViewOrg.post(new Runnable() {
                @Override
                public void run() {
                    if (finalHolder.textViewOrg.getLineCount() > 1) {
                        finalHolder.textViewOrg.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
                    } else {
                        finalHolder.textViewOrg.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
                    }
                }
            });
        } else {
            // 隐藏费用信息
            holder.layoutConsume.setVisibility(View.GONE);
            // 判断女性信息是否存在
            if (StrUtil.isNotEmpty(item.getOperateTime()) && StrUtil.isNotEmpty(item.getLaborTime()) && StrUtil
                    .isNotEmpty(item.getAllowanceType()) && StrUtil.isNotEmpty(item.getAllowanceAmount())) {
                // 女职工
                holder.layoutFemale.setVisibility(View.VISIBLE);
                // Reached only when operate time, labor time, allowance type and amount are all
                // non-empty.
                holder.textViewTimeHint.setText(context.getString(R.string.activity_rights_consume_female));
                holder.textViewTime.setText(convertDate(item.getOperateTime()));
                holder.textViewLtime.setText(convertDate(item.getLaborTime()));
                holder.textViewLtype.setText(item.getAllowanceType());
                holder.textViewMoney.setText("¥" + item.getAllowanceAmount());
            } else {
                // 女职工
                holder.layoutFemale.setVisibility(View.GONE);
            }
            // 判断男性信息是否存在
            if (StrUtil.isNotEmpty(item.getCareSalary()) && StrUtil.isNotEmpty(item.getCareDays()) && StrUtil
                    .isNotEmpty(item.getMaleOperTime()) && StrUtil.isNotEmpty(item.getMaleLaborTime())) {
                // 男职工
                holder.layoutMale.setVisibility(View.VISIBLE);
                // If the female section was also filled, these lines overwrite its hint and time
                // in the shared header, so a row with both data sets shows the male operation time
                // there.
                holder.textViewTimeHint.setText(context.getString(R.string.activity_rights_consume_male));
                holder.textViewTime.setText(convertDate(item.getMaleOperTime()));
                holder.textViewPay.setText("¥" + item.getCareSalary());
                holder.textViewDays.setText(item.getCareDays());
                holder.textViewLdate.setText(convertDate(item.getMaleLaborTime()));
            } else {
                // 男职工
                holder.layoutMale.setVisibility(View.GONE);
            }
        }
        // 判断显示状态
        if (item.isExpand()) {
            // textViewOrg only gets a real line count once its container is laid out, so the
            // gravity check is posted again when the content is shown.
            holder.layoutContent.setVisibility(View.VISIBLE);
            holder.imageViewArrow.setImageResource(R.drawable.arrow_item_blue_dn);
            // 修正位移问题
            final ViewHolder finalHolder = holder;
            holder.textViewOrg.post(new Runnable() {
                @Override
                public void run() {
                    if (finalHolder.textViewOrg.getLineCount() > 1) {
                        finalHolder.textViewOrg.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
                    } else {
                        finalHolder.textViewOrg.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
                    }
                }
            });
        } else {
            holder.layoutContent.setVisibility(View.GONE);
            holder.imageViewArrow.setImageResource(R.drawable.arrow_item_blue_r);
        }
        // The click decides from the current visibility rather than the item's flag and writes the
        // new state back to the item, so a recycled view bound later shows the row the same way.
        final ViewHolder finalHolder = holder;
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (finalHolder.layoutContent.getVisibility() == View.VISIBLE) {
                    item.setExpand(false);
                    finalHolder.layoutContent.setVisibility(View.GONE);
                    finalHolder.imageViewArrow.setImageResource(R.drawable.arrow_item_blue_r);
                } else {
                    item.setExpand(true);
                    finalHolder.layoutContent.setVisibility(View.VISIBLE);
                    finalHolder.imageViewArrow.setImageResource(R.drawable.arrow_item_blue_dn);
                    // 修正位移问题
                    finalHolder.textViewOrg.post(new Runnable() {
                        @Override
                        public void run() {
                            if (finalHolder.textViewOrg.getLineCount() > 1) {
                                finalHolder.textViewOrg.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
                            } else {
                                finalHolder.textViewOrg.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
                            }
                        }
                    });
                }
            }
        });
        return convertView;
    }

    @Override
    public long getItemId(int position) {
        // Uses the position as the row id.
        return position;
    }

    /**
     * Caches a row's child views so recycled rows skip the findViewById lookups.
     */
    private class ViewHolder {
        private TextView textViewTimeHint;
        private TextView textViewTime;
        private ImageView imageViewArrow;
        private LinearLayout layoutContent;
        private LinearLayout layoutConsume;
        private TextView textViewOrg;
        private TextView textViewTotal;
        private TextView textViewAcc;
        private TextView textViewUnify;
        private TextView textViewCash;
        private TextView textViewBig;
        private TextView textViewExtra;
        private LinearLayout layoutFemale;
        private TextView textViewLtime;
        private TextView textViewLtype;
        private TextView textViewMoney;
        private LinearLayout layoutMale;
        private TextView textViewPay;
        private TextView textViewDays;
        private TextView textViewLdate;
    }

    /**
     * 转换时间显示格式（yyyyMMdd 转为 yyyy.MM.dd）
     *
     * @param date yyyyMMdd格式的时间
     * @return yyyy.MM.dd格式的时间
     */
    private String convertDate(String date) {
        // A null date is returned unchanged; otherwise DateUtil parses it as yyyyMMdd and formats
        // it as yyyy.MM.dd.
        String newDate = date;
        if (date != null) {
            Date d = DateUtil.getDateByFormat(date, "yyyyMMdd");
            newDate = DateUtil.getStringByFormat(d, "yyyy.MM.dd");
        }
        return newDate;
    }

    private void resetFlags() {
        List<PersonRightsItem> list = getList();
        if (list != null) {
            // With fewer than 3 items every row starts expanded; with 3 or more only the first
            // does. For example, 2 items leave both open, and 5 items leave item 0 open and items
            // 1 to 4 closed.
            for (int i = 0; i < list.size(); i++) {
                if (list.size() < 3) {
                    list.get(i).setExpand(true);
                } else {
                    if (i == 0) {
                        list.get(i).setExpand(true);
                    } else {
                        list.get(i).setExpand(false);
                    }
                }
            }
            // Hands the same list back after its flags are updated.
            setList(list);
        }
    }
}
