/*
 * Shows a paged list of notices in a pull-to-refresh RecyclerView and opens the sender's profile
 * when an avatar is tapped. Loading starts when initView calls beginRefreshing. The refresh
 * callback restarts from page 1 and the load-more callback asks for the next page, both through
 * loadMessages. The fields pageNumber and reachedEnd carry the paging state between requests: a
 * refresh resets them, and each successful response copies the server's page number, marks the end
 * when the last page arrives, and moves on one page. Each response closes the same animation,
 * refresh or load-more, that its request started.
 */
package cn.dalbevia.marsroom.features.message;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import cn.bingoogolapple.refreshlayout.BGARefreshLayout;
import cn.dalbevia.commonutils.NetworkUtil;
import cn.dalbevia.marsroom.R;
import cn.dalbevia.marsroom.app.BaseActivity;
import cn.dalbevia.marsroom.features.me.personinfo.PersonInfoActivity;
import cn.dalbevia.marsroom.features.message.adapter.MessageListAdapter;
import cn.dalbevia.marsroom.features.message.item.MessageListItem;
import cn.dalbevia.marsroom.server.ApiClient;
import cn.dalbevia.marsroom.server.JsonCallback;
import cn.dalbevia.marsroom.server.result.MessageListResult;
import cn.dalbevia.marsroom.server.result.bean.MemberBean;
import cn.dalbevia.marsroom.server.result.bean.PageInfoBean;
import cn.dalbevia.marsroom.tools.recycler.RefreshViewHolder;
import cn.dalbevia.marsroom.tools.toast.TopToast;

import java.util.List;

import okhttp3.Call;

/**
 * 消息列表
 */
public class MessageListActivity extends BaseActivity implements View.OnClickListener
        , BGARefreshLayout.BGARefreshLayoutDelegate, MessageListItem.ItemClickListener {

    private RecyclerView recyclerView;
    private BGARefreshLayout refreshLayout;

    private MessageListAdapter adapter;

    /**
     * Page to request next; set to 1 on refresh, and after each response with page info set to the
     * server's page number plus one.
     */
    private int pageNumber;
    /**
     * True once the last page has been loaded; blocks further load-more requests until the next
     * refresh clears it.
     */
    private boolean reachedEnd;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_message_list);

        // initData has an empty body here, so calling it before initView has no effect.
        initData();
        initView();
    }

    @Override
    protected void initView() {
        findViewById(R.id.message_list_back).setOnClickListener(this);

        recyclerView = findViewById(R.id.message_list_recycler);
        refreshLayout = findViewById(R.id.message_list_refresh);

        initRefresh();

        initList();

        // Fires the refresh layout's begin-refreshing callback, which sends the first request, so
        // the adapter must already be attached by initList above.
        refreshLayout.beginRefreshing();
    }

    private void initRefresh() {
        RefreshViewHolder viewHolder = new RefreshViewHolder(this, true);
        refreshLayout.setRefreshViewHolder(viewHolder);
        refreshLayout.setDelegate(this);
        // The footer stays hidden until loadMessages(false) turns it on for a fresh load.
        refreshLayout.setIsShowLoadingMoreView(false);
    }

    private void initList() {
        recyclerView.setItemAnimator(null);
        recyclerView.setLayoutManager(new LinearLayoutManager(this,
                LinearLayoutManager.VERTICAL, false));

        adapter = new MessageListAdapter(this, this);
        recyclerView.setAdapter(adapter);
    }

    @Override
    protected void initData() {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.message_list_back:
                finish();
                break;
        }
    }

    @Override
    public void onBGARefreshLayoutBeginRefreshing(BGARefreshLayout refreshLayout) {
        // 结束动画在结果返回之后

        if (!NetworkUtil.isNetworkAvailable(this)) {
            // Without a network no request is sent, so the spinner is stopped here rather than
            // waiting for a response.
            this.refreshLayout.endRefreshing();
            return;
        }

        loadMessages(false);
    }

    @Override
    public boolean onBGARefreshLayoutBeginLoadingMore(BGARefreshLayout refreshLayout) {

        // Returning false tells the layout that no load is under way, so it shows no loading
        // footer.
        if (reachedEnd) {
            // 加载完毕
            return false;
        }

        if (!NetworkUtil.isNetworkAvailable(this)) {
            this.refreshLayout.endRefreshing();
            return false;
        }

        loadMessages(true);

        // True keeps the loading footer showing until the callback calls endLoadingMore.
        return true;
    }

    /**
     * loadMore is true when the next page is appended and false when the list restarts
     * from page 1. A false call resets the paging state before requesting.
     */
    private void loadMessages(final boolean loadMore) {
        if (!loadMore) {
            // 重新开始
            reachedEnd = false;
            // 显示加载更多footer
            refreshLayout.setIsShowLoadingMoreView(true);
            // 将pageNumber置1
            pageNumber = 1;
        }
        // Requests page pageNumber with 10 notices per page. Both callbacks update the fields of
        // this activity.
        ApiClient.getMessageList(pageNumber, 10, new JsonCallback<MessageListResult>() {
            @Override
            public void onSuccess(MessageListResult respData, int sequence) {
                super.onSuccess(respData, sequence);

                // Whichever of endLoadingMore() and endRefreshing() matches the request runs before any early return,
                // including the relogin return.
                if (loadMore) {
                    refreshLayout.endLoadingMore();
                } else {
                    refreshLayout.endRefreshing();
                }

                // If checkRelogin reports that the response needs a new login, nothing else in it
                // is used.
                if (checkRelogin(respData)) {
                    return;
                }

                // Stays false when the code is nonzero or the data list is null; both cases end in
                // the toast below.
                boolean bSuccess = false;
                if (respData != null && respData.getCode() == 0) {
                    // 成功
                    List<MessageListResult.DataBean> data = respData.getData();
                    if (data != null) {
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
                        bSuccess = true;
                    } else {
                        bSuccess = false;
                    }

                    // 更新页码信息
                    PageInfoBean infoBean = respData.getInfo();
                    // Page info is applied even when data is null, so paging can still advance.
                    if (infoBean != null) {
                        pageNumber = infoBean.getPageNumber();
                        // 总页数
                        int pageCount = infoBean.getTotal() / infoBean.getPageSize();
                        // Example: total 25 and page size 10 give 25 / 10 = 2 with remainder 5, so
                        // there are 3 pages. When the server reports page 3, reachedEnd is set and
                        // pageNumber becomes 4.
                        if (infoBean.getTotal() % infoBean.getPageSize() > 0) {
                            pageCount++;
                        }
                        // 已加载到最后一页
                        if (pageNumber == pageCount) {
                            reachedEnd = true;
                            refreshLayout.setIsShowLoadingMoreView(false);
                        }
                        // ++
                        pageNumber++;
                    }
                }

                if (!bSuccess) {
                    // A null response shows the generic network-error string; otherwise the
                    // server's own message is shown.
                    String sTipText = respData != null ? respData.getMsg()
                            : getString(R.string.network_error);

                    TopToast.makeToast(sTipText).show();
                }
            }

            @Override
            public void onError(Call call, Exception e, int sequence) {
                super.onError(call, e, sequence);

                // A transport failure closes the matching animation and leaves pageNumber
                // unchanged, so the next load-more asks for the same page again.
                if (loadMore) {
                    refreshLayout.endLoadingMore();
                } else {
                    refreshLayout.endRefreshing();
                }

                String sTipText = getString(R.string.network_error);

                TopToast.makeToast(sTipText).show();
            }
        });
    }

    /**
     * Starts the profile screen for one member and passes its id as a long extra.
     */
    private void openPersonInfo(long memberId) {
        Intent intent = new Intent(this, PersonInfoActivity.class);
        intent.putExtra("member_id", memberId);
        startActivity(intent);
    }

    @Override
    public void onItemClick(MessageListResult.DataBean data) {

    }

    @Override
    public void onAvatarClick(MessageListResult.DataBean data) {
        MemberBean fromMember = data.getFrom_member();
        // A notice without a sender has no profile to open, so the tap is ignored.
        if (fromMember == null) {
            return;
        }

        openPersonInfo(fromMember.getId());
    }
}
