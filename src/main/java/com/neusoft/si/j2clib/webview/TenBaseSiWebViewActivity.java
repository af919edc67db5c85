/*
 * Hosts a stack of TenView web pages in one FrameLayout and acts as their J2CContainerInterface.
 * onCreate reads the URL, title, hidden-title flag and user agent from the intent and pushes a
 * "root" page. Pages then call back to open, go back, reload or close. tenViewStack holds page
 * order, and tenViewNow is the page shown and the one that gets lifecycle calls, key events and
 * activity results. Send and broadcast signals are first matched against this activity's own
 * stack. Unmatched ones are posted on EventBus, where every registered instance of this activity
 * searches its own stack.
 */
package com.neusoft.si.j2clib.webview;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.neusoft.si.j2clib.R;
import com.neusoft.si.j2clib.base.activitys.v7.J2CSiAppCompatActivity;
import com.neusoft.si.j2clib.base.event.J2CBroadcastSignalEvent;
import com.neusoft.si.j2clib.base.event.J2CSendSignalEvent;
import com.neusoft.si.j2clib.base.util.CustomUtil;
import com.neusoft.si.j2clib.base.util.StrUtil;
import com.neusoft.si.j2clib.webview.inters.J2CContainerInterface;
import com.neusoft.si.j2clib.webview.views.TenView;
import com.readystatesoftware.systembartint.SystemBarTintManager;

import java.util.Stack;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 主Activity
 */

public class TenBaseSiWebViewActivity extends J2CSiAppCompatActivity implements J2CContainerInterface {

    /**
     * 网页地址
     */
    public static final String INTENT_PARAM_URL = "INTENT_PARAM_URL";

    public static final String INTENT_PARAM_USERAGENT = "INTENT_PARAM_USERAGENT";


    /**
     * 页面抬头
     */
    public static final String INTENT_PARAM_TITLE = "INTENT_PARAM_TITLE";

    /**
     * 隐藏标题
     */
    public static final String INTENT_PARAM_HIDDEN_TITLE = "INTENT_PARAM_HIDDEN_TITLE";

    /**
     * 状态栏颜色
     */
    public static final String INTENT_PARAM_COLOR = "INTENT_PARAM_COLOR";


    /**
     * INTENT_PARAM_CODE
     */
    public static final String INTENT_PARAM_CODE = "INTENT_PARAM_CODE";

    protected String TITLE;
    protected String URL;
    protected String USER_AGENT;
    private final String TAG = TenBaseSiWebViewActivity.class.getSimpleName();

    protected boolean HIDDEN_TITLE = false;

    Stack<TenView> tenViewStack = new Stack<>();

    FrameLayout wvs;


    /**
     * 现在显示的是哪个WebView
     */
    public TenView tenViewNow;

    /**
     * 设置后的颜色
     */
    private int statusBarColor = 0;


    public boolean hasChanged = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A color value of 0 means no status bar change. A non-zero value is passed to
        // setStatusBarColor as a color resource id, before the layout is inflated.
        statusBarColor = getIntent().getIntExtra(INTENT_PARAM_COLOR, 0);
        if (statusBarColor != 0) {
            setStatusBarColor(this, statusBarColor);
        }
        setContentView(R.layout.j2clib_activity_base_si_web_view);
        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }
        
        // Registration happens before the parameter check, so the early finish below still reaches
        // the unregister call in onDestroy.
        EventBus.getDefault().register(this);

        wvs = (FrameLayout) findViewById(R.id.flayout_wvs);

        URL = getIntent().getStringExtra(INTENT_PARAM_URL);
        TITLE = getIntent().getStringExtra(INTENT_PARAM_TITLE);
        HIDDEN_TITLE = getIntent().getBooleanExtra(INTENT_PARAM_HIDDEN_TITLE, false);
        USER_AGENT = getIntent().getStringExtra(INTENT_PARAM_USERAGENT);
        // A missing URL or title ends the activity before any page exists. tenViewNow then stays
        // null, which is why the lifecycle and key methods check it.
        if (StrUtil.isEmpty(URL) || StrUtil.isEmpty(TITLE)) {
            Toast.makeText(this, "param missing", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        handleTenview();
    }

    public void handleTenview() {
        JSONObject ten = new JSONObject();
        ten.put("url", URL);
        ten.put("id", "root");
        ten.put("param", "");
        // The key is spelled "oepntype", and TenView reads the same spelling, so keep it as is.
        ten.put("oepntype", 0);
        ten.put("titleName", TITLE);
        ten.put("hiddenTitle", HIDDEN_TITLE);
        if (!TextUtils.isEmpty(USER_AGENT)) {
            ten.put("useragent", USER_AGENT);
        }
        addTenToStack(genTenView(this, this, ten));
        disPlayTenView(peekTenFromStack());
    }

    ////////////////////-----实现j2ccontainerinterface
    @Override
    public void receivedOpenSignal(JSONObject params) {
        String url = CustomUtil.refactorUrl(this, params.getString("url"));
        String pageId = params.getString("pageId");
        String param = params.getString("param");
        String titleName = params.getString("titleName");
        // An absent "hiddenTitle" key gives false.
        Boolean hiddenTitle = params.getBoolean("hiddenTitle") != null ? params.getBoolean("hiddenTitle") : false;
        String userAgent = "";
        // The incoming key is "userAgent", but it is stored under "useragent", the same key
        // handleTenview uses.
        if (params.containsKey("userAgent")){
            userAgent = params.getString("userAgent");
        }

        JSONObject ten = new JSONObject();
        ten.put("url", url);
        ten.put("id", pageId);
        ten.put("param", param);
        ten.put("oepntype", 0);
        ten.put("titleName", titleName);
        ten.put("hiddenTitle", hiddenTitle);
        if (!TextUtils.isEmpty(userAgent)){
            ten.put("useragent", userAgent);
        }

        // The new page is added on top of the current one, and the earlier views stay in the
        // FrameLayout beneath it.
        addTenToStack(genTenView(this, this, ten));
        disPlayTenView(peekTenFromStack());
    }

    @Override
    public Stack<TenView> getStack() {
        return tenViewStack;
    }

    @Override
    public void performViewCimg(View view, int position) {

    }

    @Override
    public void closeViewCimg() {

    }

    @Override
    public void handleReload() {
        tenViewNow.tenReload();
    }

    @Override
    public void handleCloseProcess() {
        finish();
    }


    @Override
    public boolean handleDirectPageBackProcess() {
        // Unlike handleBackProcess, this skips the page's own web history and leaves the whole
        // page at once. It always returns true.
        if (tenViewStack.size() > 1) {
            popAndDisplayLastInStack();
            return true;
        } else {
            onBackPressed();
            return true;
        }
    }

    @Override
    public boolean handleBackProcess() {
        hideInputKeyboard();
        // Back is tried in this order: a handler the page set up in JavaScript, then the WebView
        // history, then the previous stacked page, then the activity itself. param is joined raw
        // into the JavaScript call.
        if (tenViewNow.BACK_REPLACE_FLAG) {
            tenViewNow.tenWebView.loadUrl("javascript:J2C.onCustomBackAction("+tenViewNow.param+")");
        } else if (tenViewNow.tenCanGoBack()) {
            tenViewNow.tenGoBack();
        } else if (tenViewStack.size() > 1) {
            popAndDisplayLastInStack();
        } else {
            onBackPressed();
        }
        return true;
    }

    @Override
    public void receivedReplaceSignal(JSONObject params) {
        // 暂时不做处理
    }

    public void addTenToStack(TenView ten) {
        tenViewStack.push(ten);
    }


    private TenView popTenFromStack() {
        return tenViewStack.pop();
    }

    public TenView peekTenFromStack() {
        return tenViewStack.peek();
    }

    /**
     * 展示一个
     *
     * @param ten
     */
    public void disPlayTenView(TenView ten) {
        tenViewNow = ten;
        // The view is only added here. Callers that replace the visible page must clear wvs first,
        // as popAndDisplayLastInStack and receivedBackSignal do.
        wvs.addView(ten);
    }

    /**
     * 当前stack中取出栈顶元素并展示现在的新的栈顶元素。
     * 比如页面A、B、C。这里会取出C，再展示B。
     */
    private void popAndDisplayLastInStack() {
        // All views are cleared before the pop, so the page below is added back as the only child.
        // For example, with A, B, C, C is dropped and B is shown.
        removeAllTenViewFromWVS();
        popTenFromStack();
        disPlayTenView(peekTenFromStack());
    }

    /**
     * 移除一个TenView
     *
     * @param tenView
     */
    private void removeSpecTenViewFromWVS(TenView tenView) {
        wvs.removeView(tenView);
    }

    /**
     * 移除全部Ten
     */
    private void removeAllTenViewFromWVS() {
        wvs.removeAllViews();
    }

    /**
     * 返回键交给当前TenView处理
     *
     * @param keyCode
     * @param event
     * @return
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is always consumed. The current page decides, through tellBackPressed,
        // which back path to run, and nothing happens while no page exists.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (tenViewNow != null) {
                tenViewNow.tellBackPressed();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (tenViewNow != null) {
            tenViewNow.tenOnResume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (tenViewNow != null) {
            tenViewNow.tenOnPause();
        }
    }

    @Override
    protected void onDestroy() {
        // Only the visible page gets tenDestroy, and the other stacked pages are not called here.
        if (tenViewNow != null) {
            tenViewNow.tenDestroy();
        }
        
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }


//////////////////////////////////////////////-----------------------------发送信号

    /**
     * 接收其他页面发出的信号事件
     *
     * @param j2CEvent
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventSendSignalSearch(J2CSendSignalEvent j2CEvent) {
        if (j2CEvent.getSignal() != null) {
            eventSendSignalSearch(j2CEvent.getSignal());
        }
    }

    /**
     * 接收其他页面发出的广播事件
     *
     * @param j2CEvent
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventBroadcastSignalSearch(J2CBroadcastSignalEvent j2CEvent) {
        if (j2CEvent.getSignal() != null) {
            eventBroadcastSignalSearch(j2CEvent.getSignal());
        }
    }

    /**
     * 在stack中查找toPageId对应的页面，找到就回调
     *
     * @param j2CEvent
     */
    public void eventSendSignalSearch(JSONObject j2CEvent) {

        TenView ten = null;
        if (j2CEvent.containsKey("toPageId")
                && StrUtil.isNotEmpty(j2CEvent.getString("toPageId"))) {

            // Stack iteration goes from the bottom (oldest) up, so the oldest page with a matching
            // pageId gets the signal.
            for (TenView st : tenViewStack) {

                if (st.pageId.equals(j2CEvent.getString("toPageId"))) {
                    ten = st;
                    break;
                }
            }
        }

        if (ten != null) {
            ten.callJsReceiverResult(j2CEvent);
        }
    }

    /**
     * 通知stack中所有注册了该feature的页面
     *
     * @param j2CEvent
     */
    public void eventBroadcastSignalSearch(JSONObject j2CEvent) {
        String feature = j2CEvent.getString("feature");
        JSONObject obj = j2CEvent.getJSONObject("obj");
        for (TenView st : tenViewStack) {
            // broadcastStore maps a feature name to a JSON object whose "serialNum" tells the page
            // which JavaScript callback to run.
            if (st.broadcastStore.containsKey(feature)) {
                st.onSendBroadcastInovked(st.broadcastStore.get(feature).getString("serialNum"), obj);
            }
        }
    }


//////////////////////////////////////////-----返回value
    ////////////////////----发送signal---订阅事件

    /**
     * 有合适的回传页面就回传，没有就发送。只用于发送signal的处理
     *
     * @param signal
     */
    @Override
    public void receivedSendSignal(JSONObject signal) {
        TenView ten = null;
        if (signal.containsKey("toPageId")
                && StrUtil.isNotEmpty(signal.getString("toPageId"))) {

            // A local match is answered directly. Only a non-empty toPageId that no page here owns
            // is posted to other activities, and a signal with no toPageId is neither answered nor
            // posted.
            for (TenView st : tenViewStack) {

                if (st.pageId.equals(signal.getString("toPageId"))) {
                    ten = st;
                    break;
                }
            }

            if (ten == null) {
                EventBus.getDefault().post(new J2CSendSignalEvent(signal));
            }

        }

        if (ten != null) {
            ten.callJsReceiverResult(signal);
        }

    }

    @Override
    public void receivedBroadcastSignal(JSONObject signal) {
        String feature = signal.getString("feature");
        JSONObject obj = signal.getJSONObject("obj");
        // Every local page registered for the feature is notified. The broadcast goes to EventBus
        // only when none of them is registered.
        boolean shouldPost = true;
        for (TenView st : tenViewStack) {
            if (st.broadcastStore.containsKey(feature)) {
                shouldPost = false;
                st.onSendBroadcastInovked(st.broadcastStore.get(feature).getString("serialNum"), obj);
            }
        }
        if (shouldPost) {
            EventBus.getDefault().post(new J2CBroadcastSignalEvent(signal));
        }
    }
/////////////----------返回signal


    //无toPagid，则返回上一页面.有toPageId，则直接返回到toPageId(不展示
    @Override
    public void receivedBackSignal(JSONObject params) {
        /**是否找到了toPageId对应的页面*/
        boolean flag = false;
        if (params.containsKey("toPageId")
                && StrUtil.isNotEmpty(params.getString("toPageId"))) {
            // Pages are popped from the top until the top one has toPageId. For example, with A,
            // B, C and toPageId A, C and B are removed and A is shown. With no match, the stack is
            // emptied and finish is called.
            while (!flag) {
                if (tenViewStack.peek().pageId.equals(params.getString("toPageId"))) {
                    flag = true;
                } else {
                    tenViewStack.pop();
                    if (tenViewStack.empty()) {
                        break;
                    }
                }
            }

            if (!flag) {
                finish();
            }

        } else {
            // Without a toPageId, only the top page is dropped.
            tenViewStack.pop();
        }


        // The remaining top page is shown as the only child of wvs.
        if (tenViewStack.size() > 0) {
            removeAllTenViewFromWVS();
            disPlayTenView(peekTenFromStack());
        } else {
            // stack为0的情况，可能是此时有toPageId也可能是没有，那都需要关闭页面。
            onBackPressed();
        }
    }

    /**
     * 隐藏键盘
     */
    private void hideInputKeyboard() {
        // The focused view's window token is needed to hide the soft keyboard, so nothing happens
        // when no view has focus.
        View rootView = this.getCurrentFocus();
        if (rootView != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.hideSoftInputFromWindow(rootView.getWindowToken(), 0);
            }
        }
    }


    /**
     * 创建一个TenView
     *
     * @param j2CContainerInterface
     * @param context
     * @param ten
     * @return
     */
    protected TenView genTenView(J2CContainerInterface j2CContainerInterface, Context context, JSONObject ten) {
        TenView tenView = new TenView(j2CContainerInterface, context, ten);
        // Each page fills the FrameLayout, so the view added last covers the ones beneath it.
        tenView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        return tenView;
    }

    /**
     * 将其他Activity返回的结果交给当前TenView
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // For example, a BaseQrcodeActivity result, with code QRCODE_NUM and the "result" extra,
        // reaches the visible page here.
        tenViewNow.tenOnActivityResult(requestCode, resultCode, data);
    }
    ////////////////////////////////状态栏处理///////////////////////////////////

    /**
     * 设置状态栏
     *
     * @param activity
     * @param colorId
     */
    public static void setStatusBarColor(Activity activity, int colorId) {
        // From API 21 the window colors the bar itself. The tint branch below runs only on API 20,
        // because its test is "> KITKAT".
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = activity.getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(activity.getResources().getColor(colorId));
        } else if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
            transparencyBar(activity);
            SystemBarTintManager tintManager = new SystemBarTintManager(activity);
            //设置状态栏颜色有效
            tintManager.setStatusBarTintEnabled(true);
            // colorId must be a color resource id here as well, since the tint manager is given a
            // resource and not a color value.
            tintManager.setStatusBarTintResource(colorId);
        }
    }

    /**
     * 设置透明状态栏
     *
     * @param activity
     */
    @TargetApi(19)
    public static void transparencyBar(Activity activity) {
        // When called from setStatusBarColor, only the API 20 branch applies, and it sets the
        // translucent status flag that the tint view draws behind.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = activity.getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
            /**内容延伸到状态栏下*/
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        } else if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
            activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
    }
}
