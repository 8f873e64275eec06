/*
 * Supplies TeamRecommendItem rows to a RecyclerView from a list of TeamBean. onCreateViewHolder
 * hands off to createItemViewHolder, which wraps a new item and gives it the listener held at that
 * moment. onBindViewHolder casts the holder and binds the bean at that position. setItems replaces
 * the list and redraws every row, while appendItems grows the same list and announces only the
 * inserted range. Set the listener before rows are created, because it is passed to an item only
 * when the item is built.
 */
package cn.dalbevia.marsroom.features.room.adapter;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import cn.dalbevia.marsroom.features.room.item.TeamRecommendItem;
import cn.dalbevia.marsroom.server.result.bean.TeamBean;

import java.util.List;

public class TeamRecommendAdapter extends RecyclerView.Adapter {
    private TeamRecommendItem.OnTeamClickListener itemClickListener;
    private List<TeamBean> items;

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        bindItem((TeamViewHolder) holder, position);
    }

    @Override
    @NonNull
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        return createItemViewHolder(viewGroup, viewType);
    }

    @NonNull
    public TeamViewHolder createItemViewHolder(@NonNull ViewGroup parent, int viewType) {
        TeamRecommendItem item = new TeamRecommendItem(parent.getContext());
        // Existing rows keep the listener they were built with, so a later setOnItemClickListener
        // reaches only rows created afterwards.
        item.setOnItemClicker(itemClickListener);
        return new TeamViewHolder(item);
    }

    public void bindItem(@NonNull TeamViewHolder holder, int position) {
        // With a null list getItemCount is 0, so an out-of-range or early bind does nothing.
        if(position >= 0 && position < getItemCount()) {
            TeamBean bean = items.get(position);
            holder.item.bind(bean);
        }
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    public void setOnItemClickListener(TeamRecommendItem.OnTeamClickListener listener) {
        this.itemClickListener = listener;
    }

    public void setItems(List<TeamBean> items) {
        // The caller's list object is kept as is, so appendItems later adds into that same list.
        this.items = items;
        notifyDataSetChanged();
    }

    public void appendItems(List<TeamBean> items) {
        // Requires setItems to have stored a non-null list that supports addAll. Example: 10 rows
        // plus 5 new beans notifies an insert of 5 starting at position 10.
        int from = this.items.size();
        int count = items.size();
        this.items.addAll(items);
        notifyItemRangeInserted(from, count);
    }

    public static class TeamViewHolder extends RecyclerView.ViewHolder {
        /**
         * Typed reference used by bindItem, so it can call bind without casting itemView.
         */
        TeamRecommendItem item;

        public TeamViewHolder(TeamRecommendItem item) {
            super(item);
            this.item = item;
        }
    }
}
