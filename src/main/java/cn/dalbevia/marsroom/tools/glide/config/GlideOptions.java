/*
 * Subtype of Glide's RequestOptions whose setters return GlideOptions, so chained calls keep the
 * subtype and its extra methods. GlideImageLoader builds one per request and fills it from
 * ImageOptions. GlideRequests converts any default options into this type. Beyond the plain
 * wrappers, it adds a boolean dontAnimate and renamed entry points for clone and
 * optionalFitCenter.
 */
package cn.dalbevia.marsroom.tools.glide.config;

import android.graphics.Bitmap;
import android.support.annotation.CheckResult;
import android.support.annotation.DrawableRes;
import android.support.annotation.FloatRange;
import android.support.annotation.NonNull;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.Option;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;
import com.bumptech.glide.request.RequestOptions;

/*
 *Glide多属性统一配置类
 *
 */
public final class GlideOptions extends RequestOptions implements Cloneable {
    /**
     * Each named method calls a base method on super and casts the result to GlideOptions; those
     * named like their base method override it, so callers get this subtype back. Going through
     * super keeps the override from calling itself. The cast holds only while the base method
     * returns an instance of this class. CheckResult means the returned options must be used.
     *
     * clone and cloneOptions both end in super.clone, so every copy path yields a GlideOptions.
     */
    @Override
    @CheckResult
    public GlideOptions clone() {
        return cloneOptions();
    }

    @Override
    @CheckResult
    @NonNull
    public GlideOptions optionalFitCenter() {
        return optionalFitCenterOptions();
    }


    @CheckResult
    @NonNull
    public final GlideOptions sizeMultiplier(@FloatRange(from = 0.0, to = 1.0) float sizeMultiplier) {
        // Glide scales the target size by this factor: 0.5 on a 400 by 300 target loads at 200 by
        // 150.
        return (GlideOptions) super.sizeMultiplier(sizeMultiplier);
    }

    @CheckResult
    @NonNull
    public final GlideOptions skipMemoryCache(boolean skipMemoryCache) {
        // True keeps this request out of the memory cache; the disk cache still follows
        // diskCacheStrategy.
        return (GlideOptions) super.skipMemoryCache(skipMemoryCache);
    }

    @CheckResult
    @NonNull
    public final GlideOptions diskCacheStrategy(@NonNull DiskCacheStrategy diskCacheStrategy) {
        // GlideImageLoader passes the value produced by toDiskCacheStrategy here.
        return (GlideOptions) super.diskCacheStrategy(diskCacheStrategy);
    }

    @CheckResult
    @NonNull
    public final GlideOptions priority(@NonNull Priority priority) {
        return (GlideOptions) super.priority(priority);
    }

    @CheckResult
    @NonNull
    public final GlideOptions placeholder(@DrawableRes int resourceId) {
        // Drawable shown while loading; GlideImageLoader calls this only for ids above zero.
        return (GlideOptions) super.placeholder(resourceId);
    }

    @CheckResult
    @NonNull
    public final GlideOptions error(@DrawableRes int resourceId) {
        // Drawable shown when the load fails; the loader also sets it only for positive ids.
        return (GlideOptions) super.error(resourceId);
    }

    @CheckResult
    @NonNull
    public final GlideOptions dontAnimate(boolean dontAnimate) {
        // Boolean form of dontAnimate: true forwards to the base no-argument method, and false
        // returns this untouched, so passing false never re-enables animation that was already
        // turned off.
        return dontAnimate ? (GlideOptions) super.dontAnimate() : this;
    }

    @CheckResult
    @NonNull
    public final GlideOptions override(int width, int height) {
        // Fixed load size in pixels used in place of the view's size; the loader calls this only
        // when both values are positive.
        return (GlideOptions) super.override(width, height);
    }

    @CheckResult
    @NonNull
    public final GlideOptions signature(@NonNull Key signature) {
        // The key becomes part of the cache key, so a changed signature makes earlier cache
        // entries miss.
        return (GlideOptions) super.signature(signature);
    }

    @CheckResult
    public final GlideOptions cloneOptions() {
        return (GlideOptions) super.clone();
    }

    @CheckResult
    @NonNull
    public final <T> GlideOptions set(@NonNull Option<T> option, @NonNull T value) {
        // Sets one typed option; the value must match the Option's type parameter.
        return (GlideOptions) super.set(option, value);
    }

    @CheckResult
    @NonNull
    public final GlideOptions decode(@NonNull Class<?> resourceClass) {
        return (GlideOptions) super.decode(resourceClass);
    }

    @CheckResult
    @NonNull
    public final GlideOptions downsample(@NonNull DownsampleStrategy strategy) {
        return (GlideOptions) super.downsample(strategy);
    }

    @CheckResult
    @NonNull
    public final GlideOptions centerInside() {
        return (GlideOptions) super.centerInside();
    }

    @CheckResult
    @NonNull
    public final GlideOptions centerCrop() {
        return (GlideOptions) super.centerCrop();
    }

    @CheckResult
    @NonNull
    public final GlideOptions fitCenter() {
        return (GlideOptions) super.fitCenter();
    }

    /**
     * The loader adds this after any corner transform when circleCrop is set.
     */
    @CheckResult
    @NonNull
    public final GlideOptions circleCrop() {
        return (GlideOptions) super.circleCrop();
    }

    @CheckResult
    @NonNull
    public final GlideOptions optionalFitCenterOptions() {
        return (GlideOptions) super.optionalFitCenter();
    }

    @CheckResult
    @NonNull
    public final GlideOptions optionalCenterInside() {
        return (GlideOptions) super.optionalCenterInside();
    }

    @CheckResult
    @NonNull
    public final GlideOptions transform(@NonNull Transformation<Bitmap> transformation) {
        // GlideImageLoader passes its rounded-corner transformations here.
        return (GlideOptions) super.transform(transformation);
    }

    @CheckResult
    @NonNull
    public final GlideOptions dontTransform() {
        // GlideImageLoader calls this for CORNER_TYPE_NONE.
        return (GlideOptions) super.dontTransform();
    }

    @CheckResult
    @NonNull
    public final GlideOptions apply(@NonNull RequestOptions requestOptions) {
        // Merges another options object into this one; GlideRequests calls it on a fresh
        // GlideOptions to convert plain RequestOptions.
        return (GlideOptions) super.apply(requestOptions);
    }

    @NonNull
    public final GlideOptions optionalCircleCrop() {
        return (GlideOptions) super.optionalCircleCrop();
    }

    @NonNull
    public final GlideOptions optionalCenterCrop() {
        return (GlideOptions) super.optionalCenterCrop();
    }
}
