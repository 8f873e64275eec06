/*
 * Backs a RecyclerView of demand posts, each row a DemandNewsItem built with the adapter's layout
 * type and click listener. Besides replacing or appending the list, it edits rows in place by
 * looking them up. Removal and status or favorite changes by post id stop at the first match,
 * while removal by member id drops every post of that member. Each edit first changes the shared
 * list or its beans, then sends the matching fine-grained notification so only the affected rows
 * rebind.
 */
package cn.dalbevia.marsroom.features.community.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import cn.dalbevia.marsroom.features.community.item.DemandNewsItem;
import cn.dalbevia.marsroom.server.result.base.DemandItemBean;
import cn.dalbevia.marsroom.server.result.bean.MemberBean;

import java.util.List;

public class DemandAdapter extends RecyclerView.Adapter<DemandAdapter.DemandViewHolder> {

    private Context context;
    /**
     * Passed unchanged to every DemandNewsItem, where it picks which lower area the row shows.
     */
    private int layoutType;
    private List<DemandItemBean> items;
    private DemandNewsItem.OnDemandClickListener listener;
    /**
     * Applied to each holder at bind time, so changing it through setHideOption only affects rows
     * as they are next bound.
     */
    private boolean hideOption;

    public DemandAdapter(Context context, int layoutType, DemandNewsItem.OnDemandClickListener listener) {
        this.context = context;
        this.layoutType = layoutType;
        this.listener = listener;
    }

    @Override
    public DemandViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    public DemandViewHolder createHolder(ViewGroup parent, int viewType) {
        DemandNewsItem item = new DemandNewsItem(context, layoutType, listener);
        return new DemandViewHolder(item);
    }

    @Override
    public void onBindViewHolder(DemandViewHolder holder, int position) {
        bindItem(holder, position);
    }

    public void bindItem(DemandViewHolder holder, int position) {
        if (items == null) {
            return;
        }
        int size = items.size();
        if (size <= 0 || position < -1 || position >= size) {
            return;
        }
        // Set on every bind because holders are recycled and would otherwise keep the previous
        // row's option visibility.
        holder.setHideOption(hideOption);
        DemandItemBean data = items.get(position);
        holder.bind(data);
    }

    @Override
    public int getItemCount() {
        return items != null ? items.size() : 0;
    }

    class DemandViewHolder extends RecyclerView.ViewHolder {

        private DemandNewsItem item;

        public DemandViewHolder(DemandNewsItem itemView) {
            super(itemView);
            this.item = itemView;
        }

        public void bind(DemandItemBean data) {
            item.bind(data);
        }

        public void setHideOption(boolean hide) {
            item.setHideOption(hide);
        }
    }

    public void setItems(List<DemandItemBean> demands) {
        items = demands;
        notifyDataSetChanged();
    }

    /**
     * Same append rule as the campaign list: the range after the old end is announced, or the list
     * is adopted when none is set.
     */
    public void addItems(List<DemandItemBean> demands) {
        if (items != null) {
            int pos = items.size();
            int count = demands.size();
            items.addAll(demands);
            notifyItemRangeInserted(pos, count);
        } else {
            setItems(demands);
        }
    }

    public void removeById(long id) {
        if (items == null || items.size() <= 0) {
            return;
        }
        for (int index = 0; index < items.size(); index++) {
            DemandItemBean itemBean = items.get(index);
            if (id == itemBean.getId()) {
                // Only the first post with this id is removed, and its old index is reported so
                // the view animates that slot away.
                items.remove(itemBean);
                notifyItemRemoved(index);
                break;
            }
        }
    }

    public void updateStatus(long id, int status) {
        if (items == null || items.size() <= 0) {
            return;
        }
        for (int index = 0; index < items.size(); index++) {
            DemandItemBean itemBean = items.get(index);
            if (id == itemBean.getId()) {
                itemBean.setDemandStatus(status);
                notifyItemChanged(index);
                break;
            }
        }
    }

    /**
     * Moves the count by one in the given direction and stores the flag as 1 or 0. For example, a
     * count of 4 with selected true becomes 5 with favorited 1; repeated calls with the same value
     * keep moving the count.
     */
    public void updateFavorite(long id, boolean selected) {
        if (items == null || items.size() <= 0) {
            return;
        }
        for (int index = 0; index < items.size(); index++) {
            DemandItemBean itemBean = items.get(index);
            if (id == itemBean.getId()) {
                int favCount = itemBean.getFav_count();
                favCount += selected ? 1 : -1;
                itemBean.setFav_count(favCount);
                itemBean.setFavorited(selected ? 1 : 0);
                notifyItemChanged(index);
                break;
            }
        }
    }

    public void removeByMemberId(long id) {
        if (items == null || items.size() <= 0) {
            return;
        }
        for (int index = 0; index < items.size(); index++) {
            DemandItemBean itemBean = items.get(index);
            if (id == itemBean.getMember_id()) {
                items.remove(itemBean);
                notifyItemRemoved(index);
                // the next item has moved into this index
                index--;
            }
        }
    }

    public void setHideOption(boolean hide) {
        hideOption = hide;
    }

    /**
     * Gives every loaded post the same member bean and redraws all rows, since any of them may
     * show that member's name, avatar or team.
     */
    public void setMember(MemberBean memberBean) {
        if(items == null || items.size() <= 0) {
            return;
        }
        for (DemandItemBean item : items) {
            item.setMember(memberBean);
        }
        notifyDataSetChanged();
    }
}
