/*
 * Shows one member's demand posts or news posts as a paged list, depending on the "is_demand"
 * intent extra. Pull-to-refresh and load-more come from BGARefreshLayout. A refresh resets paging
 * to page 1 and replaces the adapter items, while load-more appends items. After each response the
 * next page number is taken from the server's page info, and load-more stops once the last page
 * has arrived. Item clicks open the profile or detail screen, and the option sheet closes,
 * completes or deletes a post through ApiClient. Success is broadcast on EventBus, and this
 * activity subscribes to those same events, so its own list is updated by the same handlers that
 * serve other screens.
 */
package cn.dalbevia.marsroom.features.demand;

import android.app.Dialog;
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
import cn.dalbevia.marsroom.account.AccountManager;
import cn.dalbevia.marsroom.app.BaseActivity;
import cn.dalbevia.marsroom.features.community.adapter.DemandAdapter;
import cn.dalbevia.marsroom.features.community.item.DemandNewsItem;
import cn.dalbevia.marsroom.features.demand.event.DemandEvent;
import cn.dalbevia.marsroom.features.me.personinfo.PersonInfoActivity;
import cn.dalbevia.marsroom.features.me.personinfo.event.RefreshEvents;
import cn.dalbevia.marsroom.server.ApiClient;
import cn.dalbevia.marsroom.server.JsonCallback;
import cn.dalbevia.marsroom.server.result.BaseResult;
import cn.dalbevia.marsroom.server.result.DemandNewsListResult;
import cn.dalbevia.marsroom.server.result.base.DemandItemBean;
import cn.dalbevia.marsroom.server.result.bean.PageInfoBean;
import cn.dalbevia.marsroom.tools.dialog.DialogUtils;
import cn.dalbevia.marsroom.tools.iossheet.BottomMenuFragment;
import cn.dalbevia.marsroom.tools.iossheet.SheetItem;
import cn.dalbevia.marsroom.tools.recycler.RefreshViewHolder;
import cn.dalbevia.marsroom.tools.toast.TopToast;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 用户的需求或动态列表
 */
public class DemandOrNewsAllActivity extends BaseActivity implements BGARefreshLayout.BGARefreshLayoutDelegate, DemandNewsItem.OnDemandClickListener {

    // 是否是需求，true 是需求，false 是动态
    private boolean isDemand;

    private TextView titleView;
    /**
     * Next 1-based page to request. A refresh sets it to 1, and each page-info response sets it to
     * the server's page number plus one.
     */
    private int pageIndex;
    /**
     * Set once the server's page number equals the computed total page count. It blocks load-more
     * until the next refresh clears it.
     */
    private boolean noMoreData;

    /**
     * Owner of the listed posts, or -1 when the intent carries no "member_id". It is compared with
     * the logged-in user id to decide whether option buttons appear and whether the saved post
     * counts get updated.
     */
    private long memberId;

    private RecyclerView recyclerView;
    private DemandAdapter adapter;
    private BGARefreshLayout refreshLayout;

    /**
     * Shown while a status update or delete request is in flight, and dismissed in both callbacks
     * of those requests.
     */
    private Dialog loadingDialog;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_list);
        initView();
        initData();
        // Registration happens after initData, so the first refresh is already started before any
        // event can arrive.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering stops EventBus from delivering events to this activity after it is
        // destroyed.
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void initView() {
        loadingDialog = DialogUtils.createLoadingDialog(this, false);
        recyclerView = (RecyclerView) findViewById(R.id.user_list_recycler);
        refreshLayout = (BGARefreshLayout) findViewById(R.id.user_list_refresh);
        titleView = (TextView) findViewById(R.id.user_list_title);
        findViewById(R.id.user_list_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void initData() {
        memberId = getIntent().getLongExtra("member_id", -1);
        isDemand = getIntent().getBooleanExtra("is_demand", false);
        titleView.setText(getString(isDemand ? R.string.demand : R.string.news));
        initRefreshLayout();
        initRecyclerView();
        // Starting the refresh programmatically makes the layout call
        // onBGARefreshLayoutBeginRefreshing, which loads page 1, so the screen fills itself on
        // open.
        refreshLayout.beginRefreshing();
    }

    private void initRefreshLayout() {
        RefreshViewHolder holder = new RefreshViewHolder(this, true);
        refreshLayout.setRefreshViewHolder(holder);
        refreshLayout.setDelegate(this);
        // The load-more footer stays hidden until loadList re-enables it on a refresh, and it is
        // hidden again when the last page arrives.
        refreshLayout.setIsShowLoadingMoreView(false);
    }

    private void initRecyclerView() {
        // With no item animator, removals and status or favorite updates from the event handlers
        // redraw without animation.
        recyclerView.setItemAnimator(null);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        // The adapter receives the UI type as an enum ordinal, not as the enum itself.
        adapter = new DemandAdapter(this,
            isDemand ? DemandNewsItem.UI_TYPE.DEMAND.ordinal() : DemandNewsItem.UI_TYPE.NEWS.ordinal(),
            this);
        // Option buttons are hidden on other members' posts, so close, complete and delete are
        // only offered for the user's own list.
        if (AccountManager.INSTANCE.getUserId() != memberId) {
            adapter.setHideOption(true);
        }
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onBGARefreshLayoutBeginRefreshing(BGARefreshLayout refreshLayout) {
        // When offline, the refresh is ended at once so the header does not keep spinning with no
        // request behind it.
        if (!NetworkUtil.isNetworkAvailable(this)) {
            TopToast.makeToast(getString(R.string.network_error)).show();
            this.refreshLayout.endRefreshing();
            return;
        }
        loadList(false);
    }

    @Override
    public boolean onBGARefreshLayoutBeginLoadingMore(BGARefreshLayout refreshLayout) {
        // Returning false tells the layout that no load-more has started, so it shows no loading
        // state.
        if (noMoreData) {
            return false;
        }
        if (!NetworkUtil.isNetworkAvailable(this)) {
            TopToast.makeToast(getString(R.string.network_error)).show();
            this.refreshLayout.endLoadingMore();
            return false;
        }
        loadList(true);
        return true;
    }

    private void loadList(final boolean loadMore) {
        // Only a refresh resets paging; load-more keeps the pageIndex left by the previous
        // response.
        if (!loadMore) {
            noMoreData = false;
            refreshLayout.setIsShowLoadingMoreView(true);
            pageIndex = 1;
        }
        // The request asks for 10 posts per page, with type 1 for demands and 0 for news, the same
        // numbering PostDemandOrNewsActivity uses when posting.
        ApiClient.getMemberPosts(
            memberId, pageIndex, 10, isDemand ? 1 : 0, new JsonCallback<DemandNewsListResult>() {
                @Override
                public void onSuccess(DemandNewsListResult response, int id) {
                    super.onSuccess(response, id);
                    // When the response calls for re-login, the method returns before ending the
                    // refresh or load-more indicator.
                    if (checkRelogin(response)) {
                        return;
                    }
                    if (loadMore) {
                        refreshLayout.endLoadingMore();
                    } else {
                        refreshLayout.endRefreshing();
                    }

                    // This stays false, and the server message is shown, when the code is
                    // non-zero, when data is null, or when the response itself is null.
                    boolean handleSuccess = false;
                    if (response != null && response.getCode() == 0) {
                        List<DemandItemBean> list = response.getData();
                        if (list != null) {
                            if (loadMore) {
                                adapter.addItems(list);
                            } else {
                                adapter.setItems(list);
                            }
                            handleSuccess = true;
                        }
                        PageInfoBean pageInfoBean = response.getInfo();
                        if (pageInfoBean != null) {
                            pageIndex = pageInfoBean.getPageNumber();
                            // Worked example: a total of 23 with a page size of 10 gives 23 / 10 =
                            // 2 and a remainder of 3, so totalPage becomes 3. A total of 20 gives
                            // exactly 2 pages.
                            int totalPage = pageInfoBean.getTotal() / pageInfoBean.getPageSize();
                            int cur = pageInfoBean.getTotal() % pageInfoBean.getPageSize();
                            // For the user's own list, the server total overwrites the saved
                            // demand or post count, keeping the profile counters in line with the
                            // server.
                            if (memberId == AccountManager.INSTANCE.getUserId()) {
                                if (isDemand) {
                                    AccountManager.INSTANCE.getSaveInfo().setDemand_count(pageInfoBean.getTotal());
                                } else {
                                    AccountManager.INSTANCE.getSaveInfo().setPost_count(pageInfoBean.getTotal());
                                }
                            }
                            if (cur > 0) {
                                totalPage++;
                            }
                            // When the server reports page 3 of 3, load-more is turned off.
                            // pageIndex still advances to 4 but is not requested until a refresh
                            // resets it.
                            if (pageIndex == totalPage) {
                                noMoreData = true;
                                refreshLayout.setIsShowLoadingMoreView(false);
                            }
                            pageIndex++;
                        }
                    }

                    if (!handleSuccess) {
                        TopToast
                            .makeToast(
                                response != null ? response.getMsg() : getString(R.string.network_error))
                            .show();
                    }
                }

                @Override
                public void onError(Call call, Exception e, int id) {
                    super.onError(call, e, id);
                    TopToast.makeToast(getString(R.string.network_error)).show();
                    if (loadMore) {
                        refreshLayout.endLoadingMore();
                    } else {
                        refreshLayout.endRefreshing();
                    }
                }
            });
    }

    private void openPersonInfo(long memberId) {
        Intent intent = new Intent(this, PersonInfoActivity.class);
        intent.putExtra("member_id", memberId);
        startActivity(intent);
    }

    private void openDemandDetail(long demandId) {
        Intent intent = new Intent(this, DemandDetailActivity.class);
        intent.putExtra("is_demand", isDemand);
        intent.putExtra("demand_id", demandId);
        // The detail screen is always opened with options shown, whoever owns the post.
        intent.putExtra("is_show_option", true);
        startActivity(intent);
    }

    @Override
    public void onUserClick(DemandNewsItem demandNewsItem) {
        DemandItemBean data = demandNewsItem.getInflateData();
        if (data != null) {
            openPersonInfo(data.getMember_id());
        }
    }

    @Override
    public void onItemClick(DemandNewsItem demandNewsItem) {
        DemandItemBean data = demandNewsItem.getInflateData();
        if (data != null) {
            openDemandDetail(data.getId());
        }
    }

    @Override
    public void onCommentClick(DemandNewsItem demandNewsItem) {

    }

    @Override
    public void onOptionClick(DemandNewsItem demandNewsItem) {
        DemandItemBean data = demandNewsItem.getInflateData();
        if (data != null) {
            final long demandId = data.getId();
            List<SheetItem> items = new ArrayList<>();
            // Only posts whose status is 0 can still be completed; any other status shows the
            // completed-status label instead of the action.
            final boolean canComplete = data.getDemandStatus() == 0;
            // Demand posts get two sheet entries, "close" and "complete"; news posts get a single
            // "delete" entry.
            if (isDemand) {
                // 关闭需求
                items.add(new SheetItem(
                    getString(R.string.close_demand)));
                items.add(new SheetItem(
                    canComplete ? getString(R.string.complete_demand) : getString(R.string.complete_demand_status)));
            } else {
                items.add(new SheetItem(
                    getString(R.string.delete_demand)));
            }
            BottomMenuFragment
                .newInstance(this).setMenuItems(items)
                .setOnMenuItemClickListener(new BottomMenuFragment.OnMenuItemClickListener() {
                    @Override
                    public void onMenuItemClick(TextView sheetItemTextView, int position) {
                        // Position 0 is "close" for demands and "delete" for news, and both send
                        // the post to deleteDemand. Position 1 exists only for demands, and it
                        // does nothing when the demand can no longer be completed.
                        if (position == 0) {
                            // 删除
                            deleteDemand(demandId);
                        } else {
                            if (canComplete) {
                                // 更改需求状态
                                updateDemandStatus(demandId, 1);
                            }
                        }
                    }
                }).show();
        }
    }

    /**
     * 更改需求状态
     */
    private void updateDemandStatus(final long demandId, final int status) {
        DialogUtils.showDialog(loadingDialog);
        ApiClient.updateDemandStatus(demandId, status, new JsonCallback<BaseResult>() {
            @Override
            public void onError(Call call, Exception e, int id) {
                super.onError(call, e, id);
                DialogUtils.dismissDialog(loadingDialog);
                TopToast.makeToast(getString(R.string.network_error)).show();
            }

            @Override
            public void onSuccess(BaseResult response, int id) {
                super.onSuccess(response, id);
                DialogUtils.dismissDialog(loadingDialog);
                if (checkRelogin(response)) {
                    return;
                }
                boolean handleSuccess = false;
                if (response != null && response.getCode() == 0) {
                    handleSuccess = true;
                    // The list is not changed directly. The posted event reaches handleUpdate
                    // here, and any other subscribed screen, which updates the item's status.
                    EventBus.getDefault().post(new DemandEvent.UpdateStatusEvent(demandId, status));
                }
                if (!handleSuccess) {
                    TopToast
                        .makeToast(response != null ? response.getMsg() : getString(R.string.network_error))
                        .show();
                }
            }
        });

    }

    /**
     * 刷新列表
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleRefresh(RefreshEvents.RefreshEvent refreshEvent) {
        if (refreshEvent != null) {
            // Any refresh event reloads the list from page 1 through the same path as a pull-down
            // refresh.
            refreshLayout.beginRefreshing();
        }
    }

    /**
     * 删除需求或者动态
     *
     * @param deleteEvent 数据
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleDelete(DemandEvent.DeleteEvent deleteEvent) {
        if (deleteEvent != null) {
            long postId = deleteEvent.getPostId();
            // Removes the post by id. This covers deletes made here and deletes posted by other
            // screens.
            adapter.removeById(postId);
        }
    }

    /**
     * 更改需求或者动态的状态
     *
     * @param updateEvent 数据
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleUpdate(DemandEvent.UpdateStatusEvent updateEvent) {
        if (updateEvent != null) {
            long postId = updateEvent.getPostId();
            int status = updateEvent.getStatus();
            adapter.updateStatus(postId, status);
        }
    }

    /**
     * 点赞
     *
     * @param favEvent 数据
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleFavEvent(DemandEvent.clickFavEvent favEvent) {
        if (favEvent != null) {
            long postId = favEvent.getPostId();
            boolean fav = favEvent.isFav();
            // Updates the favorite state of the matching post so the list agrees with the screen
            // where the like was toggled.
            adapter.updateFavorite(postId, fav);
        }
    }

    /**
     * 删除需求
     */
    private void deleteDemand(final long postId) {
        DialogUtils.showDialog(loadingDialog);
        ApiClient.deletePost(postId, new JsonCallback<BaseResult>() {

            @Override
            public void onSuccess(BaseResult response, int id) {
                super.onSuccess(response, id);
                DialogUtils.dismissDialog(loadingDialog);
                if (checkRelogin(response)) {
                    return;
                }
                if (response != null && response.getCode() == 0) {
                    // Decrements the saved demand or news count to match this list's type. The
                    // posted DeleteEvent then removes the row through handleDelete.
                    if (isDemand) {
                        AccountManager.INSTANCE.deleteDemandCount();
                    } else {
                        AccountManager.INSTANCE.deleteNewsCount();
                    }
                    EventBus.getDefault().post(new DemandEvent.DeleteEvent(postId));
                } else {
                    TopToast.makeToast(response != null ? response.getMsg()
                        : getString(R.string.delete_demand_error)).show();
                }
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                super.onError(call, e, id);
                DialogUtils.dismissDialog(loadingDialog);
                TopToast.makeToast(getString(R.string.network_error)).show();
            }
        });

    }
}
