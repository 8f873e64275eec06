/*
 * A horizontal strip of 24 hour cells, each a fifth of the screen wide. It turns single taps into
 * half-hour cell positions and marks open and closed half-hour slots from meeting data. Taps go
 * through a GestureDetector to onSingleTap, which splits the strip into 48 equal cells and passes
 * the hit cell's index, left offset and width to the ItemTapObserver. applyOpenTimes writes slot
 * states into the hour-indexed item list built in init.
 */
package cn.dalbevia.marsroom.tools.widgets.timeselector;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.LinearLayout;

import cn.dalbevia.commonutils.AppContextSetup;
import cn.dalbevia.marsroom.R;
import cn.dalbevia.marsroom.server.result.bean.MeetingBean;

import java.util.ArrayList;
import java.util.List;

public class HourTimeItemContainer extends LinearLayout {

    private GestureDetector gestureDetector;

    public HourTimeItemContainer(Context context) {
        this(context, null);
    }

    public HourTimeItemContainer(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HourTimeItemContainer(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private DragRangeListener rangeListener;

    public void setRangeListener(DragRangeListener rangeListener) {
        this.rangeListener = rangeListener;
    }

    private List<HourTimeSelectorItem> items;

    private void init(Context context) {
        setupGestureDetector();

        items = new ArrayList<>();
        setOrientation(LinearLayout.HORIZONTAL);
        int screenWidth = AppContextSetup.getScreenWidth();

        for (int i = 0; i < 24; i++) {
            String time = i + context.getString(R.string.unit_hour);
            HourTimeSelectorItem selectorItem = new HourTimeSelectorItem(context);
            // The flag marks the last hour item.
            selectorItem.setTime(time, i == 23);
            // Fixed cell width: 24 cells of a fifth of the screen make the strip 4.8 screens wide.
            // getMinWidth returns the same one-hour width.
            LayoutParams layoutParams = new LayoutParams(screenWidth / 5, LayoutParams.MATCH_PARENT);
            selectorItem.setLayoutParams(layoutParams);
            addView(selectorItem);
            items.add(selectorItem);
        }
    }

    public int getMinWidth() {
        return AppContextSetup.getScreenWidth() / 5;
    }

    private void setupGestureDetector() {
        gestureDetector = new GestureDetector(getContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {

                // Only confirmed single taps are passed on, so the first tap of a double-tap is
                // not reported.
                return onSingleTap(e);
            }
        });
    }

    private boolean onSingleTap(MotionEvent e) {

        float x = e.getX();
        int width = getWidth();
        // Example: a strip 5184 px wide gives 108 px cells, so a tap at x=500 reports index 4,
        // offset 432, width 108.
        float unit = (width * 1.0f) / 48;
        int num = (int) (x / unit);

        //点击了第num个元素，偏移量
        if (tapObserver != null) {
            tapObserver.onItemTapped(num, (int) (num * unit), (int) unit);
        }

        return false;
    }

    private ItemTapObserver tapObserver;

    public void setItemTapObserver(ItemTapObserver tapObserver) {
        this.tapObserver = tapObserver;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        // The detector is created in init, so this branch runs and every event is consumed.
        if (gestureDetector != null) {
            gestureDetector.onTouchEvent(event);
            return true;
        }

        return super.onTouchEvent(event);
    }

    public int applyOpenTimes(List<MeetingBean.OpenTimeBean> list) {
        int firstIndex = 0;
        if(list.size() <= 0) {
            return firstIndex;
        }
        boolean firstIndexSetted = false;
        for (MeetingBean.OpenTimeBean bean : list) {
            int hour = bean.getHour();
            int min = bean.getMin();
            // Entries for hours past 23 are skipped.
            if (hour >= items.size()) {
                continue;
            }
            HourTimeSelectorItem item = items.get(hour);
            // Status 0 means open. The first open entry in list order, not the lowest hour, sets
            // the return value.
            boolean isOpen = bean.getStatus() == 0;
            if(isOpen && !firstIndexSetted) {
                firstIndex = hour;
                firstIndexSetted = true;
            }
            // A nonzero minute marks the second half-hour slot (1); otherwise the first slot (0)
            // is marked.
            if (min > 0) {
                item.setSlotState(1, isOpen ? 1 : 0);
            } else {
                item.setSlotState(0, isOpen ? 1 : 0);
            }
        }

        // Returns 0 for an empty list or one with no open entry, which looks the same as hour 0
        // being open.
        return firstIndex;
    }


    public interface ItemTapObserver {
        /**
         * @param index 第index个元素
         * @param offsetX 位于容器X方向偏移offsetX
         * @param width 单元格宽度
         */
        void onItemTapped(int index, int offsetX, int width);

    }
}
