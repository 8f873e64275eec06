/*
 * Shows team recommendations in a two-column staggered grid with pull-to-refresh and load-more
 * paging, and opens a team's detail screen on tap. initData starts refreshing after initView has
 * attached the refresh delegate and the adapter. The refresh callback reloads from page 1 and the
 * load-more callback asks for the next page, both through loadTeams. pageNumber and reachedEnd
 * carry the paging state across requests and are updated from each response's page info. A tapped
 * team's id, name, tag and avatar go as intent extras to TeamDescDetail, which uses them to fill
 * its screen before its own request.
 */
package cn.dalbevia.marsroom.features.room;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;

import cn.bingoogolapple.refreshlayout.BGARefreshLayout;
import cn.dalbevia.commonutils.NetworkUtil;
import cn.dalbevia.marsroom.R;
import cn.dalbevia.marsroom.app.BaseActivity;
import cn.dalbevia.marsroom.features.room.adapter.TeamRecommendAdapter;
import cn.dalbevia.marsroom.features.room.item.TeamRecommendItem;
import cn.dalbevia.marsroom.server.ApiClient;
import cn.dalbevia.marsroom.server.JsonCallback;
import cn.dalbevia.marsroom.server.result.TeamListResult;
import cn.dalbevia.marsroom.server.result.bean.PageInfoBean;
import cn.dalbevia.marsroom.server.result.bean.TeamBean;
import cn.dalbevia.marsroom.tools.recycler.RefreshViewHolder;
import cn.dalbevia.marsroom.tools.toast.TopToast;

import java.util.List;

import okhttp3.Call;

/**
 * 群列表
 */
public class TeamListActivity extends BaseActivity implements BGARefreshLayout.BGARefreshLayoutDelegate,
        TeamRecommendItem.OnTeamClickListener {

    private RecyclerView recyclerView;
    private BGARefreshLayout refreshLayout;

    private TeamRecommendAdapter adapter;

    /**
     * Next page to request; reset to 1 by a refresh, and set to the server's page plus one after a
     * response with page info.
     */
    private int pageNumber;
    /**
     * Set once the last page arrives; load-more does nothing until a refresh clears it.
     */
    private boolean reachedEnd;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_team_list);

        initView();

        // Must come after initView: beginRefreshing calls the delegate set in initRefresh, and
        // that path uses the adapter built in initList.
        initData();
    }

    @Override
    protected void initView() {
        recyclerView = findViewById(R.id.all_team_community_scroller);
        refreshLayout = findViewById(R.id.all_team_community_refresh);

        // 关闭
        findViewById(R.id.all_team_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TeamListActivity.this.finish();
            }
        });

        initRefresh();

        initList();
    }

    @Override
    protected void initData() {
        refreshLayout.beginRefreshing();
    }

    private void initRefresh() {
        RefreshViewHolder viewHolder = new RefreshViewHolder(this, true);
        refreshLayout.setRefreshViewHolder(viewHolder);
        refreshLayout.setDelegate(this);
        // Hidden until a fresh load in loadTeams turns it on.
        refreshLayout.setIsShowLoadingMoreView(false);
    }

    private void initList() {
        recyclerView.setItemAnimator(null);
        // Two vertical columns; items in the two columns may have different heights.
        recyclerView.setLayoutManager(new StaggeredGridLayoutManager(2,
                StaggeredGridLayoutManager.VERTICAL));

        adapter = new TeamRecommendAdapter();
        adapter.setOnItemClickListener(this);
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onBGARefreshLayoutBeginRefreshing(BGARefreshLayout refreshLayout) {
        // 结束动画在结果返回之后

        if (!NetworkUtil.isNetworkAvailable(this)) {
            // No request can be sent, so the spinner is stopped at once.
            this.refreshLayout.endRefreshing();
            return;
        }

        loadTeams(false);
    }

    @Override
    public boolean onBGARefreshLayoutBeginLoadingMore(BGARefreshLayout refreshLayout) {

        // Returning false tells the layout that no load is in progress, so no footer spinner runs.
        if (reachedEnd) {
            // 加载完毕
            return false;
        }

        if (!NetworkUtil.isNetworkAvailable(this)) {
            this.refreshLayout.endRefreshing();
            return false;
        }

        loadTeams(true);

        // True keeps the footer showing until the response calls endLoadingMore.
        return true;
    }

    // 拉取数据
    private void loadTeams(final boolean loadMore) {
        if (!loadMore) {
            // 重新开始
            reachedEnd = false;
            // 显示加载更多footer
            refreshLayout.setIsShowLoadingMoreView(true);
            // 将pageNumber置1
            pageNumber = 1;
        }
        // Requests page pageNumber with 20 teams per page; the first argument is passed as 0.
        ApiClient.getTeamRecommendations(0, pageNumber, 20,
                new JsonCallback<TeamListResult>() {
            @Override
            public void onSuccess(TeamListResult respData, int sequence) {
                super.onSuccess(respData, sequence);

                // Whichever of endLoadingMore() and endRefreshing() matches the request runs before the relogin return.
                if (loadMore) {
                    refreshLayout.endLoadingMore();
                } else {
                    refreshLayout.endRefreshing();
                }

                // A response that needs a new login is not used any further.
                if (checkRelogin(respData)) {
                    return;
                }

                if (respData != null && respData.getCode() == 0) {
                    // 成功
                    List<TeamBean> data = respData.getData();
                    // An empty or null list leaves the adapter untouched, so a refresh that
                    // returns nothing keeps the old teams on screen.
                    if (data != null && data.size() > 0) {
                        // 有数据
                        if (adapter != null) {
                            // 加载更多or重新拉取
                            if (loadMore) {
                                // 加载更多
                                adapter.appendItems(data);
                            } else {
                                // 重新拉取
                                adapter.setItems(data);
                            }
                        }
                    }

                    // 更新页码信息
                    PageInfoBean infoBean = respData.getInfo();
                    // Page info is read even when the list was empty.
                    if (infoBean != null) {
                        pageNumber = infoBean.getPageNumber();
                        // 总页数
                        int pageCount = infoBean.getTotal() / infoBean.getPageSize();
                        // Example: total 41 and page size 20 give 41 / 20 = 2 with remainder 1, so
                        // there are 3 pages. A reply for page 3 or higher sets reachedEnd, and
                        // pageNumber becomes 4.
                        if (infoBean.getTotal() % infoBean.getPageSize() > 0) {
                            pageCount++;
                        }
                        // 已加载到最后一页
                        if (pageNumber >= pageCount) {
                            reachedEnd = true;
                            refreshLayout.setIsShowLoadingMoreView(false);
                        }
                        // ++
                        pageNumber++;
                    }
                }
            }

            @Override
            public void onError(Call call, Exception e, int sequence) {
                super.onError(call, e, sequence);

                // A transport error closes the matching animation and leaves pageNumber unchanged,
                // so the next load-more asks for the same page again.
                if (loadMore) {
                    refreshLayout.endLoadingMore();
                } else {
                    refreshLayout.endRefreshing();
                }

                TopToast.makeToast(getString(R.string.network_error)).show();
            }
        });
    }

    // 群点击
    @Override
    public void onTeamClick(TeamBean bean) {
        // 跳转群详细
        Intent intent = new Intent(this, TeamDescDetail.class);
        // These keys match the ones read in TeamDescDetail.initData.
        intent.putExtra("team_id", bean.getId());
        intent.putExtra("team_name", bean.getTeam_name());
        intent.putExtra("team_tag", bean.getTeam_tag());
        intent.putExtra("team_image", bean.getAvatar());

        startActivity(intent);
    }
}
