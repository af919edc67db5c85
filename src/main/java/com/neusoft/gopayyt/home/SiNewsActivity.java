/*
 * Shows a paged news list for the current city, with pull-to-refresh and load-more gestures. Both
 * gestures and every onResume call getSiNews, which posts for one page. On success it replaces or
 * extends newsList, then notifies the adapter built over that same list. pageNo holds the page
 * number the server last returned, so the next load-more asks for the page after it. Leaving the
 * screen reports RESULT_OK to the caller.
 */
package com.neusoft.gopayyt.home;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.aspsine.swipetoloadlayout.OnLoadMoreListener;
import com.aspsine.swipetoloadlayout.OnRefreshListener;
import com.aspsine.swipetoloadlayout.SwipeToLoadLayout;
import com.fasterxml.jackson.core.type.TypeReference;
import com.neusoft.gopayyt.R;
import com.neusoft.gopayyt.base.http.HttpHelper;
import com.neusoft.gopayyt.base.net.NCallback;
import com.neusoft.gopayyt.base.net.NRestAdapter;
import com.neusoft.gopayyt.base.utils.LogUtil;
import com.neusoft.gopayyt.base.utils.StrUtil;
import com.neusoft.gopayyt.city.utils.CityUtils;
import com.neusoft.gopayyt.core.ui.activity.SiActivity;
import com.neusoft.gopayyt.function.actionbar.SiToolBar;
import com.neusoft.gopayyt.function.pagination.PaginationEntity;
import com.neusoft.gopayyt.home.adapter.HomeNewsListAdapter;
import com.neusoft.gopayyt.home.data.ComEbDynamicEntity;

import java.util.ArrayList;
import java.util.List;

import retrofit.client.Header;
import retrofit.http.POST;
import retrofit.http.Path;

public class SiNewsActivity extends SiActivity
{

    private ListView listViewNews;
    private SwipeToLoadLayout msgSwipeLoadView;
    private RelativeLayout emptyView;
    private TextView emptyLabel;
    private TextView emptyNetLabel;

    /**
     * Shared with the adapter by reference; it is changed in place and followed by
     * notifyDataSetChanged, never swapped for a new list.
     */
    private List<ComEbDynamicEntity> newsList;
    private HomeNewsListAdapter newsListAdapter;
    /**
     * The page number the server last reported; starts at 1.
     */
    private int pageNo = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sinews);

        initView();
        initData();
        initEvent();
    }

    @Override
    protected void initView()
    {
        listViewNews = (ListView) findViewById(R.id.swipe_target);
        msgSwipeLoadView = (SwipeToLoadLayout) findViewById(R.id.msgSwipeLoadView);

        emptyView = (RelativeLayout) findViewById(R.id.emptyView);
        emptyLabel = (TextView) findViewById(R.id.emptyLabel);
        emptyNetLabel = (TextView) findViewById(R.id.emptyNetLabel);
        msgSwipeLoadView.setLoadMoreEnabled(true);
        msgSwipeLoadView.setRefreshEnabled(true);
    }

    @Override
    protected void initData()
    {
        Toolbar myToolbar = (Toolbar) findViewById(R.id.toolbar);
        SiToolBar.getTitleAndBackToolBar(myToolbar, new View.OnClickListener()
        {

            @Override
            public void onClick(View view)
            {
                onBackPressed();
            }
        }, getResources().getString(R.string.main_news_title));

        newsList = new ArrayList<>();
        newsListAdapter = new HomeNewsListAdapter(this, newsList);
        listViewNews.setAdapter(newsListAdapter);
        emptyLabel.setVisibility(View.VISIBLE);
        emptyNetLabel.setVisibility(View.GONE);
        // The empty view starts hidden; it is attached to the list only when a load ends empty or
        // fails.
        emptyView.setVisibility(View.GONE);
    }

    @Override
    protected void initEvent()
    {
        msgSwipeLoadView.setOnLoadMoreListener(new OnLoadMoreListener()
        {
            @Override
            public void onLoadMore()
            {
                getSiNews(true);
            }
        });
        // Refresh reloads page 1 and replaces the list; load-more appends the next page.
        msgSwipeLoadView.setOnRefreshListener(new OnRefreshListener()
        {
            @Override
            public void onRefresh()
            {
                getSiNews(false);
            }
        });
    }

    public interface SiNewsNetOperate
    {
        @POST("/page/v1.0/ebDynamicList/{cityid}/{pageno}.action")
        public void getSiNewsList(@Path("cityid") String cityid, @Path("pageno") String pageno, NCallback<PaginationEntity<ComEbDynamicEntity>> call);

        @POST("/page/v1.0/addReadNum/{id}.action")
        public void newsReadCount(@Path("id") Long dymicId, NCallback<String> call);
    }

    private void getSiNews(final boolean isLoadMore)
    {
        int pageNum = 1;
        // E.g. after the server reported page 2, load-more requests "3"; refresh always requests
        // "1".
        if (isLoadMore)
        {
            pageNum = pageNum + pageNo;
        }

        // The client uses the base URL and has no cookie store attached.
        NRestAdapter<SiNewsNetOperate> nRestAdapter = new NRestAdapter<>(this, HttpHelper.loadBaseHttpUrl(this), SiNewsNetOperate.class);
        SiNewsNetOperate loadHistory = nRestAdapter.create();
        if (loadHistory == null)
        {
            return;
        }

        // The city id from CityUtils decides which city's news the server returns.
        loadHistory.getSiNewsList(CityUtils.getCityId(SiNewsActivity.this), String.valueOf(pageNum),
            new NCallback<PaginationEntity<ComEbDynamicEntity>>(this, new TypeReference<PaginationEntity<ComEbDynamicEntity>>()
            {
            })
            {
                @Override
                public void onSuccess(int statusCode, List<Header> headers, PaginationEntity<ComEbDynamicEntity> response)
                {
                    // Clearing only on refresh keeps the earlier pages when appending.
                    if (!isLoadMore)
                    {
                        newsList.clear();
                    }
                    if (response != null)
                    {
                        // Taking the page number from the response, rather than counting up
                        // locally, keeps pageNo in step with the page the server actually served.
                        pageNo = response.getPageNo();
                        newsList.addAll(response.getList());
                    }
                    newsListAdapter.notifyDataSetChanged();
                    if (newsList.isEmpty())
                    {
                        emptyLabel.setVisibility(View.VISIBLE);
                        emptyNetLabel.setVisibility(View.GONE);
                        // setEmptyView makes the ListView show emptyView whenever the adapter has
                        // no items.
                        listViewNews.setEmptyView(emptyView);
                    }

                    // Each path stops only the gesture spinner that started it.
                    if (isLoadMore)
                    {
                        msgSwipeLoadView.setLoadingMore(false);
                    }
                    else
                    {
                        msgSwipeLoadView.setRefreshing(false);
                    }
                }

                @Override
                public void onFailure(int statusCode, List<Header> headers, int errorCode, String message, Throwable throwable)
                {
                    // A toast appears only for error codes from -9 to 9 with a non-empty message;
                    // other failures are only logged.
                    if (errorCode > -10 && errorCode < 10)
                    {
                        if (StrUtil.isNotEmpty(message))
                        {
                            Toast.makeText(SiNewsActivity.this, message, Toast.LENGTH_LONG).show();
                        }
                    }
                    LogUtil.e(SiNewsActivity.class.getSimpleName(), message);
                    emptyLabel.setVisibility(View.VISIBLE);
                    emptyNetLabel.setVisibility(View.GONE);
                    // On failure the list keeps its earlier items, so the empty view shows only if
                    // the list was already empty.
                    listViewNews.setEmptyView(emptyView);

                    if (isLoadMore)
                    {
                        msgSwipeLoadView.setLoadingMore(false);
                    }
                    else
                    {
                        msgSwipeLoadView.setRefreshing(false);
                    }
                }
            });
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // Refreshes page 1 on every resume, including the first one after onCreate.
        getSiNews(false);

    }

    @Override
    public void onBackPressed()
    {
        // The result carries an empty intent; the caller learns only that the screen closed with
        // RESULT_OK.
        Intent intent = new Intent();
        setResult(RESULT_OK, intent);
        finish();
    }

}
