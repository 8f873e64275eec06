package cn.dalbevia.marsroom.tools.glide.config;

import android.content.Context;
import android.net.Uri;
import android.support.annotation.CheckResult;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.RawRes;

import com.bumptech.glide.e;
import com.bumptech.glide.h;
import com.bumptech.glide.i;
import com.bumptech.glide.j;

import java.io.File;

/*
 *Glide的{@link h}扩展版
 *
 */
public class GlideRequestBuilder<TranscodeType> extends h<TranscodeType> implements Cloneable {


    /**
     * Package-private; instances are created by GlideRequests.as.
     */
    GlideRequestBuilder(e glide, i requestManager,
                        Class<TranscodeType> transcodeClass, Context context) {
        super(glide, requestManager, transcodeClass, context);
    }

    /**
     * Each named method calls the base method on super and casts to GlideRequestBuilder. The base
     * overrides below forward to these, so either signature returns this subtype. The cast holds
     * only while super returns an instance of this class.
     */
    @CheckResult
    @NonNull
    public GlideRequestBuilder<TranscodeType> apply(@NonNull com.bumptech.glide.request.e requestOptions) {
        return (GlideRequestBuilder<TranscodeType>) super.b(requestOptions);
    }

    @CheckResult
    @SuppressWarnings("unchecked")
    @NonNull
    public GlideRequestBuilder<TranscodeType> transition(@NonNull j<?,
            ? super TranscodeType> transitionOptions) {
        return (GlideRequestBuilder<TranscodeType>) super.b(transitionOptions);
    }

    @CheckResult
    @NonNull
    public GlideRequestBuilder<TranscodeType> thumbnail(
            @Nullable com.bumptech.glide.request.d<TranscodeType> requestListener) {
        return (GlideRequestBuilder<TranscodeType>) super.d(requestListener);
    }

    @CheckResult
    @NonNull
    public GlideRequestBuilder<TranscodeType> addListener(
            @Nullable com.bumptech.glide.request.d<TranscodeType> requestListener) {
        return (GlideRequestBuilder<TranscodeType>) super.c(requestListener);
    }

    @CheckResult
    @NonNull
    public GlideRequestBuilder<TranscodeType> load(@Nullable Object model) {
        return (GlideRequestBuilder<TranscodeType>) super.b(model);
    }

    /**
     *
     * @param stringOrPath it could be url, file path...
     */
    @CheckResult
    @NonNull
    public GlideRequestBuilder<TranscodeType> load(@Nullable String stringOrPath) {
        return (GlideRequestBuilder<TranscodeType>) super.b(stringOrPath);
    }

    @CheckResult
    @NonNull
    public GlideRequestBuilder<TranscodeType> load(@Nullable Uri uri) {
        return (GlideRequestBuilder<TranscodeType>) super.b(uri);
    }

    @CheckResult
    @NonNull
    public GlideRequestBuilder<TranscodeType> load(@Nullable File file) {
        return (GlideRequestBuilder<TranscodeType>) super.b(file);
    }

    @CheckResult
    @NonNull
    public GlideRequestBuilder<TranscodeType> load(
            @DrawableRes @RawRes @Nullable Integer resourceId) {
        return (GlideRequestBuilder<TranscodeType>) super.b(resourceId);
    }

    /**
     * cloneRequest, b() and clone() all end in super.b(), so every copy path returns a
     * GlideRequestBuilder.
     */
    @CheckResult
    public GlideRequestBuilder<TranscodeType> cloneRequest() {
        return (GlideRequestBuilder<TranscodeType>) super.b();
    }

    @Override
    @CheckResult
    public h b() {
        return cloneRequest();
    }

    @Override
    @CheckResult
    @NonNull
    public h b(@Nullable Uri uri) {
        return load(uri);
    }

    @Override
    @CheckResult
    @NonNull
    public h b(@NonNull j transitionOptions) {
        return transition(transitionOptions);
    }

    @Override
    @CheckResult
    @NonNull
    public h b(@NonNull com.bumptech.glide.request.e requestOptions) {
        return apply(requestOptions);
    }

    @Override
    @CheckResult
    @NonNull
    public h b(@Nullable File file) {
        return load(file);
    }

    @Override
    @CheckResult
    @NonNull
    public h b(@DrawableRes @Nullable @RawRes Integer resourceId) {
        return load(resourceId);
    }

    /**
     * Overload choice follows the static type: a String held in an Object variable goes through
     * load(Object), not load(String).
     */
    @Override
    @CheckResult
    @NonNull
    public h b(@Nullable Object model) {
        return load(model);
    }

    @Override
    @CheckResult
    @NonNull
    public h b(@Nullable String stringOrPath) {
        return load(stringOrPath);
    }

    @Override
    @CheckResult
    @NonNull
    public h c(@Nullable com.bumptech.glide.request.d requestListener) {
        return addListener(requestListener);
    }

    @Override
    @CheckResult
    public Object clone() {
        return cloneRequest();
    }

    @Override
    @CheckResult
    @NonNull
    public h d(@Nullable com.bumptech.glide.request.d requestListener) {
        return thumbnail(requestListener);
    }
}
