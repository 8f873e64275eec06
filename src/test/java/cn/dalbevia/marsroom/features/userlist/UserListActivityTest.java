package cn.dalbevia.marsroom.features.userlist;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;

import cn.dalbevia.marsroom.JobTestBase;
import cn.dalbevia.marsroom.R;
import cn.dalbevia.marsroom.account.AccountManager;
import cn.dalbevia.marsroom.features.home.HomeActivity;

public class UserListActivityTest extends JobTestBase {

    @Test
    public void ownFollowingListAndUnfollow() {
        signIn();
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(R.id.home_me).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        home.findViewById(R.id.home_me_watch_count_area).performClick();
        UserListActivity following = next(UserListActivity.class);
        RecyclerView list = following.findViewById(R.id.user_list_recycler);
        waitUntil(() -> list.getAdapter().getItemCount() == 2);
        assertEquals("[Chen Hao, Wang Yu]", names(list).toString());

        row(list, 0).findViewById(R.id.item_user_list_option).performClick();
        chooseFromSheet(following, "Unfollow");
        waitUntil(() -> list.getAdapter().getItemCount() == 1);
        assertEquals("[Wang Yu]", names(list).toString());
        assertEquals(1, AccountManager.INSTANCE.getSaveInfo().getFollowing_count());
    }

    static View row(RecyclerView list, int position) {
        list.scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idle();
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    static List<String> names(RecyclerView list) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            names.add(((TextView) row(list, i).findViewById(R.id.item_user_list_title)).getText().toString());
        }
        return names;
    }
}
