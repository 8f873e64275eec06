package cn.dalbevia.marsroom;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

/** Finger gestures sent to a view as a user's touches, in the view's own coordinates. */
public final class Touch {

    private Touch() {
    }

    /** Drags from (x, y) by (dx, dy) in steps and lets go; what follows on the main looper is left to the caller. */
    public static void drag(View view, float x, float y, float dx, float dy) {
        long down = SystemClock.uptimeMillis();
        send(view, down, MotionEvent.ACTION_DOWN, x, y);
        for (int step = 1; step <= 10; step++) {
            send(view, down, MotionEvent.ACTION_MOVE, x + dx * step / 10, y + dy * step / 10);
        }
        send(view, down, MotionEvent.ACTION_UP, x + dx, y + dy);
    }

    /** A pull-down from near the top of a refresh layout. */
    public static void pullDown(View refreshLayout) {
        drag(refreshLayout, refreshLayout.getWidth() / 2f, 20, 0, 600);
    }

    private static void send(View view, long down, int action, float x, float y) {
        MotionEvent event = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }
}
