/*
 * Adapts the member list for a RecyclerView, with each row a UserListItem bound to one member
 * along with the follow-button flag and click listener given at construction. The activity
 * replaces the list on refresh, appends to it on load-more and removes one entry after an unfollow
 * or unblock, each change followed by the matching notify call.
 */
package cn.dalbevia.marsroom.features.userlist.adapter;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import cn.dalbevia.marsroom.features.userlist.item.UserListItem;
import cn.dalbevia.marsroom.server.result.bean.MemberBean;

import java.util.List;

public class UserListAdapter extends RecyclerView.Adapter {

	public static class ItemViewHolder extends RecyclerView.ViewHolder {

		public UserListItem item;

		public ItemViewHolder(UserListItem view) {
			super(view);
			item = view;
		}
	}

	/**
	 * Null until setMembers runs; it holds the caller's list itself, so addMembers and
	 * removeMember change that list.
	 */
	private List<MemberBean> members;
	private UserListItem.ItemClicker itemClickListener;
	private boolean showFollowButton;

	public UserListAdapter(boolean showFollow, UserListItem.ItemClicker listener) {
		showFollowButton = showFollow;
		itemClickListener = listener;
	}

	@NonNull
	@Override
	public ItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
		ItemViewHolder holder = new UserListAdapter.ItemViewHolder(
				new UserListItem(parent.getContext()));
		// The listener is set once when a row is created, since rows are reused for other members.
		holder.item.setItemClicker(itemClickListener);
		return holder;
	}

	@Override
	public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
		ItemViewHolder itemViewHolder = (ItemViewHolder) holder;
		// Skips positions outside the current list.
		if (position < 0 || position >= getItemCount()) {
			return;
		}

		MemberBean member = members.get(position);
		itemViewHolder.item.bind(member, showFollowButton);
	}

	@Override
	public int getItemCount() {
		return members == null ? 0 : members.size();
	}

	public void setMembers(List<MemberBean> members) {
		this.members = members;
		notifyDataSetChanged();
	}

	/**
	 * Needs a prior setMembers with a mutable list; 10 existing plus 10 new rows notifies an
	 * insert at position 10 with count 10.
	 */
	public void addMembers(List<MemberBean> members) {
		int originSize = this.members.size();
		int newSize = members.size();
		this.members.addAll(members);
		notifyItemRangeInserted(originSize, newSize);
	}

	/**
	 * Removes only the first member with a matching id, and notifies that index so the rows after
	 * it move up.
	 */
	public void removeMember(long memberId) {
		if (members == null || members.size() <= 0) {
			return;
		}
		for (int i = 0; i < members.size(); ++i) {
			MemberBean member = members.get(i);
			if (member.getId() == memberId) {
				members.remove(member);
				notifyItemRemoved(i);
				break;
			}
		}
	}
}
