/*
 * A horizontally scrolling time picker that lays a DragExtendView range over an
 * HourTimeItemContainer strip divided into 48 half-hour cells. A tap on a cell shows the range and
 * moves it there, animated by a private Scroller if it was already visible. computeScroll plays
 * that back and then calls onRangeSettled, which DragExtendView also calls after a handle drag.
 * onRangeSettled turns the range's translation and width into a start cell and a length in cells
 * for the TimeRangeListener.
 */
package cn.dalbevia.marsroom.tools.widgets.timeselector;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.HorizontalScrollView;
import android.widget.Scroller;

import cn.dalbevia.commonutils.DensityUtil;
import cn.dalbevia.commonutils.Logger;
import cn.dalbevia.marsroom.R;
import cn.dalbevia.marsroom.server.result.bean.MeetingBean;

import java.util.List;

public class HourTimeSelector extends HorizontalScrollView implements HourTimeItemContainer.ItemTapObserver, DragRangeListener {
    private static final String TAG = "HourTimeSelector";
    private HourTimeItemContainer itemContainer;
    private DragExtendView dragView;

    public HourTimeSelector(Context context) {
        this(context, null);
    }

    public HourTimeSelector(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HourTimeSelector(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private TimeRangeListener timeChangeListener;

    public void setTimeChangeL(TimeRangeListener timeChangeListener) {
        this.timeChangeListener = timeChangeListener;
    }

    private void init(Context context) {
        scroller = new Scroller(context, new AccelerateDecelerateInterpolator());
        dragSpace = getResources().getDimensionPixelSize(R.dimen.drag_space);
        LayoutInflater.from(context).inflate(R.layout.layout_hour_time_selector, this);
        itemContainer = findViewById(R.id.time_selector_container);
        dragView = findViewById(R.id.time_selector_drag);
        dragView.setVisibility(GONE);
        itemContainer.setItemTapObserver(this);
        dragView.setDragListener(this);
        itemContainer.setRangeListener(this);
    }

    public void scrollToFirstOpenTime(List<MeetingBean.OpenTimeBean> list) {
        int firstIndex = itemContainer.applyOpenTimes(list);
        // Makes no scroll when the first open hour is 0 or none is open, or after a tap has placed
        // a range.
        if(firstIndex <= 0) {
            return;
        }
        if(isTapping) {
            // 正在点击
            return;
        }
        int minWidth = itemContainer.getMinWidth();
        // Posted so it runs after pending layout. Example: hour 3 with 216 px hour cells scrolls
        // to 648 px plus 10 dp.
        post(new Runnable() {
            @Override
            public void run() {
                scrollTo(firstIndex * minWidth + DensityUtil.dp2px(getContext(), 10), 0);
            }
        });
    }

    public void hideDragView() {
        dragView.setVisibility(GONE);
    }

    public void setDefaultRange(int startIndex, int endIndex) {
        if (endIndex <= 0) {
            return;
        }

        // Needs a measured container, and the unit is rounded down to whole pixels. The second
        // argument is a length in cells: with a 108 px unit, (4, 2) gives a 216 px range
        // translated to 432.
        int unit = itemContainer.getMeasuredWidth() / 48;
        dragView.setContentWidth(unit * endIndex);
        dragView.setUnitWidth(unit);
        dragView.setVisibility(VISIBLE);
        dragView.setTranslationX(unit * startIndex);
        scrollTo(unit * startIndex, 0);

        if (timeChangeListener != null) {
            timeChangeListener.onRangeChanged(startIndex, endIndex);
        }
    }

    @Override
    public void onItemTapped(int index, int offsetX, int width) {

        Logger.error(TAG, "点击了 index = " + index + ", 距离 = " + offsetX);

        isTapping = true;

        boolean isGone = dragView.getVisibility() == GONE;
        // The first tap sizes the range to one cell and makes that cell width the drag unit.
        if (isGone) {
            dragView.setContentWidth(width);
            dragView.setUnitWidth(width);
            dragView.setVisibility(VISIBLE);
        }

        int tx = offsetX;

        if (offsetX < 0) {
            tx = 0;
        } else {
            int dw = dragView.getMeasuredWidth();

            // The range may extend to the container width plus handle padding on both sides.
            // Example: container 5184, dragSpace 10, offset 5076, width 236; since 5312 ≥ 5204,
            // the content shrinks to 5204 - 5076 - 20 = 108.
            int maxOffsetX = itemContainer.getWidth() + dragSpace * 2;

            if ((dw + offsetX) >= maxOffsetX) {
                int contentWidth = maxOffsetX - offsetX - dragSpace * 2;
                dragView.setContentWidth(contentWidth);
            }
        }

        int startX = (int) dragView.getTranslationX();

        if (scroller != null) {
            if (!scroller.isFinished()) {
                scroller.abortAnimation();
            }

            // An already visible range slides over 250 ms; a newly shown one jumps. Either way the
            // flag makes the next computeScroll report the new range.
            if (!isGone) {
                scroller.startScroll(startX, 0, tx - startX, 0, 250);
                scrollPending = true;
                postInvalidateOnAnimation();
            } else {
                dragView.setTranslationX(tx);
                scrollPending = true;
                postInvalidateOnAnimation();
            }
        }
    }

    private Scroller scroller;
    private int dragSpace;
    private boolean scrollPending;

    @Override
    public void computeScroll() {
        // The super call keeps the HorizontalScrollView's own scrolling working; this class's
        // scroller only moves the range.
        super.computeScroll();
        if (scroller.computeScrollOffset()) {
            int currX = scroller.getCurrX();
            dragView.setTranslationX(currX);
            postInvalidateOnAnimation();
            return;
        }

        if (scrollPending) {
            int finalX = scroller.getFinalX();
            // After a jump or an aborted scroll, the current position already equals the final
            // one, so the settle is reported on the first frame.
            if (scroller.getCurrX() == finalX) { //当前滚动完成
                scrollPending = false;
                onRangeSettled();
            }
        }
    }

    @Override
    public void onRangeSettled() {
        // The handle padding is removed, and both values round to the nearest cell. Example: unit
        // 108, translation 460 and width 230 give start (460+54)/108 = 4 and length (230+54)/108 =
        // 2.
        int dw = dragView.getMeasuredWidth() - dragSpace * 2;
        int tx = (int) dragView.getTranslationX();
        int unit = itemContainer.getMeasuredWidth() / 48;

        int half = unit / 2;

        int startIndex = (tx + half) / unit;
        int endIndex = (dw + half) / unit;

        if (timeChangeListener != null) {
            timeChangeListener.onRangeChanged(startIndex, endIndex);
        }
    }

    /**
     * Set by the first tap and checked by scrollToFirstOpenTime before it scrolls.
     */
    private boolean isTapping;


}
