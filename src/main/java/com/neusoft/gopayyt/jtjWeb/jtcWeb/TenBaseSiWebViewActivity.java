/*
 * Hosts a stack of TenView web pages in one FrameLayout, where the top of the stack is the visible
 * page and tenViewNow always points to it. The launch intent seeds the first page, and later pages
 * are pushed by open signals and popped by the back handlers. Back keys, lifecycle callbacks,
 * reloads and activity results all go to tenViewNow only. The display helpers must be called in
 * order: push or pop the stack first, then display the new top.
 */
package com.neusoft.gopayyt.jtjWeb.jtcWeb;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.neusoft.gopayyt.R;
import com.neusoft.gopayyt.jtjWeb.jtcWeb.views.TenView;
import com.neusoft.si.base.core.utils.StrUtil;
import com.neusoft.si.base.ui.activity.SiActivity;

import java.util.Stack;

/**
 * 交通局WebView类
 */
public class TenBaseSiWebViewActivity extends SiActivity {

    private final String TAG = TenBaseSiWebViewActivity.class.getSimpleName();
    protected String URL;
    protected String ID;
    protected String TITLE;

    public static final String INTENT_PARAM_URL = "INTENT_PARAM_URL";
    public static final String INTENT_PARAM_TITLE = "INTENT_PARAM_TITLE";
    public static final String INTENT_PARAM_ID = "INTENT_PARAM_ID";
    /**
     * Iteration runs bottom to top, so index 0 is the launch page.
     */
    Stack<TenView> tenViewStack = new Stack<>();
    public TenView tenViewNow;
    //webview 容器
    FrameLayout wvs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_base_si_web_view_jtc);
        wvs = (FrameLayout) findViewById(R.id.flayout_wvs);
        URL = this.getIntent().getStringExtra(INTENT_PARAM_URL);
        TITLE = this.getIntent().getStringExtra(INTENT_PARAM_TITLE);
        ID = this.getIntent().getStringExtra(INTENT_PARAM_ID);
        // On this path nothing is pushed and tenViewNow stays null.
        if(StrUtil.isEmpty(URL) || StrUtil.isEmpty(TITLE)) {
            Toast.makeText(this,"param missing",Toast.LENGTH_SHORT).show();
            finish();
        }else {
            // The first page gets an empty batch id and tag 0.
            addTenToStack(genTenView(this,URL,ID,"",0,TITLE));
            disPlayTenView(peekTenFromStack());

        }
    }

    /**
     * 后退：网页后退，否则返回上一个页面，否则退出
     */
    public void handleBackProcess() {
        // Goes back in the page's own history first, then drops one stacked page, and only leaves
        // the activity from the last page.
        if (tenViewNow.tenCanGoBack()){
            tenViewNow.tenGoBack();
        } else if (tenViewStack.size() > 1){
            popAndDisplayLastInStack();
        } else {
            onBackPressed();
        }

    }

    /**
     * back 到上一个页面
     */
    public void handleDirectPageBackProcess() {
        // Skips the web history and drops the whole top page.
        if (tenViewStack.size() > 1){
            popAndDisplayLastInStack();
        } else {
            onBackPressed();
        }
    }

    /**
     * web 页面刷新
     */
    public void handleReload() {
        tenViewNow.tenReload();
    }

    /**
     * 直接退出
     */
    public void handleDirectBackPressedProcess() {
        onBackPressed();
    }

    /**
     * 将新的tenview 压入堆栈
     * @param tenView
     */
    private void addTenToStack(TenView tenView){
        tenViewStack.push(tenView);
    }

    /**
     * 将最上层 ten 压出栈
     */
    private TenView popTenFromStack(){
        return tenViewStack.pop();
    }

    /**
     * 最上层
     */
    private TenView peekTenFromStack(){
        return tenViewStack.peek();
    }

    /**
     * 显示指定的 tenview
     * @param ten
     */
    private void disPlayTenView(TenView ten){
        // Only adds the view. Callers that need the old page detached must remove it first,
        // because receivedOpenSignal leaves the previous page attached underneath the new one.
        tenViewNow = ten;
        wvs.addView(ten);
    }

    /**
     * 将最上层压出堆栈，此时显示下一层
     */
    private void popAndDisplayLastInStack(){
        // All views are cleared before the pop so that only the new top stays attached. Callers
        // check size > 1 first, because peek on an empty stack throws EmptyStackException.
        removeAllTenViewFromWVS();
        popTenFromStack();
        disPlayTenView(peekTenFromStack());
    }

    /**
     * 将webview 从宿主中移除
     * @param tenView
     */
    private void removeSpecTenViewFromWVS(TenView tenView){
        wvs.removeView(tenView);
    }

    /**
     * 移除所有tenview
     */
    private void removeAllTenViewFromWVS(){
        wvs.removeAllViews();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed here and handed to the page, which can then call one of the handle
        // methods. It never reaches super.
        if ((keyCode == KeyEvent.KEYCODE_BACK)) {
            tenViewNow.tellBackPressed();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }
    @Override
    protected void onResume() {

        super.onResume();
        tenViewNow.tenResumeTimers();
        tenViewNow.tenOnResume();
    }

    @Override
    public void onPause() {

        super.onPause();
        tenViewNow.tenOnPause();
        tenViewNow.tenPauseTimers();
    }

    @Override
    protected void onDestroy() {

        // The null check covers the early finish in onCreate. Only the visible page is destroyed,
        // not the others still in the stack.
        if(!(tenViewNow == null)) {
            tenViewNow.tenDestroy();
        }
        super.onDestroy();
    }

    @Override
    public void initView() {

    }

    @Override
    public void initData() {

    }

    @Override
    public void initEvent() {

    }

    /**
     * 接收j2c 消息want to open
     * @param jo
     */
    public void receivedOpenSignal(JSONObject jo){
        // The JSON field "param" becomes the new page's batch id.
        addTenToStack(genTenView(this,jo.getString("url"),jo.getString("pageId"),jo.getString("param"),0,jo.getString("titleName")));
        disPlayTenView(peekTenFromStack());
    }

    /**
     * 接收j2c 消息 want to send
     * @param jo
     */
    public void receivedSendSignal(JSONObject jo){
        TenView tenview = null;
        //有指定的页面id
        if(jo.containsKey("toPageId") && StrUtil.isNotEmpty(jo.getString("toPageId"))){
            // The first match from the bottom wins. If no page has the id, the message is dropped.
            for (TenView ten: tenViewStack){
                if (ten.id.equals(jo.getString("toPageId"))){
                    tenview = ten;
                    break;
                }
            }
        }
        else{
            //没有指定页面id，默认发送给上一个页面处理
            TenView ten = popTenFromStack();
            // Pops the top only to peek at the page under it, then pushes it back. For a stack [A,
            // B, C] the target is B and the stack is left unchanged. With a single page the target
            // is null and nothing is sent.
            tenview = tenViewStack.isEmpty() ? null : peekTenFromStack();
            addTenToStack(ten);
        }
        if (null != tenview){
            tenview.callJsReceiverResult(jo);
        }

    }

    protected TenView genTenView(Context context,String url, String id, String batchId,
                               int tag, String titleName) {

        // The view is built with this activity rather than the context argument.
        TenView view = new TenView(this,url,id,batchId,tag,titleName);
        view.setLayoutParams(new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT));

        return view;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data){
        super.onActivityResult(requestCode, resultCode, data);

        // Results are forwarded only to the visible page.
        tenViewNow.tenOnActivityResult(requestCode, resultCode, data);
    }

}
