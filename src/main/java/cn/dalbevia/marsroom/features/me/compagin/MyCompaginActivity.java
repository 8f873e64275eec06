/*
 * Shows the campaigns returned by ApiClient.getMyCampaigns in a vertical list, fetched ten at a
 * time, with pull-to-refresh and load-more handled by a BGARefreshLayout. onCreate wires the views
 * and then starts a refresh, whose delegate callback calls loadCampaigns(false), while the
 * load-more callback calls loadCampaigns(true). The fields page and lastPage carry paging state
 * between requests: a reload resets them, each successful response advances page or marks the end,
 * and lastPage stops further load-more. Tapping a campaign, or its attend control, opens the
 * campaign detail screen with its id.
 */
package cn.dalbevia.marsroom.features.me.compagin;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import cn.bingoogolapple.refreshlayout.BGARefreshLayout;
import cn.dalbevia.commonutils.NetworkUtil;
import cn.dalbevia.marsroom.R;
import cn.dalbevia.marsroom.app.BaseActivity;
import cn.dalbevia.marsroom.features.campaign.CampaignDetailActivity;
import cn.dalbevia.marsroom.features.community.adapter.CampaignAdapter;
import cn.dalbevia.marsroom.features.community.item.CampaignItem;
import cn.dalbevia.marsroom.server.ApiClient;
import cn.dalbevia.marsroom.server.JsonCallback;
import cn.dalbevia.marsroom.server.result.CampaignListResult;
import cn.dalbevia.marsroom.server.result.bean.CampaginBean;
import cn.dalbevia.marsroom.server.result.bean.PageInfoBean;
import cn.dalbevia.marsroom.tools.recycler.RefreshViewHolder;
import cn.dalbevia.marsroom.tools.toast.TopToast;

import java.util.List;

import okhttp3.Call;

/**
 *  一个RecyclerView  +  一个 BGARefreshLayout
 */

public class MyCompaginActivity extends BaseActivity implements BGARefreshLayout.BGARefreshLayoutDelegate,
                                                                    CampaignItem.OnCampaignClickListener {

    private RecyclerView recyclerView;
    private CampaignAdapter adapter;
    private TextView titleView;

    private BGARefreshLayout refreshLayout;

    /**
     * Next page number to request; a reload sets it to 1, and each response with page info sets it
     * to the server's page number plus one.
     */
    private int page;
    /**
     * True once the end of the list is known, so onBGARefreshLayoutBeginLoadingMore refuses to
     * load.
     */
    private boolean lastPage;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_list);
        initView();
        initData();
    }

    @Override
    protected void initView() {
        recyclerView = findViewById(R.id.user_list_recycler);
        refreshLayout = findViewById(R.id.user_list_refresh);
        titleView = findViewById(R.id.user_list_title);
        titleView.setText(getString(R.string.home_me_my_campaign));
        findViewById(R.id.user_list_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void initData() {
        initRefresh();
        initRecycler();
        // Must come after initRefresh and initRecycler: the delegate has to be set for this to
        // reach onBGARefreshLayoutBeginRefreshing, and the adapter has to exist before results
        // arrive.
        refreshLayout.beginRefreshing();
    }

    private void initRefresh() {
        RefreshViewHolder refreshViewHolder = new RefreshViewHolder(this, true);
        refreshLayout.setRefreshViewHolder(refreshViewHolder);
        refreshLayout.setDelegate(this);
        // The load-more footer stays hidden until a reload in loadCampaigns turns it on.
        refreshLayout.setIsShowLoadingMoreView(false);
    }

    private void initRecycler() {
        // With no item animator, replacing or appending items updates the list without the default
        // change animations.
        recyclerView.setItemAnimator(null);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        adapter = new CampaignAdapter(this, this);
        recyclerView.setAdapter(adapter);
    }

    /**
     * When loadMore is false this restarts from page 1 and replaces the list. When it is true it
     * requests the stored page and appends to the list. Each callback ends the indicator that
     * matches the flag.
     */
    private void loadCampaigns(final boolean loadMore) {
        // A reload clears the end marker and shows the load-more footer again before fetching page
        // 1.
        if (!loadMore){
            lastPage = false;
            refreshLayout.setIsShowLoadingMoreView(true);
            page = 1;
        }
        // Page size 10 is sent here, but the end-of-list test below uses the page size the server
        // reports.
        ApiClient.getMyCampaigns(page, 10, new JsonCallback<CampaignListResult>() {
            @Override
            public void onSuccess(CampaignListResult campaignListResult, int id) {
                super.onSuccess(campaignListResult, id);
                // The indicator is stopped before any other check so it does not keep spinning
                // when the response is rejected below.
                if (loadMore){
                    refreshLayout.endLoadingMore();
                }else{
                    refreshLayout.endRefreshing();
                }
                // If checkRelogin reports true the callback stops here, leaving the list and
                // paging state as they were.
                if (checkRelogin(campaignListResult))return;
                // Stays false when the code is not 0 or the data list is null, which leads to the
                // server message being shown at the end.
                boolean loaded = false;
                if (campaignListResult != null && campaignListResult.getCode() == 0) {
                    List<CampaginBean> campaigns = campaignListResult.getData();
                    if (campaigns != null) {
                        // An empty list returns before the page info is read: a reload (loadMore
                        // false) empties the list, and no further page is requested.
                        if (campaigns.size() == 0) {
                            if (!loadMore && adapter != null) {
                                adapter.setItems(campaigns);
                            }
                            lastPage = true;
                            refreshLayout.setIsShowLoadingMoreView(false);
                            TopToast.makeToast(getString(R.string.meeting_campagin_empty)).show();
                            return;
                        }
                        if (adapter != null) {
                            if (loadMore) {
                                adapter.addItems(campaigns);
                            } else {
                                adapter.setItems(campaigns);
                            }
                        }
                        loaded = true;
                    }

                    PageInfoBean info = campaignListResult.getInfo();
                    if (info != null) {
                        page = info.getPageNumber();
                        // Total pages round up: total 25 with page size 10 gives 25/10 = 2, plus 1
                        // for the remainder 5, so 3; when the reported page number is 3 the list
                        // is at its end.
                        int totalPage = info.getTotal() / info.getPageSize();
                        totalPage = info.getTotal() % info.getPageSize() > 0 ? totalPage + 1 : totalPage;
                        if (page == totalPage) {
                            lastPage = true;
                            refreshLayout.setIsShowLoadingMoreView(false);
                        }
                        // Incremented even on the last page; lastPage then blocks further
                        // load-more, and a reload resets page to 1.
                        page++;
                    } else {
                        // Without page info there is no way to know of more pages, so paging
                        // stops.
                        lastPage = true;
                        refreshLayout.setIsShowLoadingMoreView(false);
                    }
                }
                if (!loaded) {
                    TopToast.makeToast(campaignListResult.getMsg()).show();
                }
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                super.onError(call, e, id);
                if (loadMore){
                    refreshLayout.endLoadingMore();
                }else{
                    refreshLayout.endRefreshing();
                }
                TopToast.makeToast(getString(R.string.network_error)).show();
            }
        });
    }

    @Override
    public void onBGARefreshLayoutBeginRefreshing(BGARefreshLayout bgaRefreshLayout) {
        //refresh campaigns
        if (!NetworkUtil.isNetworkAvailable(this)) {
            refreshLayout.endRefreshing();
            return;
        }
        loadCampaigns(false);
    }

    @Override
    public boolean onBGARefreshLayoutBeginLoadingMore(BGARefreshLayout bgaRefreshLayout) {
        //加载更多的回调
        if (lastPage) return false;
        if (!NetworkUtil.isNetworkAvailable(this)) {
            refreshLayout.endRefreshing();
            return false;
        }
        // Returning true lets the layout show its loading state until onSuccess or onError calls
        // endLoadingMore.
        loadCampaigns(true);
        return true;
    }

    @Override
    public void onCampaignClick(long campaignId) {
        Intent intent = new Intent(this, CampaignDetailActivity.class);
        intent.putExtra("campaign_id", campaignId);
        startActivity(intent);
    }

    @Override
    public void onAttendClick(long campaignId) {
        Intent intent = new Intent(this, CampaignDetailActivity.class);
        intent.putExtra("campaign_id", campaignId);
        startActivity(intent);
    }
}
