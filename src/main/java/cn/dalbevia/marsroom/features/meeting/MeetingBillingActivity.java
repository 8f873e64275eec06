/*
 * Confirms a room booking before it is sent. initData reads the date, slot range, room details and
 * cost from the launching intent and shows the start and end times. Members picked in the team
 * list arrive as a MemberListHolder event and appear as avatar icons followed by an add icon.
 * Submitting sends the title, the remark, the member ids plus the current user, and the slot range
 * to the booking request. Any reply that does not need a relogin posts EmptyHolder, and success
 * opens the appointments screen and closes this one.
 */
package cn.dalbevia.marsroom.features.meeting;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.dalbevia.marsroom.R;
import cn.dalbevia.marsroom.account.AccountManager;
import cn.dalbevia.marsroom.app.BaseActivity;
import cn.dalbevia.marsroom.features.me.appoint.MyAppointActivity;
import cn.dalbevia.marsroom.features.me.item.TeamMatesIconItem;
import cn.dalbevia.marsroom.features.meeting.model.MemberHolders;
import cn.dalbevia.marsroom.server.ApiClient;
import cn.dalbevia.marsroom.server.JsonCallback;
import cn.dalbevia.marsroom.server.result.BaseResult;
import cn.dalbevia.marsroom.server.result.bean.MemberBean;
import cn.dalbevia.marsroom.tools.dialog.DialogUtils;
import cn.dalbevia.marsroom.tools.toast.TopToast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import okhttp3.Call;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MeetingBillingActivity
        extends BaseActivity
        implements View.OnClickListener, TeamMatesIconItem.OnIconClickListener
{
    private TextView            siteNameView;
    private TextView            meetingDescView;
    private TextView            startTimeView;
    private TextView            endTimeView;
    private TextView            rangeTimeView;
    private TextView            remarkView;
    private TextView            costView;
    private LinearLayout        memberListLayout;
    /**
     * Start slot and slot count, both counted in half-hour slots, kept as received and sent as
     * they are to bookMeetingRoom.
     */
    private int                 rangeStart;
    private int                 rangeSpace;
    private String              selectedDate;
    private TextView            memberHintView;
    private TextView            memberSizeView;
    private long                meetingId;
    private Dialog              loadingDialog;
    private EditText            titleEdit;
    /**
     * Null until a member event arrives; once set, it holds no null entries.
     */
    private List<MemberBean> members;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_meeting_billing);
        initView();
        initData();
        // Registering after initView means the member views already exist when an event reaches
        // showMembers.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void initView()
    {
        loadingDialog = DialogUtils.createLoadingDialog(this, false);
        findViewById(R.id.meeting_billing_back).setOnClickListener(this);
        findViewById(R.id.meeting_billing_appoint).setOnClickListener(this);
        findViewById(R.id.meeting_billing_meeting_member_area)
                .setOnClickListener(this);
        siteNameView = findViewById(R.id.meeting_billing_site_name);
        meetingDescView = findViewById(R.id.meeting_billing_meeting_desc);
        startTimeView = findViewById(R.id.meeting_billing_start_time);
        endTimeView = findViewById(R.id.meeting_billing_end_time);
        rangeTimeView = findViewById(R.id.meeting_billing_range_time);
        titleEdit = findViewById(R.id.meeting_billing_meeting_title);
        remarkView = findViewById(R.id.meeting_billing_remark);
        costView = findViewById(R.id.meeting_billing_cost);
        memberListLayout = findViewById(R.id.meeting_billing_meeting_member_list);
        memberHintView = findViewById(R.id.meeting_billing_meeting_member_hint);
        memberSizeView = findViewById(R.id.meeting_billing_meeting_member_size);
    }

    @Override
    protected void initData()
    {
        Intent intent = getIntent();
        selectedDate = intent.getStringExtra("select_date");
        rangeStart = intent.getIntExtra("select_range_start", 0);
        rangeSpace = intent.getIntExtra("select_range_space", 0);
        meetingId = intent.getLongExtra("meeting_id", -1);
        String communityName = intent.getStringExtra("community_name");
        int meetingSize = intent.getIntExtra("meeting_size", 0);
        String meetingName = intent.getStringExtra("meeting_name");
        String meetingCost = intent.getStringExtra("meeting_cost");

        // substring(5) drops the four-digit year and its dash, leaving month-day.
        String time = selectedDate.substring(5);
        // range values count half-hour slots
        int start = rangeStart / 2;
        int startHalf = rangeStart % 2;
        // Example: start 19 with space 3 gives 19/2 = 9 with remainder 1, so 9:30, and 22/2 = 11
        // with remainder 0, so 11:00.
        int end = (rangeStart + rangeSpace) / 2;
        int endHalf = (rangeStart + rangeSpace) % 2;

        String startMin = "00";
        String endMin = "00";
        if (startHalf != 0)
        {
            startMin = "30";
        }
        if (endHalf != 0)
        {
            endMin = "30";
        }

        // Hours are not padded, so start slot 15 shows as 7:30.
        String startStr = start + ":" + startMin;
        String endStr = end + ":" + endMin;


        siteNameView.setText(communityName);
        meetingDescView.setText(meetingName + "/" + String
                .format(getString(R.string.room_size), meetingSize));
        startTimeView.setText(time + "  " + startStr);
        endTimeView.setText(time + "  " + endStr);
        // The length in hours, as the list and detail show it: 3 slots give 1.5.
        rangeTimeView.setText(
                String.format(getString(R.string.meeting_time_range),
                        rangeSpace / 2 + "." + (rangeSpace % 2 == 0 ? "0" : "5")));

        // The cost arrives as ready-made text from the previous screen and is only placed into the
        // resource pattern.
        costView.setText(String.format(getString(R.string.meeting_billing_meeting_cost),
                meetingCost));
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleAddNewTeam(MemberHolders.MemberListHolder holder)
    {
        // A null holder is ignored, and the member views stay as they were.
        if (holder != null)
        {
            showMembers(holder.getMembers());
        }
    }

    /**
     * Replaces the stored members, without null entries, and rebuilds every icon. Null entries get
     * no icon but still count toward the displayed size.
     */
    private void showMembers(List<MemberBean> chosenMembers)
    {
        // Copying first means removing nulls does not change the list held by the event.
        this.members = chosenMembers == null ? null : new ArrayList<>(chosenMembers);
        if (this.members != null)
        {
            // Removing a singleton of null drops every null entry, not just the first one.
            this.members.removeAll(Collections.singleton(null));
        }

        memberListLayout.removeAllViews();

        if (this.members != null && this.members.size() > 0)
        {
            memberListLayout.setVisibility(View.VISIBLE);
            memberHintView.setVisibility(View.GONE);
            memberSizeView.setVisibility(View.VISIBLE);
            memberSizeView.setText(String.format(getString(R.string.room_size),
                    chosenMembers.size()));

            for (MemberBean bean : chosenMembers)
            {
                if (bean == null)
                {
                    continue;
                }
                TeamMatesIconItem item = new TeamMatesIconItem(this, this);
                item.loadIcon(bean.getId(), bean.getAvatar());
                memberListLayout.addView(item);
            }
            // The trailing add icon gets -1, the value onIconClick treats as a request to open the
            // member list.
            TeamMatesIconItem item = new TeamMatesIconItem(this, this);
            item.setIconResource(-1, R.mipmap.ic_add_item);
            memberListLayout.addView(item);
        }
        else
        {
            // With no members only the hint shows. Tapping the member area still opens the list
            // through onClick.
            memberListLayout.setVisibility(View.GONE);
            memberHintView.setVisibility(View.VISIBLE);
            memberSizeView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.meeting_billing_back:
                finish();
                break;
            case R.id.meeting_billing_appoint:
                submitBooking();
                break;
            case R.id.meeting_billing_meeting_member_area:
                openMemberList();
                break;
        }
    }

    private void submitBooking()
    {
        // The loading dialog is dismissed in both the success callback and the error callback.
        DialogUtils.showDialog(loadingDialog);
        String title = titleEdit.getText() == null ? "" : titleEdit.getText().toString();
        String remark=remarkView.getText() == null ? "" : remarkView.getText().toString();
        // selected members plus the current user in the last slot
        long[] memberId = new long[members == null ? 1 : members.size() + 1];

        if (members != null && members.size() > 0)
        {
            for (int i = 0; i < members.size(); i++)
            {
                memberId[i] = members.get(i).getId();
            }
        }
        // The current user always takes the last slot. Two members fill slots 0 and 1 and the user
        // slot 2, and with no members the array holds only the user.
        memberId[memberId.length - 1] = AccountManager.INSTANCE.getUserId();

        ApiClient.bookMeetingRoom(meetingId,
                selectedDate, title, remark, memberId,
                rangeStart, rangeSpace,
                new JsonCallback<BaseResult>()
                {
                    @Override
                    public void onSuccess(BaseResult result, int statusCode)
                    {
                        super.onSuccess(result, statusCode);
                        DialogUtils.dismissDialog(loadingDialog);
                        // When checkRelogin returns true, the reply is dropped without any toast
                        // or refresh event.
                        if (checkRelogin(result))
                        {
                            return;
                        }

                        // Posted for every reply that gets this far, including failures, so the
                        // preview list reloads either way.
                        EventBus.getDefault().post(new MemberHolders.EmptyHolder());
                        if (result != null)
                        {
                            // Code 0 means booked, -1 shows a fixed message that the room cannot
                            // be booked, and any other code shows the server's text. A null result
                            // shows nothing.
                            if (result.getCode() == 0)
                            {
                                TopToast.makeToastWithDuration(
                                        getString(R.string.meeting_billing_meeting_success),
                                        Toast.LENGTH_LONG).show();
                                openMyAppoint();
                            }
                            else if (result.getCode() == -1)
                            {
                                TopToast.makeToast(
                                        getString(R.string.meeting_billing_meeting_unable))
                                        .show();
                            }
                            else
                            {
                                TopToast.makeToast(result.getMsg()).show();
                            }
                        }
                    }

                    @Override
                    public void onError(Call call, Exception e, int id)
                    {
                        super.onError(call, e, id);
                        DialogUtils.dismissDialog(loadingDialog);
                        TopToast.makeToast(getString(R.string.network_error))
                                .show();
                    }
                });
    }

    private void openMyAppoint()
    {
        Intent intent = new Intent(this, MyAppointActivity.class);
        startActivity(intent);
        finish();
    }

    private void openMemberList()
    {
        Intent intent = new Intent(this, TeamMemberListActivity.class);

        intent.putExtra("team_id", AccountManager.INSTANCE.getSaveInfo().getTeam_id());
        // Current picks are sent as ids; the extra is left out when none are chosen.
        if (members != null && members.size() > 0)
        {
            long[] selectedIds = new long[members.size()];
            for (int i = 0; i < members.size(); i++)
            {
                selectedIds[i] = members.get(i).getId();
            }

            intent.putExtra("member_id", selectedIds);
        }

        // This class does not override onActivityResult. The members it shows are the ones
        // delivered to handleAddNewTeam.
        startActivityForResult(intent, 24576);
    }

    @Override
    public void onIconClick(long memberId)
    {
        // -1 marks the "add member" icon
        if (memberId == -1)
        {
            openMemberList();
        }
    }
}
