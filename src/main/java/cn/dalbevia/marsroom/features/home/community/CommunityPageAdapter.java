/*
 * Supplies the three community pages in COMMUNITY_PAGE order: a campaign page and two
 * CommunityDemandFragment instances, one built with the news UI type and one with the demand type.
 * Each page fragment is made lazily on its first request, cached in a field and handed its
 * position through setFragmentIndex. getItemPosition reads an Integer tag stored under
 * fragment_index_tag on a page's view to tell the pager where that page now sits.
 */
package cn.dalbevia.marsroom.features.home.community;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.View;

import cn.dalbevia.marsroom.R;
import cn.dalbevia.marsroom.app.BaseFragment;
import cn.dalbevia.marsroom.features.community.CampaignFragment;
import cn.dalbevia.marsroom.features.community.CommunityDemandFragment;
import cn.dalbevia.marsroom.features.community.item.DemandNewsItem;

class CommunityPageAdapter extends FragmentPagerAdapter {

    private Context context;

    /**
     * Cached per adapter, so a repeated getItem for the same position returns the same instance
     * rather than a new one.
     */
    private BaseFragment campaignFragment;
    private BaseFragment demandFragment;
    private BaseFragment newsFragment;

    CommunityPageAdapter(Context context, FragmentManager fm) {
        super(fm);
        this.context = context;
    }

    @Nullable
    @Override
    public CharSequence getPageTitle(int position) {
        // Any position that is neither CAMPAIGN (0) nor NEWS (1) gets the demand title,
        // out-of-range positions included.
        if (position == COMMUNITY_PAGE.CAMPAIGN.ordinal()) {
            return context.getString(R.string.home_community_campaign);
        } else if (position == COMMUNITY_PAGE.NEWS.ordinal()) {
            return context.getString(R.string.home_community_news);
        } else { //DEMAND
            return context.getString(R.string.home_community_demand);
        }
    }

    @Override
    public Fragment getItem(int position) {
        BaseFragment retFragment = null;
        if (position == COMMUNITY_PAGE.CAMPAIGN.ordinal()) {
            if (campaignFragment == null) {
                campaignFragment = new CampaignFragment();
            }
            retFragment = campaignFragment;
        } else if (position == COMMUNITY_PAGE.DEMAND.ordinal()) {
            if (demandFragment == null) {
                demandFragment = CommunityDemandFragment.newInstance(DemandNewsItem.UI_TYPE.DEMAND);
            }
            retFragment = demandFragment;
        } else if (position == COMMUNITY_PAGE.NEWS.ordinal()) {
            if (newsFragment == null) {
                newsFragment = CommunityDemandFragment.newInstance(DemandNewsItem.UI_TYPE.NEWS);
            }
            retFragment = newsFragment;
        }

        // A position outside 0..2 matches no branch, so null is returned without an index being
        // set.
        if (retFragment != null) { //绑定index
            retFragment.setFragmentIndex(position);
        }

        return retFragment;
    }

    @Override
    public int getItemPosition(@NonNull Object object) {
        // The pager passes the page's fragment. A page whose view is not made yet keeps its place.
        View view = ((Fragment) object).getView();
        // With a tag of 2, for example, the pager is told the page now sits at the DEMAND
        // position; with no tag, POSITION_UNCHANGED is returned.
        Integer index = view == null ? null : (Integer) view.getTag(R.id.fragment_index_tag);
        return index == null ? POSITION_UNCHANGED : index;
    }

    @Override
    public int getCount() {
        return COMMUNITY_PAGE.values().length;
    }

    /**
     * Ordinals are the page positions, CAMPAIGN 0, NEWS 1 and DEMAND 2, so reordering the
     * constants reorders the tabs and changes which page CommunityFragment selects.
     */
    protected enum COMMUNITY_PAGE {
        CAMPAIGN,
        NEWS,
        DEMAND
    }

}
