/*
 * Shows one person's retirement income records as a pull-to-refresh list, filtered by a date-type
 * choice from a drop-down, and can open a preview screen for the same filter. onCreate runs
 * initView, initData and initEvent in that order. Each step relies on views or objects the one
 * before it set up. The person comes from the launching Intent, and its id is sent with both
 * requests (getDataList and getPdf). getDataList refills the one dataList instance that the
 * adapter holds and then shows or hides the header and empty view. Choosing a drop-down item
 * changes dateType, startDate and endDate, which are the only query state and are shared by the
 * list refresh and the preview button.
 */
package com.neusoft.gopayyt.rights;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.fasterxml.jackson.core.type.TypeReference;
import com.neusoft.gopayyt.R;
import com.neusoft.gopayyt.base.http.HttpHelper;
import com.neusoft.gopayyt.base.net.NCallback;
import com.neusoft.gopayyt.base.net.NRestAdapter;
import com.neusoft.gopayyt.base.ui.DrugLoadingDialog;
import com.neusoft.gopayyt.base.utils.LogUtil;
import com.neusoft.gopayyt.base.utils.StrUtil;
import com.neusoft.gopayyt.base.utils.StringUtil;
import com.neusoft.gopayyt.core.net.cookie.PersistentCookieStore;
import com.neusoft.gopayyt.core.ui.activity.SiActivity;
import com.neusoft.gopayyt.core.ui.view.pull2fresh.PullToRefreshBase;
import com.neusoft.gopayyt.core.ui.view.pull2fresh.PullToRefreshListView;
import com.neusoft.gopayyt.function.actionbar.SiActionBar;
import com.neusoft.gopayyt.insurance.data.PersonInfoEntity;
import com.neusoft.gopayyt.rights.adapter.RetireListAdapter;
import com.neusoft.gopayyt.rights.data.ComInterests;
import com.neusoft.gopayyt.rights.data.RetireSiIncome;
import com.neusoft.gopayyt.rights.data.RetireSiIncomeItem;
import com.neusoft.gopayyt.rights.net.RightsNetOperate;

import java.util.ArrayList;
import java.util.List;

import retrofit.client.Header;

/**
 * Screen class; the SiActivity base supplies the initView/initData/initEvent hooks that onCreate
 * calls below.
 */
public class RightsRetireActivity extends SiActivity {

    private TextView textViewSearch;
    private ImageView imageViewSearchLeft;
    private ImageView imageViewSearchRight;
    private FrameLayout frameLayout;
    private PullToRefreshListView pullListView;
    private RetireListAdapter pullListAdapter;
    private ListView realListView;
    private RelativeLayout emptyView;
    private DrugLoadingDialog loadingDialog;
    private View header;
    private View footer;
    private PersonInfoEntity personInfoEntity;
    /**
     * This same list object is handed to RetireListAdapter in initEvent, and getDataList clears
     * and refills it in place. Assigning a new list here later would leave the adapter showing the
     * old one.
     */
    private List<RetireSiIncomeItem> dataList;
    private PopupWindow popupWindowSearch;
    private ArrayAdapter<String> searchAdapter;
    private View.OnClickListener searchOnClick;
    /**
     * dateType is the 1-based position of the chosen drop-down item, so the default "1" matches
     * the first entry that initData shows. Every selection resets startDate and endDate to "0".
     */
    private String dateType = "1";
    private String startDate = "0";
    private String endDate = "0";

    @Override
    protected void onCreate( Bundle savedInstanceState ) {
        super.onCreate( savedInstanceState );
        setContentView( R.layout.activity_rights_list_retire );
        // initView must run first, because initData writes to textViewSearch. initData then
        // creates dataList and searchOnClick, which initEvent needs before it builds the adapter
        // and sets listeners.
        initView();
        initData();
        initEvent();

    }

    @Override
    protected void initView() {
        textViewSearch = (TextView)findViewById( R.id.textViewSearch );
        imageViewSearchLeft = (ImageView)findViewById( R.id.imageViewSearchLeft );
        imageViewSearchRight = (ImageView)findViewById( R.id.imageViewSearchRight );
        frameLayout = (FrameLayout)findViewById( R.id.frameLayout );
        pullListView = (PullToRefreshListView)findViewById( R.id.listView );
        // The inner ListView is kept because header, footer and empty view must be attached to it,
        // not to the pull-to-refresh wrapper. initHeaderView and initFooterView below depend on it
        // being set.
        realListView = pullListView.getRefreshableView();
        pullListView.setMode( PullToRefreshBase.Mode.PULL_FROM_START );// 只有下拉刷新
        pullListView.setScrollingWhileRefreshingEnabled( true );
        emptyView = (RelativeLayout) findViewById( R.id.emptyView );
        initHeaderView();
        initFooterView();
        loadingDialog = DrugLoadingDialog.createProgrssDialog( this );
    }

    @Override
    protected void initData() {
        getIntentData();
        // The first listener is the back action and returns RESULT_CANCELED. The second one
        // requests the preview using whatever filter values are current at the moment of the tap.
        SiActionBar.getTitleBackButtonActionBar( getSupportActionBar(), new View.OnClickListener() {
            @Override
            public void onClick( View view ) {
                setResult( Activity.RESULT_CANCELED );
                finish();
            }
        }, new View.OnClickListener() {
            @Override
            public void onClick( View view ) {
                getPdf( dateType,startDate,endDate );
            }
        }, getResources().getString( R.string.activity_rights_person_preview ),
                getResources().getString( R.string.activity_rights_retire_title ) );

        dataList=new ArrayList<>( );
        searchOnClick = new View.OnClickListener() {
            @Override
            public void onClick( View view ) {
                showSearchDropList();
            }
        };
        // The drop-down array must have at least one entry, or the stringArray[0] read below
        // throws. Its order sets the dateType values sent to the server.
        String[] stringArray = getResources().getStringArray( R.array.right_retire_drop_items );
        searchAdapter = new ArrayAdapter<>( this, R.layout.view_si_query_drop_item, android.R.id.text1, stringArray );
        textViewSearch.setText( stringArray[ 0 ] );
    }

    @Override
    protected void initEvent() {
        textViewSearch.setOnClickListener( searchOnClick );
        frameLayout.setOnClickListener( searchOnClick );

        pullListAdapter = new RetireListAdapter( this,dataList );
        pullListView.setAdapter( pullListAdapter );
        // 设置下拉刷新监听
        pullListView.setOnRefreshListener( new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh( PullToRefreshBase<ListView> refreshView ) {
                getDataList( dateType, startDate, endDate );
            }
        } );

        // The initial load starts here, and the tips dialog opens at the same time. The loading
        // dialog and the tips dialog can therefore be on screen together.
        getDataList( dateType, startDate, endDate );
        showTips();
    }

    private void getIntentData() {
        Intent intent = getIntent();
        if ( intent == null )
            finish();
        // The extra is read under the key "PersonInfoEntity". Its id is sent with every request,
        // and its name and numbers fill the header.
        personInfoEntity = (PersonInfoEntity)intent.getSerializableExtra( "PersonInfoEntity" );

    }

    /**
     * 初始化ListView的HeaderView
     */
    private void initHeaderView() {
        AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams( AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT );
        header = getLayoutInflater().inflate( R.layout.view_rights_header, pullListView, false );
        header.setLayoutParams( layoutParams );
        // The empty listener consumes taps on the header so they do nothing.
        header.setOnClickListener( new View.OnClickListener() { // 拦截点击
            @Override
            public void onClick( View v ) {
            }
        } );
        // The header is wrapped in a LinearLayout and that wrapper is registered with the list.
        // Setting the inner view to GONE then collapses its space while the wrapper row stays
        // attached, so visibility can be toggled after each load.
        LinearLayout realHeader = new LinearLayout( this );
        realHeader.addView( header );
        realListView.addHeaderView( realHeader );
        header.setVisibility( View.GONE );// 默认隐藏
    }

    /**
     * 初始化ListView的FooterView
     */
    private void initFooterView() {
        AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams( AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT );
        footer = getLayoutInflater().inflate( R.layout.view_rights_footer, pullListView, false );
        footer.setLayoutParams( layoutParams );
        // Same tap-consuming listener as the header. The footer is also wrapped and starts hidden,
        // and getDataList never makes it visible.
        footer.setOnClickListener( new View.OnClickListener() { // 拦截点击
            @Override
            public void onClick( View v ) {
            }
        } );
        TextView textViewFooter = (TextView)footer.findViewById( R.id.textViewFooter );
        textViewFooter.setText( getString( R.string.activity_rights_retire_warmly ) );
        LinearLayout realFooter = new LinearLayout( this );
        realFooter.addView( footer );
        realListView.addFooterView( realFooter );
        footer.setVisibility( View.GONE );// 默认隐藏
    }

    /**
     * 请求：获取离退休信息预览
     */
    private void getPdf( String dateType, String startDate, String endDate ) {
        // A fresh PersistentCookieStore is built on every call, so the request carries the cookies
        // stored for this app context.
        PersistentCookieStore store = new PersistentCookieStore(RightsRetireActivity.this);

        RightsNetOperate rightsNetOperate = (RightsNetOperate) new NRestAdapter<>( RightsRetireActivity.this, HttpHelper.loadBaseHttpUrl(RightsRetireActivity.this),
                RightsNetOperate.class ).setCookie(store).create();
        // If the service cannot be created, the method returns silently and no loading dialog is
        // shown.
        if ( rightsNetOperate == null ) {
            return;
        }
        // The dialog is shown only if not already visible, because a list load may already have
        // opened it.
        if ( loadingDialog != null && !loadingDialog.isShow() ) {
            loadingDialog.showLoading( null );
        }
        rightsNetOperate.getRetire( personInfoEntity.getId(), dateType, startDate, endDate, new NCallback<ComInterests>( this, new TypeReference<ComInterests>() {

        } ) {

            @Override
            public void onSuccess( int code, List<Header> headers, ComInterests comInterests ) {
                if ( loadingDialog != null && loadingDialog.isShow() ) {
                    loadingDialog.hideLoading();
                }
                // A null body only hides the dialog. Otherwise the ComInterests result is passed
                // as an extra to RightsViewerActivity.
                if ( comInterests != null ) {
                    Intent intent = new Intent();
                    intent.putExtra( "ComInterests", comInterests );
                    intent.setClass( RightsRetireActivity.this, RightsViewerActivity.class );
                    startActivity( intent );
                }
            }

            @Override
            public void onFailure( int code, List<Header> headers, int responseCode, String responseMessage, Throwable error ) {

                // 控制提示的类型：-10<responseCode && responseCode<10
                if ( responseCode > -10 && responseCode < 10 ) {
                    if ( StrUtil.isNotEmpty( responseMessage ) ) {
                        Toast.makeText( RightsRetireActivity.this, responseMessage, Toast.LENGTH_SHORT ).show();
                    }
                }
                LogUtil.e( RightsHistoryActivity.class, responseMessage );
                if ( loadingDialog != null && loadingDialog.isShow() ) {
                    loadingDialog.hideLoading();
                }
            }
        } );
    }

    /**
     * 请求：查询离退休信息列表
     */
    private void getDataList( String dateType, String startDate, String endDate ) {
        PersistentCookieStore store = new PersistentCookieStore(RightsRetireActivity.this);
        RightsNetOperate rightsNetOperate = (RightsNetOperate) new NRestAdapter<>( RightsRetireActivity.this, HttpHelper.loadBaseHttpUrl(RightsRetireActivity.this),
                RightsNetOperate.class ).setCookie(store).create();
        // Ends the pull-to-refresh state here too, so a manual pull does not keep spinning when no
        // request is sent.
        if ( rightsNetOperate == null ) {
            pullListView.onRefreshComplete();
            return;
        }
        if ( loadingDialog != null && !loadingDialog.isShow() ) {
            loadingDialog.showLoading( null );
        }
        rightsNetOperate.queryRetire( personInfoEntity.getId(),dateType, startDate, endDate, new NCallback<RetireSiIncome>( this, new TypeReference<RetireSiIncome>() {

        } ) {

            @Override
            public void onSuccess( int code, List<Header> headers, RetireSiIncome siIncome ) {
                // A null response leaves dataList untouched, so the header decision below is based
                // on the previous contents.
                if (siIncome != null) {
                    dataList.clear();
                    if (siIncome.getItems()!=null){
                        dataList.addAll(siIncome.getItems());
                    }
                    // The header fields are filled only when there is at least one record. An
                    // empty result reuses the stale header, which is hidden anyway.
                    if (!dataList.isEmpty()){
                        putHeaderData();
                    }
                }
                // The adapter must be told after dataList is mutated, because it reads the shared
                // list directly.
                pullListAdapter.notifyDataSetChanged();
                pullListView.onRefreshComplete();
                // An empty list hides the header and lets the emptyView show. A non-empty list
                // shows the header. The footer stays GONE in both branches.
                if (dataList.isEmpty()){
                    header.setVisibility( View.GONE );
                    footer.setVisibility(View.GONE );
                    realListView.setEmptyView(emptyView);
                }else {
                    header.setVisibility( View.VISIBLE );
                    footer.setVisibility(View.GONE );
                }
                if (loadingDialog != null && loadingDialog.isShow()) {
                    loadingDialog.hideLoading();
                }
            }

            @Override
            public void onFailure( int code, List<Header> headers, int responseCode, String responseMessage, Throwable error ) {
                // 控制提示的类型：-10<responseCode && responseCode<10
                if ( responseCode > -10 && responseCode < 10 ) {
                    if ( StrUtil.isNotEmpty( responseMessage ) ) {
                        Toast.makeText( RightsRetireActivity.this, responseMessage, Toast.LENGTH_SHORT ).show();
                    }
                }
                LogUtil.e( RightsHistoryActivity.class, responseMessage );
                // Ends the refresh spinner on failure, the same as on success, so the list can be
                // pulled again.
                pullListView.onRefreshComplete();
                if ( loadingDialog != null && loadingDialog.isShow() ) {
                    loadingDialog.hideLoading();
                }
            }
        } );
    }

    /**
     * 把PersonInfoEntity里的数据放入header里
     */
    private void putHeaderData() {
        // Nothing is written if the person is missing.
        if ( header != null && personInfoEntity != null ) {
            String name = personInfoEntity.getName();
            ( (TextView)header.findViewById( R.id.textViewName ) ).setText( name );
            String code = personInfoEntity.getPersonNo();
            ( (TextView)header.findViewById( R.id.textViewCode ) ).setText( code );
            String idCard = personInfoEntity.getSiNo();
            // Numbers of 18 or more characters are masked through StringUtil.getMaskedIdNo.
            // Shorter or null values are set as they are.
            if ( idCard != null && idCard.length() >= 18 ) {
                String idCardStr = StringUtil.getMaskedIdNo( idCard );
                ( (TextView)header.findViewById( R.id.textViewIdCard ) ).setText( idCardStr );
            } else {
                ( (TextView)header.findViewById( R.id.textViewIdCard ) ).setText( idCard );
            }
            ( (TextView)header.findViewById( R.id.textViewMoney ) ).setText("元/月");
        }
    }



    /**
     * 搜索条件下拉列表
     */
    private void showSearchDropList() {

        // The search bar width is needed to size the popup. Without the bar, or with no drop-down
        // items, nothing opens.
        LinearLayout searchBar = (LinearLayout)findViewById( R.id.searchBar );
        if ( searchBar == null ) {
            return;
        }
        if ( searchAdapter.getCount() == 0 ) {
            return;
        }

        // The popup is built once, on first open. Its width is fixed then from current sizes: for
        // example, a 1080 px bar minus two 96 px icons gives 888 px. Later layout changes do not
        // resize it.
        if ( popupWindowSearch == null ) {
            popupWindowSearch = new PopupWindow( this );
            popupWindowSearch.setWidth( searchBar.getWidth() - imageViewSearchLeft.getWidth() - imageViewSearchRight.getWidth() );
            popupWindowSearch.setHeight( ViewGroup.LayoutParams.WRAP_CONTENT );
            popupWindowSearch.update();
            popupWindowSearch.setBackgroundDrawable( new ColorDrawable( 0 ) );
            popupWindowSearch.setOutsideTouchable( true );
            popupWindowSearch.setAnimationStyle( R.style.AnimationDropDownPop );
            popupWindowSearch.setFocusable( true );
            // Touches outside the popup are consumed and dismiss it after 100 ms. Returning true
            // keeps that touch from reaching views underneath.
            popupWindowSearch.setTouchInterceptor( new View.OnTouchListener() {
                @Override
                public boolean onTouch( View v, MotionEvent event ) {
                    if ( event.getAction() == MotionEvent.ACTION_OUTSIDE ) {
                        new Handler().postDelayed( new Runnable() {
                            public void run() {
                                if ( popupWindowSearch != null && popupWindowSearch.isShowing() ) {
                                    popupWindowSearch.dismiss();
                                }
                            }
                        }, 100 );
                        return true;
                    }

                    return false;
                }

            } );

            ListView popListView = new ListView( this );
            popListView.setSelector( R.drawable.selector_dropdown_main_blue );
            popListView.setBackgroundColor( getResources().getColor( R.color.drop_down_bg ) );
            popListView.setDivider( new ColorDrawable( 0xffdddddd ) );
            popListView.setDividerHeight( 1 );
            popListView.setAdapter( searchAdapter );
            popListView.setOnItemClickListener( new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick( AdapterView<?> parent, View view, int position, long id ) {
                    // The popup closes and the label changes even when personInfoEntity is null.
                    // In that case no new query is sent.
                    popupWindowSearch.dismiss();
                    textViewSearch.setText( searchAdapter.getItem( position ) );
                    if ( personInfoEntity != null ) {
                        // Position maps to a 1-based type: position 0 gives "1" and position 2
                        // gives "3". The dates go back to "0" before reloading.
                        dateType = String.valueOf( position + 1 );
                        startDate = "0";
                        endDate = "0";
                        getDataList( dateType, startDate, endDate );
                    }
                }
            } );

            popupWindowSearch.setContentView( popListView );
        }
        // Shows only if not already open. The drop-down is shifted left by the
        // si_query_dropdown_padding dimension relative to textViewSearch.
        if ( popupWindowSearch != null && !popupWindowSearch.isShowing() ) {
            popupWindowSearch.showAsDropDown( textViewSearch, -getResources().getDimensionPixelSize( R.dimen.si_query_dropdown_padding ), 0 );
        }
    }

    /**
     * 显示提醒Tips
     */
    private void showTips() {
        // The dialog is not cancelable, so back or outside taps cannot close it; only the confirm
        // button dismisses it.
        new MaterialDialog.Builder( this ).title( R.string.prompt_alert ).content( getResources().getString( R.string.activity_rights_retire_tips ) ).positiveText( R.string.action_confirm ).onPositive( new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick( @NonNull MaterialDialog dialog, @NonNull DialogAction which ) {
                dialog.dismiss();
            }
        } ).cancelable( false ).show();
    }
}
