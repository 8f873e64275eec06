package cn.dalbevia.marsroom.features.meeting.item;

import android.content.Context;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.haibin.calendarview.Calendar;
import com.haibin.calendarview.MonthView;

/**
 * Month cell renderer that draws a circle of one radius at each cell's centre. It uses the blurred
 * paint o for one case and the stroked paint n for another.
 */
public class SimpleMonthView extends MonthView {

    private int radius;

    public SimpleMonthView(Context context) {
        super(context);
        // Blur mask filters need software rendering
        setLayerType(LAYER_TYPE_SOFTWARE, o);
        o.setMaskFilter(new BlurMaskFilter(25, BlurMaskFilter.Blur.SOLID));
    }

    @Override
    protected void a() {
        // Two fifths of the smaller of w and v, after integer division: 100 gives 40, 12 gives 4.
        radius = Math.min(w, v) / 5 * 2;
        n.setStyle(Paint.Style.STROKE);
    }

    @Override
    protected boolean a(Canvas canvas, Calendar calendar, int x, int y, boolean hasScheme) {
        // o carries the blur mask filter set in the constructor.
        canvas.drawCircle(x + w / 2, y + v / 2, radius, o);
        return false;
    }

    @Override
    protected void a(Canvas canvas, Calendar calendar, int x, int y) {
        // n was set to stroke in a(), so this draws an outline rather than a disc.
        canvas.drawCircle(x + w / 2, y + v / 2, radius, n);
    }

    @Override
    protected void a(Canvas canvas, Calendar calendar, int x, int y, boolean hasScheme, boolean isSelected) {
        // Selected days always use q. Otherwise the current day uses r before any other paint is
        // chosen.
        float baselineY = y + this.x;
        int cx = x + w / 2;
        if (isSelected) {
            canvas.drawText(String.valueOf(calendar.getDay()), cx, baselineY, q);
        } else if (hasScheme) {
            canvas.drawText(String.valueOf(calendar.getDay()), cx, baselineY, calendar.isCurrentDay() ? r : calendar.isCurrentMonth() ? p : this.i);

        } else {
            canvas.drawText(String.valueOf(calendar.getDay()), cx, baselineY, calendar.isCurrentDay() ? r : calendar.isCurrentMonth() && c(calendar) ? h : this.i);
        }
    }

    @Override
    protected void a(int x, int y) {

    }
}
