/*
 * Supplies EventBus with a ready-made table of which handler methods each subscriber class has, so
 * registration can look handlers up instead of scanning classes. The static block fills one shared
 * map once, when the class is first loaded, and getSubscriberInfo only reads it afterwards. Each
 * entry lists a method name, the event class that triggers it, and the thread mode; every handler
 * here is delivered on the main thread. A class with no entry gets null back.
 */
package cn.dalbevia.marsroom;

import cn.dalbevia.marsroom.app.lifecycle.LifeCycleEvent;
import cn.dalbevia.marsroom.features.community.CommunityDemandFragment;
import cn.dalbevia.marsroom.features.demand.DemandDetailActivity;
import cn.dalbevia.marsroom.features.demand.DemandOrNewsAllActivity;
import cn.dalbevia.marsroom.features.demand.event.DemandEvent;
import cn.dalbevia.marsroom.features.home.community.CommunityFragment;
import cn.dalbevia.marsroom.features.me.personinfo.event.RefreshEvents;
import cn.dalbevia.marsroom.features.me.personinfo.fragment.DemandNewsFragment;
import cn.dalbevia.marsroom.features.meeting.CommunityAreaPreviewActivity;
import cn.dalbevia.marsroom.features.meeting.MeetingBillingActivity;
import cn.dalbevia.marsroom.features.meeting.model.MemberHolders;
import cn.dalbevia.marsroom.tools.toast.TopToastManager;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.ThreadMode;
import org.greenrobot.eventbus.meta.SimpleSubscriberInfo;
import org.greenrobot.eventbus.meta.SubscriberInfo;
import org.greenrobot.eventbus.meta.SubscriberInfoIndex;
import org.greenrobot.eventbus.meta.SubscriberMethodInfo;

public class EventBusIndex implements SubscriberInfoIndex {
    /**
     * Keyed by subscriber class, so registering the same class twice keeps only the later entry;
     * it is written only during class initialisation.
     */
    private static final Map<Class<?>, SubscriberInfo> subscriberInfoMap = new HashMap<>();

    static {

        // The true flag tells EventBus to also look up the superclass's info. Each string must
        // name a method declared on the class that takes exactly the listed event type, or
        // EventBus fails when that subscriber registers. Renaming a handler therefore needs the
        // matching change here.
        putSubscriberInfo(new SimpleSubscriberInfo(DemandNewsFragment.class, true, new SubscriberMethodInfo[]{
                new SubscriberMethodInfo("handleRefresh", RefreshEvents.RefreshEvent.class, ThreadMode.MAIN),
                new SubscriberMethodInfo("handleDelete", DemandEvent.DeleteEvent.class, ThreadMode.MAIN),
                new SubscriberMethodInfo("handleUpdate", DemandEvent.UpdateStatusEvent.class, ThreadMode.MAIN),
                new SubscriberMethodInfo("handleUserDelete", DemandEvent.DeleteEventByUserId.class, ThreadMode.MAIN),
                new SubscriberMethodInfo("handleAddEvent", DemandEvent.addNewEvent.class, ThreadMode.MAIN),
                new SubscriberMethodInfo("handleFavEvent", DemandEvent.clickFavEvent.class, ThreadMode.MAIN),
        }));
        // Only favourite-click events reach the detail screen; delete and refresh events are not
        // delivered to it.
        putSubscriberInfo(new SimpleSubscriberInfo(DemandDetailActivity.class, true, new SubscriberMethodInfo[]{
                new SubscriberMethodInfo("handleFavEvent", DemandEvent.clickFavEvent.class, ThreadMode.MAIN),
        }));

        putSubscriberInfo(new SimpleSubscriberInfo(DemandOrNewsAllActivity.class, true, new SubscriberMethodInfo[]{
                new SubscriberMethodInfo("handleRefresh", RefreshEvents.RefreshEvent.class, ThreadMode.MAIN),
                new SubscriberMethodInfo("handleDelete", DemandEvent.DeleteEvent.class, ThreadMode.MAIN),
                new SubscriberMethodInfo("handleUpdate", DemandEvent.UpdateStatusEvent.class, ThreadMode.MAIN),
                new SubscriberMethodInfo("handleFavEvent", DemandEvent.clickFavEvent.class, ThreadMode.MAIN),
        }));

        // Posting an EmptyHolder instance is what triggers handleNewRefreshEvent here, so the
        // holder class itself serves as the event type.
        putSubscriberInfo(new SimpleSubscriberInfo(CommunityAreaPreviewActivity.class, true, new SubscriberMethodInfo[]{
                new SubscriberMethodInfo("handleNewRefreshEvent", MemberHolders.EmptyHolder.class, ThreadMode.MAIN),
        }));
        // Posting a MemberListHolder triggers handleAddNewTeam.
        putSubscriberInfo(new SimpleSubscriberInfo(MeetingBillingActivity.class, true, new SubscriberMethodInfo[]{
                new SubscriberMethodInfo("handleAddNewTeam", MemberHolders.MemberListHolder.class, ThreadMode.MAIN),
        }));

        putSubscriberInfo(new SimpleSubscriberInfo(CommunityFragment.class, true, new SubscriberMethodInfo[]{
                new SubscriberMethodInfo("handleAddEvent", DemandEvent.addNewEvent.class, ThreadMode.MAIN),
        }));

        // TopToastManager is a subscriber too, receiving LifeCycleEvent on the main thread.
        putSubscriberInfo(new SimpleSubscriberInfo(TopToastManager.class, true, new SubscriberMethodInfo[]{
                new SubscriberMethodInfo("handleLifeCycleEvent", LifeCycleEvent.class, ThreadMode.MAIN),
        }));

        //需求刷新
        putSubscriberInfo(new SimpleSubscriberInfo(CommunityDemandFragment.class, true, new SubscriberMethodInfo[]{
                new SubscriberMethodInfo("handleRefresh", RefreshEvents.RefreshEvent.class, ThreadMode.MAIN),
                new SubscriberMethodInfo("handleDelete", DemandEvent.DeleteEvent.class, ThreadMode.MAIN),
                new SubscriberMethodInfo("handleUpdate", DemandEvent.UpdateStatusEvent.class, ThreadMode.MAIN),
                new SubscriberMethodInfo("handleUserDelete", DemandEvent.DeleteEventByUserId.class, ThreadMode.MAIN),
                new SubscriberMethodInfo("handleAddEvent", DemandEvent.addNewEvent.class, ThreadMode.MAIN),
                new SubscriberMethodInfo("handleFavEvent", DemandEvent.clickFavEvent.class, ThreadMode.MAIN),
        }));
    }

    private static void putSubscriberInfo(SubscriberInfo info) {
        // The key comes from the info object itself, so the class passed to SimpleSubscriberInfo
        // decides which type the entry answers for.
        subscriberInfoMap.put(info.getSubscriberClass(), info);
    }

    @Override
    public SubscriberInfo getSubscriberInfo(Class<?> type) {
        // A plain map lookup by exact class, so subclasses need their own entry unless the
        // superclass check finds one.
        SubscriberInfo info = subscriberInfoMap.get(type);
        if (info != null) {
            return info;
        }
        return null;
    }
}
