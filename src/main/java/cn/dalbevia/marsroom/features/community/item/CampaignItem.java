/*
 * Shows one campaign card: thumbnail, title, date, time range, location, and an attend button
 * whose label reflects the sign-up deadline and whether the user applied. bind copies a bean's
 * fields into the child views and remembers its id. Clicks on the card and on the button are then
 * reported to the listener with that id. Only the constructor that takes a listener sets one, so
 * items inflated from XML ignore clicks.
 */
package cn.dalbevia.marsroom.features.community.item;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.dalbevia.commonutils.DateUtil;
import cn.dalbevia.marsroom.R;
import cn.dalbevia.marsroom.app.MarsRoomApp;
import cn.dalbevia.marsroom.server.result.bean.CampaginBean;
import cn.dalbevia.marsroom.tools.glide.ImageLoader;

public class CampaignItem extends LinearLayout implements View.OnClickListener {

    private OnCampaignClickListener listener;
    /**
     * Set by bind and sent with every click; before the first bind it is 0.
     */
    private long campaignId;
    private TextView timeText;
    private TextView titleText;
    private TextView limitText;
    private TextView locationText;
    private ImageView thumb;
    private TextView attendButton;

    public CampaignItem(Context context, OnCampaignClickListener listener) {
        super(context);
        initView(context);
        this.listener = listener;
    }

    public CampaignItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    private void initView(Context context) {
        setOrientation(VERTICAL);

        LayoutInflater.from(context).inflate(R.layout.item_community_campaign, this);
        // The root gets its own id after inflation so onClick can tell a card click from a button
        // click.
        setId(R.id.campaign_item_root);
        timeText = findViewById(R.id.campaign_item_time);
        titleText = findViewById(R.id.campaign_item_title);
        limitText = findViewById(R.id.campaign_item_attend_limit);
        locationText = findViewById(R.id.campaign_item_attend_location);
        thumb = findViewById(R.id.campaign_item_thumb);
        attendButton = findViewById(R.id.campaign_item_attend);

        setOnClickListener(this);
        attendButton.setOnClickListener(this);
    }

    public void bind(CampaginBean bean) {
        if (bean == null) {
            return;
        }
        long end_time = bean.getJoin_end_time();
        // While the join deadline is after the current time, the label depends on applied, where 1
        // means already applied. Once the deadline has passed, the timed-out label is shown
        // regardless.
        if (end_time > System.currentTimeMillis()) {
            int applied = bean.getApplied();
            String text = applied == 1
                    ? getContext().getString(R.string.campaign_attend_applied)
                    : getContext().getString(R.string.home_community_attend);
            attendButton.setText(text);
        } else {
            attendButton.setText(getContext().getString(R.string.home_community_attend_time_out));
        }
        campaignId = bean.getId();
        String title = bean.getTitle();
        // A campaign without a site shows an empty location.
        String address = bean.getSite() == null ? "" : bean.getSite().getAddress();
        long start_time = bean.getStart_time();
        long expire_time = bean.getEnd_time();
        // This pattern has a single space between date and time, so joining two results with a
        // space gives four tokens such as D1 T1 D2 T2. Token 0 becomes the date and tokens 1 and 3
        // form the range T1-T2; the end date is dropped.
        String pattern = "yyyy-MM-dd h:mmaa";
        String start = DateUtil.formatTimestamp(start_time, pattern);
        String expire = DateUtil.formatTimestamp(expire_time, pattern);
        String timeLimit = start + " " + expire;
        String timeText = timeLimit.split(" ")[0];
        String limitText = timeLimit.split(" ")[1] + "-" + timeLimit.split(" ")[3];
        String avatar = bean.getAvatar();
        titleText.setText(title);
        this.timeText.setText(timeText);
        this.limitText.setText(limitText);
        locationText.setText(address);
        ImageLoader.getInstance().loadImage(getContext(), avatar, thumb, MarsRoomApp.defaultOptions);
    }

    public interface OnCampaignClickListener {

        void onCampaignClick(long campaignId);

        void onAttendClick(long campaignId);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.campaign_item_root: {
                if (listener != null) {
                    listener.onCampaignClick(campaignId);
                }
            }
            break;
            case R.id.campaign_item_attend: {
                if (listener != null) {
                    listener.onAttendClick(campaignId);
                }
            }
            break;
        }
    }
}
