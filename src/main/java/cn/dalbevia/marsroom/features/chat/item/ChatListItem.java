/*
 * Renders one chat message as a row whose side is fixed at construction: the constructor inflates
 * the left or right layout into this RelativeLayout and listens for clicks on the avatar and the
 * message image. bindChat stores the ChatBean, shows either its text or its image, and loads the
 * sender's avatar. It sets the visibility of both message views on every call, so nothing from an
 * earlier message stays shown. Clicks go to an optional ChatItemListener together with the chat
 * last bound, so clicks report data only after setChatItemClicker and bindChat have run.
 */
package cn.dalbevia.marsroom.features.chat.item;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.dalbevia.marsroom.R;
import cn.dalbevia.marsroom.features.chat.ChatUIType;
import cn.dalbevia.marsroom.server.result.bean.ChatBean;
import cn.dalbevia.marsroom.server.result.bean.MemberBean;
import cn.dalbevia.marsroom.tools.glide.ImageLoader;
import cn.dalbevia.marsroom.tools.glide.config.ImageOptions;

/**
 * 聊天界面对话内容
 */
public class ChatListItem extends RelativeLayout implements View.OnClickListener {

    /**
     * Avatars are cropped to a circle, and the circular default avatar shows both while loading
     * and when loading fails.
     */
    private ImageOptions avatarOptions = new ImageOptions.Builder()
            .error(R.drawable.ic_avatar_circle)
            .placeholder(R.drawable.ic_avatar_circle)
            .circleCrop()
            .build();

    /**
     * Message images show a placeholder while loading and a failure bitmap on error, with no
     * rounded corners.
     */
    private ImageOptions imageOptions = new ImageOptions.Builder()
            .noFallback()
            .error(R.mipmap.bg_photos_failure)
            .placeholder(R.mipmap.bg_photos_empty)
            .setClearLayout(true)
            .noCorners()
            .build();

    private ChatUIType chatUiType;
    private ImageView thumbView;
    private TextView messageText;
    private ImageView messageImage;

    /**
     * The last bound message, which onClick reports; it stays null until bindChat runs.
     */
    private ChatBean chat;
    private ChatItemListener clicker;

    /**
     * uiType is fixed for the item's lifetime: it picks the left or right layout once, and
     * chatUiType keeps it.
     */
    public ChatListItem(Context context, ChatUIType uiType) {
        super(context);
        initView(context, uiType);
    }

    private void initView(Context context, ChatUIType uiType) {
        this.chatUiType = uiType;
        // Any value other than UI_LEFT, null included, selects the right-hand layout.
        if (uiType == ChatUIType.UI_LEFT) {
            LayoutInflater.from(context).inflate(R.layout.item_chat_left_messge, this);
        } else {
            LayoutInflater.from(context).inflate(R.layout.item_chat_right_messge, this);
        }

        // Both layouts must define these three ids, because the lookups are the same for either
        // side.
        thumbView = findViewById(R.id.item_chat_message_thumb);
        messageImage = findViewById(R.id.item_chat_message_image);
        messageText = findViewById(R.id.item_chat_message_text);

        messageImage.setOnClickListener(this);
        thumbView.setOnClickListener(this);
    }

    public void setChatItemClicker(ChatItemListener clicker) {
        this.clicker = clicker;
    }

    public void bindChat(ChatBean chat) {
        this.chat = chat;

        String msg = chat.getChatText();
        String img = chat.getChatImage();

        // A null or empty text marks an image message, and the image is loaded only in that case,
        // so a message carrying both text and an image shows only its text.
        if (TextUtils.isEmpty(msg)) {
            messageImage.setVisibility(VISIBLE);
            messageText.setVisibility(GONE);

            ImageLoader.getInstance().loadImage(getContext(), img, messageImage, imageOptions);
        } else {
            messageImage.setVisibility(GONE);
            messageText.setVisibility(VISIBLE);

            messageText.setText(msg);
        }

        // With no sender, the avatar shows the error drawable in place of an earlier sender's picture.
        MemberBean sender = chat.getSender();
        ImageLoader.getInstance().loadImage(getContext(), sender == null ? null : sender.getAvatar(), thumbView, avatarOptions);
    }

    @Override
    public void onClick(View v) {
        // Both branches do nothing when no listener has been set.
        int id = v.getId();
        if (id == R.id.item_chat_message_image) {
            if (clicker != null) {
                clicker.onChatClick(chat);
            }
        } else if (id == R.id.item_chat_message_thumb) {
            if (clicker != null) {
                MemberBean sender = chat.getSender();
                clicker.onSenderClick(sender);
            }
        }
    }

    public interface ChatItemListener {
        /**
         * 图片被点击
         * @param chat 图片所对应的信息
         */
        void onChatClick(ChatBean chat);

        /**
         * 发送人被点击
         * @param sender 信息发送人
         */
        void onSenderClick(MemberBean sender);
    }
}
