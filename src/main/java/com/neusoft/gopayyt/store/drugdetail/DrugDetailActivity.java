/*
 * Loads one product's detail from the store server and draws it, while separately loading its
 * promotions and, for a logged-in user, whether it is a favourite. onCreate runs initView,
 * initData and initEvent in that order. initData reads the intent extras and then starts
 * getDrugDetail and getPromotion, which run independently of each other. A successful detail
 * response is kept in drugData, and putData draws it and replaces storeId and storeName with the
 * server's values; only after that does checkFavor run, so the favourite check uses the server's
 * store. drugData, isFavor and storeId are shared between the network callbacks and the click
 * handlers, and adding to the cart or opening the pictures does nothing until drugData has
 * arrived.
 */
package com.neusoft.gopayyt.store.drugdetail;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fasterxml.jackson.core.type.TypeReference;
import com.neusoft.gopayyt.R;
import com.neusoft.gopayyt.base.http.HttpHelper;
import com.neusoft.gopayyt.base.net.NCallback;
import com.neusoft.gopayyt.base.net.NRestAdapter;
import com.neusoft.gopayyt.base.ui.DrugLoadingDialog;
import com.neusoft.gopayyt.base.utils.LogUtil;
import com.neusoft.gopayyt.base.utils.StrUtil;
import com.neusoft.gopayyt.city.utils.CityUtils;
import com.neusoft.gopayyt.core.net.cookie.PersistentCookieStore;
import com.neusoft.gopayyt.core.ui.activity.SiActivity;
import com.neusoft.gopayyt.favorite.net.FavoriteNetOperate;
import com.neusoft.gopayyt.function.account.LoginAgent;
import com.neusoft.gopayyt.function.account.LoginManager;
import com.neusoft.gopayyt.function.account.LoginModel;
import com.neusoft.gopayyt.function.actionbar.SiActionBar;
import com.neusoft.gopayyt.function.drugcart.data.CartItemData;
import com.neusoft.gopayyt.function.drugcart.data.UserCartListResponseData;
import com.neusoft.gopayyt.function.drugdetail.DrugDetailListItem;
import com.neusoft.gopayyt.function.drugdetail.data.ProductImageEntity;
import com.neusoft.gopayyt.function.drugdetail.data.ProductSimpleEntity;
import com.neusoft.gopayyt.function.favorite.data.FavorData;
import com.neusoft.gopayyt.function.favorite.util.FavorUtil;
import com.neusoft.gopayyt.global.Constants;
import com.neusoft.gopayyt.store.drugcart.DrugCartActivity;
import com.neusoft.gopayyt.store.drugcart.DrugcartListOperation;
import com.neusoft.gopayyt.store.promotion.PromotionItemCollapsed;
import com.neusoft.gopayyt.store.promotion.PromotionNetOperate;
import com.neusoft.gopayyt.store.promotion.data.EcPromotion;
import com.neusoft.gopayyt.store.storedetail.StoreMainPageActivity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.Serializable;
import java.util.List;

import retrofit.client.Header;
import retrofit.http.POST;
import retrofit.http.Path;

/**
 * 药品详情：图片、名称、价格、医保/处方标记、促销、所在药店、说明书，收藏与加入购物车。
 * 由药品列表、收藏、购物车（"DrugFromCart"）和药店首页打开，药品由 "DrugProductID"、
 * "DrugMerchantidString"、"DrugStoreid" 确定。
 */
public class DrugDetailActivity extends SiActivity {

    /**
     * 药品详情接口
     */
    public interface FetchDrugDetail {
        /**
         * The three endpoints return the same ProductSimpleEntity and differ only in their path:
         * product and merchant, product alone, or product, merchant and store; getDrugDetail picks
         * one for each request.
         */
        @POST("/merchandise/detail/{itemid}/{merchantid}/list.ch")
        void getDetail(@Path("itemid") String itemid, @Path("merchantid") String merchantid,
                       NCallback<ProductSimpleEntity> callback);

        /**
         * Used only when the screen was opened from the cart, and then no merchant id is sent.
         */
        @POST("/merchandise/detail/{itemid}/list.ch")
        void getDetailFromCart(@Path("itemid") String itemid, NCallback<ProductSimpleEntity> callback);

        /**
         * Used when the intent carried a non-empty store id and the screen was not opened from the
         * cart.
         */
        @POST("/merchandise/detail/{itemid}/{merchantid}/{storeid}/list.ch")
        void getDetailWithStore(@Path("itemid") String itemid, @Path("merchantid") String merchantid,
                                @Path("storeid") String storeid, NCallback<ProductSimpleEntity> callback);
    }

    private ImageView imageViewDrug;
    private TextView textViewPicCount;
    private TextView textViewDrugName;
    private TextView textViewDrugPrice;
    private TextView textViewDrugOriginPrice;
    private TextView textViewInsurance;
    private TextView textViewPrescribed;
    private TextView textViewSales;
    private LinearLayout layoutPromotion;
    private LinearLayout layoutItems;
    private TextView textViewFavor;
    private RelativeLayout layoutCart;
    private Button buttonAddCart;

    private DrugLoadingDialog loadingDialog;
    /**
     * Shared display options: a default drawable while loading, an error drawable for a null or
     * failed url, and caching on disk only, so large product pictures are not held in memory.
     */
    private DisplayImageOptions options = new DisplayImageOptions.Builder()
            .showImageOnLoading(R.drawable.drug_image_default)
            .showImageForEmptyUri(R.drawable.drug_image_error)
            .showImageOnFail(R.drawable.drug_image_error)
            .cacheInMemory(false)
            .cacheOnDisk(true)
            .considerExifParams(true)
            .build();

    /**
     * Identifies the product; an empty value makes initData close the screen before any request is
     * sent.
     */
    private String productId;
    private String merchantId;
    /**
     * Brand passed to the instructions screen; when it is empty, the manufacturer from the
     * response is passed instead.
     */
    private String brandName;
    private String storeName;
    /**
     * Starts as the intent's store id and is overwritten in putData by the response's storeid. It
     * picks the detail endpoint, opens the store page, and is passed to favourite and cart
     * requests.
     */
    private String storeId;
    /**
     * True when opened from the cart: the detail request then sends only the product id, and the
     * cart button closes this screen instead of opening a new cart.
     */
    private boolean fromCart;

    /**
     * Null until a detail request succeeds; the picture viewer and addToCart both check it, so
     * they do nothing before then.
     */
    private ProductSimpleEntity drugData;
    /**
     * Starts false, so the label reads as not favourite until checkFavor answers; it is changed
     * only by checkFavor and operateFavor, each of which redraws through updateFavor.
     */
    private boolean isFavor = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_drug_detail);
        // The order matters: initData uses the views found in initView, and initEvent attaches
        // listeners to the same views.
        initView();
        // When initData finishes the activity for a missing product id, it only returns, so
        // initEvent still runs on the closing screen.
        initData();
        initEvent();
    }

    @Override
    protected void initView() {
        imageViewDrug = (ImageView) findViewById(R.id.imageViewDrug);
        textViewPicCount = (TextView) findViewById(R.id.textViewPicCount);
        textViewDrugName = (TextView) findViewById(R.id.textViewDrugName);
        textViewDrugPrice = (TextView) findViewById(R.id.textViewDrugPrice);
        textViewDrugOriginPrice = (TextView) findViewById(R.id.textViewDrugOriginPrice);
        textViewInsurance = (TextView) findViewById(R.id.textViewInsurance);
        textViewPrescribed = (TextView) findViewById(R.id.textViewPrescribed);
        textViewSales = (TextView) findViewById(R.id.textViewSales);
        layoutPromotion = (LinearLayout) findViewById(R.id.layoutPromotion);
        layoutItems = (LinearLayout) findViewById(R.id.layoutItems);
        textViewFavor = (TextView) findViewById(R.id.textViewFavor);
        layoutCart = (RelativeLayout) findViewById(R.id.layoutCart);
        buttonAddCart = (Button) findViewById(R.id.buttonAddCart);

        loadingDialog = DrugLoadingDialog.createProgrssDialog(this);
    }

    @Override
    protected void initData() {
        SiActionBar.getTitleAndBackActionBar(getSupportActionBar(), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        }, getResources().getString(R.string.scr2_drugdetail_title));

        Intent intent = getIntent();
        if (intent != null) {
            fromCart = intent.getBooleanExtra("DrugFromCart", false);
            // Absent string extras come back null and the cart flag comes back false; only the
            // product id is required below.
            productId = intent.getStringExtra("DrugProductID");
            merchantId = intent.getStringExtra("DrugMerchantidString");
            brandName = intent.getStringExtra("DrugBrandName");
            storeName = intent.getStringExtra("DrugStoreName");
            storeId = intent.getStringExtra("DrugStoreid");
        }
        if (StrUtil.isEmpty(productId)) {
            Toast.makeText(this, R.string.scr2_drugdetail_error, Toast.LENGTH_LONG).show();
            finish();
            return;
        }
        // Stays disabled until putData has a response and finds stock above zero, so nothing can
        // be added before the product is known.
        buttonAddCart.setEnabled(false);
        // Draws the not-favourite state at once; the real state arrives later through checkFavor.
        updateFavor();
        // The detail and promotion requests start together and do not wait for each other;
        // promotions need only the product id.
        getDrugDetail();
        getPromotion();
    }

    @Override
    protected void initEvent() {
        imageViewDrug.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the picture viewer at the first picture and passes it the whole image
                // list; with no detail yet, or no pictures, the tap is ignored.
                if (drugData != null && drugData.getProductImageList() != null
                        && !drugData.getProductImageList().isEmpty()) {
                    Intent intent = new Intent(DrugDetailActivity.this, PicScanActivity.class);
                    intent.putExtra("picList", (Serializable) drugData.getProductImageList());
                    intent.putExtra("startPos", 0);
                    startActivity(intent);
                }
            }
        });

        textViewFavor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LoginManager.run(DrugDetailActivity.this, new LoginAgent() {
                    @Override
                    public void execute() {
                        // The action is read from isFavor when the agent executes, so a tap while
                        // shown as favourite removes it, and otherwise adds it.
                        operateFavor(isFavor ? "delete" : "add");
                    }
                });
            }
        });

        layoutCart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (fromCart) {
                    // 从购物车来的直接回到购物车
                    finish();
                    return;
                }
                Intent intent = new Intent(DrugDetailActivity.this, DrugCartActivity.class);
                startActivity(intent);
            }
        });

        buttonAddCart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LoginManager.run(DrugDetailActivity.this, new LoginAgent() {
                    @Override
                    public void execute() {
                        addToCart();
                    }
                });
            }
        });
    }

    /**
     * Builds the service for the store host and sends one of the three detail requests; a null
     * service means nothing is sent and no loading dialog appears.
     */
    private void getDrugDetail() {
        FetchDrugDetail fetch = new NRestAdapter<FetchDrugDetail>(this, HttpHelper.loadStoreHttpUrl(this),
                FetchDrugDetail.class).create();
        if (fetch == null) {
            return;
        }
        // The dialog is shown only if it is not already visible, and it is hidden again in both
        // callbacks.
        if (loadingDialog != null && !loadingDialog.isShow()) {
            loadingDialog.showLoading(null);
        }
        NCallback<ProductSimpleEntity> callback = new NCallback<ProductSimpleEntity>(this, ProductSimpleEntity.class) {
            @Override
            public void onSuccess(int statusCode, List<Header> headers, ProductSimpleEntity result) {
                if (loadingDialog != null && loadingDialog.isShow()) {
                    loadingDialog.hideLoading();
                }
                // An empty body is handled as an error: the toast is shown, drugData stays null
                // and the add button stays disabled.
                if (result == null) {
                    Toast.makeText(DrugDetailActivity.this, R.string.scr2_drugdetail_error, Toast.LENGTH_LONG).show();
                    return;
                }
                drugData = result;
                putData();
                // The favourite check waits for the detail so that buildFavorData uses the store
                // id putData has just taken from the response; logged-out users keep the
                // not-favourite state.
                if (LoginModel.hasLogin()) {
                    checkFavor();
                }
            }

            @Override
            public void onFailure(int statusCode, List<Header> headers, int errorCode, String errorMessage,
                                  Throwable throwable) {
                if (loadingDialog != null && loadingDialog.isShow()) {
                    loadingDialog.hideLoading();
                }
                // Only error codes strictly between -10 and 10 that come with a non-empty message
                // are shown to the user; every failure is logged.
                if (errorCode > -10 && errorCode < 10 && StrUtil.isNotEmpty(errorMessage)) {
                    Toast.makeText(DrugDetailActivity.this, errorMessage, Toast.LENGTH_LONG).show();
                }
                LogUtil.e(DrugDetailActivity.class, errorMessage);
            }
        };
        // Endpoint choice: from the cart, the product id only; otherwise a non-empty storeId adds
        // merchant and store, e.g. product "1001", merchant "m1" and store "12" post to
        // /merchandise/detail/1001/m1/12/list.ch; else only product and merchant are sent.
        if (fromCart) {
            fetch.getDetailFromCart(productId, callback);
        } else if (StrUtil.isNotEmpty(storeId)) {
            fetch.getDetailWithStore(productId, merchantId, storeId, callback);
        } else {
            fetch.getDetail(productId, merchantId, callback);
        }
    }

    /**
     * Draws drugData into the views and rebuilds the row list; it assumes drugData is non-null,
     * which onSuccess ensures before calling it.
     */
    private void putData() {
        List<ProductImageEntity> images = drugData.getProductImageList();
        // The first image's large url is shown and the counter shows the total, e.g. three images
        // give a count of 3; with no images, the null url makes the loader show the error drawable
        // and the counter is hidden.
        if (images != null && !images.isEmpty()) {
            ImageLoader.getInstance().displayImage(
                    HttpHelper.loadImageHttpUrlString(this, images.get(0).getLarge()), imageViewDrug, options);
            textViewPicCount.setVisibility(View.VISIBLE);
            textViewPicCount.setText(getString(R.string.scr2_drugdetail_pic_count, images.size()));
        } else {
            ImageLoader.getInstance().displayImage(null, imageViewDrug, options);
            textViewPicCount.setVisibility(View.GONE);
        }
        textViewDrugName.setText(drugData.getFullname());
        // A null city price leaves the price text as the layout set it.
        if (drugData.getCityprice() != null) {
            textViewDrugPrice.setText(StrUtil.getBigDecimalStringPrice(drugData.getCityprice()));
        }
        // The struck-through original price appears only when both prices exist and the market
        // price is higher, e.g. 25.00 against 19.80; equal prices, such as 19.80 and 19.80, hide
        // it.
        if (drugData.getMarketprice() != null && drugData.getCityprice() != null
                && drugData.getMarketprice().compareTo(drugData.getCityprice()) > 0) {
            textViewDrugOriginPrice.setVisibility(View.VISIBLE);
            textViewDrugOriginPrice.setText(StrUtil.getBigDecimalStringPrice(drugData.getMarketprice()));
            textViewDrugOriginPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
        } else {
            textViewDrugOriginPrice.setVisibility(View.GONE);
        }
        textViewInsurance.setVisibility(drugData.isInsurance() ? View.VISIBLE : View.GONE);
        textViewPrescribed.setVisibility(drugData.isPrescribed() ? View.VISIBLE : View.GONE);
        textViewSales.setText(getString(R.string.scr2_drugdetail_sales, drugData.getMonthsales()));

        // 药店、规格、说明书
        if (drugData.getStoreid() != null) {
            // The response's store id and short name replace the intent values when present, so
            // later store, favourite and cart actions use the store the server reported.
            storeId = drugData.getStoreid().toString();
        }
        if (StrUtil.isNotEmpty(drugData.getStoreshortname())) {
            storeName = drugData.getStoreshortname();
        }
        // Clearing first keeps the rows from doubling if putData runs again.
        layoutItems.removeAllViews();
        // The store row is always added, with an empty name when none is known; tapping it opens
        // the store page only if storeId is non-empty.
        layoutItems.addView(new DrugDetailListItem(this, getString(R.string.scr2_drugdetail_store,
                storeName == null ? "" : storeName), -1, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (StrUtil.isNotEmpty(storeId)) {
                    Intent intent = new Intent(DrugDetailActivity.this, StoreMainPageActivity.class);
                    intent.putExtra("storeid", storeId);
                    startActivity(intent);
                }
            }
        }));
        // The specification row appears only when the specification is non-empty.
        if (StrUtil.isNotEmpty(drugData.getSpecification_value())) {
            layoutItems.addView(new DrugDetailListItem(this, getString(R.string.scr2_drugdetail_spec,
                    drugData.getSpecification_value()), -1, null));
        }
        // The delivery row is shown when either part is present, and a missing part becomes empty
        // text, e.g. a type of "Express" with no area gives "【Express】".
        if (StrUtil.isNotEmpty(drugData.getDeliverytype()) || StrUtil.isNotEmpty(drugData.getDeliveryarea())) {
            layoutItems.addView(new DrugDetailListItem(this, "【" + (drugData.getDeliverytype() == null ? "" : drugData.getDeliverytype())
                    + "】" + (drugData.getDeliveryarea() == null ? "" : drugData.getDeliveryarea()), -1, null));
        }
        // The instructions row hands over the whole response, the product id, a brand, and the
        // first large image url when there is one.
        layoutItems.addView(new DrugDetailListItem(this, getString(R.string.activity_drugdetail_instructions), -1,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(DrugDetailActivity.this, DrugInstructionsActivity.class);
                        intent.putExtra("DrugItemID", productId);
                        intent.putExtra("data", drugData);
                        intent.putExtra("DrugBrandName", StrUtil.isNotEmpty(brandName) ? brandName
                                : drugData.getManufacturer());
                        List<ProductImageEntity> list = drugData.getProductImageList();
                        if (list != null && !list.isEmpty()) {
                            intent.putExtra("DrugDetailImage", list.get(0).getLarge());
                        }
                        startActivity(intent);
                    }
                }));
        // 无库存不能加入购物车
        buttonAddCart.setEnabled(drugData.getStock() > 0);
        // Zero or negative stock both disables the button and swaps its label to the out-of-stock
        // text.
        buttonAddCart.setText(drugData.getStock() > 0 ? R.string.scr2_drugdetail_add_cart
                : R.string.scr2_drugdetail_no_stock);
    }

    /**
     * Loads promotions by product id alone, independent of the detail response; a null service
     * skips the request and leaves the section as the layout set it.
     */
    private void getPromotion() {
        PromotionNetOperate operate = new NRestAdapter<PromotionNetOperate>(this, HttpHelper.loadStoreHttpUrl(this),
                PromotionNetOperate.class).create();
        if (operate == null) {
            return;
        }
        operate.getInfoForDetail(productId, new NCallback<List<EcPromotion>>(this,
                new TypeReference<List<EcPromotion>>() {
                }) {
            @Override
            public void onSuccess(int statusCode, List<Header> headers, List<EcPromotion> result) {
                // Rows are cleared before every outcome, so a later response replaces the list
                // instead of adding to it.
                layoutPromotion.removeAllViews();
                if (result == null || result.isEmpty()) {
                    layoutPromotion.setVisibility(View.GONE);
                    return;
                }
                // One collapsed row per promotion, each with the same label and its own title; a
                // null or empty list hides the section, and so does a failure.
                layoutPromotion.setVisibility(View.VISIBLE);
                for (EcPromotion promotion : result) {
                    layoutPromotion.addView(new PromotionItemCollapsed(DrugDetailActivity.this,
                            getString(R.string.scr2_drugdetail_promotion), promotion.getTitle()));
                }
            }

            @Override
            public void onFailure(int statusCode, List<Header> headers, int errorCode, String errorMessage,
                                  Throwable throwable) {
                layoutPromotion.setVisibility(View.GONE);
                LogUtil.e(DrugDetailActivity.class, errorMessage);
            }
        });
    }

    /**
     * Builds the favourite key from the current user id, storeId as the merchant id, productId and
     * the current city id; because putData can change storeId, a fresh key is built for each
     * request.
     */
    private FavorData buildFavorData() {
        FavorData data = new FavorData();
        data.setMemberid(LoginModel.getUserId());
        data.setMerchantid(storeId);
        data.setProductid(productId);
        data.setRegionid(CityUtils.getCityId(this));
        return data;
    }

    /**
     * Asks the server, with the saved cookies, whether the product is a favourite; only the exact
     * string "OK" counts as yes, and any other answer or a failure shows not favourite.
     */
    private void checkFavor() {
        FavoriteNetOperate operate = new NRestAdapter<FavoriteNetOperate>(this, HttpHelper.loadStoreHttpUrl(this),
                FavoriteNetOperate.class).setCookie(new PersistentCookieStore(this)).create();
        if (operate == null) {
            return;
        }
        operate.favorCheck("product", buildFavorData(), new NCallback<String>(this, String.class) {
            @Override
            public void onSuccess(int statusCode, List<Header> headers, String result) {
                isFavor = "OK".equals(result);
                updateFavor();
            }

            @Override
            public void onFailure(int statusCode, List<Header> headers, int errorCode, String errorMessage,
                                  Throwable throwable) {
                LogUtil.e(DrugDetailActivity.class, errorMessage);
                isFavor = false;
                updateFavor();
            }
        });
    }

    /**
     * operate is "add" or "delete"; when FavorUtil calls back, the state follows the requested
     * operation rather than the callback's type, so "delete" clears it and anything else sets it.
     */
    private void operateFavor(final String operate) {
        FavorUtil.operaterFavor(this, operate, "product", buildFavorData(), new FavorUtil.FavorCallBack() {
            @Override
            public void callBack(String type) {
                isFavor = !"delete".equals(operate);
                updateFavor();
                Toast.makeText(DrugDetailActivity.this, isFavor ? R.string.scr2_favor_added
                        : R.string.scr2_favor_deleted, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Both the selected state and the label follow isFavor, so every change to the field must be
     * followed by this call.
     */
    private void updateFavor() {
        textViewFavor.setSelected(isFavor);
        textViewFavor.setText(isFavor ? R.string.scr2_favor_done : R.string.scr2_favor);
    }

    /**
     * Sends one cart update for the shown product with the saved cookies; if no response has
     * arrived yet, or there is no service, nothing happens.
     */
    private void addToCart() {
        if (drugData == null) {
            return;
        }
        DrugcartListOperation operation = new NRestAdapter<DrugcartListOperation>(this,
                HttpHelper.loadStoreHttpUrl(this), DrugcartListOperation.class)
                .setCookie(new PersistentCookieStore(this)).create();
        if (operation == null) {
            return;
        }
        if (loadingDialog != null && !loadingDialog.isShow()) {
            loadingDialog.showLoading(null);
        }
        // cartitemid 为空，服务端按添加处理
        CartItemData item = new CartItemData(drugData, storeId);
        operation.operList(Constants.CartOperationType.update, CityUtils.getCityId(this), item,
                new NCallback<UserCartListResponseData>(this, UserCartListResponseData.class) {
                    @Override
                    public void onSuccess(int statusCode, List<Header> headers, UserCartListResponseData result) {
                        if (loadingDialog != null && loadingDialog.isShow()) {
                            loadingDialog.hideLoading();
                        }
                        // Success only shows a toast; the returned cart data is not read here.
                        Toast.makeText(DrugDetailActivity.this, R.string.scr2_drugdetail_add_cart_success,
                                Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onFailure(int statusCode, List<Header> headers, int errorCode, String errorMessage,
                                          Throwable throwable) {
                        if (loadingDialog != null && loadingDialog.isShow()) {
                            loadingDialog.hideLoading();
                        }
                        // Same display rule as the detail request: messages are shown only for
                        // error codes between -10 and 10, and every failure is logged.
                        if (errorCode > -10 && errorCode < 10 && StrUtil.isNotEmpty(errorMessage)) {
                            Toast.makeText(DrugDetailActivity.this, errorMessage, Toast.LENGTH_LONG).show();
                        }
                        LogUtil.e(DrugDetailActivity.class, errorMessage);
                    }
                });
    }
}
