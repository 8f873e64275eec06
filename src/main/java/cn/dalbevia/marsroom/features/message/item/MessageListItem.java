/*
 * Draws one notice row: the sender's round avatar, the notice text and how long ago the notice
 * came. The view inflates its layout into itself, keeps the last bound bean, and passes taps on
 * the avatar or on the whole row to an ItemClickListener set after binding. Both tap handlers read
 * the bean when the tap happens, so after a rebind they report the new notice.
 */
package cn.dalbevia.marsroom.features.message.item;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.dalbevia.marsroom.R;
import cn.dalbevia.marsroom.app.MarsRoomApp;
import cn.dalbevia.marsroom.server.result.MessageListResult;
import cn.dalbevia.marsroom.server.result.bean.MemberBean;
import cn.dalbevia.marsroom.tools.glide.ImageLoader;
import cn.dalbevia.marsroom.tools.widgets.RoundImageView;

/**
 * 消息列表单项
 */
public class MessageListItem extends RelativeLayout {

    // 头像
    private RoundImageView thumbView;
    // 标题
    private TextView titleView;
    // 时间文字
    private TextView timeView;

    // 数据
    private MessageListResult.DataBean data;
    // 一些事件
    private ItemClickListener clicker;

    /**
     * Callback pair for row taps. Each method gets the bean bound when the tap happens, which is
     * null if no bean was ever bound.
     */
    public interface ItemClickListener {
        void onItemClick(MessageListResult.DataBean data);
        void onAvatarClick(MessageListResult.DataBean data);
    }

    public MessageListItem(Context context) {
        super(context);

        initView(context);
    }

    private void initView(Context ctx) {
        // Passing this as the root attaches the inflated views directly under this RelativeLayout.
        LayoutInflater.from(ctx).inflate(R.layout.item_message_list, this);

        thumbView = findViewById(R.id.item_message_list_thumb);
        titleView = findViewById(R.id.item_message_list_title);
        timeView = findViewById(R.id.item_message_list_time);

        // 头像点击监听
        thumbView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps that arrive before a listener is set are dropped.
                if (clicker != null) {
                    clicker.onAvatarClick(data);
                }
            }
        });

        // 面板点击事件
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clicker != null) {
                    clicker.onItemClick(data);
                }
            }
        });
    }

    public void setItemClicker(ItemClickListener listener) {
        clicker = listener;
    }

    public void bindData(MessageListResult.DataBean bean) {
        // A null bean leaves the previous data and views in place.
        if (bean == null) {
            return;
        }
        this.data = bean;

        MemberBean fromMember = data.getFrom_member();
        String avatarUrl = "";
        if (fromMember != null) {
            // 头像
            avatarUrl = fromMember.getAvatar();
        }
        // 时间
        long timeStamp = bean.getNotice_time();
        // 标题
        String title = bean.getNotice_body();

        // 加载图片
        ImageLoader.getInstance().loadImage(getContext(), avatarUrl, thumbView, MarsRoomApp.avatarOptions);
        // 显示标题
        titleView.setText(title);

        // 时间显示
        long diff = System.currentTimeMillis() - timeStamp;

        String displayTime;
        // diff is the milliseconds since the notice time; a timestamp in the future makes it
        // negative, which falls into this first branch. The ranges are: under 5 minutes (300000
        // ms), under 1 hour (3600000 ms), then whole hours up to 23, then one fixed text for a day
        // or more.
        if (diff <5*60*1000) {
            // 5分钟以内
            displayTime = getContext().getString(R.string.demand_detail_recently_time);
        } else if (diff < 60*60*1000) {
            // 1小时以内
            displayTime = getContext().getString(R.string.demand_detail_half_hour);
        } else {
            // 更久
            long hourDiff = diff / (60*60*1000);
            // Integer division cuts off the rest: 5 h 40 min gives hourDiff 5, which is put into
            // the post-time string.
            if (hourDiff < 24) {
                // 一天以内
                displayTime = String.format(getContext().getString(R.string.demand_detail_post_time), hourDiff);
            } else {
                // 一天以上
                displayTime = getContext().getString(R.string.demand_detail_any_days_ago);
            }
        }

        timeView.setText(displayTime);
    }
}
