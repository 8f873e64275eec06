/*
 * Shows a paged list of campaigns for a chosen community, driven by a pull-to-refresh layout.
 * Refresh and load-more callbacks from BGARefreshLayout both go through requestCampaigns, which
 * resets paging on refresh, then replaces or appends the adapter items and works out the next page
 * from the server's page info. communityId, pageNumber and noMoreData are shared state across
 * these calls. A community picked in CommunitySelectorActivity comes back through
 * onActivityResult, which replaces communityId and starts a fresh refresh, and tapping a campaign
 * opens CampaignDetailActivity with its id.
 */
package cn.dalbevia.marsroom.features.community;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.bingoogolapple.refreshlayout.BGARefreshLayout;
import cn.dalbevia.commonutils.NetworkUtil;
import cn.dalbevia.marsroom.R;
import cn.dalbevia.marsroom.app.BaseFragment;
import cn.dalbevia.marsroom.common.CommunitySelectorActivity;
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
 * 活动列表Fragment
 */
public class CampaignFragment extends BaseFragment implements
        View.OnClickListener,
        BGARefreshLayout.BGARefreshLayoutDelegate,
        CampaignItem.OnCampaignClickListener {

    /**
     * Holds -1 until a community is chosen, and is sent as it stands both to the campaign list
     * request and to the selector.
     */
    private long communityId = -1;

    private TextView communityNameView;

    private BGARefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private CampaignAdapter adapter;

    /**
     * The next page to request, counted from 1: a refresh sets it to 1, and each response that
     * carries page info advances it.
     */
    private int pageNumber = 0;
    /**
     * Set once the last page has arrived, and while true load-more is refused; only a refresh
     * clears it.
     */
    private boolean noMoreData = false;

    @Nullable
    @Override
    protected View createView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_community_campaign, container, false);

        rootView.findViewById(R.id.campaign_all_community).setOnClickListener(this);

        communityNameView = rootView.findViewById(R.id.campaign_community_name);


        refreshLayout = rootView.findViewById(R.id.campaign_refresh);
        recyclerView = rootView.findViewById(R.id.campaign_recycler);

        initRefreshLayout();
        initList();

        return rootView;
    }

    @Override
    protected void loadData() {
        super.loadData();
        // Starting the refresh animation makes the layout call onBGARefreshLayoutBeginRefreshing,
        // which sends the first request.
        refreshLayout.beginRefreshing();
    }

    private void initRefreshLayout() {
        RefreshViewHolder refreshViewHolder = new RefreshViewHolder(getContext(), true);
        refreshLayout.setRefreshViewHolder(refreshViewHolder);
        refreshLayout.setDelegate(this);
    }

    private void initList() {
        recyclerView.setItemAnimator(null);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new CampaignAdapter(getContext(), this);
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.campaign_all_community) {
            openCommunitySelector();
        }
    }

    private void openCommunitySelector() {
        Intent intent = new Intent(getContext(), CommunitySelectorActivity.class);
        intent.putExtra("community_id", communityId);
        // 0x1000 is the request code that onActivityResult matches, and the current id goes out
        // under the same "community_id" key the selector sends back.
        startActivityForResult(intent, 0x1000);

        if (getActivity() != null) {
            getActivity().overridePendingTransition(R.anim.anime_pull_in, R.anim.anime_no_anime);
        }
    }

    @Override
    public void onBGARefreshLayoutBeginRefreshing(BGARefreshLayout layout) {
        // Without a context or a network no request is made, so the indicator is ended here;
        // otherwise it would keep spinning.
        if (getContext() != null && NetworkUtil.isNetworkAvailable(getContext())) {
            requestCampaigns(false);
        } else {
            TopToast.makeToast(getString(R.string.network_error)).show();
            refreshLayout.endRefreshing();
        }
    }

    @Override
    public boolean onBGARefreshLayoutBeginLoadingMore(BGARefreshLayout layout) {
        // Returning false tells the layout not to enter the loading state; returning true relies
        // on the request callback to call endLoadingMore.
        if (noMoreData) {
            return false;
        } else {
            if (getContext() != null && NetworkUtil.isNetworkAvailable(getContext())) {
                requestCampaigns(true);
                return true;
            } else {
                TopToast.makeToast(getString(R.string.network_error)).show();
                refreshLayout.endLoadingMore();
                return false;
            }
        }
    }

    private void requestCampaigns(final boolean loadMore) {
        // A refresh restarts from page 1 and turns back on the load-more footer that an earlier
        // last page may have hidden.
        if (!loadMore) {
            noMoreData = false;
            refreshLayout.setIsShowLoadingMoreView(true);
            pageNumber = 1;
        }

        // Each request asks for 10 items, but the page count below is worked out from the page
        // size the server reports.
        ApiClient.getCampaignList(communityId, pageNumber, 10,
                new JsonCallback<CampaignListResult>() {
                    @Override
                    public void onSuccess(CampaignListResult result, int id) {
                        super.onSuccess(result, id);

                        if (checkRelogin(result)) {
                            return;
                        }

                        // The indicator that matches the request kind is ended before the data is
                        // checked, so it stops whether or not data came back.
                        if (loadMore) {
                            refreshLayout.endLoadingMore();
                        } else {
                            refreshLayout.endRefreshing();
                        }

                        // success only records whether a data list arrived, so a code-0 result
                        // with null data still shows the server message.
                        boolean success = false;
                        if (result != null && result.getCode() == 0) {

                            List<CampaginBean> data = result.getData();
                            if (data != null) {
                                if (adapter != null) {
                                    if (loadMore) {
                                        adapter.addItems(data);
                                    } else {
                                        adapter.setItems(data);
                                    }
                                }
                                success = true;
                            }

                            PageInfoBean pageInfo = result.getInfo();
                            if (pageInfo != null) {
                                pageNumber = pageInfo.getPageNumber();
                                // The page count is total divided by page size, rounded up: a
                                // total of 25 with a size of 10 gives 2 with remainder 5, so 3
                                // pages. A page size of 0 makes the division throw
                                // ArithmeticException.
                                int pages = pageInfo.getTotal() / pageInfo.getPageSize();
                                if (pageInfo.getTotal() % pageInfo.getPageSize() > 0) {
                                    pages++;
                                }

                                // On the last page, for example server page 3 of 3, noMoreData is
                                // set and the footer hidden; pageNumber still becomes 4, but no
                                // load-more will ask for it.
                                if (pageNumber >= pages) {
                                    noMoreData = true;
                                    refreshLayout.setIsShowLoadingMoreView(false);
                                }

                                // The server's own page number plus one becomes the next request,
                                // so after page 2 the next load asks for page 3.
                                pageNumber++;
                            }
                        }

                        if (!success) {
                            // A null result falls back to the network error string; otherwise the
                            // server's message is shown.
                            String msg = "";
                            if (result != null) {
                                msg = result.getMsg();
                            } else {
                                msg = getString(R.string.network_error);
                            }
                            TopToast.makeToast(msg).show();
                        }
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        super.onError(call, e, id);
                        TopToast.makeToast(getString(R.string.network_error)).show();

                        // Only the indicator for the failed kind of request is ended, and
                        // pageNumber is left as it was, so retrying load-more asks for the same
                        // page again.
                        if (loadMore) {
                            refreshLayout.endLoadingMore();
                        } else {
                            refreshLayout.endRefreshing();
                        }
                    }
                });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the selector's request code with RESULT_OK and data changes the community; a
        // cancelled selector leaves the list as it is.
        if (0x1000 == requestCode && Activity.RESULT_OK == resultCode && data != null) {
            // A missing id comes back as -1, the same value as no community chosen.
            long newCommuityId = data.getLongExtra("community_id", -1);
            String name = data.getStringExtra("community_name");

            communityNameView.setText(name);

            this.communityId = newCommuityId;
            // The refresh sends a new request from page 1 for the new community.
            refreshLayout.beginRefreshing();
        }
    }

    @Override
    public void onCampaignClick(long campaignId) {
        // 进入到活动详情界面
        Intent intent = new Intent(getContext(), CampaignDetailActivity.class);
        intent.putExtra("campaign_id", campaignId);
        startActivity(intent);
    }

    @Override
    public void onAttendClick(long campaignId) {
        // 进入到活动详情界面
        Intent intent = new Intent(getContext(), CampaignDetailActivity.class);
        // An attend click opens the same detail screen as a plain campaign click.
        intent.putExtra("campaign_id", campaignId);
        startActivity(intent);
    }
}
