/*
 * Builds the community tab screen: a ViewPager filled by CommunityPageAdapter, bound to a sliding
 * tab layout and opened on the news page. The fragment registers with the default EventBus while
 * building its view and unregisters in onDestroy. In between, DemandEvent.addNewEvent posts,
 * delivered on the main thread, move the pager to the news page for type 1 and to the demand page
 * for any other type.
 */
package cn.dalbevia.marsroom.features.home.community;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.dalbevia.marsroom.R;
import cn.dalbevia.marsroom.app.BaseFragment;
import cn.dalbevia.marsroom.features.demand.event.DemandEvent;

import com.flyco.tablayout.SlidingScaleTabLayout;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class CommunityFragment extends BaseFragment {

    private ViewPager viewPager;

    @Override
    protected View createView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_home_community, container, false);

        SlidingScaleTabLayout tabLayout = (SlidingScaleTabLayout) view.findViewById(R.id.community_page_tab_layout);
        viewPager = (ViewPager) view.findViewById(R.id.community_page_view_page);

        CommunityPageAdapter pageAdapter = new CommunityPageAdapter(getContext(), getChildFragmentManager());
        viewPager.setAdapter(pageAdapter);
        // The limit equals the page count of 3, so once made, every page is kept alive when the
        // user swipes away from it.
        viewPager.setOffscreenPageLimit(CommunityPageAdapter.COMMUNITY_PAGE.values().length);
        tabLayout.setViewPager(viewPager);
        viewPager.setCurrentItem(CommunityPageAdapter.COMMUNITY_PAGE.NEWS.ordinal());

        EventBus.getDefault().register(this);

        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The check covers a fragment destroyed without its view ever being built, when register
        // was never called.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleAddEvent(DemandEvent.addNewEvent event) {
        if (event != null) {
            // Type 1 selects NEWS (position 1); every other type, 0 included, selects DEMAND
            // (position 2).
            if (event.getType() == 1) {
                viewPager.setCurrentItem(CommunityPageAdapter.COMMUNITY_PAGE.NEWS.ordinal());
            } else {
                viewPager.setCurrentItem(CommunityPageAdapter.COMMUNITY_PAGE.DEMAND.ordinal());
            }
        }
    }
}
