/*
 * Holds the chat list for a RecyclerView and decides which side each row appears on.
 * getItemViewType gives UI_RIGHT's ordinal when the sender id equals the logged-in user id, and
 * UI_LEFT's for any other sender. createChatHolder then builds a ChatListItem for that side with
 * the shared click listener. setItems and prependItems sort incoming lists in place by ChatBean's
 * natural order, while addItem appends unsorted. setItemClicker must be called before holders are
 * created, because the listener is handed over only at creation.
 */
package cn.dalbevia.marsroom.features.chat.adapter;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import cn.dalbevia.marsroom.account.AccountManager;
import cn.dalbevia.marsroom.features.chat.ChatUIType;
import cn.dalbevia.marsroom.features.chat.item.ChatListItem;
import cn.dalbevia.marsroom.server.result.bean.ChatBean;
import cn.dalbevia.marsroom.server.result.bean.MemberBean;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 聊天适配器
 */
public class ChatAdapter extends RecyclerView.Adapter {

    static class ChatViewHolder extends RecyclerView.ViewHolder {

        ChatListItem itemView;

        public ChatViewHolder(ChatListItem itemView) {
            super(itemView);
            this.itemView = itemView;
        }
    }

    /** 数据源 */
    private List<ChatBean> items;
    /** 点击回调监听 */
    private ChatListItem.ChatItemListener itemClicker;

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return createChatHolder(parent, viewType);
    }

    @NonNull
    public ChatViewHolder createChatHolder(@NonNull ViewGroup parent, int viewType) {
        // Any type other than UI_LEFT's ordinal becomes a right-side row. For example, a chat with
        // a null sender gets super's default 0, which is UI_INVALID's ordinal, and is drawn on the
        // right.
        ChatViewHolder viewHolder = new ChatViewHolder(new ChatListItem(parent.getContext(), viewType == ChatUIType.UI_LEFT.ordinal() ? ChatUIType.UI_LEFT : ChatUIType.UI_RIGHT));
        viewHolder.itemView.setChatItemClicker(itemClicker);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int pos) {
        bindChatHolder((ChatViewHolder)holder, pos);
    }

    public void bindChatHolder(@NonNull ChatViewHolder viewHolder, int pos) {
        // Out-of-range positions leave the holder showing its previous chat.
        if (pos < 0 || pos >=items.size()) {
            return;
        }
        ChatBean item = items.get(pos);
        viewHolder.itemView.bindChat(item);
    }

    public void setItemClicker(ChatListItem.ChatItemListener itemClicker) {
        this.itemClicker = itemClicker;
    }

    @Override
    public int getItemViewType(int position) {
        if (items == null || position < 0 || position >= items.size()) {
            return super.getItemViewType(position);
        } else {
            ChatBean item = items.get(position);
            MemberBean sender = item.getSender();
            if (sender != null) {
                long userId = sender.getId();
                if (AccountManager.INSTANCE.getUserId() == userId) {
                    return ChatUIType.UI_RIGHT.ordinal();
                } else {
                    return ChatUIType.UI_LEFT.ordinal();
                }
            }
        }
        return super.getItemViewType(position);
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    public void setItems(List<ChatBean> items) {
        // The adapter keeps the caller's list object itself. Later prependItems and addItem calls
        // therefore change that same list.
        Collections.sort(items);
        this.items = items;
        notifyDataSetChanged();
    }

    public void prependItems(List<ChatBean> items) {
        if (this.items != null) {
            // Only the new page is sorted; the combined list is not re-sorted. For example, 10 new
            // chats over 10 existing ones go to positions 0–9, and notifyItemRangeInserted(0, 10)
            // is sent.
            Collections.sort(items);
            int addedSize = items.size();
            this.items.addAll(0, items);
            notifyItemRangeInserted(0, addedSize);
        } else {
            setItems(items);
        }
    }

    public void addItem(ChatBean item) {
        if (items == null) {
            items = new ArrayList<>();
        }
        // The new chat goes after the last one. For example, with 3 chats it is inserted and
        // notified at position 3.
        int pos = items.size();
        items.add(item);
        notifyItemInserted(pos);
    }
}
