/*
 * Extends the bridged web view with a search title bar that replaces the default one. The bar's
 * back arrow calls interceptBackPress, and the text field takes focus while the soft keyboard is
 * requested half a second later. Both the keyboard's send or enter action and the search icon pass
 * the typed text to handleSearchProcess of the hosting JTJAppSiWebViewActivity, so the context
 * must be that activity or the cast throws.
 */
package com.neusoft.gopayyt.jtjWeb.jtcWeb.views;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.neusoft.gopayyt.R;
import com.neusoft.gopayyt.jtjWeb.jtcWeb.JTJAppSiWebViewActivity;

import java.util.Timer;
import java.util.TimerTask;

public class RootTenView extends AppTenView{
    private long firstPressedTime;
    private String searchKey = "";
    public RootTenView(Context context) {
        super(context);
    }

    public RootTenView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public RootTenView(Context context, String url, String appId, String title, int titleBackgroundColor, String titleTextColor) {
        super(context, url, appId, title, titleBackgroundColor, titleTextColor);
    }

    @Override
    protected View genAndInitTitleView(LayoutInflater inflater) {//重写

        View titleView = inflater.inflate(R.layout.a1_title_and_search,null);

        ImageView ivBack =  titleView.findViewById(R.id.imageViewBack);
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                interceptBackPress();
            }
        });

        ImageView searchImageView = titleView.findViewById(R.id.imageViewSearchRight);

        final AutoCompleteTextView searchTextView = titleView.findViewById(R.id.edittextSearch);

        searchTextView.requestFocus();
        searchTextView.setFocusableInTouchMode(true);
        searchTextView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Handles both the IME send action and an enter key-down. Returning true consumes
                // the event, and the text is sent even when it is empty.
                if (actionId == EditorInfo.IME_ACTION_SEND || (event != null && KeyEvent
                        .KEYCODE_ENTER == event.getKeyCode() && event.getAction() == KeyEvent.ACTION_DOWN)) {//点击了回车

                    String currText = searchTextView.getText().toString();
                    //跳转到搜索功能
                    ((JTJAppSiWebViewActivity)getmContext()).handleSearchProcess(currText);


                    return true;
                } else {
                    return false;
                }
            }


        });
        // Requests the keyboard 500 ms after the title view is built, from the Timer's background
        // thread rather than the UI thread.
        Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                InputMethodManager inputManager = (InputMethodManager) mContext.getSystemService
                        (Context.INPUT_METHOD_SERVICE);
                inputManager.showSoftInput(searchTextView, 2);
            }
        }, 500);

        searchImageView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Only this path checks the input: text that is blank after trimming shows a
                // toast, but a non-blank entry is passed on untrimmed, so leading spaces reach
                // handleSearchProcess.
                if (searchTextView.getText().toString().trim()==null||searchTextView.getText().toString().trim().equals("")){
                    Toast.makeText(mContext,"请输入要搜素关键词！",Toast.LENGTH_SHORT).show();
                } else {
                    //跳转到搜索功能
                    String currText = searchTextView.getText().toString();
                    ((JTJAppSiWebViewActivity)getmContext()).handleSearchProcess(currText);
                }

            }
        });

        return titleView;
    }

    @Override
    public void tellBackPressed() {//控制返回功能逻辑
        // Adds nothing to the inherited back handling; the title bar's back arrow goes through
        // interceptBackPress instead.
        super.tellBackPressed();
    }
}
