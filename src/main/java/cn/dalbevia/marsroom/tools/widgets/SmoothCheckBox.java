/*
 * Round check box drawn from one value, progress, which runs from 0 for unchecked to 1 for
 * checked. onDraw always draws the ring and, once progress is above 0, a filled circle scaled by
 * progress and a tick whose opacity follows it. setChecked updates the checked flag right away and
 * either sets progress to its end value or animates it there; taps use the animated form, the
 * one-argument setter does not. The flag and the listener call happen immediately, not when the
 * animation finishes.
 */
package cn.dalbevia.marsroom.tools.widgets;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;

import cn.dalbevia.marsroom.R;

/**
 * Round check box: an empty ring when unchecked, a filled circle with a tick when checked. A tap
 * toggles it, and the listener hears every change of state, also one made by setChecked.
 */
public class SmoothCheckBox extends View {

    /**
     * Animation length in milliseconds.
     */
    private static final int ANIM_DURATION = 250;

    private boolean checked;
    // 0 draws the unchecked box, 1 the checked one; values between are the animation.
    private float progress;
    /**
     * The running animation, kept so that a new call to setChecked can cancel it.
     */
    private ValueAnimator animator;
    private CheckedChangeListener listener;

    private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint tickPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path tickPath = new Path();

    public interface CheckedChangeListener {
        void onCheckedChanged(SmoothCheckBox checkBox, boolean isChecked);
    }

    public SmoothCheckBox(Context context) {
        this(context, null);
    }

    public SmoothCheckBox(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SmoothCheckBox(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        float density = getResources().getDisplayMetrics().density;
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setStrokeWidth(density * 1.5f);
        ringPaint.setColor(ContextCompat.getColor(context, R.color.check_box_unchecked));
        fillPaint.setColor(ContextCompat.getColor(context, R.color.check_box_checked));
        tickPaint.setStyle(Paint.Style.STROKE);
        tickPaint.setStrokeWidth(density * 2f);
        tickPaint.setStrokeCap(Paint.Cap.ROUND);
        tickPaint.setColor(ContextCompat.getColor(context, R.color.check_box_tick));
        // Each tap toggles the state with animation through the listener below.
        setClickable(true);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setChecked(!checked, true);
            }
        });
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        setChecked(checked, false);
    }

    public void setChecked(boolean checked, boolean animate) {
        // Cancelling first stops an older animation from writing progress after the new value is
        // set. The new one starts from the current progress, so a tap mid-animation reverses
        // smoothly: from 0.4, unchecking animates 0.4 to 0 over the full 250 ms.
        if (animator != null) {
            animator.cancel();
        }
        float target = checked ? 1f : 0f;
        if (animate) {
            animator = ValueAnimator.ofFloat(progress, target);
            animator.setDuration(ANIM_DURATION);
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    progress = (float) animation.getAnimatedValue();
                    invalidate();
                }
            });
            animator.start();
        } else {
            progress = target;
            invalidate();
        }
        // The listener fires only on a real change; two calls to setChecked(true) notify once,
        // though each still redraws or animates.
        if (this.checked != checked) {
            this.checked = checked;
            if (listener != null) {
                listener.onCheckedChanged(this, checked);
            }
        }
    }

    public void setOnCheckedChangeListener(CheckedChangeListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // A 20dp square of content plus padding; at density 2 that is 40px before the spec is
        // applied.
        int size = (int) (getResources().getDisplayMetrics().density * 20);
        setMeasuredDimension(resolveSize(size + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
                resolveSize(size + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int w = getWidth() - getPaddingLeft() - getPaddingRight();
        int h = getHeight() - getPaddingTop() - getPaddingBottom();
        float cx = getPaddingLeft() + w / 2f;
        float cy = getPaddingTop() + h / 2f;
        // Subtracting the stroke width keeps the ring inside the content area: a 40px square at
        // density 2 has stroke 3px and radius 17px.
        float radius = Math.min(w, h) / 2f - ringPaint.getStrokeWidth();

        canvas.drawCircle(cx, cy, radius, ringPaint);
        // At progress 0 only the ring is drawn.
        if (progress <= 0) {
            return;
        }
        // The filled circle grows from the centre, then the tick is drawn on it.
        canvas.drawCircle(cx, cy, radius * progress, fillPaint);
        tickPath.reset();
        // The tick's three points are fractions of the radius around the centre, recomputed on
        // each draw so they follow any size change.
        tickPath.moveTo(cx - radius * 0.45f, cy);
        tickPath.lineTo(cx - radius * 0.1f, cy + radius * 0.35f);
        tickPath.lineTo(cx + radius * 0.5f, cy - radius * 0.3f);
        // Alpha tracks progress: 0.5 gives 127, 1 gives 255.
        tickPaint.setAlpha((int) (255 * progress));
        canvas.drawPath(tickPath, tickPaint);
    }
}
