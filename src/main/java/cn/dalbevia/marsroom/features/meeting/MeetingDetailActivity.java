/*
 * Shows one meeting room's details for a chosen date and lets the user pick a free run of
 * half-hour slots before moving on to billing. On create, the meeting id, the date and an initial
 * range are read from the intent, and then the room status is fetched. A successful reply fills
 * the header, the facility slots and the hour selector, and stores the room in the meeting field.
 * The hour selector reports each pick to onRangeChanged, which checks the slots against the room's
 * open-time list, stores the accepted range and shows its cost and clock times. The booking button
 * sends that range and the stored room's fields to MeetingBillingActivity and closes this screen.
 */
package cn.dalbevia.marsroom.features.meeting;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.dalbevia.commonutils.DateUtil;
import cn.dalbevia.marsroom.R;
import cn.dalbevia.marsroom.app.BaseActivity;
import cn.dalbevia.marsroom.app.MarsRoomApp;
import cn.dalbevia.marsroom.server.ApiClient;
import cn.dalbevia.marsroom.server.JsonCallback;
import cn.dalbevia.marsroom.server.result.MeetingDetailResult;
import cn.dalbevia.marsroom.server.result.bean.MeetingBean;
import cn.dalbevia.marsroom.tools.dialog.DialogUtils;
import cn.dalbevia.marsroom.tools.glide.ImageLoader;
import cn.dalbevia.marsroom.tools.toast.TopToast;
import cn.dalbevia.marsroom.tools.widgets.timeselector.HourTimeSelector;
import cn.dalbevia.marsroom.tools.widgets.timeselector.TimeRangeListener;

import java.util.List;

import okhttp3.Call;

/**
 * Acts as the click listener for the back and booking views and as the range listener for the hour
 * selector.
 */
public class MeetingDetailActivity extends BaseActivity implements View.OnClickListener, TimeRangeListener {

    private ImageView facility8Icon;
    private TextView facility8Name;
    private ImageView thumbImage;
    private TextView nameText;
    private TextView descText;
    private TextView priceText;
    private TextView dateText;
    private TextView facility1Name;
    private ImageView facility1Icon;
    private TextView facility2Name;
    private ImageView facility2Icon;
    private TextView facility3Name;
    private ImageView facility3Icon;
    private TextView costText;
    private TextView rangeText;
    private TextView appointText;
    private TextView directText;
    private HourTimeSelector hourSelector;
    private ImageView facility4Icon;
    private TextView facility4Name;
    private ImageView facility5Icon;
    private TextView facility5Name;
    private ImageView facility6Icon;
    private TextView facility6Name;
    private ImageView facility7Icon;
    private TextView facility7Name;
    /**
     * Set to -1 when the intent carries no id, and passed unchanged to the status request and to
     * billing.
     */
    private long meetingId;
    /**
     * Sent with the status request, shown in dateText and forwarded to billing; it falls back to
     * today's date in GMT+08:00 when the intent gives none or an empty string.
     */
    private String selectDate;
    /**
     * Index of the first half-hour slot of the range, so slot n starts at n/2 hours; for example,
     * 19 means 9:30.
     */
    private int rangeStart;
    /**
     * Number of half-hour slots in the range; the booking cost is this count times the room's
     * point price.
     */
    private int rangeSpace;
    private Dialog loadingDialog;
    private FrameLayout contentPlaceholder;
    private ScrollView scrollRoot;
    private RelativeLayout doneArea;
    /**
     * Stays null until the detail request succeeds; onRangeChanged and onClick read the price and
     * other fields from it, and isTimeRangeAvailable refuses every range while it is null.
     */
    private MeetingBean meeting;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_meeting_detail);
        // initView must run first, because the response handler started from initData writes to
        // the views found there.
        initView();
        initData();
    }

    @Override
    protected void initView() {
        thumbImage = findViewById(R.id.meeting_detail_thumb);
        nameText = findViewById(R.id.meeting_detail_name);
        descText = findViewById(R.id.meeting_detail_desc);
        priceText = findViewById(R.id.meeting_detail_price);
        dateText = findViewById(R.id.meeting_detail_date);
        costText = findViewById(R.id.meeting_detail_cost);
        rangeText = findViewById(R.id.meeting_detail_range);
        appointText = findViewById(R.id.meeting_detail_appoint);
        directText = findViewById(R.id.meeting_detail_direct);
        hourSelector = findViewById(R.id.meeting_detail_hour_selector);
        contentPlaceholder = findViewById(R.id.meeting_detail_content_placeholder);
        scrollRoot = findViewById(R.id.meeting_detail_scroll_root);
        doneArea = findViewById(R.id.meeting_detail_done_area);

        findViewById(R.id.meeting_detail_back).setOnClickListener(this);
        appointText.setOnClickListener(this);
        // Range picks from the selector arrive in onRangeChanged.
        hourSelector.setTimeChangeL(this);
        initFacilityViews();
    }

    @Override
    protected void initData() {
        Intent intent = getIntent();
        meetingId = intent.getLongExtra("meeting_id",-1);
        selectDate = intent.getStringExtra("select_date");
        if (TextUtils.isEmpty(selectDate)){
            selectDate = DateUtil.formatToday(DateUtil.getTimeZone("GMT+08:00"));
        }
        // These defaults are replaced by onRangeChanged once a usable range is picked.
        rangeStart = intent.getIntExtra("select_range_start",0);
        rangeSpace = intent.getIntExtra("select_range_space",0);

        loadingDialog = DialogUtils.createLoadingDialog(this, false);
        loadMeetingDetail();
    }

    private void loadMeetingDetail() {
        DialogUtils.showDialog(loadingDialog);
        // The loading dialog is dismissed first in both the success and the error callback, so it
        // closes whatever the outcome.
        ApiClient.getMeetingRoomStatus(meetingId, selectDate, new JsonCallback<MeetingDetailResult>() {
            @Override
            public void onSuccess(MeetingDetailResult result, int id) {
                super.onSuccess(result, id);
                DialogUtils.dismissDialog(loadingDialog);
                // Stops here when checkRelogin returns true, so neither the detail nor a toast is
                // shown.
                if (checkRelogin(result)){return;}
                boolean isOk = false;
                // Only a non-null reply with code 0 and non-null data counts as success; any other
                // case shows the server message, or a local error string when the reply itself is
                // null.
                if (result != null && result.getCode() == 0) {
                    MeetingBean meeting = result.getData();
                    if (meeting != null) {
                        isOk = true;
                        showMeetingDetail(meeting);
                    }
                }
                if (!isOk) {
                    TopToast.makeToast(result != null ? result.getMsg() : getString(R.string.meeting_detail_error)).show();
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

    private void showMeetingDetail(MeetingBean detail) {
        contentPlaceholder.setVisibility(View.GONE);
        scrollRoot.setVisibility(View.VISIBLE);
        // Stored before the views are filled, because range checks and the booking click read this
        // field.
        meeting = detail;
        String thumb = detail.getThumb();
        String name = detail.getName();
        String capacity = String.format(getString(R.string.meeting_drict_tip), detail.getSeat_qty());
        // The point value is turned into a string before formatting, so the price resource
        // receives a string argument.
        String price = String.format(getString(R.string.me_wallet_hxb_unit), detail.getPoint()+"");

        ImageLoader.getInstance().loadImage(this, thumb, thumbImage, MarsRoomApp.defaultOptions);
        nameText.setText(name);
        descText.setText(capacity);
        priceText.setText(price);
        dateText.setText(selectDate);
        directText.setText(detail.getLocation());

        // Uses the same open-time list that isTimeRangeAvailable later checks slot by slot.
        hourSelector.scrollToFirstOpenTime(detail.getOpen_time());
        // Booking stays disabled until onRangeChanged accepts a range of at least one slot.
        appointText.setEnabled(false);

        showFacilities(detail.getFacilities());
    }

    private void initFacilityViews() {
        facility1Name = findViewById(R.id.meeting_detail_facility_1_name);
        facility1Icon = findViewById(R.id.meeting_detail_facility_1_image);
        facility2Name = findViewById(R.id.meeting_detail_facility_2_name);
        facility2Icon = findViewById(R.id.meeting_detail_facility_2_image);
        facility3Name = findViewById(R.id.meeting_detail_facility_3_name);
        facility3Icon = findViewById(R.id.meeting_detail_facility_3_image);
        facility4Name = findViewById(R.id.meeting_detail_facility_4_name);
        facility4Icon = findViewById(R.id.meeting_detail_facility_4_image);
        facility5Name = findViewById(R.id.meeting_detail_facility_5_name);
        facility5Icon = findViewById(R.id.meeting_detail_facility_5_image);
        facility6Name = findViewById(R.id.meeting_detail_facility_6_name);
        facility6Icon = findViewById(R.id.meeting_detail_facility_6_image);
        facility7Name = findViewById(R.id.meeting_detail_facility_7_name);
        facility7Icon = findViewById(R.id.meeting_detail_facility_7_image);
        facility8Name = findViewById(R.id.meeting_detail_facility_8_name);
        facility8Icon = findViewById(R.id.meeting_detail_facility_8_image);
    }

    /**
     * Fills up to eight fixed facility slots in list order, so the first facility goes to slot 1,
     * the second to slot 2 and so on. Facilities past the eighth are ignored, and slots with no
     * matching facility keep what the layout shows. A null or empty list leaves every slot
     * unchanged.
     */
    private void showFacilities(List<MeetingBean.FacilitiesBean> facilities) {
        if (facilities != null && facilities.size() > 0) {
            int index = 1;
            for (MeetingBean.FacilitiesBean facility : facilities) {
                if (index >8){break;}
                String name = facility.getName();
                String url = facility.getIcon();
                // The slot 1 views are the default, so index 1 needs no case in the switch.
                TextView nameText = facility1Name;
                ImageView iconImg = facility1Icon;
                switch (index) {
                    case 2:
                        nameText = facility2Name;
                        iconImg = facility2Icon;
                        break;
                    case 3:
                        nameText = facility3Name;
                        iconImg = facility3Icon;
                        break;
                    case 4:
                        nameText = facility4Name;
                        iconImg = facility4Icon;
                        break;
                    case 5:
                        nameText = facility5Name;
                        iconImg = facility5Icon;
                        break;
                    case 6:
                        nameText = facility6Name;
                        iconImg = facility6Icon;
                        break;
                    case 7:
                        nameText = facility7Name;
                        iconImg = facility7Icon;
                        break;
                    case 8:
                        nameText = facility8Name;
                        iconImg = facility8Icon;
                        break;
                }
                ImageLoader.getInstance().loadImage(this,url,iconImg,MarsRoomApp.defaultOptions);
                nameText.setText(name);
                index++;
            }

        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.meeting_detail_appoint:
                Intent appoint = new Intent(this,MeetingBillingActivity.class);
                appoint.putExtra("select_date",selectDate);
                appoint.putExtra("select_range_start",rangeStart);
                appoint.putExtra("select_range_space",rangeSpace);
                appoint.putExtra("meeting_id",meetingId);
                // Uses the site name when the room has a site; otherwise it sends the literal text
                // "null".
                appoint.putExtra("community_name",meeting.getSite() != null ? meeting.getSite().getSite_name():"null");
                appoint.putExtra("meeting_size",meeting.getSeat_qty());
                appoint.putExtra("meeting_name",meeting.getName());
                // The cost is sent as a string; for example, 3 slots at 10 points each gives "30".
                appoint.putExtra("meeting_cost",""+(rangeSpace * meeting.getPoint()));
                startActivity(appoint);
                // This screen finishes after starting billing, so going back from billing does not
                // return here.
                this.finish();
                break;
            case R.id.meeting_detail_back:
                finish();
                break;
        }
    }

    @Override
    public void onRangeChanged(int start, int space) {
        // An unavailable range only hides the done area; rangeStart and rangeSpace keep their last
        // accepted values.
        if (isTimeRangeAvailable(start,space)){
            doneArea.setVisibility(View.VISIBLE);
            rangeStart = start;
            rangeSpace = space;
            // A zero-length range passes the availability check because its loop has nothing to
            // test, so this condition keeps the button disabled until at least one slot is picked.
            if (space >0){
                appointText.setEnabled(true);
            }else {
                appointText.setEnabled(false);
            }
            // Example: 4 slots at 15 points gives a cost of 60.
            int cost = meeting.getPoint() * space;
            String costStr = String.format(getString(R.string.me_wallet_hxb_unit), cost+"");
            costText.setText(costStr);

            // Each slot is half an hour
            int rangeStartHour = start / 2;
            int rangeStartMinute = start % 2;
            int rangeSpaceHour = space / 2;
            int rangeSpaceMinute = space % 2;

            // Worked example: start 19 and space 3 give a start of 19/2 = 9 with remainder 1, so
            // 9:30. The end slot 22 gives 11 with remainder 0, so 11:00, and the duration gives 1
            // with remainder 1, so 1.5. The text reads 9:30~11:00 followed by the formatted
            // duration.
            int rangeEnd = start + space;
            int rangeEndHour = rangeEnd / 2;
            int rangeEndMinute = rangeEnd % 2;
            StringBuilder rangeBuilder = new StringBuilder()
                    .append(rangeStartHour+"")
                    .append(":")
                    .append(rangeStartMinute==0?"00":"30")
                    .append("~")
                    .append(rangeEndHour+"")
                    .append(":")
                    .append(rangeEndMinute==0?"00":"30");
            StringBuilder spaceBuilder = new StringBuilder()
                    .append(rangeSpaceHour)
                    .append(".")
                    .append(rangeSpaceMinute==0?"0":"5");
            String rangeSpaceStr = String.format(getString(R.string.meeting_time_range),spaceBuilder.toString());
            // The duration text from the meeting_time_range resource is appended directly after
            // the clock range.
            String rangeStr = rangeBuilder.toString()+rangeSpaceStr;
            rangeText.setText(rangeStr);
        }else {
            doneArea.setVisibility(View.GONE);
        }

    }

    /**
     * A range counts as available only when the room is loaded, its open-time list exists and
     * covers every index from start to start+space-1, and each of those entries has status 0.
     */
    private boolean isTimeRangeAvailable(int start, int space) {
        if (meeting == null){return false;}
        List<MeetingBean.OpenTimeBean> openTimeBeans = meeting.getOpen_time();
        if (openTimeBeans == null){return false;}
        int end = start+space;
        // The open-time list must hold at least start + space entries, or the range is refused.
        if (openTimeBeans.size() < end){return false;}
        // For example, start 19 and space 3 check entries 19, 20 and 21.
        for (int i=start; i<end; i++){
            MeetingBean.OpenTimeBean openTimeBean = openTimeBeans.get(i);
            // The first non-zero status rejects the whole range.
            if (openTimeBean.getStatus() != 0){
                return false;
            }
        }
        return true;
    }
}
