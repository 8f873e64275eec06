/*
 * Turns a list of notice beans into RecyclerView rows. Each holder owns one MessageListItem, and a
 * bean is bound to it by position. The activity replaces the list with setItems on refresh and
 * extends it with appendItems on load-more. Each holder passes the shared click listener on to its
 * item view.
 */
package cn.dalbevia.marsroom.features.message.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import cn.dalbevia.marsroom.features.message.item.MessageListItem;
import cn.dalbevia.marsroom.server.result.MessageListResult;

import java.util.List;

/**
 * 消息列表适配器
 */
public class MessageListAdapter extends RecyclerView.Adapter<MessageListAdapter.MessageViewHolder> {

    /**
     * Null until the first setItems call. It holds the caller's list itself, so appendItems adds
     * to that same list.
     */
    private List<MessageListResult.DataBean> items;
    private Context context;
    private MessageListItem.ItemClickListener itemClickListener;

    public MessageListAdapter(Context context, MessageListItem.ItemClickListener itemClicker) {
        this.context = context;
        this.itemClickListener = itemClicker;
    }

    @Override
    public MessageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createVH(parent, viewType);
    }

    /**
     * Every row uses the same view type, so viewType is not read.
     */
    public MessageViewHolder createVH(ViewGroup parent, int viewType) {
        MessageListItem item = new MessageListItem(context);
        return new MessageViewHolder(item);
    }

    @Override
    public int getItemCount() {
        // Reports zero before any data arrives, so the RecyclerView draws nothing.
        return items == null ? 0 : items.size();
    }

    @Override
    public void onBindViewHolder(MessageViewHolder holder, int position) {
        bindVH(holder, position);
    }

    public void bindVH(MessageViewHolder holder, int position) {
        if (position >= 0 && position < items.size()) {
            holder.bind(items.get(position));
        }
    }

    public void setItems(List<MessageListResult.DataBean> data) {
        items = data;
        notifyDataSetChanged();
    }

    public void appendItems(List<MessageListResult.DataBean> data) {
        // The old size is the index of the first new row; notifying only that range means only the
        // new rows are bound.
        int firstInsertIndex = items.size();
        int insertCount = data.size();

        // 添加
        items.addAll(data);

        notifyItemRangeInserted(firstInsertIndex, insertCount);
    }

    // 消息视图HOLDER
    class MessageViewHolder extends RecyclerView.ViewHolder {

        private MessageListItem item;

        public MessageViewHolder(MessageListItem item) {
            super(item);
            this.item = item;
        }

        public void bind(MessageListResult.DataBean data) {
            item.bindData(data);
            // The listener is set on every bind, so a recycled view always carries it.
            item.setItemClicker(itemClickListener);
        }
    }
}
