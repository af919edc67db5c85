/*
 * Shows the orders produced by a finished order step, with optional title and footer text from the
 * intent, and leads the user back when they are done. The action bar's back and complete actions,
 * the title row and the system back key all run onBackPressed. That method first reopens the
 * originating activity, or HomeActivity, with FLAG_ACTIVITY_CLEAR_TOP, and then finishes this one.
 */
package com.neusoft.gopayyt.store.order;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.neusoft.gopayyt.R;
import com.neusoft.gopayyt.base.utils.StrUtil;
import com.neusoft.gopayyt.core.ui.activity.SiActivity;
import com.neusoft.gopayyt.function.actionbar.SiActionBar;
import com.neusoft.gopayyt.function.order.OrderResultAdapter;
import com.neusoft.gopayyt.function.order.data.OrderResponseData;
import com.neusoft.gopayyt.home.HomeActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 处方单结果界面
 */
public class OrderResultActivity extends SiActivity {

    private ListView orderlistListView;
    private LinearLayout layoutTitle;
    private View footerView;
    private OrderResultAdapter orderResultAdapter;

    private List<OrderResponseData> resultList;
    private TextView textViewTitle;
    private TextView textViewFoot;

    /**
     * Activity to return to, passed as a serializable Class under "activity"; null falls back to
     * HomeActivity.
     */
    private Class fromActivity = null;
    private String title = null;
    private String foot = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_result);
        initView();
        initData();
        initEvent();

    }

    @Override
    protected void initView() {
        // 隐藏原始返回键
        final ActionBar actionBar = SiActionBar.getTitleBackButtonActionBar(getSupportActionBar(), new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                onBackPressed();
            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                onBackPressed();

            }
        }, getResources().getString(R.string.action_complete), getResources().getString(R.string.activity_order_result_title));
        if (actionBar != null) {
            ImageView imageViewBack = (ImageView) actionBar.getCustomView().findViewById(R.id.imageViewBack);
            imageViewBack.setVisibility(View.GONE);
        }


        layoutTitle = (LinearLayout) findViewById(R.id.layoutTitle);
        orderlistListView = (ListView) findViewById(R.id.orderlistListView);
        textViewTitle = (TextView) findViewById(R.id.textViewTitle);

        // The footer is added here, before initData sets the adapter.
        footerView = getLayoutInflater().inflate(R.layout.view_order_result_footer, orderlistListView, false);
        textViewFoot = (TextView) footerView.findViewById(R.id.textViewFoot);
        orderlistListView.addFooterView(footerView);


    }

    @Override
    protected void initData() {
        // Default empty list, kept only when the intent is null; otherwise getIntentData replaces
        // it with the extra, which may be null.
        resultList = new ArrayList<OrderResponseData>();
        getIntentData();
        orderResultAdapter = new OrderResultAdapter(OrderResultActivity.this, resultList, true);
        orderlistListView.setAdapter(orderResultAdapter);
        // Title and footer keep their layout text unless the intent supplies non-empty strings.
        if(StrUtil.isNotEmpty(title)){
            textViewTitle.setText(title);
        }
        if(StrUtil.isNotEmpty(foot)){
            textViewFoot.setText(foot);
        }

    }

    @Override
    protected void initEvent() {
        layoutTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        if (orderResultAdapter != null) {
            orderResultAdapter.notifyDataSetChanged();
        }

    }

    @Override
    public void onBackPressed() {
        // processCompletion starts the target activity first; super.onBackPressed then finishes
        // this screen.
        processCompletion();
        super.onBackPressed();
    }

    private void getIntentData() {
        Intent intent = this.getIntent();
        if (intent == null) {
            return;
        }
        resultList = (List<OrderResponseData>) intent.getSerializableExtra("OrderResponseDataList");
        // A missing list only shows a toast; the screen stays open.
        if (resultList == null) {
            showErrorView();
        }
        fromActivity = (Class) intent.getSerializableExtra("activity");

        title = intent.getStringExtra("Title");
        foot = intent.getStringExtra("Foot");

    }

    private void showErrorView() {
        Toast.makeText(this, getResources().getString(R.string.activity_order_result_error), Toast.LENGTH_LONG).show();
    }

    private void processCompletion() {
        if (fromActivity == null) {
            fromActivity = HomeActivity.class;
        }
        Intent intent = new Intent();
        intent.setClass(OrderResultActivity.this, fromActivity);
        // When the target is already in the task, CLEAR_TOP closes every activity above it, so the
        // order screens in between are removed as well.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

}
