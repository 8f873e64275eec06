/*
 * Feeds member cards to a swipe-card view and keeps them cycling. setMembers keeps the full list
 * and copies it into a separate working stack; getCount, getItem and getView all read that stack.
 * removeTopCard drops the first entry of the stack, and refill appends the full list again when
 * exactly three cards remain, so the deck is topped up as long as the member list is not empty.
 * Each card shows an avatar, nickname, community, gender icon and comma-separated tags.
 */
package cn.dalbevia.marsroom.features.home.message.recommendcard;

import android.graphics.Color;
import android.support.annotation.DrawableRes;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import cn.dalbevia.commonutils.DensityUtil;
import cn.dalbevia.marsroom.R;
import cn.dalbevia.marsroom.app.MarsRoomApp;
import cn.dalbevia.marsroom.server.result.bean.MemberBean;
import cn.dalbevia.marsroom.server.result.bean.TeamBean;
import cn.dalbevia.marsroom.tools.glide.ImageLoader;
import cn.dalbevia.marsroom.tools.widgets.BamAutoLineList;
import cn.dalbevia.marsroom.tools.widgets.swipecard.SwipeFlingAdapterView;

import java.util.ArrayList;
import java.util.List;

public class RecommendCardAdapter extends BaseAdapter implements SwipeFlingAdapterView.SwipeAdapterListener
{
    private List<MemberBean> allMembers;
    /**
     * Working copy that shrinks from the front as cards are swiped; index 0 is the top card.
     */
    private List<MemberBean> cardStack;

    @Override
    public Object getItem(int position)
    {
        return getMember(position);
    }

    public void setMembers(List<MemberBean> members)
    {
        this.allMembers = members;
        // 初始化卡片堆栈
        cardStack = new ArrayList<MemberBean>();
        cardStack.addAll(allMembers);
        notifyDataSetChanged();
    }

    @Override
    public int getCount()
    {
        return cardStack == null ? 0 : cardStack.size();
    }

    @Override
    public long getItemId(int position)
    {
        // Ids are stack positions, so after removeTopCard the same member reports an id one lower.
        return position;
    }

    public MemberBean getMember(int position)
    {
        // Returns null instead of throwing for positions past the end, or before any setMembers
        // call.
        return cardStack != null && position < cardStack.size() ? cardStack.get(position) : null;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        MemberBean user = cardStack.get(position);
        CardViewHolder holder;
        // Views are recycled: a new card inflates its layout and caches its child views in a
        // CardViewHolder tag, and a reused card reads them back from that tag.
        if (convertView == null)
        {
            convertView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.layout_recommend_swipe_card, parent, false);
            holder = new CardViewHolder();
            convertView.setTag(holder);
            holder.avatarView = (ImageView) convertView.findViewById(R.id.recommend_user_photo);
            holder.nameView = (TextView) convertView.findViewById(R.id.recommend_user_name);
            holder.communityView = (TextView) convertView.findViewById(R.id.recommend_user_community);
            holder.genderView = (ImageView) convertView.findViewById(R.id.recommend_user_gender);
            holder.tagsView = (BamAutoLineList) convertView.findViewById(R.id.recommend_user_tags);
        }
        else
        {
            holder = (CardViewHolder) convertView.getTag();
        }

        // 设置头像
        ImageLoader.getInstance().loadImage(convertView.getContext(), user.getAvatar(), holder.avatarView, MarsRoomApp
                .avatarOptions);
        // 设置昵称
        holder.nameView.setText(user.getNickname());
        // 设置社区
        TeamBean team = user.getTeam();
        // Members without a team hide the community line, so a recycled card does not keep the
        // previous member's team name.
        if (team != null)
        {
            String communityName = team.getTeam_name();
            holder.communityView.setText(communityName);
            holder.communityView.setVisibility(View.VISIBLE);
        }
        else
        {
            holder.communityView.setVisibility(View.GONE);
        }
        // 设置性别
        int gender = user.getGender();
        holder.genderView.setBackgroundResource(genderIcon(gender));

        // 设置用户标签
        String memberTags = user.getMember_tag();
        // Clearing first matters because a recycled card still holds the tag views of the member
        // it showed before.
        holder.tagsView.removeAllViews();
        if (TextUtils.isEmpty(memberTags))
        {
            holder.tagsView.setVisibility(View.GONE);
        }
        else
        {
            holder.tagsView.setVisibility(View.VISIBLE);
            // spacing is 5dp in pixels. At density 2, spacing = 10, which gives 5px top and bottom, a
            // 20px gap on the right and 10px horizontal text padding.
            int spacing = DensityUtil.dp2px(convertView.getContext(), 5f);

            // Each comma-separated piece becomes its own chip: "a,b" gives two chips, and an empty
            // piece between commas, as in "a,,b", becomes an empty chip.
            String[] tags = memberTags.split(",");
            for (String tag : tags)
            {
                FrameLayout frameLayout = new FrameLayout(convertView.getContext());
                // The wrapper's padding spaces the chips apart, while the TextView's own padding
                // pads the text inside its coloured background.
                frameLayout.setPadding(0, spacing / 2, 2 * spacing, spacing / 2);

                TextView textView = new TextView(convertView.getContext());
                textView.setText(tag);
                textView.setPadding(spacing, 0, spacing, 0);
                textView.setTextSize(12f);
                textView.setTextColor(Color.WHITE);
                textView.setBackgroundColor(0x66666666);
                frameLayout.addView(textView);

                holder.tagsView.addView(frameLayout);
            }
        }

        return convertView;
    }

    @Override
    public void removeTopCard()
    {
        if (cardStack != null && cardStack.size() > 0)
        {
            // Removing index 0 pops the top card, and the notify call lets the swipe view rebuild
            // from the new top.
            cardStack.remove(0);
            notifyDataSetChanged();
        }
    }

    @Override
    public void refill(int left)
    {
        // Only the exact value 3 triggers a refill; with five members, a refill(3) call while
        // three cards remain grows the stack to 8 by appending the full list behind them.
        if (left == 3)
        {
            // 向卡片堆栈重新填充数据
            cardStack.addAll(allMembers);
        }
    }

    @Override
    public void onLeftCardExit(Object dataObject)
    {
    }

    @Override
    public void onRightCardExit(Object dataObject)
    {
    }

    @Override
    public void onScroll(float progress, float scrollXProgress)
    {
    }

    @DrawableRes
    private int genderIcon(int genderType)
    {
        // 0 maps to the unknown icon and 1 to male; any other value, such as 2 or -1, maps to
        // female.
        return genderType == 0 ? R.drawable.ic_gender_unknown : genderType == 1 ? R.drawable
                .ic_gender_male : R.drawable.ic_gender_female;
    }

    private static class CardViewHolder
    {
        public ImageView avatarView;
        public TextView nameView;
        public TextView communityView;
        public ImageView genderView;
        public BamAutoLineList tagsView;
    }
}
