/*
 * Holds the request-envelope and device values (device id, OS release, app version, locale country
 * and language, screen size) in a single enum instance. initConfig must run once before any getter
 * is read; until then the strings are null and the sizes are 0.
 */
package cn.dalbevia.marsroom.config;

import android.content.Context;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import cn.dalbevia.commonutils.DeviceIdUtil;
import cn.dalbevia.commonutils.LocaleCountry;
import cn.dalbevia.commonutils.LocaleLanguage;

/**
 * 功能：仅仅统计请求信封(envelope)和用户相关的信息
 *
 */
public enum EnvConfig {

    INSTANCE;

    private String deviceId; //设备id
    private String osVersion; //操作系统版本
    private String appVersion; //应用版本号
    private String country; //国家信息
    private String language; //语言消息
    private int sScreenWidth; //屏幕宽度
    private int sScreenHeight; //屏幕高度

    public void initConfig(Context context) {
        // The app version is a fixed literal here, not read from the installed package.
        this.appVersion = "1.3.2";
        this.osVersion = Build.VERSION.RELEASE;
        this.country = LocaleCountry.getCountry();
        this.language = LocaleLanguage.getLanguage();
        // A Context is needed for the device id and for the window service below.
        this.deviceId = DeviceIdUtil.getDeviceId(context);
        //init screen width
        DisplayMetrics dm = new DisplayMetrics();
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        windowManager.getDefaultDisplay().getMetrics(dm);
        // The smaller display side becomes the width and the larger the height, so the result does
        // not depend on orientation: a 1920x1080 landscape display gives width 1080 and height
        // 1920.
        sScreenWidth = Math.min(dm.widthPixels, dm.heightPixels);
        sScreenHeight = Math.max(dm.widthPixels, dm.heightPixels);
    }

    public String getAppVersion() {
        return appVersion;
    }

    public String getCountry() {
        return country;
    }

    public String getLanguage() {
        return language;
    }

    public String getOsVersion() {
        return osVersion;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public int getsScreenWidth() {
        return sScreenWidth;
    }

    public int getsScreenHeight() {
        return sScreenHeight;
    }

}
