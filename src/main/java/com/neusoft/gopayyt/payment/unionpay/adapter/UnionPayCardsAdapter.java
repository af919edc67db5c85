/*
 * Shows each saved UnionPay card as a row with its issuer, card type, account number and bank
 * logo, and passes a tapped card to the hosting PayThirdActivity. Rows are recycled through a
 * ViewHolder stored in the view's tag. Logos load through Volley's ImageLoader with the UnionPay
 * logo as placeholder and error image.
 */
package com.neusoft.gopayyt.payment.unionpay.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.neusoft.gopayyt.init.BaseApplication;
import com.neusoft.gopayyt.R;
import com.neusoft.gopayyt.base.utils.StrUtil;
import com.neusoft.gopayyt.core.adapter.BaseListAdapter;
import com.neusoft.gopayyt.function.doctor.data.BitmapCache;
import com.neusoft.gopayyt.payment.medicare.PayThirdActivity;
import com.neusoft.gopayyt.payment.unionpay.data.CupTokenData;

import java.util.List;

/**
 * <pre>
 * Title:GoPayYyt
 * </pre>
 * <p/>
 * <pre>
 * Description:银联卡列表适配器
 * </pre>
 * <p/>
 */

public class UnionPayCardsAdapter extends BaseListAdapter<CupTokenData> {

    /**
     * Used to inflate rows and, on tap, cast to PayThirdActivity, so the adapter has to be created
     * with that activity as its context.
     */
    private Context context;
    private RequestQueue queue;
    private ImageLoader imageLoader;
    /**
     * Each adapter instance builds its own bitmap cache and uses one shared Volley queue, used only
     * to load bank logos.
     */
    public UnionPayCardsAdapter(Context pContext, List<CupTokenData> pList) {
        super(pContext, pList);
        this.context = pContext;
        queue = BaseApplication.getRequestQueue(context);
        imageLoader = new ImageLoader(queue, new BitmapCache());
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        ViewHolder viewHolder;
        // A new row is inflated and its views cached in a ViewHolder; a recycled row reuses the
        // holder from its tag.
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.view_unionpay_list_item, null);
            viewHolder = new ViewHolder();

            viewHolder.imageViewCard = (ImageView) view.findViewById(R.id.imageViewCard);
            viewHolder.textViewCard = (TextView) view.findViewById(R.id.textViewCard);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }

        final CupTokenData item = getList().get(position);
        // The row text is issuer name, then card type, then the account number in brackets, all on
        // one line; a null item leaves the recycled row's text and image as they were.
        if (item != null) {
            // 显示银行卡信息
            viewHolder.textViewCard.setText(item.getIssInsName() + item.getPayCardType() + "(" +
                    item.getAccNo() + ")");
            // 加载银行卡图标
            if (StrUtil.isNotEmpty(item.getBankLogoUrl())) {
                // Loading starts only for a non-empty logo URL; otherwise the image view keeps
                // whatever it already shows.
                imageLoader.get(item.getBankLogoUrl(),
                        ImageLoader.getImageListener(viewHolder.imageViewCard, R.drawable.logo_unionpay,
                                R.drawable.logo_unionpay));
            }
        }
        // 行项选中监听
        view.setOnClickListener(new View.OnClickListener() {
            // A new listener is set on every bind so a recycled row selects its current item; taps
            // on a null item do nothing.
            @Override
            public void onClick(View v) {
                if (item != null) {
                    // 选中银行卡
                    ((PayThirdActivity) context).setCurUpToken(item);
                }
            }
        });
        return view;
    }

    public static class ViewHolder {
        private ImageView imageViewCard;
        private TextView textViewCard;
    }
}
