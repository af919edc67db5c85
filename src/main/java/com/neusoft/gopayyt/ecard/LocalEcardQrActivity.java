/*
 * Shows a person's card as a CODE_128 barcode and a QR code, both encoded from a code string the
 * server issues for the person passed in the intent, and polls the server for an order placed with
 * that person's code. onCreate builds the views, reads the intent, wires the click handlers and a
 * Handler, then makes the first fetch. onResume starts two timers whose tasks post messages 1 and
 * 2 to that Handler, so the code is refetched every 60 s and orders are queried every 2 s on the
 * main thread. onPause and onDestroy cancel both timers. Order polling does nothing until
 * curQrCode holds a fetched code, and a found order opens its detail screen and closes this one.
 */
package com.neusoft.gopayyt.ecard;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.neusoft.gopayyt.R;
import com.neusoft.gopayyt.appoint.AppointmentDetailActivity;
import com.neusoft.gopayyt.base.http.HttpHelper;
import com.neusoft.gopayyt.base.net.NCallback;
import com.neusoft.gopayyt.base.net.NRestAdapter;
import com.neusoft.gopayyt.base.ui.DrugLoadingDialog;
import com.neusoft.gopayyt.base.utils.LogUtil;
import com.neusoft.gopayyt.base.utils.StrUtil;
import com.neusoft.gopayyt.base.utils.StringUtil;
import com.neusoft.gopayyt.core.net.cookie.PersistentCookieStore;
import com.neusoft.gopayyt.core.ui.activity.SiActivity;
import com.neusoft.gopayyt.function.actionbar.SiActionBar;
import com.neusoft.gopayyt.function.payment.payment.data.OrderType;
import com.neusoft.gopayyt.insurance.data.PersonInfoEntity;
import com.neusoft.gopayyt.orderscan.OrderScanActivity;
import com.neusoft.gopayyt.orderscan.data.QrOrderResult;
import com.neusoft.gopayyt.orderscan.net.OrderScanNetOperate;
import com.neusoft.gopayyt.paycost.clinic.ClinicPaymentDetailActivity;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import retrofit.client.Header;

/**
 * 本地就诊卡二维码
 */
public class LocalEcardQrActivity extends SiActivity {

    /**
     * Both the first delay and the period of the code refresh timer: 60 * 1000 = 60000 ms, one
     * minute.
     */
    private static final int TIMER_INTEVAL_REFRESH = 60 * 1000;
    /**
     * Both the first delay and the period of the order polling timer: 2 * 1000 = 2000 ms.
     */
    private static final int TIMER_INTEVAL_QUERY = 2 * 1000;
    private RelativeLayout layoutMember;
    private TextView textViewName;
    private TextView textViewIdNumber;
    private ImageView imageViewBarCode;
    private ImageView imageViewQrCode;
    private ImageView imageViewMask;
    private LinearLayout layoutRefresh;
    private TextView textViewQrCode;
    private ImageView imageViewRefresh;
    /**
     * Timers and tasks are created in initTimer and cancelled and nulled in onPause and onDestroy,
     * so every resume builds new ones; a cancelled java.util.Timer cannot be scheduled again.
     */
    private Timer timer;
    private TimerTask timerTask;
    private Timer timer2;
    private TimerTask timerTask2;
    /**
     * Last code string received from the server, set only on a successful fetch; queryOrder stays
     * idle while it is empty.
     */
    private String curQrCode;

    private PersonInfoEntity personInfo;

    private DrugLoadingDialog loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_local_ecard_qr);

        initView();
        initData();
        initEvent();

        // 255 becomes a screenBrightness of 255 * (1 / 255) = 1.0, so this window runs at full
        // brightness.
        setLight(this, 255);
    }

    @Override
    protected void initView() {
        layoutMember = (RelativeLayout) findViewById(R.id.layoutMember);
        textViewName = (TextView) findViewById(R.id.textViewName);
        textViewIdNumber = (TextView) findViewById(R.id.textViewIdNumber);
        imageViewBarCode = (ImageView) findViewById(R.id.imageViewBarCode);
        imageViewQrCode = (ImageView) findViewById(R.id.imageViewQrCode);
        imageViewMask = (ImageView) findViewById(R.id.imageViewMask);
        layoutRefresh = (LinearLayout) findViewById(R.id.layoutRefresh);
        textViewQrCode = (TextView) findViewById(R.id.textViewQrCode);
        imageViewRefresh = (ImageView) findViewById(R.id.imageViewRefresh);

        loadingDialog = DrugLoadingDialog.createProgrssDialog(this);
    }

    @Override
    protected void initData() {
        this.getIntentData();

        SiActionBar.getTitleAndBackActionBar(this.getSupportActionBar(),
                new View.OnClickListener() {

                    @Override
                    public void onClick(View arg0) {
                        onBackPressed();
                    }
                }, getResources().getString(R.string.ecard_qr_title));

    }

    @SuppressLint("HandlerLeak")
    @Override
    protected void initEvent() {

        // Tapping either code image refetches without the loading dialog; the text and the refresh
        // icon below use the one-argument-free overload, which shows it.
        imageViewBarCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getTwoCodes(false);
            }
        });

        imageViewQrCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getTwoCodes(false);
            }
        });

        textViewQrCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getTwoCodes();
            }
        });

        imageViewRefresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getTwoCodes();
            }
        });

        // The Handler is built on the main thread, and onResume (which starts the timers that post
        // to it) runs after onCreate. Message 1 refetches the code quietly, message 2 polls for an
        // order; both are skipped while no person is loaded.
        handler = new Handler() {
            @Override
            public void handleMessage(android.os.Message msg) {
                switch (msg.what) {
                    case 1:
                        if (personInfo != null) {
                            getTwoCodes(false);
                        }
                        break;
                    case 2:
                        if (personInfo != null) {
                            queryOrder();
                        }
                        break;
                }
            }
        };

        // Fills in the name first, then makes the first fetch with the loading dialog shown.
        this.putSiInfoData();
        this.getTwoCodes();
    }

    /**
     * Reads the person under "personInfoEntity". With no intent it returns and leaves personInfo
     * null.
     */
    private void getIntentData() {
        Intent intent = getIntent();
        if (intent == null) {
            return;
        }

        this.personInfo = (PersonInfoEntity) intent
                .getSerializableExtra("personInfoEntity");

        // A missing or unauthenticated person finishes the screen; finish() only requests closing,
        // so the rest of onCreate still runs after it.
        if (personInfo == null || !personInfo.isAuth()) {
            this.finish();
        }
    }

    private Handler handler;

    /**
     * Default used by the first fetch and by the text and refresh taps: shows the loading dialog.
     */
    private void getTwoCodes() {
        getTwoCodes(true);
    }

    /**
     * Builds a REST client with a persistent cookie store on each call and asks for the code of
     * the person's id. On success the same string is encoded into both the barcode and the QR code
     * and shown as text. The dialog is shown and hidden only when showLoading is true, so quiet
     * timer refreshes never close a dialog opened by a tap.
     */
    private void getTwoCodes(final boolean showLoading) {

        Context context = this;
        // 创建cookie
        PersistentCookieStore cookieStore = new PersistentCookieStore(context);

        OrderScanNetOperate netOperate = (OrderScanNetOperate) new NRestAdapter(
                this, HttpHelper.loadBaseHttpUrl(this),
                OrderScanNetOperate.class).setCookie(cookieStore).create();

        // Returns before the dialog is shown, so a failed client build never leaves a dialog open.
        if (netOperate == null) {
            return;
        }

        // The isShow check keeps a tap during a request that is still running from showing the
        // dialog a second time.
        if (showLoading && loadingDialog != null && !loadingDialog.isShow()) {
            loadingDialog.showLoading(null);
        }

        netOperate.getQrCode(this.personInfo.getId(), new NCallback<String>(
                this, String.class) {

            @Override
            public void onSuccess(int arg0, List<Header> arg1, String str) {
                if (str != null) {
                    // A barcode encoding failure keeps the previous barcode image, while the QR
                    // code and text still update.
                    try {
                        Bitmap bitmap1 = createOneDCode(str);
                        imageViewBarCode.setImageBitmap(bitmap1);
                    } catch (WriterException e) {
                    }
                    Bitmap bitmap = createQRCode(str);
                    imageViewQrCode.setImageBitmap(bitmap);
                    textViewQrCode.setText(str);
                    curQrCode = str;
                    // The refresh row appears and the mask goes away only after a successful
                    // fetch.
                    layoutRefresh.setVisibility(View.VISIBLE);
                    imageViewMask.setVisibility(View.GONE);
                }

                if (showLoading && loadingDialog != null
                        && loadingDialog.isShow()) {
                    loadingDialog.hideLoading();
                }
            }

            @Override
            public void onFailure(int arg0, List<Header> arg1, int errCode,
                                  String errMessage, Throwable arg4) {
                // Only error codes from -9 to 9 with a non-empty message reach the user: errCode 5
                // with text shows a toast, errCode 500 is only logged. Every failure is logged.
                if (errCode > -10 && errCode < 10
                        && StrUtil.isNotEmpty(errMessage)) {
                    Toast.makeText(LocalEcardQrActivity.this, errMessage,
                            Toast.LENGTH_LONG).show();
                }

                LogUtil.e(LocalEcardQrActivity.class.getSimpleName(),
                        errMessage);

                if (showLoading && loadingDialog != null
                        && loadingDialog.isShow()) {
                    loadingDialog.hideLoading();
                }
            }

        });
    }

    /**
     * Runs every 2 s from the timer and returns early until a code has been fetched. It asks for
     * an order by the person's id; a non-null result goes to jumpToOrderDetail, and failures are
     * ignored so the next poll simply tries again.
     */
    private void queryOrder() {
        if (StrUtil.isEmpty(this.curQrCode) || this.personInfo == null) {
            return;
        }

        Context context = this;
        // 创建cookie
        PersistentCookieStore cookieStore = new PersistentCookieStore(context);

        OrderScanNetOperate netOperate = (OrderScanNetOperate) new NRestAdapter(
                this, HttpHelper.loadBaseHttpUrl(this),
                OrderScanNetOperate.class).setCookie(cookieStore).create();

        if (netOperate == null) {
            return;
        }

        netOperate.queryOrder(this.personInfo.getId(),
                new NCallback<QrOrderResult>(this, QrOrderResult.class) {

                    @Override
                    public void onSuccess(int arg0, List<Header> arg1,
                                          QrOrderResult result) {

                        if (result != null) {
                            jumpToOrderDetail(result);
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, List<Header> headers,
                                          int errCode, String errMess, Throwable e) {
                    }

                });
    }

    /**
     * Picks the screen from the order type: register opens the appointment detail, recipe the
     * clinic payment detail, medicineScan the order scan screen, each given the order number under
     * "id". An empty order number does nothing, so polling goes on.
     */
    private void jumpToOrderDetail(QrOrderResult result) {
        OrderType orderType = result.getOrderType();
        String orderId = result.getOrderNo();

        if (StrUtil.isNotEmpty(orderId)) {
            Intent intent = new Intent();
            if (orderType == OrderType.register) {
                intent.setClass(LocalEcardQrActivity.this,
                        AppointmentDetailActivity.class);
                intent.putExtra("id", orderId);
            } else if (orderType == OrderType.recipe) {
                intent.setClass(LocalEcardQrActivity.this,
                        ClinicPaymentDetailActivity.class);
                intent.putExtra("id", orderId);
            } else if (orderType == OrderType.medicineScan) {
                intent.setClass(LocalEcardQrActivity.this,
                        OrderScanActivity.class);
                intent.putExtra("id", orderId);
            }
            startActivity(intent);
            // Finishing here runs onPause and onDestroy, which stop both timers.
            this.finish();
        }
    }

    /**
     * The name is shown; the ID number is set in masked form, but its view is hidden.
     */
    private void putSiInfoData() {
        if (this.personInfo != null) {
            this.textViewName.setText(this.personInfo.getName());
            this.textViewIdNumber.setText(StringUtil.getMaskedIdNo(this.personInfo.getIdCardNo()));
            this.textViewIdNumber.setVisibility(View.GONE);
        }
    }

    /**
     * Opaque black in ARGB; pixels left at 0 stay fully transparent.
     */
    private static final int BLACK = 0xff000000;

    /**
     * Returns null for a null or empty string and passes WriterException to the caller. The size
     * asked for is 204 x 85 dp scaled by density, so density 2 asks for 408 x 170 px; the bitmap
     * takes its size from the returned matrix.
     */
    public Bitmap createOneDCode(String str) throws WriterException {
        if (str == null || str.equals("")) {
            return null;
        }

        float density = getResources().getDisplayMetrics().density;

        BitMatrix bitMatrix = new MultiFormatWriter().encode(
                str, BarcodeFormat.CODE_128, (int) (204 * density), (int) (85 * density));

        int w = bitMatrix.getWidth();
        int h = bitMatrix.getHeight();
        // The array starts at zero, so only set modules are painted; index y * w + x is row-major
        // and matches the stride w given to setPixels.
        int[] data = new int[w * h];
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                if (bitMatrix.get(x, y))
                    data[y * w + x] = BLACK;
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(data, 0, w, 0, 0, w, h);
        return bitmap;
    }

    /**
     * Uses the same pixel scheme as createOneDCode at 240 x 240 dp, for example 720 x 720 px at
     * density 3. Here WriterException is caught and logged, and the method returns null instead.
     */
    public Bitmap createQRCode(String str) {
        if (str == null || str.equals("")) {
            return null;
        }

        float density = getResources().getDisplayMetrics().density;

        BitMatrix matrix = null;
        try {
            matrix = new MultiFormatWriter().encode(str, BarcodeFormat.QR_CODE,
                    (int) (240 * density), (int) (240 * density));
        } catch (WriterException exception) {
            LogUtil.e(LocalEcardQrActivity.class, exception.getMessage());
        }

        // encoding failed
        if (matrix == null) {
            return null;
        }

        int width = matrix.getWidth();
        int height = matrix.getHeight();

        int[] pixels = new int[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                if (matrix.get(x, y)) {
                    pixels[y * width + x] = 0xff000000;
                }
            }
        }

        Bitmap bitmap = Bitmap.createBitmap(width, height,
                Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);

        return bitmap;
    }

    /**
     * Called on each onResume. Each Timer runs its task on its own background thread, so the tasks
     * only post messages and the Handler does the work on the main thread. The first run comes
     * after one full period, not at once.
     */
    private void initTimer() {
        timer = new Timer();
        timerTask = new TimerTask() {
            @Override
            public void run() {
                Message message = Message.obtain();
                message.what = 1;
                handler.sendMessage(message);
            }
        };
        timer.schedule(timerTask, TIMER_INTEVAL_REFRESH, TIMER_INTEVAL_REFRESH);

        timer2 = new Timer();
        timerTask2 = new TimerTask() {
            @Override
            public void run() {
                Message message = Message.obtain();
                message.what = 2;
                handler.sendMessage(message);
            }
        };
        timer2.schedule(timerTask2, TIMER_INTEVAL_QUERY, TIMER_INTEVAL_QUERY);
    }

    /**
     * Stops refresh and polling while the screen is not in the foreground; nulling the fields lets
     * onResume start fresh timers.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (timer != null) {
            timer.cancel();
            timer = null;
        }

        if (timerTask != null) {
            timerTask.cancel();
            timerTask = null;
        }

        if (timer2 != null) {
            timer2.cancel();
            timer2 = null;
        }

        if (timerTask2 != null) {
            timerTask2.cancel();
            timerTask2 = null;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        initTimer();
    }

    /**
     * Repeats the cleanup for the case where onPause did not run first; fields already nulled by
     * onPause are skipped.
     */
    @Override
    protected void onDestroy() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }

        if (timerTask != null) {
            timerTask.cancel();
            timerTask = null;
        }

        if (timer2 != null) {
            timer2.cancel();
            timer2 = null;
        }

        if (timerTask2 != null) {
            timerTask2.cancel();
            timerTask2 = null;
        }

        super.onDestroy();
    }

    /**
     * Converts a 0-255 level into the 0.0-1.0 range of screenBrightness: 255 gives 1.0, 128 gives
     * about 0.502. The override applies to this activity's window only.
     */
    private void setLight(Activity activity, int stopTimes) {
        WindowManager.LayoutParams wl = activity.getWindow().getAttributes();
        float f = stopTimes * (1 / 255.0F);
        wl.screenBrightness = f;
        activity.getWindow().setAttributes(wl);
    }

}
