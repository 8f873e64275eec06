/*
 * Shows a paged, pull-to-refresh list of members: the people a member follows, their followers, or
 * the signed-in user's blacklist, chosen by the "user_type" extra for the member in "member_id".
 * onCreate finds the views, then reads the extras; initData starts a refresh, which
 * BGARefreshLayout reports back through the delegate methods, and those call loadData, which
 * dispatches to loadUsers or loadBlackList. Both loaders share pageNumber and noMoreData: a
 * refresh resets them, each successful response sets pageNumber from the server's page info and
 * advances it, and load-more stops once the last page is reached. Tapping a row opens that
 * member's profile; the row's option menu removes the member from the blacklist or unfollows them,
 * then drops the row from the adapter.
 */
package cn.dalbevia.marsroom.features.userlist;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import cn.bingoogolapple.refreshlayout.BGARefreshLayout;
import cn.dalbevia.commonutils.NetworkUtil;
import cn.dalbevia.marsroom.R;
import cn.dalbevia.marsroom.account.AccountManager;
import cn.dalbevia.marsroom.app.BaseActivity;
import cn.dalbevia.marsroom.features.me.personinfo.PersonInfoActivity;
import cn.dalbevia.marsroom.features.userlist.adapter.UserListAdapter;
import cn.dalbevia.marsroom.features.userlist.item.UserListItem;
import cn.dalbevia.marsroom.server.ApiClient;
import cn.dalbevia.marsroom.server.JsonCallback;
import cn.dalbevia.marsroom.server.result.BaseResult;
import cn.dalbevia.marsroom.server.result.UserListResult;
import cn.dalbevia.marsroom.server.result.bean.MemberBean;
import cn.dalbevia.marsroom.server.result.bean.PageInfoBean;
import cn.dalbevia.marsroom.tools.dialog.DialogUtils;
import cn.dalbevia.marsroom.tools.iossheet.BottomMenuFragment;
import cn.dalbevia.marsroom.tools.iossheet.SheetItem;
import cn.dalbevia.marsroom.tools.recycler.RefreshViewHolder;
import cn.dalbevia.marsroom.tools.toast.TopToast;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

public class UserListActivity extends BaseActivity implements BGARefreshLayout.BGARefreshLayoutDelegate, UserListItem.ItemClicker {

	/**
	 * Picks the list to show, and with it the title, the request sent, the row menu entry and
	 * whether rows get a follow button; it arrives as the Serializable extra "user_type".
	 */
	public enum USER_TYPE {
		FOLLOW,
		FANS,
		BLACK_LIST,
	}

	private Dialog loadingDialog;
	private TextView titleView;
	private RecyclerView recyclerView;
	private BGARefreshLayout refreshLayout;
	private UserListAdapter adapter;
	/**
	 * The page the next request asks for: 1 after a refresh, then the server's reported page plus
	 * one after each successful response.
	 */
	private int pageNumber;
	/**
	 * Set once the last page has arrived or the server sent no page info; it blocks load-more
	 * until the next refresh clears it.
	 */
	private boolean noMoreData;

	/**
	 * The member whose list is shown, or -1 when the extra is absent; comparing it with the
	 * signed-in user id decides the follow button and whether cached counts are updated.
	 */
	private long memberId;
	private USER_TYPE userType;

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_list);

		initView();
		// Must run after initView, because it writes to titleView and refreshLayout.
		initData();
	}

	@Override
	protected void initView() {
		loadingDialog = DialogUtils.createLoadingDialog(this, false);
		recyclerView = findViewById(R.id.user_list_recycler);
		refreshLayout = findViewById(R.id.user_list_refresh);
		titleView = findViewById(R.id.user_list_title);
		findViewById(R.id.user_list_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	protected void initData() {
		memberId = getIntent().getLongExtra("member_id", -1);
		// The extra must be present: switching on a null enum throws NullPointerException.
		userType = (USER_TYPE) getIntent().getSerializableExtra("user_type");
		switch (userType) {
			case FANS:
				titleView.setText(getString(R.string.me_fans_list));
				break;
			case FOLLOW:
				titleView.setText(getString(R.string.me_follow_list));
				break;
			case BLACK_LIST:
				titleView.setText(getString(R.string.me_setting_blacklist));
				break;
		}

		// These run only after memberId and userType are read, because initRecycler uses both to
		// decide the follow button.
		initRefresh();
		initRecycler();

		// Starts the first load through onBGARefreshLayoutBeginRefreshing, so the list is filled
		// the same way as a user pull.
		refreshLayout.beginRefreshing();
	}

	private void initRefresh() {
		RefreshViewHolder refreshViewHolder = new RefreshViewHolder(this, true);
		refreshLayout.setRefreshViewHolder(refreshViewHolder);
		refreshLayout.setDelegate(this);
		// The load-more footer stays hidden until loadData turns it on at the start of a refresh.
		refreshLayout.setIsShowLoadingMoreView(false);
	}

	private void initRecycler() {
		recyclerView.setItemAnimator(null);
		LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
		recyclerView.setLayoutManager(layoutManager);
		// Rows get a follow button only on the signed-in user's own following list or blacklist,
		// never on a followers list.
		boolean showFollowButton = userType != USER_TYPE.FANS && memberId == AccountManager.INSTANCE.getUserId();
		adapter = new UserListAdapter(showFollowButton, this);
		recyclerView.setAdapter(adapter);
	}

	@Override
	public void onBGARefreshLayoutBeginRefreshing(BGARefreshLayout refreshLayout) {
		// With no network the spinner is stopped at once and no request is sent, so it can't spin
		// forever.
		if (!NetworkUtil.isNetworkAvailable(this)) {
			UserListActivity.this.refreshLayout.endRefreshing();
			return;
		}

		loadData(false);
	}

	@Override
	public boolean onBGARefreshLayoutBeginLoadingMore(BGARefreshLayout refreshLayout) {
		// Returning false tells the layout that no load-more is under way.
		if (noMoreData) {
			return false;
		}

		if (!NetworkUtil.isNetworkAvailable(this)) {
			UserListActivity.this.refreshLayout.endRefreshing();
			return false;
		}

		loadData(true);
		return true;
	}

	private void loadData(final boolean loadMore) {
		// A refresh restarts paging at page 1; load-more keeps the pageNumber the last response
		// left.
		if (!loadMore) {
			noMoreData = false;
			refreshLayout.setIsShowLoadingMoreView(true);
			pageNumber = 1;
		}

		// list type 0: following, 1: followers
		if (userType == USER_TYPE.FOLLOW) {
			loadUsers(0, loadMore);
		} else if (userType == USER_TYPE.FANS) {
			loadUsers(1, loadMore);
		} else if (userType == USER_TYPE.BLACK_LIST) {
			loadBlackList(loadMore);
		}
	}

	private void loadUsers(final int listType, final boolean loadMore) {
		// Pages hold 10 members; listType follows the mapping noted above.
		ApiClient.getMemberListByType(memberId, listType, pageNumber, 10,
				new JsonCallback<UserListResult>() {
					@Override
					public void onSuccess(UserListResult response, int id) {
						super.onSuccess(response, id);
						// The indicator for this kind of load is ended first, so it stops even
						// when the relogin check returns early or the response fails.
						if (loadMore) {
							refreshLayout.endLoadingMore();
						} else {
							refreshLayout.endRefreshing();
						}
						if (checkRelogin(response)) {
							return;
						}
						boolean success = false;
						if (response != null && response.getCode() == 0) {
							List<MemberBean> members = response.getData();
							if (members != null) {
								success = true;
								if (adapter != null) {
									// Load-more appends to the shown rows; a refresh replaces
									// them.
									if (loadMore) {
										adapter.addMembers(members);
									} else {
										adapter.setMembers(members);
									}
								}
							}

							PageInfoBean pageInfo = response.getInfo();
							if (pageInfo != null) {
								pageNumber = pageInfo.getPageNumber();
								// Ceiling division of total by page size: total 23 with size 10
								// gives 2, the remainder 3 makes it 3 pages.
								int pageCount = pageInfo.getTotal() / pageInfo.getPageSize();
								if (pageInfo.getTotal() % pageInfo.getPageSize() > 0) {
									++pageCount;
								}

								// Only when viewing the signed-in user's own list is the server
								// total saved as their following or follower count.
								if (memberId == AccountManager.INSTANCE.getUserId()) {
									if (listType == 0) {
										AccountManager.INSTANCE.getSaveInfo().setFollowing_count(pageInfo.getTotal());
									} else {
										AccountManager.INSTANCE.getSaveInfo().setFollower_count(pageInfo.getTotal());
									}
								}

								// Reaching the last page stops further load-more calls through
								// noMoreData. An empty list has no pages, so page 1 is already past it.
								if (pageNumber >= pageCount) {
									noMoreData = true;
									refreshLayout.setIsShowLoadingMoreView(false);
								}
								// For example, when the server reports page 2 of 3, the next
								// load-more asks for page 3.
								++pageNumber;
							} else {
								// With no page info the list is treated as complete.
								noMoreData = true;
								refreshLayout.setIsShowLoadingMoreView(false);
							}
						}
						// Fails when the code isn't 0 or the data is null; the toast shows the
						// server's message, or a network error when there was no response at all.
						if (!success) {
							String message = response == null ? getString(R.string.network_error) : response.getMsg();
							TopToast.makeToast(message).show();
						}
					}

					@Override
					public void onError(Call call, Exception e, int id) {
						super.onError(call, e, id);
						if (loadMore) {
							refreshLayout.endLoadingMore();
						} else {
							refreshLayout.endRefreshing();
						}
						TopToast.makeToast(getString(R.string.network_error)).show();
					}
				});
	}

	private void loadBlackList(final boolean loadMore) {
		// Same paging rules as loadUsers, but the request doesn't use memberId and no counts are
		// cached.
		ApiClient.getBlacklist(pageNumber, 10, new JsonCallback<UserListResult>() {
			@Override
			public void onSuccess(UserListResult response, int id) {
				super.onSuccess(response, id);
				if (loadMore) {
					refreshLayout.endLoadingMore();
				} else {
					refreshLayout.endRefreshing();
				}
				if (checkRelogin(response)) {
					return;
				}
				boolean success = false;
				if (response != null && response.getCode() == 0) {
					List<MemberBean> members = response.getData();
					if (members != null) {
						success = true;
						if (adapter != null) {
							if (loadMore) {
								adapter.addMembers(members);
							} else {
								adapter.setMembers(members);
							}
						}
					}

					PageInfoBean pageInfo = response.getInfo();
					if (pageInfo != null) {
						pageNumber = pageInfo.getPageNumber();
						int pageCount = pageInfo.getTotal() / pageInfo.getPageSize();
						if (pageInfo.getTotal() % pageInfo.getPageSize() > 0) {
							++pageCount;
						}
						if (pageNumber >= pageCount) {
							noMoreData = true;
							refreshLayout.setIsShowLoadingMoreView(false);
						}
						++pageNumber;
					} else {
						noMoreData = true;
						refreshLayout.setIsShowLoadingMoreView(false);
					}
				}
				if (!success) {
					String message = response == null ? getString(R.string.network_error) : response.getMsg();
					TopToast.makeToast(message).show();
				}
			}

			@Override
			public void onError(Call call, Exception e, int id) {
				super.onError(call, e, id);
				if (loadMore) {
					refreshLayout.endLoadingMore();
				} else {
					refreshLayout.endRefreshing();
				}
				TopToast.makeToast(getString(R.string.network_error)).show();
			}
		});
	}

	/**
	 * Uses the same "member_id" key this activity reads, so the profile receives the tapped
	 * member's id.
	 */
	private void openPersonInfo(long memberId) {
		Intent intent = new Intent(this, PersonInfoActivity.class);
		intent.putExtra("member_id", memberId);
		startActivity(intent);
	}

	@Override
	public void onItemClick(MemberBean member) {
		openPersonInfo(member.getId());
	}

	@Override
	public void onOptionClick(final MemberBean member) {
		// The menu has one entry on the blacklist and following lists and none on the followers
		// list, so position 0 is always that entry.
		BottomMenuFragment dialogFragment = BottomMenuFragment.newInstance(this);
		final List<String> items = new ArrayList<String>();
		if (userType == USER_TYPE.BLACK_LIST) {
			items.add(getString(R.string.no_black_list));
		} else if (userType == USER_TYPE.FOLLOW) {
			items.add(getString(R.string.no_watch));
		}
		for (String itemText : items) {
			dialogFragment.addItem(new SheetItem(itemText));
		}
		dialogFragment.setOnMenuItemClickListener(new BottomMenuFragment.OnMenuItemClickListener() {
			@Override
			public void onMenuItemClick(TextView textView, int position) {
				if (position == 0) {
					if (userType == USER_TYPE.BLACK_LIST) {
						removeFromBlackList(member);
					} else if (userType == USER_TYPE.FOLLOW) {
						unfollow(member);
					}
				}
			}
		}).show();
	}

	//删除黑名单
	private void removeFromBlackList(final MemberBean member) {
		// The loading dialog covers the screen while the request runs and is dismissed in both
		// callbacks.
		DialogUtils.showDialog(loadingDialog);
		ApiClient.setBlacklist(member.getId(), 1, new JsonCallback<BaseResult>() {
			@Override
			public void onSuccess(BaseResult response, int id) {
				super.onSuccess(response, id);
				DialogUtils.dismissDialog(loadingDialog);
				if (checkRelogin(response)) {
					return;
				}
				boolean success = false;
				if (response != null && response.getCode() == 0) {
					success = true;
					// The row is removed locally rather than reloading the list; pageNumber and
					// noMoreData aren't changed.
					adapter.removeMember(member.getId());
				}
				if (!success) {
					String message = response == null ? getString(R.string.network_error) : response.getMsg();
					TopToast.makeToast(message).show();
				}
			}

			@Override
			public void onError(Call call, Exception e, int id) {
				super.onError(call, e, id);
				DialogUtils.dismissDialog(loadingDialog);
				TopToast.makeToast(getString(R.string.network_error)).show();
			}
		});
	}

	//取消关注
	private void unfollow(final MemberBean member) {
		DialogUtils.showDialog(loadingDialog);
		ApiClient.setFollow(member.getId(), 1, new JsonCallback<BaseResult>() {
			@Override
			public void onSuccess(BaseResult response, int id) {
				super.onSuccess(response, id);
				DialogUtils.dismissDialog(loadingDialog);
				if (checkRelogin(response)) {
					return;
				}
				boolean success = false;
				if (response != null && response.getCode() == 0) {
					success = true;
					AccountManager.INSTANCE.deleteFollowingCount();
					// The row is removed only after the server confirms, so a failed request
					// leaves the list as it was.
					adapter.removeMember(member.getId());
				}
				if (!success) {
					String message = response == null ? getString(R.string.network_error) : response.getMsg();
					TopToast.makeToast(message).show();
				}
			}

			@Override
			public void onError(Call call, Exception e, int id) {
				super.onError(call, e, id);
				DialogUtils.dismissDialog(loadingDialog);
				TopToast.makeToast(getString(R.string.network_error)).show();
			}
		});
	}
}
