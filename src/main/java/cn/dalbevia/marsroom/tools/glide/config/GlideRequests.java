/*
 * RequestManager subtype that hands out GlideRequestBuilder instances, so each request begun
 * through it can chain the extended builder. In this class, builders are created only in as.
 * asBitmap, asGif, asDrawable and the load overloads call their base versions and cast, which
 * holds only when those base versions build through as. setRequestOptions keeps the default
 * options as GlideOptions.
 */
package cn.dalbevia.marsroom.tools.glide.config;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.annotation.CheckResult;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.RawRes;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.manager.Lifecycle;
import com.bumptech.glide.manager.RequestManagerTreeNode;
import com.bumptech.glide.request.RequestOptions;

import java.io.File;

/**
 *Glide的{@link RequestManager}扩展版
 *
 */

public class GlideRequests extends RequestManager {

    public GlideRequests(@NonNull Glide glide, @NonNull Lifecycle lifecycle,
                         @NonNull RequestManagerTreeNode requestManagerTreeNode,
                         @NonNull Context context) {
        super(glide, lifecycle, requestManagerTreeNode, context);
    }

    @CheckResult
    @NonNull
    public <ResourceType> GlideRequestBuilder<ResourceType> as(
            @NonNull Class<ResourceType> resourceClass) {
        // Creates the builder directly from this manager's Glide and context, so base methods that
        // go through as receive the subtype.
        return new GlideRequestBuilder<>(glide, this, resourceClass, context);
    }

    @CheckResult
    @NonNull
    public GlideRequestBuilder<Bitmap> asBitmap() {
        return (GlideRequestBuilder<Bitmap>) super.asBitmap();
    }

    @CheckResult
    @NonNull
    public GlideRequestBuilder<GifDrawable> asGif() {
        return (GlideRequestBuilder<GifDrawable>) super.asGif();
    }

    @CheckResult
    @NonNull
    public GlideRequestBuilder<Drawable> asDrawable() {
        return (GlideRequestBuilder<Drawable>) super.asDrawable();
    }

    /**
     * Each load overload produces a Drawable request, hence the GlideRequestBuilder<Drawable>
     * cast.
     */
    @CheckResult
    @NonNull
    public GlideRequestBuilder<Drawable> load(@Nullable String stringOrPath) {
        return (GlideRequestBuilder<Drawable>) super.load(stringOrPath);
    }

    @CheckResult
    @NonNull
    public GlideRequestBuilder<Drawable> load(@Nullable Uri uri) {
        return (GlideRequestBuilder<Drawable>) super.load(uri);
    }

    @CheckResult
    @NonNull
    public GlideRequestBuilder<Drawable> load(@Nullable File file) {
        return (GlideRequestBuilder<Drawable>) super.load(file);
    }

    @CheckResult
    @NonNull
    public GlideRequestBuilder<Drawable> load(
            @DrawableRes @RawRes @Nullable Integer resourceId) {
        return (GlideRequestBuilder<Drawable>) super.load(resourceId);
    }

    /**
     * 设置默认请求选项，非{@link GlideOptions}的选项会先转换为{@link GlideOptions}。
     *
     * @param options The default options.
     */
    @Override
    protected void setRequestOptions(@NonNull RequestOptions options) {
        // Options already of the subtype are kept as they are. Others, such as a plain
        // RequestOptions with centerCrop, are copied onto a new GlideOptions through apply, so
        // later casts of the default options to GlideOptions hold.
        if (options instanceof GlideOptions) {
            super.setRequestOptions(options);
        } else {
            super.setRequestOptions(new GlideOptions().apply(options));
        }
    }
}
