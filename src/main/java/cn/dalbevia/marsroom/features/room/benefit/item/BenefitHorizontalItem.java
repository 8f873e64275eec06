/*
 * A clickable row view for one benefit, showing a title, a subtitle, a thumbnail and an optional
 * number badge. initViews inflates the layout into this view, gives the root a fixed id and
 * registers the view as its own click listener. bind then stores the bean and the listener and
 * fills the child views. A later click on the root passes the last bound bean to that listener.
 */
package cn.dalbevia.marsroom.features.room.benefit.item;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.dalbevia.marsroom.R;
import cn.dalbevia.marsroom.app.MarsRoomApp;
import cn.dalbevia.marsroom.server.result.bean.BenefitBean;
import cn.dalbevia.marsroom.tools.glide.ImageLoader;

public class BenefitHorizontalItem extends RelativeLayout implements View.OnClickListener {

    private TextView titleView;
    private TextView descView;
    private ImageView thumbView;
    private TextView indexView;
    /**
     * Replaced on every bind, so a recycled view reports clicks to the most recent listener.
     */
    private OnBenefitClickListener clickListener;
    private BenefitBean bean;

    public BenefitHorizontalItem(Context context) {
        super(context);
        initViews(context);
    }

    public BenefitHorizontalItem(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    private void initViews(Context context) {
        LayoutInflater.from(context).inflate(R.layout.item_benefit_horizontal, BenefitHorizontalItem.this);
        // The shared item id set here is the one onClick checks before it forwards a click.
        setId(R.id.benefit_item_id);
        titleView = (TextView) findViewById(R.id.benefit_item_horizontal_title);
        descView = (TextView) findViewById(R.id.benefit_item_horizontal_desc);
        thumbView = (ImageView) findViewById(R.id.benefit_item_horizontal_thumb);
        indexView = (TextView) findViewById(R.id.benefit_item_horizontal_index);
        setOnClickListener(this);
    }

    /**
     * The bean and listener are stored even when bean is null. In that case the child views keep
     * what the previous bind showed, and a click reports null.
     */
    public void bind(int index, BenefitBean bean, OnBenefitClickListener clickListener) {
        this.clickListener = clickListener;
        this.bean = bean;
        if (bean != null) {
            String title = bean.getTitle();
            String desc = bean.getSubtitle();
            String thumb = bean.getThumb();
            titleView.setText(title);
            descView.setText(desc);
            // Only positive indexes are shown
            if (index > 0) {
                // The number is turned into a String first because TextView.setText(int) would
                // treat it as a resource id; for example, index 3 shows "3".
                indexView.setText("" + index);
                indexView.setVisibility(VISIBLE);
            } else {
                indexView.setVisibility(GONE);
            }
            // Uses the app-wide default options, so a thumbnail looks the same here as in the
            // vertical item.
            ImageLoader.getInstance().loadImage(getContext(), thumb, thumbView, MarsRoomApp.defaultOptions);
        }
    }

    @Override
    public void onClick(View v) {
        // Only the root carries this id and registers this listener, so the check keeps the
        // callback limited to taps on the whole row.
        if (v.getId() == R.id.benefit_item_id && clickListener != null) {
            clickListener.onBenefitClick(bean);
        }
    }
}
