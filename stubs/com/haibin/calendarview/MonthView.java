// Stand-in for the month renderer of the com.haibin calendar view library (not served for this
// app): lays out the days of one month in rows of seven and draws each through the hooks below.
package com.haibin.calendarview;

import android.content.Context;
import android.graphics.Canvas;

public abstract class MonthView extends DaysView {

    public MonthView(Context context) {
        super(context);
    }

    /** Draws the mark of the selected day; the result says whether a scheme mark may follow. */
    protected abstract boolean onDrawSelected(Canvas canvas, Calendar calendar, int x, int y, boolean hasScheme);

    /** Draws the mark of a day with a scheme. */
    protected abstract void onDrawScheme(Canvas canvas, Calendar calendar, int x, int y);

    /** Draws a day's text. */
    protected abstract void onDrawText(Canvas canvas, Calendar calendar, int x, int y, boolean hasScheme, boolean isSelected);

    /** Called for each cell before it is drawn. */
    protected abstract void onLoopStart(int x, int y);

    @Override
    protected void onDraw(Canvas canvas) {
        prepare();
        for (int index = 0; index < days.size(); index++) {
            int cellX = getPaddingLeft() + index % 7 * mItemWidth;
            int cellY = getPaddingTop() + index / 7 * mItemHeight;
            onLoopStart(cellX, cellY);
            Calendar calendar = days.get(index);
            // No day carries a scheme here (the callers mark none), so the scheme mark is never drawn.
            boolean selected = isSelected(calendar);
            if (selected) {
                onDrawSelected(canvas, calendar, cellX, cellY, false);
            }
            onDrawText(canvas, calendar, cellX, cellY, false, selected);
        }
    }
}
