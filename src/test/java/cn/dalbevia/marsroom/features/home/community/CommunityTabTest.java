package cn.dalbevia.marsroom.features.home.community;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.flyco.tablayout.SlidingScaleTabLayout;

import org.junit.Test;
import org.robolectric.Robolectric;

import cn.dalbevia.marsroom.JobTestBase;
import cn.dalbevia.marsroom.R;
import cn.dalbevia.marsroom.features.community.CampaignFragment;
import cn.dalbevia.marsroom.features.community.CommunityDemandFragment;
import cn.dalbevia.marsroom.features.home.HomeActivity;

public class CommunityTabTest extends JobTestBase {

    @Test
    public void homeOpensCommunityOnNewsUnderThreeTabs() {
        signIn();
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        waitUntil(() -> true);
        SlidingScaleTabLayout tabs = home.findViewById(R.id.community_page_tab_layout);
        ViewPager pager = home.findViewById(R.id.community_page_view_page);
        assertEquals(3, tabs.getChildCount());
        assertEquals("Campaigns", ((TextView) tabs.getChildAt(0)).getText().toString());
        assertEquals("News", ((TextView) tabs.getChildAt(1)).getText().toString());
        assertEquals("Demands", ((TextView) tabs.getChildAt(2)).getText().toString());
        assertEquals(1, pager.getCurrentItem());
        Fragment news = ((CommunityPageAdapter) pager.getAdapter()).getItem(1);
        assertTrue(news instanceof CommunityDemandFragment);
        RecyclerView list = news.getView().findViewById(R.id.demand_recycler);
        waitUntil(() -> list.getAdapter().getItemCount() == 10);
        assertTrue(((CommunityPageAdapter) pager.getAdapter()).getItem(0) instanceof CampaignFragment);
    }
}
