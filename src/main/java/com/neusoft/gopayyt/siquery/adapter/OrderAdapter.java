/*
 * Feeds a RecyclerView with a flat list of SiOrderData rows, each tagged with a TYPE that picks
 * one of four layouts: header image, order title, item line and totals footer. getItemViewType
 * turns each row's type into its enum ordinal, and onCreateViewHolder maps that ordinal back to a
 * layout and holder class. onBindViewHolder switches on the same type, casts the holder and calls
 * the matching show method. The three steps must agree on which type belongs to which holder,
 * since a mismatch surfaces as a ClassCastException at the binding cast.
 */
package com.neusoft.gopayyt.siquery.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.neusoft.gopayyt.R;
import com.neusoft.gopayyt.base.utils.DateUtil;
import com.neusoft.gopayyt.base.utils.StrUtil;
import com.neusoft.gopayyt.siquery.data.SiOrderData;

import java.util.List;

/**
 * 医保缴费的列表适配器
 */
public class OrderAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
{

    /**
     * The list is stored by reference, so changes made to it elsewhere appear here once the
     * adapter is notified.
     */
    private Context           context;
    private List<SiOrderData> list;
    private final LayoutInflater mLayoutInflater;

    public OrderAdapter(Context context, List<SiOrderData> list)
    {
        this.context = context;
        this.list = list;
        // The inflater is built once from the context passed to the constructor.
        this.mLayoutInflater = LayoutInflater.from(this.context);

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        RecyclerView.ViewHolder holder = null;
        // viewType is the TYPE ordinal returned by getItemViewType; e.g. a row of type CONTENT
        // yields CONTENT.ordinal() and lands in the third branch. Each inflate passes the parent
        // with attachToRoot false, so layout params come from the RecyclerView while attaching is
        // left to it.
        if (viewType == SiOrderData.TYPE.HEAD_IMG.ordinal())
        {
            // LayoutInflater.from is static, so calling it through the field builds an inflater
            // from the parent's context rather than using the field.
            View view = mLayoutInflater.from(parent.getContext()).inflate(R.layout.view_siquery_order_item_headimg, parent, false);
            holder = new HeadImgViewHolder(view);

        }
        else if (viewType == SiOrderData.TYPE.HEAD_TITLE.ordinal())
        {
            View view = mLayoutInflater.from(parent.getContext()).inflate(R.layout.view_siquery_order_item_title, parent, false);
            holder = new TitleViewHolder(view);


        }
        else if(viewType == SiOrderData.TYPE.CONTENT.ordinal()){
            View view = mLayoutInflater.from(parent.getContext()).inflate(R.layout.view_siquery_order_item_content, parent, false);
            holder = new ContentHolder(view);

        }
        else if(viewType == SiOrderData.TYPE.FOOT_TITLE.ordinal()){
            View view = mLayoutInflater.from(parent.getContext()).inflate(R.layout.view_siquery_order_item_footer, parent, false);
            holder = new FootHolder(view);

        }
        else
        {
            // Any ordinal not matched above falls back to the content layout, so a holder is
            // returned for every view type.
            View view = mLayoutInflater.from(parent.getContext()).inflate(R.layout.view_siquery_order_item_content, parent, false);
            holder = new ContentHolder(view);

        }
        return holder;
    }
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
    {
        SiOrderData data = list.get(position);
        SiOrderData.TYPE index = data.getType();
        // A row with no type is left unbound, and the holder keeps whatever an earlier binding put
        // in it.
        if (index == null)
        {
            return;
        }
        // Each case casts the holder to the class onCreateViewHolder built for that same type;
        // there is no default, so any other type binds nothing.
        switch (index)
        {

            case HEAD_IMG:
                showHeadImg((HeadImgViewHolder) holder,data);
                break;
            case HEAD_TITLE:
                showTitle((TitleViewHolder) holder,data);
                break;
            case CONTENT:
                showContent((ContentHolder) holder,data);
                break;
            case FOOT_TITLE:
                showFooter((FootHolder) holder,data);
                break;
        }
    }

    @Override
    public int getItemViewType(int position)
    {
        // Returns the enum ordinal, so view type numbers follow the declaration order of
        // SiOrderData.TYPE, the same numbers onCreateViewHolder compares against.
        return list.get(position).getType().ordinal();
    }

    @Override
    public int getItemCount()
    {
        // A null list counts as empty, so the RecyclerView shows no rows.
        return  list == null ? 0 : list.size();
    }


    /**
     * Caches the footer's amount views: total, the getQyCost amount, own cost, and the balance
     * before and after.
     */
    public static class FootHolder extends RecyclerView.ViewHolder
    {
        private RelativeLayout layoutRoot;
        private TextView textViewTotal;
        private TextView textViewPay;
        private TextView textViewOwn;

        private TextView textViewBalanceBefore;

        private TextView textViewBalanceAfter;


        public FootHolder(View view)
        {
            super(view);
            this.layoutRoot = view.findViewById(R.id.layoutRoot);
            this.textViewTotal = (TextView) view.findViewById(R.id.textViewTotal);
            this.textViewPay = (TextView) view.findViewById(R.id.textViewPay);
            this.textViewOwn = (TextView) view.findViewById(R.id.textViewOwn);
            this.textViewBalanceBefore = (TextView) view.findViewById(R.id.textViewBalanceBefore);
            this.textViewBalanceAfter = (TextView) view.findViewById(R.id.textViewBalanceAfter);
        }
    }
    /**
     * All five amounts go through StrUtil.getBigDecimalStringPrice, so they share one price
     * format.
     */
    private void showFooter(FootHolder holder, SiOrderData data) {
        holder.textViewTotal.setText(StrUtil.getBigDecimalStringPrice(data.getTotalCost()));
        holder.textViewPay.setText(StrUtil.getBigDecimalStringPrice(data.getQyCost()));
        holder.textViewOwn.setText(StrUtil.getBigDecimalStringPrice(data.getOwnCost()));
        holder.textViewBalanceBefore.setText(StrUtil.getBigDecimalStringPrice(data.getBalanceBefore()));
        holder.textViewBalanceAfter.setText(StrUtil.getBigDecimalStringPrice(data.getBalanceAfter()));
    }

    public static class TitleViewHolder extends RecyclerView.ViewHolder
    {
        private RelativeLayout layoutRoot;
        private TextView textViewStore;
        private TextView textViewTime;
        private TextView textViewCustomer;
        private TextView textViewPersonNo;
        private TextView textViewNo;

        public TitleViewHolder(View view)
        {
            super(view);
            this.layoutRoot = view.findViewById(R.id.layoutRoot);
            this.textViewStore = (TextView) view.findViewById(R.id.textViewStore);
            this.textViewTime = (TextView) view.findViewById(R.id.textViewTime);
            this.textViewCustomer = (TextView) view.findViewById(R.id.textViewCustomer);
            this.textViewPersonNo = (TextView) view.findViewById(R.id.textViewPersonNo);
            this.textViewNo = (TextView) view.findViewById(R.id.textViewNo);
        }
    }
    private void showTitle(TitleViewHolder holder, SiOrderData data) {
        holder.textViewStore.setText(data.getStoreName());
        // The time is formatted with the DateUtil.dateFormatYMDHMS pattern before display.
        holder.textViewTime.setText(DateUtil
                .getStringByFormat(data.getTime(),
                        DateUtil.dateFormatYMDHMS));
        holder.textViewCustomer.setText(data.getCustomer());
        holder.textViewPersonNo.setText(data.getPersonNo());
        holder.textViewNo.setText(data.getNo());
    }
    public static class ContentHolder extends RecyclerView.ViewHolder
    {
        private RelativeLayout layoutRoot;
        private TextView textViewDrugLabel;
        private TextView textViewDrugPrice;
        private TextView textViewDrugNum;

        public ContentHolder(View view)
        {
            super(view);
            this.layoutRoot = view.findViewById(R.id.layoutRoot);
            this.textViewDrugLabel = view.findViewById(R.id.textViewDrugLabel);
            this.textViewDrugPrice = view.findViewById(R.id.textViewDrugPrice);
            this.textViewDrugNum = view.findViewById(R.id.textViewDrugNum);
        }
    }

    private void showContent(ContentHolder holder, SiOrderData data)
    {
        holder.textViewDrugLabel.setText(data.getItemName());
        // The quantity is prefixed with x, e.g. an item number of 3 shows as x3; toString() is
        // called on getItemNum(), so that value must not be null.
        holder.textViewDrugNum.setText("x"+data.getItemNum().toString());

        // The line total comes from getItemSum and uses the same price formatting as the footer.
        holder.textViewDrugPrice.setText(StrUtil.getBigDecimalStringPrice(data.getItemSum()));
    }

    /**
     * The header-image item has no views to look up, so its holder only wraps the inflated view.
     */
    public static class HeadImgViewHolder extends RecyclerView.ViewHolder
    {

        public HeadImgViewHolder(View view)
        {
            super(view);

        }
    }

    /**
     * Sets nothing, so the header item shows its layout unchanged.
     */
    private void showHeadImg(HeadImgViewHolder holder, SiOrderData data)
    {

    }


}
