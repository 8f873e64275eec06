/*
 * Application subclass that initialises app-wide services only in the main process named
 * cn.dalbevia.marsroom; any other process returns early and leaves getApplication() returning
 * null. The order matters: the static application is set first because AccountManager reads
 * preferences through it, then the default EventBus is built with the generated index, then
 * config, networking and lifecycle tracking, then the saved account, the nine-grid image loader
 * and OSS. The static ImageOptions give shared Glide presets for ordinary images, cleared layouts
 * and avatars.
 */
package cn.dalbevia.marsroom.app;

import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.support.multidex.MultiDexApplication;
import android.text.TextUtils;
import android.widget.ImageView;

import cn.dalbevia.commonutils.AppInitializer;
import cn.dalbevia.commonutils.DensityUtil;
import cn.dalbevia.commonutils.DeviceIdUtil;
import cn.dalbevia.commonutils.Logger;
import cn.dalbevia.marsroom.EventBusIndex;
import cn.dalbevia.marsroom.R;
import cn.dalbevia.marsroom.account.AccountManager;
import cn.dalbevia.marsroom.app.lifecycle.AppLifeCycleObserver;
import cn.dalbevia.marsroom.config.EnvConfig;
import cn.dalbevia.marsroom.server.ApiClient;
import cn.dalbevia.marsroom.server.oss.OssService;
import cn.dalbevia.marsroom.tools.glide.ImageLoader;
import cn.dalbevia.marsroom.tools.glide.config.ImageOptions;

import com.lzy.ninegrid.NineGridView;

/**
 * Custom Application class
 * Some initialization work of the application
 */

public class MarsRoomApp extends MultiDexApplication{

    /**
     * Null before onCreate and in every non-main process.
     */
    private static Application sApplication;

    private String tag = MarsRoomApp.class.getSimpleName();

    //默认图片配置
    public static ImageOptions defaultOptions = new ImageOptions.Builder()
            .placeholder(R.mipmap.ic_mars_placeholder)
            .error(R.mipmap.ic_mars_placeholder)
            .fitCenter().cacheResultOnly().noFallback()
            .build();

    /**
     * Same as defaultOptions except for setClearLayout(true).
     */
    public static ImageOptions roundedOptions = new ImageOptions.Builder()
            .placeholder(R.mipmap.ic_mars_placeholder)
            .error(R.mipmap.ic_mars_placeholder)
            .setClearLayout(true)
            .fitCenter().cacheResultOnly().noFallback()
            .build();

    /**
     * Uses the circular avatar drawable as placeholder and error image.
     */
    public static ImageOptions avatarOptions = new ImageOptions.Builder()
            .placeholder(R.drawable.ic_avatar_circle)
            .error(R.drawable.ic_avatar_circle)
            .fitCenter().cacheResultOnly().noFallback()
            .build();



    @Override
    public void onCreate() {
        super.onCreate();

        String processName = DeviceIdUtil.getProcessName(this);
        Logger.error(tag, "当前进程是："+processName);
        // Secondary processes such as service processes stop here, so none of the singletons below
        // are set up in them.
        if(!TextUtils.equals(processName, "cn.dalbevia.marsroom")){
            return;
        }

        // Must come before loadLocalAccount and initComponents, which reach the context through
        // getApplication().
        sApplication = this;
        initEventBus();
        initComponents();
        loadLocalAccount();
        initNineGrid();
        // getApplication() here is this class's static accessor, returning the instance just
        // stored.
        OssService.INSTANCE.initOss(getApplication());
    }

    private void initComponents() {
        AppInitializer.init(this, false);
        EnvConfig.INSTANCE.initConfig(this);
        ApiClient.init(this);
        //schedule the Activity lifeCycle
        registerActivityLifecycleCallbacks(AppLifeCycleObserver.OBSERVER);
    }


    private void initEventBus() {
        // installDefaultEventBus throws if the default bus already exists, so this must run before
        // any EventBus.getDefault() call.
        org.greenrobot.eventbus.EventBus.builder()
                .addIndex(new EventBusIndex())
                .logNoSubscriberMessages(false)  //默认true, 没有注册的消息不打印
                .installDefaultEventBus();
    }

    private void initNineGrid() {
        // 5 dp converted to pixels, for example 10 px on a density-2 screen.
        int roundsPadding = DensityUtil.dp2px(this, 5.0F);
        NineGridView.setImageLoader(new NineGridImageLoader(roundsPadding));
    }

    private void loadLocalAccount() {
        AccountManager.INSTANCE.readLocalUserInfo();
    }

    public static Application getApplication() {
        return sApplication;
    }


    /**
     * Chooses options by the list flag: fitCenter for grid cells, centerCrop for the full preview.
     */
    static class NineGridImageLoader implements NineGridView.ImageLoader  {

        ImageOptions listOptions = new ImageOptions.Builder()
                .placeholder(R.mipmap.ic_mars_placeholder)
                .error(R.mipmap.ic_mars_placeholder)
                .fitCenter().cacheResultOnly()
                .build();

        ImageOptions previewOptions = new ImageOptions.Builder()
                .placeholder(R.mipmap.ic_mars_placeholder)
                .error(R.mipmap.ic_mars_placeholder)
                .centerCrop().cacheResultOnly()
                .build();

        NineGridImageLoader(int roundsPadding){
        }

        @Override
        public void onDisplayImage(Context context, ImageView imageView, String url, boolean list) {
            ImageOptions options = list ? listOptions : previewOptions;
            ImageLoader.getInstance().display(context, url, imageView,  options);
        }

        @Override
        public Bitmap getCacheImage(String url) {
            // Always returns null, so the grid is never handed a cached bitmap.
            return null;
        }
    }
}
