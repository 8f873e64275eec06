/*
 * Shows a paged chat with one recipient and sends text or image messages to it. onCreate reads the
 * recipient from the launching intent and loads the first page of ten behind a blocking dialog.
 * Each pull-down refresh asks for the next page using lastChatId and prepends the result above the
 * current rows. Text and uploaded-image names both go through sendMessage, which appends the chat
 * the server returns and scrolls down. The initial load, image upload and sending all share one
 * loadingDialog.
 */
package cn.dalbevia.marsroom.features.chat;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.bingoogolapple.refreshlayout.BGARefreshLayout;
import cn.dalbevia.commonutils.NetworkUtil;
import cn.dalbevia.marsroom.R;
import cn.dalbevia.marsroom.app.BaseActivity;
import cn.dalbevia.marsroom.features.chat.adapter.ChatAdapter;
import cn.dalbevia.marsroom.features.chat.item.ChatListItem;
import cn.dalbevia.marsroom.features.me.personinfo.PersonInfoActivity;
import cn.dalbevia.marsroom.server.ApiClient;
import cn.dalbevia.marsroom.server.JsonCallback;
import cn.dalbevia.marsroom.server.oss.OssCallback;
import cn.dalbevia.marsroom.server.oss.OssService;
import cn.dalbevia.marsroom.server.result.ChatListResult;
import cn.dalbevia.marsroom.server.result.PostChatResult;
import cn.dalbevia.marsroom.server.result.bean.ChatBean;
import cn.dalbevia.marsroom.server.result.bean.MemberBean;
import cn.dalbevia.marsroom.tools.dialog.DialogUtils;
import cn.dalbevia.marsroom.tools.recycler.RefreshViewHolder;
import cn.dalbevia.marsroom.tools.toast.TopToast;

import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.lzy.ninegrid.ImageInfo;
import com.lzy.ninegrid.preview.ImagePreviewActivity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

/**
 * 聊天页面
 */
public class ChatActivity extends BaseActivity implements TextWatcher,
        View.OnClickListener, BGARefreshLayout.BGARefreshLayoutDelegate, ChatListItem.ChatItemListener {

    /** 发送图片按钮 */
    private ImageView cameraButton;
    /** 聊天内容列表 */
    private RecyclerView recyclerView;
    /** 聊天列表适配器 */
    private ChatAdapter adapter;
    /** 刷新控件 */
    private BGARefreshLayout refreshLayout;
    /** 当前正在加载中的对话框 */
    private Dialog loadingDialog;
    /** title控件 */
    private TextView titleView;
    /** 发送按钮 */
    private ImageView sendButton;
    /** 聊天编辑框 */
    private EditText inputEdit;
    /** 接收者 */
    private long recipientId;
    /** 接收者名称 */
    private String recipientName;
    /** 本页第一条聊天的id，作为查询下一页的条件 */
    private long lastChatId = -1;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat);
        // initView must run first because initData writes titleView, and loadChats needs the
        // recipientId that initData reads.
        initView();
        initData();
        loadChats(true);
    }

    @Override
    protected void initView() {
        titleView = findViewById(R.id.chat_activity_title);
        inputEdit = findViewById(R.id.chat_activity_edit);
        sendButton = findViewById(R.id.chat_activity_send);
        inputEdit.addTextChangedListener(this);
        sendButton.setOnClickListener(this);
        recyclerView = findViewById(R.id.chat_recycler);
        cameraButton = findViewById(R.id.chat_activity_camera);
        cameraButton.setOnClickListener(this);
        refreshLayout = findViewById(R.id.chat_refresh);
        findViewById(R.id.chat_activity_back).setOnClickListener(this);
        initRefresh();
        initRecycler();
    }

    /**
     * 初始化刷新
     */
    private void initRefresh() {
        // The loading dialog is created here, so initRefresh must run before any loadChats or send
        // call shows it.
        loadingDialog = DialogUtils.createLoadingDialog(this, false);
        RefreshViewHolder refreshViewHolder = new RefreshViewHolder(this, true);
        refreshLayout.setRefreshViewHolder(refreshViewHolder);
        refreshLayout.setDelegate(this);
        // Only pull-down is used: the load-more view is hidden and
        // onBGARefreshLayoutBeginLoadingMore returns false.
        refreshLayout.setIsShowLoadingMoreView(false);
    }

    /**
     * 初始化聊天列表
     */
    private void initRecycler() {
        // With no item animator, prepended pages and appended messages appear without insert
        // animations.
        recyclerView.setItemAnimator(null);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        adapter = new ChatAdapter();
        adapter.setItemClicker(this);
        recyclerView.setAdapter(adapter);
    }

    @Override
    protected void initData() {
        Intent intent = getIntent();
        // A missing recipient_id becomes -1, which is passed unchanged to both the history and
        // send requests.
        recipientId = intent.getLongExtra("recipient_id", -1);
        recipientName = intent.getStringExtra("recipient_name");
        if (TextUtils.isEmpty(recipientName)) {
            recipientName = getString(R.string.chat_title);
        }
        titleView.setText(recipientName);
    }

    /**
     * 加载聊天
     * showLoading 是否展示loading
     */
    private void loadChats(final boolean showLoading) {
        // showLoading is true only for the first load from onCreate. It chooses the indicator to
        // show and close, and whether results replace the list and scroll down or are prepended.
        if (showLoading) {
            DialogUtils.showDialog(loadingDialog);
        } else {
            refreshLayout.beginRefreshing();
        }
        // The page size is 10. The first request sends the initial lastChatId of -1.
        ApiClient.getChatHistory(recipientId, lastChatId, 10, new JsonCallback<ChatListResult>() {
            @Override
            public void onSuccess(ChatListResult response, int id) {
                super.onSuccess(response, id);
                // The indicator is closed before checkRelogin, so it does not stay open when the
                // relogin check stops processing.
                if (showLoading) {
                    DialogUtils.dismissDialog(loadingDialog);
                } else {
                    refreshLayout.endRefreshing();
                }
                // When checkRelogin returns true, the response is not used and pull-down stays as
                // it was.
                boolean shouldStop = checkRelogin(response);
                if (shouldStop) {
                    return;
                }
                boolean hasData = false;
                if (response != null && response.getCode() == 0) {
                    List<ChatBean> data = response.getData();
                    ChatListResult.InfoBean info = response.getInfo();
                    if (data != null && data.size() > 0) {
                        hasData = true;
                        if (showLoading) {
                            adapter.setItems(data);
                            scrollToBottom();
                        } else {
                            adapter.prependItems(data);
                        }
                        // A page with pageNumber -1 is still shown, but pull-down is then
                        // disabled, so no further page is requested.
                        if (info.getPageNumber() == -1) {
                            refreshLayout.setPullDownRefreshEnable(false);
                        }
                        // setItems and prependItems sort this same list in place, so index 0 is
                        // the first chat in ChatBean's natural order. Its id becomes the cursor
                        // for the next pull-down.
                        lastChatId = data.get(0).getId();
                    }
                }
                // A null response, a non-zero code or an empty page all turn pull-down off for
                // good. A network error from onError leaves it on, so the user can retry.
                if (!hasData) {
                    refreshLayout.setPullDownRefreshEnable(false);
                }
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                super.onError(call, e, id);
                if (showLoading) {
                    DialogUtils.dismissDialog(loadingDialog);
                } else {
                    refreshLayout.endRefreshing();
                }
                TopToast.makeToast(getString(R.string.network_error)).show();
            }
        });
    }

    /**
     * 滑动到底部
     */
    public void scrollToBottom() {
        // The scroll runs 300 ms later on the view's message queue and targets the last index at
        // that moment, so it includes items added in between.
        recyclerView.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (recyclerView == null || adapter == null) {
                    return;
                }
                int lastPosition = adapter.getItemCount() - 1;
                recyclerView.scrollToPosition(lastPosition);
            }
        }, 300);
    }

    @Override
    public boolean onBGARefreshLayoutBeginLoadingMore(BGARefreshLayout bgaRefreshLayout) {
        return false;
    }

    @Override
    public void onBGARefreshLayoutBeginRefreshing(BGARefreshLayout bgaRefreshLayout) {
        // Without a network no request is made, and endRefreshing() is called at once, the same call the load
        // callbacks make when they finish.
        if (!NetworkUtil.isNetworkAvailable(this)) {
            TopToast.makeToast(getString(R.string.network_error)).show();
            refreshLayout.endRefreshing();
            return;
        }
        loadChats(false);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.chat_activity_camera:
                openImagePicker();
                break;
            case R.id.chat_activity_back:
                finish();
                break;
            case R.id.chat_activity_send:
                sendText();
                break;
        }
    }

    /**
     * 打开图片选择器
     */
    private void openImagePicker() {
        // The request code 8192 must match the check in onActivityResult. Only one compressed,
        // non-GIF image can be picked.
        PictureSelector.create(this)
                .openGallery(PictureMimeType.ofImage())
                .compress(true)
                .maxSelectNum(1)
                .isGif(false)
                .forResult(8192);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK && requestCode == 8192) {
            // With maxSelectNum(1) the result holds one item, and the compressed file path, not
            // the original, is uploaded.
            List<LocalMedia> list = PictureSelector.obtainMultipleResult(data);
            LocalMedia localMedia = list.get(0);
            sendImage(localMedia.getCompressPath());
        }
    }

    /**
     * 发送文本信息
     */
    private void sendText() {
        // Only empty text is blocked, so whitespace-only text is still sent. The send icon only
        // changes appearance and does not disable the click.
        if (inputEdit.getText() == null || TextUtils.isEmpty(inputEdit.getText().toString())) {
            return;
        }
        // The text is cleared only after the server returns a chat, so a failed send keeps what
        // was typed.
        sendMessage(inputEdit.getText().toString(), null);
    }

    /**
     * 发送图片消息
     * path 图片路径
     */
    private void sendImage(final String path) {
        DialogUtils.showDialog(loadingDialog);
        // The upload name is msg_ followed by the current time in milliseconds. The same name, not
        // the path, is posted as the message's image.
        final String name = "msg_" + System.currentTimeMillis();
        OssService.INSTANCE.asyncPutImage(name, path, new OssCallback() {
            @Override
            public void onSuccess() {
                // On upload success the dialog stays open; sendMessage shows it again and its
                // callbacks dismiss it. On failure it is dismissed here.
                sendMessage(null, name);
            }

            @Override
            public void onFailure(Exception e) {
                DialogUtils.dismissDialog(loadingDialog);
                TopToast.makeToast(getString(R.string.send_error)).show();
            }
        });
    }

    /**
     * 发送消息
     * msg 文本消息
     * image 图片名称
     */
    private void sendMessage(String msg, String image) {
        // Callers pass exactly one of msg or image; the other is null.
        DialogUtils.showDialog(loadingDialog);
        ApiClient.sendChat(recipientId, msg, image, new JsonCallback<PostChatResult>() {
            @Override
            public void onSuccess(PostChatResult response, int id) {
                super.onSuccess(response, id);
                DialogUtils.dismissDialog(loadingDialog);
                boolean shouldStop = checkRelogin(response);
                if (shouldStop) {
                    return;
                }
                boolean sendSuccess = false;
                if (response != null && response.getCode() == 0) {
                    ChatBean data = response.getData();
                    if (data != null) {
                        sendSuccess = true;
                        inputEdit.setText("");
                        adapter.addItem(data);
                        scrollToBottom();
                    }
                }
                if (!sendSuccess) {
                    // The server's own message is shown when a response arrived. The generic
                    // send_error text is shown only for a null response.
                    TopToast.makeToast(response != null ? response.getMsg() : getString(R.string.send_error)).show();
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

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // Only the icon switches between enabled and disabled drawables; sendText repeats the
        // emptiness check itself.
        if (inputEdit.getText() != null && !TextUtils.isEmpty(inputEdit.getText().toString())) {
            sendButton.setImageResource(R.drawable.ic_chat_send_enable);
        } else {
            sendButton.setImageResource(R.drawable.ic_chat_send_disable);
        }
    }

    @Override
    public void onChatClick(ChatBean chatBean) {
        // Every chat click opens the preview with that chat's image URL as both thumbnail and full
        // image.
        previewImage(chatBean.getChatImage());
    }

    /**
     * 预览图片
     * url 图片地址
     */
    private void previewImage(String url) {
        List<ImageInfo> imageInfoList = new ArrayList<>();
        ImageInfo imageInfo = new ImageInfo();
        imageInfo.setThumbnailUrl(url);
        imageInfo.setBigImageUrl(url);
        imageInfoList.add(imageInfo);
        Intent intent = new Intent(this, ImagePreviewActivity.class);
        Bundle bundle = new Bundle();
        // The ArrayList cast is valid because ArrayList implements Serializable. The preview opens
        // at index 0 of this one-entry list.
        bundle.putSerializable(ImagePreviewActivity.IMAGE_INFO, (Serializable) imageInfoList);
        bundle.putInt(ImagePreviewActivity.CURRENT_ITEM, 0);
        intent.putExtras(bundle);
        startActivity(intent);
        // Passing 0 for both animations opens the preview with no transition.
        overridePendingTransition(0, 0);
    }

    @Override
    public void onSenderClick(MemberBean memberBean) {
        Intent intent = new Intent(this, PersonInfoActivity.class);
        // The sender's id is handed over under the key member_id.
        intent.putExtra("member_id", memberBean.getId());
        startActivity(intent);
    }
}
