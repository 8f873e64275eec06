// Stand-in for the refresh container of the com.lcodecore tkrefreshlayout library (not served for
// this app): a frame around one scrolling child; in pure scroll mode, pulling past the child's
// top or bottom drags it along at half speed, and it springs back when let go.
package com.lcodecore.tkrefreshlayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

public class TwinklingRefreshLayout extends FrameLayout {

    private final int touchSlop;
    private boolean pureScroll;
    private float startY;

    public TwinklingRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    /** Overscroll bounce only: no refresh or load-more. */
    public void setPureScrollModeOn() {
        pureScroll = true;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!pureScroll || getChildCount() == 0) {
            return false;
        }
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            startY = ev.getY();
        } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE) {
            float dy = ev.getY() - startY;
            View child = getChildAt(0);
            if (Math.abs(dy) > touchSlop
                    && (dy > 0 && !child.canScrollVertically(-1) || dy < 0 && !child.canScrollVertically(1))) {
                startY = ev.getY();
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!pureScroll || getChildCount() == 0) {
            return super.onTouchEvent(ev);
        }
        View child = getChildAt(0);
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                child.setTranslationY((ev.getY() - startY) / 2);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                child.animate().translationY(0).setDuration(300);
                break;
            default:
                break;
        }
        return true;
    }
}
