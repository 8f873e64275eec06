package cn.dalbevia.marsroom.tools.widgets.timeselector;

/**
 * Hears the range picked on an HourTimeSelector, in half-hour slots from 00:00.
 */
public interface TimeRangeListener {
    void onRangeChanged(int startSlot, int slotCount);
}
