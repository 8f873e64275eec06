/*
 * Backs a two-page pager for a member's personal page, with a news list and a demand list. Both
 * DemandNewsFragment instances are created once in the constructor and handed back by getItem for
 * their positions. setUserId forwards the member id to both pages. Page order comes from the
 * PERSON_INFO_PAGE ordinals, and getItemPosition reports each page's place from an index tag on
 * its view.
 */
package cn.dalbevia.marsroom.features.me.personinfo;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.View;

import cn.dalbevia.marsroom.R;
import cn.dalbevia.marsroom.app.BaseFragment;
import cn.dalbevia.marsroom.features.community.item.DemandNewsItem;
import cn.dalbevia.marsroom.features.me.personinfo.fragment.DemandNewsFragment;

/**
 * 个人主页适配器
 * 继承自：{@link FragmentPagerAdapter}
 */
public class PersonInfoRecyclerAdapter extends FragmentPagerAdapter {

    private DemandNewsFragment demandPage;
    private DemandNewsFragment newsPage;
    private Context context;

    public PersonInfoRecyclerAdapter(Context context, FragmentManager fm) {
        super(fm);
        // Both pages exist before any getItem call, so setUserId can reach them even if the pager
        // has not built them yet.
        demandPage = DemandNewsFragment.newInstance(DemandNewsItem.UI_TYPE.DEMAND);
        newsPage = DemandNewsFragment.newInstance(DemandNewsItem.UI_TYPE.NEWS);
        this.context = context;
    }

    /**
     * 设置用户Id
     *
     * @param memberId 用户Id
     */
    public void setUserId(long memberId) {
        demandPage.setMemberId(memberId);
        newsPage.setMemberId(memberId);
    }

    @Nullable
    @Override
    public CharSequence getPageTitle(int position) {
        // Position 0 (NEWS) gets the news title, and every other position falls to the demand
        // title.
        return position == PERSON_INFO_PAGE.NEWS.ordinal() ? // 获取指定页的标题
                context.getString(R.string.home_community_news) : // 资讯页
                context.getString(R.string.home_community_demand); // 需求页
    }

    @Override
    public Fragment getItem(int position) {
        // Positions other than 0 and 1 return null.
        BaseFragment fragment = null;
        if (position == PERSON_INFO_PAGE.DEMAND.ordinal()) {
            fragment = demandPage;
        } else if (position == PERSON_INFO_PAGE.NEWS.ordinal()) {
            fragment = newsPage;
        }
        if (null != fragment) {
            // Passes the position on to the fragment, for example news gets 0 and demand gets 1.
            fragment.setFragmentIndex(position);
        }

        return fragment;
    }

    @Override
    public int getItemPosition(@NonNull Object object) {
        // 页面位置取自 fragment 视图上 fragment_index_tag 标签; a page whose view is not made yet keeps its place.
        View view = ((Fragment) object).getView();
        Integer index = view == null ? null : (Integer) view.getTag(R.id.fragment_index_tag);
        return index == null ? POSITION_UNCHANGED : index;
    }

    @Override
    public int getCount() {
        // Matches the two PERSON_INFO_PAGE constants.
        return 2;
    }

    /**
     * 个人主页的页面类型
     */
    protected enum PERSON_INFO_PAGE {
        /**
         * Ordinal order fixes page order: NEWS is position 0 and DEMAND is position 1.
         */
        NEWS, // 资讯
        DEMAND // 需求
    }
}
