/*
 * Collapses a header view by translating it upward as vertical nested scrolls arrive. Its
 * translation stays between 0, fully shown, and headerOffset minus the header's height, collapsed.
 * onNestedPreScroll moves the header before the scrolling child sees the distance, and reports the
 * share it took in consumed[1] so the child scrolls only the rest. The collapsed state is tested
 * by exact equality with the lower bound, which holds because the clamp writes exactly that value.
 */
package cn.dalbevia.marsroom.features.me.personinfo.behavior;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;

import cn.dalbevia.commonutils.DensityUtil;
import cn.dalbevia.commonutils.Logger;

import java.lang.ref.WeakReference;

public class HeaderScrollBehavior extends CoordinatorLayout.Behavior<View> {

    private int headerOffset;
    private WeakReference<View> headerView;

    public HeaderScrollBehavior(Context context, AttributeSet attrs) {
        headerOffset = DensityUtil.dp2px(context, 101.0F);
    }

    @Override
    public boolean onLayoutChild(CoordinatorLayout parent, View child, int layoutDirection) {
        // Keeps a weak reference to the first child laid out. Both branches return false, so
        // CoordinatorLayout still does its default layout.
        if (headerView == null) {
            headerView = new WeakReference<>(child);
            return false;
        }
        return false;
    }

    @Override
    public boolean onStartNestedScroll(@NonNull CoordinatorLayout coordinatorLayout, @NonNull View child, @NonNull View directTargetChild, @NonNull View target, int nestedScrollAxes, int type) {
        return (nestedScrollAxes & View.SCROLL_AXIS_VERTICAL) != 0;
    }

    @Override
    public void onNestedPreScroll(@NonNull CoordinatorLayout coordinatorLayout, @NonNull View child, @NonNull View target, int dx, int dy, @NonNull int[] consumed, @ViewCompat.NestedScrollType int type) {
        Logger.error("HeaderScrollBehavior", "PreScroll dy = " + dy + ", scrollType = " + type);
        boolean reachTopAfterScrollNonTouch = (type == ViewCompat.TYPE_NON_TOUCH);
        int topScrollReached = headerOffset - child.getHeight();
        boolean scrollReachTop = (child.getTranslationY() == topScrollReached);

        // A fling carried on after the finger left must not push the header up and the list together
        if (!scrollReachTop && reachTopAfterScrollNonTouch && target instanceof RecyclerView && dy > 0) {
            consumed[1] = dy;
            return;
        }

        // While collapsed, scrolling down goes to the list first until it is back at its top
        if (scrollReachTop && dy < 0) {
            if (!(target instanceof RecyclerView) || getFirstItemScrollOffset((RecyclerView) target) > 0) {
                return;
            }
        }

        // Take a header of height 500 with headerOffset 200, so the bound is -300. Translation
        // -250 and dy 80 give -330, below the bound, so the else branch consumes 50 and pins the
        // header at -300. Translation -20 and dy -50 give 30, above 0, so it consumes -20 and
        // resets to 0.
        float calculateScrollY = child.getTranslationY() - dy;
        if (calculateScrollY <= 0) {
            if (calculateScrollY >= topScrollReached) {
                child.setTranslationY(calculateScrollY);
                consumed[1] = dy;
            } else {
                consumed[1] = (int) child.getTranslationY() - topScrollReached;
                child.setTranslationY(topScrollReached);
            }
        } else {
            consumed[1] = (int) child.getTranslationY();
            child.setTranslationY(0);
        }
    }

    @Override
    public boolean onNestedPreFling(@NonNull CoordinatorLayout coordinatorLayout, @NonNull View child, @NonNull View target, float velocityX, float velocityY) {
        Logger.error("HeaderScrollBehavior", "is fling = true, velocityY = " + velocityY);
        int topScrollReached = headerOffset - child.getHeight();

        // When the header is collapsed, returning true consumes the fling for a target that isn't
        // a RecyclerView. A RecyclerView, or any target while the header is not fully collapsed,
        // gets false and flings itself.
        if (child.getTranslationY() == topScrollReached) {
            return !(target instanceof RecyclerView);
        }
        return false;
    }

    @Override
    public boolean onNestedFling(@NonNull CoordinatorLayout coordinatorLayout, @NonNull View child, @NonNull View target, float velocityX, float velocityY, boolean consumed) {
        return super.onNestedFling(coordinatorLayout, child, target, velocityX, velocityY, consumed);
    }

    /**
     * Estimates scroll distance as the first visible position times that item's height, minus its
     * top, so it assumes every item has that height. For example, position 3, height 100 and top
     * -40 give 340. Returns 0 when the item view isn't found, and the cast needs a
     * LinearLayoutManager.
     */
    public int getFirstItemScrollOffset(RecyclerView rv) {
        LinearLayoutManager layoutManager = ((LinearLayoutManager) rv.getLayoutManager());
        int position = layoutManager.findFirstVisibleItemPosition();

        View firstVisibleItem = layoutManager.findViewByPosition(position);
        if (firstVisibleItem != null) {
            return position * firstVisibleItem.getHeight() - firstVisibleItem.getTop();
        }
        return 0;
    }

}
