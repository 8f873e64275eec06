package cn.dalbevia.marsroom.features.meeting;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import java.time.Duration;

import cn.dalbevia.marsroom.R;
import cn.dalbevia.marsroom.tools.widgets.timeselector.HourTimeSelector;

/**
 * A finger on a meeting room's half-hour strip (HourTimeSelector), and the display's frames: Robolectric draws
 * nothing by itself, while the strip's range view reports and animates from computeScroll, which runs as a frame
 * is drawn.
 */
final class TimeStrip {

    private TimeStrip() {
    }

    /** Draws the activity's window n times, 16 ms of clock apart, as the display does. */
    static void frames(Activity activity, int n) {
        View decor = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        for (int i = 0; i < n; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            decor.draw(new Canvas(bitmap));
        }
    }

    /** Scrolls the strip into the screen and to the slot (0 = 0:00, 47 = 23:30), and taps it. */
    static void tapSlot(Activity activity, HourTimeSelector strip, int slot) {
        View hours = strip.findViewById(R.id.time_selector_container);
        float unit = hours.getWidth() / 48f;
        strip.requestRectangleOnScreen(new Rect(0, 0, strip.getWidth(), strip.getHeight()), true);
        strip.scrollTo((int) (slot * unit), 0);
        frames(activity, 1);
        long down = SystemClock.uptimeMillis();
        float x = (slot + 0.5f) * unit;
        float y = hours.getHeight() / 2f;
        send(hours, down, MotionEvent.ACTION_DOWN, x, y);
        send(hours, down, MotionEvent.ACTION_UP, x, y);
        // A single tap is confirmed once no second one follows.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getDoubleTapTimeout() + 10));
        // A range already shown moves to the tapped slot in 250 ms.
        frames(activity, 20);
    }

    /** Drags the right handle of the picked range by some slots (negative: to the left) and lets go. */
    static void dragRightHandle(Activity activity, HourTimeSelector strip, int slots) {
        View hours = strip.findViewById(R.id.time_selector_container);
        float unit = hours.getWidth() / 48f;
        strip.requestRectangleOnScreen(new Rect(0, 0, strip.getWidth(), strip.getHeight()), true);
        frames(activity, 1);
        Rect handle = new Rect();
        strip.findViewById(R.id.drag_view_right_tag).getGlobalVisibleRect(handle);
        View window = activity.getWindow().getDecorView();
        long down = SystemClock.uptimeMillis();
        send(window, down, MotionEvent.ACTION_DOWN, handle.exactCenterX(), handle.exactCenterY());
        for (int step = 1; step <= 4; step++) {
            send(window, down, MotionEvent.ACTION_MOVE, handle.exactCenterX() + slots * unit * step / 4, handle.exactCenterY());
            frames(activity, 1);
        }
        send(window, down, MotionEvent.ACTION_UP, handle.exactCenterX() + slots * unit, handle.exactCenterY());
        frames(activity, 20);
    }

    private static void send(View view, long down, int action, float x, float y) {
        MotionEvent event = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }
}
