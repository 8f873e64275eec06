/*
 * Shows a member's profile: avatar, blurred header, name, introduction, tags, four counts and a
 * tabbed pager. The member id comes from the intent and defaults to the logged-in user. Controls
 * that need the loaded member stay hidden until loadMember's reply reaches bindMember. On one's
 * own profile, the setting icon, avatar and introduction open the detail editor, and a saved
 * result rebinds the header from the account's saved info. On another user's profile, the setting
 * icon opens a follow/blacklist menu, whose server replies update member's flags in place.
 */
package cn.dalbevia.marsroom.features.me.personinfo;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.dalbevia.commonutils.DensityUtil;
import cn.dalbevia.marsroom.R;
import cn.dalbevia.marsroom.account.AccountManager;
import cn.dalbevia.marsroom.app.BaseActivity;
import cn.dalbevia.marsroom.app.MarsRoomApp;
import cn.dalbevia.marsroom.features.chat.ChatActivity;
import cn.dalbevia.marsroom.features.community.item.CommunityNameItem;
import cn.dalbevia.marsroom.features.demand.DemandOrNewsAllActivity;
import cn.dalbevia.marsroom.features.demand.event.DemandEvent;
import cn.dalbevia.marsroom.features.me.personinfo.event.RefreshEvents;
import cn.dalbevia.marsroom.features.userlist.UserListActivity;
import cn.dalbevia.marsroom.server.ApiClient;
import cn.dalbevia.marsroom.server.JsonCallback;
import cn.dalbevia.marsroom.server.result.BaseResult;
import cn.dalbevia.marsroom.server.result.LoginResult;
import cn.dalbevia.marsroom.server.result.bean.MemberBean;
import cn.dalbevia.marsroom.tools.dialog.DialogUtils;
import cn.dalbevia.marsroom.tools.glide.ImageLoader;
import cn.dalbevia.marsroom.tools.iossheet.BottomMenuFragment;
import cn.dalbevia.marsroom.tools.iossheet.SheetItem;
import cn.dalbevia.marsroom.tools.toast.TopToast;
import cn.dalbevia.marsroom.tools.widgets.BamAutoLineList;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.flyco.tablayout.SlidingScaleTabLayout;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

/**
 * person info activity.
 */
public class PersonInfoActivity extends BaseActivity implements View.OnClickListener {
    private TextView sayHiView;
    private ImageView thumbView;
    private ImageView headerBgView;
    private TextView nameView;
    private TextView descView;
    private TextView watchCountView;
    private TextView fansCountView;
    private TextView newsCountView;
    private TextView demandCountView;
    private ImageView whiteSettingView;
    private ImageView blackSettingView;
    private SlidingScaleTabLayout tabLayout;
    private ViewPager viewPager;
    private PersonInfoRecyclerAdapter adapter;
    /**
     * Null until loadMember succeeds; showMoreMenu and openChat read it, and the views that call
     * them only become visible in bindMember.
     */
    private MemberBean member;
    private Dialog loadingDialog;

    /**
     * Id of the profile shown, defaulting to the logged-in user when the intent carries no
     * "member_id".
     */
    private long memberId;
    private BamAutoLineList tagsList;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_person_info);
        initView();
        initData();
    }

    @Override
    protected void initView() {

        findViewById(R.id.person_info_black_back).setOnClickListener(this);
        findViewById(R.id.person_info_black_setting).setOnClickListener(this);
        sayHiView = (TextView) findViewById(R.id.person_info_say_hi);
        sayHiView.setOnClickListener(this);
        // Say-hi, both setting icons, the tabs and the pager start hidden and are revealed by
        // bindMember, so nothing that needs member can be tapped before it loads.
        sayHiView.setVisibility(View.GONE);

        tagsList = (BamAutoLineList) findViewById(R.id.person_info_tags);
        thumbView = (ImageView) findViewById(R.id.person_info_thumb);
        nameView = (TextView) findViewById(R.id.person_info_name);
        descView = (TextView) findViewById(R.id.person_info_desc);
        watchCountView = (TextView) findViewById(R.id.person_info_watch_count);
        fansCountView = (TextView) findViewById(R.id.person_info_fans_count);
        newsCountView = (TextView) findViewById(R.id.person_info_news_count);
        demandCountView = (TextView) findViewById(R.id.person_info_demand_count);
        headerBgView = (ImageView) findViewById(R.id.person_info_header_bg);
        whiteSettingView = (ImageView) findViewById(R.id.person_info_white_setting);
        blackSettingView = (ImageView) findViewById(R.id.person_info_black_setting);
        whiteSettingView.setVisibility(View.GONE);
        blackSettingView.setVisibility(View.GONE);

        findViewById(R.id.person_info_watch_count_area).setOnClickListener(this);
        findViewById(R.id.person_info_fans_count_area).setOnClickListener(this);
        findViewById(R.id.person_info_news_count_area).setOnClickListener(this);
        findViewById(R.id.person_info_demand_count_area).setOnClickListener(this);

        tabLayout = (SlidingScaleTabLayout) findViewById(R.id.person_info_tab_layout);
        viewPager = (ViewPager) findViewById(R.id.person_info_view_page);
        tabLayout.setVisibility(View.GONE);
        viewPager.setVisibility(View.GONE);
        adapter = new PersonInfoRecyclerAdapter(this, getSupportFragmentManager());
        viewPager.setAdapter(adapter);
        // Keeps two pages on each side of the current one alive, so switching tabs does not
        // rebuild them.
        viewPager.setOffscreenPageLimit(2);
        tabLayout.setViewPager(viewPager);
        viewPager.setCurrentItem(0);

        loadingDialog = DialogUtils.createLoadingDialog(this, false);
    }

    /**
     * Stores the member and fills every header view from it; a null member is stored but changes
     * no view. It runs after the first load and again when the detail editor returns, so each run
     * must fully replace the earlier one.
     */
    private void bindMember(MemberBean member) {
        this.member = member;
        if (member != null) {
            String thumb = member.getAvatar();
            String name = member.getNickname();
            String introduction = member.getIntroduction();
            int watchCount = member.getFollowing_count();
            int fansCount = member.getFollower_count();
            int demandCount = member.getDemand_count();
            int newsCount = member.getPost_count();
            String tags = member.getMember_tag();

            // Cleared on every bind so a second bind replaces the tag chips rather than appending
            // to them.
            tagsList.removeAllViews();
            if (!TextUtils.isEmpty(tags)) {
                tagsList.setVisibility(View.VISIBLE);
                int padding = DensityUtil.dp2px(this, 5.0F);
                // Tags come as one comma-separated string: "a,b" gives two chips, "a,,b" gives
                // three with an empty middle one, and a trailing comma adds none because split
                // drops trailing empty parts.
                String[] names = tags.split(",");
                for (String itemName : names) {
                    CommunityNameItem item = new CommunityNameItem(this, itemName);
                    item.setPadding(padding, padding, padding, padding);
                    // Every chip gets the same view id.
                    item.setId(R.id.community_item_id);
                    tagsList.addView(item);
                }
            } else {
                tagsList.setVisibility(View.GONE);
            }

            ImageLoader.getInstance().displayImage(this, thumb, thumbView, MarsRoomApp.avatarOptions);
            // The header background is a blurred copy of the avatar, with the person background
            // image shown while loading or when loading fails.
            Glide.with(this).load(thumb).apply(RequestOptions.bitmapTransform(new jp.wasabeef.glide.transformations.BlurTransformation(25, 3)).error(R.mipmap.ic_person_bg).placeholder(R.mipmap.ic_person_bg)).into(headerBgView);
            nameView.setText(name);
            // For the logged-in user, the fetched counts are written back into the account's saved
            // info, and the avatar and introduction become taps that open the detail editor.
            boolean isMe = member.getId() == AccountManager.INSTANCE.getUserId();
            if (isMe) {
                AccountManager.INSTANCE.getSaveInfo().setFollower_count(fansCount);
                AccountManager.INSTANCE.getSaveInfo().setFollowing_count(watchCount);
                AccountManager.INSTANCE.getSaveInfo().setDemand_count(demandCount);
                AccountManager.INSTANCE.getSaveInfo().setPost_count(newsCount);
                thumbView.setOnClickListener(this);
                descView.setOnClickListener(this);
            }
            // An empty introduction shows a placeholder, worded differently for one's own profile
            // and for others.
            String descText = isMe ? getString(R.string.me_person_no_desc) : getString(R.string.me_person_no_desc_other);
            descView.setText(TextUtils.isEmpty(introduction) ? descText : introduction);
            // Appending "" turns each int count into its decimal text, so 12 becomes "12".
            watchCountView.setText(watchCount + "");
            fansCountView.setText(fansCount + "");
            newsCountView.setText(newsCount + "");
            demandCountView.setText(demandCount + "");
            tabLayout.setVisibility(View.VISIBLE);
            viewPager.setVisibility(View.VISIBLE);
            // The say-hi button, which opens a chat, is shown only on other users' profiles.
            sayHiView.setVisibility(isMe ? View.GONE : View.VISIBLE);
            whiteSettingView.setVisibility(View.VISIBLE);
            blackSettingView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void initData() {
        memberId = getIntent().getLongExtra("member_id", AccountManager.INSTANCE.getUserId());
        // The pager adapter gets the id right away and does not wait for the member request.
        adapter.setUserId(memberId);
        // For other users, both setting icons become "more" icons, matching the follow/blacklist
        // menu that a setting tap opens for them.
        if (memberId != AccountManager.INSTANCE.getUserId()) {
            whiteSettingView.setImageResource(R.drawable.ic_more_white);
            blackSettingView.setImageResource(R.drawable.ic_more);
        }

        loadMember();
    }

    private void loadMember() {
        // The dialog is closed in both callbacks, before any result handling.
        DialogUtils.showDialog(loadingDialog);
        ApiClient.getUserInfoDetail(memberId, new JsonCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult response, int id) {
                super.onSuccess(response, id);
                DialogUtils.dismissDialog(loadingDialog);
                if (checkRelogin(response)) {
                    return;
                }
                boolean isSuccess = false;
                // Only code 0 with non-null data binds. Otherwise the server's message, or generic
                // failure text for a null response, is shown and the hidden controls stay hidden.
                if (response != null && response.getCode() == 0) {
                    MemberBean member = response.getData();
                    if (member != null) {
                        isSuccess = true;
                        bindMember(member);
                    }
                }
                if (!isSuccess) {
                    TopToast.makeToast(response == null ? getString(R.string.me_person_detail_fail) : response.getMsg()).show();
                }
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                super.onError(call, e, id);
                DialogUtils.dismissDialog(loadingDialog);
                TopToast.makeToast(getString(R.string.me_person_detail_fail)).show();
            }
        });
    }

    /**
     * Item order fixes the click index: 0 is the follow item and 1 the blacklist item. Each label
     * reflects member's current followed and blacked values, where 1 means set.
     */
    private void showMoreMenu() {
        BottomMenuFragment bottomMenuFragment = BottomMenuFragment.create(this);
        List<String> items = new ArrayList<>();
        boolean isWatch = member.getFollowed() == 1;
        boolean isInBlackList = member.getBlacked() == 1;
        if (!isWatch) {
            items.add(getString(R.string.watch));
        } else {
            items.add(getString(R.string.no_watch));
        }
        if (!isInBlackList) {
            items.add(getString(R.string.add_in_blacklist));
        } else {
            items.add(getString(R.string.no_black_list));
        }

        for (String item : items) {
            bottomMenuFragment.addItem(new SheetItem(item));
        }
        bottomMenuFragment.setOnMenuItemClickListener(new BottomMenuFragment.OnMenuItemClickListener() {
            @Override
            public void onMenuItemClick(TextView view, int index) {
                // The current flag is passed, not the wanted one: with isWatch true, 1 goes to
                // updateFollow, which unfollows.
                if (index == 0) {
                    updateFollow(memberId, isWatch ? 1 : 0);
                } else if (index == 1) {
                    updateBlacklist(memberId, isInBlackList ? 1 : 0);
                }
            }
        }).show();
    }

    /**
     * currentBlacked 0 adds the member to the blacklist; any other value removes them.
     */
    private void updateBlacklist(final long memberId, final int currentBlacked) {
        DialogUtils.showDialog(loadingDialog);
        ApiClient.setBlacklist(memberId, currentBlacked, new JsonCallback<BaseResult>() {
            @Override
            public void onSuccess(BaseResult response, int id) {
                super.onSuccess(response, id);
                DialogUtils.dismissDialog(loadingDialog);
                if (checkRelogin(response)) {
                    return;
                }
                boolean isSuccess = false;
                if (response != null) {
                    // Adding counts as done on code 0 or -2. The profile then closes and a
                    // DeleteEventByUserId carrying the member id is posted.
                    if (currentBlacked == 0) {
                        if (response.getCode() == -2 || response.getCode() == 0) {
                            isSuccess = true;
                            member.setBlacked(1);
                            finish();
                            EventBus.getDefault().post(new DemandEvent.DeleteEventByUserId(memberId));
                        }
                    } else {
                        // Removing counts as done on code 0 or -3 and only clears the local flag;
                        // the screen stays open.
                        if (response.getCode() == -3 || response.getCode() == 0) {
                            isSuccess = true;
                            member.setBlacked(0);
                        }
                    }
                }

                // A null response shows the network-error text, otherwise the server's message.
                if (!isSuccess) {
                    TopToast.makeToast(response == null ? getString(R.string.network_error) : response.getMsg()).show();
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

    /**
     * currentFollowed 0 follows and 1 unfollows. On success member's followed flag changes, and
     * AccountManager's following count changes on code 0.
     */
    private void updateFollow(final long memberId, final int currentFollowed) {
        DialogUtils.showDialog(loadingDialog);
        ApiClient.setFollow(memberId, currentFollowed, new JsonCallback<BaseResult>() {
            @Override
            public void onSuccess(BaseResult response, int id) {
                super.onSuccess(response, id);
                DialogUtils.dismissDialog(loadingDialog);
                if (checkRelogin(response)) {
                    return;
                }
                boolean isSuccess = false;
                if (response != null) {
                    if (currentFollowed == 0) {
                        // Any code other than 0 and -1 matches no case, so isSuccess stays false
                        // and the failure toast below is shown.
                        switch (response.getCode()) {
                            case 0:
                                AccountManager.INSTANCE.addFollowingCount();
                            // Codes 0 and -1 both count as a successful follow; -1 (already
                            // following) leaves the following count as it was.
                            case -1:
                                isSuccess = true;
                                member.setFollowed(1);
                                TopToast.makeToast(getString(R.string.me_person_follow_success)).show();
                                break;
                        }
                    } else {
                        // Codes 0 and -2 both count as a successful unfollow, and the server's
                        // message is shown; -2 (not following) leaves the following count as it was.
                        if (response.getCode() == -2 || response.getCode() == 0) {
                            isSuccess = true;
                            member.setFollowed(0);
                            if (response.getCode() == 0) {
                                AccountManager.INSTANCE.deleteFollowingCount();
                            }
                            TopToast.makeToast(response.getMsg()).show();
                        }
                    }
                }

                // A null response shows the follow-failure text, otherwise the server's message.
                if (!isSuccess) {
                    TopToast.makeToast(response == null ? getString(R.string.me_person_follow_fail) : response.getMsg()).show();
                }
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                super.onError(call, e, id);
                DialogUtils.dismissDialog(loadingDialog);
                TopToast.makeToast(getString(R.string.me_person_detail_fail)).show();
            }
        });
    }

    private void openDetail() {
        Intent intent = new Intent();
        intent.setClass(this, PersonInfoDetailActivity.class);
        // onActivityResult checks for this same request code to know the detail editor has
        // returned.
        startActivityForResult(intent, 0x3000);
    }

    private void openChat() {
        Intent intent = new Intent();
        intent.setClass(this, ChatActivity.class);
        // The chat screen gets the member's id and nickname as recipient.
        intent.putExtra("recipient_id", member.getId());
        intent.putExtra("recipient_name", member.getNickname());
        startActivity(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // After a saved edit, a RefreshEvent is posted and the header is rebound from the
        // account's saved info rather than fetched again.
        if (requestCode == 0x3000 && resultCode == RESULT_OK) {
            EventBus.getDefault().post(new RefreshEvents.RefreshEvent());
            bindMember(AccountManager.INSTANCE.getSaveInfo());
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.person_info_black_back:
                finish();
                break;
            case R.id.person_info_say_hi:
                openChat();
                break;
            case R.id.person_info_black_setting:
            case R.id.person_info_thumb:
            case R.id.person_info_desc:
                // The setting icon, avatar and introduction share one action: one's own profile
                // opens the detail editor, anyone else's opens the follow/blacklist menu.
                if (AccountManager.INSTANCE.getUserId() == memberId) {
                    openDetail();
                } else {
                    showMoreMenu();
                }
                break;
            case R.id.person_info_watch_count_area:
                Intent followIntent = new Intent();
                followIntent.setClass(this, UserListActivity.class);
                // The list screens receive the shown member's id, which needs no loaded member.
                followIntent.putExtra("member_id", memberId);
                followIntent.putExtra("user_type", UserListActivity.USER_TYPE.FOLLOW);
                startActivity(followIntent);
                break;
            case R.id.person_info_fans_count_area:
                Intent fansIntent = new Intent();
                fansIntent.setClass(this, UserListActivity.class);
                fansIntent.putExtra("member_id", memberId);
                fansIntent.putExtra("user_type", UserListActivity.USER_TYPE.FANS);
                startActivity(fansIntent);
                break;
            // The news and demand lists share one screen, told apart by the "is_demand" flag.
            case R.id.person_info_news_count_area:
                Intent newsIntent = new Intent();
                newsIntent.setClass(this, DemandOrNewsAllActivity.class);
                newsIntent.putExtra("member_id", memberId);
                newsIntent.putExtra("is_demand", false);
                startActivity(newsIntent);
                break;
            case R.id.person_info_demand_count_area:
                Intent demandIntent = new Intent();
                demandIntent.setClass(this, DemandOrNewsAllActivity.class);
                demandIntent.putExtra("member_id", memberId);
                demandIntent.putExtra("is_demand", true);
                startActivity(demandIntent);
                break;
        }
    }
}
