/*
 * View for one hour of a time strip, drawn entirely in onDraw from three values set by its owner:
 * a label, whether it is the last hour, and the open or closed state of its two half-hour slots.
 * Each setter invalidates, so a change shows on the next frame. The upper half holds the label and
 * the lower half the two slot rectangles side by side, with a vertical mark at the left edge.
 */
package cn.dalbevia.marsroom.tools.widgets.timeselector;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.content.ContextCompat;
import android.view.View;

import cn.dalbevia.marsroom.R;

/**
 * One hour of the time strip: the hour label over two half-hour slots, each coloured open or
 * closed, with a mark on the left edge (and on the right edge for the last hour).
 */
public class HourTimeSelectorItem extends View {

    private String label = "";
    private boolean isLast;
    // Slot 0 is :00-:30 and slot 1 is :30-:00; 1 is open, 0 closed.
    private final int[] slotStates = new int[2];

    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint linePaint = new Paint();
    private final Paint openPaint = new Paint();
    private final Paint closedPaint = new Paint();
    /**
     * Pixels per dp, used for the gaps and the line width.
     */
    private final float density;

    public HourTimeSelectorItem(Context context) {
        super(context);
        density = getResources().getDisplayMetrics().density;
        // 12sp through scaledDensity, so the label follows the user's font scale.
        textPaint.setTextSize(12 * getResources().getDisplayMetrics().scaledDensity);
        textPaint.setColor(ContextCompat.getColor(context, R.color.hour_slot_text));
        linePaint.setColor(ContextCompat.getColor(context, R.color.hour_slot_line));
        linePaint.setStrokeWidth(density);
        openPaint.setColor(ContextCompat.getColor(context, R.color.hour_slot_open));
        closedPaint.setColor(ContextCompat.getColor(context, R.color.hour_slot_closed));
    }

    public void setTime(String label, boolean isLast) {
        this.label = label;
        this.isLast = isLast;
        invalidate();
    }

    /**
     * slot must be 0 or 1, otherwise the array access throws ArrayIndexOutOfBoundsException; only
     * a state of 1 is drawn open, and any other value is drawn closed.
     */
    public void setSlotState(int slot, int state) {
        slotStates[slot] = state;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Width is the spec size under AT_MOST or EXACTLY and the suggested minimum under
        // UNSPECIFIED; height defaults to 60dp, capped or fixed by its spec.
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize((int) (60 * density), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int w = getWidth();
        int h = getHeight();
        // 2dp gap, e.g. 6px at density 3.
        float gap = density * 2;
        float slotTop = h / 2f;

        // The label's baseline sits three gaps above the middle and starts two gaps in from the
        // left.
        canvas.drawText(label, gap * 2, slotTop - gap * 3, textPaint);

        float half = w / 2f;
        // Each slot fills half the width, with a full gap at the outer edge and half a gap on each
        // side of the middle. Example with w 100 and gap 6: slot 0 spans x 6..47 and slot 1 spans
        // x 53..94, both from h/2 down to h - 6.
        canvas.drawRect(gap, slotTop, half - gap / 2, h - gap, slotStates[0] == 1 ? openPaint : closedPaint);
        canvas.drawRect(half + gap / 2, slotTop, w - gap, h - gap, slotStates[1] == 1 ? openPaint : closedPaint);

        // Only the left edge is marked, so neighbouring hours share one line; the last hour adds a
        // right edge, drawn one dp in from the border.
        canvas.drawLine(0, 0, 0, h, linePaint);
        if (isLast) {
            canvas.drawLine(w - density, 0, w - density, h, linePaint);
        }
    }
}
