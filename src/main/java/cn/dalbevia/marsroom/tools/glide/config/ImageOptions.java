/*
 * Holds the settings GlideImageLoader reads to shape a Glide request, plus int codes it switches
 * on. Instances come only from the Builder, through the private constructor that copies the
 * builder's fields. The fields stay public and mutable afterwards, and the loader overwrites type
 * on each call.
 */
package cn.dalbevia.marsroom.tools.glide.config;

import android.graphics.Bitmap;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;

import com.bumptech.glide.load.Transformation;

/**
 * 与ImageLoader配合使用的图片属性配置类
 *
 */
public class ImageOptions {
    /**
     * Codes are not in declaration order (URL is 3, OTHER is 2), so compare by name. The
     * constructor never sets type, so a new instance holds 0, TYPE_AUTO.
     */
    public static final int TYPE_AUTO = 0;//自动
    public static final int TYPE_FILE = 1;//文件
    public static final int TYPE_URL = 3;//网络
    public static final int TYPE_OTHER = 2;//其他
    public static final int TYPE_ASSETS = 4;//assets目录下文件
    public static final int TYPE_RAW = 5;//Uri
    public static final int TYPE_RES = 6;//File对象
    public static final int TYPE_RAW_AND_RES = 7;//资源ID

    /**
     * These codes are mapped by GlideImageLoader.toDiskCacheStrategy; values outside 0 to 3 get
     * the same strategy as RESULT.
     */
    public static final int CACHE_STRATEGY_ALL = 0;//所有缓存
    public static final int CACHE_STRATEGY_NONE = 1;//不缓存
    public static final int CACHE_STRATEGY_SOURCE = 2;//仅原始缓存
    public static final int CACHE_STRATEGY_RESULT = 3;//默认，仅结果缓存

    public static final int CROP_TYPE_CENTER_CROP = 0;//居中裁剪
    public static final int CROP_TYPE_FIT_CENTER = 1;//适应居中裁剪

    /**
     * NONE is 3, not 0: a cornerType left at 0 gets neither dontTransform nor rounding from the
     * loader.
     */
    public static final int CORNER_TYPE_NONE = 3;//直角
    public static final int CORNER_TYPE_ALL = 1;//四角圆角
    public static final int CORNER_TYPE_TOP = 2;//上圆角

    /**
     * 图片类型
     */
    public int type;

    /**
     * 占位符
     */
    public int placeholderRes;

    /**
     * 加载错误的的占位符
     */
    public int errorRes;

    /**
     * 空重置
     */
    public int fallbackRes;

    /**
     * 动画开关
     */
    public boolean animate;

    /**
     * 缓存类型
     */
    public int diskCacheStrategy;

    /**
     * 渐变开关
     */
    private boolean transitionEnabled;

    /**
     * 交叉渐变开关
     */
    private boolean crossFadeEnabled;

    /**
     * 裁剪类型
     */
    public int cropType;

    /**
     * 圆角类型
     */
    public int cornerType;

    /**
     * 圆角半径
     */
    public int cornerRadius;

    /**
     * 圆形裁剪
     */
    public  boolean circleCrop;

    /**
     * 控制加载宽度
     */
    public int overrideWidth;

    /**
     * 控制加载高度
     */
    public int overrideHeight;

    /**
     * 加载前清除布局
     */
    public  boolean clearLayout;

    /**
     * 转换器，未启用
     */
    public Transformation<Bitmap> transformation;

    /**
     * 跳过内存缓存
     */
    public boolean skipMemoryCache;

    /**
     * Builder defaults: animation on, result-only disk cache, center crop, type 0, no corner
     * setting and no size override.
     */
    public static ImageOptions defaultOptions() {
        return new Builder().build();
    }

    private ImageOptions(@NonNull Builder builder) {
        this.placeholderRes = builder.placeholderRes;
        this.errorRes = builder.errorRes;
        this.fallbackRes = builder.fallbackRes;
        this.animate = builder.animate;
        this.diskCacheStrategy = builder.diskCacheStrategy;
        this.transitionEnabled = builder.transitionEnabled;
        this.crossFadeEnabled = builder.transitionEnabled;
        this.cropType = builder.cropType;
        // Only positive corner types are copied, along with their radius; otherwise both stay 0.
        if (builder.cornerType > 0) {
            this.cornerType = builder.cornerType;
            this.cornerRadius = builder.cornerRadius;
        }
        this.circleCrop = builder.circleCrop;
        this.overrideWidth = builder.overrideWidth;
        this.overrideHeight = builder.overrideHeight;
        this.clearLayout = builder.clearLayout;
        this.transformation = builder.transformation;
        this.skipMemoryCache = builder.skipMemoryCache;
    }

    public static class Builder {
        boolean animate;
        int diskCacheStrategy;
        boolean transitionEnabled;
        int placeholderRes;
        int errorRes;
        int fallbackRes;
        int cropType;
        int cornerType;
        int cornerRadius;
        boolean circleCrop;
        int overrideWidth;
        int overrideHeight;
        boolean clearLayout;
        Transformation<Bitmap> transformation;
        boolean skipMemoryCache;

        public Builder() {
            // All other fields keep Java's 0, false or null.
            animate = true;
            diskCacheStrategy = CACHE_STRATEGY_RESULT;
            cropType = CROP_TYPE_CENTER_CROP;
        }

        public ImageOptions build() {
            return new ImageOptions(this);
        }

        public Builder placeholder(@DrawableRes int placeholderRes) {
            this.placeholderRes = placeholderRes;
            return this;
        }

        public Builder error(@DrawableRes int errorRes) {
            this.errorRes = errorRes;
            return this;
        }

        /**
         * Sets -1, apart from the default 0.
         */
        public Builder noFallback() {
            this.fallbackRes = -1;
            return this;
        }

        /**
         * Restores the value the constructor already sets.
         */
        public Builder cacheResultOnly() {
            this.diskCacheStrategy = CACHE_STRATEGY_RESULT;
            return this;
        }

        public Builder centerCrop() {
            this.cropType = CROP_TYPE_CENTER_CROP;
            return this;
        }

        public Builder fitCenter() {
            this.cropType = CROP_TYPE_FIT_CENTER;
            return this;
        }

        /**
         * Sets CORNER_TYPE_NONE, which the loader turns into dontTransform, unlike the unset value
         * 0.
         */
        public Builder noCorners() {
            this.cornerType = CORNER_TYPE_NONE;
            return this;
        }

        /**
         * When true, the loader zeroes the view's bounds before binding the request.
         */
        public Builder setClearLayout(boolean clearLayout) {
            this.clearLayout = clearLayout;
            return this;
        }

        /**
         * Sets the flag to true; the loader then adds circleCrop after any corner transform.
         */
        public Builder circleCrop() {
            this.circleCrop = true;
            return this;
        }
    }
}
