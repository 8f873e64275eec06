// Stand-in for the grid view of the com.lzy nine-grid library (not served for this app): shows up
// to nine thumbnails from its adapter (one large, four as 2x2, else rows of three) through the
// image loader the app sets, and hands a tap to the adapter.
package com.lzy.ninegrid;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.List;

public class NineGridView extends ViewGroup {

    /** Loads pictures for the grid and the preview. */
    public interface ImageLoader {
        /** Shows url in imageView; list is true in the grid, false in the full-size preview. */
        void onDisplayImage(Context context, ImageView imageView, String url, boolean list);

        /** A picture already held for url, or null. */
        Bitmap getCacheImage(String url);
    }

    private static final int MAX_COUNT = 9;
    private static ImageLoader imageLoader;

    private final int gap;
    private int columns;
    private int cellSize;

    public NineGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        gap = (int) (3 * getResources().getDisplayMetrics().density);
    }

    public static void setImageLoader(ImageLoader loader) {
        imageLoader = loader;
    }

    public static ImageLoader getImageLoader() {
        return imageLoader;
    }

    public void setAdapter(final NineGridViewAdapter adapter) {
        removeAllViews();
        final List<ImageInfo> infos = adapter.getImageInfo();
        int count = Math.min(infos.size(), MAX_COUNT);
        columns = count == 1 ? 1 : count == 4 ? 2 : 3;
        for (int index = 0; index < count; index++) {
            ImageView imageView = new ImageView(getContext());
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            final int position = index;
            imageView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    adapter.onImageItemClick(getContext(), NineGridView.this, position, infos);
                }
            });
            addView(imageView);
            imageLoader.onDisplayImage(getContext(), imageView, infos.get(index).getThumbnailUrl(), true);
        }
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int count = getChildCount();
        int inner = width - getPaddingLeft() - getPaddingRight();
        // A cell is a third of the row; a single picture takes two cells' room.
        cellSize = (inner - 2 * gap) / 3;
        if (count == 1) {
            cellSize = cellSize * 2 + gap;
        }
        int rows = (count + columns - 1) / Math.max(columns, 1);
        int height = rows == 0 ? 0 : rows * cellSize + (rows - 1) * gap;
        for (int index = 0; index < count; index++) {
            int spec = MeasureSpec.makeMeasureSpec(cellSize, MeasureSpec.EXACTLY);
            getChildAt(index).measure(spec, spec);
        }
        setMeasuredDimension(width, height + getPaddingTop() + getPaddingBottom());
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        for (int index = 0; index < getChildCount(); index++) {
            int left = getPaddingLeft() + index % columns * (cellSize + gap);
            int top = getPaddingTop() + index / columns * (cellSize + gap);
            getChildAt(index).layout(left, top, left + cellSize, top + cellSize);
        }
    }
}
