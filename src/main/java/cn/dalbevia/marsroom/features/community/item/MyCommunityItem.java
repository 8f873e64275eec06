/*
 * Shows one community site as a card with a square thumbnail, its name and its address, and
 * reports taps on the card. The layout is inflated into this frame when the view is built.
 * bindSite fills the views and keeps the site. A tap on the card later hands that kept site to the
 * listener set through setOnItemClicker.
 */
package cn.dalbevia.marsroom.features.community.item;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import cn.dalbevia.marsroom.R;
import cn.dalbevia.marsroom.app.MarsRoomApp;
import cn.dalbevia.marsroom.server.result.bean.SiteBean;
import cn.dalbevia.marsroom.tools.glide.ImageLoader;

public class MyCommunityItem extends FrameLayout {

    private ImageView thumbView;
    private TextView nameView;
    private TextView locationView;

    /**
     * Last site given to bindSite, passed to the click listener; null until a non-null site has
     * been bound.
     */
    private SiteBean site;


    public MyCommunityItem(@NonNull Context context) {
        this(context, null);
    }

    public MyCommunityItem(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MyCommunityItem(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {

        LayoutInflater.from(context).inflate(R.layout.item_my_community, this);

        thumbView = findViewById(R.id.community_item_thumb);
        nameView = findViewById(R.id.community_item_name);
        locationView = findViewById(R.id.community_item_location);

        // The whole card is the click target. A tap before any bind reports a null site, and a tap
        // with no listener set does nothing.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (itemClickListener!=null){
                    itemClickListener.onItemClick(site);
                }
            }
        });
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);


        //缩略图高度与宽度一致
        ViewGroup.LayoutParams lp = thumbView.getLayoutParams();
        // Keeps the thumbnail square: a width spec of 360 px gives a 360 px height. The height
        // comes from the spec size, so under an AT_MOST spec it follows the limit, not the final
        // width. It is set before the children are measured, and only a change asks for a layout.
        if (lp.height != width) {
            lp.height = width;
            thumbView.setLayoutParams(lp);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

    }


    public interface OnItemClickListener{
        void onItemClick(SiteBean site);
    }

    private OnItemClickListener itemClickListener;

    /**
     * Holds a single listener, so a new one replaces the old one and null turns reporting off.
     */
    public void setOnItemClicker(OnItemClickListener listener){
        this.itemClickListener = listener;
    }



    public void bindSite(SiteBean site) {
        // A null site is ignored, so the card keeps showing whatever was bound before.
        if (site == null) return;
        this.site = site;

        String site_name = site.getSite_name();
        String address = site.getAddress();
        // Only the first image's thumb is shown; a missing or empty image list passes an empty URL
        // to the loader.
        String imageUrl = site.getImages() == null || site.getImages().isEmpty() ? "" : site.getImages().get(0).getThumb();
        nameView.setText(site_name);
        locationView.setText(address);

        ImageLoader.getInstance().loadImage(getContext(),imageUrl,thumbView, MarsRoomApp.defaultOptions);
    }
}
