/*
 * Row view for one booked meeting: bind fills in the room name with seat count, the start–end
 * time, the invite code and a status, and onClick forwards row and cancel taps, with the bound
 * bean, to an ItemClickListener. A booking whose end time has passed or whose payment status is 2
 * is shown greyed out, with row clicks removed and the cancel view hidden; otherwise it shows the
 * open status, takes row clicks and shows cancel only when the bean's cancelable value is 1.
 */
package cn.dalbevia.marsroom.features.me.item;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import cn.dalbevia.commonutils.DateUtil;
import cn.dalbevia.marsroom.R;
import cn.dalbevia.marsroom.server.result.MeetingAppointListResult;
import cn.dalbevia.marsroom.server.result.bean.MeetingBean;

/**
 * 显示我的会议
 */

public class MyAppointItem extends FrameLayout implements View.OnClickListener{

    private ImageView iconView;
    private TextView nameView;
    private TextView timeView;
    private TextView codeView;
    private TextView statusView;
    private TextView cancelView;

    /**
     * Stays null until setItemClicker is called; until then taps are ignored.
     */
    private ItemClickListener listener;

    public MyAppointItem(@NonNull Context context) {
        this(context, null);
    }

    public MyAppointItem(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MyAppointItem(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.item_my_appoint, this);
        iconView = findViewById(R.id.my_appoint_icon);
        nameView = findViewById(R.id.my_appoint_name);
        timeView = findViewById(R.id.my_appoint_time);
        codeView = findViewById(R.id.my_appoint_code);
        statusView = findViewById(R.id.my_appoint_status);
        cancelView = findViewById(R.id.my_appoint_cancel_meeting);
        cancelView.setOnClickListener(this);
        // Giving the root a fixed id lets onClick tell a row tap from a tap on the cancel view.
        setId(R.id.appoint_list_root_id);
        setOnClickListener(this);
    }

    public void setItemClicker(ItemClickListener listener) {
        this.listener = listener;
    }

    /**
     * The bean from the latest bind, handed to the listener on click; null if bind was given null.
     */
    private MeetingAppointListResult.DataBean appoint;

    public void bind(MeetingAppointListResult.DataBean bean) {
        this.appoint = bean;
        // With a null bean the field is cleared but the views keep whatever they showed before.
        if (bean == null) return;
        MeetingBean room = bean.getMeeting_room();
        String name = "";
        if (room != null) {
            name = room.getName();
            int size = room.getSeat_qty();
            // Name and seat count are joined with a slash, the count formatted through the
            // room_size string.
            name += "/" + String.format(getContext().getString(R.string.room_size), size);
        }
        String time = "";
        long start = bean.getMeeting_start();
        long end = bean.getMeeting_end();
        // The start shows month-day with a 12-hour time and AM/PM marker; the end shows only its
        // time, not its date.
        String startTime = DateUtil.formatTimestamp(start,"MM-dd h:mmaa");
        String endTime = DateUtil.formatTimestamp(end, "h:mmaa");
        time = startTime + " ~ " + endTime;
        time = String.format(getContext().getString(R.string.meeting_billing_time_range), time);
        String code = String.format(getContext().getString(R.string.meeting_billing_open_code), bean.getInvite_code());
        // Both timestamps are compared with System.currentTimeMillis, so they are read as
        // milliseconds; a booking counts as timed out once its end is in the past.
        boolean timeOut = end < System.currentTimeMillis();
        nameView.setText(name);
        timeView.setText(time);
        codeView.setText(code);
        boolean payComplete = bean.getPayment_status() == 2;
        if (timeOut || payComplete) {
            iconView.setImageResource(R.drawable.ic_meeting_disable);
            statusView.setText(timeOut ?
                    getContext().getString(R.string.status_time_out) :
                    getContext().getString(R.string.canceled));
            statusView.setTextColor(0xFF9B9B9B);
            // bind can run again on the same view, so each branch sets the row listener: removed
            // here, restored in the other branch.
            setOnClickListener(null);
            cancelView.setVisibility(GONE);
        } else {
            iconView.setImageResource(R.drawable.ic_meeting_enable);
            statusView.setText(getContext().getString(R.string.status_no_complete));
            statusView.setTextColor(0xFFFF6464);
            setOnClickListener(this);
            boolean canCancel = bean.getCancelable() == 1;
            cancelView.setVisibility(canCancel ? VISIBLE : GONE);
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.appoint_list_root_id:
                if (listener != null){
                    listener.onItemClick(appoint);
                }
                break;
            case R.id.my_appoint_cancel_meeting:
                if (listener != null) {
                    listener.onCancelClick(appoint);
                }
                break;
        }

    }

    public interface ItemClickListener {
        void onItemClick(MeetingAppointListResult.DataBean appoint);
        void onCancelClick(MeetingAppointListResult.DataBean appoint);
    }
}
