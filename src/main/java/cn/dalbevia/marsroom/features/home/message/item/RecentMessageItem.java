/*
 * Shows one recent-chat row. It inflates its layout into itself, bind fills the name, time,
 * avatar, text and unread badge, and taps are reported to an OnItemClickListener. bind stores the
 * member that both click handlers later read, so the listener always sees the member bound last. A
 * tap on the row hides the badge until the next bind shows it again.
 */
package cn.dalbevia.marsroom.features.home.message.item;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import cn.dalbevia.marsroom.R;
import cn.dalbevia.marsroom.app.MarsRoomApp;
import cn.dalbevia.marsroom.server.result.bean.MemberBean;
import cn.dalbevia.marsroom.tools.glide.ImageLoader;

/**
 * 最近聊天消息Item
 */

public class RecentMessageItem extends FrameLayout
{
    private long messageId;
    private MemberBean member;
    private ImageView thumbView;
    private TextView nameView;
    private TextView timeView;
    private TextView contentView;
    private TextView badgeView;
    /**
     * Optional; when it is null, a row tap still hides the badge but nothing is reported.
     */
    private OnItemClickListener itemClicker;

    public RecentMessageItem(@NonNull Context context)
    {
        this(context, null);
    }

    public RecentMessageItem(@NonNull Context context, @Nullable AttributeSet attrs)
    {
        this(context, attrs, 0);
    }

    public RecentMessageItem(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context)
    {
        // Inflating with this as root attaches the layout as children of this FrameLayout, so the
        // findViewById calls below search that inflated tree.
        LayoutInflater.from(context).inflate(R.layout.item_message_recent_message, this);
        nameView = (TextView) findViewById(R.id.item_recent_chat_message_name);
        timeView = (TextView) findViewById(R.id.item_recent_chat_message_time);
        thumbView = (ImageView) findViewById(R.id.item_recent_chat_message_thumb);
        contentView = (TextView) findViewById(R.id.item_recent_chat_message_content);
        badgeView = (TextView) findViewById(R.id.item_recent_chat_message_badge_view);

        setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (itemClicker != null)
                {
                    // Called even when no member has been bound, so the listener may receive null.
                    itemClicker.onItemClick(member);
                }
                badgeView.setVisibility(View.GONE);
            }
        });
        // Because the avatar has its own click listener, Android delivers avatar taps here rather
        // than to the row, so they do not hide the badge; unlike the row, this also requires a
        // bound member.
        thumbView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (itemClicker != null && member != null)
                {
                    itemClicker.onAvatarClick(member.getId());
                }
            }
        });
    }

    public void setItemClicker(OnItemClickListener itemClicker)
    {
        this.itemClicker = itemClicker;
    }

    public void bind(long id, MemberBean member, String time, String content, int badge)
    {
        this.member = member;
        this.messageId = id;

        // A null member shows an empty name and passes a null avatar address to the loader.
        nameView.setText(member == null ? "" : member.getNickname());
        timeView.setText(time);
        ImageLoader.getInstance().loadImage(getContext(), member == null ? null : member.getAvatar(), thumbView,
                MarsRoomApp.avatarOptions);
        contentView.setText(content);

        String badgeStr = badge + "" ;
        // Counts above 99 collapse to a fixed label: 7 shows "7" and 100 shows "99+"; zero still
        // shows "0".
        badgeStr = badge > 99 ? "99+" : badgeStr;
        badgeView.setText(badgeStr);
        // Shows the badge again even if an earlier tap on this view hid it.
        badgeView.setVisibility(View.VISIBLE);
    }

    public interface OnItemClickListener
    {
        void onItemClick(MemberBean member);
        void onAvatarClick(long memberId);
    }
}
