/*
 * Feeds a RecyclerView with campaign rows. Each row is a CampaignItem view wrapped in a holder and
 * built with the adapter's context and click listener. The list is held by reference. setItems
 * replaces it and redraws everything, while addItems grows it in place and reports only the
 * inserted range, so later appends modify the list that was passed first. Binding reads the bean
 * at the given position and hands it to the item view.
 */
package cn.dalbevia.marsroom.features.community.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import cn.dalbevia.marsroom.features.community.item.CampaignItem;
import cn.dalbevia.marsroom.server.result.bean.CampaginBean;

import java.util.List;

public class CampaignAdapter extends RecyclerView.Adapter<CampaignAdapter.CampaignViewHolder> {

    private Context context;
    /**
     * Null until setItems or addItems is called; getItemCount reports 0 while it is null.
     */
    private List<CampaginBean> items;
    private CampaignItem.OnCampaignClickListener listener;

    public CampaignAdapter(Context context, CampaignItem.OnCampaignClickListener listener) {
        this.context = context;
        this.listener = listener;
    }

    @Override
    public CampaignViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    public CampaignViewHolder createHolder(ViewGroup parent, int viewType) {
        // Every holder gets the listener that was passed to the constructor, so all rows report
        // clicks to the same place.
        CampaignItem item = new CampaignItem(context, listener);
        return new CampaignViewHolder(item);
    }

    @Override
    public void onBindViewHolder(CampaignViewHolder holder, int position) {
        bindItem(holder, position);
    }

    /**
     * Returns without touching the holder when no list is set or the position is at or past the
     * end, so a recycled row then keeps its earlier content.
     */
    public void bindItem(CampaignViewHolder holder, int position) {
        if (items == null) {
            return;
        }
        int size = items.size();
        if (size <= 0 || position < -1 || position >= size) {
            return;
        }
        CampaginBean data = items.get(position);
        holder.bind(data);
    }

    @Override
    public int getItemCount() {
        return items != null ? items.size() : 0;
    }

    class CampaignViewHolder extends RecyclerView.ViewHolder {

        private CampaignItem item;

        public CampaignViewHolder(CampaignItem itemView) {
            super(itemView);
            this.item = itemView;
        }

        public void bind(CampaginBean data) {
            item.bind(data);
        }
    }

    public void setItems(List<CampaginBean> campaigns) {
        items = campaigns;
        notifyDataSetChanged();
    }

    /**
     * Appends to the current list and animates only the new range; if no list is set yet, the
     * passed list is adopted instead. campaigns must not be null.
     */
    public void addItems(List<CampaginBean> campaigns) {
        if (items != null) {
            int pos = items.size();
            int count = campaigns.size();
            items.addAll(campaigns);
            notifyItemRangeInserted(pos, count);
        } else {
            setItems(campaigns);
        }
    }
}
