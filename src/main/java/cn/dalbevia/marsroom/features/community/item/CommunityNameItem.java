/*
 * Selectable chip for one community name, holding a display name and a numeric id. The
 * constructors differ only in where the name, id and layout come from. Plain text gets id -1, a
 * SiteBean supplies its name and id, and XML attributes supply both with -1 as the default id.
 * Clicking the name reports the item and its current selection to the listener without changing
 * it; the caller applies any new state through setContentSelected.
 */
package cn.dalbevia.marsroom.features.community.item;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.annotation.ColorInt;
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import cn.dalbevia.marsroom.R;
import cn.dalbevia.marsroom.server.result.bean.SiteBean;

public class CommunityNameItem extends FrameLayout implements View.OnClickListener {

    private TextView nameView;
    private OnNameClickListener itemClicker;
    private String communityName;
    private long uniqueId;
    private boolean contentSelected;

    public CommunityNameItem(@NonNull Context context, String text) {
        super(context);
        initView(context, 0, text, -1);
    }

    public CommunityNameItem(@NonNull Context context, SiteBean site) {
        super(context);
        initView(context, 0, site.getSite_name(), site.getId());
    }

    public CommunityNameItem(@NonNull Context context, String text, @LayoutRes int layoutResId) {
        super(context);
        initView(context, layoutResId, text, -1);
    }

    public CommunityNameItem(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.CommunityNameItem);
        // The attribute is read as an int and widened to the long id.
        long id = typedArray.getInt(R.styleable.CommunityNameItem_communityId, -1);
        String text = typedArray.getString(R.styleable.CommunityNameItem_communityName);
        typedArray.recycle();
        initView(context, 0, text, id);
    }

    private void initView(Context context, @LayoutRes int layoutResId, String text, long id) {
        this.uniqueId = id;
        this.communityName = text;
        // A resource id of 0 selects the default layout. Any substitute layout must contain a view
        // with id community_name, which is looked up and filled below.
        int layout = layoutResId == 0 ? R.layout.item_community_name : layoutResId;
        LayoutInflater.from(context).inflate(layout, this);
        nameView = findViewById(R.id.community_name);
        nameView.setText(text);
        nameView.setOnClickListener(this);
    }

    /**
     * Stores the flag that onClick reports and mirrors it onto the text view's selected state,
     * which selector drawables or colors in the layout can react to.
     */
    public void setContentSelected(boolean selected) {
        contentSelected = selected;
        if (nameView != null) {
            nameView.setSelected(selected);
        }
    }

    public void setContentColor(@ColorInt int color) {
        if (nameView != null) {
            nameView.setTextColor(color);
        }
    }

    public long getUniuqeId() {
        return uniqueId;
    }

    public String getCommunityName() {
        return communityName;
    }

    public void setItemClicker(OnNameClickListener listener) {
        itemClicker = listener;
    }

    public interface OnNameClickListener {
        void onNameClick(CommunityNameItem item, boolean selected);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.community_name: {
                if (itemClicker != null) {
                    // Passes the selection as it stands before the click; nothing here toggles it.
                    itemClicker.onNameClick(this, contentSelected);
                }
            }
            break;
        }
    }
}
