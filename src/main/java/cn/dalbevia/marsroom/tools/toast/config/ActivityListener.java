/*
 * Two callbacks, each receiving the activity that started or stopped.
 */
package cn.dalbevia.marsroom.tools.toast.config;

import android.app.Activity;

public interface ActivityListener {
    void onActivityStarted(Activity activity);
    void onActivityStopped(Activity activity);
}
