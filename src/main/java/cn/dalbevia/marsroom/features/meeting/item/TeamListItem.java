/*
 * Displays one team member's avatar, nickname and check box, and keeps the bound MemberBean's
 * checked flag in step with the box. A tap anywhere on the row toggles the box, and the box's
 * change listener writes the new state into member, which bindMember sets; a tap or check change
 * before the first bind has no member to write to.
 */
package cn.dalbevia.marsroom.features.meeting.item;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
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
import cn.dalbevia.marsroom.tools.widgets.SmoothCheckBox;

public class TeamListItem extends FrameLayout {

    private ImageView avatarView;
    private TextView nameView;
    private SmoothCheckBox checkBox;

    private MemberBean member;

    public TeamListItem(@NonNull Context context) {
        this(context, null);
    }

    public TeamListItem(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TeamListItem(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    private void initViews(Context context) {
        LayoutInflater.from(context).inflate(R.layout.item_team_list, this);
        avatarView = findViewById(R.id.team_member_item_thumb);
        nameView = findViewById(R.id.team_member_item_name);
        checkBox = findViewById(R.id.team_member_item_check_box);

        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                checkBox.setChecked(!checkBox.isChecked(), true);
            }
        });

        checkBox.setOnCheckedChangeListener(new SmoothCheckBox.CheckedChangeListener() {
            @Override
            public void onCheckedChanged(SmoothCheckBox checkBox, boolean isChecked) {
                member.setChecked(isChecked);
            }
        });
    }

    public void bindMember(MemberBean member) {
        this.member = member;
        // With an empty avatar no load is started, so the image view keeps whatever it showed
        // before.
        if (!TextUtils.isEmpty(member.getAvatar())) {
            ImageLoader.getInstance().loadImage(getContext(), member.getAvatar(), avatarView, MarsRoomApp.avatarOptions);
        }
        nameView.setText(member.getNickname());
        // The box is set from the bean on every bind so a recycled row shows the new member's
        // state, not the previous one.
        checkBox.setChecked(member.isChecked(), true);
    }
}
