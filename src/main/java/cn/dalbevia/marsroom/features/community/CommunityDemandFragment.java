/*
 * Shows a pull-to-refresh, paged list of either demand or news posts, chosen by the "is_demand"
 * argument, with a floating post button that slides away while the list scrolls down and comes
 * back on scroll up. Refresh and load-more gestures from BGARefreshLayout both reach
 * fetchDemandList, which asks ApiClient for ten items per page and either replaces or appends the
 * adapter's rows, keeping the next page number and whether the last page was reached. Row taps
 * open profile, detail or post screens, and the option sheet sends delete, status, blacklist or
 * follow requests. Successful changes are posted on EventBus, and this fragment's own subscribers
 * apply them to the adapter, so this list and any other subscriber react the same way.
 */
package cn.dalbevia.marsroom.features.community;

import android.animation.ValueAnimator;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.bingoogolapple.refreshlayout.BGARefreshLayout;
import cn.dalbevia.commonutils.DensityUtil;
import cn.dalbevia.commonutils.NetworkUtil;
import cn.dalbevia.marsroom.R;
import cn.dalbevia.marsroom.account.AccountManager;
import cn.dalbevia.marsroom.app.BaseFragment;
import cn.dalbevia.marsroom.features.community.adapter.DemandAdapter;
import cn.dalbevia.marsroom.features.community.item.DemandNewsItem;
import cn.dalbevia.marsroom.features.demand.DemandDetailActivity;
import cn.dalbevia.marsroom.features.demand.PostDemandOrNewsActivity;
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

import org.greenrobot.eventbus.ThreadMode;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * Serves as the click listener for the post button, the refresh-layout delegate and the row
 * callback target handed to DemandAdapter.
 */
public class CommunityDemandFragment extends BaseFragment implements View.OnClickListener, BGARefreshLayout.BGARefreshLayoutDelegate, DemandNewsItem.OnDemandClickListener {
    private BGARefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private LinearLayout postButton;
    private DemandAdapter adapter;
    /**
     * True lists demand posts, false lists news; it stays false when the fragment has no
     * arguments.
     */
    private boolean isDemand;

    /**
     * Page number the next request asks for; a refresh resets it to 1, and each successful
     * response sets it to the server's page number plus one.
     */
    private int page = 0;
    /**
     * Set once the page just returned is the last one; load-more is refused until the next refresh
     * clears it.
     */
    private boolean noMoreData = false;
    private Dialog loadingDialog;

    /**
     * Pixel distance the post button is pushed down when hidden, derived from 80dp in
     * initRecyclerView.
     */
    private int buttonHeight;
    /**
     * True while a slide runs, so scroll events during the 200 ms slide cannot start a competing
     * animator.
     */
    private boolean animating;
    /**
     * Settled state of the button; it changes only when an animation reaches its end value.
     */
    private boolean buttonVisible = true;

    /**
     * Only a boolean is stored, so any UI_TYPE other than DEMAND produces a news list.
     */
    public static CommunityDemandFragment newInstance(DemandNewsItem.UI_TYPE type) {
        CommunityDemandFragment communityDemandFragment = new CommunityDemandFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean("is_demand", type == DemandNewsItem.UI_TYPE.DEMAND);
        communityDemandFragment.setArguments(bundle);
        return communityDemandFragment;
    }

    @Override
    protected View createView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_community_demand, container, false);
        Bundle args = getArguments();
        // Without arguments isDemand keeps its default of false and the fragment behaves as the
        // news list.
        if (args != null) {
            isDemand = args.getBoolean("is_demand");
        }
        refreshLayout = (BGARefreshLayout) view.findViewById(R.id.demand_refresh);
        recyclerView = (RecyclerView) view.findViewById(R.id.demand_recycler);
        postButton = (LinearLayout) view.findViewById(R.id.demand_post_new_demand);
        postButton.setOnClickListener(this);

        TextView postTipView = (TextView) view.findViewById(R.id.demand_post_new_demand_tip);
        postTipView.setText(getString(isDemand ? R.string.home_post_demand : R.string.home_post_news));

        initRefreshLayout();
        initRecyclerView();
        loadingDialog = DialogUtils.createLoadingDialog(getContext(), false);

        // Registered only after refreshLayout and adapter exist, because the subscribers below use
        // both; onDestroy undoes it.
        EventBus.getDefault().register(this);

        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The isRegistered check skips unregistering when createView never ran.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    @Override
    protected void loadData() {
        super.loadData();
        // Starting the refresh in code makes the layout call onBGARefreshLayoutBeginRefreshing, so
        // the first load goes through the same path as a pull.
        refreshLayout.beginRefreshing();
    }

    private void initRefreshLayout() {
        RefreshViewHolder viewHolder = new RefreshViewHolder(getContext(), true);
        refreshLayout.setRefreshViewHolder(viewHolder);
        refreshLayout.setDelegate(this);
    }

    private void initRecyclerView() {
        // 80dp in pixels, used as both the hide distance and the start value of the show
        // animation.
        buttonHeight = DensityUtil.dp2px(getContext(), 80.0F);
        // With no item animator, rows added, removed or changed by the adapter update in place
        // without the default animations.
        recyclerView.setItemAnimator(null);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        DemandNewsItem.UI_TYPE type = isDemand ? DemandNewsItem.UI_TYPE.DEMAND : DemandNewsItem.UI_TYPE.NEWS;
        // The adapter gets the ordinal of the same type that decides the request type in
        // fetchDemandList.
        adapter = new DemandAdapter(getContext(), type.ordinal(), this);
        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                if (dy == 0) {
                    return;
                }
                // scrolling up shows the post button, scrolling down hides it
                toggleActionButton(dy < 0);
            }
        });
    }

    /**
     * Does nothing when the button is already in the requested state or a slide is still running;
     * since buttonVisible flips only at the end, a scroll reversal mid-slide is dropped and a
     * later scroll event decides again.
     */
    private void toggleActionButton(boolean show) {
        if (show == buttonVisible) {
            return;
        }
        if (animating) {
            return;
        }
        animating = true;
        if (show) {
            // Showing slides translationY from buttonHeight back to 0, the button's laid-out
            // position.
            final ValueAnimator animator = ValueAnimator.ofInt(buttonHeight, 0).setDuration(200);
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    int trans = (int) animator.getAnimatedValue();
                    postButton.setTranslationY(trans);
                    // ValueAnimator finishes on its exact end value, so the last frame reports 0
                    // and releases the animating flag.
                    if (trans == 0) {
                        animating = false;
                        buttonVisible = true;
                    }
                }
            });
            animator.start();
        } else {
            // Hiding moves translationY from 0 down to buttonHeight, pushing the button below its
            // place by its own height.
            final ValueAnimator animator = ValueAnimator.ofInt(0, buttonHeight).setDuration(200);
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    int trans = (int) animator.getAnimatedValue();
                    postButton.setTranslationY(trans);
                    // The last frame equals buttonHeight exactly, which is the only point where
                    // the hidden state is recorded.
                    if (trans == buttonHeight) {
                        animating = false;
                        buttonVisible = false;
                    }
                }
            });
            animator.start();
        }
    }

    @Override
    public void onBGARefreshLayoutBeginRefreshing(BGARefreshLayout bgaRefreshLayout) {
        // Without a context or network the refresh is ended at once so the header does not keep
        // spinning.
        if (getContext() != null && NetworkUtil.isNetworkAvailable(getContext())) {
            fetchDemandList(false);
        } else {
            TopToast.makeToast(getString(R.string.network_error)).show();
            refreshLayout.endRefreshing();
        }
    }

    @Override
    public boolean onBGARefreshLayoutBeginLoadingMore(BGARefreshLayout bgaRefreshLayout) {
        // The return value tells the layout whether a load is running: false once noMoreData is
        // set, and false without network after the footer is closed.
        boolean load = false;
        if (!noMoreData) {
            if (getContext() != null && NetworkUtil.isNetworkAvailable(getContext())) {
                load = true;
                fetchDemandList(true);
            } else {
                TopToast.makeToast(getString(R.string.network_error)).show();
                refreshLayout.endLoadingMore();
            }
        }
        return load;
    }

    /**
     * loadMore false is a refresh that restarts paging at page 1 and shows the footer again; true
     * requests the page stored by the previous response.
     */
    private void fetchDemandList(final boolean loadMore) {
        if (!loadMore) {
            noMoreData = false;
            refreshLayout.setIsShowLoadingMoreView(true);
            page = 1;
        }
        int pageSize = 10;
        // Request type sent to the server: 1 for demand, 0 for news.
        int type = isDemand ? 1 : 0;
        ApiClient.getDemandNewsList(page, pageSize, type, new JsonCallback<DemandNewsListResult>() {
            @Override
            public void onSuccess(DemandNewsListResult result, int id) {
                super.onSuccess(result, id);
                // The matching spinner is ended before checkRelogin so it stops even when that
                // check returns early.
                if (loadMore) {
                    refreshLayout.endLoadingMore();
                } else {
                    refreshLayout.endRefreshing();
                }
                if (checkRelogin(result)) {
                    return;
                }
                // Success needs code 0 and a non-null list; an empty list still counts and, on
                // refresh, clears the rows.
                boolean success = false;
                if (result != null && result.getCode() == 0) {
                    List<DemandItemBean> demands = result.getData();
                    if (demands != null) {
                        success = true;
                        // Load-more appends; refresh replaces, so rows from before the pull are
                        // dropped.
                        if (loadMore) {
                            adapter.addItems(demands);
                        } else {
                            adapter.setItems(demands);
                        }
                    }
                    // Page info is read whenever the code is 0, even when the data list was null.
                    PageInfoBean pageInfo = result.getInfo();
                    if (pageInfo != null) {
                        page = pageInfo.getPageNumber();
                        // Page count is total divided by pageSize, rounded up: total 25, size 10
                        // gives 25 / 10 = 2, remainder 5 adds one, so 3 pages.
                        int pageNum = pageInfo.getTotal() / pageInfo.getPageSize();
                        if (pageInfo.getTotal() % pageInfo.getPageSize() > 0) {
                            pageNum += 1;
                        }
                        // When the page just returned is the last page, the footer is hidden and
                        // further load-more is refused.
                        if (page == pageNum) {
                            noMoreData = true;
                            refreshLayout.setIsShowLoadingMoreView(false);
                        }
                        // Server reports page 2 of 3: page becomes 3 for the next load-more; page
                        // 3 of 3 sets noMoreData, and page 4 is never asked for before a refresh
                        // resets it to 1.
                        page += 1;
                    }
                }
                if (!success) {
                    // The server's message is shown when a result exists, otherwise the generic
                    // network error.
                    String msg = result != null ? result.getMsg() : getString(R.string.network_error);
                    TopToast.makeToast(msg).show();
                }
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                super.onError(call, e, id);
                // Paging state is left as it was, so a retried load-more asks for the same page
                // again.
                TopToast.makeToast(getString(R.string.network_error)).show();
                if (loadMore) {
                    refreshLayout.endLoadingMore();
                } else {
                    refreshLayout.endRefreshing();
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Only the post button registers this listener.
            case R.id.demand_post_new_demand:
                openPostPage();
                break;
        }
    }

    private void openPostPage() {
        Intent intent = new Intent(getContext(), PostDemandOrNewsActivity.class);
        // Tells the post screen which kind of post to create, matching this list's mode.
        intent.putExtra("is_demand", isDemand);
        startActivity(intent);
    }

    private void openPersonInfo(long id) {
        Intent intent = new Intent(getContext(), PersonInfoActivity.class);
        intent.putExtra("member_id", id);
        startActivity(intent);
    }

    private void openDemandDetail(long id) {
        Intent intent = new Intent(getContext(), DemandDetailActivity.class);
        // The detail screen gets both the list mode and the post id.
        intent.putExtra("is_demand", isDemand);
        intent.putExtra("demand_id", id);
        startActivity(intent);
    }

    @Override
    public void onUserClick(DemandNewsItem demandNewsItem) {
        // Rows without bound data ignore the tap.
        DemandItemBean demandItemBean = demandNewsItem.getInflateData();
        if (demandItemBean != null) {
            openPersonInfo(demandItemBean.getMember_id());
        }
    }

    @Override
    public void onItemClick(DemandNewsItem demandNewsItem) {
        DemandItemBean demandItemBean = demandNewsItem.getInflateData();
        if (demandItemBean != null) {
            openDemandDetail(demandItemBean.getId());
        }
    }

    @Override
    public void onOptionClick(DemandNewsItem demandNewsItem) {
        DemandItemBean demandItemBean = demandNewsItem.getInflateData();
        if (demandItemBean != null) {
            final long memberId = demandItemBean.getMember_id();
            final long demandId = demandItemBean.getId();
            // The sheet depends on whether the row's member id equals the logged-in user's id from
            // AccountManager.
            long userId = AccountManager.INSTANCE.getUserId();
            final boolean self = memberId == userId;
            // Status 0 picks the complete-demand label for the second entry; any other status
            // picks the other label.
            final boolean activate = demandItemBean.getDemandStatus() == 0;

            // Entry order matters: the click handler dispatches on position only, so index 0 is
            // the close, delete or blacklist entry and index 1 the status or follow entry.
            List<SheetItem> menus = new ArrayList<>();
            if (self) {
                if (isDemand) {
                    SheetItem closeDemand = new SheetItem(getString(R.string.close_demand));
                    menus.add(closeDemand);

                    SheetItem updateDemand = new SheetItem(activate ? getString(R.string.complete_demand) : getString(R.string.complete_demand_status));
                    menus.add(updateDemand);
                } else {
                    SheetItem delete = new SheetItem(getString(R.string.delete_demand));
                    menus.add(delete);
                }
            } else {
                SheetItem blackItem = new SheetItem(getString(R.string.add_in_blacklist));
                menus.add(blackItem);

                SheetItem followItem = new SheetItem(getString(R.string.watch));
                menus.add(followItem);
            }
            BottomMenuFragment.with(getActivity()).setMenuItems(menus).setOnItemClickListener(new BottomMenuFragment.OnMenuItemClickListener() {
                @Override
                public void onMenuItemClick(TextView t, int position) {
                    // For an own news post the sheet holds a single entry, so only position 0 is
                    // reachable.
                    if (position == 0) { // delete / close / blacklist
                        if (self) {
                            // Both close demand and delete news call deleteDemand.
                            deleteDemand(demandId);
                        } else {
                            blacklistUser(memberId, 0);
                        }
                    } else { // update / follow
                        if (self) {
                            // The second own-post entry requests status 1.
                            updateDemandStatus(demandId, 1);
                        } else {
                            followUser(memberId, 0);
                        }
                    }
                }
            }).show();
        }
    }

    @Override
    public void onCommentClick(DemandNewsItem demandNewsItem) {

    }

    /**
     * Shows the shared spinner and dismisses it first thing in either callback; on code 0 posts
     * UpdateStatusEvent, which handleUpdate turns into a row change.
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
            public void onSuccess(BaseResult result, int id) {
                super.onSuccess(result, id);
                DialogUtils.dismissDialog(loadingDialog);
                if (checkRelogin(result)) {
                    return;
                }
                boolean success = false;
                if (result != null && result.getCode() == 0) {
                    success = true;
                    // The row is updated through the bus rather than the adapter directly, so
                    // other subscribers see the same change.
                    EventBus.getDefault().post(new DemandEvent.UpdateStatusEvent(demandId, status));
                }
                if (!success) {
                    String msg = result == null ? getString(R.string.network_error) : result.getMsg();
                    TopToast.makeToast(msg).show();
                }
            }
        });
    }

    /**
     * Codes 0 and 1016 are both handled as success; only then is the local following count raised
     * and the success toast shown.
     */
    private void followUser(long memberId, int action) {
        DialogUtils.showDialog(loadingDialog);
        ApiClient.setFollow(memberId, action, new JsonCallback<BaseResult>() {
            @Override
            public void onSuccess(BaseResult result, int id) {
                super.onSuccess(result, id);
                DialogUtils.dismissDialog(loadingDialog);
                if (checkRelogin(result)) {
                    return;
                }
                boolean success = false;
                if (result != null) {
                    switch (result.getCode()) {
                        case 0:
                        case 1016:
                            success = true;
                            AccountManager.INSTANCE.addFollowingCount();
                            TopToast.makeToast(getString(R.string.me_person_follow_success)).show();
                            break;
                    }
                }
                if (!success) {
                    // A null result falls back to the follow-fail string; otherwise the server's
                    // message is shown.
                    String msg = result == null ? getString(R.string.me_person_follow_fail) : result.getMsg();
                    TopToast.makeToast(msg).show();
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

    /**
     * On code 0 lowers the account's demand or news count to match this list's mode and posts
     * DeleteEvent, which handleDelete uses to drop the row.
     */
    private void deleteDemand(final long demandId) {
        DialogUtils.showDialog(loadingDialog);
        ApiClient.deletePost(demandId, new JsonCallback<BaseResult>() {
            @Override
            public void onSuccess(BaseResult result, int id) {
                super.onSuccess(result, id);
                DialogUtils.dismissDialog(loadingDialog);
                if (checkRelogin(result)) {
                    return;
                }
                boolean success = false;
                if (result != null && result.getCode() == 0) {
                    success = true;
                    if (isDemand) {
                        AccountManager.INSTANCE.deleteDemandCount();
                    } else {
                        AccountManager.INSTANCE.deleteNewsCount();
                    }
                    EventBus.getDefault().post(new DemandEvent.DeleteEvent(demandId));
                }
                if (!success) {
                    String msg = result == null ? getString(R.string.delete_demand_error) : result.getMsg();
                    TopToast.makeToast(msg).show();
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

    /**
     * Codes -2 and 0 both count as success; the posted DeleteEventByUserId makes handleUserDelete
     * drop every row by that member.
     */
    private void blacklistUser(final long memberId, int action) {
        DialogUtils.showDialog(loadingDialog);
        ApiClient.setBlacklist(memberId, action, new JsonCallback<BaseResult>() {
            @Override
            public void onSuccess(BaseResult result, int id) {
                super.onSuccess(result, id);
                DialogUtils.dismissDialog(loadingDialog);
                if (checkRelogin(result)) {
                    return;
                }
                boolean success = false;
                if (result != null) {
                    switch (result.getCode()) {
                        case -2:
                        case 0:
                            success = true;
                            EventBus.getDefault().post(new DemandEvent.DeleteEventByUserId(memberId));
                            break;
                    }
                }
                if (!success) {
                    // The blacklist-fail string is used only when no result arrived.
                    String msg = result != null ? result.getMsg() : getString(R.string.add_in_blacklist_fail);
                    TopToast.makeToast(msg).show();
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

    /**
     * MAIN delivery runs each handler on the UI thread, which they need because they touch the
     * refresh layout and adapter.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleRefresh(RefreshEvents.RefreshEvent event) {
        // Any refresh event restarts the list from page 1 as if pulled.
        if (event != null) {
            refreshLayout.beginRefreshing();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleDelete(DemandEvent.DeleteEvent event) {
        // Drops the row whose post id matches, whichever screen deleted it.
        if (event != null) {
            long deleteId = event.getPostId();
            adapter.removeById(deleteId);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleUpdate(DemandEvent.UpdateStatusEvent event) {
        // Changes the stored status of the matching row, for example after updateDemandStatus
        // succeeds.
        if (event != null) {
            long id = event.getPostId();
            int status = event.getStatus();
            adapter.updateStatus(id, status);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleUserDelete(DemandEvent.DeleteEventByUserId event) {
        // Removes all rows posted by the given member.
        if (event != null) {
            long userId = event.getUserId();
            adapter.removeByMemberId(userId);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleAddEvent(DemandEvent.addNewEvent event) {
        // Only a new-post event whose type and this list's mode match the pairs below restarts the
        // refresh; others leave the list as is.
        if (event != null) {
            int type = event.getType();
            if (type == 1 && !isDemand
                    || type == 0 && isDemand) {
                refreshLayout.beginRefreshing();
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleFavEvent(DemandEvent.clickFavEvent event) {
        // Sets the favorite flag of the row with the given post id.
        if (event != null) {
            long id = event.getPostId();
            boolean isFav = event.isFav();
            adapter.updateFavorite(id, isFav);
        }
    }
}
