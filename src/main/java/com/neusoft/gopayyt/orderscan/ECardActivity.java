/*
 * Shows a person's card details (name, ID number, personal number, bank number and photo) as a
 * panel that slides up over a darkening background. initData reads a PersonInfoEntity from the
 * Intent, picks a default portrait by sex and requests the card by the person's id. On success the
 * fields, the bank background and the photo are filled in and the card animates in; an empty
 * response or a failed request closes the screen. finish is overridden so that every close,
 * whether from a background tap or from the request callbacks, first slides the card down and
 * fades the background before the real finish runs with no window transition.
 */
package com.neusoft.gopayyt.orderscan;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.neusoft.gopayyt.R;
import com.neusoft.gopayyt.base.http.HttpHelper;
import com.neusoft.gopayyt.base.net.NCallback;
import com.neusoft.gopayyt.base.net.NRestAdapter;
import com.neusoft.gopayyt.base.ui.DrugLoadingDialog;
import com.neusoft.gopayyt.base.utils.LogUtil;
import com.neusoft.gopayyt.base.utils.StatusBarUtil;
import com.neusoft.gopayyt.base.utils.StrImageUtil;
import com.neusoft.gopayyt.base.utils.StrUtil;
import com.neusoft.gopayyt.core.net.cookie.PersistentCookieStore;
import com.neusoft.gopayyt.core.ui.activity.SiActivity;
import com.neusoft.gopayyt.insurance.data.PersonInfoEntity;
import com.neusoft.gopayyt.orderscan.data.MgwCoreOnliceSiCard;
import com.neusoft.gopayyt.orderscan.net.OrderScanNetOperate;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.download.ImageDownloader;

import java.util.List;

import retrofit.client.Header;

public class ECardActivity extends SiActivity {

    private RelativeLayout layoutBg;
    private RelativeLayout layoutCard;

    private ImageView imageViewCardBg;
    private ImageView imageViewPic;
    private TextView textViewName;

    private TextView textViewIdNo;
    private TextView textViewPersonNo;
    private TextView textViewPublishYear;
    private TextView textViewPublishMonth;
    private TextView textViewBankNo;

    /**
     * Image loader options built in initData, with the sex-based default drawable for the loading,
     * empty and failed states and with memory and disk caching off.
     */
    private DisplayImageOptions options;
    private int defaultImgRes;

    private PersonInfoEntity personInfo;

    /**
     * Entry animation, created in initData and played once the card data arrives; finish builds
     * its own separate set for the exit.
     */
    private AnimatorSet animatorSet;

    private DrugLoadingDialog loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ecard);
        initView();
        initData();
        initEvent();
    }

    @Override
    protected void initView() {
        layoutBg = (RelativeLayout) findViewById(R.id.layoutBg);
        layoutCard = (RelativeLayout) findViewById(R.id.layoutCard);
        imageViewCardBg = (ImageView) findViewById(R.id.imageViewCardBg);
        imageViewPic = (ImageView) findViewById(R.id.imageViewPic);
        textViewName = (TextView) findViewById(R.id.textViewName);

        textViewIdNo = (TextView) findViewById(R.id.textViewIdNo);
        textViewPersonNo = (TextView) findViewById(R.id.textViewPersonNo);
        textViewPublishYear = (TextView) findViewById(R.id.textViewPublishYear);
        textViewPublishMonth = (TextView) findViewById(R.id.textViewPublishMonth);
        textViewBankNo = (TextView) findViewById(R.id.textViewBankNo);

        loadingDialog = DrugLoadingDialog.createProgrssDialog(this);
    }

    @Override
    protected void initData() {

        StatusBarUtil.statusBarDarkMode(this, StatusBarUtil.statusBarLightMode(this));
        StatusBarUtil.setStatusBarColor(this, R.color.scanpay_bg);

        animatorSet = new AnimatorSet();

        Intent intent = getIntent();
        if (intent != null) {
            // Without a "personInfo" extra no request is made and the screen stays until the
            // background is tapped.
            personInfo = (PersonInfoEntity) intent.getSerializableExtra("personInfo");
            if (personInfo == null) {
                return;
            }
            // Sex is compared with the localized female label; any other value, including null,
            // gets the male default image.
            if (getString(R.string.insurance_sex_menu_female).equals(personInfo.getSex())) {
                imageViewPic.setImageResource(R.drawable.ico_ecard_w);
                defaultImgRes = R.drawable.ico_ecard_w;
            } else {
                imageViewPic.setImageResource(R.drawable.ico_ecard_m);
                defaultImgRes = R.drawable.ico_ecard_m;
            }

            options = new DisplayImageOptions.Builder()
                    .showImageOnLoading(defaultImgRes)
                    .showImageForEmptyUri(defaultImgRes)
                    .showImageOnFail(defaultImgRes)
                    .cacheInMemory(false)
                    .cacheOnDisk(false)
                    .considerExifParams(true).build();

            // Runs last because it reads personInfo's id, and its success path passes options to
            // the image loader.
            getCardInfo();

        }
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    protected void initEvent() {
        layoutBg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // The touch listener returns true for every event, so touches on the card never reach the
        // empty click listener or the background behind it, and a tap on the card never closes the
        // screen.
        layoutCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        layoutCard.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
    }

    /**
     * Bottom of the visible window frame in pixels, used as the off-screen translationY for
     * sliding the card in and out.
     */
    private int caculateScreenHeight() {
        Rect rect = new Rect();
        getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
        return rect.bottom;
    }

    @Override
    public void finish() {
        // Over 300 ms the card moves down from its place by the screen height while the background
        // fades from 0xb2000000 (black with alpha 0xb2) to 0 (fully transparent).
        ValueAnimator colorAnim = ObjectAnimator.ofInt(layoutBg, "backgroundColor", 0xb2000000, 0);
        colorAnim.setEvaluator(new ArgbEvaluator());
        colorAnim.setRepeatCount(0);
        colorAnim.setRepeatMode(ValueAnimator.RESTART);

        ObjectAnimator animator = ObjectAnimator.ofFloat(layoutCard, "translationY",
                0f, this.caculateScreenHeight());

        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.play(animator).with(colorAnim);
        animatorSet.setDuration(300);
        animatorSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // The qualified super call bypasses this override, which would otherwise start the
                // exit animation again; passing 0, 0 suppresses the default exit transition.
                ECardActivity.super.finish();
                ECardActivity.this.overridePendingTransition(0, 0);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        animatorSet.start();
    }

    private void getCardInfo() {

        // Builds the REST client for the base URL with the stored cookies; if no client is built,
        // no dialog is shown and no request is made.
        PersistentCookieStore persistentCookieStore = new PersistentCookieStore(this);
        OrderScanNetOperate operate = new NRestAdapter<OrderScanNetOperate>(this, HttpHelper.loadBaseHttpUrl(this), OrderScanNetOperate.class)
                .setCookie(persistentCookieStore)
                .create();

        if (operate == null) {
            return;
        }

        // The dialog is shown only if it is not already showing, and both callbacks hide it before
        // doing anything else.
        if ((loadingDialog != null && !loadingDialog.isShow())) {
            loadingDialog.showLoading(null);
        }

        // personInfo is non-null here, because initData returns before this call when it is
        // missing.
        operate.getCardInfo(personInfo.getId(), new NCallback<MgwCoreOnliceSiCard>(this, MgwCoreOnliceSiCard.class) {
            @Override
            public void onSuccess(int statusCode, List<Header> headers, MgwCoreOnliceSiCard response) {
                if ((loadingDialog != null && loadingDialog.isShow())) {
                    loadingDialog.hideLoading();
                }

                if (response != null) {

                    // Posted 10 ms later, the entry animation reverses finish's: over 300 ms the
                    // card slides from a screen-height offset to 0 while the background darkens
                    // from transparent to 0xb2000000. The card is made visible just before the
                    // slide starts.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {

                            ValueAnimator colorAnim = ObjectAnimator.ofInt(layoutBg, "backgroundColor", 0, 0xb2000000);
                            colorAnim.setEvaluator(new ArgbEvaluator());
                            colorAnim.setRepeatCount(0);
                            colorAnim.setRepeatMode(ValueAnimator.RESTART);

                            layoutCard.setVisibility(View.VISIBLE);
                            ObjectAnimator animator = ObjectAnimator.ofFloat(layoutCard, "translationY",
                                    ECardActivity.this.caculateScreenHeight(), 0f);

                            animatorSet.play(animator).with(colorAnim);
                            animatorSet.setDuration(300);
                            animatorSet.start();
                        }
                    }, 10);

                    // The band type selects the card background through getBankBgRes.
                    imageViewCardBg.setBackgroundResource(getBankBgRes(response.getBandType()));

                    textViewName.setText(response.getName());
                    textViewIdNo.setText(response.getIdCode());
                    textViewPersonNo.setText(response.getSiCode());
                    // The issue year and month are always shown masked as "****" and "**",
                    // whatever the response holds.
                    textViewPublishYear.setText("****");
                    textViewPublishMonth.setText("**");
                    // The bank number gets a space after its sixth character, so "1234567890123"
                    // is shown as "123456 7890123"; an empty value shows a single space.
                    String flag = response.getBandNo();
                    if (StrUtil.isNotEmpty(flag)) {
                        textViewBankNo.setText(flag.substring(0, 6) + " " + flag.substring(6));
                    } else {
                        textViewBankNo.setText(" ");
                    }
                    // The photo string and the ID code go to StrImageUtil.generateImage, and the
                    // returned path is wrapped as a file URI for the image loader; a load failure
                    // falls back to the default image set in options.
                    if (StrUtil.isNotEmpty(response.getImg())) {
                        String path = StrImageUtil.generateImage(ECardActivity.this,
                                response.getImg(), response.getIdCode());
                        ImageLoader.getInstance().displayImage(ImageDownloader.Scheme.FILE.wrap(path),
                                imageViewPic, options);
                    }
                } else {
                    // A null response is treated as no card, so the screen closes through the
                    // animated finish.
                    finish();
                }
            }

            @Override
            public void onFailure(int statusCode, List<Header> headers, int errorCode, String errorMsg, Throwable error) {
                if ((loadingDialog != null && loadingDialog.isShow())) {
                    loadingDialog.hideLoading();
                }

                // On failure the user sees an error toast, the message is logged and the screen
                // closes.
                Toast.makeText(ECardActivity.this, getString(R.string.activity_ecard_err), Toast.LENGTH_LONG).show();
                LogUtil.e(ECardActivity.class.getSimpleName(), errorMsg);
                finish();
            }
        });
    }

    /**
     * Maps a band type code to a card background drawable. Empty or unlisted codes, such as "999",
     * get the no-bank background.
     */
    private int getBankBgRes(String bandType) {
        if (StrUtil.isEmpty(bandType)) {
            return R.drawable.ico_ecard_bg_nobank;
        }
        switch (bandType) {
            case "102":
                return R.drawable.ico_ecard_bg_102;
            case "103":
                return R.drawable.ico_ecard_bg_103;
            case "104":
                return R.drawable.ico_ecard_bg_104;
            case "105":
                return R.drawable.ico_ecard_bg_105;
            case "301":
                return R.drawable.ico_ecard_bg_301;
            case "403":
                return R.drawable.ico_ecard_bg_403;
            case "313-JS":
                return R.drawable.ico_ecard_bg_313js;
            case "313-JN":
                return R.drawable.ico_ecard_bg_313jn;
            default:
                return R.drawable.ico_ecard_bg_nobank;
        }
    }
}
