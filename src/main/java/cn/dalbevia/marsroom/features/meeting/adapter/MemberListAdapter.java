/*
 * Lists MemberBean objects as TeamListItem rows with check boxes. The checked state lives on each
 * bean, written by the row when its box changes, so getCheckedMembers reads the beans instead of
 * the views. setMembers takes the list as given, null included, and redraws every row.
 */
package cn.dalbevia.marsroom.features.meeting.adapter;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import cn.dalbevia.marsroom.features.meeting.item.TeamListItem;
import cn.dalbevia.marsroom.server.result.bean.MemberBean;

import java.util.ArrayList;
import java.util.List;

public class MemberListAdapter extends RecyclerView.Adapter {

    private List<MemberBean> members;

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        bindHolder((MemberViewHolder) holder, position);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @NonNull
    public MemberViewHolder createHolder(@NonNull ViewGroup parent, int viewType) {
        return new MemberViewHolder(new TeamListItem(parent.getContext()));
    }

    public void bindHolder(@NonNull MemberViewHolder holder, int position) {
        // Also covers a null list, since getItemCount is then 0 and every position is rejected.
        if (position < 0 || position >= getItemCount()) return;
        MemberBean member = members.get(position);
        holder.item.bindMember(member);
    }

    public List<MemberBean> getCheckedMembers() {
        // Returns null for a null or empty list, but an empty list when members exist and none is
        // checked; with four members of which two are checked, those two come back in list order.
        if (members == null || members.size() <= 0) return null;
        List<MemberBean> checked = new ArrayList<>();
        for (MemberBean bean : members) {
            if (bean.isChecked()) {
                checked.add(bean);
            }
        }
        return checked;
    }

    @Override
    public int getItemCount() {
        return members == null ? 0 : members.size();
    }

    public void setMembers(List<MemberBean> members) {
        this.members = members;
        notifyDataSetChanged();
    }

    public static class MemberViewHolder extends RecyclerView.ViewHolder {

        private TeamListItem item;

        public MemberViewHolder(TeamListItem itemView) {
            super(itemView);
            this.item = itemView;
        }
    }
}
