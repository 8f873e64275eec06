/*
 * RequestBuilder subtype whose chained calls return GlideRequestBuilder, so a request keeps this
 * subtype through options, transitions, listeners, model choice and cloning. GlideRequests.as
 * creates instances, and the casts in GlideRequests rely on builders coming from there. The load
 * overloads let a caller pick the model form at compile time while staying on this type.
 */
package cn.dalbevia.marsroom.tools.glide.config;

import android.content.Context;
import android.net.Uri;
import android.support.annotation.CheckResult;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.RawRes;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.TransitionOptions;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;

import java.io.File;

/*
 *Glide的{@link RequestBuilder}扩展版
 *
 */
public class GlideRequestBuilder<TranscodeType> extends RequestBuilder<TranscodeType> implements Cloneable {


    /**
     * Package-private; GlideRequests.as creates instances with its own Glide, manager and context,
     * which go to RequestBuilder unchanged.
     */
    GlideRequestBuilder(Glide glide, RequestManager requestManager,
                        Class<TranscodeType> transcodeClass, Context context) {
        super(glide, requestManager, transcodeClass, context);
    }

    /**
     * Each named method calls the base method on super and casts to GlideRequestBuilder; those
     * named like their base method override it, so callers get this subtype back. The cast holds
     * only while super returns an instance of this class.
     */
    @CheckResult
    @NonNull
    public GlideRequestBuilder<TranscodeType> apply(@NonNull RequestOptions requestOptions) {
        // Merges the given options into this request's options.
        return (GlideRequestBuilder<TranscodeType>) super.apply(requestOptions);
    }

    @CheckResult
    @SuppressWarnings("unchecked")
    @NonNull
    public GlideRequestBuilder<TranscodeType> transition(@NonNull TransitionOptions<?,
            ? super TranscodeType> transitionOptions) {
        // The suppressed warning covers the unchecked cast to the generic subtype.
        return (GlideRequestBuilder<TranscodeType>) super.transition(transitionOptions);
    }

    @CheckResult
    @NonNull
    public GlideRequestBuilder<TranscodeType> setListener(
            @Nullable RequestListener<TranscodeType> requestListener) {
        // Calls the base listener, which sets this listener in place of earlier ones; listener
        // below routes here too.
        return (GlideRequestBuilder<TranscodeType>) super.listener(requestListener);
    }

    @CheckResult
    @NonNull
    public GlideRequestBuilder<TranscodeType> addListener(
            @Nullable RequestListener<TranscodeType> requestListener) {
        // Adds a listener alongside any set before, where setListener replaces them.
        return (GlideRequestBuilder<TranscodeType>) super.addListener(requestListener);
    }

    @CheckResult
    @NonNull
    public GlideRequestBuilder<TranscodeType> load(@Nullable Object model) {
        // Takes any model; the typed overloads below pick the matching base overload at compile
        // time.
        return (GlideRequestBuilder<TranscodeType>) super.load(model);
    }

    /**
     *
     * @param stringOrPath it could be url, file path...
     */
    @CheckResult
    @NonNull
    public GlideRequestBuilder<TranscodeType> load(@Nullable String stringOrPath) {
        return (GlideRequestBuilder<TranscodeType>) super.load(stringOrPath);
    }

    @CheckResult
    @NonNull
    public GlideRequestBuilder<TranscodeType> load(@Nullable Uri uri) {
        return (GlideRequestBuilder<TranscodeType>) super.load(uri);
    }

    @CheckResult
    @NonNull
    public GlideRequestBuilder<TranscodeType> load(@Nullable File file) {
        return (GlideRequestBuilder<TranscodeType>) super.load(file);
    }

    @CheckResult
    @NonNull
    public GlideRequestBuilder<TranscodeType> load(
            @DrawableRes @RawRes @Nullable Integer resourceId) {
        // Resource id of a drawable or raw resource, as the annotations state.
        return (GlideRequestBuilder<TranscodeType>) super.load(resourceId);
    }

    /**
     * cloneRequest and clone() both end in super.clone(), so every copy path returns a
     * GlideRequestBuilder.
     */
    @CheckResult
    public GlideRequestBuilder<TranscodeType> cloneRequest() {
        return (GlideRequestBuilder<TranscodeType>) super.clone();
    }

    @Override
    @CheckResult
    public GlideRequestBuilder<TranscodeType> clone() {
        return cloneRequest();
    }

    @Override
    @CheckResult
    @NonNull
    public GlideRequestBuilder<TranscodeType> listener(
            @Nullable RequestListener<TranscodeType> requestListener) {
        // The override goes through setListener, which calls super.listener, so it never calls
        // itself.
        return setListener(requestListener);
    }
}
