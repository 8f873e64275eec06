/*
 * The callback both benefit item views use to report the bean behind a tapped item.
 */
package cn.dalbevia.marsroom.features.room.benefit.item;

import cn.dalbevia.marsroom.server.result.bean.BenefitBean;

public interface OnBenefitClickListener {

    void onBenefitClick(BenefitBean bean);
}
