/*
 * Extends BaseResult with a PageInfoBean and a list of BenefitBean items; both stay null until
 * their setters run.
 */
package cn.dalbevia.marsroom.server.result;

import cn.dalbevia.marsroom.server.result.bean.BenefitBean;
import cn.dalbevia.marsroom.server.result.bean.PageInfoBean;

import java.util.List;

public class BenefitListResult extends BaseResult {

    private PageInfoBean info;
    /**
     * Stored by reference; setData does not copy the list.
     */
    private List<BenefitBean> data;

    public PageInfoBean getInfo() {
        return info;
    }

    public void setInfo(PageInfoBean info) {
        this.info = info;
    }

    public List<BenefitBean> getData() {
        return data;
    }

    public void setData(List<BenefitBean> data) {
        this.data = data;
    }

}
