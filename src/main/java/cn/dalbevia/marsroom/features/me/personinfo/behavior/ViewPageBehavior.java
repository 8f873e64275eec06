/*
 * Sizes and positions a pager view below the header with id person_info_header_area. onLayoutChild
 * gives a MATCH_PARENT child a height that leaves room for the collapsed header.
 * onDependentViewChanged then shifts the child by translation so it follows the header's bottom
 * edge as the header moves.
 */
package cn.dalbevia.marsroom.features.me.personinfo.behavior;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.design.widget.CoordinatorLayout;
import android.util.AttributeSet;
import android.view.View;

import cn.dalbevia.commonutils.DensityUtil;
import cn.dalbevia.marsroom.R;

public class ViewPageBehavior extends CoordinatorLayout.Behavior<View> {

    private int headerOffset;

    public ViewPageBehavior(Context context, AttributeSet attrs) {
        headerOffset = DensityUtil.dp2px(context, 101.0F);
    }

    @Override
    public boolean onLayoutChild(CoordinatorLayout parent, View child, int layoutDirection) {
        // The space is the parent's measured height minus the child's. For example, parent height
        // 2000 px, child measured height 2000 and headerOffset 303 px give a space of 0 and a
        // pager height of 1697.
        int toolbarLayoutSpace = parent.getMeasuredHeight() - child.getMeasuredHeight();
        int viewPagerHeight = parent.getHeight() - headerOffset - toolbarLayoutSpace;
        CoordinatorLayout.LayoutParams viewPageParams = (CoordinatorLayout.LayoutParams) child.getLayoutParams();
        if (viewPageParams.height == CoordinatorLayout.LayoutParams.MATCH_PARENT) {
            child.layout(0, 0, parent.getWidth(), viewPagerHeight);
            return true;
        }
        return super.onLayoutChild(parent, child, layoutDirection);
    }

    @Override
    public boolean layoutDependsOn(CoordinatorLayout parent, View child, View dependency) {
        return dependency != null && dependency.getId() == R.id.person_info_header_area;
    }

    @Override
    public boolean onDependentViewChanged(CoordinatorLayout parent, View child, View dependency) {
        if (dependency != null) {
            // The child is laid out at top 0, so translating it by the header's visual bottom
            // places it right under the header. A header bottom of 600 with translation -200 gives
            // 400.
            float y = dependency.getBottom() + dependency.getTranslationY();
            child.setTranslationY(y);
            return true;
        }
        return false;
    }

    @Override
    public boolean onStartNestedScroll(@NonNull CoordinatorLayout coordinatorLayout, @NonNull View child, @NonNull View directTargetChild, @NonNull View target, int nestedScrollAxes, int type) {
        return (nestedScrollAxes & View.SCROLL_AXIS_VERTICAL) != 0;
    }
}
