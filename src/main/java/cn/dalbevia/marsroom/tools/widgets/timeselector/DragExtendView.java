/*
 * A resizable range bar: a content view whose width is the range, with a handle image on each
 * side. A press near a handle claims the gesture. Dragging the right handle changes only the
 * width. Dragging the left handle changes the width and shifts this view's own translation by the
 * opposite amount, so the right end stays fixed. On release, snapContent clamps the width to 1 to
 * 48 units and rounds it to a whole unit through a Scroller, which computeScroll plays back;
 * afterwards the drag listener's onRangeSettled fires once. setUnitWidth must be called before
 * drags.
 */
package cn.dalbevia.marsroom.tools.widgets.timeselector;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Scroller;

import cn.dalbevia.commonutils.Logger;
import cn.dalbevia.marsroom.R;

public class DragExtendView extends RelativeLayout {

    private View contentView;
    private ImageView leftTag;
    private ImageView rightTag;

    public DragExtendView(Context context) {
        this(context, null);
    }

    public DragExtendView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DragExtendView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    private DragRangeListener dragListener;

    public void setDragListener(DragRangeListener dragListener) {
        this.dragListener = dragListener;
    }

    private void initViews(Context context) {
        LayoutInflater.from(context).inflate(R.layout.layout_drag_view, this);
        contentView = findViewById(R.id.drag_view_content);
        leftTag = findViewById(R.id.drag_view_left_tag);
        rightTag = findViewById(R.id.drag_view_right_tag);
        leftTagRect = new Rect();
        rightTagRect = new Rect();

        // Padding added around each handle's hit area: once horizontally, twice vertically.
        dragSpace = getResources().getDimensionPixelSize(R.dimen.drag_space);

        // Used as a two-channel interpolator rather than for scrolling: the x channel carries the
        // content width and the y channel carries the translation.
        scroller = new Scroller(context, new AccelerateDecelerateInterpolator());
    }

    private int unitWidth;  //单位宽度
    public void setUnitWidth(int unitWidth) {
        this.unitWidth = unitWidth;
    }

    public void setContentWidth(int width) {
        RelativeLayout.LayoutParams layoutParams = (LayoutParams) contentView.getLayoutParams();
        layoutParams.width = width;
        contentView.setLayoutParams(layoutParams);
        // Moves the right handle by the new width so it follows the content's right edge.
        rightTag.setTranslationX(width);
        requestLayout();
    }

    private int touchTarget = 0;    //0、不可处理，1、左边，2、右边

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        // The handle is chosen only on the press; every later event of the gesture reuses that
        // choice.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {

            touchTarget = 0;

            if (isTouchOnLeftTag(event)) {
                touchTarget = 1;
            }

            // Checked after the left handle, so where the two enlarged areas overlap the right
            // handle wins.
            if (isTouchOnRightTag(event)) {
                touchTarget = 2;
            }

            if (touchTarget == 0) {  //不可处理
                Logger.error("dsdsd", "非可处理touch");
                // Declining the press means the rest of this gesture is not delivered to this
                // view.
                return false;
            } else {
                // Keeps the enclosing scroll view from intercepting the drag as a scroll.
                getParent().requestDisallowInterceptTouchEvent(true);
            }

        }

        Logger.error("dsdsd", "可处理touch, flag = " + touchTarget);

        if (touchTarget == 1) {
            handleLeftDrag(event);
        } else if (touchTarget == 2) {
            handleRightDrag(event);
        }

        return true;
    }

    private Rect leftTagRect;
    private Rect rightTagRect;
    private int dragSpace;


    public boolean isTouchOnRightTag(MotionEvent event) {
        int x = (int) event.getRawX();
        int y = (int) event.getRawY();

        // Both the rect and the raw event coordinates are screen coordinates. Example: dragSpace
        // 10 and a handle spanning x 100–120, y 200–240 give a hit area of x 90–130, y 180–260.
        rightTag.getGlobalVisibleRect(rightTagRect);
        rightTagRect.left = rightTagRect.left - dragSpace;
        rightTagRect.right = rightTagRect.right + dragSpace;
        rightTagRect.top = rightTagRect.top - dragSpace * 2;
        rightTagRect.bottom = rightTagRect.bottom + dragSpace * 2;

        return rightTagRect.contains(x, y);
    }

    public boolean isTouchOnLeftTag(MotionEvent event) {
        leftTag.getGlobalVisibleRect(leftTagRect);
        int x = (int) event.getRawX();
        int y = (int) event.getRawY();

        leftTagRect.left = leftTagRect.left - dragSpace;
        leftTagRect.right = leftTagRect.right + dragSpace;
        leftTagRect.top = leftTagRect.top - dragSpace * 2;
        leftTagRect.bottom = leftTagRect.bottom + dragSpace * 2;
        return leftTagRect.contains(x, y);
    }

    // 按下时x值
    private int downRawX;
    // 按下时该View宽度
    private int startWidth;
    // 按下时，该View的位置偏移量
    private float startTranslation;

    private void handleLeftDrag(MotionEvent event) {

        Logger.error("dsdsd", "MotionEvent " + event.getAction() + " occur RawX= " + event.getRawX() + ",X = " + event.getX());

        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                Logger.error("dsdsd", "left drag ACTION_DOWN RawX= " + event.getRawX() + ",X = " + event.getX());
                // Snapshot taken at press time; each move is measured from this snapshot rather
                // than from the previous move.
                downRawX = (int) event.getRawX();
                startTranslation = getTranslationX();
                startWidth = contentView.getWidth();
                break;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                Logger.error("dsdsd", "left drag ACTION_UP x= " + event.getRawX() + ",X = " + event.getX());
                snapContent(true);
                break;

            case MotionEvent.ACTION_MOVE:
                Logger.error("dsdsd", "left drag ACTION_MOVE x= " + event.getRawX() + ",X = " + event.getX());

                int rawX = (int) event.getRawX();

                // A width already below one unit is forced to one unit, and that move is skipped.
                if (contentView.getWidth() < unitWidth) {
                    setContentWidth(unitWidth);
                    return;
                }

                // Positive when the finger moves left. Example: a start width of 200 and a 30 px
                // leftward move give width 230, and the translation moves 30 px left, so the right
                // edge stays fixed.
                int dx = downRawX - rawX;

                Logger.error("dsdsd", "移动 x= " + dx);

                int newWidth = startWidth + dx;

                // A move that would shrink the range below one unit is ignored, so the last
                // accepted width remains.
                if (newWidth >= unitWidth) {
                    setContentWidth(newWidth);
                    setTranslationX(startTranslation - dx);
                }


                break;

            default:
                break;
        }
    }

    private Scroller scroller;
    // Set by each release, so the listener hears once that the range has settled.
    private boolean settlePending;

    /**
     * reverse is true for the left handle. It shifts the translation opposite to the width change
     * so the right edge stays in place while snapping.
     */
    private void snapContent(boolean reverse) {
        int dw = contentView.getWidth();
        // Arming the flag and requesting a frame means computeScroll reports the settle even on
        // the early-return paths that start no animation.
        settlePending = true;
        postInvalidateOnAnimation();

        if (dw <= unitWidth) {
            setContentWidth(unitWidth);
            return;
        }

        // Capped at 48 units. With reverse, the translation moves right by the excess so the right
        // edge holds. Example: unit 40 and width 2000 give width 1920 and a shift of +80.
        if (dw >= unitWidth * 48) {
            setContentWidth(unitWidth * 48);
            if (reverse) {
                setTranslationX(getTranslationX() + dw - unitWidth * 48);
            }
            return;
        }


        int units = dw / unitWidth;
        int targetWidth = units * unitWidth;
        int remainder = dw - targetWidth;
        // Rounds to the nearest unit. Example: unit 40 and width 130 give 3 units plus a remainder
        // of 10, which is not over 20, so the target is 120. widthChange is -10, and with reverse
        // the translation moves +10.
        if (remainder > unitWidth / 2) {
            targetWidth += unitWidth;

            if (!scroller.isFinished()) {
                scroller.abortAnimation();
            }
        }

        int widthChange = targetWidth - dw;
        int startX = (int) getTranslationX();
        int dx = reverse ? -widthChange : 0;
        // 100 ms: the x channel animates width from dw, and the y channel animates translation
        // from its current value.
        scroller.startScroll(dw, startX, widthChange, dx, 100);
        postInvalidateOnAnimation();
    }

    private void handleRightDrag(MotionEvent event) {
        Logger.error("dsdsd", "right drag x= " + event.getX() + ", y = " + event.getY());
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN: {  //1、按下的x值，2、该view的宽度 3、该view的偏移量
                Logger.error("dsdsd", "left drag ACTION_DOWN RawX= " + event.getRawX() + ",X = " + event.getX());
                downRawX = (int) event.getRawX();
                startTranslation = getTranslationX();
                startWidth = contentView.getWidth();
                break;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                Logger.error("dsdsd", "left drag ACTION_UP x= " + event.getRawX() + ",X = " + event.getX());
                snapContent(false);

                break;
            case MotionEvent.ACTION_MOVE: {
                Logger.error("dsdsd", "left drag ACTION_MOVE x= " + event.getRawX() + ",X = " + event.getX());
                int rawX = (int) event.getRawX();

                if (contentView.getWidth() < unitWidth) {
                    setContentWidth(unitWidth);
                    return;
                }

                // Positive for rightward motion. The translation is untouched, so the left edge
                // stays fixed.
                int dx = rawX - downRawX;

                Logger.error("dsdsd", "移动 x= " + dx);

                int newWidth = startWidth + dx;

                if (newWidth >= unitWidth) {
                    setContentWidth(newWidth);
                }

                break;
            }
            default:
                break;
        }
    }

    @Override
    public void computeScroll() {
        // While the snap is running, each frame applies the width and translation and schedules
        // the next frame.
        if (scroller.computeScrollOffset()) {

            int currX = scroller.getCurrX();
            int currY = scroller.getCurrY();

            setContentWidth(currX);
            setTranslationX(currY);
            postInvalidateOnAnimation();
        } else if (settlePending) {
            settlePending = false;
            if (dragListener != null) {
                dragListener.onRangeSettled();
            }
        }
    }

    public void setDefaultRange(int startIndex, int endIndex) {

    }
}
