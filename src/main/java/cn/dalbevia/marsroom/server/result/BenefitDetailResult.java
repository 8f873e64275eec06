/*
 * Extends BaseResult with one BenefitBean as data, null until setData stores it.
 */
package cn.dalbevia.marsroom.server.result;

import cn.dalbevia.marsroom.server.result.bean.BenefitBean;

public class BenefitDetailResult extends BaseResult {

    private BenefitBean data;

    public BenefitBean getData() {
        return data;
    }

    public void setData(BenefitBean data) {
        this.data = data;
    }
}
