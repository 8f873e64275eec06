/*
 * Converts dp to whole pixels: 10 dp at density 2.75 is 27.5, which rounds up to 28.
 */
package cn.dalbevia.commonutils;

import android.content.Context;

public class DensityUtil {

    /**
     * dp 转 px，四舍五入
     */
    public static int dp2px(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
