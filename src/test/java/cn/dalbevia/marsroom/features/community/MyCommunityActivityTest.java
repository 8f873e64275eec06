package cn.dalbevia.marsroom.features.community;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;

import cn.dalbevia.marsroom.JobTestBase;
import cn.dalbevia.marsroom.R;
import cn.dalbevia.marsroom.features.cassette.StartCassetteActivity;
import cn.dalbevia.marsroom.features.community.item.CommunityNameItem;
import cn.dalbevia.marsroom.features.home.HomeActivity;

public class MyCommunityActivityTest extends JobTestBase {

    @Test
    public void sitesFilteredByProvinceChipsAndOneOpensItsSeat() {
        signIn();
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(R.id.home_room).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        home.findViewById(R.id.room_all_commuity).performClick();
        MyCommunityActivity screen = next(MyCommunityActivity.class);
        RecyclerView grid = screen.findViewById(R.id.my_community_community_scroller);
        ViewGroup chips = screen.findViewById(R.id.my_community_community_province);
        waitUntil(() -> grid.getAdapter().getItemCount() == 4);
        assertEquals(View.VISIBLE, chips.getVisibility());
        assertEquals(3, chips.getChildCount());

        chip(chips, "Beijing").performClick();
        assertEquals("[Mars Room Wangjing, Mars Room Zhongguancun]", names(grid).toString());
        View shanghai = chip(chips, "Shanghai");
        shanghai.performClick();
        assertEquals(3, names(grid).size());
        assertTrue(shanghai.isSelected());

        grid.findViewHolderForAdapterPosition(names(grid).indexOf("Mars Room Jing'an")).itemView.performClick();
        Intent seat = shadowOf(screen).getNextStartedActivity();
        assertEquals(StartCassetteActivity.class.getName(), seat.getComponent().getClassName());
        assertEquals(3, seat.getLongExtra("community_id", 0));
        assertTrue(screen.isFinishing());
    }

    private static View chip(ViewGroup chips, String province) {
        for (int i = 0; i < chips.getChildCount(); i++) {
            CommunityNameItem chip = (CommunityNameItem) chips.getChildAt(i);
            if (province.equals(chip.getCommunityName())) {
                return chip.findViewById(R.id.community_name);
            }
        }
        throw new AssertionError("no chip " + province);
    }

    private static List<String> names(RecyclerView grid) {
        shadowOf(Looper.getMainLooper()).idle();
        List<String> names = new ArrayList<>();
        for (int i = 0; i < grid.getAdapter().getItemCount(); i++) {
            grid.scrollToPosition(i);
            shadowOf(Looper.getMainLooper()).idle();
            names.add(((TextView) grid.findViewHolderForAdapterPosition(i).itemView
                    .findViewById(R.id.community_item_name)).getText().toString());
        }
        return names;
    }
}
