/*
 * Shows meeting appointments in a RecyclerView, one MyAppointItem view per entry, and every item
 * shares the click listener given to the constructor. setAppoints replaces the list, addAppoints
 * extends it and updatePaymentStatus patches it in place. Each of them sends the matching change
 * notification, so only the affected rows rebind.
 */
package cn.dalbevia.marsroom.features.me.appoint;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import cn.dalbevia.marsroom.features.me.item.MyAppointItem;
import cn.dalbevia.marsroom.server.result.MeetingAppointListResult;

import java.util.List;

public class AppointAdapter extends RecyclerView.Adapter {

    private List<MeetingAppointListResult.DataBean> appoints;
    private MyAppointItem.ItemClickListener clicker;

    public AppointAdapter(MyAppointItem.ItemClickListener clicker) {
        this.clicker = clicker;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only returns AppointViewHolder instances.
        bindHolder((AppointViewHolder) holder, position);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @NonNull
    public AppointViewHolder createHolder(@NonNull ViewGroup parent, int viewType) {
        MyAppointItem item = new MyAppointItem(parent.getContext());
        item.setItemClicker(clicker);
        return new AppointViewHolder(item);
    }

    public void bindHolder(@NonNull AppointViewHolder holder, int position) {
        // Out-of-range positions are ignored instead of throwing.
        if (position < 0 || position >= getItemCount()) {
            return;
        }

        MeetingAppointListResult.DataBean bean = appoints.get(position);
        holder.item.bind(bean);
    }

    /**
     * Keeps the given list itself rather than a copy, so a later addAppoints appends into the
     * caller's list.
     */
    public void setAppoints(List<MeetingAppointListResult.DataBean> appoints) {
        this.appoints = appoints;

        notifyDataSetChanged();
    }

    /**
     * setAppoints must have been called first, because the new entries are appended to the
     * existing list. E.g. 10 rows plus 10 new ones notifies an insert of 10 rows starting at index
     * 10.
     */
    public void addAppoints(List<MeetingAppointListResult.DataBean> appoints) {
        int start = this.appoints.size();
        int count = appoints.size();

        this.appoints.addAll(appoints);

        notifyItemRangeInserted(start, count);
    }

    /**
     * Finds the first entry with the given id, sets its payment status to 2 and rebinds only that
     * row. An unknown id or an empty list changes nothing.
     */
    public void updatePaymentStatus(long id) {
        if (appoints == null || appoints.size() <= 0) {
            return;
        }

        int size = appoints.size();
        for (int i = 0; i < size; i++) {
            MeetingAppointListResult.DataBean bean = appoints.get(i);
            if (bean.getId() == id) {
                bean.setPayment_status(2);
                notifyItemChanged(i);
                break;
            }
        }
    }

    @Override
    public int getItemCount() {
        return appoints == null ? 0 : appoints.size();
    }


    public static class AppointViewHolder extends RecyclerView.ViewHolder {

        public MyAppointItem item;

        public AppointViewHolder(MyAppointItem item) {
            super(item);
            this.item = item;
        }
    }

}
