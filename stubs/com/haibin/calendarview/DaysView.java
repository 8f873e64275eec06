// Stand-in for the com.haibin calendar view library (not served for this app): what its month and
// week renderers share - the paints and cell sizes they read, the days they show and the taps on them.
package com.haibin.calendarview;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public abstract class DaysView extends View {

    /** Text of a day of the shown month. */
    protected Paint h;
    /** Text of a day of a neighbouring month or outside the range. */
    protected Paint i;
    /** Mark of a day with a scheme. */
    protected Paint n;
    /** Mark of the selected day. */
    protected Paint o;
    /** Text of a day with a scheme. */
    protected Paint p;
    /** Text of the selected day. */
    protected Paint q;
    /** Text of today. */
    protected Paint r;
    /** Cell height. */
    protected int v;
    /** Cell width. */
    protected int w;
    /** Text baseline, from the top of a cell. */
    protected float x;

    CalendarView host;
    final List<Calendar> days = new ArrayList<>();

    DaysView(Context context) {
        super(context);
        float density = getResources().getDisplayMetrics().density;
        h = textPaint(0xFF333333, density);
        i = textPaint(0xFFCCCCCC, density);
        p = textPaint(0xFF333333, density);
        q = textPaint(Color.WHITE, density);
        r = textPaint(0xFFFF6464, density);
        n = new Paint(Paint.ANTI_ALIAS_FLAG);
        n.setColor(0xFFFF6464);
        n.setStrokeWidth(2 * density);
        o = new Paint(Paint.ANTI_ALIAS_FLAG);
        o.setColor(0xFFFF6464);
        v = (int) (46 * density);
    }

    private static Paint textPaint(int color, float density) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(color);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(15 * density);
        return paint;
    }

    /** Called before the cells are drawn, once w, v and x are known. */
    protected abstract void a();

    /** Whether the day lies within the calendar's range. */
    protected boolean c(Calendar calendar) {
        return host.inRange(calendar);
    }

    boolean isSelected(Calendar calendar) {
        return calendar.equals(host.selected);
    }

    /** Sizes the cells for the current width and lets the renderer prepare. */
    void prepare() {
        w = (getWidth() - getPaddingLeft() - getPaddingRight()) / 7;
        Paint.FontMetrics metrics = h.getFontMetrics();
        x = v / 2f - (metrics.ascent + metrics.descent) / 2;
        a();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int rows = (days.size() + 6) / 7;
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), rows * v + getPaddingTop() + getPaddingBottom());
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP && w > 0) {
            int col = (int) ((event.getX() - getPaddingLeft()) / w);
            int row = (int) ((event.getY() - getPaddingTop()) / v);
            int index = row * 7 + col;
            if (col >= 0 && col < 7 && row >= 0 && index < days.size()) {
                host.onDayTapped(days.get(index));
            }
            performClick();
        }
        return true;
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }
}
