/*
 * Shows the home message screen: a pull-to-refresh layout holding a list of recent chats and a
 * swipeable deck of recommended member cards. A refresh starts by itself once the view is built,
 * and each refresh fires two requests. A pending-request counter ends the refresh spinner only
 * after both callbacks have returned, on success or on error. Results replace the recent chat rows
 * and the recommended members and toggle their sections' visibility. Clicks on the message-list
 * entry, chat rows, avatars and cards open the message list, a chat or a member profile.
 */
package cn.dalbevia.marsroom.features.home.message;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.bingoogolapple.refreshlayout.BGARefreshLayout;
import cn.dalbevia.commonutils.DateUtil;
import cn.dalbevia.commonutils.NetworkUtil;
import cn.dalbevia.marsroom.R;
import cn.dalbevia.marsroom.app.BaseFragment;
import cn.dalbevia.marsroom.features.chat.ChatActivity;
import cn.dalbevia.marsroom.features.home.message.item.RecentMessageItem;
import cn.dalbevia.marsroom.features.home.message.item.RecommendItem;
import cn.dalbevia.marsroom.features.home.message.recommendcard.RecommendCardAdapter;
import cn.dalbevia.marsroom.features.me.personinfo.PersonInfoActivity;
import cn.dalbevia.marsroom.features.message.MessageListActivity;
import cn.dalbevia.marsroom.server.ApiClient;
import cn.dalbevia.marsroom.server.JsonCallback;
import cn.dalbevia.marsroom.server.result.NoReadChatListResult;
import cn.dalbevia.marsroom.server.result.RecommendResult;
import cn.dalbevia.marsroom.server.result.bean.ChatBean;
import cn.dalbevia.marsroom.server.result.bean.MemberBean;
import cn.dalbevia.marsroom.tools.recycler.RefreshViewHolder;
import cn.dalbevia.marsroom.tools.toast.TopToast;
import cn.dalbevia.marsroom.tools.widgets.swipecard.SwipeFlingAdapterView;

import java.util.List;

import okhttp3.Call;

public class MessageFragment extends BaseFragment implements View.OnClickListener, BGARefreshLayout.BGARefreshLayoutDelegate, RecentMessageItem.OnItemClickListener, RecommendItem.OnItemClickListener, SwipeFlingAdapterView.OnCardClickListener {

    /**
     * Requests in flight for the current refresh: beginRequest raises it, each success or error
     * callback lowers it, and the refresh ends when it returns to 0.
     */
    private int pendingRequests = 0;

    private BGARefreshLayout refreshLayout;

    private SwipeFlingAdapterView recommendList;
    private FrameLayout recommendRoot;
    private LinearLayout recentMessageList;

    private TextView recommendTitle;
    private TextView recentTitle;
    private FrameLayout recentSpace;

    private RecommendCardAdapter recommendAdapter;

    @Override
    protected View createView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_home_message, container, false);

        view.findViewById(R.id.home_message_list).setOnClickListener(this);
        recentMessageList = (LinearLayout) view.findViewById(R.id.home_message_recent_msg_list);
        refreshLayout = (BGARefreshLayout) view.findViewById(R.id.home_message_refresh);
        recommendRoot = (FrameLayout) view.findViewById(R.id.home_message_recommend_root);
        recommendList = (SwipeFlingAdapterView) view.findViewById(R.id.home_message_recommend_list);
        recommendTitle = (TextView) view.findViewById(R.id.home_message_recommend_title);
        recentTitle = (TextView) view.findViewById(R.id.home_message_recent_title);
        recentSpace = (FrameLayout) view.findViewById(R.id.home_message_recent_space);
        initRefresh();

        initRecommendList();

        return view;
    }

    private void initRefresh() {
        RefreshViewHolder refreshViewHolder = new RefreshViewHolder(getContext(), true);
        refreshLayout.setRefreshViewHolder(refreshViewHolder);
        refreshLayout.setDelegate(this);
        refreshLayout.setIsShowLoadingMoreView(false); //禁用RefreshLayout的上拉加载更多功能
        // This runs after setDelegate, so the refresh begun here reaches this fragment's delegate
        // callback and loads data without a pull.
        refreshLayout.beginRefreshing(); //自动刷新
    }

    private void initRecommendList() {
        recommendList.setIsNeedSwipe(true);//可以滑动
        recommendList.setOnItemClickListener(this);
        recommendAdapter = new RecommendCardAdapter();
        recommendList.setAdapter(recommendAdapter);
        recommendList.setFlingListener(recommendAdapter);
    }

    @Override
    public void onBGARefreshLayoutBeginRefreshing(BGARefreshLayout refreshLayout) {
        // Offline or detached (no context): a network error toast is shown and the refresh ends at
        // once, without touching pendingRequests, so the counter stays at 0.
        if (getContext() != null && NetworkUtil.isConnected(getContext())) {
            // With both requests begun the counter reads 2; the first callback to finish drops it
            // to 1, and the second drops it to 0, which ends the refresh.
            loadRecentChats(); //二个网络请求
            loadRecommend();
        } else {
            TopToast.makeToast(getString(R.string.network_error)).show();
            this.refreshLayout.endRefreshing();
        }
    }

    private void loadRecentChats() {
        beginRequest();
        ApiClient.getRecentChats(new JsonCallback<NoReadChatListResult>() {
            @Override
            public void onSuccess(NoReadChatListResult result, int id) {
                super.onSuccess(result, id);
                // endRequest runs before the relogin and result checks, so the spinner still stops
                // when the result is thrown away.
                endRequest();
                if (checkRelogin(result)) return;
                // Rows are replaced only for code 0; any other code leaves the previous rows on
                // screen.
                if(result!=null && result.getCode()==0) {
                    List<NoReadChatListResult.DataBean> dataBeans = result.getData();
                    showRecentChats(dataBeans);
                }
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                super.onError(call, e, id);
                endRequest();
            }
        });
    }

    private void showRecentChats(List<NoReadChatListResult.DataBean> dataBeans) {
        recentMessageList.removeAllViews();
        // Hidden until a row is added, so a refresh with no rows hides the section.
        recentTitle.setVisibility(View.GONE);
        recentMessageList.setVisibility(View.GONE);

        if (dataBeans != null && dataBeans.size() > 0) {
            for (NoReadChatListResult.DataBean dataBean : dataBeans) {
                RecentMessageItem messageItem = new RecentMessageItem(getContext());
                MemberBean memberBean = dataBean.getChatMember();
                ChatBean chatBean = dataBean.getLastChat();
                // An entry missing its member or its last chat is skipped. The section is made
                // visible only once a complete entry is met, so a list of only incomplete entries
                // keeps it hidden.
                if (memberBean == null || chatBean == null) continue;
                recentTitle.setVisibility(View.VISIBLE);
                recentMessageList.setVisibility(View.VISIBLE);
                // A chat with empty text is shown as the image-message placeholder string.
                String msg = (TextUtils.isEmpty(chatBean.getChatText()))? getString(R.string.mesage_recent_chat_content_image) : chatBean.getChatText();
                String sendTime = DateUtil.formatTimestamp(chatBean.getCreate_time(), "yyyy-MM-dd");
                messageItem.bind(messageItem.getId(), memberBean, sendTime, msg, dataBean.getUnreadCount());
                messageItem.setItemClicker(this);
                recentMessageList.addView(messageItem);
            }
        }
    }

    private void loadRecommend() {
        beginRequest();
        ApiClient.getTopMembers(10, new JsonCallback<RecommendResult>() {
            @Override
            public void onSuccess(RecommendResult result, int id) {
                super.onSuccess(result, id);
                endRequest();
                if (checkRelogin(result)) return;
                // Unlike the chat request, the result code is not checked; a null or empty data
                // list hides the recommend section.
                if(result!=null) {
                    List<MemberBean> members = result.getData();
                    showRecommend(members);
                }
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                super.onError(call, e, id);
                endRequest();
            }
        });
    }

    /**
     * On a null or empty list, the title, card container and spacer are hidden, and the adapter
     * keeps whatever members it had before.
     */
    private void showRecommend(List<MemberBean> members) {
        if(members!=null && members.size()>0) {
            recommendTitle.setVisibility(View.VISIBLE);
            recommendRoot.setVisibility(View.VISIBLE);
            recentSpace.setVisibility(View.VISIBLE);
            recommendAdapter.setMembers(members);
        } else {
            recommendTitle.setVisibility(View.GONE);
            recommendRoot.setVisibility(View.GONE);
            recentSpace.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean onBGARefreshLayoutBeginLoadingMore(BGARefreshLayout refreshLayout) {

        // Load-more is turned off in initRefresh; returning false starts no load.
        return false;
    }

    private void beginRequest() {
        pendingRequests++;
    }

    //所有请求结束后停止刷新
    private void endRequest() {
        pendingRequests--;
        // The refresh ends only at exactly 0, that is, when the last outstanding request of this
        // refresh has reported.
        if (pendingRequests == 0) {
            refreshLayout.endRefreshing();
        }
    }

    /**
     * The profile screen receives the member id under the key member_id.
     */
    private void openPersonInfo(long userId) {
        Intent intent = new Intent(getContext(), PersonInfoActivity.class);
        intent.putExtra("member_id", userId);
        startActivity(intent);
    }

    /**
     * The chat screen receives the member's id and nickname under recipient_id and recipient_name.
     */
    private void openChat(MemberBean memberBean) {
        Intent intent = new Intent(getContext(), ChatActivity.class);
        intent.putExtra("recipient_id", memberBean.getId());
        intent.putExtra("recipient_name", memberBean.getNickname());
        startActivity(intent);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.home_message_list) {
            openMessageList();//进入聊天列表
        }
    }

    private void openMessageList() {
        startActivity(new Intent(getContext(), MessageListActivity.class));
    }

    @Override
    public void onAvatarClick(long userId) {
        openPersonInfo(userId);
    }

    @Override
    public void onItemClick(MemberBean memberBean) {
        openChat(memberBean);
    }

    /**
     * onItemClick is overloaded: the MemberBean form opens a chat, and the long form opens a
     * profile, as onAvatarClick does.
     */
    @Override
    public void onItemClick(long userId) {
        openPersonInfo(userId);
    }

    @Override
    public void onCardClick(MotionEvent event, View v, Object dataObject) {
        if (dataObject instanceof MemberBean) {
            Intent intent = new Intent(getActivity(), PersonInfoActivity.class);
            intent.putExtra("member_id", ((MemberBean) dataObject).getId());
            startActivity(intent);
        }

    }
}
