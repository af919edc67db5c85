/*
 * Shows six convenience-query entries, each of which opens a web page through
 * HomeActivity.executeFunc with a code string, a URL and a title. initView finds the widgets and
 * keeps the host activity, initData sets the toolbar title, and initEvent attaches the click
 * handlers. lazyLoad is empty, so setData, which only calls it, currently has no effect.
 */
package com.neusoft.gopayyt.home.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.neusoft.gopayyt.R;
import com.neusoft.gopayyt.base.http.HttpHelper;
import com.neusoft.gopayyt.core.ui.activity.v4.SiHomeFragment;
import com.neusoft.gopayyt.home.HomeActivity;

/**
 * @ Describle 便民查询
 */
public class QueryFragment extends SiHomeFragment {
    private View mView;
    private Toolbar toolbar;

    private RelativeLayout layoutDrug;	//	药品
    private RelativeLayout layoutMedical;	//	诊疗
    private RelativeLayout layoutStore;	//	服务设施
    private RelativeLayout layoutGov;       //  政府
    private RelativeLayout layoutCare;  //  护理
    private RelativeLayout layoutCom; //公司

    /**
     * Host activity, captured in initView; the click handlers cast it to HomeActivity, so this
     * fragment expects to be hosted by that activity.
     */
    private Context mActivity;
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_home_query,container,false);
        // initView must run first because initData reads the toolbar and mActivity, which it
        // assigns.
        initView();
        initData();
        initEvent();
        isInit = true;
        super.isCanLoadData();
        return mView;
    }

    @Override
    protected void initData() {
        // The title is written into the toolbar's textViewTitle child directly.
        TextView tv = (TextView) toolbar.findViewById(R.id.textViewTitle);
        tv.setText(mActivity.getString(R.string.main_tab_title_interact));
    }

    @Override
    protected void initView() {
        toolbar = (Toolbar) mView.findViewById(R.id.toolbar);
        layoutDrug = (RelativeLayout)mView.findViewById(R.id.layoutDrug);
        layoutMedical = (RelativeLayout)mView.findViewById(R.id.layoutMedical);
        layoutStore = (RelativeLayout)mView.findViewById(R.id.layoutStore);
        layoutGov = (RelativeLayout)mView.findViewById(R.id.layoutGov);
        layoutCare = (RelativeLayout) mView.findViewById(R.id.layoutCare);
        layoutCom = (RelativeLayout) mView.findViewById(R.id.layoutCom);

        mActivity = getActivity();

    }

    @Override
    protected void initEvent() {
        // The drug, medical and facility entries pass code "3a" and a URL made from the web base
        // string resource plus a fixed page path.
        layoutDrug.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((HomeActivity)mActivity).executeFunc("3a", getString(R.string.core_http_url_web) + "/person/view/commonsearchView/view/yaopinml.html",getString(R.string.main_query_drug));
            }
        });
        layoutMedical.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((HomeActivity)mActivity).executeFunc("3a", getString(R.string.core_http_url_web) + "/person/view/commonsearchView/view/zhenliaoxm.html",getString(R.string.main_query_medical));
            }
        });
        layoutStore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((HomeActivity)mActivity).executeFunc("3a", getString(R.string.core_http_url_web) + "/person/view/commonsearchView/view/fuwuss.html",getString(R.string.main_query_store));
            }
        });
        // Same web base as above, but with code "3" instead of "3a".
        layoutGov.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((HomeActivity)mActivity).executeFunc("3", getString(R.string.core_http_url_web) + "/person/view/commonsearchView/view/dingdianyyjg.html",getString(R.string.main_query_gov));
            }
        });
        // The care and company entries pass code "3y" and take their base URL from
        // HttpHelper.loadCmclHttpUrl instead of a string resource.
        layoutCare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((HomeActivity)mActivity).executeFunc("3y", HttpHelper.loadCmclHttpUrl(mActivity) + "/businessQuery/nursecx.html",getString(R.string.main_query_care));
            }
        });

        layoutCom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((HomeActivity) mActivity).executeFunc("3y", HttpHelper.loadCmclHttpUrl(mActivity) + "/businessQuery/companycx.html",getString(R.string.main_query_com));
            }
        });

    }

    /**
     * Delegates to lazyLoad, which is empty, so no query runs when the page first appears.
     */
    public void setData(){
        //初始页面不需要进行查询
        lazyLoad();
    }

    @Override
    protected void lazyLoad() {

    }
}
