package cn.dalbevia.marsroom.features.zxing.qr;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

/**
 * Overlay of the camera preview: dims everything but a centred square scan window, marks the
 * window's corners and runs a line down through it.
 */
public class QRScanAnimView extends View {

    private static final int MASK_COLOR = 0x99000000;
    private static final int FRAME_COLOR = Color.WHITE;
    private static final int LINE_COLOR = 0xFF2FD27A;
    private static final long FRAME_DELAY_MS = 16L;
    /** Pixels the scan line moves per frame, per dp of density. */
    private static final float LINE_STEP_DP = 2f;

    private final Paint maskPaint = new Paint();
    private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Rect clipRect = new Rect();
    private final float density;
    private int lineTop;

    public QRScanAnimView(Context context) {
        this(context, null);
    }

    public QRScanAnimView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public QRScanAnimView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        density = getResources().getDisplayMetrics().density;
        maskPaint.setColor(MASK_COLOR);
        framePaint.setColor(FRAME_COLOR);
        linePaint.setColor(LINE_COLOR);
    }

    /**
     * The scan window in this view's pixels; empty until the view has been laid out.
     */
    public Rect getClipRect() {
        return clipRect;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // A square of two thirds of the short side, a little above the centre.
        int side = Math.min(w, h) * 2 / 3;
        int left = (w - side) / 2;
        int top = Math.max(0, (h - side) * 2 / 5);
        clipRect.set(left, top, left + side, top + side);
        lineTop = clipRect.top;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (clipRect.isEmpty()) {
            return;
        }
        int width = getWidth();
        int height = getHeight();

        // Dim the preview outside the window.
        canvas.drawRect(0, 0, width, clipRect.top, maskPaint);
        canvas.drawRect(0, clipRect.top, clipRect.left, clipRect.bottom, maskPaint);
        canvas.drawRect(clipRect.right, clipRect.top, width, clipRect.bottom, maskPaint);
        canvas.drawRect(0, clipRect.bottom, width, height, maskPaint);

        // Corner marks.
        float thick = 4 * density;
        float length = 20 * density;
        float l = clipRect.left, t = clipRect.top, r = clipRect.right, b = clipRect.bottom;
        canvas.drawRect(l, t, l + length, t + thick, framePaint);
        canvas.drawRect(l, t, l + thick, t + length, framePaint);
        canvas.drawRect(r - length, t, r, t + thick, framePaint);
        canvas.drawRect(r - thick, t, r, t + length, framePaint);
        canvas.drawRect(l, b - thick, l + length, b, framePaint);
        canvas.drawRect(l, b - length, l + thick, b, framePaint);
        canvas.drawRect(r - length, b - thick, r, b, framePaint);
        canvas.drawRect(r - thick, b - length, r, b, framePaint);

        // The scan line, moving down and starting over at the top.
        float lineHeight = 2 * density;
        canvas.drawRect(l + thick, lineTop, r - thick, lineTop + lineHeight, linePaint);
        lineTop += Math.max(1, (int) (LINE_STEP_DP * density));
        if (lineTop + lineHeight >= clipRect.bottom) {
            lineTop = clipRect.top;
        }
        postInvalidateDelayed(FRAME_DELAY_MS, clipRect.left, clipRect.top, clipRect.right, clipRect.bottom);
    }
}
