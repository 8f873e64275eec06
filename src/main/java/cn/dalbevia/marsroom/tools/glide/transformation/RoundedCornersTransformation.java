/*
 * Glide bitmap transformation that paints the source bitmap, through a clamped BitmapShader, into
 * a rounded rectangle inset by margin on every side of a pooled ARGB_8888 bitmap of the same size;
 * nothing is drawn outside that rectangle. radius, margin and cornerType are the only state.
 * equals, hashCode and updateDiskCacheKey are all built from these three values, so instances with
 * equal values share Glide's memory and disk cache entries.
 */
package cn.dalbevia.marsroom.tools.glide.transformation;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.support.annotation.NonNull;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

import java.security.MessageDigest;

/**
 * 圆角转换：图片内缩margin后按radius切圆角，ALL为四角，TOP只切上面两角
 */
public class RoundedCornersTransformation extends BitmapTransformation {

    /**
     * Prefix of the cache key strings, so these keys differ from those of other transformations
     * that carry the same numbers.
     */
    private static final String ID =
            "cn.dalbevia.marsroom.tools.glide.transformation.RoundedCornersTransformation";

    public enum CornerType {
        ALL, TOP
    }

    private final int radius;
    private final int margin;
    private final CornerType cornerType;

    public RoundedCornersTransformation(int radius, int margin, CornerType cornerType) {
        this.radius = radius;
        this.margin = margin;
        this.cornerType = cornerType;
    }

    @Override
    protected Bitmap transform(@NonNull BitmapPool pool, @NonNull Bitmap toTransform,
                               int outWidth, int outHeight) {
        int width = toTransform.getWidth();
        int height = toTransform.getHeight();
        // The result has the source's size; outWidth and outHeight play no part in it.
        Bitmap result = pool.get(width, height, Bitmap.Config.ARGB_8888);
        // Marks the result as having alpha, so the cut-off corners count as transparent pixels and
        // are not treated as opaque.
        result.setHasAlpha(true);

        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // The shader maps bitmap pixels one to one onto canvas pixels, so the margin crops the
        // picture rather than scaling it: with margin 10, a 100x100 source shows its pixels 10..90
        // on both axes.
        paint.setShader(new BitmapShader(toTransform, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        // Example: a 200x100 source with margin 4 gives the rect (4, 4, 196, 96).
        RectF rect = new RectF(margin, margin, width - margin, height - margin);
        Canvas canvas = new Canvas(result);
        canvas.drawRoundRect(rect, radius, radius, paint);
        // Example for TOP: with margin 4 and radius 8, the plain rect covers y 12..96, so only the
        // two upper corners keep their rounding.
        if (cornerType == CornerType.TOP) {
            // The lower part is drawn again without rounding, which squares the bottom corners.
            canvas.drawRect(rect.left, rect.top + radius, rect.right, rect.bottom, paint);
        }
        // Detaches the canvas, so it no longer refers to result when the bitmap is handed back to
        // Glide.
        canvas.setBitmap(null);
        return result;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof RoundedCornersTransformation)) {
            return false;
        }
        RoundedCornersTransformation other = (RoundedCornersTransformation) o;
        // Compares the same three values that make up the key strings, so equal objects always
        // produce equal hashes and digests.
        return radius == other.radius && margin == other.margin && cornerType == other.cornerType;
    }

    @Override
    public int hashCode() {
        return (ID + radius + "," + margin + "," + cornerType).hashCode();
    }

    @Override
    public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
        // The bytes must differ whenever equals would return false, or two corner styles would
        // share a disk cache entry; the enum adds its name, e.g. ID followed by "8,4,TOP".
        messageDigest.update((ID + radius + "," + margin + "," + cornerType).getBytes(CHARSET));
    }
}
