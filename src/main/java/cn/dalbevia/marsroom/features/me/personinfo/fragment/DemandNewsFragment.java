/*
 * Shows one member's posts, either demands or news depending on the is_demand argument, as a paged
 * list with pull-up load-more. A refresh resets paging to page 1 and replaces the adapter items;
 * each load-more asks for the next page of 10 and appends, until the server's page info shows the
 * last page. Item option menus call the server to delete, change status, blacklist or follow, then
 * post EventBus events. The fragment's own subscribers receive those events and patch the adapter,
 * so list changes arrive through the bus rather than being applied directly.
 */
package cn.dalbevia.marsroom.features.me.personinfo.fragment;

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
import cn.dalbevia.commonutils.Logger;
import cn.dalbevia.commonutils.NetworkUtil;
import cn.dalbevia.marsroom.R;
import cn.dalbevia.marsroom.account.AccountManager;
import cn.dalbevia.marsroom.app.BaseFragment;
import cn.dalbevia.marsroom.app.MarsRoomApp;
import cn.dalbevia.marsroom.config.EnvConfig;
import cn.dalbevia.marsroom.features.community.adapter.DemandAdapter;
import cn.dalbevia.marsroom.features.community.item.DemandNewsItem;
import cn.dalbevia.marsroom.features.demand.DemandDetailActivity;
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
 * Acts as its own refresh delegate and item click listener, so the refresh layout and the adapter
 * call back into this instance.
 */
public class DemandNewsFragment extends BaseFragment implements BGARefreshLayout.BGARefreshLayoutDelegate, DemandNewsItem.OnDemandClickListener {

    /**
     * True for the demand list, false for news; it chooses the list type, the post type sent to
     * the server, the detail intent extra, the option menu entries and which account count is
     * decremented.
     */
    private boolean isDemand;
    /**
     * Sent with every page request, so it must be set through setMemberId before the first refresh
     * runs; otherwise it stays 0.
     */
    private long memberId;

    private RecyclerView recyclerView;
    private BGARefreshLayout refreshLayout;

    private DemandAdapter adapter;
    /**
     * Set once the returned page equals the last page; it blocks further load-more until the next
     * refresh clears it.
     */
    private boolean noMoreData = false;
    /**
     * Page to request next; 0 until a refresh sets it to 1, then taken from the server's page info
     * plus one after each successful load.
     */
    private int pageNumber = 0;
    /**
     * Shared by the four item actions; each shows it before its request and dismisses it in both
     * the success and error callbacks.
     */
    private Dialog loadingDialog;

    /**
     * Only the list type is stored in the arguments; the member id is given separately through
     * setMemberId.
     */
    public static DemandNewsFragment newInstance(DemandNewsItem.UI_TYPE type) {
        DemandNewsFragment fragment = new DemandNewsFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean("is_demand", type == DemandNewsItem.UI_TYPE.DEMAND);
        fragment.setArguments(bundle);
        return fragment;
    }

    public void setMemberId(long memberId) {
        this.memberId = memberId;
    }

    @Override
    protected View createView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_demand_or_news, container, false);
        recyclerView = (RecyclerView) view.findViewById(R.id.demand_or_news_recycler);
        refreshLayout = (BGARefreshLayout) view.findViewById(R.id.demand_or_news_refresh);
        // Without arguments isDemand keeps its default of false, so the fragment shows news.
        Bundle bundle = getArguments();
        if (bundle != null) {
            isDemand = bundle.getBoolean("is_demand");
        }

        // isDemand has to be read before setupRecycler, which picks the adapter's item type from
        // it.
        initRefresh();
        setupRecycler();

        // The refresh layout is sized to the screen height less 125 dp in pixels; for example a
        // 1920 px screen at density 3 gives 1920 - 375 = 1545 px.
        int blank = DensityUtil.dp2px(getContext(), 75F +50f);
        // The cast requires the refresh layout's parent to be a LinearLayout.
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) refreshLayout.getLayoutParams();
        params.height = EnvConfig.INSTANCE.getsScreenHeight() - blank;
        refreshLayout.setLayoutParams(params);

        loadingDialog = DialogUtils.createLoadingDialog(getContext(), false);
        // Registered here and unregistered in onDestroy, so the subscribers below receive events
        // until the fragment is destroyed.
        EventBus.getDefault().register(this);
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    private void initRefresh() {
        RefreshViewHolder viewHolder = new RefreshViewHolder(getContext(), true);
        refreshLayout.setRefreshViewHolder(viewHolder);
        refreshLayout.setDelegate(this);
    }

    private void setupRecycler() {
        // With item animations off, the removals and in-place updates made by the event handlers
        // redraw without animation.
        recyclerView.setItemAnimator(null);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        DemandNewsItem.UI_TYPE type = (isDemand ? DemandNewsItem.UI_TYPE.DEMAND : DemandNewsItem.UI_TYPE.NEWS);
        // The adapter receives the enum's ordinal as its type and this fragment as the listener
        // for user, item, option and comment clicks.
        adapter = new DemandAdapter(getContext(), type.ordinal(), this);
        adapter.setHideOption(true);
        recyclerView.setAdapter(adapter);
    }

    @Override
    protected void loadData() {
        super.loadData();
        // Starting the refresh in code makes the layout call onBGARefreshLayoutBeginRefreshing,
        // which performs the first page load.
        refreshLayout.beginRefreshing();
    }

    @Override
    public void onBGARefreshLayoutBeginRefreshing(BGARefreshLayout refreshLayout) {
        // Pull-down refresh is switched off, so later refreshes come only from the beginRefreshing
        // calls in loadData and handleAddEvent.
        this.refreshLayout.setPullDownRefreshEnable(false);
        // When offline, the spinner stops at once with no message and the list keeps its current
        // items.
        if (!NetworkUtil.isNetworkAvailable(getContext())) {
            this.refreshLayout.endRefreshing();
            return;
        }
        loadDemands(false);
    }

    @Override
    public boolean onBGARefreshLayoutBeginLoadingMore(BGARefreshLayout refreshLayout) {
        // Returning false tells the refresh layout that no load-more was started.
        if (noMoreData){
            return false;
        }

        recyclerView.getParent();
        recyclerView.getParent().getParent();
        Logger.error("sdsd", "width = " + recyclerView.getMeasuredWidth() + ", height = " + recyclerView.getMeasuredHeight());

        // An offline load-more shows a network error toast before stopping the footer, unlike an
        // offline refresh, which shows no message.
        if (getContext() == null || !NetworkUtil.isNetworkAvailable(getContext())) {
            TopToast.makeToast(MarsRoomApp.getApplication().getString(R.string.network_error)).show();
            this.refreshLayout.endLoadingMore();
            return false;
        }
        loadDemands(true);
        return true;
    }

    private void loadDemands(final boolean loadMore) {
        // A refresh starts paging over: it clears noMoreData, shows the load-more footer again and
        // requests page 1.
        if (!loadMore) {
            noMoreData = false;
            refreshLayout.setIsShowLoadingMoreView(true);
            pageNumber = 1;
        }
        // Requests 10 posts per page; the post type argument is 1 for the demand list and 0 for
        // news.
        ApiClient.getMemberPosts(memberId, pageNumber, 10, isDemand ? 1 : 0, new JsonCallback<DemandNewsListResult>() {
            @Override
            public void onSuccess(DemandNewsListResult result, int id) {
                super.onSuccess(result, id);
                // The spinner or footer is stopped before the relogin check, so it does not stay
                // visible when that check returns early.
                if (loadMore) {
                    refreshLayout.endLoadingMore();
                } else {
                    refreshLayout.endRefreshing();
                }
                if (checkRelogin(result)) {
                    return;
                }

                // loaded stays false when the result is null, the code is non-zero or the data
                // list is null; each of these cases ends in a toast.
                boolean loaded = false;
                if (result != null && result.getCode() == 0) {
                    List<DemandItemBean> items = result.getData();
                    if (items != null) {
                        // A load-more appends the page; a refresh replaces all items.
                        if (loadMore)
                            adapter.addItems(items);
                        else
                            adapter.setItems(items);
                        loaded = true;
                    }

                    PageInfoBean infoBean = result.getInfo();
                    if (infoBean != null) {
                        // The server's page number, not the requested one, becomes the base for
                        // the next request.
                        pageNumber = infoBean.getPageNumber();
                        // page count, rounded up
                        int totalPage = infoBean.getTotal() / infoBean.getPageSize();
                        // For example, a total of 23 with a page size of 10 gives 23 / 10 = 2, and
                        // the remainder of 3 raises it to 3 pages; when page 3 arrives, noMoreData
                        // is set and the footer is hidden.
                        totalPage = infoBean.getTotal() % infoBean.getPageSize() > 0 ? totalPage + 1 : totalPage;
                        if (pageNumber == totalPage) {
                            noMoreData = true;
                            refreshLayout.setIsShowLoadingMoreView(false);
                        }
                        // After page 3 of 3 this becomes 4, but noMoreData already stops further
                        // requests.
                        pageNumber += 1;
                    }
                }

                if (!loaded) {
                    // A null result reports a network error; otherwise the server's message is
                    // shown, including when the code was 0 but no data list came back.
                    TopToast.makeToast(result == null ? MarsRoomApp.getApplication().getString(R.string.network_error) : result.getMsg()).show();
                }
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                super.onError(call, e, id);
                TopToast.makeToast(MarsRoomApp.getApplication().getString(R.string.network_error)).show();
                // Stops whichever indicator the request started, matching the success path.
                if (loadMore) {
                    refreshLayout.endLoadingMore();
                } else {
                    refreshLayout.endRefreshing();
                }
            }
        });
    }

    private void openPersonInfo(long memberId) {
        Intent intent = new Intent(getContext(), PersonInfoActivity.class);
        intent.putExtra("member_id", memberId);
        startActivity(intent);
    }

    @Override
    public void onUserClick(DemandNewsItem item) {
        // Items without bound data are ignored.
        DemandItemBean bean = item.getInflateData();
        if (bean != null) {
            openPersonInfo(bean.getMember_id());
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleRefresh(RefreshEvents.RefreshEvent event) {
        if (event != null) {
            // Passes the locally saved account info to the adapter; the event's own fields are not
            // read.
            adapter.setMember(AccountManager.INSTANCE.getSaveInfo());
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleDelete(DemandEvent.DeleteEvent event) {
        if (event != null) {
            long id = event.getPostId();
            // Reached after deleteDemand succeeds, or from any other poster of DeleteEvent; it
            // removes the post with that id.
            adapter.removeById(id);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleUpdate(DemandEvent.UpdateStatusEvent event) {
        if (event != null) {
            long id = event.getPostId();
            int status = event.getStatus();
            // Reached after updateDemandStatus succeeds; the adapter updates the matching post's
            // status in place.
            adapter.updateStatus(id, status);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleUserDelete(DemandEvent.DeleteEventByUserId event) {
        if (event != null) {
            long id = event.getUserId();
            // Posted by addToBlacklist; every post by that member is removed from the list.
            adapter.removeByMemberId(id);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleAddEvent(DemandEvent.addNewEvent event) {
        if (event != null) {
            int type = event.getType();
            // A new post of type 1 refreshes only the news list, and type 0 only the demand list;
            // for example, with isDemand false, type 1 restarts paging from page 1 and type 0 is
            // ignored.
            if (type == 1 && !isDemand || type == 0 && isDemand) {
                refreshLayout.beginRefreshing();
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleFavEvent(DemandEvent.clickFavEvent event) {
        if (event != null) {
            long id = event.getPostId();
            boolean isFav = event.isFav();
            // Updates the favorite flag of the matching post in place.
            adapter.updateFavorite(id, isFav);
        }
    }

    private void openDemandDetail(long demandId) {
        Intent intent = new Intent(getContext(), DemandDetailActivity.class);
        // The detail screen gets the same list type along with the post id.
        intent.putExtra("is_demand", isDemand);
        intent.putExtra("demand_id", demandId);
        startActivity(intent);
    }

    @Override
    public void onItemClick(DemandNewsItem item) {
        DemandItemBean bean = item.getInflateData();
        if (bean != null) {
            openDemandDetail(bean.getId());
        }
    }

    @Override
    public void onOptionClick(DemandNewsItem item) {
        DemandItemBean bean = item.getInflateData();
        if (bean == null) return;
        final long memberId = bean.getMember_id();
        final long demandId = bean.getId();
        long saveId = AccountManager.INSTANCE.getUserId();
        // self decides the menu: the user's own posts get management entries, and other members'
        // posts get blacklist and follow.
        final boolean self = memberId == saveId;

        // complete only changes the second entry's label; the status sent on selection is always
        // 1.
        final boolean complete = bean.getDemandStatus() == 0;
        final List<SheetItem> sheetItems = new ArrayList<>();
        if (self) {
            // A demand gets two entries, close then status; a news post gets a single delete
            // entry, so only position 0 can occur for it.
            if (isDemand) {
                sheetItems.add(new SheetItem(getString(R.string.close_demand)));
                sheetItems.add(new SheetItem(complete ? getString(R.string.complete_demand) : getString(R.string.complete_demand_status)));
            } else {
                sheetItems.add(new SheetItem(getString(R.string.delete_demand)));
            }
        } else {
            sheetItems.add(new SheetItem(getString(R.string.add_in_blacklist)));
            sheetItems.add(new SheetItem(getString(R.string.watch)));
        }

        BottomMenuFragment.newInstance(getActivity())
            .setMenuItems(sheetItems)
            .setOnMenuItemClickListener(new BottomMenuFragment.OnMenuItemClickListener() {
                @Override
                public void onMenuItemClick(final TextView item, int pos) {
                    // Position 0 is close or delete for the user's own posts and blacklist for
                    // others; any other position is the status change for own posts or follow for
                    // others.
                    if (pos == 0) {
                        if (self) {
                            // Both the close and the delete entries call deleteDemand.
                            deleteDemand(demandId);
                        } else {
                            addToBlacklist(memberId);
                        }
                    } else {
                        if (self) {
                            updateDemandStatus(demandId, 1);
                        } else {
                            // Follow is sent with status 0.
                            followUser(memberId, 0);
                        }
                    }
                }
            })
            .show();
    }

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
                    // The list itself is updated by handleUpdate when this event comes back
                    // through the bus.
                    EventBus.getDefault().post(new DemandEvent.UpdateStatusEvent(demandId, status));
                }

                if (!success) {
                    TopToast.makeToast(result == null ? getString(R.string.network_error) : result.getMsg()).show();
                }
            }
        });
    }

    private void deleteDemand(final long id) {
        DialogUtils.showDialog(loadingDialog);
        ApiClient.deletePost(id, new JsonCallback<BaseResult>() {
            @Override
            public void onSuccess(BaseResult result, int requestId) {
                super.onSuccess(result, requestId);
                DialogUtils.dismissDialog(loadingDialog);
                if (checkRelogin(result)) return;
                if (result != null && result.getCode() == 0) {
                    if (isDemand) {
                        // The account's demand or news count is decremented to match the list type
                        // before the posted event lets handleDelete remove the post.
                        AccountManager.INSTANCE.deleteDemandCount();
                    } else {
                        AccountManager.INSTANCE.deleteNewsCount();
                    }
                    EventBus.getDefault().post(new DemandEvent.DeleteEvent(id));
                } else {
                    // A null result shows the delete error text instead of the network error used
                    // by the other actions.
                    TopToast.makeToast(result == null ? getString(R.string.delete_demand_error) : result.getMsg()).show();
                }
            }

            @Override
            public void onError(Call call, Exception e, int requestId) {
                super.onError(call, e, requestId);
                DialogUtils.dismissDialog(loadingDialog);
                TopToast.makeToast(getString(R.string.network_error)).show();
            }
        });
    }

    private void addToBlacklist(final long memberId){
        DialogUtils.showDialog(loadingDialog);
        ApiClient.setBlacklist(memberId, 0, new JsonCallback<BaseResult>() {
            @Override
            public void onSuccess(BaseResult result, int requestId) {
                super.onSuccess(result, requestId);
                DialogUtils.dismissDialog(loadingDialog);
                if (checkRelogin(result)) return;
                boolean isOk = false;
                if (result != null) {
                    int code = result.getCode();
                    // Code -2 is accepted as success alongside 0; either code posts
                    // DeleteEventByUserId, which handleUserDelete uses to drop all of that
                    // member's posts.
                    if (code == -2 || code == 0) {
                        isOk = true;
                        EventBus.getDefault().post(new DemandEvent.DeleteEventByUserId(memberId));
                    }
                }
                if (!isOk) {
                    // The failure toast uses the same fixed text whatever the server returned.
                    TopToast.makeToast(getString(R.string.add_in_blacklist_fail)).show();
                }
            }

            @Override
            public void onError(Call call, Exception e, int requestId) {
                super.onError(call, e, requestId);
                DialogUtils.dismissDialog(loadingDialog);
                TopToast.makeToast(getString(R.string.network_error)).show();
            }
        });
    }

    private void followUser(final long memberId, int status) {
        DialogUtils.showDialog(loadingDialog);
        ApiClient.setFollow(memberId, status, new JsonCallback<BaseResult>() {
            @Override
            public void onSuccess(BaseResult result, int requestId) {
                super.onSuccess(result, requestId);
                DialogUtils.dismissDialog(loadingDialog);
                if (checkRelogin(result)) return;
                boolean isOk = false;
                if (result != null && result.getCode() == 0) isOk = true;
                if (isOk) {
                    // Success increments the account's following count; the list itself is not
                    // changed.
                    AccountManager.INSTANCE.addFollowingCount();
                    TopToast.makeToast(getString(R.string.me_person_follow_success)).show();
                }
                if (!isOk) {
                    TopToast.makeToast(result == null ? getString(R.string.me_person_follow_fail) : result.getMsg()).show();
                }
            }

            @Override
            public void onError(Call call, Exception e, int requestId) {
                super.onError(call, e, requestId);
                DialogUtils.dismissDialog(loadingDialog);
                TopToast.makeToast(getString(R.string.network_error)).show();
            }
        });
    }

    @Override
    public void onCommentClick(DemandNewsItem item) {

    }
}
