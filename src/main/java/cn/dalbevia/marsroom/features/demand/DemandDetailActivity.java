/*
 * Shows the detail page of one post, a demand or a news item as chosen by intent extras, with its
 * likes, threaded comments and a reply box. onCreate builds the views, then initData reads the
 * extras, puts a DemandNewsItem at the top of the scroll area and loads the detail from the
 * server; only a successful load reveals the content and the posting area. Menus on the post and
 * on each comment lead to status updates, deletion, blocking and following, and each request shows
 * the shared loading dialog until its callback. Like changes arrive through EventBus, while status
 * changes, deletions and blocks are posted back out the same way.
 */
package cn.dalbevia.marsroom.features.demand;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.dalbevia.commonutils.InputMethodUtil;
import cn.dalbevia.marsroom.R;
import cn.dalbevia.marsroom.account.AccountManager;
import cn.dalbevia.marsroom.app.BaseActivity;
import cn.dalbevia.marsroom.features.community.item.DemandNewsItem;
import cn.dalbevia.marsroom.features.demand.event.DemandEvent;
import cn.dalbevia.marsroom.features.demand.item.CommentItem;
import cn.dalbevia.marsroom.features.me.item.TeamMatesIconItem;
import cn.dalbevia.marsroom.features.me.personinfo.PersonInfoActivity;
import cn.dalbevia.marsroom.server.ApiClient;
import cn.dalbevia.marsroom.server.JsonCallback;
import cn.dalbevia.marsroom.server.result.BaseResult;
import cn.dalbevia.marsroom.server.result.DemandNewsDetail;
import cn.dalbevia.marsroom.server.result.PostCommentResult;
import cn.dalbevia.marsroom.server.result.base.DemandItemBean;
import cn.dalbevia.marsroom.server.result.bean.CommentBean;
import cn.dalbevia.marsroom.server.result.bean.MemberBean;
import cn.dalbevia.marsroom.tools.dialog.DialogUtils;
import cn.dalbevia.marsroom.tools.iossheet.BottomMenuFragment;
import cn.dalbevia.marsroom.tools.iossheet.SheetItem;
import cn.dalbevia.marsroom.tools.toast.TopToast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import okhttp3.Call;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class DemandDetailActivity extends BaseActivity implements
        View.OnClickListener, DemandNewsItem.OnDemandClickListener, CommentItem.CommentActionListener, TeamMatesIconItem.OnIconClickListener {

    /**
     * The what code of the delayed message that setReplyTo sends and handleActivityMessage turns
     * into showing the keyboard.
     */
    private static final int MESSAGE_SHOW_KEYBOARD = 4386;

    private DemandNewsItem newsItem;
    private Dialog loadingDialog;

    private ScrollView contentRoot;
    private FrameLayout contentPlaceholder;
    private RelativeLayout postArea;
    private LinearLayout favRoot, commentRoot;
    private LinearLayout favListLayout, commentListLayout;


    private EditText commentEdit;
    private ImageView sendButton;


    /**
     * Id of the shown post, -1 when the intent has no demand_id extra; it is matched against like
     * events and used as the target of new comments.
     */
    private long demandId;
    /**
     * True selects the demand layout, sends 1 as the type in the detail request and adjusts the
     * demand counter on delete; false does the same for news.
     */
    private boolean isDemand;

    /**
     * Like list as last drawn, shared by showFavList and handleFavEvent; null until a detail with
     * a list arrives or the user likes the post.
     */
    private List<DemandNewsDetail.DataBean.FavListBean> favList;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The keyboard stays closed on entry and is only opened through setReplyTo.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        setContentView(R.layout.activity_demand_detail);

        initView();
        initData();


        // Registered after initData, so newsItem already exists when handleFavEvent runs.
        EventBus.getDefault().register(this);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    //处理点赞事件
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleFavEvent(DemandEvent.clickFavEvent event) {
        if (event == null) return;
        long postId = event.getPostId();
        boolean isFav = event.isFav();
        // Like events for other posts are ignored.
        if (demandId == postId) {
            newsItem.updateFavorite(isFav);
            if (isFav) {
                DemandNewsDetail.DataBean.FavListBean favListBean = new DemandNewsDetail.DataBean.FavListBean();
                favListBean.setId(AccountManager.INSTANCE.getUserId());
                favListBean.setAvatar(AccountManager.INSTANCE.getSaveInfo().getAvatar());
                // Appends the current user's id and saved avatar locally rather than reloading the
                // detail. A detail without a like list starts one.
                if (favList == null) {
                    favList = new ArrayList<>();
                }
                favList.add(favListBean);

                showFavList(favList);
            } else {
                // Only the first entry whose id equals the current user's id is removed. The row
                // is then redrawn, and a null or emptied list hides it.
                if (favList != null && favList.size() > 0) {
                    for (int i = 0; i < favList.size(); i++) {
                        DemandNewsDetail.DataBean.FavListBean favListBean = favList.get(i);
                        if (favListBean.getId() == AccountManager.INSTANCE.getUserId()) {
                            favList.remove(favListBean);
                            break;
                        }
                    }
                }
                showFavList(favList);
            }
        }
    }


    @Override
    protected void initView() {
        contentRoot = (ScrollView) findViewById(R.id.demand_detail_content_root);
        contentPlaceholder = (FrameLayout) findViewById(R.id.demand_detail_content_placeholder);
        postArea = (RelativeLayout) findViewById(R.id.demand_detail_post_area);
        favRoot = (LinearLayout) findViewById(R.id.demand_detail_fav_root);
        commentRoot = (LinearLayout) findViewById(R.id.demand_detail_comment_root);

        //关闭按钮
        findViewById(R.id.demand_detail_back).setOnClickListener(this);

        //留言框
        commentEdit = (EditText) findViewById(R.id.demand_detail_edit);
        commentEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Only the send icon changes with the text; the button's click handling stays the
                // same.
                String text = commentEdit.getText().toString();
                if (!TextUtils.isEmpty(text)) {
                    sendButton.setImageResource(R.drawable.ic_chat_send_enable);
                } else {
                    sendButton.setImageResource(R.drawable.ic_chat_send_disable);
                }
            }
        });


        //发送
        sendButton = (ImageView) findViewById(R.id.demand_detail_send);
        sendButton.setOnClickListener(this);


        // Must run before setReplyTo, which posts its delayed message through mHandler.
        initHandler();
    }

    @Override
    protected void initData() {
        // Defaults when extras are missing: news type, id -1, and the option button shown.
        isDemand = getIntent().getBooleanExtra("is_demand", false);
        demandId = getIntent().getLongExtra("demand_id", -1);
        boolean isShowOption = getIntent().getBooleanExtra("is_show_option", true);


        //滚动区域内的视图：
        //内容
        newsItem = new DemandNewsItem(this, isDemand ? DemandNewsItem.UI_TYPE.DEMAND.ordinal()
                : DemandNewsItem.UI_TYPE.NEWS.ordinal(), this);
        newsItem.setHideOption(!isShowOption);
        // On this page a tap on the post's comment area answers its owner (onCommentClick).
        newsItem.findViewById(R.id.demand_comment_area).setOnClickListener(newsItem);
        LinearLayout scrollContainer = (LinearLayout) findViewById(R.id.demand_detail_scroll_area);
        // Index 0 places the post above the like and comment sections of the scroll area.
        scrollContainer.addView(newsItem, 0);
        favListLayout = (LinearLayout) findViewById(R.id.demand_detail_fav_list);
        commentListLayout = (LinearLayout) findViewById(R.id.demand_detail_comment_list);

        // One dialog is shared by every request on this page, shown before each call and dismissed
        // in every callback.
        loadingDialog = DialogUtils.createLoadingDialog(this, false);

        //加载详情
        loadDemandDetail(demandId, isDemand);
    }

    /**
     * Fetches the post and fills the page. Code 0 counts as success. On success the post is bound
     * and, when data is present, the likes and comments are drawn. The content and post area are
     * then shown in place of the placeholder. Any other result keeps the placeholder and shows a
     * toast with the server message, or the network error text when there is no result.
     */
    private void loadDemandDetail(long demandId, boolean isDemand) {
        DialogUtils.showDialog(loadingDialog);
        ApiClient.getDemandNewsDetail(demandId, isDemand ? 1 : 0, new JsonCallback<DemandNewsDetail>() {
            @Override
            public void onSuccess(DemandNewsDetail result, int requestId) {
                super.onSuccess(result, requestId);
                DialogUtils.dismissDialog(loadingDialog);
                // The dialog is dismissed before the relogin check, so an early return does not
                // leave it on screen.
                if (checkRelogin(result)) return;

                boolean dataOK = false;
                if (result != null && result.getCode() == 0) {
                    DemandNewsDetail.DataBean data = result.getData();
                    // bind is called even when data is null; only the like and comment lists need
                    // a non-null data.
                    newsItem.bind(data);

                    if (data != null) {
                        List<DemandNewsDetail.DataBean.FavListBean> fav_list = data.getFav_list();
                        List<CommentBean> comment_list = data.getComment_list();
                        showFavList(fav_list);
                        showComments(comment_list);
                    }

                    contentRoot.setVisibility(View.VISIBLE);
                    postArea.setVisibility(View.VISIBLE);
                    contentPlaceholder.setVisibility(View.GONE);


                    dataOK = true;
                }

                if (!dataOK) {
                    TopToast.makeToast(result != null ? result.getMsg() : getString(R.string.network_error)).show();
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

    /**
     * Stores the given list as favList, so later like events edit the same list. A non-empty list
     * rebuilds the icon row from scratch, one TeamMatesIconItem per entry. A null or empty list
     * only hides the row and leaves its old icons in place.
     */
    private void showFavList(List<DemandNewsDetail.DataBean.FavListBean> list) {
        this.favList = list;
        if (list != null && list.size() > 0) {
            favListLayout.removeAllViews();
            for (DemandNewsDetail.DataBean.FavListBean member : list) {
                TeamMatesIconItem icon = new TeamMatesIconItem(this, this);
                icon.loadIcon(member.getId(), member.getAvatar());
                favListLayout.addView(icon);

                favRoot.setVisibility(View.VISIBLE);
            }
        } else {
            favRoot.setVisibility(View.GONE);
        }
    }

    /**
     * Flattens the comment tree into one list. It copies the top-level comments, appends every
     * descendant through collectSubComments, sorts by CommentBean's own ordering and appends one
     * CommentItem per entry. Example: top-level A and B, where A has reply C and C has reply D,
     * gives [A, B, C, D] before the sort. Rows are added to any already in the layout.
     */
    private void showComments(List<CommentBean> list) {
        if (list != null && list.size() > 0) {
            commentRoot.setVisibility(View.VISIBLE);
            //评论列表，加入子评论后排序
            List<CommentBean> levelList = new ArrayList<>(list);
            int levelCount = levelList.size();
            if (levelCount > 0) {
                // The loop walks the original list, not levelList, so appended replies are reached
                // only through the recursion and are never visited twice.
                for (CommentBean comment : list) {
                    //收集子评论
                    collectSubComments(levelList, comment);
                }
                Collections.sort(levelList);
                for (CommentBean bean : levelList) {
                    CommentItem commentItem = new CommentItem(this, this);
                    commentItem.bindData(bean);
                    commentListLayout.addView(commentItem);
                }
            }
        } else {
            commentRoot.setVisibility(View.GONE);
        }
    }

    /**
     * Depth-first walk that appends the replies of a comment and then their replies, to any depth.
     * Each reply is marked in place with the nickname of the comment it answers. For a chain A, C,
     * D, C gets A's name and D gets C's name.
     */
    private void collectSubComments(List<CommentBean> sourceList, CommentBean comment) {
        List<CommentBean> subComments = comment.getSub_comments();
        if (subComments == null || subComments.size() <= 0) return;

        sourceList.addAll(subComments);
        for (CommentBean child : subComments) {
            String nickName = "null";
            MemberBean member = comment.getMember();
            if (member != null) {
                nickName = member.getNickname();
            }
            child.setAnswerMemberName(nickName);
            collectSubComments(sourceList, child);
        }
    }


    /**
     * The profile page receives the user id under the member_id extra.
     */
    private void openPersonInfo(long userId) {
        Intent intent = new Intent(this, PersonInfoActivity.class);
        intent.putExtra("member_id", userId);
        startActivity(intent);
    }

    /**
     * view click listener
     */
    @Override
    public void onItemClick(DemandNewsItem item) {
    }

    @Override
    public void onUserClick(DemandNewsItem item) {

        // Opens the author's profile; nothing happens when the item holds no bound data.
        DemandItemBean bean = item.getInflateData();
        if (bean != null) {
            openPersonInfo(bean.getMember_id());
        }

    }

    /**
     * Clearing the reply target makes the next send a comment on the post itself, with reply id
     * -1.
     */
    @Override
    public void onCommentClick(DemandNewsItem item) {
        //此时回复主人
        setReplyTo(null);
    }

    /**
     * Builds the post's menu by ownership. The owner of a demand gets close and complete, the
     * owner of news gets delete, and anyone else gets blacklist and watch. Position 0 deletes the
     * post for its owner and blocks the author otherwise. A later position marks an owned demand
     * with status 1, or follows the author for everyone else. Example: the owner of an open demand
     * picking the second entry sends updateStatus(id, 1).
     */
    @Override
    public void onOptionClick(DemandNewsItem item) {
        DemandItemBean bean = item.getInflateData();
        if (bean != null) {
            final long memberId = bean.getMember_id();
            final long itemId = bean.getId();
            // Status 0 counts as open; for a post that is not open, the owner's second entry does
            // nothing.
            final boolean isOpen = bean.getDemandStatus() == 0;
            final boolean isMine = memberId == AccountManager.INSTANCE.getUserId();

            List<SheetItem> sheetItems = new ArrayList<>();
            if (isMine) {
                if (isDemand) {
                    sheetItems.add(new SheetItem(getString(R.string.close_demand)));
                    sheetItems.add(new SheetItem(isOpen ? getString(R.string.complete_demand) : getString(R.string.complete_demand_status)));
                } else {
                    sheetItems.add(new SheetItem(getString(R.string.delete_demand)));
                }
            } else {
                sheetItems.add(new SheetItem(getString(R.string.add_in_blacklist)));
                sheetItems.add(new SheetItem(getString(R.string.watch)));
            }
            BottomMenuFragment.create(this)
                    .setMenuItems(sheetItems)
                    .setOnItemClickListener(new BottomMenuFragment.OnMenuItemClickListener() {
                        @Override
                        public void onMenuItemClick(TextView textView, int pos) {
                            switch (pos) {
                                case 0:
                                    if (isMine) {
                                        deleteDemand(itemId);
                                    } else {
                                        blockUser(memberId);
                                    }
                                    break;
                                default:
                                    if (isMine) {
                                        if (isOpen) {//只有开启的状态可以更新
                                            updateStatus(itemId, 1);
                                        }
                                    } else {
                                        followUser(memberId, 0);
                                    }
                                    break;
                            }
                        }
                    })
                    .show();
        }
    }

    //更新状态
    private void updateStatus(final long demandId, final int status) {
        DialogUtils.showDialog(loadingDialog);
        ApiClient.updateDemandStatus(demandId, status, new JsonCallback<BaseResult>() {
            @Override
            public void onError(Call call, Exception e, int requestId) {
                super.onError(call, e, requestId);
                DialogUtils.dismissDialog(loadingDialog);
                TopToast.makeToast(getString(R.string.network_error)).show();
            }

            @Override
            public void onSuccess(BaseResult result, int requestId) {
                super.onSuccess(result, requestId);
                DialogUtils.dismissDialog(loadingDialog);

                if (checkRelogin(result)) return;

                boolean isOK = false;
                if (result != null && result.getCode() == 0) {
                    isOK = true;
                    //刷新自己的UI
                    newsItem.updateStatus(status);
                    //通知外部更新状态
                    EventBus.getDefault().post(new DemandEvent.UpdateStatusEvent(demandId, status));
                }

                if (!isOK) {
                    TopToast.makeToast(result != null ? result.getMsg() : getString(R.string.network_error)).show();
                }
            }
        });
    }

    //关注
    private void followUser(final long userId, int followStatus) {
        DialogUtils.showDialog(loadingDialog);
        ApiClient.setFollow(userId, followStatus, new JsonCallback<BaseResult>() {
            @Override
            public void onSuccess(BaseResult result, int requestId) {
                super.onSuccess(result, requestId);
                DialogUtils.dismissDialog(loadingDialog);
                if (checkRelogin(result)) return;

                boolean isOK = false;
                if (result != null && result.getCode() == 0) {
                    isOK = true;
                    //更新自己的关注数量
                    AccountManager.INSTANCE.addFollowingCount();
                    //反馈
                    TopToast.makeToast(getString(R.string.me_person_follow_success)).show();
                }

                if (!isOK) {
                    TopToast.makeToast(result != null ? result.getMsg() : getString(R.string.me_person_follow_fail)).show();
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

    /**
     * On success the local demand or news counter drops by type, the page closes, and DeleteEvent
     * tells other EventBus listeners which post id went away. A failure shows a fixed error text
     * rather than the server message.
     */
    private void deleteDemand(final long itemId) {
        DialogUtils.showDialog(loadingDialog);
        ApiClient.deletePost(itemId, new JsonCallback<BaseResult>() {
            @Override
            public void onSuccess(BaseResult result, int requestId) {
                super.onSuccess(result, requestId);
                DialogUtils.dismissDialog(loadingDialog);

                if (checkRelogin(result)) return;

                if (result != null && result.getCode() == 0) {
                    //自己用户的需求或者新闻数量减少
                    if (isDemand) {
                        AccountManager.INSTANCE.deleteDemandCount();
                    } else {
                        AccountManager.INSTANCE.deleteNewsCount();
                    }
                    //关闭
                    finish();
                    //通知外部删除，自己存在的列表视图
                    EventBus.getDefault().post(new DemandEvent.DeleteEvent(itemId));
                } else {
                    TopToast.makeToast(getString(R.string.delete_demand_error)).show();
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

    private void blockUser(final long memberId) {
        DialogUtils.showDialog(loadingDialog);
        // Sends 0 as the second argument. Result code -2 is handled exactly like 0: the page
        // closes and DeleteEventByUserId is posted with the member's id. Other codes show the
        // server message.
        ApiClient.setBlacklist(memberId, 0, new JsonCallback<BaseResult>() {
            @Override
            public void onSuccess(BaseResult result, int requestId) {
                super.onSuccess(result, requestId);
                DialogUtils.dismissDialog(loadingDialog);
                if (checkRelogin(result)) return;

                boolean isOK = false;
                if (result != null) {
                    int code = result.getCode();
                    if (code == -2 || code == 0) {
                        isOK = true;
                        //关闭
                        finish();
                        //通知外部删除，自己存在的列表视图
                        EventBus.getDefault().post(new DemandEvent.DeleteEventByUserId(memberId));
                    }

                }


                if (!isOK) {
                    TopToast.makeToast(result != null ? result.getMsg() : getString(R.string.add_in_blacklist_fail)).show();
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
    public void onClick(View v) {
        // Only the back and send views register this activity as their click listener.
        switch (v.getId()) {
            case R.id.demand_detail_back:
                finish();
                break;
            case R.id.demand_detail_send:
                sendComment();
                break;
        }
    }

    @Override
    public void onIconClick(long userId) {
        openPersonInfo(userId);
    }

    @Override
    public void onThumbClick(CommentBean comment) {
        if (comment != null) {
            openPersonInfo(comment.getMember_id());
        }
    }

    /**
     * Builds a comment's menu. Your own comment offers only answer. Someone else's also offers
     * blacklist and watch, so positions 1 and 2 exist only in that case. Position 0 sets the reply
     * target, 1 blocks the commenter and 2 follows them.
     */
    @Override
    public void onOptionClick(final CommentBean comment) {
        if (comment != null) {
            final long memberId = comment.getMember_id();
            final boolean isMine = memberId == AccountManager.INSTANCE.getUserId();
            List<String> list = new ArrayList<>();
            list.add(getString(R.string.answer));
            if (!isMine) {
                list.add(getString(R.string.add_in_blacklist));
                list.add(getString(R.string.watch));
            }

            BottomMenuFragment fragment = BottomMenuFragment.create(this);
            for (String menu : list) {
                fragment.addMenuItem(new SheetItem(menu));
            }
            fragment.setOnItemClickListener(new BottomMenuFragment.OnMenuItemClickListener() {
                @Override
                public void onMenuItemClick(TextView textView, int pos) {
                    if (pos == 0) {
                        //回复
                        setReplyTo(comment);
                    } else if (pos == 1) {
                        long memberId = comment.getMember_id();
                        blockUser(memberId);
                    } else {
                        followUser(memberId, 0);

                    }
                }
            }).show();
        }
    }

    /**
     * Comment that the next send answers; null means the post itself. Sending does not reset it.
     */
    private CommentBean replyTo;

    /**
     * The hint becomes the answer label plus the commenter's nickname when a member is attached,
     * otherwise the default hint. The keyboard opens 300 ms later through MESSAGE_SHOW_KEYBOARD.
     */
    private void setReplyTo(CommentBean comment) {
        replyTo = comment;
        String hintText = getString(R.string.demand_detail_edit_hint);
        if (comment != null) {
            MemberBean member = comment.getMember();
            if (member != null) {
                hintText = member.getNickname();
                hintText = getString(R.string.answer) + " " + hintText;
            }
        }
        commentEdit.setHint(hintText);
        mHandler.sendEmptyMessageDelayed(MESSAGE_SHOW_KEYBOARD, 300);
    }

    @Override
    protected void handleActivityMessage(Message msg) {
        super.handleActivityMessage(msg);
        if (msg.what == MESSAGE_SHOW_KEYBOARD) {
            InputMethodUtil.showKeyboard(commentEdit);
        }
    }

    //留言
    private void sendComment() {
        long replyId = -1;
        String answerName = "";
        if (replyTo != null) {
            replyId = replyTo.getId();
            MemberBean replyMember = replyTo.getMember();
            answerName = replyMember != null ? replyMember.getNickname() : "";
        }
        // A final copy lets the callback label the new comment with the answered nickname,
        // matching what collectSubComments sets on loaded replies.
        final String replyName = answerName;
        String comment = commentEdit.getText().toString();
        DialogUtils.showDialog(loadingDialog);
        ApiClient.commentPost(demandId, replyId, comment, new JsonCallback<PostCommentResult>() {
            @Override
            public void onSuccess(PostCommentResult result, int requestId) {
                super.onSuccess(result, requestId);
                DialogUtils.dismissDialog(loadingDialog);
                if (checkRelogin(result)) return;

                boolean dataOk = false;
                if (result != null && result.getCode() == 0) {
                    CommentBean comment = result.getData();
                    if (comment != null) {
                        dataOk = true;
                        comment.setAnswerMemberName(replyName);
                        commentRoot.setVisibility(View.VISIBLE);
                        CommentItem item = new CommentItem(DemandDetailActivity.this, DemandDetailActivity.this);
                        item.bindData(comment);
                        commentListLayout.addView(item);

                    }
                }

                if (dataOk) {
                    commentEdit.setText("");
                } else {
                    TopToast.makeToast(result != null ? result.getMsg() : getString(R.string.send_error)).show();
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


}
