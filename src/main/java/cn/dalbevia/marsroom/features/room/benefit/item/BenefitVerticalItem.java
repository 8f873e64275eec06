/*
 * A clickable column view for one benefit, showing a title, a subtitle and a thumbnail, without
 * the number badge of the horizontal item. The constructor inflates the layout, sets the shared
 * item id and registers the view as its own click listener. bind stores the bean and the listener
 * and fills the child views. A later tap on the root passes that bean to the listener.
 */
package cn.dalbevia.marsroom.features.room.benefit.item;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.dalbevia.marsroom.R;
import cn.dalbevia.marsroom.app.MarsRoomApp;
import cn.dalbevia.marsroom.server.result.bean.BenefitBean;
import cn.dalbevia.marsroom.tools.glide.ImageLoader;

public class BenefitVerticalItem extends LinearLayout implements View.OnClickListener {

    private TextView titleView;
    private TextView descView;
    private ImageView thumbView;
    private OnBenefitClickListener clickListener;
    private BenefitBean bean;

    public BenefitVerticalItem(Context context) {
        super(context);
        initViews(context);
    }

    public BenefitVerticalItem(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    private void initViews(Context context) {
        LayoutInflater.from(context).inflate(R.layout.item_benefit_vertical, BenefitVerticalItem.this);
        // This is the same id the horizontal item uses, so both views pass the same check in
        // onClick.
        setId(R.id.benefit_item_id);
        titleView = (TextView) findViewById(R.id.benefit_item_vertical_title);
        descView = (TextView) findViewById(R.id.benefit_item_vertical_desc);
        thumbView = (ImageView) findViewById(R.id.benefit_item_vertical_thumb);
        setOnClickListener(this);
    }

    public void bind(BenefitBean bean, OnBenefitClickListener clickListener) {
        this.clickListener = clickListener;
        // The bean is stored before the null check. Binding null changes what a click reports,
        // while the old text and image stay on screen.
        this.bean = bean;
        if (bean != null) {
            String title = bean.getTitle();
            String desc = bean.getSubtitle();
            String thumb = bean.getThumb();
            titleView.setText(title);
            descView.setText(desc);
            ImageLoader.getInstance().loadImage(getContext(), thumb, thumbView, MarsRoomApp.defaultOptions);
        }
    }

    @Override
    public void onClick(View v) {
        // The callback fires only after bind has supplied a listener; taps before that are
        // ignored.
        if (v.getId() == R.id.benefit_item_id && clickListener != null) {
            clickListener.onBenefitClick(bean);
        }
    }
}
