/*
 * Avatar cell that shows a member's image, loaded from a URL or set from a drawable, and reports
 * that member's id to an OnIconClickListener when the image is tapped.
 */
package cn.dalbevia.marsroom.features.me.item;

import android.content.Context;
import android.support.annotation.DrawableRes;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.dalbevia.marsroom.R;
import cn.dalbevia.marsroom.app.MarsRoomApp;
import cn.dalbevia.marsroom.tools.glide.ImageLoader;

public class TeamMatesIconItem extends LinearLayout implements View.OnClickListener {

    private ImageView thumbView;

    /**
     * Set by loadIcon or setIconResource; 0 until one of them runs.
     */
    private long memberId;
    private OnIconClickListener listener;

    public TeamMatesIconItem(Context context, OnIconClickListener listener) {
        super(context);
        initView(context);
        this.listener = listener;
    }

    /**
     * This constructor sets no listener, so taps on an item built this way do nothing.
     */
    public TeamMatesIconItem(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    private void initView(Context context) {
        setOrientation(LinearLayout.VERTICAL);
        LayoutInflater.from(context).inflate(R.layout.item_team_mates_icon, this);
        thumbView = findViewById(R.id.team_mates_thumb);
        thumbView.setOnClickListener(this);
    }

    public void loadIcon(long uid, String url) {
        memberId = uid;
        ImageLoader.getInstance().loadImage(getContext(), url, thumbView, MarsRoomApp.avatarOptions);
    }

    /**
     * The int uid is widened to long, so getMemberId and click callbacks see it the same way as an
     * id stored by loadIcon.
     */
    public void setIconResource(int uid,@DrawableRes int id) {
        memberId = uid;
        thumbView.setImageResource(id);
    }

    public long getMemberId() {
        return memberId;
    }

    @Override
    public void onClick(View v) {
        // Only the thumbnail has this class as its click listener, so the id check just guards
        // that case.
        if (v.getId() == R.id.team_mates_thumb) {
            if (listener != null) {
                listener.onIconClick(memberId);
            }
        }
    }

    public interface OnIconClickListener {
        void onIconClick(long id);
    }
}
