/*
 * A plain View with the usual three chained constructors; init does nothing, so it draws and
 * handles touches exactly as a bare View does.
 */
package cn.dalbevia.marsroom.tools.widgets.timeselector;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

public class HourTimeSeekBar extends View {

    public HourTimeSeekBar(Context context) {
        this(context, null);
    }

    public HourTimeSeekBar(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HourTimeSeekBar(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {

    }
}
