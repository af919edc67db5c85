/*
 * Binds store order records to home-screen cards and carries out the card actions.
 * onBindViewHolder builds the title, a one-line drug summary and a thumbnail from the order and
 * its first item. It shows the pay or buy-again button by showstatus, and a tap on the card opens
 * the order detail. pay picks third-party or startSiPay payment from paymentmethod and
 * paymentstatus. buyAgainNormal asks the store server to refill the drug cart before opening it.
 * Each network call builds its own REST client with a new PersistentCookieStore.
 */
package com.neusoft.gopayyt.home.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.neusoft.gopayyt.init.BaseApplication;
import com.neusoft.gopayyt.R;
import com.neusoft.gopayyt.base.http.HttpHelper;
import com.neusoft.gopayyt.base.net.NCallback;
import com.neusoft.gopayyt.base.net.NRestAdapter;
import com.neusoft.gopayyt.base.utils.LogUtil;
import com.neusoft.gopayyt.base.utils.StrUtil;
import com.neusoft.gopayyt.core.net.cookie.PersistentCookieStore;
import com.neusoft.gopayyt.function.doctor.data.BitmapCache;
import com.neusoft.gopayyt.function.order.OrderListAdapter;
import com.neusoft.gopayyt.function.order.data.OrderItemEntity;
import com.neusoft.gopayyt.function.order.data.OrderResponseData;
import com.neusoft.gopayyt.insurance.data.PersonInfoEntity;
import com.neusoft.gopayyt.insurance.net.InsuranceNetOperate;
import com.neusoft.gopayyt.store.drugcart.DrugCartActivity;
import com.neusoft.gopayyt.store.order.OrderDetailActivity;
import com.neusoft.gopayyt.store.order.OrderListActivity;
import com.neusoft.gopayyt.store.pay.PayOnlineStoreActivity;
import com.neusoft.gopayyt.store.pay.utils.OrderStorePayUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import retrofit.client.Header;

/**
 * Binds store orders to home-screen cards. The list is shown as given and may be null, which
 * counts as zero items. Image requests share one Volley queue across adapters and one bitmap
 * cache per adapter instance.
 */
public class HomeOrderStoreListAdapter extends RecyclerView.Adapter<HomeOrderStoreListAdapter.ViewHolder> {

    private Context context;
    /**
     * Held by reference, not copied, so changes made by the caller show after the next notify or
     * rebind.
     */
    private List<OrderResponseData> list;
    private final LayoutInflater mLayoutInflater;

    private ImageLoader imageLoader;
    private RequestQueue queue;

    public HomeOrderStoreListAdapter(Context context, List<OrderResponseData> list) {
        this.context = context;
        this.list = list;

        mLayoutInflater = LayoutInflater.from(context);

        // The loader is built once here rather than per bind, so every card reuses the same
        // cache; the request queue is shared by all instances.
        queue = BaseApplication.getRequestQueue(context);
        imageLoader = new ImageLoader(queue, new BitmapCache());
    }

    @Override
    public HomeOrderStoreListAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // LayoutInflater.from is static, so this inflates with the parent's context and not the
        // stored mLayoutInflater. attachToRoot is false because RecyclerView attaches the card
        // itself.
        View v = mLayoutInflater.from(parent.getContext()).inflate(R.layout.view_home_order_store_item, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(HomeOrderStoreListAdapter.ViewHolder holder, int position) {

        final OrderResponseData item = list.get(position);

        // Both gyr and sicard must be non-null for the order to count as chronic. The flag reaches
        // pay and, from there, startSiPay.
        final boolean chronicOrder = (item.getGyr() != null && item.getSicard() != null);

        holder.textViewStatus.setText(item.getOrderstatusStr(context));

        String storeName = "";
        String drugName = "";
        String imgUrl = "";

        holder.textViewTitle.setText(item.getStorename());

        List<OrderItemEntity> itemList = item.getList();
        // The order's own store name comes first, and the first item's store name is used only
        // when it is empty. With no items the title stays at the order's name, the summary stays
        // empty and no image is requested.
        storeName = item.getStorename();
        if (itemList != null && itemList.size() > 0) {
            OrderItemEntity orderItemEntity = itemList.get(0);
            if (StrUtil.isEmpty(storeName))
                storeName = orderItemEntity.getStorename();

            imgUrl = orderItemEntity.getThumbnail();
            drugName += orderItemEntity.getFullname();
            // The count suffix is added only when there is more than one item and the first name
            // is non-empty. With three items, the count 3 is appended after the first drug's name,
            // between two fixed characters.
            if (itemList.size() > 1 && drugName.length() > 0) {
                drugName += " \u7b49" + itemList.size() + "\u9879";
            }
        }

        holder.textViewTitle.setText(storeName);
        holder.textViewTime.setText(item.getCreatedateStr());
        holder.textViewTotal.setText(StrUtil.getBigDecimalStringPrice(item.getAllprice()));

        holder.textViewDescription.setText(drugName);

        // loadImageHttpUrlString turns the stored thumbnail path into a full URL. Volley's
        // listener shows drug_image_default while loading and drug_image_error if the load fails.
        if (StrUtil.isNotEmpty(imgUrl)) {
            String httpImgUrl = HttpHelper.loadImageHttpUrlString(context, imgUrl);
            imageLoader.get(httpImgUrl, ImageLoader.getImageListener(holder.imageViewPic, R.drawable.drug_image_default, R.drawable.drug_image_error));
        }

        // The cancel button is never offered on this card, whatever the status.
        holder.buttonCancel.setVisibility(View.GONE);
        // Only showstatus 1 shows Pay, and further down only 4 shows buy-again. Listeners are set
        // even on hidden buttons, and each bind replaces them, so a recycled holder acts on its
        // current item.
        if (item.getShowstatus() == 1) {
            holder.buttonPay.setVisibility(View.VISIBLE);
        } else {
            holder.buttonPay.setVisibility(View.GONE);
        }
        holder.buttonPay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pay(item, chronicOrder);
            }
        });

        if (item.getShowstatus() == 4) {
            holder.buttonAgain.setVisibility(View.VISIBLE);
        } else {
            holder.buttonAgain.setVisibility(View.GONE);
        }
        holder.buttonAgain.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                buyAgain(item);
            }
        });

        // A new listener per bind captures this position's order, so a recycled card never opens a
        // stale order.
        OrderOnClickListener orderOnClickListener = new OrderOnClickListener(item);
        holder.layoutRoot.setOnClickListener(orderOnClickListener);
    }

    @Override
    public int getItemCount() {
        if (list == null)
            return 0;
        return list.size();
    }

    /**
     * Looks each child view up once when the card is created, so binding does no findViewById
     * calls.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {

        private CardView layoutRoot;
        private TextView textViewTitle;
        private TextView textViewTime;
        private TextView textViewStatus;

        private ImageView imageViewPic;

        private TextView textViewDescription;
        private TextView textViewTotal;

        private Button buttonCancel;
        private Button buttonPay;
        private Button buttonAgain;

        private ImageView imageViewDone;

        public ViewHolder(View viewItem) {
            super(viewItem);

            layoutRoot = (CardView) viewItem.findViewById(R.id.layoutRoot);
            textViewTitle = (TextView) viewItem.findViewById(R.id.textViewTitle);
            textViewTime = (TextView) viewItem.findViewById(R.id.textViewTime);
            textViewStatus = (TextView) viewItem.findViewById(R.id.textViewStatus);
            imageViewPic = (ImageView) viewItem.findViewById(R.id.imageViewPic);
            textViewDescription = (TextView) viewItem.findViewById(R.id.textViewDescription);
            textViewTotal = (TextView) viewItem.findViewById(R.id.textViewTotal);
            buttonCancel = (Button) viewItem.findViewById(R.id.buttonCancel);
            buttonPay = (Button) viewItem.findViewById(R.id.buttonPay);
            buttonAgain = (Button) viewItem.findViewById(R.id.buttonAgain);
            imageViewDone = (ImageView) viewItem.findViewById(R.id.imageViewDone);
        }
    }

    private class OrderOnClickListener implements View.OnClickListener {

        private OrderResponseData item;

        public OrderOnClickListener(OrderResponseData item) {
            this.item = item;
        }

        @Override
        public synchronized void onClick(View view) {
            Intent intent = new Intent(context, OrderDetailActivity.class);
            // Starting an activity from a non-Activity context needs FLAG_ACTIVITY_NEW_TASK. The
            // flag lets this work whatever context the adapter was given.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // The detail screen reads the whole order from the "data_order_detail" extra.
            intent.putExtra("data_order_detail", item);
            context.startActivity(intent);
        }
    }

    /**
     * 再次购买方法
     *
     * @param item
     */
    private void buyAgain(OrderResponseData item) {
        buyAgainNormal(item);
    }

    /**
     * 从已结算的订单中进行买药
     *
     * @param item
     */
    private void buyAgainNormal(final OrderResponseData item) {
        // A fresh client is built against the store server URL. If create returns null, the method
        // returns silently with no toast.
        PersistentCookieStore cookieStore = new PersistentCookieStore(context);
        OrderListActivity.FetchOrder apiFetchStore = new NRestAdapter<OrderListActivity.FetchOrder>(context, HttpHelper.loadStoreHttpUrl(context), OrderListActivity.FetchOrder.class)
                .setCookie(cookieStore)
                .create();
        if (apiFetchStore == null) {
            return;
        }

        apiFetchStore.buyNormal(item.getOrderid().toString(), new NCallback<String>(context, String.class) {
            @Override
            public void onSuccess(int statusCode, List<Header> headers, String result) {
                // Only the exact body "OK" counts as success and opens the drug cart. Any other
                // body, including null, shows the buy-again error toast.
                if ("OK".equals(result)) {
                    Intent intent = new Intent();
                    intent.setClass(context, DrugCartActivity.class);
                    context.startActivity(intent);
                } else {
                    Toast.makeText(context, context.getString(R.string.activity_orderlist_buyagain_error), Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onFailure(int statusCode, List<Header> headers, int errorCode, String errorMsg, Throwable errorException) {
                // The server message is shown only for error codes -9 through 9 with a non-empty
                // message. Every failure is logged either way.
                if (errorCode > -10 && errorCode < 10 && StrUtil.isNotEmpty(errorMsg))
                    Toast.makeText(context, errorMsg, Toast.LENGTH_LONG).show();
                LogUtil.e(OrderListAdapter.class, errorMsg);
            }
        });

    }


    /**
     * 检查进入支付页面
     *
     * @param item
     */
    private void pay(final OrderResponseData item, final boolean isStoreChronic) {
        // paymentmethod 2 goes straight to third-party payment; 1 depends on the payment status
        if (item.getPaymentmethod() == 2) {
            OrderStorePayUtil.startThridPay(context, item, null, null);

        } else if (item.getPaymentmethod() == 1) {
            // Under paymentmethod 1, status 2 goes to third-party payment and status 0 goes to
            // startSiPay with a one-order list. Any other status, or a paymentmethod other than 1
            // or 2, makes the button do nothing. For example, method 1 with status 0 calls
            // startSiPay(context, isStoreChronic, [item]).
            if (item.getPaymentstatus() == 2) {
                OrderStorePayUtil.startThridPay(context, item, null, null);
            } else if (item.getPaymentstatus() == 0) {
                List<OrderResponseData> payList = new ArrayList<OrderResponseData>();
                payList.add(item);
                OrderStorePayUtil.startSiPay(context, isStoreChronic, payList);
            }
        }
    }


    /**
     * 获取保险信息作为第三方支付方式
     *
     * @param item
     */
    private void getCardToPay(final OrderResponseData item, final boolean isStoreChronic) {
        // Fetches person info for the order's mgwsicard and then opens PayOnlineStoreActivity. A
        // null model opens nothing.
        PersistentCookieStore cookieStore = new PersistentCookieStore(context);
        InsuranceNetOperate apiFetchInsurance = new NRestAdapter<InsuranceNetOperate>(context, HttpHelper.loadStoreHttpUrl(context), InsuranceNetOperate.class)
                .setCookie(cookieStore)
                .create();
        if (apiFetchInsurance == null)
            return;

        apiFetchInsurance.getInsurance(item.getMgwsicard(), new NCallback<PersonInfoEntity>(context, PersonInfoEntity.class) {
            @Override
            public void onSuccess(int statusCode, List<Header> headers, PersonInfoEntity model) {
                if (model != null) {
                    PersonInfoEntity sicard = model;
                    List<OrderResponseData> list = new ArrayList<OrderResponseData>();
                    list.add(item);
                    Intent intent = new Intent();
                    Bundle b = new Bundle();
                    // The payment screen reads the keys "sicard", "isChronic" and
                    // "OrderResponseDataList". The list is an ArrayList, so the cast to
                    // Serializable holds.
                    b.putSerializable("sicard", sicard);
                    b.putBoolean("isChronic", isStoreChronic);
                    b.putSerializable("OrderResponseDataList", (Serializable) list);
                    intent.putExtras(b);
                    intent.setClass(context, PayOnlineStoreActivity.class);
                    context.startActivity(intent);
                }
            }

            @Override
            public void onFailure(int statusCode, List<Header> headers, int errorCode, String errorMsg, Throwable errorException) {
                // Same rule as in buyAgainNormal: the message shows only for codes -9 through 9
                // when it is non-empty, and the failure is always logged.
                if (errorCode > -10 && errorCode < 10 && StrUtil.isNotEmpty(errorMsg))
                    Toast.makeText(context, errorMsg, Toast.LENGTH_LONG).show();
                LogUtil.e(HomeOrderStoreListAdapter.class.getSimpleName(), errorMsg);
            }
        });
    }
}
