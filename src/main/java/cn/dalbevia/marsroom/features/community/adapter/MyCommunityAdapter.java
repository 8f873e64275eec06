/*
 * Lists sites in a RecyclerView, one MyCommunityItem per row, each created from the parent's
 * context. The click listener is handed to an item only when its holder is created, so holders
 * built before setOnItemClickListener keep the old listener. setSites swaps the list by reference
 * and redraws every row.
 */
package cn.dalbevia.marsroom.features.community.adapter;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import cn.dalbevia.marsroom.features.community.item.MyCommunityItem;
import cn.dalbevia.marsroom.server.result.bean.SiteBean;

import java.util.List;

public class MyCommunityAdapter extends RecyclerView.Adapter<MyCommunityAdapter.MyCommunityViewHolder> {

    private List<SiteBean> sites;
    private MyCommunityItem.OnItemClickListener listener;

    @NonNull
    @Override
    public MyCommunityViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @NonNull
    public MyCommunityViewHolder createHolder(@NonNull ViewGroup parent, int viewType) {
        MyCommunityItem item = new MyCommunityItem(parent.getContext());
        item.setOnItemClicker(listener);
        return new MyCommunityViewHolder(item);
    }

    @Override
    public void onBindViewHolder(@NonNull MyCommunityViewHolder holder, int position) {
        bindItem(holder, position);
    }

    /**
     * Expects setSites to have been called first; positions outside the list are skipped.
     */
    public void bindItem(@NonNull MyCommunityViewHolder holder, int position) {
        if (position < 0 || position >= sites.size()) {
            return;
        }
        SiteBean site = sites.get(position);
        holder.item.bindSite(site);
    }

    @Override
    public int getItemCount() {
        return sites != null ? sites.size() : 0;
    }

    public void setOnItemClickListener(MyCommunityItem.OnItemClickListener listener) {
        this.listener = listener;
    }

    public void setSites(List<SiteBean> sites) {
        this.sites = sites;
        notifyDataSetChanged();
    }

    public static class MyCommunityViewHolder extends RecyclerView.ViewHolder {

        /**
         * Public so bindItem can reach the item view directly to bind a site.
         */
        public MyCommunityItem item;

        public MyCommunityViewHolder(MyCommunityItem itemView) {
            super(itemView);
            this.item = itemView;
        }
    }
}
