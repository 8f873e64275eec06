/*
 * Lists meeting room bookings for one community on one date. Every reload goes through the
 * pull-to-refresh layout: beginRefreshing calls the delegate, which checks the network and then
 * runs loadMeetings, and its callback ends refreshing and gives the beans to the adapter. The
 * community and date come back from selector screens and are changed before a new refresh starts.
 * An EmptyHolder event posted on EventBus also starts a refresh. Row callbacks open the detail or
 * booking screen and pass the date and the chosen slot range.
 */
package cn.dalbevia.marsroom.features.meeting;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import cn.bingoogolapple.refreshlayout.BGARefreshLayout;
import cn.dalbevia.commonutils.DateUtil;
import cn.dalbevia.commonutils.NetworkUtil;
import cn.dalbevia.marsroom.R;
import cn.dalbevia.marsroom.app.BaseActivity;
import cn.dalbevia.marsroom.common.CalendarSelectorActivity;
import cn.dalbevia.marsroom.common.CommunitySelectorActivity;
import cn.dalbevia.marsroom.features.meeting.adapter.MeetingListAdapter;
import cn.dalbevia.marsroom.features.meeting.model.MemberHolders;
import cn.dalbevia.marsroom.features.meeting.item.MeetingItem;
import cn.dalbevia.marsroom.server.ApiClient;
import cn.dalbevia.marsroom.server.JsonCallback;
import cn.dalbevia.marsroom.server.result.MeetingListResult;
import cn.dalbevia.marsroom.server.result.bean.MeetingBean;
import cn.dalbevia.marsroom.tools.recycler.RefreshViewHolder;
import cn.dalbevia.marsroom.tools.toast.TopToast;

import java.util.List;

import okhttp3.Call;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class CommunityAreaPreviewActivity
        extends BaseActivity
        implements View.OnClickListener, BGARefreshLayout.BGARefreshLayoutDelegate,
        MeetingItem.MeetingActionListener
{
    /**
     * Request codes that tell the two selector results apart in onActivityResult.
     */
    private static final int SELECT_COMMUNITY = 0x1000;
    private static final int SELECT_CALENDAR  = 0x4000;



    private TextView               calendarText;
    private MeetingListAdapter     adapter;
    /**
     * Kept as year-month-day text. updateDateText splits it, and it is sent both to the bookings
     * request and to the screens opened from a row.
     */
    private String                 selectedDate;
    /**
     * Stays -1 until a community is picked, and is sent in that form to the bookings request and
     * to the selector.
     */
    private long                   communityId = -1L;
    private TextView               titleView;
    private RecyclerView           recyclerView;
    private BGARefreshLayout       refreshLayout;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_community_area_preview);

        initView();
        initData();
        // The check stops a second register call, which EventBus rejects for a subscriber that is
        // already registered.
        if (!EventBus.getDefault().isRegistered(this))
        {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        if (EventBus.getDefault().isRegistered(this))
        {
            EventBus.getDefault().unregister(this);
        }
    }

    /**
     * Any EmptyHolder that is posted, such as the one sent after a booking reply, reloads the list
     * on the main thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleNewRefreshEvent(MemberHolders.EmptyHolder holder)
    {
        refreshLayout.beginRefreshing();
    }

    @Override
    protected void initView()
    {
        calendarText = findViewById(R.id.community_site_preview_calendar_text);
        refreshLayout = findViewById(R.id.community_site_refresh);
        recyclerView = findViewById(R.id.community_site_recycler);
        initRefreshLayout();
        initRecyclerView();

        findViewById(R.id.community_site_preview_back).setOnClickListener(this);
        findViewById(R.id.community_site_preview_site_selector)
                .setOnClickListener(this);
        findViewById(R.id.community_site_preview_calendar)
                .setOnClickListener(this);
        titleView = findViewById(R.id.community_site_preview_title);
    }

    private void initRefreshLayout()
    {
        RefreshViewHolder viewHolder = new RefreshViewHolder(this, true);

        refreshLayout.setRefreshViewHolder(viewHolder);
        refreshLayout.setDelegate(this);
        // Only pull-to-refresh is used. Load-more is hidden here and also refused in its delegate
        // method.
        refreshLayout.setIsShowLoadingMoreView(false);
    }

    private void initRecyclerView()
    {
        // With no item animator, replacing the whole list in the adapter redraws at once without
        // change animations.
        recyclerView.setItemAnimator(null);
        recyclerView.setLayoutManager(new LinearLayoutManager(this,
                LinearLayoutManager.VERTICAL, false));
        adapter = new MeetingListAdapter();
        recyclerView.setAdapter(adapter);
        adapter.setItemClickListener(this);
    }

    @Override
    protected void initData()
    {
        // Today's date in the fixed GMT+08:00 zone, whatever zone the device uses. The first load
        // also goes through beginRefreshing, like every later one.
        selectedDate = DateUtil.formatToday(
                DateUtil.getTimeZone("GMT+08:00"));
        updateDateText();
        refreshLayout.beginRefreshing();
    }

    private void updateDateText()
    {
        // selectedDate has the form year-month-day
        String[] dates = selectedDate.split("-");
        String year = dates[0];
        String month = dates[1];
        String day = dates[2];
        Integer.parseInt(year);
        int m = Integer.parseInt(month);
        int d = Integer.parseInt(day);
        // Parsing removes leading zeros, so month 03 and day 07 show as 3.7.
        calendarText.setText(m + "." + d);
    }

    private void loadMeetings()
    {
        ApiClient.getMeetingRoomBookings(communityId, selectedDate,
                new JsonCallback<MeetingListResult>()
                {
                    @Override
                    public void onSuccess(MeetingListResult result,
                            int statusCode)
                    {
                        // Refreshing is ended before the reply is checked, so the spinner stops on
                        // every server answer.
                        refreshLayout.endRefreshing();
                        boolean isSuccess = false;
                        // Only code 0 with non-null data counts as success. Otherwise the server's
                        // message is shown, or a fixed error text when the result is null.
                        if (result != null && result.getCode() == 0)
                        {
                            List<MeetingBean> data = result.getData();
                            if (data != null)
                            {
                                isSuccess = true;
                                showMeetings(data);
                            }
                        }

                        if (!isSuccess)
                        {
                            String tip = result == null ? getString(
                                    R.string.error_get_meeting_list) :
                                    result.getMsg();
                            TopToast.makeToast(tip).show();
                        }
                    }

                    @Override
                    public void onError(Call call, Exception e, int id)
                    {
                        super.onError(call, e, id);
                        // Transport failures also end refreshing, so the user can pull to try
                        // again.
                        refreshLayout.endRefreshing();
                        TopToast.makeToast(getString(R.string.network_error))
                                .show();
                    }
                });
    }

    private void showMeetings(final List<MeetingBean> beans)
    {
        if (adapter != null)
        {
            adapter.setBeans(beans);
        }
    }

    private void openCommunitySelector()
    {
        Intent intent = new Intent(this, CommunitySelectorActivity.class);
        // The current id is passed so the selector can show it; it is -1 while nothing has been
        // chosen.
        intent.putExtra("community_id",
                communityId);
        startActivityForResult(intent, SELECT_COMMUNITY);
        overridePendingTransition(R.anim.anime_pull_in, R.anim.anime_no_anime);
    }

    private void openCalendarSelector()
    {
        Intent intent = new Intent(this, CalendarSelectorActivity.class);
        startActivityForResult(intent, SELECT_CALENDAR);
        overridePendingTransition(R.anim.anime_pull_in, R.anim.anime_no_anime);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
            Intent data)
    {
        // A cancelled selection leaves the community and the date unchanged.
        if (resultCode != Activity.RESULT_OK)
        {
            return;
        }

        if (requestCode == SELECT_COMMUNITY)
        {
            if (data != null)
            {
                // A missing id falls back to -1, the same value used when no community is picked.
                communityId = data.getLongExtra(
                        "community_id", -1L);
                String communityName = data.getStringExtra(
                        "community_name");
                titleView.setText(communityName);
                refreshLayout.beginRefreshing();
            }
        }
        else if (requestCode == SELECT_CALENDAR)
        {
            // The returned date must keep the year-month-day form, because updateDateText splits
            // it and reads three parts.
            selectedDate = data.getStringExtra("select_date");
            updateDateText();
            // Each new selection reloads the list through the same refresh path as a pull.
            refreshLayout.beginRefreshing();
        }
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.community_site_preview_back:
            {
                finish();
                break;
            }
            case R.id.community_site_preview_site_selector:
            {
                openCommunitySelector();
                break;
            }
            case R.id.community_site_preview_calendar:
            {
                openCalendarSelector();
                break;
            }
        }
    }

    @Override
    public boolean onBGARefreshLayoutBeginLoadingMore(BGARefreshLayout refreshLayout)
    {
        // Returning false turns down load-more, so the list is always loaded as a whole.
        return false;
    }

    @Override
    public void onBGARefreshLayoutBeginRefreshing(BGARefreshLayout refreshLayout)
    {
        // Without a network the refresh is ended at once, so the spinner does not hang waiting for
        // a request that is never sent. The this. prefix picks the field rather than the parameter
        // of the same name.
        if (!NetworkUtil.isNetworkAvailable(this))
        {
            TopToast.makeToast(getString(R.string.network_error)).show();
            this.refreshLayout.endRefreshing();
            return;
        }
        loadMeetings();
    }

    @Override
    public void onMeetingClick(MeetingBean bean, int selectedRangeStart,
            int selectedRangeSpace)
    {
        // The slot range comes from the row and is passed on unchanged, together with the current
        // date.
        Intent intent = new Intent();
        intent.setClass(this, MeetingDetailActivity.class);
        intent.putExtra("meeting_id", bean.getId());
        intent.putExtra("select_date", selectedDate);
        intent.putExtra("select_range_start", selectedRangeStart);
        intent.putExtra("select_range_space", selectedRangeSpace);
        startActivity(intent);
    }

    @Override
    public void onDoneClick(MeetingBean bean, int selectedRangeStart,
            int selectedRangeSpace)
    {
        Intent intent = new Intent(this, MeetingBillingActivity.class);
        intent.putExtra("select_date", selectedDate);
        intent.putExtra("select_range_start", selectedRangeStart);
        intent.putExtra("select_range_space", selectedRangeSpace);
        intent.putExtra("meeting_id", bean.getId());

        // The site name falls back to the literal text null when the bean has no site.
        String communityName;
        if (bean.getSite() != null)
        {
            communityName = bean.getSite().getSite_name();
        }
        else
        {
            communityName = "null";
        }
        intent.putExtra("community_name", communityName);
        intent.putExtra("meeting_size", bean.getSeat_qty());
        intent.putExtra("meeting_name", bean.getName());
        // The cost is the bean's point value times the number of slots, sent as a string. For
        // example, a point of 40 and 3 slots give 120.
        intent.putExtra("meeting_cost", "" + bean.getPoint() * selectedRangeSpace);
        startActivity(intent);
    }
}
