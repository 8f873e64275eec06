package cn.dalbevia.marsroom.tools.widgets.timeselector;

/**
 * Told when the drag view has come to rest after a move or resize.
 */
public interface DragRangeListener {
    void onRangeSettled();
}
