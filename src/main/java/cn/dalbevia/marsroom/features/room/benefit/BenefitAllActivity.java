/*
 * Shows benefits in a pull-to-refresh RecyclerView and pages through them from the server.
 * onCreate builds the views, then initData reads the search key and starts a refresh. The refresh
 * layout calls back into this activity, which sends loadData for a fresh load or a load-more.
 * loadData's callback ends the matching indicator, replaces or appends the adapter's beans, and
 * works out the next page from the server's page info. Tapping a row opens BenefitDetailActivity
 * with that bean's id.
 */
package cn.dalbevia.marsroom.features.room.benefit;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;

import cn.bingoogolapple.refreshlayout.BGARefreshLayout;
import cn.dalbevia.commonutils.NetworkUtil;
import cn.dalbevia.marsroom.R;
import cn.dalbevia.marsroom.app.BaseActivity;
import cn.dalbevia.marsroom.features.room.benefit.adapter.BenefitAdapter;
import cn.dalbevia.marsroom.features.room.benefit.item.OnBenefitClickListener;
import cn.dalbevia.marsroom.server.ApiClient;
import cn.dalbevia.marsroom.server.JsonCallback;
import cn.dalbevia.marsroom.server.result.BenefitListResult;
import cn.dalbevia.marsroom.server.result.bean.BenefitBean;
import cn.dalbevia.marsroom.server.result.bean.PageInfoBean;
import cn.dalbevia.marsroom.tools.recycler.RefreshViewHolder;
import cn.dalbevia.marsroom.tools.toast.TopToast;

import java.util.List;

import okhttp3.Call;

/**
 * Paged benefit list, optionally filtered by the "search_key" extra. `page` is the next page to
 * ask for; `reachedEnd` set to true blocks further load-more requests.
 */
public class BenefitAllActivity extends BaseActivity implements View.OnClickListener, BGARefreshLayout.BGARefreshLayoutDelegate {
    private BGARefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private BenefitAdapter adapter;

    private int page;
    private boolean reachedEnd;

    private String searchKey;

    @Override
    protected void onCreate(@Nullable Bundle saveInstance) {
        super.onCreate(saveInstance);

        setContentView(R.layout.activity_benefit_all);

        initView();
        initData();
    }

    @Override
    protected void initView() {
        findViewById(R.id.benefit_all_back).setOnClickListener(this);

        refreshLayout = findViewById(R.id.benefit_all_refresh);
        recyclerView = findViewById(R.id.benefit_all_recycler);

        initRefresh();
        initRecycler();
    }

    @Override
    protected void initData() {
        // searchKey must be set before refreshLayout.beginRefreshing() runs, because loadData sends it with
        // every request.
        searchKey = getIntent().getStringExtra("search_key");

        refreshLayout.beginRefreshing();
    }

    private void initRefresh() {
        RefreshViewHolder refreshHolder = new RefreshViewHolder(this, true);
        refreshLayout.setRefreshViewHolder(refreshHolder);
        refreshLayout.setDelegate(this);
        // The load-more view starts hidden; each fresh load in loadData turns it on again.
        refreshLayout.setIsShowLoadingMoreView(false);

    }

    private void initRecycler() {
        // A null animator removes the default item animations when the adapter's rows change.
        recyclerView.setItemAnimator(null);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));

        adapter = new BenefitAdapter();
        adapter.setItemClickListener(new OnBenefitClickListener() {
            @Override
            public void onBenefitClick(BenefitBean bean) {
                if(bean != null) {
                    long benefitId = bean.getId();

                    Intent intent = new Intent();
                    intent.setClass(BenefitAllActivity.this, BenefitDetailActivity.class);
                    // BenefitDetailActivity reads this key as a long, with -1 when it is absent.
                    intent.putExtra("benefit_id", benefitId);
                    startActivity(intent);
                }
            }
        });
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onClick(View v) {
        if(v.getId() == R.id.benefit_all_back) {
            finish();
        }
    }

    @Override
    public void onBGARefreshLayoutBeginRefreshing(BGARefreshLayout bgaRefreshLayout) {
        //刷新
        if(!NetworkUtil.isNetworkAvailable(this)) {
            // Without a network no request is sent, but the layout's endRefreshing() is still called, the same
            // call made when a non-load-more request finishes.
            refreshLayout.endRefreshing();
            return;
        }
        loadData(false);
    }

    @Override
    public boolean onBGARefreshLayoutBeginLoadingMore(BGARefreshLayout bgaRefreshLayout) {
        //加载更多
        if(reachedEnd) {
            // Returns false while `reachedEnd` is set or offline, and true only when a request was
            // actually started.
            return false;
        }

        if(!NetworkUtil.isNetworkAvailable(this)) {
            // Offline, it calls endRefreshing rather than endLoadingMore, and the request is
            // skipped.
            refreshLayout.endRefreshing();
            return false;
        }

        loadData(true);

        return true;
    }

    private void loadData(final boolean loadMore) {
        // A fresh load restarts at page 1 and clears `reachedEnd`, so load-more works again.
        if(!loadMore) {
            reachedEnd = false;
            refreshLayout.setIsShowLoadingMoreView(true);
            page = 1;
        }

        // The first argument 0 is the same value BenefitHomeActivity uses for its horizontal
        // strip. The page size is fixed at 10, and searchKey is null when the activity was opened
        // without a search.
        ApiClient.getBenefitList(0, page, 10, searchKey, new JsonCallback<BenefitListResult>() {
            @Override
            public void onSuccess(BenefitListResult result, int id) {
                super.onSuccess(result, id);
                // The indicator is ended before checkRelogin, so it also stops when that check
                // returns early.
                if(loadMore) {
                    refreshLayout.endLoadingMore();
                }else {
                    refreshLayout.endRefreshing();
                }
                if(checkRelogin(result)) {
                    return;
                }
                // done becomes true only when at least one bean arrived. A failed code, a null
                // result or an empty page all fall through to the toast.
                boolean done = false;
                if(result != null && result.getCode() == 0) {
                    List<BenefitBean> beans = result.getData();
                    if(beans != null && beans.size() > 0) {
                        done = true;
                        if(adapter != null) {
                            if(loadMore) {
                                adapter.appendBeans(beans);
                            }else {
                                adapter.setBeans(beans);
                            }
                        }
                    }

                    // Page info is read even when the data list is empty, so an empty last page
                    // can still set reachedEnd.
                    PageInfoBean infoBean = result.getInfo();
                    if(infoBean != null) {
                        // The next page comes from the server's pageNumber, not from the local
                        // counter, and is then incremented.
                        page = infoBean.getPageNumber();
                        // Ceiling division: total 25 with pageSize 10 gives 2, and the remainder 5
                        // makes it 3. A total of 0 gives 0 pages, so reachedEnd is set only if
                        // pageNumber is also 0. A pageSize of 0 throws ArithmeticException here.
                        int pageCount = infoBean.getTotal() / infoBean.getPageSize();
                        if((infoBean.getTotal() % infoBean.getPageSize()) > 0) {
                            pageCount += 1;
                        }
                        // On the last page, further load-more is blocked and its view hidden.
                        // Example: server page 3 of 3 sets `reachedEnd`, and page becomes 4.
                        if(page == pageCount) {
                            reachedEnd = true;
                            refreshLayout.setIsShowLoadingMoreView(false);
                        }
                        page += 1;
                    }
                }

                // Uses the server's msg whenever result is non-null, even for a successful code
                // with no beans. The local fallback depends on whether a search key is set.
                if(!done) {
                    if(TextUtils.isEmpty(searchKey)) {
                        String msg = (result == null ? getString(R.string.benefit_all_get_list_fail) : result.getMsg());
                        TopToast.makeToast(msg).show();
                    }else {
                        String msg = (result == null ? getString(R.string.benefit_all_search_list_fail) : result.getMsg());
                        TopToast.makeToast(msg).show();
                    }
                }
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                super.onError(call, e, id);
                if(loadMore) {
                    refreshLayout.endLoadingMore();
                }else {
                    refreshLayout.endRefreshing();
                }
                // page and reachedEnd are left unchanged, so the next load-more asks for the same
                // page again.
                TopToast.makeToast(getString(R.string.network_error)).show();
            }
        });
    }
}
