/*
 * Collapsible section with a header and a wrapping list of community names. addNames turns each
 * site into a CommunityNameItem, adds it to the content list and returns the created items so the
 * caller can change their selection later. Clicking the header hides or shows the list and flips
 * the arrow.
 */
package cn.dalbevia.marsroom.features.community.item;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.dalbevia.commonutils.DensityUtil;
import cn.dalbevia.marsroom.R;
import cn.dalbevia.marsroom.server.result.bean.SiteBean;
import cn.dalbevia.marsroom.tools.widgets.BamAutoLineList;

import java.util.ArrayList;
import java.util.List;

public class CommunityListItem extends LinearLayout implements View.OnClickListener{

    private TextView headerText;
    private BamAutoLineList contentList;
    /**
     * Five dp converted to pixels, recomputed on each addNames call from the current density and
     * used on all four sides of every name.
     */
    private int itemPadding;
    private ImageView dropArrow;

    public CommunityListItem(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public CommunityListItem(Context context) {
        super(context);
        initView(context);
    }

    private void initView(Context context) {
        setOrientation(VERTICAL);
        //inflate layout
        LayoutInflater.from(context).inflate(R.layout.item_community_list, this);

        View headerArea = findViewById(R.id.community_list_header);
        headerArea.setOnClickListener(this);
        contentList = findViewById(R.id.community_list_content);
        headerText = findViewById(R.id.community_header);
        dropArrow = findViewById(R.id.community_header_drop_arrow);
    }

    /**
     * A null or empty list returns an empty list and adds nothing. Each call appends to the names
     * already present rather than replacing them.
     */
    public List<CommunityNameItem> addNames(List<SiteBean> names, CommunityNameItem.OnNameClickListener listener) {
        itemPadding = DensityUtil.dp2px(getContext(), 5);
        List<CommunityNameItem> nameItems = new ArrayList<>();
        if (names == null || names.size() <= 0) {
            return nameItems;
        }
        for (SiteBean name : names) {
            CommunityNameItem item = new CommunityNameItem(getContext(), name);
            item.setPadding(itemPadding, itemPadding, itemPadding, itemPadding);
            nameItems.add(item);
            // Every name view gets the same id, so ids do not tell them apart; the returned list
            // does.
            item.setId(R.id.community_item_id);
            item.setItemClicker(listener);
            contentList.addView(item);
        }
        return nameItems;
    }

    public void setHeader(String header) {
        headerText.setText(header);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.community_list_header: {
                // Collapsed shows the arrow at 0 degrees and expanded at 180. What the first click
                // does depends on the content list's starting visibility in the layout.
                if (contentList.getVisibility() == View.VISIBLE) {
                    contentList.setVisibility(View.GONE);
                    dropArrow.setRotation(0);
                } else {
                    contentList.setVisibility(View.VISIBLE);
                    dropArrow.setRotation(180);
                }
            }
            break;
        }
    }
}
