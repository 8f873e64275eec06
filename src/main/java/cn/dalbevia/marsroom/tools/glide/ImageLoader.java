package cn.dalbevia.marsroom.tools.glide;

import android.content.Context;
import android.widget.ImageView;

import cn.dalbevia.marsroom.tools.glide.config.ImageOptions;

/**
 * 图片加载入口，实现见GlideImageLoader
 */
public abstract class ImageLoader {

    private static ImageLoader instance;

    public static ImageLoader getInstance() {
        if (instance == null) {
            synchronized (ImageLoader.class) {
                if (instance == null) {
                    instance = new GlideImageLoader();
                }
            }
        }
        return instance;
    }

    public abstract <T extends ImageView> void loadFile(Context context, String filePath,
                                                        T targetView, ImageOptions options);

    public abstract <T extends ImageView> void loadUrl(Context context, String url,
                                                       T targetView, ImageOptions options);

    /**
     * url may be a network address, a local file path or null (the error image is shown). Glide
     * takes both kinds of string, so everything goes through loadUrl; this also keeps a shared
     * options instance on one type.
     */
    public <T extends ImageView> void loadImage(Context context, String url, T targetView,
                                                ImageOptions options) {
        loadUrl(context, url, targetView, options);
    }

    public <T extends ImageView> void displayImage(Context context, String url, T targetView,
                                                   ImageOptions options) {
        loadImage(context, url, targetView, options);
    }

    public <T extends ImageView> void display(Context context, String url, T targetView,
                                              ImageOptions options) {
        loadImage(context, url, targetView, options);
    }

    public <T extends ImageView> void loadAvatar(Context context, String url, T targetView,
                                                 ImageOptions options) {
        loadImage(context, url, targetView, options);
    }
}
