package cn.dalbevia.commonutils;

import android.app.Application;

public class AppInitializer {
    /**
     * 初始化
     *
     * @param app       android Application
     * @param logEnabled 是否启用日志
     */
    public static void init(Application app, boolean logEnabled) {
        // app must be non-null. The logging flag is set before the context setup call.
        Logger.setEnabled(logEnabled);
        AppContextSetup.setup(app.getApplicationContext());
    }
}
