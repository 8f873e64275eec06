/*
 * Shows meetings as MeetingItem rows and keeps one bean selected at a time. Each item reports its
 * first range gesture through onItemSelected, which flags only that position's bean and redraws
 * every row, so each rebinding item reads its bean's flag. The action listener is copied into each
 * item when its holder is created, so setItemClickListener must be called before rows are made;
 * holders created earlier keep the old listener.
 */
package cn.dalbevia.marsroom.features.meeting.adapter;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import cn.dalbevia.marsroom.features.meeting.item.MeetingItem;
import cn.dalbevia.marsroom.server.result.bean.MeetingBean;

import java.util.List;

public class MeetingListAdapter extends RecyclerView.Adapter implements MeetingItem.MeetingSelectListener {

    /**
     * Shared with the caller of setBeans: onItemSelected changes the selected flags on these beans
     * in place, and rows read them back when rebound.
     */
    private List<MeetingBean> beans;

    private MeetingItem.MeetingActionListener itemClickListener;

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        bindHolder((MeetingViewHolder) holder, position);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @NonNull
    public MeetingViewHolder createHolder(@NonNull ViewGroup parent, int viewType) {
        MeetingViewHolder holder = new MeetingViewHolder(new MeetingItem(parent.getContext()));
        holder.item.setOnSlectChange(this);
        holder.item.setItemClick(itemClickListener);
        return holder;
    }

    public void setItemClickListener(MeetingItem.MeetingActionListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public void bindHolder(@NonNull MeetingViewHolder holder, int position) {
        if (beans == null || beans.size() <= 0) return;
        int len = beans.size();
        if (position < 0 || position > len) return;
        MeetingBean bean = beans.get(position);
        holder.item.bindMeeting(position, bean);
    }

    @Override
    public int getItemCount() {
        return beans == null ? 0 : beans.size();
    }

    public void setBeans(List<MeetingBean> beans) {
        // A null or empty list is ignored, so the rows from the last non-empty list stay on
        // screen.
        if (beans == null || beans.size() <= 0) return;
        this.beans = beans;
        notifyDataSetChanged();
    }

    @Override
    public void onItemSelected(int position) {
        if (beans == null) return;
        // Example: with three beans and position 1, beans 0 and 2 end unselected and bean 1
        // selected; a position outside the list clears all three.
        for (int i = 0; i < beans.size(); i++) {
            if (i != position) {
                beans.get(i).setSelected(false);
            } else {
                beans.get(i).setSelected(true);
            }
        }
        notifyDataSetChanged();
    }

    static class MeetingViewHolder extends RecyclerView.ViewHolder {
        MeetingItem item;

        public MeetingViewHolder(MeetingItem itemView) {
            super(itemView);
            this.item = itemView;
        }
    }
}
