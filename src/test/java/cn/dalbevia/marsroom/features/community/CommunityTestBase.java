package cn.dalbevia.marsroom.features.community;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;

import cn.dalbevia.marsroom.JobTestBase;
import cn.dalbevia.marsroom.R;
import cn.dalbevia.marsroom.features.community.item.DemandNewsItem;
import cn.dalbevia.marsroom.features.home.HomeActivity;

/** Signs in and reaches the community pages the way the app joins them: HomeActivity, its community tab. */
public abstract class CommunityTestBase extends JobTestBase {

    /** Tab order of the community tab strip. */
    protected static final int CAMPAIGNS = 0, NEWS = 1, DEMANDS = 2;

    protected HomeActivity home;

    /** Signs in, opens HomeActivity (it starts on the community tab) and taps the given tab of the strip. */
    @SuppressWarnings("unchecked")
    protected <F extends Fragment> F openTab(int tab) {
        clearToasts();
        signIn();
        home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        ViewGroup strip = home.findViewById(R.id.community_page_tab_layout);
        strip.getChildAt(tab).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        for (Fragment community : home.getSupportFragmentManager().getFragments()) {
            for (Fragment page : community.getChildFragmentManager().getFragments()) {
                if (page.getView() != null && page.getUserVisibleHint()) {
                    return (F) page;
                }
            }
        }
        throw new AssertionError("no visible community page");
    }

    protected static RecyclerView list(Fragment page, int id) {
        return page.getView().findViewById(id);
    }

    /** The row at a position, scrolled into view and laid out. */
    protected static View row(RecyclerView list, int position) {
        list.scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idle();
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** The row showing the post, or null when the list does not have it. */
    protected static DemandNewsItem post(RecyclerView list, long postId) {
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            DemandNewsItem item = (DemandNewsItem) row(list, i);
            if (item.getInflateData().getId() == postId) {
                return item;
            }
        }
        return null;
    }

    /** Flings the list to its end, as a user does; BGARefreshLayout then asks its delegate for more. */
    protected static void scrollToEnd(RecyclerView list) {
        list.smoothScrollToPosition(list.getAdapter().getItemCount() - 1);
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
    }

    /** Runs the main looper for about half a second of real time (for replies that must not come). */
    protected static void settle() {
        for (int i = 0; i < 25; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Taps the row with this text in the BottomMenuFragment sheet the activity shows. */
    protected static void tapSheetItem(FragmentActivity activity, String item) {
        shadowOf(Looper.getMainLooper()).idle();
        Fragment sheet = activity.getSupportFragmentManager().findFragmentByTag("BottomMenuFragment");
        ViewGroup items = sheet.getView().findViewById(R.id.bottom_menu_items);
        for (int i = 0; i < items.getChildCount(); i++) {
            if (item.equals(((TextView) items.getChildAt(i)).getText().toString())) {
                items.getChildAt(i).performClick();
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        throw new AssertionError("no sheet item " + item);
    }

    protected static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }
}
