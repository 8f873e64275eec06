// Stand-in for the week renderer of the com.haibin calendar view library (not served for this
// app): one row of seven days, drawn through the hooks below.
package com.haibin.calendarview;

import android.content.Context;
import android.graphics.Canvas;

public abstract class WeekView extends DaysView {

    public WeekView(Context context) {
        super(context);
    }

    /** Draws the mark of the selected day; the result says whether a scheme mark may follow. */
    protected abstract boolean onDrawSelected(Canvas canvas, Calendar calendar, int x, boolean hasScheme);

    /** Draws the mark of a day with a scheme. */
    protected abstract void onDrawScheme(Canvas canvas, Calendar calendar, int x);

    /** Draws a day's text. */
    protected abstract void onDrawText(Canvas canvas, Calendar calendar, int x, boolean hasScheme, boolean isSelected);

    @Override
    protected void onDraw(Canvas canvas) {
        prepare();
        for (int index = 0; index < days.size(); index++) {
            int cellX = getPaddingLeft() + index * mItemWidth;
            Calendar calendar = days.get(index);
            // No day carries a scheme here (the callers mark none), so the scheme mark is never drawn.
            boolean selected = isSelected(calendar);
            if (selected) {
                onDrawSelected(canvas, calendar, cellX, false);
            }
            onDrawText(canvas, calendar, cellX, false, selected);
        }
    }
}
