/*
 * Fades a title view in as the header with id person_info_header_area scrolls up. The header is
 * declared as a dependency, so CoordinatorLayout calls onDependentViewChanged each time the header
 * moves.
 */
package cn.dalbevia.marsroom.features.me.personinfo.behavior;

import android.content.Context;
import android.support.design.widget.CoordinatorLayout;
import android.util.AttributeSet;
import android.view.View;

import cn.dalbevia.commonutils.DensityUtil;
import cn.dalbevia.marsroom.R;

public class TitleBehavior extends CoordinatorLayout.Behavior<View> {

    private int titleOffset;

    public TitleBehavior(Context context, AttributeSet attrs) {
        titleOffset = DensityUtil.dp2px(context, 120.0F);
    }


    @Override
    public boolean layoutDependsOn(CoordinatorLayout parent, View child, View dependency) {
        return dependency != null && dependency.getId() == R.id.person_info_header_area;
    }

    @Override
    public boolean onDependentViewChanged(CoordinatorLayout parent, View child, View dependency) {
        if (dependency != null) {
            float dependencyTranslationY = dependency.getTranslationY();
            // Fade the title in while the header moves from -titleOffset to -2 * titleOffset
            if (dependencyTranslationY > -titleOffset) {
                child.setAlpha(0f);
            } else if (dependencyTranslationY < -2 * titleOffset) {
                child.setAlpha(1f);
            } else {
                // With titleOffset 360 px, a header translation of -540 gives (360 - 540) / -360 =
                // 0.5. The ends match the branches above: 0 at -360 and 1 at -720.
                child.setAlpha((titleOffset + dependencyTranslationY) / (-titleOffset));
            }
            return true;
        }
        return false;
    }
}
