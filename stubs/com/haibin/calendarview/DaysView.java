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
    protected Paint mCurMonthTextPaint;
    /** Text of a day of a neighbouring month or outside the range. */
    protected Paint mOtherMonthTextPaint;
    /** Mark of a day with a scheme. */
    protected Paint mSchemePaint;
    /** Mark of the selected day. */
    protected Paint mSelectedPaint;
    /** Text of a day with a scheme. */
    protected Paint mSchemeTextPaint;
    /** Text of the selected day. */
    protected Paint mSelectTextPaint;
    /** Text of today. */
    protected Paint mCurDayTextPaint;
    /** Cell height. */
    protected int mItemHeight;
    /** Cell width. */
    protected int mItemWidth;
    /** Text baseline, from the top of a cell. */
    protected float mTextBaseLine;

    CalendarView host;
    final List<Calendar> days = new ArrayList<>();

    DaysView(Context context) {
        super(context);
        float density = getResources().getDisplayMetrics().density;
        mCurMonthTextPaint = textPaint(0xFF333333, density);
        mOtherMonthTextPaint = textPaint(0xFFCCCCCC, density);
        mSchemeTextPaint = textPaint(0xFF333333, density);
        mSelectTextPaint = textPaint(Color.WHITE, density);
        mCurDayTextPaint = textPaint(0xFFFF6464, density);
        mSchemePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mSchemePaint.setColor(0xFFFF6464);
        mSchemePaint.setStrokeWidth(2 * density);
        mSelectedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mSelectedPaint.setColor(0xFFFF6464);
        mItemHeight = (int) (46 * density);
    }

    private static Paint textPaint(int color, float density) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(color);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(15 * density);
        return paint;
    }

    /** Called before the cells are drawn, once the cell size and text baseline are known. */
    protected abstract void onPreviewHook();

    /** Whether the day lies within the calendar's range. */
    protected boolean isInRange(Calendar calendar) {
        return host.inRange(calendar);
    }

    boolean isSelected(Calendar calendar) {
        return calendar.equals(host.selected);
    }

    /** Sizes the cells for the current width and lets the renderer prepare. */
    void prepare() {
        mItemWidth = (getWidth() - getPaddingLeft() - getPaddingRight()) / 7;
        Paint.FontMetrics metrics = mCurMonthTextPaint.getFontMetrics();
        mTextBaseLine = mItemHeight / 2f - (metrics.ascent + metrics.descent) / 2;
        onPreviewHook();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int rows = (days.size() + 6) / 7;
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), rows * mItemHeight + getPaddingTop() + getPaddingBottom());
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP && mItemWidth > 0) {
            int col = (int) ((event.getX() - getPaddingLeft()) / mItemWidth);
            int row = (int) ((event.getY() - getPaddingTop()) / mItemHeight);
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
