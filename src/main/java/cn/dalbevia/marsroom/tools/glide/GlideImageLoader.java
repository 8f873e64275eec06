/*
 * Turns a source value and an ImageOptions into one Glide request bound to an ImageView. loadFile
 * and loadUrl fill in default options, reject a mismatched type, write their own type into the
 * options object and pass on to loadImage. loadImage picks the load form from that type, then
 * builds a GlideOptions from the other fields, with toDiskCacheStrategy mapping the cache code.
 * Because the type is written into the caller's ImageOptions, that object keeps it for later
 * calls.
 */
package cn.dalbevia.marsroom.tools.glide;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.widget.ImageView;

import cn.dalbevia.marsroom.tools.glide.config.GlideOptions;
import cn.dalbevia.marsroom.tools.glide.config.ImageLoadListener;
import cn.dalbevia.marsroom.tools.glide.config.ImageOptions;
import cn.dalbevia.marsroom.tools.glide.transformation.RoundedCornersTransformation;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;

import java.io.File;

/**
 * ImageLoader的Glide实现
 */
public class GlideImageLoader extends ImageLoader {


    private <T extends ImageView> void loadImage(Context context, Object model,
                                                 T targetView, ImageOptions options,
                                                 ImageLoadListener callback) {

        if (null == context || null == targetView) {
            return;
        }

        // A finishing or destroyed activity gets no request, so nothing is loaded for a screen
        // that is going away.
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            if (activity.isFinishing() || activity.isDestroyed()) {
                return;
            }
        }

        RequestBuilder requestBuilder;
        switch (options.type) {
            case ImageOptions.TYPE_FILE:
                requestBuilder = Glide.with(context)
                        .load("file://" + model);
                break;
            case ImageOptions.TYPE_URL:
            case ImageOptions.TYPE_OTHER:
                // URL and other types need a String model: any other type fails the cast with
                // ClassCastException, and null is loaded as an empty string.
                String url = null;
                if (null != model) {
                    url = (String) model;
                }
                if (null == url) {
                    url = "";
                }
                requestBuilder = Glide.with(context).load(url);
                break;
            case ImageOptions.TYPE_ASSETS:
                requestBuilder = Glide.with(context).load("file:///android_asset/" + model);
                break;
            case ImageOptions.TYPE_RAW:
                requestBuilder = Glide.with(context)
                        .load((Uri) model);
                break;
            case ImageOptions.TYPE_RES:
                requestBuilder = Glide.with(context)
                        .load((File) model);
                break;
            case ImageOptions.TYPE_RAW_AND_RES:
                requestBuilder = Glide.with(context)
                        .load((Integer) model);
                break;
            // Unknown codes, TYPE_AUTO among them, return without loading; the public methods here
            // always set TYPE_FILE or TYPE_URL first.
            default:
                return;
        }

        // With animate false, dontAnimate(true) turns animation off; with animate true the options
        // come back unchanged.
        RequestOptions requestOptions = new GlideOptions()
                .dontAnimate(!options.animate)
                .diskCacheStrategy(toDiskCacheStrategy(options.diskCacheStrategy));

        // 0 means no placeholder; errorRes below follows the same rule.
        if (options.placeholderRes > 0) {
            requestOptions.placeholder(options.placeholderRes);
        }

        if (options.errorRes > 0) {
            requestOptions.error(options.errorRes);
        }

        // Both sizes must be positive: 300 by 0 adds no override.
        if (options.overrideWidth > 0 && options.overrideHeight > 0) {
            requestOptions.override(options.overrideWidth, options.overrideHeight);
        }

        if (options.cropType == ImageOptions.CROP_TYPE_CENTER_CROP) {
            requestOptions.centerCrop();
        } else if (options.cropType == ImageOptions.CROP_TYPE_FIT_CENTER) {
            requestOptions.fitCenter();
        }

        // A cornerType of 0, which ImageOptions holds when the builder left it unset, matches no
        // branch, so neither dontTransform nor a rounded-corner transform is added.
        if (options.cornerType == ImageOptions.CORNER_TYPE_NONE) {
            requestOptions.dontTransform();
        } else if (options.cornerType == ImageOptions.CORNER_TYPE_ALL) {
            requestOptions.transform(new RoundedCornersTransformation(
                    options.cornerRadius, 0, RoundedCornersTransformation.CornerType.ALL));
        } else if (options.cornerType == ImageOptions.CORNER_TYPE_TOP) {
            requestOptions.transform(new RoundedCornersTransformation(
                    options.cornerRadius, 0,  RoundedCornersTransformation.CornerType.TOP));
        }

        if (options.circleCrop) {
            requestOptions.circleCrop();
        }

        // Zeroes the view's bounds before the request is bound to it.
        if (options.clearLayout) {
            targetView.layout(0, 0, 0, 0);
        }

        requestBuilder.apply(requestOptions).into(targetView);
    }

    /**
     * SOURCE maps to DATA, the original fetched data, and RESULT maps to RESOURCE, the decoded and
     * transformed image; any unknown code also gets RESOURCE, matching the builder default.
     */
    private DiskCacheStrategy toDiskCacheStrategy(int diskCacheStrategy) {
        switch (diskCacheStrategy) {
            case ImageOptions.CACHE_STRATEGY_ALL:
                return DiskCacheStrategy.ALL;
            case ImageOptions.CACHE_STRATEGY_NONE:
                return DiskCacheStrategy.NONE;
            case ImageOptions.CACHE_STRATEGY_SOURCE:
                return DiskCacheStrategy.DATA;
            case ImageOptions.CACHE_STRATEGY_RESULT:
                return DiskCacheStrategy.RESOURCE;
            default:
                return DiskCacheStrategy.RESOURCE;
        }
    }



    @Override
    public <T extends ImageView> void loadFile(Context context, String filePath,
                                               T targetView, ImageOptions options) {
        loadFile(context, filePath, targetView, options, null);
    }

    /**
     * Null options become fresh defaults with type 0, TYPE_AUTO. A type other than AUTO or FILE
     * throws IllegalArgumentException. The type is then written into the caller's object, so
     * passing the same ImageOptions to loadUrl afterwards throws.
     */
    public <T extends ImageView> void loadFile(Context context, String filePath,
                                               T targetView, ImageOptions options, ImageLoadListener callback) {
        if (null == options) {
            options = ImageOptions.defaultOptions();
        }

        if (options.type != ImageOptions.TYPE_AUTO && options.type != ImageOptions.TYPE_FILE) {
            throw new  IllegalArgumentException("Image type doesn't match the method.");
        }

        options.type = ImageOptions.TYPE_FILE;
        loadImage(context, filePath, targetView, options, callback);
    }

    @Override
    public <T extends ImageView> void loadUrl(Context context, String url,
                                              T targetView, ImageOptions options) {
        loadUrl(context, url, targetView, options, null);
    }

    /**
     * Runs the same checks with TYPE_URL; afterwards the passed options make loadFile throw.
     */
    public <T extends ImageView> void loadUrl(Context context, String url,
                                              T targetView, ImageOptions options, ImageLoadListener callback) {
        if (null == options) {
            options = ImageOptions.defaultOptions();
        }

        if (options.type != ImageOptions.TYPE_AUTO && options.type != ImageOptions.TYPE_URL) {
            throw new  IllegalArgumentException("Image type doesn't match the method.");
        }

        options.type = ImageOptions.TYPE_URL;
        loadImage(context, url, targetView, options, callback);
    }
}
