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

import com.bumptech.glide.e;
import com.bumptech.glide.h;
import com.bumptech.glide.i;
import com.bumptech.glide.manager.l;

import java.io.File;

/**
 *Glide的{@link i}扩展版
 *
 */

public class GlideRequests extends i {

    /**
     * Passes all four arguments to the base constructor unchanged.
     */
    public GlideRequests(@NonNull e glide, @NonNull com.bumptech.glide.manager.h lifecycle,
                         @NonNull l requestManagerTreeNode,
                         @NonNull Context context) {
        super(glide, lifecycle, requestManagerTreeNode, context);
    }

    /**
     * Base overrides forward to the typed methods, so callers of either signature receive a
     * GlideRequestBuilder.
     */
    @Override
    @CheckResult
    @NonNull
    public h b(@Nullable Uri uri) {
        return load(uri);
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
    public h b(@NonNull Class resourceClass) {
        return as(resourceClass);
    }

    @Override
    @CheckResult
    @NonNull
    public h b(@DrawableRes @Nullable @RawRes Integer resourceId) {
        return load(resourceId);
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
    public h d() {
        return asDrawable();
    }

    @Override
    @CheckResult
    @NonNull
    public h e() {
        return asGif();
    }

    @Override
    @CheckResult
    @NonNull
    public h f() {
        return asBitmap();
    }

    /**
     * The casts in asBitmap, asGif and asDrawable hold only while the base methods build their
     * result through this method.
     */
    @CheckResult
    @NonNull
    public <ResourceType> GlideRequestBuilder<ResourceType> as(
            @NonNull Class<ResourceType> resourceClass) {
        return new GlideRequestBuilder<>(a, this, resourceClass, b);
    }

    @CheckResult
    @NonNull
    public GlideRequestBuilder<Bitmap> asBitmap() {
        return (GlideRequestBuilder<Bitmap>) super.f();
    }

    @CheckResult
    @NonNull
    public GlideRequestBuilder<com.bumptech.glide.load.resource.d.c> asGif() {
        return (GlideRequestBuilder<com.bumptech.glide.load.resource.d.c>) super.e();
    }

    @CheckResult
    @NonNull
    public GlideRequestBuilder<Drawable> asDrawable() {
        return (GlideRequestBuilder<Drawable>) super.d();
    }

    /**
     * The load methods return Drawable builders; the cast holds only while the base method returns
     * a GlideRequestBuilder.
     */
    @CheckResult
    @NonNull
    public GlideRequestBuilder<Drawable> load(@Nullable String stringOrPath) {
        return (GlideRequestBuilder<Drawable>) super.b(stringOrPath);
    }

    @CheckResult
    @NonNull
    public GlideRequestBuilder<Drawable> load(@Nullable Uri uri) {
        return (GlideRequestBuilder<Drawable>) super.b(uri);
    }

    @CheckResult
    @NonNull
    public GlideRequestBuilder<Drawable> load(@Nullable File file) {
        return (GlideRequestBuilder<Drawable>) super.b(file);
    }

    @CheckResult
    @NonNull
    public GlideRequestBuilder<Drawable> load(
            @DrawableRes @RawRes @Nullable Integer resourceId) {
        return (GlideRequestBuilder<Drawable>) super.b(resourceId);
    }

    /**
     * 设置默认请求选项，非{@link GlideOptions}的选项会先转换为{@link GlideOptions}。
     *
     * @param options The default options.
     */
    @Override
    protected void a(@NonNull com.bumptech.glide.request.e options) {
        // A GlideOptions instance is stored as passed, not copied; only other option types get
        // wrapped.
        if (options instanceof GlideOptions) {
            super.a(options);
        } else {
            super.a(new GlideOptions().apply(options));
        }
    }
}
