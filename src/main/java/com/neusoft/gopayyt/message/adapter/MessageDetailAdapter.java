/*
 * Shows a list of messages as cards in a RecyclerView and sends a tap on an enabled card to a web
 * page or an app screen. getItemViewType turns each message's type (0 text, 1 news, 2 alert) into
 * an ITEM_TYPE ordinal, using whether the message has an image, content and a link and whether it
 * is enabled. onCreateViewHolder inflates the card layout that matches that ordinal, and
 * onBindViewHolder switches on the raw type to pick a show method. The show methods fill the
 * holder's views, load images through the adapter's Volley ImageLoader, and set or clear the
 * card's click listener. jumpByIntent picks the destination from the message's link: a valid URL
 * opens WebViewActivity, and any other value is read as a screen code whose arguments come from
 * JSON params.
 */
package com.neusoft.gopayyt.message.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.neusoft.gopayyt.init.BaseApplication;
import com.neusoft.gopayyt.R;
import com.neusoft.gopayyt.appoint.AppointmentDetailActivity;
import com.neusoft.gopayyt.base.utils.DateUtil;
import com.neusoft.gopayyt.base.utils.JsonUtil;
import com.neusoft.gopayyt.base.utils.StrUtil;
import com.neusoft.gopayyt.function.doctor.data.BitmapCache;
import com.neusoft.gopayyt.message.data.MessageCategoryDto;
import com.neusoft.gopayyt.navview.WebViewActivity;
import com.neusoft.gopayyt.orderscan.OrderScanActivity;
import com.neusoft.gopayyt.paycost.clinic.ClinicPaymentDetailActivity;
import com.neusoft.gopayyt.paycost.clinic.ClinicPaymentListActivity;
import com.neusoft.gopayyt.siquery.SiFlexibleActivity;
import com.neusoft.gopayyt.siquery.SiOrderActivity;
import com.neusoft.gopayyt.siquery.SiPaycostActivity;
import com.neusoft.gopayyt.siquery.SiQueryActivity;
import com.neusoft.gopayyt.siquery.SiReceiptsActivity;

import java.util.HashMap;
import java.util.List;

/**
 * 消息内容适配器
 */

public class MessageDetailAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Used by jumpByIntent to start activities and to show the error toast.
     */
    private Context context;
    /**
     * Built in the constructor, but LayoutInflater.from is static, so the calls made through this
     * field in onCreateViewHolder inflate with the parent's context instead.
     */
    private final LayoutInflater mLayoutInflater;
    private RequestQueue queue;
    /**
     * Each adapter has one of these, and both showNewsMsg and showAlertMsg load their images
     * through it.
     */
    private ImageLoader imageLoader;

    /**
     * May be null, and getItemCount then reports 0; every position passed in by the RecyclerView
     * indexes into it.
     */
    private List<MessageCategoryDto> list;

    /**
     * Each constant's ordinal is the view type int. getItemViewType returns it and
     * onCreateViewHolder compares against it, so ITEM_TYPE_ALERT travels as 7 and
     * ITEM_TYPE_NEWS_NOMORE as 9.
     */
    public enum ITEM_TYPE {
        ITEM_TYPE_TEXT,
        ITEM_TYPE_NEWS,
        ITEM_TYPE_NEWS_DISABLED,
        ITEM_TYPE_NEWS_TEXT_DISABLED,
        ITEM_TYPE_NEWS_TEXT,
        ITEM_TYPE_NEWS_IMAGE,
        ITEM_TYPE_NEWS_IMAGE_DISABLED,
        ITEM_TYPE_ALERT,
        ITEM_TYPE_ALERT_DISABLED,
        ITEM_TYPE_NEWS_NOMORE

    }

    /**
     * All adapter instances share one Volley request queue; each builds its own image loader, and
     * every image in this list goes through them.
     */
    public MessageDetailAdapter(Context context, List<MessageCategoryDto> list) {
        this.context = context;
        this.list = list;
        mLayoutInflater = LayoutInflater.from(context);
        queue = BaseApplication.getRequestQueue(context);
        // Volley's ImageLoader looks up the BitmapCache first and only queues a network request on
        // a miss.
        imageLoader = new ImageLoader(queue,new BitmapCache());
    }

    /**
     * Seven news variants each inflate their own layout into a NewsViewHolder, and the two alert
     * variants use an AlertViewHolder. Any other ordinal, ITEM_TYPE_TEXT included, falls through
     * to the text card at the end.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        //新闻资讯
        if (viewType == ITEM_TYPE.ITEM_TYPE_NEWS.ordinal()) {
            // Passing parent with attachToRoot false keeps the card's layout parameters without
            // adding the view to the list; the RecyclerView adds it itself.
            View view = mLayoutInflater.from(parent.getContext()).inflate(R.layout.view_message_detail_card_news, parent, false);
            NewsViewHolder holder = new NewsViewHolder(view);

            return holder;
        }
        //新闻资讯（过期）
        if (viewType == ITEM_TYPE.ITEM_TYPE_NEWS_DISABLED.ordinal()) {
            View view = mLayoutInflater.from(parent.getContext()).inflate(R.layout.view_message_detail_card_news_disabled, parent, false);
            NewsViewHolder holder = new NewsViewHolder(view);

            return holder;
        }
        //图文消息(图文)（过期）
        if (viewType == ITEM_TYPE.ITEM_TYPE_NEWS_TEXT_DISABLED.ordinal()) {
            View view = mLayoutInflater.from(parent.getContext()).inflate(R.layout.view_message_detail_card_news_text_disabled, parent, false);
            NewsViewHolder holder = new NewsViewHolder(view);

            return holder;
        }
        //图文消息(图文)
        if (viewType == ITEM_TYPE.ITEM_TYPE_NEWS_TEXT.ordinal()) {
            View view = mLayoutInflater.from(parent.getContext()).inflate(R.layout.view_message_detail_card_news_text, parent, false);
            NewsViewHolder holder = new NewsViewHolder(view);

            return holder;
        }
        //图文消息(图文展示)
        if (viewType == ITEM_TYPE.ITEM_TYPE_NEWS_IMAGE.ordinal()) {
            View view = mLayoutInflater.from(parent.getContext()).inflate(R.layout.view_message_detail_card_news_image, parent, false);
            NewsViewHolder holder = new NewsViewHolder(view);

            return holder;
        }

        //图文消息(图文展示)（过期）
        if (viewType == ITEM_TYPE.ITEM_TYPE_NEWS_IMAGE_DISABLED.ordinal()) {
            View view = mLayoutInflater.from(parent.getContext()).inflate(R.layout.view_message_detail_card_news_image_disabled, parent, false);
            NewsViewHolder holder = new NewsViewHolder(view);

            return holder;
        }
        //图文消息(图文无跳转)
        if (viewType == ITEM_TYPE.ITEM_TYPE_NEWS_NOMORE.ordinal()) {
            View view = mLayoutInflater.from(parent.getContext()).inflate(R.layout.view_message_detail_card_news_nomore, parent, false);
            NewsViewHolder holder = new NewsViewHolder(view);

            return holder;
        }
        //提醒消息
        if (viewType == ITEM_TYPE.ITEM_TYPE_ALERT.ordinal()) {
            View view = mLayoutInflater.from(parent.getContext()).inflate(R.layout.view_message_detail_card_alert, parent, false);
            AlertViewHolder holder = new AlertViewHolder(view);

            return holder;
        }
        //提醒消息（过期）
        if (viewType == ITEM_TYPE.ITEM_TYPE_ALERT_DISABLED.ordinal()) {
            View view = mLayoutInflater.from(parent.getContext()).inflate(R.layout.view_message_detail_card_alert_disabled, parent, false);
            AlertViewHolder holder = new AlertViewHolder(view);

            return holder;
        }

        // Reached for ITEM_TYPE_TEXT, which getItemViewType also returns for a null type and for
        // any type other than 1 or 2.
        View view = mLayoutInflater.from(parent.getContext()).inflate(R.layout.view_message_detail_card_text, parent, false);
        TextViewHolder holder = new TextViewHolder(view);

        return holder;
    }

    /**
     * The casts depend on getItemViewType having given this message a layout of the matching
     * holder class. Type 0 always gets the text card, type 1 always gets a news variant, and type
     * 2 always gets an alert variant.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {

        final MessageCategoryDto messageDto = list.get(position);
        Integer type = messageDto.getType();
        // A null type got the text layout in getItemViewType, but nothing is bound into it.
        if (type == null) {
            return;
        }

        // Types other than 0, 1 or 2 also got the text layout and fall through here unbound.
        switch (type) {
            case 0:
                TextViewHolder textViewHolder = (TextViewHolder) holder;
                showTextMsg(textViewHolder, messageDto);
                break;
            case 1:
                NewsViewHolder newsViewHolder = (NewsViewHolder) holder;
                showNewsMsg(newsViewHolder, messageDto);
                break;
            case 2:
                AlertViewHolder alertViewHolder = (AlertViewHolder) holder;
                showAlertMsg(alertViewHolder, messageDto);
                break;
        }

    }

    /**
     * Example: a type 1 message with an image URL and content that is enabled but has no link
     * gives ITEM_TYPE_NEWS_NOMORE, ordinal 9. The same message disabled gives
     * ITEM_TYPE_NEWS_DISABLED, ordinal 2, whatever its link.
     */
    @Override
    public int getItemViewType(int position) {
        // 获取不同的布局
        MessageCategoryDto messageDto = list.get(position);
        ITEM_TYPE itemType = ITEM_TYPE.ITEM_TYPE_TEXT;

        if (messageDto.getType() != null) {
            switch (messageDto.getType()) {
                //文本消息
                case 0:
                    itemType = ITEM_TYPE.ITEM_TYPE_TEXT;
                    break;
                //图文消息
                case 1:
                    // With no image, only enable decides the layout; content and link make no
                    // difference.
                    if (StrUtil.isEmpty(messageDto.getImgUrl())) {
                        //无图片
                        itemType = messageDto.getEnable() ? ITEM_TYPE.ITEM_TYPE_NEWS_TEXT : ITEM_TYPE.ITEM_TYPE_NEWS_TEXT_DISABLED;

                    } else {
                        // An image with no content gets the full-image card, again split only on
                        // enable.
                        if (StrUtil.isEmpty(messageDto.getContent())){
                            //无文字,图片充满
                            itemType = messageDto.getEnable() ? ITEM_TYPE.ITEM_TYPE_NEWS_IMAGE : ITEM_TYPE.ITEM_TYPE_NEWS_IMAGE_DISABLED;
                        }else {
                           //图文糅杂
                            itemType = messageDto.getEnable() ? StrUtil.isEmpty(messageDto.getLinkUrl()) ? ITEM_TYPE.ITEM_TYPE_NEWS_NOMORE
                                    : ITEM_TYPE.ITEM_TYPE_NEWS : ITEM_TYPE.ITEM_TYPE_NEWS_DISABLED;
                    }
                    }
                    break;
                //提醒信息
                case 2:
                    // Alerts split only on enable; their image, content and link don't change the
                    // layout.
                    itemType = messageDto.getEnable() ? ITEM_TYPE.ITEM_TYPE_ALERT : ITEM_TYPE.ITEM_TYPE_ALERT_DISABLED;
                    break;

            }
        }
        return itemType.ordinal();
    }

    @Override
    public int getItemCount() {
        return list == null ? 0 : list.size();
    }


    //文本消息
    public static class TextViewHolder extends RecyclerView.ViewHolder {
        private CardView layoutRoot; //背景框
        private TextView textViewTextTime;  //系统时间
        private TextView textViewText; //文本内容

        /**
         * findViewById returns null for an id that is absent from the inflated layout.
         */
        public TextViewHolder(View view) {
            super(view);
            layoutRoot = (CardView) view.findViewById(R.id.layoutRoot);
            textViewTextTime = (TextView) view.findViewById(R.id.textViewTextTime);
            textViewText = (TextView) view.findViewById(R.id.textViewText);
        }
    }

    //图文消息
    public static class NewsViewHolder extends RecyclerView.ViewHolder {

        private CardView layoutRoot; //背景框
        private TextView textViewTitle;   //标题
        private TextView textViewTime; //时间
        private ImageView imgaeViewCover;  //图片
        private TextView textViewDescription; //消息内容描述
        private ImageView imageViewLine;   //分隔线
        private TextView textViewMore;  //查看更多
        private ImageView imageViewMore; //查看更多图标

        /**
         * One holder class serves seven news layouts, so showNewsMsg checks the cover and
         * description views for null before using them.
         */
        public NewsViewHolder(View view) {
            super(view);

            layoutRoot = (CardView) view.findViewById(R.id.layoutRoot);
            textViewTitle = (TextView) view.findViewById(R.id.textViewTitle);
            textViewTime = (TextView) view.findViewById(R.id.textViewTime);
            imgaeViewCover = (ImageView) view.findViewById(R.id.imgaeViewCover);
            textViewDescription = (TextView) view.findViewById(R.id.textViewDescription);
            imageViewLine = (ImageView) view.findViewById(R.id.imageViewLine);
            textViewMore = (TextView) view.findViewById(R.id.textViewMore);
            imageViewMore = (ImageView) view.findViewById(R.id.imageViewMore);
        }
    }

    //提醒消息
    public static class AlertViewHolder extends RecyclerView.ViewHolder {

        private CardView layoutRoot; //背景框
        private TextView textViewTitle;  //标题
        private ImageView imageViewLine; //分隔线
        private ImageView imageViewThumb;  //图片
        private TextView textViewThumb;  //内容
        private TextView textViewTimeRight; //时间

        /**
         * showAlertMsg checks imageViewThumb for null before loading into it.
         */
        public AlertViewHolder(View view) {
            super(view);
            layoutRoot = (CardView) view.findViewById(R.id.layoutRoot);
            textViewTitle = (TextView) view.findViewById(R.id.textViewTitle);
            imageViewLine = (ImageView) view.findViewById(R.id.imageViewLine);
            imageViewThumb = (ImageView) view.findViewById(R.id.imageViewThumb);
            textViewThumb = (TextView) view.findViewById(R.id.textViewThumb);
            textViewTimeRight = (TextView) view.findViewById(R.id.textViewTimeRight);
        }
    }


    //文本消息
    private void showTextMsg(TextViewHolder holder,MessageCategoryDto messageDto){
        holder.textViewTextTime.setText(DateUtil.getStringByFormat(messageDto.getSendDate(),DateUtil.dateFormatYMDHM));
        // Content is rendered as HTML; empty content becomes an empty string instead of going
        // through Html.fromHtml.
        holder.textViewText.setText(StrUtil.isEmpty(messageDto.getContent()) ? "" : Html.fromHtml(messageDto.getContent()));
    }

    //图文新闻
    private void showNewsMsg(NewsViewHolder holder, final MessageCategoryDto messageDto){
        //是否有图片
        if (holder.imgaeViewCover != null && StrUtil.isNotEmpty(messageDto.getImgUrl())) {
                    // The listener shows pic_backguound1 while the request is pending and again if
                    // it fails. An empty image URL makes no request.
                    imageLoader.get(messageDto.getImgUrl(),
                            ImageLoader.getImageListener(holder.imgaeViewCover,
                            R.drawable.pic_backguound1, R.drawable.pic_backguound1));
        }
        //是否有跳转动作
        if (messageDto.getEnable() && StrUtil.isNotEmpty(messageDto.getLinkUrl())) {
            holder.layoutRoot.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    jumpByIntent(messageDto);
                }
            });
        } else {
            //复用的视图不保留上一条消息的跳转
            holder.layoutRoot.setOnClickListener(null);
        }
        holder.textViewTitle.setText(messageDto.getTitle());
        holder.textViewTime.setText(DateUtil.getStringByFormat(messageDto.getSendDate(),DateUtil.dateFormatYMDHM));
        // Full-image layouts may have no description view, which this check allows.
        if (holder.textViewDescription != null){
            holder.textViewDescription.setText(StrUtil.isEmpty(messageDto.getContent()) ? "" : Html.fromHtml(messageDto.getContent()));
        }

    }

    //提醒消息
    private void showAlertMsg(AlertViewHolder holder,final MessageCategoryDto messageDto){
        // Same loading path as news covers, but with pic_backguound2 as the placeholder and error
        // image.
        if (holder.imageViewThumb != null && StrUtil.isNotEmpty(messageDto.getImgUrl())) {
                    imageLoader.get(messageDto.getImgUrl(),
                            ImageLoader.getImageListener(holder.imageViewThumb, R.drawable.pic_backguound2,
                                    R.drawable.pic_backguound2));
            }

        holder.textViewTitle.setText(messageDto.getTitle());
        // Alert content is rendered as HTML the same way as text and news content.
        holder.textViewThumb.setText(StrUtil.isEmpty(messageDto.getContent()) ? "" : Html.fromHtml(messageDto.getContent()));
        holder.textViewTimeRight.setText(DateUtil.getStringByFormat(messageDto.getSendDate(),DateUtil.dateFormatYMDHM));
        if (messageDto.getEnable() && StrUtil.isNotEmpty(messageDto.getLinkUrl())) {
            holder.layoutRoot.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    jumpByIntent(messageDto);
                }
            });
        } else {
            //复用的视图不保留上一条消息的跳转
            holder.layoutRoot.setOnClickListener(null);
        }
    }
    //消息跳转逻辑
    private void jumpByIntent(MessageCategoryDto messageCategoryDto){
        // One Intent is filled in by whichever branch runs; it is only started once a destination
        // class has been set.
        Intent intent = new Intent();
        if(URLUtil.isValidUrl(messageCategoryDto.getLinkUrl())){
            //跳转到网页
            intent.setClass(context, WebViewActivity.class);
            // The page address is passed under the HOME_PAGE extra.
            intent.putExtra("HOME_PAGE", messageCategoryDto.getLinkUrl());
            context.startActivity(intent);
        }else{
            //跳转到App页面
            try {
                // map stays null when params is null, and every code except 13 then throws on
                // map.get; the catch below turns that into the error toast.
                HashMap<String,String> map=null;
                if (messageCategoryDto.getParams() != null){
                    // params is JSON decoded into a HashMap. Values are cast to String when read,
                    // so a value of another type also ends in the catch.
                    map = JsonUtil.decode(messageCategoryDto.getParams(), HashMap.class);

                }
                // A code that matches no case starts nothing, so the tap has no visible effect.
                switch (messageCategoryDto.getLinkUrl()){
                    //预约挂号-挂号
                    case "11":
                        intent.setClass(context, AppointmentDetailActivity.class);
                        intent.putExtra("id",(String)map.get("hisRegistId"));
                        context.startActivity(intent);
                        break;
                    //预约挂号-缴费
                    case "12":
                        intent.setClass(context, ClinicPaymentDetailActivity.class);
                        intent.putExtra("id",(String)map.get("hisBalanceId"));
                        context.startActivity(intent);
                        break;
                    //缴费列表
                    case  "13":
                        intent.setClass(context, ClinicPaymentListActivity.class);
                        context.startActivity(intent);
                        break;
                    //挂号缴费
                    case "14":
                        // Codes 12 and 14 open the same payment detail screen, keyed by
                        // hisBalanceId.
                        intent.setClass(context, ClinicPaymentDetailActivity.class);
                        intent.putExtra("id",(String)map.get("hisBalanceId"));
                        context.startActivity(intent);
                        break;
                    //显示扫码处方单
                    case "22":
                        intent.setClass(context, OrderScanActivity.class);
                        intent.putExtra("id",(String)map.get("scanId"));
                        context.startActivity(intent);
                        break;
                    //社保-首页
                    case "51":
                        // Codes 51, 52, 54 and 55 all pass personId under the AID extra; code 53
                        // passes receiptId under id instead.
                        intent.setClass(context, SiQueryActivity.class);
                        intent.putExtra("AID",(String)map.get("personId"));
                        context.startActivity(intent);
                        break;
                    //社保-费用查询
                    case "52":
                        intent.setClass(context, SiReceiptsActivity.class);
                        intent.putExtra("AID",(String)map.get("personId"));
                        context.startActivity(intent);
                        break;
                    //社保-处方
                    case "53":
                        intent.setClass(context, SiOrderActivity.class);
                        intent.putExtra("id",(String)map.get("receiptId"));
                        context.startActivity(intent);
                        break;
                    //社保-费用查询
                    case "54":
                        intent.setClass(context, SiPaycostActivity.class);
                        intent.putExtra("AID",(String)map.get("personId"));
                        context.startActivity(intent);
                        break;
                    //社保-查询
                    case "55":
                        intent.setClass(context, SiFlexibleActivity.class);
                        intent.putExtra("AID",(String)map.get("personId"));
                        context.startActivity(intent);
                        break;
                }
            }catch (Exception e){
                e.printStackTrace();
                Toast.makeText(context, R.string.error_unknown, Toast.LENGTH_LONG).show();
            }

        }
    }
}
