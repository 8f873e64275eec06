/*
 * Shows one meeting room as a row and turns the hour selector's range gestures into a chosen time
 * span. The selector calls onRangeChanged with half-hour slots; the first call on an unselected
 * row tells the MeetingSelectListener, which in the adapter clears the other rows' beans, then
 * this row shows its range text and Done button. The range is kept in selectStart and selectCount
 * and handed, with the bound meeting, to MeetingActionListener when the thumbnail area or Done is
 * clicked. Done is enabled only while every slot in the range is open in the meeting's open_time
 * list.
 */
package cn.dalbevia.marsroom.features.meeting.item;

import android.content.Context;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.dalbevia.marsroom.R;
import cn.dalbevia.marsroom.app.MarsRoomApp;
import cn.dalbevia.marsroom.server.result.bean.MeetingBean;
import cn.dalbevia.marsroom.tools.glide.ImageLoader;
import cn.dalbevia.marsroom.tools.widgets.timeselector.HourTimeSelector;
import cn.dalbevia.marsroom.tools.widgets.timeselector.TimeRangeListener;

import java.util.List;

public class MeetingItem extends LinearLayout implements View.OnClickListener, TimeRangeListener {

    private TextView nameView, descView, priceView, timeRangeView, doneButton;
    private ImageView thumbView;
    private HourTimeSelector timeSelector;

    /**
     * The bean last bound; bindMeeting compares it by reference to decide whether the kept range
     * belongs to it.
     */
    private MeetingBean meeting;
    /**
     * Adapter position from the last bind, passed to selectListener so the adapter knows which
     * bean to select.
     */
    private int position;
    /**
     * Mirrors what setSelected last applied; onRangeChanged uses it to report only the first range
     * change after the row was unselected.
     */
    private boolean selected;

    private MeetingSelectListener selectListener;
    private MeetingActionListener itemClickListener;

    /**
     * Last range from onRangeChanged in half-hour slots, or 0 and 0 after a different meeting is
     * bound; both click callbacks send these values.
     */
    private int selectStart, selectCount;

    public MeetingItem(Context context) {
        this(context, null);
    }

    public MeetingItem(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MeetingItem(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    private void initViews(Context context) {
        setOrientation(LinearLayout.VERTICAL);
        LayoutInflater.from(context).inflate(R.layout.item_meeting_list, this, true);

        findViewById(R.id.item_meeting_thumb_area).setOnClickListener(this);
        nameView = findViewById(R.id.item_meeting_name);
        thumbView = findViewById(R.id.item_meeting_thumb);
        descView = findViewById(R.id.item_meeting_desc);
        priceView = findViewById(R.id.item_meeting_price);
        timeSelector = findViewById(R.id.item_meeting_time_selector);
        timeRangeView = findViewById(R.id.item_meeting_time_range);
        doneButton = findViewById(R.id.item_meeting_done);
        doneButton.setOnClickListener(this);
        // Starts unselected, so the range text, Done and the selector's drag view are hidden until
        // the row is selected.
        setSelected(false);
    }

    public void bindMeeting(int position, MeetingBean meeting) {
        if (meeting == null) return;
        this.position = position;
        if (meeting != this.meeting) {
            // Another meeting starts with no range and Done enabled, as a new row does.
            selectStart = 0;
            selectCount = 0;
            doneButton.setEnabled(true);
        }
        this.meeting = meeting;
        String name = meeting.getName();
        String thumb = meeting.getThumb();
        List<MeetingBean.FacilitiesBean> facilities = meeting.getFacilities();
        int size = meeting.getSeat_qty();
        String point = meeting.getPoint() + "";
        List<MeetingBean.OpenTimeBean> beans = meeting.getOpen_time();

        nameView.setText(name);
        ImageLoader.getInstance().loadImage(getContext(), thumb, thumbView, MarsRoomApp.defaultOptions);

        if (facilities != null && facilities.size() > 0) {
            String facilityStr = "";
            // Each name gets two leading spaces, so facilities A and B give "  A  B", and the text
            // becomes the formatted seat size, then "  |", then "  A  B".
            for (MeetingBean.FacilitiesBean bean : facilities) {
                facilityStr += "  " + bean.getName();
            }
            if (!TextUtils.isEmpty(facilityStr)) {
                facilityStr = String.format(getContext().getString(R.string.room_size), size)
                        + "  |" + facilityStr;
            } else {
                facilityStr = String.format(getContext().getString(R.string.room_size), size);
            }
            descView.setText(facilityStr);
        } else {
            descView.setText(String.format(getContext().getString(R.string.room_size), size));
        }

        // getPoint() was joined with an empty string above, so the format receives a String
        // argument.
        point = String.format(getContext().getString(R.string.room_price), point);
        priceView.setText(point);

        timeSelector.scrollToFirstOpenTime(beans);
        timeSelector.setTimeChangeL(this);
        // Rebinding after the adapter's notifyDataSetChanged lands here, so the bean's flag
        // decides which row shows its range and Done button.
        setSelected(meeting.isSelected());
    }

    public void setOnSlectChange(MeetingSelectListener selectListener) {
        this.selectListener = selectListener;
    }

    @Override
    public void setSelected(boolean selected) {
        this.selected = selected;
        timeRangeView.setVisibility(selected ? View.VISIBLE : View.GONE);
        doneButton.setVisibility(selected ? View.VISIBLE : View.GONE);

        if (!this.selected) {
            timeSelector.hideDragView();
        }
    }

    @Override
    public void onRangeChanged(int start, int count) {
        // Only the first range change after deselection notifies the listener; the adapter's
        // redraw then rebinds this row with its bean selected.
        if (!selected) {
            if (selectListener != null) {
                selectListener.onItemSelected(position);
            }
            setSelected(true);
        }

        // Checked on every change, so Done follows the current range even when the row was already
        // selected.
        boolean available = isRangeAvailable(start, count);
        doneButton.setEnabled(available);

        // start and count are in half-hour slots
        int startHour = start / 2;
        int startMin = start % 2;

        int hourCount = count / 2;
        int minCount = count % 2;

        int endTime = start + count;

        int endHour = endTime / 2;
        int endMin = endTime % 2;

        selectStart = start;
        selectCount = count;

        // Example: start 17 and count 3 give 8:30 as start, end slot 20 as 10:00 and length 1.5,
        // shown as "—  8:30~10:00" followed by the formatted meeting_time_range and "  —".
        String timeRangeBefore = String.valueOf(startHour) + ":" + (startMin == 0 ? "00" : "30");
        String timeRangeAfter = String.valueOf(endHour) + ":" + (endMin == 0 ? "00" : "30");
        String timeRangeLength = hourCount + "." + (minCount == 0 ? "0" : "5");
        String time = String.format(getContext().getString(R.string.meeting_time_range), timeRangeLength);
        time = timeRangeBefore + "~" + timeRangeAfter + time;
        time = "—  " + time + "  —";
        timeRangeView.setText(time);
    }

    /**
     * True only if slots start to start + count - 1 all exist in open_time with status 0; a
     * missing meeting or list gives false, and count 0 gives true whenever the list reaches start.
     */
    private boolean isRangeAvailable(int start, int count) {
        if (meeting == null) return false;
        List<MeetingBean.OpenTimeBean> time = meeting.getOpen_time();
        if (time == null) return false;
        int len = time.size();
        int endTime = start + count;
        // Example: 48 slots with start 46 and count 3 need index 48, so the range is rejected
        // before any get.
        if (len < endTime) return false;
        for (int i = start; i < endTime; i++) {
            MeetingBean.OpenTimeBean bean = time.get(i);
            if (bean.getStatus() != 0) return false;
        }
        return true;
    }

    public void setItemClick(MeetingActionListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.item_meeting_thumb_area:
                if (itemClickListener != null) {
                    itemClickListener.onMeetingClick(meeting, selectStart, selectCount);
                }
                break;
            case R.id.item_meeting_done:
                if (itemClickListener != null) {
                    itemClickListener.onDoneClick(meeting, selectStart, selectCount);
                }
                break;
        }
    }

    public interface MeetingSelectListener {
        void onItemSelected(int position);
    }

    /**
     * startTime and count are half-hour slot values, as given to onRangeChanged.
     */
    public interface MeetingActionListener {
        void onMeetingClick(MeetingBean bean, int startTime, int count);
        void onDoneClick(MeetingBean bean, int startTime, int count);
    }
}
