package cn.dalbevia.marsroom.tools.glide.config;

import android.graphics.Bitmap;
import android.support.annotation.CheckResult;
import android.support.annotation.DrawableRes;
import android.support.annotation.FloatRange;
import android.support.annotation.NonNull;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.c;
import com.bumptech.glide.load.d;
import com.bumptech.glide.load.engine.h;
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;
import com.bumptech.glide.request.e;

/*
 *Glide多属性统一配置类
 *
 */
public final class GlideOptions extends e implements Cloneable {
    /**
     * Each base-signature override forwards to a named method. That method calls the same base
     * method on super and casts the result to GlideOptions, so callers of either signature get
     * this subtype back. Going through super keeps the override from calling itself. The cast
     * holds only while the base method returns an instance of this class. CheckResult means the
     * returned options must be used.
     */
    @Override
    @CheckResult
    @NonNull
    public e b(@FloatRange(from = 0.0, to = 1.0) float multiplier) {
        return sizeMultiplier(multiplier);
    }

    @Override
    @CheckResult
    @NonNull
    public e b(int width, int height) {
        return override(width, height);
    }

    @Override
    @CheckResult
    @NonNull
    public e b(@NonNull Priority priority) {
        return priority(priority);
    }

    @Override
    @CheckResult
    @NonNull
    public e b(@NonNull c signature) {
        return signature(signature);
    }

    /**
     * The base signature takes any Object value and passes it to option unchecked.
     */
    @Override
    @CheckResult
    @NonNull
    public e b(@NonNull d option, @NonNull Object value) {
        return option(option, value);
    }

    @Override
    @CheckResult
    @NonNull
    public e b(@NonNull h diskCacheStrategy) {
        return diskCacheStrategy(diskCacheStrategy);
    }

    /**
     * The raw transformation type is passed to transform without checking that it works on Bitmap.
     */
    @Override
    @CheckResult
    @NonNull
    public  e b(@NonNull com.bumptech.glide.load.h transformation) {
        return transform(transformation);
    }

    @Override
    @CheckResult
    @NonNull
    public e b(@NonNull DownsampleStrategy strategy) {
        return downsample(strategy);
    }

    @Override
    @CheckResult
    @NonNull
    public e b(@NonNull e requestOptions) {
        return apply(requestOptions);
    }

    @Override
    @CheckResult
    @NonNull
    public e b(@NonNull Class<?> resourceClass) {
        return decode(resourceClass);
    }

    @Override
    @CheckResult
    @NonNull
    public e c(@DrawableRes int errorId) {
        return error(errorId);
    }

    @Override
    @CheckResult
    @NonNull
    public e c(boolean isDontAnimate) {
        return dontAnimate(isDontAnimate);
    }

    /**
     * clone, t and cloneOptions all end in super.t, so every copy path yields a GlideOptions.
     */
    @Override
    @CheckResult
    public Object clone() {
        return cloneOptions();
    }

    @Override
    @CheckResult
    @NonNull
    public e d(@DrawableRes int placeholderId) {
        return placeholder(placeholderId);
    }

    @Override
    @CheckResult
    @NonNull
    public e d(boolean isSkipMemoryCache) {
        return skipMemoryCache(isSkipMemoryCache);
    }

    @Override
    @NonNull
    public e k() {
        return optionalCenterCrop();
    }

    @Override
    @NonNull
    public e l() {
        return optionalCircleCrop();
    }

    @Override
    @CheckResult
    @NonNull
    public e m() {
        return dontTransform();
    }

    @Override
    @CheckResult
    @NonNull
    public e n() {
        return optionalCenterInside();
    }

    @Override
    @CheckResult
    @NonNull
    public e o() {
        return optionalTransform();
    }

    @Override
    @CheckResult
    @NonNull
    public e p() {
        return circleCrop();
    }

    @Override
    @CheckResult
    @NonNull
    public e q() {
        return fitCenter();
    }

    @Override
    @CheckResult
    @NonNull
    public e r() {
        return centerCrop();
    }

    @Override
    @CheckResult
    @NonNull
    public e s() {
        return centerInside();
    }

    @Override
    @CheckResult
    public e t() {
        return cloneOptions();
    }


    /**
     * multiplier must lie between 0 and 1, as the FloatRange states.
     */
    @CheckResult
    @NonNull
    public final GlideOptions sizeMultiplier(@FloatRange(from = 0.0, to = 1.0) float sizeMultiplier) {
        return (GlideOptions) super.b(sizeMultiplier);
    }

    @CheckResult
    @NonNull
    public final GlideOptions skipMemoryCache(boolean skipMemoryCache) {
        return (GlideOptions) super.d(skipMemoryCache);
    }

    @CheckResult
    @NonNull
    public final GlideOptions diskCacheStrategy(@NonNull h diskCacheStrategy) {
        return (GlideOptions) super.b(diskCacheStrategy);
    }

    @CheckResult
    @NonNull
    public final GlideOptions priority(@NonNull Priority priority) {
        return (GlideOptions) super.b(priority);
    }

    @CheckResult
    @NonNull
    public final GlideOptions placeholder(@DrawableRes int resourceId) {
        return (GlideOptions) super.d(resourceId);
    }

    @CheckResult
    @NonNull
    public final GlideOptions error(@DrawableRes int resourceId) {
        return (GlideOptions) super.c(resourceId);
    }

    @CheckResult
    @NonNull
    public final GlideOptions dontAnimate(boolean dontAnimate) {
        return (GlideOptions) super.c(dontAnimate);
    }

    @CheckResult
    @NonNull
    public final GlideOptions override(int width, int height) {
        return (GlideOptions) super.b(width, height);
    }

    @CheckResult
    @NonNull
    public final GlideOptions signature(@NonNull c signature) {
        return (GlideOptions) super.b(signature);
    }

    @CheckResult
    public final GlideOptions cloneOptions() {
        return (GlideOptions) super.t();
    }

    /**
     * The type argument ties the value to the option, so a mismatched value fails at compile time
     * here.
     */
    @CheckResult
    @NonNull
    public final <T> GlideOptions option(@NonNull d<T> option, @NonNull T value) {
        return (GlideOptions) super.b(option, value);
    }

    @CheckResult
    @NonNull
    public final GlideOptions decode(@NonNull Class<?> resourceClass) {
        return (GlideOptions) super.b(resourceClass);
    }

    @CheckResult
    @NonNull
    public final GlideOptions downsample(@NonNull DownsampleStrategy strategy) {
        return (GlideOptions) super.b(strategy);
    }

    @CheckResult
    @NonNull
    public final GlideOptions centerInside() {
        return (GlideOptions) super.s();
    }

    @CheckResult
    @NonNull
    public final GlideOptions centerCrop() {
        return (GlideOptions) super.r();
    }

    @CheckResult
    @NonNull
    public final GlideOptions fitCenter() {
        return (GlideOptions) super.q();
    }

    @CheckResult
    @NonNull
    public final GlideOptions circleCrop() {
        return (GlideOptions) super.p();
    }

    @CheckResult
    @NonNull
    public final GlideOptions optionalTransform() {
        return (GlideOptions) super.o();
    }

    @CheckResult
    @NonNull
    public final GlideOptions optionalCenterInside() {
        return (GlideOptions) super.n();
    }

    /**
     * Accepts only Bitmap transformations.
     */
    @CheckResult
    @NonNull
    public final GlideOptions transform(@NonNull com.bumptech.glide.load.h<Bitmap> transformation) {
        return (GlideOptions) super.b(transformation);
    }

    @CheckResult
    @NonNull
    public final GlideOptions dontTransform() {
        return (GlideOptions) super.m();
    }

    @CheckResult
    @NonNull
    public final GlideOptions apply(@NonNull e requestOptions) {
        return (GlideOptions) super.b(requestOptions);
    }

    @NonNull
    public final GlideOptions optionalCircleCrop() {
        return (GlideOptions) super.l();
    }

    @NonNull
    public final GlideOptions optionalCenterCrop() {
        return (GlideOptions) super.k();
    }
}
