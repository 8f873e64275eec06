/*
 * Displays a recommended-user tile. A tap anywhere on it passes the user id last given to
 * setUserId to the registered listener; with no listener, the tap does nothing.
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

/**
 * 推荐Item
 */

public class RecommendItem extends FrameLayout
{
    /**
     * Starts at 0, so a tap before setUserId reports 0.
     */
    private long userId;
    private ImageView thumbView;
    private TextView fansView;
    private OnItemClickListener itemClicker;

    public RecommendItem(@NonNull Context context)
    {
        this(context, null);
    }

    public RecommendItem(@NonNull Context context, @Nullable AttributeSet attrs)
    {
        this(context, attrs, 0);
    }

    public RecommendItem(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context)
    {
        // Attaches the inflated layout directly under this FrameLayout so the lookups below find
        // its views.
        LayoutInflater.from(context).inflate(R.layout.item_message_recommend, this);
        thumbView = (ImageView) findViewById(R.id.item_message_recommend_thumb);
        fansView = (TextView) findViewById(R.id.item_message_recommend_fans);

        setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (itemClicker != null)
                {
                    itemClicker.onItemClick(userId);
                }
            }
        });
    }

    /**
     * The id of the user this item shows, handed to the listener on a tap.
     */
    public void setUserId(long userId)
    {
        this.userId = userId;
    }

    public void setItemClicker(OnItemClickListener itemClicker)
    {
        this.itemClicker = itemClicker;
    }

    /**
     * Implemented by the screen holding the tile so it can act on the tapped user id.
     */
    public interface OnItemClickListener
    {
        void onItemClick(long userId);
    }
}
