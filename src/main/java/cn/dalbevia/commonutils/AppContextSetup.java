/*
 * Keeps the application Context in a static field for code that has no Context of its own; setup
 * must run first, or the getters return null or throw.
 */
package cn.dalbevia.commonutils;

import android.content.Context;

public class AppContextSetup {

    private static Context appContext;

    /**
     * 保存 Application Context，供无 Context 的工具方法使用
     */
    public static void setup(Context context) {
        appContext = context.getApplicationContext();
    }

    public static Context getContext() {
        return appContext;
    }

    public static int getScreenWidth() {
        return appContext.getResources().getDisplayMetrics().widthPixels;
    }
}
