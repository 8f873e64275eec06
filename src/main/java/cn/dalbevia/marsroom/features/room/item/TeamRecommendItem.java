/*
 * A card for one recommended team, with an avatar, a name and a wrapping row of tag chips, sized
 * to half the screen width. initViews works out the fixed width once, inflates the layout and
 * sends taps on the whole card to the listener set through setOnItemClicker. onMeasure then forces
 * that width whatever the parent offers. A tap reports the team from the last successful bind, so
 * bind should run before clicks are expected.
 */
package cn.dalbevia.marsroom.features.room.item;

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

import cn.dalbevia.commonutils.DensityUtil;
import cn.dalbevia.marsroom.R;
import cn.dalbevia.marsroom.config.EnvConfig;
import cn.dalbevia.marsroom.server.result.bean.TeamBean;
import cn.dalbevia.marsroom.tools.glide.ImageLoader;
import cn.dalbevia.marsroom.tools.glide.config.ImageOptions;
import cn.dalbevia.marsroom.tools.widgets.BamAutoLineList;

public class TeamRecommendItem extends FrameLayout {

    private ImageView thumbView;
    private TextView nameView;
    private BamAutoLineList tagsList;

    private TeamBean team;
    private OnTeamClickListener itemClickListener;
    /**
     * A pixel width computed once at construction and reused on every measure pass.
     */
    private int itemWidth;

    /**
     * Built once per card and passed to every loadImage call that bind makes, with the placeholder
     * image also used for errors.
     */
    private ImageOptions imageOptions = new ImageOptions.Builder()
            .placeholder(R.mipmap.ic_mars_placeholder)
            .error(R.mipmap.ic_mars_placeholder)
            .cacheResultOnly()
            .centerCrop()
            .setClearLayout(true)
            .noFallback()
            .build();

    public TeamRecommendItem(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    public TeamRecommendItem(@NonNull Context context) {
        // Every constructor leads to the three-argument one, so initViews runs exactly once per
        // instance.
        this(context, null);
    }

    public TeamRecommendItem(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    private void initViews(Context context) {
        // Two items per row: half of the screen width minus the margins
        itemWidth = (EnvConfig.INSTANCE.getsScreenWidth() - DensityUtil.dp2px(context, 20.0F)) / 2;
        LayoutInflater.from(context).inflate(R.layout.item_team_show_list, TeamRecommendItem.this);
        thumbView = (ImageView) findViewById(R.id.team_list_item_thumb);
        nameView = (TextView) findViewById(R.id.team_list_item_name);
        tagsList = (BamAutoLineList) findViewById(R.id.team_list_item_tags);

        setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemClickListener != null) {
                    itemClickListener.onTeamClick(team);
                }
            }
        });

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // EXACTLY overrides the width the parent asks for, so the children lay out against
        // itemWidth, while the height spec passes through unchanged.
        int customWidth = MeasureSpec.makeMeasureSpec(itemWidth, MeasureSpec.EXACTLY);
        super.onMeasure(customWidth, heightMeasureSpec);
    }

    public void setOnItemClicker(OnTeamClickListener clicker) {
        this.itemClickListener = clicker;
    }

    public void bind(TeamBean bean) {
        // A null bean leaves the previous content and the previously stored team in place.
        if (bean == null) {
            return;
        }
        team = bean;
        String name = bean.getTeam_name();
        String tag = bean.getTeam_tag();
        // A missing avatar becomes an empty string, so loadImage is always given a non-null
        // address.
        String url = bean.getAvatar() == null ? "" : bean.getAvatar();
        nameView.setText(name);
        // Old chips are cleared first so that a card bound again does not pile up tags.
        tagsList.removeAllViews();
        if (!TextUtils.isEmpty(tag)) {
            int padding = DensityUtil.dp2px(getContext(), 5.0F);
            // Tags arrive as one comma-separated string, so "a,b" gives two chips. An empty piece
            // between two commas still produces a chip with no text.
            String[] tags = tag.split(",");
            for (String tagText : tags) {
                // Each chip is wrapped in a padded FrameLayout, which adds 5 dp of spacing around
                // the chip on top of the 5 dp of padding inside it.
                FrameLayout layout = new FrameLayout(getContext());
                layout.setPadding(padding, 0, padding, 0);
                TextView tv = new TextView(getContext());
                tv.setText(tagText);
                tv.setPadding(padding, 0, padding, 0);
                tv.setTextSize(12f);
                tv.setTextColor(0xffffffff);
                tv.setBackgroundColor(0x66666666);
                layout.addView(tv);
                tagsList.addView(layout);
            }
        }
        ImageLoader.getInstance().loadImage(getContext(), url, thumbView, imageOptions);
    }

    public interface OnTeamClickListener {
        void onTeamClick(TeamBean bean);
    }
}
