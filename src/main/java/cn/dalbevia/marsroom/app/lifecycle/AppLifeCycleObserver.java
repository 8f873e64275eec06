/*
 * Tracks activities through Android's activity lifecycle callbacks, once the enum's single shared
 * instance is registered with an Application. One stack holds every activity from creation to
 * destruction; the other holds those started but not yet stopped. The started stack drives
 * EventBus posts: the first start posts ForegroundEvent, a stop that empties it posts
 * BackgroundEvent, and any other stop posts SingleActivityExitEvent.
 */
package cn.dalbevia.marsroom.app.lifecycle;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.util.Stack;

import org.greenrobot.eventbus.EventBus;

public enum AppLifeCycleObserver implements Application.ActivityLifecycleCallbacks {

    OBSERVER;

    /** Activity堆栈 */
    private Stack<Activity> activeActiviesStack = new Stack<>();

    /**
     * Filled by onActivityCreated and emptied by onActivityDestroyed. getCurrentActivitiesStack
     * returns this same object, so callers see later changes.
     */
    private Stack<Activity> inStackActivitiesStack = new Stack<>();

    /**
     * 获取栈顶Activity
     */
    public Activity getCurrentActivity() {
        if (activeActiviesStack == null || activeActiviesStack.isEmpty()) {
            return null;
        }
        // Gives the most recently started activity still not stopped, since remove in
        // onActivityStopped can take an entry out of the middle.
        return activeActiviesStack.peek();
    }

    public boolean isAppNotDestroyed() {
        return !inStackActivitiesStack.isEmpty();
    }

    public Stack<Activity> getCurrentActivitiesStack() {
        return inStackActivitiesStack;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle bundle) {
        inStackActivitiesStack.add(activity);
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        inStackActivitiesStack.remove(activity);
    }

    @Override
    public void onActivityStarted(Activity activity) {
        activeActiviesStack.add(activity);
        // A size of 1 right after the add means the count went from 0 to 1. Starting a second
        // activity while one is still started gives 2, so nothing is posted.
        if (activeActiviesStack.size() == 1) {
            EventBus.getDefault().post(LifeCycleEvent.ForegroundEvent);
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        activeActiviesStack.remove(activity);
        if (activeActiviesStack.size() == 0) {
            EventBus.getDefault().post(LifeCycleEvent.BackgroundEvent);
        } else {
            EventBus.getDefault().post(LifeCycleEvent.SingleActivityExitEvent);
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {

    }

    @Override
    public void onActivityPaused(Activity activity) {

    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {

    }
}
