/*
 * Renders one demand or news post: author header with avatar and team, status badge, text, a
 * nine-image grid, favorite and answer counts, and a relative post time. Construction fixes the
 * layout variant and wires the click listeners. bind then fills every view from a DemandItemBean
 * and keeps that bean as the row's current state. Clicks go to the listener with this view, except
 * the favorite area, which toggles the bean's flag itself, posts a DemandEvent and calls the
 * favorite API. updateStatus and updateFavorite patch the visible views without a full bind.
 */
package cn.dalbevia.marsroom.features.community.item;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.dalbevia.commonutils.DensityUtil;
import cn.dalbevia.marsroom.R;
import cn.dalbevia.marsroom.app.MarsRoomApp;
import cn.dalbevia.marsroom.features.demand.event.DemandEvent;
import cn.dalbevia.marsroom.server.ApiClient;
import cn.dalbevia.marsroom.server.result.base.DemandItemBean;
import cn.dalbevia.marsroom.server.result.bean.MediaListBean;
import cn.dalbevia.marsroom.server.result.bean.MemberBean;
import cn.dalbevia.marsroom.tools.glide.ImageLoader;
import cn.dalbevia.marsroom.tools.widgets.NineImageViewAdapter;

import com.lzy.ninegrid.ImageInfo;
import com.lzy.ninegrid.NineGridView;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;

public class DemandNewsItem extends LinearLayout implements View.OnClickListener {

    private LinearLayout favArea;

    private LinearLayout commentArea;

    private TextView newsText;

    private NineGridView newsImages;

    private ImageView userPhoto;

    private TextView userName;

    private TextView userCompany;

    private ImageView userOption;

    private ImageView statusIcon;

    private TextView statusText;

    private ImageView favIcon;

    private TextView favCount;

    private ImageView answerIcon;

    private TextView answerCount;

    private TextView timeLocation;

    /**
     * Captured on bind and used as the post id in the favorite API call.
     */
    private long demandId;

    private long memberId;

    private OnDemandClickListener listener;
    /**
     * Set only by a non-null bind and read by the favorite toggle and updateFavorite, so both
     * depend on bind having received data first.
     */
    private DemandItemBean currentItem;
    /**
     * Holds whatever bind last received, null included, and is what getInflateData returns to
     * listeners.
     */
    private DemandItemBean inflateData;

    public DemandNewsItem(Context context, int layoutValue, OnDemandClickListener clicker) {
        super(context);
        listener = clicker;
        initView(context, layoutValue);
    }

    public DemandNewsItem(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        // Defaults to NEWS when there are no attributes or no ui_type value. This constructor sets
        // no listener, so listener clicks are dropped.
        int newsValue = UI_TYPE.NEWS.ordinal();
        if (attrs != null) {
            TypedArray attr = context.obtainStyledAttributes(attrs, R.styleable.DemandNewsItem);
            if (attr != null) {
                newsValue = attr.getInt(R.styleable.DemandNewsItem_ui_type, UI_TYPE.NEWS.ordinal());
                attr.recycle();
            }
        }
        initView(context, newsValue);
    }

    private void initView(Context context, int index) {
        setOrientation(VERTICAL);
        // Twenty dp of top padding separates stacked rows.
        setPadding(0, DensityUtil.dp2px(getContext(), 20), 0, 0);
        LayoutInflater.from(context).inflate(R.layout.item_community_demand, this);
        setId(R.id.demand_news_item_root);
        setOnClickListener(this);
        statusIcon = findViewById(R.id.demand_icon);
        statusText = findViewById(R.id.demand_status);
        userPhoto = findViewById(R.id.demand_user_photo);
        userName = findViewById(R.id.demand_user_name);
        userCompany = findViewById(R.id.demand_user_company);
        userOption = findViewById(R.id.demand_user_option);
        userOption.setOnClickListener(this);
        newsText = findViewById(R.id.demand_news_text);
        newsImages = findViewById(R.id.demand_news_nine_image);
        favArea = findViewById(R.id.demand_fav_area);
        commentArea = findViewById(R.id.demand_comment_area);
        favArea.setOnClickListener(this);
        favIcon = findViewById(R.id.demand_fav_icon);
        favCount = findViewById(R.id.demand_fav_count);
        answerIcon = findViewById(R.id.demand_answer_icon);
        answerCount = findViewById(R.id.demand_answer_count);
        timeLocation = findViewById(R.id.demand_time_and_location);
        findViewById(R.id.demand_user_photo).setOnClickListener(this);
        // The int is compared against enum ordinals. NEWS, ordinal 0, shows the favorite area and
        // hides the demand area; any other value, such as DEMAND at 1, does the reverse.
        if (index == UI_TYPE.NEWS.ordinal()) {
            findViewById(R.id.demand_area).setVisibility(GONE);
            favArea.setVisibility(VISIBLE);
        } else {
            favArea.setVisibility(GONE);
            findViewById(R.id.demand_area).setVisibility(VISIBLE);
        }
    }

    public DemandItemBean getInflateData() {
        return inflateData;
    }

    public void setHideOption(boolean hide) {
        userOption.setVisibility(hide ? GONE : VISIBLE);
    }

    public void bind(DemandItemBean data) {
        inflateData = data;
        // A null bean clears inflateData but returns before touching any view, so currentItem and
        // the visible content stay from the previous bind.
        if (data == null) {
            return;
        }
        memberId = data.getMember_id();
        demandId = data.getId();
        currentItem = data;

        // 头部
        MemberBean memberBean = data.getMember();
        int demandStatus = data.getDemandStatus();
        // 0 means in progress and shows the blue badge; every other value shows the red finished
        // badge, the same mapping as updateStatus.
        if (demandStatus == 0) {
            statusText.setText(R.string.home_demand_doing);
            statusText.setTextColor(getResources().getColor(R.color.color_app_assist_blue));
            statusIcon.setImageResource(R.mipmap.ic_demand_doing);
        } else {
            statusText.setText(R.string.home_demand_did);
            statusText.setTextColor(getResources().getColor(R.color.color_app_assist_red));
            statusIcon.setImageResource(R.drawable.ic_demand_did);
        }
        // Without a member bean the header views are left untouched, so a recycled row can keep
        // the previous author.
        if (memberBean != null) {
            String nick = memberBean.getNickname();
            String url = memberBean.getAvatar();
            String company = memberBean.getTeam() == null ? "" : memberBean.getTeam().getTeam_name();
            userName.setText(nick);
            ImageLoader.getInstance().loadImage(getContext(), url, userPhoto, MarsRoomApp.avatarOptions);
            userCompany.setText(company);
        }

        // 正文
        String text = data.getPost_text();
        newsText.setText(text);

        // 图片
        List<MediaListBean> mediaList = data.getMedia_list();
        boolean hasMedia = mediaList != null && mediaList.size() > 0;
        if (hasMedia) {
            newsImages.setVisibility(VISIBLE);
            // Each media entry becomes one grid cell, with the thumbnail for the preview and the
            // full URL for the enlarged image. A fresh adapter is set on every bind.
            List<ImageInfo> imageInfo = new ArrayList<>();
            for (MediaListBean mediaItem : mediaList) {
                ImageInfo info = new ImageInfo();
                info.setThumbnailUrl(mediaItem.getThumb());
                info.setBigImageUrl(mediaItem.getUrl());
                imageInfo.add(info);
            }
            newsImages.setAdapter(new NineImageViewAdapter(getContext(), imageInfo));
        } else {
            newsImages.setVisibility(GONE);
        }

        // 底部
        int favCount = data.getFav_count();
        int answerCount = data.getComment_count();
        this.favCount.setText("" + favCount);
        this.answerCount.setText("" + answerCount);
        int favValue = data.getFavorited();
        // Only the value 1 counts as favorited; any other value shows the normal icon and the
        // disabled text color.
        boolean isFavSelected = favValue == 1 ? true : false;
        this.favIcon.setImageResource(isFavSelected ? R.drawable.ic_community_fav_selected : R.drawable.ic_community_fav_normal);
        int color = getResources().getColor(isFavSelected ? R.color.color_app_text_primary : R.color.color_app_text_disable);
        this.favCount.setTextColor(color);
        long postTime = data.getPost_time();
        String time = "";
        // Elapsed milliseconds since posting pick one of four labels: under 5 minutes, 5 minutes
        // up to an hour, whole hours under 24, and a days-ago label otherwise. For example,
        // 12,000,000 ms is 3 h 20 min, which gives hour 3 in the post-time string; 90,000,000 ms
        // gives hour 25 and the days-ago label.
        long diffTime = System.currentTimeMillis() - postTime;
        if (diffTime < 5 * 60 * 1000) {
            time = getContext().getString(R.string.demand_detail_recently_time);
        } else if (5 * 60 * 1000 <= diffTime && diffTime < 1 * 60 * 60 * 1000) {
            time = getContext().getString(R.string.demand_detail_half_hour);
        } else {
            long hour = diffTime / (1 * 60 * 60 * 1000);
            if (hour < 24) {
                String text_pre = getContext().getString(R.string.demand_detail_post_time);
                time = String.format(text_pre, hour);
            } else {
                time = getContext().getString(R.string.demand_detail_any_days_ago);
            }
        }
        timeLocation.setText(time);
    }

    public enum UI_TYPE {
        NEWS,
        DEMAND
    }

    public interface OnDemandClickListener {
        void onUserClick(DemandNewsItem item);

        void onItemClick(DemandNewsItem item);

        void onCommentClick(DemandNewsItem item);

        void onOptionClick(DemandNewsItem item);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.demand_user_photo: {
                if (listener != null) {
                    listener.onUserClick(this);
                }
            }
            break;
            case R.id.demand_user_option: {
                if (listener != null) {
                    listener.onOptionClick(this);
                }
            }
            break;
            case R.id.demand_comment_area: {
                if (listener != null) {
                    listener.onCommentClick(this);
                }
            }
            break;
            case R.id.demand_fav_area: {
                if (currentItem == null) {
                    return;
                }
                // Flips the bean's flag, so 0 becomes 1 with isFav true, and 1 becomes 0 with
                // isFav false. The event carries the new state. The API is called with 0 when the
                // post was just favorited and 1 when it was unfavorited. Icon and count are left
                // for updateFavorite or a rebind.
                int fav_value = currentItem.getFavorited();
                currentItem.setFavorited(fav_value == 0 ? 1 : 0);
                boolean isFav = (fav_value == 0 ? 1 : 0) == 0 ? false : true;
                EventBus.getDefault().post(new DemandEvent.clickFavEvent(currentItem.getId(), isFav));
                ApiClient.favoriteNews(demandId, isFav ? 0 : 1, null);
            }
            break;
            case R.id.demand_news_item_root: {
                if (listener != null) {
                    listener.onItemClick(this);
                }
            }
            break;
        }
    }

    /**
     * Needs a prior non-null bind. Swaps the icon and count color and moves the stored count one
     * step, so 7 becomes 8 when selected and 6 otherwise; the favorited flag itself is not changed
     * here.
     */
    public void updateFavorite(boolean selected) {
        favIcon.setImageResource(selected ? R.drawable.ic_community_fav_selected : R.drawable.ic_community_fav_normal);
        int color = getResources().getColor(selected ? R.color.color_app_text_primary : R.color.color_app_text_disable);
        favCount.setTextColor(color);
        int favValue = currentItem.getFav_count();
        favValue += selected ? 1 : -1;
        favCount.setText("" + favValue);
        currentItem.setFav_count(favValue);
    }

    /**
     * Uses the same status mapping as bind: 0 shows in progress, anything else shows finished. The
     * bean's status is left as it was.
     */
    public void updateStatus(int status) {
        if (status == 0) {
            statusText.setText(R.string.home_demand_doing);
            statusText.setTextColor(getResources().getColor(R.color.color_app_assist_blue));
            statusIcon.setImageResource(R.mipmap.ic_demand_doing);
        } else {
            statusText.setText(R.string.home_demand_did);
            statusText.setTextColor(getResources().getColor(R.color.color_app_assist_red));
            statusIcon.setImageResource(R.drawable.ic_demand_did);
        }
    }
}
