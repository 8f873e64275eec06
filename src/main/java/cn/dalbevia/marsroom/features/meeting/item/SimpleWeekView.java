package cn.dalbevia.marsroom.features.meeting.item;

import android.content.Context;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.haibin.calendarview.Calendar;
import com.haibin.calendarview.WeekView;

/**
 * Week-row counterpart of SimpleMonthView with the same circles and radius. Vertical placement
 * uses only v / 2 and this.x because there is no y argument.
 */
public class SimpleWeekView extends WeekView {

    private int radius;

    public SimpleWeekView(Context context) {
        super(context);
        // Blur mask filters need software rendering
        setLayerType(LAYER_TYPE_SOFTWARE, o);
        o.setMaskFilter(new BlurMaskFilter(25, BlurMaskFilter.Blur.SOLID));
    }

    @Override
    protected void a() {
        // Same as the month view: two fifths of min(w, v) after integer division, e.g. 100 gives
        // 40.
        radius = Math.min(w, v) / 5 * 2;
        n.setStyle(Paint.Style.STROKE);
    }

    @Override
    protected boolean a(Canvas canvas, Calendar calendar, int x, boolean hasScheme) {
        // o carries the blur mask filter set in the constructor.
        canvas.drawCircle(x + w / 2, v / 2, radius, o);
        return false;
    }

    @Override
    protected void a(Canvas canvas, Calendar calendar, int x) {
        canvas.drawCircle(x + w / 2, v / 2, radius, n);
    }

    @Override
    protected void a(Canvas canvas, Calendar calendar, int x, boolean hasScheme, boolean isSelected) {
        float baselineY = this.x;
        int cx = x + w / 2;
        if (isSelected) {
            canvas.drawText(String.valueOf(calendar.getDay()), cx, baselineY, q);
        } else if (hasScheme) {
            // Apart from the current day, p is used whether or not the day is in the current
            // month.
            canvas.drawText(String.valueOf(calendar.getDay()), cx, baselineY, calendar.isCurrentDay() ? r : calendar.isCurrentMonth() ? p : p);
        } else {
            canvas.drawText(String.valueOf(calendar.getDay()), cx, baselineY, calendar.isCurrentDay() ? r : calendar.isCurrentMonth() ? h : h);
        }
    }
}
