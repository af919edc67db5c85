/*
 * A modal privacy-policy dialog built through its nested Builder; the private constructor means
 * instances come only from Builder.create(). The Builder inflates the layout, loads a bundled HTML
 * page into a WebView, keeps OK disabled until the read checkbox is ticked, and opens the user
 * agreement screen when the service text is tapped. setButton stores the two callbacks and
 * create() wires them to the buttons. The callbacks are read from the fields at click time, so
 * setButton must run before the user taps a button. create() also blocks closing by back key or
 * outside touch.
 */
package com.neusoft.gopayyt.base.ui;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.neusoft.gopayyt.R;
import com.neusoft.gopayyt.account.UserAgreementActivity;

/**
 * <说明自定义弹出框>
 */
public class PrivacyPolicyDialog extends Dialog {

    // Dialog + Layout + Button + WebView
    private PrivacyPolicyDialog(Context context, int theme) {
        super(context, theme);
    }

    /**
     * 功    能 ：设置自定义Dialog的宽和高
     *
     */
    public void setWidthAndHeight(int width, int height) {

        // Values go straight into the window attributes, so either pixel sizes or the
        // MATCH_PARENT/WRAP_CONTENT constants can be passed; getWindow() needs the dialog to
        // exist, so call this on the instance from create().
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.width = width;
        params.height = height;
        getWindow().setAttributes(params);
    }

    /**
     * <说明自定义弹出框建造器>
     */
    public static class Builder {

        /**
         * The one dialog this builder makes; each call to create() returns this same instance.
         */
        private PrivacyPolicyDialog mDialog;
        private View mLayout;

        /**
         * Set by setButton and read only inside the button click handlers that create() installs.
         */
        private View.OnClickListener mOkClickListener, mCancelClickListener;

        // 控件定义
        private WebView webView;
        private CheckBox checkBoxRead;
        private TextView textViewService;
        private Button buttonCancel;
        private Button buttonOk;

        /**
         * All view lookup, initial state and the page load happen here, so the dialog content is
         * ready before create() is called.
         */
        public Builder(Context context) {
            mDialog = new PrivacyPolicyDialog(context, R.style.Theme_AppCompat_Dialog);
            mLayout = ((LayoutInflater) context.getSystemService
                    (Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.view_privacy_policy_dialog, null);
            // Attached at full width and content height; create() later sets the same view again
            // as the content.
            mDialog.addContentView(mLayout, new ViewGroup.LayoutParams
                    (ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            // 控件绑定设置
            checkBoxRead = (CheckBox) mLayout.findViewById(R.id.checkBoxRead);
            webView = (WebView) mLayout.findViewById(R.id.webViewDetail);
            textViewService = (TextView) mLayout.findViewById(R.id.textViewService);
            buttonCancel = (Button) mLayout.findViewById(R.id.buttonCancel);
            buttonOk = (Button) mLayout.findViewById(R.id.buttonOk);
            // 初始化绑定
            checkBoxRead.setChecked(false);
            // The checkbox starts unticked and OK starts disabled, so the user can accept only
            // after ticking the box.
            buttonOk.setEnabled(false);
            loadingWeb(webView, "file:///android_asset/yt_privacy.html");
            // 事件侦听
            checkBoxRead.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // Keeps OK enabled exactly while the box is ticked, including when it is
                    // unticked again.
                    if (buttonOk != null) buttonOk.setEnabled(isChecked);
                }
            });
            textViewService.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    // Started from the builder's context while this dialog stays open underneath.
                    intent.setClass(context, UserAgreementActivity.class);
                    context.startActivity(intent);
                }
            });
        }

        /**
         * Returns the builder so the call can be chained before create().
         */
        public Builder setButton(View.OnClickListener okListener, View.OnClickListener CancelListener) {
            mOkClickListener = okListener;
            mCancelClickListener = CancelListener;
            return this;
        }


        public PrivacyPolicyDialog create() {
            // 设置确定取消键的回调侦听
            buttonOk.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // The dialog is dismissed before the callback, so it is already closed when
                    // the caller's handler runs.
                    mDialog.dismiss();
                    mOkClickListener.onClick(v);
                }
            });
            buttonCancel.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    mDialog.dismiss();
                    mCancelClickListener.onClick(v);
                }
            });

            mDialog.setContentView(mLayout);
            // Together with the next line, this makes the back key and outside taps unable to
            // close the dialog; only the two buttons close it.
            mDialog.setCancelable(false);
            mDialog.setCanceledOnTouchOutside(false);
            return mDialog;
        }

        @SuppressLint("SetJavaScriptEnabled")
        private void loadingWeb(WebView web, String url) {
            WebSettings settings = web.getSettings();
            settings.setJavaScriptEnabled(true); // 支持js脚本
            settings.setTextSize(WebSettings.TextSize.SMALLER);//文本大小（全局）
            settings.setDefaultTextEncodingName("UTF-8");//全局编码
            web.setWebViewClient(new WebViewClientLoader());//启用内置控件
            web.loadUrl(url);
        }

        /**
         * Setting a WebViewClient makes the WebView handle page loads itself instead of passing
         * them to another app; the start and finish hooks do nothing.
         */
        class WebViewClientLoader extends WebViewClient {
            public WebViewClientLoader() {
                super();
            }

            public void onPageStarted(WebView view, String url, Bitmap favicon) {

            }

            public void onPageFinished(WebView view, String url) {
            }

            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // On a load error, the page body is replaced with a short error message through a
                // javascript: URL.
                view.loadUrl("javascript:document.body.innerHTML=\"" + "数据读取错误!" + "\"");
            }
        }
    }
}
